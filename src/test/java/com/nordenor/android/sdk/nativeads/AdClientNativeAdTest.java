package com.nordenor.android.sdk.nativeads;

import static com.nordenor.android.sdk.view.AdClientInterstitialTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.ParamsType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AdServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdClientNativeAdTest {

    private static final String IMAGES = "http://appserver.example/images/";

    private final List<String> events = new ArrayList<>();
    private final List<AdClientNativeAd> ads = new ArrayList<>();
    private Activity activity;
    private AdClientNativeAdsManager manager;

    @Before
    public void setUp() throws Exception {
        AdServer.start();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        StandInServer.handFile(IMAGES + "icon.png", png.toByteArray());
        StandInServer.handFile(IMAGES + "main.png", png.toByteArray());
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        AdClientNativeAdBinder binder = new AdClientNativeAdBinder(activityRes("native_ad_layout", "layout"));
        binder.bindTextAsset("title_asset", id("headlineView"));
        binder.bindTextAsset("description_asset", id("descriptionView"));
        binder.bindTextAsset("cta_asset", id("callToActionButton"));
        binder.bindImageAsset("icon_img", id("iconView"));
        binder.bindImageAsset("main_img", id("mainImageView"));
        binder.setClickableItems(Collections.singletonList(id("callToActionButton")));
        AdClientNativeAdRenderer renderer = new AdClientNativeAdRenderer(binder);
        renderer.setClientNativeAdImageListener(new ClientNativeAdImageListener() {
            public void onShowImageFailed(ImageView imageView, String url, ImageDisplayError error) { events.add("image failed"); }
            public void onShowImageSuccess(ImageView imageView, String url) { events.add("image " + url); }
            public void onNeedToShowImage(ImageView imageView, String url) { AdClientNativeAd.displayImage(imageView, url, this); }
        });
        HashMap<ParamsType, Object> params = new HashMap<>();
        params.put(ParamsType.AD_PLACEMENT_KEY, "native");
        params.put(ParamsType.ADTYPE, AdType.NATIVE_AD.toString());
        params.put(ParamsType.AD_SERVER_URL, "http://appservestar.com/");
        params.put(ParamsType.LATITUDE, 1.5);
        params.put(ParamsType.LONGITUDE, 2.5);
        params.put(ParamsType.REFRESH_INTERVAL, 1);
        manager = new AdClientNativeAdsManager(activity, params, renderer);
        HashMap<String, Object> keys = new HashMap<>();
        keys.put("PLACEMENT_ID", "fb-1");
        AdServer.handNative("native", "FACEBOOK", keys);
    }

    private int activityRes(String name, String type) {
        return activity.getResources().getIdentifier(name, type, "brivotix.simcardownernamejaniye");
    }

    private int id(String name) {
        return activityRes(name, "id");
    }

    @After
    public void tearDown() {
        AdServer.stop();
    }

    private void load() throws Exception {
        final int before = events.size();
        manager.loadNativeAd(new ClientNativeAdListener() {
            public void onReceivedAd(AdClientNativeAd ad, boolean sync) { events.add("received"); }
            public void onFailedToReceiveAd(AdClientNativeAd ad, boolean sync) { events.add("failed"); }
            public void onClickedAd(AdClientNativeAd ad, boolean sync) { events.add("clicked"); }
            public void onLoadingAd(AdClientNativeAd ad, String url, boolean sync) {
                events.add("loading " + ad.isAdLoaded());
                ads.add(ad);
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() { return events.size() > before; }
        });
    }

    private static void handFacebookAd() {
        NativeAd.handAd("Title", "Body", "Install", IMAGES + "icon.png", IMAGES + "main.png", "http://shop.example/app");
    }

    @Test
    public void facebookAdRendersClicksCountsItsImpressionAndRefreshes() throws Exception {
        handFacebookAd();
        load();
        assertEquals("loading true", events.get(0));
        AdClientNativeAd ad = ads.get(0);
        assertEquals(1.5, ad.getParamParser().getTargetingParams().getLocation().getLatitude(), 0);
        assertTrue(ad.getParamParser().getTargetingParams().getInterests().isEmpty());

        LinearLayout container = new LinearLayout(activity);
        activity.setContentView(container);
        container.addView(ad.getView(activity));
        assertEquals("Title", ((TextView) activity.findViewById(id("headlineView"))).getText().toString());
        assertEquals("Body", ((TextView) activity.findViewById(id("descriptionView"))).getText().toString());
        final ImageView icon = activity.findViewById(id("iconView"));
        final ImageView main = activity.findViewById(id("mainImageView"));
        await(new Callable<Boolean>() {
            public Boolean call() { return icon.getDrawable() != null && main.getDrawable() != null; }
        });
        assertTrue(events.contains("image " + IMAGES + "icon.png"));

        activity.findViewById(id("callToActionButton")).performClick();
        assertEquals("http://shop.example/app", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(events.contains("clicked"));

        assertTrue(!events.contains("received"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(events.contains("received"));
        await(requested("/track/impression?placement_key=native"));
        await(requested("/track/click?placement_key=native"));

        // A second after the impression the refresh loads the next ad into the same view.
        NativeAd.handAd("Title 2", "Body", "Install", IMAGES + "icon.png", IMAGES + "main.png", "http://shop.example/app");
        final TextView headline = activity.findViewById(id("headlineView"));
        await(new Callable<Boolean>() {
            public Boolean call() { return headline.getText().toString().equals("Title 2"); }
        });
    }

    private static Callable<Boolean> requested(final String part) {
        return new Callable<Boolean>() {
            public Boolean call() {
                for (String request : AdServer.requests()) {
                    if (request.contains(part)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    @Test
    public void unknownOrFailingNetworkFailsTheLoad() throws Exception {
        load();
        HashMap<String, Object> keys = new HashMap<>();
        AdServer.handNative("native", "YANDEX", keys);
        load();
        assertEquals("[failed, failed]", events.toString());
    }

    @Test
    public void managerMovesLoadedAdsAndDestroysThem() throws Exception {
        handFacebookAd();
        load();
        handFacebookAd();
        load();
        manager.pause();
        assertTrue(ads.get(0).isPaused() && ads.get(1).isPaused());
        manager.destroy();
        assertTrue(ads.get(0).isDestroyed() && ads.get(1).isDestroyed());
    }
}
