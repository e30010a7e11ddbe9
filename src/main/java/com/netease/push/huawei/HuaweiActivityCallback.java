/*
 * Starts the HMS connection and the token request when the application's main activity is created,
 * and reports the outcome to an HMSCallback. HuaweiPushClient registers it as an activity
 * lifecycle listener and passes in the main activity class and itself. Only onActivityCreated has
 * any effect, and it matches activities by fully qualified class name. SDK result codes are
 * logged, and in debug mode a successful token request also shows a toast.
 */
package com.netease.push.huawei;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.netease.push.core.PushConfig;
import com.netease.push.core.base.UnityPushContext;
import com.netease.push.core.log.UnityLog;
import com.netease.push.core.utils.ToastUtil;

public class HuaweiActivityCallback implements Application.ActivityLifecycleCallbacks {
    public static final String logTag = HuaweiActivityCallback.class.getSimpleName();

    private HMSCallback callback;
    /**
     * Compared with activity.getClass().getName(), so a subclass of the main activity does not
     * match.
     */
    private String mainClassName;

    /**
     * The class is required, and null throws IllegalArgumentException. The callback may be null,
     * and every use of it is guarded.
     */
    public HuaweiActivityCallback(Class<?> clazz, HMSCallback callback){
        if (clazz == null) {
            throw new IllegalArgumentException("Class null! You should call setMainClass before initContext!");
        }
        mainClassName = clazz.getName();
        this.callback = callback;
    }


    @Override
    public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
        // Runs on every creation of the main activity, including recreation after a configuration
        // change, so connect and getToken can be requested more than once.
        if(activity.getClass().getName().equals(mainClassName)) {
            // The connect result code i is only logged, and onConnectSuccess is invoked whatever
            // its value.
            HMSAgent.connect(activity, new ConnectHandler() {
                @Override
                public void onConnect(int i) {
                    UnityLog.logInfo(logTag, "HMS connect end: "+i);
                    if(callback != null) {
                        callback.onConnectSuccess();
                    }
                }
            });

            // Requested right after connect is started rather than from inside onConnect, so the
            // two requests are not chained here.
            HMSAgent.Push.getToken(new GetTokenHandler() {
                @Override
                public void onResult(int rtnCode) {
                    // Only rtnCode 0 counts as success. Any other code, for example 1, goes to
                    // onTokenFailure.
                    if (rtnCode == 0) {
                        UnityLog.logInfo(logTag, String.format("getToken success"));
                        if(callback != null) {
                            callback.onTokenSuccess();
                        }
                        if(PushConfig.isDebug()) {
                            // The runnable keeps a reference to the created activity until it runs
                            // and uses it as the toast's context.
                            UnityPushContext.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(activity, "huawei registered", Toast.LENGTH_SHORT, Gravity.TOP);
                                }
                            });
                        }
                    } else {
                        UnityLog.logInfo(logTag, String.format("getToken failure"));
                        if(callback != null) {
                            callback.onTokenFailure();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if(activity.getClass().getName().equals(mainClassName)) {
        }
    }
}
