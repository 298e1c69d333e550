/*
 * Describes one download: a display name used in notification text, the source URL, the local path
 * it is written to, and the reference number DownloadManager assigns. It is Parcelable, writing
 * and reading its four fields in one fixed order.
 */
package com.cw.download;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadRequest implements Parcelable {

    private String name;
    /**
     * DownloadManager uses the URL as its deduplication key, so two requests with the same URL
     * share one download.
     */
    private String url;
    /**
     * When null at enqueue time, DownloadManager fills in a path under external storage ending in
     * .apk.
     */
    private String targetFile;
    /**
     * Stays 0 until DownloadManager.enqueue assigns a random value; it keys the manager's maps and
     * the notification id.
     */
    private int reference;

    public DownloadRequest() {
    }

    public DownloadRequest(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public DownloadRequest(String name, String url, String targetFile) {
        this.name = name;
        this.url = url;
        this.targetFile = targetFile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    @Override
    public String toString() {
        return "DownloadRequest{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", targetFile='" + targetFile + '\'' +
                ", reference=" + reference +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(targetFile);
        dest.writeInt(reference);
    }

    public static final Parcelable.Creator<DownloadRequest> CREATOR = new Parcelable.Creator<DownloadRequest>() {

        @Override
        public DownloadRequest[] newArray(int size) {
            return new DownloadRequest[size];
        }

        @Override
        public DownloadRequest createFromParcel(Parcel source) {
            // Reads fields in the same order writeToParcel wrote them; changing only one of the
            // two orders would mix up the strings.
            DownloadRequest task = new DownloadRequest();
            task.setName(source.readString());
            task.setUrl(source.readString());
            task.setTargetFile(source.readString());
            task.setReference(source.readInt());
            return task;
        }
    };
}
