package com.nordenor.android.sdk.util;

import android.location.Location;

import com.nordenor.android.sdk.location.LocationProvider;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.type.TargetingParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an ad's configuration map and makes the ad server request from it.
 */
public class ParamParser {

    private final HashMap<ParamsType, Object> params;

    public ParamParser(HashMap<ParamsType, Object> params) {
        // A null map becomes an empty one, so every getter can read it without a null check.
        this.params = params != null ? params : new HashMap<ParamsType, Object>();
    }

    /**
     * The ad server URL with the placement key, the ad type, each CUSTOM entry and the location
     * parameters of LocationProvider, e.g.
     * "http://appservestar.com/?placement_key=K&adtype=NATIVE_AD&param=1234&lat=1.0&lon=2.0".
     */
    public String getRequestUrl() {
        // The server URL is used unencoded, and '?' is appended to it, so it must carry no query
        // of its own.
        StringBuilder url = new StringBuilder(String.valueOf(params.get(ParamsType.AD_SERVER_URL)));
        // Values are form-encoded as UTF-8, so a space becomes '+'. A missing value is sent as the
        // word "null".
        url.append('?').append(ParamsType.AD_PLACEMENT_KEY.getUrlField()).append('=').append(encode(params.get(ParamsType.AD_PLACEMENT_KEY)));
        url.append('&').append(ParamsType.ADTYPE.getUrlField()).append('=').append(encode(params.get(ParamsType.ADTYPE)));
        // Custom entries come in the map's iteration order, with the key and the value each
        // encoded.
        for (Map.Entry<String, Object> custom : getCustomParams().entrySet()) {
            url.append('&').append(encode(custom.getKey())).append('=').append(encode(custom.getValue()));
        }
        // Appended as it is, so the provider's string must bring its own leading '&' (e.g.
        // "&lat=1.0&lon=2.0") or be empty.
        url.append(LocationProvider.getInstance().getParamsString());
        return url.toString();
    }

    /**
     * @return the background color, or null when none was given
     */
    public Integer getViewBackground() {
        // The cast throws ClassCastException when the value is not an Integer.
        return (Integer) params.get(ParamsType.VIEW_BACKGROUND);
    }

    public String getTextAlign() {
        return (String) params.get(ParamsType.TEXT_ALIGN);
    }

    /**
     * @return seconds between refreshes; 0 when none was given
     */
    public int getRefreshInterval() {
        Object interval = params.get(ParamsType.REFRESH_INTERVAL);
        // Unboxed, so the value must be an Integer.
        return interval != null ? (Integer) interval : 0;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getCustomParams() {
        Object custom = params.get(ParamsType.CUSTOM);
        // When CUSTOM is absent, every call gets a new empty map, so entries added to it are lost.
        return custom != null ? (Map<String, Object>) custom : new HashMap<String, Object>();
    }

    /**
     * The location is LATITUDE and LONGITUDE when both were given, else LocationProvider's last fix.
     */
    public TargetingParams getTargetingParams() {
        Location location = LocationProvider.getInstance().getLastLocation();
        // Both coordinates must be given. Either one alone falls back to the last fix.
        if (params.get(ParamsType.LATITUDE) != null && params.get(ParamsType.LONGITUDE) != null) {
            // The provider name marks the location as coming from the configuration, not from a
            // fix.
            location = new Location("configuration");
            location.setLatitude((Double) params.get(ParamsType.LATITUDE));
            location.setLongitude((Double) params.get(ParamsType.LONGITUDE));
        }
        return new TargetingParams(location);
    }

    private static String encode(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on the platform, so this is only reached if that no longer
            // holds. It is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
