/*
 * Each call first builds a query string or form body from the params map. request then runs
 * execute on a new thread and posts either the body or the IOException to the main looper. execute
 * opens the connection, applies the timeouts and the shared userAgent, writes the body for a POST,
 * rejects a non-2xx status and reads the whole response as UTF-8.
 */
package com.quicksdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.quicksdk.callback.QuickCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP(S) requests. Each request runs on its own background thread and its result is handed
 * to the callback on the main thread: the body to httpOk, or the IOException to httpFail. A status
 * outside 2xx fails.
 */
public class HttpUtil {

    /**
     * Used as both the connect and the read timeout, so a request may wait up to 15 s to connect
     * and up to 15 s on each read.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Static and shared by all requests; while it is null no User-Agent header is set, so
     * HttpURLConnection's default is sent.
     */
    private static String userAgent;

    /**
     * Sent as the User-Agent header of every later request.
     */
    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    /**
     * GET with the params as the query string.
     */
    public static void get(String url, Map<String, String> params, QuickCallback.HttpCallback callback) {
        String query = getUrlWithParamsMap(params);
        // An empty query leaves the URL as given, so no bare '?' is appended.
        request(query.isEmpty() ? url : url + "?" + query, null, callback);
    }

    /**
     * POST with the params as a form body (application/x-www-form-urlencoded, UTF-8).
     */
    public static void post(String url, Map<String, String> params, QuickCallback.HttpCallback callback) {
        // A null or empty map still yields the non-null body "", so post always makes a POST, with
        // a zero-length body in that case.
        request(url, getUrlWithParamsMap(params), callback);
    }

    /**
     * Gives "k=v&k2=v2", keys and values URL-encoded in UTF-8; a null value goes as empty.
     */
    public static String getUrlWithParamsMap(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            // For {"name":"a b","tag":null} this gives "name=a+b&tag=", because URLEncoder turns a
            // space into '+'; the pairs come in the map's iteration order.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(encode(entry.getKey())).append('=').append(encode(value));
            }
        }
        return sb.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the platform, so this only wraps a checked exception
            // that is not expected to occur.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A null body makes a GET, any other a form POST.
     */
    private static void request(final String url, final String body, final QuickCallback.HttpCallback callback) {
        // Built on the calling thread but bound to the main looper, so both callbacks run on the
        // main thread whichever thread called get or post.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String result = execute(url, body);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.httpOk(result);
                        }
                    });
                } catch (final IOException e) {
                    // Logged on the worker thread before the failure is posted to the callback.
                    LogUtil.logWarn("http " + url + ": " + e.getLocalizedMessage());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.httpFail(e);
                        }
                    });
                }
            }
        }).start();
    }

    private static String execute(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            if (body != null) {
                // Encoded before the length is set, so the fixed length below is a byte count, not
                // a char count: "é" is 1 char but 2 bytes in UTF-8.
                byte[] bytes = body.getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Sends a Content-Length equal to the byte count; the write below must supply
                // exactly that many bytes.
                conn.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(bytes);
                }
            }
            // For a GET the request is sent here, and for both methods the call blocks until the
            // status arrives.
            int code = conn.getResponseCode();
            // A 404, for example, reaches httpFail as "HTTP 404 from " plus the URL, and its body
            // is never read.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buf.write(chunk, 0, n);
                }
                // Decoded as UTF-8 whatever charset the response declares.
                return buf.toString("UTF-8");
            }
        } finally {
            // Runs on success and on every thrown IOException alike, so the connection is always
            // released.
            conn.disconnect();
        }
    }
}
