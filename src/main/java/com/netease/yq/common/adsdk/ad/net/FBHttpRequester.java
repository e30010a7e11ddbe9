/*
 * Sends a request to a fixed URL, reads the body as UTF-8 JSON and copies its "result" number into
 * the response code, wrapping the "error" text as the error whenever that number is nonzero. Read
 * and parse failures give code -2.
 */
package com.netease.yq.common.adsdk.ad.net;

import com.netease.yq.common.adsdk.ad.comm.net.HttpRequestData;
import com.netease.yq.common.adsdk.ad.reponse.AdResponse;
import com.netease.yq.common.adsdk.ad.tool.AppLog;
import com.netease.yq.common.adsdk.ad.tool.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class FBHttpRequester extends AbstractAdRequester {
	
	private String url;
	private boolean isGet;
	private byte[] postBody = null;
	
	public FBHttpRequester(String url) {
		this.url = url;
		isGet = true;
	}
	
	@Override
	HttpRequestData createRequestData() {
		HttpRequestData requestData = new HttpRequestData();
		requestData.setUrl(url);
		requestData.setGetMethod(isGet);
		if(!isGet) {
			requestData.setPostBody(postBody);
		}
		return requestData;
	}

	@Override
	AdResponse parseResponse(InputStream is) {
		// Starts at code 0, so an empty body counts as success.
		AdResponse result = new AdResponse(0);
		ByteArrayOutputStream baos=new ByteArrayOutputStream();   
		try {
			int len = -1;
			// Reads the body one byte at a time into memory.
			while((len = is.read()) != -1) {
				baos.write(len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			result.code = -2;
			result.setError(e);
			// The listener is called here right away with code -2; the returned result then also
			// passes through onPostExecute.
			if(responseListener != null) {
				responseListener.onResponse(result);
			}
			return result;
		}
		byte[] data = baos.toByteArray();
		try {
			String jsonString = new String(data,"utf-8");
			AppLog.info("FBHttpRequester result="+jsonString);
			if (!Tools.isEmpty(jsonString)) {
				JSONObject respJson = new JSONObject(jsonString);
				// A missing or non-numeric "result", or a nonzero one without "error", throws and
				// ends as code -2. For example, {"result":3,"error":"x"} gives code 3 with a
				// RuntimeException carrying "x".
				int code = respJson.getInt("result");
				if(code == 0) {
					result.code = 0;
				}else{
					result.code = code;
					result.setError(new RuntimeException(respJson.getString("error")));
				}
			}
		} catch (Exception e) {
			result.code = -2;
			result.setError(e);
			e.printStackTrace();
		}
		return result;
	}

}
