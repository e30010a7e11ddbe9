/*
 * Describes one subscribable content source with its title, cover, subscriber count, grade and
 * comment and praise counts. It converts between server JSON, the Subscribe model and Parcel form,
 * and can fill itself with sample data when the social debug flag is on.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.DebugConstant;
import com.netease.pris.DebugData;
import com.netease.pris.atom.data.Subscribe;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class SourceInfo extends AppSocialBase implements Parcelable {
    private static final boolean debugFlag = DebugConstant.DEBUG_SOCIAL;
    private String itemId;
    private String title;
    private int subCount;
    private float grade;
    private String cover;
    private int commentCount;
    private int praiseCount;

    public SourceInfo() {
        super();
        if (debugFlag) {
            SecureRandom r = new SecureRandom();

            itemId = DebugData.randomId();
            title = DebugData.randomName();
            subCount = r.nextInt(10000);
            // nextInt(50) gives 0 to 49, and dividing by ten turns that into grades 0.0 to 4.9; a
            // draw of 37 gives 3.7.
            grade = 1.0f * r.nextInt(50) / 10.0f;
            cover = DebugData.randomCover();
            commentCount = r.nextInt(10000);
            praiseCount = r.nextInt(10000);
        }
    }
    
    public SourceInfo(JSONObject json) {
        super();
        // The server key is "itemID" with a capital D, and toJson writes the same spelling.
        itemId = json.optString("itemID");
        title = json.optString("title");
        subCount = json.optInt("subCount");
        // optDouble yields NaN when grade is missing, which toJson then leaves out.
        grade = (float)json.optDouble("grade");
        cover = json.optString("cover");
        commentCount = json.optInt("commentCount");
        praiseCount = json.optInt("praiseCount");
    }
    
    /**
     * Subscribe access times map onto commentCount; praiseCount has no counterpart here and stays
     * 0.
     */
    public SourceInfo(Subscribe sub) {
        super();
        itemId = sub.getId();
        title = sub.getTitle();
        subCount = sub.getSubscribe_Times();
        grade = sub.getRank();
        cover = sub.getLink_ConverThumbnail();
        commentCount = sub.getAccessTimes();
    }
    
    /**
     * Inverse of the Subscribe constructor: the same four numbers and the cover move back, and
     * praiseCount is not carried over.
     */
    public Subscribe toSubscribe() {
        Subscribe sub = new Subscribe(itemId, title);
        sub.setLink_ConverThumbnail(cover);
        sub.setSubscribe_Times(subCount);
        sub.setRank(grade);
        sub.setAccessTimes(commentCount);
        return sub;
    }
   
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        
        try{
            json.put("itemID", itemId);
            json.put("title", title);
            json.put("subCount", subCount);
            // JSONObject.put rejects NaN with a JSONException, so a missing grade is skipped
            // instead of losing the remaining fields to the catch.
            if (!Float.isNaN(grade)) {
                json.put("grade", grade);
            }
            json.put("cover", cover);
            json.put("commentCount", commentCount);
            json.put("praiseCount", praiseCount);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        
        return json;
    }
    
    /**
     * Field order must match writeToParcel one for one, as the Parcel holds no keys.
     */
    public SourceInfo(Parcel src) {
        super();
        itemId = src.readString();
        title = src.readString();
        subCount = src.readInt();
        grade = src.readFloat();
        cover = src.readString();
        commentCount = src.readInt();
        praiseCount = src.readInt();
    }


    
    public String getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public int getSubCount() {
        return subCount;
    }

    public float getGrade() {
        return grade;
    }

    public String getCover() {
        return cover;
    }

    
    public int getCommentCount() {
        return commentCount;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(title);
        dest.writeInt(subCount);
        dest.writeFloat(grade);
        dest.writeString(cover);
        dest.writeInt(commentCount);
        dest.writeInt(praiseCount);
    }
    
    /**
     * Lets Android recreate instances from a Parcel, for example when one is passed in an Intent
     * or Bundle.
     */
    public static final Creator<SourceInfo> CREATOR = new Creator<SourceInfo>() {

        @Override
        public SourceInfo createFromParcel(Parcel source) {
            return new SourceInfo(source);
        }

        @Override
        public SourceInfo[] newArray(int size) {
            return new SourceInfo[size];
        }
    };

}
