/*
 * Tests each network adapter by handing that network's ad and then starting StartActivity, whose
 * ad server answer names the network. setUp serves a 40-wide PNG at ICON and a 120-wide PNG at
 * IMAGE, so the measured image widths show which picture reached which view. check and
 * checkWholeAdClick start the activity and wait for the rendered ad. They then pass it to
 * clickAndLoadAgain, which checks texts and images, clicks, and watches ShadowLog for
 * StartActivity's callbacks. The ad itself comes from SampleApplication.getAdClientNativeAd.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import static brivotix.simcardownernamejaniye.ScreenFixtures.logged;
import static brivotix.simcardownernamejaniye.ScreenFixtures.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import brivotix.simcardownernamejaniye.Activity.StartActivity;
import brivotix.simcardownernamejaniye.R;
import brivotix.simcardownernamejaniye.Subfile.SampleApplication;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.appnext.appnextsdk.API.AppnextAd;
import com.apptracker.android.nativead.ATNativeAd;
import com.avocarrot.sdk.nativeassets.NativeAssetsAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.inlocomedia.android.ads.nativeads.NativeAdResponse;
import com.inmobi.ads.InMobiNative;
import com.mobvista.msdk.out.Campaign;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.StaticNativeAd;
import com.my.target.nativeads.NativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdBinder;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdRenderer;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.NativeAdAdapter;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.ParamsType;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdAssets;
import com.yandex.mobile.ads.nativeads.NativeAdImage;
import com.yandex.mobile.ads.nativeads.NativeContentAd;
import com.yandex.mobile.ads.nativeads.NativeGenericAd;

import net.pubnative.sdk.core.request.PNAdModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.AdServer;
import standin.StandInServer;

/**
 * Every network but Facebook (which StartActivityAdsTest covers) as StartActivity's native ad: the ad server names the network for the splash's
 * native placement, the network's stand-in answers with the handed ad and StartActivity shows its
 * title, description and images; a click, the impression and the network's own load error reach
 * StartActivity's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersTest {

    /**
     * The two URLs serve images of different widths, 40 and 120, so width() can tell the icon from
     * the main image.
     */
    private static final String ICON = "http://appservestar.com/img/icon.png";
    private static final String IMAGE = "http://appservestar.com/img/image.png";

    private StartActivity activity;

    @Before
    public void setUp() throws Exception {
        AdServer.start();
        // Registered before any activity starts, because the images are fetched once the ad
        // renders.
        StandInServer.handFile(ICON, png(40, 40));
        StandInServer.handFile(IMAGE, png(120, 60));
    }

    @After
    public void tearDown() {
        AdServer.stop();
    }

    @Test
    public void adMob() throws Exception {
        // The store is optional in an app-install ad; this one has none.
        AdLoader.handAd(new NativeAppInstallAd("Title", "Description", ICON, IMAGE, 4.5, null, "Install"));
        // AdMob takes clicks on the asset views of its own ad view.
        check("AD_MOB", R.id.headlineView, "APPLICATION_ID", "app", "AD_UNIT_ID", "unit");
    }

    @Test
    public void yandex() throws Exception {
        // Yandex gets bitmaps directly rather than URLs, made at the same sizes as the served
        // PNGs, so the width check in clickAndLoadAgain still holds.
        NativeGenericAd.handAd(new NativeContentAd(new NativeAdAssets(new NativeAdImage(Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888)),
                new NativeAdImage(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)), null,
                "Title", "Description", "Open", "Sponsor", "18+", "Warning")));
        // StartActivity's binder lacks the age and warning views that Yandex requires, so its load
        // fails before Yandex is asked, and the handed ad is left for the binder that has them.
        startActivity("YANDEX", "API_KEY", "key", "BLOCK_ID", "block");
        waitUntil(() -> logged("onFailedToReceiveAd"));
        // The failed load leaves StartActivity's container empty.
        assertEquals(0, container().getChildCount());

        // Binds every asset name this ad needs; the age and warning assets both go to ratingBar.
        AdClientNativeAdBinder binder = new AdClientNativeAdBinder(R.layout.native_ad_layout);
        binder.bindTextAsset("title_asset", R.id.headlineView);
        binder.bindTextAsset("description_asset", R.id.descriptionView);
        binder.bindTextAsset("cta_asset", R.id.callToActionButton);
        binder.bindTextAsset("sponsored_asset", R.id.advertiserText);
        binder.bindTextAsset("age_asset", R.id.ratingBar);
        binder.bindTextAsset("warning_asset", R.id.ratingBar);
        binder.bindImageAsset("icon_img", R.id.iconView);
        binder.bindImageAsset("main_img", R.id.mainImageView);
        binder.bindImageAsset("privacy_icon_img_asset", R.id.sponsoredIcon);
        HashMap<ParamsType, Object> params = new HashMap<>();
        // Uses the same placement key as StartActivity, so the server's YANDEX answer also applies
        // to this ad.
        params.put(ParamsType.AD_PLACEMENT_KEY, activity.getString(R.string.adclint_native_ad));
        params.put(ParamsType.ADTYPE, AdType.NATIVE_AD.toString());
        params.put(ParamsType.AD_SERVER_URL, "http://appservestar.com/");
        final AdClientNativeAd ad = new AdClientNativeAd(activity);
        ad.setConfiguration(activity, params);
        ad.setRenderer(new AdClientNativeAdRenderer(binder));
        // The callbacks go to StartActivity, so the log checks in clickAndLoadAgain apply to this
        // ad as well.
        ad.setClientNativeAdListener(activity);
        ad.load(activity);
        // Waits until the ad is loaded before getView, so the view is built from its assets.
        waitUntil(ad::isAdLoaded);
        container().addView(ad.getView(activity));
        // The container here is still StartActivity's, which the failed load left empty, so the
        // new view is its only child.
        clickAndLoadAgain(ad, container().findViewById(R.id.headlineView));
        ad.destroy();
    }

    @Test
    public void startApp() throws Exception {
        StartAppNativeAd.handAd(new NativeAdDetails(ICON, IMAGE, "Title", "Category", "Description", 4.5f));
        // keys() keeps each value's type, so HAS_CONFIGURATIONS goes out as a Boolean, as does the
        // 1L PLACEMENT_ID for InMobi and the int 7 SLOT_ID for myTarget.
        check("START_APP", R.id.callToActionButton, "DEVELOPER_ID", "dev", "HAS_CONFIGURATIONS", false);
    }

    @Test
    public void appLovin() throws Exception {
        AppLovinNativeAd.handAd(new AppLovinNativeAd(ICON, IMAGE, "Title", "Caption", "Description", 4.5f, "Install",
                "http://appservestar.com/click", "http://appservestar.com/impression"));
        check("APPLOVIN", R.id.callToActionButton, "SDK_KEY", "key");
    }

    /** The impression postback that answers after the ad is destroyed is dropped. */
    @Test
    public void appLovinPostbackAfterDestroy() throws Exception {
        AppLovinNativeAd.handAd(new AppLovinNativeAd(ICON, IMAGE, "Title", "Caption", "Description", 4.5f, "Install",
                "http://appservestar.com/click", "http://appservestar.com/impression"));
        startActivity("APPLOVIN", "SDK_KEY", "key");
        waitUntil(() -> container().getChildCount() == 1);
        AdClientNativeAd ad = ((SampleApplication) activity.getApplication()).getAdClientNativeAd();
        // The adapter field is private; reflection reaches it so the impression can be sent by
        // hand right before destroy.
        Field adapter = AdClientNativeAd.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        ((NativeAdAdapter) adapter.get(ad)).sendImpressionsFromSupportNetwork((AdClientNativeAdView) container().getChildAt(0));
        ad.destroy();
        // Runs the main-looper work queued by the impression after the ad is gone; the test passes
        // as long as nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appnext() throws Exception {
        AppnextAd.handAd(new AppnextAd("banner", "campaign", ICON, IMAGE, "Title", "Category", "Description", "4.5", "1000+"));
        check("APPNEXT", R.id.callToActionButton, "NATIVE_ID", "native");
    }

    @Test
    public void moPub() throws Exception {
        MoPubNative.handAd(new StaticNativeAd() {
            {
                setTitle("Title");
                setText("Description");
                setIconImageUrl(ICON);
                setMainImageUrl(IMAGE);
                setClickDestinationUrl("http://appservestar.com/click");
            }
        });
        check("MO_PUB", R.id.callToActionButton, "AD_UNIT_ID", "unit");
    }

    @Test
    public void inMobi() throws Exception {
        // InMobi takes its ad as a JSON string with the icon and screenshot URLs nested as url
        // objects.
        InMobiNative.handAd("{\"title\":\"Title\",\"description\":\"Description\",\"icon\":{\"url\":\"" + ICON
                + "\"},\"screenshots\":{\"url\":\"" + IMAGE + "\"}}");
        check("IN_MOBI_V3", R.id.callToActionButton, "APP_ID", "app", "PLACEMENT_ID", 1L);
    }

    @Test
    public void inLocoMedia() throws Exception {
        NativeAdResponse.handAd("Title", "Description", ICON, IMAGE);
        check("IN_LOCO_MEDIA", R.id.callToActionButton, "APP_ID", "app", "AD_UNIT_ID", "unit");
    }

    @Test
    public void leadbolt() throws Exception {
        ATNativeAd.handAd("Title", "Description", ICON, IMAGE);
        // Leadbolt is clicked on the whole ad view instead of a child view.
        checkWholeAdClick("LEADBOLT", "API_KEY", "key");
    }

    @Test
    public void avocarrot() throws Exception {
        NativeAssetsAd.handAd("Title", "Description", ICON, IMAGE);
        check("AVOCARROT", R.id.callToActionButton, "PLACEMENT_ID", "placement");
    }

    @Test
    public void mobVista() throws Exception {
        Campaign.handAd("Title", "Description", ICON, IMAGE);
        check("MOBVISTA", R.id.callToActionButton, "APP_ID", "app", "APP_KEY", "key", "UNIT_ID", "unit");
    }

    @Test
    public void myTarget() throws Exception {
        NativeAd.handAd("Title", "Description", ICON, IMAGE);
        check("MY_TARGET", R.id.callToActionButton, "SLOT_ID", 7);

        // A banner without icon and image shows its texts.
        NativeAd.handAd("Title", "Description", null, null);
        // A second StartActivity loads the banner with no images; only its headline is checked,
        // because no image will arrive to wait for.
        final View ad = Robolectric.buildActivity(StartActivity.class).setup().get().findViewById(R.id.nativeAdContainer);
        waitUntil(() -> ad.findViewById(R.id.headlineView) != null
                && "Title".equals(((TextView) ad.findViewById(R.id.headlineView)).getText().toString()));
    }

    @Test
    public void pubnative() throws Exception {
        PNAdModel.handAd("Title", "Description", ICON, IMAGE);
        checkWholeAdClick("PUBNATIVE_SDK", "APP_TOKEN", "token", "PLACEMENT_NAME", "native");
    }

    /** The ad server names the network with these keys (name, value, ...); StartActivity starts. */
    private void startActivity(String network, Object... keys) {
        // Reads the placement key from the app's resources, so it matches the key StartActivity
        // loads with.
        AdServer.handNative(RuntimeEnvironment.getApplication().getString(R.string.adclint_native_ad), network, keys(keys));
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private void check(String network, int clicked, Object... keys) throws Exception {
        startActivity(network, keys);
        // The rendered ad view becomes the container's only child.
        waitUntil(() -> container().getChildCount() == 1);
        clickAndLoadAgain(((SampleApplication) activity.getApplication()).getAdClientNativeAd(), container().findViewById(clicked));
    }

    /** As check, for a network that listens for clicks on the whole ad view. */
    private void checkWholeAdClick(String network, Object... keys) throws Exception {
        startActivity(network, keys);
        waitUntil(() -> container().getChildCount() == 1);
        // The click goes to the ad view itself, the container's first child.
        clickAndLoadAgain(((SampleApplication) activity.getApplication()).getAdClientNativeAd(), container().getChildAt(0));
    }

    /**
     * The ad shows its texts and images; a click on the view comes back as onClickedAd and the
     * impression as onReceivedAd. The next load, with no ad handed to the
     * network, fails.
     */
    private void clickAndLoadAgain(AdClientNativeAd ad, View clicked) throws Exception {
        // Widths 40 and 120 come from the served PNGs, and 0 means no bitmap yet, so this waits
        // for both images to load.
        waitUntil(() -> width(R.id.iconView) == 40 && width(R.id.mainImageView) == 120);
        assertEquals("Title", ((TextView) container().findViewById(R.id.headlineView)).getText().toString());
        assertEquals("Description", ((TextView) container().findViewById(R.id.descriptionView)).getText().toString());

        clicked.performClick();
        // Runs the click handling posted to the main looper before the log is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("onClickedAd"));
        waitUntil(() -> logged("onReceivedAd"));
        // Clearing the log ensures the onFailedToReceiveAd awaited below comes from this reload
        // and not from an earlier load.
        ShadowLog.clear();
        ad.load(activity);
        waitUntil(() -> logged("onFailedToReceiveAd"));
    }

    private ViewGroup container() {
        return (ViewGroup) activity.findViewById(R.id.nativeAdContainer);
    }

    private int width(int id) {
        Drawable drawable = ((ImageView) container().findViewById(id)).getDrawable();
        // A missing drawable or one that is not a BitmapDrawable counts as width 0.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
    }

    private static Map<String, Object> keys(Object... pairs) {
        Map<String, Object> keys = new HashMap<String, Object>();
        // Arguments are read two at a time as name and value; an odd count ends in an
        // ArrayIndexOutOfBoundsException at pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            keys.put((String) pairs[i], pairs[i + 1]);
        }
        return keys;
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The pixels are left at their default; only the width and height matter to the checks.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
