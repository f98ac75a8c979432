package com.avocarrot.sdk.mediation;

/**
 * Stand-in for Avocarrot's load result (the Avocarrot SDK, which we don't have).
 */
public enum ResponseStatus {
    NO_FILL
}
