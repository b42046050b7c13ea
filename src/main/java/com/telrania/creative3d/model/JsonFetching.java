/*
 * Fetches GET {base}/feed/{refCode} on a new thread per constructor call, parses the body as a
 * JSONObject, and posts it to the listener on the main thread. The base URL comes from a system
 * property, with trailing slashes removed. Any failure (connection, non-200 status, bad JSON) is
 * logged, and the listener is never called.
 */
package com.telrania.creative3d.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telrania.creative3d.interfaces.JsonListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the feed's JSON answer for a ref code (GET {base}/feed/{refCode}) on a background thread
 * and hands it to the listener on the main thread. The base URL is the system property
 * {@value #URL_PROPERTY}, default {@value #DEFAULT_URL}. A failed fetch is only logged.
 */
public class JsonFetching {
    public static final String URL_PROPERTY = "creative3d.feed.url";
    public static final String DEFAULT_URL = "http://localhost:8089";
    private static final String TAG = "JsonFetching";

    public JsonFetching(final int refCode, final JsonListener listener) {
        final String base = System.getProperty(URL_PROPERTY, DEFAULT_URL).replaceAll("/+$", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject json = new JSONObject(get(base + "/feed/" + refCode));
                    // The handler on the main looper runs the callback on the UI thread, so
                    // listeners may touch views directly.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onJsonResponse(json);
                        }
                    });
                } catch (Exception e) {
                    // Also catches JSON parse errors, so callers get no signal at all when a fetch
                    // fails.
                    Log.e(TAG, "feed " + refCode + " failed", e);
                }
            }
        }, "JsonFetching-" + refCode).start();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // 10 s to connect and 15 s between reads; exceeding either throws and ends in the log line
        // above.
        c.setConnectTimeout(10000);
        c.setReadTimeout(15000);
        try {
            // Only 200 is accepted; other 2xx codes are treated as failures too.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + c.getResponseCode() + " for " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // Runs after success and failure alike, releasing the connection.
            c.disconnect();
        }
    }
}
