/*
 * Holds one video with display name, file and thumbnail paths, length and duration, parcels it
 * between components, and orders videos by a user sort setting. compareTo reads that setting from
 * SettingsManager on every call and gives date or name order in either direction. After AbsModel's
 * fields the parcel carries filePath, thumbnailPath, length, selected, displayName and duration,
 * in that order on both sides.
 */
package com.dallavan.videoeditorv2.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.dallavan.videoeditorv2.utils.SettingsManager;

public class VideoModel extends AbsModel implements Comparable<VideoModel>{
    private String displayName;
    private String filePath;
    private String thumbnailPath;
    private long length;
    /**
     * Not parceled, so favorite resets to false on a copy rebuilt from a Parcel.
     */
    private boolean favorite = false;
    private boolean selected;
    /**
     * Milliseconds as a decimal string; callers parse it with Long.parseLong.
     */
    private String duration;

    public VideoModel() {
    }

    /**
     * Setting choose_sort_order, default 3: 0 gives ascending date, 1 descending date, 2 display
     * name in ascending order, and 3 or any other value descending name. With setting 2, names "a"
     * and "b" compare negative so "a" sorts first; with the default the same pair compares
     * positive. A null display name on the receiving side throws.
     */
    @Override
    public int compareTo(@NonNull VideoModel model) {
        int sortOrder = SettingsManager.getInstance().get("choose_sort_order", Integer.class, 3);
        switch (sortOrder) {
            case 1:
                return model.getDate().compareTo(getDate());
            case 0:
                return getDate().compareTo(model.getDate());
            case 2:
                return getDisplayName().compareTo(model.getDisplayName());
            default:
                return model.getDisplayName().compareTo(getDisplayName());
        }
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getFilePath() {
        return this.filePath;
    }

    /**
     * getPath and getFilePath return the same field, so setting filePath changes both.
     */
    @Override
    public String getPath() {
        return this.filePath;
    }

    /**
     * The title the lists and the rename show is the display name.
     */
    @Override
    public String getTitle() {
        return this.displayName;
    }

    public String getDuration() {
        return this.duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getThumbnailPath() {
        return this.thumbnailPath;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public long getLength() {
        return this.length;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setLength(long length) {
        this.length = length;
    }

    /**
     * The first two parameters are name then id, but AbsModel receives them as id then name;
     * duration and selected are left unset.
     */
    public VideoModel(String name, String id, String filePath, String data, String thumbnailPath, long length, String displayName) {
        super(id, name, data);

        this.filePath = filePath;
        this.thumbnailPath = thumbnailPath;
        this.length = length;
        this.displayName = displayName;
    }

    protected VideoModel(Parcel in) {
        super(in);
        this.filePath = in.readString();
        this.thumbnailPath = in.readString();
        this.length = in.readLong();
        this.selected = in.readByte() != 0;
        this.displayName = in.readString();
        this.duration = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.filePath);
        dest.writeString(this.thumbnailPath);
        dest.writeLong(this.length);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.displayName);
        dest.writeString(this.duration);
    }

    public static final Parcelable.Creator<VideoModel> CREATOR = new Parcelable.Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel source) {
            return new VideoModel(source);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };
}
