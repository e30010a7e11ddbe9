/*
 * Sends one of four requests to the /2 user and friendship endpoints, chosen by the type set in
 * each factory method. execute builds a GET or POST for that type and sends it. onResult parses
 * the reply per type and notifies the listener, and onError wraps failures in an ErrDescrip. The
 * friend list is fetched in pages: parseFriends adds each page to a shared list and calls execute
 * again with the next cursor, then sorts, caches and reports. A cached list is returned instead,
 * without a network call, unless forceNetwork is set.
 */
package com.netease.service.mblog.sina;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.AsyncTransaction;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.social.data.AppUserFriends;
import com.netease.pris.util.FileUtils;
import com.netease.pris.util.Util;
import com.netease.service.mblog.base.BaseTransaction;
import com.netease.service.mblog.base.ErrDescrip;
import com.netease.service.mblog.base.LoginResult;
import com.netease.social.utils.ChinesePinyinUtils;
import com.netease.social.utils.Utils;
import com.netease.util.BaseUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTransaction extends BaseTransaction {

    /**
     * Holds the uid for info and follow requests, and the source uid for the follow check.
     */
    String userId;
    String targetId;
    boolean cacheResult;
    /**
     * Position of the next friend page. It starts at 0 and is moved forward from next_cursor.
     */
    int cursor;
    /**
     * The number of friends to fetch. It limits both the page size and when paging stops.
     */
    int totalCount;
    boolean forceNetwork;
    /**
     * Loaded once, when the transaction is built. Its user name names the friend cache file.
     */
    LoginResult account;
    /**
     * Collects every page across repeated execute calls. It is created when the first page
     * arrives.
     */
    List<AppUserFriends> friends;

    public UserTransaction(int type) {
        super(type);
        account=ManagerWeiboAccount.getLoginResult(3);
    }

    // type 4099: user info
    public static UserTransaction newUserInfo(String userId,boolean cache)
    {
        UserTransaction t=new UserTransaction(4099);
        t.userId=userId;
        t.cacheResult=cache;
        return t;
    }

    // type 4100: follow
    public static UserTransaction newFollow(String userId1)
    {
        UserTransaction t=new UserTransaction(4100);
        t.userId=userId1;
        return t;
    }
    // type 4102: friend list
    public static UserTransaction newFriendList(int followers_count,boolean forceNetwork)
    {
        UserTransaction trans=new UserTransaction(4102);
        trans.totalCount=followers_count;
        trans.forceNetwork = forceNetwork;
        return trans;
    }
    // type 4101: follow check
    public static UserTransaction newFollowCheck(String sourceId, String targetId)
    {
        UserTransaction trans=new UserTransaction(4101);
        trans.userId=sourceId;
        trans.targetId=targetId;
        return trans;
    }

    @Override
    public void onError(int errCode, String errMsg) {
        ErrDescrip d=SinaService.getInstance().parseError(errCode, errMsg);
        notifyError(d.code, d);
    }

    @Override
    public void onResult(String jsonString) {
        switch (getType()) {
            case 4101:
                // Any parse failure counts as not following, not as an error.
                boolean following=isFollowing(jsonString);
                notifyListener(0, Boolean.valueOf(following));
                break;
            case 4099:
                LoginResult ret=parseUserInfo(jsonString);
                if(ret!=null)
                {
                    NTLog.e("UserTransaction", ret.getToken()+"|"+ret.getTokenSecret()+"|"+ret.getDisplayName());
                    // The current OAuth token and secret go into the account and alias fields.
                    // BlogTransaction reads the credentials back from those same fields.
                    ret.setAccount(SinaService.getInstance().getOAuth().token);
                    ret.setAlias(SinaService.getInstance().getOAuth().tokenSecret);
                    if(cacheResult)
                    {
                        // Only results built with cache set are passed to saveAccount.
                        saveAccount(ret);
                    }else {
                        // Non-cached results are marked with status 1<<2|1, which is 5.
                        ret.setStatus(1<<2|1);
                    }
                    notifyListener(0, ret); 
                }else {
                    notifyError(-1, new ErrDescrip(3, -1,null,null));
                }
                break;
            case 4100:
                // A successful follow carries no data.
                notifyListener(0, null);
                break;
            case 4102:
                // The listener is notified inside parseFriends, possibly after more pages have
                // been fetched.
                parseFriends(jsonString);
                break;
            default:
                break;
        }
    }

    @Override
    public void execute() {
        THttpRequest request=null;
        switch (getType()) {
            case 4101:
                request=buildFollowCheckRequest();
                break;
            case 4099:
                request = buildUserInfoRequest();
                break;
            case 4100:
                request = buildFollowRequest();
                break;
            case 4102:
            {
                //从缓存读取
                if(!forceNetwork)
                {
                    List<AppUserFriends> cacheFriends = loadFriendsCache();
                    // Any non-null cache, even an empty list, is reported without a network
                    // request.
                    if (cacheFriends != null) {
                        notifyListener(0, cacheFriends);
                        release();
                        return;
                    }
                }
                request=buildFriendsRequest();
                break;
            } 
            default:
                break;
        }
        // An unknown type, or a follow request whose body could not be built, leaves request null,
        // so nothing is sent and no listener is notified.
        if(!isCancelled() && request!=null) sendRequest(request);
    }

    private void saveFriendsCache(List<AppUserFriends> friends) {
        // The whole folder is deleted before writing, so only the most recently saved account's
        // friend file remains.
        String friendCacheDir = CacheManagerEx.getWeiboCacheDir() + "sina/";
        File dirFile = new File(friendCacheDir);
        if(dirFile.exists()) {
            FileUtils.renameAndDelete(dirFile);
        }
        dirFile.mkdirs();
        // The file is named after the account's user name, the same key loadFriendsCache reads.
        Utils.saveObjectToFile(friends, friendCacheDir + account.getUserName());
    }

    private List<AppUserFriends> loadFriendsCache() {
        String cachePath = CacheManagerEx.getWeiboCacheDir() + "sina/" + account.getUserName();
        File file = new File(cachePath);
        if(file.exists()) {
            Object object = Utils.readObjectFromFile(cachePath);
            // Anything that is not a List counts as no cache.
            if(object == null || !(object instanceof List)) {
                return null;
            } else {
                List<AppUserFriends> friends = (List<AppUserFriends>) object;
                if(friends.size() > 0) {
                    AppUserFriends friend = friends.get(0);
                    // A list whose first entry has an empty getUserId2 is rejected, so execute
                    // fetches from the network instead.
                    if(friend.getUserId2() == null || friend.getUserId2().length() == 0) {
                        NTLog.log("Sina.UserTransaction", "cache user uid is NULL");
                        friends = null;
                    }
                }
                return friends;
            }
        } else {
            return null;
        }
    }

    private void sortByPinyin(List<AppUserFriends> friends) {
        Collections.sort(friends, new Comparator<AppUserFriends>() {
            @Override
            public int compare(AppUserFriends lhs,
                               AppUserFriends rhs) {
                // The arguments are passed as (rhs, lhs), so the sort gives the reverse of
                // comparePinyin's order for (lhs, rhs).
                return ChinesePinyinUtils.comparePinyin(ContextUtil.getContext(),rhs.getScreenName(), lhs.getScreenName());
            }
        });
    }

    private LoginResult parseUserInfo(String jsonRet)
    {
        LoginResult ret=new LoginResult(3);
        try {
            JSONObject  jsonObj=new JSONObject(jsonRet);
            // Fields are stored as the code maps them: id as user name, name as token, screen_name
            // as token secret, the domain-based profile address as refresh token and
            // profile_image_url as display name. An empty name falls back to screen_name.
            ret.setUserName(BaseUtil.normalize(jsonObj.optString("id")));
            ret.setToken(BaseUtil.normalize(jsonObj.optString("name")));
            ret.setTokenSecret(BaseUtil.normalize(jsonObj.optString("screen_name")));
            ret.setRefreshToken("http://weibo.com/"+BaseUtil.normalize(jsonObj.optString("domain")));
            ret.setDisplayName(BaseUtil.normalize(jsonObj.optString("profile_image_url")));
            if(Util.isNullOrEmpty(ret.getToken()))
            {
                ret.setToken(ret.getTokenSecret());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ret=null;
        }
        return ret;
    }
    private boolean isFollowing(String jsonRet)
    {
        boolean following=false;
        try {
            JSONObject  jsonObj=new JSONObject(jsonRet);
            JSONObject obj=jsonObj.optJSONObject("source");
            // A reply with no "source" object throws here; the exception is caught and the result
            // is false.
            following=obj.optBoolean("following");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return following;
    }
    private void parseFriends(String jsonRet)
    {
        try {
            JSONObject jsonObj=new JSONObject(jsonRet);
            JSONArray userList=jsonObj.optJSONArray("users");
            if(friends == null) {
                friends = new ArrayList<AppUserFriends>();
            }
            if(userList != null) {
                // next_cursor is 0 when absent, and 0 ends paging.
                int nextCursor = jsonObj.optInt("next_cursor");
                for (int i = 0; i < userList.length(); i++)
                {
                    JSONObject item = userList.getJSONObject(i);
                    String screenName = item.optString("screen_name");
                    AppUserFriends f = new AppUserFriends();
                    f.setAccountType(2);
                    f.setUserId(item.optString("id"));
                    f.setScreenName(screenName);
                    f.setGroupName(ChinesePinyinUtils.toPinyinInitial(ContextUtil.getContext(),screenName));
                    f.setNote(ChinesePinyinUtils.toPinyin(ContextUtil.getContext(),screenName));
                    f.setAvatar(item.optString("profile_image_url"));
                    String genderss = item.optString("gender");
                    // Gender mapping: "m" gives 1, "f" gives 0, and anything else, including an
                    // empty value, gives 2.
                    int gender = 2;
                    if(genderss != null) {
                        if(genderss.equals("m")){
                            gender = 1;
                        } else if(genderss.equals("f")){
                            gender = 0;
                        } else {
                            gender = 2;
                        }
                    }
                    f.setGenderCode(gender);
                    friends.add(f);
                }
                //继续请求
                if(nextCursor < totalCount && nextCursor > 0) {
                    cursor = nextCursor;
                    // This call builds and sends the next page request. The listener is notified
                    // only once, after the last page.
                    execute();
                } else {
                    sortByPinyin(friends);
                    saveFriendsCache(friends);
                    notifyListener(0, friends);
                }
            } else {
                // With no users array, the friends collected so far are cached and reported
                // without sorting.
                saveFriendsCache(friends);
                notifyListener(0, friends);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(-1, new ErrDescrip(3, -1,null,null));
        }
    }
    private THttpRequest buildUserInfoRequest()
    { 
        StringBuffer sb=new StringBuffer(SinaService.getInstance().buildUrl("/2/users/show.json"));
        // The token and uid are appended without URL encoding.
        sb.append("?access_token=").append(SinaService.getInstance().getOAuth().token);
        sb.append("&uid=").append(userId);
        return new THttpRequest(sb.toString(), THttpMethod.GET);
    }
    private THttpRequest buildFollowCheckRequest()
    {
        StringBuffer sb=new StringBuffer(SinaService.getInstance().buildUrl("/2/friendships/show.json"));
        sb.append("?access_token=").append(SinaService.getInstance().getOAuth().token);
        sb.append("&source_id=").append(userId);
        sb.append("&target_id=").append(targetId);
        return new THttpRequest(sb.toString(), THttpMethod.GET);
    }

    private THttpRequest buildFriendsRequest()
    {
        String url=SinaService.getInstance().buildUrl("/2/friendships/friends.json");
        // The stored account is read again here instead of using the field. Its account field is
        // sent as access_token, and its token (the name saved by parseUserInfo) as screen_name.
        LoginResult account = ManagerWeiboAccount.getLoginResult(3);
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", account.getAccount()));
        params.add(new BasicNameValuePair("screen_name", account.getToken()));
        // The page size never exceeds 200 or the remaining count: totalCount 250 with cursor 200
        // gives 50.
        String reqCount = String.valueOf(Math.min(totalCount-cursor,200));
        params.add(new BasicNameValuePair("count", reqCount));
        params.add(new BasicNameValuePair("cursor", String.valueOf(cursor)));
        String paramStr = URLEncodedUtils.format(params, "utf-8");
        url = url + "?" + paramStr;
        return new THttpRequest(url, THttpMethod.GET);
    }
    private THttpRequest buildFollowRequest()
    {
        String url = SinaService.getInstance().buildUrl("/2/friendships/create.json"); 
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("access_token",SinaService.getInstance().getOAuth().token));
        list.add(new BasicNameValuePair("uid", userId));
        UrlEncodedFormEntity formEntity;
        try {
            formEntity = new UrlEncodedFormEntity(list, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Returning null means execute sends nothing.
            return null;
        }
        THttpRequest request=new THttpRequest(url, THttpMethod.POST);
        request.setEntity(formEntity);
        return request;
    }
}
