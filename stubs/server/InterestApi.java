// Stand-in for the interest page's offer (/getRecomCategory.atom, posted by PRISTransactionRecomCategory for
// RecommendActivity, read as RecomCategory): for each category asked for in the posted {"category": [...]},
// its items — "news" the store's categories, "book" the catalogue's books, most clicked first. A request
// asking for no category is refused.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

import static server.Catalogue.s;

class InterestApi {
    private final Catalogue c;

    InterestApi(Catalogue catalogue) {
        c = catalogue;
    }

    void register(Map<String, Handler> r) {
        r.put("/getRecomCategory.atom", this::offer);
    }

    Res offer(Req q) {
        JsonArray asked = JsonParser.parseString(q.text()).getAsJsonObject().getAsJsonArray("category");
        if (asked == null || asked.size() == 0) {
            return SocialApi.refuse(400, "no category");
        }
        JsonArray list = new JsonArray();
        for (JsonElement a : asked) {
            JsonArray items = new JsonArray();
            if ("news".equals(a.getAsString())) {
                for (JsonElement e : c.store.getAsJsonArray("categories")) {
                    items.add(item(s(e.getAsJsonObject(), "id"), s(e.getAsJsonObject(), "name"), ""));
                }
            } else if ("book".equals(a.getAsString())) {
                for (JsonObject b : c.ranked("clickCount", c.books())) {
                    items.add(item(s(b, "id"), s(b, "title"), "/cover/" + s(b, "id") + ".png"));
                }
            }
            JsonObject one = new JsonObject();
            one.addProperty("category", a.getAsString());
            one.add("items", items);
            list.add(one);
        }
        return Res.json(JsonApi.ok("list", list));
    }

    private JsonObject item(String id, String title, String cover) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", title);
        o.addProperty("cover", cover);
        o.addProperty("show", 1);
        return o;
    }
}
