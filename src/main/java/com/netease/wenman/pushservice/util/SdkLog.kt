package com.netease.wenman.pushservice.util

import netease.wm.log.WMLog

class SdkLog{
    companion object{
        val logPrefix = "[wenman2019 pushservice]"

        fun debug(tag:String, msg: String){
            WMLog.d("$logPrefix $tag",msg)
        }

        fun info(tag:String, msg: String){
            WMLog.i("$logPrefix $tag", msg)
        }

        fun error(tag: String, msg: String){
            WMLog.e("$logPrefix $tag", msg)
        }
    }
}
