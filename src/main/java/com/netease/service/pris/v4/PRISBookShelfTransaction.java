/*
 * Runs bookshelf operations against the server and the local stores, selected by transaction id.
 * 4000 fetches basic shelf info, 4001 posts the shelf books with their local update times and gets
 * full entries back, 4002 fetches one book by id, 4003 deletes by id, and 4004 and 4005 work only
 * locally. execute builds the request for the network ids and releases when none is built.
 * onComplete parses the JSON reply per id, merges it into ManagerTmpSubscribe or DataCenter, and
 * notifies listeners with a SocialNotify or the delete ids.
 */
package com.netease.service.pris.v4;

import com.google.gson.Gson;
import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.DataSubCenter;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.atom.data.ShelfBookBasic;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.trans.PSocialBaseTransaction;
import com.netease.service.pris.PRISService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class PRISBookShelfTransaction extends PSocialBaseTransaction {
    /**
     * Book-category sub-center, fetched at construction and read in 4001 to look up each book's
     * local update time by id.
     */
    private DataSubCenter<IGroupable> subCenter;

    /**
     * Books whose ids, types and recommendation flags are posted by 4001; this list takes
     * precedence over jsonBooks when it is non-empty.
     */
    private List<ShelfBookBasic> shelfBooks;

    /**
     * Feed entries saved locally by 4005; the first entry decides which book is loaded and
     * returned.
     */
    private List<ATOMEntry> entries;

    private Book book;

    private String url;

    private String bookId;

    private boolean needsRefresh = false;

    /**
     * Ids posted by 4003 and echoed back to the listener on completion.
     */
    private List<String> deleteIds;
    
    /**
     * Alternative 4001 input of JSON objects with "id" and "type", used only when shelfBooks is
     * null or empty.
     */
    private JSONArray jsonBooks;

    /**
     * When true, 4001 results go only into the temporary subscribe store instead of replacing
     * DataCenter's books.
     */
    private boolean keepLocal = false;

    private PRISBookShelfTransaction(int tranId, String url) {
        super(tranId);
        this.url = url;
        subCenter = DataCenter.getDataSubCenter(DataCategory.Book);
    }

    public static PRISBookShelfTransaction createShelfInfo() {
        return new PRISBookShelfTransaction(4000, "/shelf/info.json");
    }

    public static PRISBookShelfTransaction createDelete(List<String> deleteIds) {
        PRISBookShelfTransaction trans = new PRISBookShelfTransaction(4003, "/subscribe/delbaoyue.json");
        trans.deleteIds = deleteIds;
        return trans;
    }

    @Override
    public void execute() {
        THttpRequest request = null;
        switch (this.getType()) {
            case 4000:
                request = new PrisHttpRequest(url);
                break;
            case 4001:
                request = new PrisHttpRequest(url, THttpMethod.POST);
                JSONArray jArray = new JSONArray();
                if (shelfBooks != null && shelfBooks.size() > 0) {

                    try {
                        for (ShelfBookBasic item : shelfBooks) {
                            JSONObject j = new JSONObject();
                            j.put("id", item.getId());
                            j.put("type", item.getType());
                            Book book = (Book) (subCenter.getItemMap().get(item.getId()));
                            // A book absent from the sub-center is sent with time "0", for example
                            // {"id":"b1","type":..,"time":"0",..}; otherwise its local update time
                            // is sent.
                            j.put("time", book == null ? "0" : book.getLocalUpdateTime());
                            j.put("recFlag", item.getRecFlag());
                            jArray.put(j);
                        }
                        request.setEntity(new ByteArrayEntity(jArray.toString().getBytes()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure here reports an error and returns before any request is sent.
                        notifyError(0, null);
                        return;
                    }
                } else if (jsonBooks != null && jsonBooks.length() > 0) {
                    try {
                        for (int i = 0; i < jsonBooks.length(); i++) {
                            JSONObject j = new JSONObject();
                            // Entries built from jsonBooks carry no recFlag, and optString turns
                            // missing fields into empty strings.
                            j.put("id", jsonBooks.optJSONObject(i).optString("id"));
                            j.put("type", jsonBooks.optJSONObject(i).optString("type"));
                            Book book = (Book) (subCenter.getItemMap().get(jsonBooks.optJSONObject(i).optString("id")));
                            j.put("time", (book == null ? "0" : book.getLocalUpdateTime()));
                            jArray.put(j);
                        }
                        request.setEntity(new ByteArrayEntity(jArray.toString().getBytes()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4002:
                request = new PrisHttpRequest(url);
                request.addUrlParam("id", bookId);
                break;
            case 4003:
                request = new PrisHttpRequest(url, THttpMethod.POST);
                Gson gson = new Gson();
                // Gson turns the id list into a JSON array, so ids a and b are posted as
                // ["a","b"].
                request.setEntity(new ByteArrayEntity(gson.toJsonTree(deleteIds).toString().getBytes()));
                break;
            case 4004:
                // 4004 and 4005 do their work synchronously in execute and leave request null, so
                // the transaction is released right after.
                this.notifyBook(book);
                request = null;
                break;
            case 4005:
                this.saveOnlineBooks();
                break;
        }

        if (request != null) {
            sendResult(request);
        } else {
            release();
        }
    }

    private void saveOnlineBooks() {
        // Entries always go into the temporary subscribe store; the book table gets them only when
        // the first entry has no stored book state.
        ManagerTmpSubscribe.insertSubscribes(ContextUtil.getContext(), PRISService.getInstance().getUserId(), ManagerTmpSubscribe.fromEntries(entries), true);
        if (entries != null && entries.size() > 0
                && ManagerBook.getBookState(ContextUtil.getContext(), PRISService.getInstance().getUserId(), entries.get(0).getId()) == null) {
            ManagerBook.insertBookEntries(ContextUtil.getContext(), PRISService.getInstance().getUserId(), entries);
        }
        // The listener gets the stored shelf book for the first entry, or null when entries is
        // null or empty.
        Subscribe sub = entries != null && entries.size() > 0 ? ManagerTmpSubscribe.loadShelfBook(ContextUtil.getContext(), entries.get(0).getId()) : null;
        this.notifyListener(0, sub);
    }

    private void notifyBook(Book book) {
        Subscribe sub = ManagerTmpSubscribe.loadShelfBook(ContextUtil.getContext(), book.getId());
        this.notifyListener(0, sub);
    }

    @Override
    protected void onComplete(int transId, Object result) {
        if (result == null || !(result instanceof JSONObject)) {
            this.notifyError(0, null);
            return;
        }
        JSONObject json = (JSONObject) result;
        switch (getType()) {
            // Each list element becomes a ShelfBookBasic; a missing "list" still notifies with an
            // empty list, while a parse exception reports an error instead.
            case 4000:
                JSONArray list = json.optJSONArray("list");
                List books = new ArrayList();
                if (list != null) {
                    try {
                        int length = list.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jObj = list.optJSONObject(i);
                            books.add(new ShelfBookBasic().fromJson(jObj));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.notifyError(0, null);
                        return;
                    }

                }
                SocialNotify notify = new SocialNotify(books, null);
                this.notifyListener(transId, notify);
                break;
            case 4001:
                list = json.optJSONArray("list");
                List<Subscribe> books2 = new ArrayList<Subscribe>();
                // Existing local subscribes, keyed by id, let each new entry keep its old shelf
                // data through mergeOldShelfBookData; an id with no local match passes null.
                HashMap<String, Subscribe> subMap = ManagerTmpSubscribe.getSubscribeMap(ContextUtil.getContext(), PRISService.getInstance().getUserId());
                if (list != null) {
                    try {
                        int length = list.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jObj = list.optJSONObject(i);
                            Subscribe book = new Subscribe(jObj, 3);
                            book.getPinyin();
                            book.setDataCategory(DataCategory.Book);
                            book.mergeOldShelfBookData(subMap.get(book.getId()));
                            books2.add(book);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.notifyError(0, null);
                        return;
                    }

                }
                
                // With keepLocal set, only a non-empty result is inserted into the temporary
                // store; otherwise DataCenter.updateBooks receives the list even when it is empty.
                if(keepLocal){
                    if(books2.size() > 0){
                        ManagerTmpSubscribe.insertShelfBooks(ContextUtil.getContext(), PRISService.getInstance().getUserId(), books2, true);
                    }
                }else{
                    DataCenter.updateBooks(PRISService.getInstance().getUserId(), DataCategory.Book, books2);
                }
                
                notify = new SocialNotify();
                notify.setSender(books2);
                // Notify type 1 marks a keepLocal result and 0 marks a DataCenter update, so
                // listeners can tell the two apart.
                notify.setType(keepLocal ? 1 : 0);
                this.notifyListener(transId, notify);
                break;
            case 4002:
                books2 = new ArrayList<Subscribe>();
                // For 4002 the whole reply is the book itself, not a list; the book is stored, a
                // shelf refresh is broadcast, and listeners get the requested id.
                Subscribe book = new Subscribe(json, 3);
                book.getPinyin();
                book.setDataCategory(DataCategory.Book);
                books2.add(book);
                ManagerTmpSubscribe.insertSubscribes(ContextUtil.getContext(), PRISService.getInstance().getUserId(), books2, true);
                ShelfManager.broadcastBookRefresh();
                notify = new SocialNotify(bookId, null);
                this.notifyListener(transId, notify);
                break;
            case 4003:
                // The server reply is not read; listeners get the ids that were posted.
                this.notifyListener(transId, deleteIds);
                break;
        }
    }
}
