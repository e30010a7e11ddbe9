/*
 * Shows the user's linkable social and third-party accounts and lets them bind or unbind each one.
 * rebuildAccountList merges stored account rows from a cursor into placeholder entries chosen by
 * the current login type, and hands them to a WBListAdapter. Tapping a row that is not bound
 * starts a bind flow. The adapter's unbind callback opens a confirmation dialog that deletes the
 * stored account and notifies the login and account managers. A content observer on the cursor
 * rebuilds the list whenever stored accounts change, and the static confirmUnbind helper starts
 * binding for a type whose stored login is missing or inactive.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.netease.framework.ActivityEx;
import com.netease.framework.SkinManager;
import com.netease.pris.PRISAPI;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.WBListAdapter;
import com.netease.pris.activity.adapter.WBListAdapter.WBAccount;
import com.netease.pris.activity.adapter.WBListAdapter.iUnboundAccountCb;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.activity.dialog.CustomAlertDialog.DialogListener;
import com.netease.pris.atom.CustomizationType;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.pris.PRISService;
import com.netease.social.activity.AccountManager;
import com.netease.social.activity.PAccountSetupStepOne;

import java.util.ArrayList;
import java.util.List;

public class PRISActivityWBSetting extends ActivityEx implements OnItemClickListener {

	private static final String TAG = PRISActivityWBSetting.class
	        .getCanonicalName();

	private ListView listView;
	private Cursor accountCursor = null;
	private ContentObserver contentObserver;
	private WBListAdapter accountAdapter;
	/**
	 * Set by bindAccount and showUnbindDialog, and read by unbindSelectedAccount, which acts on
	 * whichever account was stored last.
	 */
	private WBAccount selectedAccount;

	/**
	 * Returns true only when a bind flow was started or a bind prompt was shown. It returns false
	 * for unsupported types and when the stored login for the type is active.
	 */
	public static boolean confirmUnbind(final Context context,
	        CustomizationType type, boolean bindYNote) {
		String dialogMessage = null;
		// Maps the customization type to the stored account type: positive codes for the microblog
		// services, negative codes for the other third-party providers.
		int accountType = 1;
		boolean isUnbound = true;
		switch (type) {
		case SinaMblog:
			accountType = 3;
			String title = context.getString(R.string.wbsetting_unbind_title,
			        context.getString(R.string.wbsetting_sina));
			dialogMessage = context.getString(R.string.wbsetting_unbind_msg);
			break;
		case TencentMblog:
			accountType = 2;
			title = context.getString(R.string.wbsetting_unbind_title,
			        context.getString(R.string.wbsetting_tencent));
			dialogMessage = context.getString(R.string.wbsetting_unbind_msg);
			break;
		case NetEaseMblog:
			accountType = 1;
			title = context.getString(R.string.wbsetting_unbind_title,
			        context.getString(R.string.wbsetting_netease));
			dialogMessage = context.getString(R.string.wbsetting_unbind_msg);
			break;
		case YoudaoNote:
			accountType = -1;
			String provider = context.getString(R.string.youdao_note_name_text);
			dialogMessage = context.getString(R.string.third_party_unbind_msg,
			        provider);
			title = context.getString(R.string.third_party_unbind_title,
			        provider);
			break;
		case GoogleReader:
			accountType = -2;
			provider = context.getString(R.string.google_reader_name_text);
			dialogMessage = context.getString(R.string.third_party_unbind_msg,
			        provider);
			title = context.getString(R.string.third_party_unbind_title,
			        provider);
			break;
		case YoudaoReader:
			accountType = -3;
			provider = context.getString(R.string.youdao_reader_name_text);
			dialogMessage = context
			        .getString(R.string.third_party_unbind_msg, provider);
			title = context.getString(R.string.third_party_unbind_title,
			        provider);
			break;
		case BaiduWenku:
			accountType = -4;
			provider = context.getString(R.string.baidu_wenku_name_text);
			dialogMessage = context
			        .getString(R.string.third_party_unbind_msg, provider);
			title = context.getString(R.string.third_party_unbind_title,
			        provider);
			break;
		// Other types are left untouched, and the method returns false without looking up any
		// login.
		default:
			isUnbound = false;
		}

		if (!isUnbound) {
			return isUnbound;
		}
		LoginResult result;
		// bindYNote picks which lookup is used: getValidLoginResult when it is true,
		// getLoginResult otherwise.
		if (bindYNote) {
			result = ManagerWeiboAccount.getValidLoginResult(accountType);
		} else {
			result = ManagerWeiboAccount.getLoginResult(accountType);
		}
		// With no stored result, isUnbound stays true and binding starts. An inactive result also
		// leads to binding, with the invalid-token text put before the message. An active result
		// stops here.
		if (result != null) {
			if (!result.isActive()) {
				dialogMessage = context
				        .getString(R.string.third_party_invalid_token)
				        + dialogMessage;
				isUnbound = true;
			} else {
				isUnbound = false;
			}
		}
		if (isUnbound) {
			if (bindYNote) {
				// The anonymous listener needs a final copy because accountType is reassigned in
				// the switch.
				final int type1 = accountType;
				CustomAlertDialog.showMessage(context, -1,
				        R.string.main_shortcut_title, dialogMessage,
				        R.string.wbsetting_unbind_bind_btn,
				        R.string.common_negative_btn_text,
				        new DialogListener() {
					        @Override
					        public void onResult(int which, int subWhich,
					                boolean isChecked) {
						        // -1 is DialogInterface.BUTTON_POSITIVE, so only the confirm
						        // button starts binding.
						        if (which == -1) {
							        MBlogBindActivity
							                .startBinding(context, type1);
						        }
					        }
				        });

			} else {
				// Without bindYNote the bind flow starts at once, with no dialog.
				MBlogBindActivity.startBinding(context, accountType);
			}
		}
		return isUnbound;
	}

	/**
	 * Same as passing bindYNote as false, so a missing or inactive login goes straight to binding.
	 */
	public static boolean confirmUnbind(final Context context,
	        CustomizationType type) {
		return confirmUnbind(context, type, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarEnabled(true);
		setContentView(R.layout.ui_wbsetting);

		// The cursor must exist before setUpListView, because rebuildAccountList requeries it and
		// reads it.
		accountCursor = ManagerWeiboAccount.queryAllAccounts(this);
		contentObserver = new WBContentObserver(new Handler());
		accountCursor.registerContentObserver(contentObserver);
		setUpListView();
	}

	private void setUpListView() {
		listView = (ListView) findViewById(R.id.ui_wbsetting_listview);
		listView.setDivider(SkinManager.getInstance(this).getDrawable2(
		        R.drawable.line));
		rebuildAccountList();
		setTitle(R.string.weibo_account_bound_title_text);
		setHeadButtonVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// The observer is unregistered before the cursor is closed, and the field is nulled, so
		// WBContentObserver.onChange skips any later rebuild.
		if (accountCursor != null) {
			accountCursor.unregisterContentObserver(contentObserver);
			accountCursor.close();
			accountCursor = null;
		}
		if (accountAdapter != null) {
			accountAdapter.clear();
			accountAdapter = null;
		}
		super.onDestroy();
	}

	/**
	 * Removes the selected account and notifies the login and account
	 * managers.
	 */
	private void unbindSelectedAccount() {
		// Does nothing if no account has been selected.
		if (selectedAccount != null) {
			try {
				ManagerWeiboAccount.deleteAccount(PRISActivityWBSetting.this,
				        selectedAccount.type);
				// Type -1 also turns off Youdao note sharing in the settings.
				if (selectedAccount.type == -1) {
					PRISActivitySetting.setYoudaoNoteShare(this, false);
				}
				// Submits a LoginResult built only from the type, after the stored row has been
				// deleted.
				LoginResult	result = new LoginResult(selectedAccount.type);
				PRISAPI.getInstance().submitLoginRequest(result);
				clearWebViewCookies();
				AccountManager.getInstance().notifyAccountChanged(
						selectedAccount.type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void clearWebViewCookies(){
		// CookieSyncManager.getInstance fails unless createInstance has run first. The call
		// removes every WebView cookie, not only those for the unbound account.
		CookieSyncManager.createInstance(this.getApplicationContext());
		CookieManager.getInstance().removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Rebuilds the account list from the account cursor.
	 */
	private void rebuildAccountList() {
		accountCursor.requery();
		// unbound items
		List<WBAccount> unboundItems = new ArrayList<WBListAdapter.WBAccount>();
		SparseArray<WBAccount> accountMap = new SparseArray<WBListAdapter.WBAccount>();
		unboundItems.clear();
		accountMap.clear();

		// 添加未绑定选项
		ArrayList<Integer> keys = new ArrayList<Integer>();
		boolean hasBound = false;
		final WBAccount boundAccount;
		// The login type decides which account is the fixed bound row and which others are
		// offered. For example, login type 2 makes type 3 the bound row and lists -5 and 2, then
		// -1 and -3, as unbound.
		switch (PRISService.getInstance().getLoginType()) {
		case 1:
			boundAccount = createBoundAccount(-5);
			boundAccount.name = PRISService.getInstance()
			        .getDisplayName();
			keys.add(3);
			keys.add(2);
			hasBound = true;
			break;
		case 2:
			boundAccount = createBoundAccount(3);
			keys.add(-5);
			keys.add(2);
			hasBound = true;
			break;
		case 3:
			boundAccount = createBoundAccount(2);
			keys.add(-5);
			keys.add(3);
			hasBound = true;
			break;
		default:
			boundAccount = null;
			// The -5 entry is offered only when a login already exists without one of the three
			// known login types.
			if (PRISService.getInstance().isLoggedIn()) {
				keys.add(-5);
			}
			keys.add(3);
			keys.add(2);
		}

		// -1 and -3 are always offered, after the login-dependent entries.
		keys.add(-1);
		keys.add(-3);
		// Each key gets a placeholder entry in the unbound list and in the type-keyed SparseArray,
		// so cursor rows can update it in place.
		for (int item : keys) {
			WBAccount wbAccount = new WBAccount();
			wbAccount.name = getString(R.string.weibo_un_setting_text);
			wbAccount.status = LoginResult.ACCOUNT_STATUS.STATUS_UNBOUND;
			wbAccount.type = item;
			unboundItems.add(wbAccount);
			accountMap.put(item, wbAccount);
		}

		// copy the stored account rows onto the matching list entries
		if (accountCursor.moveToFirst()) {
			do {
				// Fixed column indexes: 5 is the account type, 0 the id, 2 the name, 13 the
				// status, 8 the uid and 9 the avatar URL.
				int type = accountCursor.getInt(5);
				WBAccount item;
				// A stored row whose type matches the bound row fills that row instead of an
				// unbound placeholder.
				if (boundAccount != null && boundAccount.type == type) {
					item = boundAccount;
				} else {
					item = accountMap.get(type);
				}
				// Rows whose type is not listed are ignored, so a stored -2 account is not shown
				// here.
				if (item != null) {
					item.id = accountCursor.getLong(0);
					item.name = accountCursor.getString(2);
					item.status = WBListAdapter
					        .statusOf(accountCursor.getInt(13));
					item.uid = accountCursor.getString(8);
					item.avatarUrl = accountCursor.getString(9);
				}
			} while (accountCursor.moveToNext());
		}

		// A new adapter is built and attached on every rebuild.
		accountAdapter = new WBListAdapter(this, hasBound);
		accountAdapter.setUnboundCallback(new iUnboundAccountCb() {
			@Override
			public void onUnbind(WBAccount account) {
				showUnbindDialog(account);
			}
		});
		// boundItems stays null when the login type matched no case.
		List<WBAccount> boundItems = null;
		if (boundAccount != null) {
			boundItems = new ArrayList<WBListAdapter.WBAccount>();
			boundItems.clear();
			boundItems.add(boundAccount);
		}
		accountAdapter.setAccounts(boundItems, unboundItems);
		accountAdapter.notifyDataSetChanged();
		listView.setAdapter(accountAdapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Makes the fixed row for the login account: marked bound and disabled, with the unset name
	 * until a cursor row fills it in.
	 */
	private WBAccount createBoundAccount(int type) {
		WBAccount boundAccount = new WBAccount();
		boundAccount.name = getString(R.string.weibo_un_setting_text);
		boundAccount.status = LoginResult.ACCOUNT_STATUS.STATUS_BOUND;
		boundAccount.type = type;
		boundAccount.disabled = true;
		return boundAccount;
	}

	private void bindAccount(WBAccount account) {
		selectedAccount = account;
		// Type -3 and type -5 have their own setup screens. Every other type goes through
		// MBlogBindActivity.
		if (account.type == -3) {
			YoudaoReaderBinderActivity.start((Context) this);
		} else if (account.type == -5) {
			PAccountSetupStepOne.startBindPhone((Context) this);
		} else {
			MBlogBindActivity.startBinding(this, account.type);
		}
	}

	private void showUnbindDialog(WBAccount account) {
		// Event 611 logs the unbind request with its account type.
		PrisStatistic.logEvent(getStatisticPageName(), 611, account.type);
		// unbindSelectedAccount deletes whichever account is stored here, so it must be set before the
		// dialog can be confirmed.
		selectedAccount = account;
		String provider;
		String content = getString(R.string.unbound_dlg_message_text);
		// -1, -2 and -3 get provider-specific text; every other type keeps the generic unbind
		// message.
		switch (selectedAccount.type) {
		case -1:
			content = getString(R.string.unbound_youdao_note_tip_text);
			break;
		case -2:
			provider = getString(R.string.google_reader_name_text);
			content = getString(R.string.unbound_youdao_google_reader_format_text,provider);
			break;
		case -3:
			provider = getString(R.string.youdao_reader_name_text);
			content = getString(R.string.unbound_youdao_google_reader_format_text,provider);
			break;
		default:
			break;
		}

		CustomAlertDialog.showMessage(this, -1, R.string.main_shortcut_title,
		        content, R.string.unbound_dlg_positive_btn_text,
		        R.string.unbound_dlg_negative_btn_text, new DialogListener() {
			        @Override
			        public void onResult(int which, int subWhich,
			                boolean isChecked) {
				        // Only the positive button unbinds; any other choice leaves the account
				        // stored.
				        if (which == DialogInterface.BUTTON_POSITIVE) {
					        unbindSelectedAccount();
				        }
			        }
		        });
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	        long id) {
		// Rows already bound are ignored. Any other row logs event 609 and starts its bind flow.
		if (accountAdapter != null) {
			WBAccount account = (WBAccount) accountAdapter.getItem(position);
			if (account.status != LoginResult.ACCOUNT_STATUS.STATUS_BOUND) {
				PrisStatistic.logEvent(getStatisticPageName(), 609, account.type);
				bindAccount(account);
			}
		}
	}

	/**
	 * Registered on the account cursor in onCreate, on a Handler made on the thread that runs
	 * onCreate, so rebuilds run on that thread.
	 */
	class WBContentObserver extends ContentObserver {

		public WBContentObserver(Handler h) {
			super(h);
		}

		@Override
		public void onChange(boolean selfChange) {
			// Skips the requery and the rebuild once onDestroy has closed or cleared the cursor.
			if (accountCursor != null && !accountCursor.isClosed()) {
				accountCursor.requery();
				rebuildAccountList();
			}
			super.onChange(selfChange);
		}
	}
}
