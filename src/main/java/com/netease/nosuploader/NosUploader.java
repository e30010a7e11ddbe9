/*
 * Uploads one local file to NOS storage in two asynchronous steps. requestToken builds a token
 * request URL from the config's app id and type, and attaches a response callback to an HTTP
 * client made by the config's factory. On a response, the JSON body is parsed into a TokenInfo and
 * its token is RSA-decrypted with the config's key. upload then starts the transfer with that
 * token. Each path ends in the caller's NosCallBack, as either a failure message or a download URL
 * built from bucket and key. The latest HTTP client and upload task are kept in fields, so a later
 * request replaces the references to an earlier one.
 */
package com.netease.nosuploader;

import android.content.Context;

import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.core.Callback;
import com.netease.cloud.nos.android.core.UploadTaskExecutor;
import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.cloud.nos.android.core.WanNOSObject;
import com.netease.cloud.nos.android.exception.InvalidParameterException;
import com.netease.kit.http.WMCallBack;
import com.netease.kit.http.WMHttpClient;
import com.netease.kit.http.WMRequest;
import com.netease.kit.http.WMResponse;
import com.netease.nosuploader.data.NosConfig;
import com.netease.nosuploader.data.TokenInfo;
import com.netease.nosuploader.tool.LogHunter;
import com.netease.nosuploader.tool.Util;

import java.io.File;

public class NosUploader {

    private final NosConfig config;

    /**
     * Handle returned when a transfer starts; each upload call overwrites it.
     */
    private UploadTaskExecutor uploadTask;

    /**
     * Client for the most recent token request; each requestToken call replaces it.
     */
    private WMHttpClient httpClient;

    // 用于区分测试服与线上服地址
    private boolean testServer;

    public NosUploader(NosConfig config) {
        this.config = config;
    }


    /**
     * Forwards to the optional LogHunter under a fixed tag, and does nothing when no logger was
     * configured.
     */
    private void log(String msg) {
        LogHunter hunter = config.getLogHunter();
        if (hunter != null) hunter.log("NosLoader", msg);
    }


    /**
     * Chooses the token service host from testServer. The returned prefix ends in a slash, so
     * endpoint names can be appended directly.
     */
    private String getBaseUrl() {
        return testServer ? "https://test-upload.example/" : "https://upload.example/";
    }

    public void requestToken(final Context context, final NosCallBack callBack) {
        // appId and type are appended as they are; for example, a config built with useZip sends
        // type=zip.
        String url = getBaseUrl() + "getToken.json?appId=" + config.getAppId() + "&type=" + config.getType();
        httpClient = config.getFactory().createClient(new WMRequest(url));
        httpClient.setCallback(new WMCallBack() {
            @Override
            public void onResponse(WMHttpClient client, WMResponse response) {
                try {
                    String data = response.getBody();
                    log("NosLoader-------execute data :" + data);
                    // parseTokenInfo returns null when resCode is not 0. The getToken call below
                    // then throws, and the catch turns that into an onFailure message, the same as
                    // for JSON and decryption errors.
                    TokenInfo tokenInfo = Util.parseTokenInfo(data);
                    // The token is replaced in place by its decrypted text before upload reads it.
                    // A null token or null key leaves the value unchanged.
                    tokenInfo.setToken(Util.rsaDecrypt(tokenInfo.getToken(), config.getRsaKey()));
                    // The upload is chained from inside the HTTP callback, so it starts only once
                    // a parsed and decrypted token exists.
                    upload(context, tokenInfo, callBack);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callBack != null) callBack.onFailure("exception on get token callback:" + e.getMessage());
                }

            }

            @Override
            public void onFailure(WMHttpClient client, Exception e) {
                // Transport failures give the caller a fixed message; the exception itself is only
                // printed.
                if (callBack != null) callBack.onFailure("get token fail");
                if (e != null) e.printStackTrace();
            }
        });
    }

    /**
     * Takes the file path and MIME type from the config, and the bucket, key and token from the
     * decrypted TokenInfo, then hands them with a result callback to WanAccelerator.
     * InvalidParameterException propagates to requestToken's catch, which reports it as a failure.
     */
    private void upload(Context context, final TokenInfo info, final NosCallBack callBack) throws InvalidParameterException {
        File file = new File(config.getFilePath());
        WanNOSObject wanNOSObject = new WanNOSObject();
        wanNOSObject.c(info.getBucket());
        wanNOSObject.d(info.getKey());
        wanNOSObject.a(config.getMimeType());
        wanNOSObject.b(info.getToken());
        // The file is passed both as a File and as its absolute path; the callback methods below
        // map the results onto NosCallBack.
        uploadTask = WanAccelerator.a(context, file, file.getAbsolutePath(), null, wanNOSObject, new Callback() {

            @Override
            public void a(CallRet ret) {
                // Logs every field of the result before reporting success.
                log("NosLoader onSuccess : HttpCode = " + ret.c() + ",getFileParam = " + ret.a()
                        + ",getResponse = " + ret.f() + ",getRequestId = " + ret.d()
                        + ",getUploadContext = " + ret.b() + ",getCallbackRetMsg = " + ret.e());
                if (callBack != null) {
                    // The public URL comes from the token data, not from the result: the bucket
                    // becomes the subdomain and the key the path. For example, bucket b with key
                    // x.zip gives host b.nosdn.127.net and path /x.zip.
                    callBack.onSuccess(String.format("https://%1$s.nosdn.127.net/%2$s", info.getBucket(), info.getKey()));
                }
            }

            @Override
            public void b(CallRet ret) {
                // This method and the next both end in onFailure; only the message text tells them
                // apart.
                if (callBack != null) callBack.onFailure("nos onFailure");
            }

            @Override
            public void c(CallRet ret) {
                if (callBack != null) callBack.onFailure("nos onCanceled");
            }

            // The two remaining callback methods are empty, so no other upload event reaches the
            // caller.
            @Override
            public void a(Object object, long arg1, long arg2) {

            }

            @Override
            public void a(Object object, String s, String s2) {

            }
        });

    }
}
