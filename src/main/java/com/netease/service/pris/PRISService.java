/*
 * Acts as the process-wide entry point through which screens start background network, database
 * and statistics work, and holds the signed-in account that most requests carry. Each request
 * method builds a transaction from a factory, attaches the caller's listener through execute, and
 * hands it to submit. submit makes sure server addresses are loaded, queues the transaction on the
 * main engine and returns its id. Subscription downloads go instead to a second engine pair, which
 * startSubscribeDownload creates on demand and which releaseDownloadEngine or release shuts down.
 * Login methods rewrite the account fields together, and getAccountId and getToken supply default
 * values when no one is signed in.
 */
package com.netease.service.pris;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.activity.setting.ISetting;
import com.netease.audioplayer.model.MusicInfoBean;
import com.netease.config.PrefConfig;
import com.netease.framework.http.HttpDataChannel;
import com.netease.framework.http.HttpEngine;
import com.netease.framework.task.AsyncTransaction;
import com.netease.framework.task.Transaction;
import com.netease.framework.task.TransactionEngine;
import com.netease.framework.task.TransactionListener;
import com.netease.network.tool.HttpHelper;
import com.netease.pris.GroupTransactionListener;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.CustomizationType;
import com.netease.pris.atom.data.BoundApk;
import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.PrisFont;
import com.netease.pris.atom.data.ReadBookDuration;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.database.ManagerAccount;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.protocol.PRISProtocolAPI;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.util.EnctryUtil;
import com.netease.service.book.PRISTransactionBook;
import com.netease.service.book.PRISTransactionDownloadBook;
import com.netease.service.book.PayBookRequest;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.pris.dbtrans.PRISTransactionClearBooks;
import com.netease.service.pris.dbtrans.PRISTransactionDBOp;
import com.netease.service.pris.dbtrans.PrisStaticsTransaction;
import com.netease.service.pris.dbtrans.YoudaoStaticsTransaction;
import com.netease.service.pris.v4.BroadcastData;
import com.netease.service.pris.v4.CheckUpdateEasyEyeTransaction;
import com.netease.service.pris.v4.CheckUpdateTransaction;
import com.netease.service.pris.v4.DataBroadcastTransaction;
import com.netease.service.pris.v4.PRISBookNameSearchTransaction;
import com.netease.service.pris.v4.PRISBuyChapter;
import com.netease.service.pris.v4.PRISCheckBookNewChapter;
import com.netease.service.pris.v4.PRISGetAudioUrlTransaction;
import com.netease.service.pris.v4.PRISGetBoundApkInfoTransaction;
import com.netease.service.pris.v4.PRISGetBuyChapterBalance;
import com.netease.service.pris.v4.PRISGetBuyChapterItem;
import com.netease.service.pris.v4.PRISGetChapterAuthorWordTransaction;
import com.netease.service.pris.v4.PRISNewCenterTransaction;
import com.netease.service.pris.v4.PRISSaveGroupInfo;
import com.netease.service.pris.v4.PRISShareArticleToSinaTransaction;
import com.netease.service.pris.v4.PRISTranslationTransaction;
import com.netease.service.pris.v4.PRISUpdateSubInfo;
import com.netease.service.pris.v4.PRISUploadUserBehaviorTransaction;
import com.netease.service.pris.v4.PrisGetViewAdPromptTransaction;
import com.netease.stat.StatisticService;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * One instance is shared through getInstance. The private constructor wires the main engine and
 * restores any stored login, so the state at the first getInstance call decides the starting
 * account. release drops the instance, and the next getInstance builds a fresh one.
 */
public class PRISService
{
    /**
     * Main engine pair. The constructor links the two with one HttpDataChannel. Every transaction
     * that goes through submit, execute or executeAsync is bound to transactionEngine and queued
     * there.
     */
    TransactionEngine transactionEngine;
    HttpEngine httpEngine;

    /**
     * Starts false and turns true only when PRISConfig.loadConfigFromDb succeeds inside submit.
     * Until then, every submit tries the database again and, on failure, queues another service
     * URL prefetch.
     */
    boolean serviceUrlReady = false;

    /**
     * The constructor, onLoginSuccess, applyLogin, refreshAccount and logout rewrite accountId,
     * nickname, token, loginType and encryptedAccountId as one group. sessionKey is only ever set
     * to null in this class.
     */
    String sessionKey;
    String token;
    /**
     * A value of -1 means not logged in, as isLoggedIn reads it. Other values come from
     * updateLoginType or LoginResult.toAccountType. Whether the value is 0 decides which of
     * accountId and nickname several getters below return.
     */
    int loginType;
    String encryptedAccountId;
    String accountId;

    // used for social
    String nickname;

    /**
     * Download pair, null until startSubscribeDownload builds it. releaseDownloadEngine and
     * release shut both down and set them back to null, so any code using them must check for
     * null.
     */
    HttpEngine downloadHttpEngine;
    TransactionEngine downloadEngine;

    /**
     * Static, so it survives release and is shared with whichever instance getInstance returns
     * next; nothing in this class clears it.
     */
    static ISetting settings;

    public static void setSettings(ISetting s) {
        settings = s;
    }

    public static ISetting getSettings() {
        return settings;
    }

    boolean isEnabled;

    /**
     * Returns the value cached by login, logout or the constructor. Only when no account is set
     * and nothing is cached does it encrypt the default user name and keep that result for later
     * calls.
     */
    public String getEncryptedAccountId() {
        if ( TextUtils.isEmpty(accountId) && encryptedAccountId == null) {
            encryptedAccountId = EnctryUtil.encrypt(PRISProtocolAPI.defaultUserName);
        }
        return encryptedAccountId;
    }

    /**
     * Falls back to PRISProtocolAPI.defaultUserName when accountId is null or empty. Because of
     * this, the request builders below always send some account name, including for guests.
     */
    public String getAccountId() {
        return TextUtils.isEmpty(accountId) ? PRISProtocolAPI.defaultUserName : accountId;
    }

    /**
     * This getter and the following ones up to getAliasName all delegate to getAccountId, so they
     * share its fallback to the default user name rather than reading nickname.
     */
    public String getUserId() {
        return getAccountId();
    }

    public String getAccount() {
        return getAccountId();
    }

    public String getAccountName() {
        return getAccountId();
    }

    public String getCurrentAccount() {
        return getAccountId();
    }

    public String getCurrentUserId() {
        return getAccountId();
    }

    public String getUserName() {
        return getAccountId();
    }

    public String getAliasName() {
        return getAccountId();
    }

    /**
     * Returns the login token, not a separate key, so it shares getToken's fallback to the default
     * user alias.
     */
    public String getAccountKey() {
        return getToken();
    }

    /**
     * Read directly from ManagerAccount storage instead of from this object's fields, so logout
     * here does not change what it returns.
     */
    public String getPassword() {
        return ManagerAccount.getAccountPassword();
    }

    public AppUserInfo getCurrentUserInfo() {
        return getUserInfo();
    }

    /**
     * This getter and getAccountType both return the raw loginType, which is -1 after logout or
     * when no login was stored at construction.
     */
    public int getLoginAccountType() {
        return loginType;
    }

    public int getAccountType() {
        return loginType;
    }

    /**
     * isLogin and isGuest both derive from isLoggedIn, so they depend only on loginType and not on
     * whether accountId is set.
     */
    public boolean isLogin() {
        return isLoggedIn();
    }

    public boolean isGuest() {
        return !isLoggedIn();
    }

    /**
     * Alias for getInstance. It shares that method's synchronized lazy creation, so calling it
     * after release builds a new service.
     */
    public static PRISService getService() {
        return getInstance();
    }

    /**
     * Requests a social profile fetch only for a non-empty account with loginType 0, and only when
     * the nickname or the stored user info is missing. Any other login type never triggers a fetch
     * here.
     */
    public void refreshSocialProfile() {
        if ( !TextUtils.isEmpty(accountId) && loginType == 0 ) {
            if ( nickname == null || getUserInfo() == null ) {
                //refresh user info
                SocialService.fetchUserInfo((String) null);
            }
        }
    }

    /**
     * For loginType 0 the displayed account lives in nickname, so that field is written. For every
     * other type the value replaces accountId itself.
     */
    public void setLoginAccount(String account) {
        if ( loginType == 0 ) {
            nickname = account;
        } else {
            accountId = account;
        }
    }

    /**
     * TextUtils.isEmpty also catches a null result. For example, with loginType 0 and nickname
     * still null, getResolvedAccount returns null and this method returns the default user name.
     */
    public String getDisplayAccountId() {
        String accountId = getResolvedAccount();
        return TextUtils.isEmpty(accountId)?PRISProtocolAPI.defaultUserName:accountId;
    }

    /**
     * With no account it returns an empty string and requests nothing. For loginType 0 it returns
     * nickname, first asking SocialService for the user info when nickname is null. Other types
     * return accountId.
     */
    public String getResolvedAccount() {
        if ( TextUtils.isEmpty(accountId) ) {
            return "";
        }
        if ( loginType == 0 ) {
            if ( nickname == null ) {
                SocialService.fetchUserInfo((String) null);
            }
            return nickname;
        } else {
            return accountId;
        }
    }

    /**
     * Requires both a non-empty accountId and a loginType other than -1. Otherwise it returns null
     * without reading ManagerAccount.
     */
    public AppUserInfo getUserInfo() {
        if ( !TextUtils.isEmpty(accountId) && isLoggedIn() ) {
            return ManagerAccount.getAccountUserInfo();
        }
        return null;
    }
    
    /**
     * With no account it returns the default name. For loginType 0 it returns accountId, and for
     * every other type it returns nickname.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(accountId)? PRISProtocolAPI.defaultUserName : loginType != 0 ? nickname : accountId;
    }

    /**
     * Argument order differs by case. For type 0, accountId goes first and nickname second. For
     * other types, nickname goes first and accountId second. A guest is reported as the default
     * user name with null and type 0.
     */
    public StatisticService.StatisticUser getStatisticUser() {
        if ( TextUtils.isEmpty(accountId) ) {
            return new StatisticService.StatisticUser(PRISProtocolAPI.defaultUserName, null, 0);
        }
        else if ( loginType == 0 ) {
            return new StatisticService.StatisticUser(accountId, nickname, loginType);
        } else {
            return new StatisticService.StatisticUser(nickname, accountId, loginType);
        }
    }

    /**
     * Guests and logged-out users get PRISProtocolAPI.defaultUserAlias, so request builders always
     * pass a non-empty token.
     */
    public String getToken() {
        return TextUtils.isEmpty(token) ? PRISProtocolAPI.defaultUserAlias : token;
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * Maps a null stored nickname to an empty string, so callers can use the result without a null
     * check.
     */
    public String getCachedUserName() {
        String uname = ManagerAccount.getAccountNickname();
        return uname == null ? "" : uname;
    }

    /**
     * Returns whatever the static TransactionEngine.nextId() yields. No engine owned by this
     * instance is consulted.
     */
    public static int getActiveTransactionCount() {
        return TransactionEngine.nextId();
    }

    /**
     * Passes num to cancelGroup on the main engine and, when one exists, on the download engine.
     * It sets no connection limit in this class.
     */
    public void setMaxConnections(int num) {
        transactionEngine.cancelGroup(num);
        if (downloadEngine != null) {
            downloadEngine.cancelGroup(num);
        }
    }

    /**
     * Applies the same cancel to both engines, so a type queued on either engine is covered. The
     * download engine is skipped when it has not been created.
     */
    public void cancelTransactionsByType( int type ) {
        transactionEngine.cancelTransaction(type);
        if (downloadEngine != null) {
            downloadEngine.cancelTransaction(type);
        }
    }

    /**
     * Looks on the main engine first and only asks the download engine when the id was not found
     * there and that engine exists.
     */
    public boolean hasTransaction(int id) {
        boolean ret = transactionEngine.getTransaction(id) != null;
        if ( !ret && downloadEngine!=null ) {
            ret = downloadEngine.getTransaction(id) != null?true:false;
        }
        return ret;
    }

    /**
     * Translates a LoginResult type code into the loginType value this class stores. For example,
     * type 2 becomes 3, type 3 becomes 2, and type -7 becomes -1, which makes isLoggedIn false.
     * Any unlisted code, or a null result, becomes 0.
     */
    private void updateLoginType(LoginResult result) {

        if(result != null) {
            switch (result.getType()) {
                case -7:
                    loginType = -1;
                    break;
                case -5:
                    loginType = 1;
                    break;
                case 15:
                    loginType = 5;
                    break;
                case 2:
                    loginType = 3;
                    break;
                case 3:
                    loginType = 2;
                    break;
                case 13:
                    loginType = 40;
                    break;
                default:
                    loginType = 0;
                    break;
            }
        } else {
            loginType = 0;
        }
    }

    /**
     * loginType must be computed first, because the branch below uses it to choose where the
     * nickname comes from: the AppUserInfo id for type 0, or the LoginResult user name otherwise.
     * The encrypted id is recomputed from the new account.
     */
    public void onLoginSuccess(String account, LoginResult result, AppUserInfo user) {
        updateLoginType(result);

        accountId = account;
        sessionKey = null;
        if ( loginType == 0 ) {
            nickname = user.getUserId();
        } else {
            nickname = result.getUserName();
        }
        token = result.getAccount();
        encryptedAccountId = EnctryUtil.encrypt(accountId);
    }
    
    /**
     * The HTTP cache is cleared before the input is checked, so a rejected call still clears it.
     * An empty user or a null result returns false and leaves the login fields as they were.
     * Success rewrites all of them and returns true.
     */
    public boolean applyLogin( String currentUser, LoginResult result ) {

        clearHttpCache();

        if ( TextUtils.isEmpty(currentUser ) || result == null) {
            return false;
        }

        accountId = currentUser;
        nickname = result.getUserName();
        token = result.getAccount();
        encryptedAccountId = EnctryUtil.encrypt(accountId);
        sessionKey = null;
        updateLoginType(result);
        return true;
    }

    public void onIdle() {
    }

    /**
     * clear http cache while login, logout
     */
    public void clearHttpCache() {
        HttpHelper.clearCache();
    }

    /**
     * The channel must be set on the engine before any submit. With a stored LoginResult, the
     * account, nickname and token are restored from ManagerAccount. Without one, the service
     * starts logged out with loginType -1 and the encrypted default user name.
     */
    private PRISService() {
        transactionEngine = new TransactionEngine();
        httpEngine = new HttpEngine(3);
        HttpDataChannel channel = new HttpDataChannel(transactionEngine, httpEngine);
        transactionEngine.setChannel(channel);

        isSyncing = false;
        isEnabled = true;

        LoginResult result = ManagerAccount.getCurrentLoginResult();
        if ( result != null ) {
            accountId = ManagerAccount.getAccountName();
            nickname = ManagerAccount.getThirdPartyInfo();
            token = result.getAccount();
            encryptedAccountId = EnctryUtil.encrypt(accountId);
            loginType = result.toAccountType();
        } else {
            loginType = -1;
            encryptedAccountId = EnctryUtil.encrypt(PRISProtocolAPI.defaultUserName);
        }
    }

    /**
     * Cleared by release, so the next getInstance call constructs a new service with new engines.
     */
    static PRISService instance;

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public synchronized static PRISService getInstance() {
        if (instance == null) {
            instance = new PRISService();
        }
        return instance;
    }

    /**
     * Only the value -1 counts as logged out. Every other loginType, including 0, counts as logged
     * in.
     */
    public boolean isLoggedIn() {
        return ( loginType != -1 );
    }

    /**
     * Shuts the engines down; the next getInstance() builds a fresh service with the stored login.
     */
    public void reset() {
        release();
    }

    /**
     * Clears the stored account in ManagerAccount first, then the in-memory fields through logout.
     * logoutGuest skips the storage step.
     */
    public void logoutAccount() {
        ManagerAccount.logoutAccount();
        logout();
    }

    public void logoutGuest() {
        logout();
    }

    /**
     * Marks a pushed message read (and lowers the unread push count) off the calling thread.
     */
    public int markMessageRead(String messageId) {
        return submit(PRISTransactionDBOp.createDeleteMessage(messageId));
    }

    /**
     * Public alias for submit. The caller is responsible for setting any listener on trans
     * beforehand.
     */
    public int startTransaction(Transaction trans) {
        return submit(trans);
    }

    /**
     * Stores the category's list state (refresh times, last read ids) for the account; a book
     * subscribe also gets its open time updated.
     */
    public void saveAccountSubInfo(DataCategory category, Subscribe subscribe) {
        submit(new PRISUpdateSubInfo(category, subscribe));
    }

    public void saveGroupInfo(DataCategory category) {
        submit(new PRISSaveGroupInfo(category));
    }

    /**
     * The main engines are shut down before the download engines. The download part holds the same
     * monitor as releaseDownloadEngine, so the two cannot shut down or null the download pair at
     * the same time.
     */
    public void release() {
        transactionEngine.shutdown();
        httpEngine.shutdown2();
        // The download engines are shut down as well, since this instance is dropped below.
        synchronized (this) {
            if (downloadHttpEngine != null) {
                downloadHttpEngine.shutdown2();
                downloadHttpEngine = null;
            }
            if (downloadEngine != null) {
                downloadEngine.shutdown();
                downloadEngine = null;
            }
        }
        instance = null;
    }

    boolean isSyncing = false;

    /**
     * Clears the HTTP cache, then reloads every login field from ManagerAccount after activating
     * the main account. loginType comes from LoginResult.toAccountType, not from updateLoginType.
     */
    public void refreshAccount() {
        clearHttpCache();
        LoginResult result = ManagerAccount.activateMainAccount();
        accountId = ManagerAccount.getAccountName();
        nickname = ManagerAccount.getThirdPartyInfo();
        token = result.getAccount();
        encryptedAccountId = EnctryUtil.encrypt(accountId);
        loginType = result.toAccountType();
    }

    /**
     * Returns the service to the guest state that the constructor uses when no login is stored:
     * fields null, loginType -1, and the encrypted default user name cached.
     */
    public void logout() {
        clearHttpCache();
        accountId = null;
        nickname = null;
        token = null;
        loginType = -1;
        encryptedAccountId = EnctryUtil.encrypt(PRISProtocolAPI.defaultUserName);
    }

    /**
     * 开始PRIS服务
     */
    protected int executeAsync(AsyncTransaction trans, TransactionListener listener) {
        trans.setListener(listener);
        return submit(trans);
    }

    /**
     * Same steps as executeAsync for any Transaction. The listener may be null, as
     * loadShareTemplate passes.
     */
    protected int execute(Transaction trans, TransactionListener listener) {
        trans.setListener(listener);
        return submit(trans);
    }


    /**
     * 提交事物到事物引擎，执行相关操作
     * @return 返回事物操作id
     */
    public int submit( Transaction trans ) {
        if ( !serviceUrlReady ) {
            // fetch service url as soon as possible
            serviceUrlReady = PRISConfig.loadConfigFromDb();
            // When the database holds no config, a prefetch transaction is queued ahead of trans.
            // Since this check repeats on every submit until a database load succeeds, several
            // submits can each queue their own prefetch.
            if ( !serviceUrlReady ) {
                PRISTransactionServiceURL urlService = PRISTransactionServiceURL.createPrefetch();
                transactionEngine.submit(urlService);
            }
        }
        // The engine is attached before submission, so the transaction is bound to the main engine
        // when it runs. The id returned is the transaction's getId value.
        trans.setEngine(this.transactionEngine);
        transactionEngine.submit(trans); 
        return trans.getId();
    }

    public int executeDownload(Transaction trans, TransactionListener listener)
    {

        // The download engine exists only after startSubscribeDownload creates it and until
        // releaseDownloadEngine shuts it down. Without it nothing is submitted and -1 is returned.
        // Transactions here bypass submit, so they never trigger the service URL prefetch.
        if (downloadEngine == null) {
            return -1;
        }

        // As in submit, the listener and engine are attached before queueing, but here the engine
        // is the download engine.
        trans.setListener(listener);
        trans.setEngine(this.downloadEngine);
        downloadEngine.submit(trans);
        return trans.getId();
    }

    /**
     * 下载配置文件
     * @return 返回操作id
     */
    public int loadResource(final TransactionListener listener, String name) {
        PRISTransactionResource trans = PRISTransactionResource.applyConfigJson(name);
        return execute(trans, listener);
    }

    public int loadDefaultFont(final TransactionListener listener) {
        PRISTranscationFont trans = PRISTranscationFont.createFontList();
        return execute(trans, listener);
    }

    /**
     * Passes a null listener, so the caller learns only the transaction id and gets no callback.
     */
    public int loadShareTemplate() {
        PRISTransactionShareTemplate transct = PRISTransactionShareTemplate.create();
        return execute(transct, null);
    }

    public int loadFont(PrisFont font, final TransactionListener listener) {
        PRISTranscationFont trans = PRISTranscationFont.downloadFont(font);
        return execute(trans, listener);
    }

    public int loadFontList(List<PrisFont> fonts, final TransactionListener listener)
    {
        PRISTranscationFont trans = PRISTranscationFont.downloadFonts(fonts);
        return execute(trans, listener);
    }

    /**
     * Passes the font and the main engine to PRISTranscationFont.cancelDownload. It does not queue
     * a new transaction.
     */
    public void saveFont(PrisFont font) {
        PRISTranscationFont.cancelDownload( transactionEngine, font );
    }

    /**
     * Both this method and hasDownloadedFonts read static state on PRISTranscationFont, not fields
     * of this service.
     */
    public List<PrisFont> getFonts() {
        return PRISTranscationFont.getPendingFonts();
    }

    public boolean hasDownloadedFonts() {
        return PRISTranscationFont.isRunning();
    }

    /**
     * Registered on PRISTranscationFont rather than on this service, so release here does not
     * remove these listeners.
     */
    public void addFontProcessListener(ProcessListener listener) {
        PRISTranscationFont.addListener(listener);
    }

    public void removeFontProcessListener(ProcessListener listener) {
        PRISTranscationFont.removeListener(listener);
    }

    /**
     * All arguments are passed unchanged to the note factory. The account and token are not added,
     * unlike the subscribe requests.
     */
    public int postNote(String title,String comments,String itemId,String eid,String eurl,String ename,final TransactionListener listener)
    {
        PRISYDNoteTransaction trans = PRISYDNoteTransaction.createNoteTransaction(
                title,comments,itemId,eid,eurl,ename);
        return execute(trans, listener);
    }

    public int postSubscribeNote(Subscribe s,String title,String comments,String eid,String eurl,final TransactionListener listener)
    {
        PRISYDNoteTransaction trans = PRISYDNoteTransaction.createSubscribeTransaction(s, title, comments, eid, eurl);
        return execute(trans, listener);
    }

    public int loadRecommendCategories( final TransactionListener listener) {
        PRISTransactionRecomCategory trans = PRISTransactionRecomCategory.create();
        return execute(trans, listener);
    }

    public int loadNewCenter( final TransactionListener listener) {
        PRISNewCenterTransaction trans = PRISNewCenterTransaction.createShareBookList();
        return execute(trans, listener);
    }



    public int loadBaoYue( final TransactionListener listener,String name)
    {
        PRISBaoYueTransaction trans = PRISBaoYueTransaction.applyConfigJson(name);
        return execute(trans, listener);
    }

    public int loadBaoYueRecord( final TransactionListener listener,String name)
    {
        PRISBaoYueTransaction trans = PRISBaoYueTransaction.createColumnsNext(name);
        return execute(trans, listener);
    }
    

    public int loadBaoYueWithOptions( final TransactionListener listener,String name,boolean getUserInfo,boolean getFreeReadUsedInfo,int freeReadType)
   {
       PRISBaoYueTransaction trans = PRISBaoYueTransaction.createInfoOptions(name,getUserInfo,getFreeReadUsedInfo,freeReadType);        
       return execute(trans, listener);
   }

    public int loadBaoYueItem( final TransactionListener listener,String name)
    {
        PRISBaoYueTransaction trans = PRISBaoYueTransaction.createInfo(name);
        return execute(trans, listener);
    }


    public int loadBaoYueDetail( final TransactionListener listener,String name)
   {
       PRISBaoYueTransaction trans = PRISBaoYueTransaction.createDetail(name);
       return execute(trans, listener);
   }


    /**
     * Only the day of the month is stored. For example, if the stored day is 15 and today is the
     * 15th, it returns -1 without a request. Otherwise it stores 15 before queueing. Because the
     * day is saved first, a failed request is not retried that day.
     */
    public int claimDailyBaoYue( final TransactionListener listener)
    {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // skip if already requested on this day of the month
        if ( day == PrefConfig.getRefreshBaoyueInfo() ) {
            return -1;
        }
        PrefConfig.setRefreshBaoyueInfo(day);
        PRISBaoYueTransaction trans = PRISBaoYueTransaction.createPaidStatus();
        return execute(trans, listener);
    }


    /**
     * Uses the same day-of-month guard as claimDailyBaoYue but a separate preference key, so the
     * two checks do not block each other. A match against the stored day returns -1.
     */
    public int claimMonthlyBaoYue( final TransactionListener listener)
    {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // skip if already requested on this day of the month
        if ( day == PrefConfig.getRefreshFreeReadInfo() ) {
            return -1;
        }
        PrefConfig.setRefreshFreeReadInfo(day);
        PRISBaoYueTransaction trans = PRISBaoYueTransaction.createFreeReadStatus();
        return execute(trans, listener);
    }




    /**
     * From here on, many builders take getAccountId and getToken. A guest's requests therefore
     * carry the default user name and default alias instead of empty values.
     */
    public int loadSubscribe( final TransactionListener listener,Subscribe s)
    {
        PRISTransactionSubscribe trans = PRISTransactionSubscribe.newSubscribeAdd(getAccountId(), getToken(), s);
        return execute(trans, listener);
    }


    /*
     * 取消订阅。
     */
    public int unsubscribe( final TransactionListener listener,Subscribe s)
    {
        if ( s.isSpecialTopic() ) {
            return -1;
        }
        PRISTransactionSubscribe trans = PRISTransactionSubscribe.newSingleEntry(getAccountId(), getToken(), s);
        return execute(trans, listener);
    }

    /**
     * Shorthand for loadSubscribeWithType with CustomizationType.Normal.
     */
    public int subscribeDefault( final TransactionListener listener,String cannelId)
    {
        return loadSubscribeWithType(listener, cannelId, CustomizationType.Normal);
    }




    public int loadSubscribeWithType( final TransactionListener listener,String cannelId,CustomizationType type)
    {
        PRISTransactionSubscribe trans = PRISTransactionSubscribe.newCustomUpdate(getAccountId(), getToken(), cannelId,type);
        return execute(trans, listener);
    }


    public int unsubscribeWithType( final TransactionListener listener,String cannelId,CustomizationType type)
    {
        PRISTransactionSubscribe trans = PRISTransactionSubscribe.newCustomRemove(getAccountId(), getToken(), cannelId,type);
        return execute(trans, listener);
    }



    public int loadCustomizedSubscribe( final TransactionListener listener,String cannelId,String names,CustomizationType type)
   {
       PRISTransactionSubscribe trans = PRISTransactionSubscribe.newCustomBatch(getAccountId(), getToken(), cannelId,names,type);
       return execute(trans, listener);
   }

    public int loadSubscribeStatus( final TransactionListener listener,Subscribe s)
   {
       PRISTransactionSubscribe trans = PRISTransactionSubscribe.newUpdate(getAccountId(), getToken(), s);
       return execute(trans, listener);
   }

   /*
    * 返回订阅列表。
    */
    public int loadSubscribeList( final TransactionListener listener)
   {
       PRISTransactionSubscribe trans = PRISTransactionSubscribe.newFetch(getAccountId(), getToken());
       return execute(trans, listener);
   }

    /**
     * The pushEnabled flag goes to the notification factory. loadNotificationEnabled instead
     * always passes true along with a name.
     */
    public int loadNotification( final TransactionListener listener, boolean pushEnabled )
   {
       PRISBaseTransaction trans = PRISTransactionNotification.newFetchAll( pushEnabled );
       return execute(trans, listener);
   }

    public int loadNotificationByKey( final TransactionListener listener,String name)
   {
       PRISBaseTransaction trans = PRISTransactionNotification.applyConfigJson(name);
       return execute(trans, listener);
   }


    public int loadNotificationEnabled( final TransactionListener listener,String name)
   {
       PRISBaseTransaction trans = PRISTransactionNotification.newForPush(name,true);
       return execute(trans, listener);
   }


    public int loadUserInfo( final TransactionListener listener, String name)
   {
       PRISTransactionUser trans = PRISTransactionUser.newLoginByEmail(getAccountId(), getToken(), name);
       return execute(trans, listener);
   }

    public int loadUserInfoByType( final TransactionListener listener,int type,String name)
    {
        PRISTransactionUser trans = PRISTransactionUser.newGetCart(getAccountId(), getToken(), type, name);
        return execute(trans, listener);
    }

    public int loadUserInfoByTypePair( final TransactionListener listener, int type, String name,String pairName)
    {
        PRISTransactionUser trans = PRISTransactionUser.newGetCartForBook(getAccountId(), getToken(), type, name,pairName);
        return execute(trans, listener);
    }

    public int loadUserProfile( final TransactionListener listener, String description,String totalDescription)
    {
        PRISTransactionUser trans = PRISTransactionUser.newMobilePay(getAccountId(), getToken(),description, totalDescription);
        return execute(trans, listener);
    }

    public int loadUserStatus( final TransactionListener listener,String name)
    {
        PRISTransactionUser trans = PRISTransactionUser.newDuibaLogin(getAccountId(), getToken(), name);
        return execute(trans, listener);
    }

    public int loadUserFollowing( String token, final TransactionListener listener) {
        PRISTransactionUser trans = PRISTransactionUser.newGetToken(getAccountId(), getToken(), token);
        return execute(trans, listener);
    }

    /**
     * Neither account-sync builder takes the current account or token. syncAccounts sends the
     * given LoginResult list as it is.
     */
    public int loadAccountSync( final TransactionListener listener) {
        PRISTransactionAccountSync trans = PRISTransactionAccountSync.createFetch();
        return execute(trans, listener);
    }

    public int syncAccounts(final TransactionListener listener, List<LoginResult> accounts) {
        PRISTransactionAccountSync trans = PRISTransactionAccountSync.createWithAccounts(accounts);
        return execute(trans, listener);
    }

    public int loadComments( final TransactionListener listener, String descri,String shareId)
   {
       PRISTransactionComment trans = PRISTransactionComment.createPost(getAccountId(), getToken(), descri, shareId);
       return execute(trans, listener);
   }

    public int loadCommentReplies( final TransactionListener listener, String descri,String shareId)
   {
       PRISTransactionComment trans = PRISTransactionComment.createUpdate(getAccountId(), getToken(), descri, shareId);
       return execute(trans, listener);
   }

   /*
    * 修改用户信息。
    */
    public int modifyUserInfo(final TransactionListener listener,AppUserProfileInfo userProfile,Bitmap iconStream,String deleteImgUrl)
   {
       PRISTransactionModifyUserInfo trans = PRISTransactionModifyUserInfo.createUserInfoUpdate(userProfile, iconStream, deleteImgUrl, getAccountId(), getToken());
       return execute(trans, listener);
   }

   /*
    * 查搜索联想。
    */
    public int searchAssociate( final TransactionListener listener, DataCategory category,String queryPath,boolean autoComplete)
   {
       PRISTransactionSearchAssociate trans = PRISTransactionSearchAssociate.createForCategory(category, queryPath, autoComplete);
       return execute(trans, listener);
   }

   /*
    * 查搜索联想。
    */
    public int searchAssociateWithQuery( final TransactionListener listener, String source,DataCategory category,String queryPath,boolean autoComplete)
   {
       PRISTransactionSearchAssociate trans = PRISTransactionSearchAssociate.createForTemplate(source, category, queryPath, autoComplete);
       return execute(trans, listener);
   }


    public int loadSearchAssociateDefaults( final TransactionListener listener)
   {
        PRISTransactionSearchAssociate trans = PRISTransactionSearchAssociate.createDefaultHint();
       return execute(trans, listener);
   }

   public int loadHotWords( final TransactionListener listener, String url,String key, DataCategory type,boolean autoComplete)
   {
       PRISHotWordsTransaction trans = PRISHotWordsTransaction.create(url, key, type, autoComplete);
       return execute(trans, listener);
   }

   /*
    * 获取所有服务器的urls。
    */
    public int loadServiceUrl( final TransactionListener listener)
   {
       PRISTransactionServiceURL urlService = PRISTransactionServiceURL.createPrefetch();
       return execute(urlService, listener);
   }

   /*
    * 获取所有服务器的url，然后执行异步http操作。
    */
    public int submitAsyncServiceUrl( AsyncTransaction async)
   {
       PRISTransactionServiceURL urlService = PRISTransactionServiceURL.create(async);
       return submit(urlService);
   }
   
   /*
    * 获取短地址.
    */
    public int loadShortUrl(String ullListJson, TransactionListener listener) {
        ShortUrlTransaction transc = ShortUrlTransaction.create(ullListJson);
        return execute(transc, listener);
    }


    public int loadShortUrlByMode(String ullListJson, int size,boolean isBarcode, boolean isPhoneNum,TransactionListener listener) {

        PRISShortUrlTransaction transc = PRISShortUrlTransaction.createNurl(ullListJson,size,isBarcode,isPhoneNum);
        return execute(transc, listener);
    }

    public int loadShortUrlAlt(String ullListJson, int size,boolean isBarcode, boolean isPhoneNum,TransactionListener listener) {

        PRISShortUrlTransaction transc = PRISShortUrlTransaction.createShortUrl(ullListJson,size,isBarcode,isPhoneNum);
        return execute(transc, listener);
    }


    public int loadShortUrlForward(String ullListJson, int size, boolean isBarcode,boolean isPhoneNum,TransactionListener listener) {

        PRISShortUrlTransaction transc = PRISShortUrlTransaction.createCombined(ullListJson,size,isBarcode,isPhoneNum);
        return execute(transc, listener);
    }

    public int loadShortUrlBackward(String ullListJson, int size,boolean isBarcode,boolean isPhoneNum,TransactionListener listener) {

         PRISShortUrlTransaction transc = PRISShortUrlTransaction.createOurl(ullListJson,size,isBarcode,isPhoneNum);
        return execute(transc, listener);
    }
    
    /*
     * 提交意见反馈。
     */
   public int submitFeedback(final TransactionListener listener,String title,String context,String host,boolean feedbackError)
   {
       FeedBackTransaction trans = new FeedBackTransaction(title,context,host,feedbackError);
       return execute(trans, listener);
   }

   public int submitFeedbackSearch(final TransactionListener listener,String title,String context,String host)
   {
       FeedBackSearchResultTransaction trans = new FeedBackSearchResultTransaction(title, context,host);
       return execute(trans, listener);
   }


    /*
     * 提交系统运行错误反馈。
     */
    public int submitCrashFeedback(Throwable t)
    {
        CrashFeedBackTransaction trans = new CrashFeedBackTransaction(t);  
        return submit(trans);
    }

    /*
     * 检测版本升级。
     */
    public int checkUpdate(String channel,int updateType,final TransactionListener listener)
    {
        CheckUpdateTransaction trans = CheckUpdateTransaction.forUpdateDesc(channel, updateType);
        return execute(trans, listener);
    }

    public int checkUpdateDefault(final TransactionListener listener)
    {
        CheckUpdateTransaction trans = CheckUpdateTransaction.createCommonUpgradeCheck();
        return execute(trans, listener);
    }

    /*
     * 检测版本升级。
     */
    public int checkUpdateEasyEye(final TransactionListener listener)
    {
        CheckUpdateEasyEyeTransaction trans = new CheckUpdateEasyEyeTransaction();
        return execute(trans, listener);
    }

    /*
     * 检测版本升级。
     */
    public int checkUpdateWithBundle(String bundle,Bundle bundle_desc,boolean isMustUpdate,TransactionListener listener)
    {
        CheckUpdateTransaction trans = CheckUpdateTransaction.forDownload(bundle, bundle_desc, isMustUpdate);
        return execute(trans, listener);
    }

    /**
     * send login stat with both flags off
     */
    public void loadLoginStat() {
        sendLoginStat(false, false);
    }

    /**
     * send login stat
     */
    public void sendLoginStat( boolean forceCountLogin, boolean isConfigNew ) {
        LoginStatTransaction trans = new LoginStatTransaction(forceCountLogin, isConfigNew);
        transactionEngine.submit(trans);
    }

    /**
     * OpenLogin接口统计接口
     */
    public void sendOpenLogin(BoundApk bound) {
        OpenLoginTransaction trans = new OpenLoginTransaction(bound);
        transactionEngine.submit(trans);
    }

    /**
     * Load book from service
     */
    public int loadBook(TransactionListener listener, String bookId) {
        PRISTransactionBook bookSubscribe = PRISTransactionBook.createBookDetail(getAccountId(),getToken(), bookId);

        return execute(bookSubscribe, listener);
    }

    public int loadBooks(TransactionListener listener, String[] names) {
        AsyncTransaction fetchBooks= PRISTransactionBook.createBookUpdate(getAccountId(), getToken(), names);        
        return execute(fetchBooks, listener);
    }

    public int loadBooksByIds(TransactionListener listener, String[] ids) {
        AsyncTransaction ids2 = PRISTransactionBook.createBookList(getAccountId(),getToken(),ids);
        return execute(ids2, listener);
    }

    public int loadEntry(TransactionListener listener, List<ProcessListener> processListeners, ATOMEntry entry) {
        PRISTransactionDownloadBook trans = PRISTransactionDownloadBook.createFromEntry(processListeners, getAccountId(), getToken(), entry);
        return execute(trans, listener);
    }

    public int loadSubscribeCatalog(TransactionListener listener, List<ProcessListener> processListeners, Subscribe s ) {
        PRISTransactionDownloadBook trans = PRISTransactionDownloadBook.createFromSubscribe(processListeners, getAccountId(), getToken(), s);
        return execute(trans, listener);
    }

    public int loadBookList(TransactionListener listener) {
        AsyncTransaction trans = PRISTransactionBook.createCapability(getAccountId(), getToken());
        return execute(trans, listener);
    }

    public int loadBookShelf(TransactionListener listener) {
        AsyncTransaction trans = PRISTransactionBook.createBookCss(getAccountId(), getToken());
        return execute(trans, listener);
    }

    public int loadBookDetail(TransactionListener listener, String paperId) {
        AsyncTransaction trans = PRISTransactionBook.createBonus(getAccountId(), getToken(), paperId);
        return execute(trans, listener);
    }

    public int payBook(TransactionListener listener, PayBookRequest request, Subscribe s) {
        AsyncTransaction trans = PRISTransactionBook.createBuyBook(getAccountId(), getToken(), request, s);
        return execute(trans, listener);
    }

    public int payBookById(TransactionListener listener, PayBookRequest request, String oid) {
        // Only the id is known here, so it is wrapped in a new Subscribe before being handed to
        // the pay factory.
        AsyncTransaction trans = PRISTransactionBook.createPayBook(getAccountId(), getToken(), request, new Subscribe(oid));
        return execute(trans, listener);
    }

    public int payBookSimple(TransactionListener listener, PayBookRequest request) {
        PRISTransactionBook trans = PRISTransactionBook.createPayChapter(getAccountId(), getToken(), request);
        return execute(trans, listener);
    }

    /**
     * Although this builds a download transaction, it runs on the main engine through execute.
     * Only startSubscribeDownload uses the separate download engine.
     */
    public int downloadCatalogs(TransactionListener listener, List<ProcessListener> processListeners, List<BookCatalog> catalogs, Subscribe sub, boolean thumbsOnly) {
         PRISTransactionDownloadBook trans = PRISTransactionDownloadBook.createBatchDownload(processListeners, getAccountId(), getToken(), catalogs, sub, thumbsOnly);
        return execute(trans, listener);
    }

    /**
     * The transaction is built first. Then the download engines are created only if missing and
     * reused on later calls until released. The engine queue is an unbounded LinkedBlockingQueue,
     * and the channel must be set before executeDownload submits.
     */
    public int startSubscribeDownload(TransactionListener listener, List<ProcessListener> processListeners, Subscribe sub) {
        
        PRISTransactionDownloadBook trans = PRISTransactionDownloadBook.createSubscribeUpdate(processListeners, getAccountId(), getToken(), sub);
        // new an seperate engine for background download
        if (downloadHttpEngine == null) {
            downloadHttpEngine = new HttpEngine(2,1);
        }

        if (downloadEngine == null) {
            LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
            downloadEngine = new TransactionEngine(1,queue, 2, 2);
            HttpDataChannel channel = new HttpDataChannel(downloadEngine, downloadHttpEngine);
            downloadEngine.setChannel(channel);
        }

        return executeDownload(trans, listener);
    }

    /**
     *  shutdown download engine once it has no transactions left.
     */
    public synchronized void releaseDownloadEngine() {
        if ( downloadEngine != null && downloadEngine.getTransactionCount() == 0 ) {
            // has done task
            if (downloadHttpEngine != null) {
                downloadHttpEngine.shutdown2();
                downloadHttpEngine = null;
            }
            downloadEngine.shutdown();
            downloadEngine = null;
        }
    }

    /**
     * This and the following subscribe download variants run on the main engine through execute.
     * They differ only in the factory and the extra argument passed.
     */
    public int downloadEntry(TransactionListener listener, List<ProcessListener> processListeners, ATOMEntry entry) {
        PRISTransactionDownloadBook trans = PRISTransactionDownloadBook.createEntryAutoDownload(processListeners, getAccountId(), getToken(), entry);
        return execute(trans, listener);
    }

    public int loadSubscribeContent(GroupTransactionListener listener, List<ProcessListener> processListeners, Subscribe s) {
        PRISTransactionDownloadBook trans = PRISTransactionDownloadBook.createSubscribeAutoDownload(processListeners, getAccountId(), getToken(), s);
        return execute(trans, listener);
    }

    public int downloadSubscribe( GroupTransactionListener listener, List<ProcessListener> processListeners, Subscribe s ) {
        PRISTransactionDownloadBook trans = PRISTransactionDownloadBook.createFullBookSync(processListeners, getAccountId(), getToken(), s);
        return execute(trans, listener);
    }

    public int loadSubscribeWithKey( GroupTransactionListener listener, List<ProcessListener> processListeners, Subscribe s, String updateCode ) {
        PRISTransactionDownloadBook trans = PRISTransactionDownloadBook.createWithExtra(processListeners, getAccountId(), getToken(), s,updateCode);
        return execute(trans, listener);
    }

    public int refreshSubscribe( GroupTransactionListener listener, List<ProcessListener> processListeners, Subscribe s ) {
        PRISTransactionDownloadBook trans = PRISTransactionDownloadBook.createCustomization(processListeners, getAccountId(), getToken(), s);
        return execute(trans, listener);
    }

    public int loadSubscribeWith(GroupTransactionListener listener, List<ProcessListener> processListeners, Object obj, Subscribe sub) {
        PRISTransactionDownloadBook trans = PRISTransactionDownloadBook.createSinaBaiduContent(processListeners, getAccountId(), getToken(), obj, sub);
        return execute(trans, listener);
    }

    public int loadSignal(GroupTransactionListener listener,String updateCode)
    {
        PRISTransactionSubscribe trans = PRISTransactionSubscribe.newLocalList(getAccountId(), getToken(), updateCode);
        return execute(trans, listener);
    }

    /**
     * Performs the same steps as execute, setting the group listener before submit.
     */
    public int postBroadcast(GroupTransactionListener listener, BroadcastData data)
    {
        DataBroadcastTransaction trans = new DataBroadcastTransaction(data);
        trans.setListener(listener);
        return submit(trans);
    }

    public int shareArticleToSina(String score,String comments,TransactionListener listener) {
        PRISShareArticleToSinaTransaction trans = PRISShareArticleToSinaTransaction.create(score, comments);
        return execute(trans, listener);
    }

    public int searchBookName(List<String> fromUrl,String toUrl,TransactionListener listener) {
        PRISBookNameSearchTransaction trans = PRISBookNameSearchTransaction.createForNames(fromUrl, toUrl);
        return execute(trans, listener);
    }

    public int checkBookNewChapter(JSONObject fromUrl,TransactionListener listener) {
        PRISCheckBookNewChapter trans = PRISCheckBookNewChapter.create(fromUrl);
        return execute(trans, listener);
    }

    public int loadTranslation(TransactionListener listener, String URL) {
        PRISTranslationTransaction trans = PRISTranslationTransaction.create(URL);
        return execute(trans, listener);
    }

    /** 访问数据库
     */
    public int loadDBOp( TransactionListener listener  )
    {
        Transaction trans = PRISTransactionDBOp.nextId();
        trans.setListener(listener);
        int operId = trans.getId();
        submit(trans);
        return operId;
    }

    public int reportContentError(String url,String id2,String title,String host,String errorIndex) {
        PRISTransactionReportContentError trans = PRISTransactionReportContentError.newBookReport(url, id2, title,host,errorIndex);
        return submit(trans);
    }

    public int reportContentErrorDetail(String sectionId,String bookId,String title,String host,String contentId) {
        PRISTransactionReportContentError trans = PRISTransactionReportContentError.newReport(sectionId,bookId,title,host,contentId);
        return submit(trans);
    }

    /**
     * Offline mode: a transaction that would ask the server sends nothing; it ends at once and
     * the local data stands.
     */
    public void runOffline(Transaction trans) {
        // The listener is notified with 0 and null before release, so it can still read the
        // transaction during the callback.
        trans.notifyListener(0, null);
        trans.release();
    }

    /**
     * Builds the same kind of transaction as markMessageRead, passing operations where that method
     * passes a message id. No id is returned.
     */
    public void runDBOperation(String operations) {
        Transaction trans = PRISTransactionDBOp.createDeleteMessage(operations);
        submit(trans);
    }

    /**
     * Fire-and-forget: queued through submit with no listener and no returned id.
     */
    public void clearBooks() {
        Transaction trans = PRISTransactionClearBooks.nextId();
        submit(trans);
    }

    /**
     * bound and its package name must be non-null. Only the exact package string shown queues a
     * statistic, and any other package is ignored without a callback.
     */
    public void sendYoudaoStatic(BoundApk bound) {
        if ( bound.getPackageName().equals("com.youdao.note") ) {
            YoudaoStaticsTransaction trans = YoudaoStaticsTransaction.newGuideTransaction();
            submit(trans);
        }
    }

    public void sendYoudaoStaticEnd(BoundApk bound) {
        if ( bound.getPackageName().equals("com.youdao.note") ) {
            YoudaoStaticsTransaction trans = YoudaoStaticsTransaction.newCheckedTransaction();
            submit(trans);
        }
    }

    /**
     * These statistic senders all use submit without a listener. Each picks one
     * PrisStaticsTransaction factory, by the BoundApk or by the boolean flag.
     */
    public void sendPrisStatic(BoundApk bound) {
        PrisStaticsTransaction trans = PrisStaticsTransaction.newGuideTransaction(bound);
        submit(trans);
    }

    public void sendPrisStaticStart(BoundApk bound) {
        PrisStaticsTransaction trans = PrisStaticsTransaction.newInstallTransaction(bound);
        submit(trans);
    }

    public void sendPrisStaticEnd(BoundApk bound) {
        PrisStaticsTransaction trans = PrisStaticsTransaction.newNotInstallTransaction(bound);
        submit(trans);
    }

    public void sendPrisStaticFlag(boolean enabled) {
        PrisStaticsTransaction trans = PrisStaticsTransaction.newShowTransaction(enabled);
        submit(trans);
    }

    public void sendPrisStaticFlagAlt(boolean enabled) {
        PrisStaticsTransaction trans = PrisStaticsTransaction.newEyeadInstallTransaction(enabled);
        submit(trans);
    }

    public void sendPrisStaticFlagEnd(boolean enabled) {
        PrisStaticsTransaction trans = PrisStaticsTransaction.newEyeadCloseTransaction(enabled);
        submit(trans);
    }

    public int copyAnonymousFile(TransactionListener listener, boolean isSrcInAsset, String dstPath) {
        PRISTransactionCopyAnonymousFile trans = PRISTransactionCopyAnonymousFile.createCopy(isSrcInAsset, dstPath);
        return execute(trans, listener);
    }

    public int checkNetwork(TransactionListener listener) {
        PRISTransactionCheckNetwork trans = PRISTransactionCheckNetwork.createNetworkCheck();
        return execute(trans, listener);
    }

    /**
     * Runs the plain fetch with no listener. The two methods after it take a listener and target
     * one BoundApk or one URL.
     */
    public int loadBoundApkInfo() {
        PRISGetBoundApkInfoTransaction trans = PRISGetBoundApkInfoTransaction.createFetchInfo();
        return submit(trans);
    }

    public int loadBoundApkInfoFor(TransactionListener l,BoundApk bound) {
        PRISGetBoundApkInfoTransaction trans = PRISGetBoundApkInfoTransaction.createForBoundApk(bound);
        return execute(trans,l);
    }

    public int loadBoundApkInfoByName(TransactionListener l,String url) {
        PRISGetBoundApkInfoTransaction trans = PRISGetBoundApkInfoTransaction.createForUrl(url);
        return execute(trans,l);
    }

    public int loadViewAdPrompt(TransactionListener l,String url) {
        PrisGetViewAdPromptTransaction trans = PrisGetViewAdPromptTransaction.create(url);
        return execute(trans,l);
    }

    /**
     * The book center methods below differ only in the PRISNewCenterTransaction factory and its
     * argument, such as a cursor for paging, a node or a key.
     */
    public int loadNewCenterFirst(TransactionListener l){
        PRISNewCenterTransaction trans=PRISNewCenterTransaction.createCenter();
        return execute(trans,l);
    }

    public int loadCenterNode(TransactionListener l,CenterNode node,String cursor,boolean getIcon){
        PRISNewCenterTransaction trans=PRISNewCenterTransaction.createNodeBooks(node,cursor, getIcon);
        return execute(trans,l);
    }

    public int loadCenterNodeSimple(TransactionListener l,CenterNode node,String cursor){
        PRISNewCenterTransaction trans=PRISNewCenterTransaction.createMoreBooks(node,cursor);
        return execute(trans,l);
    }

    public int loadCenterByType(TransactionListener l,String cursor,int type){
        PRISNewCenterTransaction trans=PRISNewCenterTransaction.createAllBooks(cursor,type);
        return execute(trans,l);
    }

    public int loadCenterByName(TransactionListener l,String name){
        PRISNewCenterTransaction trans=PRISNewCenterTransaction.createMore(name);
        return execute(trans,l);
    }

    public int loadCenterByIdentifier(TransactionListener l,String identifier){
        PRISNewCenterTransaction trans=PRISNewCenterTransaction.createNewBook(identifier);
        return execute(trans,l);
    }

    public int loadCenterByKey(TransactionListener l,String key){
        PRISNewCenterTransaction trans=PRISNewCenterTransaction.createNewRank(key);
        return execute(trans,l);
    }

    public int loadCenterByTag(TransactionListener l,String tag){
        PRISNewCenterTransaction trans=PRISNewCenterTransaction.createPaidRank(tag);
        return execute(trans,l);
    }

    public int loadCenterByCode(TransactionListener l,String code){
        PRISNewCenterTransaction trans=PRISNewCenterTransaction.createActivityExpired(code);
        return execute(trans,l);
    }

    public int loadCenterByTitle(TransactionListener l,String title){
        PRISNewCenterTransaction trans=PRISNewCenterTransaction.createActivity(title);
        return execute(trans,l);
    }

    public int loadBuyChapterItem(TransactionListener l,String paperId,String inReplyTo){
        Transaction transaction= PRISGetBuyChapterItem.create(paperId,inReplyTo);
        return execute(transaction, l);
    }

    public int loadBuyChapterBalance(TransactionListener l, String canonical_uri, boolean paychoiceChapter) {
        Transaction transaction = PRISGetBuyChapterBalance.create(canonical_uri, paychoiceChapter);
        return execute(transaction, l);
    }

    /**
     * sequence and balance are passed unchanged to the chapter purchase factory. No check is made
     * here.
     */
    public int buyChapter(TransactionListener l,String paperId,String inReplyTo,int sequence,int balance){
        Transaction transaction= PRISBuyChapter.create(paperId, inReplyTo, sequence, balance);
        return execute(transaction, l);
    }

    /**
     * Only the account name is passed, not the token, so guests report under the default user
     * name.
     */
    public int uploadReadDuration(TransactionListener l,ReadBookDuration duration){
        Transaction transaction = PRISUploadUserBehaviorTransaction.createRead(getAccountId(), duration);
        return execute(transaction,l);
    }

    public int uploadBehaviorDefault(TransactionListener l){
        Transaction transaction = PRISUploadUserBehaviorTransaction.createExposure();
        return execute(transaction, l);
    }

    public int uploadBehavior(TransactionListener l,String canonicalUri,int displayPosition){
        Transaction transaction = PRISUploadUserBehaviorTransaction.createClick(canonicalUri, displayPosition);
        return execute(transaction,l);
    }

    /**
     * Reads a static flag on PRISUploadUserBehaviorTransaction. It does not depend on this
     * instance or its login state.
     */
    public static boolean isBehaviorEnabled() {
        return PRISUploadUserBehaviorTransaction.exposureUploading;
    }



    /**
     * Load Audio resource from service
     */
    public int loadAudio(MusicInfoBean data, final TransactionListener listener) {
        // Audio transactions run on the main engine through execute, which is why releaseAudio
        // passes transactionEngine to cancelAll.
        PRISTranscationAudio trans = PRISTranscationAudio.enqueue(data);
        return execute(trans, listener);
    }
    
    public int loadAudioList( List<MusicInfoBean> data, final TransactionListener listener )
    {
        PRISTranscationAudio trans = PRISTranscationAudio.enqueueAll(data);
        return execute(trans, listener);
    }
    
    /**
     * Only the main engine is given to cancelAll. Audio work is never placed on the download
     * engine, so that engine is not passed.
     */
    public void releaseAudio() {
        PRISTranscationAudio.cancelAll(transactionEngine);
    }
    
    public void addAudioListener(ProcessListener listener) {
        PRISTranscationAudio.addListener(listener);
    }
    
    public void removeAudioListener(ProcessListener listener) {
        PRISTranscationAudio.removeListener(listener);
    }

    /**
     * isSyncCall is handed to the factory unchanged. Either way the transaction is queued through
     * execute, and this method returns its id without waiting.
     */
    public int loadAudioUrl(String audioId,List<MusicInfoBean> data,final TransactionListener listener,boolean isSyncCall) {
        PRISGetAudioUrlTransaction transaction = PRISGetAudioUrlTransaction.create(audioId, data, isSyncCall);
        return execute(transaction,listener);
    }
    
    /**
     * The keyword is the only input. No account or token is sent with this search.
     */
    public int searchContent(String keyword,TransactionListener listener) {
        PrisContentSearchTransaction trans = PrisContentSearchTransaction.applyConfigJson(keyword);
        return execute(trans, listener);
    }

    /**
     * 获取寄语
     */
    public int loadChapterAuthorWord(String sourceUuid, String articleUuid, TransactionListener listener){
        // The current account name is passed, falling back to the default user name for guests. No
        // token is included.
        AsyncTransaction transaction = PRISGetChapterAuthorWordTransaction.create(sourceUuid, articleUuid, getAccountId());
        return execute(transaction, listener);
    }
}
