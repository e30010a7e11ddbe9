/*
 * Holds the app's server host strings and rewrites image and note URLs before they are fetched. A
 * static initializer picks the webmail, upload and push hosts from debug flags once, at class
 * load. The feedback, analytics and push getters also route through Util.testServerUrl when the
 * debug switch is on. resolveUrl either signs note-service resource URLs with OAuth using the
 * current login or swaps the image host prefix for a cached one, and appendImageParams adds
 * quality and format query parameters. All state is static and shared across the process.
 */
package com.netease.pris.url;

import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.THttpMethod;
import com.netease.pris.DebugConstant;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.util.Util;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.ydnote.YdNoteService;
import com.netease.util.Base64;
import com.netease.util.BaseUtil;
import com.netease.util.oauth.OAuthClient;
import com.netease.util.oauth.OAuthHttpRequest;

public class UrlManager {
    private static String cuHost = "http://center.example";

    private static String easyReadHost = "http://img.example";

    /**
     * Replacement prefix for easyReadHost. While it is null or empty, resolveUrl leaves image URLs
     * on the original host and appendImageParams matches only easyReadHost.
     */
    private static String cachedEasyReadHost = null;

    private static String feedbackHost = "http://feedback.example";

    private static String analyticsUrl = "http://files.example/analytics";

    private static String noteUploadUrl = "http://note.youdao.com/yws/open/resource/";

    private static String uploadHost = "";

    private static String webmailHost = "";

    private static String pushHost = "";

    /**
     * getPushClientHosts returns this same array, so changing an element changes it for every
     * caller.
     */
    private static String[] pushClientHosts = { "client2.notify.example", "client4.notify.example" };

    private static Object[] emptyArgs = new Object[] {};

    private static long lastUpdateTime = 0l;

    static {

        // These hosts are fixed once at class load; changing the debug flags later does not change
        // webmailHost, uploadHost or pushHost.
        if (DebugConstant.useTestMailServer) {
            webmailHost = "http://s.mail.163.com";
        } else {
            webmailHost = "http://webmail.mail.163.com";
        }

        if (Util.isDebugSwitchOne()) {
            uploadHost = "http://test.files.example";
        } else {
            uploadHost = "http://files.example";
        }
        if (DebugConstant.useTestPushServer) {
            // The test push host is kept Base64-encoded and is decoded with the platform default
            // charset.
            pushHost = new String(Base64.decode("aHR0cDovLzEwNi4yLjQ0LjE4NDo4MTgx"));
        } else {
            pushHost = "http://notify.example";
        }
    }

    public static String getEasyReadHost() {
        return easyReadHost;
    }

    public static String getNoteUploadUrl() {
        return noteUploadUrl;
    }

    /**
     * url must not be null, since startsWith is called on it. Note upload URLs get OAuth signature
     * parameters; any other URL can only have its host prefix swapped.
     */
    public static String resolveUrl(String url) {

        if (url.startsWith(noteUploadUrl)) {
            // The login record with key -1 supplies the token. Unless both account and alias are
            // non-empty, the note URL is returned unsigned.
            LoginResult loginResult = ManagerWeiboAccount.getLoginResult(-1);
            if (loginResult != null && !Util.isNullOrEmpty(loginResult.getAccount())
                    && !Util.isNullOrEmpty(loginResult.getAlias())) {
                OAuthClient client = new OAuthClient();
                client.setConsumer(YdNoteService.tokenKey, YdNoteService.tokenSecret);
                client.setToken(loginResult.getAccount(), loginResult.getAlias());
                // The signing key is the URL-encoded consumer secret and token secret joined by
                // '&', which is the OAuth 1.0 HMAC-SHA1 key form.
                client.setSignatureKey(BaseUtil.urlEncode(client.consumerSecret) + "&" + BaseUtil.urlEncode(client.tokenSecret));
                OAuthHttpRequest httpgetrequest = client.createRequest(THttpMethod.GET, url, null);
                httpgetrequest.sign();
                url = httpgetrequest.getUrl();
            }

        } else if (!TextUtils.isEmpty(cachedEasyReadHost) && !TextUtils.isEmpty(easyReadHost)
                && url.startsWith(easyReadHost)) {
            url = cachedEasyReadHost + url.substring(easyReadHost.length());
        }

        return url;
    }

    public static String appendImageParams(String url, int quality, boolean webp) {

        if (!TextUtils.isEmpty(url)) {
            String append = null;
            if (quality > 0) {
                append = "quality=" + quality;
            }

            if (!url.startsWith(noteUploadUrl)) {

                // Both the cached and the original image host get format=jpg; every other host
                // gets gif=1 instead.
                if (((!TextUtils.isEmpty(cachedEasyReadHost)) && url.startsWith(cachedEasyReadHost))
                        || url.startsWith(easyReadHost)) {

                    if (append == null && webp) {
                        append = "format=jpg";
                    } else if (webp) {
                        append += "&format=jpg";
                    }
                } else {

                    if (append == null && webp) {
                        append = "gif=1";
                    } else if (webp) {
                        append += "&gif=1";
                    }
                }

                if (append != null) {
                    // Uses '&' when the URL already has a query string and '?' otherwise.
                    url = ((url.indexOf('?') < 0) ? url + "?" : url + "&") + append;
                }
            }
        }
        return url;
    }

    public static String getFeedbackHost() {
        return Util.isDebugSwitchOne() ? Util.testServerUrl(feedbackHost) : feedbackHost;
    }

    public static String getAnalyticsUrl() {
        // In debug mode the URL is built from the test form of uploadHost rather than from
        // analyticsUrl.
        return Util.isDebugSwitchOne() ? Util.testServerUrl(uploadHost) + "/analytics" : analyticsUrl;

    }

    public static String getUploadHost() {
        return uploadHost;
    }

    public static String getPushHost() {
        return Util.isDebugSwitchOne() ? Util.testServerUrl(pushHost) : pushHost;
    }

    public static String[] getPushClientHosts() {
        return pushClientHosts;
    }

    public static void warmUpContext() {
        if (ContextUtil.getContext() != null) {
        }
    }

}
