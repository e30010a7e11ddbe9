/*
 * Requests a reading prompt from the server and hands the parsed result to listeners. A factory
 * sets the request kind. execute then builds a POST whose JSON body carries a random nonce and an
 * "info" string encrypted with a key derived from that nonce, and onComplete turns the server's
 * JSON reply into an AppPromptInfo. Both kinds share the nonce and encryption helpers; only the
 * inner JSON and the endpoint differ.
 */
package com.netease.pris.social.trans;

import android.text.TextUtils;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.util.EnctryUtil;
import com.netease.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSocialPointPromptTransaction extends PSocialBaseTransaction {
    
    /**
     * Request kind chosen in execute: 1 asks for the online-read prompt, 2 for the view-article
     * prompt built from ids.
     */
    private int type;
    
    /**
     * Ids sent by kind 2; null or empty entries are dropped when the body is built.
     */
    private List<String> ids;
    
    protected PSocialPointPromptTransaction(int transId) {
        super(transId);
    }
    
    public static PSocialPointPromptTransaction createPrompt() {
        int transId = 146;
        PSocialPointPromptTransaction trans = new PSocialPointPromptTransaction(transId);
        // Kind 1 selects the online-read prompt branch in execute.
        trans.type = 1;
        return trans;
    }
    
    @Override
    public void execute() {
        PrisHttpRequest request = null;
        switch (type) {
            case 1:
                request = new PrisHttpRequest("/getOnlineReadPrompt.atom", THttpMethod.POST);
                try {
                    String nonce = randomNonce(15);
                    JSONObject jReqInfo = new JSONObject();
                    // The current local date, formatted as an eight-digit year-month-day string,
                    // is the only field of the encrypted info.
                    jReqInfo.put("date", new SimpleDateFormat("yyyyMMdd").format(new Date()));
                    JSONObject jReq = new JSONObject();
                    // The outer body carries the kind in plain text next to the nonce, and the
                    // nonce lets the server rebuild the key.
                    jReq.put("type", type);
                    jReq.put("nonce", nonce);
                    // The same nonce is used for the key and sent in clear; changing one without
                    // the other makes the info unreadable to the server.
                    jReq.put("info", decodeInfo(nonce, jReqInfo.toString()));
                    request.setEntity(new ByteArrayEntity(jReq.toString().getBytes()));
                    break;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                // A null or empty id list sends nothing and returns without calling sendResult.
                if (this.ids == null || this.ids.size() == 0) {
                    return;
                }
                request = new PrisHttpRequest("/getViewArticlePrompt.atom", THttpMethod.POST);
                try {
                    JSONObject jParam = new JSONObject();
                    JSONArray jIds = new JSONArray();
                    for (String id : ids) {
                        JSONObject jItem = new JSONObject();
                        
                        // Empty ids are skipped, so a list holding only empty strings still posts
                        // an empty "ids" array.
                        if (!TextUtils.isEmpty(id)) {
                            jItem.put("id", id);
                            jIds.put(jItem);
                        }
                    }
                    jParam.put("ids", jIds);
                    
                    JSONObject jPost = new JSONObject();
                    String nonce = randomNonce(15);
                    jPost.put("nonce", nonce);
                    jPost.put("info", decodeInfo(nonce, jParam.toString()));
                    
                    request.setEntity(new ByteArrayEntity(jPost.toString().getBytes()));
                    break;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        if (request != null) {
            sendResult(request);
        }
    }
    
    // Encrypts the info with a key derived from the nonce and returns it Base64 encoded, or null on failure.
    private String decodeInfo(String nonce, String info) {
        String raw = null;
        try {
            
            // The AES key is the part of the uppercased encrypt(nonce) result from index 16
            // onward; substring throws if that result is shorter than 16 characters, and the catch
            // then turns this into a null return.
            byte[] byKey = EnctryUtil.encryptAes(EnctryUtil.encrypt(nonce).toUpperCase().substring(16), info);
            
            byte[] infoB64 = Base64.encode(byKey);
            raw = new String(infoB64, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return raw;
    }
    
    /**
     * Builds a string of the given length from ASCII letters only, each picked uniformly from the
     * 52 allowed upper- and lowercase letters; for a length of 15 that gives 52^15 possible
     * nonces.
     */
    private String randomNonce(int length) {
        Random random = new Random();
        String allowed = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder nonce = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            nonce.append(allowed.charAt(random.nextInt(allowed.length())));
        }
        return nonce.toString();
    }
    
    @Override
    protected void onComplete(int transId, Object result) {
        // A null or non-JSON result is reported as an error, while a JSON reply without a "prompt"
        // object still counts as success and notifies the listener with null.
        if (result != null && (result instanceof JSONObject)) {
            JSONObject jResult = (JSONObject) result;
            JSONObject jPrompt = jResult.optJSONObject("prompt");
            if (jPrompt != null) {
                AppPromptInfo info = new AppPromptInfo(jPrompt);
                this.notifyListener(0, info);
            } else {
                this.notifyListener(0, null);
            }
        } else {
            this.notifyError(0, null);
        }
    }
}
