package com.netease.pris.social.trans;

import com.netease.framework.task.AsyncTransaction;
import com.netease.framework.task.NotifyTransaction;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Turns a social reply body into JSON before the transaction sees it. A successful reply reaches
 * onComplete as the parsed value; a body that is not JSON turns the notify into an error (code
 * 10012). A failed reply reaches onEvent with its "resDesc" text when it has one, else the body.
 */
public class PSocialJsonNotifyTransaction extends NotifyTransaction {

    public PSocialJsonNotifyTransaction(AsyncTransaction target, Object payload, int mode, int code) {
        super(target, payload, mode, code);
    }

    @Override
    public void stringifyPayload() {
        super.stringifyPayload();
        Object payload = getPayload();
        if (!(payload instanceof String)) {
            return;
        }
        Object value = null;
        try {
            value = new JSONTokener((String) payload).nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isDirect()) {
            if (isReply(value)) {
                replacePayload(value, false);
            } else {
                replacePayload(null, false);
                setModeAndCode(1, 10012);
            }
        } else if (value instanceof JSONObject && ((JSONObject) value).has("resDesc")) {
            replacePayload(((JSONObject) value).optString("resDesc"), false);
        }
    }

    /** A social reply is one JSON object. */
    protected boolean isReply(Object value) {
        return value instanceof JSONObject;
    }
}
