package com.startapp.android.publish.adsCommon;

/**
 * Stand-in for StartApp's SDKAdPreferences (an ad service we don't rebuild): the stand-in serves no
 * targeted ads, so the age and gender go nowhere.
 */
public class SDKAdPreferences {

    public SDKAdPreferences setAge(int age) {
        return this;
    }

    public SDKAdPreferences setGender(Gender gender) {
        return this;
    }

    public enum Gender {
        MALE, FEMALE
    }
}
