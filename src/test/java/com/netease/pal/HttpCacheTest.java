package com.netease.pal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.TransactionListener;
import com.netease.http.cache.CacheResultEx;
import com.netease.pris.util.PhoneUtil;
import com.netease.service.pris.PRISService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;


import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.StandInRule;
import server.StandInServer;

/** The http engine: a cached request (service urls) is fetched once, stored, and answered from the cache offline. */
@RunWith(RobolectricTestRunner.class)
public class HttpCacheTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void answerCachedAndServedOffline() throws Exception {
        network(false);
        assertEquals("error 10002", load());
        assertEquals(0, fetches());

        network(true);
        assertEquals("success", load());
        // the stand-in logs a request after answering it
        for (int i = 0; i < 100 && fetches() == 0; i++) {
            Thread.sleep(20);
        }
        int fetched = fetches();
        assertTrue(fetched > 0);

        network(false);
        assertEquals("success", load());
        assertEquals(fetched, fetches());
    }

    @Test
    public void staleEntryIsRevalidatedSinceItsLastModifiedDate() throws Exception {
        THttpRequest request = new THttpRequest("http://127.0.0.1/book.atom");
        Http http = new Http(null);
        http.prepare(request);
        CacheResultEx cached = new CacheResultEx(); // an entry past its expiry, as the server last sent it
        cached.setExpireTime(1);
        cached.setContentType("application/atom+xml");
        cached.setLastModifiedHeader("Wed, 21 Oct 2015 07:28:00 GMT");
        http.cacheResponse.setCacheResult(cached);
        assertEquals("Wed, 21 Oct 2015 07:28:00 GMT",
                http.buildRequest(request).getFirstHeader("If-Modified-Since").getValue());
    }

    /** Wi-Fi up or down, as the http engine sees the network. */
    public static void network(boolean up) {
        Context app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager network = Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, up, state));
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        PhoneUtil.refreshNetState(app);
    }

    private int fetches() {
        int n = 0;
        for (String r : server.requests()) {
            n += r.contains("/getServiceUrl.atom") && r.endsWith("200") ? 1 : 0;
        }
        return n;
    }

    /** Asks the http engine for the service urls (a cached request): "success" or "error " + its code. */
    public static String load() throws InterruptedException {
        final String[] result = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        PRISService.getInstance().loadServiceUrl(new TransactionListener() {
            public void onTransactionSuccess(int code, int type, int id, Object data) {
                result[0] = "success";
                done.countDown();
            }

            public void onTransactionError(int code, int type, int id, Object error) {
                result[0] = "error " + code;
                done.countDown();
            }
        });
        for (int i = 0; i < 200 && !done.await(50, TimeUnit.MILLISECONDS); i++) {
            ShadowLooper.idleMainLooper();
        }
        return result[0];
    }
}
