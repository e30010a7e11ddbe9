// Stand-in for the NetEase Android extension library (used by the Triton APM SDK): a function of one argument.
package com.netease.android.extension.func;

public interface NFunc1R<T, R> {
    R call(T t);
}
