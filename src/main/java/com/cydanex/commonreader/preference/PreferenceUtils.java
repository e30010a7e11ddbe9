/*
 * Looks up SharedPreferences.Editor.apply once, at class load, through reflection. applyEditor
 * uses apply when it exists and falls back to commit.
 */
package com.cydanex.commonreader.preference;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferenceUtils {
	private static final Method applyMethod = lookupApplyMethod();

	private static Method lookupApplyMethod() {
		try {
			return SharedPreferences.Editor.class.getMethod("apply");
		} catch (NoSuchMethodException e) {
			// checked below
			return null;
		}
	}

	/**
	 * Applies the editor asynchronously when possible, otherwise commits it.
	 */
	public static boolean applyEditor(SharedPreferences.Editor editor) {
		// If apply is missing or its invocation throws, the stack trace is printed and commit
		// runs, returning its own result.
		if (applyMethod != null) {
			try {
				applyMethod.invoke(editor);
				return true;
			} catch (InvocationTargetException ie) {
				ie.printStackTrace();
			} catch (IllegalAccessException iae) {
				iae.printStackTrace();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		return editor.commit();
	}
}
