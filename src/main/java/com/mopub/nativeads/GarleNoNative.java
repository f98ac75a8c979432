/*
 * Adapts the native ad SDK to MoPub's CustomEventNative. loadNativeAd reads accessToken and
 * adUnitId from the server extras and hands a new SDK NativeAd to GarleNoStaticNativeAd, which
 * registers itself as that ad's listener and starts the load. On success it copies the ad fields
 * into the StaticNativeAd and pre-caches the icon and main image, and only then reports the ad as
 * loaded. Failures are mapped to MoPub error codes, and once a view is bound, impressions and
 * clicks go through MoPub's tracker and click handler.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.garleno.sdk.nativeads.NativeAdInfo;
import com.garleno.sdk.nativeads.listener.NativeAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GarleNoNative extends CustomEventNative {
   private static final Handler UI_THREAD_HANDLER = new Handler(Looper.getMainLooper());

   protected void loadNativeAd(@NonNull Context context, @NonNull CustomEventNative.CustomEventNativeListener customEventNativeListener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) {
      // Missing keys give null; a null token makes the load fail with NO_TOKEN, which maps to
      // UNSPECIFIED below.
      String accessToken = serverExtras.get("accessToken");
      String adUnitId = serverExtras.get("adUnitId");
      com.garleno.sdk.nativeads.NativeAd nativeAd = new com.garleno.sdk.nativeads.NativeAd(context);
      GarleNoStaticNativeAd garleNoStaticNativeAd = new GarleNoStaticNativeAd(context, nativeAd, new ImpressionTracker(context), new NativeClickHandler(context), customEventNativeListener);
      garleNoStaticNativeAd.loadAd(accessToken, adUnitId);
   }

   private static class GarleNoStaticNativeAd extends StaticNativeAd implements NativeAdListener {
      private final Context mContext;
      private final CustomEventNativeListener mCustomEventNativeListener;
      private final ImpressionTracker impressionTracker;
      private final NativeClickHandler nativeClickHandler;
      private com.garleno.sdk.nativeads.NativeAd nativeAd;

      GarleNoStaticNativeAd(Context context, com.garleno.sdk.nativeads.NativeAd nativeAd, ImpressionTracker impressionTracker, NativeClickHandler nativeClickHandler, CustomEventNativeListener customEventNativeListener) {
         this.nativeAd = nativeAd;
         this.impressionTracker = impressionTracker;
         this.nativeClickHandler = nativeClickHandler;
         this.mCustomEventNativeListener = customEventNativeListener;
         // Keeps the application context, which outlives any activity context passed in.
         this.mContext = context.getApplicationContext();
         // From here on, load results from the SDK ad arrive in onLoaded and onLoadFailed.
         nativeAd.setListener(this);
      }

      public void prepare(@NonNull View view) {
         // The tracker calls recordImpression when it counts an impression for this view.
         this.impressionTracker.addView(view, this);
         this.nativeClickHandler.setOnClickListener(view, this);
      }

      public void clear(@NonNull View view) {
         this.impressionTracker.removeView(view);
         this.nativeClickHandler.clearOnClickListener(view);
      }

      public void destroy() {
         this.impressionTracker.destroy();
         // The SDK ad's destroy swaps out its listener, so load results arriving later stop
         // reaching this object.
         this.nativeAd.destroy();
      }

      public void recordImpression(@NonNull View view) {
         this.notifyAdImpressed();
      }

      /**
       * Reports the click to MoPub, fires the SDK click request, then opens the store URL set in
       * onLoaded; with no URL set, nothing opens but the log line still runs.
       */
      public void handleClick(@NonNull View view) {
         this.notifyAdClicked();
         this.nativeAd.notifyClick();
         String url = this.getClickDestinationUrl();
         if(url != null) {
            this.nativeClickHandler.openClickDestinationUrl(url, view);
         }

         Log.d("GarleNo-SDK-Native", "GarleNo native ad clicked. Sending to store url: " + url);
      }

      private void loadAd(String accessToken, String adUnitId) {
         Log.d("GarleNo-SDK-Native", "Loading GarleNo native ad");
         this.nativeAd.load(accessToken, adUnitId);
      }

      public void onLoaded(com.garleno.sdk.nativeads.NativeAd nativeAd) {
         NativeAdInfo nativeAdInfo = nativeAd.getNativeAdInfo();
         this.setTitle(nativeAdInfo.getTitle());
         this.setText(nativeAdInfo.getText());
         this.setStarRating(Double.valueOf(nativeAdInfo.getStarRating()));
         this.setCallToAction(nativeAdInfo.getCta());
         this.setClickDestinationUrl(nativeAdInfo.getStoreUrl());
         List<String> impressionUrls = nativeAdInfo.getImpressionUrls();
         if(impressionUrls != null) {
            for (String impressionUrl : impressionUrls) {
               // Each URL becomes a MoPub impression tracker; the converter supplies one.
               this.addImpressionTracker(impressionUrl);
            }
         }

         this.setText(nativeAdInfo.getText());
         this.setIconImageUrl(nativeAdInfo.getIconImageUrl());
         this.setMainImageUrl(nativeAdInfo.getMainImageUrl());
         // Both images must cache before MoPub hears of the load; a failed cache reports the image
         // error code instead of a loaded ad.
         List imageUrls = new ArrayList();
         imageUrls.add(nativeAdInfo.getIconImageUrl());
         imageUrls.add(nativeAdInfo.getMainImageUrl());
         NativeImageHelper.preCacheImages(this.mContext, imageUrls, new NativeImageHelper.ImageListener() {
            public void onImagesCached() {
               GarleNoStaticNativeAd.this.mCustomEventNativeListener.onNativeAdLoaded(GarleNoStaticNativeAd.this);
            }

            public void onImagesFailedToCache(NativeErrorCode errorCode) {
               GarleNoStaticNativeAd.this.mCustomEventNativeListener.onNativeAdFailed(errorCode);
            }
         });
      }

      public void onLoadFailed(Exception e, com.garleno.sdk.nativeads.NativeErrorCode errorCode) {
         Log.e("GarleNo-SDK-Native", "GarleNo native ad failed with error code: " + errorCode, e);
         final NativeErrorCode error;
         // OTHER and NO_TOKEN both fall to the default branch and become UNSPECIFIED.
         switch(errorCode) {
         case NO_FILL:
            error = NativeErrorCode.NETWORK_NO_FILL;
            break;
         case NETWORK_FAILED:
            error = NativeErrorCode.NETWORK_INVALID_REQUEST;
            break;
         case NETWORK_TIMEOUT:
            error = NativeErrorCode.NETWORK_TIMEOUT;
            break;
         default:
            error = NativeErrorCode.UNSPECIFIED;
         }

         // Posting to the main looper delivers the failure on the UI thread, because load can
         // raise failures synchronously inside itself as well as from network callbacks.
         UI_THREAD_HANDLER.post(new Runnable() {
            public void run() {
               GarleNoStaticNativeAd.this.mCustomEventNativeListener.onNativeAdFailed(error);
            }
         });
      }
   }
}
