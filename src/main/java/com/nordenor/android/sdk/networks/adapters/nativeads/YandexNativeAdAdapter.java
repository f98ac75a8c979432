/*
 * Adapts a Yandex native ad to the SDK's native ad contract. The constructor can activate Yandex
 * metrics. load builds a Yandex loader for the block id, adding targeting, and its callbacks copy
 * image and text assets into the adapter, store the loaded ad and report the outcome through the
 * shared listener. render then wraps the host layout's asset views in a Yandex content or
 * app-install ad view, picked by the type of the stored ad, and binds the ad to it. Until a load
 * succeeds, render only clears the support view and sets the privacy icon flag.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenor.android.sdk.location.LocationProvider;
import com.nordenor.android.sdk.nativeads.AbstractNativeAdListener;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdAdapter;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;
import com.yandex.metrica.YandexMetrica;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAdAssets;
import com.yandex.mobile.ads.nativeads.NativeAdEventListener;
import com.yandex.mobile.ads.nativeads.NativeAdException;
import com.yandex.mobile.ads.nativeads.NativeAdImage;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdLoaderConfiguration;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAd;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAdView;
import com.yandex.mobile.ads.nativeads.NativeContentAd;
import com.yandex.mobile.ads.nativeads.NativeContentAdView;
import com.yandex.mobile.ads.nativeads.NativeGenericAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YandexNativeAdAdapter extends NativeAdAdapter {

    /**
     * Listener tagged with the YANDEX network type. It is an empty anonymous subclass, so all its
     * behaviour comes from the base class. Every load result and click from this adapter is
     * reported through it.
     */
    final AbstractNativeAdListener abstractNativeAdListener = new AbstractNativeAdListener(AdNetworkType.YANDEX) {
    };

    private String apiKey;
    private String blockId;
    /**
     * Set only by a successful load callback and cleared by destroy. Its runtime type decides
     * which Yandex view render builds; while it is null, render binds nothing.
     */
    private NativeGenericAd yandexNativeAd;


    public YandexNativeAdAdapter(@NonNull Context context, AdClientNativeAd adClientNativeAd, String apiKey, String blockId) throws Exception {
        super(context, adClientNativeAd);
        this.apiKey = apiKey;
        this.blockId = blockId;

        // TextUtils.isEmpty is true for both null and "", so metrics activation is skipped unless
        // a real key is given. Activation uses the application context, not the caller's context.
        if (!TextUtils.isEmpty(apiKey)) {
            YandexMetrica.activate(context.getApplicationContext(), apiKey);
        }
    }

    /**
     * False both when no ad is loaded and when an app-install ad is loaded. render checks for null
     * first, so there false means app-install.
     */
    private boolean isContentAd() {
        return yandexNativeAd instanceof NativeContentAd;
    }

    @Override
    public void load(@NonNull final Context context) throws Exception {

        // Asks the loader for images in three named sizes for the configured block id.
        NativeAdLoaderConfiguration nativeAdLoaderConfiguration = new NativeAdLoaderConfiguration.Builder(blockId, true)
                .setImageSizes(new String[]{"small", "medium", "large"}).build();

        final NativeAdLoader nativeAdLoader = new NativeAdLoader(context.getApplicationContext(), nativeAdLoaderConfiguration);

        // The listener has to be attached before loadAd is called at the end of this method, so no
        // callback can be missed.
        nativeAdLoader.setOnLoadListener(new NativeAdLoader.OnLoadListener() {
            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {

                AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: onAdFailedToLoad: " + adRequestError.getDescription());

                abstractNativeAdListener.onFailedToReceiveAd(context, nativeAd, "Error code: " + adRequestError.getDescription());
            }

            @Override
            public void onAppInstallAdLoaded(@NonNull NativeAppInstallAd nativeAppInstallAd) {

                NativeAdAssets nativeAdAssets = nativeAppInstallAd.getAdAssets();

                // For app-install ads the main image is required only when the host layout has a
                // "main_img" view bound. For example, no image with a bound view fails the load,
                // while no image with an unbound view goes on without a main_img asset.
                boolean isMainImageAssetBoundToView = nativeAd.isViewBound("main_img");

                NativeAdImage yandexImageAsset = nativeAdAssets.getImage();

                if (yandexImageAsset == null && isMainImageAssetBoundToView) {

                    String errorMessage = "Required image asset not present.";

                    AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: onAdFailedToLoad:  " + errorMessage, null);

                    abstractNativeAdListener.onFailedToReceiveAd(context, nativeAd, errorMessage);

                    return;
                }

                // The main image is optional when no view is bound to it
                if (yandexImageAsset != null) {
                    addImageAsset("main_img", new ImageAsset(yandexImageAsset.getBitmap(), yandexImageAsset.getWidth(), yandexImageAsset.getHeight()));
                }

                // The icon falls back to the favicon. If both are null, no icon_img asset is
                // added.
                NativeAdImage icon = nativeAdAssets.getIcon();

                if (icon != null) {

                    addImageAsset("icon_img", new ImageAsset(icon.getBitmap(), icon.getWidth(), icon.getHeight()));

                } else {

                    NativeAdImage favicon = nativeAdAssets.getFavicon();

                    if (favicon != null) {

                        addImageAsset("icon_img", new ImageAsset(favicon.getBitmap(), favicon.getWidth(), favicon.getHeight()));
                    }
                }

                // These six text assets are passed through as the Yandex assets return them, with
                // no null check here.
                addTextAsset("title_asset", nativeAdAssets.getTitle());
                addTextAsset("description_asset", nativeAdAssets.getBody());
                addTextAsset("cta_asset", nativeAdAssets.getCallToAction());
                addTextAsset("sponsored_asset", nativeAdAssets.getSponsored());
                addTextAsset("age_asset", nativeAdAssets.getAge());
                addTextAsset("warning_asset", nativeAdAssets.getWarning());

                // The ad is stored only after all assets are added and before onLoadedAd is
                // called. Anything the listener triggers, such as render, therefore finds a filled
                // adapter and a non-null ad.
                yandexNativeAd = nativeAppInstallAd;

                AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: onAppInstallAdLoaded");

                abstractNativeAdListener.onLoadedAd(context, nativeAd, true);
            }

            @Override
            public void onContentAdLoaded(@NonNull NativeContentAd nativeContentAd) {

                NativeAdAssets nativeAdAssets = nativeContentAd.getAdAssets();

                // Content ads are stricter than app-install ads. The load fails when the image is
                // missing and also when no "main_img" view is bound, even if the image exists. For
                // example, a layout without a main_img view always rejects content ads.
                boolean isMainImageAssetBoundToView = nativeAd.isViewBound("main_img");

                NativeAdImage yandexImageAsset = nativeAdAssets.getImage();

                if (!isMainImageAssetBoundToView || yandexImageAsset == null) {

                    String errorMessage = "Required image asset not present.";

                    AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: onAdFailedToLoad:  " + errorMessage, null);

                    abstractNativeAdListener.onFailedToReceiveAd(context, nativeAd, errorMessage);

                    return;
                }

                // Reached only with a non-null image, so main_img is always present for a loaded
                // content ad.
                addImageAsset("main_img", new ImageAsset(yandexImageAsset.getBitmap(), yandexImageAsset.getWidth(), yandexImageAsset.getHeight()));

                // Same icon-then-favicon fallback as in the app-install path.
                NativeAdImage icon = nativeAdAssets.getIcon();

                if (icon != null) {

                    addImageAsset("icon_img", new ImageAsset(icon.getBitmap(), icon.getWidth(), icon.getHeight()));

                } else {

                    NativeAdImage favicon = nativeAdAssets.getFavicon();

                    if (favicon != null) {
                        addImageAsset("icon_img", new ImageAsset(favicon.getBitmap(), favicon.getWidth(), favicon.getHeight()));
                    }
                }

                addTextAsset("title_asset", nativeAdAssets.getTitle());
                addTextAsset("description_asset", nativeAdAssets.getBody());
                addTextAsset("cta_asset", nativeAdAssets.getCallToAction());
                addTextAsset("sponsored_asset", nativeAdAssets.getSponsored());
                addTextAsset("age_asset", nativeAdAssets.getAge());
                addTextAsset("warning_asset", nativeAdAssets.getWarning());

                yandexNativeAd = nativeContentAd;

                AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: onContentAdLoaded");

                abstractNativeAdListener.onLoadedAd(context, nativeAd, true);
            }
        });

        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // An explicit location in the targeting params wins; otherwise the last known location
        // from LocationProvider is used. The same fallback also applies when there are no
        // targeting params. Search queries are joined with commas, so ["shoes", "bags"] becomes
        // "shoes,bags". Keywords are copied into a new ArrayList before being passed on as context
        // tags.
        TargetingParams targetingParams = getNativeAd().getParamParser().getTargetingParams();

        if (targetingParams != null) {

            if(targetingParams.getLocation() != null){
                adRequestBuilder.withLocation(targetingParams.getLocation());
            }else if(LocationProvider.getInstance().getLastLocation() != null){
                adRequestBuilder.withLocation(LocationProvider.getInstance().getLastLocation());
            }

            if(targetingParams.getSearchQueries() != null){
                adRequestBuilder.withContextQuery(TextUtils.join(",", targetingParams.getSearchQueries()));
            }

            if(targetingParams.getKeywords() != null){
                adRequestBuilder.withContextTags(new ArrayList<>(targetingParams.getKeywords()));
            }

        } else if(LocationProvider.getInstance().getLastLocation() != null){
            adRequestBuilder.withLocation(LocationProvider.getInstance().getLastLocation());
        }

        // The request is sent last, after the listener and all targeting are in place. The result
        // comes back only through the callbacks above.
        nativeAdLoader.loadAd(adRequestBuilder.build());
    }

    @Override
    synchronized protected void render(
            @NonNull final AdClientNativeAdView adClientNativeAdView) {

        // Clears any support view from an earlier render first, so an old Yandex view does not
        // stay attached when no ad is loaded now.
        adClientNativeAdView.setCurrentSupportView(null);

        if (yandexNativeAd != null) {

            // Only leaving the application is reported as a click; open and close events are just
            // logged.
            yandexNativeAd.setAdEventListener(new NativeAdEventListener() {
                @Override
                public void onAdClosed() {
                    AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: onAdClosed");
                }

                @Override
                public void onAdLeftApplication() {
                    AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: onAdLeftApplication");
                    abstractNativeAdListener.onClickedAd(adClientNativeAdView.getContext(), getNativeAd());
                }

                @Override
                public void onAdOpened() {
                    AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: onAdOpened");
                }
            });

            // The wrapper copies the host view's width and height. If the host has no layout
            // params, it uses MATCH_PARENT width and WRAP_CONTENT height.
            ViewGroup.LayoutParams layoutParams = adClientNativeAdView.getLayoutParams();

            int width = layoutParams != null ? layoutParams.width : ViewGroup.LayoutParams.MATCH_PARENT;
            int height = layoutParams != null ? layoutParams.height : ViewGroup.LayoutParams.WRAP_CONTENT;

            FrameLayout.LayoutParams wrapperLayoutParams = new FrameLayout.LayoutParams(width, height);

            if (isContentAd()) {

                // The wrapper becomes the current support view before the asset views are assigned
                // to it. Each asset view is looked up by the same key its asset was stored under.
                // The casts need the renderer's views to be ImageView for images, Button for
                // cta_asset and TextView for the rest, or a ClassCastException is thrown.
                NativeContentAdView contentAdView = new NativeContentAdView(adClientNativeAdView.getContext().getApplicationContext());

                contentAdView.setLayoutParams(wrapperLayoutParams);

                adClientNativeAdView.setCurrentSupportView(contentAdView);

                contentAdView.setIconView((ImageView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "icon_img"));
                contentAdView.setImageView((ImageView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "main_img"));
                contentAdView.setTitleView((TextView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "title_asset"));
                contentAdView.setBodyView((TextView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "description_asset"));
                contentAdView.setCallToActionView((Button) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "cta_asset"));
                contentAdView.setAgeView((TextView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "age_asset"));
                contentAdView.setSponsoredView((TextView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "sponsored_asset"));
                contentAdView.setWarningView((TextView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "warning_asset"));

                // A bind failure is only logged. render still returns normally and the privacy
                // icon flag below is still set.
                try {
                    ((NativeContentAd)yandexNativeAd).bindContentAd(contentAdView);
                } catch (NativeAdException e) {
                    AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: bind error: " + e.getMessage(), e);
                }
            } else {

                // Mirrors the content-ad branch, using the app-install view and bind call.
                NativeAppInstallAdView appInstallAdView = new NativeAppInstallAdView(adClientNativeAdView.getContext().getApplicationContext());

                appInstallAdView.setLayoutParams(wrapperLayoutParams);

                adClientNativeAdView.setCurrentSupportView(appInstallAdView);

                appInstallAdView.setIconView((ImageView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "icon_img"));
                appInstallAdView.setImageView((ImageView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "main_img"));
                appInstallAdView.setTitleView((TextView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "title_asset"));
                appInstallAdView.setBodyView((TextView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "description_asset"));
                appInstallAdView.setCallToActionView((Button) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "cta_asset"));
                appInstallAdView.setAgeView((TextView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "age_asset"));
                appInstallAdView.setSponsoredView((TextView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "sponsored_asset"));
                appInstallAdView.setWarningView((TextView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "warning_asset"));

                try {
                    ((NativeAppInstallAd)yandexNativeAd).bindAppInstallAd(appInstallAdView);
                } catch (NativeAdException e) {
                    AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: bind error: " + e.getMessage(), e);
                }
            }
        }

        // Runs on every render, including when no ad was loaded.
        setSupportNetworkHasPrivacyIcon(false);
    }

    @Override
    public void destroy() {
        // Drops the reference so a later render binds nothing until a new load succeeds;
        // base-class cleanup follows.
        if (yandexNativeAd != null) {
            yandexNativeAd = null;
        }

        super.destroy();
    }

    @Override
    public boolean isRequiredViewsPresent() {

        // Every key must be bound; the first unbound key returns false. main_img is not listed
        // because it is checked when a load completes: it is required for content ads and for
        // app-install ads only when bound.
        List<String> viewInspectionKeys = Arrays.asList(
                "privacy_icon_img_asset",
                "title_asset",
                "cta_asset",
                "age_asset",
                "description_asset",
                "icon_img",
                "sponsored_asset",
                "warning_asset");

        for (String key : viewInspectionKeys) {
            boolean isViewBound = nativeAd.isViewBound(key);
            if (!isViewBound){
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isImpressionsSentBySupportNetwork() {
        // Returns true on every call: this adapter reports impressions as sent by the support
        // network.
        return true;
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        // Returns false on every call, so no minimal shown time is taken from the support network.
        return false;
    }
}
