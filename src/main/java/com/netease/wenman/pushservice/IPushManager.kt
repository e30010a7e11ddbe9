/*
 * Push client contract: init with a context and debug flag, then per-product registration, user-id
 * binding, log flushing and reset.
 */
package com.netease.wenman.pushservice

import android.content.Context

interface  IPushManager{
     fun init(context:Context, debug:Boolean)
     fun register(product:String, packageName:String,deviceId:String)
     fun addUserId(product:String, userId:String)
     fun unRegister(product:String)
     fun removeUserId(product:String, userId:String)
     fun flushLog()
     fun reset(product:String)
}
