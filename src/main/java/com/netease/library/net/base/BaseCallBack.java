/*
 * Adapts the network layer's untyped callback into typed hooks: onResponse casts the result to S
 * and calls onSuccess, while onFailure casts it to ResponseError, logs it through dispatchError,
 * then calls onError.
 */
package com.netease.library.net.base;

import com.netease.Log.NTLog;
import com.netease.network.model.ICallBack;
import com.netease.network.model.ResponseError;

public abstract class BaseCallBack<S> implements ICallBack<S, ResponseError> {

    public void onFailure(Object result) {
        dispatchError((ResponseError) result);
    }

    public void onResponse(Object result) {
        onSuccess((S) result);
    }

    public void dispatchError(ResponseError e) {
        NTLog.log("BaseCallBack", e.toString());
        onError(e);
    }

    public abstract void onError(ResponseError e);

    public abstract void onSuccess(S o);
}
