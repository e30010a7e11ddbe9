/*
 * Keeps a per-group, per-category "updated" flag in the private "sub_update_group" shared
 * preferences. The key is the category value, an underscore, then the group id. Only true is ever
 * written; setting false removes the key, and a missing key reads as false.
 */
package com.netease.pris.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.atom.data.DataCategory;

public class ManagerSubUpdateGroup {

    private static SharedPreferences getPreferences() {
        return ContextUtil.getContext()
                .getSharedPreferences("sub_update_group", Context.MODE_PRIVATE);
    }

    public static boolean isGroupUpdated(String group, DataCategory category) {
        // A null category falls back to Subscribe and a null group to an empty id. Both nulls
        // therefore read the key made of the Subscribe value followed by "_".
        DataCategory dCategory = category == null ? DataCategory.Subscribe : category;
        String id = group == null ? "" : group;
        return getPreferences().getBoolean(dCategory.value() + "_" + id, false);
    }

    public static void setGroupUpdated(String group, DataCategory category, boolean updated) {
        DataCategory dCategory = category == null ? DataCategory.Subscribe : category;
        String id = group == null ? "" : group;
        String key = dCategory.value() + "_" + id;
        // The commit call writes synchronously on the calling thread. Removing the key rather than
        // storing false keeps the preferences file from collecting stale entries.
        if (updated) {
            getPreferences()
                    .edit()
                    .putBoolean(key, updated)
                    .commit();
        } else {
            getPreferences()
                    .edit()
                    .remove(key)
                    .commit();
        }

    }
}
