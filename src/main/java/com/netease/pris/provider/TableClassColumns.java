package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.netease.pal.pris.provider.authority.AuthorityName;

public class TableClassColumns {
    /**
     * Most holders below build on this authority. The Book holders, MusicInfoBeanColumns,
     * AudioSourceColumns and ReadDurationRecordColumns use altAuthority instead, so their URIs
     * differ even where a path word looks alike.
     */
    public static final String mainAuthority = AuthorityName.defaultAuthority;
    public static final String altAuthority = AuthorityName.bookAuthority;

    public static final class WeiboAccountColumn implements BaseColumns {
        public static final Uri weiboAccountUri = Uri.parse("content://" + mainAuthority
                + "/weibo_account");

        /**
         * Maps an account type name to its code by exact, case-sensitive comparison, and null or
         * any unlisted name yields 0. Every code this returns maps back to the same name through
         * nameForType, e.g. "lofter" gives 31 and nameForType(31) gives "lofter". The reverse does
         * not always hold: code 15 is named "weixin", but "weixin" comes back here as 0.
         */
        public static final int typeFromName(String typeName) {
            int type = 0;
            if (typeName != null) {
                // intern() only returns the canonical copy of the string. Matching still uses
                // equals, so the result is the same with or without it.
                final String name = typeName.intern();
                if (name.equals("neteasemblog")) {
                    type = 1;
                } else if (name.equals("qqmblog")) {
                    type = 2;
                } else if (name.equals("sinamblog")) {
                    type = 3;
                } else if (name.equals("sohumblog")) {
                    type = 4;
                } else if (name.equals("renren")) {
                    type = 5;
                } else if (name.equals("douban")) {
                    type = 6;
                } else if (name.equals("kaixin")) {
                    type = 7;
                } else if (name.equals("youdaonote")) {
                    type = -1;
                } else if (name.equals("googlereader")) {
                    type = -2;
                } else if (name.equals("youdaoreader")) {
                    type = -3;
                } else if (name.equals("baiduwenku")) {
                    type = -4;
                } else if (name.equals("mobile")) {
                    type = -5;
                } else if (name.equals("cmcc")) {
                    type = -6;
                }else if (name.equals("lofter")) {
                	type = 31;
                }
            }
            return type;
        }

        /**
         * 微博账户类型的字符表示
         */
        public static final String shortNameForType(int type) {
            // Never returns null: only type 3 and types 15 and 16 get a specific name, and every
            // other type falls back to "other". Both 15 and 16 give "weixin" here, whereas
            // nameForType tells them apart as "weixin" and "weixincircle".
            String name = "other";
            switch (type) {
                case 3:
                    name = "sinamblog";
                    break;
                case 15:
                case 16:
                    name = "weixin";
                    break;
                default:
                    break;
            }
            return name;
        }

        /**
         * 微博账户类型的字符表示
         */
        public static final String nameForType(int type) {
            // Unlike shortNameForType, an unlisted code such as 0 or 9 leaves the name null, so
            // callers must handle a missing result.
            String name = null;
            switch (type) {
                case 3:
                    name = "sinamblog";
                    break;
                case 1:
                    name = "neteasemblog";
                    break;
                case 2:
                    name = "qqmblog";
                    break;
                case 5:
                    name = "renren";
                    break;
                case 6:
                    name = "douban";
                    break;
                case 7:
                    name = "kaixin";
                    break;
                case 17:
                    name = "sms";
                    break;

                // Codes 22 and 25 share one name, and so do 23 and 26, so the name alone cannot
                // tell which code of a pair produced it.
                case 22:
                    name = "socialcomment";
                    break;
                case 23:
                    name = "socialprivatemessage";
                    break;
                case 25:
                    name = "socialcomment";
                    break;
                case 26:
                    name = "socialprivatemessage";
                    break;

                case 14:
                    name = "qq";
                    break;

                case 19:
                    name = "qqfriend";
                    break;

                case 8:
                    name = "qqzone";
                    break;

                case 20:
                    name = "evernote";
                    break;

                case 18:
                    name = "yinxiangnote";
                    break;

                case 15:
                    name = "weixin";
                    break;
                case 16:
                    name = "weixincircle";
                    break;

                case 27:
                    name = "yixin";
                    break;
                case 28:
                    name = "yixincircle";
                    break;
                case 29:
                    name = "yixinshoucang";
                    break;
                // Code 24 maps to "other", the same text shortNameForType uses as its fallback, so
                // that string does not by itself show that a code was unlisted.
                case 24:
                    name = "other";
                    break;

                case -1:
                    name = "youdaonote";
                    break;

                case 21:
                    name = "mail";
                    break;

                case -3:
                    name = "youdaoreader";
                    break;

                case -2:
                    name = "googlereader";
                    break;

                case 4:
                    name = "sohumblog";
                    break;

                case -4:
                    name = "baiduwenku";
                    break;

                case -5:
                    name = "mobile";
                    break;
                case -6:
                    name = "cmcc";
                    break;

                case 30:
                    name = "unknown";
                    break;
                case 31:
                    name = "lofter";
                    break;
                case 32:
                    name = "alipay";
                    break;
                default:
                    break;
            }
            return name;
        }

        /**
         * 社区账号类型的code的字符串表示
         */
        public static String codeForType(int type) {
            // Returns the community code as a decimal string, e.g. type 3 gives "4" and type 2
            // gives "11". Any type not listed, including 22 and 26, gives an empty string rather
            // than null.
            String name = "";
            switch (type) {

                case 3:
                    name = "4";
                    break;
                case 27:
                    name = "2";
                    break;
                case 16:
                    name = "0";
                    break;
                case 15:
                    name = "3";
                    break;
                case 28:
                    name = "1";
                    break;
                case 14:
                    name = "10";
                    break;
                case 2:
                    name = "11";
                    break;
                case 8:
                    name = "9";
                    break;
                case 23:
                    name = "8";
                    break;
                case 25:
                    name = "6";
                    break;
                default: {
                    break;
                }
            }
            return name;
        }

        /**
         * Sorts a type into one of three flags. The negative codes -6, -5, -4, -3 and -1 give 1;
         * -2 and codes 1 through 7 give 2; everything else gives 0. For example,
         * typeFromName("googlereader") yields -2 and then flag 2, "youdaonote" yields -1 and flag
         * 1, and "lofter" at 31 gets 0.
         */
        public static final int accountFlagForType(int type) {
            final int flag;
            switch (type) {

                case -6:
                case -5:
                case -4:
                case -3:
                case -1:
                    flag = 1;
                    break;
                case -2:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    flag = 2;
                    break;
                default:
                    flag = 0;
                    break;
            }
            return flag;
        }
    }

    /**
     * typeNormal and typeSecure are public static ints without final, so any code can reassign
     * them, and every reader then sees the latest value.
     */
    public static final class AccountColumn implements BaseColumns {
        public static final Uri accountUri = Uri.parse("content://" + mainAuthority + "/account");
        public static int typeNormal = 1;
        public static int typeSecure = 2;
    }

    public static final class SubscribeColumns implements BaseColumns {
        public static final Uri subscribeUri = Uri
                .parse("content://" + mainAuthority + "/subscribe");
        public static int subscribedValue = 1;
        public static int unsubscribedValue = 0;
        public static int defaultValue = 0;
        public static int enabledValue = 1;
        /**
         * initialValue copies defaultValue once, when the class is initialized, so reassigning
         * defaultValue later leaves initialValue at the old value.
         */
        public static int initialValue = defaultValue;
    }

    public static final class OfflineColumns implements BaseColumns {
        public static final Uri offlineUri = Uri.parse("content://" + mainAuthority + "/offline");
    }

    public static final class PrisFontColumns implements BaseColumns {
        public static final Uri prisFontUri = Uri.parse("content://" + mainAuthority + "/fonts");
    }

    public static final class FavoriteColumns implements BaseColumns {
        public static final Uri favoriteUri = Uri.parse("content://" + mainAuthority + "/favorite");
    }

    public static final class StatusColumns implements BaseColumns {
        public static final Uri statusUri = Uri.parse("content://" + mainAuthority
                + "/article_status");
    }

    /**
     * Path segments are compared literally when a content URI is matched, so "cachetabable" here
     * and "conver" below must be spelled exactly as the matching provider registers them.
     */
    public static final class CacheColumns implements BaseColumns {
        public static final Uri cacheUri = Uri.parse("content://" + mainAuthority
                + "/cachetabable");
    }

    public static final class SearchColumns implements BaseColumns {
        public static final Uri searchUri = Uri.parse("content://" + mainAuthority + "/search");
    }

    public static final class ConfigColumns implements BaseColumns {
        public static final Uri configUri = Uri.parse("content://" + mainAuthority + "/config");
    }

    public static final class ConverImageColumns implements BaseColumns {
        public static final Uri converImageUri = Uri.parse("content://" + mainAuthority
                + "/conver");
    }

    /**
     * The T_ holders each build a path with a temp_ prefix under mainAuthority, separate from the
     * unprefixed paths above.
     */
    public static final class T_SearchInfoColumns implements BaseColumns {
        public static final Uri tempSearchUri = Uri.parse("content://" + mainAuthority
                + "/temp_search");
    }

    public static final class T_ArticleColumns implements BaseColumns {
        public static final Uri tempArticleUri = Uri.parse("content://" + mainAuthority
                + "/temp_article");
    }

    public static final class T_CommentColumns implements BaseColumns {
        public static final Uri tempCommentUri = Uri.parse("content://" + mainAuthority
                + "/temp_comment");
    }

    public static final class T_SubcribeColums implements BaseColumns {
        public static final Uri tempSubscribeUri = Uri.parse("content://" + mainAuthority
                + "/temp_subcribe");
    }

    /**
     * From here the Book holders switch to altAuthority. A URI built from mainAuthority with the
     * same path would not reach the same provider.
     */
    public static final class BookColumns implements BaseColumns {
        public static final Uri bookUri = Uri.parse("content://" + altAuthority + "/Book");
    }

    public static final class BookTocCatalogColumns implements BaseColumns {
        public static final Uri bookTocCatalogUri = Uri.parse("content://" + altAuthority
                + "/BookTocCatalog");
    }

    public static final class BookSectionColumns implements BaseColumns {
        public static final Uri bookSectionUri = Uri.parse("content://" + altAuthority
                + "/BookSection");
    }

    public static final class BookMarksColumns implements BaseColumns {
        public static final Uri bookMarksUri = Uri.parse("content://" + altAuthority + "/BookMarks");
    }

    public static final class BookTagsColumns implements BaseColumns {
        public static final Uri bookTagsUri = Uri.parse("content://" + altAuthority + "/BookTags");
    }

    public static final class BookBlocksColumns implements BaseColumns {
        public static final Uri bookBlocksUri = Uri.parse("content://" + altAuthority
                + "/BookBlocks");
    }
    
    public static final class BookBaoYueColumns implements BaseColumns {
        public static final Uri bookBaoYueUri = Uri.parse("content://" + altAuthority
                + "/BookBaoYue");
    }
    
    public static final class BookPageCountColumns implements BaseColumns {
        public static final Uri bookPageCountUri = Uri.parse("content://" + altAuthority
                + "/BookPageCount");
    }

    public final static class AdsColumns implements BaseColumns {
        public static final Uri adsUri = Uri.parse("content://" + mainAuthority + "/ads");
    }
    
    public static final class MsgCenterColumns implements BaseColumns {
        public static final Uri msgCenterUri = Uri.parse("content://" + mainAuthority
                + "/msgcenter");
    }
    
    public static final class MailPushColumns implements BaseColumns{
    	public static final Uri mailPushUri = Uri.parse("content://" + mainAuthority + "/mailPush");
    }

    /**
     * MusicInfoBeanColumns and AudioSourceColumns also sit under altAuthority, unlike the
     * mainAuthority holders around them.
     */
    public static final class MusicInfoBeanColumns implements BaseColumns {
        public static final Uri musicInfoBeanUri = Uri.parse("content://" + altAuthority
                + "/musicinfos");
    }

    public static final class AudioSourceColumns implements BaseColumns {
        public static final Uri audioSourceUri = Uri.parse("content://" + altAuthority
                + "/audiosource");
    }
    
    public static final class SocialLocalMessage implements BaseColumns {
		public final static Uri socialLocalMessageUri = Uri.parse("content://"
				+ mainAuthority + "/social_local_msg");
    }
    
    /**
     * The holders from here on are interfaces. Their fields are implicitly public static final,
     * and extending BaseColumns gives them _ID and _COUNT just as implementing it does for the
     * classes above.
     */
    public interface TableHeadline extends BaseColumns {
        public final static Uri headlineUri = Uri.parse("content://" + mainAuthority + "/headline");
    }
    
    public interface TableAlarm extends BaseColumns {
		public final static Uri alarmUri = Uri.parse("content://"
				+ mainAuthority + "/alarms");
    }
    
    public interface TableReadHistoryArticle extends BaseColumns {
        public final static Uri readHistoryArticleUri = Uri.parse("content://" + mainAuthority
                + "/read_history_article");
    }

    public interface TableReadHistorySubscribeItem extends BaseColumns {
        public final static Uri readHistorySubscribeItemUri = Uri.parse("content://"
                + mainAuthority + "/read_history_subscribe_item");
    }
    
    public interface TableReadBookDurationItem extends BaseColumns {
        public final static Uri readBookDurationItemUri = Uri.parse("content://"
                + mainAuthority + "/tmp_read_book_duration_items");
    }
    
    public interface TableOffSubscribe extends BaseColumns {
    	public final static Uri offSubscribeUri = Uri.parse("content://" + mainAuthority
                + "/off_my_subscribe");
    	/**
    	 * This is offSubscribeUri with one more segment, "simple". A UriMatcher needs a separate
    	 * pattern for each path to tell them apart, because a pattern for one segment count does
    	 * not match the other.
    	 */
    	public final static Uri offSubscribeSimpleUri = Uri.parse("content://" + mainAuthority
                + "/off_my_subscribe/simple");
    }
    
    /**
     * tmp_shelf_book sits under mainAuthority and is a different URI from the shelf_book URI that
     * ShelfBookColumns builds on bookShelfAuthority.
     */
    public interface TableTmpShelfBook extends BaseColumns {
        public final static Uri tmpShelfBookUri = Uri.parse("content://" + mainAuthority + "/tmp_shelf_book");
    }
    public interface TableTmpMyBook extends BaseColumns {
        public final static Uri tmpMyBookUri = Uri.parse("content://" + mainAuthority + "/tmp_my_book");
    }
    public interface TableTmpMySubscribe extends BaseColumns {
        public final static Uri tmpMySubscribeUri = Uri.parse("content://" + mainAuthority + "/tmp_my_subscribe");
    }
    public interface TableAccountSubInfo extends BaseColumns {
        public final static Uri accountSubInfoUri = Uri.parse("content://" + mainAuthority + "/account_sub_info");
    }
    /**
     * Unlike the other interfaces, this one uses altAuthority, with the path segment book_comment.
     */
    public interface ReadDurationRecordColumns extends BaseColumns {
		public final static Uri readDurationRecordUri = Uri
				.parse("content://" + altAuthority + "/book_comment");
    }
    
}
