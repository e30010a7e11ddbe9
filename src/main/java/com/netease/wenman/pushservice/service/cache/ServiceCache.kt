/*
 * Holds process-wide push data in one eagerly created singleton: a product-to-package JSON map and
 * a device id. Both are cached in memory and backed by SPUtil preferences, which are reached
 * through a context that callers must set first. Reads fill the memory copy from preferences when
 * it is empty, and writes update memory and preferences together under one shared lock.
 */
package com.netease.wenman.pushservice.service.cache

import android.content.Context
import com.netease.wenman.pushservice.util.SPUtil
import org.json.JSONObject

/**
 * product=packageName map
 */
class ServiceCache private constructor() {

    companion object {
        private val instance = ServiceCache()
        fun getInstance(): ServiceCache = instance
    }


    /**
     * Must be assigned before any method below runs, since every preference read and write uses
     * it.
     */
    lateinit var context: Context
    private var mProductPackageName: JSONObject = JSONObject()
    private val lock = Any()

    private var deviceId: String? = null


    fun getPackageName(product: String): String {
        // The reload depends only on the map being empty, so while no pairs are saved, every
        // lookup reads preferences again.
        if (mProductPackageName.length() == 0) {
            //load from local
            synchronized(lock) {
                SPUtil.getValue(
                    context,
                    SPUtil.productPackageNameKey
                )
                    ?.let {
                        mProductPackageName = JSONObject(it)
                    }
            }
        }

        // optString returns a default string instead of null when the product has no mapping.
        return mProductPackageName.optString(product)
    }

    fun bindPackage(product: String, packageName: String) {
        synchronized(lock) {
            // Loading first keeps the saved pairs, which the whole-map write below would otherwise
            // replace with only the new entry.
            if (mProductPackageName.length() == 0) {
                SPUtil.getValue(context, SPUtil.productPackageNameKey)
                    ?.let {
                        mProductPackageName = JSONObject(it)
                    }
            }
            mProductPackageName.put(product, packageName)
            SPUtil.putValue(
                context,
                SPUtil.productPackageNameKey,
                mProductPackageName.toString()
            )
        }
    }

    /**
     * 需要查询deviceId时，使用该方法
     */
    fun getDeviceId(): String? {
        // Checked without the lock and checked again inside loadDeviceId while holding it, so a
        // thread that waited finds the value already set and skips the read.
        if (deviceId == null) {
            synchronized(lock) {
                loadDeviceId()
            }
        }
        return deviceId
    }

    /**
     * 重新设置deviceId
     */
    fun setDeviceId(deviceId: String) {
        synchronized(lock) {
            this.deviceId = deviceId
            SPUtil.putValue(context, SPUtil.deviceIdKey, deviceId)
        }
    }

    /**
     * 在外层持锁的情况下调用该方法
     */
    private fun loadDeviceId() {
        if (deviceId == null) {
            deviceId =
                SPUtil.getValue(context, SPUtil.deviceIdKey)
        }
    }
}
