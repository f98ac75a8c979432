package com.nordenor.android.sdk.networks.adapters.nativeads;

import static brivotix.simcardownernamejaniye.ScreenFixtures.png;
import static brivotix.simcardownernamejaniye.ScreenFixtures.logged;
import static brivotix.simcardownernamejaniye.ScreenFixtures.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.apptracker.android.nativead.ATNativeAd;
import com.avocarrot.sdk.nativeassets.NativeAssetsAd;
import com.inlocomedia.android.ads.nativeads.NativeAdResponse;
import com.inmobi.ads.InMobiNative;
import com.mobvista.msdk.out.Campaign;
import com.my.target.nativeads.NativeAd;

import net.pubnative.sdk.core.request.PNAdModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import brivotix.simcardownernamejaniye.Activity.StartActivity;
import brivotix.simcardownernamejaniye.R;
import standin.AdServer;
import standin.StandInServer;

/**
 * The networks of part 2 as StartActivity's native ad: a handed ad shows its title, description
 * and images, its click and impression come back, and once no ad is handed the network's load
 * error comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersPart2Test {

    private static final String ICON = "http://appserver.example/ad/icon.png";
    private static final String IMAGE = "http://appserver.example/ad/image.png";

    @Before
    public void setUp() throws Exception {
        AdServer.start();
        StandInServer.handFile(ICON, png(Color.RED));
        StandInServer.handFile(IMAGE, png(Color.BLUE));
    }

    @After
    public void tearDown() {
        AdServer.stop();
    }

    @Test
    public void inMobi() throws Exception {
        InMobiNative.handAd("{\"title\":\"Title\",\"description\":\"Text\",\"icon\":{\"url\":\"" + ICON
                + "\"},\"screenshots\":{\"url\":\"" + IMAGE + "\"}}");
        check("IN_MOBI_V3", keys("APP_ID", "app", "PLACEMENT_ID", 1L), false);
    }

    @Test
    public void inLocoMedia() throws Exception {
        NativeAdResponse.handAd("Title", "Text", ICON, IMAGE);
        check("IN_LOCO_MEDIA", keys("APP_ID", "app", "AD_UNIT_ID", "unit"), false);
    }

    @Test
    public void leadbolt() throws Exception {
        ATNativeAd.handAd("Title", "Text", ICON, IMAGE);
        check("LEADBOLT", keys("API_KEY", "key"), true);
    }

    @Test
    public void avocarrot() throws Exception {
        NativeAssetsAd.handAd("Title", "Text", ICON, IMAGE);
        check("AVOCARROT", keys("PLACEMENT_ID", "placement"), false);
    }

    @Test
    public void mobVista() throws Exception {
        Campaign.handAd("Title", "Text", ICON, IMAGE);
        check("MOBVISTA", keys("APP_ID", "app", "APP_KEY", "key", "UNIT_ID", "unit"), false);
    }

    @Test
    public void myTarget() throws Exception {
        NativeAd.handAd("Title", "Text", ICON, IMAGE);
        check("MY_TARGET", keys("SLOT_ID", 7), false);

        // A banner without icon and image shows its texts.
        NativeAd.handAd("Title", "Text", null, null);
        final View ad = Robolectric.buildActivity(StartActivity.class).setup().get().findViewById(R.id.nativeAdContainer);
        waitUntil(() -> ad.findViewById(R.id.headlineView) != null
                && "Title".equals(((TextView) ad.findViewById(R.id.headlineView)).getText().toString()));
    }

    @Test
    public void pubnative() throws Exception {
        PNAdModel.handAd("Title", "Text", ICON, IMAGE);
        check("PUBNATIVE_SDK", keys("APP_TOKEN", "token", "PLACEMENT_NAME", "native"), true);
    }

    /**
     * Shows the handed ad in StartActivity and clicks where the network listens: the whole ad
     * view, or the clickable call to action; then a new StartActivity's load finds no ad.
     */
    private static void check(String network, Map<String, Object> keys, boolean clickWholeAd) throws Exception {
        ActivityController<StartActivity> first = Robolectric.buildActivity(StartActivity.class);
        AdServer.handNative(first.get().getString(R.string.adclint_native_ad), network, keys);
        final StartActivity activity = first.setup().get();
        final View ad = activity.findViewById(R.id.nativeAdContainer);
        waitUntil(() -> ad.findViewById(R.id.iconView) != null
                && ((ImageView) ad.findViewById(R.id.iconView)).getDrawable() != null
                && ((ImageView) ad.findViewById(R.id.mainImageView)).getDrawable() != null);
        assertEquals("Title", ((TextView) ad.findViewById(R.id.headlineView)).getText().toString());
        assertEquals("Text", ((TextView) ad.findViewById(R.id.descriptionView)).getText().toString());
        (clickWholeAd ? ((android.view.ViewGroup) ad).getChildAt(0) : ad.findViewById(R.id.callToActionButton)).performClick();
        waitUntil(() -> logged("onClickedAd"));
        waitUntil(() -> logged("onReceivedAd"));
        first.pause().stop().destroy();
        Robolectric.buildActivity(StartActivity.class).setup();
        waitUntil(() -> logged("onFailedToReceiveAd"));
    }

    private static Map<String, Object> keys(Object... pairs) {
        Map<String, Object> keys = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            keys.put((String) pairs[i], pairs[i + 1]);
        }
        return keys;
    }
}
