// Stand-in for the Meizu pay utils' WeChat pay client holder.
package com.meizu.payutils;

import android.app.Activity;

public class WxPayClientHolder {

    private static final WxPayClientHolder INSTANCE = new WxPayClientHolder();

    public static WxPayClientHolder getInstance() {
        return INSTANCE;
    }

    public LoadingDialog createLoadingDialog(Activity activity) {
        return new LoadingDialog(activity);
    }
}
