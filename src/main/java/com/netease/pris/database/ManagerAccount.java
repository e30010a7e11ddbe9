/*
 * Keeps the signed-in account in a static in-memory Account and mirrors it to the account table
 * through the content resolver. Most getters lazily call loadDefaultAccount, which reads the
 * main=1 row other than the default user, decrypts its password and caches the result in
 * currentAccount. Later writes update both the cached object and the table. activateMainAccount
 * clears main on all rows before setting it on the local account, addAccount sets main=1 on the
 * row it writes, and logoutAccount clears it on every row. Other queries read the local account
 * (a_type -1) and list accounts per type straight from the table.
 */
package com.netease.pris.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.config.PrefConfig;
import com.netease.pris.PRISAPI;
import com.netease.pris.protocol.PRISProtocolAPI;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.pris.PRISService;
import com.netease.util.PDEEngine;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在数据库中管理用户账户的类
 */
public class ManagerAccount {

    /**
     * Cursor reads index this array by position: 1 name, 2 password, 8 nickname, 9 a_third_info,
     * 10 a_type, 11 a_info. Reordering it changes what every getString(n) and getInt(n) below
     * returns.
     */
    static String[] accountColumns = new String[] {
            "_id",
            "name",
            "password",
            "last_login",
            "auot_login",
            "main",
            "other",
            "first_login",
            "nickname",
            "a_third_info",
            "a_type",
            "a_info" };

    /**
     * 账号信息，存储了帐号的状态，数据类型
     */
    public static class Account {

        String name;

        /**
         * Holds plain text after PDecrypt; the table stores the PEncrypt form written by
         * addAccount.
         */
        String password;

        String nickname;

        /**
         * Filled from a_third_info. addAccount sets it to the display name for non-zero types and
         * to the user id for type 0.
         */
        String thirdPartyInfo;

        /**
         * From a_type; getLocalAccount and hasLocalAccount look for rows where it is -1.
         */
        int type;

        /**
         * Raw JSON from a_info; getUserInfo parses it lazily into userInfo.
         */
        String userInfoJson;

        AppUserInfo userInfo;

        /**
         * Clears the fields in place so the object identity is kept. Callers holding
         * currentAccount then see the cleared state, not a stale copy.
         */
        protected void reset() {
            name = null;
            password = null;
            nickname = null;
            thirdPartyInfo = null;
            type = 0;
            userInfoJson = null;
            userInfo = null;
        }

        public String getName() {
            return name;
        }

        public String getPassword() {
            return password;
        }

        public int getType() {
            return type;
        }

        /**
         * Reads the avatar value that setAccountSetting and addAccount store in PrefConfig under
         * this account name.
         */
        public String getSettings() {
            return PrefConfig.getAccountIcon(name);
        }

        public AppUserInfo getUserInfo() {
            // Parses once and keeps the result. On a JSONException userInfo stays null, so the
            // parse is tried again on the next call; an empty JSON string returns null.
            if (userInfo == null) {
                if (!TextUtils.isEmpty(userInfoJson)) {
                    try {
                        userInfo = new AppUserInfo(new JSONObject(userInfoJson));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return userInfo;
        }
    }

    /**
     * Null until the first lazy load. Nothing in this class sets it back to null afterwards:
     * logout resets its fields instead.
     */
    static Account currentAccount = null;

    /**
     * An Account is always assigned, empty when the query cannot run, so callers can dereference
     * currentAccount. Only the first non-default main=1 row is used. The stored password is
     * decrypted before it is kept in memory.
     */
    private static synchronized void loadDefaultAccount() {
        Account account = new Account();
        Context context = ContextUtil.getContext();
        if (context == null) {
            currentAccount = account;
            return;
        }
        Cursor cursor = context.getContentResolver().query(TableClassColumns.AccountColumn.accountUri,
                accountColumns,
                "main=1 AND name <> '" + PRISProtocolAPI.defaultUserName
                        + "'", null, null);

        if (cursor != null) {
            // If no row matches, the account stays empty, and getCurrentLoginResult then returns
            // null because name is empty.
            if (cursor.moveToFirst()) {
                account.name = cursor.getString(1);
                account.password = PDEEngine.PDecrypt(context, cursor.getString(2));
                account.nickname = cursor.getString(8);
                account.thirdPartyInfo = cursor.getString(9);
                account.type = cursor.getInt(10);
                account.userInfoJson = cursor.getString(11);
            }
            cursor.close();
        }
        currentAccount = account;
    }

    /**
     * Returns null when there is no context or no a_type=-1 row. Unlike loadDefaultAccount, it
     * does not touch currentAccount.
     */
    public static Account getLocalAccount() {
        Account account = null;
        Context context = ContextUtil.getContext();
        if (context == null) {
            return account;
        }
        Cursor cursor = context.getContentResolver().query(TableClassColumns.AccountColumn.accountUri,
                accountColumns,
                "a_type=-1",
                null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                account = new Account();
                account.name = cursor.getString(1);
                account.password = PDEEngine.PDecrypt(context, cursor.getString(2));
                account.nickname = cursor.getString(8);
                account.thirdPartyInfo = cursor.getString(9);
                account.type = cursor.getInt(10);
                account.userInfoJson = cursor.getString(11);
            }
            cursor.close();
        }
        return account;
    }

    public static boolean hasLocalAccount() {
        Context context = ContextUtil.getContext();
        if (context == null) {
            return false;
        }
        Cursor cursor = context.getContentResolver().query(TableClassColumns.AccountColumn.accountUri,
                accountColumns,
                "a_type=-1",
                null, null);
        boolean result = false;
        if (cursor != null) {
            // Only the row count is used; no column is read.
            result = (cursor.getCount() > 0);
            cursor.close();
        }
        return result;
    }

    public static LoginResult activateMainAccount() {
        Context context = ContextUtil.getContext();
        // A null context makes getLocalAccount return null, so the resolver call below is reached
        // only with a context.
        Account account = getLocalAccount();
        if (account == null) {
            return null;
        }

        // Clears main on every row first, so after the update only rows with the local account's
        // name carry main=1.
        clearMainFlags();
        ContentValues values = new ContentValues();
        values.put("main", 1);
        
        context.getContentResolver().update(TableClassColumns.AccountColumn.accountUri, values,
                "name =?",
                new String[] {
                    account.getName()
                });
        // Reuses the cached object when it exists, so references to currentAccount taken earlier
        // see the switch to the local account.
        if (currentAccount != null) {
            currentAccount.reset();
        } else {
            currentAccount = new Account();
        }

        currentAccount.name = account.name;
        currentAccount.password = account.password;
        currentAccount.nickname = account.nickname;
        currentAccount.thirdPartyInfo = account.thirdPartyInfo;
        currentAccount.type = account.type;
        currentAccount.userInfoJson = account.userInfoJson;
        return new LoginResult(currentAccount);
    }

    /**
     * Queries the table on every call, bypassing currentAccount; a query failure is logged and
     * returns null.
     */
    private static String getDefaultAccountColumn(int column) {
        Context context = ContextUtil.getContext();
        if (context == null) {
            return null;
        }
        String result = null;
        try {
            Cursor cursor = context.getContentResolver().query(
                    TableClassColumns.AccountColumn.accountUri, accountColumns,
                    "main=1 AND name <> '" + PRISProtocolAPI.defaultUserName
                            + "'", null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(column);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getDefaultAccountName() {
        return getDefaultAccountColumn(1);
    }

    public static String getDefaultAccountNickname() {
        return getDefaultAccountColumn(9);
    }

    public static String getDefaultAccountPassword() {
        String ret = getDefaultAccountColumn(2);
        // Returns null when no main row exists or there is no context to decrypt with.
        if (ret != null) {
            Context context = ContextUtil.getContext();
            if (context != null) {
                ret = PDEEngine.PDecrypt(context, ret);
            } else {
                ret = null;
            }
        }
        return ret;
    }

    public static int getDefaultAccountType() {
        Context context = ContextUtil.getContext();
        if (context == null) {
            return -2;
        }
        // -2 is returned when there is no context, no matching row or a query failure, which keeps
        // it apart from stored types such as 0 and -1.
        int result = -2;
        try {
            Cursor cursor = context.getContentResolver().query(
                    TableClassColumns.AccountColumn.accountUri, accountColumns,
                    "main=1 AND name <> '" + PRISProtocolAPI.defaultUserName
                            + "'", null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getInt(10);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static LoginResult getCurrentLoginResult() {
        if (currentAccount == null) {
            loadDefaultAccount();
        }
        // An empty name means no main account was found, so null is returned; otherwise a new
        // LoginResult wraps the shared cached object.
        return TextUtils.isEmpty(currentAccount.name) ? null : new LoginResult(currentAccount);
    }

    public static String getAccountName() {
        if (currentAccount == null) {
            loadDefaultAccount();
        }
        return currentAccount.name;
    }

    public static String getThirdPartyInfo() {
        if (currentAccount == null) {
            loadDefaultAccount();
        }
        return currentAccount.thirdPartyInfo;
    }

    public static String getAccountSettings() {
        if (currentAccount == null) {
            loadDefaultAccount();
        }
        return currentAccount.getSettings();
    }

    public static String getAccountPassword() {
        if (currentAccount == null) {
            loadDefaultAccount();
        }
        return currentAccount.password;
    }

    public static String getAccountNickname() {
        if (currentAccount == null) {
            loadDefaultAccount();
        }
        return currentAccount.nickname;
    }

    public static AppUserInfo getAccountUserInfo() {
        if (currentAccount == null) {
            loadDefaultAccount();
        }
        return currentAccount.getUserInfo();
    }
    
    public static void setNickname(String nickname) {
        // Does nothing before the first load. The in-memory nickname changes even when no name is
        // set, but a row is updated only for a non-empty name.
        if(currentAccount == null) {
            return;
        }
        currentAccount.nickname = nickname;
        Context context = ContextUtil.getContext();
        if (context == null || TextUtils.isEmpty(currentAccount.name)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("nickname", nickname);
        context.getContentResolver().update(TableClassColumns.AccountColumn.accountUri, values,
                "name=?",
                new String[] {currentAccount.name});
    }

    public static void setAccountSetting(String setting) {
        if (currentAccount != null) {
            // Stored in PrefConfig under the current name, not in the account table; getSettings
            // reads it back.
            PrefConfig.setAccountIcon(currentAccount.name, setting);
        }
    }

    public static void logoutAccount() {
        // Loads first so that reset acts on the cached object. Clearing main on every row means
        // the next loadDefaultAccount finds no account.
        if (currentAccount == null) {
            loadDefaultAccount();
        }
        currentAccount.reset();
        clearMainFlags();
    }

    private static void clearMainFlags() {
        Context context = ContextUtil.getContext();
        if (context == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("main", 0);
        // A null selection updates every row, so no account keeps main=1.
        context.getContentResolver().update(TableClassColumns.AccountColumn.accountUri, values, null,
                null);
    }

    public static int getAccountCount() {
        Context context = ContextUtil.getContext();
        Cursor cursor = context.getContentResolver().query(TableClassColumns.AccountColumn.accountUri,
                new String[] {}, null, null, null);
        int ret = 0;

        if (cursor != null) {
            ret = cursor.getCount();
            cursor.close();
        }
        return ret;
    }

    public static List<String> listAccountsByType(int type) {
        List<String> emails = new LinkedList<String>();
        String[] projection;
        // Type 0 returns account names, and any other type returns a_third_info values; rows for
        // the default user are left out in both cases.
        if (type == 0) {
            projection = new String[] {
                "name"
            };
        } else {
            projection = new String[] {
                "a_third_info"
            };
        }
        ContentResolver resolver = ContextUtil.getContext().getContentResolver();
        Cursor cursor = resolver.query(TableClassColumns.AccountColumn.accountUri, projection,
                "a_type=" + type 
                + " AND name <> '" + PRISProtocolAPI.defaultUserName
                + "'"
                , null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    emails.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return emails;
    }

    public static void updateAccountUserInfo(Context context, String accountName, AppUserInfo userInfo) {
        if (context == null || TextUtils.isEmpty(accountName) || userInfo == null) {
            return;
        }
        if (currentAccount == null) {
            loadDefaultAccount();
        }
        
        currentAccount.userInfo = userInfo;
        // A missing profile keeps the cached nickname, which is still written back to the row
        // below.
        if(userInfo.getProfileInfo() != null) {
            currentAccount.nickname = userInfo.getProfileInfo().getNickname();
        }
        currentAccount.userInfoJson = userInfo.toJson().toString();

        ContentValues args = new ContentValues();
        args.put("nickname", currentAccount.nickname);
        args.put("a_info", currentAccount.userInfoJson);
        // For type 0 the user id goes to a_third_info and the name is kept. For other types the
        // user id becomes the new name, and the row is still located by the old accountName.
        if(currentAccount.type == 0) {
            currentAccount.thirdPartyInfo = userInfo.getUserId();
            args.put("a_third_info", currentAccount.thirdPartyInfo);
        } else {
            currentAccount.name = userInfo.getUserId();
            args.put("name", currentAccount.name);
        }
        if(userInfo.getProfileInfo() != null) {
            setAccountSetting(userInfo.getProfileInfo().getAvatar());
        }
        context.getContentResolver().update(TableClassColumns.AccountColumn.accountUri, args,
                "name=?",
                new String[] {accountName});
    }
    
    /**
     * Login types 0 and -1 skip the weibo save. Type -1 moves data from the default user. Other
     * types copy data from the local account only when userInfo asks for a merge and a local
     * account exists. The transfers must finish before installMergedBooks and the cache clear so
     * the new account sees the moved books. userInfo must carry a non-null profile, because
     * getProfileInfo() is dereferenced below.
     */
    public static boolean addAccount(Context context, String name, LoginResult result,
            AppUserInfo userInfo) {
        if (TextUtils.isEmpty(name) || result == null || userInfo == null) {
            return false;
        }

        boolean success = false;
        
        // Saves a weibo entry for every type except 0 and -1. For type 1 the display name is first
        // set to the user name, so that value is what gets saved.
        if(result.toAccountType() != 0 && result.toAccountType() != -1) {
            if(result.toAccountType() == 1) {
                result.setDisplayName(result.getUserName());
            }
            ManagerWeiboAccount.saveAccount(context, name, result);
        }
        
        boolean needInstallBook = false;
        String preName = null;
        if (result.toAccountType() == -1) {
            preName = PRISProtocolAPI.defaultUserName;
            ManagerWeiboAccount.renameAccount(context, preName, name);
            ManagerNewBookTable.renameShelfBookAccount(context, preName, name);
            ManagerNewBookTable.renameBookInfoAccount(context, preName, name);
            ManagerBook.renameAccount(context, preName, name);
            needInstallBook = true;
        } else if (userInfo.hasFlag()) {
            Account account = ManagerAccount.getLocalAccount();
            if (account != null) {
                preName = account.getName();
                ManagerWeiboAccount.copyAccount(context, preName, name);
                ManagerNewBookTable.copyShelfBooks(context, preName, name);
                ManagerNewBookTable.copyBookInfos(context, preName, name);
                ManagerBook.copyAccountData(context, preName, name);
                
                needInstallBook = true;
            }
        }

        // Passes whether books were moved or copied, and from which account name, before the book
        // caches are cleared.
        PRISAPI.getInstance().submitBoolStringRequest(needInstallBook, preName);
        ManagerBook.clearCaches();
        PRISAPI.getInstance().submitClearRequest();

        if (currentAccount == null) {
            loadDefaultAccount();
        }

        // Clears main on all rows only when an account was already current. Otherwise existing
        // flags are left as they are, and this row gets main=1 below.
        if (!TextUtils.isEmpty(currentAccount.name)) {
            clearMainFlags();
        }
        currentAccount.name = name;
        // The cache keeps the password from result in plain text; it is encrypted with PEncrypt
        // before it goes into the table.
        currentAccount.password = result.getAccount();
        currentAccount.nickname = userInfo.getProfileInfo().getNickname();

        if (result.toAccountType() != 0) {
            currentAccount.thirdPartyInfo = result.getDisplayName();
        } else {
            currentAccount.thirdPartyInfo = userInfo.getUserId();
        }
        currentAccount.type = result.toAccountType();
        currentAccount.userInfo = userInfo;
        currentAccount.userInfoJson = userInfo.toJson().toString();

        PrefConfig.setAccountIcon(currentAccount.name, userInfo.getProfileInfo().getAvatar());

        String realPassword = result.getAccount();
        String pwd = PDEEngine.PEncrypt(context, realPassword);
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("password", pwd);
        values.put("main", 1);
        values.put("nickname", currentAccount.nickname);
        values.put("a_third_info", currentAccount.thirdPartyInfo);
        values.put("a_type", currentAccount.type);
        values.put("a_info", currentAccount.userInfoJson);
        // Updates the row when this name already exists, otherwise inserts one. Success means at
        // least one row changed, or the insert returned a URI with a non-negative id.
        if (hasAccount(context, name)) {
            int res = context.getContentResolver().update(TableClassColumns.AccountColumn.accountUri,
                    values, "name =?", new String[] {
                        name
                    }
                    );
            if (res > 0) {
                success = true;
            }

        } else {
            Uri uri = context.getContentResolver().insert(TableClassColumns.AccountColumn.accountUri,
                    values);

            if (uri != null) {
                try {
                    long res = ContentUris.parseId(uri);
                    if (res >= 0) {
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    public static boolean isCurrentAccount(Context context, String name, String password) {
        // While the client is signed in as the default user with login type -1, any name and
        // password count as current.
        if (PRISService.getInstance().getLoginType() == -1
                && PRISService.getInstance().getUserName().equals(PRISProtocolAPI.defaultUserName)) {
            return true;
        }
        if (currentAccount == null) {
            loadDefaultAccount();
        }
        // Compares against the decrypted password held in memory; a null name or password never
        // matches.
        return name != null && password != null && currentAccount != null
                && name.equals(currentAccount.name) && password.equals(currentAccount.password);
    }

    public static void setFirstLogin(Context context, String name, boolean isFirstLogin) {
        if (TextUtils.isEmpty(name) || context == null) {
            return;
        }
        String where = "name = ? ";
        ContentValues values = new ContentValues();
        // The stored value is the inverse of the argument: isFirstLogin true writes 0 and false
        // writes 1.
        values.put("first_login", isFirstLogin ? 0 : 1);
        context.getContentResolver().update(TableClassColumns.AccountColumn.accountUri, values, where,
                new String[] {
                    name
                });
    }

    public static boolean hasAccount(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return false;
        }
        // True as soon as any row with this name exists; the cursor is closed on both paths.
        Cursor cursor = context.getContentResolver().query(TableClassColumns.AccountColumn.accountUri,
                accountColumns,
                "name =?",
                new String[] {
                    name
                }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }
}
