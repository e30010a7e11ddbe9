package com.netease.library.net.service.protocol;

import com.netease.library.net.config.RequestConfig;

/**
 * Holds the one IProtocolService, made on the JSON Retrofit of RequestConfig.
 */
public class JsonService {

    private static JsonService instance;

    private final IProtocolService service;

    private JsonService() {
        service = RequestConfig.getJsonRetrofit().create(IProtocolService.class);
    }

    public static synchronized JsonService getInstance() {
        if (instance == null) {
            instance = new JsonService();
        }
        return instance;
    }

    public IProtocolService getService() {
        return service;
    }
}
