// Stand-in for the Meizu pay SDK's logger.
package com.meizu.flyme.indpay.util;

import android.util.Log;

public class AppLogger {

    public static void log(String message) {
        Log.d("IndPay", message);
    }
}
