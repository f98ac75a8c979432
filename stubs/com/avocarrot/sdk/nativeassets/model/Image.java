package com.avocarrot.sdk.nativeassets.model;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for an Avocarrot ad image (the Avocarrot SDK, which we don't have): its URL only, of
 * unknown size and not prefetched.
 */
public class Image {

    private final String url;

    Image(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public Drawable getDrawable() {
        return null;
    }
}
