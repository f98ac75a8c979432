/*
 * Checks the app strip that StartActivity fills from CatalogueServer: its items, the link each
 * item opens, reuse of a saved reply, and replies that hold no apps or no body. The server is
 * started before and stopped after each test. Its request count shows whether an activity asked
 * again or used what was saved. A non-empty time_of_get_app_splash preference marks that a reply
 * was received, which lets tests wait for replies that put nothing on screen.
 */
package brivotix.simcardownernamejaniye;

import static brivotix.simcardownernamejaniye.ScreenFixtures.handApps;
import static brivotix.simcardownernamejaniye.ScreenFixtures.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brivotix.simcardownernamejaniye.Activity.MainActivity;
import brivotix.simcardownernamejaniye.Activity.StartActivity;
import brivotix.simcardownernamejaniye.Subfile.Glob;
import brivotix.simcardownernamejaniye.TokanData.PreferencesUtils;
import standin.CatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() throws Exception {
        CatalogueServer.start();
    }

    @After
    public void tearDown() {
        CatalogueServer.stop();
    }

    private static RecyclerView strip(StartActivity activity) {
        // A RecyclerView, so getChildAt reaches only rows that have been bound and laid out.
        return (RecyclerView) activity.findViewById(R.id.grid_More_Apps);
    }

    @Test
    public void splashShowsTheCatalogueThenTheCacheAndAnItemOpensItsLink() throws Exception {
        // Three apps, splash0 to splash2, with their icons served under the image base.
        CatalogueServer.handSplash(Glob.appID, handApps("splash", 3, "http://appcatalog.example/images/"));
        final StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Waits for all three rows and all three icons, since icons load after the rows appear.
        waitUntil(() -> {
            RecyclerView strip = strip(first);
            if (strip.getChildCount() != 3) {
                return false;
            }
            for (int i = 0; i < 3; i++) {
                if (((ImageView) strip.getChildAt(i).findViewById(R.id.app_icon)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        for (int i = 0; i < 3; i++) {
            assertEquals("splash" + i, ((TextView) strip(first).getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        // One request so far; the second activity below must not add another.
        assertEquals(1, CatalogueServer.requestCount());

        strip(first).getChildAt(1).performClick();
        Intent link = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://apps.example/splash1", link.getDataString());

        // A second splash gets its three items from the reply the first one saved, without a new
        // request.
        StartActivity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(3, strip(second).getAdapter().getItemCount());
        assertEquals(1, CatalogueServer.requestCount());
    }

    @Test
    public void startOpensTheOperatorList() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyReplyLeavesTheStripEmpty() throws Exception {
        CatalogueServer.handSplash(Glob.appID, "{\"data\":[]}");
        final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitUntil(() -> !PreferencesUtils.getInstance(activity).getPrefString("time_of_get_app_splash").isEmpty());
        // The reply is handled after its time is saved; nothing of it may reach the strip.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // No adapter at all was set, not even an empty one.
        assertNull(strip(activity).getAdapter());
        assertEquals(1, CatalogueServer.requestCount());
    }

    @Test
    public void anEmptyBodyIsAskedForOnce() throws Exception {
        // An empty body instead of JSON; the count below shows it is not asked for again.
        CatalogueServer.handSplash(Glob.appID, "");
        final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitUntil(() -> !PreferencesUtils.getInstance(activity).getPrefString("time_of_get_app_splash").isEmpty());
        // Sleeping and idling leave time for a second request to show up, if one were made, before
        // the count is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, CatalogueServer.requestCount());
    }
}
