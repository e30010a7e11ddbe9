/*
 * Keeps the third-party login accounts in step between the server and the local account table for
 * the logged-in user. When logged in, type 700 sends a config request and type 701 sends a
 * login-sync request carrying `accounts`. A mode-0 response goes through
 * `AccountSyncNotification`, which parses the XML into one `LoginResult` per account type. It
 * merges them with the rows from `ManagerWeiboAccount`, saving or deleting rows and collecting
 * local accounts to send back. `onComplete` then starts a type-701 child with that list if it is
 * non-empty, or notifies with null otherwise.
 */
package com.netease.service.pris;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.task.AsyncTransaction;
import com.netease.framework.task.NotifyTransaction;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.protocol.IDocumentReader;
import com.netease.pris.protocol.PRISOPDSReader;
import com.netease.pris.protocol.PRISProtocolAPI;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.util.Util;
import com.netease.service.mblog.base.LoginResult;
import com.netease.xml.XMLTag;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class PRISTransactionAccountSync extends PRISParentTransaction {

    /**
     * Accounts sent by a type-701 request; null for the fetch made by `createFetch`, and set to
     * the merged list when `onComplete` builds a child.
     */
    List<LoginResult> accounts;
    
    protected PRISTransactionAccountSync(int type, List<LoginResult> accounts) {
        super(type);
        this.accounts = accounts;
    }
    
    /**
     * Type 701 uploads the given accounts in a login-sync request.
     */
    public static PRISTransactionAccountSync createWithAccounts(List<LoginResult> accounts) {
        return new PRISTransactionAccountSync(701, accounts);
    }
    
    /**
     * Type 700 asks for the server's config, and so its account list, with no accounts of its own.
     */
    public static PRISTransactionAccountSync createFetch() {
        return new PRISTransactionAccountSync(700, null);
    }
    
    @Override
    public void execute() {
        // When not logged in, the transaction is released and this method sends no request and no
        // notification.
        if (PRISService.getInstance().isLoggedIn()) {
            PrisHttpRequest request = null;

            switch (getType()) {
            case 700:
                request = PRISProtocolAPI.createConfigRequest();
                break;
            case 701:
                request = PRISProtocolAPI.createLoginSyncRequest(accounts);
                break;
            default:
                break;
            }
            
            // Only types 700 and 701 build a request; any other type reaches here with null and is
            // released.
            if (request == null) {
                release();
            } else {
                sendResult(request);
            }
        } else {
            release();
        }
    }
    
    public int getSyncType() {
        return getType();
    }
    
    /**
     * Collects only non-null items whose mode is 1 or more, so an entry with mode 0 is left out of
     * the upload list.
     */
    private void addIfValid(ArrayList<LoginResult> accounts, LoginResult item) {
        if (item != null && item.getMode() >= 1) {
            accounts.add(item);
        }
    }
    
    @Override
    public NotifyTransaction createNotify(Object result, int mode, int errorCode) {
        // Only a mode-0 result is parsed into accounts; other modes use the parent's notification
        // unchanged.
        if (mode == 0) {
            return new AccountSyncNotification(this, result, mode, errorCode);
        }
        return super.createNotify(result, mode, errorCode);
    }
    
    @Override
    protected void onComplete(int notifyEvent, Object payload) {
        switch (getType()) {
            case 700:
            case 701:
                // An `ArrayList` with entries is uploaded by a child; null, an empty list or any
                // other payload type notifies listeners with null instead.
                if (payload != null && payload instanceof ArrayList<?>) {
                    ArrayList<LoginResult> accounts = (ArrayList<LoginResult>)payload;
                    if (accounts.size() > 0) {
                        // The child is always type 701, even under a 700 parent, so its `execute`
                        // sends these accounts with a login-sync request.
                        startChild(new PRISTransactionAccountSync(701, accounts));
                    } else {
                        notifyListener(notifyEvent, null);
                    }
                } else {
                    notifyListener(notifyEvent, null);
                }
                break;
            default:
                break;
        }
        
    }
    
    @Override
    protected void onEvent(int notifyEvent, Object payload) {
        // Every other event is passed on as an error with no payload.
        notifyError(notifyEvent, null);
    }
    
    @Override
    public void onChildComplete(int id, int childType, int resultId, Object earlyPayload) {
        // A finished child sends no notification from this transaction.
        getType();
    }
    
    @Override
    public void onChildFailed(int id, int childType, int errorId, Object errorPayload) {
        // A failed child is reported as an error under the child's id.
        notifyError(id, null);
    }
    
    /**
     * Notification for a mode-0 response whose `stringifyPayload` replaces the raw body with the
     * list of local accounts to upload.
     */
    class AccountSyncNotification extends NotifyTransaction {
        
        public AccountSyncNotification(AsyncTransaction transaction, Object payload, int mode, int notifyEvent) {
            super(transaction, payload, mode, notifyEvent);
        }
        
        @Override
        public void stringifyPayload() {
            // Byte arrays are wrapped in a stream and streams are read directly; any other payload
            // is left as it is and nothing is merged.
            if (getPayload() != null) {
                InputStream inputStream = null;
                if (getPayload() instanceof byte[]) {
                    inputStream = new ByteArrayInputStream((byte[])getPayload());
                } else if (getPayload() instanceof InputStream) {
                    inputStream = (InputStream)getPayload();
                } else {
                    return ;
                }
                
                // Keyed by the account type as a string, so a later account element of the same
                // type replaces an earlier one.
                final HashMap<String, LoginResult> aliveAccountMap = new HashMap<String, LoginResult>();
                
                try {
                    PRISOPDSReader parser = new PRISOPDSReader(new IDocumentReader() {

                        // The account being filled, shared by the start and end callbacks;
                        // `infoCount` counts info tags inside it.
                        LoginResult current;
                        int infoCount = 0;

                        @Override
                        public XMLTag createTag(XMLTag father, String name,
                                int level) {
                            return new XMLTag(name);
                        }

                        @Override
                        public boolean onTopTagStart(XMLTag tag) {
                            return false;
                        }

                        @Override
                        public boolean onChildTagStart(XMLTag father, XMLTag current, int level) {
                            // An account element with a type attribute starts a fresh entry: `ts`
                            // defaults to 1, `ver` defaults to 1, and it begins as verified.
                            // Without a type attribute the previous entry stays current.
                            if ("account".equalsIgnoreCase(current.getName())) {
                                String  type = current.getAttributeValue("type");
                                if (type != null) {
                                    this.current = new LoginResult(TableClassColumns.WeiboAccountColumn.typeFromName(type.toLowerCase()));
                                    this.current.setLoginTime(current.getAttributeLong("ts", 1L));
                                    this.current.setOAuth(current.getAttributeInt("ver", 1));
                                    infoCount = 0;
                                    this.current.setVerified(true);
                                }
                            } else if ("info".equalsIgnoreCase(current.getName())) {
                                // The count is raised before the test, so any info child marks the
                                // account unverified; an account with no info children stays
                                // verified.
                                infoCount++;
                                if (infoCount > 0) {
                                    this.current.setVerified(false);
                                } else {
                                    this.current.setVerified(true);
                                }
                                String id = current.getAttributeValue("id");
                                String k = current.getAttributeValue("k");
                                String v = current.getAttributeValue("v");
                                // An `id` attribute equal to "id" sets the user name; otherwise
                                // the `k` attribute picks the field, and the value always comes
                                // from `v`. For example, `k="urs" v="x"` sets the account to x.
                                if("id".equalsIgnoreCase(id)) {
                                    this.current.setUserName(v);
                                } else if ("token".equalsIgnoreCase(k) ||
                                        "urs".equalsIgnoreCase(k)) {
                                    this.current.setAccount(v);
                                } else if ("token_secret".equalsIgnoreCase(k) || "password".equalsIgnoreCase(k)) {
                                    this.current.setAlias(v);
                                } else if ("nickname".equalsIgnoreCase(k)) {
                                    this.current.setToken(v);
                                } else if ("profile_url".equalsIgnoreCase(k)) {
                                    this.current.setRefreshToken(v);
                                } else if ("image_url".equalsIgnoreCase(k)) {
                                    this.current.setDisplayName(v);
                                }
                            }

                            return false;

                        }

                        @Override
                        public boolean onChildTagEnd(XMLTag father, XMLTag current, int level) {
                            // Only level-1 account ends store the entry; an empty token is filled
                            // from the account value first.
                            if (level == 1 && "account".equalsIgnoreCase(current.getName())) {
                                if (Util.isNullOrEmpty(this.current.getToken())) {
                                    this.current.setToken(this.current.getAccount());
                                }
                                aliveAccountMap.put(String.valueOf(this.current.getType()), this.current);
                            }

                            return false;
                        }

                        @Override
                        public boolean onTopTagEnd(XMLTag father) {
                            return false;
                        }
                        
                    });
                    parser.parse(inputStream);
                    ArrayList<LoginResult>  accounts = new ArrayList<LoginResult>();
                    // Local rows for the current account id, keyed by type string like
                    // `aliveAccountMap`, so each server entry finds its row by `get`.
                    HashMap<String, LoginResult> kAliveAccountDB = ManagerWeiboAccount.getLoginResults(ContextUtil.getContext(), PRISService.getInstance().getAccountId());
                    if (aliveAccountMap != null && aliveAccountMap.size() > 0) {
                        if (kAliveAccountDB != null && kAliveAccountDB.size() > 0) {
                            for (LoginResult item : aliveAccountMap.values()) {
                                // Types -2 and -4 are skipped entirely and never saved or
                                // compared.
                                if (item.getType() == -2) {
                                    continue;
                                }
                                if (item.getType() == -4) {
                                    continue;
                                }
                                LoginResult accountDB = kAliveAccountDB.get(String.valueOf(item.getType()));
                                // A server account with no local row is saved only if its state
                                // equals the flag for its type and it is unverified.
                                if (accountDB == null) {
                                    if (item.getState() == TableClassColumns.WeiboAccountColumn.accountFlagForType(item.getType()) && !item.isVerified()) {
                                        ManagerWeiboAccount.saveAccount(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), item);
                                    }
                                    continue;
                                }
                                // For these pairs of stored type and current login type, the local
                                // row is dropped from the map untouched, so it is neither compared
                                // nor returned among the leftovers.
                                if (accountDB.getType() == -5 && PRISService.getInstance().getLoginType() == 1){
                                    kAliveAccountDB.remove(String.valueOf(accountDB.getType()));
                                    continue;
                                }
                                if (accountDB.getType() == 3 && PRISService.getInstance().getLoginType() == 2){
                                    kAliveAccountDB.remove(String.valueOf(accountDB.getType()));
                                    continue;
                                }
                                if (accountDB.getType() == 2 && PRISService.getInstance().getLoginType() == 3){
                                    kAliveAccountDB.remove(String.valueOf(accountDB.getType()));
                                    continue;
                                }
                                if (accountDB.getType() == 15 && PRISService.getInstance().getLoginType() == 5){
                                    kAliveAccountDB.remove(String.valueOf(accountDB.getType()));
                                    continue;
                                }
                                if (accountDB.getType() == 13 && PRISService.getInstance().getLoginType() == 40){
                                    kAliveAccountDB.remove(String.valueOf(accountDB.getType()));
                                    continue;
                                }
                                // With equal states, a 701 sync or a newer server time deletes the
                                // local row when the server entry is verified and saves it
                                // otherwise. An older server time queues the local row instead:
                                // server ts 100 against local ts 200 adds the local entry. Equal
                                // times do nothing.
                                if (item.getState() == accountDB.getState()) {
                                    if (getSyncType() == 701 || item.getLoginTime() > accountDB.getLoginTime()) {
                                        if (item.isVerified()) {
                                            ManagerWeiboAccount.deleteAccount(ContextUtil.getContext(), item.getType());
                                        } else {
                                            ManagerWeiboAccount.saveAccount(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), item);
                                        }
                                    } else if (item.getLoginTime() < accountDB.getLoginTime()) {
                                        addIfValid(accounts, accountDB);
                                    }
                                } else if (item.getState() < accountDB.getState()) {
                                    addIfValid(accounts, accountDB);
                                }
                                // Each matched row is removed, so afterwards the map holds only
                                // local accounts the server did not list.
                                kAliveAccountDB.remove(String.valueOf(accountDB.getType()));
                            }
                            //剩下的加入返回列表
                            if (getSyncType() == 700 && kAliveAccountDB.size() > 0) {
                                Collection<LoginResult> accountsLeft = kAliveAccountDB.values();
                                for (LoginResult item : accountsLeft) {
                                    addIfValid(accounts, item);
                                }
                            }
                        } else {
                            // With no local rows, server accounts are saved under the same state
                            // and verification rule as above.
                            for (LoginResult item : aliveAccountMap.values()) {
                                if (item.getType() == -2) {
                                    continue;
                                }
                                if (item.getType() == -4) {
                                    continue;
                                }
                                
                                if (item.getState() == TableClassColumns.WeiboAccountColumn.accountFlagForType(item.getType()) && !item.isVerified()) {
                                    ManagerWeiboAccount.saveAccount(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), item);
                                }
                            }
                        }
                        
                    } else {//数据库的返回列表
                        // When the server listed no accounts, a fetch returns every valid local
                        // row.
                        if (getSyncType() == 700 && kAliveAccountDB != null &&kAliveAccountDB.size() > 0) {
                            Collection<LoginResult> accountsLeft = kAliveAccountDB.values();
                            for (LoginResult item : accountsLeft) {
                                addIfValid(accounts, item);
                            }
                        }
                    }
                    // The payload becomes the collected list, which may be empty.
                    setPayload(accounts);
                } catch (Exception e) {
                    // Any failure while parsing or merging switches the result to mode 1 with code
                    // 0 and leaves the payload unreplaced.
                    setModeAndCode(1, 0);
                }
            }
        }
        
        
    }

}
