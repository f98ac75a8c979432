package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AppLovin's postback service (an ad service we don't rebuild): a postback, such as an
 * ad's impression URL, is taken as sent, and the listener hears onPostbackSuccess for that URL on
 * the main thread.
 */
public class AppLovinPostbackService {

    public void dispatchPostbackAsync(final String url, final AppLovinPostbackListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPostbackSuccess(url);
            }
        });
    }
}
