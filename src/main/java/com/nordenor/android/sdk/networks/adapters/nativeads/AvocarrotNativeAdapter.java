/*
 * Adapts the Avocarrot native-assets SDK to the native-ad adapter contract. The constructor
 * rejects a context that is not an Activity and passes the birthday and interest targeting to the
 * SDK. load() requests an ad from the placement's pool with the icon, main image and AdChoices
 * icon prefetched, and the loaded callback stores the ad and its assets and copies them into this
 * adapter's image and text assets. render() then registers views with the SDK, whose opened and
 * clicked callbacks report back through the same listener. Here the network's opened callback, not
 * the adapter, marks the impression and minimal show time as done.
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
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;
import com.avocarrot.sdk.Avocarrot;
import com.avocarrot.sdk.mediation.ResponseStatus;
import com.avocarrot.sdk.nativeassets.NativeAssetsAd;
import com.avocarrot.sdk.nativeassets.NativeAssetsAdPool;
import com.avocarrot.sdk.nativeassets.NativeAssetsConfig;
import com.avocarrot.sdk.nativeassets.listeners.NativeAssetsAdCallback;
import com.avocarrot.sdk.nativeassets.model.NativeAssets;

public class AvocarrotNativeAdapter extends NativeAdAdapter {

    private String placementId;
    private NativeAssetsAd nativeAssetsAd;
    private NativeAssets customModel;

    public AvocarrotNativeAdapter(Context context, AdClientNativeAd nativeAd, String placementId) throws Exception {
        super(context, nativeAd);
        this.placementId = placementId;

        // The check runs after super and the placement id are set, and the thrown exception aborts
        // construction.
        if (!(context instanceof Activity)) {
            throw new Exception("Context not is instance of Activity");
        }

        // Targeting goes through static calls on the SDK class rather than on a per-ad request,
        // and each value is set only when present.
        TargetingParams targetingParams = nativeAd.getParamParser().getTargetingParams();
        if (targetingParams != null) {
            if(targetingParams.getBirthdayDate() != null)
                Avocarrot.setUserBirthday(targetingParams.getBirthdayDate());

            if(targetingParams.getInterests() != null) {
                Avocarrot.setUserInterests(targetingParams.getInterests());
            }
        }
    }

    @Override
    public void load(@NonNull final Context context) throws Exception {
        final AbstractNativeAdListener abstractNativeAdListener = new AbstractNativeAdListener(AdNetworkType.AVOCARROT) {};

        // Test and debug modes are switched off again on every load.
        Avocarrot.setTestMode(false);
        Avocarrot.setDebugMode(false);

        NativeAssetsConfig.Builder configBuilder = new NativeAssetsConfig.Builder()
                .prefetchIcon(true)
                .prefetchImage(true)
                .prefetchAdChoiceIcon(true);

        NativeAssetsAdCallback callback = new NativeAssetsAdCallback() {

            @Override
            public void onAdLoaded(@NonNull NativeAssetsAd nativeAssetsAd, @NonNull NativeAssets nativeAssets) {
                AdClientLog.d("AdClientSDK", "[AVOCARROT] [NATIVE]: onAdLoaded");
                // The ad and assets are stored before the assets are filled and the load is
                // reported, so render can rely on them.
                AvocarrotNativeAdapter.this.nativeAssetsAd = nativeAssetsAd;
                AvocarrotNativeAdapter.this.customModel = nativeAssets;
                fillNativeAd(nativeAssets);
                abstractNativeAdListener.onLoadedAd(context, nativeAd, true);
            }

            @Override
            public void onAdFailed(@NonNull NativeAssetsAd nativeAssetsAd, @NonNull ResponseStatus responseStatus) {
                AdClientLog.d("AdClientSDK", "[AVOCARROT] [NATIVE]: onAdFailed: " + (responseStatus != null? responseStatus.toString(): null));
                // The status text is forwarded when present, otherwise null.
                abstractNativeAdListener.onFailedToReceiveAd(context, nativeAd, (responseStatus != null? responseStatus.toString(): null));
            }

            @Override
            public void onAdOpened(@NonNull NativeAssetsAd nativeAssetsAd) {
                AdClientLog.d("AdClientSDK", "[AVOCARROT] [NATIVE]: onAdOpened");
                // Both flags are set before onReceivedAd, so the impression counts as already sent
                // by the network.
                setShowedMinimalTimeFromSupportNetwork(true);
                setImpressionsSentBySupportNetwork(true);
                abstractNativeAdListener.onReceivedAd(context, nativeAd);
            }

            @Override
            public void onAdClicked(@NonNull NativeAssetsAd nativeAssetsAd) {
                AdClientLog.d("AdClientSDK", "[AVOCARROT] [NATIVE]: onAdClicked");
                abstractNativeAdListener.onClickedAd(context, nativeAd);
            }
        };

        // reloadAd starts the request, and the callback delivers the result.
        NativeAssetsAdPool.load(context, placementId, configBuilder, callback).reloadAd();
    }

    /**
     * Image assets are added only when the SDK supplied them, each with its URL, size and
     * prefetched drawable. The title, text and call to action are added unconditionally, and the
     * rating value is converted with String.valueOf.
     */
    private void fillNativeAd(NativeAssets customModel) {
        if(customModel.getIcon() != null) {
            ImageAsset icon = new ImageAsset(customModel.getIcon().getUrl(), customModel.getIcon().getWidth(), customModel.getIcon().getHeight());
            icon.setDrawable(customModel.getIcon().getDrawable());
            addImageAsset("icon_img", icon);
        }

        if(customModel.getImage() != null) {
            ImageAsset image = new ImageAsset(customModel.getImage().getUrl(), customModel.getImage().getWidth(), customModel.getImage().getHeight());
            image.setDrawable(customModel.getImage().getDrawable());
            addImageAsset("main_img", image);
        }

        if(customModel.getAdChoice() != null) {
            ImageAsset privacyIcon = new ImageAsset(customModel.getAdChoice().getIcon().getUrl(), customModel.getAdChoice().getIcon().getWidth(), customModel.getAdChoice().getIcon().getHeight());
            privacyIcon.setDrawable(customModel.getAdChoice().getIcon().getDrawable());
            addImageAsset("privacy_icon_img_asset", privacyIcon);
        }

        addTextAsset("title_asset", customModel.getTitle());
        addTextAsset("description_asset", customModel.getText());
        addTextAsset("cta_asset", customModel.getCallToAction());

        if(customModel.getRating() != null) {
            addTextAsset("rating_asset", String.valueOf(customModel.getRating().getValue()));
        }
    }

    @Override
    protected synchronized void render(@NonNull AdClientNativeAdView adClientNativeAdView) {
        // Does nothing before a load succeeds or after destroy.
        if(nativeAssetsAd != null && customModel != null) {
            adClientNativeAdView.setCurrentSupportView(null);

            View choicesView = getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "privacy_icon_img_asset");
            if(choicesView != null) {
                // The privacy-icon flag reflects whether the assets carried an AdChoices icon, and
                // it is set only when the layout has a view for that key.
                setSupportNetworkHasPrivacyIcon(customModel.getAdChoice() != null);
                nativeAssetsAd.registerAdChoiceViewForClick(choicesView);
            }

            nativeAssetsAd.registerViewsForClick(getNativeAd().getRenderer().getClickableViews(adClientNativeAdView));
            // The whole ad view is handed over for impression tracking, which leads to onAdOpened.
            nativeAssetsAd.registerViewForImpression(adClientNativeAdView);
        }
    }

    @Override
    public void destroy() {
        if(nativeAssetsAd != null) {
            // Views are unregistered before the reference is dropped.
            nativeAssetsAd.unregisterViews();
            nativeAssetsAd = null;
        }

        customModel = null;

        super.destroy();
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        // True because impressions and the show time come from onAdOpened.
        return true;
    }
}
