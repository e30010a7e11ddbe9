/*
 * Opens GET and POST requests with HttpURLConnection, using 5-second connect and read timeouts. It
 * copies the given headers onto the request and returns the connected request wrapped in
 * DefaultHttpConnection. Both methods print the stack trace and return null when opening,
 * connecting or sending fails, so callers must check for null.
 */
package com.netease.pms.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;

/**
 * 默认执行器，基于HttpURLConnection实现执行器接口
 */

public class DefaultHttpEngine implements IHttpEngine {

    @Override
    public IHttpConnection requestGet(String url,
            HashMap<String, String> headerMap) {
        try {
            URL urlObj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // Headers must be set before connect(), because HttpURLConnection rejects request
            // properties once it is connected.
            setHeaders(conn, headerMap);
            conn.connect();
            return new DefaultHttpConnection(conn);
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public IHttpConnection requestPost(String url,
            HashMap<String, String> headerMap, byte[] postBody) {
        OutputStream output = null;
        HttpURLConnection conn = null;
        try {
            URL urlObj = new URL(url);
            conn = (HttpURLConnection) urlObj.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            setHeaders(conn, headerMap);
            conn.connect();
            // The body is written and flushed before the wrapper is returned; the response is read
            // later through that wrapper. The finally block closes the stream whether or not the
            // write succeeded.
            output = conn.getOutputStream();
            output.write(postBody);
            output.flush();
            return new DefaultHttpConnection(conn);
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // After an I/O failure the half-opened connection is dropped before null is returned.
            if (conn != null) {
                conn.disconnect();
            }
        }finally {
            if(output != null){
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
      
        return null;
    }
    
    /**
     * A null map adds no headers; otherwise each key becomes one request property.
     */
    private void setHeaders(HttpURLConnection conn,HashMap<String, String> headerMap){
        if(headerMap!=null){
            for(String key:headerMap.keySet()){
                conn.setRequestProperty(key, headerMap.get(key));
            }
        }
    }

}
