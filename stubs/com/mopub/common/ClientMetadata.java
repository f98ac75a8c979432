package com.mopub.common;

import android.os.Build;

/**
 * Stand-in for MoPub's device metadata (MoPub's SDK is a library we don't rebuild): the device id
 * and the OS version that garleno's NativeAd puts into its requests.
 */
public class ClientMetadata {

    private static final ClientMetadata instance = new ClientMetadata();

    public static ClientMetadata getInstance() {
        return instance;
    }

    /**
     * The advertising id with its kind in front ("ifa:..."). No advertising-id client is present
     * here, so it is the all-zero id.
     */
    public String getDeviceId() {
        return "ifa:00000000-0000-0000-0000-000000000000";
    }

    public String getDeviceOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
