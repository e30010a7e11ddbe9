/*
 * Runs subscription transactions: each factory fixes a numeric type and fills only the fields that
 * type uses, and execute turns that type into one outgoing request, some local storage work, or a
 * fan-out of child transactions. Unless the config has loaded from the database or the item is a
 * local SD-card book, execute hands the transaction back to the service instead of building a
 * request. Type 305 never sends a request itself; loadAndDispatch groups the subscriptions and
 * starts child batches of type 311, and the parent reports only once isChildrenEmpty holds. Parse
 * callbacks (onEntry, onDocumentEnd, onAtomError) write results into the local managers, and
 * batches save entries five at a time while parsing. Customized types that need credentials get an
 * auth tag built from the stored login, and a missing login ends the transaction with an error
 * instead of a request.
 */
package com.netease.service.pris;

import android.content.Context;
import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.config.PrefConfig;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpRequest;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.ATOMError;
import com.netease.pris.atom.ATOMLink;
import com.netease.pris.atom.CustomizationType;
import com.netease.pris.atom.PRISATOMError;
import com.netease.pris.atom.PRISATOMOK;
import com.netease.pris.atom.PRISMBlogReq;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookBaoYue;
import com.netease.pris.book.model.BookState;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.database.ManagerAccount;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.database.ManagerOfflineInfo;
import com.netease.pris.database.ManagerSubCenter;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.protocol.PRISProtocolAPI;
import com.netease.service.mblog.base.LoginResult;
import com.netease.xml.XMLTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * The numeric type passed to super selects the branch taken in execute, onEvent, onAtomError,
 * onEntry, onDocumentEnd and notifyListener, so a new type must be handled in each of them that
 * applies.
 */
public class PRISTransactionSubscribe extends PRISParentTransaction {

    /**
     * Passed to every request builder, and also used as the account key for the local managers and
     * for the login lookups in buildAuthTag.
     */
    private String userName;

    private String sessionId;

    /**
     * Single item for the add and update types; when non-null, its own customization type replaces
     * customizationType in buildSubscribeRequest and buildAddRequest, and its id is what onEvent
     * reports.
     */
    Subscribe subscribe;

    /**
     * When true, loadAndDispatch keeps only Normal subscriptions and drops every customized one;
     * it defaults to false.
     */
    private boolean excludeCustomized;

    /**
     * For type 305 this is the one-element list from newSingleEntry, and for 311 it is one batch;
     * for 309, a non-empty list makes execute send buildLocalRequest instead of buildAddRequest.
     */
    List<Subscribe> subscribes;

    /**
     * Used only at document end for types 324 and 325, as the key under which the returned entries
     * are inserted.
     */
    String entryId;

    /**
     * Chooses the auth tag in the request builders and which stored login is invalidated on error
     * responses.
     */
    private CustomizationType customizationType;

    /**
     * Holds the tag source for the custom factories, the file path for newLocalList, and the key
     * cleared by deleteTmpSubscribeByUrl at document end.
     */
    String sourceId;

    /**
     * Created lazily by addAndCheckBatchFull and emptied by takePendingSubscribes, so it holds at
     * most four entries between flushes.
     */
    LinkedList<ATOMEntry> pendingEntries;

    /**
     * For 305 with no list it picks the book or subscribe loader; for 311 it is the category
     * handed to saveSubscribes.
     */
    private DataCategory dataCategory;

    /**
     * Set only by newSubscribeAdd and stamped onto reported documents by notifyListener for type
     * 309.
     */
    private long startTime;

    /**
     * Static, so it is shared by every instance for the life of the process; applyConfigJson uses
     * it to run its account update once per account.
     */
    private static HashSet<String> registeredAccounts = new HashSet<String>();

    private PRISTransactionSubscribe(int type, String userName, String sessionId) {
        super(type);
        this.userName = userName;
        this.sessionId = sessionId;
    }

    /**
     * Stores sourceId; newCustomUpdate, newCustomRemove, newCustomBatch and newLocalList all go
     * through here, and newLocalList passes a file path in this slot.
     */
    public PRISTransactionSubscribe(int type, String userName, String sessionId, String sourceId) {
        super(type);
        this.userName = userName;
        this.sessionId = sessionId;
        this.sourceId = sourceId;
    }

    private PRISTransactionSubscribe(int type, String userName, String sessionId,
            Subscribe subscribe) {
        super(type);
        this.userName = userName;
        this.sessionId = sessionId;
        this.subscribe = subscribe;
        this.excludeCustomized = false;
    }

    private PRISTransactionSubscribe(int type, String userName, String sessionId,
            List<Subscribe> subscribes) {
        super(type);
        this.userName = userName;
        this.sessionId = sessionId;
        this.subscribes = subscribes;
    }

    /**
     * Type 3 is sent as createMidRequest and shares the document-end handling of type 309.
     */
    public static PRISTransactionSubscribe newFetch(String userName, String sessionId) {
        return new PRISTransactionSubscribe(3, userName,
                sessionId);
    }

    /**
     * The creation time recorded here becomes the timestamp of every document this transaction
     * reports.
     */
    public static PRISTransactionSubscribe newSubscribeAdd(String userName, String sessionId,
            Subscribe subscribe) {
        PRISTransactionSubscribe trans = new PRISTransactionSubscribe(309, userName,
                sessionId, subscribe);
        trans.startTime = System.currentTimeMillis();
        return trans;
    }

    /**
     * Because the list is non-null, loadAndDispatch splits it by isBookOrMagazine rather than by
     * this category; the category chosen here is passed on to the child batches through newBatch.
     */
    public static PRISTransactionSubscribe newSingleEntry(String userName, String sessionId,
            Subscribe subscribe) {
        List<Subscribe> subscribes = new LinkedList<Subscribe>();
        subscribes.add(subscribe);
        PRISTransactionSubscribe trans = new PRISTransactionSubscribe(305,
                userName, sessionId, subscribes);
        if (subscribe.isBookStatus()) {
            trans.dataCategory = DataCategory.Book;
        } else {
            trans.dataCategory = DataCategory.Subscribe;
        }
        return trans;
    }

    public static PRISTransactionSubscribe newUpdate(String userName, String sessionId,
            Subscribe subscribe) {
        // With a subscribe and no sourceId, buildSubscribeRequest uses the subscribe's id, or its
        // alternate link when the id is empty.
        return new PRISTransactionSubscribe(304, userName,
                sessionId, subscribe);
    }

    public static PRISTransactionSubscribe newCustomUpdate(String userName, String sessionId,
            String sourceId, CustomizationType cutomizationType) {
        // With sourceId set, buildSubscribeRequest makes a verbose, signed tag request salted with
        // userName.
        PRISTransactionSubscribe trans = new PRISTransactionSubscribe(304, userName,
                sessionId, sourceId);
        trans.customizationType = cutomizationType;
        return trans;
    }

    public static PRISTransactionSubscribe newCustomRemove(String userName, String sessionId,
            String entryId, CustomizationType cutomizationType) {
        // entryId is passed both as sourceId and as entryId; type 324 sends an unsigned,
        // non-verbose tag request and at document end clears temp subscribes by sourceId before
        // inserting the entries under entryId.
        PRISTransactionSubscribe trans = new PRISTransactionSubscribe(324,
                userName, sessionId, entryId);
        trans.customizationType = cutomizationType;
        trans.entryId = entryId;
        return trans;
    }

    public static PRISTransactionSubscribe newCustomBatch(String userName, String sessionId,
            String srcId, String entryId, CustomizationType cutomizationType) {
        PRISTransactionSubscribe trans = new PRISTransactionSubscribe(325,
                userName, sessionId, srcId);
        trans.customizationType = cutomizationType;
        trans.entryId = entryId;
        return trans;
    }

    /**
     * Builds one child batch of type 311; its constructor has no auth, so buildBatchRequest adds
     * one later from customizationType.
     */
    private static PRISTransactionSubscribe newBatch(String userName, String sessionId,
            List<Subscribe> subscribes, CustomizationType cutomizationType, DataCategory category) {
        PRISTransactionSubscribe trans = new PRISTransactionSubscribe(311, userName,
                sessionId, subscribes);
        trans.customizationType = cutomizationType;
        trans.dataCategory = category;

        // For books, raises a subscribe's updated time to the stored bookUpdatedTime when that is
        // later, but only for subscribes whose updated time is above zero: updated 1000 with
        // stored 1500 becomes 1500, while stored 800 leaves 1000.
        if (trans.dataCategory == DataCategory.Book) {
            String currAccount = PRISService.getInstance().getAccountId();
            Context context = ContextUtil.getContext();
            if (subscribes != null) {
                int count = subscribes.size();
                for (int i = 0; i < count; ++i) {
                    Subscribe subscribe = subscribes.get(i);
                    if (subscribe.getUpdated() > 0) {
                        BookState bookState = ManagerBook.getBookState(context, currAccount,
                                subscribe.getId());
                        if (bookState != null && bookState.bookUpdatedTime > subscribe.getUpdated()) {
                            subscribe.setUpdated(bookState.bookUpdatedTime);
                        }
                    }
                }
            }
        }

        return trans;
    }

    public static PRISTransactionSubscribe newLocalList(String userName, String sessionId,
            String path) {
        // The path goes into sourceId; execute calls loadLocalBooks for this type, builds no
        // request and then releases.
        return new PRISTransactionSubscribe(334,
                userName, sessionId, path);
    }

    @Override
    public void execute() {
        // The local SD-card check only applies to the single-subscribe types, since subscribe is
        // null for all others.
        if (PRISConfig.loadConfigFromDb()
                || (subscribe != null && subscribe.isLocalSDCardBook())) {
            THttpRequest request = null;
            switch (getType()) {
            // A non-empty list takes priority over the single subscribe for this type.
            case 309:
                if (subscribes != null && subscribes.size() > 0) {
                    request = buildLocalRequest();
                } else {
                    request = buildAddRequest();
                }
                break;
            case 304:
            case 324:
            case 325:
            case 312:
            case 316:
                request = buildSubscribeRequest();
                break;
            case 3:
                request = PRISProtocolAPI.createMidRequest(this.userName, this.sessionId);
                break;
            case 311:
                request = buildBatchRequest();
                break;
            // Returns without the release below because loadAndDispatch either starts children or
            // releases the transaction itself.
            case 305:
                loadAndDispatch();
                return;
            case 334:
                loadLocalBooks();
                break;
            }
            // A null request means the builder either already reported an error or finished
            // locally, or had nothing to send, so the transaction is released without sending.
            if (request != null) {
                request.setRequireLogin(true);
                sendResult(request);
            } else {
                release();
            }
        } else {
            PRISService.getInstance().submitAsyncServiceUrl(this);
        }
    }

    private void loadAndDispatch() {
        List<Subscribe> normalSubscribes = new LinkedList<Subscribe>();
        List<Subscribe> bookSubscribes = new LinkedList<Subscribe>();
        List<Subscribe> subscribes = null;

        Context context = ContextUtil.getContext();
        // Without a supplied list, subscriptions are read from temporary storage for userName: a
        // customized type selects the loader by its string key, otherwise dataCategory chooses
        // books or plain subscribes.
        if (this.subscribes == null) {
            String accountId = this.userName;
            if (this.customizationType == CustomizationType.SinaMblog) {
                subscribes = ManagerTmpSubscribe
                        .loadSubscribesByCustom(context, accountId, "sinamblog");
            } else if (this.customizationType == CustomizationType.NetEaseMblog) {
                subscribes = ManagerTmpSubscribe.loadSubscribesByCustom(context, accountId,
                        "neteasemblog");
            } else if (this.customizationType == CustomizationType.YoudaoNote) {
                subscribes = ManagerTmpSubscribe.loadSubscribesByCustom(context, accountId,
                        "youdaonote");
            } else if (this.customizationType == CustomizationType.WeiXinPublic) {
                subscribes = ManagerTmpSubscribe.loadSubscribesByCustom(context, accountId,
                        "weixinpublic");
            } else {
                switch (this.dataCategory) {
                // This case fills only bookSubscribes and leaves subscribes null, so the grouping
                // step below is skipped.
                case Book:
                    bookSubscribes = ManagerTmpSubscribe.loadSimpleBooks(context, accountId);
                    break;
                case Subscribe:
                    subscribes = ManagerTmpSubscribe.loadSimpleSubscribes(context, accountId);
                    break;
                }

            }
        } else {
            // With a supplied list, books and magazines go to the book batches and everything else
            // to the grouping step.
            subscribes = new LinkedList<Subscribe>();
            for (Subscribe subscribe : this.subscribes) {
                if (subscribe.isBookOrMagazine()) {
                    bookSubscribes.add(subscribe);
                } else {
                    subscribes.add(subscribe);
                }
            }
        }

        // Non-book subscriptions are grouped by customization type so that each child batch
        // carries one type and can get the matching auth tag; types without their own case fall
        // into the default group and are sent as Normal.
        if (subscribes != null && subscribes.size() > 0) {
            List<Subscribe> neteaseMblogSubscribes = new LinkedList<Subscribe>();
            List<Subscribe> sinaMblogSubscribes = new LinkedList<Subscribe>();
            List<Subscribe> originalSubscribes = new LinkedList<Subscribe>();
            List<Subscribe> ydnoteSubscribes = new LinkedList<Subscribe>();
            List<Subscribe> wxSubscribes = new LinkedList<Subscribe>();
            for (Subscribe subscribe : subscribes) {
                CustomizationType type = subscribe.getCustomizationType();
                switch (type) {
                case SinaMblog:
                    if (!excludeCustomized) {
                        sinaMblogSubscribes.add(subscribe);
                    }
                    break;
                case NetEaseMblog:
                    if (!excludeCustomized) {
                        neteaseMblogSubscribes.add(subscribe);
                    }
                    break;
                case YoudaoNote:
                    if (!excludeCustomized) {
                        ydnoteSubscribes.add(subscribe);
                    }
                    break;
                case WeiXinPublic:
                    if (!excludeCustomized) {
                        wxSubscribes.add(subscribe);
                    }
                    break;
                default:
                    // The default group contains only types other than the four handled above, so
                    // with excludeCustomized set, only Normal items survive here.
                    if (!excludeCustomized
                            || subscribe.getCustomizationType() == CustomizationType.Normal) {
                        originalSubscribes.add(subscribe);
                    }
                    break;
                }
            }

            if (originalSubscribes.size() > 0) {
                dispatchBatches(DataCategory.Subscribe, originalSubscribes, CustomizationType.Normal);
            }
            if (neteaseMblogSubscribes.size() > 0) {
                dispatchBatches(DataCategory.Subscribe, neteaseMblogSubscribes,
                        CustomizationType.NetEaseMblog);
            }
            if (sinaMblogSubscribes.size() > 0) {
                dispatchBatches(DataCategory.Subscribe, sinaMblogSubscribes,
                        CustomizationType.SinaMblog);
            }
            if (ydnoteSubscribes.size() > 0) {
                dispatchBatches(DataCategory.Subscribe, ydnoteSubscribes,
                        CustomizationType.YoudaoNote);
            }
            if (wxSubscribes.size() > 0) {
                dispatchBatches(DataCategory.Subscribe, wxSubscribes,
                        CustomizationType.WeiXinPublic);
            }
        }

        if (bookSubscribes != null && bookSubscribes.size() > 0) {
            dispatchBatches(DataCategory.Book, bookSubscribes, CustomizationType.Normal);
        }

        // If isStarted is false here, an empty document with the flag bit set is reported at once
        // and the transaction released, so the caller still gets exactly one response; otherwise
        // the result arrives through onChildComplete or onChildFailed.
        if (this.isStarted() == false) {
            PRISDocument pldoc = new PRISDocument();
            pldoc.setFlagBit(true);
            notifyListener(0, pldoc);
            release();
        }
    }

    // starts one child batch transaction per 30 subscribes
    private void dispatchBatches(DataCategory category, List<Subscribe> srcSubscribes,
            CustomizationType custom) {
        int totalCount = srcSubscribes.size();
        for (int i = 0; i < totalCount; i += 30) {
            LinkedList<Subscribe> subscribes = new LinkedList<Subscribe>();
            // The end index is clamped to the size: for 65 subscribes the slices are 0 to 30, 30
            // to 60 and 60 to 65, giving three children.
            int pos = i + 30 > totalCount ? totalCount : i
                    + 30;
            List<Subscribe> subs = srcSubscribes.subList(i, pos);
            // subList is a view of the source list, so the slice is copied into its own list
            // before it is handed to the child.
            subscribes.addAll(subs);
            PRISTransactionSubscribe trans = newBatch(userName, sessionId, subscribes, custom,
                    dataCategory);
            // The child's category is set to the batch's own category, which decides how onEntry
            // and onDocumentEnd save its results.
            trans.dataCategory = category;
            startChild(trans);
        }
    }

    private THttpRequest buildBatchRequest() {
        PrisHttpRequest request = null;
        XMLTag authTag = null;

        // When the type needs credentials and no stored login yields a tag, error 10501 is
        // reported with the type's name and null is returned, so execute releases without sending.
        if (needsAuth(this.customizationType)) {
            authTag = buildAuthTag(this.customizationType);
            if (authTag == null) {
                notifyError(10501, this.customizationType.name());
                return request;
            }
        }

        request = PRISProtocolAPI.createSubscribeArBatchRequest(subscribes, authTag, userName,
                sessionId);
        return request;
    }

    private THttpRequest buildSubscribeRequest() {
        THttpRequest request = null;
        // The single subscribe's customization type wins over any value set by a factory.
        if (subscribe != null) {
            customizationType = subscribe.getCustomizationType();
        }
        XMLTag authTag = null;
        if (needsAuth(this.customizationType)) {
            authTag = buildAuthTag(this.customizationType);
            if (authTag == null) {
                notifyError(10501, this.customizationType.name());
                return request;
            }
        }

        // sourceId takes priority over subscribe; with neither set, the method returns null.
        if (sourceId != null) {
            request = PRISProtocolAPI.createTagRequest(sourceId, authTag, userName, sessionId);

            request.setSalt(userName);
            // Only type 324 sends its tag request unsigned and non-verbose; every other type
            // through this branch is signed and verbose.
            if (getType() == 324) {
                request.setVerbose(false);
                request.setSigned(false);
            } else {
                request.setVerbose(true);
                request.setSigned(true);
            }
        } else if (subscribe != null) {
            // An item with no id but with an alternate link is requested by that link; otherwise
            // it is sent as a one-element list.
            if (TextUtils.isEmpty(subscribe.getId())
                    && !TextUtils.isEmpty(subscribe.getLink_Alernate())) {
                request = PRISProtocolAPI.createTagRequest(subscribe.getLink_Alernate(), authTag,
                        this.userName, this.sessionId);
            } else {
                List<Subscribe> subscribes = new LinkedList<Subscribe>();
                subscribes.add(subscribe);
                request = PRISProtocolAPI.createSubscribeArRequest(subscribes, authTag,
                        this.userName, this.sessionId);
            }
        }

        return request;
    }

    private THttpRequest buildAddRequest() {
        PrisHttpRequest request = null;

        customizationType = subscribe.getCustomizationType();

        // Local books are stored directly with no network request: the book is inserted, marked
        // subscribed, reported with its categories, and the transaction released, and null is
        // returned.
        if (subscribe.isLocalBook()) {
            ManagerTmpSubscribe.insertBook(userName, subscribe);
            ManagerBook.insertDefaultBook(ContextUtil.getContext(), userName, subscribe.getId());
            ManagerSubCenter.updateSubscribedStatus(subscribe.getId(),
                    subscribe.getLink_Alernate(), true);
            // The added-book counter grows only while isPromptHomeEdit is false.
            if (PrefConfig.isPromptHomeEdit() == false) {
                PrefConfig.setAddBookCount(PrefConfig.getAddBookCount() + 1);
            }
            ATOMEntry entry = new ATOMEntry();
            entry.setSubscribe(subscribe);
            PRISDocument doc = new PRISDocument();
            doc.setCategories(ManagerSubCenter.getSubscribeUrls(subscribe.getId()));
            doc.entries.add(entry);
            notifyListener(0, doc);
            this.release();
        } else {
            XMLTag authTag = null;
            if (needsAuth(this.customizationType)) {
                authTag = buildAuthTag(this.customizationType);
                // A missing login reports two errors in order, -100 with the subscribe id and then
                // 501, before releasing.
                if (authTag == null) {
                    notifyError(-100, subscribe.getId());
                    notifyError(501, null);
                    this.release();
                    return request;
                }
            }
            request = PRISProtocolAPI.createSubscribeRequest(subscribe, authTag, this.userName,
                    this.sessionId);
        }

        return request;
    }

    private THttpRequest buildLocalRequest() {
        // Sends the whole list with no auth tag, whatever customization types the items have.
        return PRISProtocolAPI.createSubscribeListRequest(subscribes, null,
                userName);
    }

    private void loadLocalBooks() {
        // Removes stored books matching the path in sourceId; each removed path is reported both
        // as an OK item and as an entry holding a local-book Subscribe, and nothing is reported if
        // no book was removed.
        List<String> deletedPaths = ManagerTmpSubscribe.removeBooksByPath(sourceId);
        if (deletedPaths != null && deletedPaths.size() > 0) {
            String[] paths = new String[deletedPaths.size()];
            deletedPaths.toArray(paths);
            PRISDocument pldoc = new PRISDocument();
            for (String filePath : deletedPaths) {
                PRISATOMOK ok = new PRISATOMOK();
                ok.setId(filePath);
                pldoc.oks.add(ok);
                ATOMEntry entry = new ATOMEntry();
                entry.setId(filePath);
                Subscribe subscribe = new Subscribe(filePath);
                subscribe.setLocalBook();
                entry.setSubscribe(subscribe);
                pldoc.entries.add(entry);
            }
            notifyListener(0, pldoc);
        }
    }

    private static boolean needsAuth(CustomizationType custom) {
        // Five types need credentials; any other type, including null, gets a request with no auth
        // tag.
        return (custom == CustomizationType.SinaMblog || custom == CustomizationType.NetEaseMblog
                || custom == CustomizationType.YoudaoNote
                || custom == CustomizationType.GoogleReader || custom == CustomizationType.YoudaoReader);
    }

    /**
     * Looks up the stored login for userName under a per-type account key and returns null when
     * none is stored, or when the alias is empty for the type that reads only the alias; the keys
     * match those invalidated in onAtomError and onDocumentEnd.
     */
    private XMLTag buildAuthTag(CustomizationType custom) {
        XMLTag auth = null;
        LoginResult loginResult;
        switch (custom) {
        case NetEaseMblog:
            loginResult = ManagerWeiboAccount.getLoginResultForAccount(ContextUtil.getContext(),
                    userName, 1);
            if (loginResult != null) {
                // Three of the types wrap the whole login result in a PRISMBlogReq; the last two
                // build their own auth element with token children.
                auth = new PRISMBlogReq(loginResult);
            }
            break;
        case SinaMblog:
            loginResult = ManagerWeiboAccount.getLoginResultForAccount(ContextUtil.getContext(),
                    userName, 3);
            if (loginResult != null) {
                auth = new PRISMBlogReq(loginResult);
            }
            break;
        case YoudaoNote:
            loginResult = ManagerWeiboAccount.getLoginResultForAccount(ContextUtil.getContext(),
                    userName, -1);
            if (loginResult != null) {
                auth = new PRISMBlogReq(loginResult);
            }
            break;
        case GoogleReader:
            loginResult = ManagerWeiboAccount.getLoginResultForAccount(ContextUtil.getContext(),
                    userName, -2);
            if (loginResult != null) {
                if (!TextUtils.isEmpty(loginResult.getAlias())) {
                    auth = new XMLTag("pris:googlereaderReq");
                    XMLTag simpleUserAuthTag = auth.addChild("auth");
                    simpleUserAuthTag.addChild("token", loginResult.getAlias());
                }
            }
            break;
        case YoudaoReader:
            loginResult = ManagerWeiboAccount.getLoginResultForAccount(ContextUtil.getContext(),
                    userName, -3);
            if (loginResult != null) {
                auth = new XMLTag("pris:youdaoreaderReq");
                XMLTag simpleUserAuthTag = auth.addChild("auth");
                // Here the account goes in the token element and the alias in the token_secret
                // element.
                simpleUserAuthTag.addChild("token", loginResult.getAccount());
                simpleUserAuthTag.addChild("token_secret", loginResult.getAlias());
            }
            break;
        }
        return auth;
    }

    @Override
    protected void onEvent(int what, Object arg) {
        String intputId = null;
        if (subscribe != null) {
            intputId = subscribe.getId();
        }
        // For type 309 with a known subscribe id, error -100 is reported for that id before the
        // base class handles the event.
        if (intputId != null) {
            switch (getType()) {
            case 303:
                notifyError(-101, intputId);
                break;
            case 309:
                notifyError(-100, intputId);
                break;
            }
        }
        super.onEvent(what, arg);
    }

    @Override
    public void onChildComplete(int requestCode, int responseCode, int what, Object arg) {
        if (arg != null && arg instanceof PRISDocument) {
            PRISDocument pldoc = (PRISDocument) arg;
            // Results are forwarded only while isChildrenEmpty holds, so the listener gets one
            // response for the whole fan-out; a document is flagged first.
            if (this.isChildrenEmpty()) {
                pldoc.setFlagBit(true);
                notifyListener(0, arg);
            }
        } else if (this.isChildrenEmpty()) {
            notifyListener(0, arg);
        }
    }

    @Override
    public void onChildFailed(int requestCode, int responseCode, int what, Object arg) {
        // Uses the same gate as onChildComplete, so a failure is reported only when it comes from
        // the child that leaves no others running.
        if (this.isChildrenEmpty()) {
            notifyError(requestCode, arg);
        }
    }

    @Override
    public void onAtomError(ATOMError error) {
        super.onAtomError(error);

        // Only types 304 and 324 react here; the listed reason codes invalidate the stored login
        // under the same key buildAuthTag read it from.
        if (getType() == 304 || getType() == 324) {
            if (this.customizationType == CustomizationType.YoudaoReader) {
                switch (error.getReasonCode()) {
                case 1:
                case 2:
                case 12:
                    ManagerWeiboAccount.invalidateAccount(-3);
                    break;
                }
            } else if (this.customizationType == CustomizationType.GoogleReader) {
                switch (error.getReasonCode()) {
                case 502:
                    ManagerWeiboAccount.invalidateAccount(-2);
                    break;
                }
            }
        }
    }

    @Override
    public void onEntry(ATOMEntry entry) {
        switch (getType()) {
        case 311:
            // For batches, parsed entries are saved in groups of five as they arrive;
            // onDocumentEnd saves whatever is left over.
            if (addAndCheckBatchFull(entry)) {
                List<Subscribe> subscribes = takePendingSubscribes();
                ManagerTmpSubscribe.saveSubscribes(ContextUtil.getContext(), dataCategory,
                        userName, subscribes);
            }
            break;
        }
    }

    @Override
    public void onDocumentEnd(PRISDocument doc) {
        Context context = ContextUtil.getContext();
        switch (getType()) {
        case 3:
        case 309:
            // Types 3 and 309 share this path: the document is flagged and its entries marked
            // subscribed before any counters or storage are touched.
            doc.setFlagBit(true);
            ManagerTmpSubscribe.markAllSubscribed(doc);
            if (doc.entries.size() > 0) {
                // Only type 309 bumps a counter, and the first entry alone decides whether it is
                // the book counter or the info counter.
                if (getType() == 309 && !PrefConfig.isPromptHomeEdit()) {
                    if (doc.entries.get(0).isBookLike()) {
                        PrefConfig.setAddBookCount(PrefConfig.getAddBookCount() + 1);
                    } else {
                        PrefConfig.setAddInfoCount(PrefConfig.getAddInfoCount() + 1);
                    }
                }

                LinkedList<String> idList = new LinkedList<String>();
                for (ATOMEntry entry : doc.entries) {
                    idList.add(entry.getId());
                }
                // All returned ids are passed to removeDeletedItems for this account.
                ManagerOfflineInfo.removeDeletedItems(context, userName, idList);

                saveBooks(doc.entries);

                // A single entry also updates its subscribed status and carries its categories;
                // several entries get an empty category list, and zero entries leave categories
                // untouched.
                if (doc.entries.size() == 1) {
                    ATOMEntry entry = doc.entries.getFirst();
                    ManagerSubCenter.updateSubscribedStatus(entry.getId(),
                            entry.getLinkUrl(ATOMLink.ATOMLinkType.EAlernate), true);
                    doc.setCategories(ManagerSubCenter.getSubscribeUrls(entry.getId()));
                } else {
                    doc.setCategories(new LinkedList<String>());
                }
            }
            break;
        case 324:
            // Type 324 clears the temp subscribes for sourceId and then falls through to share the
            // 304 handling below.
            ManagerSubCenter.deleteTmpSubscribeByUrl(sourceId);
        case 304:
        case 316:
        case 325:
            // The entries are copied to an array first so that entries can be removed from
            // doc.entries during the loop.
            ATOMEntry[] entries = new ATOMEntry[doc.entries.size()];
            doc.entries.toArray(entries);

            HashMap<String, BookBaoYue> BookBaoYueMap = new HashMap<String, BookBaoYue>();
            for (ATOMEntry entry : entries) {
                if (entry.hasCustomization() && entry.isCustomizedSelf()) {
                    doc.entries.remove(entry);
                    continue;
                }

                // Keyed by book id, so an id seen twice keeps only the last entry's value; the
                // third kind uses the entry's own id as its book id.
                if (entry.hasBookId()) {
                    BookBaoYue baoYue = new BookBaoYue(entry.getBookTag());
                    BookBaoYueMap.put(entry.getBookIdChecked(), baoYue);
                }
                if (entry.hasUBookId()) {
                    BookBaoYue baoYue = new BookBaoYue(entry.getUBookTag());
                    BookBaoYueMap.put(entry.getUBookIdChecked(), baoYue);
                }
                if (entry.hasVBookId()) {
                    BookBaoYue baoYue = new BookBaoYue(entry.getVBookTag());
                    baoYue.setBookId(entry.getId());
                    BookBaoYueMap.put(entry.getVBookId(), baoYue);
                }
            }

            if (BookBaoYueMap.size() > 0) {
                ArrayList<BookBaoYue> baoYueList = new ArrayList<BookBaoYue>();
                baoYueList.addAll(BookBaoYueMap.values());
                ManagerBook.saveBaoYueList(context, userName, baoYueList);
            }

            // Only types 324 and 325 store the remaining entries, under entryId.
            switch (getType()) {
            case 324:
            case 325:
                ManagerSubCenter.insertSubscribeEntries(entryId, doc.entries, true);
            }

            break;
        case 311:
            BookBaoYueMap = new HashMap<String, BookBaoYue>();
            for (ATOMEntry entry : doc.entries) {
                if (entry.hasBookId()) {
                    BookBaoYue baoYue = new BookBaoYue(entry.getBookTag());
                    // Batches key the map by each value's effective book id instead of by the
                    // entry's id getters.
                    BookBaoYueMap.put(baoYue.getEffectiveBookId(), baoYue);
                }
                if (entry.hasUBookId()) {
                    BookBaoYue baoYue = new BookBaoYue(entry.getUBookTag());
                    BookBaoYueMap.put(baoYue.getEffectiveBookId(), baoYue);
                }
                if (entry.hasVBookId()) {
                    BookBaoYue baoYue = new BookBaoYue(entry.getVBookTag());
                    BookBaoYueMap.put(baoYue.getEffectiveBookId(), baoYue);
                }
            }

            if (BookBaoYueMap.size() > 0) {
                ArrayList<BookBaoYue> baoYueList = new ArrayList<BookBaoYue>();
                baoYueList.addAll(BookBaoYueMap.values());
                ManagerBook.saveBaoYueList(context, userName, baoYueList);
            }

            // Flushes the remainder below five: for 12 entries, onEntry saved after 5 and 10, and
            // the last 2 are saved here.
            if (pendingEntries != null && pendingEntries.size() > 0) {
                List<Subscribe> subscribes = takePendingSubscribes();
                ManagerTmpSubscribe.saveSubscribes(context, dataCategory, userName, subscribes);
            }
            break;
        case 312:
            ManagerSubCenter.deleteTmpSubscribeByUrl(sourceId);
            // The filtered entries replace the stored temp subscribes for sourceId.
            filterMblogEntries(doc);
            ManagerSubCenter.insertTmpSubscribes(sourceId, doc.entries);
            break;
        }

        // An empty document is checked for a login error: only the first error is read, and reason
        // 501 or 502 invalidates the stored login for the current customization type; returning
        // early here also skips the final step, which only acts on errors.
        if (doc.entries.size() == 0) {
            LinkedList<PRISATOMError> errors = doc.errors; // error list
            if (errors == null || errors.size() <= 0) {
                return;
            }
            PRISATOMError error = errors.getFirst(); // first error
            int reasonCode = error.getReasonCode();
            if ((reasonCode == 501 || reasonCode == 502) && customizationType != null) {
                switch (customizationType) {
                case SinaMblog:
                    ManagerWeiboAccount.invalidateAccount(3);
                    break;
                case NetEaseMblog:
                    ManagerWeiboAccount.invalidateAccount(1);
                    break;
                case YoudaoNote:
                    ManagerWeiboAccount.invalidateAccount(-1);
                    break;
                case GoogleReader:
                    ManagerWeiboAccount.invalidateAccount(-2);
                    break;
                }
            }
        }

        switch (getType()) {
        case 310:
        case 311:
            // For batches, items that came back as errors are deleted from temporary storage.
            ManagerTmpSubscribe.deleteErrorSubscribes(context, userName, doc.errors);
            break;
        }
    }

    // collects entries and reports when 5 are pending
    private boolean addAndCheckBatchFull(ATOMEntry entry) {
        if (pendingEntries == null) {
            pendingEntries = new LinkedList<ATOMEntry>();
        }
        pendingEntries.add(entry);
        // Returns true when five or more entries are pending, which triggers a save in onEntry.
        return pendingEntries.size() >= 5;
    }

    /**
     * Inserts only book-like entries in one call; a null or empty list, or one with no books, does
     * nothing.
     */
    private void saveBooks(List<ATOMEntry> subscribes) {
        if (subscribes != null && subscribes.size() > 0) {
            List<ATOMEntry> books = new LinkedList<ATOMEntry>();
            for (ATOMEntry entry : subscribes) {
                if (entry.isBookLike()) {
                    books.add(entry);
                }
            }
            if (books.size() > 0) {
                ManagerBook.insertBookEntries(ContextUtil.getContext(), userName, books);
            }
        }
    }

    private List<Subscribe> takePendingSubscribes() {
        // The entries are marked, saved and converted before the buffer is cleared, because all
        // three steps read pendingEntries.
        ManagerTmpSubscribe.markAllSubscribed(new PRISDocument(pendingEntries));
        saveBooks(pendingEntries);
        List<Subscribe> subscribes = ManagerTmpSubscribe.fromEntries(pendingEntries);
        pendingEntries.clear();
        return subscribes;
    }

    private void filterMblogEntries(PRISDocument doc) {
        LinkedList<ATOMEntry> entries = doc.entries;
        // Keeps only entries of the five listed customization types and replaces doc.entries with
        // them; a null or empty list is left unchanged.
        if (entries != null && entries.size() > 0) {
            LinkedList<ATOMEntry> filteredEntries = new LinkedList<ATOMEntry>();
            for (ATOMEntry entry : entries) {
                CustomizationType type = entry.getCustomizationType();
                if (type == CustomizationType.NetEaseMblog || type == CustomizationType.SinaMblog
                        || type == CustomizationType.QQZone || type == CustomizationType.RSS
                        || type == CustomizationType.WeiXinPublic) {
                    filteredEntries.add(entry);
                }
            }
            doc.entries = filteredEntries;
        }
    }

    @Override
    public void notifyListener(int requestCode, Object responseData) {
        // For type 309, every document response, including the local-book path and errors-free
        // child results, carries the creation time from startTime.
        if (getType() == 309) {
            if (null != responseData && responseData instanceof PRISDocument) {
                ((PRISDocument) responseData).setTimestamp(startTime);
            }
        }
        super.notifyListener(requestCode, responseData);
    }

    public static void applyConfigJson(String account) {
        // Only the first call for an account in this process sets its first-login flag to false;
        // later calls do nothing.
        if (!registeredAccounts.contains(account)) {
            registeredAccounts.add(account);
            ManagerAccount.setFirstLogin(ContextUtil.getContext(), account, false);
        }
    }
}
