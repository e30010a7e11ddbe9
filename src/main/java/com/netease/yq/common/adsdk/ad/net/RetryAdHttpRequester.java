/*
 * Sends a stored RetryAd's URL again as a plain GET and reports back to a RequestCompleteListener,
 * passing that ad. execute builds the single request and hands it to an AsyncTaskUtil executor.
 * The base class's stream-closed and request-failed hooks forward to the listener. Callers
 * decrement and test two counters, retryCount and retryLimit, between attempts. parseResponse
 * reads a JSON reply and sets code 0 only when its result field is 0.
 */
package com.netease.yq.common.adsdk.ad.net;

import com.netease.yq.common.adsdk.ad.comm.net.HttpRequestData;
import com.netease.yq.common.adsdk.ad.db.RetryAd;
import com.netease.yq.common.adsdk.ad.reponse.AdResponse;
import com.netease.yq.common.adsdk.ad.tool.AppLog;
import com.netease.yq.common.adsdk.ad.tool.Tools;
import com.netease.yq.common.adsdk.ad.util.AsyncTaskUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class RetryAdHttpRequester extends AbstractAdRequester {
    private String url;
    private byte[] body = null;
    private boolean getMode;
    private RetryAd ad;
    private boolean async;
    private RequestCompleteListener listener;

    /**
     * retryCount starts at 1 and retryLimit at 0 unless the six-argument constructor sets them, so
     * with the four-argument constructor hasRetryLimit is false from the start. The decrement
     * methods return the new value: a count of 1 decrements to 0, after which hasRetryCount is
     * false. Nothing stops the values from going below zero.
     */
    private int retryCount = 1;
    private int retryLimit;

    public int getRetryLimit() {
        return retryLimit;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean hasRetryCount() {
        return retryCount > 0;
    }

    public boolean hasRetryLimit() {
        return retryLimit > 0;
    }

    public int decrementRetryCount() {
        return --retryCount;
    }

    public int decrementRetryLimit() {
        return --retryLimit;
    }

    /**
     * getMode is fixed to true and body is never assigned, so createRequestData always produces a
     * GET for url with no body.
     */
    public RetryAdHttpRequester(String url, RetryAd ad, boolean async, RequestCompleteListener listener) {
        this.ad = ad;
        this.listener = listener;
        this.url=url;
        getMode=true;
        this.async=async;
    }

    public RetryAdHttpRequester(String url, RetryAd ad, boolean async, int retryLimit, int retryCount, RequestCompleteListener listener) {
        this(url, ad, async, listener);
        this.retryLimit = retryLimit;
        this.retryCount = retryCount;
    }

    @Override
    public void execute(IAdResponseListener listener) {
        responseListener = listener;
        HttpRequestData[] data = new HttpRequestData[1];

        data[0] = createRequestData();
        if(data[0] != null) {
            try {
                if(async) {
                    AsyncTaskUtil.executeOnSingleThread(this, data);
                } else {
                    AsyncTaskUtil.executeOnPool(this, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    HttpRequestData createRequestData() {
        HttpRequestData data = new HttpRequestData();
        data.setUrl(url);
        data.setGetMode(getMode);
        if(!getMode) {
            data.setBody(body);
        }
        return data;
    }

    @Override
    void onStreamClosed(boolean success) {
        if (listener != null) {
            listener.onFailure(ad, success);
        }
    }

    @Override
    void onRequestFailed() {
        if (listener != null) {

            listener.onSuccess(ad);
        }
    }

    @Override
    AdResponse parseResponse(InputStream ins) {
        AdResponse resp = new AdResponse(0);
        ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
        int ch;
        try {
            while ((ch = ins.read()) != -1) {
                responseStream.write(ch);
            }
        } catch (IOException e) {
            e.printStackTrace();
            resp.code = -2;
            resp.setError(e);
            if(responseListener != null)
                responseListener.onResponse(resp);
            return resp;
        }

        byte[] response = responseStream.toByteArray();
        String result = null;
        try {
            result = new String(response, "utf-8");

            AppLog.info("FBHttpRequester result="+result);
            
            if (Tools.isEmpty(result)) {
                return resp;
            }
        } catch (Exception e) {
            resp.setError(e);
            return resp;
        }


        try {
            JSONObject po = new JSONObject(result);
            int ret = po.getInt("result");
            if (ret == 0) {
                resp.code = 0;
            } else {
                resp.setError(new RuntimeException(po.getString("error")));
            }
            return resp;
        } catch (Exception e){
            resp.setError(e);
            return  resp;
        }
    }

    /**
     * Both callbacks receive the RetryAd that was given to the constructor.
     */
    public interface RequestCompleteListener {
        void onSuccess(RetryAd res);

        void onFailure(RetryAd ad, boolean retry);
    }
}
