/*
 * Replacement for the app's HTTP helper o6.a_2, which cannot be had here; written from its one
 * caller, ActivityMain.fetchAd. Each setter returns the helper, and i() sends the request:
 *   n(url)       the address
 *   g(params)    sent as the body of a POST; with none, the request is a GET
 *   h(callback)  b(body) on HTTP 200, a(status) on another status, a(-1) when no answer came
 *   f(cache)     with d(seconds): a good answer younger than that many seconds is reused
 *   e(retries)   how many more tries after a try that got no answer
 *   m(timeout)   the connect and read timeout, in seconds
 * i() works on a thread of its own, and the callback runs there.
 */
package o6;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class a_2 {
    public interface b_2 {
        void a(int code);

        void b(String result);
    }

    private static final class Answer {
        final long time;
        final String body;

        Answer(long time, String body) {
            this.time = time;
            this.body = body;
        }
    }

    private static final Map<String, Answer> cached = new HashMap<>();

    private String url, params;
    private b_2 callback;
    private boolean cache;
    private int cacheSeconds, retries, timeoutSeconds = 10;

    public a_2 n(String url) {
        this.url = url;
        return this;
    }

    public a_2 g(String params) {
        this.params = params;
        return this;
    }

    public a_2 h(b_2 callback) {
        this.callback = callback;
        return this;
    }

    public a_2 f(boolean cache) {
        this.cache = cache;
        return this;
    }

    public a_2 d(int cacheSeconds) {
        this.cacheSeconds = cacheSeconds;
        return this;
    }

    public a_2 e(int retries) {
        this.retries = retries;
        return this;
    }

    public a_2 m(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
        return this;
    }

    public void i() {
        new Thread(this::send).start();
    }

    private void send() {
        String key = url + "\n" + params;
        synchronized (cached) {
            Answer answer = cached.get(key);
            if (cache && answer != null && System.currentTimeMillis() - answer.time < cacheSeconds * 1000L) {
                callback.b(answer.body);
                return;
            }
        }
        int code = -1;
        for (int attempt = 0; attempt <= retries && code < 0; attempt++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(timeoutSeconds * 1000);
                connection.setReadTimeout(timeoutSeconds * 1000);
                if (params != null) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(params.getBytes(StandardCharsets.UTF_8));
                    }
                }
                code = connection.getResponseCode();
                if (code == 200) {
                    String body;
                    try (InputStream in = connection.getInputStream()) {
                        body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                    if (cache) {
                        synchronized (cached) {
                            cached.put(key, new Answer(System.currentTimeMillis(), body));
                        }
                    }
                    callback.b(body);
                    return;
                }
            } catch (IOException e) {
                code = -1;
            }
        }
        callback.a(code);
    }
}
