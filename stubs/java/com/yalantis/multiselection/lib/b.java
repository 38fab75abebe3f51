package com.yalantis.multiselection.lib;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the Yalantis multi-selection builder: the activity, the container the two lists
 * go in, the width of the selected list, and the two adapters.
 */
public class b<T> {
    private Activity activity;
    private ViewGroup container;
    private float selectedWidthDp;
    private com.yalantis.multiselection.lib.f.b<T, ?> items;
    private com.yalantis.multiselection.lib.f.b<T, ?> selected;

    public b(Class<T> itemClass) {
    }

    public b<T> d(Activity activity) {
        this.activity = activity;
        return this;
    }

    public b<T> c(ViewGroup container) {
        this.container = container;
        return this;
    }

    /**
     * The width of the selected list, in dp; the list to choose from takes the rest.
     */
    public b<T> g(float widthDp) {
        this.selectedWidthDp = widthDp;
        return this;
    }

    /**
     * The list to choose from.
     */
    public b<T> e(com.yalantis.multiselection.lib.f.b<T, ?> adapter) {
        this.items = adapter;
        return this;
    }

    /**
     * The list of the chosen items.
     */
    public b<T> f(com.yalantis.multiselection.lib.f.b<T, ?> adapter) {
        this.selected = adapter;
        return this;
    }

    public a<T> a() {
        return new a<>(activity, container, selectedWidthDp, items, selected);
    }
}
