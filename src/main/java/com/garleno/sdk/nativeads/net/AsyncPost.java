/*
 * Sends one POST with the given body and headers on an AsyncTask background thread. Returns the
 * response body, or null after passing any exception to onError.
 */
package com.garleno.sdk.nativeads.net;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class AsyncPost extends AsyncTask<Void, Void, String> {
  private String urlStr;
  private String body;
  private Map<String, String> headerParams;
  private int timeoutMs;

  public AsyncPost(String urlStr, String body, Map<String, String> headerParams, int timeoutMs) {
    this.urlStr = urlStr;
    this.body = body;
    this.headerParams = headerParams;
    this.timeoutMs = timeoutMs;
  }

  protected String doInBackground(Void[] params) {
    try {
      URL finalUrl = new URL(urlStr);
      HttpURLConnection urlConnection = (HttpURLConnection) finalUrl.openConnection();
      urlConnection.setUseCaches(false);
      // Zero or negative leaves the connection's default timeouts in place.
      if (timeoutMs > 0) {
        urlConnection.setConnectTimeout(timeoutMs);
        urlConnection.setReadTimeout(timeoutMs);
      }
      if (headerParams != null) {
        for (Map.Entry<String, String> entry : headerParams.entrySet()) {
          urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
        }
      }
      // Method, headers and output mode must be set before getOutputStream, which opens the
      // connection.
      urlConnection.setRequestMethod("POST");
      urlConnection.setDoInput(true);
      urlConnection.setDoOutput(true);
      DataOutputStream wr = null;
      try {
        wr = new DataOutputStream(urlConnection.getOutputStream());
        // writeBytes keeps only the low byte of each char, so characters above U+00FF are not sent
        // intact. A null body throws and ends in onError.
        wr.writeBytes(body);
        wr.flush();
      } finally {
        if (wr != null) {
          wr.close();
        }
      }
      BufferedReader rd = null;
      StringBuilder sb = new StringBuilder();
      try {
        // Throws for status 400 or above, so error responses yield null instead of their body.
        rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        String line;
        while ((line = rd.readLine()) != null) {
          // readLine drops line terminators, so a response with lines "a" and "b" is returned as
          // "ab".
          sb.append(line);
        }
      } finally {
        if (rd != null) {
          rd.close();
        }
      }
      return sb.toString();
    } catch (Exception e) {
      onError(e);
    }
    return null;
  }

  protected void onError(Exception exception) {
    Log.e("GarleNo-SDK-Native", "Failed in Async POST", exception);
  }
}
