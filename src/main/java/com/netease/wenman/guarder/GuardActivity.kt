package com.netease.wenman.guarder

import android.app.Activity
import android.os.Bundle
import android.view.Gravity

/**
 * A one-pixel activity that keeps the push process in the foreground while it is open; it hands
 * itself to GuardManager.
 */
class GuardActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setGravity(Gravity.START or Gravity.TOP)
        val params = window.attributes
        params.x = 0
        params.y = 0
        params.width = 1
        params.height = 1
        window.attributes = params
        GuardManager.instance.setActivity(this)
    }

    override fun onDestroy() {
        GuardManager.instance.setActivity(null)
        super.onDestroy()
    }
}
