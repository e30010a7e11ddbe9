/*
 * Holds a user's profile (nickname, avatar, gender, birthday, background, intro, labels, address)
 * and converts it among three forms: JSON, an Android Parcel, and random sample data when the
 * debug switch is on. The JSON constructor and toJson share key names. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, so each pair must change together.
 * Labels is the one optional array, and a -1 count keeps null apart from empty in the Parcel form.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.DebugConstant;
import com.netease.pris.DebugData;
import com.netease.pris.template.TemplateImage;

import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUserProfileInfo extends AppSocialBase implements Parcelable{

    /**
     * 是否打开调试开关.
     */
    private static final boolean debugEnabled = DebugConstant.USE_DEBUG_DATA;

    /**
     * 昵称
     */
    private String nickname;

    /**
     * 头像地址
     */
    private String avatar;

    /**
     * 性别
     */
    private int gender;

    /**
     * 生日 毫秒
     */
    private long birthday;

    /**
     * 背景图片地址
     */
    private String bk;

    /**
     * 简介
     */
    private String intro;

    /**
     * 用户标签
     */
    private String[] labels;

    /**
     * 地址
     */
    private String address;
    
    /**
     * With the debug switch off, every field keeps its Java default. With it on, gender is 0, 1 or
     * 2, birthday is now, and bk stays null. A label count of 0 from nextInt(6) leaves labels null
     * rather than empty, so at most 5 labels are made.
     */
    public AppUserProfileInfo(){
        if(debugEnabled){
            SecureRandom random = new SecureRandom();
            nickname = DebugData.randomText();
            avatar = DebugData.randomAvatar();
            gender = random.nextInt(3);
            birthday = System.currentTimeMillis();
            bk = null;
            intro = DebugData.randomText();
            int lableCount = random.nextInt(6);
            if(lableCount > 0){
                labels = new String[lableCount];
                for(int i = 0; i< lableCount; ++i){
                    labels[i] = DebugData.randomText();
                }
            }
            address = DebugData.randomText();
        }
    }

    /**
     * optString turns missing keys into empty strings, not null, and optInt or optLong turn them
     * into 0, so parsing {} gives nickname "" and gender 0. Labels stays null only when the key is
     * absent or is not an array.
     */
    public AppUserProfileInfo(JSONObject obj) {
    	nickname = obj.optString("nickname");
        avatar = obj.optString("avatar");
        
        gender = obj.optInt("gender");
        
        birthday = obj.optLong("birthday");
        bk = obj.optString("bk");
        intro = obj.optString("intro");
        
        JSONArray jsonLabels = obj.optJSONArray("labels");
        if(jsonLabels != null){
            int count = jsonLabels.length();
            labels = new String[count];
            for( int i= 0; i< count; ++i){
                labels[i] = jsonLabels.optString(i);
            }
        }
        
        address = obj.optString("address");
    }
    
    /**
     * A null string field is removed by JSONObject.put instead of being written, so it reads back
     * as an empty string. Labels is written only when non-null. A JSONException is only printed,
     * and the partly filled object is still returned.
     */
    public JSONObject toJson(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("nickname", nickname);
            obj.put("avatar", avatar);
            obj.put("gender", gender);
            obj.put("birthday", birthday);
            obj.put("bk", bk);
            obj.put("intro", intro);
            if(labels != null){
                JSONArray array = new JSONArray();
                for(String s : labels){
                    array.put(s);
                }
                obj.put("labels", array);
            }
            obj.put("address", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
    
    /**
     * Reads in writeToParcel's order. A count of -1 means null labels, and 0 gives an empty array.
     * The array is sized from the count before readStringArray fills it, so the count must equal
     * the written length.
     */
    public AppUserProfileInfo(Parcel in){
        nickname = in.readString();
        avatar = in.readString();
        gender = in.readInt();
        birthday = in.readLong();
        bk = in.readString();
        intro = in.readString();
        int lableCount = in.readInt();
        if(lableCount >= 0){
            labels = new String[lableCount];
            in.readStringArray(labels);
        }
        address = in.readString();
    }
    
    /**
     * Sets only nickname, avatar and gender; every other field stays at its default whatever the
     * debug switch says.
     */
    public AppUserProfileInfo(String nickname, String avatar, int gender){
   
    	this.nickname = nickname;
        this.avatar = avatar;
        
        this.gender = gender;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarLarge() {
        return TemplateImage.toLargeImagePath(avatar);
    }

    /**
     * Width is passed for both dimensions, so the request is square; for example, 120 asks for
     * 120x120.
     */
    public String getScaledAvatar(int width){
        return TemplateImage.toSizedImagePath(avatar, width, width);
    }
    
    public String getAvatar(){
        return avatar;
    }
    
    public void setAvatar(String avatar){
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }
    
    public void setAddress(String address){
        this.address = address;
    }

    public String getIntro(){
        return intro;
    }
    
    public void setIntro(String intro){
        this.intro = intro;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags){
        out.writeString(nickname);
        out.writeString(avatar);
        out.writeInt(gender);
        out.writeLong(birthday);
        out.writeString(bk);
        out.writeString(intro);
        // The length goes first so the reader can size its array, and -1 stands for null. For
        // example, {"a","b"} writes 2 and then both strings.
        if(labels != null){
            out.writeInt(labels.length);
            out.writeStringArray(labels);
        }
        else{
            out.writeInt(-1);
        }
        out.writeString(address);
    }
    
    public static final Parcelable.Creator<AppUserProfileInfo> CREATOR = new Parcelable.Creator<AppUserProfileInfo>() {

		@Override
		public AppUserProfileInfo createFromParcel(Parcel source) {
			return new AppUserProfileInfo(source);
		}

		@Override
		public AppUserProfileInfo[] newArray(int size) {
			return new AppUserProfileInfo[size];
		}
	};
    
}
