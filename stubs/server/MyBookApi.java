// Stand-in for the account's books (/getMyAllBooks.atom, read by PRISGetMyBook for MyAllBookFragment): the books
// the account received without paying (catalogue/mybooks.json "received"), the books it bought whole and those
// it bought chapters of during the run, in the form MyAllBooks(JSONObject) reads, with their count (paidBooks).
// No monthly package is ever paid for here, so "baoyue" is empty.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

import static server.Catalogue.s;

class MyBookApi {

    private final Catalogue c;
    private final Set<String> received = new LinkedHashSet<String>();

    MyBookApi(Catalogue catalogue) {
        c = catalogue;
        JsonObject file = JsonParser.parseString(new String(Catalogue.bytes(new File(c.dir, "mybooks.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement id : file.getAsJsonArray("received")) {
            received.add(id.getAsString());
        }
    }

    void register(Map<String, Handler> r) {
        r.put("/getMyAllBooks.atom", this::all);
    }

    Res all(Req q) {
        Set<String> ids = new LinkedHashSet<String>(received);
        ids.addAll(c.bought);
        for (String chapter : c.boughtChapters) {
            ids.add(chapter.substring(0, chapter.indexOf('/')));
        }
        JsonArray books = new JsonArray();
        for (JsonObject b : c.books()) {
            if (ids.contains(s(b, "id"))) {
                books.add(BaoyueApi.bookInfo(c, b));
            }
        }
        JsonObject o = JsonApi.ok("books", books);
        o.add("baoyue", new JsonArray());
        o.addProperty("paidBooks", books.size());
        o.addProperty("paidBaoYues", 0);
        o.addProperty("uploadBooks", 0);
        o.addProperty("next", "");
        return Res.json(o);
    }
}
