/*
 * Runs one HTTP request through an Apache HttpClient and keeps an on-disk cache in step with it.
 * create builds the object and calls prepare, which builds the full URL and loads any cache result
 * for the request's signature into cacheResponse. execute checks connectivity and network type,
 * then calls fetch: fetch builds the concrete request with buildRequest, runs it, and, depending
 * on the cache state and the status code, streams the body into the cache or drops the cache
 * result. It retries once after a 401 when auth is required. Callers then read the body through
 * getBody or getContent, or call storeCache to cache a body already held in memory. close aborts
 * the request and sets the closed flag, which makes executeRequest and the body readers throw
 * IOException.
 */
package com.netease.pal;

import android.text.TextUtils;

import com.netease.Log.NTLog;
import com.netease.activity.setting.ISetting;
import com.netease.activity.util.ContextUtil;
import com.netease.config.PrefConfig;
import com.netease.file.FileCreateException;
import com.netease.file.StoreFile;
import com.netease.framework.http.HTTPCacheResponse;
import com.netease.framework.http.THttpHeader;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.http.WithoutNetException;
import com.netease.http.cache.CacheManagerEx;
import com.netease.http.cache.CacheResultEx;
import com.netease.http.cache.SpaceAlarmException;
import com.netease.net.NoWifiNetException;
import com.netease.nio.NioInputStream;
import com.netease.pris.app.DebugFlag;
import com.netease.pris.database.ManagerAccount;
import com.netease.pris.protocol.PRISProtocolconstant;
import com.netease.pris.url.UrlManager;
import com.netease.pris.util.PhoneUtil;
import com.netease.service.pris.PRISService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class Http implements IHttp {

    static int bufferSize = 8 * 1024;
    
    
    HttpClient client; // the http connection
    
    HttpRequestBase currentRequest; // The current request been sent.
    
    /**
     * The request given to prepare; buildRequest, the body readers and the cache calls read its
     * flags, headers and listener.
     */
    THttpRequest request;
    
    /**
     * Body bytes kept by getBody after the first read; storeCache writes them to the cache, and
     * close clears them.
     */
    byte [] body;
    
    /**
     * Holds both the cache result loaded in prepare and the live HttpResponse; fetch swaps these
     * in and out, and its cache state picks the branch in fetch.
     */
    HTTPCacheResponse cacheResponse;
    
    /**
     * Content stream of the live response, taken once by getStream and shared by openBodyStream
     * and readBody.
     */
    InputStream stream;
    
    /**
     * -1 until setFlags is called; bits 2 and 4 control the mobile-network check in execute.
     */
    int flags;
    
    /**
     * Set only by close; executeRequest, the read loops and storeCache check it, so a close from
     * elsewhere stops work in progress.
     */
    boolean closed;
    
    /**
     * 服务器返回的错误码
     */
    int resultCode;
    
    /**
     * flags of -1 makes execute skip the network-type check, and resultCode 0 keeps isExecuted
     * false until fetch stores a positive status.
     */
    public Http(HttpClient client){
        currentRequest = null;
        this.cacheResponse = new HTTPCacheResponse();
        flags = -1;
        resultCode = 0;
        this.client = client;
    }
    
    /**
     * prepare must run before execute, because it sets the request and builds the full URL that
     * buildRequest reads.
     */
    public static IHttp create(HttpClient client, THttpRequest req) {
        Http http = new Http(client);
        http.prepare(req);
        return http;
    }
    
    @Override
    public boolean isClosed() {
        return this.closed;
    }
    
    /**
     * Background requests look up their cache entry with getCacheResultWithFlag, foreground ones
     * with loadCacheResult. Either result, possibly null, is stored in cacheResponse for fetch and
     * buildRequest.
     */
    public void prepare(THttpRequest req) {
        this.request = req;
        req.buildFullUrl();
        if (req.isCacheEnabled()){
            if (req.isBackground()){
                CacheResultEx result = CacheManagerEx.getCacheResultWithFlag(req.getSignature(), req.isBackground());
                cacheResponse.setCacheResult(result);
            }
            else {
                CacheResultEx result = CacheManagerEx.loadCacheResult(null, req.getSignature(), req.isBackground());
                cacheResponse.setCacheResult(result);
            }
        }            
    }
    
    private void cleanup() { 
    }
    
    /**
     * Throws a plain Exception for a null request and IOException once closed. If client.execute
     * throws NullPointerException while still open, the request is executed a second time, and an
     * exception from that second call propagates. IOExceptions pass through unchanged.
     */
    private HttpResponse executeRequest(HttpRequestBase cr) throws Exception{
        
        if (cr == null) {
            throw new Exception();
        }
        if (closed) {
            throw new IOException("Http closed");
        }
        HttpResponse response = null;
        try{
            response = client.execute(cr);
        }catch (NullPointerException e) {
            if (closed) {
                this.cleanup();
                throw e;
            }
        
            response = client.execute(cr);
        }catch (IOException e) {
            // throw exception to outside
            throw e;
        } finally {
            // if closed, we need do some clean up job
            if (closed) {
                this.cleanup();
            }
        }
        
        return response;
    }
    
    /**
     * Aborts any earlier request first, so the retry after a 401 can reuse this object. It returns
     * HTTP_BAD_METHOD (405) when drainSmallHtml rejects the response; that early return skips
     * setting resultCode.
     */
    private int fetch() throws Exception {
        int ret = HttpURLConnection.HTTP_BAD_METHOD;
        if (currentRequest != null) {
            currentRequest.abort();
            currentRequest = null;
        }
        
        try {
            // Stays -1 when the cache state is neither 1 nor 2; then no request is sent and -1 is
            // returned.
            ret = -1;
            switch (cacheResponse.getCacheState()) {
            case 1:
                // For this state, buildRequest adds If-Modified-Since when the cached entry has a
                // Last-Modified value.
                currentRequest = buildRequest(request);
                
                cacheResponse.setResponse(executeRequest(currentRequest));
                
                ret = cacheResponse.getStatusCode2();
                if (ret == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    if (request.isSigned()) {
                        // On 304, a signed request refreshes its cache entry with no body (null
                        // stream, length 0), and the live response is dropped.
                        CacheManagerEx.updateCacheFromResponse(request, cacheResponse, null, 0,
                                false, this, ret);
                    }
                    cacheResponse.setResponse((HttpResponse)null);
                    ret = HttpURLConnection.HTTP_NOT_MODIFIED;
                } else if (ret == HttpURLConnection.HTTP_OK) {
                    if (!drainSmallHtml()) {
                        // Signed sync requests stream the body straight into the cache here; the
                        // old cache result is then removed from cacheResponse.
                        if (request.isSigned() && request.isSync()) {
                            CacheManagerEx.updateCacheFromResponse(request,
                                    cacheResponse, openBodyStream(), (int) getContentLength(),
                                    true, this, ret);
                        }
                        cacheResponse.setCacheResult((CacheResultEx)null);
                    } else {
                        // an HTML page came back instead of the expected data
                        return HttpURLConnection.HTTP_BAD_METHOD;
                    }
                } else if (ret == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // Http cacheResponse got auth line, stop do other things.
                } else {
                    // Any status other than 304, 200 or 401 also discards the cache result.
                    cacheResponse.setCacheResult((CacheResultEx)null);
                }
                break;
            case 2:
                currentRequest = buildRequest(request);
                cacheResponse.setResponse(executeRequest(currentRequest));
                
                ret = cacheResponse.getStatusCode2();
                // Both 200 and 206 are accepted here, since a resumed download answers a Range
                // request with 206.
                if (ret == HttpURLConnection.HTTP_OK || ret == HttpURLConnection.HTTP_PARTIAL) {
                    if (!drainSmallHtml()) {
                        if (request.isSigned() && request.isSync()) {
                            // Runs before saving, so a partial file is deleted when the server
                            // shows no range support.
                            validateRanges();
                            
                            CacheResultEx result = CacheManagerEx.saveResponseToCache(request,
                                    cacheResponse.getResponse(),
                                    openBodyStream(), (int) getContentLength(), this, ret);
                            // Foreground requests register the new result with the cache manager
                            // under the signature. Background requests keep it in cacheResponse,
                            // and only when saving returned one.
                            if (!request.isBackground()) {
                                CacheManagerEx.updateCacheResult(request.getSignature(), result);
                            } else {
                                // put the new cache result into the old cache response
                                if (result != null) {
                                    cacheResponse.setCacheResult(result);
                                }
                            }
                        }
                    } else {
                        // an HTML page came back instead of the expected data
                        return HttpURLConnection.HTTP_BAD_METHOD;
                    }
                } else if (ret == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // Http cacheResponse got auth line, stop do other things.
                } else {
                    cacheResponse.setCacheResult((CacheResultEx)null);
                }
                break;
            default:
                break;
            }
            resultCode = ret;
        } catch (IOException e) {
            // Aborting before the rethrow releases the connection of the failed request.
            if (currentRequest != null) {
                currentRequest.abort();
            }
            throw e;
        } catch (Exception e2) {
            if (currentRequest != null) {
                currentRequest.abort();
            }
            throw e2;
        }

        HttpResponse response = cacheResponse.getResponse();
        checkResponse(response);

        if (ret == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // The auth header goes into the request itself, so the next fetch sends it. The abort
            // makes that fetch start on a fresh connection.
            THttpHeader header = request.createAuthHeader(response);
            if (request.isAuthRequired() && header != null) {
                request.addHeader(header.getName(), header.getValue());
            }
            // close the connection to prepare for next retry.
            if (currentRequest != null) {
                currentRequest.abort();
                currentRequest = null;
            }
        }
        return ret;
    }
    
    /**
     * Acts only on compressed requests whose content type starts with "text/htm", which also
     * matches "text/html; charset=utf-8". Any such response is aborted and dropped, and true is
     * returned. For lengths 1 to 2047 (below 0x800 = 2048), the text is read line by line first.
     * Example: text/html with length 300 is read, aborted, and fetch returns 405.
     */
    private boolean drainSmallHtml(){
        if (request.isCompressed()){
            String type = cacheResponse.getContentType();
            if (!TextUtils.isEmpty(type) && type.startsWith("text/htm")){
                StringBuffer buf = new StringBuffer();
                long length = cacheResponse.getContentLength2();
                if (length > 0 && length < 0x800){
                    InputStream is = cacheResponse.getContent2();
                    if (is != null){
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        try{
                            String line;
                            while ((line = reader.readLine()) != null){
                                buf.append(line);
                            }
                        }catch(Exception e){
                            
                        }
                    }
                }
                currentRequest.abort();
                cacheResponse.setResponse((HttpResponse)null);
                return true;
            }
        }
        return false;
    }

    /**
     * Offline, it returns 200 without any request when a store file or cache result exists and the
     * stored account matches the service's current account. Otherwise it throws
     * WithoutNetException. This path does not set resultCode, so isExecuted stays false.
     */
    @Override
    public int execute() throws Exception {
        int ret = 0;
        try {
            if (!PhoneUtil.isNetConnected(ContextUtil.getContext())) {
                if (cacheResponse.getStoreFile() == null && cacheResponse.getCacheResult() == null ) {
                    throw new WithoutNetException();
                }
                if (!ManagerAccount.isCurrentAccount(ContextUtil.getContext(), PRISService.getInstance().getAccountName(), PRISService.getInstance().getAccountKey())) {
                    throw new WithoutNetException();
                }
                return HttpURLConnection.HTTP_OK;
            }

            // Check if it's allowed to use 3G network
            if (flags != -1 && (flags & 2) != 0) {
                PRISService.getInstance();
                ISetting setting = PRISService.getSettings();
                // This block runs only when setFlags gave flags with bit 2 set. The mobile-network
                // check then applies if bit 4 is set, if there is no setting, or if
                // "system_setting_offline" is false. Only a true setting without bit 4 skips it.
                if ((flags & 4) != 0 || setting == null
                        || !setting.getBoolean("system_setting_offline", false)) {
                        // Only the EWirelessNET and EWirelessWAP types raise NoWifiNetException;
                        // any other type lets the request go ahead.
                        PhoneUtil.TWirelessNetType types = PhoneUtil.getNetType(ContextUtil.getContext());
                        if(types == PhoneUtil.TWirelessNetType.EWirelessNET || types == PhoneUtil.TWirelessNetType.EWirelessWAP){
                            throw new NoWifiNetException();
                        }
                }
            }
            
            if (DebugFlag.DEBUG) {
                NTLog.e("Http", "execute url is:" + request.getFullUrl());
            }
            
            ret = fetch();
    
            // Auth process.
            if (ret == HttpURLConnection.HTTP_UNAUTHORIZED && request.isAuthRequired()) {
                // The second fetch runs only after a 401 on a request that needs auth; the first
                // fetch has already added the auth header.
                ret = fetch();
                // auth ok
                if (ret == HttpURLConnection.HTTP_OK) {
                    PRISService.getInstance().refreshSocialProfile();
                }
            }
            
            if (ret == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // A final 401 drops the cache result. A 404 closes this object, which aborts and
                // clears the response before the status is read.
                cacheResponse.setCacheResult((CacheResultEx)null);
            } else if(ret == HttpURLConnection.HTTP_FORBIDDEN) {
                Header header = cacheResponse.getResponse().getFirstHeader("X-Error");
                if(header != null){
                    NTLog.d("403 X-Error",""+header.getValue());
                }
            } else if(ret == HttpURLConnection.HTTP_NOT_FOUND){
                close();
            }
            if (cacheResponse == null) {
                return -1;
            }
            return cacheResponse.getStatusCode2();
        } catch (Exception e) {
            throw e;
        } catch (Error e) {
            // An Error such as OutOfMemoryError reaches the caller as an Exception that carries
            // only its message.
            throw new Exception(e.getMessage());
        } finally {
            if( closed ){
                // close runs again when the object was closed during the call, so the request and
                // stream are released on the way out.
                this.close();
                }
        }
    }

    @Override
    public void storeCache() {
        if (closed || body == null || cacheResponse.getResponse() == null) {
            return;
        }
        if (request.isSigned() && !request.isSync()) {
            try {
                if (cacheResponse.getCacheResult() != null) {
                    // has cache result, we need do replace.
                    int retCode = cacheResponse.getStatusCode2();
                    if (retCode == HttpURLConnection.HTTP_OK) {
                        CacheManagerEx.updateCacheFromResponse(request, cacheResponse, 
                                new ByteArrayInputStream(body), body.length, true, null,
                                HttpURLConnection.HTTP_OK);
                    }
                } else {
                    CacheResultEx result = CacheManagerEx.saveResponseToCache(request, cacheResponse
                            .getResponse(), new ByteArrayInputStream(body), body.length,
                            null, HttpURLConnection.HTTP_OK);
                        if (!request.isBackground()) {
                            CacheManagerEx.updateCacheResult(request.getSignature(), result);
                        } else {
                            if (result != null) {
                                cacheResponse.setCacheResult(result);
                            }
                        }
                    }
            } catch (SpaceAlarmException e) {
                e.printStackTrace();
            } catch (FileCreateException e) {
                e.printStackTrace();
            }
        }
    }
    
    private boolean checkResponse(HttpResponse response) {
        return false;
    }

    @Override
    public int getStatusCode() {
        if (cacheResponse == null) {
            return -1;
        }
        return cacheResponse.getStatusCode2();
    }

    @Override
    public void close() throws IOException {
        // The flag is set first, so the loops in readBody and copyStream stop at their next check.
        // A failure while closing the stream is ignored.
        closed = true;
        if (currentRequest != null) {
            currentRequest.abort();
            currentRequest = null;
        }
        if (stream != null) {
            try {
                stream.close();
                stream = null;
            } catch (Exception e) {
            }
        }
        this.cleanup();
        body = null;
        if (cacheResponse != null) {
            cacheResponse.setCacheResult((CacheResultEx)null);
            cacheResponse.setResponse((HttpResponse)null);
        }
    }

    /**
     * Maps THttpMethod onto the Apache request classes; only POST and PUT carry the entity, and
     * any other method raises IOException. fetch passes the request field as req, so the
     * conversion checks below work on the same object.
     */
    HttpRequestBase buildRequest(THttpRequest req) throws IOException{
        HttpRequestBase cr = null;
        THttpMethod method = req.getMethod();
        if (method == THttpMethod.GET){
            cr = new HttpGet();
        } else if (method == THttpMethod.HEAD){
            cr = new HttpHead();
        }
        else if (method == THttpMethod.POST){
            cr = new HttpPost();
            HttpEntity entity = req.getEntity();
            if (entity != null)
                ((HttpPost)cr).setEntity(entity);
        }else if (method == THttpMethod.PUT){
            cr = new HttpPut();
            HttpEntity entity = req.getEntity();
            if (entity != null)
                ((HttpPut)cr).setEntity(entity);
        } else if (method == THttpMethod.OPTIONS){
            cr = new HttpOptions();	
        } else if (method == THttpMethod.DELETE){
            cr = new HttpDelete();
        } else {
            throw new IOException();
        }
        
        String url = req.getFullUrl();
        if (req.isBackground()){
            // Background requests have their URL passed through UrlManager.resolveUrl before use.
            url = UrlManager.resolveUrl(url);
        }
        // false when a conversion is pending, after marking the secondary or the primary stage
        // handled; true otherwise. The value goes to appendImageParams.
        boolean firstConversion;
        if (request.isConversionPending()) {
            if (request.isSecondaryPending()) {
                request.setSecondaryHandled(true);
            } else {
                request.setPrimaryHandled(true);
            }
            firstConversion = false;
        } else {
            firstConversion = true;
        }
        // rewrite the url when not on WiFi
        if (!request.usesPrimaryLevel() && !request.usesPrimaryLevelForced()) {
            if (request.usesDefaultLevel()
                    && PhoneUtil.getNetType(ContextUtil.getContext()) != PhoneUtil.TWirelessNetType.EWirelessWIFI) {
                url = UrlManager.appendImageParams(url, PrefConfig.getDefaultMobileLevel(), firstConversion);
            }
        } else if (PhoneUtil.getNetType(ContextUtil.getContext()) != PhoneUtil.TWirelessNetType.EWirelessWIFI) {
            url = UrlManager.appendImageParams(url, PrefConfig.getPrimaryMobileLevel(), firstConversion);
        }
        cr.setURI(URI.create(url));
        cr.setParams(buildParams(req));
        
        List<THttpHeader> lst = req.getHeaders();
        if (lst != null){
            for (THttpHeader header : lst){
                cr.addHeader(header.getName(), header.getValue());
            }
        }
        if(req.isResumable()) {
            //Examine whether a download task interrupted.
            StoreFile storeFile = CacheManagerEx.findCachedFile(req.getSignature(), req.isBackground(), true);
            if(storeFile != null && storeFile.exists()) {
                //The download interrupted, continue this download.
                long length = storeFile.getFile().length();
                cr.addHeader("Range", "bytes=" + length + "-");
            }
        }        
        // If data exists, add If-Modified-Since
        if (cacheResponse.getCacheState() == 1
                && cacheResponse.getCacheResult().getLastModifiedHeader() != null) {
            // The cached response's Last-Modified date is sent back as If-Modified-Since.
            cr.addHeader("If-Modified-Since", cacheResponse.getCacheResult().getLastModifiedHeader());
        }
        
        return cr;
    }
    
    /**
     * A timeout of 0 or less leaves the client defaults in place; otherwise the same value limits
     * both connecting and reading.
     */
    HttpParams buildParams(THttpRequest request){
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, PRISProtocolconstant.HTTP_VERSION);
        if (timeout > 0) {
            org.apache.http.params.HttpConnectionParams.setConnectionTimeout(params, timeout);
            org.apache.http.params.HttpConnectionParams.setSoTimeout(params, timeout);
        }
        return params;
    }

    /**
     * 0 until setTimeout is called, which keeps buildParams from setting any timeout.
     */
    int timeout;

    /** Connect and read timeout of the next fetch, in milliseconds. */
    @Override
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    
    @Override
    public void setFlags(int mt) {
        this.flags = mt;
    }

    /**
     * The body is read only once; later calls return the same array, until close clears it.
     */
    public byte[] getBody() throws IOException {
        if (body == null){
            body = readBody();
        }
        return body;
    }
    
    /**
     * Fetched lazily, so openBodyStream and readBody share one stream and never ask cacheResponse
     * twice.
     */
    private InputStream getStream(){
        if (stream == null){
            stream = cacheResponse.getContent2();
        }
        return stream;
    }
    
    /**
     * Wraps the stream in a NioInputStream. When a live response and a listener exist, it reports
     * the starting progress. Example: 1000 bytes already on disk and a content length of 4000 give
     * onProgress(5, 1000, 5000).
     */
    private InputStream openBodyStream() throws IOException{
         InputStream is = getStream();
         if (is == null || closed){
             throw new IOException("closed");
         }
         NioInputStream nio = new NioInputStream(is);
         if (cacheResponse.getResponse() != null){
             if (request.getNioListener() != null){
                 nio.setListener(request.getNioListener());
                 long off = getResumeOffset();
                 request.getNioListener().onProgress((byte) 5, off, off + getContentLength());
             }
         }
         return nio;
    }
    
    /**
     * With a known length, copyStream reads exactly that many bytes. Otherwise, 4096-byte chunks
     * are read until end of stream, or until zero-byte reads last over 30 seconds. Being closed
     * raises IOException, and the wrapper is closed in every case.
     */
    private byte [] readBody() throws IOException {
        InputStream is = null;
        NioInputStream nio = null;
        try {
            is = getStream();
            if (is == null || closed) {
                throw new IOException("closed");
            }
            nio = new NioInputStream(is);
            if (cacheResponse.getResponse() != null) {
                nio.setListener(request.getNioListener());
            }

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // A length of 0 or -1 (unknown) takes the chunked loop below.
            int length = (int)cacheResponse.getContentLength2();
            if (length > 0) {
                copyStream(nio, os, length);
                return os.toByteArray();
            } else {
                // Copy the whole stream, do not import, but need to set timeout to return.
                long lastTime = System.currentTimeMillis();
                int readBufferSize = 4096;
                int readBufferIndex = 0;
                byte [] buffer = new byte[readBufferSize];
                while (!closed) {
                    int read = nio.read(buffer, readBufferIndex, buffer.length - readBufferIndex);
                    long currentTime = System.currentTimeMillis();
                    // lastTime moves only after a read that returned data, so the 30000 ms limit
                    // counts time with no data, not total time.
                    if ( read < 0 ||  (read == 0 && (currentTime - lastTime) > 30000) ) {
                        if (readBufferIndex > 0) {
                            os.write(buffer, 0, readBufferIndex);
                            readBufferIndex = 0;
                        }
                        if (closed) {
                            throw new IOException("Http readData close flg is set");
                        }
                        return os.toByteArray();
                    }
                    if (read != 0) {
                        readBufferIndex += read;
                        // Full 4096-byte buffers are flushed to the output as soon as they fill;
                        // the remainder is written on exit.
                        if (readBufferIndex == readBufferSize) {
                            os.write(buffer, 0, readBufferSize);
                            readBufferIndex = 0;
                        }
                    } else {
                        continue;
                    }
                    lastTime = currentTime;
                }
                if (readBufferIndex > 0) {
                    os.write(buffer, 0, readBufferIndex);
                }
                throw new IOException("Http readData close flg is set");
            }
        } finally {
            if (nio != null) {
                try {
                    nio.close();
                } catch (Exception e) {
                }
            }
        }
    }
    
    /**
     * Each read is capped at the bytes still owed, so nothing past length is consumed. Example:
     * length 5000 fills and writes 4096, then reads up to 904 more and writes them at the end. An
     * early end of stream raises IOException.
     */
    private void copyStream(InputStream is, OutputStream os, int length) throws IOException {
        byte[] bytes = new byte[4096];
        int index = 0;
        int currentReadNum = 0;
        while (currentReadNum < length && !closed) {
            int bufferSize = bytes.length - index;
            if (bufferSize > length - currentReadNum) {
                bufferSize = length - currentReadNum;
            }
            int readNum = is.read(bytes, index, bufferSize);
            if (readNum == -1) {
                throw new IOException("http readData from stream num mismatch");
            }
            index += readNum;
            currentReadNum += readNum;
            if (index == bytes.length) {
                index = 0;
                os.write(bytes, 0, bytes.length);
            }
        }
        if (index > 0) {
            os.write(bytes, 0, index);
        }
        if (closed) {
            throw new IOException("http readData from stream close flg is set");
        }
    }

    /**
     * Reports "gzip" whenever the request needs gzip and a store file exists, whatever the headers
     * say; otherwise the response's own encoding is used.
     */
    public String getContentEncoding() {
        if (cacheResponse == null) {
            return null;
        }
        if( request.needGzip() ){
        	if(cacheResponse.getStoreFile() != null){
        		return "gzip";
        	}        	
        }
        return cacheResponse.getContentEncoding();
    }

    @Override
    public String getContentType() {
        return cacheResponse == null ? null : cacheResponse.getContentType();
    }

    @Override
    public long getContentLength() {
        return cacheResponse == null ? -1 : cacheResponse.getContentLength2();
    }

    /**
     * True only after fetch has stored a positive status.
     */
    @Override
    public boolean isExecuted() {
        return resultCode > 0;
    }
    
    /**
     * Uses the same lookup as buildRequest, so the offset reported by openBodyStream matches the
     * start of the Range header.
     */
    public long getResumeOffset() {
        if(this.request.isResumable()){
            //Examine whether a download task interrupted.
            StoreFile storeFile = CacheManagerEx.findCachedFile(request.getSignature(), request.isBackground(), true);
            if(storeFile != null && storeFile.exists()){
                //The download interrupted, continue this download.
                return storeFile.getFile().length();
            }
        }
        return 0;
    }
    
    /**
     * Range support is shown by Accept-Ranges exactly "bytes", or, only when that header is
     * missing, by a Content-Range starting with "bytes". Without either, the partial file is
     * deleted, so the cache save starts from empty data.
     */
    private void validateRanges() {
        if(this.request.isResumable()) {
            boolean support = false;
            Header[] header = cacheResponse.getResponse().getHeaders("Accept-Ranges");
            if (header.length != 0){
                String value = header[0].getValue();
                if (value != null && value.equals("bytes")){
                    support = true;
                }
            }else {
                header = cacheResponse.getResponse().getHeaders("Content-Range");
                if (header.length != 0){
                    String value = header[0].getValue();
                    if (value != null && value.startsWith("bytes")){
                        support = true;
                    }
                }
            }
                  
            if (!support){
                //Server's response does not contain Accept-Ranges or Content-Range, delete the downloaded part.
                StoreFile storeFile = CacheManagerEx.findCachedFile(request.getSignature(), request.isBackground(), true);
                if(storeFile != null && storeFile.exists()){
                    storeFile.getFile().delete();
                }
            }
        }    
    }

    /**
     * Returns a GZIPInputStream over the in-memory body for gzip, or the raw byte array otherwise,
     * so callers must check which type they got.
     */
    @Override
    public Object getContent() throws IOException {
        String encoding = getContentEncoding();
        Object obj;
        if (encoding != null && "gzip".equals(encoding)) {
            byte data[] = getBody();
            if (data != null) {
                GZIPInputStream gzip = new GZIPInputStream(new NioInputStream(new ByteArrayInputStream(
                        data)));
                obj = gzip;
            } else {
                obj = null;
            }
        } else {
            obj = getBody();
        }
        return obj;
    }
}
