/*
 * Stores and reads string values in one private SharedPreferences file, with keys for a product
 * package name and a device id.
 */
package com.netease.wenman.pushservice.util

import android.content.Context

object SPUtil {

    private const val PREFS_NAME = "wenman_pushservice"

    private const val MODE = Context.MODE_PRIVATE

    val productPackageNameKey = "key_product_package_name"

    val deviceIdKey = "key_device_id"

    fun putValue(context: Context, key: String, value: String) {
        val sp =  context.getSharedPreferences(PREFS_NAME, MODE).edit()
        sp.putString(key, value)
        // commit() writes synchronously, so the value is persisted when putValue returns.
        sp.commit()
    }

    fun getValue(context: Context, key: String): String? {
        return context.getSharedPreferences(PREFS_NAME, MODE).getString(key, null)
    }
}
