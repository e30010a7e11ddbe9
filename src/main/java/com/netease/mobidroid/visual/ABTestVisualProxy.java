/*
 * Collects the visible TextViews of the host activity into a snapshot payload and applies remote
 * text, color and font-size overrides to TextViews. Each round first restores the values the
 * previous round changed. fillSnapshot extends the base screenshot payload with a page id, an
 * optional version flag and view nodes. applyVariables, applyConfig and scheduleVarUpdate each
 * resolve a viewId-to-view map and pass JSON view entries to applyViewUpdates. savedStates keeps
 * the original values of views changed since the last restore, and resetVariables restores and
 * clears everything on the main thread.
 */
package com.netease.mobidroid.visual;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.mobidroid.DAConfig2;
import com.netease.mobidroid.log.ActivityMatcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ABTestVisualProxy extends BaseProxy {
    private static final String TAG = "ABTestVisualProxy";

    /**
     * Filled by collectViewTree with visible TextViews only, and refilled by fillViewMap in
     * applyConfig with every TextView.
     */
    private Map<String, View> viewsById;
    /**
     * Original text, color and size per viewId, recorded before the first change and emptied by
     * each restoreViews call.
     */
    private Map<String, ABTestTextState> savedStates;
    /**
     * Used only by applyVariables and resetVariables; rebuilt on each applyVariables call.
     */
    private Map<String, View> pageViews;

    public ABTestVisualProxy(SnapshotConfig host) {
        super(host);
        this.viewsById = new HashMap<>();
        this.savedStates = new HashMap<>();
        this.pageViews = new HashMap<>();
    }

    @Override
    public void fillSnapshot() {
        super.fillSnapshot();

        try {
            JSONObject payload = payloadJson.getJSONObject(KEY_PAYLOAD);
            payload.put(KEY_PAGE_UNIQUE_ID, ActivityMatcher.pageUniqueId(host.activity));
            // The version flag goes out at most once per enabled period: it is cleared here, and
            // postConfig turns it back on 250 ms after a config is applied.
            if (DAConfig2.getInstance().getAutoTrack()) {
                payload.put(KEY_VERSION, true);
                DAConfig2.getInstance().setAutoTrack(false);
            }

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
     * layer is a one-element array, so all recursive calls share and advance one counter that is
     * never decremented; it grows through the walk rather than tracking depth. Entering any
     * ViewGroup adds 1, and inside a FrameLayout or RelativeLayout child i adds i more before it
     * is visited, so children 0, 1 and 2 add 0, 1 and 2 on top of what earlier subtrees added.
     */
    private void collectViewTree(View view, int[] layer, JSONArray nodes) {
        // 收集View树
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            try {
                TextView textView = (TextView) view;
                String viewId = ActivityMatcher.viewId(host.activity, textView);
                // Collecting a snapshot also registers each visible TextView in viewsById for
                // later updates.
                viewsById.put(viewId, textView);
                JSONObject node = new JSONObject();
                node.put(KEY_VIEW_ID, viewId);
                node.put(KEY_LAYER, layer[0]);

                JSONObject position = new JSONObject();
                position.put(KEY_WIDTH, textView.getMeasuredWidth());
                position.put(KEY_HEIGHT, textView.getMeasuredHeight());

                // Coordinates are on-screen, not relative to the parent; the size is the measured
                // size, which is 0 before the first measure pass.
                int[] outLocations = new int[2];
                textView.getLocationOnScreen(outLocations);
                position.put(KEY_LEFT, outLocations[0]);
                position.put(KEY_TOP, outLocations[1]);
                node.put(KEY_POSITION, position);

                JSONObject property = new JSONObject();
                property.put(KEY_TEXT, textView.getText().toString());
                // Color goes out as rgba(r,g,b,a) with 0-255 components, the form parseRgba reads
                // back; font size is in pixels, matching the COMPLEX_UNIT_PX used when applying
                // it.
                property.put(KEY_TEXT_COLOR, toRgbaString(textView.getCurrentTextColor()));
                property.put(KEY_FONT_SIZE, textView.getTextSize());
                node.put(KEY_PROPERTY, property);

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
     * Does nothing for an empty payload or a missing activity. The payload is a JSON array of view
     * entries, and pageViews is rebuilt from the live tree so ids resolve against current views.
     */
    protected void applyVariables(String payload) {
        if (TextUtils.isEmpty(payload) || host.activity == null) {
            return;
        }
        try {
            fillViewMap(pageViews);
            JSONArray views = new JSONArray(payload);
            applyViewUpdates(views, pageViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillViewMap(Map<String, View> map) {
        map.clear();
        View rootView = host.activity.getWindow().getDecorView().getRootView();
        mapViewTree(map, rootView);
    }

    /**
     * Unlike collectViewTree, this includes TextViews of any visibility; when ids collide, the
     * later view in traversal order replaces the earlier one.
     */
    private void mapViewTree(Map<String, View> map, View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String viewId = ActivityMatcher.viewId(host.activity, textView);
            map.put(viewId, textView);
        }

        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (null != child) {
                    mapViewTree(map, child);
                }
            }
        }
    }

    @Override
    protected void onConfig(JSONObject payload) {
        if (payload == null) {
            return;
        }

        // The app key selects the action: "config" stores the payload as remote config and applies
        // it on the main thread, "debug" treats it as a version list, and any other key is
        // ignored.
        String appId = DAConfig2.getInstance().getAppKey();
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        if ("config".equals(appId)) {
            DAConfig2.getInstance().setRemoteConfig(payload);
            postConfig(payload);
        } else if ("debug".equals(appId)) {
            handleDebugConfig(payload);
        }
    }

    /**
     * Both tasks run in order on the main looper: the update first, then auto-track is re-enabled
     * 250 ms later.
     */
    private void postConfig(final JSONObject payload) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                applyConfig(payload);
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DAConfig2.getInstance().setAutoTrack(true);
            }
        }, 250);

    }

    private void applyConfig(JSONObject payload) {
        try {
            if (host.activity != null) {
                String pageUniqueId = payload.optString(KEY_PAGE_UNIQUE_ID);
                // An empty pageUniqueId applies to any page; otherwise it must match the host
                // activity.
                if (TextUtils.isEmpty(pageUniqueId) || ActivityMatcher.matches(pageUniqueId, host.activity)) {
                    JSONArray views = payload.getJSONArray(KEY_VIEWS);
                    fillViewMap(viewsById);
                    applyViewUpdates(views, viewsById);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postApplyChanges(final JSONArray views, final Map<String, View> viewMap) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        applyViewUpdates(views, viewMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Restores earlier overrides first so values from successive payloads never stack. For each
     * entry whose id maps to a TextView, the original state is saved, then only non-empty text,
     * non-empty color and a non-zero fontSize are applied; e.g. {"text":"Buy","fontSize":0}
     * changes the text only. Entries with an unknown id are skipped, but a matching entry must
     * carry a property object, since a null one throws on optString and stops the remaining
     * entries.
     */
    private void applyViewUpdates(JSONArray views, Map<String, View> viewMap) throws Exception {
        restoreViews(viewMap);
        for (int i = 0; i < views.length(); i++) {
            JSONObject view = views.getJSONObject(i);
            String viewId = view.optString(KEY_VIEW_ID);
            JSONObject property = view.optJSONObject(KEY_PROPERTY);
            View targetView = viewMap.get(viewId);
            if (targetView instanceof TextView) {
                TextView textView = (TextView) targetView;
                saveViewState(textView);

                String text = property.optString(KEY_TEXT);
                String textColor = property.optString(KEY_TEXT_COLOR);
                int fontSize = property.optInt(KEY_FONT_SIZE);

                if (!TextUtils.isEmpty(text)) {
                    textView.setText(text);
                }
                if (!TextUtils.isEmpty(textColor)) {
                    // A malformed color string makes parseRgba return 0, which is fully
                    // transparent.
                    textView.setTextColor(parseRgba(textColor));
                }
                if (fontSize != 0) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                }
            }
        }
    }

    private void handleDebugConfig(JSONObject result) {
        handleVersionList(result);
    }

    @Override
    protected void scheduleVarUpdate(JSONObject version) {
        super.scheduleVarUpdate(version);
        try {
            // varValue holds the view entry array as a JSON string; the update is posted to the
            // main thread and resolved against viewsById.
            String payload = version.optString(KEY_VAR_VALUE);
            JSONArray views = TextUtils.isEmpty(payload) ? null : new JSONArray(payload);
            postApplyChanges(views, viewsById);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void restoreViews(Map<String, View> viewMap) {
        // Only ids present in the given map are restored, but savedStates is then cleared in full,
        // so originals of views missing from that map are dropped.
        for (String viewId : savedStates.keySet()) {
            if (!viewMap.containsKey(viewId)) {
                continue;
            }

            View targetView = viewMap.get(viewId);
            if (targetView instanceof TextView) {
                TextView textView = (TextView) targetView;
                ABTestTextState state = savedStates.get(viewId);
                textView.setText(state.text);
                textView.setTextColor(state.textColor);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, state.textSize);
            }
        }
        savedStates.clear();
    }

    /**
     * Keeps the first recorded state for an id, so several changes before a restore still roll
     * back to the true original.
     */
    private void saveViewState(View view) {
        String viewId = ActivityMatcher.viewId(host.activity, view);
        if (savedStates.containsKey(viewId)) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            ABTestTextState state = new ABTestTextState();
            state.text = textView.getText().toString();
            state.textColor = textView.getCurrentTextColor();
            state.textSize = textView.getTextSize();
            savedStates.put(viewId, state);
        }
    }

    @Override
    protected void resetVariables() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // viewsById is restored when an app id is set, pageViews otherwise; the base reset
                // that nulls the app id runs last, in the same main-thread task.
                if (!TextUtils.isEmpty(DAConfig2.getInstance().getAppId())) {
                    restoreViews(viewsById);
                } else {
                    restoreViews(pageViews);
                }
                pageViews.clear();
                viewsById.clear();
                savedStates.clear();
                ABTestVisualProxy.super.resetVariables();
            }
        });
    }

    private static class ABTestTextState {
        String text;
        int textColor;
        float textSize;
    }
}
