package com.applovin.sdk;

/**
 * Stand-in for AppLovin's SDK settings (an ad service we don't rebuild): the user settings are only
 * passed along.
 */
public class AppLovinSdkSettings {
}
