/*
 * Loading runs on the thread that AbstractAdClientView.load starts. loadCreative fetches the
 * creative JSON, posts the view building to the UI thread, then calls onLoaded. show() wraps this
 * view in a dialog only after the load has been reported and while no dialog exists. Dismissing
 * that dialog detaches the view, clears the dialog field and tells the listeners of the close.
 * destroy() first drops the dismiss listener, so tearing the ad down reports no close.
 */
package com.nordenor.android.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordenor.android.sdk.managers.HttpFacade;
import com.nordenor.android.sdk.networks.NetworkConfig;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * A full screen ad. Its creative is read from the serve domain of the ad server's reply
 * (NetworkConfig.getBaseUrl() followed by the placement key) as {"TEXT": ..., "CLICK_URL": ...};
 * show() puts it in a full screen dialog on VIEW_BACKGROUND, its text aligned as TEXT_ALIGN says,
 * with a close button.
 */
public class AdClientInterstitial extends AbstractAdClientView {

    private final Activity activity;
    private Dialog dialog;

    public AdClientInterstitial(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void loadCreative(NetworkConfig config) throws Exception {
        // URLEncoder turns a space into a plus, so a base ending in "/ads/" and the key "a b" give
        // ".../ads/a+b".
        String url = config.getBaseUrl() + URLEncoder.encode(config.getPlacementKey(), "UTF-8");
        final JSONObject creative = new JSONObject(HttpFacade.execute(getContext(), new HttpGet(url)));
        // getString throws when TEXT is missing; load() catches that and reports a failed load.
        final String text = creative.getString("TEXT");
        // Null when CLICK_URL is absent; a click then opens nothing, but the click tracking URLs
        // are still requested.
        final String clickUrl = creative.optString("CLICK_URL", null);
        // From this background thread, runOnUiThread and onLoaded both post to the main looper, so
        // the views are built before the listeners hear of the load.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buildViews(text, clickUrl);
            }
        });
        onLoaded(url);
    }

    private void buildViews(String text, final String clickUrl) {
        // Clears the views of an earlier load, so a second load replaces the creative instead of
        // stacking a new one on it.
        removeAllViews();
        Integer background = getParamParser().getViewBackground();
        // With no VIEW_BACKGROUND given, the view keeps its default background.
        if (background != null) {
            setBackgroundColor(background);
        }
        TextView creative = new TextView(activity);
        creative.setText(text);
        creative.setGravity(gravity(getParamParser().getTextAlign()));
        creative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked(clickUrl);
            }
        });
        addView(creative, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // The close button is added after the full-size creative, so it draws above it and takes
        // touches in the top-right corner.
        addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    /**
     * Only the exact lowercase "left" and "right" match; anything else, including null or "Left",
     * centres the text.
     */
    private static int gravity(String textAlign) {
        if ("left".equals(textAlign)) {
            return Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
        if ("right".equals(textAlign)) {
            return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }
        return Gravity.CENTER;
    }

    /**
     * Shows the loaded ad full screen; does nothing while it is not loaded or already showing.
     */
    public void show() {
        if (!isAdLoaded() || dialog != null) {
            return;
        }
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // The view itself becomes the dialog's content. A view can have only one parent, which is
        // why the dismiss handler removes it again.
        dialog.setContentView(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                ((ViewGroup) getParent()).removeView(AdClientInterstitial.this);
                // Clearing the field lets show() run again after a close.
                dialog = null;
                onClosed();
            }
        });
        dialog.show();
        // Called after the dialog is up; it requests the impression URLs of the config that load()
        // stored.
        onShown();
    }

    @Override
    public void destroy() {
        if (dialog != null) {
            // Dropping the listener first keeps this dismiss from reaching onClosed and the
            // listeners.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
        // The dialog is torn down first; the base class then marks the ad destroyed and stops
        // location updates.
        super.destroy();
    }
}
