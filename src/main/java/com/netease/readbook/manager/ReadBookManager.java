/*
 * Static entry point for opening, registering, listing, deleting and resetting books for the
 * current account. It is backed by the ManagerBookInfo and ManagerBook stores, keyed by the
 * account id from PRISService. openBook saves its arguments in static fields, then either opens
 * the book at once or shows a permission dialog; the permission callback later reads those same
 * fields, so each new openBook call replaces what a pending grant will open. addLocalBook,
 * getLocalBook and getLocalBooks share one field mapping between LocalBook and BookInfoData.
 * deleteBooks clears the info records, then each per-book table, then files on a background thread
 * and the image cache.
 */
package com.netease.readbook.manager;

import android.app.Activity;
import android.content.Context;

import com.netease.activity.util.ContextUtil;
import com.netease.image.ImageLocalCache;
import com.netease.permission.OKPermission;
import com.netease.permission.control.Rationale;
import com.netease.permission.control.SettingService;
import com.netease.permission.help.PermissionHelper;
import com.netease.pris.book.model.BookState;
import com.netease.pris.communication.model.bookShelf.BookStartPosition;
import com.netease.pris.communication.model.bookShelf.LocalBook;
import com.netease.pris.database.ManagerBook;
import com.netease.readbook.db.BookInfoData;
import com.netease.readbook.db.ManagerBookInfo;
import com.netease.service.pris.PRISService;

import java.util.ArrayList;
import java.util.List;

public class ReadBookManager {

    /**
     * These hold the arguments of the latest openBook call, kept so the permission callback can
     * open that same book after a grant; only one pending open is remembered at a time.
     */
    private static Context context;
    private static String bookId;
    private static int startChapter;
    private static BookStartPosition startPosition;
    private static boolean fromShelf;

    /**
     * This is the same permission array PrisPermissionHelper uses, checked before any book is
     * opened.
     */
    private static final String[] permissions = PrisPermissionHelper.permissions;

    /**
     * Reacts to the outcome of the permission request; each dialog call casts the stored context
     * to Activity, so the context given to openBook must be an Activity.
     */
    private static PermissionHelper.Callback permissionCallback = new PermissionHelper.Callback() {

        @Override
        public void onGranted() {
            // Opens the book with the arguments saved by the latest openBook call.
            OpenBookManager.openBook(context, bookId, startChapter, startPosition, fromShelf);
        }

        @Override
        public void onDenied() {
            // permissionHelper is set after this callback object is built, and the callback reads
            // the field only when called, so the check covers a call that arrives before that
            // static field is assigned.
            if (permissionHelper != null) {
                permissionHelper.showRationaleDialog((Activity) context, null);
            }
        }

        @Override
        public void onRationale(Rationale rationale) {
            if (permissionHelper != null) {
                // When toggleRequestFlag returns true the request resumes at once; otherwise the
                // rationale is handed to the dialog.
                if (permissionHelper.toggleRequestFlag()) {
                    rationale.resume();
                }
                else {
                    permissionHelper.showRationaleDialog((Activity) context, rationale);
                }
            }
        }

        @Override
        public void onSettingRequired(SettingService settingService) {
            if (permissionHelper != null) {
                permissionHelper.showSettingDialog((Activity) context, settingService);
            }
        }

    };

    /**
     * Declared after permissionCallback because its constructor takes that callback.
     */
    private static PrisPermissionHelper permissionHelper = new PrisPermissionHelper(permissionCallback);
    
    public static void openBook(Context context, final String bookId, int startChapter, BookStartPosition startPosition, boolean fromShelf) {
        ReadBookManager.context = context;
        ReadBookManager.bookId = bookId;
        ReadBookManager.startChapter = startChapter;
        ReadBookManager.startPosition = startPosition;
        ReadBookManager.fromShelf =  fromShelf;
        // The check uses the context from ContextUtil, not the caller's; when any permission is
        // missing the book is not opened here but from onGranted, after the user grants it.
        if (!OKPermission.hasPermissions(ContextUtil.getContext(), permissions)) {
            permissionHelper.showRationaleDialog((Activity) context, null);
        }
        else {
            OpenBookManager.openBook(context, bookId, startChapter, startPosition, fromShelf);
        }
    }

    public static void addLocalBook(LocalBook localBook) {
        // Reuses BookInfoData fields: the book name goes in author, the author in coverUrl, the
        // extension in localPath and the file name in filePath; getLocalBook and getLocalBooks
        // read them back the same way, so all three must change together.
        BookInfoData data = new BookInfoData();
        data.setBookId(localBook.getBookId());
        data.setAuthor(localBook.getBookName());
        data.setCoverUrl(localBook.getAuthor());
        data.setLocalPath(localBook.getExtension());
        data.setFilePath(localBook.getFileName());
        // Each record added here is written with type -1 and progress 1.
        data.setType(-1);
        data.setProgress(1);
        ManagerBookInfo.addBookInfo(ContextUtil.getContext(), data, (PRISService.getInstance().getAccountId()));
    }

    public static LocalBook getLocalBook(String bookId) {
        // Returns null when no record exists for this id under the current account; the id on the
        // result is the argument, not a value read from the record.
        BookInfoData data = ManagerBookInfo.getBookInfo(ContextUtil.getContext(), bookId, PRISService.getInstance().getAccountId());
        LocalBook localBook = null;
        if (data != null) {
            localBook = new LocalBook();
            localBook.setBookId(bookId);
            localBook.setBookName(data.getAuthor());
            localBook.setAuthor(data.getCoverUrl());
            localBook.setFileName(data.getFilePath());
            localBook.setExtension(data.getLocalPath());
        }
        return localBook;
    }

    public static List<LocalBook> getLocalBooks() {
        List<BookInfoData> list = ManagerBookInfo.getBookInfoList(ContextUtil.getContext(), PRISService.getInstance().getAccountId());
        // Stays null when the store returns null or an empty list, so callers get null, never an
        // empty list, when there are no books.
        List<LocalBook> ret = null;
        if (list != null && list.size() != 0) {
            ret = new ArrayList<>();
            for (BookInfoData data : list) {
                LocalBook localBook = new LocalBook();
                localBook.setBookId(data.getBookId());
                localBook.setBookName(data.getAuthor());
                localBook.setAuthor(data.getCoverUrl());
                localBook.setFileName(data.getFilePath());
                localBook.setExtension(data.getLocalPath());
                ret.add(localBook);
            }
        }
        return ret;
    }

    public static void resetBookState(String bookId) {
        Context context = ContextUtil.getContext();
        String accountId = PRISService.getInstance().getAccountId();
        BookState bookState = ManagerBook.getBookState(context, accountId, bookId);
        // Only speech mode 1 is cleared to 0 and saved; any other value, or a missing state,
        // leaves the store untouched.
        if (bookState != null && bookState.speechMode == 1) {
            bookState.speechMode = 0;
            ManagerBook.saveBookState(context, accountId, bookId, bookState);
        }
    }

    public static void deleteBooks(final List<String> bookIds) {
        Context context = ContextUtil.getContext();
        String accountId = PRISService.getInstance().getAccountId();
        // Info records are removed before the null and empty check below, so this call runs for
        // any list passed in.
        ManagerBookInfo.deleteBookInfos(context, accountId, bookIds);

        if (bookIds != null && bookIds.size() > 0) {
            // Quoted, comma-separated list of the ids
            StringBuilder ids = new StringBuilder();
            for (String id : bookIds) {
                ids.append("'");
                // Wraps each id in single quotes with inner quotes doubled, e.g. ids a and b'c
                // give 'a','b''c'.
                ids.append(quoteLiteral(id));
                ids.append("'");
                ids.append(",");
            }
            // Drops the trailing comma; the size check above guarantees at least one id, so there
            // is always a comma to remove.
            ids.deleteCharAt(ids.length() - 1);
            String idString = ids.toString();

            // The same quoted list goes to every table delete; deletePageCounts is the only one
            // not scoped by account.
            ManagerBook.deleteBooks(context, accountId, bookIds, idString);
            ManagerBook.deleteCatalogs(context, accountId, idString);
            ManagerBook.deleteSectionsForBooks(context, accountId, idString);
            ManagerBook.deleteTags(context, accountId, idString);
            ManagerBook.deleteBookmarks(context, accountId, idString);
            ManagerBook.deletePageCounts(context, idString);
            ManagerBook.deleteBlocks(context, accountId, idString);
            // File cleanup runs on a new thread that reads bookIds after this method returns, so
            // the caller must not change the list meanwhile; the image cache deletes below run on
            // the calling thread.
            new Thread() {
                @Override
                public void run() {
                    for (String id : bookIds) {
                        ManagerBook.cleanBookFiles(id);
                    }
                }
            }.start();
            for (String id : bookIds) {
                ImageLocalCache.deleteCache(id);
            }

        }

    }

    private static String quoteLiteral(String value) {
        // Doubles single quotes so the value can sit inside a single-quoted literal;
        // String.valueOf turns a null id into the text null.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Both download methods delegate to the DownloadBookManager singleton.
     */
    public static void downloadBook(String bookId) {
        DownloadBookManager.getInstance().downloadBook(bookId);
    }

    public static void cancelDownloads() {
        DownloadBookManager.getInstance().cancelAllTasks();
    }

    public static void resetBookProgress(List<String> bookIds) {
        // Null or empty input does nothing.
        if (bookIds == null || bookIds.size() == 0) {
            return;
        }
        Context context = ContextUtil.getContext();
        String accountId = PRISService.getInstance().getAccountId();
        // Only the ids the info store reports as magazines are processed; a null result skips the
        // rest.
        List<String> magazineBookIds = ManagerBookInfo.getMagazineBookIds(context, bookIds, accountId);
        if (magazineBookIds != null) {
            // Marks them paid, zeroes downloadPercentage on each loaded state, then writes 0 to
            // the store for the whole list in one call.
            ManagerBookInfo.markBooksPaid(context, magazineBookIds, accountId);
            for (String magazineBookId : magazineBookIds) {
                BookState state = ManagerBook.getBookState(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), magazineBookId);
                if (state != null) {
                    state.downloadPercentage = 0;
                }
            }
            ManagerBook.updateDownloadPercentage(ContextUtil.getContext(), magazineBookIds, 0, PRISService.getInstance().getAccountId());
        }
    }

}
