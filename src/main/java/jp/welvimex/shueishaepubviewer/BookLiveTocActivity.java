/*
 * Shows a book's table of contents as either a chapter list or a grid of chapter items, and sends
 * a tapped entry to an access check, a chapter download or straight into a reader activity.
 * Chapters come from a BookLoader built from the Subscribe in the intent, while grid items come
 * from a local database query. Sync and download requests go through PlugManagerHolder, and their
 * task ids are kept in pendingRequests so the registered PluginListener can pick out its own
 * results and chain follow-up requests. Listeners registered in onCreate are removed in onDestroy,
 * and most callbacks act only when the reported book id matches this book.
 */
package jp.welvimex.shueishaepubviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.activity.util.ToastUtils;
import com.netease.comic.PrisComicActivity;
import com.netease.framework.PrisActivityLifeCycle;
import com.netease.library.ui.base.BaseActivity;
import com.netease.storage.path.PathConfig;
import com.netease.Log.LogUtil;
import com.netease.pris.PlugManagerHolder;
import com.netease.pris.PluginListener;
import com.netease.pris.R;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.ThemeSettings;
import com.netease.pris.activity.view.FlingRelativeLayout;
import com.netease.pris.activity.view.NeteaseRadioGroup;
import com.netease.pris.atom.AtomChapter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.data.BookManager;
import com.netease.pris.book.data.ChapterItem;
import com.netease.pris.book.data.ChapterRecord;
import com.netease.pris.book.data.VipStatus;
import com.netease.pris.book.formats.catalog.BookLoader;
import com.netease.bookparser.book.natives.NEFile;
import com.netease.pris.db.BookDataHelper;
import com.netease.pris.stat.StatLogger;
import com.netease.pris.offline.DownloadListener;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.service.account.AccountManager;
import com.netease.bookparser.book.model.BookChapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import jp.welvimex.toc.ChapterAdapter;
import jp.welvimex.toc.GridAdapter;
import jp.welvimex.toc.TocListener;
import jp.welvimex.util.DownloadTipsView;

/**
 * 目录列表类。
 * 显示图书的目录列表。
 */
public class BookLiveTocActivity extends BaseActivity implements View.OnClickListener, NeteaseRadioGroup.OnCheckedChangeListener {
    /**
     * Intent key for the parcelable Subscribe; both start helpers write it and onCreate reads the
     * book back under the same key, so all three must agree.
     */
    private static final String EXTRA_DATA = "extra_data";

    /**
     * 打开目录画面，并定位到指定章节。
     */
    public static void startWithChapter(Context context, Subscribe book,
                                        String chapterId) {
        // The chapter id becomes initialChapterId in onCreate, and every ChapterAdapter built
        // later receives it to choose the selected row that the list scrolls to.
        Intent intent = new Intent(context, BookLiveTocActivity.class);
        intent.putExtra(EXTRA_DATA, book);
        intent.putExtra("extra_chapterid", chapterId);
        context.startActivity(intent);
    }

    /**
     * 打开目录画面并立即同步目录。
     */
    public static void startSync(Context context, Subscribe book) {
        // The boolean under "extra_syc" makes onCreate call beginSync(false) once the views are
        // bound, and makes the close button open a reader before finishing.
        Intent intent = new Intent(context, BookLiveTocActivity.class);
        intent.putExtra(EXTRA_DATA, book);
        intent.putExtra("extra_syc", true);
        context.startActivity(intent);
    }

    private final String logTag = "BookLiveTocActivity";

    /**
     * Package-private views and adapters; the list and the grid share one screen, and
     * refreshTocView decides which of them is visible.
     */
    ListView chapterList;
    GridView tocGrid;

    private NeteaseRadioGroup tabGroup;
    private ImageView closeButton;
    private Button syncButton;
    private View emptyChapterView;
    private View emptyGridView;

    /**
     * Both adapters are built lazily: tocAdapter by reloadToc or refreshTocView, gridAdapter only
     * the first time the grid mode is drawn.
     */
    ChapterAdapter tocAdapter;
    GridAdapter gridAdapter;

    /**
     * Read once from the "extra_syc" extra in onCreate and never changed afterwards.
     */
    private boolean syncOnly;

    /**
     * Null when the screen is opened through startSync; because reloadToc passes it to each new
     * adapter, a reload keeps the same initial selection.
     */
    private String initialChapterId;
    private Subscribe book;
    // 1 表示从漫画打开
    int sourceType;

    /**
     * Replaced by each reloadToc; onChapterDownloaded looks chapters up through it, so it has to
     * describe the chapters the user is tapping.
     */
    private BookLoader bookFormat;
    /**
     * Starts empty and stays so if no book was passed; reloadToc keeps the previous list when the
     * loader returns null.
     */
    private ArrayList<BookChapter> chapters = new ArrayList<>();
    private DownloadTipsView downloadTips;

    // 0 为章节列表，1 为网格
    private int tocMode = 0;

    /**
     * Picks the tiled background from night mode first, then the theme index: index 3 gives
     * book_page_bg3, while 0 or any value outside 1 to 5 falls to book_page_bg. It also installs a
     * left-fling handler that closes the screen with the same transition used by back and close.
     */
    private void applyBackground() {

        int bgDrawableRes;
        if (PRISActivitySetting.isNightMode(this)) {
            bgDrawableRes = R.drawable.book_bg_black;
        } else {
            int index = ThemeSettings.getThemeIndex(this);
            switch (index) {
                case 1:
                    bgDrawableRes = R.drawable.book_page_bg1;
                    break;
                case 2:
                    bgDrawableRes = R.drawable.book_page_bg2;
                    break;
                case 3:
                    bgDrawableRes = R.drawable.book_page_bg3;
                    break;
                case 4:
                    bgDrawableRes = R.drawable.book_page_bg4;
                    break;
                case 5:
                    bgDrawableRes = R.drawable.book_page_bg5;
                    break;
                case 0:
                default:
                    bgDrawableRes = R.drawable.book_page_bg;
                    break;
            }
        }

        FlingRelativeLayout layout = (FlingRelativeLayout)findViewById(R.id.toc_container);
        // The cast needs the resource to be a bitmap drawable; repeating in both directions tiles
        // it across the container instead of stretching it.
        Drawable bg = getResources().getDrawable(bgDrawableRes);
        ((BitmapDrawable) bg).setTileModeXY(Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        layout.setBackgroundDrawable(bg);

        layout.setLeftDirectionListener(new FlingRelativeLayout.IRelativeLeftDirectionListener() {

            @Override
            public void onLeftDirection() {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.push_right_out);
            }
        });
    }

    /**
     * Looks up views and wires listeners. It reads book.getTitle(), so it must run after onCreate
     * has read the book. The list and grid are looked up before the tab listener is attached and
     * the starting tab checked, because the listener's refreshTocView uses both.
     */
    private void bindViews() {
        downloadTips = (DownloadTipsView) findViewById(R.id.download_tips);

        emptyChapterView = findViewById(R.id.empty_chapter);
        emptyGridView = findViewById(R.id.empty_grid);

        // The view with id download_button acts as the close control; onClick handles it under
        // that id.
        closeButton = (ImageView) findViewById(R.id.download_button);
        syncButton = (Button) findViewById(R.id.right_button);

        closeButton.setOnClickListener(this);
        syncButton.setOnClickListener(this);

        // The title id is taken from the support design library's resource class, not from the
        // app's R.
        TextView titleView = (TextView) findViewById(android.support.design.R.id.title);
        titleView.setText(book.getTitle());

        chapterList = (ListView) findViewById(R.id.list);
        tocGrid = (GridView) findViewById(R.id.grid);

        tabGroup = (NeteaseRadioGroup) findViewById(R.id.tab_group);
        tabGroup.setOnCheckedChangeListener(this);

        if (tocMode == 0) {
            tabGroup.checkById(R.id.tab_catalog);
        } else if (tocMode == 1) {
            tabGroup.checkById(R.id.tab_grid);
        }

        TextView imageLable = (TextView)findViewById(R.id.toc_image_lable);

        // Bounds must be set before the drawable goes into an ImageSpan; with zero bounds it would
        // take no space and draw nothing.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_lable);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        SpannableString spanString = new SpannableString(
                imageLable.getText());
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        // Fixed offsets: the span covers characters 10 to 16 of the label, the seven characters of
        // "[image]", with end 17 exclusive. The label text must be at least 17 characters long, or
        // setSpan throws.
        int start = 10;
        int end = start + "[image]".length();
        spanString.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        imageLable.setText(spanString);
    }

    private boolean isSyncOnly() {
        return syncOnly;
    }

    /**
     * Rebuilds the chapter list from a fresh BookLoader after a sync or update, replacing
     * tocAdapter with one bound to the new list and reselecting the initial chapter. A null result
     * leaves the shown chapters and adapter as they were.
     */
    private void reloadToc(){
        bookFormat = new BookLoader(book);
        ArrayList<BookChapter> newChapters = bookFormat.getChapters();
        if (newChapters == null) {
            LogUtil.debug(logTag, "refreshToc list is null");
            return;
        }
        chapters = newChapters;
        tocAdapter = new ChapterAdapter(this, chapters, initialChapterId);
        tocAdapter.setTocListener(tocListener);
        chapterList.setAdapter(tocAdapter);
        chapterList.setSelection(tocAdapter.getSelectedPosition());
        // Because tocAdapter is now set, list mode here only notifies it and updates the pay
        // banner and empty view; in grid mode the grid is shown instead.
        refreshTocView();
    }

    /**
     * Extras are read before bindViews, which needs book for the title, and before a sync-only
     * start. The plugin, download and social listeners registered here are removed again in
     * onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_live_toc);
        findViewById(R.id.top).setVisibility(View.GONE);
        PlugManagerHolder.getInstance().addPluginListener(dataListener);
        PlugManagerHolder.getInstance().addDownloadListener(downloadListener);
        SocialService.getInstance().addCallback(socialListener);
        syncOnly = getIntent().getBooleanExtra("extra_syc", false);
        initialChapterId = getIntent().getStringExtra("extra_chapterid");
        book = getIntent().getParcelableExtra(EXTRA_DATA);
        // Neither start helper sets "extra_from", so screens opened through them get sourceType 0
        // and open PrisBookLiveActivity rather than the comic reader.
        sourceType = getIntent().getIntExtra("extra_from", 0);
        // Chapters are loaded only when a book came in; the list adapter itself is created later
        // by refreshTocView.
        if (book != null) {
            bookFormat = new BookLoader(book);
            chapters = bookFormat.getChapters();
        }
        applyBackground();
        bindViews();
        // The sync starts after bindViews, since beginSync immediately writes to the download tips
        // view that bindViews looks up.
        if (isSyncOnly()) {
            beginSync(false);
        }
    }

    /**
     * Besides unregistering, it clears the adapter's and the tips view's listeners and nulls
     * tocListener, dropping the references they hold back to this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlugManagerHolder.getInstance().removePluginListener(dataListener);
        PlugManagerHolder.getInstance().removeDownloadListener(downloadListener);
        SocialService.getInstance().removeCallback(socialListener);
        if (tocAdapter != null) {
            tocAdapter.setTocListener(null);
        }
        tocListener = null;
        if (downloadTips != null) {
            downloadTips.setOptionListener(null);
        }
    }

    /**
     * 101 is the request code ensureAccess passes to LoginCollectionActivity; on RESULT_OK the
     * browser opens for currentChapter, which ensureAccess set just before, with the same argument
     * 7 as its VIP branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                BrowserActivity.open(this, book,
                        currentChapter, 7, browserListener, true);
            }
        }
    }

    /**
     * Back finishes with the fade-in and push-right-out transition; every other key goes to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Close opens a reader only for a sync-only screen, the comic reader when sourceType is 1, and
     * finishes in every case. The right button forces a full sync through beginSync(true).
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.download_button:
                if (isSyncOnly()) {
                    if (sourceType == 1) {
                        PrisComicActivity.launch(this, book, 0);
                    } else {
                        PrisBookLiveActivity.launch(this, book, 0);
                    }
                }
                finish();
                overridePendingTransition(R.anim.fade_in,
                        R.anim.push_right_out);
                break;

            case R.id.right_button:
                beginSync(true);
                break;

            default:
                break;
        }
    }

    /**
     * Switching tabs updates tocMode and redraws. A switch to the grid also logs stat 4219 with
     * the current book id and "1" or "0" from isBookOriginal. Any other id leaves tocMode
     * unchanged but still redraws.
     */
    @Override
    public void onCheckedChanged(NeteaseRadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.tab_grid:
                StatLogger.log(4219, BookManager.getInstance()
                        .getCurrentBookId(), book.isBookOriginal() ? "1" : "0");
                tocMode = 1;
                break;

            case R.id.tab_catalog:
                tocMode = 0;
                break;
        }
        refreshTocView();
    }

    /**
     * Shows one of the list and the grid according to tocMode and sets the matching empty view
     * from the view's item count; a tocMode other than 0 or 1 changes nothing.
     */
    private void refreshTocView() {

        if (tocMode == 0) {
            // Created here only when reloadToc has not yet installed an adapter; later calls just
            // notify the existing one.
            if (tocAdapter == null) {
                tocAdapter = new ChapterAdapter(this, chapters, initialChapterId);
                tocAdapter.setTocListener(tocListener);
                chapterList.setAdapter(tocAdapter);
                chapterList.setSelection(tocAdapter.getSelectedPosition());
            } else {
                tocAdapter.notifyDataSetChanged();
            }
            // The pay banner is only set in list mode; grid mode leaves it as it was.
            if (BookManager.getInstance().shouldShowPayBanner()) {
                findViewById(R.id.toc_pay_banner).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.toc_pay_banner).setVisibility(View.GONE);
            }
            if (chapterList.getCount() == 0) {
                emptyChapterView.setVisibility(View.VISIBLE);
            } else {
                emptyChapterView.setVisibility(View.GONE);
            }
            emptyGridView.setVisibility(View.GONE);
            chapterList.setVisibility(View.VISIBLE);
            tocGrid.setVisibility(View.GONE);
        } else if (tocMode == 1) {
            // The grid adapter is built once from the database; later item changes arrive through
            // setItems in onTocSynced and the social callback, not here.
            if (gridAdapter == null) {
                gridAdapter = new GridAdapter(this, 1,
                        getChapterItems());
                gridAdapter.setTocListener(tocListener);
                tocGrid.setAdapter(gridAdapter);
            }
            if (tocGrid.getCount() == 0) {
                emptyGridView.setVisibility(View.VISIBLE);
            } else {
                emptyGridView.setVisibility(View.GONE);
            }
            emptyChapterView.setVisibility(View.GONE);
            chapterList.setVisibility(View.GONE);
            tocGrid.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Queries the stored chapter items for the current account's uid and this book; the result
     * feeds the grid adapter.
     */
    private ChapterItem[] getChapterItems() {
        ChapterItem[] chapterItem = BookDataHelper.queryChapters(this, AccountManager
                .getInstance().getUid(), book.getId());
        return chapterItem;
    }

    /**
     * Decides whether a chapter may open now. Chapters with payType 0 pass. For others it stores
     * currentChapter, then returns false after starting one of three flows: the login screen for
     * result 101 when AccountManager reports logged in; the browser with argument 7 when the
     * book's VIP value is 1 and the chapter's vipType is neither 1 nor 2; or, for VIP value 2 with
     * a stored VipStatus of 0, the browser with argument 5 and no chapter. Each flow logs stat
     * 4162. Otherwise it returns true.
     */
    private boolean ensureAccess(BookChapter chapter) {
        if (chapter.payType != 0) {
            currentChapter = buildChapterRecord(chapter, book);

            if (AccountManager.getInstance().isLoggedIn()) {
                LoginCollectionActivity.startForResult(this, 5, 101);
                StatLogger.logWithExtra(4162, book.getId(), currentChapter.chapterId,
                        "BookBibliography", 0);
                return false;
            } else if (book.getBookVip() == 1
                    && chapter.vipType != 1
                    && chapter.vipType != 2) {
                // Recorded so download callbacks and progress reports can be matched to this
                // chapter.
                this.downloadingChapterId = currentChapter.chapterId;
                BrowserActivity.open(this, book, currentChapter, 7,
                        browserListener, true);
                StatLogger.logWithExtra(4162, book.getId(), currentChapter.chapterId,
                        "BookBibliography", 0);
                return false;
            }

            if (book.getBookVip() == 2) {
                VipStatus vipStatus = BookDataHelper.queryVipStatus(this,
                        AccountManager.getInstance().getUid(), book.getId());
                if (vipStatus != null && vipStatus.status == 0) {
                    BrowserActivity.open(this, book, null, 5, browserListener, true);
                    StatLogger.logWithExtra(4162, book.getId(), currentChapter.chapterId,
                            "BookBibliography", 0);
                    return false;
                }
            }
        }
        return true;
    }

    private void onTocItemClick(BookChapter chapter) {

        if (chapter == null) {
            return;
        }

        LogUtil.debug(logTag, "doTocClick id =" + chapter.chapterId + ",title="
                + chapter.title);

        if (!ensureAccess(chapter))
            return;

        // The file is named by the chapter id plus the .prisbookcontainer suffix, under
        // PathConfig's chapter directory for this book.
        NEFile chapterFile = NEFile
                .createFileByPath(PathConfig.getChapterPath(book.getId(),
                        chapter.chapterId
                                + ".prisbookcontainer"));
        // A chapter counts as available only when its status is 100 and the file exists; status
        // 100 is what onChapterDownloaded sets once a download finishes.
        if (chapter.downloadStatus != 100 || !chapterFile.exists()) {
            // Copies the chapter's pricing and timing fields into a record and queues the
            // download; the reader opens later from onChapterDownloaded, when the finished id
            // equals downloadingChapterId.
            ChapterRecord record = new ChapterRecord();
            record.chapterId = chapter.chapterId;
            record.vipType = chapter.vipType;
            record.payType = chapter.payType;
            record.updateTime = chapter.updateTime;
            record.discount = chapter.discount;
            record.wordCount = chapter.wordCount;
            record.price = chapter.price;
            this.downloadingChapterId = record.chapterId;
            PlugManagerHolder.getInstance().downloadChapter(record, book);
            // With a chapter given, the tips view shows its title and detail, and downloadListener
            // feeds it progress.
            showDownloadTips(true, chapter);
            return;
        }

        // Already downloaded: open the reader at this chapter, the comic reader when sourceType is
        // 1, then close this screen.
        if (sourceType == 1) {
            PrisComicActivity.launchAtChapter(this, book, 0, chapter.chapterId);
        } else {
            PrisBookLiveActivity.launchAtChapter(this, book, 0, chapter.chapterId);
        }
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.push_right_out);
    }

    /**
     * Id of the latest request from runTocAction; the cancel option of the generic tips cancels
     * this id, so each chained request changes what cancel targets.
     */
    int taskId = 0;

    /**
     * Task ids this screen issued. onRequestSuccess, onRequestResult, onRequestError and
     * onDownloadFinished remove their id and skip ids that are not listed, so other screens'
     * results are ignored.
     */
    private LinkedList<Integer> pendingRequests = new LinkedList<Integer>();

    /**
     * Shows the generic reminder, clears BookManager's sync-done flag, then starts either a forced
     * sync (action 304, syncSubscribe) or a content request (action 1602). The sync button and the
     * browser callback force; a sync-only start does not.
     */
    private void beginSync(boolean compulsive) {
        showDownloadTips(false, null);
        BookManager.getInstance().setSyncDone(false);

        if (compulsive) {
            runTocAction(304, null, null, book);
        } else {
            runTocAction(1602, null, null,
                    book);
        }
    }

    /**
     * Maps an action code to one PlugManagerHolder request, stores the returned id in taskId and
     * appends it to pendingRequests. Actions 304, 1602 and 1615 read only database, action 302
     * reads only closure, and chapterId is never read. An unknown action returns the previous
     * taskId without recording anything.
     */
    private int runTocAction(int action, Object closure, Object chapterId,
                             Object database) {
        switch (action) {
            case 302:
                taskId = PlugManagerHolder
                        .getInstance().requestArticleDetail((AtomChapter) closure,
                                2);
                break;

            case 304:
                taskId = PlugManagerHolder.getInstance()
                        .syncSubscribe((Subscribe) database, 2);
                break;

            case 1602:
                if (database instanceof Subscribe) {
                    taskId = PlugManagerHolder.getInstance()
                            .requestSubscribeContent((Subscribe) database);
                } else if (database instanceof AtomChapter) {
                    taskId = PlugManagerHolder.getInstance()
                            .requestArticleContent((AtomChapter) database);
                }
                break;

            case 1615:
                taskId = PlugManagerHolder.getInstance()
                        .requestPausedArticle((AtomChapter) database);
                break;

            default:
                return taskId;
        }
        pendingRequests.add(taskId);
        return taskId;
    }

    PluginListener dataListener = new PluginListener
            () {
        // Expects a map from book id to downloaded chapter ids. Every listed chapter is marked
        // status 100 in the loader, which onTocItemClick treats as downloaded. If this activity is
        // in front and the first id is the chapter being downloaded, the tips close and the reader
        // replaces this screen. Example: {"b1": ["c7"]} for book b1 while downloadingChapterId is
        // "c7" opens the reader at c7.
        @Override
        public void onChapterDownloaded(int taskId, Object data) {
            if (data != null
                    && data instanceof HashMap<?, ?>) {
                @SuppressWarnings("unchecked")
                HashMap<String, String[]> retMap = (HashMap<String, String[]>)
                        data;
                if (!retMap.containsKey(book.getId())) {
                    return;
                }

                String[] ids = retMap.get(book.getId());
                if (ids == null) {
                    LogUtil.debug(logTag, "onDownloadBookCatalog " + " ids == null");
                    return;
                }

                LogUtil.debug(logTag, "--------success------" + "mDownLoadChapterId="
                        + downloadingChapterId + ",curId=" + ids[0]);

                // Status is updated whichever activity is in front; only the reader launch below
                // needs this screen to be current.
                for (int i = 0; i < ids.length; i++) {
                    BookChapter c = bookFormat.findChapter(ids[i]);
                    c.downloadStatus = 100;
                }

                Activity current = PrisActivityLifeCycle.getInstance().getCurrentActivity();

                if (current == BookLiveTocActivity.this
                        && ids[0] != null
                        && ids[0]
                        .equals(downloadingChapterId)) {
                    hideDownloadTips();
                    if (sourceType == 1) {
                        PrisComicActivity.launchAtChapter(BookLiveTocActivity.this, book, 0,
                                ids[0]);
                    } else {
                        PrisBookLiveActivity.launchAtChapter(BookLiveTocActivity.this, book, 0,
                                ids[0]);

                    }
                    finish();
                    overridePendingTransition(R.anim.fade_in,
                            R.anim.push_right_out);
                }
            }
        }

        // Acts only while this activity is current and only when the first failed id for this book
        // equals downloadingChapterId; failures for other chapters pass silently.
        @Override
        public void onChapterDownloadFailed(int taskId, int action, Object data) {
            Activity current = PrisActivityLifeCycle.getInstance().getCurrentActivity();
            if (current != BookLiveTocActivity.this) {
                return;
            }
            if (data != null && data instanceof HashMap<?, ?>) {
                HashMap<?, ?> retMap = (HashMap<?, ?>) data;
                String tmpId = book.getId();
                if (!retMap.containsKey(tmpId)) {
                    return;
                }
                String[] ids = (String[]) retMap.get(tmpId);
                if (ids != null && ids[0] != null
                        && ids[0].equals(downloadingChapterId)) {
                    hideDownloadTips();
                    ToastUtils.showToast(BookLiveTocActivity.this, R.string.offline_download_exception);
                }
            }
        }

        // Acts only while this activity is current and the string payload equals this book's id.
        // It rebuilds the list, sets BookManager's toc-updated flag, hides the tips and shows the
        // success toast.
        @Override
        public void onTocUpdated(int taskId, Object data) {
            if (data != null && data instanceof String
                    && PrisActivityLifeCycle.getInstance().getCurrentActivity() == BookLiveTocActivity.this) {
                String bookId = (String) data;
                if (!book.getId().equals(bookId)) {
                    return;
                }
                reloadToc();
                BookManager.getInstance().setTocUpdated(true);
                hideDownloadTips();
                ToastUtils.showToast(BookLiveTocActivity.this, R.string.toc_update_success);
            }
        }

        // data is matched with equals against the book id, so a null or non-string payload counts
        // as another book and is ignored.
        @Override
        public void onTocUpdateFailed(int taskId, int action, Object data) {
            if (PrisActivityLifeCycle.getInstance().getCurrentActivity() == BookLiveTocActivity.this) {
                if (!book.getId().equals(data)) {
                    return;
                }
                hideDownloadTips();
                ToastUtils.showToast(BookLiveTocActivity.this, R.string.toc_update_failed);
            }
        }

        // Accepts any BookLiveTocActivity or BrowserActivity in front, not only this instance.
        // Besides reloading the list, it refreshes the grid items when the grid adapter exists.
        @Override
        public void onTocSynced(int taskId, Object data) {
            Activity current = PrisActivityLifeCycle.getInstance().getCurrentActivity();
            if ((current instanceof BookLiveTocActivity || current instanceof BrowserActivity)
                    && data != null && data instanceof String) {
                String bookId = (String) data;
                if (!book.getId().equals(bookId)) {
                    return;
                }
                reloadToc();
                if (gridAdapter != null) {
                    gridAdapter.setItems(getChapterItems());
                }
                BookManager.getInstance().setTocUpdated(true);
                hideDownloadTips();
                ToastUtils.showToast(BookLiveTocActivity.this, R.string.toc_update_success);
            }
        }

        // progressRate is not read; matching is by book id and current activity only.
        @Override
        public void onTocSyncFailed(int taskId, int progressRate, Object data) {
            if (PrisActivityLifeCycle.getInstance().getCurrentActivity() == BookLiveTocActivity.this) {
                if (!book.getId().equals(data)) {
                    return;
                }
                hideDownloadTips();
                ToastUtils.showToast(BookLiveTocActivity.this, R.string.toc_update_failed);
            }
        }

        // Removes the id from pendingRequests and does nothing more.
        @Override
        public void onRequestSuccess(int taskId, PRISDocument pResult) {
            if (!pendingRequests.remove(Integer.valueOf(taskId))) {
                return;
            }
        }

        // Drives the request chain: a result for one of this screen's tasks picks the next request
        // through runTocAction, whose new id is tracked in turn. Error code 102 as the first error
        // ends the chain with the failure toast.
        @Override
        public void onRequestResult(int taskId, PRISDocument pResult,
                      boolean success) {
            if (!pendingRequests.remove(Integer.valueOf(taskId))) {
                return;
            }

            if (pResult.errors != null && pResult.errors.size() > 0
                    && pResult.errors.getFirst().getCode() == 102) {
                hideDownloadTips();
                ToastUtils.showToast(BookLiveTocActivity.this, R.string.toc_update_failed);
                return;
            }

            // Only the first entry decides the next step.
            AtomChapter chapter = pResult.entries.getFirst();
            // Book entries of type 2 with status 8 go to requestPausedArticle (1615); other book
            // entries request content (1602). Article entries request detail (302) and then
            // content (1602), leaving two ids pending.
            if (chapter.isBookEntry()) {
                if (chapter.getEntryType() == 2) {
                    if (chapter.getEntryStatus() == 8) {

                        runTocAction(1615, null,
                                null, chapter);
                    } else {
                        runTocAction(1602, null,
                                null, chapter);
                    }
                } else {
                    runTocAction(1602, null,
                            null, chapter);
                }
            } else if (chapter.isArticleEntry()) {
                runTocAction(302, chapter,
                        null, null);
                runTocAction(1602, null,
                        null, chapter);
            }
        }

        // For a tracked task an error only hides the tips; untracked ids are ignored.
        @Override
        public void onRequestError(int taskId, int action, String message) {
            if (pendingRequests.remove(Integer.valueOf(taskId))) {
                hideDownloadTips();
                return;
            }
        }

        // A finished download for a tracked task only hides the tips.
        @Override
        public void onDownloadFinished(int taskId, int downloadType, String bookId,
                      boolean allComplete) {
            if (pendingRequests.remove(Integer.valueOf(taskId))) {
                hideDownloadTips();
                return;
            }
        }
    };

    /**
     * Replaces the grid items when this book's data changes, but only in grid mode with an
     * existing adapter; in list mode the grid is next updated by onTocSynced.
     */
    SocialCallback socialListener = new SocialCallback() {
        @Override
        public void onBookDataChanged(int action, Object data) {
            if (data != null && data instanceof String) {
                String bookId = (String) data;
                if (bookId.equals(book.getId())
                        && tocMode == 1
                        && gridAdapter != null) {
                    gridAdapter.setItems(getChapterItems());
                }
            }
        }
    };

    /*---------------------------------------------------------
     * Download Handling
     *---------------------------------------------------------*/

    DownloadListener downloadListener = new DownloadListener() {

        // Progress arrives as a pipe-separated string: field 0 is the book id, field 1 the
        // progress value, and there are either four fields or five with a chapter id last.
        // Example: "b1|42|x|y" for book b1 sets 42; "b1|42|x|y|c7" does so only while
        // downloadingChapterId is "c7". Parse errors and short strings are swallowed by the catch.
        @Override
        public int onDownloadProgress(int action, Object data) {
            if (data != null && data instanceof String) {
                try {
                    String[] ret = ((String) data).split("\\|");
                    final int progress = Integer.parseInt(ret[1]);
                    if (book != null && ret[0].equals(book.getId())) {
                        if (ret.length == 4
                                || (ret.length == 5 && downloadingChapterId != null
                                && downloadingChapterId
                                .equals(ret[4]))) {
                            // The update is posted to the UI thread because it changes a view.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    updateDownloadProgress(progress);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    ;
                }
            }
            return 0;
        }
    };

    /**
     * List rows go through onTocItemClick's access and download checks; grid items open the reader
     * at the item's stored position and chapter id directly, without finishing this screen.
     */
    TocListener tocListener = new TocListener() {

        @Override
        public void onChapterClick(int position, BookChapter chapter) {
            onTocItemClick(chapter);
        }

        @Override
        public void onItemClick(int position, ChapterItem chapter) {
            if (sourceType == 1) {
                PrisComicActivity.launchAtPosition(BookLiveTocActivity.this, book, chapter.position,
                        chapter.chapterId);
            } else {
                PrisBookLiveActivity.launchAtPosition(BookLiveTocActivity.this, book, chapter.position,
                        chapter.chapterId);
            }
        }

    };

    /**
     * Any completion of the browser flow, whatever its type and data, starts a forced sync.
     */
    BrowserActivity.BrowserCallback browserListener = new BrowserActivity.BrowserCallback() {

        @Override
        public void onComplete(String type, String data) {
            beginSync(true);
        }

    };

    /**
     * Puts the tips view in one of two modes. With true and a chapter it shows that chapter, and
     * cancelling looks the task up by "bookId" or "bookId,chapterId" (book b1, chapter c7 gives
     * "b1,c7"). With false it shows the generic reminder, and cancelling targets the latest
     * taskId. A choice with close true does nothing in either mode.
     */
    private void showDownloadTips(boolean downloadTips, BookChapter chapter) {

        if (downloadTips) {
            // A true flag without a chapter returns before showing anything or replacing the
            // listener.
            if (chapter == null) {
                return;
            }
            this.downloadTips.showChapter(chapter.title, chapter.detail);
            this.downloadTips.setOptionListener(new DownloadTipsView.OptionListener() {

                @Override
                public void onChoice(boolean close) {
                    if (!close) {
                        String bookId = BookLiveTocActivity.this.book.getId();
                        String temp = bookId;
                        if (downloadingChapterId != null) {
                            temp = bookId + "," + downloadingChapterId;
                        }
                        int status = PlugManagerHolder.getInstance()
                                .findTaskId(temp);
                        PlugManagerHolder.getInstance().cancelTask(status);
                    }

                }
            });
        } else {
            this.downloadTips.showMessage(getResources().getString(R.string.offline_parser_download_remind));
            this.downloadTips.setOptionListener(new DownloadTipsView.OptionListener() {

                @Override
                public void onChoice(boolean close) {
                    if (!close) {
                        PlugManagerHolder.getInstance().cancelTask(taskId);
                    }

                }
            });
        }

    }

    // 正在下载的章节ID
    private String downloadingChapterId;
    // 当前章节的功能是否受限制时不为null
    private ChapterRecord currentChapter;

    /**
     * Progress only reaches a visible tips view, so reports arriving after hideDownloadTips are
     * dropped.
     */
    private void updateDownloadProgress(int ratio) {
        if (downloadTips != null) {
            if (downloadTips.getVisibility() == View.VISIBLE) {
                downloadTips.setProgress(ratio);
            }
        }
    }

    /**
     * Only hides the view; the listener from showDownloadTips stays until the next show or
     * onDestroy.
     */
    private void hideDownloadTips() {
        if (downloadTips != null) {
            downloadTips.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the chapter's order, title, id, pricing, word count, update time, pay type and VIP
     * type into a new record, adding the book id from the Subscribe; the record built in
     * onTocItemClick carries neither order, title nor book id.
     */
    private static ChapterRecord buildChapterRecord(BookChapter chapter,

                                                    Subscribe book) {

        ChapterRecord record = new ChapterRecord();

        record.order = chapter.order;

        record.title = chapter.title;

        record.bookId = book.getId();

        record.chapterId = chapter.chapterId;

        record.price = chapter.price;

        record.wordCount = chapter.wordCount;

        record.discount = chapter.discount;

        record.updateTime = chapter.updateTime;

        record.payType = chapter.payType;

        record.vipType = chapter.vipType;

        return record;

    }
}
