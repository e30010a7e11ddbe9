// Stand-in for the shopping cart and the book bundles of the app's JSON API host (/cart/*: ShoppingCartActivity,
// FetchCartListRequest, BookDiscountActvity's add-to-cart; /activity/packages.json, packageDetail.json,
// buyPackage.json: BundleSaleActivity, BundleSaleDetailActivity). The cart starts empty and holds what the
// app adds (up to catalogue/sales.json's cartLimit, then resCode -9000) at each book's price now, with the
// running promotions (sales.json) over the books in it. Bundles are sales.json's, each priced at its
// percent of its books' prices added up, running for "hours" from the stand-in's start; buying one is
// paid from the balance, which starts at 0, so it stays unpaid (679).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

import static server.Catalogue.n;
import static server.Catalogue.s;

class SaleApi {

    private final Catalogue c;
    private final JsonObject file;
    private final long started = System.currentTimeMillis();
    /** The book ids in the cart, in the order added. */
    private final List<String> cart = new ArrayList<String>();

    SaleApi(Catalogue catalogue) {
        c = catalogue;
        file = JsonParser.parseString(new String(Catalogue.bytes(new File(c.dir, "sales.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    void register(Map<String, Handler> r) {
        r.put("/cart/totalNum.json", this::cartCount);
        r.put("/cart/list.json", this::cartList);
        r.put("/cart/addToCart.json", this::addToCart);
        r.put("/cart/delFromCart.json", this::delFromCart);
        r.put("/activity/packages.json", this::bundles);
        r.put("/activity/packageDetail.json", this::bundleDetail);
        r.put("/activity/buyPackage.json", this::buyBundle);
    }

    synchronized Res cartCount(Req q) {
        JsonObject o = JsonApi.ok();
        o.addProperty("cartGoodsTotalNum", cart.size());
        return Res.json(o);
    }

    /** Body ["id"]: the catalogue's book joins the cart; answers the cart's count. */
    synchronized Res addToCart(Req q) {
        for (JsonElement e : JsonParser.parseString(q.text()).getAsJsonArray()) {
            if (c.book(e.getAsString()) == null) {
                return null;
            }
            if (!cart.contains(e.getAsString())) {
                if (cart.size() >= n(file, "cartLimit")) {
                    return JsonApi.refused(-9000, "购物车已满");
                }
                cart.add(e.getAsString());
            }
        }
        return cartCount(q);
    }

    /** Body [{"id","type"}]: those books leave the cart. */
    synchronized Res delFromCart(Req q) {
        for (JsonElement e : JsonParser.parseString(q.text()).getAsJsonArray()) {
            cart.remove(s(e.getAsJsonObject(), "id"));
        }
        return cartCount(q);
    }

    /** The cart's books (CartBookItem) and the promotions (CartActivityItem) over those of them they name. */
    synchronized Res cartList(Req q) {
        JsonArray list = new JsonArray();
        for (String id : cart) {
            JsonObject b = c.book(id), o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("type", "book");
            o.addProperty("title", s(b, "title"));
            o.addProperty("author", s(b, "author"));
            o.addProperty("cover", c.cover(b));
            o.addProperty("price", Catalogue.price(b));
            o.addProperty("nprice", Catalogue.price(b));
            list.add(o);
        }
        JsonArray activity = new JsonArray();
        for (JsonElement e : file.getAsJsonArray("promotions")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            JsonArray books = new JsonArray();
            for (JsonElement id : p.getAsJsonArray("books")) {
                if (cart.contains(id.getAsString())) {
                    books.add(id);
                }
            }
            p.add("books", books);
            p.addProperty("reduce_begin", started);
            p.addProperty("reduce_end", started + n(p, "hours") * 3600000L);
            if (books.size() > 0) {
                activity.add(p);
            }
        }
        JsonObject o = JsonApi.ok("list", list);
        o.add("activity", activity);
        return Res.json(o);
    }

    /** The bundle campaign: {"activity":{title, description, reduce_end, list:[bundle...], next}}. */
    Res bundles(Req q) {
        JsonObject all = file.getAsJsonObject("bundles");
        JsonArray list = new JsonArray();
        for (JsonElement e : all.getAsJsonArray("list")) {
            list.add(bundle(e.getAsJsonObject()));
        }
        JsonObject activity = JsonApi.obj("list", list);
        activity.addProperty("title", s(all, "title"));
        activity.addProperty("description", s(all, "description"));
        activity.addProperty("reduce_begin", started);
        activity.addProperty("reduce_end", started + n(all, "hours") * 3600000L);
        activity.addProperty("bgImg", "");
        activity.addProperty("next", "");
        return Res.json(JsonApi.ok("activity", activity));
    }

    Res bundleDetail(Req q) {
        JsonObject b = find(q.param("pid"));
        return b == null ? null : Res.json(JsonApi.ok("activity", bundle(b)));
    }

    /** Buys a bundle's books from the balance: 679 while the balance is below its price, 680 when all are bought. */
    Res buyBundle(Req q) {
        JsonObject b = find(q.param("pid"));
        if (b == null) {
            return null;
        }
        JsonObject bundle = bundle(b);
        if (bundle.get("bought").getAsBoolean()) {
            return JsonApi.refused(680, "已购买");
        }
        if (!c.spend(n(bundle, "price"))) {
            return JsonApi.refused(679, "余额不足");
        }
        for (JsonElement id : b.getAsJsonArray("books")) {
            c.bought.add(id.getAsString());
        }
        JsonObject result = new JsonObject();
        result.addProperty("balance", c.balance());
        return Res.json(JsonApi.ok("result", result));
    }

    private JsonObject find(String pid) {
        for (JsonElement e : file.getAsJsonObject("bundles").getAsJsonArray("list")) {
            if (s(e.getAsJsonObject(), "id").equals(pid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** BundleSaleResult: its books (BundleSaleBook), their list prices added up and the bundle's price (percent of that). */
    private JsonObject bundle(JsonObject b) {
        JsonArray books = new JsonArray();
        int original = 0;
        boolean bought = true;
        for (JsonElement id : b.getAsJsonArray("books")) {
            JsonObject book = c.book(id.getAsString()), o = new JsonObject();
            o.addProperty("id", s(book, "id"));
            o.addProperty("title", s(book, "title"));
            o.addProperty("content", s(book, "info"));
            o.addProperty("cover", c.cover(book));
            o.addProperty("price", n(book, "price"));
            books.add(o);
            original += n(book, "price");
            bought &= n(book, "price") == 0 || c.bought.contains(s(book, "id"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", s(b, "id"));
        o.addProperty("name", s(b, "name"));
        o.addProperty("originalPrice", original);
        o.addProperty("price", original * n(b, "percent") / 100);
        o.addProperty("endTime", started + n(file.getAsJsonObject("bundles"), "hours") * 3600000L);
        o.addProperty("bought", bought);
        o.add("books", books);
        return o;
    }
}
