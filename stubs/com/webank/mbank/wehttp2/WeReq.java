/*
 * Stand-in for the WeBank OCR SDK's HTTP library, wehttp2 (not served). It hands on to OkHttp,
 * which does the real HTTP. The system property "wehttp.server" (scheme, host and port) points every
 * request at another server, such as one on this machine; the original host goes in the Host header.
 */
package com.webank.mbank.wehttp2;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** One request: a GET, or a POST of a multipart form; the JSON answer is read into a type. */
public class WeReq {

    public enum ErrType {
        NETWORK, HTTP, SERVER
    }

    public interface Callback<T> {
        void onStart(WeReq req);

        void onFinish();

        void onFailed(WeReq req, ErrType errType, int code, String msg, IOException e);

        void onSuccess(WeReq req, T result);
    }

    private final WeOkHttp http;
    private final String method;
    private final String path;
    private final MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);

    WeReq(WeOkHttp http, String method, String path) {
        this.http = http;
        this.method = method;
        this.path = path;
    }

    /** A form field; null values are left out. */
    public WeReq form(String name, String value) {
        if (value != null) {
            form.addFormDataPart(name, value);
        }
        return this;
    }

    public WeReq file(String name, File file) {
        form.addFormDataPart(name, file.getName(), RequestBody.create(MediaType.get("image/jpeg"), file));
        return this;
    }

    /** Sends the request; the callback hears it on OkHttp's thread. */
    public <T> void execute(final Class<T> type, final Callback<T> callback) {
        final WeReq req = this;
        Request.Builder request = new Request.Builder().url(http.url(path)).header("Host", http.host());
        if ("POST".equals(method)) {
            request.post(form.build());
        }
        callback.onStart(this);
        http.client().newCall(request.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailed(req, ErrType.NETWORK, -1, e.toString(), e);
                callback.onFinish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        callback.onFailed(req, ErrType.HTTP, response.code(), response.message(), null);
                        return;
                    }
                    T result;
                    try {
                        result = new Gson().fromJson(response.body().string(), type);
                    } catch (JsonParseException e) {
                        callback.onFailed(req, ErrType.SERVER, response.code(), e.toString(), new IOException(e));
                        return;
                    }
                    callback.onSuccess(req, result);
                } finally {
                    response.close();
                    callback.onFinish();
                }
            }
        });
    }
}
