/*
 * Replacement for the app's HTTP helper, which cannot be had here; written from its one caller,
 * ActivityMain.fetchAd. Each setter returns the helper, and send() sends the request:
 *   url(url)                 the address
 *   params(params)           sent as the body of a POST; with none, the request is a GET
 *   callback(callback)       onSuccess(body) on HTTP 200, onFailure(status) on another status,
 *                            onFailure(-1) when no answer came
 *   cache(cache)             with cacheSeconds(seconds): a good answer younger than that many
 *                            seconds is reused
 *   retries(retries)         how many more tries after a try that got no answer
 *   timeoutSeconds(timeout)  the connect and read timeout, in seconds
 * send() works on a thread of its own, and the callback runs there.
 */
package http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    public interface Callback {
        void onFailure(int code);

        void onSuccess(String result);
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
    private Callback callback;
    private boolean cache;
    private int cacheSeconds, retries, timeoutSeconds = 10;

    public HttpRequest url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest params(String params) {
        this.params = params;
        return this;
    }

    public HttpRequest callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public HttpRequest cache(boolean cache) {
        this.cache = cache;
        return this;
    }

    public HttpRequest cacheSeconds(int cacheSeconds) {
        this.cacheSeconds = cacheSeconds;
        return this;
    }

    public HttpRequest retries(int retries) {
        this.retries = retries;
        return this;
    }

    public HttpRequest timeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
        return this;
    }

    public void send() {
        new Thread(this::perform).start();
    }

    private void perform() {
        String key = url + "\n" + params;
        synchronized (cached) {
            Answer answer = cached.get(key);
            if (cache && answer != null && System.currentTimeMillis() - answer.time < cacheSeconds * 1000L) {
                callback.onSuccess(answer.body);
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
                    callback.onSuccess(body);
                    return;
                }
            } catch (IOException e) {
                code = -1;
            }
        }
        callback.onFailure(code);
    }
}
