// Stand-in for the chapter topics of the social API on the Atom host (PSocialBookTopicTransaction):
// /sns/info/getTopics.atom?bookId=&chapterId= lists a catalogue chapter's topics (catalogue/topics.json,
// then those the app adds), newest first, as {"all":{"totalcount","next","list"}}; /sns/info/topicAdd.atom
// (POST {"title","content"}) adds one by the signed-in user and answers {"info": the topic}; a topic's
// replies (/sns/info/getBestComments.atom with cTopicId, as PSocialBestCommentTransaction asks them) are
// {"best":{"list":[]},"all":{"list","next"}}, oldest first, a topic's commentCount their number; a reply to a
// topic (commentAdd.atom, or commentReply.atom with cid, a reply of it; both with cTopicId, POST {"comment"}) is kept
// among its replies and answered {"info": the reply}. Keys as
// AppUserTopicCommentInfo and AppUserCommentInfo read them; a chapter or topic the catalogue doesn't have is 404.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

import static server.Catalogue.s;

class TopicApi {

    private final Catalogue c;
    /** "bookId/chapterId" -> its topics, oldest first. */
    private final JsonObject topics;
    /** topicId -> its replies, oldest first. */
    private final JsonObject replies;
    private long lastTime;

    TopicApi(Catalogue catalogue) {
        c = catalogue;
        JsonObject file = JsonParser.parseString(new String(Catalogue.bytes(new File(c.dir, "topics.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        topics = file.getAsJsonObject("topics");
        replies = file.getAsJsonObject("replies");
    }

    void register(Map<String, Handler> r) {
        r.put("/sns/info/getTopics.atom", this::list);
        r.put("/sns/info/topicAdd.atom", this::add);
        Handler comments = r.get("/sns/info/getBestComments.atom");
        r.put("/sns/info/getBestComments.atom", q -> q.param("cTopicId").isEmpty() ? comments.handle(q) : replies(q));
        for (String path : new String[] {"/sns/info/commentAdd.atom", "/sns/info/commentReply.atom"}) {
            Handler post = r.get(path);
            r.put(path, q -> q.param("cTopicId").isEmpty() ? post.handle(q) : reply(q));
        }
    }

    /** "bookId/chapterId" of the request's chapter, or null when the catalogue's book has no such chapter. */
    private String chapter(Req q) {
        JsonObject b = c.book(q.param("bookId"));
        if (b != null && b.has("chapters")) {
            for (JsonElement ch : b.getAsJsonArray("chapters")) {
                if (s(ch.getAsJsonObject(), "id").equals(q.param("chapterId"))) {
                    return q.param("bookId") + "/" + q.param("chapterId");
                }
            }
        }
        return null;
    }

    /** A topic or reply with its writer's current name (and a topic with its replies' number). */
    private JsonObject named(JsonObject stored) {
        JsonObject o = stored.deepCopy(), u = c.user(s(stored, "userId"));
        if (u != null) {
            o.addProperty("nickName", s(u, "nickname"));
        }
        if (o.has("topicId")) {
            o.addProperty("commentCount", replies.has(s(o, "topicId")) ? replies.getAsJsonArray(s(o, "topicId")).size() : 0);
        }
        return o;
    }

    synchronized Res replies(Req q) {
        if (chapterOf(q.param("bookId"), q.param("cTopicId")) == null) {
            return null;
        }
        JsonArray list = new JsonArray();
        if (replies.has(q.param("cTopicId"))) {
            for (JsonElement x : replies.getAsJsonArray(q.param("cTopicId"))) {
                list.add(named(x.getAsJsonObject()));
            }
        }
        JsonObject all = JsonApi.obj("list", list);
        all.addProperty("next", "");
        JsonObject o = JsonApi.ok("best", JsonApi.obj("list", new JsonArray()));
        o.add("all", all);
        return Res.json(o);
    }

    /** The "bookId/chapterId" holding a book's topic, or null. */
    private String chapterOf(String bookId, String topicId) {
        for (Map.Entry<String, JsonElement> e : topics.entrySet()) {
            for (JsonElement t : e.getValue().getAsJsonArray()) {
                if (e.getKey().startsWith(bookId + "/") && s(t.getAsJsonObject(), "topicId").equals(topicId)) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    synchronized Res list(Req q) {
        String key = chapter(q);
        if (key == null) {
            return null;
        }
        JsonArray list = new JsonArray();
        if (topics.has(key)) {
            JsonArray stored = topics.getAsJsonArray(key);
            for (int i = stored.size() - 1; i >= 0; i--) {
                list.add(named(stored.get(i).getAsJsonObject()));
            }
        }
        JsonObject all = JsonApi.obj("list", list);
        all.addProperty("totalcount", list.size());
        all.addProperty("next", "");
        return Res.json(JsonApi.ok("all", all));
    }

    synchronized Res add(Req q) {
        String key = chapter(q);
        if (key == null) {
            return null;
        }
        JsonElement e = JsonParser.parseString(q.text().isEmpty() ? "{}" : q.text());
        JsonObject in = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        if (s(in, "title").trim().isEmpty() || s(in, "content").trim().isEmpty()) {
            return SocialApi.refuse(400, "标题和内容不能为空");
        }
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        JsonObject t = new JsonObject();
        t.addProperty("topicId", "t" + lastTime);
        t.addProperty("userId", c.me);
        t.addProperty("title", s(in, "title"));
        t.addProperty("content", s(in, "content"));
        t.addProperty("time", lastTime);
        if (!topics.has(key)) {
            topics.add(key, new JsonArray());
        }
        topics.getAsJsonArray(key).add(t);
        return Res.json(JsonApi.ok("info", named(t)));
    }

    /** The topic's reply of that id, or null. */
    private JsonObject replyOf(String topicId, String commentId) {
        if (replies.has(topicId)) {
            for (JsonElement x : replies.getAsJsonArray(topicId)) {
                if (s(x.getAsJsonObject(), "commentId").equals(commentId)) {
                    return x.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A reply by the signed-in user to a topic of the book, or (cid) to one of the topic's replies. */
    synchronized Res reply(Req q) {
        String topicId = q.param("cTopicId");
        JsonObject ori = replyOf(topicId, q.param("cid"));
        if (chapterOf(q.param("bookId"), topicId) == null || q.path.endsWith("commentReply.atom") && ori == null) {
            return null;
        }
        JsonElement e = JsonParser.parseString(q.text().isEmpty() ? "{}" : q.text());
        String text = e.isJsonObject() ? s(e.getAsJsonObject(), "comment") : "";
        if (text.trim().isEmpty()) {
            return SocialApi.refuse(400, "评论内容不能为空");
        }
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        JsonObject m = new JsonObject();
        m.addProperty("commentId", "r" + lastTime);
        m.addProperty("userId", c.me);
        m.addProperty("comment", text);
        m.addProperty("time", lastTime);
        if (ori != null) {
            m.add("oriCommentInfo", named(ori));
        }
        if (!replies.has(topicId)) {
            replies.add(topicId, new JsonArray());
        }
        replies.getAsJsonArray(topicId).add(m);
        return Res.json(JsonApi.ok("info", named(m)));
    }
}
