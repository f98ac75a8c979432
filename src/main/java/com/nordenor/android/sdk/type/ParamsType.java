package com.nordenor.android.sdk.type;

/**
 * Keys of the configuration map handed to the ads; each names the query field it is sent under
 * when it goes to the ad server.
 */
public enum ParamsType {
    /**
     * These field names are sent as query keys exactly as written; changing one changes the
     * request.
     */
    AD_PLACEMENT_KEY("placement_key"),
    ADTYPE("adtype"),
    AD_SERVER_URL("server_url"),
    VIEW_BACKGROUND("background"),
    TEXT_ALIGN("text_align"),
    REFRESH_INTERVAL("refresh_interval"),
    CUSTOM("custom"),
    /**
     * LATITUDE and LONGITUDE must hold Double values, because ParamParser casts them.
     */
    LATITUDE("lat"),
    LONGITUDE("lon");

    private final String urlField;

    ParamsType(String urlField) {
        this.urlField = urlField;
    }

    public String getUrlField() {
        return urlField;
    }
}
