/** Stand-in for the Qiniu upload SDK (com.qiniu.android), not the real one:  the outcome of one upload request. */
package com.qiniu.android.http;

public class ResponseInfo {
    public final int statusCode;
    public final String error;
    private final String key;

    public ResponseInfo(int statusCode, String key, String error) {
        this.statusCode = statusCode;
        this.key = key;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status:" + statusCode + ", key:" + key + ", error:" + error + "}";
    }
}
