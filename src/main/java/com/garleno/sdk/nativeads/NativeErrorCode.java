/*
 * Failure reasons NativeAd passes to its listener's onLoadFailed.
 */
package com.garleno.sdk.nativeads;

public enum  NativeErrorCode {
   OTHER,
   NETWORK_TIMEOUT,
   NETWORK_FAILED,
   NO_FILL,
   NO_TOKEN;

   private NativeErrorCode() {
   }
}
