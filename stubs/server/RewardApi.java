// Stand-in for the reward service of the app's JSON API host (/book/present/*, read by RewardPageFragment,
// RewardManualFragment, FetchBookRewardGiveRequest and RewardFansActivity): a book's reward page (the
// amounts of catalogue/rewards.json, the book's fans and the account's balance), giving a reward (the body
// AES-encrypted with the key sent beside it, as AesUtil encrypts; paid from the balance, which starts at 0,
// so a reward stays unpaid: it is refused with status 461 and the reason in resCode/resDesc, the one
// refusal whose body the app reads), and the fans list: each fan's rewards added up, best first.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

import static server.Catalogue.n;
import static server.Catalogue.s;

class RewardApi {

    private final Catalogue c;
    private final JsonObject file;
    /** Book id -> the rewards given so far: {userId, nickName, amount}. */
    private final Map<String, JsonArray> rewards = new LinkedHashMap<String, JsonArray>();

    RewardApi(Catalogue catalogue) {
        c = catalogue;
        file = JsonParser.parseString(new String(Catalogue.bytes(new File(c.dir, "rewards.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : file.getAsJsonObject("rewards").entrySet()) {
            rewards.put(e.getKey(), e.getValue().getAsJsonArray());
        }
    }

    void register(Map<String, Handler> r) {
        r.put("/book/present/page.json", this::page);
        r.put("/book/present/give.json", this::give);
        r.put("/book/present/fans.json", this::fans);
    }

    /** RewardPage: the book's title, its fans' count, the balance and the amounts; the last one is typed in by hand above it. */
    synchronized Res page(Req q) {
        JsonObject b = c.book(q.param("id"));
        if (b == null) {
            return null;
        }
        JsonArray money = new JsonArray();
        for (JsonElement a : file.getAsJsonArray("amounts")) {
            JsonObject m = new JsonObject();
            m.addProperty("amount", a.getAsInt());
            money.add(m);
        }
        JsonObject manual = new JsonObject();
        manual.addProperty("amount", n(file, "manualAbove"));
        manual.addProperty("manual", true);
        money.add(manual);
        JsonObject o = JsonApi.ok("moneyList", money);
        o.addProperty("title", s(b, "title"));
        o.addProperty("fansCount", ranked(s(b, "id")).size());
        o.addProperty("balance", c.balance());
        o.addProperty("ruleUrl", c.base + "/book/present/rule.html");
        return Res.json(o);
    }

    /** Body AES({"id","money"}) with ?key=: the account's fans score and place once paid; refused (461) while the balance is short. */
    synchronized Res give(Req q) throws Exception {
        JsonObject body = JsonParser.parseString(JsonApi.decrypt(q.text(), q.param("key"))).getAsJsonObject();
        JsonObject b = c.book(s(body, "id"));
        int money = n(body, "money");
        if (b == null) {
            return null;
        }
        if (!c.spend(money)) {
            JsonObject o = new JsonObject();
            o.addProperty("resCode", 679);
            o.addProperty("resDesc", "余额不足：打赏" + money + "阅点，余额" + c.balance() + "阅点");
            return Res.text(461, "application/json", Catalogue.GSON.toJson(o));
        }
        JsonObject given = new JsonObject();
        given.addProperty("userId", c.me);
        given.addProperty("nickName", s(c.account, "nickname"));
        given.addProperty("amount", money);
        rewards.computeIfAbsent(s(b, "id"), k -> new JsonArray()).add(given);
        List<JsonObject> fans = ranked(s(b, "id"));
        JsonObject o = JsonApi.ok();
        for (int i = 0; i < fans.size(); i++) {
            if (c.me.equals(s(fans.get(i), "userId"))) {
                o.addProperty("fansScore", n(fans.get(i), "scoreValue"));
                o.addProperty("ranking", i + 1);
            }
        }
        o.addProperty("upgrade", 0);
        return Res.json(o);
    }

    /** RewardFans: rankType 0 all fans, 1 the top three; ranking is the account's place (0 when it gave nothing). */
    synchronized Res fans(Req q) {
        if (c.book(q.param("id")) == null) {
            return null;
        }
        List<JsonObject> fans = ranked(q.param("id"));
        JsonArray list = new JsonArray();
        int ranking = 0;
        for (int i = 0; i < fans.size(); i++) {
            if (c.me.equals(s(fans.get(i), "userId"))) {
                ranking = i + 1;
            }
            if (!"1".equals(q.param("rankType")) || i < 3) {
                list.add(fans.get(i));
            }
        }
        JsonObject o = JsonApi.ok("list", list);
        o.addProperty("ranking", ranking);
        o.addProperty("introduceUrl", c.base + "/book/present/rule.html");
        o.addProperty("next", "");
        return Res.json(o);
    }

    /** A book's fans (UserReward), each one's rewards added up, best first, with the title its score reaches. */
    private List<JsonObject> ranked(String bookId) {
        Map<String, JsonObject> byUser = new LinkedHashMap<String, JsonObject>();
        for (JsonElement e : rewards.getOrDefault(bookId, new JsonArray())) {
            JsonObject r = e.getAsJsonObject();
            JsonObject fan = byUser.computeIfAbsent(s(r, "userId"), k -> new JsonObject());
            fan.addProperty("userId", Long.parseLong(s(r, "userId")));
            fan.addProperty("nickName", s(r, "nickName"));
            fan.addProperty("imageUrl", "");
            fan.addProperty("scoreValue", n(fan, "scoreValue") + n(r, "amount"));
        }
        List<JsonObject> fans = new ArrayList<JsonObject>(byUser.values());
        fans.sort((x, y) -> n(y, "scoreValue") - n(x, "scoreValue"));
        for (JsonObject fan : fans) {
            for (JsonElement l : file.getAsJsonArray("levels")) {
                if (n(fan, "scoreValue") >= l.getAsJsonArray().get(0).getAsInt()) {
                    fan.addProperty("fansTitle", l.getAsJsonArray().get(1).getAsString());
                }
            }
        }
        return fans;
    }
}
