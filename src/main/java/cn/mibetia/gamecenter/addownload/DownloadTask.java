/*
 * Downloads one request to its target file on a BackgroundTask worker. It resumes from the file's
 * current length with an HTTP Range request and retries transient I/O failures. START goes to the
 * listener straight from the worker thread, percentages go through publishProgress, and the final
 * state goes through onPostExecute. pause, resume and stop set flags that the copy loop checks
 * between chunks.
 */
package cn.mibetia.gamecenter.addownload;

import cn.mibetia.gamecenter.util.Logger;

import com.cw.download.DownloadState;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @description      下载文件
 */

public class DownloadTask extends BackgroundTask<DownloadRequest, Integer, DownloadState> {
    private static final String TAG = DownloadTask.class.getSimpleName();

    private DownloadListener listener;
    /**
     * Set from the request on the worker thread and read by the Handler-thread callbacks to tag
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

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void stop() {
        stopped = true;
    }

    @Override
    protected DownloadState doInBackground(DownloadRequest... requests) {
        // Exactly one request per task; any other count fails at once, before START is sent.
        if (requests.length != 1) {
            return DownloadState.ERROR;
        }

        // retry_count resets after every written chunk, so the limit means ten consecutive failed
        // attempts, each followed by a five-second sleep.
        int retry_max = 10;
        int retry_count = 0;
        DownloadRequest request = requests[0];

        if (request != null) {
            this.reference = request.getReference();

            DownloadState downloadState = DownloadState.START;
            listener.onDownloadEvent(new DownloadEvent(this.reference, downloadState));
            while (retry_count < retry_max && downloadState != DownloadState.COMPLETE) {
                int currentSize, fullSize;
                HttpURLConnection con = null;
                URL url;
                InputStream is = null;
                RandomAccessFile raf = null;
                try {
                    url = new URL(request.getUrl());
                    raf = new RandomAccessFile(request.getTargetFile(), "rw");

                    // Uses a separate connection only to get the length: 0 if that fails, and -1
                    // if the server sends no length.
                    fullSize = fetchContentLength(url);
                    currentSize = (int) raf.length();
                    // 已经下载完整,不需要继续下载
                    if (currentSize == fullSize) {
                        // Returns before opening the download connection, so when the lengths
                        // match, a file already on disk from an earlier run is taken as complete.
                        downloadState = DownloadState.COMPLETE;
                        return downloadState;
                    }
                    con = (HttpURLConnection) url.openConnection();
                    con.setAllowUserInteraction(true);
                    con.setRequestMethod("GET");
                    con.setReadTimeout(5 * 1000);
                    con.setRequestProperty("User-Agent", "CWSDK");
                    // Asks for bytes from the current file length onward; for example,
                    // bytes=409600- after 400 KB were saved.
                    con.setRequestProperty("Range", "bytes=" + currentSize + "-");
                    is = con.getInputStream();
                    if (con.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        // 服务器未按Range返回，从头写入
                        currentSize = 0;
                    }
                    int currentPos = currentSize;
                    raf.seek(currentPos);
                    // 100 KB read buffer.
                    byte[] b = new byte[1024 * 100];
                    int partSize;
                    int lastProgress = 0;
                    partSize = is.read(b);
                    while (partSize != -1 && !stopped) {
                        // While paused nothing is read; the loop sleeps in one-second steps and
                        // rechecks stopped, so a cancel also ends a pause.
                        if (paused) {
                            // 如果暂停了,则等待
                            Thread.sleep(1000L);
                        } else {
                            retry_count = 0;
                            raf.write(b, 0, partSize);
                            currentPos += partSize;
                            // Percent of fullSize written so far: 512000 of 1024000 bytes gives
                            // 50. Only changes are published, so there is at most one message per
                            // percent.
                            int progress = (int) (currentPos * 100.0f / fullSize);
                            if (progress != lastProgress) {
                                publishProgress(progress);
                                lastProgress = progress;
                            }
                            // Stops at the expected length even if the stream has more data.
                            if (currentPos == fullSize) {
                                break;
                            }
                            partSize = is.read(b);
                        }
                    }
                    is.close();
                    raf.close();
                    con.disconnect();
                    // A stop is reported as ERROR, which makes DownloadManager drop the request
                    // and show the error notification.
                    if (stopped) {
                        return DownloadState.ERROR;
                    }
                    // A short stream with a known length becomes an IOException, so it is retried
                    // from the new file length; an unknown length of 0 or -1 skips this check.
                    if (fullSize > 0 && currentPos != fullSize) {
                        throw new IOException("Incomplete download: " + currentPos + "/" + fullSize);
                    }
                    downloadState = DownloadState.COMPLETE;
                } catch (Exception e) {
                    Logger.info(TAG, e.toString());
                    downloadState = DownloadState.ERROR;
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (raf != null) {
                            raf.close();
                        }
                        if (con != null) {
                            con.disconnect();
                        }
                    } catch (Exception exc) {
                    }
                    // 只重试IOException(文件不存在除外);其他异常直接结束任务
                    if (e instanceof IOException && !(e instanceof FileNotFoundException)) {
                        // HttpURLConnection throws FileNotFoundException for error responses such
                        // as 404, so those end the task instead of being retried.
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException ie) {
                            // Restores the interrupt flag; the retry loop still continues.
                            Thread.currentThread().interrupt();
                        }//线程休眠五秒，再继续
                        retry_count++;
                    } else {
                        return downloadState;
                    }
                }
            }
            // Reached as COMPLETE, or as ERROR after the tenth consecutive failed attempt.
            return downloadState;
        } else {
            return DownloadState.ERROR;
        }
    }

    private int fetchContentLength(URL url) {
        int length = 0;
        try {
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            length = con.getContentLength();
        } catch (Exception e) {
        }
        return length;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }

    @Override
    protected void onPostExecute(DownloadState result) {
        notifyState(result);
    }

    protected void reportProgress(Integer... values) {
        // values[0] is the single percentage passed to publishProgress.
        listener.onDownloadEvent(new DownloadEvent(this.reference, DownloadState.DOWNLOADING, values[0]));
    }

    protected void notifyState(DownloadState downloadState) {
        // doInBackground returns only ERROR or COMPLETE, so every other result is reported as
        // COMPLETE.
        if (downloadState == DownloadState.ERROR) {
            listener.onDownloadEvent(new DownloadEvent(this.reference, DownloadState.ERROR));
        } else {
            listener.onDownloadEvent(new DownloadEvent(this.reference, DownloadState.COMPLETE));
        }
    }

}
