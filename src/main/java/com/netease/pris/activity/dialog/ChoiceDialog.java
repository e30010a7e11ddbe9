package com.netease.pris.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks the user to pick one entry of a string array (e.g. chat or timeline); the dialog closes
 * on the pick and reports its index.
 */
public class ChoiceDialog {

    public interface Callback {
        void onItemSelected(int selectedItem);
    }

    public static AlertDialog show(Context context, int titleResId, int itemsResId,
            final Callback callback) {
        return new AlertDialog.Builder(context).setTitle(titleResId)
                .setSingleChoiceItems(itemsResId, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onItemSelected(which);
                        }
                    }
                }).show();
    }
}
