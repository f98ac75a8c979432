/*
 * Connects the Pubnative SDK to the shared native-ad flow. load puts the ad's targeting into
 * Pubnative's static settings and then starts a request. On success, the returned ad model is
 * copied into named text and image assets and the load is reported; on failure, the failure is
 * reported. render then routes that model's impression and click events to the listener, starts
 * Pubnative's view tracking and wires the privacy icon, and destroy detaches the listener and
 * stops tracking. The helper created in load is the state these steps share, so render and destroy
 * check it for null first.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.nordenor.android.sdk.nativeads.AbstractNativeAdListener;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdAdapter;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;

import java.util.ArrayList;

import net.pubnative.sdk.core.Pubnative;
import net.pubnative.sdk.core.adapter.request.PubnativeHelper;
import net.pubnative.sdk.core.request.PNAdModel;
import net.pubnative.sdk.core.request.PNAdTargetingModel;
import net.pubnative.sdk.core.request.PNRequest;

public class PubnativeNativeAdAdapter extends NativeAdAdapter {

    /**
     * Single listener bound to the PUBNATIVE_SDK network type; every load, failure, impression and
     * click in this class is reported through it.
     */
    private AbstractNativeAdListener abstractNativeAdListener = new AbstractNativeAdListener(AdNetworkType.PUBNATIVE_SDK) {};
    private PubnativeHelper pubnativeHelper;
    private String appToken;
    private String placementName;

    /**
     * The app token and placement name are only stored here and are passed to the request when
     * load runs.
     */
    public PubnativeNativeAdAdapter(@NonNull Context context, @NonNull AdClientNativeAd nativeAd, String appToken, String placementName) throws Exception {
        super(context, nativeAd);
        this.appToken = appToken;
        this.placementName = placementName;
    }

    @Override
    public void load(@NonNull final Context context) throws Exception {
        // Targeting goes into Pubnative's static settings before the request starts, since the
        // request itself is given none.
        setUpCustomParams();
        // Each load creates a new helper that replaces any earlier one, so render and destroy act
        // on whichever helper the latest load made.
        pubnativeHelper = new PubnativeHelper();
        PNRequest pnRequest = new PNRequest();
        pnRequest.start(context, appToken, placementName, new PNRequest.Listener() {
            @Override public void onPNRequestLoadFinish(PNRequest pnRequest, PNAdModel pnAdModel) {
                AdClientLog.d("AdClientSDK", "[PUBNATIVE_SDK]: onPNRequestLoadFinish");
                // Assets are filled before the loaded callback, so listeners are told only once
                // the ad's assets are in place.
                fillNative(pnAdModel);
                abstractNativeAdListener.onLoadedAd(context, getNativeAd(), true);
            }


            @Override public void onPNRequestLoadFail(PNRequest pnRequest, Exception e) {
                AdClientLog.d("AdClientSDK", "[PUBNATIVE_SDK]: onPNRequestLoadFail");
                abstractNativeAdListener.onFailedToReceiveAd(context, getNativeAd(), e.getMessage());
                // The failed request never set a model on this helper, so a later render skips
                // tracking for it.
                pubnativeHelper.stopTracking();
            }
        });
    }

    /**
     * Sets up the targeting params of the native ad to pubnative sdk
     * through {@link Pubnative#setTargeting(PNAdTargetingModel)}
     * <p/>
     */
    private void setUpCustomParams(){
        TargetingParams targetingParams = getNativeAd().getParamParser().getTargetingParams();
        PNAdTargetingModel targetingModel = new PNAdTargetingModel();

        // With null targeting, an empty targeting model is still passed to Pubnative below.
        if(targetingParams != null){
            // An age of 0 or less is treated as unset and left out of the model.
            if(targetingParams.getAge() > 0)
                targetingModel.age = targetingParams.getAge();

            // Child-directed ads switch Pubnative into COPPA mode and skip gender entirely;
            // otherwise a non-null gender maps MALE to "m" and any other value to "f", so FEMALE
            // gives "f".
            if(targetingParams.isForChildren())
                Pubnative.setCoppaMode(targetingParams.isForChildren());
            else if(targetingParams.getGender()!=null)
                targetingModel.gender = targetingParams.getGender() == Gender.MALE ? "m" : "f";

            // Interests are copied into a new list, and an empty list leaves the field unset.
            if(targetingParams.getInterests().size() > 0)
                targetingModel.interests = new ArrayList<>(targetingParams.getInterests());
        }

        Pubnative.setTargeting(targetingModel);
    }
    /**
     * Binds the loaded model to the helper, which render reads later, then copies its fields into
     * assets under fixed keys the renderer looks up; every image is given a size of 0 by 0, and
     * the star rating is stored as its String.valueOf text.
     */
    private void fillNative(PNAdModel pnAdModel) {
        pubnativeHelper.setAdModel(pnAdModel);
        addTextAsset("title_asset", pubnativeHelper.getTitle());
        addTextAsset("description_asset", pubnativeHelper.getDescription());
        addImageAsset("icon_img", new ImageAsset(pubnativeHelper.getIconUrl(), 0, 0));
        addImageAsset("main_img", new ImageAsset(pubnativeHelper.getBannerUrl(), 0, 0));
        addTextAsset("cta_asset", pubnativeHelper.getCallToAction());
        addTextAsset("rating_asset", String.valueOf(pubnativeHelper.getStarRating()));
        // This key is the same one render uses to find the privacy icon view.
        addImageAsset("privacy_icon_img_asset", new ImageAsset(pubnativeHelper.getContentInfoImageUrl(), 0, 0));
    }

    @Override
    protected void render(@NonNull final AdClientNativeAdView adClientNativeAdView) {
        // No network-supplied view is used; the ad is drawn from the assets filled in fillNative.
        adClientNativeAdView.setCurrentSupportView(null);

        // The helper is null if load never ran, and it has no model if the request failed; in
        // either case no tracking or event listener is set up.
        if (pubnativeHelper != null && pubnativeHelper.getAdModel() != null) {
            // set a listener for tracking
            pubnativeHelper.getAdModel().setListener(new PNAdModel.Listener() {
                @Override
                public void onPNAdImpression(PNAdModel pnModel) {
                    AdClientLog.d("AdClientSDK", "[PUBNATIVE_SDK]: onPNAdImpression");
                    // Impressions come from Pubnative's own tracking, which matches
                    // isImpressionsSentBySupportNetwork returning true.
                    abstractNativeAdListener.onReceivedAd(adClientNativeAdView.getContext(), getNativeAd());
                }

                @Override
                public void onPNAdClick(PNAdModel pnModel) {
                    AdClientLog.d("AdClientSDK", "[PUBNATIVE_SDK]: onPNAdClick");
                    abstractNativeAdListener.onClickedAd(adClientNativeAdView.getContext(), getNativeAd());
                }
            });

            // Tracking starts only after the listener is set, so events raised by tracking reach
            // it.
            pubnativeHelper.startTracking(adClientNativeAdView);
        }

        // attach button listener for privacy
        ImageView privacyIconImageAsset = (ImageView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "privacy_icon_img_asset");
        // The renderer's layout may have no view for this key, in which case no privacy click is
        // wired.
        if (privacyIconImageAsset != null) {
            privacyIconImageAsset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pubnativeHelper != null && adClientNativeAdView != null) {
                        // Opens the content-info click URL of the current helper through
                        // ACTION_VIEW, started from the ad view's context.
                        Intent intentPubnative = new Intent(Intent.ACTION_VIEW, Uri.parse(pubnativeHelper.getContentInfoClickUrl()));
                        adClientNativeAdView.getContext().startActivity(intentPubnative);
                    }
                }
            });
        }

        // Set to true even when the model or the icon view was missing.
        setSupportNetworkHasPrivacyIcon(true);
    }

    @Override
    public boolean isImpressionsSentBySupportNetwork() {
        return true;
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        return false;
    }

    @Override
    public void destroy() {
        // The listener is removed before tracking stops, so the ad model no longer calls back into
        // this adapter once it is destroyed.
        if (pubnativeHelper != null) {
            if (pubnativeHelper.getAdModel() != null) {
                pubnativeHelper.getAdModel().setListener(null);
            }
            pubnativeHelper.stopTracking();
        }

        super.destroy();
    }
}
