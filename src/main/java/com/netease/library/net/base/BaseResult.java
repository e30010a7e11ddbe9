package com.netease.library.net.base;

/**
 * A parsed page: its data, the url of the next page (null or "" when none), an extra object and a second one.
 */
public class BaseResult<T> {

    private T data;
    private String nextUrl;
    private Object extra;
    private Object secondExtra;

    public BaseResult(T data, String nextUrl) {
        this.data = data;
        this.nextUrl = nextUrl;
    }

    public T getData() {
        return data;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public Object getSecondExtra() {
        return secondExtra;
    }

    public void setSecondExtra(Object secondExtra) {
        this.secondExtra = secondExtra;
    }
}
