package brivotix.simcardownernamejaniye;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowLog;

import standin.CatalogueServer;

/**
 * Catalogue data, waiting for the screens' threads and StartActivity's native ad callbacks, shared
 * by the screen and adapter tests.
 */
public final class ScreenFixtures {

    private ScreenFixtures() {
    }

    /**
     * Hands the stand-in catalogue n apps named prefix0.. with links https://apps.example/prefixN
     * and icons prefixN.png under imageBase, and returns the reply.
     */
    public static String handApps(String prefix, int n, String imageBase) throws Exception {
        // Every reply has ac_link before the data array, and every app entry has a name, a link
        // and an icon.
        StringBuilder json = new StringBuilder("{\"ac_link\":\"https://apps.example/account\",\"data\":[");
        for (int i = 0; i < n; i++) {
            // A comma goes before every entry but the first, so n = 0 gives an empty data array.
            json.append(i == 0 ? "" : ",").append("{\"application_name\":\"").append(prefix).append(i)
                    .append("\",\"application_link\":\"https://apps.example/").append(prefix).append(i)
                    .append("\",\"icon\":\"").append(prefix).append(i).append(".png\"}");
            // Each icon gets its own colour from a red part of 40 * i mod 256, e.g. 0, 40, 80 for
            // three apps; from i = 7 it wraps (280 % 256 = 24).
            CatalogueServer.handIcon(imageBase + prefix + i + ".png", png(new Color(40 * i % 256, 120, 200)));
        }
        return json.append("]}").toString();
    }

    public static byte[] png(Color color) throws Exception {
        // A 16x16 image of a single colour, encoded as PNG in memory.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Idles the main looper until the condition holds, for at most about 10 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 400 rounds of idling plus a 25 ms sleep give the bound of about 10 s; the sleep lets
        // background threads make progress between idles.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Checked once more so that a timeout fails here instead of passing silently.
        assertTrue(condition.call());
    }

    /** True once StartActivity has logged this native ad callback (tag AdClientSdk). */
    public static boolean logged(String callback) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdClientSdk")) {
            // Exact match on the whole message, where StartActivityAdsTest matches a prefix.
            if (item.msg.equals(callback)) {
                return true;
            }
        }
        return false;
    }
}
