/*
 * Holds the authority, URIs and column names that the offline provider and its open helper share,
 * so both use the same strings.
 */
package com.netease.pris.provider.offline;

import android.net.Uri;
import android.provider.BaseColumns;

import com.netease.pal.pris.provider.authority.AuthorityName;

public class OfflineSQLiteTables {
    public static final String authority = AuthorityName.offAuthority;

    /**
     * Matches the rawquery pattern in the provider, where the selection is executed as raw SQL.
     */
    public static final Uri rawQueryUri = Uri.parse("content://" + authority + "/rawquery");

    public interface TableOfflineArticle extends BaseColumns {
        public static final String TABLE_NAME = "off_article";
        /**
         * Base for the row URIs that insert returns by appending the new _id.
         */
        public static final Uri articleUri = Uri.parse("content://" + authority
                + "/" + TABLE_NAME);
        public static final Uri contentUriMulti = Uri.parse("content://" + authority
                + "/" + TABLE_NAME+"/multi");

        public static final String A_ACCESS_COUNT = "access_c";// 阅读数
        public static final String I_COUNT = "imgs_c";// 图片数
        public static final String A_TYPE = "a_type";// 文章类型
        public static final String A_SLOGAN = "slogan";// 口号
        public static final String B_COUNT= "bump_c";// 赞
        public static final String SPECIAL_IMG = "special_img";// 特殊图片
        public static final String SUB_TITLE = "sub_title";// 栏目标题
        public static final String SUB_ID = "sub_id";// 栏目ID
    
    }

}
