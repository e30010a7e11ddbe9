// Stand-in for the store's list requests on the Atom/XML host: the mall common list (an Atom feed of
// book entries, paged by its "next" link: MallCommonListFragment over PRISTransactionSubscribe
// 324/325), the store detail list (JSON "list" of books with "more":{"url"} for the next page:
// PRISNewCenterTransaction 3006/3007), a discount campaign ("activity": list, type, reduce_end,
// top_title, next: 4010/4011) and the shared-book list ("header" and "list": 1651). Lists are the
// catalogue's books ranked by a field (or a category's), pages of "size" (default 2); campaigns and
// shares come from catalogue/store-lists.json, a campaign's end counted from the stand-in's start. The app's
// activities (/book/activitiesInfo.atom, PSocialBookTransaction 101 after a sign-in): the campaigns running.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

import static server.Catalogue.escape;
import static server.Catalogue.n;
import static server.Catalogue.s;

class StoreApi {

    private final Catalogue c;
    private final AtomApi atom;
    private final JsonObject lists;
    private final long started = System.currentTimeMillis();

    StoreApi(Catalogue catalogue) {
        c = catalogue;
        atom = new AtomApi(catalogue);
        lists = JsonParser.parseString(new String(Catalogue.bytes(new File(c.dir, "store-lists.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    void register(Map<String, Handler> r) {
        r.put("/store/list.atom", this::listFeed);
        r.put("/store/list.json", this::listJson);
        r.put("/store/discount.json", this::discount);
        r.put("/content/share_book_list.atom", this::shared);
        r.put("/book/activitiesInfo.atom", this::activities);
    }

    /** The books of "cat" (all when absent) ranked by "by" (default clickCount); null for an unknown category or field. */
    private List<JsonObject> ranked(Req q) {
        String cat = q.param("cat"), by = q.param("by").isEmpty() ? "clickCount" : q.param("by");
        if (!by.equals("clickCount") && !by.equals("updated") || !cat.isEmpty() && c.category(cat) == null) {
            return null;
        }
        return c.ranked(by, cat.isEmpty() ? c.books() : c.inCategory(cat));
    }

    private static int page(Req q) {
        return q.param("page").isEmpty() ? 1 : Integer.parseInt(q.param("page"));
    }

    private static int size(Req q) {
        return q.param("size").isEmpty() ? 2 : Integer.parseInt(q.param("size"));
    }

    /** The address of the page after this one, or "" on the last page. */
    private String next(Req q, int total) {
        if (page(q) * size(q) >= total) {
            return "";
        }
        StringBuilder u = new StringBuilder(c.base).append(q.path).append("?page=").append(page(q) + 1);
        for (String k : new String[] {"cat", "by", "size"}) {
            if (!q.param(k).isEmpty()) {
                u.append('&').append(k).append('=').append(q.param(k));
            }
        }
        return u.toString();
    }

    private static List<JsonObject> slice(List<JsonObject> all, Req q) {
        int from = Math.min((page(q) - 1) * size(q), all.size());
        return all.subList(from, Math.min(from + size(q), all.size()));
    }

    Res listFeed(Req q) {
        List<JsonObject> all = ranked(q);
        if (all == null) {
            return AtomApi.error(404, 404, "no such list");
        }
        JsonObject cat = c.category(q.param("cat"));
        StringBuilder x = new StringBuilder("<feed ").append(AtomApi.FEED).append("><id>").append(escape(q.path))
                .append("</id><title>").append(cat == null ? "全部" : escape(s(cat, "name"))).append("</title>");
        String next = next(q, all.size());
        if (!next.isEmpty()) {
            x.append("<link rel=\"next\" href=\"").append(escape(next)).append("\"/>");
        }
        for (JsonObject b : slice(all, q)) {
            x.append(atom.entry(b));
        }
        return Res.atom(200, x.append("</feed>").toString());
    }

    Res listJson(Req q) {
        List<JsonObject> all = ranked(q);
        if (all == null) {
            return null;
        }
        JsonObject o = JsonApi.ok("list", c.items(slice(all, q)));
        String next = next(q, all.size());
        if (!next.isEmpty()) {
            JsonObject more = new JsonObject();
            more.addProperty("url", next);
            o.add("more", more);
        }
        return Res.json(o);
    }

    /** The app's current activities (AppActivitiesInfo): activityText names the campaigns running now; none: "". */
    Res activities(Req q) {
        StringBuilder running = new StringBuilder();
        for (JsonElement e : lists.getAsJsonArray("discounts")) {
            if (end(e.getAsJsonObject()) > System.currentTimeMillis()) {
                running.append(running.length() == 0 ? "" : "、").append(s(e.getAsJsonObject(), "title"));
            }
        }
        JsonObject o = JsonApi.ok();
        o.addProperty("activityText", running.toString());
        return Res.json(o);
    }

    /** When a campaign ends: its minutes from the stand-in's start. */
    private long end(JsonObject campaign) {
        return started + n(campaign, "minutes") * 60000L;
    }

    Res discount(Req q) {
        for (JsonElement e : lists.getAsJsonArray("discounts")) {
            JsonObject d = e.getAsJsonObject();
            if (s(d, "id").equals(q.param("id"))) {
                long end = end(d);
                if (end <= System.currentTimeMillis()) {
                    JsonObject over = JsonApi.ok();
                    over.addProperty("resCode", -8002);
                    over.addProperty("resDesc", "活动已结束");
                    return Res.json(over);
                }
                JsonArray list = new JsonArray();
                for (JsonElement id : d.getAsJsonArray("books")) {
                    JsonObject item = c.item(c.book(id.getAsString()));
                    item.addProperty("reduce_end", end);
                    list.add(item);
                }
                JsonObject activity = JsonApi.obj("list", list);
                activity.addProperty("next", "");
                activity.addProperty("type", n(d, "type"));
                activity.addProperty("reduce_end", end);
                activity.addProperty("top_title", s(d, "title"));
                return Res.json(JsonApi.ok("activity", activity));
            }
        }
        return null;
    }

    Res shared(Req q) {
        JsonObject shared = lists.getAsJsonObject("shared");
        JsonArray list = new JsonArray();
        for (JsonElement e : shared.getAsJsonArray("shares")) {
            JsonObject share = e.getAsJsonObject(), item = c.item(c.book(s(share, "book")));
            for (JsonObject u : c.users) {
                if (s(u, "userId").equals(s(share, "by"))) {
                    item.addProperty("extra", s(u, "nickname") + " 分享");
                }
            }
            list.add(item);
        }
        JsonObject header = new JsonObject();
        header.addProperty("desc", s(shared, "desc") + "（" + list.size() + "本）");
        header.addProperty("cover", list.size() == 0 ? "" : s(list.get(0).getAsJsonObject(), "cover"));
        JsonObject o = JsonApi.ok("list", list);
        o.add("header", header);
        return Res.json(o);
    }
}
