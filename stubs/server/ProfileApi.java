// Stand-in for the social API's profile save on the Atom/XML host (/sns/user/updateInfo.atom, posted by
// PRISTransactionModifyUserInfo from the profile editor PRISAccountModify): the posted userProfileInfo
// (AppUserProfileInfo.toJson) becomes the signed-in user's nickname, gender and intro for the run; an
// empty nickname is refused. The answer is the user as /user/get.atom gives it. Also the user's
// personalised-service switch on the JSON host (PRISActivitySetting: /v2/user/queryConfig.json answers
// {"data":{"privacySwitch"}}, on unless the user turned it off; /v2/user/saveConfig.json keeps the posted
// {"privacySwitch"}).
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

import static server.Catalogue.s;

class ProfileApi {
    private final Catalogue c;

    ProfileApi(Catalogue catalogue) {
        c = catalogue;
    }

    void register(Map<String, Handler> r) {
        r.put("/sns/user/updateInfo.atom", this::updateInfo);
        r.put("/v2/user/queryConfig.json", this::queryConfig);
        r.put("/v2/user/saveConfig.json", this::saveConfig);
    }

    Res queryConfig(Req q) {
        JsonObject u = c.user(c.me);
        boolean on = !u.has("privacySwitch") || u.get("privacySwitch").getAsBoolean();
        JsonObject data = new JsonObject();
        data.addProperty("privacySwitch", on);
        return Res.json(JsonApi.ok("data", data));
    }

    Res saveConfig(Req q) {
        JsonObject in = JsonParser.parseString(q.text()).getAsJsonObject();
        if (!in.has("privacySwitch")) {
            return JsonApi.refused(400, "no privacySwitch");
        }
        c.user(c.me).addProperty("privacySwitch", in.get("privacySwitch").getAsBoolean());
        return Res.json(JsonApi.ok());
    }

    Res updateInfo(Req q) {
        JsonObject p = JsonParser.parseString(q.text()).getAsJsonObject().getAsJsonObject("userProfileInfo");
        JsonObject u = c.user(c.me);
        if (u == null || p == null || s(p, "nickname").trim().isEmpty()) {
            return SocialApi.refuse(400, "昵称不能为空");
        }
        u.addProperty("nickname", s(p, "nickname").trim());
        if (p.has("gender")) {
            u.addProperty("gender", p.get("gender").getAsInt());
        }
        u.addProperty("intro", s(p, "intro"));
        return Res.json(JsonApi.ok("userInfo", c.userInfo(u, null)));
    }
}
