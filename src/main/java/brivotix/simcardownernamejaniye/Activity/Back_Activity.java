/*
 * Shows an exit screen with five horizontal rows of app links read from a cached JSON list, and
 * asks for confirmation when the back key is pressed. setAppInList uses the stored fetch time to
 * choose between showing the cache and fetching again. A fetch runs on a worker thread, stores the
 * JSON and its time in preferences, then calls setAppInList on the UI thread, which now finds the
 * cache fresh and calls showMoreApps. showMoreApps splits the JSON array into the fifteen static
 * icon, name and link lists, binds one adapter per row and opens a row's link on tap. Back opens a
 * dialog that shows an ad when online and offers either StartActivity or ending the process.
 */
package brivotix.simcardownernamejaniye.Activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brivotix.simcardownernamejaniye.Adapter.Applist_Adapter;
import brivotix.simcardownernamejaniye.R;
import brivotix.simcardownernamejaniye.Subfile.Glob;
import brivotix.simcardownernamejaniye.Subfile.HorizontalListView;
import brivotix.simcardownernamejaniye.TokanData.CallAPI;
import brivotix.simcardownernamejaniye.TokanData.PreferencesUtils;

/**
 * Acts as its own click listener for the five "more" labels; the row item taps use anonymous
 * listeners that showMoreApps sets.
 */
public class Back_Activity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Five rows in layout order; row N is fed from listIconN, listNameN and listUrlN.
     */
    HorizontalListView app_list1, app_list2, app_list3, app_list4, app_list5;

    /**
     * Static, so every instance of the activity shares them. The three lists of a row stay
     * parallel: index i of each describes the same app, and the row's adapter and tap handler both
     * read them by that index.
     */
    public static ArrayList<String> listIcon1 = new ArrayList<>();
    public static ArrayList<String> listName1 = new ArrayList<>();
    public static ArrayList<String> listUrl1 = new ArrayList<>();

    public static ArrayList<String> listIcon2 = new ArrayList<>();
    public static ArrayList<String> listName2 = new ArrayList<>();
    public static ArrayList<String> listUrl2 = new ArrayList<>();

    public static ArrayList<String> listIcon3 = new ArrayList<>();
    public static ArrayList<String> listName3 = new ArrayList<>();
    public static ArrayList<String> listUrl3 = new ArrayList<>();

    public static ArrayList<String> listIcon4 = new ArrayList<>();
    public static ArrayList<String> listName4 = new ArrayList<>();
    public static ArrayList<String> listUrl4 = new ArrayList<>();

    public static ArrayList<String> listIcon5 = new ArrayList<>();
    public static ArrayList<String> listName5 = new ArrayList<>();
    public static ArrayList<String> listUrl5 = new ArrayList<>();

    private PreferencesUtils pref;
    /**
     * Per instance: set on the first successful fetch and never reset. It stops repeat fetches
     * from the empty-cache and empty-data branches of showMoreApps, but the stale-time branch of
     * setAppInList fetches without checking it.
     */
    private boolean isAlreadyCall = false;
    /**
     * Whole hours since the last stored fetch, recomputed on each setAppInList call.
     */
    private int totalHours;
    Dialog dialog;
    TextView more_1, more_2, more_3, more_4, more_5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        pref = PreferencesUtils.getInstance(this);

        app_list1 = (HorizontalListView) findViewById(R.id.app_list1);
        app_list2 = (HorizontalListView) findViewById(R.id.app_list2);
        app_list3 = (HorizontalListView) findViewById(R.id.app_list3);
        app_list4 = (HorizontalListView) findViewById(R.id.app_list4);
        app_list5 = (HorizontalListView) findViewById(R.id.app_list5);
        more_1 = (TextView) findViewById(R.id.more_1);
        more_1.setOnClickListener(this);
        more_2 = (TextView) findViewById(R.id.more_2);
        more_2.setOnClickListener(this);
        more_3 = (TextView) findViewById(R.id.more_3);
        more_3.setOnClickListener(this);
        more_4 = (TextView) findViewById(R.id.more_4);
        more_4.setOnClickListener(this);
        more_5 = (TextView) findViewById(R.id.more_5);
        more_5.setOnClickListener(this);

        // Runs last because showMoreApps sets adapters and listeners on the row views found above.
        setAppInList();
    }

    /**
     * Counts a network that is still connecting as online; a null active network means offline.
     */
    public boolean isOnline() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Runs the request on a new thread, so the success callback runs off the UI thread; it hands
     * setAppInList to the UI thread, where the shown rows read the shared lists.
     * Cancellation and failure leave the cache and rows unchanged.
     */
    private void callApiForApplist() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                CallAPI.callGet("", "exit_15/" + Glob.appID, false, new CallAPI.ResultCallBack() {
                    @Override
                    public void onSuccess(int code, String result) {
                        // Set before the rows are redrawn, so if the new response has no entries,
                        // showMoreApps won't start a second fetch.
                        isAlreadyCall = true;
                        System.out.println("Response-" + result);
                        System.out.println("Code-" + code);
                        pref.setPrefString("exit_json", result);
                        // The stamp must be written before setAppInList runs below, so that call
                        // measures 0 hours and shows the new data; with an old stamp it would go
                        // straight back into another fetch while online.
                        setTimeForApp();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setAppInList();
                            }
                        });
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onFailure(int error, String result) {

                    }
                });
            }
        }).start();
    }

    private void setAppInList() {

        Calendar c = Calendar.getInstance();
        // The current time is formatted and parsed back so it has the same whole-second precision
        // as the stored stamp, which setTimeForApp writes with this same pattern.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        String timeFromSharedPref = pref.getPrefString("time_of_get_app_EXIT");
        try {
            Date current_date = df.parse(formattedDate);
            Date value_date = df.parse(timeFromSharedPref);

            long diff = current_date.getTime() - value_date.getTime();
            // Integer division truncates toward zero. A stored 10:00:00 and a current 15:59:59
            // give 21,599,000 ms, which is 5 hours, so the cache is used; at 16:00:00 it is 6 and
            // a fetch is due. A stamp less than an hour in the future also gives 0.
            totalHours = (int) (diff / (60 * 60 * 1000));

        } catch (Exception e) {
            e.printStackTrace();
            // A missing or unparseable stamp ends up here, and 0 counts as fresh, so the cache is
            // shown and this branch starts no fetch; showMoreApps still fetches if the cached JSON
            // is empty.
            totalHours = 0;
        }

        // Cached list is reused for 6 hours before it is fetched again
        if (totalHours >= 0 && totalHours < 6) {

            showMoreApps();
        } else {

            // A stamp an hour or more in the future gives a negative count and also lands here.
            // When offline, the stale cache is shown rather than nothing.
            if (isOnline()) {
                callApiForApplist();
            } else {
                showMoreApps();
            }
        }
    }

    /**
     * Fills the five rows from the cached JSON, on the UI thread: from onCreate, or after a fetch.
     */
    private void showMoreApps() {

        // A fetch stores the raw response body under this key, so the same JSON is parsed again on
        // every call.
        String exitData = pref.getPrefString("exit_json");

        if (!TextUtils.isEmpty(exitData)) {

            try {
                // The cache must be an object whose "data" array holds entries with the string
                // keys application_name, application_link and icon. If "data" or any key is
                // missing, the JSONException stops parsing before any adapter is set, and no fetch
                // starts from here.
                JSONObject jsonObject = new JSONObject(exitData);
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                // The fixed slices read indexes 0 to 31, or as many as there are.
                if (jsonArray.length() > 0) {

                    // Clearing comes first because the lists are static and refilled on each call;
                    // without it every pass would append the same apps again. An empty array skips
                    // this step, so the lists keep what they held before.
                    listName1.clear();
                    listUrl1.clear();
                    listIcon1.clear();

                    listIcon2.clear();
                    listName2.clear();
                    listUrl2.clear();

                    listIcon3.clear();
                    listName3.clear();
                    listUrl3.clear();

                    listIcon4.clear();
                    listName4.clear();
                    listUrl4.clear();

                    listIcon5.clear();
                    listName5.clear();
                    listUrl5.clear();

                    // Rows 1-4 each take two slices of four apps; row 5 takes everything from index 32 on
                    for (int i = 0; i < 4 && i < jsonArray.length(); i++) {

                        // With 40 entries, row 1 gets 0-3 and 16-19, row 2 gets 4-7 and 20-23, row
                        // 3 gets 8-11 and 24-27, row 4 gets 12-15 and 28-31, and row 5 gets 32-39.
                        // With 10 entries, rows 1 to 3 get 4, 4 and 2 apps, and rows 4 and 5 stay
                        // empty.
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String appName = obj.getString("application_name");
                        String appLink = obj.getString("application_link");
                        String appIcon = obj.getString("icon");

                        // The icon field is a file name appended to a fixed image base path; the
                        // link is stored unchanged as the tap target.
                        listIcon1.add("http://appserver.example/images/" + appIcon);
                        listName1.add(appName);
                        listUrl1.add(appLink);
                    }

                    // Row 1's second slice is appended after its first, so within the row the
                    // order is index 0 to 3, then 16 to 19.
                    for (int i = 16; i < 20 && i < jsonArray.length(); i++) {

                        JSONObject obj = jsonArray.getJSONObject(i);
                        String appName = obj.getString("application_name");
                        String appLink = obj.getString("application_link");
                        String appIcon = obj.getString("icon");

                        listIcon1.add("http://appserver.example/images/" + appIcon);
                        listName1.add(appName);
                        listUrl1.add(appLink);
                    }

                    for (int i = 4; i < 8 && i < jsonArray.length(); i++) {

                        JSONObject obj = jsonArray.getJSONObject(i);
                        String appName = obj.getString("application_name");
                        String appLink = obj.getString("application_link");
                        String appIcon = obj.getString("icon");

                        listIcon2.add("http://appserver.example/images/" + appIcon);
                        listName2.add(appName);
                        listUrl2.add(appLink);
                    }

                    for (int i = 20; i < 24 && i < jsonArray.length(); i++) {

                        JSONObject obj = jsonArray.getJSONObject(i);
                        String appName = obj.getString("application_name");
                        String appLink = obj.getString("application_link");
                        String appIcon = obj.getString("icon");

                        listIcon2.add("http://appserver.example/images/" + appIcon);
                        listName2.add(appName);
                        listUrl2.add(appLink);
                    }

                    for (int i = 8; i < 12 && i < jsonArray.length(); i++) {

                        JSONObject obj = jsonArray.getJSONObject(i);
                        String appName = obj.getString("application_name");
                        String appLink = obj.getString("application_link");
                        String appIcon = obj.getString("icon");

                        listIcon3.add("http://appserver.example/images/" + appIcon);
                        listName3.add(appName);
                        listUrl3.add(appLink);
                    }

                    for (int i = 24; i < 28 && i < jsonArray.length(); i++) {

                        JSONObject obj = jsonArray.getJSONObject(i);
                        String appName = obj.getString("application_name");
                        String appLink = obj.getString("application_link");
                        String appIcon = obj.getString("icon");

                        listIcon3.add("http://appserver.example/images/" + appIcon);
                        listName3.add(appName);
                        listUrl3.add(appLink);
                    }

                    for (int i = 12; i < 16 && i < jsonArray.length(); i++) {

                        JSONObject obj = jsonArray.getJSONObject(i);
                        String appName = obj.getString("application_name");
                        String appLink = obj.getString("application_link");
                        String appIcon = obj.getString("icon");

                        listIcon4.add("http://appserver.example/images/" + appIcon);
                        listName4.add(appName);
                        listUrl4.add(appLink);
                    }

                    for (int i = 28; i < 32 && i < jsonArray.length(); i++) {

                        JSONObject obj = jsonArray.getJSONObject(i);
                        String appName = obj.getString("application_name");
                        String appLink = obj.getString("application_link");
                        String appIcon = obj.getString("icon");

                        listIcon4.add("http://appserver.example/images/" + appIcon);
                        listName4.add(appName);
                        listUrl4.add(appLink);
                    }

                    // This loop has no upper bound: row 5 takes every entry from 32 on, so its
                    // length grows with the response.
                    for (int i = 32; i < jsonArray.length(); i++) {

                        JSONObject object = jsonArray.getJSONObject(i);
                        String appName = object.getString("application_name");
                        String appLink = object.getString("application_link");
                        String appIcon = object.getString("icon");

                        listIcon5.add("http://appserver.example/images/" + appIcon);
                        listName5.add(appName);
                        listUrl5.add(appLink);
                    }

                    // setAdapter goes through runOnUiThread, because views must only be touched on
                    // the UI thread.
                    final Applist_Adapter adapterApp1 = new Applist_Adapter(this, listUrl1, listIcon1, listName1);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            app_list1.setAdapter(adapterApp1);
                        }
                    });

                    // Each adapter gets the activity, then that row's own url, icon and name lists
                    // in that argument order.
                    final Applist_Adapter adapterApp2 = new Applist_Adapter(this, listUrl2, listIcon2, listName2);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            app_list2.setAdapter(adapterApp2);
                        }
                    });

                    final Applist_Adapter adapterApp3 = new Applist_Adapter(this, listUrl3, listIcon3, listName3);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            app_list3.setAdapter(adapterApp3);
                        }
                    });

                    final Applist_Adapter adapterApp4 = new Applist_Adapter(this, listUrl4, listIcon4, listName4);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            app_list4.setAdapter(adapterApp4);
                        }
                    });

                    final Applist_Adapter adapterApp5 = new Applist_Adapter(this, listUrl5, listIcon5, listName5);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            app_list5.setAdapter(adapterApp5);
                        }
                    });

                } else {

                    // A "data" array that is present but empty triggers one fetch per instance;
                    // any rows already bound are left as they were.
                    if (!isAlreadyCall) {
                        callApiForApplist();
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            // An empty cache triggers a fetch, even when offline, unless this instance has fetched
            // already. The row lists stay empty until a fetch succeeds.
            if (!isAlreadyCall) {
                callApiForApplist();
            }
        }

        // Item listeners are set on every call, even when no adapter was bound, and each call
        // replaces the previous listener. The tap position indexes the url list the row's adapter
        // was built from, and if nothing can open the link a toast is shown instead.
        app_list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri uri = Uri.parse(listUrl1.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(Back_Activity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }

            }
        });

        app_list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri uri = Uri.parse(listUrl2.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(Back_Activity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });

        app_list3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Uri uri = Uri.parse(listUrl3.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(Back_Activity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });

        app_list4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri uri = Uri.parse(listUrl4.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(Back_Activity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });

        app_list5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri uri = Uri.parse(listUrl5.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(Back_Activity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Stamps the fetch time in the pattern setAppInList parses. If the two patterns differed,
     * every parse would fail and count as 0 hours, so a cached list would never be refreshed.
     */
    void setTimeForApp() {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        pref.setPrefString("time_of_get_app_EXIT", formattedDate);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBackPressed() {

        // Back is overridden without calling super, so it never closes the screen by itself. Each
        // press builds a new dialog that can't be cancelled, so only its buttons close it or leave
        // it.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        AdView adView = (AdView) dialog.findViewById(R.id.adView);

        LinearLayout linear = (LinearLayout) dialog.findViewById(R.id.adsize);
        // The ad container and the ad are shown, and an ad requested, only when a network is up;
        // offline, both are hidden so the dialog has no empty ad space.
        if (isOnline()) {
            linear.setVisibility(View.VISIBLE);
        } else {
            linear.setVisibility(View.GONE);
        }

        if (isOnline()) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }

        Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);

        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts StartActivity on top; this activity is not finished and the dialog is not
                // dismissed.
                Intent intent = new Intent(Back_Activity.this, StartActivity.class);
                startActivity(intent);
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                // Calling System.exit(0) after finish ends the whole process, not just this
                // screen.
                System.exit(0);
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    private void moreapp() {
        // Opens the fixed link in Glob.acc_link with any app that handles it; if there is no
        // handler, a toast is shown.
        Uri uri = Uri.parse(Glob.acc_link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onClick(View v) {
        // All five labels lead to the same link; the switch only tells them apart by id.
        switch (v.getId()) {
            case R.id.more_1:

                moreapp();
                break;

            case R.id.more_2:

                moreapp();
                break;

            case R.id.more_3:

                moreapp();
                break;

            case R.id.more_4:
                moreapp();
                break;

            case R.id.more_5:
                moreapp();
                break;

        }
    }
}
