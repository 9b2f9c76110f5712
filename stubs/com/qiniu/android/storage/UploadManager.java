/** Stand-in for the Qiniu upload SDK (com.qiniu.android), not the real one:  POSTs the file to the zone's upload address on a background thread. */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

public class UploadManager {
    private final Configuration config;

    public UploadManager(Configuration config) {
        this.config = config;
    }

    public void put(final File file, final String key, final String token,
                    final UpCompletionHandler handler, final UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(file, key, token, handler, options);
            }
        }, "qiniu-upload").start();
    }

    private void upload(File file, final String key, String token,
                        final UpCompletionHandler handler, final UploadOptions options) {
        if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
            deliver(handler, key, new ResponseInfo(-2, key, "cancelled by user"), null);
            return;
        }
        ResponseInfo info;
        JSONObject json = null;
        HttpURLConnection conn = null;
        try {
            byte[] body = Files.readAllBytes(file.toPath());
            String url = config.zone.uploadUrl() + "?key=" + URLEncoder.encode(key == null ? "" : key, "UTF-8")
                    + "&token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(config.connectTimeout * 1000);
            conn.setReadTimeout(config.responseTimeout * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            if (options != null && options.progressHandler != null) {
                final UpProgressHandler progress = options.progressHandler;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        progress.progress(key, 1.0);
                    }
                });
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in == null ? "" : readAll(in);
            try {
                json = new JSONObject(text);
            } catch (Exception e) {
                json = null;
            }
            String error = code == 200 ? null : (json != null && json.has("error") ? json.optString("error") : text);
            info = new ResponseInfo(code, key, error);
        } catch (Exception e) {
            info = new ResponseInfo(-1, key, e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        deliver(handler, key, info, json);
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }

    private static void deliver(final UpCompletionHandler handler, final String key,
                                final ResponseInfo info, final JSONObject json) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, info, json);
            }
        });
    }
}
