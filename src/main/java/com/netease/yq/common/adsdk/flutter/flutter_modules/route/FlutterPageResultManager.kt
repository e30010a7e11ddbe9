/*
 * Routes activity results back to Flutter. For the tag-selection request code, it splits the
 * returned comma-separated tags into a list and completes the most recently stored
 * MethodChannel.Result with it. Results are kept on a stack, so the latest pending call is
 * answered first, and other request codes are ignored.
 */
package com.netease.yq.common.adsdk.flutter.flutter_modules.route

import android.app.Activity
import android.content.Intent

import com.netease.yq.common.adsdk.flutter.flutter_native.communication.FlutterNativeDismissModel
import com.netease.yq.common.adsdk.tools.log.AdLog

import io.flutter.plugin.common.MethodChannel

import java.util.ArrayList
import java.util.Stack

internal class FlutterPageResultManager {

    private val results = Stack<MethodChannel.Result>()

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            //标签选择页返回
            9005 -> {
                // Starts empty, so a missing "tags" extra still sends an empty list; "a,b" yields
                // ["a", "b"].
                var list: ArrayList<String> = ArrayList<String>()

                var tagStr = data?.getStringExtra("tags")

                AdLog.log("FlutterPageResultManager", "tag select onActivityResult: tagStr=${tagStr}")
                tagStr?.let {
                    it.split(",").forEach {
                        list.add(it)
                    }
                }

                // Takes the newest pending result. Yields null when none is pending.
                var result = if (results.isEmpty()) null else results.pop()

                AdLog.log(
                    "FlutterPageResultManager",
                    "tag select onActivityResult: result: ${result}, list=${list}"
                )
                // Without a pending result, the list is only logged and dropped.
                result?.success(list)
            }
            else -> {
                //不存在的request code
            }
        }
    }

    fun onFlutterPageDismiss(activity: Activity, data: FlutterNativeDismissModel?, intent: Intent?) {
    }

    companion object
}
