package com.mopub.nativeads;

import android.content.Context;
import android.view.View;

import com.mopub.common.UrlHandler;

/**
 * Stand-in for MoPub's click handling (MoPub's SDK is a library we don't rebuild): a click on a
 * prepared view goes to the ad's handleClick, and the click destination opens with a view intent.
 */
public class NativeClickHandler {

    private final Context context;

    public NativeClickHandler(Context context) {
        this.context = context;
    }

    public void setOnClickListener(View view, final StaticNativeAd ad) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.handleClick(v);
            }
        });
    }

    public void clearOnClickListener(View view) {
        view.setOnClickListener(null);
    }

    public void openClickDestinationUrl(String url, View view) {
        new UrlHandler().handleUrl(context, url);
    }
}
