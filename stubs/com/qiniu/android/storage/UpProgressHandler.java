/** Stand-in for the Qiniu upload SDK (com.qiniu.android), not the real one:  upload progress callback. */
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}
