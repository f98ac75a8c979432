package com.nordenor.android.sdk.nativeads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Names the layout of a native ad, the view that shows each asset key, and the clickable views.
 */
public class AdClientNativeAdBinder {

    private final int layoutId;
    /**
     * Text and image keys share this one map, so binding a key again, as either kind, replaces its
     * earlier view id.
     */
    private final Map<String, Integer> assetViews = new HashMap<String, Integer>();
    private List<Integer> clickableItems = new ArrayList<Integer>();

    public AdClientNativeAdBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    public void bindTextAsset(String key, int viewId) {
        assetViews.put(key, viewId);
    }

    public void bindImageAsset(String key, int viewId) {
        assetViews.put(key, viewId);
    }

    public void setClickableItems(List<Integer> clickableItems) {
        // The list is stored as given, not copied, so later changes to it show in
        // getClickableItems.
        this.clickableItems = clickableItems;
    }

    int getLayoutId() {
        return layoutId;
    }

    /**
     * @return the view id bound to the key, text or image, or null
     */
    Integer getViewId(String key) {
        return assetViews.get(key);
    }

    List<Integer> getClickableItems() {
        return clickableItems;
    }
}
