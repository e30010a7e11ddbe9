package com.netease.service.account;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.atom.data.BoundApk;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.database.ManagerAccount;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.util.PhoneUtil;
import com.netease.service.pris.PRISService;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The account state of the running app as the screens see it: who is signed in, and the shelf
 * and subscription data kept for that account. The state itself lives in PRISService and
 * ManagerAccount.
 */
public class AccountManager {

	private static AccountManager instance;

	private static final AtomicInteger requestIds = new AtomicInteger();

	private BoundApk boundApk;

	private AccountManager() {
	}

	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	/**
	 * A fresh id for tagging a group of requests, so they can be cancelled together.
	 */
	public static int nextId() {
		return requestIds.incrementAndGet();
	}

	/**
	 * Account changes go to the listener through the app's account-change hub.
	 */
	public static void setAccountListener(com.netease.social.activity.AccountManager.IAccountChange listener) {
		com.netease.social.activity.AccountManager.getInstance().addChangeListener(listener);
	}

	/**
	 * The signed-in account id, or the default user name when nobody is signed in; books, marks
	 * and caches are stored under it.
	 */
	public String getUserId() {
		return PRISService.getInstance().getAccountId();
	}

	public String getUid() {
		return getUserId();
	}

	public String getAccount() {
		return getUserId();
	}

	public String getAccountId() {
		return getUserId();
	}

	public String getUserName() {
		return getUserId();
	}

	public boolean isLoggedIn() {
		return PRISService.getInstance().isLoggedIn();
	}

	public boolean isGuest() {
		return !isLoggedIn();
	}

	public boolean isAnonymous() {
		return !isLoggedIn();
	}

	public boolean needLogin() {
		return !isLoggedIn();
	}

	public AppUserInfo getAppUserInfo() {
		return PRISService.getInstance().getUserInfo();
	}

	/**
	 * Signs out: the service returns to the default user and the stored main account is cleared.
	 */
	public void logout() {
		PRISService.getInstance().logout();
		ManagerAccount.logoutAccount();
		com.netease.social.activity.AccountManager.getInstance().notifyAccountChanged(-1);
	}

	/**
	 * Restores the stored login into the service and refreshes the social profile when needed.
	 */
	public void initLogin(Throwable cause) {
		if (cause != null) {
			cause.printStackTrace();
		}
		PRISService.getInstance().refreshSocialProfile();
	}

	/**
	 * Drops the HTTP session data (cookies and cached responses) of the last run.
	 */
	public void recycleSession() {
		PRISService.getInstance().clearHttpCache();
	}

	public boolean isOfflineMode() {
		return !PhoneUtil.isNetConnected(ContextUtil.getContext());
	}

	public void setBoundApk(BoundApk apk) {
		boundApk = apk;
	}

	public BoundApk getBoundApk() {
		return boundApk;
	}

	/**
	 * Keeps the book being read as the last one of its category.
	 */
	public void saveSubscribe(Subscribe subscribe) {
		if (subscribe != null) {
			DataCenter.addLastSubscribe(subscribe);
		}
	}

	/**
	 * Stores the category's list state for the account after items changed.
	 */
	public void notifyDataChanged(DataCategory dc) {
		PRISService.getInstance().saveAccountSubInfo(dc, null);
	}

	public void setCategoryChanged(DataCategory dc) {
		DataCenter.getDataSubCenter(dc).setGroupChanged(true);
	}

	/**
	 * Empties the category's list in memory; the next sync fills it again.
	 */
	public void clearData(DataCategory dc) {
		DataCenter.getDataSubCenter(dc).setList(new LinkedList<com.netease.pris.atom.data.IGroupable>());
	}
}
