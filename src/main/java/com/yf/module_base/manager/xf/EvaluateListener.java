package com.yf.module_base.manager.xf;

/**
 * Receives what the speech recognizer heard, or its error code.
 */
public interface EvaluateListener {
    void onResult(String result);

    void onError(int errorCode);
}
