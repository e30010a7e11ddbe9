/*
 * Collects the shared string and numeric keys of the SDK: JSON field names for device, session and
 * event payloads, reserved event names, dollar-prefixed property names, preference file names,
 * auto-track action tags and server endpoints. Nearly every field is a compile-time constant, so
 * other classes inline the value, and any change here needs those classes recompiled. Only the
 * endpoint fields near the end are computed when the class initializes. Each one joins a scheme
 * suffix from getHttpScheme with BuildConfig.SERVER_HOST, so the build flavor decides between
 * plain and secure transport.
 */
package com.netease.mobidroid;

public class Constants2 {

    public static final String UPLOAD_NUM_KEY = "uploadNum";
    public static final String UPLOAD_TIME_KEY = "uploadTime";
    public static final String PERSISTED_TIME_KEY = "persistedTime";
    // ---------unified attribute keys---------
    public static final String APP_KEY = "appKey";
    public static final String APP_VERSION = "appVersion";
    public static final String APP_CHANNEL = "appChannel";
    public static final String SDK_VERSION = "sdkVersion";
    public static final String SDK_TYPE = "sdkType";
    /**
     * Each device identifier gets its own field name, so the UDID, advertising id and Android id
     * stay separate values in a payload rather than one merged id.
     */
    public static final String DEVICE_UDID = "deviceUdid";
    public static final String DEVICE_ADID = "deviceAdid";
    public static final String DEVICE_ANDROID_ID = "deviceAndroidId";
    public static final String DEVICE_PLATFORM = "devicePlatform";
    public static final String DEVICE_OS = "deviceOs";
    public static final String DEVICE_OS_VERSION = "deviceOsVersion";
    public static final String DEVICE_MODEL = "deviceModel";
    public static final String DEVICE_MANUFACTURER = "deviceManufacturer";
    public static final String DEVICE_MAC_ADDR = "deviceMacAddr";
    public static final String DEVICE_RESOLUTION = "deviceResolution";
    public static final String DEVICE_CARRIER = "deviceCarrier";
    public static final String DEVICE_NETWORK = "deviceNetwork";
    public static final String LOCALE_LANGUAGE = "localeLanguage";
    public static final String LOCALE_COUNTRY = "localeCountry";
    public static final String DEVICE_IMEI = "deviceIMEI";
    public static final String WIFI_SSID = "wifiSsid";
    public static final String WIFI_BSSID = "wifiBssid";

    /**
     * Differs from DEVICE_UDID in both spelling and case, so a value stored under one key is never
     * found under the other.
     */
    public static final String CUSTOM_UDID = "customUDID";
    public static final String REMOTE_DEBUG_TAG = "DA.RemoteDebug";

    // ---------events---------
    public static final String SCREEN_EVENT_NAME = "da_screen";
    public static final String PAGE_VIEW_EVENT = "pv";
    /**
     * The leading dollar sign keeps these reserved property names apart from plain keys such as
     * those in the request section, which carry no prefix.
     */
    public static final String SCREEN_NAME_PROPERTY = "$screenName";
    public static final String SCREEN_TITLE_PROPERTY = "$screenTitle";
    public static final String REFERRER_PROPERTY = "$referrer";
    public static final String URL_PROPERTY = "$url";
    public static final String USER_PROFILE_PROPERTY = "$userProfile";
    // 事件属性
    public static final String TYPE_PROPERTY = "$type";

    /**
     * The profile operations below share the profile_ prefix, while most other reserved event
     * names further down use the da_ prefix.
     */
    public static final String PROFILE_SET_EVENT = "profile_set";
    public static final String PROFILE_SET_ONCE_EVENT = "profile_set_once";

    public static final String PROFILE_UNSET_EVENT = "profile_unset";
    public static final String PROFILE_DELETE_EVENT = "profile_delete";
    public static final String PROFILE_CHARGES_EVENT = "profile_charges";
    public static final String PROFILE_CHARGES_CLEAR_EVENT = "profile_charges_clear";
    public static final String PROFILE_COMMON_EVENT = "profile_common";

    public static final String AMOUNT_PROPERTY = "$amount";
    public static final String TIME_PROPERTY = "$time";

    public static final String EMPTY_STRING = "";

    public static final String ACCOUNT_PROPERTY = "$account";
    public static final String REAL_NAME_PROPERTY = "$realName";
    public static final String BIRTHDAY_PROPERTY = "$birthday";
    public static final String GENDER_PROPERTY = "$gender";
    public static final String COUNTRY_PROPERTY = "$country";
    public static final String REGION_PROPERTY = "$region";
    public static final String CITY_PROPERTY = "$city";

    // ---------request parameter keys---------
    public static final String OPAQUE_VALUE_AZ = "!yWCaB3f{6*w5^@b";

    public static final String IS_DEBUG_KEY = "isDebug";
    public static final String SCREEN_WIDTH = "screenWidth";
    public static final String SCREEN_HEIGHT = "screenHeight";
    public static final String NETWORK_TYPE = "networkType";
    public static final String PROPERTY_KEY = "property";
    public static final String SHORT_KEY_S = "s";

    public static final String SESSION_UUID = "sessionUuid";

    public static final String SESSION_START_TIME = "sessionStartTime";

    public static final String SESSION_NUM = "sessionNum";

    public static final String SESSION_INTERVAL = "sessionInterval";


    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    public static final String SHORT_KEY_C = "c";

    public static final String SESSION_CLOSE_TIME = "sessionCloseTime";
    public static final String SESSION_TOTAL_LENGTH = "sessionTotalLength";

    public static final String SHORT_KEY_E = "e";

    public static final String SHORT_KEY_IE = "ie";

    public static final String EVENT_ID = "eventId";

    public static final String OCCUR_TIME = "occurTime";

    public static final String TIME_KEY = "time";

    public static final String COST_TIME = "costTime";

    public static final String USER_ID = "userId";

    public static final String CATEGORY = "category";

    public static final String LABEL = "label";

    public static final String ATTRIBUTES = "attributes";

    public static final String TIME_ZONE = "timeZone";

    // ---------abtest---------
    public static final String EXPERIMENT_TAG = "DA.Experiment";

    public static final String VERSION_ID = "versionId";

    public static final String VARIABLES_KEY = "variables";

    public static final String RECORDS_KEY = "records";

    /**
     * Both action strings are matched character for character by whoever uses them, so they keep
     * this exact text even though it does not follow this class's own name.
     */
    public static final String VAR_VERSION_CHANGED_ACTION = "com.netease.mobidroid.Constants.DA_ACTION_ON_VAR_VERSION_CHANGED";
    public static final String CLOSE_ACTION = "com.netease.mobidroid.Constants.DA_CLOSE_ACTION";

    // ---------web view---------
    public static final String JS_BRIDGE_NAME = "HubbleData_APP_JS_Bridge";

    // ---------preference names---------
    public static final String CONFIG_PREF_NAME = "da_pref_config";
    /**
     * Each preference file name must stay stable, because renaming one makes values already saved
     * under the old name unreachable.
     */
    public static final String UDID_PREF_NAME = "da_pref_udid";
    public static final String IMMEDIATE_PREF_NAME = "da_pref_imme";

    // ---------action types---------
    public static final String AUTO_MODE = "auto";
    /**
     * Action type tags for auto-tracked interactions; PluginAgent passes numeric type codes
     * instead, and these strings are not referenced in the code shown.
     */
    public static final String VIEW_CLICK_TYPE = "viewClick";
    public static final String ITEM_CLICK_TYPE = "itemClick";
    public static final String CHILD_CLICK_TYPE = "childClick";
    public static final String GROUP_CLICK_TYPE = "groupClick";
    public static final String SEARCH_BAR_CLICK_TYPE = "searchBarClick";
    public static final String SWITCH_CLICK_TYPE = "switchClick";
    public static final String RATING_BAR_CLICK_TYPE = "ratingBarClick";

    // ---------auto track property keys---------
    public static final String TYPE_KEY = "type";
    public static final String FRAME_KEY = "frame";
    public static final String PAGE_KEY = "page";
    public static final String PATH_KEY = "path";
    public static final String TEXT_KEY = "text";

    public static final String SEARCH_TEXT_EDIT_TYPE = "searchTextEdit";

    public static final String CHECKED_ID_KEY = "checkedId";

    public static final String SWITCH_STATE_KEY = "switchState";

    public static final String RATING_VALUE_KEY = "ratingValue";

    /**
     * Kept exactly as written, like OPAQUE_VALUE_AZ above; every inlined use depends on the exact
     * characters.
     */
    public static final String OPAQUE_VALUE_BA = "zy!CaD3{36*w56#c";

    public static final String SHORT_KEY_O = "o";

    // ---------optimization keys---------
    public static final String OPT_VALUE_KEY = "optValue";
    public static final String OPT_TIME_KEY = "optTime";

    // ---------event names---------
    public static final String EXCEPT_EVENT = "da_except";
    public static final String SEARCH_EVENT = "da_search";
    public static final String SHARE_EVENT = "da_share";
    public static final String COMMENT_EVENT = "da_comment";
    public static final String FAVORITE_EVENT = "da_favorite";
    public static final String DB_FULL_EVENT = "da_db_full";
    public static final String CRASH_EVENT = "da_crash";
    public static final String LOGIN_EVENT = "da_u_login";
    public static final String SIGNUP_EVENT = "da_u_signup";
    public static final String LOGOUT_EVENT = "da_u_logout";
    public static final String LOCATION_EVENT = "da_location";

    public static final String START_MISSION_EVENT = "da_s_mission";
    public static final String COMPLETE_MISSION_EVENT = "da_c_mission";
    public static final String FAIL_MISSION_EVENT = "da_f_mission";

    public static final String ACTIVATE_EVENT = "da_activate";

    public static final String USER_PROFILE_EVENT = "da_user_profile";

    public static final String ABTEST_EVENT = "da_abtest";
    public static final String VARIABLE_KEY = "variable";
    public static final String NAME_KEY = "name";
    public static final String VAR_VALUE_KEY = "varValue";
    public static final String EXPERIMENTS_KEY = "experiments";
    public static final String EXPERIMENT_ID_KEY = "experimentId";

    /**
     * BuildConfig.VERSION_NAME is itself a constant, so this copy is fixed when the class compiles
     * and only follows a new BuildConfig after a rebuild.
     */
    public static final String VERSION_NAME = BuildConfig.VERSION_NAME;

    public static final String FROM_USER_KEY = "fromUser";
    public static final String WHICH_KEY = "which";
    public static final String ID_KEY = "id";

    public static final String GROUP_POSITION_KEY = "groupPosition";

    public static final String CHILD_POSITION_KEY = "childPosition";
    /**
     * Has the same value as ID_KEY, so item clicks and group or child clicks in PluginAgent all
     * store their id under the key "id".
     */
    public static final String ITEM_ID_KEY = "id";
    public static final String POSITION_KEY = "position";

    public static final String NATIVE_PLATFORM_NAME = "nativeAndroid";
    public static final String PLATFORM_NAME = "Android";

    // ---------database constants---------
    public static final String DATABASE_NAME = "mobidroid.sqlite";
    /**
     * Counted in decimal bytes: 5,000,000 bytes is 5 MB, or about 4.77 MiB.
     */
    public static final int MAX_DB_SIZE_BYTES = 5000000;

    // ---------http send urls---------
    public static final int UPLOAD_INTERVAL_SECONDS = 60;
    /**
     * Both receiver addresses are fixed literals that do not pass through getHttpScheme, so the
     * build flavor never changes their scheme.
     */
    public static final String RECEIVER_URL = "https://tracker.example/track/m/receiver";
    public static final String PRE_RELEASE_RECEIVER_URL = "http://prerelease.tracker.example/receiver";

    public static final String ABTEST_DATABASE_NAME = "mobidroid.abtest";
    /**
     * ABTEST_NAME and ABTEST_TYPE below both hold "abtest", so a value matched against one also
     * matches the other.
     */
    public static final String ABTEST_NAME = "abtest";

    public static final String LOG_TYPE = "log";
    public static final String ABTEST_TYPE = "abtest";
    public static final String ABTEST_VISUAL_TYPE = "abtest_visual";
    public static final String VISUAL_TYPE = "visual";
    public static final String DEBUG_TYPE = "debug";
    public static final String CONFIG_TYPE = "config";
    /**
     * The LOG_TYPE through CONFIG_TYPE strings above are the candidate values for this dataType
     * key.
     */
    public static final String DATA_TYPE_KEY = "dataType";
    public static final String DATA_KEY_H = "h";

    /**
     * Static fields initialize in textual order, and these calls run before the method's
     * declaration point; that works because getHttpScheme reads only compile-time constants.
     * Trace: FLAVOR is "QA", the "Qa" test matches ignoring case, the suffix is empty, and the
     * result is plain http to SERVER_HOST. A flavor such as "Prod" would give https.
     */
    public static final String DEBUG_TRACK_URL = String.format("http%s://%s/debug/track", getHttpScheme(), BuildConfig.SERVER_HOST);
    public static final String ABTEST_EXPERIMENT_URL = String.format("http%s://%s/cc/a_exp", getHttpScheme(), BuildConfig.SERVER_HOST);
    /**
     * The query string ends at "appKey=", so the app key must be appended straight onto this
     * value.
     */
    public static final String ABTEST_CONFIG_URL = String.format("http%s://%s/cc/a_conf?appKey=", getHttpScheme(), BuildConfig.SERVER_HOST);

    /**
     * The same suffix is reused here, so an empty suffix gives ws and "s" gives wss.
     */
    public static final String ABTEST_SDK_WS_URL = String.format("ws%s://%s/debug/abtest_sdk", getHttpScheme(), BuildConfig.SERVER_HOST);
    public static final String ABTEST_VISUAL_WS_URL = String.format("ws%s://%s/debug/abtest_visual_sdk", getHttpScheme(), BuildConfig.SERVER_HOST);
    public static final String VISUAL_WS_URL = String.format("ws%s://%s/debug/visual_sdk", getHttpScheme(), BuildConfig.SERVER_HOST);

    // Dev and QA flavors use plain http/ws, all others the secure variants
    private static String getHttpScheme() {
        if ("Dev".equalsIgnoreCase(BuildConfig.FLAVOR) || "Qa".equalsIgnoreCase(BuildConfig.FLAVOR)) {
            return "";
        }
        return "s";
    }


}
