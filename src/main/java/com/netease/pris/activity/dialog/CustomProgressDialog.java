/*
 * Builds centered progress dialogs that share one style but use either a light or a dark layout,
 * and lets callers set the loading text through a setter that returns the dialog for chaining.
 */
package com.netease.pris.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.netease.pris.R;

public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int themeResId) {
        super(context,themeResId);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context,
                R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.custom_progress_dialog);
        // The window is centered by editing its layout attributes after the content view is set.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }

    /**
     * Uses the dark layout; the flag is not read.
     */
    public static CustomProgressDialog createDarkDialog(Context context
            , boolean isTransparent) {
        CustomProgressDialog dialog = new CustomProgressDialog(context,
                R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.custom_progress_dialog_black);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }

    public CustomProgressDialog setMessage(String strMessage) {
        // The text view is found only when the dialog was built with a layout that contains it;
        // otherwise the message is skipped without error.
        TextView tv = (TextView) findViewById(R.id.id_tv_loadingmsg);
        if (tv != null) {
            tv.setText(strMessage);
        }
        return this;
    }

}
