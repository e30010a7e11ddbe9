/*
 * A reader widget inflates one layout and shows one of three panels based on a reading-task
 * status. The panels are a countdown to the next red envelope, a claim-red-envelope button, and
 * today's total reading time. updateStatus picks the panel and fills its text, and each show
 * method makes its panel visible while hiding the other two. Taps on the countdown and claim
 * panels both go to one listener, while the reading-time panel has no click handler. Every
 * constructor runs initView first, so the lateinit fields are set before any other method uses
 * them.
 */
package com.netease.pris.activity.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.framework.SkinManager
import com.netease.library.net.model.ReadingTaskStatus
import com.netease.pris.R

class ReadingTaskView: FrameLayout {

    lateinit var mLeftTimeView: LinearLayout
    lateinit var mGetRedEnvelopView: LinearLayout
    lateinit var mTodayReadTimeView: LinearLayout
    lateinit var mLeftTimeTV: TextView
    lateinit var mReadTimeTV: TextView
    lateinit var mRedEnvelopIV: ImageView
    lateinit var mLineView: View
    lateinit var mCountDownIV: ImageView
    lateinit var mGetRedEnvelopIV: ImageView
    lateinit var mGetRedEnvelopTV: TextView
    /**
     * Stays null until setOnViewClickListener is called, so taps before then do nothing.
     */
    var mOnViewClickListener: OnViewClickListener ?= null

    val mContext : Context

    constructor(context: Context): super(context) {
        mContext = context
        initView()
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        mContext = context
        initView()
    }

    constructor(context: Context, attr: AttributeSet, defStyleAttr : Int) : super(context, attr) {
        mContext = context
        initView()
    }

    fun initView() {
        val layoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with a null root drops the layout root's own params, so addView below supplies
        // WRAP_CONTENT for both dimensions.
        val view = layoutInflater.inflate(R.layout.reading_task, null)
        addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        mLeftTimeView = view.findViewById<LinearLayout>(R.id.ll_left_time)
        mGetRedEnvelopView = view.findViewById<LinearLayout>(R.id.ll_get_red_envelop)
        mTodayReadTimeView = view.findViewById<LinearLayout>(R.id.ll_today_read_time)
        mGetRedEnvelopIV = view.findViewById(R.id.iv_get_red_envelop)
        mGetRedEnvelopTV = view.findViewById(R.id.tv_get_red_envelop)
        // These lookups search this FrameLayout's tree rather than the inflated view, so they only
        // find the views because addView has already attached the child.
        mRedEnvelopIV = findViewById<ImageView>(R.id.iv_red_envelop)
        mLineView = findViewById<View>(R.id.view_line)
        mCountDownIV = findViewById<ImageView>(R.id.iv_countdown)
        mLeftTimeTV = view.findViewById<TextView>(R.id.tv_left_time)
        mReadTimeTV = view.findViewById<TextView>(R.id.tv_read_time)
        mLeftTimeView.setOnClickListener {
            mOnViewClickListener?.onViewClick()
        }
        mGetRedEnvelopView.setOnClickListener {
            mOnViewClickListener?.onViewClick()
        }
    }

    /**
     * 更新阅读任务状态
     */
    fun updateStatus(readingTaskStatus: ReadingTaskStatus) {
        // A finished task shows the claim button whatever nextGoal holds. Otherwise nextGoal
        // decides: 10 shows the countdown panel formatted with 10, and -1 shows the reading-time
        // panel with readingMinutes.
        if (readingTaskStatus.isAccomplished) {
            showGetRedEnvelopView()
        } else {
            if (readingTaskStatus.nextGoal != -1) {
                showLeftTimeView()
                mLeftTimeTV.text = mContext.getString(R.string.left_read_time_for_getting_read_envelop, readingTaskStatus.nextGoal)
            } else {
                showTodayReadTimeView()
                mReadTimeTV.text = mContext.getString(R.string.today_read_time, readingTaskStatus.readingMinutes)
            }
        }
    }

    /**
     * 展示距离下一次领取红包时间tab
     */
    fun showLeftTimeView() {
        mLeftTimeView.visibility = View.VISIBLE
        mGetRedEnvelopView.visibility = View.GONE
        mTodayReadTimeView.visibility = View.GONE
    }

    /**
     * 展示领取红包按钮
     */
    fun showGetRedEnvelopView() {
        mLeftTimeView.visibility = View.GONE
        mGetRedEnvelopView.visibility = View.VISIBLE
        mTodayReadTimeView.visibility = View.GONE
    }

    /**
     * 展示今日阅读总时长显示
     */
    fun showTodayReadTimeView() {
        mLeftTimeView.visibility = View.GONE
        mGetRedEnvelopView.visibility = View.GONE
        mTodayReadTimeView.visibility = View.VISIBLE
    }

    fun setOnViewClickListener(onViewClickListener: OnViewClickListener) {
        mOnViewClickListener = onViewClickListener
    }

    /**
     * Takes no account of isNight and reloads every drawable and color from SkinManager. The
     * countdown and reading-time panels share the same background and text color resources.
     */
    fun applySkin(isNight : Boolean) {
        mLeftTimeView.setBackgroundDrawable(SkinManager.getInstance(mContext).getDrawable2(R.drawable.bg_solid_f5f5f5_radius_12))
        mRedEnvelopIV.setImageDrawable(SkinManager.getInstance(mContext).getDrawable2(R.drawable.reader_icon_redpacket))
        mLineView.setBackgroundColor(SkinManager.getInstance(mContext).getColor(R.color.color_e6e6e6))
        mCountDownIV.setImageDrawable(SkinManager.getInstance(mContext).getDrawable2(R.drawable.reader_icon_countdown))
        mLeftTimeTV.setTextColor(SkinManager.getInstance(mContext).getColor(R.color.color_666666))
        mGetRedEnvelopView.setBackgroundDrawable(SkinManager.getInstance(mContext).getDrawable2(R.drawable.bg_solid_fff5f0_radius_12))
        mGetRedEnvelopIV.setImageDrawable(SkinManager.getInstance(mContext).getDrawable2(R.drawable.reader_icon_redpacket))
        mGetRedEnvelopTV.setTextColor(SkinManager.getInstance(mContext).getColor(R.color.color_f24949))
        mTodayReadTimeView.setBackgroundDrawable(SkinManager.getInstance(mContext).getDrawable2(R.drawable.bg_solid_f5f5f5_radius_12) )
        mReadTimeTV.setTextColor(SkinManager.getInstance(mContext).getColor(R.color.color_666666))
    }

    /**
     * Because the show methods keep the panels exclusive, true means the other two are hidden.
     * Before any show call, the result depends on the layout's initial visibility.
     */
    fun isGetRedEnvelopViewVisible() : Boolean {
        return mGetRedEnvelopView.visibility == View.VISIBLE
    }

    /**
     * Both clickable panels report through this single callback with no argument, so a receiver
     * can check isGetRedEnvelopViewVisible to tell which state was tapped.
     */
    interface OnViewClickListener {
        fun onViewClick()
    }
}
