// Stand-in for the legacy push host (UrlManager.getPushHost under the test switch): GET
// /pns/service/queryLinkServers?productId=1&count=n answers {"resCode":200,"url":["host#port",..]}, at most n of
// the IM link servers known to it (Catalogue.addLinkServer: a test's loopback link server); none known: 404.
// GET /pns/service/register?uid=<reg id>&productId=..&channel=<gcm|xiaomi>&.. keeps the device under its reg id with
// its channel (Catalogue.pushChannel) and answers {"resCode":200}; without uid, productId or channel: 400.
// GET /pns/service/unregister?uid=..&productId=.. drops it; a reg id not registered: 404.
// GET /getMessage2.atom?msgid=<id> (Atom host; PRISProtocolAPI.createMessageRequest, read by PRISNotification): a feed
// whose pris:notification holds that pushed message (Catalogue.addMessage: a test's message), its page in an xhtml
// child; a message not known: 404. Without msgid (PRISTransactionNotification's fetch after sign-in, MsgCenter's
// refresh: ?time=<the last answer's time>): the messages pushed after that time, oldest first, none: an empty list.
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
        long time = System.currentTimeMillis();
        String now = Instant.ofEpochSecond(time / 1000).toString();
        StringBuilder entries = new StringBuilder();
        if (q.param("msgid").isEmpty()) {
            long since = q.param("time").isEmpty() ? 0 : Long.parseLong(q.param("time"));
            c.messages.entrySet().stream().filter(e -> Long.parseLong(e.getValue()[2]) > since)
                    .sorted((a, b) -> Long.compare(Long.parseLong(a.getValue()[2]), Long.parseLong(b.getValue()[2])))
                    .forEach(e -> entries.append(entry(e.getKey(), e.getValue())));
        } else if (c.messages.containsKey(q.param("msgid"))) {
            entries.append(entry(q.param("msgid"), c.messages.get(q.param("msgid"))));
        } else {
            return null;
        }
        return Res.atom(200, "<feed " + AtomApi.FEED + "><pris:notification time=\"" + time
                + "\"><pris:messages updated=\"" + now + "\">" + entries + "</pris:messages></pris:notification></feed>");
    }

    /** A message as a pris:message, updated when it was pushed; its summary is its page's text. */
    private static String entry(String id, String[] m) {
        return "<pris:message id=\"" + Catalogue.escape(id) + "\" title=\"" + Catalogue.escape(m[0]) + "\" summary=\""
                + Catalogue.escape(m[1].replaceAll("<[^>]*>", "").trim()) + "\" updated=\""
                + Instant.ofEpochSecond(Long.parseLong(m[2]) / 1000) + "\" type=\"xhtml\"><xhtml><![CDATA[" + m[1]
                + "]]></xhtml></pris:message>";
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
