// Stand-in for the social API's list of the books a user published (/sns/info/getMyBook.atom, read by
// PSocialBookTransaction and PublicBookListActivity): a user's books are those catalogue/published.json
// names for the user, answered from books.json in the keys AppUploadBookInfo/BookInfo/BookRelateInfo
// read, a page at a time; "next" addresses the following page while there is one.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

import static server.Catalogue.s;

class PublicBookApi {

    static final int PAGE = 10;

    private final Catalogue c;
    private final JsonObject published;

    PublicBookApi(Catalogue catalogue) {
        c = catalogue;
        published = JsonParser.parseString(new String(Catalogue.bytes(new File(c.dir, "published.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    void register(Map<String, Handler> r) {
        r.put("/sns/info/getMyBook.atom", this::books);
    }

    /** userId's published books from cursor on (default 0); an unknown user: 404. */
    Res books(Req q) {
        String userId = q.param("userId");
        if (c.user(userId) == null) {
            return null;
        }
        JsonArray ids = published.has(userId) ? published.getAsJsonArray(userId) : new JsonArray();
        int from = q.param("cursor").isEmpty() ? 0 : Integer.parseInt(q.param("cursor"));
        JsonArray list = new JsonArray(), relate = new JsonArray();
        for (int i = from; i < Math.min(ids.size(), from + PAGE); i++) {
            JsonObject b = c.book(ids.get(i).getAsString());
            JsonObject book = new JsonObject();
            book.addProperty("itemID", s(b, "id"));
            book.addProperty("title", s(b, "title"));
            book.addProperty("author", s(b, "author"));
            book.addProperty("cover", c.cover(b));
            book.addProperty("type", 1);
            book.addProperty("sharerUserId", userId);
            list.add(book);
            JsonObject rel = new JsonObject();
            rel.addProperty("itemID", s(b, "id"));
            rel.addProperty("inMySpace", 0);
            rel.addProperty("subscribed", 0);
            relate.add(rel);
        }
        JsonObject o = JsonApi.ok("uploadbooklist", list);
        o.add("uploadbookrelatelist", relate);
        o.addProperty("next", from + PAGE < ids.size()
                ? "/sns/info/getMyBook.atom?userId=" + userId + "&cursor=" + (from + PAGE) : "");
        return Res.json(o);
    }
}
