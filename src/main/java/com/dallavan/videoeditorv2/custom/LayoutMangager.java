package com.dallavan.videoeditorv2.custom;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The vertical list layout of the studio tabs.
 */
public class LayoutMangager extends LinearLayoutManager {
    public LayoutMangager(Context context) {
        super(context);
    }
}
