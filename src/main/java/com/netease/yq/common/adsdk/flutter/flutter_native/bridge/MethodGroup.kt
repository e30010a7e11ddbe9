package com.netease.yq.common.adsdk.flutter.flutter_native.bridge

// Constant names are looked up by the method name prefix via valueOf
enum class MethodGroup : IMethodGroup<MethodGroup> {
  //flutter容器配置
  c,

  //业务功能所需
  b,

  //监控
  t,
}
