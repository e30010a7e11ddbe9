/*
 * Runs the cartoon reader screen. It takes a BookEntity from saved state or the launch intent, or
 * fetches and stores the book info by id first, then initBook() pushes the book into the shared
 * BookModel and wires up the page view, the catalogue view and the menu bars. initBook() registers
 * seven listeners: PRISAPI callbacks, process progress, social, three share-response listeners and
 * the shelf callback. onDestroy() removes each of them, so the two lists must stay paired. A book
 * whose file is cached and fully downloaded opens directly; any other book opens behind a progress
 * popup that the catalogue load and the process listener drive. The title, add-shelf and option
 * bars and the brightness and more panels are toggled with animations, and the lifecycle methods
 * time reading, push progress to the shelf and manage keep-screen-on.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.bookparser.book.model.MimeType;
import com.netease.config.PrefConfig;
import com.netease.framework.ActivityEx;
import com.netease.framework.SkinManager;
import com.netease.http.cache.CacheManagerEx;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.ui.base.FrameworkActivityManager;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.ConvertException;
import com.netease.network.model.ResponseError;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.activity.dialog.CustomProgressDialog;
import com.netease.pris.activity.view.BookPeriodAdControl;
import com.netease.pris.activity.view.BookShortcutHelp;
import com.netease.pris.activity.view.CartoonPageView;
import com.netease.pris.activity.view.CartoonTocView;
import com.netease.pris.activity.view.EasyEyeChooseViewControl;
import com.netease.pris.activity.view.EasyEyePromptViewControl;
import com.netease.pris.activity.view.ReadBookTimeControl;
import com.netease.pris.activity.view.ReadRelativeLayout;
import com.netease.pris.activity.view.ShareListsMenu;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.apshare.APShareUtil;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.atom.CustomizationType;
import com.netease.pris.atom.data.Subscribe;
import com.netease.bookparser.parser.BookExtType;
import com.netease.pris.book.manager.ILaunch;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.BookState;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.model.bookShelf.BookStartPosition;
import com.netease.pris.communication.service.boolShelf.callback.AddShelfBookCallBack;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.database.ManagerReadHistory;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.qq.QQShareUtil;
import com.netease.pris.share.ShareMenuUtil;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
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
import com.netease.util.NumberUtils;
import com.netease.util.URLEncoder;
import com.netease.util.schedulers.SchedulersUtil;
import com.netease.util.schedulers.concereinteeface.IoworkInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

@Route(path = "/app/ReadCartoonActivity")
public class ReadCartoonActivity extends ActivityEx implements View.OnClickListener, ReadRelativeLayout.OnActionListener {
    /**
     * Keys shared by the launch intent and the saved instance state. onCreate() reads them from
     * whichever bundle applies and onSaveInstanceState() writes them back, together with the
     * literal mime and ext keys.
     */
    private static final String BOOK_ID = "book_id";
    private static final String IS_PUSH = "is_push";
    private static final String BOOK_ENTITY = "book_entity";
    /**
     * The only required input: onCreate() finishes at once when it is null. bookEntity may still
     * be null at that point and is then fetched by this id.
     */
    private String bookId;
    private BookEntity bookEntity;
    /**
     * Content and resource mime types plus the ext type. initBook(), onNewIntent() and
     * applyBookEntity() push them into BookModel, and they are saved across recreation.
     */
    private MimeType mimeType;
    private MimeType subMimeType;
    private String extType;

    private CartoonPageView pageView;

    private View titleBar;
    private View topMenuBar;
    private TextView titleText;
    private ImageView backButton;
    private ImageView markNoButton;
    private ImageView markYesButton;

    /**
     * Bar holding the add-to-shelf button. It is shown and hidden together with the title and
     * option bars.
     */
    private View tmpBar;
    private TextView addShelfButton;

    private View menuBar;
    private View menuVisible;
    private View moreSettingView;
    private SeekBar navigationSeekBar;
    private SeekBar brightnessSeekBar;
    private View brightnessBar;
    private CartoonTocView tocView;
    private TextView navigationTipText;
    private View optionBar;
    private GridView menuGrid;
    /**
     * menuIcons and menuLabels are parallel. MenuAdapter indexes both by position while the grid
     * click handler switches on the icon id, so the four icons added in initOptionBar() must stay
     * in the same order as these labels. Slot 1 of menuLabels is rewritten to follow the
     * orientation.
     */
    private ArrayList<Integer> menuIcons = new ArrayList<Integer>();
    private int[] menuLabels = { R.string.bookitem_catalogue, R.string.bookitem_setland,
            R.string.bookitem_setlight, R.string.bookitem_more };

    /**
     * True while the brightness or more panel inside menuBar is open. toggleChrome() then only
     * closes that panel instead of toggling the bars.
     */
    private boolean menuVisibleFlag = false;

    private TranslateAnimation slideInTop;
    private TranslateAnimation slideOutTop;
    private TranslateAnimation titleBarIn;
    private TranslateAnimation bottomBarOut;
    private TranslateAnimation optionBarIn;
    private TranslateAnimation optionBarOut;
    private AlphaAnimation fadeIn;
    private AlphaAnimation fadeOut;

    /**
     * seekThumbOffset is half the thumb's intrinsic width minus 3.5 dp, in pixels.
     * convertSeekProgress() and applySeekProgress() use it to map between thumb position and
     * reading position.
     */
    private Drawable seekThumb;
    private float seekThumbOffset;

    private MenuAdapter menuAdapter;

    private BookMark bookMark;

    private ReadRelativeLayout readLayout;

    /**
     * One dialog field serves both the book-info load and the add-to-shelf flow. Whichever path
     * finishes dismisses it and sets it back to null.
     */
    private CustomProgressDialog loadingDialog2;
    /**
     * Set by showBookInShelfState() so the next non-download prisCallback result for this book
     * reloads the page or reports a failed catalogue update. Every such result clears it.
     */
    private boolean pendingBookUpdate;
    private CustomAlertDialog addShelfDialog;
    private CustomAlertDialog saveShelfDialog;

    private View shortcutLine;
    private View shortcutItem;

    /**
     * readDuration accumulates the time between each resume and pause. handleBackPress() adds the
     * running span since resumeTime to decide whether to offer the save-to-shelf prompt.
     */
    private long resumeTime;
    private long readDuration;
    /**
     * When true, finish() also opens the subscription info page for the book.
     */
    private boolean isPush;

    /**
     * In-flight requests are kept so onDestroy() can cancel them; their callbacks set them back to
     * null when done.
     */
    GetBaseRequest bookInfoRequest;
    GetBaseRequest bookDetailRequest;

    EasyEyePromptViewControl easyEyePrompt;
    EasyEyeChooseViewControl easyEyeChoose;
    ReadBookTimeControl readTimeControl;
    BookPeriodAdControl periodAdControl;
    LinkedList<Integer> shareChannels;
    ShareListsMenu shareMenu;
    /**
     * Read once in initBook(). When true, the volume keys turn pages and their key-up events are
     * consumed.
     */
    private boolean volumeKeyPaging = false;
    private int pendingSocialId = -1;
    /**
     * keepScreenOnSetting mirrors the reading setting. screenFlagSet records whether
     * FLAG_KEEP_SCREEN_ON is currently on the window, so onTouchDown() re-adds it only after
     * clearFullscreenRunnable has removed it.
     */
    boolean keepScreenOnSetting = false;
    boolean screenFlagSet = false;
    /**
     * Set before an intentional exit. Async callbacks check it to skip UI work, and onPause()
     * closes the book only when it is set.
     */
    boolean finishing = false;

    // for open book progress dialog
    private PopupWindow openBookPopup = null;
    private TextView openBookPopupText = null;
    /**
     * Token returned by loadCatalogSubscription() while the first download runs. prisCallback
     * compares result tokens with it and cancelOpenBook() cancels by it; -1 means no download is
     * pending.
     */
    private int pendingDownloadId = -1;
    /**
     * initBook() shows the open-book popup only once the window has had focus. Otherwise
     * pendingFocusAction defers openBookWithPopup() to onWindowFocusChanged().
     */
    private boolean windowFocused = false;
    private boolean pendingFocusAction = false;
    /**
     * pendingShareId holds the transaction id returned by shareToPlatform(). The WX, YX and AP
     * listeners treat a response as success only when its transaction equals this id, and
     * pendingShareType is then the type reported to SocialService.
     */
    private String pendingShareId;
    private int pendingShareType;

    /**
     * Main-thread handler for the open timeout, the keep-screen-on timer and deferred work.
     * onDestroy() empties its queue and sets it to null.
     */
    private Handler handler = new Handler();

    /**
     * Only onIntervalReached() does anything: it asks periodAdControl for an ad when that control
     * exists.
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
            if(periodAdControl != null){
                periodAdControl.requestAd();
            }
        }
    };

    /**
     * Runs once bookEntity is known, either from onCreate() or after fetchBookInfo() succeeds. It
     * records read history, pushes the book and its types into BookModel, and registers every
     * listener that onDestroy() removes. It then wires the views, bars, settings and animations
     * and starts the detail fetch. Last, it opens the book directly if cached, through the popup
     * if the window already has focus, or sets pendingFocusAction so focus opens it later.
     */
    private void initBook() {
        NTLog.debug("ReadCartoonActivity", "book title:" + bookEntity.getTitle());
        ManagerReadHistory.recordReadHistory(bookEntity.getBookId(), bookEntity.getTitle(), bookEntity.getAuthor(), bookEntity.getBookType());
        BookModel.applySubscribe(bookEntity.toSubscribe());
        // The three BookModel values are cleared and then set again from the fields. Any of the
        // fields may be null.
        BookModel.getInstance().setContentMimeType(null);
        BookModel.getInstance().setResourceMimeType(null);
        BookModel.getInstance().setExtType(null);
        BookModel.getInstance().setContentMimeType(mimeType);
        BookModel.getInstance().setResourceMimeType(subMimeType);
        BookModel.getInstance().setExtType(extType);
        NTLog.debug("ReadCartoonActivity", "onCreate book id = " + BookModel.getInstance().getBookId()
                + " book path = " + BookModel.getInstance().getSubscribeBookPath());
        // Each registration below has a matching removal in onDestroy(), so add or remove them in
        // pairs.
        SocialService.getInstance().addCallback(socialCallback);
        PRISAPI.getInstance().addProcessListener(processListener);
        WXEntryActivity.addResponseListener(wxListener);
        YXEntryActivity.addResponseListener(yxListener);
        ShareEntryActivity.addResponseListener(apListener);
        ModuleServiceManager.getInstance().getBookShelfService().addShelfCallBackListener(shelfCallback);

        shareMenu = new ShareListsMenu(this);

        PRISAPI.getInstance().addCallback(prisCallback);
        volumeKeyPaging = PRISActivitySetting.isColumnKeyEnabled((Context) this);

        // pageView was found in onCreate(). It gets the entity here, before openBook() or the
        // popup path runs.
        pageView.setBookEntity(bookEntity);

        tocView = (CartoonTocView) findViewById(R.id.cartoon_toc_view);
        tocView.setBookEntity(bookEntity);
        tocView.setActivity(this);

        readLayout = (ReadRelativeLayout) findViewById(R.id.read_cartoon_layout);
        readLayout.setOnActionListener(this);

        // initBars() must run before applyReadSettings(), whose setOverlayAlpha() uses menuVisible
        // found in initBrightnessSeekBar(). initAnimations() must run before any chrome toggle
        // uses the animations.
        initBars();
        applyReadSettings();
        initAnimations();

        // Posted so that it runs after layout, when the bars have layout params. From API 19 the
        // status bar is translucent (see onCreate), so the top bar grows by PrefConfig.getStatusBarHeight() and
        // pads its content down by the same amount. Older versions instead give the title bar a
        // top margin of that size.
        titleBar.post(new Runnable(){
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 19) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topMenuBar.getLayoutParams();
                    // Example: a 48 px bar with a 24 px status bar becomes 72 px tall with 24 px
                    // of top padding, so its content starts just below the status bar.
                    layoutParams.height = layoutParams.height + PrefConfig.getStatusBarHeight();
                    topMenuBar.setLayoutParams(layoutParams);

                    topMenuBar.setPadding(0, PrefConfig.getStatusBarHeight(), 0, 0);
                } else {

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, PrefConfig.getStatusBarHeight(), 0, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    titleBar.setLayoutParams(params);
                }
            }
        });

        fetchBookDetail();
        // The easy-eye prompt inflates from its ViewStub and runs its check on the shared handler.
        easyEyePrompt = new EasyEyePromptViewControl(this, handler, (ViewStub) findViewById(R.id.viewStub_easyeye_view));
        easyEyePrompt.startCheck();

        // isBookCached() needs both a book file or unpacked directory on disk and a saved state
        // reporting 100% download.
        if (isBookCached()) {
            pageView.openBook();
        } else if (windowFocused) {
            openBookWithPopup();
        } else {
            pendingFocusAction = true;
        }
    }

    /**
     * Sets the window to fullscreen, with a translucent status bar from API 19, and reads the book
     * id, entity, mime types, ext type and push flag from saved state first and from the intent
     * otherwise. Any start position in the intent goes to BookModel, but only with a non-null
     * chapter id and an index other than -1; it is read from getIntent() even when restoring.
     * Without a book id the activity finishes. Otherwise it inflates the layout and either
     * initialises the book at once or fetches its info first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NTLog.debug("ReadCartoonActivity", "onCreate");

        // translucent status bar on API 19 and above
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        hideHeader();

        // Saved state wins over the intent, so a recreated reader keeps an entity that was fetched
        // after launch.
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString(BOOK_ID);
            bookEntity = savedInstanceState.getParcelable(BOOK_ENTITY);
            mimeType = savedInstanceState.getParcelable("mime_type");
            subMimeType = savedInstanceState.getParcelable("sub_mime_type");
            extType = savedInstanceState.getString("ext_type");
            isPush = savedInstanceState.getBoolean(IS_PUSH);
        } else {
            bookId = getIntent().getStringExtra(BOOK_ID);
            bookEntity = getIntent().getParcelableExtra(BOOK_ENTITY);
            mimeType = getIntent().getParcelableExtra("mime_type");
            subMimeType = getIntent().getParcelableExtra("sub_mime_type");
            extType = getIntent().getStringExtra("ext_type");
            isPush = getIntent().getBooleanExtra(IS_PUSH, false);
        }

        Intent intent = getIntent();
        if (intent != null) {
            BookStartPosition position = intent.getParcelableExtra("start_position");
            if (position != null) {
                String id = position.getChapterId();
                int chapterIndex = position.getChapterIndex();
                int paragraphIndex = position.getParagraphIndex();
                int wordCount = position.getWordIndex();

                if (id != null && chapterIndex != -1) {
                    BookModel.getInstance().setStartPosition(id, chapterIndex, paragraphIndex, wordCount);
                }
            }
        }

        // With no id nothing can load. Finishing here also skips setContentView(), so no view
        // fields are set.
        if (bookId == null) {
            finish();
        } else {
            setContentView(R.layout.read_cartoon);

            pageView = (CartoonPageView) findViewById(R.id.cartoon_page_view);
            pageView.setActivity(this);

            // When no entity came with the launch, initBook() runs later from the fetchBookInfo()
            // success callback.
            if (bookEntity != null) {
                initBook();
            } else {
                fetchBookInfo();
            }
        }
    }

    /**
     * Records that the window has had focus and runs a popup open that initBook() deferred. The
     * pending flag is cleared first, so the deferred open runs only once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            windowFocused = true;
            if (pendingFocusAction) {
                pendingFocusAction = false;
                openBookWithPopup();
            }
        }
    }

    /**
     * Loads book info by bookId when no entity came with the launch. The converter takes data.book
     * from the response, converts it and stores it locally; a response without those objects
     * converts to null. On success it builds bookEntity, checks shelf membership, derives the mime
     * and ext types, initialises the book and posts startBookSession(). That post is needed
     * because onResume() skipped startBookSession() while bookEntity was null.
     */
    private void fetchBookInfo() {
        NTLog.debug("ReadCartoonActivity", "get book info for create");
        showLoadingDialog();

        bookInfoRequest = new PrisRequestGet<BookInfoData>().withWrapped(bookId).setConverter(
                new BaseConverter<ResponseEntity, BookInfoData>() {

                    @Override
                    public BookInfoData convert(ResponseEntity src) {
                        JSONObject json = src.getJsonObject();
                        BookInfoData result = null;
                        if (json != null) {
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                JSONObject bookJsonObject = data.optJSONObject("book");
                                if (bookJsonObject != null) {
                                    PBookInfo bookInfo = new PBookInfo(bookJsonObject);
                                    result = DataConvertManager.getInstance().toBookInfoData(bookInfo);
                                    // A failed local store throws, so the request takes the error
                                    // path instead of succeeding with unsaved data.
                                    if (!ManagerBookInfo.addBookInfo(ContextUtil.getContext(),
                                            result, PRISService.getInstance().getAccountId())) {
                                        throw ConvertException.of("");
                                    }
                                }
                            }
                        }
                        return result;
                    }

                }).execute(new BaseCallBack<BookInfoData>() {

                    @Override
                    public void onSuccess(BookInfoData data) {
                        NTLog.debug("ReadCartoonActivity", "get book info for create success");
                        // A response that arrives after an intentional exit is dropped;
                        // bookInfoRequest then stays set until onDestroy().
                        if (!finishing) {
                            bookEntity = DataConvertManager.getInstance().toBookEntity(data);
                            bookEntity.setSubscribed(ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook(bookEntity.getBookId()));
                            String mimetype = bookEntity.getMime();
                            String submimetype = bookEntity.getSubMime();
                            String exttype = BookExtType.NORMAL;
                            // Online books get the fixed content mime string below, whatever mime
                            // their info carries.
                            if (bookEntity.getOnline()) {
                                mimetype = "application/prismag";
                            }
                            mimeType = MimeType.parse(mimetype);
                            subMimeType = MimeType.parse(submimetype);
                            extType = exttype;
                            // For books whose getBookType() is -1, extType is switched to BookExtType.SPECIAL
                            // instead of BookExtType.NORMAL.
                            if (bookEntity.getBookType() == -1) {
                                extType = BookExtType.SPECIAL;
                            }
                            dismissLoadingDialog();
                            initBook();
                            // Posted rather than called, so it runs after this callback returns
                            // and after initBook() has finished wiring the views.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    startBookSession();
                                }
                            });
                            bookInfoRequest = null;
                        }
                    }

                    @Override
                    public void onError(ResponseError error) {
                        NTLog.debug("ReadCartoonActivity", "get book info for create error");
                        // dismissLoadingDialog() also cancels openTimeoutRunnable, so the failure
                        // message below is shown only once.
                        if (!finishing) {
                            dismissLoadingDialog();
                            pageView.showMessage(getString(R.string.book_open_fail));
                            bookInfoRequest = null;
                        }
                    }
                });
    }

    /**
     * Builds and shows a non-cancelable dialog only when none is showing, but schedules
     * openTimeoutRunnable for 8000 ms on every call. dismissLoadingDialog() removes that callback,
     * so each show should be paired with a dismiss. Exceptions while creating or showing the
     * dialog are swallowed, and the timeout is still scheduled.
     */
    public void showLoadingDialog() {
        try {
            if (loadingDialog2 == null || !loadingDialog2.isShowing()) {
                loadingDialog2 = CustomProgressDialog.createDarkDialog(this, true);
                loadingDialog2.setMessage(getString(R.string.loading_book_now));
                loadingDialog2.setCancelable(false);
                loadingDialog2.show();
            }
        } catch (Exception ex) {
            // ignore
        }
        // set timeout
        handler.postDelayed(openTimeoutRunnable, 8000);
    }

    /**
     * Cancels the timeout first, so a late timeout cannot report failure after a success, then
     * dismisses and forgets the dialog. If dismiss() throws, the field keeps its old value.
     */
    public void dismissLoadingDialog() {
        handler.removeCallbacks(openTimeoutRunnable);
        if (loadingDialog2 != null) {
            try {
                loadingDialog2.dismiss();
                loadingDialog2 = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Only books whose getBookType() is neither -1 nor 2 fetch details. The converter writes the two fetched
     * fields back into the local book info, and the callback copies them into bookEntity.
     */
    private void fetchBookDetail() {
        if (bookEntity.getBookType() != -1 && bookEntity.getBookType() != 2) {
            bookDetailRequest = new PrisRequestGet<PSimpleInfo>().withExtra(
                    URLEncoder.encode(bookEntity.getBookId())).setConverter(
                    new BaseConverter<ResponseEntity, PSimpleInfo>() {

                        @Override
                        public PSimpleInfo convert(ResponseEntity src) {
                            JSONObject json = src.getJsonObject();
                            PSimpleInfo result = null;
                            if (json != null) {
                                JSONObject item = json.optJSONObject("item");
                                if (item != null) {
                                    result = new PSimpleInfo(item);

                                    // The comment count goes into the group field and the book
                                    // state into the sort-order field of the local book info. When
                                    // no local row exists, nothing is written.
                                    BookInfoData bookInfo = ManagerBookInfo.getBookInfo(ContextUtil.getContext(),
                                            bookEntity.getBookId(),
                                            PRISService.getInstance().getAccountId());
                                    if (bookInfo != null) {
                                        bookInfo.setGroup(result.getCommentCount());
                                        bookInfo.setSortOrder(result.getBookState());
                                        ManagerBookInfo.updateBookInfo(ContextUtil.getContext(),
                                                bookInfo, PRISService.getInstance().getAccountId());
                                    }
                                }
                            }

                            return result;
                        }

                    }).execute(new BaseCallBack<PSimpleInfo>() {

                        @Override
                        public void onSuccess(PSimpleInfo data) {
                            // A null result, from a response without item, leaves the entity
                            // unchanged. Promotion type and info reach BookModel only when each is
                            // present.
                            if (data != null) {
                                bookEntity.setReduce(data.getReduce() == 1);
                                bookEntity.setPrice(data.getPrice());
                                bookEntity.setNPrice(data.getNprice());
                                bookEntity.setAccessTimes(data.getCommentCount());
                                bookEntity.setOverDue(data.getBookState());
                                bookEntity.setShare(data.getShare() == 1);
                                if (data.getPromotionType() != null) {
                                    BookModel.getInstance().setPromotionType(data.getPromotionType());
                                }
                                if (data.getPromotionInfo() != null) {
                                    BookModel.getInstance().setPromotionInfo(data.getPromotionInfo());
                                }
                            }
                            bookDetailRequest = null;
                        }

                        @Override
                        public void onError(ResponseError error) {
                            bookDetailRequest = null;
                        }
                    });
        }
    }

    /**
     * Replaces the entity held by this activity and the catalogue view. pageView and BookModel are
     * not touched here.
     */
    public void updateBookEntity(BookEntity bookEntity) {
        this.bookEntity = bookEntity;
        tocView.setBookEntity(this.bookEntity);
    }

    /**
     * Ignores null or empty titles and skips setText() when the shown text already equals the
     * title.
     */
    public void setTitleText(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (!title.equals(titleText.getText())) {
            titleText.setText(title);
        }
    }

    /**
     * The order matters: initMoreMenu() finds menuBar, which initBrightnessSeekBar() needs, and
     * initOptionBar() finds optionBar, which initNavigationSeekBar() needs.
     */
    private void initBars() {
        initTitleBar();
        initBookmarkBar();
        initMoreMenu();
        initOptionBar();

        initBrightnessSeekBar();
        initNavigationSeekBar();
    }

    /**
     * Finds the more panel inside menuBar and routes its share and detail rows to onClick(). It
     * labels the detail row by book type, builds the easy-eye chooser from the panel's views and
     * hooks up the shortcut item.
     */
    private void initMoreMenu() {
        menuBar = findViewById(R.id.cartoon_menu_bar);
        moreSettingView = menuBar.findViewById(R.id.cartoon_more_setting);

        moreSettingView.findViewById(R.id.relativeLayout_share).setOnClickListener(this);
        moreSettingView.findViewById(R.id.relativeLayout_detail).setOnClickListener(this);

        TextView detailTextView = (TextView) menuBar.findViewById(R.id.textView_detail);
        // Books with getBookType() of -1 get the detail label; all others get the comment label.
        if (bookEntity.getBookType() == -1) {
            detailTextView.setText(R.string.bookitem_detail);
        } else {
            detailTextView.setText(R.string.bookitem_comment);
        }

        View easyEyeChooseView = moreSettingView.findViewById(R.id.relativeLayout_easyeye_choose);
        ImageView easyEyeChooseImage = (ImageView) moreSettingView
                .findViewById(R.id.sub_menu_easyeye_choose_img);
        ProgressBar easyEyeChooseProgressBar = (ProgressBar) moreSettingView
                .findViewById(R.id.progressBar_downloading);
        Button easyEyeChooseInstallButton = (Button) moreSettingView
                .findViewById(R.id.button_install_easyeye);
        easyEyeChoose = new EasyEyeChooseViewControl(this, easyEyeChooseView, easyEyeChooseImage,
                null, easyEyeChooseProgressBar, easyEyeChooseInstallButton, false);

        shortcutLine = moreSettingView.findViewById(R.id.sub_menu_view_line_create_shortcut);
        shortcutItem = moreSettingView.findViewById(R.id.relativeLayout_create_shortcut);
        shortcutItem.setOnClickListener(this);

        updateShortcutVisibility(bookEntity.getSubscribed());
    }

    public void updateShortcutVisibility(boolean useShelf) {
        shortcutItem.setVisibility(View.GONE);
        shortcutLine.setVisibility(View.GONE);
    }

    /**
     * Fills the four grid icons in the same order as menuLabels and labels slot 1 for the current
     * orientation: bookitem_setpro in landscape, bookitem_setland in portrait. Any other
     * orientation keeps the label from the array initialiser.
     */
    private void initOptionBar() {
        optionBar = findViewById(R.id.cartoon_option_bar);

        // Keep this order in step with menuLabels: the adapter pairs icon and label by position.
        menuIcons.add(R.drawable.book_setup_ic_catalog_black);
        menuIcons.add(R.drawable.book_setup_ic_screen_black);
        menuIcons.add(R.drawable.book_setup_ic_brightness_black);
        menuIcons.add(R.drawable.book_setup_ic_more_black);
        menuGrid = (GridView) optionBar.findViewById(R.id.cartoon_menu_grid);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            menuLabels[1] = R.string.bookitem_setpro;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            menuLabels[1] = R.string.bookitem_setland;
        }
        menuAdapter = new MenuAdapter();
        menuGrid.setAdapter(menuAdapter);

        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The switch is on the icon at the clicked position, not on the position itself,
                // so the cases keep working if the order changes, as long as the labels move with
                // the icons.
                switch (menuIcons.get(position)) {
                    case R.drawable.book_setup_ic_brightness_black:
                        resetBrightnessDrawable();
                        showBrightnessBar();
                        break;
                    case R.drawable.book_setup_ic_catalog_black:
                        // The last statistics argument is "1" when getBookType() is 0 and "0" otherwise; the
                        // other statistics calls follow the same pattern.
                        PrisStatistic.logEvent(4218, BookModel.getInstance().getBookId(),
                                bookEntity.getBookType() == 0 ? "1" : "0");
                        MAStatistic.trackPoint("f1-4", BookModel.getInstance().getBookId());
                        hideMenuBar();
                        showTocPanel();
                        break;
                    // After asking for the other orientation, the slot-1 label flips between the
                    // two strings so the grid keeps naming the switch the next tap makes.
                    case R.drawable.book_setup_ic_screen_black:
                        toggleOrientation();
                        if (menuLabels[1] == R.string.bookitem_setland) {
                            menuLabels[1] = R.string.bookitem_setpro;
                        } else {
                            menuLabels[1] = R.string.bookitem_setland;
                        }
                        break;
                    case R.drawable.book_setup_ic_more_black:
                        showMoreMenu();
                        break;
                }
            }
        });
    }

    /**
     * The add-to-shelf button starts hidden and is shown only while BookModel reports the book as
     * not subscribed. initBook() has already pushed the entity into BookModel by this point.
     */
    private void initBookmarkBar() {
        tmpBar = findViewById(R.id.book_tmp_bar);

        addShelfButton = (TextView) tmpBar.findViewById(R.id.add_bookshelf);
        addShelfButton.setVisibility(View.GONE);
        addShelfButton.setOnClickListener(this);
        if (!BookModel.getInstance().isSubscribed()) {
            addShelfButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the title text and the back and two mark buttons in the top bar. updateMarkButtons()
     * swaps which of the two mark buttons is visible.
     */
    private void initTitleBar() {
        titleBar = findViewById(R.id.cartoon_title_bar);
        topMenuBar = titleBar.findViewById(R.id.catoon_top_menu_bar);
        titleText = (TextView) topMenuBar.findViewById(R.id.book_title_txt);
        backButton = (ImageView) topMenuBar.findViewById(R.id.cartoon_back_btn);
        backButton.setOnClickListener(this);

        markNoButton = (ImageView) topMenuBar.findViewById(R.id.cartoon_mark_no);
        markNoButton.setOnClickListener(this);

        markYesButton = (ImageView) topMenuBar.findViewById(R.id.cartoon_mark_yes);
        markYesButton.setOnClickListener(this);
    }

    /**
     * Maps the seek bar value (0..1000) to a reading position by stretching it away from the 500
     * midpoint by diff, the thumb offset in progress units (offset × 500 / half the screen width).
     * Example: a 1080 px screen (half 540) with a 27 px offset gives diff 25, so 0 maps to -25,
     * 250 to 237.5 and 1000 to 1025. Callers clamp the result to 0..1000.
     */
    private float convertSeekProgress(float progress) {
        if (navigationSeekBar != null) {
            int screenWidth = AndroidUtil.getScreenWidth(this);
            float halfWidth = screenWidth / 2;
            float diff = seekThumbOffset * 500f / halfWidth;
            // The exact midpoint maps to itself; NumberUtils.isEqual avoids relying on a float ==
            // comparison.
            if (NumberUtils.isEqual(progress, 500.0)) {
                return progress;
            }
            if (progress < 500) {
                return progress - (1 - progress / 500f) * diff;
            } else {
                return progress + ((progress - 500f) / 500f) * diff;
            }
        } else {
            return progress;
        }
    }

    /**
     * Works the other way from convertSeekProgress(): it pulls a reading position toward 500 by
     * the same diff and truncates the result to set the thumb. With the diff of 25 from that
     * example, position 0 becomes 25 and 1000 becomes 975. The two mappings are not exact
     * inverses: 25 maps back to 1.25. Nothing happens while navigationSeekBar is null.
     */
    private void applySeekProgress(float navigateProgress) {
        if (navigationSeekBar != null) {
            int width = AndroidUtil.getScreenWidth(this);
            float margin = width / 2;
            float offset = seekThumbOffset * 500f / margin;
            if (NumberUtils.isEqual(navigateProgress, 500.0)) {
                // do nothing
            } else {
                if (navigateProgress < 500) {
                    navigateProgress = navigateProgress + offset * (1 - navigateProgress / 500f);
                } else {
                    navigateProgress = navigateProgress - ((navigateProgress - 500) / 500f) * offset;
                }
            }
            // Truncation drops up to one unit, that is 0.1% of the book.
            int progress = (int) navigateProgress;
            navigationSeekBar.setProgress(progress);
        }
    }

    /**
     * The bar runs 0..1000, so each unit is 0.1% of the book. The tip shows the converted value
     * divided by 10 with two decimals; for example, 237.5 shows as 23.75%. The tip is visible only
     * between the start and end of a drag.
     */
    private void initNavigationSeekBar() {
        navigationTipText = (TextView) optionBar.findViewById(R.id.cartoon_navigation_setting_tip);
        navigationTipText.setVisibility(View.GONE);
        navigationSeekBar = (SeekBar) optionBar.findViewById(R.id.cartoon_navigation_setting_seekbar);
        seekThumb = SkinManager.getInstance(this).getDrawable2(R.drawable.book_setup_ic_schedule_ring_black);
        // Computed once from the themed thumb drawable. Both progress mappings depend on this
        // value.
        seekThumbOffset = seekThumb.getIntrinsicWidth() / 2 - Util.dpToPx(this, 3.5f);

        navigationSeekBar.setThumb(seekThumb);
        navigationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                bookMark = pageView.getBookMark();

                float progress = seekBar.getProgress();
                navigationTipText.setVisibility(View.GONE);

                // convert progress
                progress = convertSeekProgress(progress);
                // adjust progress
                if (progress < 0) {
                    // Out-of-range values also move the thumb to the matching end, so the bar
                    // agrees with where the page goes.
                    applySeekProgress(0);
                    progress = 0;
                }
                if (progress > 1000) {
                    applySeekProgress(1000);
                    progress = 1000;
                }

                // goToPercentage() takes a fraction, so 237.5 becomes 0.2375.
                pageView.goToPercentage(progress / 1000.0f, true);

                // A jump can land on a marked or an unmarked page, so the mark buttons are
                // refreshed afterwards.
                updateMarkButtons(pageView.isBookMarked());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                float progress = seekBar.getProgress();
                progress = convertSeekProgress(progress);
                if (progress < 0) {
                    progress = 0;
                }
                if (progress > 1000) {
                    progress = 1000;
                }
                String text = String.format("%.2f%%", progress / 10.0f);
                navigationTipText.setText(text);
                navigationTipText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float realProgress = seekBar.getProgress();
                realProgress = convertSeekProgress(realProgress);
                if (realProgress < 0) {
                    realProgress = 0;
                }
                if (realProgress > 1000) {
                    realProgress = 1000;
                }
                String text = String.format("%.2f%%", realProgress / 10.0f);
                navigationTipText.setText(text);
            }
        });
        navigationSeekBar.setProgress(0);
        navigationSeekBar.setMax(1000);
    }

    /**
     * Brightness runs 0..100 and is stored with PRISActivityBookSetting.setHighLight(). Dragging
     * applies each change live through setScreenBrightness(), and the stop handler logs statistics
     * and applies the final value once more. menuVisible is the overlay view whose background
     * alpha does the dimming.
     */
    private void initBrightnessSeekBar() {
        brightnessBar = menuBar.findViewById(R.id.cartoon_brightness_setting);
        brightnessSeekBar = (SeekBar) brightnessBar.findViewById(R.id.cartoon_brightness_seekbar);
        brightnessSeekBar.setMax(100);

        menuVisible = findViewById(R.id.view_screen_brightness);

        int sys = PRISActivityBookSetting.getHighLight(this);
        brightnessSeekBar.setProgress(sys);
        // Reads the stored value again and applies it to both the bar and the overlay, so the
        // screen matches the bar from the first frame.
        syncBrightnessProgress();
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PrisStatistic.logEvent(4224, bookEntity.getBookId(), bookEntity.getBookType() == 0 ? "1" : "0");
                int realProgress = seekBar.getProgress();
                MAStatistic.trackPoint("f1-9", BookModel.getInstance().getBookId(), String.valueOf(realProgress));
                setScreenBrightness(realProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                resetBrightnessDrawableForDrag();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setScreenBrightness(progress);
            }
        });
    }

    /**
     * Swaps in the brightness track drawable but keeps the old bounds, because a newly set
     * drawable would otherwise have empty bounds.
     */
    private void resetBrightnessDrawable() {
        Rect rt = brightnessSeekBar.getProgressDrawable().getBounds();
        brightnessSeekBar.setProgressDrawable(getResources().getDrawable(
                R.drawable.book_setting_brightness_seek_bar_black));
        brightnessSeekBar.getProgressDrawable().setBounds(rt);
    }

    /**
     * Persists the value and updates the overlay together, so the stored setting and the screen
     * stay in step.
     */
    private void setScreenBrightness(int value) {
        PRISActivityBookSetting.setHighLight(this, value);
        setOverlayAlpha(value);
    }

    /**
     * Same drawable swap as resetBrightnessDrawable(), run when a drag starts.
     */
    private void resetBrightnessDrawableForDrag() {
        Rect rt = brightnessSeekBar.getProgressDrawable().getBounds();
        brightnessSeekBar.setProgressDrawable(getResources().getDrawable(
                R.drawable.book_setting_brightness_seek_bar_black));
        brightnessSeekBar.getProgressDrawable().setBounds(rt);
    }

    /**
     * Reapplies the stored brightness to both the seek bar and the overlay.
     */
    private void syncBrightnessProgress() {
        int sys = PRISActivityBookSetting.getHighLight(this);
        brightnessSeekBar.setProgress(sys);
        setOverlayAlpha(sys);
    }

    /**
     * Applies the stored brightness to the overlay unless the stored value is -1. It then turns on
     * keep-screen-on when the reading setting allows it, recording that in screenFlagSet so
     * onTouchDown() does not add the flag twice.
     */
    private void applyReadSettings() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();

        int screenBrightness = PRISActivityBookSetting.getHighLight(this);
        if (screenBrightness != -1) {
            setOverlayAlpha(screenBrightness);
        }

        keepScreenOnSetting = PRISActivitySetting.isReadingLightnessEnabled(this);
        boolean change = false;
        if (keepScreenOnSetting) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            screenFlagSet = true;
            change = true;
        }
        // Keep-screen-on is set only when the setting is enabled. A 600000 ms (10 minute) timer
        // then clears it unless onTouchDown() restarts the timer.
        if (change) {
            getWindow().setAttributes(attrs);
            // time to clear flag
            handler.postDelayed(clearFullscreenRunnable, 600000L);
        }
    }

    /**
     * Writes the same keys onCreate() restores from. bookEntity and the mime types are stored as
     * parcelables and may be null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(BOOK_ID, bookId);
        outState.putParcelable(BOOK_ENTITY, bookEntity);
        outState.putParcelable("mime_type", mimeType);
        outState.putParcelable("sub_mime_type", subMimeType);
        outState.putString("ext_type", extType);
        outState.putBoolean(IS_PUSH, isPush);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the reusable bar animations. The title bar slides in from 30% of the parent height
     * above its place and back out the same way, and the option bar moves by its own height. The
     * add-shelf bar (tmpBar) enters from the parent's right edge with titleBarIn and leaves that
     * way with bottomBarOut, and menuBar fades. bottomBarOut and fadeOut take 200 ms; the rest
     * take 300 ms. slideOutTop is shared, and setAnimationListener() replaces the previous
     * listener, so each caller sets its own before starting it.
     */
    private void initAnimations() {
        slideInTop = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.RELATIVE_TO_PARENT, -0.3f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        slideInTop.setDuration(300);

        slideOutTop = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, -0.3f);
        slideOutTop.setDuration(300);

        titleBarIn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f);
        titleBarIn.setDuration(300);

        bottomBarOut = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f);
        bottomBarOut.setDuration(200);

        optionBarIn = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        optionBarIn.setDuration(300);

        optionBarOut = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f);
        optionBarOut.setDuration(300);

        fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(300);
        fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(200);
    }

    /**
     * Maps brightness 0..100 to overlay alpha as 255 - (25 + value / 100 × 230). For example, 0
     * gives 230, 50 gives 115 and 100 gives 0, so the overlay is most opaque at the lowest setting
     * and invisible at full brightness.
     */
    private void setOverlayAlpha(int value) {
        Drawable drawable = menuVisible.getBackground();
        int normalAlpha = 255 - (int) (25 + (float) value / 100 * 230);
        drawable.setAlpha(normalAlpha);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void openChapter(String chapterId, int pageOffset, boolean redirect) {
        pageView.goToChapter(chapterId, pageOffset, false);
    }

    public void openPosition(String chapterId, int pageOffset, int paraOffset, int wordOffset, boolean redirect) {
        pageView.goToBookMark(chapterId, pageOffset, paraOffset, wordOffset, false);
    }

    /** The catalogue goes: the page under it takes touches again. */
    public void onTocClosing() {
        pageView.setPause(false);
    }

    /** The catalogue is gone: the page shows again with its mark state. */
    public void onTocClosed() {
        updateMarkButtons(pageView.isBookMarked());
    }

    /**
     * Reloads the page view at BookModel's current book state.
     */
    public void reloadCurrentChapter() {
        pageView.reloadPosition(BookModel.getInstance().getBookState());
    }

    /**
     * Handles a new intent delivered to this running reader. With a type extra it moves within the
     * current book: toc needs chapterid and a chapterindex other than -1, bookmark needs a
     * non-empty chapterid, and unprocessed reloads the current state. Without a type extra it
     * switches to the book in the intent, provided pageView allows switching and the intent
     * carries an entity. The switch repeats the BookModel setup from initBook() but does not
     * register the listeners again.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NTLog.debug("ReadCartoonActivity", "onNewIntent");
        // The chrome is hidden first, so the jump or the new book shows without the bars over it.
        if (isChromeVisible()) {
            setChromeVisible(false);
        }
        String action = intent.getStringExtra("type");
        // setIntent() makes later getIntent() calls return this intent rather than the launch one.
        setIntent(intent);
        if (action != null) {
            if (action.equalsIgnoreCase("toc")) {
                String chapterId = intent.getStringExtra("chapterid");
                int pageOffset = intent.getIntExtra("chapterindex", -1);
                if (chapterId != null && pageOffset != -1) {
                    pageView.goToChapter(chapterId, pageOffset, false);
                }
            } else if (action.equalsIgnoreCase("bookmark")) {
                String chapterId = intent.getStringExtra("chapterid");
                int pageOffset = intent.getIntExtra("chapterindex", -1);
                // Paragraph and word default to 0 but chapterindex defaults to -1. A bookmark jump
                // passes -1 on to goToBookMark() when the index is missing.
                int paraOffset = intent.getIntExtra("paragraph", 0);
                int wordOffset = intent.getIntExtra("word", 0);
                if (chapterId != null && chapterId.length() > 0) {
                    pageView.goToBookMark(chapterId, pageOffset, paraOffset, wordOffset, false);
                }
            } else if (action.equalsIgnoreCase("unprocessed")) {
                pageView.reloadPosition(BookModel.getInstance().getBookState());
            }
        } else {
            // try to load new content
            if (pageView.canSwitchBook()) {
                BookEntity bookEntity = intent.getParcelableExtra("book_entity");
                MimeType mimeType = intent.getParcelableExtra("mime_type");
                MimeType subMimeType = intent.getParcelableExtra("sub_mime_type");
                String extType = intent.getStringExtra("ext_type");
                if (bookEntity != null) {
                    this.bookEntity = bookEntity;
                    this.mimeType = mimeType;
                    this.subMimeType = subMimeType;
                    this.extType = extType;
                    BookModel.applySubscribe(this.bookEntity.toSubscribe());
                    BookModel.getInstance().setContentMimeType(null);
                    BookModel.getInstance().setResourceMimeType(null);
                    BookModel.getInstance().setExtType(null);
                    BookModel.getInstance().setContentMimeType(this.mimeType);
                    BookModel.getInstance().setResourceMimeType(this.subMimeType);
                    BookModel.getInstance().setExtType(this.extType);

                    // Points the reading timer at the new book id.
                    if (readTimeControl != null) {
                        readTimeControl.setSource(bookEntity.getBookId(), 0);
                    }

                    pageView.setBookEntity(this.bookEntity);
                    tocView.setBookEntity(this.bookEntity);
                    if (bookEntity.getSubscribed()) {
                        updateShortcutVisibility(true);
                        setAddShelfButtonVisible(false);
                    } else {
                        updateShortcutVisibility(false);
                        setAddShelfButtonVisible(true);
                    }
                    // As in initBook(), a cached book switches in place and any other book
                    // downloads behind the popup. Here the popup opens without checking window
                    // focus.
                    if (isBookCached()) {
                        pageView.switchBook();
                    } else {
                        openBookWithPopup();
                    }
                }
            }
        }
    }

    /**
     * Starts the session only when the entity is known. For a fetched book, fetchBookInfo() posts
     * startBookSession() itself.
     */
    @Override
    public void onResume() {
        super.onResume();
        NTLog.debug("ReadCartoonActivity", "onResume");
        if (bookId != null && bookEntity != null) {
            startBookSession();
        }
    }

    /**
     * On the first call it creates the periodic ad control and the reading timer and starts
     * timing; later calls only restart timing. It then unpauses the page view, refreshes its marks
     * and stamps resumeTime for onPause() and handleBackPress(). The ad provider returns
     * finishing, readLayout and bookEntity on each call, so it sees later changes to them.
     */
    private void startBookSession() {
        if (periodAdControl == null) {
            periodAdControl = new BookPeriodAdControl(new BookPeriodAdControl.ContentProvider() {

                @Override
                public boolean isFinishing() {
                    return finishing;
                }

                @Override
                public View getContentView() {
                    return readLayout;
                }

                @Override
                public BookEntity getBook() {
                    return bookEntity;
                }

                @Override
                public Activity getActivity() {
                    return ReadCartoonActivity.this;
                }

            });
        }
        if (readTimeControl == null) {
            readTimeControl = new ReadBookTimeControl(readTimeListener);
            readTimeControl.setSource(bookEntity.getBookId(), 0);
            readTimeControl.startTiming();
        } else if (readTimeControl != null) {
            readTimeControl.startTiming();
        }
        if (pageView != null) {
            pageView.setPause(false);
            pageView.refreshBookMarks();
        }
        resumeTime = System.currentTimeMillis();
    }

    /**
     * Counterpart of startBookSession(). It stops timing, pauses the page, saves its state and
     * pushes progress to the shelf. It closes the book only when exiting, then syncs read
     * progress, cancels pending toasts and adds the span since resumeTime to readDuration.
     */
    @Override
    public void onPause() {
        super.onPause();
        NTLog.debug("ReadCartoonActivity", "onPause");
        if (bookId != null && bookEntity != null) {
            if (readTimeControl != null) {
                readTimeControl.stopTiming();
            }
            if (pageView != null) {
                pageView.setPause(true);
                BookState bookState = pageView.saveBookState();
                // Progress is pushed to the shelf on every pause, so it is saved even if the
                // activity never reaches onDestroy. The first value sent is one more than
                // bookState.chapterIndex.
                if (bookState != null) {
                    // For example, chapter index 4 with a read percent of 0.3 is sent as 5 and
                    // 0.3.
                    ModuleServiceManager.getInstance().getBookShelfService()
                            .updateBookProgressById(bookEntity.getBookId(),
                                    bookState.chapterIndex + 1,
                                    bookState.readPercent);
                }

                // pageView.closeBook() runs only on an intentional exit, never on a plain pause.
                if (finishing) {
                    pageView.closeBook();
                }
                pageView.syncReadProgress();
            }
            ToastUtils.cancelAll();
            long duration = System.currentTimeMillis() - resumeTime;
            readDuration += duration;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        NTLog.debug("ReadCartoonActivity", "onStop");
    }

    /**
     * Logs the final read percentage and cancels any request still in flight. It then removes
     * every listener initBook() registered, empties the handler queue and releases the helper
     * controls, the page view and the share menu.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        NTLog.debug("ReadCartoonActivity", "onDestroy");
        // Records the final progress as a whole percentage of state.readPercent, truncated: 0.456 becomes
        // 45.
        if (bookEntity != null) {
            BookState state = ManagerBook.getBookState(this, PRISService.getInstance().getAccountId(), bookEntity.getBookId());
            if (state != null) {
                PrisStatistic
                        .logEvent(4137, bookEntity.getBookId(), (int) (state.readPercent * 100));
            }
        }

        if (bookInfoRequest != null) {
            bookInfoRequest.cancel();
            bookInfoRequest = null;
        }
        if (bookDetailRequest != null) {
            bookDetailRequest.cancel();
            bookDetailRequest = null;
        }

        PRISAPI.getInstance().removeCallback(prisCallback);
        PRISAPI.getInstance().removeProcessListener(processListener);
        SocialService.getInstance().removeCallback(socialCallback);
        WXEntryActivity.removeResponseListener(wxListener);
        YXEntryActivity.removeResponseListener(yxListener);
        ShareEntryActivity.removeResponseListener(apListener);
        ModuleServiceManager.getInstance().getBookShelfService().removeShelfCallBackListener(shelfCallback);
        // Emptying the queue drops the keep-screen-on timer and the open timeout. handler is null
        // afterwards, so nothing may post to it after this point.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (easyEyePrompt != null) {
            easyEyePrompt.release();
            easyEyePrompt = null;
        }
        if (easyEyeChoose != null) {
            easyEyeChoose.release();
            easyEyeChoose = null;
        }
        if (readTimeControl != null) {
            readTimeControl.release();
            readTimeControl = null;
        }
        if (periodAdControl != null) {
            periodAdControl.unregister();
            periodAdControl = null;
        }
        if (pageView != null) {
            pageView.release();
            pageView = null;
        }
        if (shareMenu != null) {
            shareMenu.release();
        }
        if (shareChannels != null) {
            shareChannels.clear();
        }

        System.gc();
    }

    /**
     * A reader opened from a push also launches the book's subscription info page before closing,
     * when the entity is loaded.
     */
    @Override
    public void finish() {
        if (isPush) {
            if (bookEntity != null) {
                SubsInfoActivity.launch(this, bookEntity.toSubscribe());
            }
        }
        super.finish();
    }

    /**
     * An unshelved book read for more than 60 000 ms in total triggers the save-to-shelf prompt,
     * and that dialog exits the reader. The total is readDuration plus the span since resumeTime,
     * so 45 s from earlier sessions plus 20 s now makes 65 s and shows the prompt. Any other book
     * exits at once.
     */
    private void handleBackPress() {
        if (!BookModel.getInstance().isSubscribed()
                && ((System.currentTimeMillis() - resumeTime + readDuration) > (long) 60 * 1000)) {
            showSaveShelfDialog();
        } else {
            hideMenuBar();
            // With finishing set, the coming onPause() closes the book.
            if (pageView != null) {
                finishing = true;
            }
            finish();
        }
    }

    /**
     * Exit path used by the dialogs, the detail row and the popup cancel. Setting finishing makes
     * onPause() close the book and stops pending callbacks from updating the UI.
     */
    public void exitActivity() {
        finishing = true;
        finish();
    }

    /**
     * Dispatches clicks from the title bar, the add-shelf button and the more panel. Adding a mark
     * needs the book on the shelf; removing marks does not.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_bookshelf:
                addToShelf();
                break;
            case R.id.cartoon_mark_no:
                PrisStatistic.logEvent(4216, BookModel.getInstance().getBookId(), bookEntity.getBookType() == 0 ? "1" : "0");
                MAStatistic.trackPoint("f1-3", BookModel.getInstance().getBookId(), "", bookEntity.getBookType() == 0 ? "0" : "1");
                if (ensureAddedToShelf()) {
                    // While SocialService.isBusy() is true, marks cannot be changed and the user is
                    // told to try later.
                    if (SocialService.isBusy()) {
                        ToastUtils
                                .showToast(this,
                                        R.string.book_synchronize_book_tag_and_mark_try_later);
                    } else {
                        hideMenuBar();
                        // pageView.addBookMark() returns whether the page is now marked. The first mark ever
                        // also shows the one-time guide, and PrefConfig.setFirstAddBookMark(false) stops it
                        // appearing again.
                        boolean marked = pageView.addBookMark();
                        updateMarkButtons(marked);
                        if (marked && PrefConfig.isFirstAddBookMark()) {
                            PrefConfig.setFirstAddBookMark(false);
                            showBookmarkGuide();
                        }
                    }
                }
                break;
            case R.id.cartoon_mark_yes:
                PrisStatistic.logEvent(4217,
                        BookModel.getInstance().getBookId(), bookEntity.getBookType() == 0 ? "1" : "0");
                if (SocialService.isBusy()) {
                    ToastUtils
                            .showToast(this,
                                    R.string.book_synchronize_book_tag_and_mark_try_later);
                } else {
                    hideMenuBar();
                    // The result of removeBookMarks() is negated: true gives the unmarked buttons,
                    // false keeps the marked ones.
                    updateMarkButtons(!pageView.removeBookMarks());
                }
                break;
            case R.id.cartoon_back_btn:
                PrisStatistic.logEvent(4223, bookEntity.getBookId(), bookEntity.getBookType() == 0 ? "1" : "0",
                        "BookBody");
                MAStatistic.trackPoint("f1-1", BookModel.getInstance().getBookId(),
                        bookEntity.getBookType() == 0 ? "0" : "1", "BookBody");
                handleBackPress();
                break;
            case R.id.relativeLayout_share:
                shareCurrentPage();
                MAStatistic.trackPoint("f1-13", BookModel.getInstance().getBookId());
                break;
            case R.id.relativeLayout_detail:
                PrisStatistic.logEvent(4221, bookEntity.getBookId(), bookEntity.getBookType() == 0 ? "1" : "0",
                        "BookBody");
                // A shelf book opens its detail page and the reader stays open. For other books,
                // when BookInfoActivity is already in the stack and getBookType() is not -1, a broadcast
                // with code 22 is sent instead of opening another one. The reader exits in both of
                // those cases.
                if (bookEntity.getSubscribed()) {
                    if (bookEntity.getBookType() == -1) {
                        SubsInfoActivity.launch(this, bookEntity.toSubscribe());
                    } else {
                        SubsInfoActivity.launchWithOptions(this, bookEntity.toSubscribe(), false, true, false);
                    }
                } else {
                    if (FrameworkActivityManager.getInstance().hasActivity(BookInfoActivity.class)) {
                        if (bookEntity.getBookType() != -1) {
                            BroadcastData data = new BroadcastData();
                            data.type = 22;
                            PRISAPI.getInstance().submitBroadcast(data);
                        }
                    } else {
                        if (bookEntity.getBookType() == -1) {
                            SubsInfoActivity.launch(this, bookEntity.toSubscribe());
                        } else {
                            SubsInfoActivity.launchWithOptions(this, bookEntity.toSubscribe(), false, true, false);
                        }
                    }
                    exitActivity();
                }
                break;
            // Starts a purchase through the page view and logs it with the settings page as the
            // source.
            case R.id.button_buy:
                pageView.buyBook(true);
                PrisStatistic.logEvent(4162, bookEntity.getBookId(), null,
                        "BookBodySetting", 0);
                break;
            // Toggles the chrome, then creates a home-screen shortcut for the book's subscription.
            case R.id.relativeLayout_create_shortcut:
                toggleChrome();
                new BookShortcutHelp(bookEntity.toSubscribe()).createShortcut();
                break;
        }
    }

    /**
     * When pageView.isSpecialPage() is true, the share carries no image. Otherwise the current page is
     * captured to a cache path, and the menu opens only if the capture succeeded.
     */
    private void shareCurrentPage() {
        if (pageView.isSpecialPage()) {
            showShareMenu(FwdShareStringUtil.getCartoonPageShareText(bookEntity.toSubscribe()), null);
        } else {
            // The capture path has no extension. shareImageToOthers() appends .jpg to it, while
            // forwardShare() and shareToEvernote() use it as it is.
            String capture = CacheManagerEx.getTmpDir() + "cs_currentpage";
            if (pageView.savePageImage(capture)) {
                showShareMenu(FwdShareStringUtil.getCartoonPageShareText(bookEntity.toSubscribe()), capture);
            }
        }
    }

    /**
     * Requests the opposite fixed orientation; an undefined orientation requests nothing. Because
     * a fixed orientation is requested, later device rotation no longer turns the reader.
     */
    private void toggleOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Hides the bars, fades menuBar in if it was gone, and shows the brightness panel in place of
     * the more panel. menuVisibleFlag makes the next toggleChrome() close only this panel.
     */
    private void showBrightnessBar() {
        setChromeVisible(false);
        if (menuBar.getVisibility() == View.GONE) {
            menuBar.setVisibility(View.VISIBLE);
            menuBar.startAnimation(fadeIn);
        }
        if (moreSettingView.getVisibility() == View.VISIBLE) {
            moreSettingView.setVisibility(View.GONE);
        }
        brightnessBar.setVisibility(View.VISIBLE);
        menuVisibleFlag = true;
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Places the seek thumb from the page's 0..1 percentage. For example, 0.4567 becomes 456 and
     * applySeekProgress() then shifts it toward the middle.
     */
    private void syncProgressFromPage() {
        float progress = pageView.getPercentage();
        applySeekProgress((float) (int) (progress * 1000));
    }

    /**
     * Same as showBrightnessBar(), with the two panels swapped.
     */
    private void showMoreMenu() {
        setChromeVisible(false);
        if (menuBar.getVisibility() == View.GONE) {
            menuBar.setVisibility(View.VISIBLE);
            menuBar.startAnimation(fadeIn);
        }
        if (brightnessBar.getVisibility() == View.VISIBLE) {
            brightnessBar.setVisibility(View.GONE);
        }
        moreSettingView.setVisibility(View.VISIBLE);
        menuVisibleFlag = true;
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * The menu key toggles the chrome. Back is tried in order: cancel an open popup, close the
     * catalogue, let the page view consume it, close menuBar, otherwise run the back-press flow.
     * When volume paging is on, the volume keys hide the chrome and turn pages. Everything else,
     * including back after handleBackPress(), falls through to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleChrome();
            return handled;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (openBookPopup != null && openBookPopup.isShowing()) {
                cancelOpenBook();
                // now, we returns an boolean value indicates
                // this event has been processed,
                // so we should not call super's version of this method
                return handled;
            } else if (tocView.getVisibility() == View.VISIBLE) {
                tocView.closeToc(true);
                return handled;
            } else if (pageView.handleBackKey()) {
                return handled;
            } else if (menuBar.getVisibility() == View.VISIBLE) {
                menuBar.setVisibility(View.GONE);
                menuBar.startAnimation(fadeOut);
                menuVisibleFlag = false;
                return handled;
            } else {
                handleBackPress();
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (volumeKeyPaging) {
                if (isChromeVisible()) {
                    toggleChrome();
                }
                pageView.turnToPrevPage();
                return handled;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (volumeKeyPaging) {
                if (isChromeVisible()) {
                    toggleChrome();
                }
                pageView.turnToNextPage();
                return handled;
            }
        }
        handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    /**
     * Consumes volume key-up events exactly when onKeyDown() used the volume keys for paging.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean eat = false;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (volumeKeyPaging) {
                eat = true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (volumeKeyPaging) {
                eat = true;
            }
        }
        if (eat) {
            // ignore other key up now, eat key up event for volume keys now
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Hides menuBar without animation and refreshes the grid. menuVisibleFlag is left as it is.
     */
    private void hideMenuBar() {
        if (menuBar.getVisibility() == View.VISIBLE) {
            menuBar.setVisibility(View.GONE);
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Slides all three bars out. Only when the title bar animation ends does it pause the page,
     * drop the forced non-fullscreen flag and show the catalogue on the current chapter. Errors
     * while filling the catalogue are logged and the page stays paused; onTocClosing() unpauses
     * it.
     */
    private void showTocPanel() {
        slideOutTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pageView.setPause(true);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                try {
                    tocView.setSelectedHref(pageView.getCurrentTocChapterId());
                    tocView.refresh();
                    tocView.show();
                } catch (Exception e) {
                    NTLog.logException(e);
                }
                pageView.setPause(true);
            }
        });
        titleBar.setVisibility(View.GONE);
        titleBar.startAnimation(slideOutTop);
        tmpBar.setVisibility(View.GONE);
        tmpBar.startAnimation(bottomBarOut);
        optionBar.setVisibility(View.GONE);
        optionBar.startAnimation(optionBarOut);
        menuVisibleFlag = false;
    }

    /**
     * Showing first syncs the seek thumb, hides menuBar and forces non-fullscreen so the status
     * bar appears with the bars. It then animates the three bars in and refreshes the mark
     * buttons. Hiding animates the bars out and fades menuBar, and clears the forced
     * non-fullscreen flag only when the title bar animation ends.
     */
    public void setChromeVisible(boolean visible) {
        if (visible) {
            // On devices matched by the AndroidUtil check with one exact INCREMENTAL build string,
            // the navigation bar is hidden through system UI flags. Any exception is printed and
            // ignored.
            if (AndroidUtil.isMeizu()) {
                try {
                    if(Build.VERSION.INCREMENTAL.equals("m35x.Flyme_OS_3.5.2.19220")) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            syncProgressFromPage();
            hideMenuBar();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            titleBar.setVisibility(View.VISIBLE);
            titleBar.startAnimation(slideInTop);
            tmpBar.setVisibility(View.VISIBLE);
            tmpBar.startAnimation(titleBarIn);
            optionBar.setVisibility(View.VISIBLE);
            optionBar.startAnimation(optionBarIn);
            updateMarkButtons(pageView.isBookMarked());
        } else {
            slideOutTop.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }
            });
            titleBar.setVisibility(View.GONE);
            titleBar.startAnimation(slideOutTop);
            tmpBar.setVisibility(View.GONE);
            tmpBar.startAnimation(bottomBarOut);
            optionBar.setVisibility(View.GONE);
            optionBar.startAnimation(optionBarOut);
            menuBar.setVisibility(View.GONE);
            menuBar.startAnimation(fadeOut);
            menuVisibleFlag = false;
        }
    }

    /**
     * Three cases. An open brightness or more panel is closed on its own. Visible bars are hidden
     * as in setChromeVisible(false), but menuBar is left untouched. Hidden bars are shown as in
     * setChromeVisible(true).
     */
    public void toggleChrome() {
        if (menuVisibleFlag) {
            menuBar.setVisibility(View.GONE);
            menuBar.startAnimation(fadeOut);
            menuVisibleFlag = false;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            if (titleBar.getVisibility() == View.VISIBLE) {
                slideOutTop.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    }
                });
                titleBar.setVisibility(View.GONE);
                titleBar.startAnimation(slideOutTop);
                tmpBar.setVisibility(View.GONE);
                tmpBar.startAnimation(bottomBarOut);
                optionBar.setVisibility(View.GONE);
                optionBar.startAnimation(optionBarOut);
            } else {
                if (AndroidUtil.isMeizu()) {
                    try {
                        if(Build.VERSION.INCREMENTAL.equals("m35x.Flyme_OS_3.5.2.19220")) {
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                syncProgressFromPage();
                hideMenuBar();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                titleBar.setVisibility(View.VISIBLE);
                titleBar.startAnimation(slideInTop);
                tmpBar.setVisibility(View.VISIBLE);
                tmpBar.startAnimation(titleBarIn);
                optionBar.setVisibility(View.VISIBLE);
                optionBar.startAnimation(optionBarIn);
                updateMarkButtons(pageView.isBookMarked());
            }
        }
    }

    /**
     * True when either the title bar or the menu panel is up. The option and add-shelf bars are
     * not checked; this class shows and hides them together with the title bar.
     */
    public boolean isChromeVisible() {
        return titleBar.getVisibility() == View.VISIBLE
                || menuBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Keeps exactly one of the two mark buttons visible: mark_yes when the page is marked, mark_no
     * otherwise. The swap is keyed on mark_no's visibility, so a state already shown is left
     * alone. Nothing happens while titleBar is null, before initBars() runs.
     */
    public void updateMarkButtons(boolean hasMarked) {
        if (titleBar != null) {
            ImageView markButton = (ImageView) titleBar
                    .findViewById(R.id.cartoon_mark_no);
            if (hasMarked) {
                if (markButton.getVisibility() == View.VISIBLE) {
                    markButton.setVisibility(View.GONE);
                    ((ImageView) titleBar.findViewById(R.id.cartoon_mark_yes))
                            .setVisibility(View.VISIBLE);
                }
            } else {
                if (markButton.getVisibility() != View.VISIBLE) {
                    markButton.setVisibility(View.VISIBLE);
                    ((ImageView) titleBar.findViewById(R.id.cartoon_mark_yes))
                            .setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The local book info is used when present; otherwise it is fetched with the loading dialog
     * and timeout. A resultCode of 100 also calls pageView.refreshPayStatus().
     */
    private void loadBookForPage(final int resultCode) {
        BookInfoData bookInfoData = ManagerBookInfo.getBookInfo(this, bookEntity.getBookId(), PRISService.getInstance().getAccountId());
        if (bookInfoData != null) {
            // The local copy is used without a network call, and the mime and ext types keep their
            // current values.
            BookEntity bookEntity = DataConvertManager.getInstance().toBookEntity(bookInfoData);
            applyBookEntity(bookEntity, resultCode);
        } else {
            showLoadingDialog();
            bookInfoRequest = new PrisRequestGet<BookInfoData>().withWrapped(bookId).setConverter(
                    new BaseConverter<ResponseEntity, BookInfoData>() {

                        @Override
                        public BookInfoData convert(ResponseEntity src) {
                            JSONObject json = src.getJsonObject();
                            BookInfoData result = null;
                            if (json != null) {
                                JSONObject data = json.optJSONObject("data");
                                if (data != null) {
                                    JSONObject bookJsonObject = data.optJSONObject("book");
                                    if (bookJsonObject != null) {
                                        PBookInfo bookInfo = new PBookInfo(bookJsonObject);
                                        result = DataConvertManager.getInstance().toBookInfoData(bookInfo);
                                        if (!ManagerBookInfo.addBookInfo(ContextUtil.getContext(),
                                                result, PRISService.getInstance().getAccountId())) {
                                            throw ConvertException.of("");
                                        }
                                    }
                                }
                            }
                            return result;
                        }

                    }).execute(new BaseCallBack<BookInfoData>() {

                @Override
                public void onSuccess(BookInfoData data) {
                    dismissLoadingDialog();
                    BookEntity bookEntity = DataConvertManager.getInstance().toBookEntity(data);
                    applyBookEntity(bookEntity, resultCode);
                    bookInfoRequest = null;
                }

                @Override
                public void onError(ResponseError error) {
                    dismissLoadingDialog();
                    pageView.showMessage(getString(R.string.error_ui_without_net));
                    bookInfoRequest = null;
                }
            });
        }
    }

    /**
     * Adopts a reloaded entity: it re-reads shelf membership and pushes the book into BookModel
     * with the current mime and ext types. It then updates the page and catalogue views and the
     * shelf controls and fetches details again. loadBookForPage() receives the request code, so
     * for each call from onActivityResult() the value is 100 and the pay status is refreshed.
     */
    private void applyBookEntity(BookEntity entity, int resultCode) {
        bookEntity = entity;
        bookEntity.setSubscribed(ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook(bookEntity.getBookId()));
        BookModel.applySubscribe(bookEntity.toSubscribe());
        BookModel.getInstance().setContentMimeType(mimeType);
        BookModel.getInstance().setResourceMimeType(subMimeType);
        BookModel.getInstance().setExtType(extType);
        pageView.setBookEntity(bookEntity);
        tocView.setBookEntity(bookEntity);
        if (bookEntity.getSubscribed()) {
            updateShortcutVisibility(true);
            setAddShelfButtonVisible(false);
        } else {
            updateShortcutVisibility(false);
            setAddShelfButtonVisible(true);
        }
        fetchBookDetail();
        if (100 == resultCode) {
            pageView.refreshPayStatus();
        }
    }

    /**
     * If the bars are up, they are hidden 300 ms later on a new Handler rather than the field.
     * Only request 100 with RESULT_OK reloads the book info and refreshes the pay status.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (isChromeVisible()) {
            int period = 300;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setChromeVisible(false);
                }
            }, period);
        }
        if (100 == requestCode && resultCode == Activity.RESULT_OK) {
            loadBookForPage(requestCode);
        }
    }

    /**
     * Built once and cached: four channel ids in the order given here. onDestroy() clears the
     * list.
     */
    private LinkedList<Integer> getShareChannels() {
        if (shareChannels == null) {
            shareChannels = new LinkedList<Integer>();
            shareChannels.add(new Integer(9));
            shareChannels.add(new Integer(15));
            shareChannels.add(new Integer(8));
            shareChannels.add(new Integer(5));
        }
        return shareChannels;
    }

    /**
     * Fills the share menu with the cached channels, installs one listener per channel and shows
     * the menu sized to the page view. Most direct-app shares run shareToPlatform() on a worker
     * through SchedulersUtil and set pendingShareId and pendingShareType there, so the response
     * listeners can match the transaction. Forwarding targets go through forwardShare(), which
     * logs its own statistics.
     */
    private void showShareMenu(final String title, final String captureUrl) {
        shareMenu.inflateItems(getShareChannels());
        shareMenu.setShareListener(new ShareListsMenu.IShareListener() {
            @Override
            public void shareToPlatformR() {
            }

            @Override
            public void sendToYoudaoNote() {
                ReadCartoonActivity.this.shareToYoudaoNote(title, captureUrl);
                PrisStatistic.logEvent(bookEntity.getBookId(), TableClassColumns.WeiboAccountColumn.nameForType(-1), 1, 1, "BookBody", bookEntity.getBookType() == 0 ? 1 : 0);
            }

            @Override
            public void shareToSystem() {
                SchedulersUtil.executeWork(new IoworkInterface(){
                    @Override
                    public void doWork() {
                        pendingShareId = shareToPlatform(false, title, 4, 0);
                        pendingShareType = 32;
                    }
                });
                PrisStatistic.logEvent(bookEntity.getBookId(), TableClassColumns.WeiboAccountColumn.nameForType(32), 1, 1, "BookBody", bookEntity.getBookType() == 0 ? 1 : 0);
            }

            @Override
            public void shareToWeixinFriend() {
                SchedulersUtil.executeWork(new IoworkInterface(){
                    @Override
                    public void doWork() {
                        pendingShareId = shareToPlatform(false, title, 0, 0);
                        pendingShareType = 15;
                    }
                });
                PrisStatistic.logEvent(bookEntity.getBookId(), TableClassColumns.WeiboAccountColumn.nameForType(15), 1, 1, "BookBody", bookEntity.getBookType() == 0 ? 1 : 0);
            }

            @Override
            public void shareToTencentWeibo() {
                forwardShare(2, title, captureUrl);
            }

            @Override
            public void shareToSohuWeibo() {
                forwardShare(4, title, captureUrl);
            }

            @Override
            public void shareToPrivateMessage() {
            }

            @Override
            public void shareToAccount1() {
                forwardShare(3, title, captureUrl);
            }

            @Override
            public void shareToAccount7() {
                forwardShare(5, title, captureUrl);
            }

            @Override
            public void saveImage() {
                SchedulersUtil.executeWork(new IoworkInterface(){
                    @Override
                    public void doWork() {
                        // Target 2 goes through QQShareUtil, and qqListener reports success
                        // without comparing ids, so the type set here is the one
                        // onShareSucceeded() records.
                        pendingShareType = 8;
                        shareToPlatform(true, title, 2, 0);
                    }
                });
                PrisStatistic.logEvent(bookEntity.getBookId(), TableClassColumns.WeiboAccountColumn.nameForType(8), 1, 1, "BookBody", bookEntity.getBookType() == 0 ? 1 : 0);
            }

            @Override
            public void shareToAccount3() {
                forwardShare(1, title, captureUrl);
            }

            @Override
            public void shareToOtherApps() {
                shareImageToOthers(title, captureUrl);
                PrisStatistic.logEvent(bookEntity.getBookId(), TableClassColumns.WeiboAccountColumn.nameForType(24), 1, 1, "BookBody", bookEntity.getBookType() == 0 ? 1 : 0);
            }

            @Override
            public void shareToSms() { }

            @Override
            public void shareToMail() {
            }

            @Override
            public void shareToAccount6() {
                forwardShare(7, title, captureUrl);
            }

            @Override
            public void shareToWeixinTimeline() {
                SchedulersUtil.executeWork(new IoworkInterface(){
                    @Override
                    public void doWork() {
                        pendingShareId = shareToPlatform(true, title, 0, 0);
                        pendingShareType = 16;
                    }
                });
                PrisStatistic.logEvent(bookEntity.getBookId(), TableClassColumns.WeiboAccountColumn.nameForType(16), 1, 1, "BookBody", bookEntity.getBookType() == 0 ? 1 : 0);
            }

            @Override
            public void shareToAccount5() {
                forwardShare(6, title, captureUrl);
            }

            @Override
            public void shareToSocialFeed() {
            }

            @Override
            public void shareToYixinFriend() {
                SchedulersUtil.executeWork(new IoworkInterface(){
                    @Override
                    public void doWork() {
                        pendingShareId = shareToPlatform(false, title, 1, 0);
                        pendingShareType = 27;
                    }
                });
                PrisStatistic.logEvent(bookEntity.getBookId(), TableClassColumns.WeiboAccountColumn.nameForType(27), 1, 1, "BookBody", bookEntity.getBookType() == 0 ? 1 : 0);
            }

            @Override
            public void shareToYixinTimeline() {
                SchedulersUtil.executeWork(new IoworkInterface(){
                    @Override
                    public void doWork() {
                        pendingShareId = shareToPlatform(true, title, 1, 1);
                        pendingShareType = 28;
                    }
                });
                PrisStatistic.logEvent(bookEntity.getBookId(), TableClassColumns.WeiboAccountColumn.nameForType(28), 1, 1,
                        "BookBody", bookEntity.getBookType() == 0 ? 1 : 0);
            }

            @Override
            public void sendToEvernote() {
                shareToEvernote(title, captureUrl);
                PrisStatistic.logEvent(bookEntity.getBookId(), TableClassColumns.WeiboAccountColumn.nameForType(20), 1, 1, "BookBody",
                        bookEntity.getBookType() == 0 ? 1 : 0);
            }

            @Override
            public void shareToYixinCollection() {
                SchedulersUtil.executeWork(new IoworkInterface(){
                    @Override
                    public void doWork() {
                        shareToPlatform(false, title, 1, 2);
                    }
                });

                PrisStatistic.logEvent(bookEntity.getBookId(), TableClassColumns.WeiboAccountColumn.nameForType(29), 1, 1, "BookBody",
                        bookEntity.getBookType() == 0 ? 1 : 0);
            }

            @Override
            public void copyLink() {
                SchedulersUtil.executeWork(new IoworkInterface() {
                    @Override
                    public void doWork() {
                        pendingShareType = 14;
                        shareToPlatform(false, title, 2, 0);
                    }
                });

                PrisStatistic.logEvent(bookEntity.getBookId(), TableClassColumns.WeiboAccountColumn.nameForType(14), 1, 1, "BookBody",
                        bookEntity.getBookType() == 0 ? 1 : 0);
            }
        });

        // The top of the visible display frame is taken as the status bar height when placing the
        // menu.
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        shareMenu.showAtLocation(pageView, pageView.getWidth(), pageView.getHeight(), statusBarHeight);
    }

    private void forwardShare(int target, String title, String captureUrl) {
        if (captureUrl == null) {
            PRISForwardActivity.launchShareSourceSimple(this, title, null, target, bookEntity.toSubscribe(), "BookBody");
        } else {
            PRISForwardActivity.launchShareSourceSimple(this, title, "file://" + captureUrl , target, bookEntity.toSubscribe(), "BookBody");
        }

        PrisStatistic.logEvent(bookEntity.getBookId(),
                TableClassColumns.WeiboAccountColumn.nameForType(target), 1, 1, "BookBody", bookEntity.getBookType() == 0 ? 1 : 0);
    }

    /**
     * Sends the title and the capture, with .jpg appended, through the system chooser. From API 24
     * (N) the file goes through FileProvider with the authority string shown; earlier versions use
     * a plain file Uri. A leading // is removed from the title, so //Title becomes Title.
     */
    private void shareImageToOthers(String title, String captureUrl) {
        if (title.indexOf("//") == 0) {
            title = title.substring(2);
        }
        String shareChooserTitle = getString(R.string.subs_item_share);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title);

        Uri uri = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ?
                FileProvider.getUriForFile(ReadCartoonActivity.this,
                        "fileProvider_authorities",
                        new File(captureUrl + ".jpg")) : Uri.fromFile(new File(captureUrl + ".jpg"));

        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra("image", captureUrl);
        startActivity(Intent.createChooser(intent, shareChooserTitle));
    }

    /**
     * Strips a leading //, then uses the source cover as the share image. When no cover loads, it
     * falls back to the bundled share icon with useSource false. Targets 0, 1 and 4 return the
     * helper's transaction id; target 2, any other target and any logged exception return null.
     * timeline goes to the helpers for targets 0, 2 and 4, and mode only to target 1.
     */
    public String shareToPlatform(boolean timeline, String title, int target, int mode) {
        if (title.indexOf("//") == 0) {
            title = title.substring(2);
        }
        Subscribe subscribe = bookEntity.toSubscribe();
        Bitmap bitmap = null;
        boolean useSource = true;
        if (subscribe != null) {
            Bitmap icon = ShareMenuUtil.loadBitmap(this,
                    subscribe.getSourceCoverImage());
            if (icon != null) {
                bitmap = icon;
            }
        }
        if (bitmap == null) {
            useSource = false;
            bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_share_yuedu)).getBitmap();
        }
        try {
            // target: 0 WeChat, 1 YiXin, 2 QQ, 4 Alipay
            switch (target) {
                case 0:
                    return WXShareUtil.shareSubscribeBasic(PrisAppLike.Instance().getIWXAPI(), bookEntity.toSubscribe(), null, title, bitmap, useSource, timeline);
                case 1:
                    return YXShareUtil.shareSubscribeBasic(PrisAppLike.Instance().getIYXAPI(), bookEntity.toSubscribe(), title, bitmap, useSource, mode);
                case 2:
                    QQShareUtil.shareSubscribeToQQ(this, bookEntity.toSubscribe(), null, title, timeline, qqListener);
                    break;
                case 4:
                    return APShareUtil.shareSubscribe(PrisAppLike.Instance().getIAPAPI(), bookEntity.toSubscribe(), title, bitmap, useSource, timeline);
            }
        } catch (Exception ex) {
            NTLog.logException(ex);
        }
        return null;
    }

    /**
     * Sends to one of two package names, using the first when checkAppInstall() finds it, with the
     * content as subject and text. When there is a capture, its Uri is attached both as
     * EXTRA_STREAM and as clip data with read permission granted, through FileProvider from API
     * 24. A leading // is stripped from the content.
     */
    private void shareToEvernote(String content, String captureUrl) {
        if (content.indexOf("//") == 0) {
            content = content.substring(2);
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        if (PrisAppLike.Instance().checkAppInstall("com.evernote")) {
            share.setPackage("com.evernote");
        } else {
            share.setPackage("com.evernote.world");
        }
        share.setAction(Intent.ACTION_SEND_MULTIPLE);
        share.setAction("com.google.android.gm.action.AUTO_SEND");
        share.putExtra(Intent.EXTRA_SUBJECT, content);
        share.putExtra(Intent.EXTRA_TEXT, content);

        if (captureUrl != null) {
            Uri uri = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ?
                    FileProvider.getUriForFile(ReadCartoonActivity.this,
                            "fileProvider_authorities",
                            new File(captureUrl)) : Uri.fromFile(new File(captureUrl));

            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setClipData(ClipData.newRawUri("", uri));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        share.putExtra("image", captureUrl);
        startActivity(share);
    }

    /**
     * Returns early when confirmUnbind() returns true. Otherwise it submits the subscription
     * detail and keeps the request id, which prisCallback.onFlagSet() matches to show a success or
     * failure toast.
     */
    private void shareToYoudaoNote(String content, String captureUrl) {
        if (PRISActivityWBSetting.confirmUnbind(this, CustomizationType.YoudaoNote)) {
            return;
        }

        if (content.indexOf("//") == 0) {
            content = content.substring(2);
        }
        ydNoteRequestId = PRISAPI.getInstance().submitSubscriptionDetail(bookEntity.toSubscribe(), content, content, captureUrl,
                "BookBody");
    }

    /**
     * Lays a full-screen layer with the guide image over readLayout; a tap anywhere on the layer
     * removes it. The image sits one eighth of the screen width from the left, for example 135 px
     * on a 1080 px screen. Its bottom is 5 dp above the screen height minus the option grid's
     * height.
     */
    private void showBookmarkGuide() {
        int leftMargin = AndroidUtil.getScreenWidth(this) / 4 / 2;
        int bottomEdge = AndroidUtil.getScreenHeight(this) - menuGrid.getHeight();
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.textbook_guide);
        final RelativeLayout guideLayer = new RelativeLayout(this);
        guideLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readLayout.removeView(guideLayer);
            }
        });
        guideLayer.setBackgroundColor(getResources().getColor(R.color.book_book_mark_guide_background));
        ImageView imv = new ImageView(this);
        int id = 1;
        imv.setId(id);
        imv.setImageBitmap(bmp);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = leftMargin;
        params.topMargin = bottomEdge - bmp.getHeight() - Util.dpToPx(this, 5.0f);
        guideLayer.addView(imv, params);
        RelativeLayout.LayoutParams relparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        readLayout.addView(guideLayer, relparams);
    }

    /**
     * Showing is refused for books already on the shelf; hiding always applies.
     */
    public void setAddShelfButtonVisible(boolean attached) {
        if (attached) {
            if (!bookEntity.getSubscribed()) {
                addShelfButton.setVisibility(View.VISIBLE);
            }
        } else {
            addShelfButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true for shelf books. Otherwise it shows the add dialog and returns false, and the
     * caller skips its action.
     */
    public boolean ensureAddedToShelf() {
        boolean added = true;
        if (!BookModel.getInstance().isSubscribed()) {
            showAddShelfDialog();
            added = false;
        }
        return added;
    }

    /**
     * Builds a new dialog unless one is already showing. The positive button adds the book to the
     * shelf, and either button clears the reference so the next call builds a fresh dialog.
     */
    public void showAddShelfDialog() {
        if (addShelfDialog == null || !addShelfDialog.isShowing()) {
            addShelfDialog = CustomAlertDialog.createDialog(this, -1,
                    R.string.main_shortcut_title, R.string.operate_after_adding_bookshelf, -1,
                    R.string.add_bookshelf, R.string.cancel, new CustomAlertDialog.DialogListener() {
                        @Override
                        public void onResult(int res, int position, boolean isChecked) {
                            if (res == DialogInterface.BUTTON_POSITIVE) {
                                addShelfDialog = null;
                                addToShelf();
                            } else if (res == DialogInterface.BUTTON_NEGATIVE) {
                                addShelfDialog = null;
                            }
                        }
                    });
            addShelfDialog.show();
        }
    }

    /**
     * Shown on back for unshelved books read for over a minute. Adding flags the book for download
     * and requests the shelf add without waiting for the result. Either choice exits the reader.
     */
    public void showSaveShelfDialog() {
        if (saveShelfDialog == null || !saveShelfDialog.isShowing()) {
            saveShelfDialog = CustomAlertDialog.createDialog(this, -1,
                    R.string.main_shortcut_title, R.string.wheter_add_bookshelf, -1,
                    R.string.add_bookshelf, R.string.do_not_add_bookshelf, new CustomAlertDialog.DialogListener() {
                        @Override
                        public void onResult(int res, int position, boolean isChecked) {
                            if (res == DialogInterface.BUTTON_POSITIVE) {
                                saveShelfDialog = null;
                                PrisAppLike.Instance().setNeedDownloadBook(bookEntity.getBookId(), true);
                                ModuleServiceManager.getInstance().getBookShelfService().addShelfBook(bookEntity.getBookId());
                                exitActivity();
                            } else if (res == DialogInterface.BUTTON_NEGATIVE) {
                                saveShelfDialog = null;
                                exitActivity();
                            }
                        }
                    });
            saveShelfDialog.show();
        }
    }

    /**
     * While pageView.isRefreshing() is true, the add is refused with a wait message. Otherwise the progress
     * dialog stays up until shelfCallback reports success or failure for this book.
     */
    public void addToShelf() {
        if (pageView.isRefreshing()) {
            ToastUtils.showToast(this, R.string.refreshing_toc_wait);
        } else {
            pageView.markRefreshing();
            loadingDialog2 = CustomProgressDialog.createDarkDialog(this, true);
            loadingDialog2.setMessage(getString(R.string.adding_bookshelf));
            loadingDialog2.setCancelable(false);
            loadingDialog2.show();
            // The result arrives through shelfCallback, which matches this book's id and calls
            // showBookInShelfState() or showBookNotInShelfState().
            ModuleServiceManager.getInstance().getBookShelfService().addShelfBook(bookEntity.getBookId());
        }
    }

    /**
     * Does nothing when the keep-screen-on setting is off. Otherwise every touch restarts the
     * timer and re-adds the flag if clearFullscreenRunnable has already removed it.
     */
    @Override
    public void onTouchDown() {
        if (keepScreenOnSetting) {
            // Removing the callback first keeps a single timer pending, so the ten minutes always
            // count from the latest touch.
            handler.removeCallbacks(clearFullscreenRunnable);
            handler.postDelayed(clearFullscreenRunnable, 600000L);
            if (!screenFlagSet) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                screenFlagSet = true;
            }
        }
    }

    /**
     * Removes FLAG_KEEP_SCREEN_ON and records that in screenFlagSet, so the next onTouchDown() call puts it
     * back.
     */
    Runnable clearFullscreenRunnable = new Runnable() {

        @Override
        public void run() {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getWindow().setAttributes(attrs);
            screenFlagSet = false;
        }
    };

    /**
     * Only an update with minute 0 adds timeLength to the reading timer; other updates are
     * ignored.
     */
    public void onReadTimeUpdate(long timeLength, int minute) {
        if (minute == 0) {
            readTimeControl.addDuration(timeLength);
        }
    }

    /**
     * Runs when the shelf add succeeds for this book. It closes the progress dialog, marks the
     * book subscribed in the entity and in BookModel, and sets pendingBookUpdate. It then starts a
     * catalogue reload, whose result prisCallback turns into a page reload or a failure toast.
     */
    public void showBookInShelfState() {
        if (!finishing) {
            if (loadingDialog2 != null) {
                loadingDialog2.dismiss();
                loadingDialog2 = null;
            }
            bookEntity.setSubscribed(true);
            BookModel.getInstance().setSubscribed(true);
            pendingBookUpdate = true;
            PRISAPI.getInstance().loadCatalogSubscription(bookEntity.toSubscribe());
            pageView.showRefreshing();
        }
    }

    /**
     * Reports the failed add and closes the progress dialog, unless the reader is exiting.
     */
    public void showBookNotInShelfState() {
        if (!finishing) {
            ToastUtils.showToast(this, R.string.add_book_to_your_account_fail);
            if (loadingDialog2 != null) {
                loadingDialog2.dismiss();
                loadingDialog2 = null;
            }
        }
    }

    /**
     * A response counts as success only when its transaction equals pendingShareId; errors are
     * ignored.
     */
    WXEntryActivity.OnWXResponseListener wxListener = new WXEntryActivity.OnWXResponseListener() {

        @Override
        public void onSuccess(String transaction) {
            if (pendingShareId != null && transaction != null && pendingShareId.equals(transaction)) {
                onShareSucceeded();
            }
        }

        @Override
        public void onError(String transaction, String reason) {
        }
    };

    /**
     * Same id check as wxListener, for shares made through target 4.
     */
    ShareEntryActivity.OnAPResponseListener apListener = new ShareEntryActivity.OnAPResponseListener() {

        @Override
        public void onSuccess(String transaction) {
            if (pendingShareId != null && transaction != null && pendingShareId.equals(transaction)) {
                onShareSucceeded();
            }
        }

        @Override
        public void onError(String transaction, String reason) {
        }
    };

    /**
     * Same id check as wxListener, for shares made through target 1.
     */
    YXEntryActivity.OnYXResponseListener yxListener = new YXEntryActivity.OnYXResponseListener() {

        @Override
        public void onSuccess(String transaction) {
            if (pendingShareId != null && transaction != null && pendingShareId.equals(transaction)) {
                onShareSucceeded();
            }
        }

        @Override
        public void onError(String transaction, String reason) {
        }
    };

    /**
     * Reports success without any id check, using whatever share type was set last.
     */
    private QQShareUtil.QQShareResponseListener qqListener = new QQShareUtil.QQShareResponseListener() {

        @Override
        public void onFailure(String reason) {
        }

        @Override
        public void onSuccess() {
            onShareSucceeded();
        }
    };

    /**
     * Records the share with SocialService and with statistics using pendingShareType, so that
     * field must have been set by the share that just completed.
     */
    private void onShareSucceeded() {
        SocialService.shareSubscribe(bookEntity.toSubscribe(), null, pendingShareType, "BookBody");
        PrisStatistic.logEvent(bookEntity.getBookId(), TableClassColumns.WeiboAccountColumn.nameForType(pendingShareType), 1);
    }

    /**
     * Request id from shareToYoudaoNote(); it is -1 until one is submitted.
     */
    int ydNoteRequestId = -1;
    /**
     * Two kinds of results arrive here. A token equal to pendingDownloadId belongs to the first
     * download started by openBookWithPopup(): it closes the popup, then reloads the book or shows
     * an error. Any other result is matched by the book id in data against a catalogue reload
     * started by showBookInShelfState(), and every such result clears pendingBookUpdate.
     */
    PRISCallback prisCallback = new PRISCallback() {

        @Override
        public void onObjectAdded(int token, Object data) {
            if (pendingDownloadId == token) {
                NTLog.debug("ReadCartoonActivity", "first download book success");
                pendingDownloadId = -1;
                if (openBookPopup != null) {
                    openBookPopup.dismiss();
                    openBookPopup = null;
                    openBookPopupText = null;
                }
                pageView.reloadBook();
            } else {
                // Null or non-string data is treated as an empty id.
                String bookId = (data != null && data instanceof String) ? (String) data : "";
                if (bookEntity.getBookId().equals(bookId) && pendingBookUpdate) {
                    // do refresh at right time
                    pageView.endRefreshing();
                    setAddShelfButtonVisible(false);
                    updateShortcutVisibility(true);
                    pageView.reloadBook();
                }
                pendingBookUpdate = false;
            }
        }

        @Override
        public void onObjectCountFinished(int token, int error, Object data) {
            if (pendingDownloadId == token) {
                NTLog.debug("ReadCartoonActivity", "first download book fail");
                pendingDownloadId = -1;
                if (openBookPopup != null) {
                    openBookPopup.dismiss();
                    openBookPopup = null;
                    openBookPopupText = null;
                }
                // The error text depends on whether a network is connected when the failure
                // arrives.
                if (PhoneUtil.isNetConnected(ContextUtil.getContext())) {
                    pageView.showMessage(getString(R.string.download_book_error));
                } else {
                    pageView.showMessage(getString(R.string.error_ui_without_net));
                }
            } else {
                String bookId = (data != null && data instanceof String) ? (String) data : "";
                if (bookEntity.getBookId().equals(bookId) && pendingBookUpdate) {
                    // do refresh at right time
                    pageView.endRefreshing();
                    ToastUtils.showToast(ReadCartoonActivity.this,
                            R.string.book_toc_update_catalog_fail);
                }
                pendingBookUpdate = false;
            }
        }

        // Only the request kept in ydNoteRequestId shows a toast, chosen by the failed flag.
        @Override
        public void onFlagSet(int token, boolean failed) {
            if (ydNoteRequestId == token) {
                if (failed) {
                    ToastUtils.showToast(ReadCartoonActivity.this,
                            R.string.article_fovarite_ydnote_error_toast);
                } else {
                    ToastUtils.showToast(ReadCartoonActivity.this,
                            R.string.article_fovarite_ydnote_ok_toast);
                }

            }

        }

    };

    /**
     * Reloads the book when a result token equals pendingSocialId, and clears that id on either
     * success or failure.
     */
    SocialCallback socialCallback = new SocialCallback() {

        @Override
        public void onDataLoaded(int pri, Object data) {
            if (pri == pendingSocialId) {
                pendingSocialId = -1;
                pageView.reloadBook();
            }
        }

        @Override
        public void onDataLoadFailed(int pri, int errorCode, String errorMsg) {
            if (pri == pendingSocialId) {
                pendingSocialId = -1;
            }
        }

    };

    /**
     * ILaunch implementation that copies the mime types and ext type into the caller's intent
     * under the keys onCreate() reads, then starts this activity. The intent must already carry
     * book_id, or onCreate() finishes at once.
     */
    public static class LaunchReadCartoon implements ILaunch {

        @Override
        public void launch(Context ctx, MimeType mimeType, MimeType submimeType, String extType, Intent intent) {
            intent.putExtra("mime_type", mimeType);
            intent.putExtra("sub_mime_type", submimeType);
            intent.putExtra("ext_type", extType);
            intent.setClass(ctx, ReadCartoonActivity.class);
            ctx.startActivity(intent);
        }

    }

    /**
     * Parses progress strings split on |: field 0 is the book id, field 1 the percent and field 3
     * the cache flag. For example, a string of the form b1|42|x|false gives percent 42 with cache
     * flag false. Ids starting with Lc are skipped, and a true cache flag with at least five
     * fields is ignored. For this book, the popup text is updated through runOnUiThread() only
     * when the conditions rechecked there still hold. The method always returns 0.
     */
    private ProcessListener processListener = new ProcessListener() {

        @Override
        public int onProcess(int vType, Object vData) {
            int error = 0;
            if (openBookPopup != null && vData != null && vData instanceof String) {
                String[] keys = ((String) vData).split("\\|");
                final String bookId = keys[0];
                final int percent = Integer.parseInt(keys[1]);
                final String isCache = keys[3];
                if (bookId.startsWith("Lc")) {
                    return 0;
                }
                if ("true".equals(isCache) && keys.length >= 5) {
                    // success, just ignore
                } else if (bookId.equals(bookEntity.getBookId())) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Rechecked on the UI thread because the popup may have closed in
                                // the meantime; updates below 5% are skipped.
                                if (openBookPopup != null
                                        && bookId.equals(bookEntity.getBookId())
                                        && isCache.equals("false")
                                        && percent >= 5
                                        && openBookPopupText != null) {
                                    openBookPopupText.setText(getString(
                                            R.string.homefragment_openbook_popup, percent));
                                }
                            }
                        });
                }
            }
            return error;
        }

    };

    /**
     * Cached means the book file or its unpacked directory exists and the saved state for
     * BookModel's book id reports a downloadPercentage of exactly 100.
     */
    private boolean isBookCached() {
        boolean result = false;
        String filename = CacheManagerEx.resolveBookFileAlt(bookEntity.getBookId(),
                MimeType.getExtension(bookEntity.getMime()));
        File bookFile = new File(filename);
        File unzipBookFile = new File(CacheManagerEx.getHiddenUserDir(bookEntity
                .getBookId()));
        if ((bookFile.exists()) || unzipBookFile.exists()) {
            BookState state = ManagerBook.getBookState(this,
                    PRISService.getInstance().getAccountId(), BookModel.getInstance().getBookId());
            if (state != null && (state.downloadPercentage == 100f)) {
                // ready
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns without a popup when a task for the book is already running and its chapter download
     * is strictly between 0 and 100. Otherwise the saved percentage is adjusted for display: 0 or
     * 100 shows as 5, and a negative value shows as positive, so -37 shows 37. Then the catalogue
     * load starts and its token becomes pendingDownloadId.
     */
    private void openBookWithPopup() {
        if (PRISAPI.getInstance().getTaskId(bookEntity.getBookId()) != -1) {
            // this book is in downloading., do not show popup.
            BookState state = ManagerBook.getBookState(this, PRISService.getInstance()
                    .getAccountId(), bookEntity.getBookId());
            if (state != null && state.chapterDownloadPercentage > 0 && state.chapterDownloadPercentage < 100) {
                return;
            }
        }
        BookState state = ManagerBook.getBookState(this, PRISService.getInstance()
                .getAccountId(), bookEntity.getBookId());
        if (state != null && (state.downloadPercentage == 0 || state.downloadPercentage == 100f)) {
            state.downloadPercentage = 5;
        }
        showOpenBookPopup();
        if (state != null) {
            int percent = (int) state.downloadPercentage;
            if (percent < 0) {
                percent = -1 * percent;
            }
            state.downloadPercentage = percent;
            if (openBookPopupText != null) {
                openBookPopupText.setText(getString(
                        R.string.homefragment_openbook_popup, percent));
            }
            state.downloadPercentage = percent;
        }
        pendingDownloadId = PRISAPI.getInstance().loadCatalogSubscription(bookEntity.toSubscribe());
    }

    /**
     * Replaces any existing popup with a new one centred on pageView, starting at 0%. The popup is
     * not focusable and does not close on outside touches; its close button cancels the open.
     */
    private void showOpenBookPopup() {
        if (openBookPopup != null) {
            openBookPopup.dismiss();
            openBookPopup = null;
        }
        LayoutInflater inflater = (LayoutInflater) (getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View view = inflater.inflate(R.layout.book_fragment_open_book_popup, null);
        openBookPopupText = (TextView) view
                .findViewById(R.id.homefragment_popup_text);
        openBookPopupText.setText(getString(R.string.homefragment_openbook_popup, 0));
        view.findViewById(R.id.homefragment_popup_close).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        cancelOpenBook();
                    }
                });
        float width = getResources().getDimension(
                R.dimen.book_fragment_open_book_popup_width);
        float height = getResources().getDimension(
                R.dimen.book_fragment_open_book_popup_height);

        openBookPopup = new PopupWindow(view, (int) width, (int) height);
        openBookPopup.setFocusable(false);
        openBookPopup.setOutsideTouchable(false);
        openBookPopup
                .showAtLocation(pageView, Gravity.CENTER, 0, 0);
    }

    /**
     * Cancels the pending download by its id, closes the popup and exits the reader.
     */
    private void cancelOpenBook() {
        // cancel download first
        if (pendingDownloadId != -1) {
            PRISService.getInstance().cancelTransactionsByType(pendingDownloadId);
        }
        // dismiss popup
        if (openBookPopup != null) {
            openBookPopup.dismiss();
            openBookPopup = null;
        }
        exitActivity();
    }

    /**
     * Fires 8000 ms after showLoadingDialog(). If the dialog is still up, it closes it and shows
     * the open-failure message; the request itself is not cancelled here.
     */
    Runnable openTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            // dismiss loading dialog
            if (loadingDialog2 != null && loadingDialog2.isShowing()) {
                loadingDialog2.dismiss();
                loadingDialog2 = null;
                pageView.showMessage(getString(R.string.book_open_fail));
            }
        }
    };

    /**
     * Adapter for the four-item option grid, recycling row views through ItemHolder. Labels come
     * from menuLabels by position, so notifyDataSetChanged() picks up a changed slot-1 label.
     */
    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuIcons.size();
        }

        @Override
        public Object getItem(int position) {
            return menuIcons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(ReadCartoonActivity.this).inflate(
                        R.layout.book_bottombar_item, null);
                holder = new ItemHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.label = (TextView) convertView.findViewById(R.id.dec);
                convertView.setTag(holder);

            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.label.setText(menuLabels[position]);
            holder.label.setTextColor(getResources().getColor(R.color.read_book_grid_view_text_color_black));
            holder.icon.setImageResource(menuIcons.get(position));
            convertView.setBackgroundDrawable(null);
            return convertView;
        }

        class ItemHolder {
            public ImageView icon;
            public TextView label;
        }
    }

    /**
     * Reports the catalogue page name while tocView is visible and the body page name otherwise,
     * including before tocView exists.
     */
    @Override
    public String getStatisticPageName() {
        if (tocView == null || tocView.getVisibility() != View.VISIBLE) {
            return "BookBody";
        }
        return "BookBibliography";
    }

    /**
     * A shelf result may cover several books. Only an entry that names this book's id triggers the
     * state change, once per result.
     */
    AddShelfBookCallBack shelfCallback = new AddShelfBookCallBack() {

        @Override
        public void onShelfAddSuccess(List<String> bookids) {
            if (bookids != null && !bookids.isEmpty()) {
                for (String bookid : bookids) {
                    if (bookEntity.getBookId().equals(bookid)) {
                        showBookInShelfState();
                        break;
                    }
                }
            }
        }

        @Override
        public void onShelfAddFailed(List<String> bookids) {
            if (bookids != null && !bookids.isEmpty()) {
                for (String bookid : bookids) {
                    if (bookEntity.getBookId().equals(bookid)) {
                        showBookNotInShelfState();
                        break;
                    }
                }
            }
        }

    };
}
