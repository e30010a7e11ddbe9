/*
 * Builds the ad-fetch HTTP request from the caller's parameter map and turns the server's JSON
 * reply into a GetAdItemResponse. Once AdConfig reports it is initialized, createRequestData sends
 * a GET with every field in the query string. Before that it sends a POST to the bare endpoint
 * path, with the same fields form-encoded in the body. The endpoint depends on the prefetch flag
 * and on whether location or category holds several comma-separated values. parseResponse accepts
 * either one JSON object or an array of them, and passes each object to parseAds, which fills a
 * shared item list and returns an error string.
 */
package com.netease.yq.common.adsdk.ad.net;

import android.os.Handler;
import android.text.TextUtils;

import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.ad.AdManager;
import com.netease.yq.common.adsdk.ad.comm.net.HttpRequestData;
import com.netease.yq.common.adsdk.ad.document.AdConfig;
import com.netease.yq.common.adsdk.ad.document.AdHttpConfig;
import com.netease.yq.common.adsdk.ad.document.AdItem;
import com.netease.yq.common.adsdk.ad.document.MMATracking;
import com.netease.yq.common.adsdk.ad.reponse.AdResponse;
import com.netease.yq.common.adsdk.ad.reponse.GetAdItemResponse;
import com.netease.yq.common.adsdk.ad.tool.AppLog;
import com.netease.yq.common.adsdk.ad.tool.Tools;
import com.netease.yq.common.adsdk.ad.tool.util;
import com.netease.yq.common.adsdk.ad.util.AdUtil;
import com.netease.yq.common.adsdk.config.IYQAdSdkConfig;
import com.netease.yq.common.adsdk.tools.AndroidHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAdItemRequester extends AbstractAdRequester {
    private final String tag = "GetAdItemRequester";

    /**
     * Holds a copy of the caller's parameters. The category and location keys fill fixed fields
     * and the other keys are appended by a generic loop. setParams replaces the whole contents.
     */
    protected HashMap<String, String> params = new HashMap<String, String>();

    /**
     * When true, the endpoint is API URL index 4 or 5 instead of 0 or 1, and buildUrl adds a
     * duration field.
     */
    protected boolean prefetch = false;

    /**
     * Builds the form-encoded POST body as UTF-8 bytes. If any exception occurs it is logged and
     * null is returned, so createRequestData then sets a null body.
     */
    private byte[] buildPostData() {
        try
        {
            StringBuffer outStream = new StringBuffer();

            // Extra parameters are kept in AdHttpConfig, not in this object, and are cleared once
            // appended. Only the first body or URL built after they were set carries them. Each
            // pair ends with & so that the app field can follow directly.
            HashMap<String, String> extraParams = AdHttpConfig.getExtraParams();
            if (extraParams != null && extraParams.size() > 0) {
                for (Map.Entry<String, String> entries : extraParams.entrySet()) {
                    String key = entries.getKey();
                    String value = entries.getValue();

                    outStream.append(util.urlEncode(key));
                    outStream.append("=");
                    outStream.append(util.urlEncode(value));
                    outStream.append("&");
                }

                //额外参数只发送一次.
                extraParams.clear();
            }

            String string = "app=";
            outStream.append(string);
            outStream.append(util.urlEncode(AdConfig.getApp()));

            string = "&platform=";
            outStream.append(string);
            outStream.append(util.urlEncode(AdConfig.platform));

            string = "&category=";
            outStream.append(string);
            outStream.append(util.urlEncode(params.get("category")));

            string = "&location=";
            outStream.append(string);
            outStream.append(util.urlEncode(params.get("location")));

            string = "&apiVersion=";
            outStream.append(string);
            outStream.append(util.urlEncode("1.0.16"));

            string = "&version=";
            outStream.append(string);
            outStream.append(util.urlEncode(AndroidHelper.getVersionName()));

            // A map with more than two entries may hold keys beyond category and location. Empty
            // keys or values, the two fixed keys, and related_uri when timestamps are on are all
            // skipped. Unlike buildUrl, this loop does not exclude duration and extJson, so they
            // reach the body here.
            if (params.size() > 2) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    String key = param.getKey();
                    String value = param.getValue();
                    if (!Tools.isEmpty(key) && !Tools.isEmpty(value) && !key.equals("category") && !key.equals("location")
                            && !(util.addTimestamp && key.equals("related_uri"))) {
                        AppLog.debug("params new:" + key + "=[" + value + "]");
                        string = "&";
                        outStream.append(string);
                        outStream.append(util.urlEncode(key));
                        string = "=";
                        outStream.append(string);
                        outStream.append(util.urlEncode(value));
                    }
                }
            }
            // Device details from MMATracking are sent as a single JSON object string. If building
            // it fails, val stays null and the field is left out.
            String val=null;
            try {
                Map<String, String> map = MMATracking.buildAdParams();
                val = new JSONObject(map).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(!TextUtils.isEmpty(val)){
                outStream.append("&deviceinfomap=");
                outStream.append(util.urlEncode(val));
            }

            // In timestamp mode the uid field is always written. It is empty when YQAdSdk.config
            // is null; otherwise the device id is handed to AdManager before
            // AdConfig.buildRequestBody produces the uid value. related_uri is appended after uid,
            // which is why the generic loop skips it in this mode.
            if (util.addTimestamp) {
                outStream.append("&timestamp=");
                outStream.append(util.formatTimestamp(util.currentTime()));
                outStream.append("&uid=");
                IYQAdSdkConfig yqConfig = YQAdSdk.config;
                String uid = "";
                if (yqConfig != null) {
                    AdManager.getInstance().setDeviceId(yqConfig.getDeviceId());
                    uid = AdConfig.buildRequestBody();
                }
                outStream.append(util.urlEncode(uid));
                String related_uri = params.get("related_uri");
                if(related_uri != null) {
                    outStream.append("&related_uri=");
                    outStream.append(util.urlEncode(related_uri));
                }
            }

            return outStream.toString().getBytes("utf-8") ;
        }catch (Exception e) {
            AppLog.error("GetAdItemRequester createURL error.", e);
        }

        return null;
    }

    /**
     * Builds the full GET URL: the endpoint, then query fields in the same order as the POST body.
     * If an exception occurs it is logged and the URL built so far is returned, not null.
     */
    private String buildUrl() {
        String location = params.get("location");
        String category = params.get("category");
        boolean multiple = false;
        // A comma in location, or failing that in category, marks a multi-value request. For
        // example, location "a,b" uses getApiUrl(1), or getApiUrl(5) when prefetching. Location
        // "a" with category "c" uses getApiUrl(0), or getApiUrl(4).
        if (!TextUtils.isEmpty(location) && location.contains(",")) {
            multiple = true;
        }

        if (!multiple) {
            if (!TextUtils.isEmpty(category) && category.contains(",")) {
                multiple = true;
            }
        }
        StringBuffer sb = new StringBuffer(multiple ? (prefetch ? util.getApiUrl(5) : util.getApiUrl(1)) : (prefetch ? util.getApiUrl(4) : util.getApiUrl(0)));

        try
        {
            sb.append("?");

            HashMap<String, String> extraParams = AdHttpConfig.getExtraParams();
            if (extraParams != null && extraParams.size() > 0) {
                for (Map.Entry<String, String> entries : extraParams.entrySet()) {
                    String key = entries.getKey();
                    String value = entries.getValue();

                    sb.append(util.urlEncode(key));
                    sb.append("=");
                    sb.append(util.urlEncode(value));
                    sb.append("&");
                }

                //额外参数只发送一次.
                extraParams.clear();
            }

            sb.append("app=").append(util.urlEncode(AdConfig.getApp()));
            sb.append("&platform=").append(util.urlEncode(AdConfig.platform));
            sb.append("&category=").append(util.urlEncode(category));
            sb.append("&location=").append(util.urlEncode(location));
            sb.append("&apiVersion=").append(util.urlEncode("1.0.16"));
            sb.append("&version=").append(util.urlEncode(AndroidHelper.getVersionName()));

            // Prefetch URLs always carry a duration, taken from params or "3" when the key is
            // absent. Only the key's presence is checked, so an empty value is sent as it is.
            if(prefetch){
                sb.append("&duration=");
                sb.append(util.urlEncode(params.containsKey("duration") ? params.get("duration") : "3"));
            }

            // extJson is sent whenever the key exists. The generic loop below excludes it so that
            // it appears only once.
            if(params.containsKey("extJson")){
                sb.append("&extJson=");
                sb.append(util.urlEncode(params.get("extJson")));
            }

            // Uses the same filter as the POST body, and also excludes duration and extJson
            // because they were already written above.
            if (params.size() > 2) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    String key = param.getKey();
                    String value = param.getValue();
                    if (!Tools.isEmpty(key) && !Tools.isEmpty(value) && !key.equals("category") && !key.equals("location") && !key.equals("duration")
                            && !key.equals("extJson") && !(util.addTimestamp && key.equals("related_uri"))) {
                        AppLog.debug("params new:" + key + "=[" + value + "]");
                        sb.append("&");
                        sb.append(util.urlEncode(key));
                        sb.append("=");
                        sb.append(util.urlEncode(value));
                    }
                }
            }
            // Handles timestamp, uid and related_uri the same way buildPostData does.
            if (util.addTimestamp) {
                sb.append("&timestamp=").append(util.formatTimestamp(util.currentTime()));
                sb.append("&uid=");
                IYQAdSdkConfig yqConfig = YQAdSdk.config;
                String uid = "";
                if (yqConfig != null) {
                    AdManager.getInstance().setDeviceId(yqConfig.getDeviceId());
                    uid = AdConfig.buildRequestBody();
                }
                sb.append(util.urlEncode(uid));
                String related_uri = params.get("related_uri");
                if(related_uri != null) {
                    sb.append("&related_uri=");
                    sb.append(util.urlEncode(related_uri));
                }
            }
        }catch (Exception e){
            AppLog.error("GetAdItemRequester createURL error.", e);
        }

        return sb.toString();
    }

    /**
     * Returns only the endpoint, using the same four-way choice as buildUrl. It serves as the POST
     * target, since the POST fields travel in the body.
     */
    private String getRequestPath() {
    	 String location = params.get("location");
         String category = params.get("category");
         boolean multiple = false;
         if (!TextUtils.isEmpty(location) && location.contains(",")) {
             multiple = true;
         }

         if (!multiple) {
             if (!TextUtils.isEmpty(category) && category.contains(",")) {
                 multiple = true;
             }
         }

         return multiple ? (prefetch ? util.getApiUrl(5) : util.getApiUrl(1)) : (prefetch ? util.getApiUrl(4) : util.getApiUrl(0));
    }

    /**
     * The no-argument Android Handler constructor binds to the constructing thread's Looper and
     * throws if that thread has none, so requesters must be created on a Looper thread.
     */
    Handler handler = new Handler();
    @Override
    public HttpRequestData createRequestData() {
        HttpRequestData data = new HttpRequestData();
        if(AdConfig.isInitialized()) {
            data.setGetMode(true);
            data.setUrl(buildUrl());
        } else {
                data.setBody(buildPostData());
                data.setGetMode(false);
                data.setUrl(getRequestPath());
        }

        data.setExtraData(null);
        return data;
    }

    /**
     * Treats the reply as an array when its last non-whitespace character is ]. The first
     * character is not checked. For example, "[{}] " trims to "[{}]" and returns true, while "{}"
     * returns false.
     */
    private boolean isJsonArray(String response) {
        if(TextUtils.isEmpty(response))
            return false;
        String string = response.trim();
        if("]".equals(string.substring(string.length() - 1))){
            return true;
        }
        return false;
    }

    /**
     * Parses one response object into set and returns an error string, where empty means success.
     * A missing result field makes getString throw, and parseResponse turns that into code -3.
     * next_req is applied whatever the result is. With result "0", a missing ads key returns
     * "noads", and items for which AdUtil.fromJson returns null are dropped. A non-zero result
     * returns the error field, or empty when there is none.
     */
    private String parseAds(JSONObject po,Collection<AdItem> set,GetAdItemResponse resp) throws  Exception {
        if(po == null)
            return "";
        String result = po.getString("result");
        if(po.has("next_req")) {
            resp.setNextRequest(po.getInt("next_req"));
        }
        if ("0".equals(result)) {
            if(po.has("rolls")){
                resp.setRolls(po.optInt("rolls"));
            }
            if (po.has("ads")) {
                JSONArray jsonArray = po.getJSONArray("ads");
                if (jsonArray != null) {
                    for (int j = 0; j < jsonArray.length(); ++j) {
                        JSONObject json = jsonArray.getJSONObject(j);
                        AdItem item = AdUtil.fromJson(json);
                        if (item != null) {
                            set.add(item);
                        }
                    }
                }
            } else {
                return "noads";
            }
        } else {
            if (po.has("error")) {
                return po.getString("error");
            }
            return "";
        }
        return "";
    }

    @Override
    public AdResponse parseResponse(InputStream ins) {
        GetAdItemResponse resp = new GetAdItemResponse();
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
            return resp;
        }

        try {

            byte[] response = responseStream.toByteArray();
            String result = new String(response);

            if(Tools.isEmpty(result) && httpEngine.statusCode == 200){
                resp.code = 3;
                resp.setNextRequest(600);
                return resp;
            }

            Vector<AdItem> set = new Vector<AdItem>(5);
            resp.setRawData(result);
            String err = "";
            if (isJsonArray(result)) {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject po = jsonArray.getJSONObject(i);
                    String tmp = parseAds(po, set, resp);
                    // Items from every array element go into one list, but only the first
                    // element's error decides the outcome, and a later next_req overrides an
                    // earlier one. For example,
                    // [{"result":"0","ads":[...]},{"result":"1","error":"x"}] gives code 0 with
                    // the items. The reverse order gives code 3 with error x and no items set.
                    if(i == 0) {
                        err = tmp;
                    }
                }

                if (TextUtils.isEmpty(err)) {
                    AdItem[] items = new AdItem[set.size()];
                    set.copyInto(items);
                    resp.code = 0;
                    resp.setAdItems(items);
                } else {
                    resp.setError(new RuntimeException(err));
                    resp.code = 3;
                }
            } else {
                JSONObject po = new JSONObject(result);

                err = parseAds(po, set, resp);

                if (TextUtils.isEmpty(err)) {
                    AdItem[] items = new AdItem[set.size()];
                    set.copyInto(items);
                    resp.code = 0;
                    resp.setAdItems(items);
                } else {
                    resp.setError(new RuntimeException(err));
                    resp.code = 3;
                }
            }

            return resp;
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
            resp.code = -3;
            resp.setError(e);
            return resp;
        } catch (Exception e) {
            e.printStackTrace();
            resp.code = -3;
            resp.setError(e);
            return resp;
        }
    }

    /**
     * Copies the given map. A null map leaves params empty.
     */
    public GetAdItemRequester(HashMap<String, String> params) {
        super();

        setParams(params);
    }

    /**
     * Replaces all stored entries with the given ones. A null argument is ignored and the current
     * parameters stay.
     */
    public void setParams(HashMap<String, String> params) {
        if (params != null) {
            this.params.clear();
            this.params.putAll(params);
        }
    }
}
