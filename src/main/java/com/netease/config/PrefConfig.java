/*
 * Stores the app's settings, one-time flags, counters and server-supplied values in six
 * SharedPreferences files, all opened through the context from ContextUtil, with each getter
 * passing its own default for a missing key. Two helper families carry most of the traffic. The
 * methods ending in 2 or 3, plus getBool, getIntValue, getLongValue and getStringValue, use
 * "app_pref_config" and commit synchronously. getBoolean, putBoolean, getString, putString and the
 * Extra/Vaule helpers use "extra_pref_config" and write through PreferenceUtils.applyEditor, so
 * the same key in the two families names two separate values. A few values are also kept in static
 * fields, either as in-process caches of stored keys or as memory-only state. Some entries are
 * scoped to an account, book or user, either by a key suffix or by a user-id prefix inside the
 * stored value.
 */
package com.netease.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.DebugConstant;
import com.netease.pris.base.R;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.util.PreferenceUtils;
import com.netease.pris.util.VersionUtils;
import com.netease.service.pris.PRISService;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 保存配置信息配置类
 *
 */
public class PrefConfig {

    /**
     * Held only in memory and never written to a preferences file, so it resets when the process
     * restarts; getEasyEyeText falls back to a string resource while it is null or empty.
     */
    private static String easyEyeText;
    /**
     * Memory-only like easyEyeText; getEasyEyeTip substitutes a string resource while it is null
     * or empty.
     */
    private static String easyEyeTip;

    /**
     * Lazy cache of the extra-store key "book_capability"; null means not loaded yet. After the
     * first getBookCapability it holds at least "", unless setBookCapability(null) resets it,
     * which makes the next read go back to storage.
     */
    private static String bookCapability = null;
    private static long cachedTimestamp = -1;
    /**
     * In-process copy of "service_url_updated", kept in step by setServiceUrlUpdated; -1 until
     * that setter runs in this process.
     */
    private static long serviceUrlUpdatedTime = -1;
    /**
     * Cache of "message_new_push_count"; any negative value means "reload from storage" to
     * getNewPushCount, which starts at -1 so the first read goes to disk.
     */
    private static int newPushCount = -1; // 新的推送消息
    /**
     * This field and the two below mirror the extra-store keys that their setters write at the
     * same time; they stay -1 until the matching setter runs in this process.
     */
    private static int msgNewPushCount = -1; // 新私信
    private static int cmtNewPushCount = -1; // 新评论
    private static int flwNewPushCount = -1; // 新粉丝

    /**
     * Maps an action name to the last response code recorded for it; kept only in memory, so it is
     * empty after every process start and nothing in it survives a restart.
     */
    private static Map<String, Integer> integerCache = new HashMap<>();

    /**
     * On SDK levels above 8 the multi-process flag is used, so getSharedPreferences re-checks the
     * file for changes made by another process instead of relying only on an already loaded copy;
     * on 8 and below it falls back to MODE_PRIVATE.
     */
    private static int getPrefMode()
    {
        return VersionUtils.getSdkVersion()>8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
    }

    private static SharedPreferences getAppPrefs()
    {
        return ContextUtil.getContext().getSharedPreferences("app_pref_config", getPrefMode());
    }

    /**
     * Holds only the two font names; its setters return commit()'s result so callers can tell
     * whether the write succeeded.
     */
    private static SharedPreferences getFontPrefs()
    {
        return ContextUtil.getContext().getSharedPreferences("app_font_config", getPrefMode());
    }

    /**
     * Holds the "bu" and "bbrt" flags, written with commit().
     */
    private static SharedPreferences getBtagPrefs()
    {
        return ContextUtil.getContext().getSharedPreferences("btag_config", getPrefMode());
    }

    /**
     * Holds the privacy switches; every setter returns commit()'s success flag, and the getters
     * default to true.
     */
    private static SharedPreferences getPrivacyPrefs()
    {
        return ContextUtil.getContext().getSharedPreferences("privacy_pref_config", getPrefMode());
    }

    /**
     * The "extra" store, used by the public getBoolean/putBoolean/getString/putString and the
     * Extra/Vaule helpers; its writers go through PreferenceUtils.applyEditor rather than calling
     * commit() directly.
     */
    private static SharedPreferences getExtraPrefs()
    {
        return ContextUtil.getContext().getSharedPreferences("extra_pref_config", getPrefMode());
    }

    /**
     * Only the share template is kept here.
     */
    private static SharedPreferences getSharePrefs()
    {
        return ContextUtil.getContext().getSharedPreferences("share_t_pref_config", getPrefMode());
    }

    /**
     * Checks the app store only, which lets callers tell "never set" apart from a stored false
     * that getBool would return identically.
     */
    private static boolean hasKey(String key)
    {
        return getAppPrefs().contains(key);
    }

    /**
     * App-store boolean with default false; despite the short name it goes through getBoolean2,
     * not getBoolean.
     */
    private static boolean getBool(String key)
    {
        return getBoolean2(key, false);
    }

    /**
     * Extra-store boolean with default false.
     */
    private static boolean getExtraBool(String key)
    {
        return getBoolean(key, false);
    }

    /**
     * Public entry to the extra store for arbitrary keys; a key read here is unrelated to the same
     * key read by getBoolean2, because the two use different files.
     */
    public static boolean getBoolean(String key, boolean defValue)
    {
        return getExtraPrefs().getBoolean(key, defValue);
    }


    /**
     * Writes to the extra store through PreferenceUtils.applyEditor; callers must read the value
     * back with getBoolean or getExtraBool, not getBoolean2.
     */
    public static void putBoolean(String key, boolean value)
    {
        PreferenceUtils.applyEditor(getExtraPrefs().edit().putBoolean(key, value));
    }

    /**
     * App-store counterpart of getBoolean.
     */
    private static boolean getBoolean2(String key, boolean defValue)
    {
        return getAppPrefs().getBoolean(key, defValue);
    }

    /**
     * Commits synchronously to the app store, so a value written here is on disk when the call
     * returns, unlike the applyEditor path.
     */
    private static void putBoolean2(String key, boolean value)
    {
        getAppPrefs().edit().putBoolean(key, value).commit();
    }

    /**
     * App-store int with default 0, so an absent key and a stored 0 look the same.
     */
    private static int getIntValue(String key)
    {
        return getInt2(key, 0);
    }

    private static int getInt2(String key, int defValue)
    {
        return getAppPrefs().getInt(key, defValue);
    }

    /**
     * Extra-store int with default 0, via getIntVaule.
     */
    private static int getExtraIntValue(String key)
    {
        return getIntVaule(key, 0);
    }

    private static int getIntVaule(String key, int defValue)
    {
        return getExtraPrefs().getInt(key, defValue);
    }

    /**
     * Synchronous commit to the app store.
     */
    private static void putInt2(String key, int value)
    {
        getAppPrefs().edit().putInt(key, value).commit();
    }

    /**
     * Extra-store writer; pairs with getIntVaule and getExtraIntValue.
     */
    private static void putInt(String key, int value)
    {
        PreferenceUtils.applyEditor(getExtraPrefs().edit().putInt(key, value));
    }

    /**
     * App-store long with default 0.
     */
    private static long getLongValue(String key)
    {
        return getLong2(key, 0);
    }

    private static long getLong2(String key, long defValue)
    {
        return getAppPrefs().getLong(key, defValue);
    }

    /**
     * Extra-store long; pairs with putLong.
     */
    private static long getLongVaule(String key, long defValue)
    {
        return getExtraPrefs().getLong(key, defValue);
    }

    /**
     * Synchronous commit to the app store; pairs with getLong2 and getLongValue.
     */
    private static void putLong2(String key, long value)
    {
        getAppPrefs().edit().putLong(key, value).commit();
    }

    private static void putLong(String key, long value)
    {
        PreferenceUtils.applyEditor(getExtraPrefs().edit().putLong(key, value));
    }

    /**
     * Extra-store float; pairs with putFloat.
     */
    private static float getFloatVaule(String key, float defValue)
    {
        return getExtraPrefs().getFloat(key, defValue);
    }

    private static void putFloat(String key, float value)
    {
        PreferenceUtils.applyEditor(getExtraPrefs().edit().putFloat(key, value));
    }

    /**
     * App-store string with null as the default, so callers must handle null.
     */
    private static String getStringValue(String key)
    {
        return getString3(key, null);
    }

    private static String getString3(String key, String defValue)
    {
        return getAppPrefs().getString(key, defValue);
    }

    private static void putString2(String key, String value)
    {
        getAppPrefs().edit().putString(key, value).commit();
    }

    /**
     * Extra-store string returning null when absent.
     */
    public static String getExtraString(String key)
    {
        return getString(key, null);
    }

    public static String getString(String key, String defValue)
    {
        return getExtraPrefs().getString(key, defValue);
    }

    public static void putString(String key, String value)
    {
        // A null value passed here removes the key, because SharedPreferences.Editor treats
        // putString(key, null) as remove; putPrefValueForCurrentApp relies on this to clear
        // entries.
        PreferenceUtils.applyEditor(getExtraPrefs().edit().putString(key, value));
    }

    /** Image quality asked for off Wi-Fi (Http.buildRequest); 0 leaves urls as they are. */
    public static int getDefaultMobileLevel()
    {
        return getExtraIntValue("mobile_level_default");
    }

    /**
     * Reads the extra-store key "mobile_level_primary", returning 0 when it was never stored.
     */
    public static int getPrimaryMobileLevel()
    {
        return getExtraIntValue("mobile_level_primary");
    }

    /**
     * Runs its body only until "pref_init" is stored as true in the app store. A fresh install
     * only marks first_login true. Otherwise the first-run flags are turned off and the mail push
     * option and software version are copied from PRISConfig, so the upgraded install behaves as
     * already set up.
     */
    public static void init()
    {
        if (!getBool("pref_init"))
        {
            // One editor collects every value and the pref_init marker, so they are committed
            // together; if that commit fails, pref_init stays unset and the whole block runs again
            // on the next init.
            SharedPreferences.Editor app = getAppPrefs().edit();
            if (PRISConfig.isNewInstall())
            {
                app.putBoolean("first_login", true);
            }
            else
            {
                app.putBoolean("first_login", false);
                app.putBoolean("textmode_dlg", false);
                app.putBoolean("first_enter_bookstore", false);
                app.putBoolean("mail_push_option", PRISConfig.getMailPushOption());
                app.putString("software_version", PRISConfig.getSoftwareVersion());
            }
            app.putBoolean("pref_init", true);

            app.commit();
        }
    }

    /**
     * Defaults to true, so the app counts as a first install until setFirstInstall(false) is
     * stored.
     */
    public static boolean isFirstInstall()
    {
        return getBoolean2("is_first_install", true);
    }

    public static void setFirstInstall(boolean b)
    {
        putBoolean2("is_first_install", b);
    }

    /**
     * Same pattern: true while the key is absent, false after setAppFirstStart(false).
     */
    public static boolean isAppFirstStart()
    {
        return getBoolean2("pref_app_first_start", true);
    }

    public static void setAppFirstStart(boolean b)
    {
        putBoolean2("pref_app_first_start", b);
    }

    /**
     * True until setFirstComment(false) writes the key.
     */
    public static boolean isFirstComment()
    {
        return getBoolean2("pref_first_comment", true);
    }

    public static void setFirstComment(boolean b)
    {
        putBoolean2("pref_first_comment", b);
    }

    public static void setSelfTrumpetAdContent(String content)
    {
        putString2("key_self_trumpet_ad_content", content);
    }

    /**
     * Returns "" rather than null when nothing is stored, so callers can compare strings directly.
     */
    public static String getSelfTrumpetAdContent()
    {
        return getString3("key_self_trumpet_ad_content", "");
    }

    public static void setLastClickSelfTrumpetAdContent(String sign)
    {
        putString2("key_last_click_self_trumpet_ad_content", sign);
    }

    /**
     * Also defaults to "".
     */
    public static String getLastClickSelfTrumpetAdContent()
    {
        return getString3("key_last_click_self_trumpet_ad_content", "");
    }

    /**
     * This getter and the two similar ones below keep an unsent draft per kind in the extra store;
     * each returns null when no draft is saved.
     */
    public static String getRetweetFailSave()
    {
        return getExtraString("pref_retweet_fail_save");
    }

    /**
     * Passing null removes the saved draft, because putString with a null value clears the key.
     */
    public static void setRetweetFailSave(String content)
    {
        putString("pref_retweet_fail_save", content);
    }

    public static String getCommentFailSave()
    {
        return getExtraString("pref_comment_fail_save");
    }

    public static void setCommentFailSave(String content)
    {
        putString("pref_comment_fail_save", content);
    }

    public static String getTopicFailSave()
    {
        return getExtraString("pref_topic_fail_save");
    }

    public static void setTopicFailSave(String content)
    {
        putString("pref_topic_fail_save", content);
    }

    /**
     * Returns true when no version has been recorded yet, or when the stored version sorts before
     * newVersion under a case-insensitive, character-by-character string comparison. For example,
     * a stored "5.9.0" against a new "6.0.0" compares '5' with '6' and returns true. newVersion
     * must be non-null whenever a version is stored, since compareToIgnoreCase is called on it.
     */
    public static boolean isNewVersion(String newVersion)
    {
        String oldVersion = getStringValue("software_version");
        if (oldVersion == null)
        {
            return true;
        }

        if (oldVersion.compareToIgnoreCase(newVersion) < 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Writes the app-store "software_version" that isNewVersion and isVersionBelow600 read and
     * that init copies from PRISConfig on upgrades.
     */
    public static void setSoftwareVersion(String version) {
        putString2("software_version", version);
    }

    public static boolean isFirstLogin()
    {
        return getBoolean2("first_login", true);
    }


    public static void setFirstShowEasyEyePrompt(boolean b)
    {
        putBoolean2("first_show_easyeye_prompt", b);
    }

    /**
     * The stored flag is consulted only while isAutoUpgrade is true. That setting lives in the
     * extra store and defaults to true; when it is false, the prompt counts as already shown
     * whatever this key holds.
     */
    public static boolean isFirstShowEasyEyePrompt()
    {
        if(!isAutoUpgrade())
        {
            return false;
        }
        return getBoolean2("first_show_easyeye_prompt", true);
    }
    
    public static void setFirstShowMiuiEasyEyePrompt(boolean b)
    {
        putBoolean2("first_show_miui_easyeye_prompt", b);
    }
    
    public static boolean isFirstShowMiuiEasyEyePrompt()
    {
        // Independent of isAutoUpgrade, unlike isFirstShowEasyEyePrompt; true until set otherwise.
        return getBoolean2("first_show_miui_easyeye_prompt", true);
    }
    
    public static void setNeedShowPdfTailor(boolean b)
    {
        putBoolean2("need_show_pdf_tailor", b);
    }
    
    public static boolean isNeedShowPdfTailor()
    {
        // Defaults to true until setNeedShowPdfTailor(false) is stored.
        return getBoolean2("need_show_pdf_tailor", true);
    }
    

    public static void setNetworkFlowTipShown(boolean shown){
        // Stored in the extra store via putBoolean, so it must be read with isNetworkFlowTipShown
        // and not with an app-store getter.
        putBoolean("key_network_flow_tip", shown);

    }

    public static boolean isNetworkFlowTipShown(){
        return getExtraBool("key_network_flow_tip");
    }

    public static boolean isClickCustomTip(){
        // Extra store, default true when absent.
        return getBoolean("key_click_custom_tip", true);
    }

    public static boolean isNotificationOn()
    {
        // Notifications count as on until the user stores false.
        return getBoolean2("notification_option", true);
    }

    public static void setNotificationOn(boolean b)
    {
        putBoolean2("notification_option", b);
    }

    public static void setFirstLogin(boolean b)
    {
        putBoolean2("first_login", b);
    }

    public static void setHomeType(int type)
    {
        putInt2("home_type", type);
    }

    public static int getHomeType()
    {
        // 0 when never set.
        return getInt2("home_type", 0);
    }

    public static void setBookStoreNodeType(int type)
    {
        putInt2("book_store_node_type", type);
    }

    public static int getBookStoreNodeType()
    {
        // -1 when never set, so callers can tell "no node type chosen" from any stored 0.
        return getInt2("book_store_node_type", -1);
    }

    public static void setFirstGuideRefresh(boolean show)
    {
        putBoolean2("first_guide_refresh", show);
    }

    public static boolean isFirstGuideRefresh()
    {
        return getBoolean2("first_guide_refresh", true);
    }

    public static void setEasyEyeDownloaded(boolean hasDown)
    {
        putBoolean2("key_downloaded_easy_eye", hasDown);
    }

    public static boolean isEasyEyeDownloaded()
    {
        return getBoolean2("key_downloaded_easy_eye", false);
    }

    public static void setRefreshBaoyueInfo(int version)
    {
        putInt2("key_refresh_baoyue_info", version);
    }

    public static int getRefreshBaoyueInfo()
    {
        // 0 until a version number is stored; the free-read counterpart below behaves the same
        // way.
        return getInt2("key_refresh_baoyue_info", 0);
    }

    public static void setRefreshFreeReadInfo(int version)
    {
        putInt2("key_refresh_free_read_info", version);
    }

    public static int getRefreshFreeReadInfo()
    {
        return getInt2("key_refresh_free_read_info", 0);
    }

    public static void setReadBookTimes(int times)
    {
        putInt2("key_read_book_times_info", times);
    }

    public static int getReadBookTimes()
    {
        // Defaults to 10 rather than 0 when nothing has been stored.
        return getInt2("key_read_book_times_info", 10);
    }

    public static void setBrowseNewsCount(int times)
    {
        putInt2("key_browse_news_count_info", times);
    }


    public static void setDiscoverChainInfo(String chain)
    {
        putString2("key_discover_chain_info", chain);
    }

    public static void setHomeBookChainInfo(String chain)
    {
        putString2("key_home_book_chain_info", chain);
    }

    /**
     * App-store string; null until setHomeBookChainInfo stores one.
     */
    public static String getHomeBookChainInfo()
    {
        return getStringValue("key_home_book_chain_info");
    }

    public static void setHomeInfoChainInfo(String chain)
    {
        putString2("key_home_info_chain_info", chain);
    }

    public static void setBookInfoChainInfo(String url)
    {
        putString2("key_book_info_chain_info", url);
    }

    /**
     * null until setBookInfoChainInfo has stored a value.
     */
    public static String getBookInfoChainInfo()
    {
        return getStringValue("key_book_info_chain_info");
    }

    public static void setUpdateFeedbackState(int time)
    {
        putInt2("update_feedback_state", time);
    }

    public static int getUpdateFeedbackState()
    {
        // Defaults to 2 when no state has been stored.
        return getInt2("update_feedback_state", 2);
    }

    public static void setWifiAutoDownloadNewVersion(boolean b)
    {
        putBoolean2("wifi_auto_download_new_version", b);
    }

    public static boolean isWifiAutoDownloadNewVersion()
    {
        // Defaults to true, so auto download over Wi-Fi is on until turned off.
        return getBoolean2("wifi_auto_download_new_version", true);
    }

    public static String getAccountIcon(String prefix)
    {
        // The key is "pref_icon_account" with the argument appended and no separator, so the
        // argument must match the id used in setAccountIcon; returns null when that account has no
        // icon stored.
        return getExtraString("pref_icon_account" + prefix);
    }

    /**
     * Synchronised on the PrefConfig class, which serialises it only against the other
     * synchronized methods here; the getter is not synchronized.
     */
    public static synchronized void setAccountIcon(String id, String strAccount)
    {
        putString("pref_icon_account" + id, strAccount);
    }

    public static String getShareTemplate()
    {
        // Reads only the share store; a value under the same key in the app store is never read.
        return getSharePrefs().getString("pref_share_template", null);
    }

    public static void setShareTemplate(String text)
    {
        // Removes any copy of the template kept in the app store before the new one is written to
        // the share store, so the key exists in only one of the two files afterwards.
        if (getAppPrefs().contains("pref_share_template"))
        {
            getAppPrefs().edit().remove("pref_share_template").commit();
        }
        PreferenceUtils.applyEditor(getSharePrefs().edit().putString("pref_share_template", text));
    }

    public static void setBNotificationOpen(boolean isOpen)
    {
        // Writes key "bu"; that key is separate from "bbrt", which isBookNotificationOpen and
        // setBookNotificationOpen use.
        getBtagPrefs().edit().putBoolean("bu", isOpen).commit();
    }

    public static boolean isBookNotificationOpen()
    {
        // The default is DebugConstant.DEBUG, so until a value is stored the result follows that
        // constant.
        return getBtagPrefs().getBoolean("bbrt", DebugConstant.DEBUG);
    }

    public static void setBookNotificationOpen(boolean isOpen)
    {
        getBtagPrefs().edit().putBoolean("bbrt", isOpen).commit();
    }

    public static int getGender()
    {
        // Extra store, default 0; setGender writes the same key.
        return getIntVaule("gender_key", 0);
    }

    /**
     * This and the many synchronized accessors below lock the PrefConfig class, so they exclude
     * one another but not the unsynchronized methods that touch the same stores.
     */
    public static synchronized int getStatControl()
    {
        return getExtraIntValue("stat_control");
    }

    public static synchronized void setStatControl(int nValue)
    {
        putInt("stat_control", nValue);
    }

    /**
     * Floats go to the extra store; getVideoRate1 reads this key with a default of 40.
     */
    public static synchronized void setVideoRate1(float fValue)
    {
        putFloat("othercontrol_vrate1", fValue);
    }

    public static synchronized void setVideoRate2(float fValue)
    {
        putFloat("othercontrol_vrate2", fValue);
    }

    public static synchronized void setVideoR(boolean b)
    {
        putBoolean("othercontrol_vr", b);
    }

    public static synchronized void setSignInEnabled(boolean b)
    {
        putBoolean("othercontrol_vqiandao", b);
    }

    public static synchronized void setVideoC(boolean b)
    {
        putBoolean("othercontrol_vc", b);
    }

    public static synchronized  void setVideoYd(boolean v)
    {
        putBoolean("othercontrol_yd", v);
    }

    public static synchronized  boolean isVideoYd()
    {
        return getBoolean("othercontrol_yd", false);
    }

    /**
     * Defaults to false.
     */
    public static synchronized boolean isV3Net()
    {
        return getBoolean("othercontrol_v3net", false);
    }

    public static synchronized void setV3Net(boolean value)
    {
        putBoolean("othercontrol_v3net", value);
    }

    public static synchronized boolean isBookmarkAd()
    {
        // Defaults to true, so the bookmark ad is on until it is stored as false.
        return getBoolean("othercontrol_bookmarkad", true);
    }

    public static synchronized void setBookmarkAd(boolean value)
    {
        putBoolean("othercontrol_bookmarkad", value);
    }

    public static synchronized boolean isAutoUpgrade()
    {
        // Defaults to true; isFirstShowEasyEyePrompt also depends on this value.
        return getBoolean("othercontrol_auto_upgrade", true);
    }

    public static synchronized void setAutoUpgrade(boolean value)
    {
        putBoolean("othercontrol_auto_upgrade", value);
    }

    public static synchronized String getFreeGoUrl()
    {
        // null when the key is absent.
        return getExtraString("othercontrol_free_go_url");
    }

    public static synchronized void setFreeGoUrl(String value)
    {
        putString("othercontrol_free_go_url", value);
    }

    public static synchronized String getComicUrl()
    {
        return getExtraString("othercontrol_comic_url");
    }

    public static synchronized void setComicUrl(String url)
    {
        putString("othercontrol_comic_url", url);
    }

    public static synchronized void setComicDesc(String desc)
    {
        putString("othercontrol_comic_desc", desc);
    }

    public static synchronized void setShowAdPeriod(int value)
    {
        putInt("othercontrol_show_ad_period", value);
    }

    public static synchronized int getShowAdPeriod()
    {
        // 0 when no period has been stored.
        return getIntVaule("othercontrol_show_ad_period", 0);
    }

    public static synchronized void setAgreementTime(String value)
    {
        putString("othercontrol_agreement_time", value);
    }

    public static synchronized String getAgreementTime()
    {
        // null until setAgreementTime writes a value.
        return getString("othercontrol_agreement_time", null);
    }


    public static float getVideoRate1()
    {
        // Returns 40 when the key is absent; this getter is not synchronized, unlike its setter.
        return getFloatVaule("othercontrol_vrate1", 40);
    }

    public static synchronized void setVideoBigRate1(float fValue)
    {
        putFloat("othercontrol_vbigrate1", fValue);
    }

    public static synchronized void setVideoBigRate2(float fValue)
    {
        putFloat("othercontrol_vbigrate2", fValue);
    }

    public static synchronized void setVWeiboDisable(boolean b)
    {
        putBoolean("othercontrol_vweibodisable", b);
    }

    public static synchronized boolean isVWeiboDisable()
    {
        // Extra store, default false.
        return getExtraBool("othercontrol_vweibodisable");
    }

    public static float getVideoBigRate1()
    {
        // Returns 70 when nothing is stored.
        return getFloatVaule("othercontrol_vbigrate1", 70);
    }

    public static synchronized  String getStatUrl()
    {
        return getExtraString("stat_url");
    }

    public static synchronized void setStatUrl(String url)
    {
        putString("stat_url", url);
    }

    public static int getAnonymousSubscribeCount()
    {
        // Reads the key spelled "anonyumous_subscribe_count"; a writer must use exactly that
        // spelling.
        return getIntVaule("anonyumous_subscribe_count", 0);
    }

    public static void setAddInfoCount(int count)
    {
        putInt("add_info_count", count);
    }

    public static int getAddInfoCount()
    {
        // 0 when absent; this getter and getAddBookCount read the extra store where their setters
        // write.
        return getIntVaule("add_info_count", 0);
    }

    public static void setAddBookCount(int count)
    {
        putInt("add_book_count", count);
    }

    public static int getAddBookCount()
    {
        return getIntVaule("add_book_count", 0);
    }

    public static boolean isPromptHomeEdit()
    {
        // Extra store, default false.
        return getBoolean("prompt_home_edit", false);
    }

    public static int getUnreadInterval()
    {
        // An absent key reads as 0, so this value and any stored zero or negative value are all
        // replaced by 15 * 60 = 900. For example, a stored 300 is returned as 300, while a stored
        // -5 becomes 900.
        int unread_msg_time_t = getExtraIntValue("pref_get_unread_interval");
        if (unread_msg_time_t <= 0)
        {
            unread_msg_time_t = 15 * 60;
        }

        return unread_msg_time_t;
    }

    /**
     * The first call loads the stored string, or "" when absent, into the static field, and later
     * calls return that field without touching storage. A change written to the file by another
     * process after that first load is therefore not seen in this process.
     */
    public static synchronized String getBookCapability()
    {
        if (bookCapability == null)
        {
            String cap = getString("book_capability", "");
            bookCapability = cap;
        }

        return bookCapability;
    }

    public static synchronized void setBookCapability(String capability)
    {
        // The cache is updated before the write, so later reads in this process see the new value
        // immediately, whatever the outcome of the store write.
        bookCapability = capability;
        putString("book_capability", capability);
    }



    public static synchronized String getAppMid()
    {
        // null when never stored.
        return getExtraString("app_mid");
    }

    public static synchronized void setAppMid(String appMid)
    {
        putString("app_mid", appMid);
    }

    public static synchronized void setServiceUrlUpdated(long updateTime)
    {
        // The in-memory field and the extra-store key are updated together inside the class lock.
        serviceUrlUpdatedTime = updateTime;
        putLong("service_url_updated", updateTime);
    }

    public static synchronized void setNewPushCount(int newPushCount)
    {
        // A negative argument is stored as-is but leaves the cache negative, so the next
        // getNewPushCount reloads from storage.
        PrefConfig.newPushCount = newPushCount;
        putInt("message_new_push_count", newPushCount);
    }

    /**
     * Loads from storage only while the cache is negative, then clamps a negative result to 0.
     * Example: after setNewPushCount(-3), the field is -3, the reload yields -3, the clamp turns
     * it into 0 and caches it. An absent key likewise yields 0 on the first call.
     */
    public static synchronized int getNewPushCount()
    {
        if (newPushCount < 0)
        {
            newPushCount = getExtraIntValue("message_new_push_count");
        }

        if (newPushCount < 0)
        {
            newPushCount = 0;
        }

        return newPushCount;
    }

    public static int getNewMessageCount()
    {
        return 0;
    }

    /**
     * This setter and the two below update their static mirror and persist the same number to the
     * extra store under the class lock.
     */
    public static synchronized void setMsgNewPushCount(int newMsgCount)
    {
        msgNewPushCount = newMsgCount;
        putInt("msg_new_push_count", newMsgCount);
    }
    public static synchronized void setCmtNewPushCount(int newCmtCount)
    {
        cmtNewPushCount = newCmtCount;
        putInt("cmt_new_push_count", newCmtCount);
    }
    public static synchronized void setFlwNewPushCount(int newFlwCount)
    {
        flwNewPushCount = newFlwCount;
        putInt("flw_new_push_count", newFlwCount);
    }

    public static boolean setAppFontName(String name)
    {
        // Returns commit()'s result: true only if the new name reached disk.
        return getFontPrefs().edit().putString("app_font_name", name).commit();
    }

    public static String getAppFontName()
    {
        // When nothing is stored, the default is "default" if DebugConstant.USE_DEFAULT_FONT is
        // true, otherwise the literal "HYQH".
        return getFontPrefs().getString("app_font_name", DebugConstant.USE_DEFAULT_FONT ? "default" : "HYQH");
    }

    public static boolean setFontFormalName(String name)
    {
        return getFontPrefs().edit().putString("font_formal_name", name).commit();
    }

    public static String getFontFormalName()
    {
        // Always falls back to "HYQH", independent of USE_DEFAULT_FONT.
        return getFontPrefs().getString("font_formal_name", "HYQH");
    }

    public static void putActionResponseCode(String action, int responseCode)
    {
        // Replaces any code already recorded for the action, so only the latest one counts.
        integerCache.put(action, responseCode);
    }

    /**
     * True only when a code was recorded for the action and the given code is less than or equal
     * to it. For example, after putActionResponseCode("sync", 404), a call with 200 returns true,
     * 500 returns false, and any unrecorded action returns false.
     */
    public static boolean isResponseCodeCovered(String action, int responseCode)
    {
        Integer value = integerCache.get(action);
        return value != null ? responseCode <= value : false;
    }

    public static boolean setPrivateImPermission(boolean b)
    {
        return getPrivacyPrefs().edit().putBoolean("private_im_pref", b).commit();
    }

    public static boolean isPrivateImPermission()
    {
        // Defaults to true; the new-comment permission below follows the same pattern under the
        // key "new_comment_pef".
        return getPrivacyPrefs().getBoolean("private_im_pref", true);
    }

    public static boolean setNewCommentPermission(boolean b)
    {
        return getPrivacyPrefs().edit().putBoolean("new_comment_pef", b).commit();
    }

    public static boolean isNewCommentPermission()
    {
        return getPrivacyPrefs().getBoolean("new_comment_pef", true);
    }

    public static boolean setNewFansPermission(boolean b)
    {
        // Returns whether the commit succeeded.
        return getPrivacyPrefs().edit().putBoolean("new_fans", b).commit();
    }

    public static boolean setWhoCanContactMe(int status)
    {
        // Stores the int as given; its meaning is defined by callers.
        return getPrivacyPrefs().edit().putInt("who_can_contact_me", status).commit();
    }

    public static boolean isAutoBuyChecked()
    {
        // Defaults to true, so auto-buy counts as checked until the user stores false.
        return getBoolean2("pref_is_auto_buy_checked", true);
    }

    public static void setAutoBuyChecked(boolean isChecked)
    {
        putBoolean2("pref_is_auto_buy_checked", isChecked);
    }

    public static boolean isFirstReadBook()
    {
        // This and the following first-time flags all default to true, so a missing key means the
        // guide or tip has not been shown yet.
        return getBoolean2("first_read_book", true);
    }

    public static void setFirstReadBook(boolean firstReadBook)
    {
        putBoolean2("first_read_book", firstReadBook);
    }

    public static boolean isFirstPdfReflow()
    {
        return getBoolean2("first_pdf_reflow", true);
    }

    public static void setFirstPdfReflow(boolean b)
    {
        putBoolean2("first_pdf_reflow", b);
    }

    public static boolean isFirstPdfVerticalReflow()
    {
        return getBoolean2("first_pdf_vertical_reflow", true);
    }

    public static void setFirstPdfVerticalReflow(boolean b)
    {
        putBoolean2("first_pdf_vertical_reflow", b);
    }

    public static boolean isFirstPdfLandGuide()
    {
        return getBoolean2("first_pdf_land_guide", true);
    }

    public static void setFirstPdfLandGuide(boolean b)
    {
        putBoolean2("first_pdf_land_guide", b);
    }

    public static boolean isFirstBookUploadSize()
    {
        return getBoolean2("first_book_upload_size", true);
    }

    public static void setFirstBookUploadSize(boolean b)
    {
        putBoolean2("first_book_upload_size", b);
    }

    public static boolean isFirstAddBookMark()
    {
        return getBoolean2("first_add_book_mark", true);
    }

    public static void setFirstAddBookMark(boolean b)
    {
        putBoolean2("first_add_book_mark", b);
    }

    public static boolean isFirstShowDiscountInfoTips()
    {
        return getBoolean2("first_show_discount_info_tips", true);
    }

    public static void setFirstShowDiscountInfoTips(boolean b)
    {
        putBoolean2("first_show_discount_info_tips", b);
    }

    public static boolean isFirstAddRemarkAndHighlight()
    {
        return getBoolean2("first_add_remark_and_highlight", true);
    }

    public static void setFirstAddRemarkAndHighlight(boolean b)
    {
        putBoolean2("first_add_remark_and_highlight", b);
    }

    public static boolean isFirstQuickBookTagDialog()
    {
        return getBoolean2("first_quick_book_tag_dialog", true);
    }

    public static void setFirstQuickBookTagDialog(boolean b)
    {
        putBoolean2("first_quick_book_tag_dialog", b);
    }

    public static void setFirstShowGetRedEnvelopGuide(boolean b)
    {
        putBoolean2("first_show_get_red_envelop_guide", b);
    }

    public static boolean isFirstShowGetRedEnvelopGuide()
    {
        return getBoolean2("first_show_get_red_envelop_guide", true);
    }

    public static void setLastRecordReadBookTime(String key, long value)
    {
        // The key is the prefix with the caller's key appended directly, with no separator, so
        // each distinct key string keeps its own timestamp.
        putLong2("last_record_read_book_time" + key, value);
    }

    public static long getLastRecordReadBookTime(String key)
    {
        // 0 when nothing has been recorded for this key.
        return getLong2("last_record_read_book_time" + key, 0);
    }

    public static void setReadBookTotalTime(String key, long value)
    {
        putLong2("read_book_total_time" + key, value);
    }

    public static long getReadBookTotalTime(String key)
    {
        // Accumulated total for this key, 0 when absent.
        return getLong2("read_book_total_time" + key, 0);
    }

    public static void setShowPeriodAdNextTime(String key, int value)
    {
        putInt2("show_period_ad_next_time" + key,value);
    }

    public static int getShowPeriodAdNextTime(String key)
    {
        // Defaults to 1, not 0, when no value is stored for this key.
        return getInt2("show_period_ad_next_time" + key,1);
    }

    public static void setLastReadMessageInfo(String key, String value)
    {
        putString2("key_last_read_message_info" + key, value);
    }

    public static String getLastReadMessageInfo(String key)
    {
        // null when nothing is stored for this key.
        return getStringValue("key_last_read_message_info" + key);
    }

    public static void setBookMenuDictionaryOpen(boolean b) {
        putBoolean2("key_book_menu_dictionary_open",b);
    }

    public static boolean isBookMenuDictionaryOpen() {
       // Defaults to false.
       return getBoolean2("key_book_menu_dictionary_open",false);
    }

    /**
     * 如果返回false表示未获取到状态栏高度，需要等页面加载完成后再取一次
     */
    public static boolean updateStatusBarHeight(Activity activity)
    {
        // A stored positive height short-circuits the measurement, so once a positive value is
        // stored it stays until the key is overwritten; getStatusBarHeight reads and writes the
        // same extra-store key.
        boolean updated = getIntVaule("status_bar_height", -1) > 0;
        if (!updated) {
            Rect frame = new Rect();
            // The visible display frame's top edge equals the status bar height when the bar is
            // showing; if the window has not been laid out yet, the top is 0 and nothing is
            // stored.
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            if (statusBarHeight > 0) {
                // 状态栏(直接取top会全屏取不到状态栏高度)
                putInt("status_bar_height", statusBarHeight);
                updated = true;
            }
        }
        return updated;
    }

    public static int getStatusBarHeight()
    {
        // Uses the stored height when positive; otherwise it tries the framework's own
        // status_bar_height dimension, then a dp estimate, and stores whichever result it gets so
        // later calls read it straight from storage.
        int stateHeight = getIntVaule("status_bar_height", -1);
        if (stateHeight <= 0) {
            // 状态栏
            Context context = ContextUtil.getContext();
            try {
                // The internal dimen class is reached by reflection; any failure, such as a
                // missing class or field, is caught below and leaves stateHeight at -1 so the
                // estimate takes over.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                // The field holds a resource id; its value is turned into a string and parsed back
                // into an int before being passed to getDimensionPixelSize.
                String str_status = field.get(obj).toString();
                int x = Integer.parseInt(str_status);
                stateHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {

            }
            // Fallback: 24 dp on SDK 23 and later, 25 dp below that, and 24 dp whenever the device
            // model string is "M355". It is converted with ceil(dp * density), so density 3.0 on
            // SDK 22 gives 75 px and density 2.75 on SDK 23 gives 66 px.
            if (stateHeight <= 0) {
                int dp = 24;
                if (Build.VERSION.SDK_INT >= 23) {
                    dp = 24;
                } else {
                    dp = 25;
                }

                if (Build.MODEL.equals("M355")) {
                    dp = 24;
                }

                float density = context.getResources().getDisplayMetrics().density;
                stateHeight = (int)Math.ceil(dp * density);
            }

            // The estimate is stored as well, so updateStatusBarHeight will treat it as an already
            // known positive height and skip measuring.
            putInt("status_bar_height", stateHeight);
        }

        return stateHeight;
    }


    /**
     * Computed on every call and never stored. The result is 48 dp outside cover-flow mode; in
     * cover-flow mode it is 42 dp, or 0 dp on model "M355". The dp value is converted with ceil(dp
     * * density), so 42 dp at density 2.0 gives 84 px.
     */
    public static int getTopHeight(boolean isCoverFlow)
    {
        Context context = ContextUtil.getContext();
        int dp = 48;

        // 使用coverflow模式，是全屏的，状态栏的高度需要自己算
        if (isCoverFlow)
        {
            if (Build.MODEL.equals("M355"))
            {
                dp = 0;
            }
            else {
                dp = 42;
            }
        }
        else
        {
            dp = 48;
        }

        float density = context.getResources().getDisplayMetrics().density;
        return (int)Math.ceil(dp* density);
    }

    public static void setShareIndex(String share_txt)
    {
        putString("share_index", share_txt);
    }

    public static String getShareIndex()
    {
        // Returns "" when unset.
        return getString("share_index", "");
    }

    public static void setSendLongWeiboCheckStatus(boolean show)
    {
        putBoolean("pref_send_long_weibo_check_status", show);
    }

    public static boolean getSendLongWeiboCheckStatus()
    {
        // Defaults to true.
        return getBoolean("pref_send_long_weibo_check_status", true);
    }

    public static void setLastGetMessagesTime(String data)
    {
        // Stored with the current user id as a prefix, so only the same user reads it back.
        putPrefValueForCurrentApp("key_last_get_messages_time", data);
    }

    public static String getLastGetMessagesTime()
    {
        // Returns "0" when nothing is stored, when the stored value has no '_', or when it belongs
        // to a different user id; an empty payload also becomes "0".
        String data = getPrefValueForCurrentApp("key_last_get_messages_time");
        if (TextUtils.isEmpty(data))
        {
            data = "0";
        }
        return data;
    }

    public static boolean isSelfRegEnable() {
        // Defaults to true; isSelfRegClicked depends on it.
        return getBoolean("key_self_reg_enable", true);
    }

    public static void setSelfRegEnable(boolean show) {
        putBoolean("key_self_reg_enable", show);
    }

    public static boolean isShowBookPrice() {
        // Defaults to false.
        return getBoolean("key_show_book_price", false);
    }

    public static void setShowBookPrice(boolean show) {
        putBoolean("key_show_book_price", show);
    }

    public static void setInformationFlowOpen(boolean show) {
        putBoolean("key_information_flow_open", show);
    }

    public static boolean isInformationFlowOpen() {
        // Defaults to false; the all-tab flag below does the same.
        return getBoolean("key_information_flow_open", false);
    }

    public static void setFlowAllTabOpen(boolean open) {
        putBoolean("key_flow_all_tab_open", open);
    }

    public static boolean isFlowAllTabOpen() {
        return getBoolean("key_flow_all_tab_open", false);
    }
    public static void setDefaultDiscoverPage(boolean show) {
        putBoolean("key_default_discover_page", show);
    }

    public static void setBookCarnivalShow(boolean show) {
        putBoolean("key_book_carnival_show", show);
    }

    /**
     * Extra-store key shared by the getter and setter below; the getter returns null until data is
     * written.
     */
    private static final String KEY_READ_TASTE_EXPOSURE = "key_read_taste_exposure";
    public static void setReadTasteExposure(String data) {
        putString(KEY_READ_TASTE_EXPOSURE, data);
    }
    public static String getReadTasteExposure() {
        return getString(KEY_READ_TASTE_EXPOSURE, null);
    }

    private static final String KEY_MAIN_ACTIVITY_SHOW_RED_DOT = "key_main_activity_show_red_dot";
    public static void setMainActivityShowRedDot(boolean show) {
        putBoolean(KEY_MAIN_ACTIVITY_SHOW_RED_DOT, show);
    }

    private static final String KEY_DOT_HOME_UPDATE_TIME = "key_dot_home_update_time";
    private static final String KEY_DOT_HOME_BOOK_UPDATE_TIME = "key_dot_home_book_update_time";
    public static void setDotHomeBookUpdateTime(long time) {
        putLong(KEY_DOT_HOME_BOOK_UPDATE_TIME, time);
    }

    public static void setDotHomeUpdateTime(long time) {
        putLong(KEY_DOT_HOME_UPDATE_TIME, time);
    }

    /**
     * Reports clicked (true) whenever self-registration is disabled, so nothing prompts for it.
     * Only when it is enabled is the stored click flag read, which defaults to false.
     */
    public static boolean isSelfRegClicked() {
        boolean ret = true;
        if(isSelfRegEnable()) {
            ret = getExtraBool("key_self_reg_click");
        }
        return ret;
    }

    public static void setSelfRegClicked() {
        // Only ever stores true; there is no path here that sets the flag back to false.
        putBoolean("key_self_reg_click",true);
    }

    public static void setBoundApkInfo(String apkInfo) {
        putString("key_bound_apk_info",apkInfo);
    }

    public static String getBoundApkInfo() {
        return getExtraString("key_bound_apk_info");
    }

    public static JSONObject getRegNotifyInfo() {
        JSONObject jsonObject = null;
        // Read through the per-user prefix, so another user's stored info comes back as null.
        String reg = getPrefValueForCurrentApp("key_reg_notify_info");
        if (!TextUtils.isEmpty(reg)) {
            try {
                // Malformed JSON is caught and ignored, leaving the result null, so callers see
                // the same null as for "nothing stored".
                jsonObject = new JSONObject(reg);
            } catch (Exception e) {

            }
        }
        return jsonObject;
    }

    public static void setRegNotifyInfo(JSONObject jsonObject) {
        // null is stored as null, which removes the key; a non-null object is saved as its JSON
        // text with the user prefix.
        if (jsonObject != null) {
            putPrefValueForCurrentApp("key_reg_notify_info", jsonObject.toString());
        } else {
            putPrefValueForCurrentApp("key_reg_notify_info", null);
        }
    }

    // 值以"当前用户标识_"为前缀保存，只有前缀与当前用户一致时才返回
    private static String getPrefValueForCurrentApp(String key){
        String value = null;
        String dataStr = getExtraString(key);
        if (!TextUtils.isEmpty(dataStr)) {
            int index = dataStr.indexOf('_');
            if (index >= 0) {
                String prefix = dataStr.substring(0, index);
                if (prefix.equals(PRISService.getInstance().getCurrentUserId())) {
                    value = dataStr.substring(index+1);
                }
            }
        }
        return value;
    }

    private static void putPrefValueForCurrentApp(String key, String value){
        String data = null;
        // An empty or null value is stored as null, which clears the key instead of saving a bare
        // "id_" prefix.
        if (!TextUtils.isEmpty(value)) {
            data = PRISService.getInstance().getCurrentUserId() + "_" + value;
        }
        putString(key, data);
    }

    public static void setHongbaoInfoTime(long tag) {
        putLong("key_hongbao_info_time", tag);
    }

    public static long getHongbaoInfoTime() {
        // 0 when never set; the name getter below returns "" when unset.
        return getLongVaule("key_hongbao_info_time", 0);
    }

    public static void setHongbaoInfoName(String name) {
        putString("key_hongbao_info_name", name);
    }

    public static String getHongbaoInfoName() {
        return getString("key_hongbao_info_name", "");
    }

    public static void setEasyEyeText(String text){
        PrefConfig.easyEyeText = text;
    }

    public static String getEasyEyeText(){
        // Any null or empty text, including never having called setEasyEyeText, falls back to the
        // R.string.easyeye resource.
        if (TextUtils.isEmpty(easyEyeText)){
            return ContextUtil.getContext().getString(R.string.easyeye);
        }
        return easyEyeText;
    }

    public static void setEasyEyeTip(String tip){
        PrefConfig.easyEyeTip = tip;
    }

    public static String getEasyEyeTip(){
        if (TextUtils.isEmpty(easyEyeTip)){
            // Falls back to the R.string.look_tired_and_try_easyeye resource for a null or empty
            // tip.
            return ContextUtil.getContext().getString(R.string.look_tired_and_try_easyeye);
        }else {
            return easyEyeTip;
        }
    }

    public static boolean isBookLeftRightAllNextPage() {
        // Defaults to false.
        return getBoolean("key_book_left_right_all_next_page", false);
    }

    public static void setBookLeftRightAllNextPage(boolean isNextPage) {
        putBoolean("key_book_left_right_all_next_page", isNextPage);
    }

    public static int getLastLoginAccountType() {
        // Defaults to -1 when no login has been recorded yet.
        return getIntVaule("key_last_login_account_type", -1);
    }

    public static void setLastLoginAccountType(int type) {
        putInt("key_last_login_account_type", type);
    }

    public static void setLastSpeechBookInfo(String bookId, String json) {
        // One JSON entry per book id, keyed by the prefix plus the id with no separator;
        // getLastSpeechBookInfo returns null for a book with no entry.
        putString("key_last_speech_book_info" + bookId, json);
    }

    public static String getLastSpeechBookInfo(String bookId) {
        return getExtraString("key_last_speech_book_info" + bookId);
    }

    public static void setHomeTabThemeNeedDown(boolean needDown) {
        putBoolean("key_home_tab_theme_need_down", needDown);
    }

    public static boolean isHomeTabThemeNeedDown() {
        // Extra store, default false.
        return getExtraBool("key_home_tab_theme_need_down");
    }

    public static void setHomeTabThemeUpdateTime(long time) {
        putLong("key_home_tab_theme_update_time", time);
    }

    public static long getHomeTabThemeUpdateTime() {
        // 0 when unset.
        return getLongVaule("key_home_tab_theme_update_time", 0);
    }

    public static void setHomeTabThemeUrl(String url) {
        putString("key_home_tab_theme_url", url);
    }

    public static String getHomeTabThemeUrl() {
        return getExtraString("key_home_tab_theme_url");
    }

    public static void setDeviceId(String id) {
        putString("key_device_id", id);
    }

    public static String getDeviceId() {
        // null until setDeviceId stores a value.
        return getExtraString("key_device_id");
    }

    public static String getShoppingCartSelect() {
        // The key ends with the current account name from PRISService, so each account keeps its
        // own selection, and the getter returns "" for an account that has none.
        return getString("key_shopping_cart_select" + PRISService.getInstance().getAccountName(), "");
    }

    public static void setShoppingCartSelect(String ids) {
        putString("key_shopping_cart_select" + PRISService.getInstance().getAccountName(), ids);
    }



    public static void setShowSubscribe(boolean show) {
        putBoolean("key_show_subscribe", show);
    }

    public static String getLatestOpenTime() {
        // The latest open time and login account strings are kept in the extra store and are null
        // when unset.
        return getExtraString("key_latest_open_time");
    }

    public static void setLatestOpenTime(String time) {
        putString("key_latest_open_time", time);
    }

    public static String getLatestLoginAccount() {
        return getExtraString("key_latest_login_account");
    }

    public static void setLatestLoginAccount(String accountName) {
        putString("key_latest_login_account", accountName);
    }

    public static String getLatestLoginAccountEmail() {
        return getExtraString("key_latest_login_account_email");
    }

    public static void setLatestLoginAccountEmail(String account) {
        putString("key_latest_login_account_email", account);
    }

    public static void setReadAudioBookTotalTime(String bookId, long time) {
        // Per-book audio total in the app store, committed synchronously; the getter below returns
        // 0 when absent.
        putLong2("read_audio_book_total_time" + bookId, time);
    }

    public static long getReadAudioBookTotalTime(String bookId) {
        return getLong2("read_audio_book_total_time" + bookId, 0);
    }

    public static void setReadAudioBookId(String userName, String id) {
        putString2("read_audio_book_id" + userName, id);
    }

    public static String getReadAudioBookId(String userName) {
        // Returned as-is when this user has no stored id.
        String defaultId = "000001";
        return getString3("read_audio_book_id" + userName, defaultId);
    }

    public static void setGenderSelectResult(String select) {
        putString2("gender_select_result", select);
    }

    public static String getGenderSelectResult() {
        // null when never chosen.
        return getStringValue("gender_select_result");
    }

    public static void setNewUserWelfareRemainNotify3(long time) {
        putLong2("new_user_welfare_remain_notify_3", time);
    }

    public static long getNewUserWelfareRemainNotify3() {
        // Through getLongValue, so 0 when unset; the "_1" variant below behaves the same way.
        return getLongValue("new_user_welfare_remain_notify_3");
    }

    public static void setNewUserWelfareRemainNotify1(long time) {
        putLong2("new_user_welfare_remain_notify_1", time);
    }

    public static long getNewUserWelfareRemainNotify1() {
        return getLongValue("new_user_welfare_remain_notify_1");
    }

    public static void setNewUserWelfareTotalDays(int time) {
        putInt2("new_user_welfare_total_days", time);
    }

    public static int getNewUserWelfareTotalDays() {
        // 0 when unset.
        return getIntValue("new_user_welfare_total_days");
    }

    public static void setGenderSwitchTipsShow(boolean showTip) {
        putBoolean2("gender_switch_tips_show", showTip);
    }

    public static boolean isGenderSwitchTipsShow() {
        // Defaults to false, so the tip stays hidden until it is stored as true.
        return getBoolean2("gender_switch_tips_show", false);
    }

    public static void setSelfFragmentFeedbackMsgCount(int count) {
        putInt2("self_fragment_feedback_msg_count", count);
    }

    public static int getSelfFragmentFeedbackMsgCount() {
        // 0 when unset.
        return getInt2("self_fragment_feedback_msg_count", 0);
    }

    public static void setMissionAccomplished(boolean missionAccomplished) {
        putBoolean2("key_has_mission_accomplished", missionAccomplished);
    }

    public static boolean hasMissionAccomplished() {
        // App store, default false.
        return getBool("key_has_mission_accomplished");
    }

    public static boolean isVersionBelow600() {
        String oldVersion = getStringValue("software_version");
        // false when no version has been stored yet; otherwise this is the same case-insensitive
        // string comparison as isNewVersion, so a stored "5.8.2" returns true and "6.0.0" returns
        // false.
        if (oldVersion != null && oldVersion.compareToIgnoreCase("6.0.0") < 0)
        {
            return true;
        }
        return false;
    }

    public static void setNewUser(boolean isNewUser) {
        putBoolean2("key_is_new_user", isNewUser);
    }

    public static boolean isNewUser() {
        // Defaults to false.
        return getBoolean2("key_is_new_user", false);
    }

    public static void setBookCommentCount(String countDes) {
        putString2("book_comment_count",countDes);
    }

    public static String getBookCommentCount() {
        // null when unset.
        return getStringValue("book_comment_count");
    }

    public static void setNewInstallApp(boolean isNewUser) {
        putBoolean2("is_new_install_app", isNewUser);
    }

    public static boolean isNewInstallApp() {
        // Defaults to true until setNewInstallApp(false) is stored.
        return getBoolean2("is_new_install_app", true);
    }

    public static void setCopiedDbShelfAndBookData(boolean copyShelf){
        putBoolean2("key_has_copy_db_shelf_and_book_data",copyShelf);
    }

    public static boolean hasCopiedDbShelfAndBookData(){
        // Defaults to false until the copy has been recorded; the no-login copy flag below behaves
        // the same way.
        return getBoolean2("key_has_copy_db_shelf_and_book_data",false);
    }

    public static boolean isNoLoginUserCopyShelf() {
        return getBoolean2("is_no_login_user_copy_shelf",false);
    }

    public static void setNoLoginUserCopyShelf(boolean copy) {
        putBoolean2("is_no_login_user_copy_shelf",copy);
    }

    public static void setFree5DaysWelfareDialogShow(boolean show) {
        putBoolean2("free_5_days_welfare_dialog_show",show);
    }
    public static boolean isFree5DaysWelfareDialogShow() {
        // Defaults to false.
        return getBoolean2("free_5_days_welfare_dialog_show",false);
    }

    public static void setCoverAdShowInterval(int interval) {
        putInt2("cover_ad_show_interval", interval);
    }

    public static int getCoverAdShowInterval() {
        // Returns 300 when no interval has been stored.
        return getInt2("cover_ad_show_interval", 300);
    }

    public static void setTestServer(boolean testServer) {
        putBoolean2("is_test_server", testServer);
    }

    public static boolean isTestServer() {
        // false when unset; use hasTestServerKey to tell an explicit false from a missing key.
        return getBool("is_test_server");
    }

    /** The test servers' address, when it is another than the one each test host names ("" when unset). */
    public static void setTestServerUrl(String url) {
        putString2("test_server_url", url);
    }

    public static String getTestServerUrl() {
        // Returns "" rather than null when unset.
        return getString3("test_server_url", "");
    }

    public static boolean hasTestServerKey() {
        // True once setTestServer has been called with either value, because it checks the key's
        // presence in the app store, not its value.
        return hasKey("is_test_server");
    }

    public static void setDaTestServer(boolean daTestServer) {
        putBoolean2("is_da_test_server", daTestServer);
    }

    public static boolean isDaTestServer() {
        // false when unset; hasDaTestServerKey tells whether it was ever written.
        return getBool("is_da_test_server");
    }

    public static boolean hasDaTestServerKey() {
        return hasKey("is_da_test_server");
    }

    public static void setSettingCaidanOpen(boolean open) {
        putBoolean2("is_setting_caidan_open", open);
    }

    public static boolean isSettingCaidanOpen() {
        // App store, default false.
        return getBool("is_setting_caidan_open");
    }

    public static void setNewUserStoreText(String text) {
        putString2("key_new_user_store_text", text);
    }

    public static String getNewUserStoreText() {
        // This and the following new-user text getters return null from the app store until their
        // setters store a value.
        return getStringValue("key_new_user_store_text");
    }

    public static void setNewUserLoginText(String text) {
        putString2("key_new_user_login_text", text);
    }

    public static String getNewUserLoginText() {
        return getStringValue("key_new_user_login_text");

    }
    public static void setNewUserLoginTextNight(String text) {
        putString2("key_new_user_login_text_night", text);
    }

    public static String getNewUserLoginTextNight() {
        return getStringValue("key_new_user_login_text_night");
    }

    public static void setNewUserPersonalPageText(String text) {
        putString2("key_new_user_personal_page_text", text);
    }

    public static String getNewUserPersonalPageText() {
        return getStringValue("key_new_user_personal_page_text");
    }

    public static void setNewUserPersonalPageTextNight(String text) {
        putString2("key_new_user_personal_page_text_night", text);
    }

    public static String getNewUserPersonalPageTextNight() {
        return getStringValue("key_new_user_personal_page_text_night");
    }

    public static void setNewUserReaderTextOnLogin(String text) {
        putString2("key_new_user_reader_text_onlogin", text);
    }

    public static String getNewUserReaderTextOnLogin() {
        return getStringValue("key_new_user_reader_text_onlogin");
    }

    public static void setNewUserReaderTextOnNotLogin(String text) {
        putString2("key_new_user_reader_text_onnotlogin", text);
    }

    public static String getNewUserReaderTextOnNotLogin() {
        return getStringValue("key_new_user_reader_text_onnotlogin");
    }

    public static void setPushBindId(String regId) {
        putString2("key_push_bind_id", regId);
    }

    public static String getPushBindId() {
        // null until a binding id is stored.
        return getStringValue("key_push_bind_id");
    }

    public static void setAgreeUserProtocol(boolean agree) {
        putBoolean2("is_agree_user_protocol", agree);
    }

    public static boolean isAgreeUserProtocol() {
        // Both protocol flags default to false, so neither counts as agreed until set to true.
        return getBool("is_agree_user_protocol");
    }

    public static void setAgreeAppProtocol(boolean agree) {
        putBoolean2("is_agree_app_protocol", agree);
    }

    public static boolean isAgreeAppProtocol() {
        return getBool("is_agree_app_protocol");
    }

    public static boolean isFirstOpenJumpToShelf() {
        // Defaults to true.
        return getBoolean2("first_open_jump_to_shelf", true);
    }

    public static void setFirstOpenJumpToShelf(boolean isFirstOpen) {
        putBoolean2("first_open_jump_to_shelf", isFirstOpen);
    }

    /** Unread answers of the feedback service, shown as a badge on the "me" tab. */
    public static int getFeedbackUnreadCount() {
        // 0 when no count has been stored.
        return getInt2("feedback_unread_count", 0);
    }

    public static void setFeedbackUnreadCount(int count) {
        putInt2("feedback_unread_count", count);
    }

    public static void setGender(int gender) {
        // Writes the extra-store key that getGender reads.
        putInt("gender_key", gender);
    }

    public static boolean isContactsConfirmNeeded() {
        // Defaults to true, so confirmation is asked for until it is stored as false.
        return getBoolean2("contacts_confirm_needed", true);
    }

    public static void setContactsConfirmNeeded(boolean needed) {
        putBoolean2("contacts_confirm_needed", needed);
    }

    public static boolean isFollowTipNeeded() {
        // Defaults to true.
        return getBoolean2("follow_tip_needed", true);
    }

    public static void setFollowTipNeeded(boolean needed) {
        putBoolean2("follow_tip_needed", needed);
    }

    /** Whether the account's shelf update time is still to be recorded (true until it is). */
    public static boolean isShelfUpdateTimePending(String account) {
        // The account name is appended after an underscore, so each account has its own flag in
        // the app store.
        return getBoolean2("shelf_update_time_pending_" + account, true);
    }

    public static void setShelfUpdateTimePending(String account, boolean pending) {
        putBoolean2("shelf_update_time_pending_" + account, pending);
    }

    /** The latest update time among the account's shelf books when its shelf was first loaded. */
    public static void setShelfUpdateTime(String account, long time) {
        // Written to the extra store with putLong, while the pending flag lives in the app store,
        // so the time must be read back from the extra store under the same account-suffixed key.
        putLong("shelf_update_time_" + account, time);
    }
}
