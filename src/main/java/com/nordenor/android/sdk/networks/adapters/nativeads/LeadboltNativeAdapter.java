/*
 * Adapts Leadbolt native ads, served through AppTracker, to the SDK's NativeAdAdapter contract.
 * load sets a listener through a static AppTracker call, starts a session with the API key,
 * applies age and gender targeting, and requests ads at 1024 by 768. The first ad of the returned
 * collection fills the asset map and is kept for render, which registers the ad view for
 * interaction. render also remembers the view weakly so click callbacks can report with its
 * context. Impressions are reported only when sendImpressionsFromSupportNetwork is called.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AbstractNativeAdListener;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdAdapter;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.util.AdClientLog;
import com.apptracker.android.nativead.ATNativeAd;
import com.apptracker.android.nativead.ATNativeAdCollection;
import com.apptracker.android.nativead.ATNativeAdOptions;
import com.apptracker.android.nativead.ATNativeListener;
import com.apptracker.android.track.AppTracker;

import java.lang.ref.WeakReference;
import java.util.List;

public class LeadboltNativeAdapter extends NativeAdAdapter {

    /**
     * Set by fillNative; render and destroy act only once it is non-null.
     */
    private ATNativeAd atNativeAd;
    /**
     * Used only to obtain a context for click reporting, and cleared automatically if the view is
     * collected.
     */
    private WeakReference<AdClientNativeAdView> viewReference;
    /**
     * One listener instance reports load, failure, click and impression events for this adapter.
     */
    private AbstractNativeAdListener abstractNativeAdListener = new AbstractNativeAdListener(AdNetworkType.LEADBOLT) {
    };
    private String apiKey;

    public LeadboltNativeAdapter(@NonNull Context context, @NonNull AdClientNativeAd nativeAd, String apiKey) throws Exception {
        super(context, nativeAd);
        this.apiKey = apiKey;
    }

    @Override
    public void load(@NonNull final Context context) throws Exception {
        // The listener is set before the session starts and before loadNativeAds, so the load
        // results reach it.
        AppTracker.setNativeListener(new ATNativeListener() {
            @Override
            public void onAdsFailed(String error) {
                AdClientLog.d("AdClientSDK", "[LEADBOLT]: onAdsFailed");
                abstractNativeAdListener.onFailedToReceiveAd(context, getNativeAd(), error);
            }

            @Override
            public void onAdsLoaded(ATNativeAdCollection collection) {
                AdClientLog.d("AdClientSDK", "[LEADBOLT]: onAdsLoaded");
                if (collection != null) {
                    List ads = collection.getAds();
                    if (ads != null && ads.size() > 0) {
                        // Any exception while filling assets is reported as a failure with the
                        // message "Error filling ad".
                        ATNativeAd ad = (ATNativeAd) ads.get(0); // Only the first ad is used
                        try {
                            fillNative(ad);
                            abstractNativeAdListener.onLoadedAd(context, getNativeAd(), true);
                        } catch (Exception ex) {
                            abstractNativeAdListener.onFailedToReceiveAd(context, getNativeAd(), "Error filling ad");
                        }
                    } else {
                        // A null or empty ad list reports failure without a message.
                        abstractNativeAdListener.onFailedToReceiveAd(context, getNativeAd());
                    }
                } else {
                    abstractNativeAdListener.onFailedToReceiveAd(context, getNativeAd());
                }
            }

            @Override
            public void onAdClicked(ATNativeAd ad) {
                AdClientLog.d("AdClientSDK", "[LEADBOLT]: onAdClicked");
                if (viewReference != null && viewReference.get() != null) {
                    abstractNativeAdListener.onClickedAd(viewReference.get().getContext(), getNativeAd());
                }
            }
        });

        // Start session
        AppTracker.startSession(context, this.apiKey);

        // Set age
        if (getNativeAd().getParamParser().getTargetingParams() != null) {
            // Builds the age range: minimum 18 with maximum 35 gives "18-35", minimum 18 without a
            // maximum gives "18+"; with no minimum, a single age of 25 gives "25+". No range is
            // sent otherwise.
            if (getNativeAd().getParamParser().getTargetingParams().getMinAge() > 0) {
                StringBuilder ageRange = new StringBuilder();
                ageRange.append(getNativeAd().getParamParser().getTargetingParams().getMinAge());
                if (getNativeAd().getParamParser().getTargetingParams().getMaxAge() > 0) {
                    ageRange.append("-");
                    ageRange.append(getNativeAd().getParamParser().getTargetingParams().getMaxAge());
                } else {
                    ageRange.append("+");
                }
                AppTracker.setAgeRange(ageRange.toString());
            } else if (getNativeAd().getParamParser().getTargetingParams().getAge() > 0) {
                AppTracker.setAgeRange(getNativeAd().getParamParser().getTargetingParams().getAge() + "+");
            }

            // Set gender
            if (getNativeAd().getParamParser().getTargetingParams().getGender() != null) {
                // Any gender other than MALE is sent as "Female".
                AppTracker.setGender(getNativeAd().getParamParser().getTargetingParams().getGender() == Gender.MALE ? "Male" : "Female");
            }
        }

        // Request native ads with options for ad image size
        ATNativeAdOptions options = new ATNativeAdOptions();
        // Requested image size for the ad media, in width by height.
        options.setWidth(1024);
        options.setHeight(768);

        AppTracker.loadNativeAds(options);
    }

    /**
     * Keeps the ad for render and destroy, then copies assets; icon and media carry no dimensions,
     * so 0 is used, and subtitle, rating and sponsored assets are not set.
     */
    private void fillNative(ATNativeAd ad) {
        this.atNativeAd = ad;

        addImageAsset("icon_img", new ImageAsset(ad.getIconUrl(), 0, 0));
        addImageAsset("main_img", new ImageAsset(ad.getMediaUrl(), 0, 0));
        addTextAsset("title_asset", ad.getTitle());
        addTextAsset("description_asset", ad.getDescription());
        addTextAsset("cta_asset", ad.getCallToAction());
    }

    @Override
    protected void render(@NonNull final AdClientNativeAdView adClientNativeAdView) {
        AdClientLog.d("AdClientSDK", "[LEADBOLT]: render");
        adClientNativeAdView.setCurrentSupportView(null);
        // Registration and the view reference happen only after a successful load; the privacy
        // flag is cleared either way.
        if (atNativeAd != null) {
            viewReference = new WeakReference<>(adClientNativeAdView);
            atNativeAd.registerViewForInteraction(adClientNativeAdView);
        }
        setSupportNetworkHasPrivacyIcon(false);
    }

    @Override
    public void destroy() {
        if (atNativeAd != null) {
            atNativeAd.unregisterView();
        }
        super.destroy();
    }

    /**
     * Reports the impression to the SDK only; nothing here prevents a repeated call from reporting
     * again.
     */
    @Override
    public synchronized void sendImpressionsFromSupportNetwork(@NonNull final AdClientNativeAdView adClientNativeAdView) {
        AdClientLog.d("AdClientSDK", "[LEADBOLT]: sendImpressions");
        abstractNativeAdListener.onReceivedAd(adClientNativeAdView.getContext(), nativeAd);
    }

    /**
     * Returns true as a constant instead of tracking a flag set by a callback.
     */
    @Override
    public boolean isImpressionsSentBySupportNetwork() {
        return true;
    }

    /**
     * Returns false; no callback in this adapter sets the minimal-display-time flag.
     */
    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        return false;
    }
}
