// Stand-in for the Meizu pay SDK's confirm dialog builder.
package com.meizu.flyme.indpay.process.base.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogFactory {

    private final AlertDialog.Builder builder;

    private DialogFactory(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public static DialogFactory create(Context context) {
        return new DialogFactory(context);
    }

    public DialogFactory setPositiveListener(DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(android.R.string.ok, listener);
        return this;
    }

    public DialogFactory setNegativeListener(DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(android.R.string.cancel, listener);
        return this;
    }

    public DialogFactory setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public AlertDialog show() {
        return builder.show();
    }
}
