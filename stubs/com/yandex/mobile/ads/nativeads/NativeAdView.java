package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for what Yandex Mobile Ads' two native ad views share (an ad service we don't rebuild):
 * a ViewGroup that takes the ad's asset views, for the ad to register clicks on when bound.
 */
abstract class NativeAdView extends FrameLayout {

    private final List<View> assetViews = new ArrayList<>();

    NativeAdView(Context context) {
        super(context);
    }

    private void add(View view) {
        if (view != null) {
            assetViews.add(view);
        }
    }

    List<View> getAssetViews() {
        return assetViews;
    }

    public void setIconView(ImageView view) {
        add(view);
    }

    public void setImageView(ImageView view) {
        add(view);
    }

    public void setTitleView(TextView view) {
        add(view);
    }

    public void setBodyView(TextView view) {
        add(view);
    }

    public void setCallToActionView(Button view) {
        add(view);
    }

    public void setAgeView(TextView view) {
        add(view);
    }

    public void setSponsoredView(TextView view) {
        add(view);
    }

    public void setWarningView(TextView view) {
        add(view);
    }
}
