package com.nordenor.android.sdk.nativeads;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * An image of a native ad: a URL to download, or a bitmap or drawable the network already has.
 */
public class ImageAsset {

    private final String url;
    private final Bitmap bitmap;
    /**
     * Not final: it can be set or replaced after construction, alongside either the url or the
     * bitmap.
     */
    private Drawable drawable;

    public ImageAsset(String url, int width, int height) {
        this.url = url;
        // Each constructor sets one of url and bitmap and leaves the other null.
        this.bitmap = null;
    }

    public ImageAsset(Bitmap bitmap, int width, int height) {
        this.url = null;
        this.bitmap = bitmap;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    String getUrl() {
        return url;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    Drawable getDrawable() {
        return drawable;
    }
}
