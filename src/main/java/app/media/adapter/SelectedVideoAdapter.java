package app.media.adapter;

import android.content.Context;

import app.media.listener.ItemClickListener;

/**
 * The list of the chosen videos in VideoChooserFragment. Its rows and taps are the picker's: a
 * tapped row is reported to the listener by position.
 */
public class SelectedVideoAdapter extends VideoPickerAdapter {

    public SelectedVideoAdapter(Context context, ItemClickListener listener) {
        super(context, listener);
    }
}
