/*
 * Plain holder for one loaded ad; the package-private fields are written by
 * OnlineApiToNativeAdInfoConverter and read through the getters.
 */
package com.garleno.sdk.nativeads;

import java.util.List;

public class NativeAdInfo {
   String title;
   String text;
   String cta;
   String iconImageUrl;
   String mainImageUrl;
   double starRating;
   String storeUrl;
   /**
    * Target of the GET that NativeAd.notifyClick sends.
    */
   String clickUrl;
   /**
    * The converter fills this with one impression URL.
    */
   List<String> impressionUrls;

   public String getTitle() {
      return this.title;
   }

   public String getText() {
      return this.text;
   }

   public String getCta() {
      return this.cta;
   }

   public String getIconImageUrl() {
      return this.iconImageUrl;
   }

   public String getMainImageUrl() {
      return this.mainImageUrl;
   }

   public double getStarRating() {
      return this.starRating;
   }

   public String getStoreUrl() {
      return this.storeUrl;
   }

   public String getClickUrl() {
      return this.clickUrl;
   }

   public List<String> getImpressionUrls() {
      return this.impressionUrls;
   }
}
