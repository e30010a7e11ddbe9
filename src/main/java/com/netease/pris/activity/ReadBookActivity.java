package com.netease.pris.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.netease.ad.document.AdItem;
import com.netease.common.util.ErrorPrompt;
import com.netease.common.util.TimeFormatter;
import com.netease.common.util.Toaster;
import com.netease.config.ReadSettings;
import com.netease.file.FileRef;
import com.netease.framework.BaseActivity;
import com.netease.library.ui.readbook.adapter.ChapterTitleAdapter;
import com.netease.library.ui.readbook.view.SlideSelectView;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.ConfirmDialog;
import com.netease.pris.activity.dialog.LoadingDialog;
import com.netease.pris.activity.view.AnimatedHintView;
import com.netease.pris.activity.view.BookFollowAuthorView;
import com.netease.pris.activity.view.BookImageListener;
import com.netease.pris.activity.view.BookImageView;
import com.netease.pris.activity.view.BookMenuView;
import com.netease.pris.activity.view.BookPageView;
import com.netease.pris.activity.view.BookTocView;
import com.netease.pris.activity.view.CustomSeekBar;
import com.netease.pris.activity.view.DataTask;
import com.netease.pris.activity.view.GetGoldView;
import com.netease.pris.activity.view.NeteaseRadioButton;
import com.netease.pris.activity.view.NeteaseRadioGroup;
import com.netease.pris.activity.view.ReadRelativeLayout;
import com.netease.pris.activity.view.ReaderBroadcast;
import com.netease.pris.activity.view.ShareDialog;
import com.netease.pris.activity.view.TtsController;
import com.netease.pris.app.PrisApp;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.atom.data.PrisTranslation;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.FileOpenHandler;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.message.MessageSender;
import com.netease.pris.msgcenter.MsgCenter;
import com.netease.pris.offline.OfflineCallback;
import com.netease.pris.protocol.ProtocolUrls;
import com.netease.pris.share.ShareManager;
import com.netease.pris.social.SocialShareHelper;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.social.data.AppUserFriendFollowInfo;
import com.netease.pris.social.data.BookCapacity;
import com.netease.pris.util.ShareTextUtil;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.yxapi.YXEntryActivity;
import com.netease.social.activity.GuysPickActivity;
import com.netease.social.activity.SocialShareActivity;
import java.util.LinkedList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ReadBookActivity extends BaseActivity implements View.OnClickListener,
		BookFollowAuthorView.AuthorFollowListener, ReadRelativeLayout.ReadLayoutListener,
		MsgCenter.MsgCenterListener {

	/**
	 * Sleep timer for speech playback. When it runs out, speech is paused and the timer is reset,
	 * so reading aloud stops without the user touching anything.
	 */
	class ReadTimer extends CountDownTimer {
		public ReadTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			pauseSpeech();
			resetSleepTimer();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The countdown label may not be bound yet. In that case a tick is dropped and the
			// timer keeps running, so the next tick can still show the remaining time.
			if (countdownText != null) {
				countdownText.setText("" + TimeFormatter.formatDuration(millisUntilFinished));
			}
		}
	}

	/**
	 * Hands a book's local path to whatever activity handles ACTION_VIEW for text/html. Both
	 * capability checks return 0 for every type and url.
	 */
	public static class BookFileOpener implements FileOpenHandler {

		@Override
		public void openBookInViewer(Context context, MimeType type,
				MimeType subType, String url, Intent openData) {

			// Precondition: openData must carry a Subscribe under "extra_subscribe". Without it
			// getParcelableExtra returns null and getBookPath throws a NullPointerException.
			String bookDir = ((Subscribe) openData.getParcelableExtra("extra_subscribe")).getBookPath();
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("file://" + bookDir);
			intent.setDataAndType(uri, "text/html");
			// Throws ActivityNotFoundException when no installed app handles this data and type.
			context.startActivity(intent);
		}

		@Override
		public int canHandle(Context context, MimeType type,
				String url) {
			// Returns 0 no matter what the context, type or url is.
			return 0;
		}

		@Override
		public int canHandleFallback(Context context, MimeType type,
				String url) {
			return 0;
		}

	}

	BookMenuView bookMenuView;
	PrisTranslation translation;
	String bookFilePath;
	private Subscribe subscribe;
	private MimeType mimeType;
	private MimeType subMimeType;
	private String extType;
	private boolean isBookReady;
	private ReadRelativeLayout readLayout;
	private BookPageView pageView;
	private BookImageView imageView;
	private BookTocView tocView;
	private View touchInterceptor;
	private View topBar;
	private View buyBar;
	private View stateHintContainer;
	private View gridContainer;
	private View chapterContainer;
	private View menuPanel;
	private TextView menuItem1Label;
	private ImageView menuItem1Arrow;
	private View menuSplit1;
	private View brightnessRow;
	private TextView brightnessText;
	private ImageView autoBuyIcon;
	private View brightnessRowTwo;
	private View followHint;
	private TextView menuItem4Label;
	private ImageView firstCheckboxImage;
	private View fontPanel2;
	private View bookmarkMenu;
	private TextView autoBuyLabel;
	private ImageView closeToneIcon;
	private View closeToneRow;
	private TextView menuItem10Label;
	private ImageView listenIcon;
	private View listenRow;
	private View menuSplit4;
	private TextView chapterText;
	private ImageView bookmarkIcon;
	private View menuSplit5;
	private View menuSplit6;
	private TextView progressText;
	private View chapterContainer2;
	private GetGoldView goldView;
	private TranslateAnimation menuSlideIn;
	private TranslateAnimation menuSlideOut;
	private TranslateAnimation bottomInAnim;
	private TranslateAnimation bottomOutAnim;
	private AlphaAnimation fadeInAnimation;
	private AlphaAnimation fadeOutAnimation;
	private TranslateAnimation footerInAnim;
	private TranslateAnimation footerOutAnim;
	private TranslateAnimation rightSlideIn;
	private TranslateAnimation rightSlideOut;
	private TranslateAnimation leftSlideIn;
	private TranslateAnimation leftSlideOut;
	private TranslateAnimation slideFromBottomFast;
	private AlphaAnimation bookmarkFadeInAnim;
	private AlphaAnimation bookmarkFadeOutAnim;
	private TranslateAnimation bookmarkSlideInAnim;
	private TranslateAnimation bookmarkSlideOutAnim;
	private TranslateAnimation bookmarkShowAnim;
	private TranslateAnimation bookmarkHideAnim;
	private TranslateAnimation coverShowAnim;
	private TranslateAnimation coverHideAnim;
	private AdItem adItem;
	private View summaryView;
	private TextView pageText;
	private View sliderRow;
	private Button tabLeftButton;
	private Button tabMiddleButton;
	private TextView progressLabel;
	private View overlayView;
	private TextView progressValue;
	private Button tabRightButton;
	private Button fontSmallButton;
	private Button fontLargeButton;
	private CustomSeekBar progressSeekBar;
	private Intent lockScreenIntent;
	private View bookmarkMenuBackdrop;
	private View bookmarkMenuContainer;
	private View bookmarkMenuContent;
	private View bookmarkMenuClose;
	private TextView indexSubTitle;
	private TextView bookmarkContent;
	private Button bookmarkButton;
	private View coverLayout;
	private View coverCloseArea;
	private ImageView coverImageView;
	private GifImageView coverGif;
	private ImageView bookmarkIcon2;
	private View menuSplit7;
	private View menuSplit8;
	private TextView brightnessTitle;
	private ImageView bookmarkIcon3;
	private View menuItem10;
	private View menuItem10Views;
	private TextView menuItem10Label2;
	private View menuBottomDivider;
	private View nightContainer;
	private TextView nightLabel;
	private ImageView bookmarkIcon4;
	private Button bookmarkMenuButton;
	private View brightnessPanel;
	private TextView brightnessValue;
	private SeekBar brightnessSeekBar;
	private Drawable brightnessThumb;
	private Button catalogTopButton;
	private View fontPanel;
	private TextView fontSizeLabel;
	private TextView fontSizeValue;
	private TextView bookmarkMenuTitle;
	private TextView bookmarkMenuHint;
	private TextView hintLabel;
	private TextView brightnessLabel2;
	private ImageView batteryIcon;
	private ImageView bookMenuCover;
	private TextView batteryText;
	private BroadcastReceiver batteryReceiver;
	private IntentFilter batteryFilter;
	private View bottomPanel;
	private GridView gridMenu;
	private ReadMenuAdapter menuAdapter;
	private BookMark bookMark;
	private LoadingDialog loadingDialog;
	private String[] coverUrls;
	private String bigCoverPath;
	private String authorText;
	private Bitmap coverBitmap;
	private FileRef backgroundFile;
	private TextView titleText;
	private View backButton;
	private ViewConfiguration viewConfig;
	private TextView cloudLabel;
	private TextView cloudButton;
	private View bookmarkAddButton;
	private ViewStub guideStub;
	private View guideView;
	private ImageView backIcon;
	private View brightnessIcon;
	private ImageView backgroundImage;
	private View adContainer;
	private ImageView adView;
	private View adCloseView;
	private TextView addShelfButton;
	private View matrixContainer;
	private ImageView bookmarkCoverIcon;
	private TextView bookMenuTitle;
	AnimatedHintView hintView;
	private NeteaseRadioButton radioButton1;
	private NeteaseRadioButton radioButton2;
	private NeteaseRadioButton radioButton3;
	private NeteaseRadioButton radioButton4;
	private RecyclerView chapterList;
	private ChapterTitleAdapter chapterTitleAdapter;
	private List<String> chapterTitles;
	private AudioManager audioManager;
	private ComponentName audioComponent;
	private String pendingShareId;
	private int bookType;
	private ConfirmDialog autoBuyDialog;
	private ConfirmDialog downloadDialog;
	private ConfirmDialog exitDialog;
	private long startTime;
	private long accumulatedTime;
	private boolean exitingBook;
	private BookFollowAuthorView followAuthorView;
	private TranslateAnimation followSlideIn;
	private TranslateAnimation followSlideOut;
	private String authorUid;
	private ReadTimer countdownTimer;
	private View matrixFooter;
	private TextView matrixTitle;
	private TextView matrixSubtitle;
	private SlideSelectView slideSelectView;
	private View countdownPanel;
	private TextView countdownLabel;
	private TextView countdownHint;
	private TextView countdownText;
	private View radioContainer;
	private NeteaseRadioGroup radioGroup;
	DataTask dataTask;
	ShareDialog shareDialog;
	LinkedList<Integer> history;
	ReaderBroadcast actionListener;
	boolean isFirstLayout;
	boolean hasResumed;
	ImageView leftIcon;
	ImageView rightIcon;
	TtsController ttsController;
	private boolean menuInitialized = false;
	private boolean firstShow = true;
	private boolean receiverRegistered = false;
	private boolean bookmarkMenuAnimating = false;
	private boolean bookmarkMenuShown = false;
	private int coverWidth = 0;
	private int coverHeight = 0;
	private int baseHeight = 0;
	public int bottomSafeHeight = 0;
	private int[] menuIconIds = {
			R.drawable.book_setup_ic_catalog, R.drawable.book_setup_ic_setup,
			R.drawable.book_setup_ic_night, R.drawable.book_setup_ic_more };
	/**
	 * Kept parallel to menuIconIds. Index i of both arrays describes the same grid cell, so both
	 * must keep the same length and order.
	 */
	private int[] iconLabelIds = { 2131558858, 2131558869, 2131558863, 2131558862 };
	private boolean menuGridReady = false;
	boolean isMenuShowing = false;
	boolean isMenuAnimating = false;
	/**
	 * Each request id field holds -1 while nothing is pending. Callbacks compare their task id
	 * against these fields, so results for other or stale requests are ignored.
	 */
	private int accessRequestId = -1;
	private int balanceRequestId = -1;
	private int accessTimesRequestId = -1;
	private int autoBuyRequestId = -1;
	private int countdownMinutes = -1;
	private int pendingBuyRequestId = -1;
	private int currentSpeechIndex = -1;
	private int currentMenu = -1;
	private int pendingCommentId = -1;
	private int pendingPromptId = -1;
	private boolean coverShown = false;
	private boolean coverAnimating = false;
	private int retryCount = 0;
	private boolean followViewShown = false;
	private boolean followViewAnimating = false;
	private int bookmarkRequestId = -1;
	private int syncRequestId = -1;
	private int authorFollowState = -1;
	/**
	 * The listener removes itself before starting the hide animation. A second tap during the
	 * animation therefore cannot start another hide.
	 */
	View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			coverCloseArea.setOnClickListener(null);
			hideCoverWithAnimation();
		}
	};

	/**
	 * Read status is reported only when the returned id equals the id from the last shareBook
	 * call. A null on either side never matches. The overload that takes a message is ignored.
	 */
	WXEntryActivity.WxEntryListener wxEntryListener = new WXEntryActivity.WxEntryListener() {
		@Override
		public void onShareResult(String shareId) {
			if (pendingShareId != null && shareId != null
					&& pendingShareId.equals(shareId)) {
				reportReadStatus();
			}
		}

		@Override
		public void onShareResult(String shareId, String message) {
		}
	};

	ShareEntryActivity.ShareEntryListener shareEntryListener = new ShareEntryActivity.ShareEntryListener() {
		@Override
		public void onShareResult(String shareId) {
			if (pendingShareId != null && shareId != null
					&& pendingShareId.equals(shareId)) {
				reportReadStatus();
			}
		}

		@Override
		public void onShareResult(String shareId, String message) {
		}
	};

	YXEntryActivity.YxEntryListener yxEntryListener = new YXEntryActivity.YxEntryListener() {
		@Override
		public void onShareResult(String shareId) {
			if (pendingShareId != null && shareId != null
					&& pendingShareId.equals(shareId)) {
				reportReadStatus();
			}
		}

		@Override
		public void onShareResult(String shareId, String message) {
		}
	};

	/**
	 * Unlike the entry listeners, this reports on every success without checking any share id.
	 */
	private ShareManager.ShareCallback shareCallback = new ShareManager.ShareCallback() {
		@Override
		public void onSuccess() {
			reportReadStatus();
		}

		@Override
		public void onFailure(String message) {
		}
	};

	/**
	 * Maps each share menu option to a platform code or a launch. bookType keeps the code of the
	 * last share channel used, and the same code is passed to reportChapterAction.
	 */
	ReaderBroadcast.ReaderBroadcastListener shareMenuListener = new ReaderBroadcast.ReaderBroadcastListener() {
		@Override
		public void onOptionA() {
		}

		@Override
		public void onOptionH() {
			shareToPlatform(3);
		}

		@Override
		public void onOptionE() {
			shareToPlatform(2);
		}

		@Override
		public void onOptionK() {
			shareToPlatform(1);
		}

		@Override
		public void onOptionF() {
			shareToPlatform(4);
		}

		@Override
		public void onOptionQ() {
			shareToPlatform(6);
		}

		@Override
		public void onOptionO() {
			shareToPlatform(7);
		}

		@Override
		public void onOptionI() {
			shareToPlatform(5);
		}

		@Override
		public void onOptionJ() {
			bookType = 8;
			shareBook(true, subscribe, 2, 0);
			reportChapterAction(8);
		}

		@Override
		public void onOptionR() {
			SocialShareActivity.launch(ReadBookActivity.this, null, null,
					subscribe, "BookBody");
		}

		@Override
		public void onOptionG() {
			GuysPickActivity.launch(ReadBookActivity.this, null,
					subscribe, "BookBody");
		}

		@Override
		public void onOptionN() {
		}

		@Override
		public void onOptionM() {
		}

		@Override
		public void onOptionB() {
		}

		@Override
		public void onOptionC() {
			if (subscribe != null) {
				// The returned id is stored so the WX, YX and share entry listeners can match the
				// share result to this request. Options J, V and W leave pendingShareId unchanged.
				pendingShareId = shareBook(false,
						subscribe, 4, 0);
				bookType = 32;
				reportChapterAction(32);
			}
		}

		@Override
		public void onOptionD() {
			if (subscribe != null) {
				pendingShareId = shareBook(false,
						subscribe, 0, 0);
				bookType = 15;
				reportChapterAction(15);
			}
		}

		@Override
		public void onOptionP() {
			if (subscribe != null) {
				pendingShareId = shareBook(true,
						subscribe, 0, 0);
				bookType = 16;
				reportChapterAction(16);
			}
		}

		@Override
		public void onOptionL() {
			if (subscribe != null) {
				// The share text is the book's share text, a single space, and the book url.
				String text = ShareTextUtil.getShareText(subscribe, 24) + " "
						+ ProtocolUrls.getBookUrl(subscribe);
				// The message title is a string resource followed by the book title.
				String title = getString(2131558497)
						+ subscribe.getTitle();
				// Nothing is stored in pendingShareId here, so this message share is only reported
				// through reportChapterAction.
				MessageSender.send(ReadBookActivity.this, title, text);
				reportChapterAction(24);
			}
		}

		@Override
		public void onOptionS() {
			if (subscribe != null) {
				pendingShareId = shareBook(false,
						subscribe, 1, 0);
				bookType = 27;
				reportChapterAction(27);
			}
		}

		@Override
		public void onOptionT() {
			if (subscribe != null) {
				pendingShareId = shareBook(true,
						subscribe, 1, 1);
				bookType = 28;
				reportChapterAction(28);
			}
		}

		@Override
		public void onOptionU() {
		}

		@Override
		public void onOptionV() {
			if (subscribe != null) {
				shareBook(false, subscribe, 1, 2);
				reportChapterAction(29);
			}
		}

		@Override
		public void onOptionW() {
			bookType = 14;
			shareBook(false, subscribe, 2, 0);
			reportChapterAction(14);
		}
	};

	/**
	 * Created while the activity is constructed, so it posts to the main thread's looper.
	 */
	private Handler uiHandler = new Handler();
	boolean brightnessChanged = false;
	boolean fontChanged = false;
	boolean themeChanged = false;
	boolean layoutChanged = false;

	BookImageListener bookPageListener = new BookImageListener() {
		@Override
		public void showImage(Rect rect, String url, String title,
				boolean hd) {
			imageView.setVisibility(View.VISIBLE);
			imageView.showImage(rect, url, title, hd);
		}
	};

	OfflineCallback offlineListener = new OfflineCallback() {
		@Override
		public int onResult(int id, Object param) {
			// Only result id 2 (unsubscribe) and id 7 (subscribe) are acted on. Other ids fall
			// through. The callback always returns 0.
			switch (id) {
			case 2:
				onUnsubscribeResult(param);
				break;
			case 7:
				onSubscribeResult(param);
				break;
			default:
				break;
			}
			return 0;
		}
	};

	SocialShareHelper socialListener = new SocialShareHelper() {
		@Override
		public void onCapacity(int taskId, BookCapacity capacityInfo) {
			// Writes to a static field on another activity, so the value is shared by every
			// instance and outlives this screen. capacityInfo must not be null.
			SynchronizeLocalBookToCloudActivity.bookCapacity = capacityInfo.getCapacity();
		}

		@Override
		public void onSyncResult(int taskId, int result, String message) {
		}

		@Override
		public void onCommentFailed(int taskId, int subCode, String message) {
			// Only sub-code 10002 changes the UI: it shows the cloud button and a toast. All other
			// sub-codes fail silently.
			switch (subCode) {
			case 10002:
				cloudButton.setVisibility(View.VISIBLE);
				Toaster.show(ReadBookActivity.this, 2131558712);
				break;
			default:
				break;
			}
		}

		@Override
		public void onCommentSuccess(int taskId, AppUserCommentInfo commentInfo,
				AppPromptInfo promptInfo, boolean vipPost) {
			// pendingCommentId and pendingPromptId tell two kinds of post apart. Each id is reset
			// to -1 before toasting, so a repeated callback for the same task does nothing.
			if (pendingCommentId == taskId) {
				pendingCommentId = -1;
				if (promptInfo != null) {
					// A prompt sent with the result takes precedence over the default string. It
					// is shown through the application context rather than the activity.
					Toaster.show(PrisApp.getInstance(), promptInfo);
				} else {
					Toaster.show(ReadBookActivity.this, 2131558882);
				}
				// Each successful post raises the access count by one, e.g. 5 becomes 6, and the
				// displayed count is refreshed from the new value.
				subscribe.setAccessTimes(subscribe.getAccessTimes() + 1);
				updateCommentCount(subscribe.getAccessTimes());
			} else if (pendingPromptId == taskId) {
				pendingPromptId = -1;
				if (promptInfo != null) {
					Toaster.show(PrisApp.getInstance(), promptInfo);
				} else {
					Toaster.show(ReadBookActivity.this, 2131558466);
				}
				// Only the prompt branch notifies the shelf. The comment branch just updates the
				// count.
				ReadSettings.notifyShelfChanged(null);
				subscribe.setAccessTimes(subscribe.getAccessTimes() + 1);
				updateCommentCount(subscribe.getAccessTimes());
			}
		}

		@Override
		public void onCommentError(int taskId, int code, String error,
				boolean reply) {
			// Errors follow the same matching as successes. An error for an unknown task id shows
			// nothing.
			if (pendingCommentId == taskId) {
				pendingCommentId = -1;
				ErrorPrompt.show(ReadBookActivity.this, code, error);
			} else if (pendingPromptId == taskId) {
				pendingPromptId = -1;
				ErrorPrompt.show(ReadBookActivity.this, code, error);
			}
		}

		@Override
		public void onFollowSuccess(int requestId, AppUserFriendFollowInfo info) {
			// authorFollowState holds the id of the pending follow request, not a state value.
			// Only the response to that request is handled.
			if (authorFollowState == requestId) {
				authorFollowState = -1;
				Toaster.show(ReadBookActivity.this, getString(2131559227));
				// After a successful follow, the follow-author prompt is disabled for the rest of
				// the book session and the view is hidden with animation.
				BookSession.getInstance().setFollowAuthorEnabled(false);
				hideFollowAuthorAnimated();
			}
		}

		@Override
		public void onFollowError(int requestId, String source, int code,
				String message) {
			// A failed follow clears the pending id, so the user can try again. It leaves the
			// follow view and the session flag unchanged.
			if (authorFollowState == requestId) {
				authorFollowState = -1;
				Toaster.show(ReadBookActivity.this, getString(2131559226));
			}
		}
	};
}
