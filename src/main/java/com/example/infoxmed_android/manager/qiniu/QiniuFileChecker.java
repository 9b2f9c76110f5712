package com.example.infoxmed_android.manager.qiniu;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Checks on a background thread whether an uploaded file can be fetched yet: asks for the URL
 * until it answers 200 or the time limit passes, then tells the listener (on that thread).
 */
public class QiniuFileChecker {
    private static final long TIME_LIMIT_MS = 5000;
    private static final long PAUSE_MS = 500;
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.SECONDS)
            .readTimeout(2, TimeUnit.SECONDS)
            .build();

    public void isFileAccessible(String url, FileCheckListener listener) {
        new Thread(() -> {
            long end = System.currentTimeMillis() + TIME_LIMIT_MS;
            while (true) {
                try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.code() == 200) {
                        listener.onAccessible();
                        return;
                    }
                } catch (IOException ignored) {
                    // not reachable yet: try again until the limit
                }
                if (System.currentTimeMillis() + PAUSE_MS > end) {
                    listener.onNotAccessible();
                    return;
                }
                try {
                    Thread.sleep(PAUSE_MS);
                } catch (InterruptedException e) {
                    listener.onNotAccessible();
                    return;
                }
            }
        }, "qiniu-file-check").start();
    }

    public interface FileCheckListener {
        void onAccessible();

        void onNotAccessible();
    }
}
