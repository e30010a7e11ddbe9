/*
 * Turns a raw push payload JSON string into a flat message object, and turns such an object back
 * into JSON. parse handles empty input and parse errors, then fromJson maps the "feature" string
 * to a numeric type and reads only the fields that type uses. toString rebuilds JSON from the same
 * fields and leaves out the non-mail fields for mail.
 */
package com.netease.pris.msgcenter;

import com.netease.pris.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息专用解析
 */
public class PushMsgParse {
    /**
     * Milliseconds from "uTime", or the current time when that is missing or not positive; stays 0
     * for mail.
     */
    public long updateTime;
    public int type;        //1-系统消息(返利告知消息)，2-mail，3-msg，4-cmt，5-flw
    public String pushTitle;
    public String msgId;        //消息id
    public String msg;        //消息内容
    public String aid;            //返利告知时用
    public int msgCount;        //消息数量
    public String pushId;
    public String bonusCode;    //返利告知时用
    public String bonusType;    //返利告知时用
    public int cancel;

    /**
     * Returns null for a null or empty string and for any exception thrown while parsing, so
     * callers must check for null.
     */
    public static PushMsgParse parse(String rawmsg) {
        PushMsgParse msg = null;
        if (!Util.isNullOrEmpty(rawmsg)) {
            try {
                JSONObject jObject = new JSONObject(rawmsg);
                msg = PushMsgParse.fromJson(jObject);
            } catch (Exception e) {
            }
        }
        return msg;
    }
    public static PushMsgParse fromJson(JSONObject jObject) {
        PushMsgParse msg = new PushMsgParse();
        String tmpFeature = jObject.optString("feature");    //非mail、msg、cmt、flw全部当作返利告知消息
        // optString yields an empty string for a missing key, so the null check below still runs
        // and this default stays in place.
        msg.type = 1;
        msg.msgId = jObject.optString("msgId");
        msg.msg = jObject.optString("msg");
        msg.pushTitle = jObject.optString("pushTitle");
        msg.cancel = jObject.optInt("cancel");
        if (tmpFeature != null) {
            // Matching ignores case, so "MAIL" or "Mail" also gives type 2.
            if (tmpFeature.equalsIgnoreCase("mail")) //email
            {
                msg.type = 2;
            } else if (tmpFeature.equalsIgnoreCase("msg"))
                msg.type = 3;
            else if (tmpFeature.equalsIgnoreCase("cmt"))
                msg.type = 4;
            else if (tmpFeature.equalsIgnoreCase("flw"))
                msg.type = 5;
        }
        // Mail keeps pushId, updateTime and msgCount at their defaults. Only type 1 reads the
        // bonus fields and aid, and only types 3 to 5 read msgCount.
        if (msg.type != 2) {
            if (msg.type == 1) {
                msg.bonusCode = jObject.optString("bonuscode");
                msg.bonusType = jObject.optString("bonustype");
                msg.aid = jObject.optString("aid");
            } else {
                msg.msgCount = jObject.optInt("msgCount");
            }
            msg.pushId = jObject.optString("pushId");
            // optLong gives 0 for a missing or unparsable uTime, and the check below replaces that
            // with now; for example, uTime -1 also becomes the current clock time.
            msg.updateTime = jObject.optLong("uTime");
            if (msg.updateTime <= 0)
                msg.updateTime = System.currentTimeMillis();
        }
        return msg;
    }

    @Override
    public String toString() {
        JSONObject feature = new JSONObject();
        try {
            feature.put("msgId", this.msgId);
            feature.put("msg", this.msg);
            feature.put("pushTitle", this.pushTitle);
            feature.put("cancel", this.cancel);
            if (this.type != 2)//邮件没有pushId/bonuscode/bonustype/uTime
            {
                feature.put("uTime", this.updateTime);
                // Every type other than mail is written with feature "message", so running
                // fromJson on this output yields type 1.
                feature.put("feature", "message");
                feature.put("pushId", this.pushId);
                feature.put("bonuscode", this.bonusCode);
                feature.put("bonustype", this.bonusType);
                feature.put("aid", this.aid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return feature.toString();
    }
}
