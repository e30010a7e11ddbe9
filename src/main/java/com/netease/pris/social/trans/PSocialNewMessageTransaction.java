package com.netease.pris.social.trans;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.pris.DebugConstant;
import com.netease.pris.social.data.AppNewMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PSocialNewMessageTransaction extends PSocialBaseTransaction {

    /**
     * Type 26 is fixed for this transaction.
     */
    protected PSocialNewMessageTransaction() {
        super(26);
    }

    public static PSocialBaseTransaction create() {
        return new PSocialNewMessageTransaction();
    }

    @Override
    public void execute() {
        // In test mode, listeners receive a default AppNewMessage. The JSON built here is not sent
        // anywhere.
        if (DebugConstant.USE_TEST_DATA) {
            AppNewMessage info = new AppNewMessage();
            JSONObject json = info.toJson();
            try {
                json.put("resCode", 0);
                json.put("resDesc", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            notifyListener(0, info);
            release();
        } else {
            PrisHttpRequest request = new PrisHttpRequest("/sns/info/checkUnread.atom");
            sendResult(request);
        }
    }

    @Override
    protected void onComplete(int code, Object response) {
        // Any reply that is not a JSONObject, including null, is reported through notifyError(0,
        // null).
        if (null != response && response instanceof JSONObject) {
            JSONObject json = (JSONObject) response;
            notifyListener(0, new AppNewMessage(json));
        } else {
            notifyError(0, null);
        }
    }
}
