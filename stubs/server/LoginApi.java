// Stand-in for the sign-in service on NEConfig's host (posted to by URSdk through the sign-in SDK's
// http layer, form fields username/password/id/product): /api/login/mail and /api/login/mobile
// check the catalogue account's password and answer {"code":200,"username"|"mobileAccount","token"}
// (URSMailAccount/URSAccount); a wrong password gets code 460, an unknown name 420
// (URSConstants). /api/oauth/exchange: no third-party account is known here, so it refuses (420).
package server;

import com.google.gson.JsonObject;

import java.util.Map;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

import static server.Catalogue.s;

class LoginApi {

    private final Catalogue c;

    LoginApi(Catalogue catalogue) {
        c = catalogue;
    }

    void register(Map<String, Handler> r) {
        r.put("/api/login/mail", q -> login(q, "urs", "username"));
        r.put("/api/login/mobile", q -> login(q, "mobile", "mobileAccount"));
        r.put("/api/oauth/exchange", q -> refuse(420, "unknown account"));
    }

    private Res login(Req q, String field, String nameKey) {
        if (!"POST".equals(q.method)) {
            return null;
        }
        Map<String, String> form = q.form();
        String name = form.get("username");
        if (name == null || !name.equals(s(c.account, field))) {
            return refuse(420, "unknown account");
        }
        if (!s(c.account, "password").equals(form.get("password"))) {
            return refuse(460, "wrong password");
        }
        c.signedIn.add(name);
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty(nameKey, name);
        o.addProperty("token", c.issuedToken(name));
        return Res.json(o);
    }

    private static Res refuse(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return Res.json(o);
    }
}
