/*
 * Shows a full-screen transparent popup that holds a two-button panel sized from the screen width,
 * and reports which button was tapped to a listener as index 0 or 1. A tap on the outer layout or
 * on either button closes the popup. The dismiss listener clears the popup reference, and
 * isShowing and dismiss check for that null before using it.
 */
package com.netease.pris.activity.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.util.PhoneUtil;

/**
 * Popup with an enter and a back button.
 */
public class HideButtonDialog implements View.OnClickListener {

    private final TextView enterButton;
    private final TextView backButton;

    private PopupWindow popupWindow;

    private OnClickItemListener listener;

    public HideButtonDialog(Context context) {

        // 初始化布局
        int dialogWidth = (int) (PhoneUtil.getScreenSize(context)[0] / 1.2f);

        popupWindow = new PopupWindow(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.hide_dialog_layout, null);
        enterButton = (TextView) v.findViewById(R.id.book_hide_enter);
        enterButton.setOnClickListener(this);
        backButton = (TextView) v.findViewById(R.id.book_hide_back);
        backButton.setOnClickListener(this);
        ((RelativeLayout.LayoutParams) v.findViewById(R.id.linearLayout_main).getLayoutParams()).width = dialogWidth;
        popupWindow.setContentView(v);
        // The popup fills the window so the outer layout can catch taps around the panel, while
        // the inner panel keeps the computed width.
        popupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        // A fully transparent drawable gives the popup a background without tinting what lies
        // behind it.
        ColorDrawable cd = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.update();

        v.findViewById(R.id.Layout_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Once dismissed, the popup is dropped, so isShowing reports false from then on.
                HideButtonDialog.this.popupWindow = null;
            }
        });
    }

    /**
     * Expects at least two string resource ids: index 0 labels the enter button and index 1 labels
     * the back button. A null or shorter array leaves both labels unchanged.
     */
    public void setButtonTexts(int[] texts) {
        if (texts == null || texts.length < 2) {
            return;
        }
        enterButton.setText(texts[0]);
        backButton.setText(texts[1]);
    }

    public void show(View anchor) {
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isShowing() {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The popup closes before the listener runs, and only the two button ids are reported; any
        // other view id just closes it.
        popupWindow.dismiss();
        if (listener != null) {
            switch (v.getId()) {
                case R.id.book_hide_enter:
                    listener.onItemClick(0);
                    break;
                case R.id.book_hide_back:
                    listener.onItemClick(1);
                    break;
            }
        }
    }

    public interface OnClickItemListener {
        public void onItemClick(int inIndex);
    }

}
