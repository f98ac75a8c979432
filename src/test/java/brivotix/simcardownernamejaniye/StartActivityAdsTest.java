/*
 * Drives StartActivity's interstitial and native ad against AdServer and checks the results in
 * three places. These are ShadowLog entries under the tags TestApp, AdClientSdk and AdClientSDK,
 * the requests AdServer records, and the intents and dialogs Robolectric records. Placement keys
 * are read from the app's string resources, so replies are handed under the same keys the app asks
 * with. The server is started before and stopped after each test, so replies and recorded requests
 * do not carry over. Ad work happens off the main thread, so checks poll with waitUntil, which
 * idles the main looper between tries.
 */
package brivotix.simcardownernamejaniye;

import static brivotix.simcardownernamejaniye.ScreenFixtures.png;
import static brivotix.simcardownernamejaniye.ScreenFixtures.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.Color;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import brivotix.simcardownernamejaniye.Activity.MainActivity;
import brivotix.simcardownernamejaniye.Activity.StartActivity;
import standin.AdServer;
import standin.StandInServer;

/** The splash's interstitial and native ad, served by the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityAdsTest {

    /**
     * Base of the ad image URLs: files handed under it are the ones native ad replies point to.
     */
    private static final String IMAGES = "http://appserver.example/images/";

    @Before
    public void setUp() throws Exception {
        AdServer.start();
    }

    @After
    public void tearDown() {
        AdServer.stop();
    }

    /**
     * Resolves a string resource id, so the test uses the same placement key the app sends.
     */
    private static String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The view is laid out and lies wholly within its window. */
    private static boolean withinWindow(View view) {
        // getLocationInWindow fills this with x then y, in pixels from the window's top-left
        // corner.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        // A zero width or height means the view is not laid out; for example, a view at x 10 and
        // 100 wide fits only if the window is at least 110 wide.
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight();
    }

    private static boolean logged(String tag, String message) {
        return logs(tag, message) > 0;
    }

    /**
     * Counts entries whose message starts with the text, so a check can ignore what follows, such
     * as a URL or parameters; the tags AdClientSdk and AdClientSDK are looked up separately.
     */
    private static int logs(String tag, String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(message)) {
                count++;
            }
        }
        return count;
    }

    private static boolean requested(String part) {
        return requests(part) > 0;
    }

    /**
     * Substring match over every recorded request, so a path fragment or a single query parameter
     * is enough to find one.
     */
    private static int requests(String part) {
        int count = 0;
        for (String request : AdServer.requests()) {
            if (request.contains(part)) {
                count++;
            }
        }
        return count;
    }

    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the given text, ignoring case;
        // get(0) throws when nothing matches, which fails the test.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static String started(StartActivity activity) {
        // Consumes the next recorded intent, so a later getNextStartedActivity returns the one
        // after it.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void interstitialShowsOnStartOpensItsUrlAndCloses() throws Exception {
        // Handed before the activity is built, so the load that starts during setup finds the
        // reply.
        AdServer.handInterstitial(key(R.string.adclint_interstitial), "Hello", "http://shop.example/offer");
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitUntil(() -> logged("TestApp", "--> Ad loaded (interstitial)."));

        // The start click both opens MainActivity and shows the loaded interstitial, which then is
        // the latest dialog.
        activity.findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(), started(activity));
        View ad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Clicking the ad's text records an intent for its URL; the close control is found the
        // same way, by its label.
        click(ad, "Hello");
        assertEquals("http://shop.example/offer", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(logged("TestApp", "--> Ad show ad screen callback (interstitial)."));
        click(ad, "Close");
        // Idling lets pending main-thread work run before the closed callback's log line is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("TestApp", "--> Ad closed callback (interstitial)."));
        // Impression and click tracking reach the server from another thread, so they are polled
        // for.
        waitUntil(() -> requested("/track/impression?") && requested("/track/click?"));
    }

    @Test
    public void failedAdsLeaveTheSplashWorking() throws Exception {
        // Nothing is handed for the interstitial; the native reply names a network there is none of.
        AdServer.handNative(key(R.string.adclint_native_ad), "NO_SUCH_NETWORK", Collections.<String, Object>emptyMap());
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Both failures must be logged before the start click, so the click runs with no ad in
        // hand.
        waitUntil(() -> logged("TestApp", "--> Ad failed to be received callback (interstitial).")
                && logged("AdClientSdk", "onFailedToReceiveAd"));

        activity.findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(), started(activity));
        // With no interstitial received no dialog appears, yet the start click still opens
        // MainActivity.
        assertNull(ShadowDialog.getLatestDialog());
        // Statistics are still sent after the failures; the wait is for the log line of that
        // request.
        waitUntil(() -> logged("AdClientSDK", "StatisticWorker: request = http://stats-a.example/"));

        // A splash started on top (the exit dialog's "no") asks for the failed native ad again.
        Robolectric.buildActivity(StartActivity.class).setup();
        // Exactly 2 shows the second splash made its own request instead of reusing the first
        // one's failure.
        waitUntil(() -> requests("adtype=NATIVE_AD") == 2);
    }

    @Test
    public void aMissingAdImageIsAskedForTwice() throws Exception {
        AdServer.handNative(key(R.string.adclint_native_ad), "FACEBOOK", Collections.<String, Object>singletonMap("PLACEMENT_ID", "fb-1"));
        // Both image URLs name a file never handed to the server, so every image load fails.
        NativeAd.handAd("Title", "Body", "Install", IMAGES + "gone.png", IMAGES + "gone.png", "http://shop.example/app");
        Robolectric.buildActivity(StartActivity.class).setup();
        final String failed = "Image not loaded: " + IMAGES + "gone.png";
        // At least 4 failure lines: two images, each tried twice.
        waitUntil(() -> logs("AdClientSDK", failed) >= 4);
        // Roughly half a second more of idling, so a fifth attempt, if one were made, would appear
        // in the count below.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The icon and the main image, each tried once more.
        assertEquals(4, logs("AdClientSDK", failed));
    }

    @Test
    public void facebookNativeAdShowsInTheSplashWithItsClickAndImpression() throws Exception {
        // Red icon and blue main image are served, so both ImageViews end up with drawables.
        StandInServer.handFile(IMAGES + "icon.png", png(Color.RED));
        StandInServer.handFile(IMAGES + "main.png", png(Color.BLUE));
        AdServer.handNative(key(R.string.adclint_native_ad), "FACEBOOK", Collections.<String, Object>singletonMap("PLACEMENT_ID", "fb-1"));
        NativeAd.handAd("Title", "Body", "Install", IMAGES + "icon.png", IMAGES + "main.png", "http://shop.example/app");
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        final LinearLayout container = (LinearLayout) activity.findViewById(R.id.nativeAdContainer);
        // The ad view is added first and its two images arrive later; all three must be in place
        // before the texts are read.
        waitUntil(() -> container.getChildCount() == 1
                && ((ImageView) container.findViewById(R.id.iconView)).getDrawable() != null
                && ((ImageView) container.findViewById(R.id.mainImageView)).getDrawable() != null);
        assertEquals("Title", ((TextView) container.findViewById(R.id.headlineView)).getText().toString());
        assertEquals("Body", ((TextView) container.findViewById(R.id.descriptionView)).getText().toString());
        assertEquals("Install", ((TextView) container.findViewById(R.id.callToActionButton)).getText().toString());
        // Lets pending layout work run before positions are measured.
        shadowOf(Looper.getMainLooper()).idle();
        // The call-to-action and the start button must both fit in the window together, so the ad
        // cannot push start out of view.
        assertTrue(withinWindow(container.findViewById(R.id.callToActionButton)) && withinWindow(activity.findViewById(R.id.start)));

        container.findViewById(R.id.callToActionButton).performClick();
        assertEquals("http://shop.example/app", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(logged("AdClientSdk", "onClickedAd"));

        // The received callback must not be logged yet; only after the main looper's clock moves
        // on by a second do it and the impression request come through.
        assertTrue(!logged("AdClientSdk", "onReceivedAd"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> logged("AdClientSdk", "onReceivedAd") && requested("/track/impression?"));
    }
}
