package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for MoPub's ad renderer (MoPub's SDK is a library we don't rebuild): MoPubNative answers
 * only with an ad that a registered renderer supports.
 */
public interface MoPubAdRenderer {

    boolean supports(BaseNativeAd nativeAd);

    View createAdView(Context context, ViewGroup parent);

    void renderAdView(View view, BaseNativeAd nativeAd);
}
