/*
 * A full-screen overlay that shows a screenshot prompt with a title, a subtitle and a share
 * button. Both constructors store the context, then build the child views, then create the slide
 * animations. show() and hide() slide the content panel down into place and back up, and change
 * the overlay's visibility. Taps on the background or on share go to the IScreenshotViewOnClick
 * callback. The share callback receives the path from setPath(), which is null until setPath has
 * been called.
 */
package com.netease.library.ui.screenshot.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.netease.Log.NTLog
import com.netease.framework.SkinManager
import com.netease.library.ui.screenshot.callback.IScreenshotViewOnClick
import com.netease.pris.R

class ScreenshotShowView : RelativeLayout {
    private var mContext: Context? = null
    private var contentView: View? = null
    private var bgView: View? = null
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var shareView: TextView? = null

    private var path: String? = null

    var mIScreenshotViewOnClick: IScreenshotViewOnClick? = null
    private var showAnimation: TranslateAnimation? = null
    private var hideAnimation: TranslateAnimation? = null

    /**
     * mContext must be assigned before initLayout, because initLayout takes the inflater from it.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        NTLog.warn("WSB", "(context: Context, attrs: AttributeSet) ")
        mContext = context
        initLayout()
        initAnimations()
    }

    constructor(context: Context) : super(context) {
        NTLog.warn("WSB", "(context: Context)")
        mContext = context
        initLayout()
        initAnimations()
    }

    private fun initLayout() {
        NTLog.warn("WSB", "initLayout")
        // If mContext were null, the cast to the non-null LayoutInflater type would throw here.
        val linearLayout =
            mContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The view is inflated with a null root, so the root's own layout params are dropped, and
        // the MATCH_PARENT params are applied when it is added below.
        val relativeLayout = linearLayout.inflate(
            R.layout.screenshot_show_view,
            null
        ) as RelativeLayout

        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )

        // The inflated tree must be added before the findViewById calls below, because those
        // lookups search this view's children.
        addView(relativeLayout, lp)
        NTLog.warn("WSB", "addView(relativeLayout, lp)")

        //绑定控件
        contentView = findViewById(R.id.screenshot_content)
        // Setting a listener makes the content view clickable, so taps on it are consumed there
        // and do nothing.
        contentView?.setOnClickListener(OnClickListener() {
            //内容区域点击事件
        })

        bgView = findViewById(R.id.screenshot_bg)
        bgView?.setOnClickListener(OnClickListener() {
            //背景点击事件
            mIScreenshotViewOnClick?.onCloseClick()
        })

        // These casts throw if the layout lacks the id or uses another view type.
        titleView = findViewById<View>(R.id.screenshot_title) as TextView
        subtitleView = findViewById<View>(R.id.screenshot_subtitle) as TextView

        shareView = findViewById<View>(R.id.screenshot_share) as TextView
        // Share closes first, then passes the current path, which may be null. The button stays
        // disabled so repeated taps cannot share twice, and show() enables it again.
        shareView?.setOnClickListener(OnClickListener() {
            //分享点击事件
            mIScreenshotViewOnClick?.onCloseClick()
            mIScreenshotViewOnClick?.onShareClick(path)
            shareView?.isEnabled = false
        })
        applySkin()
    }

    private fun initAnimations() {
        // The panel starts 30% of the parent's height above its resting place and slides down to
        // it over 300 ms. With a 2000 px parent it starts 600 px higher. hideAnimation runs the
        // same move in reverse.
        showAnimation = TranslateAnimation(
            Animation.ABSOLUTE, 0f,
            Animation.ABSOLUTE, 0f,
            Animation.RELATIVE_TO_PARENT, -0.3f,
            Animation.RELATIVE_TO_SELF, 0f
        )
        showAnimation?.duration = 300
        hideAnimation = TranslateAnimation(
            Animation.ABSOLUTE, 0f,
            Animation.ABSOLUTE, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_PARENT, -0.3f
        )
        hideAnimation?.duration = 300
    }

    fun show() {
        NTLog.warn("WSB", "mContent =" + contentView)
        // The overlay is made visible before the animation starts, so the slide-in is drawn.
        visibility = VISIBLE
        contentView?.visibility = VISIBLE
        contentView?.startAnimation(showAnimation)
        shareView?.isEnabled = true
    }

    fun hide() {
        NTLog.warn("WSB", "disappear")
        // Each call replaces the listener. Both views become GONE only when the 300 ms slide ends,
        // so the overlay stays visible and can take touches until then.
        hideAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                contentView?.visibility = GONE
                visibility = GONE
            }
        })
        contentView?.startAnimation(hideAnimation)
    }

    fun setClickCallback(listener: IScreenshotViewOnClick) {
        this.mIScreenshotViewOnClick = listener
    }

    fun setPath(path: String) {
        NTLog.warn("WSB", "path =$path")
        this.path = path
    }

    /**
     * Colours and the share background come from SkinManager on every call. It runs at the end of
     * initLayout and can be called again to reapply them.
     */
    fun applySkin() {
        contentView?.setBackgroundColor(
            SkinManager.getInstance(mContext).getColor(R.color.color_000000)
        )
        titleView?.setTextColor(
            SkinManager.getInstance(mContext).getColor(R.color.color_ffffff)
        )
        titleView?.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        subtitleView?.setTextColor(
            SkinManager.getInstance(mContext).getColor(R.color.color_ffffff)
        )
        shareView?.setTextColor(
            SkinManager.getInstance(mContext).getColor(R.color.color_ffffff)
        )
        shareView?.setBackgroundResource(
            SkinManager.getInstance(mContext).mapResourceId(R.drawable.bg_solid_e64d2e_radius_3)
        )
    }
}
