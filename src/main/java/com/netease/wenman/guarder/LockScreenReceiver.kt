/*
 * Turns screen broadcasts into calls on two handlers that are stored once for the whole process
 * and shared by every receiver instance.
 */
package com.netease.wenman.guarder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class LockScreenReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Both handlers default to doing nothing, so broadcasts that arrive before setup are only
         * logged.
         */
        private var onScreenOnHandler: ()->Unit={}
        private var onScreenOffHandler: ()->Unit={}
        fun setScreenOnHandler(handler: () -> Unit){
            this.onScreenOnHandler=handler
        }
        fun setScreenOffHandler(handler: () -> Unit){
            this.onScreenOffHandler=handler
        }
    }
    override fun onReceive(context: Context, intent: Intent) {
        when(intent.action) {
            Intent.ACTION_SCREEN_ON -> {
                GuardLog.logDebug("LockScreenReceiver", "SCREEN_ON")
                onScreenOnHandler?.invoke()
            }
            Intent.ACTION_SCREEN_OFF -> {
                GuardLog.logDebug("LockScreenReceiver", "SCREEN_OFF")
                onScreenOffHandler?.invoke()
            }
            // Unlocking is treated as screen-on. SCREEN_ON itself arrives only if a registration's
            // filter includes it, and GuardManager's filter does not.
            Intent.ACTION_USER_PRESENT -> {
                GuardLog.logDebug("LockScreenReceiver", "ACTION_USER_PRESENT")
                onScreenOnHandler?.invoke()
            }
        }
    }
}
