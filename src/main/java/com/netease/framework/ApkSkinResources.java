/*
 * Skin resources read from another installed package. Each lookup takes a resource id of this app,
 * gets its type and entry name, and resolves the same type and name inside the skin package's
 * Resources. A missing drawable gives null, while a missing color or color state list throws.
 */
package com.netease.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ApkSkinResources implements IResources {

    private Context appContext;
    private Resources resources;
    private String packageName;

    public ApkSkinResources(Context context, String packageName) throws PackageManager.NameNotFoundException {
        appContext = context.getApplicationContext();
        this.packageName = packageName;
        // Throws NameNotFoundException when the skin package is not installed, so an instance
        // always has the skin's Resources.
        resources = appContext.getPackageManager().getResourcesForApplication(this.packageName);
    }

    @Override
    public Drawable getDrawable(int id) throws Resources.NotFoundException {
        int resId = findResourceId(id);
        // A missing entry yields null here rather than the exception the color getters throw.
        if(resId <= 0) return null;
        return resources.getDrawable(resId);
    }

    @Override
    public int getColor(int id) throws Resources.NotFoundException {
        int resId = findResourceId(id);
        if(resId <= 0){
            throw new Resources.NotFoundException("no resource found for: " + id);
        }
        return resources.getColor(resId);
    }

    /**
     * Example: an id of type "color" with the name "title_bg" resolves to the skin package's
     * color/title_bg; getIdentifier returns 0 when the skin lacks that entry.
     */
    private int findResourceId(int id){
        String type = appContext.getResources().getResourceTypeName(id);
        String name = appContext.getResources().getResourceEntryName(id);
        return resources.getIdentifier(name, type, packageName);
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
