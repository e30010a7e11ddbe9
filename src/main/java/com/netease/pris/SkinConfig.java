/*
 * Reads the chosen skin name from private preferences and builds the built-in night skin entry,
 * marked as selected when it is the stored skin.
 */
package com.netease.pris;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.Skin;
import com.netease.pris.base.R;

public class SkinConfig {
	private static SkinConfig instance = null;

	private SkinConfig() {
	}

	public static SkinConfig getInstance() {
		if (instance == null) {
			instance = new SkinConfig();
		}
		return instance;
	}

	public String getSkinName() {
		// Falls back to the app's own package name when no "skin" value is stored.
		return ContextUtil.getContext().getSharedPreferences("PRISSharePrefs",
        		Context.MODE_PRIVATE).getString(
        				"skin", ContextUtil.getContext().getPackageName());	
	}
	
	public Skin buildNightSkin(){
		Skin ret = new Skin();
		ret.setName(ContextUtil.getContext().getResources().getString(R.string.night_mode_text));
		ret.setPackageName("internal.skin.black");
		ret.setBuiltIn(true);
		ret.setSelected("internal.skin.black".equals(getSkinName()));
		ret.setIcon((Drawable) null);
		
		return ret;
	}
}
