/*
 * Shows a full-screen, transparent popup that asks for a phone number and dims the host window
 * while it is open. showWindow places the popup over parentView, registers a dismiss hook, then
 * fades the host window's alpha from 1.0 to 0.7; restoreAlpha, run on every dismiss, stops that
 * fade and puts the alpha back to 1.0. The submit button shows a toast for input shorter than 11
 * characters and otherwise hands the text to OnBtnListener. Taps on the outer layout or the close
 * control dismiss the popup.
 */
package com.netease.library.ui.baoyue

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import com.netease.activity.util.LibToastUtils
import com.netease.pris.activity.view.anim.animation.ValueAnimator
import com.netease.pris.base.R

class InputPhoneNumberWindow(parentView: View, window: Window, onBtnListener: OnBtnListener) :
    PopupWindow(), View.OnClickListener {

    fun showWindow() {
        try {
            // Gravity 0 with a 0,0 offset, and the MATCH_PARENT size set in init, make the popup
            // cover the parent's window.
            showAtLocation(parentView, 0, 0, 0)
            // The dismiss hook is attached on each show, so the host window regains full opacity
            // however the popup is closed.
            setOnDismissListener(object : OnDismissListener {
                override fun onDismiss() {
                    restoreAlpha()
                }
            })
            startFadeAnimation()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private val window: Window = window
    private val context: Context
    private val contentView: View
    /**
     * One LayoutParams object is kept and edited; an alpha change takes effect only when it is
     * assigned back to window.attributes.
     */
    private val windowAttributes: WindowManager.LayoutParams = window.attributes
    private var animator: ValueAnimator? = null
    private val parentView: View
    private val phoneNumberEditText: EditText
    private val inputMethodManager: InputMethodManager

    init {
        context = parentView.context
        inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        this.parentView = parentView
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        setBackgroundDrawable(context.resources.getDrawable(R.color.transparent))
        val inflater = LayoutInflater.from(context)
        val layout = R.layout.view_input_phone_number_pop
        contentView = inflater.inflate(layout, null)
        setContentView(contentView)
        contentView.findViewById<View>(R.id.window_layout).setOnClickListener(this)
        contentView.findViewById<View>(R.id.pop_input_number_close).setOnClickListener(this)
        // view_content has no branch in onClick, so taps on the content area are taken here and do
        // not reach window_layout, which would dismiss.
        contentView.findViewById<View>(R.id.view_content).setOnClickListener(this)
        phoneNumberEditText = contentView.findViewById<View>(R.id.pop_input_number_textview) as EditText
        val btnTextView = contentView.findViewById<View>(R.id.pop_input_number_btn) as TextView
        btnTextView?.setOnClickListener {
            val phoneNumber = phoneNumberEditText.editableText.toString()
            // Only the length is tested: "1380013800" (10 chars) gets the toast, while any 11 or
            // more characters are passed on.
            if (TextUtils.isEmpty(phoneNumber) or (phoneNumber.length < 11)) {
                LibToastUtils.showToastText(context, context.getString(R.string.input_phone_number_text))
            } else onBtnListener.onPhoneNumberInput(phoneNumberEditText.editableText.toString())
        }

        // The popup allows the keyboard and pans its content above it; isFocusable lets the
        // EditText take input.
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        update()
        isFocusable = true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.window_layout -> dismiss()
            R.id.iv_close -> dismiss()
            R.id.pop_input_number_close -> {
                dismiss()
            }
        }
    }

    /**
     * Called from the dismiss hook; a fade still running would otherwise keep writing lower alpha
     * values after the reset.
     */
    private fun restoreAlpha() {
        animator?.let {
            if (it.isRunning()) {
                it.cancel()
            }
        }
        windowAttributes.alpha = 1.0f
        window.attributes = windowAttributes
    }

    private fun startFadeAnimation() {
        // Each animated value from 1.0 down to 0.7 over 300 ms is written straight to the host
        // window's alpha.
        animator = ValueAnimator.ofFloat(1.0f, 0.7f)
        animator?.setDuration(300L)
        animator?.start()
        animator?.addUpdateListener({ valueAnimator ->
            windowAttributes.alpha = valueAnimator.getAnimatedValue() as Float
            window.attributes = windowAttributes
        })
    }

    interface OnBtnListener {
        fun onPhoneNumberInput(phoneNumber: String)
    }

}
