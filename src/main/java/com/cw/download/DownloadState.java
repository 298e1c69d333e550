/*
 * Download lifecycle values; DownloadTask reports only START, DOWNLOADING, ERROR and COMPLETE.
 */
package com.cw.download;

public enum DownloadState {

    START, DOWNLOADING, PAUSE, ERROR, STOP, COMPLETE
}
