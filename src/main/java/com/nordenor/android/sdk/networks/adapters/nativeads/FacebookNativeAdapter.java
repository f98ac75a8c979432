/*
 * Adapts a Facebook Audience Network native ad to the SDK's NativeAdAdapter contract. The
 * constructor creates the network ad object. load attaches a loading listener that copies the
 * returned icon, cover image, texts and rating into the asset map, then reports success or
 * failure. render later replaces that listener with one that forwards clicks and impressions, and
 * registers the ad view for interaction. render relies on assets and the AdChoices link obtained
 * during load, and destroy releases the network ad before the base cleanup runs.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.nordenor.android.sdk.nativeads.AbstractNativeAdListener;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdAdapter;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.List;

public class FacebookNativeAdapter extends NativeAdAdapter {
    /**
     * Network ad created in the constructor and reused by load, render and destroy; its listener
     * is swapped during render.
     */
    private NativeAd fbNativeAd;

    public FacebookNativeAdapter(@NonNull Context context, AdClientNativeAd nativeAd, String placementId) throws Exception {
        super(context, nativeAd);

        // Only an Activity context is accepted; any other Context aborts construction, so no
        // adapter exists for it.
        if (!(context instanceof Activity)) {
            throw new Exception("Context not is instance of Activity");
        }

        fbNativeAd = new NativeAd(context, placementId);

    }

    @Override
    public void load(@NonNull final Context context) throws Exception {
        // This listener covers only the loading phase; once render installs its own listener, load
        // errors are no longer forwarded.
        this.fbNativeAd.setAdListener(new AdListener() {
            // The empty anonymous subclass only yields a listener tagged with the FACEBOOK network
            // type for SDK callbacks.
            AbstractNativeAdListener abstractNativeAdListener = new AbstractNativeAdListener
                    (AdNetworkType.FACEBOOK) {};

            @Override
            public void onError(Ad ad, AdError adError) {
                abstractNativeAdListener.onFailedToReceiveAd(context, getNativeAd(), adError != null ? adError.getErrorMessage() : null);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The callback supplies the generic Ad type, so it is cast back to the NativeAd
                // this adapter loaded.
                NativeAd nativeAd = (NativeAd)ad;
                // Assets are filled before onLoadedAd so the asset map is complete when the SDK is
                // notified.
                fillNativeAd(nativeAd);

                abstractNativeAdListener.onLoadedAd(context, getNativeAd(), true);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        this.fbNativeAd.loadAd();
    }

    @Override
    public void destroy() {
        if (fbNativeAd != null) {
            fbNativeAd.destroy();
        }
        super.destroy();
    }

    @Override
    protected synchronized void render(@NonNull final AdClientNativeAdView adClientNativeAdView) {
        // Clears any earlier support view so the SDK's own renderer draws the ad and the network
        // only tracks interaction on it.
        adClientNativeAdView.setCurrentSupportView(null);
        if (fbNativeAd != null)
        {
            // Drops any earlier registration before registering this view, so a re-render does not
            // leave two views tracked.
            fbNativeAd.unregisterView();
            // The rendering listener ignores error and load events and only forwards clicks and
            // impression logging.
            fbNativeAd.setAdListener(new AdListener() {
                AbstractNativeAdListener abstractNativeAdListener = new AbstractNativeAdListener
                        (AdNetworkType.FACEBOOK) {};
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {
                    abstractNativeAdListener.onClickedAd(adClientNativeAdView.getContext(), getNativeAd());
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // On the network's impression, both the minimal-display-time flag and the
                    // impression flag are marked as handled by the network, then the ad is
                    // reported as received.
                    setShowedMinimalTimeFromSupportNetwork(true);
                    setImpressionsSentBySupportNetwork(true);
                    abstractNativeAdListener.onReceivedAd(adClientNativeAdView.getContext(), getNativeAd());
                }
            });

            List<View> clickableViews = getNativeAd().getRenderer().getClickableViews(adClientNativeAdView);
            // When the renderer supplies clickable views, only those react to clicks; a null or
            // empty list makes the whole ad view clickable.
            if (clickableViews != null && clickableViews.size() > 0) {
                fbNativeAd.registerViewForInteraction(adClientNativeAdView, clickableViews);
            }
            else {
                fbNativeAd.registerViewForInteraction(adClientNativeAdView);
            }

            // Looked up by the same key fillNativeAd uses for the AdChoices image asset.
            ImageView adChoicesImage = (ImageView)getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "privacy_icon_img_asset");
            if (adChoicesImage != null) {
                // The privacy flag and click handler are set only for a non-empty AdChoices link,
                // the same condition fillNativeAd uses to add the icon.
                if (fbNativeAd.getAdChoicesLinkUrl() != null && fbNativeAd.getAdChoicesLinkUrl().length() > 0)
                {
                    setSupportNetworkHasPrivacyIcon(true);
                    adChoicesImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Uri uri = Uri.parse(fbNativeAd.getAdChoicesLinkUrl());
                            openPolicyPage(adClientNativeAdView.getContext(), uri);
                        }
                    });
                }
            }
        }
    }

    /**
     * Opens the policy link in a browser; NEW_TASK allows starting it from a non-Activity context,
     * the application id extra tags the request with this app's package, and the tab extra asks
     * for no new tab.
     */
    private void openPolicyPage(Context context, Uri policyUrl)
    {
        Intent policyPageIntent = new Intent(Intent.ACTION_VIEW, policyUrl);
        policyPageIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        policyPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        policyPageIntent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        policyPageIntent.putExtra(Browser.EXTRA_CREATE_NEW_TAB, false);
        context.startActivity(policyPageIntent);
    }

    private void fillNativeAd(NativeAd nativeAd)
    {
        this.addImageAsset("icon_img", new ImageAsset(nativeAd.getAdIcon().getUrl(), nativeAd.getAdIcon().getWidth(), nativeAd.getAdIcon().getHeight()));
        this.addImageAsset("main_img", new ImageAsset(nativeAd.getAdCoverImage().getUrl(), nativeAd.getAdCoverImage().getWidth(), nativeAd.getAdCoverImage().getHeight()));

        this.addTextAsset("title_asset", nativeAd.getAdTitle());
        this.addTextAsset("subtitle_asset", nativeAd.getAdSubtitle());
        this.addTextAsset("description_asset", nativeAd.getAdBody());
        if (nativeAd.getAdStarRating() != null)
            this.addTextAsset("rating_asset", String.valueOf((nativeAd.getAdStarRating().getValue() * 5) / nativeAd.getAdStarRating().getScale()));
        this.addTextAsset("sponsored_asset", nativeAd.getAdSocialContext());
        this.addTextAsset("cta_asset", nativeAd.getAdCallToAction());

        // The privacy icon asset exists only when the AdChoices link is non-empty.
        if (nativeAd.getAdChoicesLinkUrl() != null && nativeAd.getAdChoicesLinkUrl().length() > 0)
            this.addImageAsset("privacy_icon_img_asset", new ImageAsset(nativeAd.getAdChoicesIcon().getUrl(), nativeAd.getAdChoicesIcon().getWidth(), nativeAd.getAdChoicesIcon().getHeight()));
    }

    /**
     * Returns true, paired with the impression callback in render that sets the
     * minimal-display-time flag.
     */
    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        return true;
    }
}
