// Stand-in for the Meizu pay utils' loading dialog.
package com.meizu.payutils;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
