/*
 * Runs cloud sync of one book's reading progress, highlights (tags) and bookmarks against the
 * books service. The type code picks the operation: 112 downloads cloud info, 113 uploads local
 * changes, 114 deletes cloud info, 115 fetches highlights and 116 deletes one highlight. execute
 * builds the HTTP request for that type and hands it to sendResult; onComplete parses the JSON
 * reply and merges it into the local tables through ManagerBook, reporting through notifyListener
 * or notifyError. The IBookProtocolHelp converter must be opened before any parse or build call
 * and closed afterwards. A static flag marks a download as in progress for every instance.
 */
package com.netease.service.book;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.bookparser.book.model.MimeType;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.pris.atom.data.Subscribe;
import com.netease.bookparser.parser.BookExtType;
import com.netease.pris.book.manager.BookUtil;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookState;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.social.trans.PSocialBaseTransaction;
import com.netease.pris.util.PhoneUtil;
import com.netease.service.pris.PRISService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class PRISTransactionSyncBookInfo extends PSocialBaseTransaction {

    /**
     * Used in every URL and local table query; a null or blank id makes the request builders that
     * check it return null, which execute reports as error 10006.
     */
    String bookId;
    /**
     * Optional range query value for a download; the value "progress" makes onComplete apply only
     * the reading state and skip the tag and bookmark merge.
     */
    String range;
    String sectionId;
    /**
     * bookPath, perfect, mime, subMime and extType are the arguments for
     * BookProtocolHelpFactory.createHelper; types 115 and 116 overwrite them from the Subscribe
     * before building a helper.
     */
    String bookPath;
    boolean perfect;
    MimeType mime;
    MimeType subMime;
    String extType;
    /**
     * Set by createUpload, but execute replaces it with collectLocalInfo before the upload request
     * is built.
     */
    ProtocolBookInfo cloudInfo;
    /**
     * Shared by execute, the request builders, onComplete and the sync methods; each user creates
     * it, opens it, and closes it when finished, including on the failure paths.
     */
    IBookProtocolHelp protocolHelp;

    Subscribe subscribe;
    BookTag tag;
    /**
     * Static, so it is shared by all instances. createDownload sets it, and it is cleared when the
     * id is blank, when a download completes or fails to open its helper, and in onEvent for type
     * 112.
     */
    static boolean downloading = false;

    /**
     * cmd is the operation code; the factories pass 112, 113, 115 or 116, the values that execute
     * and onComplete switch on through getType().
     */
    protected PRISTransactionSyncBookInfo(int cmd) {
        super(cmd);
    }

    /**
     * Sets the shared downloading flag when the transaction is created, before execute runs, so
     * isDownloading reports true while the request is still waiting to be sent.
     */
    public static PRISTransactionSyncBookInfo createDownload(String bookId, String range, String sectionId, String bookPath, boolean perfect, MimeType mime, MimeType subMime, String extType) {

        PRISTransactionSyncBookInfo transStSync = new PRISTransactionSyncBookInfo(112);

        transStSync.bookId = bookId;
        transStSync.range = range;
        transStSync.sectionId = sectionId;

        transStSync.bookPath = bookPath;
        transStSync.perfect = perfect;
        transStSync.mime = mime;
        transStSync.subMime = subMime;
        transStSync.extType = extType;

        downloading = true;

        return transStSync;
    }

    /**
     * info is stored, but execute rebuilds cloudInfo from local data, so the value passed here
     * does not reach the request body.
     */
    public static PRISTransactionSyncBookInfo createUpload(String bookId, ProtocolBookInfo info, String bookPath, boolean perfect, MimeType mime, MimeType subMime, String extType) {
        PRISTransactionSyncBookInfo transStSync = new PRISTransactionSyncBookInfo(113);

        transStSync.bookId = bookId;
        transStSync.cloudInfo = info;

        transStSync.bookPath = bookPath;
        transStSync.perfect = perfect;
        transStSync.mime = mime;
        transStSync.subMime = subMime;
        transStSync.extType = extType;
        return transStSync;
    }

    /**
     * subcribe must be non-null, since its id is read at once and execute later asks it whether
     * the book is local.
     */
    public static PRISTransactionSyncBookInfo createTagSync(Subscribe subcribe) {
        PRISTransactionSyncBookInfo transStSync = new PRISTransactionSyncBookInfo(115);
        transStSync.subscribe = subcribe;
        transStSync.bookId = subcribe.getId();
        return transStSync;
    }

    /**
     * Both arguments must be non-null: buildTagDeleteRequest and onComplete read tag.tagId, and
     * the Subscribe provides the helper arguments.
     */
    public static PRISTransactionSyncBookInfo createTagDelete(Subscribe subcribe, BookTag tag) {
        PRISTransactionSyncBookInfo transStSync = new PRISTransactionSyncBookInfo(116);
        transStSync.bookId = subcribe.getId();
        transStSync.subscribe = subcribe;
        transStSync.tag = tag;
        return transStSync;
    }

    public static boolean isDownloading() {
        return downloading;
    }

    /**
     * Each branch either leaves a request to send or reports and releases the transaction and
     * returns. A type that matches no case leaves request null.
     */
    @Override
    public void execute() {

        THttpRequest request = null;
        switch (getType()) {
            case 112: {
                request = buildCloudInfoRequest();
            }
            break;
            case 113: {

                // The helper converts local state into protocol form. If it cannot open, the
                // upload ends with error 0 and no request is sent.
                protocolHelp = BookProtocolHelpFactory.createHelper(bookId, bookPath, perfect, mime, subMime, extType);
                if (!protocolHelp.open()) {
                    protocolHelp.close();
                    notifyError(0, bookId);
                    release();
                    return;
                }
                // Must run while the helper is open, because collectLocalInfo calls its build
                // methods; the helper is closed right after.
                cloudInfo = collectLocalInfo();
                protocolHelp.close();
                request = buildUploadRequest();
            }
            break;
            case 114: {
                request = buildDeleteRequest();
            }
            break;
            case 115: {
                // A local book has nothing on the server, so the stored tags go straight to the
                // listener with code -1 and no request is made.
                if (subscribe.isLocalBook()) {
                    LinkedList<BookTag> bookTags = new LinkedList<BookTag>();

                    BookTag[] tags = ManagerBook.getTags(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), this.bookId);
                    if (tags != null) {
                        for (BookTag tag : tags) {
                            bookTags.add(tag);
                        }
                    }
                    notifyListener(-1, bookTags);
                    release();
                    return;
                } else {
                    request = buildHighlightRequest();
                }
            }
            break;
            case 116: {
                request = buildTagDeleteRequest();
            }
            break;
        }

        // Reached with null when a builder rejects a blank id or a missing cloudInfo, or when the
        // type matched no case.
        if (request == null) {
            notifyError(10006, bookId);
            release();
            return;
        }

        sendResult(request);
    }

    /**
     * Example: bookId "b1", range "progress" and an empty sectionId give
     * <booksUrl>/getBookCloudInfo.atom?bookId=b1&range=progress. Values are appended as given.
     */
    private THttpRequest buildCloudInfoRequest() {
        THttpRequest request;
        if (bookId == null || bookId.trim().length() == 0) {
            request = null;
            // No request will be sent for a blank id, so the flag is cleared here; otherwise it
            // would stay set.
            downloading = false;
        } else {
            StringBuffer url = new StringBuffer();
            url.append(PRISConfig.getBooksUrl()).append("/getBookCloudInfo.atom?").append("bookId=").append(bookId);
            if (range != null && range.length() > 0) {
                url.append("&range=" + range);
            }
            if (sectionId != null && sectionId.length() > 0) {
                url.append("&sectionId=" + sectionId);
            }
            request = new PrisHttpRequest(url.toString(), THttpMethod.GET);
        }
        return request;
    }

    /**
     * The body is cloudInfo serialized to JSON and turned into bytes with the platform default
     * charset.
     */
    private THttpRequest buildUploadRequest() {
        PrisHttpRequest request;
        if (bookId == null || bookId.trim().length() == 0 || cloudInfo == null) {
            request = null;
        } else {
            StringBuffer url = new StringBuffer();
            url.append(PRISConfig.getBooksUrl()).append("/uploadBookCloudInfo.atom?").append("bookId=").append(bookId);
            request = new PrisHttpRequest(url.toString(), THttpMethod.POST);
            request.setEntity(new ByteArrayEntity(cloudInfo.toJson().toString().getBytes()));
        }
        return request;
    }

    /**
     * The delete is a GET on its own endpoint, with the id as the only parameter.
     */
    private THttpRequest buildDeleteRequest() {
        THttpRequest request;
        if (bookId == null || bookId.trim().length() == 0) {
            request = null;
        } else {
            StringBuffer url = new StringBuffer();
            url.append(PRISConfig.getBooksUrl()).append("/deleteBookCloudInfo.atom?").append("bookId=").append(bookId);
            request = new PrisHttpRequest(url.toString(), THttpMethod.GET);
        }
        return request;
    }

    /**
     * Uses the download endpoint with range fixed to "highlight", so only highlights are requested
     * for type 115.
     */
    private THttpRequest buildHighlightRequest() {
        THttpRequest request;
        if (bookId == null || bookId.trim().length() == 0) {
            request = null;
        } else {
            StringBuffer url = new StringBuffer();
            url.append(PRISConfig.getBooksUrl()).append("/getBookCloudInfo.atom?").append("bookId=").append(bookId).append("&range=highlight");
            request = new PrisHttpRequest(url.toString(), THttpMethod.GET);
        }
        return request;
    }

    /**
     * Sends a one-entry highlight list whose entry has action "delete" to the upload endpoint,
     * rather than calling a separate delete endpoint.
     */
    private THttpRequest buildTagDeleteRequest() {
        ProtocolBookInfo info = new ProtocolBookInfo();
        info.setBookId(bookId);

        ArrayList<ProtocolBookTag> tags = new ArrayList<ProtocolBookTag>();
        ProtocolBookTag protocolBookTag;
        // A tag with tagId -1 or action "unprocessed" is converted field by field without opening
        // the book. Any other tag is converted by a helper built from the Subscribe.
        if (tag.tagId == -1 || "unprocessed".equals(tag.action)) {
            protocolBookTag = toProtocolTag(tag);
        } else {
            bookPath = subscribe.getBookPath();
            perfect = subscribe.isBookPerfect();
            mime = MimeType.parse(subscribe.getBookMime());
            subMime = MimeType.parse(subscribe.getBookSubMime());
            // Defaults to ONLINE. A magazine forces MimeType.MAGAZINE, but a local book then
            // switches to LOCAL and reparses both mimes, so a subscription that is both local and
            // a magazine ends with its stored mime, not MAGAZINE.
            extType = BookExtType.ONLINE;

            if (subscribe.isMagazine()) {
                mime = MimeType.MAGAZINE;
            }

            if (subscribe.isLocalBook()) {
                extType = BookExtType.LOCAL;
                mime = MimeType.parse(subscribe.getBookMime());
                subMime = MimeType.parse(subscribe.getBookSubMime());
            }
            protocolHelp = BookProtocolHelpFactory.createHelper(bookId, bookPath, perfect, mime, subMime, extType);
            // If the book cannot be opened, the delete is still sent using the direct field
            // conversion.
            if (!protocolHelp.open()) {
                protocolHelp.close();
                protocolBookTag = toProtocolTag(tag);
            } else {
                protocolBookTag = protocolHelp.buildProtocolTag(tag);
                protocolHelp.close();
            }
        }
        // Set after conversion, so it replaces whatever action the converted tag carried.
        protocolBookTag.action = "delete";

        tags.add(protocolBookTag);

        info.setHighlights(tags);

        StringBuffer url = new StringBuffer();
        url.append(PRISConfig.getBooksUrl()).append("/uploadBookCloudInfo.atom?").append("bookId=").append(bookId);
        PrisHttpRequest request = new PrisHttpRequest(url.toString(), THttpMethod.POST);

        request.setEntity(new ByteArrayEntity(info.toJson().toString().getBytes()));
        return request;
    }

    @Override
    protected void onComplete(int code, Object result) {

        // A null or non-JSON result, for any type, is reported as error 0 with the book id.
        if (result != null && result instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) result;
            switch (getType()) {
                case 112: {
                    NTLog.debug("PRISTransactionSyncBookInfo", "PRISTransactionSyncBookInfo syn download success begin");
                    ProtocolBookInfo info = new ProtocolBookInfo(jsonObject);
                    // The helper is built from the parameters given to createDownload. If opening
                    // fails, the error is reported and the download flag is cleared without a
                    // success notification.
                    protocolHelp = BookProtocolHelpFactory.createHelper(bookId, bookPath, perfect, mime, subMime, extType);
                    if (!protocolHelp.open()) {
                        protocolHelp.close();
                        notifyError(0, bookId);
                        downloading = false;
                        return;
                    }
                    // applyBookState notifies the listener with code 0 before the final
                    // notification carrying the response code.
                    applyBookState(info.getProgress());
                    // A null range, or any range other than "progress", also merges the highlights
                    // and bookmarks.
                    if (range == null || !range.equals("progress")) {
                        syncTags(info.getHighlights());
                        syncMarks(info.getBookmarks());
                    }
                    protocolHelp.close();
                    NTLog.debug("PRISTransactionSyncBookInfo", "PRISTransactionSyncBookInfo syn download success end");
                    // Cleared before notifying, so a listener that checks isDownloading already
                    // sees false.
                    downloading = false;
                    notifyListener(code, bookId);
                }
                break;
                case 113: {
                    // One timestamp is shared by both calls, so tags and bookmarks are marked
                    // uploaded at the same instant.
                    long now = System.currentTimeMillis();
                    ManagerBook.markTagsUpdated(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), bookId, now);
                    ManagerBook.markBookmarksUpdated(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), bookId, now);
                    NTLog.debug("PRISTransactionSyncBookInfo", "PRISTransactionSyncBookInfo upload SUCCESS");
                    notifyListener(code, bookId);
                }
                break;
                case 114: {
                    notifyListener(code, bookId);
                }
                break;
                case 116: {
                    // A tag with tagId -1 has no local row to remove by id; the listener is
                    // notified in either case.
                    if (tag.tagId != -1) {
                        ArrayList<String> removeList = new ArrayList<String>();
                        removeList.add(String.valueOf(tag.tagId));
                        ManagerBook.deleteTagsByIds(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), removeList);
                    }
                    notifyListener(code, bookId);
                }
                break;
                case 115: {
                    ProtocolBookInfo info = new ProtocolBookInfo(jsonObject);
                    // When the book is not subscribed or external storage is not mounted, server
                    // highlights are converted with toBookTag and returned without being stored.
                    // Each one takes the subscription's id as its bookId.
                    if (!subscribe.isSubscribed() || !isStorageAvailable()) {

                        List<ProtocolBookTag> tags = info.getHighlights();

                        List<BookTag> results = new LinkedList<BookTag>();
                        for (ProtocolBookTag tag : tags) {
                            BookTag bookTag = toBookTag(tag);
                            bookTag.bookId = subscribe.getId();
                            results.add(bookTag);
                        }

                        notifyListener(code, results);
                    } else {

                        // Same helper argument rules as in buildTagDeleteRequest: default ONLINE,
                        // magazine mime, and local book override.
                        bookPath = subscribe.getBookPath();
                        perfect = subscribe.isBookPerfect();
                        mime = MimeType.parse(subscribe.getBookMime());
                        subMime = MimeType.parse(subscribe.getBookSubMime());
                        extType = BookExtType.ONLINE;

                        if (subscribe.isMagazine()) {
                            mime = MimeType.MAGAZINE;
                        }

                        if (subscribe.isLocalBook()) {
                            extType = BookExtType.LOCAL;
                            mime = MimeType.parse(subscribe.getBookMime());
                            subMime = MimeType.parse(subscribe.getBookSubMime());
                        }

                        protocolHelp = BookProtocolHelpFactory.createHelper(bookId, bookPath, perfect, mime, subMime, extType);
                        // If the book cannot be opened, the reply is handled like the unsubscribed
                        // case: converted tags are returned and nothing is stored.
                        if (!protocolHelp.open()) {
                            protocolHelp.close();
                            List<ProtocolBookTag> tags = info.getHighlights();

                            List<BookTag> results = new LinkedList<BookTag>();
                            for (ProtocolBookTag tag : tags) {
                                BookTag bookTag = toBookTag(tag);
                                bookTag.bookId = subscribe.getId();
                                results.add(bookTag);
                            }
                            notifyListener(code, results);
                            return;
                        }
                        // The server tags are merged into the table first and the active tags are
                        // read back, so the listener receives the stored result of the merge.
                        syncTags(info.getHighlights());
                        protocolHelp.close();
                        LinkedList<BookTag> bookTags = new LinkedList<BookTag>();

                        BookTag[] tags = ManagerBook.getActiveTags(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), this.bookId);
                        if (tags != null) {
                            for (BookTag tag : tags) {
                                bookTags.add(tag);
                            }
                        }
                        notifyListener(code, bookTags);
                    }
                }
                break;
                default:
                    break;
            }

        } else {
            notifyError(0, bookId);
        }
    }

    /**
     * Only external storage being mounted counts here; tag sync needs it before it opens the book
     * and writes merged tags.
     */
    private boolean isStorageAvailable() {
        return PhoneUtil.isExternalStorageMounted();
    }

    /**
     * Used to convert the instance of BookTag to instance of ProtocolBookTag
     * This is a synchronous operation!
     * @param tag
     * @return instance of ProtocolBookTag
     */
    public ProtocolBookTag toProtocolTag(BookTag tag) {

        // Field names differ between the models: type becomes color, beginWord becomes startPos,
        // selectText becomes selected, markText becomes remark; only the begin chapter is sent, as
        // chapterId.
        ProtocolBookTag protocolTag = new ProtocolBookTag();
        protocolTag.bookId = tag.bookId;
        protocolTag.chapterId = tag.beginChapterId;
        protocolTag.startPos = tag.beginWord;
        protocolTag.color = tag.type;
        protocolTag.action = tag.action;
        protocolTag.serviceId = tag.serviceId;
        protocolTag.endPos = tag.endWord;
        protocolTag.selected = tag.selectText;
        protocolTag.remark = tag.markText;
        // The local id and create time are not carried over.
        protocolTag.updateTime = tag.updateTime;
        return protocolTag;
    }

    /**
     * Used to convert the instance of ProtocolBookTag to instance of BookTag
     * This is a synchronous operation!
     * @param tag
     * @return instance of  BookTag
     */
    public BookTag toBookTag(ProtocolBookTag tag) {
        // The reverse mapping of toProtocolTag. desc is parsed with BookUtil.parseLongOrZero for
        // both timestamps, and no end chapter is set on the result.
        BookTag bookTag = new BookTag();
        bookTag.bookId = tag.bookId;
        bookTag.beginChapterId = tag.chapterId;
        bookTag.beginWord = tag.startPos;

        // both times come from the same protocol value
        bookTag.createTime = BookUtil.parseLongOrZero(tag.desc);
        bookTag.modificationTime = BookUtil.parseLongOrZero(tag.desc);
        bookTag.updateTime = tag.updateTime;

        bookTag.type = tag.color;
        bookTag.action = tag.action;
        bookTag.serviceId = tag.serviceId;
        bookTag.endWord = tag.endPos;

        bookTag.selectText = tag.selected;
        bookTag.markText = tag.remark;

        return bookTag;
    }

    /**
     * For a download, the flag is cleared on every event before the base class handles it.
     */
    @Override
    protected void onEvent(int code, Object result) {
        if (getType() == 112) {
            downloading = false;
        }
        super.onEvent(code, result);
    }

    /**
     * A null state changes nothing. If the helper cannot parse the state, the raw protocol state
     * is passed to the listener instead, with code 0 in both cases.
     */
    private void applyBookState(final ProtocolBookState state) {
        if (state != null) {
            com.netease.pris.book.model.BookState bookState = protocolHelp.parseState(state);

            if (bookState == null) {
                notifyListener(0, state);
            } else {
                notifyListener(0, bookState);
            }
        }
    }

    /**
     * Merges server highlights with local ones. The action field holds the local sync state and
     * serviceId holds the server id; the helper must already be open.
     */
    private void syncTags(List<ProtocolBookTag> tags) {
        if (tags == null) {
            return;
        }
        // The read includes rows marked "delete", and their serviceIds are needed to filter the
        // server list.
        BookTag[] booktags = ManagerBook.getAllTags(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), this.bookId);
        List<String> deleteIds = new ArrayList<String>();
        List<BookTag> newTags = new ArrayList<BookTag>();
        if (booktags != null) {
            int count = booktags.length;
            for (int i = 0; i < count; ++i) {
                // "delete" rows give ids to drop from the server list. "update" or empty-action
                // rows are pending local changes. Rows with any other action are not carried into
                // the merge.
                if (booktags[i].action.equals("delete")) {
                    deleteIds.add(booktags[i].serviceId);
                } else if (booktags[i].action.equals("update")
                        || booktags[i].action.equals("")) {
                    newTags.add(booktags[i]);
                }
            }
        }

        // drop server tags that were deleted locally
        for (int i = tags.size() - 1; i >= 0; --i) {
            if (deleteIds.contains(tags.get(i).serviceId)) {
                tags.remove(i);
            }
        }
        List<String> protocolIds = new ArrayList<String>();
        List<BookTag> protocolTags = new ArrayList<BookTag>();
        List<BookTag> unprocessTags = new ArrayList<BookTag>();
        int count = tags.size();
        for (int i = 0; i < count; ++i) {
            ProtocolBookTag protocolBookTag = tags.get(i);
            protocolIds.add(protocolBookTag.serviceId);
            // A server tag the helper cannot place in the book is kept in raw form as
            // "unprocessed". It skips the merge but is still written, so it is not lost.
            BookTag bookTag = protocolHelp.parseTag(protocolBookTag);
            if (bookTag == null) {
                bookTag = protocolHelp.parseRawTag(protocolBookTag);
                bookTag.action = "unprocessed";
                unprocessTags.add(bookTag);
            } else {
                protocolTags.add(bookTag);
            }
        }

        // drop local changes already synced but gone on the server, and those the server sent back
        for (int i = newTags.size() - 1; i >= 0; --i) {
            BookTag tag = newTags.get(i);
            // Example: a local tag with updateTime 0 whose serviceId is not in the server list is
            // a new local change and is kept; a tag with a nonzero updateTime that the server no
            // longer lists is dropped.
            if (tag.updateTime != 0 && !protocolIds.contains(tag.serviceId)) {
                newTags.remove(i);
            }
            if (protocolIds.contains(tag.serviceId)) {
                newTags.remove(i);
            }
        }
        protocolTags.addAll(newTags);

        List<BookTag> removeTags = new ArrayList<BookTag>();
        // mergeTags returns the kept tags and fills removeTags with the rest. Removed tags that
        // were already synced (nonzero updateTime) are stored again with action "delete";
        // never-synced ones are dropped.
        List<BookTag> tagList = BookTag.mergeTags(protocolTags, removeTags);
        count = removeTags.size();
        for (int i = 0; i < count; ++i) {
            BookTag tag = removeTags.get(i);
            if (tag.updateTime != 0) {
                tag.action = "delete";
                tagList.add(tag);
            }
        }
        removeTags.clear();
        tagList.addAll(unprocessTags);

        // The book's active rows and its rows marked deleted are cleared first, and then the
        // merged list is written.
        ManagerBook.deleteActiveTags(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), this.bookId);
        ManagerBook.purgeDeletedTags(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), this.bookId);
        ManagerBook.replaceTags(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), this.bookId, tagList);
    }

    /**
     * The same merge as syncTags, applied to bookmarks: note holds the sync state, remark holds
     * the server id, and a nonzero extra plays the role of updateTime.
     */
    private void syncMarks(List<ProtocolBookMark> marks) {
        if (marks == null) {
            return;
        }
        BookMark[] booktags = ManagerBook.getAccountBookmarks(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), this.bookId);
        List<String> deleteIds = new ArrayList<String>();
        List<BookMark> updateTags = new ArrayList<BookMark>();
        int count = 0;
        if (booktags != null) {
            count = booktags.length;
            for (int i = 0; i < count; ++i) {
                if (booktags[i].note.equals("delete")) {
                    deleteIds.add(booktags[i].remark);
                } else if (booktags[i].note.equals("update")
                        || booktags[i].note.equals("")) {
                    updateTags.add(booktags[i]);
                }
            }
        }

        // Runs backwards for the same reason as in syncTags: server marks deleted locally are
        // removed in place.
        for (int i = marks.size() - 1; i >= 0; --i) {
            if (deleteIds.contains(marks.get(i).serviceId)) {
                marks.remove(i);
            }
        }

        List<String> protocolIds = new ArrayList<String>();
        List<BookMark> protocolMarks = new ArrayList<BookMark>();
        List<BookMark> unprocessMarks = new ArrayList<BookMark>();
        int cnt = marks.size();
        for (int i = 0; i < cnt; ++i) {
            ProtocolBookMark protocolBookMark = marks.get(i);
            protocolIds.add(protocolBookMark.serviceId);
            // A mark the helper cannot parse is kept raw with note "unprocessed" and bypasses the
            // duplicate merge.
            BookMark bookMark = protocolHelp.parseMark(protocolBookMark);
            if (bookMark == null) {
                bookMark = protocolHelp.parseRawMark(protocolBookMark);
                bookMark.note = "unprocessed";

                unprocessMarks.add(bookMark);
            } else {
                protocolMarks.add(bookMark);
            }
        }

        // Local pending marks that the server returned, or that were synced but are now missing on
        // the server, are dropped; only the others are merged.
        for (int i = updateTags.size() - 1; i >= 0; --i) {
            BookMark bookMark = updateTags.get(i);
            if (bookMark.extra != 0 && !protocolIds.contains(bookMark.remark)) {
                updateTags.remove(i);
            }
            if (protocolIds.contains(bookMark.remark)) {
                updateTags.remove(i);
            }
        }
        protocolMarks.addAll(updateTags);

        List<BookMark> removeMarks = new ArrayList<BookMark>();
        // Synced duplicates that the merge removes are kept as "delete" records; unsynced ones are
        // discarded.
        List<BookMark> markList = BookMark.mergeDuplicates(protocolMarks, removeMarks);
        count = removeMarks.size();
        for (int i = 0; i < count; ++i) {
            BookMark mark = removeMarks.get(i);
            if (mark.extra != 0) {
                mark.note = "delete";
                markList.add(mark);
            }
        }
        markList.addAll(unprocessMarks);

        // Uses the same clear-then-write order as the tag merge.
        ManagerBook.deleteActiveBookmarks(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), bookId);
        ManagerBook.purgeDeletedBookmarks(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), bookId);
        ManagerBook.replaceBookmarks(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), bookId, markList);

    }

    /**
     * Collects the stored reading state plus only the tags and bookmarks returned as updated,
     * converted through the open helper into one upload payload.
     */
    private ProtocolBookInfo collectLocalInfo() {
        BookState booktags = ManagerBook.getBookState(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), this.bookId);
        ProtocolBookState state = protocolHelp.buildProtocolState(booktags);

        BookTag[] tags = ManagerBook.getUpdatedTags(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), this.bookId);
        ArrayList<ProtocolBookTag> protocolTags = new ArrayList<ProtocolBookTag>();
        if (tags != null) {
            for (BookTag tag : tags) {
                protocolTags.add(protocolHelp.buildProtocolTag(tag));
            }
        }

        BookMark[] marks = ManagerBook.getUpdatedBookmarks(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), this.bookId);
        ArrayList<ProtocolBookMark> protocolMarks = new ArrayList<ProtocolBookMark>();
        if (marks != null) {
            for (BookMark mark : marks) {
                protocolMarks.add(protocolHelp.buildProtocolMark(mark));
            }
        }

        ProtocolBookInfo info = new ProtocolBookInfo();
        info.setBookId(this.bookId);
        info.setProgress(state);

        info.setHighlights(protocolTags);
        info.setBookmarks(protocolMarks);
        // Reads state directly, so buildProtocolState must return a non-null state. The state's
        // update time is recorded through ManagerTmpSubscribe.
        ManagerTmpSubscribe.updateProgressTime(bookId, state.getUpdateTime());
        return info;
    }

}
