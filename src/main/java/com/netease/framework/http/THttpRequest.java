/*
 * Describes one HTTP request for the rest of the framework: method, url, headers, query
 * parameters, body entity, timeouts, callback, and boolean options packed into one int of bit
 * flags. buildFullUrl joins url and the collected parameters into fullUrl. getSignature hashes
 * fullUrl, the query, the salt and, for body methods, the entity, and it stores its first result.
 * Parameters should therefore be added and buildFullUrl run before the first getSignature call.
 * Request ids come from a wrapping static counter shared by all requests.
 */
package com.netease.framework.http;

import com.netease.nio.NioListener;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.EnctryUtil;
import com.netease.util.PriorityAlternative;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class THttpRequest implements PriorityAlternative {
    /**
     * Shared by every request. Ids run from 1 to 32767 and then start again at 1, so they are
     * unique only among requests made close together.
     */
    private static int lastRequestId = 0;

    int redirectCount;
    int requestId;
    THttpMethod method;
    HttpEntity entity;
    List<THttpHeader> headers;
    List<THttpHeader> urlParams;
    String url;
    /**
     * The flag bits are 1 persistent, 2 silent, 4 urgent, 8 background, 16 verbose, 32 signed, 64
     * sync, 128 notify, 256 redirectable, 512 keep-alive, 1024 cacheable, 2048 compressed, 4096
     * retryable, 8192 encrypted, 16384 logged and 32768 secure. Higher bits hold the resumable,
     * gzip, level and conversion marks.
     */
    int flags;
    int readTimeout;
    int connectTimeout;
    int retryLimit;
    HttpCallBack callback;
    String salt;
    /**
     * Computed once by getSignature and returned unchanged after that.
     */
    String signature;
    /**
     * Starts equal to url and is replaced by buildFullUrl.
     */
    String fullUrl;
    String query;
    NioListener nioListener;

    public THttpRequest(String requestUrl) {
        this(requestUrl, THttpMethod.GET);
    }

    public THttpRequest(String requestUrl, THttpMethod requestMethod) {
        // A null or empty url is rejected at once, so url and fullUrl are never null afterwards.
        if (requestUrl == null || requestUrl.length() == 0) {
            throw new IllegalArgumentException("url");
        }
        method = requestMethod;
        url = requestUrl;
        fullUrl = requestUrl;
        requestId = nextRequestId();
    }

    /**
     * Sets or clears only the given bits and leaves the others alone; for example, flags 0b10110
     * with setFlag(2, false) gives 0b10100.
     */
    private void setFlag(int flag, boolean enable) {
        if (enable) {
            flags |= flag;
        } else {
            flags &= ~flag;
        }
    }

    private boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public int getRedirectCount() {
        return redirectCount;
    }

    public void setRedirectCount(int redirectCount) {
        this.redirectCount = redirectCount;
    }

    public int getRequestId() {
        return requestId;
    }

    public void addUrlParam(String name, String value) {
        // A pair with a null name or value is dropped silently. Duplicates are kept in insertion
        // order.
        if (name != null && value != null) {
            if (urlParams == null) {
                urlParams = new LinkedList<THttpHeader>();
            }
            urlParams.add(new THttpHeader(name, value));
        }
    }

    protected List<THttpHeader> getUrlParams() {
        return urlParams;
    }

    public boolean isSilent() {
        return hasFlag(2);
    }

    public void setSilent(boolean value) {
        setFlag(2, value);
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setRetryLimit(int retryCount) {
        retryLimit = retryCount;
    }

    protected String getQuery() {
        // Never returns null, so the result can be appended directly to the signature input.
        return (query != null) ? query : "";
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setCallBack(HttpCallBack callback) {
        this.callback = callback;
    }

    public HttpCallBack getCallBack() {
        return callback;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public THttpMethod getMethod() {
        return method;
    }

    public HttpEntity getEntity() {
        return entity;
    }

    public void setEntity(HttpEntity entity) {
        this.entity = entity;
    }

    public void setPersistent() {
        setFlag(1, true);
    }

    public void addHeader(String name, String value) {
        // Invalid pairs are ignored. The list is created on first use, so getHeaders returns null
        // until a header is added.
        if (name == null || name.length() == 0 || value == null) {
            return;
        }
        if (headers == null) {
            headers = new LinkedList<THttpHeader>();
        }
        headers.add(new THttpHeader(name, value));
    }

    public void removeHeader(String name) {
        if (name == null || name.length() == 0 || headers == null) {
            return;
        }
        // Removes only the first header with exactly that case-sensitive name; later duplicates
        // stay.
        for (int i = 0; i < headers.size(); i++) {
            THttpHeader header = headers.get(i);
            if (name.equals(header.getName())) {
                headers.remove(header);
                break;
            }
        }
    }

    public List<THttpHeader> getHeaders() {
        return headers;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public boolean isPersistent() {
        return hasFlag(1);
    }

    public void buildFullUrl() {
        // If no parameter was ever added, fullUrl keeps its current value.
        if (urlParams == null || url == null) {
            return;
        }
        if (urlParams.size() > 0) {
            StringBuilder sb = new StringBuilder(url);
            // Parameters go after "?", or after "&" if the url already has a query; for example,
            // url a/b with x=1 and y=2 gives a/b?x=1&y=2.
            if (url.indexOf('?') < 0) {
                sb.append('?');
            } else {
                sb.append('&');
            }
            for (THttpHeader param : urlParams) {
                sb.append(URLEncoder.encode(param.getName()));
                sb.append('=');
                sb.append(URLEncoder.encode(param.getValue()));
                sb.append('&');
            }
            // Drops the trailing "&" that the loop leaves behind.
            sb.deleteCharAt(sb.length() - 1);
            fullUrl = sb.toString();
        } else {
            fullUrl = url;
        }
    }

    public THttpHeader createAuthHeader(HttpResponse response) {
        return null;
    }

    public String getSignature() {
        // Returns null unless the verbose or signed flag is set. The first result is kept, so
        // later changes to the url, query, salt or body do not change it.
        if ((isVerbose() || isSigned()) && signature == null) {
            String uri = getFullUrl();
            uri += getQuery();
            if (salt != null) {
                uri += salt;
            }

            THttpMethod method = getMethod();
            switch (method) {
            case GET:
            case OPTIONS:
            case HEAD:
                signature = EnctryUtil.encrypt(uri);
                break;
            case DELETE:
            case POST:
            case PUT:
                try {
                    // Body methods also append the entity's content, written to memory and read
                    // back as text. With no entity, only the url part is hashed.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    if (entity != null) {
                        entity.writeTo(baos);
                    }
                    baos.close();
                    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                    uri += AndroidUtil.readStream(bais);
                    signature = EnctryUtil.encrypt(uri);
                } catch (IOException e) {
                    // A failed read still yields a signature, built from the url part plus the
                    // exception's hash code.
                    signature = EnctryUtil.encrypt(uri + e.hashCode());
                }
                break;
            }
        }
        return signature;
    }

    /**
     * Set by callers that want a fresh answer (ignoreCache, forceRefresh): the cache is not read
     * for this request even when the read-cache flag (setVerbose) is on.
     */
    public boolean isCacheable() {
        return hasFlag(1024);
    }

    /**
     * Http looks the cache up first only for requests that read the cache (setVerbose) and did
     * not ask for a fresh answer (setCacheable).
     */
    public boolean isCacheEnabled() {
        return isVerbose() && !isCacheable();
    }

    public void setCacheable(boolean cacheable) {
        setFlag(1024, cacheable);
    }

    public void setRetryable(boolean retryable) {
        setFlag(4096, retryable);
    }

    public boolean isRetryable() {
        return hasFlag(4096);
    }

    public boolean isSecure() {
        return hasFlag(32768);
    }

    public void setSecure(boolean secure) {
        setFlag(32768, secure);
    }

    public void setLogged(boolean logged) {
        setFlag(16384, logged);
    }

    public boolean isLogged() {
        return hasFlag(16384);
    }

    public void setEncrypted(boolean encrypted) {
        setFlag(8192, encrypted);
    }

    public boolean isEncrypted() {
        return hasFlag(8192);
    }

    public boolean isCompressed() {
        return hasFlag(2048);
    }

    public void setCompressed(boolean compressed) {
        setFlag(2048, compressed);
    }

    public boolean isVerbose() {
        return hasFlag(16);
    }

    public void setVerbose(boolean abbr) {
        setFlag(16, abbr);
    }

    public boolean isBackground() {
        return hasFlag(8);
    }

    public void setBackground(boolean background) {
        setFlag(8, background);
    }

    public boolean isUrgent() {
        return hasFlag(4);
    }

    public boolean isSigned() {
        return hasFlag(32);
    }

    public void setSigned(boolean signed) {
        setFlag(32, signed);
    }

    public boolean isNotify() {
        return hasFlag(128);
    }

    public void setNotify(boolean notify) {
        setFlag(128, notify);
    }

    public boolean isRedirectable() {
        return hasFlag(256);
    }

    public void setRedirectable(boolean redirectable) {
        setFlag(256, redirectable);
    }

    public boolean isKeepAlive() {
        return hasFlag(512);
    }

    public void setKeepAlive(boolean keepAlive) {
        setFlag(512, keepAlive);
    }

    public boolean isSync() {
        return hasFlag(64);
    }

    public void setSync(boolean sync) {
        setFlag(64, sync);
    }

    public boolean isAuthRequired() {
        // PrisHttpRequest overrides this to always return true.
        return hasFlag(0x10000);
    }

    public void setRequireLogin(boolean required) {
        setFlag(0x10000, required);
    }

    // Read by Http and CacheManagerEx; no request of this version asks for them yet.
    public boolean isResumable() {
        return hasFlag(0x20000);
    }

    /** The body is stored gzip-compressed in the cache and read back as gzip. */
    public boolean needGzip() {
        return hasFlag(0x40000);
    }

    /** Mobile-network url levels of Http.buildRequest. */
    public boolean usesDefaultLevel() {
        return hasFlag(0x80000);
    }

    public boolean usesPrimaryLevel() {
        return hasFlag(0x100000);
    }

    public boolean usesPrimaryLevelForced() {
        return hasFlag(0x200000);
    }

    /** A retry of a request whose url was already converted for the primary level. */
    public boolean isConversionPending() {
        return hasFlag(0x400000);
    }

    public void setPrimaryHandled(boolean handled) {
        setFlag(0x400000, handled);
    }

    public boolean isSecondaryPending() {
        // True only after setPrimaryHandled(true) and before setSecondaryHandled(true).
        return isConversionPending() && !hasFlag(0x800000);
    }

    public void setSecondaryHandled(boolean handled) {
        setFlag(0x800000, handled);
    }

    public synchronized static int nextRequestId() {
        // Synchronized so that concurrent callers never read and increment the shared counter at
        // the same time. After 32767, the next id is 1.
        if (lastRequestId >= 0x7FFF) {
            lastRequestId = 0;
        }
        return ++lastRequestId;
    }

    public void setNioListener(NioListener nioListener) {
        this.nioListener = nioListener;
    }

    public NioListener getNioListener() {
        return this.nioListener;
    }
}
