package brivotix.simcardownernamejaniye.Subfile;

import android.app.Activity;
import android.app.Application;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdRenderer;
import com.nordenor.android.sdk.nativeads.ClientNativeAdListener;
import com.nordenor.android.sdk.type.ParamsType;

import java.util.HashMap;

/**
 * Holds the app's one native ad, so that it outlives the screen that asked for it.
 */
public class SampleApplication extends Application {

    private AdClientNativeAd adClientNativeAd;

    /**
     * Keeps the ad held while it is loaded, with the callbacks from now on going to this listener;
     * otherwise the one held (failed or still loading) is destroyed and a new ad loads.
     */
    public void loadNativeAd(Activity activity, HashMap<ParamsType, Object> params,
                             AdClientNativeAdRenderer renderer, ClientNativeAdListener listener) {
        // A loaded ad is reused, and no new request is made. Only the listener is swapped, so
        // callbacks reach the screen that asked last.
        if (adClientNativeAd != null && adClientNativeAd.isAdLoaded()) {
            adClientNativeAd.setClientNativeAdListener(listener);
            return;
        }
        if (adClientNativeAd != null) {
            // The old ad is destroyed before it is replaced, so its adapters and view stop.
            adClientNativeAd.destroy();
        }
        // Configuration, renderer and listener are all set before load, because load reads its
        // request URL from the params parsed here.
        adClientNativeAd = new AdClientNativeAd(activity);
        adClientNativeAd.setConfiguration(activity, params);
        adClientNativeAd.setRenderer(renderer);
        adClientNativeAd.setClientNativeAdListener(listener);
        adClientNativeAd.load(activity);
    }

    public boolean isNativeAdLoaded() {
        return adClientNativeAd != null && adClientNativeAd.isAdLoaded();
    }

    /** The ad held, or null before the first load; it may be destroyed. */
    public AdClientNativeAd getAdClientNativeAd() {
        return adClientNativeAd;
    }
}
