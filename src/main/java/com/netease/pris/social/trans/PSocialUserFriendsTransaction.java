package com.netease.pris.social.trans;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.data.AppUserFriendFollowInfo;
import com.netease.service.pris.PRISService;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The logged-in user's friend list (type 52), used to pick friends to mention.
 */
public class PSocialUserFriendsTransaction extends PSocialBaseTransaction {

    protected PSocialUserFriendsTransaction(int type) {
        super(type);
    }

    public static PSocialUserFriendsTransaction create() {
        return new PSocialUserFriendsTransaction(52);
    }

    @Override
    public void execute() {
        PrisHttpRequest request = new PrisHttpRequest("/sns/friendship/getFriends.atom");
        request.setSigned(true);
        request.setSalt(PRISService.getInstance().getAccountId());
        sendResult(request);
    }

    @Override
    protected void onComplete(int code, Object result) {
        if (!(result instanceof JSONObject)) {
            notifyError(0, null);
            return;
        }
        List<AppUserFriendFollowInfo> friends = new LinkedList<AppUserFriendFollowInfo>();
        JSONArray array = ((JSONObject) result).optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    friends.add(new AppUserFriendFollowInfo(item));
                }
            }
        }
        notifyListener(0, new SocialNotify(friends, null));
    }
}
