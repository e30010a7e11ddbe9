/*
 * Maps the stored text-size preference to one of four levels, and reports whether a non-default
 * skin is active.
 */
package com.netease.pris;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.netease.framework.SkinManager;

public class Setting {

	public static enum TEXT_SIZE_LEVEL {
		TEXT_SIZE_LEVEL_0,
		TEXT_SIZE_LEVEL_1,
		TEXT_SIZE_LEVEL_2,
		TEXT_SIZE_LEVEL_3,
	}

	/**
	 * Returns each level's position from 0 to 3. A null level throws NullPointerException at the
	 * switch.
	 */
	public static int toLevelIndex(TEXT_SIZE_LEVEL lvl) {
		int ret = 1;
		switch(lvl) {
			case TEXT_SIZE_LEVEL_0:
				ret = 0;
				break;
			case TEXT_SIZE_LEVEL_1:
				ret = 1;
				break;
			case TEXT_SIZE_LEVEL_2:
				ret = 2;
				break;
			case TEXT_SIZE_LEVEL_3:
				ret = 3;
				break;
		}
		return ret;
	}
	public static TEXT_SIZE_LEVEL  fromLevelIndex(int lvl) {
		// Any index outside 0 to 3 falls back to level 2.
		TEXT_SIZE_LEVEL  ret = TEXT_SIZE_LEVEL.TEXT_SIZE_LEVEL_2;
		switch(lvl) {
			case 0:
				ret = TEXT_SIZE_LEVEL.TEXT_SIZE_LEVEL_0;
				break;
			case 1:
				ret = TEXT_SIZE_LEVEL.TEXT_SIZE_LEVEL_1;
				break;
			case 2:
				ret = TEXT_SIZE_LEVEL.TEXT_SIZE_LEVEL_2;
				break;
			case 3:
				ret = TEXT_SIZE_LEVEL.TEXT_SIZE_LEVEL_3;
				break;
		}
		return ret;
	}

	public static TEXT_SIZE_LEVEL loadTextSizeLevel(Context context){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(
				context);
		String textSize = settings.getString("system_setting_textsize", "1");
		// The stored value is shifted up by one. The default "1" gives index 2 and level 2, "-1"
		// gives level 0, and "3" gives 4, which falls back to level 2. A non-numeric value throws
		// NumberFormatException.
		int index = Integer.parseInt(textSize) + 1;
		return fromLevelIndex(index);
	}


	public static boolean isLightSkin(Context context) {
		return !SkinManager.getInstance(context).isDefaultSkin();
	}



}
