/*
 * Keeps one process-wide location listener registered while at least one request ID holds it, and
 * caches the newest fix for building request query strings. startUpdates first checks the device
 * location setting and permissions. It then registers the shared listener with each enabled
 * provider from the default table, network first and then GPS. Later calls made while active only
 * record their ID. stopUpdates drops an ID and unregisters the listener once no IDs remain.
 * onLocationChanged feeds lastLocation and locationParams, which getLastLocation and
 * getParamsString read.
 */
package com.nordenor.android.sdk.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.util.AdClientLog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Simple location provider
 */
public class LocationProvider {

    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls share one
     * object.
     */
    private static LocationProvider instance;
    /**
     * Becomes true once any provider accepts the listener, and false again only when stopUpdates
     * releases the last request.
     */
    private volatile boolean locationActive;
    private Location lastLocation;
    private LocationManager locationManager;
    /**
     * One listener serves every provider, so the single removeUpdates call in stopUpdates detaches
     * it from all of them at once.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            AdClientLog.d("AdClientSDK", "Location update received " + location);
            lastLocation = location;
            // Puts overwrite the previous values, so the map holds only latitude and longitude
            // from the newest fix.
            locationParams.put(ParamsType.LATITUDE, location.getLatitude());
            locationParams.put(ParamsType.LONGITUDE, location.getLongitude());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };
    /**
     * Holds the IDs of callers that want updates; as a set, an ID added twice is still released by
     * one stopUpdates call.
     */
    private CopyOnWriteArraySet<Long> activeRequests = new CopyOnWriteArraySet<>();
    /**
     * Stays empty until the first fix arrives, and getParamsString returns an empty string until
     * then.
     */
    private Map<ParamsType, Double> locationParams = new HashMap<>();
    /**
     * Insertion-ordered map from defaultProviders, so startUpdates tries the network provider
     * before GPS.
     */
    private Map<String, ProviderConfig> providers;

    private LocationProvider() {
        providers = defaultProviders();
    }

    public static synchronized LocationProvider getInstance() {
        if (instance == null) {
            instance = new LocationProvider();
        }
        return instance;
    }

    public boolean isLocationEnabled(Context context) {
        boolean locationModeAllowed;
        if (Build.VERSION.SDK_INT >= 19) {
            int locationMode = 0;
            try {
                // If the setting is missing, the exception is caught and locationMode stays 0,
                // which counts as location turned off.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            locationModeAllowed = locationMode != 0;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Before API 19 the setting is a list of allowed providers; a null or empty value
            // means location is off.
            locationModeAllowed = !TextUtils.isEmpty(locationProviders);
        }

        boolean coarsePermissionNotDenied = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean finePermissionNotDenied = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // Either the coarse or the fine permission is enough, but the device location setting must
        // also be on.
        return locationModeAllowed && (coarsePermissionNotDenied || finePermissionNotDenied);
    }

    public synchronized boolean isActive() {
        return locationActive;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * @return location parameters formatted as request string
     */
    public String getParamsString() {
        // Example: latitude 52.5 and longitude 13.4 give "&<lat field>=52.5&<lon field>=13.4", in
        // HashMap iteration order. rest counts down so "&" goes only between entries.
        StringBuilder params = new StringBuilder();
        int rest = locationParams.size();
        for (Map.Entry<ParamsType, Double> paramsEntry : locationParams.entrySet()) {
            params.append(paramsEntry.getKey().getUrlField()).append("=").append(paramsEntry.getValue());
            if (--rest > 0) {
                params.append("&");
            }
        }
        // The leading "&" lets callers append the result to an existing query; with no fix the
        // result stays empty.
        if (params.length() > 0) {
            params.insert(0, "&");
        }
        return params.toString();
    }

    /**
     * Start listening to location updates from LocationProvider
     *
     * @return true if location updates are now active
     */
    public synchronized boolean startUpdates(Context context, long requestID) {
        // With no providers nothing can be registered, so the current state is returned unchanged.
        if (providers.isEmpty()) {
            return locationActive;
        }

        if (isLocationEnabled(context)) {
            // The listener is already registered, so the new ID joins it without registering a
            // second time.
            if (isActive()) {
                activeRequests.add(requestID);
                return true;
            }
            if (locationManager == null) {
                // Fetched once and kept; stopUpdates later uses the same manager to unregister.
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }
            for (Map.Entry<String, ProviderConfig> providerEntry : providers.entrySet()) {
                String providerName = providerEntry.getKey();
                try {
                    // Disabled providers are skipped; each enabled one gets its own registration
                    // using its configured interval.
                    if (locationManager.isProviderEnabled(providerName)) {
                        ProviderConfig providerConfig = providerEntry.getValue();
                        locationManager.requestLocationUpdates(providerName, providerConfig.getMinTime(), providerConfig.getMinDistance(), locationListener);
                        locationActive = true;
                        activeRequests.add(requestID);
                    }
                } catch (SecurityException e) {
                    AdClientLog.d("AdClientSDK", "Cannot get location", e);
                } catch (Exception e) {
                    AdClientLog.e("AdClientSDK", "Cannot get location", e);
                }
            }
        }
        // Also reached when location is disabled; the method then returns whatever state earlier
        // calls left.
        if (!locationActive) {
            AdClientLog.w("AdClientSDK", "No location aware devices were found.", null);
        }
        return locationActive;
    }

    /**
     * Stop listening to location updates from LocationProvider
     *
     * @param requestID request to remove
     * @return true if operation successfully finished
     */
    public synchronized boolean stopUpdates(long requestID) {
        // Removing an unknown ID changes nothing, and the listener stays registered while other
        // IDs remain.
        activeRequests.remove(requestID);

        if (activeRequests.size() == 0) {
            try {
                // Null when no earlier startUpdates got past the location check, in which case
                // nothing is registered.
                if (locationManager != null) {
                    locationManager.removeUpdates(locationListener);
                }
            } catch (Exception e) {
                AdClientLog.e("AdClientSDK", e.getMessage(), e);
                // On failure locationActive stays true and false is returned, so the caller can
                // try again.
                return false;
            }
            // lastLocation and locationParams are kept, so the last fix is still reported after
            // updates stop.
            locationActive = false;
        }
        return true;
    }

    private static Map<String, ProviderConfig> defaultProviders() {
        Map<String, ProviderConfig> providers = new LinkedHashMap<>();
        // 60 * 60 * 1000 = 3,600,000 ms, which is at most one update per hour and only after a
        // move of 100 meters.
        providers.put(LocationManager.NETWORK_PROVIDER, new ProviderConfig(60 * 60 * 1000, 100));
        providers.put(LocationManager.GPS_PROVIDER, new ProviderConfig(60 * 60 * 1000, 100));
        return providers;
    }

    /**
     * Minimum time in milliseconds and minimum distance in meters, passed unchanged to
     * requestLocationUpdates.
     */
    public static class ProviderConfig {
        private long minTime;
        private float minDistance;

        public ProviderConfig(long minTime, float minDistance) {
            this.minTime = minTime;
            this.minDistance = minDistance;
        }

        public long getMinTime() {
            return minTime;
        }

        public float getMinDistance() {
            return minDistance;
        }
    }
}
