package com.nordenor.android.sdk.nativeads;

import android.support.annotation.NonNull;

import com.nordenor.android.sdk.type.ParamsType;

import java.util.HashMap;

/**
 * A positioning source for the positions the caller set: it reports them at once.
 */
class ClientPositioningAdapter implements PositioningSource {
    @NonNull
    private final AdClientNativeAdPositioning.ClientPositioning positioning;

    ClientPositioningAdapter(@NonNull AdClientNativeAdPositioning.ClientPositioning positioning) {
        this.positioning = positioning;
    }

    @Override
    public void loadPositions(HashMap<ParamsType, Object> params, @NonNull Listener listener) {
        // Calls back synchronously, before loadPositions returns, so callers must be ready for
        // onLoad during the call; params are not used.
        listener.onLoad(positioning);
    }
}
