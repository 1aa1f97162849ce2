/* Stand-in for the Pump downloader (not served): a real HTTP download to the given path. */
package com.huxq17.download.message;

public class DownloadListener {
    public void onProgress(int progress) {
    }

    public void onSuccess() {
    }

    public void onFailed() {
    }
}
