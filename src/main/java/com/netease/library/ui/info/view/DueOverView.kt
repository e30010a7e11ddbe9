/*
 * Custom RelativeLayout that inflates overdue_view into itself, passes back-button taps to an
 * IDueOverViewOnClick, and shows a recommendation list when asked. Both constructors store the
 * context and then call initLayout, which wires the views and hides the list and the divider line.
 * setRecommend installs a new OverDueRecommendAdapter, shows the list, and shows the line only for
 * a non-empty list. The listener can be set through the iDueOverViewOnClick property or
 * setClickListener; both write the same field.
 */
package com.netease.library.ui.info.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.netease.Log.NTLog
import com.netease.library.ui.info.adapter.OverDueRecommendAdapter
import com.netease.library.ui.screenshot.callback.IDueOverViewOnClick
import com.netease.pris.R
import com.netease.pris.atom.data.Subscribe

class DueOverView : RelativeLayout {
    private var overdueBackground: View? = null
    private var overdueBack:View? = null
    private var overdueLine:View? = null
    private var layoutManager: LinearLayoutManager? = null
    private var recyclerView: RecyclerView? = null

    private var recommendAdapter: OverDueRecommendAdapter? = null

    private var clickListener:IDueOverViewOnClick? = null
    var iDueOverViewOnClick:IDueOverViewOnClick?
        get() {
            return clickListener
        }
        set(iDueOverViewOnClick) {
            clickListener = iDueOverViewOnClick
        }

    /**
     * Must be assigned before initLayout runs, since initLayout reads it to get the inflater and
     * build the layout manager.
     */
    private val context: Context

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        NTLog.log("WSB", "(context: Context, attrs: AttributeSet) ")
        this.context = context
        initLayout()
    }

    constructor(context: Context) : super(context) {
        NTLog.log("WSB", "(context: Context)")
        this.context = context
        initLayout()
    }

    fun setClickListener(listener: IDueOverViewOnClick) {
        clickListener = listener
    }

    private fun initLayout() {
        NTLog.log("WSB", "initLayout")
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = R.layout.overdue_view
        // Inflated with a null root, so the size comes from the layout params passed to addView
        // below.
        val self = inflater.inflate(layout, null) as RelativeLayout

        this.addView(self, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        overdueBackground = this.findViewById<View>(R.id.overdue_background)
        // Empty listener keeps clicks on the background from passing through.
        overdueBackground?.setOnClickListener {
        }

        overdueBack = this.findViewById<View>(R.id.overdue_back)
        // Back taps do nothing when no listener has been set.
        overdueBack?.setOnClickListener {
            if(clickListener!=null) {
                clickListener!!.onBackClick()
            }
        }

        recyclerView = this.findViewById<View>(R.id.overdue_recyclerView) as RecyclerView
        recyclerView?.setVisibility(View.GONE)
        layoutManager = LinearLayoutManager(context)
        recyclerView?.setLayoutManager(layoutManager)

        overdueLine = this.findViewById<View>(R.id.overdue_line)
        overdueLine?.setVisibility(View.GONE)
    }

    fun setRecommend(dataList: List<Subscribe>) {
        // Each call swaps in a new adapter, replacing any earlier list.
        recommendAdapter = OverDueRecommendAdapter(dataList)
        recyclerView?.setAdapter(recommendAdapter)
        recyclerView?.setVisibility(View.VISIBLE)
        // An empty list still makes the RecyclerView visible but leaves the line hidden; a line
        // shown by an earlier call stays visible.
        if (dataList.size > 0) {
            overdueLine?.setVisibility(View.VISIBLE)
        }
    }
}
