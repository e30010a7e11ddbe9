/*
 * Lists the Flutter routes native code can open, each tying a route name to its fullscreen flag.
 * The other parameters keep their defaults. Enum constants are single shared instances, so a value
 * assigned to a var field such as routeParams, scene or requestId stays on that constant for later
 * openings unless it is replaced.
 */
package com.netease.yq.common.adsdk.flutter.flutter_native.interfaces

import com.netease.yq.common.adsdk.flutter.flutter_native.sp_key_stragegy.IFlutterSpKeyStrategy
import com.netease.yq.common.adsdk.model.IRouteParams

/**
 * routeParams与mapRouteParams传一个即可
 */
enum class RouteConfig (val routeName:String,
                        var routeParams: IRouteParams? = null,
                        var mapRouteParams: HashMap<String, Any?>?=null,
                        var scene:String? = null,
                        var openTime:String? = null,
                        var requestId: String? = null,
                        private val isPopup:Int = 0, // 0为非全屏，1为全屏
                        private val spKeyStrategy: IFlutterSpKeyStrategy? = null,
                        private val blockBackKey: Boolean = false, // 是否拦截返回键
                        private val forceDarkMode: Boolean = false // 是否强制进行黑色背景
) {

    /**
     * These underscore-named routes have one fullscreen page; the dialog and alert routes are not
     * fullscreen.
     */
    Yq_incentive_ad_page("yq_incentive_ad_page", isPopup = 1),
    Yq_incentive_ad_dialog("yq_incentive_ad_dialog", isPopup = 0),
    Yq_post_detail_ad_dialog("yq_post_detail_ad_dialog", isPopup = 0),
    Yq_reward_alert_info("yq_reward_alert_info", isPopup = 0),

    /**
     * A camelCase set of route names following the same fullscreen pattern, plus a fullscreen
     * AccessorySettingPage.
     */
    IncentiveAdPage("incentiveAdPage", isPopup = 1),
    IncentiveAdPopupView("incentiveAdPopupView", isPopup = 0),
    PostDetailAdPopupView("postDetailAdPopupView", isPopup = 0),
    ActivityRewardPopup("activityRewardPopup", isPopup = 0),
    AccessorySettingPage("accessorySettingPage", isPopup = 1),
}
