// Stand-in for WeChat's open API (api.weixin.qq.com, asked by WeiXinService's LoginTransaction and
// UserTransaction once WeiXinService.buildUrl follows the test-server address): /sns/oauth2/access_token
// exchanges the auth code that the WeChat app hands over when a user of catalogue/wechat.json authorises
// (good once) for an access token issued here, and /sns/userinfo answers that user for the token and its
// openid. Errors as WeChat gives them: status 200 with {"errcode","errmsg"}. The tokens issued are kept in
// Catalogue.thirdPartyTokens, where the session login (AtomApi, accountType 5) looks them up.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

import static server.Catalogue.s;

class WeiXinApi {

    private final Catalogue c;
    private final JsonObject file;
    /** The auth codes exchanged already. */
    private final Set<String> used = ConcurrentHashMap.newKeySet();

    WeiXinApi(Catalogue catalogue) {
        c = catalogue;
        file = JsonParser.parseString(new String(Catalogue.bytes(new File(c.dir, "wechat.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    void register(Map<String, Handler> r) {
        r.put("/sns/oauth2/access_token", this::accessToken);
        r.put("/sns/userinfo", this::userInfo);
    }

    static Res error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        return Res.json(o);
    }

    Res accessToken(Req q) {
        if (q.param("appid").isEmpty()) {
            return error(41002, "appid missing");
        }
        if (q.param("secret").isEmpty()) {
            return error(41004, "appsecret missing");
        }
        if (q.param("code").isEmpty()) {
            return error(41008, "missing code");
        }
        if (!"authorization_code".equals(q.param("grant_type"))) {
            return error(40002, "invalid grant_type");
        }
        JsonObject user = null;
        for (JsonElement e : file.getAsJsonArray("users")) {
            if (s(e.getAsJsonObject(), "code").equals(q.param("code"))) {
                user = e.getAsJsonObject();
            }
        }
        if (user == null || !used.add(q.param("code"))) {
            return error(40029, "invalid code");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        c.thirdPartyTokens.put(token, user);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("expires_in", 7200);
        o.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("openid", s(user, "openid"));
        o.addProperty("scope", "snsapi_userinfo");
        o.addProperty("unionid", s(user, "unionid"));
        return Res.json(o);
    }

    Res userInfo(Req q) {
        JsonObject user = c.thirdPartyTokens.get(q.param("access_token"));
        if (user == null) {
            return error(40014, "invalid access_token");
        }
        if (!s(user, "openid").equals(q.param("openid"))) {
            return error(40003, "invalid openid");
        }
        JsonObject o = new JsonObject();
        for (String key : new String[] {"openid", "nickname", "sex", "headimgurl", "unionid"}) {
            o.add(key, user.get(key));
        }
        return Res.json(o);
    }
}
