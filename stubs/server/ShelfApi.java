// Stand-in for the shelf service of the app's JSON API host (/v2/shelf/*, read by ShelfPresenter and
// ShelfNetRequestControl): the account's shelf is catalogue/shelf.json's books, then what the app adds
// and deletes during the run, in the order and groups the app saves. Books are answered in the form BookBean(JSONObject) reads:
// {"resCode":0,"data":{"books":[...]}}. Each user signed in (Catalogue.me) has a shelf of its own; after a
// sign-up /v2/transfer/doTransfer.json moves the shelf used until then (the guest's) onto the new account's.
// /v2/shelf/detail.json (body [{"id","type","time"}...]) answers the listed
// catalogue books so. The shelf's banners (/v2/shelf/banner.json, {"data":{"list":[...]}} as ShelfBannerItem reads
// them, each opening its book, type 200) are shelf.json's "banners"; its recommendation popup (/shelf/popUpRec.json,
// {"title","description","startTime","endTime","books":[{"id","title","cover"}]}, the week from the request's day) is
// shelf.json's "popUp", offering those of its books that the shelf doesn't hold.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

import static server.Catalogue.s;

class ShelfApi {

    private final Catalogue c;
    /** The shelf's book ids in shelf order: the shelf of owner, the user signed in when it was last asked for. */
    private List<String> shelf = new ArrayList<String>();
    private String owner;
    /** The shelves of the users signed in before, by user id. */
    private final Map<String, List<String>> shelves = new HashMap<String, List<String>>();
    /** Book id -> {groupId, groupName} for the books in a group. */
    private final Map<String, String[]> groups = new HashMap<String, String[]>();
    /** The shelf's banners (book ids) and its recommendation popup. */
    private final JsonArray banners;
    private final JsonObject popUp;

    ShelfApi(Catalogue catalogue) {
        c = catalogue;
        owner = c.me;
        JsonObject file = JsonParser.parseString(new String(Catalogue.bytes(new File(c.dir, "shelf.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement id : file.getAsJsonArray("books")) {
            shelf.add(id.getAsString());
        }
        for (Map.Entry<String, JsonElement> g : file.getAsJsonObject("groups").entrySet()) {
            JsonArray group = g.getValue().getAsJsonArray();
            groups.put(g.getKey(), new String[] {group.get(0).getAsString(), group.get(1).getAsString()});
        }
        banners = file.getAsJsonArray("banners");
        popUp = file.getAsJsonObject("popUp");
    }

    void register(Map<String, Handler> r) {
        r.put("/v2/shelf/info.json", this::info);
        r.put("/v2/shelf/add.json", this::add);
        r.put("/v2/shelf/del.json", this::delete);
        r.put("/v2/shelf/saveGroup.json", this::saveGroup);
        r.put("/v2/transfer/doTransfer.json", this::transfer);
        r.put("/v2/shelf/detail.json", this::detail);
        r.put("/v2/shelf/banner.json", this::banners);
        r.put("/shelf/popUpRec.json", this::popUp);
    }

    /** Takes the shelf of the user signed in now; one who has none starts with an empty shelf. */
    private void mine() {
        if (!c.me.equals(owner)) {
            shelves.put(owner, shelf);
            owner = c.me;
            shelf = shelves.computeIfAbsent(owner, k -> new ArrayList<String>());
        }
    }

    /**
     * After a sign-up (PAccountFinalStep, LoginCollectionActivity): the books of the shelf used until then join the
     * signed-in user's shelf and leave the old one; {"code":0} (read at the top of the answer) and how many moved.
     */
    synchronized Res transfer(Req q) {
        List<String> from = shelf;
        mine();
        int moved = 0;
        if (from != shelf) {
            for (String id : from) {
                if (!shelf.contains(id)) {
                    shelf.add(id);
                    moved++;
                }
            }
            from.clear();
        }
        JsonObject o = JsonApi.ok("data", JsonApi.obj("count", new JsonPrimitive(moved)));
        o.addProperty("code", 0);
        return Res.json(o);
    }

    /** Body [{"id","type","time"}...]: those of the catalogue's books. */
    synchronized Res detail(Req q) {
        List<String> ids = new ArrayList<String>();
        for (JsonElement e : JsonParser.parseString(q.text()).getAsJsonArray()) {
            if (c.book(s(e.getAsJsonObject(), "id")) != null) {
                ids.add(s(e.getAsJsonObject(), "id"));
            }
        }
        return Res.json(JsonApi.ok("data", JsonApi.obj("books", books(ids))));
    }

    Res banners(Req q) {
        JsonArray list = new JsonArray();
        for (JsonElement id : banners) {
            JsonObject b = c.book(id.getAsString()), o = new JsonObject();
            o.addProperty("id", id.getAsString());
            o.addProperty("type", 200);
            o.addProperty("title", s(b, "title"));
            o.addProperty("imageUrl", c.cover(b));
            o.addProperty("content", s(b, "info"));
            o.addProperty("bookId", id.getAsString());
            list.add(o);
        }
        return Res.json(JsonApi.ok("data", JsonApi.obj("list", list)));
    }

    synchronized Res popUp(Req q) {
        mine();
        JsonArray books = new JsonArray();
        for (JsonElement id : popUp.getAsJsonArray("books")) {
            if (!shelf.contains(id.getAsString())) {
                JsonObject b = c.book(id.getAsString()), o = new JsonObject();
                o.addProperty("id", id.getAsString());
                o.addProperty("title", s(b, "title"));
                o.addProperty("cover", c.cover(b));
                books.add(o);
            }
        }
        long day = System.currentTimeMillis() / 86400000L * 86400000L;
        JsonObject o = JsonApi.ok("books", books);
        o.addProperty("title", s(popUp, "title"));
        o.addProperty("description", s(popUp, "description"));
        o.addProperty("startTime", String.valueOf(day));
        o.addProperty("endTime", String.valueOf(day + 7 * 86400000L));
        return Res.json(o);
    }

    /** The whole shelf. */
    synchronized Res info(Req q) {
        mine();
        return Res.json(JsonApi.ok("data", JsonApi.obj("books", books(shelf))));
    }

    /** Body [{"id","type"}...]: the catalogue's books among them join the shelf; answers those books. */
    synchronized Res add(Req q) {
        mine();
        List<String> added = new ArrayList<String>();
        for (JsonElement e : JsonParser.parseString(q.text()).getAsJsonArray()) {
            String id = s(e.getAsJsonObject(), "id");
            if (c.book(id) != null) {
                added.add(id);
                if (!shelf.contains(id)) {
                    shelf.add(id);
                }
            }
        }
        return Res.json(JsonApi.ok("data", JsonApi.obj("books", books(added))));
    }

    /** Body [{"id","type"}...]: those books leave the shelf. */
    synchronized Res delete(Req q) {
        mine();
        for (JsonElement e : JsonParser.parseString(q.text()).getAsJsonArray()) {
            shelf.remove(s(e.getAsJsonObject(), "id"));
            groups.remove(s(e.getAsJsonObject(), "id"));
        }
        return Res.json(JsonApi.ok());
    }

    /** Body [{"id","order","groupId","groupName"}...] (the whole shelf): each listed shelf book takes its group and place. */
    synchronized Res saveGroup(Req q) {
        mine();
        List<String> order = new ArrayList<String>();
        for (JsonElement e : JsonParser.parseString(q.text()).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            String id = s(o, "id");
            if (shelf.contains(id)) {
                order.add(id);
                if (s(o, "groupId").isEmpty()) {
                    groups.remove(id);
                } else {
                    groups.put(id, new String[] {s(o, "groupId"), s(o, "groupName")});
                }
            }
        }
        shelf.removeAll(order);
        shelf.addAll(0, order);
        return Res.json(JsonApi.ok());
    }

    private JsonArray books(List<String> ids) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            JsonObject b = c.book(id), o = new JsonObject();
            boolean audio = "audio".equals(s(b, "kind"));
            o.addProperty("id", id);
            o.addProperty("title", s(b, "title"));
            o.addProperty("author", s(b, "author"));
            o.addProperty("anchor", s(b, "anchor"));
            o.addProperty("cover", c.cover(b));
            o.addProperty("type", "book");
            o.addProperty("publishType", audio ? 21 : 0);
            o.addProperty("order", shelf.indexOf(id));
            o.addProperty("articleCount", audio ? b.getAsJsonArray("tracks").size() : c.chapters(b).size());
            o.addProperty("updateTime", Instant.parse(s(b, "updated")).toEpochMilli());
            // a store book's file is a container of its format (Mime.getMimeCategory); a TXT book's chapters come as
            // XHTML pages, as an EPUB's do (JsonApi's book info names it so too)
            o.addProperty("mime", audio ? "text/plain" : "application/prisbookcontainer");
            o.addProperty("submime", audio ? "" : "application/epub+zip");
            o.addProperty("integrity", 1);
            if (groups.containsKey(id)) {
                o.addProperty("groupId", groups.get(id)[0]);
                o.addProperty("groupName", groups.get(id)[1]);
            }
            list.add(o);
        }
        return list;
    }
}
