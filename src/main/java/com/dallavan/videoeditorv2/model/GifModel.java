/*
 * Holds one GIF entry on top of AbsModel and carries it between Android components as a
 * Parcelable. The parcel constructor must read fields in exactly the order writeToParcel writes
 * them: AbsModel's fields first, then duration, path and enabled.
 */
package com.dallavan.videoeditorv2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GifModel extends AbsModel {
    private String path;
    /**
     * Not written to the parcel, so a GifModel rebuilt from a Parcel always starts with selected
     * false.
     */
    private boolean selected = false;
    private long duration;
    private boolean enabled;

    public GifModel() {
    }

    public String getPath() {
        return this.path;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public long getDuration() {
        return this.duration;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPath(String filePath) {
        this.path = filePath;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public GifModel(String id, String name, String data) {
        super(id, name, data);
    }

    /**
     * Reads the superclass fields before its own; moving any read here without the same change in
     * writeToParcel would shift every later value.
     */
    protected GifModel(Parcel in) {
        super(in);
        this.duration = in.readLong();
        this.path = in.readString();
        this.enabled = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.duration);
        dest.writeString(this.path);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    /**
     * Parcel calls createFromParcel to rebuild one model and newArray to size typed arrays.
     */
    public static final Parcelable.Creator<GifModel> CREATOR = new Parcelable.Creator<GifModel>() {
        @Override
        public GifModel createFromParcel(Parcel source) {
            return new GifModel(source);
        }

        @Override
        public GifModel[] newArray(int size) {
            return new GifModel[size];
        }
    };
}
