// Stand-in for the legacy push host (UrlManager.getPushHost under the test switch): GET
// /pns/service/queryLinkServers?productId=1&count=n answers {"resCode":200,"url":["host#port",..]}, at most n of
// the IM link servers known to it (Catalogue.addLinkServer: a test's loopback link server); none known: 404.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

class PushApi {
    private final Catalogue c;

    PushApi(Catalogue catalogue) {
        c = catalogue;
    }

    void register(Map<String, Handler> r) {
        r.put("/pns/service/queryLinkServers", this::linkServers);
    }

    Res linkServers(Req q) {
        int count = q.param("count").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(q.param("count"));
        JsonArray urls = new JsonArray();
        synchronized (c.linkServers) {
            for (int i = 0; i < c.linkServers.size() && i < count; i++) {
                urls.add(c.linkServers.get(i));
            }
        }
        if (urls.size() == 0) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("resCode", 200);
        o.add("url", urls);
        return Res.json(o);
    }
}
