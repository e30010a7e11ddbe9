package com.netease.util.schedulers.concereinteeface;

/**
 * Unit of work for SchedulersUtil.executeCallBackWork: getResult runs on the io thread, onResult
 * gets its (non-null) value on the main thread.
 */
public interface IoworkCallBackInterface<T> {
    T getResult();

    void onResult(T result);
}
