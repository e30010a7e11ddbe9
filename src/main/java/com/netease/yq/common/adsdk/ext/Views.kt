package com.netease.yq.common.adsdk.ext

import android.view.View

/**
 * Runs action now when the view is attached to a window, else once it is attached.
 */
fun View.runOnAttached(action: () -> Unit) {
    if (isAttachedToWindow) {
        action()
        return
    }
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            v.removeOnAttachStateChangeListener(this)
            action()
        }

        override fun onViewDetachedFromWindow(v: View) {
        }
    })
}
