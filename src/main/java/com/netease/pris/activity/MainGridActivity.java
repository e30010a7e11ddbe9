package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.config.PrefConfig;
import com.netease.fragment.BaseFragment;
import com.netease.fragment.HomeBaseFragment;
import com.netease.framework.SkinManager;
import com.netease.library.ui.newuser.GenderSelectActivity;
import com.netease.pris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.communication.openbook.OpenBookTools;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.fragments.adapters.PrisHomePagesFragmentAdapter;
import com.netease.pris.fragments.widgets.TabPageIndicator;
import com.netease.pris.msgcenter.MsgCenter;

/**
 * The four-tab home: shelf 1000, store 1001, category 1002, self 1003 (see
 * PrisHomePagesFragmentAdapter). The start methods reuse a running instance through CLEAR_TOP
 * and pass the tab to show in "extra_tab_type".
 */
@Route(path = "/app/MainGridActivity")
public class MainGridActivity extends BaseFragmentActivity {

    private static final String EXTRA_TAB_TYPE = "extra_tab_type";
    private static final String EXTRA_GENDER_SELECT = "extra_gender_select";
    private static final String EXTRA_PUSH_MESSAGE_ID = "extra_push_message_id";
    private static final String EXTRA_BOOK = "extra_book";
    private static final int DEFAULT_TAB = 1000;
    /** MessageDetails source 4: opened from a notification. */
    private static final int FROM_NOTIFY = 4;

    /** Set by the activity lifecycle when the app comes back from the background. */
    public static boolean returnedToForeground = false;
    /** Ask the home to show the shelf when it resumes. */
    public static boolean gotoShelf = false;
    public static boolean returnToHome = false;
    /** Set while a shortcut opens a book over a running home. */
    public static boolean openBookPending = false;
    /** Whether the self tab carries its tip dot; kept by refreshSelfTip. */
    public static boolean showSelfTip = false;
    /** -1 means no download task. */
    public static int downloadTaskId = -1;
    /** Position of the page now shown. */
    public static int currentTab = 0;

    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private PrisHomePagesFragmentAdapter adapter;
    private OpenBookTools openBookTools;
    private boolean autoRefreshed = false;

    public static Intent createIntent(Context context, int tab) {
        Intent intent = new Intent(context, MainGridActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (tab > 0) {
            intent.putExtra(EXTRA_TAB_TYPE, tab);
        }
        return intent;
    }

    /** Opens the home on the page it shows, or on the first page when it is new. */
    public static void start(Context context) {
        context.startActivity(createIntent(context, 0));
    }

    public static void launch(Context context) {
        start(context);
    }

    public static void backToMain(Context context) {
        start(context);
    }

    public static void startWithDefaultTab(Context context) {
        startWithTab(context, DEFAULT_TAB);
    }

    public static void startWithTab(Context context, int tab) {
        context.startActivity(createIntent(context, tab));
    }

    public static void launch(Context context, int tab) {
        startWithTab(context, tab);
    }

    public static void startWithPage(Context context, int tab) {
        startWithTab(context, tab);
    }

    /** A gender has been chosen: the store shows the books for it. */
    public static void startWithGender(Context context) {
        startWithTab(context, 1001);
    }

    public static void startWithoutGender(Context context) {
        startWithDefaultTab(context);
    }

    /** Opens the home and the gender choice over it. */
    public static void startWithGenderSelect(Context context) {
        Intent intent = createIntent(context, DEFAULT_TAB);
        intent.putExtra(EXTRA_GENDER_SELECT, true);
        context.startActivity(intent);
    }

    /** Opens the home and then the book. */
    public static void startWithBook(Context context, Subscribe subscribe) {
        Intent intent = createIntent(context, DEFAULT_TAB);
        intent.putExtra(EXTRA_BOOK, subscribe);
        context.startActivity(intent);
    }

    /** The home, then the details of the pushed message. */
    public static Intent createPushMessageIntent(Context context, String messageId) {
        Intent intent = createIntent(context, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_PUSH_MESSAGE_ID, messageId);
        return intent;
    }

    public static void startFromPush(Context context, String messageId) {
        context.startActivity(createPushMessageIntent(context, messageId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setUseBaseLayout(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_grid_activity);
        openBookTools = new OpenBookTools(this);
        adapter = new PrisHomePagesFragmentAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        viewPager.setAdapter(adapter);
        tabIndicator = (TabPageIndicator) findViewById(R.id.tabs);
        tabIndicator.setSmoothScroll(false);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        currentTab = viewPager.getCurrentItem();
        handleIntent(getIntent());
        refreshSelfTip();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        int tab = intent.getIntExtra(EXTRA_TAB_TYPE, 0);
        // A new-book notification opens the shelf, where the book is.
        if (tab == 0 && intent.hasExtra("extra_book_id")) {
            tab = 1000;
        }
        if (tab > 0) {
            tabIndicator.setCurrentItem(PrisHomePagesFragmentAdapter.getPositionForId(tab));
        }
        if (intent.getBooleanExtra(EXTRA_GENDER_SELECT, false)) {
            intent.removeExtra(EXTRA_GENDER_SELECT);
            GenderSelectActivity.start(this);
        }
        String messageId = intent.getStringExtra(EXTRA_PUSH_MESSAGE_ID);
        if (messageId != null) {
            intent.removeExtra(EXTRA_PUSH_MESSAGE_ID);
            MessageDetails.start(this, messageId, FROM_NOTIFY);
        }
        Subscribe book = intent.getParcelableExtra(EXTRA_BOOK);
        if (book != null) {
            intent.removeExtra(EXTRA_BOOK);
            openBookTools.openBook(book.getId(), book.isAudioBook(), 0);
        }
    }

    private void showPage(int position) {
        Fragment old = adapter.getCachedFragment(currentTab);
        if (old instanceof HomeBaseFragment && currentTab != position) {
            ((HomeBaseFragment) old).onPageHide();
        }
        currentTab = position;
        Fragment page = adapter.getCachedFragment(position);
        if (page instanceof HomeBaseFragment) {
            HomeBaseFragment home = (HomeBaseFragment) page;
            if (home.skinDirty) {
                home.applySkin();
            }
            home.onPageShow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gotoShelf || returnToHome) {
            gotoShelf = false;
            returnToHome = false;
            tabIndicator.setCurrentItem(PrisHomePagesFragmentAdapter.getPositionForId(1000));
        }
    }

    /** A page's screens are started from this activity (the sign-in before a self-tab entry); their results go to that page. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment page = adapter.getCachedFragment(currentTab);
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The skin is applied here at once, not on the next resume as in the base class. */
    @Override
    public void onSkinChanged() {
        SkinManager.getInstance(this).refreshViews(getWindow().getDecorView().getWindowToken());
        tabIndicator.reset();
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment page = adapter.getCachedFragment(i);
            if (page instanceof BaseFragment) {
                ((BaseFragment) page).markSkinDirty();
            }
        }
        Fragment page = adapter.getCachedFragment(currentTab);
        if (page instanceof HomeBaseFragment) {
            ((HomeBaseFragment) page).applySkin();
        }
    }

    /** The self tab shows a dot for unread messages or feedback, or an accomplished mission. */
    public void refreshSelfTip() {
        MsgCenter.PushInfo info = MsgCenter.getInstance().getPushInfo();
        showSelfTip = (info != null && (info.unreadCount > 0 || info.otherCount > 0))
                || PrefConfig.getFeedbackUnreadCount() > 0 || PrefConfig.hasMissionAccomplished();
        tabIndicator.setNewMessageFlag(PrisHomePagesFragmentAdapter.getPositionForId(1003), showSelfTip);
    }

    /** The store refreshes itself once per home. */
    public boolean hasAutoRefreshed() {
        return autoRefreshed;
    }

    public void setAutoRefreshed(boolean autoRefreshed) {
        this.autoRefreshed = autoRefreshed;
    }

    @Override
    protected void onDestroy() {
        if (openBookTools != null) {
            openBookTools.release();
            openBookTools = null;
        }
        super.onDestroy();
    }
}
