/*
 * Static facade that turns social, book and sync requests into Transactions and submits them to
 * PRISService. Each transaction gets the singleton's shared SocialGroupCallback as its listener,
 * and the method returns its id so callers can match results delivered to callbacks registered
 * with addCallback. The guard methods decide whether a subscription or article may be shared.
 * Requests that fail their guard return -1 without submitting anything. The class also records
 * upload transaction ids for cancellation and keeps a static in-memory map of user aliases.
 */
package com.netease.pris.social;

import android.graphics.Bitmap;

import com.netease.bookparser.book.model.MimeType;
import com.netease.framework.task.Transaction;
import com.netease.pris.atom.CustomizationType;
import com.netease.pris.atom.PRISBaoYue;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.CoverEntry;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.atom.data.TopicEntry;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.book.model.BookUpload;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.AppMyComment;
import com.netease.pris.social.data.AppNewMessage;
import com.netease.pris.social.data.PrivateMessageInfo;
import com.netease.pris.social.trans.PSocialBestCommentTransaction;
import com.netease.pris.social.trans.PSocialBookTopicTransaction;
import com.netease.pris.social.trans.PSocialBookTransaction;
import com.netease.pris.social.trans.PSocialChainTransaction;
import com.netease.pris.social.trans.PSocialCommentTransaction;
import com.netease.pris.social.trans.PSocialDBOpTransaction;
import com.netease.pris.social.trans.PSocialLoginTransaction;
import com.netease.pris.social.trans.PSocialMasterActionTransaction;
import com.netease.pris.social.trans.PSocialMessageTransaction;
import com.netease.pris.social.trans.PSocialNewMessageTransaction;
import com.netease.pris.social.trans.PSocialPhoneRegisterTransaction;
import com.netease.pris.social.trans.PSocialPraiseCommentTransaction;
import com.netease.pris.social.trans.PSocialRemarkTransaction;
import com.netease.pris.social.trans.PSocialSettingTransaction;
import com.netease.pris.social.trans.PSocialTimelineTransaction;
import com.netease.pris.social.trans.PSocialUpdateNickNameTransaction;
import com.netease.pris.social.trans.PSocialUploadPictureTransaction;
import com.netease.pris.social.trans.PSocialUserFriendsTransaction;
import com.netease.pris.social.trans.PSocialUserInfoTransaction;
import com.netease.pris.social.trans.PSocialUserTransaction;
import com.netease.service.book.PRISGetBookChapterContentBatch;
import com.netease.service.book.PRISTransactionSyncBookInfo;
import com.netease.service.book.PRISTransactionUploadBook;
import com.netease.service.book.ProtocolBookInfo;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.pris.PRISService;
import com.netease.service.pris.v4.PRISGetMyBook;
import com.netease.service.pris.v4.PRISGetMyNote;
import com.netease.service.pris.v4.PRISGetShareImageUrl;
import com.netease.service.pris.v4.PRISGetSwitchCategory;
import com.netease.service.pris.v4.PRISHideMyBook;
import com.netease.service.pris.v4.PRISTransactionBookRecommendMore;
import com.netease.service.pris.v4.PRISTransactionGuessLove;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SocialService {

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
	 * to other threads.
	 */
	private volatile static SocialService instance;
	
	/**
	 * One listener is shared by every submitted transaction, so every registered callback sees
	 * every result and must use the returned id to tell requests apart.
	 */
	SocialGroupCallback groupCallback;

    /**
     * The group callback holds the registration weakly, so the caller must keep its own reference
     * for as long as it wants results.
     */
    public void addCallback(SocialCallback callback) {
        this.groupCallback.addCallback(callback);
    }
	
    public void removeCallback(SocialCallback callback) {
        this.groupCallback.removeCallback(callback);
    }
    
	/**
	 * The unsynchronized first check avoids locking once the instance exists. The second check
	 * inside the lock stops two racing threads from each creating an instance.
	 */
	public static SocialService getInstance() {
		
		if (null == instance) {
			
			synchronized (SocialService.class) {
				
				if (null == instance) {
					instance = new SocialService();
				}
			}	
		}
		
		return instance;
	}
	
	/**
	 * Passed to the upload transactions built in startUploadBooks and resumeUpload.
	 */
	private List<ProcessListener> processListeners = new LinkedList<ProcessListener>();
	
	private SocialService() {
		
	    this.groupCallback = new SocialGroupCallback();
	}
	
	public void addProcessListener(ProcessListener listener) {
	    processListeners.add(listener);
	}
	
	public void removeProcessListener(ProcessListener listener) {
	    processListeners.remove(listener);
	}
	
	/**
	 * The listener is set before submission, so it is in place for anything the transaction
	 * reports. Every public method returns this getId value.
	 */
	private static int execute(Transaction trans) {
		
		// getInstance creates the singleton on first use, so the static request methods need no
		// prior setup.
		trans.setListener(SocialService.getInstance().groupCallback);
		PRISService.getInstance().submit(trans);
		
		return trans.getId();
	}
	
	public static int login(LoginResult result) {
		
		return execute(PSocialLoginTransaction.newLoginTransaction(result));
	}
	
	/**
	 * Returns -1 without building a transaction when PRISService reports no login, so callers must
	 * treat -1 as "no request made".
	 */
	public static int syncNewMessages() {
	    
	    if (!PRISService.getInstance().isLoggedIn()) {
	        return -1;
	    }
	    
		return execute(PSocialNewMessageTransaction.create());
	}
	
	public static int saveNewMessage(AppNewMessage newMessage) {
		
		return execute(PSocialDBOpTransaction.newMessageSaveTransaction(newMessage));
	}
	
	public static int requestUserActions(String peerId) {
		
		return execute(PSocialTimelineTransaction.createTimeline(peerId));
	}
	
	public static int requestMoreUserActions(String nextUrl, String peerId) {
		
		return execute(PSocialTimelineTransaction.createTimelineNext(nextUrl, peerId));
	}
	
	public static int refreshAction(String peerId, String actionId) {
		
		return execute(PSocialTimelineTransaction.createActionById(peerId, actionId));
	}

	/**
	 * A non-null title also triggers refreshSocialProfile before submission. A null title skips
	 * the refresh but still submits the transaction.
	 */
	public static int fetchUserInfo(String title) {
		
		if (null != title) {
			PRISService.getInstance().refreshSocialProfile();
		}
		
		return execute(PSocialUserInfoTransaction.createUserInfo(title));		
	}
		
	public static int fetchUserProfile(String url) {
		
		return execute(PSocialUserInfoTransaction.createAuthorInfo(url));
	}
	
	public static int fetchUserStats(String title) {
		
		return execute(PSocialUserInfoTransaction.createAuthorList(title));
	}
	
	public static int updateNickName(String userId, int gender) {
		
		return execute(PSocialUpdateNickNameTransaction.create(userId, gender));
	}
	
	public static int registerByPhone(String nickName, String peerId, int gender) {
		
		return execute(PSocialPhoneRegisterTransaction.newVerifyCode(nickName, peerId, gender));
	}
	
	public static int registerByPhoneFull(String nickName, String passWord, String peerId,
			String phone, int gender) {
		
		return execute(PSocialPhoneRegisterTransaction.newMobileRegister(nickName, phone, peerId, passWord, gender));
	}
	
	public static int resetPasswordByPhone(String phone, String code,
			String password) {
		
		return execute(PSocialPhoneRegisterTransaction.newUpdatePassword(phone, password, code));
	}
	
	public static int verifyPhone(String code, String peerId) {
		
		return execute(PSocialPhoneRegisterTransaction.newBindMobile(code, peerId));
	}
	
	public static int fetchFriends() {
		
		return execute(PSocialUserFriendsTransaction.create());
	}
	
	public static int fetchMessages() {
		
		return execute(PSocialMessageTransaction.setAllRead());
	}
	
	/**
	 * The profile refresh here runs unconditionally, before the transaction is submitted.
	 */
	public static int refreshMessages() {
		
		PRISService.getInstance().refreshSocialProfile();
		return execute(PSocialMessageTransaction.getUsers());
	}
	
	public static int fetchMessage(String filter) {
		
		return execute(PSocialMessageTransaction.fromUrl(filter));
	}
	
	public static int followUser(String peerId) {

		return execute(PSocialUserTransaction.createFollow(peerId));
	}
	
	public static int unfollowUser(String peerId) {
		
		return execute(PSocialUserTransaction.createUnfollow(peerId));
	}
	
	public static int sendRemark(String peerId, String text) {
		
		return execute(PSocialRemarkTransaction.createUpdateRemark(peerId, text));
	}
	
	public static int fetchRemarks() {
		
		return execute(PSocialRemarkTransaction.createRetryFailedRemarks());
	}
	
	public static int praiseComment(int type, String peerId, String markId, String text) {
		
		return execute(PSocialPraiseCommentTransaction.createPraise(type, peerId, markId, text));
	}
	
	// 2 for books, 1 for other subscriptions
	private static int getSubscribeType(Subscribe subscribe) {
	    return subscribe.isBookStatus() ? 2 : 
        1;
	}
	
	/**
	 * The exact negation of isSubscribeSyncable, so a null subscription counts as share-limited.
	 */
	public static boolean isShareLimited(Subscribe subscribe) {
		return !isSubscribeSyncable(subscribe);
	}

	/**
	 * Cases: a null subscription or a non-Normal customization type gives false. A local book
	 * gives false. A non-local book gives true, and any other Normal subscription gives true.
	 */
	public static boolean isSubscribeSyncable(Subscribe subscribe) {
        if (subscribe == null || subscribe.getCustomizationType() != CustomizationType.Normal) {
            return false;
        }
        
        if (subscribe.isBookStatus()) {
            if (subscribe.isLocalBook()) {
                return false;
            }
            
            return true;
        }
        
        return true;
	}
	
    /**
     * With a null subscription only the article decides; for example, a non-null, non-customized
     * article gives true. Otherwise the article must be non-null and non-customized, and the
     * subscription must pass the same rules as isSubscribeSyncable.
     */
    public static boolean isArticleSyncable(Subscribe subscribe, Article article) {
        if (subscribe == null) {
            return article != null && !article.isCustomization();
        }
        
        if (article == null || subscribe.getCustomizationType() != CustomizationType.Normal ||
        		article.isCustomization()) {
            return false;
        }
        
        if (subscribe.isBookStatus()) {
            if (subscribe.isLocalBook()) {
                return false;
            }
            
            return true;
        }
        
        return true;
    }
    
	/**
	 * The comment travels as originalContent with the score through postComment. The method
	 * returns -1 when the subscription isn't syncable.
	 */
	public static int submitSubscribeScore(Subscribe subscribe, String comment, float score) {
	    
	    if (isSubscribeSyncable(subscribe)) {
	        return postComment(subscribe.getId(), getSubscribeType(subscribe), comment, score);	       
	    }
	    
	    return -1;
	}
	
	/**
	 * selectText becomes originalContent and url becomes statExtra in postReply. The method
	 * returns -1 when the subscription isn't syncable.
	 */
	public static int createComment(Subscribe subscribe, String selectText, String comment, String url) {

	    if (isSubscribeSyncable(subscribe)) {
	        return postReply(subscribe.getId(), getSubscribeType(subscribe), 
	        		selectText, comment, url);
	    }
	    
	    return -1;
	}

	/**
	 * The source, its comment info and its action info are dereferenced unchecked. The reply
	 * targets the action's title as the id, uses the action type as the style, and quotes the
	 * source comment.
	 */
	public static int replyComment(AppMyComment source, String comment) {
		String selectText = source.getCommentInfo().getComment();
		AppActionInfo action = source.getActionInfo();
		int type = action.getActionType();
		
		return postReply(action.getTitle(), type, selectText, comment, null);
	}
	
	/**
	 * The style is fixed at 2, the value getSubscribeType gives for books. shareUrl fills the last
	 * factory argument and statExtra is null.
	 */
	public static int commentOnBook(String bookId, String shareUrl, String comment, String originalContent) {
		
		return execute(PSocialCommentTransaction.ofPostComment(bookId, 2, 
				comment, originalContent, null, shareUrl));
	}
	
	/**
	 * The caller's style is passed on as the index argument of submitCommentIndexed. Its style
	 * argument is the type derived from the subscription.
	 */
	public static int shareSubscribe(Subscribe subscribe, String comment, int style, String shareUrl) {
	    
	    if (isSubscribeSyncable(subscribe)) {
            return submitCommentIndexed(subscribe.getId(), getSubscribeType(subscribe), 
            		comment, style, shareUrl);           
        }
        
        return -1;
	}
	
    /**
     * Uses style 5, like shareBaoyue, but takes the id from the object, which must be non-null.
     */
    public static int recordShare(PRISBaoYue baoyue, String comment, int style, String shareUrl) {
        
        return submitCommentIndexed(baoyue.getId(), 5, 
        		comment, style, shareUrl);
    }
    
    public static int shareBaoyue(String id, String comment, int style, String shareUrl) {
    	return submitCommentIndexed(id, 5, 
        		comment, style, shareUrl);
    }
	
    /**
     * Style values passed by the share methods: 0 for an article, 1 for a non-book subscription, 2
     * for a book, 3 for a cover, 4 for a topic and 5 for the baoyue methods.
     */
    public static int shareArticle(Subscribe subscribe, Article article, String comment, int style, String shareUrl) {
        
        if (isArticleSyncable(subscribe, article)) {
            return submitCommentIndexed(article.getId(), 0, 
            		comment, style, shareUrl);
        }
        
        return -1;
    }
    
    public static int shareCover(CoverEntry cover, String comment, int style, String shareUrl) {
        
        if (cover != null) {
            return submitCommentIndexed(cover.getId(), 3, 
            		comment, style, shareUrl);            
        }
        
        return -1;
    }
    
    public static int shareTopic(TopicEntry topic, String comment, int style, String shareUrl) {
        
        if (topic != null) {
            return submitCommentIndexed(topic.getId(), 4, 
            		comment, style, shareUrl);            
        }
        
        return -1;
    }
    
	/**
	 * The factory takes comment before originalContent, the reverse of this method's parameter
	 * order. Its share URL slot is null.
	 */
	public static int postReply(String id, int style, String originalContent, String comment, String statExtra) {
        return execute(PSocialCommentTransaction.ofPostComment(id, style, 
        		comment, originalContent, statExtra, null));
	}
	
	/**
	 * The comment slot is null; the caller's text goes in as originalContent alongside the score.
	 */
	public static int postComment(String id, int style, String originalContent, float score) {

        return execute(PSocialCommentTransaction.ofGradedComment(id, style, 
        		null, originalContent, score));	    
	}
	
	/**
	 * originalContent is null here, and index and shareUrl are passed through.
	 */
	public static int submitCommentIndexed(String id, int style, String comment, int index, String shareUrl) {

        return execute(PSocialCommentTransaction.ofForward(id, style, 
        		comment, null, index, shareUrl));	    
	}
	
	/**
	 * Same as the four-argument overload with content set to null.
	 */
	public static int deleteComment(String shareUid, int type, String reason) {

        return execute(PSocialCommentTransaction.ofDeleteComment(shareUid, type, 
        		reason, null));   
	}
	
	public static int deleteComment(String shareUid, int type, String reason, String content) {
		
		return execute(PSocialCommentTransaction.ofDeleteComment(shareUid, 
				type, reason, content));
	}
	
	/**
	 * Builds an ofDeleteAction transaction, carrying the index through.
	 */
	public static int deleteRemark(String commentId, int type, String reason, int index) {

        return execute(PSocialCommentTransaction.ofDeleteAction(commentId, type, 
        		reason, index));
	}
	
	public static int deleteAction(String url, int type) {

        return execute(PSocialCommentTransaction.ofCancelAction(url, type));    
	}
	
	public static int requestComments(String targetId, int targetType) {

        return execute(PSocialCommentTransaction.ofComments(targetId, targetType));
	}

	public static int requestMoreComments(String filter) {

        return execute(PSocialCommentTransaction.ofListUrl(filter));
	}
	
	public static int getMyComments() {

        return execute(PSocialCommentTransaction.ofMyComments());        
	}
	
	public static int getMoreMyComments(String url) {

        return execute(PSocialCommentTransaction.ofMyCommentsUrl(url));		
	}
	
	/**
	 * An overload of the two-argument requestComments that builds a PSocialBestCommentTransaction
	 * with an int best value. requestTopicComments is the variant that takes a String best value.
	 */
	public static int requestComments(int type, String idx, int best) {

        return execute(PSocialBestCommentTransaction.createWithPage(type, idx, best));	    
	}
	
	public static int requestTopicComments(int type, String idx, String best) {
		
		return execute(PSocialBestCommentTransaction.createWithTopic(type, idx, best));
	}

	public static int fetchBookTopic(String userId, String paid) {
		
		return execute(PSocialBookTopicTransaction.createTopicList(userId, paid));
	}
	
	public static int publishComment(String userId, String content, String title, String intro) {
		
		return execute(PSocialBookTopicTransaction.createTopic(userId, content, title, intro));
	}
	
	public static int fetchBookTopicById(String userId) {
		
		return execute(PSocialBookTopicTransaction.createByUrl(userId));
	}
	
	public static int requestMessageList(String url) {
		
		return execute(PSocialMessageTransaction.getPeer(url));
	}
	
	public static int requestOlderMessageList(String userId, long timestamp) {
		
		return execute(PSocialMessageTransaction.getPeerBefore(userId, timestamp));
	}
	
	public static int requestNewerMessageList(String userId, long timestamp) {
		
		return execute(PSocialMessageTransaction.getPeerSince(userId, timestamp));
	}
	
	public static int sendPrivateMessage(String userId, PrivateMessageInfo info, String senderId) {
		
		return execute(PSocialMessageTransaction.sendMessage(userId, info, false, senderId, null));
	}
	
	public static int sendPrivateMessageFull(String userId, PrivateMessageInfo info, 
			boolean addTitle, String shareUid, String platform) {
		
		return execute(PSocialMessageTransaction.sendMessage(userId, info, addTitle, shareUid, platform));
	}
	
	public static int fetchPrivateMessages(String userId) {
		
		return execute(PSocialMessageTransaction.deleteSession(userId));
	}
	
	public static int deletePrivateMessage(String userId, PrivateMessageInfo info) {
		
		return execute(PSocialMessageTransaction.deleteMessage(userId, info));
	}
	
	public static int fetchSettings() {
		
		return execute(PSocialSettingTransaction.createGetSetting());
	}
	
	/**
	 * Always returns -1 without submitting, the same value the guarded methods return on refusal.
	 */
	public static int notSupported() {

		return -1;
	}
	
	/**
	 * The four keys are added with null values. HashMap iteration order doesn't follow this
	 * insertion order.
	 */
	public static int syncChain() {
		
		HashMap<Integer, Integer> ids = new HashMap<Integer, Integer>();
		
		ids.put(31, null);
		ids.put(33, null);
		ids.put(37, null);
		ids.put(32, null);
		
		return execute(PSocialChainTransaction.ofLocations(ids));
	}
	
	public static int syncDatabase() {
	
		return execute(PSocialDBOpTransaction.nextId());
	}
	
	public static int deleteDbOp(int index) {

		return execute(PSocialDBOpTransaction.newWeiboAccountQueryTransaction(index));
	}
	
	public static int updateDbOp(int index) {

		return execute(PSocialDBOpTransaction.newAccountQueryTransaction(index));	
	}
	
	public static int fetchBooks(List<String> bids) {
		
		return execute(PSocialBookTransaction.ofIds(bids));
	}
	
	public static int fetchBook(String book) {
		
		return execute(PSocialBookTransaction.ofUser(book));
	}
	
	public static int fetchBookDetail(String book) {
		
		return execute(PSocialBookTransaction.ofUrl(book));
	}
	
	public static int requestBookCapacity() {
		
		return execute(PSocialBookTransaction.ofCapacity());
	}
	
	/**
	 * Wraps the single id in a one-element list so it follows the same path as submitBooks.
	 */
	public static int submitBookId(String bookId) {
		
		List<String> ids = new LinkedList<String>();
		
		ids.add(bookId);
		
		return submitBooks(ids);
	}
	
	public static int submitBooks(List<String> filter) {
		
		return execute(PSocialBookTransaction.ofBuy(filter));
	}
	
	public static int fetchAllBooks() {
		
		return execute(PSocialBookTransaction.ofActivities());
	}
	
	/**
	 * Ids of upload transactions added by startUploadBooks and resumeUpload. cancelUpload walks
	 * the list and releaseRequest removes single entries.
	 */
	private static List<Integer> uploadIds = new LinkedList<Integer>();
	
	public static int uploadBook(BookUpload upload) {
		
		List<BookUpload> uploads = new LinkedList<BookUpload>();
		uploads.add(upload);
		
		return startUploadBooks(uploads);
	}
	
	/**
	 * The id is recorded only after execute has submitted the transaction.
	 */
	public static int startUploadBooks(List<BookUpload> uploads) {
		
		int id = execute(PRISTransactionUploadBook.newUploadList(
		        getInstance().processListeners, uploads));
		
		uploadIds.add(id);
		
		return id;
	}
	
	public static int resumeUpload() {
		
		int id = execute(PRISTransactionUploadBook.newUploadAll(
		        getInstance().processListeners));
        
        uploadIds.add(id);
        
        return id;
	}
	
	public static boolean isUploading() {
	    return PRISTransactionUploadBook.isUploading();
	}
	
	/**
	 * Stops the upload through PRISTransactionUploadBook first. It then passes each recorded id to
	 * cancelTransactionsByType, and the list itself is left in place.
	 */
	public static void cancelUpload() {
	    
	    PRISTransactionUploadBook.cancelUpload();
	    
	    for (Integer type : uploadIds) {
	        PRISService.getInstance().cancelTransactionsByType(type);
	    }
	}
	
	/**
	 * Integer.valueOf selects List.remove(Object), which removes the matching value. For example,
	 * an id of 7 removes the entry 7 rather than the eighth element, which remove(int) would do.
	 */
	public static void releaseRequest(int id) {
	    
	    if (uploadIds != null) {
	        uploadIds.remove(Integer.valueOf(id));
	    }
	}
	
	public static int syncRemark(long nextPage) {

		return execute(PSocialRemarkTransaction.createGetRemarked(nextPage));
	}
	
    /**
     * Lives only in memory and is keyed by user id; clearAliases empties it.
     */
    private static HashMap<String, String> nameMap = new HashMap<String, String>();

    /**
     * A null or empty userId is ignored. A null or empty alias removes any existing entry; for
     * example, setAlias("u1", "") drops u1. Any other alias overwrites the previous one.
     */
    public static void setAlias(String userId, String alias) {

        if (userId == null || userId.length() <= 0) {
            return;
        }

        if (alias == null || alias.length() <= 0) {
            if (nameMap.containsKey(userId)) {
                nameMap.remove(userId);
            }
        } else {
            nameMap.put(userId, alias);
        }
    }

    /**
     * Returns null when no alias has been set for the id.
     */
    public static String getAlias(String userId) {
    	return nameMap.get(userId);
    }
    
    public static void clearAliases() {
    	
    	if (nameMap != null) {
    		nameMap.clear();
    	}
    }
    
	/**
	 * syncReadProgress and uploadReadProgress pass the format arguments unchanged to the download
	 * and upload factories.
	 */
	public static int syncReadProgress(String sourceId, String attach, String text, String cut, boolean drm,
			MimeType result, MimeType postfix, String suffix) {
		
		return execute(PRISTransactionSyncBookInfo.createDownload(sourceId, attach, text,
				cut, drm, result, postfix, suffix));
	}
	
	public static int uploadReadProgress(String sourceId, ProtocolBookInfo info, String text,
			boolean drm, MimeType result, MimeType postfix, String suffix) {
		
		return execute(PRISTransactionSyncBookInfo.createUpload(sourceId, info, text, 
				drm, result, postfix, suffix));
	}
	
	public static int syncSubscribeBook(Subscribe subscribe) {
	    return execute(PRISTransactionSyncBookInfo.createTagSync(subscribe));
	}
	
	public static int syncBookTag(Subscribe subscribe, BookTag tag) {
	    return execute(PRISTransactionSyncBookInfo.createTagDelete(subscribe, tag));
	}
	
	/**
	 * Reports PRISTransactionSyncBookInfo's download state, which is separate from the upload
	 * state that isUploading checks.
	 */
	public static boolean isBusy() {
	    return PRISTransactionSyncBookInfo.isDownloading();
	}
	
	public static int requestMyAllBooks() {
		
		return execute(PRISGetMyBook.createAll());
	}

    public static int hideMyBook(int type, String bookId, int hide) {
        return execute(PRISHideMyBook.create(type, bookId, hide));
    }

	public static int requestMoreMyAllBooks(String url) {
		
		return execute(PRISGetMyBook.createFromUrl(url));
	}
	
	public static int requestMyNoteBooks() {
		
		return execute(PRISGetMyNote.createAll());
	}
	
	public static int requestMoreNoteBooks(String url) {
		
		return execute(PRISGetMyNote.createFromUrl(url));
	}
	
	public static int fetchSwitchCategory() {
		
		return execute(PRISGetSwitchCategory.create());
	}
	
	public static int fetchBookChapters(String book, String section) {
		
		return execute(PRISGetBookChapterContentBatch.create(book, section));
	}
	
	public static int fetchMasterActions() {
		
		return execute(PSocialMasterActionTransaction.newMasterActionTransaction());
	}
	
	public static int uploadPicture(Bitmap data) {
		
		return execute(PSocialUploadPictureTransaction.create(data));
	}

	public static int fetchGuessLove(String like) {
		
		return execute(PRISTransactionGuessLove.create(like));
	}
	
	public static int requestMoreGuess(String url) {
		
		return execute(PRISTransactionBookRecommendMore.create(url));
	}
	
	/**
	 * loginWithCode builds a captcha image transaction from the phone and the two ints.
	 * loginWithPassword then builds the captcha check with the entered text.
	 */
	public static int loginWithCode(String phone, int left, int top) {
		
		return execute(PSocialLoginTransaction.newCaptchaImageTransaction(phone, left, top));
	}
	
	public static int loginWithPassword(String phone, String capcha) {
		
		return execute(PSocialLoginTransaction.newCaptchaCheckTransaction(phone, capcha));
	}
	
	public static int requestBookTextImage(String id, String title, String shareUid) {
		
		return execute(PRISGetShareImageUrl.create(id, title, shareUid));
	}
}
