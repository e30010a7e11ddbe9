/*
 * Holds one conversation partner in a private-message list: the partner's identity, the message
 * count, the unread count, the latest message text and its time. It is built from a server JSON
 * object, rebuilt from a Parcel, or filled with generated sample data when the social debug flag
 * is on, and it can be written back to JSON or a Parcel. Display code reads the remark-or-nickname
 * name and the plain image path of the avatar.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.pris.DebugConstant;
import com.netease.pris.DebugData;
import com.netease.pris.template.TemplateImage;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateMessageUser extends AppSocialBase implements Parcelable{
    private static final boolean debugFlag = DebugConstant.DEBUG_SOCIAL;
    private String userId;
    private String nickname;
    private String avatar;
    private int userAttr;

    private int total;
    private int newCount;
    private String message;
    private long time;
    /**
     * Set true only by the no-argument constructor; the JSON and Parcel constructors leave it
     * false.
     */
    private boolean ready;
    
    
    public PrivateMessageUser() {
        super();
        // With the debug flag on, every field but userAttr gets sample values, and time falls up
        // to 200000 ms (about 200 seconds) before now.
        if (debugFlag) {
            SecureRandom r = new SecureRandom();
            userId = String.valueOf(r.nextLong());
            nickname = DebugData.randomName();
            avatar = DebugData.randomAvatar();
            total = r.nextInt(1000);
            newCount = r.nextInt(10);
            message = DebugData.randomText();
            time = System.currentTimeMillis() - r.nextInt(200000);
        }
        this.ready = true;
    }
    
    
    public PrivateMessageUser(JSONObject json) {
        super();
        // optString and optInt fall back to an empty string and 0 for missing keys, so a partial
        // object never throws; the unread count comes from the key "new".
        userId = json.optString("userId");
        nickname = json.optString("nickname");
        avatar = json.optString("avatar");
        userAttr = json.optInt("userAttr");
        total = json.optInt("total");
        newCount = json.optInt("new");
        message = json.optString("message");
        time = json.optLong("time");
    }
    
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        
        try{
            json.put("userId", userId);
            json.put("nickname", nickname);
            json.put("avatar", avatar);
            json.put("userAttr", userAttr);
            json.put("total", total);
            json.put("new", newCount);
            json.put("message", message);
            json.put("time", time);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        
        return json;
    }
    

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    public PrivateMessageUser(Parcel src) {
        userId = src.readString();
        nickname = src.readString();
        avatar = src.readString();
        total = src.readInt();
        newCount = src.readInt();
        message = src.readString();
        time = src.readLong();
    }

    public AppUserInfo toUserInfo() {
        return new AppUserInfo(this);
    }
    
    public boolean isReady() {
        return ready;
    }
    

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDisplayName() {
        // A remark saved under this user id wins over the nickname; a null or empty remark falls
        // back to the nickname.
        String remark = loadSetting(userId);
        if (TextUtils.isEmpty(remark)) {
            return nickname;
        } else {
            return remark;
        }
    }

    public String getAvatarUrl() {
        return TemplateImage.toPlainImagePath(avatar);
    }
    
    public String getAvatar() {
        return avatar;
    }


    public int getNewCount() {
        return newCount;
    }
    
    public String getMessage() {
        return message;
    }
    
    public long getTime() {
        return time;
    }
    
    public boolean isPremium() {
        // True when userAttr is 5 or more; a JSON object without userAttr gives 0 and so false.
        return userAttr >= 5;
    }

    public void setNewCount(int nc) {
        // Negative counts are clamped, so setNewCount(-3) stores 0.
        newCount = nc < 0 ? 0 : nc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeInt(total);
        dest.writeInt(newCount);
        dest.writeString(message);
        dest.writeLong(time);
    }

    
    public static final Creator<PrivateMessageUser> CREATOR = new Creator<PrivateMessageUser>() {

        @Override
        public PrivateMessageUser createFromParcel(Parcel source) {
            return new PrivateMessageUser(source);
        }

        @Override
        public PrivateMessageUser[] newArray(int size) {
            return new PrivateMessageUser[size];
        }
        
    };
}
