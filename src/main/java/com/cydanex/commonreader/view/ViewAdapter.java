package com.cydanex.commonreader.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * The host's views for special pages (chapter states such as charge, download or no network):
 * the page view asks it for one view of each chapter state and binds it to the chapter.
 */
public interface ViewAdapter {
    /** The number of special page kinds the host draws as views. */
    int getViewTypeCount();

    /** Whether the chapter state is drawn by a view of this adapter. */
    boolean isSpecialType(int chapterState);

    View createView(ViewGroup parent, int chapterState);

    void bindView(View view, int chapterState, String chapterId);
}
