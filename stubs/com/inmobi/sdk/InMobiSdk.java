package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;

/**
 * Stand-in for InMobi's SDK entry point (the InMobi SDK, which we don't have): it takes the
 * initialisation and the targeting, which a stand-in that sends no requests has no use for.
 */
public final class InMobiSdk {

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId) {
    }

    public static void setLocation(Location location) {
    }

    public static void setAge(int age) {
    }

    public static void setYearOfBirth(int year) {
    }

    public static void setGender(Gender gender) {
    }

    public static void setInterests(String interests) {
    }

    public static void setLanguage(String language) {
    }

    public enum Gender {
        MALE, FEMALE
    }
}
