// Stand-in for the app's store of the third-party accounts bound to the signed-in user (Catalogue.me) on the
// Atom host, /loginSync.atom (PRISConfig.getLoginSyncUrl, PRISTransactionAccountSync): a GET answers the accounts
// held; a POST of <accounts><account type= ver=><info .../></account></accounts> (ATOMXMLCreator.buildAccountsXml)
// keeps each account that has infos, with the time it came (ts), and drops one sent without any (an unbind),
// then answers the accounts held, in the form that the transaction parses.
package server;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

class AccountSyncApi {

    private final Catalogue c;

    AccountSyncApi(Catalogue catalogue) {
        c = catalogue;
    }

    void register(Map<String, Handler> r) {
        r.put("/loginSync.atom", this::sync);
    }

    Res sync(Req q) throws Exception {
        Map<String, String> held = c.boundAccounts.computeIfAbsent(c.me, k -> new ConcurrentHashMap<String, String>());
        if ("POST".equals(q.method)) {
            NodeList sent = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(q.body)).getElementsByTagName("account");
            for (int i = 0; i < sent.getLength(); i++) {
                Element a = (Element) sent.item(i);
                NodeList infos = a.getElementsByTagName("info");
                if (infos.getLength() == 0) {
                    held.remove(a.getAttribute("type"));
                    continue;
                }
                StringBuilder x = new StringBuilder("<account type=\"").append(Catalogue.escape(a.getAttribute("type")))
                        .append("\" ver=\"").append(Catalogue.escape(a.getAttribute("ver")))
                        .append("\" ts=\"").append(System.currentTimeMillis()).append("\">");
                for (int j = 0; j < infos.getLength(); j++) {
                    x.append("<info");
                    NamedNodeMap at = infos.item(j).getAttributes();
                    for (int k = 0; k < at.getLength(); k++) {
                        x.append(' ').append(at.item(k).getNodeName()).append("=\"")
                                .append(Catalogue.escape(at.item(k).getNodeValue())).append('"');
                    }
                    x.append("/>");
                }
                held.put(a.getAttribute("type"), x.append("</account>").toString());
            }
        }
        return Res.atom(200, "<accounts>" + String.join("", held.values()) + "</accounts>");
    }
}
