/** Stand-in for the Qiniu upload SDK (com.qiniu.android), not the real one:  the upload address comes from the system property qiniu.upload.url. */
package com.qiniu.android.common;

public class AutoZone extends Zone {

    public AutoZone() {
    }

    @Override
    public String uploadUrl() {
        return System.getProperty("qiniu.upload.url", "http://127.0.0.1:18765/qiniu/upload");
    }
}
