// Stand-in for the monthly packages (baoyue) of the app's Atom host: /book/baoyueInfo.atom?baoyueId=
// answers catalogue/baoyue.json's package in the JSON form PRISBaoYue(JSONObject) reads,
// {"baoyue":{...,"bookInfoList":[...]}}: its books' count, their prices added up (totalValue) and, with
// requirebooklist=1, the books. No package is ever paid for here (recharge and pay stay unpaid), so the
// answer carries no subscription (no nonce/info: the app finds no remaining time). The package's order page, which
// the service feed names as pris_baoyueBuy (/baoyue/buy.do?packageId=&fkl_user_id=&dev=, BrowserActivity type 15),
// shows the package, its price a month, its books and the signed-in account's balance (as the recharge page) with a
// pay button; ordering stays unpaid, as every payment here.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

import static server.Catalogue.n;
import static server.Catalogue.s;

class BaoyueApi {

    private final Catalogue c;
    private final JsonArray packages;

    BaoyueApi(Catalogue catalogue) {
        c = catalogue;
        packages = JsonParser.parseString(new String(Catalogue.bytes(new File(c.dir, "baoyue.json")),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("packages");
    }

    void register(Map<String, Handler> r) {
        r.put("/book/baoyueInfo.atom", this::info);
        r.put("/baoyue/buy.do", this::orderPage);
    }

    Res orderPage(Req q) {
        for (JsonElement e : packages) {
            JsonObject p = e.getAsJsonObject();
            if (s(p, "id").equals(q.param("packageId"))) {
                StringBuilder books = new StringBuilder();
                for (JsonElement id : p.getAsJsonArray("books")) {
                    books.append("<li>").append(s(c.book(id.getAsString()), "title")).append("</li>");
                }
                return Res.text(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + s(p, "title")
                        + "</title></head><body><h1>" + s(p, "title") + "</h1><p>" + s(p, "summary") + "</p><p>" + n(p, "price")
                        + " 阅点/月</p><ul>" + books + "</ul><p>当前余额：" + c.balance() + " 阅点</p><button>支付 " + n(p, "price")
                        + " 阅点</button><p>暂不能支付</p></body></html>");
            }
        }
        return null;
    }

    Res info(Req q) {
        for (JsonElement e : packages) {
            JsonObject p = e.getAsJsonObject();
            if (s(p, "id").equals(q.param("baoyueId"))) {
                JsonObject o = new JsonObject();
                for (String key : new String[] {"id", "title", "summary"}) {
                    o.addProperty(key, s(p, key));
                }
                o.addProperty("price", n(p, "price"));
                o.addProperty("subscribed", n(p, "subscribed"));
                o.addProperty("cover", c.base + "/cover/" + p.getAsJsonArray("books").get(0).getAsString() + ".png");
                o.addProperty("valid", 1);
                JsonArray list = new JsonArray();
                int value = 0;
                for (JsonElement id : p.getAsJsonArray("books")) {
                    JsonObject b = c.book(id.getAsString());
                    value += n(b, "price");
                    list.add(bookInfo(c, b));
                }
                o.addProperty("count", list.size());
                o.addProperty("totalValue", value);
                if ("1".equals(q.param("requirebooklist"))) {
                    o.add("bookInfoList", list);
                }
                return Res.json(JsonApi.obj("baoyue", o));
            }
        }
        return null;
    }

    /** The package that holds the book, as its entry names it (ATOMEntry's baoyue), or nothing. */
    String of(String bookId) {
        for (JsonElement e : packages) {
            if (e.getAsJsonObject().getAsJsonArray("books").contains(new JsonPrimitive(bookId))) {
                return "<baoyue><b id=\"" + s(e.getAsJsonObject(), "id") + "\"/></baoyue>";
            }
        }
        return "";
    }

    /** A book in the form BookInfo(JSONObject) reads. */
    static JsonObject bookInfo(Catalogue c, JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("itemID", s(b, "id"));
        o.addProperty("title", s(b, "title"));
        o.addProperty("author", s(b, "author"));
        o.addProperty("summary", s(b, "info"));
        o.addProperty("cover", c.cover(b));
        JsonObject cat = c.category(s(b, "category"));
        o.addProperty("category", cat == null ? "" : s(cat, "name"));
        return o;
    }
}
