// Stand-in for the Atom host's subscription routes (PRISTransactionSubscribe): the subscribe-status
// request (/customNode/subscribe.atom, PRISProtocolAPI.createSubscribeArRequest) posts a feed of the
// sources asked about; the answer is a feed with the catalogue's entry for each of them,
// which may be put on the shelf.
package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

class SubscribeApi {
    private static final Pattern ENTRY_ID = Pattern.compile("<entry\\b.*?<id>([^<]*)</id>", Pattern.DOTALL);

    private final Catalogue c;
    private final AtomApi atom;

    SubscribeApi(Catalogue catalogue) {
        c = catalogue;
        atom = new AtomApi(catalogue);
    }

    void register(Map<String, Handler> r) {
        r.put("/customNode/subscribe.atom", this::subscribeStatus);
    }

    /** The posted feed's sources that the catalogue holds, each as its book entry; none known: 404. */
    Res subscribeStatus(Req q) {
        StringBuilder feed = new StringBuilder("<feed " + AtomApi.FEED + "><title>subscribe</title>");
        Matcher m = ENTRY_ID.matcher(q.text());
        int found = 0;
        while (m.find()) {
            JsonObject b = c.book(m.group(1).trim());
            if (b != null) {
                // a catalogue book can be put on the shelf (PRISATOMSubscribe.isSubscribable)
                feed.append(atom.entry(b).replace("<entry " + AtomApi.FEED + ">", "<entry>")
                        // a store book's file is a book container holding its format (ProtocolUtil.isKnownModule);
                        // a TXT book's chapters come as XHTML pages (download2.atom), as an EPUB's do
                        .replaceAll("mime=\"(application/epub\\+zip|text/plain)\"",
                                "mime=\"application/prisbookcontainer\" submime=\"application/epub+zip\"")
                        .replace("</entry>", "<pris:subscribe subscribable=\"1\"/></entry>"));
                found++;
            }
        }
        return found == 0 ? AtomApi.error(404, 404, "no such source") : Res.atom(200, feed.append("</feed>").toString());
    }
}
