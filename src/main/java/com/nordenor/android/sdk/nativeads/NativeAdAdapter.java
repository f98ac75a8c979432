package com.nordenor.android.sdk.nativeads;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the network adapters: one adapter loads one ad of its network into its assets, which
 * AdClientNativeAd puts into the bound views before the adapter's render wires the network to the
 * view.
 */
public abstract class NativeAdAdapter {

    protected AdClientNativeAd nativeAd;

    /**
     * LinkedHashMap keeps the order assets were added, so iterating them follows that order.
     */
    private final Map<String, String> textAssets = new LinkedHashMap<String, String>();
    private final Map<String, ImageAsset> imageAssets = new LinkedHashMap<String, ImageAsset>();
    private String clickUrl;
    private boolean supportNetworkHasPrivacyIcon;
    /**
     * Volatile, so a value written on one thread is seen by reads on another without locking.
     */
    private volatile boolean impressionsSentBySupportNetwork;
    private volatile boolean showedMinimalTimeFromSupportNetwork;

    public NativeAdAdapter(Context context, AdClientNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public AdClientNativeAd getNativeAd() {
        return nativeAd;
    }

    /**
     * @param asset null leaves the key's view as it is
     */
    public void addImageAsset(String key, ImageAsset asset) {
        // Adding a key again replaces its earlier asset.
        imageAssets.put(key, asset);
    }

    /**
     * @param text null shows as empty text
     */
    public void addTextAsset(String key, String text) {
        // Adding a key again replaces its earlier text.
        textAssets.put(key, text);
    }

    /**
     * The URL a click on a clickable view opens, for networks that do not handle clicks themselves.
     */
    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setSupportNetworkHasPrivacyIcon(boolean supportNetworkHasPrivacyIcon) {
        this.supportNetworkHasPrivacyIcon = supportNetworkHasPrivacyIcon;
    }

    public void setImpressionsSentBySupportNetwork(boolean impressionsSentBySupportNetwork) {
        this.impressionsSentBySupportNetwork = impressionsSentBySupportNetwork;
    }

    /**
     * True when the network counts the impression itself, so the adapter does not send it again.
     */
    public boolean isImpressionsSentBySupportNetwork() {
        return impressionsSentBySupportNetwork;
    }

    public void setShowedMinimalTimeFromSupportNetwork(boolean showedMinimalTimeFromSupportNetwork) {
        this.showedMinimalTimeFromSupportNetwork = showedMinimalTimeFromSupportNetwork;
    }

    boolean isShowedMinimalTimeFromSupportNetwork() {
        return showedMinimalTimeFromSupportNetwork;
    }

    /**
     * Asks the network for an ad; the answer comes through an AbstractNativeAdListener.
     */
    public abstract void load(Context context) throws Exception;

    /**
     * Wires the network (clicks, impressions, its own views) to the rendered view.
     */
    protected abstract void render(AdClientNativeAdView adView);

    public void destroy() {
        // Only the assets are dropped; clickUrl, the flags and nativeAd stay as they were.
        textAssets.clear();
        imageAssets.clear();
    }

    /**
     * True when the network tells by itself when the ad was shown long enough
     * (setShowedMinimalTimeFromSupportNetwork), so the SDK waits for it.
     */
    public abstract boolean waitForShowedMinimalTimeFromSupportNetwork();

    /**
     * Called once the view was seen long enough, for networks that must be told of the impression.
     */
    public void sendImpressionsFromSupportNetwork(AdClientNativeAdView adView) {
    }

    /**
     * @return false when the binder lacks a view this network requires
     */
    public boolean isRequiredViewsPresent() {
        // Default for networks that require no particular view.
        return true;
    }

    Map<String, String> getTextAssets() {
        // The live map, not a copy: changes made through it change the adapter's assets.
        return textAssets;
    }

    Map<String, ImageAsset> getImageAssets() {
        // The live map, not a copy: changes made through it change the adapter's assets.
        return imageAssets;
    }

    String getClickUrl() {
        return clickUrl;
    }
}
