package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Callbacks of a view ad, all on the UI thread.
 */
public interface ClientAdListener {

    /**
     * source is the view the event concerns, so one listener can serve several views.
     */
    void onReceivedAd(AbstractAdClientView source);

    void onFailedToReceiveAd(AbstractAdClientView source);

    void onClickedAd(AbstractAdClientView source);

    void onLoadingAd(AbstractAdClientView source, String url);

    void onClosedAd(AbstractAdClientView source);
}
