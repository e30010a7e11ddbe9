// Stand-in for the app's JSON API host (ProtocolConstant.baseUrl, the Retrofit IProtocolService
// stack, and the store's PRISNewCenterTransaction requests): the app key, the store front and its
// modules, categories, rankings, book info, comments, balance and fixed-price buying, the audiobook
// and its tracks, the reading time upload, the update check and its release APK, the recharge page, the daily
// sign-in page, the account's attributes, the search bar's hint and the store's behaviour upload. Answers carry the {"resCode":0,...} envelope, with their
// content where each caller's parser looks (top level or "data": PRISNewCenterTransaction/
// CenterNode/CenterModule, SubCenterCategory, LibraryParser, BookCategory*Fragment, Balance,
// AudioSource/MusicInfoBean, CommonUpgradeImpl, SearchWord, PRISUploadUserBehaviorTransaction).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

import static server.Catalogue.n;
import static server.Catalogue.s;

class JsonApi {

    private final Catalogue c;
    /** The daily sign-in kept per user: the day of the last sign-in and the days signed in a row to it ("2024-05-11 3"). */
    private final Map<String, String> signs = new ConcurrentHashMap<String, String>();

    JsonApi(Catalogue catalogue) {
        c = catalogue;
    }

    void register(Map<String, Handler> r) {
        r.put("/app/key.json", this::appKey);
        r.put("/store/navi.json", this::navi);
        r.put("/store/tab.json", this::tab);
        r.put("/store/rank.json", this::rankNavigation);
        r.put("/store/rankList.json", this::rankList);
        r.put("/store/node.json", this::categories);
        r.put("/store/category.json", this::categoryLabels);
        r.put("/source/v2/recommend.json", this::categoryBooks);
        r.put("/source/v2/searchBook.json", this::categoryBooks);
        r.put("/v2/book/info.json", this::bookInfo);
        r.put("/comment/getComments.json", this::comments);
        r.put("/iap/balance.json", this::balance);
        r.put("/activity/fixed/buy.json", this::fixedBuy);
        r.put("/source.json", this::audioSources);
        r.put("/source/catalog.json", this::audioCatalog);
        r.put("/read/duration.json", this::readDuration);
        r.put("/getAppUpdate.json", this::update);
        r.put("/apk/", this::apk);
        r.put("/recharge/no_login_client_channel.do", this::recharge);
        r.put("/dailysign.do", this::dailySign);
        r.put("/user/attribute.json", this::userAttribute);
        r.put("/source/defaultsearchhint.atom", this::searchHint);
        r.put("/recommend/upload.json", this::behaviour);
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("resCode", 0);
        o.addProperty("resDesc", "");
        return o;
    }

    static JsonObject ok(String key, JsonElement value) {
        JsonObject o = ok();
        o.add(key, value);
        return o;
    }

    static Res refused(int code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("resCode", code);
        o.addProperty("resDesc", desc);
        return Res.json(o);
    }

    /** As the app's AesUtil encrypts: AES/ECB/PKCS5Padding, the key's UTF-8 bytes, Base64 without line breaks. */
    static String decrypt(String text, String key) throws Exception {
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key.getBytes(java.nio.charset.StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(text)), java.nio.charset.StandardCharsets.UTF_8);
    }

    static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    /** RequestConfig and AudioPlayerTools read "key" at the top of the answer. */
    Res appKey(Req q) {
        JsonObject o = ok();
        o.addProperty("key", c.appKey);
        return Res.json(o);
    }

    /** The store's tabs: {"data":{"navi":[CenterNode...]}}; each tab's url gives its modules. */
    Res navi(Req q) {
        JsonArray navi = new JsonArray();
        for (JsonElement e : c.store.getAsJsonArray("tabs")) {
            JsonObject t = e.getAsJsonObject(), node = new JsonObject();
            node.addProperty("id", s(t, "id"));
            node.addProperty("name", s(t, "name"));
            node.addProperty("url", "/store/tab.json?id=" + s(t, "id"));
            node.addProperty("style", 0);
            node.addProperty("select", t.has("select") && t.get("select").getAsBoolean());
            node.addProperty("refreshable", false);
            navi.add(node);
        }
        return Res.json(ok("data", obj("navi", navi)));
    }

    /** A tab's modules (CenterModule): banners (10), a ranking (34) and book lists (40). */
    Res tab(Req q) {
        JsonObject tab = null;
        for (JsonElement e : c.store.getAsJsonArray("tabs")) {
            if (s(e.getAsJsonObject(), "id").equals(q.param("id"))) {
                tab = e.getAsJsonObject();
            }
        }
        if (tab == null) {
            return null;
        }
        JsonArray modules = new JsonArray();
        for (JsonElement e : tab.getAsJsonArray("modules")) {
            JsonObject m = e.getAsJsonObject(), out = new JsonObject();
            int type = n(m, "module");
            out.addProperty("module", type);
            out.addProperty("name", s(m, "name"));
            if (type == 10) {
                JsonArray banners = new JsonArray();
                for (JsonElement id : m.getAsJsonArray("books")) {
                    JsonObject b = c.book(id.getAsString()), banner = new JsonObject();
                    banner.addProperty("id", s(b, "id"));
                    banner.addProperty("name", s(b, "title"));
                    banner.addProperty("title", s(b, "title"));
                    banner.addProperty("desc", s(b, "info"));
                    banner.addProperty("cover", c.cover(b));
                    banner.addProperty("url", c.base + "/book/info.atom?id=" + s(b, "id"));
                    banner.addProperty("p_action", 200);
                    banner.addProperty("p_id", s(b, "id"));
                    banners.add(banner);
                }
                out.add("banners", banners);
            } else if (m.has("rank")) {
                List<JsonObject> ranked = c.ranked(s(m, "rank"), c.books());
                out.add("list", c.items(ranked.subList(0, Math.min(n(m, "size"), ranked.size()))));
                JsonObject more = new JsonObject();
                more.addProperty("name", "更多");
                more.addProperty("url", "/store/rank.json");
                out.add("more", more);
                out.addProperty("p_action", 460);
            } else if (m.has("books")) {
                JsonArray list = new JsonArray();
                for (JsonElement id : m.getAsJsonArray("books")) {
                    list.add(c.item(c.book(id.getAsString())));
                }
                out.add("list", list);
            } else {
                out.add("list", c.items(c.inCategory(s(m, "category"))));
            }
            modules.add(out);
        }
        return Res.json(ok("data", obj("list", modules)));
    }

    /**
     * The rankings' navigation (RankNavigation/SubRankNavigation/NaviInfo): each list a sub-rank, which the
     * screen's side indicator picks (BookRankFragment), its one NaviInfo's url ranking the books.
     */
    Res rankNavigation(Req q) {
        JsonArray subs = new JsonArray();
        for (JsonElement e : c.store.getAsJsonArray("ranks")) {
            JsonObject r = e.getAsJsonObject(), info = new JsonObject();
            info.addProperty("name", s(r, "name"));
            info.addProperty("typeDesc", s(r, "name"));
            info.addProperty("type", subs.size());
            info.addProperty("url", "/store/rankList.json?by=" + s(r, "by"));
            JsonArray navis = new JsonArray();
            navis.add(info);
            JsonObject sub = new JsonObject();
            sub.addProperty("name", s(r, "name"));
            sub.addProperty("select", subs.size() == 0);
            sub.add("naviInfos", navis);
            subs.add(sub);
        }
        JsonObject rank = new JsonObject();
        rank.addProperty("name", "排行");
        rank.addProperty("select", true);
        rank.add("subRanks", subs);
        JsonArray list = new JsonArray();
        list.add(rank);
        JsonObject data = obj("list", list);
        data.addProperty("rankName", "排行榜");
        return Res.json(ok("data", data));
    }

    Res rankList(Req q) {
        String by = q.param("by");
        if (!by.equals("clickCount") && !by.equals("updated")) {
            return null;
        }
        JsonObject o = ok("list", c.items(c.ranked(by, c.books())));
        o.addProperty("next", "");
        return Res.json(o);
    }

    /** The category tree, top-level "books" of CenterNode (BookCategoryFragment). */
    Res categories(Req q) {
        JsonArray nodes = new JsonArray();
        for (JsonElement e : c.store.getAsJsonArray("categories")) {
            JsonObject cat = e.getAsJsonObject(), node = new JsonObject();
            node.addProperty("id", s(cat, "id"));
            node.addProperty("name", s(cat, "name"));
            node.addProperty("url", "/store/category.json?catId=" + s(cat, "id"));
            nodes.add(node);
        }
        return Res.json(ok("books", nodes));
    }

    /** A category node's page: one module 30 whose labels are the category's nodes (BookCategoryNodeFragment). */
    Res categoryLabels(Req q) {
        JsonObject cat = c.category(q.param("catId"));
        if (cat == null) {
            return null;
        }
        JsonObject label = new JsonObject();
        label.addProperty("id", s(cat, "id"));
        label.addProperty("name", s(cat, "name"));
        label.addProperty("url", "/source/v2/searchBook.json?catId=" + s(cat, "id"));
        JsonArray labels = new JsonArray();
        labels.add(label);
        JsonObject module = new JsonObject();
        module.addProperty("module", 30);
        module.addProperty("name", s(cat, "name"));
        module.add("labels", labels);
        JsonArray list = new JsonArray();
        list.add(module);
        return Res.json(ok("list", list));
    }

    /** A category's books, top-level "list" and "next" (BookCategoryListFragment), by sort=clickCount/updated. */
    Res categoryBooks(Req q) {
        if (c.category(q.param("catId")) == null) {
            return null;
        }
        String sort = q.param("sort").isEmpty() ? "clickCount" : q.param("sort");
        JsonObject o = ok("list", c.items(c.ranked(sort, c.inCategory(q.param("catId")))));
        o.addProperty("next", "");
        return Res.json(o);
    }

    /** {"data":{"book":{...}}} for OpenBookManager/DownloadBookManager (PBookInfo's keys are not in the tree). */
    Res bookInfo(Req q) {
        JsonObject b = c.book(q.param("sourceUuid"));
        if (b == null) {
            return null;
        }
        JsonObject book = c.item(b);
        book.addProperty("bookId", s(b, "id"));
        book.addProperty("coverUrl", c.cover(b));
        book.addProperty("chapterCount", c.chapters(b).size());
        // a store book's file is a container of its format (mime and submime, Mime.getMimeCategory); a TXT book's
        // chapters come as XHTML pages (download2.atom), as an EPUB's do: it is read as one
        boolean text = "epub".equals(s(b, "kind")) || "comic".equals(s(b, "kind")) || "txt".equals(s(b, "kind"));
        book.addProperty("mime", text ? "application/prisbookcontainer" : "audio/wav");
        book.addProperty("submime", text ? "application/epub+zip" : "");
        return Res.json(ok("data", obj("book", book)));
    }

    /** {"best":{"list":[...]},"all":{"list":[...],"next":"","totalcount":n}} for LibraryParser. */
    Res comments(Req q) {
        if (c.book(q.param("bookId")) == null) {
            return null;
        }
        JsonElement list = c.comments.get(q.param("bookId"));
        JsonArray all = list == null ? new JsonArray() : list.getAsJsonArray().deepCopy();
        JsonArray best = new JsonArray();
        for (JsonElement e : all) {
            if (n(e.getAsJsonObject(), "likes") >= 10) {
                best.add(e);
            }
        }
        JsonObject allObj = obj("list", all);
        allObj.addProperty("next", "");
        allObj.addProperty("totalcount", all.size());
        JsonObject o = ok("best", obj("list", best));
        o.add("all", allObj);
        return Res.json(o);
    }

    /** The account's balance at the top level (Balance): virtualMoney, hongbao, unit. */
    Res balance(Req q) throws Exception {
        Res challenge = AuthApi.challenge(q, c);
        if (challenge != null) {
            return challenge;
        }
        JsonObject o = ok();
        o.addProperty("virtualMoney", c.balance());
        o.addProperty("hongbao", n(c.account, "hongbao"));
        o.addProperty("transfer", 0);
        o.addProperty("unit", "阅点");
        return Res.json(o);
    }

    /** A fixed-price purchase: "code" 0 when bought, 679 when the balance is too low (BookBuyActivity). */
    Res fixedBuy(Req q) {
        JsonObject b = c.book(q.param("sourceUuid"));
        if (b == null) {
            return null;
        }
        JsonObject o = ok();
        o.addProperty("code", c.buy(b) ? 0 : 679);
        return Res.json(o);
    }

    /** The audiobooks named in the body ["id",...]: {"data":{"sources":[AudioSource...]}}. */
    Res audioSources(Req q) {
        JsonArray sources = new JsonArray();
        for (JsonElement e : JsonParser.parseString(q.text()).getAsJsonArray()) {
            JsonObject b = c.book(e.getAsString());
            if (b != null && b.has("tracks")) {
                JsonObject a = new JsonObject();
                a.addProperty("sourceUuid", s(b, "id"));
                a.addProperty("title", s(b, "title"));
                a.addProperty("cover", c.cover(b));
                a.addProperty("author", s(b, "author"));
                a.addProperty("anchor", s(b, "anchor"));
                a.addProperty("bookType", 0x15);
                a.addProperty("description", s(b, "info"));
                a.addProperty("articleCount", b.getAsJsonArray("tracks").size());
                a.addProperty("price", n(b, "price"));
                a.addProperty("isPaid", c.canRead(b) ? 1 : 0);
                a.addProperty("commentCount", c.comments.has(s(b, "id")) ? c.comments.getAsJsonArray(s(b, "id")).size() : 0);
                sources.add(a);
            }
        }
        return sources.size() == 0 ? null : Res.json(ok("data", obj("sources", sources)));
    }

    /** An audiobook's tracks: {"data":{"catalogs":[MusicInfoBean...]}}, duration in seconds. */
    Res audioCatalog(Req q) {
        JsonObject b = c.book(q.param("sourceUuid"));
        if (b == null || !b.has("tracks")) {
            return null;
        }
        JsonArray catalogs = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("tracks")) {
            JsonObject t = e.getAsJsonObject(), m = new JsonObject();
            byte[] sound = Catalogue.wav(n(t, "seconds"));
            m.addProperty("articleUuid", s(t, "id"));
            m.addProperty("title", s(t, "title"));
            m.addProperty("price", String.valueOf(n(b, "price")));
            m.addProperty("md5", Catalogue.md5(sound));
            m.addProperty("bookSize", sound.length);
            m.addProperty("duration", n(t, "seconds"));
            m.addProperty("needPay", c.canRead(b) ? 0 : 1);
            m.addProperty("isPaid", c.canRead(b) ? 1 : 0);
            catalogs.add(m);
        }
        return Res.json(ok("data", obj("catalogs", catalogs)));
    }

    /**
     * Reading time. UploadReadDurationRecordRequest posts its batch AES-encrypted with the app key
     * issued here (records of {sourceUuid, duration in ms, type, recordTime}); a plain JSON body is
     * read as it is. Each object (or array item) with a book id ("bookId"/"sourceUuid"/"id") and
     * seconds ("duration"/"time", ms when encrypted) is added up; the answer gives the totals so far.
     * A batch that can't be decrypted with the issued key, or that names a book not in the
     * catalogue, is refused whole (resCode 400) and nothing is added.
     */
    Res readDuration(Req q) {
        String text = q.text().trim();
        boolean sealed = !text.startsWith("[") && !text.startsWith("{");
        JsonElement in;
        try {
            in = JsonParser.parseString(sealed ? decrypt(text, c.appKey) : text);
        } catch (Exception e) {
            return refused(400, "unreadable batch");
        }
        JsonArray items = in.isJsonArray() ? in.getAsJsonArray() : new JsonArray();
        if (in.isJsonObject()) {
            items.add(in);
        }
        Map<String, Long> add = new java.util.LinkedHashMap<String, Long>();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            String id = s(o, "bookId").isEmpty() ? (s(o, "sourceUuid").isEmpty() ? s(o, "id") : s(o, "sourceUuid")) : s(o, "bookId");
            long seconds = o.has("duration") ? o.has("duration") ? o.get("duration").getAsLong() : 0 : o.has("time") ? o.get("time").getAsLong() : 0;
            if (c.book(id) == null) {
                return refused(400, "no book " + id);
            }
            add.merge(id, sealed ? seconds / 1000 : seconds, Long::sum);
        }
        add.forEach((id, seconds) -> c.readSeconds.merge(id, seconds, Long::sum));
        JsonObject totals = new JsonObject();
        for (Map.Entry<String, Long> e : c.readSeconds.entrySet()) {
            totals.addProperty(e.getKey(), e.getValue());
        }
        return Res.json(ok("data", totals));
    }

    /** The search bar's hint (SearchWord(JSONObject): words, desc, category): the most clicked book. */
    Res searchHint(Req q) {
        JsonObject top = c.ranked("clickCount", c.books()).get(0);
        JsonObject o = ok();
        o.addProperty("words", s(top, "title"));
        o.addProperty("desc", "大家都在搜：" + s(top, "title"));
        o.addProperty("category", "book");
        return Res.json(o);
    }

    /**
     * The store's behaviour upload (PRISUploadUserBehaviorTransaction), a list of items by
     * uploadItemType: readBook (sourceUuid, duration seconds: added to the reading time), exposure
     * (sourceUuids, comma-separated) and click (sourceUuid, clickCount), both counted per book.
     * Items naming no catalogue book are skipped; the answer gives how many were taken.
     */
    Res behaviour(Req q) {
        JsonElement in = JsonParser.parseString(q.text());
        if (!in.isJsonArray()) {
            return null;
        }
        int taken = 0;
        for (JsonElement e : in.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            String type = s(o, "uploadItemType");
            if (type.equals("exposure")) {
                for (String id : s(o, "sourceUuids").split(",")) {
                    if (c.book(id.trim()) != null) {
                        c.exposures.merge(id.trim(), 1, Integer::sum);
                        taken++;
                    }
                }
            } else if (c.book(s(o, "sourceUuid")) != null && (type.equals("readBook") || type.equals("click"))) {
                if (type.equals("readBook")) {
                    c.readSeconds.merge(s(o, "sourceUuid"), o.has("duration") ? o.get("duration").getAsLong() : 0, Long::sum);
                } else {
                    c.clicks.merge(s(o, "sourceUuid"), n(o, "clickCount"), Integer::sum);
                }
                taken++;
            }
        }
        JsonObject out = ok();
        out.addProperty("count", taken);
        return Res.json(out);
    }

    private JsonObject release() {
        return JsonParser.parseString(new String(Catalogue.bytes(new File(c.dir, "release.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The update check (CommonUpgradeImpl): the newer of the asking version and the release, its APK's address absolute. */
    Res update(Req q) {
        if (q.param("appId").isEmpty() || q.param("version").isEmpty()) {
            return null;
        }
        // the newer of the asking version and the catalogue's release (release.json)
        JsonObject release = release(), data = new JsonObject();
        boolean newer = newer(s(release, "version"), q.param("version"));
        data.addProperty("version", newer ? s(release, "version") : q.param("version"));
        data.addProperty("desc", newer ? s(release, "desc") : "");
        if (newer) {
            data.addProperty("url", c.base + s(release, "url"));
        }
        data.addProperty("forceUpdate", 0);
        JsonObject o = ok("data", data);
        o.addProperty("resReason", "");
        return Res.json(o);
    }

    /** The release's APK (release.json url; the app checks neither size nor MD5): its version and notes as bytes. */
    Res apk(Req q) {
        JsonObject release = release();
        return q.path.equals(s(release, "url")) ? new Res(200, "application/vnd.android.package-archive",
                (s(release, "version") + "\n" + s(release, "desc")).getBytes(StandardCharsets.UTF_8)) : null;
    }

    /** Whether version a is above b, numerically segment by segment. */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    private static int num(String segment) {
        return segment.matches("\\d+") ? Integer.parseInt(segment) : 0;
    }

    /** The recharge page (RechargeActivity's web view): it shows the balance; paying is the payment SDK's, which stays unpaid. */
    Res recharge(Req q) {
        return Res.text(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>充值</title></head><body>"
                + "<p>当前余额：" + c.balance() + " 阅点</p><p>需支付：" + Catalogue.escape(q.param("sum")) + "</p>"
                + "<p>充值未完成：未支付</p></body></html>");
    }

    /**
     * The signed-in account's attributes as UserInfo reads them under "data" (the me tab's sign-page tip, the chapter
     * buyer's recharge banner): firstRecharge 1 while the account has no recharge (account.json's count; none completes
     * here), signPageMissionAccomplished 1 once it has signed in today on the sign page below.
     */
    Res userAttribute(Req q) {
        JsonObject o = new JsonObject();
        o.addProperty("firstRecharge", n(c.account, "recharges") == 0 ? 1 : 0);
        o.addProperty("signPageMissionAccomplished", signs.getOrDefault(c.me, "- 0").startsWith(LocalDate.now() + " ") ? 1 : 0);
        return Res.json(ok("data", o));
    }

    /**
     * The daily sign-in page (PRISProtocolconstant.dailySignUrl in BrowserActivity) for the signed-in account: with
     * auto=true it signs today in (one more day in a row after yesterday's, else the first) and hands the result to
     * the app through the page bridge's setRegResult as DailySignIn reads it (count; module 59: a hint and the three
     * most read books); signed already today, it tells the app so (res 1, no dialog); else it offers the sign-in.
     */
    synchronized Res dailySign(Req q) {
        String today = LocalDate.now().toString();
        String[] last = signs.getOrDefault(c.me, "- 0").split(" ");
        int days = today.equals(last[0]) || LocalDate.now().minusDays(1).toString().equals(last[0]) ? Integer.parseInt(last[1]) : 0;
        JsonObject result = new JsonObject();
        if (today.equals(last[0])) {
            result.addProperty("res", "1");
        } else if (q.param("auto").equals("true")) {
            days++;
            signs.put(c.me, today + " " + days);
            List<JsonObject> ranked = c.ranked("clickCount", c.books());
            JsonObject module = new JsonObject();
            module.addProperty("module", 59);
            module.addProperty("hint", "已连续签到" + days + "天");
            module.add("list", c.items(ranked.subList(0, Math.min(3, ranked.size()))));
            result.addProperty("count", days);
            result.add("module", module);
        } else {
            return Res.text(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>签到</title></head><body>"
                    + "<p>已连续签到 " + days + " 天</p><a href=\"/dailysign.do?platform=1&amp;internal=true&amp;auto=true\">签到</a></body></html>");
        }
        return Res.text(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>签到</title></head><body>"
                + "<p>今日已签到，已连续签到 " + days + " 天</p><script>document.addEventListener('NEJsBridgeReady',function(){"
                + "NEJsBridge.callHandler('setRegResult'," + result + ");});</script></body></html>");
    }
}
