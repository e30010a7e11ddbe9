// Stand-in for the NetEase Android extension library (used by the Triton APM SDK): a module of an SDK, launched in a chain that hands on the SDK's config.
package com.netease.android.extension.modular;

public interface SDKModule<C> {

    interface Chain<C> {
        C config();

        void proceed(SDKLaunchMode launchMode, C config) throws Exception;
    }
}
