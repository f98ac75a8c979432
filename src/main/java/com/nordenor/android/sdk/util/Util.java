package com.nordenor.android.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Util {

    /**
     * Path of the creatives on a serve domain; the creative of a placement is its key below it.
     */
    public static final String ADS_API = "ads";

    /**
     * @return e.g. "http://appservestar.com/ads/" for ("appservestar.com", ADS_API, false)
     */
    public static String getBaseUrl(String serveDomain, String api, boolean secure) {
        // Nothing is trimmed: a domain ending in '/' gives a double slash.
        return (secure ? "https://" : "http://") + serveDomain + "/" + api + "/";
    }

    /**
     * Reads the stream to its end as UTF-8; the caller closes it.
     */
    public static String inputStreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The buffer size only sets how many reads are needed, not the result.
        byte[] buffer = new byte[4096];
        int read;
        // Only -1 ends the loop; a read of 0 bytes just goes round again.
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Decoded once at the end, so a multibyte character split across two reads stays whole.
        return out.toString("UTF-8");
    }

    /**
     * Opens an ad's click URL in a new task; a null or empty URL opens nothing.
     */
    public static void openUrl(Context context, String url) {
        if (url != null && url.length() > 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed because the context may not be an Activity, and starting an activity from
            // such a context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
