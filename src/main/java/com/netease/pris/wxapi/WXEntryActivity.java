/*
 * Receives WeChat SDK callbacks: each intent that starts or reaches this activity is handed to the
 * app's shared IWXAPI, which calls back onReq or onResp on this instance. Login results
 * (SendAuth.Resp) go on to PrisWXEntryActivity, while share results (SendMessageToWX.Resp) go to
 * every listener in a static set that other code fills through addResponseListener. onResp
 * finishes the activity for any response, and a failure while handling an intent also finishes it.
 */
package com.netease.pris.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.pris.activity.PrisWXEntryActivity;
import com.netease.pris.app.PrisAppLike;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashSet;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static, so registrations outlive any one activity instance and stay until
     * removeResponseListener drops them.
     */
    private static HashSet<OnWXResponseListener> responseListeners = new HashSet<OnWXResponseListener>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from reaching the shared api or handling the intent finishes the activity
        // instead of leaving it open with nothing to show.
        try {
            PrisAppLike.Instance().getIWXAPI().handleIntent(getIntent(), this);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Replaces the stored intent so later getIntent calls see the redelivered one rather
            // than the one that created the activity.
            setIntent(intent);
            PrisAppLike.Instance().getIWXAPI().handleIntent(intent, this);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Empty, and unlike onResp it does not call finish.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp != null && resp instanceof SendAuth.Resp) {
            PrisWXEntryActivity.launchWeiXinBindActivityWithResp(this, (SendAuth.Resp) resp);
        } else if (resp != null && resp instanceof SendMessageToWX.Resp) {
            // Every listener hears every share result; each can compare the transaction with the
            // string WXShareUtil returned when it sent its own request.
            for (OnWXResponseListener listener : responseListeners) {
                // An errCode of 0 counts as success; any other value goes to onError with the
                // SDK's error text.
                if (resp.errCode == 0) {
                    listener.onSuccess(resp.transaction);
                } else {
                    listener.onError(resp.transaction, resp.errStr);
                }
            }
        }
        // Reached for null and unmatched response types too.
        finish();
    }

    public static void addResponseListener(OnWXResponseListener listener) {
        // Null listeners are ignored and a listener already in the set is not added twice.
        if (listener != null && !responseListeners.contains(listener)) {
            responseListeners.add(listener);
        }
    }

    public static void removeResponseListener(OnWXResponseListener listener) {
        responseListeners.remove(listener);
    }

    public interface OnWXResponseListener {
        void onSuccess(String transaction);

        void onError(String transaction, String errorMessage);
    }
}
