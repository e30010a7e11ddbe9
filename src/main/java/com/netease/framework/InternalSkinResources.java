/*
 * Skin resources taken from this app itself. Each id is mapped to the entry with the same name
 * plus "_black", found by reflection on the generated R$color and R$drawable classes. Only color
 * and drawable types resolve, and any other type, a missing class or a missing field gives -1.
 */
package com.netease.framework;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;
import java.util.HashMap;

public class InternalSkinResources implements IResources {

    private Context appContext;
    private Resources resources;
    /**
     * Maps a resource type name to its generated R inner class and is filled once, in the
     * constructor.
     */
    private HashMap<String, Class<?>> classByType = new HashMap<String, Class<?>>();

    public InternalSkinResources(Context context) {
        appContext = context.getApplicationContext();

        resources = appContext.getResources();
        try {
            classByType.put("color", Class.forName(appContext.getPackageName() + ".R$color"));
            classByType.put("drawable", Class.forName(appContext.getPackageName() + ".R$drawable"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Drawable getDrawable(int id) throws Resources.NotFoundException {
        int resId = findResourceId(id);
        // A miss yields null here, whereas getColor and getColorStateList throw.
        if (resId <= 0) return null;
        return resources.getDrawable(resId);
    }

    @Override
    public int getColor(int id) throws Resources.NotFoundException {
        int resId = findResourceId(id);
        if (resId <= 0) {
            throw new Resources.NotFoundException("no resource found for: " + id);
        }
        return resources.getColor(resId);
    }

    /**
     * Protected so that a subclass can supply another suffix.
     */
    protected String getBlackName(String name) {
        return name + "_black";
    }

    private int findResourceId(int id){
        String type = resources.getResourceTypeName(id);
        // Example: an id for color/title_bg looks up the field title_bg_black in R$color.
        String name = getBlackName(resources.getResourceEntryName(id));
        try {
            Class<?> clz = classByType.get(type);
            if (clz != null) {
                Field field = clz.getDeclaredField(name);
                // The R fields are static, so the argument is ignored and the constant's value is
                // returned.
                return field.getInt(name);
            }else{
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public int getResourceId(int id) {
        return findResourceId(id);
    }

    @Override
    public ColorStateList getColorStateList(int id) throws Resources.NotFoundException {
        int resId = findResourceId(id);
        if(resId <= 0){
            throw new Resources.NotFoundException("no resource found for: " + id);
        }
        return resources.getColorStateList(resId);
    }
}
