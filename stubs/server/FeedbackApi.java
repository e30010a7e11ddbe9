// Stand-in for the feedback host (UrlManager.getFeedbackHost, FeedBackTransaction): the log upload
// (/ft/file.fb?op=up, a multipart "Filedata" part; answers {"success":..,"fileId":..}) and the feedback
// form (/ft/commentInner.fb, GB2312 form; answers "true" when it carries the user's text before the
// contact line the app appends, "false" otherwise). What was sent is kept for the run.
package server;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

class FeedbackApi {
    private static final Charset GB2312 = Charset.forName("GB2312");
    private final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());

    FeedbackApi(Catalogue catalogue) {
    }

    void register(Map<String, Handler> r) {
        r.put("/ft/file.fb", this::upload);
        r.put("/ft/commentInner.fb", this::comment);
    }

    Res upload(Req q) {
        boolean hasFile = new String(q.body, GB2312).contains("name=\"Filedata\"");
        JsonObject o = new JsonObject();
        o.addProperty("success", hasFile);
        if (hasFile) {
            uploads.add("up" + uploads.size());
            o.addProperty("fileId", "up" + (uploads.size() - 1));
        }
        return Res.json(o);
    }

    Res comment(Req q) throws Exception {
        String content = "";
        for (String pair : new String(q.body, GB2312).split("&")) {
            if (pair.startsWith("content=")) {
                content = URLDecoder.decode(pair.substring(8), "GB2312");
            }
        }
        // the app writes "<text> <contact line>\r\nManuID: ..."; the text is what the user typed
        int contact = content.lastIndexOf(' ', Math.max(0, content.indexOf("\r\n")));
        String text = contact < 0 ? "" : content.substring(0, contact).trim();
        return Res.text(200, "text/plain", text.isEmpty() || text.equals("null") ? "false" : "true");
    }
}
