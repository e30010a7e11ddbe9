/*
 * Receives an engine id together with its FlutterEngine through onEngineCreated.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native.bridge

import io.flutter.embedding.engine.FlutterEngine

interface IEngineCallback {
  fun onEngineCreated(engineId: String, flutterEngine: FlutterEngine)
}
