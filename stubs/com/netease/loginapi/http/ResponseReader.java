// Stand-in for the sign-in SDK's response reader (body to result object).
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSException;
import com.netease.urs.android.http.HttpResponse;

public interface ResponseReader {

    Object findBizError(HttpResponse resp) throws URSException;

    Object read(URSHttp.HttpCommsBuilder<?, ?> builder, HttpResponse resp) throws URSException;
}
