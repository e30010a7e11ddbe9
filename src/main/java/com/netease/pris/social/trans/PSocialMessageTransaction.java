package com.netease.pris.social.trans;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.http.Entities.FilePart;
import com.netease.http.Entities.MultipartEntity;
import com.netease.http.Entities.Part;
import com.netease.pris.DebugConstant;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.PrivateMessageInfo;
import com.netease.pris.social.data.PrivateMessageUser;
import com.netease.pris.social.db.ManagerSocialMessage;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.VersionUtils;
import com.netease.service.pris.PRISService;
import com.netease.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries out every private-message request; the type code chosen by each factory method picks the
 * endpoint in execute() and how onComplete() reads the reply.
 */
public class PSocialMessageTransaction extends PSocialBaseTransaction {

    /**
     * Full request URL, used as given by type 14, whose reply is parsed the same way as type 13's.
     */
    private String url;
    private String userId;
    /**
     * Used as maxTime for type 44 and as sinceTime for type 45. It also bounds the local-store
     * query when server results are merged in onComplete().
     */
    private long time;
    // 0: initial; 1: log file still to be uploaded; 2: log uploaded or not needed, send the message
    private int sendState = 0;
    private PrivateMessageInfo messageInfo;
    private boolean uploadLog = false;
    /**
     * Set from the "url" field of the log-upload reply. It goes into the message only when
     * non-empty.
     */
    private String attachmentUrl = null;

    private String content;
    private int type5;
    private String infoId;

    private String source;
    private String tag;

    protected PSocialMessageTransaction(int type) {
        super(type);
    }

    public static PSocialBaseTransaction getUsers() {
        return new PSocialMessageTransaction(13);
    }

    public static PSocialBaseTransaction setAllRead() {
        return new PSocialMessageTransaction(263);
    }

    public static PSocialBaseTransaction fromUrl(String url) {
        PSocialMessageTransaction transaction = new PSocialMessageTransaction(
                14);
        transaction.url = url;
        return transaction;
    }

    public static PSocialBaseTransaction getPeer(String userId) {
        PSocialMessageTransaction transaction = new PSocialMessageTransaction(
                43);
        transaction.userId = userId;
        return transaction;
    }

    public static PSocialBaseTransaction getPeerBefore(String userId, long time) {
        PSocialMessageTransaction transaction = new PSocialMessageTransaction(
                44);
        transaction.userId = userId;
        transaction.time = time;
        return transaction;
    }

    public static PSocialBaseTransaction getPeerSince(String userId, long time) {
        PSocialMessageTransaction transaction = new PSocialMessageTransaction(
                45);
        transaction.userId = userId;
        transaction.time = time;
        return transaction;
    }

    public static PSocialBaseTransaction sendMessage(String userId, PrivateMessageInfo messageInfo,
            boolean uploadLog, String source, String tag) {
        PSocialMessageTransaction transaction = new PSocialMessageTransaction(
                46);
        transaction.userId = userId;
        transaction.messageInfo = messageInfo;
        transaction.uploadLog = uploadLog;
        // Only with uploadLog does sending take two passes through execute(): the log upload
        // first, then the message itself.
        if (uploadLog)
            transaction.sendState = 1;
        else 
            transaction.sendState = 2;
        transaction.source = source;
        transaction.tag = tag;
        return transaction;
    }

    public static PSocialBaseTransaction deleteMessage(String userId, PrivateMessageInfo messageInfo) {
        PSocialMessageTransaction transaction = new PSocialMessageTransaction(
                47);
        transaction.userId = userId;
        transaction.messageInfo = messageInfo;
        return transaction;
    }

    public static PSocialBaseTransaction deleteSession(String userId) {
        PSocialMessageTransaction transaction = new PSocialMessageTransaction(
                15);
        transaction.userId = userId;
        return transaction;
    }

    /**
     * Builds the request for the current type and hands it to sendResult(). Paths that send
     * nothing must call release() themselves.
     */
    @Override
    public void execute() {
        // Test mode never touches the network. It notifies listeners with generated objects and
        // writes sample JSON to external storage.
        if (DebugConstant.USE_TEST_DATA) {
            JSONObject json = super.createDefaultResponse();
            JSONArray jsonList = new JSONArray();
            try {
                switch (getType()) {
                case 13:
                case 14: {
                    List<PrivateMessageUser> arrayList = new LinkedList<PrivateMessageUser>();
                    for (int i = 0; i < 15; i++) {
                        PrivateMessageUser user = new PrivateMessageUser();
                        arrayList.add(user);
                        jsonList.put(user.toJson());
                    }
                    SocialNotify info = new SocialNotify(arrayList, "http://test");
                    notifyListener(0, info);
                    json.put("list", jsonList);
                    json.put("next", "http://test");
                    FileUtil.saveFile("/sdcard/pris/message_users.json", false, json.toString()
                            .getBytes());
                }
                    break;
                case 43:
                case 44:
                case 45: {
                    List<PrivateMessageInfo> arrayList = new LinkedList<PrivateMessageInfo>();
                    for (int i = 0; i < 15; i++) {
                        PrivateMessageInfo info = new PrivateMessageInfo();
                        arrayList.add(info);
                        jsonList.put(info.toJson());
                    }
                    notifyListener(0, arrayList);
                    json.put("list", jsonList);
                    FileUtil.saveFile("/sdcard/pris/user_messages.json", false, json.toString()
                            .getBytes());
                }
                    break;
                case 46: {
                    PrivateMessageInfo info = new PrivateMessageInfo();
                    json.put("info", info.toJson());
                    SocialNotify notify = new SocialNotify(info, null);
                    // This test path still dereferences messageInfo, so type 46 needs a non-null
                    // message even here.
                    notify.setTitle(messageInfo.getPmId());
                    messageInfo.markFailed();
                    notifyListener(0, notify);
                    FileUtil.saveFile("/sdcard/pris/send_message.json", false, json.toString()
                            .getBytes());
                }
                    break;
                case 47:
                    notifyListener(0, messageInfo);
                    FileUtil.saveFile("/sdcard/pris/delete_message.json", false, json.toString()
                            .getBytes());
                    break;
                case 15:
                    notifyListener(0, userId);
                    FileUtil.saveFile("/sdcard/pris/delete_message_session.json", false, json
                            .toString().getBytes());
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // No request was sent, so nothing else would end this transaction.
            release();
        } else {
            PrisHttpRequest request = null;
            switch (getType()) {
            case 13:
                request = new PrisHttpRequest("/sns/message/getUsers.atom");
                break;
            case 14:
                request = new PrisHttpRequest(url);
                break;
            case 43:
                request = new PrisHttpRequest("/sns/message/getPeer.atom");
                // Every getPeer variant asks for pages of 25 messages.
                request.addUrlParam("count", "25");
                request.addUrlParam("userId", userId);
                break;
            case 44:
                request = new PrisHttpRequest("/sns/message/getPeer.atom");
                request.addUrlParam("userId", userId);
                request.addUrlParam("count", "25");
                // Type 44 pages with maxTime, while type 45 uses sinceTime. Both take the same
                // time field.
                request.addUrlParam("maxTime", String.valueOf(time));
                break;
            case 45:
                request = new PrisHttpRequest("/sns/message/getPeer.atom");
                request.addUrlParam("userId", userId);
                request.addUrlParam("count", "25");
                request.addUrlParam("sinceTime", String.valueOf(time));
                break;
            case 46: {
                // First pass of a send with log upload. The multipart field name is "Filedata" and
                // the file name is "pris_log.zip".
                if (uploadLog && sendState == 1) {
                    FilePart part = null;
                    try {
                        File logfile = null;
                        if (NTLog.hasLogFile("pris_log.zip")) {
                            logfile = NTLog.getLogFile("pris_log.zip");
                        }
                        if (logfile != null)
                        part = new FilePart("Filedata",
                                "pris_log.zip",
                                logfile,
                                "application/zip",
                                null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (part == null) {
                        // No log to upload, so send the message on its own.
                        sendState = 2;
                        execute();
                        return;
                    }
                    request = new PrisHttpRequest("/sns/info/upload.atom",
                            THttpMethod.POST);
                    MultipartEntity entity = new MultipartEntity(new Part[] {
                        part
                    });
                    request.setEntity(entity);
                } else {
                    // Either the only pass or the second pass, reached after onComplete() sets
                    // sendState to 2.
                    request = new PrisHttpRequest("/sns/message/sendTo.atom",
                            THttpMethod.POST);
                    request.addUrlParam("userId", userId);
                    request.addUrlParam("r", "1");
                    request.addUrlParam("tag", tag);
                    JSONObject content = new JSONObject();
                    try {
                        // The attachment URL and the device description are sent only when a log
                        // upload has returned a URL.
                        if (!TextUtils.isEmpty(attachmentUrl)) {
                            content.put("url", attachmentUrl);
                            Context ctx = ContextUtil.getContext();
                            String screenSize = PhoneUtil.getScreenSizeText(ctx);
                            String channel = AndroidUtil.getVersionName(ctx);
                            content.put(
                                    "device",
                                    String.format("(%s; %s/%s; PRIS/%s)", screenSize, Build.MODEL,
                                            VersionUtils.getSystemVersion(), channel));
                        }
                        if (messageInfo != null) {
                            content.put("content", messageInfo.getContent());
                            content.put("type", messageInfo.getMessageType());
                            // Only message types 0, 1 and 2 carry an "infoid", taken from the
                            // article, source or book respectively. Other types send none.
                            switch (messageInfo.getMessageType()) {
                            case 0:
                                content.put("infoid", messageInfo.getArticle().getItemId());
                                break;
                            case 1:
                                content.put("infoid", messageInfo.getSource().getItemId());
                                break;
                            case 2:
                                content.put("infoid", messageInfo.getBook().getId());
                                break;
                            }
                        } else {
                            content.put("content", this.content);
                            content.put("type", type5);
                            content.put("infoid", infoId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // getBytes() without a charset encodes with the platform default charset.
                    ByteArrayEntity entity = new ByteArrayEntity(content.toString().getBytes());
                    request.setEntity(entity);
                }
            }
                break;
            case 47:
                // A read message is removed only from the local store: no request is sent, so this
                // path must notify and release itself.
                if (messageInfo.isRead()) {
                    ManagerSocialMessage.deleteMessage(userId, messageInfo);
                    notifyListener(0, messageInfo);
                    release();
                    return;
                }
                request = new PrisHttpRequest("/sns/message/deleteMessage.atom");
                request.addUrlParam("messageId", messageInfo.getPmId());
                break;
            case 15:
                request = new PrisHttpRequest("/sns/message/deleteSession.atom");
                request.addUrlParam("userId", userId);
                // Local messages are deleted before the request goes out, so they are gone even if
                // the server call fails.
                ManagerSocialMessage.deleteAllMessages(userId);
                break;
            case 263:
                request = new PrisHttpRequest("/sns/user/setAllMsgRead.json");
                break;
            }
            // Only type 13 is signed, with the current account id as salt.
            switch (getType()) {
            case 13:
                if (null != request) {
                    request.setVerbose(true);
                    request.setSigned(true);
                    String uid = PRISService.getInstance().getAccountId();
                    request.setSalt(uid);
                }
                break;
            }
            sendResult(request);
        }
    }

    /**
     * For type 46, stores the message locally, marks it synced and reports it through
     * notifyError(), then records share statistics. A String response becomes the notification
     * title. All other types defer to the base class.
     */
    @Override
    protected void onEvent(int code, Object response) {
        if (getType() == 46) {
            ManagerSocialMessage.insertMessage(userId, messageInfo);
            messageInfo.markSynced();
            SocialNotify info = new SocialNotify(messageInfo, null);
            if (null != response && response instanceof String) {
                info.setTitle((String) response);
            }
            notifyError(code, info);
            // The third logShare argument is 0 on this path and 1 on the success path in
            // onComplete(). The fourth depends on message type and, for books, on the id pattern.
            switch (messageInfo.getMessageType()) {
            case 0:
                PrisStatistic.logShare(messageInfo.getArticle().getItemId(),
                        TableClassColumns.WeiboAccountColumn.nameForType(26),
                        0,
                        2, source);
                break;
            case 1:
                PrisStatistic.logShare(messageInfo.getSource().getItemId(),
                        TableClassColumns.WeiboAccountColumn.nameForType(26),
                        0,
                        0, source);
                break;
            case 2:
                String bookSchema = messageInfo.getBook().getId();
                // For example, "cl_123_4" matches this pattern and "cl_123" does not.
                if (bookSchema != null && bookSchema.startsWith("cl_")
                        && bookSchema.endsWith("_4"))
                    PrisStatistic
                            .logShare(messageInfo.getBook().getId(),
                                    TableClassColumns.WeiboAccountColumn.nameForType(26),
                                    0,
                                    4, source);
                else
                    PrisStatistic.logShare(messageInfo.getBook().getId(),
                            TableClassColumns.WeiboAccountColumn.nameForType(26),
                            0,
                            1, source);
                break;
            }
        } else {
            super.onEvent(code, response);
        }
    }

    /**
     * Replies that are not JSONObject, and cases that break instead of returning, end in
     * onEvent(0, null).
     */
    @Override
    protected void onComplete(int code, Object response) {
        if (null != response && response instanceof JSONObject) {
            JSONObject json = (JSONObject) response;
            switch (getType()) {
            case 13:
            case 14: {
                JSONArray jsonList = json.optJSONArray("list");
                List<PrivateMessageUser> list = new LinkedList<PrivateMessageUser>();
                if (null != jsonList) {
                    int length = jsonList.length();
                    for (int i = 0; i < length; i++) {
                        list.add(new PrivateMessageUser(jsonList.optJSONObject(i)));
                    }
                }
                // optString() yields "" when "next" is absent.
                SocialNotify info = new SocialNotify(list, json.optString("next"));
                notifyListener(0, info);
            }
                return;
            case 15:
                notifyListener(0, userId);
                return;
            case 43:
            case 44:
            case 45: {
                List<PrivateMessageInfo> list = new LinkedList<PrivateMessageInfo>();
                String title = json.optString("title");
                JSONArray jsonList = json.optJSONArray("list");
                if (null != jsonList) {
                    int length = jsonList.length();
                    for (int i = 0; i < length; i++) {
                        PrivateMessageInfo info = new PrivateMessageInfo(jsonList.optJSONObject(i));
                        list.add(info);
                    }
                    // Local messages are merged only when the server returned at least one. Type
                    // 45 never merges.
                    if (length > 0) {
                        List<PrivateMessageInfo> local = null;
                        switch (getType()) {
                        case 44:
                            // The first server message's time and the requested maxTime bound the
                            // local query. Type 43 passes 0 as the second bound.
                            local = ManagerSocialMessage.queryMessages(userId, list.get(0)
                                    .getTime(), time);
                            break;
                        case 43:
                            local = ManagerSocialMessage.queryMessages(userId, list.get(0)
                                    .getTime(), 0);
                            break;
                        }
                        // insertSorted() needs a non-empty list, which length > 0 guarantees here.
                        if (null != local && local.size() > 0) {
                            for (PrivateMessageInfo messageInfo : local) {
                                insertSorted(messageInfo, list);
                            }
                        }
                    } else {
                        // With an empty server page, types 43 and 44 fall back to local messages,
                        // appended unsorted.
                        List<PrivateMessageInfo> local = null;
                        switch (getType()) {
                        case 43:
                        case 44:
                            local = ManagerSocialMessage.queryMessages(userId, 0, time);
                            break;
                        }
                        if (null != local && local.size() > 0) {
                            list.addAll(local);
                        }
                    }
                }
                SocialNotify info = new SocialNotify(list, null);
                info.setTitle(title);
                notifyListener(0, info);
            }
                return;
            case 46: {
                // The log upload has finished. sendState must become 2 before re-queuing;
                // otherwise execute() would upload the log again.
                if (uploadLog && sendState == 1) {
                    attachmentUrl = json.optString("url");
                    sendState = 2;
                    // The same instance runs again with the sendTo request and is not released in
                    // between.
                    getEngine().submit(this);
                    return;
                }
                // Without an "info" object, the reply goes to onEvent() like a failure.
                JSONObject jsonInfo = json.optJSONObject("info");
                if (null != jsonInfo) {
                    // The local copy is removed, and listeners get the server's version. The old
                    // pmId is passed as the title so they can match it.
                    ManagerSocialMessage.deleteMessage(userId, messageInfo);
                    SocialNotify info = new SocialNotify(new PrivateMessageInfo(jsonInfo), null);
                    JSONObject appPrompt = json.optJSONObject("prompt");
                    if (null != appPrompt) {
                        info.setExtra1(new AppPromptInfo(appPrompt));
                    }
                    info.setTitle(messageInfo.getPmId());
                    messageInfo.markFailed();
                    notifyListener(0, info);

                    switch (messageInfo.getMessageType()) {
                    case 0:
                        PrisStatistic.logShare(messageInfo.getArticle().getItemId(),
                                TableClassColumns.WeiboAccountColumn.nameForType(26),
                                1,
                                2, source);
                        break;
                    case 1:
                        PrisStatistic.logShare(messageInfo.getSource().getItemId(),
                                TableClassColumns.WeiboAccountColumn.nameForType(26),
                                1,
                                0, source);
                        break;
                    case 2:
                        String bookSchema = messageInfo.getBook().getId();
                        if (bookSchema != null && bookSchema.startsWith("cl_")
                                && bookSchema.endsWith("_4"))
                            PrisStatistic.logShare(bookSchema,
                                    TableClassColumns.WeiboAccountColumn.nameForType(26),
                                    1,
                                    4, source);
                        else
                            PrisStatistic.logShare(bookSchema,
                                    TableClassColumns.WeiboAccountColumn.nameForType(26),
                                    1,
                                    1, source);
                        break;
                    }
                    return;
                }
            }
                // Falls through to onEvent(0, null).
                break;
            case 47:
                notifyListener(0, messageInfo);
                return;
            case 263:
                // Listeners are notified, and onEvent(0, null) still runs afterwards.
                notifyListener(0, null);
                break;
            }
        }
        onEvent(0, null);
    }

    /**
     * Inserts value into a list already ordered ascending by compareTo. The list must not be
     * empty, since its first and last elements are read. A value equal to the last element goes at
     * the end, and one equal to the first goes at the front.
     */
    private static <T extends Comparable<T>> void insertSorted(T value, List<T> list) {
        if (value.compareTo(list.get(list.size() - 1)) >= 0) {
            list.add(value);
        } else if (value.compareTo(list.get(0)) <= 0) {
            list.add(0, value);
        } else {
            int i;
            // This always stops before the last index because the first branch ruled out value >=
            // last. For example, 4 in [1, 3, 5] stops at i = 2, giving [1, 3, 4, 5].
            for (i = 1; value.compareTo(list.get(i)) > 0; i++)
                ;
            list.add(i, value);
        }
    }
}
