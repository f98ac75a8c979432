package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for MoPub's image pre-caching (MoPub's SDK is a library we don't rebuild): it downloads
 * every image off the main thread with the project's image loader, AdClientNativeAd.loadBitmap,
 * keeps no cache of its own, and answers on the main thread: onImagesCached when every image
 * came, onImagesFailedToCache(UNSPECIFIED) when one did not.
 */
public class NativeImageHelper {

    public static void preCacheImages(Context context, final List<String> imageUrls, final ImageListener listener) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean cached = true;
                try {
                    for (String url : imageUrls) {
                        AdClientNativeAd.loadBitmap(url);
                    }
                } catch (IOException e) {
                    cached = false;
                }
                final boolean allCached = cached;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (allCached) {
                            listener.onImagesCached();
                        } else {
                            listener.onImagesFailedToCache(NativeErrorCode.UNSPECIFIED);
                        }
                    }
                });
            }
        }).start();
    }

    public interface ImageListener {

        void onImagesCached();

        void onImagesFailedToCache(NativeErrorCode errorCode);
    }
}
