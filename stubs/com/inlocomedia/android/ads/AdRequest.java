package com.inlocomedia.android.ads;

import android.location.Location;

/**
 * Stand-in for In Loco Media's ad request (the In Loco Media ads SDK, which we don't have): the ad
 * unit and the targeting location; the stand-in serves the handed ad whatever they are.
 */
public class AdRequest {

    public void setAdUnitId(String adUnitId) {
    }

    public void setLocation(Location location) {
    }
}
