/*
 * Connects the StartApp SDK to the shared native-ad flow. The constructor requires an Activity,
 * initialises StartApp with age and gender preferences and turns off its splash ad. load asks for
 * a single native ad and, on success, stores its details and copies them into named assets before
 * reporting the load. Those stored details are the state that render and
 * sendImpressionsFromSupportNetwork share: clicks and impressions are sent through them, and no
 * network call is made while no ad has loaded.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.nordenor.android.sdk.nativeads.AbstractNativeAdListener;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdAdapter;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.SDKAdPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppNativeAdAdapter extends NativeAdAdapter {

    /**
     * Set only by fillNativeAd after a successful load, and null until then.
     */
    private NativeAdDetails nativeAdDetails;

    public StartAppNativeAdAdapter(@NonNull Context context, @NonNull AdClientNativeAd nativeAd, String developerId, boolean hasConfigurations) throws Exception {
        super(context, nativeAd);

        // A context that is not an Activity makes construction throw, because StartAppSDK.init
        // below is given an Activity.
        if (!(context instanceof Activity)) {
            throw new Exception("Context not is instance of Activity");
        }

        // Initialisation runs for every adapter constructed, using the preferences built from the
        // ad's targeting.
        StartAppSDK.init((Activity) context, developerId, getSdkAdPreferences(nativeAd.getParamParser().getTargetingParams()), hasConfigurations);

        StartAppAd.disableSplash();
    }

    /**
     * Age is passed on as is, including 0; a non-null gender maps MALE to MALE and any other value
     * to FEMALE, and null targeting yields default preferences.
     */
    private SDKAdPreferences getSdkAdPreferences(TargetingParams targetingParams) {
        SDKAdPreferences sdkAdPreferences = new SDKAdPreferences();

        if (targetingParams != null) {
            sdkAdPreferences.setAge(targetingParams.getAge());

            if (targetingParams.getGender() != null) {
                sdkAdPreferences.setGender(targetingParams.getGender() == Gender.MALE
                        ? SDKAdPreferences.Gender.MALE : SDKAdPreferences.Gender.FEMALE);
            }
        }

        return sdkAdPreferences;
    }

    @Override
    public void load(@NonNull final Context context) throws Exception {
        StartAppNativeAd startAppNativeAd = new StartAppNativeAd(context);
        NativeAdPreferences nativeAdPreferences = new NativeAdPreferences();
        // Exactly one ad is requested, which is why onReceiveAd reads only index 0.
        nativeAdPreferences.setAdsNumber(1);

        startAppNativeAd.loadAd(nativeAdPreferences, new AdEventListener() {

            // Listener bound to the START_APP network type, created once per load and used for
            // both outcomes.
            AbstractNativeAdListener abstractNativeAdListener = new AbstractNativeAdListener(AdNetworkType.START_APP) {};

            @Override
            public void onReceiveAd(Ad ad) {
                // A null ad or an ad of another type counts as a failure and is reported the same
                // way as onFailedToReceiveAd.
                if (ad != null && ad instanceof StartAppNativeAd) {
                    NativeAdDetails nativeAdDetails = ((StartAppNativeAd) ad).getNativeAds().get(0);
                    fillNativeAd(nativeAdDetails);
                    abstractNativeAdListener.onLoadedAd(context, getNativeAd(), true);
                } else {
                    abstractNativeAdListener.onFailedToReceiveAd(context, getNativeAd());
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                abstractNativeAdListener.onFailedToReceiveAd(context, getNativeAd());
            }
        });
    }

    /**
     * Details are stored first, for use by render and by the impression method; the primary image
     * URL becomes the icon, the secondary URL the main image, the category the subtitle, the
     * rating its String.valueOf text, and the call to action the campaign action's enum name.
     */
    private void fillNativeAd(NativeAdDetails nativeAdDetails) {
        this.nativeAdDetails = nativeAdDetails;

        addImageAsset("icon_img", new ImageAsset(nativeAdDetails.getImageUrl(), 0, 0));
        addImageAsset("main_img", new ImageAsset(nativeAdDetails.getSecondaryImageUrl(), 0, 0));
        addTextAsset("title_asset", nativeAdDetails.getTitle());
        addTextAsset("subtitle_asset", nativeAdDetails.getCategory());
        addTextAsset("description_asset", nativeAdDetails.getDescription());
        addTextAsset("rating_asset", String.valueOf(nativeAdDetails.getRating()));
        addTextAsset("cta_asset", nativeAdDetails.getCampaignAction().name());
    }

    @Override
    synchronized protected void render(@NonNull final AdClientNativeAdView adClientNativeAdView) {
        adClientNativeAdView.setCurrentSupportView(null);

        // The renderer attaches the click listener to the ad view; StartApp is sent the click
        // first, then a new START_APP listener reports it.
        getNativeAd().getRenderer().setOnClickListener(adClientNativeAdView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nativeAdDetails != null) {
                    nativeAdDetails.sendClick(adClientNativeAdView.getContext());
                    new AbstractNativeAdListener(AdNetworkType.START_APP) {
                    }
                            .onClickedAd(adClientNativeAdView.getContext(), getNativeAd());
                }
            }
        });

        // No network privacy icon is supplied for StartApp ads.
        setSupportNetworkHasPrivacyIcon(false);
    }

    @Override
    synchronized public void sendImpressionsFromSupportNetwork(@NonNull AdClientNativeAdView adClientNativeAdView) {
        if (nativeAdDetails != null) {
            AbstractNativeAdListener abstractNativeAdListener = new AbstractNativeAdListener(AdNetworkType.START_APP) {
            };

            nativeAdDetails.sendImpression(adClientNativeAdView.getContext());
            setImpressionsSentBySupportNetwork(true);

            abstractNativeAdListener.onReceivedAd(adClientNativeAdView.getContext(), getNativeAd());
        }
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        return false;
    }
}
