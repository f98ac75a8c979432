package com.nordenor.android.sdk.networks.adapters.targeting;

import com.inlocomedia.android.ads.AdRequest;
import com.nordenor.android.sdk.type.TargetingParams;

/**
 * Adds the native ad's targeting to an In Loco Media ad request.
 */
public class InLocoMediaTargeting {

    /**
     * In Loco Media targets by place, so the targeting's location, when given, goes on the request;
     * without targeting the request is returned as it is.
     */
    public static AdRequest addTargetingToAdRequest(TargetingParams targetingParams, AdRequest adRequest) {
        // Only the location is carried over; the other targeting fields are not sent to this
        // network.
        if (targetingParams != null && targetingParams.getLocation() != null) {
            adRequest.setLocation(targetingParams.getLocation());
        }
        // The request is changed in place and then returned.
        return adRequest;
    }
}
