// Stand-in for a book's update options on the JSON host (/book/update.atom?id=&t=&s=,
// IProtocolService.getBookUpdate): t "auto" buys the book's next chapters or tracks by itself
// (AudioMoreActivity, AudioBuyChapterActivity), t "follow" follows its updates
// (BookRecommendActivity); s 1 turns it on, 0 off. A catalogue book with a known option is answered
// resCode 0 with the option as set; an unknown book gets 404, an unknown option resCode 400. Also the
// book's state that the readers ask for when a book opens (/book/simpleInfo.atom?id=, PRISBookSecondState,
// PSimpleInfo): {"item": its prices and comment count from the catalogue, comments open}.
package server;

import com.google.gson.JsonObject;

import java.util.Map;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

class BookUpdateApi {
    private final Catalogue c;

    BookUpdateApi(Catalogue catalogue) {
        c = catalogue;
    }

    void register(Map<String, Handler> r) {
        r.put("/book/update.atom", this::update);
        r.put("/book/simpleInfo.atom", this::simpleInfo);
    }

    Res update(Req q) {
        if (c.book(q.param("id")) == null) {
            return null;
        }
        String option = q.param("t"), on = q.param("s");
        if (!("auto".equals(option) || "follow".equals(option)) || !("0".equals(on) || "1".equals(on))) {
            return JsonApi.refused(400, "unknown option");
        }
        JsonObject o = JsonApi.ok();
        o.addProperty(option, Integer.parseInt(on));
        return Res.json(o);
    }

    Res simpleInfo(Req q) {
        JsonObject b = c.book(q.param("id"));
        if (b == null) {
            return null;
        }
        JsonObject item = new JsonObject();
        item.addProperty("price", Catalogue.n(b, "price"));
        item.addProperty("nprice", Catalogue.n(b, "nprice"));
        item.addProperty("commentCount", c.comments.has(q.param("id")) ? c.comments.getAsJsonArray(q.param("id")).size() : 0);
        item.addProperty("openComment", 1);
        return Res.json(JsonApi.ok("item", item));
    }
}
