/*
 * Answers OkHttp authentication challenges for the current account. When a response carries a
 * PRIS-WWW-Authenticate digest challenge, the request is rebuilt with a PRIS-Authorization header
 * built from its realm and nonce. Otherwise a standard WWW-Authenticate challenge throws, and any
 * other response is retried with Basic credentials. The user name, token and login type are read
 * from PRISService on every call.
 */
package com.netease.library.net.config;

import android.text.TextUtils;

import com.netease.library.net.base.BaseException;
import com.netease.loginapi.NEConfig;
import com.netease.pris.util.EnctryUtil;
import com.netease.service.pris.PRISService;
import com.netease.util.BaseUtil;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class BaseAuthenticator implements Authenticator {

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        int loginType = PRISService.getInstance().getLoginType();
        // Login type 0 uses the NEConfig id as the user name; every other type uses the display
        // name.
        String accountUserName =
                loginType == 0 ? NEConfig.getId() : PRISService.getInstance().getDisplayName();
        String accountPassword = PRISService.getInstance().getToken();
        String authenticateHeader = response.header("PRIS-WWW-Authenticate");
        if (!TextUtils.isEmpty(authenticateHeader)) {
            // The realm must come before the nonce. find() takes the first match, and a header
            // that does not match falls through to the checks below.
            String re = "Digest\\s*realm=\"([^\"]+)\".*nonce=\"([^\"]+)\"";
            Pattern pa = Pattern.compile(re);
            Matcher mat = pa.matcher(authenticateHeader);
            if (mat.find()) {
                String realm = mat.group(1);
                String nonce = mat.group(2);
                // The listed types send the raw token as the response value, and type 1 sends a
                // derived digest. Any other type sets it to null, which StringBuilder writes as
                // the text null.
                switch (loginType) {
                    case -1:
                    case 0:
                    case 2:
                    case 3:
                    case 5:
                    case 40:
                        break;
                    case 1:
                        // 摘要：MD5(用户名:realm:nonce) 与 MD5(密码) 逐字节异或
                        try {
                            // digest() resets the MessageDigest after each call, so the same
                            // instance can hash the password next. Both MD5 results are 16 bytes,
                            // so the indexes line up.
                            MessageDigest msgDigest = MessageDigest.getInstance("MD5");
                            byte[] userHash =
                                    msgDigest.digest((accountUserName + ":" + realm + ":" + nonce).getBytes());
                            byte[] pwdHash = msgDigest.digest((accountPassword).getBytes());
                            byte[] and = new byte[userHash.length];
                            for (int i = 0; i < userHash.length; i++) {
                                and[i] = (byte) (userHash[i] ^ pwdHash[i]);
                            }
                            char[] hex = BaseUtil.toHex(and);
                            accountPassword = new String(hex);
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                            accountPassword = null;
                        }
                        break;
                    default:
                        accountPassword = null;
                }
                final int BASE_CAPACITY = 50;
                StringBuilder header = new StringBuilder(BASE_CAPACITY);
                header.append("Digest username=").append("\"").append(accountUserName).append("\"")
                        .append(", realm=").append("\"").append(realm).append("\"").append(", nonce=")
                        .append("\"").append(nonce).append("\"").append(", response=").append("\"")
                        .append(accountPassword).append("\"").append(", accountType=")
                        .append("\"").append(loginType).append("\"");

                // Returning a request makes OkHttp resend it. header() replaces any earlier
                // PRIS-Authorization value.
                return response.request()
                        .newBuilder()
                        .header("PRIS-Authorization", header.toString()).
                                build();
            }
        }
        // Reached only when no digest challenge was parsed. A standard challenge ends
        // authentication with BaseException code 99999 instead of a retry.
        if (!TextUtils.isEmpty(response.header("WWW-Authenticate"))) {
            throw new BaseException(99999);
        }
        // Basic credentials are Base64 of user:token, built from the unmodified token.
        return response.request().newBuilder().header("Authorization", "Basic "
                + EnctryUtil.encodeBase64(accountUserName + ":" + accountPassword)).build();
    }
}
