// Stand-in for the login token that the recharge page asks the app for (its bridge's getLoginUserToken:
// RechargeActivity sends /getToken.atom through PRISTransactionUser 608). The body is the app's digest
// XML <getToken><realm/><nonce/><response/><requestUrl/></getToken>: response must be
// Base64(MD5(user:realm:nonce) XOR MD5(token)) for the signed-in user and the token the sign-in service
// issued to a name that passed its password check, or the password itself (the phone sign-in's token). The answer <getToken><token>..</token></getToken>
// carries a one-time token for that user and page (kept in tokens); a wrong digest gets 401.
package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

class RechargeApi {

    private final Catalogue c;
    /** The tokens issued: token -> "user requestUrl". */
    final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

    RechargeApi(Catalogue catalogue) {
        c = catalogue;
    }

    void register(Map<String, Handler> r) {
        r.put("/getToken.atom", this::token);
    }

    Res token(Req q) throws Exception {
        String xml = q.text(), realm = tag(xml, "realm"), nonce = tag(xml, "nonce");
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] a = md5.digest((c.me + ":" + realm + ":" + nonce).getBytes(StandardCharsets.UTF_8));
        List<String> secrets = new ArrayList<String>();
        for (String name : c.signedIn) {
            secrets.add(c.issuedToken(name));
        }
        secrets.add(Catalogue.s(c.account, "password"));
        for (String issued : secrets) {
            byte[] b = md5.digest(issued.getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < a.length; i++) {
                b[i] ^= a[i];
            }
            if (Base64.getEncoder().encodeToString(b).equals(tag(xml, "response"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, c.me + " " + tag(xml, "requestUrl"));
                return Res.atom(200, "<getToken><token>" + token + "</token></getToken>");
            }
        }
        return Res.atom(401, "<error>not signed in</error>");
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }
}
