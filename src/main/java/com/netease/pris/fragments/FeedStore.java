package com.netease.pris.fragments;

import android.text.TextUtils;

import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.widgets.FeedNode;

import java.util.List;
import java.util.Vector;

/**
 * The subscription shelf as the source panel shows it: group headers and feeds, built from
 * DataCenter on first use and again after notifyChanged().
 */
public class FeedStore {
    private static Vector<FeedNode> sFeeds;

    public static synchronized Vector<FeedNode> getFeeds() {
        if (sFeeds == null) {
            sFeeds = build(DataCenter.getViewList(DataCategory.Subscribe));
        }
        return sFeeds;
    }

    /** The subscriptions or their groups changed: the next getFeeds() rebuilds the nodes. */
    public static synchronized void notifyChanged() {
        sFeeds = null;
    }

    private static Vector<FeedNode> build(List<IGroupable> items) {
        Vector<FeedNode> feeds = new Vector<FeedNode>();
        for (IGroupable item : items) {
            FeedNode node = new FeedNode(item, item.isGroup());
            feeds.add(node);
            if (item.isGroup() && item.getChildren() != null) {
                for (IGroupable child : item.getChildren()) {
                    FeedNode feed = new FeedNode(child, false);
                    feed.getChildren().add(node);
                    node.getChildren().add(feed);
                    feeds.add(feed);
                }
            }
        }
        return feeds;
    }

    /** The group headers, and the feeds whose category is the given one. */
    public static Vector<FeedNode> filterByCategory(Vector<FeedNode> feeds, String category) {
        Vector<FeedNode> result = new Vector<FeedNode>();
        for (FeedNode node : feeds) {
            IGroupable data = node.getData();
            if (node.isHeader() || (data instanceof Subscribe
                    && TextUtils.equals(((Subscribe) data).getCategory(), category))) {
                result.add(node);
            }
        }
        return result;
    }
}
