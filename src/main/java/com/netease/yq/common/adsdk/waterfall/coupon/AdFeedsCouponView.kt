/*
 * Shows a feed coupon card by inflating a fixed layout into this FrameLayout and keeping its
 * amount, description and action text views. onMeasure ties height to width at 84:307, and the
 * description font size is scaled from that height. defaultHeight is used only while no measure
 * has produced a height.
 */
package com.netease.yq.common.adsdk.waterfall.coupon

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.netease.yq.common.adsdk.R

/**
 *  信息流优惠券
 */
class AdFeedsCouponView constructor(context: android.content.Context, attrs: android.util.AttributeSet?) :
    FrameLayout(context, attrs) {

    companion object {}
    /**
     * Inflated without a parent, so init must add it with explicit layout params.
     */
    private val rootView: View = View.inflate(context, R.layout.yq_ad_feeds_coupon_view, null)
    private var moneyFlagView: android.widget.TextView? = null
    private var moneyDescView: android.widget.TextView? = null
    private var couponDescView: android.widget.TextView? = null
    private var couponActionView: android.widget.TextView? = null

    init {
        // -1 is MATCH_PARENT for both sides, so the inflated root fills this frame.
        addView(rootView, ViewGroup.LayoutParams(-1, -1))
        moneyFlagView = findViewById(R.id.money_flag)
        moneyDescView = findViewById(R.id.money_desc)
        couponDescView = findViewById(R.id.coupon_desc)
        couponActionView = findViewById(R.id.coupon_action)
    }

    private var width: kotlin.Int = 0  // view的宽
    private var measuredHeight = 0 //view的高

    var defaultHeight = 0

    private fun initHeight() {
        // This fallback applies only while the height is zero, so a measured height always wins
        // over defaultHeight.
        if (measuredHeight == 0) {
            measuredHeight = defaultHeight
        }
    }

    protected override fun onMeasure(widthMeasureSpec: kotlin.Int, heightMeasureSpec: kotlin.Int) {
        // Integer math gives height = width * 84 / 307: a 307 px width gives 84, and a 100 px
        // width gives 27.
        MeasureSpec.getSize(widthMeasureSpec).also { width = it }
        (width * 84 / 307).also { measuredHeight = it }
        setMeasuredDimension(width, measuredHeight)
        // Children are measured with the height forced EXACTLY to the ratio value.
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
        )
    }

    /**
     * @desc : 截取n个字符
     */
    private fun truncate(str: String?, maxLength: kotlin.Int, postfix: String): String {

        return try {
            str?.let {
                // This return leaves truncate itself, so empty input gives "".
                if (it.isEmpty()) {
                    return ""
                }
                var alias: String? = it
                // With maxLength 4 and postfix "…", "12345" becomes "1234…", while "1234" stays
                // unchanged.
                if (alias!!.length > maxLength) {
                    alias = alias.substring(0, maxLength) + postfix
                }
                alias
            }.orEmpty()
        } catch (e: Exception) {
             // On any exception the untruncated input is returned, with null turned into "".
             str.orEmpty()
        }
    }

    /**
     * 设置卡券描述信息
     */
    private fun setCouponDesc(desc: String) {
        initHeight()
        couponDescView?.text = desc
        // The font is 20/84 of the height in pixels, so an 84 px card gets 20 px text.
        couponDescView?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, measuredHeight.toFloat() * (20f / 84)
        )
    }

    /**
     * 设置卡券面额
     */
    private fun setMoneyDesc(yuan: kotlin.Int) {
        initHeight()
        val length = yuan.toString().length
        moneyDescView?.setText(truncate(yuan.toString(), 4, "…"))
        // 12345 has five digits, so it shows as "1234…" at 14 dp, while 999 shows at 17 dp.
        val textSize = if (length > 4) 14f else 17f
        moneyDescView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
    }
}
