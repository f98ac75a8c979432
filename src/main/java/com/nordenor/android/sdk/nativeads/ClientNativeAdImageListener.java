package com.nordenor.android.sdk.nativeads;

import android.widget.ImageView;

/**
 * Shows the image assets of a native ad; onNeedToShowImage is asked for each image view at render,
 * and AdClientNativeAd.displayImage answers with onShowImageSuccess or onShowImageFailed.
 */
public interface ClientNativeAdImageListener {

    /**
     * displayError is LOADING_FAILED, the only ImageDisplayError value.
     */
    void onShowImageFailed(ImageView imageView, String url, ImageDisplayError displayError);

    void onShowImageSuccess(ImageView imageView, String url);

    void onNeedToShowImage(ImageView imageView, String url);
}
