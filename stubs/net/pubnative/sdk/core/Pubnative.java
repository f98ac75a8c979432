package net.pubnative.sdk.core;

import net.pubnative.sdk.core.request.PNAdTargetingModel;

/**
 * Stand-in for Pubnative's SDK settings (the Pubnative SDK, which we don't have): it takes the
 * COPPA mode and the targeting, which a stand-in that sends no requests has no use for.
 */
public final class Pubnative {

    private Pubnative() {
    }

    public static void setCoppaMode(boolean enabled) {
    }

    public static void setTargeting(PNAdTargetingModel targeting) {
    }
}
