package com.netease.pris.push.gcm;

import com.netease.pris.url.UrlManager;

/**
 * Push server URLs used for GCM registration.
 */
public final class CommonUtilities {

    static final String baseUrl = UrlManager.getPushHost();

    /**
     * Placeholders fill in order: registration id, client type, app version. The base URL is read
     * once, when the class loads.
     */
    static final String unregisterUrlTemplate = baseUrl+"/pns/service/unregister?uid=%s&productId=%s&version=%s";

}
