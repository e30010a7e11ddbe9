// Stand-in for the MMA (China Mobile Marketing Association) monitoring SDK: reports an ad's show and click monitor URLs with a plain GET.
package cn.com.mma.mobile.tracking.api;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Countly {

    private static final Countly INSTANCE = new Countly();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private boolean log;

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    public void init(Context context, String configUrl) {
    }

    public void setLogState(boolean log) {
        this.log = log;
    }

    public void onClick(String url) {
        send(url);
    }

    public void onExpose(String url) {
        send(url);
    }

    private void send(final String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    int code = conn.getResponseCode();
                    conn.disconnect();
                    if (log) {
                        Log.d("MMA", url + " -> " + code);
                    }
                } catch (Exception e) {
                    if (log) {
                        Log.d("MMA", url + " failed: " + e);
                    }
                }
            }
        });
    }
}
