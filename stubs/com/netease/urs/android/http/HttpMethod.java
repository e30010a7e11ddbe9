// Stand-in for the sign-in SDK's http layer: request methods.
package com.netease.urs.android.http;

public enum HttpMethod {
    GET, POST
}
