/*
 * Shows the signed-in user's private-message conversations in a pull-to-refresh list, and keeps
 * one of four panels visible: loading, login prompt, empty text or list. Requests go out through
 * SocialService and come back on socialCallback, matched by request id. pendingRequestId tracks
 * the single outstanding list or read-all request, while pendingDeletes tracks deletions
 * separately. The sessions vector feeds the adapter; its first slot may hold a blank
 * PrivateMessageUser placeholder, and tapping it sends a request whose completion zeroes the
 * stored unread count and reloads. Further pages follow the server cursor in nextCursor and load
 * when scrolling stops on the last row.
 */
package com.netease.social.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.PullDataAlarmManager;
import com.netease.pris.base.pullrefresh.PullToRefreshBase;
import com.netease.pris.base.pullrefresh.PullToRefreshListView;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppNewMessage;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.PrivateMessageUser;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.pris.PRISService;
import com.netease.social.activity.TalkActivity;
import com.netease.social.activity.adapter.PrivateMessageAdapter;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class PrivateMessageView extends AbstractChooseView implements
		View.OnClickListener {

	private Context context;
	View loadingView;
	LinearLayout loginPromptView;
	TextView emptyView;
	PullToRefreshListView listView;
	PrivateMessageAdapter adapter;
	Vector<PrivateMessageUser> sessions;
	String refreshText;
	/**
	 * Stays true until the first bindIntent call; startLoading and onUserInfoLoaded check it, so
	 * nothing reloads before the view has been bound once.
	 */
	boolean firstLoad = true;
	/**
	 * Id of the one outstanding list or read-all request, or -1 when idle. Each request helper
	 * does nothing while this is not -1, and the callbacks act only on a matching id.
	 */
	int pendingRequestId = -1;
	/**
	 * Set when a live, non-cached unread count arrives and cleared after a first-page load, so the
	 * next bindIntent or startLoading refreshes the list.
	 */
	boolean hasNewMessage = false;
	/**
	 * Server cursor for the next page; when it is empty or null the scroll listener never starts a
	 * load-more.
	 */
	String nextCursor;
	LinearLayout loadMoreView;
	/**
	 * Index of the last visible list row, updated on every scroll and read when scrolling stops.
	 */
	int lastVisibleItem;
	/**
	 * Maps each delete request id to the user id it removes, so several deletions can be in flight
	 * without involving pendingRequestId.
	 */
	Hashtable<Integer, String> pendingDeletes;
	/**
	 * User id of the row the context menu was last opened for; the delete menu item reads it.
	 */
	String selectedUserId;
	private LinearLayout rootView;

	public PrivateMessageView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		sessions = new Vector<PrivateMessageUser>();
		pendingDeletes = new Hashtable<Integer, String>();
		refreshText = context.getString(R.string.yy_mm_dd_hh_mm_refresh_text);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (LinearLayout) inflater
				.inflate(R.layout.social_message_private_message, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		addView(rootView, layoutParams);
		loadingView = rootView.findViewById(R.id.include_loading);
		loadingView.setVisibility(View.GONE);
		loginPromptView = (LinearLayout) rootView
				.findViewById(R.id.linearLayout_message_login);
		loginPromptView.setVisibility(View.GONE);
		// 点击登录按钮
		Button loginButton = (Button) rootView
				.findViewById(R.id.button_message_login);
		loginButton.setOnClickListener(this);
		emptyView = (TextView) rootView
				.findViewById(R.id.textView_none_message);
		emptyView.setVisibility(View.GONE);
		listView = (PullToRefreshListView) findViewById(R.id.refreshableListView_private_message);
		listView.getRefreshableView().setDivider(SkinManager.getInstance(context).getDrawable2(
				R.drawable.line));
		listView.setVisibility(View.GONE);
		// Only pull-down does anything here; paging happens through the scroll listener instead.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestFirstPage();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

		});
		listView.setOnScrollListener(scrollListener);
		listView.setOnItemClickListener(itemClickListener);

		listView.getRefreshableView()
				.setOnCreateContextMenuListener(contextMenuListener);
		adapter = new PrivateMessageAdapter(context);
		adapter.setUsers(sessions);
		listView.setAdapter(adapter);

		loadMoreView = (LinearLayout) inflater.inflate(
				R.layout.social_private_message_load_more, null);
		// refreshView() undoes this registration and has to be paired with it.
		SocialService.getInstance().addCallback(socialCallback);
	}

	@Override
	public void refreshView() {
		SocialService.getInstance().removeCallback(socialCallback);
	}

	@Override
	public void setupViews() {
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {

	}

	@Override
	public void bindIntent(final Intent intent) {
		// The first call chooses between the login prompt and a first-page load. Later calls
		// reattach the adapter when the list is showing, and refresh only if new messages were
		// flagged.
		if (firstLoad) {
			firstLoad = false;
			if (!PRISService.getInstance().isLoggedIn()) {
				showLoginPrompt();
			} else {
				requestFirstPage();
				showLoading();
			}
		} else {
			if (listView.getVisibility() == View.VISIBLE) {
				listView.setAdapter(adapter);
			}
			if (hasNewMessage) {
				refreshIfVisible();
			}
		}
	}

	/**
	 * The three request helpers share pendingRequestId, so at most one first-page reload, read-all
	 * request or next-page fetch is outstanding. A call made while one is pending is dropped.
	 */
	private void requestFirstPage() {
		if (pendingRequestId == -1) {
			pendingRequestId = SocialService.refreshMessages();
		}
	}

	private void requestSessions() {
		// Sent when the placeholder row is tapped. Its result arrives in onCompleted or
		// onCompleteFailed rather than in the list callbacks.
		if (pendingRequestId == -1) {
			pendingRequestId = SocialService.fetchMessages();
		}
	}

	private void requestNextPage() {
		if (pendingRequestId == -1) {
			pendingRequestId = SocialService.fetchMessage(nextCursor);
		}
	}

	@Override
	public void handleIntent(Intent intent) {

	}

	@Override
	public void clearSelection() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void showLoading() {
		// Each show* method leaves exactly one of the loading panel, login prompt, empty text and
		// list visible.
		loadingView.setVisibility(View.VISIBLE);
		loginPromptView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	private void showLoginPrompt() {
		loadingView.setVisibility(View.GONE);
		loginPromptView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	private void showEmptyState() {
		loadingView.setVisibility(View.GONE);
		loginPromptView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	private void showList() {
		loadingView.setVisibility(View.GONE);
		loginPromptView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_message_login:
			LoginCollectionActivity.startWithDefaultMode(context);
			break;

		default:
			break;
		}
	}

	@Override
	public void startLoading() {
		// Skipped before the first bind, so the initial load happens only through bindIntent.
		if (!firstLoad && hasNewMessage) {
			refreshIfVisible();
		}
	}

	private void refreshIfVisible() {
		// Does nothing while the loading panel is up. From the empty state it issues a first-page
		// request; from the list it scrolls to the top and puts the list into its refreshing
		// state.
		if (loadingView.getVisibility() != View.VISIBLE) {
			if (emptyView.getVisibility() == View.VISIBLE) {
				requestFirstPage();
				showLoading();
			} else if (listView.getVisibility() == View.VISIBLE) {
				listView.getRefreshableView().setSelection(0);
                listView.setRefreshing();
			}
		}
	}

	@Override
	public void release() {
		// Reapplies the current skin's background, divider and row rendering; getChildAt(0) is the
		// root layout added in initView.
		getChildAt(0).setBackgroundColor(
				SkinManager.getInstance(context).getColor(
						R.color.message_private_message_background_color));
		if (listView != null) {
			listView.getRefreshableView().setDivider(SkinManager.getInstance(context).getDrawable2(
					R.drawable.line));
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example: first visible row 3 with 8 rows visible gives 10.
			lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Compared as-is with lastVisibleItem, so with 10 adapter items load-more fires when
			// row index 10 is the last one visible. The footer stays until the page loads or
			// fails.
			int itemsLastIndex = adapter.getCount();
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& lastVisibleItem == itemsLastIndex
					&& !TextUtils.isEmpty(nextCursor)
					&& pendingRequestId == -1) {
				listView.getRefreshableView().addFooterView(loadMoreView);
				requestNextPage();
			}

		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions run one higher than sessions indices, so position 1 maps to
			// sessions[0]; positions out of range are ignored.
			position--;

			if (position >= 0 && position < adapter.getCount()) {
				PrivateMessageUser session = sessions.get(position);
				// A ready entry is the placeholder row. Tapping it sends the read-all request and
				// shows the loading panel.
				if (session.isReady()) {
					MAStatistic.N();
					requestSessions();
					showLoading();
				} else {
					// Opening a conversation with unread messages subtracts its count from the
					// stored total; for example, 7 minus 3 leaves 4. When the total reaches 0, the
					// placeholder at index 0 is dropped.
					int count = session.getNewCount();
					if (count > 0) {
						AppNewMessage newMessage = PullDataAlarmManager.getInstance()
								.getNewMessage();
						if (newMessage != null) {
							newMessage.setPrivateMessageCount(newMessage.getPrivateMessageCount() - count);
							SocialService.saveNewMessage(newMessage);
							if (newMessage.getPrivateMessageCount() == 0
									&& sessions.get(0).isReady()) {
								sessions.remove(0);
								adapter.notifyDataSetChanged();
							}

						}
						session.setNewCount(0);
						final PrivateMessageItemView itemView = (PrivateMessageItemView) view;
						// The local count is already cleared; the badge is hidden half a second
						// later through a Handler on the current thread.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								itemView.hideCount();
							}
						}, 500);
					}
					AppUserInfo userInfo = session.toUserInfo();
					TalkActivity.startChat(context, userInfo, false);
					PrisStatistic.logEvent(4130, userInfo.getUserId());
					MAStatistic.logEvent("d5-4",
							new String[] { "private" });
				}
			}
		}
	};

	View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {

			if (menuInfo != null) {
				int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
				// Uses the same one-row offset as item clicks, and the menu appears only for rows
				// that map to a session.
				position--;
				if (position >= 0 && position < sessions.size()) {
					PrivateMessageUser session = sessions
							.get(position);
					menu.setHeaderTitle(session.getDisplayName());
					selectedUserId = session.getUserId();
					MenuItem item = menu
							.add(0,
									0,
									0,
									context.getString(R.string.delete_private_message_session));
					item.setOnMenuItemClickListener(menuItemClickListener);
				}
			}
		}
	};

	MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
			case 0:
				// The returned id keys pendingDeletes, so the result is matched to this user even
				// if the selection changes meanwhile.
				int requestId = SocialService.fetchPrivateMessages(selectedUserId);
				pendingDeletes.put(requestId, selectedUserId);
				break;

			default:
				break;
			}
			return true;
		}
	};

	SocialCallback socialCallback = new SocialCallback() {

		@Override
		public void onCompleted(int requestId) {
			// Only the tracked read-all request counts here. The stored unread total is zeroed and
			// saved, then a first-page reload starts, which goes through because the id was just
			// reset to -1.
			if (pendingRequestId == requestId) {
				pendingRequestId = -1;
				AppNewMessage newMessage = PullDataAlarmManager.getInstance().getNewMessage();
				if (newMessage != null) {
					newMessage.setPrivateMessageCount(0);
					SocialService.saveNewMessage(newMessage);
				}
				requestFirstPage();
			}
		}

		@Override
		public void onUserInfoLoaded(int requestId, AppUserInfo data) {
			// Ignored until the first bind; after that it reloads the first page behind the
			// loading panel.
			if (!firstLoad) {
				requestFirstPage();
				showLoading();
			}
		}

		@Override
		public void onPrivateMessagesDeleteFailed(int requestId, int errorCode, String errorMsg) {
			if (pendingDeletes.containsKey(requestId)) {
				pendingDeletes.remove(requestId);
				DialogUtils.showErrorDialogWithMessage(context, errorCode, errorMsg);
			}
		}

		@Override
		public void onPrivateMessagesDeleted(int requestId, String data) {
			// Removes only the first session whose user id matches, then shows the empty state if
			// no rows are left.
			if (pendingDeletes.containsKey(requestId)) {
				String userId = pendingDeletes.remove(requestId);
				for (int i = 0; i < sessions.size(); i++) {
					if (sessions.get(i).getUserId().equals(userId)) {
						sessions.remove(i);
						break;
					}
				}
				adapter.notifyDataSetChanged();
				if (adapter.getCount() == 0) {
					showEmptyState();
				}
				ToastUtils.showToast(context,
						R.string.delete_private_message_success);
			}

		}

		@Override
		public void onPrivateUsersLoaded(int requestId, boolean append, List<PrivateMessageUser> data,
				String nextCursor) {
			if (requestId == pendingRequestId) {
				pendingRequestId = -1;
				PrivateMessageView.this.nextCursor = nextCursor;
				// Appended results extend the list and drop the load-more footer; a non-append
				// result replaces the list.
				if (append) {
					listView.getRefreshableView()
							.removeFooterView(loadMoreView);
					sessions.addAll(data);
					adapter.notifyDataSetChanged();
				} else {
					// An empty first page shows the empty state and leaves the old rows in place.
					// Either way the pull indicator is reset and hasNewMessage is cleared.
					if (data.size() > 0) {
						sessions.removeAllElements();
						AppNewMessage newMessage = PullDataAlarmManager
								.getInstance().getNewMessage();
						// 有未读消息时, 首项放置"全部标为已读"条目
						if (newMessage.getPrivateMessageCount() <= 0) {
							// With no stored unread total, a placeholder is added only if some
							// returned user has a new count above 0.
							boolean hasUnread = false;
							for (PrivateMessageUser user : data) {
								if (user.getNewCount() > 0) {
									hasUnread = true;
									break;
								}
							}
							if (hasUnread) {
								sessions.add(new PrivateMessageUser());
							}
						} else {
							sessions.add(new PrivateMessageUser());
						}

						sessions.addAll(data);
						showList();
						adapter.notifyDataSetChanged();
					} else {
						showEmptyState();
					}
					listView.onRefreshComplete();
					hasNewMessage = false;
				}
			}
		}

		@Override
		public void onPrivateUsersFailed(int requestId, boolean append, int errorCode, String errorMsg) {
			if (requestId == pendingRequestId) {
				pendingRequestId = -1;
				// A failed next page keeps the current rows and only removes the footer, while a
				// failed first page switches to the empty state; both show an error dialog.
				if (append) {
					listView.getRefreshableView()
							.removeFooterView(loadMoreView);
					DialogUtils.showErrorDialogWithMessage(context, errorCode, errorMsg);
				} else {
					showEmptyState();
					listView.onRefreshComplete();
					DialogUtils.showErrorDialogWithMessage(context, errorCode, errorMsg);
				}
			}
		}

		@Override
		public void onNewMessage(int requestId, AppNewMessage data,
				boolean fromCache) {
			// Cached notices are ignored. A live positive count sets hasNewMessage and, when the
			// list is non-empty and its top row is not already a ready entry, inserts a
			// placeholder, so it is never added twice.
			if (!fromCache) {
				if (data.getPrivateMessageCount() > 0) {
					hasNewMessage = true;
					if (sessions != null && sessions.size() > 0
							&& !sessions.get(0).isReady()) {
						PrivateMessageUser session = new PrivateMessageUser();
						sessions.add(0, session);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		public void onCompleteFailed(int requestId, boolean result, int errorCode, String message) {
			// The read-all request failed, so the stored count is left unchanged and the list is
			// shown again.
			if (pendingRequestId == requestId) {
				pendingRequestId = -1;
				ToastUtils.showToast(context, R.string.error_set_all_read);
				showList();
			}

		}

		@Override
		public void onLoginResult(int requestid, int errorcode, LoginResult result, String errormsg) {
		}

		@Override
		public void onNewMessageFailed(int requestId, int errorCode, String errorMsg) {

		}
	};

}
