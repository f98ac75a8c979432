/*
 * Reports statistics events by building a tracking URL and POSTing it from a new background
 * thread. The query carries a data token, made from the event code and short hashes of the package
 * name and the client ID. It also carries the bid, a fixed v value, the device Android ID and an
 * optional URL-encoded message. setTestMode, setBid and setClientId change fields that later
 * sendData calls read.
 */
package com.nordenor.android.sdk.statistics;

import android.content.Context;
import android.provider.Settings;

import com.nordenor.android.sdk.util.AdClientLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class StatisticsSender {

    /**
     * useTestUrls picks between the first two tracking bases as the start of each request URL.
     */
    private static String TRACK_URL_1 = "http://stats-a.example/trackcnt/TRACK_ID_1/?";
    private static String TRACK_URL_2 = "http://stats-a.example/trackcnt/TRACK_ID_2/?";
    private static String TRACK_URL_EPOM = "http://stats-b.example/trackcnt/TRACK_ID_3/?";
    private static String JSCOUNT_URL_1 = "http://counter.example/a/COUNTER_ID_1/z";
    private static String JSCOUNT_URL_2 = "http://counter.example/a/COUNTER_ID_2/z";
    private static String JSCOUNT_URL_3 = "http://counter.example/a/COUNTER_ID_3/z";
    private boolean useTestUrls = false;
    private String bid = "";
    private String clientId = "";

    public void send(Context context, StatisticsEvent event) {
        // Sends without a message, so no ex parameter is added.
        sendData(context, event, "");
    }

    public void send(Context context, StatisticsEvent event, String additionalData) {
        String exParams = "";
        try {
            // Example: message "Loaded" with additional data "id 5" becomes "Loaded. id 5", then
            // "Loaded.+id+5" after encoding. With null additional data, only the message is sent.
            exParams = event.getMessage() + (additionalData == null ? "" : ". " + additionalData);
            exParams = URLEncoder.encode(exParams, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            AdClientLog.d("AdClientSDK", e1.getMessage(), e1);
            // An encoding failure leaves exParams empty, so sendData omits the ex parameter.
            exParams = "";
        }
        sendData(context, event, exParams);
    }

    public void sendData(Context context, StatisticsEvent event, String exParams) {
        String packageName = context.getPackageName();
        int packageNameHashCode = packageName.hashCode();
        // Takes the first four hex digits of the package name's hash. Example: hex "1a2b3c4d"
        // gives "1A2B".
        String packageHash = Integer.toHexString(packageNameHashCode).substring(0, 4).toUpperCase();

        int clientIdHashCode = clientId.hashCode();
        String clientHash = Integer.toHexString(clientIdHashCode);
        // Keeps the last two hex digits, so "abcdef12" gives "12"; strings of two characters or
        // fewer are kept whole.
        clientHash = clientHash.length() > 2 ? clientHash.substring(clientHash.length() - 2, clientHash.length()) : clientHash;
        clientHash = clientHash.toUpperCase();

        String android_id = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        // Event code first, then the four-character package hash, then the client hash.
        String data = event.getCode() + packageHash + clientHash;

        StringBuilder sb = new StringBuilder();
        sb.append(useTestUrls ? TRACK_URL_2 : TRACK_URL_1);
        sb.append("data=").append(data);
        sb.append("&bid=").append(bid == null ? "" : bid);
        sb.append("&v=").append("3.4.1");
        sb.append("&did=").append(android_id);
        // exParams is appended as given, so callers of sendData must pass it already URL-encoded.
        sb.append(exParams.equals("") ? "" : "&ex=" + exParams);

        execute(sb.toString());
    }

    private void execute(final String url) {
        // Each event gets its own thread, so send returns at once and its caller never learns the
        // outcome.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(url);
                ((AbstractHttpClient) client).getCookieStore().clear();

                AdClientLog.d("AdClientSDK", "StatisticWorker: request = " + url);

                try {
                    // The response is ignored, and an IOException is only logged at debug level.
                    client.execute(post);
                } catch (IOException e) {
                    AdClientLog.d("AdClientSDK", e.getMessage(), e);
                } finally {
                    // Runs on success or failure, so each per-event client releases its
                    // connections.
                    client.getConnectionManager().shutdown();
                }
            }
        });
        t.start();
    }

    public void setTestMode(boolean useTestUrl) {
        // Affects only later sends, which then use the alternate tracking base.
        this.useTestUrls = useTestUrl;
    }


    /**
     * Sets bid.
     */
    public void setBid(String bid) {
        // A null bid is sent as an empty value.
        this.bid = bid;
    }

    /**
     * Sets client id, whose hash is added to the tracking data.
     */
    public void setClientId(String clientId) {
        // Only the last two hex digits of this value's hash reach the request.
        this.clientId = clientId;
    }
}
