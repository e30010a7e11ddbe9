package com.netease.library.ui.readbook.adapter;

import android.content.Context;

import java.util.List;

/**
 * Chapter titles, with the current chapter selected.
 */
public class ChapterTitleAdapter extends OptionAdapter {
    public ChapterTitleAdapter(Context context, List<String> titles, int selectedPosition) {
        super(context, titles, selectedPosition);
    }
}
