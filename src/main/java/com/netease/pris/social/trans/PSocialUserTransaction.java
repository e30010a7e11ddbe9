package com.netease.pris.social.trans;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.data.AppUserFriendFollowInfo;
import com.netease.service.pris.PRISService;

import org.json.JSONObject;

/**
 * Follows (type 27) or unfollows (type 28) a user. A follow answers with the new relation, an
 * unfollow with the user id.
 */
public class PSocialUserTransaction extends PSocialBaseTransaction {

    private String userId;

    protected PSocialUserTransaction(int type) {
        super(type);
    }

    public static PSocialUserTransaction createFollow(String userId) {
        PSocialUserTransaction trans = new PSocialUserTransaction(27);
        trans.userId = userId;
        return trans;
    }

    public static PSocialUserTransaction createUnfollow(String userId) {
        PSocialUserTransaction trans = new PSocialUserTransaction(28);
        trans.userId = userId;
        return trans;
    }

    @Override
    public void execute() {
        PrisHttpRequest request = new PrisHttpRequest(getType() == 27 ? "/sns/friendship/follow.atom"
                : "/sns/friendship/unfollow.atom", THttpMethod.POST);
        request.addUrlParam("userId", userId);
        request.setSigned(true);
        request.setSalt(PRISService.getInstance().getAccountId());
        sendResult(request);
    }

    @Override
    protected void onComplete(int code, Object result) {
        if (!(result instanceof JSONObject)) {
            onEvent(0, null);
            return;
        }
        if (getType() == 27) {
            JSONObject info = ((JSONObject) result).optJSONObject("info");
            notifyListener(0, info == null ? null : new AppUserFriendFollowInfo(info));
        } else {
            notifyListener(0, userId);
        }
    }

    /**
     * A failure carries the user id as the notify title, as the follow callbacks expect.
     */
    @Override
    protected void onEvent(int code, Object msg) {
        SocialNotify notify = new SocialNotify(null, msg instanceof String ? (String) msg : null);
        notify.setTitle(userId);
        notifyError(code, notify);
    }
}
