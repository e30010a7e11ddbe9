/*
 * Sends shelf changes to the server through PrisRequestPost and tracks each enqueued POST in
 * postRequests, so cancelAllRequests can cancel whatever is still waiting. Each request's callback
 * removes it from that list on success or error. cacheItemsForSync, syncCachedItems and
 * sendPendingSync share a per-account pending string in BookShelfConfig: the string is written
 * before sending and cleared only after a successful response, so a failed send leaves it for a
 * later retry. addBooksToShelf writes the returned books to the local store, refreshes the shelf
 * and reports to listeners registered through addCallBack. addBooksSilently sends the same kind of
 * payload but changes nothing locally.
 */
package com.netease.bookshelf.manager.net;

import android.text.TextUtils;

import com.netease.activity.util.LibToastUtils;
import com.netease.bookshelf.config.BookShelfConfig;
import com.netease.bookshelf.eventbus.ManagerShelfEventBus;
import com.netease.bookshelf.manager.data.ShelfManagerBookBean;
import com.netease.bookshelf.manager.data.ShelfManagerUpdate;
import com.netease.bookshelf.model.AddBook;
import com.netease.bookshelf.model.BookBean;
import com.netease.bookshelf.model.BookBeans;
import com.netease.bookshelf.model.ShelfItemData;
import com.netease.bookshelf.util.RquestBodyUtil;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.request.PrisRequestPost;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.base.PostBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.communication.service.boolShelf.callback.AddShelfBookCallBack;
import com.netease.service.pris.PRISService;
import com.cydanex.commonreader.book.util.ContextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShelfNetRequestControl {

    private static ShelfNetRequestControl instance;

    private List<GetBaseRequest> getRequests;

    /**
     * POST requests still waiting for a response; each is added right after enqueue and removed by
     * its own callback, and cancelAllRequests cancels and empties the list.
     */
    private List<PostBaseRequest> postRequests;

    /**
     * Listeners for addBooksToShelf results; addCallBack keeps null and duplicates out, and
     * cancelAllRequests empties the list.
     */
    private List<AddShelfBookCallBack> addBookCallbacks;

    public static ShelfNetRequestControl getInstance() {
        // Created on the first call; later calls return the same object.
        if (instance == null)
            instance = new ShelfNetRequestControl();
        return instance;
    }

    public ShelfNetRequestControl() {
        getRequests = new ArrayList<>();
        postRequests = new ArrayList<>();
        addBookCallbacks = new ArrayList<>();
    }

    public void addCallBack(AddShelfBookCallBack callBack) {
        // Ignores null and a listener that is already registered, so each listener hears a result
        // once.
        if (callBack != null && !addBookCallbacks.contains(callBack))
            addBookCallbacks.add(callBack);
    }

    public void removeCallBack(AddShelfBookCallBack callBack) {
        // Null or an unregistered listener does nothing.
        if (callBack != null && addBookCallbacks.contains(callBack))
            addBookCallbacks.remove(callBack);
    }

    /**
     * Cancels every tracked GET and POST request and empties both lists, then drops all add
     * listeners, so a caller must register again with addCallBack to hear later results.
     */
    public void cancelAllRequests() {
        if (getRequests != null) {
            for (GetBaseRequest request : getRequests) {
                request.cancel();
            }
            getRequests.clear();
        }
        if (postRequests != null) {
            for (PostBaseRequest request : postRequests) {
                request.cancel();
            }
            postRequests.clear();
        }

        if (addBookCallbacks != null)
            addBookCallbacks.clear();
    }

    private void notifyAddFailed(List<String> list) {
        // Every registered listener gets the same id list, in registration order.
        for (AddShelfBookCallBack callBack : addBookCallbacks) {
            callBack.onShelfAddFailed(list);
        }
    }

    private void notifyAddSuccess(List<String> list) {
        for (AddShelfBookCallBack callBack : addBookCallbacks) {
            callBack.onShelfAddSuccess(list);
        }
    }

    /**
     * Sends the whole shelf (order and groups) to the group save; an empty payload sends no request. The response body is not used; either outcome only
     * stops tracking the request.
     */
    public void deleteShelfItems(List<ShelfItemData> shelfItems) {
        String deleteData = RquestBodyUtil.buildRequestBody(shelfItems);
        // TextUtils.isEmpty also covers a null body, so nothing is sent or tracked in that case.
        if (!TextUtils.isEmpty(deleteData)) {
            PrisRequestPost<ResponseEntity> request = new PrisRequestPost<>();
            request.withSurface(deleteData).enqueue(new BaseCallBack<ResponseEntity>() {
                @Override
                public void onSuccess(ResponseEntity result) {
                    if (postRequests.contains(request))
                        postRequests.remove(request);

                }

                @Override
                public void onError(ResponseError error) {
                    if (postRequests.contains(request))
                        postRequests.remove(request);

                }
            });
            // Tracked after enqueue so cancelAllRequests can cancel it while it is pending.
            if (postRequests != null) {
                postRequests.add(request);
            }
        }
    }

    /**
     * Merges the unlocked items into the account's pending sync list and sends the whole list at
     * once. A group is not added itself; only its unlocked children are, one level deep. Example:
     * a cached list with one entry, plus a group holding two unlocked books and one locked book,
     * plus one unlocked plain book, gives four entries. A null or empty input reads, writes and
     * sends nothing.
     */
    public void cacheItemsForSync(List<ShelfItemData> shelfItems) {
        if (shelfItems != null && !shelfItems.isEmpty()) {
            JSONArray jsonArray = null;
            try {
                // The cache is keyed by the current account id; text that fails to parse is
                // dropped and a new array is started, so those earlier entries are not written
                // back.
                String cached = BookShelfConfig.getPendingSyncData(PRISService.getInstance().getAccountId());
                if (!TextUtils.isEmpty(cached)) {
                    jsonArray = new JSONArray(cached);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonArray == null) {
                jsonArray = new JSONArray();
            }
            // A failure while building entries stops the loop but keeps the entries added so far;
            // they are still stored and sent.
            try {
                for (int i = 0; i < shelfItems.size(); i++) {
                    ShelfItemData data = shelfItems.get(i);
                    if (data.isGroup()) {
                        for (ShelfItemData itemData : data.getChildren()) {
                            if (!itemData.isLocked()) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("id", itemData.getBookId());
                                jsonObject.put("type", itemData.getType());
                                jsonArray.put(jsonObject);
                            }
                        }
                    } else if (!data.isLocked()) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", data.getBookId());
                        jsonObject.put("type", data.getType());
                        jsonArray.put(jsonObject);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Stored before sending so the list is kept until sendPendingSync sees a success and
            // clears it.
            if (!TextUtils.isEmpty(jsonArray.toString())) {
                BookShelfConfig.setPendingSyncData(PRISService.getInstance().getAccountId(), jsonArray.toString());
                sendPendingSync(jsonArray.toString());
            }
        }
    }

    /**
     * 重新同步一次本地的数据
     */
    public void syncCachedItems() {
        // Nothing is sent when no pending list is stored, as after a successful sync has cleared
        // it.
        String cached = BookShelfConfig.getPendingSyncData(PRISService.getInstance().getAccountId());
        if (!TextUtils.isEmpty(cached)) {
            sendPendingSync(cached);
        }
    }

    /**
     * Posts the given JSON text. Only on success does it clear the stored pending list, for the
     * account that is current when the response arrives; an error leaves the list stored so
     * syncCachedItems can resend it. The reply content is not read.
     */
    public void sendPendingSync(String data) {
        final PrisRequestPost<ResponseEntity> request = new PrisRequestPost<>();
        request.withCatalog(data).enqueue(new BaseCallBack<ResponseEntity>() {
            @Override
            public void onSuccess(ResponseEntity result) {
                BookShelfConfig.setPendingSyncData(PRISService.getInstance().getAccountId(), "");
                if (postRequests.contains(request))
                    postRequests.remove(request);

            }

            @Override
            public void onError(ResponseError error) {
                if (postRequests.contains(request))
                    postRequests.remove(request);

            }
        });
        if (postRequests != null) {
            postRequests.add(request);
        }
    }

    /**
     * Delegates with an empty bid, hasRead false, and zero read progress and mark percent;
     * listeners are notified as in addBooksToShelf.
     */
    public void addBooks(final List<AddBook> books) {
        addBooksToShelf(books, "", false, 0, 0);
    }

    /**
     * Posts the books as an {"id","type"} JSON array. If the response has a "data" object, every
     * returned book gets shelf index -10000. The one whose id equals bid also gets hasRead,
     * markPercent and readProgress. The list then goes to ShelfManagerBookBean.addBooks.
     * Listeners always receive every requested id, whichever books the server returned. A null or
     * empty list sends nothing and notifies no one.
     */
    public void addBooksToShelf(final List<AddBook> books, final String bid, final boolean hasRead, final int readProgress, final float markPercent) {
        if (books != null && !books.isEmpty()) {
            final JSONArray jsonArray = new JSONArray();
            // A failure while building the array stops it early; the entries built so far are
            // still sent.
            try {
                for (AddBook book :
                        books) {
                    JSONObject object = new JSONObject();
                    object.put("id", book.getBookId());
                    object.put("type", book.getBookType());
                    jsonArray.put(object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final PrisRequestPost<Boolean> request = new PrisRequestPost<>();
            // The converter's Boolean decides what onSuccess does. It returns false, and saves
            // nothing, when the reply has no JSON object or no data object.
            request.withOrder(jsonArray.toString()).setConverter(new BaseConverter<ResponseEntity, Boolean>() {
                @Override
                public Boolean convert(ResponseEntity entity) {
                    JSONObject jsonObject = entity.getJsonObject();
                    if (jsonObject != null) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if (dataObject != null) {
                            BookBeans beans = new BookBeans(dataObject);
                            List<BookBean> bookBeans = beans.getBooks();
                            for (BookBean book : bookBeans) {
                                book.setOrder(-10000);
                                if (bid != null) {
                                    if (book.getBookId().equals(bid)) {
                                        book.setFlagB(hasRead ? 1 : 0);
                                        book.setTotalPercent(markPercent);
                                        book.setReadCount(readProgress);
                                    }
                                }
                            }
                            // Books are saved here, before onSuccess runs; onSuccess then reloads
                            // the shelf from the database.
                            ShelfManagerBookBean.getInstance().addBooks(bookBeans);
                            return true;
                        }
                    }
                    return false;
                }
            }).enqueue(new BaseCallBack<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    // A false result means nothing was saved; then neither success nor failure
                    // listeners are told, and only the request is untracked.
                    if (result) {
                        // The shelf is reloaded before the change event and the success listeners
                        // fire.
                        ShelfManagerUpdate.getInstance().refreshFromDb();
                        ManagerShelfEventBus.notifyShelfChanged();
                        List<String> ids = new ArrayList<>();
                        for (AddBook book : books) {
                            ids.add(book.getBookId());
                        }
                        notifyAddSuccess(ids);
                    }
                    if (postRequests.contains(request))
                        postRequests.remove(request);

                }

                @Override
                public void onError(ResponseError error) {
                    //TODO 优化加入失败错误处理
                    LibToastUtils.showToastText(ContextUtil.getContext(), (String) error.data);
                    if (postRequests.contains(request))
                        postRequests.remove(request);
                    List<String> ids = new ArrayList<>();
                    for (AddBook book : books) {
                        ids.add(book.getBookId());
                    }
                    notifyAddFailed(ids);
                }
            });
            if (postRequests != null) {
                postRequests.add(request);
            }
        }
    }

    /**
     * Posts the same id and type array as addBooksToShelf, but its converter always returns false.
     * So no book is saved locally, the shelf is not refreshed and no listener is notified on
     * success or error; only the request tracking changes. A null or empty list sends nothing.
     */
    public void addBooksSilently(final List<AddBook> books) {
        if (books != null && !books.isEmpty()) {
            final JSONArray jsonArray = new JSONArray();
            try {
                for (AddBook book :
                        books) {
                    JSONObject object = new JSONObject();
                    object.put("id", book.getBookId());
                    object.put("type", book.getBookType());
                    jsonArray.put(object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final PrisRequestPost<Boolean> request = new PrisRequestPost<>();
            request.withOrder(jsonArray.toString()).setConverter(new BaseConverter<ResponseEntity, Boolean>() {
                @Override
                public Boolean convert(ResponseEntity entity) {
                    return false;
                }
            }).enqueue(new BaseCallBack<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (postRequests.contains(request))
                        postRequests.remove(request);

                }

                @Override
                public void onError(ResponseError error) {
                    if (postRequests.contains(request))
                        postRequests.remove(request);
                }
            });
            if (postRequests != null) {
                postRequests.add(request);
            }
        }
    }
}
