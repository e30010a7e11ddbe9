/*
 * Pairs a user id with a remark and converts it among JSON, an Android Parcel and random sample
 * data. Only the JSON constructor also passes the pair to the inherited saveSetting.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.DebugConstant;
import com.netease.pris.DebugData;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUserRemarkInfo extends AppSocialBase implements Parcelable{

    /**
     * 是否打开调试开关.
     */
    private static final boolean debugEnabled = DebugConstant.USE_DEBUG_DATA;

    private String userId;

    /**
     * 备注
     */
    private String remark;

    public AppUserRemarkInfo(){
        if(debugEnabled){
            SecureRandom random = new SecureRandom();
            // The id is a random int turned into text, so it may be negative.
            userId = "" + random.nextInt();
            remark = DebugData.randomText();
        }
    }

    /**
     * Missing keys become empty strings. saveSetting runs after both fields are assigned, so it
     * receives the parsed values, even when they are empty.
     */
    public AppUserRemarkInfo(JSONObject obj) {
        userId = obj.optString("userId");
        remark = obj.optString("remark");
        saveSetting(userId, remark);
    }

    public JSONObject toJson(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", userId);
            obj.put("remark", remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Reads userId and then remark, the same order writeToParcel writes them.
     */
    public AppUserRemarkInfo(Parcel in){
        userId = in.readString();
        remark = in.readString();
    }

    public void setUserId(String id){
        userId = id;
    }

    public void setRemark(String rmk){
        remark = rmk;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags){
        out.writeString(userId);
        out.writeString(remark);
    }
    
    public static final Parcelable.Creator<AppUserRemarkInfo> CREATOR = new Parcelable.Creator<AppUserRemarkInfo>() {

		@Override
		public AppUserRemarkInfo createFromParcel(Parcel source) {
			return new AppUserRemarkInfo(source);
		}

		@Override
		public AppUserRemarkInfo[] newArray(int size) {
			return new AppUserRemarkInfo[size];
		}
	};
    
}
