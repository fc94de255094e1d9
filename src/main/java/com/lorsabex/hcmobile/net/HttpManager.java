/*
 * Runs HTTP calls through one shared OkHttpClient on RxJava's io scheduler. get builds a query
 * from the params, fails with an IOException on a non-2xx status, and parses the body with Gson.
 * fileDownLoad walks the url-to-file map in its iteration order. Each download gets its own
 * BehaviorSubject of Progress, which the private download feeds while copying bytes and which is
 * completed when that file ends, whether it succeeded or failed.
 */
package com.lorsabex.hcmobile.net;

import com.google.gson.Gson;
import com.lorsabex.hcmobile.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpManager {

    /**
     * A single client serves every call, so its connection and thread pools are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * GETs the url with the params as query, and parses the JSON answer into the type.
     */
    public static <T> Single<T> get(final String url, final Map<String, ?> params, final Class<T> type) {
        // Nothing runs until subscription; subscribeOn then moves the blocking call onto an io
        // thread.
        return Single.fromCallable(new Callable<T>() {
            @Override
            public T call() throws IOException {
                HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
                if (params != null) {
                    for (Map.Entry<String, ?> param : params.entrySet()) {
                        // Values are turned to text with String.valueOf, so a null value is sent
                        // as the text null.
                        builder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
                    }
                }
                // try-with-resources closes the response on success and on error alike.
                try (Response response = client.newCall(new Request.Builder().url(builder.build()).build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    return new Gson().fromJson(response.body().string(), type);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Downloads each url to its file, one after another: each emits START, then FINISH or ERROR.
     */
    public static Observable<DownInfo> fileDownLoad(final Map<String, File> urlToFile) {
        return Observable.create(new ObservableOnSubscribe<DownInfo>() {
            @Override
            public void subscribe(ObservableEmitter<DownInfo> emitter) {
                for (Map.Entry<String, File> entry : urlToFile.entrySet()) {
                    // A BehaviorSubject replays the latest progress to anyone who subscribes after
                    // receiving the START item.
                    BehaviorSubject<Progress> progress = BehaviorSubject.create();
                    emitter.onNext(new DownInfo(DownInfo.Status.START, progress, null));
                    try {
                        download(entry.getKey(), entry.getValue(), progress);
                        emitter.onNext(new DownInfo(DownInfo.Status.FINISH, progress, null));
                    } catch (IOException | RuntimeException e) {
                        // Failures arrive as ERROR items instead of onError, so one failed file
                        // does not stop the rest of the map.
                        emitter.onNext(new DownInfo(DownInfo.Status.ERROR, progress, e));
                    }
                    progress.onComplete();
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    private static void download(String url, File file, BehaviorSubject<Progress> progress) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            ResponseBody body = response.body();
            // This is -1 when the server sends no length, and then no progress is emitted.
            long total = body.contentLength();
            FileUtil.ensureFileExist(file, false);
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                // Ends when read returns -1 at the end of the stream.
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        // For example, 4096 of 16384 bytes gives 0.25.
                        progress.onNext(new Progress(done * 1f / total));
                    }
                }
            } finally {
                // Only the output stream is closed here; the input belongs to the response closed
                // by the outer try.
                out.close();
            }
        }
    }
}
