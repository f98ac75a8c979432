package com.nordenor.android.sdk.type;

/**
 * The networks the ad server can name for a native placement, one per adapter.
 */
public enum AdNetworkType {
    /**
     * Constants are looked up by name, so renaming one changes what name() and valueOf() give.
     */
    AD_MOB,
    APPLOVIN,
    APPNEXT,
    AVOCARROT,
    FACEBOOK,
    IN_LOCO_MEDIA,
    IN_MOBI_V3,
    LEADBOLT,
    MOBVISTA,
    MO_PUB,
    MY_TARGET,
    PUBNATIVE_SDK,
    START_APP,
    YANDEX
}
