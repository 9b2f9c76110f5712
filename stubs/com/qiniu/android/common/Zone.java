/** Stand-in for the Qiniu upload SDK (com.qiniu.android), not the real one:  where uploads go. */
package com.qiniu.android.common;

public abstract class Zone {

    /** Stand-in wiring: the upload address. */
    public abstract String uploadUrl();
}
