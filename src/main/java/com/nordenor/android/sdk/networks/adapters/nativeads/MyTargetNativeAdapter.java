/*
 * Requests a myTarget native ad for a slot id and maps its promo banner into the SDK's native
 * assets. load creates the ad, applies age, gender and language targeting, turns off automatic
 * image and video loading, sets a listener and starts the request. render keeps a weak reference
 * to the view and re-registers it with the ad. myTarget's onShow then reports the impression once
 * a view has been rendered. destroy unregisters the view and drops the ad, so render does nothing
 * until load runs again.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AbstractNativeAdListener;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdAdapter;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;
import com.my.target.ads.CustomParams;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.my.target.nativeads.models.ImageData;

import java.lang.ref.WeakReference;

public class MyTargetNativeAdapter extends NativeAdAdapter {

    private NativeAd myTargetNativeAd;
    private int slotId;
    private WeakReference<AdClientNativeAdView> viewWeakReference;

    public MyTargetNativeAdapter(@NonNull Context context, @NonNull AdClientNativeAd nativeAd, int slotId) throws Exception {
        super(context, nativeAd);
        this.slotId=slotId;
    }

    @Override
    public void load(@NonNull final Context context) throws Exception {
        // Each load builds a new NativeAd for the slot, and the listener below closes over this
        // load's context.
        myTargetNativeAd = new NativeAd(slotId, context);

        setUpCustomParams(myTargetNativeAd.getCustomParams(), getNativeAd().getParamParser().getTargetingParams());
        
        // myTarget does not fetch images or video itself; fillNative copies only their URLs and
        // sizes into assets.
        myTargetNativeAd.setAutoLoadImages(false);
        myTargetNativeAd.setAutoLoadVideo(false);
        myTargetNativeAd.setListener(new NativeAd.NativeAdListener() {

            AbstractNativeAdListener delegate = new AbstractNativeAdListener(AdNetworkType.MY_TARGET) {};
            
            @Override
            public void onVideoPlay(NativeAd nAd) {
                AdClientLog.d("AdClientSDK","[MY_TARGET] [NATIVE] " +"onVideoPlay");
            }

            @Override
            public void onVideoPause(NativeAd nAd) {
                AdClientLog.d("AdClientSDK","[MY_TARGET] [NATIVE] " +"onVideoPause");
            }

            @Override
            public void onVideoComplete(NativeAd nAd) {
                AdClientLog.d("AdClientSDK","[MY_TARGET] [NATIVE] " +"onVideoComplete");
            }

            @Override
            public void onLoad(NativeAd nAd) {
                AdClientLog.d("AdClientSDK","[MY_TARGET] [NATIVE] " +"onLoad");
                fillNative(nAd);
                delegate.onLoadedAd(context, getNativeAd(), true);                
            }

            @Override
            public void onNoAd(String s, NativeAd nAd) {
                AdClientLog.d("AdClientSDK","[MY_TARGET] [NATIVE] " +"onNoAd");
                delegate.onFailedToReceiveAd(context, getNativeAd(), s);
            }

            @Override
            public void onClick(NativeAd nAd) {
                AdClientLog.d("AdClientSDK","[MY_TARGET] [NATIVE] " +"onClick");
                // A click is dropped when no rendered view is held, or when it has been
                // garbage-collected.
                if(viewWeakReference==null || viewWeakReference.get()==null) return;
                delegate.onClickedAd(viewWeakReference.get().getContext(), getNativeAd());
            }

            @Override
            public void onShow(NativeAd ad) {
                AdClientLog.d("AdClientSDK","[MY_TARGET] [NATIVE] " +"onShow");

                //notify about show ad
                if(!isImpressionsSentBySupportNetwork() && viewWeakReference!=null && viewWeakReference.get()!=null ) {
                    setShowedMinimalTimeFromSupportNetwork(true);
                    setImpressionsSentBySupportNetwork(true);
                    delegate.onReceivedAd(context, getNativeAd());
                }
            }
        });
        
        myTargetNativeAd.load();
        
    }
    
    /**
     * MALE is sent as 1 and any other gender as 2. An age of 0 or less and a null language are not
     * sent, and nothing is set when either argument is null.
     */
    private void setUpCustomParams(CustomParams customParams,  TargetingParams targetingParams) {
        if(customParams!=null && targetingParams!=null) {
            if(targetingParams.getAge()>0) {
                customParams.setAge(targetingParams.getAge());
            }
            if(targetingParams.getGender()!=null) {
                customParams.setGender(targetingParams.getGender()==Gender.MALE? (1): (2));
            }
            if(targetingParams.getLanguage()!=null) {
                customParams.setLang(targetingParams.getLanguage());
            }
        }
    }
    
    /**
     * Title, description and call-to-action text are added whatever the banner holds, and image
     * sizes are taken from myTarget's ImageData.
     */
    private void fillNative(NativeAd nAd) {
        
        // Icon and image are optional.
        NativePromoBanner nb=nAd.getBanner();
        
        addTextAsset("title_asset", nb.getTitle());
        addTextAsset("description_asset", nb.getDescription());

        nb.getAgeRestrictions();
        nb.getDisclaimer();
        nb.getAdvertisingLabel();
        

        ImageData icon= nb.getIcon();
        if (icon != null) {
            addImageAsset("icon_img", new ImageAsset(icon.getUrl(), icon.getWidth(), icon.getHeight()));
        }
        ImageData img= nb.getImage();
        if (img != null) {
            addImageAsset("main_img", new ImageAsset(img.getUrl(), img.getWidth(), img.getHeight()));
        }
        
        addTextAsset("cta_asset", nb.getCtaText());
        
        // A "store" banner adds its rating and uses its category as the subtitle, and a "web"
        // banner uses its domain as the subtitle. Any other navigation type adds neither a rating
        // nor a subtitle.
        if (nb.getNavigationType().equals("store")) {
            addTextAsset("rating_asset", String.valueOf(nb.getRating()));
            nb.getVotes();
            
            
            addTextAsset("subtitle_asset", nb.getCategory());
            nb.getSubcategory();
            
            
        } else if (nb.getNavigationType().equals("web")) {
            addTextAsset("subtitle_asset", nb.getDomain());
        }
    }
    
    @Override
    protected void render(@NonNull AdClientNativeAdView adClientNativeAdView) {
        if(myTargetNativeAd != null) {
            viewWeakReference = new WeakReference<AdClientNativeAdView>(adClientNativeAdView);
            // The previous view is unregistered first, so that when render runs again the ad stays
            // bound only to the newest view.
            myTargetNativeAd.unregisterView();
            myTargetNativeAd.registerView(adClientNativeAdView, getNativeAd().getRenderer().getClickableViews(adClientNativeAdView));
        }
    }
    
    @Override 
    public void destroy() {
        if(myTargetNativeAd != null) {
            myTargetNativeAd.unregisterView();
        }
        // Clearing the ad makes a later render skip registration until load creates a new ad.
        myTargetNativeAd=null;
        super.destroy();
    }
    
    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        // Returns true, so the SDK waits for the shown-time signal that onShow raises with
        // setShowedMinimalTimeFromSupportNetwork.
        return true;
    }
    
}
