/*
 * Claims the daily sign-in reward by setting up a two-step request on MultiGetBaseRequest, where
 * the converters' types link the steps. A JSON post to "dailySign" yields a token, the token feeds
 * a second service request, and that reply becomes a DailySignIn. Each reply is accepted only when
 * resCode is 0. Any other code, or a reply with no JSON object, is thrown as a BaseException.
 * fetchDailySignIn must be called to set up the chain, and it returns this so the caller can keep
 * configuring it.
 */
package com.netease.library.net.request.custom;

import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.base.BaseData;
import com.netease.library.net.base.BaseException;
import com.netease.library.net.model.DailySignIn;
import com.netease.library.net.service.protocol.JsonService;
import com.netease.network.base.multiple.MultiGetBaseRequest;
import com.netease.network.model.IConverter;

import io.reactivex.Observable;

import org.json.JSONObject;

import retrofit2.http.Body;

public class FetchDailySignSigninRequest extends MultiGetBaseRequest<BaseData, String,
        BaseData,
        DailySignIn> {
    /**
     * 领取每日签到奖励
     *
     * @return FetchDailySignSigninRequest
     */
    public FetchDailySignSigninRequest fetchDailySignIn() {
        // The same string "dailySign" is passed both as the URL path and as the JSON body of the
        // first post.
        setFirstRequest(requestDailySign("dailySign","dailySign"))
                .setFirstConverter(new IConverter<BaseData, String>() {
                    @Override
                    public String convert(BaseData baseData) {
                        JSONObject jsonObject = baseData.getJsonObject();
                        // A reply without a parsed JSON object is reported with the fixed code
                        // 99999 rather than a server code.
                        if (jsonObject == null) {
                            throw new BaseException(99999);
                        }
                        // optInt gives 0 when resCode is absent, so a body without that key counts
                        // as success here; optString likewise gives an empty token, not null, when
                        // token is missing.
                        int resCode = jsonObject.optInt("resCode");
                        if (resCode == 0) {
                            return jsonObject.optString("token");
                        }
                        throw new BaseException(resCode);
                    }
                })
                .setSecondRequest(new BaseConverter<String, Observable<BaseData>>() {
                    @Override
                    public Observable<BaseData> convert(String s) {
                        // The token returned by the first converter is the only input to this
                        // second request.
                        return JsonService.getInstance().getService().requestWithToken(s);
                    }
                })
                .setResultConverter(new IConverter<BaseData, DailySignIn>() {
                    @Override
                    public DailySignIn convert(BaseData baseData) {
                        JSONObject jsonObject = baseData.getJsonObject();
                        if (jsonObject == null) {
                            throw new BaseException(99999);
                        }
                        // Same rule as the first converter: only resCode 0 (or a missing resCode)
                        // passes, and on success the whole JSON object is handed to DailySignIn.
                        int resCode = jsonObject.optInt("resCode");
                        if (resCode == 0) {
                            return new DailySignIn(baseData.getJsonObject());
                        }
                        throw new BaseException(resCode);

                    }
                });
        return this;
    }

    /**
     * 请求每日签到领取token
     *
     * @param url url
     * @param params json
     * @return Observable<BaseData>
     */
    private Observable<BaseData> requestDailySign(String url, @Body String params) {
        // Wraps postJson, sending params as the JSON body to the given path.
        return JsonService.getInstance().getService().postJson(url,
                params);
    }
}
