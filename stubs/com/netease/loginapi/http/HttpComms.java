// Stand-in for the sign-in SDK's synchronous http interface.
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSException;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.HttpEntity;
import com.netease.urs.android.http.HttpExecutor;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpRequest;
import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.NameValuePair;

import java.util.List;

public interface HttpComms {

    HttpResponse execute(HttpRequest request) throws URSException;

    HttpResponse get(String url, List<NameValuePair> parameters) throws URSException;

    HttpResponse post(String url, HttpEntity entity) throws URSException;

    HttpExecutor getHttpExecutor();

    <T> T read(HttpMethod method, String url, Object parameter) throws URSException;

    void setHttpConfig(HttpConfig config);
}
