package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apptracker.android.nativead.ATNativeAd;
import com.avocarrot.sdk.nativeassets.NativeAssetsAd;
import com.inlocomedia.android.ads.nativeads.NativeAdResponse;
import com.inmobi.ads.InMobiNative;
import com.mobvista.msdk.out.Campaign;
import com.my.target.nativeads.NativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdBinder;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdRenderer;
import com.nordenor.android.sdk.nativeads.ClientNativeAdListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.ParamsType;

import net.pubnative.sdk.core.request.PNAdModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.AdServer;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Networks of part 2 under the stand-in ad server: a handed ad shows its title, description and
 * images, its click and impression come back, and the network's load error is reported.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class NetworkAdaptersPart2Test {

    private static final String ICON = "http://appserver.example/ad/icon.png";
    private static final String IMAGE = "http://appserver.example/ad/image.png";
    private static final String PLACEMENT = "native-placement";

    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        AdServer.start();
        StandInServer.handFile(ICON, png());
        StandInServer.handFile(IMAGE, png());
    }

    @After
    public void tearDown() {
        AdServer.stop();
    }

    @Test
    public void inMobi() throws Exception {
        InMobiNative.handAd("{\"title\":\"Title\",\"description\":\"Text\",\"icon\":{\"url\":\"" + ICON
                + "\"},\"screenshots\":{\"url\":\"" + IMAGE + "\"}}");
        check("IN_MOBI_V3", keys("APP_ID", "app", "PLACEMENT_ID", 1L), res("callToActionButton", "id"), true);
    }

    @Test
    public void inLocoMedia() throws Exception {
        NativeAdResponse.handAd("Title", "Text", ICON, IMAGE);
        check("IN_LOCO_MEDIA", keys("APP_ID", "app", "AD_UNIT_ID", "unit"), res("callToActionButton", "id"), true);
    }

    @Test
    public void leadbolt() throws Exception {
        ATNativeAd.handAd("Title", "Text", ICON, IMAGE);
        check("LEADBOLT", keys("API_KEY", "key"), 0, true);
    }

    @Test
    public void avocarrot() throws Exception {
        NativeAssetsAd.handAd("Title", "Text", ICON, IMAGE);
        check("AVOCARROT", keys("PLACEMENT_ID", "placement"), res("callToActionButton", "id"), true);
    }

    /** MobVista counts the impression on its own side: no onReceivedAd comes back. */
    @Test
    public void mobVista() throws Exception {
        Campaign.handAd("Title", "Text", ICON, IMAGE);
        check("MOBVISTA", keys("APP_ID", "app", "APP_KEY", "key", "UNIT_ID", "unit"), res("callToActionButton", "id"), false);
    }

    @Test
    public void myTarget() throws Exception {
        NativeAd.handAd("Title", "Text", ICON, IMAGE);
        check("MY_TARGET", keys("SLOT_ID", 7), res("callToActionButton", "id"), true);
    }

    @Test
    public void pubnative() throws Exception {
        PNAdModel.handAd("Title", "Text", ICON, IMAGE);
        check("PUBNATIVE_SDK", keys("APP_TOKEN", "token", "PLACEMENT_NAME", "native"), 0, true);
    }

    /**
     * Shows the handed ad, clicks the view the network registered (0: the whole ad view), waits for
     * the impression, then loads again without a handed ad, which the network fails.
     */
    private void check(String network, Map<String, Object> keys, int clickId, boolean impression) throws Exception {
        AdServer.handNative(PLACEMENT, network, keys);
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final LinearLayout container = new LinearLayout(activity);
        activity.setContentView(container);
        load(activity, container);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return container.getChildCount() > 0 && ((ImageView) container.findViewById(res("mainImageView", "id"))).getDrawable() != null
                        && ((ImageView) container.findViewById(res("iconView", "id"))).getDrawable() != null;
            }
        });
        assertEquals("Title", ((TextView) container.findViewById(res("headlineView", "id"))).getText().toString());
        assertEquals("Text", ((TextView) container.findViewById(res("descriptionView", "id"))).getText().toString());
        View adView = container.getChildAt(0);
        (clickId != 0 ? adView.findViewById(clickId) : adView).performClick();
        waitForEvent("clicked");
        if (impression) {
            waitForEvent("received");
        }
        load(activity, new LinearLayout(activity));
        waitForEvent("failed");
    }

    private void load(final Activity activity, final LinearLayout container) {
        HashMap<ParamsType, Object> params = new HashMap<ParamsType, Object>();
        params.put(ParamsType.AD_PLACEMENT_KEY, PLACEMENT);
        params.put(ParamsType.ADTYPE, AdType.NATIVE_AD.toString());
        params.put(ParamsType.AD_SERVER_URL, "http://appservestar.com/");
        AdClientNativeAdBinder binder = new AdClientNativeAdBinder(res("native_ad_layout", "layout"));
        binder.bindTextAsset("title_asset", res("headlineView", "id"));
        binder.bindTextAsset("description_asset", res("descriptionView", "id"));
        binder.bindImageAsset("icon_img", res("iconView", "id"));
        binder.bindImageAsset("main_img", res("mainImageView", "id"));
        binder.bindTextAsset("rating_asset", res("ratingBar", "id"));
        binder.bindTextAsset("cta_asset", res("callToActionButton", "id"));
        binder.bindTextAsset("sponsored_asset", res("advertiserText", "id"));
        binder.bindImageAsset("privacy_icon_img_asset", res("sponsoredIcon", "id"));
        binder.setClickableItems(new ArrayList<Integer>(Collections.singletonList(res("callToActionButton", "id"))));
        AdClientNativeAd ad = new AdClientNativeAd(activity);
        ad.setConfiguration(activity, params);
        ad.setRenderer(new AdClientNativeAdRenderer(binder));
        ad.setClientNativeAdListener(new ClientNativeAdListener() {
            public void onReceivedAd(AdClientNativeAd nativeAd, boolean sync) { events.add("received"); }
            public void onFailedToReceiveAd(AdClientNativeAd nativeAd, boolean sync) { events.add("failed"); }
            public void onClickedAd(AdClientNativeAd nativeAd, boolean sync) { events.add("clicked"); }
            public void onLoadingAd(final AdClientNativeAd nativeAd, String url, boolean sync) {
                AdClientNativeAd.executeOnUiThread(activity, new Runnable() {
                    public void run() { container.addView(nativeAd.getView(activity)); }
                });
            }
        });
        ad.load(activity);
    }

    private void waitForEvent(final String event) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(event);
            }
        });
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private static int res(String name, String type) {
        return org.robolectric.RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type, "brivotix.simcardownernamejaniye");
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static Map<String, Object> keys(Object... pairs) {
        Map<String, Object> keys = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            keys.put((String) pairs[i], pairs[i + 1]);
        }
        return keys;
    }
}
