/*
 * Sends GET and POST requests on a shared cached thread pool and hands each outcome to a Listener
 * on the main looper. send() loops over attempts: a successful request() posts onSuccess and
 * stops; an IOException either posts onFailure once the retries are used up or sleeps delayMillis
 * and tries again. request() treats any non-2xx status as an IOException, so server errors follow
 * the same retry and failure path as network errors.
 */
package com.ld.sdk.common.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain HTTP client: each request runs off the main thread and its answer is handed to the
 * listener on the main thread.
 */
public class HttpClient {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public interface Listener {
        void onSuccess(String body);

        void onFailure(String error);
    }

    public static void get(String url, Listener listener) {
        send("GET", url, null, 0, 0, listener);
    }

    public static void post(String url, byte[] body, Listener listener) {
        send("POST", url, body, 0, 0, listener);
    }

    // Tries again after delayMillis when the request fails, up to retries more times
    public static void post(String url, byte[] body, int retries, long delayMillis, Listener listener) {
        send("POST", url, body, retries, delayMillis, listener);
    }

    private static void send(String method, String url, byte[] body, int retries, long delayMillis, Listener listener) {
        executor.execute(() -> {
            // With retries 2 the loop makes at most three attempts: failures at attempts 0 and 1
            // fall into a sleep, and a failure at attempt 2 reports onFailure.
            for (int attempt = 0; ; attempt++) {
                try {
                    String answer = request(method, url, body);
                    new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(answer));
                    return;
                } catch (IOException e) {
                    if (attempt >= retries) {
                        // The message is the exception's text, e.g. "java.io.IOException: HTTP
                        // 500" for a server error.
                        new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(String.valueOf(e)));
                        return;
                    }
                }
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
    }

    private static String request(String method, String url, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (body != null) {
                conn.setDoOutput(true);
                // Only requests with a body get the form content type; GET passes none.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = conn.getResponseCode();
            // Any status outside 200 to 299, e.g. 404 or 500, becomes an IOException.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buf.write(chunk, 0, n);
                }
                // The answer is decoded as UTF-8 whatever charset the server declares.
                return buf.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            // Runs on success and on every failure, releasing the connection.
            conn.disconnect();
        }
    }
}
