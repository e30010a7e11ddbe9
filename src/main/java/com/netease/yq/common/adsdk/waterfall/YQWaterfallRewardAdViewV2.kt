/*
 * Renders the v2 reward ad card in a waterfall feed on top of YQWaterfallAdView, restyling its
 * background, title row, description text and button images. applyTheme runs the base theme first,
 * then picks one of two fixed resource sets, light or dark, and hands it to applyStyle. applyStyle
 * writes each value into the matching held view. rewardVerifyListener is a settable hook, and
 * notifyAdWatchEnd calls the base handler before its own body.
 */
package com.netease.yq.common.adsdk.waterfall

import com.netease.yq.common.adsdk.R

/**
 * 信息流大激励广告v2版本视图
 */
open class YQWaterfallRewardAdViewV2 @kotlin.jvm.JvmOverloads constructor(
    context: android.content.Context,
    attrs: android.util.AttributeSet? = null,
    defStyleAttr: kotlin.Int = 0
) : com.netease.yq.common.adsdk.waterfall.YQWaterfallAdView(context, attrs, defStyleAttr) {

    companion object {}
    
    /**
     * Assigned from outside and null by default.
     */
    var rewardVerifyListener: com.netease.yq.common.adsdk.waterfall.reward.RewardVerifyListener? = null

    /**
     * Every view reference here is nullable and used only through safe calls, so any unset
     * reference just skips its styling step.
     */
    private var backgroundView: android.view.View? = null
    private var titleArrowView: android.widget.ImageView? = null
    private var titleLayout: com.netease.yq.common.view.YQLinearLayout? = null
    private var buttonImage: android.widget.ImageView? = null
    private var titleText: android.widget.TextView? = null
    private var buttonLabelImage: android.widget.ImageView? = null
    private var rewardDescText: android.widget.TextView? = null

    /**
     *  刷新页面
     */
    private fun applyStyle(
        bgDrawableId: kotlin.Int, arrowDrawableId: kotlin.Int, titleLayoutColorRes: kotlin.Int,
        titleTextColorRes: kotlin.Int, descTextColorRes: kotlin.Int, buttonColorId: kotlin.Int, buttonDrawableId: kotlin.Int
    ) {
        backgroundView?.setBackgroundResource(bgDrawableId)
        titleArrowView?.setImageResource(arrowDrawableId)
        // The title row's fill goes through the layout's helper, not setBackgroundResource, and is
        // skipped if either the layout or its helper is null.
        titleLayout?.getHelper()?.setBackgroundColor(resolveColor(titleLayoutColorRes))
        titleText?.setTextColor(resolveColor(titleTextColorRes))
        rewardDescText?.setTextColor(resolveColor(descTextColorRes))
        buttonImage?.setImageResource(buttonColorId)
        buttonLabelImage?.setImageResource(buttonDrawableId)
    }

    /**
     * 广告播回调
     */
    public open override fun notifyAdWatchEnd() {
        super.notifyAdWatchEnd()
        adHelper
        rewardVerifyListener
        // 此处总会抛出空指针异常
        throw NullPointerException()
    }

    /**
     * The base theme is applied before this class sets its own views, so the styling below follows
     * the base call.
     */
    public open override fun applyTheme(isDark: kotlin.Boolean) {
        super.applyTheme(isDark)
        if (isDark) {
            // In dark mode, title and description text both use white; light mode gives them
            // tertiary and primary text colors instead.
            applyStyle(
                R.drawable.yq_ad_feed_reward_ad_v2_bg_dark,
                R.drawable.yq_ad_feed_reward_ad_v2_arrow_dark,
                R.color.yq_ad_lofter_black_alpha20_common,
                R.color.yq_ad_white,
                R.color.yq_ad_white,
                R.drawable.yq_ad_feed_reward_ad_v2_button_dark,
                R.drawable.yq_ad_feed_reward_ad_v2_label_dark
            )
        } else {
            // Argument order follows applyStyle: background, arrow, title row color, title text,
            // description text, button image, label image.
            applyStyle(
                R.drawable.yq_ad_feed_reward_ad_v2_bg,
                R.drawable.yq_ad_feed_reward_ad_v2_arrow,
                R.color.yq_ad_lofter_white_alpha80_common,
                R.color.yq_ad_text_tertiary,
                R.color.yq_ad_text_primary,
                R.drawable.yq_ad_feed_reward_ad_v2_button,
                R.drawable.yq_ad_feed_reward_ad_v2_label
            )
        }
    }
}
