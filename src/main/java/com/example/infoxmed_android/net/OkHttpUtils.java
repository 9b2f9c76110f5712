/*
 * Each build() returns a fresh instance that carries one callback. postAsync serializes the map
 * with Gson and enqueues the call on the shared OkHttp client. Both OkHttp outcomes are posted to
 * the main looper, and a non-200 status becomes an error that holds the status and body. The
 * callback field is read only when the posted task runs, so setCallback on the main thread right
 * after postAsync is in place before either result is delivered.
 */
package com.example.infoxmed_android.net;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a map as JSON: OkHttpUtils.build().postAsync(url, map).setCallback(callback). The callback
 * answers on the main thread, with the body of a successful response or the error.
 */
public class OkHttpUtils {
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    public static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    /**
     * A Handler on the main looper; posting through it moves results from OkHttp's worker thread
     * to the UI thread, so callbacks can touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Not final because it is set after postAsync returns; while it is null, results are dropped.
     */
    private OkHttpCallback callback;

    public static OkHttpUtils build() {
        return new OkHttpUtils();
    }

    public OkHttpUtils postAsync(String url, Map<String, Object> map) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(new Gson().toJson(map), JSON)).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                MAIN.post(() -> {
                    if (callback != null) {
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read and the response closed on OkHttp's thread; only the plain
                // string and status code go to the main thread, since a body cannot be read after
                // close.
                String body = response.body().string();
                int code = response.code();
                response.close();
                // The callback is set right after postAsync on the main thread, so it is there by
                // the time this runs.
                MAIN.post(() -> {
                    if (callback == null) {
                        return;
                    }
                    // Only exactly 200 counts as success; for example, a 204 reaches onError with
                    // the message "HTTP 204 " followed by the body.
                    if (code == 200) {
                        callback.onResponse(body);
                    } else {
                        callback.onError(new IOException("HTTP " + code + " " + body));
                    }
                });
            }
        });
        // Returns this so that setCallback can be chained onto the postAsync call.
        return this;
    }

    public void setCallback(OkHttpCallback callback) {
        this.callback = callback;
    }

    public interface OkHttpCallback {
        void onResponse(String result);

        void onError(Exception e);
    }
}
