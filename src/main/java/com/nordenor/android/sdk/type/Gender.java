/*
 * Targeting gender; the AdMob adapter sends anything but MALE as female.
 */
package com.nordenor.android.sdk.type;

public enum Gender {
    MALE,
    FEMALE
}
