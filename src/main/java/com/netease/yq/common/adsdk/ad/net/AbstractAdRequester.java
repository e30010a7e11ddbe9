/*
 * Base for ad HTTP requests run as an AsyncTask: subclasses supply createRequestData and
 * parseResponse, execute queues the task on a pool, doInBackground fetches through HttpEngine and
 * parses the stream, and onPostExecute hands the AdResponse to the listener on the UI thread.
 * Failures come back as an AdResponse with a negative code instead of a thrown exception: -6 for a
 * timeout, -2 for a network error, -4 for a server error, -5 when network use is not allowed, -7
 * for any other exception and -8 for an Error. requestSync runs the same body on the calling
 * thread without the UI-thread steps.
 */
package com.netease.yq.common.adsdk.ad.net;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.netease.yq.common.adsdk.ad.AdManager;
import com.netease.yq.common.adsdk.ad.comm.net.ExtByteArrayInputStream;
import com.netease.yq.common.adsdk.ad.comm.net.HttpEngine;
import com.netease.yq.common.adsdk.ad.comm.net.HttpRequestData;
import com.netease.yq.common.adsdk.ad.comm.net.NetworkErrorException;
import com.netease.yq.common.adsdk.ad.comm.net.NetworkTimeoutException;
import com.netease.yq.common.adsdk.ad.comm.net.ServerErrorException;
import com.netease.yq.common.adsdk.ad.document.AdHttpConfig;
import com.netease.yq.common.adsdk.ad.reponse.AdResponse;
import com.netease.yq.common.adsdk.ad.tool.AppLog;
import com.netease.yq.common.adsdk.ad.util.AsyncTaskUtil;
import com.netease.yq.common.adsdk.ad.util.WebViewUtil;

import java.io.InputStream;
import java.util.Map;

public abstract class AbstractAdRequester extends AsyncTask<HttpRequestData, Integer, AdResponse> {

	/**
	 * Reassigned from HttpEngine.getInstance() on each run; the header and options are set on
	 * whatever instance that returns.
	 */
	protected HttpEngine httpEngine = null;
	protected OnResponseCallback responseCallback;
	/**
	 * Defaults to false, so no User-Agent header is added unless setSendUserAgent(true) is called
	 * first.
	 */
	protected boolean sendUserAgent;
    public interface OnResponseCallback {
        /**
         * 建连时响应码回调
         * @param status_code
         * @param response
         * @param responseHeader
         */
        void onResponse(int status_code, String response, Map<String, String> responseHeader);
    }
	
	/**
	 * Package-private so subclasses can reach it; cleared by onCancelled.
	 */
	IAdResponseListener responseListener = null;
	
	/**
	 * Called by doInBackground when the data slot is empty, and by requestSync. In doInBackground
	 * a null result throws on the next use of the data and ends as code -7.
	 */
	abstract HttpRequestData createRequestData();
	
	/**
	 * Runs on the worker thread, inside the same try as the request, so its exceptions map to the
	 * codes below; the base class closes the stream after it returns.
	 */
	abstract AdResponse parseResponse(InputStream is);

    /**
	 * 请求返回数据流时回调
	 *  @param successCache
	 */
    void onStreamClosed(boolean successCache) {

    }

	/**
	 * 请求失败
	 */
    void onRequestFailed() {

    }

	/**
	 * If scheduling throws, the error is only printed and the listener is never called.
	 */
	public void execute(IAdResponseListener listener) {
		responseListener = listener;
		try {
			// 请求数据留空，由doInBackground通过createRequestData()补全
			AsyncTaskUtil.executeOnPool(this, new HttpRequestData[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected AdResponse doInBackground(HttpRequestData... requestData) {
        // Fills the slot in place when it is empty, which is how execute leaves it.
        if (requestData[0] == null) {
            requestData[0] = createRequestData();
        }
        HttpRequestData rd = requestData[0];
        InputStream is = null;
        AdResponse response = null;
        try {
            httpEngine = HttpEngine.getInstance();
            // The header is added only when enabled and the stored agent string is non-empty.
            if (sendUserAgent) {
                String userAgent = AdManager.getInstance().getUserAgent();
                if (!TextUtils.isEmpty(userAgent)) {
                    httpEngine.addHeader("User-Agent", userAgent);
                }
            }
			httpEngine.setRequestOptions(rd.getRequestOptions());

            // When the device may not use the network, no request is made and DefException leads
            // to code -5.
            if(AdHttpConfig.isDeviceAllowed()) {
                is = httpEngine.request(rd, responseCallback);
            }
            else {
                AppLog.warn("fetchAdWithHorseRacing can not use net for wifi only.");
                throw new DefException(" fetchAdWithHorseRacing can not use net for wifi only");
            }

			response = parseResponse(is);
		 } catch (NetworkTimeoutException e) {
			response =  new AdResponse(e);
			response.code = -6;
		} catch (NetworkErrorException e) {
			response =  new AdResponse(e);
			response.code = -2;
			AppLog.d("fetchAdWithHorseRacing doInBackground NetworkErrorException");
		} catch (ServerErrorException e) {
			response =  new AdResponse(e);
			response.code = -4;
			AppLog.d("fetchAdWithHorseRacing doInBackground ServerErrorException");
		} catch(DefException ex) {
            response = new AdResponse(ex);
            // 网络请求受限
            response.code = -5;
        }catch (Exception e) {
            response = new AdResponse(e);
            response.code = -7;
             AppLog.e("fetchAdWithHorseRacing doInBackground Exception", e);
        }catch(Error err) {
            response = new AdResponse(err);
            response.code = -8;
            AppLog.e(" fetchAdWithHorseRacing doInBackground Error["+err.getLocalizedMessage()+"]", err);
        }
		Log.d("TAG","fetchAdWithHorseRacing doInBackground1");
		// Exactly one hook runs: onStreamClosed whenever a stream was obtained, even if parsing
		// failed, and onRequestFailed otherwise.
		if (is != null) {
            boolean successCache = false;
            if (is instanceof ExtByteArrayInputStream) {
                ExtByteArrayInputStream extByteArrayInputStream = (ExtByteArrayInputStream)is;
                successCache = extByteArrayInputStream.successCache;
            }
            onStreamClosed(successCache);
        }
        else {
            onRequestFailed();
        }
		// Close failures are only printed; the response is returned either way.
		if(is != null){
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return response;
	}
	
	@Override
	protected void onPostExecute(AdResponse result) {
		super.onPostExecute(result);

		// Skipped when no listener was set; the result is passed on unchanged.
		if (responseListener != null) {
			responseListener.onResponse(result);
		}
	}
	
	/*
	 * 在UI线程中获取UserAgent
	 * */
	@Override
	protected void onPreExecute() {
        // The value it returns is discarded here.
        WebViewUtil.getUserAgent(AdManager.getInstance().getContext(), true);
	}
	
	/**
	 * Calls doInBackground directly, so onPreExecute and onPostExecute do not run and the listener
	 * is not called; returns null when createRequestData gives null.
	 */
	public AdResponse requestSync(){
		HttpRequestData httpRequestData = createRequestData();
		if (httpRequestData != null) {
			HttpRequestData[] requestData = new HttpRequestData[1];
			requestData[0] = httpRequestData;
			return doInBackground(requestData);
		}
		
		return null;
	}
	
	/**
	 * Passed to HttpEngine.request on each run, so set it before execute.
	 */
	public void setResponseCallback(OnResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }
	
	public void setSendUserAgent(boolean sendUserAgent) {
		this.sendUserAgent = sendUserAgent;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Dropping the listener stops a cancelled request from reporting back.
		responseListener = null;
	}
}
