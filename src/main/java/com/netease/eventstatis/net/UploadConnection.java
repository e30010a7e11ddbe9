/*
 * Runnable that sends one event record. It wraps the JSON object text in info in a one-element
 * JSON array, encrypts that text with StatisUtil.encrypt under encryptKey, and POSTs the UTF-8
 * bytes of the result, with an X-User-Agent header, through a connection from
 * URLConnectionFactory. It then logs the status line and the first line of the response.
 * Exceptions are caught, printed and logged rather than thrown, and an opened connection is
 * disconnected in finally, so run can be handed to any thread or executor.
 */
package com.netease.eventstatis.net;

import android.text.TextUtils;

import com.netease.eventstatis.util.StatisUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadConnection implements Runnable {

    private static final String H_X_USER_AGENT = "X-User-Agent";
    /**
     * Chunk size in bytes, 8192, used both as the stream buffer size and as the step of the write
     * loop.
     */
    private final int MAX_BUFFER_SIZE = 8 * 1024;
    private String url;
    private final String eventId;
    private String info;
    private String encryptKey;
    private String xUserAgent;

    public UploadConnection(String url, String eventId, String info, String encryptKey, String xUserAgent) {
        this.url = url;
        this.eventId = eventId;
        this.info = info;
        this.encryptKey = encryptKey;
        this.xUserAgent = xUserAgent;
    }

    @Override
    public void run() {
        // An empty or null key, or a null info, ends the run with a log line and no network call.
        if (TextUtils.isEmpty(encryptKey)) {
            StatisUtil.log("upload failed,encryptKey = " + encryptKey);
            return;
        }
        if (info == null) {
            StatisUtil.log("upload failed,info = null!");
            return;
        }
        HttpURLConnection urlConnection = null;
        try {
            JSONArray jsonarray = new JSONArray();
            // info must be the text of a JSON object; anything else throws JSONException, handled
            // below.
            jsonarray.put(new JSONObject(info));

            String content = jsonarray.toString();
            StatisUtil.log("do upload,content = " + content);
            urlConnection = URLConnectionFactory.getInstance(url);
            // Enabling output makes HttpURLConnection send the request as POST.
            urlConnection.setDoOutput(true);
            urlConnection.addRequestProperty(H_X_USER_AGENT, xUserAgent);
            byte[] data = StatisUtil.encrypt(encryptKey, content).getBytes("UTF-8");
            // Fixed-length mode sends data.length as Content-Length and streams the body, so
            // exactly that many bytes must be written.
            urlConnection.setFixedLengthStreamingMode(data.length);
            OutputStream out = urlConnection.getOutputStream();
            BufferedOutputStream output = new BufferedOutputStream(out, MAX_BUFFER_SIZE);
            // Number of chunks. For 20000 bytes, len = 20000/8192 + 1 = 3: writes of 8192, 8192,
            // then 20000 - 16384 = 3616 bytes. For 0 bytes, len = 1 and a single zero-length write
            // occurs.
            int len = data.length / MAX_BUFFER_SIZE + 1;
            for (int i = 0; i < len; i++) {
                output.write(data, i * MAX_BUFFER_SIZE,
                        data.length < (i + 1) * MAX_BUFFER_SIZE ? (data.length - i * MAX_BUFFER_SIZE)
                                : MAX_BUFFER_SIZE);
                // When the data ends exactly on a chunk boundary (e.g. 16384 bytes, after the
                // second write), the loop stops instead of making an extra zero-length write.
                if (data.length == (i + 1) * MAX_BUFFER_SIZE) {
                    break;
                }
            }
            output.flush();
            output.close();
            // The header stored under a null key is the HTTP status line, e.g. "HTTP/1.1 200 OK".
            String repCode = urlConnection.getHeaderField(null);
            // For a 4xx or 5xx status, getInputStream throws IOException, so such responses end in
            // the IOException branch rather than the log line below.
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            // Only the first line of the response body is read and logged.
            String line = reader.readLine();
            StatisUtil.log("upload point = " + eventId + ",repCode = " + repCode + ",response = " + line);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            StatisUtil.log("upload failed by " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            StatisUtil.log("upload failed by IOException," + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            StatisUtil.log("upload failed by " + e.getMessage());
        } catch (KeyManagementException e) {
            e.printStackTrace();
            StatisUtil.log("upload failed by " + e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            StatisUtil.log("upload failed by " + e.getMessage());
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            StatisUtil.log("upload failed by " + e.getMessage());
        } catch (NullPointerException e) {
            e.printStackTrace();
            StatisUtil.log("upload failed by " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            StatisUtil.log("upload failed by " + e.getMessage());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

}
