/*
 * Holds three parallel arrays indexed by share type 0 to 18: an icon drawable, a title string and
 * an item view id for each share target. ShareContainerView orders these indices, and
 * ShareListAdapter reads all three arrays at the same index. An entry added to one array must
 * therefore go at the same position in the other two. The arrays are public and non-final.
 */
package com.netease.library.ui.base.share;

import com.netease.pris.base.R;

/**
 * 分享卡片常量支持类
 */

public class ShareConstant {

    /**
     * The trailing numbers mark each index; indices 13 and 14 share the same drawable, and an
     * index past 18 throws ArrayIndexOutOfBoundsException in the adapter.
     */
    public static int[] iconResIds = new int[]{
            R.drawable.rss_share_icon_weixinquan,//0
            R.drawable.rss_share_icon_weixin,//1
            R.drawable.rss_share_icon_yixinquan,//2
            R.drawable.rss_share_icon_yixin,//3
            R.drawable.rss_share_icon_sina,//4
            R.drawable.rss_share_icon_yueduquan,//5
            R.drawable.rss_share_icon_qq,//6
            R.drawable.rss_share_icon_kongjian,//7
            R.drawable.rss_share_icon_sixin,//8
            R.drawable.rss_share_icon_email,//9
            R.drawable.rss_share_icon_tengxun,//10
            R.drawable.rss_share_icon_yixinmark,//11
            R.drawable.rss_share_icon_youdao,//12
            R.drawable.rss_share_icon_yingxiangbiji,//13
            R.drawable.rss_share_icon_yingxiangbiji,//14
            R.drawable.rss_share_icon_message,//15
            R.drawable.rss_share_icon_more,//16
            R.drawable.rss_share_icon_lofter,//17
            R.drawable.rss_share_icon_alipay,//18
    };

    /**
     * Same order as iconResIds; for example, index 6 pairs rss_share_icon_qq with
     * weibo_type_qqfriend_name_text, and index 7 pairs rss_share_icon_kongjian with
     * weibo_type_qqzone_name_text.
     */
    public static int[] titleResIds = new int[]{
            R.string.share_weixinpy,
            R.string.share_weixin,
            R.string.share_yixinpy,
            R.string.share_yixin,
            R.string.weibo_type_sina_name_text,
            R.string.share_dongtai,
            R.string.weibo_type_qqfriend_name_text,
            R.string.weibo_type_qqzone_name_text,
            R.string.share_sixin,
            R.string.share_mail,
            R.string.weibo_type_tencent_name_text,
            R.string.share_yixin_collect,
            R.string.share_yd,
            R.string.share_evernote,
            R.string.share_evernoteworld,
            R.string.share_message,
            R.string.share_more,
            R.string.share_lofter,
            R.string.share_alipay,

    };

    /**
     * 各分享条目的View id
     */
    public static int[] viewIds = new int[]{
            1862270976,
            1862270977,
            1862270978,
            1862270979,
            1862270980,
            1862270981,
            1862270982,
            1862270983,
            1862270984,
            1862270985,
            1862270986,
            1862270987,
            1862270988,
            1862270989,
            1862270990,
            1862270991,
            1862270997,
            1862270998,
            1862270999,
    };
}
