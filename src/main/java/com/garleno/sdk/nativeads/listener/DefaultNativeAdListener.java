/*
 * Fallback NativeAdListener that ignores successful loads and only logs failures with their error
 * code.
 */
package com.garleno.sdk.nativeads.listener;

import android.util.Log;

import com.garleno.sdk.nativeads.NativeAd;
import com.garleno.sdk.nativeads.NativeErrorCode;

public class DefaultNativeAdListener implements NativeAdListener {

  @Override
  public void onLoaded(NativeAd nativeAd) {

  }

  @Override
  public void onLoadFailed(Exception exception, NativeErrorCode nativeErrorCode) {
    // Logged at error level with the exception attached, so its stack trace appears.
    Log.e("GarleNo-SDK-Native", "Failed loading GarleNo native ad with error code: " + nativeErrorCode,
        exception);
  }
}
