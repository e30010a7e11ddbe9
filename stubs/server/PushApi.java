// Stand-in for the legacy push host (UrlManager.getPushHost under the test switch): GET
// /pns/service/queryLinkServers?productId=1&count=n answers {"resCode":200,"url":["host#port",..]}, at most n of
// the IM link servers known to it (Catalogue.addLinkServer: a test's loopback link server); none known: 404.
// GET /pns/service/register?uid=<reg id>&productId=..&channel=<gcm|xiaomi>&.. keeps the device under its reg id with
// its channel (Catalogue.pushChannel) and answers {"resCode":200}; without uid, productId or channel: 400.
// GET /pns/service/unregister?uid=..&productId=.. drops it; a reg id not registered: 404.
// GET /getMessage2.atom?msgid=<id> (Atom host; PRISProtocolAPI.createMessageRequest, read by PRISNotification): a feed
// whose pris:notification holds that pushed message (Catalogue.addMessage: a test's message), its page in an xhtml
// child; a message not known: 404.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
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
        r.put("/pns/service/register", this::register);
        r.put("/pns/service/unregister", this::unregister);
        r.put("/getMessage2.atom", this::message);
    }

    Res message(Req q) {
        String[] m = c.messages.get(q.param("msgid"));
        if (m == null) {
            return null;
        }
        String now = Instant.ofEpochSecond(Instant.now().getEpochSecond()).toString();
        return Res.atom(200, "<feed " + AtomApi.FEED + "><pris:notification time=\"" + System.currentTimeMillis()
                + "\"><pris:messages updated=\"" + now + "\"><pris:message id=\"" + Catalogue.escape(q.param("msgid"))
                + "\" title=\"" + Catalogue.escape(m[0]) + "\" updated=\"" + now + "\" type=\"xhtml\"><xhtml><![CDATA["
                + m[1] + "]]></xhtml></pris:message></pris:messages></pris:notification></feed>");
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

    Res register(Req q) {
        if (q.param("uid").isEmpty() || q.param("productId").isEmpty() || q.param("channel").isEmpty()) {
            return Res.text(400, "text/plain", "uid, productId and channel wanted");
        }
        c.pushDevices.put(q.param("uid"), q.param("channel"));
        return ok();
    }

    Res unregister(Req q) {
        return c.pushDevices.remove(q.param("uid")) == null ? null : ok();
    }

    private static Res ok() {
        JsonObject o = new JsonObject();
        o.addProperty("resCode", 200);
        return Res.json(o);
    }
}
