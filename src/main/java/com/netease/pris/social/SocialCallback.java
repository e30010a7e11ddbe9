/*
 * Receives transaction results from the task framework through TransactionListener and turns each
 * one into a call on an overridable on* hook. onTransactionSuccess and onTransactionError only
 * wrap their arguments in a SocialCallbackRunnable and post it to the handler, so hooks run later
 * on that handler's thread, which is the main thread by default. When the runnable runs,
 * dispatchSuccess or dispatchError switches on subRequestCode to pick the hook and unpacks data.
 * That data is the result object itself, an error String, or a SocialNotify bundling sender,
 * title, text, count, type and extras. Most codes pair a success hook with a failure hook of the
 * same number, but codes 1, 39 and 54 reach unrelated hooks on the two paths.
 */
package com.netease.pris.social;

import android.os.Handler;
import android.os.Looper;

import com.netease.framework.task.TransactionListener;
import com.netease.pris.atom.data.AppSwitchCategory;
import com.netease.pris.atom.data.Balance;
import com.netease.pris.atom.data.BookChapterContent;
import com.netease.pris.atom.data.BookShare;
import com.netease.pris.atom.data.BookShareGuess;
import com.netease.pris.atom.data.BookShareReward;
import com.netease.pris.atom.data.CategoryFilter;
import com.netease.pris.atom.data.Direction;
import com.netease.pris.atom.data.MyAllBooks;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.AppActivitiesInfo;
import com.netease.pris.social.data.AppAuthorInfo;
import com.netease.pris.social.data.AppBookCatalog;
import com.netease.pris.social.data.AppLevelPromptInfo;
import com.netease.pris.social.data.AppMyComment;
import com.netease.pris.social.data.AppNewMessage;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUploadBookInfo;
import com.netease.pris.social.data.AppUserActionInfo;
import com.netease.pris.social.data.AppUserActionRemarkInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.social.data.AppUserFriendFollowInfo;
import com.netease.pris.social.data.AppUserFriends;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.social.data.AppUserSetting;
import com.netease.pris.social.data.AppUserTopicCommentInfo;
import com.netease.pris.social.data.BookBuy;
import com.netease.pris.social.data.BookCapacity;
import com.netease.pris.social.data.HotInfo;
import com.netease.pris.social.data.MyRemarked;
import com.netease.pris.social.data.PrivateMessageInfo;
import com.netease.pris.social.data.PrivateMessageUser;
import com.netease.pris.social.data.SquareCategory;
import com.netease.pris.social.data.WeiboQueryResult;
import com.netease.service.mblog.base.LoginResult;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses override only the on* hooks; the listener methods and both dispatch methods are
 * final, so the threading and the code-to-hook mapping can't be changed by a subclass.
 */
public class SocialCallback implements TransactionListener {
	/**
	 * Carries one transaction result across the handler post; its fields are set once in the
	 * constructor and read only in run().
	 */
	public class SocialCallbackRunnable implements Runnable {
		/**
		 * Fixed by whichever listener method created the runnable: true from onTransactionSuccess,
		 * false from onTransactionError.
		 */
		boolean success;

		/**
		 * Holds the listener's responseCode and is passed on as the first argument of
		 * dispatchSuccess or dispatchError.
		 */
		int requestType;

		/**
		 * Holds the subRequestCode, the value both dispatch switches use to choose a hook.
		 */
		int arg1;

		/**
		 * Holds the requestIndex, which dispatch forwards unchanged as the first argument of every
		 * hook so a caller can match a result to the request it issued.
		 */
		int arg2;

		/**
		 * The result object, error String or SocialNotify; which one is expected depends on
		 * subRequestCode and on success.
		 */
		Object payload;

		/**
		 * The argument order follows the listener's (responseCode, subRequestCode, requestIndex),
		 * so requestType, arg1 and arg2 line up with the first three parameters of the dispatch
		 * methods.
		 */
		public SocialCallbackRunnable(boolean success, int requestType,
				int arg1, int arg2, Object payload) {
			this.success = success;
			this.requestType = requestType;
			this.arg1 = arg1;
			this.arg2 = arg2;
			this.payload = payload;
		}

		@Override
		public void run() {
			// Dispatch casts data and notify fields without checks. A payload of the wrong type
			// therefore throws ClassCastException, and a non-SocialNotify payload on a notify case
			// throws NullPointerException. Exceptions from an overriding hook also land in this
			// catch.
			try {
				if (success) {
					dispatchSuccess(requestType, arg1, arg2, payload);
				} else {
					dispatchError(requestType, arg1, arg2, payload);
				}
			} catch (Exception e) {
				// The exception is only printed. The request then gets neither its success hook
				// nor its failure hook, and the exception does not propagate out of the handler's
				// message loop.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Bound to the main Looper when built with the no-argument constructor, so on* callbacks then
	 * run on the main thread.
	 */
	private Handler handler;

	public SocialCallback() {
		// Posting through the main Looper moves every result from the framework's worker thread
		// onto the UI thread before any hook runs.
		this.handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 构造函数，自定义带有一个handler的callback的，保证call back回调在指定的线程中完成
	 */
	public SocialCallback(Handler handler) {
		// A null handler is stored as given; both transaction methods then skip posting, so no
		// hook is called for this instance.
		this.handler = handler;
	}

	// 以下回调均为空实现，由子类按需重写

	public void onUserInfoLoaded(int requestIndex, AppUserInfo userInfo) {}

	/**
	 * Within this class only dispatchError calls this, for code 1. It passes the LoginResult from
	 * the notify sender and the notify title as error; the success side of code 1 goes to
	 * onUserInfoLoaded instead.
	 */
	public void onLoginResult(int requestIndex, int responseCode, LoginResult loginResult, String error) {}

	/**
	 * Codes 4 and 5 call this. isFollow is false for 4 and true for 5, and flag can be true only
	 * for code 4, when the notify count equals 1.
	 */
	public void onUserActionSent(int requestIndex, boolean isFollow, AppUserActionInfo actionInfo, boolean flag, String error) {}

	public void onUserActionSendFailed(int requestIndex, boolean isFollow, int responseCode, String error) {}

	public void onUserActionUpdated(int requestIndex, boolean isFollow, AppUserActionInfo actionInfo, String error) {}

	public void onUserActionUpdateFailed(int requestIndex, boolean isFollow, int responseCode, String error) {}

	public void onActionInfoLoaded(int requestIndex, AppActionInfo actionInfo, String title) {}

	public void onActionInfoFailed(int requestIndex, int responseCode, String error) {}

	public void onSquareCategoriesLoaded(int requestIndex, List<SquareCategory> categories) {}

	public void onSquareCategoriesFailed(int requestIndex, int responseCode, String error) {}

	/**
	 * Codes 9 and 10 call this, with isHistory false and true respectively; categoryId is the
	 * notify title and the list is the notify sender.
	 */
	public void onHotListLoaded(int requestIndex, String categoryId, boolean isHistory, List<HotInfo> hotInfos, String error) {}

	public void onHotListFailed(int requestIndex, String categoryId, boolean isHistory, int responseCode, String error) {}

	public void onProfileLoaded(int requestIndex, AppUserProfileInfo profileInfo) {}

	public void onProfileFailed(int requestIndex, int responseCode, String error) {}

	public void onUserLevelLoaded(int requestIndex, AppUserInfo userInfo, AppLevelPromptInfo levelInfo) {}

	public void onUserLevelFailed(int requestIndex, int responseCode, String error) {}

	public void onAuthorSubscribesLoaded(int requestIndex, boolean isArray, AppAuthorInfo authorInfo, List<Subscribe> subscribes, String error) {}

	public void onAuthorSubscribesFailed(int requestIndex, boolean isArray, int responseCode, String error) {}

	/**
	 * Success hook for code 263; a failure of that code goes to onCompleteFailed.
	 */
	public void onCompleted(int requestIndex) {}

	public void onPrivateUsersLoaded(int requestIndex, boolean isMore, List<PrivateMessageUser> users, String error) {}

	public void onCompleteFailed(int requestIndex, boolean flag, int responseCode, String error) {}

	public void onPrivateUsersFailed(int requestIndex, boolean isMore, int responseCode, String error) {}

	public void onStatusTextLoaded(int requestIndex, String text) {}

	public void onStatusTextFailed(int requestIndex, int responseCode, String error) {}

	public void onNoticeTextLoaded(int requestIndex, String text) {}

	public void onNoticeTextFailed(int requestIndex, int responseCode, String error) {}

	public void onMyRemarkedLoaded(int requestIndex, MyRemarked myRemarked) {}

	public void onMyRemarkedFailed(int requestIndex, int responseCode, String error) {}

	public void onCountedTextLoaded(int requestIndex, String text, String title, int count) {}

	public void onCountedTextFailed(int requestIndex, int responseCode, String error) {}

	public void onIndexedTextLoaded(int requestIndex, String text, int count, String title) {}

	public void onIndexedTextFailed(int requestIndex, int responseCode, String error) {}

	public void onUserInfoUpdated(int requestIndex, AppUserInfo userInfo) {}

	public void onUserInfoUpdateFailed(int requestIndex, int responseCode, String error) {}

	public void onUserInfoFetched(int requestIndex, AppUserInfo userInfo) {}

	public void onUserInfoFetchFailed(int requestIndex, int responseCode, String error) {}

	public void onOperationDone(int requestIndex) {}

	public void onOperationFailed(int requestIndex, int responseCode, String error) {}

	public void onFollowingLoaded(int requestIndex, boolean isMore, List<AppUserFriendFollowInfo> follows, String error) {}

	public void onFollowingFailed(int requestIndex, boolean isMore, int responseCode, String error) {}

	public void onFollowersLoaded(int requestIndex, boolean isMore, List<AppUserFriendFollowInfo> followers, String error) {}

	public void onFollowersFailed(int requestIndex, boolean isMore, int responseCode, String error) {}

	/**
	 * isOlder is false for code 26 and true for code 56; both codes pass data directly as the
	 * AppNewMessage.
	 */
	public void onNewMessage(int requestIndex, AppNewMessage newMessage, boolean isOlder) {}

	public void onNewMessageFailed(int requestIndex, int responseCode, String error) {}

	public void onUserFollowed(int requestIndex, AppUserFriendFollowInfo followInfo) {}

	public void onUserFollowFailed(int requestIndex, String title, int responseCode, String error) {}

	public void onUserUnfollowed(int requestIndex, String text) {}

	public void onUserUnfollowFailed(int requestIndex, String title, int responseCode, String error) {}

	public void onRemarkActionDone(int requestIndex, AppUserActionRemarkInfo remarkInfo, AppPromptInfo promptInfo) {}

	/**
	 * Two success codes, 54 and 130, reach this hook, each passing data as the prompt, or null
	 * when data is null.
	 */
	public void onPromptUpdated(int requestIndex, AppPromptInfo promptInfo) {}

	public void onTextPairLoaded(int requestIndex, String title, String text) {}

	public void onRemarkActionFailed(int requestIndex, int responseCode, String error) {}

	public void onJsonLoaded(int requestIndex, JSONObject json) {}

	public void onJsonFailed(int requestIndex, int responseCode, String error) {}

	public void onRemarkDeleted(int requestIndex, String text) {}

	public void onRemarkDeleteFailed(int requestIndex, int responseCode, String error) {}

	/**
	 * isQuoted is false for code 31 and true for code 53. promptInfo is null whenever the notify's
	 * extra1 is null.
	 */
	public void onCommentPosted(int requestIndex, AppUserCommentInfo commentInfo, AppPromptInfo promptInfo, boolean isQuoted) {}

	public void onCommentPostFailed(int requestIndex, int responseCode, String error, boolean isQuoted) {}

	/**
	 * The three-argument form, called only for failure code 54; the four-argument overload serves
	 * codes 96 and 97.
	 */
	public void onUploadFailed(int requestIndex, int responseCode, String error) {}

	public void onCommentDeleted(int requestIndex, String text) {}

	public void onCommentDeleteFailed(int requestIndex, int responseCode, String error) {}

	public void onCommentsLoaded(int requestIndex, boolean isMore, List<AppUserCommentInfo> comments, String error) {}

	/**
	 * Only success code 39 calls this, always with flag true; text is the notify sender and error
	 * is the notify text.
	 */
	public void onCommentTextLoaded(int requestIndex, boolean flag, String text, String error) {}

	public void onCommentsFailed(int requestIndex, boolean isMore, int responseCode, String error) {}

	public void onCommentListLoaded(int requestIndex, List<AppUserCommentInfo> comments, int totalCount, String error) {}

	public void onCommentSummaryLoaded(int requestIndex, String text, String error) {}

	public void onCommentListFailed(int requestIndex, int responseCode, String error) {}

	public void onTopicCommentsLoaded(int requestIndex, List<AppUserTopicCommentInfo> topicComments, int totalCount, int type, String error) {}

	public void onTopicCommentsFailed(int requestIndex, int responseCode, String error) {}

	public void onTopicCommentPosted(int requestIndex, AppUserTopicCommentInfo topicCommentInfo, AppPromptInfo promptInfo) {}

	public void onTopicCommentPostFailed(int requestIndex, int responseCode, String error) {}

	public void onFriendsLoaded(int requestIndex, List<AppUserFriends> friends) {}

	public void onFriendsFailed(int requestIndex, int responseCode, String error) {}

	public void onFriendFollowsLoaded(int requestIndex, boolean isMore, List<AppUserFriendFollowInfo> friendFollows, String error) {}

	public void onFriendFollowsFailed(int requestIndex, boolean isMore, int responseCode, String error) {}

	public void onObjectsLoaded(int requestIndex, boolean isMore, List<Object> objects) {}

	public void onObjectsFailed(int requestIndex, boolean isMore, int responseCode, String error) {}

	/**
	 * Codes 43, 44 and 45 share this hook, and subRequestCode carries which of them arrived.
	 */
	public void onMessagesLoaded(int requestIndex, int subRequestCode, String title, List<PrivateMessageInfo> messages) {}

	public void onMessagesFailed(int requestIndex, int subRequestCode, int responseCode, String error) {}

	public void onMessageSent(int requestIndex, PrivateMessageInfo messageInfo, AppPromptInfo promptInfo, String title) {}

	/**
	 * Failure hook for code 46. It receives the notify title and the PrivateMessageInfo that
	 * failed, but no separate error string.
	 */
	public void onMessageSendFailed(int requestIndex, int responseCode, String title, PrivateMessageInfo messageInfo) {}

	public void onMessageLoaded(int requestIndex, PrivateMessageInfo message) {}

	public void onMessageLoadFailed(int requestIndex, int responseCode, String error) {}

	public void onPrivateMessagesDeleted(int requestIndex, String text) {}

	public void onPrivateMessagesDeleteFailed(int requestIndex, int responseCode, String error) {}

	public void onMyCommentsLoaded(int requestIndex, boolean isMore, List<AppMyComment> myComments, String error) {}

	public void onMyCommentsFailed(int requestIndex, boolean isMore, int responseCode, String error) {}

	public void onSettingLoaded(int requestIndex, AppUserSetting setting) {}

	public void onSettingLoadFailed(int requestIndex, int responseCode, String error) {}

	public void onAllBooksUpdated(int requestIndex, MyAllBooks myBooks) {}

	/**
	 * Called for code 224; first and second are the SocialNotify's extra1 and extra2 after
	 * unboxing.
	 */
	public void onCountsLoaded(int requestIndex, int first, int second) {}

	public void onAllBooksUpdateFailed(int requestIndex, int responseCode, String error) {}

	public void onCountsFailed(int requestIndex, int responseCode, String error) {}

	public void onAllBooksLoaded(int requestIndex, MyAllBooks myBooks) {}

	public void onAllBooksFailed(int requestIndex, int responseCode, String error) {}

	public void onTextLoaded(int requestIndex, String text) {}

	public void onTextLoadFailed(int requestIndex, int responseCode, String error) {}

	public void onCategoryLoaded(int requestIndex, AppSwitchCategory switchCategory) {}

	public void onCategoryFailed(int requestIndex, int responseCode, String error) {}

	/** 73 (hideMyBook): position is the list index the request carried, type 1 book / 2 baoyue. */
	public void onHideMyBookSuccess(int requestIndex, int position, int type) {}

	public void onHideMyBookFailed(int requestIndex, int responseCode, String error) {}

	/**
	 * Codes 103 and 270 both land here with identical argument shapes, and no argument carries the
	 * code, so an override cannot tell them apart.
	 */
	public void onChapterLoaded(int requestIndex, BookChapterContent content, Balance balance, int first, int second, String text) {}

	public void onChapterFailed(int requestIndex, int responseCode, String error, String text) {}

	public void onSettingUpdated(int requestIndex, AppUserSetting setting) {}

	public void onSettingUpdateFailed(int requestIndex, int responseCode, String error) {}

	/**
	 * The responseCode argument is the listener's responseCode. This is the only success hook that
	 * receives it.
	 */
	public void onFriendFollowListLoaded(int requestIndex, int responseCode, List<AppUserFriendFollowInfo> friends) {}

	public void onFriendFollowListFailed(int requestIndex, int responseCode, String error) {}

	/**
	 * Code 57 calls this; text is the notify sender, and count, title and type are the matching
	 * notify fields.
	 */
	public void onDetailLoaded(int requestIndex, String text, int count, String title, int type) {}

	public void onProgressLoaded(int requestIndex, String text, int count) {}

	public void onDetailFailed(int requestIndex, String text, int count, String title, int type, int responseCode, String error) {}

	public void onProgressFailed(int requestIndex, String text, int count, int responseCode, String error) {}

	public void onBookShareFailed(int requestIndex, int responseCode, String error) {}

	public void onGuessFailed(int requestIndex, int responseCode, String error) {}

	public void onValueLoaded(int requestIndex, int value) {}

	public void onWeiboResultLoaded(int requestIndex, WeiboQueryResult weiboResult) {}

	public void onStringListLoaded(int requestIndex, List<String> strings) {}

	public void onExtraDataLoaded(int requestIndex, Object data) {}

	public void onExtraDataFailed(int requestIndex, int responseCode, String error) {}

	/**
	 * isResume is false for code 96 and true for code 97; uploadInfo is the notify sender.
	 */
	public void onUploadResult(int requestIndex, boolean isResume, AppUploadBookInfo uploadInfo) {}

	public void onUploadFailed(int requestIndex, boolean isResume, int responseCode, String error) {}

	public void onCapacityLoaded(int requestIndex, BookCapacity capacity) {}

	public void onCapacityFailed(int requestIndex, int responseCode, String error) {}

	public void onBookBought(int requestIndex, BookBuy buyInfo) {}

	public void onCatalogLoaded(int requestIndex, int count, List<AppBookCatalog> catalogs) {}

	public void onActivitiesLoaded(int requestIndex, AppActivitiesInfo info) {}

	public void onActivityDataLoaded(int requestIndex, Object data) {}

	public void onBookBuyFailed(int requestIndex, int responseCode, String error) {}

	public void onCatalogFailed(int requestIndex, int responseCode, String error) {}

	public void onActivitiesFailed(int requestIndex, int responseCode, String error) {}

	public void onActivityDataFailed(int requestIndex, int responseCode, String error) {}

	public void onDataLoaded(int requestIndex, Object data) {}

	public void onDataLoadFailed(int requestIndex, int responseCode, String error) {}

	public void onDataReceived(int requestIndex, Object data) {}

	public void onDataReceiveFailed(int requestIndex, int responseCode, String error) {}

	public void onDataFetched(int requestIndex, Object data) {}

	public void onDataFetchFailed(int requestIndex, int responseCode, String error) {}

	public void onPromptResultFailed(int requestIndex, int responseCode, String error) {}

	public void onDataReady(int requestIndex, Object data) {}

	public void onDataReadyFailed(int requestIndex, int responseCode, String error) {}

	public void onDataResult(int requestIndex, Object data) {}

	public void onDataResultFailed(int requestIndex, int responseCode, String error) {}

	public void onPromptLoaded(int requestIndex, AppPromptInfo promptInfo) {}

	public void onPromptResult(int requestIndex, AppPromptInfo promptInfo) {}

	public void onActionsLoaded(int requestIndex, List<AppActionInfo> actions, String first, String second, String title, String error, boolean isMore) {}

	public void onActionsFailed(int requestIndex, int responseCode, String error, boolean isMore) {}

	public void onMessageTextLoaded(int requestIndex, String text) {}

	public void onMessageTextFailed(int requestIndex, int responseCode, String error) {}

	public void onBookShareLoaded(int requestIndex, BookShare bookShare, BookShareGuess guess, BookShareGuess guessInverse, String error,
			Direction direction, BookShareReward reward, BookShareGuess extraGuess) {}

	public void onGuessLoaded(int requestIndex, BookShareGuess guess, BookShareGuess otherGuess, String error) {}

	public void onFiltersLoaded(int requestIndex, HashMap<String, List<CategoryFilter>> categories, HashMap<String, List<CategoryFilter>> categorySort) {}

	public void onFiltersFailed(int requestIndex, int responseCode, String error) {}

	/**
	 * flag is false for code 260 and true for code 261; text is the notify text on both codes.
	 */
	public void onFlaggedTextLoaded(int requestIndex, String text, boolean flag) {}

	public void onFlaggedTextFailed(int requestIndex, int responseCode, String error, boolean flag) {}

	public void onFinished(int requestIndex) {}

	public void onFinishFailed(int requestIndex, int responseCode, String error) {}

	public void onNumberLoaded(int requestIndex, int number) {}

	public void onNumberFailed(int requestIndex, int responseCode, String error) {}

	public void onPayloadLoaded(int requestIndex, Object data) {}

	public void onPayloadFailed(int requestIndex, int responseCode, String error) {}

	public void onSimpleDone(int requestIndex) {}

	public void onSimpleFailed(int requestIndex, int responseCode, String error) {}

	public void onResultTextLoaded(int requestIndex, String text) {}

	public void onResultTextFailed(int requestIndex, int responseCode, String error) {}

	/**
	 * Maps a successful result to its hook. responseCode plays no part in choosing a hook and is
	 * forwarded only for code 52. Codes with no case, such as 18, 37, 55 or 74, fall to default,
	 * so nothing is called for them.
	 */
	protected final void dispatchSuccess(int responseCode, int subRequestCode, int requestIndex,
			Object data) {
		// Both locals stay null for the whole method. They are the fallback in the conditional
		// casts below, so a missing extra1 or null data becomes a null hook argument rather than
		// an exception.
		AppAuthorInfo appAuthorInfo = null;
		AppPromptInfo appPromptInfo = null;
		SocialNotify notify = null;
		// notify is set only when data is a SocialNotify. For any other payload it stays null, and
		// any case that reads notify throws NullPointerException, which run() catches, so that
		// hook never fires.
		if (data != null && data instanceof SocialNotify) {
			notify = (SocialNotify) data;
		}
		// Neighbouring codes often share one hook and differ only in a boolean; for example, 22
		// calls onFollowersLoaded with isMore false and 23 with true. When adding a code, keep
		// this switch and dispatchError in step.
		switch (subRequestCode) {
		case 1:
			// For code 1, data itself is the AppUserInfo; dispatchError treats the same code as a
			// login result.
			onUserInfoLoaded(requestIndex, (AppUserInfo) data);
			break;
		case 2:
			// Codes 2 and 3 read the same notify fields but hand count and title to their hooks in
			// opposite parameter order.
			onCountedTextLoaded(requestIndex, (String) notify.getSender(),
					notify.getTitle(), notify.getCount());
			break;
		case 3:
			onIndexedTextLoaded(requestIndex, (String) notify.getSender(),
					notify.getCount(), notify.getTitle());
			break;
		case 4:
			// flag comes from comparing the notify count with 1, so a count of 1 gives true and 0
			// or 2 gives false.
			onUserActionSent(requestIndex, false,
					(AppUserActionInfo) notify.getSender(),
					notify.getCount() == 1, notify.getText());
			break;
		case 5:
			onUserActionSent(requestIndex, true,
					(AppUserActionInfo) notify.getSender(), false,
					notify.getText());
			break;
		case 6:
			onUserActionUpdated(requestIndex, false,
					(AppUserActionInfo) notify.getSender(), notify.getText());
			break;
		case 7:
			onUserActionUpdated(requestIndex, true,
					(AppUserActionInfo) notify.getSender(), notify.getText());
			break;
		case 8:
			onSquareCategoriesLoaded(requestIndex, (List<SquareCategory>) data);
			break;
		case 9:
			onHotListLoaded(requestIndex, notify.getTitle(), false,
					(List<HotInfo>) notify.getSender(), notify.getText());
			break;
		case 10:
			onHotListLoaded(requestIndex, notify.getTitle(), true,
					(List<HotInfo>) notify.getSender(), notify.getText());
			break;
		case 11:
			onProfileLoaded(requestIndex, (AppUserProfileInfo) data);
			break;
		case 12:
			// extra1 must hold the AppLevelPromptInfo and the sender the AppUserInfo; a mismatch
			// throws ClassCastException inside run().
			onUserLevelLoaded(requestIndex, (AppUserInfo) notify.getSender(),
					(AppLevelPromptInfo) notify.getExtra1());
			break;
		case 13:
			onPrivateUsersLoaded(requestIndex, false,
					(List<PrivateMessageUser>) notify.getSender(),
					notify.getText());
			break;
		case 14:
			onPrivateUsersLoaded(requestIndex, true,
					(List<PrivateMessageUser>) notify.getSender(),
					notify.getText());
			break;
		case 15:
			onPrivateMessagesDeleted(requestIndex, (String) data);
			break;
		case 16:
			onNoticeTextLoaded(requestIndex, (String) data);
			break;
		case 17:
			onStatusTextLoaded(requestIndex, (String) data);
			break;
		case 19:
			onUserInfoUpdated(requestIndex, (AppUserInfo) data);
			break;
		case 20:
			onUserInfoFetched(requestIndex, (AppUserInfo) data);
			break;
		case 21:
			onOperationDone(requestIndex);
			break;
		case 22:
			onFollowersLoaded(requestIndex, false,
					(List<AppUserFriendFollowInfo>) notify.getSender(),
					notify.getText());
			break;
		case 23:
			onFollowersLoaded(requestIndex, true,
					(List<AppUserFriendFollowInfo>) notify.getSender(),
					notify.getText());
			break;
		case 24:
			onFollowingLoaded(requestIndex, false,
					(List<AppUserFriendFollowInfo>) notify.getSender(),
					notify.getText());
			break;
		case 25:
			onFollowingLoaded(requestIndex, true,
					(List<AppUserFriendFollowInfo>) notify.getSender(),
					notify.getText());
			break;
		case 26:
			onNewMessage(requestIndex, (AppNewMessage) data, false);
			break;
		case 27:
			onUserFollowed(requestIndex, (AppUserFriendFollowInfo) data);
			break;
		case 28:
			onUserUnfollowed(requestIndex, (String) data);
			break;
		case 29:
			// The prompt is taken from extra1 when it is present, and otherwise is the always-null
			// appPromptInfo. Codes 31, 46 and 53 follow the same pattern.
			onRemarkActionDone(requestIndex,
					(AppUserActionRemarkInfo) notify.getSender(),
					notify.getExtra1() != null ? (AppPromptInfo) notify
							.getExtra1() : appPromptInfo);
			break;
		case 30:
			onRemarkDeleted(requestIndex, (String) data);
			break;
		case 31:
			onCommentPosted(requestIndex,
					(AppUserCommentInfo) notify.getSender(),
					notify.getExtra1() != null ? (AppPromptInfo) notify
							.getExtra1() : appPromptInfo, false);
			break;
		case 32:
			onFriendsLoaded(requestIndex, (List<AppUserFriends>) data);
			break;
		case 33:
			onFriendFollowsLoaded(requestIndex, false,
					(List<AppUserFriendFollowInfo>) notify.getSender(),
					notify.getText());
			break;
		case 34:
			onFriendFollowsLoaded(requestIndex, true,
					(List<AppUserFriendFollowInfo>) notify.getSender(),
					notify.getText());
			break;
		case 35:
			onObjectsLoaded(requestIndex, false, (List<Object>) data);
			break;
		case 36:
			onObjectsLoaded(requestIndex, true, (List<Object>) data);
			break;
		case 39:
			onCommentTextLoaded(requestIndex, true, (String) notify
					.getSender(), notify.getText());
			break;
		case 40:
			onCommentsLoaded(requestIndex, false,
					(List<AppUserCommentInfo>) notify.getSender(),
					notify.getText());
			break;
		case 41:
			onCommentsLoaded(requestIndex, true,
					(List<AppUserCommentInfo>) notify.getSender(),
					notify.getText());
			break;
		case 42:
			onCommentDeleted(requestIndex, (String) data);
			break;
		case 43:
		case 44:
		// The three codes share one hook; subRequestCode is passed through so the override can
		// tell which message list was loaded.
		case 45:
			onMessagesLoaded(requestIndex, subRequestCode, notify.getTitle(),
					(List<PrivateMessageInfo>) notify.getSender());
			break;
		case 46:
			onMessageSent(
					requestIndex,
					(PrivateMessageInfo) notify.getSender(),
					notify.getExtra1() != null ? (AppPromptInfo) notify
							.getExtra1() : appPromptInfo, notify.getTitle());
			break;
		case 47:
			onMessageLoaded(requestIndex, (PrivateMessageInfo) data);
			break;
		case 48:
			onMyCommentsLoaded(requestIndex, false,
					(List<AppMyComment>) notify.getSender(), notify.getText());
			break;
		case 49:
			onMyCommentsLoaded(requestIndex, true,
					(List<AppMyComment>) notify.getSender(), notify.getText());
			break;
		case 50:
			onSettingLoaded(requestIndex, (AppUserSetting) data);
			break;
		case 51:
			onSettingUpdated(requestIndex, (AppUserSetting) data);
			break;
		case 52:
			// This is the only case that forwards the listener's responseCode on the success path.
			onFriendFollowListLoaded(requestIndex, responseCode, (List<AppUserFriendFollowInfo>) notify.getSender());
			break;
		case 53:
			onCommentPosted(requestIndex,
					(AppUserCommentInfo) notify.getSender(),
					notify.getExtra1() != null ? (AppPromptInfo) notify
							.getExtra1() : appPromptInfo, true);
			break;
		case 54:
			onPromptUpdated(requestIndex,
					data != null ? (AppPromptInfo) data : appPromptInfo);
			break;
		case 56:
			onNewMessage(requestIndex, (AppNewMessage) data, true);
			break;
		case 57:
			onDetailLoaded(requestIndex, (String) notify.getSender(),
					notify.getCount(), notify.getTitle(), notify.getType());
			break;
		case 58:
			onActionInfoLoaded(requestIndex, (AppActionInfo) notify.getSender(), notify.getTitle());
			break;
		case 59:
			onProgressLoaded(requestIndex, (String) notify.getSender(),
					notify.getCount());
			break;
		case 64:
			// data is unboxed, so it must be a non-null Integer; a null data throws
			// NullPointerException, which run() catches.
			onValueLoaded(requestIndex, ((Integer) data).intValue());
			break;
		case 65:
			onWeiboResultLoaded(requestIndex, (WeiboQueryResult) data);
			break;
		case 66:
			onStringListLoaded(requestIndex, (List<String>) data);
			break;
		case 67:
			onMyRemarkedLoaded(requestIndex, (MyRemarked) data);
			break;
		case 69:
			onJsonLoaded(requestIndex, (JSONObject) data);
			break;
		case 70:
			onAllBooksUpdated(requestIndex, (MyAllBooks) data);
			break;
		case 71:
			onCategoryLoaded(requestIndex, (AppSwitchCategory) data);
			break;
		case 72:
			onAllBooksLoaded(requestIndex, (MyAllBooks) data);
			break;
		case 73:
			onHideMyBookSuccess(requestIndex, notify.getCount(), notify.getType());
			break;
		case 81:
			onExtraDataLoaded(requestIndex, data);
			break;
		case 96:
			onUploadResult(requestIndex, false,
					(AppUploadBookInfo) notify.getSender());
			break;
		case 97:
			onUploadResult(requestIndex, true,
					(AppUploadBookInfo) notify.getSender());
			break;
		case 98:
			onCapacityLoaded(requestIndex, (BookCapacity) data);
			break;
		case 99:
			onBookBought(requestIndex, (BookBuy) data);
			break;
		case 100:
			onCatalogLoaded(requestIndex, notify.getCount(), (List<AppBookCatalog>) notify.getSender());
			break;
		case 101:
			onActivitiesLoaded(requestIndex, (AppActivitiesInfo) data);
			break;
		case 102:
			onActivityDataLoaded(requestIndex, data);
			break;
		case 103:
		// These cases read through a local cast of data, not through notify, but need the same
		// SocialNotify. extra2 and extra3 are unboxed and must be non-null Integers: for example,
		// extra2 = 3 and extra3 = 7 reach the hook as first = 3 and second = 7. extra4 becomes
		// text.
		case 270: {
			SocialNotify detail = (SocialNotify) data;
			onChapterLoaded(requestIndex, (BookChapterContent) detail.getSender(), (Balance) detail.getExtra1(), ((Integer) detail.getExtra2()).intValue(), ((Integer) detail.getExtra3()).intValue(), (String) detail.getExtra4());
			break;
		}
		case 112:
			onDataLoaded(requestIndex, data);
			break;
		case 113:
			onDataReceived(requestIndex, data);
			break;
		case 114:
			onDataFetched(requestIndex, data);
			break;
		case 115:
			onDataReady(requestIndex, data);
			break;
		case 116:
			onDataResult(requestIndex, data);
			break;
		case 128:
			onCommentListLoaded(requestIndex, (List<AppUserCommentInfo>) notify.getSender(),
					notify.getCount(), notify.getText());
			break;
		case 129:
			onCommentSummaryLoaded(requestIndex, (String) notify.getSender(),
					notify.getText());
			break;
		case 130:
			onPromptUpdated(requestIndex,
					data != null ? (AppPromptInfo) data : appPromptInfo);
			break;
		case 131:
			onTextPairLoaded(requestIndex, notify.getTitle(),
					(String) notify.getSender());
			break;
		case 144:
			onPromptLoaded(requestIndex,
					data != null ? (AppPromptInfo) data : appPromptInfo);
			break;
		case 146:
			onPromptResult(requestIndex,
					data != null ? (AppPromptInfo) data : appPromptInfo);
			break;
		case 160:
		case 161:
			// Codes 160 and 161 share one hook, and no argument names the code; only the notify's
			// list, count, type and text reach the override.
			onTopicCommentsLoaded(requestIndex,
					(List<AppUserTopicCommentInfo>) notify.getSender(),
					notify.getCount(), notify.getType(), notify.getText());
			break;
		case 162:
			onTopicCommentPosted(requestIndex,
					(AppUserTopicCommentInfo) notify.getSender(),
					(AppPromptInfo) notify.getExtra1());
			break;
		case 176:
		case 177:
			// first receives extra2 and second receives extra1, the reverse of their numbering.
			// isMore is true only when subRequestCode is 177.
			onActionsLoaded(requestIndex, (List<AppActionInfo>) notify.getSender(), (String) notify.getExtra2(),
					(String) notify.getExtra1(), notify.getTitle(), notify.getText(), subRequestCode == 177);
			break;
		case 192:
			onMessageTextLoaded(requestIndex, (String) data);
			break;
		case 208:
			// The extras fill the hook in order: extra1 is guess, extra2 is guessInverse, extra3
			// is direction, extra4 is reward and extra5 is extraGuess. The notify text is passed
			// as error.
			onBookShareLoaded(requestIndex,
					(BookShare) notify.getSender(),
					(BookShareGuess) notify.getExtra1(),
					(BookShareGuess) notify.getExtra2(), notify.getText(),
					(Direction) notify.getExtra3(),
					(BookShareReward) notify.getExtra4(),
					(BookShareGuess) notify.getExtra5());
			break;
		case 209:
			// Both codes yield null when extra1 is null: 209 falls back to the null appAuthorInfo,
			// and 210 writes null directly. The two codes differ only in isArray.
			onAuthorSubscribesLoaded(requestIndex, false, notify.getExtra1() != null ? (AppAuthorInfo) notify
					.getExtra1() : appAuthorInfo,
					(List<Subscribe>) notify.getSender(), notify.getText());
			break;
		case 210:
			onAuthorSubscribesLoaded(requestIndex, true, notify.getExtra1() == null ? null : (AppAuthorInfo) notify
					.getExtra1(),
					(List<Subscribe>) notify.getSender(), notify.getText());
			break;
		case 224: {
			// Both extras are unboxed, so each must be a non-null Integer or the hook is skipped
			// through run()'s catch.
			SocialNotify counts = (SocialNotify) data;
			onCountsLoaded(requestIndex, ((Integer) counts.getExtra1()).intValue(), ((Integer) counts.getExtra2()).intValue());
			break;
		}
		case 258:
			onGuessLoaded(requestIndex, (BookShareGuess) notify
					.getSender(), (BookShareGuess) notify.getExtra1(),
					notify.getText());
			break;
		case 259:
			// The casts check only that each value is a HashMap. Key and list element types are
			// not checked here, so a mismatch surfaces only where the hook reads entries.
			onFiltersLoaded(requestIndex, (HashMap<String, List<CategoryFilter>>) notify.getSender(),
					(HashMap<String, List<CategoryFilter>>) notify.getExtra1());
			break;
		case 260:
			onFlaggedTextLoaded(requestIndex, notify.getText(), false);
			break;
		case 261:
			onFlaggedTextLoaded(requestIndex, notify.getText(), true);
			break;
		case 262:
			onFinished(requestIndex);
			break;
		case 263:
			onCompleted(requestIndex);
			break;
		case 264:
			// The number comes from the notify count, not from data, so this code needs a
			// SocialNotify payload.
			onNumberLoaded(requestIndex, notify.getCount());
			break;
		case 265:
			// The sender is passed uncast as an Object, so this case never throws
			// ClassCastException.
			onPayloadLoaded(requestIndex, notify.getSender());
			break;
		case 266:
			onSimpleDone(requestIndex);
			break;
		case 267:
			onTextLoaded(requestIndex, (String) data);
			break;
		case 272:
			onResultTextLoaded(requestIndex, (String) data);
			break;
		// Unlisted codes are ignored without any log.
		default:
			break;
		}
	}

	/**
	 * Maps a failed result to its hook. Every case that calls a hook forwards responseCode as the
	 * failure code. Most cases pass errorStr, which is non-null only when the payload is a String.
	 */
	protected final void dispatchError(int responseCode, int subRequestCode, int requestIndex,
			Object data) {
		// isMore stays false. Only the 176/177 case reads it, where it supplies the value for code
		// 176.
		boolean isMore = false;
		String errorStr = null;
		// When data is a SocialNotify or any other non-String, errorStr is null. The notify-based
		// cases below therefore never get a non-null errorStr.
		if (data != null && data instanceof String) {
			errorStr = (String) data;
		}
		switch (subRequestCode) {
		case 1: {
			// data must be a SocialNotify here; the sender must be the LoginResult, and the title
			// is passed as the error text.
			SocialNotify notify = (SocialNotify) data;
			onLoginResult(requestIndex, responseCode, (LoginResult) notify.getSender(), notify.getTitle());
			break;
		}
		case 2:
			onCountedTextFailed(requestIndex, responseCode, errorStr);
			break;
		case 3:
			onIndexedTextFailed(requestIndex, responseCode, errorStr);
			break;
		case 4:
			onUserActionSendFailed(requestIndex, false, responseCode, errorStr);
			break;
		case 5:
			onUserActionSendFailed(requestIndex, true, responseCode, errorStr);
			break;
		case 6:
			onUserActionUpdateFailed(requestIndex, false, responseCode, errorStr);
			break;
		case 7:
			onUserActionUpdateFailed(requestIndex, true, responseCode, errorStr);
			break;
		case 8:
			onSquareCategoriesFailed(requestIndex, responseCode, errorStr);
			break;
		case 9: {
			SocialNotify notify = (SocialNotify) data;
			// data is a SocialNotify in this branch, so errorStr is null. The hook receives the
			// sender when it is a String, and null otherwise.
			String hotRequest = notify.getSender() != null && notify.getSender() instanceof String ? (String) notify.getSender() : errorStr;
			onHotListFailed(requestIndex, notify.getTitle(), false, responseCode, hotRequest);
			break;
		}
		case 10: {
			SocialNotify notify = (SocialNotify) data;
			String hotRequest = notify.getSender() != null && notify.getSender() instanceof String ? (String) notify.getSender() : errorStr;
			onHotListFailed(requestIndex, notify.getTitle(), true, responseCode, hotRequest);
			break;
		}
		case 11:
			onProfileFailed(requestIndex, responseCode, errorStr);
			break;
		case 12:
			onUserLevelFailed(requestIndex, responseCode, errorStr);
			break;
		case 13:
			onPrivateUsersFailed(requestIndex, false, responseCode, errorStr);
			break;
		case 14:
			onPrivateUsersFailed(requestIndex, true, responseCode, errorStr);
			break;
		case 15:
			onPrivateMessagesDeleteFailed(requestIndex, responseCode, errorStr);
			break;
		case 16:
			onNoticeTextFailed(requestIndex, responseCode, errorStr);
			break;
		case 17:
			onStatusTextFailed(requestIndex, responseCode, errorStr);
			break;
		case 19:
			onUserInfoUpdateFailed(requestIndex, responseCode, errorStr);
			break;
		case 20:
			onUserInfoFetchFailed(requestIndex, responseCode, errorStr);
			break;
		case 21:
			onOperationFailed(requestIndex, responseCode, errorStr);
			break;
		case 22:
			onFollowersFailed(requestIndex, false, responseCode, errorStr);
			break;
		case 23:
			onFollowersFailed(requestIndex, true, responseCode, errorStr);
			break;
		case 24:
			onFollowingFailed(requestIndex, false, responseCode, errorStr);
			break;
		case 25:
			onFollowingFailed(requestIndex, true, responseCode, errorStr);
			break;
		case 26:
			onNewMessageFailed(requestIndex, responseCode, errorStr);
			break;
		case 27: {
			SocialNotify notify = (SocialNotify) data;
			// Same rule as the hot-list cases: the error is the sender when it is a String, else
			// the null errorStr. The notify title is passed through as the hook's title.
			String error = notify.getSender() != null && notify.getSender() instanceof String ? (String) notify.getSender() : errorStr;
			onUserFollowFailed(requestIndex, notify.getTitle(), responseCode, error);
			break;
		}
		case 28: {
			SocialNotify notify = (SocialNotify) data;
			String error = notify.getSender() != null && notify.getSender() instanceof String ? (String) notify.getSender() : errorStr;
			onUserUnfollowFailed(requestIndex, notify.getTitle(), responseCode, error);
			break;
		}
		case 29:
			onRemarkActionFailed(requestIndex, responseCode, errorStr);
			break;
		case 30:
			onRemarkDeleteFailed(requestIndex, responseCode, errorStr);
			break;
		case 31:
			onCommentPostFailed(requestIndex, responseCode, errorStr, false);
			break;
		case 32:
			onFriendsFailed(requestIndex, responseCode, errorStr);
			break;
		case 33:
			onFriendFollowsFailed(requestIndex, false, responseCode, errorStr);
			break;
		case 34:
			onFriendFollowsFailed(requestIndex, true, responseCode, errorStr);
			break;
		case 35:
			onObjectsFailed(requestIndex, false, responseCode, errorStr);
			break;
		case 36:
			onObjectsFailed(requestIndex, true, responseCode, errorStr);
			break;
		case 39:
		// Codes 39 and 41 both report isMore true. On the success side 39 goes to
		// onCommentTextLoaded, so its failure still arrives through onCommentsFailed.
		case 41:
			onCommentsFailed(requestIndex, true, responseCode, errorStr);
			break;
		case 40:
			onCommentsFailed(requestIndex, false, responseCode, errorStr);
			break;
		case 42:
			onCommentDeleteFailed(requestIndex, responseCode, errorStr);
			break;
		case 43:
		case 44:
		case 45:
			// subRequestCode is passed through, as on the success side, so the override can tell
			// which of the three lists failed.
			onMessagesFailed(requestIndex, subRequestCode, responseCode, errorStr);
			break;
		case 46: {
			// No error string is extracted. The hook receives the notify title and the
			// PrivateMessageInfo from the sender, so the override knows which message failed.
			SocialNotify notify = (SocialNotify) data;
			onMessageSendFailed(requestIndex, responseCode,
					notify.getTitle(),
					(PrivateMessageInfo) notify.getSender());
			break;
		}
		case 47:
			onMessageLoadFailed(requestIndex, responseCode, errorStr);
			break;
		case 48:
			onMyCommentsFailed(requestIndex, false, responseCode, errorStr);
			break;
		case 49:
			onMyCommentsFailed(requestIndex, true, responseCode, errorStr);
			break;
		case 50:
			onSettingLoadFailed(requestIndex, responseCode, errorStr);
			break;
		case 51:
			onSettingUpdateFailed(requestIndex, responseCode, errorStr);
			break;
		case 52:
			onFriendFollowListFailed(requestIndex, responseCode, errorStr);
			break;
		case 53:
			onCommentPostFailed(requestIndex, responseCode, errorStr, true);
			break;
		case 54:
			// Code 54 fails through the three-argument onUploadFailed, while its success goes to
			// onPromptUpdated.
			onUploadFailed(requestIndex, responseCode, errorStr);
			break;
		case 57:
			// The instanceof guard makes a non-SocialNotify payload produce no callback at all,
			// instead of an exception. The error text comes from the notify text, not from
			// errorStr.
			if (data != null && data instanceof SocialNotify) {
				SocialNotify notify = (SocialNotify) data;
				onDetailFailed(requestIndex, (String) notify.getSender(), notify.getCount(), notify.getTitle(), notify.getType(), responseCode, notify.getText());
			}
			break;
		case 58:
			onActionInfoFailed(requestIndex, responseCode, errorStr);
			break;
		case 59:
			// Same guard as code 57: without a SocialNotify payload, onProgressFailed is not
			// called.
			if (data != null && data instanceof SocialNotify) {
				SocialNotify notify = (SocialNotify) data;
				onProgressFailed(requestIndex, (String) notify.getSender(), notify.getCount(), responseCode, notify.getText());
			}
			break;
		case 67:
			onMyRemarkedFailed(requestIndex, responseCode, errorStr);
			break;
		case 69:
			onJsonFailed(requestIndex, responseCode, errorStr);
			break;
		case 70:
			onAllBooksUpdateFailed(requestIndex, responseCode, errorStr);
			break;
		case 71:
			onCategoryFailed(requestIndex, responseCode, errorStr);
			break;
		case 72:
			onAllBooksFailed(requestIndex, responseCode, errorStr);
			break;
		case 73:
			onHideMyBookFailed(requestIndex, responseCode, errorStr);
			break;
		case 81:
			onExtraDataFailed(requestIndex, responseCode, errorStr);
			break;
		case 96:
			onUploadFailed(requestIndex, false, responseCode, errorStr);
			break;
		case 97:
			onUploadFailed(requestIndex, true, responseCode, errorStr);
			break;
		case 98:
			onCapacityFailed(requestIndex, responseCode, errorStr);
			break;
		case 99:
			onBookBuyFailed(requestIndex, responseCode, errorStr);
			break;
		case 100:
			onCatalogFailed(requestIndex, responseCode, errorStr);
			break;
		case 101:
			onActivitiesFailed(requestIndex, responseCode, errorStr);
			break;
		case 102:
			onActivityDataFailed(requestIndex, responseCode, errorStr);
			break;
		case 103:
		case 270:
			// data is cast to SocialNotify to read extra4, so errorStr is null on this path. A
			// String payload would throw ClassCastException at the cast, and run() would swallow
			// it.
			onChapterFailed(requestIndex, responseCode, errorStr, (String) ((SocialNotify) data).getExtra4());
			break;
		case 112:
			onDataLoadFailed(requestIndex, responseCode, errorStr);
			break;
		case 113:
			onDataReceiveFailed(requestIndex, responseCode, errorStr);
			break;
		case 114:
			onDataFetchFailed(requestIndex, responseCode, errorStr);
			break;
		case 115:
			onDataReadyFailed(requestIndex, responseCode, errorStr);
			break;
		case 116:
			onDataResultFailed(requestIndex, responseCode, errorStr);
			break;
		case 128:
		// Codes 128 and 129 share one failure hook, although their successes go to different
		// hooks.
		case 129:
			onCommentListFailed(requestIndex, responseCode, errorStr);
			break;
		case 146:
			onPromptResultFailed(requestIndex, responseCode, errorStr);
			break;
		case 160:
		case 161:
			onTopicCommentsFailed(requestIndex, responseCode, errorStr);
			break;
		case 162:
			onTopicCommentPostFailed(requestIndex, responseCode, errorStr);
			break;
		case 176:
		case 177:
			// For example, code 177 gives isMore true, and code 176 takes isMore, which is false.
			onActionsFailed(requestIndex, responseCode, errorStr, subRequestCode == 177 ? true : isMore);
			break;
		case 192:
			onMessageTextFailed(requestIndex, responseCode, errorStr);
			break;
		case 208:
			onBookShareFailed(requestIndex, responseCode, errorStr);
			break;
		case 209:
			onAuthorSubscribesFailed(requestIndex, false, responseCode, errorStr);
			break;
		case 210:
			onAuthorSubscribesFailed(requestIndex, true, responseCode, errorStr);
			break;
		case 224:
			onCountsFailed(requestIndex, responseCode, errorStr);
			break;
		case 258:
			onGuessFailed(requestIndex, responseCode, errorStr);
			break;
		case 259:
			onFiltersFailed(requestIndex, responseCode, errorStr);
			break;
		case 260:
			onFlaggedTextFailed(requestIndex, responseCode, errorStr, false);
			break;
		case 261:
			onFlaggedTextFailed(requestIndex, responseCode, errorStr, true);
			break;
		case 262:
			onFinishFailed(requestIndex, responseCode, errorStr);
			break;
		case 263:
			// flag is false here, and no other case calls this hook.
			onCompleteFailed(requestIndex, false, responseCode, errorStr);
			break;
		case 264:
			onNumberFailed(requestIndex, responseCode, errorStr);
			break;
		case 265:
			onPayloadFailed(requestIndex, responseCode, errorStr);
			break;
		case 266:
			onSimpleFailed(requestIndex, responseCode, errorStr);
			break;
		case 267:
			onTextLoadFailed(requestIndex, responseCode, errorStr);
			break;
		case 272:
			onResultTextFailed(requestIndex, responseCode, errorStr);
			break;
		// Codes that have a success case but no case here, such as 64, 65, 66, 130, 131 or 144,
		// end up here, so their failures reach no hook.
		default:
			break;
		}
	}

	/**
	 * 重要：这个函数由框架接口调用，不能在外部作为回调调用
	 */
	@Override
	public final void onTransactionSuccess(int responseCode, int subRequestCode, int requestIndex,
                          Object data) {
		// Called on the framework's thread. It only enqueues the runnable, so the hook runs later
		// on the handler's Looper, after this method returns; with a null handler the result is
		// dropped.
		if (handler != null) {
			handler.post(new SocialCallbackRunnable(true, responseCode, subRequestCode, requestIndex, data));
		}
	}

	/**
	 * 重要：这个函数由框架接口调用，不能在外部作为回调调用
	 */
	@Override
	public final void onTransactionError(int responseCode, int subRequestCode, int requestIndex,
                        Object data) {
		// Same as onTransactionSuccess, except the runnable is marked failed, so run() takes
		// dispatchError.
		if (handler != null) {
			handler.post(new SocialCallbackRunnable(false, responseCode, subRequestCode, requestIndex,
					data));
		}
	}
}
