package com.netease.framework.http;

/** The HTTP method of a THttpRequest. */
public enum THttpMethod {
    GET, POST, PUT, DELETE, HEAD, OPTIONS
}
