/** Stand-in for the Qiniu upload SDK (com.qiniu.android), not the real one:  upload settings (timeouts in seconds, zone). */
package com.qiniu.android.storage;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.Zone;

public class Configuration {
    final int connectTimeout;
    final int responseTimeout;
    final Zone zone;

    private Configuration(Builder builder) {
        connectTimeout = builder.connectTimeout;
        responseTimeout = builder.responseTimeout;
        zone = builder.zone != null ? builder.zone : new AutoZone();
    }

    public static class Builder {
        private int connectTimeout = 10;
        private int responseTimeout = 60;
        private Zone zone;

        public Builder connectTimeout(int seconds) {
            connectTimeout = seconds;
            return this;
        }

        public Builder responseTimeout(int seconds) {
            responseTimeout = seconds;
            return this;
        }

        /**
         * This stub ignores the arguments of useHttps, useConcurrentResumeUpload and
         * concurrentTaskCount, which the Qiniu SDK's builder keeps as upload settings.
         */
        public Builder useHttps(boolean useHttps) {
            return this;
        }

        public Builder useConcurrentResumeUpload(boolean concurrent) {
            return this;
        }

        public Builder concurrentTaskCount(int count) {
            return this;
        }

        public Builder zone(Zone zone) {
            this.zone = zone;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
