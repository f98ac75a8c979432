package com.mopub.nativeads;

/**
 * Stand-in for MoPub's native ad error codes (MoPub's SDK is a library we don't rebuild).
 */
public enum NativeErrorCode {
    /**
     * Only part of MoPub's error codes.
     */
    NETWORK_NO_FILL,
    NETWORK_INVALID_REQUEST,
    NETWORK_TIMEOUT,
    UNSPECIFIED
}
