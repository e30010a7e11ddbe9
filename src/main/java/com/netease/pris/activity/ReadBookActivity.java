/*
 * Hosts the book reader. onCreate takes the book (a Subscribe plus its mime types) from saved
 * state, from the intent or from a routed BookEntity. It publishes the book into the BookModel
 * singleton, opens it into BookPageView through BookManagerProvider, and builds the top, buy,
 * bottom, settings, more, speech and ad-cover panels. Page-centre taps and the menu key run
 * toggleMenu, which animates those panels and switches full screen on or off. Server requests go
 * through PRISAPI and SocialService; each pending request's id sits in an int field that is -1
 * when idle, and a callback acts only on a matching id and then resets it. onPause keeps the
 * reading place, and onDestroy reports the read time and removes the listeners.
 */
package com.netease.pris.activity;

import android.content.BroadcastReceiver;
import com.alibaba.android.arouter.facade.annotation.Route;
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
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.netease.ad.document.AdItem;
import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.TimeUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.config.ReadSettings;
import com.netease.config.PrefConfig;
import com.netease.framework.BaseActivity;
import com.netease.library.ui.readbook.adapter.ChapterTitleAdapter;
import com.netease.library.ui.readbook.view.SlideSelectView;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.ConfirmDialog;
import com.netease.pris.activity.dialog.LoadingDialog;
import com.netease.pris.activity.view.DropGoldsView;
import com.netease.pris.activity.view.BookFollowAuthorView;
import com.netease.pris.activity.view.BookImageView;
import com.netease.pris.activity.view.BookPopupMenuView;
import com.cydanex.commonreader.BookOpenUnFinishedException;
import com.cydanex.commonreader.IActionListener;
import com.cydanex.commonreader.view.BookPageView;
import com.netease.pris.activity.view.BookTocView;
import com.netease.pris.activity.view.CustomSeekBar;
import com.netease.pris.activity.view.EasyEyeChooseViewControl;
import com.netease.pris.activity.view.EasyEyePromptViewControl;
import com.netease.pris.activity.view.GetGoldView;
import com.netease.pris.activity.view.NeteaseRadioButton;
import com.netease.pris.activity.view.NeteaseRadioGroup;
import com.netease.pris.activity.view.ReadNoteHelper;
import com.netease.pris.activity.view.ReadRelativeLayout;
import com.netease.pris.activity.view.ShareListsMenu;
import com.netease.pris.app.PrisApp;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.atom.data.PrisTranslation;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.ILaunch;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookModel;
import com.netease.bookparser.book.model.MimeType;
import com.netease.pris.msgcenter.MsgCenter;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.social.data.AppUserFriendFollowInfo;
import com.netease.pris.social.data.BookCapacity;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.yxapi.YXEntryActivity;
import com.netease.social.activity.GuysPickActivity;
import com.netease.social.activity.SocialShareActivity;
import java.util.LinkedList;
import java.util.List;
import pl.droidsonroids.gif.GifImageView;
import android.text.TextUtils;
import android.view.WindowManager;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.data.Balance;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.protocol.PRISDocument;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import com.iflytek.cloud.SpeechUtility;
import com.netease.Log.AppLog;
import com.netease.activity.util.ContextUtil;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.framework.SkinManager;
import com.netease.library.ui.readbook.LockScreenService;
import com.netease.library.ui.readbook.MediaButtonReceiver;
import com.netease.library.ui.readbook.TtsSpeakHelp;
import com.cydanex.commonreader.view.OnClickBookImageListener;
import com.cydanex.commonreader.ImageInfo;
import com.netease.pris.book.manager.BookManagerProvider;
import com.netease.pris.social.SocialService;
import de.greenrobot.event.EventBus;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.netease.library.ui.readbook.adapter.SpeakerAdapter;
import com.netease.pris.atom.SubCenterCategory;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import com.netease.pris.book.model.BookState;
import com.netease.pris.database.ManagerBook;
import com.netease.service.account.AccountManager;
import android.os.Build;
import android.widget.AbsSeekBar;
import java.lang.reflect.Field;
import android.view.KeyEvent;
import android.view.ViewGroup;
import com.netease.pris.atom.data.ReadBookDuration;
import com.netease.pris.util.AndroidUtil;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import com.netease.pris.apshare.APShareUtil;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.DataReadBookFatten;
import com.netease.pris.book.model.BookUpload;
import com.netease.pris.plgin.cmcc.CmccPluginImpl;
import com.netease.pris.database.ManagerReadHistory;
import com.netease.pris.qq.QQShareUtil;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.util.Util;
import com.netease.pris.wxapi.WXShareUtil;
import com.netease.pris.yxapi.YXShareUtil;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.view.MotionEvent;
import android.app.Activity;
import com.netease.pris.activity.view.BookShortcutHelp;
import com.netease.pris.book.model.BookBaoYue;
import com.netease.pris.database.ManagerTmpSubscribe;
import android.view.animation.ScaleAnimation;
import com.netease.library.ui.readbook.event.BookChangedEvent;
import com.netease.library.ui.readbook.event.SpeechControlEvent;
import com.netease.library.ui.readbook.event.SpeechStateEvent;
import com.netease.library.ui.readbook.event.SpeechStopEvent;
import com.netease.social.activity.UserHomePageActivity;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import com.netease.pms.PluginCallback;
import com.netease.pris.plgin.PluginManagerCenter;
import com.netease.readbook.manager.ReadBookManager;
import com.netease.readbook.model.BookEntity;
import com.netease.pris.communication.model.bookShelf.BookStartPosition;
import com.cydanex.commonreader.BookProgress;
import com.netease.bookshelf.eventbus.ManagerShelfEventBus;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.cydanex.commonreader.book.model.PrisTextLine;
import com.cydanex.commonreader.book.model.BookNote;
import com.cydanex.commonreader.book.model.PositionInfo;
import com.netease.library.ui.payment.BookBuyActivity;
import com.netease.service.pris.v4.PRISBookSecondState;
import com.netease.pris.util.FwdShareStringUtil;
import com.netease.pris.protocol.ProtocolUtil;
import com.netease.pris.share.ShareMenuUtil;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.ad.PrisAdManager;
import com.netease.pris.fragments.SubActionUtils;
import com.netease.image.ImageManager;
import com.netease.file.StoreFile;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.util.EnctryUtil;
import com.netease.image.ImageUtilities;
import com.netease.service.pris.v4.BroadcastData;
import com.netease.activity.util.ContextUtil;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.Util;
import com.netease.service.pris.PRISService;
import com.netease.activity.util.TimeUtil;

@Route(path = "/app/ReadBookNewActivity")
public class ReadBookActivity extends BaseActivity implements View.OnClickListener,
		BookFollowAuthorView.IFollowAuthorViewClickListener, ReadRelativeLayout.OnActionListener,
		MsgCenter.MsgCenterListener {

	/**
	 * Sleep timer for read-aloud. startSleepTimer creates it with 1000 ms ticks, and each tick
	 * shows the time left. When it runs out, speech is paused and the timer controls go back to
	 * their closed state; cancelSleepTimer stops it early.
	 */
	class ReadTimer extends CountDownTimer {
		public ReadTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// pauseSpeech stops the page speech and the lock-screen service and posts a
			// SpeechStopEvent of type 2. resetSleepTimer then clears the radio selection and the
			// label, so the next timer choice starts from nothing.
			pauseSpeech();
			resetSleepTimer();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (countdownText != null) {
				// formatMinuteSecond renders the remaining milliseconds, e.g. 125000 ms left shows
				// as two minutes five seconds. The null check covers the case where the label has
				// not been bound.
				countdownText.setText("" + TimeUtil.formatMinuteSecond(millisUntilFinished));
			}
		}
	}

	/**
	 * Launcher for HTML books. Instead of opening this reader, it hands the book's folder to
	 * whatever app handles text/html through an ACTION_VIEW intent.
	 */
	public static class LaunchReadHtml implements ILaunch {

		@Override
		public void launch(Context context, MimeType type,
				MimeType subType, String url, Intent openData) {

			// The book path comes from the Subscribe under extra_subscribe in the open data. If
			// that extra is missing, the cast yields null and the getBookPath call throws a
			// NullPointerException.
			String bookDir = ((Subscribe) openData.getParcelableExtra("extra_subscribe")).getBookPath();
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("file://" + bookDir);
			intent.setDataAndType(uri, "text/html");
			context.startActivity(intent);
		}

		/**
		 * Both handle checks return 0 for every input, so this launcher never claims a type by its
		 * own rating.
		 */
		public int canHandle(Context context, MimeType type,
				String url) {
			return 0;
		}

		public int canHandleFallback(Context context, MimeType type,
				String url) {
			return 0;
		}

	}

	/**
	 * The text-selection popup (translation and note menu). showTranslationMenu creates it and
	 * adds it to readLayout; hideTranslationMenu removes it and sets the field back to null. A
	 * non-null value means it is on screen.
	 */
	BookPopupMenuView bookMenuView;
	/**
	 * The last non-empty translation result, cached in onTranslationResult together with
	 * bookFilePath. showTranslationMenu reuses it when the same text is selected again, so no
	 * second lookup is needed.
	 */
	PrisTranslation translation;
	/**
	 * Holds the selected text that translation belongs to. onTranslationResult sets it from the
	 * menu's mark content, and getMarkContent returns it.
	 */
	String bookFilePath;
	/**
	 * The open book. It is replaced whole when a server reply, an upload result or a new intent
	 * brings a newer Subscribe, and every replacement is pushed into BookModel as well.
	 */
	private Subscribe subscribe;
	/**
	 * Saved in onSaveInstanceState and restored first in onCreate, together with subMimeType and
	 * extType, so a recreated reader opens the same content type.
	 */
	private MimeType mimeType;
	private MimeType subMimeType;
	private String extType;
	private boolean isBookReady;
	/**
	 * Root reading layout. It reports touches through OnActionListener (onTouchDown) and is the
	 * parent that the guide overlay, gold view, gold drop and selection popup are added to.
	 */
	private ReadRelativeLayout readLayout;
	private View touchInterceptor;
	/**
	 * Top bar with the back, comment and bookmark buttons. It slides down with topInAnimation and
	 * up with topOutAnimation whenever the menu opens or closes.
	 */
	private View topBar;
	/**
	 * Holds the add-to-shelf and cloud buttons and is shown with the top bar. Its top margin
	 * depends on whether the complete-book tip is showing above it.
	 */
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


	/**
	 * The same view as customSeekBar. applyNightTheme reskins the bar through this field, while
	 * the listeners and syncProgressBar use the other one.
	 */
	private CustomSeekBar progressSeekBar;
	/**
	 * Intent for LockScreenService, created in onCreate. resumeSpeech starts the service with it
	 * and stopSpeech stops it, so the lock-screen controls live only while speech runs.
	 */
	private Intent lockScreenIntent;
	private View bookmarkMenuBackdrop;
	private View bookmarkMenuContainer;
	private View bookmarkMenuContent;
	private View bookmarkMenuClose;
	private TextView indexSubTitle;
	private TextView bookmarkContent;
	private ImageView bookmarkButton;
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
	private BookMark bookMark;
	private LoadingDialog loadingDialog;
	/**
	 * The ad item's image URLs. Index 0 and index 1 are both read in loadBookCover, so an ad needs
	 * at least two.
	 */
	private String[] coverUrls;
	private String bigCoverPath;
	private String authorText;
	/**
	 * Cover bitmap decoded by CoverImageLoadTask. Every cover show method checks it, together with
	 * backgroundFile, before animating.
	 */
	private Bitmap coverBitmap;
	/**
	 * Cached file of the second ad image, set by CoverImageLoadTask. showCover loads it into
	 * coverGif by file URI.
	 */
	private StoreFile backgroundFile;
	private TextView titleText;
	private ImageView backButton;
	private ViewConfiguration viewConfig;
	private TextView cloudLabel;
	private TextView cloudButton;
	private ImageView bookmarkAddButton;
	private ViewStub guideStub;
	private View guideView;
	private ImageView backIcon;
	private ImageView backgroundImage;
	private View adContainer;
	private View adView;
	private View adCloseView;
	private TextView addShelfButton;
	private View matrixContainer;
	private ImageView bookmarkCoverIcon;
	private TextView bookMenuTitle;
	DropGoldsView hintView;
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
	EasyEyeChooseViewControl dataTask;
	EasyEyePromptViewControl shareDialog;
	/**
	 * Share menu entries, built once by getMenuItems and then reused for every later share popup.
	 */
	LinkedList<Integer> history;
	boolean isFirstLayout;
	boolean hasResumed;
	ImageView leftIcon;
	ImageView rightIcon;
	private boolean menuInitialized = false;
	private boolean firstShow = true;
	private boolean receiverRegistered = false;
	private boolean bookmarkMenuAnimating = false;
	private boolean bookmarkMenuShown = false;
	private int coverWidth = 0;
	private int coverHeight = 0;
	private int baseHeight = 0;
	public int bottomSafeHeight = 0;
	/**
	 * The drawable for each bottom-grid cell. The grid click handler switches on these ids, so
	 * swapping the day and night drawables also decides which case handles a cell. Index 2 holds
	 * the day/night toggle icon.
	 */
	private int[] menuIconIds = {
			R.drawable.book_setup_ic_catalog, R.drawable.book_setup_ic_setup,
			R.drawable.book_setup_ic_night, R.drawable.book_setup_ic_more };
	/**
	 * The label for each grid cell, aligned by index with menuIconIds. Only index 2 changes,
	 * flipping between the night and day labels as the mode flips.
	 */
	private int[] iconLabelIds = { R.string.read_book_menu_catalog, R.string.read_book_menu_setting, R.string.read_book_menu_night, R.string.read_book_menu_more };
	private boolean menuGridReady = false;
	boolean isMenuShowing = false;
	boolean isMenuAnimating = false;
	/**
	 * Id of the pending full second-state load from refreshBookState2 or refreshBookAccess.
	 * onSubscribeLoaded applies the reply and onTextLiked clears the id on error.
	 */
	private int accessRequestId = -1;
	/**
	 * Id of the pending balance load. onBalanceLoaded stores the balance in BookModel when this id
	 * matches.
	 */
	private int balanceRequestId = -1;
	/**
	 * Id of the count-only second-state load from refreshBookCount. Its reply only refreshes the
	 * comment count.
	 */
	private int accessTimesRequestId = -1;
	/**
	 * Id of the pending auto-buy toggle from requestAutoBuy. While it is set, further toggles are
	 * refused.
	 */
	private int autoBuyRequestId = -1;
	private int countdownMinutes = -1;
	private int pendingBuyRequestId = -1;
	private int currentSpeechIndex = -1;
	private int currentMenu = -1;
	/**
	 * Id of the comment created from a note remark (result 106). socialListener shows its result
	 * and bumps the local count.
	 */
	private int pendingCommentId = -1;
	/**
	 * Id of the comment created from the comment screen (result 112), tracked separately so that
	 * its success can also notify the shelf.
	 */
	private int pendingPromptId = -1;
	/**
	 * Set when the ad cover's show animation has finished and the close area is armed again;
	 * hideCoverWithAnimation clears it.
	 */
	private boolean coverShown = false;
	/**
	 * True from the start of any cover show until its hide completes. isAnimating exposes it to
	 * callers.
	 */
	private boolean coverAnimating = false;
	private int retryCount = 0;
	private boolean followViewShown = false;
	private boolean followViewAnimating = false;
	private int bookmarkRequestId = -1;
	private int syncRequestId = -1;
	/**
	 * Holds the pending follow-user request id from loadFollowState, not a follow state; it is -1
	 * when no follow is in flight.
	 */
	private int authorFollowState = -1;
	/**
	 * Removes itself from the close area before hiding, so a second tap during the hide animation
	 * does nothing. showCoverPanel attaches it again when its show animation ends.
	 */
	View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			coverCloseArea.setOnClickListener(null);
			hideCoverWithAnimation();
		}
	};

	/**
	 * Share results from the WX entry activity. A success only counts when its id equals
	 * pendingShareId, the id shareBook returned for this book, so results of shares started
	 * elsewhere are ignored. onCreate registers it and onDestroy removes it.
	 */
	WXEntryActivity.OnWXResponseListener wxEntryListener = new WXEntryActivity.OnWXResponseListener() {
		@Override
		public void onSuccess(String shareId) {
			if (pendingShareId != null && shareId != null
					&& pendingShareId.equals(shareId)) {
				reportReadStatus();
			}
		}

		@Override
		public void onError(String shareId, String message) {
		}
	};

	/**
	 * The same matching rule for AP share results: only the share this reader started leads to
	 * reportReadStatus.
	 */
	ShareEntryActivity.OnAPResponseListener shareEntryListener = new ShareEntryActivity.OnAPResponseListener() {
		@Override
		public void onSuccess(String shareId) {
			if (pendingShareId != null && shareId != null
					&& pendingShareId.equals(shareId)) {
				reportReadStatus();
			}
		}

		@Override
		public void onError(String shareId, String message) {
		}
	};

	/**
	 * The same matching rule for YX share results.
	 */
	YXEntryActivity.OnYXResponseListener yxEntryListener = new YXEntryActivity.OnYXResponseListener() {
		@Override
		public void onSuccess(String shareId) {
			if (pendingShareId != null && shareId != null
					&& pendingShareId.equals(shareId)) {
				reportReadStatus();
			}
		}

		@Override
		public void onError(String shareId, String message) {
		}
	};
    /**
     * QQShareUtil reports no share id, so every success of a share through this callback is
     * reported.
     */
    QQShareUtil.QQShareResponseListener shareCallback = new QQShareUtil.QQShareResponseListener() {
        @Override
        public void onSuccess() {
            reportReadStatus();
        }

        @Override
        public void onFailure(String errCode) {
        }
    };

	/**
	 * Share menu actions. The int passed to shareToPlatform, and bookType, are platform codes that
	 * reportChapterAction and reportReadStatus turn into names with
	 * WeiboAccountColumn.nameForType. shareBook's third argument picks the SDK path: 0 WX, 1 YX, 2
	 * QQShareUtil, 4 AP.
	 */
	ShareListsMenu.IShareListener shareMenuListener = new ShareListsMenu.IShareListener() {
		@Override
		public void shareToPlatformR() {
		}

		@Override
		public void shareToAccount1() {
			// Each platform entry maps to a fixed code; shareToPlatform passes that code on to the
			// forward screen and then logs the click.
			shareToPlatform(3);
		}

		@Override
		public void shareToTencentWeibo() {
			shareToPlatform(2);
		}

		@Override
		public void shareToAccount3() {
			shareToPlatform(1);
		}

		@Override
		public void shareToSohuWeibo() {
			shareToPlatform(4);
		}

		@Override
		public void shareToAccount5() {
			shareToPlatform(6);
		}

		@Override
		public void shareToAccount6() {
			shareToPlatform(7);
		}

		@Override
		public void shareToAccount7() {
			shareToPlatform(5);
		}

		@Override
		public void saveImage() {
			// bookType is set before sharing, so that a later reportReadStatus names the right
			// platform. Saving an image goes through the type-2 (QQShareUtil) path with the
			// timeline flag on.
			bookType = 8;
			shareBook(true, subscribe, 2, 0);
			reportChapterAction(8);
		}

		@Override
		public void shareToSocialFeed() {
			SocialShareActivity.startWithSubscribe(ReadBookActivity.this, null, null,
					subscribe, "BookBody");
		}

		@Override
		public void shareToPrivateMessage() {
			GuysPickActivity.startForShare(ReadBookActivity.this, null,
					subscribe, "BookBody");
		}

		@Override
		public void sendToYoudaoNote() {
		}

		@Override
		public void shareToSms() {
		}

		@Override
		public void shareToMail() {
		}

		@Override
		public void shareToSystem() {
			if (subscribe != null) {
				// The returned text is the share id that the result listeners compare against. It
				// stays null for type 2 and whenever the share throws, in which case no success
				// can match.
				pendingShareId = shareBook(false,
						subscribe, 4, 0);
				bookType = 32;
				reportChapterAction(32);
			}
		}

		@Override
		public void shareToWeixinFriend() {
			if (subscribe != null) {
				pendingShareId = shareBook(false,
						subscribe, 0, 0);
				bookType = 15;
				reportChapterAction(15);
			}
		}

		@Override
		public void shareToWeixinTimeline() {
			if (subscribe != null) {
				// Same SDK as the friend share, but with the timeline flag set to true.
				pendingShareId = shareBook(true,
						subscribe, 0, 0);
				bookType = 16;
				reportChapterAction(16);
			}
		}

		@Override
		public void shareToOtherApps() {
			if (subscribe != null) {
				// Shares plain text (the share blurb for code 24, a space, then the book URL)
				// through ShareMenuUtil. Because pendingShareId is not set, no read-status report
				// follows.
				String text = FwdShareStringUtil.getBookShareText(subscribe, 24) + " "
						+ ProtocolUtil.buildBookUrl(subscribe);
				String title = getString(R.string.read_book_share_title_prefix)
						+ subscribe.getTitle();
				ShareMenuUtil.shareText(ReadBookActivity.this, title, text);
				reportChapterAction(24);
			}
		}

		@Override
		public void shareToYixinFriend() {
			if (subscribe != null) {
				pendingShareId = shareBook(false,
						subscribe, 1, 0);
				bookType = 27;
				reportChapterAction(27);
			}
		}

		@Override
		public void shareToYixinTimeline() {
			if (subscribe != null) {
				// timellineScr 1 selects the YX timeline target; shareToYixinCollection passes 2
				// for the collection.
				pendingShareId = shareBook(true,
						subscribe, 1, 1);
				bookType = 28;
				reportChapterAction(28);
			}
		}

		@Override
		public void sendToEvernote() {
		}

		@Override
		public void shareToYixinCollection() {
			if (subscribe != null) {
				// The returned id is not kept in pendingShareId, so a success from this share is
				// never reported.
				shareBook(false, subscribe, 1, 2);
				reportChapterAction(29);
			}
		}

		@Override
		public void copyLink() {
			// Takes the same type-2 shareBook path as saveImage, but without the timeline flag.
			bookType = 14;
			shareBook(false, subscribe, 2, 0);
			reportChapterAction(14);
		}
	};

	/**
	 * Main-thread handler for delayed UI work: the cover auto-hide, the follow timeout, the
	 * keep-screen timer and the guide polling.
	 */
	private Handler uiHandler = new Handler();
	boolean brightnessChanged = false;
	boolean fontChanged = false;
	boolean themeChanged = false;
	boolean layoutChanged = false;
    /**
     * Opens the tapped image full screen in bookImageView. It passes the image's detail text when
     * ImageInfo is known, and !isThumb, which tells the viewer whether a full image is already at
     * hand.
     */
    OnClickBookImageListener bookPageListener = new OnClickBookImageListener() {
        @Override
        public void onClickBookImage(Rect rect, Bitmap bitmap, String imagePath, boolean isThumb, ImageInfo imageInfo,
                List<ImageInfo> allImageInfos) {
            bookImageView.setVisibility(View.VISIBLE);
            bookImageView.showImage(rect, imagePath, imageInfo != null ? imageInfo.getDetail() : null, !isThumb);
        }
    };
    /** A selection made on the page shows its menu there; the menu's note button asks the remark, whose result keeps the note (106). */
    BookPageView.OnTextSelectListener textSelectListener = new BookPageView.OnTextSelectListener() {
        @Override
        public void onTextSelected(final BookNote note, Rect bounds) {
            // The popup is placed within the page view's size around the selection bounds.
            // networkState false means no translation lookup starts, and scrollEnable true shows
            // the extra menu items.
            showTranslationMenu(bookPageView.getWidth(), bookPageView.getHeight(), bounds, note.text, new BookPopupMenuView.OnPopMenuSelectListener() {
                @Override
                public void onMenuSelected(int type) {
                    // Type 2 is the note action. Request code 106 brings the remark back to
                    // onActivityResult, which keeps the note and closes the menu.
                    if (type == 2) {
                        BookRemarkActivity.start(ReadBookActivity.this, note.text, note.remark, false, 106);
                    }
                }
            }, false, true);
        }
    };
    /** The page engine's host callbacks: a tap on the page's centre (onRefresh) opens or closes the menu, as the menu key does. */
    IActionListener pageActionListener = new IActionListener() {
        // Every other engine callback is a no-op or a neutral answer: no hit zones, no intercepts,
        // and page turns allowed both ways.
        @Override public int hitTestZone(float x1, float y1, float x2, float y2) { return 0; }
        @Override public void onPageTurnEnd() {}
        @Override public void onFlipProgress(float x1, float y1, float x2, float y2, float x3, float y3, int mode) {}
        @Override public void onTimeProgress(long time, int current, int total) {}
        @Override public void onBitmapReady(Bitmap bitmap) {}
        @Override public void onBitmapSaved(Bitmap bitmap, String path) {}
        @Override public void onSettingFloat(String key, float value) {}
        @Override public void onSettingInt(String key, int value) {}
        @Override public boolean onTouchDownAt(float x, float y) { return false; }
        @Override public boolean isInArea(float x1, float y1, float x2, float y2, boolean flag) { return false; }
        @Override public boolean onTouchMoveAt(float x, float y, int action) { return false; }
        @Override public boolean shouldInterceptView(View view) { return false; }
        @Override public boolean isValidLink(String link) { return false; }
        @Override public byte[] captureView(int width, int height, int format, View view, int index) { return null; }
        @Override public void onScrollBy(float dx, float dy, int duration) {}
        @Override public boolean isScrolling() { return false; }
        @Override public void onPageChanged() {}
        @Override public void onAnimationStart() {}
        @Override public void onAnimationEnd() {}
        @Override public void onLoadStart() {}
        @Override public void onLoadEnd() {}
        @Override public boolean canTurnNext() { return true; }
        @Override public boolean canTurnPrev() { return true; }

        @Override
        public void onRefresh() {
            // syncProgressBar follows, so the seek bar shows the current percentage when the menu
            // appears.
            toggleMenu();
            syncProgressBar();
        }
    };

	/**
	 * Upload progress from SocialService, attached in uploadToCloud. Message 2 reports a failed
	 * upload; message 7 reports a finished one, whose result string carries the new book id. Both
	 * handlers detach the listener again once they match this book.
	 */
	ProcessListener offlineListener = new ProcessListener() {
		@Override
		public int onProcess(int id, Object param) {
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

	SocialCallback socialListener = new SocialCallback() {
		@Override
		public void onCapacityLoaded(int taskId, BookCapacity capacityInfo) {
			// Caches the cloud size limit in the static field that initBuyBar and the upload popup
			// compare book sizes against.
			SynchronizeLocalBookToCloudActivity.sizeLimit = capacityInfo.getLimitSize();
		}

		@Override
		public void onDataLoadFailed(int taskId, int result, String message) {
		}

		@Override
		public void onCapacityFailed(int taskId, int subCode, String message) {
			switch (subCode) {
			// On sub code 10002 the cloud button comes back so the user can retry, and a failure
			// toast is shown; other codes are ignored.
			case 10002:
				cloudButton.setVisibility(View.VISIBLE);
				ToastUtils.showToast(ReadBookActivity.this, R.string.read_book_upload_failed);
				break;
			default:
				break;
			}
		}

		@Override
		public void onCommentPosted(int taskId, AppUserCommentInfo commentInfo,
				AppPromptInfo promptInfo, boolean vipPost) {
			// Two comment requests can be pending at once. Either success shows the server prompt,
			// or a plain toast when there is none, and adds one to the local access count, which
			// updateCommentCount draws as the comment badge.
			if (pendingCommentId == taskId) {
				pendingCommentId = -1;
				if (promptInfo != null) {
					ToastUtils.showPromptToast(PrisAppLike.getApp(), promptInfo);
				} else {
					ToastUtils.showToast(ReadBookActivity.this, R.string.read_book_comment_posted);
				}
				subscribe.setAccessTimes(subscribe.getAccessTimes() + 1);
				updateCommentCount(subscribe.getAccessTimes());
			} else if (pendingPromptId == taskId) {
				pendingPromptId = -1;
				if (promptInfo != null) {
					ToastUtils.showPromptToast(PrisAppLike.getApp(), promptInfo);
				} else {
					ToastUtils.showToast(ReadBookActivity.this, R.string.read_book_post_done);
				}
				// Only the comment-screen path (112) also tells the shelf to refresh.
				ManagerShelfEventBus.notifyShelfChanged();
				subscribe.setAccessTimes(subscribe.getAccessTimes() + 1);
				updateCommentCount(subscribe.getAccessTimes());
			}
		}

		@Override
		public void onCommentPostFailed(int taskId, int code, String error,
				boolean reply) {
			if (pendingCommentId == taskId) {
				pendingCommentId = -1;
				// A failed post clears its id and shows the server's code and message in an error
				// dialog.
				DialogUtils.showErrorDialogWithMessage(ReadBookActivity.this, code, error);
			} else if (pendingPromptId == taskId) {
				pendingPromptId = -1;
				DialogUtils.showErrorDialogWithMessage(ReadBookActivity.this, code, error);
			}
		}

		@Override
		public void onUserFollowed(int requestId, AppUserFriendFollowInfo info) {
			// On success the follow prompt is switched off in BookModel and the panel slides away.
			// Replies for other follow requests are ignored.
			if (authorFollowState == requestId) {
				authorFollowState = -1;
				ToastUtils.showText(ReadBookActivity.this, getString(R.string.read_book_follow_author_done));
				BookModel.getInstance().setFollowAuthorEnabled(false);
				hideFollowAuthorAnimated();
			}
		}

		@Override
		public void onUserFollowFailed(int requestId, String source, int code,
				String message) {
			if (authorFollowState == requestId) {
				authorFollowState = -1;
				// A failure only clears the pending id and shows a toast, so the user can tap
				// follow again.
				ToastUtils.showText(ReadBookActivity.this, getString(R.string.read_book_follow_author_failed));
			}
		}
	};
	private View bottomBar;

	private AlphaAnimation alphaAnimation;

	boolean flagN;
	private boolean flagAb = false;
	/**
	 * Keep-screen-on setting, read in applyWindowSettings. While it is on, each touch re-arms the
	 * 600-second keep-screen window in onTouchDown.
	 */
	boolean keepScreenOn = false;

	boolean flagC = false;
	/**
	 * Pending follow-update toggle from requestFollow. dismissDialogRunnable cancels it if no
	 * reply arrives within 10 s.
	 */
	private int followRequestId = -1;
	/**
	 * Pending shelf request (loadSubscription). refreshBookState starts one only when this is -1;
	 * onDocumentPaused handles the reply and onTextIndexed the failure.
	 */
	private int indexCO = -1;
	/**
	 * Pending cacheSubscription request started by results 109 and 110, answered in
	 * onDocumentFlagSet. The error path in onTextLiked also clears it.
	 */
	private int indexCS = -1;
	/**
	 * Set when a login or purchase may have changed the book's rights. It makes refreshBookState
	 * wait for the login callback, and makes onDocumentPaused rebuild the Subscribe from the reply
	 * instead of just marking it shelved.
	 */
	private boolean bookStateChanged = false;
	/**
	 * Set by onDocumentFlagSet when the book is off the shelf and no login result has arrived yet,
	 * so that onLogin performs the reload or refresh itself.
	 */
	private boolean flagCX = false;
	private int indexDl = -1;
	private int indexDm = -1;

	/**
	 * Statistics page name: the TOC's name while bookTocView is visible, the body's name
	 * otherwise.
	 */
	public String getPageType() {
		return (bookTocView != null && bookTocView.getVisibility() == View.VISIBLE) ? "BookBibliography" : "BookBody";
	}

	public void trackBookView() {
		PrisStatistic.logEvent(getPageType(),
			subscribe.getId(),
			subscribe.isBookOriginal() ? "" : "",
			subscribe.isLocalBook() ? "" : "");
	}

	/**
	 * PRISAPI results for this book. Most handlers compare the returned id with one pending field
	 * and reset it, so results of other screens' requests fall through unless a handler also
	 * matches on the book id.
	 */
	PRISCallback subscribeCallback = new PRISCallback() {

				public void onLogin(int index, Object data) {
			// flagS records that the login result arrived, and flagT, taken from the data, whether
			// the book must be reloaded. flagU means refreshBookState is waiting for this
			// callback, so the shelf request starts now.
			flagS = true;
			flagT = (Boolean) data;
			if (flagU) {
				// Downloads are cancelled before the shelf request, as refreshBookState does, so
				// the reply is applied to a book with no running download.
				ReadBookManager.cancelDownloads();
				indexCO = PRISAPI.getInstance().loadSubscription(subscribe);
			}
			// flagCX means onDocumentFlagSet already ran and left its reload to this point; flagT
			// then chooses between a full reload and a redraw.
			if (flagCX) {
				needDoSthForLogin = false;
				if (flagT) {
					reopenBook();
				} else {
					bookPageView.refreshPage();
				}
			}
		}

				public void onAuthorInfo(final int requestId, final boolean isDelete, long leaderId, String appName, String appLink) {
			// The first author-info request sets the author state in BookModel, the author uid
			// used by onAuthorClick and loadFollowState, and the texts of the follow panel.
			if (indexDl == requestId) {
				indexDl = -1;
				BookModel.getInstance().setAuthorState(isDelete);
				authorUid = "" + leaderId;
				followAuthorView.setAuthorInfo(appName, appLink);
			}
			if (indexDm == requestId) {
				indexDm = -1;
				// For the second request, only a non-deleted author is stored, and the follow
				// panel is hidden at once.
				if (!isDelete) {
					BookModel.getInstance().setAuthorState(isDelete);
					ReadBookActivity.this.hideFollowAuthor();
				}
			}
		}

				public void onAuthorInfoError(int requestId, int resCode, String resMsg) {
			if (indexDl == requestId) {
				indexDl = -1;
			}
			if (indexDm == requestId) {
				indexDm = -1;
			}
		}

		@Override
		public void onBalanceLoaded(int requestId, Balance data, boolean balanceKnown) {
			// The loaded balance goes into BookModel and the page is redrawn with it.
			if (requestId == balanceRequestId) {
				balanceRequestId = -1;
				BookModel.getInstance().setBalance(data);
				bookPageView.refreshPage();
			}
		}

		@Override
		public void onCountAdded(int index, int resCode) {
			balanceRequestId = -1;
		}

		@Override
		public void onSubscribeLoaded(int requestId, Subscribe data) {
			// The full second-state reply. It copies the comment count, monthly and free-read ids,
			// theme, shelf state, auto-buy, follow and comment settings into subscribe and
			// BookModel. The count-only branch below takes just the count.
			if (accessRequestId == requestId) {
				accessRequestId = -1;
				subscribe.setAccessTimes(data.getAccessTimes());
				updateCommentCount(subscribe.getAccessTimes());

				BookModel.getInstance().setBaoyueId(data.getBookBaoYueId());
				BookModel.getInstance().setBaoyueFreeId(data.getBookBaoYueFreeId());
				BookModel.getInstance().setFreeReadId(data.getBookFreeReadId());
				BookModel.getInstance().setTheme(data.getBookTheme());
				BookModel.getInstance().setSubscribed(data.isSubscribed());

				// Asks for the add-to-shelf button while BookModel does not count the book as
				// purchased; setBuyButtonVisible also requires the book to be off the shelf before
				// showing it.
				setBuyButtonVisible(!BookModel.getInstance().isPurchased());

				final boolean autoBuy = data.isAutoBuy();
				subscribe.setAutoBuy(autoBuy);
				BookModel.getInstance().setAutoBuy(autoBuy);

				final boolean bookFollow = data.isBookFollow();
				subscribe.setBookFollow(bookFollow);
				// Both menu checkboxes follow the server values; updateLightPanels touches only
				// rows whose icons are visible.
				updateLightPanels(autoBuy, bookFollow);

				subscribe.setBookOpenComment(data.isBookOpenComment());
				BookModel.getInstance().setOpenComment(data.isBookOpenComment());

				final String commentJump = data.getBookTopicLinkText();
				// A non-empty topic link text is drawn at the end of every chapter; an empty one
				// leaves the chapter ends unchanged.
				if(!TextUtils.isEmpty(commentJump)){
					bookPageView.setLinkTextInEveryChapterEnd(commentJump);
				}
				bookPageView.refreshPage();
			} else if (accessTimesRequestId == requestId) {
				accessTimesRequestId = -1;
				subscribe.setAccessTimes(data.getAccessTimes());
				updateCommentCount(subscribe.getAccessTimes());
			}
		}

		@Override
		public void onTextLiked(int requestId, int resCode, String resMsg) {
			// Error replies for the second-state load and the cache request. Clearing
			// accessRequestId lets refreshBookAccess try again.
			if (accessRequestId == requestId) {
				accessRequestId = -1;
			} else if (indexCS == requestId) {
				indexCS = -1;
			}
		}

		@Override
		public void onSubscribeRemoved(int requestId, Subscribe data) {
			// Reply to requestAutoBuy's toggle. The server's auto-buy value is applied to
			// subscribe, BookModel and the menu checkbox, the page redraws, and the loading dialog
			// goes.
			if (autoBuyRequestId == requestId) {
				autoBuyRequestId = -1;
				final boolean autoBuy = data.isAutoBuy();
				subscribe.setAutoBuy(autoBuy);
				BookModel.getInstance().setAutoBuy(autoBuy);
				setFirstCheckbox(autoBuy);
				bookPageView.refreshPage();
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		}

		@Override
		public void onTextStopped(int requestId, int resCode, String resMsg) {
			if (autoBuyRequestId == requestId) {
				autoBuyRequestId = -1;
				// Error reply for the toggle. The toast is picked from subscribe's auto-buy value,
				// which this path leaves unchanged.
				int messageId = subscribe.isAutoBuy() ? R.string.daying_auto_buy_success : R.string.daying_auto_buy_failed;
				ToastUtils.showToast(ReadBookActivity.this, messageId);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		}

		@Override
		public void onSubscribeAdded(int requestId, Subscribe data) {
			if (followRequestId == requestId) {
				// Reply to requestFollow. The 10-second timeout is removed first, so it cannot
				// cancel the transaction or toast over this result.
				followRequestId = -1;
				if(uiHandler != null) {
					uiHandler.removeCallbacks(dismissDialogRunnable);
				}
				final boolean bookFollow = data.isBookFollow();
				subscribe.setBookFollow(bookFollow);
				setSecondCheckbox(bookFollow);

				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				// Following turns update messages on, so MsgCenter refreshes when notifications
				// are enabled.
				if(bookFollow && PrefConfig.isNotificationOn()) {
					MsgCenter.getInstance().refreshMessages();
				}
			} else if (data.getId().endsWith(subscribe.getId())) {
				final boolean bookFollow = data.isBookFollow();
				subscribe.setBookFollow(bookFollow);
				setSecondCheckbox(bookFollow);
			}
		}

		@Override
		public void onTextUpdated(int requestId, int resCode, String resMsg) {
			// Error reply for the follow toggle. As with auto-buy, the toast follows the unchanged
			// local follow value.
			if (followRequestId == requestId) {
				followRequestId = -1;
				if(uiHandler != null) {
					uiHandler.removeCallbacks(dismissDialogRunnable);
				}
				int messageId = subscribe.isBookFollow() ? R.string.daying_follow_update_success : R.string.daying_follow_update_failed;
				ToastUtils.showToast(ReadBookActivity.this, messageId);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		}

		@Override
		public void onDocumentPaused(int requestId, PRISDocument result) {
			// Reply to the shelf request. An empty reply, or one for a different book, only hides
			// the dialog and changes nothing else.
			if (indexCO == requestId) {
				indexCO = -1;
				hideLoadingDialog();

				if (result.entries == null || result.entries.size() < 1) {
					return;
				} else if (!result.entries.getFirst().getId().equals(subscribe.getId())) {
					return;
				}
				if (bookStateChanged) {
					// After a rights change the book is rebuilt from the returned entry. flagT,
					// set by onLogin, chooses a full reload or a redraw, and all login flags are
					// cleared for the next round.
					Subscribe sub = new Subscribe(result.entries.getFirst());
					subscribe = sub;
					BookModel.getInstance().setSubscribe(subscribe);

					if (flagT) {
						setBuyButtonVisible(false);
						setSubscribedRowVisible(true);
						hideLoadingDialog();
						reopenBook();
					} else {
						bookPageView.refreshPage();
					}
					bookStateChanged = false;
					flagS = false;
					flagT = false;
					flagU = false;
				} else {
					// Otherwise the book has just joined the shelf: it is marked, the add button
					// swaps for the subscribed row, and at most one deferred action runs, checked
					// in the order auto-buy, follow, download-all.
					subscribe.setSubscribed(true);
					BookModel.getInstance().setSubscribed(true);
					setBuyButtonVisible(false);
					setSubscribedRowVisible(true);
					bookPageView.refreshPage();
					hideLoadingDialog();
					if (needSetAutoBuy) {
						needSetAutoBuy = false;
						requestAutoBuy();
					} else if (needSetFollowUpdate) {
						needSetFollowUpdate = false;
						requestFollow();
					} else if (needDownloadAllReadable) {
						needDownloadAllReadable = false;
						ReadBookManager.downloadBook(subscribe.getId());
					}
				}
			}
		}

		@Override
		public void onTextIndexed(int requestId, int resCode, String resMsg) {
			// Failure of the shelf request. The deferred actions are dropped, so a later success
			// cannot run them unasked.
			if (indexCO == requestId) {
				indexCO = -1;
				hideLoadingDialog();
				needSetAutoBuy = false;
				needSetFollowUpdate = false;
				needDownloadAllReadable = false;
			}
		}

				public void onTaskFailed(int requestId, int resCode, Object value) {
			// Clears the task id when its task ends, whether it failed or finished.
			if (requestId == currentSpeechIndex) {
				currentSpeechIndex = -1;
			}
		}

				public void onTaskDone(int requestId, Object value) {
			if (requestId == currentSpeechIndex) {
				currentSpeechIndex = -1;
			}
		}

		@Override
		public void onDocumentFlagSet(int requestId, PRISDocument result, boolean isLast) {
			// Reply to cacheSubscription. The book is rebuilt from the first entry, and the local
			// comment count, follow and auto-buy values are carried over from the old subscribe.
			if (indexCS != requestId)
				return;
			indexCS = -1;
			ATOMEntry first = result.entries.getFirst();
			boolean follow = subscribe.isBookFollow();
			boolean autoBuy = subscribe.isAutoBuy();
			int accessTimes = (subscribe != null) ? subscribe.getAccessTimes() : 0;
			subscribe = new Subscribe(first);
			subscribe.setAccessTimes(accessTimes);
			subscribe.setBookFollow(follow);
			subscribe.setAutoBuy(autoBuy);
			updateLightPanels(autoBuy, follow);
			BookModel.applySubscribe(subscribe);

			setSubscribe(subscribe);
			BookModel.getInstance().setSubscribe(subscribe);

			// On the shelf, the shelf refresh starts. Off it, if the login result is already in,
			// flagT decides between reload and redraw now; if not, flagCX hands that decision to
			// onLogin.
			if (subscribe.isSubscribed()) {
				refreshBookState();
				needDoSthForLogin = false;
			} else {
				if (flagS) {
					if (flagT) {
						reopenBook();
					} else {
						bookPageView.refreshPage();
					}
					needDoSthForLogin = false;
				} else {
					flagCX = true;
				}
			}
		}

		@Override
		public void onTextUnhighlighted(int requestId, int resCode, String resMsg, boolean isLast) {
		}

	};

	/**
	 * The login handshake flags. flagS: the login result came. flagT: it asked for a reload.
	 * flagU: a shelf request waits for it. All three are cleared once a rights change is applied
	 * in onDocumentPaused.
	 */
	boolean flagS = false;
	boolean flagT = false;
	boolean flagU = false;

	/**
	 * Clear the keep screen on flag
	 */
	Runnable clearKeepScreenRunnable = new Runnable() {

		@Override
		public void run() {
			// Drops FLAG_KEEP_SCREEN_ON after the idle delay that onTouchDown re-arms (600 s).
			// Clearing screenKeptOn lets the next touch set the flag again.
			WindowManager.LayoutParams lp = ReadBookActivity.this.getWindow().getAttributes();
			lp.flags &= (~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			ReadBookActivity.this.getWindow().setAttributes(lp);
			flagC = false;
			screenKeptOn = false;
		}

	};

	BookPopupMenuView.OnRemoveListener coverTapListener = new BookPopupMenuView.OnRemoveListener() {

		@Override
		public void onRemove(View child) {
			// Called when the selection popup removes itself. It tears the popup down through
			// hideTranslationMenu, so the listeners and the field are cleared as well.
			hideTranslationMenu();
		}

	};

	/**
	 * The comment icon's rect, computed once by getMarkRect and then cached for the activity's
	 * lifetime.
	 */
	Rect clipRect = null;

	/**
	 * The 10-second timeout posted by requestFollow. It cancels the pending follow transaction,
	 * drops the dialog and shows a timeout toast. Both follow replies remove it before doing their
	 * own work.
	 */
	private Runnable dismissDialogRunnable = new Runnable() {
		@Override
		public void run() {
			if(followRequestId != -1) {
				PRISService.getInstance().cancelTransactionsByType(followRequestId);
				followRequestId = -1;
			}
			if (loadingDialog != null) {
				try {
					loadingDialog.dismiss();
					loadingDialog = null;
				} catch(Exception e) {
					// Any exception from dismiss is only printed, so the timeout toast below is
					// still shown.
					e.printStackTrace();
				}
			}
			ToastUtils.showToast(ReadBookActivity.this, R.string.operation_timeout);
		}
	};

	private SlideSelectView.OnSelectListener slideSelectListener = new SlideSelectView.OnSelectListener() {
		@Override
		public void onSelect(int index) {
			if (bookPageView != null) {
				MAStatistic.trackEvent("", new String[]{});

				PRISActivityBookSetting.setSpeechSpeed(ReadBookActivity.this, index);
				bookPageView.stopSpeaking();
				bookPageView.setSpeakSpeed(String.valueOf(index));
				bookPageView.startSpeaking();
			}
		}
	};
	/**
	 * Id of the last checked timer radio, or 0 after resetSleepTimer. A second tap on the same
	 * option is recognised by comparing against it.
	 */
	int clipOffset = 0;
	NeteaseRadioGroup.OnCheckedChangeListener timerRadioListener = new NeteaseRadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(NeteaseRadioGroup container, int checkedId) {
			// Each option starts a fresh ReadTimer, because startSleepTimer cancels any running
			// one. For example timer_30 gives 30 × 60000 = 1,800,000 ms.
			switch (checkedId) {
			case R.id.timer_15:
				MAStatistic.trackEvent("", new String[]{});
				startSleepTimer(15 * 60000L);
				break;
			case R.id.timer_30:
				MAStatistic.trackEvent("", new String[]{});
				startSleepTimer(30 * 60000L);
				break;
			case R.id.timer_60:
				MAStatistic.trackEvent("", new String[]{});
				startSleepTimer(60 * 60000L);
				break;
			case R.id.timer_90:
				MAStatistic.trackEvent("", new String[]{});
				startSleepTimer(90 * 60000L);
				break;
			default:
				break;
			}
			// selecting the same option twice resets the sleep timer
			if (clipOffset == checkedId) {
				// This runs after the startSleepTimer call above, so a repeated tap cancels the
				// timer it has just started and leaves no timer running.
				resetSleepTimer();
			} else {
				clipOffset = checkedId;
			}
		}
	};
	com.netease.library.ui.readbook.adapter.OptionAdapter.OnItemClickListener tocItemListener = new com.netease.library.ui.readbook.adapter.OptionAdapter.OnItemClickListener() {

		// Attached to the speaker list by initSpeakerList. The voice name for the tapped position
		// is stored as the voice setting, and speech restarts with it.
		@Override
		public void onItemClick(View parent, int position) {
			if (bookPageView != null) {
				MAStatistic.trackEvent("", new String[]{});

				String chapterPath = getChapterTitle(position);
				PRISActivityBookSetting.setSpeechVoiceBaidu(ReadBookActivity.this, chapterPath);
				bookPageView.stopSpeaking();
				bookPageView.setSpeakVoice(chapterPath);
				bookPageView.startSpeaking();
			}
		}
	};
    /**
     * Read from the intent. When true, exiting adds no read-history entry and the exit dialog does
     * not delete the book's files.
     */
    private boolean fromMoreCatalog;
    /**
     * The page engine view; nearly every reading, speech and position operation in this class goes
     * through it.
     */
    private BookPageView bookPageView;
    /** Gives the page view the book's chapters (host side of the engine). */
    private BookManagerProvider bookManagerProvider;
    /**
     * Given to the page view as its note and bookmark helper for this book's id.
     */
    ReadNoteHelper noteHelper;
    private BookImageView bookImageView;
    private BookTocView bookTocView;
    private View anchorView;
    private View headerView;
    private View footerView;
    private TextView headerTitleText;
    private ImageView headerIconView;
    private View loadingView;
    private TextView loadingText;
    private View maskView;
    private TextView pageInfoText;
    private GetGoldView getGoldView;
    private View menuRootView;
    private View decorView;
    private ViewConfiguration viewConfiguration;
    private ViewStub overlayStub;
    private View commentBar;
    private View commentButton;
    private ImageView commentIcon;
    private TextView commentCountText;
    private ComponentName mediaButtonComponent;
    /**
     * The share-list popup, reused for every showPopupAtMenu call.
     */
    ShareListsMenu readerBroadcast;
    boolean menuVisible;
    private boolean followSystemBrightness = true;
    private int contentWidth = 0;
    private boolean readOptionOn = false;
    /**
     * Set when applyWindowSettings turned keep-screen-on on; clearKeepScreenOnRunnable clears it
     * again after 10 minutes.
     */
    boolean screenOnFlagSet = false;
    private int bookStateRequestId = -1;
    private int bookAccessRequestId = -1;
    private int bookCountRequestId = -1;
    /**
     * Second main-thread handler, used by onCreate's delayed statistic, the 10-minute keep-screen
     * clear and the eye-care prompt control. onDestroy clears its queue and sets it to null.
     */
    private Handler handler = new Handler();
    boolean speechPending = false;
    boolean updatePending = false;
    /**
     * Posted 10 minutes after applyWindowSettings changed the window. It clears only the
     * keep-screen flag and leaves the brightness as set.
     */
    Runnable clearKeepScreenOnRunnable = new Runnable() {
        @Override
        public void run() {
            WindowManager.LayoutParams p = getWindow().getAttributes();
            p.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getWindow().setAttributes(p);
            screenOnFlagSet = false;
            screenKeptOn = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the mode is already set while BaseActivity's onCreate
        // runs: the page fills the screen, without the base layout's title bar.
        setUseBaseLayout(false);
        // After the base onCreate, the decor view and view configuration are kept for the
        // system-UI and menu-key checks made later.
        super.onCreate(savedInstanceState);
        decorView = getWindow().getDecorView();
        viewConfiguration = ViewConfiguration.get(this);
        // Screen height and width are read once; showTextbookGuide and getMarkRect place their
        // overlays from these values.
        baseHeight = AndroidUtil.getScreenHeight(this);
        contentWidth = AndroidUtil.getScreenWidth(this);
        // Starts in FLAG_FULLSCREEN. setFullScreen later switches between it and
        // FLAG_FORCE_NOT_FULLSCREEN as menus open and close.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
applyDefaultStatusBar();
        // Registers only once. This receives SpeechControlEvent, LockScreenPlayEvent and
        // BookChangedEvent through the onEvent methods, and onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Saved state wins over the intent, so a recreated activity reopens the book it had, using
        // the keys onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            this.subscribe = (Subscribe) savedInstanceState.getParcelable("extra_subscribe");
            this.mimeType = (MimeType) savedInstanceState.getParcelable("mimetype");
            this.subMimeType = (MimeType) savedInstanceState.getParcelable("submimetype");
            this.extType = savedInstanceState.getString("exttype");
        } else {
            this.subscribe = (Subscribe) getIntent().getParcelableExtra("extra_subscribe");
            this.mimeType = (MimeType) getIntent().getParcelableExtra("mimetype");
            this.subMimeType = (MimeType) getIntent().getParcelableExtra("submimetype");
            this.extType = getIntent().getStringExtra("exttype");
            // Opened through the route /app/ReadBookNewActivity (ReadBookRouterUtil), the book
            // comes as a BookEntity under the router's keys.
            BookEntity routedBook = (BookEntity) getIntent().getParcelableExtra("book_entity");
            // The routed BookEntity is used only when the classic extra is absent; its mime types
            // then come from the router's keys.
            if (this.subscribe == null && routedBook != null) {
                this.subscribe = routedBook.toSubscribe();
                this.mimeType = (MimeType) getIntent().getParcelableExtra("mime_type");
                this.subMimeType = (MimeType) getIntent().getParcelableExtra("sub_mime_type");
                this.extType = getIntent().getStringExtra("ext_type");
            }
        }
        // BookModel is filled here, before the book is opened below; applySubscribe receives null
        // when no book came, and that case is handled further on.
        BookModel.applySubscribe(subscribe);
        BookModel.getInstance().setContentMimeType(mimeType);
        BookModel.getInstance().setResourceMimeType(subMimeType);
        BookModel.getInstance().setExtType(extType);

        Intent intent = getIntent();
        if (intent != null) {
            // the place kept when the book was last left (onPause); a place the intent names goes first
            BookState kept = subscribe == null ? null : ManagerBook.getBookState(this, PRISService.getInstance().getAccountId(), subscribe.getId());
            // Only a kept state with a chapter id sets a start position; a state without one
            // leaves the start as it was.
            if (kept != null && kept.chapterId != null) {
                BookModel.getInstance().setStartPosition(kept.chapterId, kept.chapterIndex, kept.paragraph, kept.word);
            }
            String chapterId = intent.getStringExtra("chapterid");
            int chapterIndex = intent.getIntExtra("chapterindex", -1);
            int paragraph = intent.getIntExtra("paragraph", 0);
            int word = intent.getIntExtra("word", 0);
            fromMoreCatalog = intent.getBooleanExtra("frommorecatalog", false);
            // An intent place needs both a chapter id and an index other than -1. Since it is set
            // later, it overrides the kept place.
            if (chapterId != null && chapterIndex != -1) {
                BookModel.getInstance().setStartPosition(chapterId, chapterIndex, paragraph, word);
            }
            BookStartPosition routedStart = (BookStartPosition) intent.getParcelableExtra("start_position");
            // A routed start position is applied last and so overrides both the kept and the
            // intent place; it also needs a chapter id.
            if (routedStart != null && routedStart.getChapterId() != null) {
                BookModel.getInstance().setStartPosition(routedStart.getChapterId(), routedStart.getChapterIndex(),
                        routedStart.getParagraphIndex(), routedStart.getWordIndex());
            }
        }

        // Without a book there is nothing to read, so the activity finishes and none of the setup
        // in the else branch runs.
        if (subscribe == null || BookModel.getInstance().getSubscribe() == null) {
            this.finish();
        } else {
            // The battery receiver must exist before onResume registers it.
            initBatteryReceiver();
            SpeechUtility.createUtility(ReadBookActivity.this, "appid=YOUR_APP_ID");
            // Every callback and listener added in these lines is removed again in onDestroy.
            SocialService.getInstance().addCallback(socialListener);
            PRISAPI.getInstance().addCallback(this.subscribeCallback);
            WXEntryActivity.addResponseListener(this.wxEntryListener);
            YXEntryActivity.addResponseListener(this.yxEntryListener);
            ShareEntryActivity.addResponseListener(this.shareEntryListener);

            this.readOptionOn = PRISActivitySetting.isReadOptionEnabled((Context) this);
            // The layout must be set before any findViewById below, including those inside the
            // init methods.
            setContentView(R.layout.read_book_main_menu);
            readLayout = (ReadRelativeLayout) findViewById(R.id.layout_book_con);

            readLayout.setOnActionListener(this);

            // Paddings, then style, then speech and note helpers: the engine is fully configured
            // before BookManagerProvider opens the book into it.
            bookPageView = (BookPageView) findViewById(R.id.pv_book_content);
            // the page's paddings, which no font level or theme changes
            bookPageView.setLeftPadding(getResources().getDimension(R.dimen.reader_sdk_book_pageview_leftpadding));
            bookPageView.setRightPadding(getResources().getDimension(R.dimen.reader_sdk_book_pageview_rightpadding));
            bookPageView.setTopPadding(getResources().getDimension(R.dimen.reader_sdk_book_pageview_toppadding));
            bookPageView.setBottomPadding(getResources().getDimension(R.dimen.reader_sdk_book_pageview_bottompadding));
            // Text size, colours and highlights come from the stored settings before the first
            // layout.
            applyPageStyle();
            bookPageView.setSpeakHelp(new TtsSpeakHelp(this));
            noteHelper = new ReadNoteHelper(this, subscribe.getId());
            bookPageView.setNoteAndMarkHelp(noteHelper);
            BookModel.getInstance().setSubscribe(subscribe);
            AppLog.debug("ReadBookActivity","mSubscribe.isBookPerfect():" + subscribe.isBookPerfect() );
            bookManagerProvider = new BookManagerProvider(this);
            // openBook starts loading into the page view. The page can stay not-ready for a while,
            // which is why menu handlers check isReady.
            bookManagerProvider.openBook(bookPageView);

            // Starts the ad-cover image load; nothing happens when there is no ad for slot 40.
            loadBookCover();

            bookPageView.setOnClickBookImageListener(bookPageListener);
            bookPageView.setOnTextSelectListener(textSelectListener);
            bookPageView.setActionListener(pageActionListener);

            // Whether a tap on either side turns forward, as stored; the third more-menu checkbox
            // shows the same setting.
            bookPageView.setLeftRightAllNextPageClickEnabled(PrefConfig.isBookLeftRightAllNextPage());
            bookImageView = (BookImageView) findViewById(R.id.bookImageView);
            bookImageView.setActivityEx(this);
            bookImageView.setSubscribe(subscribe);
            // The TOC view gets the book and this activity, so it can call onTocHiding and
            // onTocHidden back.
            bookTocView = (BookTocView) findViewById(R.id.bookTocView);
            bookTocView.setSubscribe(subscribe);
            bookTocView.setActivity(this);
            followAuthorView = (BookFollowAuthorView) findViewById(R.id.followAuthorView); // 关注作者面板
            followAuthorView.setFollowAuthorViewClickListener(this);

            readerBroadcast = new ShareListsMenu(this);

            // Must run before the anchorView post and the bottomBar and speechMenu checks below,
            // which dereference those views.
            this.initLayoutState();
            // Applies the brightness and keep-screen settings to the window.
            this.applyWindowSettings();
            // The animations must exist before any menu can be shown.
            this.initAnimations();

            // Posted so the top bar's layout params are replaced after the first layout pass, with
            // a top margin of the status bar height.
            anchorView.post(new Runnable() {
                @Override
                public void run() {
                    // The new params give the top bar its fixed height, align it to the parent
                    // top, and set a top margin of the status bar height.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.read_book_topbar_height));
                    lp.setMargins(0, PrefConfig.getStatusBarHeight(), 0, 0);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    topBar.setLayoutParams(lp);
                }
            });

            // The first-run guide overlay is a ViewStub. Its clicks are bound when it inflates,
            // and it is inflated only the first time any book is read.
            overlayStub = (ViewStub) findViewById(R.id.net_error2);
            guideView = findViewById(R.id.read_book_guide_view);
            overlayStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub viewStub, View inflated) {

                    overlayView = inflated;
                    bindOverlayClicks();
                }
            });
            boolean flag = PrefConfig.isFirstReadBook();
            if (flag) {
                overlayStub.inflate();
                PrefConfig.setFirstReadBook(false);
            }

            // Loads the server state of online books: count, auto-buy, follow and the other
            // second-state values. Local and uploaded books skip this.
            this.refreshBookState2();

            int contentLocation;
            // Maps the stored turn-page mode onto the statistic's values: 0→0, 2→2, 3→1, anything
            // else 1.
            switch (PRISActivityBookSetting.getTurnPageMode(this)) {
                case 0:
                    contentLocation = 0;
                    break;
                case 2:
                    contentLocation = 2;
                    break;
                case 3:
                    contentLocation = 1;
                    break;
                default:
                    contentLocation = 1;
            }

            MsgCenter.getInstance().addListener(this);
            PrisStatistic.logEvent(4123, subscribe.getId(), contentLocation);

            PrisStatistic.logEvent(4125, getThemeName(PRISActivitySetting.isNightMode((Context) this),
                    PRISActivityBookSetting.getBackground(this)));

            // The eye-care prompt control gets the stub to inflate into and the handler for its
            // own timing; startCheck begins its check.
            shareDialog = new EasyEyePromptViewControl(this, handler, (ViewStub) findViewById(R.id.popup_read_menu));
            shareDialog.startCheck();

            // Must be computed before updateSystemUi. In speech mode the speech bar's visibility
            // decides the UI mode, otherwise the menu bar's does.
            bottomSafeHeight = computeNavigationBarHeight();
            // In speech mode the speech menu's visibility decides the system-UI mode; otherwise
            // the bottom bar's does.
            if (bookPageView.isSpeaking()) {
                if (speechMenu.getVisibility() == View.VISIBLE) {
                    updateSystemUi(true);
                } else {
                    updateSystemUi(false);
                }
            } else {
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    updateSystemUi(true);
                } else {
                    updateSystemUi(false);
                }
            }

            String themeStr = "";
            // Background index to theme name for the delayed statistic below; unknown indexes
            // count as the first theme.
            switch (PRISActivityBookSetting.getBackground(this)) {
                case 0:
                    themeStr = "怀旧";
                    break;
                case 1:
                    themeStr = "明朗";
                    break;
                case 2:
                    themeStr = "清晰";
                    break;
                case 3:
                    themeStr = "柔美";
                    break;
                default:
                    themeStr = "怀旧";
                    break;
            }

            // The account, font level and theme are captured now, because the runnable only runs 3
            // s later.
            final String userAccount = PRISService.getInstance().getAccount();
            final String fontSize = "" + PRISActivityBookSetting.getFontSize(this);
            final String theme2 = themeStr;

            // Logged 3 s after opening, when dataTask and the book are present, with the
            // eye-protection state as "1" or "0".
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dataTask != null && subscribe != null) {
                        boolean err = dataTask.isProtectOn();
                        PrisStatistic.logEvent(4225, subscribe.getId(), subscribe.isBookOriginal() ? "1"
                                : "0", theme2, userAccount, fontSize, err ? "1" : "0");
                    }
                }
            }, (3 * DateUtils.SECOND_IN_MILLIS));

            // Created once; resumeSpeech starts LockScreenService with it and stopSpeech stops it.
            lockScreenIntent = new Intent(ContextUtil.getContext(), LockScreenService.class);

            // Media buttons are routed to MediaButtonReceiver. Failures are only printed, and
            // onDestroy unregisters the same component.
            try {
                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                mediaButtonComponent = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
                audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the book's second state (count, monthly ids, auto-buy, follow) for online books
     * only; the reply lands in onSubscribeLoaded under accessRequestId.
     */
    public void refreshBookState2() {
        if (!subscribe.isLocalBook() && !subscribe.isBookUpload()) {
            accessRequestId = PRISAPI.getInstance().loadBookSecondState(subscribe);
        }
    }

    /**
     * The same request, sent only when none is pending, so repeated calls while one is in flight
     * do nothing.
     */
    public void refreshBookAccess(boolean fromNet) {
        if (accessRequestId == -1) {
            accessRequestId = PRISAPI.getInstance().loadBookSecondState(subscribe);
        }
    }

    /**
     * The count-only variant for online books: its reply updates just the comment count.
     */
    public void refreshBookCount() {
        if (!subscribe.isLocalBook() && !subscribe.isBookUpload()) {
            accessTimesRequestId = PRISAPI.getInstance().loadBookSecondState(subscribe);
        }
    }

    /**
     * Without a hardware menu key, the speech menu and bottom bar are lifted by bottomSafeHeight,
     * so the navigation bar does not cover them. updateSystemUi calls this when the menu shows on
     * API 19+.
     */
    private void applyNavBarMargin() {
        if (!viewConfiguration.hasPermanentMenuKey()) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) speechMenu.getLayoutParams();
            lp.bottomMargin = bottomSafeHeight;
            speechMenu.setLayoutParams(lp);
            lp = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            lp.bottomMargin = bottomSafeHeight;
            bottomBar.setLayoutParams(lp);
        }
    }

    /**
     * Each part of the first-run overlay hides it when tapped (see onClick). The views are looked
     * up in the whole window after inflation.
     */
    private void bindOverlayClicks() {
        if (overlayView != null) {
            findViewById(R.id.retry_notes).setOnClickListener(ReadBookActivity.this);
            findViewById(R.id.retry_notes_icon).setOnClickListener(ReadBookActivity.this);
            findViewById(R.id.retry_notes_mask).setOnClickListener(ReadBookActivity.this);
            findViewById(R.id.setting_btn).setOnClickListener(ReadBookActivity.this);
            findViewById(R.id.error_close).setOnClickListener(ReadBookActivity.this);
        }
    }

    public void setSubscribe(Subscribe subscribe) {
        this.subscribe = subscribe;
    }

    /**
     * Redraws the comment button for a count. While speaking, the close-tone row hides and the
     * comment bar shows, and the button is disabled with grey art.
     */
    public void updateCommentCount(int totalCount) {

        closeToneRow.setVisibility(bookPageView.isSpeaking() ? View.GONE : View.VISIBLE);

        commentBar.setVisibility(bookPageView.isSpeaking() ? View.VISIBLE : View.GONE);
        // Negative counts, or a missing or hidden button (as for SD-card books), stop here, after
        // the visibility swap above.
        if (totalCount < 0 || commentButton == null || commentButton.getVisibility() == View.GONE) {
            return;
        }
        // Zero hides the number and uses the plain icon; the icon with a number slot is used only
        // for positive counts.
        if (totalCount == 0) {
            if (bookPageView.isSpeaking()) {
                commentIcon.setImageDrawable(SkinManager.getInstance(this)
                        .getDrawable2(R.drawable.text_ic_comment_disable));
                commentButton.setEnabled(false);
            } else {
                commentIcon.setImageDrawable(SkinManager.getInstance(this)
                        .getDrawable2(R.drawable.text_ic_comment));
                commentButton.setEnabled(true);
            }
            if (commentCountText.getVisibility() == View.VISIBLE) {
                commentCountText.setVisibility(View.GONE);
            }
        } else {
            if (bookPageView.isSpeaking()) {
                commentIcon.setImageDrawable(SkinManager.getInstance(this)
                        .getDrawable2(R.drawable.text_ic_comment_digital_disable));
                commentButton.setEnabled(false);
                commentCountText.setTextColor(SkinManager.getInstance(this)
                        .getColor(R.color.color_999794));
            } else {
                commentIcon.setImageDrawable(SkinManager.getInstance(this)
                        .getDrawable2(R.drawable.text_ic_comment_digital));
                commentButton.setEnabled(true);
                commentCountText.setTextColor(SkinManager.getInstance(this).getColor(
                        R.color.color_666461));
            }
            if (commentCountText.getVisibility() == View.GONE) {
                commentCountText.setVisibility(View.VISIBLE);
            }
            // Counts below 10 get a leading space, e.g. 7 → " 7". Counts up to 998 are shown as
            // they are, and 999 or more become "999+".
            if (totalCount < 10) {
                commentCountText.setText(" " + totalCount);
            } else if (totalCount < 999) {
                commentCountText.setText(String.valueOf(totalCount));
            } else {
                commentCountText.setText("999+");
            }
        }
    }

    /**
     * Hides the gold view only if it is showing.
     */
    public void dismissGetGold() {
        if (getGoldView != null && getGoldView.getVisibility() == View.VISIBLE) {
            getGoldView.hide();
        }
    }

    /**
     * Statistic name for a theme. Night overrides the background index, and indexes outside 0..5
     * give null.
     */
    private static String getThemeName(boolean isNightMode, int themeNumber) {
        String result = null;
        if (isNightMode) {
            result = "夜间";
        } else {
            switch (themeNumber) {
                case 0:
                    result = "主题1";
                    break;
                case 1:
                    result = "主题2";
                    break;
                case 2:
                    result = "主题3";
                    break;
                case 3:
                    result = "主题4";
                    break;
                case 4:
                    result = "主题5";
                    break;
                case 5:
                    result = "主题6";
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Logs a theme switch as (new, previous). With cancelled=true (the night toggle, logged before
     * the mode flips), the new name is the opposite mode's for the same background. Otherwise
     * locNightMode is the newly picked background index, logged as a day theme.
     */
    private void logThemeChange(boolean cancelled, int locNightMode) {
        int themeIndex = PRISActivityBookSetting.getBackground(this);
        boolean prevNightMode = PRISActivitySetting.isNightMode((Context) this);
        String prevTheme = getThemeName(prevNightMode, themeIndex);
        PrisStatistic.logEvent(4126,
                cancelled ? getThemeName(!prevNightMode, themeIndex) : getThemeName(false, locNightMode),
                prevTheme);
    }

    /**
     * Applies the stored window settings once in onCreate, and writes the window attributes only
     * if something changed.
     */
    private void applyWindowSettings() {
        boolean adjusted = false;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (!followSystemBrightness) {
            int brightness = PRISActivityBookSetting.getHighLight(this);
            if (brightness != (-1)) {
                // maps the 0..100 setting onto 25..255 of the window brightness range
                params.screenBrightness = (brightness / 100f * 230f + 25f) / 255f;
                adjusted = true;
            }
        }

        keepScreenOn = PRISActivitySetting.isKeepScreenOn(this);

        if (keepScreenOn) {
            params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            adjusted = true;
            screenOnFlagSet = true;
        }

        // The 10-minute clear is posted whenever anything changed, even for brightness alone; it
        // only ever clears the keep-screen flag.
        if (adjusted) {
            getWindow().setAttributes(params);
            handler.postDelayed(clearKeepScreenOnRunnable, 10 * DateUtils.MINUTE_IN_MILLIS);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        AppLog.debug("ReadBookActivity","onSaveInstanceState");
        // Writes the keys that onCreate reads back first, so saved state wins over the intent on
        // recreation.
        outState.putParcelable("extra_subscribe", subscribe);
        outState.putParcelable("mimetype", mimeType);
        outState.putParcelable("submimetype", subMimeType);
        outState.putString("exttype", extType);
        super.onSaveInstanceState(outState);
    }

    /**
     * Creates the shared animation objects. One instance is reused across calls, and several
     * methods set a new listener on it (topOutAnimation, coverHideAnim, coverShowAnim) before
     * starting it, so only the listener set last receives callbacks.
     */
    private void initAnimations() {
        // Top bar: it slides in from 30% of the parent's height above over 300 ms, and slides back
        // out over 200 ms.
        topInAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_PARENT, -0.3f, Animation.RELATIVE_TO_SELF, 0);
        topInAnimation.setDuration(300);

        topOutAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, -0.3f);
        topOutAnimation.setDuration(200);

        // Buy bar: it slides in from the parent's right edge and out back to it.
        panelInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE,
                0.0f, Animation.ABSOLUTE, 0.0f);
        panelInAnimation.setDuration(300);

        panelOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        panelOutAnimation.setDuration(200);

        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(300);

        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(200);

        // Bottom bars: they slide in from one full parent height below and back down.
        bottomInAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0);
        bottomInAnimation.setDuration(300);

        bottomOutAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1);
        bottomOutAnimation.setDuration(200);

        slideFromBottomFast = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0);

        // Horizontal slides for swapping the timer radio group and the speaker list inside the
        // speech menu.
        rightSlideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        leftSlideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        rightSlideIn.setDuration(300);
        leftSlideIn.setDuration(300);

        leftSlideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        rightSlideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        leftSlideOut.setDuration(300);
        rightSlideOut.setDuration(300);

        bookmarkFadeInAnim = new AlphaAnimation(0.0f, 1.0f);
        bookmarkFadeInAnim.setDuration(300);

        bookmarkFadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
        bookmarkFadeOutAnim.setDuration(200);

        bookmarkSlideInAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0);
        bookmarkSlideInAnim.setDuration(300);

        bookmarkSlideOutAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1);
        bookmarkSlideOutAnim.setDuration(200);

        // Ad cover: it drops in from one parent height above over 600 ms and leaves the same way
        // over 500 ms.
        coverShowAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_SELF, 0);
        coverShowAnim.setDuration(600);

        coverHideAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, -1);
        coverHideAnim.setDuration(500);

        // The follow panel takes the same path as the cover, with ease-in-out timing.
        followSlideIn = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_SELF, 0);
        followSlideIn.setDuration(600);

        followSlideIn.setInterpolator(new AccelerateDecelerateInterpolator());
        followSlideOut = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, -1);
        followSlideOut.setDuration(500);
        followSlideOut.setInterpolator(new AccelerateDecelerateInterpolator());

        // The cover's background panel slides up from below, and back down over 300 ms.
        bookmarkShowAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0);
        bookmarkShowAnim.setDuration(300);
        bookmarkHideAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1);

        bookmarkHideAnim.setDuration(300);
    }

    private void initLayoutState() {
        // Finds and skins every menu view. Later code (updateSystemUi, updateCommentCount,
        // applyNightTheme) dereferences the fields set here, so this must run before them.
        initTopBar();
        initBuyBar();
        initSubMenu();
        initSettingViews();
        initSlideViews();
        initBookmarkMenu();
        initCoverViews();
    }
    private View audioFooter;
    private View bookmarkMenuPanel;
    private View bookmarkMenuIcon;

    private View freeReadView;

    private View slideSelectContainer;
    private View countdownContainer;
    private TextView countdownValue;

    private View selectContainer;
    private TextView selectLabel;
    private TextView selectValue;

    private SpeakerAdapter recyclerAdapter;

    private SlideSelectView slideSelect;

    private void initBookmarkMenu() {
        // Bookmark prompt panel. Its texts depend on whether ManagerWeiboAccount has a login
        // result for type -5; both the close area and the button just hide it.
        bookmarkMenu = findViewById(R.id.bookmark_menu_container);
        bookmarkMenuClose = bookmarkMenu.findViewById(R.id.bookmark_menu_close);
        bookmarkMenuPanel = bookmarkMenu.findViewById(R.id.bookmark_menu_panel);

        bookmarkMenuIcon = (ImageView)bookmarkMenu.findViewById(R.id.bookmark_menu_icon);
        bookmarkMenuTitle = (TextView)bookmarkMenu.findViewById(R.id.bookmark_menu_title);
        bookmarkMenuHint = (TextView)bookmarkMenu.findViewById(R.id.bookmark_menu_hint);
        bookmarkMenuButton = (Button)bookmarkMenu.findViewById(R.id.bookmark_menu_button);
        if (ManagerWeiboAccount.getLoginResult(-5) != null) {
            bookmarkMenuHint.setText(R.string.bindphone_toast2);
            bookmarkMenuButton.setText(R.string.bindphone_btn_txt2);
        }
        else {
            bookmarkMenuHint.setText(R.string.bindphone_toast3);
            bookmarkMenuButton.setText(R.string.bindphone_btn_txt3);
        }
        bookmarkMenuClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideBookmarkMenu();
            }

        });
        // setOnClickListener(null) still makes the panel clickable, so taps on it are consumed
        // instead of reaching the close area behind.
        bookmarkMenuPanel.setOnClickListener(null);
        bookmarkMenuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideBookmarkMenu();
            }

        });

    }

    private boolean bookmarkSelected;
    /** Steps to take once the pending login or subscription reply arrives. */
    private boolean needSetAutoBuy, needSetFollowUpdate, needDownloadAllReadable, needDoSthForLogin;

    /** Reopens the book at its current place; nothing is done while the book is still opening. */
    private void reopenBook() {
        try {
            // A book still opening throws BookOpenUnFinishedException, which is only printed, so
            // the reload is skipped.
            bookPageView.reloadBook();
        } catch (BookOpenUnFinishedException e) {
            e.printStackTrace();
        }
    }

    /** BookTocView starts hiding the TOC: the page comes back full screen. */
    public void onTocHiding() {
        setFullScreen(true);
        updateSystemUi(false);
    }

    /** BookTocView has hidden the TOC: the page is drawn again (marks and notes may have changed there). */
    public void onTocHidden() {
        bookPageView.refreshPage();
    }

    /** The page on screen as a bookmark row (chapter, start paragraph/word, percent), or null while opening. */
    private BookMark pageBookmark() {
        // The engine's range for the page on screen; it is null before the first page is laid out.
        PositionInfo position = bookPageView.getCurPagePosition();
        if (position == null || position.getRange() == null) {
            return null;
        }
        BookNote range = position.getRange();
        BookMark mark = new BookMark();
        mark.bookId = subscribe.getId();
        mark.chapterId = range.chapterId;
        mark.chapterIndex = range.startChapter;
        mark.paragraph = range.startLine;
        mark.word = range.startOffset;
        // The bookmark's text is the plain text of the paragraph that the page's first line
        // belongs to.
        PrisTextLine line = bookPageView.getPageFactory().getCurrentPage2().getFirstLine();
        mark.markText = line.chapter.getParagraph(line.chapterStart).getPlainText();   // the paragraph the page starts in
        mark.percent = bookPageView.getPercentage();
        mark.createTime = mark.modificationTime = System.currentTimeMillis();
        mark.note = "update";   // kept here, still to sync (as PDFActivity's and the cartoon reader's bookmarks)
        return mark;
    }

    /** Whether a kept bookmark falls on the page on screen. */
    private boolean isBookmarkedHere() {
        // The page's start and end positions are both passed, so the lookup covers the whole page,
        // not a single point.
        PositionInfo position = bookPageView.getCurPagePosition();
        if (position == null || position.getRange() == null) {
            return false;
        }
        BookNote r = position.getRange();
        return ManagerBook.hasBookmarkInRange(this, PRISService.getInstance().getAccountId(), subscribe.getId(),
                r.chapterId, r.startChapter, r.startLine, r.startOffset, r.endLine, r.endOffset);
    }

    /** Keeps a bookmark at the page on screen; true when it was kept. */
    private boolean addBookmarkHere() {
        BookMark mark = pageBookmark();
        // Returns false at once while the page is not laid out; otherwise insertBookmark's result
        // decides the icon.
        return mark != null && ManagerBook.insertBookmark(this, PRISService.getInstance().getAccountId(), subscribe.getId(), mark);
    }

    /** Deletes the bookmarks on the page on screen; true when the page had one. */
    private boolean removeBookmarkHere() {
        PositionInfo position = bookPageView.getCurPagePosition();
        if (position == null || position.getRange() == null) {
            return false;
        }
        BookNote r = position.getRange();
        // The same page range as isBookmarkedHere, so whatever made the icon show a mark is what
        // gets deleted.
        return ManagerBook.deleteBookmarksInRange(this, PRISService.getInstance().getAccountId(), subscribe.getId(),
                r.chapterId, r.startChapter, r.startLine, r.startOffset, r.endLine, r.endOffset);
    }

    /** The chapter on screen, or null while the book is still opening. */
    private String getCurrentTocChapterId() {
        try {
            // Asked for by the TOC, the statistics and the bookmark click; the opening exception
            // becomes null here.
            return bookPageView.getCurrentChapterId();
        } catch (BookOpenUnFinishedException e) {
            return null;
        }
    }

    private void hideBookmarkMenu() {
        // If a hide is already animating, the panel is simply gone at once. Otherwise both halves
        // animate out, and the fade's end hides the container.
        if (bookmarkMenuAnimating) {
            bookmarkMenu.setVisibility(View.GONE);
        } else {
            bookmarkMenuClose.startAnimation(bookmarkFadeOutAnim);
            bookmarkMenuPanel.startAnimation(bookmarkSlideOutAnim);
            // The listener is set right after startAnimation; it still gets the start callback,
            // because the animation only begins on the next drawn frame.
            bookmarkFadeOutAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    bookmarkMenuAnimating = true;

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bookmarkMenuAnimating = false;
                    ReadBookActivity.this.bookmarkMenu.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    private void loadBookCover() {
        // Asks for the ad of slot 40. When there is one, local cache paths are built for its first
        // two image URLs at the large and bottom ad sizes, and CoverImageLoadTask loads them.
        adItem = PrisAdManager.getAdItem(subscribe, 40);
        if (adItem != null) {
            coverUrls = adItem.getAllImageUrl();

            // coverUrls needs at least two entries here; index 1 is read below.
            bigCoverPath = ImageManager.buildLocalUrl(coverUrls[0],
                    getResources().getDimensionPixelSize(R.dimen.reading_ad_width),
                    getResources().getDimensionPixelSize(R.dimen.reading_ad_height), 0);

            authorText = ImageManager.buildLocalUrl(coverUrls[1],
                    getResources().getDimensionPixelSize(R.dimen.reading_ad_bottom_width),
                    getResources().getDimensionPixelSize(R.dimen.reading_ad_bottom_height), 0);

            new CoverImageLoadTask().execute(new String[0]);
        }
    }

    private void initCoverViews() {
        // Binds the ad cover views and starts downloading both images if they are not cached, so
        // they are ready the next time the cover shows.
        coverLayout = findViewById(R.id.cover_layout);
        coverCloseArea = findViewById(R.id.cover_close_area);

        backgroundImage = (ImageView)coverLayout.findViewById(R.id.cover_background);
        coverGif = (GifImageView)coverLayout.findViewById(R.id.cover_gif);

        coverCloseArea.setOnClickListener(closeClickListener);
        // As with the bookmark panel, a null listener makes the background consume taps.
        backgroundImage.setOnClickListener(null);
        coverGif.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the ad opens its category. Speech and the sleep timer are stopped
                // before the reader is left.
                if (adItem != null) {
                    MAStatistic.trackAd(adItem.getMainTitle(),true);
                    if (subscribe != null) {
                        MAStatistic.trackEvent("", new String[] {});
                    }
                    SubActionUtils.openCategory(ReadBookActivity.this, new SubCenterCategory(adItem));
                    stopSpeech();
                    resetSleepTimer();
                }
            }

        });

        if (!ImageManager.isCached(authorText)) {
            ImageManager.getInstance().submitTransaction(authorText, -1, -1, 2, 0, null);
        }
        if (!ImageManager.isCached(bigCoverPath)) {
            ImageManager.getInstance().submitTransaction(bigCoverPath, -1, -1, 2, 0, null);
        }
    }

    public boolean isAnimating() {
        return coverAnimating;
    }

    /**
     * Two-step hide: the gif slides up, then hideBookmarkPanel slides the background down. Only
     * after that is the page's bookmark drawn again and coverAnimating cleared.
     */
    public void hideCoverWithAnimation() {
        coverShown = false;
        coverGif.startAnimation(coverHideAnim);
        coverHideAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                coverGif.setVisibility(View.GONE);
                // The close area is disarmed until a later show arms it again.
                coverCloseArea.setOnClickListener(null);
                hideBookmarkPanel();
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }

        });
    }

    /**
     * Second step of the animated hide; its end restores the page's bookmark drawing and clears
     * coverAnimating.
     */
    public void hideBookmarkPanel() {
        backgroundImage.startAnimation(bookmarkHideAnim);
        bookmarkHideAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                bookPageView.setBookMarkVisible(true);
                coverLayout.setVisibility(View.GONE);
                coverAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });
    }

    /**
     * Reverse order of hideCoverWithAnimation: the background first, then showCoverPanel. If the
     * ad or its images are not ready, loading starts and the method returns, so this show is
     * skipped.
     */
    public void showBookmarkPanel() {

        if (adItem == null) {
            loadBookCover();
            return;
        }

        if (coverBitmap == null || backgroundFile == null) {
            new CoverImageLoadTask().execute(new String[0]);
            return;
        }

        coverAnimating = true;
        if (coverLayout.getVisibility() == View.GONE) {
            coverLayout.setVisibility(View.VISIBLE);
        }
        if (coverGif.getVisibility() == View.VISIBLE) {
            coverGif.setVisibility(View.GONE);
        }
        if (backgroundImage.getVisibility() == View.GONE) {
            backgroundImage.setVisibility(View.VISIBLE);
        }

        backgroundImage.startAnimation(bookmarkShowAnim);
        bookmarkShowAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The page's own bookmark drawing is hidden while the cover panel is over it.
                bookPageView.setBookMarkVisible(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showCoverPanel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    /**
     * Records an ad impression on every show, and arms the close area only once the gif has
     * landed.
     */
    public void showCoverPanel() {
        MAStatistic.trackAd(adItem.getMainTitle(), false);
        PrisAdManager.recordAdShow(adItem, 40);
        if (adItem != null) {
            MAStatistic.trackEvent("", new String[] {});
        }
        if (coverLayout.getVisibility() == View.GONE) {
            coverLayout.setVisibility(View.VISIBLE);
        }
        if (backgroundImage.getVisibility() == View.VISIBLE) {
            backgroundImage.setVisibility(View.GONE);
        }
        if (coverGif.getVisibility() == View.GONE) {
            coverGif.setVisibility(View.VISIBLE);
        }
        coverGif.startAnimation(coverShowAnim);
        coverShowAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                coverCloseArea.setOnClickListener(closeClickListener);
                coverShown = true;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationStart(Animation arg0) {

            }

        });
    }

    /**
     * Shows the cover without an entry animation and hides it 800 ms later. If the page is ready
     * by then, the two-step animated hide runs; otherwise the plain one does.
     */
    public void showCoverThenAutoHide() {
        if (adItem == null) {
            bookPageView.setBookMarkVisible(true);
            loadBookCover();
            return;
        }

        if (coverBitmap == null || backgroundFile == null) {
            bookPageView.setBookMarkVisible(true);
            new CoverImageLoadTask().execute(new String[0]);
            return;
        }
        MAStatistic.trackAd(adItem.getMainTitle(), false);
        PrisAdManager.recordAdShow(adItem, 40);
        MAStatistic.trackEvent("", new String[] {});

        coverAnimating = true;
        if (coverLayout.getVisibility() == View.GONE) {
            coverLayout.setVisibility(View.VISIBLE);
        }
        if (backgroundImage.getVisibility() == View.VISIBLE) {
            backgroundImage.setVisibility(View.GONE);
        }
        if (coverGif.getVisibility() == View.GONE) {
            coverGif.setVisibility(View.VISIBLE);
        }
        // The close area stays disarmed, because this cover hides itself.
        coverCloseArea.setOnClickListener(null);
        if (uiHandler != null) {
            uiHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (bookPageView.isReady()) {
                        hideCoverWithAnimation();
                    } else {
                        hideCoverPanel();
                    }
                }
            }, 800L);
        }
    }

    /**
     * Single-step hide, used while the page is not ready; it skips the background panel.
     */
    public void hideCoverPanel() {
        coverGif.startAnimation(coverHideAnim);
        coverHideAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                coverLayout.setVisibility(View.GONE);
                coverAnimating = false;
                ReadBookActivity.this.bookPageView.setBookMarkVisible(true);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }

        });
    }

    /**
     * Used after adding a bookmark: the cover animates in, and 800 ms after that animation ends
     * the animated hide runs.
     */
    public void showCoverThenHideDelayed() {
        if (adItem == null) {
            bookPageView.setBookMarkVisible(true);
            loadBookCover();
            return;
        }

        if (coverBitmap == null || backgroundFile == null) {
            bookPageView.setBookMarkVisible(true);
            new CoverImageLoadTask().execute(new String[0]);
            return;
        }
        MAStatistic.trackAd(adItem.getMainTitle(), false);
        PrisAdManager.recordAdShow(adItem, 40);
        MAStatistic.trackEvent("", new String[] {});
        coverAnimating = true;
        if (coverLayout.getVisibility() == View.GONE) {
            coverLayout.setVisibility(View.VISIBLE);
        }
        if (backgroundImage.getVisibility() == View.VISIBLE) {
            backgroundImage.setVisibility(View.GONE);
        }
        if (coverGif.getVisibility() == View.GONE) {
            coverGif.setVisibility(View.VISIBLE);
        }
        coverGif.startAnimation(coverShowAnim);

        coverShowAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        hideCoverWithAnimation();
                    }
                }, 800L);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }

        });
    }

    /**
     * Exit path. The cover shows and the activity finishes 800 ms after it lands; without the
     * background file it finishes at once. exitReader calls this only when adItem is set.
     */
    public void showCoverThenFinish() {
        if (backgroundFile == null){
            exitingBook = true;
            finish();
            return;
        }
        MAStatistic.trackAd(adItem.getMainTitle(), false);
        PrisAdManager.recordAdShow(adItem, 40);
        MAStatistic.trackEvent("", new String[] {});

        coverAnimating = true;
        if (coverLayout.getVisibility() == View.GONE) {
            coverLayout.setVisibility(View.VISIBLE);
        }
        if (backgroundImage.getVisibility() == View.VISIBLE) {
            backgroundImage.setVisibility(View.GONE);
        }
        if (coverGif.getVisibility() == View.GONE) {
            coverGif.setVisibility(View.VISIBLE);
        }
        coverGif.startAnimation(coverShowAnim);

        coverShowAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        coverAnimating = false;
                        exitingBook = true;
                        finish();
                    }
                }, 800L);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
                // The reading menu is closed as the cover starts, so it is not left over the
                // cover.
                if(isMenuShowing()) {
                    toggleMenu();
                }
            }

        });
    }

    /**
     * Makes the cover visible without animation and returns true when both images are loaded.
     * Otherwise the missing load starts and false is returned.
     */
    public boolean showCoverIfReady() {
        boolean ret = false;
        if (adItem == null) {
            loadBookCover();
        } else if (coverBitmap != null && backgroundFile != null) {
            if (coverLayout.getVisibility() == View.GONE) {
                coverLayout.setVisibility(View.VISIBLE);
            }
            if (backgroundImage.getVisibility() == View.VISIBLE) {
                backgroundImage.setVisibility(View.GONE);
            }
            if (coverGif.getVisibility() == View.GONE) {
                coverGif.setVisibility(View.VISIBLE);
            }
            ret = true;
        } else {
            new CoverImageLoadTask().execute(new String[0]);
        }
        return ret;
    }

    public void hideCoverViews() {
        coverLayout.setVisibility(View.GONE);
        coverGif.setVisibility(View.GONE);
    }

    public void setCoverAlpha(float alpha){
        // Takes 0..1 and passes it as 0..255 through ImageView's int setAlpha; for example 0.5 →
        // 127.
        coverGif.setAlpha((int)(255.0F*alpha));
    }

    public void showCoverWithAutoHide() {
        // Has no readiness check, so adItem must be non-null here; the hide follows 800 ms later.
        MAStatistic.trackAd(adItem.getMainTitle(), false);
        PrisAdManager.recordAdShow(adItem, 40);
        if (subscribe != null) {
            MAStatistic.trackEvent("", new String[] {});
        }
        coverAnimating = true;
        if (coverLayout.getVisibility() == View.GONE) {
            coverLayout.setVisibility(View.VISIBLE);
        }
        if (backgroundImage.getVisibility() == View.VISIBLE) {
            backgroundImage.setVisibility(View.GONE);
        }
        if (coverGif.getVisibility() == View.GONE) {
            coverGif.setVisibility(View.VISIBLE);
        }
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                hideCoverWithAnimation();
            }
        }, 800L);

    }

    public void showBookmarkMenu(boolean thumbUp) {
        // thumbUp is only stored in bookmarkSelected; the panel animates in the same way either
        // way.
        bookmarkSelected = thumbUp;
        bookmarkMenu.setVisibility(View.VISIBLE);
        bookmarkMenuClose.startAnimation(bookmarkFadeInAnim);
        bookmarkMenuPanel.startAnimation(bookmarkSlideInAnim);
    }

    private void initSlideViews() {
        // Binds the speech menu: speed picker, voice and timer buttons, timer radio group and
        // speaker list. Several views are held in two fields that point at the same view, and both
        // names are used elsewhere.
        slideSelectContainer = findViewById(R.id.slide_select_container);
        speechPanel = findViewById(R.id.slide_select_container);
        speechPanelDivider = slideSelectContainer.findViewById(R.id.read_book_speech_panel_divider);
        countdownPanel = findViewById(R.id.countdown_container);

        slideSelect = (SlideSelectView)slideSelectContainer.findViewById(R.id.slide_select);
        slideSelectView = (SlideSelectView)slideSelectContainer.findViewById(R.id.slide_select);

        String[] stringS = {"", "", "", "", ""};
        slideSelect.setString(stringS);
        slideSelect.setOnSelectListener(slideSelectListener);


        countdownContainer = slideSelectContainer.findViewById(R.id.countdown_container);
        countdownLabel = (TextView)slideSelectContainer.findViewById(R.id.countdown_label);
        countdownValue = (TextView)slideSelectContainer.findViewById(R.id.countdown_value);

        // The stored speed index selects the picker's starting slot, out of the five set above.
        int selected = PRISActivityBookSetting.getSpeechSpeed(this);


        // update the slidview
        slideSelect.setCurrentPosition(selected);


        selectContainer = slideSelectContainer.findViewById(R.id.select_container);
        selectValue = (TextView)selectContainer.findViewById(R.id.select_value);
        speechVoiceText = (TextView)selectContainer.findViewById(R.id.select_value);
        countdownText = (TextView)selectContainer.findViewById(R.id.countdown_text);
        selectLabel = (TextView)selectContainer.findViewById(R.id.select_label);
        speechCatalogText = (TextView)selectContainer.findViewById(R.id.select_label);
        selectLabel.setOnClickListener(this);
        countdownText.setOnClickListener(this);
        selectValue.setOnClickListener(this);


        radioContainer = slideSelectContainer.findViewById(R.id.radio_layout);
        speechOptionsPanel = slideSelectContainer.findViewById(R.id.radio_layout);
        radioContainer.setOnClickListener(this);

        radioGroup = (NeteaseRadioGroup)radioContainer.findViewById(R.id.radiogroup);
        // The radio group drives timerRadioListener; clearFocus keeps it from holding focus when
        // the menu opens.
        radioGroup.setOnCheckedChangeListener(timerRadioListener);
        radioGroup.clearFocus();

        radioButton1 = (NeteaseRadioButton) radioContainer.findViewById(R.id.radio1);
        speechRadioFirst = (NeteaseRadioButton) radioContainer.findViewById(R.id.radio1);
        radioButton2 = (NeteaseRadioButton) radioContainer.findViewById(R.id.radio2);
        speechRadioSecond = (NeteaseRadioButton) radioContainer.findViewById(R.id.radio2);
        radioButton3 = (NeteaseRadioButton) radioContainer.findViewById(R.id.radio3);
        speechRadioThird = (NeteaseRadioButton) radioContainer.findViewById(R.id.radio3);
        radioButton4 = (NeteaseRadioButton) radioContainer.findViewById(R.id.radio4);
        speechRadioFourth = (NeteaseRadioButton) radioContainer.findViewById(R.id.radio4);

        
        // Horizontal list that initSpeakerList fills with the engine's speech voices each time the
        // voice button opens it.
        chapterList = (RecyclerView) radioContainer.findViewById(R.id.chapter_list);

    }

    private void initSpeakerList(){

        // Rebuilt on each open: the stored voice is found by prefix among the engine's voice
        // names, 0 if none matches, and scrolled into view.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        chapterList.setLayoutManager(linearLayoutManager);

        chapterTitles = bookPageView.getSpeakVoices();

        String selected = PRISActivityBookSetting.getSpeechVoiceBaidu(this);
        int position = findChapterIndex(selected);
        recyclerAdapter = new SpeakerAdapter(this,chapterTitles, position);
        recyclerAdapter.setOnItemSelectedListener(tocItemListener);
        chapterList.setAdapter(recyclerAdapter);
        chapterList.scrollToPosition(position);

    }

  /** 底部按钮布局 */

  private TextView titleView;

  /** 进度条布局  */
  private CustomSeekBar customSeekBar;

  private ImageView statusIcon;

  /** 底部菜单格 */
  private GridView catalogGrid;

  private ReadMenuAdapter catalogAdapter;

  boolean subscribing = false;

  boolean autoBuySubscribed = false;

  boolean needFinish = false;

  /** 按消息类型分发离线模块的通知 */
  ProcessListener offlineCallback = new ProcessListener() {
    @Override
    public int onProcess(int type, Object data) {
      switch (type) {
        case 2:
          ReadBookActivity.this.onUnsubscribeResult(data);
          break;
        case 7:
          ReadBookActivity.this.onSubscribeResult(data);
          break;
        default:
          break;
      }
      return 0;
    }
  };

  private void initSettingViews() {
    // Bottom bar: a progress seek bar on 0..10000 (hundredths of a percent) and the four-cell menu
    // grid, whose icons are picked from the current mode.
    bottomBar = findViewById(R.id.include_bottom_bar);
    speechMenu = findViewById(R.id.read_book_speech_menu);
    audioFooter = findViewById(R.id.read_book_speech_menu);
    mAudioFooter = findViewById(R.id.read_book_speech_menu);
    mBottomMenu = findViewById(R.id.include_bottom_bar);
    highlightPanel = speechMenu.findViewById(R.id.read_book_highlight_panel);
    highlightText = (TextView) highlightPanel.findViewById(R.id.read_book_highlight_text);
    highlightSubText = (TextView) highlightPanel.findViewById(R.id.read_book_highlight_sub_text);
    hintLabel = (TextView) bottomBar.findViewById(R.id.hint_label);
    navigationTipText = (TextView) bottomBar.findViewById(R.id.hint_label);
    hintLabel.setTextColor(SkinManager.getInstance(this).getColor(R.color.book_navigation_setting_tip_textcolor));
    hintLabel.setVisibility(View.GONE);
    customSeekBar = (CustomSeekBar) bottomBar.findViewById(R.id.progress_bar);
    progressSeekBar = (CustomSeekBar) bottomBar.findViewById(R.id.progress_bar);
    customSeekBar.setProgressDrawable(SkinManager.getInstance(this).getDrawable2(R.drawable.book_seek_bar));
    customSeekBar.setTextSize(getResources().getDimensionPixelSize(R.dimen.read_book_seekbar_text_size));
    customSeekBar.setTextColor(SkinManager.getInstance(this).getColor(R.color.color_aba59a));
    customSeekBar.setSliderDrawalbe(SkinManager.getInstance(this).getDrawable2(R.drawable.book_text_progressbar));
    customSeekBar.setThumbOffset(getResources().getDimensionPixelOffset(R.dimen.read_book_seekbar_thumb_offset));
    customSeekBar.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener() {

      @Override
      public void onStartTracking(CustomSeekBar seekBar) {
        hintLabel.setVisibility(View.GONE);
        int progress = seekBar.getProgress();
        // The book moves to the bar's value when tracking starts, e.g. 2500 → 0.25, and the
        // bookmark icon follows the new page.
        bookPageView.setPercentage(((float) progress / 10000.0f), true);
        setBookmarkIcon(isBookmarkedHere());
        MAStatistic.logEvent("", new String[]{});
      }

      @Override
      public void onStopTracking(CustomSeekBar seekBar) {
        String page = String.format("", (float) seekBar.getProgress() / 100);
        hintLabel.setText(page);
        hintLabel.setVisibility(View.VISIBLE);
        customSeekBar.updateThumbText();
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String page = String.format("", (float) seekBar.getProgress() / 100);
        hintLabel.setText(page);
        customSeekBar.updateThumbText();
      }
    });
    // 10000 steps give 0.01% resolution; syncProgressBar writes percentage × 10000 back into the
    // bar.
    customSeekBar.setMax(10000);
    customSeekBar.setProgress(0);

    catalogGrid = (GridView) bottomBar.findViewById(R.id.TextViewItem);
    menuGrid = (GridView) bottomBar.findViewById(R.id.TextViewItem);
    catalogGrid.setFocusable(false);

    // Index 2 is the day/night cell, whose icon and label flip; the other cells just take their
    // dark icons.
    if (PRISActivitySetting.isNightMode((Context) this)) {
      menuIconIds[0] = R.drawable.book_setup_ic_catalog_black;
      menuIconIds[1] = R.drawable.book_setup_ic_setup_black;
      menuIconIds[3] = R.drawable.book_setup_ic_more_black;
      menuIconIds[2] = R.drawable.book_setup_ic_brightness_black;
      iconLabelIds[2] = R.string.read_book_menu_day;
    } else {
      menuIconIds[0] = R.drawable.book_setup_ic_catalog;
      menuIconIds[1] = R.drawable.book_setup_ic_setup;
      menuIconIds[3] = R.drawable.book_setup_ic_more;
      menuIconIds[2] = R.drawable.book_setup_ic_night;
      iconLabelIds[2] = R.string.read_book_menu_night;
    }

    catalogAdapter = new ReadMenuAdapter();
    catalogGrid.setAdapter(catalogAdapter);

    catalogGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The switch is on the cell's drawable id, so both the day and the night variant of each
        // icon must be listed as cases.
        switch (menuIconIds[position]) {
          case R.drawable.book_setup_ic_setup:
          case R.drawable.book_setup_ic_setup_black:
            showSetupPanel();
            MAStatistic.logEvent("", new String[]{});
            break;
          case R.drawable.book_setup_ic_night:
          case R.drawable.book_setup_ic_brightness_black:
            hidePopupPanel();
            // Order: the UI and statistics are updated from the old mode, then the new mode is
            // stored, the cell's icon and label flipped, the mode applied, and the engine restyled
            // by applyPageStyle.
            boolean isNightMode = PRISActivitySetting.isNightMode((Context) ReadBookActivity.this);
            PrisStatistic.logEvent(4222,
                    subscribe.getId(),
                    subscribe.isBookOriginal() ? "" : "",
                    isNightMode ? "night" : "day",
                    "Book");

            updateThemeSelection(!isNightMode);
            resetTabHighlight();
            updateBrightnessStyle();
            // Logged before the flip, so logThemeChange names the opposite mode as the new theme.
            logThemeChange(true, 0);

            PRISActivitySetting.setNightMode(ReadBookActivity.this, !isNightMode);

            if (!isNightMode)
              menuIconIds[2] = R.drawable.book_setup_ic_brightness_black;
            else
              menuIconIds[2] = R.drawable.book_setup_ic_night;
            iconLabelIds[2] = (!isNightMode ? R.string.read_book_menu_day : R.string.read_book_menu_night);
            ((BaseAdapter) catalogGrid.getAdapter()).notifyDataSetChanged();

            PRISActivitySetting.applyNightMode(ReadBookActivity.this, !isNightMode);
            // The engine also needs the flag itself, besides the colours that applyPageStyle
            // passes.
            bookPageView.setIsInNightMode(!isNightMode);
            applyPageStyle();
              MAStatistic.logEvent("", new String[]{});
              MAStatistic.logEvent("",
                      BookModel.getInstance().getBookId(),
                      isNightMode ? "" : "",
                      subscribe.isBookOriginal() ? "" : "",
                      "");
            break;
          case R.drawable.book_setup_ic_catalog:
          case R.drawable.book_setup_ic_catalog_black:
            openCatalog();
            break;
          case R.drawable.book_setup_ic_more:
          case R.drawable.book_setup_ic_more_black:
            showCatalogPanel();
            MAStatistic.logEvent("", new String[]{});
            break;
          default:
            break;
        }
      }
    });
  }

  private void openCatalog() {
    // The TOC needs a laid-out book, so until then only a toast is shown. Otherwise the panels
    // hide and hideMenuAndShowToc opens the TOC once the top bar has slid away.
    PrisStatistic.logEvent(4218,
            BookModel.getInstance().getBookId(),
            subscribe.isBookOriginal() ? "" : "");
    if (!bookPageView.isReady()) {
      ToastUtils.showToast(this, R.string.read_book_not_ready);
    } else {
      hidePopupPanel();
      hideMenuAndShowToc();
    }
    MAStatistic.logEvent("", new String[]{});
  }
	private View paletteBar;
	private View followHintNormal;
	private ImageView chapterIcon;
	private View purpleSeparatorBar;
	private View autoBuyBg;
	private View followSeparatorBar;
	private View guideAnchorView;
	private TextView followLabel;
	private TextView themeOptionView;
	private Button bigFontButton;
	private Button smallFontButton;
	private TextView brightnessLabel;
	private TextView closeTextLeft;
	private View screenView;
	private View brightnessRow2;
	private ImageView brightnessIcon2;
	private View chartreuseSeparatorBar;
	private TextView fontSizeText;
	private TextView brightnessLabel3;
	private Button fontSizeButton;
	private View nightModeRow;
	private TextView pageLabel;
	private TextView themeBlackView;
	private View errorContainer;
	private View commentHintContainer;
	private TextView commentTipText;
	EasyEyeChooseViewControl contentChecker;
	ImageView guideImageLeft;
	ImageView guideImageRight;
	boolean bookOpened = false;
	boolean speechRunning = false;
	boolean settingChanged = false;

	private void updateAutoBuyVisibility() {
		// Shows the auto-buy row when the server status is 1, or is 0 with the book unpurchased,
		// and only if the book has no free-read id and the user is not a guest. Example: status 0
		// with a purchased book → hidden.
		if ((BookModel.getInstance().getAutoBuyStatus() == 1
				|| (!BookModel.getInstance().isPurchased() && BookModel.getInstance().getAutoBuyStatus() == 0))
				&& !BookModel.getInstance().hasFreeReadId() && !AccountManager.getInstance().isGuest()) {
			autoBuyBg.setVisibility(View.VISIBLE);
			purpleSeparatorBar.setVisibility(View.VISIBLE);
			setFirstCheckbox(subscribe.isAutoBuy());
			autoBuyBg.setOnClickListener(this);
		} else {
			autoBuyBg.setVisibility(View.GONE);
			purpleSeparatorBar.setVisibility(View.GONE);
		}
	}
	
	public void setSubscribedRowVisible(boolean subscribed) {
		// The row and its divider exist only for books on the shelf.
		if (subscribed) {
			chartreuseSeparatorBar.setVisibility(View.VISIBLE);
			fontPanel.setVisibility(View.VISIBLE);
		} else {
			chartreuseSeparatorBar.setVisibility(View.GONE);
			fontPanel.setVisibility(View.GONE);
		}
	}

	public void setBuyButtonVisible(boolean visible) {
		// Showing still requires the book to be off the shelf; hiding is unconditional.
		if (visible) {
			if (!subscribe.isSubscribed()) {
				addShelfButton.setVisibility(View.VISIBLE);
			}
		} else {
			addShelfButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSkinChanged() {
		// A skin change repaints every panel for the current night setting and redraws the three
		// checkboxes.
		super.onSkinChanged();
		refreshSettings(PRISActivitySetting.isNightMode(this));
	}
	
	/**
	 * Needs initSubMenu to have run, because it updates the checkbox views created there. It also
	 * needs bookTocView and followAuthorView to be non-null.
	 */
	private void refreshSettings(boolean isNight) {
		// Day or night resources first, then the state-based parts (count, checkboxes) on top of
		// them.
		applyNightTheme(isNight);
		
		int cc = subscribe.getAccessTimes();
		updateCommentCount(cc);
		
		setFirstCheckbox(subscribe.isAutoBuy());
		setSecondCheckbox(subscribe.isBookFollow());
		setThirdCheckbox(PrefConfig.isBookLeftRightAllNextPage());
		
		bookTocView.applyNightMode(isNight);
		followAuthorView.applySkin();
	}

	/**
	 * Builds the reader's settings and more-options panels. subscribe must already be set, because
	 * row visibility depends on the book type. Every colour and drawable comes from SkinManager
	 * rather than static layout values, so the panels take on the current skin.
	 */
	private void initSubMenu() {
		// anchorView holds the settings pane (adContainer) and the more pane (adCloseView).
		// showSetupPanel and showCatalogPanel each show one and hide the other.
		anchorView = findViewById(R.id.read_book_anchor_view);
		adContainer = anchorView.findViewById(R.id.read_book_ad_container);
		mAnchor = findViewById(R.id.read_book_anchor_view);
		mAdView = anchorView.findViewById(R.id.read_book_ad_container);
		mAdCloseView = anchorView.findViewById(R.id.read_book_ad_close_view);
		mNightContainer = adContainer.findViewById(R.id.read_book_night_container);
		adContainer.setOnClickListener(this);

		brightnessRow = adContainer.findViewById(R.id.read_book_brightness_row);
		brightnessRow.setBackgroundColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_selector_color));
		brightnessLabel3 = (TextView) adContainer.findViewById(R.id.read_book_brightness_label3);
		brightnessLabel3.setTextColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_txt_color));
		brightnessSeekBar = (SeekBar) adContainer.findViewById(R.id.read_book_brightness_seek_bar);
		// brightnessSystemButton and fontSizeButton are the same view, the system-brightness
		// toggle; initBrightnessSeekBar gives it its click through fontSizeButton.
		brightnessSystemButton = (Button)adContainer.findViewById(R.id.read_book_font_size_button);
		brightnessSeekBar.setProgressDrawable(SkinManager.getInstance(this).getDrawable2(com.netease.pris.R.drawable.book_setting_brightness_seek_bar));
		brightnessThumb = SkinManager.getInstance(this).getDrawable2(com.netease.pris.R.drawable.book_setup_ic_brightness_ring);
		brightnessSeekBar.setThumb(brightnessThumb);
		fontSizeButton = (Button)adContainer.findViewById(R.id.read_book_font_size_button);
		fontSizeButton.setTextColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_txt_color));

		fontSizeButton.setBackgroundDrawable(SkinManager.getInstance(this).getDrawable2(com.netease.pris.R.drawable.book_sub_menu_fontsize_bg));
		// initBrightness seeds a level from the system when none is stored; initBrightnessSeekBar
		// then applies it.
		initBrightness();
		initBrightnessSeekBar(brightnessRow);
		
		nightModeRow = adContainer.findViewById(R.id.read_book_night_mode_row);
		themePanel = adContainer.findViewById(R.id.read_book_night_mode_row);
		themeLabel = (TextView)adContainer.findViewById(R.id.read_book_night_label);
		themeFirstText = (TextView)adContainer.findViewById(R.id.read_book_progress_label);
		themeSecondText = (TextView)adContainer.findViewById(R.id.read_book_progress_value);
		themeThirdText = (TextView)adContainer.findViewById(R.id.read_book_page_label);
		themeFourthText = (TextView)adContainer.findViewById(R.id.read_book_battery_text);
		nightModeRow.setBackgroundColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_selector_color));
		nightLabel = (TextView)adContainer.findViewById(R.id.read_book_night_label);
		nightLabel.setTextColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_txt_color));
		mFontSizeLabel = (TextView)adContainer.findViewById(R.id.read_book_progress_label);
		mFontSizeValue = (TextView)adContainer.findViewById(R.id.read_book_progress_value);
		mProgressLabel = (TextView)adContainer.findViewById(R.id.read_book_page_label);
		mProgressValue = (TextView)adContainer.findViewById(R.id.read_book_battery_text);
		mThemeBlackView = (TextView)adContainer.findViewById(R.id.read_book_theme_black_view);
		mPageTurnWay = (TextView)adContainer.findViewById(R.id.read_book_theme_option_view);
		// The six background swatches get their drawables and the shared click listener there.
		initThemeButtons(nightModeRow);
		
		chapterContainer = adContainer.findViewById(R.id.read_book_chapter_container);
		fontSizePanel = adContainer.findViewById(R.id.read_book_chapter_container);
		fontSizeLabel = (TextView)adContainer.findViewById(R.id.read_book_brightness_label);
		fontSizePlusButton = (Button)adContainer.findViewById(R.id.read_book_big_font_button);
		fontSizeMinusButton = (Button)adContainer.findViewById(R.id.read_book_small_font_button);
		chapterContainer.setBackgroundColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_selector_color));
		brightnessLabel = (TextView)adContainer.findViewById(R.id.read_book_brightness_label);
		brightnessLabel.setTextColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_txt_color));
		bigFontButton = (Button)adContainer.findViewById(R.id.read_book_big_font_button);
		bigFontButton.setTextColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_txt_color));
		bigFontButton.setBackgroundDrawable(SkinManager.getInstance(this).getDrawable2(com.netease.pris.R.drawable.book_sub_menu_fontsize_bg));
		smallFontButton = (Button)adContainer.findViewById(R.id.read_book_small_font_button);
		smallFontButton.setTextColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_txt_color));
		smallFontButton.setBackgroundDrawable(SkinManager.getInstance(this).getDrawable2(com.netease.pris.R.drawable.book_sub_menu_fontsize_bg));
		// The smaller and bigger font buttons get the listener that bounds the level and relays
		// out the book.
		bindFontSizeButtons(chapterContainer);
		
		this.chapterContainer2 = adContainer.findViewById(R.id.read_book_chapter_container2);
		tabPanel = adContainer.findViewById(R.id.read_book_chapter_container2);
		tabLabel = (TextView)adContainer.findViewById(R.id.read_book_close_text_left);
		chapterContainer2.setBackgroundColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_selector_color));
		closeTextLeft = (TextView)adContainer.findViewById(R.id.read_book_close_text_left);
		closeTextLeft.setTextColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_txt_color));

		tabLeftButton = (Button)adContainer.findViewById(R.id.read_book_tab_left_button);
		tabLeftButton.setTextColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_txt_color));

		tabLeftButton.setBackgroundDrawable(SkinManager.getInstance(this).getDrawable2(com.netease.pris.R.drawable.book_tab_btn_left_bg));
		
		tabMiddleButton = (Button)adContainer.findViewById(R.id.read_book_tab_middle_button);
		tabMiddleButton.setTextColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_txt_color));
		
		tabMiddleButton.setBackgroundDrawable(SkinManager.getInstance(this).getDrawable2(com.netease.pris.R.drawable.book_tab_btn_middle_bg));
		
		tabRightButton = (Button)adContainer.findViewById(R.id.read_book_tab_right_button);
		tabRightButton.setTextColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_txt_color));
		
		tabRightButton.setBackgroundDrawable(SkinManager.getInstance(this).getDrawable2(com.netease.pris.R.drawable.book_tab_btn_right_bg));
		// The three turn-page tabs get their highlight and click handling there.
		bindPageTurnButtons(chapterContainer2);
		adCloseView = anchorView.findViewById(R.id.read_book_ad_close_view);
		adCloseView
		.setBackgroundColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.book_menu_bg_color));
		adView = adCloseView.findViewById(R.id.read_book_ad_view);
		moreFirstItem = adCloseView.findViewById(R.id.read_book_ad_view);
		adView.setBackgroundDrawable(SkinManager.getInstance(this)
		.getDrawable2(com.netease.pris.R.drawable.book_setting_more_item_bg));
		menuItem1Label = (TextView) adCloseView
		.findViewById(R.id.read_book_menu_item1_label);
		moreFirstText = (TextView) adCloseView.findViewById(R.id.read_book_menu_item1_label);
		menuItem1Label.setTextColor(SkinManager.getInstance(this).getColor(
				com.netease.pris.R.color.book_sub_menu_txt_color));
		menuItem1Arrow = (ImageView) adCloseView
		.findViewById(R.id.read_book_menu_item1_arrow);
		moreFirstArrow = (ImageView) adCloseView.findViewById(R.id.read_book_menu_item1_arrow);
		menuItem1Arrow.setImageDrawable(SkinManager.getInstance(this).getDrawable2(
				com.netease.pris.R.drawable.account_ic_right_arrow));
		
		bookmarkMenuContainer = adCloseView.findViewById(R.id.read_book_bookmark_menu_container);
		moreSecondItem = adCloseView.findViewById(R.id.read_book_bookmark_menu_container);
		bookmarkMenuContainer.setOnClickListener(this);
		bookmarkMenuContainer.setBackgroundDrawable(SkinManager.getInstance(this)
				.getDrawable2(com.netease.pris.R.drawable.book_setting_more_item_bg));
		bookmarkMenuBackdrop = adCloseView.findViewById(R.id.read_book_bookmark_menu_backdrop);
		moreSecondDivider = adCloseView.findViewById(R.id.read_book_bookmark_menu_backdrop);
		bookmarkMenuBackdrop.setBackgroundColor(SkinManager.getInstance(this).getColor(
				com.netease.pris.R.color.book_menu_split_line_color));
		brightnessText = (TextView) adCloseView.findViewById(R.id.read_book_brightness_text);
		moreSecondText = (TextView) adCloseView.findViewById(R.id.read_book_brightness_text);
		brightnessText.setTextColor(SkinManager.getInstance(this).getColor(
				com.netease.pris.R.color.book_sub_menu_txt_color));
		coverImageView = (ImageView) adCloseView.findViewById(R.id.read_book_cover_image_view);
		moreSecondArrow = (ImageView) adCloseView.findViewById(R.id.read_book_cover_image_view);
		coverImageView.setImageDrawable(SkinManager.getInstance(this).getDrawable2(
				com.netease.pris.R.drawable.account_ic_right_arrow));
		// hidden for SD card books and private uploads
		if (subscribe.isLocalSDCardBook() ||
				(subscribe.isBookUpload() && subscribe.isBookPrivacy())) {
			adView.setVisibility(View.GONE);
			bookmarkMenuBackdrop.setVisibility(View.GONE);
        }
        else {
			adView.setVisibility(View.VISIBLE);
			bookmarkMenuBackdrop.setVisibility(View.VISIBLE);
			// The first more-menu row opens the share popup (see onClick for read_book_ad_view).
			adView.setOnClickListener(this);
		}
		paletteBar = adCloseView.findViewById(R.id.read_book_palette_bar);
		moreThirdItem = adCloseView.findViewById(R.id.read_book_palette_bar);
		paletteBar.setBackgroundDrawable(SkinManager.getInstance(this)
				.getDrawable2(com.netease.pris.R.drawable.book_setting_more_item_bg));
		freeReadView = adCloseView.findViewById(R.id.read_book_free_read_view);
		moreThirdDivider = adCloseView.findViewById(R.id.read_book_free_read_view);
		freeReadView.setBackgroundColor(SkinManager.getInstance(this).getColor(
				com.netease.pris.R.color.book_menu_split_line_color));
		chapterText = (TextView) adCloseView.findViewById(R.id.read_book_chapter_text);
		moreThirdText = (TextView) adCloseView.findViewById(R.id.read_book_chapter_text);
		chapterText.setTextColor(SkinManager.getInstance(this).getColor(
				com.netease.pris.R.color.book_sub_menu_txt_color));
		bookmarkIcon = (ImageView) adCloseView.findViewById(R.id.read_book_bookmark_icon);
		moreThirdArrow = (ImageView) adCloseView.findViewById(R.id.read_book_bookmark_icon);
		bookmarkIcon.setImageDrawable(SkinManager.getInstance(this).getDrawable2(
				com.netease.pris.R.drawable.account_ic_right_arrow));
		// The third more-menu row exists only for SD-card books; in onClick it opens the book info
		// or leaves the reader.
		if (subscribe.isLocalSDCardBook()) {
			paletteBar.setVisibility(View.VISIBLE);
			freeReadView.setVisibility(View.VISIBLE);
			paletteBar.setOnClickListener(this);
		} else {
			paletteBar.setVisibility(View.GONE);
			freeReadView.setVisibility(View.GONE);
		}
		menuPanel = adCloseView.findViewById(R.id.read_book_menu_panel);
		moreFourthDivider = adCloseView.findViewById(R.id.read_book_menu_panel);
		menuPanel.setBackgroundColor(SkinManager.getInstance(this).getColor(
				com.netease.pris.R.color.book_menu_split_line_color));
		followHintNormal = adCloseView.findViewById(R.id.read_book_follow_hint_normal);
		moreFourthItem = adCloseView.findViewById(R.id.read_book_follow_hint_normal);
		followHintNormal.setBackgroundDrawable(SkinManager.getInstance(this)
				.getDrawable2(com.netease.pris.R.drawable.book_setting_more_item_bg));
		menuItem4Label = (TextView) adCloseView.findViewById(R.id.read_book_menu_item4_label);
		moreFourthText = (TextView) adCloseView.findViewById(R.id.read_book_menu_item4_label);
		menuItem4Label.setTextColor(SkinManager.getInstance(this).getColor(
				com.netease.pris.R.color.book_sub_menu_txt_color));
		firstCheckboxImage = (ImageView) adCloseView
		.findViewById(R.id.read_book_first_checkbox_image);
		moreFourthArrow = (ImageView) adCloseView.findViewById(R.id.read_book_first_checkbox_image);
		firstCheckboxImage.setImageDrawable(SkinManager.getInstance(this).getDrawable2(
				com.netease.pris.R.drawable.account_ic_right_arrow));
		followHintNormal.setOnClickListener(this);
		bottomPanel = adCloseView.findViewById(R.id.read_book_bottom_panel);
		downloadItem = adCloseView.findViewById(R.id.read_book_bottom_panel);
		bottomPanel.setBackgroundDrawable(SkinManager.getInstance(this)
				.getDrawable2(com.netease.pris.R.drawable.book_setting_more_item_bg));
		titleView = (TextView) adCloseView
		.findViewById(R.id.read_book_title_view);
		downloadPercentText = (TextView) adCloseView.findViewById(R.id.read_book_title_view);
		titleView.setTextColor(SkinManager.getInstance(this).getColor(
				com.netease.pris.R.color.book_sub_menu_txt_download_percent_color));
		chapterIcon = (ImageView) adCloseView.findViewById(R.id.read_book_chapter_icon);
		downloadCloseImage = (ImageView) adCloseView.findViewById(R.id.read_book_chapter_icon);
		chapterIcon.setImageDrawable(SkinManager.getInstance(this).getDrawable2(
				com.netease.pris.R.drawable.login_ic_close));
		chapterIcon.setOnClickListener(this);
		bottomPanel.setOnClickListener(this);
		
		// Local and uploaded books have no shelf actions, so the follow-hint row and its divider
		// go. bottomPanel starts hidden for every book, and toggleFollowHint swaps it in.
		if (subscribe.isLocalBook() || subscribe.isBookUpload()) {
			followHintNormal.setVisibility(View.GONE);
			bottomPanel.setVisibility(View.GONE);
			menuPanel.setVisibility(View.GONE);
		} else {
			followHintNormal.setVisibility(View.VISIBLE);
			bottomPanel.setVisibility(View.GONE);
			menuPanel.setVisibility(View.VISIBLE);
		}
		
		purpleSeparatorBar = adCloseView.findViewById(R.id.read_book_purple_separator_bar);
		moreFifthDivider = adCloseView.findViewById(R.id.read_book_purple_separator_bar);
		purpleSeparatorBar.setBackgroundColor(SkinManager.getInstance(this).getColor(
				com.netease.pris.R.color.book_menu_split_line_color));
		autoBuyBg = adCloseView.findViewById(R.id.read_book_auto_buy_bg);
		moreFifthItem = adCloseView.findViewById(R.id.read_book_auto_buy_bg);
		autoBuyBg.setBackgroundDrawable(SkinManager.getInstance(this)
				.getDrawable2(com.netease.pris.R.drawable.book_setting_more_item_bg));
		autoBuyLabel = (TextView) adCloseView.findViewById(R.id.read_book_auto_buy_label);
		moreFifthText = (TextView) adCloseView.findViewById(R.id.read_book_auto_buy_label);
		autoBuyLabel.setTextColor(SkinManager.getInstance(this).getColor(
				com.netease.pris.R.color.book_sub_menu_txt_color));
		autoBuyIcon = (ImageView) adCloseView.findViewById(R.id.read_book_auto_buy_icon);
		// Needs subscribe's auto-buy flag, so it runs after the book is known.
		updateAutoBuyVisibility();

		followSeparatorBar = adCloseView.findViewById(R.id.read_book_follow_separator_bar);
		moreSixthDivider = adCloseView.findViewById(R.id.read_book_follow_separator_bar);
		followSeparatorBar.setBackgroundColor(SkinManager.getInstance(this).getColor(
                com.netease.pris.R.color.book_menu_split_line_color));
		guideAnchorView = adCloseView.findViewById(R.id.read_book_guide_anchor_view);
		moreSixthItem = adCloseView.findViewById(R.id.read_book_guide_anchor_view);
		guideAnchorView.setBackgroundDrawable(SkinManager.getInstance(this)
				.getDrawable2(com.netease.pris.R.drawable.book_setting_more_item_bg));
		followLabel = (TextView) adCloseView.findViewById(R.id.read_book_follow_label);
		moreSixthText = (TextView) adCloseView.findViewById(R.id.read_book_follow_label);
		followLabel.setTextColor(SkinManager.getInstance(this).getColor(
				com.netease.pris.R.color.book_sub_menu_txt_color));
		batteryIcon = (ImageView) adCloseView.findViewById(R.id.read_book_battery_icon);
        screenView = adCloseView.findViewById(R.id.read_book_screen_view);
        moreSeventhDivider = adCloseView.findViewById(R.id.read_book_screen_view);
		screenView.setBackgroundColor(SkinManager.getInstance(this).getColor(
				com.netease.pris.R.color.book_menu_split_line_color));
		brightnessRow2 = adCloseView.findViewById(R.id.read_book_brightness_row2);
		moreSeventhItem = adCloseView.findViewById(R.id.read_book_brightness_row2);
		brightnessRow2.setBackgroundDrawable(SkinManager.getInstance(this)
				.getDrawable2(com.netease.pris.R.drawable.book_setting_more_item_bg));
		brightnessLabel2 = (TextView) adCloseView.findViewById(R.id.read_book_brightness_label2);
		moreSeventhText = (TextView) adCloseView.findViewById(R.id.read_book_brightness_label2);
		brightnessLabel2.setTextColor(SkinManager.getInstance(this).getColor(
                com.netease.pris.R.color.book_sub_menu_txt_color));
		brightnessIcon2 = (ImageView) adCloseView.findViewById(R.id.read_book_brightness_icon2);
		brightnessRow2.setOnClickListener(this);
		
		// Reflects whether a tap on either side turns to the next page, read once the row is set up.
		setThirdCheckbox(PrefConfig.isBookLeftRightAllNextPage());
		
		brightnessPanel =  adCloseView.findViewById(R.id.read_book_brightness_panel);
		eyeCareDivider = adCloseView.findViewById(R.id.read_book_brightness_panel);
		brightnessPanel.setBackgroundColor(SkinManager.getInstance(this).getColor(
                com.netease.pris.R.color.book_menu_split_line_color));
		fontPanel2 = adCloseView.findViewById(R.id.read_book_font_panel2);
		eyeCareItem = adCloseView.findViewById(R.id.read_book_font_panel2);
		fontPanel2.setBackgroundDrawable(SkinManager.getInstance(this)
				.getDrawable2(com.netease.pris.R.drawable.book_setting_more_item_bg));
		menuItem10Label = (TextView) adCloseView.findViewById(R.id.read_book_menu_item10_label);
		eyeCareText = (TextView) adCloseView.findViewById(R.id.read_book_menu_item10_label);
		menuItem10Label.setText(PrefConfig.getEasyEyeText());
		menuItem10Label.setTextColor(SkinManager.getInstance(this).getColor(
				com.netease.pris.R.color.book_sub_menu_txt_color));
		backIcon = (ImageView) adCloseView.findViewById(R.id.read_book_back_icon);
		eyeCareCheckBox = (ImageView) adCloseView.findViewById(R.id.read_book_back_icon);
		eyeCareOption = (CheckBox) adCloseView.findViewById(R.id.read_book_eye_care_check);
		final ProgressBar pg = (ProgressBar) adCloseView.findViewById(R.id.read_book_pg);
		catalogTopButton = (Button)adCloseView.findViewById(R.id.read_book_catalog_top_button);
		eyeCareInstallButton = (Button)adCloseView.findViewById(R.id.read_book_catalog_top_button);
		catalogTopButton.setBackgroundDrawable(SkinManager.getInstance(this).getDrawable2(com.netease.pris.R.drawable.book_catalog_top_bg));
		catalogTopButton.setTextColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.book_easyeye_install_button_word_color));
		// The eye-care control owns the row, the checkbox image, the checkbox, the progress bar
		// and the install button.
		contentChecker = new EasyEyeChooseViewControl(this, fontPanel2, backIcon, (CheckBox) eyeCareOption, pg, catalogTopButton, true);
		
		// follow-update row is only offered for serialized books
		if (subscribe.isSerialize()) {
			guideAnchorView.setVisibility(View.VISIBLE);
			followSeparatorBar.setVisibility(View.VISIBLE);
			setSecondCheckbox(subscribe.isBookFollow());
			guideAnchorView.setOnClickListener(this);
		} else {
			guideAnchorView.setVisibility(View.GONE);
			followSeparatorBar.setVisibility(View.GONE);
		}

		fontPanel = adCloseView.findViewById(R.id.read_book_font_panel);
		moreEighthDivider = adCloseView.findViewById(R.id.read_book_font_panel);
		fontPanel.setBackgroundColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.book_menu_split_line_color));
		this.chartreuseSeparatorBar = adCloseView.findViewById(R.id.read_book_chartreuse_separator_bar);
		moreEighthItem = adCloseView.findViewById(R.id.read_book_chartreuse_separator_bar);
		chartreuseSeparatorBar.setOnClickListener(this);
		chartreuseSeparatorBar.setBackgroundDrawable(SkinManager.getInstance(this)
				.getDrawable2(com.netease.pris.R.drawable.book_setting_more_item_bg));
		fontSizeText = (TextView) adCloseView.findViewById(R.id.read_book_font_size_text);
		moreEighthText = (TextView) adCloseView.findViewById(R.id.read_book_font_size_text);
		fontSizeText.setTextColor(SkinManager.getInstance(this).getColor(
                com.netease.pris.R.color.book_sub_menu_txt_color));

        // The subscribed row starts out matching the book's shelf state.
        setSubscribedRowVisible(subscribe.isSubscribed());
	}
	
	private void initBuyBar() {
		// Add-to-shelf shows only for books off the shelf. The cloud button shows for syncable
		// books with a local path whose size fits the cloud limit.
		buyBar = findViewById(R.id.read_book_buy_bar);
		completeBookTip = (TextView) findViewById(R.id.read_book_complete_tip);
		addShelfButton = (TextView) buyBar.findViewById(R.id.read_book_add_shelf_button);
		addShelfButton.setVisibility(View.GONE);
		addShelfButton.setOnClickListener(this);
		addShelfButton.setTextColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.book_top_buy_button_word_color));
		addShelfButton.setBackgroundDrawable(SkinManager.getInstance(this).getDrawable2(com.netease.pris.R.drawable.book_buy_selector));
		Drawable addIcon = SkinManager.getInstance(this).getDrawable2(com.netease.pris.R.drawable.book_ic_addshelf_add);
		addShelfButton.setCompoundDrawablesWithIntrinsicBounds(addIcon, null, null, null);
		if (!(BookModel.getInstance().isSubscribed())) {
			addShelfButton.setVisibility(View.VISIBLE);
		}
		
		cloudButton = (TextView) buyBar.findViewById(R.id.read_book_cloud_button);
		cloudSyncButton = (TextView) buyBar.findViewById(R.id.read_book_cloud_button);
		cloudButton.setOnClickListener(this);
		cloudButton.setTextColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.book_top_buy_button_word_color));
		cloudButton.setBackgroundDrawable(SkinManager.getInstance(this).getDrawable2(com.netease.pris.R.drawable.book_buy_selector));
		Drawable cloudIcon = SkinManager.getInstance(this).getDrawable2(com.netease.pris.R.drawable.book_setup_cloud);
		cloudButton.setCompoundDrawablesWithIntrinsicBounds(cloudIcon, null, null, null);
		if (BookModel.getInstance().isCloudSyncable() == false
				|| TextUtils.isEmpty(BookModel.getInstance().getSubscribeBookPath())) {
			cloudButton.setVisibility(View.GONE);
        }
        else {
			// books above the size limit can only be synced when the limit does not apply
			if (subscribe.getBookSize() <= SynchronizeLocalBookToCloudActivity.sizeLimit) {
				cloudButton.setVisibility(View.VISIBLE);
				MAStatistic.trackEvent("", new String[]{});
            }
            else {
				cloudButton.setVisibility(View.GONE);
			}
			
		}
	}
	
	private void initTopBar() {
		topBar = findViewById(R.id.read_book_top_bar);
		topBar.setOnClickListener(this);
		gridContainer = topBar.findViewById(R.id.read_book_grid_container);
		gridContainer.setBackgroundColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.book_menu_bg_color));
		errorContainer = topBar.findViewById(R.id.read_book_error_container);
		errorContainer.setBackgroundColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.color_ededed));
		backButton = (ImageView) topBar.findViewById(R.id.read_book_back_button);
		backImage = (ImageView) topBar.findViewById(R.id.read_book_back_button);
		backButton.setOnClickListener(this);
		// Read only for its speechMode, which decides the listen and close-tone rows below.
		BookState progress = ManagerBook.getBookState(this, AccountManager
				.getInstance().getUserId(), subscribe.getId());	
		commentBar = findViewById(R.id.read_book_comment_bar);
		commentBar.setOnClickListener(this);
		listenIcon = (ImageView) findViewById(R.id.read_book_listen_icon);
		listenImage = (ImageView) findViewById(R.id.read_book_listen_icon);
		listenIcon.setImageDrawable(SkinManager.getInstance(this).getDrawable2(
				com.netease.pris.R.drawable.icon_listen_normal));
		closeToneRow = findViewById(R.id.read_book_close_tone_row);
		closeToneRow.setOnClickListener(this);
		closeToneIcon = (ImageView) findViewById(R.id.read_book_close_tone_icon);
		closeToneImage = (ImageView) findViewById(R.id.read_book_close_tone_icon);
		closeToneIcon.setImageDrawable(SkinManager.getInstance(this).getDrawable2(com.netease.pris.R.drawable.icon_close_tone_normal));
		// speech mode 1 shows the close-tone button instead of the listen button
		commentBar.setVisibility(progress != null
				&& progress.speechMode == 1 ? View.GONE
				: View.VISIBLE);
		// The close-tone row is the reverse of the comment bar: visible only when the saved speech
		// mode is 1.
		closeToneRow.setVisibility(progress != null
				&& progress.speechMode == 1 ? View.VISIBLE
				: View.GONE);
		commentHintContainer = findViewById(R.id.read_book_comment_hint_container);
		commentHintContainer.setVisibility(View.GONE);
		commentTipText = (TextView) commentHintContainer.findViewById(R.id.read_book_comment_tip_text);
		topTagText = (TextView) commentHintContainer.findViewById(R.id.read_book_comment_tip_text);
		commentTipText.setBackgroundDrawable(SkinManager.getInstance(this).getDrawable2(com.netease.pris.R.drawable.bg_solid_stroke_666461_radius_3));
		commentTipText.setTextColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.color_666461));
		commentTipText.setOnClickListener(this);
		
		commentButton = topBar.findViewById(R.id.read_book_comment_button);
		commentIcon = (ImageView) commentButton.findViewById(R.id.read_book_comment_icon);
		commentIcon.setImageDrawable(SkinManager.getInstance(this).getDrawable2(com.netease.pris.R.drawable.text_ic_comment));
		commentCountText = (TextView) commentButton.findViewById(R.id.read_book_comment_count_text);
		commentCountText.setTextColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.color_666461));
		commentCountText.setVisibility(View.GONE);
		// SD-card books have no comment page, so the button is hidden and gets no listener.
		if (subscribe.isLocalSDCardBook()) {
			commentButton.setVisibility(View.GONE);
        }
        else {
			commentButton.setVisibility(View.VISIBLE);
			commentButton.setOnClickListener(this);
		}
		bookmarkButton = (ImageView) topBar.findViewById(R.id.read_book_bookmark_button);
		bookmarkImage = (ImageView) topBar.findViewById(R.id.read_book_bookmark_button);
		bookmarkButton.setOnClickListener(this);
		bookmarkAddButton = (ImageView) topBar.findViewById(R.id.read_book_bookmark_add_button);
		bookmarkAddImage = (ImageView) topBar.findViewById(R.id.read_book_bookmark_add_button);
		bookmarkAddButton.setOnClickListener(this);
		
		// Top-bar icons are taken from SkinManager so they follow the current skin.
		backButton.setImageDrawable(SkinManager.getInstance(this).getDrawable2(
				com.netease.pris.R.drawable.book_setup_ic_back));
		// The bookmark button and the bookmark-add button start with their day icons;
		// setBookmarkIcon decides which one shows.
		bookmarkButton.setImageDrawable(SkinManager.getInstance(this).getDrawable2(
				com.netease.pris.R.drawable.book_setup_ic_bookmark));
		bookmarkAddButton.setImageDrawable(SkinManager.getInstance(this).getDrawable2(
				com.netease.pris.R.drawable.book_setup_ic_bookmark_add));
		// One label held in three fields; the reset tip hides it after a tap.
		cloudLabel = (TextView) findViewById(R.id.read_book_cloud_label);
		remindText = (TextView) findViewById(R.id.read_book_cloud_label);
		resetTipText = (TextView) findViewById(R.id.read_book_cloud_label);
		cmccTipsPanel = findViewById(R.id.read_book_cmcc_tips_panel);
		cmccTipsIcon = cmccTipsPanel.findViewById(R.id.read_book_cmcc_tips_icon);
		cmccTipsSourceText = (TextView) cmccTipsPanel.findViewById(R.id.read_book_cmcc_tips_source_text);
		cmccTipsBodyText = (TextView) cmccTipsPanel.findViewById(R.id.read_book_cmcc_tips_body_text);
		cmccTipsButton = (Button) cmccTipsPanel.findViewById(R.id.read_book_cmcc_tips_button);
		cloudLabel.setBackgroundColor(SkinManager.getInstance(this).getColor(
				com.netease.pris.R.color.book_remind_font_bg_color));
		cloudLabel
				.setTextColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.book_remind_font_text_color));
		cloudLabel.setOnClickListener(this);
	}

    private View speechPanel;
    private View moreFirstItem;
    private TextView moreFirstText;
    private ImageView moreFirstArrow;
    private View moreSecondDivider;
    private View moreSecondItem;
    private TextView moreSecondText;
    private ImageView moreSecondArrow;
    private View moreThirdDivider;
    private View moreThirdItem;
    private TextView moreThirdText;
    private ImageView moreThirdArrow;
    private View moreFourthDivider;
    private View moreFourthItem;
    private TextView moreFourthText;
    private ImageView moreFourthArrow;
    private View downloadItem;
    private TextView downloadPercentText;
    private ImageView downloadCloseImage;
    private View moreFifthDivider;
    private View moreFifthItem;
    private TextView moreFifthText;
    private View moreSixthDivider;
    private View moreSixthItem;
    private TextView moreSixthText;
    private View speechPanelDivider;
    private View fontSizePanel;
    private Button fontSizeMinusButton;
    private Button fontSizePlusButton;
    private View tabPanel;
    private TextView tabLabel;
    private View cmccTipsPanel;
    private View cmccTipsIcon;
    private TextView cmccTipsSourceText;
    private TextView cmccTipsBodyText;
    private Button cmccTipsButton;
    private View moreSeventhDivider;
    private View moreSeventhItem;
    private TextView moreSeventhText;
    private View moreEighthDivider;
    private View moreEighthItem;
    private TextView moreEighthText;
    private View eyeCareDivider;
    private View eyeCareItem;
    private TextView eyeCareText;
    private ImageView eyeCareCheckBox;
    private Button eyeCareInstallButton;
    private Drawable brightness_ring;
    private Button brightnessSystemButton;
    private View themePanel;
    private TextView themeLabel;
    private TextView themeFirstText;
    private TextView themeSecondText;
    private TextView themeThirdText;
    private TextView themeFourthText;
    private ImageView bookmarkImage;
    private ImageView bookmarkAddImage;
    private TextView remindText;
    private GridView menuGrid;
    private TextView navigationTipText;
    private TextView cloudSyncButton;
    private ImageView backImage;
    private ImageView listenImage;
    private ImageView closeToneImage;
    private TextView topTagText;
    private NeteaseRadioButton speechRadioFirst;
    private NeteaseRadioButton speechRadioSecond;
    private NeteaseRadioButton speechRadioThird;
    private NeteaseRadioButton speechRadioFourth;
    private View highlightPanel;
    private TextView highlightText;
    private TextView highlightSubText;
    private TextView speechCatalogText;
    private TextView speechVoiceText;
    private View speechOptionsPanel;
    android.widget.Checkable eyeCareOption;

    /**
     * Repaints every menu view with day or night resources. Unlike the init methods it reads
     * getResources() directly and picks the _black variants at night. Both branches set the same
     * views in the same order, so a view added to one must be added to the other.
     */
    private void applyNightTheme(boolean night) {
    	if (night) {
    		adCloseView.setBackgroundColor(getResources().getColor(R.color.book_menu_bg_color_black));
    		topBar.setBackgroundColor(getResources().getColor(R.color.color_ededed_black));
    		backImage.setImageDrawable(getResources().getDrawable(R.drawable.book_setup_ic_back_black));
    		topTagText.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.bg_solid_stroke_666461_radius_3_black));
    		topTagText.setTextColor(getResources().getColor(R.color.color_666461_black));
    		listenImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_listen_normal_black));
            closeToneImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_close_tone_normal_black));
    		bookmarkImage.setImageDrawable(getResources().getDrawable(R.drawable.book_setup_ic_bookmark_black));
    		bookmarkAddImage.setImageDrawable(getResources().getDrawable(R.drawable.book_setup_ic_bookmark_add_black));
    		remindText.setBackgroundColor(getResources().getColor(R.color.book_remind_font_bg_color_black));
    		remindText.setTextColor(getResources().getColor(R.color.book_remind_font_text_color_black));
    		Drawable top_add =  getResources().getDrawable(R.drawable.book_ic_addshelf_add_black);
    		addShelfButton.setCompoundDrawablesWithIntrinsicBounds(top_add, null, null, null);
    		addShelfButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_buy_selector_black));
    		addShelfButton.setTextColor(getResources().getColor(R.color.book_top_buy_button_word_color_black));
    		Drawable cloud = getResources().getDrawable(R.drawable.book_setup_cloud_black);
    		cloudSyncButton.setCompoundDrawablesWithIntrinsicBounds(cloud, null, null, null);
    		cloudSyncButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_buy_selector_black));
    		cloudSyncButton.setTextColor(getResources().getColor(R.color.book_top_buy_button_word_color_black));
    		menuGrid.setBackgroundColor(getResources().getColor(R.color.book_menu_bg_color_black));
    		// Cells 0, 1 and 3 swap icons here; cell 2, the mode toggle, is set by the grid click
    		// handler.
    		menuIconIds[0] = R.drawable.book_setup_ic_catalog_black;
    		menuIconIds[1] = R.drawable.book_setup_ic_setup_black;
    		menuIconIds[3] = R.drawable.book_setup_ic_more_black;
    		// Replacing the progress drawable would lose its laid-out bounds, so they are saved
    		// first and put back after.
    		Rect bounds=progressSeekBar.getProgressDrawable().getBounds();
    		progressSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.book_seek_bar_black));
    		progressSeekBar.getProgressDrawable().setBounds(bounds);
    		progressSeekBar.setSliderDrawalbe(getResources().getDrawable(R.drawable.book_text_progressbar_black));
    		progressSeekBar.setTextColor(getResources().getColor(R.color.color_aba59a_black));
    		navigationTipText.setTextColor(getResources().getColor(R.color.book_navigation_setting_tip_textcolor_black));
    		moreFirstItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg_black));
    		moreFirstText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		moreFirstArrow.setImageDrawable(getResources().getDrawable(R.drawable.account_ic_right_arrow_black));
    		moreSecondItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg_black));
    		moreSecondDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color_black));
    		moreSecondText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		moreSecondArrow.setImageDrawable(getResources().getDrawable(R.drawable.account_ic_right_arrow_black));
    		moreThirdItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg_black));
    		moreThirdDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color_black));
    		moreThirdText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		moreThirdArrow.setImageDrawable(getResources().getDrawable(R.drawable.account_ic_right_arrow_black));
    		moreFourthDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color_black));
    		moreFourthItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg_black));
    		moreFourthText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		moreFourthArrow.setImageDrawable(getResources().getDrawable(R.drawable.account_ic_right_arrow_black));
    		downloadItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg_black));
    		downloadPercentText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_download_percent_color_black));
    		downloadCloseImage.setImageDrawable(getResources().getDrawable(R.drawable.login_ic_close_black));
    		moreFifthDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color_black));
    		// This item's background is loaded through SkinManager rather than getResources().
    		// The day branch does the same for the day drawable, so both lines should change
    		// together.
    		moreFifthItem.setBackgroundDrawable(SkinManager.getInstance(this)
                    .getDrawable2(R.drawable.book_setting_more_item_bg_black));
    		moreFifthText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		moreSixthDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color_black));
    		moreSixthItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg_black));
    		moreSixthText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		moreSeventhDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color_black));
    		moreSeventhItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg_black));
    		moreSeventhText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		eyeCareDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color_black));
    		eyeCareItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg_black));
    		eyeCareText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		eyeCareInstallButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_catalog_top_bg_black));
    		eyeCareInstallButton.setTextColor(getResources().getColor(R.color.book_easyeye_install_button_word_color_black));
    		// The eye-care checkbox image follows its checked state in either mode.
    		if(eyeCareOption.isChecked()) {
    			eyeCareCheckBox.setImageResource(R.drawable.book_text_checkbox_select_black);
    		}else {
    			eyeCareCheckBox.setImageResource(R.drawable.book_text_checkbox_normal_black);
    		}
    		moreEighthDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color_black));
    		moreEighthItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg_black));
    		moreEighthText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		brightnessRow.setBackgroundColor(getResources().getColor(R.color.book_sub_menu_selector_color_black));
    		brightnessLabel.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		highlightPanel.setBackgroundColor(getResources().getColor(R.color.color_ededed_black));
    		highlightText.setTextColor(getResources().getColor(R.color.color_ed6460_black));
    		highlightSubText.setTextColor(getResources().getColor(R.color.color_ed6460_black));
    		speechPanel.setBackgroundColor(getResources().getColor(R.color.color_ffffff_3_black));
    		speechPanelDivider.setBackgroundColor(getResources().getColor(R.color.color_ededed_3_black));
    		// The speed picker repaints itself for the current theme.
    		slideSelectView.updateTheme();
    		speechCatalogText.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.book_speech_menu_catalog_normal_black), null,  null);
        	speechCatalogText.setTextColor(getResources().getColor(R.color.color_666461_black));
    		speechVoiceText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.book_speech_menu_voice_normal_black), null,  null);
    		speechVoiceText.setTextColor(getResources().getColor(R.color.color_666461_black));
    		countdownText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.book_speech_menu_clock_normal_black), null,  null);
    		countdownText.setTextColor(getResources().getColor(R.color.color_666461_black));
    		speechOptionsPanel.setBackgroundColor(getResources().getColor(R.color.color_fafafa_2_black));
    		speechRadioFirst.setTextColor(getResources().getColor(R.color.color_666461_ed6460_selector_black));
    		speechRadioFirst.setBackgroundResource(R.drawable.bg_solid_stroke_ed6460_radius_3_selector_black);
    		speechRadioSecond.setTextColor(getResources().getColor(R.color.color_666461_ed6460_selector_black));
    		speechRadioSecond.setBackgroundResource(R.drawable.bg_solid_stroke_ed6460_radius_3_selector_black);
    		speechRadioThird.setTextColor(getResources().getColor(R.color.color_666461_ed6460_selector_black));
    		speechRadioThird.setBackgroundResource(R.drawable.bg_solid_stroke_ed6460_radius_3_selector_black);
    		speechRadioFourth.setTextColor(getResources().getColor(R.color.color_666461_ed6460_selector_black));
    		speechRadioFourth.setBackgroundResource(R.drawable.bg_solid_stroke_ed6460_radius_3_selector_black);

            // Old platforms lose the thumb bounds on replacement, so they are copied over via reflection
            if (android.os.Build.VERSION.SDK_INT <= 10) {
            	Rect  temp=brightnessSeekBar.getProgressDrawable().getBounds();
            	brightnessSeekBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.book_setting_brightness_seek_bar_black));
            	brightnessSeekBar.getProgressDrawable().setBounds(temp);
                Field resourceSeekBar;
                try {
                    // mThumb is AbsSeekBar's private thumb. Its bounds are copied onto the new
                    // ring, so the thumb stays where it was.
                    resourceSeekBar = AbsSeekBar.class
                            .getDeclaredField("mThumb");
                    resourceSeekBar.setAccessible(true);
                    Rect r = ((Drawable) resourceSeekBar.get(brightnessSeekBar)).getBounds();
                    brightness_ring = getResources().getDrawable(R.drawable.book_setup_ic_brightness_ring_black);
                    brightnessSeekBar.setThumb(brightness_ring);
                    brightness_ring.setBounds(r);
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                } catch (NoSuchFieldException e1) {
                    e1.printStackTrace();
                }
            } else {
                // Newer platforms keep the bounds on replacement, so the drawables are simply
                // swapped.
                brightnessSeekBar.setProgressDrawable(this.getResources().getDrawable(
                        R.drawable.book_setting_brightness_seek_bar_black));
                Drawable thumb = getResources().getDrawable(
                        R.drawable.book_setup_ic_brightness_ring_black);
                brightness_ring = thumb;
                brightnessSeekBar.setThumb(thumb);
            }
            brightnessSystemButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
            brightnessSystemButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_sub_menu_fontsize_bg_black));
            themePanel.setBackgroundColor(getResources().getColor(R.color.book_sub_menu_selector_color_black));
            themeLabel.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
            themeFirstText.setTextColor(getResources().getColor(R.color.book_sub_menu_theme_txt_color_black));
            themeSecondText.setTextColor(getResources().getColor(R.color.book_sub_menu_theme_txt_color_black));
            themeThirdText.setTextColor(getResources().getColor(R.color.book_sub_menu_theme_txt_color_black));
            themeFourthText.setTextColor(getResources().getColor(R.color.book_sub_menu_theme_txt_color_black));
    		fontSizePanel.setBackgroundColor(getResources().getColor(R.color.book_sub_menu_selector_color_black));
    		fontSizeLabel.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		fontSizeMinusButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		fontSizeMinusButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_sub_menu_fontsize_bg_black));
    		fontSizePlusButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		fontSizePlusButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_sub_menu_fontsize_bg_black));
    		tabPanel.setBackgroundColor(getResources().getColor(R.color.book_sub_menu_selector_color_black));
    		tabLabel.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		tabLeftButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		tabLeftButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_tab_btn_left_bg_black));
    		tabMiddleButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		tabMiddleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_tab_btn_middle_bg_black));
    		tabRightButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		tabRightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_tab_btn_right_bg_black));
    		cmccTipsPanel.setBackgroundColor(getResources().getColor(R.color.book_cmcc_tips_content_bg_black));
    		cmccTipsIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.rss_ic_mobile_black));
    		cmccTipsSourceText.setTextColor(getResources().getColor(R.color.book_cmcc_tips_content_src_txt_color_black));
    		cmccTipsBodyText.setTextColor(getResources().getColor(R.color.book_cmcc_tips_content_body_txt_color_black));
    		cmccTipsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_cmcc_tips_content_btn_selector_black));
    		cmccTipsButton.setTextColor(getResources().getColor(R.color.book_cmcc_tips_content_body_btn_txt_color_black));
    	} else {
    		adCloseView.setBackgroundColor(getResources().getColor(R.color.book_menu_bg_color));
    		topBar.setBackgroundColor(getResources().getColor(R.color.color_ededed));
    		backImage.setImageDrawable(getResources().getDrawable(R.drawable.book_setup_ic_back));
    		topTagText.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.bg_solid_stroke_666461_radius_3));
    		topTagText.setTextColor(getResources().getColor(R.color.color_666461));
            listenImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_listen_normal));
            closeToneImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_close_tone_normal));
    		bookmarkImage.setImageDrawable(getResources().getDrawable(R.drawable.book_setup_ic_bookmark));
    		bookmarkAddImage.setImageDrawable(getResources().getDrawable(R.drawable.book_setup_ic_bookmark_add));
    		remindText.setBackgroundColor(getResources().getColor(R.color.book_remind_font_bg_color));
    		remindText.setTextColor(getResources().getColor(R.color.book_remind_font_text_color));
    		Drawable drawable =  getResources().getDrawable(R.drawable.book_ic_addshelf_add);
    		addShelfButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    		addShelfButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_buy_selector));
    		addShelfButton.setTextColor(getResources().getColor(R.color.book_top_buy_button_word_color));
    		Drawable cloud = getResources().getDrawable(R.drawable.book_setup_cloud);
    		cloudSyncButton.setCompoundDrawablesWithIntrinsicBounds(cloud, null, null, null);
    		cloudSyncButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_buy_selector));
    		cloudSyncButton.setTextColor(getResources().getColor(R.color.book_top_buy_button_word_color));
    		menuGrid.setBackgroundColor(getResources().getColor(R.color.book_menu_bg_color));
    		menuIconIds[0] = R.drawable.book_setup_ic_catalog;
    		menuIconIds[1] = R.drawable.book_setup_ic_setup;
    		menuIconIds[3] = R.drawable.book_setup_ic_more;
    		// Same bound-preserving swap as in the night branch, with the day drawables.
    		Rect bounds=progressSeekBar.getProgressDrawable().getBounds();
    		progressSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.book_seek_bar));
    		progressSeekBar.getProgressDrawable().setBounds(bounds);
    		progressSeekBar.setSliderDrawalbe(getResources().getDrawable(R.drawable.book_text_progressbar));
    		progressSeekBar.setTextColor(getResources().getColor(R.color.color_aba59a));
    		navigationTipText.setTextColor(getResources().getColor(R.color.book_navigation_setting_tip_textcolor));
    		moreFirstItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg));
    		moreFirstText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		moreFirstArrow.setImageDrawable(getResources().getDrawable(R.drawable.account_ic_right_arrow));
    		moreSecondItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg));
    		moreSecondDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color));
    		moreSecondText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		moreSecondArrow.setImageDrawable(getResources().getDrawable(R.drawable.account_ic_right_arrow));
    		moreThirdItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg));
    		moreThirdDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color));
    		moreThirdText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		moreThirdArrow.setImageDrawable(getResources().getDrawable(R.drawable.account_ic_right_arrow));
    		moreFourthDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color));
    		moreFourthItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg));
    		moreFourthText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		moreFourthArrow.setImageDrawable(getResources().getDrawable(R.drawable.account_ic_right_arrow));
    		downloadItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg));
    		downloadPercentText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_download_percent_color));
    		downloadCloseImage.setImageDrawable(getResources().getDrawable(R.drawable.login_ic_close));
    		moreFifthDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color));
    		moreFifthItem.setBackgroundDrawable(SkinManager.getInstance(this)
                    .getDrawable2(R.drawable.book_setting_more_item_bg));
    		moreFifthText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		moreSixthDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color));
    		moreSixthItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg));
    		moreSixthText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		moreSeventhDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color));
    		moreSeventhItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg));
    		moreSeventhText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		eyeCareDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color));
    		eyeCareItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg));
    		eyeCareText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		eyeCareInstallButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_catalog_top_bg));
    		eyeCareInstallButton.setTextColor(getResources().getColor(R.color.book_easyeye_install_button_word_color));
    		if(eyeCareOption.isChecked()) {
    			eyeCareCheckBox.setImageResource(R.drawable.book_text_checkbox_select);
    		}else {
    			eyeCareCheckBox.setImageResource(R.drawable.book_text_checkbox_normal);
    		}
    		moreEighthDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color));
    		moreEighthItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg));
    		moreEighthText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		brightnessRow.setBackgroundColor(getResources().getColor(R.color.book_sub_menu_selector_color));
    		brightnessLabel.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		highlightPanel.setBackgroundColor(getResources().getColor(R.color.color_ededed));
    		highlightText.setTextColor(getResources().getColor(R.color.color_ed6460));
    		highlightSubText.setTextColor(getResources().getColor(R.color.color_ed6460));
    		speechPanel.setBackgroundColor(getResources().getColor(R.color.color_ffffff_3));
    		speechPanelDivider.setBackgroundColor(getResources().getColor(R.color.color_ededed_3));
    		slideSelectView.updateTheme();
    		speechCatalogText.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.book_speech_menu_catalog_normal), null,  null);
    		speechCatalogText.setTextColor(getResources().getColor(R.color.color_666461));
    		speechVoiceText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.book_speech_menu_voice_normal), null,  null);
    		speechVoiceText.setTextColor(getResources().getColor(R.color.color_666461));
    		countdownText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.book_speech_menu_clock_normal), null,  null);
    		countdownText.setTextColor(getResources().getColor(R.color.color_666461));
    		speechOptionsPanel.setBackgroundColor(getResources().getColor(R.color.color_fafafa_2));
    		speechRadioFirst.setTextColor(getResources().getColor(R.color.color_666461_ed6460_selector));
    		speechRadioFirst.setBackgroundResource(R.drawable.bg_solid_stroke_ed6460_radius_3_selector);
    		speechRadioSecond.setTextColor(getResources().getColor(R.color.color_666461_ed6460_selector));
    		speechRadioSecond.setBackgroundResource(R.drawable.bg_solid_stroke_ed6460_radius_3_selector);
    		speechRadioThird.setTextColor(getResources().getColor(R.color.color_666461_ed6460_selector));
    		speechRadioThird.setBackgroundResource(R.drawable.bg_solid_stroke_ed6460_radius_3_selector);
    		speechRadioFourth.setTextColor(getResources().getColor(R.color.color_666461_ed6460_selector));
    		speechRadioFourth.setBackgroundResource(R.drawable.bg_solid_stroke_ed6460_radius_3_selector);

            if (android.os.Build.VERSION.SDK_INT <= 10) {
            	Rect  temp=brightnessSeekBar.getProgressDrawable().getBounds();
            	brightnessSeekBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.book_setting_brightness_seek_bar));
            	brightnessSeekBar.getProgressDrawable().setBounds(temp);
                Field resourceSeekBar;
                try {
                    resourceSeekBar = AbsSeekBar.class
                            .getDeclaredField("mThumb");
                    resourceSeekBar.setAccessible(true);
                    Rect r = ((Drawable) resourceSeekBar.get(brightnessSeekBar)).getBounds();
                    brightness_ring = getResources().getDrawable(R.drawable.book_setup_ic_brightness_ring);
                    brightnessSeekBar.setThumb(brightness_ring);
                    brightness_ring.setBounds(r);
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                } catch (NoSuchFieldException e1) {
                    e1.printStackTrace();
                }
            } else {
                brightnessSeekBar.setProgressDrawable(this.getResources().getDrawable(
                        R.drawable.book_setting_brightness_seek_bar));
                Drawable thumb = getResources().getDrawable(
                        R.drawable.book_setup_ic_brightness_ring);
                brightness_ring = thumb;
                brightnessSeekBar.setThumb(thumb);
            }
            brightnessSystemButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
            brightnessSystemButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_sub_menu_fontsize_bg));
            themePanel.setBackgroundColor(getResources().getColor(R.color.book_sub_menu_selector_color));
            themeLabel.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
            themeFirstText.setTextColor(getResources().getColor(R.color.book_sub_menu_theme_txt_color));
            themeSecondText.setTextColor(getResources().getColor(R.color.book_sub_menu_theme_txt_color));
            themeThirdText.setTextColor(getResources().getColor(R.color.book_sub_menu_theme_txt_color));
            themeFourthText.setTextColor(getResources().getColor(R.color.book_sub_menu_theme_txt_color));
    		fontSizePanel.setBackgroundColor(getResources().getColor(R.color.book_sub_menu_selector_color));
    		fontSizeLabel.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		fontSizeMinusButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		fontSizeMinusButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_sub_menu_fontsize_bg));
    		fontSizePlusButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		fontSizePlusButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_sub_menu_fontsize_bg));
    		tabPanel.setBackgroundColor(getResources().getColor(R.color.book_sub_menu_selector_color));
    		tabLabel.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		tabLeftButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		tabLeftButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_tab_btn_left_bg));
    		tabMiddleButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		tabMiddleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_tab_btn_middle_bg));
    		tabRightButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		tabRightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_tab_btn_right_bg));
    		cmccTipsPanel.setBackgroundColor(getResources().getColor(R.color.book_cmcc_tips_content_bg));
    		cmccTipsIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.rss_ic_mobile));
    		cmccTipsSourceText.setTextColor(getResources().getColor(R.color.book_cmcc_tips_content_src_txt_color));
    		cmccTipsBodyText.setTextColor(getResources().getColor(R.color.book_cmcc_tips_content_body_txt_color));
    		cmccTipsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_cmcc_tips_content_btn_selector));
    		cmccTipsButton.setTextColor(getResources().getColor(R.color.book_cmcc_tips_content_body_btn_txt_color));
    	}
    }
    private View speechMenu;
    private View progressLayout;
    private View noticeLayout;
    private TextView noticeText;
    private ImageView noticeIcon;
    private TranslateAnimation topInAnimation;
    private TranslateAnimation topOutAnimation;
    private TranslateAnimation panelInAnimation;
    private TranslateAnimation panelOutAnimation;
    private TranslateAnimation bottomInAnimation;
    private TranslateAnimation bottomOutAnimation;
    private GifImageView gifView;
    private Button actionButton;
    private TextView completeBookTip;
    private BroadcastReceiver receiver;
    private IntentFilter receiverFilter;
    private ComponentName mediaButtonReceiver;
    private long resumeTime;
    private long readDuration;
    LinkedList<Integer> historyList;
    private boolean popupShown = false;
    private boolean isLoading = false;
    private boolean canCancelLoading = false;
    private int contentBaseHeight = 0;
    private int contentHeight = 0;
    public int navigationBarHeight = 0;
    private boolean volumeKeyTurnPage = false;
    boolean initialized = false;
    private boolean stopSpeechOnPause = false;
    boolean needReload = false;

    /**
     * Closes the settings or more pane if it is open, refreshes the grid, and syncs the progress
     * bar either way.
     */
    private void hidePopupPanel() {
        if (anchorView.getVisibility() == View.VISIBLE) {
            anchorView.setVisibility(View.GONE);
            catalogAdapter.notifyDataSetChanged();
            popupShown = false;
        }
        catalogAdapter.notifyDataSetChanged();
        syncProgressBar();
    }

    /**
     * The two buttons swap. A page with a mark shows the bookmark-add-button id, which removes the
     * mark on tap; a page without one shows the plain button, which adds one. Both are looked up
     * by id on every call.
     */
    public void setBookmarkIcon(boolean bookmarked) {
        ImageView view = (ImageView) findViewById(R.id.read_book_bookmark_button);
        if (bookmarked) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.read_book_bookmark_add_button)).setVisibility(View.VISIBLE);
            }
        } else if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.read_book_bookmark_add_button)).setVisibility(View.GONE);
        }
    }

    /**
     * True if any of the speech menu, the bottom bar or the settings/more pane is visible.
     */
    public boolean isMenuShowing() {
        return speechMenu.getVisibility() == View.VISIBLE || bottomBar.getVisibility() == View.VISIBLE || anchorView.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows or hides all menu bars without animation; the guide uses this because it needs
     * measured bar heights.
     */
    public void showMenuImmediately(boolean show) {
        if (show) {
            updateCommentCount(subscribe.getAccessTimes());
            // The complete-book tip shows for finished books when the app flag allows, and pushes
            // the buy bar below it.
            if (subscribe.isBookPerfect() && PrisApp.getInstance().showCompleteTip) {
                completeBookTip.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buyBar.getLayoutParams();
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.read_book_top_panel_margin_with_tip);
                buyBar.setLayoutParams(layoutParams);
            } else {
                completeBookTip.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buyBar.getLayoutParams();
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.read_book_top_panel_margin);
                buyBar.setLayoutParams(layoutParams);
            }
            updateAutoBuyVisibility();
            updateSystemUi(true);
            hidePopupPanel();
            setFullScreen(false);
            topBar.setVisibility(View.VISIBLE);
            buyBar.setVisibility(View.VISIBLE);
            setCommentMode(bookPageView.isSpeaking());
            setBookmarkIcon(isBookmarkedHere());
            // Any text-selection popup on the page closes when the menu opens.
            bookPageView.dismissPopup();
        } else {
            setFullScreen(true);
            topBar.setVisibility(View.GONE);
            buyBar.setVisibility(View.GONE);
            anchorView.setVisibility(View.GONE);
            // In speech mode the speech footer and its option lists hide; otherwise the bottom bar
            // does.
            if (bookPageView.isSpeaking()) {
                hideSpeechMenus();
            } else {
                bottomBar.setVisibility(View.GONE);
            }
            popupShown = false;
            updateSystemUi(false);
        }
        syncProgressBar();
    }

    public void showMenuAnimated(boolean show) {
        // Like showMenuImmediately, but each bar animates, and only if it is not already in the
        // target state.
        if (show) {
            updateSystemUi(true);
            updateCommentCount(subscribe.getAccessTimes());
            if (subscribe.isBookPerfect() && PrisApp.getInstance().showCompleteTip) {
                completeBookTip.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buyBar.getLayoutParams();
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.read_book_top_panel_margin_with_tip);
                buyBar.setLayoutParams(layoutParams);
            } else {
                completeBookTip.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buyBar.getLayoutParams();
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.read_book_top_panel_margin);
                buyBar.setLayoutParams(layoutParams);
            }
            hidePopupPanel();
            setFullScreen(false);
            if (topBar.getVisibility() == View.GONE) {
                topBar.setVisibility(View.VISIBLE);
                topBar.startAnimation(topInAnimation);
            }
            if (buyBar.getVisibility() == View.GONE) {
                buyBar.setVisibility(View.VISIBLE);
                buyBar.startAnimation(panelInAnimation);
            }
            if (bookPageView.isSpeaking()) {
                if (speechMenu.getVisibility() == View.GONE) {
                    speechMenu.setVisibility(View.VISIBLE);
                    speechMenu.startAnimation(bottomInAnimation);
                }
            } else if (bottomBar.getVisibility() == View.GONE) {
                bottomBar.setVisibility(View.VISIBLE);
                bottomBar.startAnimation(bottomInAnimation);
            }
            setBookmarkIcon(isBookmarkedHere());
            bookPageView.dismissPopup();
        } else {
            // Full screen and the hidden system bars return only when the top bar's slide-out
            // ends.
            topOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    ReadBookActivity.this.setFullScreen(true);
                    ReadBookActivity.this.updateSystemUi(false);
                }
            });
            updateAutoBuyVisibility();
            if (topBar.getVisibility() == View.VISIBLE) {
                topBar.setVisibility(View.GONE);
                topBar.startAnimation(topOutAnimation);
            }
            if (buyBar.getVisibility() == View.VISIBLE) {
                buyBar.setVisibility(View.GONE);
                buyBar.startAnimation(panelOutAnimation);
            }
            if (anchorView.getVisibility() == View.VISIBLE) {
                anchorView.setVisibility(View.GONE);
                anchorView.startAnimation(fadeOutAnimation);
            }
            if (bookPageView.isSpeaking()) {
                if (speechMenu.getVisibility() == View.VISIBLE) {
                    hideSpeechMenus();
                    speechMenu.startAnimation(bottomOutAnimation);
                }
            } else if (bottomBar.getVisibility() == View.VISIBLE) {
                bottomBar.setVisibility(View.GONE);
                bottomBar.startAnimation(bottomOutAnimation);
            }
            popupShown = false;
        }
        syncProgressBar();
    }

    private void hideMenuAndShowToc() {
        // Slides every bar out, and only at the end of the top bar's slide sets up the TOC,
        // selects the current chapter and shows it.
        topOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                ReadBookActivity.this.setFullScreen(true);
                ReadBookActivity.this.updateSystemUi(false);
                ReadBookActivity.this.bookTocView.setupView();
                ReadBookActivity.this.bookTocView.setCurrentChapter(ReadBookActivity.this.getCurrentTocChapterId());
                ReadBookActivity.this.bookTocView.refreshTabs();
                ReadBookActivity.this.bookTocView.scrollToCurrent();
                ReadBookActivity.this.bookTocView.showToc();
            }
        });
        topBar.setVisibility(View.GONE);
        topBar.startAnimation(topOutAnimation);
        buyBar.setVisibility(View.GONE);
        buyBar.startAnimation(panelOutAnimation);
        if (bookPageView.isSpeaking()) {
            hideSpeechMenus();
            speechMenu.startAnimation(bottomOutAnimation);
        } else {
            bottomBar.setVisibility(View.GONE);
            bottomBar.startAnimation(bottomOutAnimation);
        }
        popupShown = false;
        syncProgressBar();
    }

    public void toggleMenu() {
        // If popupShown is set, only the settings/more pane fades out. Otherwise the bars for the
        // current mode slide out if visible, or slide in if not. The listener set here replaces
        // any earlier one on the shared topOutAnimation.
        if (popupShown) {
            anchorView.setVisibility(View.GONE);
            anchorView.startAnimation(fadeOutAnimation);
            popupShown = false;
            setFullScreen(true);
            updateSystemUi(false);
        } else {
            if (!bookPageView.isSpeaking()) {
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    topOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ReadBookActivity.this.setFullScreen(true);
                            ReadBookActivity.this.updateSystemUi(false);
                        }
                    });
                    topBar.setVisibility(View.GONE);
                    topBar.startAnimation(topOutAnimation);
                    buyBar.setVisibility(View.GONE);
                    buyBar.startAnimation(panelOutAnimation);
                    bottomBar.setVisibility(View.GONE);
                    bottomBar.startAnimation(bottomOutAnimation);
                    popupShown = false;
                } else {
                    updateCommentCount(subscribe.getAccessTimes());
                    if (subscribe.isBookPerfect() && PrisApp.getInstance().showCompleteTip) {
                        completeBookTip.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buyBar.getLayoutParams();
                        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.read_book_top_panel_margin_with_tip);
                        buyBar.setLayoutParams(layoutParams);
                    } else {
                        completeBookTip.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buyBar.getLayoutParams();
                        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.read_book_top_panel_margin);
                        buyBar.setLayoutParams(layoutParams);
                    }
                    // The auto-buy row and comment mode are refreshed before the bars appear, so
                    // they open already up to date.
                    updateAutoBuyVisibility();
                    setFullScreen(false);
                    updateSystemUi(true);
                    hidePopupPanel();
                    setCommentMode(bookPageView.isSpeaking());
                    topBar.setVisibility(View.VISIBLE);
                    topBar.startAnimation(topInAnimation);
                    buyBar.setVisibility(View.VISIBLE);
                    buyBar.startAnimation(panelInAnimation);
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBar.startAnimation(bottomInAnimation);
                    setBookmarkIcon(isBookmarkedHere());
                    bookPageView.dismissPopup();
                }
            } else if (speechMenu.getVisibility() == View.VISIBLE) {
                topOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ReadBookActivity.this.setFullScreen(true);
                        ReadBookActivity.this.updateSystemUi(false);
                    }
                });
                topBar.setVisibility(View.GONE);
                topBar.startAnimation(topOutAnimation);
                buyBar.setVisibility(View.GONE);
                buyBar.startAnimation(panelOutAnimation);
                hideSpeechMenus();
                speechMenu.startAnimation(bottomOutAnimation);
                popupShown = false;
            } else {
                updateCommentCount(subscribe.getAccessTimes());
                if (subscribe.isBookPerfect() && PrisApp.getInstance().showCompleteTip) {
                    completeBookTip.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buyBar.getLayoutParams();
                    layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.read_book_top_panel_margin_with_tip);
                    buyBar.setLayoutParams(layoutParams);
                } else {
                    completeBookTip.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buyBar.getLayoutParams();
                    layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.read_book_top_panel_margin);
                    buyBar.setLayoutParams(layoutParams);
                }
                updateAutoBuyVisibility();
                setFullScreen(false);
                updateSystemUi(true);
                hidePopupPanel();
                setCommentMode(bookPageView.isSpeaking());
                topBar.setVisibility(View.VISIBLE);
                topBar.startAnimation(topInAnimation);
                buyBar.setVisibility(View.VISIBLE);
                buyBar.startAnimation(panelInAnimation);
                speechMenu.setVisibility(View.VISIBLE);
                speechMenu.startAnimation(bottomInAnimation);
                setBookmarkIcon(isBookmarkedHere());
                bookPageView.dismissPopup();
            }
            syncProgressBar();
        }
    }

    private void setFullScreen(boolean fullScreen) {
        // With a navigation bar only FLAG_FORCE_NOT_FULLSCREEN toggles. Without one,
        // FLAG_FULLSCREEN is added for full screen, and from API 19 it is cleared when leaving
        // full screen.
        if (AndroidUtil.hasNavigationBar(getWindowManager())) {
            if (fullScreen) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        } else if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= 19) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    public void updateSystemUi(boolean menuShown) {
        // Devices with a navigation bar take the hide-navigation flags only under the INCREMENTAL
        // check. Others get immersive sticky on API 19+ when the menu is hidden, low profile on
        // 14–18, and a stable layout with the bottom-bar margins when it shows.
        if (AndroidUtil.hasNavigationBar(getWindowManager())) {
            try {
                if (Build.VERSION.INCREMENTAL.equals("")) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else if (!menuShown) {
            if (Build.VERSION.SDK_INT >= 19) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (Build.VERSION.SDK_INT >= 14) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        } else if (Build.VERSION.SDK_INT >= 19) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            applyNavBarMargin();
        } else if (Build.VERSION.SDK_INT >= 14) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    public void gotoChapter(String chapterId, int index, boolean z) {
        // Only the chapter id is used; the index and flag are ignored.
        bookPageView.jumpToChapter(chapterId);
    }

    public void gotoPosition(String chapterId, int paragraphIndex, int endParagraphIndex, int wordIndex, boolean forceReload, boolean z1) {
        // forceReload is passed to layoutPage as its fifth argument; the chapter index goes as -1
        // and endParagraphIndex is not used.
        if (forceReload) {
            bookPageView.getPageFactory().layoutPage(chapterId, -1, paragraphIndex, wordIndex, true, false);
        } else {
            bookPageView.getPageFactory().layoutPage(chapterId, -1, paragraphIndex, wordIndex, false, false);
        }
    }

    /** Keeps the page's place (chapter, paragraph, word) in the book's state, where the next open starts. */
    private void keepReadingPlace() {
        BookProgress place = bookPageView.getPageFactory().getReadProgress();
        if (place != null) {
            String account = PRISService.getInstance().getAccountId();
            // Updates the existing state row, or inserts one when saveBookState reports that
            // nothing was written. onCreate reads this back as the start place.
            BookState state = ManagerBook.getBookState(this, account, subscribe.getId());
            state = state != null ? state : new BookState();
            state.chapterId = place.getChapterId();
            state.chapterIndex = place.getChapterIndex();
            state.paragraph = place.getParagraphIndex();
            state.word = place.getOffset();
            if (!ManagerBook.saveBookState(this, account, subscribe.getId(), state)) {
                ManagerBook.insertBookState(this, account, subscribe.getId(), state);
            }
        }
    }

    public void restoreReadingPosition() {
        // Seeks to BookModel's current position at its start, with both trailing fractions 0;
        // nothing happens when there is no position.
        BookStartPosition position = BookModel.getInstance().getCurrentPosition();
        if (position != null) bookPageView.seekToProgress(new BookProgress(position.getChapterId(), position.getChapterIndex(), position.getParagraphIndex(), position.getWordIndex(), 0f, 0f));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.debug("ReadBookActivity", "onNewIntent");
        // Any open menu closes first, so it does not stay over a different book.
        if (isMenuShowing()) {
            showMenuAnimated(false);
        }
        String stringExtra = intent.getStringExtra("type");
        setIntent(intent);
        // The book is switched only if the intent has no type extra, the page is ready, and the
        // book, mime type and ext type are all present; otherwise only the intent is stored.
        if (stringExtra == null && bookPageView.isReady()) {
            Subscribe parcelableExtra = (Subscribe) intent.getParcelableExtra("extra_subscribe");
            MimeType parcelableExtra1 = (MimeType) intent.getParcelableExtra("mimetype");
            MimeType parcelableExtra2 = (MimeType) intent.getParcelableExtra("submimetype");
            String stringExtra1 = intent.getStringExtra("exttype");
            if (parcelableExtra != null && parcelableExtra1 != null && stringExtra1 != null) {
                // The outgoing book is saved before the field is replaced; the new one then
                // reaches BookModel before the reload.
                AccountManager.getInstance().saveSubscribe(subscribe);
                subscribe = parcelableExtra;
                mimeType = parcelableExtra1;
                subMimeType = parcelableExtra2;
                extType = stringExtra1;
                BookModel.applySubscribe(subscribe);
                BookModel.getInstance().setContentMimeType(mimeType);
                BookModel.getInstance().setResourceMimeType(subMimeType);
                BookModel.getInstance().setExtType(extType);
                BookModel.getInstance().setSubscribe(subscribe);
                reopenBook();
            }
        }
    }

    // Height of the navigation bar, falling back to 48dp
    private int computeNavigationBarHeight() {
        // contentBaseHeight stays 0 in this class, so the 48 dp fallback is returned, e.g. 48 ×
        // 3.0 density = 144 px.
        int fallbackHeight = (int) Math.ceil(48.0F * getResources().getDisplayMetrics().density);
        contentHeight = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).getHeight();
        return contentBaseHeight != 0 && contentHeight >= contentBaseHeight ? contentHeight - contentBaseHeight : fallbackHeight;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after dialogs and other screens, so the system UI is applied again to
        // match whichever bottom menu shows.
        navigationBarHeight = computeNavigationBarHeight();
        if (hasFocus) {
            if (bookPageView.isSpeaking()) {
                if (speechMenu.getVisibility() == View.VISIBLE) {
                    updateSystemUi(true);
                } else {
                    updateSystemUi(false);
                }
            } else if (bottomBar.getVisibility() == View.VISIBLE) {
                updateSystemUi(true);
            } else {
                updateSystemUi(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.debug("ReadBookActivity", "onResume");
        // The battery receiver is registered and the read clock restarts. While speaking, the
        // clock is not restarted, so the interval keeps counting from the earlier resume.
        if (subscribe != null && BookModel.getInstance().getBookId() != null) {
            registerReceiver(batteryPercentReceiver, batteryPercentFilter);
            if (bookPageView == null || !bookPageView.isSpeaking()) {
                resumeTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onPause() {
        AppLog.debug("ReadBookActivity", "onPause");
        // Saves the engine state and the reading place first. Then the battery receiver is
        // unregistered (a missing registration is tolerated), the book is saved, and this session
        // is added to readDuration unless speech goes on in the background.
        if (subscribe != null && BookModel.getInstance().getBookId() != null) {
            if (bookPageView != null) {
                bookPageView.getPageFactory().saveState();
                keepReadingPlace();
                if (stopSpeechOnPause) {
                    bookPageView.stopSpeaking();
                }
            }
            try {
                unregisterReceiver(batteryPercentReceiver);
            } catch (IllegalArgumentException e1) {
                AppLog.error("ReadBookActivity", e1.getMessage());
            }
            AccountManager.getInstance().saveSubscribe(subscribe);
            com.netease.imageloader.ImageLoader.clearMemCache(this);
            if (bookPageView == null || !bookPageView.isSpeaking() || stopSpeechOnPause) {
                // For example, resumeTime 10:00:00 and a pause at 10:07:30 add 450,000 ms.
                readDuration += System.currentTimeMillis() - resumeTime;
            }
            super.onPause();
        } else {
            super.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases what onCreate attached. Then, for a real book, it logs the read percent and
        // duration, submits the duration in seconds for online non-guest books, and uploads the
        // progress when sync is on.
        super.onDestroy();
        AppLog.debug("ReadBookActivity", "onDestroy");
        stopSpeechAndReset();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (audioManager != null && mediaButtonComponent != null) {
            try {
                audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        handler.removeCallbacksAndMessages(null);
        // The handler is set to null, so nothing may post to it after this point.
        handler = null;
        if (gifView != null) {
            if (gifView.getDrawable() instanceof pl.droidsonroids.gif.GifDrawable) ((pl.droidsonroids.gif.GifDrawable) gifView.getDrawable()).recycle();
        }
        MsgCenter.getInstance().removeListener(this);
        SocialService.getInstance().removeCallback(socialListener);
        PRISAPI.getInstance().removeCallback(subscribeCallback);
        if (bookManagerProvider != null) {
            bookManagerProvider.release();
        }
        SocialService.getInstance().removeProcessListener(offlineListener);
        WXEntryActivity.removeResponseListener(wxEntryListener);
        YXEntryActivity.removeResponseListener(yxEntryListener);
        ShareEntryActivity.removeResponseListener(shareEntryListener);
        if (subscribe != null && BookModel.getInstance().getBookId() != null) {
            BookState progress = ManagerBook.getBookState(this, AccountManager.getInstance().getUserId(), subscribe.getId());
            if (progress != null) {
                // readPercent is a fraction, e.g. 0.42 → 42.
                PrisStatistic.logEvent(4137, subscribe.getId(), (int) (progress.readPercent * 100.0F));
            }
            PrisStatistic.logEvent(4110, subscribe.getId(), "BookBody", subscribe.isLocalBook() ? 1 : 0, subscribe.isBookOriginal() ? 1 : 0,
                    readDuration);
            PrisStatistic.logEvent("", BookModel.getInstance().getBookId(), getCurrentTocChapterId(),
                    String.valueOf(readDuration));
            if (!subscribe.isLocalBook() && !AccountManager.getInstance().isGuest()) {
                // Milliseconds to seconds, e.g. 125,000 → 125.
                ReadBookDuration duration = new ReadBookDuration(subscribe.getId(), readDuration / 1000L);
                PRISAPI.getInstance().submitReadingDuration(duration);
            }
            if (PRISActivitySetting.isSyncEnabled(this) && BookModel.getInstance().isSubscribed())
                SocialService.uploadReadProgress(subscribe.getId(), null, BookModel.getInstance().getSubscribeBookPath(), !TextUtils.isEmpty(subscribe.getBookTheme()),
                        BookModel.getInstance().getContentMimeType(), BookModel.getInstance().getResourceMimeType(), BookModel.getInstance().getExtType());
            try {
                bookPageView.cancelSpeaking();
                if (bookImageView != null) {
                    bookImageView.release();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            System.gc();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleMenu();
            syncProgressBar();
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (bookTocView.getVisibility() == View.VISIBLE) {
                    bookTocView.hideToc(true);
                    return handled;
                }
                if (bookImageView.getVisibility() == View.VISIBLE) {
                    bookImageView.close();
                    return handled;
                }
                if (bookPageView.dismissCommentBubble()) {
                    return handled;
                }
                if (anchorView.getVisibility() == View.VISIBLE) {
                    anchorView.setVisibility(View.GONE);
                    anchorView.startAnimation(fadeOutAnimation);
                    popupShown = false;
                    return handled;
                }
                if (guideView.getVisibility() == View.VISIBLE) {
                    guideView.setVisibility(View.GONE);
                    return handled;
                }
                // While loading, back is swallowed even when the dialog cannot be cancelled.
                if (isLoading) {
                    if (canCancelLoading) {
                        hideLoadingDialog();
                    }
                    return handled;
                }
                syncProgressBar();
                exitReader(false);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                // An open menu closes first, so the page turn is seen without it.
                if (volumeKeyTurnPage && !bookPageView.isSpeaking()) {
                    if (isMenuShowing()) {
                        toggleMenu();
                    }
                    bookPageView.previousPage();
                    return handled;
                }
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && volumeKeyTurnPage && !bookPageView.isSpeaking()) {
                if (isMenuShowing()) {
                    toggleMenu();
                }
                bookPageView.nextPage();
                return handled;
            }
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the key-up of back always, and of the volume keys when they turn pages,
        // matching onKeyDown; all other keys go to super.
        return (keyCode == KeyEvent.KEYCODE_VOLUME_UP ? !volumeKeyTurnPage : keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? !volumeKeyTurnPage : keyCode != KeyEvent.KEYCODE_BACK) ? super.onKeyUp(keyCode, event) : true;
    }
	private View settingsLayout;
	private View listenLayout;
	private View tipLayout;
	private TextView tipText;
	private ImageView tipImage;
	private View maskLayer;
	private TranslateAnimation topSlideIn;
	private TranslateAnimation topSlideOut;
	private TranslateAnimation bottomSlideOut;
	private View voiceMenu;
	private View clockMenu;
	private TextView voiceMenuText;
	private ImageView clockMenuIcon;
	private TextView resetTipText;
	boolean speechStarted = false;
	boolean speechPaused = false;
	private boolean flagDh = false;
	boolean shareRequested = false;
	Rect hitRect = null;
	int hitCount = 0;// BookFileOpener

	/**
	 * 退出阅读：阅读时间超过5分钟时弹出对话框，否则直接调用finish()
	 *
	 * @param isClick 是否是点击事件
	 */
	public void exitReader(boolean isClick) {
		// For books off the shelf, more than 5 minutes (300,000 ms, counting the current session)
		// leads to the dialog. For example, 4 minutes now plus 2 minutes earlier is 360,000 ms.
		if (isClick) {
			MAStatistic.trackButtonClick();
		}
		if (!BookModel.getInstance().isSubscribed()) {
			if (System.currentTimeMillis() - resumeTime + readDuration > 300000L) {
				showExitDialog();
				return;
			}
			// Below that limit speech and downloads stop, and a history entry is added unless the
			// book was opened from the more catalog.
			if (bookPageView != null) {
				bookPageView.stopSpeaking();
				ReadBookManager.cancelDownloads();
			}
			if (!fromMoreCatalog) {
				ManagerReadHistory.addReadHistory(subscribe);
			}
		}

		hidePopupPanel();
		// Tells finish() that the exit went through here.
		flagDh = true;
		// A back-key exit with an ad shows the cover first; a click exit finishes at once.
		if (adItem != null && !isClick) {
			showCoverThenFinish();
		} else {
			if (bookPageView != null) {
				exitingBook = true;
			}
			finish();
		}
	}// exitReader

	/**
	 * 覆盖方法，退出页面效果判断
	 */
	@Override
	public void finish() {
		// Applies the slide-out transition. While DataReadBookFatten is on, a finish not routed
		// through exitReader uses the fade instead, and one through exitReader turns the mode off.
		// The flag is then reset for the next call.
		super.finish();
		overridePendingTransition(0, R.anim.base_slide_right_out);
		if (DataReadBookFatten.isReadBookFatten()) {
			if (!flagDh) {
				overridePendingTransition(0, R.anim.fade_out_activity);
			} else {
				DataReadBookFatten.setIsReadBookFatten(false);
			}
		}
		flagDh = false;
	}

	@Override
	public void onClick(View v) {
		// One handler for every view id bound to this activity as its click listener.
		switch (v.getId()) {
			case R.id.read_book_add_shelf_button:
				MAStatistic.trackBookClick("", BookModel.getInstance()
						.getBookId(), "", "");
				// Add-to-shelf starts the shelf request; its reply in onDocumentPaused swaps the
				// button for the subscribed row.
				refreshBookState();
				break;
			case R.id.read_book_back_button:
				PrisStatistic.logAction(4223,
						subscribe.getId(), subscribe.isBookOriginal() ? "" : "", "BookBody");
				exitReader(false);
				MAStatistic.trackBookClick("", BookModel.getInstance()
						.getBookId(), subscribe.isBookOriginal() ? "" : "", "");
				break;
			case R.id.read_book_comment_tip_text:
				// Speech stops and the menu closes before the buy screen opens.
				stopSpeechAndReset();
				showMenuAnimated(false);
				MAStatistic.trackButtonClick(subscribe.isIntegrity());
				PrisStatistic.logEvent(4234,
						subscribe.getId(),
						subscribe.isIntegrity() ? "" : "");
				BookBuyActivity.start(this, subscribe, null);
				break;
			case R.id.read_book_comment_button:
				MAStatistic.trackButtonClick();
				MAStatistic.trackEvent("", new String[] {});
				// On the shelf, the book's info page opens. Off it, the book is recorded in
				// history, downloads stop, and (except for SD-card books) a broadcast of type 22
				// is sent before finishing.
				if (subscribe.isSubscribed()) {
					if (subscribe.isLocalSDCardBook()) {
						SubsInfoActivity.launch(this, subscribe);
					} else {
						SubsInfoActivity.launchWithOptions(this, subscribe,
								false, true, false);
					}
					showMenuAnimated(false);
				} else {
					ManagerReadHistory.addReadHistory(subscribe);
					if (bookPageView != null) {
						ReadBookManager.cancelDownloads();
					}
					exitingBook = true;
					if (!subscribe.isLocalSDCardBook()) {
						BroadcastData event = new BroadcastData();
						event.type = 22;
						PRISAPI.getInstance().submitBroadcast(event);
					}
					finish();
				}
				break;
			case R.id.read_book_bookmark_button:
				PrisStatistic.logEvent(4216, BookModel.getInstance().getBookId(),
						subscribe.isBookOriginal() ? "" : "");
				MAStatistic.trackBookClick("", BookModel.getInstance()
						.getBookId(), getCurrentTocChapterId(),
						subscribe.isBookOriginal() ? "" : "");
				// Adding a mark needs online mode and no sync in progress.
				if (!canAddBookmark()) {
					return;
				}
				hidePopupPanel();
				boolean bFlag = false;
				// The page's mark drawing is off while adding. The first bookmark ever shows the
				// guide with the mark visible; later ones close the menu and flash the ad cover.
				bookPageView.setBookMarkVisible(bFlag);
				boolean isMarked = addBookmarkHere();
				setBookmarkIcon(isMarked);
				if (isMarked) {
					if (PrefConfig.isFirstAddBookMark()) {
						bFlag = true;
						bookPageView.setBookMarkVisible(bFlag);
						PrefConfig.setFirstAddBookMark(false);
						showTextbookGuide();
					} else {
						toggleMenu();
						showCoverThenHideDelayed();
					}
				}
				break;
			case R.id.read_book_bookmark_add_button:
				PrisStatistic.logEvent(4217, BookModel.getInstance().getBookId(),
						subscribe.isBookOriginal() ? "" : "");
				// Removing only needs no sync in progress.
				if (!canShareNow()) {
					return;
				}
				hidePopupPanel();
				boolean reloaded = removeBookmarkHere();
				// A page that had a mark shows the plain button again.
				setBookmarkIcon(!reloaded);
				break;
			case R.id.read_book_close_tone_row:
				MAStatistic.trackEvent("", new String[] {});
				stopSpeechAndReset();
				break;
			case R.id.read_book_comment_bar:
				MAStatistic.trackEvent("", new String[] {});
				// Starting speech needs a laid-out book.
				if (!bookPageView.isReady()) {
					ToastUtils.showToast(this, R.string.read_book_not_ready);
					return;
				}
				resumeSpeech();
				break;
			case R.id.read_book_catalog_btn:
				openCatalog();
				break;
			case R.id.read_book_speech_timer_btn:
				MAStatistic.trackEvent("", new String[] {});
				// Opens the timer options. If the voice list is open, it slides out left while the
				// radios slide in from the right. A second tap closes both.
				if (radioGroup.getVisibility() == View.GONE) {
					radioGroup.setVisibility(View.VISIBLE);
					if (chapterList.getVisibility() == View.VISIBLE) {
						radioGroup.startAnimation(rightSlideIn);
						chapterList.setVisibility(View.GONE);
						chapterList.startAnimation(leftSlideIn);
					} else {
						radioGroup.startAnimation(slideFromBottomFast);
					}
					updateVoiceMenuNormal();
					updateClockMenuSelected();
				} else {
					radioGroup.setVisibility(View.GONE);
					chapterList.setVisibility(View.GONE);
					updateClockMenuNormal();
				}
				break;
			case R.id.read_book_speech_voice_btn:
				MAStatistic.trackEvent("", new String[] {});
				// Opens the voice list (rebuilt each time). If the radios are open, they slide out
				// left as the list slides in. A second tap closes both.
				if (chapterList.getVisibility() == View.GONE) {
					initSpeakerList();
					chapterList.setVisibility(View.VISIBLE);
					if (radioGroup.getVisibility() == View.VISIBLE) {
						chapterList.startAnimation(rightSlideOut);
						radioGroup.setVisibility(View.GONE);
						radioGroup.startAnimation(leftSlideOut);
					} else {
						chapterList.startAnimation(slideFromBottomFast);
					}
					updateClockMenuNormal();
					updateVoiceMenuSelected();
				} else {
					chapterList.setVisibility(View.GONE);
					radioGroup.setVisibility(View.GONE);
					updateVoiceMenuNormal();
				}
				break;
			case R.id.read_book_setting_buy_btn:
				BookBuyActivity.start(this, subscribe, null);
				PrisStatistic.logEvent(
						4162,
						subscribe.getId(), null, "BookBodySetting",
						0);
				break;
			case R.id.retry_notes:
			case R.id.retry_notes_icon:
			case R.id.retry_notes_mask:
			case R.id.setting_btn:
			case R.id.error_close:
				overlayView.setVisibility(View.GONE);// 点击其他处，隐藏浮层
				break;
			case R.id.read_book_cloud_button:
				// The cloud button opens the upload popup rather than uploading at once.
				showMorePopup();
				break;
			case R.id.read_book_auto_buy_bg:
				onBuyClick();
				break;
			case R.id.read_book_chartreuse_separator_bar:
				MAStatistic.trackEvent("", new String[] {});
				toggleMenu();
				// Opens the share popup after the menu closes.
				showPopupAtMenu();
				break;
			case R.id.read_book_palette_bar:
				PrisStatistic.logAction(4221,
						subscribe.getId(), subscribe.isBookOriginal() ? "" : "", "BookBody");
				if (subscribe.isSubscribed()) {
					if (subscribe.isLocalSDCardBook()) {
						SubsInfoActivity.launch(this, subscribe);
					} else {
						SubsInfoActivity.launchWithOptions(this, subscribe,
								false, true, false);
					}
				} else {
					ManagerReadHistory.addReadHistory(subscribe);
					if (bookPageView != null) {
						ReadBookManager.cancelDownloads();
					}
					exitingBook = true;
					if (!subscribe.isLocalSDCardBook()) {
						BroadcastData event = new BroadcastData();
						event.type = 22;
						PRISAPI.getInstance().submitBroadcast(event);
					}
					finish();
				}
				break;
			case R.id.read_book_follow_hint_normal: {
				PrisStatistic.logAction(4227,
						subscribe.getId(), subscribe.isBookOriginal() ? "" : "", "BookBody");
				MAStatistic.trackBookClick("", BookModel.getInstance()
						.getBookId(), subscribe.isBookOriginal() ? "" : "", "");
				// Off the shelf, this first adds the book (the reply comes in onDocumentPaused). A
				// purchased book reopens; anything else only gets a toast.
				if (!BookModel.getInstance().isSubscribed()) {
					indexCO = PRISAPI.getInstance().loadSubscription(subscribe);
					showLoadingDialog();
					break;
				}
				if (BookModel.getInstance().isPurchased()) {
					reopenBook();
					break;
				}
				ToastUtils.showToast(this, R.string.read_book_auto_buy_later);
				break;
			}
			case R.id.read_book_guide_anchor_view:
				MAStatistic.trackEvent("", new String[] {});
				// In DataReadBookFatten mode, follow is refused with a toast.
				if (DataReadBookFatten.isReadBookFatten()) {
					ToastUtils.showToast(this, R.string.read_book_follow_not_supported);
					break;
				}
				// Turning follow off goes straight to the server. Turning it on needs a logged-in
				// user (result 105) and a shelved book; needSetFollowUpdate runs requestFollow
				// after the shelf reply.
				if (subscribe.isBookFollow()) {
					requestFollow();
					break;
				}
				if (AccountManager.getInstance().isGuest()) {
					LoginCollectionActivity.startForResultAfterConfirm(this, 5, 105);
					break;
				}
				if (!BookModel.getInstance().isSubscribed()) {
					needSetFollowUpdate = true;
					refreshBookState();
					break;
				}
				requestFollow();
				break;
			case R.id.read_book_brightness_row2:
				// The left-right next-page setting is flipped, then the checkbox and the engine
				// follow the stored value.
				PrefConfig.setBookLeftRightAllNextPage(!PrefConfig.isBookLeftRightAllNextPage());
				MAStatistic.trackEvent("", new String[] {});
				if (PrefConfig.isBookLeftRightAllNextPage()) {
					MAStatistic.trackButtonClick();
				}
				setThirdCheckbox(PrefConfig.isBookLeftRightAllNextPage());
				if (bookPageView != null) {
					bookPageView.setLeftRightAllNextPageClickEnabled(PrefConfig.isBookLeftRightAllNextPage());
				}
				break;
			case R.id.read_book_bookmark_menu_container:
				MAStatistic.trackEvent("", new String[] {});
				PrisStatistic.logEvent(4226, subscribe.getId(),
						subscribe.isBookOriginal() ? "" : "");
				hidePopupPanel();
				// The search screen; the chosen result comes back in onActivityResult under 100.
				startActivityForResult(new Intent(this, BookSearchActivity.class), 100);
				break;
			case R.id.read_book_ad_view:
				showPopupAtMenu();
				MAStatistic.trackEvent("", new String[] {});
				break;
			case R.id.read_book_cloud_label:
				ToastUtils.showToast(this, R.string.read_book_progress_reset);
				resetTipText.setVisibility(View.GONE);
				break;
			case R.id.read_book_chapter_icon:
				reopenBook();
				break;
			default:
				break;
		}
	}

	public boolean canAddBookmark() {
		// Offline mode shows the download dialog and refuses.
		if (!checkLoginForBuy()) {
			return false;
		}
		if (SocialService.isBusy()) {
			ToastUtils.showToast(this, R.string.read_book_syncing_wait);
			return false;
		}
		return true;
	}

	public boolean canShareNow() {
		// A running sync blocks the action with a wait toast.
		if (SocialService.isBusy()) {
			ToastUtils.showToast(this, R.string.read_book_syncing_wait);
			return false;
		}
		return true;
	}

	private void showPopupAtMenu() {
		// On API 19+ with a visible on-screen navigation bar, the popup is raised by
		// bottomSafeHeight; otherwise it sits at offset 0.
		readerBroadcast.inflateItems(getMenuItems());
		readerBroadcast.setShareListener(shareMenuListener);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& !ViewConfiguration.get(this).hasPermanentMenuKey()
				&& !AndroidUtil.isNavigationBarHidden(this)) {
			readerBroadcast.showAtLocation(getContentView(), getContentView().getWidth(), getContentView().getHeight(), bottomSafeHeight);
		} else {
			readerBroadcast.showAtLocation(getContentView(), getContentView().getWidth(), getContentView().getHeight(), 0);
		}
	}// showPopupAtMenu

	private void reportReadStatus() {
		// 分享内容上报
		SocialService.shareSubscribe(subscribe, null, bookType,
				"BookBody");
		// Called from the share result listeners. It records the share with SocialService, then
		// logs it under the name for bookType; uploaded status books log kind 4, others 1 or 0 by
		// status.
		if (subscribe.isBookStatus() && subscribe.isBookUpload()) {
			PrisStatistic.logShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(bookType),
					4);
		} else {
			PrisStatistic.logShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(bookType),
					subscribe.isBookStatus() ? 1 : 0);
		}
	}
	private LinkedList<Integer> getMenuItems() {
		// Built once per activity: five fixed entries, plus 5 and 8 when sharing is not limited
		// for this book.
		if (history == null) {
			history = new LinkedList<Integer>();
			history.add(Integer.valueOf(9));
			history.add(Integer.valueOf(15));
			history.add(Integer.valueOf(12));
			history.add(Integer.valueOf(13));
			history.add(Integer.valueOf(14));

			if (!SocialService.isShareLimited(subscribe)) {
				history.add(new Integer(5));
				history.add(new Integer(8));
			}
		}
		return history;
	}

	/**
	 * 上报分享点击
	 */
	private void reportChapterAction(int resId) {
		// Logs a share click under the platform name; uploaded status books use kind 4, all others
		// kind 1 plus the original flag.
		if (subscribe.isBookStatus() && subscribe.isBookUpload()) {
			PrisStatistic.logEvent(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(resId),
					1,
					4, "BookBody");
		} else {
			PrisStatistic.logEvent(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(resId),
					1,
					1, "BookBody",
					subscribe.isBookOriginal() ? 1 : 0);
		}
	}

	private void shareToPlatform(int resid) {
		// The image is the status book's cover, else the list cover for code 8, else none.
		if (subscribe == null) {
			return;
		}
		String socialThumb = null;
		String socialDes = FwdShareStringUtil.getBookShareText(subscribe, resid);
		if (subscribe.isBookStatus()) {
			socialThumb = subscribe.getSourceCoverImage();
		} else if (resid == 8) {
			socialThumb = subscribe.getSourceListCoverImage();
		}
		PRISForwardActivity.launchShareSourceSimple(this, socialDes, socialThumb, resid, subscribe, "BookBody");
		reportChapterAction(resid);
	}

	public String shareBook(boolean isTimeLine, Subscribe subScribe,
			int shareType, int timellineScr) {
		// Cover: the cached list cover decoded to at most 128×128, else the app's share icon, with
		// hasThumb false. For isBookCMRead books the summary goes through the plugin filter when
		// it returns text.
		String text = null;
		Bitmap shareBmp;
		boolean hasThumb = true;
		shareBmp = loadShareCover(subScribe.getSourceListCoverImage());
		if (shareBmp == null) {
			hasThumb = false;
			shareBmp = ((BitmapDrawable) getResources().getDrawable(
					com.netease.pris.R.drawable.ic_share_yuedu)).getBitmap();
		}
		try {
			String summary = subScribe.getSummary();
			if (subScribe.isBookCMRead()) {
				String processedDigest = CmccPluginImpl.getInstance(this).filterSummaryInfo(summary);
				if (processedDigest != null) {
					summary = processedDigest;
				}
			}
			// Returns the SDK's transaction text for types 0, 1 and 4, and null for type 2 or any
			// exception.
			switch (shareType) {
				case 0:
					text = WXShareUtil.shareSubscribeBasic(PrisAppLike.Instance().getIWXAPI(), subScribe, null, summary,
									shareBmp, hasThumb, isTimeLine);
					break;
				case 1:
					text = YXShareUtil.shareSubscribeBasic(PrisAppLike.Instance().getIYXAPI(), subScribe, summary,
									shareBmp, hasThumb, timellineScr);
					break;
				case 4:
					text = APShareUtil.shareSubscribe(PrisAppLike.Instance().getIAPAPI(), subScribe, summary,
									shareBmp, hasThumb, isTimeLine);
					break;
				case 2:
					QQShareUtil.shareSubscribeToQQ(this, subScribe, null,
							summary, isTimeLine, shareCallback);
					break;
			}
		} catch (Exception e) {
			AppLog.printException(e);
		}
		return text;
	}

	private Bitmap loadShareCover(String imageUrl) {
		// The cache key is EnctryUtil.encrypt of the URL, the same key that CoverImageLoadTask
		// uses.
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(imageUrl)) {
			String localPath = EnctryUtil
					.encrypt(imageUrl);
			StoreFile file = CacheManagerEx
					.getCachedFile(localPath, false);
			if (file != null && file.exists()) {
				bitmap = ImageUtilities.decodeBitmap(file.getPath(),
						128, 128);
			}
		}
		return bitmap;
	}
	boolean flagO;

	private void showMorePopup() {
		// Cloud upload popup. Both checkboxes start checked: flagO, the consent that upload
		// requires, and flagN, whether the upload is public.
		final PopupWindow popup = new PopupWindow(this);
		LinearLayout content = (LinearLayout) getLayoutInflater().inflate(
				R.layout.read_book_cloud_popup, null, false);
		popup.setContentView(content);
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.read_book_upload_button:
						if (!flagO) {
							ToastUtils.showToast(ReadBookActivity.this,
									R.string.read_book_accept_copyright_first);
						} else {
							// Over the size limit, auto cloud sync is turned off and the limit is
							// shown; a guest is sent to login, and result 103 resumes the upload.
							if (subscribe.getBookSize() > SynchronizeLocalBookToCloudActivity.sizeLimit) {
								ReadSettings.setAutoCloudSync(false);
								ToastUtils.showText(ReadBookActivity.this, getString(R.string.read_book_upload_too_large, Util.formatFileSize(SynchronizeLocalBookToCloudActivity.sizeLimit)));
								return;
							}

							if (AccountManager.getInstance().isGuest()) {
								popup.dismiss();
								LoginCollectionActivity.startForResultAfterConfirm(ReadBookActivity.this,
										15, 103);
								return;
							}

							popup.dismiss();
							uploadToCloud();
						}
						break;
					case R.id.read_book_bookmark_cover_icon:
						flagO = !flagO;
						if (flagO) {
							bookmarkCoverIcon.setImageResource(com.netease.pris.R.drawable.book_text_uploading_pop_checkbox_select);
						} else {
							bookmarkCoverIcon.setImageResource(com.netease.pris.R.drawable.book_text_uploading_pop_checkbox_normal);
						}
						break;
					case R.id.read_book_position:
						flagN = !flagN;
						if (flagN) {
							bookmarkIcon2.setImageResource(com.netease.pris.R.drawable.book_text_uploading_pop_checkbox_select);
						} else {
							bookmarkIcon2.setImageResource(com.netease.pris.R.drawable.book_text_uploading_pop_checkbox_normal);
						}
						break;
					case R.id.read_book_cloud_desc:
						BrowserActivity.startByType(ReadBookActivity.this, 31, null);
						break;
				}
			}
		};

		View position = content.findViewById(R.id.read_book_position);
		position.setOnClickListener(onClickListener);
		bookmarkIcon2 = (ImageView) content.findViewById(R.id.read_book_bookmark_icon2);
		bookmarkIcon2.setImageResource(com.netease.pris.R.drawable.book_text_uploading_pop_checkbox_select);
		flagN = true;

		bookmarkCoverIcon = (ImageView) content.findViewById(R.id.read_book_bookmark_cover_icon);
		bookmarkCoverIcon.setImageResource(com.netease.pris.R.drawable.book_text_uploading_pop_checkbox_select);
		bookmarkCoverIcon.setOnClickListener(onClickListener);
		flagO = true;

		TextView cloudDesc = (TextView) content.findViewById(R.id.read_book_cloud_desc);
		cloudDesc.setOnClickListener(onClickListener);

		Button uploadButton = (Button) content.findViewById(R.id.read_book_upload_button);
		uploadButton.setOnClickListener(onClickListener);

		int width = getResources().getDimensionPixelSize(R.dimen.read_book_cloud_popup_width);
		popup.setWidth(width);
		popup.setHeight(-2);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setFocusable(true);
		// The popup is shifted left so its arrow lines up under the cloud button.
		int xOffset = width - getResources().getDimensionPixelSize(R.dimen.read_book_cloud_popup_arrow_right);
		int yOffset = getResources().getDimensionPixelSize(R.dimen.read_book_cloud_popup_y_offset);
		popup.showAsDropDown(cloudButton, -xOffset, yOffset);
	}

	private void uploadToCloud() {
		// The button stays hidden until the result; offlineListener receives it and shows the
		// button again on failure.
		cloudButton.setVisibility(View.GONE);
		BookUpload event = BookUpload.fromSubscribe(subscribe);
		event.setChecked(flagN);// 是否公开
		SocialService.getInstance().addProcessListener(offlineListener);// 监听回调，处理上传结果
		SocialService.uploadBook(event);// 执行上传
		ToastUtils.showToast(this, R.string.read_book_upload_started);
	}


	private BookImageView mImageBookView;

	private BookTocView mTocView;

	private View mReadBottom;

	private View mAnchor;

	private View mBottomMenu;

	private View mAudioFooter;

	private View mAdCloseView;

	private View mGuideAnchor;

	private View mBatteryPercent;

	private TextView mBatteryPercentLabel;

	private View mAdView;

	private TextView mThemeBlackView;

	private ImageView mBatteryPercentLevel;

	private View mSharePanel;

	private View mReadModePanel;

	private TextView mReadModeText;

	private ImageView mReaderModeButton;



	private View mNightContainer;

	private TextView mFontSizeLabel;

	private TextView mFontSizeValue;

	private TextView mProgressLabel;

	private TextView mProgressValue;

	private TextView mPageTurnWay;

	private BroadcastReceiver batteryPercentReceiver;

	private IntentFilter batteryPercentFilter;


	private boolean setupPanelShown = false;

	private boolean brightnessAuto = true;

	private int[] mIcons = { R.drawable.book_setup_ic_catalog,
			R.drawable.book_setup_ic_setup, R.drawable.book_setup_ic_night,
			R.drawable.book_setup_ic_more };

	private int[] mLabels = {};

	boolean isPendingUpdate = false;

	boolean isPendingRefresh = false;

	public void showTextbookGuide() {

		// The guide sits above the bottom catalog bar
		int guideCenterX = contentWidth / 4 / 2;
		// leftMargin is a quarter of the width halved, e.g. 1080 / 4 / 2 = 135 px. The image ends
		// 5 dp above the bottom grid's top. A tap anywhere removes the overlay.
		int guideBottomY = baseHeight - catalogGrid.getHeight();

		final Bitmap bmp = BitmapFactory
				.decodeResource(getResources(),
						R.drawable.textbook_guide);

		final RelativeLayout dropper = new RelativeLayout(this);
		dropper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				readLayout.removeView(dropper);
			}
		});
		dropper.setBackgroundColor(
				getResources().getColor(R.color.book_book_mark_guide_background));
		ImageView guide = new ImageView(this);
		guide.setId(1);
		guide.setImageBitmap(bmp);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = guideCenterX;
		params.topMargin = guideBottomY - bmp.getHeight() - Util.dpToPx(this, 5.0F);
		dropper.addView(guide, params);

		readLayout.addView(dropper, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	public void checkShowGuide() {
		// Shown once per install: the preference is set before showing.
		if (!PrefConfig.isBookMenuDictionaryOpen()) {
			PrefConfig.setBookMenuDictionaryOpen(true);
			waitForLayoutThenShowGuide();
		}
	}

	private void waitForLayoutThenShowGuide() {
		// Show read bars to get height of bottom bar
		showMenuImmediately(true);
		// Re-posts itself until the visible bottom menu has a height, then shows the guide.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (bookPageView.isSpeaking()) {
					if (mAudioFooter.getHeight() > 0) {
						showTextbookGuide();
					} else {
						uiHandler.post(this);
					}
				} else {
					if (mBottomMenu.getHeight() > 0) {
						showTextbookGuide();
					} else {
						uiHandler.post(this);
					}
				}
			}
		});
	}

	public void postShowGuide() {
		if (!PrefConfig.isBookMenuDictionaryOpen()) {
			PrefConfig.setBookMenuDictionaryOpen(true);
			// The same, after a 500 ms delay.
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					waitForLayoutThenShowGuide();
				}
			}, 500);
		}
	}

	private void initBatteryReceiver() {
		// Created in onCreate, registered in onResume and unregistered in onPause.
		batteryPercentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int level = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				intent.getIntExtra("status", -1);
				intent.getIntExtra("health", -1);
				if (level >= 0 && scale > 0) {
					float percentage = level * 100 / scale / 100.0f;
				}
			}
		};
		batteryPercentFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches at or past the page view's right edge are clamped to its last pixel column, e.g.
		// x = 1080 on a 1080-wide page becomes 1079.
		if (ev.getX() >= bookPageView.getWidth()) {
			ev.setLocation(bookPageView.getWidth() - 1, ev.getY());
		}
		return super.dispatchTouchEvent(ev);
	}


	private void showSetupPanel() {
		// Hides the reading menu, fades in the anchor, shows the settings pane and refreshes its
		// highlights.
		showMenuAnimated(false);
		if (mAnchor.getVisibility() == View.GONE) {
			mAnchor.setVisibility(View.VISIBLE);
			mAnchor.startAnimation(fadeInAnimation);
		}
		if (mAdCloseView.getVisibility() == View.VISIBLE) {
			mAdCloseView.setVisibility(View.GONE);
		}
		setupPanelShown = true;
		mAdView.setVisibility(View.VISIBLE);
		updateThemeSelection(PRISActivitySetting.isNightMode((Context) this));

		resetTabHighlight();
		updateBrightnessStyle();
		catalogAdapter.notifyDataSetChanged();
	}

	private void initThemeButtons(View v) {
		// Six background swatches, indexes 0..5 in view order. In day mode the stored one gets its
		// pressed drawable; at night none does.
		mFontSizeLabel.setBackgroundDrawable(SkinManager.getInstance(this)
				.getDrawable2(R.drawable.book_setup_ic_old_bg));

		mFontSizeValue.setBackgroundDrawable(SkinManager.getInstance(this)
				.getDrawable2(R.drawable.book_setup_ic_fresh_bg));

		mProgressLabel.setBackgroundDrawable(SkinManager.getInstance(this)
				.getDrawable2(R.drawable.book_setup_ic_eyes_bg));

		mProgressValue.setBackgroundDrawable(SkinManager.getInstance(this)
				.getDrawable2(R.drawable.book_setup_ic_soft_bg));

		mPageTurnWay.setBackgroundDrawable(SkinManager.getInstance(this)
				.getDrawable2(R.drawable.book_setup_ic_white_bg));

		mThemeBlackView.setBackgroundDrawable(SkinManager.getInstance(this)
				.getDrawable2(R.drawable.book_setup_ic_black_bg));

		if (!PRISActivitySetting.isNightMode((Context) this)) {
			switch (PRISActivityBookSetting.getBackground(this)) {
			case 1:
				mFontSizeValue.setBackgroundDrawable(SkinManager.getInstance(this)
						.getDrawable2(R.drawable.book_setup_ic_fresh_press));
				break;
			case 2:
				mProgressLabel.setBackgroundDrawable(SkinManager.getInstance(this)
						.getDrawable2(R.drawable.book_setup_ic_eyes_press));
				break;
			case 3:
				mProgressValue.setBackgroundDrawable(SkinManager.getInstance(this)
						.getDrawable2(R.drawable.book_setup_ic_soft_press));
				break;
			case 4:
				mPageTurnWay.setBackgroundDrawable(SkinManager.getInstance(this)
						.getDrawable2(R.drawable.book_setup_ic_white_press));
				break;
			case 5:
				mThemeBlackView.setBackgroundDrawable(SkinManager
						.getInstance(this).getDrawable2(R.drawable.book_setup_ic_black_press));
				break;
			case 0:
			default:
				mFontSizeLabel.setBackgroundDrawable(SkinManager.getInstance(this)
						.getDrawable2(R.drawable.book_setup_ic_old_press));
				break;
			}
		}

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				final boolean nightMode = PRISActivitySetting
						.isNightMode((Context) ReadBookActivity.this);
				// In day mode, a tap on the current swatch does nothing, and otherwise the
				// previous one loses its highlight. At night there is no highlight to clear.
				if (!nightMode) {
					View lastView = null;
					switch (PRISActivityBookSetting.getBackground(ReadBookActivity.this)) {
					case 0:
					default:
						lastView = mFontSizeLabel;
						break;
					case 1:
						lastView = mFontSizeValue;
						break;
					case 2:
						lastView = mProgressLabel;
						break;
					case 3:
						lastView = mProgressValue;
						break;
					case 4:
						lastView = mPageTurnWay;
						break;
					case 5:
						lastView = mThemeBlackView;
						break;
					}
					if (v == lastView) {
						return;
					}

					int resOld = -1;
					if (lastView == mFontSizeLabel) {
						resOld = R.drawable.book_setup_ic_old_bg;
					} else if (lastView == mFontSizeValue) {
						resOld = R.drawable.book_setup_ic_fresh_bg;
					} else if (lastView == mProgressLabel) {
						resOld = R.drawable.book_setup_ic_eyes_bg;
					} else if (lastView == mProgressValue) {
						resOld = R.drawable.book_setup_ic_soft_bg;
					} else if (lastView == mPageTurnWay) {
						resOld = R.drawable.book_setup_ic_white_bg;
					} else if (lastView == mThemeBlackView) {
						resOld = R.drawable.book_setup_ic_black_bg;
					}
					lastView.setBackgroundDrawable(SkinManager.getInstance(
							ReadBookActivity.this).getDrawable2(resOld));
				}

				int res = -1;
				if (v == mFontSizeLabel) {
					res = R.drawable.book_setup_ic_old_press;
				} else if (v == mFontSizeValue) {
					res = R.drawable.book_setup_ic_fresh_press;
				} else if (v == mProgressLabel) {
					res = R.drawable.book_setup_ic_eyes_press;
				} else if (v == mProgressValue) {
					res = R.drawable.book_setup_ic_soft_press;
				} else if (v == mPageTurnWay) {
					res = R.drawable.book_setup_ic_white_press;
				} else if (v == mThemeBlackView) {
					res = R.drawable.book_setup_ic_black_press;
				}
				v.setBackgroundDrawable(SkinManager.getInstance(
						ReadBookActivity.this).getDrawable2(res));

				int index = 0;
				// The index comes from the view id: progress_label 0, progress_value 1, page_label
				// 2, battery_text 3, theme_option 4, theme_black 5.
				switch (v.getId()) {
				case R.id.read_book_progress_label:
					index = 0;
					break;
				case R.id.read_book_progress_value:
					index = 1;
					break;
				case R.id.read_book_page_label:
					index = 2;
					break;
				case R.id.read_book_battery_text:
					index = 3;
					break;
				case R.id.read_book_theme_option_view:
					index = 4;
					break;
				case R.id.read_book_theme_black_view:
					index = 5;
					break;
				}

				MAStatistic.logEvent("", new String[] {});
				final int index2 = index;
				// Applied in a post: the choice is logged and stored, night mode is left if it was
				// on, and the page is restyled.
				bookPageView.post(new Runnable() {
					@Override
					public void run() {
						logThemeChange(false, index2);
						PRISActivityBookSetting.setBackground(ReadBookActivity.this, index2);
						if (nightMode) {
							menuIconIds[2] = R.drawable.book_setup_ic_night;
							iconLabelIds[2] = R.string.read_book_menu_night;
							((BaseAdapter) catalogGrid
									.getAdapter()).notifyDataSetChanged();
							PRISActivitySetting.setNightMode(ReadBookActivity.this,
									false);
							PRISActivitySetting.setNightModeEnabled(ReadBookActivity.this, false);

							updateThemeSelection(false);
							resetTabHighlight();
							updateBrightnessStyle();
						}
						applyPageStyle();
					}
				});
			}

		};

		mFontSizeLabel.setOnClickListener(clickListener);
		mFontSizeValue.setOnClickListener(clickListener);
		mProgressLabel.setOnClickListener(clickListener);
		mProgressValue.setOnClickListener(clickListener);
		mPageTurnWay.setOnClickListener(clickListener);
		mThemeBlackView.setOnClickListener(clickListener);
	}

	private void updateThemeSelection(boolean night) {
		// Resets all six swatches, then marks the stored one: the normal drawable at night, the
		// pressed one by day. It is looked up in mNightContainer by ids fontsize_1 to layout_3.
		mFontSizeLabel.setBackgroundDrawable(SkinManager.getInstance(this)
				.getDrawable2(R.drawable.book_setup_ic_old_bg));
		mFontSizeValue.setBackgroundDrawable(SkinManager.getInstance(this)
				.getDrawable2(R.drawable.book_setup_ic_fresh_bg));
		mProgressLabel.setBackgroundDrawable(SkinManager.getInstance(this)
				.getDrawable2(R.drawable.book_setup_ic_eyes_bg));
		mProgressValue.setBackgroundDrawable(SkinManager.getInstance(this)
				.getDrawable2(R.drawable.book_setup_ic_soft_bg));
		mPageTurnWay.setBackgroundDrawable(SkinManager.getInstance(this)
				.getDrawable2(R.drawable.book_setup_ic_white_bg));
		mThemeBlackView.setBackgroundDrawable(SkinManager.getInstance(this)
				.getDrawable2(R.drawable.book_setup_ic_black_bg));

		if (night) {
			TextView selTextView = null;
			int res = -1;
			switch (PRISActivityBookSetting.getBackground(this)) {
			case 0:
			default:
				selTextView = (TextView) mNightContainer
						.findViewById(R.id.fontsize_1);
				res = R.drawable.book_setup_ic_old_bg;
				break;
			case 1:
				selTextView = (TextView) mNightContainer
						.findViewById(R.id.fontsize_2);
				res = R.drawable.book_setup_ic_fresh_bg;
				break;
			case 2:
				selTextView = (TextView) mNightContainer
						.findViewById(R.id.progress_1);
				res = R.drawable.book_setup_ic_eyes_bg;
				break;
			case 3:
				selTextView = (TextView) mNightContainer
						.findViewById(R.id.progress_2);
				res = R.drawable.book_setup_ic_soft_bg;
				break;
			case 4:
				selTextView = (TextView) mNightContainer
						.findViewById(R.id.layout_2);
				res = R.drawable.book_setup_ic_white_bg;
				break;
			case 5:
				selTextView = (TextView) mNightContainer
						.findViewById(R.id.layout_3);
				res = R.drawable.book_setup_ic_black_bg;
				break;
			}
			selTextView.setBackgroundDrawable(SkinManager
					.getInstance(this).getDrawable2(res));

		} else {
			TextView selTextView = null;
			int res = -1;
			switch (PRISActivityBookSetting.getBackground(this)) {
			case 0:
			default:
				selTextView = (TextView) mNightContainer
						.findViewById(R.id.fontsize_1);
				res = R.drawable.book_setup_ic_old_press;
				break;
			case 1:
				selTextView = (TextView) mNightContainer
						.findViewById(R.id.fontsize_2);
				res = R.drawable.book_setup_ic_fresh_press;
				break;
			case 2:
				selTextView = (TextView) mNightContainer
						.findViewById(R.id.progress_1);
				res = R.drawable.book_setup_ic_eyes_press;
				break;
			case 3:
				selTextView = (TextView) mNightContainer
						.findViewById(R.id.progress_2);
				res = R.drawable.book_setup_ic_soft_press;
				break;
			case 4:
				selTextView = (TextView) mNightContainer
						.findViewById(R.id.layout_2);
				res = R.drawable.book_setup_ic_white_press;
				break;
			case 5:
				selTextView = (TextView) mNightContainer
						.findViewById(R.id.layout_3);
				res = R.drawable.book_setup_ic_black_press;
				break;
			}
			selTextView.setBackgroundDrawable(SkinManager
					.getInstance(this).getDrawable2(res));
		}
	}

	private void initBrightness() {
		// Runs only when no level is stored (-1). Automatic system brightness gives 60; otherwise
		// the system value 25..255 maps to 0..100, e.g. 140 → 115 × 100 / 230 = 50. The result is
		// shown and stored.
		int b = 60;
		int brightness = PRISActivityBookSetting.getHighLight(this);

		if (brightness == -1) {
			try {
				if (Settings.System.getInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
					b = 60;
				} else {
					// Maps the system brightness (25-255) onto the 0-100 progress scale
					b = Settings.System.getInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS) - 25;
					// System values below 25 clamp to 0.
					if (b < 0) {
						b = 0;
					} else {
						b = (int) (b * 100 / 230f);
					}
				}

			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (brightness != -1) {
					b = brightness;
				}

				brightnessSeekBar.setProgress(b);
				PRISActivityBookSetting.setHighLight(this, b);
			}
		}

	}

	private void initBrightnessSeekBar(View v) {
		// The bar runs 0..100 with the stored level; applyBrightness then sets the window from the
		// automatic setting.
		int brightness = PRISActivityBookSetting.getHighLight(ReadBookActivity.this);
		brightnessSeekBar.setMax(100);
		brightnessSeekBar.setProgress(brightness);

		applyBrightness();

		brightnessSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
						PrisStatistic.logEvent(4224, subscribe.getId(), subscribe.isBookOriginal() ? "1" : "0");
						int brightness = arg0.getProgress();
						final WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						// Maps the 0-100 progress onto the 25-255 window brightness range
						lp.screenBrightness = (25f + brightness / 100f * 230f) / 255f;
						getWindow().setAttributes(lp);
						PRISActivityBookSetting.setHighLight(ReadBookActivity.this, brightness);

						MAStatistic.logEvent("", new String[] {});
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {

						// Touching the bar turns automatic brightness off before the drag.
						ReadSettings.setAutoBrightness(ReadBookActivity.this, false);
						brightnessAuto = ReadSettings.isAutoBrightness(ReadBookActivity.this);

						updateBrightnessStyle();
					}

					@Override
					public void onProgressChanged(SeekBar arg0, int arg1,
							boolean arg2) {
						final WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						// Each step is applied live and stored, e.g. 0 → 25/255 ≈ 0.1 and 100 →
						// 1.0.
						lp.screenBrightness = (25f + arg1 / 100f * 230f) / 255f;
						getWindow().setAttributes(lp);
						PRISActivityBookSetting.setHighLight(ReadBookActivity.this, arg1);
					}
				});

		View.OnClickListener navigationOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The system button toggles automatic brightness. The bar greys out while
				// automatic, keeping its bounds.
				ReadSettings.setAutoBrightness(ReadBookActivity.this, !brightnessAuto);
				brightnessAuto = ReadSettings.isAutoBrightness(ReadBookActivity.this);

				Rect bounds = brightnessSeekBar.getProgressDrawable().getBounds();

				if (brightnessAuto) {
					fontSizeButton.setTextColor(SkinManager
							.getInstance(ReadBookActivity.this).getColor(
									R.color.book_sub_menu_txt_select_color));

					brightnessSeekBar
							.setProgressDrawable(SkinManager.getInstance(
									ReadBookActivity.this).getDrawable2(
									R.drawable.book_setting_brightness_seek_bar_disable));
				} else {
					fontSizeButton.setTextColor(SkinManager
							.getInstance(ReadBookActivity.this).getColor(
									R.color.book_sub_menu_txt_color));

					brightnessSeekBar
							.setProgressDrawable(SkinManager.getInstance(
									ReadBookActivity.this).getDrawable2(
									R.drawable.book_setting_brightness_seek_bar));
				}
				brightnessSeekBar.getProgressDrawable().setBounds(bounds);

				applyBrightness();
			}
		};

		fontSizeButton.setOnClickListener(navigationOnClickListener);
	}

	private void applyBrightness() {
		// Automatic brightness sets screenBrightness to -1, so the system decides. Manual
		// brightness shows and applies the stored level, 60 if none.
		brightnessAuto = ReadSettings.isAutoBrightness(ReadBookActivity.this);

		if (brightnessAuto) {
			WindowManager.LayoutParams lp = getWindow()
					.getAttributes();
			lp.screenBrightness = -1f;
			getWindow().setAttributes(lp);
		} else {
			int brightness = PRISActivityBookSetting.getHighLight(ReadBookActivity.this);
			if (brightness == -1) {
				brightness = 60;
			}

			brightnessSeekBar.setProgress(brightness);

			WindowManager.LayoutParams lp = getWindow()
					.getAttributes();
			lp.screenBrightness = (25f + brightness / 100f * 230f) / 255f;
			getWindow().setAttributes(lp);
		}

	}

    private View autoBuyView;
    private TranslateAnimation slideAnimation;

    private TextView adTitle;
    DropGoldsView bookMenuListener;

    boolean flagR = false;
	
	private void updateBrightnessStyle() {
        // The same swap as the toggle, driven by the cached brightnessAuto, with the old bounds
        // kept.
        Drawable progressDrawable = brightnessSeekBar.getProgressDrawable();
        Rect bounds = progressDrawable.getBounds();//获取之前的seekbar的内边距和外边框等
        if (brightnessAuto) {
            fontSizeButton.setTextColor(SkinManager.getInstance(this).getColor(
                    R.color.book_sub_menu_txt_select_color));
            brightnessSeekBar.setProgressDrawable(SkinManager.getInstance(this).getDrawable(
                    R.drawable.book_setting_brightness_seek_bar_disable));
        } else {
            fontSizeButton.setTextColor(SkinManager.getInstance(this).getColor(
                    R.color.book_sub_menu_txt_color));
            brightnessSeekBar.setProgressDrawable(SkinManager.getInstance(this).getDrawable(
                    R.drawable.book_setting_brightness_seek_bar));
        }
        brightnessSeekBar.getProgressDrawable().setBounds(bounds);
    }
	
	private void bindFontSizeButtons(View zoomContent) {
		// Font levels run from -4 to 7. flagR blocks further taps until PageLoadTask has laid out
		// the book again and cleared it; at a limit it is released at once with a toast.
		View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.read_book_small_font_button:  
                    if (!flagR) {
                        flagR = true;
                        int fontSize = PRISActivityBookSetting.getFontSize(ReadBookActivity.this);
                        if (fontSize > -4) {
                            fontSize--;
                            PRISActivityBookSetting.setFontSize(ReadBookActivity.this, fontSize);
                            new PageLoadTask(fontSize).execute();
                        } else {
                            ToastUtils.showToast(ReadBookActivity.this, R.string.read_book_font_smallest);
                            flagR = false;
                        }
                        MAStatistic.logEvent("", new String[0]);
                    }
                    break;
                case R.id.read_book_big_font_button: 
                    if (!flagR) {
                        flagR = true;
                        int fontSize = PRISActivityBookSetting.getFontSize(ReadBookActivity.this);
                        if (fontSize < 7) {
                            fontSize++;
                            PRISActivityBookSetting.setFontSize(ReadBookActivity.this, fontSize);
                            new PageLoadTask(fontSize).execute();
                        } else {
                            ToastUtils.showToast(ReadBookActivity.this, R.string.read_book_font_largest);
                            flagR = false;
                        }
                        MAStatistic.logEvent("", new String[0]);
                    }
                	break;
                default:
                    break;
                }
            }
        };

		smallFontButton.setOnClickListener(clickListener);
		bigFontButton.setOnClickListener(clickListener);
	}

	private void bindPageTurnButtons(View zoomContent) {
		// Modes: 0 is the right tab, 2 the middle, 3 the left. On tap, the current tab is
		// unhighlighted, the tapped one highlighted, and the engine, setting and statistic
		// updated; the statistic sends 0, 1 or 2.
		Button selectedTab = null;
        switch (PRISActivityBookSetting.getTurnPageMode(this)) {
            default:
                break;

            case 0: 
            	selectedTab = tabRightButton;
                selectedTab.setBackgroundDrawable(SkinManager.getInstance(this).getDrawable(R.drawable.book_catalog_top_right_press));
                break;

            case 2: 
            	selectedTab = tabMiddleButton;
                selectedTab.setBackgroundDrawable(SkinManager.getInstance(this).getDrawable(R.drawable.book_catalog_top_middle_press));
                break;

            case 3: 
            	selectedTab = tabLeftButton;
                selectedTab.setBackgroundDrawable(SkinManager.getInstance(this).getDrawable(R.drawable.book_catalog_top_left_press));
                break;
        }
        if(selectedTab != null) {
        	selectedTab.setTextColor(SkinManager.getInstance(this).getColor(R.color.book_sub_menu_turn_page_selected_txt));
        }
		
		View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	switch (PRISActivityBookSetting.getTurnPageMode(ReadBookActivity.this)) {
                default:
                    break;

                case 0: 
                	Button tab = tabRightButton;
                    tab.setBackgroundDrawable(SkinManager.getInstance(ReadBookActivity.this).getDrawable(R.drawable.book_tab_btn_right_bg));
                    tab.setTextColor(SkinManager.getInstance(ReadBookActivity.this).getColor(R.color.book_sub_menu_txt_color));
                    break;

                case 2: 
                	tab = tabMiddleButton;
                    tab.setBackgroundDrawable(SkinManager.getInstance(ReadBookActivity.this).getDrawable(R.drawable.book_tab_btn_middle_bg));
                    tab.setTextColor(SkinManager.getInstance(ReadBookActivity.this).getColor(R.color.book_sub_menu_txt_color));
                    break;

                case 3: 
                	tab = tabLeftButton;
                    tab.setBackgroundDrawable(SkinManager.getInstance(ReadBookActivity.this).getDrawable(R.drawable.book_tab_btn_left_bg));
                    tab.setTextColor(SkinManager.getInstance(ReadBookActivity.this).getColor(R.color.book_sub_menu_txt_color));
                    break;
            	}
            	switch (v.getId()) {
                default:
                    break;

                case R.id.read_book_tab_right_button:
                    v.setBackgroundDrawable(SkinManager.getInstance(ReadBookActivity.this).getDrawable(R.drawable.book_catalog_top_right_press));
                    bookPageView.setPageAnimation(0);
                    bookPageView.setLeftRightAllNextPageClickEnabled(PrefConfig.isBookLeftRightAllNextPage());
                    PRISActivityBookSetting.setTurnPageMode(ReadBookActivity.this, 0);
                    PrisStatistic.logEvent(4124, subscribe.getId(), 0);
                    MAStatistic.logEvent("", new String[0]);
                    break;

                case R.id.read_book_tab_left_button:
                    v.setBackgroundDrawable(SkinManager.getInstance(ReadBookActivity.this).getDrawable(R.drawable.book_catalog_top_left_press));
                    bookPageView.setPageAnimation(3);
                    bookPageView.setLeftRightAllNextPageClickEnabled(PrefConfig.isBookLeftRightAllNextPage());
                    PRISActivityBookSetting.setTurnPageMode(ReadBookActivity.this, 3);
                    PrisStatistic.logEvent(4124, subscribe.getId(), 1);
                    MAStatistic.logEvent("", new String[0]);
                    break;

                case R.id.read_book_tab_middle_button:
                    v.setBackgroundDrawable(SkinManager.getInstance(ReadBookActivity.this).getDrawable(R.drawable.book_catalog_top_middle_press));
                    bookPageView.setPageAnimation(2);
                    bookPageView.setLeftRightAllNextPageClickEnabled(PrefConfig.isBookLeftRightAllNextPage());
                    PRISActivityBookSetting.setTurnPageMode(ReadBookActivity.this, 2);
                    PrisStatistic.logEvent(4124, subscribe.getId(), 2);
                    MAStatistic.logEvent("", new String[0]);
                    break;
            	}
            	Button tab = (Button) v;
                tab.setTextColor(SkinManager.getInstance(ReadBookActivity.this).getColor(R.color.book_sub_menu_turn_page_selected_txt));
            }
        };
        
        tabLeftButton.setOnClickListener(clickListener);
        tabMiddleButton.setOnClickListener(clickListener);
        tabRightButton.setOnClickListener(clickListener);
	}
	
	private void resetTabHighlight() {
		// Re-highlights the stored mode's tab after a repaint.
		Button selectedTab = null;
        switch (PRISActivityBookSetting.getTurnPageMode(this)) {
            default:
                break;

            case 0: 
            	selectedTab = tabRightButton;
                selectedTab.setBackgroundDrawable(SkinManager.getInstance(this).getDrawable(R.drawable.book_catalog_top_right_press));
                break;

            case 2: 
            	selectedTab = tabMiddleButton;
                selectedTab.setBackgroundDrawable(SkinManager.getInstance(this).getDrawable(R.drawable.book_catalog_top_middle_press));
                break;

            case 3: 
            	selectedTab = tabLeftButton;
                selectedTab.setBackgroundDrawable(SkinManager.getInstance(this).getDrawable(R.drawable.book_catalog_top_left_press));
                break;
        }
        if(selectedTab != null) {
        	selectedTab.setTextColor(SkinManager.getInstance(this).getColor(R.color.book_sub_menu_turn_page_selected_txt));
        }
	}
	
    private void showCatalogPanel() {
        // Shows the more pane in the anchor and hides the settings pane; flagAb records that it
        // was opened.
        showMenuAnimated(false);
        
        if(anchorView.getVisibility() == View.GONE) {
        	anchorView.setVisibility(View.VISIBLE);
        	anchorView.startAnimation(bookmarkHideAnim);
        }
        if(adContainer.getVisibility() == View.VISIBLE) {
        	adContainer.setVisibility(View.GONE);
        }
        flagAb = true;
        adCloseView.setVisibility(View.VISIBLE);
        catalogAdapter.notifyDataSetChanged();
    }

	
    public void syncProgressBar() {
    	// For example, 0.375 → 3750.
    	int progress = (int) (bookPageView.getPercentage() * 10000);
    	if(customSeekBar != null) {
    		customSeekBar.setProgress(progress);
    	}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes are local to this class. 100 is search, 103 login for upload, 105 login
        // for follow, 106 note remark and 112 comment; the others are purchase and login results.
        // Most successes set bookStateChanged, so the next shelf reply rebuilds the book.
        if (requestCode == 118) {
            if (resultCode == Activity.RESULT_OK) {
                exitReader(false);
            }
        } else
        if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                bookStateChanged = true;
                updateAutoBuyVisibility();
                uploadToCloud();
            }
        } else
        if (requestCode == 105) {
            if (resultCode == Activity.RESULT_OK) {
                bookStateChanged = true;
                updateAutoBuyVisibility();
                bookPageView.refreshPage();
                needSetFollowUpdate = true;
                refreshBookState();
            }
        } else
        if (requestCode == 106) {
            String remarkEditContent = "";
            if (resultCode == Activity.RESULT_OK) {
                // The edited remark, the full comment and the publish flag come back. A publish
                // request's id is kept so that socialListener can report it.
                remarkEditContent = data.getStringExtra("remarkEditContent");
                String fullComment = data.getStringExtra("remarkContent");
                boolean isComment = data.getBooleanExtra("remarkNeedComment",
                        false);
                if (isComment) {
					pendingCommentId = SocialService.createComment(
							subscribe, remarkEditContent, null,
							fullComment);
                }
                bookPageView.getPageFactory().loadChapter(remarkEditContent);   // keeps the selected note with its remark
            }
            // The selection menu closes whatever the result.
            hideTranslationMenu();
        } else
        if (requestCode == 100 && 
                resultCode == Activity.RESULT_OK) {
            // searchinfo indexes BookModel's search results; -1 means none was chosen.
            final int pageIndex = data.getIntExtra("searchinfo", -1);
            if (-1 != pageIndex) {
                try {
                    bookPageView.highlightSearchResult(BookModel.getInstance().getSearchResults().get(pageIndex));
                } catch (BookOpenUnFinishedException e) {
                    e.printStackTrace();
                }
            }
        } else
        if (requestCode == 107) {
            if (resultCode == Activity.RESULT_OK) {
                updateAutoBuyVisibility();
                bookPageView.refreshPage();
                bookStateChanged = true;
                MAStatistic.logEvent("", BookModel
                        .getInstance().getBookId(), "", "");
                refreshBookState();
            }
        } else
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                bookStateChanged = true;
                updateAutoBuyVisibility();
                reopenBook();
            }
        } else
        if (requestCode == 114) {
            if (resultCode == Activity.RESULT_OK) {
                bookStateChanged = true;
                updateAutoBuyVisibility();
                reopenBook();
            }
        } else
        if (requestCode == 120) {
            if (resultCode == Activity.RESULT_OK) {
                reopenBook();
            }
        } else
        if (requestCode == 121) {
            if (resultCode == Activity.RESULT_OK) {
                refreshBookAccess(true);
            }
        } else
        if (requestCode == 116) {
            if (resultCode == Activity.RESULT_OK) {
                bookStateChanged = true;
                updateAutoBuyVisibility();
                loadFollowState();
                reopenBook();
            }
        } else
        if (requestCode == 108) {
            if (resultCode == Activity.RESULT_OK) {
                bookStateChanged = true;
                updateAutoBuyVisibility();
                bookPageView.refreshPage();
                subscribe.setSubscribed(false);
                BookModel.getInstance()
                        .setSubscribed(false);
                setBuyButtonVisible(true);
                setSubscribedRowVisible(false);
                needDoSthForLogin = true;
            }
        } else
        if ((requestCode == 111) || (requestCode == 115)) {
            if (resultCode == Activity.RESULT_OK) {
                boolean purchased = false;
                // Result 115 with a free-read book checks the free-read package. Result 111, or
                // any baoyue-free book, checks the baoyue-free package. A package that is not
                // exhausted is saved again for the user.
                if (requestCode != 111 && !subscribe.isBookBaoYueFree()) {
                    if (requestCode == 115 && subscribe.isBookFreeRead()) {
                        BookBaoYue info = ManagerBook.getBaoYue(this, PRISService.getInstance().getAccountId(),
                                subscribe.getBookFreeReadId());
                        if (info != null && !info.isExhausted()) {
                            ManagerBook.saveBaoYue(
                                    this, AccountManager.getInstance()
                                            .getUserId(), info);
                            purchased = true;
                        } else {
                            ConfirmDialog.show(this,
                                    -1, R.string.read_book_free_read_title,
                                    R.string.read_book_free_read_expired);
                        }
                    }
                } else {
                    BookBaoYue info = ManagerBook.getBaoYue(this, PRISService.getInstance().getAccountId(),
                            subscribe.getBookBaoYueFreeId());
                    if (info != null) {
                        if (!info.isExhausted()) {
                        	// 一定是包月
                            ManagerBook.saveBaoYue(this,
                                    AccountManager
                                            .getInstance().getUserId(),
                                    info);
                            purchased = true;
                        }
                    }
                }
                bookStateChanged = true;
                updateAutoBuyVisibility();
                if (purchased) {
                    bookPageView.refreshPage();
                } else {
                    bookPageView.refreshPage();
                }
                // The book is marked off the shelf, then refreshBookState adds it again with the
                // new rights.
                subscribe.setSubscribed(false);
                BookModel.getInstance().setSubscribed(false);
                setBuyButtonVisible(true);
                setSubscribedRowVisible(false);
                refreshBookState();
            }
        } else
        if (requestCode == 109) {
            // 109 and 110 ignore the result code. Only after a rights change that still needs the
            // login step does the cache request and shelf refresh start.
            if (bookStateChanged) {
                if (needDoSthForLogin) {
                    indexCS = PRISAPI.getInstance().cacheSubscription(subscribe, 0);
                    refreshBookState();
                }
            }
        } else
        if (requestCode == 110) {
            if (bookStateChanged) {
                if (needDoSthForLogin) {
                    indexCS = PRISAPI.getInstance().cacheSubscription(subscribe, 0);
                    refreshBookState();
                }
            }
        } else
        if (requestCode == 112) {
            if (resultCode == Activity.RESULT_OK) {
                String comment = data.getStringExtra("extra_comment_text");
                String srcComment = data.getStringExtra("extra_comment_select");
                // The comment is posted with its selected source text, and the comment button
                // pulses.
                pendingPromptId = SocialService.createComment(subscribe, comment, null, srcComment);
                playPulseAnimation();
            } else {
                showMenuAnimated(false);
            }
        } else
        if (requestCode == 113) {
            if (resultCode == Activity.RESULT_OK) {
                boolean hasLogin = data.getBooleanExtra("has_login", false);
                if (hasLogin) {
                    bookPageView.refreshPage();
                    bookStateChanged = true;
                    refreshBookState();
                }
            }
        }
    }
	
	public void refreshBookState() {
        // Starts the shelf request with a loading dialog unless one is pending. After a rights
        // change it first waits for the login callback: without flagS it only sets flagU, and
        // onLogin then starts the request.
        if (bookStateChanged) {
            if (!flagS) {
                flagU = true;
                showLoadingDialog();
            } else {
                if (indexCO == -1) {
                    ReadBookManager.cancelDownloads();
                    indexCO = PRISAPI.getInstance().loadSubscription(subscribe);
                    showLoadingDialog();
                }
            }
        } else {
            if (indexCO == -1) {
                ReadBookManager.cancelDownloads();
                indexCO = PRISAPI.getInstance().loadSubscription(subscribe);
                showLoadingDialog();
            }
        }
    }

    public void showLoadingDialog() {
        try {
            // A dialog that is already showing is kept; any exception while creating one is
            // ignored.
            if (loadingDialog == null
                    || !loadingDialog.isShowing()) {
                loadingDialog = LoadingDialog.create(this);
                loadingDialog.setMessage(getString(R.string.read_book_loading));
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        } catch (Exception ex) {

        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
	
	@Override
    public void onGetGold(String message) {
        // Creates the gold view once, hidden. If no drop is running and the view is hidden, a
        // full-screen DropGoldsView plays; when it ends, it is removed and the gold view shown.
        if(goldView == null) {
        	goldView =  new GetGoldView(this);
        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            readLayout.addView(goldView, params);
            goldView.setVisibility(View.GONE);
    	}
        goldView.setMessageId(message);
        if(bookMenuListener == null && goldView.getVisibility() != View.VISIBLE) {
        	uiHandler.post(new Runnable() {
                @Override
                public void run() {
                	bookMenuListener = new DropGoldsView(ReadBookActivity.this);
    	        	readLayout.addView(bookMenuListener, new 
    	        		RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    	        	bookMenuListener.setOnAnimationEndListener(new DropGoldsView.AnimationEndListener() {
    					
    					@Override
    					public void onAnimationEnd() {
    						uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                	readLayout.removeView(bookMenuListener);
                                    goldView.setVisibility(View.VISIBLE);
                                    bookMenuListener = null;
                                }
    						});
    					}
    				});
    	        	bookMenuListener.start();
                }
            });
        }
    }
	
	private void onSubscribeResult(Object obj) {
        final String result = (String) obj;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result is split on '|': the first part is the uploaded book's id and the
                // last the new one, e.g. "a|b" gives a and b.
                String []tmpArr = result.split("\\|");
                String orgId = tmpArr[0];
                boolean hasShelfed = BookShortcutHelp.isShortcutInstalled(
                		ReadBookActivity.this, subscribe.getTitle());
                if (orgId.equals(subscribe.getId())) {
                	// For this book the shelf shortcut is removed (it is recreated for the new
                	// book below), and the upload menu parts hide while the comment button turns
                	// on.
                	if(hasShelfed) {
                		BookShortcutHelp.removeShortcut(ReadBookActivity.this, subscribe.getTitle(), subscribe.getId(), true);
                	}
                	ToastUtils.showToast(ReadBookActivity.this, R.string.read_book_upload_done);
                	SocialService.getInstance().removeProcessListener(offlineListener);
                	bottomBar.setVisibility(View.GONE);
                    freeReadView.setVisibility(View.GONE);
                    commentButton.setVisibility(View.VISIBLE);
                    commentButton.setOnClickListener(ReadBookActivity.this);
                    
                }
                String id = tmpArr[tmpArr.length - 1];
                // The book becomes the uploaded copy, resolved by ManagerTmpSubscribe with type 8,
                // and BookModel takes its mime types with the NORMAL ext type.
                Subscribe demoSubscribe = new Subscribe(id, 8);
                subscribe = ManagerTmpSubscribe.resolveSubscribe(ReadBookActivity.this,
                        AccountManager.getInstance().getUserId(), demoSubscribe);
                if(hasShelfed) {
                	new BookShortcutHelp(subscribe).createShortcut();
                }
                BookModel.getInstance().setSubscribe(subscribe);
                BookModel.applySubscribe(subscribe);
                mimeType = MimeType.parse(subscribe.getBookMime());
                subMimeType = MimeType.parse(subscribe.getBookSubMime());
                extType = com.netease.bookparser.parser.BookExtType.NORMAL;
                
                BookModel.getInstance().setContentMimeType(mimeType);
                BookModel.getInstance().setResourceMimeType(subMimeType);
                BookModel.getInstance().setExtType(extType);
            }
            
        });
    }

    private void onUnsubscribeResult(Object obj) {
        final String result = (String) obj;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a failure for this book brings the cloud button back and detaches the
                // listener.
                String[] tmpArr = result.split("\\|");
                String bookId = tmpArr[0];
                if (bookId.equals(subscribe.getId())) {
                    cloudButton.setVisibility(View.VISIBLE);
                    ToastUtils.showToast(ReadBookActivity.this, R.string.read_book_upload_failed);
                    SocialService.getInstance().removeProcessListener(offlineListener);
                }
            }
        });
    }

	public void setHintVisible(boolean show) {
        if (commentHintContainer != null) {
            if (show) {
                if (commentHintContainer.getVisibility() == View.GONE) {
                    commentHintContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (commentHintContainer.getVisibility() == View.VISIBLE) {
                    commentHintContainer.setVisibility(View.GONE);
                }
            }
        }
    }
	
    /**
     * Auto-buy checkbox in the more pane.
     */
    public void setFirstCheckbox(boolean checked) {
        if (checked) {
        	firstCheckboxImage.setImageDrawable(SkinManager.getInstance(this).getDrawable(R.drawable.book_text_checkbox_select));
        } else {
        	firstCheckboxImage.setImageDrawable(SkinManager.getInstance(this).getDrawable(R.drawable.book_text_checkbox_normal));
        }
    }

    /**
     * Follow-update checkbox, drawn in batteryIcon.
     */
    public void setSecondCheckbox(boolean checked) {
        if (checked) {
        	batteryIcon.setImageDrawable(SkinManager.getInstance(this).getDrawable(R.drawable.book_text_checkbox_select));
        } else {
        	batteryIcon.setImageDrawable(SkinManager.getInstance(this).getDrawable(R.drawable.book_text_checkbox_normal));
        }
    }

    /**
     * Left-right next-page checkbox, drawn in brightnessIcon2.
     */
    public void setThirdCheckbox(boolean checked) {
        if (checked) {
        	brightnessIcon2.setImageDrawable(SkinManager.getInstance(this).getDrawable(R.drawable.book_text_checkbox_select));
        } else {
        	brightnessIcon2.setImageDrawable(SkinManager.getInstance(this).getDrawable(R.drawable.book_text_checkbox_normal));
        }
    }
	private View dividerPanel;
	private View brightnessBg;
	private boolean pendingFlag = false;
	/**
	 * Whether onTouchDown has set the keep-screen flag; it is cleared when the timeout drops it.
	 */
	boolean screenKeptOn = false;
	boolean firstFlag = false;
	boolean secondFlag = false;
	boolean thirdFlag = false;

	
	public void updateLightPanels(boolean enableGrayScale, boolean enableTrueLight) {
		// Callers pass auto-buy, then follow. Each checkbox updates only while its icon is
		// visible.
		if(autoBuyIcon.getVisibility()==View.VISIBLE){
			setFirstCheckbox(enableGrayScale);
	    	bookPageView.refreshPage();
		}
		if(batteryIcon.getVisibility()==View.VISIBLE){
			setSecondCheckbox(enableTrueLight);
		}
		
	}
	
	public void onBuyClick() {
		// Turning auto-buy off is immediate; turning it on asks first.
		if (subscribe.isAutoBuy()) {
			MAStatistic.trackEvent("", new String[]{});
			requestAutoBuy();
		} else {
			MAStatistic.trackEvent("", new String[]{});
			showAutoBuyConfirm();
		}
	}
	
	public void tryAutoBuy() {
		// In offline mode the book is added first, and onDocumentPaused runs requestAutoBuy after
		// the shelf reply.
		if (BookModel.getInstance().isOfflineMode()) {
			needSetAutoBuy = true;
			refreshBookState();
		} else {
			requestAutoBuy();
		}
	}
	
	public void requestAutoBuy() {
		// Sends the opposite of the current value and shows a fixed dialog. The reply arrives in
		// onSubscribeRemoved or onTextStopped; unlike follow there is no timeout.
		if(autoBuyRequestId ==-1){
			boolean autoBuy = subscribe.isAutoBuy();
			autoBuyRequestId = PRISAPI.getInstance().setBookSecondState(PRISBookSecondState.TOGGLE_AUTOBUY, subscribe, !autoBuy);
			loadingDialog = LoadingDialog.create(this);
			loadingDialog.setMessage(getString(R.string.charging_set_autobuying));
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}
	}
	
	public void requestFollow(){
		// Same toggle pattern for follow, with the 10-second timeout posted.
		if(followRequestId ==-1){
			boolean bookFollow = subscribe.isBookFollow();
			followRequestId = PRISAPI.getInstance().setBookSecondState(PRISBookSecondState.TOGGLE_FOLLOW, subscribe, !bookFollow);
			loadingDialog = LoadingDialog.create(this);
			loadingDialog.setMessage(getString(R.string.bookstore_follow_processing));
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			uiHandler.postDelayed(dismissDialogRunnable, 10*1000);
		}
	}
	
	public void toggleFollowHint(boolean showBottomPanel) {
		// Swaps the follow-hint row for the follow panel and back.
		if (showBottomPanel) {
			followHintNormal.setVisibility(View.GONE);
			bottomPanel.setVisibility(View.VISIBLE);
		} else {
			followHintNormal.setVisibility(View.VISIBLE);
			bottomPanel.setVisibility(View.GONE);
		}
	}
	
	public boolean isFollowHintShown() {
		return bottomPanel.getVisibility() == View.VISIBLE;
	}
	
	public void setHintText(String bookName) {
		// Fills the follow panel text with the book name.
		titleView.setText(getString(R.string.bookstore_follow_follow,bookName+""));
	}
	
	private void showAutoBuyConfirm() {
		// One confirm dialog at a time; confirming goes through tryAutoBuy, so offline mode adds
		// the book first.
		if (autoBuyDialog == null || !autoBuyDialog.isShowing()) {
			autoBuyDialog = ConfirmDialog.create(this,
					-1,
					R.string.charging_autobuy_title,
					R.string.charging_autobuy_info,
					-1,
					R.string.charging_autobuy_ok,
					R.string.charging_autobuy_cancel, 
					new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm(int which, int id, boolean isChecked) {
							if (which == ConfirmDialog.BUTTON_POSITIVE) {
								autoBuyDialog = null;
								tryAutoBuy();
							} else if (which == ConfirmDialog.BUTTON_NEGATIVE) {
								autoBuyDialog = null;
							}
						}
			});
			autoBuyDialog.show();
		}
	}
	
	public boolean checkLoginForBuy() {
		// False, after showing the download dialog, when in offline mode.
		boolean isLogined = true;
		if (BookModel.getInstance().isOfflineMode()) {
			showDownloadDialog();
			isLogined = false;
		}
		return isLogined;
	}
	
	
	public void showDownloadDialog(){
		// Confirming adds the book to the shelf; the checkbox also queues a download of everything
		// readable for after the shelf reply.
		if (downloadDialog == null
				|| !downloadDialog.isShowing()) {
			downloadDialog = ConfirmDialog
					.createWithCheckBox(this,
							-1,
							R.string.book_alert_download,
							R.string.book_alert_download_summary,
							R.string.book_alert_mind_flow,
							R.string.book_alert_ok,
							R.string.charging_autobuy_cancel,
							true,
							new ConfirmDialog.ConfirmListener() {
								@Override
								public void onConfirm(int which, int id,
										boolean isChecked) {
									if (which == ConfirmDialog.BUTTON_POSITIVE) {
										downloadDialog = null;
										refreshBookState();
										if (isChecked) {
											needDownloadAllReadable = true;
										}
										MAStatistic.trackEvent("", new String[]{});
									} else if (which == ConfirmDialog.BUTTON_NEGATIVE){
										downloadDialog = null;
										MAStatistic.trackEvent("", new String[]{});
									}
								}
							});
			downloadDialog.setCanceledOnTouchOutside(false);
			downloadDialog.show();
		}
	}
	
    public void showExitDialog() {
		// Confirming keeps downloading after exit, and the checkbox marks the download to continue
		// on exit. Cancelling stops: for books off the shelf the engine releases the book, its
		// files are deleted unless it came from the more catalog, and downloads cancel.
		if (exitDialog == null || !exitDialog.isShowing()) {
			exitDialog = ConfirmDialog.createWithCheckBox(this, -1,
					R.string.book_alert_download,
					R.string.book_alert_download_exit_summary,
					R.string.book_alert_mind_flow, R.string.book_alert_ok,
					R.string.book_exit_and_stop, true, new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm(int which, int id, boolean isChecked) {
							if (which == ConfirmDialog.BUTTON_POSITIVE) {
								exitDialog = null;
								if (isChecked) {
									PrisApp.getInstance().setDownloadOnExit(subscribe.getId(), true);
									MAStatistic.trackEvent("", new String[]{});
								} else {
									MAStatistic.trackEvent("",new String[]{});
								}
								ReadBookManager.downloadBook(subscribe.getId());
								BookModel.getInstance().setNeedsRefresh(true);
								exitingBook = true;
								finish();
								
							} else if (which == ConfirmDialog.BUTTON_NEGATIVE) {
								if (!subscribe.isSubscribed()) {
									// 未加入书架，故退出时需删本地缓存
									if (bookPageView != null) {
										bookPageView.getPageFactory().release();
									}
									if(!fromMoreCatalog){
										ReadBookManager.deleteBooks(java.util.Collections.singletonList(subscribe.getId()));	
									}
									
									if (bookPageView != null) {
										ReadBookManager.cancelDownloads();
									}
								
								}								
								MAStatistic.trackEvent("", new String[]{});
								exitDialog = null;
								exitingBook = true;
								finish();
							}
						}
					});

			exitDialog.setCanceledOnTouchOutside(false);
			exitDialog.show();
		}
    }
    
    @Override
	public void onTouchDown() {
		// Each touch moves the keep-screen timeout to 600 s from now, and sets the flag again if
		// it had lapsed.
		if(keepScreenOn){
			uiHandler.removeCallbacks(clearKeepScreenRunnable);
			uiHandler.postDelayed(clearKeepScreenRunnable, 600*1000);
			if(!screenKeptOn){
				WindowManager.LayoutParams attrs = getWindow().getAttributes();
	            attrs.flags |=WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
	            getWindow().setAttributes(attrs);
	            screenKeptOn = true;
			}
		}
	}
    
    public String getMarkContent() {
		// Returns the text of the cached translation.
		return bookFilePath;
	}
    
    public void showTranslationMenu(int viewLeft,int viewBottom, Rect markRect,String markContent, BookPopupMenuView.OnPopMenuSelectListener popMenuSelectListener, boolean networkState, boolean scrollEnable) {
		// Only one popup at a time: a call while one is shown does nothing. The cached translation
		// is reused when the text matches; otherwise networkState true shows loading for a lookup.
		if (bookMenuView == null) {
			bookMenuView = new BookPopupMenuView(this, true, true);
			bookMenuView.setOtherMenuViewVisible(scrollEnable);
			bookMenuView.setOnRemoveListener(coverTapListener);
			bookMenuView.setOnPopMenuSelectListener(popMenuSelectListener);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			readLayout.addView(bookMenuView, lp);
			bookMenuView.showAt(viewLeft,viewBottom,markRect);
			if(bookFilePath!=null&&bookFilePath.equals(markContent)){
				updateTranslation(bookFilePath,translation);
			}else if(networkState){
				showTranslationLoading(markContent);
			}
			setTranslationOpen(networkState);
		}
	}
    
    public void hideTranslationMenu() {
		// Removes the popup, detaches its listeners and closes the engine's selection.
		if (bookMenuView != null) {
			readLayout.removeView(bookMenuView);
			bookMenuView.setOnRemoveListener(null);
			bookMenuView.setOnPopMenuSelectListener(null);
			bookMenuView = null;
			bookPageView.dismissPopup();
		}
	}
    
    public void updateTranslation(String bookFilePath,PrisTranslation translation) {
		// Only acts while a popup is shown.
		if (bookMenuView != null) {
			bookMenuView.setMarkContent(bookFilePath);
			bookMenuView.setTranslation(translation);
		}
	}
	
    public void showTranslationLoading(String markContent) {
		if (bookMenuView != null) {
			bookMenuView.setMarkContent(markContent);
			bookMenuView.setProgressBarVisible(true);
			bookMenuView.setTranslationFailVisible(false);
		}
	}
    
    public void onTranslationResult(PrisTranslation trans) {
		if (bookMenuView != null) {
			bookMenuView.setProgressBarVisible(false);
			// A result counts as empty when every field is empty, with "more" counted only if both
			// its text and link exist; an empty result shows the failure view. Otherwise it is
			// cached with the popup's text.
			if (TextUtils.isEmpty(trans.getPinYin())
							&& TextUtils.isEmpty(trans.getUkphone())
							&& TextUtils.isEmpty(trans.getUsphone())
							&& TextUtils.isEmpty(trans.getTranslate())
							&& TextUtils.isEmpty(trans.getContent()) && ( 
							TextUtils.isEmpty(trans.getMore())
							|| TextUtils.isEmpty(trans.getMoreLink()))) {
				bookMenuView.setTranslationFailVisible(true);
			} else {
				translation = trans;
				bookFilePath = bookMenuView.getMarkContent();
				bookMenuView.setTranslation(trans);
			}
		}
	}
    
    public void showTranslationFailed() {
		if (bookMenuView != null) {
			bookMenuView.setProgressBarVisible(false);
			bookMenuView.setTranslationFailVisible(true);
		}
	}
    
    public void setTranslationOpen(boolean isOpen) {
		if (bookMenuView != null) {
			bookMenuView.setTranslationAreaOpen(isOpen);
		}
	}
    
    public boolean isTranslationPanelShown() {
		return bookMenuView!=null&&bookMenuView.isTranslationAreaOpen();
	}
    
    public boolean isSecondaryPanelShown() {
		return bookMenuView != null && bookMenuView.isOtherMenuShown();
	}
    
    public Rect getMarkRect() {
		// The comment icon's scaled size plus the bar dimensions give its rect. For example, an
		// outWidth of 40 with densities 480 and 320 gives 40 × 1.5 + 0.5 → 60 px. The y offset
		// centres the height within dimen_9px.
		if (clipRect == null) {
			clipRect = new Rect();
			BitmapFactory.Options outOptions = new BitmapFactory.Options();
			outOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(),
					R.drawable.text_ic_comment, outOptions);
			float f = (outOptions.inTargetDensity) / (float) (outOptions.inDensity);
			int width = (int) (outOptions.outWidth * f + 0.5f);
			int height = (int) (outOptions.outHeight * f + 0.5f);
			
			int barHeight = getResources().getDimensionPixelSize(R.dimen.dimen_88px);
			int barRightWidth  = getResources().getDimensionPixelSize(R.dimen.dimen_25px);
			int barCenterWidth = getResources().getDimensionPixelSize(R.dimen.dimen_12px);
			int marginLeft =getResources().getDimensionPixelSize(R.dimen.dimen_9px);
			
			int x = contentWidth - barRightWidth -barCenterWidth- barHeight + (barCenterWidth - width) / 2;
			int y = (marginLeft - height) / 2;
			clipRect.left = x;
			clipRect.top = y;
			clipRect.right = clipRect.left + width;
			clipRect.bottom = clipRect.top + height;
		}
		return clipRect;
	}
    
    private void playPulseAnimation() {
		// Scales the comment button from 120% back to 100% around its centre over 300 ms.
		ScaleAnimation sa = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sa.setDuration(300);
		sa.setFillAfter(false);
		commentButton.startAnimation(sa);
	}
    
    public void showFollowAuthor() {
			// Slides the panel in only if it is gone; the listener is empty.
			if(followAuthorView.getVisibility()==View.GONE){
				followAuthorView.setVisibility(View.VISIBLE);
				followSlideIn.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {

					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {

					}
				});
				followAuthorView.startAnimation(followSlideIn);
			}
	}
    
    public void hideFollowAuthor(){
    	// Cancels a running slide-in and hides the panel at once.
    	if(followSlideIn!=null){
    		followSlideIn.cancel();
    	}
    	followAuthorView.setVisibility(View.GONE);
    	
    }
    
    public boolean isFollowAuthorShown() {
		return followAuthorView.getVisibility() == View.VISIBLE;
	}
    
    public void hideFollowAuthorAnimated() {
			// The panel is hidden when the slide-out ends.
			followSlideOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					followAuthorView.setVisibility(View.GONE);
				}
			});
			followAuthorView.startAnimation(followSlideOut);
	}
    
    @Override
	public void onAddClick() {
		MAStatistic.trackButtonClick();
		// Login result 116 follows the author and reopens the book.
		if (AccountManager.getInstance().needLogin()) {
			LoginCollectionActivity.startForResult(this, 5, 116);
		} else {
			loadFollowState();
		}
	}
    
    @Override
  	public void onCloseClick() {
  		hideFollowAuthorAnimated();
  	}
      
    @Override
	public void onAuthorClick() {
		// Opens the author's page only when a uid is known.
		if (!TextUtils.isEmpty(authorUid)) {
			UserHomePageActivity.startWithUserId(this, authorUid);
		}
	}
    
    public void loadFollowState(){
		// Follows the author when a uid is known and no follow is pending; the reply comes in
		// socialListener.onUserFollowed.
		if(authorFollowState==-1&&!TextUtils.isEmpty(authorUid)){
			authorFollowState = SocialService.followUser(authorUid);
		}
	}
    
    private void updateVoiceMenuSelected() {
		// Selected voice icon and text colour; the Normal counterpart restores both.
		if (selectValue != null) {
			Drawable bg = SkinManager.getInstance(ReadBookActivity.this).getDrawable2(
					R.drawable.book_speech_menu_voice_selected);
			selectValue.setCompoundDrawablesWithIntrinsicBounds(null, bg, null,
					null);
			selectValue.setTextColor(SkinManager.getInstance(ReadBookActivity.this).getColor(R.color.color_ed6460));
		}

	}

	private void updateClockMenuSelected() {
		if (countdownText != null) {
			Drawable bg = SkinManager.getInstance(ReadBookActivity.this).getDrawable2(
					R.drawable.book_speech_menu_clock_selected);
			countdownText.setCompoundDrawablesWithIntrinsicBounds(null, bg, null,
					null);
			countdownText.setTextColor(SkinManager.getInstance(ReadBookActivity.this).getColor(R.color.color_ed6460));
		}

	}
	
	private void updateClockMenuNormal() {
		if (countdownText != null) {
			Drawable bg = SkinManager.getInstance(ReadBookActivity.this).getDrawable2(
					R.drawable.book_speech_menu_clock_normal);
			countdownText.setCompoundDrawablesWithIntrinsicBounds(null, bg, null,
					null);
			countdownText.setTextColor(SkinManager.getInstance(ReadBookActivity.this).getColor(R.color.color_666461));
		}
	}
	
	private void updateVoiceMenuNormal() {
		if (selectValue != null) {
			Drawable bg = SkinManager.getInstance(ReadBookActivity.this).getDrawable2(
					R.drawable.book_speech_menu_voice_normal);
			selectValue.setCompoundDrawablesWithIntrinsicBounds(null, bg, null,
					null);
			selectValue.setTextColor(SkinManager.getInstance(ReadBookActivity.this).getColor(R.color.color_666461));
		}
	}
	private void hideSpeechMenus() {
		// Hides the speech footer and both option lists and resets both icons.
		audioFooter.setVisibility(View.GONE);
		chapterList.setVisibility(View.GONE);
		radioGroup.setVisibility(View.GONE);
		updateVoiceMenuNormal();
		updateClockMenuNormal();
	}
    
    public void setCommentMode(boolean b){
		// Switches between listening (true: the bottom bar is replaced by the speech footer, the
		// comment button disabled, close-tone shown) and reading (false). Does nothing unless one
		// of the two footers is visible.
		if(bottomBar!=null&&audioFooter!=null&&(bottomBar.getVisibility()==View.VISIBLE||audioFooter.getVisibility()==View.VISIBLE)){
			if(b){
				commentBar.setVisibility(View.GONE);
				closeToneRow.setVisibility(View.VISIBLE);
				if((subscribe!=null&&subscribe.getAccessTimes()>0)){
					commentIcon.setImageDrawable(SkinManager.getInstance(ReadBookActivity.this).getDrawable2(R.drawable.text_ic_comment_digital_disable));
				}else{
					commentIcon.setImageDrawable(SkinManager.getInstance(ReadBookActivity.this).getDrawable2(R.drawable.text_ic_comment_disable));
				}
				commentCountText.setTextColor(SkinManager.getInstance(this).getColor(R.color.color_999794));
				commentButton.setEnabled(false);
				bottomBar.setVisibility(View.GONE);
				audioFooter.setVisibility(View.VISIBLE);
				
			}else{
				commentBar.setVisibility(View.VISIBLE);
				closeToneRow.setVisibility(View.GONE);
				if((subscribe!=null&&subscribe.getAccessTimes()>0)){
					commentIcon.setImageDrawable(SkinManager.getInstance(ReadBookActivity.this).getDrawable2(R.drawable.text_ic_comment_digital));
				}else{
					commentIcon.setImageDrawable(SkinManager.getInstance(ReadBookActivity.this).getDrawable2(R.drawable.text_ic_comment));
				}
				commentCountText.setTextColor(SkinManager.getInstance(this).getColor(R.color.color_666461));
				commentButton.setEnabled(true);
				bottomBar.setVisibility(View.VISIBLE);
				audioFooter.setVisibility(View.GONE);
				hideSpeechMenus();//语音时，切换到注释模式，关闭语音控制面板
			}
		}
	}
    
    public void resetSleepTimer(){
    	// Cancels the timer, forgets the checked option and restores the label and the radios.
    	cancelSleepTimer();
    	clipOffset=0;
    	if(countdownText!=null){
    		countdownText.setText(getString(R.string.countdown_close));
    	}
    	if(radioGroup!=null){
    		radioGroup.clearChecked();
    	}
    	
    }
    
    private void startSleepTimer(long millsUnits){
    	// Cancels any running timer first, so only one ever counts down.
    	cancelSleepTimer();
    	countdownTimer = new ReadTimer(millsUnits, 1000);
    	countdownTimer.start();
    }
    
    
    private void cancelSleepTimer(){
    	if(countdownTimer!=null){
    		countdownTimer.cancel();
    		countdownTimer=null;
    	}
    }
    
    public void onEvent(SpeechControlEvent event) {
		// Actions: 0 posts the state, 1 toggles play and pause, 3 and 4 turn to the previous or
		// next page when possible and resume speech if it was off.
		switch (event.getAction()) {
		case 0:
			postSpeechState();
			break;
		case 1:
			if(bookPageView.isSpeaking()){
				pauseSpeech();
			}else{
				resumeSpeech();
				postSpeechState();
			}
			break;
		case 3:
			if(bookPageView.canFlipPrevious()){
				bookPageView.previousPage();
				postSpeechState();
				if(!bookPageView.isSpeaking()){
					resumeSpeech();
				}
			}
			break;
		case 4:
			if(bookPageView.canFlipNext()){
				bookPageView.nextPage();
				postSpeechState();
				if(!bookPageView.isSpeaking()){
					resumeSpeech();
				}
			}
		default:
			break;
		}
	}
    
    /**
     * The read-aloud lock screen's controls (LockScreenActivity, MediaButtonReceiver: 0 asks what is read, 1
     * play/pause, the speech commands above; 3/4 the previous/next chapter, read on from its start); the screen is
     * then told the book, the chapter and whether it is read.
     */
    public void onEvent(com.netease.library.ui.readbook.Event.LockScreenPlayEvent event) {
        // Speech stops around the chapter jump and restarts only if it was on before.
        if (event.getType() == 3 || event.getType() == 4) {
            boolean speaking = bookPageView.isSpeaking();
            bookPageView.stopSpeaking();
            try {
                if (event.getType() == 3) {
                    bookPageView.previousChapter();
                } else {
                    bookPageView.nextChapter();
                }
            } catch (BookOpenUnFinishedException e) {
                e.printStackTrace();
            }
            if (speaking) {
                bookPageView.startSpeaking();
            }
        } else {
            onEvent(new SpeechControlEvent(event.getType()));
        }
        // Tells the lock screen the book, cover, title, chapter and whether reading is now in
        // progress.
        EventBus.getDefault().post(new com.netease.library.ui.readbook.Event.LockScreenDataEvent(subscribe.getId(),
                subscribe.getBookListCoverImage(), subscribe.getTitle(), bookPageView.getCurrentChapterTitle(), bookPageView.isSpeaking()));
    }

    public void postSpeechState(){
    	// Always reports speaking as true.
    	SpeechStateEvent event = new SpeechStateEvent();
		event.setBookId(subscribe.getId());
		event.setTitle(subscribe.getTitle());
		event.setCoverUrl(subscribe.getBookListCoverImage());
		event.setChapterTitle(bookPageView.getCurrentChapterTitle());
		event.setSpeaking(true);
		EventBus.getDefault().post(event);
    }
	
	private int findChapterIndex(String title){
		// The first entry that starts with the title, or 0 when none does; e.g. "x" in ["a", "xy"]
		// → 1.
		int index = 0;
		for(String chapter:chapterTitles){
			if(chapter.startsWith(title)){
				return index;
			}
			index ++;
		}
		return 0;
	}
	
	private String getChapterTitle(int index){
		String text = chapterTitles.get(index);
		text = text.substring(0, text.indexOf(""));
		return text;
	}
	

	private void stopSpeech(){
		// Stops the page speech and the lock-screen service, and switches the menu back to
		// reading.
		if(bookPageView!=null){
			bookPageView.stopSpeaking();
		}
		if(lockScreenIntent!=null){
			stopService(lockScreenIntent);
		}
		setCommentMode(false);
	}
	
	private void stopSpeechAndReset(){
		// Type 1 tells listeners that speech stopped for good, and the sleep timer is cleared;
		// pauseSpeech posts type 2 and keeps the timer.
		stopSpeech();
		SpeechStopEvent event = new SpeechStopEvent();
		event.setType(1);
		EventBus.getDefault().post(event);
		resetSleepTimer();
	}
	
	public void pauseSpeech(){
		stopSpeech();
		SpeechStopEvent event = new SpeechStopEvent();
		event.setType(2);
		EventBus.getDefault().post(event);
	}
	
	public void resumeSpeech(){
		// Starts speech, the lock-screen service and listening mode together.
		bookPageView.startSpeaking();
		if(lockScreenIntent!=null){
			startService(lockScreenIntent);
		}				
		setCommentMode(true);
	}
	
	public void onEvent(BookChangedEvent event) {
		// The book changed elsewhere, so the model is flagged for refresh and the book reloads.
		BookModel.getInstance().setNeedsRefresh(true);
		reopenBook();
	}
    /**
     * Loads the ad cover's two images from the cache in the background. An image not yet cached is
     * requested for download instead, and a later show tries again.
     */
    class CoverImageLoadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {

            if (!ImageManager.isCached(bigCoverPath)) {
                ImageManager.getInstance().submitTransaction(bigCoverPath, -1, -1, 2, 0,
                        null);

            } else {
                // Decoded on the worker thread; onPostExecute then reads the fields on the UI
                // thread.
                StoreFile cachedFile = CacheManagerEx.getCachedFile(EnctryUtil.encrypt(bigCoverPath), false);
                if (cachedFile != null) {
                    Bitmap cover = BitmapFactory.decodeFile(cachedFile.getPath());
                    coverBitmap = cover;
                }
            }

            if (!ImageManager.isCached(authorText)) {
                ImageManager.getInstance().submitTransaction(authorText, -1, -1, 2, 0,
                        null);
            } else {
                StoreFile cachedFile = CacheManagerEx.getCachedFile(EnctryUtil.encrypt(authorText), false);
                if (cachedFile != null) {
                    backgroundFile = cachedFile;
                }
            }
            return null;
        }

        protected void onPostExecute(Void v) {
            showCover(v);
        }

        protected void showCover(Void v) {
            // Both images are needed. The second image's file goes to coverGif by URI, and the
            // first image's bitmap to backgroundImage.
            if (null == coverBitmap || null == backgroundFile) {
                return;
            }
            Uri uri = Uri.parse("file://" + backgroundFile.getPath());
            coverGif.setImageURI(uri);
            backgroundImage.setImageBitmap(coverBitmap);

            Matrix matrix = new Matrix();
            float mScale = ReadBookActivity.this.getResources().getDimension(R.dimen.read_book_cover_width)
                    / coverBitmap.getWidth();
            float hScale = ReadBookActivity.this.getResources().getDimension(R.dimen.read_book_cover_height)
                    / coverBitmap.getHeight();
            float dens = ReadBookActivity.this.getResources().getDisplayMetrics().density;
            matrix.postScale(mScale * dens, hScale * dens);
            Bitmap adCoverBitmap = Bitmap.createBitmap(coverBitmap, 0, 0, coverBitmap.getWidth(),
                                                       coverBitmap.getHeight(), matrix, true);
            BitmapDrawable adCover = new BitmapDrawable(adCoverBitmap);
        }
    }
    /** The text and page colours of the backgrounds 0..4; the black one (5) and night mode take the night colours. */
    private static final int[] THEME_TEXT_COLORS = {R.color.reader_sdk_book_theme_0_text_color, R.color.reader_sdk_book_theme_1_text_color,
            R.color.reader_sdk_book_theme_2_text_color, R.color.reader_sdk_book_theme_3_text_color, R.color.reader_sdk_book_theme_4_text_color};
    private static final int[] THEME_PAGE_COLORS = {R.color.reader_sdk_book_curl_theme_0_color, R.color.reader_sdk_book_curl_theme_1_color,
            R.color.reader_sdk_book_curl_theme_2_color, R.color.reader_sdk_book_curl_theme_3_color, R.color.reader_sdk_book_curl_theme_4_color};

    /** Hands the page engine the stored font level's text size and line space, the background's (or night's) colours and the selection handles. */
    private void applyPageStyle() {
        android.content.res.Resources res = getResources();
        // the font levels -4..7 evenly from the engine's smallest size (and line space) to its largest
        float level = (PRISActivityBookSetting.getFontSize(this) + 4) / 11f;
        float size = res.getDimension(R.dimen.reader_sdk_book_text_size_0), space = res.getDimension(R.dimen.reader_sdk_line_space_size_0);
        bookPageView.setTextSize(size + (res.getDimension(R.dimen.reader_sdk_book_text_size_5) - size) * level);
        bookPageView.setLineSpace(space + (res.getDimension(R.dimen.reader_sdk_line_space_size_5) - space) * level);
        // Night mode forces index 5, which uses the night colours, like the black background.
        int theme = PRISActivitySetting.isNightMode(this) ? 5 : PRISActivityBookSetting.getBackground(this);
        bookPageView.setTextColor(res.getColor(theme < 5 ? THEME_TEXT_COLORS[theme] : R.color.reader_sdk_book_content_textcolor_black));
        bookPageView.setTitleColor(res.getColor(theme < 5 ? THEME_TEXT_COLORS[theme] : R.color.reader_sdk_book_content_title_textcolor_black));
        int page = res.getColor(theme < 5 ? THEME_PAGE_COLORS[theme] : R.color.reader_sdk_book_curl_theme_night_color);
        bookPageView.setReadBackgroundColor(page);
        bookPageView.setTitlePageBg(page);   // the engine paints the paddings beside the text with it
        // a kept note and a search hit, and the words being selected, are shaded in the engine's highlight colours
        bookPageView.setHighlightColor(res.getColor(theme < 5 ? R.color.reader_sdk_book_search_highlight_color : R.color.reader_sdk_book_highlight_color_black));
        bookPageView.setSearchColor(res.getColor(theme < 5 ? R.color.reader_sdk_book_search_highlight_color : R.color.reader_sdk_book_search_highlight_color_black));
        bookPageView.setLeftTextSelectCursor(res.getDrawable(R.drawable.reader_sdk_cursor_handle_left));
        bookPageView.setRightTextSelectCursor(res.getDrawable(R.drawable.reader_sdk_cursor_handle_right));
    }

    /** 加载页面任务 */
    class PageLoadTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * A layout pass after a font change. The page is restyled on the UI thread first, the
         * layout is rebuilt on a worker, and then the dialog goes and flagR is released.
         */
        int pageIndex;
        public PageLoadTask(int page) {
            pageIndex = page;
        }
        @Override
        protected void onPreExecute() {
            loadingDialog = LoadingDialog.create(ReadBookActivity.this);
            loadingDialog.setMessage(ReadBookActivity.this.getString(R.string.read_book_relayout));
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            applyPageStyle();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
                // rebuildLayout runs off the main thread; the result is always true.
                bookPageView.getPageFactory().rebuildLayout();
                return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onLoadFinished(success);
        }

        protected void onLoadFinished(Boolean success) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            flagR = false;
        }
    }

    /**
     * Launcher for this reader. It adds the mime types and ext type to the caller's intent;
     * MimeType.CMCC books check the plugin first.
     */
    public static class LaunchReadBook implements ILaunch {

        @Override
        public void launch(Context context, MimeType majorType, MimeType minorType,
                String extType, Intent intent) {
            intent.putExtra("mimetype", majorType);
            intent.putExtra("submimetype", minorType);
            intent.putExtra("exttype", extType);
            if (isCmccBook(majorType, minorType, extType)) {
                final Context ctx = context;
                final MimeType major = majorType, minor = minorType;
                final String ext = extType;
                final Intent readIntent = intent;
                // Codes 0 and 1 (missing, outdated) and 2 before its first use send the user to
                // the download screen; 3 means the plugin can't be used; 2 and 4 open the reader.
                PluginManagerCenter.getInstance().getPluginManager().checkPlugin("plugin_cmcc", new PluginCallback() {
                    @Override
                    public void onResult(Object obj, int errorCode, String pluginID) {
                        if (errorCode == 0 || errorCode == 1
                                || (errorCode == 2 && !PrefConfig.isResponseCodeCovered("plugin_cmcc", -1))) {
                            PlugDownloadActivity2.start(ctx, readIntent.getParcelableExtra("extra_subscribe"),
                                    major, minor, ext, "plugin_cmcc", false);
                        } else if (errorCode == 3) {
                            ToastUtils.showText(ctx, "阅读插件暂不能使用");
                        } else if (errorCode == 2 || errorCode == 4) {
                            // The reader reuses the caller's intent with the extras added above.
                            readIntent.setClass(ctx, ReadBookActivity.class);
                            ctx.startActivity(readIntent);
                        }
                    }
                });
            } else {
                // Non-plugin books start the reader at once with the same intent.
                intent.setClass(context, ReadBookActivity.class);
                context.startActivity(intent);
            }

        }

        public int canHandle(Context context, MimeType majorType, String extType) {
            // Claims only MimeType.CMCC books, rating them 1.
            return isCmccBook(majorType, null, extType) ? 1 : 0;
        }

        public int canHandleFallback(Context context, MimeType majorType, String extType) {
            return isCmccBook(majorType, null, extType) ? 1 : 0;
        }

        private boolean isCmccBook(MimeType majorType, MimeType minorType, String extType) {
            // Only the major type decides.
            return MimeType.CMCC == majorType;
        }

    }
    /**
     * The four grid cells, driven by menuIconIds and iconLabelIds. notifyDataSetChanged after
     * changing those arrays redraws them.
     */
    class ReadMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuIconIds.length;
        }

        @Override
        public Object getItem(int position) {
            return menuIconIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses the row view and its holder when the grid passes one back.
            if (convertView == null) {
                convertView = LayoutInflater.from(ReadBookActivity.this).inflate(R.layout.read_book_menu_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(iconLabelIds[position]);
            holder.title.setTextColor((SkinManager.getInstance(ReadBookActivity.this).getColor(R.color.read_book_grid_view_text_color)));
            holder.icon.setImageResource(menuIconIds[position]);
            // The background is cleared, so the cells draw no selector.
            convertView.setBackgroundDrawable(null);
            return convertView;
        }

        class ViewHolder {
            public TextView title;
            public ImageView icon;
        }

    }
}
