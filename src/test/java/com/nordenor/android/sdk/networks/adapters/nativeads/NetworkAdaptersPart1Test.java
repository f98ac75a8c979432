package com.nordenor.android.sdk.networks.adapters.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import brivotix.simcardownernamejaniye.R;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.appnext.appnextsdk.API.AppnextAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdBinder;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdRenderer;
import com.nordenor.android.sdk.nativeads.ClientNativeAdListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.ParamsType;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdAssets;
import com.yandex.mobile.ads.nativeads.NativeAdImage;
import com.yandex.mobile.ads.nativeads.NativeContentAd;
import com.yandex.mobile.ads.nativeads.NativeGenericAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import standin.AdServer;
import standin.StandInServer;

/**
 * AdMob, Yandex, StartApp, AppLovin and Appnext: the ad server names the network, its stand-in
 * answers with the handed ad and StartActivity's binder layout shows it; a click, the impression
 * and the network's own load error come back to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersPart1Test {

    private static final String ICON = "http://appservestar.com/img/icon.png";
    private static final String IMAGE = "http://appservestar.com/img/image.png";

    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;
    private AdClientNativeAd ad;

    @Before
    public void setUp() throws Exception {
        AdServer.start();
        StandInServer.handFile(ICON, png(40, 40));
        StandInServer.handFile(IMAGE, png(120, 60));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (ad != null) {
            ad.destroy();
        }
        AdServer.stop();
    }

    @Test
    public void adMob() throws Exception {
        AdLoader.handAd(new NativeAppInstallAd("Title", "Description", ICON, IMAGE, 4.5, "Store", "Install"));
        // AdMob takes clicks on the asset views of its own ad view, and counts impressions itself.
        check("AD_MOB", startActivityBinder(), R.id.headlineView, false, "APPLICATION_ID", "app", "AD_UNIT_ID", "unit");
    }

    @Test
    public void yandex() throws Exception {
        // StartActivity's binder lacks the age and warning views that Yandex requires.
        load("YANDEX", startActivityBinder(), "API_KEY", "key", "BLOCK_ID", "block");
        assertEquals("[failed]", events.toString());
        AdClientNativeAdBinder binder = startActivityBinder();
        binder.bindTextAsset("age_asset", R.id.ratingBar);
        binder.bindTextAsset("warning_asset", R.id.ratingBar);
        NativeGenericAd.handAd(new NativeContentAd(new NativeAdAssets(image(120, 60), image(40, 40), null,
                "Title", "Description", "Open", "Sponsor", "18+", "Warning")));
        check("YANDEX", binder, R.id.headlineView, false, "API_KEY", "key", "BLOCK_ID", "block");
    }

    @Test
    public void startApp() throws Exception {
        StartAppNativeAd.handAd(new NativeAdDetails(ICON, IMAGE, "Title", "Category", "Description", 4.5f));
        check("START_APP", startActivityBinder(), R.id.callToActionButton, true, "DEVELOPER_ID", "dev", "HAS_CONFIGURATIONS", false);
    }

    @Test
    public void appLovin() throws Exception {
        AppLovinNativeAd.handAd(new AppLovinNativeAd(ICON, IMAGE, "Title", "Caption", "Description", 4.5f, "Install",
                "http://appservestar.com/click", "http://appservestar.com/impression"));
        check("APPLOVIN", startActivityBinder(), R.id.callToActionButton, true, "SDK_KEY", "key");
    }

    @Test
    public void appnext() throws Exception {
        AppnextAd.handAd(new AppnextAd("banner", "campaign", ICON, IMAGE, "Title", "Category", "Description", "4.5", "1000+"));
        check("APPNEXT", startActivityBinder(), R.id.callToActionButton, true, "NATIVE_ID", "native");
    }

    /** The bindings of StartActivity.loadNativeAd. */
    private static AdClientNativeAdBinder startActivityBinder() {
        AdClientNativeAdBinder binder = new AdClientNativeAdBinder(R.layout.native_ad_layout);
        binder.bindTextAsset("title_asset", R.id.headlineView);
        binder.bindTextAsset("description_asset", R.id.descriptionView);
        binder.bindImageAsset("icon_img", R.id.iconView);
        binder.bindImageAsset("main_img", R.id.mainImageView);
        binder.bindTextAsset("rating_asset", R.id.ratingBar);
        binder.bindTextAsset("cta_asset", R.id.callToActionButton);
        binder.bindTextAsset("sponsored_asset", R.id.advertiserText);
        binder.bindImageAsset("privacy_icon_img_asset", R.id.sponsoredIcon);
        binder.setClickableItems(Collections.singletonList(R.id.callToActionButton));
        return binder;
    }

    /** The ad server names the network with these keys (name, value, ...); the ad loads. */
    private void load(String network, AdClientNativeAdBinder binder, Object... keys) throws Exception {
        HashMap<String, Object> keyMap = new HashMap<>();
        for (int i = 0; i < keys.length; i += 2) {
            keyMap.put((String) keys[i], keys[i + 1]);
        }
        AdServer.handNative("native", network, keyMap);
        HashMap<ParamsType, Object> params = new HashMap<>();
        params.put(ParamsType.AD_PLACEMENT_KEY, "native");
        params.put(ParamsType.ADTYPE, AdType.NATIVE_AD.toString());
        params.put(ParamsType.AD_SERVER_URL, "http://appservestar.com/");
        events.clear();
        if (ad != null) {
            ad.destroy();
        }
        ad = new AdClientNativeAd(activity);
        ad.setConfiguration(activity, params);
        ad.setRenderer(new AdClientNativeAdRenderer(binder));
        ad.setClientNativeAdListener(new ClientNativeAdListener() {
            public void onReceivedAd(AdClientNativeAd nativeAd, boolean sync) { events.add("received"); }
            public void onFailedToReceiveAd(AdClientNativeAd nativeAd, boolean sync) { events.add("failed"); }
            public void onClickedAd(AdClientNativeAd nativeAd, boolean sync) { events.add("clicked"); }
            public void onLoadingAd(AdClientNativeAd nativeAd, String url, boolean sync) { events.add("loading"); }
        });
        ad.load(activity);
        await(() -> !events.isEmpty(), 200);
    }

    /**
     * The handed ad loads and shows; a click on the view comes back as onClickedAd and, when the
     * SDK hears of it, the impression as onReceivedAd. The next load, with no ad handed, fails.
     */
    private void check(String network, AdClientNativeAdBinder binder, int clicked, boolean impression, Object... keys) throws Exception {
        load(network, binder, keys);
        assertEquals("[loading]", events.toString());
        final View view = ad.getView(activity);
        activity.setContentView(view);
        await(() -> width(view, R.id.iconView) == 40 && width(view, R.id.mainImageView) == 120, 200);
        assertEquals("Title", ((TextView) view.findViewById(R.id.headlineView)).getText().toString());
        assertEquals("Description", ((TextView) view.findViewById(R.id.descriptionView)).getText().toString());

        view.findViewById(clicked).performClick();
        await(() -> events.contains("clicked"), 20);
        if (impression) {
            await(() -> events.contains("received"), 200);
        }

        events.clear();
        ad.load(activity);
        await(() -> events.contains("failed"), 200);
    }

    private static void await(Callable<Boolean> condition, int rounds) throws Exception {
        for (int i = 0; i < rounds && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private static int width(View view, int id) {
        Drawable drawable = ((ImageView) view.findViewById(id)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
    }

    private static NativeAdImage image(int width, int height) {
        return new NativeAdImage(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
