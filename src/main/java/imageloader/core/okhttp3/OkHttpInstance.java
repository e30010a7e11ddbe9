/*
 * Lazily builds one OkHttpClient with a ProgressInterceptor and hands that same client to every
 * caller. The synchronized getter makes concurrent first calls still build only one client.
 */
package imageloader.core.okhttp3;

import okhttp3.OkHttpClient;

public class OkHttpInstance {
    private static volatile OkHttpClient instance;

    public static synchronized OkHttpClient getClient() {
        if (instance == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new ProgressInterceptor());
            instance = builder.build();
        }
        return instance;
    }
}
