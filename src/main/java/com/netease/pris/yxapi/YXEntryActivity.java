/*
 * Receives Yixin SDK callbacks in an activity that supplies the app's shared IYXAPI from a(). For
 * each SendMessageToYX.Resp, every listener in a static set is told the outcome: onSuccess with
 * resp.c when resp.a is 0, otherwise onError with resp.c and resp.b. Any response finishes the
 * activity, while requests are ignored.
 */
package com.netease.pris.yxapi;

import com.netease.pris.app.PrisAppLike;

import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.BaseYXEntryActivity;
import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;

import java.util.HashSet;

public class YXEntryActivity extends BaseYXEntryActivity {

    /**
     * Static, so registrations outlive each activity instance until removeResponseListener drops
     * them.
     */
    private static HashSet<OnYXResponseListener> responseListeners = new HashSet<OnYXResponseListener>();

    @Override
    public void a(BaseReq req) {

    }

    @Override
    public void a(BaseResp resp) {
        if (resp != null && resp instanceof SendMessageToYX.Resp) {
            for (OnYXResponseListener listener : responseListeners) {
                if (resp.a == 0) {
                    listener.onSuccess(resp.c);
                } else {
                    listener.onError(resp.c, resp.b);
                }
            }
        }
        finish();
    }

    @Override
    protected IYXAPI a() {
        return PrisAppLike.Instance().getIYXAPI();
    }

    public static void addResponseListener(OnYXResponseListener listener) {
        // Null listeners are ignored and a listener already present is not added twice.
        if (listener != null && !responseListeners.contains(listener)) {
            responseListeners.add(listener);
        }
    }

    public static void removeResponseListener(OnYXResponseListener listener) {
        responseListeners.remove(listener);
    }

    public interface OnYXResponseListener {

        void onSuccess(String transaction);

        void onError(String transaction, String errorMessage);
    }
}
