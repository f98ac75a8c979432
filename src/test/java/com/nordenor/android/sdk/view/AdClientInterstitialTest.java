/*
 * Tests the ad server request that an AdClientInterstitial makes, configured for the "inter"
 * placement against AdServer. Checks go through AdServer.requests(), each recorded request read as
 * text, and through the cookie listings logged under the AdClientSDK tag. Covers cookies carried
 * across loads and across a reset of HttpFacade's static cookie state, a bodiless reply read
 * through HttpFacade.execute, and location parameters tied to resume and destroy.
 */
package com.nordenor.android.sdk.view;

import static brivotix.simcardownernamejaniye.ScreenFixtures.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.nordenor.android.sdk.location.LocationProvider;
import com.nordenor.android.sdk.managers.HttpFacade;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.ParamsType;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.HashMap;

import standin.AdServer;
import standin.StandInServer;

/** The ad server request of a view ad: its cookies and its location parameters. */
@RunWith(RobolectricTestRunner.class)
public class AdClientInterstitialTest {

    private Activity activity;
    private AdClientInterstitial interstitial;

    @Before
    public void setUp() throws Exception {
        AdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        interstitial = new AdClientInterstitial(activity);
        HashMap<ParamsType, Object> params = new HashMap<>();
        params.put(ParamsType.AD_PLACEMENT_KEY, "inter");
        params.put(ParamsType.ADTYPE, AdType.INTERSTITIAL.toString());
        params.put(ParamsType.AD_SERVER_URL, "http://appservestar.com/");
        // Configured once per test; each test calls load() as often as it needs.
        interstitial.setConfiguration(params);
    }

    @After
    public void tearDown() {
        AdServer.stop();
    }

    /**
     * Matches a substring anywhere in a request's text, so it finds header lines such as "Cookie:
     * uid=42" as well as query parameters.
     */
    private static boolean requested(String part) {
        for (String request : AdServer.requests()) {
            if (request.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts over the whole test, since ShadowLog is not cleared between loads.
     */
    private static int cookieSaves() {
        int saves = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdClientSDK")) {
            // CookieDebugLog starts each listing of the saved cookies with this line.
            saves += item.msg.equals("Cookies:") ? 1 : 0;
        }
        return saves;
    }

    @Test
    public void serverCookieGoesOutAgainAlsoAfterANewProcess() throws Exception {
        AdServer.handCookie("uid=42");
        interstitial.load();
        // Waits for the first save before the second load, so that load has the cookie to send.
        waitUntil(() -> cookieSaves() >= 1);
        interstitial.load();
        waitUntil(() -> requested("Cookie: uid=42") && cookieSaves() >= 2);

        // A new process starts with an empty cookie store that reads cookies.storage first.
        Field store = HttpFacade.class.getDeclaredField("cookieStore");
        store.setAccessible(true);
        ((CookieStore) store.get(null)).clear();
        Field loaded = HttpFacade.class.getDeclaredField("cookiesLoaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
        // Cleared so that get(0) is the first request after the reset.
        AdServer.requests().clear();
        interstitial.load();
        waitUntil(() -> requested("/?placement_key=inter"));
        // The cookie header is expected as the last line of the recorded request.
        assertTrue(AdServer.requests().get(0).endsWith("Cookie: uid=42"));
    }

    @Test
    public void aReplyWithNoBodyReadsAsEmpty() throws Exception {
        // With the JDK HTTP server, a length of -1 sends no response body, and HttpFacade.execute
        // is expected to return the empty string for it.
        StandInServer.route("appserver.example", exchange -> exchange.sendResponseHeaders(204, -1));
        assertEquals("", HttpFacade.execute(activity, new HttpGet("http://appserver.example/seen")));
    }

    @Test
    public void requestCarriesTheLocationWhileTheViewLives() throws Exception {
        // Permission, location and the GPS provider are all enabled before resume, so the provider
        // can start listening.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        interstitial.resume();
        assertTrue(LocationProvider.getInstance().isActive());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(1.5);
        fix.setLongitude(2.5);
        shadowOf(locationManager).simulateLocation(fix);
        // Delivers the simulated fix on the main looper before the request is built.
        shadowOf(Looper.getMainLooper()).idle();
        interstitial.load();
        waitUntil(() -> requested("lat=1.5") && requested("lon=2.5"));
        interstitial.destroy();
        assertFalse(LocationProvider.getInstance().isActive());
    }
}
