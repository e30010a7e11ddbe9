package host;

import com.netease.config.PrefConfig;
import com.netease.loginapi.NEConfig;
import com.netease.pris.protocol.PRISProtocolconstant;
import com.netease.pris.social.SocialService;
import com.netease.service.pris.PRISService;
import com.netease.social.utils.SocialLoginUtils;

import org.robolectric.RuntimeEnvironment;

import java.net.URI;

/**
 * Host part: points the app at the back-end stand-in (stubs/server) through the app's own settings: the
 * test-server switch and its address, the Atom/XML bases and the sign-in host. Any other host goes to the
 * stand-in as to a proxy, which answers 404 and passes nothing on.
 */
public final class StandIn {

    private StandIn() {
    }

    public static void pointAppAt(String url) {
        String port = String.valueOf(URI.create(url).getPort());
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        // the app starts now, with the stand-in up, as on a phone with its network (lazyApplication in robolectric.properties)
        RuntimeEnvironment.getApplication();
        PrefConfig.setTestServer(true);
        PrefConfig.setTestServerUrl(url);
        // read once when the class loads, which may have been before this call
        PRISProtocolconstant.easyreadUrl = url;
        PRISProtocolconstant.easyreadSecureUrl = url;
        PRISProtocolconstant.SERVER_URL = url;
        PRISProtocolconstant.SECURE_BASE_URL = url;
        NEConfig.setHost(url);
    }

    /** Signs the app in with the stand-in's phone account (catalogue/account.json) and waits until it is the app's account. */
    public static boolean signIn() {
        SocialService.login(SocialLoginUtils.createAlreadyBoundResult("13800000000", "reading123"));
        return Screen.waitFor(() -> "10001".equals(PRISService.getInstance().getAccountId()));
    }
}
