/*
 * Sends HTTP requests through one Apache client per calling thread, and all of those clients share
 * a single cookie store, so cookies set by one request go out with later requests from any thread.
 * The first call to execute restores cookies saved in an app-private file. After every request,
 * whether it succeeds or fails, a single background thread drops expired cookies, rewrites that
 * file and rebuilds the cookie debug log. The load, snapshot and post-request steps lock on the
 * store itself, and the one-time load is guarded by the class lock.
 */
package com.nordenor.android.sdk.managers;

import android.content.Context;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.util.Util;
import com.nordenor.android.sdk.view.AbstractAdClientView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;

/**
 * Simple static call faced HTTP client
 * in order to reuse cookies between requests.
 */
public class HttpFacade {

    /**
     * One worker thread, so cookie saves run one after another in the order requests finish and
     * never block the caller of execute.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Handed to every per-thread client; the facade's own reads and writes of it lock on this
     * object.
     */
    private static final CookieStore cookieStore = new BasicCookieStore();

    private static boolean cookiesLoaded;
    /**
     * Used for both the connect timeout and the socket read timeout, in milliseconds.
     */
    private static int defaultTimeoutMillis = 2500;

    //ThreadLocal for Singleton behaviour based on Thread ID
    private static final ThreadLocal<DefaultHttpClient> clientHolder = new ThreadLocal<DefaultHttpClient>() {

        // Runs the first time a given thread calls get, so each thread builds its client once and
        // keeps the timeout that was current at that moment.
        @Override
        protected DefaultHttpClient initialValue() {
            return createClient();
        }

        protected DefaultHttpClient createClient() {
            BasicHttpParams httpParams = new BasicHttpParams();

            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            // Set the socket timeout in milliseconds.
            HttpConnectionParams.setConnectionTimeout(httpParams, defaultTimeoutMillis);
            HttpConnectionParams.setSoTimeout(httpParams, defaultTimeoutMillis);

            DefaultHttpClient client = new DefaultHttpClient(httpParams);
            // Every thread's client writes into this same store, which is what lets cookies flow
            // between requests made on different threads.
            client.setCookieStore(cookieStore);
            client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, AbstractAdClientView.getUserAgent());

            return client;
        }
    };

    /**
     * Takes effect only for clients created after the call, that is, on threads that have not yet
     * sent a request.
     */
    public static void setDefaultHttpTimeout(int defaultTimeoutMillis) {
        HttpFacade.defaultTimeoutMillis = defaultTimeoutMillis;
    }

    /**
     * Executes {@link HttpUriRequest} and return its response body as {@link String}.
     *
     * @param context actual context
     * @param request request to be sent
     * @return HTTP response as {@link String}
     * @throws IOException e.g. when failed to connect, socket error etc.
     */
    public static String execute(final Context context, HttpUriRequest request) throws IOException {
        // Must come before the request so that cookies saved by an earlier process are attached to
        // it.
        loadCookiesOnce(context);

        try {
            // The handler reads the whole body into a string before execute returns, and it closes
            // the stream even if reading fails.
            return clientHolder.get().execute(request, new ResponseHandler<String>() {
                public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                    // A reply without a body, such as 204 No Content, reads as empty.
                    if (response.getEntity() == null) {
                        return "";
                    }
                    InputStream inputStream = response.getEntity().getContent();
                    try {
                        return Util.inputStreamToString(inputStream);
                    } finally {
                        inputStream.close();
                    }
                }
            });
        } finally {
            // Runs whether the request succeeded or threw, and is queued rather than awaited, so
            // the file can briefly lag behind the store.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (cookieStore) {
                        // Expired cookies are dropped before writing, so they are neither
                        // persisted nor reloaded.
                        cookieStore.clearExpired(new Date()); //clear globally
                        saveCookies(context);

                        CookieDebugLog.clear();
                        for (Cookie cookie : cookieStore.getCookies()) {
                            CookieDebugLog.add(cookie.getDomain(), cookie.toString());
                        }
                    }
                }
            });
        }

    }

    private synchronized static void loadCookiesOnce(Context context) {
        if (!cookiesLoaded) {
            loadCookies(context);
            // Set even when the file is missing or unreadable, because loadCookies absorbs those
            // errors, so a later call never retries the load.
            cookiesLoaded = true;
        }
    }

    private static void loadCookies(Context context) {
        try {
            FileInputStream fis = context.openFileInput("cookies.storage");
            try {
                ObjectInputStream is = new ObjectInputStream(fis);
                // A file holding anything other than a CookieStorage fails this cast and lands in
                // the general catch as a warning.
                CookieStorage storage = (CookieStorage) is.readObject();
                restoreCookies(storage);
            } finally {
                fis.close();
            }
        } catch (FileNotFoundException e) {
            AdClientLog.d("AdClientSDK", "No cookies storage", e);
        } catch (Exception e) {
            AdClientLog.w("AdClientSDK", "Error loading cookies", e);
        }
    }

    private static void saveCookies(Context context) {
        try {
            // MODE_PRIVATE replaces the previous file, so each save holds only the latest
            // snapshot.
            FileOutputStream fos = context.openFileOutput("cookies.storage", Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                try {
                    // The snapshot takes the store lock again while the worker already holds it;
                    // Java monitors are reentrant, so this does not block.
                    os.writeObject(snapshotCookies());
                } finally {
                    os.close();
                }
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            AdClientLog.w("AdClientSDK", "Error saving cookies", e);
        }
    }

    private static CookieStorage snapshotCookies() {
        CookieStorage storage = new CookieStorage();
        synchronized (cookieStore) {
            for (Cookie c : cookieStore.getCookies()) {
                storage.add(c);
            }
        }
        return storage;
    }

    private static void restoreCookies(CookieStorage storage) {
        // Returns early when the file held null or a storage without entries, leaving the store
        // untouched.
        if (storage == null) {
            return;
        }
        List<StoredCookie> entries = storage.getEntries();
        if (entries == null) {
            return;
        }
        synchronized (cookieStore) {
            for (StoredCookie storedCookie : entries) {
                // BasicCookieStore replaces any cookie with the same name, domain and path, so
                // duplicates in the file leave only the last one.
                cookieStore.addCookie(storedCookie.toCookie());
            }
            CookieDebugLog.clear();
            for (Cookie cookie : cookieStore.getCookies()) {
                CookieDebugLog.add(cookie.getDomain(), cookie.toString());
            }
        }
    }
}
