package com.nordenor.android.sdk.synchronization;

import java.util.ArrayList;
import java.util.List;

/**
 * The URLs to request when an ad is shown and when it is clicked.
 */
public class TrackingInfo {

    /**
     * Never null. Both lists start empty and are filled through the getters, which return the live
     * lists.
     */
    private final List<String> impressionUrls = new ArrayList<String>();
    private final List<String> clickUrls = new ArrayList<String>();

    public List<String> getImpressionUrls() {
        return impressionUrls;
    }

    public List<String> getClickUrls() {
        return clickUrls;
    }
}
