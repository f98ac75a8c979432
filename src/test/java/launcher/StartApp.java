/*
 * Starts the app's launcher activity with the catalogue and ad servers answering from the start/
 * resources, waits for the screen to fill, and saves it as a PNG. Both servers start before
 * anything is handed to them and are stopped in finally, even when a step fails. The splash reply,
 * one icon per listed app and the native ad are all handed before the activity is built, because
 * the screen begins fetching as soon as setup() runs. The wait loop alternates main-looper idling
 * with short sleeps, so that posted work and network replies both progress.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import brivotix.simcardownernamejaniye.R;
import brivotix.simcardownernamejaniye.ScreenFixtures;
import brivotix.simcardownernamejaniye.Subfile.Glob;
import standin.AdServer;
import standin.CatalogueServer;
import standin.StandInServer;

/**
 * Starts the app as a device would and writes what it shows to target/start-screen.png. The host's
 * part: the stand-in catalogue, handed start/catalogue.json and an icon of one colour per app, the
 * stand-in ad server and network, handed the native ad of start/native-ad.json, and the manifest's
 * launcher activity under Robolectric.
 * Run: mvn -o -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * App icons take these colours in turn; with three colours, app i gets colour i mod 3, so the
     * fourth app repeats the first.
     */
    private static final Color[] COLOURS = {new Color(0xC62828), new Color(0x6A1B9A), new Color(0x00838F)};

    @Test
    public void start() throws Exception {
        CatalogueServer.start();
        AdServer.start();
        try {
            // The catalogue JSON is read once and used both as the splash reply and for the list
            // of apps whose icons are served.
            String json = read("/start/catalogue.json");
            handNativeAd(new JSONObject(read("/start/native-ad.json")));
            CatalogueServer.handSplash(Glob.appID, json);
            JSONArray apps = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < apps.length(); i++) {
                // Each icon URL is built from that app's "icon" field under the catalogue image
                // path.
                CatalogueServer.handIcon("http://appcatalog.example/images/" + apps.getJSONObject(i).getString("icon"),
                        ScreenFixtures.png(COLOURS[i % COLOURS.length]));
            }

            // Resolves the launcher activity from the manifest instead of naming a class, so the
            // test starts whatever the app declares.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
            Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
            final Activity activity = Robolectric.buildActivity(type, launch).setup().get();

            // Settles when the strip shows every app with its icon and the native ad its images, or
            // after about 10 s.
            final RecyclerView strip = (RecyclerView) activity.findViewById(R.id.grid_More_Apps);
            final View ad = activity.findViewById(R.id.nativeAdContainer);
            // 400 rounds of 25 ms give about 10 s; each round idles the main looper so that posted
            // UI work runs between sleeps.
            for (int i = 0; i < 400 && !(settled(strip, apps.length()) && adShown(ad)); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            // One last idle runs any work queued during the final round.
            shadowOf(Looper.getMainLooper()).idle();

            View decor = activity.getWindow().getDecorView();
            // The decor already has a size from setup(); under NATIVE graphics mode, drawing it
            // onto the canvas produces real pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File file = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so Android ignores the quality value of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote " + file.getAbsolutePath());
        } finally {
            AdServer.stop();
            CatalogueServer.stop();
        }
    }

    private static String read(String resource) throws Exception {
        try (InputStream in = StartApp.class.getResourceAsStream(resource)) {
            // The "\\A" delimiter makes the whole stream one token; an empty resource makes next()
            // throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The ad server names the ad's network for the splash's placement; the network gets the ad. */
    private static void handNativeAd(JSONObject ad) throws Exception {
        HashMap<String, Object> keys = new HashMap<>();
        JSONObject given = ad.getJSONObject("keys");
        // Copies every entry of "keys", keeping the JSON value types.
        for (Iterator<String> names = given.keys(); names.hasNext(); ) {
            String name = names.next();
            keys.put(name, given.get(name));
        }
        AdServer.handNative(RuntimeEnvironment.getApplication().getString(R.string.adclint_native_ad), ad.getString("network"), keys);
        StandInServer.handFile(ad.getString("icon"), ScreenFixtures.png(new Color(0xF9A825)));
        StandInServer.handFile(ad.getString("image"), ScreenFixtures.png(new Color(0x2E7D32)));
        // The ad's texts and URLs go to Facebook's NativeAd, whatever network native-ad.json
        // names.
        com.facebook.ads.NativeAd.handAd(ad.getString("title"), ad.getString("body"), ad.getString("callToAction"),
                ad.getString("icon"), ad.getString("image"), ad.getString("clickUrl"));
    }

    private static boolean adShown(View container) {
        View image = container.findViewById(R.id.mainImageView);
        // The drawable stays null until the main image has loaded and been set.
        return image != null && ((android.widget.ImageView) image).getDrawable() != null;
    }

    private static boolean settled(RecyclerView strip, int count) {
        // Fewer children than apps means the strip has not bound them all yet; after that, each
        // child's icon must have a drawable.
        if (strip.getChildCount() < count) {
            return false;
        }
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (((android.widget.ImageView) strip.getChildAt(i).findViewById(R.id.app_icon)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }
}
