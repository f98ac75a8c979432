/*
 * Tests AdClientNativeAdsManager against AdServer, which setUp starts and sets to answer the
 * "native" placement with FACEBOOK and a placement id. Each test hands Facebook NativeAds first
 * and then calls load(). load() records every listener callback in events and every loading ad in
 * ads, then returns once a new event arrives. The tests then read the order of callbacks, the
 * rendered headline or the state of each ad held by the manager.
 */
package com.nordenor.android.sdk.nativeads;

import static brivotix.simcardownernamejaniye.ScreenFixtures.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import brivotix.simcardownernamejaniye.R;
import standin.AdServer;

/** Native ads through AdClientNativeAdsManager: refresh, a failing network, the manager's lists. */
@RunWith(RobolectricTestRunner.class)
public class AdClientNativeAdTest {

    /**
     * Base of the icon and image URLs handed with each Facebook ad; both the icon and the image
     * point to the same icon.png.
     */
    private static final String IMAGES = "http://appserver.example/images/";

    /**
     * Shared by every load in one test, so index 0 is always the first callback of the test,
     * whichever load produced it.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Filled only from onLoadingAd, so ads.get(0) is the ad of the first load that reached that
     * callback.
     */
    private final List<AdClientNativeAd> ads = new ArrayList<>();
    private Activity activity;
    private AdClientNativeAdsManager manager;

    @Before
    public void setUp() throws Exception {
        AdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdClientNativeAdBinder binder = new AdClientNativeAdBinder(R.layout.native_ad_layout);
        binder.bindTextAsset("title_asset", R.id.headlineView);
        HashMap<ParamsType, Object> params = new HashMap<>();
        params.put(ParamsType.AD_PLACEMENT_KEY, "native");
        params.put(ParamsType.ADTYPE, AdType.NATIVE_AD.toString());
        params.put(ParamsType.AD_SERVER_URL, "http://appservestar.com/");
        // A one-second interval, which the refresh test reaches by moving the main looper one
        // second ahead with idleFor.
        params.put(ParamsType.REFRESH_INTERVAL, 1);
        manager = new AdClientNativeAdsManager(activity, params, new AdClientNativeAdRenderer(binder));
        // Handed before any load so the first request already names FACEBOOK; the failing-network
        // test relies on this answer but hands no Facebook ad.
        AdServer.handNative("native", "FACEBOOK", Collections.<String, Object>singletonMap("PLACEMENT_ID", "fb-1"));
    }

    @After
    public void tearDown() {
        AdServer.stop();
    }

    private void load() throws Exception {
        // Counting from the size before the call lets load() be called several times; it returns
        // on any one new callback, not on a particular one.
        final int before = events.size();
        manager.loadNativeAd(new ClientNativeAdListener() {
            public void onReceivedAd(AdClientNativeAd ad, boolean sync) { events.add("received"); }
            public void onFailedToReceiveAd(AdClientNativeAd ad, boolean sync) { events.add("failed"); }
            public void onClickedAd(AdClientNativeAd ad, boolean sync) { events.add("clicked"); }
            public void onLoadingAd(AdClientNativeAd ad, String url, boolean sync) {
                // Records whether the ad already counts as loaded when onLoadingAd fires; the
                // manager test expects true for both loads.
                events.add("loading " + ad.isAdLoaded());
                ads.add(ad);
            }
        });
        waitUntil(() -> events.size() > before);
    }

    private static void handFacebookAd(String title) {
        NativeAd.handAd(title, "Body", "Install", IMAGES + "icon.png", IMAGES + "icon.png", "http://shop.example/app");
    }

    @Test
    public void refreshIntervalLoadsAndRendersTheNextAd() throws Exception {
        handFacebookAd("Title 1");
        load();
        LinearLayout container = new LinearLayout(activity);
        activity.setContentView(container);
        // Adds the rendered view to the content view, so findViewById on the activity reaches the
        // headline bound in setUp.
        container.addView(ads.get(0).getView(activity));
        final TextView headline = activity.findViewById(R.id.headlineView);
        assertEquals("Title 1", headline.getText().toString());
        // One second on the main looper lets the impression fire, so events reads "loading true"
        // at index 0 and "received" at index 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("received", events.get(1));

        // A second in view after the impression, the ad loads again into the same view.
        handFacebookAd("Title 2");
        waitUntil(() -> headline.getText().toString().equals("Title 2"));
        // The refresh restarted the checker, so the next impression and refresh come too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        handFacebookAd("Title 3");
        waitUntil(() -> headline.getText().toString().equals("Title 3"));
        manager.destroy();
    }

    @Test
    public void failingNetworkFailsTheLoad() throws Exception {
        load();
        // With no Facebook ad handed, the only callback is onFailedToReceiveAd, and no onLoadingAd
        // entry comes before it.
        assertEquals("[failed]", events.toString());
    }

    @Test
    public void managerMovesLoadedAdsAndDestroysThem() throws Exception {
        handFacebookAd("Title 1");
        load();
        handFacebookAd("Title 2");
        load();
        // One onLoadingAd per load, so after two loads events holds exactly two entries and ads
        // holds both ads.
        assertEquals("[loading true, loading true]", events.toString());
        manager.pause();
        // pause and destroy are called on the manager, yet the checks are on each ad, so both
        // calls must reach every ad it holds.
        assertTrue(ads.get(0).isPaused() && ads.get(1).isPaused());
        manager.destroy();
        assertTrue(ads.get(0).isDestroyed() && ads.get(1).isDestroyed());
    }
}
