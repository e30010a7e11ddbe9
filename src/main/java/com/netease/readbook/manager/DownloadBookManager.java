/*
 * Starts tasks through PRISAPI.loadSubscriptionFallback for a book id and remembers their task ids
 * so they can all be stopped. downloadBook first looks for a BookInfoData stored locally for the
 * current account. If none exists, it fetches the book from the server, stores it together with
 * its nested baoyue records, and only then queues the task. The PRISAPI callback, registered once
 * by the constructor of the single instance, removes an id when that task reports a result, and
 * cancelAllTasks stops whatever is still listed.
 */
package com.netease.readbook.manager;

import android.content.Context;

import com.netease.activity.util.ContextUtil;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.model.ConvertException;
import com.netease.network.model.ResponseError;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.book.model.BookBaoYue;
import com.netease.pris.database.ManagerBook;
import com.netease.readbook.db.BookInfoData;
import com.netease.readbook.db.ManagerBookInfo;
import com.netease.readbook.model.BookEntity;
import com.netease.readbook.protocol.PBookInfo;
import com.netease.service.pris.PRISService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DownloadBookManager {
    private static DownloadBookManager instance;
    /**
     * Ids of tasks started here that have not yet reported back. addDownloadTask adds them, the
     * callback removes them, and cancelAllTasks empties the list.
     */
    private List<Integer> pendingTaskIds;

    private PRISCallback callback = new PRISCallback() {
        @Override
        public void onObjectLoaded(int taskID, Object obj) {
            // Boxing the id makes the call resolve to remove(Object), which removes by value;
            // passing the int would call remove(int) and remove by index. PRISAPI reports tasks
            // started anywhere, so ids not in the list are ignored.
            Integer id = new Integer(taskID);
            if (pendingTaskIds.contains(id)) {
                pendingTaskIds.remove(id);
            }
        }

        @Override
        public void onObjectCountLoaded(int taskID, int count, Object obj) {
            Integer id = new Integer(taskID);
            if (pendingTaskIds.contains(id)) {
                pendingTaskIds.remove(id);
            }
        }
    };

    private DownloadBookManager() {
        pendingTaskIds = new ArrayList<>();
        // The callback is registered here, so task results are received only once the single
        // instance has been created through getInstance.
        PRISAPI.getInstance().addCallback(callback);
    }

    public static DownloadBookManager getInstance() {
        if (instance == null) {
            instance = new DownloadBookManager();
        }
        return instance;
    }

    public void downloadBook(String bookId) {
        final Context context = ContextUtil.getContext();
        final String accountId = PRISService.getInstance().getAccountId();

        // The local lookup is keyed by account, so a book stored for another account is fetched
        // from the server again.
        BookInfoData info = ManagerBookInfo.getBookInfo(context, bookId, accountId);
        if (info == null) {
            //get BookInfo from server
            new PrisRequestGet<>()
                    .withWrapped(bookId)
                    .withConverter(new BaseConverter<ResponseEntity, BookInfoData>() {
                        @Override
                        public BookInfoData convert(ResponseEntity response) {
                            // Walks the response through data.book. If any level is missing, book
                            // stays null; onSuccess then hands null to addDownloadTask, where
                            // toBookEntity returns null and no task is queued.
                            JSONObject jsonObject = response.getJsonObject();
                            BookInfoData book = null;
                            if (jsonObject != null) {
                                JSONObject bookJson = jsonObject.optJSONObject("data");
                                if (bookJson != null) {
                                    JSONObject infoJson = bookJson.optJSONObject("book");
                                    if (infoJson != null) {
                                        PBookInfo pBookInfo = new PBookInfo(infoJson);
                                        book = DataConvertManager.getInstance().toBookInfoData(pBookInfo);
                                        // Throwing here means convert never returns a row that
                                        // failed to save.
                                        if (!ManagerBookInfo.addBookInfo(context, book, accountId)) {
                                            throw ConvertException.of("");
                                        }

                                        // Gathers the up to three nested records present on the
                                        // book and saves them in one call; an empty list skips the
                                        // save.
                                        ArrayList<BookBaoYue> baoyueList = new ArrayList<>();
                                        if (pBookInfo.getBaoYue() != null) {
                                            baoyueList.add(pBookInfo.getBaoYue());
                                        }
                                        if (pBookInfo.getBaoYueFree() != null) {
                                            baoyueList.add(pBookInfo.getBaoYueFree());
                                        }
                                        if (pBookInfo.getFreeRead() != null) {
                                            baoyueList.add(pBookInfo.getFreeRead());
                                        }
                                        if (baoyueList.size() > 0) {
                                            ManagerBook.saveBaoYueList(context, accountId, baoyueList);
                                        }
                                    }
                                }
                            }
                            return book;
                        }
                    })
                    .enqueue(new BaseCallBack<BookInfoData>() {
                        @Override
                        public void onSuccess(BookInfoData data) {
                            addDownloadTask(data);
                        }

                        // Errors are dropped: no task is queued and the caller gets no signal.
                        @Override
                        public void onError(ResponseError error) {

                        }
                    });
        } else {
            addDownloadTask(info);
        }
    }

    /**
     * Converts the row, marks on the entity whether the shelf service reports the book as already
     * on the shelf, then starts the task and records its id so it can be cancelled.
     */
    private void addDownloadTask(BookInfoData data) {
        BookEntity book = DataConvertManager.getInstance().toBookEntity(data);
        if (book == null) {
            return;
        }
        boolean isInBookShelf = OtherModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook(book.getBookId());
        book.setSubscribed(isInBookShelf);

        int taskId = PRISAPI.getInstance().loadSubscriptionFallback(book.toSubscribe());
        pendingTaskIds.add(taskId);
    }

    /**
     * Stops each recorded task, then clears the list so that later results for those ids find
     * nothing to remove.
     */
    public void cancelAllTasks() {
        if (pendingTaskIds.size() > 0) {
            for (Integer id : pendingTaskIds) {
                PRISAPI.getInstance().stopTask(id);
            }
            pendingTaskIds.clear();
        }
    }
}
