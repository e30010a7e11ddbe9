package com.netease.pris.social.trans;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.data.AppLevelPromptInfo;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.service.pris.PRISService;

import org.json.JSONObject;

/**
 * User information. Type 12 is a user's full info with its level prompt, 11 a profile read from a
 * server-given URL, and 1 the plain info of a user.
 */
public class PSocialUserInfoTransaction extends PSocialBaseTransaction {

    private String userId;
    private String url;

    protected PSocialUserInfoTransaction(int type) {
        super(type);
    }

    /**
     * A null userId asks for the logged-in user.
     */
    public static PSocialUserInfoTransaction createUserInfo(String userId) {
        PSocialUserInfoTransaction trans = new PSocialUserInfoTransaction(12);
        trans.userId = userId;
        return trans;
    }

    public static PSocialUserInfoTransaction createAuthorInfo(String url) {
        PSocialUserInfoTransaction trans = new PSocialUserInfoTransaction(11);
        trans.url = url;
        return trans;
    }

    public static PSocialUserInfoTransaction createAuthorList(String userId) {
        PSocialUserInfoTransaction trans = new PSocialUserInfoTransaction(1);
        trans.userId = userId;
        return trans;
    }

    @Override
    public void execute() {
        PrisHttpRequest request;
        if (url != null) {
            request = new PrisHttpRequest(url);
        } else {
            request = new PrisHttpRequest("/user/get.atom");
            if (userId != null) {
                request.addUrlParam("userId", userId);
            }
        }
        // As for the timeline, requests about the logged-in user are signed with its account id.
        if (userId == null || userId.equals(PRISService.getInstance().getResolvedAccount())) {
            request.setSigned(true);
            request.setSalt(PRISService.getInstance().getAccountId());
        }
        sendResult(request);
    }

    @Override
    protected void onComplete(int code, Object result) {
        if (!(result instanceof JSONObject)) {
            notifyError(0, null);
            return;
        }
        JSONObject json = (JSONObject) result;
        JSONObject user = json.optJSONObject("userInfo");
        switch (getType()) {
            case 11: {
                JSONObject profile = json.optJSONObject("profileInfo");
                notifyListener(0, profile == null ? null : new AppUserProfileInfo(profile));
                break;
            }
            case 12: {
                SocialNotify notify = new SocialNotify(user == null ? null : new AppUserInfo(user), null);
                JSONObject prompt = json.optJSONObject("prompt");
                if (prompt != null) {
                    notify.setExtra1(new AppLevelPromptInfo(prompt));
                }
                notifyListener(0, notify);
                break;
            }
            default:
                notifyListener(0, user == null ? null : new AppUserInfo(user));
                break;
        }
    }
}
