/*
 * Parses a user's action page: upload count and link, uploaded books, and a filtered list of
 * actions. Both lists are LinkedLists and are always non-null once a non-null JSON object is
 * given.
 */
package com.netease.pris.social.data;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUserActionInfo extends AppSocialBase {

    private int uploadBookCount;

    private String uploadBookLink;

    private List<BookInfo> uploadBookList;

    private List<AppActionInfo> actionList;

    public AppUserActionInfo(JSONObject jsonObject) {

        // A null argument leaves both lists null and the count 0.
        if (jsonObject != null) {
            uploadBookCount = jsonObject.optInt("uploadbookcount");
            uploadBookLink = jsonObject.optString("uploadbooklink");

            JSONArray array = jsonObject.optJSONArray("uploadbooklist");
            uploadBookList = new LinkedList<BookInfo>();
            if (array != null) {
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    uploadBookList.add(new BookInfo(array.optJSONObject(i)));
                }
            }

            array = jsonObject.optJSONArray("list");
            actionList = new LinkedList<AppActionInfo>();
            if (array != null) {
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    AppActionInfo actionInfo = new AppActionInfo(array.optJSONObject(i));
                    // Keeps every action outside types 0 to 2, including type 4 whether or not
                    // zhuantiInfo is set, and drops a type 0 to 2 action with no item; for
                    // example, a type 1 action missing "sourceInfo" is skipped.
                    if (!actionInfo.isValidType() || actionInfo.hasContent()) {
                        actionList.add(actionInfo);
                    }
                }
            }
        }
    }

    public List<BookInfo> getUploadBookList() {
        return uploadBookList;
    }

    public int getUploadBookCount() {
        return uploadBookCount;
    }

    public List<AppActionInfo> getActionList() {
        return actionList;
    }
    
    /**
     * Replaces the list reference directly; the filter in the constructor is not applied to it.
     */
    public void setActionList(List<AppActionInfo> array) {
        actionList = array;
    }
}
