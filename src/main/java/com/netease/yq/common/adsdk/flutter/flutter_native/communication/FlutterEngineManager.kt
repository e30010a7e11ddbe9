/*
 * Creates, hands out and tears down Flutter engines that are keyed by random string ids.
 * initialize must run first, because createEngine uses the lateinit engineGroup.
 * initContainerEngine gets an id from findWarmUpEngineId, which returns a flagged-available id or
 * a fresh one. It then calls getUsableEngine, which returns the cached engine or builds one and
 * marks the id as in use. Building an engine also caches it in FlutterEngineCache and wires its
 * MethodChannel. releaseEngine reverses this: it drops the flag, destroys and uncaches the engine,
 * and forgets the channel.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native.communication

import android.app.Activity
import android.content.Context
import com.netease.yq.common.adsdk.flutter.flutter_native.bridge.FlutterBridge
import com.netease.yq.common.adsdk.flutter.flutter_native.bridge.IMethodCallback
import com.netease.yq.common.adsdk.tools.ContextHelper
import com.netease.yq.common.adsdk.tools.log.AdLog
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.FlutterEngineGroup
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.ConcurrentHashMap

internal object FlutterEngineManager {

    /**
     * Maps engine id to availability: findWarmUpEngineId only picks ids whose value is true, and
     * getUsableEngine writes false for every id it returns.
     */
    private val usableFlags = ConcurrentHashMap<String, Boolean>()//是否可用的预热引擎
    /**
     * setupChannel reads this only while an engine is being created, so engines built before
     * setCallback never get callbacks registered.
     */
    private var callback: IMethodCallback? = null
    /**
     * Filled by setupChannel and cleared by releaseEngine; getMethodChannel relies on the id being
     * present here.
     */
    private val channels: ConcurrentHashMap<String, MethodChannel> = ConcurrentHashMap()//todo 使用后清理clear
    /**
     * Written by registerActivity and removed by unregisterActivity.
     */
    private val activityIds: ConcurrentHashMap<Activity, String> = ConcurrentHashMap()//todo 使用后清理clear

    /**
     * One shared instance serves every engine that createEngine builds.
     */
    private val messageHandler = DefaultPlatFormMessageHandler()

    /**
     * Assigned in initialize; createEngine throws UninitializedPropertyAccessException if it is
     * reached first.
     */
    private lateinit var engineGroup: FlutterEngineGroup

    @JvmStatic
    fun getUsableEngine(uniqueId: String): FlutterEngine {
        // A cache hit returns the same engine for a repeated id, and only a miss builds one; that
        // path throws if the application context is null.
        val engine = run {
            var cache: FlutterEngine? = FlutterEngineCache.getInstance().get(uniqueId)
            if (cache != null) {
                return@run cache
            }
            val context = ContextHelper.getApplicationContext()!!
            return@run createEngine(context, uniqueId)
        }
        //标记引擎已经被使用
        usableFlags[uniqueId] = false
        AdLog.debug(TAG, "getUsableEngineByUniqueId uniqueId:$uniqueId, engine:$engine")
        return engine
    }

    @JvmStatic
    fun findWarmUpEngineId(): String {
        // Copies the ids flagged true into an insertion-ordered map and takes its first key; that
        // order follows the iteration of the ConcurrentHashMap.
        val linkedMap = linkedMapOf<String, Boolean>()
        for ((key, value) in usableFlags) {
            if (value) {
                linkedMap[key] = value
            }
        }

        var uniqueId: String? = null
        for (it in linkedMap) {
            uniqueId = it.key
            if (uniqueId != null) {
                break
            }
        }
        AdLog.debug(TAG, "warm-up uniqueId:$uniqueId")
        // With no id flagged true, a new random id is returned, e.g. a 32-character string that is
        // not yet a key of usableFlags.
        return uniqueId ?: generateUniqueId()
    }

    /**
     * Resolves an id and its engine, then invokes the callback synchronously on the calling
     * thread.
     */
    @JvmStatic
    fun initContainerEngine(callback: (String, FlutterEngine) -> Unit) {
        var uniqueId: String? = findWarmUpEngineId()//预热引擎
        AdLog.debug(TAG, "initContainerFlutterEngine usable uniqueId:$uniqueId")
        val engine = getUsableEngine(uniqueId!!)
        callback.invoke(uniqueId, engine)
    }

    private fun createEngine(context: Context, uniqueId: String): FlutterEngine {
        // Runs the Dart function "yq_ad_main" from the app bundle instead of the default main.
        val entrypoint = DartExecutor.DartEntrypoint(
            FlutterInjector.instance().flutterLoader().findAppBundlePath(),
            "yq_ad_main"
        )
        // The third argument of createAndRunEngine is the initial route, so the Dart side starts
        // with the id as its route.
        val engine = engineGroup.createAndRunEngine(context, entrypoint, uniqueId)
        AdLog.debug(TAG, "reallyCreateEngineAndCached context:$context, uniqueId:$uniqueId, engine:$engine")
        engine.platformChannel.setPlatformMessageHandler(messageHandler)

        // Caching under the same id lets getUsableEngine and FlutterNativeManager.createFragment
        // find this engine later.
        FlutterEngineCache.getInstance().put(uniqueId, engine)
        setupChannel(uniqueId, engine)
        return engine
    }

    /**
     * Retries recursively until the random id is not a key of usableFlags; only those keys count
     * as taken.
     */
    private fun generateUniqueId(): String {
        val uniqueId = FlutterNativeUtils.generateRandomId()
        val b = usableFlags.containsKey(uniqueId)
        AdLog.debug(TAG, "generateUniqueId id:$uniqueId coincidence:$b")
        return if (b) {
            generateUniqueId()
        } else {
            uniqueId
        };
    }


    /**
     * For an id that is unknown, each step finds nothing and does nothing; the engine is destroyed
     * before it is removed from the cache.
     */
    @JvmStatic
    fun releaseEngine(uniqueId: String) {
        //移除引擎的使用标记
        usableFlags.remove(uniqueId);
        //销毁Flutter引擎
        FlutterEngineCache.getInstance().get(uniqueId)?.destroy();
        FlutterEngineCache.getInstance().remove(uniqueId)
        //移除MethodChannel
        removeChannel(uniqueId);
        AdLog.debug(TAG, "releaseFlutterEngine uniqueId:$uniqueId, remain_count: ${usableFlags.size}}");
    }

    /**
     * Registers the channel with FlutterNativeManager, this object and FlutterBridge, and returns
     * early without callback registration when callback is null.
     */
    private fun setupChannel(uniqueId: String, engine: FlutterEngine) {
        // Every engine uses the same channel name; channels stay apart because each one is bound
        // to its own engine's binaryMessenger.
        val messageChannel = MethodChannel(engine.dartExecutor.binaryMessenger, "com.netease.yq.ad");
        //设置注册方法
        FlutterNativeManager.setMethodHandler(messageChannel);

        channels[uniqueId] = messageChannel
        FlutterBridge.addMethodChannel(uniqueId, messageChannel)
        //设置flutter端回调
        FlutterBridge.registerCGroupCallbacks(messageChannel, callback ?: return)
    }

    @JvmStatic
    fun getMethodChannel(uniqueId: String): MethodChannel {
        // Throws NullPointerException for an id that was never set up or has been released.
        return channels[uniqueId]!!
    }

    private fun removeChannel(uniqueId: String) {
        channels.remove(uniqueId);
    }

    /**
     * FlutterNativeManager.initialize calls this once, and it must run before any engine is
     * created.
     */
    fun initialize(cacheCount: Int = 1) {
        AdLog.debug(TAG, "initialize cacheCount: $cacheCount")
        engineGroup = FlutterEngineGroup(ContextHelper.getApplicationContext())

        AdLog.debug(TAG, "FlutterEngineManager.initialize()2, ${Thread.currentThread().name}");
    }

    internal const val TAG = "LFTFlutterEngineManagerTAG"

    fun registerActivity(activity: Activity, uniqueId: String) {
        activityIds[activity] = uniqueId
    }

    fun setCallback(callback: IMethodCallback) {
        this.callback = callback
    }

    fun unregisterActivity(activity: Activity) {
        activityIds.remove(activity)
    }
}
