/*
 * Base FrameLayout for waterfall feed ads that handles dark-mode theming and the click-to-reward
 * flow. While the view is attached, a receiver on the broadcast manager listens for the night-mode
 * action and reapplies colours. Configuration changes compare the system night bit with the
 * current darkMode. setDarkMode takes effect only when enableDarkMode is true, and applyTheme
 * picks light or dark resource ids for applyColors. Once clickedAd is set, a loss of window focus
 * calls onAdJump, and regaining focus sends onAdWatchEnd to adListener and resets the flags.
 * Subclasses override the open members and the onAdJump hook.
 */
package com.netease.yq.common.adsdk.waterfall

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.netease.yq.common.adsdk.R
import com.netease.yq.common.adsdk.YQAdSdk
import com.netease.yq.common.adsdk.ext.broadcastManager
import com.netease.yq.common.adsdk.tools.log.AdSceneType
import com.netease.yq.common.adsdk.tools.log.AdType
import com.netease.yq.common.adsdk.tools.log.FeedsLog
import com.netease.yq.common.adsdk.view.video.ThirdAdVideoCallback
import com.netease.yq.common.adsdk.waterfall.dsp.DspAdListener
import com.netease.yq.common.adsdk.waterfall.reward.FeedRewardAdHelper
import com.netease.yq.common.view.YQFrameLayout
import com.netease.yq.common.view.YQImageView
import com.netease.yq.common.view.YQLinearLayout
import com.netease.yq.common.view.YQTextView
import java.util.concurrent.CopyOnWriteArrayList

@SuppressLint("ClickableViewAccessibility")
open class YQWaterfallAdView : FrameLayout {
    open val minAdHeight = 1
    private var sceneType: AdSceneType? = null
    open var adVideoCallback: ThirdAdVideoCallback? = null
    open var enableDarkMode: Boolean = false
    /**
     * These hold colour resource ids, not colour values; applyColors resolves them.
     */
    private var lightBackgroundColor: Int = R.color.yq_ad_white
    private var darkBackgroundColor: Int = R.color.yq_ad_main_bg_dark
    private var adListener: WaterfallAdListener? = null
    private var nightModeReceiver: BroadcastReceiver? = null

    /**
     * 判断点击激励制的标志位
     */
    private var clickedAd: Boolean = false
    /**
     * Set when focus is lost after a click and consumed when focus returns, so one click yields
     * one watch-end notification.
     */
    private var adWatchEnded: Boolean = false
    private var clickTime: Long = 0

    /**
     * The getter returns null on every read.
     */
    val adHelper: FeedRewardAdHelper?
        get() = null

    @JvmOverloads
    constructor(context: android.content.Context, attrs: android.util.AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    /**
     * Clears all three click fields together, so the next watch-end needs a fresh click and focus
     * loss.
     */
    private fun resetAdStatus() {
        logDebug("resetAdStatus 重置广告状态")
        clickedAd = false
        adWatchEnded = false
        clickTime = 0
    }

    /**
     * Turns a colour resource id into a packed ARGB int, using this view's context and current
     * theme.
     */
    fun resolveColor(@ColorRes colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    /**
     * backgroundColor, titleColor, menuColor and menuBorderColor are resource ids resolved here.
     * menuIcon is a drawable id.
     */
    private fun applyColors(backgroundColor: Int, titleColor: Int, menuColor: Int, menuBorderColor: Int, menuIcon: Int) {
        // Each view reference may be null, and then its step is silently skipped.
        linearLayout?.setBackgroundColor(resolveColor(backgroundColor))
        titleView?.setTextColor(resolveColor(titleColor))
        menuView?.setTextColor(resolveColor(menuColor))
        menuView?.helper?.setBorderColor(resolveColor(menuBorderColor))
        closeIcon?.setImageResource(menuIcon)
    }

    /**
     * Does nothing when no adListener is set.
     */
    open fun notifyAdWatchEnd() {
        logDebug("onAdWatchEndWrapper 广告观看结束")
        adListener?.onAdWatchEnd()
    }

    /**
     * For example, isDarkMode true gives the dark background, dark primary title and menu text, a
     * dark tertiary menu border and the dark close icon.
     */
    open fun applyTheme(isDarkMode: Boolean) {
        if (isDarkMode) {
            applyColors(darkBackgroundColor, R.color.yq_ad_text_primary_dark, R.color.yq_ad_text_primary_dark, R.color.yq_ad_text_tertiary_dark, R.drawable.yq_ad_waterfall_close_menu_dark)
        } else {
            applyColors(lightBackgroundColor, R.color.yq_ad_text_primary, R.color.yq_ad_text_primary, R.color.yq_ad_text_tertiary, R.drawable.yq_ad_waterfall_close_menu)
        }
    }

    /**
     * 记录广告显示位置
     */
    private var position = 0

    /**
     * 录入广告圆角
     */
    open var cornerRadius: Float = 0f
        set(value) {
            // The log reads the old radius because it runs before field is assigned.
            logDebug("设置广告圆角 当前圆角:$cornerRadius 目标圆角:$value")
            field = value
            // The same radius goes to the card, logo, frame and linear layout, so all their
            // corners match.
            cardView?.radius = value
            logoView?.setCornerRadius(value)
            frameLayout?.helper?.setCornerRadius(value)
            linearLayout?.helper?.setCornerRadius(value)
        }

    private var cardView: CardView? = null
    private var linearLayout: YQLinearLayout? = null
    private var closeIcon: ImageView? = null
    private var titleView: TextView? = null
    private var menuView: YQTextView? = null
    private var logoView: YQImageView? = null
    private var frameLayout: YQFrameLayout? = null
    var inflateView: View? = null
    var rootContainer: ViewGroup? = null
    open var appLogoUrl: String? = null
    open var itemWidth: Int = 0
    open var dspAdListener: DspAdListener? = null

    /**
     * A new receiver is created and registered on each attach; onDetachedFromWindow unregisters
     * it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        logDebug("onAttachedToWindow position:$position")
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                logDebug("接收到主题模式改变事件：${intent?.action}")
                if ("com.netease.yq.common.adsdk.action.NIGHT_MODE_CHANGED" == intent?.action) {
                    // The night state is read from YQAdSdk, not from the intent's extras.
                    setDarkMode(YQAdSdk.isNightMode())
                }
            }
        }
        nightModeReceiver = receiver
        nightModeReceiver?.run { broadcastManager(context).registerReceiver(this, IntentFilter("com.netease.yq.common.adsdk.action.NIGHT_MODE_CHANGED")) }
    }

    /**
     * For example, with darkMode false, a switch to system night gives newDarkMode true, so
     * setDarkMode(true) runs. When enableDarkMode is false darkMode never changes, so each later
     * change in night mode runs setDarkMode again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val newDarkMode = context.isSystemDarkMode()
        logDebug("onConfigurationChanged 系统配置改变事件 是否支持深色模式:$enableDarkMode 当前深色模式:$darkMode 目标深色模式:$newDarkMode $newConfig")
        if (newDarkMode != darkMode) {
            setDarkMode(newDarkMode)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        logDebug("onDetachedFromWindow position:$position")
        // The reference is cleared after unregistering, so the next attach registers a fresh
        // receiver.
        nightModeReceiver?.run {
            broadcastManager(context).unregisterReceiver(this)
            nightModeReceiver = null
        }
        position = -1
    }

    /**
     * The loss check runs before the regain check. After a click, leaving the window sets
     * adWatchEnded and calls onAdJump, and coming back notifies the listener and resets. clickedAd
     * stays set until then, so every focus loss in between calls onAdJump again.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        logDebug("onWindowFocusChanged 是否获得焦点:$hasWindowFocus position:$position isClickAd:$clickedAd ")
        if (clickedAd && !hasWindowFocus) {
            logDebug("onWindowFocusChanged 检测到广告：点击跳转事件 position:$position")
            adWatchEnded = true
            onAdJump()
        }
        if (adWatchEnded && hasWindowFocus) {
            logDebug("onWindowFocusChanged 检测到广告：观看结束事件 position:$position")
            notifyAdWatchEnd()
            resetAdStatus()
        }
    }

    private var darkMode = false
    /**
     * When dark mode is disabled, darkMode and the colours are left unchanged and only an error is
     * logged.
     */
    open fun setDarkMode(isDarkMode: Boolean) {
        logDebug("setDarkMode 设置深色模式:$isDarkMode")
        if (enableDarkMode) {
            darkMode = isDarkMode
            applyTheme(isDarkMode)
        } else {
            errorLog(null, "当前不支持深色模式")
        }
    }

    // UI_MODE_NIGHT_MASK == UI_MODE_NIGHT_YES
    private fun Context.isSystemDarkMode(): Boolean = (resources.configuration.uiMode and 0x30) == 32

    /**
     * The exception is appended to the message as text, which reads "null" when none is passed.
     */
    fun errorLog(adType: AdType?, msg: String, error: Exception? = null) {
        FeedsLog.error(sceneType, adType, "YQWaterfallAdView", "$msg $error")
    }

    fun logDebug(msg: String) {
        FeedsLog.debug(sceneType, null, "YQWaterfallAdView", msg)
    }

    /**
     * Empty hook for subclasses, called on each focus loss while clickedAd is set.
     */
    open fun onAdJump() {
    }

    companion object {
        private val sceneKeysA = CopyOnWriteArrayList<String>()
        private val sceneKeysB = CopyOnWriteArrayList<String>()
    }

}
