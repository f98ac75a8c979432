package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads' NativeContentAdView (an ad service we don't rebuild): the view
 * that takes a content ad's asset views, see NativeAdView.
 */
public class NativeContentAdView extends NativeAdView {

    public NativeContentAdView(Context context) {
        super(context);
    }

    public void setAdvertiserView(View view) {
        registerAssetView(view);
    }

    public void setLogoView(View view) {
        registerAssetView(view);
    }
}
