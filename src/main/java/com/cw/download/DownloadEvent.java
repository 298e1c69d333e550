/*
 * Carries one status report from a DownloadTask to its DownloadListener: the download's reference
 * number, its DownloadState and, for DOWNLOADING reports, a whole percentage.
 */
package com.cw.download;

public class DownloadEvent {

    private int reference;
    private DownloadState state;
    /**
     * Percent done, 0 to 100 as computed by DownloadTask; the two-argument constructor leaves it
     * at 0 for states that carry no progress.
     */
    private int progress;

    public DownloadEvent() {
    }

    public DownloadEvent(int reference, DownloadState state) {
        this.reference = reference;
        this.state = state;
        this.progress = 0;
    }

    public DownloadEvent(int reference, DownloadState state, int progress) {
        this.reference = reference;
        this.state = state;
        this.progress = progress;
    }

    public int getReference() {
        return reference;
    }

    public DownloadState getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public String toString() {
        return "DownloadEvent{" +
                "reference=" + reference +
                ", state=" + state +
                ", progress=" + progress +
                '}';
    }
}
