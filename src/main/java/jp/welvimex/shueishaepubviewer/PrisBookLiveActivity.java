/*
 * Runs a paged comic reader for one chapter of a subscribed book at a time, where each chapter is
 * a separate container file on disk. It builds the container path and decryption password from the
 * stored chapter record, decodes the file into a Comic and hands it to Manager, which drives the
 * horizontal and vertical pagers. Chapter changes go through access checks (login or purchase)
 * and, for files not yet on disk, a download prompt whose completion comes back through the
 * registered download listeners, matched against downloadingId. Reading progress is written
 * locally on every pause and compared with the server copy once per activity instance, which can
 * offer a jump to another page or chapter. Around the pages it draws a top and bottom menu with
 * brightness, page-seek and settings panels, bookmarks and a share menu; listeners registered in
 * onCreate are removed in onDestroy.
 */
package jp.welvimex.shueishaepubviewer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.Log.NTLog;
import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.cache.CacheFile;
import com.netease.comic.PrisComicActivity;
import com.netease.activity.util.ToastUtils;
import com.netease.config.PlugStatistics;
import com.netease.framework.PrisActivityLifeCycle;
import com.netease.library.ui.base.BaseActivity;
import com.netease.image.ImageUtilities;
import com.netease.pris.DownloadListener;
import com.netease.pris.PlugManagerHolder;
import com.netease.pris.R;
import com.netease.pris.activity.BookRecommendActivity;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.PRISActivityWBSetting;
import com.netease.pris.activity.PRISForwardActivity;
import com.netease.pris.activity.ReaderSettings;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.activity.dialog.DialogHelper;
import com.netease.pris.activity.view.CommentEntry;
import com.netease.pris.activity.view.FooterLoadingController;
import com.netease.pris.activity.view.ReadRelativeLayout;
import com.netease.pris.activity.view.ReaderOverlay;
import com.netease.pris.activity.view.ReadingTimer;
import com.netease.pris.activity.view.ShareListsMenu;
import com.netease.pris.app.PrisApp;
import com.netease.pris.apshare.APShareHelper;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.atom.ShareAccountType;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.data.Bookmark;
import com.netease.pris.book.data.ChapterInfo;
import com.netease.pris.book.data.ReadProgress;
import com.netease.pris.book.data.ReadingSession;
import com.netease.pris.book.formats.booklive.BookLiveFormat;
import com.netease.pris.book.manager.BookOpener;
import com.netease.pris.book.manager.BookTypeConfig;
import com.netease.pris.book.manager.IdGenerator;
import com.netease.bookparser.book.natives.NEFile;
import com.netease.pris.database.BookDbHelper;
import com.netease.pris.dialog.ReaderLauncher;
import com.netease.pris.offline.OfflineProgressListener;
import com.netease.pris.provider.ProviderContract;
import com.netease.pris.share.PlatformShare;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.SocialRequestListener;
import com.netease.pris.stat.ActionStatistics;
import com.netease.pris.stat.EventStatistics;
import com.netease.pris.util.CoverUrlUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.ShareTextBuilder;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.wxapi.WXShareHelper;
import com.netease.pris.yxapi.YXEntryActivity;
import com.netease.pris.yxapi.YXShareHelper;
import com.netease.service.account.AccountManager;
import com.netease.service.account.event.UiEvent;
import com.netease.service.protocol.PurchaseResult;
import com.netease.service.protocol.ServerResponse;
import com.netease.storage.path.PathConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import jp.welvimex.util.DownloadTipsView;
import jp.co.welvimex.android.epubviewer.drm.PrisDrmDecoderDummy;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.ComicPagingAdapter;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.PortraitSpreadComicPagingAdapter;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.VerticalComicPagingAdapter;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.manager.ActivityLibs;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.manager.Manager;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.Comic;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.util.BitmapFactoryExt;
import jp.co.welvimex.android.epubviewer.libs.viewpager.HorizontalViewPager;

/**
 * Implements ReadRelativeLayout.OnActionListener for onUserAction, which restarts the
 * keep-screen-on timeout. It implements Manager.ISwitchMenuListener so the comic manager can call
 * back into doSwitch, closeMenu, gotoNextComic and gotoPreComic when the reader reaches a chapter
 * edge or asks for the menu.
 */
public class PrisBookLiveActivity extends BaseActivity implements
        View.OnClickListener, ReadRelativeLayout.OnActionListener,
        Manager.ISwitchMenuListener {

    /**
     * Request code used by the purchase prompt shown to anonymous users; a successful login comes
     * back through onActivityResult, which then opens the purchase page for pendingPoint.
     */
    private static final int REQUEST_LOGIN = 101;
    /**
     * Request code used when an anonymous user taps the subscription info button; on success
     * onActivityResult opens the whole-book purchase page.
     */
    private static final int REQUEST_BUY = 102;

    /**
     * Intent extra keys read in onCreate and onNewIntent; EXTRA_SUBS and EXTRA_CHAPTER are also
     * reused as keys in the retained state map.
     */
    private static final String EXTRA_SUBS = "extra_subs";
    /**
     * Chapter id to open; when empty, onCreate falls back to the saved reading progress.
     */
    private static final String EXTRA_CHAPTER = "extra_chapterid";
    /**
     * Page index to open at, given as a single-page index; openChapter converts it to a spread
     * index in landscape.
     */
    private static final String EXTRA_INDEX = "extra_index";
    /**
     * Read only by onNewIntent, defaulting to true; when false and the intent names the chapter
     * already shown, the reader jumps to the requested page instead of ignoring the intent.
     */
    private static final String EXTRA_FROM = "extra_from";
    /**
     * Mime types and extension passed on by launchWithMime; they are later handed to the server
     * progress requests.
     */
    private static final String EXTRA_MIME = "mimetype";
    private static final String EXTRA_SUBMIME = "submimetype";
    private static final String EXTRA_EXT = "exttype";

    /**
     * Keys for the map built by onRetainNonConfigurationInstance and read back by
     * restoreInstanceState across a configuration change such as rotation.
     */
    private static final String ARG_CURRENT_PAGE = "CURRENT_PAGE";
    private static final String ARG_VIEW_STATE = "VIEW_STATE";
    private static final String ARG_FILE_PATH = "FILE_PATH";
    private static final String ARG_SHOWN = "SHOWN";
    private static final String ARG_PASSWORD = "extra_password";
    private static final String ARG_HAVEINFO = "excoundinfo";

    /**
     * 600000 ms is ten minutes: how long the keep-screen-on flag stays set after the last user
     * action before clearKeepScreenOn removes it.
     */
    private static final int SCREEN_ON_TIMEOUT = 600000;

    /**
     * Index in menuLabelIds of the orientation item, whose label is flipped each time it is
     * tapped.
     */
    private static final int MENUITEM_ORIENTATION = 0;

    private Subscribe subscribe;
    private MimeType mimeType;
    private MimeType subMimeType;
    private String extType;
    /**
     * Chapter currently shown; saved into progress on pause, used for bookmarks and as the anchor
     * for next and previous chapter lookups.
     */
    private String chapterId;
    /**
     * Path of the current chapter's container file, built from the book id plus chapterId and the
     * ".prisbookcontainer" suffix.
     */
    private String containerPath;
    /**
     * Page to open the next chapter at; reset to 0 when moving between chapters and taken from
     * saved progress on first open.
     */
    private int startIndex;
    /**
     * Single-page index kept across a configuration change and handed to manager.restoreState.
     */
    private int restoredPage;
    /**
     * Decryption password for the container, derived from the chapter record's cipher key and
     * salt; it is only reassigned when both are present.
     */
    private String password;

    private BookLiveFormat bookFormat;
    /**
     * Guards gotoNextComic and gotoPreComic against starting a second chapter change while one is
     * pending; it stays true while a download prompt is open and is cleared on load, decline,
     * download error or any activity result.
     */
    private boolean loading;
    /**
     * Set when the chapter requested at start cannot be opened; declining its download or a
     * download error then finishes the activity instead of leaving an empty reader. A successful
     * download clears it.
     */
    private boolean finishWhenDone;
    /**
     * Makes only the first of consecutive decode failures raise the download prompt; a successful
     * decode resets it.
     */
    private boolean decodeFailed;

    /**
     * True only after openChapter has fully opened a chapter; onCreate reopens from retained state
     * only when this and containerPath survived the configuration change.
     */
    private boolean shown;

    private Manager manager;
    /**
     * View mode to open chapters in; LANDSCAPE_STANDARD means the pager shows spreads, so page
     * indexes must be converted between single and spread form.
     */
    ActivityLibs.ViewState viewState;

    /**
     * Chapter and page in effect when onCreate finished; server progress is compared with these,
     * not with later navigation, to decide which jump prompt to offer.
     */
    private String loadedChapterId;
    private int lastPageIndex;

    /**
     * Copied from EXTRA_FROM in onNewIntent; see EXTRA_FROM for how it changes same-chapter
     * intents.
     */
    private boolean fromChapterList;

    /**
     * Update time of the local progress read in onCreate; a server progress with an older time is
     * ignored.
     */
    private long progressTime;
    /**
     * Conflicting progress reported by the server; drives the jump prompts and, after a chapter
     * download completes, the page the new chapter opens at.
     */
    private ReadProgress pendingProgress;
    /**
     * Chapter record of a paid chapter waiting on login or purchase, built by checkChapterAccess
     * and consumed by onActivityResult and browserCallback.
     */
    private ChapterInfo pendingPoint;

    private ReadRelativeLayout readLayout;

    private View topMenu;
    private GridView menuGrid;
    private View bottomMenu;
    private LinearLayout brightnessBar;
    private SeekBar brightnessSeek;
    private View pageSeekPanel;
    private SeekBar pageSeek;
    private TextView pageLabel;
    private View settingsPanel;
    /**
     * Page the user was on when a seek-bar drag began, or -1 when no drag has happened since the
     * panel opened; confirm and cancel swap it with the current page.
     */
    private int seekStartPage;

    /**
     * Set when moving back a chapter so that loadChapter opens that chapter on its last page;
     * cleared once used.
     */
    private String lastChapterJumpId;

    FooterLoadingController downloadOverlay;

    private View panelHeader;
    private View panelFooter;
    /**
     * Slide animations for showing and hiding the top and bottom menus, built once in
     * initAnimations.
     */
    private TranslateAnimation slideDownIn;
    private TranslateAnimation slideUpOut;
    private TranslateAnimation slideUpIn;
    private TranslateAnimation slideDownOut;

    /**
     * Grid menu items by icon drawable id; position i here pairs with label i in menuLabelIds, and
     * clicks dispatch on the icon id, so both lists must stay in the same order.
     */
    private ArrayList<Integer> menuIconIds = new ArrayList<Integer>();
    /**
     * Label string ids for the grid items; entry 0 is overwritten in bindViews and on each tap to
     * show the orientation the user would switch to.
     */
    private int[] menuLabelIds = new int[]{R.string.label_orientation_landscape, R.string.label_page_seek,
            R.string.bookitem_setlight, R.string.bookitem_more};

    private MenuAdapter menuAdapter;

    ReaderOverlay loadingOverlay;

    /**
     * When true, volume up and down turn pages and both key-down and key-up events are consumed.
     */
    private boolean volumeKeyPaging = false;
    
    private DownloadTipsView downloadTips;

    /**
     * Chapter whose download the UI is waiting for; download completion, errors and progress
     * updates act only when their chapter id matches this value.
     */
    private String downloadingId;

    /**
     * Created on resume only for logged-in users; paused on pause and stopped on destroy.
     */
    ReadingTimer readTimer;

    /**
     * Ids of requests issued by this activity (VIP status check, note sharing); callbacks act only
     * when the id is removed from here, so each result is handled once and results for other
     * screens are ignored.
     */
    private LinkedList<Integer> pendingRequestIds = new LinkedList<Integer>();

    /**
     * Id returned by the last share helper call; share listeners report success only for this id.
     */
    private String shareChapterId;

    /**
     * Share channel code recorded by the share menu handlers and sent by reportShareResult.
     */
    private int shareMode;

    ShareListsMenu readerMenu;
    LinkedList<Integer> shareMenuItems;

    /**
     * A progress conflict that arrives while paused is not shown; resumePending marks it for
     * onResume instead.
     */
    private boolean paused = false;
    private boolean resumePending = false;

    /**
     * Makes requestReadingProgress run once per reading session; it is retained across
     * configuration changes so rotation does not ask the server again.
     */
    private boolean countInfoShown = false;
    /**
     * Ids of the outstanding progress requests, -1 when none; requestListener matches replies
     * against them.
     */
    private int progressRequestId = -1;
    private int subscribeRequestId = -1;

    private static final String TAG = "PrisBookLiveActivity";

    /**
     * Starts the reader at a page of the chapter from saved progress, since no chapter extra is
     * set.
     */
    public static void launch(Context context, Subscribe subs,
            int startPageIndex) {
        Intent intent = new Intent(context, PrisBookLiveActivity.class);
        intent.putExtra(EXTRA_SUBS, subs);
        intent.putExtra(EXTRA_INDEX, startPageIndex);
        context.startActivity(intent);
    }

    /**
     * Same as launch but also passes the mime types and extension that later go with the server
     * progress requests.
     */
    public static void launchWithMime(Context context, Subscribe subs,
            int startPageIndex, MimeType mime, MimeType subMime, String ext) {
        Intent intent = new Intent(context, PrisBookLiveActivity.class);
        intent.putExtra(EXTRA_SUBS, subs);
        intent.putExtra(EXTRA_INDEX, startPageIndex);
        intent.putExtra(EXTRA_MIME, mime);
        intent.putExtra(EXTRA_SUBMIME, subMime);
        intent.putExtra(EXTRA_EXT, ext);
        context.startActivity(intent);
    }

    /**
     * Opens a specific chapter; EXTRA_FROM is true, so a running instance already showing that
     * chapter leaves the page unchanged in onNewIntent.
     */
    public static void launchAtChapter(Context context, Subscribe subs,
            int startPageIndex, String chapterid) {
        Intent intent = new Intent(context, PrisBookLiveActivity.class);
        intent.putExtra(EXTRA_SUBS, subs);
        intent.putExtra(EXTRA_CHAPTER, chapterid);
        intent.putExtra(EXTRA_INDEX, startPageIndex);
        intent.putExtra(EXTRA_FROM, true);
        context.startActivity(intent);
    }

    /**
     * Opens a specific chapter with EXTRA_FROM false, so a running instance already showing that
     * chapter moves to startPageIndex.
     */
    public static void launchFromChapterList(Context context, Subscribe subs,
            int startPageIndex, String chapterid) {
        Intent intent = new Intent(context, PrisBookLiveActivity.class);
        intent.putExtra(EXTRA_SUBS, subs);
        intent.putExtra(EXTRA_CHAPTER, chapterid);
        intent.putExtra(EXTRA_INDEX, startPageIndex);
        intent.putExtra(EXTRA_FROM, false);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts fullscreen; toggleMenu adds FLAG_FORCE_NOT_FULLSCREEN while the menus are open so
        // the status bar shows above them.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setupWindow();
        // The manager must exist before bindViews and restoreInstanceState, which hand it views
        // and view state.
        manager = new Manager(getApplicationContext());
        setContentView(R.layout.shueisha_comic_main);

        // Every listener added here is removed in onDestroy; adding one without removing it would
        // keep this activity reachable from the shared services.
        PlugManagerHolder.getInstance().addDownloadListener(downloadListener);
        PlugManagerHolder.getInstance().addProgressListener(fileListener);
        SocialService.getInstance().addCallback(requestListener);

        WXEntryActivity.addShareListener(wxShareListener);
        YXEntryActivity.addShareListener(yxShareListener);
        ShareEntryActivity.addShareListener(shareEntryListener);

        readerMenu = new ShareListsMenu(this);

        // bindViews must run before initBrightness, which uses the brightness views and seek bar
        // found there.
        bindViews();
        initBrightness();
        initAnimations();

        // The manager gets its container view, progress view and callbacks before any chapter is
        // opened.
        ViewGroup mainView = (ViewGroup) findViewById(R.id.main_view);
        manager.setMainView(mainView);
        manager.setProgress(findViewById(R.id.progress));
        manager.setSwitchListener(this);
        // Fills containerPath, chapterId, password, shown and the page from the retained map when
        // this is a recreation after a configuration change.
        restoreInstanceState();

        // Recreation path: reopens the same container with the retained password and restores the
        // page through the manager, without reading the intent or the database again.
        if (shown && containerPath != null) {
            if (subscribe != null) {
                checkVipAccess();
                bookFormat = new BookLiveFormat(subscribe);
                if (openContainer(password)) {
                    manager.restoreState(getResources().getConfiguration(),
                            restoredPage);
                    viewState = manager.getViewState();
                }
            }
        } else {
            // Get passed info
            subscribe = getIntent().getParcelableExtra(EXTRA_SUBS);
            // Mime types and extension are kept for the server progress request made in
            // requestReadingProgress and requestListener.
            mimeType = getIntent().getParcelableExtra(EXTRA_MIME);
            subMimeType = getIntent().getParcelableExtra(EXTRA_SUBMIME);
            extType = getIntent().getStringExtra(EXTRA_EXT);
            chapterId = getIntent().getStringExtra(EXTRA_CHAPTER);
            startIndex = getIntent().getIntExtra(EXTRA_INDEX, 0);
            if (subscribe != null) {
                checkVipAccess();
                bookFormat = new BookLiveFormat(subscribe);
                // No chapter was requested, so the chapter and page come from the locally saved
                // progress.
                if (TextUtils.isEmpty(chapterId)) {
                    // Load last reading progress
                    ReadProgress lastProgress = BookDbHelper
                            .getProgress(this, AccountManager.getInstance()
                                    .getUserId(), subscribe.getId());
                    if (lastProgress != null) {
                        progressTime = lastProgress.updateTime;
                        chapterId = lastProgress.chapterId;
                    }
                    // A first open has no saved progress: it starts at the first free chapter,
                    // as saved progress without a chapter does.
                    if (lastProgress == null || chapterId == null) {
                        NavPoint point = bookFormat
                                .getFirstFreePoint();
                        if (point == null) {
                            // 没有试读点
                            NTLog.debug(
                                    TAG,
                                    "no firstfreepoint");
                            // With no free chapter to start from, the dialog either sends the user
                            // to login or purchase and finishes the activity; returning here skips
                            // opening a chapter.
                            showFreeEndDialog();
                            return;
                        } else {
                            chapterId = point.id;
                        }
                    } else {
                        // Resumes at the saved page, which onPause stores as a single-page index.
                        startIndex = lastProgress.pageIndex;
                        ArrayList<NavPoint> pointlist = bookFormat
                                .getNavigationList();
                        if (pointlist == null) {
                            NTLog.debug(
                                    TAG,
                                    "no navigationList");
                            // Without a navigation list nothing is opened and the rest of onCreate
                            // is skipped.
                            return;
                        }
                    }
                }
                String subsId = subscribe.getId();

                // The chapter record supplies the cipher key and salt for the container password.
                ChapterInfo point = BookDbHelper
                        .getChapterInfo(this, AccountManager.getInstance()
                                .getUserId(), subsId, chapterId);
                if (point != null && point.cipherKey != null && point.cipherSalt != null) {
                    password = BookDbHelper
                            .buildPassword(point.cipherKey, subsId, point.cipherSalt);
                }
                // The container path is fixed here even if the file is not yet downloaded;
                // openContainer then shows the download prompt for it.
                containerPath = PathConfig.getBookFile(subsId, chapterId
                        + ".prisbookcontainer");
            }
            // First open takes its view mode from the current orientation: spreads in landscape,
            // single pages in portrait.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                viewState = ActivityLibs.ViewState.LANDSCAPE_STANDARD;
            } else {
                viewState = ActivityLibs.ViewState.PORTRAIT_STANDARD;
            }
            openChapter(password);

            // Queues the neighbouring chapters for download on Wi-Fi so chapter changes can open
            // without a prompt.
            prefetchAdjacentChapters(chapterId);
        }

        // The version info layer is shown once; it hides itself on tap and the flag is cleared
        // immediately.
        if (PlugStatistics.shouldShowVersionInfo()) {
            View infoView = findViewById(R.id.version_info_layer);
            infoView.setVisibility(View.VISIBLE);
            infoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                }
            });
            PlugStatistics.setShowVersionInfo(false);
        }

        // These snapshots are what server progress is compared against in onResume and
        // requestListener.
        loadedChapterId = chapterId;
        lastPageIndex = startIndex;
        requestReadingProgress();

        // Releases an overlay left from an earlier call before creating the one that sits over the
        // reader.
        if (loadingOverlay != null) {
            loadingOverlay.release();
            loadingOverlay = null;
        }
        loadingOverlay = new ReaderOverlay(this, brightnessHandler, (ViewStub) findViewById(R.id.overlay_viewstub));
        loadingOverlay.show();

        // The settings panel header and footer appear only for subscribed books.
        setSettingsPanelVisible(subscribe.isSubscribed());
    }

    private void requestReadingProgress() {
        // Progress is synced only for logged-in users with sync enabled and only for subscribed
        // books.
        if (AccountManager.getInstance().isAnonymous()
                || !PRISActivitySetting.isSyncProgressEnabled((Context) this)
                || !subscribe.isSubscribed()) {
            return;
        }
        // The reply arrives in requestListener under progressRequestId; a ReadProgress result
        // there means the server holds a conflicting position.
        if (!countInfoShown) {
            countInfoShown = true;
            MimeType mime = MimeType.parse(subscribe.getBookMime());
            MimeType subMime = MimeType.parse(subscribe.getBookSubMime());
            String extension = BookTypeConfig.DEFAULT_EXT_TYPE;
            progressRequestId = SocialService.syncReadProgress(subscribe.getId(),
                    "progress",
                    null,
                    subscribe.getBookPath(),
                    subscribe.isBookPerfect(),
                    mime,
                    subMime,
                    extension);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer is created only for logged-in users; an existing timer is restarted after a
        // pause even if the user has since logged out.
        if (readTimer == null && !AccountManager.getInstance().isAnonymous()) {
            readTimer = new ReadingTimer();
            readTimer.start();
        } else if (readTimer != null) {
            readTimer.start();
        }
        paused = false;

        // When the shared reading session asks for a refresh, the navigation data is rebuilt from
        // the subscription; onNewIntent is where the flag is cleared.
        if (ReadingSession.getInstance().isRefreshNeeded()) {
            bookFormat = new BookLiveFormat(subscribe);
            ArrayList<NavPoint> tempList = bookFormat.getChapterList();
            if (tempList != null && tempList.size() > 0) {
                onBookLoaded(true);
            } else {
                onBookLoaded(false);
            }
        }

        // Handles a server progress conflict that arrived while paused; the flag is cleared first
        // so it is offered at most once.
        if (resumePending) {
            resumePending = false;
            // An open download prompt takes priority, and the deferred conflict is dropped.
            if (downloadTips != null && downloadTips.getVisibility() == View.VISIBLE) {
                return;
            } else {
                NavPoint point = bookFormat
                        .getPoint(pendingProgress.chapterId);
                // Same chapter as at start but another page: offer to jump within the chapter. A
                // different chapter that is fully downloaded gets the same page prompt, which
                // relaunches at that chapter; otherwise the chapter prompt leads to a download
                // first.
                if (loadedChapterId != null && pendingProgress != null
                        && loadedChapterId.equals(pendingProgress.chapterId)
                        && lastPageIndex != pendingProgress.pageIndex) {
                    // current chapter
                    showJumpToPageTips(pendingProgress.chapterId, pendingProgress.pageIndex,
                            point.title);
                } else if (loadedChapterId != null
                        && !loadedChapterId.equals(pendingProgress.chapterId)) {
                    NEFile file = NEFile.createFileByPath(PathConfig
                            .getBookFile(subscribe.getId(),
                                    point.id
                                            + ".prisbookcontainer"));
                    if (point.downloadProgress == 100 && file.exists()) {
                        showJumpToPageTips(pendingProgress.chapterId, pendingProgress.pageIndex,
                                point.title);
                    } else {
                        // Marks the target chapter so its download completion loads it and applies
                        // pendingProgress.
                        downloadingId = pendingProgress.chapterId;
                        showJumpToChapterTips(pendingProgress.chapterId,
                                pendingProgress.pageIndex, point.title);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (readTimer != null) {
            readTimer.pause();
        }
        paused = true;
        // Every pause writes the current position into the local progress record, creating the
        // record when none exists.
        String uid = AccountManager.getInstance().getUserId();
        String subsId = subscribe.getId();
        boolean syncNeeded = false;
        ReadProgress lastProgress = BookDbHelper
                .getProgress(this, uid, subsId);
        if (lastProgress == null) {
            syncNeeded = true;
            lastProgress = new ReadProgress();
            // A new record starts at revision 0 and is inserted; an existing one is updated in
            // place.
            lastProgress.revision = 0L;
        }
        lastProgress.chapterId = chapterId;
        if (manager != null && manager.getAdapter() != null) {
            // Stored as a single-page index so it stays valid whether the chapter is next opened
            // in spread or single mode.
            lastProgress.pageIndex = manager.getCurrentPageAsSingle();

            // The chapter fraction is scaled into the rest of the book after the chapter's start
            // percent. Example: start percent 0.4, page 5 of 20 gives 0.25, and the stored percent
            // is 0.4 + 0.6 × 0.25 = 0.55.
            float progress = lastProgress.pageIndex * 1.0f / manager.getPageCount();
            // 当前chapter所需的本书的百分比的起始百分比
            float postPrecent = bookFormat.getStartPercent(chapterId);
            // 所需要的此书的百分比：＝起始百分比＋progress（当前chapter进度百分比）＊（1-起始百分比）
            lastProgress.percent = postPrecent + (1.0f - postPrecent) * progress;

            lastProgress.displayPercent = lastProgress.percent;
        } else {
            // No chapter is open (for example, the container was missing), so the page requested
            // at start is kept.
            lastProgress.pageIndex = startIndex;
        }
        lastProgress.updateTime = System.currentTimeMillis();
        if (syncNeeded) {
            BookDbHelper.insertProgress(this, uid,
                    subsId, lastProgress);
        } else {
            BookDbHelper.updateProgress(this, uid, subsId,
                    lastProgress, true);
        }
        // Also pushes the position to the server for logged-in users with sync enabled.
        if (!AccountManager.getInstance().isAnonymous() && PRISActivitySetting.isSyncProgressEnabled((Context) this)) {
            MimeType mime = MimeType.parse(subscribe.getBookMime());
            MimeType subMime = MimeType.parse(subscribe.getBookSubMime());
            String ext = BookTypeConfig.DEFAULT_EXT_TYPE;
            SocialService.uploadReadProgress(subscribe.getId(),
                    null,
                    subscribe.getBookPath(),
                    subscribe.isBookPerfect(),
                    mime,
                    subMime,
                    ext);
        }
    }

    // Opens the comic.
    private boolean openContainer(String pass)  {
        // Load container
        NEFile container = NEFile.createFileByPath(containerPath);
        // A missing container file marks the activity to finish if the download is declined, then
        // shows the download prompt for chapterId.
        if (!container.exists()) {
            NTLog.debug(TAG, "startShow file not exist");
            finishWhenDone = true;
            showCurrentChapter();
            return false;
        }
        // Caching is turned off and the password set before the decoder reads the file.
        container.setCached(false);
        container.setPassWord(pass);
        try {
            // The file is wrapped as decoder, then EpubFile, then Comic; the horizontal pager's
            // direction follows the comic's right-to-left flag.
            PrisDrmDecoderDummy decoder = new PrisDrmDecoderDummy(container);
            EpubFile epub = new EpubFile(decoder, null);
            manager.setComic(new Comic(epub));
            ((HorizontalViewPager) manager.getHorizontalPager())
                    .setRTL(manager.getComic().isRTL());
            decodeFailed = false;
        } catch (Exception e) {
            NTLog.error("PrisBookLiveActivity", "startShow error chapter =" + chapterId + "" + decodeFailed);
            NTLog.error("PrisBookLiveActivity", e.getMessage());
            // Only the first failure in a row raises the download prompt; later failures just
            // return false until a decode succeeds.
            if (!decodeFailed) {
                decodeFailed = true;
                finishWhenDone = true;
                showCurrentChapter();
            }
            return false;
        }
        // Only reached after a successful decode, so the manager starts showing a comic that is
        // fully set.
        manager.startShow();
        return true;
    }

    private void openChapter(String pass) {
        // Cleared first so a failed open leaves shown false, and onCreate does not try to reopen
        // this container after rotation.
        shown = false;
        if (!openContainer(pass)) {
            return;
        }
        // The manager pages by spread in landscape, so the single-page start index is converted to
        // the index of the spread containing it.
        if (viewState == ActivityLibs.ViewState.LANDSCAPE_STANDARD) {
            startIndex = manager.getComic().getEpub()
                    .getSpreadIndexFromSingleIndex(startIndex);
        }
        manager.setViewState(viewState, startIndex, null);

        shown = true;
    }

    @SuppressWarnings("unchecked")
    private void restoreInstanceState() {
        try {
            // The map comes from onRetainNonConfigurationInstance of the instance being replaced;
            // on a fresh start there is none and nothing changes.
            final Object restored = getLastNonConfigurationInstance();
            if (restored != null && restored instanceof Map) {
                final Map<String, Object> stateMap = (Map<String, Object>) restored;
                // Any exception while reading is printed, and fields not yet read keep their
                // defaults.
                restoredPage = (Integer) stateMap.get(ARG_CURRENT_PAGE);
                manager.setViewState(ActivityLibs.ViewState
                        .valueOf((String) stateMap.get(ARG_VIEW_STATE)));
                containerPath = (String) stateMap.get(ARG_FILE_PATH);
                shown = (Boolean) stateMap.get(ARG_SHOWN);
                subscribe = (Subscribe) stateMap.get(EXTRA_SUBS);
                chapterId = (String) stateMap.get(EXTRA_CHAPTER);
                password = (String) stateMap.get(ARG_PASSWORD);
                countInfoShown = (Boolean) stateMap.get(ARG_HAVEINFO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        final Map<String, Object> stateMap = new HashMap<String, Object>();
        // Saved as a single-page index so the new instance can restore it in either view mode.
        stateMap.put(ARG_CURRENT_PAGE, manager.getCurrentPageAsSingle());
        if (manager.getViewState() != null) {
            // Stored as the enum name so restoreInstanceState can rebuild it with valueOf.
            stateMap.put(ARG_VIEW_STATE, manager.getViewState().toString());
        }
        stateMap.put(ARG_FILE_PATH, containerPath);
        stateMap.put(ARG_SHOWN, shown);
        stateMap.put(EXTRA_SUBS, subscribe);
        stateMap.put(EXTRA_CHAPTER, chapterId);
        stateMap.put(ARG_PASSWORD, password);
        stateMap.put(ARG_HAVEINFO, countInfoShown);
        return stateMap;
    }

    @Override
    protected void onDestroy() {
        // Reports the last saved percent as a whole number: 0.55 is sent as 55.
        ReadProgress lastProgress = BookDbHelper
                .getProgress(this, AccountManager.getInstance().getUserId(),
                        subscribe.getId());
        if (lastProgress != null) {
            String data = subscribe.getId();
            EventStatistics.trackProgress(4137, data, (int) (lastProgress.percent * 100.0f));
        }

        // The manager is detached and torn down before the listeners are removed; after this,
        // manager is null.
        manager.setSwitchListener(null);
        manager.onDestroy();
        manager = null;

        PlugManagerHolder.getInstance().removeDownloadListener(downloadListener);
        PlugManagerHolder.getInstance().removeProgressListener(fileListener);
        SocialService.getInstance().removeCallback(requestListener);
        WXEntryActivity.removeShareListener(wxShareListener);
        YXEntryActivity.removeShareListener(yxShareListener);
        ShareEntryActivity.removeShareListener(shareEntryListener);

        // Removing all handler messages stops a held brightness repeat and the pending
        // keep-screen-on timeout from running after destroy.
        if (brightnessHandler != null) {
            brightnessHandler.removeMessages(PAGE_ADD);
            brightnessHandler.removeMessages(PAGE_MINUS);
            brightnessHandler.removeCallbacksAndMessages(null);
            brightnessHandler = null;
        }

        if (loadingOverlay != null) {
            loadingOverlay.release();
            loadingOverlay = null;
        }
        if (downloadOverlay != null) {
            downloadOverlay.release();
            downloadOverlay = null;
        }

        if (readTimer != null) {
            readTimer.stop();
            readTimer = null;
        }

        if (downloadTips != null) {
            downloadTips.setOptionListener(null);
        }

        if (pageSeek != null) {
            pageSeek.clearFocus();
            pageSeek.setOnSeekBarChangeListener(null);
        }

        if (brightnessSeek != null) {
            brightnessSeek.clearFocus();
            brightnessSeek.setOnSeekBarChangeListener(null);
        }

        // The brightness buttons' click, long-press and touch listeners are cleared so the views
        // stop referring to this activity.
        if (brightnessBar != null) {
            ImageView imvSubtract = (ImageView) brightnessBar
                    .findViewById(R.id.subtract);
            imvSubtract.setOnClickListener(null);
            imvSubtract.setOnLongClickListener(null);
            imvSubtract.setOnTouchListener(null);
            ImageView imvPlus = (ImageView) brightnessBar.findViewById(R.id.plus);
            imvPlus.setOnClickListener(null);
            imvPlus.setOnLongClickListener(null);
            imvPlus.setOnTouchListener(null);

            brightnessBar.clearFocus();
            brightnessBar.cancelLongPress();
            brightnessBar.removeAllViews();
        }

        if (menuGrid != null) {
            menuGrid.clearFocus();
            menuGrid.setOnItemClickListener(null);
            menuGrid.setAdapter(null);
        }

        // Clears the menu items and tells the grid before dropping the adapter.
        if (menuIconIds != null) {
            menuIconIds.clear();
            menuAdapter.notifyDataSetChanged();
            menuAdapter.releaseContext();
            menuAdapter = null;
        }

        readerMenu.release();

        if (shareMenuItems != null) {
            shareMenuItems.clear();
        }

        downloadListener = null;
        fileListener = null;

        // Empties the reader layout, which also removes any guide overlay added by
        // showGuideOverlay.
        if (readLayout != null) {
            readLayout.clearFocus();
            readLayout.removeAllViews();
        }

        super.onDestroy();

    }

    private void showPreviousPage() {
        // Both are used by the volume keys when volume paging is on; the manager decides what
        // happens at a chapter edge.
        manager.loadPreviousPage();
    }

    public void showNextPage() {
        manager.loadNextPage();
    }

    @Override
    public void closeMenu() {
        // Called by the manager; does the same as the hiding branch of toggleMenu, and only when
        // the menu is open. Clearing FLAG_FORCE_NOT_FULLSCREEN returns the window to fullscreen.
        if (topMenu.getVisibility() == View.VISIBLE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            topMenu.setVisibility(View.GONE);
            topMenu.startAnimation(slideUpOut);
            bottomMenu.setVisibility(View.GONE);
            bottomMenu.startAnimation(slideDownOut);
        }
    }

    /**
     * Shows or hides the settings panel's header and footer views together.
     */
    public void setSettingsPanelVisible(boolean show) {
        if (show) {
            panelFooter.setVisibility(View.VISIBLE);
            panelHeader.setVisibility(View.VISIBLE);
        } else {
            panelFooter.setVisibility(View.GONE);
            panelHeader.setVisibility(View.GONE);
        }
    }

    private void initAnimations() {
        // The top menu enters from 30% of the parent's height above its place over 300 ms and
        // leaves the same way over 100 ms; the bottom menu enters from one of its own heights
        // below and leaves back down.
        slideDownIn = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, -0.3f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        slideDownIn.setDuration(300);
        slideUpOut = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, -0.3f);
        slideUpOut.setDuration(100);
        slideUpIn = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        slideUpIn.setDuration(300);
        slideDownOut = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        slideDownOut.setDuration(100);
    }

    private void initBrightness() {
        // A saved level of -1 means none is stored; the seek bar then starts at 60, or at the
        // system brightness mapped into 0..100 if that can be read.
        int brightness = ReaderSettings
                .getBrightness(this);
        if (brightness == -1) {
            brightness = 60;

            try {
                // System brightness runs 0..255; the reader maps its 0..100 scale onto 25..255.
                // Example: system 140 gives 140 − 25 = 115, and 115 × 100 / 230 = 50.
                int level = Settings.System.getInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS)
                        - BRIGHTNESS_MIN;
                if (level < 0) {
                    brightness = 0;
                } else {
                    brightness = (int) (level * 100 / 230.0f);
                }
            } catch (Settings.SettingNotFoundException e) {

            }
        }
        // The progress is set before the listener is attached, so this default only moves the bar;
        // the window brightness changes only when the user moves it or a saved level is applied
        // below.
        brightnessSeek.setMax(100);
        brightnessSeek.setProgress(brightness);
        brightnessSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the brightness is applied and saved. Example: level 50 maps to 50 /
                // 100 × 230 + 25 = 140, and 140 / 255 ≈ 0.55 as window brightness.
                EventStatistics
                        .trackEvent(4224,
                                subscribe.getId(),
                                subscribe.isBookOriginal() ? "1"
                                        : "0");
                int level = seekBar.getProgress();
                ActionStatistics.onEvent("", new String[]{});
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.screenBrightness = (level / 100.0f * 230.0f + BRIGHTNESS_MIN) / 255.0f;
                getWindow().setAttributes(layoutParams);
                ReaderSettings
                        .saveBrightness(seekBar.getContext(),
                                level);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Applies brightness live while dragging but does not save it; saving happens when
                // the touch stops.
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.screenBrightness = (progress / 100.0f * 230.0f + BRIGHTNESS_MIN) / 255.0f;
                getWindow().setAttributes(layoutParams);
            }
        });

        View.OnClickListener adjustListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.subtract:
                        // A single tap moves the level by one step out of 100.
                        brightnessSeek.incrementProgressBy(-1);
                        break;
                    case R.id.plus:
                        brightnessSeek.incrementProgressBy(1);
                        break;

                }
            }
        };
        View.OnLongClickListener adjustLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                switch (v.getId()) {
                    case R.id.subtract:
                        // A long press starts repeating steps through brightnessHandler after 100
                        // ms; handleMessage keeps reposting until the touch listener sees the
                        // finger lift.
                        brightnessHandler.sendEmptyMessageDelayed(PAGE_MINUS,
                                100);
                        break;
                    case R.id.plus:
                        brightnessHandler.sendEmptyMessageDelayed(PAGE_ADD, 100);
                        break;
                }
                return true;
            }
        };
        View.OnTouchListener adjustTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting the finger stops the repeat and saves the level reached; returning false
                // lets the click and long-press listeners still receive the events.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    brightnessHandler.removeCallbacksAndMessages(null);
                    ReaderSettings
                            .saveBrightness(v.getContext(), brightnessSeek.getProgress());
                }
                return false;
            }
        };
        ImageView imvSubtract = (ImageView) brightnessBar
                .findViewById(R.id.subtract);
        imvSubtract.setOnClickListener(adjustListener);
        imvSubtract.setOnLongClickListener(adjustLongClickListener);
        imvSubtract.setOnTouchListener(adjustTouchListener);
        ImageView imvPlus = (ImageView) brightnessBar.findViewById(R.id.plus);
        imvPlus.setOnClickListener(adjustListener);
        imvPlus.setOnLongClickListener(adjustLongClickListener);
        imvPlus.setOnTouchListener(adjustTouchListener);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        boolean fixed = false;
        final int adjustedLevel = ReaderSettings.getBrightness(this);
        // A saved level is applied to the window at start; the keep-screen-on setting adds its
        // flag. If either applies, the attributes are written and the ten-minute timeout is
        // scheduled.
        if (adjustedLevel != -1) {
            layoutParams.screenBrightness = (adjustedLevel / 100.0f * 230.0f + BRIGHTNESS_MIN) / 255.0f;
            fixed = true;
        }
        keepScreenOn = PRISActivitySetting
                .isKeepScreenOn(this);
        if (keepScreenOn) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            keepScreenOnApplied = true;
            fixed = true;
        }
        if (fixed) {
            getWindow().setAttributes(layoutParams);
            brightnessHandler.postDelayed(clearKeepScreenOn,
                    SCREEN_ON_TIMEOUT);
        }
    }

    @Override
    public void doSwitch() {
        // The manager asks for the menu to toggle, for example on a tap in the page area.
        toggleMenu();
    }

    @Override
    public void gotoNextComic() {
        // While a chapter change is pending, further requests are only logged.
        if (!loading) {
            NavPoint point = bookFormat
                    .getNextPoint(chapterId);
            // At the last chapter a complete book goes to the recommendation screen, one still
            // being serialized goes to its reader variant with a fade, and a book without the
            // integrity flag just shows a toast.
            if (point == null) {
                if (subscribe.isIntegrity()) {
                    if (bookFormat
                            .isComplete()) {
                        BookRecommendActivity.launch(PrisBookLiveActivity.this,
                                subscribe, false);
                    } else {
                        BookRecommendActivity.launchFromReader(PrisBookLiveActivity.this,
                                subscribe, false, true);
                        overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
                    }

                } else {
                    ToastUtils.showToast(this, R.string.last_chapter);
                }

                return;
            }
            NTLog.debug(TAG,
                    "gotoNextComic  nextpoint id= " + point.id
                            + ",title=" + point.title);

            // Marked as loading before the access check, so a purchase or login flow cannot be
            // started twice; the menu is closed first.
            loading = true;
            if (topMenu.getVisibility() == View.VISIBLE) {
                toggleMenu();
            }
            downloadingId = point.id;
            // A false result means a login or purchase flow has started; loading is released so
            // the user can navigate again afterwards.
            if (!checkChapterAccess(point)) {
                loading = false;
                return;
            }
            NEFile file = NEFile.createFileByPath(PathConfig
                    .getBookFile(subscribe.getId(),
                            point.id
                                    + ".prisbookcontainer"));
            // A chapter is opened directly only when recorded as fully downloaded and its file
            // exists; otherwise the download prompt is shown and loading stays set until the
            // download completes, fails or is declined.
            if (point.downloadProgress == 100 && file.exists()) {
                chapterId = point.id;
                startIndex = 0;
                loadChapter(subscribe, chapterId);
                prefetchAdjacentChapters(chapterId);
                loading = false;
            } else {
                showDownloadTips(point);
            }
        } else {
            NTLog
                    .debug(TAG,
                            "gotoNextComic  mIsLoading = true");
        }
    }

    @Override
    public void gotoPreComic() {
        if (!loading) {
            NavPoint point = bookFormat
                    .getPreviousPoint(chapterId);
            if (point == null) {
                ToastUtils.showToast(this, R.string.first_chapter);
                return;
            }
            NTLog.debug(TAG,
                    "gotoPreComic  prepoint id= " + point.id
                            + ",title=" + point.title);
            loading = true;
            if (topMenu.getVisibility() == View.VISIBLE) {
                toggleMenu();
            }
            downloadingId = point.id;
            // Marks the chapter so loadChapter opens it on its last page, which is where a reader
            // going backwards expects to land.
            lastChapterJumpId = point.id;
            if (!checkChapterAccess(point)) {
                loading = false;
                return;
            }
            NEFile file = NEFile.createFileByPath(PathConfig
                    .getBookFile(subscribe.getId(),
                            point.id
                                    + ".prisbookcontainer"));
            if (point.downloadProgress == 100 && file.exists()) {
                chapterId = point.id;
                startIndex = 0;
                loadChapter(subscribe,
                        chapterId);
                prefetchAdjacentChapters(chapterId);
                loading = false;
            } else {
                showDownloadTips(point);
            }
        } else {
            NTLog.debug(TAG, "gotoPreComic  mIsLoading = true");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the new extras here and later.
        setIntent(intent);
        subscribe = getIntent().getParcelableExtra(EXTRA_SUBS);
        String newChapterId = getIntent().getStringExtra(EXTRA_CHAPTER);
        startIndex = getIntent().getIntExtra(EXTRA_INDEX, 0);
        // Defaults to true, so intents without the extra behave like launchAtChapter.
        fromChapterList = getIntent().getBooleanExtra(EXTRA_FROM, true);
        if (subscribe == null) {
            NTLog.debug(TAG,
                    "onNewIntent the mSubscribe is null");
            return;
        }
        if (TextUtils.isEmpty(newChapterId)) {
            NTLog.debug(TAG,
                    "onNewIntent the chapterId is null");
            return;
        }

        // A pending refresh is applied and cleared here before choosing what to show.
        if (ReadingSession.getInstance().isRefreshNeeded()) {
            bookFormat = new BookLiveFormat(subscribe);
            ReadingSession.getInstance().setRefreshNeeded(false);
            ArrayList<NavPoint> tempList = bookFormat.getChapterList();
            if (tempList != null && tempList.size() > 0) {
                onBookLoaded(true);
            } else {
                onBookLoaded(false);
            }
        }

        // The same chapter is not reloaded; only intents with EXTRA_FROM false move to the
        // requested page, converted to a spread index in landscape.
        if (newChapterId.equals(chapterId)) {
            if (!fromChapterList) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    startIndex = manager.getComic().getEpub()
                            .getSpreadIndexFromSingleIndex(startIndex);
                }
                manager.setCurrentPage(startIndex);
            }
            return;
        }
        // A different chapter is loaded at the page from the intent.
        chapterId = newChapterId;
        NTLog.debug(TAG,
                " newintent loadNewComic mChapterId=" + chapterId);
        loadChapter(subscribe, chapterId);
        prefetchAdjacentChapters(chapterId);
    }

    private void loadChapter(Subscribe subscription, String currentChapterid) {
        // The manager's current view mode is kept so a chapter change does not undo the user's
        // mode; the orientation is used only when none is set.
        viewState = manager.getViewState();
        if (viewState == null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                viewState = ActivityLibs.ViewState.LANDSCAPE_STANDARD;
            } else {
                viewState = ActivityLibs.ViewState.PORTRAIT_STANDARD;
            }
        }
        // The old chapter's adapters and page views are dropped before the new container is opened
        // into the same manager.
        manager.setAdapter(null);
        manager.getHorizontalPager().setAdapter(null);
        manager.getVerticalPager().setAdapter(null);
        manager.getMainView().removeAllViews();
        if (subscription != null) {
            String subsId = subscription.getId();
            ChapterInfo point = BookDbHelper
                    .getChapterInfo(this, AccountManager.getInstance()
                            .getUserId(), subsId, currentChapterid);
            // The password is replaced only when the new chapter's record has both key and salt.
            if (point != null && point.cipherKey != null && point.cipherSalt != null) {
                password = BookDbHelper
                        .buildPassword(point.cipherKey, subsId, point.cipherSalt);
            }

            containerPath = PathConfig.getBookFile(subsId, currentChapterid
                    + ".prisbookcontainer");

        }
        // Opens at startIndex, which callers set before calling.
        openChapter(password);
        // Consumes the backward-jump marker set by gotoPreComic so only that chapter opens on its
        // last page.
        if (lastChapterJumpId != null && lastChapterJumpId.equals(currentChapterid)) {
            manager.setCurrentPage(manager.getPageCount() - 1);
            lastChapterJumpId = null;
        }
    }

    private void bindViews() {
        downloadTips = (DownloadTipsView) findViewById(R.id.download_tips);

        readLayout = (ReadRelativeLayout) findViewById(R.id.read_relativeLayout);
        readLayout.setOnActionListener(this);

        topMenu = findViewById(R.id.top_menu);
        bottomMenu = findViewById(R.id.bottom_menu);

        findViewById(R.id.top_back).setOnClickListener(this);

        // The back button gets its listener twice, once found from the window and once from the
        // top menu; both are this activity.
        ImageView imvQuit = (ImageView) topMenu.findViewById(R.id.top_back);
        imvQuit.setOnClickListener(this);

        ImageView imgBookPage = (ImageView) topMenu
                .findViewById(R.id.mulu);
        imgBookPage.setOnClickListener(this);

        ImageView imgBookMarked = (ImageView) topMenu
                .findViewById(R.id.bookmark);
        imgBookMarked.setOnClickListener(this);

        ImageView imgBookNoMarked = (ImageView) topMenu
                .findViewById(R.id.unbookmark);
        imgBookNoMarked.setOnClickListener(this);

        brightnessBar = (LinearLayout) bottomMenu
                .findViewById(R.id.brightness_bar);
        brightnessSeek = (SeekBar) brightnessBar
                .findViewById(R.id.brightness_seekbar);
        pageSeekPanel = bottomMenu.findViewById(R.id.page_seek_panel);
        pageLabel = (TextView) pageSeekPanel.findViewById(R.id.page_label);

        ImageView imvConfirm = (ImageView) pageSeekPanel
                .findViewById(R.id.confirm);
        imvConfirm.setOnClickListener(this);

        ImageView imvCancel = (ImageView) pageSeekPanel
                .findViewById(R.id.cancel);
        imvCancel.setOnClickListener(this);
        settingsPanel = bottomMenu.findViewById(R.id.settings_panel);

        settingsPanel.findViewById(R.id.button_read_share).setOnClickListener(this);

        settingsPanel.findViewById(R.id.button_read_tokabu).setOnClickListener(this);

        View footLayout = settingsPanel
                .findViewById(R.id.foot_layout);
        ImageView imvLoading = (ImageView) settingsPanel
                .findViewById(R.id.tip_loading);
        ProgressBar progressbar = (ProgressBar) settingsPanel
                .findViewById(R.id.progress_round);
        Button btnRetry = (Button) settingsPanel.findViewById(R.id.retry);
        if (downloadOverlay != null) {
            downloadOverlay.release();
            downloadOverlay = null;
        }
        // Any earlier controller is released first so only one drives the settings panel's loading
        // footer.
        downloadOverlay = new FooterLoadingController(this, footLayout, imvLoading, null,
                progressbar, btnRetry, false);

        panelHeader = settingsPanel.findViewById(2131232845);
        panelFooter = settingsPanel.findViewById(R.id.button_read_comment);
        // The comment button at the panel footer also closes the menu before opening the comment
        // entry.
        panelFooter.setOnClickListener(this);

        // Added in the same order as menuLabelIds: orientation, page seek, brightness, more.
        menuIconIds.add(Integer.valueOf(R.drawable.ic_change));
        menuIconIds.add(Integer.valueOf(R.drawable.ic_page));
        menuIconIds.add(Integer.valueOf(R.drawable.ic_set_light));
        menuIconIds.add(Integer.valueOf(R.drawable.ic_more));

        menuGrid = (GridView) bottomMenu.findViewById(R.id.menu_grid);
        // The orientation item shows the orientation the user can switch to, not the current one.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            menuLabelIds[0] = R.string.label_orientation_portrait;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            menuLabelIds[0] = R.string.label_orientation_landscape;
        }
        menuAdapter = new MenuAdapter(this);
        menuGrid.setAdapter(menuAdapter);
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                    View v,
                    int position,
                    long id) {
                // Dispatches on the icon id at the tapped position, so reordering the icons also
                // changes which action a position triggers.
                switch (menuIconIds.get(position).intValue()) {
                    case R.drawable.ic_change:
                        toggleOrientation();
                        if (menuLabelIds[MENUITEM_ORIENTATION] == R.string.label_orientation_landscape) {
                            menuLabelIds[MENUITEM_ORIENTATION] = R.string.label_orientation_portrait;
                        } else {
                            menuLabelIds[MENUITEM_ORIENTATION] = R.string.label_orientation_landscape;
                        }
                        break;
                    case R.drawable.ic_page:
                        togglePageSeekPanel();
                        break;
                    case R.drawable.ic_set_light:
                        toggleBrightnessPanel();
                        break;
                    case R.drawable.ic_more:
                        toggleSettingsPanel();
                        break;
                }
            }
        });
        // Posted so it runs after layout; the top menu is pushed down by the status bar height
        // because the status bar is visible while the menu is open. A rule value of -1 is
        // RelativeLayout.TRUE.
        topMenu.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                p.setMargins(0,
                        PlugStatistics.getStatusBarHeight(),
                        0,
                        0);
                p.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                topMenu.setLayoutParams(p);
            }
        });
    }

    public void toggleMenu() {
        // Hiding restores fullscreen; showing closes any sub-panel first, shows the status bar,
        // slides both menus in and refreshes the bookmark icon for the current page.
        if (topMenu.getVisibility() == View.VISIBLE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            topMenu.setVisibility(View.GONE);
            topMenu.startAnimation(slideUpOut);
            bottomMenu.setVisibility(View.GONE);
            bottomMenu.startAnimation(slideDownOut);
        } else {
            hidePanels();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            topMenu.setVisibility(View.VISIBLE);
            topMenu.startAnimation(slideDownIn);
            bottomMenu.setVisibility(View.VISIBLE);
            bottomMenu.startAnimation(slideUpIn);
            updateBookmarkIcon(isCurrentPageBookmarked());
        }
    }

    private void hidePanels() {
        // Each hidden panel triggers a grid refresh so its item loses the pressed highlight drawn
        // by MenuAdapter.
        if (brightnessBar.getVisibility() == View.VISIBLE) {
            brightnessBar.setVisibility(View.GONE);
            menuAdapter.notifyDataSetChanged();
        }

        if (pageSeekPanel.getVisibility() == View.VISIBLE) {
            pageSeekPanel.setVisibility(View.GONE);
            menuAdapter.notifyDataSetChanged();
        }

        if (settingsPanel.getVisibility() == View.VISIBLE) {
            settingsPanel.setVisibility(View.GONE);
            menuAdapter.notifyDataSetChanged();
        }
    }

    private void toggleOrientation() {
        // Requesting the other orientation fixes it, so the sensor no longer rotates the reader.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void toggleBrightnessPanel() {
        // The three panels are mutually exclusive: opening one hides the other two, and the grid
        // is refreshed for the highlight.
        if (settingsPanel.getVisibility() == View.VISIBLE) {
            settingsPanel.setVisibility(View.GONE);
        }
        if (pageSeekPanel.getVisibility() == View.VISIBLE) {
            pageSeekPanel.setVisibility(View.GONE);
        }
        if (brightnessBar.getVisibility() == View.VISIBLE) {
            brightnessBar.setVisibility(View.GONE);
        } else {
            brightnessBar.setVisibility(View.VISIBLE);
        }
        menuAdapter.notifyDataSetChanged();
    }

    private void togglePageSeekPanel() {
        if (settingsPanel.getVisibility() == View.VISIBLE) {
            settingsPanel.setVisibility(View.GONE);
        }
        if (brightnessBar.getVisibility() == View.VISIBLE) {
            brightnessBar.setVisibility(View.GONE);
        }
        if (pageSeekPanel.getVisibility() == View.VISIBLE) {
            pageSeekPanel.setVisibility(View.GONE);
        } else {
            // No drag has started yet, so confirm and cancel do nothing until the user touches the
            // bar.
            seekStartPage = -1;
            // Without an open comic the panel is not shown and the grid is not refreshed.
            if (manager == null || manager.getComic() == null) {
                return;
            }
            // Right-to-left comics use a separate seek bar whose progress is mirrored: with a max
            // of 19, progress 4 means page 19 − 4 = 15.
            if (!manager.getComic().isRTL()) {
                pageSeek = (SeekBar) pageSeekPanel.findViewById(R.id.page_seek);
            } else {
                pageSeek = (SeekBar) pageSeekPanel
                        .findViewById(R.id.page_seek_rtl);
            }
            pageSeek.setVisibility(View.VISIBLE);
            pageSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // On release the reader moves to the dropped page and the bookmark icon
                    // follows it.
                    int newPage = seekBar.getProgress();
                    if (manager.getComic().isRTL()) {
                        newPage = seekBar.getMax() - newPage;
                    }
                    manager.setCurrentPage(newPage);
                    updateBookmarkIcon(isCurrentPageBookmarked());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // The page at the start of the drag is kept so confirm can return to it.
                    int currentpage = seekBar.getProgress();
                    if (manager.getComic().isRTL()) {
                        currentpage = seekBar.getMax() - currentpage;
                    }
                    seekStartPage = currentpage;
                }

                @Override
                public void onProgressChanged(SeekBar seekBar,
                        int progress,
                        boolean fromUser) {
                    int newPage = progress;
                    if (manager.getComic().isRTL()) {
                        newPage = seekBar.getMax() - newPage;
                    }
                    pageLabel.setText(String.format("",
                            newPage + 1,
                            manager.getAdapter().getCount()));
                }
            });
            // After opening, only confirm is visible; confirm and cancel then alternate.
            pageSeekPanel.findViewById(R.id.confirm).setVisibility(View.VISIBLE);
            pageSeekPanel.findViewById(R.id.cancel).setVisibility(View.GONE);
            pageSeekPanel.setVisibility(View.VISIBLE);
            updatePageSeek();
        }
        menuAdapter.notifyDataSetChanged();
    }

    private void updatePageSeek() {
        int currentPage = manager.getCurrentPage();
        // The range is 0..count−1 pages, with progress mirrored for right-to-left comics.
        pageSeek.setMax(manager.getPageCount() - 1);
        pageSeek.setProgress(manager.getComic().isRTL()
                ? pageSeek.getMax() - currentPage : currentPage);
        
        pageLabel.setText(String.format("",
                currentPage + 1,
                manager.getAdapter().getCount()));
    }

    private void applySeekPage() {
        // Swaps the current page with the page before the drag and shows cancel. Example: drag
        // from 3 to 10, then confirm returns to 3 and stores 10; cancel then goes back to 10 and
        // stores 3.
        if (seekStartPage >= 0) {
            int originPage = seekStartPage;
            seekStartPage = manager.getCurrentPage();
            manager.setCurrentPage(originPage);
            pageSeekPanel.findViewById(R.id.confirm).setVisibility(View.GONE);
            pageSeekPanel.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
            updatePageSeek();
            updateBookmarkIcon(isCurrentPageBookmarked());
        }
    }

    private void cancelSeekPage() {
        // The reverse of applySeekPage: swaps the pages again and shows confirm.
        if (seekStartPage >= 0) {
            int originPage = seekStartPage;
            seekStartPage = manager.getCurrentPage();
            manager.setCurrentPage(originPage);
            pageSeekPanel.findViewById(R.id.confirm).setVisibility(View.VISIBLE);
            pageSeekPanel.findViewById(R.id.cancel).setVisibility(View.GONE);
            updatePageSeek();
            updateBookmarkIcon(isCurrentPageBookmarked());
        }
    }

    private void toggleSettingsPanel() {
        if (brightnessBar.getVisibility() == View.VISIBLE) {
            brightnessBar.setVisibility(View.GONE);
        }
        if (pageSeekPanel.getVisibility() == View.VISIBLE) {
            pageSeekPanel.setVisibility(View.GONE);
        }
        if (settingsPanel.getVisibility() == View.VISIBLE) {
            settingsPanel.setVisibility(View.GONE);
        } else {
            settingsPanel.setVisibility(View.VISIBLE);
        }
        menuAdapter.notifyDataSetChanged();
    }

    private void updateBookmarkIcon(boolean isbookmark) {
        // The bookmark and unbookmark images are alternatives: the add image shows for an unmarked
        // page and the remove image for a marked one; the swap happens only when the state
        // changes.
        if (topMenu != null) {
            ImageView addBookMark = (ImageView) topMenu
                    .findViewById(R.id.bookmark);
            if (isbookmark) {
                if (addBookMark.getVisibility() == View.VISIBLE) {
                    addBookMark.setVisibility(View.GONE);
                    ((ImageView) topMenu.findViewById(R.id.unbookmark))
                            .setVisibility(View.VISIBLE);
                }
            } else {
                if (addBookMark.getVisibility() != View.VISIBLE) {
                    addBookMark.setVisibility(View.VISIBLE);
                    ((ImageView) topMenu.findViewById(R.id.unbookmark))
                            .setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Adapter for the grid menu; item data comes from menuIconIds and labels from menuLabelIds at
     * the same position.
     */
    class MenuAdapter extends BaseAdapter {
        Context context;

        public MenuAdapter(Context context) {
            this.context = context;
        }

        public void releaseContext() {
            context = null;
        }

        @Override
        public int getCount() {
            return menuIconIds.size();
        }

        @Override
        public Object getItem(int index) {
            return menuIconIds.get(index);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuViewHolder itemViewHolder;
            // Rows are inflated once and reused, with the holder kept in the view's tag so reused
            // views skip the lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(PrisBookLiveActivity.this)
                        .inflate(
                                R.layout.shueisha_comic_menu_item,
                                null);
                itemViewHolder = new MenuViewHolder();
                itemViewHolder.icon = (ImageView) convertView
                        .findViewById(android.support.design.R.id.icon);
                itemViewHolder.label = (TextView) convertView
                        .findViewById(R.id.text);
                convertView.setTag(itemViewHolder);
            } else {
                itemViewHolder = (MenuViewHolder) convertView.getTag();
            }

            itemViewHolder.label.setText(menuLabelIds[position]);
            itemViewHolder.icon.setImageResource(menuIconIds.get(position).intValue());
            // The background is reset first because a reused view may still carry the highlight of
            // another item.
            convertView.setBackgroundDrawable(null);
            // Highlights the item whose panel is currently open.
            if ((brightnessBar.getVisibility() == View.VISIBLE && menuIconIds.get(position)
                    .intValue() == R.drawable.ic_set_light)
                    || (settingsPanel.getVisibility() == View.VISIBLE && menuIconIds.get(position)
                            .intValue() == R.drawable.ic_more)
                    || (pageSeekPanel.getVisibility() == View.VISIBLE && menuIconIds.get(position)
                            .intValue() == R.drawable.ic_page)) {
                convertView.setBackgroundResource(R.drawable.btn_press_major);
            }

            return convertView;
        }

        class MenuViewHolder {
            public ImageView icon;
            public TextView label;
        }
    }

    // Repeats the brightness step while a +/- button is held down.
    private Handler brightnessHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each message moves the brightness bar one step and posts itself again after 100 ms,
            // about ten steps per second, until its messages are removed.
            if (msg.what == PAGE_MINUS) {
                brightnessSeek.incrementProgressBy(-1);
            } else if (msg.what == PAGE_ADD) {
                brightnessSeek.incrementProgressBy(+1);
            }
            sendEmptyMessageDelayed(msg.what, 100);
        }
    };

    /**
     * Message codes for the brightness repeat.
     */
    private static final int PAGE_ADD = 1;

    private static final int PAGE_MINUS = -1;

    /**
     * Lowest system brightness the reader maps its 0 level to; the 0..100 scale spans 230 units
     * above it.
     */
    private static final int BRIGHTNESS_MIN = 25;

    private void shareScreenshot() {
        // The current page image is read from the comic by its path, decoded and saved as JPEG
        // under a fixed temp name before the share menu opens.
        String localPath = PathConfig.getTempDir() + LOCAL_PHOTO_NAME;
        String targetPath = manager.getComic().getPage(manager.getCurrentPage())
                .getImageFullPath();
        Bitmap bitmap;
        try {
            bitmap = BitmapFactoryExt.decodeBitmap(manager.getComic()
                    .getEpub().getInputStreamWithFileName(targetPath));
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }
        // If decoding or saving fails, the share menu is not shown.
        if (bitmap != null
                && ImageUtilities.saveBitmap(bitmap, localPath,
                        android.graphics.Bitmap.CompressFormat.JPEG, this)) {
            showShareMenu(ShareTextBuilder.build(subscribe), localPath);
        }
    }

    private static final String LOCAL_PHOTO_NAME = "cs_currentpage";

    /**
     * Success counts only for the share id returned by the last shareToPlatform call; failures are
     * ignored.
     */
    WXEntryActivity.ShareListener wxShareListener = new WXEntryActivity.ShareListener() {

        @Override
        public void onShareSuccess(String shareId) {
            if (shareChapterId != null && shareId != null
                    && shareChapterId.equals(shareId)) {
                reportShareResult();
            }
        }

        @Override
        public void onShareFailed(String shareId, String failReason) {

        }

    };

    ShareEntryActivity.ShareListener shareEntryListener = new ShareEntryActivity.ShareListener() {

        @Override
        public void onShareSuccess(String shareId) {
            if (shareChapterId != null && shareId != null
                    && shareChapterId.equals(shareId)) {
                reportShareResult();
            }
        }

        @Override
        public void onShareFailed(String shareId, String failReason) {

        }
    };

    YXEntryActivity.ShareListener yxShareListener = new YXEntryActivity.ShareListener() {

        @Override
        public void onShareSuccess(String shareId) {
            if (shareChapterId != null && shareId != null
                    && shareChapterId.equals(shareId)) {
                reportShareResult();
            }
        }

        @Override
        public void onShareFailed(String shareId, String failReason) {

        }
    };

    /**
     * Shares through PlatformShare return no id, so their success is reported without an id check.
     */
    private PlatformShare.Callback shareCallback = new PlatformShare.Callback() {

        @Override
        public void onSuccess() {
            reportShareResult();
        }

        @Override
        public void onError(String errorMessage) {

        }
    };

    private void reportShareResult() {
        // Reports the share to the server and statistics with the channel code the menu handler
        // stored in shareMode.
        SocialService.shareSubscribe(subscribe, null, shareMode, "BookBody");
        EventStatistics
                .trackShareResult(subscribe.getId(),
                        ProviderContract.ShareChannel.getName(shareMode),
                        1);
    }

    private LinkedList<Integer> getShareMenuItems() {
        // Built once and reused for every share menu; the values are item codes understood by
        // ShareListsMenu.
        if (shareMenuItems == null) {
            shareMenuItems = new LinkedList<Integer>();
            shareMenuItems.add(new Integer(9));
            shareMenuItems.add(new Integer(15));
            shareMenuItems.add(new Integer(8));
            shareMenuItems.add(new Integer(5));
        }
        return shareMenuItems;
    }

    private void showShareMenu(final String shareText, final String imagepath) {
        // Each handler either routes through shareToPlatform, which stores the share id for the
        // success listeners, or through forwardShare or an intent; the empty handlers do nothing.
        readerMenu.inflateItems(getShareMenuItems());
        readerMenu.setShareListener(new ShareListsMenu.IShareListener() {

            @Override
            public void shareToPlatformR() {

            }

            @Override
            public void sendToYoudaoNote() {
                shareToYoudaoNote(shareText, imagepath);
                EventStatistics
                        .trackShare(subscribe.getId(),
                                ProviderContract.ShareChannel.getName(-1),
                                1,
                                1,
                                "BookBody",
                                subscribe.isBookOriginal() ? 1
                                        : 0);
            }

            @Override
            public void shareToSystem() {
                // The share id is stored so the entry listener can match the result to this share.
                shareChapterId = shareToPlatform(false,
                        shareText,
                        4,
                        0);
                shareMode = 32;
                EventStatistics
                        .trackShare(subscribe.getId(),
                                ProviderContract.ShareChannel.getName(32),
                                1,
                                1,
                                "BookBody",
                                subscribe.isBookOriginal() ? 1
                                        : 0);
            }

            @Override
            public void shareToWeixinFriend() {
                shareChapterId = shareToPlatform(false, shareText, 0, 0);
                shareMode = 15;
                EventStatistics
                        .trackShare(subscribe.getId(),
                                ProviderContract.ShareChannel.getName(15),
                                1,
                                1,
                                "BookBody",
                                subscribe.isBookOriginal() ? 1
                                        : 0);
            }

            @Override
            public void shareToTencentWeibo() {
                forwardShare(2, shareText, imagepath);
            }

            @Override
            public void shareToMail() {

            }

            @Override
            public void shareToSohuWeibo() {
                forwardShare(4, shareText, imagepath);
            }

            @Override
            public void shareToAccount1() {
                forwardShare(3, shareText, imagepath);
            }

            @Override
            public void shareToAccount7() {
                forwardShare(5, shareText, imagepath);
            }

            @Override
            public void saveImage() {
                // Unlike the handlers above, this one and copyLink set shareMode before sharing
                // and do not store a share id.
                shareMode = 8;
                shareToPlatform(true, shareText, 2, 0);
                EventStatistics
                        .trackShare(subscribe.getId(),
                                ProviderContract.ShareChannel.getName(14),
                                1,
                                1,
                                "BookBody",
                                subscribe.isBookOriginal() ? 1
                                        : 0);
            }

            @Override
            public void shareToAccount3() {
                forwardShare(1, shareText, imagepath);
            }

            @Override
            public void shareToOtherApps() {
                shareImage(shareText, imagepath);
                EventStatistics
                        .trackShare(subscribe.getId(),
                                ProviderContract.ShareChannel.getName(24),
                                1,
                                1,
                                "BookBody",
                                subscribe.isBookOriginal() ? 1
                                        : 0);
            }

            @Override
            public void shareToSms() {

            }

            @Override
            public void shareToSocialFeed() {

            }

            @Override
            public void shareToAccount6() {
                forwardShare(7,
                        shareText,
                        imagepath);
            }

            @Override
            public void shareToWeixinTimeline() {
                shareChapterId = shareToPlatform(true, shareText, 0, 0);
                shareMode = 16;
                EventStatistics
                        .trackShare(subscribe.getId(),
                                ProviderContract.ShareChannel.getName(16),
                                1,
                                1,
                                "BookBody",
                                subscribe.isBookOriginal() ? 1
                                        : 0);
            }

            @Override
            public void shareToAccount5() {
                forwardShare(6, shareText, imagepath);
            }

            @Override
            public void shareToPrivateMessage() {

            }

            @Override
            public void shareToYixinFriend() {
                shareChapterId = shareToPlatform(false, shareText, 1, 0);
                shareMode = 27;
                EventStatistics
                        .trackShare(subscribe.getId(),
                                ProviderContract.ShareChannel.getName(27),
                                1,
                                1,
                                "BookBody",
                                subscribe.isBookOriginal() ? 1
                                        : 0);
            }

            @Override
            public void shareToYixinTimeline() {
                shareChapterId = shareToPlatform(true, shareText, 1, 1);
                shareMode = 28;
                EventStatistics
                        .trackShare(subscribe.getId(),
                                ProviderContract.ShareChannel.getName(28),
                                1,
                                1,
                                "BookBody",
                                subscribe.isBookOriginal() ? 1
                                        : 0);
            }

            @Override
            public void sendToEvernote() {
                shareToEvernote(shareText, imagepath);
                EventStatistics
                        .trackShare(subscribe.getId(),
                                ProviderContract.ShareChannel.getName(20),
                                1,
                                1,
                                "BookBody",
                                subscribe.isBookOriginal() ? 1
                                        : 0);
            }

            @Override
            public void shareToYixinCollection() {
                shareToPlatform(false, shareText, 1, 2);
                EventStatistics
                        .trackShare(subscribe.getId(),
                                ProviderContract.ShareChannel.getName(29),
                                1,
                                1,
                                "BookBody",
                                subscribe.isBookOriginal() ? 1
                                        : 0);
            }

            @Override
            public void copyLink() {
                shareMode = 14;
                shareToPlatform(false, shareText, 2, 0);
                EventStatistics
                        .trackShare(subscribe.getId(),
                                ProviderContract.ShareChannel.getName(14),
                                1,
                                1,
                                "BookBody",
                                subscribe.isBookOriginal() ? 1
                                        : 0);
            }

        });
        // The visible frame's top is the status bar height, passed so the menu is placed below it.
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        readerMenu.showAtLocation(readLayout, readLayout.getWidth(),
                readLayout.getHeight(),
                statusBarHeight);
    }

    private void forwardShare(int mode, String shareText, String imagepath) {
        // A local image is passed as a file URI; without an image only the text is forwarded.
        if (imagepath == null) {
            PRISForwardActivity.forward(this, shareText, null, mode, subscribe, "BookBody");
        } else {
            PRISForwardActivity.forward(this, shareText, "file://"
                    + imagepath, mode, subscribe, "BookBody");
        }
        EventStatistics
                .trackShare(subscribe.getId(),
                        ProviderContract.ShareChannel.getName(mode),
                        1,
                        1,
                        "BookBody",
                        subscribe.isBookOriginal() ? 1
                                : 0);
    }

    private void shareImage(String shareText, String imgPath) {
        // A leading "//" is stripped from the share text before use; this is repeated in every
        // sharing path.
        if (shareText.indexOf("//") == 0) {
            shareText = shareText.substring(2);
        }
        String state = getString(R.string.share_to);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareText);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        // The stream points at the saved page image with a ".jpg" extension added to the path.
        intent.putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(new File(imgPath + ".jpg")));
        intent.putExtra("image", imgPath);
        startActivity(Intent.createChooser(intent, state));
    }

    public String shareToPlatform(boolean circle,
            String wxText,
            int target,
            int format) {
        String shareId = null;
        if (wxText.indexOf("//") == 0) {
            wxText = wxText.substring(2);
        }
        // The book cover is used when cached; otherwise the app icon is sent and loadCover tells
        // the helper that no real cover is attached.
        Bitmap photo = loadCoverBitmap(subscribe);
        boolean loadCover = true;
        if (photo == null) {
            photo = ((BitmapDrawable) (this.getResources())
                    .getDrawable(R.drawable.ic_launcher_yuedu))
                    .getBitmap();
            loadCover = false;
        }
        try {
            // Targets 0, 1 and 4 go to helpers that return a share id; target 2 uses PlatformShare
            // with shareCallback and returns null, as does any other target.
            switch (target) {
                case 0:
                    shareId = WXShareHelper.share(
                            PrisApp.getInstance().getWxApi(),
                            subscribe, null, wxText, photo,
                            loadCover, circle);
                    return shareId;
                case 1:
                    shareId = YXShareHelper.share(
                            PrisApp.getInstance().getYxApi(),
                            subscribe, wxText, photo, loadCover, format);
                    return shareId;
                case 2:
                    PlatformShare.share(this, subscribe, null,
                            wxText, circle, shareCallback);
                    return shareId;
                case 4:
                    shareId = APShareHelper.share(
                            PrisApp.getInstance().getApApi(),
                            subscribe, wxText, photo, loadCover, circle);
                    return shareId;
            }
        } catch (Exception e) {
            NTLog.printException(e);
        }
        return shareId;
    }

    private Bitmap loadCoverBitmap(Subscribe sub) {
        if (sub == null) {
            return null;
        }
        Bitmap loadedCover = null;
        // Returns null when there is no cover address or its cached file is not available;
        // otherwise the file is decoded at a requested size of 128 by 128.
        if (!TextUtils.isEmpty(sub.getSourceCoverImage())) {
            CacheFile coverImage = PathConfig
                    .getCacheFile(CoverUrlUtil
                            .getCoverUrl(sub
                                    .getSourceCoverImage()),
                            false);

            if (coverImage != null && coverImage.isAvailable()) {
                loadedCover = ImageUtilities.decodeBitmap(coverImage.getPath(), 128, 128);
            }
        }
        return loadedCover;
    }

    private void shareToEvernote(String circle, String imagepath) {
        if (circle.indexOf("//") == 0) {
            circle = circle.substring(2);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // Chooses between two package names for the target app depending on which is installed.
        if (PrisApp.getInstance().isAppInstalled("com.evernote")) {
            intent.setPackage("com.evernote");
        } else {
            intent.setPackage("com.evernote.world");
        }
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setAction("com.google.android.gm.action.AUTO_SEND");
        intent.putExtra(Intent.EXTRA_SUBJECT, circle);
        intent.putExtra(Intent.EXTRA_TEXT, circle);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagepath)));
        intent.putExtra("image", imagepath);
        startActivity(intent);
    }

    private void shareToYoudaoNote(String shareText, String imagepath) {
        // Sends only when the account is already bound; otherwise nothing happens. The request id
        // is kept so its result is recognized in the download listener.
        if (!PRISActivityWBSetting
                .needBind(this, ShareAccountType.YoudaoNote)) {
            String text = shareText.indexOf("//") == 0 ? shareText.substring(2) : shareText;
            int requestID = PlugManagerHolder.getInstance()
                    .shareToYoudaoNote(subscribe, text,
                            text, imagepath, "BookBody");
            pendingRequestIds.add(Integer.valueOf(requestID));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Spread-portrait and vertical adapters keep the system's menu-key handling; other
            // modes toggle the reader menu.
            ComicPagingAdapter adapter = manager.getAdapter();
            if (adapter != null
                    && (adapter instanceof PortraitSpreadComicPagingAdapter || adapter instanceof VerticalComicPagingAdapter)) {
                return super.onKeyDown(keyCode, event);
            }
            toggleMenu();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open menu; with the menu closed it falls through to the
            // default, which leaves the reader.
            if (topMenu.getVisibility() == View.VISIBLE) {
                toggleMenu();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // With volume paging on, an open menu is closed before turning the page.
            if (volumeKeyPaging) {
                if (topMenu.getVisibility() == View.VISIBLE) {
                    toggleMenu();
                }
                showPreviousPage();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (volumeKeyPaging) {
                if (topMenu.getVisibility() == View.VISIBLE) {
                    toggleMenu();
                }
                showNextPage();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The matching key-up is consumed too, so the system sees neither half of a volume key
        // used for paging.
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

    @Override
    protected void onActivityResult(int requestCode,
            int resultCode,
            Intent data) {
        // Any returning activity ends a pending chapter change, even when cancelled.
        loading = false;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // After a successful login the prompt is closed and the purchase page opens for
                // the chapter that needed paying; its completion comes back through
                // browserCallback.
                case REQUEST_LOGIN:
                    hideDownloadTips();
                    downloadingId = pendingPoint.chapterId;
                    BrowserActivity.startBuy(this, subscribe, pendingPoint, 5,
                            browserCallback, true);
                    break;
                case REQUEST_BUY:
                    // The whole-book purchase page opens with no chapter.
                    BrowserActivity.startBuy(this, subscribe, null, 4,
                            browserCallback, true);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.subsinfo:
                EventStatistics.trackEventWithValue(4162,
                        subscribe.getId(), null, "BookBodySetting", 0);
                // Anonymous users must log in first; the result resumes in onActivityResult under
                // REQUEST_BUY.
                if (AccountManager.getInstance().isAnonymous()) {
                    LoginCollectionActivity.startForResult(this,
                            5, REQUEST_BUY);
                    return;
                }
                BrowserActivity.startBuy(this, subscribe, null, 4, browserCallback, true);
                break;
            case R.id.top_back:
                EventStatistics.trackEventFrom(4223,
                        subscribe.getId(),
                        subscribe.isBookOriginal() ? "1" : "0",
                        "BookBody");
                finish();
                break;
            case R.id.mulu:
                EventStatistics.trackEvent(4218,
                        ReadingSession.getInstance().getCurrentBookId(),
                        subscribe.isBookOriginal() ? "1" : "0");

                ActionStatistics.onEvent("", new String[]{});
                // Opens the table of contents at the current chapter and closes the menu.
                BookLiveTocActivity.startWithChapter(this, subscribe, chapterId);
                overridePendingTransition(R.anim.fade_in_activity, R.anim.activity_hold);
                if (topMenu.getVisibility() == View.VISIBLE) {
                    toggleMenu();
                }
                break;
            case R.id.bookmark:
                EventStatistics.trackEvent(4216,
                        ReadingSession.getInstance().getCurrentBookId(),
                        subscribe.isBookOriginal() ? "1" : "0");
                ActionStatistics.onEvent("", ReadingSession.getInstance().getCurrentBookId(), "",
                        subscribe.isBookOriginal() ? "" : "");
                // Bookmarks need a subscribed book and no sync in progress in SocialService.
                if (!subscribe.isSubscribed()) {
                    ToastUtils.showToast(this, R.string.add_bookmark_subscribe);
                    return;
                }
                if (SocialService.isBusy()) {
                    ToastUtils.showToast(this, R.string.note_no_session);
                    return;
                }
                hidePanels();
                // Adds the bookmark or bookmarks; the icon switches to remove only if at least one
                // was added, and the guide overlay is shown once after the first bookmark.
                boolean hasprogress = saveProgressAndNote();
                updateBookmarkIcon(hasprogress);
                if (hasprogress && PlugStatistics.shouldShowBookmarkGuide()) {
                    PlugStatistics.setShowBookmarkGuide(false);
                    showGuideOverlay();
                }
                break;
            case R.id.unbookmark:
                EventStatistics.trackEvent(4217,
                        ReadingSession.getInstance().getCurrentBookId(),
                        subscribe.isBookOriginal() ? "1" : "0");
                if (SocialService.isBusy()) {
                    ToastUtils.showToast(this, R.string.note_no_session);
                    return;
                }
                hidePanels();
                // Deletes the bookmark; the add icon returns only if the deletion reported
                // success.
                boolean deleted = saveBookmark();
                updateBookmarkIcon(!deleted);
                break;
            case R.id.confirm:
                applySeekPage();
                break;
            case R.id.cancel:
                cancelSeekPage();
                break;
            case R.id.button_read_share:
                shareScreenshot();
                ActionStatistics.onEvent("", new String[]{});
                break;
            case R.id.button_read_tokabu:
                EventStatistics.trackEventFrom(4221,
                        subscribe.getId(),
                        subscribe.isBookOriginal() ? "1" : "0",
                        "BookBody");
                // For an unsubscribed book a UI event is posted to the rest of the app and the
                // reader is closed instead of opening the info screen.
                if (!subscribe.isSubscribed()) {
                    UiEvent toeast = new UiEvent();
                    toeast.type = 22;
                    PlugManagerHolder.getInstance().postEvent(toeast);
                    finish();
                    break;
                }
                SubsInfoActivity.launch(this, subscribe, false, true, false);
                break;
            case R.id.button_read_comment:
                toggleMenu();
                new CommentEntry(subscribe).open();
                break;
        }
    }

    // Adds a bookmark for the current page (and for the second page of a landscape spread).
    private boolean saveProgressAndNote() {
        // In landscape the spread index from getCurrentPage is replaced by the single-page index,
        // so bookmarks always refer to single pages.
        int spreadIndex = manager.getCurrentPage();
        EpubFile epub = manager.getComic().getEpub();
        if (viewState == ActivityLibs.ViewState.LANDSCAPE_STANDARD) {
            spreadIndex = manager.getCurrentPageAsSingle();
        }
        ArrayList<NavPoint> list  = bookFormat.getNavigationList();
        String chaptertitle = "";
        // The chapter title is looked up in the navigation list for the bookmark label; it stays
        // empty if the chapter is not found.
        for (NavPoint point : list) {
            if (point.id.equals(chapterId)) {
                chaptertitle = point.title;
                break;
            }
        }
        // The label shows the page as 1-based, so index 4 appears as page 5.
        String notename = String.format(getString(R.string.bookmark_info_for_epub),
                chaptertitle,
                spreadIndex + 1);
        Bookmark note = new Bookmark();
        note.chapterId = chapterId;
        note.pageIndex = spreadIndex;
        note.createTime = System.currentTimeMillis();
        note.modifyTime = note.createTime;
        note.syncState = "update";
        note.markId = IdGenerator.next();
        note.title = notename;
        boolean saved = BookDbHelper
                .addBookmark(this, AccountManager.getInstance()
                        .getUserId(), subscribe.getId(), note);
        // A landscape spread whose single index differs from its spread index also marks the
        // following single page, if it exists. Example: spread 2 at single page 4 marks pages 4
        // and 5 with labels 5 and 6; spread 0 at single page 0 marks only page 0.
        if (viewState == ActivityLibs.ViewState.LANDSCAPE_STANDARD
                && spreadIndex != manager.getCurrentPage()) {
            if (spreadIndex + 1 < epub.getSinglePages().size()) {
                note = new Bookmark();
                note.chapterId = chapterId;
                note.pageIndex = spreadIndex + 1;
                note.createTime = System.currentTimeMillis();
                note.modifyTime = note.createTime;
                note.syncState = "update";
                note.markId = IdGenerator.next();
                note.title = String.format(getString(R.string.bookmark_info_for_epub),
                        chaptertitle,
                        spreadIndex + 2);
                // Returns true if either insert succeeded.
                return BookDbHelper.addBookmark(this, AccountManager.getInstance().getUserId(),
                        subscribe.getId(), note)
                        || saved;
            }
        }
        return saved;
    }

    // Removes the bookmark of the current page (and of the following single page in landscape).
    private boolean saveBookmark() {
        int spreadIndex = manager.getCurrentPage();
        EpubFile epub = manager.getComic().getEpub();
        // In landscape the single page and, if it exists, the next single page are deleted; the
        // result is false when the first deletion fails, otherwise that of the second. In single
        // mode only the current page is deleted.
        if (viewState == ActivityLibs.ViewState.LANDSCAPE_STANDARD) {
            int singleIndex = manager.getCurrentPageAsSingle();
            boolean saved = BookDbHelper
                    .deleteBookmark(this, AccountManager.getInstance()
                            .getUserId(), subscribe.getId(), chapterId, singleIndex);
            if (!saved) {
                return false;
            }
            if (singleIndex + 1 < epub.getSinglePages().size()) {
                return BookDbHelper
                        .deleteBookmark(this, AccountManager.getInstance().getUserId(),
                                subscribe.getId(), chapterId, singleIndex + 1);
            }
            return saved;
        } else {
            return BookDbHelper
                    .deleteBookmark(this, AccountManager.getInstance().getUserId(),
                            subscribe.getId(), chapterId, spreadIndex);
        }
    }

    private boolean isCurrentPageBookmarked() {
        int spreadIndex = manager.getCurrentPage();
        // With no comic open, no page can be marked.
        if (manager.getComic() == null) {
            return false;
        }
        EpubFile epub = manager.getComic().getEpub();
        // In landscape the spread counts as marked if its single page is marked, or if its second
        // page exists and is marked, checked only when the spread and single indexes differ,
        // matching how saveProgressAndNote adds the second bookmark.
        if (viewState == ActivityLibs.ViewState.LANDSCAPE_STANDARD) {
            int singleIndex = manager.getCurrentPageAsSingle();
            boolean markedAtSingleIndex = BookDbHelper
                    .hasBookmark(this,
                            AccountManager.getInstance().getUserId(), subscribe.getId(),
                            chapterId, singleIndex);
            if (markedAtSingleIndex) {
                return true;
            }
            boolean markedAtSpreadIndex = false;
            if (spreadIndex != singleIndex) {
                if (singleIndex + 1 < epub.getSinglePages().size()) {
                    markedAtSpreadIndex = BookDbHelper
                            .hasBookmark(this,
                                    AccountManager.getInstance().getUserId(),
                                    subscribe.getId(), chapterId, singleIndex + 1);
                }
            }
            return markedAtSpreadIndex;
        } else {
            return BookDbHelper
                    .hasBookmark(this, AccountManager.getInstance().getUserId(),
                            subscribe.getId(), chapterId, spreadIndex);
        }
    }

    // 展示书签提示
    private void showGuideOverlay() {
        // Builds a full-screen layer over the reader that points at the contents button; tapping
        // anywhere removes it.
        final ImageView imvMulu = (ImageView) topMenu.findViewById(R.id.mulu);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.book_mulu_icon_guide);
        final RelativeLayout guideLayer = new RelativeLayout(this);
        guideLayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                readLayout.removeView(guideLayer);
            }
        });
        guideLayer.setBackgroundColor(getResources().getColor(
                R.color.book_book_mark_guide_background));

        ImageView spotlight = new ImageView(this);
        spotlight.setScaleType(ImageView.ScaleType.CENTER);
        spotlight.setImageResource(R.drawable.ic_catalogue);
        // The spotlight has the button's size and position, moved down by the status bar height
        // because the menu sits below it.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(imvMulu.getWidth(), imvMulu
                .getHeight());
        p.leftMargin = imvMulu.getLeft();
        p.topMargin = imvMulu.getTop()
                + PlugStatistics.getStatusBarHeight();
        guideLayer.addView(spotlight, p);

        ImageView tipShadow = new ImageView(this);
        // The id lets the pointer image be placed with RIGHT_OF and ALIGN_BOTTOM relative to the
        // tip image.
        int tipShadowId = 1;
        tipShadow.setId(tipShadowId);
        tipShadow.setImageBitmap(bitmap);
        p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The tip image is centred horizontally under the button and placed below it by the status
        // bar height plus a fixed offset.
        p.leftMargin = imvMulu.getLeft() + (imvMulu.getWidth() / 2)
                - (bitmap.getWidth() / 2);
        p.topMargin = PlugStatistics.getStatusBarHeight()
                + imvMulu.getBottom()
                + getResources().getDimensionPixelSize(
                        R.dimen.book_book_mark_guide_offset);
        guideLayer.addView(tipShadow, p);

        ImageView tipPointer = new ImageView(this);
        tipPointer.setImageResource(R.drawable.book_mulu_t2);
        p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.RIGHT_OF, tipShadowId);
        p.addRule(RelativeLayout.ALIGN_BOTTOM, tipShadowId);
        p.leftMargin = getResources().getDimensionPixelSize(
                R.dimen.book_book_mark_guide_right_offset);
        guideLayer.addView(tipPointer, p);

        p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        readLayout.addView(guideLayer, p);
    }

    private void showCurrentChapter() {
        // Finds the navigation point for chapterId and shows its download prompt, marking it as
        // the awaited download so completion opens it.
        ArrayList<NavPoint> list  = bookFormat.getNavigationList();
        if (list == null) {
            NTLog.debug(TAG,
                    "list is null");
            return;
        }
        for (NavPoint point : list) {
            if (point.id.equals(chapterId)) {
                downloadingId = chapterId;
                showDownloadTips(point);
                break;
            }
        }
    }

    private void recordChapterPoint(NavPoint point) {
        // Builds a chapter record from the point, left empty if the point is null, and queues its
        // download; completion arrives in downloadListener.onChapterDownloaded.
        ChapterInfo chapterInfo = new ChapterInfo();
        if (point != null) {
            chapterInfo.chapterId = point.id;
            chapterInfo.payState = point.payState;
            chapterInfo.chargeType = point.chargeType;
            chapterInfo.wordCount = point.wordCount;
            chapterInfo.updateTime = point.updateTime;
            chapterInfo.depth = point.depth;
            chapterInfo.sortIndex = point.sortIndex;
        }
        PlugManagerHolder.getInstance().downloadChapter(chapterInfo,
                subscribe);
    }

    private void prefetchAdjacentChapters(String currentId) {
        // Prefetching happens only on Wi-Fi.
        if (!PhoneUtil.isWifiConnected(this)) {
            return;
        }
        NavPoint prePoint = bookFormat
                .getPreviousPoint(currentId);
        NavPoint nextPoint = bookFormat
                .getNextPoint(currentId);
        // A neighbour is queued only when it is free or has payState 1 or 2, and only if it is not
        // already fully downloaded with its file present.
        if (nextPoint != null && (nextPoint.chargeType == 0 || nextPoint.payState == 1 || nextPoint.payState == 2)) {
            NEFile file = NEFile.createFileByPath(PathConfig
                    .getBookFile(subscribe.getId(),
                            nextPoint.id
                                    + ".prisbookcontainer"));
            if (nextPoint.downloadProgress != 100 || !file.exists()) {
                recordChapterPoint(nextPoint);
            }
        }

        if (prePoint != null && (prePoint.chargeType == 0 || prePoint.payState == 1 || prePoint.payState == 2)) {
            NEFile file = NEFile.createFileByPath(PathConfig
                    .getBookFile(subscribe.getId(),
                            prePoint.id
                                    + ".prisbookcontainer"));
            if (prePoint.downloadProgress != 100 || !file.exists()) {
                recordChapterPoint(prePoint);
            }
        }
    }

    public void onBookLoaded(boolean canDownChapters) {

    }

    private void checkVipAccess() {
        String[] subscriptions;
        // Only VIP subscriptions need an access check: anonymous users and book VIP type 2 without
        // payment get onBookLoaded(true); type 2 with payment gets false; type 1 asks the server,
        // and the reply comes to onVipStatusResult. Other type values make no call.
        if (subscribe.isVip()) {
            if (AccountManager.getInstance().isAnonymous()) {
                onBookLoaded(true);
            } else if (subscribe.getBookVip() == 1) {
                subscriptions = new String[1];
                subscriptions[0] = subscribe.getId();
                int requestId = PlugManagerHolder.getInstance().checkVipStatus(subscriptions);
                pendingRequestIds.add(Integer.valueOf(requestId));
            } else if (subscribe.getBookVip() == 2) {
                if (!subscribe.isPayment()) {
                    onBookLoaded(true);
                } else {
                    onBookLoaded(false);
                }
            }
        } else {
            onBookLoaded(false);
        }
    }

    private boolean checkChapterAccess(NavPoint point) {
        // Free chapters (chargeType 0) always pass; for others the pending chapter record is built
        // first so later login or purchase steps can use it.
        if (point.chargeType != 0) {
            pendingPoint = buildChapterInfo(point, subscribe);
            if (AccountManager.getInstance().isAnonymous()) {
                // The price shown is the discount price, else the list price, else 0, with -1
                // meaning not set. Example: discount -1 and price 30 show 30.
                int price = point.discountPrice != -1 ? point.discountPrice
                        : (point.price != -1 ? point.price : 0);
                showPurchaseTips(price, point.title);
                String subsId = subscribe.getId();
                EventStatistics.trackEventWithValue(4162,
                        subsId,
                        pendingPoint.chapterId,
                        "BookBody",
                        0);
                return false;
            } else if (subscribe.getBookVip() == 1 && point.payState != 1 && point.payState != 2) {
                downloadingId = pendingPoint.chapterId;
                BrowserActivity.startBuy(PrisBookLiveActivity.this,
                        subscribe, pendingPoint, 5,
                        browserCallback, true);
                String subsId = subscribe.getId();
                EventStatistics.trackEventWithValue(4162,
                        subsId,
                        pendingPoint.chapterId,
                        "BookBody",
                        0);
                return false;
            } else if (subscribe.getBookVip() == 2) {
                ReadProgress pro = BookDbHelper
                        .getProgress(this, AccountManager.getInstance().getUserId(),
                                subscribe.getId());
                // For book VIP type 2 a progress record with buyState 0 sends the user to the
                // whole-book purchase page; with no progress record the chapter is allowed.
                if (pro != null && pro.buyState == 0) {
                    BrowserActivity.startBuy(PrisBookLiveActivity.this,
                            subscribe, null, 5,
                            browserCallback, true);
                    String subsId = subscribe.getId();
                    EventStatistics.trackEventWithValue(4162,
                            subsId,
                            pendingPoint.chapterId,
                            "BookBody",
                            0);
                    return false;
                }
            }
        }
        return true;
    }

    private ChapterInfo buildChapterInfo(NavPoint point, Subscribe sub) {
        // Copies the navigation point's fields needed by the purchase page and download service
        // into a chapter record.
        ChapterInfo chapterInfo = new ChapterInfo();
        chapterInfo.title = point.title;
        chapterInfo.path = point.path;
        chapterInfo.bookId = sub.getId();
        chapterInfo.chapterId = point.id;
        chapterInfo.sortIndex = point.sortIndex;
        chapterInfo.depth = point.depth;
        chapterInfo.updateTime = point.updateTime;
        chapterInfo.wordCount = point.wordCount;
        chapterInfo.chargeType = point.chargeType;
        chapterInfo.payState = point.payState;
        return chapterInfo;
    }

    private void showDownloadTips(final NavPoint point) {
        // Nothing is shown for a null point, so callers leave loading unchanged.
        if (point == null) {
            return;
        }
        downloadTips.showDownload(point.title, point.fileSize);
        downloadTips
                .setOptionListener(new DownloadTipsView.OptionListener() {
                    @Override
                    public void onChoice(boolean isOk) {
                        // Accepting queues the download; declining cancels the task found by the
                        // book id plus the chapterId field (or the book id alone), ends the
                        // pending change, and closes the reader when it has nothing to show.
                        if (isOk) {
                            NTLog.debug(TAG,
                                    "showDownLoadTips downid=" + point.id
                                            + ",mcurdown=" + downloadingId);
                            recordChapterPoint(point);
                        } else {
                            String subsId = subscribe.getId();
                            String data = chapterId != null ? subsId + ","
                                    + chapterId : subsId;
                            int eventId = PlugManagerHolder
                                    .getInstance().findDownloadTask(data);
                            PlugManagerHolder.getInstance().cancelTask(eventId);
                            loading = false;
                            if (finishWhenDone) {
                                finish();
                            }
                        }
                    }
                });
    }

    private void updateDownloadProgress(final int progress) {
        // Progress is only drawn while the prompt is visible.
        if (downloadTips != null && downloadTips.getVisibility() == View.VISIBLE) {
            downloadTips.updateProgress(progress);
        }
    }

    private void hideDownloadTips() {
        if (downloadTips != null) {
            downloadTips.setVisibility(View.GONE);
        }
    }
    
    private void showPurchaseTips(final int price, String chaptertitle) {
        downloadTips.showPurchase(price, chaptertitle);
        downloadTips.setOptionListener(new DownloadTipsView.OptionListener() {
            @Override
            public void onChoice(boolean isOk) {
                // Accepting starts login for REQUEST_LOGIN, which continues to the purchase page
                // in onActivityResult; declining ends the pending change.
                if (isOk) {
                    LoginCollectionActivity.startForResult(PrisBookLiveActivity.this,
                            5, REQUEST_LOGIN);
                } else {
                    loading = false;
                }
            }
        });
    }

    private void showFreeEndDialog() {
        ReaderLauncher.showDialog(this,
                18,
                new DialogHelper.DialogCallback() {

                    @Override
                    public void onDialogResult(int which, int id, boolean checked) {
                        // A which value of -1 is DialogInterface.BUTTON_POSITIVE. Positive sends
                        // anonymous users to login and others with a VIP type 1 book to purchase;
                        // any answer then closes the reader.
                        if (id == 18) {
                            if (which == -1) {
                                if (AccountManager.getInstance().isAnonymous()) {
                                    startActivity(new Intent(PrisBookLiveActivity.this,
                                            LoginCollectionActivity.class));
                                } else {
                                    if (subscribe.isBookLive()
                                            && subscribe.getBookVip() == 1) {
                                        BrowserActivity.startBuy(PrisBookLiveActivity.this,
                                                subscribe, null, 5,
                                                browserCallback, true);
                                    }
                                }
                            }
                            finish();
                        }
                    }
                });
    }

    private void showJumpToPageTips(final String chapterName,
            final int startpage, final String chaptertitle) {
        // The page is shown 1-based; with page index 9 the prompt shows 10.
        String info = String.format(getString(R.string.go_to_cur_chapter),
                chaptertitle,
                startpage + 1);
        downloadTips.showMessage(info, true);
        downloadTips.setOptionListener(new DownloadTipsView.OptionListener() {
            @Override
            public void onChoice(boolean isOk) {
                if (isOk) {
                    downloadTips.setVisibility(View.GONE);
                    // Compares with the chapter open at start: for it the pager moves directly,
                    // otherwise the reader is relaunched at the other chapter and onNewIntent
                    // loads it at that page.
                    if (loadedChapterId.equals(chapterName)) {
                        manager.setCurrentPage(startpage);
                    } else {
                        launchAtChapter(PrisBookLiveActivity.this,
                                subscribe, startpage, chapterName);
                    }
                }
            }
        });
    }

    private void showJumpToChapterTips(final String chaptername,
            final int startpage, final String chaptertitle) {
        String info = String.format(getString(R.string.go_to_cur_chapter),
                chaptertitle,
                startpage + 1);
        downloadTips.showMessage(info, true);
        downloadTips.setOptionListener(new DownloadTipsView.OptionListener() {
            @Override
            public void onChoice(boolean isOk) {
                if (isOk) {
                    downloadTips.setVisibility(View.GONE);
                    // Accepting shows the download prompt for the chapter; the caller has already
                    // set downloadingId, so completion opens it and applies pendingProgress.
                    NavPoint point = bookFormat
                            .getPoint(chaptername);
                    showDownloadTips(point);
                }
            }
        });
    }

    SocialRequestListener requestListener = new SocialRequestListener() {

        @Override
        public void onRequestSuccess(int requestId, Object errorInfo) {
            // The reply to the one-time progress sync; it is ignored while a download prompt is
            // open.
            if (requestId == progressRequestId) {
                progressRequestId = -1;
                if (downloadTips != null
                        && downloadTips.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (errorInfo != null) {
                    // A ReadProgress result carries the server's conflicting position. A second
                    // request is issued under subscribeRequestId and the conflict is kept in
                    // pendingProgress.
                    if (errorInfo instanceof ReadProgress) {
                        subscribeRequestId = SocialService
                                .requestProgress(subscribe.getId(),
                                        null,
                                        null,
                                        subscribe.getBookPath(),
                                        subscribe.isBookPerfect(),
                                        mimeType,
                                        subMimeType,
                                        extType);

                        // conflict progress detected ..
                        pendingProgress = (ReadProgress) errorInfo;
                        // Local progress newer than the server's wins, and no prompt is shown.
                        if (progressTime > pendingProgress.updateTime) {
                            return;
                        }
                        // While paused the prompt is deferred to onResume; otherwise the same
                        // three-way choice as in onResume is made.
                        if (paused) {
                            resumePending = true;
                        } else {
                            NavPoint point = bookFormat
                                    .getPoint(pendingProgress.chapterId);

                            if (loadedChapterId != null
                                    && loadedChapterId.equals(pendingProgress.chapterId)
                                    && lastPageIndex != pendingProgress.pageIndex) {
                                // current chapter
                                showJumpToPageTips(pendingProgress.chapterId,
                                        pendingProgress.pageIndex,
                                        point.title);
                            } else if (loadedChapterId != null
                                    && !loadedChapterId.equals(pendingProgress.chapterId)) {
                                NEFile file = NEFile.createFileByPath(PathConfig
                                        .getBookFile(subscribe.getId(),
                                                point.id
                                                        + ".prisbookcontainer"));
                                if (point.downloadProgress == 100 && file.exists()) {
                                    showJumpToPageTips(pendingProgress.chapterId,
                                            pendingProgress.pageIndex,
                                            point.title);
                                } else {
                                    downloadingId = pendingProgress.chapterId;
                                    showJumpToChapterTips(pendingProgress.chapterId,
                                            pendingProgress.pageIndex,
                                            point.title);
                                }
                            }
                        }
                    }
                }
            }
            // A reply to the second request that is neither progress nor a server response
            // refreshes the bookmark icon if the menu is open, since bookmarks may have changed.
            if (requestId == subscribeRequestId) {
                if (errorInfo == null
                        || (!(errorInfo instanceof ReadProgress) && !(errorInfo instanceof ServerResponse))) {
                    subscribeRequestId = -1;
                    if (topMenu.getVisibility() == View.VISIBLE) {
                        boolean marked = isCurrentPageBookmarked();
                        updateBookmarkIcon(marked);
                    }
                }
            }
        }

        @Override
        public void onRequestError(int requestId, int displayedStringID, String error) {
            if (requestId == progressRequestId) {
                progressRequestId = -1;
                // If the sync fails, a second sync is issued under subscribeRequestId without the
                // "progress" argument.
                subscribeRequestId = SocialService.syncReadProgress(subscribe.getId(),
                        null,
                        null,
                        subscribe.getBookPath(),
                        subscribe.isBookPerfect(),
                        mimeType,
                        subMimeType,
                        extType);
            }
            if (requestId == subscribeRequestId) {
                subscribeRequestId = -1;
            }
        }
    };

    @Override
    public void onUserAction() {
        // Each user action pushes the keep-screen-on timeout back ten minutes and sets the flag
        // again if the timeout had cleared it.
        if (!keepScreenOn) {
            return;
        }
        brightnessHandler.removeCallbacks(clearKeepScreenOn);
        brightnessHandler.postDelayed(clearKeepScreenOn, SCREEN_ON_TIMEOUT);
        if (!keepScreenOnApplied) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getWindow().setAttributes(attrs);
            keepScreenOnApplied = true;
        }
    }

    /**
     * keepScreenOn holds the user setting read in initBrightness; keepScreenOnApplied tracks
     * whether the window flag is currently set.
     */
    boolean keepScreenOn = false;
    boolean keepScreenOnApplied = false;
    Runnable clearKeepScreenOn = new Runnable() {
        @Override
        public void run() {
            // Runs after ten minutes without user action and lets the screen sleep again.
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setAttributes(attrs);
            keepScreenOnApplied = false;
        }
    };

    DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onChapterDownloaded(int requestId, Object data) {
            // The data maps book ids to arrays of downloaded chapter ids; every listed chapter is
            // marked fully downloaded in the navigation data, even when this reader is not in
            // front.
            if (data != null && data instanceof HashMap) {
                HashMap map = (HashMap) data;
                String bookId = subscribe.getId();
                if (map.containsKey(bookId)) {
                    String[] chapterlist = (String[]) map.get(bookId);
                    if (chapterlist == null) {
                        return;
                    }
                    for (int i = 0; i < chapterlist.length; i++) {
                        bookFormat.getPoint(chapterlist[i]).downloadProgress = 100;
                    }
                    if (PrisActivityLifeCycle.getInstance().getCurrentActivity() == PrisBookLiveActivity.this) {
                        NTLog.debug(
                                TAG,
                                "--------success------mCurDownloadId=" + downloadingId
                                        + ",curId=" + chapterId);
                        // Only when this reader is in front and the first downloaded chapter is
                        // the awaited one is it opened at page 0, then moved to the server page
                        // from pendingProgress (negative pages become 0), and its neighbours are
                        // prefetched.
                        if (chapterlist[0].equals(downloadingId)) {
                            finishWhenDone = false;
                            loading = false;
                            hideDownloadTips();
                            chapterId = chapterlist[0];
                            startIndex = 0;
                            loadChapter(subscribe, chapterId);
                            if (pendingProgress != null) {
                                startIndex = pendingProgress.pageIndex;
                                if (startIndex < 0) {
                                    startIndex = 0;
                                }
                                manager.setCurrentPage(startIndex);
                            }
                            prefetchAdjacentChapters(chapterId);
                        }
                    }
                }
            }
        }

        @Override
        public void onChapterDownloadError(int requestId, int displayReason, Object data) {
            // Acts only in front and only for the awaited chapter: a toast, the pending change
            // ends, the prompt closes, and the reader finishes if it had nothing to show.
            if (PrisActivityLifeCycle.getInstance().getCurrentActivity() == PrisBookLiveActivity.this
                    && data != null && data instanceof HashMap) {
                HashMap map = (HashMap) data;
                String bookId = subscribe.getId();
                if (map.containsKey(bookId)) {
                    String[] chapterlist = (String[]) map.get(bookId);
                    NTLog.debug(
                            TAG,
                            "----error--- mCurDownloadId=" + downloadingId
                                    + ",curId=" + chapterId);
                    if (chapterlist != null && chapterlist[0].equals(downloadingId)) {
                        ToastUtils.showToast(PrisBookLiveActivity.this, R.string.auto_load_book_failed);
                        loading = false;
                        hideDownloadTips();
                        if (finishWhenDone) {
                            finishWhenDone = false;
                            finish();
                        }
                    }
                }
            }
        }

        @Override
        public void onBookDownloaded(int requestId, Object result) {
            if (result != null && result instanceof String
                    && PrisActivityLifeCycle.getInstance().getCurrentActivity() == PrisBookLiveActivity.this
                    && subscribe.getId().equals((String) result)) {
                // A finished book download rebuilds the navigation data when it is this book and
                // this reader is in front.
                bookFormat = new BookLiveFormat(subscribe);
                ArrayList<NavPoint> navigationlist  = bookFormat.getChapterList();
                if (navigationlist != null && navigationlist.size() > 0) {
                    onBookLoaded(true);
                } else {
                    onBookLoaded(false);
                }
            }
        }

        @Override
        public void onBookDownloadError(int requestId, int displayReason, Object data) {
            if (PrisActivityLifeCycle.getInstance().getCurrentActivity() == PrisBookLiveActivity.this) {
                if (!subscribe.getId().equals(data)) {
                    return;
                }
                ToastUtils.showToast(PrisBookLiveActivity.this, R.string.downloadbook_fail);
            }
        }

        @Override
        public void onBookUpdated(int requestId, Object result) {
            if (result != null && result instanceof String
                    && PrisActivityLifeCycle.getInstance().getCurrentActivity() == PrisBookLiveActivity.this
                    && subscribe.getId().equals((String) result)) {
                // An updated book only rebuilds the navigation data, with no UI change.
                bookFormat = new BookLiveFormat(subscribe);
            }
        }

        @Override
        public void onBookUpdateError(int requestId, int displayReason, Object data) {
            if (data != null && data instanceof String
                    && PrisActivityLifeCycle.getInstance().getCurrentActivity() == PrisBookLiveActivity.this) {
                if (!subscribe.getId().equals(data)) {
                    return;
                }
                ToastUtils.showToast(PrisBookLiveActivity.this, R.string.downloadbook_fail);
            }
        }

        @Override
        public void onVipStatusResult(int requestId, Object result) {
            // Only results for requests issued here are handled; a PurchaseResult that includes
            // this book means bought.
            if (pendingRequestIds.remove(Integer.valueOf(requestId))) {
                if (result != null && result instanceof PurchaseResult) {
                    PurchaseResult rres = (PurchaseResult) result;
                    if (subscribe != null) {
                        if (rres.hasBought(subscribe.getId())) {
                            onBookLoaded(true);
                        } else {
                            onBookLoaded(false);
                        }
                    }
                }
            }
        }

        @Override
        public void onVipStatusError(int requestId, int displayReason, Object data) {
            if (pendingRequestIds.remove(Integer.valueOf(requestId))) {
                onBookLoaded(false);
            }
        }

        @Override
        public void onVersionChecked(int requestId, boolean hasNew) {
            if (pendingRequestIds.remove(Integer.valueOf(requestId))) {
                if (hasNew) {
                    ToastUtils.showToast(PrisBookLiveActivity.this, R.string.pris_version_hasnew);
                } else {
                    ToastUtils.showToast(PrisBookLiveActivity.this, R.string.l_notification_no_update);
                }
            }
        }

    };

    OfflineProgressListener fileListener = new OfflineProgressListener() {

        @Override
        public int onProgress(int requestId, Object Result) {
            if (Result != null && Result instanceof String) {
                try {
                    // The result is a "|" separated string: book id, progress and further fields.
                    // Four fields update the prompt for any chapter of this book; five fields only
                    // when the fifth is the awaited chapter. Example: "b|42|x|y" for book b shows
                    // 42.
                    final String[] res = ((String) Result).split("\\|");

                    final int progress = Integer.parseInt(res[1]);
                    if (subscribe != null && res[0].equals(subscribe.getId())) {
                        if (res.length == 4
                                || (res.length == 5 && downloadingId != null && downloadingId
                                        .equals(res[4]))) {
                            // The update is posted to the UI thread because the prompt is a view.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    updateDownloadProgress(progress);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }
            }
            return 0;
        }

    };

    BrowserActivity.BuyCallback browserCallback = new BrowserActivity.BuyCallback() {
        @Override
        public void onBuyFinished(String oid, String chapterids) {
            // The purchase returns the bought chapter ids separated by commas; navigation data is
            // rebuilt and, if the pending chapter is among them, its download prompt opens.
            if (chapterids != null && chapterids.length() > 0) {
                String[] chapterlist = chapterids.split(",");
                int chaptercount = chapterlist.length;
                bookFormat = new BookLiveFormat(subscribe);
                for (int i = 0; i < chaptercount; i++) {
                    if (pendingPoint != null && pendingPoint.chapterId != null
                            && pendingPoint.chapterId.equals(chapterlist[i])) {
                        downloadingId = chapterlist[i];
                        NavPoint point = bookFormat
                                .getPoint(chapterlist[i]);
                        showDownloadTips(point);
                    }
                }
                if (bookFormat.getChapterList() == null
                        || bookFormat.getChapterList().size() <= 0) {
                    onBookLoaded(false);
                }
            } else {
                // A purchase without chapter ids marks a VIP type 2 book as paid before rebuilding
                // the navigation data.
                if (subscribe.getBookVip() == 2) {
                    subscribe.setPayment(true);
                    onBookLoaded(false);
                    bookFormat = new BookLiveFormat(subscribe);
                } else {
                    onBookLoaded(false);
                    bookFormat = new BookLiveFormat(subscribe);
                }
            }
        }
    };

    /**
     * Book opener for this format: subscriptions marked as custom book live open in
     * PrisComicActivity, all others in this reader, both at page 0 with the given types.
     */
    public static class BookLiveLauncher implements BookOpener {

        @Override
        public void open(Context context,
                MimeType bookType,
                MimeType fileType,
                String ext,
                Intent intent) {
            Subscribe subscribe = intent
                    .getParcelableExtra("extra_subscribe");
            if (subscribe.isCustomBookLive()) {
                PrisComicActivity.launchWithMime(context, subscribe, 0, bookType,
                        fileType, ext);
            } else {
                PrisBookLiveActivity.launchWithMime(context, subscribe, 0, bookType,
                        fileType, ext);
            }
        }

        @Override
        public int getPriority(Context context, MimeType bookType, String ext) {
            // Returns 0 for every book type and extension, and likewise for the flags below.
            return 0;
        }

        @Override
        public int getFlags(Context context, MimeType bookType, String ext) {
            return 0;
        }
    }
}
