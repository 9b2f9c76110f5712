package com.example.infoxmed_android.net;

import com.example.infoxmed_android.bean.home.SaveReviewWritingDocumentsBean;
import com.example.infoxmed_android.callback.NetworkCallback;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's requests whose answer carries code 0 on success. The callback gets the answer parsed
 * as the given bean (or the JSON object), or an error holding the server's message.
 */
public class OkHttpUtil {

    /**
     * Stops the streamed reply of that link.
     */
    public static void stopSseReply(String linkId, NetworkCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("linkId", linkId);
        post("infoxmed20/stopReply", map, JsonObject.class, callback);
    }

    /**
     * Saves a written document with its parameters (JSON); the answer's data is its id.
     */
    public static void saveDocuments(String content, String param, NetworkCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("content", content);
        map.put("param", param);
        post("infoxmed20/saveDocuments", map, SaveReviewWritingDocumentsBean.class, callback);
    }

    static void post(String path, Map<String, Object> map, Class<?> type, NetworkCallback callback) {
        OkHttpUtils.build().postAsync(Urls.BASEURL + path, map).setCallback(new OkHttpUtils.OkHttpCallback() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                JsonObject answer = gson.fromJson(result, JsonObject.class);
                if (answer.get("code").getAsInt() == 0) {
                    callback.onSuccess(gson.fromJson(answer, type));
                } else {
                    callback.onError(new IOException(answer.get("msg").getAsString()));
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }
}
