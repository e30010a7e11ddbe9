/*
 * Small helpers that check several strings for null and turn a Bundle into JSON text.
 */
package com.netease.wenman.pushservice.util

import android.os.Build
import android.os.Bundle

import org.json.JSONObject

object SdkUtils {

    /**
     * Returns true for an empty argument list, since no element is null.
     */
    fun allNotNull(vararg args: String?): Boolean {
        for (i in args) {
            if (i == null) {
                return false
            }
        }
        return true
    }

    fun bundleToJson(bundle: Bundle?): String {
        // KITKAT and later use JSONObject.wrap. Earlier releases fall back to Bundle.toString(). A
        // null bundle gives "{}" on the first branch and "" on the second.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val json = JSONObject()
            bundle?.keySet()?.forEach {
                try {
                    json.put(it, JSONObject.wrap(bundle.get(it)))
                } catch (e: Exception) {
                    // values that cannot be put are skipped
                }
            }
            json.toString()
        }else {
            bundle?.toString() ?: ""
        }
    }
}
