package com.appnext.base;

import android.content.Context;

/**
 * Stand-in for Appnext's SDK entry point (an ad service we don't rebuild): initialising needs
 * nothing here.
 */
public class Appnext {

    public static void init(Context context) {
    }
}
