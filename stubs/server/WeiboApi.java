// Stand-in for Sina Weibo's open API (api.weibo.com, asked by SinaService's LoginTransaction2 and
// BlogTransaction once SinaService.buildUrl follows the test-server address): /oauth2/access_token
// exchanges the code that the authorize page hands over when a user of catalogue/weibo.json signs in
// (good once) for an access token issued here; /2/users/show.json answers that user for its token;
// /2/statuses/share.json posts a status for the token's user, a form or a multipart one with its "pic" (kept:
// Catalogue.weiboStatuses, the picture: Catalogue.weiboPictures);
// /2/friendships/show.json tells whether the token's user follows target_id (its "follows" in weibo.json). Errors as
// Weibo gives them: status 400 with {"error","error_code"}. The tokens issued are kept in Catalogue.thirdPartyTokens,
// where the session login (AtomApi, accountType 2) looks them up.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

import static server.Catalogue.s;

class WeiboApi {

    private final Catalogue c;
    private final JsonObject file;
    private final Set<String> used = ConcurrentHashMap.newKeySet();

    WeiboApi(Catalogue catalogue) {
        c = catalogue;
        file = JsonParser.parseString(new String(Catalogue.bytes(new File(c.dir, "weibo.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    void register(Map<String, Handler> r) {
        r.put("/oauth2/access_token", this::accessToken);
        r.put("/2/users/show.json", this::user);
        r.put("/2/statuses/share.json", this::share);
        r.put("/2/friendships/show.json", this::friendship);
    }

    static Res error(int code, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_code", code);
        return Res.text(400, "application/json", Catalogue.GSON.toJson(o));
    }

    Res accessToken(Req q) {
        Map<String, String> form = q.form();
        if (!"authorization_code".equals(form.get("grant_type")) || form.get("client_id") == null) {
            return error(21323, "invalid_request");
        }
        JsonObject user = null;
        for (JsonElement e : file.getAsJsonArray("users")) {
            if (s(e.getAsJsonObject(), "code").equals(form.get("code"))) {
                user = e.getAsJsonObject();
            }
        }
        if (user == null || !used.add(form.get("code"))) {
            return error(21325, "invalid_grant");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        c.thirdPartyTokens.put(token, user);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("expires_in", 157679999);
        o.addProperty("uid", s(user, "uid"));
        return Res.json(o);
    }

    /** The Weibo user a token was issued for, or null (a WeChat token is none). */
    private JsonObject weiboUser(String token) {
        JsonObject user = token == null ? null : c.thirdPartyTokens.get(token);
        return user != null && user.has("uid") ? user : null;
    }

    Res user(Req q) {
        JsonObject user = weiboUser(q.param("access_token"));
        if (user == null) {
            return error(21332, "invalid_access_token");
        }
        if (!s(user, "uid").equals(q.param("uid"))) {
            return error(20003, "User does not exists!");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", s(user, "uid"));
        for (String key : new String[] {"screen_name", "name", "domain", "profile_image_url"}) {
            o.add(key, user.get(key));
        }
        return Res.json(o);
    }

    Res share(Req q) {
        Map<String, String> form = q.form();
        JsonObject user = weiboUser(form.get("access_token"));
        if (user == null) {
            return error(21332, "invalid_access_token");
        }
        String status = form.get("status") == null ? "" : form.get("status").trim();
        if (status.isEmpty()) {
            return error(10016, "miss required parameter (status)");
        }
        int n;
        synchronized (c.weiboStatuses) {
            c.weiboStatuses.computeIfAbsent(s(user, "uid"), k -> new ArrayList<String>()).add(status);
            if (q.parts().get("pic") != null) {
                c.weiboPictures.put(status, q.parts().get("pic"));
            }
            n = c.weiboStatuses.values().stream().mapToInt(l -> l.size()).sum();
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", 4000000000L + n);
        o.addProperty("text", status);
        return Res.json(o);
    }

    Res friendship(Req q) {
        JsonObject user = weiboUser(q.param("access_token"));
        if (user == null) {
            return error(21332, "invalid_access_token");
        }
        if (!s(user, "uid").equals(q.param("source_id"))) {
            return error(20003, "User does not exists!");
        }
        boolean following = user.has("follows") && user.getAsJsonArray("follows").contains(new JsonPrimitive(q.param("target_id")));
        JsonObject source = new JsonObject();
        source.addProperty("id", q.param("source_id"));
        source.addProperty("following", following);
        JsonObject target = new JsonObject();
        target.addProperty("id", q.param("target_id"));
        target.addProperty("followed_by", following);
        JsonObject o = new JsonObject();
        o.add("source", source);
        o.add("target", target);
        return Res.json(o);
    }
}
