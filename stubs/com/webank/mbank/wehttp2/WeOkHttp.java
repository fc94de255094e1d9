/*
 * Stand-in for the WeBank OCR SDK's HTTP library, wehttp2 (not served). It hands on to OkHttp,
 * which does the real HTTP. The system property "wehttp.server" (scheme, host and port) points every
 * request at another server, such as one on this machine; the original host goes in the Host header.
 */
package com.webank.mbank.wehttp2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class WeOkHttp {

    private final Config config = new Config();

    public WeOkHttp() {
        WeHttp.current = this;
    }

    public Config config() {
        return config;
    }

    public WeReq get(String path) {
        return new WeReq(this, "GET", path);
    }

    public WeReq post(String path) {
        return new WeReq(this, "POST", path);
    }

    OkHttpClient client() {
        if (config.client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(config.connect, TimeUnit.SECONDS)
                    .readTimeout(config.read, TimeUnit.SECONDS)
                    .writeTimeout(config.write, TimeUnit.SECONDS);
            if (config.cookies != null) {
                builder.cookieJar(config.cookies);
            }
            if (config.level == WeLog.Level.BODY && config.logger != null) {
                builder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws java.io.IOException {
                        config.logger.log("--> " + chain.request().method() + " " + chain.request().url());
                        Response response = chain.proceed(chain.request());
                        config.logger.log("<-- " + response.code() + " " + response.request().url());
                        return response;
                    }
                });
            }
            config.client = builder.build();
        }
        return config.client;
    }

    /** The full URL of a path under the base URL, and the server it goes to. */
    HttpUrl url(String path) {
        HttpUrl url = HttpUrl.get(config.baseUrl).resolve(path);
        String server = System.getProperty("wehttp.server");
        if (server != null) {
            HttpUrl local = HttpUrl.get(server);
            url = url.newBuilder().scheme(local.scheme()).host(local.host()).port(local.port()).build();
        }
        return url;
    }

    String host() {
        return HttpUrl.get(config.baseUrl).host();
    }

    public static class Config {
        private long connect = 20;
        private long read = 20;
        private long write = 20;
        private WeLog.Level level = WeLog.Level.NONE;
        private WeLog.Logger logger;
        private CookieJar cookies;
        private String baseUrl;
        private OkHttpClient client;

        /** Seconds to connect, read and write. */
        public Config timeout(long connect, long read, long write) {
            this.connect = connect;
            this.read = read;
            this.write = write;
            client = null;
            return this;
        }

        public Config log(WeLog.Level level, WeLog.Logger logger) {
            this.level = level;
            this.logger = logger;
            client = null;
            return this;
        }

        /** Keeps the server's cookies in memory for the later requests. */
        public Config cookieMemory() {
            cookies = new CookieJar() {
                private final Map<String, List<Cookie>> store = new HashMap<>();

                @Override
                public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    store.put(url.host(), new ArrayList<>(cookies));
                }

                @Override
                public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                    List<Cookie> cookies = store.get(url.host());
                    return cookies == null ? new ArrayList<Cookie>() : cookies;
                }
            };
            client = null;
            return this;
        }

        public Config baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }
    }
}
