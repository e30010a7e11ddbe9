package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

/**
 * A comment text folded to a few lines; a tap unfolds or folds it. The state of each list
 * position is kept in the adapter's array, so recycled rows show it again.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 4;

    private SparseBooleanArray expandedStates;
    private int position;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setText(CharSequence text, SparseBooleanArray states, int position) {
        this.expandedStates = states;
        this.position = position;
        applyState();
        setText(text);
    }

    private void applyState() {
        boolean expanded = expandedStates != null && expandedStates.get(position, false);
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }

    @Override
    public void onClick(View v) {
        if (expandedStates != null) {
            expandedStates.put(position, !expandedStates.get(position, false));
            applyState();
        }
    }
}
