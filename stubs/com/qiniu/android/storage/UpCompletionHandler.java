/** Stand-in for the Qiniu upload SDK (com.qiniu.android), not the real one:  upload completion callback. */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
