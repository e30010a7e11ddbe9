package com.netease.mobidroid.log;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Names pages and views the way the visual editor and the A/B test variables refer to them: a page
 * by its activity class, a view by its resource id or else its path of class and index from the
 * root.
 */
public class ActivityMatcher {

    public static String getActivityKey(Activity activity) {
        return activity.getClass().getCanonicalName();
    }

    public static String pageUniqueId(Activity activity) {
        return activity == null ? "" : getActivityKey(activity);
    }

    public static boolean matches(String pageId, Activity activity) {
        return activity != null && pageId != null && pageId.equals(pageUniqueId(activity));
    }

    /**
     * The entry name of a resource id, or the id in hex when it has no name.
     */
    public static String getIdName(Context context, int id) {
        try {
            return context.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return "0x" + Integer.toHexString(id);
        }
    }

    public static String viewId(Activity activity, View view) {
        if (view.getId() != View.NO_ID) {
            try {
                return pageUniqueId(activity) + "#" + activity.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException ignored) {
                // falls back to the path
            }
        }
        StringBuilder path = new StringBuilder();
        View child = view;
        ViewParent parent = view.getParent();
        while (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            path.insert(0, "/" + child.getClass().getSimpleName() + "[" + group.indexOfChild(child) + "]");
            child = group;
            parent = group.getParent();
        }
        return pageUniqueId(activity) + path;
    }
}
