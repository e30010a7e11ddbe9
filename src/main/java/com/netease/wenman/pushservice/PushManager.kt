/*
 * Connects the app to the push service. init starts and binds WMPushService on a one-thread
 * executor, onServiceConnected keeps the binder, and each API call forwards to it. When the binder
 * is not there yet, most calls post one retry on the main thread two seconds later and drop the
 * request if the binder is still missing; reset and flushLog do not retry. A death recipient on
 * the binder restarts and rebinds the service, and onServiceDisconnected clears the reference so
 * later calls take the retry path.
 */
package com.netease.wenman.pushservice

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.netease.wenman.pushservice.core.WMPushConfig
import com.netease.wenman.pushservice.service.WMPushService
import com.netease.wenman.pushservice.util.AESUtil
import com.netease.wenman.pushservice.util.SdkLog
import com.netease.wenman.pushservice.util.SdkUtils
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal class PushManager: ServiceConnection, IPushManager{
    companion object {
        const val TAG = "PushManager"
    }
    private val tag: String = "PushManager"
    private val retryDelayMillis = 2000L
    private var pushService: IPushService? = null
    /**
     * Set only by init; startService throws if it runs before then, because building its Intent
     * reads this field.
     */
    private lateinit var context: Context
    /**
     * A single worker keeps service start-up off the caller's thread.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(1)
    private var debugEnabled = false
    /**
     * Delayed retries are posted here, so the binder calls they make run on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())


    /**
     * Only the service's startPush is called. With no binder the call is skipped without a retry.
     */
    override fun flushLog() {
        SdkLog.logDebug(tag, "flushLog")
        try {
            pushService?.startPush()
        } catch (e: Exception) {
            SdkLog.logError(tag, "call binder flushLog $e")
        }
    }

    /**
     * If the binder exists it is called at once. Otherwise one retry is posted 2000 ms later, and
     * if the binder is still null at that point the call is lost. Failures on either path are
     * logged, not thrown.
     */
    override fun addUserId(product: String, userId: String) {
        SdkLog.logDebug(tag, "addUserId: $product, $userId")
        if (SdkUtils.allNotNull(product, userId)) {
            try {
                pushService?.let {
                    it.bindTag(product, userId)
                } ?: mainHandler.postDelayed({
                    try {
                        pushService?.bindTag(product, userId)
                    } catch (e: Exception) {
                        SdkLog.logError(tag, "delay call binder addUserId $e")
                    }

                }, retryDelayMillis)
            } catch (e: Exception) {
                SdkLog.logError(tag, "call binder addUserId $e")
            }
        }
    }


    /**
     * Stores the context and flag before handing startService to the executor, passing source 1 to
     * mark a start that came from init.
     */
    override fun init(context:Context, debug:Boolean) {
        SdkLog.logDebug(tag, "init: $debug")
        this.context = context
        debugEnabled = debug
        executor.execute {
            try {
                startService(debug,1)
            }catch (e:Exception){
                SdkLog.logError(tag,"init startService: $e")
            }
        }
    }


    override fun register(product: String, packageName: String,deviceId:String) {
        SdkLog.logDebug(tag, "register: $product, $packageName")
        if (SdkUtils.allNotNull(product, packageName,deviceId)) {
            // The device id is sent only in encrypted form. If encryption returns null, nothing is
            // sent, either now or on the retry.
            val encrypt = AESUtil.encrypt(deviceId)
            SdkLog.logDebug(tag, "register: encrypt=$encrypt")
            try {
                if (pushService != null) {
                    encrypt?.let {
                        pushService?.bindTagWithValue(product, packageName, it)
                    }
                } else {
                    mainHandler.postDelayed({
                        encrypt?.let {
                            try {
                                pushService?.bindTagWithValue(product, packageName, it)
                            } catch (e: Exception) {
                                SdkLog.logError(tag, "delay call binder register: $e")
                            }
                        }
                    }, retryDelayMillis)
                }
            } catch (e: Exception) {
                SdkLog.logError(tag, "call binder register: $e")
            }
        }
    }

    /**
     * Follows the same immediate-or-one-retry pattern as addUserId, forwarding to unbindTag.
     */
    override fun removeUserId(product: String, userId: String) {
        SdkLog.logDebug(tag, "removeUserId: $product, $userId")
        if (SdkUtils.allNotNull(product, userId)) {
            try {
                pushService?.let {
                    it.unbindTag(product, userId)
                } ?: mainHandler.postDelayed({
                    try {
                        pushService?.unbindTag(product, userId)
                    } catch (e: Exception) {
                        SdkLog.logError(tag, "delay call binder removeUserId $e")
                    }
                }, retryDelayMillis)
            } catch (e: Exception) {
                SdkLog.logError(tag, "call binder removeUserId $e")
            }
        }
    }

    /**
     * Forwards to the service's setAlias, with one delayed retry when the service is unbound.
     */
    override fun unRegister(product: String) {
        SdkLog.logDebug(tag, "unRegister: $product")
        if (SdkUtils.allNotNull(product)) {
            try {
                pushService?.let {
                    it.setAlias(product)
                } ?: mainHandler.postDelayed({
                    try {
                        pushService?.setAlias(product)
                    } catch (e: Exception) {
                        SdkLog.logError(tag, "delay call binder unRegister $e")
                    }
                }, retryDelayMillis)
            } catch (e: Exception) {
                SdkLog.logError(tag, "call binder unRegister $e")
            }
        }
    }

    /**
     * Unlike the other per-product calls this has no retry, so it is skipped when the service is
     * unbound.
     */
    override fun reset(product: String) {
        SdkLog.logDebug(tag, "reset: $product")
        try {
            pushService?.removeAlias(product)
        } catch (e: Exception) {
            SdkLog.logError(tag, "call binder reset $e")
        }
    }
    /**
     * Clearing the binder sends later calls through the delayed-retry path until a reconnect.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        SdkLog.logDebug(tag, "onServiceDisconnected")
        pushService = null
    }

    /**
     * Runs on the main thread once the bind completes. A null binder leaves pushService null and
     * links no death recipient.
     */
    override fun onServiceConnected(name: ComponentName?, b: IBinder?) {
        SdkLog.logDebug(tag, "onServiceConnected")
        pushService = IPushService.Stub.asInterface(b)
        b?.let {
            try {
                // On death the recipient removes itself and then calls startService with source 2.
                // That call starts and binds the service again, so a fresh onServiceConnected
                // restores the binder.
                b.linkToDeath(object : IBinder.DeathRecipient {
                    override fun binderDied() {
                        SdkLog.logDebug(tag, "dead")
                        try {
                            b.unlinkToDeath(this, 0)
                        } catch (e: Exception) {
                            SdkLog.logError(tag, "onServiceConnected call binder: $e")
                        }
                        try {
                            startService(debugEnabled,2)
                        } catch (e: Exception) {
                            SdkLog.logError(tag, "onServiceConnected startService: $e")
                        }
                    }
                }, 0)
            } catch (e: Exception) {
                SdkLog.logError(tag, "onServiceConnected: $e")
            }
        }
    }

    /**
     * Calling startService before bindService keeps the service running apart from the binding,
     * and BIND_AUTO_CREATE creates the service if needed. The source extra records whether the
     * start came from init (1) or from a dead binder (2).
     */
    fun startService(debug:Boolean,source:Int){
        SdkLog.logDebug(tag, "startService: $debug, $source")
        val intent = Intent(context, WMPushService::class.java)
        intent.putExtra("key_push_service_source", source)
        intent.putExtra(WMPushConfig.isTest,debug)
        try {
            context.startService(intent)
            context.bindService(intent, this, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            SdkLog.logError(tag, "startService: $e")
        }
    }

}
