package com.netease.yq.common.adsdk.flutter.flutter_native.interfaces

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * A Flutter page's side of its container's lifecycle: the container hands on its creation, the
 * user's back press and its destruction, and reads the page's activity and bridge.
 */
interface IFlutterLifecycleListener {
    fun getActivity(): Activity?

    fun getBridge(): Any?

    fun onUserTouchBack()

    fun onCreate(intent: Intent?, savedInstanceState: Bundle?)

    fun onDestroy()

    fun preloadEngine()
}
