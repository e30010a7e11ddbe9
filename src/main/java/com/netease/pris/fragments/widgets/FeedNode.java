package com.netease.pris.fragments.widgets;

import com.netease.pris.atom.data.IGroupable;

import java.util.Vector;

/**
 * One row of the source panel: a header for a group of the subscription shelf, or a subscribed
 * feed. A header's children are the feeds in it; a feed's children are the headers of the groups
 * it is filed in.
 */
public class FeedNode {
    private final IGroupable data;
    private final boolean header;
    private final Vector<FeedNode> children = new Vector<FeedNode>();
    private boolean selected;

    public FeedNode(IGroupable data, boolean header) {
        this.data = data;
        this.header = header;
    }

    public boolean isHeader() {
        return header;
    }

    public IGroupable getData() {
        return data;
    }

    public Vector<FeedNode> getChildren() {
        return children;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
