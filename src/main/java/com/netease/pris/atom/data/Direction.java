/*
 * Holds a "more" link and target data read from one JSON object, splitting its p_id into a main id
 * and a sub id.
 */
package com.netease.pris.atom.data;

import android.text.TextUtils;

import org.json.JSONObject;

public class Direction {
    
    public Direction(){
        
    }

    public Direction(JSONObject jsonObj) {
        if (jsonObj != null) {
            mMoreName = jsonObj.optString("more_name");
            mMoreUrl = jsonObj.optString("more_url");
            String pId = jsonObj.optString("p_id");
            // Splits only when a comma appears after the first character; the sub id keeps the
            // comma, so "12,34" gives "12" and ",34". Otherwise both stay null.
            if (!TextUtils.isEmpty(pId) && pId.indexOf(",")>0) {
                mSubPId = pId.substring(pId.indexOf(","));
                mPId = pId.substring(0,pId.indexOf(","));
            }
            mPAction = jsonObj.optInt("p_action");
        }
    }

    private String mMoreName;
    private String mMoreUrl;
    private String mPId;
    private String mSubPId;
    private int mPAction;

    public String getMoreName() {
        return mMoreName;
    }

    public String getPId() {
        return mPId;
    }

    public String getMoreUrl() {
        return mMoreUrl;
    }

    public String getSubPId() {
        return mSubPId;
    }

    public int getPAction() {
        return mPAction;
    }
    

}
