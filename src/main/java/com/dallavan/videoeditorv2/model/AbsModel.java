package com.dallavan.videoeditorv2.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The fields shared by the video, music and GIF entries: id, title, date, size, resolution,
 * bitrate and the content Uri. Each subclass holds its own path.
 */
public abstract class AbsModel implements Parcelable {
    private String id;
    private String title;
    /**
     * Epoch milliseconds as a decimal string; the lists parse it with Long.parseLong.
     */
    private String date;
    private long size;
    private String resolution;
    private String bitrate;
    /**
     * The file's media store Uri, or null when the record has none.
     */
    public Uri uri;

    public AbsModel() {
    }

    public AbsModel(String id, String title, String date) {
        this.id = id;
        this.title = title;
        this.date = date;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; the subclasses read theirs after.
     */
    protected AbsModel(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.date = in.readString();
        this.size = in.readLong();
        this.resolution = in.readString();
        this.bitrate = in.readString();
        this.uri = in.readParcelable(Uri.class.getClassLoader());
    }

    public abstract String getPath();

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The title, as the subclass holds it.
     */
    public String getName() {
        return getTitle();
    }

    public String getDate() {
        return this.date;
    }

    public void setDateTime(String date) {
        this.date = date;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getBitrate() {
        return this.bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.date);
        dest.writeLong(this.size);
        dest.writeString(this.resolution);
        dest.writeString(this.bitrate);
        dest.writeParcelable(this.uri, flags);
    }
}
