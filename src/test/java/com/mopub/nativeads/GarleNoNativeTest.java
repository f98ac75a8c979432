/*
 * Loads GarleNo native ads through the GarleNoNative custom event, as MoPub would, against
 * OnlineApiServer, and checks what the MoPub listener receives. The listener stores each loaded ad
 * or error code in answers, and a log listener set before each test stores SDK log lines in logs.
 * Both are CopyOnWriteArrayLists because SDK threads add to them while the test reads. The load
 * helper clears answers, starts a load with accessToken and adUnitId as server extras, and waits
 * for exactly one answer. Tests hand ad units, images and redirects before loading.
 */
package com.mopub.nativeads;

import static brivotix.simcardownernamejaniye.ScreenFixtures.png;
import static brivotix.simcardownernamejaniye.ScreenFixtures.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.view.View;

import com.garleno.sdk.nativeads.DeviceId;
import com.garleno.sdk.nativeads.listener.LogLevel;
import com.garleno.sdk.nativeads.listener.LogListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.OnlineApiServer;
import standin.StandInServer;

/**
 * GarleNo's ads as MoPub loads them through the custom event, against the stand-in online API. The
 * JVM's own TLS serves and calls it: beside Robolectric's Conscrypt the JVM's TLS server fails.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class GarleNoNativeTest {

    /**
     * Host of the online API; icons, images, click and redirect URLs all sit under it, so one
     * server answers them all.
     */
    private static final String API = "https://onlineapi.garleno.com";
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.example.game";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> answers = new CopyOnWriteArrayList<>();
    private final List<String> logs = new CopyOnWriteArrayList<>();
    private final CustomEventNative.CustomEventNativeListener listener = new CustomEventNative.CustomEventNativeListener() {
        @Override
        public void onNativeAdLoaded(BaseNativeAd ad) {
            answers.add(ad);
        }

        @Override
        public void onNativeAdFailed(NativeErrorCode errorCode) {
            answers.add(errorCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        OnlineApiServer.start();
        com.garleno.sdk.nativeads.NativeAd.setLogListener(new LogListener() {
            @Override
            public void log(LogLevel level, String text, Exception e) {
                // Level and text joined by a space give entries such as INFO GarleNo click
                // notified, which the tests compare whole.
                logs.add(level + " " + text);
            }
        });
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void loadsTheAdWithItsImagesAndAClickFollowsTheRedirectsAndOpensTheStore() throws Exception {
        // Dimensions 1200x627 give an ad that loads; the failure test's 300x250 gives no fill.
        OnlineApiServer.handAdUnits("token", adUnits("1200x627"));
        StandInServer.handFile(API + "/icon.png", png(Color.RED));
        StandInServer.handFile(API + "/main.png", png(Color.BLUE));
        OnlineApiServer.handRedirect(API + "/click", API + "/hop");
        OnlineApiServer.handRedirect(API + "/hop", "market://details?id=com.example.game");

        StaticNativeAd ad = (StaticNativeAd) load("token");
        // The rating comes back as the number 4.5, and the click destination is the store page
        // from app_info.
        assertEquals(Arrays.asList("Game", "Play it", "INSTALL", 4.5, STORE, API + "/icon.png", API + "/main.png"),
                Arrays.asList(ad.getTitle(), ad.getText(), ad.getCallToAction(), ad.getStarRating(),
                        ad.getClickDestinationUrl(), ad.getIconImageUrl(), ad.getMainImageUrl()));

        View view = new View(app);
        ad.prepare(view);
        // Drops the load's log lines, so the list below holds only the click's.
        logs.clear();
        view.performClick();
        // The store page opens at once, while the click URL and its redirects are followed later,
        // which is why the log is polled.
        assertEquals(Uri.parse(STORE), shadowOf(app).getNextStartedActivity().getData());
        waitUntil(() -> logs.contains("INFO GarleNo click notified"));
        // Each hop is logged in order, from /click to /hop and then to the market URL, and only
        // then is the click reported.
        assertEquals(Arrays.asList("DEBUG Firing click event: " + API + "/click",
                "DEBUG Firing click event: " + API + "/hop",
                "DEBUG Firing click event: market://details?id=com.example.game", "INFO GarleNo click notified"), logs);

        // An ad destroyed while it loads: its reply comes in and reaches no listener.
        com.garleno.sdk.nativeads.NativeAd destroyed = new com.garleno.sdk.nativeads.NativeAd(app);
        destroyed.load("token", "unit");
        destroyed.destroy();
        // The load's log line shows the reply arrived; with the ad destroyed, nothing is added to
        // answers.
        waitUntil(() -> logs.contains("INFO Native ad loaded: Game"));
    }

    @Test
    public void failuresReachTheListenerAsMoPubCodes() throws Exception {
        // A null access token yields UNSPECIFIED even with no ad units handed.
        assertEquals(NativeErrorCode.UNSPECIFIED, load(null));
        OnlineApiServer.handAdUnits("token", adUnits("300x250"));
        assertEquals(NativeErrorCode.NETWORK_NO_FILL, load("token"));
        // The ad without its images (none handed) fails to cache them.
        OnlineApiServer.handAdUnits("token", adUnits("1200x627"));
        assertEquals(NativeErrorCode.UNSPECIFIED, load("token"));
        // With the server stopped the request itself fails, which maps to NETWORK_INVALID_REQUEST.
        StandInServer.stop();
        assertEquals(NativeErrorCode.NETWORK_INVALID_REQUEST, load("token"));
    }

    /** Off the main thread, the first call answers with the advertising-id client's id. */
    @Test
    public void deviceIdIsTheAdvertisingId() throws Exception {
        final String[] id = new String[1];
        // Runs on a new thread, off the main thread; the one-element array carries the result out
        // of the lambda.
        Thread thread = new Thread(() -> id[0] = DeviceId.getAdvertisingIdSync(app));
        thread.start();
        // Waits at most 10 s; if the call has not returned by then, id[0] is still null and the
        // assert fails.
        thread.join(10000);
        assertEquals(AdvertisingIdClient.ID, id[0]);
    }

    /** MoPub's part: the custom event's load with the ad unit's server extras. */
    private Object load(String accessToken) throws Exception {
        answers.clear();
        Map<String, String> serverExtras = new HashMap<>();
        serverExtras.put("accessToken", accessToken);
        serverExtras.put("adUnitId", "unit");
        new GarleNoNative().loadNativeAd(app, listener, new HashMap<String, Object>(), serverExtras);
        waitUntil(() -> !answers.isEmpty());
        // Exactly one answer, so a second callback for the same load fails here.
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    private static String adUnits(String dimensions) {
        // Written with single quotes and turned into JSON by the replace; only the image
        // dimensions vary between calls.
        return ("[{'ads': [{'app_info': {'app_name': 'Game', 'app_description': 'Play it', 'app_cta': 'INSTALL',"
                + " 'app_rating': 4.5, 'app_icon': '" + API + "/icon.png', 'app_store_page': '" + STORE + "'},"
                + " 'tracking_urls': {'impression_url': '" + API + "/seen', 'click_url': '" + API + "/click'},"
                + " 'creatives': {'image_url': '" + API + "/main.png', 'image_dimensions': '" + dimensions + "'}}]}]")
                .replace('\'', '"');
    }
}
