/*
 * Holds six on/off permission flags for a user as ints and converts them among JSON, an Android
 * Parcel and random sample data. valueOn is 1 and valueOff is 0. The debug constructor draws each
 * flag from nextInt(2), so sample flags are always one of these two values. JSON keys match the
 * field names. The Parcel form is six ints in a fixed order, shared by the Parcel constructor and
 * writeToParcel.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.DebugConstant;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户权限设置.
 */
public class AppUserSetting extends AppSocialBase implements Parcelable{

    /**
     * 是否打开调试开关
     */
    private static final boolean debugEnabled = DebugConstant.USE_DEBUG_DATA;

    /**
     * The value a flag holds when its permission is on; valueOff below is the value for off.
     */
    public static int valueOn = 1;

    public static int valueOff = 0;
    
    /**
     * 私信
     */
    private int privateMessage;

    /**
     * 评论
     */
    private int comment;

    /**
     * 新鲜事
     */
    private int friendAction;

    /**
     * 被关注设置
     */
    private int followed;

    /**
     * 日常消息
     */
    private int routineMessage;

    /**
     * 接受陌生人私信
     */
    private int receiveAllPrivateMessage;
    
    public AppUserSetting(){
        if(debugEnabled){
            SecureRandom random = new SecureRandom();
            privateMessage = random.nextInt(2);
            comment = random.nextInt(2);
            friendAction = random.nextInt(2);
            followed = random.nextInt(2);
            routineMessage = random.nextInt(2);
            receiveAllPrivateMessage = random.nextInt(2);
        }
    }

    /**
     * optInt returns 0 for a missing or non-numeric key, which equals valueOff, so absent
     * permissions parse as off.
     */
    public AppUserSetting(JSONObject obj) {
        privateMessage = obj.optInt("privateMessage");
        comment = obj.optInt("comment");
        friendAction = obj.optInt("friendAction");
        followed = obj.optInt("followed");
        routineMessage = obj.optInt("routineMessage");
        receiveAllPrivateMessage = obj.optInt("receiveAllPrivateMessage");
    }

    public JSONObject toJson(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("privateMessage", privateMessage);
            obj.put("comment", comment);
            obj.put("friendAction", friendAction);
            obj.put("followed", followed);
            obj.put("routineMessage", routineMessage);
            obj.put("receiveAllPrivateMessage", receiveAllPrivateMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The order must match writeToParcel: privateMessage, comment, friendAction, followed,
     * routineMessage, receiveAllPrivateMessage. Because all six are ints, reading them out of
     * order raises no error; the flags just silently take each other's values.
     */
    public AppUserSetting(Parcel in) {
        privateMessage = in.readInt();
        comment = in.readInt();
        friendAction = in.readInt();
        followed = in.readInt();
        routineMessage = in.readInt();
        receiveAllPrivateMessage = in.readInt();
    }
    
    public int getPrivateMessage(){
        return privateMessage;
    }
    
    public int getComment(){
        return comment;
    }
    
    public int getFollowed(){
        return followed;
    }

    public int getReceiveAllPrivateMessage(){
        return receiveAllPrivateMessage;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(privateMessage);
        out.writeInt(comment);
        out.writeInt(friendAction);
        out.writeInt(followed);
        out.writeInt(routineMessage);
        out.writeInt(receiveAllPrivateMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AppUserSetting> CREATOR = new Parcelable.Creator<AppUserSetting>() {

		@Override
		public AppUserSetting createFromParcel(Parcel source) {
			return new AppUserSetting(source);
		}

		@Override
		public AppUserSetting[] newArray(int size) {
			return new AppUserSetting[size];
		}
	};
    
}
