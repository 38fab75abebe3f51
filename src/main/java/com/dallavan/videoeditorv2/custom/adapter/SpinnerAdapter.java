package com.dallavan.videoeditorv2.custom.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * A spinner's adapter over an array, each item shown with its toString in the given layout.
 */
public class SpinnerAdapter<T> extends ArrayAdapter<T> {
    public SpinnerAdapter(Context context, int layout, T[] items) {
        super(context, layout, items);
    }
}
