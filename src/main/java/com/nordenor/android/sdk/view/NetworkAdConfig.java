/*
 * Parses the AD_SETTINGS object of an ad server reply into a holder with final fields. parse() is
 * the only public way to build one. AdSettings keeps the format number and the raw ADS_SPECIFIC
 * object for the networks to read.
 */
package com.nordenor.android.sdk.view;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "AD_SETTINGS" part of an ad server reply.
 */
public class NetworkAdConfig {

    private final AdSettings adSettings;

    private NetworkAdConfig(AdSettings adSettings) {
        this.adSettings = adSettings;
    }

    /**
     * @throws JSONException when AD_SETTINGS or its ADS_SPECIFIC object is missing
     */
    public static NetworkAdConfig parse(JSONObject config) throws JSONException {
        JSONObject settings = config.getJSONObject("AD_SETTINGS");
        // optInt gives 0 when AD_FORMAT is absent or not a number, so a missing format does not
        // fail the parse. getJSONObject throws when ADS_SPECIFIC is missing.
        return new NetworkAdConfig(new AdSettings(settings.optInt("AD_FORMAT"), settings.getJSONObject("ADS_SPECIFIC")));
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public static class AdSettings {
        private final int adFormat;
        private final JSONObject adsSpecificJson;

        AdSettings(int adFormat, JSONObject adsSpecificJson) {
            this.adFormat = adFormat;
            this.adsSpecificJson = adsSpecificJson;
        }

        public int getAdFormat() {
            return adFormat;
        }

        public JSONObject getAdsSpecificJson() {
            return adsSpecificJson;
        }
    }
}
