/*
 * Parses comment responses in which each post is a JSON object keyed by floor number. Each post
 * becomes a NewComment whose floors are ordered from highest to lowest. A NewComment can also hold
 * a URL for floors that were left out, the first missing floor, and a null placeholder marking
 * where those floors belong. The outer constructor picks the response layout from the type
 * constant.
 */
package com.netease.pris.atom.data;

import android.text.TextUtils;

import com.netease.pris.atom.ATOMUpdated;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewComments {

    /**
     * Keys added to each comment JSON: the parsed time of its "t" value and its floor number.
     */
    public static final String LOCAL_TIME = "pris_l_time";
    public static final String FLOOR_NUM = "pris_floor_num";
    public static final int TYPE_GET_ALL = 1;
    public static final int TYPE_GET_HIDDEN = 2;
    public static final int TYPE_POST = 3;

    public static class NewComment {
        /**
         * Set only from the "NAN" key; it may be an empty string, which hasHiddenFloor treats as
         * no hidden floors.
         */
        String mHiddenUrl;
        int mHiddenFloor;
        List<JSONObject> mComments;

        /**
         * Keeps the given list itself, so later changes by either side are shared.
         */
        public NewComment(String url, int firstFloorNum, List<JSONObject> cmts) {
            mHiddenUrl = url;
            mHiddenFloor = firstFloorNum;
            mComments = cmts;
        }

        /**
         * Every key except "NAN" must be an integer floor; an entry whose key does not parse or
         * whose value is not an object is skipped after its stack trace is printed. With no keys
         * the list stays empty and the URL null.
         */
        public NewComment(JSONObject json) {
            mComments = new ArrayList<JSONObject>();
            Iterator<String> keys = json.keys();
            if (keys == null || !keys.hasNext()) {
                return;
            }
            List<Integer> floorNumList = new ArrayList<Integer>();
            List<NewCommentCompare> compareList = new LinkedList<NewCommentCompare>();
            do {
                String key = keys.next();
                if ("NAN".equals(key)) {
                    mHiddenUrl = json.optString("NAN");
                } else {
                    try {
                        JSONObject comment = json.optJSONObject(key);
                        String t = comment.optString("t");
                        if (!TextUtils.isEmpty(t)) {
                            ATOMUpdated updated = new ATOMUpdated();
                            updated.setValue(t);
                            comment.put(LOCAL_TIME, updated.getTime());
                        }
                        int floorNum = Integer.parseInt(key);
                        floorNumList.add(floorNum);
                        comment.put(FLOOR_NUM, floorNum);
                        compareList.add(new NewCommentCompare(floorNum, comment));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } while (keys.hasNext());

            // 排序
            Collections.sort(compareList);
            for (NewCommentCompare compare : compareList) {
                mComments.add(compare.getNewComment());
            }
            // 判断缺失的楼层
            if (mHiddenUrl != null) {
                Collections.sort(floorNumList);
                if (floorNumList.size() > 0) {
                    // Walks the floors upward, expecting each one to be one more than the last.
                    // With 1, 2, 5, 6 the check fails at 5, so mHiddenFloor stays 3 and a null
                    // goes in at index 4 - 2 = 2, giving 6, 5, null, 2, 1. Without a gap it ends
                    // one past the highest floor.
                    mHiddenFloor = floorNumList.get(0) + 1;
                    for (int i = 1; i < floorNumList.size(); i++) {
                        int floorNum = floorNumList.get(i);
                        if (mHiddenFloor != floorNum) {
                            mComments.add(mComments.size() - i, null);
                            break;
                        }
                        mHiddenFloor = floorNum + 1;
                    }
                }
            }
        }

        public String getHiddenUrl() {
            return mHiddenUrl;
        }

        public int getHiddenFloor() {
            return mHiddenFloor;
        }

        public boolean hasHiddenFloor() {
            return mHiddenUrl != null && mHiddenUrl.length() > 0;
        }

        public List<JSONObject> getFloors() {
            return mComments;
        }

        public String toJSONString() {
            JSONArray array = new JSONArray();
            for (JSONObject json : mComments) {
                array.put(json);
            }
            return array.toString();
        }

        private static class NewCommentCompare implements Comparable<NewCommentCompare> {
            int mFloor;
            JSONObject mNewComment;

            public NewCommentCompare(int floor, JSONObject newComment) {
                mFloor = floor;
                mNewComment = newComment;
            }

            public JSONObject getNewComment() {
                return mNewComment;
            }

            @Override
            public int compareTo(NewCommentCompare another) {
                // Never returns 0; floors come from distinct JSON keys, so ties do not arise.
                return mFloor < another.mFloor ? 1 : -1;
            }
        }
    }

    private int mCode;
    private String mReason;

    private int mPrcount;
    private int mPtcount;
    private String mNextUrl;
    private LinkedList<NewComment> mList;

    /**
     * TYPE_GET_ALL and TYPE_POST read counts, the next link and a "newPosts" array, and leave the
     * list null when that array is missing. TYPE_GET_HIDDEN always creates the list and adds one
     * NewComment from "b" if it is present. Other types set only the code and reason.
     */
    public NewComments(JSONObject json, int type) {
        mCode = json.optInt("code");
        mReason = json.optString("reason");
        switch (type) {
        case TYPE_GET_ALL:
        case TYPE_POST:
            mPrcount = json.optInt("prcount");
            mPtcount = json.optInt("ptcount");
            mNextUrl = json.optString("next");
            JSONArray array = json.optJSONArray("newPosts");
            if (array != null) {
                int count = array.length();
                mList = new LinkedList<NewComment>();
                for (int i = 0; i < count; i++) {
                    JSONObject single = array.optJSONObject(i);
                    mList.add(new NewComment(single));
                }
            }
            break;
        case TYPE_GET_HIDDEN:
            mList = new LinkedList<NewComment>();
            json = json.optJSONObject("b");
            if (json != null) {
                mList.add(new NewComment(json));
            }
            break;
        }
    }

    public int getCode() {
        return mCode;
    }

    public boolean hasError() {
        return mCode < 0;
    }

    public String getReason() {
        return mReason;
    }

    public int getPrcount() {
        return mPrcount;
    }

    public int getPtcount() {
        return mPtcount;
    }

    public String getNextUrl() {
        return mNextUrl;
    }

    public LinkedList<NewComment> getComments() {
        return mList;
    }

    /**
     * Creates the list on first use, since some responses leave it null.
     */
    public void addNewComment(NewComment newComment) {
        if(mList==null){
            mList = new LinkedList<NewComments.NewComment>();
        }
        mList.add(newComment);
    }

}
