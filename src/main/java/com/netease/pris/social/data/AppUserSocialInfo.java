/*
 * Carries a user's social counts (friends, followers, comments, actions) plus an attribute level
 * with certification text and a description, converted among JSON, an Android Parcel and debug
 * sample data. The attribute drives two checks: 5 or more counts as verified, and below 6 counts
 * as normal. So 5 is both verified and normal, while 6 and up is verified but not normal. The
 * Parcel constructor and writeToParcel share one fixed field order.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.DebugConstant;
import com.netease.pris.DebugData;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户社交信息.
 */
public class AppUserSocialInfo extends AppSocialBase implements Parcelable{

    /**
     * 是否打开开发测试开关.
     */
    private static final boolean debugEnabled = DebugConstant.USE_DEBUG_DATA;

    /**
     * 朋友个数
     */
    private int friendCount;

    /**
     * 粉丝个数
     */
    private int followerCount;

    /**
     * 点评个数
     */
    private int commentCount;

    /**
     * 互动个数
     */
    private int actionCount;

    /**
     * 用户属性, 5 及以上为认证用户, 6 及以上不是普通用户
     */
    private int userAttr;

    /**
     * 当用户属性为 5，用户的正式身份.
     */
    private String userCert;

    /**
     * 用户简介
     */
    private String userDesc;
    
    public AppUserSocialInfo(){
        if(debugEnabled){
            SecureRandom random = new SecureRandom();
            friendCount = random.nextInt(2000);
            followerCount = random.nextInt(100000);
            commentCount = random.nextInt(2000);
            actionCount = random.nextInt(5000);
            
            // nextInt(2)*5 gives either 0 or 5, so a sample user is plain or verified-and-normal.
            // Certification text is made only for 5.
            userAttr = random .nextInt(2)* 5;
            if(userAttr == 5){
                userCert = DebugData.randomText();
            }
            userDesc = DebugData.randomText();
        }
    }

    /**
     * Absent counts become 0 and absent strings become empty. userCert is read whatever the value
     * of userAttr.
     */
    public AppUserSocialInfo(JSONObject obj) {
        friendCount = obj.optInt("friendCount");
        followerCount = obj.optInt("followerCount");
        commentCount = obj.optInt("commentCount");
        actionCount = obj.optInt("actionCount");
        userAttr = obj.optInt("userAttr");
        userCert = obj.optString("userCert");
        userDesc = obj.optString("userDesc");
    }

    public JSONObject toJson(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("friendCount", friendCount);
            obj.put("followerCount", followerCount);
            obj.put("commentCount", commentCount);
            obj.put("actionCount", actionCount);
            obj.put("userAttr", userAttr);
            // A null userCert or userDesc is left out of the output by put, not written as null.
            obj.put("userCert", userCert);
            obj.put("userDesc", userDesc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public AppUserSocialInfo(Parcel in) {
        friendCount = in.readInt();
        followerCount = in.readInt();
        commentCount = in.readInt();
        actionCount = in.readInt();
        userAttr = in.readInt();
        userCert = in.readString();
        userDesc = in.readString();
    }

    public int getActionCount() {
        return actionCount;
    }

    public void setActionCount(int count){
        actionCount = count;
    }

    public int getUserAttr(){
        return userAttr;
    }
    
    /**
     * For example, userAttr 4 gives false, while 5 and 7 give true.
     */
    public boolean isVerified(){
    	return userAttr >= 5;
    }

    public String getUserCert(){
        return userCert;
    }

    /**
     * For example, 5 gives true and 6 gives false. Together with isVerified, 5 is the only value
     * that is both verified and normal.
     */
    public boolean isNormalUser(){
        return userAttr < 6;
    }

    public String getUserDesc() {
        return userDesc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(friendCount);
        out.writeInt(followerCount);
        out.writeInt(commentCount);
        out.writeInt(actionCount);
        out.writeInt(userAttr);
        out.writeString(userCert);
        out.writeString(userDesc);
    }

    public static final Parcelable.Creator<AppUserSocialInfo> CREATOR = new Parcelable.Creator<AppUserSocialInfo>() {

		@Override
		public AppUserSocialInfo createFromParcel(Parcel source) {
			return new AppUserSocialInfo(source);
		}

		@Override
		public AppUserSocialInfo[] newArray(int size) {
			return new AppUserSocialInfo[size];
		}
	};
    
}
