/*
 * Adapts an InMobi native ad to the SDK's NativeAdAdapter contract. load first applies the
 * application id and targeting to the InMobi SDK, then creates and loads an InMobiNative whose
 * listener parses its JSON content into icon, image and text assets and a click URL. render binds
 * the ad view to the native object and keeps a weak reference to the view, which the load listener
 * uses to report clicks. render also reports impressions from InMobi's event listener and hands
 * clicks to InMobi's landing-page handling. destroy unbinds the last rendered view if it still
 * exists.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.nordenor.android.sdk.location.LocationProvider;
import com.nordenor.android.sdk.nativeads.AbstractNativeAdListener;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdAdapter;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class InMobiNativeAdapter extends NativeAdAdapter {

    /**
     * Created in load, so render does nothing until load has run.
     */
    private InMobiNative inMobiNative;

    private String applicationId;
    private long placementId;

    /**
     * Held weakly so the adapter does not keep the view alive; click reporting and destroy skip
     * their work once it is cleared.
     */
    @SuppressWarnings("WeakerAccess")
    WeakReference<AdClientNativeAdView> viewReference;

    public InMobiNativeAdapter(Context context, AdClientNativeAd nativeAd, String applicationId, long placementId) throws Exception {
        super(context, nativeAd);

        this.applicationId = applicationId;
        this.placementId = placementId;

        // Requires an Activity; load also casts its context to Activity when creating the
        // InMobiNative.
        if (!(context instanceof Activity)) {
            throw new Exception("Context not is instance of Activity");
        }
    }

    @Override
    public void load(@NonNull final Context context) throws Exception {

        // SDK-wide settings are applied before the native ad is created and loaded.
        init(context, applicationId, getNativeAd().getParamParser().getTargetingParams());

        this.inMobiNative = new InMobiNative((Activity) context, placementId, new InMobiNative.NativeAdListener() {
            AbstractNativeAdListener abstractNativeAdListener = new AbstractNativeAdListener(AdNetworkType.IN_MOBI_V3) {
            };

            @Override
            public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                // Missing or malformed content throws inside fillNativeAdContent and is reported
                // here as a failed load instead of escaping the callback.
                try {
                    fillNativeAdContent(inMobiNative);
                    abstractNativeAdListener.onLoadedAd(context, getNativeAd(), true);
                } catch (Exception ex) {
                    abstractNativeAdListener.onFailedToReceiveAd(context, getNativeAd(), ex.getMessage());
                }
            }

            @Override
            public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                abstractNativeAdListener.onFailedToReceiveAd(context, getNativeAd(), inMobiAdRequestStatus != null ? inMobiAdRequestStatus.getMessage() : null);
            }


            @Override
            public void onAdDismissed(InMobiNative inMobiNative) {
                AdClientLog.d("AdClientSDK", "[InMobi] onAdDisplayed");
            }

            @Override
            public void onAdDisplayed(InMobiNative inMobiNative) {
            }

            @Override
            public void onUserLeftApplication(InMobiNative inMobiNative) {
                AdClientLog.d("AdClientSDK", "[InMobi] onUserLeftApplication");
                // Leaving the application is treated as the click; it is reported only while the
                // rendered view is reachable, since its context is needed.
                if (viewReference != null && viewReference.get() != null) {
                    abstractNativeAdListener.onClickedAd(viewReference.get().getContext(), getNativeAd());
                }
            }
        });

        inMobiNative.load();
    }

    /**
     * Without a location in the targeting, or with no targeting at all, the last location from
     * LocationProvider is used when one exists. Birth year is set only when positive, any gender
     * other than MALE becomes FEMALE, and interests are comma-joined, e.g. ["sports","music"]
     * becomes "sports,music".
     */
    private void init(Context context, String appId, TargetingParams targetingParams) {
        InMobiSdk.init(context, appId);

        if (targetingParams != null) {
            if (targetingParams.getLocation() != null) {
                InMobiSdk.setLocation(targetingParams.getLocation());
            }
            else {
                if (LocationProvider.getInstance().getLastLocation() != null) {
                    InMobiSdk.setLocation(LocationProvider.getInstance().getLastLocation());
                }
            }

            // Age is passed without the positive check applied to birth year.
            InMobiSdk.setAge(targetingParams.getAge());

            if (targetingParams.getBirthYear() > 0) {
                InMobiSdk.setYearOfBirth(targetingParams.getBirthYear());
            }

            if (targetingParams.getGender() != null) {
                InMobiSdk.setGender(targetingParams.getGender() == Gender.MALE ? InMobiSdk.Gender.MALE : InMobiSdk.Gender.FEMALE);
            }

            if (targetingParams.getInterests() != null) {
                InMobiSdk.setInterests(TextUtils.join(",", targetingParams.getInterests()));
            }
            if (targetingParams.getLanguage() != null) {
                InMobiSdk.setLanguage(targetingParams.getLanguage());
            }
        }
        else {
            if (LocationProvider.getInstance().getLastLocation() != null) {
                InMobiSdk.setLocation(LocationProvider.getInstance().getLastLocation());
            }
        }
    }

    private void fillNativeAdContent(InMobiNative inMobiNative) throws Exception {
        // Content must be a String holding JSON; anything else throws, and a malformed string
        // makes the JSONObject constructor throw.
        if (inMobiNative.getAdContent() == null || !(inMobiNative.getAdContent() instanceof String)) {
            throw new Exception("No valid content");
        }
        JSONObject adContent = new JSONObject((String) inMobiNative.getAdContent());

        JSONObject icon = adContent.optJSONObject("icon");
        if (icon != null) {
            // The null fallback leaves the URL null when absent, and optInt yields 0 for a missing
            // width or height.
            addImageAsset("icon_img", new ImageAsset(icon.optString("url", null),
                    icon.optInt("width"), icon.optInt("height")));
        }
        JSONObject screenshots = adContent.optJSONObject("screenshots");
        if (screenshots != null) {
            addImageAsset("main_img", new ImageAsset(screenshots.optString("url", null),
                    screenshots.optInt("width"), screenshots.optInt("height")));
        }

        addTextAsset("title_asset", adContent.optString("title"));
        // Subtitle and sponsored text are set explicitly to null.
        addTextAsset("subtitle_asset", null);
        addTextAsset("description_asset", adContent.optString("description"));
        // optDouble returns NaN for a missing rating, so the stored text is then "NaN".
        addTextAsset("rating_asset", String.valueOf(adContent.optDouble("rating")));
        addTextAsset("sponsored_asset", null);
        addTextAsset("cta_asset", adContent.optString("cta"));

        // optString returns an empty string when landingURL is missing.
        setClickUrl(adContent.optString("landingURL"));
    }

    @Override
    protected synchronized void render(@NonNull final AdClientNativeAdView adClientNativeAdView) {
        adClientNativeAdView.setCurrentSupportView(null);
        if (inMobiNative != null) {
            // Binds this view so InMobi tracks it; destroy unbinds it through viewReference.
            InMobiNative.bind(adClientNativeAdView, inMobiNative);

            viewReference = new WeakReference<>(adClientNativeAdView);

            // On InMobi's impression, both the minimal-display-time and impression flags are
            // marked as handled by the network before the ad is reported as received.
            inMobiNative.setNativeAdEventListener(new InMobiNative.NativeAdEventsListener() {
                @Override
                public void onAdImpressed(InMobiNative inMobiNative) {
                    AdClientLog.d("AdClientSDK", "[InMobi] [NATIVE]: onAdImpressed");
                    AbstractNativeAdListener abstractNativeAdListener = new AbstractNativeAdListener(AdNetworkType.IN_MOBI_V3) {
                    };
                    setShowedMinimalTimeFromSupportNetwork(true);
                    setImpressionsSentBySupportNetwork(true);

                    abstractNativeAdListener.onReceivedAd(adClientNativeAdView.getContext(), getNativeAd());
                }
            });

            getNativeAd().getRenderer().setOnClickListener(adClientNativeAdView, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are passed to InMobi with an empty parameter map; the SDK click event
                    // is reported from onUserLeftApplication.
                    inMobiNative.reportAdClickAndOpenLandingPage(new HashMap<String, String>());
                }
            });
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Unbinds only while the weakly held view still exists.
        if (this.viewReference != null && viewReference.get() != null) {
            InMobiNative.unbind(viewReference.get());
        }
    }

    /**
     * Returns true, paired with onAdImpressed setting the minimal-display-time flag.
     */
    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        return true;
    }
}
