// Stand-in for the ad server that the app's ad manager (PrisAdManager.init: AdManager.setAdServer
// on the Atom/XML host + "/ad") asks: GET /ad/get?category=c=<n>[&sourceId=..]&location=.. answers
// the catalogue's ads (catalogue/ads.json) of category n as AdUtil.fromJSON reads them (GET /ad/prefetch, the ads
// kept for showing offline, the same, good for three days instead of an hour)
// ({"result":0,"next_req":..,"ads":[...]}, each ad's category the number, its pictures under
// /ad/img/, its click opening its book); POST /ad/stat (form: stat=[{"id","show","click",...}])
// adds the shows and clicks up per ad (Catalogue.adCounts); /ad/img/<ad>-<n>.png is the ad's book cover.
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

import static server.Catalogue.n;
import static server.Catalogue.s;

class AdApi {

    private final Catalogue c;
    private final JsonArray ads;

    AdApi(Catalogue catalogue) {
        c = catalogue;
        ads = JsonParser.parseString(new String(Catalogue.bytes(new File(c.dir, "ads.json")), StandardCharsets.UTF_8))
                .getAsJsonArray();
    }

    void register(Map<String, Handler> r) {
        r.put("/ad/get", this::get);
        r.put("/ad/prefetch", this::get);
        r.put("/ad/stat", this::stat);
        r.put("/ad/img/", this::image);
    }

    Res get(Req q) {
        String category = q.param("category");
        if (!category.startsWith("c=")) {
            return null;
        }
        String number = category.substring(2).split("&")[0];
        JsonArray out = new JsonArray();
        for (JsonElement e : ads) {
            JsonObject a = e.getAsJsonObject();
            if (String.valueOf(n(a, "category")).equals(number)) {
                JsonObject ad = new JsonObject();
                ad.addProperty("id", s(a, "id"));
                ad.addProperty("flight_id", "f-" + s(a, "id"));
                ad.addProperty("category", number);
                ad.addProperty("location", q.param("location"));
                ad.addProperty("main_title", s(a, "main_title"));
                ad.addProperty("sub_title", s(a, "sub_title"));
                ad.addProperty("ratio", 100);
                ad.addProperty("style", 1);
                ad.addProperty("expired_time", System.currentTimeMillis() + (q.path.endsWith("prefetch") ? 3 * 86400000L : 3600000L));
                JsonArray pictures = new JsonArray();
                for (JsonElement p : a.getAsJsonArray("res_url")) {
                    pictures.add(c.base + p.getAsString());
                }
                ad.add("res_url", pictures);
                ad.addProperty("action", 1);
                JsonObject params = new JsonObject();
                params.addProperty("link_url", c.base + "/book/info.atom?id=" + s(a, "book"));
                ad.add("action_params", params);
                out.add(ad);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", 0);
        o.addProperty("next_req", 300);
        o.add("ads", out);
        return Res.json(o);
    }

    Res stat(Req q) {
        String stat = q.form().get("stat");
        if (stat == null) {
            return null;
        }
        for (JsonElement e : JsonParser.parseString(stat).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            int[] counts = c.adCounts.computeIfAbsent(s(o, "id"), k -> new int[2]);
            synchronized (counts) {
                counts[0] += n(o, "show");
                counts[1] += n(o, "click");
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", 0);
        return Res.json(o);
    }

    /** An ad's picture (/ad/img/<ad id>-<n>.png): its book's cover. */
    Res image(Req q) throws Exception {
        String name = q.path.substring("/ad/img/".length());
        for (JsonElement e : ads) {
            if (name.startsWith(s(e.getAsJsonObject(), "id") + "-") && name.endsWith(".png")) {
                return new Res(200, "image/png", c.coverPng(c.book(s(e.getAsJsonObject(), "book"))));
            }
        }
        return null;
    }
}
