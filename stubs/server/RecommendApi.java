// Stand-in for the recommendations after reading (/store/other.json?id=, read by PRISTransactionGuessLove for
// BookRecommendActivity): the book's comment count ("share"), its author's other books ("other") and the other
// books of its category by other authors ("guess"), books in the store's JSON form (Subscribe(JSONObject, 2)).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

import static server.Catalogue.s;

class RecommendApi {

    private final Catalogue c;

    RecommendApi(Catalogue catalogue) {
        c = catalogue;
    }

    void register(Map<String, Handler> r) {
        r.put("/store/other.json", this::other);
    }

    Res other(Req q) {
        JsonObject b = c.book(q.param("id"));
        if (b == null) {
            return null;
        }
        List<JsonObject> byAuthor = new ArrayList<JsonObject>(), guess = new ArrayList<JsonObject>();
        for (JsonObject o : c.books()) {
            if (o == b) {
                continue;
            }
            if (s(o, "author").equals(s(b, "author"))) {
                byAuthor.add(o);
            } else if (s(o, "category").equals(s(b, "category"))) {
                guess.add(o);
            }
        }
        JsonObject share = new JsonObject();
        JsonElement comments = c.comments.get(s(b, "id"));
        share.addProperty("commentCount", comments == null ? 0 : comments.getAsJsonArray().size());
        JsonObject out = JsonApi.ok("share", share);
        out.add("other", list("作者的其他作品", c.items(byAuthor)));
        out.add("guess", list("猜你喜欢", c.items(guess)));
        return Res.json(out);
    }

    private static JsonObject list(String name, JsonArray books) {
        JsonObject o = JsonApi.obj("list", books);
        o.addProperty("name", name);
        return o;
    }
}
