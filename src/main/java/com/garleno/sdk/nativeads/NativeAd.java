/*
 * Requests one native image ad from the online API and reports the outcome to a per-instance
 * listener. load builds a JSON body from the token, app package, device metadata and one 1200x627
 * ad unit, then posts it on the thread pool. The callback converts the response into the
 * NativeAdInfo that getNativeAdInfo exposes, and notifyClick sends a GET to that info's click URL.
 * Header maps, the converter and the log listener are static and shared by all instances.
 */
package com.garleno.sdk.nativeads;

import android.content.Context;
import android.os.AsyncTask;

import com.mopub.common.ClientMetadata;
import com.garleno.sdk.nativeads.listener.DefaultLogListener;
import com.garleno.sdk.nativeads.listener.DefaultNativeAdListener;
import com.garleno.sdk.nativeads.listener.LogLevel;
import com.garleno.sdk.nativeads.listener.LogListener;
import com.garleno.sdk.nativeads.listener.NativeAdListener;
import com.garleno.sdk.nativeads.net.AsyncGet;
import com.garleno.sdk.nativeads.net.AsyncPost;

import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAd {
   /**
    * Headers for the ad request: a JSON content type plus the system http.agent as User-Agent,
    * filled once in the static block.
    */
   private static final Map<String, String> adHeaderParams = new HashMap();
   private static final Map<String, String> clickHeaderParams = new HashMap();
   /**
    * Timeout value passed to both AsyncPost and AsyncGet.
    */
   private static final int REQUEST_TIMEOUT = 5000;
   private static final OnlineApiToNativeAdInfoConverter onlineApiToNativeAdInfoConverter;
   private static final String ONLINE_API_URL = "https://onlineapi.garleno.com/online";
   private static final String userAgent;
   /**
    * Static, so setLogListener replaces logging for every instance at once; it must not be null,
    * since every callback calls log on it directly.
    */
   private static volatile LogListener logListener;
   private Context context;
   private NativeAdInfo nativeAdInfo;
   /**
    * Starts as the default listener so callbacks have a target before setListener is called.
    */
   private NativeAdListener nativeAdListener = new DefaultNativeAdListener();

   public NativeAd(Context context) {
      this.context = context;
   }

   public void setListener(NativeAdListener nativeAdListener) {
      this.nativeAdListener = nativeAdListener;
   }

   public static void setLogListener(LogListener logListener) {
      NativeAd.logListener = logListener;
   }

   public NativeAdInfo getNativeAdInfo() {
      return this.nativeAdInfo;
   }

   /**
    * A null token fails at once with NO_TOKEN and sends no request; adUnitId may be null, in which
    * case getAdUnit uses a default prefix.
    */
   public void load(String accessToken, String adUnitId) {
      if(accessToken != null) {
         try {
            JSONObject requestJson = this.getRequestBodyJson(accessToken, adUnitId);
            String requestBody = requestJson.toString(2);
            AsyncPost post = new AsyncPost(ONLINE_API_URL, requestBody, adHeaderParams, REQUEST_TIMEOUT) {
               protected void onPostExecute(String response) {
                  // A failed request (null response) was already reported through onError.
                  if(response == null) {
                     return;
                  }

                  try {
                     // A response with no 1200x627 creative yields null and is reported as
                     // NO_FILL; malformed JSON or a missing key throws and is reported as OTHER.
                     NativeAd.this.nativeAdInfo = NativeAd.onlineApiToNativeAdInfoConverter.convert(response);
                     if(NativeAd.this.nativeAdInfo != null) {
                        NativeAd.logListener.log(LogLevel.INFO, "Native ad loaded: " + NativeAd.this.nativeAdInfo.getTitle(), null);
                        NativeAd.this.nativeAdListener.onLoaded(NativeAd.this);
                     } else {
                        NativeAd.logListener.log(LogLevel.WARN, "No fill from GarleNo network", null);
                        NativeAd.this.nativeAdListener.onLoadFailed(null, NativeErrorCode.NO_FILL);
                     }
                  } catch (Exception e) {
                     NativeAd.logListener.log(LogLevel.ERROR, "GarleNo ad failed loading", e);
                     NativeAd.this.nativeAdListener.onLoadFailed(e, NativeErrorCode.OTHER);
                  }

               }

               protected void onError(Exception e) {
                  super.onError(e);
                  NativeAd.logListener.log(LogLevel.ERROR, "GarleNo ad failed loading due to network", e);
                  // InterruptedIOException covers socket timeouts, so it maps to NETWORK_TIMEOUT;
                  // every other network error maps to NETWORK_FAILED.
                  if(e instanceof InterruptedIOException) {
                     NativeAd.this.nativeAdListener.onLoadFailed(e, NativeErrorCode.NETWORK_TIMEOUT);
                  } else {
                     NativeAd.this.nativeAdListener.onLoadFailed(e, NativeErrorCode.NETWORK_FAILED);
                  }

               }
            };
            // The thread pool executor lets several loads run in parallel instead of queueing on
            // AsyncTask's serial default executor.
            post.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
         } catch (JSONException e) {
            logListener.log(LogLevel.ERROR, "GarleNo ad failed due to response parsing", e);
            this.nativeAdListener.onLoadFailed(e, NativeErrorCode.OTHER);
         }
      } else {
         logListener.log(LogLevel.ERROR, "Missing access token", null);
         this.nativeAdListener.onLoadFailed(null, NativeErrorCode.NO_TOKEN);
      }

   }

   /**
    * Reads nativeAdInfo.clickUrl directly, so it needs a successful load first; the response is
    * only logged.
    */
   public void notifyClick() {
      AsyncGet get = new AsyncGet(this.nativeAdInfo.clickUrl, clickHeaderParams, REQUEST_TIMEOUT) {
         protected void onPostExecute(String response) {
            NativeAd.logListener.log(LogLevel.INFO, "GarleNo click notified", null);
         }

         protected void onError(Exception e) {
            super.onError(e);
            NativeAd.logListener.log(LogLevel.ERROR, "Failed notifying GarleNo click", e);
         }

         protected void onUrl(String url) {
            super.onUrl(url);
            NativeAd.logListener.log(LogLevel.DEBUG, "Firing click event: " + url, null);
         }
      };
      get.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
   }

   private JSONObject getAdUnit(String adUnitId, String dimensions) throws JSONException {
      JSONObject adUnit = new JSONObject();
      // Example: adUnitId null with dimensions 1200x627 gives native_1200x627, and adUnitId abc
      // gives abc_1200x627.
      adUnit.put("ad_unit_id", (adUnitId == null?"native":adUnitId) + "_" + dimensions);
      adUnit.put("ad_unit_type", "image");
      adUnit.put("ad_unit_num", "1");
      JSONObject adProperties = new JSONObject();
      adProperties.put("image_dimensions", dimensions);
      adUnit.put("ad_properties", adProperties);
      return adUnit;
   }

   private String getAppPackage() {
      return this.context.getApplicationContext().getPackageName();
   }

   private JSONObject getRequestBodyJson(String accessToken, String adUnitId) throws JSONException {
      ClientMetadata clientMetadata = ClientMetadata.getInstance();
      // The id comes from MoPub's client metadata; when present, normalizeDeviceId strips
      // everything up to the first colon.
      String advertisingId = clientMetadata.getDeviceId();
      if(advertisingId != null) {
         advertisingId = this.normalizeDeviceId(advertisingId);
      }

      JSONObject jsonRequest = new JSONObject();
      jsonRequest.put("access_token", accessToken);
      jsonRequest.put("request_origin", "client");
      String appPackage = this.getAppPackage();
      JSONObject publisherInfo = new JSONObject();
      publisherInfo.put("app_id", appPackage);
      publisherInfo.put("publisher_token", appPackage);
      jsonRequest.put("publisher_info", publisherInfo);
      JSONObject userInfo = new JSONObject();
      userInfo.put("platform", "android");
      userInfo.put("os_version", clientMetadata.getDeviceOsVersion());
      userInfo.put("platform", "android");
      userInfo.put("language", Locale.getDefault().getLanguage());
      userInfo.put("timezone", TimeZone.getDefault().getID());
      jsonRequest.put("user_info", userInfo);
      JSONObject userId = new JSONObject();
      // A null id makes JSONObject.put remove the gaid key rather than store a null, which leaves
      // user_id empty.
      userId.put("gaid", advertisingId);
      userInfo.put("user_id", userId);
      JSONArray adUnits = new JSONArray();
      JSONObject adUnit = this.getAdUnit(adUnitId, "1200x627");
      adUnits.put(adUnit);
      jsonRequest.put("ad_units", adUnits);
      return jsonRequest;
   }

   public void destroy() {
      // A late response after destroy reaches the default listener, which only logs failures.
      this.nativeAdListener = new DefaultNativeAdListener();
   }

   private String normalizeDeviceId(String gaId) {
      // Example: a:1234 yields 1234; with no colon, indexOf returns -1 and substring(0) keeps the
      // whole string.
      int index = gaId.indexOf(":");
      return gaId.substring(index + 1);
   }

   static {
      // Runs once at class load, so the headers, default log listener and converter exist before
      // any instance calls load.
      adHeaderParams.put("Content-Type", "application/json");
      // userAgent is assigned inline so the click headers below reuse the same value; if
      // http.agent is unset, both maps hold null.
      adHeaderParams.put("User-Agent", userAgent = System.getProperty("http.agent"));
      clickHeaderParams.put("User-Agent", userAgent);
      logListener = new DefaultLogListener();
      onlineApiToNativeAdInfoConverter = new OnlineApiToNativeAdInfoConverter();
   }
}
