/*
 * Converts book records between three shapes. A PBookInfo parsed from a server response becomes a
 * storable BookInfoData row, and a BookInfoData row becomes, or refills, the BookEntity that the
 * open and download code works with. Every conversion is a plain field copy with no stored state,
 * reached through one lazily created shared instance. Integer columns that become booleans on the
 * entity are true only when the stored value is exactly 1.
 */
package com.netease.readbook.manager;

import com.netease.readbook.db.BookInfoData;
import com.netease.readbook.model.BookEntity;
import com.netease.readbook.protocol.PBookInfo;

public class DataConvertManager {
    /**
     * Created on the first getInstance call. The converter keeps no state, so one instance serves
     * every caller.
     */
    private static DataConvertManager instance;

    private DataConvertManager() {

    }

    public static DataConvertManager getInstance() {
        if (instance == null) {
            instance = new DataConvertManager();
        }
        return instance;
    }

    /**
     * Returns null for a null row, so callers can test the result instead of the input. Otherwise
     * it builds a new entity and copies each column into a fixed entity field. Keep this mapping
     * in step with fillBookEntity, which writes the same fields into an existing entity.
     */
    public BookEntity toBookEntity(BookInfoData data) {
        if (data == null) {
            return null;
        }

        BookEntity entity = new BookEntity();

        entity.setBookId(data.getBookId());
        entity.setTitle(data.getAuthor());
        entity.setCover(data.getCoverUrl());
        entity.setAuthor(data.getPublisher());
        entity.setMime(data.getFilePath());
        entity.setSubMime(data.getMd5());
        entity.setLocalPath(data.getLocalPath());
        entity.setTimestamp(data.getLastReadTime());
        entity.setBookType(data.getType());
        entity.setVipLevel(data.getStatus());
        // Integer columns map to booleans by equality with 1: a stored 1 gives true, while 0, 2 or
        // -1 all give false.
        entity.setPayment(data.getProgress() == 1);
        entity.setIntegrity(data.getPageCount());
        entity.setSortOrder(data.getChapterCount());
        entity.setAutoBuy(data.getDownloadState() == 1);
        entity.setFollow(data.getVersion() == 1);
        entity.setOffline(data.getFileSize() == 1);
        entity.setOnline(data.getFlag() == 1);
        entity.setOverDue(data.getSortOrder());
        entity.setAccessTimes(data.getGroup());
        entity.setTheme(data.getTag());
        entity.setBaoYueId(data.getCategory());
        entity.setBaoYueFreeId(data.getSubtitle());
        entity.setFreeReadId(data.getSummary());

        return entity;
    }

    /**
     * Builds a storable row from a parsed server record; null input gives null. Each of the three
     * optional nested objects adds only its baoyueId. When one is absent, its column is not set
     * and keeps whatever default BookInfoData gives it.
     */
    public BookInfoData toBookInfoData(PBookInfo info) {
        if (info == null) {
            return null;
        }

        BookInfoData result = new BookInfoData();
        result.setBookId(info.getBookId());
        result.setAuthor(info.getAuthor());
        result.setCoverUrl(info.getCoverUrl());
        result.setPublisher(info.getPublisher());
        result.setFilePath(info.getFilePath());
        result.setMd5(info.getMd5());
        result.setLastReadTime(info.getLastReadTime());
        result.setType(info.getType());
        result.setStatus(info.getStatus());
        result.setProgress(info.getProgress());
        result.setPageCount(info.getPageCount());
        result.setChapterCount(info.getChapterCount());
        result.setDownloadState(info.getDownloadState());
        result.setVersion(info.getVersion());
        result.setFileSize(info.getFileSize());
        result.setFlag(info.getFlag());
        result.setSortOrder(info.getSortOrder());
        result.setGroup(info.getGroup());
        result.setTag(info.getTag());
        // Any of these nested objects may be missing from the response, and the null checks keep a
        // missing one from throwing.
        if (info.getBaoYue() != null) {
            result.setCategory(info.getBaoYue().baoyueId);
        }
        if (info.getBaoYueFree() != null) {
            result.setSubtitle(info.getBaoYueFree().baoyueId);
        }
        if (info.getFreeRead() != null) {
            result.setSummary(info.getFreeRead().baoyueId);
        }

        return result;
    }

    /**
     * Performs the same mapping as toBookEntity, but writes into an entity the caller owns. If
     * either argument is null it returns without doing anything, so the caller cannot tell a
     * skipped fill from a completed one.
     */
    public void fillBookEntity(BookEntity entity, BookInfoData data) {
        if (entity == null || data == null) {
            return;
        }
        entity.setBookId(data.getBookId());
        entity.setTitle(data.getAuthor());
        entity.setCover(data.getCoverUrl());
        entity.setAuthor(data.getPublisher());
        entity.setMime(data.getFilePath());
        entity.setSubMime(data.getMd5());
        entity.setLocalPath(data.getLocalPath());
        entity.setTimestamp(data.getLastReadTime());
        entity.setBookType(data.getType());
        entity.setVipLevel(data.getStatus());
        entity.setPayment(data.getProgress() == 1);
        entity.setIntegrity(data.getPageCount());
        entity.setSortOrder(data.getChapterCount());
        entity.setAutoBuy(data.getDownloadState() == 1);
        entity.setFollow(data.getVersion() == 1);
        entity.setOffline(data.getFileSize() == 1);
        entity.setOnline(data.getFlag() == 1);
        entity.setOverDue(data.getSortOrder());
        entity.setAccessTimes(data.getGroup());
        entity.setTheme(data.getTag());
        entity.setBaoYueId(data.getCategory());
        entity.setBaoYueFreeId(data.getSubtitle());
        entity.setFreeReadId(data.getSummary());
    }
}
