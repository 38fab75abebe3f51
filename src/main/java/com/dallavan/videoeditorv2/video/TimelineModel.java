/*
 * Holds a timeline as one VideoSource header, which carries only a file path, plus an ordered list
 * of ThumbnailFrame entries. Each ThumbnailFrame pairs a time value with a bitmap, label, width
 * and selection flag. Both kinds of item inherit the public order field from TimelineItem. The
 * model itself only stores these objects and hands them out; it neither loads nor sorts them.
 */
package com.dallavan.videoeditorv2.video;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class TimelineModel {

    private VideoSource header;
    /**
     * Created empty in the constructor and never reassigned, so getItems and getItemArray never
     * see null.
     */
    private List<ThumbnailFrame> items;

    public TimelineModel() {
        items = new ArrayList<>();
    }

    // Getters
    public ThumbnailFrame[] getItemArray() {
        // Passing an array of exactly the right size lets toArray fill it directly. The result is
        // a separate array, so reordering it leaves the list unchanged, but the frame objects
        // themselves are shared.
        ThumbnailFrame[] models = new ThumbnailFrame[items.size()];
        return items.toArray(models);
    }

    /**
     * Returns the live list itself, so callers add, remove and reorder frames through it.
     */
    public List<ThumbnailFrame> getItems() {
        return items;
    }

    public VideoSource getHeader() {
        return header;
    }

    // Setters
    public void setHeader(VideoSource header) {
        this.header = header;
    }

    // Base class for items in timeline
    static public abstract class TimelineItem {
        /**
         * Starts at 0 and has no accessor, so callers read and write it directly.
         */
        public int order;
    }

    public static class VideoSource extends TimelineItem {

        private String path;

        public VideoSource(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    public static class ThumbnailFrame extends TimelineItem {

        private int index;
        public float progress;
        private String source;
        private String label;
        private int width;
        private Bitmap thumbnail;
        /**
         * Only setSelected changes this flag.
         */
        private boolean selected = false;
        private long timeUs;
        public String name;

        /**
         * Selection is not a parameter, so every new frame starts unselected; progress and name
         * keep their defaults until assigned.
         */
        public ThumbnailFrame(int index, long timeUs, String source, Bitmap thumb, String label, int width) {
            this.index = index;
            this.timeUs = timeUs;
            this.source = source;
            this.thumbnail = thumb;
            this.label = label;
            this.width = width;
        }

        public long getTimeUs() {
            return timeUs;
        }

        public int getIndex() {
            return index;
        }

        public int getWidth() {
            return width;
        }

        public String getSource() {
            return source;
        }

        public String getLabel() {
            return label;
        }

        public Bitmap getThumbnail() {
            return thumbnail;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setTimeUs(long timeUs) {
            this.timeUs = timeUs;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setThumbnail(Bitmap thumbnail) {
            this.thumbnail = thumbnail;
        }
    }
}
