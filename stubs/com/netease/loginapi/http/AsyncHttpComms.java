// Stand-in for the sign-in SDK's asynchronous http interface and its callbacks.
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSException;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.List;

public interface AsyncHttpComms {

    void get(String url, Parameterizable param);

    void get(String url, List<NameValuePair> param);

    void post(String url, Object param);

    void request(HttpMethod method, String url, Object param);

    interface AsyncCommsCallback<T> {
        void onSuccess(T response, URSHttp.AsyncCommsBuilder builder, int tag, Object arg);

        void onError(URSException e, URSHttp.AsyncCommsBuilder builder, int tag, Object arg);
    }

    interface Progress {
        void onProgress();

        void onDone(boolean success);
    }
}
