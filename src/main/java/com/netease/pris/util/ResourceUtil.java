/*
 * Resolves resource ids by name within the app's own package and loads strings, drawables and
 * views through them. Every typed helper goes through getIdentifier, which throws
 * Resources.NotFoundException for an unknown name while checkIds is true.
 */
package com.netease.pris.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * @category 资源的help文件
 */
public class ResourceUtil {

    /**
     * Nothing in this class changes it, so a missing name always throws rather than returning id
     * 0.
     */
    private static boolean checkIds = true;

    /**
     * Looks the name up under the context's package name, so only that package's resources are
     * found.
     */
    public static int getIdentifier(Context context, String name, String defType) throws Resources.NotFoundException {
        int rc = context.getResources().getIdentifier(name, defType, context.getPackageName());
        if (checkIds) {
            if (rc == 0) {
                throw new Resources.NotFoundException("check check...");
            }
        }
        return rc;
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getLayoutId(Context context, String name) {
        return ResourceUtil.getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String key) {
        return ResourceUtil.getIdentifier(context, key, "string");
    }

    public static String getString(Context context, String key) {
        int id = getStringId(context, key);
        return context.getResources().getString(id);
    }

    public static Drawable getDrawable(Context context, String name) {
        int id = getDrawableId(context, name);
        return context.getResources().getDrawable(id);
    }

    //获取color的id
    public static int getColorId(Context context, String key) {
        return getIdentifier(context, key, "color");
    }

    public static int getViewId(Context context, String idStr) {
        return getIdentifier(context, idStr, "id");
    }

    /**
     * A null root view returns null before any id lookup, so an unknown name does not throw in
     * that case. Otherwise findViewById may still return null when the id is not in the tree.
     */
    public static View findViewByName(Context context, String name, View view) {
        View v = null;
        if (view == null) {
            return v;
        }
        int id = ResourceUtil.getViewId(context, name);
        v = view.findViewById(id);
        return v;
    }

    public static int getDimenId(Context context, String key) {
        return getIdentifier(context, key, "dimen");
    }

    /**
     * The key is resolved to a string id, and formatArgs then fill its format specifiers: "%d
     * items" with 3 gives "3 items".
     */
    public static String getFormattedString(Context context, String key, Object... formatArgs) {
        return context.getString(ResourceUtil.getStringId(context, key), formatArgs);
    }
}
