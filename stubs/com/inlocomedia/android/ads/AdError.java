package com.inlocomedia.android.ads;

/**
 * Stand-in for In Loco Media's request error (the In Loco Media ads SDK, which we don't have).
 */
public enum AdError {
    NO_FILL
}
