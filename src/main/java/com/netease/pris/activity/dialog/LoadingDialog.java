package com.netease.pris.activity.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialog with a message, shown while the reader or a comic waits for a network answer.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }
}
