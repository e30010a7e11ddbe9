/*
 * Empty marker type; ContainerBridge stores callbacks only through weak references.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native.bridge

interface IMethodCallback {
}
