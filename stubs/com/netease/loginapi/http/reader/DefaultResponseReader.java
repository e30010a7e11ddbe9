// Stand-in for the sign-in SDK's default reader: a JSON body whose "code" is not 200/201 is a
// business error (unless the builder's conditions are cleared); otherwise the body is read as the wanted type (String, JSONObject, or by Gson).
package com.netease.loginapi.http.reader;

import com.google.gson.Gson;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.URSHttp;
import com.netease.urs.android.http.HttpResponse;

import org.json.JSONObject;

public class DefaultResponseReader implements ResponseReader {

    private String body;

    @Override
    public Object findBizError(HttpResponse resp) throws URSException {
        try {
            JSONObject json = new JSONObject(body(resp));
            int code = json.optInt("code", 200);
            if (code != 200 && code != 201) {
                return URSException.ofBisuness(code, json.optString("msg"));
            }
        } catch (org.json.JSONException e) {
            return null;
        }
        return null;
    }

    @Override
    public Object read(URSHttp.HttpCommsBuilder<?, ?> builder, HttpResponse resp) throws URSException {
        Object error = builder.isVerify() ? findBizError(resp) : null;
        if (error != null) {
            throw (URSException) error;
        }
        Class<?> want = builder.getWant();
        String text = body(resp);
        try {
            if (want == null || want == String.class) {
                return text;
            }
            if (want == JSONObject.class) {
                return new JSONObject(text);
            }
            return new Gson().fromJson(text, want);
        } catch (Exception e) {
            throw URSException.ofIO(1023, "解析返回数据失败");
        }
    }

    private String body(HttpResponse resp) throws URSException {
        if (body == null) {
            try {
                body = resp.getResponseAsString("UTF-8");
            } catch (java.io.IOException e) {
                throw URSException.from(e);
            }
        }
        return body;
    }
}
