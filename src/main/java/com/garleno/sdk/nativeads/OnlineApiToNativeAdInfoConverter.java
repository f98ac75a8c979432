/*
 * Parses the online API response text into a NativeAdInfo. convert asks chooseBestBanner for the
 * ad whose creative is 1200x627, then reads that ad's app info, tracking URLs and image URL into a
 * new NativeAdInfo. It returns null when no such ad exists and throws JSONException when a
 * required key is missing or has the wrong type.
 */
package com.garleno.sdk.nativeads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OnlineApiToNativeAdInfoConverter {
   OnlineApiToNativeAdInfoConverter() {
   }

   public NativeAdInfo convert(String response) throws JSONException {
      JSONObject jsonObject = new JSONObject(response);
      JSONArray adUnits = jsonObject.getJSONArray("ad_units");
      JSONObject adUnit = this.chooseBestBanner(adUnits);
      if(adUnit != null) {
         JSONObject appInfo = (JSONObject)adUnit.get("app_info");
         String title = appInfo.getString("app_name");
         String text = appInfo.getString("app_description");
         // Default call to action, kept when app_cta is absent, JSON null or an empty string.
         String cta = "DOWNLOAD NOW!";
         if(!appInfo.isNull("app_cta")) {
            String appCta = appInfo.getString("app_cta");
            if(!appCta.isEmpty()) {
               cta = appCta;
            }
         }

         double rating = appInfo.getDouble("app_rating");
         String iconUrl = appInfo.getString("app_icon");
         String storeUrl = appInfo.getString("app_store_page");
         JSONObject trackingUrls = adUnit.getJSONObject("tracking_urls");
         String impressionUrl = trackingUrls.getString("impression_url");
         String clickUrl = trackingUrls.getString("click_url");
         JSONObject creatives = (JSONObject)adUnit.get("creatives");
         String mainImageUrl = creatives.getString("image_url");
         NativeAdInfo nativeAdInfo = new NativeAdInfo();
         nativeAdInfo.title = title;
         nativeAdInfo.text = text;
         nativeAdInfo.cta = cta;
         nativeAdInfo.starRating = rating;
         nativeAdInfo.iconImageUrl = iconUrl;
         nativeAdInfo.mainImageUrl = mainImageUrl == null?iconUrl:mainImageUrl;
         nativeAdInfo.storeUrl = storeUrl;
         nativeAdInfo.impressionUrls = new ArrayList();
         nativeAdInfo.impressionUrls.add(impressionUrl);
         nativeAdInfo.clickUrl = clickUrl;
         return nativeAdInfo;
      } else {
         return null;
      }
   }

   private JSONObject chooseBestBanner(JSONArray adUnits) throws JSONException {
      // Maps each dimension string to one ad; when several ads share a dimension, the later one in
      // array order wins.
      HashMap dimensionsToAd = new HashMap(adUnits.length());

      for(int i = 0; i < adUnits.length(); ++i) {
         JSONObject adUnitJson = (JSONObject)adUnits.get(i);
         // Each ad unit must carry an ads array, otherwise getJSONArray throws.
         JSONArray ads = adUnitJson.getJSONArray("ads");

         for(int j = 0; j < ads.length(); ++j) {
            JSONObject ad = (JSONObject)ads.get(j);
            JSONObject creatives = (JSONObject)ad.get("creatives");
            String dimension = creatives.getString("image_dimensions");
            dimensionsToAd.put(dimension, ad);
         }
      }

      // Example: ads with 320x50 and 1200x627 creatives, in any of the units, return the 1200x627
      // one; with no 1200x627 ad the result is null and convert returns null.
      return (JSONObject)dimensionsToAd.get("1200x627");
   }
}
