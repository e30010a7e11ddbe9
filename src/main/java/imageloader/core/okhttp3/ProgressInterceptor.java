package imageloader.core.okhttp3;

import android.os.Process;

import imageloader.core.model.ProgressListener;
import imageloader.core.util.Environment;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 为登记了ProgressListener的url包装响应体,读取时报告下载进度。每次登记只用于下一次请求
 */
public class ProgressInterceptor implements Interceptor {
    private static final Map<String, ProgressListener> listeners = new ConcurrentHashMap<>();

    private static String key(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        return httpUrl != null ? httpUrl.toString() : url;
    }

    public static void addListener(String url, ProgressListener listener) {
        if (url != null && listener != null) {
            listeners.put(key(url), listener);
        }
    }

    public static void removeListener(String url) {
        listeners.remove(key(url));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Process.setThreadPriority(Environment.threadPriority);
        Request request = chain.request();
        Response response = chain.proceed(request);
        ProgressListener listener = listeners.remove(request.url().toString());
        if (listener == null || response.body() == null) {
            return response;
        }
        ProgressResponseBody body = new ProgressResponseBody(response.body());
        body.setListener(listener);
        return response.newBuilder().body(body).build();
    }
}
