/*
 * Declares one constant, the log tag string for the native ad code.
 */
package com.garleno.sdk.nativeads;

public interface Constants {
   String TAG = "GarleNo-SDK-Native";
}
