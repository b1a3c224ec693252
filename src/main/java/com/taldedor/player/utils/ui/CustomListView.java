/*
 * AdapterView that fills in the four adapter and selection methods with no-ops. setAdapter stores
 * nothing, so getAdapter returns the protected adapter field, which stays null unless a subclass
 * assigns it.
 */
package com.taldedor.player.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/* **********************************************************
 *     This is a fake custom view: it ignores the adapter and selection.
 * ********************************************************** */
public class CustomListView extends AdapterView<ListAdapter> {
    protected ListAdapter adapter;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSelectedView() {
        // No child is ever reported as selected.
        return null;
    }

    @Override
    public void setSelection(int i) {
    }
}
