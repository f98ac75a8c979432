package com.nordenor.android.sdk.nativeads;

/**
 * Why displayImage could not show an image.
 */
public enum ImageDisplayError {
    /** The image could not be downloaded or decoded. */
    LOADING_FAILED
}
