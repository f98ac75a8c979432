package net.pubnative.sdk.core.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Pubnative's ad request (the Pubnative SDK, which we don't have). Plain: start()
 * answers on the main thread with the ad handed beforehand by {@link PNAdModel#handAd}, or with
 * onPNRequestLoadFail when none was handed.
 */
public class PNRequest {

    /**
     * The app token and placement name are ignored here, whereas Pubnative's request sends them to
     * its server.
     */
    public void start(Context context, String appToken, String placementName, final Listener listener) {
        final PNAdModel model = PNAdModel.takeHanded();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (model != null) {
                    listener.onPNRequestLoadFinish(PNRequest.this, model);
                } else {
                    listener.onPNRequestLoadFail(PNRequest.this, new Exception("No fill"));
                }
            }
        });
    }

    public interface Listener {
        void onPNRequestLoadFinish(PNRequest request, PNAdModel model);

        void onPNRequestLoadFail(PNRequest request, Exception exception);
    }
}
