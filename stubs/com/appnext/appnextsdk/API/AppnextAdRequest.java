package com.appnext.appnextsdk.API;

/**
 * Stand-in for Appnext's AppnextAdRequest (an ad service we don't rebuild): a load answers with the
 * one ad handed, so the category and count go nowhere.
 */
public class AppnextAdRequest {

    public AppnextAdRequest setCategory(String category) {
        return this;
    }

    public AppnextAdRequest setCount(int count) {
        return this;
    }
}
