/*
 * Builds a snapshot payload that lists the interactive views of the host activity, with their
 * screen positions and layers, on top of the base screenshot. fillSnapshot adds the page id and a
 * node array built by a depth-first walk of the root view. Unlike ABTestVisualProxy, it selects
 * views by clickability instead of by TextView and records no text properties.
 */
package com.netease.mobidroid.visual;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.mobidroid.log.ActivityMatcher;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisualProxy extends BaseProxy {

    public VisualProxy(SnapshotConfig host) {
        super(host);
    }

    @Override
    public void fillSnapshot() {
        super.fillSnapshot();
        try {
            JSONObject payload = payloadJson.getJSONObject(KEY_PAYLOAD);
            payload.put(KEY_PAGE_UNIQUE_ID, ActivityMatcher.pageUniqueId(host.activity));

            JSONArray nodes = new JSONArray();
            collectViews(nodes);
            payload.put(KEY_VIEWS, nodes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void collectViews(JSONArray nodes) {
        View rootView = host.activity.getWindow().getDecorView().getRootView();
        collectViewTree(rootView, new int[]{0}, nodes);
    }

    /**
     * layer is one shared counter: it rises by 1 for each ViewGroup entered and by i before child
     * i of a FrameLayout or RelativeLayout, and it is never decremented.
     */
    private void collectViewTree(View view, int[] layer, JSONArray nodes) {
        // 收集View树
        if (isVisualTarget(view)) {
            try {
                // Only targets that are TextViews produce a node: for other views the cast throws
                // ClassCastException, the catch skips the node, and the walk still visits their
                // children.
                TextView textView = (TextView) view;
                String viewId = ActivityMatcher.viewId(host.activity, textView);
                JSONObject node = new JSONObject();
                node.put(KEY_VIEW_ID, viewId);
                node.put(KEY_LAYER, layer[0]);

                JSONObject position = new JSONObject();
                position.put(KEY_WIDTH, textView.getMeasuredWidth());
                position.put(KEY_HEIGHT, textView.getMeasuredHeight());

                int[] outLocations = new int[2];
                textView.getLocationOnScreen(outLocations);
                position.put(KEY_LEFT, outLocations[0]);
                position.put(KEY_TOP, outLocations[1]);
                node.put(KEY_POSITION, position);

                nodes.put(node);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            int childCount = parent.getChildCount();
            // 当前层级
            layer[0]++;
            // 是否拥有相同层级的兄弟View
            boolean hasBrother = parent instanceof FrameLayout || parent instanceof RelativeLayout;
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (null != child) {
                    layer[0] += hasBrother ? i : 0;
                    collectViewTree(child, layer, nodes);
                }
            }
        }
    }

    /**
     * A view qualifies if it is an AbsListView with an item click listener, is clickable, has
     * click listeners (checked only on API 15 and up, where hasOnClickListeners exists), or is an
     * AutoCompleteTextView; visibility is not checked.
     */
    private boolean isVisualTarget(View v) {
        return ((v instanceof AbsListView && ((AbsListView) v).getOnItemClickListener() != null)
                || v.isClickable() || (Build.VERSION.SDK_INT >= 15 && v.hasOnClickListeners()))
                || (v instanceof AutoCompleteTextView);
    }
}
