/*
 * Fetches the master action list from the server and packs it into one SocialNotify. execute()
 * picks the request by type (176 uses a fixed path, 177 uses the url field), then sends it or
 * reports an error and releases. onComplete parses the JSON response into a list of AppActionInfo
 * plus the next, prompt and tips strings and notifies the listener.
 */
package com.netease.pris.social.trans;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.data.AppActionInfo;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PSocialMasterActionTransaction extends PSocialBaseTransaction {

    /**
     * Request path used only by type 177; the factory here creates only type 176.
     */
    String url;

    /******* Static Construction Methods *********/

    public static PSocialMasterActionTransaction newMasterActionTransaction() {
        return new PSocialMasterActionTransaction(176);
    }

    /******** Constructors & Methods *********/

    protected PSocialMasterActionTransaction(int type) {
        super(type);
    }

    @Override
    public void execute() {
        PrisHttpRequest request = null;

        switch (getType()) {
            case 176:
                request = new PrisHttpRequest("/sns/info/getMasterAction.atom");
                break;
            case 177:
                request = new PrisHttpRequest(url);
                break;
        }

        if (request == null) {
            notifyError(0, null);
            release();
        } else {
            sendResult(request);
        }
    }

    @Override
    protected void onComplete(int mode, Object payload) {

        JSONObject responseObject = null;
        if (payload != null && payload instanceof JSONObject) {
            responseObject = (JSONObject) payload;
        } else {
            // A missing or non-JSON payload goes through onEvent with mode 0 instead of notifying.
            onEvent(0, null);
            return;
        }

        LinkedList list = new LinkedList();

        // A missing list gives an empty list; every index is passed to AppActionInfo as
        // optJSONObject returns it, null included.
        JSONArray actionList = responseObject.optJSONArray("list");
        if (actionList != null) {
            int count = actionList.length();
            for (int i = 0; i < count; i++) {
                JSONObject object = actionList.optJSONObject(i);
                AppActionInfo info = new AppActionInfo(object);
                list.add(info);
            }
        }

        // optString gives an empty string for missing next or tips, while a missing prompt object
        // leaves effect and benefit null.
        String next = responseObject.optString("next");
        String effect;
        String benefit;
        JSONObject resultObject = responseObject.optJSONObject("prompt");
        if (resultObject != null) {
            effect = resultObject.optString("desc");
            benefit = resultObject.optString("info");
        } else {
            effect = null;
            benefit = null;
        }
        String tips = responseObject.optString("tips");

        // Fields map as sender to the action list, text to next, extra1 to prompt desc, title to
        // prompt info and extra2 to tips.
        SocialNotify notify = new SocialNotify();
        notify.setSender(list);
        notify.setText(next);
        notify.setExtra1(effect);
        notify.setTitle(benefit);
        notify.setExtra2(tips);

        notifyListener(0, notify);
    }

}
