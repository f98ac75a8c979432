/*
 * Runs AdClientNativeAdPlacerHelper inside a ListView adapter and checks where ads land and how
 * positions shift. ItemsAdapter asks the placer for counts, view types and views, maps each list
 * position to an ad or an original item, and refreshes the list when the placer adds or removes an
 * ad. The test's subclass records each event position, negated for removals. After each placement
 * it hands the Facebook path another ad until three exist, since one ad is served per load. The
 * test then checks the rows, the two-way position mapping, inserts, removes, moves and clearing.
 */
package com.nordenor.android.sdk.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdClientNativeAdPlacerHelperTest {

    /**
     * The README example: a list adapter of 20 items with ads at position 1 and every 5th.
     */
    static class ItemsAdapter extends BaseAdapter implements AdClientNativeAdLoadedListener {
        private final List<String> items = new ArrayList<>();
        final AdClientNativeAdPlacerHelper placer;

        ItemsAdapter(Activity activity) {
            for (int i = 0; i < 20; i++) {
                items.add("Item " + i);
            }
            placer = new AdClientNativeAdPlacerHelper(activity, new AdClientNativeAdPositioning.ClientPositioning()
                    .addFixedPosition(1).setRepeatingInterval(5));
            placer.setAdLoadedListener(this);
        }

        public void onAdLoaded(int position) { notifyDataSetChanged(); }
        public void onAdRemoved(int position) { notifyDataSetChanged(); }

        public int getCount() {
            // Keeps the placer's item count current before asking for the adjusted count, which
            // adds the placed ads.
            placer.setItemCount(items.size());
            return placer.getAdjustedCount(items.size());
        }

        public Object getItem(int position) {
            // Ad positions return the placer's ad data; other positions map back to an index into
            // items.
            return placer.isAd(position) ? placer.getAdData(position) : items.get(placer.getOriginalPosition(position));
        }

        public long getItemId(int position) { return position; }
        /**
         * One type for plain items plus however many types the placer uses for ads.
         */
        public int getViewTypeCount() { return 1 + placer.getAdViewTypeCount(); }
        public int getItemViewType(int position) { return placer.getAdViewType(position); }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (placer.isAd(position)) {
                view = placer.getAdView(position, convertView, parent);
            } else {
                view = convertView != null ? convertView
                        : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                ((TextView) view).setText(items.get(placer.getOriginalPosition(position)));
            }
            // Every row, ad or item, is reported to the placer together with its position.
            placer.addView(view, position);
            return view;
        }
    }

    private final List<Integer> events = new ArrayList<>();
    /**
     * Ads handed so far; it also numbers the titles Ad 1 to Ad 3.
     */
    private int handed;

    @Before
    public void start() throws Exception {
        AdServer.start();
    }

    @After
    public void stop() {
        AdServer.stop();
    }

    private void handAd() {
        handed++;
        NativeAd.handAd("Ad " + handed, "body", "Open", null, null, "http://appservestar.com/click");
    }

    /**
     * Like waitUntil, but with up to 1000 tries 10 ms apart, about 10 s in all.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Test
    public void listShowsAdsAtTheSetPositionsAndShiftsThem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ListView list = new ListView(activity);
        // The network hands one ad per load: the next one is handed as each ad is placed.
        final ItemsAdapter adapter = new ItemsAdapter(activity) {
            public void onAdLoaded(int position) {
                events.add(position);
                // Stopping at 3 leaves no fourth ad, so positions 1, 6 and 11 are the only ones
                // filled.
                if (handed < 3) {
                    handAd();
                }
                super.onAdLoaded(position);
            }

            public void onAdRemoved(int position) {
                events.add(-position);
                super.onAdRemoved(position);
            }
        };
        list.setAdapter(adapter);
        activity.setContentView(list);

        AdServer.handNative("list", "FACEBOOK", Collections.<String, Object>singletonMap("PLACEMENT_ID", "p"));
        // The first ad is handed before loadAds; the rest are handed from onAdLoaded.
        handAd();
        HashMap<ParamsType, Object> params = new HashMap<>();
        params.put(ParamsType.AD_PLACEMENT_KEY, "list");
        params.put(ParamsType.ADTYPE, AdType.NATIVE_AD.toString());
        params.put(ParamsType.AD_SERVER_URL, "http://appservestar.com/");
        // Ad rows use the same simple_list_item_1 layout as items, with the title in text1, so
        // every row is read the same way below.
        AdClientNativeAdBinder binder = new AdClientNativeAdBinder(android.R.layout.simple_list_item_1);
        binder.bindTextAsset("title_asset", android.R.id.text1);
        AdClientNativeAdPlacerHelper placer = adapter.placer;
        placer.loadAds(params, new AdClientNativeAdRenderer(binder));

        // Ten rows are on screen; the third ad is placed ahead of them.
        waitFor(() -> events.size() == 3 && list.getCount() == 23 && list.getChildAt(6) instanceof AdClientNativeAdView);
        // Fixed position 1, then every 5th: 1, 6, 11.
        assertEquals(Arrays.asList(1, 6, 11), events);
        for (int position = 0; position < 10; position++) {
            String text = ((TextView) list.getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
            // For example, position 3 has one ad before it, at 1, so it shows Item 2.
            assertEquals(position == 1 ? "Ad 1" : position == 6 ? "Ad 2" : "Item " + placer.getOriginalPosition(position), text);
        }

        // Content positions map both ways; an ad has no original position.
        assertEquals(2, placer.getAdjustedPosition(1));
        assertEquals(-1, placer.getOriginalPosition(1));
        for (int position = 0; position < 23; position++) {
            if (!placer.isAd(position)) {
                assertEquals(position, placer.getAdjustedPosition(placer.getOriginalPosition(position)));
            }
        }

        // Inserting ahead of every ad pushes each one down by one: 1, 6, 11 become 2, 7, 12.
        placer.insertItem(0);
        assertAdsAt(placer, 2, 7, 12);
        placer.removeItem(0);
        assertAdsAt(placer, 1, 6, 11);
        // Item 5 moves to the top: the ads between move down, the one after stays.
        placer.moveItem(5, 0);
        assertAdsAt(placer, 2, 7, 11);

        events.clear();
        placer.clearAds();
        // Removals are reported from the highest position down, each negated.
        assertEquals(Arrays.asList(-11, -7, -2), events);
        placer.destroy();
    }

    private static void assertAdsAt(AdClientNativeAdPlacerHelper placer, int... positions) {
        List<Integer> ads = new ArrayList<>();
        // Scans 25 positions, past the 23 rows, so an ad placed beyond the end would also be
        // caught.
        for (int position = 0; position < 25; position++) {
            if (placer.isAd(position)) {
                ads.add(position);
            }
        }
        assertEquals(Arrays.toString(positions), ads.toString());
    }
}
