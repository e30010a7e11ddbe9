/*
 * Shows the after-reading screen for one book: a header with comment, share, follow-update and
 * reward controls above a sectioned list of recommended books loaded through SocialService.
 * onCreate registers its callbacks and then calls requestShareRecord. socialCallback matches each
 * reply by request id, fills BookRecommendAdapter and switches between the loading, list and fail
 * views. Scrolling near the end of the list asks for the next page with the saved page key.
 * Following a serial may first add the book to the shelf (followPending plus shelfCallBack), then
 * sends one follow request guarded by pendingRequest and a ten-second timeout. Share targets that
 * return a transaction key store it so the response listeners can report a completed share, and
 * onDestroy removes every listener that onCreate added.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.Log.NTLog;
import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.exposurestatis.ExposureListener;
import com.netease.exposurestatis.Exposuror;
import com.netease.exposurestatis.detector.ExposureDetector;
import com.netease.exposurestatis.detector.LVExposureDetector;
import com.netease.exposurestatis.view.ExposureLinearLayout;
import com.netease.framework.ActivityEx;
import com.netease.framework.ShadowImageView;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.model.UserReward;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.library.ui.reward.BookRewardActivity;
import com.netease.library.ui.reward.RewardFansActivity;
import com.netease.library.ui.store.BookCommentActivity;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.PRISAPI;
import com.netease.pris.R;
import com.netease.pris.activity.view.CustomFrameLayout;
import com.netease.pris.activity.view.RecommendListView;
import com.netease.pris.activity.view.ShareListsMenu;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.apshare.APShareUtil;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.atom.data.BookShare;
import com.netease.pris.atom.data.BookShareGuess;
import com.netease.pris.atom.data.BookShareReward;
import com.netease.pris.atom.data.Direction;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.openbook.OpenBookTools;
import com.netease.pris.communication.service.boolShelf.callback.AddShelfBookCallBack;
import com.netease.pris.mall.view.BooksLinearItem;
import com.netease.pris.msgcenter.MsgCenter;
import com.netease.pris.protocol.ProtocolUtil;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.qq.QQShareUtil;
import com.netease.pris.share.ShareMenuUtil;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.FwdShareStringUtil;
import com.netease.pris.util.Util;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.wxapi.WXShareUtil;
import com.netease.pris.yxapi.YXEntryActivity;
import com.netease.pris.yxapi.YXShareUtil;
import com.netease.readbook.db.BookInfoData;
import com.netease.readbook.db.ManagerBookInfo;
import com.netease.readbook.eventbus.SetBookFollowEvent;
import com.netease.service.pris.PRISService;
import com.netease.social.activity.GuysPickActivity;
import com.netease.social.activity.SocialShareActivity;
import com.netease.util.ImageUtilNew;
import com.netease.util.URLEncoder;
import com.netease.util.schedulers.SchedulersUtil;
import com.netease.util.schedulers.concereinteeface.IoworkInterface;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 读后推荐界面
 */
public class BookRecommendActivity extends ActivityEx implements
        View.OnClickListener {

    /**
     * The book this screen is about. onCreate reads it from the saved state or the intent, and
     * onSaveInstanceState stores it again. Most handlers call its getters directly, so it must be
     * non-null once onCreate has run.
     */
    private Subscribe subscribe;
    /**
     * Set only from a successful first load that carries a Direction. Its p_id and subp_id go into
     * the broadcast sent when a row's bookstore link is tapped, and only when both are non-empty.
     */
    private Direction direction;
    private RecommendListView listView;
    /**
     * Created in initViews. Its row positions are list positions minus one, because the header
     * view takes list position 0.
     */
    private BookRecommendAdapter adapter;
    private TextView commentCountView;
    private TextView authorView;
    private View listContainer;
    private TextView followUpdateView;
    private View failView = null;
    private View loadingView;
    /**
     * Set to this activity at the start of onCreate. The adapter, the toasts and the share helpers
     * use it, so nothing that needs it may run before that assignment.
     */
    private Context context = null;
    /**
     * The three tags are the values getSectionTag returns. Item clicks and exposure callbacks
     * compare a row's tag with them to pick which statistics point to record.
     */
    private static String recommendBooksTag = "RecommendBooks";
    private static String authorOtherBooksTag = "AuthorOtherBooks";
    private static String bookGuessYouLikeTag = "BookGuessYouLike";
    /**
     * Read from extra_is_comic. initViews uses it to choose which fling direction closes the
     * screen.
     */
    private boolean isComic = false;
    /**
     * Id of the first-page load in flight, or -1 when none is running. requestShareRecord starts a
     * load only while it is -1, and the loaded and failed callbacks set it back to -1. This keeps
     * a retry tap and a result from onActivityResult from sending duplicate loads.
     */
    private int shareRequestId = -1;
    /**
     * Same guard for paging: -1 means no page request is running. onScroll can fire many times
     * near the end of the list, but only the first call while it is -1 sends a request.
     */
    private int loadMoreRequestId = -1;
    /**
     * Kept only when the first reply reports handsel. Its web URL is then added to shared links
     * and passed to the share utilities as author_id.
     */
    private BookShare bookShare;
    /**
     * Page key returned with the last loaded page. When it is null or empty, loadMore does
     * nothing, which is how paging stops.
     */
    private String lastPageKey;
    /**
     * Lets sendStatistic record the guess-interest show event once per screen, even though getView
     * binds section-heading rows many times while the user scrolls.
     */
    private boolean statisticPending = true;
    /**
     * The active transaction count read in onCreate. onDestroy passes it to PRISAPI.pauseTask.
     */
    private int requestId;
    private TextView shareView;
    /**
     * Main-thread handler that runs timeoutRunnable for follow requests. onDestroy removes that
     * runnable from it.
     */
    private Handler handler = new Handler();
    /**
     * True while a follow tap is waiting for the book to be added to the shelf. onShelfAddSuccess
     * reads it to resume the follow, and onShelfAddError clears it.
     */
    private boolean followPending = false;

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            if (view == null) {
                return;
            }
            // Starts the next page when the visible rows reach within ten of the total. Example:
            // 30 total, first visible 15, 6 visible gives 21 >= 20, so loadMore runs.
            // totalItemCount > 0 skips the empty list shown before the first load, and loadMore
            // itself ignores calls while a request is pending.
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 10) {
                if (totalItemCount > 0 && adapter != null) {
                    loadMore();
                }
            }
            // Rows that implement Exposuror check their own visibility on each scroll event, so
            // exposure statistics follow what is on screen.
            for (int i = listView.getChildCount() - 1; i >= 0; i--) {
                if (listView.getChildAt(i) instanceof Exposuror) {
                    ((Exposuror) listView.getChildAt(i)).checkExposure();
                }
            }
        }
    };

    /**
     * Starts the screen for a book passed in extra_subscribe. It logs event 4208 with the book id
     * first, so subscribe must be non-null.
     */
    public static void startForSubscribe(Context context,
            Subscribe subscribe, boolean isComment) {
        PrisStatistic.logEvent(4208,
                subscribe.getId());
        Intent it = new Intent(context, BookRecommendActivity.class);
        it.putExtra("comment", isComment);
        it.putExtra("extra_subscribe", subscribe);
        context.startActivity(it);
    }

    /**
     * Same launch as startForSubscribe but for a result. The back button sets RESULT_OK before
     * finishing, so the caller can tell a back tap from other exits.
     */
    public static void startForSubscribeResult(Activity context,
            Subscribe subscribe, boolean isComment, int requestCode) {
        PrisStatistic.logEvent(4208,
                subscribe.getId());
        Intent it = new Intent(context, BookRecommendActivity.class);
        it.putExtra("comment", isComment);
        it.putExtra("extra_subscribe", subscribe);
        context.startActivityForResult(it, requestCode);
    }

    /**
     * The order of steps matters. The callbacks are registered before requestShareRecord so the
     * reply cannot arrive unheard. subscribe is read before initViews because initViews reads its
     * flags, and shareMenu exists before any share click can arrive.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        requestId = PRISService.getActiveTransactionCount();
        SocialService.getInstance().addCallback(socialCallback);
        WXEntryActivity.addResponseListener(wxResponseListener);
        YXEntryActivity.addResponseListener(yxResponseListener);
        ShareEntryActivity.addResponseListener(apResponseListener);
        applyDefaultStatusBar();
        this.setContentView(R.layout.book_recommend);

        // A saved instance state takes precedence over the intent, so a recreated activity keeps
        // the same book object that was saved.
        if (savedInstanceState != null) {
            subscribe = savedInstanceState.getParcelable("extra_subscribe");
        } else {
            Intent intent = getIntent();
            subscribe = intent.getParcelableExtra("extra_subscribe");
        }
        isComic = getIntent().getBooleanExtra(
                "extra_is_comic", false);
        initViews();
        // The header tip depends on whether the book is complete. showReward may later hide this
        // view when the reward block has its own guide text.
        if (!subscribe.isIntegrity()) {
            authorView.setText(R.string.book_recommend_comment_unfinish_tip);
        } else {
            authorView.setText(R.string.book_recommend_comment_finish_tip);
        }
        shareMenu = new ShareListsMenu(this);
        ModuleServiceManager.getInstance().getBookShelfService().addShelfCallBackListener(shelfCallBack);

        // The loading view stays up until onBookShareLoaded calls showListView or
        // onBookShareFailed calls showFailView.
        showLoadingView();

        requestShareRecord(subscribe);
    }

    /**
     * Wires the top bar, the inflated header and the list. Because the header is a ListView
     * header, every adapter index is the list position minus one.
     */
    private void initViews() {
        this.listContainer = this.findViewById(R.id.br_listview);
        this.loadingView = this.findViewById(R.id.layout_loading);
        CustomFrameLayout layout = (CustomFrameLayout) findViewById(R.id.frameLayout_main);
        // For comics, a left fling closes the screen with a slide-out animation. For other books,
        // a right fling closes it.
        if (this.isComic) {
            layout.setOnFlingLeftListener(new CustomFrameLayout.OnFlingLeftListener() {
                @Override
                public void onFlingLeft() {
                    finish();
                    overridePendingTransition(R.anim.base_stay_orig,
                            R.anim.base_slide_left_out);
                }
            });
        } else {
            layout.setOnFlingRightListener(new CustomFrameLayout.OnFlingRightListener() {
                @Override
                public void onFlingRight() {
                    finish();
                }
            });
        }
        this.listView = (RecommendListView) this
                .findViewById(R.id.br_listview);
        View back = findViewById(R.id.br_back);
        TextView bookstore = (TextView) this
                .findViewById(R.id.br_bookshelf);
        back.setOnClickListener(this);
        bookstore.setOnClickListener(this);

        View headerTitle = LayoutInflater.from(context).inflate(
                R.layout.bookrecommend_header_title, null);
        authorView = (TextView) headerTitle
                .findViewById(R.id.br_textView_book_author);
        commentCountView = (TextView) headerTitle
                .findViewById(R.id.br_comment_count);
        View commentLayout = headerTitle.findViewById(R.id.layout_comment);
        commentLayout.setOnClickListener(this);
        // Overdue books hide the comment entry. The share and follow controls below get the same
        // check.
        if (subscribe.isOverDue()) {
            commentLayout.setVisibility(View.GONE);
        }
        shareView = (TextView) headerTitle
                .findViewById(R.id.br_share);
        shareView.setOnClickListener(this);
        if (subscribe.isOverDue()) {
            shareView.setVisibility(View.GONE);
        }
        followUpdateView = (TextView) headerTitle
                .findViewById(R.id.br_follow_update);
        followUpdateView.setOnClickListener(this);
        // The follow button appears only for serialised books that are not finished. Its text
        // shows the action a tap would take, based on the current follow flag. The overdue check
        // after this block hides it regardless.
        if (subscribe.isSerialize() && !subscribe.isIntegrity()) {
            followUpdateView.setVisibility(View.VISIBLE);
            if (subscribe.isBookFollow()) {
                followUpdateView
                        .setText(R.string.book_recommend_follow_update_close);
            } else {
                followUpdateView.setText(R.string.book_recommend_follow_update);
            }
        } else {
            followUpdateView.setVisibility(View.GONE);
        }
        if (subscribe.isOverDue()) {
            followUpdateView.setVisibility(View.GONE);
        }
        // Picks the divider bitmap for night or day mode and makes it repeat horizontally. The
        // null check covers a drawable that is not a BitmapDrawable.
        BitmapDrawable bd;
        if (PRISActivitySetting
                .isNightModeEnabled((Context) BookRecommendActivity.this)) {
            bd = (BitmapDrawable) getResources().getDrawable(
                    R.drawable.book_tuijian_line_black);
        } else {
            bd = (BitmapDrawable) getResources().getDrawable(
                    R.drawable.book_tuijian_line);
        }
        if (bd != null) {
            bd.setTileModeX(Shader.TileMode.REPEAT);
        }
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerTitle);

        adapter = new BookRecommendAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // List position 0 is the header and is ignored. Other positions map to adapter
                // index position - 1, so tapping the first book row (position 1) opens adapter
                // item 0.
                if (adapter != null && position != 0) {
                    Subscribe item = (Subscribe) adapter
                            .getItem(position - 1);
                    if (item == null) {
                        return;
                    }
                    // Items whose PAction is 500 are opened as a book through OpenBookTools. All
                    // other items go to the subscription page through ActivityUtil.
                    if (item.getPAction() == 500){
                        OpenBookTools openBookTools = new OpenBookTools(BookRecommendActivity.this);
                        openBookTools.openBook(item.getId(),item.isAudioBook(),0);
                    }else {
                        ActivityUtil.openSubscribe(context, item);
                    }
                    // The tapped row's section tag picks the statistics point. Author-other-books
                    // and guess-you-like points also carry this screen's book id.
                    if (adapter
                            .getSectionTag(position - 1)
                            .equals(BookRecommendActivity.authorOtherBooksTag)) {
                        if (subscribe != null) {
                            MAStatistic.trackPoint("f1-51",
                                    new String[]{subscribe.getId(), item.getId()});
                        }
                    } else if (adapter
                            .getSectionTag(position - 1)
                            .equals(BookRecommendActivity.bookGuessYouLikeTag)) {
                        if (subscribe != null) {
                            MAStatistic.trackPoint("f1-52",
                                    new String[]{subscribe.getId(), item.getId()});
                        }
                    } else if (adapter
                            .getSectionTag(position - 1)
                            .equals(BookRecommendActivity.recommendBooksTag)) {
                        MAStatistic.trackPoint("f1-77",
                                new String[]{item.getId()});
                    }
                }
            }
        });
    }

    /**
     * Exactly one of the list, loading and fail views is visible after each of these three methods
     * runs. failView stays null until it is first inflated.
     */
    public void showLoadingView() {
        this.listContainer.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
        if (this.failView != null) {
            this.failView.setVisibility(View.GONE);
        }
    }

    public void showListView() {
        this.listContainer.setVisibility(View.VISIBLE);
        this.loadingView.setVisibility(View.GONE);
        if (this.failView != null) {
            this.failView.setVisibility(View.GONE);
        }
    }

    /**
     * The fail layout is a ViewStub that is inflated the first time it is needed. Its inflate
     * listener stores the view and sets up the retry click, and later calls only make it visible
     * again.
     */
    public void showFailView() {
        this.listContainer.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.GONE);
        if (this.failView == null) {
            ViewStub viewStub = (ViewStub) this
                    .findViewById(R.id.layout_fail);
            viewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    failView = inflated;
                    failView.setVisibility(View.VISIBLE);
                    failView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry shows the loading view, then refetches. The fetch goes out
                            // because onBookShareFailed already reset shareRequestId to -1.
                            showLoadingView();
                            requestShareRecord(subscribe);
                        }
                    });
                }
            });
            viewStub.inflate();
        } else {
            this.failView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the same key that onCreate reads back, so the book survives recreation.
        outState.putParcelable("extra_subscribe", subscribe);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (subscribe != null) {
            // Records a page-view point on every resume, including returns from the screens this
            // one opens.
            MAStatistic.trackPoint("f1-101", new String[]{subscribe.getId()});
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Undoes each registration made in onCreate and stops pending work: a follow request in flight
     * is cancelled and its timeout removed, so neither can touch views after the activity is gone.
     */
    @Override
    public void onDestroy() {
        SocialService.getInstance().removeCallback(socialCallback);
        PRISAPI.getInstance().pauseTask(requestId);
        WXEntryActivity.removeResponseListener(wxResponseListener);
        YXEntryActivity.removeResponseListener(yxResponseListener);
        ShareEntryActivity.removeResponseListener(apResponseListener);
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        handler.removeCallbacks(timeoutRunnable);
        shareMenu.release();
        shareListener = null;
        if (shareChannels != null) {
            shareChannels.clear();
        }
        ModuleServiceManager.getInstance().getBookShelfService().removeShelfCallBackListener(shelfCallBack);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the one given to BookRewardActivity and RewardFansActivity. A
        // successful return refetches the first page, which refreshes the reward panel. The list
        // is not refilled, because onBookShareLoaded adds books only while the adapter is empty.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            requestShareRecord(subscribe);
        }
    }

    @Override
    public void onClick(View v) {
        // br_bookstore sits inside list rows, where the adapter sets this activity as the click
        // listener. The other ids are in the top bar or the header.
        switch (v.getId()) {
            case R.id.br_back:
                setResult(RESULT_OK);
                if (subscribe != null) {
                    MAStatistic.trackPoint("f1-45",
                            new String[]{subscribe.getId()});
                }
                finish();
                break;
            case R.id.br_bookshelf:
                if (subscribe != null) {
                    MAStatistic.trackPoint("f1-46",
                            new String[]{subscribe.getId()});
                }
                // Opens the main screen on tab 1000. The bookstore case below uses tab 1001.
                MainGridActivity.startWithTab(this, 1000);
                break;
            case R.id.br_bookstore:
                if (subscribe != null) {
                    MAStatistic.trackPoint("f1-53",
                            new String[]{subscribe.getId()});
                }
                MainGridActivity.startWithTab(this, 1001);
                // Jumps to a specific store channel by broadcast. It is sent only when the first
                // load supplied a Direction with both ids non-empty.
                if (direction != null && !TextUtils.isEmpty(direction.getPId())
                        && !TextUtils.isEmpty(direction.getSubPId())) {
                    // 跳转书城的频道
                    Intent intent = new Intent();
                    intent.putExtra("p_id", direction.getPId());
                    intent.putExtra("subp_id", direction.getSubPId());
                    intent.setAction("com.netease.pris.activity.BookRecommendActivity");
                    sendBroadcast(intent);
                }
                break;
            case R.id.br_follow_update:
                toggleFollow ();
                break;
            case R.id.br_share:
                PrisStatistic.logEvent(4210,
                        subscribe.getId());
                MAStatistic.trackPoint("f1-49",
                        new String[]{subscribe.getId(), subscribe.isBookOriginal() ? "1" : "0"});
                // The menu items come from getShareChannels, which is built once and then cached.
                // shareListener decides what each item does.
                shareMenu.inflateItems(getShareChannels());
                shareMenu.setShareListener(shareListener);
                shareMenu.showAtLocation(getContentView(), getContentView().getWidth(),
                        getContentView().getHeight(), 0);
                break;
            case R.id.layout_comment:
                MAStatistic.trackPoint("f1-50",
                        new String[]{subscribe.getId(), subscribe.isBookOriginal() ? "1" : "0"});
                BookCommentActivity.start(this, subscribe.getId());
                break;
            case R.id.layout_reward:
                // A user who is not logged in goes to login first. Otherwise the reward screen
                // opens with request code 100, so a successful return refreshes this screen.
                if (!PRISService.getInstance().isLoggedIn()) {
                    LoginCollectionActivity.startForResult(this, -1, -1);
                } else {
                    BookRewardActivity.start(this, subscribe.getId(), 100);
                }
                if (subscribe != null) {
                    MAStatistic.trackPoint("f1-47",
                            new String[]{subscribe.getId()});
                }
                break;
            default:
                break;
        }
    }

    /**
     * Unfollowing needs no checks. Following needs a login and needs BookModel to report the book
     * as subscribed. If the book is not subscribed, the follow is parked in followPending and the
     * book is added to the shelf, and onShelfAddSuccess calls this method again once the shelf
     * confirms.
     */
    private void toggleFollow () {
        if (subscribe.isBookFollow ()) {
            requestFollow();
        } else {
            if (!PRISService.getInstance().isLoggedIn()) {
                LoginCollectionActivity.startForResult(this, 5, 0);
                return;
            } else if (!BookModel.getInstance().isSubscribed()) {
                setFollowPending(true);
                addToShelf();
                return;
            }
            requestFollow();
        }
    }

    public void addToShelf() {
        // The result arrives asynchronously on shelfCallBack, which matches the returned ids
        // against this book.
        ModuleServiceManager.getInstance().getBookShelfService().addShelfBook(subscribe.getId());
    }

    /**
     * Sends the opposite of the current follow state. A non-null pendingRequest means a request is
     * already in flight, so repeated taps are ignored until success, error or timeout clears it.
     */
    public void requestFollow() {
        if (pendingRequest == null) {
            // The state is captured once, so the statistics point, the request flag and the
            // converter all use the state at tap time, even if subscribe changes before the reply.
            final boolean isFollowing = subscribe.isBookFollow();
            if (isFollowing) {
                MAStatistic.trackPoint("f1-91",
                        new String[]{subscribe.getId()});
            } else {
                MAStatistic.trackPoint("f1-76",
                        new String[]{subscribe.getId()});
            }
            pendingRequest = new PrisRequestGet<>()
                    .withFollowFlag(URLEncoder.encode(subscribe.getId()), !isFollowing)
                    .setConverter(new BaseConverter<ResponseEntity, Boolean>() {
                        @Override
                        public Boolean convert(ResponseEntity entityOld) {
                            // Runs on the response and updates the local book record for the
                            // current account: version 1 when now following, 0 when not. It
                            // returns the new state, which is the Boolean onSuccess receives.
                            BookInfoData bookInfoData = ManagerBookInfo.getBookInfo(ContextUtil.getContext(),
                                    subscribe.getId(), PRISService.getInstance()
                                            .getAccountId());
                            boolean b = !isFollowing;
                            bookInfoData.setVersion(b ? 1 : 0);
                            ManagerBookInfo.updateBookInfo(ContextUtil.getContext(), bookInfoData, PRISService.getInstance().getAccountId());
                            return b;
                        }
                    })
                    .execute(new BaseCallBack<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            // Each outcome removes the timeout first, so a late timeout cannot
                            // cancel a finished request or show a network-failure toast.
                            if (handler != null) {
                                handler.removeCallbacks(timeoutRunnable);
                            }
                            // Stores the new state, then sets the button text to the next action
                            // and shows a matching toast. It posts SetBookFollowEvent so other
                            // listeners learn the new state. Clearing pendingRequest last lets the
                            // next tap send again.
                            subscribe.setBookFollow(result);
                            if (result && PRISService.getInstance().isLoggedIn()) {
                                MsgCenter.getInstance().release();
                            }
                            if (result) {
                                followUpdateView
                                        .setText(R.string.book_recommend_follow_update_close);
                                ToastUtils.showToast(context,
                                        R.string.book_recommend_follow_update_success);
                            } else {
                                followUpdateView
                                        .setText(R.string.book_recommend_follow_update);
                                ToastUtils.showToast(context,
                                        R.string.book_recommend_follow_update_success_close);
                            }
                            EventBus.getDefault().post(new SetBookFollowEvent(result));
                            pendingRequest = null;
                        }

                        @Override
                        public void onError(ResponseError error) {
                            if (handler != null) {
                                handler.removeCallbacks(timeoutRunnable);
                            }
                            // The follow flag is unchanged on error, so it still names the action
                            // that failed. Example: when the book is followed, the failed action
                            // was cancelling, so the cancel-failed tip is shown.
                            int errorTip = subscribe.isBookFollow() ? R.string.cancel_follow_update_fail
                                    : R.string.set_follow_update_fail;
                            ToastUtils.showToast(BookRecommendActivity.this, errorTip);
                            pendingRequest = null;
                        }
                    });
            // Posted after execute. If ten seconds pass with no callback, timeoutRunnable cancels
            // the request and clears pendingRequest, so the next tap can retry.
            handler.postDelayed(timeoutRunnable, 10000);
        }
    }

    /**
     * Counts above 9999 show a fixed string instead of the number. Example: 10000 shows the
     * string, while 9999 shows "9999".
     */
    private String getCountText(int count) {
        if (count > 9999) {
            return getString(R.string.book_recommend_comment_count);
        }
        return "" + count;
    }

    /**
     * Casts target to Subscribe and sends the first-page fetch only when no such fetch is in
     * flight. The returned id is what socialCallback compares against.
     */
    private void requestShareRecord(Object target) {
        if (shareRequestId == -1) {
            shareRequestId = SocialService
                    .fetchGuessLove(((Subscribe) target).getId());
        }
    }

    private void loadMore() {
        // Both conditions must hold: no page request running and a non-empty key from the previous
        // reply. A missing key means there are no more pages.
        if (loadMoreRequestId == -1 && !TextUtils.isEmpty(lastPageKey)) {
            loadMoreRequestId = SocialService.requestMoreGuess(lastPageKey);
        }
    }

    /**
     * Shows the reward block from the first-page reply. Guide text, when present, replaces the
     * author tip. The description uses the finished string for complete books, or the unfinished
     * string with the total appended. Example: a total of 3 appends "3次", while 0 appends nothing.
     */
    private void showReward(BookShareReward reward) {
        if (TextUtils.isEmpty(reward.getGuide())) {
            authorView.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_reward_guide).setVisibility(View.GONE);
        } else {
            authorView.setVisibility(View.GONE);
            findViewById(R.id.tv_reward_guide).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_reward_guide))
                    .setText(reward.getGuide());
        }
        findViewById(R.id.layout_reward).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_reward).setOnClickListener(this);
        String count = reward.getTotal() > 0 ? reward.getTotal() + "次" : "";
        String unfinish = getString(R.string.book_recommend_reward_unfinish)
                + count;
        String finish = getString(R.string.book_recommend_reward_finish);
        ((TextView) findViewById(R.id.tv_reward_desc))
                .setText(subscribe.isIntegrity() ? finish : unfinish);
        // The fan ranking row is shown only when the reply lists at least one user. Both the arrow
        // and each avatar open RewardFansActivity with request code 100.
        List<UserReward> rank = reward.getList();
        final LinearLayout layoutRank = ((LinearLayout) findViewById(R.id.ll_fan_rank));
        ImageView view = (ImageView) findViewById(R.id.iv_fan_rank_arrow);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subscribe != null) {
                    MAStatistic.trackPoint("f1-48",
                            new String[]{subscribe.getId()});
                    RewardFansActivity.start(BookRecommendActivity.this, subscribe.getId(), 100);
                }
            }
        });
        if (rank != null && rank.size() > 0) {
            layoutRank.setVisibility(View.VISIBLE);
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_reward);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);

            BaseQuickAdapter quickAdapter = new BaseQuickAdapter<UserReward, BaseViewHolder>(R.layout.view_book_recommend_user_rewark, rank) {
                @Override
                protected void convert(BaseViewHolder helper, UserReward item) {
                    ShadowImageView shadowImageView = (ShadowImageView) helper.getView(R.id.iv_cover);
                    // Before layout the view reports width and height 0. The image is then
                    // requested at 28dp converted to pixels.
                    int width = shadowImageView.getWidth() > 0 ? shadowImageView.getWidth() : Util.dpToPx(mContext, 28.0F);
                    int height = shadowImageView.getHeight() > 0 ? shadowImageView.getHeight() : Util.dpToPx(mContext, 28.0F);
                    ImageUtilNew.loadImage(mContext, shadowImageView, item.getImageUrl(), width, height);
                    helper.setText(R.id.tv_fans_title, item.getFansTitle());
                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (subscribe != null) {
                                MAStatistic.trackPoint("f1-48",
                                        new String[]{subscribe.getId()});
                                RewardFansActivity.start(BookRecommendActivity.this, subscribe.getId(), 100);
                            }
                        }
                    });

                }
            };
            recyclerView.setAdapter(quickAdapter);
        } else {
            layoutRank.setVisibility(View.GONE);
        }
    }

    private final SocialCallback socialCallback = new SocialCallback() {
        @Override
        public void onBookShareLoaded(int requestId, BookShare bookShare,
                BookShareGuess linkedGuess, BookShareGuess
                                  anotherGuess, String nextPage, Direction direction,
                          BookShareReward reward, BookShareGuess moreBooks) {
            // Only the reply to this screen's own request is handled. Replies for other request
            // ids pass through untouched, and the id is reset to -1 so a later fetch can be sent.
            if (shareRequestId == requestId) {
                shareRequestId = -1;
                // Without reward data, both reward views are hidden, so a refetch can also remove
                // a panel shown earlier.
                if (reward != null) {
                    showReward(reward);
                } else {
                    findViewById(R.id.layout_reward)
                            .setVisibility(View.GONE);
                    findViewById(R.id.ll_fan_rank)
                            .setVisibility(View.GONE);
                }
                // The list is filled only while the adapter is still empty. The refetch after a
                // reward screen therefore updates the reward panel but does not append the same
                // books a second time.
                if (adapter.getCount() <= 0) {
                    if (bookShare != null) {
                        if (bookShare.getCommentCount() > 0) {
                            commentCountView.setVisibility(View.VISIBLE);
                            commentCountView
                                    .setText(getCountText(bookShare
                                            .getCommentCount()));
                        }
                        // A handsel book is marked on subscribe and its BookShare kept.
                        // getShareChannels reads the flag when it builds its cached list, and the
                        // share helpers use the kept web URL.
                        if (bookShare.getHandsel()) {
                            subscribe.setBookHandsel(true);
                            BookRecommendActivity.this.bookShare = bookShare;
                            shareView
                                    .setText(R.string.book_recommend_share_book);
                        }
                    }
                    // The argument order maps anotherGuess to section 2 (author's other books),
                    // linkedGuess to section 3 (guess you like) and moreBooks to section 1
                    // (recommended).
                    adapter.addGuessBooks(anotherGuess, linkedGuess, moreBooks);
                    lastPageKey = nextPage;
                    if (direction != null) {
                        BookRecommendActivity.this.direction = direction;
                    }
                    showListView();
                }
            }
        }

        @Override
        public void onBookShareFailed(int requestId, int errorCode, String strMsg) {
            if (shareRequestId == requestId) {
                shareRequestId = -1;
                showFailView();
            }
        }

        @Override
        public void onGuessLoaded(int requestId, BookShareGuess moreBooks,
                BookShareGuess linkedGuess, String nextPage) {
            if (loadMoreRequestId == requestId) {
                loadMoreRequestId = -1;
                // Later pages append linkedGuess to section 2 and moreBooks to section 3, with
                // nothing added to section 1. The new key replaces the old, and a null or empty
                // key ends paging.
                adapter.addGuessBooks(linkedGuess, moreBooks, null);
                lastPageKey = nextPage;
            }
        }

        @Override
        public void onGuessFailed(int requestId, int errorCode, String errorMsg) {
            // A failed page only clears the id, so the next qualifying scroll event asks for the
            // same page key again.
            if (loadMoreRequestId == requestId) {
                loadMoreRequestId = -1;
            }
        }
    };

    /**
     * Shows three sections one after another, in the order 1, 2, 3, as one flat list. Each row
     * holds one book, and the first row of a section also shows its heading. The counts are cached
     * copies of the list sizes, refreshed on every add.
     */
    public class BookRecommendAdapter extends BaseAdapter {
        private final List<Subscribe> section1Books = new ArrayList<Subscribe>();
        private final List<Subscribe> section2Books = new ArrayList<Subscribe>();
        private final List<Subscribe> section3Books = new ArrayList<Subscribe>();
        private final Context context;
        private int section1Count, section2Count, section3Count;
        private String section1Name, section2Name, section3Name;
        private ExposureDetector exposureDetector;
        private ExposureListener exposureListener;

        public BookRecommendAdapter(Context context) {
            this.context = context;
            this.exposureDetector = new LVExposureDetector();
            // Each row carries the shared detector and listener. The reported position is reduced
            // by one to skip the list header, and only rows in the recommended-books section are
            // tracked.
            this.exposureListener = new ExposureListener() {
                @Override
                public void onExposure(View exposureView, int position) {
                    position--;
                    if (getSectionTag(position) == recommendBooksTag) {
                        Subscribe item = (Subscribe) getItem(position);
                        if (item != null) {
                            MAStatistic.trackPoint("f1-99",
                                    new String[]{item.getId()});
                        }
                    }
                }
            };
        }

        /**
         * Appends books to each section whose guess is non-null. A section name is replaced only
         * by a non-empty one, so later pages without names keep the earlier headings.
         */
        public void addGuessBooks(BookShareGuess section2Guess,
                BookShareGuess section3Guess, BookShareGuess section1Guess) {
            if (section1Guess != null) {
                section1Books.addAll(section1Guess.getBooks());
                if (!(section1Guess.getName() == null)
                        && !section1Guess.getName().equals("")) {
                    section1Name = section1Guess.getName();
                }
            }
            if (section2Guess != null) {
                section2Books.addAll(section2Guess.getBooks());
                if (!(section2Guess.getName() == null)
                        && !section2Guess.getName().equals("")) {
                    section2Name = section2Guess.getName();
                }
            }
            if (section3Guess != null) {
                section3Books.addAll(section3Guess.getBooks());
                if (!(section3Guess.getName() == null)
                        && !section3Guess.getName().equals("")) {
                    section3Name = section3Guess.getName();
                }
            }
            section1Count = section1Books.size();
            section2Count = section2Books.size();
            section3Count = section3Books.size();
            notifyDataSetChanged();
        }

        public int getCount() {
            return section1Count + section2Count + section3Count;
        }

        /**
         * Maps a flat index into a section by subtracting the earlier counts. Example: counts 2,
         * 3, 4 give index 4 as section 2 item 2, and index 6 as section 3 item 1.
         */
        public Object getItem(int position) {
            if (position < section1Count) {
                return section1Books.get(position);
            } else if ((position < section2Count + section1Count)) {
                return section2Books.get(position - section1Count);
            } else {
                return section3Books.get(position - section2Count
                        - section1Count);
            }
        }

        /**
         * Uses the same boundaries as getItem. Example: counts 2, 3, 4 give indexes 0–1 the
         * recommend tag, 2–4 the author tag and 5–8 the guess tag.
         */
        public String getSectionTag(int position) {
            if (position < section1Count) {
                return recommendBooksTag;
            } else if ((position < section1Count + section2Count)) {
                return authorOtherBooksTag;
            } else {
                return bookGuessYouLikeTag;
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            // A new row gets its view holder, and the bookstore click goes to the activity. The
            // exposure detector and listener are attached once, since reused rows keep them.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.bookrecommend_list_item, parent, false);
                Holder holder = new Holder();
                holder.titleView = convertView
                        .findViewById(R.id.books_linear_item_title);
                holder.moduleNameView = (TextView) convertView
                        .findViewById(R.id.module_name);
                holder.bookstoreView = convertView
                        .findViewById(R.id.br_bookstore);
                holder.bookstoreView.setOnClickListener(BookRecommendActivity.this);
                holder.bookItem = (BooksLinearItem) convertView
                        .findViewById(R.id.books_linear_item);
                holder.dividerView = convertView
                        .findViewById(R.id.books_linear_item_line);
                ((ExposureLinearLayout) convertView)
                        .setExposureDetector(exposureDetector);
                ((ExposureLinearLayout) convertView)
                        .setExposureListener(exposureListener);
                convertView.setTag(holder);
            }
            Holder holder = (Holder) convertView.getTag();
            Subscribe book = (Subscribe) getItem(position);
            // Heading rules: index 0 heads the first non-empty section. The index equal to
            // section1Count heads section 2, or section 3 if section 2 is empty. section1Count +
            // section2Count heads section 3 when section 2 is non-empty. Example: counts 2, 0, 4
            // give index 0 the section 1 heading and index 2 the section 3 heading.
            if (position == 0) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.dividerView.setVisibility(View.VISIBLE);
                if (section2Count == 0 && section1Count == 0) {
                    holder.moduleNameView.setText(section3Name);
                    // Only section 3 headings show the bookstore link and call sendStatistic.
                    holder.bookstoreView.setVisibility(View.VISIBLE);
                    sendStatistic();
                } else if (section1Count > 0) {
                    holder.moduleNameView.setText(section1Name);
                    holder.bookstoreView.setVisibility(View.GONE);
                } else if (section2Count > 0) {
                    holder.moduleNameView.setText(section2Name);
                    holder.bookstoreView.setVisibility(View.GONE);
                }
            } else if (position == section1Count && section1Count != 0) {
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.titleView.setVisibility(View.VISIBLE);
                if (section2Count > 0) {
                    holder.moduleNameView.setText(section2Name);
                    holder.bookstoreView.setVisibility(View.GONE);
                } else {
                    holder.moduleNameView.setText(section1Name);
                    holder.moduleNameView.setText(section3Name);
                    holder.bookstoreView.setVisibility(View.VISIBLE);
                    sendStatistic();
                }
            } else if (position == section1Count + section2Count
                    && section2Count > 0) {
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.titleView.setVisibility(View.VISIBLE);
                holder.moduleNameView.setText(section3Name);
                holder.bookstoreView.setVisibility(View.VISIBLE);
                sendStatistic();
            } else {
                // Plain rows hide the heading and divider explicitly, because a reused view may
                // still show them from an earlier heading row.
                holder.titleView.setVisibility(View.GONE);
                holder.dividerView.setVisibility(View.GONE);
            }
            // The book is also set as the item's tag, so other code can find it from the view.
            holder.bookItem.setData(book);
            holder.bookItem.setTag(book);
            return convertView;
        }

        /**
         * Caches the row's child views so getView does not search for them again on each bind.
         */
        private class Holder {
            View titleView, bookstoreView, dividerView;
            TextView moduleNameView;
            BooksLinearItem bookItem;
        }
    }

    /**
     * Accessors for followPending. toggleFollow sets it before adding the book to the shelf, and
     * the shelf callbacks read and clear it.
     */
    public boolean isFollowPending() {
        return followPending;
    }

    public void setFollowPending(boolean pending) {
        followPending = pending;
    }

    private void sendStatistic() {
        // Sends the event once, then clears the flag so later heading binds send nothing.
        if (statisticPending) {
            MAStatistic.trackEndGuessInterestShow();
            statisticPending = false;
        }
    }

    // share
    private ShareListsMenu shareMenu;
    /**
     * Built on the first share tap and reused afterwards. onDestroy clears it.
     */
    private LinkedList<Integer> shareChannels;
    /**
     * Menu actions. The weibo-style targets open the forward screen through shareForward. App
     * targets run shareByType on a worker and store its key and type for reportShare. Several
     * targets also log the share attempt right away, with type 4 for uploaded books and type 1
     * plus an original flag otherwise.
     */
    private ShareListsMenu.IShareListener shareListener = new ShareListsMenu.IShareListener() {
        @Override
        public void shareToTencentWeibo() {
            shareForward(2);
            if (subscribe != null) {
                if (subscribe.isBookUpload()) {
                    PrisStatistic.logShare(subscribe.getId(),
                            TableClassColumns.WeiboAccountColumn.nameForType(2),
                            1, 4, "Interface_BookTrailer");
                } else {
                    PrisStatistic.logShareWithOriginal(subscribe.getId(),
                            TableClassColumns.WeiboAccountColumn.nameForType(2),
                            1, 1, "Interface_BookTrailer",
                            subscribe.isBookOriginal() ? 1 : 0);
                }
            }
        }

        @Override
        public void shareToAccount3() {
            shareForward(3);
            if (subscribe != null) {
                if (subscribe.isBookUpload()) {
                    PrisStatistic.logShare(subscribe.getId(),
                            TableClassColumns.WeiboAccountColumn.nameForType(3),
                            1, 4, "Interface_BookTrailer");
                } else {
                    PrisStatistic.logShareWithOriginal(subscribe.getId(),
                            TableClassColumns.WeiboAccountColumn.nameForType(3),
                            1, 1, "Interface_BookTrailer",
                            subscribe.isBookOriginal() ? 1 : 0);
                }
            }
        }

        @Override
        public void shareToAccount1() {
            shareForward(1);
        }

        @Override
        public void shareToSohuWeibo() {
            shareForward(4);
        }

        @Override
        public void shareToAccount6() {
            shareForward(6);
        }

        @Override
        public void shareToAccount7() {
            shareForward(7);
        }

        @Override
        public void shareToAccount5() {
            shareForward(5);
        }

        @Override
        public void copyLink() {
            // The type 2 branch of shareByType always returns null. pendingShareKey therefore
            // becomes null here, and no response listener reports this share.
            SchedulersUtil.executeWork(new IoworkInterface() {
                @Override
                public void doWork() {
                    pendingShareKey = shareByType(false, subscribe, 2, 0);
                    pendingShareType = 19;
                }
            });
        }

        @Override
        public void saveImage() {
            SchedulersUtil.executeWork(new IoworkInterface() {
                @Override
                public void doWork() {
                    // Shares the book image through the same type 2 path, with pendingShareType
                    // set to 8.
                    pendingShareKey = shareByType(true, subscribe, 2, 0);
                    pendingShareType = 8;
                }
            });
        }

        @Override
        public void shareToSystem() {
            if (subscribe != null) {
                // shareByType loads cover bitmaps, so it runs through SchedulersUtil. The
                // statistics below are logged at once, before the worker finishes.
                SchedulersUtil.executeWork(new IoworkInterface() {
                    @Override
                    public void doWork() {
                        pendingShareKey = shareByType(false, subscribe, 4, 0);
                        pendingShareType = 32;
                    }
                });
                if (subscribe.isBookUpload()) {
                    PrisStatistic.logShare(subscribe.getId(),
                            TableClassColumns.WeiboAccountColumn.nameForType(32),
                            1, 4, "Interface_BookTrailer");
                } else {
                    PrisStatistic.logShareWithOriginal(subscribe.getId(),
                            TableClassColumns.WeiboAccountColumn.nameForType(32),
                            1, 1, "Interface_BookTrailer",
                            subscribe.isBookOriginal() ? 1 : 0);
                }
            }
        }

        @Override
        public void shareToWeixinFriend() {
            if (subscribe != null) {
                SchedulersUtil.executeWork(new IoworkInterface() {
                    @Override
                    public void doWork() {
                        pendingShareKey = shareByType(false, subscribe, 0, 0);
                        pendingShareType = 15;
                    }
                });
                if (subscribe.isBookUpload()) {
                    PrisStatistic.logShare(subscribe.getId(),
                            TableClassColumns.WeiboAccountColumn.nameForType(15),
                            1, 4, "Interface_BookTrailer");
                } else {
                    PrisStatistic.logShareWithOriginal(subscribe.getId(),
                            TableClassColumns.WeiboAccountColumn.nameForType(15),
                            1, 1, "Interface_BookTrailer",
                            subscribe.isBookOriginal() ? 1 : 0);
                }
            }
        }

        @Override
        public void shareToWeixinTimeline() {
            if (subscribe != null) {
                SchedulersUtil.executeWork(new IoworkInterface() {
                    @Override
                    public void doWork() {
                        pendingShareKey = shareByType(true, subscribe, 0, 0);
                        pendingShareType = 16;
                    }
                });
                if (subscribe.isBookUpload()) {
                    PrisStatistic.logShare(subscribe.getId(),
                            TableClassColumns.WeiboAccountColumn.nameForType(16),
                            1, 4, "Interface_BookTrailer");
                } else {
                    PrisStatistic.logShareWithOriginal(subscribe.getId(),
                            TableClassColumns.WeiboAccountColumn.nameForType(16),
                            1, 1, "Interface_BookTrailer",
                            subscribe.isBookOriginal() ? 1 : 0);
                }
            }
        }

        @Override
        public void shareToYixinFriend() {
            if (subscribe != null) {
                SchedulersUtil.executeWork(new IoworkInterface() {
                    @Override
                    public void doWork() {
                        pendingShareKey = shareByType(false, subscribe, 1, 0);
                        pendingShareType = 27;
                    }
                });
                if (subscribe.isBookUpload()) {
                    PrisStatistic.logShare(subscribe.getId(),
                            TableClassColumns.WeiboAccountColumn.nameForType(27),
                            1, 4, "Interface_BookTrailer");
                } else {
                    PrisStatistic.logShareWithOriginal(subscribe.getId(),
                            TableClassColumns.WeiboAccountColumn.nameForType(27),
                            1, 1, "Interface_BookTrailer",
                            subscribe.isBookOriginal() ? 1 : 0);
                }
            }
        }

        @Override
        public void shareToYixinTimeline() {
            if (subscribe != null) {
                SchedulersUtil.executeWork(new IoworkInterface() {
                    @Override
                    public void doWork() {
                        // Passes forward value 1 to the YX share. The collection target below
                        // passes 2, and the friend target above passes 0.
                        pendingShareKey = shareByType(true, subscribe, 1, 1);
                        pendingShareType = 28;
                    }
                });
                if (subscribe.isBookUpload()) {
                    PrisStatistic.logShare(subscribe.getId(),
                            TableClassColumns.WeiboAccountColumn.nameForType(28),
                            1, 4, "Interface_BookTrailer");
                } else {
                    PrisStatistic.logShareWithOriginal(subscribe.getId(),
                            TableClassColumns.WeiboAccountColumn.nameForType(28),
                            1, 1, "Interface_BookTrailer",
                            subscribe.isBookOriginal() ? 1 : 0);
                }
            }
        }

        @Override
        public void shareToYixinCollection() {
            SchedulersUtil.executeWork(new IoworkInterface() {
                @Override
                public void doWork() {
                    pendingShareKey = shareByType(true, subscribe, 1, 2);
                    pendingShareType = 29;
                }
            });
            // This target reads subscribe without a null check, unlike the other app targets.
            if (subscribe.isBookUpload()) {
                PrisStatistic.logShare(subscribe.getId(),
                        TableClassColumns.WeiboAccountColumn.nameForType(29),
                        1, 4, "Interface_BookTrailer");
            } else {
                PrisStatistic.logShareWithOriginal(subscribe.getId(),
                        TableClassColumns.WeiboAccountColumn.nameForType(29),
                        1, 1, "Interface_BookTrailer",
                        subscribe.isBookOriginal() ? 1 : 0);
            }
        }

        @Override
        public void shareToSocialFeed() {
            // Opens the social feed composer with this book and the screen's source name.
            SocialShareActivity.startWithSubscribe(context, null, null, subscribe, "Interface_BookTrailer");
        }

        @Override
        public void shareToPrivateMessage() {
            GuysPickActivity.startForShare(context, null, subscribe, "Interface_BookTrailer");
        }

        // These targets have empty bodies, so choosing one does nothing.
        @Override
        public void shareToPlatformR() {
        }

        @Override
        public void shareToMail() {
        }

        @Override
        public void shareToSms() {
        }

        @Override
        public void sendToYoudaoNote() {
        }

        @Override
        public void shareToOtherApps() {
            if (subscribe != null) {
                // Shared text is the book share string, a space, then the book URL. For a handsel
                // book the web URL is appended right after that, and the result goes to
                // ShareMenuUtil.shareText along with a title built from the book's title.
                String linkString = FwdShareStringUtil.getBookShareText(
                        subscribe, 24) + " "
                        + ProtocolUtil.buildBookUrl(subscribe);
                if (bookShare != null && bookShare.getHandsel()) {
                    linkString += bookShare.getWebUrl();
                }
                String pstr = context
                        .getString(R.string.article_share_all_title)
                        + subscribe.getTitle();
                ShareMenuUtil.shareText(context, pstr, linkString);
                if (subscribe.isBookUpload()) {
                    PrisStatistic.logShare(subscribe.getId(),
                            TableClassColumns.WeiboAccountColumn.nameForType(24),
                            1, 4, "Interface_BookTrailer");
                } else {
                    PrisStatistic.logShareWithOriginal(subscribe.getId(),
                            TableClassColumns.WeiboAccountColumn.nameForType(24),
                            1, 1, "Interface_BookTrailer",
                            subscribe.isBookOriginal() ? 1 : 0);
                }
            }
        }

        @Override
        public void sendToEvernote() {
        }
    };

    private LinkedList<Integer> getShareChannels() {
        // Five base channel ids, plus six more when the book is marked handsel. Since the list is
        // cached, the handsel flag counts only as it was at the first share tap.
        if (shareChannels == null) {
            shareChannels = new LinkedList<Integer>();
            shareChannels.add(9);
            shareChannels.add(15);
            shareChannels.add(12);
            shareChannels.add(13);
            shareChannels.add(14);
            if (subscribe.isBookHandsel()) {
                shareChannels.add(5);
                shareChannels.add(8);
                shareChannels.add(16);
                shareChannels.add(11);
                shareChannels.add(17);
                shareChannels.add(18);
            }
        }
        return shareChannels;
    }

    // type: 0 微信, 1 易信, 2 QQ, 4 AP
    private String shareByType(boolean isBook, Subscribe subscribe, int type,
            int forward) {
        // Takes the list cover, then the source cover, then the bundled share icon. coverLoaded
        // tells the share utilities whether a real cover was found. For a handsel book the web URL
        // is passed as author_id and shouldFollow is true. The type picks the utility, and any
        // exception is logged and gives null.
        Bitmap bm = ShareMenuUtil.loadBitmap(context,
                subscribe.getSourceListCoverImage());
        if (bm == null) {
            bm = ShareMenuUtil
                    .loadBitmap(context, subscribe.getSourceCoverImage());
        }
        boolean coverLoaded;
        if (bm == null) {
            bm = ((BitmapDrawable) context.getResources()
                    .getDrawable(R.drawable.ic_share_yuedu)).getBitmap();
            coverLoaded = false;
        } else {
            coverLoaded = true;
        }
        // The text is built from the activity's subscribe field rather than the parameter. Every
        // caller in this class passes that same field.
        String signStr = FwdShareStringUtil.getBookShareText(BookRecommendActivity.this.subscribe, type);
        boolean shouldFollow;
        String author_id = "";
        if (bookShare != null && bookShare.getHandsel()) {
            author_id = "" + bookShare.getWebUrl();
            shouldFollow = true;
        } else {
            shouldFollow = false;
        }
        switch (type) {
            case 0:
                try {
                    return WXShareUtil.shareSubscribeWithUrl(PrisAppLike.Instance().getIWXAPI(),
                            subscribe, null, signStr, bm, coverLoaded, isBook,
                            shouldFollow, author_id);
                } catch (Exception e) {
                    NTLog.logException(e);
                    return null;
                }
            case 1:
                try {
                    return YXShareUtil.shareSubscribeWithUrl(
                            PrisAppLike.Instance().getIYXAPI(), subscribe,
                            signStr, bm, coverLoaded, forward, shouldFollow,
                            author_id);
                } catch (Exception e) {
                    NTLog.logException(e);
                    return null;
                }
            case 2:
                try {
                    QQShareUtil.shareSubscribeToQQWithStats(BookRecommendActivity.this, subscribe,
                            signStr, isBook, subscribe, "Interface_BookTrailer", shouldFollow,
                            author_id);
                    return null;
                } catch (Exception e) {
                    NTLog.logException(e);
                    return null;
                }
            case 4:
                try {
                    return APShareUtil.shareSubscribe(
                            PrisAppLike.Instance().getIAPAPI(), subscribe,
                            signStr, bm, coverLoaded, isBook);
                } catch (Exception e) {
                    NTLog.logException(e);
                    return null;
                }
            default:
                return null;
        }
    }

    /**
     * Key returned by the last app share and the type it was made for. Worker threads write both,
     * and the response listeners compare the key to decide whether to call reportShare.
     */
    private String pendingShareKey;
    private int pendingShareType;

    // 微信
    private final WXEntryActivity.OnWXResponseListener wxResponseListener = new WXEntryActivity.OnWXResponseListener() {
        // A success counts only when its transaction equals the stored key, so responses for
        // shares started elsewhere are ignored. The YX and AP listeners below apply the same rule,
        // and every onError is empty.
        @Override
        public void onSuccess(String transation) {
            if (pendingShareKey != null && transation != null
                    && pendingShareKey.equals(transation)) {
                reportShare();
            }
        }

        @Override
        public void onError(String code, String message) {
        }
    };

    // 易信
    private final YXEntryActivity.OnYXResponseListener yxResponseListener = new YXEntryActivity.OnYXResponseListener() {

        @Override
        public void onSuccess(String transaction) {
            if (pendingShareKey != null && transaction != null
                    && pendingShareKey.equals(transaction)) {
                reportShare();
            }
        }

        @Override
        public void onError(String code, String message) {

        }
    };

    private final ShareEntryActivity.OnAPResponseListener apResponseListener = new ShareEntryActivity.OnAPResponseListener() {
        @Override
        public void onSuccess(String transaction) {
            if (pendingShareKey != null && transaction != null
                    && pendingShareKey.equals(transaction)) {
                reportShare();
            }
        }

        @Override
        public void onError(String code, String message) {
        }
    };
    /**
     * Registered in onCreate and removed in onDestroy. Both methods react only when the returned
     * id list contains this book's id.
     */
    AddShelfBookCallBack shelfCallBack = new AddShelfBookCallBack() {
        @Override
        public void onShelfAddSuccess(List<String> result) {
            if (result != null && !result.isEmpty()) {
                for (String id : result) {
                    if (subscribe.getId().equals(id)) {
                        BookRecommendActivity.this.onShelfAddSuccess();
                        break;
                    }
                }
            }
        }

        @Override
        public void onShelfAddFailed(List<String> result) {
            if (result != null && !result.isEmpty()) {
                for (String id : result) {
                    if (subscribe.getId().equals(id)) {
                        onShelfAddError();
                        break;
                    }
                }
            }
        }
    };

    /**
     * Reports the completed share to SocialService with the stored type, then logs the result: 4
     * for a book that is both in status and uploaded, otherwise 1 or 0 from the status flag.
     */
    private void reportShare() {
        if (subscribe != null) {
            SocialService.shareSubscribe(subscribe, null, pendingShareType, "Interface_BookTrailer");
            if (subscribe.isBookStatus() && subscribe.isBookUpload()) {
                PrisStatistic.logShareResult(subscribe.getId(),
                        TableClassColumns.WeiboAccountColumn.nameForType(pendingShareType),
                        4);
            } else {
                PrisStatistic.logShareResult(subscribe.getId(),
                        TableClassColumns.WeiboAccountColumn.nameForType(pendingShareType),
                        subscribe.isBookStatus() ? 1 : 0);
            }
        }
    }

    /**
     * Opens the forward screen with the platform's share text. The source cover is attached only
     * when isBookStatus is true. A handsel book with a non-empty web URL uses the result variant
     * that carries the URL.
     */
    private void shareForward(int platform) {
        if (subscribe != null) {
            String sourceCoverImage = null;
            String shareString = FwdShareStringUtil.getBookShareText(
                    subscribe, platform);
            if (subscribe.isBookStatus()) {
                sourceCoverImage = subscribe.getSourceCoverImage();
            }
            if (bookShare != null && bookShare.getHandsel() && !TextUtils.isEmpty(bookShare.getWebUrl())) {
                PRISForwardActivity.launchShareSourceForResult(this,
                        shareString, bookShare.getWebUrl(), sourceCoverImage,
                        platform, subscribe, "Interface_BookTrailer", 0);
            } else {
                PRISForwardActivity.launchShareSourceSimple(this, shareString,
                        sourceCoverImage, platform, subscribe, "Interface_BookTrailer");
            }
        }
    }

    /**
     * Resumes a parked follow. Marking BookModel as subscribed first makes toggleFollow go on to
     * requestFollow instead of adding the book to the shelf again. Without a pending follow, the
     * call only logs.
     */
    public void onShelfAddSuccess ( ) {
        if (isFollowPending()) {
            setFollowPending(false);
            BookModel.getInstance().setSubscribed(true);
            toggleFollow();
        }
        NTLog.info("BookRecommendActivity", "onShelfAddSuccess");
    }

    /**
     * Drops the parked follow, so a later shelf success will not trigger a follow the user no
     * longer expects.
     */
    public void onShelfAddError() {
        setFollowPending(false);
        NTLog.info("BookRecommendActivity", "onShelfAddError");
    }

    /**
     * Fires ten seconds after requestFollow sends a request. It cancels the request if one is
     * still pending, clears the guard so the user can retry, and shows a network-failure toast.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (pendingRequest != null){
                pendingRequest.cancel ();
                pendingRequest = null;
            }
            ToastUtils.showToast(BookRecommendActivity.this, R.string.net_connect_fail);
        }
    };

    /**
     * Non-null exactly while a follow request is in flight. It is set in requestFollow and cleared
     * by success, error or the timeout, and onDestroy cancels it.
     */
    private GetBaseRequest pendingRequest;
}
