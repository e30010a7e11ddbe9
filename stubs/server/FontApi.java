// Stand-in for the font list and font files that the font manager (FontManagerActivity) asks for through
// PRISTranscationFont: /fonts.atom (type 400; <fonts><font> with name, desc, length, url, md5 as
// PrisFont(XMLTag) reads them) lists catalogue/fonts.json; /font/<n>.ttf serves font n's file. The file
// is made from the font's name to its listed length (not a real typeface: only what the app checks, the
// length and the MD5, is real), and its MD5 is listed, as the app checks it before keeping the file.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

import static server.Catalogue.n;
import static server.Catalogue.s;

class FontApi {
    private final Catalogue c;

    FontApi(Catalogue catalogue) {
        c = catalogue;
    }

    void register(Map<String, Handler> r) {
        r.put("/fonts.atom", this::list);
        r.put("/font/", this::file);
    }

    private JsonElement[] fonts() {
        String text = new String(Catalogue.bytes(new File(c.dir, "fonts.json")), StandardCharsets.UTF_8);
        JsonArray list = JsonParser.parseString(text).getAsJsonArray();
        JsonElement[] all = new JsonElement[list.size()];
        for (int i = 0; i < all.length; i++) {
            all[i] = list.get(i);
        }
        return all;
    }

    Res list(Req q) throws Exception {
        StringBuilder xml = new StringBuilder("<fonts>");
        JsonElement[] fonts = fonts();
        for (int i = 0; i < fonts.length; i++) {
            JsonObject f = fonts[i].getAsJsonObject();
            xml.append("<font><name>").append(s(f, "name")).append("</name><desc>").append(s(f, "desc"))
                    .append("</desc><length>").append(n(f, "length")).append("</length><url>").append(c.base)
                    .append("/font/").append(i).append(".ttf</url><md5>").append(Catalogue.md5(data(f))).append("</md5></font>");
        }
        return Res.atom(200, xml.append("</fonts>").toString());
    }

    Res file(Req q) {
        String n = q.path.substring("/font/".length()).replace(".ttf", "");
        JsonElement[] fonts = fonts();
        if (!n.matches("\\d+") || Integer.parseInt(n) >= fonts.length) {
            return null;
        }
        return new Res(200, "application/octet-stream", data(fonts[Integer.parseInt(n)].getAsJsonObject()));
    }

    /** The font's name, over and over, to its listed length. */
    private static byte[] data(JsonObject f) {
        byte[] name = s(f, "name").getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[n(f, "length")];
        for (int i = 0; i < out.length; i++) {
            out[i] = name[i % name.length];
        }
        return out;
    }
}
