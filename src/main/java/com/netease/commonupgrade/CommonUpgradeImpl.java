/*
 * Asks an update server whether a newer app version exists. checkUpgrade picks the production or
 * test base URL from static settings and passes it to requestUpgrade, which adds app, version,
 * channel, device, user and SDK-level query parameters, opens a connection through
 * HttpURLConnectionFactory, reads the body and hands it to parseResponse. parseResponse copies
 * JSON fields into a CommonUpgradeResponse and CommonUpgradeInfo, and sets newVersion by comparing
 * the installed versionName with the server's version through compareVersions. Any exception
 * during the request yields a response with code -1 carrying the exception's message. The static
 * flags for server choice and logging are shared across the process.
 */
package com.netease.commonupgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.netease.commonhelper.connection.HttpURLConnectionFactory;
import com.netease.commonhelper.utils.HelperUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUpgradeImpl {

    /**
     * Gates every logWithLevel call.
     */
    private static boolean loggingEnabled = false;
    /**
     * Read again on each checkUpgrade call.
     */
    private static boolean useTestServer = false;
    private static String testServerUrl = "https://test-upgrade.example/getAppUpdate.json";

    /**
     *  版本更新检测入口方法
     */
    public static CommonUpgradeResponse checkUpgrade(Context context, String appId, String channel, long userId) {

        final String baseUrl =
                useTestServer ? testServerUrl : "https://upgrade.example/getAppUpdate.json";

        return requestUpgrade(context, baseUrl, appId, channel , userId);
    }

    public static CommonUpgradeResponse requestUpgrade(Context context, String baseUrl, String appId, String channel, long userId) {

        // Returns null before any network work when context, baseUrl or appId is missing.
        if(context == null ||TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(appId)){
            logDebug("url = " + baseUrl + "," + "appId = " + appId);
            return null;
        }

        CommonUpgradeResponse result = null;
        String versionName = HelperUtils.getVersionName(context);

        String deviceId = HelperUtils.getDeviceId(context);

        // appId a1, version 2.3, no channel, empty deviceId and userId 0 give
        // ?appId=a1&platform=android&version=2.3&osVersion=<SDK level>.
        StringBuilder reqUrl = new StringBuilder(baseUrl);
        reqUrl.append("?appId=").append(appId).append("&platform=android");
        reqUrl.append("&version=").append(versionName);
        if(!TextUtils.isEmpty(channel)){
            reqUrl.append("&channelId=").append(channel);
        }
        if(!TextUtils.isEmpty(deviceId)){
            reqUrl.append("&deviceId=").append(deviceId);
        }
        // A userId of zero or less is left out.
        if(userId > 0){
            reqUrl.append("&userId=").append(userId);
        }
        reqUrl.append("&osVersion=").append(android.os.Build.VERSION.SDK_INT);

        String url = reqUrl.toString();
        logDebug("request : " + url);

        // Holds the failure so the finally block can replace the result.
        Exception connException = null;

        HttpURLConnection conn = null;
        try {
            conn = HttpURLConnectionFactory.open(url);
            // getResponseCode sends the request; for status 400 and up getInputStream throws
            // IOException, so error statuses end in the catch blocks.
            final int responseCode = conn.getResponseCode();
            String res = HelperUtils.readStream(conn.getInputStream());
            logDebug("res : " + res + ",httpCode = " + responseCode);
            result = parseResponse(context, responseCode, res);
        } catch (IOException e) {
            e.printStackTrace();
            connException = e;
            logDebug("IOException," + e.getLocalizedMessage());
        } catch (NoSuchAlgorithmException e) {
            connException = e;
            e.printStackTrace();
            logDebug("NoSuchAlgorithmException," + e.getLocalizedMessage());
        } catch (KeyManagementException e) {
            connException = e;
            e.printStackTrace();
            logDebug("KeyManagementException," + e.getLocalizedMessage());
        } catch (JSONException e) {
            connException = e;
            e.printStackTrace();
            logDebug("JSONException," + e.getLocalizedMessage());
        } catch (KeyStoreException e) {
            connException = e;
            e.printStackTrace();
            logDebug("JSONException," + e.getLocalizedMessage());
        } catch (Exception e) {
            e.printStackTrace();
            connException = e;
            logDebug("Runtime Exception," + e.getLocalizedMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // On any failure the result becomes httpCode -1 and resCode -1, with the exception
            // message as the reason.
            if (connException != null) {
                result = new CommonUpgradeResponse(-1);
                result.setResReason(connException.getLocalizedMessage());
                result.setResCode(-1);
            }
        }
        return result;
    }



    /**
     * 比较versions的大小，oldVersion比newVersion新，返回-1
     * oldVersion比newVersion旧，返回1
     * oldVersion与newVersion相同，返回0
     */
    private static int compareVersions(String oldVersion, String newVersion){
        // An empty installed version counts as older; it is checked before newVersion, so two
        // empty strings also give 1.
        if(TextUtils.isEmpty(oldVersion)){
            return 1;
        }

        if(TextUtils.isEmpty(newVersion)){
            return -1;
        }

        // Splits on literal dots; a non-numeric segment counts as 0, so "1.2b" becomes [1, 0].
        String[] oldVersionSegmentString = oldVersion.split("\\.");

        List<Integer> oldVersionSegment = new ArrayList<Integer>(oldVersionSegmentString.length);

        for (String i : oldVersionSegmentString) {
            try {
                oldVersionSegment.add(Integer.parseInt(i));
            } catch (NumberFormatException e) {
                oldVersionSegment.add(0);
            }
        }
        logDebug("oldVersion: " + oldVersionSegment.toString());

        String[] newVersionSegementString = newVersion.split("\\.");

        List<Integer> newVersionSegment = new ArrayList<Integer>(newVersionSegementString.length);

        for(String i : newVersionSegementString){
            try {
                newVersionSegment.add(Integer.parseInt(i));
            } catch (NumberFormatException e) {
                newVersionSegment.add(0);
            }
        }
        logDebug("newVersion: " + newVersionSegment.toString());

        int compareResult = 0;

        // Compares the shared prefix and lets the first difference decide: "1.2.3" against "1.10"
        // stops at 2 < 10 and returns 1.
        int loop = Math.min(oldVersionSegmentString.length, newVersionSegementString.length);

        for (int i = 0 ; i < loop; i ++) {
            if (oldVersionSegment.get(i) > newVersionSegment.get(i)) {
                compareResult = -1;
                return compareResult;
            }
            if (oldVersionSegment.get(i) < newVersionSegment.get(i)) {
                compareResult = 1;
                return compareResult;
            }
        }

        // With equal prefixes, more segments counts as newer: "1.2.0" against "1.2" returns -1.
        if (compareResult == 0) {
            if (oldVersionSegmentString.length > newVersionSegementString.length) {
                compareResult = -1;
            } else if (oldVersionSegmentString.length < newVersionSegementString.length) {
                compareResult = 1;
            }
        }

        return compareResult;
    }

    private static boolean isUpdateAvailable(Context context, String newVersion){
        if(TextUtils.isEmpty(newVersion)){
            return false;
        }

        boolean needUpdate = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            String userVersion = pi.versionName;

            // Update only when the installed version is strictly older; equal or newer gives
            // false.
            if(compareVersions(userVersion, newVersion) == 1){
                needUpdate = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  needUpdate;
    }

    private static CommonUpgradeResponse parseResponse(Context context, int httpCode, String res)
            throws JSONException {

        // The HTTP status stays on the response; optInt gives resCode 0 when the body lacks it.
        CommonUpgradeResponse result = new CommonUpgradeResponse(httpCode);

        // A non-JSON body throws JSONException here, which requestUpgrade turns into a -1
        // response.
        JSONObject jo = new JSONObject(res);
        result.setResCode(jo.optInt("resCode"));
        result.setResReason(jo.optString("resReason"));
        JSONObject data = jo.optJSONObject("data");
        // Without a data object no upgrade info is attached and newVersion is never set.
        if (data != null) {
            CommonUpgradeInfo resData = new CommonUpgradeInfo();
            if (data.has("desc")) {
                resData.setDesc(data.getString("desc"));
            }
            if (data.has("url")) {
                resData.setUrl(data.getString("url"));
            }

            // 是否强制更新
            if(data.has("forceUpdate")){
                // getInt throws if the value is not an int; only 1 marks the response as forced.
                int forceUpdate = data.getInt("forceUpdate");
                resData.setForceUpdate(forceUpdate);
                result.setForceUpdate(forceUpdate == 1);
            }

            // 是否有版本更新
            if (data.has("version")) {
                String newVersion = data.getString("version");
                resData.setVersion(newVersion);

                // Evaluated only when the server sends a version, using the installed package's
                // versionName.
                boolean isNewVersion = isUpdateAvailable(context, newVersion);
                resData.setNewVersion(isNewVersion);
                result.setNewVersion(isNewVersion);
                logDebug("isNewVersion : " + isNewVersion);
            }

            if(data.has("forceUpdateDesc")){
                resData.setForceUpdateDesc(data.getString("forceUpdateDesc"));
            }

            result.setUpgradeInfo(resData);
        }
        return result;
    }

    public static void setUseTestServer(boolean isUseTestServer) {

        useTestServer = isUseTestServer;
    }

    /** The test server's check URL, used while setUseTestServer(true) holds. */
    public static void setTestServerUrl(String url) {
        testServerUrl = url;
    }

    private static void logDebug(String msg) {
        logWithLevel(Log.DEBUG, msg);
    }

    /**
     * Unknown levels fall back to debug; prefixing "" turns a null message into the text "null".
     */
    private static void logWithLevel(int level, String msg) {
        if (loggingEnabled) {
            switch (level) {
                case Log.VERBOSE:
                    Log.v("CommonUpgradeImpl", "" + msg);
                    break;
                case Log.DEBUG:
                    Log.d("CommonUpgradeImpl", "" + msg);
                    break;
                case Log.INFO:
                    Log.i("CommonUpgradeImpl", "" + msg);
                    break;
                case Log.WARN:
                    Log.w("CommonUpgradeImpl", "" + msg);
                    break;
                case Log.ERROR:
                    Log.e("CommonUpgradeImpl", "" + msg);
                    break;
                default:
                    Log.d("CommonUpgradeImpl", "" + msg);
                    break;
            }
        }
    }
}
