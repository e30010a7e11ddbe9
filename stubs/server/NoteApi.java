// Stand-in for the signed-in user's highlights (notes) on the Atom host: the books that have them
// (/book/getBookWithHighlight.atom, PRISGetMyNote: {"books":[BookInfo], "next":""}) and one book's
// (getBookCloudInfo.atom?bookId=&range=highlight on the books base /books, PRISTransactionSyncBookInfo:
// {"bookId", "highlight":[ProtocolBookTag]}, each with "desc", the app's field for the note's modification time,
// here its "updated"), from catalogue/notes.json (user id -> book id -> highlights); the app's changes to them
// (uploadBookCloudInfo.atom?bookId=, a ProtocolBookInfo: each highlight with its "action", "delete" or else kept
// under its id, a new one given one), kept for the run. Each has its "percent", its place in its chapter, which
// the app reads. A book the catalogue doesn't have is 404.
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

class NoteApi {

    private final Catalogue c;
    private final JsonObject notes;
    private int added;

    NoteApi(Catalogue catalogue) {
        c = catalogue;
        notes = JsonParser.parseString(new String(Catalogue.bytes(new File(c.dir, "notes.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    void register(Map<String, Handler> r) {
        r.put("/book/getBookWithHighlight.atom", this::books);
        r.put("/books/getBookCloudInfo.atom", this::highlights);
        r.put("/books/uploadBookCloudInfo.atom", this::upload);
    }

    /** Book id -> highlights of the signed-in user. */
    private JsonObject mine() {
        return notes.has(c.me) ? notes.getAsJsonObject(c.me) : new JsonObject();
    }

    Res books(Req q) {
        JsonArray books = new JsonArray();
        JsonObject mine;
        synchronized (notes) {
            mine = mine().deepCopy();
        }
        for (Map.Entry<String, JsonElement> e : mine.entrySet()) {
            JsonObject b = c.book(e.getKey());
            JsonArray tags = e.getValue().getAsJsonArray();
            if (tags.size() == 0) {
                continue; // its last note deleted
            }
            long last = 0;
            for (JsonElement t : tags) {
                last = Math.max(last, t.getAsJsonObject().get("updated").getAsLong());
            }
            JsonObject o = new JsonObject();
            o.addProperty("itemID", e.getKey());
            o.addProperty("title", s(b, "title"));
            o.addProperty("author", s(b, "author"));
            o.addProperty("cover", c.base + "/cover/" + e.getKey() + ".png");
            o.addProperty("bookTagCount", tags.size());
            o.addProperty("lastBookTagTime", last);
            books.add(o);
        }
        JsonObject o = JsonApi.ok("books", books);
        o.addProperty("next", "");
        return Res.json(o);
    }

    Res highlights(Req q) {
        if (c.book(q.param("bookId")) == null) {
            return null;
        }
        JsonArray tags = new JsonArray();
        synchronized (notes) {
            if (mine().has(q.param("bookId"))) {
                for (JsonElement e : mine().getAsJsonArray(q.param("bookId"))) {
                    JsonObject t = e.getAsJsonObject().deepCopy();
                    t.addProperty("desc", t.get("updated").getAsString()); // the note's modification time, as the app sends it
                    tags.add(t);
                }
            }
        }
        JsonObject o = JsonApi.ok("highlight", tags);
        o.addProperty("bookId", q.param("bookId"));
        return Res.json(o);
    }

    /** The app's highlight changes for one book: a "delete" removes the highlight of that id, any other is kept under its id. */
    Res upload(Req q) {
        String bookId = q.param("bookId");
        if (c.book(bookId) == null) {
            return null;
        }
        JsonObject in = JsonParser.parseString(q.text()).getAsJsonObject();
        synchronized (notes) {
            if (!notes.has(c.me)) {
                notes.add(c.me, new JsonObject());
            }
            if (!mine().has(bookId)) {
                mine().add(bookId, new JsonArray());
            }
            JsonArray kept = mine().getAsJsonArray(bookId);
            if (in.has("highlight")) {
                for (JsonElement e : in.getAsJsonArray("highlight")) {
                    JsonObject t = e.getAsJsonObject();
                    for (int i = kept.size() - 1; i >= 0; i--) {
                        if (s(kept.get(i).getAsJsonObject(), "id").equals(s(t, "id"))) {
                            kept.remove(i);
                        }
                    }
                    if (!"delete".equals(s(t, "action"))) {
                        JsonObject k = new JsonObject();
                        for (String key : new String[] {"secId", "selected", "remark", "startPos", "endPos", "percent"}) {
                            k.add(key, t.get(key));
                        }
                        // a highlight new to the cloud (no id yet) gets one; it was last changed when the app says (desc)
                        k.addProperty("id", s(t, "id").isEmpty() ? bookId + "-" + ++added : s(t, "id"));
                        k.addProperty("updated", Long.parseLong(s(t, "desc")));
                        kept.add(k);
                    }
                }
            }
        }
        JsonObject o = JsonApi.ok();
        o.addProperty("bookId", bookId);
        return Res.json(o);
    }
}
