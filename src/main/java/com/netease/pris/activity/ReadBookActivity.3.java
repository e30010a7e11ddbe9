package com.netease.pris.activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cloud.SpeechUtility;
import com.netease.Log.AppLog;
import com.netease.ad.document.AdItem;
import com.netease.common.util.DeviceInfo;
import com.netease.common.util.TimeFormatter;
import com.netease.config.AppConfig;
import com.netease.framework.BaseActivity;
import com.netease.framework.ResourceHelper;
import com.netease.library.ui.readbook.LockScreenService;
import com.netease.library.ui.readbook.MediaButtonReceiver;
import com.netease.pris.NoteShareManager;
import com.netease.pris.R;
import com.netease.pris.activity.view.BookFollowAuthorView;
import com.netease.pris.activity.view.BookImageView;
import com.netease.pris.activity.view.BookPageView;
import com.netease.pris.activity.view.BookTocView;
import com.netease.pris.activity.view.DataTask;
import com.netease.pris.activity.view.GetGoldView;
import com.netease.pris.activity.view.OnClickBookImageListener;
import com.netease.pris.activity.view.ReadRelativeLayout;
import com.netease.pris.activity.view.ReaderBroadcast;
import com.netease.pris.activity.view.ShareDialog;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.BookManagerProvider;
import com.netease.pris.book.manager.BookOpener;
import com.netease.pris.book.manager.DefaultBookManager;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.msgcenter.MsgCenter;
import com.netease.pris.offline.OfflineCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.stat.EventLogger;
import com.netease.pris.util.Crypto;
import com.netease.pris.util.account.AccountHelper;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.yxapi.YXEntryActivity;
import lib.event.bus.EventDispatcher;

public class ReadBookActivity extends BaseActivity implements View.OnClickListener,
        BookFollowAuthorView.AuthorFollowListener, ReadRelativeLayout.ReadLayoutListener,
        MsgCenter.MsgCenterListener {

    private Subscribe subscribe;
    private MimeType mimeType;
    private MimeType subMimeType;
    private String extType;
    private boolean fromMoreCatalog;
    private ReadRelativeLayout readLayout;
    private BookPageView bookPageView;
    private BookImageView bookImageView;
    private BookTocView bookTocView;
    private View topBar;
    private View anchorView;
    private View menuBar;
    private View speechBar;
    private View headerView;
    private View footerView;
    private TextView headerTitleText;
    private ImageView headerIconView;
    private View loadingView;
    private TextView loadingText;
    private View maskView;
    private ImageView coverImageView;
    private TextView pageInfoText;
    private GetGoldView getGoldView;
    private TranslateAnimation topBarShowAnim;
    private TranslateAnimation topBarHideAnim;
    private TranslateAnimation rightPanelShowAnim;
    private TranslateAnimation rightPanelHideAnim;
    private AlphaAnimation fadeInAnim;
    private AlphaAnimation fadeOutAnim;
    private TranslateAnimation bottomBarShowAnim;
    private TranslateAnimation bottomBarHideAnim;
    private TranslateAnimation bottomBarInstantShowAnim;
    private TranslateAnimation slideInFromRightAnim;
    private TranslateAnimation slideInFromLeftAnim;
    private TranslateAnimation slideOutToLeftAnim;
    private TranslateAnimation slideOutToRightAnim;
    private AlphaAnimation maskFadeInAnim;
    private AlphaAnimation maskFadeOutAnim;
    private TranslateAnimation subBarShowAnim;
    private TranslateAnimation subBarHideAnim;
    private TranslateAnimation dropDownShowAnim;
    private AdItem adItem;
    private View adView;
    private Intent lockScreenIntent;
    private View menuRootView;
    private View decorView;
    private ViewConfiguration viewConfiguration;
    private View overlayView;
    private ViewStub overlayStub;
    private View closeToneRow;
    private View commentBar;
    private View commentButton;
    private ImageView commentIcon;
    private TextView commentCountText;
    ShareDialog shareDialog;
    private AudioManager audioManager;
    private ComponentName mediaButtonComponent;
    private BookFollowAuthorView followAuthorView;
    DataTask dataTask;
    ReaderBroadcast readerBroadcast;
    boolean menuVisible;
    /**
     * While true, applyWindowSettings leaves screen brightness to the system.
     */
    private boolean followSystemBrightness = true;
    private int baseHeight = 0;
    private int contentWidth = 0;
    public int bottomSafeHeight = 0;
    private boolean readOptionOn = false;
    boolean keepScreenOn = false;
    boolean screenOnFlagSet = false;
    /**
     * -1 means no request has been issued.
     */
    private int bookStateRequestId = -1;
    private int bookAccessRequestId = -1;
    private int bookCountRequestId = -1;
    /**
     * Read status is reported only when the shared entry id equals shareEntryId. Failures are
     * ignored. The same rule holds for the two callbacks below.
     */
    WXEntryActivity.ShareCallback wxShareCallback = new WXEntryActivity.ShareCallback() {
        @Override
        public void onShareSuccess(String entryId) {
            if (shareEntryId != null && entryId != null && shareEntryId.equals(entryId)) {
                reportReadStatus();
            }
        }

        @Override
        public void onShareFailed(String entryId, String errCode) {
        }
    };
    ShareEntryActivity.ShareCallback shareCallback = new ShareEntryActivity.ShareCallback() {
        @Override
        public void onShareSuccess(String entryId) {
            if (shareEntryId != null && entryId != null && shareEntryId.equals(entryId)) {
                reportReadStatus();
            }
        }

        @Override
        public void onShareFailed(String entryId, String errCode) {
        }
    };
    YXEntryActivity.YxEntryListener yxShareCallback = new YXEntryActivity.YxEntryListener() {
        @Override
        public void onShareSuccess(String entryId) {
            if (shareEntryId != null && entryId != null && shareEntryId.equals(entryId)) {
                reportReadStatus();
            }
        }

        @Override
        public void onShareFailed(String entryId, String errCode) {
        }
    };
    private Handler handler = new Handler();
    boolean speechPending = false;
    boolean updatePending = false;
    OnClickBookImageListener bookPageListener = new OnClickBookImageListener() {
        @Override
        public void onClickBookImage(Rect rect, String modelPath, String imagePath, boolean isGif) {
            bookImageView.setVisibility(View.VISIBLE);
            bookImageView.showImage(rect, modelPath, imagePath, isGif);
        }
    };
    /**
     * Code 2 goes to the unsubscribe handler and 7 to the subscribe handler. Other codes are
     * ignored, and the result is always 0.
     */
    OfflineCallback offlineListener = new OfflineCallback() {
        @Override
        public int onCallback(int arg0, Object arg1) {
            switch (arg0) {
                case 2: {
                    onUnsubscribeResult(arg1);
                    break;
                }
                case 7: {
                    onSubscribeResult(arg1);
                    break;
                }
                default: {
                    break;
                }
            }
            return 0;
        }
    };
    /**
     * Clears only the keep-screen-on bit and its tracking flag. Any brightness set by
     * applyWindowSettings stays in effect.
     */
    Runnable clearKeepScreenOnRunnable = new Runnable() {
        @Override
        public void run() {
            WindowManager.LayoutParams p = getWindow().getAttributes();
            p.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getWindow().setAttributes(p);
            screenOnFlagSet = false;
        }
    };

    /**
     * When the sleep countdown ends, speech is paused and the timer reset. Each tick refreshes
     * countdownText only if it exists.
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
            if (countdownText != null) {
                countdownText.setText("" + TimeFormatter.formatCountdown(millisUntilFinished));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the mode is already set while BaseActivity's onCreate
        // runs.
        setFullScreenMode(true);
        super.onCreate(savedInstanceState);
        decorView = getWindow().getDecorView();
        viewConfiguration = ViewConfiguration.get(this);
        baseHeight = Crypto.getBaseHeight(this);
        contentWidth = Crypto.getContentWidth(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        applyStatusBarStyle();
        if (!EventDispatcher.getDefault().isRegistered(this)) {
            EventDispatcher.getDefault().register(this);
        }

        // State saved by onSaveInstanceState takes precedence over the launching intent. The keys
        // here must match the ones written there.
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
        }
        // The session must be initialised before getInstance() is configured below.
        BookSession.init(subscribe);
        BookSession.getInstance().setMimeType(mimeType);
        BookSession.getInstance().setSubMimeType(subMimeType);
        BookSession.getInstance().setExtType(extType);

        // The start position is still read from the intent on every creation, including one
        // restored from saved state.
        Intent intent = getIntent();
        if (intent != null) {
            String chapterId = intent.getStringExtra("chapterid");
            int chapterIndex = intent.getIntExtra("chapterindex", -1);
            int paragraph = intent.getIntExtra("paragraph", 0);
            int word = intent.getIntExtra("word", 0);
            fromMoreCatalog = intent.getBooleanExtra("frommorecatalog", false);
            // A start position is applied only when both the chapter id and the index are present.
            // Paragraph and word default to 0.
            if (chapterId != null && chapterIndex != -1) {
                BookSession.getInstance().setStartPosition(chapterId, chapterIndex, paragraph, word);
            }
        }

        // Finishing does not return early. All setup sits in the else branch, so after finish the
        // views and listeners stay unset.
        if (subscribe == null || BookSession.getInstance().getBookData() == null) {
            this.finish();
        } else {
            initBatteryReceiver();
            SpeechUtility.createUtility(ReadBookActivity.this, "appid=YOUR_APP_ID");
            SocialService.getInstance().addListener(socialListener);
            NoteShareManager.getInstance().addCallback(this.subscribeCallback);
            // These are static setters, so the share activities keep references to this activity's
            // callbacks.
            WXEntryActivity.setShareCallback(this.wxShareCallback);
            YXEntryActivity.setShareCallback(this.yxShareCallback);
            ShareEntryActivity.setShareCallback(this.shareCallback);

            this.readOptionOn = PRISActivitySetting.isReadOptionEnabled((Context) this);
            setContentView(R.layout.read_book_main_menu);
            readLayout = (ReadRelativeLayout) findViewById(R.id.layout_book_con);

            readLayout.setOnActionListener(this);

            bookPageView = (BookPageView) findViewById(R.id.pv_book_content);
            bookPageView.setSubscribe(subscribe);
            AppLog.b("ReadBookActivity","mSubscribe.isBookPerfect():" + subscribe.isBookPerfect() );
            if(subscribe.isBookPerfect()) {
                bookPageView.setBookPageFactoryImpl(new DefaultBookManager(this));
            } else {
                BookManagerProvider bookManagerProvider = new BookManagerProvider(this);
                bookPageView.setBookPageFactoryImpl(bookManagerProvider);
            }

            loadBookCover();
            if (adItem == null) {
                bookPageView.setAdContent((Drawable) null, (AdItem) null);
            }

            bookPageView.setOnClickBookImageListener(bookPageListener);
            bookPageView.setActivity(this);

            bookPageView.setLeftRightAllNextPageClick(AppConfig.isLeftRightAllNextPage());
            bookImageView = (BookImageView) findViewById(R.id.bookImageView);
            bookImageView.setActivityEx(this);
            bookImageView.setSubscribe(subscribe);
            bookTocView = (BookTocView) findViewById(R.id.bookTocView);
            bookTocView.setSubscribe(subscribe);
            bookTocView.setActivity(this);
            followAuthorView = (BookFollowAuthorView) findViewById(R.id.followAuthorView); // 关注作者面板
            followAuthorView.setFollowAuthorViewClickListener(this);

            readerBroadcast = new ReaderBroadcast(this);

            // Must run before the anchorView post and the menuBar and speechBar checks below,
            // which dereference those views.
            this.initLayoutState();
            this.applyWindowSettings();
            this.initAnimations();

            // Posted so the top bar's layout params are replaced after the first layout pass, with
            // a top margin taken from AppConfig.
            anchorView.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.read_book_topbar_height));
                    lp.setMargins(0, AppConfig.getTopBarMargin(), 0, 0);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    topBar.setLayoutParams(lp);
                }
            });

            overlayStub = (ViewStub) findViewById(R.id.net_error2);
            // The listener is attached before any inflate call, so overlay clicks get bound
            // whenever the stub inflates. The overlay shows once, then its flag is cleared.
            overlayStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub viewStub, View inflated) {

                    overlayView = inflated;
                    bindOverlayClicks();
                }
            });
            boolean flag = AppConfig.shouldShowOverlay();
            if (flag) {
                overlayStub.inflate();
                AppConfig.setShowOverlay(false);
            }

            this.refreshBookState2();

            // Maps page mode to the logged location: 0 → 0, 2 → 2, 3 → 1, any other mode → 1.
            int contentLocation;
            switch (ReadSettings.getPageMode(this)) {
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
            EventLogger.log(4123, subscribe.getId(), contentLocation);

            EventLogger.log(4125, getThemeName(PRISActivitySetting.isNightMode((Context) this),
                    ReadSettings.getThemeIndex(this)));

            shareDialog = new ShareDialog(this, handler, (ViewStub) findViewById(R.id.popup_read_menu));
            shareDialog.init();

            // Must be computed before setSystemUiMode. In speech mode the speech bar's visibility
            // decides the UI mode, otherwise the menu bar's does.
            bottomSafeHeight = computeBaseHeight();
            if (bookPageView.isBookSpeechMode()) {
                if (speechBar.getVisibility() == View.VISIBLE) {
                    setSystemUiMode(true);
                } else {
                    setSystemUiMode(false);
                }
            } else {
                if (menuBar.getVisibility() == View.VISIBLE) {
                    setSystemUiMode(true);
                } else {
                    setSystemUiMode(false);
                }
            }

            // Theme indexes outside 0..3 fall back to the same label as index 0.
            String themeStr = "";
            switch (ReadSettings.getThemeIndex(this)) {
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

            // These values are captured now, so the delayed log reports the account, font size and
            // theme from creation time, not from three seconds later.
            final String userAccount = AccountHelper.getInstance().getUserAccount();
            final String fontSize = "" + ReadSettings.getFontSize(this);
            final String theme2 = themeStr;

            // Runs three seconds after creation. It logs nothing if dataTask was never set or
            // subscribe is null by then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dataTask != null && subscribe != null) {
                        boolean err = dataTask.hasError();
                        EventLogger.log(4225, subscribe.getId(), subscribe.isBookOriginal() ? "1"
                                : "0", theme2, userAccount, fontSize, err ? "1" : "0");
                    }
                }
            }, (3 * DateUtils.SECOND_IN_MILLIS));

            lockScreenIntent = new Intent(DeviceInfo.getContext(), LockScreenService.class);

            // A failure registering the media-button receiver is logged and ignored, so it cannot
            // abort onCreate.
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
     * Local and uploaded books issue no book-info request.
     */
    public void refreshBookState2() {
        if (!subscribe.isLocalBook() && !subscribe.isBookUpload()) {
            bookStateRequestId = NoteShareManager.getInstance().requestBookInfo(subscribe);
        }
    }

    /**
     * A new request is sent only while bookAccessRequestId is -1, so repeated calls don't stack
     * requests.
     */
    public void refreshBookAccess(boolean fromNet) {
        if (bookAccessRequestId == -1) {
            bookAccessRequestId = NoteShareManager.getInstance().requestBookAccess(subscribe.getId(), fromNet);
        }
    }

    public void refreshBookCount() {
        if (!subscribe.isLocalBook() && !subscribe.isBookUpload()) {
            bookCountRequestId = NoteShareManager.getInstance().requestBookInfo(subscribe);
        }
    }

    /**
     * The bottom margin is applied only on devices without a permanent menu key. It lifts both the
     * speech bar and the menu bar by bottomSafeHeight.
     */
    private void applyNavBarMargin() {
        if (!viewConfiguration.hasPermanentMenuKey()) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) speechBar.getLayoutParams();
            lp.bottomMargin = bottomSafeHeight;
            speechBar.setLayoutParams(lp);
            lp = (RelativeLayout.LayoutParams) menuBar.getLayoutParams();
            lp.bottomMargin = bottomSafeHeight;
            menuBar.setLayoutParams(lp);
        }
    }

    /**
     * The ids are looked up through the activity, so they must be unique across the whole content
     * view.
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
     * Visibility of the tone row and comment bar is set before the early return, so it updates
     * even for a negative count or a hidden button.
     */
    public void updateCommentCount(int totalCount) {

        closeToneRow.setVisibility(bookPageView.isBookSpeechMode() ? View.GONE : View.VISIBLE);

        commentBar.setVisibility(bookPageView.isBookSpeechMode() ? View.VISIBLE : View.GONE);
        if (totalCount < 0 || commentButton == null || commentButton.getVisibility() == View.GONE) {
            return;
        }
        // With zero comments, the button is disabled in speech mode and enabled otherwise, and the
        // count text is hidden.
        if (totalCount == 0) {
            if (bookPageView.isBookSpeechMode()) {
                commentIcon.setImageDrawable(ResourceHelper.getInstance(this)
                        .getDrawable(R.drawable.text_ic_comment_disable));
                commentButton.setEnabled(false);
            } else {
                commentIcon.setImageDrawable(ResourceHelper.getInstance(this)
                        .getDrawable(R.drawable.text_ic_comment));
                commentButton.setEnabled(true);
            }
            if (commentCountText.getVisibility() == View.VISIBLE) {
                commentCountText.setVisibility(View.GONE);
            }
        } else {
            if (bookPageView.isBookSpeechMode()) {
                commentIcon.setImageDrawable(ResourceHelper.getInstance(this)
                        .getDrawable(R.drawable.text_ic_comment_digital_disable));
                commentButton.setEnabled(false);
                commentCountText.setTextColor(ResourceHelper.getInstance(this)
                        .getColor(R.color.color_999794));
            } else {
                commentIcon.setImageDrawable(ResourceHelper.getInstance(this)
                        .getDrawable(R.drawable.text_ic_comment_digital));
                commentButton.setEnabled(true);
                commentCountText.setTextColor(ResourceHelper.getInstance(this).getColor(
                        R.color.color_666461));
            }
            if (commentCountText.getVisibility() == View.GONE) {
                commentCountText.setVisibility(View.VISIBLE);
            }
            // Counts 1..9 get a leading space (" 7"), 10..998 print plainly, and 999 and above
            // show "999+".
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
     * Dismisses only a visible view. A missing or hidden view is left alone.
     */
    public void dismissGetGold() {
        if (getGoldView != null && getGoldView.getVisibility() == View.VISIBLE) {
            getGoldView.dismiss();
        }
    }

    /**
     * In night mode the index is ignored. In day mode an index outside 0..5 returns null.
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
     * Event 4126 logs the new theme name first and the previous one second. When cancelled, the
     * new name is the current index with the night flag flipped.
     */
    private void logThemeChange(boolean cancelled, int locNightMode) {
        int themeIndex = ReadSettings.getThemeIndex(this);
        boolean prevNightMode = PRISActivitySetting.isNightMode((Context) this);
        String prevTheme = getThemeName(prevNightMode, themeIndex);
        EventLogger.log(4126,
                cancelled ? getThemeName(!prevNightMode, themeIndex) : getThemeName(false, locNightMode),
                prevTheme);
    }

    private void applyWindowSettings() {
        boolean adjusted = false;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (!followSystemBrightness) {
            int brightness = ReadSettings.getBrightness(this);
            // Example: a setting of 50 gives (0.5 × 230 + 25) / 255 = 140 / 255 ≈ 0.55. A setting
            // of 0 gives about 0.10 and 100 gives 1.0, so the window is never fully dark. A stored
            // -1 leaves the window brightness untouched.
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

        // Window attributes are written only if brightness or keep-screen-on changed. The
        // 10-minute clear is scheduled in either case, even when only brightness changed.
        if (adjusted) {
            getWindow().setAttributes(params);
            handler.postDelayed(clearKeepScreenOnRunnable, 10 * DateUtils.MINUTE_IN_MILLIS);
        }
    }

    /**
     * Keys must match the ones read back in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        AppLog.b("ReadBookActivity","onSaveInstanceState");
        outState.putParcelable("extra_subscribe", subscribe);
        outState.putParcelable("mimetype", mimeType);
        outState.putParcelable("submimetype", subMimeType);
        outState.putString("exttype", extType);
        super.onSaveInstanceState(outState);
    }

    /**
     * Show animations run for 300 ms and hide animations for 200 ms, except the drop-downs
     * (600/500 ms) and the bottom panel (300/300 ms).
     */
    private void initAnimations() {
        // Starts 30% of the parent's height above its resting position.
        topBarShowAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_PARENT, -0.3f, Animation.RELATIVE_TO_SELF, 0);
        topBarShowAnim.setDuration(300);

        topBarHideAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, -0.3f);
        topBarHideAnim.setDuration(200);

        rightPanelShowAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE,
                0.0f, Animation.ABSOLUTE, 0.0f);
        rightPanelShowAnim.setDuration(300);

        rightPanelHideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        rightPanelHideAnim.setDuration(200);

        fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnim.setDuration(300);

        fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnim.setDuration(200);

        bottomBarShowAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0);
        bottomBarShowAnim.setDuration(300);

        bottomBarHideAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1);
        bottomBarHideAnim.setDuration(200);

        // No duration is set, so it keeps Animation's default of 0 and jumps straight into place.
        bottomBarInstantShowAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0);

        // Horizontal slides move by the view's own width: 1 is one full width to the right, -1 to
        // the left.
        slideInFromRightAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        slideInFromLeftAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        slideInFromRightAnim.setDuration(300);
        slideInFromLeftAnim.setDuration(300);

        slideOutToLeftAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        slideOutToRightAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        slideOutToLeftAnim.setDuration(300);
        slideOutToRightAnim.setDuration(300);

        maskFadeInAnim = new AlphaAnimation(0.0f, 1.0f);
        maskFadeInAnim.setDuration(300);

        maskFadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
        maskFadeOutAnim.setDuration(200);

        subBarShowAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0);
        subBarShowAnim.setDuration(300);

        subBarHideAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1);
        subBarHideAnim.setDuration(200);

        dropDownShowAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_SELF, 0);
        dropDownShowAnim.setDuration(600);

        dropDownHideAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, -1);
        dropDownHideAnim.setDuration(500);

        // Same path and timing as the plain drop-down, but it eases in and out.
        smoothDropDownShowAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_SELF, 0);
        smoothDropDownShowAnim.setDuration(600);

        smoothDropDownShowAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        smoothDropDownHideAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, -1);
        smoothDropDownHideAnim.setDuration(500);
        smoothDropDownHideAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        bottomPanelShowAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0);
        bottomPanelShowAnim.setDuration(300);
        bottomPanelHideAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1);

        bottomPanelHideAnim.setDuration(300);
    }

    /**
     * Builds the menu, setting, slide, bookmark and cover views before they are used in onCreate.
     */
    private void initLayoutState() {
        initTopBar();
        initBuyBar();
        initSubMenu();
        initSettingViews();
        initSlideViews();
        initBookmarkMenu();
        initCoverViews();
    }

    /**
     * Both checks always return 0. openBook hands the file to whichever app handles ACTION_VIEW
     * for text/html.
     */
    public static class BookFileOpener implements BookOpener {
        @Override
        public int checkOpen(Context context, MimeType mimeType, String subscribeId) {
            return 0;
        }

        @Override
        public int checkClose(Context context, MimeType mimeType, String subscribeId) {
            return 0;
        }

        @Override
        public void openBook(Context context, MimeType mimeType, MimeType subMimeType,
                      String subMimeTypeStr, Intent intent) {
            // The intent must carry "extra_subscribe", or the next line throws a
            // NullPointerException.
            final Subscribe s = (Subscribe) intent.getParcelableExtra("extra_subscribe");
            String str_baidu = s.getBookPath();
            Intent t = new Intent();
            t.setAction(Intent.ACTION_VIEW);
            t.setDataAndType(Uri.parse("file://" + str_baidu), "text/html");
            // Throws ActivityNotFoundException if no installed app accepts the intent.
            context.startActivity(t);
        }
    }

}
