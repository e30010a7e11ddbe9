/*
 * Lists, pages and creates discussion topics for a book chapter. Each factory fixes one of three
 * transaction types, and execute builds the matching request: a GET for a chapter's topic list, a
 * GET of a given URL for a further page, or a POST with a JSON title and content body. onComplete
 * parses the reply by the same type.
 */
package com.netease.pris.social.trans;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserTopicCommentInfo;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class PSocialBookTopicTransaction extends PSocialBaseTransaction {
    String bookId;
    String chapterId;
    String title;
    String content;
    String topicUrl;

    protected PSocialBookTopicTransaction(int type) {
        super(type);
    }
    
    public static PSocialBookTopicTransaction createTopicList(String bookId, String chapterId) {
        PSocialBookTopicTransaction ret = new PSocialBookTopicTransaction(0xa0);
        ret.bookId = bookId;
        ret.chapterId = chapterId;
        return ret;
    }
    
    /**
     * The URL is used as given, such as the next link returned with an earlier page, so no bookId
     * or chapterId is added.
     */
    public static PSocialBookTopicTransaction createByUrl(String topicUrl) {
        PSocialBookTopicTransaction ret =  new PSocialBookTopicTransaction(0xa1);
        ret.topicUrl = topicUrl;
        return ret;
    }
    
    public static PSocialBookTopicTransaction createTopic(String bookId, String chapterId, String title, String content) {
        PSocialBookTopicTransaction ret = new PSocialBookTopicTransaction(0xa2);
        ret.bookId = bookId;
        ret.chapterId = chapterId;
        ret.title = title;
        ret.content = content;
        return ret;
    }
    
    
    @Override
    public void execute() {
        PrisHttpRequest req = null;
        
        switch (getType()) {
        case 0xa0:
            req = new PrisHttpRequest("/sns/info/getTopics.atom");
            req.addUrlParam("bookId", bookId);
            req.addUrlParam("chapterId", chapterId);
            break;
        case 0xa1:
            req = new PrisHttpRequest(this.topicUrl);
            break;
        case 0xa2:
            req = new PrisHttpRequest("/sns/info/topicAdd.atom", THttpMethod.POST);
            req.addUrlParam("bookId", bookId);
            req.addUrlParam("chapterId", chapterId);
            // The title and content travel as a JSON body, while bookId and chapterId stay in the
            // URL.
            try {
                JSONObject json = new JSONObject();
                json.put("title", title);
                json.put("content", content);
                req.setEntity(new ByteArrayEntity(json.toString().getBytes()));
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while building the body drops the request so the check below reports
                // an error.
                req = null;
            }
            break;
        }
        // A null request, from a failed body or a type matching no case, is reported as an error
        // and the transaction is released without sending.
        if (req == null) {
            notifyError(0, null);
            release();
        } else {
            sendResult(req);
        }
    }

    @Override
    protected void onComplete(int httpRespCode, Object rst) {
        if (rst == null || !(rst instanceof JSONObject)) {
            onEvent(0, null);
            return;
        }
        JSONObject base = (JSONObject)rst;
        SocialNotify rs = null;
        switch (getType()) {
        case 0xa0:
        // Both list types share one reply shape, so a first page and a page fetched by URL parse
        // the same way.
        case 0xa1:
            {
                JSONObject all = base.optJSONObject("all");
                int unreadCount = 0;
                List<AppUserTopicCommentInfo> topics = new LinkedList<AppUserTopicCommentInfo>();
                int count = 0;
                String next = null;
                if (all != null) {
                    // The count sent on is totalcount from the server, not the size of this page's
                    // list.
                    count = all.optInt("totalcount");
                    next = all.optString("next");
                    
                    JSONArray temp = all.optJSONArray("list");
                    if (temp != null) {
                        int size = temp.length();
                        for (int i = 0; i < size; i++) {                
                            AppUserTopicCommentInfo info = new AppUserTopicCommentInfo(temp.optJSONObject(i));
                            topics.add(info);
                            
                            // Topics with status 1 are tallied and sent in the type slot: 5 topics
                            // with 2 at status 1 give setType(2).
                            if (info.getStatus() == 1) {
                                unreadCount++;
                            }
                        }
                    }
                }

                rs = new SocialNotify(topics, next);
                rs.setCount(count);
                rs.setType(unreadCount);
                notifyListener(0, rs);
            }
            break;
        case 0xa2:
            // The created topic and an optional prompt are read independently; either may be
            // missing and is then passed on as null.
            JSONObject info = base.optJSONObject("info");
            AppUserTopicCommentInfo ui = info == null ? null : new AppUserTopicCommentInfo(info);
            info = base.optJSONObject("prompt");
            AppPromptInfo ai = info == null ? null : new AppPromptInfo(info);
            rs = new SocialNotify();
            rs.setSender(ui);
            rs.setExtra1(ai);
            notifyListener(0, rs);
            break;
        }
    }
}
