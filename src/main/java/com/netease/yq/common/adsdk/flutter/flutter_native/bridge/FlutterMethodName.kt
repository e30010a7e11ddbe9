/*
 * Names of the Dart-side methods that native code invokes. FlutterBridge sends a constant's name
 * as the channel method string, so renaming a constant changes what Flutter receives. The first
 * underscore part is the group, which parseGroup resolves.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native.bridge

enum class FlutterMethodName : IMethodName<MethodGroup> {
  /**
   * Container
   */

  //皮肤模式切换，需要同步flutter当前皮肤模式给flutter
  c_theme_updateFlutterDarkThemeMode,

  //container握手
  c_engine_handshake,

  //设置flutter生命周期事件
  c_view_setRoute,
  c_view_viewDispose,
  c_view_userTouchBack,
  c_view_hideKeyboard,

  //独立引擎fragment同步生命周期
  c_view_lifeCycle,
  c_fragment_lifeCycle,

  //embedView需要同步顶部弹窗的高度以及弹窗的开关
  c_view_embedNoticePop,

  //新手指南
  c_guide_canShowGuide_independent,
  /**
   * With four parts, getActionName keeps only the second and third, giving
   * "guide_increaseGuideShowCount", the same action as b_guide_increaseGuideShowCount.
   */
  c_guide_increaseGuideShowCount_independent,

  //下载URL对应的自定义字体
  c_font_download,

  /**
   * B端推flutter
   */

  //充值成功后，需要同步金币数量给flutter
  b_pay_coinChanged,
  //需要同步用户的背包数据给flutter
  b_update_userbag,
  //支付成功需要关闭礼物面板
  b_pay_paySuccessDismissPage,
  //解锁专辑
  b_pay_packUnlockCollection,

  //接收到新手指南的任务指令
  b_guide_onReceiveMsg,
  //增加新手指南已展示次数
  b_guide_increaseGuideShowCount,
  //发送当前的时刻
  b_guide_milestoneInteractive,
  //flutter通知新手指南是否可以展示
  b_guide_canShowGuide,
  //新手指南任务结束
  b_guide_onGuideDismiss,
  //新手指南任务开始
  b_guide_onGuideShow,

  //图集翻页点击动作
  b_largepic_actions,

  /**
   * 图集原生和flutter交互
   */
  b_largepic_n2fchangePicShowType,

  //监听scrollView的offsetY是否变化
  b_scroll_changeScrollPosition,

  //统一账号登录状态监听
  b_user_loginSuccess,

  //pid解析
  b_qcomment_parsepid,
  b_qcomment_parseXYpos,

  b_webview_n2fJsBridge,

  //评论的数量变化
  b_comment_countChange,

  //通过pid定位评论
  b_comment_pidLocation,

  //安卓保存图片进度
  b_photo_downloadProgress,

  //进页面的时候更新一下信息
  b_data_update,

  //用户是否点赞了图集底部栏
  b_largepic_like_from_article_bottom_bar,
  //用户是否点赞了图集底部栏
  b_largepic_upvote_from_article_bottom_bar,

  //升级
  b_ad_upToGrade,
  //跳转广告地址
  b_ad_clickJump,
  //广告平台状态
  b_ad_platformStatus,
  /**
   * The semicolon ends the constant list so that members can follow.
   */
  ;

  override fun parseGroup(groupName: String): MethodGroup {
    // valueOf maps "c" to MethodGroup.c and throws IllegalArgumentException for a prefix with no
    // matching constant.
    return MethodGroup.valueOf(groupName)
  }
}
