/*
 * Slide-in panel for a reading screen that lists a book's table of contents, its notes (tags) and
 * its bookmarks on three radio tabs, and turns a tap on a row into a jump request sent to an
 * IJumpActionListener. The host calls setBookEntity, and usually setReadingPosition and
 * setJumpActionListener, before show, because tab loading reads bookEntity and bookState. Each tab
 * change runs loadCurrentTab, which starts an AsyncTask on the shared thread pool to read that
 * tab's data into a field of this view. The task's onPostExecute hands the data to the tab's
 * adapter only if the same tab is still selected. close hides the panel, with or without the slide
 * and fade animations, and resets initialLoad so the next contents load scrolls back to the
 * current chapter.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.TimeUtil;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.book.model.BookBaoYue;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.BookState;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.task.MainGridUtil;
import com.netease.readbook.model.BookEntity;
import com.netease.service.pris.PRISService;
import com.netease.util.ImageUtilNew;

import imageloader.core.loader.LoadCompleteCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The view is its own click, list-item and tab-change listener: onClick dispatches on the clicked
 * view's id, onItemClick on currentTab and onCheckedChanged on the checked button id.
 */
public class BookTocNewView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
        NeteaseRadioGroup.OnCheckedChangeListener {

    /**
     * View ids of the three tab buttons; onCheckedChanged maps each id to a TAB_INDEX_ value and
     * tabIndexToId maps it back.
     */
    private static final int TAB_ID_TOC = R.id.bt_toc;

    private static final int TAB_ID_TAG = R.id.bt_tag;

    private static final int TAB_ID_MARK = R.id.bt_mark;

    /**
     * Tab indexes stored in currentTab; because currentTab starts at the contents index, a fresh
     * view opens on the contents tab.
     */
    private static final int TAB_INDEX_TOC = 0;

    private static final int TAB_INDEX_TAG = 1;

    private static final int TAB_INDEX_MARK = 2;

    /**
     * Callbacks from the panel to the reader that hosts it. Each call here is guarded by a null
     * check on jumpListener, so the panel still works without one, but it then requests no jumps
     * and shows no note counts.
     */
    public static interface IJumpActionListener {

        /**
         * Called for tag and bookmark rows with the stored start position; isTag is true for tags
         * and false for bookmarks.
         */
        void onPositionJump(String chapterId, int chapterIndex, int paragraphIndex, int wordIndex, boolean isTag);

        /**
         * Called for contents rows; the first argument receives the chapter id, and the NavPoint
         * itself is passed along with its index.
         */
        void onChapterJump(String url, int chapter, NavPoint navPoint);

        /**
         * Queried for each drawn contents row that shows no lock icon while page numbers are not
         * hidden; a result above zero is shown as a badge on the row.
         */
        int getChapterNoteCount(String chapterId);

        /**
         * close calls onCloseStart before hiding begins and onCloseEnd right after hiding has been
         * started, so with animation onCloseEnd arrives while the slide-out is still playing.
         */
        void onCloseStart();

        void onCloseEnd();

        void onBookInfoClick();

        /**
         * Called only for items whose action (tags) or note (bookmarks) equals "unprocessed",
         * after BookModel.markUnprocessed has been called on them.
         */
        void onTagAction(BookTag tag);

        void onMarkAction(BookMark mark);

    }

    private Context context;

    private String bookId;

    private BookEntity bookEntity;

    private BookState bookState;

    private FlingRelativeLayout mainView;

    /**
     * Index of the selected tab; close does not reset it, so show reopens the tab the user last
     * had.
     */
    private int currentTab = TAB_INDEX_TOC;

    private TextView titleView;

    private TextView authorView;

    private NeteaseRadioButton tocRadioButton;

    private NeteaseRadioButton markRadioButton;

    private NeteaseRadioButton tagRadioButton;

    /**
     * Bookmarks as last read by LoadMarksDataTask. The task writes this on a worker thread, and it
     * is read on the main thread by onMarksLoaded and by onItemClick, whose range checks use this
     * array rather than the adapter's copy.
     */
    private BookMark[] marks;

    /**
     * Contents in book order, with empty-title entries removed; the chapter count label is built
     * from its size.
     */
    private List<NavPoint> chapters;

    /**
     * The same entries rebuilt by loadToc for the descending order: siblings are reversed at every
     * level, but each parent still comes before its children.
     */
    private List<NavPoint> treeOrderedChapters;

    /**
     * Tags as last read by LoadTagsDataTask; onItemClick and the export button both read this
     * field.
     */
    private BookTag[] tags;

    private ListTocAdapter tocAdapter;

    private ListTagAdapter tagAdapter;

    private ListMarkAdapter markAdapter;

    private ListView markList;

    private ListView tagList;

    private ListView tocList;

    private NeteaseRadioGroup radioGroup;

    private LinearLayout markLayout;

    private LinearLayout tocLayout;

    private LinearLayout tagLayout;

    private View tocView;

    private View rightView;

    private View noTocView;

    private View noTagView;

    private View noMarkView;

    private TextView noTocText;

    private TextView noTagText;

    private TextView noMarkText;

    private TextView noTagDescText;

    private TextView noMarkDescText;

    private ImageView noTagImage;

    private ImageView noMarkImage;

    private View tagContainer;

    private TextView exportButton;

    /**
     * While true, the contents load looks up currentHref to pick a row to scroll to. It is set
     * false once a result reaches the contents tab and set back to true by close.
     */
    private boolean initialLoad = true;

    /**
     * Allows a single scroll towards targetTagId; cleared the first time tag results reach the tag
     * tab.
     */
    private boolean needToSelectTag = true;

    /**
     * Chapter id of the reading position. It drives the highlighted row and the initial scroll,
     * and each successful jump overwrites it.
     */
    private String currentHref;

    /**
     * Parsed as a long by LoadTagsDataTask to find the tag row to scroll to.
     */
    private String targetTagId;

    private IJumpActionListener jumpListener;

    private View bottomView;

    private View tocSortView;

    private TextView tocCountText;

    private LinearLayout tocSortLayout;

    private TextView tocSortLabelText;

    private ImageView tocSortImage;

    /**
     * True from the start of a show fade-in or of a hide slide until its last animation ends;
     * close uses the immediate hide while it is set.
     */
    private boolean isAnimRunning = false;

    /**
     * Built once by initAnimations and shared by every show and hide; their listeners are replaced
     * on each use.
     */
    private TranslateAnimation mDownAnimation;

    private TranslateAnimation mUpAnimation;

    private AlphaAnimation mFadeInAnimation;

    private AlphaAnimation mFadeOutAnimation;

    /**
     * Set in loadCurrentTab when the matching subscription or free-read record exists and has not
     * expired; while any of the three is true, no contents row shows the lock icon. This class
     * only ever sets them to true.
     */
    private boolean baoYueLockA = false;

    private boolean baoYueLockB = false;

    private boolean baoYueLockC = false;

    /**
     * Set by setReadingPosition; hidePageNumber suppresses the note-count badge on contents rows.
     */
    private boolean hidePageNumber;

    /**
     * Also set by setReadingPosition; while true, a level-0 entry directly followed by a level-1
     * entry is drawn as a non-clickable header row.
     */
    private boolean groupChapters;

    /**
     * Taken in show; close reports the close time minus this value as the open duration in
     * milliseconds.
     */
    private long openTimeMillis;

    /**
     * False shows chapters in book order and true shows treeOrderedChapters. The sort control
     * toggles it, and it survives close, so the order is kept between openings.
     */
    private boolean mSortDescending = false;

    private UrlImageView bookCoverView;

    private FrameLayout bookDefaultCoverLayout;

    private TextView bookDefaultCoverTitleText;

    /**
     * Created lazily by the export button; dismissExportTools releases it and drops the reference,
     * and close calls that.
     */
    private NoteExportTools noteExportTools;

    /**
     * Both constructors inflate and bind the layout first and build the animations second;
     * initiate also applies the skin, so each view it looks up must exist in book_new_toc.
     */
    public BookTocNewView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        initiate();

        initAnimations();
    }

    public BookTocNewView(Context context) {
        super(context);

        this.context = context;

        initiate();

        initAnimations();
    }

    /**
     * mDownAnimation moves the panel from one parent width to the left into its resting place, and
     * mUpAnimation moves it from its place to one parent width to the left. Both take 300 ms and
     * have no vertical movement, while the fades on the dimmed right-hand area take 50 ms.
     */
    private void initAnimations() {
        mDownAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        mDownAnimation.setDuration(300);

        mUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 0);
        mUpAnimation.setDuration(300);

        mFadeInAnimation = new AlphaAnimation(0.0f, 1.00f);
        mFadeInAnimation.setDuration(50);

        mFadeOutAnimation = new AlphaAnimation(1.00f, 0.0f);
        mFadeOutAnimation.setDuration(50);
    }

    /**
     * Re-checks the remembered tab, then fades in the dimmed area and slides the main panel in.
     * rightView is enabled only when the fade-in ends, so after a previous hide has disabled it, a
     * tap during the fade cannot close the panel again.
     */
    public void show() {
        radioGroup.checkById(tabIndexToId(currentTab));

        mFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                isAnimRunning = true;
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                rightView.setEnabled(true);
                isAnimRunning = false;
            }
        });
        // Start of the open period that close reports.
        openTimeMillis = System.currentTimeMillis();

        setVisibility(View.VISIBLE);

        rightView.setVisibility(View.VISIBLE);
        rightView.startAnimation(mFadeInAnimation);

        mainView.setVisibility(View.VISIBLE);
        mainView.startAnimation(mDownAnimation);

        MAStatistic.trackPoint("f1-64", new String[] {
                BookModel.getInstance().getBookId(),
                BookModel.getInstance().isLocalBook() ? "1" : "0"
        });
    }

    /**
     * Hides everything in one step and disables rightView, so the dimmed area takes no taps until
     * the next show has finished its fade-in.
     */
    private void hideImmediately() {
        mainView.setVisibility(View.GONE);

        rightView.setEnabled(false);
        rightView.setVisibility(View.GONE);

        setVisibility(View.GONE);
    }

    /**
     * Runs a chain: mainView is set GONE and slid out. When that ends, rightView is hidden and the
     * fade-out starts, and when the fade-out ends, the whole view goes GONE and isAnimRunning is
     * cleared. rightView is disabled at the start, so it cannot start a second close during the
     * chain.
     */
    private void hideWithAnimation() {
        rightView.setEnabled(false);
        mUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                isAnimRunning = true;
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                rightView.setVisibility(View.GONE);
                rightView.startAnimation(mFadeOutAnimation);
            }
        });

        mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                isAnimRunning = false;
                setVisibility(View.GONE);
            }
        });

        mainView.setVisibility(View.GONE);
        mainView.startAnimation(mUpAnimation);
    }

    /**
     * Inflates book_new_toc into this layout, looks up each child view once and wires the
     * listeners. The three lists share onItemClick, which decides by currentTab rather than by
     * which list was tapped.
     */
    private void initiate() {
        LayoutInflater flater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout root = (RelativeLayout) flater.inflate(
                com.netease.pris.R.layout.book_new_toc, null);
        this.addView(root, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        mainView = (FlingRelativeLayout) findViewById(R.id.main_layout);
        mainView.setLeftDirectionListener(new FlingRelativeLayout.IRelativeLeftDirectionListener() {

            // A leftward fling on the main panel closes it with animation, the same as a tap on
            // the dimmed area.
            @Override
            public void onLeftDirection() {
                close(true);
            }
        });

        tocView = findViewById(R.id.tocView);
        tocView.setOnClickListener(this);

        rightView = findViewById(R.id.right);
        rightView.setOnClickListener(this);

        bookCoverView = (UrlImageView) findViewById(R.id.iv_book_cover);
        bookDefaultCoverLayout = (FrameLayout) findViewById(R.id.fl_book_default_cover);
        bookDefaultCoverTitleText = (TextView) findViewById(R.id.textView_cover_book_name);

        titleView = (TextView) findViewById(R.id.tv_book_title);
        authorView = (TextView) findViewById(R.id.tv_book_author);

        bottomView = findViewById(R.id.view_bottom_gap_line);

        tocSortView = findViewById(R.id.toc_sort);
        tocCountText = (TextView) tocSortView.findViewById(R.id.text_count);
        tocSortLayout = (LinearLayout) tocSortView.findViewById(R.id.sort_layout);
        tocSortLabelText = (TextView) tocSortView.findViewById(R.id.sort_text);
        tocSortImage = (ImageView) tocSortView.findViewById(R.id.sort_image);
        tocSortLayout.setOnClickListener(this);

        tocRadioButton = (NeteaseRadioButton) findViewById(R.id.bt_toc);
        markRadioButton = (NeteaseRadioButton) findViewById(R.id.bt_mark);
        tagRadioButton = (NeteaseRadioButton) findViewById(R.id.bt_tag);

        tocLayout = (LinearLayout) findViewById(R.id.ll_toc);
        tocList = (ListView) findViewById(R.id.list_toc);

        LinearLayout bookInfoLayout = (LinearLayout) findViewById(R.id.ll_book_info);
        bookInfoLayout.setOnClickListener(this);

        markLayout = (LinearLayout) findViewById(R.id.ll_mark);
        markList = (ListView) findViewById(R.id.list_mark);

        tagLayout = (LinearLayout) findViewById(R.id.ll_tag);
        tagContainer = findViewById(R.id.linearLayout_tag);
        tagList = (ListView) tagContainer.findViewById(R.id.list_tag);
        exportButton = (TextView) tagContainer.findViewById(R.id.text_export_tag);
        // The same dimension is used for left and right padding, so the export label sits centred
        // with equal space on both sides.
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.book_toc_export_notes_btn_paddingLeft);
        exportButton.setPadding(paddingLeft, 0, paddingLeft, 0);
        exportButton.setOnClickListener(this);

        tocList.setOnItemClickListener(this);
        tagList.setOnItemClickListener(this);
        markList.setOnItemClickListener(this);

        noTocView = findViewById(R.id.no_toc);
        noTagView = findViewById(R.id.no_tag);
        noMarkView = findViewById(R.id.no_mark);

        radioGroup = (NeteaseRadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);

        noTocText = (TextView) findViewById(R.id.text_no_toc);
        noTagImage = (ImageView) findViewById(R.id.no_tag_img);
        noTagDescText = (TextView) findViewById(R.id.text_no_tag_desc);
        noTagText = (TextView) findViewById(R.id.text_no_tag);
        noMarkImage = (ImageView) findViewById(R.id.no_mark_img);
        noMarkDescText = (TextView) findViewById(R.id.text_no_mark_desc);
        noMarkText = (TextView) findViewById(R.id.text_no_mark);

        applySkin();
    }

    /**
     * An empty or null href falls back to the chapter id saved in bookState. bookState exists only
     * after setBookEntity, so that call comes first; if bookState is still null, the empty href is
     * stored as given.
     */
    public void setReadingPosition(String href, boolean group, boolean hidePage) {
        if (TextUtils.isEmpty(href) && bookState != null) {
            currentHref = bookState.chapterId;
        } else {
            currentHref = href;
        }
        groupChapters = group;
        hidePageNumber = hidePage;
    }

    /**
     * Redraws the visible contents rows and reapplies the panel skin without reloading any data.
     */
    public void refreshList(boolean needQuery) {
        if (tocList != null) {
            tocList.invalidateViews();
            applySkin();
        }
    }

    /**
     * Pulls colours and drawables for the fixed parts of the panel from SkinManager. List rows
     * take theirs in getView, so after a skin change the visible rows need a redraw as well, which
     * refreshList does for the contents list.
     */
    private void applySkin() {
        mainView.setBackgroundColor(SkinManager.getInstance(context).getColor(R.color.color_ffffff));

        Drawable exportDrawable = SkinManager.getInstance(context).getDrawable2(R.drawable.list_ic_export);
        exportButton.setCompoundDrawablesWithIntrinsicBounds(exportDrawable, null, null, null);
        exportButton.setTextColor(getResources().getColor(R.color.book_toc_notes_export_btn_color));
        exportButton.setBackgroundDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.book_toc_export_btn_bg));

        tocRadioButton
                .setTextColor(SkinManager.getInstance(context).getColorStateList(R.color.book_toc_tab_text_selector));
        markRadioButton
                .setTextColor(SkinManager.getInstance(context).getColorStateList(R.color.book_toc_tab_text_selector));
        tagRadioButton
                .setTextColor(SkinManager.getInstance(context).getColorStateList(R.color.book_toc_tab_text_selector));

        tagList.setSelector(SkinManager.getInstance(context).getDrawable2(R.drawable.list_background_selector_toc));
        markList.setSelector(SkinManager.getInstance(context).getDrawable2(R.drawable.list_background_selector_toc));

        noTagImage.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.book_catalog_notes_empty));
        noMarkImage.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.book_catalog_bookmark_empty));

        bottomView.setBackgroundColor(SkinManager.getInstance(context).getColor(R.color.color_e5e5e5));
        tocSortLayout.setBackgroundDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.book_toc_sort_bg));
        tocCountText.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_222222));
        tocSortLabelText.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_999999));
        // The arrow follows mSortDescending, so a reapplied skin keeps the arrow that matches the
        // current order.
        tocSortImage.setImageDrawable(SkinManager.getInstance(context).getDrawable2(
                mSortDescending ? R.drawable.book_toc_icon_arrow_down : R.drawable.book_toc_icon_arrow_up));

        noTocText.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_999999));
        noTagDescText.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_999999));
        noTagText.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_999999));
        noMarkDescText.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_999999));
        noMarkText.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_999999));

        titleView.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_222222));
        authorView.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_888888));
    }

    /**
     * Any index other than the three tab indexes yields 0, which matches no tab button.
     */
    private int tabIndexToId(int index) {
        int id = 0;

        switch (index) {
            case TAB_INDEX_TOC:
                id = TAB_ID_TOC;
                break;
            case TAB_INDEX_TAG:
                id = TAB_ID_TAG;
                break;
            case TAB_INDEX_MARK:
                id = TAB_ID_MARK;
        }

        return id;
    }

    public void setJumpActionListener(IJumpActionListener jumpListener) {
        this.jumpListener = jumpListener;
    }

    /**
     * bookEntity must not be null. This also reloads bookState for the current account, which
     * setReadingPosition and the lock test on contents rows read. Tab loading dereferences
     * bookEntity, so call this before show.
     */
    public void setBookEntity(BookEntity bookEntity) {
        this.bookEntity = bookEntity;

        bookId = bookEntity.getBookId();

        bookState = ManagerBook.getBookState(context, PRISService.getInstance().getAccountId(), bookId);
    }

    /**
     * Reports how long the panel was open, then hides it. Animation is used only when it is
     * requested and no show or hide animation is running; a second close during a slide-out
     * therefore takes the immediate path.
     */
    public void close(boolean animation) {
        long closeTimeMillis = System.currentTimeMillis();
        long openTime = closeTimeMillis - openTimeMillis;

        MAStatistic.trackPoint("f1-63", new String[] {
                BookModel.getInstance().getBookId(), String.valueOf(openTime)
        });

        if (jumpListener != null) {
            jumpListener.onCloseStart();
        }

        // Makes the next contents load scroll to the current chapter again.
        initialLoad = true;

        if (animation && !isAnimRunning) {
            hideWithAnimation();
        } else {
            hideImmediately();
        }

        // Export tools are released on every close, whichever hide path ran.
        dismissExportTools();

        if (jumpListener != null) {
            jumpListener.onCloseEnd();
        }
    }

    public void dismissExportTools() {
        if (noteExportTools != null) {
            noteExportTools.release();
            noteExportTools = null;
        }
    }

    /**
     * When grouping is on and the row is a group header (onItemClick passes isFirstLevel as
     * isSecondLevel), nothing happens. Otherwise the panel closes, without animation when
     * catalogState is not 100 and animated when it is. A jump is requested only if the chapter has
     * an id and an index other than -1; the panel closes even when it does not.
     */
    private void jumpToChapter(NavPoint chapter, boolean isSecondLevel) {
        if (!groupChapters || !isSecondLevel) {
            if (chapter.catalogState != 100) {
                close(false);
            } else {
                close(true);
            }

            String chapterId = chapter.chapterId;
            int chapterIndex = chapter.chapterIndex;
            if (chapterId != null && chapterIndex != -1) {
                // Stored so the same row is highlighted and selected the next time the contents
                // open.
                currentHref = chapterId;

                if (jumpListener != null) {
                    jumpListener.onChapterJump(chapterId, chapterIndex, chapter);
                }
                PrisStatistic.trackEvent(4106,
                        BookModel.getInstance().getBookId(), BookModel.getInstance().getNavBreadcrumb(chapterId));

                MAStatistic.trackPoint("f1-39", new String[] {
                        BookModel.getInstance().getBookId(), chapterId
                });
            }
        }
    }

    /**
     * Shared by tag rows, bookmark rows and the confirm dialog. The panel always closes first with
     * animation. An item whose action (tags) or note (bookmarks) is "unprocessed" is then marked
     * through BookModel and passed to the listener, and the position jump itself needs a non-empty
     * chapter id. A null item or any other type does nothing.
     */
    private void jumpToItem(Object item) {
        if (item != null) {
            if (item instanceof BookTag) {
                close(true);

                BookTag tag = (BookTag) item;

                String chapterId = tag.beginChapterId;
                int chapterIndex = tag.beginChapterIndex;
                int paragraphIndex = tag.beginParagraph;
                int wordIndex = tag.beginWord;

                // Tags flag their state in action, while bookmarks use their note field for the
                // same check below.
                if ("unprocessed".equals(tag.action)) {
                    BookModel.getInstance().markUnprocessed(tag);
                    if (jumpListener != null) {
                        jumpListener.onTagAction(tag);
                    }
                }

                if (chapterId != null && chapterId.length() > 0) {
                    currentHref = chapterId;
                    if (jumpListener != null) {
                        jumpListener.onPositionJump(chapterId, chapterIndex, paragraphIndex, wordIndex, true);
                    }
                    PrisStatistic.trackEvent(4200,
                            BookModel.getInstance().getBookId(), BookModel.getInstance().getNavBreadcrumb(chapterId));

                    MAStatistic.trackPoint("f1-41", new String[] {
                            BookModel.getInstance().getBookId(), chapterId
                    });
                }
            } else if (item instanceof BookMark) {
                close(true);

                BookMark mark = (BookMark) item;

                String chapterId = mark.chapterId;
                int chapterIndex = mark.chapterIndex;
                int paragraphIndex = mark.paragraph;
                int wordIndex = mark.word;

                // Same flag check as for tags, made on the bookmark's note field.
                if ("unprocessed".equals(mark.note)) {
                    BookModel.getInstance().markUnprocessed(mark);
                    if (jumpListener != null) {
                        jumpListener.onMarkAction(mark);
                    }
                }

                if (chapterId != null && chapterId.length() > 0) {
                    currentHref = chapterId;

                    if (jumpListener != null) {
                        jumpListener.onPositionJump(chapterId, chapterIndex, paragraphIndex, wordIndex, false);
                    }
                    PrisStatistic.trackEvent(4199,
                            BookModel.getInstance().getBookId(), BookModel.getInstance().getNavBreadcrumb(chapterId));

                    MAStatistic.trackPoint("f1-40", new String[] {
                            BookModel.getInstance().getBookId()
                    });
                }
            }
        }
    }

    /**
     * Tag and bookmark positions are checked against the arrays held by this view. An item flagged
     * "unprocessed" first opens main-grid dialog 27, whose positive button continues to jumpToItem
     * through CustomDialogListener; any other item jumps at once.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (currentTab) {
            case TAB_INDEX_TOC: {
                // In grouped contents, isFirstLevel marks a header row, and jumpToChapter ignores
                // taps on it.
                NavPoint chapter = tocAdapter.getChapter(position);
                jumpToChapter(chapter, tocAdapter.isFirstLevel(position));
                break;
            }
            case TAB_INDEX_TAG:
                if (tags != null && position < tags.length) {
                    MAStatistic.trackBookNoteItemClick();

                    BookTag tag = tags[position];
                    if (tag != null) {
                        if ("unprocessed".equals(tag.action)) {
                            MainGridUtil.showMainGridDialog(context, 27,
                                    new CustomDialogListener(tag));
                        } else {
                            jumpToItem(tag);
                        }
                    }
                }
                break;
            case TAB_INDEX_MARK:
                if (marks != null && position < marks.length) {
                    BookMark mark = marks[position];
                    if (mark != null) {
                        if ("unprocessed".equals(mark.note)) {
                            MainGridUtil.showMainGridDialog(context, 27,
                                    new CustomDialogListener(mark));
                        } else {
                            jumpToItem(mark);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Records the new tab index, reports the tab choice and reloads that tab's data on every
     * change. For the bookmark and tag tabs, the report also carries whether the book type is 0.
     */
    @Override
    public void onCheckedChanged(NeteaseRadioGroup group, int checkedId) {
        switch (checkedId) {
            case TAB_ID_TOC:
                currentTab = TAB_INDEX_TOC;
                MAStatistic.trackPoint("f1-57", new String[] {
                    BookModel.getInstance().getBookId()
                });
                break;
            case TAB_ID_MARK:
                currentTab = TAB_INDEX_MARK;
                MAStatistic.trackPoint("f1-58", new String[] {
                    BookModel.getInstance().getBookId()
                });
                PrisStatistic.trackEvent(4219,
                        BookModel.getInstance().getBookId(), bookEntity.getBookType() == 0 ? "1" : "0");
                break;
            case TAB_ID_TAG:
                currentTab = TAB_INDEX_TAG;
                MAStatistic.trackPoint("f1-59", new String[] {
                    BookModel.getInstance().getBookId()
                });
                PrisStatistic.trackEvent(4220,
                        BookModel.getInstance().getBookId(), bookEntity.getBookType() == 0 ? "1" : "0");
                break;
        }

        loadCurrentTab();
    }

    /**
     * Each case creates its adapter once, starts a fresh loader task on the shared thread pool and
     * shows only its own layout; the list contents change later, when the task posts its result.
     */
    private void loadCurrentTab() {
        switch (currentTab) {
            case TAB_INDEX_TOC:
                // Three independent checks against ManagerBook records for the current account.
                // Lock A needs only an unexpired record, while locks B and C also need a logged-in
                // user and a book for which BookModel.isCmRead is false.
                if (!TextUtils.isEmpty(bookEntity.getBaoYueId())) {
                    BookBaoYue baoYue = ManagerBook.getBookBaoYue(context, PRISService
                            .getInstance().getAccountId(), bookEntity.getBaoYueId());
                    if (baoYue != null && !baoYue.isExpired()) {
                        baoYueLockA = true;
                    }
                }
                if (!TextUtils.isEmpty(bookEntity.getBaoYueFreeId())) {
                    BookBaoYue baoYue = ManagerBook.getBookBaoYue(context, PRISService
                            .getInstance().getAccountId(), bookEntity.getBaoYueFreeId());
                    if (baoYue != null && !baoYue.isExpired() && PRISService.getInstance().isLoggedIn()
                            && !BookModel.getInstance().isCmRead()) {
                        baoYueLockB = true;
                    }
                }
                if (!TextUtils.isEmpty(bookEntity.getFreeReadId())) {
                    BookBaoYue baoYue = ManagerBook.getBookBaoYue(context, PRISService
                            .getInstance().getAccountId(), bookEntity.getFreeReadId());
                    if (baoYue != null && !baoYue.isExpired() && PRISService.getInstance().isLoggedIn()
                            && !BookModel.getInstance().isCmRead()) {
                        baoYueLockC = true;
                    }
                }

                if (tocAdapter == null) {
                    tocAdapter = new ListTocAdapter();
                    tocList.setAdapter(tocAdapter);
                }

                // A new task for each visit; its result is applied only if the contents tab is
                // still selected when it finishes.
                LoadTocDataTask tocTask = new LoadTocDataTask();
                tocTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                tocLayout.setVisibility(View.VISIBLE);
                tagLayout.setVisibility(View.GONE);
                markLayout.setVisibility(View.GONE);

                // Cover, title and author are refreshed only when the contents tab is loaded.
                loadCover();
                titleView.setText(bookEntity.getTitle());
                authorView.setText(bookEntity.getAuthor());
                break;
            case TAB_INDEX_TAG:
                if (tagAdapter == null) {
                    tagAdapter = new ListTagAdapter();
                    tagList.setAdapter(tagAdapter);
                }

                LoadTagsDataTask tagTask = new LoadTagsDataTask();
                tagTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                tagLayout.setVisibility(View.VISIBLE);
                tocLayout.setVisibility(View.GONE);
                markLayout.setVisibility(View.GONE);
                break;
            case TAB_INDEX_MARK:
                if (markAdapter == null) {
                    markAdapter = new ListMarkAdapter();
                    markList.setAdapter(markAdapter);
                }

                LoadMarksDataTask markTask = new LoadMarksDataTask();
                markTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                markLayout.setVisibility(View.VISIBLE);
                tocLayout.setVisibility(View.GONE);
                tagLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Chooses the cover source by book type. For type 2, an empty cover value shows the default
     * cover with the title, and any other value is loaded by ImageUtilNew. Every type other than
     * -1 and 2 always loads from the cover value and hides the default cover.
     */
    private void loadCover() {
        // book type -1: cover is a local file
        if (bookEntity.getBookType() == -1) {
            String bookCover = bookEntity.getCover();
            if (bookCover != null && bookCover.trim().length() > 0) {
                String coverUrl = "file://" + bookCover;
                ImageUtilNew.loadBitmap(context, coverUrl, new LoadCompleteCallback() {
                    @Override
                    public void onLoadComplete(Object bitmap) {
                        showCover((Bitmap) bitmap);
                    }

                    public void showCover(Bitmap coverBitmap) {
                        // A null bitmap is handled like a failed load: the default cover with the
                        // book title is shown instead.
                        if (coverBitmap != null) {
                            bookCoverView.setImageBitmap(coverBitmap);

                            bookDefaultCoverLayout.setVisibility(View.GONE);
                            bookDefaultCoverTitleText.setText("");
                        } else {
                            bookDefaultCoverLayout.setVisibility(View.VISIBLE);
                            bookDefaultCoverTitleText.setText(bookEntity.getTitle());
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e) {
                        bookDefaultCoverLayout.setVisibility(View.VISIBLE);

                        bookDefaultCoverTitleText.setText(bookEntity.getTitle());
                    }
                });
            } else {
                bookDefaultCoverLayout.setVisibility(View.VISIBLE);

                bookDefaultCoverTitleText.setText(bookEntity.getTitle());
            }
        } else if (bookEntity.getBookType() == 2) {

            if (TextUtils.isEmpty(bookEntity.getCover())) {
                bookDefaultCoverLayout.setVisibility(View.VISIBLE);
                bookDefaultCoverTitleText.setText(bookEntity.getTitle());
            } else {
                bookDefaultCoverLayout.setVisibility(View.GONE);
                bookDefaultCoverTitleText.setText("");

                // Clears any earlier bitmap before the new load starts.
                bookCoverView.setImageBitmap(null);
                bookCoverView.setImageNeedBackground(true);
                ImageUtilNew.loadImage(context, bookCoverView, bookEntity.getCover());
            }
        } else {
            bookDefaultCoverLayout.setVisibility(View.GONE);
            bookDefaultCoverTitleText.setText("");

            bookCoverView.setImageBitmap(null);
            bookCoverView.setImageNeedBackground(true);
            ImageUtilNew.loadImage(context, bookCoverView, bookEntity.getCover());
        }
    }

    /**
     * Builds both contents orders off the main thread and returns the row to scroll to, or -1 when
     * there is none.
     */
    private class LoadTocDataTask extends AsyncTask<Context, Void, Integer> {

        @Override
        protected Integer doInBackground(Context... params) {
            // Holding this view's monitor makes two contents loads run one after another, so their
            // writes to chapters and treeOrderedChapters do not interleave.
            synchronized (BookTocNewView.this) {
                return loadToc(params);
            }
        }

        /**
         * Each entry gets position (its index) and parentPosition (the index of its parent, or
         * -1). subSet maps a level to the position of the entry that last opened that level, and
         * revTree groups entries by parent, with each new child pushed to the front, which
         * reverses siblings.
         */
        protected Integer loadToc(Context... params) {
            int selection = -1;

            chapters = getToc();

            if (chapters != null && chapters.size() > 0) {
                removeEmptyChapters();

                HashMap<String, BookCatalog> nameToCatalog = ManagerBook.getBookCatalogMap(context,
                                        PRISService.getInstance().getAccountId(), bookId);

                NavPoint preNavPoint = null;
                NavPoint point = null;

                final int nTotalCnt = chapters.size();
                HashMap<Integer, Integer> subSet = new HashMap<Integer, Integer>();
                HashMap<Integer, List<NavPoint>> revTree = new HashMap<Integer, List<NavPoint>>();
                for (int i = 0; i < nTotalCnt; ++i) {
                    point = chapters.get(i);
                    point.position = i;

                    if (preNavPoint != null) {
                        if (point.level > preNavPoint.level) {
                            subSet.put(point.level, preNavPoint.position);
                        }
                    }
                    // Example: levels 0, 1, 1, 0 at positions 0 to 3 give parents -1, 0, 0, -1, so
                    // revTree maps -1 to [3, 0] and 0 to [2, 1].
                    if (subSet.containsKey(point.level)) {
                        point.parentPosition = subSet.get(point.level);
                    } else {
                        point.parentPosition = -1;
                    }

                    List<NavPoint> subTreeList = revTree.get(point.parentPosition);
                    if (subTreeList == null) {
                        subTreeList = new ArrayList<NavPoint>();
                        revTree.put(point.parentPosition, subTreeList);
                    }
                    subTreeList.add(0, point);

                    // Catalog data for the account is copied onto the entry; the row colour and
                    // the close animation in jumpToChapter read catalogState.
                    if (nameToCatalog != null) {
                        BookCatalog catalog = nameToCatalog.get(point.chapterId);
                        if (catalog != null) {
                            point.catalogType = catalog.type;
                            point.catalogState = catalog.progress;
                        }
                    }

                    // Index in book order; this is replaced below when the descending order is in
                    // use.
                    if (initialLoad && currentHref != null && currentHref.equals(point.chapterId)) {
                        selection = i;
                    }
                    preNavPoint = point;
                }

                treeOrderedChapters = new ArrayList<NavPoint>();
                // The walk starts at the root key -1; the first entry never has a parent, so that
                // key exists whenever there is an entry. With the example above, the result order
                // is 3, 0, 2, 1.
                appendChildren(treeOrderedChapters, revTree, -1);

                // Only on an initial load in descending order does the selection move to the
                // matching index in the tree order; chapter 1 of the example moves from index 1 to
                // index 3.
                if (initialLoad && mSortDescending && !TextUtils.isEmpty(currentHref)) {
                    final int size = treeOrderedChapters.size();
                    for (int i=0; i<size; i++) {
                        NavPoint navPoint = treeOrderedChapters.get(i);
                        if (currentHref.equals(navPoint.chapterId)) {
                            selection = i;
                            break;
                        }
                    }
                }
            }

            return selection;
        }

        /**
         * Depth-first walk: appends each child of nodeIndex in list order and recurses into that
         * child's own children right after it, so each subtree stays contiguous.
         */
        private void appendChildren(List<NavPoint> result, HashMap<Integer, List<NavPoint>> revTree, int nodeIndex) {
            List<NavPoint> childList = revTree.get(nodeIndex);
            int size = childList.size();
            for (int i=0; i<size; i++) {
                NavPoint navPoint = childList.get(i);
                result.add(navPoint);
                if (revTree.containsKey(navPoint.position)) {
                    appendChildren(result, revTree, navPoint.position);
                }
            }
        }

        /**
         * Runs on the main thread, so the list and views can be touched here.
         */
        protected void onPostExecute(Integer result) {
            onTocLoaded(result);
        }

        /**
         * The result is dropped when another tab is selected by then, which also leaves
         * initialLoad true for the next visit. A selection of 0 or -1 leaves the list where it is,
         * since row 0 is already at the top.
         */
        protected void onTocLoaded(Integer selection) {
            if (currentTab == TAB_INDEX_TOC) {
                initialLoad = false;

                if (tocAdapter != null) {
                    tocAdapter.setChapters(mSortDescending ? treeOrderedChapters : chapters);
                    tocAdapter.notifyDataSetChanged();
                }

                if (chapters != null && chapters.size() > 0) {
                    if (selection != null && selection > 0) {
                        tocList.setSelection(selection);
                    }

                    tocList.setVisibility(View.VISIBLE);
                    noTocView.setVisibility(View.GONE);

                    // The count uses the book-order list after empty titles were removed, so it
                    // counts every listed entry, headers included.
                    tocCountText.setText(context.getString(R.string.book_toc_chapter_count_text, chapters.size()));
                    tocSortView.setVisibility(View.VISIBLE);
                } else {
                    tocList.setVisibility(View.GONE);
                    noTocView.setVisibility(View.VISIBLE);

                    tocSortView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Drops entries with a null or empty title. After a removal, i steps back so that the entry
     * which slid into the same index is checked too; titles A, "", "", B become A, B.
     */
    private void removeEmptyChapters() {
        if (chapters != null && chapters.size() > 0) {
            for (int i = 0; i < chapters.size(); i++) {
                NavPoint chapter = chapters.get(i);
                if (chapter.title == null || chapter.title.length() == 0) {
                    chapters.remove(chapter);
                    i--;
                }
            }
        }
    }

    /**
     * Returns a new list, which is empty when BookModel has no nav points, so removeEmptyChapters
     * edits this copy rather than the model's list.
     */
    private List<NavPoint> getToc() {
        List<NavPoint> list = new ArrayList<NavPoint>();

        List<NavPoint> points = BookModel.getInstance().getNavPoints();
        if (points != null) {
            list.addAll(points);
        }

        return list;
    }

    /**
     * Holds its own copy of whichever order is shown, so a later load changes the rows only
     * through setChapters followed by notifyDataSetChanged.
     */
    private class ListTocAdapter extends BaseAdapter {

        private List<NavPoint> chapters;

        private static final int TYPE_CHAPTER = 0;

        private static final int TYPE_FIRST_LEVEL = 1;

        private static final int TYPE_COUNT = 2;

        /**
         * Reuses one internal list, clearing and refilling it; null empties the adapter, because
         * getCount then returns 0.
         */
        public void setChapters(List<NavPoint> aChapters) {
            if (aChapters == null) {
                chapters = null;
            } else {
                if (chapters == null) {
                    chapters = new ArrayList<NavPoint>();
                } else {
                    chapters.clear();
                }

                chapters.addAll(aChapters);
            }
        }

        @Override
        public int getCount() {
            return chapters == null ? 0 : chapters.size();
        }

        /**
         * Returns null for a negative position or a position past the end; isFirstLevel relies on
         * this when it looks one row ahead.
         */
        public NavPoint getChapter(int position) {
            if (chapters == null || position < 0 || position >= chapters.size()) {
                return null;
            }

            return chapters.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getChapter(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        /**
         * Header rows exist only while groupChapters is set; the two view types let ListView
         * recycle header rows and chapter rows separately.
         */
        @Override
        public int getItemViewType(int position) {
            int type = TYPE_CHAPTER;

            if (groupChapters && isFirstLevel(position)) {
                type = TYPE_FIRST_LEVEL;
            }

            return type;
        }

        /**
         * True only for a level-0 entry immediately followed by a level-1 entry. With levels 0, 1,
         * 0, 0 only position 0 qualifies; the last row never does, because the lookahead returns
         * null.
         */
        public boolean isFirstLevel(int position) {
            boolean isFirstLevel = false;

            NavPoint chapter = getChapter(position);
            if (chapter != null && chapter.level == 0) {
                NavPoint nextChapter = getChapter(position + 1);
                if (nextChapter != null && nextChapter.level == 1) {
                    isFirstLevel = true;
                }
            }

            return isFirstLevel;
        }

        /**
         * Returns null for a position outside the list.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (chapters != null && position >= 0 && position < getCount()) {
                int type = getItemViewType(position);
                if (type == TYPE_CHAPTER) {
                    view = getChapterView(position, convertView, parent);
                } else {
                    view = getFirstLevelView(position, convertView, parent);
                }
            }

            return view;
        }

        /**
         * Reuses convertView when given; because of the two view types, a recycled view is always
         * a chapter row here.
         */
        private View getChapterView(int position, View convertView, ViewGroup parent) {
            View target = convertView;
            if (target == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                target = inflater.inflate(R.layout.normal_book_toc_list_item, null);
            }

            ((LinearLayout)target.findViewById(R.id.ll_name_region)).setBackgroundDrawable(SkinManager.getInstance(context)
                    .getDrawable2(R.drawable.list_background_selector_toc));

            NavPoint chapter = getChapter(position);
            String chapterName = chapter.title;
            // Indents by four spaces per level: a level-2 title gets eight leading spaces.
            for (int i = 0; i < chapter.level; ++i) {
                chapterName = "    " + chapterName;
            }

            TextView nameView = (TextView) target.findViewById(R.id.name);
            nameView.setText(chapterName);

            ImageView vipView = (ImageView) target.findViewById(R.id.vip);
            vipView.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.book_catalog_ic_lock));

            TextView countView = (TextView) target.findViewById(R.id.tv_page_number);
            countView.setTextColor(SkinManager.getInstance(context).getColor(
                    R.color.book_toc_list_item_can_not_be_read));

            ImageView line = (ImageView) target.findViewById(R.id.line);

            // The divider bitmap is tiled horizontally so that it spans the full row width.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) SkinManager.getInstance(context).getDrawable2(R.drawable.book_toc_list_line);
            if (bitmapDrawable != null) {
                bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
            }
            line.setBackgroundDrawable(bitmapDrawable);
            // No divider is drawn under a row that is followed by a group header.
            if (groupChapters && isFirstLevel(position + 1)) {
                line.setVisibility(View.INVISIBLE);
            } else {
                line.setVisibility(View.VISIBLE);
            }

            // For book types -1 and 2, rows are never locked, and only the current chapter gets a
            // different colour. Other types colour by catalogState and may show the lock icon.
            if (bookEntity.getBookType() == -1
                    || bookEntity.getBookType() == 2) {
                nameView.setTextColor(SkinManager.getInstance(context).getColor(
                        R.color.color_222222));
                if (currentHref != null && currentHref.equals(chapter.chapterId)) {
                    nameView.setTextColor(SkinManager.getInstance(context).getColor(
                            R.color.color_e64d2e));
                }

                vipView.setVisibility(View.GONE);
            } else {
                // A catalogState of 100 gives the normal text colour; any other value gives the
                // unreadable colour.
                if (chapter.catalogState == 100) {
                    nameView.setTextColor(SkinManager.getInstance(context).getColor(
                            R.color.color_222222));
                } else {
                    nameView.setTextColor(SkinManager.getInstance(context).getColor(
                            R.color.book_toc_list_item_can_not_be_read));
                }

                // lock icon for chapters not covered by a subscription or free read
                if (!baoYueLockB && !baoYueLockC && !baoYueLockA
                        && bookEntity.getIntegrity() != 0
                        && chapter.vipType != 0
                        && (chapter.vipType != 1 || chapter.catalogType != 2)
                        && (bookState == null || bookState.payment != 1)) {
                    // A locked row also takes the unreadable colour, replacing the one chosen from
                    // catalogState; the current-chapter colour below still overrides both.
                    vipView.setVisibility(View.VISIBLE);
                    nameView.setTextColor(SkinManager.getInstance(context).getColor(
                            R.color.book_toc_list_item_can_not_be_read));
                } else {
                    vipView.setVisibility(View.GONE);
                }
                //当前已经阅读到的章节高亮
                if (currentHref != null && currentHref.equals(chapter.chapterId)) {
                    nameView.setTextColor(SkinManager.getInstance(context).getColor(
                            R.color.color_e64d2e));
                }
            }

            // 显示批注数目
            if (vipView.getVisibility() == View.GONE && !hidePageNumber) {
                // Without a listener the count stays 0, so no badge is shown.
                int noteCnt = 0;
                if (jumpListener != null) {
                    noteCnt = jumpListener.getChapterNoteCount(chapter.chapterId);
                }
                if (noteCnt > 0) {
                    countView.setVisibility(View.VISIBLE);
                    countView.setText(String.valueOf(noteCnt));
                } else {
                    countView.setVisibility(View.GONE);
                }
            } else {
                countView.setVisibility(View.GONE);
            }

            return target;
        }

        /**
         * Header rows show only the title, with no indentation, lock icon, badge or divider
         * handling.
         */
        private View getFirstLevelView(int position, View convertView, ViewGroup parent) {
            View target = convertView;
            if (target == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                target = inflater.inflate(R.layout.normal_book_toc_list_item_first_level, null);
            }

            target.setBackgroundColor(SkinManager.getInstance(context).getColor(R.color.color_f9f9f9));

            NavPoint chapter = getChapter(position);

            TextView nameText = (TextView) target.findViewById(R.id.tv_catalog_name);
            if (nameText != null) {
                nameText.setText(chapter.title);
                nameText.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_999999));
            }

            return target;
        }
    }

    /**
     * Reads the book's tags for the current account and returns the row to scroll to, or null for
     * no scroll.
     */
    private class LoadTagsDataTask extends AsyncTask<Context, Void, Integer> {

        @Override
        protected Integer doInBackground(Context... params) {
            return loadTags(params);
        }

        protected Integer loadTags(Context... params) {
            BookTag[] result = ManagerBook.getBookTags(context,
                            PRISService.getInstance().getAccountId(), bookId);
            // Stored before any selection work, so the tag field is updated even when the result
            // later arrives on another tab.
            tags = result;
            Integer selectedIndex = null;
            if (result != null && result.length > 0) {
                // Only the first load looks for targetTagId, parsed as a long, and a non-numeric
                // id is ignored. The list scrolls to three rows above the match so that some rows
                // show above it: a match at index 7 gives 4, and a match at index 2 gives 0, which
                // causes no scroll.
                if (needToSelectTag && targetTagId != null) {
                    try {
                        long id = Long.parseLong(targetTagId);
                        for (int i = 0; i < result.length; i++) {
                            BookTag tag = result[i];
                            if (id == tag.tagId) {
                                selectedIndex = i > 3 ? i - 3 : 0;
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            return selectedIndex;
        }

        protected void onPostExecute(Integer selection) {
            onTagsLoaded(selection);
        }

        /**
         * Results that arrive after the user has left the tag tab are dropped, and needToSelectTag
         * then stays true. An empty or null result shows the empty view and hides the whole tag
         * container, including the export button.
         */
        protected void onTagsLoaded(Integer selection) {
            if (currentTab == TAB_INDEX_TAG) {
                needToSelectTag = false;

                if (tagAdapter != null) {
                    tagAdapter.setTags(tags);
                    tagAdapter.notifyDataSetChanged();
                }

                if (tags != null && tags.length != 0) {
                    if (selection != null && selection > 0) {
                        tagList.setSelection(selection);
                    }

                    noTagView.setVisibility(View.GONE);
                    tagContainer.setVisibility(View.VISIBLE);
                } else {
                    noTagView.setVisibility(View.VISIBLE);
                    tagContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Keeps its own copy of the array passed to setTags, so the view's tags field can be replaced
     * without changing the rows already shown.
     */
    private class ListTagAdapter extends BaseAdapter {

        private BookTag[] tags;

        public void setTags(BookTag[] aTags) {
            if (aTags == null) {
                tags = null;
            } else {
                tags = new BookTag[aTags.length];
                System.arraycopy(aTags, 0, tags, 0, aTags.length);
            }
        }

        @Override
        public int getCount() {
            return tags == null ? 0 : tags.length;
        }

        /**
         * No range check is made here; callers pass positions below getCount.
         */
        @Override
        public Object getItem(int position) {
            return tags == null ? null : tags[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Fills one tag row with progress, chapter title, relative date, selected text and, when
         * present, the tag's note.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View target = convertView;
            if (target == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                target = inflater.inflate(R.layout.book_tag_item, parent, false);
            }

            BookTag tag = tags[position];

            TextView percentageTextView = (TextView) target.findViewById(R.id.tag_percentage);
            // The value is treated as a fraction of the book: 0.5 is shown as 50.00%.
            float progress = BookModel.getInstance().addProgress(tag.beginChapterIndex,  tag.beginChapterId, tag.ratio);
            percentageTextView.setText(String.format("%.2f%%", progress * 100));
            percentageTextView.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_999999));

            String chapterId = tag.beginChapterId;
            NavPoint chapter = BookModel.getInstance().findNavPoint(chapterId);

            TextView chapterNameText = (TextView) target.findViewById(R.id.tag_chapter_title);
            // When the chapter id matches no nav point, the book title is shown instead.
            chapterNameText.setText(chapter != null ? chapter.title : BookModel.getInstance().getTitle());
            chapterNameText.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_222222));

            TextView dateText = (TextView) target.findViewById(R.id.tag_date);
            dateText.setText(TimeUtil.formatRelativeDate(context, new Date(tag.createTime)));
            dateText.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_999999));

            TextView contentText = (TextView) target.findViewById(R.id.tag_text);
            contentText.setText(tag.selectText);
            contentText.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_666666));

            TextView n2 = (TextView) target.findViewById(R.id.tag_str);
            n2.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_999999));

            TextView noteView = (TextView) target.findViewById(R.id.tag_mark);

            View wtfView = target.findViewById(R.id.wtf_vertical_line);
            wtfView.setBackgroundColor(SkinManager.getInstance(context).getColor(R.color.color_999999));
            // The note block, found as the parent of noteView, is shown only when the tag has note
            // text.
            if (tag.markText != null && tag.markText.length() > 0) {
                ((RelativeLayout) noteView.getParent()).setVisibility(View.VISIBLE);

                noteView.setText(tag.markText);
                noteView.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_999999));
            } else {
                ((RelativeLayout) noteView.getParent()).setVisibility(View.GONE);
            }

            View lineTopView = (View) target.findViewById(R.id.line_top);
            if (position == 0) {
                lineTopView.setVisibility(View.GONE);
                lineTopView.setBackgroundDrawable(SkinManager.getInstance(context).getDrawable2(
                        R.drawable.mulu_line));
            } else {
                lineTopView.setVisibility(View.GONE);
            }
            View lineView = (View) target.findViewById(R.id.line);
            lineView.setBackgroundDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.mulu_line));

            ImageView imageViewRedLine = (ImageView) target.findViewById(R.id.imageView_red_line);
            imageViewRedLine.setImageDrawable(SkinManager.getInstance(context).getDrawable2(
                    R.drawable.textbook_pic_red_s));

            return target;
        }
    }

    /**
     * Reads the book's bookmarks for the current account into marks; no scroll position is
     * computed for this tab.
     */
    private class LoadMarksDataTask extends AsyncTask<Context, Void, Void> {

        @Override
        protected Void doInBackground(Context... params) {
            return loadMarks(params);
        }

        protected Void loadMarks(Context... params) {
            BookMark[] result = ManagerBook.getBookMarks(context,
                    PRISService.getInstance().getAccountId(), bookId);
            marks = result;
            return null;
        }

        protected void onPostExecute(Void result) {
            onMarksLoaded(result);
        }

        /**
         * Same tab check as the other loaders: with an empty or null result, the empty view
         * replaces the list.
         */
        protected void onMarksLoaded(Void result) {
            if (currentTab == TAB_INDEX_MARK) {
                if (markAdapter != null) {
                    markAdapter.setMarks(marks);
                    markAdapter.notifyDataSetChanged();
                }

                if (marks != null && marks.length != 0) {
                    noMarkView.setVisibility(View.GONE);
                    markList.setVisibility(View.VISIBLE);
                } else {
                    noMarkView.setVisibility(View.VISIBLE);
                    markList.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Keeps its own copy of the array passed to setMarks, like the tag adapter.
     */
    private class ListMarkAdapter extends BaseAdapter {

        private BookMark[] marks;

        public void setMarks(BookMark[] aMarks) {
            if (aMarks == null) {
                marks = null;
            } else {
                marks = new BookMark[aMarks.length];
                System.arraycopy(aMarks, 0, marks, 0, aMarks.length);
            }
        }

        @Override
        public int getCount() {
            return marks == null ? 0 : marks.length;
        }

        @Override
        public Object getItem(int position) {
            return marks == null ? null : marks[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View lineView, lineTopView;

            View target = convertView;
            if (target == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                target = inflater.inflate(R.layout.book_mark_item, parent, false);
            }

            BookMark mark = marks[position];

            TextView percentageTextView = (TextView) target.findViewById(R.id.mark_percentage);
            // Bookmarks use their percent field where tags use ratio; the display format is the
            // same.
            float progress = BookModel.getInstance().addProgress(mark.chapterIndex,  mark.chapterId, mark.percent);
            percentageTextView.setText(String.format("%.2f%%", progress * 100));
            percentageTextView.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_999999));

            String chapterId = mark.chapterId;
            NavPoint chapter = BookModel.getInstance().findNavPoint(chapterId);

            TextView chapterNameText = (TextView) target.findViewById(R.id.mark_chapter_title);
            chapterNameText.setText(chapter != null ? chapter.title : BookModel.getInstance().getTitle());
            chapterNameText.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_222222));

            TextView dateText = (TextView) target.findViewById(R.id.mark_date);
            dateText.setText(TimeUtil.formatRelativeDate(context, new Date(mark.createTime)));
            dateText.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_999999));

            TextView contentText = (TextView) target.findViewById(R.id.mark_text);
            contentText.setText(mark.markText);
            contentText.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_222222));

            lineTopView = (View) target.findViewById(R.id.line_top);
            if (position == 0) {
                lineTopView.setVisibility(View.GONE);
                lineTopView.setBackgroundDrawable(SkinManager.getInstance(context).getDrawable2(
                        R.drawable.mulu_line));
            } else {
                lineTopView.setVisibility(View.GONE);
            }

            lineView = (View) target.findViewById(R.id.line);
            lineView.setBackgroundDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.mulu_line));

            return target;
        }
    }

    /**
     * The ids handled are the dimmed area, the book info block, the sort control and the export
     * button.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the dimmed right-hand area closes the panel with animation.
            case R.id.right:
                close(true);
                break;
            // The panel closes without animation before the listener is asked to show book info.
            case R.id.ll_book_info:
                MAStatistic.trackPoint("f1-78", new String[] {
                    BookModel.getInstance().getBookId()
                });

                close(false);
                if (jumpListener != null) {
                    jumpListener.onBookInfoClick();
                }
                break;
            case R.id.sort_layout:
                // The label names the order that the next tap switches to: while descending, it
                // shows the ascending text. The adapter gets the order already built by the last
                // load, with no reload.
                mSortDescending = !mSortDescending;
                tocSortLabelText.setText(mSortDescending ? R.string.book_toc_sort_asc_text : R.string.book_toc_sort_desc_text);
                tocSortImage.setImageDrawable(SkinManager.getInstance(context).getDrawable2(
                        mSortDescending ? R.drawable.book_toc_icon_arrow_down : R.drawable.book_toc_icon_arrow_up));
                tocAdapter.setChapters(mSortDescending ? treeOrderedChapters : chapters);
                tocAdapter.notifyDataSetChanged();

                MAStatistic.trackPoint("f1-38", new String[]{
                        BookModel.getInstance().getBookId(),
                        mSortDescending ? "desc" : "asc"
                });
                break;
            // Reuses one export tool and gives it fresh data each time: the tags last loaded by
            // the tag tab, plus BookModel's full nav point list.
            case R.id.text_export_tag:
                if (noteExportTools == null) {
                    noteExportTools = new NoteExportTools();
                }
                noteExportTools.setData(context, BookModel.getInstance().getBookId(), BookModel.getInstance().getTitle(),
                        bookEntity.getAuthor(), tags, BookModel.getInstance().getNavPoints());
                noteExportTools.showExportChoices();
                break;
        }
    }

    /**
     * Carries the tag or bookmark that opened the confirm dialog. Only the positive button of
     * dialog 27 goes on to jumpToItem, so cancelling leaves the panel open.
     */
    class CustomDialogListener implements CustomAlertDialog.DialogListener {
        Object item;

        public CustomDialogListener(Object item) {
            super();
            this.item = item;
        }

        @Override
        public void onResult(int btId, int dialogId, boolean isChecked) {
            switch (dialogId) {
                case 27:
                    if (btId == DialogInterface.BUTTON_POSITIVE) {
                        jumpToItem(item);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
