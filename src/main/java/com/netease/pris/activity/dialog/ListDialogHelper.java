package com.netease.pris.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A list of actions from a string array under a title resource; the chosen index goes to the
 * listener.
 */
public class ListDialogHelper {

    public interface OnItemClickListener {
        void onItemClick(int which);
    }

    public static AlertDialog show(Context context, int titleResId, int itemsResId,
            final OnItemClickListener listener) {
        return new AlertDialog.Builder(context).setTitle(titleResId)
                .setItems(itemsResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onItemClick(which);
                        }
                    }
                }).show();
    }
}
