/*
 * Exposes the push API as a process-wide object that forwards every call unchanged to one
 * PushManager created along with it.
 */
package com.netease.wenman.pushservice

import android.content.Context

object WMPushClient{
    /**
     * This single PushManager holds the binder for the whole process, so init should be called
     * once before the other methods.
     */
    private val pushManager: IPushManager = PushManager()

    fun init(context:Context, debug:Boolean){
        pushManager.init(context, debug)
    }

    fun register(product: String, packageName: String,deviceId:String){
        pushManager.register(product, packageName, deviceId)
    }

    fun addUserId(product: String, userId: String){
        pushManager.addUserId(product, userId)
    }

    fun unRegister(product: String){
        pushManager.unRegister(product)
    }

    fun removeUserId(product: String, userId: String){
        pushManager.removeUserId(product, userId)
    }

    fun flushLog(){
        pushManager.flushLog()
    }

    fun reset(product: String){
        pushManager.reset(product)
    }
}
