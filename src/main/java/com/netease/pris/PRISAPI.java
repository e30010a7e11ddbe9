/*
 * Serves as the single entry point for server and download work. Nearly every method forwards to
 * PRISService with one shared GroupTransactionListener and returns the transaction id the service
 * hands back, while results reach callers later through PRISCallbacks registered with addCallback.
 * The download-style methods also deduplicate by key: taskIdsByKey maps a key to the last task id,
 * and a new task starts only when the key is absent or that task is no longer running. Two more
 * maps, completedTaskIds and catalogTaskIds, track download tasks for hasPendingTasks,
 * cancelAllTasks and the download-engine release in clearSubscription.
 */
package com.netease.pris;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.netease.audioplayer.model.MusicInfoBean;
import com.netease.framework.task.TransactionListener;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.CustomizationType;
import com.netease.pris.atom.data.BoundApk;
import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.PrisFont;
import com.netease.pris.atom.data.ReadBookDuration;
import com.netease.pris.atom.data.Subscribe;
import com.netease.service.pris.v4.PRISBookSecondState;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.service.book.PayBookRequest;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.pris.PRISService;
import com.netease.service.pris.v4.PRISBookShelfTransaction;
import com.netease.service.pris.v4.BroadcastData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PRISAPI {

    private static PRISAPI instance = null;
    private PRISAPI() {

    }
    /**
     * Because the method is synchronized, concurrent first calls still create only one instance.
     */
    public static synchronized PRISAPI getInstance() {
        if (instance == null) {
            instance = new PRISAPI();
        }
        return instance;
    }

    /**
     * The method is static, so it can be polled without the instance; it reports how many
     * transactions the service has active.
     */
    public static int getServiceStatus() {
        return PRISService.getActiveTransactionCount();
    }

    public void addCallback(PRISCallback c) {
        transactionListener.addCallback(c);
    }

    /**
     * After removing the callback, this also calls onFinished on it, so removal is a signal to the
     * callback as well as an unregistration. A null callback is ignored.
     */
    public void removeCallback(PRISCallback c) {
        transactionListener.removeCallback(c);
        if(c != null){
        	c.onFinished();
        }
    }

    /**
     * This list is passed by reference to the download methods below, such as loadAtomEntry and
     * loadSubscriptionAlt. The font methods use registerProcessListener instead.
     */
    public void addProcessListener(ProcessListener l) {
        processListeners.add(l);
    }

    public void removeProcessListener(ProcessListener l) {
        processListeners.remove(l);
    }

    /**
     * Forgets the key in all three task maps without stopping its task. A null key does nothing,
     * and unlike clearSubscription this never releases the download engine.
     */
    public void clearTaskCache(String key) {
        if (key != null) {
            taskIdsByKey.remove(key);
            completedTaskIds.remove(key);
            if (catalogTaskIds != null) {
                catalogTaskIds.remove(key);
            }
        }
    }
    /**
     * Returns -1 when the key has no recorded task; the dedup checks then pass that -1 to
     * isTaskRunning.
     */
    public int getTaskId(String key) {
        Integer id = taskIdsByKey.get(key);
        return id != null ? id : -1;
    }
    public void pauseTask(int type) {
        PRISService.getInstance().setMaxConnections(type);
    }
    public void stopTask(int type) {
        PRISService.getInstance().cancelTransactionsByType(type);
    }
    /**
     * Asks the service, through hasTransaction, whether the given id is still active. The dedup
     * methods use this answer to choose between reusing a task and starting a new one.
     */
    public boolean isTaskRunning(int type) {
        return PRISService.getInstance().hasTransaction(type);
    }

    public int submitRequest(String status, String linkPage) {
        return PRISService.getInstance().shareArticleToSina(
                status, linkPage, transactionListener);
    }
    public int submitDefaultRequest() {
        return PRISService.getInstance().loadDefaultFont(transactionListener);
    }
    public int submitFontRequest(PrisFont font) {
        return PRISService.getInstance().loadFont(font, transactionListener);
    }

    public int submitFontListRequest(List<PrisFont> fonts) {
        return PRISService.getInstance().loadFontList(fonts, transactionListener);
    }

    public void registerProcessListener(ProcessListener listener) {
        PRISService.getInstance().addFontProcessListener(listener);
    }
    public void unregisterProcessListener(ProcessListener listener) {
        PRISService.getInstance().removeFontProcessListener(listener);
    }
    public void applyFont(PrisFont font) {
        PRISService.getInstance().saveFont(font);
    }
    public List<PrisFont> getFonts() {
        return PRISService.getInstance().getFonts();
    }
    public boolean isFontReady() {
        return PRISService.getInstance().hasDownloadedFonts();
    }
    public int submitPathListRequest(List<String> imgs, String tag) {
        return PRISService.getInstance().searchBookName(imgs, tag,
                transactionListener);
    }

    public int submitPendingRequest() {
        return PRISService.getInstance().loadRecommendCategories(transactionListener);
    }

    public int submitRetryRequest() {
        return PRISService.getInstance().loadNewCenter(transactionListener);
    }

    public int submitNamedRequest(String polygon) {
        return PRISService.getInstance().loadBaoYue(transactionListener, polygon);
    }

    public int submitTokenRequest(String topicAlias) {
        return PRISService.getInstance().loadBaoYueRecord(transactionListener, topicAlias);
    }

    public int submitOptionRequest(String tag, boolean hidden, boolean forceViewport, int angle) {
        return PRISService.getInstance().loadBaoYueWithOptions(transactionListener, tag, hidden, forceViewport, angle);
    }

    public int submitLookupRequest(String polygon) {
        return PRISService.getInstance().loadBaoYueItem(transactionListener, polygon);
    }

    public int submitRemoveRequest(String tag) {
        return PRISService.getInstance().loadBaoYueDetail(transactionListener, tag);
    }

    public int submitStatusRequest() {
        return PRISService.getInstance().claimDailyBaoYue(transactionListener);
    }

    public int submitSyncRequest() {
        return PRISService.getInstance().claimMonthlyBaoYue(transactionListener);
    }
    public int loadSubscription(Subscribe subscribeEntity) {
        return PRISService.getInstance().loadSubscribe(transactionListener,
                subscribeEntity);
    }
    /**
     * Only the subscription is forwarded; the second argument does not reach the service.
     */
    public int loadSubscription(Subscribe subscribe, int subscribeTransactionId) {
        return PRISService.getInstance().loadSubscribe(transactionListener,
                subscribe);
    }
    /**
     * Returns -1 without contacting the service, the same value used elsewhere here to mean that
     * no task exists.
     */
    @Deprecated
    public int legacyLoadSubscription(Subscribe subscribe,
            int subscribeTransactionId) {
        return -1;
    }
    public int refreshSubscription(Subscribe subscribeEntity, int TransactionId) {
        return PRISService.getInstance().unsubscribe(transactionListener,
                subscribeEntity);
    }
    public int cacheSubscription(Subscribe subscribeEntity, int TransactionId) {
        return PRISService.getInstance().loadSubscribeStatus(transactionListener,
                subscribeEntity);
    }
    public int submitCatalogRequest(String entity) {
        return PRISService.getInstance().subscribeDefault(transactionListener,
                entity);
    }
    /** Subscribes the account to the channels (the shelf's default channel on the first start). */
    public void subscribeChannels(List<String> channelIds) {
        // Each channel gets its own transaction. The returned ids are not kept, so results are
        // visible only through the callbacks, and a null list throws NullPointerException.
        for (String channelId : channelIds) {
            PRISService.getInstance().subscribeDefault(transactionListener, channelId);
        }
    }

    /** Fetches the shelf's book list from the server (shelf transaction 4000). */
    public int syncShelf() {
        // The transaction is built directly and given the shared listener before submit, so its
        // result reaches the callbacks like every other request.
        PRISBookShelfTransaction trans = PRISBookShelfTransaction.createShelfInfo();
        trans.setListener(transactionListener);
        return PRISService.getInstance().submit(trans);
    }

    /** The book's simple info (type 111: comment count, auto-buy and follow state, theme) for the reader. */
    public int loadBookSecondState(Subscribe subscribe) {
        return setBookSecondState(PRISBookSecondState.BOOKSECONDSTATE, subscribe, false);
    }

    /** Sets the book's auto-buy (112) or follow (113) flag to value; 111 loads its simple info. */
    public int setBookSecondState(int type, Subscribe subscribe, boolean value) {
        PRISBookSecondState trans = PRISBookSecondState.create(type, subscribe, value);
        trans.setListener(transactionListener);
        return PRISService.getInstance().submit(trans);
    }

    /** Drops the monthly books with these ids from the account's subscriptions (transaction 4003). */
    public int deleteBaoyueBooks(List<String> bookIds) {
        // Follows the same pattern as syncShelf: the listener is attached before submit.
        PRISBookShelfTransaction trans = PRISBookShelfTransaction.createDelete(bookIds);
        trans.setListener(transactionListener);
        return PRISService.getInstance().submit(trans);
    }

    public int applyCustomization(String json, CustomizationType type) {
        return PRISService.getInstance().unsubscribeWithType(transactionListener,
                json, type);
    }
    public int applyCustomizationWithValue(String displayText, String json, CustomizationType type) {
        return PRISService.getInstance().loadCustomizedSubscribe(transactionListener,
                displayText, json, type);
    }
    public int submitAuxRequest() {
        return PRISService.getInstance().loadSubscribeList(transactionListener);
    }
    public int submitDetailRequest(String sourceId, String sourceContent, String user_agent, String source, String user, String delivery_id) {
        return PRISService.getInstance().postNote(sourceId, sourceContent, user_agent,
                source, user, delivery_id, transactionListener);
    }
    public int submitSubscriptionDetail(Subscribe subscribe, String context, String intro, String topic, String user) {
        return PRISService.getInstance().postSubscribeNote(subscribe, context, intro, topic, user,
                transactionListener);
    }
    public int submitImageRequest(String uid) {
        return PRISService.getInstance().loadUserInfo(transactionListener,
                uid);
    }
    public int submitIndexedRequest(int source_type, String user) {
        return PRISService.getInstance().loadUserInfoByType(transactionListener,
                source_type, user);
    }
    public int submitIndexedPairRequest(int source_type, String user, String name) {
        return PRISService.getInstance().loadUserInfoByTypePair(transactionListener,
                source_type, user, name);
    }
    public int submitPairRequest(String user_profile, String user) {
        return PRISService.getInstance().loadUserProfile(transactionListener,
                user_profile, user);
    }
    public int submitDeleteRequest(String userAgent) {
        return PRISService.getInstance().loadUserStatus(transactionListener,
                userAgent);
    }
    public int submitStringRequest(String articleId) {
        return PRISService.getInstance().loadUserFollowing(articleId,
                transactionListener);
    }
    public int submitClearRequest() {
        return PRISService.getInstance().loadAccountSync(transactionListener);
    }
    public int submitLoginRequest(LoginResult login) {
        // Wraps the single login in a one-element list, because syncAccounts takes a list.
        List<LoginResult> logins = new ArrayList<LoginResult>();
        logins.add(login);
        return PRISService.getInstance().syncAccounts(transactionListener, logins);
    }
    public int submitMergeRequest(String source, String topic) {
        return PRISService.getInstance().loadComments(transactionListener,
                source, topic);
    }
    public int submitUpdateRequest(String source,
            String contentDoc) {
        return PRISService.getInstance().loadCommentReplies(transactionListener,
                source, contentDoc);
    }
    public int submitProfileUpdate(AppUserProfileInfo info, Bitmap photo, String device) {
        return PRISService.getInstance().modifyUserInfo(transactionListener,
                info, photo, device);
    }
    public int submitCategoryRequest(DataCategory categories, String text, boolean hidden) {
        return PRISService.getInstance().searchAssociate(transactionListener, categories, text, hidden);
    }
    public int submitCategoryRequestWithKey(String currentCategoryName, DataCategory category, String text, boolean hidden) {
        return PRISService.getInstance().searchAssociateWithQuery(transactionListener, currentCategoryName, category, text, hidden);
    }
    public int submitResetRequest() {
        return PRISService.getInstance().loadSearchAssociateDefaults(transactionListener);
    }

    public int submitCategoryPairRequest(String puzzleName, String platform, DataCategory categories, boolean hidden) {
        return PRISService.getInstance().loadHotWords(transactionListener,
                puzzleName, platform, categories, hidden);
    }
    public int submitFlagRequest(boolean force) {
        return PRISService.getInstance().loadNotification(transactionListener, force);
    }
    public int submitNameRequest(String platform) {
        return PRISService.getInstance().loadNotificationByKey(transactionListener, platform);
    }
    public int submitIdRequest(String noticeId) {
        return PRISService.getInstance().loadNotificationEnabled(transactionListener, noticeId);
    }
    public int submitCountRequest() {
        return PRISService.getInstance().loadServiceUrl(transactionListener);
    }
    public int submitReverseRequest(String platform) {
        return PRISService.getInstance().loadShortUrl(platform, transactionListener);
    }
    public int submitPagedRequest(String resp, int ref, boolean withGps, boolean permanent) {
        return PRISService.getInstance().loadShortUrlByMode(resp, ref, withGps, permanent, transactionListener);
    }
    public int submitPagedRetryRequest(String resp, int ref, boolean withGps, boolean permanent) {
        return PRISService.getInstance().loadShortUrlBackward(resp, ref, withGps, permanent, transactionListener);
    }
    public int submitPagedAltRequest(String resp, int ref, boolean withGps, boolean permanent) {
        return PRISService.getInstance().loadShortUrlAlt(resp, ref, withGps, permanent, transactionListener);
    }
    public int submitPagedSyncRequest(String resp, int ref, boolean withGps, boolean permanent) {
        return PRISService.getInstance().loadShortUrlForward(resp, ref, withGps, permanent, transactionListener);
    }
    public int submitTripleFlagRequest(String vrURL, String artUpdateDate, String artID, boolean hidden) {
        return PRISService.getInstance().submitFeedback(transactionListener,
                vrURL, artUpdateDate, artID, hidden);
    }
    public int submitTripleRequest(String openId, String vrURL, String dealID) {
        return PRISService.getInstance().submitFeedbackSearch(transactionListener,
                openId, vrURL, dealID);
    }
    public int submitPrefetchRequest() {
        return PRISService.getInstance().checkUpdateDefault(transactionListener);
    }

    public int submitNumberedRequest(String from, int profile_id) {
        return PRISService.getInstance().checkUpdate(from, profile_id, transactionListener);
    }
    public int submitFinishRequest() {
        return PRISService.getInstance().checkUpdateEasyEye(transactionListener);
    }

    /**
     * Suppose the first call with key "k" stores a new id, say 7. A second call while 7 is running
     * returns 7 and starts nothing, so its extras and hasUpdate are not used. Once 7 has finished,
     * the next call starts a fresh task and overwrites the entry.
     */
    public int startBundleTask(String key, Bundle extras, boolean hasUpdate) {
        int olderId = getTaskId(key);
        if (!taskIdsByKey.containsKey(key) || !isTaskRunning(olderId)) {
            int newId = PRISService.getInstance().checkUpdateWithBundle(key, extras, hasUpdate, transactionListener);
            taskIdsByKey.put(key, newId);
            return newId;
        } else {
            return olderId;
        }
    }

    public void cancelPrisTask() {
        // Looks up the id recorded under "PRIS". Both -1 (no entry) and 0 skip the stop.
        int pris = getTaskId("PRIS");
        if (pris > 0) {
            stopTask(pris);
        }
    }

    public int submitJsonRequest(JSONObject jsonObject) {
        return PRISService.getInstance().checkBookNewChapter(jsonObject, transactionListener);
    }

    public int submitSlugRequest(String slug) {
        return PRISService.getInstance().loadBook(transactionListener,
                slug);
    }

    public int submitArrayRequest(String[] uuids) {
        return PRISService.getInstance().loadBooks(transactionListener,
                uuids);
    }

    public int submitArrayAltRequest(String[] uuids) {
        return PRISService.getInstance().loadBooksByIds(transactionListener,
                uuids);
    }

    /**
     * Returns -1 for a null entry. The entry's id is the dedup key, so repeated calls for one
     * entry share a running task. The id goes only into taskIdsByKey, so hasPendingTasks and
     * cancelAllTasks do not see it.
     */
    public int loadAtomEntry(ATOMEntry atomEntry) {
        if(atomEntry == null) {
            return -1;
        }
        int taskId = getTaskId(atomEntry.getId());
        if (!taskIdsByKey.containsKey(atomEntry.getId()) || !isTaskRunning(taskId)) {
            taskId = PRISService.getInstance().loadEntry(transactionListener, processListeners, atomEntry);
            taskIdsByKey.put(atomEntry.getId(), taskId);
        }
        return taskId;
    }

    public int loadCatalogSubscription(Subscribe subscribeEntity) {
        if(subscribeEntity == null) {
            return -1;
        }
        // The "Catalog" suffix gives a catalog task and a content task for the same subscription
        // separate entries; for id "abc" the key is "abcCatalog".
        int taskId = getTaskId(subscribeEntity.getId() + "Catalog");
        if (!taskIdsByKey.containsKey(subscribeEntity.getId() + "Catalog") || !isTaskRunning(taskId)) {
            taskId = PRISService.getInstance().loadSubscribeCatalog(
                    transactionListener, processListeners,
                    subscribeEntity);
            taskIdsByKey.put(subscribeEntity.getId() + "Catalog", taskId);
        }
        return taskId;
    }

    public int submitPlaybackRequest() {
        return PRISService.getInstance().loadBookList(transactionListener);
    }
    public int submitStopRequest() {
        return PRISService.getInstance().loadBookShelf(transactionListener);
    }
    public int submitUrlRequest(String url) {
        return PRISService.getInstance().loadBookDetail(transactionListener, url);
    }
    public int submitPayment(PayBookRequest request, Subscribe entry) {
        return PRISService.getInstance().payBook(transactionListener, request, entry);
    }
    public int submitPaymentByKey(PayBookRequest request, String entryId) {
        return PRISService.getInstance().payBookById(transactionListener, request, entryId);
    }
    public int submitPaymentRequest(PayBookRequest request) {
        return PRISService.getInstance().payBookSimple(transactionListener, request);
    }
    public int submitLookupByKey(String resourceId) {
        return PRISService.getInstance().loadResource(transactionListener, resourceId);
    }

    /**
     * The key is the subscription id followed by each catalog id, separated by commas:
     * subscription "s1" with catalogs c1 and c2 gives "s1,c1,c2". The same catalogs in another
     * order form a different key and start another task. forceReload is not part of the key, so a
     * running download is reused even when a reload is asked for. An empty list keys on the
     * subscription id alone, and a null argument returns -1.
     */
    public synchronized int submitCatalogList(ArrayList<BookCatalog> items, Subscribe subscribeEntity, boolean forceReload) {
        if(subscribeEntity == null || items == null) {
            return -1;
        }
        StringBuilder sb = new StringBuilder(subscribeEntity.getId());
        Iterator<BookCatalog> it = items.iterator();
        while(it.hasNext()) {
            sb.append(",").append(it.next().id);
        }
        String key = sb.toString();
        int taskId = getTaskId(key);
        if (!taskIdsByKey.containsKey(key) || !isTaskRunning(taskId)) {
            taskId = PRISService.getInstance().downloadCatalogs(transactionListener, processListeners, items, subscribeEntity, forceReload);
            taskIdsByKey.put(key, taskId);
        }
        return taskId;
    }

    /**
     * This is the dedup map shared by most download methods. Keys are entry ids, subscription ids
     * or composed keys, and a later task under the same key replaces the earlier id.
     */
    private Map<String, Integer> taskIdsByKey = new ConcurrentHashMap<String, Integer>();
    /**
     * Holds ids of download tasks started by loadSubscriptionOnce, loadAtomEntryAlt,
     * loadSubscriptionAlt and loadSubscriptionFallback. Entries are removed only by clearTaskCache
     * and clearSubscription, so finished tasks stay listed until then.
     */
    private Map<String, Integer> completedTaskIds = new ConcurrentHashMap<String, Integer>();
    /**
     * Only loadSubscriptionOnce fills this map. hasSubscription reports membership, and when
     * clearSubscription leaves it empty the service's download engine is released.
     */
    private Map<String, Integer> catalogTaskIds = new ConcurrentHashMap<String, Integer>();

    /**
     * A single listener serves every request, so each registered callback receives the results of
     * all requests made through this class.
     */
    private GroupTransactionListener transactionListener = new GroupTransactionListener();

    private List<ProcessListener> processListeners = new LinkedList<ProcessListener>();

    /**
     * The running check tests catalogTaskIds for the key but reads the id from taskIdsByKey, which
     * other methods keyed on the same subscription id also write. A new task is recorded in all
     * three maps, so it counts for hasPendingTasks, cancelAllTasks and the engine release in
     * clearSubscription.
     */
    public synchronized int loadSubscriptionOnce(Subscribe subscribeEntity) {
        if(subscribeEntity == null) {
            return -1;
        }
        String key = subscribeEntity.getId();
        int taskId = getTaskId(key);
        if (!catalogTaskIds.containsKey(key) || !isTaskRunning(taskId)) {
            taskId = PRISService.getInstance().startSubscribeDownload(
                    transactionListener, processListeners,
                    subscribeEntity);
            completedTaskIds.put(key, taskId);
            taskIdsByKey.put(key, taskId);
            catalogTaskIds.put(key, taskId);
        }
        return taskId;
    }

    /**
     * Removing the last entry from catalogTaskIds releases the download engine. With a null uuid
     * nothing is removed, but the engine is still released if no catalog task is recorded. Since
     * loadSubscriptionOnce is synchronized on the same instance, no task can be recorded between
     * the removal and the size check.
     */
    public synchronized void clearSubscription(String uuid) {
        if(uuid != null) {
            taskIdsByKey.remove(uuid);
            completedTaskIds.remove(uuid);
            catalogTaskIds.remove(uuid);
        }
        if(catalogTaskIds.size() == 0) {
            PRISService.getInstance().releaseDownloadEngine();
        }
    }

    /**
     * Returns true as soon as any recorded id is still running. An empty map, or one whose tasks
     * have all finished, gives false.
     */
    public synchronized boolean hasPendingTasks() {
        if(completedTaskIds != null) {
            for(Integer taskId : completedTaskIds.values()) {
                if(isTaskRunning(taskId.intValue())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Stops every recorded task but leaves the ids in the map; clearTaskCache or clearSubscription
     * must remove them.
     */
    public synchronized void cancelAllTasks() {
        if(completedTaskIds != null) {
            for(Integer taskId : completedTaskIds.values()) {
                stopTask(taskId.intValue());
            }
        }
    }

    /**
     * Returns true only for ids recorded by loadSubscriptionOnce and not yet cleared, whether or
     * not the task is still running.
     */
    public synchronized boolean hasSubscription(String uuid) {
        if(catalogTaskIds != null) {
            return catalogTaskIds.containsKey(uuid);
        }
        return false;
    }

    /**
     * Uses the same dedup as loadAtomEntry but goes through downloadEntry. The id is also recorded
     * in completedTaskIds, so it counts for hasPendingTasks and cancelAllTasks.
     */
    public int loadAtomEntryAlt(ATOMEntry atomEntry) {
        if(atomEntry == null) {
            return -1;
        }
        int taskId = getTaskId(atomEntry.getId());
        if (!taskIdsByKey.containsKey(atomEntry.getId()) || !isTaskRunning(taskId)) {
            taskId = PRISService.getInstance().downloadEntry(transactionListener, processListeners, atomEntry);
            completedTaskIds.put(atomEntry.getId(), taskId);
            taskIdsByKey.put(atomEntry.getId(), taskId);
        }
        return taskId;
    }

    /**
     * The key is the plain subscription id, which loadSubscriptionFallback,
     * refreshSubscriptionCache, loadSubscriptionFor and submitSubscriptionWithKey also use. While
     * any of their tasks for that subscription runs, this returns that task's id instead of
     * starting loadSubscribeContent.
     */
    public int loadSubscriptionAlt(Subscribe subscribeEntity) {
        if(subscribeEntity == null) {
            return -1;
        }
        int taskId = getTaskId(subscribeEntity.getId());
        if (!taskIdsByKey.containsKey(subscribeEntity.getId()) || !isTaskRunning(taskId)) {
            taskId = PRISService.getInstance().loadSubscribeContent(
                    transactionListener, processListeners, subscribeEntity);
            completedTaskIds.put(subscribeEntity.getId(), taskId);
            taskIdsByKey.put(subscribeEntity.getId(), taskId);
        }
        return taskId;
    }

    /**
     * Works like loadSubscriptionAlt but starts downloadSubscribe, and records the id in both
     * maps.
     */
    public int loadSubscriptionFallback(Subscribe subscribeEntity) {
        if(subscribeEntity == null) {
            return -1;
        }
        int taskId = getTaskId(subscribeEntity.getId());
        if (!taskIdsByKey.containsKey(subscribeEntity.getId()) || !isTaskRunning(taskId)) {
            taskId = PRISService.getInstance().downloadSubscribe(
                    transactionListener, processListeners,
                    subscribeEntity);
            completedTaskIds.put(subscribeEntity.getId(), taskId);
            taskIdsByKey.put(subscribeEntity.getId(), taskId);
        }
        return taskId;
    }

    /**
     * There is no null check, so a null subscription throws NullPointerException at getId. The
     * string in is forwarded but is not part of the dedup key, so a running task started with a
     * different string is reused.
     */
    public int submitSubscriptionWithKey(Subscribe subscribeEntity, String in) {
        int taskId = getTaskId(subscribeEntity.getId());
        if (!taskIdsByKey.containsKey(subscribeEntity.getId()) || !isTaskRunning(taskId)) {
            taskId = PRISService.getInstance().loadSubscribeWithKey(
                    transactionListener, processListeners,
                    subscribeEntity, in);
            taskIdsByKey.put(subscribeEntity.getId(), taskId);
        }
        return taskId;
    }

    /**
     * The id is recorded only in taskIdsByKey, so this refresh is invisible to hasPendingTasks and
     * cancelAllTasks.
     */
    public int refreshSubscriptionCache(Subscribe subscribeEntity) {
        if(subscribeEntity == null) {
            return -1;
        }
        int taskId = getTaskId(subscribeEntity.getId());
        if (!taskIdsByKey.containsKey(subscribeEntity.getId()) || !isTaskRunning(taskId)) {
            taskId = PRISService.getInstance().refreshSubscribe(
                    transactionListener, processListeners,
                    subscribeEntity);
            taskIdsByKey.put(subscribeEntity.getId(), taskId);
        }
        return taskId;
    }

    public int loadSubscriptionFor(Object obj, Subscribe subscribeEntity) {
        if(subscribeEntity == null) {
            return -1;
        }
        int taskId = getTaskId(subscribeEntity.getId());
        if (!taskIdsByKey.containsKey(subscribeEntity.getId()) || !isTaskRunning(taskId)) {
            taskId = PRISService.getInstance().loadSubscribeWith(
                    transactionListener, processListeners,
                    obj, subscribeEntity);
            taskIdsByKey.put(subscribeEntity.getId(), taskId);
        } else {
            // Reads back the id already stored, which is the same value getTaskId returned above.
            taskId = taskIdsByKey.get(subscribeEntity.getId()).intValue();
        }
        return taskId;
    }

    public int submitSignalRequest(String ns) {
        return PRISService.getInstance().loadSignal(transactionListener, ns);
    }

    public int submitBroadcast(BroadcastData data) {
        return PRISService.getInstance().postBroadcast(transactionListener, data);
    }

    public int submitSyncState() {
        return PRISService.getInstance().loadDBOp(transactionListener);
    }

    public int submitBoolStringRequest(boolean flag, String path) {
        return PRISService.getInstance().copyAnonymousFile(transactionListener, flag, path);
    }

    /**
     * Unlike most requests here, the shared listener is not passed to the service.
     */
    public int submitFiveStringRequest(String linkPage, String userId, String wrongPlace, String partenerId, String softId) {
        return PRISService.getInstance().reportContentError(linkPage, userId, wrongPlace, partenerId, softId);
    }

    public int submitFiveStringAltRequest(String linkPage, String userId, String partenerId, String softId, String appName) {
        return PRISService.getInstance().reportContentErrorDetail(linkPage, userId, partenerId, softId, appName);
    }

    public int submitNullRequest() {
        // Passes null where the other methods pass the shared listener.
        return PRISService.getInstance().checkNetwork(null);
    }

    public int submitTagRequest(String currentDecision) {
        return PRISService.getInstance().loadTranslation(transactionListener, currentDecision);
    }

    public int submitAvailabilityRequest() {
        // No listener is passed here either.
        return PRISService.getInstance().loadBoundApkInfo();
    }

    public int submitApkRequest(BoundApk apk) {
        return PRISService.getInstance().loadBoundApkInfoFor(transactionListener, apk);
    }
    public int submitVersionRequest(String versionName) {
        return PRISService.getInstance().loadBoundApkInfoByName(transactionListener, versionName);
    }

    public int submitChannelRequest(String imei) {
        return PRISService.getInstance().loadViewAdPrompt(transactionListener, imei);
    }

    public int submitExitRequest() {
        return PRISService.getInstance().loadNewCenterFirst(transactionListener);
    }

    public int submitNodeRequest(CenterNode centerNode, String guid, boolean cleared) {
        return PRISService.getInstance().loadCenterNode(transactionListener, centerNode, guid, cleared);
    }

    public int submitNodeAltRequest(CenterNode centerNode, String guid) {
        return PRISService.getInstance().loadCenterNodeSimple(transactionListener, centerNode, guid);
    }

    public int submitOffsetRequest(String guid, int offset) {
        return PRISService.getInstance().loadCenterByType(transactionListener, guid, offset);
    }

    public int submitPageRequest(String offset) {
        return PRISService.getInstance().loadCenterByName(transactionListener, offset);
    }

    public int submitSearchRequest(String offset) {
        return PRISService.getInstance().loadCenterByIdentifier(transactionListener, offset);
    }

    public int submitFilterRequest(String uid) {
        return PRISService.getInstance().loadCenterByKey(transactionListener, uid);
    }

    public int submitSortRequest(String mark) {
        return PRISService.getInstance().loadCenterByTag(transactionListener, mark);
    }

    public int submitGroupRequest(String source) {
        return PRISService.getInstance().loadCenterByCode(transactionListener, source);
    }

    public int submitMarkRequest(String img) {
        return PRISService.getInstance().loadCenterByTitle(transactionListener, img);
    }

    public int submitReplaceRequest(String source, String ori) {
        return PRISService.getInstance().loadBuyChapterItem(transactionListener, source, ori);
    }

    public int submitToggleRequest(String uri, boolean hidden) {
        return PRISService.getInstance().loadBuyChapterBalance(transactionListener, uri, hidden);
    }

    public int submitRangeRequest(String bookId, String itemIds, int buyType, int buyValue) {
        return PRISService.getInstance().buyChapter(transactionListener, bookId, itemIds, buyType, buyValue);
    }

    public int submitReadingDuration(ReadBookDuration data) {
        return PRISService.getInstance().uploadReadDuration(transactionListener, data);
    }

    public int submitPauseRequest() {
        return PRISService.getInstance().uploadBehaviorDefault(transactionListener);
    }
    public int submitLimitRequest(String behaviorData, int userProfile) {
        return PRISService.getInstance().uploadBehavior(transactionListener, behaviorData, userProfile);
    }

    public int submitMusicInfo(MusicInfoBean bean) {
        return PRISService.getInstance().loadAudio(bean, transactionListener);
    }
    public int submitMusicList(List<MusicInfoBean> beans) {
        return PRISService.getInstance().loadAudioList(beans, transactionListener);
    }
    /**
     * Releases the service's audio resources; no task ids are involved.
     */
    public void cancelMusicTasks() {
        PRISService.getInstance().releaseAudio();
    }
    public void addMusicListener(ProcessListener listener) {
        PRISService.getInstance().addAudioListener(listener);
    }
    public void removeMusicListener(ProcessListener listener) {
        PRISService.getInstance().removeAudioListener(listener);
    }

    public int submitMusicListRequest(String platform, List<MusicInfoBean> imgs, boolean activated) {
        return PRISService.getInstance().loadAudioUrl(platform, imgs, transactionListener, activated);
    }

    public int submitRemoteRequest(String key) {
        return PRISService.getInstance().searchContent(key, transactionListener);
    }

    public int submitConcatRequest(String contentId, String localId) {
        return PRISService.getInstance().loadChapterAuthorWord(contentId, localId, transactionListener);
    }
}
