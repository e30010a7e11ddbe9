package com.netease.pris.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.bookparser.book.model.MimeType;
import com.netease.comic.controller.ComicListActionListener;
import com.netease.comic.controller.ComicOptionListener;
import com.netease.comic.view.ComicListView;
import com.netease.config.PrefConfig;
import com.netease.framework.ActivityEx;
import com.netease.framework.SkinManager;
import com.netease.http.cache.CacheManagerEx;
import com.netease.k2pdfopt.K2ReflowView;
import com.netease.k2pdfopt.K2Settings;
import com.netease.k2pdfopt.TestReflowOnNative;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.ui.base.FrameworkActivityManager;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.ConvertException;
import com.netease.network.model.ResponseError;
import com.netease.pms.PluginCallback;
import com.netease.pms.PluginManager;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.PDFLandAdapter;
import com.netease.pris.activity.adapter.PDFPageAdapter;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.activity.dialog.CustomProgressDialog;
import com.netease.pris.activity.view.BatteryView;
import com.netease.pris.activity.view.BookPeriodAdControl;
import com.netease.pris.activity.view.BookShortcutHelp;
import com.netease.pris.activity.view.EasyEyeChooseViewControl;
import com.netease.pris.activity.view.EasyEyePromptViewControl;
import com.netease.pris.activity.view.PDFOutlineView;
import com.netease.pris.activity.view.PDFPageView;
import com.netease.pris.activity.view.PDFReaderView;
import com.netease.pris.activity.view.PDFTailorView;
import com.netease.pris.activity.view.PageView;
import com.netease.pris.activity.view.ReadBookTimeControl;
import com.netease.pris.activity.view.ReadRelativeLayout;
import com.netease.pris.activity.view.ShareListsMenu;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.apshare.APShareUtil;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.formats.pdf.OutlineActivityData;
import com.netease.pris.book.formats.pdf.OutlineItem;
import com.netease.pris.book.formats.pdf.SafeAsyncTask;
import com.netease.bookparser.parser.BookExtType;
import com.netease.pris.book.manager.BookUtil;
import com.netease.pris.book.manager.ILaunch;
import com.netease.pris.book.manager.PDFCore;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.BookState;
import com.netease.pris.book.model.BookUpload;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.service.boolShelf.callback.AddShelfBookCallBack;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.database.ManagerReadHistory;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.plgin.PluginManagerCenter;
import com.netease.pris.plgin.cmcc.CmccPluginImpl;
import com.netease.pris.protocol.ProtocolUtil;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.qq.QQShareUtil;
import com.netease.pris.share.ShareMenuUtil;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.BookCapacity;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.FwdShareStringUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.wxapi.WXShareUtil;
import com.netease.pris.yxapi.YXEntryActivity;
import com.netease.pris.yxapi.YXShareUtil;
import com.netease.readbook.db.BookInfoData;
import com.netease.readbook.db.ManagerBookInfo;
import com.netease.readbook.manager.DataConvertManager;
import com.netease.readbook.model.BookEntity;
import com.netease.readbook.protocol.PBookInfo;
import com.netease.readbook.protocol.PSimpleInfo;
import com.netease.service.pris.PRISService;
import com.netease.service.pris.v4.BroadcastData;
import com.netease.social.activity.GuysPickActivity;
import com.netease.social.activity.SocialShareActivity;
import com.netease.util.NumberUtils;
import com.netease.util.URLEncoder;
import com.netease.util.schedulers.SchedulersUtil;
import com.netease.util.schedulers.concereinteeface.IoworkInterface;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Routed under a fixed path and also started directly through launch. It receives first-page and
 * last-page limits from PDFReaderView and touch-down events from ReadRelativeLayout; the
 * touch-down event restarts the keep-screen-on countdown in onTouchDown.
 */
@Route(path = "/app/PDFActivity")
public class PDFActivity extends ActivityEx implements PDFReaderView.OnTurnPageLimitListener, ReadRelativeLayout.OnActionListener {
    private final int defaultMode = 4;
    /**
     * Read in onChildSetup, where HIGHLIGHT turns on link highlighting for each page view, and in
     * the reader's single-tap handler, where INHIBIT skips the link check.
     */
    private LinkState result = LinkState.DEFAULT;
    /**
     * Main-thread handler for the delayed work here: guide polling, the open timeout, the
     * keep-screen-on timeout, zoom re-rendering and rotation restarts. onDestroy clears all its
     * callbacks and messages, so none of them runs after the activity is gone.
     */
    private final Handler handler = new Handler();
    /**
     * Crop ratios parsed from tailorSetting by parseTailorRatios and handed to PDFTailorView. The
     * field is public and static, so every instance of this class shares it. It becomes an empty
     * array when the setting is empty or has no comma.
     */
    public static float[] tailorRatios;
    /**
     * The open document. It stays null until openDocument or reloadDocument opens a file, and
     * finishReader and onDestroy destroy it and set it back to null. For this reason showToolbar,
     * getPageCount and searchText check for null first.
     */
    private PDFCore pdfCore = null;
    /**
     * Created on first use by createReflowView and then passed to every later reflow view, so
     * switching in and out of reflow reuses one instance.
     */
    private TestReflowOnNative reflowNative = null;
    /**
     * Notified by BrowserActivity after a purchase started from buyBook or applyBookEntity.
     * Results for any other book id are ignored.
     */
    BrowserActivity.PaymentListener paymentListener = new BrowserActivity.PaymentListener() {
        @Override
        public void onResult(String paidBookId, String extra) {
            if (bookEntity != null && bookEntity.getBookId().equals(paidBookId)) {
                bookEntity.setPayment(true);
                BookInfoData infoData = ManagerBookInfo.getBookInfo(ContextUtil.getContext(), paidBookId, PRISService.getInstance().getAccountId());
                if (infoData != null) {
                    infoData.setProgress(1);
                    ManagerBookInfo.updateBookInfo(ContextUtil.getContext(), infoData, PRISService.getInstance().getAccountId());
                }
                // When BookModel.getInstance().isSubscribed() is false, the book is first added to the shelf and the
                // catalog refresh follows from onAddedToShelf via needAddShelf. Otherwise the
                // catalog is refreshed at once unless a request is already pending.
                if (!BookModel.getInstance().isSubscribed()) {
                    needAddShelf = true;
                    // addToShelf shows a blocking dialog. shelfCallback then reaches
                    // onAddedToShelf, which sees needAddShelf and loads the catalog.
                    addToShelf();
                } else if (catalogRequestId == -1) {
                    // The id lets prisCallback recognize this request. When the request completes,
                    // the document is reloaded and pageBeforeBuy is shown again.
                    catalogRequestId = PRISAPI.getInstance().loadCatalogSubscription(bookEntity.toSubscribe());
                    showCatalogDialog();
                }
            }
        }
    };
    /**
     * The mime and extension types come from the saved instance state or the launch intent, or are
     * derived from the fetched book entity. initBook copies them into BookModel and
     * onSaveInstanceState writes them back out.
     */
    private MimeType mimeType;
    private MimeType subMimeType;
    private String extType;
    /**
     * Transaction id returned by the last share that produced one. wxListener, yxListener and
     * apListener send the share statistic only when a response carries this same id.
     */
    private String shareResultId;
    /**
     * Share channel code set by the background share work and read later by sendShareStat.
     */
    private int shareType;

    /**
     * The easy-eye prompt is created in setupViews and the chooser in bindToolbarListeners;
     * onDestroy releases both.
     */
    EasyEyePromptViewControl easyEyePrompt;
    EasyEyeChooseViewControl easyEyeChoose;
    /**
     * Only the interval callback does anything: each interval asks bookPeriodAd for an ad.
     * Time-limit and idle events are ignored.
     */
    private ReadBookTimeControl.IReadBookActionListener readTimeListener = new ReadBookTimeControl.IReadBookActionListener() {
        @Override
        public void onTimeLimitReached() {
        }

        @Override
        public void onIdle() {
        }

        @Override
        public void onIntervalReached() {
            if (bookPeriodAd != null) {
                bookPeriodAd.requestAd();
            }
        }
    };
    /**
     * Reading timer, created on the first resume and started again on each later resume. onPause
     * stops it and onDestroy releases it.
     */
    ReadBookTimeControl readBookTime;
    BookPeriodAdControl bookPeriodAd;
    /**
     * Start of the current foreground session in milliseconds. onPause adds now minus this value
     * to totalReadTime, and exitReader adds the running session to decide whether to offer adding
     * the book to the shelf.
     */
    private long resumeTime;
    private long totalReadTime;
    /**
     * Purchase entry code handed to BrowserActivity.startSubscribe: 5 when the buy page inside the
     * document is used, 7 when the buy dialog is confirmed.
     */
    private int buyType;
    /**
     * Jump target waiting for a catalog download. setTargetPage fills it,
     * prisCallback.onObjectAdded jumps to it after reloading, and clearTargetPage resets it on
     * success or failure.
     */
    private boolean hasTargetPage;
    private int targetPage;
    /**
     * Set when a purchase finishes for a book not yet on the shelf. onAddedToShelf then continues
     * with a catalog download instead of only updating the toolbar.
     */
    private boolean needAddShelf;
    /**
     * Pixels scrolled per tap in the image list: 70 percent of the screen height, set in
     * createComicListView.
     */
    int scrollStep;
    final int scrollDuration = 650;
    /**
     * Reflow font step. It starts at 3 and is replaced by the stored BookState value in
     * openDocument. decreaseFont and increaseFont keep it between -4 and 7, and saveReadingState
     * stores it again.
     */
    private int fontLevel = 3;
    /**
     * Stays -1 until setupViews picks a mode. While it is -1, getCurrentPage returns 0 and volume
     * paging does nothing.
     */
    private int viewMode = -1;
    /**
     * Id of the pending catalog download started for a jump or purchase, or -1 when none is
     * pending. setTargetPage and paymentListener start a new download only at -1.
     */
    private int catalogRequestId = -1;
    /**
     * Request id of the progress sync started in checkSocialSync. socialCallback matches it and
     * resets it to -1 when that request ends.
     */
    private int syncRequestId = -1;
    /**
     * Id of the download started by showOpenPopup. prisCallback opens the document when it
     * succeeds, and dismissOpenPopup cancels it.
     */
    private int firstDownloadId = -1;
    private PopupWindow openPopup;
    private TextView openPopupText;
    /**
     * Set when initBook needs the download popup before the window has focus; onWindowFocusChanged
     * shows the popup once focus arrives.
     */
    private boolean pendingPopup;
    private boolean windowFocused;
    private int tabType;
    /**
     * Set while reflow is being left. The next message 1 on reflowHandler clears it and calls
     * exitReflowView.
     */
    private boolean exitingReflow;

    /**
     * State of the two checkboxes in the upload popup. Both start checked each time showSyncPopup
     * builds the popup, and uploadBook passes publicChecked on.
     */
    boolean publicChecked;
    boolean copyrightChecked;
    ImageView publicCheckbox;
    ImageView copyrightCheckbox;
    /**
     * Page count captured in finishReader just before pdfCore is destroyed. saveReadingState
     * writes nothing while this is 0, so reading progress is stored only once finishReader has
     * run.
     */
    private int pageCountOnClose;
    /**
     * Progress view inside catalogDialog, inflated once. catalogProgressListener forwards progress
     * only while it exists.
     */
    View downloadView;
    Dialog catalogDialog;
    /**
     * True between onAddedToShelf starting a catalog download and prisCallback receiving the
     * result for this book id.
     */
    private boolean catalogUpdating;
    /**
     * Makes checkSocialSync send at most one progress request per activity.
     */
    private boolean syncTriggered;

    /**
     * Shown only while PrefConfig.isFirstPdfLandGuide() is true and cleared immediately, so it appears once.
     * Tapping any of the five guide regions hides it and chains into the non-reflow variant of the
     * reflow guide.
     */
    private void showFirstGuide() {
        if (!PrefConfig.isFirstPdfLandGuide()) {
            return;
        }
        PrefConfig.setFirstPdfLandGuide(false);
        // The flag is cleared before inflating, so the stub is inflated at most once.
        final View guideView = ((ViewStub)((toolbarView.findViewById(R.id.first_guide_land)))).inflate();
        View.OnClickListener guideClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.land_guide_bg:
                    case R.id.land_guide_left:
                    case R.id.land_guide_right:
                    case R.id.land_guide_tool:
                    case R.id.land_guide_top:
                        guideView.setVisibility(View.GONE);
                        // Chains into the landscape variant of the reflow guide, which is gated by
                        // PrefConfig.isFirstPdfReflow.
                        showReflowGuide(false);
                        break;
                }
            }
        };
        guideView.findViewById(R.id.land_guide_bg).setOnClickListener(guideClick);
        guideView.findViewById(R.id.land_guide_tool).setOnClickListener(guideClick);
        guideView.findViewById(R.id.land_guide_top).setOnClickListener(guideClick);
        guideView.findViewById(R.id.land_guide_left).setOnClickListener(guideClick);
        guideView.findViewById(R.id.land_guide_right).setOnClickListener(guideClick);
    }

    /**
     * value selects the guide variant. false is the one shown after the landscape guide and is
     * gated by isFirstPdfReflow; true is the one shown after rotating to the paged reader and is
     * gated by isFirstPdfVerticalReflow. The method returns unless the selected flag is still set,
     * and clears that flag so each variant appears once.
     */
    private void showReflowGuide(boolean value) {
        if (!(!value && PrefConfig.isFirstPdfReflow()) && !(value && PrefConfig.isFirstPdfVerticalReflow())) {
            return;
        }
        if (value) {
            PrefConfig.setFirstPdfVerticalReflow(false);
        } else {
            PrefConfig.setFirstPdfReflow(false);
        }
        // The toolbar is made visible without animation so the reflow button gets a size the guide
        // can be placed against.
        toolbarVisible = true;
        topSwitcher.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);

        // Polls every 100 ms until reflowBtn has been laid out with a height above zero.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (reflowBtn.getHeight() > 0) {
                    // The guide layout is inflated from its stub on first use and only made
                    // visible again afterwards; tapping it hides it.
                    if (reflowGuideLayout == null) {
                        reflowGuideStub = (ViewStub) (toolbarView.findViewById(R.id.pdf_reflow_guide));
                        reflowGuideLayout = (RelativeLayout)reflowGuideStub.inflate();
                        reflowGuideLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reflowGuideLayout.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        reflowGuideLayout.setVisibility(View.VISIBLE);
                    }
                    int width = reflowBtn.getWidth();
                    int height = reflowBtn.getHeight();
                    int circleWidth = getResources().getDimensionPixelSize(R.dimen.book_pdf_reflow_guide_circle_width);
                    int circleHeight = getResources().getDimensionPixelSize(R.dimen.book_pdf_reflow_guide_circle_height);
                    // Centers the circle in a slot that begins one button width from the left
                    // edge. For example, a 120 px button and an 80 px circle give 120 + (120 - 80)
                    // / 2 = 140 px.
                    int leftMargin = width + (width - circleWidth) / 2;
                    RelativeLayout.LayoutParams imageLp = (RelativeLayout.LayoutParams)((ImageView)reflowGuideLayout.findViewById(R.id.imageView_guide)).getLayoutParams();
                    imageLp.leftMargin = leftMargin;
                    // The bottom margin lines the circle's bottom up with the button's height,
                    // measured from the parent's bottom.
                    imageLp.bottomMargin = height - circleHeight;
                    imageLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    imageLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    handler.postDelayed(this, 100);
                }

            }
        }, 100);
    }

    /**
     * Live network requests. Each callback sets its field back to null, and onDestroy cancels
     * whichever is still set.
     */
    GetBaseRequest bookInfoRequest;
    GetBaseRequest subscribeRequest;
    /**
     * Page shown before a purchase began. After the catalog reload it is shown again unless a
     * target page is pending.
     */
    private int pageBeforeBuy = 0;
    /**
     * Registered with SocialService only in uploadBook. Code 2 reports that the upload ended and
     * code 7 that the book was synced; both handlers remove this listener when the message is for
     * the current book.
     */
    ProcessListener syncProcessListener = new ProcessListener() {

        @Override
        public int onProcess(int errorCode, final Object obj) {
            switch (errorCode) {
                case 2:
                    onBookUploadFinished(obj);
                    break;
                case 7:
                    onBookSynced(obj);
                    break;
            }
            return 0;
        }

    };
    /**
     * Set by finishReader. Asynchronous callbacks check it so they do not open dialogs or
     * reinitialize views while the activity is closing.
     */
    boolean finishing = false;
    /**
     * Read in initBook from the column-key setting. When true, the volume keys turn pages and are
     * consumed.
     */
    private boolean volumeKeyPaging = false;

    /**
     * Reuses the caller's intent, so its extras (book id, entity, mime types, push flag) must
     * already be set; onCreate reads them.
     */
    public static void launch(Context context, Intent data) {
        data.setClass(context, PDFActivity.class);
        data.setAction(Intent.ACTION_VIEW);
        context.startActivity(data);
    }

    /**
     * Any exception from the PDFCore constructor is logged and turned into null. Callers report
     * null with the open-failed dialog.
     */
    private PDFCore openPdfFile(String filePath) {
        PDFCore core = null;
        NTLog.e("PDFActivity", "Trying to open " + filePath);
        Log.d("TAG", "boopath:"+filePath);
        try {
            core = new PDFCore(filePath);
            // Runs only after the file opened, before the new outline is stored.
            OutlineActivityData.set(null);
        } catch (Exception e) {
            NTLog.d("PDFActivity", "open file failed : " + e.getMessage());
            return null;
        }
        return core;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NTLog.debug("PDFActivity", "onCreate");

        // Uses a full-screen window for reading.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        findViewById(R.id.base_header).setVisibility(View.GONE);

        // Saved state takes precedence over the intent, so a recreated activity reopens the same
        // book with the same types.
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString("book_id");
            bookEntity = savedInstanceState.getParcelable("book_entity");
            mimeType = savedInstanceState.getParcelable("mime_type");
            subMimeType = savedInstanceState.getParcelable("sub_mime_type");
            extType = savedInstanceState.getString("ext_type");
            isPush = savedInstanceState.getBoolean("is_push");
        } else {
            bookId = getIntent().getStringExtra("book_id");
            bookEntity = getIntent().getParcelableExtra("book_entity");
            mimeType = getIntent().getParcelableExtra("mime_type");
            subMimeType = getIntent().getParcelableExtra("sub_mime_type");
            extType = getIntent().getStringExtra("ext_type");
            isPush = getIntent().getBooleanExtra("is_push", false);
        }

        // Without a book id nothing can be opened.
        if (bookId == null) {
            finish();
            return;
        }

        // With an entity the book opens at once. Otherwise a book-info request runs first and
        // calls initBook when it succeeds.
        if (bookEntity != null) {
            initBook();
        } else {
            fetchBookInfoForCreate();
        }
    }

    /**
     * Binds the book to the BookModel singleton, registers every callback that onDestroy removes,
     * applies window and battery setup, and starts the detail request. Any earlier core is
     * destroyed first, so at most one document stays open.
     */
    private void initBook() {
        NTLog.debug("PDFActivity", "book title:" + bookEntity.getTitle());
        ManagerReadHistory.recordReadHistory(bookEntity.getBookId(), bookEntity.getTitle(), bookEntity.getAuthor(), bookEntity.getBookType());

        BookModel.applySubscribe(bookEntity.toSubscribe());
        BookModel.getInstance().setContentMimeType(mimeType);
        BookModel.getInstance().setResourceMimeType(subMimeType);
        BookModel.getInstance().setExtType(extType);
        volumeKeyPaging = PRISActivitySetting.isColumnKeyEnabled((Context) this);

        // Each listener registered here is removed in onDestroy.
        PRISAPI.getInstance().addCallback(prisCallback);
        SocialService.getInstance().addCallback(socialCallback);
        PRISAPI.getInstance().addProcessListener(catalogProgressListener);
        PRISAPI.getInstance().addProcessListener(popupProcessListener);
        WXEntryActivity.addResponseListener(wxListener);
        YXEntryActivity.addResponseListener(yxListener);
        ShareEntryActivity.addResponseListener(apListener);
        ModuleServiceManager.getInstance().getBookShelfService().addShelfCallBackListener(shelfCallback);
        setupWindowFlags();
        initBatteryReceiver();

        if (pdfCore != null) {
            pdfCore.onDestroy();
            pdfCore = null;
        }

        // Runs independently of opening; its result only updates the comment count and state on
        // the entity.
        fetchBookDetail();

        // Local books (getBookType() == -1) are always ready. Others must be fully downloaded, which
        // isBookReady checks, or the download popup is shown first.
        if (isBookReady()) {
            openDocument();
        } else {
            // The popup is anchored to the content view. Before the first window focus it is only
            // flagged, and onWindowFocusChanged shows it.
            if (windowFocused) {
                showOpenPopup();
            } else {
                pendingPopup = true;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // windowFocused is never reset, so once focus has been gained, later popups are shown
        // immediately.
        if (hasFocus) {
            windowFocused = true;
            if (pendingPopup) {
                pendingPopup = false;
                showOpenPopup();
            }
        }
    }

    /**
     * Opens the downloaded file, restores the stored page, font level and read time, asks for a
     * password when needed and then builds the views. Each failure shows a dialog whose OK leaves
     * the reader. A password prompt ends this method, and the dialog's OK button continues with
     * the same final steps.
     */
    private void openDocument() {
        String filePath = BookModel.getInstance().getSubscribeBookPath();
        if (filePath == null ) {
            showErrorDialog(R.string.pdf_open_failed);
            return;
        }
        pdfCore = openPdfFile(BookModel.getInstance().getSubscribeBookPath());
        SearchTaskResult.setCurrent(null);

        if (pdfCore == null) {
            showErrorDialog(R.string.pdf_open_failed);
            return;
        }

        BookState bookState = ManagerBook.getBookState(this, PRISService.getInstance().getAccountId(), BookModel.getInstance().getBookId());
        // Local progress snapshot that socialCallback compares with the cloud progress. Without a
        // stored state it is page 0 read at time 0, so any remote progress counts as newer.
        localBookState = new BookState();
        if (bookState == null) {
            localBookState.chapterIndex = 0;
            localBookState.readTime = 0L;
        } else {
            localBookState.chapterIndex = bookState.chapterIndex;
            localBookState.readTime = bookState.readTime;
            fontLevel = bookState.fontLevel;
        }

        // A stored password is decrypted from the cipher and nonce with the book id. An empty
        // result or a rejected password falls through to the prompt.
        if (pdfCore.needsPassword()) {
            String password = "";
            if (bookState != null && bookState.cipher != null && bookState.cipher.length() > 0 && bookState.nonce != null &&
                    bookState.nonce.length() > 0) {
                password = ManagerBook.decryptWithKey(bookState.cipher, BookModel.getInstance().getBookId(), bookState.nonce);
            }
            if (password == null || password.length() == 0 || !pdfCore.authenticatePassword(password)) {
                showPasswordDialog(true);
                return;
            }
        }

        // A document with no pages cannot be shown.
        if (pdfCore.countPages() <= 0) {
            showErrorDialog(R.string.pdf_open_failed);
            return;
        }

        // The outline feeds the bookmark names and the outline view through OutlineActivityData.
        if (pdfCore.hasOutline()) {
            OutlineItem outline[] = pdfCore.getOutline();
            OutlineActivityData.getInstance().outlineItems = outline;
        }
        // The guide and the sync request come after setupViews because both need the toolbar and
        // views it creates.
        setupViews();
        showFirstGuide();
        checkSocialSync();
    }

    /**
     * Skipped when getBookType() is -1 or 2. The result is written to stored book info in the converter and
     * copied into bookEntity on success. The request field is cleared on both outcomes so
     * onDestroy only cancels live requests.
     */
    private void fetchBookDetail() {
        if (bookEntity.getBookType() == -1) {
            return;
        }

        if (bookEntity.getBookType() == 2) {
            return;
        }

        subscribeRequest = new PrisRequestGet<>().withExtra(URLEncoder.encode(bookEntity.getBookId()))
                .setConverter(new BaseConverter<ResponseEntity, PSimpleInfo>() {
            @Override
            public PSimpleInfo convert(ResponseEntity responseEntity) {
                // Reads the item object. Missing data yields null, which onSuccess ignores.
                JSONObject json = responseEntity.getJsonObject();
                PSimpleInfo pSimpleInfo = null;
                if (json != null) {
                    JSONObject jData = json.optJSONObject("item");
                    if (jData != null) {
                        pSimpleInfo = new PSimpleInfo(jData);
                        BookInfoData data = ManagerBookInfo.getBookInfo(ContextUtil.getContext(), bookEntity.getBookId(), PRISService.getInstance().getAccountId());
                        if (data != null) {
                            data.setGroup(pSimpleInfo.getCommentCount());
                            data.setSortOrder(pSimpleInfo.getBookState());
                            ManagerBookInfo.updateBookInfo(ContextUtil.getContext(), data, PRISService.getInstance().getAccountId());
                        }
                    }
                }
                return pSimpleInfo;
            }
        }).execute(new BaseCallBack<PSimpleInfo>() {
            @Override
            public void onSuccess(PSimpleInfo object) {
                if (object != null) {
                    bookEntity.setAccessTimes(object.getCommentCount());
                    bookEntity.setOverDue(object.getBookState());
                }
                subscribeRequest = null;
            }

            @Override
            public void onError(ResponseError error) {
                subscribeRequest = null;
            }
        });
    }

    /**
     * Used when no entity came with the launch. Shows the loading dialog with its 8 s timeout,
     * fetches data.book, stores it as book info and converts it into bookEntity before calling
     * initBook.
     */
    private void fetchBookInfoForCreate() {
        NTLog.debug("PDFActivity", "get book info for create");
        showLoadingDialog();
        bookInfoRequest = new PrisRequestGet<>().withWrapped(bookId)
                .setConverter(new BaseConverter<ResponseEntity, BookInfoData>() {
            @Override
            public BookInfoData convert(ResponseEntity responseEntity) {
                JSONObject json = responseEntity.getJsonObject();
                BookInfoData bookInfoData = null;
                if (json != null) {
                    JSONObject jData = json.optJSONObject("data");
                    if (jData != null) {
                        JSONObject refObj = jData.optJSONObject("book");
                        if (refObj != null) {
                            PBookInfo bookInfo = new PBookInfo(refObj);
                            bookInfoData = DataConvertManager.getInstance().toBookInfoData(bookInfo);
                            // A record that cannot be stored raises ConvertException instead of
                            // being returned.
                            if (!ManagerBookInfo.addBookInfo(ContextUtil.getContext(),
                                    bookInfoData, PRISService.getInstance().getAccountId())) {
                                throw ConvertException.of("");
                            }
                        }
                    }
                }
                return bookInfoData;
            }
        }).execute(new BaseCallBack<BookInfoData>() {
            @Override
            public void onSuccess(BookInfoData object) {
                NTLog.debug("PDFActivity", "get book info for create success");
                // The user may have left while the request ran.
                if (finishing)
                    return;

                bookEntity = DataConvertManager.getInstance().toBookEntity(object);
                // Shelf membership is looked up locally rather than taken from the server data.
                bookEntity.setSubscribed(ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook(bookEntity.getBookId()));
                String mime = bookEntity.getMime();
                String subMime = bookEntity.getSubMime();
                // When bookEntity.getOnline() is true, the mime type is forced to "application/prismag".
                // The extension type is BookExtType.SPECIAL for getBookType() == -1 and BookExtType.NORMAL otherwise.
                if (bookEntity.getOnline()) {
                    mime = "application/prismag";
                }
                mimeType = MimeType.parse(mime);
                subMimeType = MimeType.parse(subMime);
                extType = BookExtType.NORMAL;
                if (bookEntity.getBookType() == -1) {
                    extType = BookExtType.SPECIAL;
                }
                dismissLoadingDialog();
                initBook();
                // onResume returned early while bookEntity was null, so the battery receiver and
                // timers it normally starts are started here instead.
                if (batteryReceiver != null && batteryFilter != null)
                    registerReceiver(batteryReceiver, batteryFilter);
                // Posted to the handler so the ad and timer setup runs after initBook has
                // returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        resumeAdsAndTimers();
                    }
                });
                bookInfoRequest = null;
            }

            @Override
            public void onError(ResponseError error) {
                NTLog.debug("PDFActivity", "get book info for create error");
                if (finishing)
                    return;

                dismissLoadingDialog();
                showErrorDialog(R.string.pdf_open_failed);
                bookInfoRequest = null;
            }
        });
    }

    /**
     * Creates a new dialog only when none is showing, and ignores failures to show it. Every call
     * schedules openTimeoutRunnable for 8000 ms; dismissLoadingDialog removes all pending posts of
     * it.
     */
    public void showLoadingDialog() {
        try {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = CustomProgressDialog.createDialog(PDFActivity.this);
                loadingDialog.setMessage(getString(R.string.loading_book_now));
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        } catch (Exception e) {
        }
        handler.postDelayed(openTimeoutRunnable, 8000);

    }
    /**
     * If the loading dialog is still up after 8 s, it is replaced by the open-failed dialog, whose
     * OK leaves the reader.
     */
    Runnable openTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
                showErrorDialog(R.string.book_open_fail);
            }
        }
    };
    /**
     * Cancels the timeout first so a dismissed dialog cannot later trigger the failure dialog.
     */
    public void dismissLoadingDialog() {
        handler.removeCallbacks(openTimeoutRunnable);
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the cloud reading progress once, and only with sync enabled, for non-local books on
     * the shelf. The answer arrives in socialCallback.onDataLoaded, matched by syncRequestId.
     */
    public void checkSocialSync() {
        if (PRISActivitySetting.isSyncEnabled(this) && bookEntity.getBookType() != -1 && BookModel.getInstance().isSubscribed() && !syncTriggered) {
            syncTriggered = true;
            syncRequestId = SocialService.syncReadProgress(bookEntity.getBookId(), null, null, BookModel.getInstance().getSubscribeBookPath(),
                    !TextUtils.isEmpty(bookEntity.getTheme()), BookModel.getInstance().getContentMimeType(), BookModel.getInstance().getResourceMimeType(), BookModel.getInstance().getExtType());
        }
    }

    /**
     * Acts only on rotations requested by toggleOrientation. Leaving landscape list mode switches
     * to the paged reader and offers the portrait reflow guide. Leaving the paged reader switches
     * to the image list. Reflow waits 1000 ms, then refreshes the display metrics and restarts for
     * the new size.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        if (orientationChanging) {
            super.onConfigurationChanged(config);
            if (viewMode == 0) {
                switchToPdfView();
                showReflowGuide(true);
            } else if (viewMode == 2) {
                switchToComicView();
            } else if (viewMode == 1) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restoreViewAfterReflow();
                        if (reflowView != null) {
                            reflowView.restartReflow();
                        }
                    }
                }, 1000);
            }

            // Reset here so a rotation not started from the toolbar leaves the current view
            // untouched.
            orientationChanging = false;
        } else {
            super.onConfigurationChanged(config);

        }
    }

    /**
     * Jumps through setTargetPage, so the catalog is downloaded and the document reloaded before
     * the saved page is shown.
     */
    public void openSavedPage() {
        setTargetPage(BookModel.getInstance().getBookState());
    }

    /**
     * A requested dialog takes precedence over the jump; a page of -1 means no jump.
     */
    public void onBuyOrGoto(boolean showDailog, int gotoPage) {
        if (showDailog) {
            showBuyDialog();
        } else if (gotoPage != -1) {
            goToPage(gotoPage);
        }
    }

    /**
     * tabType is kept for the outline view even when the rest of the intent is ignored. A
     * tocFinish intent returns before setIntent, so getIntent keeps the previous one. Otherwise
     * the intent asks to restore the saved page, to buy, or to jump to its page extra.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NTLog.debug("PDFActivity", "onNewIntent");
        if (toolbarVisible) {
            hideToolbar();
        }

        tabType = intent.getIntExtra("tabtype", 0);
        String type = intent.getStringExtra("type");
        if (type != null && type.equalsIgnoreCase("tocFinish")) {
            return;
        }
        setIntent(intent);
        if (type != null && type.equalsIgnoreCase("unprocessed")) {
            openSavedPage();
        } else if (intent.getBooleanExtra("needBuy", false)) {
            showBuyDialog();
        } else {
            int gotoPage = intent.getIntExtra("page", -1);
            if (gotoPage != -1) {
                goToPage(gotoPage);
            }
        }
    }

    /**
     * Reopens the file after the catalog or a purchase changed it, repeating the password and page
     * checks. It then rebuilds the view for the current mode at the stored page; callers follow it
     * with goToPage.
     */
    private void reloadDocument() {
        BookModel.applySubscribe(bookEntity.toSubscribe());
        if (pdfCore != null) {
            pdfCore.onDestroy();
            pdfCore = null;
        }

        pdfCore = openPdfFile(BookModel.getInstance().getSubscribeBookPath());
        SearchTaskResult.setCurrent(null);

        if (pdfCore == null) {
            showErrorDialog(R.string.pdf_open_failed);
            return;
        }

        if (pdfCore.needsPassword()) {
            String password = "";
            BookState bookState = ManagerBook.getBookState(this, PRISService.getInstance().getAccountId(), BookModel.getInstance().getBookId());
            if (bookState != null && bookState.cipher != null && bookState.cipher.length() > 0 && bookState.nonce != null &&
                    bookState.nonce.length() > 0) {
                password = ManagerBook.decryptWithKey(bookState.cipher, BookModel.getInstance().getBookId(), bookState.nonce);
            }
            if (password == null || password.length() == 0 || !pdfCore.authenticatePassword(password)) {
                showPasswordDialog(true);
                return;
            }
        }

        if (pdfCore.countPages() <= 0) {
            showErrorDialog(R.string.pdf_open_failed);
            return;
        }

        if (pdfCore.hasOutline()) {
            OutlineItem outline[] = pdfCore.getOutline();
            OutlineActivityData.getInstance().outlineItems = outline;
        }

        BookState bookState = ManagerBook.getBookState(this, PRISService.getInstance().getAccountId(), BookModel.getInstance().getBookId());
        int startPage = 0;
        // The stored index is used only when chapterId is non-empty, matching setupViews.
        if (bookState != null && bookState.chapterId != null && bookState.chapterId.length() > 0) {
            startPage = bookState.chapterIndex;
        }
        // removeAllViews also drops pageTimeView, so list mode adds a new one.
        contentLayout.removeAllViews();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (viewMode == 0) {
            comicListView = createComicListView();
            contentLayout.addView(comicListView, lp);
            comicListView.setSelection(startPage);
            addPageTimeView();
            updatePageTimeText(startPage);
        } else if (viewMode == 2) {
            pdfReaderView = createPdfReaderView();
            contentLayout.addView(pdfReaderView, lp);
            pdfReaderView.setDisplayedViewIndex(startPage);
        } else if (viewMode == 1) {
            reflowView = createReflowView();
            reflowView.setCurrentIndex(startPage);
            contentLayout.addView(reflowView, lp);
        }
        checkSocialSync();
    }

    /**
     * Keeps the screen on when the reading-lightness setting is enabled, and schedules
     * hideFlagRunnable to drop the flag after 10 × 60 × 1000 = 600000 ms. onTouchDown restarts
     * that countdown.
     */
    private void setupWindowFlags() {
        boolean applied = false;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        keepScreenSetting = PRISActivitySetting.isReadingLightnessEnabled(this);
        if (keepScreenSetting) {
            lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            keepScreenApplied = true;
            applied = true;
        }

        if (applied) {
            getWindow().setAttributes(lp);
            handler.postDelayed(hideFlagRunnable, 10 * 60 * 1000);
        }
    }

    /**
     * Cannot be cancelled or dismissed by touching outside; its only button leaves the reader
     * through exitReader.
     */
    private void showErrorDialog(int resId) {

        CustomAlertDialog dialog = new CustomAlertDialog(this, -1, R.string.main_shortcut_title,
                resId, R.string.bt_ok, -1, false, new CustomAlertDialog.DialogListener() {
            @Override
            public void onResult(int which, int state, boolean cancel) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    exitReader();
                }
            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    private EditText passwordInput;
    private AlertDialog.Builder passwordDialogBuilder;

    /**
     * Builds a fresh input and dialog each time; first picks the initial title or the retry title.
     * A wrong password opens another prompt. A correct one continues exactly as openDocument does
     * after authentication, and cancel leaves the reader.
     */
    public void showPasswordDialog(boolean first) {
        passwordInput = new EditText(this);
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());

        passwordDialogBuilder = new AlertDialog.Builder(this);

        AlertDialog alert = passwordDialogBuilder.create();
        alert.setTitle(first ? R.string.pdf_enter_password : R.string.pdf_enter_password_again);
        alert.setView(passwordInput);
        alert.setCancelable(false);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.bt_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (pdfCore.authenticatePassword(passwordInput.getText().toString())) {
                            if (pdfCore.countPages() <= 0) {
                                showErrorDialog(R.string.pdf_open_failed);
                            } else {
                                if (pdfCore.hasOutline()) {
                                    OutlineItem outline[] = pdfCore.getOutline();
                                    OutlineActivityData.getInstance().outlineItems = outline;
                                }
                                setupViews();
                                showFirstGuide();
                                checkSocialSync();
                            }
                        } else {
                            showPasswordDialog(false);
                        }
                    }
                });
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitReader();
                    }
                });
        alert.show();
    }

    private enum LinkState {
        DEFAULT,
        HIGHLIGHT,
        INHIBIT
    }

    /**
     * Black view stacked above everything else. setBackgroundAlpha sets its alpha from brightness,
     * so it darkens the whole screen.
     */
    private View blackOverlay;

    /**
     * Builds the screen from the stored BookState. Stored modes 0, 1 and 2 map directly, 3 means
     * reflow in landscape, and a missing state means list mode. Any other stored value leaves
     * viewMode at -1 and adds no content view.
     */
    public void setupViews() {
        BookState bookState = ManagerBook.getBookState(this, PRISService.getInstance().getAccountId(), BookModel.getInstance().getBookId());
        int startPage = 0;
        if (bookState != null && bookState.chapterId != null && bookState.chapterId.length() > 0) {
            startPage = bookState.chapterIndex;
        }
        boolean fullReflow = false;
        if (bookState != null) {
            if (bookState.viewMode == 0) {
                viewMode = 0;
            } else if (bookState.viewMode == 1) {
                viewMode = 1;
            } else if (bookState.viewMode == 2) {
                viewMode = 2;
            } else if (bookState.viewMode == 3) {
                viewMode = 1;
                fullReflow = true;
            }
        } else {
            viewMode = 0;
        }

        if (bookState != null) {
            // The crop setting is a comma-separated ratio string kept in BookState.cutParam.
            tailorSetting = bookState.cutParam;
        }
        if (TextUtils.isEmpty(tailorSetting)) {
            tailorSetting = "";
        }
        // An empty string splits into one token, which gives an empty ratio array.
        parseTailorRatios();
        shareMenu = new ShareListsMenu(this);
        blackOverlay = new View(this);
        blackOverlay.setBackgroundColor(Color.BLACK);

        initToolbar();
        bindToolbarListeners();

        contentLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // A SurfaceView is added and then removed as soon as it has been laid out with a height
        // above zero, checked every 100 ms.
        surfaceView = new SurfaceView(this);
        contentLayout.addView(surfaceView, lp);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (surfaceView.getHeight() > 0) {
                    contentLayout.removeView(surfaceView);
                    surfaceView = null;
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);

        if (viewMode == 0) {
            // List mode is landscape only; the rotate button then offers portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ((TextView)rotateBtn.findViewById(R.id.tv_rotate)).setText(R.string.bookitem_setpro);
            comicListView = createComicListView();
            comicListView.setSelection(startPage);
            contentLayout.addView(comicListView, lp);
            addPageTimeView();
            updatePageTimeText(startPage);
        } else if (viewMode == 2) {
            ((TextView)rotateBtn.findViewById(R.id.tv_rotate)).setText(R.string.bookitem_setland);
            pdfReaderView = createPdfReaderView();
            contentLayout.addView(pdfReaderView, lp);
            pdfReaderView.setDisplayedViewIndex(startPage);
        } else if (viewMode == 1) {
            if (fullReflow) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                ((TextView)rotateBtn.findViewById(R.id.tv_rotate)).setText(R.string.bookitem_setpro);
            } else {
                ((TextView)rotateBtn.findViewById(R.id.tv_rotate)).setText(R.string.bookitem_setland);
            }
            reflowView = createReflowView();
            reflowView.setCurrentIndex(startPage);
            contentLayout.addView(reflowView, lp);
        }
        // updateNightModeIcons sets the dot visibility first, and the dot is then hidden again for
        // modes 0 and 1, so this order matters.
        updateToolbarForMode(viewMode);
        updateShortcutVisibility(bookEntity.getSubscribed());
        updateNightModeIcons();
        if (viewMode == 0 || viewMode == 1) {
            dotImage.setVisibility(View.GONE);
        }

        // Children are added bottom to top: content, toolbar overlay, then the black dimming view,
        // which therefore also dims the toolbar.
        rootLayout = new ReadRelativeLayout(this);
        rootLayout.setOnActionListener(this);
        rootLayout.addView(contentLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        rootLayout.addView(toolbarView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        if (PRISActivitySetting.isNightModeEnabled((Context) this)) {
            rootLayout.setBackgroundResource(R.color.book_main_background_black);
        } else {
            rootLayout.setBackgroundResource(R.color.book_main_background);
        }
        rootLayout.addView(blackOverlay, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        setContentView(rootLayout);
        // Created after setContentView because it looks up its stub in the new content.
        easyEyePrompt = new EasyEyePromptViewControl(PDFActivity.this, handler, (ViewStub) findViewById(R.id.viewStub_easyeye_view));
        easyEyePrompt.startCheck();

    }
    /**
     * Maps brightness 0..100 to overlay alpha. Brightness 100 gives 255 - 255 = 0 (no dimming), 50
     * gives 255 - (int)(25 + 115) = 115, and 0 gives 255 - 25 = 230.
     */
    private void setBackgroundAlpha(int brightness) {
        float alpha = 255 - (int)(25 + brightness / 100.0f * (255 - 25));
        blackOverlay.getBackground().setAlpha((int) alpha);
    }

    public void updateShortcutVisibility(boolean isBookShelf) {
        createShortcutLayout.setVisibility(View.GONE);
        createShortcutLine.setVisibility(View.GONE);
    }

    /**
     * Shows the tailor hint dots while PrefConfig.isNeedShowPdfTailor is set, and otherwise the
     * plain arrow. Clicking the tailor entry clears that flag and calls this method again.
     */
    public void updateNightModeIcons() {
        if (PrefConfig.isNeedShowPdfTailor()) {
            dotImage.setVisibility(View.VISIBLE);
            tailorDot.setVisibility(View.VISIBLE);
            tailorRightArrow.setVisibility(View.GONE);
        } else {
            dotImage.setVisibility(View.GONE);
            tailorDot.setVisibility(View.GONE);
            tailorRightArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reflow shows the exit label and the settings button; the other modes show the reflow label
     * and the brightness button. Cropping is offered only in the paged reader.
     */
    private void updateToolbarForMode(int viewMode) {
        if (viewMode == 0 || viewMode == 2) {
            ((TextView)reflowBtn.findViewById(R.id.tv_reflow)).setText(R.string.pdf_reflow);
            setBtn.setVisibility(View.GONE);
            brightnessBtn.setVisibility(View.VISIBLE);
        } else if (viewMode == 1) {
            ((TextView)reflowBtn.findViewById(R.id.tv_reflow)).setText(R.string.quit_pdf_reflow);
            setBtn.setVisibility(View.VISIBLE);
            brightnessBtn.setVisibility(View.GONE);
        }

        if (viewMode == 2) {
            tailorLayout.setVisibility(View.VISIBLE);
            tailorLine.setVisibility(View.VISIBLE);
        } else if (viewMode == 0 || viewMode == 1) {
            tailorLayout.setVisibility(View.GONE);
            tailorLine.setVisibility(View.GONE);
        }
    }

    /**
     * Subclasses PDFReaderView to route taps, scaling and the page lifecycle back here, then sets
     * the page adapter. A level-2 VIP book that is not paid gets an adapter with the buy page
     * enabled, which matches the extra page counted by getPageCount.
     */
    private PDFReaderView createPdfReaderView() {
        pdfReaderView = new PDFReaderView(this) {
            // True from the start of a pinch until the next ACTION_DOWN, so a pinch does not also
            // toggle or hide the toolbar.
            private boolean scaling;

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The left quarter goes back, the right quarter goes forward, and the middle
                // toggles the toolbar. For a 1080 px wide view that means below 270 px, above 810
                // px, and everything between.
                if (e.getX() < super.getWidth() / 4) {
                    if (toolbarVisible) {
                        hideToolbar();
                    }
                    super.moveToPrevious();
                } else if (e.getX() > super.getWidth() * 3 / 4) {
                    if (toolbarVisible) {
                        hideToolbar();
                    }
                    super.moveToNext();
                } else {
                    if (!scaling) {
                        if (PDFActivity.this.result != LinkState.INHIBIT && pdfReaderView != null) {
                            View displayedView = pdfReaderView.getDisplayedView();
                            if (displayedView instanceof PDFPageView) {
                                // taps on page links are not handled
                            }
                        }
                        if (!toolbarVisible) {
                            showToolbar();
                        } else {
                            hideToolbar();
                        }
                    }
                }
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                             final float velocityY) {
                // Scrolling hides the toolbar unless the gesture is a pinch.
                if (!scaling) hideToolbar();
                return super.onScroll(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                return super.onScaleBegin(detector);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    scaling = false;
                }
                return super.onTouchEvent(event);
            }

            // Gives a page its highlight boxes only when it is the page of the current search
            // result, and otherwise clears them.
            @Override
            protected void onChildSetup(final int page, final View v) {
                if (SearchTaskResult.getCurrent() != null &&
                        SearchTaskResult.getCurrent().pageNumber == page) {
                    if (v instanceof PageView) {
                        ((PageView) v).setSearchBoxes(SearchTaskResult.getCurrent().highlightRects);
                    }
                } else {
                    if (v instanceof PageView) {
                        ((PageView) v).setSearchBoxes(null);
                    }
                }
                if (v instanceof PageView) {
                    ((PageView) v).setLinkHighlighting(PDFActivity.this.result == LinkState.HIGHLIGHT);
                }
            }

            // Drops the search result and redraws the pages when the result's page differs from
            // the page being left.
            @Override
            protected void onMoveToChild(final int oldPage) {
                if (pdfCore != null && SearchTaskResult.getCurrent() != null &&
                        SearchTaskResult.getCurrent().pageNumber != oldPage) {
                    SearchTaskResult.setCurrent(null);
                    if (pdfReaderView != null) {
                        pdfReaderView.resetupChildren();
                    }
                }
            }

            // Settled pages refresh their detail patch, unsettled ones clear it, and unused ones
            // reset.
            @Override
            protected void onSettle(final View v) {
                if (v instanceof PageView) {
                    ((PageView) v).refreshPatch();
                }
            }

            @Override
            protected void onUnsettle(final View v) {
                if (v instanceof PageView) {
                    ((PageView) v).clearPatch();
                }
            }

            @Override
            protected void onNotInUse(final View v) {
                if (v instanceof PageView) {
                    ((PageView) v).reset();
                }
            }
        };
        if (pdfReaderView != null) {
            pdfReaderView.setOnTurnPageLimitListener(this);
            pdfReaderView.setBackgroundColor(Color.WHITE);
            if (bookEntity.getVipLevel() == 2 && !bookEntity.getPayment()) {
                pdfReaderView.setAdapter(new PDFPageAdapter(this, pdfCore, true, BookModel.getInstance().getTitle(), pdfPageBuyListener));
            } else {
                pdfReaderView.setAdapter(new PDFPageAdapter(this, pdfCore, false, BookModel.getInstance().getTitle(), pdfPageBuyListener));
            }

        }
        return pdfReaderView;
    }

    /**
     * Both buy listeners log the purchase click and start buyBook with entry code 5.
     */
    PDFPageAdapter.OnBuyListener pdfPageBuyListener = new PDFPageAdapter.OnBuyListener() {
        @Override
        public void onBuy() {
            buyType = 5;
            buyBook();
            PrisStatistic.logEvent(4162, bookEntity.getBookId(),
                    null, "BookBody", 0);
        }
    };

    PDFLandAdapter.OnBuyListener pdfLandBuyListener = new PDFLandAdapter.OnBuyListener() {
        @Override
        public void onBuy() {
            buyType = 5;
            buyBook();
            PrisStatistic.logEvent(4162, bookEntity.getBookId(),
                    null, "BookBody", 0);
        }
    };

    /**
     * Remembers the page, then either asks for login with request code 101 or opens the purchase
     * page. onActivityResult turns a successful login into loadBookAndJump. A book that
     * BookUtil.isAvailable rejects cannot be bought.
     */
    private void buyBook() {
        pageBeforeBuy = getCurrentPage();
        if (!PRISService.getInstance().isLoggedIn()) {
            LoginCollectionActivity.startForResultAfterConfirm(PDFActivity.this, 5, 101);
        } else {
            if (!com.netease.readbook.model.BookUtil.isAvailable(bookEntity)) {
                ToastUtils.showToast(PDFActivity.this,
                        R.string.this_book_can_not_be_bought);
                return;
            }
            BrowserActivity.startSubscribe(this, bookEntity.toSubscribe(), null, buyType, paymentListener, true);
        }
    }

    /**
     * Null until onCreate or fetchBookInfoForCreate fills it. Most handlers dereference it without
     * a check and rely on it being set.
     */
    BookEntity bookEntity;

    /**
     * Refreshes bookEntity after login, from the local book-info table when present and otherwise
     * from the network behind the loading dialog. reason 101 continues with the purchase.
     */
    private void loadBookAndJump(final int reason) {
        BookInfoData infoData = ManagerBookInfo.getBookInfo(PDFActivity.this, bookEntity.getBookId(), PRISService.getInstance().getAccountId());
        if (infoData != null) {
            applyBookEntity(DataConvertManager.getInstance().toBookEntity(infoData), reason);
        } else {
            showLoadingDialog();
            bookInfoRequest = new PrisRequestGet<>().withWrapped(bookId)
                    .setConverter(new BaseConverter<ResponseEntity, BookInfoData>() {
                @Override
                public BookInfoData convert(ResponseEntity responseEntity) {
                    JSONObject json = responseEntity.getJsonObject();
                    BookInfoData bookInfoData = null;
                    if (json != null) {
                        JSONObject jData = json.optJSONObject("data");
                        if (jData != null) {
                            JSONObject refObj = jData.optJSONObject("book");
                            if (refObj != null) {
                                PBookInfo bookInfo = new PBookInfo(refObj);
                                bookInfoData = DataConvertManager.getInstance().toBookInfoData(bookInfo);
                                if (!ManagerBookInfo.addBookInfo(ContextUtil.getContext(),
                                        bookInfoData, PRISService.getInstance().getAccountId())) {
                                    throw ConvertException.of("");
                                }
                            }
                        }
                    }
                    return bookInfoData;
                }
            }).execute(new BaseCallBack<BookInfoData>() {
                @Override
                public void onSuccess(BookInfoData object) {
                    dismissLoadingDialog();
                    BookEntity bookEntity = DataConvertManager.getInstance().toBookEntity(object);
                    applyBookEntity(bookEntity, reason);
                    bookInfoRequest = null;
                }

                @Override
                public void onError(ResponseError error) {
                    dismissLoadingDialog();
                    showErrorDialog(R.string.error_ui_without_net);
                    bookInfoRequest = null;
                }
            });
        }
    }

    /**
     * Replaces the entity, refreshes shelf state, BookModel, the outline view and the toolbar, and
     * restarts the detail request.
     */
    private void applyBookEntity(BookEntity entity, int reason) {
        bookEntity = entity;
        bookEntity.setSubscribed(ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook(bookEntity.getBookId()));
        BookModel.applySubscribe(bookEntity.toSubscribe());
        outlineView.setBookEntity(bookEntity);
        if (bookEntity.getSubscribed()) {
            updateShortcutVisibility(true);
            setAddShelfVisible(false);
        } else {
            updateShortcutVisibility(false);
            setAddShelfVisible(true);
        }
        fetchBookDetail();
        if (reason == 101) {
            BrowserActivity.startSubscribe(this, bookEntity.toSubscribe(), null, buyType, paymentListener, true);
        }
    }

    /**
     * 102 resumes a book upload after login from the upload popup, 103 enters reflow, and 101
     * resumes a purchase after login. Results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                uploadBook();
            }
        } else if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                enterReflowView();
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                loadBookAndJump(requestCode);
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog and asks the shelf service to add the book.
     * shelfCallback dismisses the dialog through onAddedToShelf or onAddShelfFailed.
     */
    private void addToShelf() {
        loadingDialog = CustomProgressDialog.createDarkDialog(this, true);
        loadingDialog.setMessage(getString(R.string.adding_bookshelf));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        ModuleServiceManager.getInstance().getBookShelfService().addShelfBook(bookEntity.getBookId());
    }

    /**
     * Closes the four toolbar panels: setting, brightness, navigation and more.
     */
    private void hideAllPopups() {
        hideAllAnimatedPanels();
        hideBrightnessPanel();
        hideAddBookshelfGuide();
        hideSettingPanel();
    }

    /**
     * The setting, brightness, navigation and more panels are mutually exclusive: each toggle
     * closes the other three and then flips its own.
     */
    private void toggleSettingPanel() {
        if (navigationLayout.getVisibility() == View.VISIBLE)
            navigationLayout.setVisibility(View.GONE);
        if (moreLayout.getVisibility() == View.VISIBLE)
            moreLayout.setVisibility(View.GONE);
        if (brightnessSetting.getVisibility() == View.VISIBLE)
            brightnessSetting.setVisibility(View.GONE);

        if (bookSetting.getVisibility() == View.VISIBLE) {
            bookSetting.setVisibility(View.GONE);
        } else {
            bookSetting.setVisibility(View.VISIBLE);
        }
    }

    private void toggleBrightnessPanel() {
        if (navigationLayout.getVisibility() == View.VISIBLE)
            navigationLayout.setVisibility(View.GONE);
        if (moreLayout.getVisibility() == View.VISIBLE)
            moreLayout.setVisibility(View.GONE);
        if (bookSetting.getVisibility() == View.VISIBLE)
            bookSetting.setVisibility(View.GONE);

        if (brightnessSetting.getVisibility() == View.VISIBLE) {
            brightnessSetting.setVisibility(View.GONE);
        } else {
            brightnessSetting.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When opening, the slider and page label are synced to the current page. For 120 pages the
     * slider runs 0..119.
     */
    private void toggleNavigation() {
        if (brightnessSetting.getVisibility() == View.VISIBLE)
            brightnessSetting.setVisibility(View.GONE);
        if (moreLayout.getVisibility() == View.VISIBLE)
            moreLayout.setVisibility(View.GONE);
        if (bookSetting.getVisibility() == View.VISIBLE)
            bookSetting.setVisibility(View.GONE);

        if (navigationLayout.getVisibility() == View.VISIBLE) {
            navigationLayout.setVisibility(View.GONE);
        } else {
            navigationLayout.setVisibility(View.VISIBLE);
            int page = getCurrentPage();
            updatePageNumber(page);
            pageSlider.setMax(getPageCount() - 1);
            pageSlider.setProgress(page);
        }
    }
    private void toggleMoreLayout() {
        if (brightnessSetting.getVisibility() == View.VISIBLE)
            brightnessSetting.setVisibility(View.GONE);
        if (navigationLayout.getVisibility() == View.VISIBLE)
            navigationLayout.setVisibility(View.GONE);
        if (bookSetting.getVisibility() == View.VISIBLE)
            bookSetting.setVisibility(View.GONE);

        if (moreLayout.getVisibility() == View.VISIBLE) {
            moreLayout.setVisibility(View.GONE);
        } else {
            moreLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * State is saved only once an entity exists. Reading progress is saved as well.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (bookEntity != null) {
            outState.putString("book_id", bookId);
            outState.putParcelable("book_entity", bookEntity);
            outState.putParcelable("mime_type", mimeType);
            outState.putParcelable("sub_mime_type", subMimeType);
            outState.putString("ext_type", extType);
            outState.putBoolean("is_push", isPush);
        }
        saveReadingState();
    }

    /**
     * While paused, a newer cloud position sets pendingSkipCheck instead of showing the dialog;
     * resumeAdsAndTimers shows it on return.
     */
    private boolean paused = false;
    private boolean pendingSkipCheck = false;

    /**
     * Returns early before the book is loaded, so the unregister here matches the register in
     * onResume or in the book-info callback. Stops timing, cancels a running search, stores and
     * uploads progress, and adds the session to totalReadTime.
     */
    @Override
    protected void onPause() {
        super.onPause();
        NTLog.debug("PDFActivity", "onPause");
        if (bookId == null || bookEntity == null) {
            return;
        }
        if (readBookTime != null) {
            readBookTime.stopTiming();
        }
        paused = true;
        cancelSearch();

        saveReadingState();
        syncBookState();

        if (batteryReceiver != null)
            unregisterReceiver(batteryReceiver);

        totalReadTime += System.currentTimeMillis() - resumeTime;
    }


    /**
     * Search works only in the paged reader. A second request while searching hides the toolbar.
     */
    @Override
    public boolean onSearchRequested() {
        if (viewMode == 2) {
            if (toolbarVisible && searchMode) {
                hideToolbar();
            } else {
                showToolbar();
                enterSearchMode();
            }
        } else if (viewMode == 0 || viewMode == 1) {
            ToastUtils.showToast(this, R.string.book_pdf_search_in_normal_mode);
        }
        return super.onSearchRequested();
    }

    /**
     * The menu call toggles the toolbar. When the toolbar is hidden or searching, it is shown and
     * search is left; otherwise it is hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!toolbarVisible || searchMode) {
            showToolbar();
            exitSearchMode();
        } else {
            hideToolbar();
        }
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    protected void onResume() {
        super.onResume();
        NTLog.debug("PDFActivity", "onResume");

        // Before the book is loaded nothing is registered; fetchBookInfoForCreate does this work
        // later.
        if (bookId == null || bookEntity == null) {
            return;
        }

        if (batteryReceiver != null && batteryFilter != null)
            registerReceiver(batteryReceiver, batteryFilter);

        resumeAdsAndTimers();
    }
    /**
     * Creates the ad control on first use, with a provider that reads the current fields on every
     * call. It then starts reading time, shows a deferred skip dialog and marks the session start.
     */
    private void resumeAdsAndTimers() {
        if (bookPeriodAd == null) {
            bookPeriodAd = new BookPeriodAdControl(new BookPeriodAdControl.ContentProvider() {
                @Override
                public boolean isFinishing() {
                    return finishing;
                }

                @Override
                public View getContentView() {
                    return rootLayout;
                }

                @Override
                public BookEntity getBook() {
                    return bookEntity;
                }

                @Override
                public Activity getActivity() {
                    return PDFActivity.this;
                }
            });
        }
        if (readBookTime == null) {
            readBookTime = new ReadBookTimeControl(readTimeListener);
            readBookTime.startTiming();
        } else if (readBookTime != null) {
            readBookTime.startTiming();
        }
        paused = false;
        if (pendingSkipCheck) {
            pendingSkipCheck = false;
            showSkipDialog();
        }
        resumeTime = System.currentTimeMillis();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        NTLog.debug("PDFActivity", "onDestroy");
        // finishReader already released reflow when finishing, so it is released here only on
        // other destroy paths.
        if (!finishing && viewMode == 1 && reflowView != null) {
            reflowView.release();
        }
        if (pdfCore != null) {
            pdfCore.onDestroy();
            pdfCore = null;
        }
        if (reflowNative != null) {
            reflowNative = null;
        }
        // Logs the read percent as an integer; a stored 0.375 is sent as 37.
        if (bookEntity != null) {
            BookState state = ManagerBook.getBookState(this, PRISService.getInstance().getAccountId(), bookEntity.getBookId());
            if (state != null) {
                PrisStatistic.logEvent(4137, bookEntity.getBookId(), (int) (state.readPercent * 100.0F));
            }
        }

        if (bookInfoRequest != null) {
            bookInfoRequest.cancel();
            bookInfoRequest = null;
        }

        if (subscribeRequest != null) {
            subscribeRequest.cancel();
            subscribeRequest = null;
        }

        // Removes every listener registered in initBook and uploadBook.
        PRISAPI.getInstance().removeCallback(prisCallback);
        SocialService.getInstance().removeCallback(socialCallback);
        SocialService.getInstance().removeProcessListener(syncProcessListener);
        PRISAPI.getInstance().removeProcessListener(catalogProgressListener);
        PRISAPI.getInstance().removeProcessListener(popupProcessListener);
        WXEntryActivity.removeResponseListener(wxListener);
        YXEntryActivity.removeResponseListener(yxListener);
        ShareEntryActivity.removeResponseListener(apListener);
        ModuleServiceManager.getInstance().getBookShelfService().removeShelfCallBackListener(shelfCallback);
        handler.removeCallbacksAndMessages(null);
        if (easyEyePrompt != null) {
            easyEyePrompt.release();
            easyEyePrompt = null;
        }
        if (easyEyeChoose != null) {
            easyEyeChoose.release();
            easyEyeChoose = null;
        }
        if (readBookTime != null) {
            readBookTime.release();
            readBookTime = null;
        }
        if (bookPeriodAd != null) {
            bookPeriodAd.unregister();
            bookPeriodAd = null;
        }
        if (shareMenu != null) {
            shareMenu.release();
        }
    }
    @Override
    public void finish() {
        // A book opened from a push notification returns to its detail screen.
        if (isPush && bookEntity != null) {
            SubsInfoActivity.launch(this, bookEntity.toSubscribe());
        }
        super.finish();
    }

    private boolean isPush;

    /**
     * Uploads progress under the same conditions as checkSocialSync, apart from the once-only
     * flag. Exceptions are printed and ignored.
     */
    private void syncBookState() {
        try {
            if (!PRISActivitySetting.isSyncEnabled(this) || bookEntity.getBookType() == -1 || !BookModel.getInstance().isSubscribed())
                return;
            SocialService.uploadReadProgress(bookEntity.getBookId(), null, BookModel.getInstance().getSubscribeBookPath(), !TextUtils.isEmpty(bookEntity
                    .getTheme()), BookModel.getInstance().getContentMimeType(), BookModel.getInstance().getResourceMimeType(), BookModel.getInstance().getExtType());
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Writes the page, percent, crop setting, view mode and font level into BookState and the
     * shelf progress. It does nothing until finishReader has set pageCountOnClose, or while no
     * content view exists.
     */
    private void saveReadingState() {
        if (pageCountOnClose <= 0) {
            return;
        }
        if (comicListView == null && pdfReaderView == null && reflowView == null) {
            return;
        }
        String userId = PRISService.getInstance().getAccountId();
        String bookId = BookModel.getInstance().getBookId();
        BookState bookState = ManagerBook.getBookState(this, userId, bookId);
        boolean newState = false;
        if (bookState == null) {
            bookState = new BookState();
            bookState.bookUpdatedTime = 0L;
            newState = true;
        }

        int pageCount = pageCountOnClose;
        int page = getCurrentPage();

        // Clamps the extra purchase page to the last real page. With 50 pages, index 50 is saved
        // as 49, giving (49 + 1) / 50 = 1.0 read.
        if (page >= pageCount)
            page = pageCount - 1;
        bookState.chapterIndex = page;
        bookState.chapterId = String.valueOf(bookState.chapterIndex);
        bookState.paragraph = 0;
        bookState.word = 0;
        // This timestamp is what socialCallback compares against the cloud copy.
        bookState.readTime = System.currentTimeMillis();
        bookState.readPercentage = (float) (page + 1) / pageCount;
        bookState.readPercent = bookState.readPercentage;
        bookState.cutParam = tailorSetting;

        if (viewMode == 0) {
            bookState.viewMode = 0;
        } else if (viewMode == 2) {
            bookState.viewMode = 2;
        } else if (viewMode == 1) {
            // Reflow is saved as 3 in landscape and 1 in portrait; setupViews turns these back
            // into reflow with the matching orientation.
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                bookState.viewMode = 3;
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                bookState.viewMode = 1;
            }
        }
        bookState.fontLevel = fontLevel;

        if (newState) {
            ManagerBook.insertBookState(this, userId, bookId, bookState);
        } else {
            ManagerBook.saveBookStateReset(this, userId, bookId, bookState, true);
        }
        // The shelf receives a 1-based page.
        ModuleServiceManager.getInstance().getBookShelfService().updateBookProgressById(bookEntity.getBookId(),
                bookState.chapterIndex + 1, bookState.readPercent);
    }

    /**
     * Menu toggles the toolbar. Back closes, in order, the open popup (which also cancels the
     * download and leaves), the crop view, the outline and the reflow guide, and otherwise leaves
     * the reader. With volume paging on, the volume keys move one page and are consumed; otherwise
     * they fall through.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!toolbarVisible) {
                showToolbar();
            } else {
                hideToolbar();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (openPopup != null && openPopup.isShowing()) {
                dismissOpenPopup();
            } else if (tailorView != null) {
                hideTailorView();
            } else if (outlineView != null && outlineView.getVisibility() == View.VISIBLE) {
                outlineView.close(true);
            } else if (reflowGuideLayout != null && reflowGuideLayout.getVisibility() == View.VISIBLE) {
                reflowGuideLayout.setVisibility(View.GONE);
            } else {
                exitReader();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (volumeKeyPaging) {
                if (viewMode != -1) {
                    int page = getCurrentPage();
                    if (page > 0) {
                        // The slider is moved by one as well, so it stays in step with the page.
                        pageSlider.incrementProgressBy(-1);
                        if (viewMode == 0) {
                            comicListView.setSelection(page - 1);
                            updatePageTimeText(page - 1);
                        } else if (viewMode == 2) {
                            pdfReaderView.moveToPrevious();
                        } else if (viewMode == 1) {
                            reflowView.gotoPage(page - 1);
                        }
                        setMarkVisible(page - 1);
                    } else {
                        onReachFirstPage();
                    }
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (volumeKeyPaging) {
                if (viewMode != -1) {
                    int page = getCurrentPage();
                    // getPageCount includes the purchase page, so the keys can reach it.
                    if (page < getPageCount() - 1) {
                        pageSlider.incrementProgressBy(1);
                        if (viewMode == 0) {
                            comicListView.setSelection(page + 1);
                            updatePageTimeText(page + 1);
                        } else if (viewMode == 2) {
                            pdfReaderView.moveToNext();
                        } else if (viewMode == 1) {
                            reflowView.gotoPage(page + 1);
                        }
                        setMarkVisible(page + 1);
                    } else {
                        onReachLastPage();
                    }
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Also consumes volume key releases when volume paging is on, so the default volume handling
     * does not see them.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (volumeKeyPaging) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (volumeKeyPaging) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * hideAllAnimatedPanels hides the setting panel, hideBrightnessPanel the brightness panel (and
     * resets its button background), hideAddBookshelfGuide the navigation panel, and
     * hideSettingPanel the more panel.
     */
    private void hideAllAnimatedPanels() {
        if (bookSetting.getVisibility() == View.VISIBLE) {
            bookSetting.setVisibility(View.GONE);
        }
    }

    private void hideBrightnessPanel() {
        if (brightnessSetting.getVisibility() == View.VISIBLE) {
            brightnessSetting.setVisibility(View.GONE);
            brightnessBtn.setBackgroundDrawable(null);
        }
    }

    private void hideAddBookshelfGuide() {
        if (navigationLayout.getVisibility() == View.VISIBLE) {
            navigationLayout.setVisibility(View.GONE);
        }
    }

    private void hideSettingPanel() {
        if (moreLayout.getVisibility() == View.VISIBLE) {
            moreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up a bookmark with this page as both chapter id and index and zero offsets, which is
     * how markNoIv stores one, and shows the matching icon.
     */
    void setMarkVisible(int page) {
        boolean exist = ManagerBook.hasBookmarkInRange(PDFActivity.this, PRISService.getInstance().getAccountId(),
                BookModel.getInstance().getBookId(), String.valueOf(page), page, 0, 0, 0, 0);
        if (exist) {
            markYesIv.setVisibility(View.VISIBLE);
            markNoIv.setVisibility(View.GONE);
        } else {
            markYesIv.setVisibility(View.GONE);
            markNoIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs an open document. The top bar slides down from its own height, bookTmpBar slides in
     * from the right edge and the bottom bar slides up, each over 200 ms. In search mode the
     * keyboard is raised first.
     */
    public void showToolbar() {
        if (pdfCore == null) {
            return;
        }
        if (toolbarVisible) {
            return;
        }
        toolbarVisible = true;

        // Captured before the animations, so the bookmark icon set when the bottom bar appears
        // matches the page at the time of the call.
        final int currentPage = getCurrentPage();
        if (searchMode) {
            searchEdit.requestFocus();
            showKeyboard();
        }
        hideAllPopups();

        Animation anim = new TranslateAnimation(0, 0, -topSwitcher.getHeight(), 0);
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                topSwitcher.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        topSwitcher.startAnimation(anim);


        Animation animtation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f);
        animtation.setDuration(200);
        animtation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bookTmpBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        bookTmpBar.startAnimation(animtation);


        anim = new TranslateAnimation(0, 0, bottomBar.getHeight(), 0);
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bottomBar.setVisibility(View.VISIBLE);
                setMarkVisible(currentPage);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
             pageNumberText.setVisibility(View.VISIBLE);
            }
        });
        bottomBar.startAnimation(anim);

    }
    /**
     * Mirror of showToolbar: the bars slide out over 200 ms and become INVISIBLE when each
     * animation ends. The keyboard is hidden first.
     */
    public void hideToolbar() {
        if (!toolbarVisible) {
            return;
        }

        toolbarVisible = false;
        hideKeyboard();
        Animation anim = new TranslateAnimation(0, 0, 0, -topSwitcher.getHeight());
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topSwitcher.setVisibility(View.INVISIBLE);
            }
        });
        topSwitcher.startAnimation(anim);

        Animation animtation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        animtation.setDuration(200);
        animtation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bookTmpBar.setVisibility(View.INVISIBLE);
            }
        });
        bookTmpBar.startAnimation(animtation);

        anim = new TranslateAnimation(0, 0, 0, bottomBar.getHeight());
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                pageNumberText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomBar.setVisibility(View.INVISIBLE);
            }
        });
        bottomBar.startAnimation(anim);

    }

    /**
     * Replaces the bottom settings row with the search bar and focuses the search field.
     */
    void enterSearchMode() {
        if (searchMode) {
            return;
        }

        searchMode = true;
        searchEdit.requestFocus();
        showKeyboard();
        setPanel.setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the search result and redraws the reader pages so the highlights disappear.
     */
    void exitSearchMode() {
        if (!searchMode) {
            return;
        }

        searchMode = false;
        hideKeyboard();
        setPanel.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
        SearchTaskResult.setCurrent(null);
        pdfReaderView.resetupChildren();
    }

    /**
     * Shows a 1-based page over the total: index 4 of 30 pages reads 5/30.
     */
    void updatePageNumber(int pageIndex) {
        if (pdfCore != null)
            pageNumberText.setText(String.format("%d/%d", pageIndex + 1, getPageCount()));
    }

    /**
     * Inflates the toolbar overlay and looks up its views. The toolbar starts visible, and the
     * outline view gets the book and this activity.
     */
    void initToolbar() {
        toolbarView = getLayoutInflater().inflate(R.layout.pdf_toolbar, null);
        navigationLayout = (LinearLayout)toolbarView.findViewById(R.id.navigation);
        moreLayout = (LinearLayout)toolbarView.findViewById(R.id.pdf_more);
        bottomBar = (LinearLayout)toolbarView.findViewById(R.id.bottomBar);
        setPanel = toolbarView.findViewById(R.id.relativeLayout_bottom_set);
        searchBar = (RelativeLayout)toolbarView.findViewById(R.id.bottom_search_bar);
        pageSlider = (SeekBar)toolbarView.findViewById(R.id.pageSlider);
        prePageBtn = (ImageView)toolbarView.findViewById(R.id.pre_page);
        nextPageBtn = (ImageView)toolbarView.findViewById(R.id.next_page);
        pageNumberText = (TextView)toolbarView.findViewById(R.id.pageNumber);

        detailLayout = toolbarView.findViewById(R.id.relativeLayout_detail);
        detailText = (TextView)toolbarView.findViewById(R.id.textView_detail);

        tailorLayout = toolbarView.findViewById(R.id.relativeLayout_tailor);
        tailorLine = toolbarView.findViewById(R.id.view_tailor_line);
        tailorRightArrow = (ImageView)toolbarView.findViewById(R.id.imageView_tailor_right_arrow);
        tailorDot = (ImageView)toolbarView.findViewById(R.id.imageView_tailor_dot);
        shareLayout = toolbarView.findViewById(R.id.relativeLayout_share);
        shareLine = toolbarView.findViewById(R.id.sub_menu_line_share);
        searchLayout = toolbarView.findViewById(R.id.relativeLayout_search);

        easyEyeChooseLayout = toolbarView.findViewById(R.id.relativeLayout_easyeye_choose);
        easyEyeChooseImg = (ImageView)toolbarView.findViewById(R.id.sub_menu_easyeye_choose_img);
        downloadProgress = (ProgressBar)moreLayout.findViewById(R.id.progressBar_downloading);
        installEasyEyeBtn = (Button)moreLayout.findViewById(R.id.button_install_easyeye);

        tocBtn = toolbarView.findViewById(R.id.toc_btn);
        reflowBtn = toolbarView.findViewById(R.id.reflow_btn);
        rotateBtn = toolbarView.findViewById(R.id.rotate_btn);
        setBtn = toolbarView.findViewById(R.id.set_btn);
        pageBtn = toolbarView.findViewById(R.id.page_btn);
        backBtn = (ImageView)toolbarView.findViewById(R.id.back_btn);

        bookTmpBar = toolbarView.findViewById(R.id.book_tmp_bar);
        addBookshelfText = (TextView)toolbarView.findViewById(R.id.add_bookshelf);
        addBookshelfText.setVisibility(View.GONE);
        synchronizeText = (TextView)toolbarView.findViewById(R.id.imageView_synchronize);

        createShortcutLine = toolbarView.findViewById(R.id.sub_menu_view_line_create_shortcut);
        createShortcutLayout = toolbarView.findViewById(R.id.relativeLayout_create_shortcut);

        brightnessBtn = toolbarView.findViewById(R.id.brightness_btn);

        titleText = (TextView)toolbarView.findViewById(R.id.pdf_title_txt);
        markYesIv = (ImageView)toolbarView.findViewById(R.id.mark_yes_iv);
        markNoIv = (ImageView)toolbarView.findViewById(R.id.mark_no_iv);

        topSwitcher = (ViewSwitcher)toolbarView.findViewById(R.id.switcher);
        searchExitBtn = (ImageView)toolbarView.findViewById(R.id.pdf_search_exit);
        searchBackBtn = (ImageView)toolbarView.findViewById(R.id.pdf_search_back);
        searchForwardBtn = (ImageView)toolbarView.findViewById(R.id.pdf_search_forward);
        searchEdit = (EditText)toolbarView.findViewById(R.id.pdf_search_edit);
        searchCloseBtn = (ImageView)toolbarView.findViewById(R.id.pdf_search_close);

        bookSetting = toolbarView.findViewById(R.id.book_setting);
        brightnessSetting = toolbarView.findViewById(R.id.pdf_brightness_setting);
        moreBtnLayout = toolbarView.findViewById(R.id.linearLayout_more);
        dotImage = (ImageView)toolbarView.findViewById(R.id.imageView_dot);

        wordSmallerBtn = (TextView)bookSetting.findViewById(R.id.button_word_size_smaller);
        wordBiggerBtn = (TextView)bookSetting.findViewById(R.id.button_word_size_bigger);
        pageTurnSetting = bookSetting.findViewById(R.id.pageTurn_setting);
        bookBrightnessSeek = (SeekBar)bookSetting.findViewById(R.id.book_brightness_seekbar);

        brightnessSeek = (SeekBar)brightnessSetting.findViewById(R.id.pdf_brightness_seekbar);

        darkenBtn = (ImageView)brightnessSetting.findViewById(R.id.pdf_darken);
        lightenBtn = (ImageView)brightnessSetting.findViewById(R.id.pdf_lighten);

        toolbarVisible = true;
        if (bookEntity != null) {
            setTitle(bookEntity.getTitle());
        }
        topSwitcher.setVisibility(View.VISIBLE);
        bookTmpBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);

        outlineView = (PDFOutlineView)toolbarView.findViewById(R.id.pdf_toc_view);
        outlineView.setBookEntity(bookEntity);
        outlineView.setActivity(this);
    }

    /**
     * Titles longer than 12 characters keep the first 11 and get "...", so a 15-character title
     * becomes 14 characters.
     */
    public void setTitle(String title) {
            int length = 12;
            if (!TextUtils.isEmpty(title)) {
                if (title.length() > length) {
                    title = title.substring(0, length - 1) + "...";
                }
                if (titleText.getText() != title) {
                    titleText.setText(title);
                }
            }
    }

    /**
     * Wires every toolbar control. The page slider jumps only when released, while its label
     * follows live. Sharing is hidden for book types -1 and 2, and both brightness bars start from
     * the saved value 0..100.
     */
    private void bindToolbarListeners() {
        // 翻页
        pageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = seekBar.getProgress();
                // Each mode skips the jump if the slider already matches the current page.
                if (viewMode == 0) {
                    if (value == comicListView.getFirstVisiblePosition()) {
                        return;
                    }
                    comicListView.setSelection(value);
                    updatePageTimeText(value);
                    setMarkVisible(value);
                } else if (viewMode == 2) {
                    if (value == pdfReaderView.getDisplayedViewIndex()) return;
                    pdfReaderView.setDisplayedViewIndex(value);
                    setMarkVisible(value);
                } else if (viewMode == 1) {
                    if (value == reflowView.getCurrentIndex()) return;
                    reflowView.gotoPage(value);
                    setMarkVisible(value);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                hideBrightnessPanel();
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updatePageNumber(progress);
            }
        });
        pageSlider.setOnTouchListener(touchListener);
        prePageBtn.setOnClickListener(clickListener);
        nextPageBtn.setOnClickListener(clickListener);
        reflowBtn.setOnClickListener(clickListener);
        pageBtn.setOnClickListener(clickListener);
        setBtn.setOnClickListener(clickListener);
        rotateBtn.setOnClickListener(clickListener);
        tailorLayout.setOnClickListener(clickListener);

        // Book types -1 and 2 have no share entry.
        if (bookEntity.getBookType() == -1 || bookEntity.getBookType() == 2) {
            shareLine.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
        } else {
            shareLine.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.VISIBLE);
            shareLayout.setOnClickListener(clickListener);
        }

        searchLayout.setOnClickListener(clickListener);

        detailLayout.setOnClickListener(clickListener);

        easyEyeChoose = new EasyEyeChooseViewControl(PDFActivity.this, easyEyeChooseLayout, easyEyeChooseImg, null, downloadProgress, installEasyEyeBtn, false);
        wordSmallerBtn.setOnClickListener(clickListener);
        wordBiggerBtn.setOnClickListener(clickListener);

        // The search arrows stay disabled until the field has text.
        searchBackBtn.setEnabled(false);
        searchForwardBtn.setEnabled(false);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean enabled = s.toString().length() > 0;
                searchBackBtn.setEnabled(enabled);
                searchForwardBtn.setEnabled(enabled);
                // Editing the text invalidates a result found for different text and removes its
                // highlights.
                if (SearchTaskResult.getCurrent() != null &&
                        !searchEdit.getText().toString().equals(SearchTaskResult.getCurrent().text)) {
                    SearchTaskResult.setCurrent(null);
                    pdfReaderView.resetupChildren();
                }

            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the IME done action and Enter search forward.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchText(1);
                }
                return false;
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    searchText(1);
                }
                return false;
            }
        });

        setupPageTurnSetting(pageTurnSetting);
        searchBackBtn.setOnClickListener(clickListener);
        searchForwardBtn.setOnClickListener(clickListener);
        searchCloseBtn.setOnClickListener(clickListener);
        searchExitBtn.setOnClickListener(clickListener);
        addBookshelfText.setOnClickListener(clickListener);
        if (!BookModel.getInstance().isSubscribed()) {
            addBookshelfText.setVisibility(View.VISIBLE);
        }
        backBtn.setOnClickListener(clickListener);
        brightnessBtn.setOnClickListener(clickListener);

        // Applies the stored brightness to both seek bars and the overlay before the listeners are
        // attached.
        syncBrightnessFromPrefs();

        int brightness = PRISActivityBookSetting.getHighLight(this);

        brightnessSeek.setMax(100);
        brightnessSeek.setProgress(brightness);
        brightnessSeek.setOnSeekBarChangeListener(seekListener);

        bookBrightnessSeek.setMax(100);
        bookBrightnessSeek.setProgress(brightness);
        bookBrightnessSeek.setOnSeekBarChangeListener(seekListener);

        darkenBtn.setOnClickListener(clickListener);
        darkenBtn.setOnLongClickListener(longClickListener);
        darkenBtn.setOnTouchListener(touchListener);
        lightenBtn.setOnClickListener(clickListener);
        lightenBtn.setOnLongClickListener(longClickListener);
        lightenBtn.setOnTouchListener(touchListener);

        synchronizeText.setOnClickListener(clickListener);
        markYesIv.setOnClickListener(clickListener);
        markNoIv.setOnClickListener(clickListener);
        moreBtnLayout.setOnClickListener(clickListener);

        // The upload entry appears when BookModel.getInstance().isLocalBook() holds, ManagerBook.b has no record for
        // the book, and either PrefConfig.isFirstBookUploadSize() is set or the file is within
        // SynchronizeLocalBookToCloudActivity.sizeLimit.
        if (BookModel.getInstance().isLocalBook() && !ManagerBook.isUploadActive(BookModel.getInstance().getBookId())) {
            if (PrefConfig.isFirstBookUploadSize() || getBookFileSize(bookEntity) <= SynchronizeLocalBookToCloudActivity.sizeLimit) {
                synchronizeText.setVisibility(View.VISIBLE);
                SocialService.requestBookCapacity();
            } else {
                synchronizeText.setVisibility(View.GONE);
            }
        } else {
            synchronizeText.setVisibility(View.GONE);
        }
        tocBtn.setOnClickListener(clickListener);
        // Local books show a details label, others a comments label.
        if (bookEntity.getBookType() == -1) {
            detailText.setText(R.string.bookitem_detail);
        } else {
            detailText.setText(R.string.bookitem_comment);
        }
        createShortcutLayout.setOnClickListener(clickListener);
    }
    /**
     * Swaps in the dark progress drawable on both brightness bars, copying the old bounds onto the
     * new drawable so it keeps its size.
     */
    private void restyleSeekBars() {
        Rect bounds = brightnessSeek.getProgressDrawable().getBounds();
        brightnessSeek
                .setProgressDrawable(getResources().getDrawable(R.drawable.book_setting_brightness_seek_bar_black));
        brightnessSeek.getProgressDrawable().setBounds(bounds);
        bounds = bookBrightnessSeek.getProgressDrawable().getBounds();
        bookBrightnessSeek
                .setProgressDrawable(getResources().getDrawable(R.drawable.book_setting_brightness_seek_bar_black));
        bookBrightnessSeek.getProgressDrawable().setBounds(bounds);

    }

    /**
     * Persists the brightness and applies it to the overlay at once.
     */
    private void saveBrightness(int value) {
        PRISActivityBookSetting.setHighLight(this, value);
        setBackgroundAlpha(value);
    }
    private void restyleSeekBarsOnChange() {
        Rect bounds = brightnessSeek.getProgressDrawable().getBounds();
        brightnessSeek.setProgressDrawable(getResources().
                getDrawable(R.drawable.book_setting_brightness_seek_bar_black));
        brightnessSeek.getProgressDrawable().setBounds(bounds);
        bounds = bookBrightnessSeek.getProgressDrawable().getBounds();
        bookBrightnessSeek.setProgressDrawable(getResources().
                getDrawable(R.drawable.book_setting_brightness_seek_bar_black));
        bookBrightnessSeek.getProgressDrawable().setBounds(bounds);
    }
    private void syncBrightnessFromPrefs() {
        int brightness = PRISActivityBookSetting.getHighLight(this);
        brightnessSeek.setProgress(brightness);
        bookBrightnessSeek.setProgress(brightness);
        setBackgroundAlpha(brightness);
    }

    /**
     * Highlights the stored page-turn mode (0 none, 2 translation, 3 simulation). A click first
     * restores the normal look of the previously stored choice, then highlights the clicked one,
     * applies it to reflowView and saves it. The panel opens from setBtn, which
     * updateToolbarForMode shows only in reflow, where reflowView exists.
     */
    private void setupPageTurnSetting(final View view) {
        TextView textView = null;
        switch (PRISActivityBookSetting.getPdfTurnPageMode(this)) {
            case 0:
                textView = (TextView)view.findViewById(R.id.book_page_turn_none);
                textView.setBackgroundDrawable(SkinManager.getInstance(this)
                        .getDrawable2(R.drawable.book_catalog_top_right_press_black));
                break;
            case 2:
                textView = (TextView)view.findViewById(R.id.book_page_turn_translation);
                textView.setBackgroundDrawable(SkinManager.getInstance(this)
                        .getDrawable2(R.drawable.book_catalog_top_middle_press_black));
                break;
            case 3:
                textView = (TextView)view.findViewById(R.id.book_page_turn_simulation);
                textView.setBackgroundDrawable(SkinManager.getInstance(this)
                        .getDrawable2(R.drawable.book_catalog_top_left_press_black));
                break;
        }
        if (textView != null) {
            textView.setTextColor(SkinManager.getInstance(this).getColor(R.color.book_sub_menu_turn_page_selected_txt_black));
        }

        View.OnClickListener pageTurnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView simulation = (TextView)view.findViewById(R.id.book_page_turn_simulation);

                TextView translation = (TextView)view.findViewById(R.id.book_page_turn_translation);
                TextView none = (TextView)view.findViewById(R.id.book_page_turn_none);
                switch (PRISActivityBookSetting.getPdfTurnPageMode(PDFActivity.this)) {
                    case 0:
                        none.setBackgroundDrawable(SkinManager.getInstance(PDFActivity.this)
                                .getDrawable2(R.drawable.book_tab_btn_right_bg_black));
                        none.setTextColor(SkinManager.getInstance(PDFActivity.this)
                                .getColor(R.color.book_sub_menu_txt_color_black));
                        break;
                    case 2:
                        translation.setBackgroundDrawable(SkinManager.getInstance(PDFActivity.this)
                                .getDrawable2(R.drawable.book_tab_btn_middle_bg_black));
                        translation.setTextColor(SkinManager.getInstance(PDFActivity.this)
                                .getColor(R.color.book_sub_menu_txt_color_black));
                        break;
                    case 3:
                        simulation.setBackgroundDrawable(SkinManager.getInstance(PDFActivity.this)
                                .getDrawable2(R.drawable.book_tab_btn_left_bg_black));
                        simulation.setTextColor(SkinManager.getInstance(PDFActivity.this)
                                .getColor(R.color.book_sub_menu_txt_color_black));
                        break;
                }

                switch (v.getId()) {
                    case R.id.book_page_turn_none:
                        v.setBackgroundDrawable(SkinManager.getInstance(PDFActivity.this)
                                .getDrawable2(R.drawable.book_catalog_top_right_press_black));
                        reflowView.setPageAnimation(0);
                        PRISActivityBookSetting.setPdfTurnPageMode(PDFActivity.this, 0);
                        PrisStatistic.logEvent(4124, bookEntity.getBookId(), 0);
                        MAStatistic.trackPoint("f1-12", new String[]{BookModel.getInstance().getBookId(), ""});
                        break;
                    case R.id.book_page_turn_simulation:
                        v.setBackgroundDrawable(SkinManager.getInstance(PDFActivity.this)
                                .getDrawable2(R.drawable.book_catalog_top_left_press_black));
                        reflowView.setPageAnimation(3);
                        PRISActivityBookSetting.setPdfTurnPageMode(PDFActivity.this, 3);
                        PrisStatistic.logEvent(4124, bookEntity.getBookId(), 1);
                        MAStatistic.trackPoint("f1-12", new String[]{BookModel.getInstance().getBookId(), "simulation"});
                        break;
                    case R.id.book_page_turn_translation:
                        v.setBackgroundDrawable(SkinManager.getInstance(PDFActivity.this)
                                .getDrawable2(R.drawable.book_catalog_top_middle_press_black));
                        reflowView.setPageAnimation(2);
                        PRISActivityBookSetting.setPdfTurnPageMode(PDFActivity.this, 2);
                        PrisStatistic.logEvent(4124, bookEntity.getBookId(), 2);
                        MAStatistic.trackPoint("f1-12", new String[]{BookModel.getInstance().getBookId(), "translation"});
                        break;
                }
            }
        };

        view.findViewById(R.id.book_page_turn_simulation).setOnClickListener(pageTurnListener);
        view.findViewById(R.id.book_page_turn_translation).setOnClickListener(pageTurnListener);
        view.findViewById(R.id.book_page_turn_none).setOnClickListener(pageTurnListener);
    }

    private boolean searchMode;

    void showKeyboard() {
        showSoftInput(searchEdit);
    }

    void hideKeyboard() {
        hideSoftInput(searchEdit);
    }

    /**
     * The running search. cancelSearch stops it and forgets it.
     */
    private SafeAsyncTask<Void, Integer, SearchTaskResult> searchTask;

    /**
     * cancel(true) stops the background task, and the task's onCancelled closes its progress
     * dialog.
     */
    void cancelSearch() {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    /**
     * Returns 0 without a document. In list and paged modes, a level-2 VIP book that is not paid
     * has one extra purchase page, so 30 pages count as 31. Reflow uses the real page count.
     */
    private int getPageCount() {
        if (pdfCore == null) {
            return 0;
        }
        if (viewMode == 0 || viewMode == 2) {
            if (bookEntity.getVipLevel() == 2 && !bookEntity.getPayment()) {
                // the extra page is the purchase page
                return pdfCore.countPages() + 1;
            } else {
                return pdfCore.countPages();
            }
        } else if (viewMode == 1) {
            return pdfCore.countPages();
        } else {
            return pdfCore.countPages();
        }
    }

    /**
     * dir is 1 for forward and -1 for back. Without a result the search starts on the displayed
     * page; with one it starts one page past it in that direction. Pages are scanned in the
     * background until a page has hits or an end is reached, and the first hit page is shown with
     * its boxes.
     */
    void searchText(final int dir) {
        hideKeyboard();
        if (pdfCore != null) {
            cancelSearch();

            int startPage = SearchTaskResult.getCurrent() == null ?
                    pdfReaderView.getDisplayedViewIndex() :
                    SearchTaskResult.getCurrent().pageNumber + dir;

            // The dialog counts pages up to countPages, and cancelling it cancels the task.
            final ProgressDialogX progressDialog = new ProgressDialogX(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("正在搜索...");
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) { cancelSearch(); }
            });
            progressDialog.setMax(pdfCore.countPages());
            final int start = startPage;
            searchTask = new SafeAsyncTask<Void, Integer, SearchTaskResult>() {
                @Override
                protected SearchTaskResult doInBackground(Void... ps) {
                    int index = start;

                    while (index >= 0 && index < pdfCore.countPages() &&
                            !isCancelled()) {
                        publishProgress(index);
                        RectF searchHits[] = pdfCore.searchPage(index, searchEdit.getText().toString());

                        if (searchHits != null && searchHits.length > 0) {
                            return new SearchTaskResult(searchEdit.getText().toString(),
                                    index, searchHits);
                        }

                        index += dir;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(SearchTaskResult result) {
                    progressDialog.cancel();
                    // A hit moves the reader, stores the result for onChildSetup and syncs the
                    // slider.
                    if (result != null) {
                        pdfReaderView.setDisplayedViewIndex(result.pageNumber);
                        SearchTaskResult.setCurrent(result);
                        pdfReaderView.resetupChildren();
                        updatePageNumber(result.pageNumber);
                        pageSlider.setMax(getPageCount() - 1);
                        pageSlider.setProgress(result.pageNumber);
                    } else {
                        // With no earlier result the text is absent; with one, there are no more
                        // hits in this direction.
                        CustomAlertDialog.showMessage(PDFActivity.this,
                                R.string.main_shortcut_title,
                                SearchTaskResult.getCurrent() == null ? R.string.pdf_text_not_found : R.string.pdf_no_more_found,
                                R.string.bt_ok);
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    progressDialog.cancel();
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    progressDialog.setProgress(values[0]);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The progress dialog appears only if the search is still running after 200 ms
                    // and progressDialog.isCancelled() is false, so quick searches show no dialog.
                    PDFActivity.this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!progressDialog.isCancelled()) {
                                progressDialog.show();
                                progressDialog.setProgress(start);
                            }
                        }
                    }, 200);
                }
            };

            searchTask.execute();
        }
    }

    public boolean isToolbarVisible() {
        return toolbarVisible;
    }

    public void setAddShelfVisible(boolean visible) {
        if (visible) {
            addBookshelfText.setVisibility(View.VISIBLE);
        } else {
            addBookshelfText.setVisibility(View.GONE);
        }
    }
    /**
     * Called by PDFReaderView at the first page and by the volume-up key on page 0.
     */
    @Override
    public void onReachFirstPage() {
        ToastUtils.showToast(this, R.string.book_reach_first_page);
    }

    /**
     * Local and uploaded books only report the end. An unpaid level-2 VIP book reports the end of
     * the free part. Any other book opens the recommendation screen.
     */
    @Override
    public void onReachLastPage() {

        if (BookModel.getInstance().isLocalBook() || BookModel.getInstance().isBookUpload()) {
            ToastUtils.showToast(this, R.string.book_finish_reading);
            return;
        }

        if (bookEntity.getVipLevel() == 2 && !bookEntity.getPayment()) {
            ToastUtils.showToast(this, R.string.book_finish_freereading);
            return;
        }

        BookRecommendActivity.startForSubscribe(this, bookEntity.toSubscribe(), false);
    }
    /**
     * The guide image sits at a twelfth of AndroidUtil.getScreenWidth(this) from the left, Util.dpToPx(this, 5.0F)
     * above the settings panel. Tapping the guide removes it.
     */
    private void showBookmarkGuide() {
        // For a 1080 px wide screen this is 1080 / 6 / 2 = 90 px.
        int imageLeft = AndroidUtil.getScreenWidth(this) / 6 / 2;
        int imageTop = AndroidUtil.getScreenHeight(this) - setPanel.getHeight();

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.textbook_guide);
        final RelativeLayout guideLayout = new RelativeLayout(this);
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootLayout.removeView(guideLayout);
            }
        });
        guideLayout.setBackgroundColor(getResources().getColor(R.color.book_book_mark_guide_background));
        ImageView imageView = new ImageView(this);
        imageView.setId(1);
        imageView.setImageBitmap(bitmap);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = imageLeft;
        // The image's bottom edge sits 5 dp above the settings panel's top.
        lp.topMargin = imageTop - bitmap.getHeight() - Util.dpToPx(this, 5.0F);
        guideLayout.addView(imageView, lp);
        rootLayout.addView(guideLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    private void showSyncPopup() {
        final PopupWindow popup = new PopupWindow(this);

        LinearLayout contentView = (LinearLayout)getLayoutInflater().inflate(R.layout.synchronize_book_popup_window, null, false);
        popup.setContentView(contentView);

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button_synchronize_book:
                        if (!copyrightChecked) {
                            ToastUtils.showToast(PDFActivity.this, R.string.please_agree_pris_copyright_statement);
                            return;
                        }
                        if (getBookFileSize(bookEntity) > SynchronizeLocalBookToCloudActivity.sizeLimit) {
                            // Clearing this flag means that, by the check in bindToolbarListeners,
                            // the upload entry is no longer shown for oversized files on later
                            // opens.
                            PrefConfig.setFirstBookUploadSize(false);
                            ToastUtils.showText(PDFActivity.this, getString(R.string.single_book_can_not_beyond_size,
                                    Util.formatFileSize(SynchronizeLocalBookToCloudActivity.sizeLimit)));
                            return;
                        }
                        if (!PRISService.getInstance().isLoggedIn()) {
                            popup.dismiss();
                            LoginCollectionActivity.startForResultAfterConfirm(PDFActivity.this, 15, 102);
                            return;
                        }
                        popup.dismiss();
                        uploadBook();
                        break;
                    case R.id.imageView_public:
                        publicChecked = !publicChecked;
                        if (publicChecked) {
                            publicCheckbox.setImageResource(R.drawable.book_text_uploading_pop_checkbox_select);
                        } else {
                            publicCheckbox.setImageResource(R.drawable.book_text_uploading_pop_checkbox_normal);
                        }
                        break;
                    case R.id.imageView_pris_copyright_statement:
                        copyrightChecked = !copyrightChecked;
                        if (copyrightChecked) {
                            copyrightCheckbox.setImageResource(R.drawable.book_text_uploading_pop_checkbox_select);
                        } else {
                            copyrightCheckbox.setImageResource(R.drawable.book_text_uploading_pop_checkbox_normal);
                        }
                        break;
                    case R.id.textView_pris_copyright_statement:
                        BrowserActivity.startByType(PDFActivity.this, 31, null);
                        break;
                }
            }
        };

        publicCheckbox = (ImageView)contentView.findViewById(R.id.imageView_public);
        publicCheckbox.setImageResource(R.drawable.book_text_uploading_pop_checkbox_select);
        publicCheckbox.setOnClickListener(listener);
        publicChecked = true;

        copyrightCheckbox = (ImageView)contentView.findViewById(R.id.imageView_pris_copyright_statement);
        copyrightCheckbox.setImageResource(R.drawable.book_text_uploading_pop_checkbox_select);
        copyrightCheckbox.setOnClickListener(listener);
        copyrightChecked = true;
        contentView.findViewById(R.id.textView_pris_copyright_statement).setOnClickListener(listener);

        Button button = (Button)contentView.findViewById(R.id.button_synchronize_book);
        button.setOnClickListener(listener);
        int width = getResources().getDimensionPixelSize(R.dimen.book_synchronize_popop_window_width);
        popup.setWidth(width);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        // Shifts the popup left so its arrow points at the middle of the entry. Width 600, arrow
        // offset 40 and a 100 px entry give 600 - 40 - 50 = 510 px.
        int xoff = width - getResources().getDimensionPixelSize(R.dimen.book_synchronize_popop_window_arrows_right_width) - synchronizeText.getWidth() / 2;
        popup.showAsDropDown(synchronizeText, -xoff, 0);

    }

    /**
     * Hides the entry, passes the public flag and registers syncProcessListener, which shows the
     * entry again when this book's upload ends.
     */
    private void uploadBook() {
        synchronizeText.setVisibility(View.GONE);
        BookUpload upload = BookUpload.fromSubscribe(bookEntity.toSubscribe());
        upload.setChecked(publicChecked);
        SocialService.getInstance().addProcessListener(syncProcessListener);
        SocialService.uploadBook(upload);
        ToastUtils.showToast(this, R.string.book_read_start_synchronize_book);
    }

    /**
     * One dispatcher for all toolbar controls; it matches the clicked view by identity.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Previous and next move one page in the active view, nudge the slider by one and
            // refresh the bookmark icon. They stop at the first page or at getPageCount() - 1.
            if (v == prePageBtn) {
                hideBrightnessPanel();
                if (viewMode == 0) {
                    int page = comicListView.getFirstVisiblePosition();
                    if (page > 0) {
                        pageSlider.incrementProgressBy(-1);
                        comicListView.setSelection(page - 1);
                        updatePageTimeText(page - 1);
                        setMarkVisible(page - 1);
                    }
                } else if (viewMode == 2) {
                    int page = pdfReaderView.getDisplayedViewIndex();
                    if (page > 0) {
                        pageSlider.incrementProgressBy(-1);
                        pdfReaderView.setDisplayedViewIndex(page - 1);
                        setMarkVisible(page - 1);
                    }
                } else if (viewMode == 1) {
                    int page = reflowView.getCurrentIndex();
                    if (page > 0) {
                        pageSlider.incrementProgressBy(-1);
                        reflowView.gotoPage(page - 1);
                        setMarkVisible(page - 1);
                    }
                }
            } else if (v == nextPageBtn) {
                hideBrightnessPanel();
                if (viewMode == 0) {
                    int page = comicListView.getFirstVisiblePosition();
                    if (page < getPageCount() - 1) {
                        pageSlider.incrementProgressBy(1);
                        comicListView.setSelection(page + 1);
                        updatePageTimeText(page + 1);
                        setMarkVisible(page + 1);
                    }
                } else if (viewMode == 2) {
                    int page = pdfReaderView.getDisplayedViewIndex();
                    if (page < getPageCount() - 1) {
                        pageSlider.incrementProgressBy(1);
                        pdfReaderView.setDisplayedViewIndex(page + 1);
                        setMarkVisible(page + 1);
                    }
                } else if (viewMode == 1) {
                    int page = reflowView.getCurrentIndex();
                    if (page < getPageCount() - 1) {
                        pageSlider.incrementProgressBy(1);
                        reflowView.gotoPage(page + 1);
                        setMarkVisible(page + 1);
                    }
                }
            } else if (v == reflowBtn) {
                hideAllPopups();
                // Entering reflow also clears the portrait reflow guide flag. Leaving reflow is
                // asynchronous: a dialog is shown, exitingReflow is set and reflow is paused, and
                // reflowHandler finishes the switch when message 1 arrives.
                if (viewMode == 0 || viewMode == 2) {
                    if (pdfCore != null) {
                        PrefConfig.setFirstPdfVerticalReflow(false);
                        enterReflowView();
                        PrisStatistic.logEvent(4165, "1");
                        MAStatistic.trackPoint("f1-68", new String[]{BookModel.getInstance().getBookId(), "1"});
                    }
                } else if (viewMode == 1) {
                    loadingDialog = CustomProgressDialog.createDarkDialog(PDFActivity.this, true);
                    loadingDialog.setMessage(getString(R.string.book_setting_font_size));
                    loadingDialog.show();
                    exitingReflow = true;
                    reflowView.pauseReflow();
                    PrisStatistic.logEvent(4165, "0");
                    MAStatistic.trackPoint("f1-68", new String[]{BookModel.getInstance().getBookId(), "0"});
                }
            } else if (v == setBtn) {
                restyleSeekBars();
                toggleSettingPanel();
                MAStatistic.trackPoint("f1-5", new String[]{BookModel.getInstance().getBookId()});
            } else if (v == rotateBtn) {
                hideAllPopups();
                toggleOrientation();
            } else if (v == pageBtn) {
                toggleNavigation();
            } else if (v == searchBackBtn) {
                searchText(-1);
            } else if (v == searchForwardBtn) {
                searchText(1);
            } else if (v == searchCloseBtn) {
                searchEdit.getText().clear();
            } else if (v == backBtn) {
                PrisStatistic.logEvent(4223,
                        bookEntity.getBookId(), bookEntity.getBookType() == 0 ? "1" : "0", "BookBody");
                MAStatistic.trackPoint("f1-1", BookModel.getInstance().getBookId(),
                        bookEntity.getBookType() == 0 ? "0" : "1", "BookBody");
                exitReader();
            } else if (v == darkenBtn) {
                restyleSeekBarsOnChange();
                if (brightnessSeek.getProgress() == 0) {
                    saveBrightness(brightnessSeek.getProgress());
                } else {
                    brightnessSeek.incrementProgressBy(-1);
                }
            } else if (v == lightenBtn) {
                restyleSeekBarsOnChange();
                if (brightnessSeek.getProgress() == 100) {
                    saveBrightness(brightnessSeek.getProgress());
                } else {
                    brightnessSeek.incrementProgressBy(1);
                }
            } else if (v == markYesIv) {
                PrisStatistic.logEvent(4217,
                        BookModel.getInstance().getBookId(), bookEntity.getBookType() == 0 ? "1" : "0");
                // Bookmarks cannot change while SocialService reports that it is busy.
                if (SocialService.isBusy()) {
                    ToastUtils.showToast(PDFActivity.this, R.string.book_synchronize_book_tag_and_mark_try_later);
                } else {
                    hideAllPopups();
                    int page = getCurrentPage();
                    ManagerBook.deleteBookmarksInRange(PDFActivity.this, PRISService.getInstance().getAccountId(),
                            BookModel.getInstance().getBookId(), String.valueOf(page), page, 0, 0, 0, 0);
                    markYesIv.setVisibility(View.GONE);
                    markNoIv.setVisibility(View.VISIBLE);
                }
            } else if (v == markNoIv) {
                // Adding a bookmark requires the book to be on the shelf; otherwise the
                // add-to-shelf dialog appears.
                if (checkShelfForAction()) {
                    PrisStatistic.logEvent(4216,
                            BookModel.getInstance().getBookId(), bookEntity.getBookType() == 0 ? "1" : "0");
                    MAStatistic.trackPoint("f1-3", BookModel.getInstance().getBookId(),
                            String.valueOf(getCurrentPage()), bookEntity.getBookType() == 0 ? "0" : "1");
                    if (SocialService.isBusy()) {
                        ToastUtils.showToast(PDFActivity.this, R.string.book_synchronize_book_tag_and_mark_try_later);
                    } else {
                        if (pdfCore == null) {
                            return;
                        }
                        int currPage = getCurrentPage();
                        // An index at or past countPages is the purchase page, which cannot be
                        // bookmarked.
                        if (currPage >= pdfCore.countPages()) {
                            ToastUtils.showToast(PDFActivity.this, R.string.pdf_buy_page_can_not_add_bookmark);
                            return;
                        }
                        if (SocialService.isBusy()) {
                            ToastUtils.showToast(PDFActivity.this, R.string.book_synchronize_book_tag_and_mark_try_later);
                        } else {
                            hideAllPopups();
                            String name = "";
                            // The bookmark is named after the outline entry that starts on this
                            // page. It gets no name when the outline has none there, and the title
                            // from BookModel.getInstance().getTitle() when there is no outline.
                            if (OutlineActivityData.getInstance().outlineItems != null) {
                                for (int i = 0; i < OutlineActivityData.getInstance().outlineItems.length; i++) {
                                    OutlineItem outlineItem = OutlineActivityData.getInstance().outlineItems[i];
                                    if (outlineItem.page == currPage) {
                                        name += outlineItem.title;
                                        break;
                                    }
                                }
                            } else {
                                name += BookModel.getInstance().getTitle();
                            }
                            BookMark bm = new BookMark();
                            bm.chapterId = String.valueOf(currPage);
                            bm.chapterIndex = currPage;
                            bm.markText = name;
                            bm.createTime = System.currentTimeMillis();
                            bm.modificationTime = bm.createTime;
                            // The percent is the 1-based page over getPageCount: page 9 of 40
                            // gives 10 / 40 = 0.25.
                            if (getPageCount() == 0) {
                                bm.percent = 0.0F;
                            } else {
                                bm.percent = (float) (currPage + 1) / (float) getPageCount();
                            }
                            bm.note = "update";
                            bm.remark = BookUtil.createHighlightFileName();
                            ManagerBook.insertBookmark(PDFActivity.this, PRISService.getInstance().getAccountId(), BookModel.getInstance().getBookId(), bm);
                            markYesIv.setVisibility(View.VISIBLE);
                            markNoIv.setVisibility(View.GONE);

                            // The bookmark guide appears once, after the first bookmark.
                            if (PrefConfig.isFirstAddBookMark()) {
                                PrefConfig.setFirstAddBookMark(false);
                                showBookmarkGuide();
                            }
                        }
                    }
                }
            } else if (v == tocBtn) {
                PrisStatistic.logEvent(4218, BookModel.getInstance().getBookId(), bookEntity.getBookType() == 0 ? "1" : "0");
                MAStatistic.trackPoint("f1-4", new String[]{BookModel.getInstance().getBookId()});
                hideAllPopups();
                hideToolbar();
                int currpage = getCurrentPage();
                outlineView.setChapterIndex(currpage);
                // The purchase page is the last counted page of an unpaid level-2 VIP book.
                if (bookEntity.getVipLevel() == 2 && !bookEntity.getPayment() &&
                        currpage == getPageCount() - 1) {
                    outlineView.setIsPayPage(true);
                } else {
                    outlineView.setIsPayPage(false);
                }
                outlineView.setTabType(tabType);
                outlineView.refresh();
                outlineView.show();
            } else if (v == searchExitBtn) {
                exitSearchMode();
            } else if (v == moreBtnLayout) {
                toggleMoreLayout();
                MAStatistic.trackPoint("f1-7", new String[]{BookModel.getInstance().getBookId()});
            } else if (v == brightnessBtn) {
                restyleSeekBars();
                toggleBrightnessPanel();
            } else if (v == synchronizeText) {
                showSyncPopup();
            }  else if (v == detailLayout) {
                PrisStatistic.logEvent(4221,
                        bookEntity.getBookId(), bookEntity.getBookType() == 0 ? "1" : "0", "BookBody");
                // When getSubscribed() is false, book details open in place of the reader, and the reader then
                // finishes.
                if (!bookEntity.getSubscribed()) {
                    // When FrameworkActivityManager.getInstance().hasActivity(BookInfoActivity.class) is true, no
                    // SubsInfoActivity is started; a BroadcastData of type 22 is posted instead
                    // unless the book type is -1.
                    if (FrameworkActivityManager.getInstance().hasActivity(BookInfoActivity.class)) {
                        if (bookEntity.getBookType() != -1) {
                            BroadcastData data1 = new BroadcastData();
                            data1.type = 22;
                            PRISAPI.getInstance().submitBroadcast(data1);
                        }
                    } else if (bookEntity.getBookType() == -1) {
                        SubsInfoActivity.launch(PDFActivity.this, bookEntity.toSubscribe());
                    } else {
                        SubsInfoActivity.launchWithOptions(PDFActivity.this, bookEntity.toSubscribe(),
                                false, true, false);
                    }
                    finishReader();
                } else if (viewMode == 0 || viewMode == 2) {
                    if (bookEntity.getBookType() == -1) {
                        SubsInfoActivity.launch(PDFActivity.this, bookEntity.toSubscribe());
                    } else {
                        SubsInfoActivity.launchWithOptions(PDFActivity.this, bookEntity.toSubscribe(),
                                false, true, false);
                    }
                } else if (viewMode == 1) {
                    // Reflow needs reflowView.stopReflow() before another activity is opened over it.
                    reflowView.stopReflow();
                    if (bookEntity.getBookType() == -1) {
                        SubsInfoActivity.launch(PDFActivity.this, bookEntity.toSubscribe());
                    } else {
                        SubsInfoActivity.launchWithOptions(PDFActivity.this, bookEntity.toSubscribe(),
                                false, true, false);
                    }
                }
            } else if (v == tailorLayout) {
                // Opening cropping clears the hint flag so the dots disappear.
                hideAllPopups();
                PrefConfig.setNeedShowPdfTailor(false);
                updateNightModeIcons();
                showTailorView();
            } else if (v == shareLayout) {
                showShareMenu();
                MAStatistic.trackPoint("f1-13", new String[]{BookModel.getInstance().getBookId()});
            } else if (v == searchLayout) {
                // Search exists only in the paged reader.
                if (viewMode == 2) {
                    hideAllPopups();
                    enterSearchMode();
                    MAStatistic.trackPoint("f1-14", new String[]{BookModel.getInstance().getBookId()});
                } else if (viewMode == 0 || viewMode == 1) {
                    ToastUtils.showToast(PDFActivity.this, R.string.book_pdf_search_in_normal_mode);
                }
            } else if (v == wordSmallerBtn) {
                decreaseFont();
            } else if (v == wordBiggerBtn) {
                increaseFont();
            } else if (v == addBookshelfText) {
                addToShelf();
            } else if (v == createShortcutLayout) {
                hideToolbar();
                new BookShortcutHelp(bookEntity.toSubscribe()).createShortcut();
            }
        }
    };

    /**
     * Splits tailorSetting on commas into floats. A single token, including the empty string,
     * gives an empty array. For example, "0.1,0.2,0.9,0.8" gives four ratios. A token that is not
     * a number throws NumberFormatException.
     */
    private void parseTailorRatios() {
        String[] tokens = tailorSetting.split(",");
        if (tokens.length == 1) {
            tailorRatios = new float[0];
        } else {
            tailorRatios = new float[tokens.length];
            for (int i = 0; i < tokens.length; i++) {
                tailorRatios[i] = Float.parseFloat(tokens[i]);
            }
        }
    }

    /**
     * Shares the subscription through one channel chosen by type: 0 WXShareUtil, 1 YXShareUtil, 2
     * QQShareUtil, 4 APShareUtil. The cover is loaded from the subscription, falling back to a
     * bundled image sent uncompressed. It returns the channel's transaction id, or null for type
     * 2, other types and any exception, which is logged.
     */
    public String shareSubscribe(boolean isWxCricle, Subscribe subscribe, int type, int shareReSource) {
        String result = null;
        boolean needCompress = true;
        Bitmap coverImage = ShareMenuUtil.loadBitmap(this, subscribe.getSourceListCoverImage());
        if (coverImage == null) {
            needCompress = false;
            coverImage = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_share_yuedu)).getBitmap();
        }
        try {
            String desc = subscribe.getSummary();
            // When isBookCMRead is true, the summary goes through
            // CmccPluginImpl.filterSummaryInfo, falling back to the original when that returns
            // null.
            if (subscribe.isBookCMRead()) {
                desc = CmccPluginImpl.getInstance(this).filterSummaryInfo(desc);
                if (desc == null) {
                    desc = subscribe.getSummary();
                }
            }
            switch (type) {
                case 0:
                    result = WXShareUtil.shareSubscribeBasic(PrisAppLike.Instance().getIWXAPI(),
                            subscribe, null, desc,coverImage, needCompress, isWxCricle);
                    break;
                case 1:
                    result = YXShareUtil.shareSubscribeBasic(PrisAppLike.Instance().getIYXAPI(),
                            subscribe, desc,coverImage, needCompress, shareReSource);
                    break;
                case 2:
                    QQShareUtil.shareSubscribeToQQ(this, subscribe, null, desc, isWxCricle, qqShareListener);
                    break;
                case 4:
                    result = APShareUtil.shareSubscribe(PrisAppLike.Instance().getIAPAPI(), subscribe, desc,coverImage, needCompress, isWxCricle);
                    break;
            }
        } catch (Exception e) {
            NTLog.logException((Throwable) e);
        }
        return result;
    }

    private void showShareMenu() {
        shareMenu.inflateItems(buildShareMenuItems());
        shareMenu.setShareListener(shareListener);
        shareMenu.showAtLocation(getContentView(), getContentView().getWidth(), getContentView().getHeight(), 0);
    }

    ShareListsMenu shareMenu;

    LinkedList<Integer> menuItems;

    /**
     * The list is built once per activity, so the share-limit check runs only on the first call.
     * Limited books lose the last two entries.
     */
    private LinkedList<Integer> buildShareMenuItems() {
        if (menuItems != null) {
            return menuItems;
        }
        menuItems = new LinkedList<Integer>();
        menuItems.add(Integer.valueOf(9));
        menuItems.add(Integer.valueOf(15));
        menuItems.add(Integer.valueOf(12));
        menuItems.add(Integer.valueOf(13));
        menuItems.add(Integer.valueOf(14));
        if (!SocialService.isShareLimited(bookEntity.toSubscribe())) {
            menuItems.add(new Integer(5));
            menuItems.add(new Integer(8));
        }
        return menuItems;
    }

    /**
     * Book type 2 logs with a different category argument; other types also log whether the type
     * is 0.
     */
    private void recordShareStat(int type) {
        if (bookEntity.getBookType() == 2) {
            PrisStatistic.logEvent(bookEntity.getBookId(),
                    TableClassColumns.WeiboAccountColumn.nameForType(type), 1, 4, "BookBody");
        } else {
            PrisStatistic.logEvent(bookEntity.getBookId(),
                    TableClassColumns.WeiboAccountColumn.nameForType(type), 1, 1, "BookBody",
                    bookEntity.getBookType() == 0 ? 1 : 0);
        }
    }

    /**
     * Opens the forwarding screen with prepared share text and the cover for the channel, then
     * logs the share.
     */
    private void forwardShare(int type) {
        if (bookEntity == null) {
            return;
        }
        PRISForwardActivity.launchShareSourceSimple(PDFActivity.this, FwdShareStringUtil.getBookShareText(bookEntity.toSubscribe(), type), bookEntity.getCover(), type, bookEntity.toSubscribe(), "BookBody");
        recordShareStat(type);
    }

    /**
     * Reports the completed share for shareType, which the background share work set.
     */
    private void sendShareStat() {
        SocialService.shareSubscribe(bookEntity.toSubscribe(), null, shareType, "BookBody");
        PrisStatistic.logEvent(bookEntity.getBookId(),
                TableClassColumns.WeiboAccountColumn.nameForType(shareType), 1);
    }

    /**
     * Counts a share only when the response's transaction equals shareResultId; errors are
     * ignored. apListener and yxListener below follow the same rule.
     */
    WXEntryActivity.OnWXResponseListener wxListener = new WXEntryActivity.OnWXResponseListener() {
        @Override
        public void onSuccess(String transaction) {
            if (shareResultId != null && transaction != null && shareResultId.equals(transaction)) {
                sendShareStat();
            }
        }

        @Override
        public void onError(String transaction, String msg) {
        }
    };

    ShareEntryActivity.OnAPResponseListener apListener = new ShareEntryActivity.OnAPResponseListener() {
        @Override
        public void onSuccess(String transaction) {
            if (shareResultId != null && transaction != null && shareResultId.equals(transaction)) {
                sendShareStat();
            }
        }

        @Override
        public void onError(String transaction, String msg) {
        }
    };

    YXEntryActivity.OnYXResponseListener yxListener = new YXEntryActivity.OnYXResponseListener() {
        @Override
        public void onSuccess(String transaction) {
            if (shareResultId != null && transaction != null && shareResultId.equals(transaction)) {
                sendShareStat();
            }
        }

        @Override
        public void onError(String transaction, String msg) {
        }
    };

    /**
     * Share actions run on an IO worker through SchedulersUtil, while the statistic is logged
     * right away on the calling thread without waiting for that work. Several channels have no
     * action.
     */
    ShareListsMenu.IShareListener shareListener = new ShareListsMenu.IShareListener() {
        @Override
        public void saveImage() {
            SchedulersUtil.executeWork(new IoworkInterface() {
                @Override
                public void doWork() {
                    shareType = 8;
                    shareSubscribe(true, bookEntity.toSubscribe(), 2, 0);
                }
            });
            recordShareStat(8);
        }

        @Override
        public void shareToSocialFeed() {
            SocialShareActivity.startWithSubscribe(PDFActivity.this, null, null, bookEntity.toSubscribe(), "BookBody");
        }

        @Override
        public void shareToPrivateMessage() {
            GuysPickActivity.startForShare(PDFActivity.this, null, bookEntity.toSubscribe(), "BookBody");
        }

        @Override
        public void shareToMail() {
        }

        @Override
        public void sendToYoudaoNote() {
        }

        @Override
        public void shareToPlatformR() {
        }

        @Override
        public void shareToSms() {
        }

        @Override
        public void sendToEvernote() {
        }

        @Override
        public void shareToAccount1() {
            forwardShare(3);
        }

        @Override
        public void shareToTencentWeibo() {
            forwardShare(2);
        }

        @Override
        public void shareToAccount3() {
            forwardShare(1);
        }

        @Override
        public void shareToSohuWeibo() {
            forwardShare(4);
        }

        @Override
        public void shareToAccount5() {
            forwardShare(6);
        }

        @Override
        public void shareToAccount6() {
            forwardShare(7);
        }

        @Override
        public void shareToAccount7() {
            forwardShare(5);
        }

        @Override
        public void copyLink() {
            SchedulersUtil.executeWork(new IoworkInterface() {
                @Override
                public void doWork() {
                    shareType = 14;
                    shareSubscribe(false, bookEntity.toSubscribe(), 2, 0);
                }
            });
            recordShareStat(14);

        }

        @Override
        public void shareToSystem() {
            if (bookEntity != null) {
                SchedulersUtil.executeWork(new IoworkInterface() {
                    @Override
                    public void doWork() {
                        // shareResultId is what the response listeners compare against.
                        shareResultId = shareSubscribe(false, bookEntity.toSubscribe(), 4, 0);
                        shareType = 32;
                    }
                });
                recordShareStat(32);
            }
        }

        @Override
        public void shareToWeixinFriend() {
            if (bookEntity != null) {
                SchedulersUtil.executeWork(new IoworkInterface() {
                    @Override
                    public void doWork() {
                        shareResultId = shareSubscribe(false, bookEntity.toSubscribe(), 0, 0);
                        shareType = 15;
                    }
                });
                recordShareStat(15);
            }
        }

        @Override
        public void shareToWeixinTimeline() {
            if (bookEntity != null) {
                SchedulersUtil.executeWork(new IoworkInterface() {
                    @Override
                    public void doWork() {
                        shareResultId = shareSubscribe(true, bookEntity.toSubscribe(), 0, 0);
                        shareType = 16;
                    }
                });
                recordShareStat(16);
            }
        }

        @Override
        public void shareToYixinFriend() {
            if (bookEntity != null) {
                SchedulersUtil.executeWork(new IoworkInterface() {
                    @Override
                    public void doWork() {
                        shareResultId = shareSubscribe(false, bookEntity.toSubscribe(), 1, 0);
                        shareType = 27;
                    }
                });
                recordShareStat(27);
            }
        }

        @Override
        public void shareToYixinTimeline() {
            if (bookEntity != null) {
                SchedulersUtil.executeWork(new IoworkInterface() {
                    @Override
                    public void doWork() {
                        shareResultId = shareSubscribe(true, bookEntity.toSubscribe(), 1, 1);
                        shareType = 28;
                    }
                });
                recordShareStat(28);
            }
        }

        @Override
        public void shareToYixinCollection() {
            if (bookEntity != null) {
                SchedulersUtil.executeWork(new IoworkInterface() {
                    @Override
                    public void doWork() {
                        shareSubscribe(false, bookEntity.toSubscribe(), 1, 2);
                    }
                });
                recordShareStat(29);
            }
        }

        // Shares plain text through the system share chooser: the share text followed by the book
        // URL.
        @Override
        public void shareToOtherApps() {
            if (bookEntity != null) {
                String content = FwdShareStringUtil.getBookShareText(bookEntity.toSubscribe(), 24) + " "
                        + ProtocolUtil.buildBookUrl(bookEntity.toSubscribe());
                String title = getString(R.string.article_share_all_title) + bookEntity.getTitle();
                ShareMenuUtil.shareText(PDFActivity.this, title, content);
                recordShareStat(24);
            }
        }
    };

    /**
     * A successful QQShareUtil share is reported directly, since shareSubscribe returns no
     * transaction id for type 2.
     */
    private QQShareUtil.QQShareResponseListener qqShareListener = new QQShareUtil.QQShareResponseListener() {
        @Override
        public void onSuccess() {
            sendShareStat();
        }

        @Override
        public void onFailure(String msg) {
        }
    };
    /**
     * Adds a full-screen crop editor for the current page with the current ratios and slides it in
     * from the right over 300 ms.
     */
    private void showTailorView() {
        tailorView = new PDFTailorView(this, pdfCore, getCurrentPage(), tailorRatios);
        tailorView.setOnTailorListener(tailorListener);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(tailorView, lp);

        int width = rootLayout.getWidth();
        TranslateAnimation animation = new TranslateAnimation(width, 0, 0, 0);
        animation.setDuration(300);
        tailorView.startAnimation(animation);
    }

    /**
     * A new ratio string replaces tailorSetting and is parsed into tailorRatios, and the reader
     * redraws. saveReadingState later stores the string.
     */
    private PDFTailorView.OnTailorListener tailorListener = new PDFTailorView.OnTailorListener() {
        @Override
        public void onTailorResult(String ratioStr) {
            tailorSetting = ratioStr;

            parseTailorRatios();

            if (pdfReaderView != null) {
                pdfReaderView.refresh();
            }
        }

        @Override
        public void onTailorClosed() {
            hideTailorView();
        }
    };

    /**
     * Detaches the listener and removes the editor. tailorView becomes null, which onKeyDown uses
     * to decide whether back closes it.
     */
    private void hideTailorView() {
        if (tailorView != null) {
            tailorView.setOnTailorListener(null);
            int width = rootLayout.getWidth();
            TranslateAnimation animation = new TranslateAnimation(0, width, 0, 0);
            animation.setDuration(300);
            tailorView.startAnimation(animation);
            rootLayout.removeView(tailorView);
            tailorView = null;
        }
    }
    private PDFTailorView tailorView;

    /**
     * Returns false and asks to add the book when BookModel.getInstance().isSubscribed() is false.
     */
    public boolean checkShelfForAction() {
        if (!BookModel.getInstance().isSubscribed()) {
            showAddShelfDialog();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows at most one dialog at a time; confirming adds the book to the shelf.
     */
    public void showAddShelfDialog() {
        if (addShelfDialog != null && addShelfDialog.isShowing()) {
            return;
        }
        addShelfDialog = CustomAlertDialog.createDialog(PDFActivity.this, -1,
                R.string.main_shortcut_title, R.string.operate_after_adding_bookshelf,
                -1, R.string.add_bookshelf, R.string.cancel, new CustomAlertDialog.DialogListener() {
                    @Override
                    public void onResult(int which, int state, boolean cancel) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            addShelfDialog = null;
                            addToShelf();
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            addShelfDialog = null;
                        }
                    }
                });

        addShelfDialog.show();
    }

    private CustomAlertDialog addShelfDialog;
    private CustomAlertDialog wishAddDialog;
    private CustomAlertDialog buyDialog;
    /**
     * Shows at most one dialog at a time; confirming buys with entry code 7.
     */
    public void showBuyDialog() {
        if (buyDialog != null && buyDialog.isShowing()) {
            return;
        }
        buyDialog = CustomAlertDialog.createDialog(this, -1, R.string.main_shortcut_title,
                R.string.book_special_page_need_buy, -1, R.string.str_buy, R.string.cancel, new CustomAlertDialog.DialogListener() {
                    @Override
                    public void onResult(int which, int state, boolean cancel) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            buyDialog = null;
                            buyType = 7;
                            buyBook();
                            PrisStatistic.logEvent(4162, bookEntity.getBookId(),
                		null, "BookBodySetting", 0);

                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            buyDialog = null;
                        }
                    }
                });

        buyDialog.show();
    }

    /**
     * Either answer ends the reader. Confirming marks the book for download and asks the shelf
     * service to add it, without waiting for the result.
     */
    public void showWishDialog() {
        if (wishAddDialog != null && wishAddDialog.isShowing()) {
            return;
        }
        wishAddDialog = CustomAlertDialog.createDialog(this, -1,
                R.string.main_shortcut_title, R.string.wheter_add_bookshelf,
                -1, R.string.add_bookshelf, R.string.do_not_add_bookshelf, new CustomAlertDialog.DialogListener() {
                    @Override
                    public void onResult(int which, int state, boolean cancel) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            wishAddDialog = null;
                            PrisAppLike.Instance().setNeedDownloadBook(bookEntity.getBookId(), true);
                            ModuleServiceManager.getInstance().getBookShelfService().addShelfBook(bookEntity.getBookId());
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            wishAddDialog = null;
                        }
                        finishReader();
                    }
                });
        wishAddDialog.setCanceledOnTouchOutside(false);
        wishAddDialog.show();
    }
    /**
     * Total reading time is this session (now - resumeTime) plus the earlier sessions that onPause
     * added to totalReadTime. For example, 40 s before and 25 s now gives 65 s, which is above
     * 60000 ms, so the dialog appears when BookModel.getInstance().isSubscribed() is false.
     */
    private void exitReader() {
        // offer to add to the shelf after more than a minute of reading
        if (!BookModel.getInstance().isSubscribed() && System.currentTimeMillis() - resumeTime + totalReadTime > 60000L) {
            showWishDialog();
        } else {
            finishReader();
        }
    }
    /**
     * Captures the page count for saveReadingState before destroying the core, then finishes; in
     * reflow mode reflow is released first. finish leads to onPause, where progress is saved.
     */
    private void finishReader() {
        finishing = true;
        if (pdfCore != null) {
            pageCountOnClose = pdfCore.countPages();
            pdfCore.onDestroy();
            pdfCore = null;
        }
        if (viewMode == -1 || viewMode == 0 || viewMode == 2) {
            finish();
        } else if (viewMode == 1) {
            reflowView.release();
            finish();
        }
    }

    /**
     * Reads the page from the view that viewMode selects, or 0 while no mode is set.
     */
    private int getCurrentPage() {
        int currpage = 0;
        if (viewMode == 0) {
            currpage = comicListView.getFirstVisiblePosition();
        } else if (viewMode == 2) {
            currpage = pdfReaderView.getDisplayedViewIndex();
        } else if (viewMode == 1) {
            currpage = reflowView.getCurrentIndex();
        }
        return currpage;
    }
    /**
     * The message holds |-separated segments. When the first segment is this book's id, the
     * success toast is shown and the listener removed. The last segment is used as the id for
     * loading stored book info into bookEntity, after which BookModel and the mime types are
     * refreshed and the extension type becomes NORMAL.
     */
    private void onBookSynced(Object obj) {
        final String receiveMsg = (String)obj;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String[] strArray = receiveMsg.split("\\|");
                if (strArray[0].equals(bookEntity.getBookId())) {
                    ToastUtils.showToast(PDFActivity.this, R.string.book_read_start_synchronize_book_success);
                    SocialService.getInstance().removeProcessListener(syncProcessListener);
                    detailText.setText(R.string.bookitem_comment);
                }

                String bookid = strArray[strArray.length - 1];
                BookInfoData bookInfoData = ManagerBookInfo.getBookInfo(PDFActivity.this, bookid, PRISService.getInstance().getAccountId());
                DataConvertManager.getInstance().fillBookEntity(bookEntity, bookInfoData);
                BookModel.applySubscribe(bookEntity.toSubscribe());
                mimeType = MimeType.parse(bookEntity.getMime());
                subMimeType = MimeType.parse(bookEntity.getSubMime());
                extType = BookExtType.NORMAL;
                BookModel.getInstance().setContentMimeType(mimeType);
                BookModel.getInstance().setResourceMimeType(subMimeType);
                BookModel.getInstance().setExtType(extType);
            }
        });
    }

    /**
     * When the message is for this book, shows the upload entry again and stops listening.
     */
    private void onBookUploadFinished(Object obj) {
        final String receiveMsg = (String)obj;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String[] strArray = receiveMsg.split("\\|");
                if (strArray[0].equals(bookEntity.getBookId())) {
                    synchronizeText.setVisibility(View.VISIBLE);
                    SocialService.getInstance().removeProcessListener(syncProcessListener);
                }
            }
        });
    }

    /**
     * Shared by the open-loading, add-to-shelf and reflow-exit dialogs; whichever was shown last
     * holds the field.
     */
    private CustomProgressDialog loadingDialog;
    private boolean orientationChanging;

    /**
     * Flags the coming configuration change as requested here, so onConfigurationChanged switches
     * views. Also updates the rotate button label to offer the way back.
     */
    private void toggleOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationChanging = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((TextView)rotateBtn.findViewById(R.id.tv_rotate)).setText(R.string.bookitem_setland);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationChanging = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ((TextView)rotateBtn.findViewById(R.id.tv_rotate)).setText(R.string.bookitem_setpro);
        }
    }

    /**
     * Refreshes K2Settings from the display first. It then configures the view with the font
     * level, this activity, the message handler, the core and the shared native helper.
     */
    private K2ReflowView createReflowView() {
        restoreViewAfterReflow();
        reflowView = new K2ReflowView(this);
        reflowView.setFontLevel(fontLevel);
        reflowView.setPDFActivity(this);
        reflowView.setHandlerListener(reflowHandler);
        if (reflowNative == null) {
            reflowNative = new TestReflowOnNative();
        }
        reflowView.setBook(pdfCore, reflowNative, BookModel.getInstance().getBookId(), BookModel.getInstance().getSubscribeBookPath());
        reflowView.setMix(false);
        return reflowView;
    }

    /**
     * Builds the list with the buy page enabled for an unpaid level-2 VIP book, no dividers and
     * transparent selection. scrollStep becomes 70 percent of the screen height: 1080 px gives 756
     * px.
     */
    private ComicListView createComicListView() {
        comicListView = new ComicListView(this);
        comicListView.setVerticalScrollBarEnabled(false);
        if (bookEntity.getVipLevel() == 2 && !bookEntity.getPayment()) {
            landAdapter = new PDFLandAdapter(this, pdfCore, true, pdfLandBuyListener, BookModel.getInstance().getTitle());
        } else {
            landAdapter = new PDFLandAdapter(this, pdfCore, false, pdfLandBuyListener, BookModel.getInstance().getTitle());
        }
        comicListView.setAdapter(landAdapter);
        comicListView.setDividerHeight(0);
        comicListView.setDivider(null);
        comicListView.setCacheColorHint(getResources().getColor(R.color.translucent));
        comicListView.setSelector(getResources().getDrawable(R.color.translucent));
        comicListView.setComicListener(comicOptionListener);
        comicListView.setComicListActionListener(comicActionListener);
        comicListView.setOnScrollListener(scrollListener);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        scrollStep = (int)((float)metrics.heightPixels * 0.7f);
        return comicListView;
    }
    ComicListActionListener comicActionListener = new ComicListActionListener() {
        @Override
        public void onZoomChanged() {
            // Applied 1500 ms after the gesture. A scale above landAdapter.getScale() also redraws the
            // visible image rows; a smaller scale of at least 1.0 only updates the adapter.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (landAdapter != null) {
                        float scale = comicListView.getScale();
                        if (scale > landAdapter.getScale()) {
                            landAdapter.setScale(scale);
                            int childCount = comicListView.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                View childLayout = comicListView.getChildAt(i);
                                if (childLayout instanceof ImageView) {
                                    ((PDFLandAdapter.ItemHolder)((ImageView)childLayout).getTag()).render();
                                }
                            }
                        } else if (scale >= 1.0){
                            landAdapter.setScale(scale);
                        }
                    }
                }
            }, 1500);
        }
    };
    /**
     * Center taps toggle the toolbar. Top taps scroll back and side taps scroll forward by
     * scrollStep over 650 ms, hiding the toolbar first.
     */
    ComicOptionListener comicOptionListener = new ComicOptionListener() {
        @Override
        public void onCenterTap() {
            if (toolbarVisible) {
                hideToolbar();
            } else {
                showToolbar();
            }
        }

        @Override
        public void onTopAreaTap() {
            if (toolbarVisible) {
                hideToolbar();
            }
            comicListView.smoothScrollBy(-scrollStep, 650);
        }

        @Override
        public void onSideTap() {
            if (toolbarVisible) {
                hideToolbar();
            }
            comicListView.smoothScrollBy(scrollStep, 650);
        }
    };

    /**
     * Message 1 from the reflow view closes any loading dialog. If reflow was being left, the
     * switch is completed here.
     */
    private Handler reflowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (exitingReflow) {
                        exitingReflow = false;
                        exitReflowView();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private View pageTimeView;
    /**
     * Adds the page, clock and battery strip at the bottom right of the list view.
     */
    private void addPageTimeView() {
        pageTimeView =  ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pdf_page_time_battery, null);
        int height =  getResources().getDimensionPixelSize(R.dimen.pdf_page_time_battery_height);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentLayout.addView(pageTimeView, lp);
        updatePageTimeView();
    }

    /**
     * The page is 1-based from the first visible row, the clock uses HH:mm, and the battery is the
     * last received fraction.
     */
    private void updatePageTimeView() {
        TextView textView_page = (TextView)pageTimeView.findViewById(R.id.textView_page);
        TextView textView_time = (TextView)pageTimeView.findViewById(R.id.textView_time);
        BatteryView bv = (BatteryView)pageTimeView.findViewById(R.id.batteryView);

        int firt = comicListView.getFirstVisiblePosition();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(firt + 1).append("/").append(getPageCount());
        textView_page.setText(stringBuffer.toString());

        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        textView_time.setText(sdf.format(d));

        bv.setBatteryPercentage(batteryPercent);
    }

    /**
     * Updates only the page label with a 1-based page: index 0 of 12 reads 1/12.
     */
    private void updatePageTimeText(int page) {
        TextView textView_page = (TextView)pageTimeView.findViewById(R.id.textView_page);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(page + 1).append("/").append(getPageCount());
        textView_page.setText(stringBuffer.toString());
    }
    private void updateBattery() {
        BatteryView bv = (BatteryView)pageTimeView.findViewById(R.id.batteryView);
        bv.setBatteryPercentage(batteryPercent);
    }

    /**
     * Copies the current display width, height and density into K2Settings.rowCount, .columnCount and .densityDpi. It is
     * called before creating a reflow view, after a rotation and before each font change, so the
     * values match the present orientation.
     */
    private void restoreViewAfterReflow() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        K2Settings.rowCount = metrics.widthPixels;
        K2Settings.columnCount = metrics.heightPixels;
        K2Settings.densityDpi = metrics.densityDpi;
    }

    /**
     * Detaches the list's adapter and listeners, then shows the same page in a new paged reader
     * and updates the toolbar and mode.
     */
    private void switchToPdfView() {
        int page = comicListView.getFirstVisiblePosition();
        contentLayout.removeView(comicListView);
        contentLayout.removeView(pageTimeView);
        comicListView.setAdapter(null);
        comicListView.setComicListener(null);
        comicListView.setComicListActionListener(null);
        comicListView.setOnScrollListener(null);
        landAdapter = null;
        pdfReaderView = createPdfReaderView();
        pdfReaderView.setDisplayedViewIndex(page);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(pdfReaderView, lp);
        updateToolbarForMode(2);
        if (PrefConfig.isNeedShowPdfTailor()) {
            dotImage.setVisibility(View.VISIBLE);
        } else {
            dotImage.setVisibility(View.GONE);
        }
        viewMode = 2;
    }

    /**
     * Shows the reader's page in a new image list with its page strip.
     */
    private void switchToComicView() {
        int page = pdfReaderView.getDisplayedViewIndex();
        contentLayout.removeView(pdfReaderView);
        pdfReaderView = null;
        comicListView = createComicListView();
        comicListView.setSelection(page);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(comicListView, lp);
        addPageTimeView();
        updatePageTimeText(page);
        updateToolbarForMode(0);
        dotImage.setVisibility(View.GONE);
        viewMode = 0;
    }

    /**
     * Leaves reflow for the view that fits the current orientation: the image list in landscape,
     * the paged reader in portrait.
     */
    private void exitReflowView() {
        int page = reflowView.getCurrentIndex();
        contentLayout.removeView(reflowView);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            comicListView = createComicListView();
            comicListView.setSelection(page);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            contentLayout.addView(comicListView, lp);
            addPageTimeView();
            updatePageTimeText(page);
            updateToolbarForMode(0);
            viewMode = 0;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            pdfReaderView = createPdfReaderView();
            pdfReaderView.setDisplayedViewIndex(page);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            contentLayout.addView(pdfReaderView, lp);
            updateToolbarForMode(2);
            if (PrefConfig.isNeedShowPdfTailor()) {
                dotImage.setVisibility(View.VISIBLE);
            } else {
                dotImage.setVisibility(View.GONE);
            }
            viewMode = 2;
        }
    }

    /**
     * Takes the page from the current view, detaches that view and starts reflow there. The page
     * is clamped to real pages: with 20 pages, purchase-page index 20 becomes 19.
     */
    private void enterReflowView() {
        int page = 0;
        if (viewMode == 0) {
            page = comicListView.getFirstVisiblePosition();
            contentLayout.removeView(comicListView);
            contentLayout.removeView(pageTimeView);
            comicListView.setAdapter(null);
            comicListView.setComicListener(null);
            comicListView.setComicListActionListener(null);
            comicListView.setOnScrollListener(null);
            landAdapter = null;
        } else if (viewMode == 2) {
            page = pdfReaderView.getDisplayedViewIndex();
            contentLayout.removeView(pdfReaderView);
            pdfReaderView = null;
        }
        reflowView = createReflowView();
        int pageCount = pdfCore.countPages();
        int startPage = page >= pageCount ? pageCount - 1 : page;
        reflowView.setCurrentIndex(startPage);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(reflowView, lp);
        updateToolbarForMode(1);
        dotImage.setVisibility(View.GONE);
        viewMode = 1;
    }

    /**
     * fontLevel ranges from -4 to 7 in steps of 1, and a larger value is the smaller font (7
     * triggers "already smallest"). A change is refused while reflowView.isCurrentPageMissing() is true. The level is
     * stored in BookState.z and restored in openDocument.
     */
    private void decreaseFont() {
        if (fontLevel == 7) {
            ToastUtils.showToast(this, R.string.book_font_size_already_smallest);
        } else if (reflowView.isCurrentPageMissing()) {
            ToastUtils.showToast(this, R.string.loading);
        } else {
            fontLevel++;
            restoreViewAfterReflow();
            reflowView.setFontLevel(fontLevel);
            reflowView.restartReflow();
        }
    }

    /**
     * Lower levels mean larger text, and -4 is the largest. Otherwise it matches decreaseFont: for
     * example, 3 becomes 2 and the reflow restarts with fresh display settings.
     */
    private void increaseFont() {
        if (fontLevel == -4) {
            ToastUtils.showToast(this, R.string.book_font_size_already_biggest);
        } else if (reflowView.isCurrentPageMissing()) {
            ToastUtils.showToast(this, R.string.loading);
        } else {
            fontLevel--;
            restoreViewAfterReflow();
            reflowView.setFontLevel(fontLevel);
            reflowView.restartReflow();
        }
    }

    /**
     * A drag hides the toolbar. When scrolling stops, the page, clock and battery strip is
     * refreshed.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int scollx, int scolly, int scrollz) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                if (toolbarVisible) {
                    hideToolbar();
                }
            }

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                updatePageTimeView();
            }
        }

    };

    /**
     * On release of either brightness button, message 0 stops the repeat after 100 ms. It returns
     * false so click and long-click handling still run. The page slider also gets this listener,
     * but nothing happens for it.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v == darkenBtn) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    brightnessHandler.sendEmptyMessageDelayed(0, 100);
                }
            } else if (v == lightenBtn) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    brightnessHandler.sendEmptyMessageDelayed(0, 100);
                }
            }
            return false;
        }
    };

    /**
     * A long press starts stepping brightness every 100 ms through brightnessHandler, unless it is
     * already at 0 or 100. Returning true keeps the click from also firing.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            restyleSeekBarsOnChange();
            if (v == darkenBtn) {
                if (brightnessSeek.getProgress() == 0) {
                    saveBrightness(brightnessSeek.getProgress());
                } else {
                    brightnessHandler.sendEmptyMessageDelayed(-1, 100);
                }
            } else if (v == lightenBtn) {
                if (brightnessSeek.getProgress() == 100) {
                    saveBrightness(brightnessSeek.getProgress());
                } else {
                    brightnessHandler.sendEmptyMessageDelayed(1, 100);
                }
            } else {
                return false;
            }
            return true;
        }

    };

    // repeats the brightness step every 100 ms until message 0 stops it
    Handler brightnessHandler = new Handler() {
        // Each step changes brightnessSeek, whose listener saves the value. Holding for one second
        // gives about ten steps.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                removeMessages(-1);
                removeMessages(1);
            } else {
                if (msg.what == -1) {
                    brightnessSeek.incrementProgressBy(-1);
                } else if (msg.what == 1) {
                    brightnessSeek.incrementProgressBy(1);
                }
                sendEmptyMessageDelayed(msg.what, 100);
            }
        }
    };

    /**
     * Shared by both brightness bars. Every change is saved and copied to the other bar so both
     * show the same value; a release logs the final value.
     */
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            PrisStatistic.logEvent(4224,
            	 bookEntity.getBookId(), bookEntity.getBookType() == 0 ? "1" : "0");
            int value = seekBar.getProgress();
            MAStatistic.trackPoint("f1-9", new String[]{BookModel.getInstance().getBookId(), String.valueOf(value)});
            saveBrightness(value);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            restyleSeekBarsOnChange();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            saveBrightness(progress);
            if (seekBar == brightnessSeek) {
                bookBrightnessSeek.setProgress(progress);
            } else if (seekBar == bookBrightnessSeek) {
                brightnessSeek.setProgress(progress);
            }
        }
    };

    private PDFOutlineView outlineView;
    private Button installEasyEyeBtn;

    private ProgressBar downloadProgress;

    private ImageView easyEyeChooseImg;

    private View easyEyeChooseLayout;
    private LinearLayout bottomBar;

    private View pageBtn;
    private View setBtn;
    private View rotateBtn;
    private View reflowBtn;
    private View tocBtn;

    private View searchLayout;

    private View shareLayout;

    private View shareLine;

    private View detailLayout;

    private TextView detailText;
    private View tailorLayout;
    private View tailorLine;

    private ImageView tailorRightArrow;

    private ImageView tailorDot;

    private LinearLayout navigationLayout;
    private LinearLayout moreLayout;
    private View setPanel;
    private View createShortcutLayout;
    private View createShortcutLine;

    private ImageView backBtn;

    private ImageView markNoIv;

    private TextView synchronizeText;

    private ImageView markYesIv;

    private View bookTmpBar;

    private TextView addBookshelfText;

    private SeekBar bookBrightnessSeek;

    private TextView pageNumberText;

    private SeekBar pageSlider;
    private TextView titleText;

    private ImageView nextPageBtn;
    private ImageView prePageBtn;
    private ImageView dotImage;
    private ImageView lightenBtn;
    private ImageView darkenBtn;
    private View brightnessSetting;
    private View bookSetting;
    private View pageTurnSetting;
    private RelativeLayout searchBar;
    private ImageView searchExitBtn;
    private ImageView searchBackBtn;
    private ImageView searchForwardBtn;
    private ImageView searchCloseBtn;

    private SeekBar brightnessSeek;
    private View brightnessBtn;
    private View moreBtnLayout;
    private TextView wordSmallerBtn;
    private TextView wordBiggerBtn;
    private EditText searchEdit;
    private ViewSwitcher topSwitcher;
    private View toolbarView;
    /**
     * Holds the active content view, plus pageTimeView in list mode.
     */
    private RelativeLayout contentLayout;
    private SurfaceView surfaceView;
    private ReadRelativeLayout rootLayout;

    /**
     * The three content views. getCurrentPage, goToPage and the paging controls pick one by
     * viewMode.
     */
    private ComicListView comicListView;
    private PDFReaderView pdfReaderView;
    private K2ReflowView reflowView;

    private PDFLandAdapter landAdapter;
    /**
     * Tracks whether the toolbar overlay is visible; showToolbar and hideToolbar return early when
     * it already matches.
     */
    private boolean toolbarVisible;
    /**
     * Local progress from openDocument and the latest cloud progress from socialCallback, compared
     * to decide whether to offer a jump.
     */
    private BookState localBookState;
    private BookState remoteBookState;

    /**
     * Capacity results set the upload size limit. Progress results for syncRequestId that have a
     * newer or equal cloud time on another page offer a jump; other results end the request and
     * refresh the bookmark icon.
     */
    SocialCallback socialCallback = new SocialCallback() {
        @Override
        public void onCapacityLoaded(int requestId, BookCapacity capacity) {
            SynchronizeLocalBookToCloudActivity.sizeLimit = capacity.getLimitSize();
        }

        @Override
        public void onCapacityFailed(int requestId, int errorCode, String msg) {
        }

        @Override
        public void onDataLoaded(int requestId, Object obj) {
            if (requestId == syncRequestId) {
                if (obj != null && obj instanceof BookState) {
                    remoteBookState = (BookState) obj;
                    // the cloud progress is newer and points to another page
                    if (remoteBookState.readTime >= localBookState.readTime
                            && localBookState.chapterIndex != remoteBookState.chapterIndex) {
                        // Example: local page 10 and a later cloud page 25 lead to a dialog
                        // offering page 26. While paused, the dialog waits for resume.
                        if (paused) {
                            pendingSkipCheck = true;
                        } else {
                            showSkipDialog();
                        }
                    }
                } else {
                    syncRequestId = -1;
                    if (bottomBar.getVisibility() == View.VISIBLE) {
                        int page = getCurrentPage();
                        setMarkVisible(page);
                    }
                }
            }
        }

        @Override
        public void onDataLoadFailed(int requestId, int errorCode, String msg) {
            if (requestId == syncRequestId) {
                syncRequestId = -1;
            }
        }
    };

    /**
     * Parses id|progress messages and forwards this book's progress to the catalog dialog on the
     * UI thread. Malformed messages are dropped.
     */
    ProcessListener catalogProgressListener = new ProcessListener() {
        @Override
        public int onProcess(int notifyType, Object obj) {
            if (downloadView != null && obj != null && obj instanceof String) {
                try {
                    String[] splits = ((String) obj).split("\\|");
                    final int progress = Integer.parseInt(splits[1]);
                    if (splits[0].equals(bookEntity.getBookId())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateCatalogProgress(progress);
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
            return 0;
        }
    };

    /**
     * Updates the download popup with this book's percentage. A message needs at least four
     * |-separated segments; ids starting with Lc and messages marked complete are skipped. On the
     * UI thread only an incomplete state of 5 or more is shown, so <id>|37|…|false shows 37.
     */
    private ProcessListener popupProcessListener = new ProcessListener() {
        @Override
        public int onProcess(int notifyType, Object obj) {
            if (openPopup == null) {
                return 0;
            }
            if (obj == null || !(obj instanceof String)) {
                return 0;
            }
            String msg = (String) obj;
            String[] splits = msg.split("\\|");
            if (splits.length < 4) {
                return 0;
            }
            final String id = splits[0];
            final int state;
            try {
                state = Integer.parseInt(splits[1]);
            } catch (NumberFormatException e) {
                return 0;
            }
            final String complete = splits[3];
            if (id.startsWith("Lc")) {
                return 0;
            }
            // a message marked complete with five or more segments is ignored
            if ("true".equals(complete) && splits.length >= 5) {
                return 0;
            }
            if (!id.equals(bookEntity.getBookId())) {
                return 0;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (openPopup == null) {
                        return;
                    }
                    if (!id.equals(bookEntity.getBookId()) || !complete.equals("false")) {
                        return;
                    }

                    if (state < 5) {
                        return;
                    }


                    if (openPopupText != null) {
                        openPopupText.setText(getString(
                                R.string.homefragment_openbook_popup, state));
                    }
                }
            });
            return 0;
        }
    };

    /**
     * Reacts only when the reported ids include this book.
     */
    AddShelfBookCallBack shelfCallback = new AddShelfBookCallBack() {
        @Override
        public void onShelfAddSuccess(List<String> addedIds) {
            if (addedIds == null || addedIds.isEmpty()) return;
            for (String id : addedIds) {
                if (!bookEntity.getBookId().equals(id)) continue;
                onAddedToShelf();
                break;
            }
        }

        @Override
        public void onShelfAddFailed(List<String> removedIds) {
            if (removedIds == null || removedIds.isEmpty()) return;
            for (String id : removedIds) {
                if (!bookEntity.getBookId().equals(id)) continue;
                onAddShelfFailed();
                break;
            }
        }
    };

    /**
     * Marks the book subscribed. After a purchase (needAddShelf) it downloads the catalog and
     * shows its dialog, which finishes in prisCallback. Otherwise it only hides the add-to-shelf
     * entry.
     */
    public void onAddedToShelf() {
        if (finishing) return;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        bookEntity.setSubscribed(true);
        BookModel.getInstance().setSubscribed(true);
        if (needAddShelf) {
            catalogUpdating = true;
            PRISAPI.getInstance().loadCatalogSubscription(bookEntity.toSubscribe());
            showCatalogDialog();
        } else {
            setAddShelfVisible(false);
            updateShortcutVisibility(true);
        }
    }

    public void onAddShelfFailed() {
        if (finishing) return;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        ToastUtils.showToast(this, R.string.add_book_to_your_account_fail);
    }

    /**
     * Returns 0 when the entity has no local path; File.length also gives 0 for a missing file.
     */
    private long getBookFileSize(BookEntity entity) {
        String path = entity.getLocalPath();
        return path != null ? new File(path).length() : 0L;
    }

    /**
     * A non-local book is ready when its file or hidden user directory exists and its stored
     * download percentage is exactly 100. A missing state is not ready.
     */
    private boolean isBookReady() {
        boolean ready = true;
        if (bookEntity.getBookType() != -1) {
            String path = CacheManagerEx.resolveBookFileAlt(bookEntity.getBookId(), MimeType.getExtension(bookEntity.getMime()));
            if (!new File(path).exists() && !new File(CacheManagerEx.getHiddenUserDir(bookEntity.getBookId())).exists()) {
                ready = false;
            } else {
                BookState state = ManagerBook.getBookState(this, PRISService.getInstance().getAccountId(), BookModel.getInstance().getBookId());
                if (state == null || state.downloadPercentage != 100.0F) {
                    ready = false;
                }
            }
        }
        return ready;
    }

    /**
     * Returns without a popup when a task for this book is already fetching chapters (between 0
     * and 100 percent). Otherwise shows the popup, starting at 5 percent for 0 or 100 and using
     * the absolute value of negative percentages (-40 shows 40). It then starts the download,
     * whose success opens the document.
     */
    private void showOpenPopup() {
        if (PRISAPI.getInstance().getTaskId(bookEntity.getBookId()) != -1) {
            BookState state = ManagerBook.getBookState(this, PRISService.getInstance().getAccountId(), bookEntity.getBookId());
            if (state != null && state.chapterDownloadPercentage > 0 && state.chapterDownloadPercentage < 100) {
                return;
            }
        }
        BookState state = ManagerBook.getBookState(this, PRISService.getInstance().getAccountId(), bookEntity.getBookId());
        if (state != null && (state.downloadPercentage == 0 || state.downloadPercentage == 100)) {
            state.downloadPercentage = 5f;
        }
        createOpenPopup();
        if (state != null) {
            int popupPercent = (int) state.downloadPercentage;
            if (popupPercent < 0) popupPercent *= -1;
            state.downloadPercentage = popupPercent;
            if (openPopupText != null) {
                openPopupText.setText(getString(R.string.homefragment_openbook_popup, popupPercent));
            }
            if (state.downloadPercentage < 0) state.downloadPercentage *= -1;
        }
        firstDownloadId = PRISAPI.getInstance().loadCatalogSubscription(bookEntity.toSubscribe());
    }

    /**
     * Replaces any previous popup. The popup is not focusable, so key events such as back still
     * reach onKeyDown.
     */
    private void createOpenPopup() {
        if (openPopup != null) {
            openPopup.dismiss();
            openPopup = null;
        }

        View layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.book_fragment_open_book_popup, null);
        openPopupText = (TextView) layout.findViewById(R.id.homefragment_popup_text);
        openPopupText.setText(getString(R.string.homefragment_openbook_popup, 0));
        layout.findViewById(R.id.homefragment_popup_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOpenPopup();
            }
        });
        float popupWidth = getResources().getDimension(R.dimen.book_fragment_open_book_popup_width);
        float popupHeight = getResources().getDimension(R.dimen.book_fragment_open_book_popup_height);
        openPopup = new PopupWindow(layout, (int) popupWidth, (int) popupHeight);
        openPopup.setFocusable(false);
        openPopup.setOutsideTouchable(false);
        openPopup.showAtLocation(getContentView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Cancels the first download, closes the popup and leaves the reader.
     */
    private void dismissOpenPopup() {
        if (firstDownloadId != -1) {
            PRISService.getInstance().cancelTransactionsByType(firstDownloadId);
        }
        if (openPopup != null) {
            openPopup.dismiss();
            openPopup = null;
        }
        exitReader();
    }

    /**
     * Comma-separated crop ratios for the paged reader, saved as BookState.cutParam.
     */
    private String tailorSetting;
    private BroadcastReceiver batteryReceiver;
    private IntentFilter batteryFilter;
    /**
     * Battery level as a fraction 0..1, updated by batteryReceiver.
     */
    private float batteryPercent;
    /**
     * keepScreenSetting reflects the reading-lightness setting; keepScreenApplied tells whether
     * the flag is currently on the window.
     */
    boolean keepScreenApplied;
    boolean keepScreenSetting;

    /**
     * Any touch restarts the 10-minute keep-screen countdown and puts the flag back if it had
     * lapsed.
     */
    @Override
    public void onTouchDown() {
        if (keepScreenSetting) {
            handler.removeCallbacks(hideFlagRunnable);
            handler.postDelayed(hideFlagRunnable, 10 * 60 * 1000);
            if (!keepScreenApplied) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(lp);
                keepScreenApplied = true;
            }
        }
    }
    /**
     * Removes the keep-screen-on flag when the countdown ends.
     */
    Runnable hideFlagRunnable = new Runnable() {
        @Override
        public void run() {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getWindow().setAttributes(lp);
            keepScreenApplied = false;
        }
    };

    /**
     * Builds the receiver and filter for battery broadcasts; registration happens on resume or
     * after the book info loads. Level and scale become a fraction through an integer percent:
     * level 57 of 100 gives 0.57, and level 3 of 4 gives 0.75. Only the first reading updates the
     * list strip at once; later ones show on the next strip refresh.
     */
    private void initBatteryReceiver() {
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);

                if (level >= 0 && scale > 0) {
                    float tmp = level * 100 / scale / 100.0F;
                    if (NumberUtils.isZero(batteryPercent)) {
                        batteryPercent = tmp;
                        if (viewMode == 0 && pageTimeView != null) {
                            updateBattery();
                        }
                    } else {
                        batteryPercent = tmp;
                    }

                }
            }
        };

        batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    }

    /**
     * Offers to jump to the cloud page. A page within getPageCount is reached directly; a page
     * past it goes through setTargetPage so the catalog is downloaded first.
     */
    private void showSkipDialog() {
        if (skipDialog == null || !skipDialog.isShowing()) {
            skipDialog = CustomAlertDialog.createDialog(PDFActivity.this, -1,
                    R.string.main_shortcut_title, buildSkipMessage(),
                    -1, R.string.book_progress_skip_immediately, R.string.book_progress_cancel,
                    new CustomAlertDialog.DialogListener() {
                        @Override
                        public void onResult(int which, int state, boolean cancel) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                if (remoteBookState.chapterIndex < getPageCount()) {
                                    goToPage(remoteBookState.chapterIndex);
                                } else {
                                    setTargetPage(remoteBookState);
                                }
                                skipDialog = null;
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                skipDialog = null;
                            }
                        }
                    });
            skipDialog.setCanceledOnTouchOutside(false);
            skipDialog.show();
        }
    }

    /**
     * Shows the cloud page 1-based.
     */
    private String buildSkipMessage() {
        return getString(R.string.book_progress_change_need_skip_page,
                String.valueOf(remoteBookState.chapterIndex + 1));
    }

    private CustomAlertDialog skipDialog;
    private ViewStub reflowGuideStub;
    private RelativeLayout reflowGuideLayout;

    /**
     * Accepts a BookState or BookMark and stores its page, then starts a catalog download unless
     * one is pending. prisCallback jumps after reloading.
     */
    public void setTargetPage(Object target) {
        if (target == null) {
            return;
        }
        if (target instanceof BookState) {
            targetPage = ((BookState) target).chapterIndex;
        } else if (target instanceof BookMark) {
            targetPage = ((BookMark) target).chapterIndex;
        } else {
            return;
        }
        hasTargetPage = true;
        if (catalogRequestId == -1) {
            catalogRequestId = PRISAPI.getInstance().loadCatalogSubscription(bookEntity.toSubscribe());
            showCatalogDialog();
        }
    }

    /**
     * The dialog and its view are created once and reused. The button finds the request for this
     * book via PRISAPI.getInstance().getTaskId(String) and passes it to PRISAPI.getInstance().stopTask(int).
     */
    private void showCatalogDialog() {
        if (downloadView == null) {
            downloadView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.book_downloading, null);
        }
        if (catalogDialog == null) {
            String alert = getResources().getString(R.string.book_toc_update_catalog);
            catalogDialog = new AlertDialog.Builder(this).setView(downloadView).setMessage(alert)
                    .setPositiveButton(R.string.common_negative_btn_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            int requestId = PRISAPI.getInstance().getTaskId(bookEntity.getBookId());
                            PRISAPI.getInstance().stopTask(requestId);
                        }
                    }).create();
            catalogDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            catalogDialog.setCancelable(false);
        }
        catalogDialog.show();
    }

    /**
     * The bar is visible only for progress above 0.
     */
    private void updateCatalogProgress(int progress) {
        if (catalogDialog == null || !catalogDialog.isShowing()) {
            return;
        }
        if (downloadView == null) {
            return;
        }
        ProgressBar processBar = (ProgressBar) downloadView.findViewById(R.id.download_process_bar);
        if (progress > 0) {
            processBar.setVisibility(View.VISIBLE);
        } else {
            processBar.setVisibility(View.INVISIBLE);
        }
        processBar.setProgress(progress);

    }

    /**
     * Resets the bar before dismissing so the next showing starts empty.
     */
    private void dismissCatalogDialog() {
        if (catalogDialog != null && catalogDialog.isShowing()) {
            updateCatalogProgress(0);
            catalogDialog.dismiss();
        }
    }

    private void clearTargetPage() {
        hasTargetPage = false;
        targetPage = 0;
    }

    public void toggleToolbar() {
        if (toolbarVisible) {
            hideToolbar();
        } else {
            showToolbar();
        }
    }

    /**
     * Routes the jump to the view that viewMode selects; every mode other than 0 and 2 goes to
     * reflow.
     */
    private void goToPage(int page) {
        if (viewMode == 0) {
            comicListView.setSelection(page);
        } else if (viewMode == 2) {
            pdfReaderView.setDisplayedViewIndex(page);
        } else {
            reflowView.gotoPage(page);
        }
    }

    /**
     * ILaunch that adds the mime extras to the intent and checks the PDF plugin first. Codes 0 and
     * 1 open the plugin download screen and 3 shows a toast. Code 4, or code 2 once initialized,
     * starts the reader, loading the plugin first when the library is not marked loaded; only a
     * loadPlugin result of 53 marks it loaded and launches.
     */
    public static class LaunchReadPdf implements ILaunch {

        @Override
        public void launch(final Context context, final MimeType mimeType, final MimeType subMimeType,
                final String extType, final Intent intent) {
            intent.putExtra("mime_type", mimeType);
            intent.putExtra("sub_mime_type", subMimeType);
            intent.putExtra("ext_type", extType);

            final PluginManager pm = PluginManagerCenter.getInstance().getPluginManager();
            final String pn = "plugin_pdf";
            pm.checkPlugin(pn, new PluginCallback() {
                @Override
                public void onResult(Object obj, int errorCode, String pluginID) {
                    switch (errorCode) {
                        case 0:
                        case 1:
                            PlugDownloadActivity2.start(context, intent.getParcelableExtra("extra_subscribe"), mimeType, subMimeType, extType, pn, false);
                            break;
                        case 2:
                            // Until PrefConfig.isResponseCodeCovered("plugin_pdf", -1) is true, code 2 goes to the
                            // download screen like 0 and 1.
                            boolean isInit = PrefConfig.isResponseCodeCovered("plugin_pdf", -1);
                            if (!isInit) {
                                PlugDownloadActivity2.start(context, intent.getParcelableExtra("extra_subscribe"), mimeType, subMimeType, extType, pn, false);
                            } else if (PDFCore.hasLoadLibrary()) {
                                PDFActivity.launch(context, intent);
                            } else {
                                pm.loadPlugin(pn, new PluginCallback() {
                                    @Override
                                    public void onResult(final Object obj, final int errorCode, final String pluginID) {
                                        if (errorCode == 53) {
                                            PDFCore.setHasLoadLibrary(true);
                                            PDFActivity.launch(context, intent);
                                        }
                                    }
                                });
                            }
                            break;
                        case 3:
                            ToastUtils.showText(context, "PDF插件暂不能使用");
                            break;
                        case 4:
                            if (PDFCore.hasLoadLibrary()) {
                                PDFActivity.launch(context, intent);
                            } else {
                                pm.loadPlugin(pn, new PluginCallback() {
                                    @Override
                                    public void onResult(final Object obj, final int errorCode, final String pluginID) {
                                        if (errorCode == 53) {
                                            PDFCore.setHasLoadLibrary(true);
                                            PDFActivity.launch(context, intent);
                                        }
                                    }
                                });
                            }
                            break;
                    }
                }
            });
        }
    }

    private String bookId;

    /**
     * One callback serves three independent cases: the catalog request for a jump or purchase, the
     * first download from the open popup, and the catalog update after adding to the shelf.
     * onObjectAdded reloads or opens the document, and onObjectCountFinished handles the same
     * cases with failure messages.
     */
    PRISCallback prisCallback = new PRISCallback() {


        @Override
        public void onObjectAdded(int requestId, Object obj) {
            // After reloading, a pending target page takes precedence over pageBeforeBuy.
            if (requestId == catalogRequestId) {
                catalogRequestId = -1;
                dismissCatalogDialog();
                if (viewMode == 0 || viewMode == 2) {
                    reloadDocument();
                    if (hasTargetPage) {
                        goToPage(targetPage);
                    } else {
                        goToPage(pageBeforeBuy);
                    }
                    clearTargetPage();
                } else if (viewMode == 1) {
                    // Reflow must be torn down through reflowView.release() before the document is
                    // reopened.
                    reflowView.release();
                    reloadDocument();
                    if (hasTargetPage) {
                        goToPage(targetPage);
                    } else {
                        goToPage(pageBeforeBuy);
                    }
                    clearTargetPage();
                }
            }

            // The first download succeeded, so the popup goes away and the document opens
            // normally.
            if (requestId == firstDownloadId) {
                NTLog.debug("PDFActivity", "first download book success");
                firstDownloadId = -1;
                if (openPopup != null) {
                    openPopup.dismiss();
                    openPopup = null;
                    openPopupText = null;
                }
                openDocument();
            }

            String bookIdValue = "";
            if (obj != null && obj instanceof String) {
                bookIdValue = (String) obj;
            }

            // Matched by the book id in obj rather than by a request id.
            if (bookEntity.getBookId().equals(bookIdValue) && catalogUpdating) {
                catalogUpdating = false;
                dismissCatalogDialog();
                BookInfoData info = ManagerBookInfo.getBookInfo(PDFActivity.this, bookEntity.getBookId(),
                        PRISService.getInstance().getAccountId());
                DataConvertManager.getInstance().fillBookEntity(bookEntity, info);
                BookModel.applySubscribe(bookEntity.toSubscribe());
                setAddShelfVisible(false);
                updateShortcutVisibility(true);
                if (viewMode == 0 || viewMode == 2) {
                    int page = getCurrentPage();
                    reloadDocument();
                    goToPage(page);
                } else if (viewMode == 1) {
                    reflowView.release();
                    int page = getCurrentPage();
                    reloadDocument();
                    goToPage(page);
                }
            }
        }

        @Override
        public void onObjectCountFinished(int requestId, int errorCode, Object obj) {
            if (requestId == catalogRequestId) {
                catalogRequestId = -1;
                dismissCatalogDialog();
                clearTargetPage();
                ToastUtils.showToast(PDFActivity.this, R.string.book_toc_update_catalog_fail);
            }

            if (requestId == firstDownloadId) {
                NTLog.debug("PDFActivity", "first download book fail");
                firstDownloadId = -1;
                if (openPopup != null) {
                    openPopup.dismiss();
                    openPopup = null;
                    openPopupText = null;
                }

                // The failure message depends on connectivity; both dialogs leave the reader on
                // OK.
                if (PhoneUtil.isNetConnected(ContextUtil.getContext())) {
                    showErrorDialog(R.string.download_book_error);
                } else {
                    showErrorDialog(R.string.error_ui_without_net);
                }
            }

            String bookIdValue = "";
            if (obj != null && obj instanceof String) {
                bookIdValue = (String) obj;
            }

            if (bookEntity.getBookId().equals(bookIdValue) && catalogUpdating) {
                catalogUpdating = false;
                dismissCatalogDialog();
                ToastUtils.showToast(PDFActivity.this, R.string.book_toc_update_catalog_fail);
            }
        }
    };
}
