/*
 * Popup variant of the Flutter container: it hosts one FlutterFragment with a transparent
 * navigation bar and closes without a transition. FlutterContainerViewPresenter drives setup and
 * teardown. Its bridge gets the external method callback, activity results and, on dismiss, the
 * result Intent. Method and engine callbacks come through two static stacks that onCreate pops
 * once each, on success and on failure, and it reports if entries remain.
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
import com.netease.yq.common.adsdk.tools.utils.AdNavigationBarUtil
import com.netease.yq.common.adsdk.tools.utils.StatusbarImmersiveUtil
import com.netease.yq.common.adsdk.track.AdCrashTools
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.engine.FlutterEngine
import java.util.Stack

class AdFlutterPopupContainerActivity : FragmentActivity(), IFlutterContainer.IContainer {

    companion object {
        private const val TAG = "FlutterPopupContainerActivity"
        private const val ACTIVITY_RESULT_KEY_DATA = "ACTIVITY_RESULT_KEY_DATA"
        private const val ACTIVITY_PARAM_KEY_ROUTER_BLOCK_BACK_KEY = "ACTIVITY_PARAM_KEY_ROUTER_BLOCK_BACK_KEY"

        /**
         * Each companion holds its own stacks, so these are separate from the full-screen
         * activity's and shared by all popup instances.
         */
        private val methodCallbackStack = Stack<IMethodCallback>()
        private val engineCallbackStack = Stack<IEngineCallback>()
    }

    private val presenter = FlutterContainerViewPresenter(this)

    private var blockBackKey = false
    private var flutterFragment: FlutterFragment? = null

    override fun getActivity(): Activity = this

    /**
     * The bridge is given the result Intent, after the dismiss model is put in it, so what it adds
     * goes back to the caller too.
     */
    override fun <T> sendData(data: T) {
        // Data that is not a dismiss model finishes the activity with no result set here.
        if (data is FlutterNativeDismissModel) {
            val intent = Intent()
            intent.putExtra(ACTIVITY_RESULT_KEY_DATA, data)
            presenter.getBridge()?.onActivityFinish(this, data, intent)
            setResult(RESULT_OK, intent)
        }
        finish()
    }

    override fun attachEngine(uniqueId: String, engine: FlutterEngine) {
    }

    /**
     * Every finish, including those from sendData, openRoute and the onCreate failure path, drops
     * the exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }


    /**
     * Unlike the full-screen activity, a failure here finishes without logging.
     * commitAllowingStateLoss keeps the replace from throwing after state is saved.
     */
    override fun openRoute(uniqueId: String, config: RouteConfig) {
        val ft = supportFragmentManager.beginTransaction()
        try {
            flutterFragment = FlutterNativeManager.createFragment(uniqueId) as FlutterFragment
            ft.replace(R.id.flutter_container, flutterFragment!!, config.routeName)
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AdLog.info(
            "附件设置",
            "FlutterPopupContainerActivity收到onActivityResult:$requestCode, resultCode:$resultCode"
        )

        // The fragment gets the result first, then the bridge, which forwards it to
        // FlutterPageResultManager.
        flutterFragment?.onActivityResult(requestCode, resultCode, data)
        //分发给业务层
        presenter.getBridge()?.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // blockBackKey, read from the launch intent in onCreate, routes back to the presenter
        // instead of the default handling.
        if (blockBackKey) {
            presenter.onUserTouchBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Configuration changes are forwarded to the SDK's page listener when one is set.
        YQAdSdk.getAdPageListener()?.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A failure here pops both stacks so neither callback is left for a later launch, then
        // closes the activity.
        try {
            AndroidHelper.unregisterFragmentSavedState(supportFragmentManager, savedStateRegistry)
            super.onCreate(savedInstanceState)
        } catch (throwable: Exception) {
            AdLog.error(TAG, "onCreate err:$throwable")
            popMethodCallback()
            popEngineCallback()
            finish()
            return
        }

        // Handed to the bridge only after presenter.onCreate; a null bridge drops it.
        val tempMethodCallback = popMethodCallback()

        setContentView(R.layout.yq_ad_activity_flutter_popup_container)
        // A missing extra and a null intent both give false.
        blockBackKey = intent?.getBooleanExtra(ACTIVITY_PARAM_KEY_ROUTER_BLOCK_BACK_KEY, false) ?: false
        StatusbarImmersiveUtil.setImmersive(this)
        AdNavigationBarUtil.setNavigationBarColor(window, R.color.yq_ad_transparent, true)

        presenter.onCreate(intent, savedInstanceState)
        presenter.getBridge()?.let {
            it.setMethodCallback(tempMethodCallback)
        }

        // A non-zero size means entries were pushed that no creation popped; they are only logged
        // and reported.
        if (methodCallbackStack.size > 0) {
            AdLog.error(TAG, "tempMethodCallbackStack memory leak, stack size:${methodCallbackStack.size}")
            AdCrashTools.logError(TAG, Throwable("stack size:${methodCallbackStack.size}"))
        }

        val tempEngineCallback = popEngineCallback()
        // Without an engine from the presenter, the popped engine callback is dropped without a
        // report.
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
            // Catching IllegalStateException lets presenter.onDestroy run even when this call or
            // super.onDestroy throws; other exceptions propagate.
            flutterFragment?.flutterEngine?.lifecycleChannel?.appIsResumed()
            super.onDestroy()
        } catch (throwable: IllegalStateException) {
            AdLog.error("FlutterContainerActivityTAG", "onDestroy err:$throwable")
        }

        presenter.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Results go to the activity first, then to the hosted fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        flutterFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Returns null instead of throwing EmptyStackException when nothing was pushed.
     */
    private fun popMethodCallback(): IMethodCallback? {
        return if (!methodCallbackStack.isEmpty()) {
            return methodCallbackStack.pop()
        } else {
            null
        }
    }

    /**
     * Same empty-stack guard, for engine callbacks.
     */
    private fun popEngineCallback(): IEngineCallback? {
        return if (!engineCallbackStack.isEmpty()) {
            return engineCallbackStack.pop()
        } else {
            null
        }
    }

}
