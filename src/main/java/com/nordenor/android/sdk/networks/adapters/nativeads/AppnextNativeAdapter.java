/*
 * Adapts the Appnext SDK to the native-ad adapter contract. The constructor initializes the SDK
 * and builds an API object for the given id, and load() asks for up to ten ads and turns the first
 * one not blocked into image and text assets. render() wires the click and privacy-icon handlers,
 * and sendImpressionsFromSupportNetwork() reports the impression. A private helper keeps two
 * SharedPreferences-backed block lists keyed by banner ID, one for loaded ads and one for shown
 * ads, whose entries expire after 120 minutes. The appnextAPI and appnextAd fields are shared by
 * all these paths, and destroy() nulls both.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.nordenor.android.sdk.nativeads.AbstractNativeAdListener;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdAdapter;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;
import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.appnext.base.Appnext;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AppnextNativeAdapter extends NativeAdAdapter {

    /**
     * Added as the privacy_icon_img_asset image on every successful load; render later looks up
     * the view for that same key to attach the privacy click.
     */
    private static final String APPNEXT_PRIVACY_INFORMATION_ICON = "http://cdn.sdk-assets.example/imgs/appnext_privacy_icon.png";

    /**
     * Created in the constructor and finished and nulled in destroy; the null checks elsewhere
     * keep later callbacks from using it after destroy.
     */
    private AppnextAPI appnextAPI;
    /**
     * The single ad chosen by the last successful load; render, the click handlers and impression
     * reporting all read it, and each one does nothing while it is null.
     */
    private AppnextAd appnextAd;

    public AppnextNativeAdapter(@NonNull Context context, @NonNull AdClientNativeAd nativeAd, String nativeId) throws Exception {
        super(context, nativeAd);
        // The SDK is initialized before the API object is built; an exception from either call
        // propagates out of the constructor.
        Appnext.init(context);
        appnextAPI = new AppnextAPI(context, nativeId);
    }

    @Override
    public void load(@NonNull final Context context) throws Exception {
        // The listener is installed before loadAds is called, so it is in place when the results
        // or the error come back.
        appnextAPI.setAdListener(new AppnextAPI.AppnextAdListener() {

            // A single listener instance serves both the loaded and the error callbacks.
            AbstractNativeAdListener abstractNativeAdListener = new AbstractNativeAdListener(AdNetworkType.APPNEXT) {};

            @Override
            public void onAdsLoaded(ArrayList<AppnextAd> appnextAds) {
                AdClientLog.d("AdClientSDK", "[APPNEXT] [NATIVE]: onAdsLoaded");

                // Any whole list whose last change is more than 120 minutes old is wiped before
                // filtering, so long-idle lists do not block anything.
                AppnextBlockLists.checkAll(context);

                if (appnextAds != null && appnextAds.size() > 0) {
                    AppnextAd appnextAdToLoad = null;
                    // The first ad found in neither list wins and is recorded in the loaded list
                    // with logging. For example, with ads A, B, C where A was shown 30 minutes
                    // ago, A is skipped and B is chosen and recorded.
                    for (AppnextAd ad : appnextAds) {
                        if (!AppnextBlockLists.isInBlockAllLists(context, ad)) {
                            AppnextBlockLists.addToLoaded(context, ad, false);
                            appnextAdToLoad = ad;
                            break;
                        }
                    }
                    // When every returned ad is blocked, this is reported as a failure, just like
                    // an empty or null list.
                    if(appnextAdToLoad != null) {
                        // Width and height are passed as 0 because no sizes are taken from the ad.
                        addImageAsset("icon_img", new ImageAsset(appnextAdToLoad.getImageURL(), 0, 0));
                        addImageAsset("main_img", new ImageAsset(appnextAdToLoad.getWideImageURL(), 0, 0));
                        addTextAsset("title_asset", appnextAdToLoad.getAdTitle());
                        // The category text fills the subtitle slot and the store download count
                        // fills the sponsored slot. The call-to-action label is a fixed string.
                        addTextAsset("subtitle_asset", appnextAdToLoad.getCategories());
                        addTextAsset("description_asset", appnextAdToLoad.getAdDescription());
                        addTextAsset("rating_asset", appnextAdToLoad.getStoreRating());
                        addTextAsset("sponsored_asset", appnextAdToLoad.getStoreDownloads());
                        addTextAsset("cta_asset", "INSTALL");

                        addImageAsset("privacy_icon_img_asset", new ImageAsset(APPNEXT_PRIVACY_INFORMATION_ICON, 0, 0));

                        // The chosen ad is stored only after all assets are added and before the
                        // load is reported.
                        appnextAd = appnextAdToLoad;
                        abstractNativeAdListener.onLoadedAd(context, nativeAd, true);
                    } else {
                        abstractNativeAdListener.onFailedToReceiveAd(context, nativeAd);
                    }
                } else {
                    abstractNativeAdListener.onFailedToReceiveAd(context, nativeAd);
                }
            }

            @Override
            public void onError(String error) {
                AdClientLog.d("AdClientSDK", "[APPNEXT] [NATIVE]: onError: " + error);
                // Errors are reported as a plain failure; the error text is only logged.
                abstractNativeAdListener.onFailedToReceiveAd(context, nativeAd);
            }
        });

        AppnextAdRequest adRequest = new AppnextAdRequest();
        // Uses the first targeting category, or null when there is none.
        adRequest.setCategory(getCategory(getNativeAd().getParamParser().getTargetingParams()));
        // Ten candidates leave room to skip blocked ads and still find one to show.
        adRequest.setCount(10);
        appnextAPI.loadAds(adRequest);
    }

    /**
     * Copies the categories into a list to take the first element, so for an unordered collection
     * the result follows its iteration order. Returns null when the params or categories are null
     * or empty.
     */
    private String getCategory(TargetingParams targetingParams) {
        if (targetingParams != null && targetingParams.getCategories() != null
                && targetingParams.getCategories().size() > 0) {
            return new ArrayList<String>(targetingParams.getCategories()).get(0);
        }
        return null;
    }

    @Override
    public void destroy() {
        // finish runs at most once, because the field is nulled right after.
        if (appnextAPI != null) {
            appnextAPI.finish();
            appnextAPI = null;
        }
        appnextAd = null;

        super.destroy();
    }

    @Override
    protected synchronized void render(@NonNull final AdClientNativeAdView adClientNativeAdView) {
        adClientNativeAdView.setCurrentSupportView(null);
        if(appnextAd != null) {
            // Rendering re-stamps the ad in the loaded list without logging, which restarts its
            // 120-minute load block from now.
            AppnextBlockLists.addToLoaded(adClientNativeAdView.getContext().getApplicationContext(), appnextAd, true);
        }
        // A tap first installs a store-opened listener and then calls adClicked. The click is
        // reported to the ad listener only when the store actually opens, not on the tap itself.
        getNativeAd().getRenderer().setOnClickListener(adClientNativeAdView, new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                if (appnextAPI != null) {
                    appnextAPI.setOnAdOpenedListener(new AppnextAPI.OnAdOpened() {

                        @Override
                        public void storeOpened() {
                            AdClientLog.d("AdClientSDK", "[APPNEXT] [NATIVE]: OnAdOpened.storeOpened");
                            AbstractNativeAdListener abstractNativeAdListener = new AbstractNativeAdListener(AdNetworkType.APPNEXT) {
                            };
                            abstractNativeAdListener.onClickedAd(adClientNativeAdView.getContext(), getNativeAd());
                        }

                        @Override
                        public void onError(String s) {
                            AdClientLog.d("AdClientSDK", "[APPNEXT] [NATIVE]: OnAdOpened.onError");
                        }
                    });
                    if (appnextAd != null) {
                        appnextAPI.adClicked(appnextAd);
                    }
                }
            }
        });

        //privacy information icon
        ImageView privacyInfoIconView = (ImageView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "privacy_icon_img_asset");
        if (privacyInfoIconView != null) {
            // The privacy-icon flag is set only when the layout has a view for that key.
            setSupportNetworkHasPrivacyIcon(true);
            privacyInfoIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appnextAd != null) {
                        appnextAPI.privacyClicked(appnextAd);
                    }
                }
            });
        }
    }

    @Override
    public synchronized void sendImpressionsFromSupportNetwork(@NonNull AdClientNativeAdView adClientNativeAdView) {
        // Does nothing before a load succeeds or after destroy.
        if (appnextAPI != null && appnextAd != null) {
            AbstractNativeAdListener abstractNativeAdListener = new AbstractNativeAdListener(AdNetworkType.APPNEXT) {};

            // The loaded stamp is refreshed first, and then an expired shown list is wiped before
            // the lookup.
            AppnextBlockLists.addToLoaded(adClientNativeAdView.getContext(), appnextAd, true);
            AppnextBlockLists.checkShowed(adClientNativeAdView.getContext());
            // adImpression is sent at most once per banner within a 120-minute window. The
            // impression flag and onReceivedAd still fire on every call.
            if (!AppnextBlockLists.isInBlockListShowed(adClientNativeAdView.getContext(), appnextAd)) {
                appnextAPI.adImpression(appnextAd);
                AppnextBlockLists.addToShowed(adClientNativeAdView.getContext(), appnextAd);
            }
            setImpressionsSentBySupportNetwork(true);
            AdClientLog.d("AdClientSDK", "Appnext impression send");

            abstractNativeAdListener.onReceivedAd(adClientNativeAdView.getContext(), getNativeAd());
        }
    }

    // Remembers recently loaded and shown ads so they are not served again within the block period
    private static class AppnextBlockLists {

        /**
         * Each list also stores the time of its latest write under this key. checkLoaded and
         * checkShowed compare against it to wipe the whole list.
         */
        private static final String KEY_LAST_UPDATE_LOADED = "last_update_loaded";
        private static final String KEY_LAST_UPDATE_SHOWED = "last_update_showed";

        private static final String PREFS_NAME_LOADED = "AppnextSupport_loaded_prefs";
        private static final String PREFS_NAME_SHOWED = "AppnextSupport_showed_prefs";

        /**
         * Block windows, in minutes, for the loaded and shown lists. An entry stays blocked
         * through 120 whole minutes.
         */
        private static final int MINUTES_TO_LOAD_BLOCK = 120;
        private static final int MINUTES_TO_SHOW_BLOCK = 120;

        /**
         * Every list read and write synchronizes on this one object. Java monitors are reentrant,
         * so isInBlockListLoaded can call removeFromLoaded while it holds the lock.
         */
        private static final Object lock = new Object();

        private static SharedPreferences getPrefs(Context context, String PREF_NAME) {
            // Mode 0 is Context.MODE_PRIVATE.
            return context.getSharedPreferences(PREF_NAME, 0);
        }

        static synchronized void checkAll(Context context) {
            checkLoaded(context);
            checkShowed(context);
        }

        static boolean isInBlockAllLists(Context context, AppnextAd loadedAd) {
            // True when the ad is in either list. A null ad yields false, because both lookups
            // skip null.
            return ((loadedAd != null) && isInBlockListShowed(context, loadedAd)) || isInBlockListLoaded(context, loadedAd);
        }

        //ADD TO BLOCK LOADED LIST
        static void addToLoaded(Context context, AppnextAd loadedAd, boolean silent) {
            synchronized (lock) {
                if (loadedAd != null) {
                    long currentTime = System.currentTimeMillis();
                    // The entry value is the current time in milliseconds. commit writes
                    // synchronously and returns whether the write succeeded, and the same edit
                    // bumps the list's last-update time.
                    boolean committed = getPrefs(context, PREFS_NAME_LOADED).edit().putLong(loadedAd.getBannerID(), currentTime).putLong(KEY_LAST_UPDATE_LOADED, currentTime).commit();
                    // silent only suppresses the log line; the entry is written either way.
                    if (!silent && committed)
                        AdClientLog.d("AdClientSDK", "Appnext native appnextAd load blocking" + " [b_id]:" + loadedAd.getBannerID() + ", [c_id]:" + loadedAd.getCampaignID() + " title:" + loadedAd.getAdTitle());
                }
            }
        }

        //REMOVE FROM BLOCK LOADED LIST
        @SuppressLint("ApplySharedPref")
        static void removeFromLoaded(Context context, AppnextAd loadedAd) {
            synchronized (lock) {
                if (loadedAd != null) {
                    long currentTime = System.currentTimeMillis();
                    // Removing an entry also counts as a write to the list, so it refreshes the
                    // list's last-update time.
                    getPrefs(context, PREFS_NAME_LOADED).edit().remove(loadedAd.getBannerID()).putLong(KEY_LAST_UPDATE_LOADED, currentTime).commit();
                }
            }
        }

        //CHECK BLOCK LOADED LIST
        static void checkLoaded(Context context) {
            synchronized (lock) {
                SharedPreferences sharedPrefs = getPrefs(context, PREFS_NAME_LOADED);
                if (sharedPrefs.contains(KEY_LAST_UPDATE_LOADED)) {
                    long currentTime = System.currentTimeMillis();
                    long lastUpdate = sharedPrefs.getLong(KEY_LAST_UPDATE_LOADED, 0);
                    // Minutes are truncated. If the last write was 121 minutes ago, then 121 > 120
                    // and the whole file is cleared, including this key. At 120 minutes 59 seconds
                    // the count is 120 and nothing happens. Because any add refreshes this key, a
                    // list that is written often is never wiped here, and its entries expire one
                    // by one in isInBlockListLoaded instead.
                    if (lastUpdate > 0 && TimeUnit.MINUTES.convert((currentTime - lastUpdate), TimeUnit.MILLISECONDS) > MINUTES_TO_LOAD_BLOCK) {
                        final boolean committed = sharedPrefs.edit().clear().commit();
                        AdClientLog.d("AdClientSDK", "Appnext native appnextAd load blocking cleared: " + committed);
                    }
                }
            }
        }

        //IS IN BLOCK LOADED LIST
        static boolean isInBlockListLoaded(Context context, AppnextAd loadedAd) {
            synchronized (lock) {
                if (loadedAd != null) {
                    SharedPreferences sharedPrefs = getPrefs(context, PREFS_NAME_LOADED);
                    if (sharedPrefs.contains(loadedAd.getBannerID())) {
                        long currentTime = System.currentTimeMillis();
                        long lastUpdate = sharedPrefs.getLong(loadedAd.getBannerID(), 0);
                        if (lastUpdate > 0) {
                            // For example, an entry stamped 90 minutes ago is still blocked. At
                            // 121 minutes it is removed and the method returns false.
                            long minutesPassed = TimeUnit.MINUTES.convert((currentTime - lastUpdate), TimeUnit.MILLISECONDS);
                            if (minutesPassed <= MINUTES_TO_LOAD_BLOCK) {
                                AdClientLog.d("AdClientSDK", "Appnext native appnextAd load blocked" + " [b_id]:" + loadedAd.getBannerID() + ", [c_id]:" + loadedAd.getCampaignID() + " title:" + loadedAd.getAdTitle());
                                return true;
                            } else {
                                // The expired entry is dropped so the ad can be chosen again.
                                removeFromLoaded(context, loadedAd);
                            }
                        }
                    }
                }
                return false;
            }
        }

        //ADD TO BLOCK SHOWED LIST
        static void addToShowed(Context context, AppnextAd showedAd) {
            synchronized (lock) {
                if (showedAd != null) {
                    long currentTime = System.currentTimeMillis();
                    boolean committed = getPrefs(context, PREFS_NAME_SHOWED).edit().putLong(showedAd.getBannerID(), currentTime).putLong(KEY_LAST_UPDATE_SHOWED, currentTime).commit();
                    if (committed)
                        AdClientLog.d("AdClientSDK", "Appnext native appnextAd show blocking" + " [b_id]:" + showedAd.getBannerID() + ", [c_id]:" + showedAd.getCampaignID() + " title:" + showedAd.getAdTitle());
                }
            }
        }

        //REMOVE FROM BLOCK SHOWED LIST
        @SuppressLint("ApplySharedPref")
        static void removeFromShowed(Context context, AppnextAd showedAd) {
            synchronized (lock) {
                if (showedAd != null) {
                    long currentTime = System.currentTimeMillis();
                    getPrefs(context, PREFS_NAME_SHOWED).edit().remove(showedAd.getBannerID()).putLong(KEY_LAST_UPDATE_SHOWED, currentTime).commit();
                }
            }
        }

        //CHECK BLOCK SHOWED LIST
        static void checkShowed(Context context) {
            synchronized (lock) {
                SharedPreferences sharedPrefs = getPrefs(context, PREFS_NAME_SHOWED);
                if (sharedPrefs.contains(KEY_LAST_UPDATE_SHOWED)) {
                    long currentTime = System.currentTimeMillis();
                    long lastUpdate = sharedPrefs.getLong(KEY_LAST_UPDATE_SHOWED, 0);
                    // Same wholesale expiry as checkLoaded, applied to the shown list with its own
                    // key and window.
                    if (lastUpdate > 0 && TimeUnit.MINUTES.convert((currentTime - lastUpdate), TimeUnit.MILLISECONDS) > MINUTES_TO_SHOW_BLOCK) {
                        final boolean committed = sharedPrefs.edit().clear().commit();
                        AdClientLog.d("AdClientSDK", "Appnext native appnextAd load blocking cleared: " + committed);
                    }
                }
            }
        }

        //IS IN BLOCK SHOWED LIST
        static boolean isInBlockListShowed(Context context, AppnextAd showedAd) {
            synchronized (lock) {
                if (showedAd != null) {
                    SharedPreferences sharedPrefs = getPrefs(context, PREFS_NAME_SHOWED);
                    if (sharedPrefs.contains(showedAd.getBannerID())) {
                        long currentTime = System.currentTimeMillis();
                        long lastUpdate = sharedPrefs.getLong(showedAd.getBannerID(), 0);
                        if (lastUpdate > 0) {
                            long minutesPassed = TimeUnit.MINUTES.convert((currentTime - lastUpdate), TimeUnit.MILLISECONDS);
                            // A shown ad stays blocked for 120 whole minutes and is removed on the
                            // first lookup after that.
                            if (minutesPassed <= MINUTES_TO_SHOW_BLOCK) {
                                AdClientLog.d("AdClientSDK", "Appnext native appnextAd show blocked" + " [b_id]:" + showedAd.getBannerID() + ", [c_id]:" + showedAd.getCampaignID() + " title:" + showedAd.getAdTitle());
                                return true;
                            } else {
                                removeFromShowed(context, showedAd);
                            }
                        }
                    }
                }
                return false;
            }
        }
    }

    /**
     * This adapter does not wait for the network to confirm a minimal show time.
     */
    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        return false;
    }
}
