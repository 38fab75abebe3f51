package com.yalantis.multiselection.lib.f;

import java.util.ArrayList;

/**
 * Stand-in for the items of a Yalantis multi-selection list: C() is their count and n(i) the item
 * at i.
 */
public class c<T> extends ArrayList<T> {

    public int C() {
        return size();
    }

    public T n(int index) {
        return get(index);
    }
}
