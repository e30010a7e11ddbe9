/*
 * Performs blocking HTTP requests and turns their responses into result objects. read normalizes
 * the caller's parameter into a query list or an entity, picks GET or POST, and sends it through
 * execute. For hosts the DNS cache says to resolve, execute can retry, first trying a cached
 * backup IP and then an IP from HTTP DNS, with the original name sent in a Host header. Only 2xx
 * responses are accepted; others are closed and become exceptions. The response is parsed by the
 * builder's reader or a default one, checked if verifiable, and closed once reading is done.
 */
package com.netease.loginapi.http.impl;

import android.content.Context;
import android.text.TextUtils;

import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.module.DomainInfo;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.Verifiable;
import com.netease.loginapi.http.HttpComms;
import com.netease.loginapi.http.HttpDnsCache;
import com.netease.loginapi.http.HttpRetryHelper;
import com.netease.loginapi.http.RequestWithHeaders;
import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.http.URSHttp.HttpCommsBuilder;
import com.netease.loginapi.http.reader.DefaultResponseReader;
import com.netease.loginapi.library.URSBaseResponse;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.DeviceUtils;
import com.netease.loginapi.util.SdkLogger;
import com.netease.loginapi.util.Trace;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.HttpEntity;
import com.netease.urs.android.http.HttpExecutor;
import com.netease.urs.android.http.HttpGet;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpPost;
import com.netease.urs.android.http.HttpRequest;
import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.JsonBody;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.entity.JsonEntity;
import com.netease.urs.android.http.entity.StringEntity;
import com.netease.urs.android.http.entity.UrlEncodedFormEntity;
import com.netease.urs.android.http.protocol.StatusLine;
import com.netease.urs.android.http.utils.parameter.ParameterResolver;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 同步http
 */
public class HttpCommsImpl implements HttpComms {

    /**
     * Sends every request; its config can be replaced through setHttpConfig.
     */
    private HttpExecutor executor;
    private URSHttp.HttpCommsBuilder commsBuilder;
    /**
     * Upper bound on attempts in execute; when every attempt fails with a retryable error, execute
     * returns null.
     */
    private final static int MAX_RETRY_COUNT = 10;
    private final static String RETRY_TAG = "HTTP_RETRY";


    public HttpCommsImpl() {
        this(null, null);
    }

    public HttpCommsImpl(HttpCommsBuilder builder) {
        this(null, builder);
    }

    public HttpCommsImpl(HttpConfig httpConfig, HttpCommsBuilder builder) {
        executor = new HttpExecutor(httpConfig);
        commsBuilder = builder;
    }

    /**
     * Falls back to a fresh default reader when the builder names none.
     */
    private ResponseReader resolveReader(HttpResponse response, HttpCommsBuilder builder) {
        if (builder.getReader() == null) {
            return new DefaultResponseReader();
        }
        return builder.getReader();
    }

    /**
     * 劫持成重定向域名
     */
    private String redirectToHttpDns(HttpRequest request) {
        try {
            final URL originURL = request.getURL();
            //白名单
            if (HttpDnsCache.shouldResolve(originURL.getHost())) {
                String ip = resolveIp(request.getURL().getHost());
                if (!TextUtils.isEmpty(ip)) {
                    // Keeps protocol, port and path but puts the IP in place of the host; the Host
                    // header keeps the original name, and the cache records the pair as pending
                    // until execute marks it a success.
                    request.setURL(new URL(originURL.getProtocol(), ip, originURL.getPort(), originURL.getFile()));
                    request.addHeader("host", originURL.getHost());
                    HttpDnsCache.markPending(originURL.getHost(), ip);
                    return ip;
                }
            }
        } catch (Exception e) {
        } catch (Throwable t) {
            Trace.p(getClass(), "none 'com.netease.na.httpdns:httpdns:1.2.2'");
        }
        return "";
    }

    /**
     * 使用HttpDNS解析IP地址
     */
    public static String resolveIp(String domain) {
        try {
            if (!TextUtils.isEmpty(domain)) {
                // Resolves two fixed host names in one synchronous call, so a domain not among
                // them never matches and gives an empty string.
                final List<String> hosts = Arrays.asList("sdk.login.example", "sdk2.login.example");
                final List<DomainInfo> domainInfos = HttpDnsService.getInstance().getMultIpsWithSync(hosts);
                for (final DomainInfo domainInfo : domainInfos) {
                    if (domainInfo.getHost().equals(domain)) {
                        if (domainInfo.getIps().size() > 0) {
                            // The first listed IP is used; an entry with no IPs is passed over.
                            return domainInfo.getIps().get(0);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Splits the parameter's headers: names with the marker prefix are kept to be copied onto the
     * response, while all others are added to the builder's headers, which execute sends with each
     * request. Null names are skipped, and without a builder nothing is collected.
     */
    private List<Header> extractHeaders(Object param) {
        List<Header> headers = new ArrayList<Header>(8);
        if (commsBuilder == null) return headers;
        if (param instanceof RequestWithHeaders) {
            for (Header header : ((RequestWithHeaders) param).getHeaders()) {
                if (header.getName() == null) continue;
                if (header.getName().startsWith("#*URS_LHNP*#")) {
                    headers.add(header);
                } else {
                    commsBuilder.addHeader(header.getName(), header.getValue());
                }
            }
        }
        return headers;
    }

    /**
     * Runs before the reader, so the reader sees these marker headers on the response.
     */
    private void applyHeaders(List<Header> headers, HttpResponse response) {
        for (Header header : headers) {
            response.addHeader(header.getName(), header.getValue());
        }
    }

    /**
     * Replaces the URL host with ip, keeping protocol, port and path; returns false and leaves the
     * URL as it was when ip is empty or the new URL is malformed.
     */
    private boolean redirectHost(HttpRequest request,String ip){
        if (!TextUtils.isEmpty(ip)) {
            URL url = request.getURL();
            try {
                request.setURL(new URL(url.getProtocol(), ip, url.getPort(), url.getFile()));
                return true;
            } catch (MalformedURLException e) {
            }
        }
        return false;
    }

    private HttpResponse tryBackupHost(HttpRequest request) throws Exception{
        // Returning null lets execute fall through to the normal path when there is no complete
        // backup entry or the URL cannot be rebuilt.
        HttpDnsCache.DnsEntry backupDnsEntry = HttpDnsCache.getBackup();
        if(backupDnsEntry == null || TextUtils.isEmpty(backupDnsEntry.host) || TextUtils.isEmpty(backupDnsEntry.ip)){
            return null;
        }
        if(!redirectHost(request,backupDnsEntry.ip)){
            return null;
        }
        request.addHeader("host", backupDnsEntry.host);
        HttpResponse response = getHttpExecutor().addExtraHeaders(commsBuilder.getHeaders()).execute(request.enableHeaderPrint());
        final StatusLine status = response.getStatusLine();
        //非200都不行
        if (status.getStatusCode() >= 200 && status.getStatusCode() < 300) {
            return response;
        } else {
            response.close();
            // The status code is tagged on the exception; execute catches it and restores the
            // original host.
            throw URSException.ofIO(2016, "[" + status.getStatusCode() + "]" + status.getReasonPhrase()).setTag(status.getStatusCode());
        }
    }

    @Override
    public HttpResponse execute(HttpRequest request) throws URSException {
       // The helper decides which failures may be retried and collects the retry log written in
       // the finally block.
       final HttpRetryHelper retryHelper = new HttpRetryHelper("sdk2.login.example", new String[]{"sdk.login.example","10.165.124.34"});
        int requestIndex = 0;
        HttpResponse response = null;
        try {
            // The DNS list is checked once, on the URL before any rewriting; hosts off the list
            // never retry, because the catch below rethrows at once.
            boolean tryBackupHost = false,shouldResolve = HttpDnsCache.shouldResolve(request.getURL().getHost());
            for (requestIndex = 0; requestIndex < MAX_RETRY_COUNT; requestIndex++) {
                try {
                    Context context = URSdk.getContext();
                    // With a known context and no network, the attempt fails as a runtime
                    // URSException and goes through the same retry check as other failures.
                    if(context != null  && !DeviceUtils.isNetworkAvailable(context)){
                        //网络不可用
                        throw URSException.ofRuntime(2002, "网络不可用");
                    }
                    // Captured before any rewrite so success is recorded under the original host.
                    final URL originUrl = request.getURL();
                    // The backup IP is tried at most once: a null result sets the flag and the
                    // same attempt goes on to the normal path, while a failure uses up the
                    // attempt.
                    if(shouldResolve && !tryBackupHost){
                        try{
                            response = tryBackupHost(request);
                            if(response == null){
                                tryBackupHost = true;
                            }else {
                                return response;
                            }
                        }catch (Exception e){
                            tryBackupHost = true;
                            //备用IP失败时恢复本地劫持逻辑
                            redirectHost(request,originUrl.getHost());
                            final Header host = request.getLastHeader("host");
                            request.removeHeader(host);
                            if(host != null){
                                HttpDnsCache.markFailed(host.getValue());
                            }
                            continue;
                        }
                    }

                    String newIp = "";
                    if (shouldResolve){
                        try {
                            // Stays empty when no IP was used, so success is then recorded with an
                            // empty IP.
                            newIp = redirectToHttpDns(request);
                        } catch (Exception e) {
                        } catch (Throwable t) {
                            Trace.p(getClass(), "none 'com.netease.na.httpdns:httpdns:1.2.2'");
                            newIp = "";
                        }
                    }

                    if (Trace.isLogoutEnabled(5, null)) {
                        Trace.p(getClass(), "请求[%s(%s)]", request.getURL(), Commons.getHostIP(request.getURL().getHost()));
                    }

                    // The builder's headers go with each attempt, including any that
                    // extractHeaders added.
                    response = getHttpExecutor().addExtraHeaders(commsBuilder.getHeaders()).execute(request.enableHeaderPrint());
                    final StatusLine status = response.getStatusLine();
                    if (status.getStatusCode() >= 200 && status.getStatusCode() < 300) {
                        HttpDnsCache.markSuccess(originUrl.getHost(), newIp);
                        return response;
                    } else {
                        response.close();
                        throw URSException.ofIO(2016, "[" + status.getStatusCode() + "]" + status.getReasonPhrase()).setTag(status.getStatusCode());
                    }
                } catch (Exception e) {
                    URSException exception = URSException.from(e);
                    // A failure is rethrown, ending the loop, unless the host is on the DNS list
                    // and the helper allows a retry; only the first failure is logged under its
                    // own code.
                    if (!shouldResolve || !retryHelper.canRetry(request,e)) {
                        throw exception;
                    }
                    if (requestIndex == 0) {
                        SdkLogger.e(HttpCommsImpl.class, -21,e);
                    }
                    SdkLogger.e("API FAIL",exception);
                }
            }
            // Reached only after all ten attempts failed with retryable errors; read treats the
            // null as no response and returns null.
            return null;
        }finally {
            // requestIndex holds the attempt that returned or threw, so this logs only when at
            // least one retry happened and the helper's retry result is true.
            if(requestIndex > 0 && retryHelper.getRetryResult()){
                SdkLogger.e(HttpCommsImpl.class, -22, "RetrySuccess");
            }
            // Logging the retry record is guarded so that nothing it throws can replace the
            // request's result or exception.
            try{
                String retryMessage = retryHelper.toString();
                if(!TextUtils.isEmpty(retryMessage)){
                    Trace.p(getClass(), "重试日志：%s", retryMessage);
                    SdkLogger.e(RETRY_TAG, -20, retryMessage);
                }
            }catch (Throwable ignore){
            }
        }

    }

    @Override
    public HttpResponse get(String url, List<NameValuePair> parameters) throws URSException {
        HttpResponse response = null;
        try {
            // The parameters are appended to the URL as its query string; any failure is rethrown
            // through URSException.throwError.
            response = execute(new HttpGet(com.netease.loginapi.http.tool.UrlUtils.appendQuery(url, parameters)));
        } catch (Exception e) {
            URSException.throwError(e);
        }
        return response;
    }

    @Override
    public HttpExecutor getHttpExecutor() {
        return executor;
    }

    @Override
    public HttpResponse post(String url, HttpEntity entity) throws URSException {
        HttpResponse response = null;
        try {
            HttpPost post = new HttpPost(url);
            // Compression is applied only to string entities, and only when the builder sets it.
            if (entity instanceof StringEntity && commsBuilder.getCompress() != null) {
                ((StringEntity) entity).enableCompress(commsBuilder.getCompress());
            }
            post.setHttpEntity(entity);
            response = execute(post);
        } catch (Exception e) {
            URSException.throwError(e);
        }
        return response;
    }

    @Override
    public <T> T read(HttpMethod method,String url, Object parameter) throws URSException {
        // The API named by the builder's source value labels the trace and the failure log.
        URSAPI api = URSAPI.from(commsBuilder.getFrom());
        Trace.p(getClass(), "Requesting[%s]",api);
        List<Header> requestHeaders = extractHeaders(parameter);

        HttpResponse response = null;
        try {
            Object param = null;
            // Null or an empty list becomes an empty list, a Parameterizable is resolved, a list
            // must hold NameValuePairs (only its first element is checked), a JsonBody becomes a
            // JSON entity, and anything else goes on to the method check.
            if (parameter == null) {
                param = new ArrayList<NameValuePair>(0);
            } else if (parameter instanceof Parameterizable) {
                param = ParameterResolver.resolve((Parameterizable) parameter);
            } else if (parameter instanceof List) {
                List list = (List) parameter;
                if (list.size() == 0) {
                    param = new ArrayList<NameValuePair>(0);
                } else if (list.get(0) instanceof NameValuePair) {
                    param = list;
                } else {
                    throw URSException.ofIO(1003, "http query parameter must be instanceof List<NameValuePair>");
                }
            } else if(parameter instanceof JsonBody){
                param = new JsonEntity((JsonBody) parameter);
            } else {
                param = parameter;
            }
            switch (method) {
                case GET:
                    // GET accepts only a pair list, so a JSON or other entity parameter fails
                    // here.
                    if (param instanceof List) {
                        response = get(url, (List<NameValuePair>) param);
                    } else {
                        throw URSException.ofIO(1003, "Invalid parameter for GET");
                    }
                    break;
                case POST:
                    HttpEntity entity;
                    if (param instanceof List) {
                        // A pair list is sent as a URL-encoded form in the executor's configured
                        // charset.
                        entity = new UrlEncodedFormEntity((List<NameValuePair>) param, executor.getConfig().getCharset());
                    } else if (param instanceof HttpEntity) {
                        entity = (HttpEntity) param;
                    } else {
                        throw URSException.ofIO(1003, "Invalid parameter for POST");
                    }
                    response = post(url, entity);
                    break;
            }
            // A null response only follows when execute ran out of retries, and then read returns
            // null.
            if (response != null) {
                applyHeaders(requestHeaders, response);
                ResponseReader reader = resolveReader(response, commsBuilder);
                // The reader has to finish with the response here, since the finally block closes
                // it.
                Object o = reader.read(commsBuilder, response);
                if (o instanceof Verifiable) {
                    // A verifiable result that fails its check is reported as a failed read.
                    if (!((Verifiable) o).vertify()) {
                        throw URSException.ofIO(1023, "解析返回数据失败");
                    }
                }
                if(o instanceof URSBaseResponse){
                    ((URSBaseResponse) o).setResponseHeaders(response.getAllHeaders());
                }
                return (T) o;
            }
        } catch (Exception e) {
            URSException exception = URSException.from(e);
            // Exceptions of this one type are rethrown without the API failure log.
            if(exception.getType() != 1610612736){
                SdkLogger.e("API FAIL",exception.getCode(), api.toString() + ":" + e.getMessage());
            }
            throw exception;
        } finally {
            // Closed on success and failure alike, after the result has been read.
            if (response != null) {
                response.close();
            }
        }
        return null;
    }

    @Override
    public void setHttpConfig(HttpConfig config) {
        executor.setConfig(config);
    }
}
