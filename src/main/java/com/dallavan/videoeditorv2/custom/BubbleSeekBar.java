package com.dallavan.videoeditorv2.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar set up through BubbleConfig.
 */
public class BubbleSeekBar extends SeekBar {
    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the config's range and progress; the bubble's look is not drawn.
     */
    void applyConfig(BubbleConfig config) {
        setMax((int) config.max);
        setProgress((int) config.progress);
    }
}
