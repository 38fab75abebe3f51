/*
 * Holds the settings for one BubbleSeekBar. Setters store values and return this, so calls can be
 * chained. Sizes set through setTextSize, setTextPadding, setThumbRadius and setBubbleSize are
 * converted to pixels when set. Nothing reaches the seek bar until updateBubble passes the whole
 * object to its applyConfig. The fields are package-private, so code in this package can read them
 * without the getters.
 */
package com.dallavan.videoeditorv2.custom;

import androidx.annotation.IntRange;
import androidx.annotation.ColorInt;

/**
 *
 * Config for {@link BubbleSeekBar}.
 *
 */

public class BubbleConfig {

    /**
     * Stored as given, with no dp conversion, unlike bubbleSize and thumbRadius.
     */
    int touchRange;

    /**
     * Not checked against minProgress or progress; any order of values is accepted.
     */
    float max;

    float minProgress;

    float progress;

    /**
     * No setter exists here, so it stays 0 unless code in this package assigns it.
     */
    int sectionCount;

    boolean showBubbleText;

    boolean showSectionText;

    boolean autoAdjustSection;

    int bubbleColor;

    int textColor;

    /**
     * Holds pixels when set through setTextSize.
     */
    int textSize;

    int bubbleSize;

    boolean alwaysShowBubble;

    boolean enableBubble;

    int trackColor;

    int trackSize;

    int sectionColor;

    int sectionSize;

    /**
     * Holds pixels when set through setThumbRadius.
     */
    int thumbRadius;

    int thumbColorSelected;

    int thumbColor;

    int thumbBorderColor;

    int bubbleTextColor;

    boolean showSectionMark;

    boolean showBubbleMark;

    boolean showProgressBubble;

    boolean showMinMax;

    boolean floatType;

    /**
     * Stored as given, without the sp conversion setTextSize applies.
     */
    int bubbleTextSize;

    boolean reverse;

    long animDuration;

    long animDelay;

    boolean usesTouchPosition;

    int textPadding;

    private BubbleSeekBar seekBar;

    /**
     * Package-private, so only code in this package creates a config; the seek bar passed in is
     * the one updateBubble updates.
     */
    BubbleConfig(BubbleSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public int getThumbRadius() {
        return thumbRadius;
    }

    public int getThumbColorSelected() {
        return thumbColorSelected;
    }

    public int getTrackColor() {
        return trackColor;
    }

    public int getTouchRange() {
        return touchRange;
    }

    public int getBubbleSize() {
        return bubbleSize;
    }

    /**
     * Like every no-argument setter here, it only turns its flag on; this class offers no way to
     * turn one off.
     */
    public BubbleConfig setShowSectionMark() {
        this.showSectionMark = true;
        return this;
    }

    public boolean isAlwaysShowBubble() {
        return alwaysShowBubble;
    }

    public boolean isShowBubbleText() {
        return showBubbleText;
    }

    public boolean isEnableBubble() {
        return enableBubble;
    }

    public boolean isShowSectionMark() {
        return showSectionMark;
    }

    public boolean isFloatType() {
        return floatType;
    }

    public boolean isShowSectionText() {
        return showSectionText;
    }

    public boolean isShowMinMax() {
        return showMinMax;
    }

    public boolean isReverse() {
        return reverse;
    }

    public boolean isShowProgressBubble() {
        return showProgressBubble;
    }

    public boolean isAutoAdjustSection() {
        return autoAdjustSection;
    }

    public boolean isShowBubbleMark() {
        return showBubbleMark;
    }

    public boolean isUsesTouchPosition() {
        return usesTouchPosition;
    }

    public BubbleConfig setMax(float max) {
        this.max = max;
        return this;
    }

    /**
     * Sets the minimum value and moves the current progress to it.
     */
    public BubbleConfig setMinProgress(float min) {
        this.minProgress = min;
        this.progress = min;
        return this;
    }

    public BubbleConfig setProgress(float progress) {
        this.progress = progress;
        return this;
    }

    public BubbleConfig setFloatType(boolean floatType) {
        this.floatType = floatType;
        return this;
    }

    /**
     * Applies one color to all thumb colors.
     */
    public BubbleConfig setAllThumbColors(@ColorInt int color) {
        this.thumbColor = this.thumbBorderColor = this.thumbColorSelected = color;
        return this;
    }

    public BubbleConfig setBubbleColor(int bubbleColor) {
        this.bubbleColor = bubbleColor;
        return this;
    }

    public BubbleConfig setSectionSize(@IntRange(from = 1) int sectionSize) {
        this.sectionSize = sectionSize;
        return this;
    }

    public BubbleConfig setBubbleTextColor(@ColorInt int bubbleTextColor) {
        this.bubbleTextColor = bubbleTextColor;
        return this;
    }

    public BubbleConfig setAlwaysShowBubble() {
        this.alwaysShowBubble = true;
        return this;
    }

    public BubbleConfig setTrackSize(@IntRange(from = 1) int trackSize) {
        this.trackSize = trackSize;
        return this;
    }

    public BubbleConfig setAnimDuration(long animDuration) {
        this.animDuration = animDuration;
        return this;
    }

    public BubbleConfig setBubbleTextSize(int textSize) {
        this.bubbleTextSize = textSize;
        return this;
    }

    public BubbleConfig setAnimDelay(long animDelay) {
        this.animDelay = animDelay;
        return this;
    }

    public BubbleConfig setTextPadding(int padding) {
        // Converts sp to whole pixels, truncating: 13 sp at a scale of 1.5 is 19.5, stored as 19.
        this.textPadding = SystemUtils.spToPx(padding);
        return this;
    }

    public BubbleConfig setShowBubbleText() {
        this.showBubbleText = true;
        return this;
    }

    public BubbleConfig setShowSectionText() {
        this.showSectionText = true;
        return this;
    }

    public BubbleConfig setThumbColor(@ColorInt int thumbColor) {
        this.thumbColor = thumbColor;
        return this;
    }


    public BubbleConfig setShowMinMax() {
        this.showMinMax = true;
        return this;
    }

    public BubbleConfig setUsesTouchPosition() {
        this.usesTouchPosition = true;
        return this;
    }

    public BubbleConfig setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
        return this;
    }

    public BubbleConfig setReverse() {
        this.reverse = true;
        return this;
    }

    public BubbleConfig setTextSize(int textSize) {
        this.textSize = SystemUtils.spToPx(textSize);
        return this;
    }

    public BubbleConfig setShowProgressBubble() {
        this.showProgressBubble = true;
        return this;
    }

    /**
     * Setters only change this object; this call is what applies them to the seek bar.
     */
    public void updateBubble() {
        seekBar.applyConfig(this);
    }

    public BubbleConfig setAutoAdjustSection() {
        this.autoAdjustSection = true;
        return this;
    }

    public BubbleConfig setEnableBubble() {
        this.enableBubble = true;
        return this;
    }

    public BubbleConfig setShowBubbleMark() {
        showBubbleMark = true;
        return this;
    }

    public long getAnimDuration() {
        return animDuration;
    }

    public BubbleConfig setThumbBorderColor(@ColorInt int thumbBorderColor) {
        this.thumbBorderColor = thumbBorderColor;
        return this;
    }

    public long getAnimDelay() {
        return animDelay;
    }

    public BubbleConfig setSectionColor(int sectionTrackColor) {
        this.sectionColor = sectionTrackColor;
        return this;
    }

    public int getThumbColor() {
        return thumbColor;
    }

    public BubbleConfig setThumbRadius(int thumbRadius) {
        // Converts dp to pixels with the system display metrics, truncating the fraction.
        this.thumbRadius = SystemUtils.dpToPx(thumbRadius);
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public BubbleConfig setThumbColorSelected(@ColorInt int thumbColorSelected) {
        this.thumbColorSelected = thumbColorSelected;
        return this;
    }

    /**
     * Returns the pixel value stored by setTextSize, not the sp value passed to it.
     */
    public int getTextSizeScaled() {
        return textSize;
    }

    public BubbleConfig setTrackColor(int trackColor) {
        this.trackColor = trackColor;
        return this;
    }

    public float getMax() {
        return max;
    }


    public float getMinProgress() {
        return minProgress;
    }

    public BubbleConfig setTouchRange(@ColorInt int touchRange) {
        this.touchRange = touchRange;
        return this;
    }

    public float getProgress() {
        return progress;
    }

    public BubbleConfig setBubbleSize(int bubbleSize) {
        this.bubbleSize = SystemUtils.dpToPx(bubbleSize);
        return this;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public int getBubbleColor() {
        return bubbleColor;
    }

    public int getSectionSize() {
        return sectionSize;
    }

    public int getBubbleTextColor() {
        return bubbleTextColor;
    }

    public int getTrackSize() {
        return trackSize;
    }

    public int getBubbleTextSize() {
        return bubbleTextSize;
    }

    public int getTextPadding() {
        return textPadding;
    }

    public int getThumbBorderColor() {
        return thumbBorderColor;
    }

    public int getSectionColor() {
        return sectionColor;
    }
}
