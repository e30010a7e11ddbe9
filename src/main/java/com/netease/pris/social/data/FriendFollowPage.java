package com.netease.pris.social.data;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One group of a find-friends reply: its type and name, the friends of this page, the group's
 * total and the cursor of its next page.
 */
public class FriendFollowPage {

    public static class PageCursor {
        private String nextUrl;

        public PageCursor(String nextUrl) {
            this.nextUrl = nextUrl;
        }

        public String getNextUrl() {
            return nextUrl;
        }
    }

    private int type;
    private String groupName;
    private int friendCount;
    private List<AppUserFriendFollowInfo> friends = new LinkedList<AppUserFriendFollowInfo>();
    private PageCursor pageCursor;

    /**
     * A missing "next" leaves the cursor null, so paging stops.
     */
    public FriendFollowPage(JSONObject json) {
        type = json.optInt("type");
        groupName = json.optString("name");
        friendCount = json.optInt("count");
        JSONArray list = json.optJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item != null) {
                    friends.add(new AppUserFriendFollowInfo(item));
                }
            }
        }
        String next = json.optString("next", null);
        if (next != null && next.length() > 0) {
            pageCursor = new PageCursor(next);
        }
    }

    public int getType() {
        return type;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public List<AppUserFriendFollowInfo> getFriends() {
        return friends;
    }

    public PageCursor getPageCursor() {
        return pageCursor;
    }
}
