package com.nordenor.android.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.nordenor.android.sdk.listeners.ClientAdListener;
import com.nordenor.android.sdk.location.LocationProvider;
import com.nordenor.android.sdk.managers.HttpFacade;
import com.nordenor.android.sdk.managers.TrackingManager;
import com.nordenor.android.sdk.networks.NetworkConfig;
import com.nordenor.android.sdk.statistics.StatisticsEvent;
import com.nordenor.android.sdk.statistics.StatisticsSender;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.util.ParamParser;
import com.nordenor.android.sdk.util.Util;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A view ad: asks the ad server for its placement, reads the reply through NetworkConfig, lets the
 * subclass fetch and show the creative, and reports to its listeners on the UI thread. Location
 * updates run from creation to destroy(), stopped while paused.
 */
public abstract class AbstractAdClientView extends FrameLayout {

    /**
     * Shared by all views, so each view gets its own id, from 1 upward, to key its location
     * updates.
     */
    private static final AtomicLong requestIds = new AtomicLong();

    private final long requestId = requestIds.incrementAndGet();
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Iteration works on a snapshot, so a listener added during a callback causes no
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<ClientAdListener> listeners = new CopyOnWriteArrayList<ClientAdListener>();
    /**
     * Starts empty, so the getters work before setConfiguration.
     */
    private ParamParser params = new ParamParser(null);
    private NetworkConfig networkConfig;
    /**
     * Volatile because these flags are written on one thread and read on others.
     */
    private volatile boolean adLoaded;
    private volatile boolean destroyed;

    public AbstractAdClientView(Context context) {
        super(context);
        // Updates start here; pause() and destroy() stop them.
        LocationProvider.getInstance().startUpdates(context, requestId);
    }

    /**
     * The user agent of the SDK's HTTP requests: the system's.
     */
    public static String getUserAgent() {
        // Null when the system property is unset.
        return System.getProperty("http.agent");
    }

    public static boolean isTestMode() {
        return false;
    }

    public void setConfiguration(HashMap<ParamsType, Object> params) {
        this.params = new ParamParser(params);
    }

    protected ParamParser getParamParser() {
        return params;
    }

    public void addClientAdListener(ClientAdListener listener) {
        listeners.add(listener);
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * Asks the ad server on a thread of its own; the reply goes to loadCreative on that thread.
     */
    public void load() {
        // The URL is built on the calling thread before the thread starts, so a later
        // setConfiguration does not change this request.
        final String url = params.getRequestUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdClientLog.d("AdClientSDK", "Ad request: " + url);
                    networkConfig = new NetworkConfig(new JSONObject(HttpFacade.execute(getContext(), new HttpGet(url))));
                    loadCreative(networkConfig);
                } catch (Exception e) {
                    onFailedToLoad(e.toString());
                }
            }
        }).start();
    }

    /**
     * Fetches and prepares the creative the ad server named, on the loading thread; it ends with
     * onLoaded, or throws.
     */
    protected abstract void loadCreative(NetworkConfig config) throws Exception;

    protected void onLoaded(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A load that finishes after destroy() is dropped, so no listener hears of it.
                if (destroyed) {
                    return;
                }
                // Set before the listeners run, so isAdLoaded() is already true inside
                // onReceivedAd and show() works there.
                adLoaded = true;
                for (ClientAdListener listener : listeners) {
                    // Each listener gets onLoadingAd and then onReceivedAd before the next
                    // listener is called.
                    listener.onLoadingAd(AbstractAdClientView.this, url);
                    listener.onReceivedAd(AbstractAdClientView.this);
                }
            }
        });
    }

    protected void onFailedToLoad(String reason) {
        // Logging and the statistics send run on the failing thread; only the listener calls move
        // to the UI thread.
        AdClientLog.d("AdClientSDK", "Ad load failed: " + reason);
        new StatisticsSender().send(getContext(), StatisticsEvent.AD_LOAD_FAILED, reason);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ClientAdListener listener : listeners) {
                    listener.onFailedToReceiveAd(AbstractAdClientView.this);
                }
            }
        });
    }

    /**
     * Requests the impression tracking URLs; called when the ad is shown.
     */
    protected void onShown() {
        // networkConfig is set only by a load that got a reply, so this needs such a load first.
        TrackingManager.track(getContext(), networkConfig.getTracking().getImpressionUrls());
    }

    /**
     * Opens the click URL, when there is one, and requests the click tracking URLs.
     */
    protected void onClicked(String clickUrl) {
        Util.openUrl(getContext(), clickUrl);
        // Click tracking is requested whether or not a URL was opened.
        TrackingManager.track(getContext(), networkConfig.getTracking().getClickUrls());
        for (ClientAdListener listener : listeners) {
            listener.onClickedAd(this);
        }
    }

    protected void onClosed() {
        for (ClientAdListener listener : listeners) {
            listener.onClosedAd(this);
        }
    }

    public void resume() {
        // Once destroyed, the view never restarts updates.
        if (!destroyed) {
            LocationProvider.getInstance().startUpdates(getContext(), requestId);
        }
    }

    public void pause() {
        LocationProvider.getInstance().stopUpdates(requestId);
    }

    /**
     * Stops the location updates; callbacks still pending are dropped.
     */
    public void destroy() {
        // Set first, so onLoaded callbacks still queued see it and return.
        destroyed = true;
        LocationProvider.getInstance().stopUpdates(requestId);
    }
}
