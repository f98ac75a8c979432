package com.garleno.sdk.nativeads.net;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AsyncGet extends AsyncTask<Void, Void, String> {

  private static final String TAG = "AsyncGet";

  /**
   * Group 1 captures the quoted argument. Body lines are joined without separators and .* is
   * greedy, so the capture runs to the last ')" in the page.
   */
  private final Pattern patternUrl = Pattern.compile("document.location.replace\\('(.*)'\\)\"");
  private String urlStr;
  private Map<String, String> headerParams;
  private int timeoutMs;

  public AsyncGet(String urlStr, Map<String, String> headerParams, int timeoutMs) {
    this.urlStr = urlStr;
    this.headerParams = headerParams;
    this.timeoutMs = timeoutMs;
  }

  protected String doInBackground(Void[] params) {
    try {
      String redirectUrl = urlStr;
      int redirectCount = 0;
      // Follow redirects manually until a market link is reached or the limit is hit
      do {
        onUrl(redirectUrl);
        redirectUrl = consumeGet(redirectUrl, timeoutMs, headerParams);
        // Incremented after each request, so with the <= 5 test at most six GETs are made. A null
        // location also ends the loop.
        redirectCount++;
      } while (redirectCount <= 5 && (redirectUrl != null && !redirectUrl.startsWith("market://")));
      // The market link is the final target: it is reported but not requested.
      if (redirectUrl != null && redirectUrl.startsWith("market://")) {
        onUrl(redirectUrl);
      }
    } catch (Exception e) {
      onError(e);
    }
    return null;
  }

  private String consumeGet(String url, int timeoutMs, Map<String, String> headerParams) throws
      IOException {
    URL finalUrl = new URL(url);
    HttpURLConnection urlConnection = (HttpURLConnection) finalUrl.openConnection();
    urlConnection.setInstanceFollowRedirects(false);
    urlConnection.setUseCaches(false);
    if (timeoutMs > 0) {
      urlConnection.setConnectTimeout(timeoutMs);
      urlConnection.setReadTimeout(timeoutMs);
    }
    if (headerParams != null) {
      for (Map.Entry<String, String> entry : headerParams.entrySet()) {
        urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
      }
    }

    urlConnection.setRequestMethod("GET");
    int responseCode = urlConnection.getResponseCode();
    String redirectLocation = null;
    if (responseCode >= 300 && responseCode < 400) {
      redirectLocation = urlConnection.getHeaderField("Location");
    }
    BufferedReader rd = null;
    StringBuilder sb = new StringBuilder();
    try {
      // For status 400 or above this throws, aborting the whole chain into onError.
      rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
      String line;
      while ((line = rd.readLine()) != null) {
        sb.append(line);
      }
    } finally {
      if (rd != null) {
        rd.close();
      }
    }
    // A header location takes priority; otherwise the body is scanned, and a null result ends the
    // chain.
    return redirectLocation == null ? getLocationFromBody(sb.toString()) : redirectLocation;
  }

  private String getLocationFromBody(String body) {
    Matcher matcher = patternUrl.matcher(body);
    if (matcher.find()) {
      return matcher.group(1);
    }
    return null;
  }

  protected void onError(Exception exception) {
    Log.e(TAG, "Failed in Async GET", exception);
  }

  protected void onUrl(String url) {
    Log.e(TAG, "url: " + url);
  }
}
