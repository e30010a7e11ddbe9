/*
 * Requests the iap balance for one book and passes it on as a SocialNotify, with extra1 carrying
 * the isBuy flag given to create. getBatchItem describes the same request as a JSON item with url
 * and method. Failed or non-JSON responses go to onEvent(0, null).
 */
package com.netease.service.pris.v4;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.pris.atom.data.Balance;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.trans.PSocialBaseTransaction;

import org.json.JSONObject;

public class PRISGetBuyChapterBalance extends PSocialBaseTransaction {
    
    private String bookId;
    
    private boolean isBuy;
    
    protected PRISGetBuyChapterBalance() {
        super(4013);
    }
    
    public static PRISGetBuyChapterBalance create(String bookId,boolean isBuy){
        PRISGetBuyChapterBalance trans = new PRISGetBuyChapterBalance();
        trans.bookId = bookId;
        trans.isBuy = isBuy;
        return trans;
    }

    @Override
    public void execute() {
        StringBuilder url = new StringBuilder();
        // bookId must be non-null; it is trimmed and appended without URL encoding.
        url.append("/iap/balance.json").append("?bid=").append(bookId.trim());
        PrisHttpRequest request = new PrisHttpRequest(url.toString());
        sendResult(request);

    }

    @Override
    protected void onComplete(int id, Object errorObject) {
        if(errorObject!=null&&(errorObject instanceof JSONObject)){
            JSONObject jsonObj = (JSONObject) errorObject;
            Balance balance = new Balance(jsonObj);
            SocialNotify notify = new SocialNotify(balance,null);
            // isBuy does not change the request; it only travels back to the listener.
            notify.setExtra1(Boolean.valueOf(isBuy));
            notifyListener(id, notify);
        } else {
            onEvent(0, null);
        }
    }

    @Override
    public String getBatchItem() {
        // For bookId abc this returns { "url": "/iap/balance.json?bid=abc", "method": "GET" },
        // with bookId used untrimmed.
        return "{ \"url\": \"" + String.format("/iap/balance.json?bid=%s",bookId) + "\", \"method\": \"GET\" }";
    }

}
