package com.startapp.android.publish.adsCommon;

/**
 * Stand-in for StartApp's Ad base type (an ad service we don't rebuild): what an AdEventListener
 * is told about.
 */
public abstract class Ad {
}
