// Stand-in for the Meizu pay SDK's back-key handler: tracks the dialog that back should close.
package com.meizu.flyme.indpay.process.base.util;

import android.app.Activity;
import android.app.Dialog;

import com.meizu.pay.ui.handler.BackHandlerProvider;

public class BackHandler implements BackHandlerProvider {

    private Dialog dialog;
    private boolean cancelable = true;

    public BackHandler(Activity activity) {
    }

    public void setDialog(Dialog dialog, boolean cancelable) {
        this.dialog = dialog;
        this.cancelable = cancelable;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
