/* Stand-in for the Pump downloader (not served): a real HTTP download to the given path. */
package com.huxq17.download;

import android.os.Handler;
import android.os.Looper;

import com.huxq17.download.message.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Pump {
    public static DownloadRequest newRequest(String url, String filePath) {
        return new DownloadRequest(url, filePath);
    }

    public static class DownloadRequest {
        private final String url;
        private final String filePath;
        private DownloadListener listener = new DownloadListener();
        private boolean forceReDownload;
        private int retryCount;
        private int retryDelay;
        private final Handler handler = new Handler(Looper.getMainLooper());

        DownloadRequest(String url, String filePath) {
            this.url = url;
            this.filePath = filePath;
        }

        public DownloadRequest listener(DownloadListener listener) {
            this.listener = listener;
            return this;
        }

        public DownloadRequest forceReDownload(boolean force) {
            forceReDownload = force;
            return this;
        }

        /**
         * The thread count is ignored, and one connection fetches the whole file, unlike Pump's
         * split download.
         */
        public DownloadRequest threadNum(int threadNum) {
            return this;
        }

        public DownloadRequest setRetry(int retryCount, int retryDelay) {
            this.retryCount = retryCount;
            this.retryDelay = retryDelay;
            return this;
        }

        public void submit() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean done = !forceReDownload && new File(filePath).exists();
                    for (int attempt = 0; !done && attempt <= retryCount; attempt++) {
                        done = download();
                        if (!done)
                            try { Thread.sleep(retryDelay); } catch (InterruptedException ignore) { }
                    }
                    final boolean success = done;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (success) listener.onSuccess(); else listener.onFailed();
                        }
                    });
                }
            }).start();
        }

        private boolean download() {
            File target = new File(filePath);
            File part = new File(filePath + ".part");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() != 200)
                    return false;
                long total = connection.getContentLengthLong();
                long read = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        read += n;
                        final int progress = total > 0 ? (int) (read * 100 / total) : 0;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(progress);
                            }
                        });
                    }
                }
                return part.renameTo(target);
            } catch (Exception e) {
                part.delete();
                return false;
            }
        }
    }
}
