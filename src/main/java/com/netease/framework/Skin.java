package com.netease.framework;

/** A skin package (the default one, an installed one, or the built-in night skin). */
public class Skin {
    private String name;
    private String label;
    private String packageName;
    private String versionName;
    private android.graphics.drawable.Drawable icon;
    private boolean builtIn;
    private boolean selected;
    private boolean local;
    private boolean applied;

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setIcon(android.graphics.drawable.Drawable icon) {
        this.icon = icon;
    }

    public void setBuiltIn(boolean builtIn) {
        this.builtIn = builtIn;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    public String getPackageName() {
        return packageName;
    }
}
