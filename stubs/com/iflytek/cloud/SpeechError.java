/** Stand-in for the iFlytek speech SDK (com.iflytek.cloud), not the real one:  an error code. */
package com.iflytek.cloud;

public class SpeechError {
    private final int code;

    public SpeechError(int code) {
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
