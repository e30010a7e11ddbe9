/*
 * Runs local account lookups and a message copy as transactions, picking the work from the type
 * code that a static factory passes to the constructor. The factories set accountId or payload
 * before execute() runs. execute() switches on that type, reads from the account managers or
 * builds a message, and passes the result to notifyListener. For type 65, when the stored login
 * for account id 3 has no user name, the transaction passes itself as listener to a Sina login and
 * reports later from onTransactionSuccess or onTransactionError.
 */
package com.netease.pris.social.trans;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.task.Transaction;
import com.netease.framework.task.TransactionListener;
import com.netease.pris.database.ManagerAccount;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.social.data.AppNewMessage;
import com.netease.pris.social.data.WeiboQueryResult;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.sina.SinaService;

public class PSocialDBOpTransaction extends Transaction implements TransactionListener {

    /******* Static Construction Methods *********/

    public static Transaction newAccountQueryTransaction(int accountId) {
        // Type 66 selects the account-list query in execute(), which uses accountId as the account
        // type to list.
        PSocialDBOpTransaction transaction = new PSocialDBOpTransaction(66);
        transaction.accountId = accountId;
        return transaction;
    }

    public static Transaction newWeiboAccountQueryTransaction(int accountId) {
        PSocialDBOpTransaction transaction = new PSocialDBOpTransaction(65);
        transaction.accountId = accountId;

        return transaction;
    }

    public static Transaction nextId() {
        return new PSocialDBOpTransaction(64);
    }

    public static Transaction newMessageSaveTransaction(AppNewMessage message) {
        PSocialDBOpTransaction transaction = new PSocialDBOpTransaction(56);
        transaction.payload = message;
        return transaction;
    }

    /******* Instance Fields *********/

    private int accountId;

    private Object payload;

    /******** Constructors & Methods *********/

    protected PSocialDBOpTransaction(int type) {
        super(type);
    }

    @Override
    public void execute() {
        switch (getType()) {
            case 66:
                notifyListener(0, ManagerAccount.listAccountsByType(accountId));
                break;

            case 65:
                LoginResult result = ManagerWeiboAccount.getLoginResult(accountId);
                // The result is sent at once unless all three hold: a stored login exists, the id
                // is 3, and its user name is null; e.g. id 2 with no name still reports
                // immediately.
                if (result == null || accountId != 3 || result.getUserName() != null) {
                    notifyListener(0, new WeiboQueryResult(accountId, result));
                } else {
                    // the Sina account still needs a user name: log in first, the answer comes back via the listener
                    SinaService.getInstance().loginWithResult(result, this);
                    break;
                }
                break;

            case 64:
                // The number of other stored accounts is reported as the next id.
                int nextId = ManagerWeiboAccount.countOtherAccounts(ContextUtil.getContext());
                notifyListener(0, Integer.valueOf(nextId));
                break;

            case 56: {
                AppNewMessage message = (AppNewMessage) payload;
                // A new AppNewMessage is built from the payload and markRead is called on that new
                // object, which is what the listener receives.
                AppNewMessage hide = new AppNewMessage(message);
                hide.markRead();
                notifyListener(0, hide);
            }
                break;
        }
    }

    @Override
    public void onTransactionSuccess(int id, int error, int extra, Object payload) {
        // Only type 65 waits on a login callback; for other types the callback does nothing.
        switch (getType()) {
            case 65:
                notifyListener(0, new WeiboQueryResult(accountId, (LoginResult) payload));
                break;
        }
    }

    @Override
    public void onTransactionError(int id, int error, int extra, Object payload) {
        switch (getType()) {
            case 65:
                // A failed login still reports, with a null login result, so the listener of the
                // query always gets a WeiboQueryResult.
                notifyListener(0, new WeiboQueryResult(accountId, null));
                break;
        }
    }

}
