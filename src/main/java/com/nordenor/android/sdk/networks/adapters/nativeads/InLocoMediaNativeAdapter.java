/*
 * Adapts an In Loco Media native ad to the SDK's NativeAdAdapter contract. load sets the app key
 * and test options, initializes the network, and requests an ad for the ad unit with targeting
 * applied. On the first callback it either copies the response's texts and image URLs into the
 * asset map and keeps the response, or reports failure. render routes clicks on the ad view to the
 * stored response, and sendImpressionsFromSupportNetwork registers one impression with it. One
 * listener object reports every load, click and impression event.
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
import com.nordenor.android.sdk.networks.adapters.targeting.InLocoMediaTargeting;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.inlocomedia.android.ads.AdError;
import com.inlocomedia.android.ads.AdRequest;
import com.inlocomedia.android.ads.InLocoMedia;
import com.inlocomedia.android.ads.InLocoMediaOptions;
import com.inlocomedia.android.ads.nativeads.NativeAdManager;
import com.inlocomedia.android.ads.nativeads.NativeAdResponse;

public class InLocoMediaNativeAdapter extends NativeAdAdapter {

    private String appId;
    private String adUnitId;

    private NativeAdResponse mNativeAdResponse;
    /**
     * Registered as a development device only when test mode is on.
     */
    private String testDevice = "3EAB3AE2419CA1A0C837FCC24ECC9E8";
    /**
     * Only the first of onAdReceived or onAdError is acted on; later callbacks are ignored. It is
     * never reset, so a second load on the same instance reports nothing.
     */
    private boolean isReceivedCallback = false;
    private final AbstractNativeAdListener abstractNativeAdListener = new AbstractNativeAdListener(AdNetworkType.IN_LOCO_MEDIA) {
    };

    public InLocoMediaNativeAdapter(@NonNull Context context, @NonNull AdClientNativeAd nativeAd, String appId, String adUnitId) throws Exception {
        super(context, nativeAd);
        this.appId = appId;
        this.adUnitId = adUnitId;
    }

    @Override
    public void load(@NonNull final Context context) throws Exception {
        // Options are obtained through getInstance, given the ads key, and then passed to init
        // before any request is made.
        InLocoMediaOptions mediaOptions = InLocoMediaOptions.getInstance(context);
        mediaOptions.setAdsKey(appId);
        if (AbstractAdClientView.isTestMode()) {
            mediaOptions.setLogEnabled(true);
            mediaOptions.setDevelopmentDevices(new String[]{testDevice});
        }
        InLocoMedia.init(context, mediaOptions);

        AdRequest adRequest = new AdRequest();
        adRequest.setAdUnitId(adUnitId);

        // Targeting parameters from the ad's param parser are added to the request before it is
        // sent.
        NativeAdManager.requestAd(context,
                InLocoMediaTargeting.addTargetingToAdRequest(getNativeAd().getParamParser().getTargetingParams(), adRequest),
                new NativeAdManager.RequestListener() {
                    @Override
                    public void onAdReceived(NativeAdResponse nativeAdResponse) {
                        AdClientLog.d("AdClientSDK", "[IN_LOCO_MEDIA][NATIVE]: onAdReceived");
                        if (isReceivedCallback)
                            return;
                        isReceivedCallback = true;

                        if (nativeAdResponse != null) {
                            // Width and height are 0 because the response supplies only image
                            // URLs.
                            addImageAsset("icon_img", new ImageAsset(nativeAdResponse.getIconUrl(), 0, 0));
                            addImageAsset("main_img", new ImageAsset(nativeAdResponse.getMainImageUrl(), 0, 0));
                            addTextAsset("title_asset", nativeAdResponse.getTitle());
                            addTextAsset("subtitle_asset", nativeAdResponse.getHighlightText());
                            addTextAsset("description_asset", nativeAdResponse.getDescription());
                            // The rating is stored as its string form, without rescaling.
                            addTextAsset("rating_asset", String.valueOf(nativeAdResponse.getRating()));
                            addTextAsset("cta_asset", nativeAdResponse.getCallToAction());

                            // Kept for render and impression reporting, both of which do nothing
                            // while it is null.
                            mNativeAdResponse = nativeAdResponse;

                            abstractNativeAdListener.onLoadedAd(context, nativeAd, true);
                        } else {
                            // A null response still uses up the single callback, so a later error
                            // callback is ignored.
                            abstractNativeAdListener.onFailedToReceiveAd(context, nativeAd, "[IN_LOCO_MEDIA][NATIVE]: Failed to receive ad, empty response");
                        }
                    }

                    @Override
                    public void onAdError(AdError error) {
                        AdClientLog.d("AdClientSDK", "[IN_LOCO_MEDIA][NATIVE]: onAdError " + (error != null ? error.toString() : "Failed to receive ad"));
                        if (!isReceivedCallback) {
                            isReceivedCallback = true;
                            abstractNativeAdListener.onFailedToReceiveAd(context, nativeAd, error != null ? error.toString() : "Failed to receive ad");
                        }
                    }
                }
        );
    }

    @Override
    protected void render(@NonNull AdClientNativeAdView adClientNativeAdView) {
        adClientNativeAdView.setCurrentSupportView(null);
        // Clicks go through the renderer's listener; onClickedAd is reported only when
        // performClick on the stored response returns true.
        getNativeAd().getRenderer().setOnClickListener(adClientNativeAdView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mNativeAdResponse && mNativeAdResponse.performClick(view.getContext())) {
                    abstractNativeAdListener.onClickedAd(view.getContext(), getNativeAd());
                }
            }
        });
        // This network supplies no privacy icon, so the flag is cleared.
        setSupportNetworkHasPrivacyIcon(false);
    }

    @Override
    public synchronized void sendImpressionsFromSupportNetwork(@NonNull AdClientNativeAdView adClientNativeAdView) {
        // Sends at most once: the flag is set before registering, and nothing happens until a
        // response has been stored.
        if (!isImpressionsSentBySupportNetwork()) {
            if(null != mNativeAdResponse){
                setImpressionsSentBySupportNetwork(true);
                /* register the impression with In Loco Media */
                mNativeAdResponse.registerImpression(adClientNativeAdView.getContext());
                abstractNativeAdListener.onReceivedAd(adClientNativeAdView.getContext(), getNativeAd());
            }
        }
    }

    /**
     * Returns false; no callback in this adapter sets the minimal-display-time flag.
     */
    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        return false;
    }
}
