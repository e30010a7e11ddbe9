/*
 * Builds the shared OkHttp clients and Retrofit instances for API calls. A static base client
 * holds the timeouts and cookies. buildAuthClient derives a client from it that adds device and
 * version headers, answers challenges through BaseAuthenticator and, on HTTP 452, refreshes the
 * app key before one retry. buildCachedClient and the Retrofit getters add a disk cache and a
 * converter on top, and they build new instances on every call. Header values are computed lazily
 * from the app context and cached in static fields.
 */
package com.netease.library.net.config;

import android.content.Context;
import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.http.cache.CacheManagerEx;
import com.netease.library.net.BaseConfig;
import com.netease.library.net.ProtocolConstant;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.netparse.normaljson.NormalJsonConverterFactory;
import com.netease.network.model.ResponseError;
import com.netease.network.tool.HttpHelper;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.EnctryUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.pris.util.VersionUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RequestConfig {

    public static final String baseUrl = ProtocolConstant.baseUrl;

    /**
     * Lazily filled header caches: each getter builds its value on first use and reuses it
     * afterwards. userAgent is also rebuilt when userAgentStale is set, and pid is cleared by
     * resetPid.
     */
    private static String userAgent = null;
    private static String xUserAgent = null;
    private static String pid;
    private static String version;
    private static String mnt;
    private static boolean userAgentStale;
    /**
     * Base for every derived client: 20-second connect, write and read timeouts, plus the
     * HttpHelper cookie jar.
     */
    private static OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .cookieJar(HttpHelper.getCookieJar()).build();

    /**
     * Template only. It has no client or converter, so callers use getRetrofit or getJsonRetrofit,
     * which copy it and add those.
     */
    private static Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addCallAdapterFactory(
            RxJava2CallAdapterFactory.create()).build();

    public static OkHttpClient getHttpClient() {
        return httpClient;
    }

    public static OkHttpClient buildAuthClient() {
        // newBuilder keeps the base client's timeouts and cookie jar. Each call creates a fresh
        // authenticator and interceptor.
        return httpClient.newBuilder().authenticator(new BaseAuthenticator()).addInterceptor(
                new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // addHeader appends rather than replaces, so a request that already sets
                        // one of these names sends both values.
                        Request defRequest =
                                chain.request().newBuilder().addHeader("X-User-Agent", getXUserAgent())
                                        .addHeader("User-Agent", getUserAgent())
                                        .addHeader("X-Pid", getPid())
                                        .addHeader("X-Ver", getVersion())
                                        .addHeader("X-Mnt", getMnt())
                                        .build();
                        Response response = chain.proceed(defRequest);
                        switch (response.code()) {
                            // On 452 a key request runs through PrisRequestGet. Its converter
                            // stores the returned key via BaseConfig.setAppKey and passes the data
                            // JSON on as text, and onSuccess copies that text into retryBody.
                            case 452:
                                // 452：重新获取 key，成功后重试请求
                                new PrisRequestGet<>().withAll().setConverter(new BaseConverter<ResponseEntity, String>() {
                                    @Override
                                    public String convert(ResponseEntity o) {
                                        JSONObject json = o.getData();
                                        if (json != null) {
                                            BaseConfig.setAppKey(json.optString("key"));
                                        }

                                        return json != null ? json.toString() : null;
                                    }
                                }).execute(new BaseCallBack<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                        retryBody = s;
                                    }

                                    @Override
                                    public void onError(ResponseError result) {

                                    }
                                });
                                // Retries only when retryBody holds non-empty text at this point,
                                // and only once, with the same headers. The first response is
                                // closed before proceeding again so its body is released. A second
                                // 452 is returned as is.
                                if (!TextUtils.isEmpty(retryBody)) {
                                    response.close();
                                    response = chain.proceed(defRequest);
                                }
                                break;
                            default:
                                break;
                        }
                        return response;
                    }
                }).build();
    }

    public static OkHttpClient buildCachedClient() {
        return buildAuthClient().newBuilder().cache(buildCache()).build();
    }

    /**
     * One static value shared by all clients and threads. The key-refresh callback writes it and
     * the interceptor reads it.
     */
    private static volatile String retryBody;


    private static String getUserAgent() {
        // The stale flag is cleared before rebuilding so later calls reuse the new value.
        if (userAgent == null || userAgentStale) {
            userAgentStale = false;
            Context context = ContextUtil.getContext();
            StringBuilder sb = new StringBuilder();
            sb.append("Pris");
            sb.append('/').append(AndroidUtil.getTrimmedVersionName(context));
            userAgent = sb.toString();
        }
        return userAgent;
    }

    public static String getXUserAgent() {
        if (xUserAgent == null) {
            Context mContext = ContextUtil.getContext();
            // Built once per process from the version name, screen size text, system version and
            // locale tag. Later changes to these values are not picked up.
            xUserAgent =
                    String.format("PRIS/%s (%s; android; %s; %s; android) 1.4.1", AndroidUtil.getVersionName(mContext),
                            PhoneUtil.getScreenSizeText(mContext), VersionUtils.getSystemVersion(),
                            PhoneUtil.getLocaleTag(mContext));
        }
        return xUserAgent;
    }

    /**
     * Clears the cached pid so the next getPid call rebuilds it from current device values.
     */
    public static void resetPid() {
        pid = null;
    }

    /**
     * Each null part (the getDeviceId2 value, the getDeviceIdLower value and the Walle channel) is
     * replaced by an empty string before formatting. The text therefore always has the shape
     * (a;b;c), with the middle part encrypted.
     */
    public static String getPid() {
        if (pid == null) {
            Context mContext = ContextUtil.getContext();
            String imei = PhoneUtil.getDeviceId2(mContext);
            String mac = PhoneUtil.getDeviceIdLower(mContext);
            String mChannelId = Util.getWalleChannel(mContext);
            mChannelId = mChannelId == null ? "" : mChannelId;
            imei = imei == null ? "" : imei;
            mac = mac == null ? "" : mac;
            pid = String.format("(%s;%s;%s)", imei, EnctryUtil.encrypt(mac), mChannelId);
        }
        return pid;
    }


    private static String getVersion() {
        if (version == null) {
            // The build number as decimal text, sent as X-Ver.
            version = String.valueOf(AndroidUtil.getBuildNumber(ContextUtil.getContext()));
        }
        return version;
    }

    private static String getMnt() {
        if (mnt == null) {
            // The operator type number as text, sent as X-Mnt.
            mnt = String.valueOf(AndroidUtil.getOperatorType(ContextUtil.getContext()));
        }
        return mnt;
    }


    public static Cache buildCache() {
        // Disk cache of 15 * 1024 * 1024 = 15,728,640 bytes in the .NEHttpCache folder of the
        // online cache directory. Each call creates a new Cache object for that folder.
        File cacheFile = new File(CacheManagerEx.getOnlineCacheDir(), ".NEHttpCache");
        return new Cache(cacheFile, 15 * 1024 * 1024);
    }

    public static Retrofit getRetrofit() {
        // Each call builds a new Retrofit and a new auth client. No converter factory is added
        // here.
        return retrofit.newBuilder().
                client(buildAuthClient()).build();
    }

    public static Retrofit getJsonRetrofit() {
        // Adds the cached client and NormalJsonConverterFactory for JSON bodies.
        return retrofit.newBuilder().
                client(buildCachedClient()).addConverterFactory(NormalJsonConverterFactory.create()).build();
    }
}
