package com.netease.mobidroid.autotrack;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.Map;

/**
 * A view the user acted on, with the page it is on, its path from the root, its frame on screen
 * and extra properties of the action.
 */
public class ViewEvent {

    private final View view;
    private final String page;
    private Map<String, String> properties;

    public ViewEvent(View view, String page) {
        this.view = view;
        this.page = page;
    }

    public View getView() {
        return view;
    }

    public String getPage() {
        return page;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    /**
     * Class and index of each view from the root down, e.g. "/LinearLayout[0]/Button[2]".
     */
    public String getPath() {
        StringBuilder path = new StringBuilder();
        View child = view;
        ViewParent parent = view.getParent();
        while (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            path.insert(0, "/" + child.getClass().getSimpleName() + "[" + group.indexOfChild(child) + "]");
            child = group;
            parent = group.getParent();
        }
        return path.toString();
    }

    /**
     * Left, top, width and height on screen.
     */
    public String getFrame() {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0] + "," + location[1] + "," + view.getWidth() + "," + view.getHeight();
    }

    /**
     * What tells this view's events apart from others: the page and the path.
     */
    public String getIdentifier() {
        return page + getPath();
    }
}
