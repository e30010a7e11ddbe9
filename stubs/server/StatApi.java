// Stand-in for the statistics hosts. The app's own statistics (StatisticService, UrlManager.getAnalyticsUrl
// under the test switch): POST /analytics/locate (its base JSON, gzipped, the first 30 bytes XORed with 210)
// answers {"code":200,"logserver":"<this server>/analytics/"}, to which the app adds "log"; POST /analytics/log
// (the stored events, joined by the app's boundary, packed the same way) keeps each event (Catalogue.statLog).
// The event tracker (DATracker's collector, DAConfig.setServerUrl): POST /statistics/log/app/upload.json
// (its batch: JSON objects one after another) keeps each object of the batch (Catalogue.tracked).
// The app's reports on the Atom host (PRISConfig.getStatisticsReportUrl: LoginStatTransaction, OpenLoginTransaction):
// POST /statistics/report.atom?method=login|openmid, an XML <reports> with the account and the device, kept in
// Catalogue.statLog as "report <method> <account>" and answered <reports><result>0</result></reports>; another method
// or a body without its account is refused (400).
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

class StatApi {
    private static final String BOUNDARY =
            "-------848c2a30-8ff6-4e4a-8e77-a2e8a99d3ce2-dfc1a2a6-d7f4-41a4-aec5-e7ec4fc37508";
    private final Catalogue c;

    StatApi(Catalogue catalogue) {
        c = catalogue;
    }

    void register(Map<String, Handler> r) {
        r.put("/analytics/locate", this::locate);
        r.put("/analytics/log", this::log);
        r.put("/statistics/log/app/upload.json", this::track);
        r.put("/statistics/report.atom", this::report);
    }

    Res report(Req q) {
        java.util.regex.Matcher account = java.util.regex.Pattern.compile("<account>([^<]*)</account>").matcher(q.text());
        String method = q.param("method");
        if (!(method.equals("login") || method.equals("openmid")) || !q.text().contains("<" + method + ">") || !account.find()) {
            return Res.atom(400, "<reports><result>400</result></reports>");
        }
        c.statLog.add("report " + method + " " + account.group(1));
        return Res.atom(200, "<reports><result>0</result></reports>");
    }

    Res locate(Req q) throws Exception {
        if (!JsonParser.parseString(unpack(q.body)).getAsJsonObject().has("product")) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("logserver", c.base + "/analytics/");
        return Res.json(o);
    }

    Res log(Req q) throws Exception {
        for (String event : unpack(q.body).split(BOUNDARY)) {
            c.statLog.add(event);
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        return Res.json(o);
    }

    /** The batch is the head and event JSON objects one after another (DADatabase.generateUploadJson). */
    Res track(Req q) throws Exception {
        JsonReader in = new JsonReader(new StringReader(q.text()));
        in.setLenient(true);
        while (in.peek() != JsonToken.END_DOCUMENT) {
            c.tracked.add(JsonParser.parseReader(in).toString());
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        return Res.json(o);
    }

    /** Undoes the XOR of the first 30 bytes, then the gzip. */
    private static String unpack(byte[] body) throws Exception {
        byte[] b = body.clone();
        for (int i = 0; i < Math.min(30, b.length); i++) {
            b[i] ^= (byte) 210;
        }
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(b))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
