package com.cydanex.mobidroid;

import android.util.Pair;

import com.cydanex.mobidroid.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The DAClient used unless the app hands in its own: a plain HTTP POST.
 */
public class DefaultClient implements DAClient {

    @Override
    public Pair<Integer, String> post(String serverURL, Map<String, String> metaData, byte[] content) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(serverURL).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            if (metaData != null) {
                for (Map.Entry<String, String> header : metaData.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = conn.getOutputStream();
            out.write(content);
            out.close();
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
                in.close();
            }
            return new Pair<Integer, String>(code, body.toString("UTF-8"));
        } catch (Exception e) {
            LogUtil.logWarn("DA.DefaultClient", "post failed: " + e);
            return new Pair<Integer, String>(-1, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
