/*
 * Holds one social action whose actionType picks which single attached item is used: 0 article, 1
 * source, 2 book, 4 zhuanti, and any other value carries no item. It can be built from server
 * JSON, rebuilt from a Parcel, or filled with random sample data when the debug flag is on. toJson
 * and writeToParcel emit the same fields back out. Each remark and comment it owns is linked back
 * to this action through applyActionInfo after creation. The Parcel constructor must read fields
 * in exactly the order writeToParcel writes them, including the type-dependent item between
 * updateTime and the remark array.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.DebugConstant;

import java.security.SecureRandom;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActionInfo extends AppSocialBase implements Parcelable {

    /**
     * Read once when the class loads; when true, the no-argument constructor generates random
     * content instead of leaving every field at its default.
     */
    private static final boolean debugMode = DebugConstant.useDebugData;


    /**
     * Server id from the "id" JSON key; in debug mode it is a random long rendered as text.
     */
    private String actionId;

    /**
     * Decides which one of articleInfo, sourceInfo, bookInfo or zhuantiInfo is parsed, serialized
     * and parcelled; the JSON and Parcel paths only ever fill the field that matches this value.
     */
    private int actionType;

    /**
     * Users attached to this action, read from "actionUserList"; stays null rather than empty when
     * the key is missing.
     */
    private AppUserActionRemarkInfo[] userActionRemarks;


    public static String[] columnNames = new String[] { "_id", "content" };


    /** 动作更新原因(暂不定义类型) */
    private String updateMessage;
    /** 动作更新时间 */
    private long updateTime;

    /** 文章 */
    private ArticleInfo articleInfo;

    /** 原刊信息 */
    private SourceInfo sourceInfo;

    /** 书信息 */
    private BookInfo bookInfo;

    /** 专题信息 */
    private ZhuantiInfo zhuantiInfo;

    /**
     * Full comment list from "commentList", null when absent; kept separate from the single
     * commentInfo below.
     */
    private AppUserCommentInfo[] commentList;
    private AppUserCommentInfo commentInfo;
    
    /**
     * Paging cursor from "next". After JSON parsing it is never null, because optString returns ""
     * for a missing key.
     */
    private String nextCursor;

    /**
     * With debug off every field keeps its Java default, so actionType is 0 but articleInfo is
     * null and hasContent() returns false.
     */
    public AppActionInfo() {
        if (debugMode) {
            SecureRandom random = new SecureRandom();
            actionId = String.valueOf(random.nextLong());
            // nextInt(3) yields only 0, 1 or 2, so debug data never uses type 4 and never sets
            // zhuantiInfo.
            actionType = random.nextInt(3);

            switch (actionType) {
            case 0:
                articleInfo = new ArticleInfo();
                break;
            case 1:
                sourceInfo = new SourceInfo();
                break;
            case 2:
                bookInfo = new BookInfo();
                break;
            default:
                break;
            }

            int i;
            // A count of 0 leaves userActionRemarks null instead of allocating an empty array,
            // matching the JSON path when the key is missing.
            int count = random.nextInt(10);
            if (count > 0) {
                userActionRemarks = new AppUserActionRemarkInfo[count];
                for (i = 0; i < count; i++) {
                    userActionRemarks[i] = new AppUserActionRemarkInfo();
                    // Each remark is linked back to this owning action once it exists.
                    userActionRemarks[i].applyActionInfo(this);
                }
            }
            count = random.nextInt(3);
            // The comment count is 0, 5 or 10; for example, nextInt(3) returning 2 gives 10
            // comments.
            count *= 5;
            if (count > 0) {
                commentList = new AppUserCommentInfo[count];
                for (i = 0; i < count; i++) {
                    commentList[i] = new AppUserCommentInfo();
                    commentList[i].applyActionInfo(this);
                }
            }
            
            commentInfo = new AppUserCommentInfo();
            commentInfo.applyActionInfo(this);
            
            // count still holds the comment count here, so only a full page of 10 comments gets a
            // next cursor; with 0 or 5 comments the cursor stays null.
            if (count == 10) {
                nextCursor = "next";
            }
        }
    }

    /**
     * Delegates to parseJson; jsonObject is dereferenced by every opt call, so it must not be
     * null.
     */
    public AppActionInfo(JSONObject jsonObject) {
        parseJson(jsonObject);
    }

    /**
     * Missing keys fall back to org.json defaults: "" for strings, 0 for numbers, and null for
     * objects and arrays. An object without "actionInfoType" is therefore type 0, and only
     * "articleInfo" is looked at.
     */
    private void parseJson(JSONObject jsonObject) {
        JSONObject obj;

        actionId = jsonObject.optString("id");

        actionType = jsonObject.optInt("actionInfoType");

        updateMessage = jsonObject.optString("updateMessage");

        updateTime = jsonObject.optLong("updateTime");

        // Only the item matching actionType is read; for example, type 2 ignores an "articleInfo"
        // key even if one is present.
        switch (actionType) {
        case 0:
            obj = jsonObject.optJSONObject("articleInfo");
            if (obj != null) {
                articleInfo = new ArticleInfo(obj);
            }
            break;
        case 1:
            obj = jsonObject.optJSONObject("sourceInfo");
            if (obj != null) {
                sourceInfo = new SourceInfo(obj);
            }
            break;
        case 2:
            obj = jsonObject.optJSONObject("bookInfo");
            if (obj != null) {
                bookInfo = new BookInfo(obj);
            }
            break;
        case 4:
            obj = jsonObject.optJSONObject("zhuantiInfo");
            if (obj != null) {
                zhuantiInfo = new ZhuantiInfo(obj);
            }
            break;
        default:
            break;
        }

        JSONArray array = jsonObject.optJSONArray("actionUserList");
        if (array != null) {
            int len = array.length();
            userActionRemarks = new AppUserActionRemarkInfo[len];
            for (int i = 0; i < len; i++) {
                userActionRemarks[i] = new AppUserActionRemarkInfo(array.optJSONObject(i));
                // Each remark is linked back to this action, the same as in the debug constructor.
                userActionRemarks[i].applyActionInfo(this);
            }
        }

        array = jsonObject.optJSONArray("commentList");
        if (array != null) {
            int len = array.length();
            commentList = new AppUserCommentInfo[len];
            for (int i = 0; i < len; i++) {
                commentList[i] = new AppUserCommentInfo(array.optJSONObject(i));
                commentList[i].applyActionInfo(this);
            }
        }

        // The standalone comment is linked to this action like the list entries.
        obj = jsonObject.optJSONObject("commentInfo");
        if (obj != null) {
            commentInfo = new AppUserCommentInfo(obj);
            commentInfo.applyActionInfo(this);
        }
        
        nextCursor = jsonObject.optString("next");
    }

    /**
     * Writes the same keys parseJson reads, so feeding the result back to
     * AppActionInfo(JSONObject) restores these fields. A JSONException is printed and the partly
     * filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", actionId);
            jsonObject.put("actionInfoType", actionType);
            jsonObject.put("updateMessage", updateMessage);
            jsonObject.put("updateTime", updateTime);

            // Only the item matching actionType is emitted, mirroring parseJson.
            switch (actionType) {
            case 0:
                if (articleInfo != null) {
                    jsonObject.put("articleInfo", articleInfo.toJson());
                }
                break;
            case 1:
                if (sourceInfo != null) {
                    jsonObject.put("sourceInfo", sourceInfo.toJson());
                }
                break;
            case 2:
                if (bookInfo != null) {
                    jsonObject.put("bookInfo", bookInfo.toJson());
                }
                break;
            case 4:
                if (zhuantiInfo != null) {
                    jsonObject.put("zhuantiInfo", zhuantiInfo.toJson());
                }
                break;
            default:
                break;
            }
            
            // A null array is skipped, so its key is absent; a non-null empty array still produces
            // an empty "actionUserList" array.
            if (userActionRemarks != null) {
                JSONArray jsonArray = new JSONArray();
                for (AppUserActionRemarkInfo remark : userActionRemarks) {
                    jsonArray.put(remark.toJson());
                }
                jsonObject.put("actionUserList", jsonArray);
            }

            if (commentList != null) {
                JSONArray jsonArray = new JSONArray();
                for (AppUserCommentInfo comment : commentList) {
                    jsonArray.put(comment.toJson());
                }
                jsonObject.put("commentList", jsonArray);
            }
            if (commentInfo != null) {
                jsonObject.put("commentInfo", commentInfo.toJson());
            }
            // A cursor parsed from JSON is "" rather than null, so it is written back as an empty
            // "next" value.
            if (nextCursor != null) {
                jsonObject.put("next", nextCursor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one side without the
     * other shifts every later read.
     */
    public AppActionInfo(Parcel parcel) {
        actionId = parcel.readString();

        actionType = parcel.readInt();

        updateMessage = parcel.readString();
        updateTime = parcel.readLong();

        // One Parcelable is read for types 0, 1, 2 and 4 and none for other types, matching the
        // switch in writeToParcel, which used the same actionType read just above.
        switch (actionType) {
        case 0:
            articleInfo = parcel.readParcelable(ArticleInfo.class.getClassLoader());
            break;
        case 1:
            sourceInfo = parcel.readParcelable(SourceInfo.class.getClassLoader());
            break;
        case 2:
            bookInfo = parcel.readParcelable(BookInfo.class.getClassLoader());
            break;
        case 4:
            zhuantiInfo = parcel.readParcelable(ZhuantiInfo.class.getClassLoader());
            break;
        default:
            break;
        }

        // readParcelableArray returns a plain Parcelable[], so copy into the typed array
        Parcelable[] remarks = parcel.readParcelableArray(AppUserActionRemarkInfo.class.getClassLoader());
        // Arrays.copyOf with a target class converts the element type; a null array written by
        // writeParcelableArray comes back as null and stays null.
        userActionRemarks = remarks == null ? null
                : Arrays.copyOf(remarks, remarks.length, AppUserActionRemarkInfo[].class);
        Parcelable[] comments = parcel.readParcelableArray(AppUserCommentInfo.class.getClassLoader());
        commentList = comments == null ? null
                : Arrays.copyOf(comments, comments.length, AppUserCommentInfo[].class);
        commentInfo = parcel.readParcelable(AppUserCommentInfo.class.getClassLoader());
        nextCursor = parcel.readString();
    }

    public String getActionId() {
        return actionId;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Returns the identifier of the attached item rather than display text: getItemId for articles
     * and sources, getId for books and zhuanti. It returns null when the type has no item or the
     * item is missing.
     */
    public String getTitle() {
        String title = null;
        switch (getActionType()) {
        case 0:
            if (getArticleInfo() != null) {
                title = getArticleInfo().getItemId();
            }
            break;
        case 1:
            if (getSourceInfo() != null) {
                title = getSourceInfo().getItemId();
            }
            break;
        case 2:
            if (getBookInfo() != null) {
                title = getBookInfo().getId();
            }
            break;
        case 4:
            if (getZhuantiInfo() != null) {
                title = getZhuantiInfo().getId();
            }
            break;
        default:
            break;
        }

        return title;
    }

    /**
     * True only for types 0, 1 and 2; type 4 counts as not valid here even though hasContent and
     * getTitle handle it.
     */
    public boolean isValidType() {
        return actionType < 3 && actionType >= 0;
    }

    /**
     * True when the item field matching actionType is non-null; any other type, such as 3, gives
     * false.
     */
    public boolean hasContent() {
        boolean isValid = false;

        switch (actionType) {
        case 0:
            if (articleInfo != null) {
                isValid = true;
            }
            break;
        case 1:
            if (sourceInfo != null) {
                isValid = true;
            }
            break;
        case 2:
            if (bookInfo != null) {
                isValid = true;
            }
            break;
        case 4:
            if (zhuantiInfo != null) {
                isValid = true;
            }
            break;
        default:
            break;
        }

        return isValid;
    }

    public int getActionType() {
        return actionType;
    }

    public ArticleInfo getArticleInfo() {
        return articleInfo;
    }

    public SourceInfo getSourceInfo() {
        return sourceInfo;
    }

    public BookInfo getBookInfo() {
        return bookInfo;
    }

    public AppUserActionRemarkInfo[] getUserActionRemarks() {
        return userActionRemarks;
    }

    /**
     * Replaces the array reference; the new entries are not passed through applyActionInfo here.
     */
    public void setUserActionRemarks(AppUserActionRemarkInfo[] remarks) {
        userActionRemarks = remarks;
    }

    public AppUserCommentInfo[] getCommentList() {
        return commentList;
    }
    
    public void setCommentList(AppUserCommentInfo[] comments) {
        commentList = comments;
    }

    public AppUserCommentInfo getCommentInfo() {
        return commentInfo;
    }
    
    public String getNextCursor() {
        return nextCursor;
    }

    /**
     * createFromParcel and newArray delegate to create and createArray, which call the Parcel
     * constructor and allocate the typed array.
     */
    public static final Parcelable.Creator<AppActionInfo> CREATOR = new Parcelable.Creator() {
        public AppActionInfo create(Parcel parcel) {
            return new AppActionInfo(parcel);
        }

        public AppActionInfo[] createArray(int size) {
            return new AppActionInfo[size];
        }

        @Override
        public AppActionInfo createFromParcel(Parcel parcel) {
            return create(parcel);
        }

        @Override
        public AppActionInfo[] newArray(int size) {
            return createArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the Parcel format read by AppActionInfo(Parcel); writeParcelable and
     * writeParcelableArray accept null, and the reader restores it as null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(actionId);
        out.writeInt(actionType);
        
        out.writeString(updateMessage);
        out.writeLong(updateTime);

        switch (actionType) {
        case 0:
            out.writeParcelable(articleInfo, flags);
            break;
        case 1:
            out.writeParcelable(sourceInfo, flags);
            break;
        case 2:
            out.writeParcelable(bookInfo, flags);
            break;
        case 4:
            out.writeParcelable(zhuantiInfo, flags);
            break;
        default:
            break;
        }
        out.writeParcelableArray(userActionRemarks, flags);
        out.writeParcelableArray(commentList, flags);
        out.writeParcelable(commentInfo, flags);
        out.writeString(nextCursor);
    }

    public ZhuantiInfo getZhuantiInfo() {
        return zhuantiInfo;
    }
}
