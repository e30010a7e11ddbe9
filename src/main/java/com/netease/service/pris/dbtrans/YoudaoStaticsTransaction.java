/*
 * Reports one event as a UTF-8 form-encoded POST to a fixed report URL: 2301 marks the guide as
 * shown and 2302 as checked. The constructor takes ConnectivityManager from the application
 * context, and the network helpers use it. execute() collects device id, OS release, model, screen
 * size, dpi, resolution and network type, then adds the action. It always reaches sendResult.
 */
package com.netease.service.pris.dbtrans;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.AsyncTransaction;
import com.netease.pris.util.PhoneUtil;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class YoudaoStaticsTransaction extends AsyncTransaction{

    /**
     * Obtained once in the constructor; both isWifiConnected and getNetworkType query it.
     */
    private ConnectivityManager connectivityManager;
    private final String logReportUrl = "http://report.example/yws/mapi/ilogrpt?method=third-party&category=Bundle-Android";

    public static YoudaoStaticsTransaction newGuideTransaction() {
        return new YoudaoStaticsTransaction(2301);
    }

    public static YoudaoStaticsTransaction newCheckedTransaction() {
        return new YoudaoStaticsTransaction(2302);
    }

    protected YoudaoStaticsTransaction(int type) {
        super(type);
        connectivityManager = (ConnectivityManager) ContextUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    protected void onEvent(int event, Object e) {

    }

    private boolean isWifiConnected() {
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // CONNECTING also counts, so "wifi" is reported while the Wi-Fi link is still being set
        // up.
        return info != null && (info.getState() == NetworkInfo.State.CONNECTED || info.getState() == NetworkInfo.State.CONNECTING);
    }

    private String getNetworkType() {
        // Resolution order: "wifi" if connected, else the subtype name of the active network, else
        // "unknown".
        String type = "unknown";
        if (isWifiConnected()) {
            type = "wifi";
        } else {
            NetworkInfo info = null;
            // If this call throws, info stays null and the type remains "unknown".
            try {
                info = connectivityManager.getActiveNetworkInfo();
            } catch (Exception e) {
            }
            if (info != null && info.getSubtypeName() != null) {
                type = info.getSubtypeName();
            }
        }
        return type;
    }

    // Physical screen size in inches, as "width*height"
    private String getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // Uses double division. Example: 1080x1920 px at 480 dpi gives "2.25*4.0".
        return String.valueOf(1.0 * dm.widthPixels / dm.densityDpi)
                + "*" + String.valueOf(1.0 * dm.heightPixels / dm.densityDpi);
    }

    private String getScreenResolution(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // Raw pixel counts of the default display, for example "1080*1920".
        return String.valueOf(dm.widthPixels) + "*" + String.valueOf(dm.heightPixels);
    }

    @Override
    public void execute() {
        THttpRequest request = new PrisHttpRequest(logReportUrl, THttpMethod.POST);
        // LinkedList keeps insertion order, so the form fields are encoded in exactly the order
        // added below.
        List<NameValuePair> data = new LinkedList<NameValuePair>();
        data.add(new BasicNameValuePair("vendor", "yuedu_lite"));
        data.add(new BasicNameValuePair("imei", PhoneUtil.getDeviceId2(ContextUtil.getContext())));
        // The OS release string goes under the key "mid"; "phoneVersion" gets the literal platform
        // name.
        data.add(new BasicNameValuePair("mid", Build.VERSION.RELEASE));
        data.add(new BasicNameValuePair("model", Build.MODEL));
        data.add(new BasicNameValuePair("phoneVersion", "android"));
        data.add(new BasicNameValuePair("size", getScreenSize(ContextUtil.getContext())));
        // dpi comes from the resources' DisplayMetrics, unlike the size and resolution helpers,
        // which query the WindowManager's default display.
        DisplayMetrics metrics =  ContextUtil.getContext().getResources().getDisplayMetrics();
        data.add(new BasicNameValuePair("dpi", String.valueOf(metrics.densityDpi)));
        data.add(new BasicNameValuePair("resolution", getScreenResolution(ContextUtil.getContext())));
        data.add(new BasicNameValuePair("net", getNetworkType()));

        // Only codes 2301 and 2302 add an action field. The factories create only these two codes.
        if (getType() == 2301) {
            data.add(new BasicNameValuePair("action", "yuedu_guide_show"));
        } else if (getType() == 2302) {
            data.add(new BasicNameValuePair("action", "yuedu_guide_checked"));
        }
        try {
            // The fields are sent as an application/x-www-form-urlencoded body in UTF-8.
            request.setEntity(new UrlEncodedFormEntity(data, "utf-8"));
        } catch (UnsupportedEncodingException e) {
        }
        sendResult(request);
    }

    @Override
    protected void onComplete(int event, Object e) {

    }
}
