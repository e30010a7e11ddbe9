/*
 * Saves SharedPreferences edits, using apply when the editor class has it and commit otherwise.
 * The apply method is looked up once by reflection when the class loads and kept in applyMethod,
 * and a failed lookup leaves it null.
 */
package com.netease.pris.util;

import android.content.SharedPreferences;

import com.netease.Log.NTLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * PreferenceUtils - 保存数据
 *
 */
public class PreferenceUtils {
    private static final Method applyMethod = findApplyMethod();

    private static Method findApplyMethod() {
        Method method = null;
        try {
            method = SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException e) {
            NTLog.debug("PreferenceUtils", "findApplyMethod : " + e.toString());
        }
        return method;
    }

    /**
     * 如果找到则使用apply执行，否则使用commit
     */
    public static boolean applyEditor(SharedPreferences.Editor editor) {
        // apply is asynchronous, so true here only means the edit was queued. If invoking it
        // throws, the edit falls back to commit, whose boolean reports whether the disk write
        // succeeded.
        if (applyMethod != null) {
            try {
                applyMethod.invoke(editor);
                return true;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                NTLog.debug("PreferenceUtils", "apply : " + e.toString());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                NTLog.debug("PreferenceUtils", "apply : " + e.toString());
            } catch (Exception e) {
                e.printStackTrace();
                NTLog.debug("PreferenceUtils", "apply : " + e.toString());
            }
        }

        return editor.commit();
    }

    /** Writes at once and tells whether the write reached the disk. */
    public static boolean commitEditor(SharedPreferences.Editor editor) {
        return editor.commit();
    }
}
