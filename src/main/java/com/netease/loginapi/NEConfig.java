package com.netease.loginapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.library.exception.CryptoException;
import com.netease.loginapi.util.AesUtils;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.SdkLogger;
import com.netease.loginapi.util.Trace;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 调试参数、环境参数配置
 */
public class NEConfig {

    /**
     * All persisted values live in this one private preferences file.
     */
    private static final String PREF_NAME = "NELoginConfig";
    private static final String PRODUCT_KEY = "product";
    private static final String SERVER_PUBLIC_KEY_KEY = "server_public_key";
    private static final String CLIENT_PRIVATE_KEY_KEY = "client_private_key";
    private static final String ID_KEY = "id";
    private static final String SECRET_KEY_KEY = "key";
    private static final String APPS_ID_KEY = "appsid";
    private static final String TOKEN_KEY = "token";
    private static final String MOBILE_KEY = "mobile";
    private static final String FLAG_PASS_KEY = "flag_pass";
    private static final String USERNAME_KEY = "username";
    private static final String SSN_KEY = "ssn";

    private static final String ACCOUNT_TYPE_KEY = "_k_accounttype";

    /**
     * 记录初始化调用的方式：{@link #OLD_INIT_WAY} 或 {@link #NEW_INIT_WAY}.
     */
    private static final String INIT_WAY_KEY = "init_way";
    public static final int OLD_INIT_WAY = 0x1;
    public static final int NEW_INIT_WAY = 0x2;

    private static final String LONGITUDE_KEY = "_key_longitude";
    private static final String LATITUDE_KEY = "_key_latitude";

    /**
     * SDK 版本号码(仅作查询&记录使用)
     */
    public static final int SDK_VERSION_CODE = 19072201;

    /**
     * SDK 版本号码(仅作查询&记录使用)
     */
    public static final String SDK_VERSION = "2.2.6";


    /** 产品调试模式开关 */
    public static boolean SDK_DEBUG = false;

    private static final String TAG = NEConfig.class.getSimpleName();

    /** Host 可通过 setHost 修改 */
    public static String HOST = "http://sdk.reg.login.example";
    public static String HTTPS_HOST = "https://sdk.reg.login.example";

    /**
     * Mirrors saved values. Product, coordinates and both RSA keys are put only here and never
     * written to preferences, so they are lost when the process ends.
     */
    private static final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<String, Object>();

    static SharedPreferences getPreferences() {
        return SdkEnvironment.getInstance().getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

	/**
	 * A null key or value is ignored, so null cannot clear an entry.
	 */
	private static void putCache(String key, Object value) {
		if (key != null && value != null) {
			cache.put(key, value);
		}
	}

    /**
     * 从本地获取配置数据
     * @param key 配置键
     * @return 保存的字符串内容
     */
    static String getValue(String key)  {
        // For encrypted keys the cache holds the same ciphertext saveValue wrote, so both paths go
        // through the decryption below.
        Object ret = cache.get(key);
		String value = null;
		if (ret != null) {
			value = ret.toString();
        } else {
            SharedPreferences pref = getPreferences();
			value = pref.getString(key, null);
        }

		// Only all-hex values are decrypted; anything else is returned as stored. A missing AES
		// key throws a URSException, which is rethrown rather than swallowed.
		if (value != null && isEncryptedKey(key)) {
            try {
				String AESKey = SdkEnvironment.getInstance().getAesKey();
                if (TextUtils.isEmpty(AESKey)) throw URSException.ofRuntime(-1, "AES KEY IS EMPTY");
                if (isHexString(value)) value = AesUtils.decrypt(value, AESKey);
            } catch (CryptoException ex) {
                SdkLogger.e(NEConfig.class, -26, Trace.simpleStackTrace(ex));

                // If decryption fails, the username keeps its raw stored value; any other
                // encrypted key reads as null.
                if (!Commons.inArray(key, NEConfig.USERNAME_ONLY_KEYS)) {
                    value = null;
                }
            } catch (URSException ex) {
                throw ex;
            } catch (Exception ex) {
                SdkLogger.e(NEConfig.class, -26, Trace.simpleStackTrace(ex));
                value = null;
			}
		}

		return value;
    }

    /**
     * Encrypts before caching, so cache and preferences hold the same ciphertext. If encryption
     * fails, nothing is written and the old value stays.
     */
    private static synchronized void saveValue(String pref, String value) {
        SharedPreferences preference = getPreferences();
        SharedPreferences.Editor editor = preference.edit();
        if (isEncryptedKey(pref)) {
            try {
                value = AesUtils.encrypt(value, SdkEnvironment.getInstance().getAesKey());
			} catch (Exception ex) {
				SdkLogger.e(NEConfig.class, -25, Trace.simpleStackTrace(ex));
				return;
			}
        }

        if (value == null) {
            cache.remove(pref);
        } else {
            cache.put(pref, value);
        }
        editor.putString(pref, value);
        applyEditor(editor);
    }

    /**
     * apply writes in the background and reports true here regardless; commit is used only below
     * API 9.
     */
    private static boolean applyEditor(SharedPreferences.Editor editor) {
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            ret = editor.commit();
        }
        return ret;
    }

    /**
     * Cache entries are dropped only when the editor reports success, which with apply is every
     * time.
     */
    private static synchronized boolean removeValues(SharedPreferences pref, String...keys) {
        SharedPreferences.Editor editor = pref.edit();
        for (String key: keys) {
            editor.remove(key);
        }
        boolean ok = applyEditor(editor);
        if (ok) {
            for (String key: keys) {
                cache.remove(key);
            }
        }
        return ok;
    }

    public static void allowMultipleSignatures() {
        NEConfig.multipleSignaturesAllowed = true;
    }

    private static boolean multipleSignaturesAllowed = false;

    public static boolean isAllowMultipleSignatures() {
        return multipleSignaturesAllowed;
    }

    private static <T> T getCached(String key) {
        return (T) cache.get(key);
    }

    /**
     * The whole string must be one or more hex digits: "0aF3" matches, "0aG3" does not.
     */
    private static boolean isHexString(String str) {
        boolean ok = true;
        try {
            java.util.regex.Pattern p = java.util.regex.Pattern.compile("([0-9a-fA-F])+");
            java.util.regex.Matcher m = p.matcher(str);
            ok = m.matches();
        } catch (Throwable ignore) {}
        return ok;
    }

    /**
     * @param initWay 必须是 { @link #OLD_INIT_WAY } 或 { @link #NEW_INIT_WAY }.
     * @return 指定的初始化动作是否完成.
     */
    public static boolean checkIfInit(int initWay) {
        // Needs the stored init way to equal initWay, plus a non-empty id and key. An unset init
        // way reads as 0, which equals neither constant.
        return getInitWay() == initWay
                && !TextUtils.isEmpty(getValue(ID_KEY))
                && !TextUtils.isEmpty(getValue(SECRET_KEY_KEY));
    }

    /** 清除当前登录数据 */
    public static void clearLoginData() {
        // Keeps id, key, init way and account type.
        removeValues(getPreferences(),
                APPS_ID_KEY,
                TOKEN_KEY,
                MOBILE_KEY,
                FLAG_PASS_KEY,
                USERNAME_KEY,
                SSN_KEY);
    }
    
    @Deprecated
    public static void closeSdkLocation() {
	}

    static final String[] USERNAME_ONLY_KEYS = new String[
            ]{ USERNAME_KEY };

    /**
     * Values under these keys are AES-encrypted by saveValue and decrypted in getValue.
     */
    static final String[] ENCRYPTED_KEYS = new String[] {
            ID_KEY,
            SECRET_KEY_KEY,
            APPS_ID_KEY,
            TOKEN_KEY,
            SERVER_PUBLIC_KEY_KEY,
            CLIENT_PRIVATE_KEY_KEY,
            SSN_KEY,
            USERNAME_KEY
    };

    private static boolean isEncryptedKey(String key) {
        return Commons.inArray(key, ENCRYPTED_KEYS);
    }

    public static LoginOptions.AccountType getAccountType() {
        String t = getValue(NEConfig.ACCOUNT_TYPE_KEY);
        if (TextUtils.isEmpty(t)) {
            return LoginOptions.AccountType.UNKNOWN;
        } else {
            return LoginOptions.AccountType.from(
                    Commons.asInt(t, 0)
            );
        }
    }

    public static LoginOptions.AccountType getAccountTypeBySsn(String ssn) {
        LoginOptions.AccountType type = LoginOptions.AccountType.UNKNOWN;
        if (!TextUtils.isEmpty(ssn)) {
            // A non-empty ssn beginning with "yd.", in any case, is MOBILE; "YD.123" gives MOBILE
            // and "a@b" gives EMAIL.
            type = ssn.toLowerCase().startsWith("yd.") ? LoginOptions.AccountType.MOBILE : LoginOptions.AccountType.EMAIL;
        }
        return type;
    }

    public static LoginOptions.AccountType getAccountTypeByToken(String token)  {
        LoginOptions.AccountType type = LoginOptions.AccountType.UNKNOWN;
        if (!TextUtils.isEmpty(token)) {
            // The token prefix is "yd_" with an underscore, unlike the "yd." used for ssn.
            type = token.toLowerCase().startsWith("yd_") ? LoginOptions.AccountType.MOBILE : LoginOptions.AccountType.EMAIL;
        }
        return type;
    }

    /**
     * @return 返回上次手机号的登录标志
     */
    public static String getFlagPass() {
        return getValue(FLAG_PASS_KEY);
    }

    /**
     * 返回申请账号SDK时的appkey
     * @return 保存的appkey
     */
    public static String getId() {
        return getValue(ID_KEY);
    }

    public static int getInitWay() {
        String value = getValue(INIT_WAY_KEY);
        return Commons.asInt(value, 0x0);
    }

    public static String getKey() {
        return getValue(SECRET_KEY_KEY);
    }

    /**
     * Null until setCoordinates has run in this process.
     */
    public static Double getLatitude() {
		return getCached(LATITUDE_KEY);
    }

    public static Double getLongitude() {
		return getCached(LONGITUDE_KEY);
    }

    /**
     * @return 最后一次登录的手机号码
     */
    public static String getMobile() {
        return getValue(MOBILE_KEY);
    }

    /**
     * 返回保存的产品类型
     * @return 产品类型名称
     */
    public static String getProduct() {
        return getCached(PRODUCT_KEY);
    }

    /**
     * @return 最后登录的用户名
     */
    public static String getSSN() {
        return getValue(SSN_KEY);
    }

    /**
     * @return 最后登录的手机用户的Token
     */
    public static String getToken() {
        return getValue(TOKEN_KEY);
    }

    public static String getURSClientPrivateKey() {
		return getCached(CLIENT_PRIVATE_KEY_KEY);
    }

    public static String getURSServerPublicKey() {
		return getCached(SERVER_PUBLIC_KEY_KEY);
    }

    /**
     * @return 最后一次登录的用户名
     */
    public static String getUserName() {
        return getValue(USERNAME_KEY);
    }

    public static boolean https() {
        return true; // 默认走https接口
    }

    /**
     * @return id 或 key 未保存时返回 true
     */
    @Deprecated
    public static boolean needMobInit() {
        // Tests only for null, so empty stored strings count as saved, unlike in checkIfInit.
        return getValue(ID_KEY) == null || getValue(SECRET_KEY_KEY) == null;
    }

    /**
     * 接口初始化成功后，标记 { @link #INIT_WAY_KEY }.
     */
    public static void newInitDone() {
        saveValue(INIT_WAY_KEY, String.valueOf(NEW_INIT_WAY));
    }

    /**
     * 初始化成功后，标记 { @link #INIT_WAY_KEY }.
     */
    public static void oldInitDone() {
        saveValue(INIT_WAY_KEY, String.valueOf(OLD_INIT_WAY));
    }


    /**
	 * 打开SDK DEBUG模式
	 */
    public static void openSdkDebug() {
        NEConfig.SDK_DEBUG = true;
    }

    /**
     * 重设Id与Key参数设置
     */
    public static void reset() {
        // Also removes "URSRSK_0", then clears login data.
        removeValues(getPreferences(), INIT_WAY_KEY, ID_KEY, SECRET_KEY_KEY,
                "URSRSK_0");
        clearLoginData();
    }

    /** 重设初始化状态 */
    public static void resetInitState() {
        // Leaves login data in place.
        removeValues(getPreferences(), INIT_WAY_KEY, ID_KEY, SECRET_KEY_KEY);
    }

    /**
     * 保存账号类型，本地保存
     */
    public static void setAccountType(LoginOptions.AccountType type) {
        // Stored unencrypted as the decimal code that getAccountType reads back.
        saveValue(NEConfig.ACCOUNT_TYPE_KEY, type.code + "");
    }


    /**
     * Takes longitude first, then latitude.
     */
    public static void setCoordinates(double longitude, double latitude) {
		putCache(LONGITUDE_KEY, longitude);
		putCache(LATITUDE_KEY, latitude);
    }

    /**
     * 打开SDK调试模式，并设置日志级别
     *
     * @param isDebugable true Debug调试
     */
    public static void setDebug(boolean isDebugable) {
        // SDK_DEBUG is switched on whatever the argument; only the trace log level follows
        // isDebugable.
        NEConfig.openSdkDebug();
        Trace.setLogLevel(isDebugable, 10);
    }

	public static void setFlagPass(String flagPass) {
		saveValue(FLAG_PASS_KEY, flagPass);
	}

    /**
     * Replaces both hosts, so the scheme comes from the argument.
     */
    public static void setHost(String host) {
        NEConfig.HOST = host;
        NEConfig.HTTPS_HOST = host;
    }

    public static void setId(String id) {
        saveValue(ID_KEY, id);
    }

    public static void setKey(String key) {
        saveValue(SECRET_KEY_KEY, key);
    }

    /**
     * 保存手机登录的电话号码
     * @param mobile 电话号码
     */
    public static void setMobile(String mobile) {
        // A null mobile is ignored and the previous number stays.
        if (mobile != null) {
            saveValue(MOBILE_KEY, mobile);
        }
    }

    /**
     * 设置客户端调用信息
     * @param product 产品类型
     */
    public static void setProduct(String product) {
		putCache(PRODUCT_KEY, product);
    }

    /**
     * 保存最后的登录用户，<b>登录不保存用户名请勿调用此方法</b>
     * @param ssn  用户名或者手机号码
     */
    public static void setSSN(String ssn) {
        saveValue(SSN_KEY, ssn);
    }

    public static void setToken(String token) {
        saveValue(TOKEN_KEY, token);
    }

    public static void setURSClientPrivateKey(String key) {
		putCache(CLIENT_PRIVATE_KEY_KEY, key);
    }

    public static void setURSServerPublicKey(String key) {
		putCache(SERVER_PUBLIC_KEY_KEY, key);
    }

    public static void setUserName(String userName) {
        saveValue(USERNAME_KEY, userName);
    }
}
