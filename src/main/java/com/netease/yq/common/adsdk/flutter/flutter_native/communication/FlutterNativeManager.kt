/*
 * Does one-time native setup and builds Flutter fragments. initialize loads the flutter native
 * library through ReLinker and only logs the outcome. It then initializes FlutterEngineManager and
 * installs an IFlutterDelegate that overrides nothing. createFragment binds a BaseFlutterFragment
 * to an engine id. setMethodHandler is called by FlutterEngineManager for each new engine's
 * channel.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native.communication

import android.app.Application
import com.getkeepsafe.relinker.ReLinker
import com.netease.yq.common.adsdk.flutter.flutter_native.BaseFlutterFragment
import com.netease.yq.common.adsdk.flutter.flutter_native.FlutterDelegateManager
import com.netease.yq.common.adsdk.flutter.flutter_native.IFlutterDelegate
import com.netease.yq.common.adsdk.tools.log.AdLog
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.plugin.common.MethodChannel

object FlutterNativeManager {

    private var initialized = false

    @JvmStatic
    fun initialize(app: Application) {
        // The flag is set before the library is loaded, so a later call returns here even if that
        // load failed.
        if (initialized) return

        initialized = true

        // A load failure reaches failure() and is logged, and initialization carries on.
        ReLinker.log(object : ReLinker.Logger {
            override fun log(message: String) {
                AdLog.d("FlutterNativeManager", "load_flutter_lib" + " log: $message")
            }
        }).loadLibrary(app, "flutter", object : ReLinker.LoadListener {
            override fun success() {
                AdLog.d("FlutterNativeManager", "load_flutter_lib" + " success")
            }

            override fun failure(t: Throwable) {
                AdLog.d("FlutterNativeManager", "load_flutter_lib" + " fail:" + t)
            }
        })

        //初始化flutterEngine管理器
        FlutterEngineManager.initialize()

        // The anonymous delegate overrides no members, so the interface's defaults apply.
        FlutterDelegateManager.setDelegate(object : IFlutterDelegate {})


    }

    /**
     * 创建引擎的fragment
     */
    @JvmStatic
    fun createFragment(
        engineId: String,
        renderMode: RenderMode = RenderMode.texture
    ): BaseFlutterFragment {

        // The builder refers to the engine only by id, so it must already be in
        // FlutterEngineCache, put there by FlutterEngineManager.createEngine.
        val fragmentBuilder =
            FlutterFragment.CachedEngineFragmentBuilder(
                BaseFlutterFragment::class.java,
                engineId
            )

        val fragment = fragmentBuilder
            .renderMode(renderMode)
            .build<BaseFlutterFragment>()

        return fragment
    }


    @JvmStatic
    fun setMethodHandler(methodChannel: MethodChannel) {
        // Each channel gets its own FlutterMethodCallHandler that holds that channel.
        methodChannel.setMethodCallHandler(FlutterMethodCallHandler(methodChannel))
    }

}
