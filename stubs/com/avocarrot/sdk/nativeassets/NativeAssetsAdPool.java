package com.avocarrot.sdk.nativeassets;

import android.content.Context;

import com.avocarrot.sdk.nativeassets.listeners.NativeAssetsAdCallback;

/**
 * Stand-in for Avocarrot's native ad pool (the Avocarrot SDK, which we don't have): it hands out a
 * new ad for the placement, which loads on {@link NativeAssetsAd#reloadAd()}.
 */
public final class NativeAssetsAdPool {

    private NativeAssetsAdPool() {
    }

    public static NativeAssetsAd load(Context context, String placementId, NativeAssetsConfig.Builder config, NativeAssetsAdCallback callback) {
        return new NativeAssetsAd(callback);
    }
}
