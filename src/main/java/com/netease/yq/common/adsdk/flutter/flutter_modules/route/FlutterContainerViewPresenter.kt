/*
 * Drives one Flutter page inside a native container. onCreate reads the route from the Intent and
 * gets an engine through preloadEngine. It then registers the presenter, the activity and a bridge
 * under that engine id, opens the route and sends a handshake. The engine id is the key shared by
 * the engine cache, message center, engine manager and bridge, and release undoes every
 * registration under that same id. onDestroy tells Flutter the view is disposing and schedules
 * release 5000 ms later on the main thread.
 */
package com.netease.yq.common.adsdk.flutter.flutter_modules.route

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.netease.yq.common.adsdk.flutter.flutter_modules.bridge.LofterFlutterBridge
import com.netease.yq.common.adsdk.flutter.flutter_native.anr_opt.AnrOptUtil
import com.netease.yq.common.adsdk.flutter.flutter_native.bridge.FlutterMethodName
import com.netease.yq.common.adsdk.flutter.flutter_native.communication.FlutterEngineManager
import com.netease.yq.common.adsdk.flutter.flutter_native.communication.FlutterNativeMessageCenter
import com.netease.yq.common.adsdk.flutter.flutter_native.interfaces.IFlutterContainer
import com.netease.yq.common.adsdk.flutter.flutter_native.interfaces.IFlutterLifecycleListener
import com.netease.yq.common.adsdk.flutter.flutter_native.interfaces.RouteConfig
import com.netease.yq.common.adsdk.model.IRouteParams
import com.netease.yq.common.adsdk.tools.issue.Issue
import com.netease.yq.common.adsdk.tools.issue.IssueTracker
import com.netease.yq.common.adsdk.tools.log.AdLog

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel

import java.util.HashMap
import java.util.Locale

internal class FlutterContainerViewPresenter(mFlutterContainer: IFlutterContainer.IContainer) :
    IFlutterLifecycleListener {

    /**
     * Host view that receives the attached engine, the opened route and the null result for a
     * missing route name; its activity is what gets registered and later unregistered.
     */
    private val container = mFlutterContainer

    /**
     * Set by the preloadEngine callback and cleared in release; while it is non-null and engineId
     * is non-empty, preloadEngine does not ask for another engine.
     */
    var engine: FlutterEngine? = null

    /**
     * release tag
     */
    private var disposed = false

    /**
     * Empty until preloadEngine's callback runs and reset to empty by release, so calls made after
     * release address the empty id.
     */
    var engineId = ""

    /**
     * Main-looper handler, so the delayed release posted by onDestroy runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var bridge: LofterFlutterBridge? = null

    private var routeName: String? = null

    /**
     * 路由场景、页面来源
     */
    private var routeScene: String? = null

    private var requestId: String? = null

    init {

        // Only reports an issue when constructed off the thread named main; construction continues
        // either way.
        if (Thread.currentThread().name != "main") {
            IssueTracker.report(
                Issue.FLUTTER_INIT_ON_THREAD,
                "delegate init on thread:${Thread.currentThread().name}"
            )
        }
        //防止没有在启动时提前初始化，放在这用于补偿
        AnrOptUtil.initWhenFirstCall()
    }

    /**
     * 销毁持有的变量
     * 防止activity实例泄露
     * 调用前需要销毁通道
     */
    private fun release() {
        // Guard makes release run at most once; a later call, such as a second delayed release,
        // returns here.
        if (disposed) {
            return
        }
        FlutterEngineCache.getInstance().remove(engineId)

        getActivity()?.let {
            FlutterEngineManager.unregisterActivity(it)
        }

        //告诉engine app进入后台
        engine?.lifecycleChannel?.appIsPaused()

        //销毁engine
        engine?.destroy()
        //反注册通信监听
        FlutterNativeMessageCenter.unregister(engineId)

        //释放engine，也会释放channel
        FlutterEngineManager.releaseEngine(engineId)

        bridge?.unregister(engineId)

        // engineId is cleared only after every unregister and release call above has used it.
        disposed = true
        engineId = ""
        engine = null
    }

    override fun getActivity(): Activity? {
        return container.getActivity()
    }

    override fun getBridge(): LofterFlutterBridge? {
        return bridge
    }

    //上层页面发送返回事件
    override fun onUserTouchBack() {
        LofterFlutterBridge.callFlutterMethod(engineId, FlutterMethodName.c_view_userTouchBack, null, null)
    }

    //上层页面调用的启动flutter
    override fun onCreate(intent: Intent?, savedInstanceState: Bundle?) {
        routeName = intent?.getStringExtra("ACTIVITY_PARAM_KEY_ROUTER_NAME")
        val routeParams =
            intent?.getParcelableExtra<IRouteParams>("ACTIVITY_PARAM_KEY_ROUT_PARAMS")
        val mapRouteParams =
            intent?.getSerializableExtra("ACTIVITY_PARAM_KEY_MAP_ROUT_PARAMS") as? HashMap<String, Any?>

        routeScene = intent?.getStringExtra("ACTIVITY_PARAM_KEY_ROUTE_SCENE")

        requestId =
            intent?.getStringExtra("ACTIVITY_PARAM_KEY_ROUTER_REQUEST_ID")
        var openTime: String? =
            intent?.getStringExtra("ACTIVITY_PARAM_KEY_ROUTER_START_TIME")

        AdLog.log(
            "FlutterContainerViewPresenterTAG",
            "onCreate, routeName:${routeName}, routeParams:${routeParams?.toString()}, mapRouteParams:${mapRouteParams}"
        )

        // Without a route name nothing is registered: the container gets null data and no engine
        // is requested.
        if (TextUtils.isEmpty(routeName)) {
            container.sendData(null)
            return
        }

        // Must come before the registrations below, which all key on the engineId set by this
        // call's callback.
        preloadEngine()

        FlutterNativeMessageCenter.register(engineId, this@FlutterContainerViewPresenter)

        getActivity()?.let {
            FlutterEngineManager.registerActivity(it, engineId)
        }

        val bridgeMethodChannel = FlutterEngineManager.getMethodChannel(engineId)
        // The bridge is built only when an activity is available; otherwise it stays null and the
        // safe call below skips registration.
        getActivity()?.let {
            bridge = LofterFlutterBridge(it, container, bridgeMethodChannel)
        }
        bridge?.register(engineId, bridgeMethodChannel)

        // Maps the route name to a RouteConfig entry by uppercasing its first letter, e.g.
        // "tagSelect" becomes "TagSelect"; the isEmpty check above keeps substring(0, 1) from
        // failing.
        val config = RouteConfig.valueOf(routeName!!.capitalize())
        config.routeParams = routeParams
        config.mapRouteParams = mapRouteParams
        config.scene = routeScene
        config.openTime = openTime
        config.requestId = requestId
        container.openRoute(engineId, config)
        // The handshake goes out after openRoute with an empty argument map, and every kind of
        // reply is ignored.
        LofterFlutterBridge.callFlutterMethod(
            engineId,
            FlutterMethodName.c_engine_handshake,
            HashMap<String, Any>(),
            object : MethodChannel.Result {
                override fun success(result: Any?) {
                }

                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                }

                override fun notImplemented() {
                }
            })
    }

    //发送销毁事件，延迟释放资源
    override fun onDestroy() {
        AdLog.log(
            "FlutterContainerViewPresenterTAG",
            "onDestroy: native call flutter viewDispose"
        )
        LofterFlutterBridge.callFlutterMethod(engineId, FlutterMethodName.c_view_viewDispose, null, null)
        // Release fires 5000 ms later whatever Flutter replies, giving the page time to handle
        // viewDispose first; the disposed flag keeps it from running twice.
        handler.postDelayed({
            AdLog.log(
                "FlutterContainerViewPresenterTAG",
                "onDestroy: flutter didn't call native dispose in 5000ms"
            )
            release()
        }, 5000)
    }

    override fun preloadEngine() {
        // Returns early when an engine is already held, so repeat calls reuse it instead of
        // creating another.
        if (!TextUtils.isEmpty(engineId) && engine != null) {
            return
        }
        FlutterEngineManager.initContainerEngine({ engineflag, engine ->
            engineId = engineflag
            this@FlutterContainerViewPresenter.engine = engine
            container.attachEngine(engineId, engine)
        })
    }

    /**
     * Uses the device's default locale for the first character and leaves the rest of the string
     * unchanged.
     */
    private fun String.capitalize() =
        this.substring(0, 1).uppercase(Locale.getDefault()) + this.substring(1)

    companion object

}
