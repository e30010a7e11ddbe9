package com.netease.service.pris;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.task.NotifyTransaction;
import com.netease.pris.config.PRISConfig;

import org.apache.http.entity.ByteArrayEntity;

/**
 * Posts a JSON list of long addresses to the short-address service and hands back its reply text.
 */
public class ShortUrlTransaction extends PRISBaseTransaction {

    public static final int TYPE = 400;

    private final String urlListJson;

    protected ShortUrlTransaction(String urlListJson) {
        super(TYPE);
        this.urlListJson = urlListJson;
    }

    public static ShortUrlTransaction create(String urlListJson) {
        return new ShortUrlTransaction(urlListJson);
    }

    @Override
    public void execute() {
        PrisHttpRequest request = new PrisHttpRequest(PRISConfig.getShortUrl(), THttpMethod.POST);
        request.addHeader("Content-Type", "application/json");
        request.setEntity(new ByteArrayEntity(urlListJson == null ? new byte[0] : urlListJson.getBytes()));
        sendResult(request);
    }

    @Override
    public NotifyTransaction createNotify(Object data, int dataType, int dataId) {
        // The reply is JSON, so it is not parsed as a PRIS document.
        return new NotifyTransaction(this, data, dataType, dataId);
    }

    @Override
    protected void onComplete(int id, Object result) {
        if (result instanceof String) {
            notifyListener(id, result);
        } else {
            notifyError(0, null);
        }
    }
}
