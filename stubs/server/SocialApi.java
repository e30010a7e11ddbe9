// Stand-in for the app's social API on the Atom/XML host (the PSocial*Transaction requests of
// SocialService, and the phone sign-up's code request of PAccountSetupStepOne/Two): user profiles,
// the action timeline, following, private messages, comments and their praise, phone register,
// bind and password reset with an SMS code issued and checked here, the notice settings, uploads, the replies to my
// comments (/sns/comment/getComments.atom: {list:[{actionInfo: my comment's action, commentInfo: the reply}]}, as
// AppMyComment reads them), the remark names I gave users (updateRemark.atom, getMyRemarked.atom: MyRemarked). It
// answers from the catalogue's users (account.json, users.json) and comments; what the app changes
// (follows, messages, comments, praise, settings, accounts registered) is kept in memory for the
// run. "Me" is the user signed in last (Catalogue.me). JSON keys as AppUserInfo,
// AppUserFriendFollowInfo, AppActionInfo/BookInfo, PrivateMessageUser/PrivateMessageInfo,
// AppUserCommentInfo, AppNewMessage and AppUserSetting read them; a refusal is an HTTP 400 with
// {"resCode","resDesc"} (the transactions take any JSON answer with status 200 as success).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

import static server.Catalogue.n;
import static server.Catalogue.s;
import static server.JsonApi.ok;

class SocialApi {

    /** How long an SMS code stays good, in seconds (the "validity" of the code request's answer). */
    static final int VALIDITY = 600;

    private final Catalogue c;
    /** Private messages: PMID, from, to, content, messageType, infoid, time, read. */
    private final List<JsonObject> messages = new ArrayList<JsonObject>();
    /** "userId/commentId" of each praise. */
    private final Set<String> praised = ConcurrentHashMap.newKeySet();
    /** User id -> (user id -> the remark name that user gave). */
    private final Map<String, Map<String, String>> remarks = new ConcurrentHashMap<String, Map<String, String>>();
    /** What was uploaded (/sns/info/upload.atom), served back at /upload/<index>. */
    private final List<byte[]> uploads = new ArrayList<byte[]>();
    private final SecureRandom random = new SecureRandom();
    private long lastTime;
    private int nextId;

    SocialApi(Catalogue catalogue) {
        c = catalogue;
        for (JsonObject u : c.users) {
            if (u.has("messages")) {
                for (JsonElement e : u.getAsJsonArray("messages")) {
                    JsonObject m = e.getAsJsonObject();
                    message(s(u, "userId"), s(m, "to"), s(m, "content"), 3, "", m.get("time").getAsLong());
                }
            }
        }
    }

    void register(Map<String, Handler> r) {
        r.put("/user/get.atom", this::user);
        r.put("/sns/user/updateInfoByParam.atom", this::updateProfile);
        r.put("/sns/info/getAction.atom", this::timeline);
        r.put("/sns/info/getMasterAction.atom", this::masterActions);
        r.put("/sns/friendship/follow.atom", q -> follow(q, true));
        r.put("/sns/friendship/unfollow.atom", q -> follow(q, false));
        r.put("/sns/friendship/getFriends.atom", this::friends);
        r.put("/sns/message/getUsers.atom", this::peers);
        r.put("/sns/message/getPeer.atom", this::peerMessages);
        r.put("/sns/message/sendTo.atom", this::send);
        r.put("/sns/message/deleteMessage.atom", this::deleteMessage);
        r.put("/sns/message/deleteSession.atom", this::deleteSession);
        r.put("/sns/user/setAllMsgRead.json", this::allRead);
        r.put("/sns/info/checkUnread.atom", this::unread);
        r.put("/sns/info/getComments.atom", this::comments);
        r.put("/sns/comment/getComments.atom", this::repliesToMe);
        r.put("/sns/friendship/updateRemark.atom", this::updateRemark);
        r.put("/sns/friendship/getMyRemarked.atom", this::myRemarks);
        r.put("/sns/info/getBestComments.atom", this::bestComments);
        r.put("/sns/info/commentAdd.atom", this::postComment);
        r.put("/sns/info/commentReply.atom", this::postComment);
        r.put("/sns/info/commentDelete.atom", this::deleteComment);
        r.put("/sns/info/praiseOnComment.atom", this::praise);
        r.put("/captcha/image.atom", this::captchaImage);
        r.put("/sns/auth/getVerificationCode.atom", this::sendCode);
        r.put("/sns/auth/verifyCode.atom", this::verifyCode);
        r.put("/sns/register/mobile.atom", this::registerMobile);
        r.put("/sns/auth/updateMobilePwd.atom", this::resetPassword);
        r.put("/sns/auth/bindToMobile.atom", this::bindMobile);
        r.put("/sns/setting/get.atom", this::settings);
        r.put("/sns/setting/set.atom", this::settings);
        r.put("/sns/info/upload.atom", this::upload);
        r.put("/upload/", this::uploaded);
    }

    static Res refuse(int code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("resCode", code);
        o.addProperty("resDesc", desc);
        return Res.text(400, "application/json", Catalogue.GSON.toJson(o));
    }

    private JsonObject me() {
        return c.user(c.me);
    }

    /** A time stamp later than every one handed out before, so that posts keep their order. */
    private synchronized long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    private static JsonObject body(Req q) {
        JsonElement e = JsonParser.parseString(q.text().isEmpty() ? "{}" : q.text());
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    // ---- users ----

    /** A user's record (userInfo, and its profileInfo at the top for a profile asked by address); no userId: me. */
    Res user(Req q) {
        String id = q.param("userId");
        JsonObject u = c.user(id.isEmpty() ? c.me : id);
        // a guest who signed in has its own record, "guest-" + its name
        String guest = id.startsWith("guest-") && c.guests.contains(id.substring(6)) ? id.substring(6) : null;
        if (u == null && guest == null) {
            return null;
        }
        JsonObject info = c.userInfo(u, guest);
        JsonObject o = ok("userInfo", info);
        o.add("profileInfo", info.get("profileInfo"));
        return Res.json(o);
    }

    Res updateProfile(Req q) {
        if (q.param("nickname").trim().isEmpty()) {
            return refuse(400, "昵称不能为空");
        }
        JsonObject u = me();
        u.addProperty("nickname", q.param("nickname").trim());
        if (!q.param("gender").isEmpty()) {
            u.addProperty("gender", Integer.parseInt(q.param("gender")));
        }
        return Res.json(ok("userInfo", c.userInfo(u, null)));
    }

    /** A user as the friend lists carry one (AppUserFriendFollowInfo, nested layout). */
    private JsonObject friend(JsonObject u) {
        JsonObject info = c.userInfo(u, null), f = new JsonObject();
        f.addProperty("userId", s(u, "userId"));
        f.addProperty("accountType", 1);
        f.addProperty("nickname", s(u, "nickname"));
        f.addProperty("avatar", "");
        f.addProperty("gender", n(u, "gender"));
        f.add("socialInfo", info.get("socialInfo"));
        f.add("socialRelInfo", info.get("socialRelInfo"));
        return f;
    }

    /** Follow (answer: the user with the new relation) or unfollow another known user. */
    Res follow(Req q, boolean on) {
        JsonObject u = c.user(q.param("userId"));
        if (u == null || s(u, "userId").equals(c.me)) {
            return null;
        }
        if (on) {
            c.follows.add(c.me + ">" + s(u, "userId"));
        } else {
            c.follows.remove(c.me + ">" + s(u, "userId"));
        }
        return Res.json(ok("info", friend(u)));
    }

    /** The users I follow. */
    Res friends(Req q) {
        JsonArray list = new JsonArray();
        synchronized (c.users) {
            for (JsonObject u : c.users) {
                if (c.follows(c.me, s(u, "userId"))) {
                    list.add(friend(u));
                }
            }
        }
        return Res.json(ok("list", list));
    }

    // ---- timeline: each comment is its writer's action on the book ----

    private JsonObject action(JsonObject b, JsonObject comment) {
        JsonObject book = new JsonObject();
        book.addProperty("itemID", s(b, "id"));
        book.addProperty("title", s(b, "title"));
        book.addProperty("author", s(b, "author"));
        book.addProperty("cover", c.cover(b));
        JsonObject cat = c.category(s(b, "category"));
        book.addProperty("category", cat == null ? "" : s(cat, "name"));
        book.addProperty("vip", Catalogue.price(b) > 0 ? 1 : 0);
        book.addProperty("commentCount", c.comments.getAsJsonArray(s(b, "id")).size());
        JsonObject a = new JsonObject();
        a.addProperty("id", "a" + s(comment, "commentId"));
        a.addProperty("actionInfoType", 2);
        a.add("bookInfo", book);
        a.add("commentInfo", comment(s(b, "id"), comment));
        a.addProperty("updateMessage", "评论了《" + s(b, "title") + "》");
        a.addProperty("updateTime", comment.get("time").getAsLong());
        return a;
    }

    /**
     * Actions, newest first: one by id; a user's own (userId, type 0); or, with no userId (type 1),
     * mine and those of the users I follow.
     */
    Res timeline(Req q) {
        String userId = q.param("userId"), id = q.param("id");
        if (!userId.isEmpty() && c.user(userId) == null) {
            return null;
        }
        List<JsonObject> actions = new ArrayList<JsonObject>();
        synchronized (c.comments) {
            for (Map.Entry<String, JsonElement> e : c.comments.entrySet()) {
                for (JsonElement x : e.getValue().getAsJsonArray()) {
                    JsonObject m = x.getAsJsonObject();
                    String by = s(m, "userId");
                    boolean wanted = !id.isEmpty() ? id.equals("a" + s(m, "commentId"))
                            : !userId.isEmpty() ? by.equals(userId) : by.equals(c.me) || c.follows(c.me, by);
                    if (wanted && c.book(e.getKey()) != null) {
                        actions.add(action(c.book(e.getKey()), m));
                    }
                }
            }
        }
        if (!id.isEmpty() && actions.isEmpty()) {
            return null;
        }
        actions.sort(Comparator.comparingLong((JsonObject a) -> a.get("updateTime").getAsLong()).reversed());
        JsonArray list = new JsonArray();
        actions.forEach(list::add);
        JsonObject o = ok("list", list);
        o.addProperty("next", "");
        o.addProperty("shouldNotify", 0);
        return Res.json(o);
    }

    /** Featured comments (WonderfulCommentActivity): every comment liked 10 times or more, as an action, most liked first. */
    Res masterActions(Req q) {
        List<JsonObject[]> liked = new ArrayList<JsonObject[]>();
        synchronized (c.comments) {
            for (Map.Entry<String, JsonElement> e : c.comments.entrySet()) {
                for (JsonElement x : e.getValue().getAsJsonArray()) {
                    if (n(x.getAsJsonObject(), "likes") >= 10 && c.book(e.getKey()) != null) {
                        liked.add(new JsonObject[] {c.book(e.getKey()), x.getAsJsonObject()});
                    }
                }
            }
        }
        liked.sort(Comparator.comparingInt((JsonObject[] p) -> -n(p[1], "likes")));
        JsonArray list = new JsonArray();
        for (JsonObject[] p : liked) {
            list.add(action(p[0], p[1]));
        }
        JsonObject o = ok("list", list);
        o.addProperty("next", "");
        return Res.json(o);
    }

    // ---- private messages ----

    private synchronized JsonObject message(String from, String to, String content, int type, String infoId, long time) {
        JsonObject m = new JsonObject();
        m.addProperty("PMID", "p" + (++nextId));
        m.addProperty("from", from);
        m.addProperty("to", to);
        m.addProperty("content", content);
        m.addProperty("messageType", type);
        m.addProperty("infoid", infoId);
        m.addProperty("time", time);
        m.addProperty("read", false);
        messages.add(m);
        return m;
    }

    /** The other user of a message of mine, or null when the message isn't mine. */
    private String peerOf(JsonObject m) {
        return s(m, "from").equals(c.me) ? s(m, "to") : s(m, "to").equals(c.me) ? s(m, "from") : null;
    }

    /** A message as PrivateMessageInfo reads it (userID is its sender; a book message carries bookInfo). */
    private JsonObject messageJson(JsonObject m) {
        JsonObject o = new JsonObject(), sender = c.user(s(m, "from"));
        o.addProperty("PMID", s(m, "PMID"));
        o.addProperty("userID", s(m, "from"));
        o.addProperty("nickname", sender == null ? "" : s(sender, "nickname"));
        o.addProperty("avatar", "");
        o.addProperty("content", s(m, "content"));
        o.addProperty("messageType", n(m, "messageType"));
        o.addProperty("time", m.get("time").getAsLong());
        JsonObject b = c.book(s(m, "infoid"));
        if (n(m, "messageType") == 2 && b != null) {
            JsonObject book = new JsonObject();
            book.addProperty("itemID", s(b, "id"));
            book.addProperty("title", s(b, "title"));
            book.addProperty("author", s(b, "author"));
            book.addProperty("cover", c.cover(b));
            o.add("bookInfo", book);
        }
        return o;
    }

    /** The users I exchanged messages with, latest first: last message, its time, unread and total counts. */
    synchronized Res peers(Req q) {
        Map<String, JsonObject> byPeer = new LinkedHashMap<String, JsonObject>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            JsonObject m = messages.get(i);
            String peer = peerOf(m);
            if (peer == null || c.user(peer) == null) {
                continue;
            }
            JsonObject p = byPeer.get(peer);
            if (p == null) {
                p = new JsonObject();
                p.addProperty("userId", peer);
                p.addProperty("nickname", s(c.user(peer), "nickname"));
                p.addProperty("avatar", "");
                p.addProperty("userAttr", 0);
                p.addProperty("message", s(m, "content"));
                p.addProperty("time", m.get("time").getAsLong());
                p.addProperty("new", 0);
                p.addProperty("total", 0);
                byPeer.put(peer, p);
            }
            p.addProperty("total", n(p, "total") + 1);
            p.addProperty("new", n(p, "new") + (s(m, "to").equals(c.me) && !m.get("read").getAsBoolean() ? 1 : 0));
        }
        List<JsonObject> list = new ArrayList<JsonObject>(byPeer.values());
        list.sort(Comparator.comparingLong((JsonObject p) -> p.get("time").getAsLong()).reversed());
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        JsonObject o = ok("list", a);
        o.addProperty("next", "");
        return Res.json(o);
    }

    /**
     * The messages between me and a user, oldest first: the last count of them (before maxTime,
     * after sinceTime when given); those sent to me are read from then on.
     */
    synchronized Res peerMessages(Req q) {
        JsonObject peer = c.user(q.param("userId"));
        if (peer == null) {
            return null;
        }
        long max = q.param("maxTime").isEmpty() ? Long.MAX_VALUE : Long.parseLong(q.param("maxTime"));
        long since = q.param("sinceTime").isEmpty() ? Long.MIN_VALUE : Long.parseLong(q.param("sinceTime"));
        int count = q.param("count").isEmpty() ? 25 : Integer.parseInt(q.param("count"));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject m : messages) {
            long t = m.get("time").getAsLong();
            if (s(peer, "userId").equals(peerOf(m)) && t < max && t > since) {
                found.add(m);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject m : found.subList(Math.max(0, found.size() - count), found.size())) {
            if (s(m, "to").equals(c.me)) {
                m.addProperty("read", true);
            }
            list.add(messageJson(m));
        }
        JsonObject o = ok("list", list);
        o.addProperty("title", s(peer, "nickname"));
        return Res.json(o);
    }

    /** A message from me ({content, type, infoid}) to another known user; answer: the message as stored. */
    Res send(Req q) {
        JsonObject peer = c.user(q.param("userId")), in = body(q);
        if (peer == null || s(peer, "userId").equals(c.me)) {
            return null;
        }
        if (s(in, "content").trim().isEmpty() && s(in, "infoid").isEmpty()) {
            return refuse(400, "私信内容不能为空");
        }
        JsonObject m = message(c.me, s(peer, "userId"), s(in, "content"), in.has("type") ? n(in, "type") : 3,
                s(in, "infoid"), now());
        return Res.json(ok("info", messageJson(m)));
    }

    synchronized Res deleteMessage(Req q) {
        for (Iterator<JsonObject> it = messages.iterator(); it.hasNext(); ) {
            JsonObject m = it.next();
            if (s(m, "PMID").equals(q.param("messageId")) && peerOf(m) != null) {
                it.remove();
                return Res.json(ok());
            }
        }
        return null;
    }

    synchronized Res deleteSession(Req q) {
        if (c.user(q.param("userId")) == null) {
            return null;
        }
        messages.removeIf(m -> q.param("userId").equals(peerOf(m)));
        return Res.json(ok());
    }

    synchronized Res allRead(Req q) {
        for (JsonObject m : messages) {
            if (s(m, "to").equals(c.me)) {
                m.addProperty("read", true);
            }
        }
        return Res.json(ok());
    }

    /** What is new for me: unread messages, and others' replies to my comments. */
    synchronized Res unread(Req q) {
        int unread = 0, replies = 0;
        for (JsonObject m : messages) {
            unread += s(m, "to").equals(c.me) && !m.get("read").getAsBoolean() ? 1 : 0;
        }
        synchronized (c.comments) {
            for (Map.Entry<String, JsonElement> e : c.comments.entrySet()) {
                for (JsonElement x : e.getValue().getAsJsonArray()) {
                    JsonObject ori = find(e.getKey(), s(x.getAsJsonObject(), "replyTo"));
                    replies += ori != null && s(ori, "userId").equals(c.me)
                            && !s(x.getAsJsonObject(), "userId").equals(c.me) ? 1 : 0;
                }
            }
        }
        JsonObject o = ok();
        o.addProperty("privateMessageCount", unread);
        o.addProperty("commentCount", replies);
        return Res.json(o);
    }

    /** The others' replies to my comments on books, newest first, each with my comment's action. */
    Res repliesToMe(Req q) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        synchronized (c.comments) {
            for (Map.Entry<String, JsonElement> e : c.comments.entrySet()) {
                for (JsonElement x : e.getValue().getAsJsonArray()) {
                    JsonObject reply = x.getAsJsonObject(), ori = find(e.getKey(), s(reply, "replyTo"));
                    if (ori != null && s(ori, "userId").equals(c.me) && !s(reply, "userId").equals(c.me) && c.book(e.getKey()) != null) {
                        JsonObject o = new JsonObject();
                        o.add("actionInfo", action(c.book(e.getKey()), ori));
                        o.add("commentInfo", comment(e.getKey(), reply));
                        list.add(o);
                    }
                }
            }
        }
        list.sort(Comparator.comparingLong((JsonObject o) -> o.getAsJsonObject("commentInfo").get("time").getAsLong()).reversed());
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        JsonObject o = ok("list", a);
        o.addProperty("next", "");
        return Res.json(o);
    }

    /** A remark for a user (userId, remark), or a list of them (POST {"remarklist":[{userId, remark}]}). */
    Res updateRemark(Req q) {
        Map<String, String> mine = remarks.computeIfAbsent(c.me, k -> new ConcurrentHashMap<String, String>());
        if (!q.param("userId").isEmpty()) {
            if (c.user(q.param("userId")) == null) {
                return null;
            }
            mine.put(q.param("userId"), q.param("remark"));
        } else if (body(q).has("remarklist")) {
            for (JsonElement e : body(q).getAsJsonArray("remarklist")) {
                if (c.user(s(e.getAsJsonObject(), "userId")) != null) {
                    mine.put(s(e.getAsJsonObject(), "userId"), s(e.getAsJsonObject(), "remark"));
                }
            }
        }
        return Res.json(ok());
    }

    /** The remarks I gave, as of now ({timestamp, remarklist}). */
    Res myRemarks(Req q) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : remarks.getOrDefault(c.me, new ConcurrentHashMap<String, String>()).entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("userId", e.getKey());
            o.addProperty("remark", e.getValue());
            list.add(o);
        }
        JsonObject o = ok("remarklist", list);
        o.addProperty("timestamp", System.currentTimeMillis());
        return Res.json(o);
    }

    // ---- comments (on catalogue books: bookId; on audiobook tracks as articles: articleId) ----

    /** The target a comment request names: a catalogue book, or else a track (article); null for neither. */
    private String target(Req q) {
        if (c.book(q.param("bookId")) != null) {
            return q.param("bookId");
        }
        return c.track(q.param("articleId")) != null ? q.param("articleId") : null;
    }

    private JsonObject find(String bookId, String commentId) {
        JsonElement list = c.comments.get(bookId);
        if (list != null && !commentId.isEmpty()) {
            for (JsonElement x : list.getAsJsonArray()) {
                if (s(x.getAsJsonObject(), "commentId").equals(commentId)) {
                    return x.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A comment as AppUserCommentInfo reads it: the writer's current name, my flags, the comment replied to. */
    private JsonObject comment(String bookId, JsonObject stored) {
        JsonObject o = stored.deepCopy(), u = c.user(s(stored, "userId"));
        o.remove("replyTo");
        if (u != null) {
            o.addProperty("nickName", s(u, "nickname"));
        }
        o.addProperty("actionId", "a" + s(stored, "commentId"));
        o.addProperty("self", s(stored, "userId").equals(c.me) ? 1 : 0);
        o.addProperty("isPraise", praised.contains(c.me + "/" + s(stored, "commentId")) ? 1 : 0);
        JsonObject ori = find(bookId, s(stored, "replyTo"));
        if (ori != null) {
            o.add("oriCommentInfo", comment(bookId, ori));
        }
        return o;
    }

    /** A book's comments, newest first; null for a target that isn't a catalogue book. */
    private JsonArray commentList(Req q) {
        String target = target(q);
        if (target == null) {
            return null;
        }
        JsonArray list = new JsonArray();
        synchronized (c.comments) {
            JsonElement stored = c.comments.get(target);
            if (stored != null) {
                for (JsonElement x : stored.getAsJsonArray()) {
                    list.add(comment(target, x.getAsJsonObject()));
                }
            }
        }
        List<JsonElement> sorted = new ArrayList<JsonElement>();
        list.forEach(sorted::add);
        sorted.sort(Comparator.comparingLong((JsonElement x) -> x.getAsJsonObject().get("time").getAsLong()).reversed());
        JsonArray a = new JsonArray();
        sorted.forEach(a::add);
        return a;
    }

    /** The first (and only) page: {list, next ""}. */
    Res comments(Req q) {
        JsonArray list = commentList(q);
        if (list == null) {
            return null;
        }
        JsonObject o = ok("list", list);
        o.addProperty("next", "");
        return Res.json(o);
    }

    /** {best:{list}, all:{list, next}}: best are those with 10 likes or more. */
    Res bestComments(Req q) {
        JsonArray all = commentList(q);
        if (all == null) {
            return null;
        }
        JsonArray best = new JsonArray();
        for (JsonElement x : all) {
            if (n(x.getAsJsonObject(), "likes") >= 10) {
                best.add(x);
            }
        }
        JsonObject allObj = JsonApi.obj("list", all);
        allObj.addProperty("next", "");
        JsonObject o = ok("best", JsonApi.obj("list", best));
        o.add("all", allObj);
        return Res.json(o);
    }

    /** A new comment by me ({comment, grade, select}), or a reply to comment cid; answer {info: the comment}. */
    Res postComment(Req q) {
        String bookId = target(q);
        JsonObject in = body(q);
        if (bookId == null) {
            return null;
        }
        if (s(in, "comment").trim().isEmpty()) {
            return refuse(400, "评论内容不能为空");
        }
        JsonObject m = new JsonObject();
        synchronized (c.comments) {
            if (q.path.endsWith("commentReply.atom") && find(bookId, q.param("cid")) == null) {
                return null;
            }
            if (!c.comments.has(bookId)) {
                c.comments.add(bookId, new JsonArray());
            }
            long time = now();
            m.addProperty("commentId", "n" + time);
            m.addProperty("userId", c.me);
            m.addProperty("nickName", s(me(), "nickname"));
            m.addProperty("comment", s(in, "comment"));
            if (in.has("grade")) {
                m.addProperty("grade", in.get("grade").getAsDouble());
            }
            if (in.has("select")) {
                m.addProperty("select", s(in, "select"));
            }
            m.addProperty("likes", 0);
            m.addProperty("time", time);
            if (q.path.endsWith("commentReply.atom")) {
                m.addProperty("replyTo", q.param("cid"));
            }
            c.comments.getAsJsonArray(bookId).add(m);
            return Res.json(ok("info", comment(bookId, m)));
        }
    }

    /** Deletes one of my comments; another's is refused. */
    Res deleteComment(Req q) {
        synchronized (c.comments) {
            String target = target(q);
            JsonObject m = target == null ? null : find(target, q.param("cid"));
            if (m == null) {
                return null;
            }
            if (!s(m, "userId").equals(c.me)) {
                return refuse(400, "只能删除自己的评论");
            }
            c.comments.getAsJsonArray(target).remove(m);
            return Res.json(ok());
        }
    }

    /** A praise: the comment's likes go up by one, once for each user. */
    Res praise(Req q) {
        synchronized (c.comments) {
            String target = target(q);
            JsonObject m = target == null ? null : find(target, q.param("cid"));
            if (m == null) {
                return null;
            }
            if (praised.add(c.me + "/" + s(m, "commentId"))) {
                m.addProperty("likes", n(m, "likes") + 1);
            }
            JsonObject o = ok();
            o.addProperty("likes", n(m, "likes"));
            return Res.json(o);
        }
    }

    // ---- phone sign-up, bind and password reset ----

    /** A new picture code (four digits) as a PNG; the code request must name the latest one. */
    Res captchaImage(Req q) throws Exception {
        String code = String.format("%04d", random.nextInt(10000));
        c.captcha = code;
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(0x333333));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(code, 18, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Res(200, "image/png", out.toByteArray());
    }

    private JsonObject userByMobile(String mobile) {
        synchronized (c.users) {
            for (JsonObject u : c.users) {
                if (!mobile.isEmpty() && mobile.equals(s(u, "mobile"))) {
                    return u;
                }
            }
        }
        return null;
    }

    /**
     * The SMS code request (Retrofit, {resCode} at 200): {type 1 register | 2 password | 3 bind,
     * username (the phone), captcha}. A six-digit code is "sent" (kept in Catalogue.smsCodes).
     */
    Res sendCode(Req q) {
        JsonObject in = body(q), o = ok();
        String phone = s(in, "username");
        int type = n(in, "type");
        JsonObject owner = userByMobile(phone);
        if (!phone.matches("1\\d{10}")) {
            o.addProperty("resCode", 412);
            o.addProperty("resDesc", "手机号格式不正确");
        } else if (c.captcha.isEmpty() || !c.captcha.equals(s(in, "captcha"))) {
            o.addProperty("resCode", 413);
            o.addProperty("resDesc", "图形验证码错误");
        } else if (type == 2 ? owner == null : owner != null) {
            o.addProperty("resCode", 414);
            o.addProperty("resDesc", type == 2 ? "该手机号未注册" : "该手机号已注册");
        } else {
            c.smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)) + "@" + System.currentTimeMillis());
            o.addProperty("validity", VALIDITY);
        }
        return Res.json(o);
    }

    /** Whether a code is the one last sent to the phone and still good. */
    private boolean codeGood(String phone, String code) {
        String sent = c.smsCodes.get(phone);
        return sent != null && !code.isEmpty() && sent.startsWith(code + "@")
                && System.currentTimeMillis() - Long.parseLong(sent.substring(sent.indexOf('@') + 1)) < VALIDITY * 1000L;
    }

    /** {type, username, code} -> verifyResult 1 (good) or 0, with verifyDesc. */
    Res verifyCode(Req q) {
        JsonObject in = body(q), o = ok();
        boolean good = codeGood(s(in, "username"), s(in, "code"));
        o.addProperty("verifyResult", good ? 1 : 0);
        o.addProperty("verifyDesc", good ? "验证成功" : "验证码错误或已过期");
        return Res.json(o);
    }

    /** A new account for the phone ({username, auth, vcode, nickname, gender}); it is signed in. */
    Res registerMobile(Req q) {
        JsonObject in = body(q);
        String phone = s(in, "username");
        if (!codeGood(phone, s(in, "vcode"))) {
            return refuse(412, "验证码错误或已过期");
        }
        JsonObject u = new JsonObject();
        synchronized (c.users) {
            if (userByMobile(phone) != null) {
                return refuse(414, "该手机号已注册");
            }
            u.addProperty("userId", String.valueOf(30000 + c.users.size()));
            u.addProperty("mobile", phone);
            u.addProperty("auth", s(in, "auth"));
            u.addProperty("nickname", s(in, "nickname").isEmpty() ? phone : s(in, "nickname"));
            u.addProperty("gender", n(in, "gender"));
            u.addProperty("level", 1);
            c.users.add(u);
        }
        c.smsCodes.remove(phone);
        c.me = s(u, "userId");
        return Res.json(ok("userInfo", c.userInfo(u, null)));
    }

    /** A new password (auth) for the phone's account ({username, auth, vcode}); it is signed in. */
    Res resetPassword(Req q) {
        JsonObject in = body(q);
        JsonObject u = userByMobile(s(in, "username"));
        if (!codeGood(s(in, "username"), s(in, "vcode"))) {
            return refuse(412, "验证码错误或已过期");
        }
        if (u == null) {
            return refuse(414, "该手机号未注册");
        }
        u.addProperty("auth", s(in, "auth"));
        c.smsCodes.remove(s(in, "username"));
        c.me = s(u, "userId");
        return Res.json(ok("userInfo", c.userInfo(u, null)));
    }

    /** Binds the phone ({username, vcode}) to my account. */
    Res bindMobile(Req q) {
        JsonObject in = body(q);
        String phone = s(in, "username");
        if (!codeGood(phone, s(in, "vcode"))) {
            return refuse(412, "验证码错误或已过期");
        }
        if (userByMobile(phone) != null) {
            return refuse(414, "该手机号已注册");
        }
        me().addProperty("mobile", phone);
        c.smsCodes.remove(phone);
        return Res.json(ok());
    }

    // ---- settings ----

    /** My notice settings (appSetting); a POST {appSetting} changes the ones it names. */
    synchronized Res settings(Req q) {
        JsonObject u = me();
        if (!u.has("appSetting")) {
            u.add("appSetting", c.account.getAsJsonObject("appSetting").deepCopy());
        }
        JsonObject setting = u.getAsJsonObject("appSetting");
        if (q.path.endsWith("set.atom")) {
            JsonObject in = body(q).getAsJsonObject("appSetting");
            if (in == null) {
                return refuse(400, "no appSetting");
            }
            for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                if (setting.has(e.getKey())) {
                    setting.addProperty(e.getKey(), e.getValue().getAsInt());
                }
            }
        }
        JsonObject o = ok("appSetting", setting.deepCopy());
        o.addProperty("timestamp", System.currentTimeMillis());
        return Res.json(o);
    }

    // ---- uploads (a picture for a message, a log) ----

    /** Keeps the posted bytes as they came (a JPEG, or a multipart log); answer {url} where they are served. */
    synchronized Res upload(Req q) {
        if (q.body.length == 0) {
            return refuse(400, "empty upload");
        }
        uploads.add(q.body);
        JsonObject o = ok();
        o.addProperty("url", c.base + "/upload/" + (uploads.size() - 1));
        return Res.json(o);
    }

    synchronized Res uploaded(Req q) {
        String n = q.path.substring("/upload/".length());
        if (!n.matches("\\d{1,9}") || Integer.parseInt(n) >= uploads.size()) {
            return null;
        }
        byte[] b = uploads.get(Integer.parseInt(n));
        boolean jpeg = b.length > 1 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8;
        return new Res(200, jpeg ? "image/jpeg" : "application/octet-stream", b);
    }
}
