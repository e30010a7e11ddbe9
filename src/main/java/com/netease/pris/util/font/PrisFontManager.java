/*
 * Holds the app's current font choice as a process-wide singleton. The name is read from
 * PrefConfig when the manager is built. setFont and setFontIfChanged change it, save it back and
 * notify registered listeners. getTypeface turns the name into a Typeface lazily through PrisFonts
 * and caches it. The cache is rebuilt when the change flag is set or after clearTypeface, and
 * until PrisFonts.init has run getTypeface yields Typeface.DEFAULT. release drops the listeners
 * and the singleton, so the next getInstance builds a fresh manager.
 */
package com.netease.pris.util.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.config.PrefConfig;
import com.netease.pris.base.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class PrisFontManager {

    /**
     * Lazily builds the single manager from the context that ContextUtil supplies; synchronized so
     * that concurrent first calls create only one instance. After release, the next call builds a
     * new one that rereads the font name from PrefConfig.
     */
    public static synchronized PrisFontManager getInstance() {
        if (instance == null) {
            instance = new PrisFontManager(ContextUtil.getContext());
        }
        return instance;
    }

    private PrisFontManager(Context ctx) {
        context = ctx;
        fontName = PrefConfig.getAppFontName();
    }

    public void refreshFontName() {
        fontName = PrefConfig.getAppFontName();
    }

    public String getFontUrl() {
        String fontUrl = null;
        if (!this.isDefaultFont()) {
            fontUrl = "file://" + PrisFonts.getFontPath(fontName);
        }
        return fontUrl;
    }

    public String getFontName() {
        if (this.isDefaultFont()) {
            return "default";
        }
        return fontName;
    }

    /**
     * Only "default" and "HYQH" map to string resources; any other name uses the display name that
     * setFont or setFontIfChanged stored in PrefConfig.
     */
    public String getFontDisplayName() {
        if (fontName.equals("default")) {
            return context.getString(R.string.system_default_font_text);
        } else if (fontName.equals("HYQH")) {
            return context.getString(R.string.fzlth_default_font_text);
        } else {
            return PrefConfig.getFontFormalName();
        }
    }

    public void clearTypeface() {
        typeface = null;
    }

    public Typeface getTypeface() {
        // The flag is cleared before loading, so one change causes one rebuild; later calls return
        // the cached instance until another font change or clearTypeface.
        boolean fontChanged = this.fontChanged;
        if (typeface == null || fontChanged) {
            if (fontChanged) {
                resetFontChanged();
            }
            // Before PrisFonts.init, DEFAULT is cached; init then calls clearTypeface, so the next
            // call loads the chosen font.
            if (this.isDefaultFont() || !PrisFonts.isInitialized()) {
                typeface = Typeface.DEFAULT;
            } else {
                try {
                    if (TextUtils.isEmpty(fontName)) {
                        fontName = PrefConfig.getAppFontName();
                    }
                    typeface = PrisFonts.loadTypeface(fontName);
                } catch (Exception e) {
                    e.printStackTrace();
                    typeface = Typeface.DEFAULT;
                }
                // loadTypeface returns null when the .ttf file is missing, which also falls back
                // to DEFAULT.
                if (null == typeface) {
                    typeface = Typeface.DEFAULT;
                }
            }
        }
        return typeface;
    }

    public boolean isDefaultFont() {
        // A null name counts as non-default, so getTypeface then rereads the name from PrefConfig.
        return fontName != null && fontName.equals("default");
    }

    /**
     * Marks a change, saves name and display name, and notifies listeners with true even when the
     * name is the same as before; empty names are ignored.
     */
    public void setFont(String fontName, String fontDisplayName) {
        if (!TextUtils.isEmpty(fontName)) {
            this.fontChanged = true;
            this.fontName = fontName;
            PrefConfig.setAppFontName(this.fontName);
            PrefConfig.setFontFormalName(fontDisplayName);
            notifyListeners(fontChanged);
        }
    }

    /**
     * Same as setFont, but does nothing when the name equals the current one.
     */
    public void setFontIfChanged(String fontName, String fontDisplayName) {
        if (!TextUtils.isEmpty(fontName) && !this.fontName.equals(fontName)) {
            this.fontChanged = true;
            this.fontName = fontName;
            PrefConfig.setAppFontName(this.fontName);
            PrefConfig.setFontFormalName(fontDisplayName);
            notifyListeners(fontChanged);
        }
    }

    public void resetFontChanged() {
        this.fontChanged = false;
    }

    public synchronized void addFontChangeListener(
            PrisFonts.PrisFontChangeListener listener) {
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    public synchronized void removeFontChangeListener(
            PrisFonts.PrisFontChangeListener listener) {
        if (null != listeners) {
            listeners.remove(listener);
        }
    }

    public synchronized void notifyListeners(boolean fontChanged) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        LinkedList<PrisFonts.PrisFontChangeListener> tempListeners =
                new LinkedList<PrisFonts.PrisFontChangeListener>();
        // Listeners are called on a copy, so one that removes itself inside onFontChanged does not
        // disturb the iteration.
        tempListeners.addAll(listeners);
        for (PrisFonts.PrisFontChangeListener listener : tempListeners) {
            listener.onFontChanged(fontChanged);
        }
        tempListeners.clear();
    }

    /**
     * After release the lists are null, which turns add, remove and notify on this object into
     * no-ops.
     */
    public synchronized void release() {
        if (null != listeners) {
            listeners.clear();
            listeners = null;
        }
        if (pendingObjects != null) {
            pendingObjects.clear();
            pendingObjects = null;
        }
        context = null;
        instance = null;
    }

    private LinkedList<PrisFonts.PrisFontChangeListener> listeners = new LinkedList<PrisFonts.PrisFontChangeListener>();

    /**
     * Only cleared and nulled by release.
     */
    private ArrayList<Object> pendingObjects = new ArrayList<Object>();

    /**
     * Replaced by the PrefConfig value in the constructor.
     */
    private String fontName = "default";

    /**
     * Set by setFont and setFontIfChanged; cleared when getTypeface rebuilds or when
     * resetFontChanged is called.
     */
    private boolean fontChanged = false;

    private Typeface typeface = null;

    private Context context;

    static PrisFontManager instance;
}
