package com.nordenor.android.sdk.managers;

import com.nordenor.android.sdk.util.AdClientLog;

/**
 * Logs the cookies the HTTP client holds each time its store is saved or restored.
 */
public class CookieDebugLog {

    public static void clear() {
        // Heads the list; add then logs each cookie under it.
        AdClientLog.d("AdClientSDK", "Cookies:");
    }

    public static void add(String domain, String text) {
        AdClientLog.d("AdClientSDK", "Cookie of " + domain + ": " + text);
    }
}
