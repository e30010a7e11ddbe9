/*
 * Searches book names. execute posts a JSON body listing the given names to /searchBookName.atom.
 * onComplete turns the reply's "result" array into BookNameSearch objects and hands them to
 * listeners in a SocialNotify titled with the search key.
 */
package com.netease.service.pris.v4;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.pris.atom.data.BookNameSearch;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.trans.PSocialBaseTransaction;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class PRISBookNameSearchTransaction extends PSocialBaseTransaction {

    private String searchKey;
    private List<String> names;

    protected PRISBookNameSearchTransaction(int id) {
        super(id);
    }

    public static PRISBookNameSearchTransaction createForNames(List<String> names, String key) {
        PRISBookNameSearchTransaction transaction = new PRISBookNameSearchTransaction(2335);
        transaction.names = names;
        transaction.searchKey = key;
        return transaction;
    }

    @Override
    public void execute() {
        // With no names the request is skipped; the error is reported and the transaction
        // released, since no response will arrive to end it.
        if (names == null || names.size() == 0) {
            notifyError(0, null);
            release();
            return;
        }
        PrisHttpRequest request = new PrisHttpRequest("/searchBookName.atom", THttpMethod.POST);
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        JSONObject articleObj = new JSONObject();
        try {
            JSONArray articles = new JSONArray();
            // The body shape for names a and b is {"search":[{"name":"a"},{"name":"b"}]}, encoded
            // as UTF-8.
            for (int i = 0; i < names.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("name", names.get(i));
                articles.put(object);
            }
            articleObj.put("search", articles);
            output.write(articleObj.toString().getBytes("utf-8"));
            ByteArrayEntity entity = new ByteArrayEntity(output.toByteArray());
            request.setEntity(entity);
            request.addHeader("Content-Type", "application/json");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        sendResult(request);

    }

    @Override
    protected void onComplete(int id, Object result) {
        // Any result that is not a JSONObject is reported as error 0.
        if (result == null || !(result instanceof JSONObject)) {
            onEvent(0, null);
            return;
        }
        JSONObject root = (JSONObject) result;
        JSONArray jsons = root.optJSONArray("result");
        List<BookNameSearch> list = null;
        // An absent or empty "result" array leaves list null rather than empty, so listeners
        // receive a SocialNotify holding null.
        if (jsons != null && jsons.length() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < jsons.length(); i++) {
                BookNameSearch search = new BookNameSearch(jsons.optJSONObject(i));
                list.add(search);
            }
        }
        SocialNotify actions = new SocialNotify(list, null);
        actions.setTitle(searchKey);
        notifyListener(0, actions);
    }

}
