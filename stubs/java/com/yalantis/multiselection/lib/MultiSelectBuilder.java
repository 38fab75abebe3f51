package com.yalantis.multiselection.lib;

import android.app.Activity;
import android.view.ViewGroup;

import com.yalantis.multiselection.lib.adapter.BaseAdapter;

/**
 * Stand-in for the Yalantis multi-selection builder: the activity, the container the two lists
 * go in, the width of the selected list, and the two adapters.
 */
public class MultiSelectBuilder<T> {
    private Activity activity;
    private ViewGroup container;
    private float selectedWidthDp;
    private BaseAdapter<T, ?> items;
    private BaseAdapter<T, ?> selected;

    public MultiSelectBuilder(Class<T> itemClass) {
    }

    public MultiSelectBuilder<T> withContext(Activity activity) {
        this.activity = activity;
        return this;
    }

    public MultiSelectBuilder<T> mountOn(ViewGroup container) {
        this.container = container;
        return this;
    }

    /**
     * The width of the selected list, in dp; the list to choose from takes the rest.
     */
    public MultiSelectBuilder<T> withSidebarWidth(float widthDp) {
        this.selectedWidthDp = widthDp;
        return this;
    }

    /**
     * The list to choose from.
     */
    public MultiSelectBuilder<T> withLeftAdapter(BaseAdapter<T, ?> adapter) {
        this.items = adapter;
        return this;
    }

    /**
     * The list of the chosen items.
     */
    public MultiSelectBuilder<T> withRightAdapter(BaseAdapter<T, ?> adapter) {
        this.selected = adapter;
        return this;
    }

    public MultiSelect<T> build() {
        return new MultiSelect<>(activity, container, selectedWidthDp, items, selected);
    }
}
