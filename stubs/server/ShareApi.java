// Stand-in for the share helpers of the Atom/XML host that the forward screen (PRISForwardActivity) asks
// before posting to a microblog: /share/textImage.json (PRISGetShareImageUrl: a passage of a catalogue book
// drawn as a picture, served back at /share/image/<n>.png; an unknown book or an empty passage is refused)
// and /share.atom (PRISShortUrlTransaction: <nurl>/<ourl> for the address given as url, a catalogue book's
// page for its sourceid, else the articleid or baoyueId given; the "short" address is the same address, as
// nothing is shortened here).
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

import static server.Catalogue.s;

class ShareApi {
    private final Catalogue c;
    /** The pictures drawn so far; /share/image/<index>.png serves each. */
    private final List<byte[]> images = new CopyOnWriteArrayList<byte[]>();

    ShareApi(Catalogue catalogue) {
        c = catalogue;
    }

    void register(Map<String, Handler> r) {
        r.put("/share/textImage.json", this::textImage);
        r.put("/share/image/", this::image);
        r.put("/share.atom", this::share);
    }

    Res textImage(Req q) throws IOException {
        JsonObject body = JsonParser.parseString(q.text()).getAsJsonObject();
        String text = s(body, "text");
        if (c.book(s(body, "bookId")) == null || text.trim().isEmpty()) {
            return SocialApi.refuse(400, "no such passage");
        }
        // one light line per character of the passage, on a page as wide as the book's cover
        BufferedImage img = new BufferedImage(90, 20 + 4 * text.length(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.GRAY);
        for (int i = 0; i < text.length(); i++) {
            g.drawLine(10, 12 + 4 * i, 80, 12 + 4 * i);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        images.add(out.toByteArray());
        JsonObject o = JsonApi.ok();
        o.addProperty("url", c.base + "/share/image/" + (images.size() - 1) + ".png");
        return Res.json(o);
    }

    Res image(Req q) {
        String n = q.path.substring("/share/image/".length()).replace(".png", "");
        if (!n.matches("\\d+") || Integer.parseInt(n) >= images.size()) {
            return null;
        }
        return new Res(200, "image/png", images.get(Integer.parseInt(n)));
    }

    Res share(Req q) {
        String url = q.param("url");
        if (url.isEmpty() && c.book(q.param("sourceid")) != null) {
            url = c.base + "/source/" + q.param("sourceid"); // a catalogue book's page
        }
        for (String key : new String[] {"sourceid", "articleid", "baoyueId"}) {
            url = url.isEmpty() ? q.param(key) : url;
        }
        if (url.isEmpty()) {
            return null;
        }
        String xml = "<share>" + ("1".equals(q.param("nurl")) ? "<nurl>" + url + "</nurl>" : "")
                + ("1".equals(q.param("ourl")) ? "<ourl>" + url + "</ourl>" : "") + "</share>";
        return Res.atom(200, xml);
    }
}
