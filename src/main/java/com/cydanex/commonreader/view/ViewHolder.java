/*
 * Holds one page item view plus the bookkeeping BookPageView's recycler needs: position, tag,
 * layout type, offset, chapter type and a flag bitmask. Bits 4, 8, 0x20 and 0x100 are read as
 * invalid, removed, changed and animating.
 */
package com.cydanex.commonreader.view;

import android.view.View;

public class ViewHolder {
    public View itemView;
    int position;
    String tag;
    int layoutType;
    int offset;
    private int flags;
    int chapterType;

    BookPageView.Recycler recycler;

    public void addFlags(int flags){
        this.flags |= flags;
    }

    public boolean isInvalid(){
        return (flags & 4) != 0;
    }

    public boolean isRemoved(){
        return (flags & 8) != 0;
    }

    public boolean isAnimating(){
        return (flags & 0x100) != 0;
    }

    /**
     * Keeps itemView, layoutType, offset and recycler; position becomes -1 and tag the empty
     * string.
     */
    public void resetState(){
        //remove flags
        flags = 0;
        position = -1;
        tag = "";
        chapterType = 0;
    }

    public boolean hasRecycler() {
        return recycler != null;
    }

    /**
     * Requires a recycler set through setRecycler; hasRecycler tells callers whether one exists.
     */
    public void recycle(){
        recycler.recycleHolder(this);
    }

    /**
     * Returns whether the view data has changed.
     */
    public boolean isChanged() {
        return (flags & 0x20) != 0;
    }

    void setRecycler(BookPageView.Recycler recycler){
        this.recycler = recycler;
    }

    public void clearChanged() {
        flags &= ~0x20;
    }

    String getTag(){
        return tag;
    }

    public void clearAnimating() {
        flags &= ~0x100;
    }

    public boolean hasFlag(int flag){
        return (flags & flag) != 0;
    }
}
