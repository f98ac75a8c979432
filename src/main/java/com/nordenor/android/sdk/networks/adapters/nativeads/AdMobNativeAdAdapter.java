/*
 * Bridges Google Mobile Ads native ads, in both the app install and the content format, into the
 * SDK's native ad. load registers a loaded listener for each format. Each listener copies the ad's
 * icon, first image and texts into assets under shared keys, keeps the ad, and reports it loaded.
 * render wraps the client's view in the matching Google ad view and binds the renderer's views by
 * those same keys. destroy releases the kept ad by its format. Impressions are left to the Google
 * SDK.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nordenor.android.sdk.nativeads.AbstractNativeAdListener;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdAdapter;
import com.nordenor.android.sdk.networks.adapters.admob.AdRequestTargeting;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

public class AdMobNativeAdAdapter extends NativeAdAdapter {

    private String applicationId;
    /**
     * Holds whichever format loaded. It is null before loading and after destroy, and its runtime
     * type picks the view class in render and the cast in destroy.
     */
    private NativeAd ad;
    private String adUnitId;

    public AdMobNativeAdAdapter(@NonNull Context context, AdClientNativeAd nativeAd, String applicationId, String adUnitId) throws Exception {
        super(context, nativeAd);
        this.applicationId = applicationId;
        this.adUnitId = adUnitId;
        // TextUtils.isEmpty treats both null and "" as empty, so initialization is skipped for
        // either.
        if (!TextUtils.isEmpty(this.applicationId)) {
            MobileAds.initialize(context, this.applicationId);
        }
    }

    /** An optional text of the ad: null when the ad has none. */
    private static String text(CharSequence value) {
        return value != null ? value.toString() : null;
    }

    private boolean isContentAd() {
        // Callers check ad for null first, so false here means an app install ad.
        return ad instanceof NativeContentAd;
    }

    @Override
    public void load(@NonNull final Context context) throws Exception {
        // Reports load, failure and click events for nativeAd under the AD_MOB network type.
        final AbstractNativeAdListener listener = new AbstractNativeAdListener(AdNetworkType.AD_MOB) {
        };
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                AdClientLog.d("AdClientSDK", "[AD_MOB] [NATIVE]: onAppInstallAdLoaded");
                if (ad.getIcon() != null) {
                    // The icon asset is added only when the ad has one.
                    addImageAsset("icon_img", new ImageAsset(ad.getIcon().getUri().toString(), 0, 0));
                }
                if (ad.getImages() != null && ad.getImages().size() > 0) {
                    // Only the first image is used. With three images, only index 0 becomes
                    // main_img.
                    addImageAsset("main_img", new ImageAsset(ad.getImages().get(0).getUri().toString(), 0, 0));
                }
                // Body, store and call to action are optional; a missing one is added as null.
                addTextAsset("title_asset", ad.getHeadline().toString());
                addTextAsset("description_asset", text(ad.getBody()));
                addTextAsset("rating_asset", String.valueOf(ad.getStarRating()));
                addTextAsset("sponsored_asset", text(ad.getStore()));
                addTextAsset("cta_asset", text(ad.getCallToAction()));
                // Stored after the assets and before onLoadedAd, so the ad is available to render
                // by the time loading is reported.
                AdMobNativeAdAdapter.this.ad = ad;
                listener.onLoadedAd(context, nativeAd, true);
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                AdClientLog.d("AdClientSDK", "[AD_MOB] [NATIVE]: onContentAdLoaded");
                // Content ads have no icon or store. The logo fills icon_img, the advertiser fills
                // sponsored_asset, and no rating asset is added.
                if (ad.getLogo() != null) {
                    addImageAsset("icon_img", new ImageAsset(ad.getLogo().getUri().toString(), 0, 0));
                }
                if (ad.getImages() != null && ad.getImages().size() > 0) {
                    addImageAsset("main_img", new ImageAsset(ad.getImages().get(0).getUri().toString(), 0, 0));
                }
                addTextAsset("title_asset", ad.getHeadline().toString());
                addTextAsset("description_asset", text(ad.getBody()));
                addTextAsset("sponsored_asset", text(ad.getAdvertiser()));
                addTextAsset("cta_asset", text(ad.getCallToAction()));
                AdMobNativeAdAdapter.this.ad = ad;
                listener.onLoadedAd(context, nativeAd, true);
            }
        });
        // Only a load failure and leaving the app reach the SDK listener; the other events are
        // just logged.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdClientLog.d("AdClientSDK", "[AD_MOB] [NATIVE]: onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdClientLog.d("AdClientSDK", "[AD_MOB] [NATIVE]: onAdFailedToLoad: " + errorCode);
                // An error code of 3, for example, is reported as "Error code: 3".
                listener.onFailedToReceiveAd(context, nativeAd, "Error code: " + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                AdClientLog.d("AdClientSDK", "[AD_MOB] [NATIVE]: onAdLeftApplication");
                // Leaving the app is counted as a click on the ad.
                listener.onClickedAd(context, nativeAd);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AdClientLog.d("AdClientSDK", "[AD_MOB] [NATIVE]: onAdOpened");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AdClientLog.d("AdClientSDK", "[AD_MOB] [NATIVE]: onAdLoaded");
            }
        });

        // Video assets start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        // Image assets come back as URLs rather than downloaded images, which is why getUri is
        // read above.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setReturnUrlsForImageAssets(true)
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.build();
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Targeting parameters from the ad's parameter parser are added to the request before it
        // is built.
        AdRequest adRequest = AdRequestTargeting.appendTargetParamsToRequestBuilder(nativeAd.getParamParser().getTargetingParams(), adRequestBuilder).build();
        adLoader.loadAd(adRequest);
    }

    @Override
    protected synchronized void render(@NonNull final AdClientNativeAdView adClientNativeAdView) {
        adClientNativeAdView.setCurrentSupportView(null);
        if (this.ad != null) {
            ViewGroup.LayoutParams params = adClientNativeAdView.getLayoutParams();
            final int width = params != null ? params.width : ViewGroup.LayoutParams.MATCH_PARENT;
            final int height = params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(width, height);

            // Each renderer view is found by the same key its asset was stored under. setNativeAd
            // comes after all asset views are registered.
            if (isContentAd()) {
                NativeContentAdView currentView = new NativeContentAdView(adClientNativeAdView.getContext().getApplicationContext());
                currentView.setLayoutParams(p);
                adClientNativeAdView.setCurrentSupportView(currentView);

                currentView.setHeadlineView(getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "title_asset"));
                currentView.setBodyView(getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "description_asset"));
                currentView.setCallToActionView(getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "cta_asset"));
                currentView.setImageView(getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "main_img"));
                currentView.setAdvertiserView(getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "sponsored_asset"));
                currentView.setLogoView(getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "icon_img"));
                currentView.setNativeAd(this.ad);
            } else {
                // App install ads bind the star rating and icon views, where content ads bind the
                // advertiser and logo views.
                NativeAppInstallAdView currentView = new NativeAppInstallAdView(adClientNativeAdView.getContext().getApplicationContext());
                currentView.setLayoutParams(p);
                adClientNativeAdView.setCurrentSupportView(currentView);

                currentView.setHeadlineView(getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "title_asset"));
                currentView.setBodyView(getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "description_asset"));
                currentView.setCallToActionView(getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "cta_asset"));
                currentView.setImageView(getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "main_img"));
                currentView.setStarRatingView(getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "rating_asset"));
                currentView.setIconView(getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "icon_img"));
                currentView.setNativeAd(this.ad);
            }
        }
        // Set to true even when no ad was present to render.
        setSupportNetworkHasPrivacyIcon(true);
    }

    @Override
    public void destroy() {
        if (this.ad != null) {
            // The ad is cast back to its concrete format to call destroy, then cleared so a second
            // call skips this.
            if (isContentAd()) {
                ((NativeContentAd) this.ad).destroy();
            } else {
                ((NativeAppInstallAd) this.ad).destroy();
            }
            this.ad = null;
        }
        super.destroy();
    }

    @Override
    public boolean isImpressionsSentBySupportNetwork() {
        // Impressions are counted by the Google SDK.
        return true;
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        // Rendering does not wait on a minimal display time from the Google SDK.
        return false;
    }
}
