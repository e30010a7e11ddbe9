/*
 * Pairs a comment with the action it was made on. It is built from the JSON objects "actionInfo"
 * and "commentInfo", from a Parcel, or from random debug data, and on the JSON and debug paths the
 * comment is linked to its action through applyActionInfo. isValid tells callers whether both
 * parts and the action's item are present.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.DebugConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMyComment extends AppSocialBase implements Parcelable {

    private static final boolean debugMode = DebugConstant.useDebugData;

    private AppActionInfo actionInfo;
    private AppUserCommentInfo commentInfo;

    public AppMyComment() {
        if (debugMode) {
            actionInfo = new AppActionInfo();
            commentInfo = new AppUserCommentInfo();
            commentInfo.applyActionInfo(actionInfo);
        }
    }

    /**
     * The action is parsed first so the comment can be linked to it; if "actionInfo" is missing,
     * the comment is kept but left unlinked.
     */
    public AppMyComment(JSONObject jsonObject) {
        JSONObject jsonObj = jsonObject.optJSONObject("actionInfo");
        if (jsonObj != null) {
            actionInfo = new AppActionInfo(jsonObj);
        }
        jsonObj = jsonObject.optJSONObject("commentInfo");
        if (jsonObj != null) {
            commentInfo = new AppUserCommentInfo(jsonObj);
            if (actionInfo != null) {
                commentInfo.applyActionInfo(actionInfo);
            }
        }
    }

    /**
     * Reads the action and then the comment, the order writeToParcel uses.
     */
    public AppMyComment(Parcel parcel) {
        actionInfo = parcel.readParcelable(AppActionInfo.class.getClassLoader());
        commentInfo = parcel.readParcelable(AppUserCommentInfo.class.getClassLoader());
    }

    /**
     * A key is written only for a non-null part, so the output can be fed back to the JSON
     * constructor.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (actionInfo != null) {
                jsonObject.put("actionInfo", actionInfo.toJson());
            }
            if (commentInfo != null) {
                jsonObject.put("commentInfo", commentInfo.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public AppActionInfo getActionInfo() {
        return actionInfo;
    }

    public AppUserCommentInfo getCommentInfo() {
        return commentInfo;
    }

    /**
     * Needs both parts plus an attached item matching the action's type; an action of type 3, or a
     * type 0 action without an article, makes it invalid.
     */
    public boolean isValid() {
        return actionInfo != null && commentInfo != null && actionInfo.hasContent();
    }

    public static final Parcelable.Creator<AppMyComment> CREATOR = new Parcelable.Creator() {
        public AppMyComment create(Parcel parcel) {
            return new AppMyComment(parcel);
        }

        public AppMyComment[] createArray(int size) {
            return new AppMyComment[size];
        }

        @Override
        public AppMyComment createFromParcel(Parcel parcel) {
            return create(parcel);
        }

        @Override
        public AppMyComment[] newArray(int size) {
            return createArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(actionInfo, flags);
        out.writeParcelable(commentInfo, flags);
    }
}
