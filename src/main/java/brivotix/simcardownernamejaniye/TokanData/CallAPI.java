package brivotix.simcardownernamejaniye.TokanData;

import com.nordenor.android.sdk.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the app catalogue server. The call blocks, so callers run it on their own thread, and the
 * callback runs on that same thread.
 */
public class CallAPI {

    /** The catalogue server; callers pass only the path after it. */
    public static final String BASE_URL = "http://appcatalog.example/";

    public interface ResultCallBack {
        /** A 2xx reply with its body. */
        void onSuccess(int responseCode, String body);

        /** Any other reply, with its body or status message; code -1 when no reply came at all. */
        void onFailure(int code, String message);

        /** Never called by callGet, whose blocking call cannot be cancelled. */
        void onCancelled();
    }

    /**
     * GETs BASE_URL + path. The callers always pass "" as token and false as flag; neither changes
     * the request.
     */
    public static void callGet(String token, String path, boolean flag, ResultCallBack callBack) {
        int code;
        String body;
        try {
            // The path is appended as given, with no separator added.
            HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
            // A connect or read timeout throws an IOException, so an unreachable server ends in
            // onFailure(-1, ...).
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                code = connection.getResponseCode();
                // A reply outside 2xx has its body on the error stream; getInputStream would throw
                // for it.
                InputStream in = code >= 200 && code < 300 ? connection.getInputStream() : connection.getErrorStream();
                // getErrorStream is null when there is no body, so the status message is sent
                // instead.
                body = in == null ? connection.getResponseMessage() : readAll(in);
            } finally {
                // The connection is released even when reading the body throws.
                connection.disconnect();
            }
        } catch (IOException e) {
            callBack.onFailure(-1, e.toString());
            return;
        }
        // The callbacks run outside the try, so an IOException thrown inside a callback is not
        // reported back as onFailure(-1).
        if (code >= 200 && code < 300) {
            callBack.onSuccess(code, body);
        } else {
            callBack.onFailure(code, body);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            // The stream is closed even when reading it fails.
            return Util.inputStreamToString(in);
        } finally {
            in.close();
        }
    }
}
