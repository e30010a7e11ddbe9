/*
 * Runs the SDK's two network operations through the IHttpEngine supplied by PluginSdk. One is a
 * POST that returns the response body as text; the other is a resumable download into a temp file
 * that is renamed into place once complete. Both build the URL with buildGetUrl and disconnect in
 * finally. One volatile cancel flag, once set, stops any download on this instance and is never
 * reset.
 */
package com.netease.pms.net;

import android.text.TextUtils;

import com.netease.pms.PluginSdk;
import com.netease.pms.http.IHttpConnection;
import com.netease.pms.http.IHttpEngine;
import com.netease.pms.log.NTLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 网络请求，调用执行器实现请求处理
 * 
 */
public class HttpAction {
    /**
     * Volatile so that a cancel() from another thread is seen by the read loop in downloadFile.
     */
    private volatile boolean cancelled;

    protected HttpAction() {

    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Returns the body only for HTTP 200, with the lines joined and line breaks dropped. Any other
     * code, an empty url, or any exception, including a null connection from the engine, gives
     * null.
     */
    public String post(String url, HashMap<String, String> params,
            String jsonString) {
        String result = null;
        if (!TextUtils.isEmpty(url)) {
            BufferedReader br = null;
            IHttpConnection conn = null;
            try {
                IHttpEngine engine = PluginSdk.getHttpEngine();
                byte[] postData = null;
                if (jsonString != null) {
                    postData = jsonString.getBytes("UTF-8");
                }
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "text/plain;charset=UTF-8");
                // Params go into the query string; the body carries only the JSON text.
                url = buildGetUrl(url, params);
                conn = engine.requestPost(url, headers, postData);
                int responseCode = conn.getResponseCode();
                NTLog.debug("HttpAction", "responseCode:" + responseCode);
                if (responseCode == 200) {
                    InputStream is = conn.getInputStream();
                    br = new BufferedReader(new InputStreamReader(is));
                    StringBuilder rslt = new StringBuilder();
                    String readLine;
                    while ((readLine = br.readLine()) != null) {
                        rslt.append(readLine);
                    }
                    result = rslt.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return result;
    }

    /**
     * Resumes into saveDir/downloadCache/<md5>_tmp: bytes already there are kept, and a Range
     * request asks for the rest. Only a 206 response is written. A complete read without cancel
     * renames the temp file to f and returns true; a cancel, a 200 reply or an error returns false
     * and leaves the partial temp file for the next attempt.
     */
    public boolean downloadFile(String url, String md5, String saveDir, File f,
            DownloadProgressListener listener) {
        BufferedInputStream bis = null;
        InputStream is = null;
        RandomAccessFile raf = null;
        IHttpConnection conn = null;
        boolean status = false;
        try {
            String cacheDirStr = saveDir + File.separator + "downloadCache";
            File cacheDir = new File(cacheDirStr);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // Naming the temp file by MD5 ties resumed bytes to one file version, so a different
            // MD5 starts from zero.
            String tmpFileName = cacheDirStr + File.separator + md5 + "_tmp";
            File tmpFile = new File(tmpFileName);
            long downloadedLength = 0;
            if (tmpFile.exists()) {
                downloadedLength = tmpFile.length();
            }
            HashMap<String, String> headerMap = new HashMap<String, String>();
            // Open-ended range from the first missing byte: 4096 bytes on disk gives
            // "bytes=4096-", and no temp file gives "bytes=0-".
            headerMap.put("Range", "bytes=" + downloadedLength + "-");
            IHttpEngine engine = PluginSdk.getHttpEngine();
            url = buildGetUrl(url, null);
            conn = engine.requestGet(url, headerMap);
            // rwd mode writes each content change to the device synchronously, so the temp file
            // length seen on the next attempt matches what was written.
            raf = new RandomAccessFile(tmpFile, "rwd");
            raf.seek(downloadedLength);
            int responseCode = conn.getResponseCode();
            long contentLength = conn.getContentLength();
            // Content-Length covers only the requested range, so the total is the bytes on disk
            // plus that length. It is -1 when the length is unknown, which turns progress reports
            // off.
            long fileSize = contentLength < 0 ? -1 : downloadedLength + contentLength;
            NTLog.debug("HttpAction",
                    "downloadFile responseCode:" + responseCode);
            if (responseCode == 206) {
                is = conn.getInputStream();
                bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = bis.read(buffer)) != -1) {
                    raf.write(buffer, 0, len);
                    downloadedLength += len;
                    if (listener != null && fileSize > 0) {
                        // Percent of the whole file: 300 bytes resumed plus Content-Length 700
                        // gives fileSize 1000, and after 200 more bytes the progress is
                        // 100*500/1000 = 50.
                        listener.onProgress((int) (100 * downloadedLength / fileSize));
                    }
                    // Cancel is checked after each buffer is written, so at most one more
                    // 1024-byte chunk lands after cancel().
                    if(cancelled){
                        break;
                    }
                }
                if(!cancelled){
                    tmpFile.renameTo(f);
                    status = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            status = false;
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return status;
    }

    private String buildGetUrl(String url, HashMap<String, String> param) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (param == null || param.size() == 0) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        if (url.indexOf('?') < 0) {
            sb.append('?');
        } else {
            sb.append('&');
        }
        for (String key : param.keySet()) {
            sb.append(URLEncoder.encode(key)).append('=');
            sb.append(URLEncoder.encode(param.get(key))).append('&');
        }
        sb.deleteCharAt(sb.length() - 1);
        NTLog.debug("HttpAction", "createGetUrl:" + sb.toString());
        return sb.toString();
    }
}
