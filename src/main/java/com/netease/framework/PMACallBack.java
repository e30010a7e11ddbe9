/*
 * Supplies the values a PMAListener subclass asks for: a() returns the device id passed through
 * Crypto.encode, b() and c() return a key and secret picked by testMode, and a(int, String)
 * ignores what it receives.
 */
package com.netease.framework;

import com.netease.common.util.DeviceInfo;
import com.netease.pmassistance.core.PMAListener;
import com.netease.pris.util.Crypto;

public class PMACallBack extends PMAListener {

    /**
     * Read only while the two constants below are initialized, so the key and secret are fixed
     * when the class loads and later changes to this flag do not affect them.
     */
    private static boolean testMode = false;

    public static final String appKey = testMode ? "TEST_APP_KEY_PLACEHOLDER"
            : "APP_KEY_PLACEHOLDER";

    public static final String appSecret = testMode ? "TEST_APP_SECRET_PLACEHOLDER"
            : "APP_SECRET_PLACEHOLDER";

    @Override
    public void a(int code, String message) {

    }

    @Override
    public String a() {
        return Crypto.encode(DeviceInfo.getDeviceId());
    }

    @Override
    public String b() {
        return appKey;
    }

    @Override
    public String c() {
        return appSecret;
    }

}
