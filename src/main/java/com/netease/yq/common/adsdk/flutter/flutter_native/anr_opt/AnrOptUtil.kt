/*
 * Decides when FlutterNativeManager.initialize runs with the application context. Both entry
 * points check the fixed initStrategy, and only the one that matches it calls initialize. Because
 * InitWhenFirstCall is fixed here, initWhenMiddleApplicationEarly only logs. The container
 * presenter calls initWhenFirstCall from its constructor, so initialize is invoked each time a
 * presenter is created.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native.anr_opt

import com.netease.yq.common.adsdk.flutter.flutter_native.communication.FlutterNativeManager
import com.netease.yq.common.adsdk.tools.ContextHelper
import com.netease.yq.common.adsdk.tools.log.AdLog

import kotlin.jvm.JvmStatic

/**
 * 避免Flutter engine初始化的anr
 */
object AnrOptUtil {

    enum class InitStrategy {
        InitWhenMiddleApplicationEarly,//在application中提前初始化
        InitWhenFirstCall,//在用户第一次调用flutter相关功能时初始化
    }

    /**
     * 初始化策略
     */
    private val initStrategy: InitStrategy = InitStrategy.InitWhenFirstCall

    init {
        // Logs once, when the object is first accessed.
        AdLog.log("AnrOptUtil", "initStrategy: $initStrategy")
    }

    /**
     * 早期在中台application中初始化
     */
    @JvmStatic
    fun initWhenMiddleApplicationEarly() {
        AdLog.log(
            "AnrOptUtil",
            "initWhenMiddleApplicationEarly, mInitStrategy:$initStrategy"
        )

        when (initStrategy) {
            InitStrategy.InitWhenMiddleApplicationEarly -> {
                FlutterNativeManager.initialize(ContextHelper.getApplication())

            }
            else -> {
            }
        }
    }

    /**
     * 在用户第一次调用Flutter相关功能时初始化
     */
    @JvmStatic
    fun initWhenFirstCall() {
        AdLog.log(
            "AnrOptUtil",
            "initWhenFirstCall, mInitStrategy:$initStrategy, thread: ${Thread.currentThread().name}"
        )

        // Runs on the caller's thread, which the log line above records.
        when (initStrategy) {
            InitStrategy.InitWhenFirstCall -> {
                FlutterNativeManager.initialize(ContextHelper.getApplication())
            }
            else -> {
            }
        }
    }
}
