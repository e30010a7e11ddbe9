/*
 * Shows a book's contents in three tabs, selected by tabType: chapters (0), booktags (1) and
 * bookmarks (2). It is started with a Subscribe parcel and optional extras for the current
 * chapter, booktag and tab. Choosing a tab starts a background loader that reads from BookManager
 * or BookDataStore and stores its result in an activity field. The matching adapter reads that
 * field, so the UI only shows new data once a loader's onPostExecute or notifyDataSetChanged runs.
 * Tapping an entry puts its position into an intent, reopens the reader through ReaderLauncher and
 * finishes the activity; the back key or a left fling returns to the reader without a target. The
 * offline and social listeners are registered in onCreate and removed in onDestroy.
 */
package com.netease.pris.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.common.util.DateFormatter;
import com.netease.bookparser.book.model.Chapter;
import com.netease.bookparser.book.model.MimeType;
import com.netease.library.ui.base.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.ArticleManager;
import com.netease.pris.activity.view.FlingRelativeLayout;
import com.netease.pris.activity.view.NeteaseRadioGroup;
import com.netease.pris.activity.dialog.ConfirmDialog;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookManager;
import com.netease.pris.book.model.Booktag;
import com.netease.pris.book.model.Bookmark;
import com.netease.pris.book.model.ChapterState;
import com.netease.pris.book.model.ReadRecord;
import com.netease.pris.book.manager.BookOpenMode;
import com.netease.pris.book.manager.ReaderLauncher;
import com.netease.pris.db.BookDataStore;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.dialog.DialogHelper;
import com.netease.pris.offline.OfflineListener;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.service.account.AccountManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the item-click listener for all three lists and the checked-change listener for the tab
 * group; onItemClick decides what was tapped from tabType, not from the parent view.
 */
@SuppressLint("NewApi")
public class BookTocActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, NeteaseRadioGroup.OnCheckedChangeListener {

    /**
     * Key for the Subscribe parcel in the launch intent and in saved state; openItem also uses it
     * to pass the book back to the reader.
     */
    private static final String EXTRA_SUBSCRIBE = "extra_subscribe";
    /**
     * Managed dialog id, shared by showProgressDialog and onCreateDialog.
     */
    private static final int DIALOG_OFFLINE_PROGRESS = 100;

    private Subscribe subscribe;
    /**
     * Read only from the launch intent. When true, onCreate starts a subscription check, and
     * getChapterList returns the chapters field instead of reading BookManager.
     */
    private boolean needUpdate;
    /**
     * Chapter that is highlighted and scrolled to. When the intent gives none, onCreate falls back
     * to the chapter in the read record.
     */
    private String chapterId;
    /**
     * Booktag id as a string; BooktagLoader parses it as a long and compares it with Booktag.id.
     */
    private String bookTagId;
    private String bookId;
    private Context context;
    /**
     * Set by BooktagLoader on the UI thread and read by BooktagAdapter and onItemClick.
     */
    private Booktag[] booktags;
    /**
     * Written by BookmarkLoader on its worker thread and read by BookmarkAdapter and onItemClick.
     */
    private Bookmark[] bookmarks;

    private NeteaseRadioGroup tabGroup;
    private View chapterEmptyView;
    private View bookmarkEmptyView;
    private View booktagEmptyView;
    private ListView bookmarkList;
    private ListView chapterList;
    private ListView booktagList;

    private ChapterAdapter chapterAdapter;
    private BooktagAdapter booktagAdapter;
    private BookmarkAdapter bookmarkAdapter;

    // 0: 目录, 1: booktag, 2: bookmark
    private int tabType = 0;

    /**
     * One-shot flags. Only the first load of each tab scrolls to the current entry, so a later
     * reload (for example after a social event) leaves the user's scroll position alone.
     */
    private boolean needScrollToChapter = true;
    private boolean needScrollToBooktag = true;
    /**
     * Each completed doSyncOperation call appends its error code here.
     */
    private LinkedList<Integer> resultCodes;
    /**
     * Chapter list the adapter shows. It is replaced only in ChapterLoader.onPostExecute, on the
     * UI thread.
     */
    private List<Chapter> chapters;
    /**
     * Cached in onCreate so onResume can apply system UI flags without looking the view up again.
     */
    private View decorView;

    @Override
    public String getPageName() {
        return "BookBibliography";
    }

    /**
     * The steps run in a fixed order. The subscribe field must be set before BookManager.init and
     * getId use it. The read record must be loaded before the chapterId fallback. Both listeners
     * are registered before initViews selects a tab, and a tab change is what starts loading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        decorView = getWindow().getDecorView();
        View top = findViewById(R.id.base_background);
        top.setVisibility(View.GONE);
        context = this;
        // On restore only subscribe comes back. needUpdate, chapterId, bookTagId and tabType keep
        // their defaults, so no sync runs and the first tab is chapters.
        if (savedInstanceState != null) {
            subscribe = savedInstanceState.getParcelable(EXTRA_SUBSCRIBE);
        } else {
            Intent intent = getIntent();
            subscribe = intent.getParcelableExtra(EXTRA_SUBSCRIBE);
            needUpdate = intent.getBooleanExtra("isNeedUpdate", false);
            chapterId = intent.getStringExtra("chapterid");
            bookTagId = intent.getStringExtra("booktagid");
            tabType = intent.getIntExtra("tabtype", 0);
        }
        // BookManager is set up for this book before any loader or adapter asks it for chapters or
        // progress.
        BookManager.init(subscribe);
        bookId = subscribe.getId();
        // May be null when the book has no read record. The adapter checks for null before reading
        // payState.
        bookRecord = BookDataStore.getReadRecord(context, AccountManager.getInstance().getAccount(), bookId);
        // Full-screen window flag; onResume adds the matching system UI flags.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.book_toc);
        View mask = findViewById(R.id.up_mask);
        mask.setBackgroundColor(getResources().getColor(R.color.translucent));
        // Falls back to the last-read chapter only when the intent gave no chapter id.
        if (chapterId == null && bookRecord != null) {
            chapterId = bookRecord.chapterId;
        }
        resultCodes = new LinkedList<Integer>();
        // Both registrations are undone in onDestroy, so the activity stops receiving callbacks
        // once destroyed.
        ArticleManager.getInstance().addListener(offlineListener);
        SocialService.getInstance().addCallback(socialListener);
        initViews();
        initBackground();
        // Shows the progress dialog and checks the subscription (op 1602) rather than updating it.
        if (isNeedUpdate()) {
            syncSubscribe(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume so the full-screen state comes back when the activity returns.
        // KitKat and later get sticky immersive mode with the navigation bar hidden; older
        // versions from Ice Cream Sandwich get only full-screen and low-profile flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registrations in onCreate.
        ArticleManager.getInstance().removeListener(offlineListener);
        SocialService.getInstance().removeCallback(socialListener);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the Subscribe parcel is saved; onCreate reads the other state from the intent or
        // from defaults.
        outState.putParcelable(EXTRA_SUBSCRIBE, subscribe);
        super.onSaveInstanceState(outState);
    }

    private boolean isNeedUpdate() {
        return this.needUpdate;
    }

    /**
     * Binds the three lists and their empty views, selects the starting tab and puts an icon into
     * the booktag hint text.
     */
    private void initViews() {
        chapterList = (ListView) findViewById(R.id.catchpterlist);
        booktagList = (ListView) findViewById(R.id.booktaglist);
        bookmarkList = (ListView) findViewById(R.id.bookmarklist);
        // One listener serves all three lists; onItemClick tells them apart by tabType.
        chapterList.setOnItemClickListener(this);
        booktagList.setOnItemClickListener(this);
        bookmarkList.setOnItemClickListener(this);
        chapterEmptyView = findViewById(R.id.catchpterlistEmpty);
        bookmarkEmptyView = findViewById(R.id.bookmarklistEmpty);
        booktagEmptyView = findViewById(R.id.booktaglistEmpty);

        TextView titleView = (TextView) findViewById(android.support.v4.R.id.title);
        titleView.setText(subscribe.getTitle());
        tabGroup = (NeteaseRadioGroup) findViewById(R.id.tabs);
        tabGroup.setOnCheckedChangeListener(this);
        // getRadioId maps tabType to a radio id; an out-of-range tabType gives id 0.
        tabGroup.checkById(getRadioId(tabType));
        TextView bookTagText = (TextView) findViewById(R.id.booktagtext);
        Resources r = getResources();
        Drawable drawable = r.getDrawable(R.drawable.ic_lable);
        // An ImageSpan draws nothing sensible without bounds, so the icon is sized to its
        // intrinsic dimensions.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        SpannableString span = new SpannableString(bookTagText.getText());
        String text = "[image]";
        // The span covers characters 10 to 16 (offset 10 plus the 7 characters of "[image]"). The
        // icon is drawn in place of those characters, and the hint text must be at least 17
        // characters long or setSpan throws.
        span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 10, 10
                + text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        bookTagText.setText(span);
    }

    /**
     * Night mode always uses the black background. Otherwise background indices 1 to 5 choose a
     * variant, and any other index keeps book_page_bg.
     */
    private void initBackground() {
        // 设置背景
        boolean isNightTheme = PRISActivitySetting.isNightMode(context);
        int bgId = R.drawable.book_page_bg;
        if (isNightTheme) {
            bgId = R.drawable.book_bg_black;
        } else {
            switch (ReadSettings.getBackgroundIndex(this)) {
                case 1:
                    bgId = R.drawable.book_page_bg1;
                    break;
                case 2:
                    bgId = R.drawable.book_page_bg2;
                    break;
                case 3:
                    bgId = R.drawable.book_page_bg3;
                    break;
                case 4:
                    bgId = R.drawable.book_page_bg4;
                    break;
                case 5:
                    bgId = R.drawable.book_page_bg5;
                    break;
                default:
                    break;
            }
        }
        FlingRelativeLayout flingHolder = (FlingRelativeLayout) findViewById(R.id.books_holder);
        Drawable drawable = getResources().getDrawable(bgId);
        ((BitmapDrawable) drawable).setTileModeXY(Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        flingHolder.setBackgroundDrawable(drawable);
        // A left fling does the same as the back key: it returns to the reader.
        flingHolder.setLeftDirectionListener(new FlingRelativeLayout.IRelativeLeftDirectionListener() {
            @Override
            public void onLeftDirection() {
                returnToReader();
            }
        });
    }

    /**
     * Read record for the current account and book, or null. It supplies the fallback chapterId
     * and the payState used when colouring chapter titles.
     */
    ReadRecord bookRecord = null;

    /**
     * Creates the tab's adapter once, then starts a new loader on each call. It hides the other
     * two tabs' lists and empty views at once, while the loader's onPostExecute decides whether
     * this tab's list or its empty view is shown. For example, switching to tab 1 hides the
     * chapter and bookmark views before the booktags arrive.
     */
    private void loadCurrentTab() {
        switch (tabType) {
            case 0:
                if (chapterAdapter == null) {
                    chapterAdapter = new ChapterAdapter();
                    chapterList.setAdapter(chapterAdapter);
                }
                ChapterLoader chapterLoader = new ChapterLoader();
                // The thread-pool executor lets loaders run in parallel instead of queueing on
                // AsyncTask's default serial executor.
                chapterLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[0]);
                booktagList.setVisibility(View.GONE);
                bookmarkList.setVisibility(View.GONE);
                bookmarkEmptyView.setVisibility(View.GONE);
                booktagEmptyView.setVisibility(View.GONE);
                break;
            case 1:
                if (booktagAdapter == null) {
                    booktagAdapter = new BooktagAdapter();
                    booktagList.setAdapter(booktagAdapter);
                }
                BooktagLoader booktagLoader = new BooktagLoader();
                booktagLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[0]);
                chapterList.setVisibility(View.GONE);
                bookmarkList.setVisibility(View.GONE);
                chapterEmptyView.setVisibility(View.GONE);
                bookmarkEmptyView.setVisibility(View.GONE);
                break;
            case 2:
                if (bookmarkAdapter == null) {
                    bookmarkAdapter = new BookmarkAdapter();
                    bookmarkList.setAdapter(bookmarkAdapter);
                }
                BookmarkLoader bookmarkLoader = new BookmarkLoader();
                bookmarkLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[0]);
                chapterList.setVisibility(View.GONE);
                booktagList.setVisibility(View.GONE);
                chapterEmptyView.setVisibility(View.GONE);
                booktagEmptyView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed and goes to the reader instead of simply closing this screen.
                returnToReader();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reopens the reader with type "tocFinish" and the current tab, then finishes with a slide-out
     * animation. Magazines are opened with the MAGAZINE mime. Unlike openItem, the mode is always
     * NORMAL and the intent is new, so none of the launch extras are carried along.
     */
    private void returnToReader() {
        Intent intent = new Intent();
        intent.putExtra("type", "tocFinish");
        intent.putExtra("tabtype", tabType);
        MimeType bookMime = MimeType.parse(subscribe
                .getBookMime());
        MimeType bookSubMime = MimeType.parse(subscribe
                .getBookSubMime());
        MimeType openMime = subscribe.isMagazine() ? MimeType.MAGAZINE : bookMime;
        ReaderLauncher.getInstance().open(this, openMime, bookSubMime,
                BookOpenMode.NORMAL, intent);
        finish();
        overridePendingTransition(R.anim.book_shalf_slide_in_from_left,
                R.anim.book_shalf_slide_out_to_right);
    }

    /**
     * Background chapter load. It copies the chapter list, drops untitled chapters, copies buy and
     * sync states from BookDataStore onto chapters with the same id, and computes a scroll target.
     * The result is the list position to select, or -1 when no scroll is needed.
     */
    private class ChapterLoader extends AsyncTask<Context, Void, Integer> {

        private List<Chapter> loaded;

        @Override
        protected Integer doInBackground(Context... paramS) {
            List<Chapter> chapters = getChapterList();
            if (chapters != null) {
                // Works on its own copy, so removing entries never changes the list that the
                // adapter or BookManager holds.
                chapters = new ArrayList<Chapter>(chapters);
            }
            removeEmptyChapters(chapters);
            // Kept private to the task until onPostExecute, so the adapter's list is swapped only
            // on the UI thread.
            loaded = chapters;
            ChapterState[] chapterStates = BookDataStore.getChapterStates(context,
                    AccountManager.getInstance().getAccount(), bookId);
            // Nested match: for each chapter, the first state with the same chapterId is used and
            // the search stops.
            if (chapterStates != null && chapters != null) {
                for (int i = 0; i < chapters.size(); i++) {
                    Chapter chapter = chapters.get(i);
                    for (int j = 0; j < chapterStates.length; j++) {
                        if (chapter.id
                                .equals(chapterStates[j].chapterId)) {
                            chapter.buyState = chapterStates[j].buyState;
                            chapter.syncState = chapterStates[j].syncState;
                            break;
                        }
                    }
                }
            }
            // Computed only on the first load; after that needScrollToChapter is false and the
            // result is -1.
            if (chapters != null && chapters.size() > 0 &&
                    needScrollToChapter) {
                for (int i = 0; i < chapters.size(); i++) {
                    Chapter chapter = chapters.get(i);
                    if (chapterId != null
                            && chapterId.equals(chapter.id)) {
                        // Leaves three rows above the current chapter. Index 10 gives position 7,
                        // and indices 0 to 3 give 0.
                        return i > 3 ? i - 3 : 0;
                    }
                }
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // If the user has switched tabs meanwhile, the loaded list is dropped; returning to
            // this tab starts a new loader.
            if (tabType != 0) {
                return;
            }
            chapters = loaded;
            // Cleared even when the chapter was not found, so the scroll is attempted only once.
            needScrollToChapter = false;
            if (chapterAdapter != null) {
                chapterAdapter.notifyDataSetChanged();
            }
            if (chapters != null && chapters.size() > 0) {
                // Both -1 and 0 leave the list where it is; only positive positions are selected.
                if (result != null && result > 0) {
                    chapterList.setSelection(result);
                }
                chapterList.setVisibility(View.VISIBLE);
                chapterEmptyView.setVisibility(View.GONE);
            } else {
                // While a sync is pending, an empty result does not yet switch to the empty view;
                // the views stay as they are.
                if (!isNeedUpdate()) {
                    chapterList.setVisibility(View.GONE);
                    chapterEmptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * When an update is pending, returns the current chapters field, which may be null. Otherwise
     * returns a new list holding BookManager's chapters, or an empty list when BookManager has
     * none.
     */
    private List<Chapter> getChapterList() {
        if (isNeedUpdate()) {
            return chapters;
        }
        List<Chapter> chapters = new ArrayList<Chapter>();
        if (BookManager.getInstance().getChapters() != null) {
            chapters.addAll(BookManager.getInstance().getChapters());
        }
        return chapters;
    }

    /**
     * Same pattern as ChapterLoader for booktags. The scroll target is computed only on the first
     * load and only when bookTagId parses as a long. A failed parse is swallowed and null is
     * returned, meaning no scroll.
     */
    private class BooktagLoader extends AsyncTask<Context, Void, Integer> {
        private Booktag[] loaded;

        @Override
        protected Integer doInBackground(Context... paramS) {
            Booktag[] booktags = BookDataStore.getBooktags(context, AccountManager
                    .getInstance().getAccount(), bookId);
            loaded = booktags;
            if (booktags != null && booktags.length > 0 && needScrollToBooktag
                    && bookTagId != null) {
                try {
                    long id = Long.parseLong(bookTagId);
                    for (int i = 0; i < booktags.length; i++) {
                        if (id == booktags[i].id) {
                            // Same three-row offset as for chapters; a booktag at index 5 gives
                            // position 2.
                            return i > 3 ? i - 3 : 0;
                        }
                    }
                } catch (Exception e) {

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Results are dropped when the user has left the booktag tab.
            if (tabType != 1) {
                return;
            }
            booktags = loaded;
            needScrollToBooktag = false;
            if (booktagAdapter != null) {
                booktagAdapter.notifyDataSetChanged();
            }
            if (booktags != null && booktags.length != 0) {
                if (result != null && result > 0) {
                    booktagList.setSelection(result);
                }
                booktagEmptyView.setVisibility(View.GONE);
                booktagList.setVisibility(View.VISIBLE);
            } else {
                booktagEmptyView.setVisibility(View.VISIBLE);
                booktagList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike the other loaders, this writes the bookmarks field directly from the worker thread
     * and computes no scroll position.
     */
    private class BookmarkLoader extends AsyncTask<Context, Void, Void> {
        @Override
        protected Void doInBackground(Context... paramS) {
            bookmarks = BookDataStore.getBookmarks(context,
                    AccountManager.getInstance().getAccount(), bookId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The field is already updated here; only the view refresh is skipped when another tab
            // is showing.
            if (tabType != 2) {
                return;
            }
            if (bookmarkAdapter != null) {
                bookmarkAdapter.notifyDataSetChanged();
            }
            if (bookmarks != null && bookmarks.length != 0) {
                bookmarkEmptyView.setVisibility(View.GONE);
                bookmarkList.setVisibility(View.VISIBLE);
            } else {
                bookmarkEmptyView.setVisibility(View.VISIBLE);
                bookmarkList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows chapters indented by level and coloured by state; reads the chapters field on every
     * call.
     */
    private class ChapterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return chapters == null ? 0 : chapters.size();
        }

        @Override
        public Object getItem(int position) {
            return chapters == null ? null : chapters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions outside the list, or a null list, give no row.
            if (chapters == null || position < 0 || position >= this.getCount()) {
                return null;
            }
            View rview = convertView;
            if (rview == null) {
                LayoutInflater i = getLayoutInflater();
                rview = i.inflate(R.layout.book_toc_item, parent, false);
            }
            Chapter chapter = chapters.get(position);
                // Each level adds four leading spaces; a level-2 chapter titled "Intro" shows as
                // eight spaces followed by "Intro".
                String spaces = chapter.title;
                for (int index = 0; index < chapter.level; index++) {
                    spaces = "    " + spaces;
                }
                TextView titleView = (TextView) rview.findViewById(R.id.toc_item_title);
                titleView.setText(spaces);
            ImageView memberView = (ImageView) rview.findViewById(R.id.toc_item_member);
            // Local books always use the plain colour and never show the member icon.
            if (subscribe.isLocalBook()) {
                titleView
                        .setTextColor(SkinManager
                                .getInstance(context)
                                .getColor(
                                        R.color.book_content_textcolor));
                memberView.setVisibility(View.GONE);
            } else {
                // The current chapter is always highlighted, ahead of any VIP check.
                if (chapterId != null
                        && chapterId
                                .equals(chapter.id)) {
                    titleView
                            .setTextColor(SkinManager
                                    .getInstance(
                                            context)
                                    .getColor(
                                            R.color.book_content_textcolor_select));
                } else if (subscribe.getBookVip() == 0
                        || chapter.vipType == 0
                        || chapter.vipType == 1
                        && chapter.buyState == 2
                        || (bookRecord != null && bookRecord.payState == 1)) {
                    titleView
                            .setTextColor(SkinManager
                                    .getInstance(
                                            context)
                                    .getColor(
                                            R.color.book_content_textcolor));
                } else {
                    titleView
                            .setTextColor(SkinManager
                                    .getInstance(
                                            context)
                                    .getColor(
                                            R.color.book_content_textcolor_vip));
                }
                // The member icon shows only for vipType 1 chapters in a book whose VIP value is
                // non-zero. Both branches set visibility because rows are recycled.
                if (chapter.vipType == 1
                        && subscribe.getBookVip() != 0) {
                    memberView
                            .setVisibility(View.VISIBLE);
                } else {
                    memberView
                            .setVisibility(View.GONE);
                }
            }
            return rview;
        }
    }

    /**
     * Shows each booktag's reading position, time, quoted content and optional note.
     */
    private class BooktagAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return booktags == null ? 0 : booktags.length;
        }

        @Override
        public Object getItem(int position) {
            return booktags == null ? null : booktags[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rview = convertView;
            if (rview == null) {
                LayoutInflater i = getLayoutInflater();
                rview = i.inflate(R.layout.book_toc_booktag_item, parent, false);
            }
            // getView is only asked for positions below getCount, which is 0 while booktags is
            // null.
            Booktag booktag = booktags[position];
            TextView progressText = (TextView) rview
                    .findViewById(R.id.booktag_progress);
            // getProgress returns a fraction that is shown as a percentage with two decimals; 0.5
            // becomes "50.00%".
            progressText.setText(String.format("%.2f%%",
                    BookManager.getInstance().getProgress(
                                    booktag.chapterIndex,
                            booktag.chapterId,
                                    booktag.chapterPercent) * 100));
            TextView timeText = (TextView) rview
                    .findViewById(R.id.booktag_time);
            // booktag.time is treated as milliseconds since the epoch.
            timeText.setText(DateFormatter.format(context,
                    new Date(booktag.time)));
            TextView contentText = (TextView) rview
                    .findViewById(R.id.booktag_content);
            contentText.setText(booktag.content);
            TextView noteText = (TextView) rview.findViewById(R.id.booktag_note);
            // The note's parent layout is shown or hidden in both branches, because a recycled row
            // may still carry the previous row's state.
            if (booktag.note != null && booktag.note.length() > 0) {
                RelativeLayout layout= (RelativeLayout) noteText.getParent();
                layout.setVisibility(View.VISIBLE);
                noteText.setText(booktag.note);
            } else {
                RelativeLayout layout= (RelativeLayout) noteText.getParent();
                layout.setVisibility(View.GONE);
            }
            return rview;
        }
    }

    /**
     * Like BooktagAdapter but without a note: progress, time and content for each bookmark.
     */
    private class BookmarkAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return bookmarks == null ? 0 : bookmarks.length;
        }

        @Override
        public Object getItem(int position) {
            return bookmarks == null ? null : bookmarks[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rview = convertView;
            if (rview == null) {
                LayoutInflater i = getLayoutInflater();
                rview = i.inflate(R.layout.book_toc_bookmark_item, parent, false);
            }
            Bookmark mark = bookmarks[position];
            TextView progressText = (TextView) rview
                    .findViewById(R.id.bookmark_progress);
            progressText.setText(String.format(
                    "%.2f%%",
                    BookManager.getInstance().getProgress(
                                    mark.chapterIndex,
                            mark.chapterId,
                                    mark.chapterPercent) * 100));
            TextView timeText = (TextView) rview
                    .findViewById(R.id.bookmark_time);
            timeText.setText(DateFormatter.format(context,
                    new Date(mark.time)));
            TextView contentText = (TextView) rview
                    .findViewById(R.id.bookmark_content);
            contentText.setText(mark.content);
            return rview;
        }
    }

    /**
     * Holds a booktag or bookmark while the confirmation dialog is open. It opens the item only
     * for dialog type 27 and the positive button; any other result drops the item.
     */
    class PendingAction implements ConfirmDialog.ActionCallback {

        Object pendingItem;

        public PendingAction(Object item) {
            this.pendingItem = item;
        }

        @Override
        public void onResult(int id, int dialogType, boolean checked) {
            if (dialogType == 27) {
                if (id == DialogInterface.BUTTON_POSITIVE) {
                    openItem(pendingItem);
                }
            }
        }
    }

    /**
     * Routes the tap by the current tab. Positions past the end of the list and null entries are
     * ignored. Booktags and bookmarks in state "unprocessed" first show confirmation dialog 27,
     * and are opened through PendingAction if the user confirms.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        switch (tabType) {
            case 0:
                if (chapters != null) {
                    if (position < chapters.size()) {
                Chapter chapter = chapters.get(position);
                        openItem(chapter);
                    }
                }
                break;
            case 1:
                if (booktags != null) {
                    if (position < booktags.length) {
                        Booktag tag = booktags[position];
                        if (tag == null) {
                            return;
                        }
                        if ("unprocessed".equals(tag.state)) {
                            DialogHelper.show(context,
                                    27,
                                    new PendingAction(tag));
                        } else {
                            openItem(tag);
                        }
                    }
                }
                break;
            case 2:
                if (bookmarks != null) {
                    if (position < bookmarks.length) {
                        Bookmark bookmark = bookmarks[position];
                        if (bookmark == null) {
                            return;
                        }
                        if ("unprocessed".equals(bookmark.state)) {
                            DialogHelper.show(context,
                                    27,
                                    new PendingAction(bookmark));
                        } else {
                            openItem(bookmark);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Sends the reader to the tapped entry and finishes this activity. The intent is built from
     * the launch intent, so launch extras that are not overwritten here are passed along too. The
     * "type" extra is "toc", "booktag" or "bookmark", plus chapter id, chapter index, tab and (for
     * booktags and bookmarks) paragraph and word.
     */
    private void openItem(Object item) {
        if (item == null) {
            return;
        }
        Intent srcIntent = getIntent();
        Intent destIntent = srcIntent;
        if (destIntent == null) {
            destIntent = new Intent();
        }
        if (item instanceof Chapter) {
            Chapter chapter = (Chapter) item;
            String toChapterId = chapter.id;
            destIntent.putExtra("type", "toc");
            destIntent.putExtra("chapterid", toChapterId);
            destIntent.putExtra("chapterindex", chapter.index);
            destIntent.putExtra("tabtype", tabType);
            // Records statistic event 4106 with the book id and the chapter name.
            PrisStatistic.trackEvent(4106, BookManager.getInstance().getBookId(), BookManager.getInstance().getChapterName(chapter
                    .id));
        } else if (item instanceof Booktag) {
            Booktag booktag = (Booktag) item;
            destIntent.putExtra("type", "booktag");
            destIntent.putExtra("chapterid", booktag.chapterId);
            destIntent.putExtra("chapterindex", booktag.chapterIndex);
            destIntent.putExtra("paragraph", booktag.paragraph);
            destIntent.putExtra("word", booktag.word);
            destIntent.putExtra("tabtype", tabType);
            // For an unprocessed booktag, BookManager keeps the booktag and "type" is overwritten
            // to "unprocessed", replacing "booktag".
            if ("unprocessed".equals(booktag.state)) {
                BookManager.getInstance().setPendingBooktag(booktag);
                destIntent.putExtra("type", "unprocessed");
            }
        } else if (item instanceof Bookmark) {
            Bookmark bookmark = (Bookmark) item;
            destIntent.putExtra("type", "bookmark");
            destIntent.putExtra("chapterid", bookmark.chapterId);
            destIntent.putExtra("chapterindex", bookmark.chapterIndex);
            destIntent.putExtra("paragraph", bookmark.paragraph);
            destIntent.putExtra("word", bookmark.word);
            destIntent.putExtra("tabtype", tabType);
            if ("unprocessed".equals(bookmark.state)) {
                BookManager.getInstance().setPendingBookmark(bookmark);
                destIntent.putExtra("type", "unprocessed");
            }
        }
        // The reader receives the book through the same key that this activity reads in onCreate.
        destIntent.putExtra(EXTRA_SUBSCRIBE, subscribe);
        MimeType bookMime = MimeType.parse(subscribe
                .getBookMime());
        MimeType bookSubMime = MimeType.parse(subscribe
                .getBookSubMime());
        String bookOpenMode = BookOpenMode.NORMAL;
        // Magazines switch to the MAGAZINE mime. The local-book branch below re-parses the stored
        // mimes, so a local magazine keeps its own mime and opens in LOCAL mode.
        if (subscribe.isMagazine()) {
            bookMime = MimeType.MAGAZINE;
        }
        if (subscribe.isLocalBook()) {
            bookOpenMode = BookOpenMode.LOCAL;
            bookMime = MimeType.parse(subscribe
                    .getBookMime());
            bookSubMime = MimeType.parse(subscribe
                    .getBookSubMime());
        }
        ReaderLauncher.getInstance().open(this, bookMime, bookSubMime,
                bookOpenMode, destIntent);
        finish();
        overridePendingTransition(R.anim.book_shalf_slide_in_from_left,
                R.anim.book_shalf_slide_out_to_right);
    }

    /**
     * Builds the offline-progress dialog. dialogView is kept so updateProgress can find the
     * progress bar. The positive button, labelled cancel, looks up this book's offline task id and
     * cancels that task.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_OFFLINE_PROGRESS:
                dialogView = getLayoutInflater().inflate(
                        R.layout.book_toc_progress, null);
                String messageStr = this.getResources().getString(
                        R.string.offline_downloading_prompt);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setView(dialogView).setMessage(messageStr)
                        .setPositiveButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di,
                                            int which) {
                                        int taskId = ArticleManager.getInstance().getTaskId(
                                                                        subscribe
                                                        .getId());
                                        ArticleManager.getInstance().cancelTask(
                                                        taskId);
                                    }
                                });
                progressDialog = builder.create();
                // The window feature is requested before the dialog is shown.
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                return progressDialog;
        }
        return null;
    }

    private void showProgressDialog() {
        showDialog(DIALOG_OFFLINE_PROGRESS);
    }

    /**
     * The boolean parameter shadows the field, so the book is reached through this.subscribe. true
     * updates the subscription (op 304) and false only checks it (op 1602). BookManager is marked
     * as not loaded before either runs.
     */
    private void syncSubscribe(boolean subscribe) {
        showProgressDialog();
        BookManager.getInstance().setLoaded(false);
        if (subscribe) {
            doSyncOperation(304,
                    null,
                    null, this.subscribe);
        } else {
            doSyncOperation(1602, null, null,
                    this.subscribe);
        }
    }

    /**
     * Runs one ArticleManager operation chosen by op code, reading whichever parameter that op
     * needs. An unknown op returns 0 and records nothing; every other op appends its error code to
     * resultCodes.
     */
    private int doSyncOperation(int op, Object param1, Object param2,
            Object param3) {
        int errCode = 0;
        switch (op) {
            case 302:
                errCode = ArticleManager.getInstance()
                        .updateItem((ATOMEntry) param1,
                                2);
                break;
            case 304:
                errCode = ArticleManager.getInstance()
                        .updateSubscribe((Subscribe) param3,
                                2);
                break;
            case 1602:
                // Chooses the check from param3's runtime type. If param3 is neither type, errCode
                // stays 0 and is still recorded.
                if (param3 instanceof Subscribe) {
                    errCode = ArticleManager.getInstance()
                            .checkSubscribe((Subscribe) param3);
                } else if (param3 instanceof ATOMEntry) {
                    errCode = ArticleManager.getInstance()
                            .checkItem((ATOMEntry) param3);
                }
                break;
            case 1615:
                errCode = ArticleManager.getInstance()
                        .downloadItem((ATOMEntry) param3);
                break;
            default:
                return 0;
        }
        this.resultCodes.add(errCode);
        return errCode;
    }

    Dialog progressDialog;

    /**
     * Reloads the current tab when a social event's data is this book's id; data of any other type
     * or value is ignored.
     */
    SocialCallback socialListener = new SocialCallback() {
        @Override
        public void onEvent(int miMessage, Object miMsgData) {
            if (miMsgData != null && miMsgData instanceof String
                    && bookId.equals((String)miMsgData)) {
                loadCurrentTab();
            }
        }
    };

    /**
     * Expects messages of the form "id|progress". A message such as "abc|40" gives progress 40 and
     * only reaches the dialog when "abc" is this book's id. A message with a missing part or a
     * non-numeric progress throws and is ignored. The update is posted with runOnUiThread so the
     * bar is only changed on the UI thread.
     */
    OfflineListener offlineListener = new OfflineListener() {
        @Override
        public int onStatusChanged(int mode, Object proMsg) {
            if (proMsg != null && (proMsg instanceof String)) {
                try {
                    final String[] tmps = ((String) proMsg).split("\\|");
                    final int progress = Integer.parseInt(tmps[1]);
                    if (tmps[0].equals(subscribe.getId())) {
                        BookTocActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateProgress(progress);
                            }
                        });
                    }
                } catch (Exception e) {

                }
            }
            return 0;
        }
    };
    View dialogView;

    /**
     * Does nothing until the dialog has been created. A progress of 0 or less hides the bar but
     * still sets its value.
     */
    private void updateProgress(int progress) {
        if (dialogView != null) {
            ProgressBar bar = (ProgressBar) dialogView
                    .findViewById(R.id.progress_bar);
            if (progress > 0) {
                bar.setVisibility(View.VISIBLE);
            } else {
                bar.setVisibility(View.INVISIBLE);
            }
            bar.setProgress(progress);
        }
    }

    /**
     * Removes chapters whose title is null or empty, in place. Stepping i back checks the element
     * that moved into the freed slot: titles ["A", "", "", "B"] become ["A", "B"].
     */
    private void removeEmptyChapters(List<Chapter> chapters) {
        if (chapters != null && chapters.size() > 0) {
            for (int i = 0; i < chapters.size(); i++) {
                Chapter chapter = chapters.get(i);
                if (chapter.title == null
                        || chapter.title.length() == 0) {
                    chapters.remove(chapter);
                    i--;
                }
            }
        }
    }

    /**
     * Maps the checked radio id to tabType and always reloads. An unknown id keeps the previous
     * tabType but still reloads that tab.
     */
    @Override
    public void onCheckedChanged(NeteaseRadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.catchpter:
                tabType = 0;
                break;
            case R.id.booktag:
                tabType = 1;
                break;
            case R.id.bookmark:
                tabType = 2;
                break;
        }
        loadCurrentTab();
    }

    /**
     * The inverse of onCheckedChanged; tab types other than 0, 1 and 2 give 0.
     */
    private int getRadioId(int tabType) {
        int id = 0;
        switch (tabType) {

            case 0:
                id = R.id.catchpter;
                break;
            case 1:
                id = R.id.booktag;
                break;
            case 2:
                id = R.id.bookmark;
                break;
        }
        return id;
    }

}
