/*
 * Gathers device and app facts for event statistics: app version, OS level and release, screen
 * size, model, locale and a device identifier. It also encrypts strings with AES in CBC mode. One
 * path takes a hex key, uses the iv field and returns Base64. The other takes a UTF-8 key, uses
 * AS_IV and returns lowercase hex. getDeviceID picks a device identifier and stores it in a
 * private preferences file, which resumeDeviceID reads back later. Logging is silent unless
 * EventStatisManager reports debug mode.
 */
package com.netease.eventstatis.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.netease.eventstatis.EventStatisManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StatisUtil {
    /**
     * Throws even when reached through reflection, so the class only ever serves its static
     * members.
     */
    private StatisUtil() {
        throw new AssertionError("it should not be instantiation");
    }

    // 获取app的versionName
    public static String getAppVersionName(final Context context) {
        // Stays "" when the package lookup fails; pi.versionName itself may also be null.
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    // 获取OS版本号
    public static int getOsVersionName(final Context context) {
        // The context is ignored; the result is the integer API level, not a version name.
        return Build.VERSION.SDK_INT;
    }

    // AES 加密
    public static String encrypt(String strKey, String passedText) {
        String encryptText;
        try {
            // strKey is read as hex pairs, so 32 hex characters give a 16-byte AES-128 key and 64
            // give AES-256; other byte lengths fail in init.
            Key key = new SecretKeySpec(hex2byte(strKey), KEY_ALGORITHM);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_CBC);
            // Uses the iv field, not AS_IV, so text from this method and from encryptHex cannot be
            // decrypted the same way.
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(passedText.getBytes(CHARSET));
            // NO_WRAP keeps the Base64 text on one line with no trailing newline.
            encryptText = new String(Base64.encode(encrypted, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including bad hex or a wrong key length, becomes an unchecked
            // exception that carries only the message.
            throw new RuntimeException(e.getMessage());
        }
        return encryptText;
    }

    /**
     * AES加密
     *
     * @param content  明文
     * @param password 加密密钥
     * @return
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    public static String encryptHex(String content, String password) throws NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException,
            InvalidAlgorithmParameterException, UnsupportedEncodingException {
        // A null argument yields "" instead of an exception; the password's UTF-8 bytes are the
        // raw key, so it must be 16, 24 or 32 bytes long.
        if (content != null && password != null)
            return encryptHex(content.getBytes("UTF-8"), password.getBytes("UTF-8"));
        else return "";
    }

    private static final char[] HEX_ARRAY = "0123456789abcdef".toCharArray();
    private static final String KEY_ALGORITHM = "AES";
    private static final String CIPHER_ALGORITHM_CBC = "AES/CBC/PKCS5Padding";
    /**
     * getBytes() uses the default charset; these 16 ASCII characters give the 16 bytes CBC needs
     * as an IV.
     */
    private static final byte[] AS_IV = "nGU8GykjeGG!e^af".getBytes();

    /**
     * AES加密
     *
     * @param data 明文
     * @param key  加密密钥
     * @return
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    private static String encryptHex(byte[] data, byte[] key) throws NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
        return encryptHex(data, key, AS_IV);
    }

    /**
     * <p/>
     * 加密（结果为16进制字符串）
     *
     * @param data
     * @param key
     * @param iv
     * @return
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    private static String encryptHex(byte[] data, byte[] key, byte[] iv) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // Any null input returns "" rather than failing inside the cipher.
        if (data == null || key == null || iv == null) {
            return "";
        }
        // 加密
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_CBC);
        SecretKeySpec skeySpec = new SecretKeySpec(key, KEY_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        // PKCS5 padding rounds up to the next 16-byte block: 5 input bytes give 16, and exactly 16
        // give 32.
        byte[] encryptedBytes = cipher.doFinal(data);

        // 加密结果从字节数组转16进制字符串
        return encodeHex(encryptedBytes);
    }

    /**
     * CBC加密向量
     */
    private static final byte[] iv = {'*', '@', '2', 's', 'T', '$', 'G', 'y', '#', '%', '^', '&',
            '!', '~', '$', '?'};

    /**
     * 使用默认的密钥字符串生成密钥字节数组
     *
     * @param strKey
     * @return
     */
    private static byte[] hex2byte(String strKey) {
        // Counts default-charset bytes, so a non-ASCII character counts more than once and breaks
        // the pairing below.
        long l = (long) strKey.getBytes().length;
        if (l % 2 != 0) {
            throw new IllegalArgumentException("长度不是偶数");
        }
        byte[] bKey = strKey.getBytes();
        byte[] bytes = new byte[strKey.getBytes().length / 2];
        for (int i = 0; i < bKey.length; i += 2) {
            // Each two characters become one byte: "1f" parses to 31, and "ff" parses to 255,
            // which the cast stores as -1; a non-hex pair throws NumberFormatException.
            String item = new String(bKey, i, 2);
            bytes[i / 2] = (byte) Integer.parseInt(item, 16);
        }
        return bytes;
    }

    /**
     * 读取某个文件中的text成为String类型
     *
     * @param context
     * @param fileName
     * @return
     */
    public static String getProfile(Context context, String fileName) {
        // Returns null for null arguments or any read failure.
        String str = null;
        if (fileName == null || context == null)
            return str;

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(context.getResources().getAssets()
                    .open(fileName)));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are appended without separators, so an asset holding "a" and "b" on two
                // lines yields "ab".
                sb.append(line);
            }
            str = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed in finally so the asset stream is released even after a read
            // error.
            try {
                if (bufferedReader != null)
                    bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * 获取屏幕分辨率
     *
     * @param context
     * @return
     */
    public static String getResolution(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        StringBuffer stringBuffer = new StringBuffer();
        // Width comes first, e.g. "1080x1920" for a portrait screen of that size.
        stringBuffer.append(displayMetrics.widthPixels).append('x').append(displayMetrics.heightPixels);
        return stringBuffer.toString();
    }

    //存放device id
    private static final String ns_pref_deviceid = "ns_pref_deviceid";

    /**
     * device id BUG value
     */
    private static String BUG_DEVICE_ID = "000000000000000";

    /**
     * mac addr default value
     */
    private static String DEFAULT_MAC = "02:00:00:00:00:00";

    /**
     * Android ID BUG value
     */
    private static String BUG_ANDROID_ID = "9774d56d682e549c";

    /**
     * 返回设备的唯一ID。 IMEI>MAC>androidID>""
     *
     * @return
     */
    public static String getDeviceID(Context context) {
        // The application context keeps preference and service lookups from depending on the
        // caller's lifetime.
        context = context.getApplicationContext();
        String deviceID = "";

        deviceID = getPhoneIMEI(context);
        // Tries IMEI, then MAC, then Android ID, and saves the first accepted value. If all are
        // rejected it returns "" and saves nothing, so any earlier stored value stays.
        if (TextUtils.isEmpty(deviceID) || deviceID.equals(BUG_DEVICE_ID)) {
            deviceID = getMacAddress(context);
            // getMacAddress returns exactly DEFAULT_MAC, so this test always moves on to the
            // Android ID.
            if (TextUtils.isEmpty(deviceID) || deviceID.equals(DEFAULT_MAC)) {
                deviceID = getAndroidId(context);
                if (TextUtils.isEmpty(deviceID) || deviceID.equals(BUG_ANDROID_ID)) {
                    deviceID = "";
                } else {
                    saveDeviceID(context, deviceID);
                }
            } else {
                saveDeviceID(context, deviceID);
            }
        } else {
            saveDeviceID(context, deviceID);
        }

        return deviceID;
    }


    public static SharedPreferences getSharedPreferences(Context context) {
        // Shared by saveDeviceID and resumeDeviceID; MODE_PRIVATE limits the file to this app's
        // user ID.
        return context.getSharedPreferences("da_pref_config1", Context.MODE_PRIVATE);
    }

    /**
     * 保存device id信息
     *
     * @param context
     * @param deviceID
     */
    public static void saveDeviceID(Context context, String deviceID) {
        // apply updates the in-memory values at once and writes to disk in the background, so an
        // immediate resumeDeviceID already sees the new value.
        getSharedPreferences(context).edit()
                .putString(ns_pref_deviceid, deviceID).apply();
    }

    public static String resumeDeviceID(Context context) {
        // Returns "" if no identifier was ever saved.
        return getSharedPreferences(context).getString(ns_pref_deviceid, "");
    }

    /**
     * 返回设备识别码IMEI。
     *
     * @param context
     * @return
     */
    public static String getPhoneIMEI(Context context) {
        try {
            // Without READ_PHONE_STATE this returns "" and never queries the telephony service. A
            // null from getDeviceId is treated as empty by getDeviceID's isEmpty check.
            if (context.getPackageManager().checkPermission(
                    Manifest.permission.READ_PHONE_STATE,
                    context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                return tm.getDeviceId();
            }
        } catch (Exception e) {
            // Failures, such as a security exception, are logged and turned into "".
            Log.w("DA_GETIMEI", "getIMEI: " + e.getMessage());
        }

        return "";
    }

    @SuppressLint({"HardwareIds"})
    private static String getAndroidId(Context context) {
        String androidId = "";
        // Stays "" if the lookup throws; Settings.Secure.getString itself may return null.
        try {
            // DefaultValue is null
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // do nothing
        }

        return androidId;
    }

    private static String getWifiMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Only a non-empty address is returned; otherwise the result is "".
            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getMacAddress())) {
                return wifiInfo.getMacAddress();
            }
        } catch (Exception e) {
            // do nothing
        }
        return "";
    }

    /**
     * 返回设备的MAC地址。
     *
     * @param context
     * @return
     */
    public static String getMacAddress(Context context) {
        // Always returns this constant, whatever the device reports.
        return "02:00:00:00:00:00";
    }

    /**
     * 获取手机的型号
     *
     * @return 例如：HTC Buttefly S
     */

    public static String getMobileName() {
        String model = Build.MODEL;
        // Semicolons and parentheses become spaces before trimming, so "Foo (X)" becomes "Foo  X".
        return Pattern.compile("[;()]").matcher(model).replaceAll(" ").trim();
    }

    /**
     * 返回OS版本
     *
     * @return String
     */
    public static String getOSVersion() {
        String osVersion = "Unknown";
        // The "Unknown" default is always overwritten by the release string.
        osVersion = Build.VERSION.RELEASE;
        return osVersion;
    }


    /**
     * 获取本地语言
     *
     * @return 例如：zh-CN
     */
    public static String getLocalLanguage() {
        Locale locale = Locale.getDefault();
        // When the locale has no country the result ends in a dash, e.g. "en-".
        return locale.getLanguage() + '-' + locale.getCountry();
    }

    /**
     * 应用的当前版本
     *
     * @return 例如：1
     */
    public static int getApplicationVersionCode(final Context context) {
        // Falls back to 1 if the package lookup fails.
        int version = 1;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 二进制转十六进制字符串
     *
     * @param data 二进制数组
     * @return {@link String}
     */
    private static String encodeHex(byte[] data) {
        int len = data.length;

        char[] out = new char[len * 2];
        for (int i = 0; i < len; i++) {
            // Masking makes the byte unsigned so the table index is never negative: byte -1
            // becomes 255, written as "ff".
            int c = data[i] & 0xFF;
            out[i * 2] = HEX_ARRAY[c >>> 4];
            // The high nibble is written first, so 0x3c becomes "3c".
            out[i * 2 + 1] = HEX_ARRAY[c & 0x0F];
        }

        return new String(out);
    }

    /**
     * 输出log
     **/
    public static void log(String log) {
        log(Log.DEBUG, log);
    }


    /**
     * 输出log
     **/
    public static void log(int type, String log) {
        // Nothing is logged unless debug mode is on; prefixing "" turns a null message into the
        // text "null".
        if (EventStatisManager.isSDaDebug()) {
            switch (type) {
                case Log.VERBOSE:
                    Log.v(TAG, "" + log);
                    break;
                case Log.DEBUG:
                    Log.d(TAG, "" + log);
                    break;
                case Log.INFO:
                    Log.i(TAG, "" + log);
                    break;
                case Log.WARN:
                    Log.w(TAG, "" + log);
                    break;
                case Log.ERROR:
                    Log.e(TAG, "" + log);
                    break;
                // Unknown levels are logged at debug level.
                default:
                    Log.d(TAG, "" + log);
                    break;
            }
        }
    }

    private static final String CHARSET = "UTF-8";
    private static final String TAG = "StatisManager";

}
