package com.netease.yq.common.adsdk.ext

import android.content.Context
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * The app's local broadcasts, on which the SDK's views hear of the host's night mode.
 */
fun broadcastManager(context: Context): LocalBroadcastManager = LocalBroadcastManager.getInstance(context)
