package com.netease.network.model;

/**
 * Receives a request's outcome: onSuccess with the result, onError with the failure.
 */
public interface ICallBack<S,F> {
    //正确
    void onSuccess(S t);
    //错误
    void onError(F f);
}
