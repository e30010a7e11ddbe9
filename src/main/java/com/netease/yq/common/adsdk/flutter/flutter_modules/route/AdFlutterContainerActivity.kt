/*
 * Full-screen Android activity that hosts one Flutter page as a FlutterFragment.
 * FlutterContainerViewPresenter is created with this activity and drives setup and teardown. Its
 * bridge gets the external method callback and activity results. Callbacks are handed over through
 * two static stacks: onCreate pops one method callback and one engine callback, and reports any
 * entries still left. Closing goes through sendData, which sets the result from a dismiss model
 * and finishes.
 */
package com.netease.yq.common.adsdk.flutter.flutter_modules.route

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.netease.yq.common.adsdk.R
import com.netease.yq.common.adsdk.YQAdSdk
import com.netease.yq.common.adsdk.flutter.flutter_native.bridge.IEngineCallback
import com.netease.yq.common.adsdk.flutter.flutter_native.bridge.IMethodCallback
import com.netease.yq.common.adsdk.flutter.flutter_native.communication.FlutterNativeDismissModel
import com.netease.yq.common.adsdk.flutter.flutter_native.communication.FlutterNativeManager
import com.netease.yq.common.adsdk.flutter.flutter_native.interfaces.IFlutterContainer
import com.netease.yq.common.adsdk.flutter.flutter_native.interfaces.RouteConfig
import com.netease.yq.common.adsdk.tools.AndroidHelper
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.tools.utils.StatusbarImmersiveUtil
import com.netease.yq.common.adsdk.track.AdCrashTools
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.engine.FlutterEngine
import java.util.Stack

class AdFlutterContainerActivity : FragmentActivity(), IFlutterContainer.IContainer {

    companion object {
        private const val TAG = "FlutterContainerActivityTAG"
        private const val ACTIVITY_RESULT_KEY_DATA = "ACTIVITY_RESULT_KEY_DATA"
        private const val ACTIVITY_PARAM_KEY_ROUTER_NAME = "ACTIVITY_PARAM_KEY_ROUTER_NAME"
        private const val ACTIVITY_PARAM_KEY_ROUTER_BLOCK_BACK_KEY = "ACTIVITY_PARAM_KEY_ROUTER_BLOCK_BACK_KEY"

        /**
         * Shared by every instance of this activity. onCreate expects at most one entry in each,
         * so anything left after its pop is reported as a leak.
         */
        private val methodCallbackStack = Stack<IMethodCallback>()
        private val engineCallbackStack = Stack<IEngineCallback>()
    }

    private val presenter = FlutterContainerViewPresenter(this)

    private var blockBackKey = false
    private var flutterFragment: FlutterFragment? = null

    override fun getActivity(): Activity = this

    /**
     * Any data finishes the activity. Only a FlutterNativeDismissModel sets RESULT_OK with the
     * model under ACTIVITY_RESULT_KEY_DATA; otherwise no result is set here.
     */
    override fun <T> sendData(data: T) {
        AdLog.info(TAG, "finish, data:$data")
        if (data is FlutterNativeDismissModel) {
            val intent = Intent()
            intent.putExtra(ACTIVITY_RESULT_KEY_DATA, data)
            setResult(RESULT_OK, intent)
        }
        finish()
    }

    override fun attachEngine(uniqueId: String, engine: FlutterEngine) {
    }

    /**
     * commitAllowingStateLoss lets the replace go through even after state is saved. Any failure,
     * including a created fragment that is not a FlutterFragment, closes the activity.
     */
    override fun openRoute(uniqueId: String, config: RouteConfig) {
        val ft = supportFragmentManager.beginTransaction()
        try {
            flutterFragment = FlutterNativeManager.createFragment(uniqueId) as FlutterFragment
            ft.replace(R.id.flutter_container, flutterFragment!!, config.routeName)
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            AdLog.error(TAG, "")
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AdLog.info(
            "附件设置",
            "FlutterContainerActivity收到onActivityResult:$requestCode, resultCode:$resultCode"
        )

        // The fragment sees the result before the bridge forwards it to FlutterPageResultManager.
        flutterFragment?.onActivityResult(requestCode, resultCode, data)
        //分发给业务层
        presenter.getBridge()?.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // blockBackKey comes from the launch intent; when it is set, the presenter handles back
        // instead of the default handling.
        if (blockBackKey) {
            presenter.onUserTouchBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        YQAdSdk.getAdPageListener()?.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Read only for the onCreate log line.
        val routeName = intent?.getStringExtra(ACTIVITY_PARAM_KEY_ROUTER_NAME)
        // If saved-state setup or super.onCreate throws, one method callback is still popped so a
        // later launch does not receive it, and the activity closes.
        try {
            AndroidHelper.unregisterFragmentSavedState(supportFragmentManager, savedStateRegistry)
            super.onCreate(savedInstanceState)
        } catch (throwable: Exception) {
            AdLog.error(TAG, "onCreate err:$throwable")
            popMethodCallback()
            finish()
            return
        }

        // It reaches the bridge only after presenter.onCreate has run; if getBridge returns null,
        // the callback is dropped.
        val tempMethodCallback = popMethodCallback()

        setContentView(R.layout.yq_ad_activity_flutter_container_layout)
        StatusbarImmersiveUtil.setImmersive(this)

        presenter.onCreate(intent, savedInstanceState)
        presenter.getBridge()?.let {
            it.setMethodCallback(tempMethodCallback)
        }

        blockBackKey = intent?.getBooleanExtra(ACTIVITY_PARAM_KEY_ROUTER_BLOCK_BACK_KEY, false) ?: false

        AdLog.info(TAG, "onCreate routeName:$routeName blockBackKey:$blockBackKey stackSize:${methodCallbackStack.size}")

        // A size above zero means callbacks were pushed that no creation popped. They are logged
        // and reported, not cleared.
        if (methodCallbackStack.size > 0) {
            AdLog.error(TAG, "tempMethodCallbackStack memory leak, stack size:${methodCallbackStack.size}")
            AdCrashTools.logError(TAG, Throwable("stack size:${methodCallbackStack.size}"))
        }

        // The engine callback fires only when the presenter has an engine; otherwise it is popped
        // and dropped.
        val tempEngineCallback = popEngineCallback()
        presenter.engine?.let {
            tempEngineCallback?.onEngineCreated(presenter.engineId, it)
        }

        if (engineCallbackStack.size > 0) {
            AdLog.error(TAG, "tempEngineCallbackStack memory leak, stack size:${engineCallbackStack.size}")
            AdCrashTools.logError(TAG, Throwable("stack size:${engineCallbackStack.size}"))
        }
    }

    override fun onDestroy() {
        try {
            // An IllegalStateException from here or from super.onDestroy is logged so
            // presenter.onDestroy still runs; other exceptions propagate.
            flutterFragment?.flutterEngine?.lifecycleChannel?.appIsResumed()
            super.onDestroy()
        } catch (throwable: IllegalStateException) {
            AdLog.error(TAG, "onDestroy err:$throwable")
        }

        presenter.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        flutterFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Returns null on an empty stack instead of letting Stack.pop throw EmptyStackException.
     */
    private fun popMethodCallback(): IMethodCallback? {
        return if (!methodCallbackStack.isEmpty()) {
           return methodCallbackStack.pop()
        } else {
            null
        }
    }

    private fun popEngineCallback(): IEngineCallback? {
        return if (!engineCallbackStack.isEmpty()) {
            return engineCallbackStack.pop()
        } else {
            null
        }
    }

}
