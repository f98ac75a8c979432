/*
 * Runs the launch screen: a horizontal strip of promoted apps, a native ad and a full-screen
 * interstitial, with MainActivity opened when the start image is tapped. The app list comes from a
 * JSON response cached in preferences along with the time it was fetched. setAppInList uses that
 * cache if it is under six hours old or the device is offline, and otherwise fetches on a
 * background thread through CallAPI. A successful fetch stores the response and the time, then
 * runs setAppInList again on the UI thread, which now finds a fresh cache and renders it. Ads are
 * configured here and loaded through the SDK and SampleApplication, and the lifecycle methods pass
 * resume, pause and destroy on to them.
 */
package brivotix.simcardownernamejaniye.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordenor.android.sdk.listeners.ClientAdListener;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdBinder;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdRenderer;
import com.nordenor.android.sdk.nativeads.ClientNativeAdImageListener;
import com.nordenor.android.sdk.nativeads.ClientNativeAdListener;
import com.nordenor.android.sdk.nativeads.ImageDisplayError;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientInterstitial;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brivotix.simcardownernamejaniye.Adapter.AppList_Adapter_splash1;
import brivotix.simcardownernamejaniye.R;
import brivotix.simcardownernamejaniye.Subfile.Glob;
import brivotix.simcardownernamejaniye.Subfile.SampleApplication;
import brivotix.simcardownernamejaniye.TokanData.CallAPI;
import brivotix.simcardownernamejaniye.TokanData.PreferencesUtils;

public class StartActivity extends AppCompatActivity implements View.OnClickListener, ClientNativeAdListener {

    private static final int RE_GALLERY = 100;
    ImageView my_album;
    /**
     * The three lists are static, so they outlive this activity. showMoreApps clears and refills
     * them together, so index i in each describes the same app, and it hands these same list
     * objects to the adapter.
     */
    public static ArrayList<String> listUrl = new ArrayList<String>();
    public static ArrayList<String> listIcon = new ArrayList<String>();
    public static ArrayList<String> listName = new ArrayList<String>();
    public static ArrayList<String> mResults = new ArrayList<String>();
    public RecyclerView app_list;

    private static final int MY_REQUEST_CODE = 101;
    ImageView start;
    private LinearLayout adsContainerLayout;
    private PreferencesUtils pref;
    private AdClientInterstitial interstitial;
    private InterstitialAd mInterstitialAdMob;
    private long diffMillis=0;
    /**
     * Whole hours since the last fetch, as computed by setAppInList; it is 0 when the stored time
     * is missing or cannot be parsed.
     */
    private int totalHours;
    /**
     * Set only when a fetch succeeds, so a cached response with an empty data array does not start
     * fetches in a loop; a failed fetch leaves it false, and a later call may try again.
     */
    private boolean isAlreadyCall=false;
    private boolean dataAvailable=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        LinearLayout ll_ad = (LinearLayout)findViewById(R.id.adsize);

        // Connectivity is checked once here, so the ad container stays hidden for the life of this
        // screen if the device starts offline.
        if (isOnline()) {
            ll_ad.setVisibility(View.VISIBLE);

        }else {
            ll_ad.setVisibility(View.GONE);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // loadNativeAd asks the application to load an ad, then showNativeAd attaches one only if
        // the application already holds a loaded ad; a later load arrives through onLoadingAd.
        loadNativeAd();
        showNativeAd();
        showAdClientInterstitial();
        // This must come after showAdClientInterstitial(), which creates the interstitial. Called
        // earlier, this line throws a NullPointerException.
        interstitial.load();
        
        mResults.clear();
        // pref must be set before setAppInList, which reads the stored time and the cached
        // response from it.
        pref = PreferencesUtils.getInstance(this);
        bindview();
        setAppInList();
    }

    private void bindview() {
        app_list = (RecyclerView) findViewById(R.id.grid_More_Apps);
        // One span with horizontal orientation lays the apps out as a single scrolling row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        app_list.setLayoutManager(gridLayoutManager);
        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and above, storage access is a runtime permission; request code 10 is used
            // when either permission is missing, and onCreate carries on without waiting for the
            // answer.
            if ((ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
            }
        }
        start = (ImageView) findViewById(R.id.start);
        start.setOnClickListener(this);
    }

    private void setAppInList() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String date = simpleDateFormat.format(calendar.getTime());
        // Time of the last successful fetch, written by setTimeForApp in the same pattern.
        String prefDate = pref.getPrefString("time_of_get_app_splash");
         try {
            //Dates to compare
            Date currentDate;
            Date savedDate;

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

            //Setting dates
            currentDate = dateFormat.parse(date);
            // An empty or absent value makes parse throw, and the catch sets totalHours to 0,
            // which routes to showMoreApps; with no cached JSON, that in turn starts a fetch.
            savedDate = dateFormat.parse(prefDate);

            //Comparing dates
           diffMillis = currentDate.getTime() - savedDate.getTime();

           // Integer division truncates: a saved time of 10:00:00 and a current time of 17:30:00
           // give 27,000,000 ms, which is 7 hours, while 5 hours 59 minutes gives 5.
           totalHours= (int) (diffMillis/ (60 * 60 * 1000));


        } catch (Exception e) {
            e.printStackTrace();
             totalHours=0;
        }

        // Within six hours the cache is used with no network call. At 6 or more hours, or at a
        // negative value when the saved time is ahead of the clock, a fetch is made if online, and
        // otherwise the stale cache is shown.
        if(totalHours>=0 && totalHours<6){
            showMoreApps();
        }else{
            if (isOnline()) {
                callApiForApplist();
            }else {
                showMoreApps();
            }

        }
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, which counts as offline;
     * a connection still being set up counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Reads the cached response and fills the list, on the UI thread. It falls back to a network
     * call when nothing is cached and this instance has not fetched yet.
     */
    private void showMoreApps() {
        try {
            String apiResult= pref.getPrefString("splash1_json");
             if (TextUtils.isEmpty(apiResult)){
                 if (!isAlreadyCall) {
                     callApiForApplist();
                 }
             }else{
                 JSONObject jsonObject= new JSONObject(apiResult);

                 // optString yields an empty string for a missing key, so only a non-empty value
                 // replaces the link already held in Glob.
                 if (jsonObject.optString("ac_link")!=null && !TextUtils.isEmpty(jsonObject.optString("ac_link"))){
                     Glob.acc_link=jsonObject.optString("ac_link");
                 }
                 if (jsonObject.optString("privacy_link")!=null && !TextUtils.isEmpty(jsonObject.optString("privacy_link"))){
                     Glob.privacy_link=jsonObject.optString("privacy_link");
                 }
                 // getJSONArray throws when data is missing or not an array; the catch below only
                 // prints the trace, and the strip stays as it was.
                 JSONArray jsonArray = jsonObject.getJSONArray("data");
                 if (jsonArray.length() != 0) {
                     dataAvailable = true;
                     // The lists are cleared only once a non-empty array is present, so an empty
                     // response leaves earlier entries in place.
                     listIcon.clear();
                     listName.clear();
                     listUrl.clear();
                     for (int i = 0; i < jsonArray.length(); i++) {
                         JSONObject app = jsonArray.getJSONObject(i);

                         // getString throws on a missing field; the loop stops there with the
                         // lists partly refilled and no new adapter set.
                         String app_name = app.getString("application_name");
                         String app_link = app.getString("application_link");
                         String app_icon = app.getString("icon");

                         System.out.println("photo_name -" + app_name);
                         System.out.println("photo_link -" + app_link);
                         System.out.println("photo_icon -" + app_icon);

                         Log.e(" data ", "photo_name -" + app_name);
                         Log.e(" data ", "photo_link -" + app_link);
                         Log.e(" data ", "photo_icon -" + app_icon);

                         // The response holds only the icon file name, and a fixed base path is
                         // prepended to turn it into a full image address.
                         listIcon.add("http://appcatalog.example/images/" + app_icon);
                         listName.add(app_name);
                         listUrl.add(app_link);
                     }
                     final AppList_Adapter_splash1 adapter = new AppList_Adapter_splash1(this, listUrl, listIcon, listName);
                     // Views may only be touched on the UI thread.
                     runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                             app_list .setAdapter(adapter);
                         }
                     });

                 } else {
                     // isAlreadyCall stops a second fetch once one has already succeeded and still
                     // returned no apps.
                     if (!isAlreadyCall) {
                         callApiForApplist();
                     }
                 }

             }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void callApiForApplist() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request is made on a new thread so the UI thread is not held while
                // CallAPI.callGet works; the path is splash_15 followed by Glob.appID.
                CallAPI.callGet("", "splash_15/"+ Glob.appID, false, new CallAPI.ResultCallBack() {

                    @Override
                    public void onSuccess(int responseCode, String jsonResponse) {
                        isAlreadyCall=true;
                        System.out.println("Response-"+jsonResponse);
                        System.out.println("Code-"+responseCode);
                        // The response is stored before the timestamp, and both before
                        // setAppInList runs again, so the rerun computes 0 hours and reads this
                        // response through showMoreApps.
                        pref.setPrefString("splash1_json",jsonResponse);
                        setTimeForApp();
                        // On the UI thread, where the strip reads the shared lists.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setAppInList();
                            }
                        });
                    }
                    @Override
                    public void onFailure(int responseCode, String message) {

                    }

                    @Override
                    public void onCancelled() {

                    }
                });

            }
        }).start();
    }
    /**
     * Stores the current time in the pattern setAppInList parses; changing one pattern without the
     * other makes every parse fail and totalHours fall to 0.
     */
    void setTimeForApp(){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String date = simpleDateFormat.format(calendar.getTime());
         pref.setPrefString("time_of_get_app_splash", date);

    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start) {
            // MainActivity is started on every tap; the interstitial is shown only if it has
            // already finished loading, with no wait or retry.
            startActivity(new Intent(StartActivity.this, MainActivity.class));
            if (interstitial != null) {
                if (interstitial.isAdLoaded()) {
                    // Show interstitial
                    interstitial.show();
                }
            }
        }
    }
    /**
     * Only creates and configures the interstitial; loading starts with the load call in onCreate,
     * and the listener added below only logs events.
     */
    public void showAdClientInterstitial() {
        interstitial = new AdClientInterstitial(this);
        HashMap<ParamsType, Object> params = new HashMap<ParamsType, Object>();
        params.put(ParamsType.AD_PLACEMENT_KEY, getResources().getString(R.string.adclint_interstitial));
        params.put(ParamsType.ADTYPE, AdType.INTERSTITIAL.toString());
        params.put(ParamsType.AD_SERVER_URL, "http://appservestar.com/");
        params.put(ParamsType.VIEW_BACKGROUND, Color.parseColor("blue"));
        params.put(ParamsType.TEXT_ALIGN, "center");
        params.put(ParamsType.REFRESH_INTERVAL, 30);
        // Custom parameter passed along to the ad server
        Map<String, Object> customParams = new HashMap<String, Object>();
        customParams.put("param", "1234");
        params.put(ParamsType.CUSTOM, customParams);
        // Assign params to interstitial creative
        interstitial.setConfiguration(params);
        // Add event listener
        interstitial.addClientAdListener(new ClientAdListener() {
            @Override
            public void onReceivedAd(AbstractAdClientView source) {
                Log.d("TestApp", "--> Ad received callback (interstitial).");
            }

            @Override
            public void onFailedToReceiveAd(AbstractAdClientView source) {
                Log.d("TestApp", "--> Ad failed to be received callback (interstitial).");
            }

            @Override
            public void onClickedAd(AbstractAdClientView source) {
                Log.d("TestApp", "--> Ad show ad screen callback (interstitial).");
            }

            @Override
            public void onLoadingAd(AbstractAdClientView source, String url) {
                // Reads the same isAdLoaded state that onClick checks before showing the ad.
                if (interstitial.isAdLoaded()) {
                    Log.d("TestApp", "--> Ad loaded (interstitial).");
                } else {
                    Log.d("TestApp", "--> Ad not loaded (interstitial).");
                }
            }

            @Override
            public void onClosedAd(AbstractAdClientView source) {
                Log.d("TestApp", "--> Ad closed callback (interstitial).");
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    private void loadNativeAd() {
        HashMap<ParamsType, Object> params = new HashMap<ParamsType, Object>();
        params.put(ParamsType.AD_PLACEMENT_KEY, getResources().getString(R.string.adclint_native_ad));
        params.put(ParamsType.ADTYPE, AdType.NATIVE_AD.toString());
        params.put(ParamsType.AD_SERVER_URL, "http://appservestar.com/");
        // Create view binder
        AdClientNativeAdBinder binder = new AdClientNativeAdBinder(R.layout.native_ad_layout);
        // bind assets
        binder.bindTextAsset("title_asset", R.id.headlineView);
        binder.bindTextAsset("description_asset", R.id.descriptionView);
        binder.bindImageAsset("icon_img", R.id.iconView);
        binder.bindImageAsset("main_img", R.id.mainImageView);
        binder.bindTextAsset("rating_asset", R.id.ratingBar);
        binder.bindTextAsset("cta_asset", R.id.callToActionButton);
        binder.bindTextAsset("sponsored_asset", R.id.advertiserText);
        binder.bindImageAsset("privacy_icon_img_asset", R.id.sponsoredIcon);
        // bind clickable views
        List<Integer> clickableItems = new ArrayList<Integer>();
        // Only the call-to-action button reacts to clicks on the ad.
        clickableItems.add(R.id.callToActionButton);

        binder.setClickableItems(clickableItems);
        AdClientNativeAdRenderer renderer = new AdClientNativeAdRenderer(binder);
        // Image listener
        renderer.setClientNativeAdImageListener(new ClientNativeAdImageListener() {
            // A failed image is tried once more, with no listener, so a second failure ends there.
            @Override
            public void onShowImageFailed(ImageView imageView, String url, ImageDisplayError displayError) {
                if (imageView != null)
                    AdClientNativeAd.displayImage(imageView, url, null);
            }

            @Override
            public void onShowImageSuccess(ImageView imageView, String url) {
            }

            @Override
            public void onNeedToShowImage(ImageView imageView, String url) {
                // Passing this listener sends a failed image to onShowImageFailed for its single
                // retry.
                if (imageView != null)
                    AdClientNativeAd.displayImage(imageView, url, this);
            }
        });
        ((SampleApplication) getApplication()).loadNativeAd(this, params, renderer, this);
    }




    private void showNativeAd() {
        adsContainerLayout = (LinearLayout) findViewById(R.id.nativeAdContainer);
        // Attaches an ad only when the application already holds a loaded one; otherwise nothing
        // is added, and onLoadingAd calls this again after the load.
        if (((SampleApplication) getApplication()).isNativeAdLoaded()) {
            showNativeAd(((SampleApplication) getApplication()).getAdClientNativeAd());
        }
    }

    private void showNativeAd(AdClientNativeAd adClientNativeAd) {
        adsContainerLayout.addView(adClientNativeAd.getView(this));
    }

    @Override
    public void onReceivedAd(AdClientNativeAd adClientNativeAd, boolean fromCache) {
        // Posted through executeOnUiThread, like the other native callbacks except onClickedAd;
        // the body only logs.
        AdClientNativeAd.executeOnUiThread(this, new Runnable() {
            public void run() {
                Log.d("AdClientSdk", "onReceivedAd");
            }
        });
    }

    @Override
    public void onFailedToReceiveAd(AdClientNativeAd adClientNativeAd, boolean fromCache) {
        AdClientNativeAd.executeOnUiThread(this, new Runnable() {
            public void run() {
                Log.d("AdClientSdk", "onFailedToReceiveAd");
            }
        });
    }

    @Override
    public void onClickedAd(AdClientNativeAd adClientNativeAd, boolean fromCache) {
        Log.d("AdClientSdk", "onClickedAd");
    }

    @Override
    public void onLoadingAd(final AdClientNativeAd adClientNativeAd, String url, final boolean fromCache) {
        AdClientNativeAd.executeOnUiThread(this, new Runnable() {
            public void run() {
                Log.d("AdClientSdk", "onLoadingAd: loaded = " + adClientNativeAd.isAdLoaded());
                // Only a loaded ad is attached, and showNativeAd reads the application's ad again
                // instead of using the argument.
                if (adClientNativeAd.isAdLoaded()) {
                    showNativeAd();
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The activity's lifecycle is passed on to both ads, and the null checks skip any ad that
        // is absent.
        if (interstitial != null) {
            interstitial.resume();
        }
        if (((SampleApplication) getApplication()).getAdClientNativeAd() != null) {
            ((SampleApplication) getApplication()).getAdClientNativeAd().resume(this);
        }
    }

    @Override
    protected void onPause() {
        // Ads are paused before super.onPause and destroyed before super.onDestroy, while the
        // activity is still in place.
        if (interstitial != null) {
            interstitial.pause();
        }
        if (((SampleApplication) getApplication()).getAdClientNativeAd() != null) {
            ((SampleApplication) getApplication()).getAdClientNativeAd().pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (interstitial != null) {
            interstitial.destroy();
        }
        if (((SampleApplication) getApplication()).getAdClientNativeAd() != null) {
            ((SampleApplication) getApplication()).getAdClientNativeAd().destroy();
        }
        super.onDestroy();
    }





}
