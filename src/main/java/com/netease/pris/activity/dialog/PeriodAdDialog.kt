/*
 * A popup that shows an ad image over an activity. It dims the activity's window while the popup
 * is open and restores it when the popup closes. The constructor builds the content and wires up
 * the close and image taps. show() loads the image from a local file, then reports the exposure
 * and records an event. On dismissal the activity reference is cleared, so a later show() no
 * longer dims the window.
 */
package com.netease.pris.activity.dialog

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.netease.ad.document.AdItem
import com.netease.pris.R
import com.netease.pris.activity.view.UrlGifImageView
import com.netease.pris.ad.PrisAdUtil
import com.netease.pris.atom.SubCenterCategory
import com.netease.pris.fragments.SubActionUtils
import com.netease.pris.statistic.MAStatistic

class PeriodAdDialog(activity: Activity, adItem: AdItem) {

    var activity: Activity? = activity

    val adItem = adItem
    val popupWindow: PopupWindow
    private val imageView: UrlGifImageView

    init {
        popupWindow = PopupWindow(activity)
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.book_period_ad_dialog, null)
        imageView = view.findViewById<View>(R.id.imageView_pic) as UrlGifImageView
        // This lambda uses the constructor's activity parameter, not the property, so openCategory
        // still gets the activity after the dismiss listener has cleared the property.
        imageView.setOnClickListener {
            MAStatistic.trackPoint("x-43", adItem.id, "1")
            popupWindow.dismiss()
            SubActionUtils.openCategory(activity, SubCenterCategory(adItem));
        }
        (view.findViewById<View>(R.id.iv_close) as ImageView).setOnClickListener({ popupWindow.dismiss() })
        val title = view.findViewById<View>(R.id.tv_ad_title) as TextView
        // When the subtitle is empty, its text view is hidden rather than left blank.
        if (TextUtils.isEmpty(adItem.subTitle)) {
            title.visibility = View.GONE
        } else {
            title.text = adItem.subTitle
        }
        popupWindow.contentView = view
        popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Being focusable, touchable outside and having a non-null background lets outside touches
        // dismiss the popup.
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        // Every dismissal, by the close button, an image tap, an outside touch or dismiss(),
        // restores full window opacity through this listener.
        popupWindow.setOnDismissListener({
            val lp = this@PeriodAdDialog.activity?.window?.attributes
            lp?.alpha = 1.0f;
            this@PeriodAdDialog.activity?.window?.attributes = lp
            this@PeriodAdDialog.activity = null
        })
    }

    fun show(parent: View, gravity: Int, x: Int, y: Int, imageFilePath: String) {
        val lp = activity?.window?.attributes
        lp?.alpha = 0.5f;
        activity?.window?.attributes = lp
        imageView.setImageURI(Uri.parse("file://" + imageFilePath))
        popupWindow.showAtLocation(parent, gravity, x, y)
        PrisAdUtil.reportAdExposure(adItem)
        MAStatistic.trackPoint("x-42", adItem.id, "1")
    }

    fun isShowing(): Boolean {
        return popupWindow.isShowing
    }

    fun dismiss() {
        popupWindow.dismiss()
    }
}
