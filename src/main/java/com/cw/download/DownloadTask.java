/*
 * Runs one download on an AsyncTask background thread, resuming from whatever bytes the target
 * file already holds through an HTTP Range request. doInBackground reports START straight to the
 * listener, then loops over attempts: it queries the server's length and modification time,
 * finishes at once if the local file is already that long, and otherwise streams 100 KiB blocks
 * into the file while publishing whole-percent progress. The pause and stop flags set through
 * DownloadManager are polled between blocks. onProgressUpdate and onPostExecute run on the main
 * thread and forward DOWNLOADING and the final ERROR or COMPLETE state to the listener.
 */
package com.cw.download;

import android.os.AsyncTask;

import com.cw.app.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<DownloadRequest, Integer, DownloadState> {

    private static final String TAG = "DownloadAsyncTask";
    private DownloadListener listener;
    /**
     * Copied from the request in doInBackground and used by the main-thread callbacks to label
     * their events.
     */
    private int reference;
    private boolean paused;
    private boolean stopped;

    public DownloadTask(DownloadListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("DownloadEventListener can not be null!");
        }
        this.listener = listener;
    }

    /**
     * While paused, the read loop sleeps one second per check and keeps the unwritten block until
     * resumed.
     */
    public void pause() {
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
    }

    /**
     * Stopping makes the task finish with ERROR rather than a separate stop state.
     */
    public void stop() {
        this.stopped = true;
    }

    @Override
    protected DownloadState doInBackground(DownloadRequest... tasks) {
        // Exactly one non-null request is accepted; anything else ends as ERROR without a START
        // event.
        if (tasks.length != 1) {
            return DownloadState.ERROR;
        }

        DownloadRequest task = tasks[0];
        if (task == null) {
            return DownloadState.ERROR;
        }

        this.reference = task.getReference();

        DownloadState finalState = DownloadState.START;
        listener.onEvent(new DownloadEvent(this.reference, finalState));

        int retryCount = 0;

        // Up to 10 attempts; retryCount is reset whenever a block is written, so the limit counts
        // consecutive failed attempts without progress.
        while (retryCount < 10 && finalState != DownloadState.COMPLETE) {
            InputStream is = null;
            HttpURLConnection conn = null;
            RandomAccessFile rFile = null;
            try {
                URL realUrl = new URL(task.getUrl());
                File targetFile = new File(task.getTargetFile());
                rFile = new RandomAccessFile(targetFile, "rw");
                // 服务器最新配置信息
                ServerInfo serverInfo = fetchServerInfo(realUrl);
                if (serverInfo == null) {
                    finalState = DownloadState.ERROR;
                    continue;
                }

                int serverLength = serverInfo.getContentLength();
                // Bytes already on disk become the resume point; for example 300000 local bytes
                // send Range: bytes=300000-.
                int localLength = (int) rFile.length();
                long serverModifiedDate = serverInfo.getLastModified();
                long localModifiedDate = targetFile.lastModified();

                // A file that already matches the server length is treated as finished with no
                // transfer.
                if (localLength == serverLength) {
                    targetFile.setLastModified(serverModifiedDate);
                    finalState = DownloadState.COMPLETE;
                    continue;
                }

                int curSize = localLength;
                int lastProgress = 0;
                conn = (HttpURLConnection) realUrl.openConnection();
                conn.setAllowUserInteraction(true);
                conn.setRequestMethod("GET");
                conn.setReadTimeout(5 * 1000);
                // 配置用户代理
                conn.setRequestProperty("User-Agent", "CWSDK");
                // 配置HTTP Range参数
                conn.setRequestProperty("Range", "bytes=" + curSize + "-");

                is = conn.getInputStream();
                // Only 206 Partial Content means the server honoured Range; a full 200 body is
                // written from offset 0 over the old bytes.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    // 服务器未按Range返回，从头写入
                    curSize = 0;
                }
                rFile.seek(curSize);
                int blockSize = 100 * 1024;
                byte[] content = new byte[blockSize];
                int readLen = is.read(content);
                while (readLen != -1) {
                    if (this.stopped) {
                        break;
                    }
                    // continue skips the read, so the same buffered block is written once paused
                    // clears.
                    if (this.paused) {
                        Thread.sleep(1000L);
                        continue;
                    }

                    // 重置失败计数
                    retryCount = 0;

                    rFile.write(content, 0, readLen);
                    curSize += readLen;
                    // Whole percent of the expected total; for example 512000 of 2048000 bytes
                    // gives 25.
                    int progress = (int) (curSize * 100.0F / serverLength);

                    if (progress != lastProgress) {
                        final Integer[] progress0 = {progress};
                        publishProgress(progress0);
                        lastProgress = progress;
                    }

                    // Stops at the expected length instead of waiting for the end of the stream.
                    if (curSize == serverLength) {
                        break;
                    }

                    readLen = is.read(content);
                }

                is.close();
                rFile.close();
                conn.disconnect();

                if (this.stopped) {
                    finalState = DownloadState.ERROR;
                    break;
                }
                // A short body becomes an IOException so the catch below retries it; with an
                // unknown length of -1 the check is skipped.
                if (serverLength > 0 && curSize != serverLength) {
                    throw new IOException("Incomplete download: " + curSize + "/" + serverLength);
                }

                // Stamps the file with the server's modification time.
                targetFile.setLastModified(serverModifiedDate);

                finalState = DownloadState.COMPLETE;
            } catch (Exception e) {
                Logger.i(TAG, e.toString());
                finalState = DownloadState.ERROR;

                try {
                    if (is != null) {
                        is.close();
                    }
                    if (rFile != null) {
                        rFile.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (Exception ignored) {
                }

                // Only IOExceptions other than FileNotFoundException are retried, after a 5 second
                // wait; FileNotFoundException and every other exception end the download as ERROR.
                if (e instanceof IOException && !(e instanceof FileNotFoundException)) {
                    try {
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                    retryCount++;
                } else {
                    break;
                }
            }
        }

        return finalState;
    }

    /**
     * Reading the content length connects to the server; any failure yields null, which
     * doInBackground treats as ERROR.
     */
    private ServerInfo fetchServerInfo(URL url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            int contentLength = conn.getContentLength();
            long lastModified = conn.getLastModified();
            return new ServerInfo(contentLength, lastModified);
        } catch (Exception e) {
            return null;
        }
    }

    private class ServerInfo {

        private int contentLength;
        private long lastModified;

        private ServerInfo(int contentLength, long lastModified) {
            this.contentLength = contentLength;
            this.lastModified = lastModified;
        }

        private int getContentLength() {
            return contentLength;
        }

        private long getLastModified() {
            return lastModified;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress0) {
        listener.onEvent(new DownloadEvent(this.reference, DownloadState.DOWNLOADING, progress0[0]));
    }

    @Override
    protected void onPostExecute(DownloadState result) {
        // Any result other than ERROR is reported as COMPLETE.
        if (result == DownloadState.ERROR) {
            listener.onEvent(new DownloadEvent(this.reference, DownloadState.ERROR));
        } else {
            listener.onEvent(new DownloadEvent(this.reference, DownloadState.COMPLETE));
        }
    }
}
