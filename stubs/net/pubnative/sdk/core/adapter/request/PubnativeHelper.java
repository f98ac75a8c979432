package net.pubnative.sdk.core.adapter.request;

import android.view.View;

import net.pubnative.sdk.core.request.PNAdModel;

/**
 * Stand-in for Pubnative's native ad helper (the Pubnative SDK, which we don't have): it reads the
 * loaded ad's values and tracks its view. Call to action, star rating (0) and content info (the
 * privacy icon and its page) are not handed, so they are empty.
 */
public class PubnativeHelper {

    private PNAdModel model;

    public void setAdModel(PNAdModel model) {
        this.model = model;
    }

    public PNAdModel getAdModel() {
        return model;
    }

    public String getTitle() {
        return model.title;
    }

    public String getDescription() {
        return model.description;
    }

    public String getIconUrl() {
        return model.iconUrl;
    }

    public String getBannerUrl() {
        return model.bannerUrl;
    }

    public String getCallToAction() {
        return null;
    }

    public float getStarRating() {
        return 0;
    }

    public String getContentInfoImageUrl() {
        return null;
    }

    public String getContentInfoClickUrl() {
        return null;
    }

    public void startTracking(View view) {
        model.startTracking(view);
    }

    public void stopTracking() {
        if (model != null) {
            model.stopTracking();
        }
    }
}
