/*
 * Adapts a MoPub native ad request to the SDK's native ad flow. load builds a MoPubNative request
 * with targeting keywords and a set of desired assets, and registers a renderer that accepts only
 * StaticNativeAd. When an ad arrives, its fields are copied into the SDK's named image and text
 * assets, the ad is stored, and the listener is told it loaded. render then attaches MoPub's event
 * listener, passes clicks on the SDK view into the stored ad by reflection, and sets up the
 * privacy icon. sendImpressionsFromSupportNetwork asks MoPub to record an impression, and the
 * isSendingImpression flag, cleared in onImpression, keeps a second call from starting while one
 * is pending.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.mopub.common.Preconditions;
import com.mopub.common.UrlAction;
import com.mopub.common.UrlHandler;
import com.mopub.common.util.Drawables;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeClickHandler;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.StaticNativeAd;

import java.lang.reflect.Method;
import java.util.EnumSet;

public class MoPubNativeAdapter extends NativeAdAdapter {

    
    private String adUnitId;
    private NativeAd mopubNativeAd;
    private MoPubNative moPubNative;
    /**
     * Set to true when an impression call starts and back to false only in MoPub's onImpression
     * callback; while it is true, further sendImpressionsFromSupportNetwork calls return at once.
     */
    private boolean isSendingImpression=false;
    
    public MoPubNativeAdapter(@NonNull Context context, @NonNull AdClientNativeAd ad, String adUnitId) throws Exception {
        super(context, ad);
        this.adUnitId=adUnitId;
        
        // Any context that is not an Activity makes the constructor throw a plain Exception, so no
        // adapter is produced from an application context.
        if(!(context instanceof Activity)) {
            throw new Exception("Context not is instance of Activity");
        }
    }

    @Override
    public void load(@NonNull final Context context) throws Exception {
        MoPubNative.MoPubNativeNetworkListener moPubNativeNetworkListener= new MoPubNative.MoPubNativeNetworkListener() {
            
            @Override
            public void onNativeLoad(NativeAd ad) {

                AdClientLog.d("AdClientSDK","[MO_PUB] [NATIVE] " + "onNativeLoad");
                
                // The cast relies on the loaded ad wrapping a StaticNativeAd; the renderer
                // registered in load accepts only that type.
                StaticNativeAd staticNativeAd = (StaticNativeAd) ad.getBaseNativeAd();
                // Assets are filled before the ad is stored and before onLoadedAd runs, so the
                // listener sees a complete set of assets.
                fillStaticNativeAd(staticNativeAd);
                
                MoPubNativeAdapter.this.mopubNativeAd  = ad;
                abstractNativeAdListener.onLoadedAd(context, getNativeAd(), true);
            }
            
            @Override
            public void onNativeFail(NativeErrorCode errorcode) {
                
                AdClientLog.d("AdClientSDK","[MO_PUB] [NATIVE] " + "onNativeFail: "+(errorcode!=null? errorcode.toString():(""))
                        );

                // The error code's text becomes the failure message; a null code passes null here,
                // while the log line shows an empty string.
                abstractNativeAdListener.onFailedToReceiveAd(
                        context, nativeAd, errorcode!=null? errorcode.toString(): null
                        );
            }
        };
        

        // The mopubNativeAd field stays null until onNativeLoad assigns the loaded NativeAd. The
        // request is kept in moPubNative so that destroy can end it.
        moPubNative = new MoPubNative(context, adUnitId, moPubNativeNetworkListener);
        
        
        // STAR_RATING in this set feeds rating_asset, which fillStaticNativeAd leaves null when
        // MoPub returns no rating.
        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(                        
                RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.STAR_RATING
                );

        
        RequestParameters.Builder builder = new RequestParameters.Builder();
        
        TargetingParams targetingParams = nativeAd.getParamParser().getTargetingParams();
        

        //TARGETING        
        if(targetingParams!=null) {
            if(targetingParams.getLocation()!=null) {
                builder.location(targetingParams.getLocation());
            }
            // Keywords are joined as key:value pairs separated by commas, e.g. age 30 and a female
            // gender give "m_age:30,m_gender:f". An age of 0 or less is left out, and with neither
            // age nor gender no keywords are set at all.
            StringBuilder sb = new StringBuilder();
            
            if(targetingParams.getAge()>0 ) {
                sb.append("m_age:");
                sb.append(targetingParams.getAge());
            }
            
            if(targetingParams.getGender()!=null ) {
                
                if(sb.length()>0) {
                    sb.append(",");
                }
                sb.append("m_gender:");
                // Any gender other than MALE is sent as "f".
                sb.append(targetingParams.getGender()==Gender.MALE? ("m"):("f"));
            }
            
            String keyWords= sb.toString();
            if(keyWords.length()>0) {
                builder.keywords(keyWords);
            }
            
        }
        

        builder.desiredAssets(desiredAssets);
        
        // supports returns true only for StaticNativeAd instances; the two view methods draw
        // nothing, because layout goes through the SDK's renderer using the assets from
        // fillStaticNativeAd.
        moPubNative.registerAdRenderer(new MoPubAdRenderer() {
            @Override
            public boolean supports(@NonNull BaseNativeAd nativeAd) {
                Preconditions.checkNotNull(nativeAd);
                
                if (nativeAd instanceof StaticNativeAd) {
                    return true;
                } else {
                    return false;
                }
            }
    
            @NonNull
            @Override
            public View createAdView(@NonNull Context context, @Nullable ViewGroup parent) {
                return null;
            }
    
            @Override
            public void renderAdView(@NonNull View view, @NonNull BaseNativeAd baseNativeAd) {
                return;
            }
        });
        
        // The request is sent last, after targeting, desired assets and the renderer are all in
        // place.
        moPubNative.makeRequest(builder.build());
        
    }
    
    
    /**
     * Image assets take only the URL from MoPub and are given a size of 0 by 0. The privacy icon
     * is added with its image URL, which may be null, only when a click-through URL exists;
     * otherwise the key receives a null asset.
     */
    private void fillStaticNativeAd(StaticNativeAd staticNativeAd) {
        addImageAsset("icon_img", new ImageAsset(staticNativeAd.getIconImageUrl(), 0, 0));
        addImageAsset("main_img", new ImageAsset(staticNativeAd.getMainImageUrl(), 0, 0));
        addTextAsset("title_asset", staticNativeAd.getTitle());
        addTextAsset("description_asset", staticNativeAd.getText());
        addTextAsset("cta_asset", staticNativeAd.getCallToAction());
        // A rating is turned into text with String.valueOf, e.g. 4.5 becomes "4.5"; a missing
        // rating gives a null text asset rather than the string "null".
        addTextAsset("rating_asset", staticNativeAd.getStarRating()!=null?String.valueOf(staticNativeAd.getStarRating()):null);
        if(staticNativeAd.getPrivacyInformationIconClickThroughUrl()!=null) {
            addImageAsset("privacy_icon_img_asset", new ImageAsset(staticNativeAd.getPrivacyInformationIconImageUrl(), 0, 0));
        }
        else {
            addImageAsset("privacy_icon_img_asset", null);
        }
        
    }
    
    @Override
    public void destroy() {
        // Both the request and the loaded ad are checked for null, since destroy can run before
        // load or before any ad has arrived.
        if(moPubNative!=null) {
            moPubNative.destroy();
        }
        if(mopubNativeAd!=null) {
            mopubNativeAd.destroy();
        }
    }
    
    
    /**
     * A single listener tagged MO_PUB is shared by the load and render callbacks, so load,
     * impression and click events all report through it.
     */
    private final AbstractNativeAdListener abstractNativeAdListener = new AbstractNativeAdListener(AdNetworkType.MO_PUB) {};

    
    @Override
    synchronized protected void render(@NonNull final AdClientNativeAdView adClientNativeAdView) {
        adClientNativeAdView.setCurrentSupportView(null);

        if(mopubNativeAd!=null) {
            // onImpression marks impressions as sent by the network, reports the received ad and
            // clears isSendingImpression. onClick opens the click destination and reports a click
            // only when that URL is non-empty.
            mopubNativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {

                @Override
                public void onImpression(View view) {
                    AdClientLog.d("AdClientSDK","[MO_PUB] [NATIVE] " + "onImpression");
                    setImpressionsSentBySupportNetwork(true);
                    abstractNativeAdListener.onReceivedAd(view.getContext(), getNativeAd());
                    isSendingImpression = false;
                }
                
                @Override
                public void onClick(View view) {
                    AdClientLog.d("AdClientSDK","[MO_PUB] [NATIVE] " + "onClick");
                    
                    String clickUrl = ((StaticNativeAd) mopubNativeAd.getBaseNativeAd()).getClickDestinationUrl();
                    if (!TextUtils.isEmpty(clickUrl)) {
                        new NativeClickHandler(view.getContext()).openClickDestinationUrl(clickUrl, view);
                        
                        abstractNativeAdListener.onClickedAd(view.getContext(), getNativeAd());
                    }
                }
            });
        }



        // A click on the SDK view is passed to the stored ad's handleClick(View). The method is
        // found with getDeclaredMethod, which searches only the methods declared on the ad's
        // runtime class, and is made accessible for the call. Any exception is logged, and the
        // click goes no further.
        getNativeAd().getRenderer().setOnClickListener(adClientNativeAdView, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mopubNativeAd == null) return;
                try {
                    Method method = mopubNativeAd.getClass().getDeclaredMethod("handleClick", View.class);
                    method.setAccessible(true);
                    method.invoke(mopubNativeAd, adClientNativeAdView);
                    method.setAccessible(false);
                } catch (Exception e) {
                    AdClientLog.e("AdClientSDK","Error retrieving MoPub native clickTrackers: "+e.getMessage(), e);
                }
            }
        });
        
        
        //privacy icon
        if (mopubNativeAd != null) {
            // The view under the "privacy_icon_img_asset" key is cast to ImageView, so it must be
            // an ImageView or absent.
            ImageView privacyImage= ((ImageView)getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "privacy_icon_img_asset"));

            if(privacyImage!=null) {
                
                final String clickThroughUrl=((StaticNativeAd) mopubNativeAd.getBaseNativeAd()).getPrivacyInformationIconClickThroughUrl();
                
                // A click-through URL marks the network as having a privacy icon. When MoPub
                // supplies no icon image, MoPub's built-in privacy drawable is set instead.
                if(clickThroughUrl!=null) {
                    setSupportNetworkHasPrivacyIcon(true);
                    
                    //If MoPub do not return the icon, then set the default
                    if(((StaticNativeAd) mopubNativeAd.getBaseNativeAd()).getPrivacyInformationIconImageUrl() == null) {
                        privacyImage.setImageDrawable(Drawables.NATIVE_PRIVACY_INFORMATION_ICON.createDrawable(adClientNativeAdView.getContext()));
                    }
                    //set click handler
                    privacyImage.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // The handler accepts the listed URL actions, ranging from the native
                            // or in-app browser to deep links with fallback.
                            new UrlHandler.Builder().withSupportedUrlActions(
                                    UrlAction.IGNORE_ABOUT_SCHEME,
                                    UrlAction.OPEN_NATIVE_BROWSER,
                                    UrlAction.OPEN_IN_APP_BROWSER,
                                    UrlAction.HANDLE_SHARE_TWEET,
                                    UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
                                    UrlAction.FOLLOW_DEEP_LINK
                                    ).build().handleUrl(adClientNativeAdView.getContext(), clickThroughUrl);
                        }
                    });
                }
                else {
                    // Without a click-through URL, the network is marked as having no privacy
                    // icon. When no privacy ImageView exists, neither flag call is made.
                    setSupportNetworkHasPrivacyIcon(false);
                }
            }
            
        }
        
    }
    
    @Override
    synchronized public void sendImpressionsFromSupportNetwork(AdClientNativeAdView adClientNativeAdView) {
        // Returns early while an impression is in progress or sent, or before an ad has loaded.
        if(isSendingImpression || isImpressionsSentBySupportNetwork() || mopubNativeAd==null) return;
        
        // The flag is raised before the reflective recordImpression(View) call, which is resolved
        // and invoked the same way as handleClick in render.
        isSendingImpression = true;
        try {
            Method method = mopubNativeAd.getClass().getDeclaredMethod("recordImpression", View.class);
            method.setAccessible(true);
            method.invoke(mopubNativeAd, adClientNativeAdView);
            method.setAccessible(false);
        } catch (Exception e) {
            AdClientLog.e("AdClientSDK","Error retrieving MoPub native clickTrackers: "+e.getMessage(), e);
        }

    }

    
    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        // Returns false, so the SDK does not wait for a minimal shown time signalled by this
        // network.
        return false;
    }
}
