// Stand-in for the JSON host's book search (/v2/search/book.json, posted by SearchView.requestSearchResult
// and read by BookSearchResult/BookSearchItem): the catalogue's books whose title or author holds the
// posted keyword, most clicked first; an empty keyword is refused.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

import static server.Catalogue.n;
import static server.Catalogue.s;

class SearchApi {
    private final Catalogue c;

    SearchApi(Catalogue catalogue) {
        c = catalogue;
    }

    void register(Map<String, Handler> r) {
        r.put("/v2/search/book.json", this::searchBooks);
    }

    Res searchBooks(Req q) {
        String key = s(JsonParser.parseString(q.text()).getAsJsonObject(), "keyword").trim();
        if (key.isEmpty()) {
            JsonObject refused = new JsonObject();
            refused.addProperty("resCode", 400);
            refused.addProperty("resDesc", "empty keyword");
            return new Res(400, "application/json; charset=utf-8", refused.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject b : c.books()) {
            if (s(b, "title").contains(key) || s(b, "author").contains(key)) {
                found.add(b);
            }
        }
        found.sort((a, b) -> Integer.compare(n(b, "clickCount"), n(a, "clickCount")));
        JsonArray books = new JsonArray();
        for (JsonObject b : found) {
            JsonObject item = c.item(b);
            item.addProperty("bookId", s(b, "id"));
            item.addProperty("summary", s(b, "info"));
            books.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("nextPage", "");
        data.addProperty("page", 0); // the next page's number (BookSearchResult.hasPage): all matches are in this one
        data.add("correctWords", new JsonArray());
        data.add("books", books);
        JsonObject o = JsonApi.ok("data", data);
        o.addProperty("code", 0);
        return Res.json(o);
    }
}
