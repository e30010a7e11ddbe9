package com.netease.service.pris.v4;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.trans.PSocialBaseTransaction;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buys count chapters of a book from a chapter on (or all the rest when isAll is 1); the listener
 * gets the number of chapters bought.
 */
public class PRISBuyChapter extends PSocialBaseTransaction {

    private String bookId;
    private String sectionId;
    private int count;
    private int isAll;

    protected PRISBuyChapter() {
        super(4014);
    }

    public static PRISBuyChapter create(String bookId, String sectionId, int count, int isAll) {
        PRISBuyChapter trans = new PRISBuyChapter();
        trans.bookId = bookId;
        trans.sectionId = sectionId;
        trans.count = count;
        trans.isAll = isAll;
        return trans;
    }

    @Override
    public void execute() {
        JSONObject body = new JSONObject();
        try {
            body.put("bookId", bookId);
            body.put("sectionId", sectionId);
            body.put("count", count);
            body.put("isAll", isAll);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PrisHttpRequest request = new PrisHttpRequest("/book/batchBuy.json", THttpMethod.POST);
        request.setEntity(new ByteArrayEntity(body.toString().getBytes()));
        sendResult(request);
    }

    @Override
    protected void onComplete(int id, Object result) {
        if (!(result instanceof JSONObject)) {
            onEvent(0, null);
            return;
        }
        JSONObject json = (JSONObject) result;
        int resCode = json.optInt("resCode");
        if (resCode != 0) {
            onEvent(resCode, null);
            return;
        }
        notifyListener(id, new SocialNotify(Integer.valueOf(json.optInt("count", count)), null));
    }
}
