// Stand-in for the NetEase Android extension library (used by the Triton APM SDK): an action on two arguments.
package com.netease.android.extension.func;

public interface NFunc2<A, B> {
    void call(A a, B b);
}
