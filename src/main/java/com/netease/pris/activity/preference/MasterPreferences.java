/*
 * Stores per-id flags, levels, prompt text and image strings in a private shared-preferences file,
 * reached through a lazily created singleton.
 */
package com.netease.pris.activity.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.pris.app.PrisAppLike;

public class MasterPreferences {

	private SharedPreferences prefs;

	private static volatile MasterPreferences instance;

	/**
	 * Double-checked locking: the volatile field lets callers skip the lock once the instance
	 * exists, and the inner check stops two threads from creating two instances.
	 */
	public static MasterPreferences getInstance() {
		if (instance == null) {
			synchronized (MasterPreferences.class) {
				if (instance == null) {
					instance = new MasterPreferences();
				}
			}
		}
		return instance;
	}

	private MasterPreferences() {
		prefs = PrisAppLike.getApp().getSharedPreferences("master_info",
				Context.MODE_PRIVATE);
	}

	public void setNeed(String id, boolean need) {
		// Keys are the field name plus the id, so id "7" is stored as "need7"; commit writes
		// synchronously on the calling thread.
		prefs.edit().putBoolean("need" + id, need).commit();
	}

	public void setLevel(String id, int level) {
		prefs.edit().putInt("level" + id, level).commit();
	}

	public void setPrompt(String id, String prompt) {
		prefs.edit().putString("prompt" + id, prompt).commit();
	}

	public void setImage(String id, String image) {
		prefs.edit().putString("image" + id, image).commit();
	}

	public boolean isNeed(String id) {
		return prefs.getBoolean("need" + id, false);
	}

	public String getPrompt(String id) {
		return prefs.getString("prompt" + id, null);
	}

	public int getLevel(String id) {
		return prefs.getInt("level" + id, 0);
	}

	public String getImage(String id) {
		return prefs.getString("image" + id, null);
	}
}
