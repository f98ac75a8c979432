/*
 * Checks MainActivity's operator list and its back handling under Robolectric, which records
 * started intents instead of launching them. One test clicks the fourth of eight rows, builds a
 * DetailActivity from the intent that click recorded, and checks that screen's text. It then
 * checks that the link button opens applinks[3] with ACTION_VIEW. The other test checks that back
 * starts Back_Activity.
 */
package brivotix.simcardownernamejaniye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brivotix.simcardownernamejaniye.Activity.Back_Activity;
import brivotix.simcardownernamejaniye.Activity.DetailActivity;
import brivotix.simcardownernamejaniye.Activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theFourthOperatorShowsItsStepsAndItsStoreLink() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.list_operators);
        assertEquals(8, list.getAdapter().getCount());
        // Index 3 is the fourth row, and the same index picks the expected link from applinks
        // below, so the rows and the link entries must stay in the same order.
        shadowOf(list).performItemClick(3);
        Intent chosen = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), chosen.getComponent().getClassName());

        // Building DetailActivity from the recorded intent carries over whatever MainActivity put
        // in it, so the detail screen sees the same selection a real launch would.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, chosen).setup().get();
        String text = ((TextView) detail.findViewById(R.id.txtDetail)).getText().toString();
        assertTrue(text, text.contains(" Vodafone ka sim card"));
        detail.findViewById(R.id.bt_link).performClick();
        Intent store = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(detail.applinks[3], store.getDataString());
    }

    @Test
    public void backOpensTheExitScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertEquals(Back_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
