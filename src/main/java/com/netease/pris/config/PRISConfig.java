/*
 * Resolves server endpoint addresses and a few user settings for the client. Each endpoint getter
 * reads a key from an in-memory map, which loadConfigFromDb fills once from config rows of type
 * -1. When the key has no non-empty value, the getter falls back to a built-in relative path or
 * absolute address. saveServiceUrls takes the links the server sent and makes relative hrefs
 * absolute with a base URL. It puts whitelisted rel names into the map and writes every link as a
 * row in one transaction through insertServiceUrlRow. User settings go through getStringSetting,
 * under the same group name as the saved rows; account data is delegated to ManagerAccount.
 */
package com.netease.pris.config;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.config.FileConfig;
import com.netease.config.SQLiteConfig;
import com.netease.pris.app.DebugFlag;
import com.netease.pris.atom.ATOMLink;
import com.netease.pris.database.ManagerAccount;
import com.netease.pris.protocol.PRISProtocolconstant;
import com.netease.pris.provider.SQLiteOpenHelperEx;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.util.Util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * 保存到config表(一张config记录系统全局的配置)
 */
@Deprecated
public class PRISConfig {

    /**
     * Chooses the backing store in getStringSetting: false reads settings from SQLiteConfig, true
     * from FileConfig.
     */
    static boolean useFileConfig = false;

    /**
     * Written into group_name of every saved service-URL row, and used as the group for every
     * lookup in getStringSetting.
     */
    private static String userGroupName = "con_user";

    /**
     * Whitelist of rel names: loadConfigFromDb and saveServiceUrls put only these keys into
     * configCache. Any other key reads back null from getConfigValue, so its getter returns the
     * built-in default, even though saveServiceUrls still writes that row to the table.
     */
    static final HashSet<String> allowedConfigKeys = new HashSet<String>();

    // 允许从服务端下发并缓存的服务地址名
    static {
        allowedConfigKeys.add("pris_login");
        allowedConfigKeys.add("pris_coverImage");
        allowedConfigKeys.add("pris_shortUrl");
        allowedConfigKeys.add("pris_userGet");
        allowedConfigKeys.add("pris_userModifyInfo");
        allowedConfigKeys.add("pris_userModifyIcon");
        allowedConfigKeys.add("pris_subList");
        allowedConfigKeys.add("pris_subRecommend");
        allowedConfigKeys.add("pris_subGet");
        allowedConfigKeys.add("pris_subAdd");
        allowedConfigKeys.add("pris_subDel");
        allowedConfigKeys.add("pris_subGetSummary");
        allowedConfigKeys.add("pris_subRefresh");
        allowedConfigKeys.add("pris_illegalReport");
        allowedConfigKeys.add("pris_infoGet");
        allowedConfigKeys.add("pris_favoriteAdd");
        allowedConfigKeys.add("pris_favoriteDel");
        allowedConfigKeys.add("pris_favoriteGet");
        allowedConfigKeys.add("pris_statisticsReport");
        allowedConfigKeys.add("pris_SaveSubSequence");
        allowedConfigKeys.add("pris_font");
        allowedConfigKeys.add("pris_searchEngine");
        allowedConfigKeys.add("pris_errReport");
        allowedConfigKeys.add("pris_youdaoReaderAuth");
        allowedConfigKeys.add("pris_addBookToCart");
        allowedConfigKeys.add("pris_book");
        allowedConfigKeys.add("pris_bookCapability");
        allowedConfigKeys.add("pris_snsSync");
        allowedConfigKeys.add("pris_subNodeList");
        allowedConfigKeys.add("pris_recharge");
        allowedConfigKeys.add("pris_bookBuy");
        allowedConfigKeys.add("pris_sectionBuy");
        allowedConfigKeys.add("pris_upgrade");
        allowedConfigKeys.add("pris_activities");
        allowedConfigKeys.add("pris_point");
        allowedConfigKeys.add("pris_baoyueBuy");
        allowedConfigKeys.add("pris_master_info");
        allowedConfigKeys.add("pris_master_level");
        allowedConfigKeys.add("pris_carnival");
        allowedConfigKeys.add("pris_qiandao");
        allowedConfigKeys.add("pris_hongbao");
        allowedConfigKeys.add("pris_hongbao_exchange");
        allowedConfigKeys.add("pris_share");
        allowedConfigKeys.add("pris_subscribe");
        allowedConfigKeys.add("pris_subscribeAr");
        allowedConfigKeys.add("pris_loginSync");
        allowedConfigKeys.add("pris_username");
        allowedConfigKeys.add("pris_random");
        allowedConfigKeys.add("pris_config");
        allowedConfigKeys.add("pris_bookArray");

    }

    /**
     * Delegates to ManagerAccount, which loads the main account from the account table on first
     * use.
     */
    public static String getAccountName() {
        return ManagerAccount.getAccountName();
    }

    /**
     * 获取当前账号的配置
     */
    public static String getAccountPreference() {
        return ManagerAccount.getAccountSettings();
    }

    public static String getAccountNickname() {
        return ManagerAccount.getAccountNickname();
    }

    public static String getAccountPassword() {
        return ManagerAccount.getAccountPassword();
    }

    /**
     * Set once a query cursor has been iterated without an exception. Together with an empty
     * cache, it is what stops loadConfigFromDb from querying again.
     */
    private static boolean configLoaded = false;

    /**
     * Maps a whitelisted rel name to the address stored for it. Every access in this class
     * synchronizes on the map itself, so reads and the batch updates in saveServiceUrls do not
     * interleave.
     */
    static HashMap<String, String> configCache = new HashMap<String, String>();

    /**
     * 获得短地址接口
     */
    public static String getShortUrl() {
        String result = getConfigValue("pris_shortUrl");
        // TextUtils.isEmpty treats both null (key absent or not whitelisted) and "" as missing, so
        // a stored empty value still yields the default path; every getter below follows this
        // pattern.
        result = TextUtils.isEmpty(result) ? "/shortUrl.atom" : result;
        return result;
    }

    /**
     * 获取用户信息接口
     */
    public static String getUserGetUrl() {
        String result = getConfigValue("pris_userGet");
        result = TextUtils.isEmpty(result) ? "/user/get.atom" : result;
        return result;
    }

    public static String getRecommendUrl() {
        String result = getConfigValue("pris_subRecommend");
        result = TextUtils.isEmpty(result) ? "/recommend.atom" : result;
        return result;
    }

    /**
     * 获取添加频道URL
     */
    public static String getAddSubUrl() {
        String result = getConfigValue("pris_subAdd");
        result = TextUtils.isEmpty(result) ? "/addsub.atom" : result;
        return result;
    }

    public static String getSubSummaryUrl() {
        String result = getConfigValue("pris_subGetSummary");
        result = TextUtils.isEmpty(result) ? "/user/subsummary.atom" : result;
        return result;
    }

    /**
     * 获取频道刷新URL
     */
    public static String getSubRefreshUrl() {
        String result = getConfigValue("pris_subRefresh");
        result = TextUtils.isEmpty(result) ? "/getsub.atom" : result;
        return result;
    }

    public static String getStatisticsReportUrl() {
        String result = getConfigValue("pris_statisticsReport");
        result = TextUtils.isEmpty(result) ? "/statistics/report.atom" : result;
        return result;
    }

    public static String getFontUrl() {
        String result = getConfigValue("pris_font");
        result = TextUtils.isEmpty(result) ? "/fonts.atom" : result;
        return result;
    }

    public static String getSearchEngineUrl() {
        String result = getConfigValue("pris_searchEngine");
        // The {searchTerms} placeholder is returned unexpanded, whether the value comes from the
        // cache or the default.
        result = TextUtils.isEmpty(result) ? "/html/search.atom?search={searchTerms}" : result;
        return result;
    }

    public static String getErrorReportUrl() {
        String result = getConfigValue("pris_errReport");
        result = TextUtils.isEmpty(result) ? "/reportError.atom" : result;
        return result;
    }

    public static String getYoudaoReaderAuthUrl() {
        String result = getConfigValue("pris_youdaoReaderAuth");
        result = TextUtils.isEmpty(result) ? "/customNode/youdaoverify.atom" : result;
        return result;
    }

    public static String getAddBookToCartUrl() {
        String result = getConfigValue("pris_addBookToCart");
        if (TextUtils.isEmpty(result)) {
            // The debug switch only picks between the two built-in hosts; a cached server value is
            // returned whatever the switch says.
            if (Util.isDebugSwitchOne()) {
                result = "https://test.books.example/book/addToCart.atom";
            } else {
                result = "https://books.example/book/addToCart.atom";
            }
        }
        return result;
    }

    public static String getBooksUrl() {
        String result = getConfigValue("pris_book");
        if (TextUtils.isEmpty(result)) {
            if (Util.isDebugSwitchOne()) {
                result = "https://test.books.example/books";
            } else {
                result = "https://books.example/books";
            }
        }
        return result;
    }

    public static String getCheckinUrl() {
        String result = getConfigValue("pris_qiandao");
        result = TextUtils.isEmpty(result) ? PRISProtocolconstant.PRIS_YUEDU_GO_CHECKIN : result;
        return result;
    }

    public static String getCheckinAutoUrl() {
        // Reads the same key as getCheckinUrl, so both follow one server-sent address and differ
        // only by the auto flag.
        String result = getConfigValue("pris_qiandao");
        if (TextUtils.isEmpty(result)) {
            result = PRISProtocolconstant.PRIS_YUEDU_GO_CHECKIN;
        }

        // The flag is appended with the right separator: "/checkin" becomes "/checkin?auto=true",
        // while "/checkin?a=1" becomes "/checkin?a=1&auto=true".
        if (result.contains("?")) {
            result += "&auto=true";
        } else {
            result += "?auto=true";
        }
        return result;
    }

    public static String getRedPacketUrl() {
        String result = getConfigValue("pris_hongbao");
        result = TextUtils.isEmpty(result) ? PRISProtocolconstant.PRIS_YUEDU_RED_PACKET : result;
        return result;
    }

    public static String getRedPacketExchangeUrl() {
        String result = getConfigValue("pris_hongbao_exchange");
        result = TextUtils.isEmpty(result) ? PRISProtocolconstant.PRIS_YUEDU_RED_PACKET_EXCHANGE : result;
        return result;
    }

    public static String getClientCapabilityUrl() {
        String result = getConfigValue("pris_bookCapability");
        result = TextUtils.isEmpty(result) ? "/getClientCapability.atom" : result;
        return result;
    }

    public static String getTokenUrl() {
        String result = getConfigValue("pris_snsSync");
        result = TextUtils.isEmpty(result) ? "/token.atom" : result;
        return result;
    }

    /**
     * 获取图书购买链接
     */
    public static String getBookBuyUrl() {
        String result = getConfigValue("pris_bookBuy");
        result = TextUtils.isEmpty(result)
                ? "https://m.shop.example/trade/build/book.do?platform=1&internal=true" : result;
        return result;
    }

    /**
     * 获取章节购买链接
     */
    public static String getSectionBuyUrl() {
        String result = getConfigValue("pris_sectionBuy");
        result = TextUtils.isEmpty(result)
                ? "https://m.shop.example/trade/build/article.do?platform=1&internal=true" : result;
        return result;
    }

    /**
     * 获取包阅购买链接
     */
    public static String getBaoyueBuyUrl() {
        String result = getConfigValue("pris_baoyueBuy");
        result = TextUtils.isEmpty(result) ? "https://m.shop.example/baoyue/preview.do?internal=true" : result;
        return result;
    }

    public static String getUpgradeUrl() {
        String result = getConfigValue("pris_upgrade");
        result = TextUtils.isEmpty(result) ? "http://update.example/au/m/update.xml" : result;
        return result;
    }

    public static String getActivitiesUrl() {
        String result = getConfigValue("pris_activities");
        result = TextUtils.isEmpty(result)
                ? "https://m.shop.example/special/002163EC/activebannner.html" : result;
        return result;
    }

    public static String getPointUrl() {
        String result = getConfigValue("pris_point");
        result = TextUtils.isEmpty(result) ? "https://m.shop.example/mall.do?internal=true" : result;
        return result;
    }

    public static String getCarnivalUrl() {
        String result = getConfigValue("pris_carnival");
        result = TextUtils.isEmpty(result)
                ? "https://m.shop.example/tiger/reader_carnival.do?internal=true&platform=3" : result;
        return result;
    }

    public static String getMasterLevelUrl() {
        String result = getConfigValue("pris_master_level");
        result = TextUtils.isEmpty(result)
                ? "https://m.shop.example/grant/masterLevel.do?internal=true&platform=3" : result;
        return result;
    }

    public static String getMasterInfoUrl() {
        String result = getConfigValue("pris_master_info");
        result = TextUtils.isEmpty(result)
                ? "https://m.shop.example/grant/masterInfo.do?internal=true&platform=3" : result;
        return result;
    }

    /**
     * Base of the book API (buyBook.atom, getDPC.atom ...): the Atom server.
     */
    public static String getBookBaseUrl() {
        // Bypasses configCache; no whitelisted key feeds this value, so server-sent links cannot
        // change it.
        return PRISProtocolconstant.easyreadUrl;
    }

    /**
     * 获取分享地址接口
     */
    public static String getShareUrl() {
        String result = getConfigValue("pris_share");
        result = TextUtils.isEmpty(result) ? "/share.atom" : result;
        return result;
    }

    /**
     * 获取订阅接口
     */
    public static String getSubscribeUrl() {
        String result = getConfigValue("pris_subscribe");
        result = TextUtils.isEmpty(result) ? "/customNode/subscribe.atom" : result;
        return result;
    }

    public static String getSubscribeArUrl() {
        // Has the same default path as getSubscribeUrl, so the two differ only when the server
        // sends distinct values for the two keys.
        String result = getConfigValue("pris_subscribeAr");
        result = TextUtils.isEmpty(result) ? "/customNode/subscribe.atom" : result;
        return result;
    }

    /**
     * 获取登录同步接口
     */
    public static String getLoginSyncUrl() {
        String result = getConfigValue("pris_loginSync");
        result = TextUtils.isEmpty(result) ? "/loginSync.atom" : result;
        return result;
    }

    public static String getMidUrl() {
        String result = getConfigValue("pris_subList");
        result = TextUtils.isEmpty(result) ? "/sub/list.atom" : result;
        return result;
    }

    public static String getUsernameUrl() {
        String result = getConfigValue("pris_username");
        result = TextUtils.isEmpty(result) ? "/user/checkUsername.atom" : result;
        return result;
    }

    public static String getRandomUrl() {
        String result = getConfigValue("pris_random");
        result = TextUtils.isEmpty(result) ? "/random.atom" : result;
        return result;
    }

    public static String getConfigUrl() {
        String result = getConfigValue("pris_config");
        result = TextUtils.isEmpty(result) ? "/getConfig.atom" : result;
        return result;
    }

    public static String getBookArrayUrl() {
        String result = getConfigValue("pris_bookArray");
        result = TextUtils.isEmpty(result) ? "/getBookArray.atom" : result;
        return result;
    }

    /** An upgrade finds the software version that the old version stored; a new install none. */
    public static boolean isNewInstall() {
        // getSoftwareVersion passes null as its default, so null here means the key is absent from
        // whichever store useFileConfig selects.
        return getSoftwareVersion() == null;
    }

    public static boolean getMailPushOption() {
        // The stored value is a string; parseBoolean yields true only for a case-insensitive
        // "true". A missing setting therefore reads as on, while any other stored text reads as
        // off.
        return Boolean.parseBoolean(getStringSetting("mail_push_option",
                Boolean.toString(true)));
    }

    /** Off when the user chose to read offline: transactions then work on local data. */
    public static boolean isOnlineMode() {
        return Boolean.parseBoolean(getStringSetting("online_mode",
                Boolean.toString(true)));
    }

    private static String getConfigValue(String key) {
        // Triggers the lazy load on every call. After the first successful query, or once the
        // cache holds any entry, the load returns without touching the database.
        loadConfigFromDb();
        synchronized (configCache) {
            return configCache.get(key);
        }
    }

    /**
     * 从数据库中加载服务地址配置到缓存，只加载一次
     * 
     * @return 总是返回true
     */
    public static boolean loadConfigFromDb() {
        synchronized (configCache) {
            // Loads only while the map is empty and no earlier query succeeded. Once any entry is
            // cached, rows written to the table later are seen only through what saveServiceUrls
            // also put in the cache.
            if (configCache.size() == 0) {
                if (!configLoaded) {
                    // Selects rows of type -1, the type insertServiceUrlRow writes; per the
                    // projection, column 0 is name and column 1 is value.
                    Cursor cursor = ContextUtil.getContext().getContentResolver()
                            .query(TableClassColumns.ConfigColumns.configUri, new String[] {
                                    "name",
                                    "value",
                                    }, "type = -1", null, null);
                    // A null cursor leaves configLoaded false, so the next getter call runs the
                    // query again.
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                do {
                                    String key = cursor.getString(0);
                                    if (allowedConfigKeys.contains(key)) {
                                        configCache.put(key, cursor.getString(1));
                                    }
                                } while (cursor.moveToNext());
                            }
                            // Set even when no row matched, so an empty table is not queried again
                            // on every getter call.
                            configLoaded = true;
                        } catch (Exception e) {
                            // A failure part-way drops the partial entries and leaves configLoaded
                            // false, so the next call retries from an empty map.
                            configCache.clear();
                        } finally {
                            cursor.close();
                        }
                    }
                }
            }
        }
        return true;
    }

    public static void saveServiceUrls(Context context, LinkedList<ATOMLink> links, String baseUrl) {
        // Does nothing for a null context or an empty list; links itself must not be null, since
        // its size is read first.
        if (context != null && links.size() > 0) {
            // Loads first because the puts below make the cache non-empty, which would block any
            // later load. Without this, stored keys that this batch does not carry would never
            // reach the cache.
            loadConfigFromDb();

            // 更新缓存
            for (ATOMLink link : links) {
                String key = link.getRel();
                String value = link.getHref();
                // URLUtil.isNetworkUrl accepts only http and https addresses. Any other href, such
                // as "/share.atom", gets baseUrl in front, giving baseUrl + "/share.atom"; with an
                // empty baseUrl the relative value is cached as is.
                if (!URLUtil.isNetworkUrl(value)) {
                    if (!TextUtils.isEmpty(baseUrl)) {
                        value = baseUrl + value;
                    }
                }
                // Rels outside the whitelist are left out of the cache but still written to the
                // table below.
                if (allowedConfigKeys.contains(key)) {
                    synchronized (configCache) {
                        configCache.put(key, value);
                    }
                }
            }

            long startTime = System.currentTimeMillis();
            SQLiteDatabase db = SQLiteOpenHelperEx.getInstance(context).getWritableDatabase();
            // insertServiceUrlRow catches its own errors, so a row that fails on its own is
            // skipped while the rest commit. Only a failure compiling the statement or walking the
            // list skips setTransactionSuccessful and rolls back the whole batch.
            db.beginTransaction();

            int n = links.size();
            int time = 0;
            SQLiteStatement statement = null;
            try {
                StringBuilder sqlBuilder = new StringBuilder();
                // INSERT OR REPLACE replaces a row that conflicts on a unique constraint, so if
                // the table declares one over these columns, saving a rel again overwrites its
                // value instead of failing.
                sqlBuilder.append(" INSERT OR REPLACE INTO ").append("config")
                        .append("(")
                        .append("group_name")
                        .append(",")
                        .append("name")
                        .append(",")
                        .append("value")
                        .append(",")
                        .append("type").append(")")
                        .append(" VALUES ").append("(?,?,?,?);");
                // One compiled statement is reused for every row; insertServiceUrlRow rebinds all
                // four parameters each time.
                statement = db.compileStatement(sqlBuilder.toString());

                for (time = 0; time < n; ++time) {
                    insertServiceUrlRow(db, links.get(time), baseUrl, statement);
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs whether or not the try block finished. Without setTransactionSuccessful it
            // rolls the batch back; the statement is closed only after the transaction ends.
            db.endTransaction();
            if (statement != null) {
                statement.close();
            }
            // Logs the elapsed milliseconds for the cache update plus the database write.
            if (DebugFlag.LOG_ENABLED) {
                NTLog.e("PRISConfig", "save Service URL time is: "
                        + (System.currentTimeMillis() - startTime));
            }
        }
    }

    /**
     * Binds all four parameters on every call, so a statement reused across rows never keeps a
     * value from the previous row. A relative href is stored with baseUrl in front, as the cache
     * holds it. Returns silently when db, link or statement is null.
     */
    public static void insertServiceUrlRow(SQLiteDatabase db, ATOMLink link, String baseUrl,
            SQLiteStatement statement) {
        if (db == null || link == null || statement == null) {
            return;
        }
        try {
            // Binding order follows the column list in saveServiceUrls: group_name, name, value,
            // type.
            statement.bindString(1, userGroupName);
            if (link.getRel() != null) {
                statement.bindString(2, link.getRel());
            } else {
                statement.bindNull(2);
            }
            String href = link.getHref();
            // Applies the same prefix rule as the cache update in saveServiceUrls, so the table
            // and the cache store the same address for a whitelisted rel.
            if (href != null && !URLUtil.isNetworkUrl(href) && !TextUtils.isEmpty(baseUrl)) {
                href = baseUrl + href;
            }
            if (href != null) {
                statement.bindString(3, href);
            } else {
                statement.bindNull(3);
            }
            // Type -1 marks a service-URL row; loadConfigFromDb reads back only rows with type =
            // -1.
            statement.bindLong(4, -1L);
            statement.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getStringSetting(String name, String defaultValue) {
        String value = null;
        // Both stores are read under the same group name, and defaultValue is passed through to
        // whichever store is chosen.
        if (useFileConfig) {
            value = FileConfig.getInstance().getString(userGroupName, name, defaultValue);
        } else {
            value = SQLiteConfig.getInstance().getString(userGroupName, name, defaultValue);
        }
        return value;
    }

    public static String getSoftwareVersion() {
        // A null default lets isNewInstall tell an absent version apart from a stored one.
        return getStringSetting("software_version",
                null);
    }

    public static boolean isFirstLogin() {
        // Parsed like the other boolean settings: a missing value reads as true.
        return Boolean.parseBoolean(getStringSetting("first_login",
                Boolean.toString(true)));
    }

    public static boolean isNotificationEnabled() {
        return Boolean.parseBoolean(getStringSetting("notification_option",
                Boolean.toString(true)));
    }

}
