// Stand-in for the social API's profile save on the Atom/XML host (/sns/user/updateInfo.atom, posted by
// PRISTransactionModifyUserInfo from the profile editor PRISAccountModify): the posted userProfileInfo
// (AppUserProfileInfo.toJson) becomes the signed-in user's nickname, gender and intro for the run; an
// empty nickname is refused. The answer is the user as /user/get.atom gives it.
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
