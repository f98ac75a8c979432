package com.mopub.common;

/**
 * Stand-in for MoPub's argument checks (MoPub's SDK is a library we don't rebuild).
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static void checkNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException("Object can not be null.");
        }
    }
}
