package com.lorsabex.hcmobile.plugins.wxapi;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * GET requests to WeChat's server. The system property "wechat.api.url" points them at another
 * server (scheme, host and port), such as one on this machine.
 */
public class OKHttp {

    private static final OkHttpClient client = new OkHttpClient();

    public static void get(String url, Callback callback) {
        HttpUrl target = HttpUrl.get(url);
        String server = System.getProperty("wechat.api.url");
        if (server != null) {
            HttpUrl base = HttpUrl.get(server);
            target = target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
        }
        client.newCall(new Request.Builder().url(target).build()).enqueue(callback);
    }
}
