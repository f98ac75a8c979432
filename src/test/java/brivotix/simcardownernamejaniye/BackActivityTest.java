/*
 * Robolectric tests of the exit screen that MainActivity starts on back. Each test starts
 * CatalogueServer before it runs and stops it afterwards. exitScreen() builds the main activity,
 * presses back and launches Back_Activity from the intent that was started. The tests cover how
 * the catalogue apps fill the five horizontal rows, that an empty reply is fetched only once, the
 * link of the more button, and the two buttons of the back dialog.
 */
package brivotix.simcardownernamejaniye;

import static brivotix.simcardownernamejaniye.ScreenFixtures.handApps;
import static brivotix.simcardownernamejaniye.ScreenFixtures.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import brivotix.simcardownernamejaniye.Activity.Back_Activity;
import brivotix.simcardownernamejaniye.Activity.MainActivity;
import brivotix.simcardownernamejaniye.Activity.StartActivity;
import brivotix.simcardownernamejaniye.Subfile.Glob;
import brivotix.simcardownernamejaniye.Subfile.HorizontalListView;
import standin.CatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class BackActivityTest {

    /**
     * The order matters: index r is row r+1 in the slice assertions below.
     */
    private static final int[] ROWS = {R.id.app_list1, R.id.app_list2, R.id.app_list3, R.id.app_list4, R.id.app_list5};

    @Before
    public void setUp() throws Exception {
        CatalogueServer.start();
    }

    @After
    public void tearDown() {
        CatalogueServer.stop();
    }

    /** The exit screen as the operator list opens it on back. */
    private static Back_Activity exitScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        // The intent MainActivity started on back is reused, so Back_Activity gets the same extras
        // it would get on a device.
        return Robolectric.buildActivity(Back_Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Reads the app_name text of the row's i-th child view.
     */
    private static String name(HorizontalListView row, int i) {
        return ((TextView) row.getChildAt(i).findViewById(R.id.app_name)).getText().toString();
    }

    /**
     * Down at fromX, one move to toX, then up at toX, all at y 10 and 100 ms apart. With fromX
     * equal to toX this is a tap. From 300 to 20 it is a drag of 280 pixels to the left.
     */
    private static void touch(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void rowsAreFilledAsSlicedAndARowItemOpensItsLink() throws Exception {
        // The asserted names show 34 apps named exit0 to exit33.
        CatalogueServer.handExit(Glob.appID, handApps("exit", 34, "http://appserver.example/images/"));
        final Back_Activity activity = exitScreen();
        // Waits until every row has children and every icon has a drawable, so the counts below
        // see fully loaded rows.
        waitUntil(() -> {
            for (int id : ROWS) {
                HorizontalListView row = (HorizontalListView) activity.findViewById(id);
                if (row.getChildCount() == 0) {
                    return false;
                }
                for (int i = 0; i < row.getChildCount(); i++) {
                    if (((ImageView) row.getChildAt(i).findViewById(R.id.app_icon)).getDrawable() == null) {
                        return false;
                    }
                }
            }
            return true;
        });
        // Rows 1 to 4 take apps 4r..4r+3 and 16+4r..16+4r+3; row 5 takes 32 and 33.
        for (int r = 0; r < 4; r++) {
            HorizontalListView row = (HorizontalListView) activity.findViewById(ROWS[r]);
            // Each of the first four rows takes four apps from each block. For r = 1 that is exit4
            // to exit7 and exit20 to exit23, so the first item is exit4 and the eighth is exit23.
            assertEquals(8, row.getChildCount());
            assertEquals("exit" + (4 * r), name(row, 0));
            assertEquals("exit" + (16 + 4 * r + 3), name(row, 7));
        }
        HorizontalListView last = (HorizontalListView) activity.findViewById(R.id.app_list5);
        // 34 apps minus the 32 in rows 1 to 4 leaves exit32 and exit33.
        assertEquals(2, last.getChildCount());
        assertEquals("exit33", name(last, 1));

        // A drag to the left brings row 2's 6th item into view, and a tap on it opens app 21's link.
        HorizontalListView row2 = (HorizontalListView) activity.findViewById(R.id.app_list2);
        // Row 2 holds exit4 to exit7, then exit20 to exit23, so index 5 is exit21. The item is
        // taken before the drag changes the scroll.
        View item = row2.getChildAt(5);
        touch(row2, 300, 20);
        // The item's centre in the row's on-screen coordinates, after the drag's scroll offset is
        // taken off.
        float x = (item.getLeft() + item.getRight()) / 2f - row2.getScrollX();
        // The centre must lie inside the row, or the tap would miss the item.
        assertTrue(x > 0 && x < row2.getWidth());
        touch(row2, x, x);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://apps.example/exit21", link.getDataString());
    }

    @Test
    public void anEmptyBodyIsAskedForOnce() throws Exception {
        // An empty reply body for this app's exit list.
        CatalogueServer.handExit(Glob.appID, "");
        exitScreen();
        waitUntil(() -> CatalogueServer.requestCount() > 0);
        // After the first request, a short wait and a drain of the main looper give any retry a
        // chance to show up before the count is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, CatalogueServer.requestCount());
    }

    @Test
    public void moreOpensTheAccountLink() {
        Back_Activity activity = exitScreen();
        // The more_3 button is expected to open Glob.acc_link.
        activity.findViewById(R.id.more_3).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Glob.acc_link, intent.getDataString());
    }

    @Test
    public void backShowsTheDialogWhoseNoOpensTheSplashAndYesFinishes() {
        Back_Activity activity = exitScreen();
        activity.onBackPressed();
        // The latest dialog Robolectric saw is the one that back just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_no).performClick();
        // "No" starts StartActivity.
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // "yes" ends the process with System.exit; a security manager refuses that here.
        System.setSecurityManager(new SecurityManager() {
            // Left empty so that setting the manager and every other check pass; only exit is
            // refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            // Turns System.exit into a SecurityException the test can catch.
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.findViewById(R.id.btn_yes).performClick();
            // Reached only if the click returns without trying to exit.
            fail("System.exit was not called");
        } catch (SecurityException expected) {
            // The activity was already finishing when exit was attempted.
            assertTrue(activity.isFinishing());
        } finally {
            // Removing the manager lets the later tests run without it.
            System.setSecurityManager(null);
        }
    }
}
