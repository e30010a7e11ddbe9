/*
 * Holds one process-wide SDK entry object that init creates and getInstance returns for starting
 * payments. The first init call records the Application with ApplicationHelper, sets the debug
 * flag and builds the instance with the app key. Later init calls return that same object and
 * ignore their arguments. getInstance throws until init has run, so init must come first. Payments
 * go through a PayController that is created on the first pay call and reused afterward.
 */
package com.meizu.mstore.sdk

import android.app.Activity
import android.app.Application
import androidx.annotation.Keep
import com.meizu.mstore.sdk.app.ApplicationHelper
import com.meizu.mstore.sdk.pay.IPayResultListener
import com.meizu.mstore.sdk.pay.PayInfo
import com.meizu.mstore.sdk.pay.controller.PayController

@Keep
class MzAppCenterPlatform private constructor(private val appKey: String) {

    /**
     * Built from the app key and the Activity passed to the first pay call, then kept for every
     * later call on this instance.
     */
    private var mPayController: PayController? = null

    companion object {

        private var instance: MzAppCenterPlatform? = null

        private var debuggable = false

        /**
         * 是否开启调试模式接口
         */
        fun setDebuggable(debuggable: Boolean) {
            this.debuggable = debuggable
        }

        /**
         * 是否开启调试模式接口
         */
        fun isDebuggable(): Boolean {
            return debuggable
        }

        @Keep
        fun init(
            application: Application,
            appKey: String
        ): MzAppCenterPlatform {
            return init(application, appKey, false)
        }

        @Keep
        fun init(
            application: Application,
            appKey: String,
            debuggable: Boolean
        ): MzAppCenterPlatform {
            return getOrCreateInstance(application, appKey, debuggable)
        }

        private fun getOrCreateInstance(
            application: Application,
            appKey: String,
            debuggable: Boolean
        ): MzAppCenterPlatform {
            // The unlocked read handles the usual case; the second check inside the lock stops two
            // threads that both saw null from building two instances.
            return instance ?: synchronized(this) {
                instance ?: createPlatform(application, appKey, debuggable).also { instance = it }
            }
        }

        private fun createPlatform(
            application: Application,
            appKey: String,
            debuggable: Boolean
        ): MzAppCenterPlatform {
            ApplicationHelper.init(application)
            setDebuggable(debuggable)
            return MzAppCenterPlatform(appKey)
        }

        /**
         * 确保在调用前执行了 init() 方法
         */
        @Keep
        fun getInstance(): MzAppCenterPlatform {
            return instance ?: throw IllegalStateException(
                "MzAppCenterPlatform INSTANCE is null, have you called MzAppCenterPlatform.init() " +
                        "before?"
            )
        }
    }

    /**
     * 支付平台支付流程对接接口
     */
    @Keep
    fun pay(
        activity: Activity,
        payInfo: PayInfo,
        listener: IPayResultListener
    ) {
        if (mPayController == null) {
            mPayController = PayController(appKey, activity)
        }
        mPayController?.pay(payInfo, listener)
    }
}
