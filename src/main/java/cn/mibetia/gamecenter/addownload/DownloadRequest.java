/*
 * Carries one download through the manager and the task: the game, the local file path and the
 * reference assigned by DownloadManager.enqueue. Name and URL are read from the GameInfo, so a
 * request without an item fails in getName or getUrl. It can travel in a Parcel, which holds the
 * item as Serializable, then the path, then the reference. createFromParcel reads them back in
 * that same order, so the two must change together.
 */
package cn.mibetia.gamecenter.addownload;

import android.os.Parcel;
import android.os.Parcelable;

import cn.mibetia.gamecenter.launcher.GameInfo;

/**
 * @description   下载请求任务数据
 */

public class DownloadRequest implements Parcelable {
    private GameInfo item;
    /**
     * Null means DownloadManager picks a path under its storage directory when the request is
     * enqueued.
     */
    private String targetFile;
    /**
     * 0 until enqueue assigns a random reference.
     */
    private int reference;

    public DownloadRequest() {
    }

    public DownloadRequest(GameInfo item) {
        this.item = item;
    }

    public DownloadRequest(GameInfo item, String targetFile) {
        this.item = item;
        this.targetFile = targetFile;
    }

    public String getName() {
        return item.getName();
    }

    public String getUrl() {
        // This value is both the duplicate-check key in DownloadManager and the address
        // DownloadTask requests.
        return item.getIconUrl();
    }

    public String getTargetFile() {
        return targetFile;
    }

    public void setTargetFile(String targetFile) {
        this.targetFile = targetFile;
    }

    public int getReference() {
        return reference;
    }

    public void setReference(int reference) {
        this.reference = reference;
    }

    public GameInfo getItem() {
        return item;
    }

    public void setItem(GameInfo item) {
        this.item = item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(item);
        dest.writeString(targetFile);
        dest.writeInt(reference);
    }

    public static final Creator<DownloadRequest> CREATOR = new Creator<DownloadRequest>() {

        @Override
        public DownloadRequest createFromParcel(Parcel source) {
            DownloadRequest task = new DownloadRequest();
            task.setItem((GameInfo) source.readSerializable());
            task.setTargetFile(source.readString());
            task.setReference(source.readInt());
            return task;
        }

        @Override
        public DownloadRequest[] newArray(int size) {
            return new DownloadRequest[size];
        }
    };

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DownloadRequest{");
        sb.append(super.toString()).append(',');
        sb.append("item=").append(item);
        sb.append(", targetFile='").append(targetFile).append('\'');
        sb.append(", reference=").append(reference);
        sb.append('}');
        return sb.toString();
    }
}
