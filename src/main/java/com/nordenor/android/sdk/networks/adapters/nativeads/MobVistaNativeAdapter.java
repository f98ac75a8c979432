/*
 * Loads one MobVista native campaign and exposes it through the SDK's native ad assets. The
 * constructor requires an Activity context, initialises the MobVista SDK with the app id and key,
 * and builds a native handler. The handler's listener acts only on the first load result, guarded
 * by isReceivedCallback. load starts the request; a successful result fills the assets from the
 * first campaign and stores it. render then registers the clickable views with that campaign, and
 * clicks are reported using a weak reference to the last rendered view.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AbstractNativeAdListener;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdAdapter;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mobvista.msdk.out.NativeListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//Class for Mobvista Native.
public class MobVistaNativeAdapter extends NativeAdAdapter {

    private Campaign mCampaign;
    private MvNativeHandler nativeHandle;
    /**
     * The reference is weak, so the adapter does not keep the rendered view alive; render sets it
     * and onAdClick reads it.
     */
    private WeakReference<AdClientNativeAdView> viewReference;
    /**
     * Set by whichever of onAdLoadError or onAdLoaded arrives first, and never reset. Later load
     * callbacks are dropped, so a second load on the same adapter reports nothing.
     */
    private boolean isReceivedCallback=false;
    
    
    public MobVistaNativeAdapter(@NonNull final Context context, @NonNull final AdClientNativeAd nativeAd, String appId, String appKey, String unitId) throws Exception{
        super(context, nativeAd);
        
        if(!(context instanceof Activity)) {
            throw new Exception("Context not is instance of Activity");
        }
        
        MobVistaSDK mobVistaSDK= MobVistaSDKFactory.getMobVistaSDK();
        // The MobVista SDK is initialised here in the constructor, before the native handler is
        // built from it.
        mobVistaSDK.init(mobVistaSDK.getMVConfigurationMap(appId, appKey), context);
        
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("layout_type", 0);
        properties.put("unit_id", unitId);
        properties.put("isPreloadImg", false);
        properties.put("ad_num", 1);

        
        // The handler's properties come from MvNativeHandler for this unit id, with ad_num set to
        // 1 so that a single campaign is requested.
        Map<String, Object> nativeProperties = MvNativeHandler.getNativeProperties(unitId);
        
        nativeProperties.put("ad_num", 1);
        
        nativeHandle = new MvNativeHandler(nativeProperties,context);        
        nativeHandle.setAdListener(new NativeListener.NativeAdListener() {
            
            // This listener is tagged MOBVISTA and lives inside the handler's callback object, so
            // all load and click reports go through it.
            private final AbstractNativeAdListener abstractNativeAdListener = new AbstractNativeAdListener(AdNetworkType.MOBVISTA) {};

            @Override
            public void onAdLoadError(String message) {
                AdClientLog.d("AdClientSDK", "[MOBVISTA] [NATIVE] onAdLoadError message = " + message);
                if(!isReceivedCallback) {
                    isReceivedCallback=true;
                    abstractNativeAdListener.onFailedToReceiveAd(context, nativeAd, message);
                }
            }
            
            @Override
            public void onAdLoaded(List<Campaign> campaigns, int i) {

                AdClientLog.d("AdClientSDK", "[MOBVISTA] [NATIVE]" + ": " + "onAdLoaded");

                if(isReceivedCallback) {
                    return;
                } else {
                    isReceivedCallback = true;
                }
                
                // Only the first campaign is used. A null or empty list is reported as a failure
                // with the message "No campaign...".
                if (campaigns != null && campaigns.size() > 0) {
                    AdClientLog.d("AdClientSDK", "[MOBVISTA] [NATIVE] " + "onAdLoaded : campaigns.size() = " + campaigns.size());
                    fillNativeAd(campaigns.get(0));
                    mCampaign = campaigns.get(0);
                    
                    abstractNativeAdListener.onLoadedAd(context, nativeAd, true);
                } else {
                    AdClientLog.d("AdClientSDK", "[MOBVISTA]  [NATIVE]" + "onAdLoaded: " + "No campaign...");
                    abstractNativeAdListener.onFailedToReceiveAd(context, nativeAd, "No campaign...");
                }
            }

            @Override
            public void onAdFramesLoaded(List<Frame> frames) {
                AdClientLog.d("AdClientSDK", "[MOBVISTA] [NATIVE] " + "onAdFramesLoaded");
            }

            @Override
            public void onAdClick(Campaign campaign) {
                AdClientLog.d("AdClientSDK", "[MOBVISTA] [NATIVE] " + "onAdClick");
                // A click is dropped when render has never run or the rendered view has been
                // garbage-collected.
                if(viewReference==null || viewReference.get()==null) return;
                abstractNativeAdListener.onClickedAd(viewReference.get().getContext(), nativeAd);
            }
        });
        
    }
    
    
    
    
    @Override
    public void load(@NonNull Context context) throws Exception {
        //load mobvista native ad
        nativeHandle.load();
    }
    
    /**
     * Image assets get a size of 0 by 0 with only their URLs. The rating is always added,
     * converted to text with String.valueOf.
     */
    private void fillNativeAd(Campaign campaign) {
        
        addImageAsset("icon_img", new ImageAsset(campaign.getIconUrl(), 0, 0));
        addImageAsset("main_img", new ImageAsset(campaign.getImageUrl(), 0, 0));
        addTextAsset("title_asset", campaign.getAppName());
        addTextAsset("description_asset", campaign.getAppDesc());
        addTextAsset("rating_asset", String.valueOf(campaign.getRating()));
        addTextAsset("cta_asset", campaign.getAdCall());
    }
    
    
    @Override
    synchronized protected void render(@NonNull final com.nordenor.android.sdk.nativeads.AdClientNativeAdView adClientNativeAdView) {
        adClientNativeAdView.setCurrentSupportView(null);
        
        //handle click
        if(nativeHandle!=null) {
            viewReference = new WeakReference<AdClientNativeAdView>(adClientNativeAdView);
            // The renderer's clickable views are registered with the campaign stored in
            // onAdLoaded, and the view is kept for onAdClick.
            nativeHandle.registerView(adClientNativeAdView, getNativeAd().getRenderer().getClickableViews(adClientNativeAdView), mCampaign);
        }
        
        // This network never reports a privacy icon.
        setSupportNetworkHasPrivacyIcon(false);
    }
    
    @Override
    public void destroy() {
        // The handler is released and the campaign dropped before the base class's destroy runs.
        if (nativeHandle != null)
            nativeHandle.release();

        mCampaign = null;
        super.destroy();
    }
    
    @Override
    public boolean isImpressionsSentBySupportNetwork() {
        // Always reports impressions as already sent by the network, whatever has been displayed.
        return true;
    }
    
    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        return false;
    }
}
