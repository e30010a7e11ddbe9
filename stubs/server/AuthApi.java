// Stand-in for the server's digest challenge on account data (the JSON client's BaseAuthenticator
// answers it): a request without PRIS-Authorization gets 401 with
// PRIS-WWW-Authenticate: Digest realm="pris", nonce="<n>" (a fresh nonce each time). The retry's
// header is checked: for a signed-in account (accountType 1) the response must be
// hex(MD5(username:realm:nonce) XOR MD5(token)) for the token the sign-in service issued to a
// name that passed its password check, or for the password itself where the account signed in with
// it (the phone sign-in posts it straight to the session login); guests (other types) are let through as before. A wrong
// answer gets 401 again.
package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StandInServer.Req;
import server.StandInServer.Res;

import static server.Catalogue.s;

final class AuthApi {

    private static final Set<String> nonces = ConcurrentHashMap.newKeySet();

    private AuthApi() {
    }

    /** null when q may have the account's data, else the 401 to answer. */
    static Res challenge(Req q, Catalogue c) throws Exception {
        String auth = q.headers.getFirst("PRIS-Authorization");
        if (auth != null) {
            String user = field(auth, "username"), nonce = field(auth, "nonce"), type = field(auth, "accountType");
            if (nonce != null && nonces.remove(nonce)) {
                if (!"1".equals(type)) {
                    return null;
                }
                for (String name : c.signedIn) {
                    if (digest(user, nonce, c.issuedToken(name)).equalsIgnoreCase(field(auth, "response"))) {
                        return null;
                    }
                }
                if ((s(c.account, "mobile").equals(user) || s(c.account, "urs").equals(user))
                        && digest(user, nonce, s(c.account, "password")).equalsIgnoreCase(field(auth, "response"))) {
                    return null;
                }
            }
        }
        String nonce = UUID.randomUUID().toString().replace("-", "");
        nonces.add(nonce);
        Res res = Res.text(401, "text/plain", "authorization required");
        res.headers.put("PRIS-WWW-Authenticate", "Digest realm=\"pris\", nonce=\"" + nonce + "\"");
        return res;
    }

    private static String field(String header, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static String digest(String user, String nonce, String token) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] a = md5.digest((user + ":pris:" + nonce).getBytes(StandardCharsets.UTF_8));
        byte[] b = md5.digest(token.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < a.length; i++) {
            hex.append(String.format("%02x", (a[i] ^ b[i]) & 0xff));
        }
        return hex.toString();
    }
}
