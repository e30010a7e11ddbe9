/*
 * Holds the push library's process-wide settings as static fields with static getters and setters,
 * so every caller in the process shares one copy of each value. UnityPush forwards many of its
 * setters here, and a value takes effect only for reads made after its setter has run. Most fields
 * have fixed defaults, and mainActivityClass, toActivityClass, deviceId, product, pushType, authId
 * and authKey stay null until they are set. Only authId is volatile, and the other fields have no
 * cross-thread visibility guarantee. passthroughPushClients starts with two client class names and
 * can be read live or replaced as a whole.
 */
package com.netease.push.core;

import java.util.HashSet;
import java.util.Set;

public class PushConfig {

    private static Class<?> mainActivityClass;
    private static Class<?> toActivityClass;
    private static boolean useDomain = false;
    private static String deviceId;
    private static String product;
    /**
     * pushType stays null until setPushType runs, and UnityPush.isFactoryPush compares it with !=
     * COMMON, so an unset type counts as factory push.
     */
    private static PushType pushType;
    /**
     * Starts at -1 and stays there until setServerPushType is called.
     */
    private static int serverPushType = -1;
    /**
     * volatile makes a value written by setAuthId on one thread visible to getAuthId on another
     * without locking; the other fields give no such guarantee.
     */
    private static volatile String authId;
    private static String authKey;
    /**
     * This field is public, so code can write it directly and bypass setTestPlatform; both paths
     * change the same value.
     */
    public static boolean testPlatform = false;
    /**
     * Has a non-null default, so getTestPlatformName returns a usable value before
     * setTestPlatformName is ever called.
     */
    private static String testPlatformName = "Xiaomi";
    private static boolean debug = false;
    private static boolean wenmanPushAuxMode = false; // 推送辅助模式配置
    private static boolean filterEnabled = false;
    /**
     * The default mode is already chosen, but filterEnabled starts false, so the mode matters only
     * once filtering is switched on.
     */
    private static FilterMode filterMode = FilterMode.FILTER_BY_ID;
    private static boolean xiaomiLogEnabled = false;
    private static boolean umengLogEnabld = false;
    private static boolean pushDisabled = false;
    private static boolean disableVivoPush = false;
    private static String umengAliasType = "blogid";
    // 推送透传推送通道，默认开启所有通道透传的功能
    private static boolean allPassThroughModeEnabled = true;

    /**
     * A HashSet of fully qualified class names, so duplicates collapse and the order is not kept.
     * It is public and unsynchronized, and changes made from several threads need outside
     * coordination.
     */
    public static Set<String> passthroughPushClients = new HashSet<>();

    static {
        // Seeded once when the class is initialized, so the set is never empty until a caller
        // clears or replaces it.
        passthroughPushClients.add("com.netease.push.xiaomi.XiaomiPushClient");
        passthroughPushClients.add("com.netease.push.hz.HzPushClient");
    }

    public static Class<?> getMainActivityClass() {
        return mainActivityClass;
    }

    public static void setMainActivityClass(Class<?> mainActivityClass) {
        PushConfig.mainActivityClass = mainActivityClass;
    }

    public static Class<?> getToActivityClass() {
        return toActivityClass;
    }

    public static void setToActivityClass(Class<?> toActivityClass) {
        PushConfig.toActivityClass = toActivityClass;
    }

    public static boolean isUseDomain() {
        return useDomain;
    }

    public static void setUseDomain(boolean useDomain) {
        PushConfig.useDomain = useDomain;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        PushConfig.deviceId = deviceId;
    }

    public static String getProduct() {
        return product;
    }

    public static void setProduct(String product) {
        PushConfig.product = product;
    }

    public static PushType getPushType() {
        return pushType;
    }

    public static void setPushType(PushType pushType) {
        PushConfig.pushType = pushType;
    }

    public static int getServerPushType() {
        return serverPushType;
    }

    public static void setServerPushType(int serverPushType) {
        PushConfig.serverPushType = serverPushType;
    }

    public static String getAuthId() {
        return authId;
    }

    public static void setAuthId(String authId) {
        PushConfig.authId = authId;
    }

    public static String getAuthKey() {
        return authKey;
    }

    public static void setAuthKey(String authKey) {
        PushConfig.authKey = authKey;
    }

    public static void setTestPlatformName(final String name) {
        testPlatformName = name;
    }

    public static String getTestPlatformName() {
        return testPlatformName;
    }

    public static FilterMode getFilterMode() {
        return filterMode;
    }

    public static void setFilterMode(FilterMode filterMode) {
        PushConfig.filterMode = filterMode;
    }

    public static String getUmengAliasType() {
        return umengAliasType;
    }

    public static void setUmengAliasType(String umengAliasType) {
        PushConfig.umengAliasType = umengAliasType;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        PushConfig.debug = debug;
    }

    /**
     * 是否开启推送辅助模式
     * @param enable true：开启 false：关闭
     */
    public static void setWenmanPushAuxMode(final boolean enable) {
        wenmanPushAuxMode = enable;
    }

    public static boolean isWenmanPushAuxMode() {
        return wenmanPushAuxMode;
    }

    public static boolean isAllPassThroughModeEnabled() {
        return allPassThroughModeEnabled;
    }

    public static void setAllPassThroughModeEnabled(boolean allPassThroughModeEnabled) {
        PushConfig.allPassThroughModeEnabled = allPassThroughModeEnabled;
    }

    public static boolean isTestPlatform() {
        return testPlatform;
    }

    public static void setTestPlatform(boolean testPlatform) {
        PushConfig.testPlatform = testPlatform;
    }

    public static boolean isFilterEnabled() {
        return filterEnabled;
    }

    public static void setFilterEnabled(boolean filterEnabled) {
        PushConfig.filterEnabled = filterEnabled;
    }

    public static boolean isXiaomiLogEnabled() {
        return xiaomiLogEnabled;
    }

    public static void setXiaomiLogEnabled(boolean xiaomiLogEnabled) {
        PushConfig.xiaomiLogEnabled = xiaomiLogEnabled;
    }

    public static boolean isUmengLogEnabld() {
        return umengLogEnabld;
    }

    public static void setUmengLogEnabld(boolean umengLogEnabld) {
        PushConfig.umengLogEnabld = umengLogEnabld;
    }

    public static boolean isPushDisabled() {
        return pushDisabled;
    }

    public static void setPushDisabled(boolean pushDisabled) {
        PushConfig.pushDisabled = pushDisabled;
    }

    public static boolean isDisableVivoPush() {
        return disableVivoPush;
    }

    public static void setDisableVivoPush(boolean disableVivoPush) {
        PushConfig.disableVivoPush = disableVivoPush;
    }

    /**
     * Returns the live set rather than a copy, so a caller that adds to or removes from it changes
     * the shared configuration.
     */
    public static Set<String> getPassthroughPushClients() {
        return passthroughPushClients;
    }

    /**
     * Replaces the whole set. A null array leaves it untouched, and a call with no arguments
     * empties it. For example, setPassthroughPushClients("a", "a", "b") leaves two entries.
     */
    public static void setPassthroughPushClients(String ... clsNames) {
        if (clsNames != null) {
            // Clearing first makes this a replacement rather than a merge with the seeded entries.
            passthroughPushClients.clear();
            for (String clsName : clsNames) {
                passthroughPushClients.add(clsName);
            }
        }
    }

    /**
     * isFactoryPush returns true for FACTORY, for MIXED and for a null type; only COMMON gives
     * false.
     */
    public enum PushType {
        COMMON,
        FACTORY,
        MIXED
    }

    public enum FilterMode {
        FILTER_BY_ID,
        FILTER_BY_ID_AND_TITLE
    }

}
