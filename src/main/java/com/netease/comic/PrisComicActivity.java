/*
 * Displays a comic for one Subscribe as a pager of ChapterItems, choosing a PortraitComicPager or
 * LandscapeComicPager from the current orientation. Each chapter is filled from a local chapter
 * file, from a finished ComicFile download, or from an on-demand download whose result arrives
 * through mDownloadListener; paid chapters the reader cannot open become charge pages instead.
 * Most work runs through shared fields (mSubscribe, mBook, mComicPager, mChapterId and a set of
 * task ids), and each async callback acts only when its task id or book id matches what this
 * activity requested. onCreate first restores retained state, then resolves the starting chapter
 * and starts the update, subscription and progress requests. onPause saves and uploads reading
 * progress, and onDestroy unregisters every callback. Overlay menus for brightness, bookmarks,
 * sharing and per-chapter downloads sit on top of the pager.
 */
package com.netease.comic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.Log.Logger;
import com.netease.bookparser.book.model.ChapterInfo;
import com.netease.bookparser.book.model.MimeType;
import com.netease.comic.model.ChapterItem;
import com.netease.activity.util.ToastUtils;
import com.netease.framework.PrisActivityLifeCycle;
import com.netease.library.ui.base.BaseActivity;
import com.netease.image.ImageSaver;
import com.netease.prefs.PlugStatistics;
import com.netease.pris.PrisCallback;
import com.netease.pris.PrisManager;
import com.netease.pris.R;
import com.netease.pris.activity.BookRecommendActivity;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.ComicTocActivity;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.ReadSettings;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.activity.dialog.DialogHelper;
import com.netease.pris.activity.dialog.LoadingDialog;
import com.netease.pris.activity.view.DownloadView;
import com.netease.pris.activity.view.InfoPanel;
import com.netease.pris.activity.view.ReadRelativeLayout;
import com.netease.pris.activity.view.ScreenTimer;
import com.netease.pris.activity.view.ShareHelper;
import com.netease.pris.activity.view.TipView;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.formats.comic.BookReader;
import com.netease.pris.book.formats.comic.ComicFile;
import com.netease.pris.book.manager.BookManager;
import com.netease.pris.book.manager.BookRecordManager;
import com.netease.pris.book.model.AppConfig;
import com.netease.pris.book.model.BaoYueInfo;
import com.netease.pris.book.model.DownloadTask;
import com.netease.pris.book.model.ReadProgress;
import com.netease.pris.book.model.ReadRecord;
import com.netease.pris.book.model.SectionInfo;
import com.netease.bookparser.book.natives.NEFile;
import com.netease.pris.data.BookDataStore;
import com.netease.pris.data.SubscribeHelper;
import com.netease.pris.prompt.ReaderLauncher;
import com.netease.pris.protocol.SubscribeResponse;
import com.netease.pris.provider.PrisContract;
import com.netease.pris.share.ShareLauncher;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.stat.ActionStatistics;
import com.netease.pris.stat.EventStatistics;
import com.netease.pris.util.CachePaths;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.Util;
import com.netease.pris.widget.SharePanel;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.yxapi.YXEntryActivity;
import com.netease.service.account.AccountManager;
import com.netease.service.account.event.AccountAction;
import com.netease.service.model.ContentResult;
import com.netease.service.model.ErrorInfo;
import com.netease.storage.path.PathConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

/**
 * The pager reports page-edge events and menu toggles back through the two interfaces implemented
 * here, and resetScreenTimeout is also one of their overrides, so these methods must stay public
 * with their signatures unchanged.
 */
public class PrisComicActivity extends BaseActivity implements View.OnClickListener,
		ComicPager.PageListener, ReadRelativeLayout.OnActionListener {

	/**
	 * Each open/reopen overload ignores its Subscribe, chapter and mime arguments and only calls
	 * showErrorToast. The real launch data is read from the intent extras in onCreate and
	 * onNewIntent.
	 */
	public static void open(Context context, Subscribe subs, int chapterIndex) {
		showErrorToast(context);
	}

	public static void reopen(Context context, Subscribe subs, int flags, String chapterId) {
		showErrorToast(context);
	}

	public static void open(Context context, Subscribe subs, int flags, String chapterId) {
		showErrorToast(context);
	}

	public static void open(Context context, Subscribe subs, int flags,
			MimeType mime, MimeType submime, String exttype) {
		showErrorToast(context);
	}

	private static void showErrorToast(Context context) {
		ToastUtils.showToast(context, R.string.phone_login_out_next);
	}

	private final String mLogTag = "PrisComicActivity";

	private ReadRelativeLayout mRootLayout;

	private FrameLayout mContainer;

	private View mGuideView;

	private ComicPager mComicPager;

	ShareHelper mShareHelper;

	LinkedList<Integer> mShareTypes;

	/**
	 * Page index inside the chapter at which the pager opens. Inside a charge list it becomes the
	 * position of the requested chapter. It is retained across rotation under "extra_index", and
	 * showPayDialog and onNewIntent overwrite it before a reload.
	 */
	private int mChapterIndex;

	private MimeType mMimeType;
	private MimeType mSubMimeType;
	private String mExtType;
	private ComicFile mComicFile;
	private BookReader mBook;
	/**
	 * Guards loadPreChapter and loadNextChapter so that a second edge swipe is ignored while a
	 * neighbour chapter is still loading. It is cleared by displayChapters, by the catalog
	 * download callbacks and by onActivityResult.
	 */
	private boolean mIsLoading;
	/**
	 * Cleared at the start of loadChapter and set again once pages have been shown. After a
	 * rotation, restoreState reads it back, and onCreate then takes the restore branch instead of
	 * reading the launch intent.
	 */
	private boolean mShowCharge;

	/**
	 * Set by loadNextChapter before a download starts. onDownloadBookCatalog compares the finished
	 * chapter against it and against mPreChapterId to decide whether to append, prepend or rebuild
	 * the pager.
	 */
	private String mNextChapterId;

	private String mPreChapterId;

	private Subscribe mSubscribe;
	private String mChapterId;

	/**
	 * Makes requestProgressSync run at most once per reading session. It is retained across
	 * rotation, so the server progress is not fetched again after each configuration change.
	 */
	private boolean mHasSyncedInfo;

	/**
	 * Every id field here uses -1 to mean "no request outstanding". Callbacks compare the incoming
	 * taskId against these ids and reset them to -1 once handled, so results meant for other
	 * screens are ignored.
	 */
	int mCheckUpdateTaskId = -1;
	int mCatalogTaskId = -1;
	int mSubscribeTaskId = -1;
	private int mProgressTaskId = -1;
	private int mSocialTaskId = -1;
	private int mFavRequestId = -1;

	private AlphaAnimation mFadeIn;
	private AlphaAnimation mFadeOut;
	View mMaskView;
	View mTopBar;
	View mBottomBar;
	View mBackButton;
	TextView mTitleText;
	TextView mPageText;
	private View mBottomMenu;
	private LinearLayout mBrightnessPanel;
	private SeekBar mBrightnessBar;
	private Button mAutoBrightnessButton;

	private SeekBar mProgressBar;
	private TextView mProgressText;

	private GridView mMenuGrid;
	private View mMenuPanel;
	private GridAdapter mMenuAdapter;

	private TranslateAnimation mSlideInTop;
	private TranslateAnimation mSlideOutTop;
	private TranslateAnimation mSlideInBottom;
	private TranslateAnimation mSlideOutBottom;
	private View mLoadingView;
	private LoadingDialog mLoadingDialog;

	TipView mTipView;

	boolean mHasShownToast;

	DownloadView mDownloadView;
	private View mSubscribeHint;
	private View mSubscribeButton;
	private TextView mDownloadText;
	private TextView mCancelButton;
	/**
	 * Maps each user-started chapter download task id to its chapter id. Lookups by value drive
	 * the "downloading" label and the cancel button. The map object itself is handed over across
	 * rotation, so pending entries survive recreation.
	 */
	private HashMap<Integer, String> mDownloadTasks = new HashMap<Integer, String>();
	/**
	 * Chapter id most recently requested by loadChapterOnDemand. The catalog success and error
	 * callbacks only react when the first returned chapter id equals it.
	 */
	private String mCurDownloadId;

	ScreenTimer mScreenTimer;

	boolean mForcePortrait;

	/**
	 * mKeepScreenOn mirrors the user setting. mScreenFlagSet records whether FLAG_KEEP_SCREEN_ON
	 * is currently on the window, so resetScreenTimeout only reapplies the flag after
	 * mRestoreScreenRunnable has cleared it.
	 */
	boolean mKeepScreenOn = false;
	boolean mScreenFlagSet = false;
	/**
	 * mResumeTime is stamped in onResume, and onPause adds the elapsed time to mReadDuration.
	 * onBackPressedAction adds the still-running interval to decide whether enough time has been
	 * spent to show the subscribe prompt.
	 */
	private long mResumeTime;
	private long mReadDuration;

	/**
	 * mPaused is set while the activity is in the background. A server progress result that
	 * arrives then only sets mNeedUpdateChapter, and onResume shows the jump prompt later.
	 */
	private boolean mPaused = false;
	private boolean mNeedUpdateChapter = false;
	/**
	 * Timestamp of the local progress read in onCreate. Server progress with an older timestamp is
	 * ignored, so a stale remote position never offers a jump.
	 */
	private long mLastTimestamp;
	private ReadProgress mReadProgress;
	/**
	 * Chapter and page at which reading started. Server progress is compared with them to decide
	 * whether showPayDialog should offer to move.
	 */
	private String mLastChapterId;
	private int mLastIndex;
	boolean mInitialized;

	private AlertDialog mDialog;
	private DialogHelper mSubscribeDialog;
	private String mCurrentShareId;

	private int mShareId;

	/**
	 * While set, a failed catalog download finishes the activity. A successful download clears it.
	 */
	private boolean mPendingFinish;

	/**
	 * Holds task ids whose content results this activity waits for. remove(Integer.valueOf(id))
	 * uses the object overload and returns true only for a pending id, so each result is handled
	 * once and foreign ids fall through.
	 */
	private LinkedList<Integer> mPendingTaskIds = new LinkedList<Integer>();

	/**
	 * Each of the three share listeners records ShareLauncher's current transaction id and calls
	 * shareChapter only when the returned state equals that id. A null id, a null state or a
	 * mismatched state is ignored, and failures do nothing.
	 */
	WXEntryActivity.Callback mWxListener = new WXEntryActivity.Callback() {

		@Override
		public void onShareSuccess(String state) {
			mCurrentShareId = ShareLauncher.getCurrentTransaction();
			if (mCurrentShareId == null || state == null
					|| !mCurrentShareId.equals(state)) {
				return;

			} else {
				shareChapter();
			}
		}

		@Override
		public void onShareFailed(String state, String reason) {

		}

	};

	ShareEntryActivity.Callback mShareListener = new ShareEntryActivity.Callback() {

		@Override
		public void onShareSuccess(String state) {
			mCurrentShareId = ShareLauncher.getCurrentTransaction();
			if (mCurrentShareId == null || state == null
					|| !mCurrentShareId.equals(state)) {
				return;

			} else {
				// sucess
				shareChapter();

			}

		}

		@Override
		public void onShareFailed(String state, String reason) {
		}
	};

	YXEntryActivity.Callback mYxListener = new YXEntryActivity.Callback() {

		@Override
		public void onShareSuccess(String state) {
			mCurrentShareId = ShareLauncher.getCurrentTransaction();
			if (mCurrentShareId == null || state == null
					|| !mCurrentShareId.equals(state)) {
				return;

			} else {
				// sucess
				shareChapter();
			}

		}

		@Override
		public void onShareFailed(String state, String reason) {

		}

	};
	/**
	 * Cached copy of ReadSettings.isAutoBrightness. applyBrightness, refreshAutoBrightnessUi and
	 * the auto button re-read it from settings before using it.
	 */
	private boolean mBrightnessAuto = true;
	/**
	 * Icon resource ids for the four grid cells, in the same order as mMenuTitles. The grid click
	 * handler uses the icon id itself as the key to choose the action, so reordering only one of
	 * the two lists mislabels cells.
	 */
	private ArrayList<Integer> mMenuIcons = new ArrayList<Integer>();
	/**
	 * Slot 1 always names the orientation the user can switch to. initViews sets it from the
	 * current orientation, and the grid handler flips it after each toggle.
	 */
	private int[] mMenuTitles = { R.string.bookitem_catalogue, R.string.comic_landscape_promote,
			R.string.bookitem_setlight, R.string.bookitem_more };
	private Handler mHandler = new Handler();
	private Vector<String> mPendingChapterIds = new Vector<String>();
	private Vector<Integer> mPendingIndexes = new Vector<Integer>();

	/**
	 * Progress on the page seek bar is counted in tenths of a page: page index times ten. For
	 * right-to-left books the bar is mirrored. On release the thumb snaps to the nearest whole
	 * page, the pager jumps there, and the bookmark icon is refreshed for the new page.
	 */
	SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			// Snaps the thumb before reading the page. For example, released at 47, scaleProgress
			// rounds 4.7 to 5 and sets 50, so the left-to-right page index is 5 and the top bar
			// reads "6/N".
			seekBar.setProgress(scaleProgress(progress, seekBar.getMax()));
			// Right-to-left example with 12 pages: max is 110, so a snapped progress of 50 maps to
			// index (110 - 50) / 10 = 6.
			int lastindex = mBook.isRightToLeft() ? (seekBar.getMax() - seekBar
					.getProgress()) / 10 : seekBar.getProgress() / 10;
			mPageText.setText(lastindex + 1 + "/" + mComicPager.getPageCount());
			mComicPager.setCurrentIndex(lastindex);
			mProgressText.setVisibility(View.GONE);
			ChapterItem item = mComicPager.getCurrentItem();
			// The bookmark state is looked up for the chapter and page just reached, because the
			// icon shown before the drag belonged to the old page.
			boolean hasMarked = BookDataStore
			.hasBookmark(PrisComicActivity.this, AccountManager.getInstance().getUserName(),
					mSubscribe.getId(), item.chapterId,
					lastindex);
			updateBookmarkIcon(hasMarked);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			int scaled = scaleProgress(progress, seekBar.getMax());

			// Uses the same rounding and mirroring as onStopTrackingTouch, so the floating label
			// shows the page that will open on release.
			int lastindex = (mBook.isRightToLeft() ? seekBar.getMax() - scaled
					: scaled) / 10;

			mProgressText.setText(String.format("", lastindex + 1,
					mComicPager.getPageCount()));
			mProgressText.setVisibility(View.VISIBLE);

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			int offset = seekBar.getProgress();
			int scaled = scaleProgress(offset, seekBar.getMax());

			int lastindex = (mBook.isRightToLeft() ? seekBar.getMax() - scaled
					: scaled) / 10;

			mProgressText.setText(String.format("", lastindex + 1,
					mComicPager.getPageCount()));

		}
	};
	/**
	 * Receives results from PrisManager for every book and task. Each method filters by its own
	 * task id field, by mPendingTaskIds or by the current subscribe id before touching state,
	 * because other screens share this callback channel.
	 */
	PrisCallback mDownloadListener = new PrisCallback() {

		@Override
		public void onContentResult(int taskId, Object data) {
			// Content results report whether the current book is among the returned ids, and
			// onContentReady receives that true or false value. Without a subscribe the result is
			// dropped.
			if (mPendingTaskIds.remove(Integer.valueOf(taskId))) {
				if (data != null && data instanceof ContentResult) {
					ContentResult result = (ContentResult) data;
					if (mSubscribe == null) {
						return;
					}
					if (result.contains(mSubscribe.getId())) {
						onContentReady(true);
					} else {
						onContentReady(false);
					}
				}
			}
		}

		@Override
		public void onContentResultError(int taskId, int errorCode, Object data) {
			if (mPendingTaskIds.remove(Integer.valueOf(taskId))) {
				onContentReady(false);
			}
		}

		@Override
		public void onSubscribeInfo(int taskId, Subscribe subs) {
			// Only the BaoYue free id is copied from the fetched info. isBaoYueFree later uses it
			// to look up the stored BaoYueInfo.
			if (mSubscribeTaskId == taskId) {
				mSubscribeTaskId = -1;
				mSubscribe.setBookBaoYueFreeId(subs.getBookBaoYueFreeId());
			}
		}

		@Override
		public void onSubscribeInfoError(int taskId, int errorcode, String message) {
			if (mSubscribeTaskId == taskId) {
				mSubscribeTaskId = -1;
			}
		}

		// A true result means an update exists, so the catalog is downloaded and the progress sync
		// waits for onBookCatalog. A false result syncs progress straight away, but only for
		// subscribed books.
		@Override
		public void onCheckUpdate(int taskId, Object data) {
			if (mCheckUpdateTaskId == taskId) {
				mCheckUpdateTaskId = -1;
				if (data != null && data instanceof Boolean) {
					Boolean sucess = (Boolean) data;
					if (sucess) {
						mCatalogTaskId = PrisManager.getInstance()
								.downloadCatalog(mSubscribe);
					} else {
						if (mSubscribe.isSubscribed()) {
							requestProgressSync();
						}
					}
				}
			}
		}

		@Override
		public void onCheckUpdateError(int taskId, int errorcode, String message) {
			if (mCheckUpdateTaskId == taskId) {
				mCheckUpdateTaskId = -1;
			}
		}

		@Override
		public void onBookCatalogError(int taskId, int errorcode, Object data) {

			// Catalog errors are shown only while this activity is in front and only for the
			// current book.
			if (PrisActivityLifeCycle.getInstance().getCurrentActivity() != PrisComicActivity.this) {
				return;
			}
			if (!mSubscribe.getId().equals(data)) {
				return;
			}
			ToastUtils.showToast(PrisComicActivity.this, R.string.subscribe_failed_message);

		}

		@Override
		public void onDownloadBookLiveSection(int taskId, Object data) {

			// Removing the task id from mDownloadTasks both ends the "downloading" state and
			// returns the chapter id. An unknown id yields null and is ignored. The data is a
			// comma-separated string whose first two fields are the book id and the chapter id.
			String pendingId = mDownloadTasks.remove(Integer.valueOf(taskId));
			Logger.debug(mLogTag, "onDownloadBookLiveSection tid=" + taskId
					+ ",chapterid=" + pendingId);
			if (pendingId == null) {
				return;
			}
			if (data == null || !(data instanceof String)) {
				return;
			}

			String item = (String) data;

			String[] array = item.split(",");
			ChapterItem chapterItem = mComicPager.getCurrentItem();
			Logger.debug(mLogTag, "onDownloadBookLiveSection curid="
					+ chapterItem.chapterId + ",array.length=" + array.length);
			Logger.debug(mLogTag, "onDownloadBookLiveSection item=" + item);

			// A two-field result, such as "bookId,chapterId", shows download_article_added. A
			// result with more fields shows chapter_added. Either way the UI resets only when the
			// chapter is the one now on screen.
			if (array.length == 2) {
				if (array[0].equals(mSubscribe.getId())
						&& array[1].equals(chapterItem.chapterId)) {
					ToastUtils.showToast(PrisComicActivity.this, R.string.download_article_added);
					mDownloadText.setText(R.string.comic_setup_download_comic);
					mCancelButton.setVisibility(View.GONE);
				}
			} else if (array.length > 2) {
				if (array[0].equals(mSubscribe.getId())
						&& array[1].equals(chapterItem.chapterId)) {

					ToastUtils.showToast(PrisComicActivity.this, R.string.chapter_added);
					mDownloadText.setText(R.string.comic_setup_download_comic);
					mCancelButton.setVisibility(View.GONE);
				}

			}

		}

		@Override
		public void onDownloadBookLiveSectionError(int taskId, int errorcode, Object data) {

			// Mirrors the success path: the task is dropped from mDownloadTasks first, and results
			// with fewer than two comma fields are ignored after logging.
			String curid = mDownloadTasks.remove(Integer.valueOf(taskId));
			Logger.debug(mLogTag, "onDownloadBookLiveSection_Error tid=" + taskId
					+ ",chapterid=" + curid);
			if (curid == null) {
				return;
			}
			if (data == null || !(data instanceof String)) {
				return;
			}

			String item = (String) data;

			String[] array = item.split(",");
			Logger.debug(mLogTag, "onDownloadBookLiveSection_Error obj=" + item);
			if (array.length < 2) {
				Logger.debug(mLogTag, "--onDownloadBookLiveSection_Error--");
				return;
			}

			ChapterItem chapterItem = mComicPager.getCurrentItem();
			Logger.debug(mLogTag, "onDownloadBookLiveSection_Error cid="
					+ chapterItem.chapterId);

			if (array[0].equals(mSubscribe.getId())
					&& array[1].equals(chapterItem.chapterId)) {

				// Error code 10005 still resets the download label and cancel button but shows no
				// failure toast.
				if (errorcode != 10005) {
					ToastUtils.showToast(PrisComicActivity.this, R.string.comic_chapter_download_toast);
				}
				mDownloadText.setText(R.string.comic_setup_download_comic);
				mCancelButton.setVisibility(View.GONE);
			}

		}

		@Override
		public void onDownloadBookCatalog(int taskId, Object data) {
			// The data maps book ids to String arrays whose first element is the downloaded
			// chapter id. Only the chapter named by mCurDownloadId is acted on. That chapter is
			// then appended (flag 2) if it was the pending next chapter, prepended (flag 1) if it
			// was the pending previous chapter, or shown in a freshly built pager (flag 0).
			if (data != null && data instanceof HashMap) {
				Logger.debug(mLogTag, "-------onDownloadBookCatalog success------");
				HashMap<String, String[]> map = (HashMap<String, String[]>) data;
				String id = mSubscribe.getId();
				if (map.containsKey(id)) {
					String[] subItems = map.get(id);
					if (subItems == null) {
						Logger.debug(mLogTag, "-------onDownloadBookCatalog success but data fail-----");
						return;
					}
					Logger.debug(mLogTag, "--------success------mCurDownloadId="+mCurDownloadId+",curId="+subItems[0]);
					if (subItems[0].equals(mCurDownloadId)) {
						mPendingFinish = false;
						mIsLoading = false;
						
						mChapterId  = subItems[0];
						Logger.debug(mLogTag, "--------success 1------mChapterId="+mChapterId+",mLoadNextId="+mNextChapterId+""+mPreChapterId);
						
						// mNextChapterId and mPreChapterId are cleared before loading, so a later
						// download of the same id is not mistaken for a neighbour again.
						if(mChapterId.equals(mNextChapterId)){
							mNextChapterId = null;
							loadChapter(mChapterId, 2);
						}else if(mChapterId.equals(mPreChapterId)){
							mPreChapterId = null;
							loadChapter(mChapterId, 1);
						}else{
						    if (mComicPager != null) {
							  mComicPager.release();
							  mComicPager = null;
						    }
						    loadChapter(mChapterId, 0);
						}
					}else {
						Logger.debug(mLogTag, "onDownloadBookCatalog sucess but no equals");
					}
				}				
			}
		
		}

		@Override
		public void onDownloadBookCatalogError(int taskId, int errorcode, Object data) {
			// On failure, loading is unlocked so that edge swipes work again. If mPendingFinish is
			// set, the activity finishes instead of staying on an empty pager.
			if (data != null && data instanceof HashMap) {
				HashMap<String, String[]> map = (HashMap<String, String[]>) data;
				String id = mSubscribe.getId();
				Logger.debug(mLogTag, "-------onDownloadBookCatalog_Error -----");
				if (map.containsKey(id)) {
					String[] subItems = map.get(id);
					if (subItems == null)
						return;
					if (subItems[0].equals(mCurDownloadId)) {
						ToastUtils.showToast(PrisComicActivity.this, R.string.comic_catalog_download_failed);
						mIsLoading= false;
						if (mPendingFinish) {
							mPendingFinish = false;
							finish();
						}
						
					}
				}

			}
		}

		@Override
		public void onBookCatalog(int taskId, Object data) {
			if (data != null && data instanceof String) {

				String mItemId = (String) data;
				if (PrisActivityLifeCycle.getInstance().getCurrentActivity() != PrisComicActivity.this) {
					return;
				}
				if (!mSubscribe.getId().equals(mItemId)) {
					return;
				}
				mBook = new BookReader(mSubscribe);

				ArrayList<ChapterInfo> navigationList = mBook.getLocalChapters();
				if(navigationList != null && navigationList.size() > 0){
					onContentReady(true);
				}else{
					onContentReady(false);
				}

				if (mCatalogTaskId == taskId) {
					mCatalogTaskId = -1;
					if (mSubscribe.isSubscribed()) {
						requestProgressSync();
					}
				}

			}

		}

		@Override
		public void onBookUpdated(int taskId, Object data) {
			// A task id matching mFavRequestId is the book refresh started after a subscription in
			// onSubscribe. Once it finishes, the loading dialog closes and the current chapter
			// reloads with the refreshed data. Other updates for this book only rebuild mBook.
			if (mFavRequestId == taskId) {
				mFavRequestId = -1;
				if (mSubscribe.getId().equals((String) data)) {
					dismissLoadingDialog();
					reloadCurrentChapter();
				}
				return;
			}
			if (data != null && data instanceof String) {
				String mItemId = (String) data;
				if (PrisActivityLifeCycle.getInstance().getCurrentActivity() != PrisComicActivity.this) {
					return;
				}
				if (!mSubscribe.getId().equals(mItemId)) {
					return;
				}
				mBook = new BookReader(mSubscribe);
			}

		}

		@Override
		public void onSubscribe(int taskId, SubscribeResponse response) {
			if (mSubscribeRequestId == taskId) {
				mSubscribeRequestId = -1;
				if (response.entries != null && response.entries.size() > 0 && response.entries.getFirst().getEntryId()
						.equals(mSubscribe.getId())) {
					setSubscribedUi(true);

					if (mNeedSubscribeRefresh) {
						Subscribe subs = new Subscribe(response.entries.getFirst());
						mSubscribe = subs;
						if (mSubscribeResult) {
							dismissLoadingDialog();
							reloadCurrentChapter();
						} else {
							mFavRequestId = PrisManager.getInstance().refreshBook(mSubscribe);
						}

						mNeedSubscribeRefresh = false;
						mSubscribeFetched = false;
						mSubscribeResult = false;
						mPendingSubscribe = false;

					} else {
						mSubscribe.setSubscribed(true);
						dismissLoadingDialog();
						reloadCurrentChapter();
					}
					ToastUtils.showToast(PrisComicActivity.this, R.string.subscribe_sucess_message);
				}

			} else {
				// Subscribe results started elsewhere for this book only reload the stored
				// Subscribe, so later checks see the new subscribed state.
				if (mSubscribe == null) {
					return;
				}
				if (response.entries != null && response.entries.size() > 0 && response.entries.getFirst().getEntryId()
						.equals(mSubscribe.getId())) {
					mSubscribe = SubscribeHelper.loadSubscribe(
							PrisComicActivity.this, AccountManager
									.getInstance().getUserName(), mSubscribe);
					ToastUtils.showToast(PrisComicActivity.this, R.string.subscribe_sucess_message);
				}

			}
		}

		@Override
		public void onSubscribeError(int taskId, int errorId, String errorString) {
			if (mSubscribeRequestId == taskId) {
				mSubscribeRequestId = -1;
			}
		}
		@Override
		public void onRefreshSubscribeInfo(int taskId, boolean sucess){
			// Only refreshes this activity asked for are toasted. A failure also records a share
			// event under channel name -1.
			if (mPendingTaskIds.remove(Integer.valueOf(taskId))) {
				if(sucess){
					ToastUtils.showToast(PrisComicActivity.this, R.string.refresh_subscribe_info_sucess);
				}else{
					ToastUtils.showToast(PrisComicActivity.this, R.string.refresh_subscribe_info_failed);
					EventStatistics.onShare(mSubscribe.getId(),
							PrisContract.ShareChannel.getName(-1), 1);
				}
			}
		}

		@Override
		public void onBookUpdateError(int taskId, int errorId, Object data) {
			// A failed post-subscribe refresh leaves no usable chapter data, so the dialog closes
			// and the activity finishes with a failure toast.
			if (mFavRequestId == taskId) {
				mFavRequestId = -1;
				dismissLoadingDialog();
				finish();
				ToastUtils.showToast(PrisComicActivity.this, R.string.subscribe_failed_message);
				return;
			}
			if (data != null && data instanceof String) {
				String mItemId = (String) data;
				if (PrisActivityLifeCycle.getInstance().getCurrentActivity() != PrisComicActivity.this) {
					return;
				}
				if (!mSubscribe.getId().equals(mItemId)) {
					return;
				}
				ToastUtils.showToast(PrisComicActivity.this, R.string.subscribe_failed_message);
			}

		}

		@Override
		public void onCheckPayment(int taskId, Object data) {
			// Stores the payment check result for onSubscribe to read. If refreshSubscribeState
			// arrived earlier and set mPendingSubscribe, the subscribe request it deferred is sent
			// now.
			mSubscribeFetched = true;
			mSubscribeResult = (Boolean) data;
			if (mPendingSubscribe) {
				mSubscribeRequestId = PrisManager.getInstance().subscribe(
						mSubscribe);
			}
		}
	};

	/**
	 * Progress sync happens in two steps. mProgressTaskId fetches the server position, and either
	 * outcome then starts a second syncReadProgress tracked by mSocialTaskId.
	 */
	SocialCallback mSocialListener = new SocialCallback() {

		@Override
		public void onError(int taskId, int errorCode, String data) {
			// Even when fetching the server position fails, the follow-up sync still starts.
			if (taskId == mProgressTaskId) {
				mProgressTaskId = -1;
				MimeType mime = MimeType.parse(mSubscribe
						.getBookMime());
				MimeType submime = MimeType.parse(mSubscribe
						.getBookSubMime());
				String formatExt = BookManager.bookPath;
				mSocialTaskId = SocialService.syncReadProgress(
						mSubscribe.getId(), null, null,
						mSubscribe.getBookPath(), mSubscribe.isBookPerfect(), mime,
						submime, formatExt);
			}
			if (taskId == mSocialTaskId) {
				mSocialTaskId = -1;
			}
		}

		@Override
		public void onSuccess(int taskId, Object data) {
			// Server progress is ignored while a dialog is open or when it is older than the local
			// timestamp. Otherwise it is compared with the position at open. For example, opened
			// at chapter c3 page 4: server c3 page 9 prompts a jump, server c5 page 0 prompts a
			// jump, and server c3 page 4 does nothing.
			if (taskId == mProgressTaskId) {
				mProgressTaskId = -1;
				if (mDialog != null && mDialog.isShowing()) {
					return;
				}
				if (data != null && data instanceof ReadProgress) {

					MimeType mime = MimeType.parse(mSubscribe
							.getBookMime());
					MimeType submime = MimeType.parse(mSubscribe
							.getBookSubMime());
					String formatExt = BookManager.bookPath;
					// The follow-up sync starts before the timestamp and pause checks, so it runs
					// even when the fetched position is then ignored.
					mSocialTaskId = SocialService.syncReadProgress(
							mSubscribe.getId(), null, null,
							mSubscribe.getBookPath(), mSubscribe.isBookPerfect(), mime,
							submime, formatExt);
					mReadProgress = (ReadProgress) data;
					if (mLastTimestamp > mReadProgress.timestamp) {
						return;
					}
					// While paused, only a flag is recorded; onResume repeats this comparison and
					// shows the prompt there.
					if (mPaused) {
						mNeedUpdateChapter = true;
						return;
					}
					ChapterInfo pointInfo = mBook.getChapter(mReadProgress.chapterId);
					if (mLastChapterId != null
							&& mLastChapterId.equals(mReadProgress.chapterId)
							&& mLastIndex != mReadProgress.pageIndex) {
						showPayDialog(mReadProgress.chapterId, mReadProgress.pageIndex, pointInfo.title);

					} else if (mLastChapterId != null
							&& !mLastChapterId.equals(mReadProgress.chapterId)) {
						showPayDialog(mReadProgress.chapterId, mReadProgress.pageIndex, pointInfo.title);
					}

				}

			}
			// When the follow-up sync finishes with data that is neither a ReadProgress nor an
			// ErrorInfo, it is treated as done, and the bookmark icon is refreshed if the top bar
			// is showing.
			if (taskId == mSocialTaskId) {
				if (data == null||!(data instanceof ReadProgress)) {
					if(data == null||!(data instanceof ErrorInfo)){
					   mSocialTaskId = -1;
					   if (mTopBar.getVisibility() == View.VISIBLE) {
						updateBookmarkIcon(isCurrentBookmarked());
					   }
					}
				}
			}
		}
	};
	private int mSubscribeRequestId = -1;
	/**
	 * Handles the return from the purchase page. Non-empty data carries the chapter id to open as
	 * its first comma field. An unsubscribed book is subscribed first, and the chapter reloads
	 * only after onSubscribe. Empty data rebuilds the reader, and for vip level 2 also marks the
	 * book paid, then reloads the chapter on screen.
	 */
	BrowserActivity.Callback mBrowserListener = new BrowserActivity.Callback() {

		@Override
		public void onResult(String bookId, String data) {
			if (data != null && data.length() > 0) {
				String[] args = data.split(",");
				mChapterId = args[0];
				mChapterIndex = 0;

				if (!mSubscribe.isSubscribed()) {
					if (mSubscribe.getId().equals(bookId)) {
						refreshSubscribeState();
					}
					return;
				}

				mBook = new BookReader(mSubscribe);
				if (mComicPager != null) {
					mComicPager.release();
					mComicPager = null;
				}
				mLoadingView.setVisibility(View.VISIBLE);
				// The pager has just been released, so loading with flag 0 builds a new one
				// starting at page 0.
				loadChapter(args[0], 0);
				if (mBook.getLocalChapters() == null || mBook.getLocalChapters().size() <= 0) {
					onContentReady(false);
				}

			} else {
				if (mSubscribe.getBookVip() == 2) {
					mSubscribe.setPayment(true);
					onContentReady(false);
					mBook = new BookReader(mSubscribe);
				} else {
					onContentReady(false);
					mBook = new BookReader(mSubscribe);

				}

				ChapterItem item = mComicPager.getCurrentItem();
				mChapterId = item.chapterId;
				reloadCurrentChapter();
			}

		}
	};
	/**
	 * Read once in onCreate from the setting. When true, onKeyDown and onKeyUp consume volume keys
	 * to turn pages.
	 */
	private boolean mVolumeKeyPage = false;
	/**
	 * mSubscribeFetched and mSubscribeResult hold the payment check outcome from onCheckPayment.
	 * mPendingSubscribe marks a subscribe waiting for that outcome. mNeedSubscribeRefresh is set
	 * after a purchase page returns, so onSubscribe replaces mSubscribe from the response.
	 */
	boolean mSubscribeFetched = false;
	boolean mSubscribeResult = false;
	boolean mPendingSubscribe = false;
	private boolean mNeedSubscribeRefresh = false;
	/**
	 * Read in onNewIntent. When the intent targets the chapter already shown, the pager jumps to
	 * the requested page only when this is false.
	 */
	private boolean mFromFlag;
	private SharePanel.ActionCallback mShareCallback = new SharePanel.ActionCallback() {

		@Override
		public void onAction(String type) {

		}

		@Override
		public void onShared() {
			shareChapter();
		}
	};

	/**
	 * Clears FLAG_KEEP_SCREEN_ON after 600000 ms (ten minutes) without user activity.
	 * resetScreenTimeout reschedules it on each action and reapplies the flag after it has run.
	 */
	Runnable mRestoreScreenRunnable = new Runnable() {

		@Override
		public void run() {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			getWindow().setAttributes(attrs);
			mScreenFlagSet = false;

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// On API 19 and later the status bar is translucent. The runnable posted at the end of
		// initViews grows the back button by the status bar height to make room.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initWindowStyle();
		setContentView(R.layout.comic_page);
		// Must run before the branch below. After a rotation, mShowCharge, mSubscribe and the
		// chapter position come from the retained map, and the intent is not read.
		restoreState();
		mRootLayout = (ReadRelativeLayout) findViewById(R.id.root_layout);
		mRootLayout.setOnActionListener(this);
		mContainer = (FrameLayout) findViewById(R.id.container);
		mLoadingView = findViewById(R.id.loading_panel);
		mLoadingView.setVisibility(View.VISIBLE);

		if (mComicPager != null) {
			mComicPager.release();
			mComicPager = null;
		}

		// These registrations are matched by removals in onDestroy. Every callback above filters
		// by task or book id because the services deliver results for all tasks.
		PrisManager.getInstance().addCallback(mDownloadListener);
		SocialService.getInstance().addCallback(mSocialListener);

		WXEntryActivity.addCallback(mWxListener);
		YXEntryActivity.addCallback(mYxListener);
		ShareEntryActivity.addCallback(mShareListener);
		mShareHelper = new ShareHelper(this);

		mVolumeKeyPage  =  PRISActivitySetting.isVolumeKeyTurnPage(this);

		initViews();
		initAnimations();
		initBrightnessFromSystem();
		initBrightnessControls();
		// Restore path after rotation: the reader is rebuilt and the paid check is evaluated again
		// for the retained chapter, so the same charge pages or chapter pages reappear.
		if (mShowCharge) {
			if (mSubscribe != null) {
				mBook = new BookReader(mSubscribe);
				ChapterInfo info = mBook.getChapter(mChapterId);
				// Charge pages are shown unless BaoYue free reading applies, and only when either
				// the book is vip level 1 with a priced chapter whose payState is neither 1 nor 2,
				// or the book is vip level 2, unpaid and the chapter is priced. For example, vip
				// 1, price 30, payState 0 shows the charge list; payState 2 loads normally.
				if (!isBaoYueFreeNow()
						&& (mSubscribe.getBookVip() == 1 && info.price != 0
								&& info.payState != 1 && info.payState != 2
						|| mSubscribe.getBookVip() == 2 && !mSubscribe
								.isPayment() && info.price != 0)) {
					// Each paid chapter becomes one charge ChapterItem, and mChapterIndex is set
					// to the position of the requested chapter so the pager opens on it.
					ArrayList<ChapterInfo> pays = mBook.getPayChapters(mChapterId);
					if (pays.size() == 0) {
						Logger.debug(mLogTag, "---- in show pays.size() == 0 ---");

					}
					LinkedList<ChapterItem> chapters = new LinkedList<ChapterItem>();
					for (int i = 0; i < pays.size(); i++) {
						ChapterInfo info1 = pays.get(i);
						chapters.add(new ChapterItem(
										mSubscribe, info1, i));
						if (mChapterId.equals(info1.id)) {
							mChapterIndex = i;

						}
					}
					displayChapters(chapters, 0);
					mLoadingView.setVisibility(View.GONE);
					mShowCharge = true;

				} else {
					loadChapter(mChapterId, 0);
				}
			}

		} else {
			// Fresh launch: the book, mime types, chapter and page all come from the intent
			// extras.
			mSubscribe = (Subscribe) getIntent().getParcelableExtra("extra_subs");
			mMimeType = (MimeType) getIntent().getParcelableExtra("mimetype");
			mSubMimeType = (MimeType) getIntent()
					.getParcelableExtra("submimetype");
			mExtType = getIntent().getStringExtra("exttype");
			mChapterId = getIntent().getStringExtra("extra_chapterid");
			mChapterIndex = getIntent().getIntExtra("extra_index", 0);

			if (mSubscribe != null) {
				mBook = new BookReader(mSubscribe);

				// Without an explicit chapter, the stored progress decides where to start. If
				// there is no progress or it names no chapter, the first free chapter is used. If
				// no free chapter exists, the login prompt is shown and setup stops here.
				if (TextUtils.isEmpty(mChapterId)) {
					ReadProgress progress = BookDataStore
							.getReadProgress(PrisComicActivity.this, AccountManager
									.getInstance().getUserName(), mSubscribe
									.getId());

					if (progress != null) {
						mLastTimestamp = progress.timestamp;
						mChapterId = progress.chapterId;
						if (mChapterId == null) {
							ChapterInfo pointInfo = mBook.getFirstFreeChapter();
							if (pointInfo == null) {
								Logger.debug(mLogTag, "no firstfreepoint");
								promptLogin();
								return;

							}
							mChapterId = pointInfo.id;

						} else {
							mChapterIndex = progress.pageIndex;
							if (mBook.getNavigationList() == null) {
								Logger.debug(mLogTag, "no navigationList");
								return;
							}
						}
					} else {
						ChapterInfo pointInfo = mBook.getFirstFreeChapter();
						if (pointInfo == null) {
							Logger.debug(mLogTag,
									"exp read no firstfreepoint");
							promptLogin();
							return;

						}
						mChapterId = pointInfo.id;

					}

				}
			}

			// mBook is null only when no Subscribe was passed, and then the activity closes with a
			// toast.
			if (mBook == null) {
				finish();
				ToastUtils.showToast(this, R.string.subscribe_failed_for_kick_message);
				return;
			}

			ChapterInfo info = mBook.getChapter(mChapterId);
			if (!isBaoYueFreeNow()
					&& (mSubscribe.getBookVip() == 1 && info.price != 0
							&& info.payState != 1 && info.payState != 2
					|| mSubscribe.getBookVip() == 2 && !mSubscribe
							.isPayment() && info.price != 0)) {
				ArrayList<ChapterInfo> pays = mBook.getPayChapters(mChapterId);
				// An empty pay list means nothing in range needs paying, so the chapter is loaded
				// normally.
				if (pays.size() == 0) {
					Logger.debug(mLogTag, "compelet to free read");
					loadChapter(mChapterId, 0);
					return;
				}
				LinkedList<ChapterItem> chapters = new LinkedList<ChapterItem>();
				for (int i = 0; i < pays.size(); i++) {
					ChapterInfo info1 = pays.get(i);
					chapters.add(new ChapterItem(mSubscribe, info1, i));
					if (mChapterId.equals(info1.id)) {
						mChapterIndex = i;
					}
				}
				Logger.debug(mLogTag, "to charge display");
				displayChapters(chapters, 0);
				mLoadingView.setVisibility(View.GONE);
				mShowCharge = true;

			} else {
				Logger.debug(mLogTag, "to normal display");
				loadChapter(mChapterId, 0);
			}

		}
		initProgressBar();

		// On the first creation only, portrait is forced when configured. mInitialized is
		// retained, so the recreated activity takes the else branch. While mForcePortrait is set,
		// onPause and onWindowFocusChanged return early.
		if (PlugStatistics.isForcePortrait() && !mInitialized ){
			mForcePortrait = true;
			mShowCharge = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			mForcePortrait = false;
			Configuration cfg = getResources().getConfiguration();
			if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Each orientation's guide is inflated at most once, since the preference is
				// cleared immediately. Its five tappable views all route to onClick, which hides
				// mGuideView.
				if (PlugStatistics.isFirstLandscapeGuide()) {
					PlugStatistics.setFirstLandscapeGuide(false);
					ViewStub stub = (ViewStub) findViewById(R.id.guide_stub_horizontal);
					mGuideView = stub.inflate();
					findViewById(2131231913).setOnClickListener(this);
					findViewById(2131231916).setOnClickListener(this);
					findViewById(2131231917).setOnClickListener(this);
					findViewById(2131231914).setOnClickListener(this);
					findViewById(2131231915).setOnClickListener(this);
				}
			} else {
				if (PlugStatistics.isFirstPortraitGuide()) {
					PlugStatistics.setFirstPortraitGuide(false);
					ViewStub stub = (ViewStub) findViewById(R.id.guide_stub_vertical);
					mGuideView = stub.inflate();
					findViewById(2131231730).setOnClickListener(this);
					findViewById(2131231733).setOnClickListener(this);
					findViewById(2131231732).setOnClickListener(this);
					findViewById(2131231734).setOnClickListener(this);
					findViewById(2131231731).setOnClickListener(this);
				}
			}

			// Stored for the mSocialListener comparison, which offers to jump only when the server
			// position differs from this starting point.
			mLastChapterId = mChapterId;
			mLastIndex = mChapterIndex;

			String[] books = new String[1];
			books[0] = mSubscribe.getId();
			// Starts the chain checkUpdates, then onCheckUpdate, then optionally downloadCatalog,
			// then progress sync.
			mCheckUpdateTaskId = PrisManager.getInstance().checkBookUpdates(books);

		}
		mInitialized = true;
		mTipView = new TipView(this, mHandler,
				(ViewStub) findViewById(R.id.read_tip_stub));
		mTipView.show();

		loadSubscribeInfo();
		setSubscribedUi(mSubscribe.isSubscribed());
	}

	public void loadSubscribeInfo() {
		// Starts a new request only when none is outstanding; onSubscribeInfo and
		// onSubscribeInfoError reset the id to -1.
		if (mSubscribeTaskId == -1) {
			mSubscribeTaskId = PrisManager.getInstance().requestSubscribeInfo(mSubscribe);
		}
	}

	/**
	 * Does nothing for guests or when sync is disabled. The "progress" request's result reaches
	 * mSocialListener.onSuccess through mProgressTaskId.
	 */
	private void requestProgressSync() {
		if (AccountManager.getInstance().isGuest()
				|| !PRISActivitySetting.isSyncProgressEnabled(this)
				) {
			return;
		}
		if (!mHasSyncedInfo) {
			mHasSyncedInfo = true;
			MimeType mime = MimeType.parse(mSubscribe.getBookMime());
			MimeType submime = MimeType.parse(mSubscribe.getBookSubMime());
			String formatExt = BookManager.bookPath;
			mProgressTaskId = SocialService.syncReadProgress(mSubscribe.getId(), "progress", null,
					mSubscribe.getBookPath(), mSubscribe.isBookPerfect(), mime, submime,
					formatExt);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The screen timer is created only for signed-in users. An existing timer is restarted on
		// every resume and paused in onPause.
		if (mScreenTimer == null  && !AccountManager.getInstance().isGuest() ) {
			mScreenTimer = new ScreenTimer();
			mScreenTimer.start();

		} else if (mScreenTimer != null) {
			mScreenTimer.start();

		}

		mPaused = false;
		// AppConfig can ask for the book to be reloaded while this screen was hidden, so mBook is
		// rebuilt and onContentReady receives whether any local chapters exist.
		if(AppConfig.getInstance().needReloadBook()){
			mBook = new BookReader(mSubscribe);
			ArrayList<ChapterInfo> navigationList = mBook.getLocalChapters();
			if(navigationList != null && navigationList.size() > 0){
				onContentReady(true);
			}else{
				onContentReady(false);
			}
		}
		// Shows the jump prompt that mSocialListener deferred while paused, applying the same
		// same-chapter and other-chapter rules.
		if (mNeedUpdateChapter) {
			mNeedUpdateChapter = false;
			if (mDialog != null && mDialog.isShowing()) {
				return;
			}
			if (mReadProgress == null) {
				return;
			}
			ChapterInfo pointInfo = mBook.getChapter(mReadProgress.chapterId);
			if (mLastChapterId != null && mReadProgress != null
					&& mLastChapterId.equals(mReadProgress.chapterId)
					&& mLastIndex != mReadProgress.pageIndex) {
				showPayDialog(mReadProgress.chapterId, mReadProgress.pageIndex, pointInfo.title);

			} else if (mLastChapterId != null
					&& !mLastChapterId.equals(mReadProgress.chapterId)) {
				showPayDialog(mReadProgress.chapterId, mReadProgress.pageIndex, pointInfo.title);
			}
		}
		mResumeTime = System.currentTimeMillis();

	}

	@Override
	protected void onPause() {
		super.onPause();

		if(mScreenTimer != null){
			mScreenTimer.pause();
		}
		mPaused = true;
		if (mForcePortrait) {
			return;
		}
		// Remembers the orientation used for comics, then saves the current position.
		Configuration cfg = getResources().getConfiguration();
		if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			PlugStatistics.setComicPortrait(false);
		} else {
			PlugStatistics.setComicPortrait(true);
		}

		String userName = AccountManager.getInstance().getUserName();
		String itemId = mSubscribe.getId();

		int state = 0;
		ReadProgress readProgress = BookDataStore.getReadProgress(
				this, userName, itemId);

		// With no stored row, state 1 makes the code insert a new progress row instead of updating
		// one.
		if (readProgress == null) {
			state = 1;
			readProgress = new ReadProgress();
			readProgress.startTime = 0;
		}
		// store the chapter and chapterindex

		if (mComicPager != null) {
			ChapterItem item = mComicPager.getCurrentItem();
			readProgress.chapterId = item.chapterId;// chapter id
			readProgress.pageIndex = item.index;// current page index
			// The book-wide percent adds the page fraction to the chapter position. With
			// getChapterPosition returning {2, 10}, page index 3 of 12 gives 2/10 + (3/12)/10 =
			// 0.225.
			float lastindex = ((float) item.index)
					/ (float) mComicPager.getPageCount();
			int[] index = mBook.getChapterPosition(item.chapterId);
			readProgress.percent = index[0] / (float) index[1] + lastindex
					/ (float) index[1];
			readProgress.lastPercent = readProgress.percent;

		} else {
			readProgress.pageIndex = mChapterIndex;// current page index

		}
		// The fresh timestamp makes this local save newer than any server progress fetched before
		// it.
		readProgress.timestamp = System.currentTimeMillis();

		if (state != 0) {
			BookDataStore.insertReadProgress(this, userName, itemId,
					readProgress);
		} else {
			BookDataStore.updateReadProgress(this, userName, itemId,
					readProgress, true);
		}
		// upload the local reading progress
		if (!AccountManager.getInstance().isGuest()
				&& PRISActivitySetting.isSyncProgressEnabled(this)
				&& mSubscribe.isSubscribed()) {
			MimeType mime = MimeType.parse(mSubscribe.getBookMime());
			MimeType submime = MimeType.parse(mSubscribe
					.getBookSubMime());
			String formatExt = BookManager.bookPath;
			// Uploaded only for signed-in, subscribed books with sync enabled, the same conditions
			// requestProgressSync checks for downloading.
			SocialService.uploadReadProgress(mSubscribe.getId(), null, mSubscribe.getBookPath(),
					mSubscribe.isBookPerfect(), mime, submime, formatExt);
		}
		
		// Adds this visit's foreground time to the running total used by onBackPressedAction.
		mReadDuration += (System.currentTimeMillis() - mResumeTime);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (mForcePortrait) {
			return;
		}
		// Right-to-left comics opened in portrait get a one-time rotate hint. mHasShownToast is
		// retained across rotation, so the hint does not repeat.
		if (hasFocus) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
					&& !mHasShownToast
					&& mBook.isRightToLeft()) {
				mHasShownToast = true;
				ToastUtils.showToast(this, R.string.comic_rotate_screen);
			}
		}
	}

	@Override
	protected void onDestroy() {
		mContainer.removeAllViews();
		if(mComicPager != null){
			mComicPager.release();
			mComicPager = null;
		}
		if(!mForcePortrait){
			// Reports the saved percent as a whole number, for example 0.225 becomes 22. This is
			// skipped while portrait is forced.
			ReadProgress progress = BookDataStore.getReadProgress(this, AccountManager.getInstance().getUserName(), mSubscribe.getId());
			if(progress != null){
				EventStatistics.onEvent(4137, mSubscribe.getId(), (int)(progress.percent * 100.0F));
			}
		}
		PrisManager.getInstance().removeCallback(mDownloadListener);
		SocialService.getInstance().removeCallback(mSocialListener);

		WXEntryActivity.removeCallback(mWxListener);
		YXEntryActivity.removeCallback(mYxListener);
		ShareEntryActivity.removeCallback(mShareListener);
		// Pending callbacks, including mRestoreScreenRunnable, are removed before the handler
		// reference is dropped, so none of them runs after destruction.
		if(mHandler != null){
			mHandler.removeMessages(1);
			mHandler.removeMessages(-1);
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if(mTipView != null){
			mTipView.release();
			mTipView = null;
		}
		if(mDownloadView != null){
			mDownloadView.release();
			mDownloadView = null;
		}
		if(mScreenTimer !=null){
			mScreenTimer.release();
			mScreenTimer =null;
		}
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
		if(mProgressBar != null){
			mProgressBar.clearFocus();
			mProgressBar.setOnSeekBarChangeListener(null);
		}
		if(mBrightnessBar != null){
			mBrightnessBar.clearFocus();
			mBrightnessBar.setOnSeekBarChangeListener(null);
		}
		if(mBrightnessPanel != null){
			mBrightnessPanel.clearFocus();
			mBrightnessPanel.cancelLongPress();
			mBrightnessPanel.removeAllViews();
		}
		if(mMenuGrid != null){
			mMenuGrid.clearFocus();
			mMenuGrid.setOnItemClickListener(null);
			mMenuGrid.setAdapter(null);
		}
		if(mMenuIcons != null){
			mMenuIcons.clear();
			mMenuAdapter.notifyDataSetChanged();
			mMenuAdapter.clearContext();
			mMenuAdapter = null;
		}
		mShareHelper.release();
		if(mShareTypes != null){
			mShareTypes.clear();
		}
		mDownloadListener = null;
		if(mRootLayout != null){
			mRootLayout.clearFocus();
			mRootLayout.removeAllViews();
		}
		super.onDestroy();
	}

	/**
	 * The keys must match those written by onRetainNonConfigurationInstance. A missing value makes
	 * the unboxing throw, and the catch then leaves that field and every later one at its default.
	 */
	@SuppressWarnings({ "unchecked" })
	private void restoreState() {
		try {
			Object object = getLastNonConfigurationInstance();
			if (object != null && object instanceof Map<?, ?>) {
				Map<String, Object> map = (Map<String, Object>) object;
				mChapterIndex = ((Integer) map.get("extra_index")).intValue();
				mShowCharge = ((Boolean) map.get("extra_show")).booleanValue();
				mSubscribe = (Subscribe) map.get("extra_subs");
				mChapterId = (String) map.get("extra_chapterid");
				mHasSyncedInfo = ((Boolean) map.get("excoundinfo"))
						.booleanValue();
				mHasShownToast = ((Boolean) map.get("extra_toast"))
						.booleanValue();
				mInitialized = ((Boolean) map.get("extra_rota"))
						.booleanValue();
				mDownloadTasks = (HashMap<Integer, String>) map.get("extra_map");
				mCurDownloadId = (String) map.get("extra_curdownid");

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Stores the pager's current page and chapter, so the recreated activity reopens on the same
	 * page. Without a pager it stores page 0 and the last chapter id.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("extra_show", Boolean.valueOf(mShowCharge));
		map.put("extra_subs", mSubscribe);
		map.put("excoundinfo", Boolean.valueOf(mHasSyncedInfo));
		map.put("extra_toast", Boolean.valueOf(mHasShownToast));
		map.put("extra_rota", Boolean.valueOf(mInitialized));
		map.put("extra_map", mDownloadTasks);
		map.put("extra_curdownid", mCurDownloadId);
		if (mComicPager != null) {
			ChapterItem item = mComicPager.getCurrentItem();
			map.put("extra_index", Integer.valueOf(item.index));
			map.put("extra_chapterid", item.chapterId);
		} else {
			map.put("extra_index", Integer.valueOf(0));
			map.put("extra_chapterid", mChapterId);

		}
		return map;
	}

	/**
	 * Handles a relaunch that targets this existing instance. It returns early with no book or
	 * chapter. For the chapter already shown it only jumps pages. For another chapter it rebuilds
	 * the pager using the same paid check as onCreate. mChapterId is updated only after a reload.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		mSubscribe = (Subscribe) getIntent().getParcelableExtra("extra_subs");
		String chapterId = getIntent().getStringExtra("extra_chapterid");
		mChapterIndex = getIntent().getIntExtra("extra_index", 0);
		mFromFlag = getIntent().getBooleanExtra("extra_from", true);
		if (mSubscribe == null) {
			Logger.debug(mLogTag, "onNewIntent the mSubscribe is null");
			return;

		}
		if (TextUtils.isEmpty(chapterId)) {
			Logger.debug(mLogTag, "onNewIntent the chapterId is null");
			return;

		}
		if (mComicPager != null) {

			if (chapterId.equals(mComicPager.getCurrentItem().chapterId)) {
				if(!mFromFlag){
				  mComicPager.setCurrentIndex(mChapterIndex);
				}
				return;

			} else {
				mLoadingView.setVisibility(View.VISIBLE);

				if (mComicPager != null) {
					mComicPager.release();
					mComicPager = null;
				}
				ChapterInfo info = mBook.getChapter(chapterId);
				if (!isBaoYueFreeNow()
						&& (mSubscribe.getBookVip() == 1 && info.price != 0
								&& info.payState != 1 && info.payState != 2
						|| mSubscribe.getBookVip() == 2 && !mSubscribe
								.isPayment() && info.price != 0)) {
					ArrayList<ChapterInfo> pays = mBook.getPayChapters(chapterId);
					if (pays.size() == 0) {
						Logger.debug(mLogTag,  "----onNewIntent pays.size() == 0-----");
					}
					LinkedList<ChapterItem> chapters = new LinkedList<ChapterItem>();
					for (int i = 0; i < pays.size(); i++) {
						ChapterInfo info1 = pays.get(i);
						chapters.add(new ChapterItem(mSubscribe, info1, i));
						if (chapterId.equals(info1.id)) {
							mChapterIndex = i;

						}
					}
					displayChapters(chapters, 0);
					mLoadingView.setVisibility(View.GONE);

				} else {
					loadChapter(chapterId, 0);
				}

			}

		} else {
			mLoadingView.setVisibility(View.VISIBLE);
			loadChapter(chapterId, 0);

		}
		mChapterId = chapterId;

	}

	/**
	 * Captures the visible page into a JPEG in the cache directory and opens the share panel only
	 * when saving succeeds.
	 */
	private void saveCurrentPage() {
		String path = PathConfig.getCacheDir() + "cs_currentpage";
		Bitmap bitmap = mComicPager.captureBitmap();

		if (bitmap != null && ImageSaver.save(bitmap, path, Bitmap.CompressFormat.JPEG, this)) {

			showShareDialog(CachePaths.getCoverPath(mSubscribe), path);
		}
	}

	private void shareChapter() {
		// Takes the next share channel from ShareLauncher and reports the share for that channel.
		mShareId = ShareLauncher.nextShareType();
		SocialService.shareSubscribe(mSubscribe, null, mShareId, "BookBody");
		EventStatistics.onShare(mSubscribe.getId(),
				PrisContract.ShareChannel.getName(mShareId), 1);
	}

	private LinkedList<Integer> getShareTypes() {
		// Built once and reused, so repeated share dialogs keep the same channel list and order.
		if (mShareTypes == null) {
			mShareTypes = new LinkedList<Integer>();
			mShareTypes.add(new Integer(9));
			mShareTypes.add(new Integer(15));
			mShareTypes.add(new Integer(8));
			mShareTypes.add(new Integer(5));
		}
		return mShareTypes;
	}

	private void showShareDialog(String id, String path) {
		ShareLauncher.prepare(this, mShareHelper, getShareTypes(), mSubscribe, id, path, "BookBody");
		ShareLauncher.setActionCallback(mShareCallback);
		Rect frame = new Rect();
		// The top of the visible display frame is the status bar height, which the share panel
		// uses to position itself.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		mShareHelper.show(mRootLayout, mRootLayout.getWidth(),
				mRootLayout.getHeight(), statusBarHeight);
	}

	private void initViews() {
		mMaskView = findViewById(R.id.mask);
		mMaskView.setOnClickListener(this);

		mTopBar = findViewById(R.id.layout_top);

		mBottomBar = findViewById(R.id.bottom_bar);

		mBackButton = mTopBar.findViewById(2131232206);
		mTopBar.findViewById(2131232182).setOnClickListener(this);
		mTopBar.findViewById(R.id.mark_not_marked).setOnClickListener(this);
		mTopBar.findViewById(R.id.mark_marked).setOnClickListener(this);
		mTitleText = (TextView) mTopBar.findViewById(R.id.title);
		mPageText = (TextView) mTopBar.findViewById(R.id.page);

		mBottomMenu = findViewById(R.id.bottom_menu);
		mBrightnessPanel = (LinearLayout) mBottomMenu
				.findViewById(R.id.brightness_panel);
		mBrightnessBar = (SeekBar) mBrightnessPanel
				.findViewById(R.id.brightness_bar);
		mAutoBrightnessButton = (Button) mBrightnessPanel
				.findViewById(R.id.brightness_auto);

		mMenuPanel = mBottomMenu.findViewById(R.id.menu_items);
		mMenuPanel.findViewById(R.id.menu_share).setOnClickListener(this);
		mMenuPanel.findViewById(2131232595).setOnClickListener(this);
		mMenuPanel.findViewById(R.id.comic_download).setOnClickListener(this);
		View dlheader = mMenuPanel.findViewById(R.id.download_header);
		ImageView dlicon = (ImageView) mMenuPanel
				.findViewById(R.id.download_icon);
		ProgressBar dlprogress = (ProgressBar) mMenuPanel
				.findViewById(R.id.pb_download);
		Button dlfail = (Button) mMenuPanel
				.findViewById(R.id.btn_download_fail);

		// Any earlier DownloadView is released before a new one is bound to the same header, icon
		// and progress views.
		if (mDownloadView != null) {
			mDownloadView.release();
			mDownloadView = null;
		}
		mDownloadView = new DownloadView(this, dlheader, dlicon, null,
				dlprogress, dlfail, false);

		mSubscribeHint = mMenuPanel.findViewById(R.id.tv_info_hint);
		mSubscribeButton = mMenuPanel.findViewById(R.id.info);
		mSubscribeButton.setOnClickListener(this);
		mDownloadText = (TextView) mMenuPanel.findViewById(R.id.comic_download_text);
		mCancelButton = (TextView) mMenuPanel.findViewById(R.id.button_download_cancel);
		mCancelButton.setOnClickListener(this);

		mMenuIcons.add(R.drawable.book_setup_ic_catalog_black);
		mMenuIcons.add(R.drawable.book_setup_ic_screen_black);
		mMenuIcons.add(R.drawable.book_setup_ic_brightness_black);
		mMenuIcons.add(R.drawable.book_setup_ic_more_black);

		mMenuGrid = (GridView) mBottomBar.findViewById(R.id.layout_menu);
		Configuration cfg = getResources().getConfiguration();
		// Slot 1 offers the opposite orientation: landscape now shows the portrait label, and
		// portrait shows the landscape label.
		if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mMenuTitles[1] = R.string.comic_portrait_promote;
		} else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
		    mMenuTitles[1] = R.string.comic_landscape_promote;
		}
		
		mMenuAdapter = new GridAdapter(this);
		mMenuGrid.setAdapter(mMenuAdapter);
		mMenuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
				// The clicked icon resource, not the position, selects the action, so the order in
				// mMenuIcons is free as long as mMenuTitles matches it.
				final int icon = mMenuIcons.get(position);
				if (icon == R.drawable.book_setup_ic_catalog_black) {
					EventStatistics.onEvent(4218, AppConfig.getInstance()
							.getCurrentBookId(), mSubscribe.isBookOriginal() ? "1" : "0");

					ActionStatistics.track("",
							new String[0]);

					// The catalogue opens only when a pager exists, because it passes the current
					// chapter id to ComicTocActivity.
					if (mComicPager == null) {
						return;
					}
					if (mTopBar.getVisibility() == View.VISIBLE) {
						toggleMenu();
					}
					ChapterItem item = mComicPager.getCurrentItem();
					ComicTocActivity.launch(PrisComicActivity.this,
							mSubscribe, item.chapterId, getRequestedOrientation());
					overridePendingTransition(R.anim.push_in_from_right,
							R.anim.push_no_animation);

				} else if (icon == R.drawable.book_setup_ic_screen_black) {

					toggleOrientation();
					if (mMenuTitles[1] == R.string.comic_landscape_promote) {
						mMenuTitles[1] = R.string.comic_portrait_promote;
					} else {
						mMenuTitles[1] = R.string.comic_landscape_promote;
					}

				} else if (icon == R.drawable.book_setup_ic_brightness_black) {
					refreshAutoBrightnessUi();
					showBrightnessPanel();

				} else if (icon == R.drawable.book_setup_ic_more_black) {

					showMorePanel();

				}

			}
		});

		// Posted so it runs after the first layout pass. On API 19 and later the back button grows
		// by the status bar height and is padded down. On older versions the whole top bar gets a
		// top margin of that height instead.
		mTopBar.post(new Runnable() {

			@Override
			public void run() {
                if(Build.VERSION.SDK_INT >= 19){
                	RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams)mBackButton.getLayoutParams();
                	layoutparams.height += PlugStatistics.getStatusBarHeight();
                	mBackButton.setLayoutParams(layoutparams);
                	mBackButton.setPadding(0, PlugStatistics.getStatusBarHeight(), 0, 0);

                }else{
					RelativeLayout.LayoutParams layoutLp = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutLp.setMargins(0, PlugStatistics.getStatusBarHeight(), 0, 0);
					layoutLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);

					mTopBar.setLayoutParams(layoutLp);

                }

			}

		});

	}
	/**
	 * Shows or hides the info button and its hint together, because both are only meaningful for
	 * subscribed books.
	 */
	public void setSubscribedUi(boolean subscribed) {
		if (subscribed) {
			mSubscribeButton.setVisibility(View.VISIBLE);
			mSubscribeHint.setVisibility(View.VISIBLE);
		} else {
			mSubscribeButton.setVisibility(View.GONE);
			mSubscribeHint.setVisibility(View.GONE);
		}
	}

	private void initAnimations() {
		// Bars slide in over 300 ms and slide out over 100 ms. The top bar moves by 30% of the
		// parent height, and the bottom bar moves by its own height.
		mSlideInTop = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_PARENT, -0.3f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mSlideInTop.setDuration(300l);

		mSlideOutTop = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_PARENT, -0.3f);
		mSlideOutTop.setDuration(100l);

		mSlideInBottom = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mSlideInBottom.setDuration(300l);

		mSlideOutBottom = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		mSlideOutBottom.setDuration(100l);
		// The mask is hidden only when the slide-out or fade-out ends, so taps during the
		// animation still reach it.
		mSlideOutBottom.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mMaskView.setVisibility(View.GONE);
			}
		});

		mFadeIn = new AlphaAnimation(0, 1);
		mFadeIn.setDuration(300);

		mFadeOut = new AlphaAnimation(1, 0);
		mFadeOut.setDuration(100);
		mFadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mMaskView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Seeds the stored brightness only when none is saved (-1). Automatic system mode maps to 60.
	 * Manual system brightness maps to (value - 25) * 100 / 230; for example 140 gives 50, and
	 * anything below 25 gives 0. A missing setting also falls back to 60.
	 */
	private void initBrightnessFromSystem() {
		int value = ReadSettings.getBrightness(this);
		if (value != -1) {
			return;
		}
		int brightness = -1;
		try {
			if (Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				brightness = 60;
			} else {
				brightness = Settings.System.getInt(
						getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS)
						- 25;
				if (brightness < 0) {
					brightness = 0;

				} else {
					brightness = (int) (brightness * 100 / 230.0f);
				}
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (brightness == -1) {
				brightness = 60;

			}
			mBrightnessBar.setProgress(brightness);
			ReadSettings.setBrightness(this, brightness);
		}

	}

	private void initBrightnessControls() {
		int brightness = ReadSettings.getBrightness(this);
		mBrightnessBar.setProgress(brightness);

		// Applies the saved brightness before the listeners are attached, so opening the screen
		// does not record a user change.
		applyBrightness();
		mBrightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				EventStatistics.onEvent(
						4224, mSubscribe.getId(),
						mSubscribe.isBookOriginal() ? "1" : "0");

				int brightness = seekBar.getProgress();
				ActionStatistics
						.track("",
								new String[0]);

				setScreenBrightness(brightness);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Dragging the bar switches auto brightness off first, so the manual value takes
				// effect.
				disableAutoBrightness();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				setScreenBrightness(progress);
			}
		});

		// Toggles the stored auto flag and re-reads it. The old progress drawable's bounds are
		// copied onto the new drawable, so the bar keeps its size after the swap.
		View.OnClickListener onAutoClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReadSettings.setAutoBrightness(PrisComicActivity.this,
						!mBrightnessAuto);
				mBrightnessAuto = ReadSettings
						.isAutoBrightness(PrisComicActivity.this);
				Rect backupBounds = mBrightnessBar.getProgressDrawable()
						.getBounds();
				if (mBrightnessAuto) {
					mAutoBrightnessButton.setTextColor(getResources()
							.getColor(R.color.book_sub_menu_txt_select_color_black));
					mBrightnessBar
							.setProgressDrawable(getResources()
									.getDrawable(
											R.drawable.book_setting_brightness_seek_bar_disable_black));
				} else {
					mAutoBrightnessButton.setTextColor(getResources().getColor(
							R.color.book_sub_menu_txt_color_black));
					mBrightnessBar.setProgressDrawable(getResources()
							.getDrawable(
									R.drawable.book_setting_brightness_seek_bar_black));

				}
				mBrightnessBar.getProgressDrawable().setBounds(backupBounds);
				applyBrightness();

			}
		};
		mAutoBrightnessButton.setOnClickListener(onAutoClick);

		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		boolean applyBrightness = false;
		if (!mBrightnessAuto) {
			int b = ReadSettings.getBrightness(this);
			if (b != -1) {
				applyBrightness = true;
				// Converts percent back to a window brightness between 25/255 and 1.0; for example
				// 50 gives (25 + 115) / 255, about 0.55.
				attrs.screenBrightness = (25 + (b / 100.0f) * 230) / 255.0f;
			}
		}
		mKeepScreenOn = PRISActivitySetting.isKeepScreenOn(this);
		if (mKeepScreenOn) {
			attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			applyBrightness = true;
			mScreenFlagSet = true;

		}
		if (applyBrightness) {
			getWindow().setAttributes(attrs);
			// The window attributes are written only when something changed, and the ten-minute
			// keep-screen-on timeout starts here.
			mHandler.postDelayed(mRestoreScreenRunnable, 600000l);
		}

	}

	/**
	 * Re-reads the auto flag from settings and restyles the button and bar without changing the
	 * window brightness.
	 */
	private void refreshAutoBrightnessUi() {
		Rect backupBounds = mBrightnessBar.getProgressDrawable().getBounds();
		mBrightnessAuto = ReadSettings.isAutoBrightness(this);
		if (mBrightnessAuto) {
			mAutoBrightnessButton.setTextColor(getResources().getColor(
					R.color.book_sub_menu_txt_select_color_black));
			mBrightnessBar
					.setProgressDrawable(getResources()
							.getDrawable(
									R.drawable.book_setting_brightness_seek_bar_disable_black));
		} else {
			mAutoBrightnessButton.setTextColor(getResources().getColor(
					R.color.book_sub_menu_txt_color_black));
			mBrightnessBar.setProgressDrawable(getResources().getDrawable(
					R.drawable.book_setting_brightness_seek_bar_black));

		}
		mBrightnessBar.getProgressDrawable().setBounds(backupBounds);
	}

	private void setScreenBrightness(int brightness) {
		ReadSettings.setBrightness(this, brightness);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Uses the same 25 + percent * 230 over 255 mapping as initBrightnessControls, so a stored
		// percent always produces the same window brightness.
		float b = (25 + (brightness / 100.0f) * 230) / 255.0f;
		attrs.screenBrightness = b;
		getWindow().setAttributes(attrs);
	}

	private void disableAutoBrightness() {
		mBrightnessAuto = false;
		ReadSettings.setAutoBrightness(this, mBrightnessAuto);
		// The bounds are saved before the progress drawable is replaced and restored afterwards,
		// as in the auto button handler.
		Rect backupBounds = mBrightnessBar.getProgressDrawable().getBounds();
		mAutoBrightnessButton.setTextColor(getResources().getColor(
				R.color.book_sub_menu_txt_color_black));
		mBrightnessBar.setProgressDrawable(getResources().getDrawable(
				R.drawable.book_setting_brightness_seek_bar_black));
		mBrightnessBar.getProgressDrawable().setBounds(backupBounds);
	}

	private void applyBrightness() {
		mBrightnessAuto = ReadSettings.isAutoBrightness(this);

		if (mBrightnessAuto) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			// -1 hands brightness control back to the system for this window.
			attrs.screenBrightness = -1.0f;
			getWindow().setAttributes(attrs);
		} else {
			int brightness = ReadSettings.getBrightness(this);
			// A brightness never saved (-1) falls back to 60, the same default
			// initBrightnessFromSystem uses.
			if (brightness == -1) {
				brightness = 60;
			}
			mBrightnessBar.setProgress(brightness);
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			float b = (25 + (brightness / 100.0f) * 230) / 255.0f;
			attrs.screenBrightness = b;
			getWindow().setAttributes(attrs);
		}
	}

	private void hideMenu() {
		// The adapter is notified so the grid redraws after the panel closes.
		if (mBottomMenu.getVisibility() == View.VISIBLE) {
			mBottomMenu.setVisibility(View.GONE);
			mMenuAdapter.notifyDataSetChanged();
		}
	}

	private void showMorePanel() {
		if (mTopBar.getVisibility() == View.VISIBLE) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			mTopBar.setVisibility(View.GONE);
			mTopBar.startAnimation(mSlideOutTop);
			mBottomBar.setVisibility(View.GONE);
		}
		// The download label reflects whether any pending task in mDownloadTasks belongs to the
		// chapter on screen.
		ChapterItem item = mComicPager.getCurrentItem();
		if (mDownloadTasks.containsValue(item.chapterId)) {
			mCancelButton.setVisibility(View.VISIBLE);
			mDownloadText.setText(R.string.comic_setup_download_comic_doing);
		} else {
			mCancelButton.setVisibility(View.GONE);
			mDownloadText.setText(R.string.comic_setup_download_comic);
		}
		if (mBottomMenu.getVisibility() == View.GONE) {
			mBottomMenu.setVisibility(View.VISIBLE);
			mBottomMenu.startAnimation(mFadeIn);
		}
		if (mBrightnessPanel.getVisibility() == View.VISIBLE) {
			mBrightnessPanel.setVisibility(View.GONE);
		}
		mMenuPanel.setVisibility(View.VISIBLE);
		mMenuAdapter.notifyDataSetChanged();
	}

	private void showBrightnessPanel() {
		if (mTopBar.getVisibility() == View.VISIBLE) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			mTopBar.setVisibility(View.GONE);
			mTopBar.startAnimation(mSlideOutTop);
			mBottomBar.setVisibility(View.GONE);
		}
		if (mBottomMenu.getVisibility() == View.GONE) {
			mBottomMenu.setVisibility(View.VISIBLE);
			mBottomMenu.startAnimation(mFadeIn);
		}
		if (mMenuPanel.getVisibility() == View.VISIBLE) {
			mMenuPanel.setVisibility(View.GONE);
		}
		mBrightnessPanel.setVisibility(View.VISIBLE);
		mMenuAdapter.notifyDataSetChanged();
	}

	private void initProgressBar() {
		mProgressText = (TextView) mBottomBar.findViewById(R.id.progressTxt);
		mProgressText.setVisibility(View.GONE);

		// Right-to-left books use a separate seek bar view, which mSeekListener's mirrored
		// arithmetic relies on.
		if (!mBook.isRightToLeft()) {
			mProgressBar = (SeekBar) mBottomBar.findViewById(R.id.zwseekBar);
		} else {
			mProgressBar = (SeekBar) mBottomBar.findViewById(R.id.hhseekBar);
		}
		mProgressBar.setThumbOffset(Util.dpToPx(this, 3.5f));
		mProgressBar.setVisibility(View.VISIBLE);

	}

	private void updateProgressBar() {

		if(mComicPager == null){
			return;
		}
		ChapterItem item = mComicPager.getCurrentItem();
		if (item == null) {
			return;
		}

		// Charge pages lock the bar at 0 and detach the listener, so dragging cannot move past the
		// payment page.
		if (item.isChargePage) {
			mProgressBar.setMax(0);
			mProgressBar.setProgress(0);
			mProgressText.setText(String.format("", 1, 1));
			mProgressText.setVisibility(View.VISIBLE);
			mProgressBar.setOnSeekBarChangeListener(null);

		} else {

			int curIndex = mComicPager.getCurrentIndex();
			int count = mComicPager.getPageCount();
			int max = count - 1;
			// Progress runs in tenths of a page: with 12 pages, max is 110. At page index 3 a
			// left-to-right bar shows 30, and a right-to-left bar shows (11 - 3) * 10 = 80.
			mProgressBar.setMax(max * 10);
			// the bar is mirrored for right-to-left books
			int secondlast = mBook.isRightToLeft() ? mProgressBar.getMax() / 10 - curIndex
					: curIndex;
			mProgressBar.setProgress(secondlast * 10);
			mProgressText.setText(String.format("", curIndex + 1,
					mComicPager.getPageCount()));
			mProgressText.setVisibility(View.GONE);
			mProgressBar.setOnSeekBarChangeListener(mSeekListener);
		}

	}

	/**
	 * Rounds to the nearest whole page half-up and returns it in tenths: 45 becomes 50, 44 becomes
	 * 40, and negative values become 0.
	 */
	private int scaleProgress(int offset, int max) {
		BigDecimal lastindex = new BigDecimal(offset / 10.0f);
		int id = lastindex.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		if (id < 0) {
			id = 0;
		}
		if (id > max) {
			id = max;

		}
		return id * 10;
	}

	private void toggleOrientation() {
		// An orientation that is neither landscape nor portrait leaves the request unchanged.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * Two overlapping image views stand for the two bookmark states, and exactly one of them is
	 * made visible.
	 */
	private void updateBookmarkIcon(boolean hasMarked) {
		if (mTopBar != null) {
			ImageView unmarked = (ImageView) mTopBar
					.findViewById(R.id.mark_not_marked);

			if (hasMarked) {
				if (unmarked.getVisibility() == View.VISIBLE) {
					unmarked.setVisibility(View.GONE);
					((ImageView) mTopBar.findViewById(R.id.mark_marked))
							.setVisibility(View.VISIBLE);
				}
			} else {
				if (unmarked.getVisibility() != View.VISIBLE) {
					unmarked.setVisibility(View.VISIBLE);
					((ImageView) mTopBar.findViewById(R.id.mark_marked))
							.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onPageEdge(boolean next) {
		if (next) {
			loadPreChapter();
		} else {
			loadNextChapter();
		}
	}

	@Override
	public void toggleMenu() {
		// Three states are handled in turn. An open bottom menu is only closed. Visible bars are
		// slid out. Otherwise the bars are refreshed with the progress, title, page count and
		// bookmark state, then slid in.
		if (mBottomMenu.getVisibility() == View.VISIBLE) {
			mBottomMenu.setVisibility(View.GONE);
			mBottomMenu.startAnimation(mFadeOut);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			return;
		}
		if (mTopBar.getVisibility() == View.VISIBLE) {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			// hide top and bottom bars
			mTopBar.setVisibility(View.GONE);
			mTopBar.startAnimation(mSlideOutTop);
			mBottomBar.setVisibility(View.GONE);
			mBottomBar.startAnimation(mSlideOutBottom);

		} else {
			// The progress bar is refreshed before the bars become visible, so they never show the
			// previous chapter's scale.
			updateProgressBar();
			hideMenu();
			if (AndroidUtil.hasNavigationBar(getWindowManager())) {
				try {
					if (Build.VERSION.INCREMENTAL.equals("")) {
						getWindow()
								.getDecorView()
								.setSystemUiVisibility(
										View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
												| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
												| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// FLAG_FORCE_NOT_FULLSCREEN shows the status bar while the bars are open; every hide
			// path clears it again.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			if (mComicPager != null) {
				ChapterItem item = mComicPager.getCurrentItem();
				ChapterInfo info = mBook.getChapter(item.chapterId);
				mTitleText.setText(info.title);
				mPageText.setText(mComicPager.getCurrentIndex() + 1 + "/"
						+ mComicPager.getPageCount());
			}

			mMaskView.setVisibility(View.VISIBLE);
			mTopBar.setVisibility(View.VISIBLE);
			mTopBar.startAnimation(mSlideInTop);
			mBottomBar.setVisibility(View.VISIBLE);
			mBottomBar.startAnimation(mSlideInBottom);
			boolean hasMarked = isCurrentBookmarked();
			updateBookmarkIcon(hasMarked);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mask:
			toggleMenu();
			break;
		case 2131232182:
			EventStatistics.onEvent(4223,
					mSubscribe.getId(), mSubscribe.isBookOriginal() ? "1" : "0","BookBody");
			ActionStatistics.track("",
					AppConfig.getInstance().getCurrentBookId(), mSubscribe.isBookOriginal() ? ""
							: "", "");
			onBackPressedAction();
			break;
		case R.id.info:
			toggleMenu();
			InfoPanel panel = new InfoPanel(mSubscribe);
			panel.show();
			break;
		case R.id.menu_share:
			saveCurrentPage();
			ActionStatistics.track("",
					new String[0]);
			break;

		case R.id.mark_marked: {
			EventStatistics.onEvent(4217, AppConfig.getInstance()
					.getCurrentBookId(), mSubscribe.isBookOriginal() ? "1" : "0");

			// Bookmark changes are refused while SocialService is busy.
			if (SocialService.isBusy()) {
				ToastUtils.showToast(this, R.string.phone_cannot_book_mark);
				return;
			}
			hideMenu();
			// removeBookmark returns true when a bookmark was deleted, so the icon state is its
			// negation.
			boolean isBookmarked = !removeBookmark();
			updateBookmarkIcon(isBookmarked);
			break;
		}
		case R.id.mark_not_marked: {
			EventStatistics.onEvent(4216, AppConfig.getInstance()
					.getCurrentBookId(), mSubscribe.isBookOriginal() ? "1" : "0");

			ActionStatistics.track("",
					AppConfig.getInstance().getCurrentBookId(), "",
					mSubscribe.isBookOriginal() ? "" : "");
			// Charge pages have no real page to bookmark, so the tap is ignored.
			if (mComicPager != null && mComicPager.getCurrentItem().isChargePage) {
				return;
			}
			if (SocialService.isBusy()) {
				ToastUtils.showToast(this, R.string.phone_cannot_book_mark);
				return;
			}
			// Unsubscribed books cannot be bookmarked, so the non-cancelable subscribe prompt is
			// shown instead.
			if (!mSubscribe.isSubscribed()) {
				showExitDialog(false);
				return;
			}
			hideMenu();
			boolean isBookmarked = toggleBookmark();
			updateBookmarkIcon(isBookmarked);
			// The first successful bookmark shows a one-time guide overlay.
			if (isBookmarked)
				if (PlugStatistics.isFirstBookmarkGuide()) {
					PlugStatistics.setFirstBookmarkGuide(false);
					showBookmarkGuideView();
				}
			break;
		}
		case 2131232595:
			EventStatistics.onEvent(4221,
					mSubscribe.getId(), mSubscribe.isBookOriginal() ? "1" : "0", "BookBody");
			// Unsubscribed books post an account action of type 22 and close the reader instead of
			// opening the info page.
			if (!mSubscribe.isSubscribed()) {
				AccountAction action = new AccountAction();
				action.type = 22;
				PrisManager.getInstance().postAction(action);
				finish();
				break;
			}
			SubsInfoActivity.launch(this, mSubscribe, false, true, false);
			break;
		case R.id.comic_download: {
			ChapterItem item = mComicPager.getCurrentItem();
			// A second tap on a chapter already downloading only logs. canDownloadChapter
			// returning false shows download_article_added and starts nothing.
			if (mComicPager != null
					&& !mDownloadTasks.containsValue(item.chapterId)) {
				boolean exist = BookDataStore.canDownloadChapter(
						this, AccountManager.getInstance().getUserName(),
						mSubscribe.getId(), item.chapterId);
				if (!exist) {
					ToastUtils.showToast(this, R.string.download_article_added);
					return;
				}
				if (!mSubscribe.isSubscribed()) {
					showExitDialog(false);
					return;
				}
				if (item.isChargePage) {
					ToastUtils.showToast(this, R.string.comic_have_toast);
					return;
				}
				DownloadTask task = new DownloadTask();
				task.bookId = mSubscribe.getId();
				task.chapterId = item.chapterId;
				mDownloadText.setVisibility(View.VISIBLE);
				mDownloadText.setText(R.string.comic_setup_download_comic_doing);
				mCancelButton.setVisibility(View.VISIBLE);
				int tid = PrisManager.getInstance().batchDownload(null,
						task, mSubscribe, 1);
				// Maps the new task id to its chapter; onDownloadBookLiveSection removes the entry
				// and resets the label when the task finishes.
				mDownloadTasks.put(tid, item.chapterId);
				Logger.debug(mLogTag, "do batch_download taskid=" + tid
						+ ",chapterid=" + item.chapterId);
			} else {
				Logger.debug(mLogTag, "do batch_download task exist");
			}

			break;
		}

		case R.id.button_download_cancel: {
			ChapterItem item = mComicPager.getCurrentItem();
			Logger.debug(mLogTag, "do button_download_cancel  id=" + item.chapterId);
			// Cancels the first task found for the current chapter. The loop breaks right after
			// removing the entry, because continuing to iterate a HashMap after a direct remove
			// would throw ConcurrentModificationException.
			for (Map.Entry<Integer, String> entry : mDownloadTasks
					.entrySet()) {

				Integer key = entry.getKey();
				String value = entry.getValue();
				if (item.chapterId.equals(value)) {
					PrisManager.getInstance().cancelTask(key.intValue());
					mDownloadTasks.remove(key);
					Logger.debug(mLogTag, "do button_download_cancel sucess  taskid="
									+ key.intValue());

					break;
				}
			}

			mCancelButton.setVisibility(View.GONE);
			mDownloadText.setText(R.string.comic_setup_download_comic);
			break;
		}
		case 2131231730:
		case 2131231731:
		case 2131231732:
		case 2131231733:
		case 2131231734:
		case 2131231913:
		case 2131231914:
		case 2131231915:
		case 2131231916:
		case 2131231917:
			// Any of the guide's tappable views closes the guide.
			if (mGuideView != null) {
				mGuideView.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Looks up the chapter title in the navigation list, using an empty title when it is not
	 * found. It then stores a new record for the current page and returns whether addBookmark
	 * succeeded. Without a pager or a reader it returns false.
	 */
	private boolean toggleBookmark() {
		if (mComicPager == null || mBook == null) {
			return false;
		}
		ChapterItem item = mComicPager.getCurrentItem();
		ArrayList<ChapterInfo> chapterInfos = mBook.getNavigationList();
		String chapterName = "";
		if (chapterInfos != null) {
			for (ChapterInfo chapterInfo : chapterInfos) {
				if (chapterInfo.id != null
						&& chapterInfo.id.equals(item.chapterId)) {
					chapterName = chapterInfo.title;
					break;
				}
			}
		}
		ReadRecord readRecord = new ReadRecord();
		readRecord.chapterId = item.chapterId;
		readRecord.pageIndex = item.index;
		readRecord.createTime = System.currentTimeMillis();
		readRecord.updateTime = readRecord.createTime;
		readRecord.action = "update";
		readRecord.recordId = BookRecordManager.newRecordId();
		readRecord.chapterTitle = chapterName;

		return BookDataStore.addBookmark(this, AccountManager
				.getInstance().getUserName(), mSubscribe.getId(), readRecord);
	}

	private boolean removeBookmark() {
		ChapterItem item = mComicPager.getCurrentItem();
		return BookDataStore.deleteBookmark(this, AccountManager
				.getInstance().getUserName(), mSubscribe.getId(), item.chapterId, item.index);

	}

	/**
	 * Before a pager exists, the check uses mChapterId and page 0.
	 */
	private boolean isCurrentBookmarked() {
		String chapterId = mChapterId;
		int index = 0;
		if (mComicPager != null) {
			ChapterItem item = mComicPager.getCurrentItem();
			chapterId = item.chapterId;
			index = item.index;

		}

		return BookDataStore.hasBookmark(this, AccountManager
				.getInstance().getUserName(), mSubscribe.getId(), chapterId, index);
	}

	private void showBookmarkGuideView() {
		// The arrow is placed half a column into a four-column width (for example 1080 / 4 / 2 =
		// 135) and just above the menu grid. Tapping anywhere on the overlay removes it.
		int markpos = AndroidUtil.getScreenWidth(this) / 4 / 2;
		int bottom = AndroidUtil.getScreenHeight(this) - mMenuGrid.getHeight();
		Bitmap guide = BitmapFactory.decodeResource(getResources(),
				R.drawable.textbook_guide);

		final RelativeLayout layout = new RelativeLayout(this);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRootLayout.removeView(layout);
			}
		});
		layout.setBackgroundColor(getResources().getColor(
				R.color.book_book_mark_guide_background));

		ImageView image = new ImageView(this);
		image.setId(1);
		image.setImageBitmap(guide);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = markpos;
		params.topMargin = bottom - guide.getHeight()
				- Util.dpToPx(this, 5.0f);
		layout.addView(image, params);
		mRootLayout.addView(layout, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

	}

	public void onContentReady(boolean hasMember) {
	}

	/**
	 * flag 0 builds or replaces the pager, 1 prepends and 2 appends through setChapters. An
	 * existing local chapter file gives pageCount blank pages. A complete valid download gives one
	 * page per section with its image path, url and size. Anything else starts an on-demand
	 * download and returns without displaying.
	 */
	private void loadChapter(String nextid, int flag) {
		mShowCharge = false;
		if (mDownloadText != null) {
			mDownloadText.setText(R.string.comic_setup_download_comic);
		}
		if (mCancelButton != null) {
			mCancelButton.setVisibility(View.GONE);

		}
		if (!NEFile
				.createFileByPath(
						PathConfig.getChapterPath(
								mSubscribe.getId(), nextid))
				.exists()) {
			DownloadTask downloadTask = BookDataStore
					.getDownloadTask(PrisComicActivity.this,
							AccountManager.getInstance().getUserName(),
							mSubscribe.getId(), nextid);

			mComicFile = new ComicFile(mSubscribe,
					downloadTask);

			// The download is usable only when it is valid and at 100 percent; a partial download
			// goes to loadChapterOnDemand.
			if (downloadTask != null
					&& mComicFile.isValid() && downloadTask.progress == 100) {

				ArrayList<SectionInfo> sectionList = mComicFile.getSections();

				if (sectionList != null) {
					LinkedList<ChapterItem> chapters = new LinkedList<ChapterItem>();
					for (int i = 0; i < sectionList.size(); i++) {
						SectionInfo infog = sectionList.get(i);
						ChapterItem comicItem = new ChapterItem(
								mSubscribe, nextid,  infog.getImagePath(),
								 infog.getImageUrl(), i);
						comicItem.setImageSize(infog.getWidth(),
								infog.getHeight());
						chapters.add(comicItem);
					}
					displayChapters(chapters, flag);
					mChapterId = nextid;

				} else {
					Logger.debug(mLogTag, "loadComicFile  sectionlist == null");
				}
				mLoadingView.setVisibility(View.GONE);
				mShowCharge = true;

			} else {
				Logger.debug(mLogTag, "loadComicFile  to comicDownLoad");
				loadChapterOnDemand(nextid);
			}

		} else {
			ChapterInfo info = mBook
					.getChapter(nextid);
			LinkedList<ChapterItem> chapters = new LinkedList<ChapterItem>();
			for (int i = 0; i < info.pageCount; i++) {
				chapters.add(new ChapterItem(mSubscribe, nextid, null,
						null, i));
			}
			displayChapters(chapters, flag);
			mLoadingView.setVisibility(View.GONE);
             mChapterId = nextid;
			mShowCharge = true;
		}
	}

	/**
	 * Looks the id up in the navigation list and records it in mCurDownloadId before downloading,
	 * so onDownloadBookCatalog can match the finished chapter. Ids missing from the list do
	 * nothing.
	 */
	private void loadChapterOnDemand(String  downloadid ) {
		ArrayList<ChapterInfo> naviUrls = mBook.getNavigationList();
		if (naviUrls == null) {
			Logger.debug(mLogTag, "list is null");
			return;
		}
		for (ChapterInfo info : naviUrls) {
			if (info.id.equals(downloadid)) {
				mCurDownloadId = downloadid;
				downloadChapter(info);
				break;
			}
		}

	}
	
	/**
	 * Empty lists are ignored. The first call creates the pager for the current orientation, with
	 * mChapterIndex as its start page. Later calls hand the chapters to the existing pager with
	 * the flag.
	 */
	private void displayChapters(LinkedList<ChapterItem> chapters, int flag) {

		if (chapters == null || chapters.size() == 0) {
			Logger.debug(mLogTag, "displayComic no data");
			return;
		}
		if (mComicPager == null) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mComicPager = new LandscapeComicPager(this, chapters,
						mChapterIndex);

			} else {
				mComicPager = new PortraitComicPager(this, chapters,
						mChapterIndex, mBook.isRightToLeft());

			}
			mComicPager.setPageListener(this);
			mContainer.removeAllViews();
			mContainer.addView(mComicPager.getView());
		} else {
			mComicPager.setChapters(chapters, flag);
		}
		mIsLoading = false;
	}

	/**
	 * Steps to the previous chapter after reporting the page-turn event. The first chapter only
	 * shows a toast and ends the edge gesture. Otherwise loading is locked, the bars are hidden,
	 * and either the previous charge pages are prepended or mPreChapterId is set before loading
	 * with flag 1.
	 */
	private void loadPreChapter() {
		if (mIsLoading) {
			Logger.debug(mLogTag, "gotoPreComic  mIsLoading = true");
			return;
		}
		ChapterItem current = mComicPager.getCurrentItem();
		if (current == null) {
			Logger.debug(mLogTag, "loadPreData  NO DATA");
			return;
		}
		String key = String.format("", current.chapterId,
				current.sectionId == null ? String.valueOf(current.index) : current.sectionId);
		EventStatistics.onEvent(4107,
				current.subscribe.getId(), key, String.valueOf(mBook.getChapterIndex(current.chapterId))
					);
		ActionStatistics
				.track("",
						current.subscribe.getId(),
						String.valueOf(mBook.getChapterIndex(current.chapterId)), "");
		Logger.debug(mLogTag, "gotoPreComic  cur id= " + current.chapterId);
		ChapterInfo chapter = mBook
				.getPrevChapter(current.chapterId);
		if (chapter == null) {
			ToastUtils.showToast(this, R.string.first_article_tip);
			mComicPager.finishEdge(true);
			return;
		}
		Logger.debug(mLogTag, "gotoPreComic  prepoint id= " + chapter.id + ",title="
						+ chapter.title);
		mIsLoading = true;
		if (mTopBar.getVisibility() == View.VISIBLE) {
			toggleMenu();

		}

		if (!isBaoYueFreeNow()
				&& (mSubscribe.getBookVip() == 1 && chapter.price != 0
						&& chapter.payState != 1 && chapter.payState != 2
				|| mSubscribe.getBookVip() == 2 && !mSubscribe
						.isPayment() && chapter.price != 0)) {

			ArrayList<ChapterInfo> chapters = mBook.getPrevPayChapters(current.chapterId);
			LinkedList<ChapterItem> chapterList = new LinkedList<ChapterItem>();
			for (int i = 0; i < chapters.size(); i++) {
				ChapterInfo chap = chapters.get(i);
				chapterList.add(new ChapterItem(mSubscribe, chap, i));

			}
			displayChapters(chapterList, 1);

		} else {
			mPreChapterId = chapter.id;
			loadChapter(chapter.id, 1);
		}

	}

	/**
	 * Same steps as loadPreChapter in the forward direction, appending with flag 2.
	 */
	private void loadNextChapter() {
		if (mIsLoading) {
			Logger.debug(mLogTag, "gotoNextComic  mIsLoading = true");
			return;
		}
		ChapterItem current = mComicPager.getCurrentItem();
		if (current == null) {
			Logger.debug(mLogTag, "loadNextData  NO DATA");
			return;
		}
		String key = String.format("", current.chapterId,
				current.sectionId == null ? String.valueOf(current.index) : current.sectionId);
		EventStatistics.onEvent(4107,current.subscribe.getId(),key,String.valueOf(mBook.getChapterIndex(current.chapterId)));
		ActionStatistics .track("",current.subscribe.getId(),String.valueOf(mBook.getChapterIndex(current.chapterId)), "");
		ChapterInfo chapter = mBook
				.getNextChapter(current.chapterId);
		if (chapter == null) {
			// the last chapter has been reached
			if (mSubscribe.isIntegrity()) {
				// Past the last chapter, a complete book opens the recommendation page
				// (right-to-left books slide in from the right), while an incomplete book only
				// shows last_article_tip.
				if (mBook.isRightToLeft()) {
					BookRecommendActivity.launch(this, mSubscribe, false, true);
					overridePendingTransition(R.anim.push_in_from_right,
							R.anim.push_out_to_right);

				} else {
					BookRecommendActivity.launch(this, mSubscribe, false);

				}
			} else {
				ToastUtils.showToast(this, R.string.last_article_tip);
			}
			mComicPager.finishEdge(false);
			return;
		}
		Logger.debug(mLogTag, "gotoNextComic  nextpoint id= " + chapter.id + ",title="
						+ chapter.title);
		mIsLoading = true;
		if (mTopBar.getVisibility() == View.VISIBLE) {
			toggleMenu();
		}

		if (!isBaoYueFreeNow()
				&& (mSubscribe.getBookVip() == 1 && chapter.price != 0
						&& chapter.payState != 1 && chapter.payState != 2
				|| mSubscribe.getBookVip() == 2 && !mSubscribe
						.isPayment() && chapter.price != 0)) {

			ArrayList<ChapterInfo> chapters = mBook
					.getNextPayChapters(current.chapterId);
			LinkedList<ChapterItem> chapterList = new LinkedList<ChapterItem>();
			for (int i = 0; i < chapters.size(); i++) {
				ChapterInfo chap = chapters.get(i);
				chapterList.add(new ChapterItem(mSubscribe, chap, i));
			}
			displayChapters(chapterList, 2);
		} else {

			mNextChapterId = chapter.id;
			loadChapter(chapter.id, 2);
		}
	}

	private boolean isBaoYueFreeNow() {
		return isBaoYueFree(this, mSubscribe);
	}

	/**
	 * True only when the book is flagged BaoYue free, a stored BaoYueInfo exists for its free id
	 * and has not expired, and the user is not a guest.
	 */
	public static boolean isBaoYueFree(Context ctx, Subscribe sub) {

		if(sub.isBookBaoYueFree()){
			BaoYueInfo baoYueInfo = BookDataStore
					.getBaoYueInfo(ctx, AccountManager
							.getInstance().getUserName(),
							sub.getBookBaoYueFreeId());
			if (baoYueInfo == null || baoYueInfo.isExpired()) {
				return false;
			} else if (!AccountManager.getInstance().isGuest()) {
				return true;
			} else {
				return false;

			}
		}
		return false;
	}

	/**
	 * Opens the purchase page for a charge item's chapter, passing true in portrait and false in
	 * landscape. Its result returns through mBrowserListener. Unsubscribed books get the subscribe
	 * prompt instead.
	 */
	public void openBuyPage(ChapterItem chapterItem, boolean book) {
		if (!mSubscribe.isSubscribed()) {
			showExitDialog(false);
			return;
		}
		if(chapterItem.chapterInfo != null){
			DownloadTask task = buildDownloadTask(chapterItem.chapterInfo, mSubscribe );
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				BrowserActivity.launch(this, mSubscribe, task, 5,
						mBrowserListener,  false);

			} else {
				BrowserActivity.launch(this, mSubscribe, task, 5,
						mBrowserListener,  true);

			}
		}
	}

	private void onBackPressedAction() {
		if(AppConfig.getInstance().isExitPromptDisabled()){
			finish();
		}else{
			// The threshold is 300000 ms (five minutes) of foreground reading. For example, 3
			// minutes from earlier visits plus 2.5 minutes now is over five, so the subscribe
			// prompt is shown before leaving.
			long duration = System.currentTimeMillis()-mResumeTime;
			if((mReadDuration + duration) > 300000l){
				showExitDialog(true);
			}else{
				finish();
			}
		}
	}
	
	/**
	 * With back true, the dialog is cancelable and either button finishes the activity. With back
	 * false, it cannot be cancelled and the reader stays open. The positive button starts a
	 * subscription, and an already visible dialog is not stacked.
	 */
	public void showExitDialog(final boolean back) {
		
		if(mSubscribeDialog !=null && mSubscribeDialog.isShowing()){
			return;
		}
		
		int title= 0;
		int content = 0;
		boolean cancelable = false;
		if(back){
			title = R.string.exit_read;
			content = R.string.exit_continue_subcribe_title;
			cancelable = true;
		}else{
			title = R.string.need_subcribe_title;
			content = R.string.need_subcribe_content;
			cancelable = false;
		}
		mSubscribeDialog  = DialogHelper.createConfirmDialog(this, -1, 2131625166, title, R.string.continue_subscribe, 2131623962,
				content, cancelable, new DialogHelper.DialogCallback() {
					
					@Override
					public void onDialogResult(int which, int id, boolean isChecked) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							mSubscribeDialog = null;
							PrisManager.getInstance().startSubscribe(mSubscribe, 0);
							if(back){
								finish();
							}
							
						} else if (which == DialogInterface.BUTTON_NEGATIVE) {
							mSubscribeDialog = null;
							if(back){
								finish();
							}
						}
					}
				});
		mSubscribeDialog.setCanceledOnTouchOutside(false);
		mSubscribeDialog.show();
	}

	
	/**
	 * Shows the server position's chapter title and 1-based page. OK on the same chapter just
	 * moves the pager; for another chapter it rebuilds the pager and loads that chapter at the
	 * given page. Cancel keeps the current position.
	 */
	private void showPayDialog(final String chapterId,
			final int index, final String title) {

		DialogHelper.showMessageDialog(this, -1, 2131625166,
				String.format(getString(R.string.subscribe_buy_menu),
						title, index+1), R.string.ok,
				2131624444, new DialogHelper.DialogCallback() {

					@Override
					public void onDialogResult(int which, int id, boolean isChecked) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							if (mLastChapterId != null
									&& mLastChapterId.equals(chapterId)) {
								if (mComicPager != null) {
									mComicPager.setCurrentIndex(index);
								}

							} else {
								mLoadingView.setVisibility(View.VISIBLE);

								mChapterIndex = index;
								if (mComicPager != null) {
									mComicPager.release();
									mComicPager = null;
								}
								
								loadChapter(chapterId, 0);
							}
						}

					}
				});
	}

	private void promptLogin(){
		ReaderLauncher.showPrompt(this, 18, new DialogHelper.DialogCallback() {
			
			@Override
			public void onDialogResult(int which, int field, boolean isChecked) {
				// Only results for prompt field 18 are handled, and every handled answer finishes
				// the reader. Positive sends guests to login, and signed-in users of live
				// vip-level-1 books to the purchase page.
				if (field != 18) {
					return;
				}
				if(which == DialogInterface.BUTTON_POSITIVE){
					if(AccountManager.getInstance().isGuest()){
						startActivity(new Intent(PrisComicActivity.this, LoginCollectionActivity.class));
					}else if(mSubscribe.isBookLive() && mSubscribe.getBookVip() == 1){
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							BrowserActivity.launch(PrisComicActivity.this, mSubscribe, null, 5,
									mBrowserListener, false);

						} else {
							BrowserActivity.launch(PrisComicActivity.this, mSubscribe, null, 5,
									mBrowserListener, true);

						}
						
					}
				}
				finish();
				
				
			}
		});
	}

	/**
	 * Copies the chapter's download fields into a task. onDownloadBookCatalog receives the outcome
	 * and matches it against mCurDownloadId. A null chapter sends an empty task.
	 */
	private void downloadChapter(ChapterInfo chapterInfo) {
		DownloadTask task = new DownloadTask();
		if (chapterInfo != null) {
			task.chapterId = chapterInfo.id;
			task.payState = chapterInfo.payState;
			task.price = chapterInfo.price;
			task.level = chapterInfo.level;
			task.contentType = chapterInfo.contentType;
			task.fileSize = chapterInfo.fileSize;
			task.sourceUrl = chapterInfo.sourceUrl;
		}
		Logger.debug(mLogTag, "start doComicDownload id=" + task.chapterId);
		PrisManager.getInstance().downloadComic(task, mSubscribe);

	}

	/**
	 * Builds a task carrying the chapter's title, parent, source, size and price fields together
	 * with the book id, for the purchase page.
	 */
	private DownloadTask buildDownloadTask(ChapterInfo chapterInfo,
			Subscribe subscribe) {

		DownloadTask task = new DownloadTask();
		task.title = chapterInfo.title;
		task.parentId = chapterInfo.parentId;
		task.bookId = subscribe.getId();
		task.chapterId = chapterInfo.id;
		task.sourceUrl = chapterInfo.sourceUrl;
		task.fileSize = chapterInfo.fileSize;
		task.contentType = chapterInfo.contentType;
		task.level = chapterInfo.level;
		task.price = chapterInfo.price;
		task.payState = chapterInfo.payState;
		return task;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return unlocks chapter loading. Request codes 101 and 102 mark the book unsubscribed
		// pending a refresh and reopen the purchase page for a charge item. Code 103 starts the
		// subscribe refresh directly.
		mIsLoading = false;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 101:
			case 102:
				mNeedSubscribeRefresh = true;
				mSubscribe.setSubscribed(false);
				setSubscribedUi(false);
				if (mComicPager != null) {
					ChapterItem item = mComicPager.getCurrentItem();
					if (item.chapterInfo != null) {
						final DownloadTask task = buildDownloadTask(item.chapterInfo,
								mSubscribe);
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							BrowserActivity.launch(this, mSubscribe, task, 5,
									mBrowserListener, false);

						} else {
							BrowserActivity.launch(this, mSubscribe, task, 5,
									mBrowserListener, true);

						}
					}
				}
				break;
			case 103:
				mNeedSubscribeRefresh = true;
				mSubscribe.setSubscribed(false);
				setSubscribedUi(false);
				refreshSubscribeState();
				break;
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggleMenu();
			return true;
		}

		// Back first closes open bars or menus, and only exits through onBackPressedAction when
		// nothing is showing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mTopBar.getVisibility() != View.VISIBLE
					&& mBottomMenu.getVisibility() != View.VISIBLE) {
				onBackPressedAction();
				return true;

			} else {
				toggleMenu();
				return true;
			}
		}
		// When volume paging is on, the bars are hidden and the key turns the page without
		// reaching the system volume.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (mVolumeKeyPage) {
				if (mTopBar.getVisibility() == View.VISIBLE)
					toggleMenu();
				if (mComicPager != null) {
					mComicPager.pagePrevious();
				}
				return true;
			}
		}

		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (mVolumeKeyPage) {
				if (mTopBar.getVisibility() == View.VISIBLE)
					toggleMenu();
				if (mComicPager != null) {
					mComicPager.pageNext();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The matching key-up events are consumed too, so the system never sees half of a volume
		// key press.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			if(mVolumeKeyPage){
				return true;
			}
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			if(mVolumeKeyPage){
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	public void refreshSubscribeState() {
		// After a purchase, subscribing waits for the payment check: it subscribes now if the
		// check has arrived, or else sets mPendingSubscribe so onCheckPayment subscribes. Without
		// a pending refresh it subscribes directly. Each path starts at most one request at a
		// time.
		if (mNeedSubscribeRefresh) {
			if (mSubscribeFetched) {
				if (mSubscribeRequestId == -1) {
					mSubscribeRequestId = PrisManager.getInstance().subscribe(
							mSubscribe);
					showLoadingDialog();

				}
			} else {
				mPendingSubscribe = true;
				showLoadingDialog();
			}
		} else {
			if (mSubscribeRequestId == -1) {
				mSubscribeRequestId = PrisManager.getInstance().subscribe(
						mSubscribe);
				showLoadingDialog();

			}
		}
	}

	/**
	 * The dialog cannot be cancelled by the user. dismissLoadingDialog, called from the subscribe
	 * and refresh callbacks, is the only way it closes.
	 */
	public void showLoadingDialog() {
		mLoadingDialog = LoadingDialog.create(this);
		mLoadingDialog.setMessage(getString(R.string.show_dialog_loading_text));
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.show();
	}

	public void dismissLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	/**
	 * A fresh BookReader picks up the new payment and catalog state, and a new pager opens
	 * mChapterId at mChapterIndex.
	 */
	private void reloadCurrentChapter() {
		mLoadingView.setVisibility(View.VISIBLE);
		if (mComicPager != null) {
			mComicPager.release();
			mComicPager = null;
		}
		mBook = new BookReader(mSubscribe);
		loadChapter(mChapterId, 0);
	}

	@Override
	public void resetScreenTimeout() {
		// Only active with the keep-screen-on setting. Each action pushes the ten-minute timeout
		// back and reapplies the flag if it was already cleared.
		if (!mKeepScreenOn) {
			return;
		}
		mHandler.removeCallbacks(mRestoreScreenRunnable);
		mHandler.postDelayed(mRestoreScreenRunnable, 600000l);
		if (!mScreenFlagSet) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			getWindow().setAttributes(attrs);
			mScreenFlagSet = true;
		}
	}

	/**
	 * Supplies the four menu cells from mMenuIcons and mMenuTitles. clearContext is called in
	 * onDestroy to drop the context reference.
	 */
	class GridAdapter extends BaseAdapter {

		Context mContext;

		public GridAdapter(Context context) {
			mContext = context;
		}

		public void clearContext() {
			mContext = null;
		}

		@Override
		public int getCount() {

			return mMenuIcons.size();
		}

		@Override
		public Object getItem(int position) {

			return mMenuIcons.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {

			MenuHolder holder = null;

			// Rows are inflated once and reused through the holder tag. The title is re-read on
			// each call, so the flipped orientation label appears after notifyDataSetChanged.
			if (contentView == null) {
				LayoutInflater mInflater = LayoutInflater.from(PrisComicActivity.this);
				contentView = mInflater.inflate(R.layout.book_menu_item_black,
						null);
				holder = new MenuHolder();
				holder.icon = (ImageView) contentView.findViewById(android.support.design.R.id.icon);
				holder.label = (TextView) contentView.findViewById(R.id.label);

				contentView.setTag(holder);
			} else {
				holder = (MenuHolder) contentView.getTag();
			}

			holder.label.setText(mMenuTitles[position]);
			holder.label
					.setTextColor(getResources()
							.getColor(
									R.color.read_book_grid_view_text_color_black));

			holder.icon.setImageResource(mMenuIcons.get(position));
			contentView.setBackgroundDrawable(null);

			return contentView;
		}

		class MenuHolder {
			public ImageView icon;
			public TextView label;
		}
	}
}
