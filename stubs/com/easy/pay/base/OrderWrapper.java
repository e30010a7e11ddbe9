// Stand-in for the Easy Pay SDK's order holder: keeps the order fields a channel config puts in.
package com.easy.pay.base;

import java.util.HashMap;
import java.util.Map;

public class OrderWrapper {

    public String orderInfo;
    public final Map<String, String> fields = new HashMap<String, String>();

    public void wrapHwOrder(String productName, String productDesc, String merchantId,
            String applicationID, String amount, String requestId, String sdkChannel,
            String urlver, String sign, String merchantName, String serviceCatalog,
            String extReserved, String url) {
        String[] keys = {"productName", "productDesc", "merchantId", "applicationID", "amount",
                "requestId", "sdkChannel", "urlver", "sign", "merchantName", "serviceCatalog",
                "extReserved", "url"};
        String[] values = {productName, productDesc, merchantId, applicationID, amount, requestId,
                sdkChannel, urlver, sign, merchantName, serviceCatalog, extReserved, url};
        for (int i = 0; i < keys.length; i++) {
            fields.put(keys[i], values[i]);
        }
    }
}
