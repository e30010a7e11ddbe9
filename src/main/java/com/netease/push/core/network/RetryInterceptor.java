package com.netease.push.core.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends a request again, up to two more times, when it fails or the server answers with an error.
 */
public class RetryInterceptor implements Interceptor {

    private final int maxRetries = 2;

    @Override
    public Response intercept(Chain chain) throws IOException {
        IOException lastError = null;
        for (int i = 0; i <= maxRetries; i++) {
            try {
                Response response = chain.proceed(chain.request());
                if (response.isSuccessful() || i == maxRetries) {
                    return response;
                }
                response.close();
            } catch (IOException e) {
                lastError = e;
            }
        }
        throw lastError;
    }
}
