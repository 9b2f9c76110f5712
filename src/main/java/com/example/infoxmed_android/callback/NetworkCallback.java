package com.example.infoxmed_android.callback;

/**
 * Result of a request made through OkHttpUtil, on the main thread.
 */
public interface NetworkCallback {
    void onSuccess(Object data);

    void onError(Exception e);
}
