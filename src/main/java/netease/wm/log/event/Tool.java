/*
 * Android process and connectivity queries. The process checks compare a name with the one
 * ActivityManager reports for the calling pid. The Wi-Fi and mobile checks read
 * ConnectivityManager and first require isNetworkAvailable. getDateSuffix formats the current date
 * with underscores.
 */
package netease.wm.log.event;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Tool {
    public static boolean isMainProcess(Context context) {
        // The main process is the one named after the package; a null process name compares
        // unequal, giving false.
        return context.getPackageName().equals(getProcessName(context));
    }

    public static boolean isProcess(Context context, String processName) {
        if (processName == null) return false;

        return processName.equals(getProcessName(context));
    }

    private static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        // Reached when the pid is absent from the running list; both process checks then return
        // false.
        return null;
    }

    public static String getDateSuffix() {
        // Builds a new formatter on each call, so concurrent callers share no formatter state.
        return new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result;
        try {
            // getActiveNetworkInfo returns null when there is no default network; the resulting
            // exception, like any other here, is reported as unavailable.
            result = manager.getActiveNetworkInfo().isAvailable();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        // Wi-Fi counts only when some network is available and Wi-Fi info exists; CONNECTING is
        // treated the same as CONNECTED.
        if (isNetworkAvailable(context) && manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
            NetworkInfo.State state = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                isConnected = true;
            }
        }
        return isConnected;
    }

    public static boolean isMobileConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        // Same rule as the Wi-Fi check, applied to the mobile network type.
        if (isNetworkAvailable(context) && manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            NetworkInfo.State state = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                isConnected = true;
            }
        }
        return isConnected;
    }
}
