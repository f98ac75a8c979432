package com.inlocomedia.android.ads;

import android.content.Context;

/**
 * Stand-in for In Loco Media's SDK entry point (the In Loco Media ads SDK, which we don't have);
 * initialisation does nothing here.
 */
public final class InLocoMedia {

    private InLocoMedia() {
    }

    public static void init(Context context, InLocoMediaOptions options) {
    }
}
