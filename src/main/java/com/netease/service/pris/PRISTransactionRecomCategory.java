/*
 * Requests recommended news and book categories and gives the listener a list of two lists: news
 * first, then books. execute builds a POST with a small JSON body, adding the stored gender when
 * the user is not logged in. onComplete checks resCode and picks out each category's items from
 * the "list" array. It turns each item into a RecomCategory and reports failures as errors.
 */
package com.netease.service.pris;

import com.netease.config.PrefConfig;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.NotifyTransaction;
import com.netease.framework.task.TransactionListener;
import com.netease.pris.atom.data.RecomCategory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PRISTransactionRecomCategory extends PRISBaseTransaction implements TransactionListener {

    private PRISTransactionRecomCategory(int type) {
        super(type);
    }

    public static PRISTransactionRecomCategory create() {
        return new PRISTransactionRecomCategory(327);
    }

    @Override
    public void execute() {
        THttpRequest request = null;
        String json = null;
        switch (getType()) {
            case 327:
            case 328:
                request = new PrisHttpRequest("/getRecomCategory.atom", THttpMethod.POST);
                // When logged out the gender is added unquoted; for example, gender 1 gives
                // {"gender": 1,"category": ["news", "book"]}.
                if (!PRISService.getInstance().isLoggedIn()) {
                    json = String.format(
                            "{\"gender\": %s,\"category\": [\"%s\", \"%s\"]}"
                            , String.valueOf(PrefConfig.getGender()), "news", "book");
                } else {
                    json = String.format(
                            "{\"category\": [\"%s\", \"%s\"]}"
                            , "news", "book");
                }
                break;
        }
        // Any type other than 327 or 328 leaves both values null, so it ends in error 0 and a
        // release.
        if (request != null && json != null) {
            try {
                // If the entity cannot be created, the failure is ignored and the request is still
                // sent without a body.
                request.setEntity(new StringEntity(json));
            } catch (Exception ex) {
                //ignore
            }
            sendResult(request);
        } else {
            notifyError(0, null);
            release();
        }
    }

    @Override
    public NotifyTransaction createNotify(Object obj, int what, int arg1) {
        return new NotifyTransaction(this, obj, what, arg1);
    }

    @Override
    protected void onEvent(int code, Object data) {
        super.onEvent(code, data);
    }

    @Override
    protected void onComplete(int code, Object data) {
        boolean success = false;
        if (data != null && data instanceof String) {
            try {
                JSONObject json = new JSONObject((String)data);
                int resCode = json.optInt("resCode");
                // A non-zero resCode is reported with its description, and the return skips the
                // generic error below. A missing resCode reads as 0 and counts as success.
                if (resCode != 0) {
                    notifyError(resCode, json.optString("resDesc"));
                    return ;
                }
                switch (getType()) {
                    case 327:
                    case 328:
                        success = true;
                        // Index 0 holds news and index 1 holds books; a category missing from the
                        // response gives an empty list.
                        List<List<RecomCategory>> result = new ArrayList<List<RecomCategory>>(2);
                        result.add(parseCategories(findCategoryItems(json, "news")));
                        result.add(parseCategories(findCategoryItems(json, "book")));
                        notifyListener(0, result);
                        break;
                }
            } catch (JSONException ex) {
                //ignore
            }
        }
        // Covers non-string data, a JSON parse failure and any type not handled above, each
        // reported as error 0 with null data.
        if (!success) {
            notifyError(0, null);
        }
    }

    /**
     * Returns the items array of the first "list" entry whose category equals the given name. It
     * returns null when there is no "list" or no matching entry.
     */
    private JSONArray findCategoryItems(final JSONObject json, final String category) {
        JSONArray items = null;
        JSONArray list = json.optJSONArray("list");
        if (list != null) {
            final int count = list.length();
            JSONObject child = null;
            for (int i = 0; i < count; i++) {
                child = list.optJSONObject(i);
                if (category.equals(child.opt("category"))) {
                    items = child.optJSONArray("items");
                    break;
                }
            }
        }
        return items;
    }

    private List<RecomCategory> parseCategories(final JSONArray array) {
        List<RecomCategory> categories = new LinkedList<RecomCategory>();
        if (array != null) {
            final int count = array.length();
            for (int i = 0; i < count; i++) {
                // Elements that are not objects come back as null from optJSONObject and are
                // passed to RecomCategory unchanged.
                categories.add(new RecomCategory(array.optJSONObject(i)));
            }
        }
        return categories;
    }

    /**
     * Both listener callbacks send code 0 with null data, whatever the outcome.
     */
    @Override
    public void onTransactionError(int arg0, int arg1, int arg2, Object arg3) {
        notifyListener(0, null);
    }

    @Override
    public void onTransactionSuccess(int arg0, int arg1, int arg2, Object arg3) {
        notifyListener(0, null);
    }
}
