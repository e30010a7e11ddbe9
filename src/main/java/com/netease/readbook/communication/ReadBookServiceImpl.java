/*
 * Exposes reading features as an ARouter service at /module_read_book/service, where every method
 * hands its arguments straight to a static ReadBookManager call and returns its result. The
 * openBook overloads fill in what the caller leaves out, with -1 for the section and null for the
 * start position, and all of them pass false for the push flag. Only openPushBook passes true.
 * init does nothing, so no setup call is needed before the others.
 */
package com.netease.readbook.communication;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.pris.communication.model.bookShelf.BookStartPosition;
import com.netease.pris.communication.model.bookShelf.LocalBook;
import com.netease.pris.communication.service.readbook.ReadBookService;
import com.netease.readbook.manager.ReadBookManager;

import java.util.List;

@Route(path = "/module_read_book/service")
public class ReadBookServiceImpl implements ReadBookService {
    /**
     * Empty, because the service holds no state to prepare.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public void openBook(Context context, String fileId) {
        ReadBookManager.openBook(context, fileId, -1, null, false) ;
    }

    @Override
    public void openBook(Context context, String fileId, BookStartPosition bookStartPosition) {
        ReadBookManager.openBook(context, fileId, -1, bookStartPosition, false) ;
    }

    @Override
    public void openBook(Context context, String fileId, int section) {
        ReadBookManager.openBook(context, fileId, section, null, false) ;
    }

    @Override
    public void openBook(Context context, String fileId, int section, BookStartPosition bookStartPosition) {
        ReadBookManager.openBook(context, fileId, section, bookStartPosition, false) ;
    }

    @Override
    public void openPushBook(Context context, String fileId) {
        ReadBookManager.openBook(context, fileId, -1, null, true);
    }

    @Override
    public void addLocalBookInfo(LocalBook localBook) {
        ReadBookManager.addLocalBook(localBook);
    }

    @Override
    public LocalBook getLocalBookInfo(String fileId) {
        return ReadBookManager.getLocalBook(fileId);
    }

    @Override
    public List<LocalBook> getLocalBookInfos() {
        return ReadBookManager.getLocalBooks();
    }

    /**
     * Cancelling takes no id, so downloads cannot be cancelled one book at a time through this
     * service.
     */
    @Override
    public void downloadBookAllCatalog(String fileId) {
        ReadBookManager.downloadBook(fileId);
    }

    @Override
    public void cancelDownloadBookAllCatalog() {
        ReadBookManager.cancelDownloads();
    }

    @Override
    public void clearBookSpeechMode(String fileId) {
        ReadBookManager.resetBookState(fileId);
    }

    /**
     * The list is passed through as given, with no null or empty check, so ReadBookManager decides
     * how those cases behave.
     */
    @Override
    public void deleteBookInfos(List<String> list) {
        ReadBookManager.deleteBooks(list);
    }

    @Override
    public void updateMagazineAndPDFBookState(List<String> list) {
        ReadBookManager.resetBookProgress(list);
    }
}
