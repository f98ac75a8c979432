/*
 * Callback pair reporting either a loaded NativeAd or a load failure with its exception and error
 * code.
 */
package com.garleno.sdk.nativeads.listener;

import com.garleno.sdk.nativeads.NativeAd;
import com.garleno.sdk.nativeads.NativeErrorCode;

public interface NativeAdListener {
  void onLoaded(NativeAd ad);
  void onLoadFailed(Exception e, NativeErrorCode nativeErrorCode);
}
