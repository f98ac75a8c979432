package com.inlocomedia.android.ads;

import android.content.Context;

/**
 * Stand-in for In Loco Media's SDK options (the In Loco Media ads SDK, which we don't have): it
 * takes the settings, which a stand-in that sends no requests has no use for.
 */
public class InLocoMediaOptions {

    private static InLocoMediaOptions instance;

    public static synchronized InLocoMediaOptions getInstance(Context context) {
        if (instance == null) {
            instance = new InLocoMediaOptions();
        }
        return instance;
    }

    public void setAdsKey(String adsKey) {
    }

    public void setLogEnabled(boolean enabled) {
    }

    public void setDevelopmentDevices(String[] deviceIds) {
    }
}
