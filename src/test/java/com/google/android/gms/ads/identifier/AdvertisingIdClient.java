package com.google.android.gms.ads.identifier;

import android.content.Context;

/**
 * For GarleNoNativeTest: Play services' advertising-id client as DeviceId finds it by reflection,
 * answering with one fixed id.
 */
public class AdvertisingIdClient {

    /**
     * The id DeviceId must return in the test.
     */
    public static final String ID = "38400000-8cf0-11bd-b23e-10b96e40000d";

    /**
     * Ignores the context and always answers with the same id.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }

    public static class Info {

        public String getId() {
            return ID;
        }
    }
}
