/*
 * Wraps the POST calls of the shared protocol service as a chainable request builder. Some methods
 * forward a body string the caller has already built. Others first assemble the body with org.json
 * as a JSONObject or one-element JSONArray, then serialise it with toString before calling the
 * service. Each such method stores the observable through the inherited setObservable and returns
 * this. buildSaveGroupRequest and buildAddShelfRequest differ: they only return a JSONObject with
 * url, method, contentType and body fields and set nothing on the request.
 */
package com.netease.library.net.request;

import android.text.TextUtils;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.library.net.model.CartBookItem;
import com.netease.library.net.service.protocol.IProtocolService;
import com.netease.library.net.service.protocol.JsonService;
import com.netease.network.base.PostBaseRequest;
import com.netease.pris.protocol.PRISProtocolconstant;
import com.netease.pris.util.PhoneUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专门针对IProtocolService中的post接口做的封装
 */
public class PrisRequestPost<S> extends PostBaseRequest<S> {

    /**
     * Fetched from the JsonService singleton in the constructor. It is protected so subclasses can
     * issue their own calls through it.
     */
    protected IProtocolService protocolService;

    public PrisRequestPost(){
        protocolService = JsonService.getInstance().getService();
    }

    public PrisRequestPost withEncodedPair(String key, String value) {
        // A null or empty value is replaced by "-", so postChannelAction never receives an empty
        // value. For example, value "" becomes "-".
        value = TextUtils.isEmpty(value)? "-" : value;
        setObservable(protocolService.postChannelAction(key,value));
        return this;
    }

    public PrisRequestPost<S> withBase(){
        setObservable(protocolService.initApp());
        return this;
    }

    public PrisRequestPost<S> withArrayItem(String sourceItem){
        // Wraps the single string in a one-element JSON array. For example, "abc" is sent as
        // ["abc"].
        JSONArray sourceArray = new JSONArray();
        sourceArray.put(sourceItem);
        setObservable(protocolService.postSource(sourceArray.toString()));
        return this;
    }

    public PrisRequestPost<S> withJsonArrayItem(String param){
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(param);
        setObservable(protocolService.addToCart(jsonArray.toString()));
        return this;
    }

    public PrisRequestPost<S> withCartBook(CartBookItem bookItem){
        JSONArray jsonArray = new JSONArray();
        // bookItem must not be null, because toJson() is called on it directly. Its JSON becomes
        // the only element of the array sent to delFromCart.
        jsonArray.put(bookItem.toJson());
        setObservable(protocolService.delFromCart(jsonArray.toString()));
        return this;
    }

    public PrisRequestPost<S> withBody(String jsonBody) {
        setObservable(protocolService.buyPackage(jsonBody));
        return this;
    }

    public PrisRequestPost<S> withPayload(String payload) {
        setObservable(protocolService.setPersonaGender(payload));
        return this;
    }

    public PrisRequestPost<S> withSourceUuids(int type, String sourceUuid, ArrayList<String> ids) {
        setObservable(protocolService.fetchNoviceWelfare(buildSourceJson(type,sourceUuid,ids)));
        return this;
    }

    /**
     * Always writes "type". It adds "sourceUuid" only when that string is non-empty, and
     * "sourceUuids" only when the list is non-null and non-empty. For example, (2, "", [a, b])
     * yields {"type":2,"sourceUuids":["a","b"]}. If a put fails, the error is printed and the
     * partly built object is still returned.
     */
    private String buildSourceJson(int type, String sourceUuid, ArrayList<String> ids){
        JSONObject jsonSource = new JSONObject();
        try {
            jsonSource.put("type", type);
            if(!TextUtils.isEmpty(sourceUuid)){
                jsonSource.put("sourceUuid",sourceUuid);
            }
            if(ids!=null && !ids.isEmpty()){
                JSONArray array = new JSONArray();
                final int count = ids.size();
                for (int i = 0; i < count; i++) {
                    array.put(ids.get(i));
                }
                jsonSource.put("sourceUuids",array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonSource.toString();
    }

    /**
     * The second argument is stored under the key "mobile" next to "packageId". The body is sent
     * even if building it threw, in which case it may be incomplete.
     */
    public PrisRequestPost<S> withPackageMobile(String oid, String mail) {
        JSONObject jsonMail = new JSONObject();
        try {
            jsonMail.put("packageId",oid);
            jsonMail.put("mobile", mail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setObservable(protocolService.orderSubscribe(jsonMail.toString()));
        return this;
    }

    public PrisRequestPost<S> withPackageId(String packageId) {
        JSONObject jsonPackageId = new JSONObject();
        try {
            jsonPackageId.put("packageId",packageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setObservable(protocolService.unsubscribe(jsonPackageId.toString()));
        return this;
    }

    public PrisRequestPost<S> withShelfItem(String request) {
        setObservable(protocolService.getShelfDetail(request));
        return this;
    }

    public PrisRequestPost<S> withGroupPair(String jsonObj, String jsonGroup) {
        setObservable(protocolService.searchBooks(jsonObj, jsonGroup));
        return this;
    }

    public PrisRequestPost<S> withSurface(String req) {
        setObservable(protocolService.saveShelfGroup(req));
        return this;
    }

    /**
     * Returns a description object for the save-group endpoint, with the body kept as a string
     * field. It sets no observable, so the caller decides where the object is used.
     */
    public JSONObject buildSaveGroupRequest(String body){
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("url", "/v2/shelf/saveGroup.json");
            jsonRequest.put("method", "POST");
            jsonRequest.put("contentType", "application/json");
            jsonRequest.put("body", body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonRequest;
    }

    public PrisRequestPost<S> withCatalog(String jsonCatalog) {
        setObservable(protocolService.deleteShelf(jsonCatalog));
        return this;
    }

    public PrisRequestPost<S> withOrder(String orders) {
        setObservable(protocolService.addShelf(orders));
        return this;
    }

    /**
     * Same shape as buildSaveGroupRequest, but its url field names the shelf-add endpoint.
     */
    public JSONObject buildAddShelfRequest(String body){
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("url", "/v2/shelf/add.json");
            jsonRequest.put("method", "POST");
            jsonRequest.put("contentType", "application/json");
            jsonRequest.put("body", body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonRequest;
    }

    public PrisRequestPost<S> withCurrent() {
        setObservable(protocolService.doTransfer());
        return this;
    }

    public PrisRequestPost<S> withTag(String param) {
        setObservable(protocolService.batchRequest(param));
        return this;
    }

    public PrisRequestPost<S> withImei() {
        JSONObject jsonRegId = new JSONObject();
        try {
            String imei = PhoneUtil.getImei(ContextUtil.getContext());
            // A null IMEI is sent as an empty string, so the "imei" key is always present.
            jsonRegId.put("imei",imei==null?"":imei);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setObservable(protocolService.reportApp(jsonRegId.toString()));
        return this;
    }

    public PrisRequestPost<S> withVerifyCode(int messageType,String smsNumber,String code) {
        // The endpoint is built by appending the verification-code path to
        // PRISProtocolconstant.SERVER_URL and is posted to through postUrl.
        final String ACCOUNT_GET_VERIFY_CODE_URL = PRISProtocolconstant.SERVER_URL + "/sns/auth/getVerificationCode.atom";
        try {
            JSONObject object = new JSONObject();
            object.put("type", messageType);
            object.put("username", smsNumber);
            object.put("captcha", code);
            // setObservable runs inside the try. On a JSONException the method only logs and does
            // not call setObservable.
            setObservable(protocolService.postUrl(ACCOUNT_GET_VERIFY_CODE_URL, object.toString()));
        } catch(JSONException e) {
            NTLog.log("Get verify code error");
        }
        return this;
    }

    public PrisRequestPost<S> withPrivacySwitch(boolean stealth) {
        JSONObject privacyObj = new JSONObject();
        try {
            // Stored as a JSON boolean, not as text, so the body reads {"privacySwitch":true} or
            // {"privacySwitch":false}.
            privacyObj.put("privacySwitch",stealth);
        } catch (Exception e) {
        }
        setObservable(protocolService.saveUserConfig(privacyObj.toString()));
        return this;
    }
}
