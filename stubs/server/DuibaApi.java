// Stand-in for the credits mall's sign-in (DuibaActivity: PRISTransactionUser 610, /duiba/login.atom[?redirect=],
// read by MobilePayNotifyTransaction as {"resCode":0,"url"}): the url is the mall's page for the signed-in user on
// this server, /duiba/mall?uid=<user>[&redirect=], which names that user and leads on to the redirect address.
// Without a signed-in user the sign-in is refused (resCode 401, no url).
package server;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

import static server.Catalogue.s;

class DuibaApi {

    private final Catalogue c;

    DuibaApi(Catalogue catalogue) {
        c = catalogue;
    }

    void register(Map<String, Handler> r) {
        r.put("/duiba/login.atom", this::login);
        r.put("/duiba/mall", this::mall);
    }

    Res login(Req q) {
        JsonObject o = new JsonObject();
        if (c.me == null || c.user(c.me) == null) {
            o.addProperty("resCode", 401);
            return Res.json(o);
        }
        String url = c.base + "/duiba/mall?uid=" + c.me;
        if (!q.param("redirect").isEmpty()) {
            url += "&redirect=" + URLEncoder.encode(q.param("redirect"), StandardCharsets.UTF_8);
        }
        o.addProperty("resCode", 0);
        o.addProperty("url", url);
        return Res.json(o);
    }

    Res mall(Req q) {
        JsonObject u = c.user(q.param("uid"));
        if (u == null) {
            return null;
        }
        String redirect = q.param("redirect").isEmpty() ? "" : "<p><a href=\"" + q.param("redirect").replace("\"", "&quot;") + "\">继续</a></p>";
        return Res.text(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>积分商城</title></head><body>"
                + "<h1>积分商城</h1><p>" + s(u, "nickname").replace("<", "&lt;") + "</p>" + redirect + "</body></html>");
    }
}
