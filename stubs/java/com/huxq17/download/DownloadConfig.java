/* Stand-in for the Pump downloader (not served): a real HTTP download to the given path. */
package com.huxq17.download;

import android.content.Context;

public class DownloadConfig {
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        /**
         * These settings are dropped, and build applies nothing.
         */
        public Builder setMaxRunningTaskNum(int maxRunningTaskNum) {
            return this;
        }

        public Builder setMinUsableStorageSpace(long minUsableStorageSpace) {
            return this;
        }

        public void build() {
        }
    }
}
