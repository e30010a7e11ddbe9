/*
 * Keeps process-wide HMS agent state in two static flags and connects lazily. connectWithListener
 * first initialises the agent if needed. It answers at once when already connected; otherwise it
 * asks HMSAgent to connect and records whether the result code was zero. Once true, connected
 * stays true until init runs again and resets it.
 */
package com.netease.pris.pay.huawei;

import android.app.Activity;
import android.app.Application;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.netease.Log.NTLog;
import com.netease.pris.app.PrisAppLike;

public class HuaweiService {

    public interface OnServiceConnectListener {
        void onConnected(boolean success);
    }

    private static boolean initialized = false;
    private static boolean connected = false;

    public static boolean isConnected() {
        return connected;
    }

    public static void init(Application application, Activity activity) {
        // Stores the agent's init result but always clears connected, so any earlier connection is
        // forgotten.
        initialized = HMSAgent.init(application,activity);
        NTLog.e("HuaweiService", "initHMS: " + initialized);
        connected = false;
    }

    public static void checkUpdate(final Activity activity) {
        HMSAgent.checkUpdate(activity, new CheckUpdateHandler() {
            @Override
            public void onResult(int rst) {
                NTLog.e("HuaweiService", "checkUpdate: " + rst);
            }
        });
    }

    public static void connect(Activity activity, final boolean autoCheckUpdate) {
        connectWithListener(activity, autoCheckUpdate, null);
    }

    public static void connectWithListener(final Activity activity, final boolean autoCheckUpdate, final OnServiceConnectListener listener) {
        if (!initialized) {
            init(PrisAppLike.getApp(),activity);
        }
        if (connected) {//首次连接成功后，认为一直保持连接
            if (listener != null) {
                listener.onConnected(true);
            }
        } else {
            // If HMSAgent.connect throws, the exception is dropped and the listener is never
            // called. Callers waiting on it, such as HuaweiPay, then get no answer.
            try {
                HMSAgent.connect(activity, new ConnectHandler() {
                    @Override
                    public void onConnect(int i) {
                        // Only result code 0 counts as connected: code 0 sets true and any other
                        // code sets false.
                        connected = i == 0;
                        NTLog.e("HuaweiService", "onConnect: " + i);

                        // The update check runs whatever the connect result was.
                        if (autoCheckUpdate) {
                            checkUpdate(activity);
                        }

                        if (listener != null) {
                            listener.onConnected(connected);
                        }
                    }
                });
            } catch (Exception e) {//连接异常时忽略
            }
        }
    }
}
