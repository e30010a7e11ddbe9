/*
 * Shows the detail page of one subscription. The starting Subscribe comes from saved state or the
 * launch intent. A first PRISAPI request fetches the full entry, and once that entry arrives a
 * second request fetches related entries for the "user like" row. The page lives inside one
 * ListView: the detail layout is its header and comments are its rows. A detail/comments tab pair
 * in the header is mirrored by a floating tab group, and the two are kept in sync. Replies from
 * PRISAPI, SocialService and the bookshelf service are matched against requestIds and counted down
 * through pendingRequests, which drives the head progress bar. Every callback registered in
 * onCreate is removed in onDestroy.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.Log.NTLog;
import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.config.PrefConfig;
import com.netease.framework.ActivityEx;
import com.netease.framework.SkinManager;
import com.netease.library.ui.base.FrameworkActivityManager;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.ArticleCommentAdapter;
import com.netease.pris.activity.adapter.SubsUserLikeAdapter;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.activity.view.FlingRelativeLayout;
import com.netease.pris.activity.view.NeteaseRadioGroup;
import com.netease.pris.activity.view.ShareListsMenu;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.apshare.APShareUtil;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.CustomizationType;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.service.boolShelf.callback.AddShelfBookCallBack;
import com.netease.pris.communication.util.CommonRouterUtil;
import com.netease.pris.database.ManagerSubcribe;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.protocol.ProtocolUtil;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.qq.QQShareUtil;
import com.netease.pris.share.ShareMenuUtil;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.FwdShareStringUtil;
import com.netease.pris.util.Util;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.wxapi.WXShareUtil;
import com.netease.pris.yxapi.YXEntryActivity;
import com.netease.pris.yxapi.YXShareUtil;
import com.netease.service.pris.PRISService;
import com.netease.service.pris.v4.BroadcastData;
import com.netease.social.activity.GuysPickActivity;
import com.netease.social.activity.SocialShareActivity;
import com.netease.util.ImageUtilNew;
import com.netease.util.schedulers.SchedulersUtil;
import com.netease.util.schedulers.concereinteeface.IoworkInterface;

import imageloader.core.loader.LoadCompleteCallback;

import java.util.LinkedList;
import java.util.List;

/**
 * Most state is shared between the view listeners and the service callbacks, and all of them run
 * on the main thread except the share work handed to SchedulersUtil.
 */
public class SubsInfoActivity extends ActivityEx implements View.OnClickListener {

	/**
	 * Read from the "immediateRead" extra or saved state and written back in onSaveInstanceState.
	 */
	private boolean immediateRead = false;

	/**
	 * When true, bindViews checks both comment tabs at start, and refreshDetail loads comments
	 * once the full entry arrives.
	 */
	private boolean openComment = false;

	/**
	 * Defaults to true; the preview button appears only when this is set and the customization
	 * type is Normal.
	 */
	private boolean showPreview = true;

	/**
	 * Set once the related-entries document has been shown; until then updateFloatTabs will not
	 * reveal the floating tabs.
	 */
	private boolean documentLoaded = false;

	/**
	 * Set by every comment reply, success or failure; selectCommentTab then reuses the stashed
	 * list instead of fetching again.
	 */
	private boolean commentsLoaded = false;

	/**
	 * Guards against overlapping comment requests; every comment success or failure handler clears
	 * it.
	 */
	private boolean commentLoading = false;

	/**
	 * True until the first single-entry document reply is taken as the subscription itself; it
	 * also keeps the rating bar hidden during that first refresh.
	 */
	private boolean firstLoad = true;

	private String statisticFrom = null;

	/**
	 * Holds the id of the most recently issued request; requestData, sendComment and the delete
	 * menu item all overwrite it.
	 */
	private int requestId = 0;

	/**
	 * Counts outstanding comment and related requests; loadComments, loadMoreComments and
	 * loadRelated increment it, their callbacks decrement it, and the head progress hides at zero
	 * or below. The initial entry request is not counted.
	 */
	private int pendingRequests = 0;

	/**
	 * Paging key for the next comment page; null means there are no more pages, and
	 * loadMoreComments does nothing.
	 */
	private String nextPageKey = null;

	/**
	 * The ATOM entry behind the current subscribe, replaced whenever a matching document arrives.
	 */
	private ATOMEntry entry = null;

	private Subscribe subscribe = null;

	private Context context = null;

	private UrlImageView coverImage = null;

	private TextView numText = null;

	private TextView rateText = null;

	private TextView contentText = null;

	private ProgressBar progressBar;

	private RatingBar ratingBar = null;

	private Button subscribeDownloadButton = null;

	private Button readButton = null;

	private Button previewButton = null;

	private Button shareButton = null;

	private View shareContainer = null;

	private LinearLayout contentLayout;

	private LinearLayout userLikeLayout;

	private LinkedList<AppUserCommentInfo> commentList;

	private ListView commentListView;

	private LinearLayout writeCommentLayout;

	private View detailView;

	private ArticleCommentAdapter commentAdapter;

	private EditText messageEdit;

	private TabCheckedChangeListener tabListener;

	private TextView titleText;

	private TextView itemNameText;

	private RadioButton detailRadio;

	private RadioButton commentRadio;

	private RadioGroup tabGroup;

	private RadioGroup floatTabGroup;

	private RadioButton detailFloatRadio;

	private RadioButton commentFloatRadio;

	/**
	 * Source code from the "extra_from" extra: 4 adds an extra statistic on preview, and 1 makes
	 * onReadClicked send a broadcast.
	 */
	private int fromType;

	/**
	 * Window position of the floating tab group, measured once on the first updateFloatTabs call
	 * and reused afterwards.
	 */
	private int[] floatTabLocation;

	/**
	 * Reusable buffer for the in-list tab group's window position, so scrolling allocates nothing.
	 */
	private int[] scrollLocation = new int[2];

	/**
	 * Best-comment count kept alongside commentList while comments are stashed off the adapter.
	 */
	private int commentCount = 0;

	private SubsUserLikeAdapter userLikeAdapter;

	private HorizontalScrollView userScrollView;

	private LinearLayout userLikeListLayout;

	/**
	 * Posts delayed UI work for the tab switch; it is set to null in onDestroy.
	 */
	private Handler handler = new Handler();

	/**
	 * Comment under the long-pressed row, set when the context menu is built and read by
	 * menuItemListener.
	 */
	private AppUserCommentInfo selectedComment;

	/**
	 * Ids of requests this activity issued; each callback handles a reply only if remove succeeds,
	 * so foreign or repeated replies are ignored.
	 */
	private LinkedList<Integer> requestIds;

	/**
	 * Makes the "y-12" statistic point fire on the first resume only.
	 */
	private boolean firstResume = true;

	/**
	 * Progress view inside the comment footer, inflated lazily by the first loadMoreComments call.
	 */
	private View footProgressView;

	private CheckBox offlineCheck;

	private NeteaseRadioGroup offlineGroup;

	/**
	 * The single outstanding offline-state load; starting a new one cancels the old so only the
	 * latest result is applied.
	 */
	private AsyncTask<Void, Void, Subscribe> tmpSubscribeTask;

	/**
	 * Listens to the in-list tab group; commentSelected remembers whether comments were showing,
	 * so leaving that tab knows to stash them.
	 */
	class TabCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		boolean commentSelected = false;

		public boolean isCommentSelected() {
			return commentSelected;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Detail tab: restores the detail content and hides the comment writer; the user-like
			// row comes back only if related entries exist.
			switch (checkedId) {
			case R.id.radio_detail:
				contentLayout.setVisibility(View.VISIBLE);
				if (userLikeAdapter != null
						&& userLikeAdapter.getCount() > 0) {
					userLikeLayout.setVisibility(View.VISIBLE);
				}
				writeCommentLayout.setVisibility(View.GONE);
				// This runs before commentSelected is reset below, so it sees the previous tab and
				// stashes comments only when leaving the comment tab.
				if (isCommentSelected()) {
					restoreComments();
				}
				// Checking the floating radio fires its listener, which sets detailRadio only if
				// it is unchecked, so the two groups do not loop.
				if (!detailFloatRadio.isChecked()) {
					detailFloatRadio.setChecked(true);
				}
				commentSelected = false;
				break;
			case R.id.radio_comment:
				// Comment tab: records the comment count, then switches through selectCommentTab
				// with post false so the switch always runs.
				MAStatistic.trackCommentTab(subscribe.getAccessTimes());
				selectCommentTab(false);
				commentSelected = true;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Entry-based launch: it wraps the entry in a Subscribe, sends audio books to the router and
	 * everything else through launch.
	 */
	public static void launchFromEntry(Context context, ATOMEntry entry) {
		Subscribe subs = new Subscribe(entry);
		if (subs.isAudioBook()) {
			CommonRouterUtil.openAudioBook(subs.getId(), false, 0, false);
		} else {
			launch(context, subs);
		}
	}

	/**
	 * Audio books go to the router; otherwise book-status subscriptions open BookInfoActivity and
	 * others open this activity, with the Subscribe under "extra_subscribe".
	 */
	public static void launch(Context context, Subscribe subs) {
		if (subs.isAudioBook()) {
			CommonRouterUtil.openAudioBook(subs.getId(), false, 0, false);
		} else {
			Intent intent = new Intent(context,
					subs.isBookStatus() ? BookInfoActivity.class : SubsInfoActivity.class);
			intent.putExtra("extra_subscribe", subs);
			context.startActivity(intent);
		}
	}

	/**
	 * Non-audio ids always open BookInfoActivity, with a Subscribe built from the id alone.
	 */
	public static void launchById(Context context, String subsId, boolean isAudioBook) {
		if (isAudioBook) {
			CommonRouterUtil.openAudioBook(subsId, false, 0, false);
		} else {
			Intent intent = new Intent(context, BookInfoActivity.class);
			intent.putExtra("extra_subscribe", new Subscribe(subsId));
			context.startActivity(intent);
		}
	}

	/**
	 * Like launch, plus the "immediateRead" flag that onCreate reads back.
	 */
	public static void launchWithImmediateRead(Context context, Subscribe subs,
			boolean immediateRead) {
		if (subs.isAudioBook()) {
			CommonRouterUtil.openAudioBook(subs.getId(), false, 0, false);
		} else {
			Intent intent = new Intent(context,
					subs.isBookStatus() ? BookInfoActivity.class : SubsInfoActivity.class);
			intent.putExtra("extra_subscribe", subs);
			intent.putExtra("immediateRead", immediateRead);
			context.startActivity(intent);
		}
	}

	/**
	 * Like launch, plus the auto-download flag and the statistic source string.
	 */
	public static void launchWithAutoDownload(Context context, Subscribe subs,
			boolean autoDownload, String statisticFrom) {
		if (subs.isAudioBook()) {
			CommonRouterUtil.openAudioBook(subs.getId(), false, 0, false);
		} else {
			Intent intent = new Intent(context,
					subs.isBookStatus() ? BookInfoActivity.class : SubsInfoActivity.class);
			intent.putExtra("extra_subscribe", subs);
			intent.putExtra("autoDownload", autoDownload);
			intent.putExtra("extra_statistic_from", statisticFrom);
			context.startActivity(intent);
		}
	}

	/**
	 * Like launch, plus the statistic source that onCreate stores in statisticFrom.
	 */
	public static void launchWithStatistic(Context context, Subscribe subs,
			String statisticFrom) {
		if (subs.isAudioBook()) {
			CommonRouterUtil.openAudioBook(subs.getId(), false, 0, false);
		} else {
			Intent intent = new Intent(context,
					subs.isBookStatus() ? BookInfoActivity.class : SubsInfoActivity.class);
			intent.putExtra("extra_subscribe", subs);
			intent.putExtra("extra_statistic_from", statisticFrom);
			context.startActivity(intent);
		}
	}

	/**
	 * The source int travels as "extra_from" and becomes fromType in onCreate.
	 */
	public static void launchWithStatisticFrom(Context context, Subscribe subs,
			String statisticFrom, int source) {
		if (subs.isAudioBook()) {
			CommonRouterUtil.openAudioBook(subs.getId(), false, 0, false);
		} else {
			Intent intent = new Intent(context,
					subs.isBookStatus() ? BookInfoActivity.class : SubsInfoActivity.class);
			intent.putExtra("extra_subscribe", subs);
			intent.putExtra("extra_statistic_from", statisticFrom);
			intent.putExtra("extra_from", source);
			context.startActivity(intent);
		}
	}

	/**
	 * Passes all three display flags; the extra keys must match those read in onCreate and saved
	 * in onSaveInstanceState.
	 */
	public static void launchWithOptions(Context context, Subscribe subs,
			boolean autoDownload, boolean openComment, boolean showPreview) {
		if (subs.isAudioBook()) {
			CommonRouterUtil.openAudioBook(subs.getId(), false, 0, false);
		} else {
			Intent intent = new Intent(context,
					subs.isBookStatus() ? BookInfoActivity.class : SubsInfoActivity.class);
			intent.putExtra("autoDownload", autoDownload);
			intent.putExtra("openComment", openComment);
			intent.putExtra("showPreview", showPreview);
			intent.putExtra("extra_subscribe", subs);
			context.startActivity(intent);
		}
	}

	/**
	 * Like launchWithOptions but carries fromType instead of showPreview, which therefore falls
	 * back to its default of true.
	 */
	public static void launchWithFrom(Context context, Subscribe subs,
			boolean autoDownload, boolean openComment, int fromType) {
		if (subs.isAudioBook()) {
			CommonRouterUtil.openAudioBook(subs.getId(), false, 0, false);
		} else {
			Intent intent = new Intent(context,
					subs.isBookStatus() ? BookInfoActivity.class : SubsInfoActivity.class);
			intent.putExtra("autoDownload", autoDownload);
			intent.putExtra("openComment", openComment);
			intent.putExtra("extra_subscribe", subs);
			intent.putExtra("extra_from", fromType);
			context.startActivity(intent);
		}
	}

	/**
	 * Reports a confirmed share using whatever shareType holds when the confirmation arrives. The
	 * tracked point differs from reportShareStatistic only by passing "1" where that method passes
	 * "0".
	 */
	private void reportShare() {
		if (subscribe != null) {
			SocialService.shareSubscribe(subscribe, null, shareType, getStatisticPageName());
			PrisStatistic.trackShareResult(subscribe.getId(), TableClassColumns.WeiboAccountColumn
					.nameForType(shareType), 0);
			//统计代码
			String code = TableClassColumns.WeiboAccountColumn.codeForType(shareType);
			if (!TextUtils.isEmpty(code)) {
				MAStatistic.trackPoint("z-23", "", "s", "0", "1", subscribe.getId(), "feedId", "", code);
			}
		}
	}

	/**
	 * Id returned by the last shareSubscribe call; the response listeners report a share only when
	 * the confirmed id equals this.
	 */
	private String pendingShareId;

	/**
	 * Share target code, set just before each share; reportShare and shareSubscribe read it for
	 * statistics.
	 */
	private int shareType;

	/**
	 * Counts a share as done only for the id stored in pendingShareId; errors are ignored.
	 */
	WXEntryActivity.OnWXResponseListener wxListener = new WXEntryActivity.OnWXResponseListener() {

		@Override
		public void onSuccess(String id) {
			if (pendingShareId != null && pendingShareId.equals(id)) {
				reportShare();
			}
		}

		@Override
		public void onError(String id, String message) {

		}

	};

	/**
	 * Same id matching as wxListener, for shares started through APShareUtil.
	 */
	ShareEntryActivity.OnAPResponseListener apListener = new ShareEntryActivity.OnAPResponseListener() {

		@Override
		public void onSuccess(String id) {
			if (pendingShareId != null && pendingShareId.equals(id)) {
				reportShare();
			}
		}

		@Override
		public void onError(String id, String message) {

		}

	};

	/**
	 * Same id matching as wxListener, for shares started through YXShareUtil.
	 */
	YXEntryActivity.OnYXResponseListener yxListener = new YXEntryActivity.OnYXResponseListener() {

		@Override
		public void onSuccess(String id) {

			if (pendingShareId != null && pendingShareId.equals(id)) {
				reportShare();
			}
		}

		@Override
		public void onError(String id, String message) {

		}

	};

	/**
	 * Handed to QQShareUtil directly; its success carries no id, so every success is reported.
	 */
	private QQShareUtil.QQShareResponseListener qqListener = new QQShareUtil.QQShareResponseListener() {

		@Override
		public void onSuccess() {
			reportShare();
		}

		@Override
		public void onFailure(String message) {

		}

	};

	/**
	 * Order matters here. Callbacks are registered before the first request so its reply is not
	 * missed. context is set before bindViews inflates the header. initAdapters follows bindViews
	 * because it attaches the adapter to commentListView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyStatusBar(true);
		// Turns off the exit animation when MainGridActivity is not running.
		if (!ActivityUtil.isActivityRunning(MainGridActivity.class)) {
			setAnimateExit(false);
		}
		setContentView(R.layout.ui_subs_info);
		context = this;
		// Records the active transaction count, which onDestroy passes to pauseTask.
		apMode = PRISService.getActiveTransactionCount();
		SocialService.getInstance().addCallback(socialCallback);
		PRISAPI.getInstance().addCallback(prisCallback);
		WXEntryActivity.addResponseListener(wxListener);
		YXEntryActivity.addResponseListener(yxListener);
		ShareEntryActivity.addResponseListener(apListener);
		// Saved state takes priority over the intent; each default matches the one used on the
		// intent path.
		if (savedInstanceState != null) {
			immediateRead = savedInstanceState
					.getBoolean("immediateRead", false);
			openComment = savedInstanceState.getBoolean("openComment", false);
			showPreview = savedInstanceState.getBoolean("showPreview", true);
			subscribe = savedInstanceState.getParcelable("extra_subscribe");
			statisticFrom = savedInstanceState.getString("extra_statistic_from");
			fromType = savedInstanceState.getInt("extra_from", 0);
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				immediateRead = intent.getBooleanExtra("immediateRead", false);
				openComment = intent.getBooleanExtra("openComment", false);
				showPreview = intent.getBooleanExtra("showPreview", true);
				subscribe = intent.getParcelableExtra("extra_subscribe");
				statisticFrom = intent.getStringExtra("extra_statistic_from");
				fromType = intent.getIntExtra("extra_from", 0);
			}
		}
		requestIds = new LinkedList<Integer>();
		bindViews();
		initAdapters();
		bindClicks();
		updateTitle();
		showHeadProgress();
		refreshContent();
		// Marks the coming request as the first load, so onDocumentFlagSet takes its single-entry
		// reply as the subscription detail.
		firstLoad = true;
		// With data2 null, requestData serves this through cacheSubscription on the passed
		// Subscribe.
		requestData(304, subscribe, null, null);
		// The tab group stays hidden until a refreshContent run finds an access link on the
		// subscription.
		tabGroup.setVisibility(View.GONE);
		loadOfflineState(subscribe);

		shareMenu = new ShareListsMenu(context);
		ModuleServiceManager.getInstance().getBookShelfService().addShelfCallBackListener(shelfCallback);
	}

	/**
	 * Runs once the full entry replaces the launch Subscribe; comments load immediately only when
	 * the page was opened on them.
	 */
	private void refreshDetail() {
		refreshContent();
		if (openComment) {
			loadComments();
		}
		updateTitle();
	}

	/**
	 * Keys mirror those read in onCreate, so a recreated activity restores the same subscription
	 * and flags.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("extra_subscribe", subscribe);
		outState.putBoolean("immediateRead", immediateRead);
		outState.putBoolean("openComment", openComment);
		outState.putBoolean("showPreview", showPreview);
		outState.putString("extra_statistic_from", statisticFrom);
		outState.putInt("extra_from", fromType);
	}

	/**
	 * The adapter is notified before super.onResume so rows rebind with any data changed while
	 * paused.
	 */
	@Override
	protected void onResume() {
		if (commentAdapter != null) {
			commentAdapter.notifyDataSetChanged();
		}
		super.onResume();
		if (firstResume) {
			firstResume = false;
			MAStatistic.trackPoint("y-12");
		}

		// The share background is fetched from SkinManager again on every resume, so the current
		// skin is applied.
		shareButton.setBackgroundDrawable(SkinManager.getInstance(this)
				.getDrawable(R.drawable.but_topbar_share_bg));
	}

	/**
	 * Reapplies skin-dependent drawables; the read button gets the white style only when the
	 * subscription has a book reduction.
	 */
	@Override
	public void onSkinChanged() {
		super.onSkinChanged();
		if (shareButton != null) {
			shareButton.setBackgroundDrawable(SkinManager.getInstance(this)
					.getDrawable(R.drawable.but_topbar_share_bg));
		}

		if (subscribe != null && subscribe.hasBookReduce()) {
			applyWhiteStyle(readButton);
		}

		applyStatusBar(true);
	}

	/**
	 * Removes every listener added in onCreate and cancels the offline task. Views are cleared to
	 * null, so callbacks arriving afterwards must not touch them.
	 */
	@Override
	public void onDestroy() {
		SocialService.getInstance().removeCallback(socialCallback);
		PRISAPI.getInstance().removeCallback(prisCallback);
		PRISAPI.getInstance().pauseTask(apMode);
		WXEntryActivity.removeResponseListener(wxListener);
		YXEntryActivity.removeResponseListener(yxListener);
		ShareEntryActivity.removeResponseListener(apListener);
		if (requestIds != null) {
			requestIds.clear();
		}
		if (commentList != null) {
			commentList.clear();
		}
		if (tmpSubscribeTask != null) {
			tmpSubscribeTask.cancel(true);
			tmpSubscribeTask = null;
		}

		subscribe = null;
		coverImage = null;
		numText = null;
		rateText = null;
		contentText = null;
		ratingBar = null;
		subscribeDownloadButton = null;
		readButton = null;
		commentListView = null;
		userLikeListLayout = null;
		context = null;
		handler = null;
		shareMenu.release();
		shareListener = null;
		if (shareMenuItems != null) {
			shareMenuItems.clear();
		}
		ModuleServiceManager.getInstance().getBookShelfService().removeShelfCallBackListener(shelfCallback);
		super.onDestroy();
	}

	/**
	 * The detail layout is inflated and added as the list header, so detail and comments scroll as
	 * one list, and comment rows start at position 1.
	 */
	private void bindViews() {
		shareButton = (Button) findViewById(R.id.add_content);
		shareContainer = findViewById(R.id.add_content_container);
		progressBar = (ProgressBar) findViewById(R.id.head_progress);
		detailView = LayoutInflater.from(context).inflate(
				R.layout.ui_subs_info_detail, null);
		commentListView = (ListView) findViewById(R.id.info_list_comment);
		commentListView.addHeaderView(detailView);
		commentListView.setOnScrollListener(scrollListener);
		commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header, so a tap at position n opens comment n - 1, as a reply
				// when the user is logged in.
				if (position > 0) {
					AppUserCommentInfo info = commentAdapter
							.getComment(position - 1);
					if (info != null) {
						if (!PRISService.getInstance().isLoggedIn()) {
							showLoginDialog(true);
						} else {
							openWriteComment(info);
						}
					}
				}
			}

		});
		commentListView.setOnCreateContextMenuListener(contextMenuListener);
		// A right fling on the top layout closes the page.
		FlingRelativeLayout top = (FlingRelativeLayout) findViewById(R.id.top_layout);
		top.setRightDirectionListener(new FlingRelativeLayout.IRelativeRightDirectionListener() {
			@Override
			public void onRightDirection() {
				finish();
			}
		});
		coverImage = (UrlImageView) detailView.findViewById(R.id.info_image);
		// The cover is a square 30% of the screen width; on a 1080 px wide screen it is (int)(1080
		// * 0.3f) = 324 px on each side.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float factor = metrics.density;
		ViewGroup.LayoutParams lps = coverImage.getLayoutParams();
		lps.width = (int) (metrics.widthPixels * 0.3f);
		lps.height = lps.width;
		coverImage.setLayoutParams(lps);
		coverImage.setOnClickListener(this);
		numText = (TextView) detailView.findViewById(R.id.info_num);
		rateText = (TextView) detailView.findViewById(R.id.info_rate);
		contentText = (TextView) detailView.findViewById(R.id.info_content);
		titleText = (TextView) detailView.findViewById(R.id.subs_or_book_title);
		itemNameText = (TextView) detailView.findViewById(R.id.info_item_name);
		lps = itemNameText.getLayoutParams();
		// The name label gets the same width as the cover it sits over.
		lps.width = (int) (metrics.widthPixels * 0.3f);
		itemNameText.setLayoutParams(lps);
		ratingBar = (RatingBar) detailView.findViewById(R.id.info_ratingbar);
		subscribeDownloadButton = (Button) detailView
				.findViewById(R.id.info_bt_subordownload);
		readButton = (Button) detailView.findViewById(R.id.info_btread);
		previewButton = (Button) detailView.findViewById(R.id.info_btpreview);
		contentLayout = (LinearLayout) detailView
				.findViewById(R.id.info_linear_content);
		userLikeLayout = (LinearLayout) detailView
				.findViewById(R.id.info_linear_userlike);
		userScrollView = (HorizontalScrollView) detailView
				.findViewById(R.id.user_scroll_view);
		// Lets the horizontal user-like row scroll without triggering the fling-to-close gesture.
		top.setGuardViews(userScrollView, userLikeLayout);
		userLikeListLayout = (LinearLayout) detailView
				.findViewById(R.id.info_list_userlike);
		offlineCheck = (CheckBox) detailView
				.findViewById(R.id.offline_settingChk);
		// Adds 10 dp of left padding, rounded: at density 3.0, 10 * 3 + 0.5 = 30.5 truncates to 30
		// px.
		offlineCheck.setPadding(offlineCheck.getPaddingLeft()
				+ (int) (10 * factor + 0.5f), offlineCheck.getPaddingTop(),
				offlineCheck.getPaddingRight(), offlineCheck.getPaddingBottom());
		offlineCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The offline flag is persisted first and then mirrored on the in-memory
						// Subscribe. Checking it reloads the stored state, which also shows the
						// level group; unchecking only hides the group.
						ManagerTmpSubscribe.setOffline(
								SubsInfoActivity.this, subscribe.getId(),
								isChecked);
						subscribe.setOffline(isChecked);
						if (isChecked) {
							loadOfflineState(subscribe);
						} else {
							offlineGroup
									.setVisibility(View.GONE);
						}
					}
				});
		offlineGroup = (NeteaseRadioGroup) detailView
				.findViewById(R.id.offline_group);
		offlineGroup
				.setOnCheckedChangeListener(new NeteaseRadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							NeteaseRadioGroup neteaseRadioGroup, int i) {
						// Maps the checked button to a stored level: forty_eight gives 1,
						// seventy_two gives 2, and any other id gives 0. applyOfflineState maps
						// back the same way.
						int level = 0;
						switch (i) {
						case R.id.forty_eight_btn:
							level = 1;
							break;
						case R.id.seventy_two_btn:
							level = 2;
							break;
						default:
							break;
						}
						ManagerTmpSubscribe.setOffLevel(context, subscribe.getId(), level);
					}
				});
		writeCommentLayout = (LinearLayout) findViewById(R.id.write_comment_layout);
		messageEdit = (EditText) findViewById(R.id.editText_message);
		// The edit box never takes input here: on focus it drops focus and opens the full comment
		// screen, with a null comment meaning a new comment rather than a reply.
		messageEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.clearFocus();
					openWriteComment((AppUserCommentInfo) null);
				}
			}

		});
		detailRadio = (RadioButton) detailView.findViewById(R.id.radio_detail);
		commentRadio = (RadioButton) detailView
				.findViewById(R.id.radio_comment);
		tabGroup = (RadioGroup) detailView.findViewById(R.id.radio_group);
		tabListener = new TabCheckedChangeListener();
		tabGroup.setOnCheckedChangeListener(tabListener);
		detailFloatRadio = (RadioButton) findViewById(R.id.radio_detail_float);
		commentFloatRadio = (RadioButton) findViewById(R.id.radio_comment_float);
		floatTabGroup = (RadioGroup) findViewById(R.id.radio_group_float);
		// The floating group drives the in-list group. Leaving comments first saves the first
		// visible position and its top offset, so selectCommentTab can restore the scroll later.
		floatTabGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio_detail_float:
							if (tabListener.isCommentSelected()) {
								savedPosition = commentListView
										.getFirstVisiblePosition();
								View child = getChildViewAt(savedPosition,
										commentListView);
								// An off-screen child comes back freshly built rather than laid
								// out, so its top may not reflect the real offset; a null child
								// counts as 0.
								savedTop = child == null ? 0 : child.getTop();
							}
							if (!detailRadio.isChecked()) {
								detailRadio.setChecked(true);
							}
							break;
						case R.id.radio_comment_float:
							if (!commentRadio.isChecked()) {
								// Statistics are recorded only when the in-list comment radio
								// actually changes, and checking it hands control to tabListener.
								MAStatistic.trackCommentTab(subscribe.getAccessTimes());
								commentRadio.setChecked(true);
							}
							break;
						default:
							break;
						}
					}

				});
		// Checking commentRadio here already runs tabListener, which starts the first comment load
		// using the Subscribe from the intent.
		if (openComment) {
			commentRadio.setChecked(true);
			commentFloatRadio.setChecked(true);
		}
	}

	/**
	 * Returns the on-screen child when the position is visible, else asks the adapter for a new
	 * unattached view. With a header present, ListView hands back its wrapping adapter, so the
	 * index counts the header too.
	 */
	private View getChildViewAt(int index, ListView listView) {
		int firstVisible = listView.getFirstVisiblePosition();
		int lastVisible = firstVisible + listView.getChildCount() - 1;
		if (index < firstVisible || index > lastVisible) {
			return listView.getAdapter().getView(index, null, listView);
		} else {
			return listView.getChildAt(index - firstVisible);
		}
	}

	/**
	 * Both the header title and the name label over the cover show the subscription title; the
	 * header button is always hidden here.
	 */
	private void updateTitle() {
		if (subscribe != null) {
			this.setTitle(R.string.subscribe_detail_title_text);
			String title = subscribe.getTitle();
			titleText.setText(title);
			itemNameText.setText(title);
		}
		setHeadButtonVisibility(View.GONE);
	}

	/**
	 * The share button and the progress bar take turns in the header: showing progress hides the
	 * button.
	 */
	public void showHeadProgress() {
		setHeadButtonVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		shareButton.setVisibility(View.GONE);
	}

	/**
	 * Called whenever pendingRequests reaches zero or below, and by onFinished regardless of the
	 * count.
	 */
	public void hideHeadProgress() {
		setHeadButtonVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		shareButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Drives paging and the floating tabs. Reaching the last row on the comment tab requests the
	 * next page. Once the header row scrolls off, the floating tabs are forced visible; while it
	 * is still on screen, updateFloatTabs compares positions.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// For example, with 12 rows in total, first visible 7 and 5 visible, 7 + 5 == 12, so
			// the next page is requested unless one is already loading.
			if (totalItemCount > 0
					&& firstVisibleItem + visibleItemCount == totalItemCount) {
				if (!commentLoading && commentRadio.isChecked()) {
					loadMoreComments();
				}
			}
			if (firstVisibleItem > 0) {
				if (floatTabGroup.getVisibility() == View.GONE) {
					floatTabGroup.setVisibility(View.VISIBLE);
				}
			} else {
				updateFloatTabs();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Do nothing
		}

	};

	/**
	 * The null checks let this run more than once without replacing adapters or losing the list
	 * already attached.
	 */
	private void initAdapters() {
		if (commentAdapter == null) {
			commentList = new LinkedList<AppUserCommentInfo>();
			commentAdapter = new ArticleCommentAdapter(context, commentList,
					true, 0);
			commentListView.setAdapter(commentAdapter);
		}
		if (userLikeAdapter == null) {
			userLikeAdapter = new SubsUserLikeAdapter(context);
		}
	}

	private void bindClicks() {
		subscribeDownloadButton.setOnClickListener(this);
		previewButton.setOnClickListener(this);
		readButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		shareContainer.setOnClickListener(this);
	}

	/**
	 * A successful cover load replaces the placeholder and hides the name label; on failure the
	 * placeholder and label stay.
	 */
	private LoadCompleteCallback sourceListCoverCallback = new LoadCompleteCallback() {

		@Override
		public void onLoadFailed(Exception e) {

		}

		@Override
		public void onLoadComplete(Object obcj) {
			applyCover((Bitmap)obcj);
		}
		
		public void applyCover(Bitmap bitmap){
			coverImage.setImageBitmap(bitmap);
			itemNameText.setVisibility(View.GONE);
		}
		
	};

	/**
	 * The offline checkbox is shown only for subscribed items, and only then is the stored offline
	 * state loaded; otherwise the level group is hidden too.
	 */
	private void updateSubscribeState(Subscribe subs) {
		if (subs.isSubscribed()) {
			offlineCheck.setVisibility(View.VISIBLE);
		} else {
			offlineCheck.setVisibility(View.GONE);
		}
		if (offlineCheck.getVisibility() == View.VISIBLE) {
			loadOfflineState(subs);
		} else {
			offlineGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * The previous load is cancelled so a slow earlier result cannot overwrite a newer one. The
	 * stored record is read for the current account on the thread pool, and the UI is updated in
	 * onPostExecute on the main thread.
	 */
	private void loadOfflineState(final Subscribe target) {
		if (target != null) {
			if (tmpSubscribeTask != null) {
				tmpSubscribeTask.cancel(true);
				tmpSubscribeTask = null;
			}
			tmpSubscribeTask = new AsyncTask<Void, Void, Subscribe>() {

				@Override
				protected Subscribe doInBackground(Void... params) {
					return loadInBackground(params);
				}

				@Override
				protected void onPostExecute(Subscribe result) {
					applyOfflineState(result);
				}

				protected Subscribe loadInBackground(Void... params) {
					return ManagerTmpSubscribe.loadSubscribe(context,
							PRISService.getInstance().getAccountId(), target);
				}

				protected void applyOfflineState(final Subscribe tmpSubscribe) {
					// The 24 button is the default when the stored level is neither 1 nor 2.
					int checkedId = R.id.twenty_four_btn;
					// With no stored record, or one that is not subscribed, both the checkbox and
					// the level group are hidden.
					if (tmpSubscribe != null && tmpSubscribe.isSubscribed()) {
						offlineCheck.setVisibility(View.VISIBLE);
						boolean checked = tmpSubscribe.isOffline();
						offlineCheck.setChecked(checked);
						if (checked) {
							switch (tmpSubscribe.getOfflineLevel()) {
							case 1:
								checkedId = R.id.forty_eight_btn;
								break;
							case 2:
								checkedId = R.id.seventy_two_btn;
								break;
							default:
								break;
							}
							offlineGroup.setVisibility(View.VISIBLE);
							offlineGroup
									.checkById(checkedId);
						} else {
							offlineGroup.setVisibility(View.GONE);
						}
					} else {
						offlineCheck.setVisibility(View.GONE);
						offlineGroup.setVisibility(View.GONE);
					}
				}
			}
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Buttons are reset to visible with the pink style, then pruned by state. Subscribed hides
	 * subscribe and preview. Subscribeable hides read and decides preview by type and showPreview.
	 * A subscription that is neither keeps both read and subscribe buttons.
	 */
	private void refreshContent() {
		Subscribe subs = subscribe;
		itemNameText.setVisibility(View.VISIBLE);
		readButton.setVisibility(View.VISIBLE);
		subscribeDownloadButton.setVisibility(View.VISIBLE);
		applyPinkStyle(readButton);
		applyPinkStyle(subscribeDownloadButton);
		if (subs != null) {
			if (subs.isSubscribed()) {
				subscribeDownloadButton.setVisibility(View.GONE);
				previewButton.setVisibility(View.GONE);
			} else if (subs.isSubscribeable()) {
				readButton.setVisibility(View.GONE);
				if (subs.getCustomizationType() == CustomizationType.Normal
						&& showPreview) {
					previewButton.setVisibility(View.VISIBLE);
				} else {
					previewButton.setVisibility(View.GONE);
				}
			}
			updateSubscribeState(subs);
			// The placeholder shows at once; sourceListCoverCallback swaps in the real cover when
			// it loads.
			coverImage.setImageResource(R.drawable.loading_book_large);
			ImageUtilNew.loadImage(context, subs.getSourceListCoverImage(), sourceListCoverCallback);
			if (ratingBar != null) {
				ratingBar.setNumStars(5);
				ratingBar.setRating(subs.getRank());
				// The rating bar is revealed only after the first load, so the launch Subscribe's
				// rating is not shown.
				if (!firstLoad) {
					ratingBar.setVisibility(View.VISIBLE);
				}
			}
			if (numText != null) {
				int num = subs.getSubscribe_Times();
				// Negative subscribe counts display as 0.
				num = num > 0 ? num : 0;
				numText.setText(getString(R.string.info_comment_times, Util
						.formatCount(num)));
			}
			if (rateText != null) {
				rateText.setText(subs.getSubscribe_UpdateFrequency());
			}
			// Without an access link there is no comment tab, so the whole tab group is hidden.
			if (subs.getAccess_Href() == null) {
				tabGroup.setVisibility(View.GONE);
			} else {
				tabGroup.setVisibility(View.VISIBLE);
			}
			// The comment count is written to both tab labels so the in-list and floating tabs
			// always agree.
			commentRadio.setText(getString(R.string.info_comments, subs
					.getAccessTimes()));
			commentFloatRadio.setText(getString(R.string.info_comments, subs
					.getAccessTimes()));
			if (commentAdapter != null) {
				commentAdapter.setLatestCount(subs.getAccessTimes());
				commentAdapter.setSourceInfo(1, subs.getId());
			}
			// Falls back from summary to content to a placeholder string; whitespace-only text
			// counts as empty.
			String content = subs.getSummary();
			if (content == null || content.trim().length() == 0) {
				content = subs.getContent();
				if (content == null || content.trim().length() == 0) {
					content = context.getString(R.string.info_content_null);
				}
			}
			if (contentText != null) {
				contentText.setText(content);
			}
		}
	}

	/**
	 * Colours come from SkinManager so the button follows the active skin.
	 */
	private void applyPinkStyle(Button button) {
		button.setBackgroundDrawable(SkinManager.getInstance(context).getDrawable(
				R.drawable.subsinfo_btn_text_pink_selector));
		button.setTextColor(SkinManager.getInstance(context).getColor(
				R.color.subsinfo_btn_pink_text_color));
	}

	/**
	 * Night mode switches to the black variants. The text colour is a state list parsed from XML,
	 * and the parser is closed in finally even if parsing throws.
	 */
	private void applyWhiteStyle(Button button) {
		int resId = R.drawable.subsinfo_btn_white_selector;
		int colorResId = R.color.subsinfo_btn_white_text_selector;
		if (PRISActivitySetting.isNightMode(context)) {
			resId = R.drawable.subsinfo_btn_white_selector_black;
			colorResId = R.color.subsinfo_btn_white_text_selector_black;
		}
		button.setBackgroundResource(resId);
		XmlResourceParser parser = getResources().getXml(colorResId);
		try {
			ColorStateList colorState = ColorStateList.createFromXml(
					getResources(), parser);
			button.setTextColor(colorState);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}

	}

	/**
	 * Requests the first comment page; the commentLoading guard keeps tab switches from firing
	 * duplicate requests.
	 */
	private void loadComments() {
		if (subscribe != null && !commentLoading) {
			commentLoading = true;
			showHeadProgress();
			++pendingRequests;
			requestData(40, subscribe, null,
					null);
		}
	}

	/**
	 * The footer is inflated once and added only when the list has none, then its progress is
	 * shown for this page.
	 */
	private void loadMoreComments() {
		if (nextPageKey != null && !commentLoading) {
			commentLoading = true;
			if (footProgressView == null) {
				View moreView = LayoutInflater.from(context).inflate(
						R.layout.gentie_more_foot, null);
				if (commentListView.getFooterViewsCount() == 0) {
					commentListView.addFooterView(moreView);
				}
				footProgressView = moreView
						.findViewById(R.id.foot_linear_progress);
			}
			footProgressView.setVisibility(View.VISIBLE);
			showHeadProgress();
			++pendingRequests;
			requestData(41, null, null,
					nextPageKey);
		}
	}

	/**
	 * With data2 set, requestData sends this as a catalog request for the related link. With no
	 * related link there is nothing left to wait for, so progress hides at once.
	 */
	private void loadRelated() {
		if (subscribe != null) {
			String relatedHref = subscribe.getLink_Related();
			if (relatedHref == null) {
				hideHeadProgress();
			} else {
				showHeadProgress();
				++pendingRequests;
				requestData(304,
						null, relatedHref, null);
			}
		}
	}

	/**
	 * Stashes the adapter's comments and best count in fields and empties the adapter, so the
	 * detail tab shows only the header. selectCommentTab puts them back.
	 */
	private void restoreComments() {
		if (commentAdapter != null) {
			commentList = commentAdapter.getComments();
			commentCount = commentAdapter.getBestCount();
			commentAdapter
					.setComments((LinkedList<AppUserCommentInfo>) null);
			commentAdapter.setBestCount(0);
		}
		if (footProgressView != null) {
			footProgressView.setVisibility(View.GONE);
		}
		// The refresh is posted so it runs after the current tab-change event finishes.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (commentAdapter != null) {
					commentAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Compares the in-list tab group with the floating group's fixed window position. For example,
	 * with the float at y = 200, the in-list tabs at y = 350 hide the float; scrolled up to y =
	 * 150, the float shows, but only once documentLoaded is set.
	 */
	private void updateFloatTabs() {
		if (tabGroup != null && floatTabGroup != null) {
			if (tabGroup.getVisibility() != View.GONE) {
				if (floatTabLocation == null) {
					floatTabLocation = new int[2];
					floatTabGroup.getLocationInWindow(floatTabLocation);
				}
				tabGroup.getLocationInWindow(scrollLocation);
				if (scrollLocation[1] > floatTabLocation[1]) {
					if (floatTabGroup.getVisibility() == View.VISIBLE) {
						floatTabGroup.setVisibility(View.GONE);
					}
				} else {
					if (floatTabGroup.getVisibility() == View.GONE
							&& documentLoaded) {
						floatTabGroup.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	private int apMode;

	/**
	 * Dispatches a request type code to the matching API call and returns its id. Every path
	 * records requestId in requestIds so the callbacks can recognise their reply. Type 304 uses
	 * the catalog call when data2 is given, otherwise caching of data1.
	 */
	private int requestData(int type, Object data1, Object data2, String param) {
		switch (type) {
		case 304:
			if (data2 != null) {
				requestId = PRISAPI.getInstance().submitCatalogRequest((String) data2);
			} else if (data1 != null) {
				requestId = PRISAPI.getInstance().cacheSubscription((Subscribe) data1, 9);
			}
			break;
		case 800:
			requestId = PRISAPI.getInstance().submitMergeRequest((String) data2, param);
			break;
		case 804:
			requestId = PRISAPI.getInstance().submitUpdateRequest((String) data2, param);
			break;
		case 303:
			requestId = PRISAPI.getInstance().legacyLoadSubscription((Subscribe) data1, 9);
			break;
		case 302:
			Subscribe subs = (Subscribe) data1;
			// Only RSS subscriptions get a blocking progress dialog, which onShelfAddSuccess or
			// onShelfAddError dismisses.
			if (subs.getCustomizationType() == CustomizationType.RSS) {
				showProgress(getText(R.string.processing).toString());
			}
			// The shelf add reports back through shelfCallback by subscription id, not through a
			// request id.
			ModuleServiceManager.getInstance().getBookShelfService().addShelfBook(subs.getId());
			break;
		case 1616:
			requestId = PRISAPI.getInstance().refreshSubscriptionCache((Subscribe) data2);
			break;
		case 40:
			requestId = SocialService.requestComments(1,
					((Subscribe) data1).getId(), 0);
			break;
		case 41:
			requestId = SocialService.requestMoreComments(param);
			break;
		default:
			// An unknown type still records -1 in requestIds.
			requestId = -1;
			break;
		}
		requestIds.add(new Integer(requestId));
		return requestId;
	}

	/**
	 * Every handler acts only if it can remove its id from requestIds. The two failure handlers
	 * mirror the success ones: they count down pendingRequests, clear commentLoading, hide the
	 * footer progress, and then show an error dialog.
	 */
	SocialCallback socialCallback = new SocialCallback() {

		@Override
		public void onCommentListFailed(int requestId, int statusCode, String message) {
			if (SubsInfoActivity.this.requestIds.remove(new Integer(requestId))) {
				--pendingRequests;
				if (pendingRequests <= 0) {
					hideHeadProgress();
				}
				commentsLoaded = true;
				commentLoading = false;
				if (footProgressView != null) {
					footProgressView.setVisibility(View.GONE);
				}
				DialogUtils.showErrorDialog(context, statusCode);
			}
		}

		@Override
		public void onCommentsFailed(int reqId, boolean succeeded, int reason,
				String message) {
			if (SubsInfoActivity.this.requestIds.remove(new Integer(reqId))) {
				--pendingRequests;
				if (pendingRequests <= 0) {
					hideHeadProgress();
				}
				commentsLoaded = true;
				commentLoading = false;
				if (footProgressView != null) {
					footProgressView.setVisibility(View.GONE);
				}
				DialogUtils.showErrorDialog(context, reason);
			}
		}

		@Override
		public void onCommentListLoaded(int reqId,
				List<AppUserCommentInfo> list, int totalCount, String next) {
			if (SubsInfoActivity.this.requestIds.remove(new Integer(reqId))) {
				--pendingRequests;
				if (pendingRequests <= 0) {
					hideHeadProgress();
				}
				commentsLoaded = true;
				commentLoading = false;
				// The total from this reply becomes the best count used when the list is replaced.
				commentCount = totalCount;
				// append is false, so this reply replaces any comments already shown.
				appendComments(list, false);
				// Paging advances only on a new, non-empty key; an empty or repeated key ends
				// paging. For example, receiving "p2" while nextPageKey is already "p2" sets it to
				// null.
				if (!TextUtils.isEmpty(next) && !next.equals(nextPageKey)) {
					nextPageKey = next;
				} else {
					nextPageKey = null;
				}
				if (footProgressView != null) {
					footProgressView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onCommentsLoaded(int reqId, boolean succeeded,
				List<AppUserCommentInfo> list, String next) {
			if (SubsInfoActivity.this.requestIds.remove(new Integer(reqId))) {
				--pendingRequests;
				if (pendingRequests <= 0) {
					hideHeadProgress();
				}
				commentsLoaded = true;
				commentLoading = false;
				// succeeded decides the mode: true appends this page, false replaces the list.
				appendComments(list, succeeded);
				if (!TextUtils.isEmpty(next) && !next.equals(nextPageKey)) {
					nextPageKey = next;
				} else {
					nextPageKey = null;
				}
				if (footProgressView != null) {
					footProgressView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onCommentPosted(int reqId, AppUserCommentInfo reply,
				AppPromptInfo prompt, boolean merge) {
			// A prompt replaces the usual confirmation toast. Either way the draft and any saved
			// failed text are cleared, and a returned reply is inserted with the count bumped on
			// both tab labels.
			if (SubsInfoActivity.this.requestIds.remove(new Integer(reqId))) {
				if (prompt != null) {
					ToastUtils.showPromptToast(PrisAppLike.getApp(), prompt);
				} else {
					MAStatistic.trackCommentSent();
					if (merge) {
						ToastUtils.showToastWithDuration(context, R.string.article_reply_ok_toast,
								Toast.LENGTH_SHORT);
					} else {
						ToastUtils
								.showToastWithDuration(context,
										R.string.article_comment_ok_toast,
										Toast.LENGTH_SHORT);
					}
				}
				messageEdit.setText(null);
				PrefConfig.setCommentFailSave(null);
				if (reply != null) {
					commentAdapter.addComment(reply);
					subscribe.setAccessTimes(subscribe.getAccessTimes() + 1);
					commentRadio.setText(getString(R.string.info_comments,
							subscribe.getAccessTimes()));
					commentFloatRadio.setText(getString(R.string.info_comments,
							subscribe.getAccessTimes()));
				}
			}
		}

		@Override
		public void onCommentPostFailed(int reqId, int reason, String email,
				boolean success) {
			if (SubsInfoActivity.this.requestIds.remove(new Integer(reqId))) {
				DialogUtils.showErrorDialogWithMessage(context, reason, email);
			}
		}

		// After removal the stash fields are refreshed from the adapter so a later tab switch
		// restores the current list; the count drops by one but never below 0.
		@Override
		public void onCommentDeleted(int reqId, String id) {
			if (SubsInfoActivity.this.requestIds.remove(new Integer(reqId))) {
				if (commentAdapter != null) {
					commentAdapter.removeComment(id);
					commentList = commentAdapter.getComments();
					commentCount = commentAdapter.getBestCount();
					commentAdapter.notifyDataSetChanged();
				}
				int times = subscribe.getAccessTimes() - 1;
				times = times > 0 ? times : 0;
				subscribe.setAccessTimes(times);
				commentRadio.setText(getString(R.string.info_comments,
						subscribe.getAccessTimes()));
				commentFloatRadio.setText(getString(R.string.info_comments,
						subscribe.getAccessTimes()));
			}
		}

		@Override
		public void onCommentDeleteFailed(int reqId, int statusCode, String message) {
			if (SubsInfoActivity.this.requestIds.remove(new Integer(reqId))) {
				ToastUtils.showToast(context, R.string.operate_delete_fail);
			}
		}

	};

	/**
	 * Handles replies from PRISAPI; onFinished hides the head progress no matter how many requests
	 * remain.
	 */
	PRISCallback prisCallback = new PRISCallback() {

		@Override
		public void onFinished() {
			hideHeadProgress();
		}

		// The subscription is re-resolved from local storage and redrawn before the id check, so
		// this runs for any request, not only this activity's.
		@Override
		public void onTextUnhighlighted(int reqId, int requestType,
				String selectedText, boolean succeeded) {
			if (subscribe != null) {
				subscribe = ManagerTmpSubscribe.resolveSubscribe(SubsInfoActivity.this, PRISService.getInstance()
						.getAccount(), subscribe);
				refreshContent();
			}
			try {
				if (SubsInfoActivity.this.requestIds.remove(new Integer(reqId))) {
					--pendingRequests;
					if (pendingRequests <= 0) {
						hideHeadProgress();
					}
					hideHeadProgress();
					DialogUtils.showErrorDialog(context, requestType);
				}
			} catch (NullPointerException e) {

			}

		}

		// Replies to this activity's own requests come in two kinds. On the first load, a
		// single-entry document is the subscription itself, and related entries are requested
		// next. Any later reply is the related-entries list. A single-entry reply for another
		// request still refreshes the page when its id matches the current subscription.
		@Override
		public void onDocumentFlagSet(int reqId, PRISDocument pp, boolean checked) {
			try {
				if (SubsInfoActivity.this.requestIds.remove(new Integer(reqId))) {
					if (firstLoad && pp != null && pp.entries != null && pp.entries.size() == 1) {
						firstLoad = false;
						entry = pp.entries.getFirst();
						subscribe = new Subscribe(entry);
						refreshDetail();
						hideHeadProgress();
						loadRelated();
					} else {
						--pendingRequests;
						if (pendingRequests <= 0) {
							hideHeadProgress();
						}
						hideHeadProgress();
						if (pp != null && pp.entries != null) {
							showDocument(pp);
							documentLoaded = true;
						}
					}
				} else {
					if (pp != null && pp.entries != null && pp.entries.size() == 1) {
							ATOMEntry p = pp.entries.getFirst();
							if (null != subscribe && null != p && subscribe.getId().equals(p.getId())) {
								entry = p;
								subscribe = new Subscribe(p);
								refreshContent();
							}
					}
				}
			} catch (NullPointerException e) {

			}

		}

		@Override
		public void onObjectAdded(int reqId, Object obj) {
			// the Wenku or iAsk content asked for by onSubscribeClicked has come
			if (SubsInfoActivity.this.requestIds.remove(new Integer(reqId))) {
				onShelfAddSuccess();
			}
		}

		@Override
		public void onObjectCountFinished(int reqId, int errorCode, Object obj) {
			if (SubsInfoActivity.this.requestIds.remove(new Integer(reqId))) {
				onShelfAddError();
			}
		}

		@Override
		public void onBroadcastLoaded(int reqId, BroadcastData broadcast) {
			// Event type 22 switches to the comment tab, with post true so nothing happens if it
			// is already selected.
			if (broadcast.getEventType() == 22) {
				selectCommentTab(true);
			}
		}

	};

	/**
	 * Rebuilds the user-like row from scratch. Each item view is built by the adapter without a
	 * parent and tagged with its index, which thumbClickListener reads back. The row becomes
	 * visible only while the detail tab is checked.
	 */
	private void showDocument(PRISDocument doc) {
		try {
			if (doc.entries.size() > 0) {
				if (detailRadio.isChecked()) {
					userLikeLayout.setVisibility(View.VISIBLE);
				}
			} else {
				userLikeLayout.setVisibility(View.GONE);
			}
			userLikeListLayout.removeAllViews();
			userLikeAdapter.setEntries(doc.entries);
			for (int i = 0, size = doc.entries.size(); i < size; i++) {
				View item = userLikeAdapter.getView(i, null, null);
				item.setTag(Integer.valueOf(i));
				item.setOnClickListener(thumbClickListener);
				userLikeListLayout.addView(item);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses the tag set in showDocument to find the entry, opens it like any other subscription and
	 * records the click.
	 */
	private View.OnClickListener thumbClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				int i = ((Integer) v.getTag());
				ATOMEntry entry = userLikeAdapter.getEntry(i);
				if (entry != null) {
					MAStatistic.trackUserLikeClick(i, entry.getTitle());
					launchFromEntry(SubsInfoActivity.this, entry);
					PrisStatistic.trackClick(getStatisticPageName(), 1602, entry.getTitle(), subscribe
							.getTitle());

					//统计代码
					PrisStatistic.trackEnterBook(4119, entry.getId(), getStatisticPageName(), subscribe.getId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public String getStatisticPageName() {
		return "SourceInfo";
	}
	
	/**
	 * The share button and its container trigger the same menu; the cover image behaves like the
	 * read button.
	 */
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_content:
            case R.id.add_content_container:
                MAStatistic.trackShareMenu();
                shareMenu.inflateItems(buildShareMenuItems());
                shareMenu.setShareListener(shareListener);
                shareMenu.showAtLocation(getHeaderView(), getHeaderView().getWidth(), getHeaderView().getHeight(), 0);
                break;
            case R.id.info_bt_subordownload:
	            MAStatistic.trackButtonClick(getResources().getString(R.string.info_sub_cell_add));
	            onSubscribeClicked();
	            break;
            case R.id.info_btpreview:
	            // Preview only records statistics, with an extra action record when the page was
	            // opened from source 4.
	            if (fromType == 4) {
		            PrisStatistic.trackAction(4142, subscribe.getId(), "Push");
	            }
	            MAStatistic.trackPreview(getResources().getString(R.string.info_book_preview), subscribe.isIntegrity());
	            break;
		    case R.id.info_btread:
			    MAStatistic.trackButtonClick(getResources().getString(R.string.info_sub_cell_scan));
			    onReadClicked();
			    break;
		    case R.id.info_image:
			    onReadClicked();
			    break;
            default:
	            break;
        }
    }

    /**
     * Request code 108 ties the comment screen's result to onActivityResult; a null comment starts
     * a new comment.
     */
    private void openWriteComment(AppUserCommentInfo comment) {
        WriteCommentActivity.launchFromUserComment(this, subscribe, comment, 108);
        overridePendingTransition(R.anim.fade_in_anim, R.anim.fade_out_anim);
    }

	/**
	 * The subscription is re-resolved for the current account before opening. When confirmUnbind
	 * returns true a toast is shown and nothing opens. Otherwise the source opens only if it has
	 * an alternate link.
	 */
	private void onReadClicked() {
		if (subscribe != null) {
            if (fromType == 1) {
                sendBroadcast(subscribe.getId(), 15);
            }
			Subscribe tmpSubscribe = ManagerTmpSubscribe.resolveSubscribe(this,
					PRISService.getInstance().getAccountId(), subscribe);
			CustomizationType subsType = tmpSubscribe.getCustomizationType();
			if (PRISActivityWBSetting.confirmUnbind(context, subsType)) {
				ToastUtils.showToastWithDuration(context, R.string.weibo_has_not_bound_text,
						Toast.LENGTH_SHORT);
				return;
			} else {
				if (tmpSubscribe.getLink_Alernate() != null) {
					ActivityUtil.openSource(this, tmpSubscribe);
				}
			}
		}
	}

	/**
	 * Acts only on subscribeable items that pass confirmUnbind. The special source kinds go
	 * through a cache refresh, the rest through the bookshelf add. Both disable the button until a
	 * shelf result re-enables it.
	 */
	private void onSubscribeClicked() {
		Subscribe subs = subscribe;
		if (subs != null && subs.isSubscribeable()) {
			boolean confirm = PRISActivityWBSetting.confirmUnbind(this,
					subs.getCustomizationType());
			if (!confirm) {
				if (subs.isBaiduWenku() || subs.isSinaiask()) {
					// The button stays disabled until the reply to this request re-enables it.
					subscribeDownloadButton.setEnabled(false);
					requestData(1616,
							null, subs, null);
				} else {
					subscribeDownloadButton.setEnabled(false);
					requestData(
							302,
							subs, null, null);
				}
			}
		}
	}

	/**
	 * Only request 108 is handled. OK sends the comment; a cancel restores the returned draft text
	 * into the edit box.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 108) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					String userId = data.getStringExtra("extra_comment_id");
					String message = data
							.getStringExtra("extra_comment_text");
					float rating = data
							.getFloatExtra("extra_comment_rating", 0);
					sendComment(userId, message, rating);
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				if (data != null) {
					String message = data
							.getStringExtra("extra_comment_text");
					if (messageEdit != null) {
						messageEdit.setText(message);
					}
				}
			}
		}
	}

	/**
	 * A non-empty userId makes this a reply through createComment; otherwise it is a score
	 * submission with the rating rounded up, so 3.5 becomes 4.0 and 3.0 stays 3.0.
	 */
	private void sendComment(String userId, String message, float rating) {
		Subscribe subs = subscribe;
		if (!TextUtils.isEmpty(userId)) {
			requestId = SocialService.createComment(subs, message, userId, null);
		} else {
			requestId = SocialService
					.submitSubscribeScore(subs, message, (float) Math.ceil(rating));
		}
		requestIds.add(new Integer(requestId));
		PrisStatistic.trackComment(getStatisticPageName(), subscribe.getTitle(), rating, message);
	}

	/**
	 * reply picks the reply-specific message; only a which value of -1 starts the login screen.
	 */
	public void showLoginDialog(boolean reply) {
		int messageId = reply ? R.string.login_reply_message : R.string.login_dialog_message;
		CustomAlertDialog.showMessage(context, -1, R.string.main_shortcut_title, messageId,
				R.string.login_at_once, R.string.login_at_later, true,
				new CustomAlertDialog.DialogListener() {
					@Override
					public void onResult(int which, int index, boolean checked) {
						if (which == -1) {
							LoginCollectionActivity.start(context, 5);
						}
					}
				});
	}

	/**
	 * A null list is ignored. Otherwise the new comments are either added to the adapter or
	 * replace its contents with a copy, and re-setting the adapter resets the list position.
	 */
	private void appendComments(List<AppUserCommentInfo> list, boolean append) {
		if (list != null) {
			if (detailRadio.isChecked()) {
				// while the detail tab is shown, keep the comments for later
				if (commentList == null) {
					commentList = new LinkedList<AppUserCommentInfo>();
				}
				commentList.addAll(list);
			} else if (append) {
				commentAdapter.addComments(list);
			} else {
				commentAdapter.clearComments();
				commentAdapter.setBestCount(commentCount);
				LinkedList<AppUserCommentInfo> comments = new LinkedList<AppUserCommentInfo>(list);
				commentAdapter.setComments(comments);
				commentListView.setAdapter(commentAdapter);
			}
		}
	}

	/**
	 * Callers run this on a worker thread. The thumbnail falls back from the list cover to the
	 * cover to a bundled icon, and fromCloud is true only when a downloaded image was used. dest
	 * selects the share utility; the QQShareUtil branch assigns no id, so it returns null, as does
	 * any exception.
	 */
	public String shareSubscribe(boolean isCircle, Subscribe subscribe,
			int dest, int direct) {
		if (SubsInfoActivity.this.subscribe != null) {
			MAStatistic.trackShareTitle(TableClassColumns.WeiboAccountColumn.nameForType(shareType),
					SubsInfoActivity.this.subscribe.getTitle());
		}
		MAStatistic.trackShareType(TableClassColumns.WeiboAccountColumn.nameForType(shareType));
		reportShareStatistic(shareType);
		String id = null;
		Bitmap thumb = null;
		boolean fromCloud = false;
		thumb = ShareMenuUtil.loadBitmap(this, subscribe.getSourceListCoverImage());
		if(thumb == null){
			thumb = ShareMenuUtil.loadBitmap(this, subscribe.getSourceCoverImage());
		}

		if (thumb == null) {
			thumb = ((BitmapDrawable) context.getResources().getDrawable(
					R.drawable.ic_share_yuedu)).getBitmap();
		} else {
			fromCloud = true;
		}
		try {
			String description = subscribe.getSummary();
			switch (dest) {
			case 0:
				id = WXShareUtil.shareSubscribeDefault(PrisAppLike.Instance()
						.getIWXAPI(), subscribe, null, description, thumb,
						fromCloud, isCircle, false);
				break;
			case 1:
				id = YXShareUtil.shareSubscribeDefault(PrisAppLike.Instance()
						.getIYXAPI(), subscribe, description, thumb, fromCloud,
						direct, false);
				break;
			case 2:
				QQShareUtil.shareSubscribeWithFreeRead(this,subscribe,
						null, description, isCircle, false,qqListener );
				break;
			case 4:
				id = APShareUtil.shareSubscribeFull(PrisAppLike.Instance()
						.getIAPAPI(), subscribe, description, thumb, fromCloud,
						isCircle, false);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			NTLog.logException(e);
		}
		return id;
	}

	LinkedList<Integer> shareMenuItems;

	/**
	 * Built once and cached, so isShareLimited is checked only on the first menu open. Five items
	 * are always present, and three more are added when sharing is not limited, making eight.
	 */
	private LinkedList<Integer> buildShareMenuItems() {
		if (shareMenuItems == null) {
			shareMenuItems = new LinkedList<Integer>();

			shareMenuItems.add(9);
			shareMenuItems.add(15);
			shareMenuItems.add(12);
			shareMenuItems.add(13);
			shareMenuItems.add(14);

			if (!SocialService.isShareLimited(subscribe)) {
				shareMenuItems.add(5);
				shareMenuItems.add(8);
				shareMenuItems.add(16);
			}

		}

		return shareMenuItems;
	}

	ShareListsMenu shareMenu;
	/**
	 * Account-style targets go through share(id) to the forward screen. The other targets build
	 * the share on a worker thread and store pendingShareId, so the matching response listener can
	 * confirm it.
	 */
	ShareListsMenu.IShareListener shareListener = new ShareListsMenu.IShareListener() {
		@Override
		public void shareToAccount1() {
			share(1);
		}

		@Override
		public void shareToTencentWeibo() {
			share(2);
		}

		@Override
		public void shareToAccount3() {
			share(3);
		}

		@Override
		public void saveImage() {
			// shareType is set inside the worker job just before shareSubscribe reads it, while
			// trackShare below runs immediately on the calling thread.
			SchedulersUtil.executeWork(new IoworkInterface() {

				@Override
				public void doWork() {
					shareType = 8;
					shareSubscribe(true, subscribe,
							2, 0);
				}
			});
			PrisStatistic.trackShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn
					.nameForType(8), 1, 0, getStatisticPageName());
		}

		@Override
		public void shareToSohuWeibo() {
			share(4);
		}

		@Override
		public void shareToAccount5() {
			share(5);
		}

		@Override
		public void shareToAccount6() {
			share(6);
		}

		@Override
		public void shareToAccount7() {
			share(7);
		}

		@Override
		public void copyLink() {
			SchedulersUtil.executeWork(new IoworkInterface() {

				@Override
				public void doWork() {
					shareType = 14;
					shareSubscribe(false, subscribe,
							2, 0);
				}
			});
			PrisStatistic.trackShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn
					.nameForType(14), 1, 0, getStatisticPageName());
		}

		@Override
		public void shareToWeixinFriend() {

			// Only shares with a stored pendingShareId are later confirmed through reportShare by
			// the matching listener.
			if (subscribe != null) {
				SchedulersUtil.executeWork(new IoworkInterface() {
					@Override
					public void doWork() {
						shareType = 15;
						pendingShareId = shareSubscribe(false, subscribe,
								0, 0);
					}
				});
				PrisStatistic.trackShare(subscribe.getId(),
						TableClassColumns.WeiboAccountColumn.nameForType(15),
						1, 0,
						getStatisticPageName());
			}
		}

		@Override
		public void shareToWeixinTimeline() {
			if (subscribe != null) {
				SchedulersUtil.executeWork(new IoworkInterface() {
					@Override
					public void doWork() {
						shareType = 16;
						pendingShareId = shareSubscribe(true, subscribe, 0, 0);
					}
				});
				PrisStatistic.trackShare(subscribe.getId(),
						TableClassColumns.WeiboAccountColumn.nameForType(16),
						1, 0,
						getStatisticPageName());
			}
		}

		@Override
		public void shareToYixinFriend() {
			if (subscribe != null) {
				SchedulersUtil.executeWork(new IoworkInterface() {
					@Override
					public void doWork() {
						shareType = 27;
						pendingShareId = shareSubscribe(false, subscribe, 1, 0);
					}
				});
				PrisStatistic.trackShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(27), 1, 0, getStatisticPageName());
			}
		}

		@Override
		public void shareToYixinTimeline() {
			if (subscribe != null) {
				SchedulersUtil.executeWork(new IoworkInterface() {
					@Override
					public void doWork() {
						shareType = 28;
						pendingShareId = shareSubscribe(true, subscribe, 1, 1);
					}
				});
				PrisStatistic.trackShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(28),
								1, 0,
								getStatisticPageName());
			}
		}

		@Override
		public void shareToYixinCollection() {
			if (subscribe != null) {
				SchedulersUtil.executeWork(new IoworkInterface() {
					@Override
					public void doWork() {
						shareType = 29;
						pendingShareId = shareSubscribe(false, subscribe, 1, 2);
					}
				});
				PrisStatistic.trackShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(29), 1, 0, getStatisticPageName());
			}
		}

		@Override
		public void shareToSystem() {
			if (subscribe != null) {
				SchedulersUtil.executeWork(new IoworkInterface() {
					@Override
					public void doWork() {
						shareType = 32;
						pendingShareId = shareSubscribe(false, subscribe, 4, 0);
					}
				});
				PrisStatistic.trackShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(32), 1, 0,
								getStatisticPageName());
			}
		}

		@Override
		public void shareToSocialFeed() {
			reportShareStatistic(25);
			SocialShareActivity.startWithSubscribe(context, null, null, subscribe, getStatisticPageName());
		}

		@Override
		public void shareToPrivateMessage() {
			reportShareStatistic(23);
			GuysPickActivity.startForShare(context, null, subscribe, getStatisticPageName());
		}


		@Override
		public void shareToPlatformR() {

		}

		@Override
		public void shareToMail() {

		}

		@Override
		public void shareToSms() {

		}

		@Override
		public void sendToYoudaoNote() {

		}

		// Composes the share text plus the share URL and hands it to a system text share;
		// statistics are recorded under type 24.
		@Override
		public void shareToOtherApps() {
			if (subscribe != null) {
				String shareText = FwdShareStringUtil.getBookShareText(subscribe,
						24)
						+ " " + ProtocolUtil.buildShareUrl(subscribe);
				String shareTitle = context
						.getString(R.string.article_share_all_title)
						+ subscribe.getTitle();
				ShareMenuUtil.shareText(context, shareTitle, shareText);
				if (subscribe != null) {
					MAStatistic
							.trackShareTitle(TableClassColumns.WeiboAccountColumn
									.nameForType(24),
									subscribe.getTitle());
				}
				MAStatistic
						.trackShareType(TableClassColumns.WeiboAccountColumn
								.nameForType(24));
                PrisStatistic.trackShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(24), 1, 0, getStatisticPageName());
			}
		}

		@Override
		public void sendToEvernote() {

		}
	};

	/**
	 * Only target 8 attaches the cover path as an image; all targets open the forward screen with
	 * generated share text.
	 */
	private void share(final int id) {
		if (subscribe != null) {
			String text = FwdShareStringUtil.getBookShareText(subscribe, id);
			String filePath = null;
			if (id == 8) {
				filePath = subscribe.getSourceListCoverImage();
			}
			MAStatistic.trackShareTitle(TableClassColumns.WeiboAccountColumn.nameForType(id),
					subscribe.getTitle());
			PRISForwardActivity.launchShareSourceBookRead(SubsInfoActivity.this, -1, text, filePath,
					id, subscribe, false, getStatisticPageName());
			PrisStatistic.trackShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(id), 1, 0, getStatisticPageName());
			reportShareStatistic(id);
		}
	}
	private void reportShareStatistic(int type) {
		if (subscribe != null) {
			String code = TableClassColumns.WeiboAccountColumn.codeForType(type);
			if (!TextUtils.isEmpty(code)) {
				MAStatistic.trackPoint("z-23", "", "s", "0", "0", subscribe.getId(), "feedId", "", code);
			}
		}
	}
	/**
	 * Sends a broadcast of the given type for the target id through PRISAPI.
	 */
	private void sendBroadcast(String target, int type) {
		BroadcastData data = new BroadcastData();
		data.target = target;
		data.type = type;
		PRISAPI.getInstance().submitBroadcast(data);
	}

	/**
	 * The menu position is shifted by one for the header. Copy is always offered, and delete only
	 * when the comment's user id equals the logged-in account.
	 */
	View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			boolean canDelete = false;
			int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
			position -= 1;
			if (position >= 0 && position < commentAdapter.getCount()) {
				selectedComment = commentAdapter.getComment(position);
				if (selectedComment != null) {
					menu.setHeaderTitle(context
							.getString(R.string.talk_item_operate));
					menu.add(0, 0, 0,
							context.getString(R.string.operate_copy))
							.setOnMenuItemClickListener(menuItemListener);
					canDelete = selectedComment.getUserId().equals(
							PRISService.getInstance().getAccountId());
					if (canDelete) {
						menu.add(0, 1, 0,
								context.getString(R.string.operate_delete))
								.setOnMenuItemClickListener(menuItemListener);
					}
				}
			}
		}

	};

	/**
	 * Item 0 copies the selected comment's text. Item 1 issues a delete request whose reply
	 * arrives in onCommentDeleted.
	 */
	MenuItem.OnMenuItemClickListener menuItemListener = new MenuItem.OnMenuItemClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
			case 0:
				ClipboardManager clipboard = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(selectedComment.getComment());
				break;
			case 1:
				requestId = SocialService.deleteComment(subscribe.getId(),
						1, selectedComment
								.getCommentId());
				requestIds.add(new Integer(requestId));
				break;
			default:
				break;
			}
			return true;
		}

	};

	/**
	 * First visible list position saved when leaving the comment tab from the floating group.
	 */
	private int savedPosition = 0;

	/**
	 * Top offset of that position's row, paired with savedPosition for setSelectionFromTop.
	 */
	private int savedTop = 0;

	/**
	 * With post true, as from a broadcast, nothing happens if comments already show. Comments are
	 * fetched the first time; afterwards the stashed list, best count and scroll position are
	 * restored. The detail parts are hidden 50 ms later via the handler.
	 */
	private void selectCommentTab(boolean post) {
		if (!post || !commentFloatRadio.isChecked()) {
			commentFloatRadio.setChecked(true);
			if (!commentsLoaded) {
				loadComments();
			} else {
				if (commentAdapter != null) {
					commentListView.setAdapter(commentAdapter);
					commentAdapter.setComments(commentList);
					commentAdapter.setBestCount(commentCount);
					commentAdapter.notifyDataSetChanged();
					commentListView
							.setSelectionFromTop(savedPosition, savedTop);
				}
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					writeCommentLayout.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
					userLikeLayout.setVisibility(View.GONE);
				}
			}, 50);
		}
	}

	/**
	 * Acts on the first id in the list that matches the current subscription and then returns, so
	 * a repeated id does not trigger a second toast.
	 */
	AddShelfBookCallBack shelfCallback = new AddShelfBookCallBack() {
		@Override
		public void onShelfAddSuccess(List<String> list) {
			if(list != null && !list.isEmpty()){
				for(String str : list){
					if(subscribe.getId().equals(str)){
						SubsInfoActivity.this.onShelfAddSuccess();
						return;
					}
				}
			}
		}

		@Override
		public void onShelfAddFailed(List<String> list) {
			if(list != null && !list.isEmpty()){
				for(String str : list){
					if(subscribe.getId().equals(str)){
						SubsInfoActivity.this.onShelfAddError();
						return;
					}
				}
			}
		}
	};

	/**
	 * Dismisses any progress and re-enables the button. Content is refreshed only when this
	 * activity is not on top, and the buttons are then forced into the subscribed layout.
	 */
	public void onShelfAddSuccess() {
		dismissProgress();
		ToastUtils.showToastWithDuration(context, R.string.mall_add_ok,
				Toast.LENGTH_SHORT);
		subscribeDownloadButton.setEnabled(true);
		if (FrameworkActivityManager.getInstance().getTopActivity() != context) {
			refreshContent();
		}
		updateSubscribeState(subscribe);
		subscribeDownloadButton.setVisibility(View.GONE);
		previewButton.setVisibility(View.GONE);
		readButton.setVisibility(View.VISIBLE);
		NTLog.info("SubsInfoActivity","onShelfAddSuccess");
	}

	/**
	 * Restores the subscribe button so the user can try again.
	 */
	public void onShelfAddError() {
		dismissProgress();
		subscribeDownloadButton.setEnabled(true);
		subscribeDownloadButton.setVisibility(View.VISIBLE);
		NTLog.info("SubsInfoActivity","onShelfAddError");
	}
}
