package com.applovin.sdk;

/**
 * Stand-in for AppLovin's AppLovinPostbackListener (an ad service we don't rebuild).
 */
public interface AppLovinPostbackListener {

    void onPostbackSuccess(String url);

    void onPostbackFailure(String url, int errorCode);
}
