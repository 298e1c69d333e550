/*
 * Callback DownloadTask uses to report each DownloadEvent; DownloadManager implements it.
 */
package com.cw.download;

public interface DownloadListener {

    void onEvent(DownloadEvent event);
}
