package com.mopub.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for MoPub's built-in images (MoPub's SDK is a library we don't rebuild); the privacy
 * information icon is the platform's info icon here.
 */
public enum Drawables {
    NATIVE_PRIVACY_INFORMATION_ICON(android.R.drawable.ic_dialog_info);

    private final int resource;

    Drawables(int resource) {
        this.resource = resource;
    }

    public Drawable createDrawable(Context context) {
        return context.getResources().getDrawable(resource, null);
    }
}
