/*
 * Checks one shelf book for new chapters. execute reads the book id from the "sId" entry of
 * params, loads its shelf row and posts the id with its last update time to
 * /book/recentUpdate.atom. onComplete matches the returned "list" entries against chaptersById and
 * posts a ShowBookNewEvent for each book with new chapters. The static pendingBookIds set stops a
 * second check of the same book while one is in flight; onComplete and onEvent remove the id
 * again.
 */
package com.netease.service.pris.v4;

import android.text.TextUtils;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.pris.atom.data.BookChapterInfo;
import com.netease.pris.database.ManagerNewBookTable;
import com.netease.pris.notification.eventbus.ShowBookNewEvent;
import com.netease.pris.social.trans.PSocialBaseTransaction;
import com.netease.service.pris.PRISService;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PRISCheckBookNewChapter extends PSocialBaseTransaction {
    /**
     * Ids of books with a request in flight; the set is static, so it spans every instance.
     */
    private static HashSet<String> pendingBookIds = new HashSet<>();
    private JSONObject params;
    /**
     * The books sent in this request, keyed by id, so that response entries can be matched back to
     * them.
     */
    private HashMap<String, BookChapterInfo> chaptersById;
    private String userId;

    protected PRISCheckBookNewChapter(int type, JSONObject params) {
        super(type);
        this.params = params;
    }

    public static PRISCheckBookNewChapter create(JSONObject params) {
        return new PRISCheckBookNewChapter(110, params);
    }

    @Override
    public void execute() {
        try {
            chaptersById = new HashMap<>();
            JSONArray books = new JSONArray();
            this.userId = PRISService.getInstance().getUserId();

            String bookId = params.optString("sId");
            // An empty id, or one already pending, skips the lookup and leaves books empty, so the
            // transaction simply releases.
            if (!TextUtils.isEmpty(bookId) && !pendingBookIds.contains(bookId)) {
                // The row is read as id, title and update time at indexes 0 to 2. Any missing
                // field releases the transaction without notifying listeners.
                String[] shelfInfo = ManagerNewBookTable.getShelfBookRow(userId, bookId);
                if (TextUtils.isEmpty(shelfInfo[0]) || TextUtils.isEmpty(shelfInfo[1]) || shelfInfo[2] == null) {
                    release();
                    return;
                }
                BookChapterInfo info = new BookChapterInfo();
                info.setBookId(shelfInfo[0]);
                info.setBookTitle(shelfInfo[1]);
                info.setUpdate(Long.parseLong(shelfInfo[2]));
                if (info != null && !pendingBookIds.contains(bookId)) {
                    // The id is marked pending only here, just before the request is built.
                    pendingBookIds.add(bookId);
                    chaptersById.put(info.getBookId(), info);
                    books.put(buildBookJson(info.getBookId(), info.getUpdate()));
                }
            }

            // For one book the body looks like {"books":[{"id":"b1","update":1700}]}.
            if (books.length() > 0) {
                JSONObject result = new JSONObject();
                result.put("books", books);
                THttpRequest request = new PrisHttpRequest("/book/recentUpdate.atom", THttpMethod.POST);
                ByteArrayEntity entity = new ByteArrayEntity(result.toString().getBytes());
                request.setEntity(entity);
                sendResult(request);
            } else {
                // With nothing to send, the transaction releases without notifying listeners.
                release();
            }
        } catch (JSONException e) {
            // onEvent also clears the pending mark, so a JSON failure does not block later checks
            // of this book.
            onEvent(0, null);
            release();
        }
    }

    private static JSONObject buildBookJson(String bookId, long update) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", bookId);
        obj.put("update", update);
        return obj;
    }

    /**
     * Accepts several arrays, though onComplete passes only one, and skips any null array. Only
     * entries whose id was sent and whose "scount" is above 0 get their chapter name, time and
     * count updated and are posted as ShowBookNewEvent. Listeners always get notification 0 with
     * null, even when nothing changed.
     */
    private synchronized void applyUpdates(List<JSONArray> arrays) {
        BookChapterInfo info;
        List<BookChapterInfo> sameAllbooks = new LinkedList<>();

        for (JSONArray one : arrays) {
            if (one == null) {
                continue;
            }
            int count = one.length();
            for (int j = 0; j < count; j++) {
                JSONObject object = one.optJSONObject(j);
                String bookId = object.optString("id");
                info = chaptersById.get(bookId);
                if (info != null) {
                    int newCount = object.optInt("scount");
                    long update = object.optLong("update");
                    if (newCount > 0) {
                        info.setChapter(object.optString("sname"));
                        info.setUpdate(update);
                        info.setNewCount(newCount);
                        sameAllbooks.add(info);
                    }

                }
            }
        }

        if (sameAllbooks != null && sameAllbooks.size() > 0) {
            for (BookChapterInfo bookChapterInfo : sameAllbooks) {
                EventBus.getDefault().post(new ShowBookNewEvent(bookChapterInfo));
            }
        }
        notifyListener(0, null);
    }

    @Override
    protected void onComplete(int id, Object result) {
        if (result == null || !(result instanceof JSONObject)) {
            onEvent(0, null);
            return;
        }
        JSONObject root = (JSONObject) result;
        JSONArray array = root.optJSONArray("list");
        // The pending mark is cleared before applying, so later checks of the same book can start.
        // The early return above goes through onEvent, which clears it too.
        unmarkPending(params);
        List<JSONArray> arrays = new LinkedList<>();
        arrays.add(array);
        applyUpdates(arrays);
    }

    @Override
    protected void onEvent(int event, Object data) {
        // Base handling runs first, then the book is unmarked so that a failed check does not
        // block later ones.
        super.onEvent(event, data);
        unmarkPending(params);
    }

    private static void unmarkPending(JSONObject obj) {
        if (obj != null) {
            pendingBookIds.remove(obj.optString("sId"));
        }
    }

}
