package com.nordenor.android.sdk.managers;

import android.content.Context;

import com.nordenor.android.sdk.synchronization.TrackingInfo;
import com.nordenor.android.sdk.util.AdClientLog;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

/**
 * Reads the tracking URLs of an ad server reply and requests them.
 */
public class TrackingManager {

    /**
     * Reads "TRACKING": {"IMPRESSION": [urls], "CLICK": [urls]}; a missing part leaves its list
     * empty.
     */
    public TrackingInfo parseTracking(JSONObject config) {
        TrackingInfo info = new TrackingInfo();
        // optJSONObject gives null when the key is missing or holds no object, so such a reply
        // yields empty lists.
        JSONObject tracking = config.optJSONObject("TRACKING");
        if (tracking != null) {
            addAll(tracking.optJSONArray("IMPRESSION"), info.getImpressionUrls());
            addAll(tracking.optJSONArray("CLICK"), info.getClickUrls());
        }
        return info;
    }

    private static void addAll(JSONArray urls, List<String> to) {
        if (urls != null) {
            for (int i = 0; i < urls.length(); i++) {
                // optString gives a non-string entry as text instead of throwing.
                to.add(urls.optString(i));
            }
        }
    }

    /**
     * Requests each URL on a thread of its own through HttpFacade, so the ad server's cookies go
     * with them; failures are only logged.
     */
    public static void track(final Context context, final List<String> urls) {
        // One thread requests the whole list, one URL after another, so the caller never blocks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    try {
                        HttpFacade.execute(context, new HttpGet(url));
                    } catch (IOException e) {
                        AdClientLog.d("AdClientSDK", "Tracking failed: " + url, e);
                    }
                }
            }
        }).start();
    }
}
