package standin;

import android.view.View;

/**
 * For the ad network stand-ins: counts an impression the way a network SDK does, once the view
 * registered for the ad is on screen (attached to a window; posted to the view when it already is).
 */
public final class OnScreen {

    private OnScreen() {
    }

    /** Runs the impression once, when the view is shown. */
    public static void whenShown(View view, final Runnable impression) {
        if (view.isAttachedToWindow()) {
            view.post(impression);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                impression.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
