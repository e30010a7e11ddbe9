/*
 * Keeps a static table of URI scheme prefixes and opens a URI in an external app when it starts
 * with one of them. The table maps a key to a list of prefixes and is filled once in the static
 * initializer; only the prefixes are ever read, never the keys. tryOpenKnownScheme scans every
 * prefix and, on the first match, passes the URI to openUri. openUri builds a VIEW intent with
 * createViewIntent, asks canResolveIntent whether any activity can handle it, and only then starts
 * it.
 */
package com.netease.wm.util.appjump;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用跳转第三方APP工具类
 *
 * 收录当前各个APP，跳转APP的页面scheme
 * 以及实现跳转
 *
 */
public class JumpUtil {

    /**
     * Filled only in the static block below and afterwards only read. Each value comes from
     * schemesOf, so it is never null.
     */
    private static Map<String, ArrayList<String>> appSchemes = new HashMap<>();

    static {
        //阅读
        appSchemes.put("yuedu", yueduSchemes());
        appSchemes.put("jindong", jindongSchemes());
        //微信支付
        appSchemes.put("wechat", wechatSchemes());
        appSchemes.put("taobao", taobaoSchemes());
        appSchemes.put("tmall", tmallSchemes());
        appSchemes.put("dingding", dingdingSchemes());
        //支付宝和咸鱼
        appSchemes.put("zhifubao", zhifubaoSchemes());
        appSchemes.put("idlefish", idlefishSchemes());
        //飞猪
        appSchemes.put("flypig", flypigSchemes());
        appSchemes.put("juhuasuan", juhuasuanSchemes());
        appSchemes.put("youku", youkuSchemes());
        appSchemes.put("kaola", kaolaSchemes());
        appSchemes.put("yanxuan", yanxuanSchemes());
    }

    //阅读
    private static ArrayList<String> yueduSchemes() {
        return schemesOf("neteasereaderuri://");
    }

    // 京东商城
    private static ArrayList<String> jindongSchemes() {
        return schemesOf("openapp.jdmobile://");
    }

    // 微信
    private static ArrayList<String> wechatSchemes() {
        return schemesOf("weixin://wap/pay?");
    }

    private static ArrayList<String> taobaoSchemes() {
        return schemesOf("taobao://", "tbopen://", "alitaobao://");
    }

    private static ArrayList<String> tmallSchemes() {
        return schemesOf("tmall://", "alitmall://");
    }

    // 钉钉
    private static ArrayList<String> dingdingSchemes() {
        return schemesOf("dingtalk://");
    }

    // 支付宝
    private static ArrayList<String> zhifubaoSchemes() {
        return schemesOf("alipay://", "alipays://",
                "alipayqr://", "alipaylite://", "alipayshare://", "alipaytlshare://");
    }

    // 咸鱼
    private static ArrayList<String> idlefishSchemes() {
        return schemesOf("fleamarket://");
    }

    // 飞猪
    private static ArrayList<String> flypigSchemes() {
        return schemesOf("taobaotravel://");
    }

    //聚划算
    private static ArrayList<String> juhuasuanSchemes() {
        return schemesOf("jhs://");
    }

    // 优酷视频
    private static ArrayList<String> youkuSchemes() {
        return schemesOf("youku://");
    }

    //考拉
    private static ArrayList<String> kaolaSchemes() {
        return schemesOf("kaola://");
    }

    //严选
    private static ArrayList<String> yanxuanSchemes() {
        return schemesOf("yanxuan://");
    }



    /**
     * Copies the varargs into a new mutable list. A null or empty argument gives an empty list, so
     * that entry never matches in tryOpenKnownScheme.
     */
    private static ArrayList<String> schemesOf(String... schemes) {
        ArrayList<String> list = new ArrayList<>();
        if (schemes != null && schemes.length > 0) {
            for (String s : schemes) {
                list.add(s);
            }
        }
        return list;
    }


    /**
     * Passes a null package, so the intent stays implicit and any app that handles the scheme can
     * be chosen.
     */
    public static Intent createViewIntent(String uri) {
        return createViewIntent(uri, null);
    }

    public static Intent createViewIntent(String uri, String packageName) {
        Uri uriEntity = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uriEntity);
        // An empty or null name leaves the intent unrestricted. Otherwise only that package's
        // activities are considered, both by canResolveIntent and when starting.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task. setFlags replaces any flags already set.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 查询是否可以处理指定Intent
     */
    public static boolean canResolveIntent(Context context, Intent intent){
        PackageManager pm = context.getPackageManager();
        // 只匹配可处理默认类别的Activity
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return infos != null && infos.size() > 0;
    }

    /**
     * 直接跳转
     */
    public static void openUri(Context context, String uri){

        // Any exception, for example from parsing or starting the activity, is printed and
        // swallowed. The method returns nothing, so the caller cannot tell whether a launch
        // happened.
        try {
            Intent intent = createViewIntent(uri);
            boolean canResolveResult = JumpUtil.canResolveIntent(context, intent);
            if (canResolveResult) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 尝试跳转特殊scheme页面
     */
    public static boolean tryOpenKnownScheme(Context context, String uri){
        for(Map.Entry<String, ArrayList<String>> stringArrayListEntry : appSchemes.entrySet()) {
            ArrayList<String> schemes = stringArrayListEntry.getValue();
            for(String scheme : schemes) {
                // A null or empty uri never matches, so the method returns false. Matching is a
                // case-sensitive prefix test.
                if(!TextUtils.isEmpty(uri) && uri.startsWith(scheme)) {
                    openUri(context, uri);
                    // Returns true on a prefix match even when openUri found no handler or failed.
                    return true;
                }
            }
        }

        return false;
    }
}
