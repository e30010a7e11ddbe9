/*
 * Singleton holding an optional host-supplied IFlutterDelegate; setDelegate replaces it, and
 * passing null clears it.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native

object FlutterDelegateManager : IFlutterDelegate {

    /***
     * 宿主setDelegate
     */

    private var delegate: IFlutterDelegate? = null

    fun setDelegate(delegate: IFlutterDelegate?) {
        this.delegate = delegate
    }
}
