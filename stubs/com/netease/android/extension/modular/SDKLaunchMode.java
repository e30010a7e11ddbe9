// Stand-in for the NetEase Android extension library (used by the Triton APM SDK): how a module chain is launched.
package com.netease.android.extension.modular;

public enum SDKLaunchMode {
    NORMAL
}
