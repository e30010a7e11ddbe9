/*
 * Runs the Filter of a Filterable adapter over the current text on request and reports whether a
 * run is still pending. setAdapter must come first; applyFilter does nothing until it has. The
 * flag is set when a run starts and cleared in onFilterComplete.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;

public class SearchEditText extends EditText implements Filter.FilterListener {
    private BaseAdapter adapter;

    private boolean filtering;

    private Filter filter;

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        // Rejects null and non-Filterable adapters with an IllegalArgumentException.
        if (adapter == null || !(adapter instanceof Filterable)) {
            throw new IllegalArgumentException("adapter is illegal");
        }
        this.adapter = adapter;
        this.filter = ((Filterable) this.adapter).getFilter();
    }

    public void applyFilter() {
        if (filter != null) {
            filterText(getText(), 0);
        }
    }

    private void filterText(Editable text, int type) {
        // Set before filtering starts so isFiltering reports true until the filter calls back.
        filtering = true;
        filter.filter(text, this);
    }

    public boolean isFiltering() {
        return filtering;
    }

    @Override
    public void onFilterComplete(int count) {
        filtering = false;
    }

}
