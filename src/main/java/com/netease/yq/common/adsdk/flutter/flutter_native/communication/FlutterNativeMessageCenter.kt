/*
 * Keeps one weakly referenced lifecycle listener per id: registering again replaces the old one,
 * and a collected listener stays as an entry until unregister.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native.communication

import com.netease.yq.common.adsdk.flutter.flutter_native.interfaces.IFlutterLifecycleListener
import java.lang.ref.WeakReference

object FlutterNativeMessageCenter {

    private val listeners = hashMapOf<String,WeakReference<IFlutterLifecycleListener>>()

    fun register(
        uniqueId: String,
        l:IFlutterLifecycleListener){
        listeners[uniqueId] = WeakReference(l)
    }

    fun unregister(uniqueId: String){
        listeners.remove(uniqueId)
    }

}
