package com.avocarrot.sdk;

import java.util.Collection;
import java.util.Date;

/**
 * Stand-in for Avocarrot's SDK settings (the Avocarrot SDK, which we don't have): it takes the
 * user targeting and the modes, which a stand-in that sends no requests has no use for.
 */
public final class Avocarrot {

    private Avocarrot() {
    }

    public static void setUserBirthday(Date birthday) {
    }

    public static void setUserInterests(Collection<String> interests) {
    }

    public static void setTestMode(boolean testMode) {
    }

    public static void setDebugMode(boolean debugMode) {
    }
}
