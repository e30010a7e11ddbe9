/*
 * Reports whether MotionEvent declares the pointer-count and pointer-id methods, found through
 * reflection.
 */
package com.cydanex.commonreader.book.util;

import android.view.MotionEvent;

import java.lang.reflect.Method;

public class PhoneUtil {
	/**
	 * Checks whether MotionEvent offers the multi-touch pointer methods.
	 */
	public static boolean hasMultiTouchApi() {
		boolean has1 = false;
		boolean has2 = false;
		// getDeclaredMethods lists only methods declared on MotionEvent itself. Both names must
		// appear for the result to be true.
		Method[] methods = MotionEvent.class.getDeclaredMethods();
		for (Method m : methods) {
			String methodName = m.getName();
			if (methodName.equals("getPointerCount")) {
				has1 = true;
			}
			if (methodName.equals("getPointerId")) {
				has2 = true;
			}
		}
		return (has1 && has2);
	}
}
