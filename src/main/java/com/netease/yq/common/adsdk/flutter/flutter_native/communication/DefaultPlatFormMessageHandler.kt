/*
 * Supplies the bodiless platform message handler that FlutterEngineManager attaches to every
 * engine it creates.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native.communication

import io.flutter.embedding.engine.systemchannels.PlatformChannel

class DefaultPlatFormMessageHandler : PlatformChannel.PlatformMessageHandler
