// Stand-in for the sign-in SDK's http layer: a url-encoded form body.
package com.netease.urs.android.http.entity;

import com.netease.loginapi.http.tool.UrlUtils;
import com.netease.urs.android.http.NameValuePair;

import java.util.List;

public class UrlEncodedFormEntity extends StringEntity {

    public UrlEncodedFormEntity(List<NameValuePair> params, String charset) {
        super(UrlUtils.encode(params, charset), charset, "application/x-www-form-urlencoded; charset=" + charset);
    }
}
