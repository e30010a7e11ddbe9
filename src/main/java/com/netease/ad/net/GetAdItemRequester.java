package com.netease.ad.net;

import android.text.TextUtils;

import com.netease.ad.AdManager;
import com.netease.ad.document.AdConfig;
import com.netease.ad.document.AdHttpConfig;
import com.netease.ad.document.AdItem;
import com.netease.ad.response.AdResponse;
import com.netease.ad.response.GetAdItemResponse;
import com.netease.ad.tool.DeviceInfo;
import com.netease.ad.tool.util;
import com.netease.ad.util.AdUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the ad server for the ads of a category and location:
 * GET {server}get?app=..&platform=android&category=..&location=..&sdkVersion=..[&key=value...],
 * with several categories or locations (comma-separated) at {server}gets. The reply is
 * {"result":0,"next_req":seconds,"rolls":n,"hash":"..","ads":[ad, ...]}, or an array of such
 * objects; result 3 means the server has no ad.
 */
public class GetAdItemRequester extends AbstractAdRequester {

    protected HashMap<String, String> params = new HashMap<String, String>();
    protected boolean prefetch = false;

    public GetAdItemRequester(HashMap<String, String> params) {
        setParams(params);
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params != null ? new HashMap<String, String>(params) : new HashMap<String, String>();
    }

    @Override
    protected String getUrl() {
        String category = params.get("category");
        String location = params.get("location");
        boolean multiple = (category != null && category.contains(","))
                || (location != null && location.contains(","));
        String base = util.getURL(prefetch ? util.API_PREFETCH : multiple ? util.API_GET_MULTIPLE : util.API_GET);
        if (base == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(base);
        sb.append(base.contains("?") ? '&' : '?');
        sb.append("app=").append(util.encode(AdConfig.getAppID()));
        sb.append("&platform=").append(util.encode(AdConfig.platform));
        sb.append("&category=").append(util.encode(category));
        sb.append("&location=").append(util.encode(location));
        sb.append("&sdkVersion=").append(util.encode(AdManager.getSDKVersion()));
        sb.append("&appVersion=").append(util.encode(DeviceInfo.getAppVersion()));
        for (Map.Entry<String, String> param : params.entrySet()) {
            String key = param.getKey();
            if (!"category".equals(key) && !"location".equals(key) && !TextUtils.isEmpty(param.getValue())) {
                sb.append('&').append(util.encode(key)).append('=').append(util.encode(param.getValue()));
            }
        }
        HashMap<String, String> extra = AdHttpConfig.getParams();
        if (extra != null) {
            for (Map.Entry<String, String> param : extra.entrySet()) {
                sb.append('&').append(util.encode(param.getKey())).append('=').append(util.encode(param.getValue()));
            }
        }
        return sb.toString();
    }

    @Override
    protected AdResponse parseResponse(int statusCode, String body) {
        GetAdItemResponse response = new GetAdItemResponse();
        try {
            String text = body == null ? "" : body.trim();
            JSONArray replies = text.startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text));
            List<AdItem> items = new ArrayList<AdItem>();
            response.iResult = AdResponse.EServerNoAd;
            for (int i = 0; i < replies.length(); i++) {
                JSONObject reply = replies.getJSONObject(i);
                int result = reply.optInt("result", AdResponse.EParseError);
                if (reply.has("next_req")) {
                    response.setNextTime(reply.optInt("next_req"));
                }
                if (result != AdResponse.ESuccess) {
                    if (i == 0) {
                        response.iResult = result;
                    }
                    continue;
                }
                response.iResult = AdResponse.ESuccess;
                response.setRollsCnt(reply.optInt("rolls"));
                response.setAdHash(reply.optString("hash"));
                JSONArray ads = reply.optJSONArray("ads");
                for (int j = 0; ads != null && j < ads.length(); j++) {
                    AdItem item = AdUtil.fromJSON(ads.getJSONObject(j));
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
            response.setAdItem(items.toArray(new AdItem[0]));
        } catch (Exception e) {
            response.setException(e);
            response.iResult = AdResponse.EParseError;
        }
        return response;
    }
}
