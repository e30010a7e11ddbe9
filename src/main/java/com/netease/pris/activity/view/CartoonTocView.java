/*
 * Shows a sliding panel over the cartoon reader with two tabs: the chapter list and the bookmark
 * list. The chosen entry is handed back to ReadCartoonActivity. Callers set the activity and book
 * entity, then call refresh to bind views, skin and animations, and only then call show. Selecting
 * a tab starts an AsyncTask. For chapters, the task copies BookModel's nav points, drops untitled
 * ones and merges pay and download state from the stored catalog. For bookmarks, it reads the
 * stored marks. Results are published on the UI thread into the toc and marks fields and the
 * adapters. A click goes through openItem, which closes the panel, asks the activity to jump there
 * and records a statistic event.
 */
package com.netease.pris.activity.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.TimeUtil;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.ReadCartoonActivity;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.BookState;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.task.MainGridUtil;
import com.netease.readbook.model.BookEntity;
import com.netease.service.pris.PRISService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own listener for the right-panel click, item clicks on both lists and tab changes in
 * the radio group.
 */
public class CartoonTocView extends RelativeLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener, NeteaseRadioGroup.OnCheckedChangeListener {

    private Context context;

    private ReadCartoonActivity activity;

    private BookEntity bookEntity;
    private View tocPanel;
    private View rightPanel;

    private NeteaseRadioGroup radioGroup;
    private NeteaseRadioButton tocButton;
    private NeteaseRadioButton markButton;

    private ListTocAdapter tocAdapter;
    private ListMarkAdapter markAdapter;

    private ListView tocListView;
    private ListView markListView;
    private View noTocView;
    private View noMarkView;
    private TextView noTocText;
    private ImageView noMarkImage;
    private TextView markDescText;
    private TextView noMarkText;

    /**
     * Href of the chapter shown in the selection colour in the chapter list and used to find the
     * scroll target. It is set by setSelectedHref and again whenever an item is opened.
     */
    private String selectedHref;

    /**
     * 0 is the chapter tab and 1 is the bookmark tab. The load tasks check it when they finish, so
     * results arriving after a tab switch are not shown.
     */
    private int currentTab = 0;

    private String bookId;
    private List<NavPoint> toc;
    /**
     * Assigned on a background thread by LoadMarksDataTask and read on the UI thread by
     * onItemClick. The adapter keeps its own copy.
     */
    private BookMark[] marks;

    /**
     * Loaded in setBookEntity and reloaded whenever the chapter tab is selected. It supplies the
     * fallback href and the payment flag that hides vip badges.
     */
    private BookState bookState = null;

    /**
     * True after every close. It is cleared once a chapter load finishes on the chapter tab, so
     * the list jumps to the current chapter only on the first load after opening.
     */
    private boolean scrollToCurrent = true;

    private TranslateAnimation mSlideInAnimation;
    private TranslateAnimation mSlideOutAnimation;
    private AlphaAnimation mFadeInAnimation;
    private AlphaAnimation mFadeOutAnimation;
    /**
     * Set when the fade-in or slide-out starts, and cleared when the fade-in or the trailing
     * fade-out ends. While it is set, closeToc hides at once instead of animating.
     */
    private boolean mAnimating = false;

    public CartoonTocView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CartoonTocView(Context context, AttributeSet attribute) {
        super(context, attribute);
        this.context = context;
        initViews();
    }

    /**
     * Must run after setActivity, since the skin lookups in bindViews use activity. It must also
     * run before show, which starts the animations created here.
     */
    public void refresh() {
        setupBackground();
        bindViews();
        initAnimations();
    }

    private void initAnimations() {
        // Moves the panel from one parent width off to the left into place over 300 ms, with no
        // vertical movement.
        mSlideInAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f);
        mSlideInAnimation.setDuration(300);

        // The reverse of the slide-in: from its place to one parent width to the left, over 300
        // ms.
        mSlideOutAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        mSlideOutAnimation.setDuration(300);

        // The short fades are applied to the right panel, which covers the reader beside the
        // sliding panel.
        mFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        mFadeInAnimation.setDuration(50);

        mFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        mFadeOutAnimation.setDuration(50);
    }

    /**
     * The right panel is only re-enabled when the fade-in ends. Because it starts disabled after a
     * hide, a tap outside the panel cannot trigger a close before the fade finishes.
     */
    public void show() {
        mFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rightPanel.setEnabled(true);
                mAnimating = false;
            }
        });
        setVisibility(View.VISIBLE);
        rightPanel.setVisibility(View.VISIBLE);
        rightPanel.startAnimation(mFadeInAnimation);
        slidingLayout.setVisibility(VISIBLE);
        slidingLayout.startAnimation(mSlideInAnimation);
    }

    /**
     * Instant close with no animation. It leaves mAnimating untouched.
     */
    private void hide() {
        slidingLayout.setVisibility(View.GONE);
        rightPanel.setEnabled(false);
        rightPanel.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    /**
     * Runs the close in two steps. The panel slides out, and only when the slide ends does the
     * right panel fade out. When the fade ends, the right panel and the whole view go GONE.
     * mAnimating stays true from the slide start to the fade end. The right panel is disabled
     * first, so repeated taps during the close cannot start it again.
     */
    private void animateHide() {
        rightPanel.setEnabled(false);
        mSlideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rightPanel.startAnimation(mFadeOutAnimation);
            }
        });
        mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimating = false;
                rightPanel.setVisibility(View.GONE);
                setVisibility(View.GONE);
            }
        });
        slidingLayout.setVisibility(View.GONE);
        slidingLayout.startAnimation(mSlideOutAnimation);
    }

    private FlingRelativeLayout slidingLayout;

    /**
     * Inflates the cartoon_toc layout into this view and looks up the sliding panel and the right
     * panel. It then sizes the sliding panel's width to fit the current orientation.
     */
    private void initViews() {
        LinearLayout.LayoutParams lp;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout tView = (RelativeLayout) inflater
                .inflate(R.layout.cartoon_toc, null);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        addView(tView, lp);
        slidingLayout = (FlingRelativeLayout) findViewById(R.id.main_layout);
        tocPanel = findViewById(R.id.tocView);
        tocPanel.setOnClickListener(this);
        rightPanel = findViewById(R.id.right);
        rightPanel.setOnClickListener(this);
        // In landscape, heightPixels is the short side, so the panel keeps its portrait-like
        // width. For example, on a 1920x1080 landscape screen the panel is 1080 px wide.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slidingLayout
                    .getLayoutParams();
            params.width = getResources().getDisplayMetrics().heightPixels;
            slidingLayout.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slidingLayout
                    .getLayoutParams();
            // In portrait, the panel is narrower than the screen by 48 dp, which leaves a strip of
            // the right panel showing. For example, 1080 px at density 3 gives 1080 - 144 = 936
            // px.
            params.width = getResources().getDisplayMetrics().widthPixels
                    - (int)(48 * getResources().getDisplayMetrics().density);
            slidingLayout.setLayoutParams(params);
        }
    }

    /**
     * A null or empty argument falls back to bookState.chapterId, so setBookEntity must have
     * loaded bookState first.
     */
    public void setSelectedHref(String selectedHref) {
        if(TextUtils.isEmpty(selectedHref)) {
            this.selectedHref = bookState.chapterId;
        } else {
            this.selectedHref = selectedHref;
        }
    }

    /**
     * Looks up the tab buttons, both lists and the empty-state views, and applies skin colours and
     * drawables through SkinManager using activity. It registers this view as the listener for
     * both lists and the radio group, and checks the button for currentTab.
     */
    private void bindViews() {
        tocButton = (NeteaseRadioButton) findViewById(R.id.bt_toc);
        tocButton.setTextColor(SkinManager.getInstance(activity).getColor(
                R.color.book_toc_title_color));
        tocButton.setBackgroundDrawable(SkinManager.getInstance(activity).getDrawable2(
                R.drawable.book_tab_btn_left_bg));
        markButton = (NeteaseRadioButton) findViewById(R.id.bt_mark);
        markButton.setTextColor(SkinManager.getInstance(activity).getColor(
                R.color.book_toc_title_color));
        markButton.setBackgroundDrawable(SkinManager.getInstance(activity).getDrawable2(
                R.drawable.book_tab_btn_right_bg));
        tocListView = (ListView) findViewById(R.id.list_toc);
        markListView = (ListView) findViewById(R.id.list_mark);
        tocListView.setOnItemClickListener(this);
        markListView.setOnItemClickListener(this);
        tocListView.setSelector(SkinManager.getInstance(activity).getDrawable2(
                R.drawable.list_background_selector_toc));
        markListView.setSelector(SkinManager.getInstance(activity).getDrawable2(
                R.drawable.list_background_selector_toc));
        tocListView.setDivider(SkinManager.getInstance(activity).getDrawable2(
                R.drawable.mulu_line));
        markListView.setDivider(SkinManager.getInstance(activity).getDrawable2(
                R.drawable.mulu_line));
        noTocView = findViewById(R.id.no_toc);
        noMarkView = findViewById(R.id.no_mark);
        radioGroup = (NeteaseRadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.checkById(tabToViewId(currentTab));
        noTocText = (TextView) findViewById(R.id.text_no_toc);
        noTocText.setTextColor(SkinManager.getInstance(activity).getColor(
                R.color.book_toc_no_content_text_color));
        noMarkImage = (ImageView) findViewById(R.id.no_mark_img);
        noMarkImage.setImageDrawable(SkinManager.getInstance(activity).getDrawable2(
                R.drawable.book_catalog_bookmark_empty));
        markDescText = (TextView) findViewById(R.id.text_no_mark_desc);
        markDescText.setTextColor(SkinManager.getInstance(activity).getColor(
                R.color.book_toc_no_content_text_color));
        noMarkText = (TextView) findViewById(R.id.text_no_mark);
        noMarkText.setTextColor(SkinManager.getInstance(activity).getColor(
                R.color.book_toc_no_content_text_color));
        setupBackground();
    }

    /**
     * Picks book_bg in night mode and book_catalog_bg otherwise, then tiles it in both directions.
     * The BitmapDrawable cast requires both resources to be bitmaps. It also installs the
     * leftward-fling listener, which closes the panel with animation. It needs slidingLayout from
     * initViews.
     */
    public void setupBackground() {
        // Both branches below overwrite this initial id.
        int id = R.drawable.book_bg;
        Drawable bg = null;
        boolean night = PRISActivitySetting.isNightModeEnabled(context);
        if (night) {
            id = R.drawable.book_bg;
        } else {
            id = R.drawable.book_catalog_bg;
        }
        bg = getResources().getDrawable(id);
        ((BitmapDrawable) bg).setTileModeXY(
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        slidingLayout.setBackgroundDrawable(bg);
        slidingLayout.setLeftDirectionListener(new FlingRelativeLayout.IRelativeLeftDirectionListener() {

            @Override
            public void onLeftDirection() {
                closeToc(true);
            }
        });
    }

    /**
     * Maps tab 0 to bt_toc and tab 1 to bt_mark. Any other tab gives 0, which matches no button.
     */
    private int tabToViewId(int tab) {
        int id = 0;
        switch (tab) {
            case 0:
                id = R.id.bt_toc;
                break;
            case 1:
                id = R.id.bt_mark;
                break;
            default:
                break;
        }
        return id;
    }

    /**
     * Sets the view's parent activity
     * 
     * @param act
     *            The parent activity
     */
    public void setActivity(Activity act) {
        // The cast requires a ReadCartoonActivity; any other Activity throws ClassCastException
        // here.
        activity = (ReadCartoonActivity) act;
    }

    /**
     * Sets the view's associated BookEntity
     * 
     * @param entity
     *            The book entity
     */
    public void setBookEntity(BookEntity entity) {
        // entity must be non-null. The bookId taken from it is the key for every ManagerBook
        // lookup in this view.
        bookEntity = entity;
        bookId = bookEntity.getBookId();

        bookState = ManagerBook.getBookState(context, PRISService.getInstance().getAccountId(),
                bookId);
    }

    /**
     * Closes the toc screen.
     * 
     * @param animate
     *            If true and no animation is running, will animate screen exit.
     */
    public void closeToc(boolean animate) {
        // onTocClosing is sent before hiding starts. onTocClosed is sent right after hide or
        // animateHide is called, so when animating, the activity hears about the close while the
        // slide-out is still running.
        if (null != activity) {
            activity.onTocClosing();
        }
        // scroll to the current chapter the next time the toc is loaded
        scrollToCurrent = true;
        // If an animation is already running, the close falls back to an instant hide rather than
        // starting a second animation.
        if (animate && !mAnimating) {
            animateHide();
        } else {
            hide();
        }
        if (null != activity) {
            activity.onTocClosed();
        }
    }

    /**
     * Closes the toc and jumps to the given NavPoint or BookMark.
     */
    private void openItem(Object o) {
        // A null argument, or any type other than NavPoint or BookMark, does nothing.
        if (o != null) {
            if (o instanceof NavPoint) {
                NavPoint navPoint = (NavPoint) o;
                // Chapters not downloaded in full (downloadProgress not 100) close without animation. All others
                // slide out. Either way the close happens before the jump.
                if (navPoint.downloadProgress != 100) {
                    closeToc(false);
                } else {
                    closeToc(true);
                }
                String href = navPoint.href;
                int page = navPoint.index;
                // With a null href or an index of -1, the toc still closes, but there is no
                // jump and nothing is tracked.
                if (href != null && page != -1) {
                    // Recording the href makes the next chapter load highlight this chapter and
                    // scroll to it.
                    selectedHref = href;
                    activity.openChapter(href,page,false);
                    // This local bookId is read from BookModel and shadows the field taken from
                    // the book entity.
                    String bookId = BookModel.getInstance().getBookId();
                    {
                        PrisStatistic.trackEvent(
                                4106,
                                bookId,
                                BookModel.getInstance().getNavBreadcrumb(href));
                    }
                }
            } else if(o instanceof BookMark) {
                // A bookmark always closes with animation, whatever the download state of its
                // chapter.
                closeToc(true);
                BookMark bookMark = (BookMark) o;
                String href = bookMark.chapterId;
                int page = bookMark.chapterIndex;
                int index = bookMark.paragraph;
                int encodeOffset = bookMark.word;
                // For an unprocessed bookmark, the book state is first rewritten from the mark's
                // chapter, paragraph and word, and the current chapter is reloaded. This happens
                // before the jump below, and even when the href turns out empty.
                if ("unprocessed".equals(bookMark.note)) {
                    BookModel.getInstance().updateBookState(bookMark.chapterId, bookMark.chapterIndex, bookMark.paragraph, bookMark.word);
                    activity.reloadCurrentChapter();
                }
                if (href != null && href.length() > 0) {
                    selectedHref = href;
                    activity.openPosition(href,page,index,encodeOffset,false);
                    String breadCrumb = BookModel.getInstance().getNavBreadcrumb(href);
                    {
                        PrisStatistic.trackEvent(
                                4199,
                                BookModel.getInstance().getBookId(), breadCrumb);

                    }
                }
            }
        }
    }

    /**
     * Serves both lists; currentTab decides which data the position indexes. Positions beyond the
     * loaded toc or marks are ignored, as are null marks.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (currentTab) {
            case 0: // Toc
                if (toc != null && position < toc.size()) {
                    NavPoint navPoint = toc.get(position);
                    openItem(navPoint);
                }
                break;
            case 1: // Marks
                if (marks != null && position < marks.length) {
                    BookMark mark = marks[position];
                    if (mark != null) {
                        // An unprocessed bookmark first shows dialog 27. Its listener calls
                        // openItem only when the dialog returns -1, so the break skips the direct
                        // open here.
                        if ("unprocessed".equals(mark.note)) {
                            CustomDialogListener listener = new CustomDialogListener(mark);
                            MainGridUtil.showMainGridDialog(context,
                                    27, listener);
                            break;
                        }
                        openItem(mark);
                    }
                }
                break;
        }
    }

    /**
     * Choosing the bookmark tab logs an event whose value is "1" when the book type is 0 and "0"
     * otherwise. An unknown id leaves currentTab as it was, but updateTabs still reloads that tab.
     */
    @Override
    public void onCheckedChanged(NeteaseRadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.bt_mark:
                String bookId = BookModel.getInstance().getBookId();
                boolean appValue = bookEntity.getBookType() == 0;
                PrisStatistic.trackEvent(4219,
                        bookId, appValue ? "1" : "0");
                currentTab = 1;
                break;
            case R.id.bt_toc:
                currentTab = 0;
                break;
        }
        updateTabs();
    }

    /**
     * Resets both buttons to the normal colour, then highlights the active one. Each selection
     * reloads that tab's data. The adapters are created once and reused. Only the other tab's list
     * and empty view are hidden here; the active tab's visibility is set when its task finishes.
     */
    private void updateTabs() {
        tocButton.setTextColor(SkinManager.getInstance(activity).getColor(
                R.color.book_toc_title_color));
        markButton.setTextColor(SkinManager.getInstance(activity).getColor(
                R.color.book_toc_title_color));
        switch (currentTab) {
            case 0:
                // Reloaded on every visit to the chapter tab, so the payment check in the adapter
                // sees the stored state as it is now.
                bookState = ManagerBook.getBookState(context, PRISService.getInstance()
                        .getAccountId(), bookId);
                tocButton.setTextColor(SkinManager.getInstance(activity).getColor(
                        R.color.book_sub_menu_turn_page_selected_txt));
                if (tocAdapter == null) {
                    tocAdapter = new ListTocAdapter();
                    tocListView.setAdapter(tocAdapter);
                }
                // THREAD_POOL_EXECUTOR lets the load run alongside other AsyncTasks instead of
                // queuing behind them on the default serial executor.
                new LoadTocDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                markListView.setVisibility(View.GONE);
                noMarkView.setVisibility(View.GONE);
                break;
            case 1:
                markButton.setTextColor(SkinManager.getInstance(activity).getColor(
                        R.color.book_sub_menu_turn_page_selected_txt));
                if (markAdapter == null) {
                    markAdapter = new ListMarkAdapter();
                    markListView.setAdapter(markAdapter);
                }
                new LoadMarksDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                tocListView.setVisibility(View.GONE);
                noTocView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Returns a new list, so filtering does not change the model's list. The NavPoint objects are
     * shared, so the payStatus and downloadProgress written by the loader land on the model's items.
     */
    private List<NavPoint> getToc() {
        // The copy lets filtering remove entries without touching BookModel's list. An absent nav
        // point list gives an empty result rather than null.
        List<NavPoint> result = new ArrayList<NavPoint>();
        if (BookModel.getInstance().getNavPoints() != null) {
            result.addAll(BookModel.getInstance().getNavPoints());
        }
        return result;
    }

    /**
     * Removes the NavPoints that have no title.
     */
    private void removeEmptyNavPoints(List<NavPoint> toc) {
        if (toc != null && toc.size() > 0) {
            // After a removal, i is stepped back so the element shifted into slot i is checked
            // too. For example, with titles [A, "", "", B], index 1 is removed twice, leaving [A,
            // B].
            for (int i = 0; i < toc.size(); i++) {
                NavPoint nav = toc.get(i);
                if (nav.title == null || nav.title.length() == 0) {
                    toc.remove(nav);
                    i--;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                closeToc(true);
                break;
        }
    }

    /**
     * Builds the chapter list entirely in the background and keeps it in loadedToc. The toc field
     * is only replaced on the UI thread in onPostExecute. The returned Integer is the row to
     * scroll to, or -1.
     */
    private class LoadTocDataTask extends AsyncTask<Context , Void, Integer> {
        private List<NavPoint> loadedToc;

        @Override
        protected Integer doInBackground(Context... params) {
            List<NavPoint> toc = getToc();
            removeEmptyNavPoints(toc);
            loadedToc = toc;
            BookCatalog[] catalogs = ManagerBook.getCatalogs(context, PRISService.getInstance()
                    .getAccountId(), bookId);
            if (catalogs != null && toc != null) {
                for (int i = 0; i < toc.size(); i++) {
                    NavPoint nav = toc.get(i);
                    for (int j = 0; j < catalogs.length; j++) {
                        // nav.id must be non-null here. The first catalog entry with an equal id
                        // wins, and a chapter with no matching entry keeps its previous payStatus
                        // and downloadProgress.
                        if (nav.id.equals(catalogs[j].id)) {
                            nav.payStatus = catalogs[j].payStatus;
                            nav.downloadProgress = catalogs[j].progress;
                            break;
                        }
                    }
                }
            }
            if (toc != null && toc.size() > 0) {
                if (scrollToCurrent) {
                    for (int i = 0; i < toc.size(); i++) {
                        NavPoint curr = toc.get(i);
                        if (selectedHref != null && selectedHref.equals(curr.href)) {
                            // Scrolls so that the current chapter appears three rows below the
                            // top. For example, a chapter at index 10 gives 7, and one at index 2
                            // gives 0.
                            int  scrollToCurrentToc = i > 3 ? i - 3 : 0;
                            return Integer.valueOf(scrollToCurrentToc);
                        }
                    }
                }
            }
            // Returned when no scroll is wanted, the list is empty or selectedHref matches no
            // chapter.
            return Integer.valueOf(-1);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The field is replaced even if the tab has changed, but it is only drawn, and
            // scrollToCurrent only cleared, while the chapter tab is still active.
            toc = loadedToc;
            if (currentTab == 0) {
                scrollToCurrent = false;
                if (tocAdapter != null) {
                    tocAdapter.setToc(toc);
                    tocAdapter.notifyDataSetChanged();
                }
                if(toc == null || toc.size() == 0) {
                    tocListView.setVisibility(View.GONE);
                    noTocView.setVisibility(View.VISIBLE);
                } else {
                    // Only a positive target scrolls. A target of 0 or -1 leaves the list where it
                    // was.
                    if(result != null && result.intValue() > 0) {
                        tocListView.setSelection(result);
                    }
                    tocListView.setVisibility(View.VISIBLE);
                    noTocView.setVisibility(View.GONE);
                }
           }
        }
    }

    /**
     * Stores the loaded array straight into the outer marks field from the background thread.
     * onPostExecute passes it to the adapter only if the bookmark tab is still active.
     */
    private class LoadMarksDataTask extends AsyncTask<Context, Void, Void> {

        @Override
        protected Void doInBackground(Context... params) {
            marks = ManagerBook.getBookmarks(context, PRISService.getInstance().getAccountId(),
                    bookId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (currentTab == 1) {
                if (markAdapter != null) {
                    markAdapter.setMarks(marks);
                    markAdapter.notifyDataSetChanged();
                }
                if (marks == null || marks.length == 0) {
                    noMarkView.setVisibility(View.VISIBLE);
                    markListView.setVisibility(View.GONE);
                } else {
                    markListView.setVisibility(View.VISIBLE);
                    noMarkView.setVisibility(View.GONE);
                }
            }
        }


    }

    /**
     * Holds its own list of the same NavPoint objects as the toc field. Rows therefore reflect the
     * pay and download state merged by LoadTocDataTask.
     */
    private class ListTocAdapter extends BaseAdapter {

        private List<NavPoint> navPoints;

        /**
         * A null list clears the rows. Otherwise the existing list is refilled in place, so the
         * adapter never keeps a reference to the caller's list.
         */
        public void setToc(List<NavPoint> list) {
            if (list == null) {
                navPoints = null;
            } else {
                if (navPoints == null) {
                    navPoints = new ArrayList<NavPoint>();
                } else {
                    navPoints.clear();
                }
                navPoints.addAll(list);
            }
        }

        @Override
        public int getCount() {
            return navPoints == null ? 0 : navPoints.size();
        }

        @Override
        public Object getItem(int position) {
            return navPoints == null ? null : navPoints.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns null for a position outside the rows. The title is indented four spaces per
         * level, so a level-2 chapter gets eight leading spaces.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (navPoints != null && position >= 0 && position < getCount()) {
                if (v == null) {
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.book_toc_list_item, parent, false);
                }
                NavPoint navPoint = navPoints.get(position);
                String name = navPoint.title;
                for (int i = 0; i < navPoint.level; i++) {
                    name = "    " + name;
                }
                TextView n = (TextView) v.findViewById(R.id.name);
                n.setText(name);
                ImageView vip = (ImageView) v.findViewById(R.id.vip);
                // For book types -1 and 2, the row is styled only by selection and the vip badge
                // is always hidden. For every other type, a chapter below 100 download progress is
                // greyed.
                if (bookEntity.getBookType() == -1 || bookEntity.getBookType() == 2) {
                    n.setTextColor(SkinManager.getInstance(context).getColor(
                            R.color.book_toc_toc_list_content));
                    if (selectedHref != null && selectedHref.equals(navPoint.href)) {
                        n.setTextColor(SkinManager.getInstance(context).getColor(
                                R.color.book_content_textcolor_select));
                    }
                    vip.setVisibility(View.GONE);
                } else {
                    if (navPoint.downloadProgress == 100) {
                        n.setTextColor(SkinManager
                                .getInstance(context)
                                .getColor(R.color.book_toc_toc_list_content));
                    } else {
                        n.setTextColor(SkinManager.getInstance(context).getColor(
                                R.color.book_toc_toc_list_content_disable));
                    }
                    // The badge is hidden when the book's vipLevel is 0, the chapter's vip flag
                    // is 0, a vip 1 chapter has payStatus 2, or bookState's paidState is 1.
                    // Otherwise the badge shows and the title is greyed. The selected-chapter
                    // colour is applied last, so it wins.
                    if (bookEntity.getVipLevel() == 0
                            || navPoint.vip == 0
                            || (navPoint.vip == 1 && navPoint.payStatus == 2)
                            || (bookState != null && bookState.payment == 1)) {
                        vip.setVisibility(View.GONE);
                    } else {
                        vip.setVisibility(View.VISIBLE);
                        n.setTextColor(SkinManager.getInstance(context).getColor(
                                R.color.book_toc_toc_list_content_disable));
                    }
                    if (selectedHref != null && selectedHref.equals(navPoint.href)) {
                        n.setTextColor(SkinManager.getInstance(context).getColor(
                                R.color.book_content_textcolor_select));
                    }
                }
            } else {
                v = null;
            }
            return v;
        }
    }

    /**
     * Keeps a copy of the array from setMarks, so replacing the outer marks field does not change
     * the rows until setMarks runs again.
     */
    private class ListMarkAdapter extends BaseAdapter {

        private BookMark[] marks;

        public void setMarks(BookMark[] m) {
            if (m == null) {
                marks = null;
            } else {
                marks = new BookMark[m.length];
                System.arraycopy(m, 0, marks, 0, m.length);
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
            View v = convertView;
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.book_mark_item, parent, false);
            }
            // Assumes setMarks has supplied a non-null array. addProgress is shown multiplied by
            // 100 with two decimals, so 0.4567 becomes "45.67%".
            BookMark mark = marks[position];
            String strVal = String.format(
                    "%.2f%%",
                    BookModel.getInstance().addProgress(mark.chapterIndex, mark.chapterId, mark.percent) * 100);

            ((TextView) v.findViewById(R.id.mark_percentage)).setText(strVal);
            ((TextView) v.findViewById(R.id.mark_percentage)).setTextColor(SkinManager.getInstance(
                    activity).getColor(R.color.book_toc_toc_list_tagmark_content_other));

            // A chapter id that is not in the nav points shows the book's title instead.
            NavPoint navPoint = BookModel.getInstance().findNavPoint(mark.chapterId);
            strVal = navPoint != null ? navPoint.title : BookModel.getInstance().getTitle();

            ((TextView) v.findViewById(R.id.mark_chapter_title)).setText(strVal);
            ((TextView) v.findViewById(R.id.mark_chapter_title)).setTextColor(SkinManager
                    .getInstance(activity).getColor(R.color.book_toc_toc_list_tagmark_chapter_title));

            // createTime is taken as milliseconds since the epoch, as the Date constructor
            // requires, then shown as a relative date.
            Date date = new Date(mark.createTime);
            CharSequence time = TimeUtil.formatRelativeDate(context, date);
            ((TextView) v.findViewById(R.id.mark_date)).setText(time);
            ((TextView) v.findViewById(R.id.mark_date)).setTextColor(SkinManager.getInstance(
                    activity).getColor(R.color.book_toc_toc_list_tagmark_content_other));

            ((TextView) v.findViewById(R.id.mark_text)).setText(mark.markText);
            ((TextView) v.findViewById(R.id.mark_text)).setTextColor(SkinManager.getInstance(
                    activity).getColor(R.color.book_toc_toc_list_tagmark_content));

            return v;
        }
    }

    /**
     * Carries the item to open once the confirmation dialog answers. Only request code 27, the one
     * used in onItemClick, is handled.
     */
    class CustomDialogListener implements CustomAlertDialog.DialogListener {
        Object target;

        public CustomDialogListener(Object target) {
            this.target = target;
        }

        @Override
        public void onResult(int result, int requestCode, boolean data) {
            switch (requestCode) {
                case 27:
                    if (result == -1) {
                        openItem(target);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
