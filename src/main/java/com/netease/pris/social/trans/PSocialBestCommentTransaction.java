/*
 * Fetches comments for an article, source or book and merges the best and all lists into one
 * notification. Both factories create type 128, so onComplete parses through parseBestResponse; a
 * type 129 instance would take the all-only path. With the social debug flag on, execute skips the
 * network and returns 20 generated comments, also writing them to a JSON file on external storage.
 */
package com.netease.pris.social.trans;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.pris.DebugConstant;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.util.FileUtil;

import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSocialBestCommentTransaction extends PSocialBaseTransaction {
    private int targetType;
    private String targetId;
    private String topicId;
    private int page;

    /**
     * Always true, so the debug branch in execute depends only on the social debug flag.
     */
    final boolean enabled = true;
    
    protected PSocialBestCommentTransaction(int type) {
        super(type);
    }
    
    public static PSocialBestCommentTransaction createWithPage(int type, String id, int page) {
        // The factory's type argument is the target kind, not the transaction type, which is fixed
        // at 128.
        PSocialBestCommentTransaction ret = new PSocialBestCommentTransaction(128);
        ret.targetType = type;
        ret.targetId = id;
        ret.page = page;
        return ret;
    }
    
    public static PSocialBestCommentTransaction createWithTopic(int type, String id, String topic) {
        PSocialBestCommentTransaction ret = new PSocialBestCommentTransaction(128);
        ret.targetType = type;
        ret.targetId = id;
        ret.topicId = topic;
        return ret;
    }

    @Override
    public void execute() {
        if (DebugConstant.DEBUG_SOCIAL && enabled) {
            List<AppUserCommentInfo> comments = new LinkedList<AppUserCommentInfo>();
            // The generated response has a list and a next link and is saved to
            // /sdcard/pris/comment_list.json before the listener is notified.
            JSONObject json = createDefaultResponse();
            
            JSONArray array = new JSONArray();
            for (int i = 0; i < 20; i++) {
                AppUserCommentInfo info = new AppUserCommentInfo();
                comments.add(info);
                array.put(info.toJson());
            }
            
            try {
                json.put("list", array);
                json.put("next", "http://test");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            FileUtil.saveFile("/sdcard/pris/comment_list.json", false, json.toString().getBytes());
            SocialNotify rst = new SocialNotify(comments, "http://test");
            SecureRandom r = new SecureRandom();
            r.setSeed(System.currentTimeMillis());
            // The count is a random 0, 1 or 2, filling the same slot that parseBestResponse fills
            // with the best-list size.
            rst.setCount(r.nextInt(3));
            notifyListener(0, rst);
            release();
        } else {
            String uri = null;
            // Target kind 0, 1 or 2 selects the URL parameter name articleId, sourceId or bookId;
            // other values leave it null.
            switch (targetType) {
            case 0:
                uri = "articleId";
                break;
            case 1:
                uri = "sourceId";
                break;
            case 2:
                uri = "bookId";
                break;
            default:
                break;
            }
            
            PrisHttpRequest req = new PrisHttpRequest("/sns/info/getBestComments.atom");
            req.addUrlParam(uri, targetId);
            // The cTopicId parameter is sent only when a topic was given, as by createWithTopic.
            if (topicId != null) {
                req.addUrlParam("cTopicId", topicId);
            }
            sendResult(req);
        }
    }
    
    @Override
    protected void onEvent(int id, Object msg) {
        super.onEvent(id, msg);
    }

    @Override
    protected void onComplete(int httpRespCode, Object rst) {
        switch (getType()) {
        case 128:
            parseBestResponse(rst);
            break;
        case 129:
            parseAllResponse(rst);
            break;
        }
    }
    
    private void parseBestResponse(Object rst) {
        // A missing or non-object response is turned into an error through onEvent.
        if (rst == null || !(rst instanceof JSONObject)) {
            onEvent(0, null);
            return;
        }
        JSONObject base = (JSONObject)rst;
        JSONObject best = base.optJSONObject("best");
        
        List<AppUserCommentInfo> comments = null;
        if (best != null && best.optJSONArray("list") != null) {
            JSONArray list = best.optJSONArray("list");
            int n = list.length();
            comments = new LinkedList<AppUserCommentInfo>();
            for (int i = 0; i < n; i++) {
                JSONObject temp = list.optJSONObject(i);
                comments.add(new AppUserCommentInfo(temp));
            }
        }
        
        // Recorded before the all list is appended, so the listener can tell that the first
        // bestCount entries are best comments: 3 best and 10 all give a 13-entry list with count
        // 3.
        final int bestCount = comments == null ? 0 : comments.size();
        
        JSONObject all = base.optJSONObject("all");
        String next = null;
        if (comments == null) {
            comments = new LinkedList<AppUserCommentInfo>();
        }
        if (all != null) {
            // optString returns an empty string when next is absent; without an all object, next
            // stays null.
            next = all.optString("next");
            
            JSONArray list = all.optJSONArray("list");
            if (list != null) {
                int n = list.length();
                for (int i = 0; i < n; i++) {
                    JSONObject temp = list.optJSONObject(i);
                    comments.add(new AppUserCommentInfo(temp));
                }
            }
        }
        
        SocialNotify rs = new SocialNotify(comments, next);
        rs.setCount(bestCount);
        notifyListener(0, rs);
    }
    
    private void parseAllResponse(Object rst) {
        if (rst == null || !(rst instanceof JSONObject)) {
            onEvent(0, null);
            return;
        }
        JSONObject base = (JSONObject)rst;
        JSONObject all = base.optJSONObject("all");
        String next = all.optString("next");
        // Unlike the best path, the all object is passed on as a raw JSON string rather than as
        // parsed comments.
        SocialNotify rs = new SocialNotify(all.toString(), next);
        notifyListener(0, rs);        
    }
}
