/*
 * Builds and sends the comment requests. These cover posting or replying (with an optional grade
 * and selected text), listing comments for a target or from a URL, listing the user's own
 * comments, deleting a comment, forwarding with an optional comment, and deleting or cancelling an
 * action. Each factory sets a type code and the fields that type reads. execute() turns targetType
 * into the id parameter name, builds the request for the type and calls sendResult. onComplete
 * parses replies into objects for notifyListener and falls back to onEvent(0, null); onEvent
 * reports types 57 and 59 as a SocialNotify through notifyError and logs forward statistics. With
 * DebugConstant.MOCK_DATA set, execute answers with generated objects, writes them to JSON files
 * and sends nothing.
 */
package com.netease.pris.social.trans;

import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.pris.DebugConstant;
import com.netease.pris.database.ManagerHeadline;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.data.AppMyComment;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.service.pris.PRISService;
import com.netease.util.FileUtil;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSocialCommentTransaction extends PSocialBaseTransaction {
    // share types whose forwards are not reported to the statistics
    private static final Set<Integer> noStatTypes = new HashSet<Integer>();

    static {
        // Membership is checked against shareType in both onEvent and onComplete before any share
        // statistic is logged.
        noStatTypes.add(15);
        noStatTypes.add(16);
        noStatTypes.add(27);
        noStatTypes.add(28);
        noStatTypes.add(29);
        noStatTypes.add(-1);
        noStatTypes.add(14);
        noStatTypes.add(8);
    }

    /**
     * Sent under the parameter name chosen from targetType, and for a forward it holds the source
     * id.
     */
    private String            targetId;

    /**
     * Picks the id parameter name in execute: 0 articleId, 1 sourceId, 2 bookId, 3 coverId, 4
     * topicId, 5 baoyueId, with any other value leaving the name null. It is also echoed back as
     * the count in type 57 and 59 results.
     */
    private int               targetType;

    /**
     * For types 31/53 a non-null value makes the post a reply; it is sent as cid when deleting and
     * as actionId for type 57, and echoed back as the title of type 57 results.
     */
    private String            commentId;

    private String            content;

    /**
     * Optional, and sent as cTopicId only when non-null; onComplete also attaches it to a posted
     * comment.
     */
    private String            topicId;

    /**
     * Added to the post body as "select" only when TextUtils reports it non-empty.
     */
    private String            selectText;

    /**
     * A complete URL requested as is by types 41 and 49.
     */
    private String            listUrl;

    private List<Integer>     shareAccounts;

    /**
     * Sent as sType through nameForType for forwards, and checked against noStatTypes before
     * logging.
     */
    private int               shareType;

    /**
     * Passed through unchanged to every PrisStatistic.logShare call.
     */
    private String            statExtra;

    /**
     * Sent as the actionType parameter for type 57 and echoed back in its results.
     */
    private int               actionType;

    /**
     * Defaults to 0, and is only put in the body when above 0.1, so non-graded posts carry no
     * grade.
     */
    private float             grade;

    /**
     * A forward with non-blank content sends two requests, so onComplete can run twice for type
     * 54; this flag lets only the first reply notify and log.
     */
    boolean                   prompted;

    protected PSocialCommentTransaction(int type) {
        super(type);
    }

    public static PSocialBaseTransaction ofListUrl(String url) {
        PSocialCommentTransaction trans = new PSocialCommentTransaction(41);
        trans.listUrl = url;
        return trans;
    }

    public static PSocialBaseTransaction ofComments(String targetId, int targetType) {
        PSocialCommentTransaction trans = new PSocialCommentTransaction(40);
        trans.targetId = targetId;
        trans.targetType = targetType;
        return trans;
    }

    public static PSocialBaseTransaction ofPostComment(
            String targetId, int targetType, String commentId,
            String content, String selectText, String topicId) {
        // A null commentId gives 31 and any other gives 53, but both share every branch; execute
        // chooses the reply or add endpoint from commentId itself.
        PSocialCommentTransaction trans = new PSocialCommentTransaction(
                commentId == null ? 31 : 53);
        trans.targetId = targetId;
        trans.targetType = targetType;
        trans.commentId = commentId;
        trans.content = content;
        trans.selectText = selectText;
        trans.topicId = topicId;

        return trans;
    }

    public static PSocialBaseTransaction ofGradedComment(
            String targetId, int targetType, String commentId, String content,
            float grade) {
        // Same type rule as ofPostComment, but with a grade and with no selected text or topic.
        PSocialCommentTransaction trans = new PSocialCommentTransaction(commentId == null ? 31 : 53);
        trans.targetId = targetId;
        trans.targetType = targetType;
        trans.commentId = commentId;
        trans.content = content;
        trans.grade = grade;
        return trans;
    }

    public static PSocialBaseTransaction ofForward(String sourceId, int sourceType,
            String content, List<Integer> shareAccounts, int shareType,
            String statExtra) {
        // Source id and type go into targetId and targetType so the same parameter-name mapping
        // applies to forwards.
        PSocialCommentTransaction trans = new PSocialCommentTransaction(54);
        trans.targetId = sourceId;
        trans.targetType = sourceType;
        trans.shareAccounts = shareAccounts;
        trans.content = content;
        trans.shareType = shareType;
        trans.statExtra = statExtra;
        return trans;
    }

    public static PSocialBaseTransaction ofDeleteAction(
            String targetId, int targetType, String commentId, int actionType) {
        // commentId here carries the id of the action to delete, which is sent as actionId.
        PSocialCommentTransaction trans = new PSocialCommentTransaction(57);
        trans.targetId = targetId;
        trans.targetType = targetType;
        trans.commentId = commentId;
        trans.actionType = actionType;
        return trans;
    }

    public static PSocialBaseTransaction ofCancelAction(
            String targetId, int targetType) {
        // Only the target is sent, and the result echoes targetId and targetType back.
        PSocialCommentTransaction trans = new PSocialCommentTransaction(59);
        trans.targetId = targetId;
        trans.targetType = targetType;
        return trans;
    }

    public static PSocialBaseTransaction ofDeleteComment(
            String targetId, int targetType, String commentId, String topicId) {
        PSocialCommentTransaction trans = new PSocialCommentTransaction(42);
        trans.targetId = targetId;
        trans.targetType = targetType;
        trans.commentId = commentId;
        trans.topicId = topicId;
        return trans;
    }

    public static PSocialBaseTransaction ofMyComments() {
        return new PSocialCommentTransaction(48);
    }

    public static PSocialBaseTransaction ofMyCommentsUrl(String url) {
        PSocialCommentTransaction trans = new PSocialCommentTransaction(49);
        trans.listUrl = url;
        return trans;
    }

    @Override
    public void execute() {
        PrisHttpRequest request = null;

        // debug build: answer with generated data instead of a request
        if (DebugConstant.MOCK_DATA) {
            List<AppUserCommentInfo> commentInfos = new LinkedList<AppUserCommentInfo>();
            JSONObject jobject = createDefaultResponse();
            AppUserCommentInfo value = null;
            switch (getType()) {
                case 31:
                case 53:
                    value = new AppUserCommentInfo();

                    try {
                        jobject.put("info", value.toJson());
                        FileUtil.saveFile("/sdcard/pris/comment_post.json",
                                false, jobject.toString().getBytes());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    notifyListener(0, value);
                    break;
                case 39:
                case 40:
                case 41:
                    JSONArray comments = new JSONArray();
                    for (int i = 0; i < 20; i++) {
                        value = new AppUserCommentInfo();
                        commentInfos.add(value);
                        comments.put(value.toJson());
                    }
                    try {
                        jobject.put("list", comments);
                        jobject.put("next", "http://test");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    FileUtil.saveFile("/sdcard/pris/comment_list.json", false,
                            jobject.toString().getBytes());
                    notifyListener(0, new SocialNotify(commentInfos,
                            "http://test"));
                    break;
                case 48:
                case 49:
                    JSONArray commentsNode = new JSONArray();
                    AppMyComment comment = null;
                    List<AppMyComment> values = new LinkedList<AppMyComment>();
                    for (int i = 0; i < 20; i++) {
                        comment = new AppMyComment();
                        values.add(comment);
                        commentsNode.put(comment.toJson());
                    }
                    try {
                        jobject.put("list", commentsNode);
                        jobject.put("next", "http://test");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    FileUtil.saveFile("/sdcard/pris/my_comment_list.json",
                            false, jobject.toString().getBytes());
                    notifyListener(0, new SocialNotify(values, "http://test"));
                    break;
                case 42:
                    FileUtil.saveFile("/sdcard/pris/comment_delete.json",
                            false, jobject.toString().getBytes());
                    notifyListener(0, this.commentId);
                    break;
                case 57: {
                    // Mirrors the shape onComplete produces for type 57: target as data,
                    // targetType as count, actionType as type and commentId as title.
                    SocialNotify result = new SocialNotify(targetId, null);
                    result.setCount(this.targetType);
                    result.setType(this.actionType);
                    result.setTitle(this.commentId);
                    notifyListener(0, result);
                    break;
                }
                case 59: {
                    SocialNotify result = new SocialNotify(targetId, null);
                    result.setCount(this.targetType);
                    notifyListener(0, result);
                    break;
                }
            }
            release();
            return;
        }

        String targetIdName = null;
        // The name is the key under which targetId is sent; for example targetType 2 sends
        // bookId=<targetId>, and an unlisted type leaves the name null.
        switch (targetType) {
            case 0:
                targetIdName = "articleId";
                break;
            case 1:
                targetIdName = "sourceId";
                break;
            case 4:
                targetIdName = "topicId";
                break;
            case 3:
                targetIdName = "coverId";
                break;
            case 2:
                targetIdName = "bookId";
                break;
            case 5:
                targetIdName = "baoyueId";
                break;
            default:
                break;
        }

        switch (getType()) {
            case 31:
            case 53: {
                // Replies go to commentReply with cid set, and new comments go to commentAdd; both
                // are POSTs with a JSON body.
                if (commentId != null) {
                    request = new PrisHttpRequest("/sns/info/commentReply.atom", THttpMethod.POST);
                    request.addUrlParam("cid", this.commentId);
                } else {
                    request = new PrisHttpRequest("/sns/info/commentAdd.atom", THttpMethod.POST);
                }
                request.addUrlParam(targetIdName, this.targetId);
                request.addUrlParam("r", String.valueOf("1"));
                if (this.topicId != null) {
                    request.addUrlParam("cTopicId", this.topicId);
                }

                JSONObject post = new JSONObject();
                try {
                    post.put("comment", this.content);
                    // The 0.1 threshold keeps the default grade of 0 out of the body while letting
                    // any real rating through.
                    if (grade > 0.1) {
                        post.put("grade", grade);
                    }
                    if (!TextUtils.isEmpty(PSocialCommentTransaction.this.selectText)) {
                        post.put("select", this.selectText);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The body always holds "comment", plus "grade" and "select" when they apply,
                // encoded with the platform charset.
                request.setEntity(new ByteArrayEntity(post.toString().getBytes()));
                break;
            }
            case 39:
            case 41:
                request = new PrisHttpRequest(this.listUrl);
                break;
            case 42:
                request = new PrisHttpRequest("/sns/info/commentDelete.atom");
                request.addUrlParam(targetIdName, this.targetId);
                request.addUrlParam("cid", this.commentId);
                if (this.topicId != null) {
                    request.addUrlParam("cTopicId", this.topicId);
                }
                break;
            case 48:
                request = new PrisHttpRequest("/sns/comment/getComments.atom");
                break;
            case 49:
                request = new PrisHttpRequest(this.listUrl);
                break;
            case 40: {
                request = new PrisHttpRequest("/sns/info/getComments.atom");
                request.addUrlParam(targetIdName, this.targetId);
                break;
            }
            case 54: {
                request = new PrisHttpRequest("/sns/info/forward.atom");
                request.addUrlParam(targetIdName, this.targetId);
                request.addUrlParam("sType", TableClassColumns.WeiboAccountColumn.nameForType(this.shareType));
                // Content that is blank after trim, such as "   ", skips this step, so only the
                // forward request is sent.
                if (!TextUtils.isEmpty(this.content) && this.content.trim().length() != 0) {
                    THttpRequest addRequest = new PrisHttpRequest("/sns/info/commentAdd.atom" + "?" +
                            "isShare=1", THttpMethod.POST);
                    addRequest.addUrlParam(targetIdName, this.targetId);
                    try {
                        JSONObject post = new JSONObject();
                        post.put("comment", this.content);
                        addRequest.setEntity(new ByteArrayEntity(post.toString().getBytes()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // This sends the comment request at once, and the forward request built above
                    // is sent by the final sendResult, so one transaction issues two requests.
                    sendResult(addRequest);
                }
                break;
            }
            case 57: {
                request = new PrisHttpRequest("/sns/info/deleteAction.atom");
                request.addUrlParam(targetIdName, this.targetId);
                request.addUrlParam("actionType",
                        String.valueOf(this.actionType));
                request.addUrlParam("actionId", this.commentId);
                break;
            }
            case 59: {
                request = new PrisHttpRequest("/sns/info/deleteAction.atom");
                request.addUrlParam(targetIdName, this.targetId);
                break;
            }
        }

        // Of all the types, only the own-comments list is marked verbose and signed, with the
        // current account id as its salt.
        switch (getType()) {
            case 48: {
                if (request != null) {
                    request.setVerbose(true);
                    request.setSigned(true);
                    request.setSalt(PRISService.getInstance().getAccountId());
                }
                break;
            }
        }

        sendResult(request);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.netease.pris.social.trans.PSocialBaseTransaction#onEvent(int, java
     * .lang.Object)
     */
    @Override
    protected void onEvent(int resultCode, Object result) {
        // Types 57 and 59 report through notifyError a SocialNotify carrying the target, plus any
        // String result as the second value, so the caller can tell which action was affected.
        switch (getType()) {
            case 57: {
                String resultId = null;
                if (result != null && result instanceof String) {
                    resultId = (String) result;
                }
                SocialNotify res = new SocialNotify(targetId, resultId);
                res.setCount(targetType);
                res.setType(actionType);
                res.setTitle(commentId);
                notifyError(0, res);
                break;
            }
            case 59:
                String resultId = null;
                if (result != null && result instanceof String) {
                    resultId = (String) result;
                }
                SocialNotify res = new SocialNotify(targetId, resultId);
                res.setCount(targetType);
                notifyError(0, res);
                break;
            default: {
                // Every other type goes to the base handling first; a forward whose shareType is
                // not excluded then logs its share with 0 as the third argument.
                super.onEvent(resultCode, result);
                if (getType() == 54 && !noStatTypes.contains(shareType)) {
                    switch (targetType) {
                        case 0:
                            PrisStatistic.logShare(targetId, TableClassColumns.WeiboAccountColumn.nameForType(25),
                                    0, 2,
                                    statExtra);
                            break;
                        case 1:
                            PrisStatistic.logShare(targetId, TableClassColumns.WeiboAccountColumn.nameForType(25),
                                    0, 0,
                                    statExtra);
                            break;
                        case 2:
                            // A book id that starts with "cl_" and ends with "_4", such as
                            // "cl_123_4", is logged with category 4, and any other book id with 1.
                            if (this.targetId.startsWith("cl_") && this.targetId.endsWith("_4")) {
                                PrisStatistic.logShare(targetId, TableClassColumns.WeiboAccountColumn.nameForType(25),
                                        0, 4,
                                        statExtra);
                            } else {
                                PrisStatistic.logShare(targetId, TableClassColumns.WeiboAccountColumn.nameForType(25),
                                        0, 1,
                                        statExtra);
                            }
                            break;
                    }
                }

                break;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.netease.pris.social.trans.PSocialBaseTransaction#onComplete(int
     * , java.lang.Object)
     */
    @Override
    protected void onComplete(int code, Object result) {
        if (result != null && result instanceof JSONObject) {
            JSONObject jResult = (JSONObject) result;
            switch (getType()) {
                case 31:
                case 53: {
                    // Without an "info" object the switch breaks out, and the method ends in
                    // onEvent(0, null).
                    JSONObject jComment = jResult.optJSONObject("info");
                    AppUserCommentInfo info = null;
                    if (jComment != null) {
                        info = new AppUserCommentInfo(jComment);
                        info.setExtraData(this.targetId);
                        // The target id and topic id are attached so the listener knows where the
                        // new comment belongs.
                        info.setExtra(this.topicId);
                        SocialNotify notify = new SocialNotify(info, null);
                        JSONObject prompt = jResult.optJSONObject("prompt");
                        if (prompt != null) {
                            // An optional "prompt" object is carried along as extra data.
                            notify.setExtra1(new AppPromptInfo(prompt));
                        }
                        notifyListener(0, notify);
                        // A successful post adds 1 to the headline counter for targetId, and a
                        // delete at type 42 subtracts 1.
                        ManagerHeadline.incrementHeadlineCounter(ContextUtil.getContext(), targetId, 1);
                        return;
                    }
                    break;
                }
                case 39: {
                    // Type 39 hands over the raw reply text together with the "next" link, without
                    // parsing the entries.
                    notifyListener(0,
                            new SocialNotify(jResult.toString(), jResult.optString("next")));
                    return;
                }
                case 40:
                case 41: {
                    List<AppUserCommentInfo> commentInfos = new LinkedList<AppUserCommentInfo>();
                    JSONArray comments = jResult.optJSONArray("list");
                    // A missing "list" still notifies, with an empty list and the "next" value.
                    if (comments != null) {
                        for (int i = 0, count = comments.length(); i < count; i++) {
                            commentInfos.add(new AppUserCommentInfo(
                                    comments.optJSONObject(i)));
                        }
                    }
                    notifyListener(0, new SocialNotify(commentInfos, jResult.optString("next")));
                    return;
                }
                case 48:
                case 49:
                    JSONArray myComments = null;
                    List<AppMyComment> values = new LinkedList<AppMyComment>();
                    AppMyComment appMyComment = null;
                    myComments = jResult.optJSONArray("list");
                    if (myComments != null) {
                        for (int i = 0, count = myComments.length(); i < count; i++) {
                            appMyComment = new AppMyComment(
                                    myComments.optJSONObject(i));
                            // Entries that fail isValid are dropped, so the delivered list can be
                            // shorter than the reply's array.
                            if (appMyComment.isValid()) {
                                values.add(appMyComment);
                            }
                        }
                    }
                    notifyListener(0, new SocialNotify(values, jResult.optString("next")));
                    return;
                case 42: {
                    // The reply body is not inspected; the deleted comment's id is what the
                    // listener receives.
                    notifyListener(0, this.commentId);
                    ManagerHeadline.incrementHeadlineCounter(ContextUtil.getContext(), targetId, -1);
                    return;
                }
                case 57: {
                    SocialNotify value = new SocialNotify(targetId, null);
                    value.setCount(targetType);
                    value.setType(actionType);
                    value.setTitle(commentId);
                    notifyListener(0, value);
                    return;
                }
                case 59: {
                    SocialNotify value = new SocialNotify(targetId, null);
                    value.setCount(targetType);
                    notifyListener(0, value);
                    return;
                }
                case 54: {
                    // Only the first reply for a forward gets here; it notifies with an
                    // AppPromptInfo, or with null when there is no prompt, and then logs with 1 as
                    // the third argument.
                    if (!prompted) {
                        prompted = true;
                        JSONObject prompt = jResult.optJSONObject("prompt");
                        if (prompt != null) {
                            notifyListener(0, new AppPromptInfo(prompt));
                        } else {
                            notifyListener(0, null);
                        }
                        if (!noStatTypes.contains(shareType)) {
                            switch (targetType) {
                                case 0:
                                    PrisStatistic.logShare(targetId, TableClassColumns.WeiboAccountColumn.nameForType(25),
                                            1, 2,
                                            statExtra);
                                    break;
                                case 1:
                                    PrisStatistic.logShare(targetId, TableClassColumns.WeiboAccountColumn.nameForType(25),
                                            1, 0,
                                            statExtra);
                                    break;
                                case 2:
                                    if (this.targetId.startsWith("cl_") && this.targetId.endsWith("_4")) {
                                        PrisStatistic.logShare(targetId, TableClassColumns.WeiboAccountColumn.nameForType(25),
                                                1, 4,
                                                statExtra);
                                    } else {
                                        PrisStatistic.logShare(targetId, TableClassColumns.WeiboAccountColumn.nameForType(25),
                                                1, 1,
                                                statExtra);
                                    }
                                    break;
                            }
                        }
                    }
                    return;
                }
            }
        }
        // Any result that is not a JSONObject, an unlisted type, or a post reply without "info"
        // ends here, so types 57 and 59 still report through their onEvent branches.
        onEvent(0, null);
    }
}
