package com.netease.service.pris.v4;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.pris.atom.data.BuyChapterItem;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.trans.PSocialBaseTransaction;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the purchase options for the chapters of a book from a given chapter on.
 */
public class PRISGetBuyChapterItem extends PSocialBaseTransaction {

    private String bookId;

    private String sectionId;

    protected PRISGetBuyChapterItem() {
        super(4012);
    }

    public static PRISGetBuyChapterItem create(String bookId, String sectionId) {
        PRISGetBuyChapterItem trans = new PRISGetBuyChapterItem();
        trans.bookId = bookId;
        trans.sectionId = sectionId;
        return trans;
    }

    @Override
    public void execute() {
        PrisHttpRequest request = new PrisHttpRequest("/book/batchBuyInfo.json");
        request.addUrlParam("bookId", bookId);
        if (sectionId != null) {
            request.addUrlParam("sectionId", sectionId);
        }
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
        List<BuyChapterItem> items = new ArrayList<BuyChapterItem>();
        JSONArray list = json.optJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item != null) {
                    items.add(new BuyChapterItem(item));
                }
            }
        }
        notifyListener(id, new SocialNotify(items, null));
    }
}
