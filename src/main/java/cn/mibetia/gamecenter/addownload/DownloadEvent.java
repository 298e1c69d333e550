/*
 * Value object with no setters, passed from DownloadTask to a DownloadListener: the reference of
 * the task, the state it reached, and a percentage that DownloadManager reads only for DOWNLOADING
 * events.
 */
package cn.mibetia.gamecenter.addownload;

import com.cw.download.DownloadState;

public class DownloadEvent {
    private int reference;
    private DownloadState state;
    private int progress;

    /**
     * Leaves reference at 0 and state null.
     */
    public DownloadEvent() {
    }

    /**
     * @param reference 下载任务的ID
     * @param downloadState    状态
     */
    public DownloadEvent(int reference, DownloadState downloadState) {
        this.reference = reference;
        this.state = downloadState;
        // State-only events carry progress 0, because only DOWNLOADING events report a percentage.
        this.progress = 0;
    }

    /**
     * @param reference 下载任务ID
     * @param state    状态
     * @param progress 进度
     */
    public DownloadEvent(int reference, DownloadState state, int progress) {
        this.reference = reference;
        this.state = state;
        this.progress = progress;
    }

    /**
     * @return 下载任务ID
     */
    public int getReference() {
        return reference;
    }

    /**
     * @return 下载状态
     */
    public DownloadState getState() {
        return state;
    }

    /**
     * @return 进度
     */
    public int getProgress() {
        return progress;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DownloadEvent{");
        sb.append("reference=").append(reference);
        sb.append(", state=").append(state);
        sb.append(", progress=").append(progress);
        sb.append('}');
        return sb.toString();
    }
}
