/*
 * Reads or changes the per-book "second state" of a subscribed book: it either fetches the book's
 * price and comment info or switches auto-buy or follow on the server. execute and onComplete both
 * switch on getType(). execute builds a GET URL for the type. onComplete copies the server's
 * answer or the requested value into the Subscribe, persists it through ManagerTmpSubscribe, and
 * passes the same Subscribe to the listener.
 */
package com.netease.service.pris.v4;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.social.trans.PSocialBaseTransaction;
import com.netease.util.URLEncoder;

import org.json.JSONObject;

public class PRISBookSecondState extends PSocialBaseTransaction {
    /**
     * execute and onComplete match getType() against these three values; any other value makes
     * execute release without a request.
     */
    public static final int BOOKSECONDSTATE = 111;

    public static final int TOGGLE_AUTOBUY = 112;

    public static final int TOGGLE_FOLLOW = 113;

    private Subscribe subscribe;

    /**
     * Target state for the toggles; it is ignored for BOOKSECONDSTATE.
     */
    private boolean value;

    protected PRISBookSecondState(int transId, Subscribe subscribe, boolean value) {
        super(transId);
        this.subscribe = subscribe;
        this.value = value;
    }

    /**
     * Shortcut that always toggles auto-buy.
     */
    public static PRISBookSecondState create(Subscribe subscribe, boolean value) {
        return new PRISBookSecondState(TOGGLE_AUTOBUY, subscribe, value);
    }

    /** type is BOOKSECONDSTATE (value unused), TOGGLE_AUTOBUY or TOGGLE_FOLLOW. */
    public static PRISBookSecondState create(int type, Subscribe subscribe, boolean value) {
        return new PRISBookSecondState(type, subscribe, value);
    }

    @Override
    public void execute() {
        PrisHttpRequest request = null;
        switch (this.getType()) {
            case BOOKSECONDSTATE:
                StringBuffer url = new StringBuffer().append("/book/simpleInfo.atom?id=");
                // The id is URL-encoded so characters such as '&' cannot split the query.
                url.append(URLEncoder.encode(subscribe.getId()));
                request = new PrisHttpRequest(url.toString());
                break;
            case TOGGLE_AUTOBUY:
                request = new PrisHttpRequest(buildUpdateUrl("auto", subscribe.getId(), value));
                break;
            case TOGGLE_FOLLOW:
                request = new PrisHttpRequest(buildUpdateUrl("follow", subscribe.getId(), value));
                break;
        }

        if (request != null) {
            sendResult(request);
        } else {
            // An unknown type sends nothing and releases the transaction.
            release();
        }
    }

    /**
     * Builds the update URL; for type "follow", id "b1" and value false the result is
     * "/book/update.atom?id=b1&t=follow&s=0". The type is appended unencoded, so it must already
     * be query-safe.
     */
    private static String buildUpdateUrl(String type, String id, boolean value) {
        StringBuffer url = new StringBuffer().append("/book/update.atom?id=");
        url.append(URLEncoder.encode(id));
        url.append("&t=").append(type);
        url.append("&s=").append(value ? 1 : 0);
        return url.toString();
    }

    @Override
    protected void onComplete(int transId, Object result) {
        if (result == null || !(result instanceof JSONObject)) {
            this.notifyError(transId, null);
            return;
        }

        JSONObject json = (JSONObject) result;
        switch (getType()) {
            // The toggles change the local flag only after the server has answered with a JSON
            // object, then store the combined second state.
            case TOGGLE_AUTOBUY: {
                subscribe.setAutoBuy(value);
                ManagerTmpSubscribe.updateBookSecState(subscribe, subscribe.getBookSecState());
                break;
            }
            case TOGGLE_FOLLOW: {
                subscribe.setBookFollow(value);
                ManagerTmpSubscribe.updateBookSecState(subscribe, subscribe.getBookSecState());
                break;
            }
            case BOOKSECONDSTATE: {
                JSONObject item = json.optJSONObject("item");
                if (item == null) {
                    this.notifyError(transId, null);
                    return;
                }
                // A missing price or nprice is stored as -1 and a missing ttsDisabled as 0, so
                // absent fields overwrite old values with these defaults.
                subscribe.setBookPrice(item.optInt("price", -1));
                subscribe.setBookNPrice(item.optInt("nprice", -1));
                subscribe.setTtsDisabled(item.optInt("ttsDisabled", 0));
                ManagerTmpSubscribe.updateTtsDisabled(subscribe.getId(), subscribe.getTtsDisabled());
                ManagerTmpSubscribe.updateBookInfo(subscribe, item);
                subscribe.setBookOpenComment(item.optInt("openComment") == 1);
                subscribe.setBookTopicLinkText(item.optString("commentDesc"));
                subscribe.setBookTheme(item.optString("theme"));
                subscribe.setAccessTimes(item.optInt("commentCount"));
                // The shared BookModel receives the prices only when the book's VIP value is 2;
                // promotion fields are copied whenever a "promotion" object exists.
                if (subscribe.getBookVip() == 2) {
                    BookModel.getInstance().setBookPrice(item.optInt("price", -1));
                    BookModel.getInstance().setBookNPrice(item.optInt("nprice", -1));
                }
                JSONObject promotion = item.optJSONObject("promotion");
                if (promotion != null) {
                    BookModel.getInstance().setPromotionType(promotion.optString("promotionType"));
                    BookModel.getInstance().setPromotionInfo(promotion.optString("promotionInfo"));
                }
                break;
            }
        }

        // Every type that reaches this line notifies with id 0 and the updated Subscribe.
        this.notifyListener(0, subscribe);
    }
}
