package com.netease.pris.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A titled list of actions from a string array; the chosen index goes to the listener.
 */
public class ListDialog {

    public interface OnItemSelectedListener {
        void onItemSelected(int which);
    }

    public static AlertDialog show(Context context, CharSequence title, int itemsResId,
            final OnItemSelectedListener listener) {
        return new AlertDialog.Builder(context).setTitle(title)
                .setItems(itemsResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onItemSelected(which);
                        }
                    }
                }).show();
    }
}
