package com.nordenor.android.sdk.nativeads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenor.android.sdk.managers.HttpFacade;
import com.nordenor.android.sdk.managers.TrackingManager;
import com.nordenor.android.sdk.networks.NetworkConfig;
import com.nordenor.android.sdk.networks.adapters.nativeads.AdMobNativeAdAdapter;
import com.nordenor.android.sdk.networks.adapters.nativeads.AppLovinNativeAdAdapter;
import com.nordenor.android.sdk.networks.adapters.nativeads.AppnextNativeAdapter;
import com.nordenor.android.sdk.networks.adapters.nativeads.AvocarrotNativeAdapter;
import com.nordenor.android.sdk.networks.adapters.nativeads.FacebookNativeAdapter;
import com.nordenor.android.sdk.networks.adapters.nativeads.InLocoMediaNativeAdapter;
import com.nordenor.android.sdk.networks.adapters.nativeads.InMobiNativeAdapter;
import com.nordenor.android.sdk.networks.adapters.nativeads.LeadboltNativeAdapter;
import com.nordenor.android.sdk.networks.adapters.nativeads.MobVistaNativeAdapter;
import com.nordenor.android.sdk.networks.adapters.nativeads.MoPubNativeAdapter;
import com.nordenor.android.sdk.networks.adapters.nativeads.MyTargetNativeAdapter;
import com.nordenor.android.sdk.networks.adapters.nativeads.PubnativeNativeAdAdapter;
import com.nordenor.android.sdk.networks.adapters.nativeads.StartAppNativeAdAdapter;
import com.nordenor.android.sdk.networks.adapters.nativeads.YandexNativeAdAdapter;
import com.nordenor.android.sdk.statistics.StatisticsEvent;
import com.nordenor.android.sdk.statistics.StatisticsSender;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.util.ParamParser;
import com.nordenor.android.sdk.util.Util;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * One native ad. load() asks the ad server for the placement; the reply names a network and its
 * keys ({"NETWORK": "FACEBOOK", "KEYS": {...}} beside the settings NetworkConfig reads), and the
 * matching adapter loads the ad. render puts the adapter's assets into a view built from the
 * binder's layout; the view's checker counts the impression and drives the refresh timer.
 */
public class AdClientNativeAd {

    /**
     * paramParser is never null, even before setConfiguration.
     */
    private ParamParser paramParser = new ParamParser(null);
    private AdClientNativeAdRenderer renderer;
    private ClientNativeAdListener listener;

    private NetworkConfig networkConfig;
    private String requestUrl;
    /** The adapter of the loaded ad, and the one still loading. */
    private NativeAdAdapter adapter;
    private NativeAdAdapter loadingAdapter;
    private AdClientNativeAdView adView;

    /**
     * These flags are written on the UI thread and read by load threads and the view's checker
     * thread, so they are volatile.
     */
    private volatile boolean loaded;
    private volatile boolean destroyed;
    private volatile boolean paused;
    private volatile boolean viewed;
    private volatile boolean impressionTracked;
    private volatile boolean impressionInProgress;
    /** Set while a refresh loads; the view's checker stops meanwhile. */
    private volatile boolean refreshing;
    /** A refreshed ad waits for its render to start a new impression. */
    private volatile boolean renderPending;
    /**
     * Milliseconds added by advanceRefreshTimer. It is reset when a refresh starts and when a
     * refreshed ad is first rendered.
     */
    private int refreshTimerMillis;

    /**
     * The context is not kept; every call that needs one takes its own.
     */
    public AdClientNativeAd(Context context) {
    }

    // Static helpers

    /**
     * Downloads the image off the UI thread and sets it on the UI thread, then tells the listener
     * (which may be null).
     */
    public static void displayImage(final ImageView imageView, final String url, final ClientNativeAdImageListener listener) {
        // Each call starts its own thread. Nothing caches or cancels a download.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = loadBitmap(url);
                } catch (IOException e) {
                    AdClientLog.d("AdClientSDK", "Image not loaded: " + url, e);
                }
                final Bitmap shown = bitmap;
                // Views may only be touched on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed download leaves the image as it was.
                        if (shown != null) {
                            imageView.setImageBitmap(shown);
                            if (listener != null) {
                                listener.onShowImageSuccess(imageView, url);
                            }
                        } else if (listener != null) {
                            listener.onShowImageFailed(imageView, url, ImageDisplayError.LOADING_FAILED);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Downloads and decodes an image, blocking.
     *
     * @throws IOException when it can not be downloaded or is no image
     */
    public static Bitmap loadBitmap(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Only 200 counts, so any other code, 204 included, throws.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for bytes that are no decodable image.
                if (bitmap == null) {
                    throw new IOException("No image at " + url);
                }
                return bitmap;
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Runs the runnable on the UI thread: at once when called there, else posted.
     */
    public static void executeOnUiThread(Context context, Runnable runnable) {
        if (isCallbackSynchronous(context)) {
            runnable.run();
        } else {
            new Handler(context.getMainLooper()).post(runnable);
        }
    }

    /**
     * @return true when called on the UI thread, where a callback runs synchronously
     */
    public static boolean isCallbackSynchronous(Context context) {
        return context.getMainLooper().getThread() == Thread.currentThread();
    }

    // Setup

    public void setConfiguration(Context context, HashMap<ParamsType, Object> params) {
        this.paramParser = new ParamParser(params);
    }

    public ParamParser getParamParser() {
        return paramParser;
    }

    public void setRenderer(AdClientNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    public AdClientNativeAdRenderer getRenderer() {
        return renderer;
    }

    public void setClientNativeAdListener(ClientNativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * @return true when the binder has a view for the asset key
     */
    public boolean isViewBound(String key) {
        // A renderer must be set first.
        return renderer.getBinder().getViewId(key) != null;
    }

    // Loading

    /**
     * Asks the ad server on a thread of its own, then creates and loads the adapter it names on
     * the UI thread. The outcome reaches the listener: onLoadingAd or onFailedToReceiveAd.
     */
    public void load(final Context context) {
        // A destroyed ad never loads again.
        if (destroyed) {
            return;
        }
        // The URL is read before the thread starts, so a later setConfiguration does not change
        // this request.
        final String url = paramParser.getRequestUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdClientLog.d("AdClientSDK", "Native ad request: " + url);
                    // Through HttpFacade, the request shares the cookies later sent with tracking.
                    // Bad JSON, an unknown NETWORK (valueOf throws) or missing KEYS all end in the
                    // catch below.
                    JSONObject reply = new JSONObject(HttpFacade.execute(context, new HttpGet(url)));
                    final NetworkConfig config = new NetworkConfig(reply);
                    final AdNetworkType network = AdNetworkType.valueOf(reply.getString("NETWORK"));
                    final JSONObject keys = reply.getJSONObject("KEYS");
                    // Adapters are always created and loaded on the UI thread.
                    executeOnUiThread(context, new Runnable() {
                        @Override
                        public void run() {
                            loadAdapter(context, url, config, network, keys);
                        }
                    });
                } catch (Exception e) {
                    // This runs on the worker thread, so the listener is told with synchronous
                    // false.
                    onAdapterFailed(context, e.toString());
                }
            }
        }).start();
    }

    private void loadAdapter(Context context, String url, NetworkConfig config, AdNetworkType network, JSONObject keys) {
        // The ad may have been destroyed while the server was asked.
        if (destroyed) {
            return;
        }
        try {
            NativeAdAdapter created = createAdapter(context, network, keys);
            // Checked before the adapter loads, so no request is made for a layout that cannot
            // show its ad.
            if (!created.isRequiredViewsPresent()) {
                created.destroy();
                onAdapterFailed(context, network + ": the binder lacks a required view");
                return;
            }
            // These change only once an adapter is accepted, so a failed request keeps the earlier
            // values.
            requestUrl = url;
            networkConfig = config;
            loadingAdapter = created;
            created.load(context);
        } catch (Exception e) {
            onAdapterFailed(context, network + ": " + e);
        }
    }

    /**
     * The one place adapters are made: each network reads its constructor arguments from the
     * keys the ad server sent, under the upper case names of the parameters.
     */
    private NativeAdAdapter createAdapter(Context context, AdNetworkType network, JSONObject keys) throws Exception {
        switch (network) {
            case FACEBOOK:
                // A missing or ill-typed key makes getString, getLong, getInt or getBoolean throw
                // JSONException. loadAdapter then reports it as a failure.
                return new FacebookNativeAdapter(context, this, keys.getString("PLACEMENT_ID"));
            case AD_MOB:
                return new AdMobNativeAdAdapter(context, this, keys.getString("APPLICATION_ID"), keys.getString("AD_UNIT_ID"));
            case YANDEX:
                return new YandexNativeAdAdapter(context, this, keys.getString("API_KEY"), keys.getString("BLOCK_ID"));
            case START_APP:
                return new StartAppNativeAdAdapter(context, this, keys.getString("DEVELOPER_ID"), keys.getBoolean("HAS_CONFIGURATIONS"));
            case APPLOVIN:
                return new AppLovinNativeAdAdapter(context, this, keys.getString("SDK_KEY"));
            case APPNEXT:
                return new AppnextNativeAdapter(context, this, keys.getString("NATIVE_ID"));
            case MO_PUB:
                return new MoPubNativeAdapter(context, this, keys.getString("AD_UNIT_ID"));
            case IN_MOBI_V3:
                return new InMobiNativeAdapter(context, this, keys.getString("APP_ID"), keys.getLong("PLACEMENT_ID"));
            case IN_LOCO_MEDIA:
                return new InLocoMediaNativeAdapter(context, this, keys.getString("APP_ID"), keys.getString("AD_UNIT_ID"));
            case LEADBOLT:
                return new LeadboltNativeAdapter(context, this, keys.getString("API_KEY"));
            case AVOCARROT:
                return new AvocarrotNativeAdapter(context, this, keys.getString("PLACEMENT_ID"));
            case MOBVISTA:
                return new MobVistaNativeAdapter(context, this, keys.getString("APP_ID"), keys.getString("APP_KEY"), keys.getString("UNIT_ID"));
            case MY_TARGET:
                return new MyTargetNativeAdapter(context, this, keys.getInt("SLOT_ID"));
            case PUBNATIVE_SDK:
                return new PubnativeNativeAdAdapter(context, this, keys.getString("APP_TOKEN"), keys.getString("PLACEMENT_NAME"));
            default:
                throw new Exception("No adapter for " + network);
        }
    }

    void onAdapterLoaded(final Context context, AdNetworkType network) {
        // A null loadingAdapter means its failure was already handled, or nothing is loading, so a
        // late success is ignored.
        if (destroyed || loadingAdapter == null) {
            return;
        }
        AdClientLog.d("AdClientSDK", "Native ad loaded from " + network);
        if (adapter != null) {
            // The old adapter is destroyed only now, so its ad stays shown until the new one is
            // ready.
            adapter.destroy();
        }
        adapter = loadingAdapter;
        loadingAdapter = null;
        loaded = true;
        if (refreshing) {
            refreshing = false;
            // The next render resets the impression state for the new ad.
            renderPending = true;
            if (adView != null) {
                final AdClientNativeAdView view = adView;
                executeOnUiThread(context, new Runnable() {
                    @Override
                    public void run() {
                        view.refreshIfVisible();
                        view.onRefreshRequested();
                    }
                });
            }
        }
        if (listener != null) {
            // The listener hears of every load, refreshes included.
            listener.onLoadingAd(this, requestUrl, isCallbackSynchronous(context));
        }
    }

    /**
     * A failed refresh keeps the ad shown and only restarts the timer; any other failure reaches
     * the listener. Each failure is reported to the statistics.
     */
    void onAdapterFailed(Context context, String reason) {
        AdClientLog.d("AdClientSDK", "Native ad failed: " + reason);
        // A later success from the failed adapter is then ignored by onAdapterLoaded.
        loadingAdapter = null;
        // Every failure is sent, refresh failures included.
        new StatisticsSender().send(context, StatisticsEvent.AD_LOAD_FAILED, reason);
        if (refreshing) {
            refreshing = false;
            if (adView != null) {
                final AdClientNativeAdView view = adView;
                executeOnUiThread(context, new Runnable() {
                    @Override
                    public void run() {
                        // The timer restarts and the old ad stays.
                        view.onRefreshRequested();
                    }
                });
            }
        } else if (listener != null) {
            listener.onFailedToReceiveAd(this, isCallbackSynchronous(context));
        }
    }

    void onAdapterClicked(Context context) {
        // networkConfig is set once an adapter has been accepted, which happens before any click
        // can reach this.
        TrackingManager.track(context, networkConfig.getTracking().getClickUrls());
        if (listener != null) {
            listener.onClickedAd(this, isCallbackSynchronous(context));
        }
    }

    /**
     * Counts the impression once per loaded ad.
     */
    synchronized void onAdapterImpression(Context context) {
        // Synchronized, so two reports cannot both pass the impressionTracked check.
        impressionInProgress = false;
        if (impressionTracked) {
            return;
        }
        impressionTracked = true;
        TrackingManager.track(context, networkConfig.getTracking().getImpressionUrls());
        if (listener != null) {
            listener.onReceivedAd(this, isCallbackSynchronous(context));
        }
    }

    public boolean isAdLoaded() {
        // A destroyed ad reads as not loaded, so SampleApplication replaces it.
        return loaded && !destroyed;
    }

    // Views

    /**
     * @return a new view of the binder's layout showing this ad
     */
    public View getView(Activity activity) {
        AdClientNativeAdView view = (AdClientNativeAdView) createAdView(activity, null);
        render(view);
        return view;
    }

    /**
     * @return a new, empty AdClientNativeAdView holding the binder's layout
     */
    public View createAdView(Activity activity, ViewGroup parent) {
        // The parent only supplies layout params; the content is not attached to it.
        View content = LayoutInflater.from(activity).inflate(renderer.getBinder().getLayoutId(), parent, false);
        return new AdClientNativeAdView(activity, content);
    }

    /**
     * Puts each text asset into its bound view, hands each image asset to the image listener (or
     * shows it), makes the clickable views open the click URL, and lets the adapter wire its
     * network to the view.
     */
    public void render(AdClientNativeAdView view) {
        // With no loaded adapter the view stays empty.
        if (adapter == null || destroyed) {
            return;
        }
        // Only the first render after a refresh resets the impression and the timer.
        if (renderPending) {
            renderPending = false;
            viewed = false;
            impressionTracked = false;
            impressionInProgress = false;
            refreshTimerMillis = 0;
        }
        // Only the last rendered view is kept for refresh, pause, resume and destroy.
        adView = view;
        view.setNativeAd(this);
        for (Map.Entry<String, String> text : adapter.getTextAssets().entrySet()) {
            View target = renderer.getViewByKey(view, text.getKey());
            if (target instanceof TextView) {
                ((TextView) target).setText(text.getValue());
            }
        }
        ClientNativeAdImageListener imageListener = renderer.getClientNativeAdImageListener();
        for (Map.Entry<String, ImageAsset> image : adapter.getImageAssets().entrySet()) {
            View target = renderer.getViewByKey(view, image.getKey());
            ImageAsset asset = image.getValue();
            if (!(target instanceof ImageView) || asset == null) {
                continue;
            }
            ImageView imageView = (ImageView) target;
            // A drawable wins over a bitmap, and a bitmap over a URL.
            if (asset.getDrawable() != null) {
                imageView.setImageDrawable(asset.getDrawable());
            } else if (asset.getBitmap() != null) {
                imageView.setImageBitmap(asset.getBitmap());
            } else if (asset.getUrl() != null) {
                // The image listener lets the app load the URL its own way.
                if (imageListener != null) {
                    imageListener.onNeedToShowImage(imageView, asset.getUrl());
                } else {
                    displayImage(imageView, asset.getUrl(), null);
                }
            }
        }
        final Context viewContext = view.getContext();
        renderer.setOnClickListener(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adapter is read at click time, so after a refresh the click opens the new ad's
                // URL.
                Util.openUrl(viewContext, adapter.getClickUrl());
                onAdapterClicked(viewContext);
            }
        });
        // The adapter wires its network last, after the assets and the click listener are in
        // place.
        adapter.render(view);
    }

    /**
     * Detaches the ad from the view.
     */
    public void clear(View view) {
        if (view instanceof AdClientNativeAdView) {
            ((AdClientNativeAdView) view).stopVisibilityCheck();
            ((AdClientNativeAdView) view).setNativeAd(null);
        }
        // adView is forgotten only when the cleared view is the one it holds.
        if (view == adView) {
            adView = null;
        }
    }

    /**
     * Posts to the UI thread.
     */
    public void postRunnable(Context context, Runnable runnable) {
        new Handler(context.getMainLooper()).post(runnable);
    }

    // Impression and refresh, asked by the view's checker thread

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public boolean isImpressionTracked() {
        return impressionTracked;
    }

    public boolean isImpressionInProgress() {
        return impressionInProgress;
    }

    /**
     * @return true when there is no loaded ad whose impression could be tracked
     */
    public boolean isTrackingFinished() {
        // Also true before the first load.
        return adapter == null;
    }

    /**
     * The view was seen long enough. A network that reports the minimal time itself is waited
     * for; otherwise the network is told and the impression is counted, once, whether the network
     * sends it itself or not.
     */
    public void trackImpression(final AdClientNativeAdView view) {
        // Captured now, so the posted runnable reports to this adapter even if a refresh swaps it
        // meanwhile.
        final NativeAdAdapter current = adapter;
        if (current.waitForShowedMinimalTimeFromSupportNetwork() && !current.isShowedMinimalTimeFromSupportNetwork()) {
            // The method returns before impressionInProgress is set, so the checker may ask again
            // later.
            return;
        }
        // Set before posting, so the checker does not post a second impression.
        impressionInProgress = true;
        postRunnable(view.getContext(), new Runnable() {
            @Override
            public void run() {
                current.sendImpressionsFromSupportNetwork(view);
                onAdapterImpression(view.getContext());
            }
        });
    }

    /**
     * @return seconds between refreshes (REFRESH_INTERVAL), 0 for none
     */
    public int getRefreshInterval() {
        return paramParser.getRefreshInterval();
    }

    public boolean isRefreshStopped() {
        return refreshing;
    }

    /**
     * Adds the time the ad was seen since its impression; once the refresh interval is reached the
     * ad loads again, and the view renders the new ad.
     */
    public synchronized void advanceRefreshTimer(Context context, int millis) {
        refreshTimerMillis += millis;
        // With REFRESH_INTERVAL 30 the bound is 30000 ms: thirty 1000 ms ticks start a load. An
        // interval of 0 never refreshes.
        if (getRefreshInterval() > 0 && refreshTimerMillis >= getRefreshInterval() * 1000 && !refreshing && !destroyed) {
            // Reset before the load, so a failed refresh starts counting afresh.
            refreshTimerMillis = 0;
            // Set before load, so further ticks cannot start a second refresh.
            refreshing = true;
            load(context);
        }
    }

    // Lifecycle

    public boolean isPaused() {
        return paused;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void resume(Context context) {
        // The flag is kept even with no view, for a view rendered later.
        paused = false;
        if (adView != null) {
            adView.onResume();
        }
    }

    public void pause() {
        paused = true;
        if (adView != null) {
            adView.onPause();
        }
    }

    public void destroy() {
        // Set first, so load threads and adapter callbacks still running return early.
        destroyed = true;
        if (adView != null) {
            adView.onDestroy();
        }
        if (adapter != null) {
            adapter.destroy();
        }
        // An adapter still loading is destroyed too, not only the shown one.
        if (loadingAdapter != null) {
            loadingAdapter.destroy();
        }
    }
}
