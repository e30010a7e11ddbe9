/*
 * Routes integer-coded events to named handler methods whose bodies are all empty, so a subclass
 * reacts only to the events whose handlers it overrides. Each event carries an event code, a
 * request code, a sub code and a payload object. postStringEvent sends them through
 * dispatchStringEvent, which treats the payload as optional text, and postTypedEvent sends them
 * through dispatchTypedEvent, which casts the payload to the type each code expects. Many codes
 * appear in both dispatchers but reach different handlers, so the entry point chosen decides what
 * a code means. The class keeps no state, and every dispatch runs synchronously on the caller's
 * thread.
 */
package com.netease.pris;

import android.os.Bundle;

import com.netease.audioplayer.model.MusicInfoBean;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.CustomizationType;
import com.netease.pris.atom.PRISBaoYue;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Balance;
import com.netease.pris.atom.data.BookNews;
import com.netease.pris.atom.data.BoundApk;
import com.netease.pris.atom.data.BuyChapterItem;
import com.netease.pris.atom.data.CenterMore;
import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.InformationFlowResult;
import com.netease.pris.atom.data.NewComments;
import com.netease.pris.atom.data.PrisFont;
import com.netease.pris.atom.data.PrisTranslation;
import com.netease.pris.atom.data.RecomCategory;
import com.netease.pris.atom.data.SearchWord;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.atom.userinfo.UserInfo;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.protocol.PRISFbResultInfo;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.service.pris.PRISCacheResult;
import com.netease.service.pris.v4.BroadcastData;
import com.cydanex.commonreader.book.model.TextSearchInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Every dispatched call passes the post method's request code unchanged as the handler's first int
 * argument, except onFinished, which takes no arguments.
 */
public class PRISCallback {
	/**
	 * Typed code 13 reaches this; its sub code and payload are dropped.
	 */
	public void onLoadStarted(int id) {
	}

	/**
	 * Typed code 1; status is unboxed from an Integer payload, so a null or non-Integer payload
	 * throws before this runs.
	 */
	public void onStatusChanged(int id, int status) {
	}

	/**
	 * dispatchStringEvent calls this whenever the sub code is 20403, whatever the event code, and
	 * dispatches nothing else for that event.
	 */
	public void onFinished() {
	}

	/**
	 * Typed codes 1400 and 1401 both land here, with the payload ignored.
	 */
	public void onResumed(int id) {
	}

	/**
	 * Typed code 116 passes element 0 of a List array as paths and element 1 as frequentNodes, so
	 * a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public void onTagListsLoaded(int id, List<String> paths,
			List<String> frequentNodes) {
	}

	/**
	 * Typed code 117.
	 */
	public void onStopped(int id) {
	}

	/**
	 * Typed code 106, with the payload cast to Subscribe.
	 */
	public void onSubscribeUpdated(int id, Subscribe subscribe) {
	}

	/**
	 * Typed code 107.
	 */
	public void onSyncStarted(int id) {
	}

	/**
	 * Typed code 115; a null payload arrives as a null msg.
	 */
	public void onMessageReceived(int id, String msg) {
	}

	/**
	 * Typed codes 108 and 109 unpack a SocialNotify: category is the sub code, up is true only for
	 * 109, hasChinese is true when the notify text is non-null, len is the notify count and
	 * content the sender. Example: code 109, sub code 2, text "x", count 5 gives (id, 2, true,
	 * true, 5, sender).
	 */
	public void onProgressUpdated(int id, int category, boolean up,
			boolean hasChinese, int len, Object content) {
	}

	/**
	 * Typed code 113.
	 */
	public void onSubscribeAdded(int id, Subscribe subscribe) {
	}

	/**
	 * Typed code 112.
	 */
	public void onSubscribeRemoved(int id, Subscribe subscribe) {
	}

	/**
	 * Typed code 111.
	 */
	public void onSubscribeLoaded(int id, Subscribe sub) {
	}

	/**
	 * Typed code 3012 reads a SocialNotify: result from its sender as a Boolean, score from extra1
	 * as a Long, signloc from extra2 and discription from extra3; a null sender or extra1 throws
	 * on unboxing.
	 */
	public void onSignInResult(int id, boolean result, long score,
			String signloc, String discription) {
	}

	/**
	 * Typed code 110, with an unchecked cast of the payload.
	 */
	public void onCategoriesSelected(int id, HashSet<DataCategory> selected) {
	}

	/**
	 * Typed code 331 gives isRefresh false and 332 gives true; count is unboxed from an Integer
	 * payload.
	 */
	public void onCountChanged(int id, int count, boolean isRefresh) {
	}

	/**
	 * Typed code 327 gives isRefresh false and 328 gives true.
	 */
	public void onRecommendationsLoaded(int id, List<List<RecomCategory>> list,
			boolean isRefresh) {
	}

	/**
	 * Typed code 322 gives isRefresh false and 323 gives true.
	 */
	public void onSubCenterCategoriesLoaded(int id,
			SubCenterCategory[] categories, boolean isRefresh) {
	}

	/**
	 * Typed code 120: emailUrl is the SocialNotify text, jarray its sender, and emptyOK is false
	 * on that path.
	 */
	public void onJsonListLoaded(int id, String emailUrl,
			List<JSONObject> jarray, boolean emptyOK) {
	}

	/**
	 * Typed code 1651: jsub comes from the SocialNotify extra1 and subs from its sender.
	 */
	public void onSubscribeJsonLoaded(int id, JSONObject jsub,
			List<Subscribe> subs) {
	}

	/**
	 * Typed code 3.
	 */
	public void onDocumentLoaded(int id, PRISDocument doc) {
	}

	/**
	 * Typed codes 405 and 406: the list is the SocialNotify sender, s its text, and b is true only
	 * for 406.
	 */
	public void onSubCenterListLoaded(int id, List<SubCenterCategory> list,
			String s, boolean b) {
	}

	/**
	 * Typed codes 407 and 408 use the same layout, with the sender cast to PRISBaoYue and b true
	 * only for 408.
	 */
	public void onBaoYueLoaded(int id, PRISBaoYue baoYue, String s, boolean b) {
	}

	/**
	 * Typed code 337 fixes the category to DataCategory.Subscribe and 338 to DataCategory.Book.
	 */
	public void onCategoryDocumentLoaded(int id, DataCategory category,
			PRISDocument doc) {
	}

	/**
	 * Reached by typed code 313, and by code 317 in either dispatcher when the sub code is 0, in
	 * which case it runs after any onAtomEntryLoaded call.
	 */
	public void onPaused(int id) {
	}

	/**
	 * Both dispatchers use code 317 but differ: the string path passes isRefresh true and calls
	 * only for an ATOMEntry payload, while the typed path passes false and casts without checking,
	 * so doc may be null there.
	 */
	public void onAtomEntryLoaded(int id, ATOMEntry doc, boolean isRefresh) {
	}

	/**
	 * Typed codes 7, 302 and 309.
	 */
	public void onDocumentPaused(int id, PRISDocument doc) {
	}

	/**
	 * Typed codes 303, 334 and 341.
	 */
	public void onDocumentResumed(int id, PRISDocument doc) {
	}

	/**
	 * Typed codes 304, 312 and 324 give flag false; 316 and 325 give true.
	 */
	public void onDocumentFlagSet(int id, PRISDocument doc, boolean flag) {
	}

	/**
	 * Typed code 305.
	 */
	public void onDocumentCached(int id, PRISDocument doc) {
	}

	/**
	 * Typed code 339, with flag unboxed from a Boolean payload.
	 */
	public void onFlagChanged(int id, boolean flag) {
	}

	/**
	 * Typed code 340, with state unboxed from a Boolean payload.
	 */
	public void onStateChanged(int id, boolean state) {
	}

	/**
	 * Typed code 500 gives checked false and 504 gives true.
	 */
	public void onDocumentChecked(int id, PRISDocument doc, boolean checked) {
	}

	/**
	 * Typed codes 501 and 503.
	 */
	public void onDocumentSaved(int id, PRISDocument doc) {
	}

	/**
	 * Code 505 reaches this from either dispatcher, with only the request code.
	 */
	public void onDocumentCleared(int id) {
	}

	/**
	 * Typed code 502.
	 */
	public void onDocumentUpdated(int id, PRISDocument doc) {
	}

	/**
	 * Typed code 400.
	 */
	public void onFontsLoaded(int id, List<PrisFont> list) {
	}

	/**
	 * Typed code 401 passes the payload as is.
	 */
	public void onObjectChanged(int id, Object object) {
	}

	/**
	 * Typed code 4016.
	 */
	public void onMusicLoaded(int id, MusicInfoBean bean) {
	}

	/**
	 * Code 905 differs by path: the typed one passes the document with updateIndex false, the
	 * string one a null document with updateIndex true, so an override must accept a null doc.
	 */
	public void onDocumentBatchLoaded(int id, PRISDocument doc,
			boolean updateIndex) {
	}

	/**
	 * Typed code 1000: maxCount is the event's sub code, not a value from the payload.
	 */
	public void onCacheResult(int id, int maxCount, PRISCacheResult result) {
	}

	/**
	 * Typed code 1007.
	 */
	public void onStringChanged(int id, String string) {
	}

	/**
	 * Typed code 600 takes info from getUserInfo on a PRISDocument payload, so a null payload
	 * throws before this runs.
	 */
	public void onUserInfoLoaded(int id, UserInfo info) {
	}

	/**
	 * Typed code 104.
	 */
	public void onJsonLoaded(int id, JSONObject json) {
	}

	/**
	 * Typed code 603.
	 */
	public void onObjectRemoved(int id, Object object) {
	}

	/**
	 * Typed code 604.
	 */
	public void onStringUpdated(int id, String string) {
	}

	/**
	 * Typed code 609.
	 */
	public void onStringRemoved(int id, String string) {
	}

	/**
	 * Typed code 608.
	 */
	public void onStringLoaded(int id, String string) {
	}

	/**
	 * Typed code 610.
	 */
	public void onStringSynced(int id, String string) {
	}

	/**
	 * Typed codes 800 and 805 give flag false; 804 and 806 give true.
	 */
	public void onDocumentFlagChanged(int id, PRISDocument doc, boolean flag) {
	}

	/**
	 * Typed codes 801 and 807.
	 */
	public void onDocumentDeleted(int id, PRISDocument doc) {
	}

	/**
	 * Typed codes 802 and 808.
	 */
	public void onDocumentStopped(int id, PRISDocument doc) {
	}

	/**
	 * Typed code 811 gives fromCache false and 812 gives true.
	 */
	public void onCommentsLoaded(int id, NewComments comments, boolean fromCache) {
	}

	/**
	 * Typed code 814.
	 */
	public void onCommentsSubmitted(int id, NewComments comments) {
	}

	/**
	 * Typed code 813.
	 */
	public void onCommentsUpdated(int id, NewComments comments) {
	}

	/**
	 * Typed code 809 gives flag false and 810 gives true.
	 */
	public void onDocumentFlagUpdated(int id, PRISDocument doc, boolean flag) {
	}

	/**
	 * Typed codes 4 and 5.
	 */
	public void onDocumentRefreshed(int id, PRISDocument doc) {
	}

	/**
	 * Typed code 12.
	 */
	public void onJsonUpdated(int id, JSONObject json) {
	}

	/**
	 * Typed code 601.
	 */
	public void onPromptLoaded(int id, AppPromptInfo promptInfo) {
	}

	/**
	 * Typed code 1112.
	 */
	public void onSearchWordsLoaded(int id, LinkedList<SearchWord> list) {
	}

	/**
	 * Typed code 1113.
	 */
	public void onSearchWordLoaded(int id, SearchWord word) {
	}

	/**
	 * Typed code 326 reads a String map: category from key "html", key from "next", and isRefresh
	 * true only when "isrefresh" equals "true" ignoring case, so a missing entry gives false.
	 */
	public void onTextPairLoaded(int id, String category, String key,
			boolean isRefresh) {
	}

	/**
	 * Typed codes 1100 to 1105 pass isRefresh false and 1106 to 1111 pass true, each run covering
	 * the same six customization types in the same order.
	 */
	public void onCustomizedDocumentLoaded(int id, CustomizationType type,
			PRISDocument doc, boolean isRefresh) {
	}

	/**
	 * Typed codes 8 and 901 give flag false, 9 and 903 give true, and 1001 passes a null document
	 * with false.
	 */
	public void onDocumentRemovedFlag(int id, PRISDocument doc, boolean flag) {
	}

	/**
	 * Typed code 1006.
	 */
	public void onBundleLoaded(int id, Bundle bundle) {
	}

	/**
	 * Typed code 1009.
	 */
	public void onIdLoaded(int id) {
	}

	/**
	 * Typed code 1300.
	 */
	public void onDocumentPublished(int id, PRISDocument doc) {
	}

	/**
	 * Typed code 1500.
	 */
	public void onDocumentFinished(int id, PRISDocument doc) {
	}

	/**
	 * Typed code 1501.
	 */
	public void onDocumentMoved(int id, PRISDocument doc) {
	}

	/**
	 * Typed code 1502.
	 */
	public void onDocumentArchived(int id, PRISDocument doc) {
	}

	/**
	 * Typed code 0.
	 */
	public void onDestroyed(int id) {
	}

	/**
	 * Typed code 2200.
	 */
	public void onFeedbackLoaded(int requestCode, PRISFbResultInfo info) {
	}

	/**
	 * Typed code 2201.
	 */
	public void onFeedbackSubmitted(int iRequestCode, PRISFbResultInfo info) {
	}

	/**
	 * Typed code 1600.
	 */
	public void onDocumentReceived(int id, PRISDocument doc) {
	}

	/**
	 * Typed code 1602.
	 */
	public void onObjectSynced(int id, Object object) {
	}

	/**
	 * Typed code 1605.
	 */
	public void onObjectCached(int id, Object object) {
	}

	/**
	 * Typed code 1607.
	 */
	public void onObjectStopped(int id, Object object) {
	}

	/**
	 * Typed codes 1609, 4015 and 4017.
	 */
	public void onObjectFinished(int id, Object object) {
	}

	/**
	 * Typed code 1610.
	 */
	public void onObjectUpdated(int id, Object object) {
	}

	/**
	 * Typed code 1601.
	 */
	public void onObjectPaused(int id, Object object) {
	}

	/**
	 * Typed code 1608.
	 */
	public void onObjectResumed(int id, Object object) {
	}

	/**
	 * Typed codes 1621 and 1622.
	 */
	public void onObjectLoaded(int id, Object object) {
	}

	/**
	 * Typed code 1611.
	 */
	public void onObjectSelected(int id, Object object) {
	}

	/**
	 * Typed codes 1632 and 1639.
	 */
	public void onObjectFailed(int id, Object object) {
	}

	/**
	 * Typed code 1637.
	 */
	public void onObjectCleared(int id, Object object) {
	}

	/**
	 * Typed codes 1615, 1616 and 1618.
	 */
	public void onObjectAdded(int id, Object object) {
	}

	/**
	 * Typed code 1640.
	 */
	public void onObjectDeleted(int id, Object object) {
	}

	/**
	 * Typed code 1624.
	 */
	public void onBundleUpdated(int id, Bundle bundle) {
	}

	/**
	 * Typed code 1625.
	 */
	public void onBundleChanged(int id, Bundle bundle) {
	}

	/**
	 * Typed code 1630.
	 */
	public void onBundleReceived(int id, Bundle bundle) {
	}

	/**
	 * Typed code 1626.
	 */
	public void onBroadcastLoaded(int id, BroadcastData broadcastData) {
	}

	/**
	 * Typed code 1641.
	 */
	public void onObjectStateChanged(int id, Object object) {
	}

	/**
	 * Typed code 700.
	 */
	public void onObjectReset(int id, Object object) {
	}

	/**
	 * String code 1 passes the sub code as objectId and ignores the payload.
	 */
	public void onIndexChanged(int id, int objectId) {
	}

	/**
	 * Typed code 1804; a null payload arrives as a null msg.
	 */
	public void onPushMessageLoaded(int id, UIPushMessage msg) {
	}

	/**
	 * Typed code 2330.
	 */
	public void onTranslationLoaded(int id, PrisTranslation translationEntity) {
	}

	/**
	 * Typed codes 2331 and 2332 read an InformationFlowResult: requestcode is the sub code, info
	 * the total count, backinfo the back count, newinfo the new count, and isrefresh is true only
	 * for 2332.
	 */
	public void onInformationFlowCounted(int id, int requestcode, int info,
			int backinfo, int newinfo, boolean isrefresh) {
	}

	/**
	 * Typed code 3000 passes the SocialNotify sender as the node list.
	 */
	public void onCenterNodesUpdated(int id, List<CenterNode> nodes) {
	}

	/**
	 * Typed code 3001 gives isNext false and 3002 gives true; pinfo is the sender, more is extra1
	 * or null, and totalCount is the notify count.
	 */
	public void onCenterMoreLoaded(int id, List<JSONObject> pinfo, CenterMore more, int totalCount, boolean isNext) {
	}

	/**
	 * Typed code 3003: json is the SocialNotify sender and index its count.
	 */
	public void onJsonIndexLoaded(int id, JSONObject json, int index) {
	}

	/**
	 * Typed code 3004 gives isInsert false and 3005 gives true; state is the notify text.
	 */
	public void onJsonListUpdated(int id, List<JSONObject> list, String state,
			boolean isInsert) {
	}

	/**
	 * Typed code 3006 gives isInsert false and 3007 gives true; state is the notify text.
	 */
	public void onSubscribeListChanged(int id, List<Subscribe> list,
			String state, boolean isInsert) {
	}

	/**
	 * Typed code 4010 passes state from extra3 with isNext false; 4011 passes an empty state with
	 * isNext true. Both take tagId from the text, total from extra1 and page from extra2.
	 */
	public void onSubscribeListPaged(int id, List<Subscribe> list, String tagId,
			long total, int page, String state, boolean isNext) {
	}

	/**
	 * Typed code 4012 passes the SocialNotify sender as the list.
	 */
	public void onChaptersPurchased(int requestcode, List<BuyChapterItem> result) {
	}

	/**
	 * Typed code 4013: balance is the sender and isUnlockChapter is unboxed from extra1.
	 */
	public void onBalanceLoaded(int requestcode, Balance balance, boolean isUnlockChapter) {
	}

	/**
	 * Typed code 4014 unboxes count from the SocialNotify sender.
	 */
	public void onCountUpdated(int id, int count) {
	}

	/**
	 * Typed code 4018.
	 */
	public void onCompleted(int id) {
	}

	/**
	 * Typed code 2320.
	 */
	public void onLocked(int id) {
	}

	/**
	 * Like the other text handlers of this shape, it gets the sub code as objectId and the payload
	 * as key, which is null unless the payload was a String; string code 113 reaches it.
	 */
	public void onTextUpdated(int id, int objectId, String key) {
	}

	/**
	 * String code 112.
	 */
	public void onTextStopped(int id, int objectId, String key) {
	}

	/**
	 * String code 111.
	 */
	public void onTextLiked(int id, int objectId, String key) {
	}

	/**
	 * String code 3012.
	 */
	public void onTextBookmarked(int id, int objectId, String key) {
	}

	/**
	 * String code 115.
	 */
	public void onTextDownloaded(int id, int objectId, String key) {
	}

	/**
	 * String code 116.
	 */
	public void onTextUploaded(int id, int objectId, String key) {
	}

	/**
	 * String code 117.
	 */
	public void onTextUnlocked(int id, int objectId, String key) {
	}

	/**
	 * String codes 108 and 109: a SocialNotify payload gives key from its text and extra from its
	 * sender, any other payload gives the plain string and a null extra; isRefresh is true only
	 * for 109.
	 */
	public void onTextLoadedWithExtra(int id, int objectId, String key, boolean isRefresh, Object extra) {
	}

	/**
	 * String code 331 gives isNext false and 332 gives true.
	 */
	public void onTextPaged(int id, int objectId, String key, boolean isNext) {
	}

	/**
	 * String code 327 gives isRefresh false and 328 gives true.
	 */
	public void onTextLoaded(int id, int objectId, String key, boolean isRefresh) {
	}

	/**
	 * String code 322 gives isNext false and 323 gives true.
	 */
	public void onTextSearched(int id, int objectId, String key, boolean isNext) {
	}

	/**
	 * String code 3.
	 */
	public void onTextTagged(int id, int objectId, String key) {
	}

	/**
	 * String code 120, which always passes isDelete false.
	 */
	public void onTextFiltered(int id, int objectId, String key, boolean isDelete) {
	}

	/**
	 * String code 1651.
	 */
	public void onTextChanged(int id, int objectId, String key) {
	}

	/**
	 * String code 405 gives isNext false and 406 gives true.
	 */
	public void onTextSwitched(int id, int objectId, String key, boolean isNext) {
	}

	/**
	 * String code 407 gives isDelete false and 408 gives true.
	 */
	public void onTextHighlighted(int id, int objectId, String key, boolean isDelete) {
	}

	/**
	 * String code 337 fixes the category to DataCategory.Subscribe and 338 to DataCategory.Book.
	 */
	public void onCategoryTextLoaded(int id, DataCategory category,
			int objectId, String key) {
	}

	/**
	 * String codes 7, 302 and 309 with any sub code except -100.
	 */
	public void onTextIndexed(int id, int objectId, String key) {
	}

	/**
	 * String codes 7, 302 and 309 when the sub code is -100.
	 */
	public void onTextSorted(int id, int objectId, String key) {
	}

	/**
	 * String codes 303 and 341 with any sub code except -101.
	 */
	public void onTextRenamed(int id, int objectId, String key) {
	}

	/**
	 * String codes 303 and 341 when the sub code is -101.
	 */
	public void onTextExported(int id, int objectId, String key) {
	}

	/**
	 * String code 305.
	 */
	public void onTextHidden(int id, int objectId, String key) {
	}

	/**
	 * String code 339.
	 */
	public void onTextMoved(int id, int objectId, String key) {
	}

	/**
	 * String code 340.
	 */
	public void onTextGrouped(int id, int objectId, String key) {
	}

	/**
	 * String codes 304, 312 and 324 give isDelete false; 316 and 325 give true.
	 */
	public void onTextUnhighlighted(int id, int objectId, String key, boolean isDelete) {
	}

	/**
	 * String code 500 gives isDelete false and 504 gives true.
	 */
	public void onTextDeselected(int id, int objectId, String key, boolean isDelete) {
	}

	/**
	 * String codes 501 and 503.
	 */
	public void onTextCopied(int id, int objectId, String key) {
	}

	/**
	 * String code 502.
	 */
	public void onTextPrinted(int id, int objectId, String key) {
	}

	/**
	 * String code 400.
	 */
	public void onTextAdded(int id, int objectId, String key) {
	}

	/**
	 * String code 401.
	 */
	public void onTextCached(int id, int objectId, String key) {
	}

	/**
	 * String code 4016 casts the payload to MusicInfoBean; since a String can never be one, key is
	 * always null here, and bean is null only for a null payload.
	 */
	public void onTextWithMusic(int id, int objectId, String key, MusicInfoBean bean) {
	}

	/**
	 * String code 1000.
	 */
	public void onTextFlagged(int id, int objectId, String key) {
	}

	/**
	 * String code 1007.
	 */
	public void onTextStarted(int id, int objectId, String key) {
	}

	/**
	 * String code 600.
	 */
	public void onTextFinished(int id, int objectId, String key) {
	}

	/**
	 * String code 104.
	 */
	public void onTextResumed(int id, int objectId, String key) {
	}

	/**
	 * String code 603.
	 */
	public void onTextTranslated(int id, int objectId, String key) {
	}

	/**
	 * String code 604.
	 */
	public void onTextSummarized(int id, int objectId, String key) {
	}

	/**
	 * String code 609.
	 */
	public void onTextFailed(int id, int objectId, String key) {
	}

	/**
	 * String code 608.
	 */
	public void onTextLinked(int id, int objectId, String key) {
	}

	/**
	 * String code 610.
	 */
	public void onTextAnnotated(int id, int objectId, String key) {
	}

	/**
	 * String codes 800 and 805 give isDelete false; 804 and 806 give true.
	 */
	public void onTextMerged(int id, int objectId, String key, boolean isDelete) {
	}

	/**
	 * String codes 801 and 807.
	 */
	public void onTextSubscribed(int id, int objectId, String key) {
	}

	/**
	 * String codes 802 and 808.
	 */
	public void onTextCancelled(int id, int objectId, String key) {
	}

	/**
	 * String code 809 gives enabled false and 810 gives true.
	 */
	public void onTextToggled(int id, int objectId, String key, boolean enabled) {
	}

	/**
	 * String code 811 gives marked false and 812 gives true.
	 */
	public void onTextMarked(int id, int objectId, String key, boolean marked) {
	}

	/**
	 * String code 814.
	 */
	public void onTextWarned(int id, int objectId, String key) {
	}

	/**
	 * String code 813.
	 */
	public void onTextRetried(int id, int objectId, String key) {
	}

	/**
	 * String codes 4 and 5.
	 */
	public void onTextExpired(int id, int objectId, String key) {
	}

	/**
	 * String code 12.
	 */
	public void onTextLocked(int id, int objectId, String key) {
	}

	/**
	 * String code 601.
	 */
	public void onTextImported(int id, int objectId, String key) {
	}

	/**
	 * String codes 1100 to 1111 mirror the typed mapping of onCustomizedDocumentLoaded, with
	 * isRefresh true for 1106 to 1111.
	 */
	public void onCustomizedTextLoaded(int id, int objectId,
			CustomizationType type, String key, boolean isRefresh) {
	}

	/**
	 * String code 1113.
	 */
	public void onTextNoted(int id, int objectId, String key) {
	}

	/**
	 * String code 326.
	 */
	public void onTextBlocked(int id, int objectId, String key) {
	}

	/**
	 * String codes 8 and 901 give isRefresh false, 9 and 903 give true, and 1001 passes a null key
	 * with false even for a String payload.
	 */
	public void onTextReloaded(int id, int objectId, String key, boolean isRefresh) {
	}

	/**
	 * String code 1006 always passes a null key.
	 */
	public void onTextUnblocked(int id, int objectId, String key) {
	}

	/**
	 * String code 1009 always passes a null key.
	 */
	public void onTextSynced(int id, int objectId, String key) {
	}

	/**
	 * String code 1300.
	 */
	public void onTextCategorized(int id, int objectId, String key) {
	}

	/**
	 * String code 1500.
	 */
	public void onTextLabeled(int id, int objectId, String key) {
	}

	/**
	 * String code 1501.
	 */
	public void onTextRated(int id, int objectId, String key) {
	}

	/**
	 * String code 1502.
	 */
	public void onTextRefreshed(int id, int objectId, String key) {
	}

	/**
	 * String code 0.
	 */
	public void onTextUnhidden(int id, int objectId, String key) {
	}

	/**
	 * String codes 6, 402, 403, 404 and 2321 always pass (null, null, true). The typed path passes
	 * isPaused true only for a null payload: a String payload becomes key with a null category,
	 * and any other payload supplies the first two elements of a String array.
	 */
	public void onTextPairUpdated(int id, String category, String key,
			boolean isPaused) {
	}

	/**
	 * String code 2200.
	 */
	public void onTextSelected(int id, int objectId, String key) {
	}

	/**
	 * String code 2201.
	 */
	public void onTextQuoted(int id, int objectId, String key) {
	}

	/**
	 * String code 1600.
	 */
	public void onTextRemoved(int id, int objectId, String key) {
	}

	/**
	 * The object-count handlers get the sub code as objectId and the raw payload rather than the
	 * extracted string; this one is reached by string code 1602.
	 */
	public void onObjectCountRefreshed(int id, int objectId, Object object) {
	}

	/**
	 * String code 1605.
	 */
	public void onTextPaused(int id, int objectId, String key) {
	}

	/**
	 * String code 1607.
	 */
	public void onObjectCountChanged(int id, int objectId, Object object) {
	}

	/**
	 * String code 1608.
	 */
	public void onObjectCountStarted(int id, int objectId, Object object) {
	}

	/**
	 * String codes 1621 and 1622.
	 */
	public void onObjectCountAdded(int id, int objectId, Object object) {
	}

	/**
	 * String codes 1609, 4015 and 4017.
	 */
	public void onObjectCountPaused(int id, int objectId, Object object) {
	}

	/**
	 * String code 1610.
	 */
	public void onObjectCountLoaded(int id, int objectId, Object object) {
	}

	/**
	 * String code 1601.
	 */
	public void onTextDeleted(int id, int objectId, String key) {
	}

	/**
	 * String code 1611.
	 */
	public void onObjectCountResumed(int id, int objectId, Object object) {
	}

	/**
	 * String codes 1632 and 1639.
	 */
	public void onObjectCountFailed(int id, int objectId, Object object) {
	}

	/**
	 * String code 1640.
	 */
	public void onObjectCountStopped(int id, int objectId, Object object) {
	}

	/**
	 * String code 1637.
	 */
	public void onObjectCountCancelled(int id, int objectId, Object object) {
	}

	/**
	 * String codes 1615, 1616 and 1618.
	 */
	public void onObjectCountFinished(int id, int objectId, Object object) {
	}

	/**
	 * String code 1624.
	 */
	public void onObjectCountExpired(int id, int objectId, Object object) {
	}

	/**
	 * String code 1630.
	 */
	public void onObjectCountUpdated(int id, int objectId, Object object) {
	}

	/**
	 * String code 700.
	 */
	public void onObjectCountRemoved(int id, int objectId, Object object) {
	}

	/**
	 * String code 1641.
	 */
	public void onObjectCountSynced(int id, int objectId, Object object) {
	}

	/**
	 * String code 2320.
	 */
	public void onObjectCountReset(int id, int objectId, Object object) {
	}

	/**
	 * Codes 103 and 904 reach this from both dispatchers: the string path passes isTrue true and
	 * the typed path false.
	 */
	public void onFlagSet(int id, boolean isTrue) {
	}

	/**
	 * Typed code 118.
	 */
	public void onUnlocked(int id) {
	}

	/**
	 * String code 118.
	 */
	public void onTextCleared(int id, int objectId, String key) {
	}

	/**
	 * String code 2330.
	 */
	public void onWarned(int id) {
	}

	/**
	 * String code 2331 gives flag false and 2332 gives true.
	 */
	public void onFlagUpdated(int id, boolean flag) {
	}

	/**
	 * Typed codes 2333 and 2334: phase is the sub code and backGround is true only for 2334.
	 */
	public void onBookNewsLoaded(int id, int phase,
			BookNews newsinfo, boolean backGround) {
	}

	/**
	 * String code 2333 gives enabled false and 2334 gives true.
	 */
	public void onIndexSet(int id, int objectId, boolean enabled) {
	}

	/**
	 * Typed code 2335: obj is the SocialNotify sender and tag its text.
	 */
	public void onObjectTextLoaded(int id, Object obj, String tag) {
	}

	/**
	 * Typed code 2341.
	 */
	public void onApkBound(int id, BoundApk boundApk) {
	}

	/**
	 * String code 2341.
	 */
	public void onCountReset(int id, int objectId) {
	}

	/**
	 * Typed code 2351.
	 */
	public void onPromptUpdated(int id, AppPromptInfo promptInfo) {
	}

	/**
	 * String code 2351.
	 */
	public void onCountCancelled(int id, int objectId) {
	}

	/**
	 * String code 3000.
	 */
	public void onCountFinished(int id, int objectId) {
	}

	/**
	 * String code 3001 gives isAdd false and 3002 gives true; the requestCode parameter receives
	 * the event's sub code.
	 */
	public void onIndexFlagChanged(int id, int requestCode, boolean isAdd) {
	}

	/**
	 * String code 3003.
	 */
	public void onCountFailed(int id, int objectId) {
	}

	/**
	 * String code 3004 gives result false and 3005 gives true.
	 */
	public void onIndexAdded(int id, int objectId, boolean result) {
	}

	/**
	 * String code 3006 gives result false and 3007 gives true.
	 */
	public void onIndexRemoved(int id, int objectId, boolean result) {
	}

	/**
	 * String code 4010 gives added false and 4011 gives true.
	 */
	public void onIndexUpdated(int id, int objectId, boolean added) {
	}

	/**
	 * String code 4012.
	 */
	public void onCountStarted(int id, int objectId) {
	}

	/**
	 * String code 4014.
	 */
	public void onCountExpired(int id, int objectId) {
	}

	/**
	 * String code 4013.
	 */
	public void onCountAdded(int id, int objectId) {
	}

	/**
	 * String code 4018.
	 */
	public void onLoadFinished(int id) {
	}

	/**
	 * Typed code 4004.
	 */
	public void onSubscribeSynced(int id, Subscribe subscribe) {
	}

	/**
	 * Typed code 4005.
	 */
	public void onSubscribeDeleted(int requestCode, Subscribe sub) {
	}

	/**
	 * Typed code 4019; a null payload arrives as a null list.
	 */
	public void onSearchResultsLoaded(int id, List<TextSearchInfo> results) {
	}

	/**
	 * Typed code 4020: str1 comes from the SocialNotify sender and str2 from extra1.
	 */
	public void onStringPairLoaded(int id, String str1, String str2) {
	}

	/**
	 * String code 4020.
	 */
	public void onCountRemoved(int id, int objectId) {
	}

	public void onEnded() {
	}

	/**
	 * Maps an event code to a text-style handler, passing the sub code as objectId and the payload
	 * as optional text. A few cases pass the raw payload or fixed values instead, and codes with
	 * no case fall to default and are dropped.
	 */
	private void dispatchStringEvent(final int what, final int requestCode, final int subCode, Object obj) {
		// This check runs before the event code is read, so sub code 20403 with any event code,
		// even one with no case below, yields only onFinished.
		if (subCode == 20403) {
			onFinished();
			return;
		}

		String str = null;
		// Only a String payload becomes str; any other payload, null included, leaves str null, so
		// every handler fed str must accept null.
		if (obj != null && (obj instanceof String)) {
			str = (String)obj;
		}

		switch (what) {
		case 0:
			onTextUnhidden(requestCode, subCode, str);
			break;
		case 1:
			onIndexChanged(requestCode, subCode);
			break;
		case 3:
			onTextTagged(requestCode, subCode, str);
			break;
		case 4:
		case 5:
			onTextExpired(requestCode, subCode, str);
			break;
		case 6:
		case 402:
		case 403:
		case 404:
		case 2321:
			// These five codes ignore both the payload and the sub code.
			onTextPairUpdated(requestCode, null, null, true);
			break;
		case 7:
		case 302:
		case 309:
			// Example: code 302 with sub code -100 goes to onTextSorted, while sub code 0 goes to
			// onTextIndexed. The break inside the if stops control from reaching the onTextIndexed
			// call as well.
			if (subCode == -100) {
				onTextSorted(requestCode, subCode, str);
				break;
			}
			onTextIndexed(requestCode, subCode, str);
			break;
		case 8:
		case 901:
			// Codes 8 and 901 share this call; 9 and 903 below differ only in passing true.
			onTextReloaded(requestCode, subCode, str, false);
			break;
		case 9:
		case 903:
			onTextReloaded(requestCode, subCode, str, true);
			break;
		case 12:
			onTextLocked(requestCode, subCode, str);
			break;
		case 103:
		case 904:
			// The typed dispatcher sends the same two codes to onFlagSet with false, so the flag
			// tells an override which path delivered the event.
			onFlagSet(requestCode, true);
			break;
		case 104:
			onTextResumed(requestCode, subCode, str);
			break;
		case 108:
		case 109:
			// A SocialNotify payload is unpacked into text and sender; otherwise the plain string
			// goes through with no extra. Example: code 109 with payload "a" gives
			// onTextLoadedWithExtra(req, sub, "a", true, null).
			if (obj != null && obj instanceof SocialNotify) {
				final SocialNotify notify = (SocialNotify)obj;
				onTextLoadedWithExtra(requestCode, subCode, notify.getText(), what == 109, notify.getSender());
				break;
			}
			onTextLoadedWithExtra(requestCode, subCode, str, what == 109, null);
			break;
		case 111:
			onTextLiked(requestCode, subCode, str);
			break;
		case 112:
			onTextStopped(requestCode, subCode, str);
			break;
		case 113:
			onTextUpdated(requestCode, subCode, str);
			break;
		case 115:
			onTextDownloaded(requestCode, subCode, str);
			break;
		case 116:
			onTextUploaded(requestCode, subCode, str);
			break;
		case 117:
			onTextUnlocked(requestCode, subCode, str);
			break;
		case 118:
			onTextCleared(requestCode, subCode, str);
			break;
		case 120:
			onTextFiltered(requestCode, subCode, str, false);
			break;
		case 303:
		case 341:
			// Example: code 341 with sub code -101 goes to onTextExported, and any other sub code
			// to onTextRenamed.
			if (subCode == -101) {
				onTextExported(requestCode, subCode, str);
				break;
			}
			onTextRenamed(requestCode, subCode, str);
			break;
		case 304:
		case 312:
		case 324:
			onTextUnhighlighted(requestCode, subCode, str, false);
			break;
		case 305:
			onTextHidden(requestCode, subCode, str);
			break;
		case 316:
		case 325:
			onTextUnhighlighted(requestCode, subCode, str, true);
			break;
		case 317:
			// Both calls can fire for one event, in this order: an ATOMEntry payload with sub code
			// 0 gives onAtomEntryLoaded then onPaused, and any other payload with sub code 0 gives
			// only onPaused.
			if (obj != null && obj instanceof ATOMEntry) {
				onAtomEntryLoaded(requestCode, (ATOMEntry)obj, true);
			}
			if (subCode == 0) {
				onPaused(requestCode);
			}
			break;
		case 322:
			onTextSearched(requestCode, subCode, str, false);
			break;
		case 323:
			onTextSearched(requestCode, subCode, str, true);
			break;
		case 326:
			onTextBlocked(requestCode, subCode, str);
			break;
		case 327:
			onTextLoaded(requestCode, subCode, str, false);
			break;
		case 328:
			onTextLoaded(requestCode, subCode, str, true);
			break;
		case 331:
			onTextPaged(requestCode, subCode, str, false);
			break;
		case 332:
			onTextPaged(requestCode, subCode, str, true);
			break;
		case 337:
			// The category is fixed by the event code, while objectId is still the sub code.
			onCategoryTextLoaded(requestCode, DataCategory.Subscribe, subCode, str);
			break;
		case 338:
			onCategoryTextLoaded(requestCode, DataCategory.Book, subCode, str);
			break;
		case 339:
			onTextMoved(requestCode, subCode, str);
			break;
		case 340:
			onTextGrouped(requestCode, subCode, str);
			break;
		case 400:
			onTextAdded(requestCode, subCode, str);
			break;
		case 401:
			onTextCached(requestCode, subCode, str);
			break;
		case 405:
			onTextSwitched(requestCode, subCode, str, false);
			break;
		case 406:
			onTextSwitched(requestCode, subCode, str, true);
			break;
		case 407:
			onTextHighlighted(requestCode, subCode, str, false);
			break;
		case 408:
			onTextHighlighted(requestCode, subCode, str, true);
			break;
		case 500:
			onTextDeselected(requestCode, subCode, str, false);
			break;
		case 501:
		case 503:
			onTextCopied(requestCode, subCode, str);
			break;
		case 502:
			onTextPrinted(requestCode, subCode, str);
			break;
		case 504:
			onTextDeselected(requestCode, subCode, str, true);
			break;
		case 505:
			onDocumentCleared(requestCode);
			break;
		case 600:
			onTextFinished(requestCode, subCode, str);
			break;
		case 601:
			onTextImported(requestCode, subCode, str);
			break;
		case 603:
			onTextTranslated(requestCode, subCode, str);
			break;
		case 604:
			onTextSummarized(requestCode, subCode, str);
			break;
		case 608:
			onTextLinked(requestCode, subCode, str);
			break;
		case 609:
			onTextFailed(requestCode, subCode, str);
			break;
		case 610:
			onTextAnnotated(requestCode, subCode, str);
			break;
		case 700:
			// Passes the raw payload, so non-string payloads still reach the object-count
			// handlers.
			onObjectCountRemoved(requestCode, subCode, obj);
			break;
		case 800:
		case 805:
			onTextMerged(requestCode, subCode, str, false);
			break;
		case 801:
		case 807:
			onTextSubscribed(requestCode, subCode, str);
			break;
		case 802:
		case 808:
			onTextCancelled(requestCode, subCode, str);
			break;
		case 804:
		case 806:
			onTextMerged(requestCode, subCode, str, true);
			break;
		case 809:
			onTextToggled(requestCode, subCode, str, false);
			break;
		case 810:
			onTextToggled(requestCode, subCode, str, true);
			break;
		case 811:
			onTextMarked(requestCode, subCode, str, false);
			break;
		case 812:
			onTextMarked(requestCode, subCode, str, true);
			break;
		case 813:
			onTextRetried(requestCode, subCode, str);
			break;
		case 814:
			onTextWarned(requestCode, subCode, str);
			break;
		case 905:
			// The payload is ignored here; a null document always goes out with updateIndex true.
			onDocumentBatchLoaded(requestCode, null, true);
			break;
		case 1000:
			onTextFlagged(requestCode, subCode, str);
			break;
		case 1001:
			// Codes 1001, 1006 and 1009 pass a null key even when the payload is a String.
			onTextReloaded(requestCode, subCode, null, false);
			break;
		case 1006:
			onTextUnblocked(requestCode, subCode, null);
			break;
		case 1007:
			onTextStarted(requestCode, subCode, str);
			break;
		case 1009:
			onTextSynced(requestCode, subCode, null);
			break;
		case 1100:
			// Codes 1100 to 1105 pass isRefresh false and 1106 to 1111 pass true; code 1100+n and
			// 1106+n share a customization type.
			onCustomizedTextLoaded(requestCode, subCode, CustomizationType.Normal, str, false);
			break;
		case 1101:
			onCustomizedTextLoaded(requestCode, subCode, CustomizationType.SinaMblog, str, false);
			break;
		case 1102:
			onCustomizedTextLoaded(requestCode, subCode, CustomizationType.NetEaseMblog, str, false);
			break;
		case 1103:
			onCustomizedTextLoaded(requestCode, subCode, CustomizationType.RSS, str, false);
			break;
		case 1104:
			onCustomizedTextLoaded(requestCode, subCode, CustomizationType.QQZone, str, false);
			break;
		case 1105:
			onCustomizedTextLoaded(requestCode, subCode, CustomizationType.WeiXinPublic, str, false);
			break;
		case 1106:
			onCustomizedTextLoaded(requestCode, subCode, CustomizationType.Normal, str, true);
			break;
		case 1107:
			onCustomizedTextLoaded(requestCode, subCode, CustomizationType.SinaMblog, str, true);
			break;
		case 1108:
			onCustomizedTextLoaded(requestCode, subCode, CustomizationType.NetEaseMblog, str, true);
			break;
		case 1109:
			onCustomizedTextLoaded(requestCode, subCode, CustomizationType.RSS, str, true);
			break;
		case 1110:
			onCustomizedTextLoaded(requestCode, subCode, CustomizationType.QQZone, str, true);
			break;
		case 1111:
			onCustomizedTextLoaded(requestCode, subCode, CustomizationType.WeiXinPublic, str, true);
			break;
		case 1113:
			onTextNoted(requestCode, subCode, str);
			break;
		case 1300:
			onTextCategorized(requestCode, subCode, str);
			break;
		case 1500:
			onTextLabeled(requestCode, subCode, str);
			break;
		case 1501:
			onTextRated(requestCode, subCode, str);
			break;
		case 1502:
			onTextRefreshed(requestCode, subCode, str);
			break;
		case 1600:
			onTextRemoved(requestCode, subCode, str);
			break;
		case 1601:
			onTextDeleted(requestCode, subCode, str);
			break;
		case 1602:
			onObjectCountRefreshed(requestCode, subCode, obj);
			break;
		case 1605:
			onTextPaused(requestCode, subCode, str);
			break;
		case 1607:
			onObjectCountChanged(requestCode, subCode, obj);
			break;
		case 1608:
			onObjectCountStarted(requestCode, subCode, obj);
			break;
		case 1609:
		case 4015:
		case 4017:
			onObjectCountPaused(requestCode, subCode, obj);
			break;
		case 1610:
			onObjectCountLoaded(requestCode, subCode, obj);
			break;
		case 1611:
			onObjectCountResumed(requestCode, subCode, obj);
			break;
		case 1615:
		case 1616:
		case 1618:
			onObjectCountFinished(requestCode, subCode, obj);
			break;
		case 1621:
		case 1622:
			onObjectCountAdded(requestCode, subCode, obj);
			break;
		case 1624:
			onObjectCountExpired(requestCode, subCode, obj);
			break;
		case 1630:
			onObjectCountUpdated(requestCode, subCode, obj);
			break;
		case 1632:
		case 1639:
			onObjectCountFailed(requestCode, subCode, obj);
			break;
		case 1637:
			onObjectCountCancelled(requestCode, subCode, obj);
			break;
		case 1640:
			onObjectCountStopped(requestCode, subCode, obj);
			break;
		case 1641:
			onObjectCountSynced(requestCode, subCode, obj);
			break;
		case 1651:
			onTextChanged(requestCode, subCode, str);
			break;
		case 2200:
			onTextSelected(requestCode, subCode, str);
			break;
		case 2201:
			onTextQuoted(requestCode, subCode, str);
			break;
		case 2320:
			onObjectCountReset(requestCode, subCode, obj);
			break;
		case 2330:
			onWarned(requestCode);
			break;
		case 2331:
		case 2332:
			// Example: code 2332 gives flag true and 2331 gives false.
			onFlagUpdated(requestCode, what == 2332);
			break;
		case 2333:
		case 2334:
			// Example: code 2334 gives enabled true and 2333 gives false, with the sub code as
			// objectId.
			onIndexSet(requestCode, subCode, what == 2334);
			break;
		case 2341:
			onCountReset(requestCode, subCode);
			break;
		case 2351:
			onCountCancelled(requestCode, subCode);
			break;
		case 3000:
			onCountFinished(requestCode, subCode);
			break;
		case 3001:
			onIndexFlagChanged(requestCode, subCode, false);
			break;
		case 3002:
			onIndexFlagChanged(requestCode, subCode, true);
			break;
		case 3003:
			onCountFailed(requestCode, subCode);
			break;
		case 3004:
			onIndexAdded(requestCode, subCode, false);
			break;
		case 3005:
			onIndexAdded(requestCode, subCode, true);
			break;
		case 3006:
			onIndexRemoved(requestCode, subCode, false);
			break;
		case 3007:
			onIndexRemoved(requestCode, subCode, true);
			break;
		case 3012:
			onTextBookmarked(requestCode, subCode, str);
			break;
		case 4010:
			onIndexUpdated(requestCode, subCode, false);
			break;
		case 4011:
			onIndexUpdated(requestCode, subCode, true);
			break;
		case 4012:
			onCountStarted(requestCode, subCode);
			break;
		case 4013:
			onCountAdded(requestCode, subCode);
			break;
		case 4014:
			onCountExpired(requestCode, subCode);
			break;
		case 4016:
			// The payload must be a MusicInfoBean or null, or the cast throws ClassCastException
			// before the handler runs.
			onTextWithMusic(requestCode, subCode, str, (MusicInfoBean)obj);
			break;
		case 4018:
			onLoadFinished(requestCode);
			break;
		case 4020:
			onCountRemoved(requestCode, subCode);
			break;
		// Codes not listed, such as 13, reach no handler from this path.
		default:
			break;
		}
	}

	/**
	 * Casts the payload to the type each code expects and passes it on. A payload of the wrong
	 * type throws ClassCastException before the handler runs, and cases that unbox or call methods
	 * on the payload also need it non-null. Codes not listed are dropped.
	 */
	private void dispatchTypedEvent(final int what, final int requestCode, final int subCode, Object obj) {
		switch (what) {
		case 0:
			onDestroyed(requestCode);
			break;
		case 1:
			// Unboxing needs a non-null Integer payload.
			onStatusChanged(requestCode, ((Integer)obj).intValue());
			break;
		case 3:
			onDocumentLoaded(requestCode, (PRISDocument)obj);
			break;
		case 4:
		case 5:
			onDocumentRefreshed(requestCode, (PRISDocument)obj);
			break;
		case 6:
		case 402:
		case 403:
		case 404:
		case 2321:
			// Three payload shapes are accepted: null gives (null, null, true), a String becomes
			// key with a null category, and anything else is read as a String array.
			if (obj != null) {
			    if (obj instanceof String) {
                    onTextPairUpdated(requestCode, null, (String)obj, false);
                }
			    else {
                    // A non-null, non-String payload must be a String array of at least two
                    // elements.
                    String[] strarr = (String[])obj;
                    onTextPairUpdated(requestCode, strarr[0], strarr[1], false);
                }
			}
			else {
			    onTextPairUpdated(requestCode, null, null, true);
			}
			break;
		case 7:
		case 302:
		case 309:
			onDocumentPaused(requestCode, (PRISDocument)obj);
			break;
		case 8:
		case 901:
			onDocumentRemovedFlag(requestCode, (PRISDocument)obj, false);
			break;
		case 9:
		case 903:
			onDocumentRemovedFlag(requestCode, (PRISDocument)obj, true);
			break;
		case 12:
			onJsonUpdated(requestCode, (JSONObject)obj);
			break;
		case 13:
			onLoadStarted(requestCode);
			break;
		case 103:
		case 904:
			// Passes false, where the string dispatcher passes true for the same codes.
			onFlagSet(requestCode, false);
			break;
		case 104:
			onJsonLoaded(requestCode, (JSONObject)obj);
			break;
		case 106:
			onSubscribeUpdated(requestCode, (Subscribe)obj);
			break;
		case 107:
			onSyncStarted(requestCode);
			break;
		case 108:
		case 109: {
			final SocialNotify notify = (SocialNotify)obj;
			// The notify must be non-null; only the presence of its text is passed on, not the
			// text itself.
			onProgressUpdated(requestCode, subCode, what == 109, notify.getText() != null, notify.getCount(), notify.getSender());
			break;
		}
		case 110:
			onCategoriesSelected(requestCode, (HashSet<DataCategory>)obj);
			break;
		case 111:
			onSubscribeLoaded(requestCode, (Subscribe)obj);
			break;
		case 112:
			onSubscribeRemoved(requestCode, (Subscribe)obj);
			break;
		case 113:
			onSubscribeAdded(requestCode, (Subscribe)obj);
			break;
		case 115:
			onMessageReceived(requestCode, (String)obj);
			break;
		case 116: {
			// Raw-array cast: the element types are not checked until the handler uses the lists.
			List[] lst = (List[])obj;
			onTagListsLoaded(requestCode, lst[0], lst[1]);
			break;
		}
		case 117:
			onStopped(requestCode);
			break;
		case 118:
			onUnlocked(requestCode);
			break;
		case 120: {
			SocialNotify notify = (SocialNotify)obj;
			// The sender is cast unchecked to a list of JSONObject.
			onJsonListLoaded(requestCode, notify.getText(), (List<JSONObject>)notify.getSender(), false);
			break;
		}
		case 303:
		case 334:
		case 341:
			onDocumentResumed(requestCode, (PRISDocument)obj);
			break;
		case 304:
		case 312:
		case 324:
			onDocumentFlagSet(requestCode, (PRISDocument)obj, false);
			break;
		case 305:
			onDocumentCached(requestCode, (PRISDocument)obj);
			break;
		case 313:
			onPaused(requestCode);
			break;
		case 316:
		case 325:
			onDocumentFlagSet(requestCode, (PRISDocument)obj, true);
			break;
		case 317:
			// Unlike the string path, this casts without an instanceof check; onPaused still
			// follows when the sub code is 0.
			onAtomEntryLoaded(requestCode, (ATOMEntry)obj, false);
			if (subCode == 0) {
				onPaused(requestCode);
			}
			break;
		case 322:
			onSubCenterCategoriesLoaded(requestCode, (SubCenterCategory[])obj, false);
			break;
		case 323:
			onSubCenterCategoriesLoaded(requestCode, (SubCenterCategory[])obj, true);
			break;
		case 326: {
			HashMap<String, String> dat = (HashMap<String, String>)obj;
			// Boolean.valueOf maps "TRUE" or "true" to true and any other value, or a missing
			// entry, to false; the map itself must be non-null.
			onTextPairLoaded(requestCode, dat.get("html"), dat.get("next"), 
					Boolean.valueOf(dat.get("isrefresh")).booleanValue());
			break;
		}
		case 327:
			onRecommendationsLoaded(requestCode, (List<List<RecomCategory>>)obj, false);
			break;
		case 328:
			onRecommendationsLoaded(requestCode, (List<List<RecomCategory>>)obj, true);
			break;
		case 331:
			onCountChanged(requestCode, ((Integer)obj).intValue(), false);
			break;
		case 332:
			onCountChanged(requestCode, ((Integer)obj).intValue(), true);
			break;
		case 337:
			onCategoryDocumentLoaded(requestCode, DataCategory.Subscribe, (PRISDocument)obj);
			break;
		case 338:
			onCategoryDocumentLoaded(requestCode, DataCategory.Book, (PRISDocument)obj);
			break;
		case 339:
			onFlagChanged(requestCode, ((Boolean)obj).booleanValue());
			break;
		case 340:
			onStateChanged(requestCode, ((Boolean)obj).booleanValue());
			break;
		case 400:
			onFontsLoaded(requestCode, (List<PrisFont>)obj);
			break;
		case 401:
			onObjectChanged(requestCode, obj);
			break;
		case 405:
		case 406: {
			SocialNotify notify = (SocialNotify)obj;
			// The list is the notify sender and the string its text; only 406 sets the flag.
			onSubCenterListLoaded(requestCode, (List<SubCenterCategory>)notify.getSender(), notify.getText(), what == 406);
			break;
		}
		case 407:
		case 408: {
			SocialNotify notify = (SocialNotify)obj;
			onBaoYueLoaded(requestCode, (PRISBaoYue)notify.getSender(), notify.getText(), what == 408);
			break;
		}
		case 500:
			onDocumentChecked(requestCode, (PRISDocument)obj, false);
			break;
		case 501:
		case 503:
			onDocumentSaved(requestCode, (PRISDocument)obj);
			break;
		case 502:
			onDocumentUpdated(requestCode, (PRISDocument)obj);
			break;
		case 504:
			onDocumentChecked(requestCode, (PRISDocument)obj, true);
			break;
		case 505:
			onDocumentCleared(requestCode);
			break;
		case 600:
			// Calls getUserInfo on the payload, so a null payload throws here.
			onUserInfoLoaded(requestCode, ((PRISDocument)obj).getUserInfo());
			break;
		case 601:
			onPromptLoaded(requestCode, (AppPromptInfo)obj);
			break;
		case 603:
			onObjectRemoved(requestCode, obj);
			break;
		case 604:
			onStringUpdated(requestCode, (String)obj);
			break;
		case 608:
			onStringLoaded(requestCode, (String)obj);
			break;
		case 609:
			onStringRemoved(requestCode, (String)obj);
			break;
		case 610:
			onStringSynced(requestCode, (String)obj);
			break;
		case 700:
			onObjectReset(requestCode, obj);
			break;
		case 800:
		case 805:
			onDocumentFlagChanged(requestCode, (PRISDocument)obj, false);
			break;
		case 801:
		case 807:
			onDocumentDeleted(requestCode, (PRISDocument)obj);
			break;
		case 802:
		case 808:
			onDocumentStopped(requestCode, (PRISDocument)obj);
			break;
		case 804:
		case 806:
			onDocumentFlagChanged(requestCode, (PRISDocument)obj, true);
			break;
		case 809:
			onDocumentFlagUpdated(requestCode, (PRISDocument)obj, false);
			break;
		case 810:
			onDocumentFlagUpdated(requestCode, (PRISDocument)obj, true);
			break;
		case 811:
			onCommentsLoaded(requestCode, (NewComments)obj, false);
			break;
		case 812:
			onCommentsLoaded(requestCode, (NewComments)obj, true);
			break;
		case 813:
			onCommentsUpdated(requestCode, (NewComments)obj);
			break;
		case 814:
			onCommentsSubmitted(requestCode, (NewComments)obj);
			break;
		case 905:
			onDocumentBatchLoaded(requestCode, (PRISDocument)obj, false);
			break;
		case 1000:
			// The sub code is passed as maxCount.
			onCacheResult(requestCode, subCode, (PRISCacheResult)obj);
			break;
		case 1001:
			// Passes a null document whatever the payload.
			onDocumentRemovedFlag(requestCode, null, false);
			break;
		case 1006:
			onBundleLoaded(requestCode, (Bundle)obj);
			break;
		case 1007:
			onStringChanged(requestCode, (String)obj);
			break;
		case 1009:
			onIdLoaded(requestCode);
			break;
        case 1100:
            // Codes 1100 to 1105 pass isRefresh false and 1106 to 1111 pass true, with the same
            // type order in each run.
            onCustomizedDocumentLoaded(requestCode, CustomizationType.Normal, (PRISDocument)obj, false);
            break;
        case 1101:
            onCustomizedDocumentLoaded(requestCode, CustomizationType.SinaMblog, (PRISDocument)obj, false);
            break;
        case 1102:
            onCustomizedDocumentLoaded(requestCode, CustomizationType.NetEaseMblog, (PRISDocument)obj, false);
            break;
        case 1103:
            onCustomizedDocumentLoaded(requestCode, CustomizationType.RSS, (PRISDocument)obj, false);
            break;
        case 1104:
            onCustomizedDocumentLoaded(requestCode, CustomizationType.QQZone, (PRISDocument)obj, false);
            break;
        case 1105:
            onCustomizedDocumentLoaded(requestCode, CustomizationType.WeiXinPublic, (PRISDocument)obj, false);
            break;
        case 1106:
            onCustomizedDocumentLoaded(requestCode, CustomizationType.Normal, (PRISDocument)obj, true);
            break;
        case 1107:
            onCustomizedDocumentLoaded(requestCode, CustomizationType.SinaMblog, (PRISDocument)obj, true);
            break;
        case 1108:
            onCustomizedDocumentLoaded(requestCode, CustomizationType.NetEaseMblog, (PRISDocument)obj, true);
            break;
        case 1109:
            onCustomizedDocumentLoaded(requestCode, CustomizationType.RSS, (PRISDocument)obj, true);
            break;
        case 1110:
            onCustomizedDocumentLoaded(requestCode, CustomizationType.QQZone, (PRISDocument)obj, true);
            break;
        case 1111:
            onCustomizedDocumentLoaded(requestCode, CustomizationType.WeiXinPublic, (PRISDocument)obj, true);
            break;
		case 1112:
			onSearchWordsLoaded(requestCode, (LinkedList<SearchWord>)obj);
			break;
		case 1113:
			onSearchWordLoaded(requestCode, (SearchWord)obj);
			break;
		case 1300:
			onDocumentPublished(requestCode, (PRISDocument)obj);
			break;
		case 1400:
		case 1401:
			onResumed(requestCode);
			break;
		case 1500:
			onDocumentFinished(requestCode, (PRISDocument)obj);
			break;
		case 1501:
			onDocumentMoved(requestCode, (PRISDocument)obj);
			break;
		case 1502:
			onDocumentArchived(requestCode, (PRISDocument)obj);
			break;
		case 1600:
			onDocumentReceived(requestCode, (PRISDocument)obj);
			break;
		case 1601:
			onObjectPaused(requestCode, obj);
			break;
		case 1602:
			onObjectSynced(requestCode, obj);
			break;
		case 1605:
			onObjectCached(requestCode, obj);
			break;
		case 1607:
			onObjectStopped(requestCode, obj);
			break;
		case 1608:
			onObjectResumed(requestCode, obj);
			break;
		case 1609:
		case 4015:
		case 4017:
			onObjectFinished(requestCode, obj);
			break;
		case 1610:
			onObjectUpdated(requestCode, obj);
			break;
		case 1611:
			onObjectSelected(requestCode, obj);
			break;
		case 1615:
		case 1616:
		case 1618:
			onObjectAdded(requestCode, obj);
			break;
		case 1621:
		case 1622:
			onObjectLoaded(requestCode, obj);
			break;
		case 1624:
			onBundleUpdated(requestCode, (Bundle)obj);
			break;
		case 1625:
			onBundleChanged(requestCode, (Bundle)obj);
			break;
	    case 1626:
	        onBroadcastLoaded(requestCode, (BroadcastData)obj);
	        break;
		case 1630:
			onBundleReceived(requestCode, (Bundle)obj);
			break;
		case 1632:
		case 1639:
			onObjectFailed(requestCode, obj);
			break;
		case 1637:
			onObjectCleared(requestCode, obj);
			break;
		case 1640:
			onObjectDeleted(requestCode, obj);
			break;
		case 1641:
			onObjectStateChanged(requestCode, obj);
			break;
		case 1651: {
			SocialNotify notify = (SocialNotify)obj;
			onSubscribeJsonLoaded(requestCode, (JSONObject)notify.getExtra1(), (List<Subscribe>)notify.getSender());
			break;
		}
        case 1804:
            // A null payload passes through as null.
            onPushMessageLoaded(requestCode, obj != null ? (UIPushMessage)obj : null);
            break;
		case 2200:
			onFeedbackLoaded(requestCode, (PRISFbResultInfo)obj);
			break;
		case 2201:
			onFeedbackSubmitted(requestCode, (PRISFbResultInfo)obj);
			break;
		case 2320:
			onLocked(requestCode);
			break;
		case 2330:
            onTranslationLoaded(requestCode, (PrisTranslation)obj);
            break;
		case 2331:
		case 2332: {
			InformationFlowResult result = (InformationFlowResult)obj;
			// Example: code 2332 with a result whose counts are 10, 3 and 2 gives (req, sub, 10,
			// 3, 2, true).
			onInformationFlowCounted(requestCode, subCode, result.getTotalCount(), result.getBackCount(), result.getNewCount(), what == 2332);
			break;
		}
		case 2333:
		case 2334:
			// The sub code becomes phase, and only 2334 sets the last flag.
			onBookNewsLoaded(requestCode, subCode, (BookNews) obj, what == 2334);
			break;
		case 2335: {
			SocialNotify notify = (SocialNotify)obj;
			onObjectTextLoaded(requestCode, notify.getSender(), notify.getText());
			break;
		}
		case 2341:
			onApkBound(requestCode, (BoundApk)obj);
			break;
		case 2351:
			onPromptUpdated(requestCode, (AppPromptInfo)obj);
			break;
		case 3000:
			// The payload must be a SocialNotify whose sender is the node list.
			onCenterNodesUpdated(requestCode, (List<CenterNode>)((SocialNotify)obj).getSender());
			break;
		case 3001: {
			SocialNotify notify = (SocialNotify)obj;
            // A null extra1 gives a null CenterMore, and the notify count becomes totalCount.
            onCenterMoreLoaded(requestCode, (List<JSONObject>)notify.getSender(), (notify.getExtra1() != null) ? (CenterMore)notify.getExtra1() : null, notify.getCount(), false);
			break;
		}
		case 3002: {
			SocialNotify notify = (SocialNotify)obj;
            onCenterMoreLoaded(requestCode, (List<JSONObject>)notify.getSender(), (notify.getExtra1() != null) ? (CenterMore)notify.getExtra1() : null, notify.getCount(), true);
			break;
		}
		case 3003: {
			SocialNotify updateNotify = (SocialNotify)obj;
	        onJsonIndexLoaded(requestCode, (JSONObject)updateNotify.getSender(), updateNotify.getCount());
	        break;
		}
		case 3004: {
			SocialNotify contentNotify = (SocialNotify)obj;
			onJsonListUpdated(requestCode, (List<JSONObject>)contentNotify.getSender(), contentNotify.getText(), false);
			break;
		}
		case 3005: {
			SocialNotify contentNotify = (SocialNotify)obj;
			onJsonListUpdated(requestCode, (List<JSONObject>)contentNotify.getSender(), contentNotify.getText(), true);
			break;
		}
		case 3006: {
			SocialNotify localNotify = (SocialNotify)obj;
			onSubscribeListChanged(requestCode, (List<Subscribe>)localNotify.getSender(), localNotify.getText(), false);
			break;
		}
		case 3007: {
			SocialNotify delNotify = (SocialNotify)obj;
			onSubscribeListChanged(requestCode, (List<Subscribe>)delNotify.getSender(), delNotify.getText(), true);
			break;
		}
		case 4010: {
			SocialNotify cacheNotify = (SocialNotify)obj;
			// extra1 must be a non-null Long and extra2 a non-null Integer, or unboxing throws;
			// extra3 supplies the state.
			onSubscribeListPaged(requestCode, (List<Subscribe>)cacheNotify.getSender(), cacheNotify.getText(), 
					((Long)cacheNotify.getExtra1()).longValue(), ((Integer)cacheNotify.getExtra2()).intValue(), (String)cacheNotify.getExtra3(), false);
			break;
		}
		case 3012: {
			SocialNotify notify = (SocialNotify)obj;
			// The sender and extra1 are unboxed, so both must be non-null.
			onSignInResult(requestCode, ((Boolean)notify.getSender()).booleanValue(), 
			        ((Long)notify.getExtra1()).longValue(), (String)notify.getExtra2(),
					(String)notify.getExtra3());
			break;
		}
		case 4004:
			onSubscribeSynced(requestCode, (Subscribe)obj);
			break;
		case 4005:
			onSubscribeDeleted(requestCode, (Subscribe)obj);
			break;
        // Unlike 4010, this passes an empty state and isNext true and does not read extra3.
        case 4011: {
            final SocialNotify channelnotify = (SocialNotify)obj;
            onSubscribeListPaged(requestCode, (List<Subscribe>)channelnotify.getSender(), channelnotify.getText(), 
                    ((Long)channelnotify.getExtra1()).longValue(), ((Integer)channelnotify.getExtra2()).intValue(), "", true);
            break;
        }
		case 4012:
			onChaptersPurchased(requestCode, (List<BuyChapterItem>)((SocialNotify)obj).getSender());
			break;
		case 4013: {
			SocialNotify sn = (SocialNotify)obj;
			// extra1 is unboxed, so it must be a non-null Boolean.
			onBalanceLoaded(requestCode, (Balance)sn.getSender(), ((Boolean)sn.getExtra1()).booleanValue());
			break;
		}
		case 4014:
			// The sender must be a non-null Integer.
			onCountUpdated(requestCode, ((Integer)((SocialNotify)obj).getSender()).intValue());
			break;
		case 4016:
			onMusicLoaded(requestCode, (MusicInfoBean)obj);
			break;
		case 4018:
			onCompleted(requestCode);
			break;
		case 4019:
			// A null payload passes through as a null list.
			onSearchResultsLoaded(requestCode, (obj!=null)?(List<TextSearchInfo>)obj:null);
			break;
		case 4020: {
			SocialNotify notify = (SocialNotify)obj;
			// The sender and extra1 are cast to String.
			onStringPairLoaded(requestCode, (String)notify.getSender(), (String)notify.getExtra1());
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Runs the dispatch at once on the calling thread, so the handler has finished when this
	 * returns, and any cast or handler exception reaches the caller.
	 */
	public void postStringEvent(final int what, final int requestCode, final int subCode, Object obj) {
		dispatchStringEvent(what, requestCode, subCode, obj);
	}
	
	/**
	 * Runs at once on the calling thread, like postStringEvent, but through the typed mapping, so
	 * the same event code may reach a different handler.
	 */
	public void postTypedEvent(final int what, final int requestCode, final int subCode, Object obj) {
		dispatchTypedEvent(what, requestCode, subCode, obj);
	}
}
