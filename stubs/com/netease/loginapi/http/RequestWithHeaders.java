// Stand-in for the sign-in SDK's parameter object that carries its own headers.
package com.netease.loginapi.http;

import com.netease.urs.android.http.Header;

import java.util.List;

public interface RequestWithHeaders {

    List<Header> getHeaders();
}
