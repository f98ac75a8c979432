/*
 * Loads one AppLovin native ad and exposes its image URLs, texts and click URL as assets. render
 * attaches a click handler that opens the ad's click target and reports a click. Impressions are
 * sent by posting the ad's impression tracking URL through the AppLovin postback service. Only a
 * successful postback reports the ad as received. The SDK instance is looked up by sdkKey on every
 * call.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.nordenor.android.sdk.nativeads.AbstractNativeAdListener;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdAdapter;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinPostbackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.List;

public class AppLovinNativeAdAdapter extends NativeAdAdapter {

    private AppLovinNativeAd appLovinNativeAd;
    private String sdkKey;
    /**
     * True while an impression postback is in flight; both postback callbacks reset it.
     */
    private boolean isSendingImpression = false;

    public AppLovinNativeAdAdapter(Context context, AdClientNativeAd nativeAd, String sdkKey) throws Exception {
        super(context, nativeAd);
        this.sdkKey = sdkKey;
    }

    @Override
    public void load(@NonNull final Context context) throws Exception {
        // Requests exactly one ad.
        AppLovinSdk.getInstance(this.sdkKey, AppLovinSdkUtils.retrieveUserSettings(context), context).getNativeAdService().loadNativeAds(1,
                new AppLovinNativeAdLoadListener() {

                    AbstractNativeAdListener listener = new AbstractNativeAdListener(AdNetworkType.APPLOVIN) {
                    };

                    @Override
                    public void onNativeAdsLoaded(List list) {
                        // Only the first list entry is used, and only if it is an
                        // AppLovinNativeAd. A null or empty list is reported as "No ads".
                        if (list != null && list.size() > 0 && list.get(0) instanceof AppLovinNativeAd) {
                            AppLovinNativeAd appLovinNativeAd = (AppLovinNativeAd) list.get(0);
                            // An exception while filling assets is reported as a failure, "Error
                            // filling ad", instead of a load.
                            try {
                                fillNativeAdContent(appLovinNativeAd);
                                listener.onLoadedAd(context, getNativeAd(), true);
                                AdClientLog.d("AdClientSDK", "[APPLOVIN] [NATIVE]: onNativeAdsLoaded");
                            } catch (Exception e) {
                                AdClientLog.d("AdClientSDK", "[APPLOVIN] [NATIVE]: onNativeAdsFailedToLoad");
                                listener.onFailedToReceiveAd(context, getNativeAd(), "Error filling ad");
                            }
                        } else {
                            AdClientLog.d("AdClientSDK", "[APPLOVIN] [NATIVE]: onNativeAdsFailedToLoad");
                            listener.onFailedToReceiveAd(context, getNativeAd(), "No ads");
                        }
                    }

                    @Override
                    public void onNativeAdsFailedToLoad(int i) {
                        AdClientLog.d("AdClientSDK", "[APPLOVIN] [NATIVE]: onNativeAdsFailedToLoad");
                        listener.onFailedToReceiveAd(context, getNativeAd(), "No ads");
                    }
                });
    }

    /**
     * The ad is stored only after every asset is added, so if an add throws, the field keeps its
     * earlier value.
     */
    private void fillNativeAdContent(AppLovinNativeAd appLovinNativeAd) throws Exception {
        addImageAsset("icon_img", new ImageAsset(appLovinNativeAd.getIconUrl(), 0, 0));
        addImageAsset("main_img", new ImageAsset(appLovinNativeAd.getImageUrl(), 0, 0));
        addTextAsset("title_asset", appLovinNativeAd.getTitle());
        addTextAsset("subtitle_asset", appLovinNativeAd.getCaptionText());
        addTextAsset("description_asset", appLovinNativeAd.getDescriptionText());
        addTextAsset("rating_asset", String.valueOf(appLovinNativeAd.getStarRating()));
        addTextAsset("cta_asset", appLovinNativeAd.getCtaText());
        setClickUrl(appLovinNativeAd.getClickUrl());
        this.appLovinNativeAd = appLovinNativeAd;
    }

    @Override
    protected synchronized void render(@NonNull final AdClientNativeAdView adClientNativeAdView) {
        // No network view is attached. Clicks are caught instead through the listener set on the
        // renderer.
        adClientNativeAdView.setCurrentSupportView(null);
        final AppLovinSdk sdk = AppLovinSdk.getInstance(this.sdkKey, AppLovinSdkUtils.retrieveUserSettings(adClientNativeAdView.getContext()), adClientNativeAdView.getContext());

        getNativeAd().getRenderer().setOnClickListener(adClientNativeAdView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing before an ad is filled or after destroy clears it.
                if (sdk != null) {
                    if (appLovinNativeAd != null) {
                        appLovinNativeAd.launchClickTarget(adClientNativeAdView.getContext());
                        AbstractNativeAdListener listener = new AbstractNativeAdListener(AdNetworkType.APPLOVIN) {
                        };
                        listener.onClickedAd(adClientNativeAdView.getContext(), getNativeAd());
                    }
                }
            }
        });

        // This network shows no privacy icon.
        setSupportNetworkHasPrivacyIcon(false);
    }

    @Override
    public synchronized void sendImpressionsFromSupportNetwork(@NonNull final AdClientNativeAdView adClientNativeAdView) {
        AppLovinSdk sdk = AppLovinSdk.getInstance(this.sdkKey, AppLovinSdkUtils.retrieveUserSettings(adClientNativeAdView.getContext()), adClientNativeAdView.getContext());
        if (sdk != null && this.appLovinNativeAd != null) {
            // Kept here, as destroy may clear the ad before the postback answers.
            final String impressionUrl = appLovinNativeAd.getImpressionTrackingUrl();
            AppLovinPostbackListener postbackListener = new AppLovinPostbackListener() {

                final AbstractNativeAdListener abstractNativeAdListener = new AbstractNativeAdListener(AdNetworkType.APPLOVIN) {
                };

                @Override
                public void onPostbackSuccess(String s) {
                    AdClientLog.d("AdClientSDK", "[APPLOVIN] [NATIVE]: onPostbackSuccess");
                    // Only a postback for this ad's URL counts. The sent flag is checked first, so
                    // the ad is reported received once.
                    if (impressionUrl.equals(s)) {
                        if (!isImpressionsSentBySupportNetwork()) {
                            setImpressionsSentBySupportNetwork(true);
                            abstractNativeAdListener.onReceivedAd(adClientNativeAdView.getContext(), getNativeAd());
                        }
                    }
                    isSendingImpression = false;
                }

                @Override
                public void onPostbackFailure(String s, int i) {
                    AdClientLog.d("AdClientSDK", "[APPLOVIN] [NATIVE]: onPostbackFailure");
                    if (impressionUrl.equals(s)) {
                        // A failed postback clears the sent flag so a later call can try again.
                        setImpressionsSentBySupportNetwork(false);
                    }
                    isSendingImpression = false;
                }
            };

            // Calling twice before the first postback answers dispatches only one request.
            if (!isSendingImpression) {
                if (!isImpressionsSentBySupportNetwork()) {
                    isSendingImpression = true;
                    sdk.getPostbackService().dispatchPostbackAsync(impressionUrl, postbackListener);
                }
            }
        }
    }

    @Override
    public void destroy() {
        if (this.appLovinNativeAd != null) {
            // Clearing the ad makes later clicks and impression calls do nothing.
            this.appLovinNativeAd = null;
        }
        super.destroy();
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        // Rendering does not wait on a minimal display time from AppLovin.
        return false;
    }
}
