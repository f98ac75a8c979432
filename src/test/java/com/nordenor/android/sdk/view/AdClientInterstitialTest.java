package com.nordenor.android.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.nordenor.android.sdk.listeners.ClientAdListener;
import com.nordenor.android.sdk.location.LocationProvider;
import com.nordenor.android.sdk.managers.HttpFacade;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.ParamsType;

import org.apache.http.client.CookieStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdClientInterstitialTest {

    private final List<String> events = new ArrayList<>();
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
        interstitial.setConfiguration(params);
        interstitial.addClientAdListener(new ClientAdListener() {
            public void onReceivedAd(AbstractAdClientView source) { events.add("received"); }
            public void onFailedToReceiveAd(AbstractAdClientView source) { events.add("failed"); }
            public void onClickedAd(AbstractAdClientView source) { events.add("clicked"); }
            public void onLoadingAd(AbstractAdClientView source, String url) { events.add("loading " + url); }
            public void onClosedAd(AbstractAdClientView source) { events.add("closed"); }
        });
    }

    @After
    public void tearDown() {
        AdServer.stop();
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private Callable<Boolean> requested(final String part) {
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
    public void loadsShowsTracksClickAndClose() throws Exception {
        AdServer.handInterstitial("inter", "Hello", "http://shop.example/offer");
        interstitial.load();
        await(new Callable<Boolean>() {
            public Boolean call() { return interstitial.isAdLoaded(); }
        });
        assertEquals("[loading http://appservestar.com/ads/inter, received]", events.toString());

        interstitial.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        await(requested("/track/impression?placement_key=inter"));
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, "Hello", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://shop.example/offer", opened.getDataString());
        await(requested("/track/click?placement_key=inter"));

        found.clear();
        dialog.getWindow().getDecorView().findViewsWithText(found, "Close", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
        assertEquals("clicked", events.get(2));
        assertEquals("closed", events.get(3));
    }

    @Test
    public void unknownPlacementFailsAndIsReported() throws Exception {
        interstitial.load();
        await(new Callable<Boolean>() {
            public Boolean call() { return events.contains("failed"); }
        });
        assertTrue(!interstitial.isAdLoaded());
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdClientSDK")) {
                    if (item.msg.startsWith("StatisticWorker: request = http://stats-a.example/")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void serverCookieGoesOutAgainAlsoAfterANewProcess() throws Exception {
        AdServer.handCookie("uid=42");
        interstitial.load();
        awaitLogs("Cookie of appservestar.com", 1);
        interstitial.load();
        await(requested("Cookie: uid=42"));
        awaitLogs("Cookie of appservestar.com", 2);

        // A new process starts with an empty cookie store that reads cookies.storage first.
        Field store = HttpFacade.class.getDeclaredField("cookieStore");
        store.setAccessible(true);
        ((CookieStore) store.get(null)).clear();
        Field loaded = HttpFacade.class.getDeclaredField("cookiesLoaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
        AdServer.requests().clear();
        interstitial.load();
        await(requested("/?placement_key=inter"));
        assertTrue(AdServer.requests().get(0).endsWith("Cookie: uid=42"));
    }

    @Test
    public void requestCarriesTheLocationWhileTheViewLives() throws Exception {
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
        shadowOf(Looper.getMainLooper()).idle();
        interstitial.load();
        await(requested("lat=1.5"));
        await(requested("lon=2.5"));
        interstitial.destroy();
        assertTrue(!LocationProvider.getInstance().isActive());
    }

    private static void awaitLogs(final String prefix, final int count) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                int n = 0;
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdClientSDK")) {
                    n += item.msg.startsWith(prefix) ? 1 : 0;
                }
                return n >= count;
            }
        });
    }
}
