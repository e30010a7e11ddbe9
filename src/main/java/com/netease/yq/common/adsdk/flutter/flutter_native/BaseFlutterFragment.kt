/*
 * Plain FlutterFragment subclass that adds no behaviour of its own.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native

import io.flutter.embedding.android.FlutterFragment

class BaseFlutterFragment : FlutterFragment()
