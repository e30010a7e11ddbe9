// Stand-in for the Lofter open SDK's factory: the request is checked and counted as sent (there
// is no Lofter app here to receive it).
package com.lofter.sdk.openapi;

import android.content.Context;

public class LofterAPIFactory {

    public static ILofterAPI createLofterAPI(Context context, final String appKey) {
        return new ILofterAPI() {
            @Override
            public boolean sendRequest(SendMessageToLofter.Req req) {
                return appKey != null && req != null && req.transaction != null && req.message != null
                        && req.message.mediaObject != null && req.message.mediaObject.checkArgs();
            }
        };
    }
}
