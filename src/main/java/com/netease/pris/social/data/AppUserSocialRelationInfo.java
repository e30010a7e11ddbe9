/*
 * Stores a follow relation as a bit field and converts it among JSON, an Android Parcel and random
 * sample data. Both query methods read bits of the same int: 0x1 means following, and 0x1 and 0x2
 * together mean mutual follow.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.DebugConstant;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户社交关系信息.
 */
public class AppUserSocialRelationInfo extends AppSocialBase implements Parcelable{

    /**
     * 是否打开开发测试开关.
     */
    private static final boolean debugEnabled = DebugConstant.USE_DEBUG_DATA;

    /**
     * 关注类型，通过 0x1(第一位)来表示关注， 0x2(第二位)来表示是否互粉.
     */
    private int followType;

    public AppUserSocialRelationInfo(){
        if(debugEnabled){
            SecureRandom random = new SecureRandom();
            // nextInt(4) gives 0 to 3, which covers every combination of the two low bits.
            followType = random.nextInt(4);
        }
    }

    public AppUserSocialRelationInfo(JSONObject obj) {
        followType = obj.optInt("followType");
    }
    
    public JSONObject toJson(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("followType", followType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public AppUserSocialRelationInfo(Parcel in) {
        followType = in.readInt();
    }

    /**
     * Tests only bit 0x1; for example, 1 and 3 give true, and 2 gives false.
     */
    public boolean isFollowing(){
        return (followType & 1) == 1;
    }

    /**
     * Both 0x1 and 0x2 must be set. So 3 gives true, while 2 (0x2 alone) and 1 give false.
     */
    public boolean isMutualFollow(){
        return (followType & 3) == 3;
    }

    /**
     * Any int is stored without masking. Bits above 0x2 are kept and serialized, but both checks
     * ignore them.
     */
    public void setFollowType(int type){
        this.followType = type;
    }

    public int getFollowType(){
        return followType;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(followType);
    }
    
    public static final Parcelable.Creator<AppUserSocialRelationInfo> CREATOR = new Parcelable.Creator<AppUserSocialRelationInfo>() {

		@Override
		public AppUserSocialRelationInfo createFromParcel(Parcel source) {
			return new AppUserSocialRelationInfo(source);
		}

		@Override
		public AppUserSocialRelationInfo[] newArray(int size) {
			return new AppUserSocialRelationInfo[size];
		}
	};
    
}
