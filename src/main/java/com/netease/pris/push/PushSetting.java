/*
 * Static accessors for the client and device values that the push code reports, and for whether
 * push should run at all. Account values come from ManagerAccount, falling back to
 * PushProtocol.defaultUser. Subscription flags come from PrefConfig. isPushEnabled and
 * getSubscribeTypes read the same preferences, so push is enabled exactly when the subscribe list
 * is non-empty.
 */
package com.netease.pris.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.config.PrefConfig;
import com.netease.pris.database.ManagerAccount;
import com.netease.pris.push.im.PushProtocol;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.EnctryUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;

final public class PushSetting {
	public static final String getClientType() {
		return "1";
	}

    public static final boolean isPushServiceRunning() {
        return PushManagerService.getInstance() != null;
    }

	public static final String getAppVersion() {
		String result = null;
		Context context = ContextUtil.getContext();
		if (context != null) {
			result = AndroidUtil.getVersionName(context);
		}
		return result;
	}

	public static final String getOsName() {
		return "android";
	}

    public static final int getAccountType() {
        return ManagerAccount.getDefaultAccountType();
    }

    /**
     * Account type 0 uses the account name, -2 gives no name, and any other type uses the
     * nickname. An empty result falls back to PushProtocol.defaultUser, which isDefaultAccount
     * then detects.
     */
    public static String getAccountName() {
        int type = getAccountType();
        String name = null;
        if (type == 0) {
            name = ManagerAccount.getDefaultAccountName();
        } else if (type == -2) {
            name = null;
        } else {
            name = ManagerAccount.getDefaultAccountNickname();
        }
        if (TextUtils.isEmpty(name)) {
            name = PushProtocol.defaultUser;
        }
        PushLog.info("PushSetting", "urs:" + name);
        return name;
    }

    /**
     * Read from ManagerAccount.getDefaultAccountPassword, with the same defaultUser fallback as
     * the name.
     */
    public static String getAccountId() {
        String cid = ManagerAccount.getDefaultAccountPassword();
        if (TextUtils.isEmpty(cid)) {
            cid = PushProtocol.defaultUser;
        }
        return cid;
    }
    public static final boolean isDefaultAccount() {
        return getAccountName().equals(PushProtocol.defaultUser);
    }
	
	public static final String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
    
	public static final String getReservedOne() {
		return "";
	}

	public static final String getReservedTwo() {
		return "";
	}
	
	/**
	 * Filled and read only by getEncryptedDeviceId; once set it holds the encrypted value, not the
	 * raw id.
	 */
	public static String cachedDeviceId;

    public static final String getDeviceId() {
        String deviceId = null;
        Context context = ContextUtil.getContext();
        if (context == null) {
            return null;
        }
        deviceId = PhoneUtil.getDeviceId2(context);
    	PushLog.error("PushSetting", "deviceId = " + deviceId);
        return deviceId;
    }
	
    public final static String getDeviceType() {
        return DeviceCode;
    }
    
    /**
     * The two literals are equal, so this is always "android".
     */
    private static final String DeviceCode = "android".equalsIgnoreCase("android") ? "android" : "androidpad";

    public static final String getVendorKey() {
    	Context context = ContextUtil.getContext();
    	if (context == null) {
    		return null;
    	}
    	return Util.getWalleChannel(context);
    }

    public final static String getDeviceModel() {
        return Build.MODEL;
    }
    
    /**
     * Each enabled type adds a name and a trailing comma. Notifications on with a signed-in
     * account that has the private-IM permission but not the comment one gives "message,bu,msg,".
     * Notifications off with the default account gives "".
     */
    public final static String getSubscribeTypes() {
        StringBuilder bi = new StringBuilder();
        if (PrefConfig.isNotificationOn()) {
            bi.append("message,");
        }
        if (!isDefaultAccount()) {
            bi.append("bu,");
            if (PrefConfig.isPrivateImPermission()) {
                bi.append("msg,");
            }
            if (PrefConfig.isNewCommentPermission()) {
                bi.append("cmt,");
            } 
        }
		PushLog.errorDefaultTag(bi.toString());
        return bi.toString();
    }
    
    /**
     * True exactly when getSubscribeTypes would return a non-empty string.
     */
    public static boolean isPushEnabled() {
    	return PrefConfig.isNotificationOn() || !isDefaultAccount();
    }

    /**
     * Computed once: a null device id becomes "" before encryption, and the encrypted string is
     * cached. Null comes back only while there is no context and nothing is cached.
     */
    public final static Object getEncryptedDeviceId() {
    	if (cachedDeviceId == null) {
    		Context context = ContextUtil.getContext();
    		if (context == null) {
    			return null;
    		}
    		cachedDeviceId = PhoneUtil.getDeviceIdLower(context);
    		cachedDeviceId = cachedDeviceId == null ? "" : cachedDeviceId;
    		cachedDeviceId = EnctryUtil.encrypt(cachedDeviceId);
    	}
        return cachedDeviceId;
    }
}
