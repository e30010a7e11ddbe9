/*
 * Registers and unregisters a GCM registration id with the push server through GET requests whose
 * query string carries device, app and account details from PushSetting. The full registration URL
 * and the last id are cached in private shared preferences. registerDevice contacts the server
 * only when the id or a parameter has changed, and a changed id first unregisters the old one.
 * Registration is attempted up to five times with a doubling random backoff.
 */
package com.netease.pris.push.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMRegistrar;
import com.netease.pris.push.PushLog;
import com.netease.pris.push.PushSetting;
import com.netease.pris.util.PreferenceUtils;
import com.netease.pris.util.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;

/**
 * Registers and unregisters the device with the push server.
 */
public final class ServerUtilities {

    /**
     * Source of the random part of the first retry delay.
     */
    private final static SecureRandom random = new SecureRandom();


    /**
     * Register this account/device pair within the server.
     */
    public static boolean registerDevice(final Context context, final String regId) {
        PushLog.error("GCM", "registering device (regId = " + regId + ")");
        // Nothing is sent for an empty id or while the push service is not running, and false
        // reports that no registration happened.
        if (Util.isNullOrEmpty(regId) || !PushSetting.isPushServiceRunning()) {
            return false;
        }

        StringBuilder params = new StringBuilder(CommonUtilities.baseUrl);
        params.append("/pns/service/register?");
        params.append("uid").append("=").append(regId);
        params.append("&productId").append("=").append(PushSetting.getClientType());
        params.append("&version").append("=").append(PushSetting.getAppVersion());
        params.append("&os").append("=").append(PushSetting.getOsName());
        // The account name is sent only for a non-default account.
        if (!PushSetting.isDefaultAccount()) {
            params.append("&urs").append("=").append(PushSetting.getAccountName());
        }
        params.append("&osVersion").append("=").append(PushSetting.getOsVersion());
        params.append("&protocol").append("=").append("");
        params.append("&screenPix").append("=").append(PushSetting.getReservedOne());
        params.append("&language").append("=").append(PushSetting.getReservedTwo());
        params.append("&deviceId").append("=").append(PushSetting.getDeviceId());
        params.append("&platform").append("=").append(PushSetting.getDeviceType());
        params.append("&thirdparty").append("=").append(PushSetting.getVendorKey());
        params.append("&newDeviceId").append("=").append(PushSetting.getEncryptedDeviceId());
        params.append("&feature").append("=").append(PushSetting.getSubscribeTypes());
        params.append("&accountType").append("=").append(PushSetting.getAccountType());

        params.append("&channel").append("=").append("gcm");

        // The whole URL doubles as the cache key compared with the stored parameters below.
        String registParams = params.toString();
        String oldParams = getRegisterParams(context);
        String oldRegId = getRegId(context);
        // A new id invalidates the cache: the old id, if any, is unregistered on the server, the
        // cached parameters count as empty and the new id is stored, forcing a fresh registration.
        if (!oldRegId.equals(regId)) {
            if (!Util.isNullOrEmpty(oldRegId)) {
                unregisterDevice(context, oldRegId);
            }
            oldParams = "";
            storeRegId(context, regId);
        }
        // The comparison ignores case, so a change only in letter case does not trigger
        // re-registration; when the URLs match, true is returned with no network call.
        if (!oldParams.equalsIgnoreCase(registParams)) {
            // Clearing the cache before trying means that a failed or interrupted run leaves
            // nothing stored, so the next call tries again.
            storeRegisterParams(context, "");
            // The first delay is 2000 to 2999 ms and doubles after each failure; for example 2500
            // gives waits of 2500, 5000, 10000 and 20000 ms between the five attempts.
            long backoff = random.nextInt(1000) + 2000;
            for (int i = 1; i <= 5; ++i) {
                PushLog.error("GCM", "Attempt #" + i + " to register");
                try {
                    postRequest(registParams);
                    // GCM's flag is set and the URL cached only after a 200 response.
                    GCMRegistrar.setRegisteredOnServer(context, true);
                    storeRegisterParams(context, registParams);
                    return true;
                } catch (Exception e) {
                    PushLog.error("GCM", "Failed to register on attempt " + i);
                    // There is no sleep after the last failure; the loop ends and false is
                    // returned.
                    if (i == 5) {
                        break;
                    }
                    try {
                        PushLog.error("GCM", "Sleeping for " + backoff + " ms before retry");
                        Thread.sleep(backoff);
                    } catch (InterruptedException e1) {
                        PushLog.error("GCM", "Thread interrupted: abort remaining retries!");
                        // The interrupt status is restored so that callers can still see it.
                        Thread.currentThread().interrupt();
                        return false;
                    }
                    // increase backoff exponentially
                    backoff *= 2;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Unregister this device from the server.
     */
    static void unregisterDevice(final Context context, final String regId) {
        PushLog.error("GCM", "unregistering device (regId = " + regId + ")");
        if (Util.isNullOrEmpty(regId)) {
            return;
        }
        // Clearing the cached URL first makes the next registerDevice call send a full
        // registration even if this request fails.
        storeRegisterParams(context, "");
        // Only the id, product id and version fill the template, in that order.
        final String url = String.format(CommonUtilities.unregisterUrlTemplate, regId, PushSetting.getClientType(),PushSetting.getAppVersion());
        try {
            postRequest(url);
            // The registered flag is cleared only when the request succeeds; on failure the
            // exception is dropped and the flag stays as it was.
            GCMRegistrar.setRegisteredOnServer(context, false);
        } catch (Exception e) {

        }
    }

    /**
     * Sends a GET to the given URL and turns any status other than 200 into an IOException; a
     * malformed URL becomes an IllegalArgumentException, which registerDevice also counts as a
     * failed attempt.
     */
    private static void postRequest(String params) throws IOException {
        URL url;
        try {
            url = new URL(params);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + params);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection)url.openConnection();
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            // Thirty-second connect and read timeouts bound each attempt.
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);

            int status = conn.getResponseCode();
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            // The connection is released whether or not the request succeeded.
            if (conn != null)
                conn.disconnect();
        }
    }

    private static void storeRegisterParams(Context context, String registParams) {

        // Both cached values live in the same private preferences file under separate keys.
        SharedPreferences preferences = context.getSharedPreferences("com.netease.push.gcm.ServerUtilities", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("register_params", registParams);
        PreferenceUtils.applyEditor(editor);
    }

    private static String getRegisterParams(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("com.netease.push.gcm.ServerUtilities", Context.MODE_PRIVATE);
        // Returns an empty string when nothing is cached, so the next registration is always sent.
        return prefs.getString("register_params", "");
    }

    private static void storeRegId(Context context, String regId) {

        SharedPreferences preferences = context.getSharedPreferences("com.netease.push.gcm.ServerUtilities", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("register_reg_id", regId);
        PreferenceUtils.applyEditor(editor);
    }

    private static String getRegId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("com.netease.push.gcm.ServerUtilities", Context.MODE_PRIVATE);
        // Returns an empty string when no id has been stored, which registerDevice treats as
        // having no old id to unregister.
        return prefs.getString("register_reg_id", "");
    }
}
