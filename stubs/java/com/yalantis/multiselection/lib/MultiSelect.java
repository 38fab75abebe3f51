package com.yalantis.multiselection.lib;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.multiselection.lib.adapter.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Yalantis multi-selection view: the list to choose from and, beside it, the
 * list of the chosen items; an item moves from one to the other when tapped.
 */
public class MultiSelect<T> {
    private final BaseAdapter<T, ?> items;
    private final BaseAdapter<T, ?> selected;

    MultiSelect(Context context, ViewGroup container, float selectedWidthDp,
      BaseAdapter<T, ?> items, BaseAdapter<T, ?> selected) {
        this.items = items;
        this.selected = selected;
        LinearLayout row = new LinearLayout(context);
        row.addView(list(context, items), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        int width = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, selectedWidthDp,
                context.getResources().getDisplayMetrics()));
        row.addView(list(context, selected), new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static RecyclerView list(Context context, RecyclerView.Adapter<?> adapter) {
        RecyclerView view = new RecyclerView(context);
        view.setLayoutManager(new LinearLayoutManager(context));
        view.setAdapter(adapter);
        return view;
    }

    /**
     * Moves the chosen item at position back to the list to choose from.
     */
    public void deselect(int position) {
        items.add(selected.removeItemAt(position), false);
    }

    /**
     * Moves the item at position of the list to choose from to the chosen ones.
     */
    public void select(int position) {
        selected.add(items.removeItemAt(position), false);
    }

    public List<T> getSelectedItems() {
        return new ArrayList<>(selected.getItems());
    }
}
