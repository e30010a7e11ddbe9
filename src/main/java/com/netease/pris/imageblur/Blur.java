/*
 * Exposes native blur routines for pixel arrays and bitmaps, loading the imageblur library when
 * the class is first initialized.
 */
package com.netease.pris.imageblur;

import android.graphics.Bitmap;

import com.netease.activity.util.ContextUtil;

public class Blur {

	static {
		ContextUtil.loadLibrary("imageblur");
	}

	public native static void blurIntArray(int[] pixels, int w, int h, int d);

	public native static void blurBitMap(Bitmap bitmap, int radius);

}
