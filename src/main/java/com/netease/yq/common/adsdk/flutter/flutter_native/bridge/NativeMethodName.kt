/*
 * Names of the native handlers that Flutter can call. FlutterBridge's register functions pick
 * constants by the "b_", "c_" or "t_" prefix in declaration order, and ContainerBridge files each
 * one under its group and module_action part. Every name needs at least three underscore parts, or
 * debug-mode registration and getActionName throw. A prefix with no MethodGroup constant makes
 * getGroupName throw.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native.bridge

enum class NativeMethodName : IMethodName<MethodGroup> {
  /**
   * Container
   */

  c_network_requestNetwork,
  /**
   * c_user_userData and b_user_userData share the action "user_userData" but sit in different
   * GroupMethods because their groups differ.
   */
  c_user_userData,
  c_user_bindPhone,
  c_view_pushPage,
  c_view_dismissPage,
  c_view_pageDisposed,
  c_view_clearBackgroundColor,

  //embedView需要同步顶部弹窗的高度以及弹窗的开关
  c_view_embedNoticePop,

  //embedView滚动时设置假滚动参数
  c_view_scrollFakePlatformView,
  //embedView动画偏移时设置假偏移参数
  c_view_animatedFakePlatformView,
  c_view_addFakePlatformView,
  c_view_removeFakePlatformView,

  //flutter需要竖屏dp的时候使用
  c_view_screenDP,

  /**
   * c_data_setValueForKey resolves to group c, action "data_setValueForKey".
   */
  c_data_setValueForKey,
  c_data_getValueForKey,

  c_device_getDeviceId,
  c_data_generalUUID,

  //各个端统一管理临时数据存储
  c_data_getTempData,
  c_data_setTempData,
  c_data_removeTempData,

  //主题
  c_theme_currentAppThemeMode,

  //打点上报
  c_track_trackEvent,
  c_track_newTrackEvent,
  c_track_trackTimer,

  //日志记录
  c_log_writeLog,
  c_log_errorLog,

  /**
   * native相关
   */
  c_show_showToast,
  c_show_showLoading,
  c_show_hideLoading,
  c_show_showNetworkError,

  /**
   * 老容器
   */
  c_view_heightChanged,

  /**
   * B端推flutter
   */

  //获取nos图片
  b_resource_getNosImage,

  //上传文件
  b_resource_uploadFile,

  //签名认证返回
  b_user_getSignAuth,

  //获取用户数据
  b_user_userData,

  //隐藏指引toast
  b_view_hideGuideToast,

  //更新用户肖像
  b_data_portraitData,

  //分享
  b_share_share,

  b_post_setPostDetailData,
  //帖子点赞
  b_post_like,
  b_post_comment,

  //首页推荐流
  b_post_recommend,

  //删除帖子
  b_post_enterErase,
  /**
   * ssp
   */
  //展示、点击 广告获得奖励
  b_ad_awardStatus,

  //奖励上报
  b_ad_reportData,
  //加载下一广告
  b_ad_loadNextAd,

  /*
  礼物
   */
  //惊喜盒子显示
  b_surprisebox_showed,

  //android 全量升级
  b_setting_upgradeApp,

  //接受送出的礼物
  b_gift_sendGift,

  /**
   * 图集原生和flutter交互
   */
  b_largepic_tryToSaveImage,
  b_largepic_handleImageData,
  b_largepic_cantscreenshot,
  b_largepic_showMoreContent,
  b_largepic_setTransform,
  b_largepic_changeImageIndex,
  b_largepic_willEnter,
  b_largepic_didEnter,
  b_largepic_willExit,
  b_largepic_didExit,
  b_largepic_showDoubleTapLikeGuide,
  b_largepic_f2nchangePicShowType,
  b_largepic_pageTurning,
  b_largepic_changeSupportDirection,
  b_largepic_pcommentsData,
  /**
   * This name sits among the largepic names, but its group and action come from the name alone:
   * group b, action "user_isUserLogined".
   */
  b_user_isUserLogined,

  //滚动至顶部/底部
  b_scroll_scrollOffset,

  b_immersive_scrollPost,

  //出现收藏弹窗
  b_immersive_showCollectionPop,

  b_largepic_changeNaviBarShow,
  b_largepic_showAddComment,

  //flutter调用native的JsBridge
  b_webview_f2nJsBridge,

  //trace
  t_immersive_flutterTrace,
  /**
   * t_immersive_flutterTrace is the only "t_" constant, so registerTGroupCallbacks registers
   * exactly one method.
   */
  ;

  override fun parseGroup(groupName: String): MethodGroup {
    return MethodGroup.valueOf(groupName)
  }
}
