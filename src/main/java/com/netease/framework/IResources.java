package com.netease.framework;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/** The resources of a skin: each app resource id answered by the skin's own version of it. */
public interface IResources {
    Drawable getDrawable(int id) throws Resources.NotFoundException;

    int getColor(int id) throws Resources.NotFoundException;

    ColorStateList getColorStateList(int id) throws Resources.NotFoundException;

    /** The skin's id for the app resource id, 0 or less when the skin has none. */
    int getResourceId(int id);
}
