/*
 * Holds one music track on top of AbsModel, with title, path, length, file size and flags, and
 * passes it between components as a Parcelable. writeToParcel and the parcel constructor share one
 * fixed order after AbsModel's fields: duration, size, title, visible, path.
 */
package com.dallavan.videoeditorv2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicModel extends AbsModel {
    private String path;
    private String title;
    private long duration;
    /**
     * favorite is not parceled, so a copy rebuilt from a Parcel starts with favorite false
     * whatever the sender had.
     */
    private boolean favorite = false;
    private long size;
    private boolean visible;

    public MusicModel() {
    }

    public String getPath() {
        return this.path;
    }

    public String getTitle() {
        return this.title;
    }

    public long getDuration() {
        return this.duration;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public long getSize() {
        return this.size;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Sets duration alone beyond what AbsModel takes; path, title, size and visible stay at their
     * defaults until set.
     */
    public MusicModel(String id, String name, String data, long duration) {
        super(id, name, data);
        this.duration = duration;
    }

    /**
     * Two longs come before the strings here; reading size before duration would silently swap
     * them since both are longs, so keep this in step with writeToParcel.
     */
    protected MusicModel(Parcel in) {
        super(in);
        this.duration = in.readLong();
        this.size = in.readLong();
        this.title = in.readString();
        this.visible = in.readByte() != 0;
        this.path = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.duration);
        dest.writeLong(this.size);
        dest.writeString(this.title);
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
        dest.writeString(this.path);
    }

    public static final Parcelable.Creator<MusicModel> CREATOR = new Parcelable.Creator<MusicModel>() {
        @Override
        public MusicModel createFromParcel(Parcel source) {
            return new MusicModel(source);
        }

        @Override
        public MusicModel[] newArray(int size) {
            return new MusicModel[size];
        }
    };
}
