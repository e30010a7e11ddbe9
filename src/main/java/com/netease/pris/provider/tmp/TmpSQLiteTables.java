package com.netease.pris.provider.tmp;

import android.net.Uri;
import android.provider.BaseColumns;

import com.netease.pal.pris.provider.authority.AuthorityName;

public class TmpSQLiteTables {
    
    /**
     * Every URI below is built from this value when the class loads, so all of them share one
     * authority.
     */
    public static final String authority = AuthorityName.tmpAuthority;
    
    public static final Uri rawQueryUri = Uri.parse("content://" + authority + "/rawquery");
    
    public interface TableTmpInformationFlowRefreshTimeItem extends BaseColumns {
        public static final Uri contentUri = Uri.parse("content://" + authority + "/tmp_information_flow_refresh_time_items");

    }
    
    public interface TableTmpInformationFlowUuidItem extends BaseColumns {
        public static final Uri contentUri = Uri.parse("content://" + authority + "/tmp_information_flow_uuid_items");
    }
    
    public interface TableTmpAdItem extends BaseColumns {
        public static final Uri contentUri = Uri.parse("content://" + authority + "/tmp_ad_items");
    }
    
    public interface TableTmpSocialItem extends BaseColumns {
        public static final Uri contentUri = Uri.parse("content://" + authority + "/tmp_social_item");
    }
    
    public interface TableTmpSubscribeItem extends BaseColumns {
        public static final Uri contentUri = Uri.parse("content://" + authority + "/tmp_subscribe_item");
        
    }
    /**
     * Articles get three URIs: the plain tmp_article path, a tmp_article_no_notify path, and
     * tmp_article/multi, which nests under the plain path.
     */
    public interface TableTmpArticle extends BaseColumns {
        public static final Uri articleUri = Uri.parse("content://" + authority
                + "/tmp_article");

        public static final Uri articleNoNotifyUri = Uri
                .parse("content://" + authority + "/tmp_article_no_notify");

        public static final Uri multiArticleUri = Uri.parse("content://"
                + authority + "/tmp_article/multi");
    }
}
