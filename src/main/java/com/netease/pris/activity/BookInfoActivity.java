/*
 * Shows one book's detail page and acts on it: reading, adding to the shelf, buying, adding to the
 * cart, sharing, commenting and rewarding. onCreate takes the Subscribe from saved state or the
 * intent. A local book is bound at once; any other is fetched through sendRequest, whose request
 * id is queued in pendingRequestIds so the PRISAPI and SocialService callbacks can tell their own
 * results apart. When the detail document arrives, onDocumentFlagSet replaces the book and
 * refreshBookViews rebinds the price, BaoYue, free-read, share and cart sections, then loads
 * comments, rewards, recommendations and related books. Actions that need login start
 * LoginCollectionActivity with a request code and resume in onActivityResult, and onDestroy undoes
 * every registration made in onCreate.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.Log.NTLog;
import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.ResUtil;
import com.netease.activity.util.TimeUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.ad.AdInfo;
import com.netease.ad.document.AdItem;
import com.netease.bookparser.book.model.MimeType;
import com.netease.config.PrefConfig;
import com.netease.framework.ActivityEx;
import com.netease.framework.SkinManager;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.base.BaseResult;
import com.netease.library.net.model.UserComment;
import com.netease.library.net.model.UserReward;
import com.netease.library.net.parser.LibraryParser;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.net.request.PrisRequestPost;
import com.netease.library.ui.base.FrameworkActivityManager;
import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.library.ui.base.view.ExpandableLayout;
import com.netease.library.ui.base.view.LoadingStateContainer;
import com.netease.library.ui.info.view.DueOverView;
import com.netease.library.ui.payment.BookBuyActivity;
import com.netease.library.ui.payment.BookShareActivity;
import com.netease.library.ui.payment.ShoppingCartActivity;
import com.netease.library.ui.payment.event.AddedToCartEvent;
import com.netease.library.ui.payment.event.BuyCartEvent;
import com.netease.library.ui.payment.event.DeleteCartItemEvent;
import com.netease.library.ui.reward.BookRewardActivity;
import com.netease.library.ui.reward.RewardFansActivity;
import com.netease.library.ui.screenshot.callback.IDueOverViewOnClick;
import com.netease.library.ui.store.BookCommentActivity;
import com.netease.library.ui.store.adapter.UserCommentAdapter;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.base.PostBaseRequest;
import com.netease.network.model.ICallBack;
import com.netease.network.model.ResponseError;
import com.netease.pms.PluginCallback;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.activity.view.PriceTextView;
import com.netease.pris.activity.view.ShareListsMenu;
import com.netease.pris.ad.PrisAdManager;
import com.netease.pris.ad.PrisAdUtil;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.apshare.APShareUtil;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.ATOMSinaBaidu;
import com.netease.pris.atom.PRISBaoYue;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.BookShare;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookBaoYue;
import com.netease.pris.book.model.BookState;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.model.bookShelf.LocalBook;
import com.netease.pris.communication.openbook.OpenBookTools;
import com.netease.pris.communication.service.boolShelf.callback.AddShelfBookCallBack;
import com.netease.pris.communication.util.CommonRouterUtil;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.fragments.SubActionUtils;
import com.netease.pris.mall.view.BookTopicViewItem;
import com.netease.pris.mall.view.activity.MallCommonListActivity;
import com.netease.pris.mall.view.activity.MallShareBookListActivity;
import com.netease.pris.plgin.PluginManagerCenter;
import com.netease.pris.plgin.cmcc.CmccPluginImpl;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.protocol.ProtocolUtil;
import com.netease.pris.provider.TableClassColumns.WeiboAccountColumn;
import com.netease.pris.qq.QQShareUtil;
import com.netease.pris.share.ShareMenuUtil;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.BookBuy;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.task.MainGridUtil;
import com.netease.pris.util.FwdShareStringUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.wxapi.WXShareUtil;
import com.netease.pris.yxapi.YXEntryActivity;
import com.netease.pris.yxapi.YXShareUtil;
import com.netease.service.book.PayBookRequest;
import com.netease.service.book.PayResult;
import com.netease.service.pris.PRISService;
import com.netease.service.pris.v4.BroadcastData;
import com.netease.social.activity.GuysPickActivity;
import com.netease.social.activity.SocialShareActivity;
import com.netease.update.CheckVersionService;
import com.netease.util.ImageUtilNew;
import com.netease.util.schedulers.SchedulersUtil;
import com.netease.util.schedulers.concereinteeface.IoworkInterface;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍信息展示页面
 */
@Route(path = "/app/BookInfoActivity")
public class BookInfoActivity extends ActivityEx implements View.OnClickListener {
    /**
     * When true, the reader opens as soon as a non-upload book's details arrive with a status
     * other than 16 or 32. It survives recreation through onSaveInstanceState.
     */
    private boolean immediateRead = false;
    /**
     * Read from the intent or saved state and written back under the same key in
     * onSaveInstanceState.
     */
    private boolean openComment = false;

    /**
     * -1 means none. onDestroy cancels transactions of this type only when the value differs from
     * -1, and only then resets the stored download percentage of a book not on the shelf.
     */
    private int bookRequestId = -1;
    /**
     * Id returned by the latest sendRequest or sendComment call. The same id is also appended to
     * pendingRequestIds, so this field only mirrors the newest entry.
     */
    private int lastRequestId = 0;
    /**
     * Id of the related-books catalog request. It is not put in pendingRequestIds;
     * onDocumentFlagSet compares the key with it instead and sets it back to -1 once handled, so a
     * second document with that key falls through to the later branches.
     */
    private int relatedRequestId = -1;
    private ATOMSinaBaidu sinaBaiduEntry = null;
    /**
     * Entry from the latest single-entry detail document. updateBaoYue calls isLinkDetail on it,
     * so it must be set before bindBookDetail runs, which onDocumentFlagSet does.
     */
    private ATOMEntry currentEntry = null;
    /**
     * The book shown. Each detail response replaces it with a new Subscribe built from the entry,
     * and onDestroy sets it to null, which is why many callbacks check it first.
     */
    private Subscribe book = null;
    /**
     * Ids of requests started from this screen. Callbacks call remove with an Integer, which
     * selects LinkedList.remove(Object) and removes by value, not by index. A true result shows
     * the reply is ours, and since the id is gone afterwards a second delivery with the same id is
     * ignored.
     */
    private LinkedList<Integer> pendingRequestIds = new LinkedList<>();
    /**
     * Set to this in onCreate and cleared in onDestroy; used wherever a Context is needed,
     * including inside listeners.
     */
    private Context context = null;

    //封面
    private ImageView coverView = null;
    //内容
    private ExpandableLayout expandableLayout = null;
    //原价
    private TextView oldPriceView = null;
    //评分
    private RatingBar ratingBar = null;
    //文化公司
    private TextView authorizerView = null;
    //倒计时信息
    private TextView salesTimeView = null;
    //关联书籍
    private Button relateButton = null;
    /**
     * Divider beside relateButton; updateRelateVisibility shows and hides both together.
     */
    private View relateLineView = null;
    //加入书架
    private Button subOrDownloadButton = null;
    //立即阅读
    private Button readButton = null;
    //立即购买
    private View buyLayout = null;
    /**
     * Label inside buyLayout. bindPrice, markPurchased, updateBaoYue, resetShareState and the
     * promotion check each overwrite its text, so whichever runs last decides it.
     */
    private PriceTextView buyTextView = null;
    /**
     * Promotion badge, shown only when getPromotionType() is "2".
     */
    private ImageView promotionView = null;
    //免费阅读分享
    private Button shareReadButton = null;
    //分享
    private Button addContentButton = null;
    //购物车
    private Button buyCartOperateButton = null;
    /**
     * Tip bubble that updateBuyCart shows. It hides itself after five seconds, and
     * dispatchTouchEvent hides it on any touch outside it.
     */
    private View topTipsLayout = null;
    private TextView topTipsView = null;
    /**
     * Cart entry in the header; updateBuyCart hides it for original books and shows it otherwise.
     */
    private View buyCartLayout = null;
    /**
     * Cart badge; shown with the count only when the count is above 0.
     */
    private TextView cartCountView = null;
    /**
     * Share entry container. updateShareState hides it while the share-read button takes its
     * place, and resetShareState shows it again.
     */
    private View addContentContainer = null;
    //畅享书架
    private View baoyueLayout = null;
    /**
     * Entry to MallShareBookListActivity; updateShareState shows it for books with a share offer.
     */
    private View moreShareLayout = null;
    /**
     * Shown instead of baoyueLayout when the book's BaoYue record is not exhausted, together with
     * the days left.
     */
    private View baoyueOpenedLayout = null;
    private TextView baoyueOpenedInfoView = null;
    /**
     * Countdown or notice line filled by updateBaoYueFree.
     */
    private TextView baoyueFreeInfoView;

    /**
     * Tag drawn over the cover; updateBookTag picks its image or hides it.
     */
    private ImageView bookTagView;
    private TextView titleView;
    private TextView categoryView;
    private TextView authorView;
    private TextView wordNumView;
    private TextView readerNumView;
    private TextView priceView;
    private TextView priceUnitView;
    private TextView updateTimeView;
    private TextView updateChapterView;
    private TextView payDescView;
    /**
     * Recommendations shown when the related list arrives for an overdue book; its back action
     * finishes the activity.
     */
    private DueOverView dueOverView;

    //书评
    private Button moreCommentButton;
    /**
     * Comment section; bindLocalBook hides it for local books.
     */
    private View commentLayout;
    /**
     * Write-comment entry. It is hidden for an empty list, where the empty view brings its own
     * write button.
     */
    private View writeCommentView;
    private RecyclerView commentRecycler;
    /**
     * Rebuilt by each showComments call and null until the first comment load succeeds, so
     * callbacks that touch it check for null first.
     */
    private UserCommentAdapter commentAdapter;
    //目录
    private View catalogLayout;
    //打赏
    private View rewardLayout;
    private View rewardFansLayout;
    private TextView rewardTextView;
    private RecyclerView rewardRecycler;
    //广告
    private AdItem adItem;
    private View adLayout;
    private ImageView adImageView;
    //详情
    private LinearLayout contentLayout;
    //猜你喜欢
    private LinearLayout userLikeLayout;
    private RecyclerView userLikeRecycler;
    //推荐
    private LinearLayout specialLayout;

    /**
     * Cancelled with interruption in onDestroy when set.
     */
    private AsyncTask<Void, Void, Subscribe> loadBookTask;
    /**
     * Caller's source type from the extra_from extra, 0 when absent, kept across recreation.
     */
    private int fromType;
    /**
     * Built once by getShareMenuItems and cleared in onDestroy.
     */
    LinkedList<Integer> shareMenuItems;
    ShareListsMenu shareListsMenu;
    /**
     * Page body; hidden while loading and on error, shown by showContent.
     */
    private View contentView;
    /**
     * Shows the loading and error states; its retry actions call loadStateListener.
     */
    private LoadingStateContainer loadingContainer;
    /**
     * Transaction string returned by the WeChat, Yixin or AP share helpers. It is written inside a
     * worker job, and the response listeners call onShareResult only when a reported transaction
     * equals it.
     */
    private String shareId;
    /**
     * Channel number of the current share, read by onShareResult, shareBook and the share
     * statistics.
     */
    private int shareChannel;
    /**
     * Share offer for a vip 2 book, set by loadBookShare and null after an error. A handsel offer
     * on a paid book sends share clicks to BookShareActivity; it is also passed to
     * BookBuyActivity.
     */
    private BookShare bookShare;
    /**
     * Built with contentView in onCreate and released in onDestroy.
     */
    private OpenBookTools openBookTools;

    /**
     * Setup order matters: the arguments are read before anything uses book; findViews must run
     * before bindClickListeners and loadBook, which touch views; and book must be non-null by now,
     * because book.getId() is called right after loadBook.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBar(true);
        // The exit animation is turned off when MainGridActivity is not running.
        if (!ActivityUtil.isActivityRunning(MainGridActivity.class)) {
            setAnimateExit(false);
        }
        // Saved state wins over the intent, so a recreated screen keeps the book as it was saved,
        // including one already replaced by a server copy.
        if (savedInstanceState != null) {
            // 从bundle中获取参数
            immediateRead = savedInstanceState.getBoolean("immediateRead", false);
            openComment = savedInstanceState.getBoolean("openComment", false);
            book = savedInstanceState.getParcelable("extra_subscribe");
            statisticFrom = savedInstanceState.getString("extra_statistic_from");
            fromType = savedInstanceState.getInt("extra_from", 0);
        } else {
            // 从intent中获取参数
            Intent intent = getIntent();
            if (intent != null) {
                immediateRead = intent.getBooleanExtra("immediateRead", false);
                openComment = intent.getBooleanExtra("openComment", false);
                book = intent.getParcelableExtra("extra_subscribe");
                statisticFrom = intent.getStringExtra("extra_statistic_from");
                fromType = intent.getIntExtra("extra_from", 0);
            }
        }
        setContentView(R.layout.ui_book_info);
        context = this;
        // The lists exist before any load starts, so each GET and POST made by this screen can be
        // cancelled in onDestroy.
        getRequests = new ArrayList<>();
        postRequests = new ArrayList<>();
        // Each registration here has a matching removal in onDestroy; without it these singletons
        // would keep calling into a finished activity.
        SocialService.getInstance().addCallback(socialCallback);
        PRISAPI.getInstance().addCallback(prisCallback);
        WXEntryActivity.addResponseListener(wxListener);
        YXEntryActivity.addResponseListener(yxListener);
        ShareEntryActivity.addResponseListener(apListener);
        // greenrobot EventBus throws when the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ModuleServiceManager.getInstance().getBookShelfService().addShelfCallBackListener(shelfCallBackListener);
        findViews();
        bindClickListeners();
        shareListsMenu = new ShareListsMenu(context);
        // -1 means no action is waiting for the details.
        loadBook(-1);
        PRISAPI.getInstance().submitLimitRequest(book.getId(), 1);
        openBookTools = new OpenBookTools(this, contentView);
        // Ads that arrive later come in through adGetListener; loadAd on each resume covers an ad
        // already cached.
        PrisAdManager.addAdGetListener(adGetListener);
    }

    /**
     * Cart controls stay hidden until showContent runs updateBuyCart. The action is stored and
     * replayed by handlePendingAction once details are bound. A local book is bound synchronously;
     * any other is fetched with code 304 and book as obj1, so sendRequest calls cacheSubscription
     * and the reply lands in onDocumentFlagSet. For example, returning from login with 132 calls
     * loadBook(132), and the cart add runs after the fresh details arrive.
     */
    private void loadBook(int action) {
        buyCartOperateButton.setVisibility(View.GONE);
        buyCartLayout.setVisibility(View.GONE);
        pendingAction = action;
        if (book.isLocalBook()) {
            bindLocalBook();
            showContent();
        } else {
            // The body stays hidden until showContent runs, which happens from loadRelatedBook,
            // the related-books reply or prisCallback.onFinished.
            showLoading();
            sendRequest(304, book, null, null);
        }
    }

    /**
     * 更新BookInfo页面的各个区域。
     */
    private void refreshBookViews() {
        // 加载书评
        loadComments();
        // 绑定书籍信息
        if (book.isBookUpload()) {
            // Upload books get their own binding and skip recommendations and rewards.
            bindUploadBook();
        } else {
            bindBookDetail();
            // 加载推荐
            loadRecommend();
            // 加载打赏信息
            loadRewards();
        }

        // 更新操作按钮状态
        updateStatusButtons();
        // 加载相关书籍
        loadRelatedBook();
        // 待执行动作
        handlePendingAction();

        // Runs last so the relate button matches the book as just replaced.
        updateRelateVisibility();
    }

    /**
     * The button and divider show only when getRelateId() is non-empty.
     */
    private void updateRelateVisibility() {
        //显示关联书籍
        if (TextUtils.isEmpty(book.getRelateId())) {
            relateButton.setVisibility(View.GONE);
            relateLineView.setVisibility(View.GONE);
        } else {
            relateButton.setVisibility(View.VISIBLE);
            relateLineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replays the action saved by loadBook. 101 resumes a purchase after login: a vip 2 book opens
     * BookBuyActivity for result 131 unless already paid, other books open chapter buying. 132
     * adds the book to the cart. pendingAction returns to -1 at the end, so a later detail refresh
     * does not repeat the action.
     */
    private void handlePendingAction() {
        switch (pendingAction) {
            case 101:
                // 登录之后继续购买
                if (book.getBookVip() == 2) {
                    if (!book.isPayment()) {
                        BookBuyActivity.startForResult(this, book, 131, bookShare);
                    }
                    break;
                }
                BuyChapterActivity.start(this, book.getTitle(), book.getId(), "");
                break;
            case 132:
                addToCart();
                break;
            default:
                break;
        }
        pendingAction = -1;
    }

    /**
     * Called after detail binding; opens the reader only when the caller asked for it.
     */
    private void openImmediately() {
        if (immediateRead) {
            openBook();
        }
    }

    /**
     * Writes the same keys that onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("extra_subscribe", book);
        outState.putBoolean("immediateRead", immediateRead);
        outState.putBoolean("openComment", openComment);
        outState.putString("extra_statistic_from", statisticFrom);
        outState.putInt("extra_from", fromType);
    }

    /**
     * The first resume logs the page open; later resumes reload rewards for non-upload books, so a
     * reward given in BookRewardActivity shows on return. Each resume also refreshes the action
     * buttons, the ad and the cart count.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 页面打开统计
        if (firstResume) {
            firstResume = false;
            PrisStatistic.logAction(4230);
            MAStatistic.trackPoint("y-12", new String[0]);
        } else if (!book.isBookUpload()) {
            // 加载打赏信息
            loadRewards();
        }

        // 更新操作按钮状态
        updateStatusButtons();
        // 加载广告
        loadAd();
        // 拉取购物车数量
        loadCartCount();

        // shareDone is set by onShareResult and shareFreeRead by the share-read click. Both true
        // means a free-read share finished while the page was away, so it is tracked and the
        // share-read state is cleared.
        if (shareFreeRead && shareDone) {
            MAStatistic.trackBookShare(getString(R.string.forward_success));
            resetShareState();
        }
        // Reapplied on each resume so the share button follows the current skin.
        Drawable drawable = SkinManager.getInstance(this).getDrawable2(R.drawable.but_topbar_share_bg);
        addContentButton.setBackgroundDrawable(drawable);
        MAStatistic.trackPoint("x-29", new String[0]);
        // Logs "-" in place of the id when no book is set.
        MAStatistic.trackPoint("e1-68", new String[]{book == null ? "-" : book.getId()});
    }

    /**
     * Reloads the skin-dependent share background and status bar; the null check covers a skin
     * change before findViews has set the button.
     */
    @Override
    protected void onSkinApplied() {
        super.onSkinApplied();
        if (addContentButton != null) {
            Drawable drawable = SkinManager.getInstance(this).getDrawable2(R.drawable.but_topbar_share_bg);
            addContentButton.setBackgroundDrawable(drawable);
        }
        applyStatusBar(true);
    }

    /**
     * Tears down in a fixed order: pending transactions and stored download progress, listener
     * removals, request cancels and helper releases, with super last. Fields are nulled so late
     * callbacks that check them stop early.
     */
    @Override
    public void onDestroy() {
        // For a book not on the shelf, the stored download percentage goes back to 0 after its
        // transactions are cancelled.
        if (book != null && bookRequestId != -1) {//清除缓存
            PRISService.getInstance().cancelTransactionsByType(bookRequestId);
            if (!book.isSubscribed()) {
                String account = PRISService.getInstance().getAccountId();
                // Nothing is saved when no state exists for this account and book.
                BookState bookState = ManagerBook.getBookState(context, account, book.getId());
                if (bookState != null) {
                    bookState.downloadPercentage = 0;
                    ManagerBook.saveBookState(context, account, book.getId(), bookState);
                }
            }
        }
        SocialService.getInstance().removeCallback(socialCallback);
        PRISAPI.getInstance().removeCallback(prisCallback);
        WXEntryActivity.removeResponseListener(wxListener);
        YXEntryActivity.removeResponseListener(yxListener);
        ShareEntryActivity.removeResponseListener(apListener);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Emptying the queue makes any late callback's remove return false, so replies for this
        // screen are ignored from here on.
        if (pendingRequestIds != null) {
            pendingRequestIds.clear();
        }
        if (loadBookTask != null) {
            loadBookTask.cancel(true);
            loadBookTask = null;
        }
        book = null;
        coverView = null;
        expandableLayout = null;
        salesTimeView = null;
        oldPriceView = null;
        authorizerView = null;
        ratingBar = null;
        relateButton = null;
        relateLineView = null;
        subOrDownloadButton = null;
        readButton = null;
        buyLayout = null;
        buyTextView = null;
        promotionView = null;
        specialLayout = null;
        context = null;
        shareListsMenu.release();
        shareListener = null;
        if (shareMenuItems != null) {
            shareMenuItems.clear();
        }
        // Cancels outstanding GET and POST requests so their callbacks do not run against released
        // views.
        if (getRequests != null) {
            for (GetBaseRequest req : getRequests) {
                req.cancel();
            }
            getRequests.clear();
        }
        if (postRequests != null) {
            for (PostBaseRequest req : postRequests) {
                req.cancel();
            }
            postRequests.clear();
        }
        // openBookTools may already be null, hence the check before release.
        if (openBookTools != null) {
            openBookTools.release();
        }
        openBookTools = null;
        ModuleServiceManager.getInstance().getBookShelfService().removeShelfCallBackListener(shelfCallBackListener);
        PrisAdManager.removeAdGetListener(adGetListener);
        super.onDestroy();
    }

    /**
     * Looks up each view, sizes the cover and ad image from screen width, and attaches the
     * listeners that bindClickListeners does not.
     */
    private void findViews() {
        contentView = findViewById(R.id.layout_content);
        loadingContainer = ((LoadingStateContainer) findViewById(R.id.loading_state_container));
        loadingContainer.setLoadStateListener(loadStateListener);
        topTipsLayout = findViewById(R.id.layout_top_tips);
        topTipsView = (TextView) findViewById(R.id.tv_top_tips);
        buyCartOperateButton = (Button) findViewById(R.id.head_buy_cart_operate);
        buyCartOperateButton.setOnClickListener(this);
        buyCartLayout = findViewById(R.id.head_buy_cart);
        buyCartLayout.setOnClickListener(this);
        cartCountView = (TextView) findViewById(R.id.add_chart_count);
        addContentButton = (Button) findViewById(R.id.add_content);
        addContentContainer = findViewById(R.id.add_content_container);
        commentRecycler = (RecyclerView) findViewById(R.id.recycler_view_comment);
        moreCommentButton = (Button) findViewById(R.id.bt_more_comment);
        moreCommentButton.setOnClickListener(this);
        coverView = (ImageView) findViewById(R.id.info_image);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = coverView.getLayoutParams();
        // The cover is 30% of screen width with a 1.39 height ratio: on a 1080 px screen, 324 wide
        // and 450 high (450.36 truncated by the cast).
        lp.width = (int) (dm.widthPixels * 0.3f);
        lp.height = (int) (lp.width * 1.39f);
        coverView.setLayoutParams(lp);
        coverView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.book_title);
        //内容
        expandableLayout = (ExpandableLayout) findViewById(R.id.layout_expandable_content);
        // Each expand or collapse of the summary is tracked under the book id.
        expandableLayout.setOnExpandStateChangeListener(new ExpandableLayout.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                if (book != null) {
                    MAStatistic.trackPoint("e1-1", new String[]{book.getId()});
                }
            }
        });
        //原价
        oldPriceView = (TextView) findViewById(R.id.info_old_price);
        //中划线
        oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        //文化公司
        authorizerView = (TextView) findViewById(R.id.book_authorizer);
        //倒计时信息
        salesTimeView = (TextView) findViewById(R.id.info_sales_time);
        //评分
        ratingBar = (RatingBar) findViewById(R.id.info_ratingbar);
        //关联书籍
        relateButton = (Button) findViewById(R.id.info_bt_relate_book);
        relateLineView = findViewById(R.id.info_bt_relate_book_line);
        //加入书架
        subOrDownloadButton = (Button) findViewById(R.id.info_bt_subordownload);

        //免费阅读分享
        shareReadButton = (Button) findViewById(R.id.info_btshareread);
        //立即购买
        buyLayout = findViewById(R.id.info_btbuy);
        buyTextView = (PriceTextView) findViewById(R.id.info_btbuy_text);
        promotionView = (ImageView) findViewById(R.id.iv_info_btbuy_promotion);
        //立即阅读
        readButton = (Button) findViewById(R.id.info_btread);
        moreShareLayout = findViewById(R.id.layout_more_share_book);
        baoyueLayout = findViewById(R.id.layout_book_baoyue);
        baoyueOpenedLayout = findViewById(R.id.book_baoyue_opened_layout);
        baoyueOpenedInfoView = (TextView) findViewById(R.id.book_baoyue_opened_info);
        baoyueFreeInfoView = (TextView) findViewById(R.id.book_baoyue_free_opened_info);

        //目录
        catalogLayout = findViewById(R.id.layout_catalog);
        catalogLayout.setOnClickListener(this);

        //打赏
        rewardLayout = findViewById(R.id.layout_reward);
        rewardFansLayout = findViewById(R.id.layout_reward_fans);
        rewardFansLayout.setOnClickListener(this);
        rewardRecycler = (RecyclerView) findViewById(R.id.recycler_view_reward);
        rewardTextView = (TextView) findViewById(R.id.tv_reward);
        // Made clickable explicitly so the reward text reaches onClick.
        rewardTextView.setClickable(true);
        rewardTextView.setOnClickListener(this);
        //评论
        commentLayout = findViewById(R.id.tv_comment_view);
        writeCommentView = findViewById(R.id.tv_write_comment);
        writeCommentView.setOnClickListener(this);
        //广告
        adLayout = findViewById(R.id.layout_ad);
        adImageView = (ImageView) findViewById(R.id.iv_ad);
        ViewGroup.LayoutParams adLp = adImageView.getLayoutParams();
        // The ad image is 33% of screen width in height, so 356 px on a 1080 px screen.
        adLp.height = (int) (dm.widthPixels * 0.33f);
        adImageView.setLayoutParams(adLp);
        adImageView.setOnClickListener(this);
        bookTagView = (ImageView) findViewById(R.id.book_tag);

        //详情
        contentLayout = (LinearLayout) findViewById(R.id.info_linear_content);
        //猜你喜欢
        userLikeLayout = (LinearLayout) findViewById(R.id.info_linear_userlike);
        //推荐
        specialLayout = (LinearLayout) findViewById(R.id.info_linear_special);
        userLikeRecycler = (RecyclerView) findViewById(R.id.recycler_view_userlike);
        //作者
        authorView = (TextView) findViewById(R.id.author_name);

        wordNumView = (TextView) findViewById(R.id.word_num);
        readerNumView = (TextView) findViewById(R.id.reader_num);

        priceView = (TextView) findViewById(R.id.book_price);
        priceUnitView = (TextView) findViewById(R.id.book_price_unit);
        //分类
        categoryView = (TextView) findViewById(R.id.book_category);
        payDescView = (TextView) findViewById(R.id.tv_pay_desc);
        //更新
        updateTimeView = (TextView) findViewById(R.id.book_update_time);
        updateChapterView = (TextView) findViewById(R.id.book_update_chapter);
        dueOverView = (DueOverView) findViewById(R.id.dueover_view);
        // Back from the overdue view closes the whole page.
        dueOverView.setClickListener(new IDueOverViewOnClick() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
    }

    /**
     * 绑定书籍信息。
     */
    private void bindBookInfo(Subscribe theBook) {
        // Fills the common detail fields of a server book. Optional fields go through
        // setTextOrHide or setTextOrHideParent, but several are called only when the value is
        // non-empty, so an empty value leaves those views as the layout set them.
        titleView.setText(theBook.getTitle());

        //分类
        if (!TextUtils.isEmpty(theBook.getBookCategory())) {
            setTextOrHide(categoryView, theBook.getBookCategory());
        }

        //作者
        setTextOrHideParent(authorView, theBook.getBookAuthor());

        //评分
        ratingBar.setNumStars(5);
        // The bar is fixed at 5 stars and takes getRank() as its rating.
        ratingBar.setRating(theBook.getRank());

        // Original books show a word count, others a file size. The view is hidden when that
        // number is 0 or less, though its text is still set.
        if (theBook.isBookOriginal()) {
            wordNumView.setVisibility(theBook.getBookWords() > 0 ? View.VISIBLE : View.GONE);
            wordNumView.setText(Util.formatWordCount(theBook.getBookWords()));
        } else {
            wordNumView.setVisibility(theBook.getBookSize() > 0 ? View.VISIBLE : View.GONE);
            wordNumView.setText(getString(R.string.info_book_size, Util.formatFileSize(theBook.getBookSize())));
        }
        String clickCount = theBook.getSubscribe_ClicksCount();
        if (!TextUtils.isEmpty(clickCount)) {
            // Reader clicks show only when the count string is non-empty.
            setTextOrHide(readerNumView, getString(R.string.info_book_click, clickCount));
        }
        if (!TextUtils.isEmpty(theBook.getBookAuthorizer())) {
            setTextOrHideParent(authorizerView, theBook.getBookAuthorizer());
        }
        if (!TextUtils.isEmpty(theBook.getBookPayDesc())) {
            setTextOrHide(payDescView, String.format(getString(R.string.info_book_paydesc), theBook.getBookPayDesc()));
        }

        // A complete book shows the total chapter count; a serialised one shows the last update
        // date and the latest chapter name instead.
        if (theBook.isIntegrity()) {
            TextView totalCountChapterView = (TextView) findViewById(R.id.book_count_chapter);
            totalCountChapterView.setText(getString(R.string.info_book_total_chapter, String.valueOf(theBook.getBookTotalArticleCount())));
        } else {
            if (theBook.getBookChapterUpdate() != null) {
                // Formatted with the device's default locale as month and day.
                String timeStr = new SimpleDateFormat("MM月dd号").format(theBook.getBookChapterUpdate());
                setTextOrHide(updateTimeView, timeStr);
            }
            if (!TextUtils.isEmpty(theBook.getBookChapterName())) {
                setTextOrHide(updateChapterView, String.format(getString(R.string.info_latest_chapter), theBook.getBookChapterName()));
            }
        }

        // The catalog entry is hidden for PDF, upload, live, Baidu Wenku, Baidu, magazine and
        // custom live books.
        catalogLayout.setVisibility((theBook.isBookPdf() || theBook.isBookUpload()
                || theBook.isBookLive() || theBook.isBaiduWenku() || theBook.isBookBaidu()
                || theBook.isMagazine() || theBook.isCustomBookLive()) ? View.GONE : View.VISIBLE);

        // Visibility is set here by completeness, which overrides any VISIBLE that setTextOrHide
        // set earlier for a complete book.
        updateTimeView.setVisibility(theBook.isIntegrity() ? View.GONE : View.VISIBLE);
        updateChapterView.setVisibility(theBook.isIntegrity() ? View.GONE : View.VISIBLE);
        findViewById(R.id.tv_serialize_during).setVisibility(theBook.isIntegrity() ? View.GONE : View.VISIBLE);
        findViewById(R.id.book_count_chapter).setVisibility(theBook.isIntegrity() ? View.VISIBLE : View.GONE);

        // The finished tag shows only for a complete original book, and the published tag only for
        // a complete non-original one.
        findViewById(R.id.tv_serialize_finish).setVisibility((theBook.isBookOriginal() && theBook.isIntegrity()) ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_serialize_publish_finish).setVisibility((theBook.isBookOriginal() || !theBook.isIntegrity()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Hides the header buttons, share button and body while the spinner shows.
     */
    public void showLoading() {
        setHeadButtonVisibility(View.GONE);
        addContentButton.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        loadingContainer.showLoading();
    }

    /**
     * Reveals the body and header. The share button is hidden for local books and for upload books
     * that are deleted or private. It ends with updateBuyCart, so each path that shows content
     * also refreshes the cart controls.
     */
    public void showContent() {
        setHeadButtonVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        loadingContainer.hideContent();
        if (book != null) {
            if (book.isLocalBook()) {
                addContentButton.setVisibility(View.GONE);
            } else if (book.isBookUpload() && (book.isBookDeleted() || book.isBookPrivacy())) {
                addContentButton.setVisibility(View.GONE);
            } else {
                addContentButton.setVisibility(View.VISIBLE);
            }
        }
        //购物车逻辑
        updateBuyCart();
    }

    /**
     * Purchases made through the cart post this event. indexOf tests whether this book's id
     * appears anywhere in the ids string, and a match marks the book bought and on the shelf.
     */
    public void onEvent(BuyCartEvent e) {
        String bookIds = e.getIds();
        if (book != null && !TextUtils.isEmpty(bookIds) && bookIds.indexOf(book.getId()) != -1) {
            markPurchased();
            updateReadButton();
            markInShelf();
        }
    }

    /**
     * The button changes only for this book, but the badge follows every event's total; 0 or less
     * hides it.
     */
    public void onEvent(AddedToCartEvent e) {
        if (book != null && book.getId().equals(e.getId())) {
            buyCartOperateButton.setText(R.string.info_buy_cart_added);
            buyCartOperateButton.setEnabled(false);
        }

        if (cartCountView != null) {
            int cartTotal = e.getCartCount();
            if (cartTotal > 0) {
                cartCountView.setVisibility(View.VISIBLE);
                cartCountView.setText(String.valueOf(cartTotal));
            } else {
                cartCountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Mirror of the added case: the button is enabled again for this book and the badge follows
     * the new total.
     */
    public void onEvent(DeleteCartItemEvent e) {
        if (book != null && book.getId().equals(e.getId())) {
            buyCartOperateButton.setText(R.string.info_buy_cart_add);
            buyCartOperateButton.setEnabled(true);
        }

        if (cartCountView != null) {
            int cartTotal = e.getCartCount();
            if (cartTotal > 0) {
                cartCountView.setVisibility(View.VISIBLE);
                cartCountView.setText(String.valueOf(cartTotal));
            } else {
                cartCountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The error state's retry fetches the details again through loadStateListener.
     */
    public void showError() {
        contentView.setVisibility(View.GONE);
        loadingContainer.showLoadError();
    }

    /**
     * These views get this activity as click listener; the rest were set in findViews.
     */
    private void bindClickListeners() {
        relateButton.setOnClickListener(this);
        subOrDownloadButton.setOnClickListener(this);
        shareReadButton.setOnClickListener(this);
        buyLayout.setOnClickListener(this);
        readButton.setOnClickListener(this);
        addContentButton.setOnClickListener(this);
        addContentContainer.setOnClickListener(this);
        baoyueLayout.setOnClickListener(this);
        //更多分享入口
        moreShareLayout.setOnClickListener(this);
        authorView.setOnClickListener(this);
        authorizerView.setOnClickListener(this);
    }

    /**
     * Dispatches each click on the page by view id.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.layout_catalog://目录
                CatalogMoreActivity.start(context, book);
                MAStatistic.trackPoint("e1-2", new String[]{book.getId()});
                break;
            case R.id.info_image:
                openBook();
                break;
            // Builds a minimal Subscribe from the relate id and type. An audio book opens through
            // CommonRouterUtil, anything else through ActivityUtil.openSubscribe.
            case R.id.info_bt_relate_book: {
                if (book.getRelateId() == null) {
                    break;
                }
                Subscribe subscribe = new Subscribe(book.getRelateId());
                MAStatistic.trackPoint("e1-65", new String[]{book.getRelateId()});
                subscribe.setBookSmallType(book.getRelateType());
                if (subscribe.isAudioBook()) {
                    CommonRouterUtil.openAudioBook(subscribe.getId(), false,
                            7, false);
                    break;
                }
                ActivityUtil.openSubscribe(this, subscribe);
                break;
            }
            case R.id.iv_ad://广告
                if (adItem != null) {
                    SubCenterCategory adEntry = new SubCenterCategory(adItem);
                    SubActionUtils.openCategory((Activity) context, adEntry);
                    if (book != null) {
                        MAStatistic.trackPoint("e1-5", book.getId(), adEntry.getUrl(), adItem.getId(), "bookCateId", "1");
                    }
                }
                break;
            // A book already on the shelf only gets its button disabled and relabelled.
            case R.id.info_bt_subordownload: //加入书架
                if (book.isSubscribed()) {
                    subOrDownloadButton.setEnabled(false);
                    subOrDownloadButton.setText(R.string.info_in_shelf);
                    break;
                }
                MAStatistic.trackDetailButtonClick(getResources().getString(R.string.info_addto_shelf), book.isIntegrity());
                PrisStatistic.logAction(4232);
                addToShelf();
                MAStatistic.trackPoint("e1-14", new String[]{book.getId()});
                break;
            // Books with a reduce or share offer pay through buyBook, after login with code 102.
            // Other books log in with 103 for uploads or 101 otherwise; a logged-in user then buys
            // uploads with points, vip 2 books in BookBuyActivity for result 131, and anything
            // else chapter by chapter.
            case R.id.info_btbuy: //购买
                MAStatistic.trackDetailButtonClick(getResources().getString(R.string.str_buy), book.isIntegrity());
                PrisStatistic.logEvent(4233, book.getId(), book.isIntegrity() ? "1" : "0");
                // The price event is logged only when getBookPrice() is above 0.
                if (getBookPrice() > 0) {
                    MAStatistic.trackPoint("e1-13", book.getId(), String.valueOf(getBookPrice()),
                            String.valueOf(book.isBookOriginal() ? "1" : "0"));
                }
                if (book.hasBookReduce() || book.hasBookShare()) {
                    if (!PRISService.getInstance().isLoggedIn()) {
                        LoginCollectionActivity.startForResult(this, 5, 102);
                    } else {
                        buyBook();
                    }
                } else {
                    if (!PRISService.getInstance().isLoggedIn()) {
                        // Upload books come back with 103 for a points purchase; others with 101,
                        // which reloads details before buying.
                        int requestCode = book.isBookUpload() ? 103 : 101;
                        LoginCollectionActivity.startForResult(this, 5, requestCode);
                    } else if (book.isBookUpload()) {
                        buyWithPoints();
                    } else if (book.getBookVip() == 2) {
                        BookBuyActivity.startForResult(this, book, 131, bookShare);
                    } else {
                        BuyChapterActivity.start(this, book.getTitle(), book.getId(), "");
                    }
                    PrisStatistic.logEvent(4162, book.getId(), null, getStatisticPageName(), 0);
                }

                break;
            case R.id.info_btread:
                //立即阅读
                MAStatistic.trackDetailButtonClick(getResources().getString(R.string.info_book_read_now), book.isIntegrity());
                PrisStatistic.logAction(4231);
                PRISAPI.getInstance().submitLimitRequest(book.getId(), 1);
                openBook();
                MAStatistic.trackPoint("e1-15",
                        book.getId(), book.isLocalSDCardBook() ? "1" : "0", "");
                break;
            // The share-read button and both share entries share this branch. A paid book with a
            // handsel offer goes straight to BookShareActivity. Otherwise the menu opens unless
            // already showing, with shareFreeRead recording which view opened it;
            // getShareMenuItems reads that flag.
            case R.id.info_btshareread://分享读
            case R.id.add_content_container:
            case R.id.add_content:
                if (bookShare != null && bookShare.getHandsel() && book.isPayment()) {
                    BookShareActivity.start(this, book, bookShare, 0, 3);
                    break;
                }
                if (shareListsMenu.isShowing()) {
                    break;
                }
                if (vid == R.id.info_btshareread) {
                    shareFreeRead = true;
                    String action = getResources().getString(R.string.info_book_share_read);
                    MAStatistic.trackShareReadClick(action, book.getTitle());
                } else {
                    shareFreeRead = false;
                }
                MAStatistic.trackBookShare();
                shareListsMenu.inflateItems(getShareMenuItems());
                shareListsMenu.setShareListener(shareListener);
                shareListsMenu.setDismissListener(new ShareListsMenu.OnDismissListener() {
                    @Override
                    public void onDismissWithResult(boolean isTimeLine) {
                    }

                    @Override
                    public void onDismissCancelled() {
                        if (book != null) {
                            MAStatistic.trackPoint("z-11", new String[]{book.getId()});
                        }
                    }
                });

                // The menu is anchored to the content view using its full width and height.
                shareListsMenu.showAtLocation(getContentView(), getContentView().getWidth(), getContentView().getHeight(), 0);
                break;
            // Searches the store by author name; nothing happens when the name is empty.
            case R.id.author_name: /*作者查询*/
                if (book == null) {
                    break;
                }
                if (!TextUtils.isEmpty(book.getBookAuthor())) {
                    MAStatistic.trackAuthorClick(book.getBookAuthor());
                    String url = ProtocolUtil.buildSearchUrl(book, "author", book.getBookAuthor());
                    MallCommonListActivity.startWithHeader(context, book.getBookAuthor(), url, false);
                }
                break;
            // Both write entries open the editor for a new comment; only the tracked event
            // differs.
            case R.id.tv_write_comment:
            case R.id.tv_write_comment_empty:
                writeComment(null);
                if (book != null) {
                    if (vid == R.id.tv_write_comment) {
                        MAStatistic.trackPoint("e1-6", new String[]{book.getId()});
                    } else {
                        MAStatistic.trackPoint("e1-38", new String[]{book.getId()});
                    }
                }
                break;
            case R.id.book_authorizer: //文化公司查询
                if (book == null) {
                    break;
                }
                if (!TextUtils.isEmpty(book.getBookAuthorizer())) {
                    MAStatistic.trackAuthorizerClick();
                    String url = ProtocolUtil.buildSearchUrl(book, "partner", book.getBookAuthorizer());
                    MallCommonListActivity.startWithHeader(context, book.getBookAuthorizer(), url, false);
                }
                break;
            // When BaoyuePackageDetailActivity is already in the stack, the BaoYue page opens in
            // the browser, after login with code 107 if needed; otherwise the package detail
            // opens.
            case R.id.layout_book_baoyue:
                if (book != null) {
                    MAStatistic.trackBookBaoyueClick(book.getTitle());
                }
                MAStatistic.trackDetailButtonClick(getResources().getString(R.string.info_book_baoyue), book.isIntegrity());
                if (ActivityUtil.isActivityInStack(BaoyuePackageDetailActivity.class)) {
                    if (!PRISService.getInstance().isLoggedIn()) {
                        LoginCollectionActivity.startForResult(this, 5, 107);
                    } else {
                        BrowserActivity.startBaoyue(this, book.getBookBaoYueId(), null, true);
                    }
                } else {
                    BaoyuePackageDetailActivity.open(this, book.getBookBaoYueId());
                    PrisStatistic.logEvent(4184, book.getBookBaoYueId(), "BookDetail", book.getId());
                }
                break;
            case R.id.layout_more_share_book:
                if (book != null) {
                    MAStatistic.trackMoreShareBookClick(book.getTitle());
                }
                MallShareBookListActivity.start(this, null);
                break;
            case R.id.layout_reward_fans: //读者榜
                RewardFansActivity.start(this, book.getId(), 130);
                MAStatistic.trackPoint("e1-3", new String[]{book.getId()});
                break;
            // Rewarding needs login; code 110 resumes it in onActivityResult.
            case R.id.tv_reward: //赏作者
                if (!PRISService.getInstance().isLoggedIn()) {
                    LoginCollectionActivity.startForResult(this, -1, 110);
                } else {
                    BookRewardActivity.start(this, book.getId(), 120);
                }
                MAStatistic.trackPoint("e1-4", new String[]{book.getId()});
                break;
            case R.id.bt_more_comment:
                BookCommentActivity.start(context, book.getId());
                MAStatistic.trackPoint("e1-10", new String[]{book.getId()});
                break;
            // The cart needs login; code 133 opens it afterwards.
            case R.id.head_buy_cart: // 购物车入口
                MAStatistic.trackPoint("e1-58", new String[0]);
                if (!PRISService.getInstance().isLoggedIn()) {
                    LoginCollectionActivity.startForResult(this, -1, 133);
                } else {
                    ShoppingCartActivity.start(context);
                }
                break;
            // After login, code 132 reloads the details and then adds to the cart.
            case R.id.head_buy_cart_operate: // 加购物车
                MAStatistic.trackPoint("e1-57", new String[]{book.getId()});
                if (!PRISService.getInstance().isLoggedIn()) {
                    LoginCollectionActivity.startForResult(this, -1, 132);
                } else {
                    addToCart();
                }
                break;
            default:
                break;
        }
    }

    //书评
    private void writeComment(AppUserCommentInfo commentInfo) {
        pendingComment = commentInfo;
        if (!PRISService.getInstance().isLoggedIn()) {
            LoginCollectionActivity.startForResult(this, -1, 134);
        } else {
            WriteCommentActivity.launchFromUserComment(this, book, pendingComment, 108);
            overridePendingTransition(R.anim.fade_in_anim, R.anim.fade_out_anim);
        }
    }

    private AppUserCommentInfo pendingComment;

    /**
     * 打开书籍阅读。
     */
    private void openBook() {
        // Does nothing when book is null.
        if (book != null) {
            openBookDirect(book);
        }
    }

    /**
     * 加入书架。
     */
    private void addToShelf() {
        // Runs only for a book that can be subscribed and when confirmUnbind returns false. CMRead
        // books first check the plugin: 0 or 1 starts its download, 2 and 3 show dialogs, 4
        // continues. In both paths status 16 or 32 shows main-grid dialog 10 or 11 instead of
        // adding. Upload books are bought with points (after login with 103), Baidu Wenku and
        // Sinaiask books are refreshed with code 1616, and others go to the shelf.
        Subscribe theBook = book;
        if (theBook != null && theBook.isSubscribeable() && !PRISActivityWBSetting.confirmUnbind(BookInfoActivity.this, theBook.getCustomizationType())) {
            if (theBook.isBookCMRead()) {
                // The callback reads theBook, the book at call time, not the field, which a later
                // response may replace.
                PluginManagerCenter.getInstance().getPluginManager().checkPlugin("plugin_cmcc", new PluginCallback() {
                    @Override
                    public void onResult(Object entity, int status, String message) {
                        switch (status) {
                            case 0:
                            case 1:
                                PlugDownloadActivity2.start(BookInfoActivity.this, null, null, null, null, "plugin_cmcc", true);
                                break;
                            case 2:
                                DialogUtils.showPluginDisabledDialog(BookInfoActivity.this, "cmcc", -1);
                                break;
                            case 3:
                                DialogUtils.showPluginUpdateDialog(BookInfoActivity.this, "cmcc", -1);
                                break;
                            case 4:
                                switch (theBook.getBookStatus()) {
                                    case 16:
                                        MainGridUtil.showMainGridDialog(context, 10, dialogListener);
                                        return;
                                    case 32:
                                        MainGridUtil.showMainGridDialog(context, 11, dialogListener);
                                        return;
                                    default:
                                        // Disabling the button blocks repeat taps;
                                        // onShelfAddFailed enables it again.
                                        subOrDownloadButton.setEnabled(false);
                                        addShelfBook(theBook.getId());
                                        return;
                                }
                            default:
                                break;
                        }
                    }
                });
            } else {
                switch (theBook.getBookStatus()) {
                    case 16:
                        MainGridUtil.showMainGridDialog(context, 10, dialogListener);
                        break;
                    case 32:
                        MainGridUtil.showMainGridDialog(context, 11, dialogListener);
                        break;
                    default:
                        if (book.isBookUpload()) {
                            if (!PRISService.getInstance().isLoggedIn()) {
                                LoginCollectionActivity.startForResult(this, 5, 103);
                            } else {
                                buyWithPoints();
                            }
                        } else if (theBook.isBaiduWenku() || theBook.isSinaiask()) {
                            subOrDownloadButton.setEnabled(false);
                            sendRequest(1616, null, theBook, null);
                        } else {
                            subOrDownloadButton.setEnabled(false);
                            addShelfBook(theBook.getId());
                        }

                        break;
                }
            }
        }
    }

    /**
     * The flag marks an add started here. The shelf callbacks also report adds made elsewhere, and
     * only a pending add shows the toast or re-enables the button.
     */
    private void addShelfBook(String id) {
        shelfAddPending = true;
        ModuleServiceManager.getInstance().getBookShelfService().addShelfBook(id);
    }

    /**
     * Code 108 is handled before the result check because it tests RESULT_OK itself. Other codes
     * are dropped unless the result is OK. For a logged-in upload book that is neither deleted nor
     * private, each OK result first refetches the sharer's user info with code 12. The remaining
     * codes resume the action that needed login or another screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 108) {
            if (resultCode == RESULT_OK && data != null) {
                sendComment(
                        data.getStringExtra("extra_comment_id"),
                        data.getStringExtra("extra_comment_text"),
                        data.getFloatExtra("extra_comment_rating", 0));
            }
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }

        if (book.isBookUpload() && PRISService.getInstance().isLoggedIn()) {
            if (!book.isBookDeleted() && !book.isBookPrivacy()) {
                sendRequest(12, null, null, book.getBookSharerUserId());
            }
        }

        switch (requestCode) {
            case 101:
                // Reloads with the pending action so the purchase sees details fetched under the
                // new login.
                loadBook(101);
                break;
            case 102:
                buyBook();
                break;
            case 103:
                buyWithPoints();
                break;
            case 105:
                addToShelf();
                break;
            case 106:
                reopenBook();
                break;
            case 107:
                BrowserActivity.startBaoyue(this, book.getBookBaoYueId(), null, true);
                break;
            // The forward screen returns 109; after a free-read share the buy state comes back.
            case 109:
                if (shareFreeRead) {
                    resetShareState();
                }
                break;
            // Checks login again, since an OK result alone does not prove it; if still logged out,
            // login is requested again with 110.
            case 110:
                if (!PRISService.getInstance().isLoggedIn()) {
                    LoginCollectionActivity.startForResult(this, -1, 110);
                } else {
                    BookRewardActivity.start(this, book.getId(), 120);
                }
                break;
            // BookBuyActivity returns 131 after payment: the stored state of the book is updated,
            // it is marked bought, and it is added to the shelf if not there yet.
            case 131:
                updateMagazineState();
                markPurchased();
                updateReadButton();
                if (!book.isSubscribed()) {
                    addToShelf();
                }
                break;
            case 132:
                loadBook(132);
                break;
            case 133:
                ShoppingCartActivity.start(context);
                break;
            // Opens the editor for the comment kept in pendingComment, or asks for login again.
            case 134:
                if (!PRISService.getInstance().isLoggedIn()) {
                    LoginCollectionActivity.startForResult(this, -1, 134);
                } else {
                    WriteCommentActivity.launchFromUserComment(this, book, pendingComment, 108);
                    overridePendingTransition(R.anim.fade_in_anim, R.anim.fade_out_anim);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passes a one-element list holding this book's id to the read-book service.
     */
    private void updateMagazineState() {
        List<String> list = new ArrayList<>();
        list.add(book.getId());
        ModuleServiceManager.getInstance().getReadBookService().updateMagazineAndPDFBookState(list);
    }

    /**
     * Only reduce or share-offer books pay here. Code 1609 calls submitPayment, and the result
     * arrives as a PayResult in onObjectFinished or onObjectCountPaused.
     */
    private void buyBook() {
        if (book.hasBookReduce() || book.hasBookShare()) {
            sendRequest(1609,
                    PayBookRequest.fromSubscribe(book), book, null);
        }
    }

    /**
     * Does nothing for a book already on the shelf. A positive point cost asks first, where which
     * == -1 is the confirming button; a cost of 0 or less submits at once. Code 99 calls
     * SocialService.submitBookId and the reply comes to onBookBought.
     */
    private void buyWithPoints() {
        if (book.isSubscribed()) {
            return;
        }
        if (book.getBookNewPoints() > 0) {
            CustomAlertDialog.showMessage(context, -1,
                    R.string.main_shortcut_title,
                    getString(R.string.info_book_point_buy, String.valueOf(book.getBookNewPoints())),
                    R.string.info_book_point_continue, R.string.info_book_point_cancel, new CustomAlertDialog.DialogListener() {
                        @Override
                        public void onResult(int which, int requestCode, boolean isChecked) {
                            switch (which) {
                                case -1:
                                    sendRequest(99,
                                            null, null, book.getId());
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        } else {
            sendRequest(99,
                    null, null, book.getId());
        }
    }

    /**
     * Same as openBook; used after result code 106.
     */
    private void reopenBook() {
        if (book != null) {
            openBookDirect(book);
        }
    }

    /**
     * A String shows the view when non-empty and hides it when empty; a Spanned always shows; null
     * hides. Any other type leaves the view untouched.
     */
    private void setTextOrHide(TextView view, Object text) {
        if (view == null) {
            return;
        }
        if (text != null) {
            if (text instanceof String) {
                String textStr = (String) text;
                if (!TextUtils.isEmpty(textStr)) {
                    view.setText(textStr);
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            } else if (text instanceof Spanned) {
                view.setText((Spanned) text);
                view.setVisibility(View.VISIBLE);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Same rules as setTextOrHide, but toggles the parent ViewGroup so the label sharing the row
     * hides with the value.
     */
    private void setTextOrHideParent(TextView view, Object text) {
        if (view == null) {
            return;
        }
        if (text != null) {
            if (text instanceof String) {
                String textStr = (String) text;
                if (!TextUtils.isEmpty(textStr)) {
                    view.setText(textStr);
                } else {
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).setVisibility(View.GONE);
                    }
                    return;
                }
            } else if (text instanceof Spanned) {
                view.setText((Spanned) text);
            }

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).setVisibility(View.VISIBLE);
            }
        } else {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getStatisticPageName() {
        return "BookInfo";
    }

    /**
     * The read-book service opens the reader by id alone.
     */
    private void openBookDirect(Subscribe theBook) {
        ModuleServiceManager.getInstance().getReadBookService().openBook(this, theBook.getId());
    }

    /**
     * Lets onResume tell the first resume from later ones.
     */
    private boolean firstResume = true;

    //猜你喜欢
    private void showUserLike(PRISDocument document) {
        // The row is hidden when the list is empty. Each item shows a play marker for audio, a tag
        // icon when ResUtil returns something other than -1, and opens SubsInfoActivity on click.
        userLikeLayout.setVisibility(document.entries.size() > 0 ? View.VISIBLE : View.GONE);
        userLikeRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        userLikeRecycler.setNestedScrollingEnabled(false);
        userLikeRecycler.setAdapter(new BaseQuickAdapter<ATOMEntry, BaseViewHolder>(
                R.layout.ui_subs_info_like_item_book, document.entries) {
            @Override
            protected void convert(BaseViewHolder holder, final ATOMEntry entry) {
                ImageView imageView = (ImageView) holder.getView(R.id.info_like_icon);

                holder.setVisible(R.id.info_like_iv_play, entry.isAudio());
                ImageUtilNew.loadImageWithPlaceholder(mContext, imageView, entry.getConverThumbnail());
                int tagId = ResUtil.getBookTagIcon(entry.isBookMode0(), entry.hasBookReduce(), entry.hasBookSales(), entry.hasVBookId(), entry.hasBookShare());

                holder.setVisible(R.id.info_like_tag, tagId != -1);
                if (tagId != -1) {
                    holder.setImageDrawable(R.id.info_like_tag,
                            SkinManager.getInstance(mContext).getDrawable2(tagId));
                }
                holder.setText(R.id.tv_title, entry.getTitle());
                holder.setText(R.id.tv_author, entry.getAuthorName());
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (entry != null) {
                            if (book != null) {
                                MAStatistic.trackPoint("e1-12", new String[]{book.getId(), entry.getId()});
                            }
                            SubsInfoActivity.launchFromEntry(BookInfoActivity.this, entry);
                            PrisStatistic.logEvent(BookInfoActivity.this.getLogName(), 1602, entry.getTitle(), book.getTitle());
                            PrisStatistic.logEvent(4119, entry.getId(), BookInfoActivity.this.getStatisticPageName(), book.getId());
                        }
                    }
                });
            }
        });
    }

    // 点击提示区域以外时隐藏提示
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a down event outside the tip's on-screen rectangle hides it. The event is passed on
        // either way, so the touch still reaches the view beneath.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (topTipsLayout != null && topTipsLayout.getVisibility() == View.VISIBLE) {
                Rect viewRect = new Rect();
                topTipsLayout.getGlobalVisibleRect(viewRect);
                if (!viewRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    topTipsLayout.setVisibility(View.GONE);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 绑定本地书籍。
     */
    private void bindLocalBook() {
        // Prefers the temp-store copy of the book, then overrides mime, path, title and size from
        // the local book record.
        Subscribe theBook = ManagerTmpSubscribe.resolveSubscribe(this, PRISService.getInstance().getAccountId(), book);
        LocalBook localBook = ModuleServiceManager.getInstance().getReadBookService().getLocalBookInfo(theBook.getId());
        if (localBook != null) {
            // The mime type comes from the file name, while the path and the file size both come
            // from getExtension().
            theBook.setBookMime(MimeType.parse(localBook.getFileName()).getName());
            theBook.setBookPath(localBook.getExtension());
            theBook.setTitle(localBook.getBookName());

            File file = new File(localBook.getExtension());
            if (file != null) {
                theBook.setBookSize(file.length());
            }
        }

        // A null result keeps the original book; otherwise the resolved copy becomes the field.
        if (theBook == null) {
            theBook = book;
        } else {
            book = theBook;
        }

        // Local books can only be read: buy, share-read, shelf, old price and rating are all
        // hidden.
        titleView.setText(theBook.getTitle());
        buyLayout.setVisibility(View.GONE);
        shareReadButton.setVisibility(View.GONE);
        readButton.setText(R.string.info_book_read_free);
        subOrDownloadButton.setVisibility(View.GONE);

        oldPriceView.setVisibility(View.GONE);
        ratingBar.setVisibility(View.GONE);
        // An SD-card book shows only its format tag; other local books still go through bindPrice.
        if (!theBook.isLocalSDCardBook()) {
            bindPrice(theBook);
        } else {
            updateBookTag(false);
        }
        if (theBook.getBookSize() > 0) {
            String value = String.format(getString(R.string.info_book_size),
                    Util.formatFileSize(theBook.getBookSize()));
            setTextOrHide(wordNumView, value);
        }
        // SD-card books list their path in the reader-count slot.
        if (theBook.isLocalSDCardBook()) {
            String value = String.format(getString(R.string.info_book_local_path),
                    theBook.getBookPath());
            setTextOrHide(readerNumView, value);
        }

        String uri = theBook.getSourceCoverImage();
        if (!URLUtil.isNetworkUrl(uri)) {
            uri = "file://" + uri;
        }
        ImageUtilNew.loadImage(context, coverView, uri, R.drawable.local_book_default_cover);
        // Falls back from summary to content to a default string; whitespace-only text counts as
        // empty.
        String contentText = theBook.getSummary();
        if (contentText == null || contentText.trim().length() == 0) {
            contentText = theBook.getContent();
            if (contentText == null || contentText.trim().length() == 0) {
                contentText = context.getString(R.string.info_content_null);
            }
        }
        if (expandableLayout != null) {
            expandableLayout.setText(contentText);
        }
        updateRelateVisibility();
        if (theBook.isSubscribed()) {
            markInShelf();
        }
        //隐藏书评
        commentLayout.setVisibility(View.GONE);
    }


    /**
     * 绑定上传书籍。
     */
    private void bindUploadBook() {

        // Upload books hide buying, share-read and the detail and recommendation sections.
        Subscribe entity = book;

        titleView.setText(entity.getTitle());
        buyLayout.setVisibility(View.GONE);
        shareReadButton.setVisibility(View.GONE);
        if (book.isSubscribed()) {
            subOrDownloadButton.setText(R.string.info_in_shelf);
            subOrDownloadButton.setEnabled(false);
        }
        // A point cost of exactly 0 shows the free-read label; otherwise the label stays as set
        // before.
        if (book.getBookNewPoints() == 0) {
            readButton.setText(R.string.info_book_read_free);
        }
        contentLayout.setVisibility(View.GONE);
        specialLayout.setVisibility(View.GONE);
        if (entity.getBookSize() > 0) {
            String value = String.format(getString(R.string.info_book_size),
                    Util.formatFileSize(entity.getBookSize()));
            setTextOrHide(wordNumView, value);
        }
        long downloadCount = entity.getBookDownloadTimes();
        // A negative download count is shown as 0.
        if (downloadCount < 0) {
            downloadCount = 0;
        }
        setTextOrHide(readerNumView, getString(R.string.info_download_times,
                String.valueOf(downloadCount)));
        String bookConverImage = entity.getSourceListCoverImage();
        if (bookConverImage != null && coverView != null) {
            String uri = bookConverImage;
            // Only a non-empty local path gets the file scheme; an empty string is passed as it
            // is.
            if (!URLUtil.isNetworkUrl(uri) && !TextUtils.isEmpty(uri)) {
                uri = "file://" + uri;
            }
            ImageUtilNew.loadImage(context, coverView, uri, R.drawable.local_book_default_cover);
        }
        //评分
        if (ratingBar != null) {
            ratingBar.setNumStars(5);
            ratingBar.setRating(entity.getRank());
            ratingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定服务器上的书籍详情。
     */
    private void bindBookDetail() {
        // Resets the share and BaoYue sections to hidden, then lets each update method reopen
        // them. Order matters: bindPrice may show the buy layout, and updateBaoYue,
        // updateBaoYueFree, updateFreeRead and updateShareState may then hide or relabel it. For
        // instance, an unexhausted free-read record makes updateFreeRead hide the buy layout that
        // bindPrice showed.
        Subscribe theBook = book;
        moreShareLayout.setVisibility(View.GONE);
        baoyueLayout.setVisibility(View.GONE);
        baoyueOpenedLayout.setVisibility(View.GONE);
        addContentContainer.setVisibility(View.VISIBLE);
        updateReadButton();
        if (theBook.isSubscribed()) {
            markInShelf();
        }
        specialLayout.setVisibility(View.GONE);/*推荐*/
        shareReadButton.setVisibility(View.GONE);
        moreShareLayout.setVisibility(View.GONE);
        bindPrice(theBook);
        bindBookInfo(theBook);
        updateBaoYue();
        updateBaoYueFree();
        updateFreeRead();
        updateShareState();
        loadCartCount();

        if (expandableLayout != null) {
            String summary = theBook.getSummary();
            if (TextUtils.isEmpty(summary)) {
                summary = theBook.getContent();
                if (TextUtils.isEmpty(summary)) {
                    summary = context.getString(R.string.info_content_null);
                }
            }

            // A vip book in a BaoYue package gets a collapsing summary.
            if (book.isVip() && book.isBookBaoYue()) {
                expandableLayout.setNeedCollapse(true);
            }
            expandableLayout.setText(summary);
        }
        //售卖终止时间
        if (!theBook.isBookFreeRead() && !theBook.hasBookShare()) {
            if (theBook.hasBookReduce() && theBook.getBookReduceEnd() > 0) {
                //特价书期限
                long left = theBook.getBookReduceEnd() - System.currentTimeMillis();
                if (left > 0) {
                    String timeStr = TimeUtil.formatDurationText(ContextUtil.getContext(), left);
                    salesTimeView.setVisibility(View.VISIBLE);
                    salesTimeView.setText(
                            getString(R.string.info_book_expiring_time, timeStr));
                }
            } else if (theBook.getBookDiscountExpiring() > 0) {
                //限时折扣书期限
                long left = theBook.getBookDiscountExpiring() - System.currentTimeMillis();
                if (left > 0) {
                    String timeStr = TimeUtil.formatDurationText(ContextUtil.getContext(), left);
                    salesTimeView.setVisibility(View.VISIBLE);
                    salesTimeView.setText(
                            getString(R.string.info_book_expiring_time, timeStr));
                }
            }
        }

        // 更新促销标签显示
        if (theBook.getPromotionType().equals("2")) {
            buyTextView.setText(R.string.info_book_buy);
            promotionView.setVisibility(View.VISIBLE);
        } else {
            promotionView.setVisibility(View.GONE);
        }

        ImageUtilNew.loadImageWithPlaceholder(context, coverView, theBook.getBookListCoverImage());
    }

    /**
     * 更新立即阅读按钮的文字。
     */
    private void updateReadButton() {

        // The last assignment wins: a paid vip 2 book reads "read now", any other vip book gets
        // the read-now-free text, and a non-vip book hides buying and reads free. The middle test
        // is the same as !(getBookVip() == 2 && isPayment()).
        readButton.setText(R.string.info_book_read_now);
        if (book.getBookVip() != 2 || (book.getBookVip() == 2 && !book.isPayment())) {
            readButton.setText(R.string.info_book_read_now_free);
        }
        if (!book.isVip()) {
            buyLayout.setVisibility(View.GONE);
            readButton.setText(R.string.info_book_read_free);
        }
    }

    /**
     * 显示广告。
     */
    public void showAd(AdItem ad) {
        // A null ad leaves the section as it was. Exposure is reported on each call, which happens
        // on every resume through loadAd and on each matching ad load.
        if (ad != null) {
            adItem = ad;
            if (adLayout != null)
                adLayout.setVisibility(View.VISIBLE);
            if (ad != null && adImageView != null) {
                ImageUtilNew.loadImage(context, adImageView, ad.getImgURL());
                TextView ggc = (TextView) findViewById(R.id.tuiguang);
                if (ggc != null) {
                    if (TextUtils.isEmpty(ad.getSubTitle())) {
                        ggc.setVisibility(View.GONE);
                    } else {
                        ggc.setVisibility(View.VISIBLE);
                        ggc.setText(ad.getSubTitle());
                    }
                }
                PrisAdUtil.reportAdExposure(ad);
                if (book != null) {
                    MAStatistic.trackPoint("e1-67", book.getId(), "1", adItem.getId());
                }
            }

        }
    }

    /**
     * Asks for the cached ad for this book in category 43, the same category adGetListener
     * accepts.
     */
    private void loadAd() {
        if (book != null) {
            showAd(PrisAdManager.getAdItem(book, 43));
        }
    }

    /**
     * 标志书籍已经在书架上。
     */
    private void markInShelf() {
        subOrDownloadButton.setText(R.string.info_in_shelf);
        subOrDownloadButton.setEnabled(false);
    }

    /**
     * 更新操作按钮。
     */
    private void updateStatusButtons() {
        // Statuses 16, 32 and 256 hide reading, buying and the shelf button and remove the cover's
        // click. The status comes from getBookStatusAndCheckBookFile, not getBookStatus.
        if (book != null) {
            switch (book.getBookStatusAndCheckBookFile()) {
                case 16:
                    readButton.setVisibility(View.GONE);
                    coverView.setOnClickListener(null);
                    buyLayout.setVisibility(View.GONE);
                    subOrDownloadButton.setVisibility(View.GONE);
                    break;
                case 32:
                    readButton.setVisibility(View.GONE);
                    coverView.setOnClickListener(null);
                    buyLayout.setVisibility(View.GONE);
                    subOrDownloadButton.setVisibility(View.GONE);
                    break;
                case 256:
                    readButton.setVisibility(View.GONE);
                    coverView.setOnClickListener(null);
                    buyLayout.setVisibility(View.GONE);
                    subOrDownloadButton.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            updateBookTag(false);
        }
    }

    /**
     * 绑定价格信息。
     */
    private void bindPrice(Subscribe book) {
        // Sets the buy label, old price, price, unit and sales countdown. Serialised and complete
        // books on reduce first get the free-get label; a paid complete book is marked bought. For
        // vip books, word prices are preferred; when both are 0 or less the plain prices are used
        // and charge becomes false. Chapter pricing is skipped for CMRead books, which show a
        // price only through the cmread string.
        int unitId = R.string.info_book_yuan_chapter;
        boolean chapterPurchase = !book.isBookCMRead();
        buyTextView.setText(R.string.info_book_buy);
        if (book.isSerialize()) {//连载
            if (book.hasBookReduce()) {
                buyLayout.setVisibility(View.VISIBLE);
                buyTextView.setText(R.string.info_book_free_get);
            }
        } else if (book.isIntegrity()) {
            if (book.isPayment()) {
                markPurchased();
                updateReadButton();
            } else if (book.hasBookReduce()) {
                buyLayout.setVisibility(View.VISIBLE);
                buyTextView.setText(R.string.info_book_free_get);
            }
        }
        if (book.isVip()) {
            boolean charge = true;
            int origin = book.getBookWPrice();
            int price = book.getBookNWPrice();
            // Example: word prices 0 and 0, plain prices 50 and 30 give origin 50, price 30,
            // charge false. With prices shown, the old price reads 50 struck through; below, the
            // price reads 30 with the info_book_yuan_word unit, and the normal colour is not
            // applied.
            if (origin <= 0 && price <= 0) {
                origin = book.getBookPrice();
                price = book.getBookNPrice();
                charge = false;
            }
            // Read as (price > 0 && PrefConfig.isShowBookPrice()) || reduce || discount, because && binds
            // tighter than ||.
            if (price > 0 && PrefConfig.isShowBookPrice() || book.hasBookReduce() || book.hasBookDiscount()) {
                // The old price shows only when it is above 0 and either higher than the price or
                // a discount applies.
                if (origin > 0 && (price < origin || book.hasBookDiscount())) {
                    //有原价优惠或者有折扣
                    int stringId = charge ?
                            book.isBookCMRead() ? R.string.info_book_yuan_chapter
                                    : R.string.info_book_thousand_word
                            : R.string.info_book_yuan_word;
                    String priceText = getString(stringId, String.valueOf(origin));

                    oldPriceView.setVisibility(View.VISIBLE);
                    oldPriceView.setText(priceText);
                } else {
                    oldPriceView.setVisibility(View.GONE);
                }
            } else if (book.isBookCMRead() && origin > 0) {
                int stringId = charge ?
                        R.string.info_book_yuan_chapter : R.string.info_book_yuan_word;
                String priceText = getString(stringId, String.valueOf(origin));
                priceView.setVisibility(View.VISIBLE);
                priceView.setText(getString(R.string.info_book_price_cmread, priceText));
                price = origin;
            } else {
                oldPriceView.setVisibility(View.GONE);
                price = origin;
            }

            // Price and unit show when chapter pricing applies and the price is above 0 or a
            // discount applies. The unit text is the unit string filled with an empty argument.
            if (chapterPurchase && (price > 0 || book.hasBookDiscount())) {
                priceView.setVisibility(View.VISIBLE);
                buyLayout.setVisibility(View.VISIBLE);
                if (charge) {
                    if (!book.isBookCMRead()) {
                        unitId = R.string.info_book_thousand_word;
                    }
                } else {
                    unitId = R.string.info_book_yuan_word;
                }
                String unitText = getString(unitId, "");
                priceUnitView.setVisibility(View.VISIBLE);
                priceUnitView.setText(unitText);
                priceView.setText(String.valueOf(price));
                // A discount replaces the buy label; for vip 1 it also replaces the price with the
                // discount text and hides the unit.
                if (book.hasBookDiscount()) {
                    if (book.getBookVip() == 1) {
                        priceUnitView.setVisibility(View.GONE);
                        priceView.setText(book.getBookDiscountDesc());
                    }
                    buyTextView.setText(getString(R.string.info_book_discount_info, book.getBookDiscountDesc()));
                } else if (charge) {
                    setNormalPriceColor();
                }
                // A sales end still in the future adds a countdown line.
                if (book.hasBookSales() && book.getBookSalesEnd() > 0) {
                    long left = book.getBookSalesEnd() - System.currentTimeMillis();
                    if (left > 0) {
                        String timeStr = TimeUtil.formatDurationText(ContextUtil.getContext(), left);
                        salesTimeView.setVisibility(View.VISIBLE);
                        salesTimeView.setText(
                                getString(R.string.info_book_expiring_time, timeStr));
                    }
                }
            }
        }
    }

    /**
     * Returns the price used for statistics: the discounted word price when above 0, else the word
     * price; when both word prices are 0 or less, the same rule on plain prices. Word prices 100
     * and 0 give 100; word prices 0 with plain 50 and 30 give 30; all zero gives 0; no book gives
     * -1.
     */
    private int getBookPrice() {
        if (book == null) {
            return -1;
        }
        Subscribe theBook = book;
        int origin = theBook.getBookWPrice();
        int price = theBook.getBookNWPrice();
        if (origin > 0 || price > 0) {
            if (price > 0) {
                origin = price;
            }
            return origin;
        }
        origin = theBook.getBookPrice();
        price = theBook.getBookNPrice();
        if (price > 0) {
            origin = price;
        }
        return origin;
    }

    /**
     * 标记为已购买。
     */
    private void markPurchased() {
        // Sets the payment flag on the model so later checks such as updateReadButton and
        // updateBuyCart treat the book as paid, then shows a disabled bought button and hides the
        // cart button.
        if (book != null) {
            book.setPayment(true);
        }

        if (shareReadButton != null) {
            shareReadButton.setVisibility(View.GONE);
        }

        if (buyLayout != null) {
            buyLayout.setEnabled(false);
            buyTextView.setEnabled(false);
            buyLayout.setVisibility(View.VISIBLE);
            buyTextView.setText(R.string.info_book_bought);
        }
        buyCartOperateButton.setVisibility(View.GONE);
    }

    /**
     * Applies only to server books that are neither local nor uploads. Vip 2 non-original books
     * get the cart button unless paid while logged in, and an unexhausted BaoYue record hides it
     * again. The button reads added and is disabled when the book is already in the cart.
     */
    private void updateBuyCart() {
        if (book == null || book.isLocalBook() || book.isBookUpload()) {
            return;
        }
        if (book.getBookVip() == 2 && !book.isBookOriginal()) {
            if (book.isPayment() && PRISService.getInstance().isLoggedIn()) {
                markPurchased();
                updateReadButton();
            } else {
                buyCartOperateButton.setVisibility(View.VISIBLE);
            }
            //判断是否是畅享
            if (book.isBookBaoYue()) {
                // A package record with isExhausted() false hides the add-to-cart button.
                BookBaoYue baoYue = ManagerBook.getBaoYue(BookInfoActivity.this, PRISService.getInstance().getAccountId(), book.getBookBaoYueId());
                if (baoYue != null) {
                    if (!baoYue.isExhausted()) {
                        buyCartOperateButton.setVisibility(View.GONE);
                    }
                }
            }

            // 显示购物车提示，5s后自动消失
            if (!TextUtils.isEmpty(book.getBookActivityDesc())) {
                // The tip shows at most once: PrefConfig.isFirstShowDiscountInfoTips() gates it and the setter is written
                // right after. It also needs the add button visible and the book not yet in the
                // cart.
                if (buyCartOperateButton.getVisibility() == View.VISIBLE && !book.isBookInCart()) {
                    if (PrefConfig.isFirstShowDiscountInfoTips()) {
                        topTipsLayout.setVisibility(View.VISIBLE);
                        // The tip hides after 5000 ms unless the activity is finishing.
                        topTipsLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && topTipsLayout != null) {
                                    topTipsLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 5000);

                        topTipsView.setText(book.getBookActivityDesc());
                        PrefConfig.setFirstShowDiscountInfoTips(false);
                    }
                }
            }

            buyCartOperateButton.setText(book.isBookInCart() ?
                    R.string.info_buy_cart_added : R.string.info_buy_cart_add);
            buyCartOperateButton.setEnabled(!book.isBookInCart());
        } else {
            buyCartOperateButton.setVisibility(View.GONE);
        }
        // The cart entry is hidden for original books in both branches.
        buyCartLayout.setVisibility(book.isBookOriginal() ? View.GONE : View.VISIBLE);
    }

    /**
     * Books without a share offer only get the share-read entries hidden. For others, an
     * unexhausted BaoYue-free, BaoYue or free-read record ends the method early with the views as
     * they were. A paid vip 2 book only shows the more-share entry; any other book swaps buying
     * for the share-read button.
     */
    private void updateShareState() {
        //分享读
        if (!book.hasBookShare()) {
            shareReadButton.setVisibility(View.GONE);
            moreShareLayout.setVisibility(View.GONE);
        } else {

            if (book.isBookBaoYueFree()) {
                BookBaoYue baoYue = ManagerBook.getBaoYue(BookInfoActivity.this, PRISService.getInstance().getAccountId(), book.getBookBaoYueFreeId());
                if (baoYue != null) {
                    if (!baoYue.isExhausted()) {
                        return;
                    }
                }
            }

            if (book.isBookBaoYue()) {
                BookBaoYue baoYue = ManagerBook.getBaoYue(BookInfoActivity.this, PRISService.getInstance().getAccountId(), book.getBookBaoYueId());
                if (baoYue != null) {
                    if (!baoYue.isExhausted()) {
                        return;
                    }
                }
            }

            if (book.isBookFreeRead()) {
                BookBaoYue baoYue = ManagerBook.getBaoYue(BookInfoActivity.this, PRISService.getInstance().getAccountId(), book.getBookFreeReadId());
                if (baoYue != null) {
                    if (!baoYue.isExhausted()) {
                        return;
                    }
                }
            }
            //判断是否已购买
            if (book.isVip() && (book.getBookVip() == 2 && book.isPayment())) {
                moreShareLayout.setVisibility(View.VISIBLE);
            } else {
                addContentContainer.setVisibility(View.GONE);
                buyLayout.setVisibility(View.GONE);
                shareReadButton.setVisibility(View.VISIBLE);
                moreShareLayout.setVisibility(View.VISIBLE);
                // With a share end date, the struck-out price is the lower of the two when the
                // discounted one is above 0: 100 and 80 give 80, while 0 and 30 give 0, which
                // hides it.
                if (book.getBookShareEnd() > 0) {
                    int origin = book.getBookWPrice();
                    int price = book.getBookNWPrice();
                    boolean charge = true;
                    if (origin <= 0 && price <= 0) {
                        origin = book.getBookPrice();
                        price = book.getBookNPrice();
                        charge = false;
                    }
                    if (price > 0) {
                        origin = origin <= price ? origin : price;
                    }
                    if (origin > 0) {
                        int stringId = charge ?
                                R.string.info_book_thousand_word : R.string.info_book_yuan_word;
                        String text = getString(stringId, String.valueOf(origin));
                        oldPriceView.setVisibility(View.VISIBLE);
                        oldPriceView.setText(text);

                        long left = book.getBookShareEnd() - System.currentTimeMillis();
                        if (left > 0) {
                            String timeStr = TimeUtil.formatDurationText(ContextUtil.getContext(), left);
                            salesTimeView.setVisibility(View.VISIBLE);
                            salesTimeView.setText(
                                    getString(R.string.info_book_expiring_time, timeStr));
                        }
                    } else {
                        oldPriceView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }


    /**
     * Clears both share flags and puts the buy layout, labelled free get, back in place of the
     * share-read button.
     */
    private void resetShareState() {
        shareFreeRead = false;
        shareDone = false;
        if (shareReadButton != null) {
            shareReadButton.setVisibility(View.GONE);
        }
        if (buyLayout != null) {
            buyLayout.setVisibility(View.VISIBLE);
            buyTextView.setText(R.string.info_book_free_get);
        }
        if (addContentContainer != null) {
            addContentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only for free-read books, and stops for unexhausted BaoYue-free or BaoYue records and
     * for a paid vip 2 book, leaving the price views unchanged.
     */
    private void updateFreeRead() {
        if (book.isBookFreeRead()) {
            if (book.isBookBaoYueFree()) {
                BookBaoYue baoYue = ManagerBook.getBaoYue(BookInfoActivity.this, PRISService.getInstance().getAccountId(), book.getBookBaoYueFreeId());
                if (baoYue != null) {
                    if (!baoYue.isExhausted()) {
                        return;
                    }
                }
            }

            if (book.isBookBaoYue()) {
                BookBaoYue baoYue = ManagerBook.getBaoYue(BookInfoActivity.this, PRISService.getInstance().getAccountId(), book.getBookBaoYueId());
                if (baoYue != null) {
                    if (!baoYue.isExhausted()) {
                        return;
                    }
                }
            }

            if (book.isVip() && (book.getBookVip() == 2 && book.isPayment())) {
                //已购买的书不再做免费显示
                return;
            }
            BookBaoYue baoYue = ManagerBook.getBaoYue(BookInfoActivity.this, PRISService.getInstance().getAccountId(), book.getBookFreeReadId());
            // With no free-read record, or one that is not exhausted, the buy layout is hidden and
            // reading is labelled free.
            if (baoYue == null || !baoYue.isExhausted()) {
                buyLayout.setVisibility(View.GONE);
                readButton.setText(R.string.info_book_read_free);
                // The price strip appears only when that record exists with an expiry (getExpires above 0). Price
                // then shows the free string in the paid colour, next to the struck-out old price.
                if (baoYue != null && baoYue.getExpires() > 0) {
                    int origin = book.getBookWPrice();
                    int price = book.getBookNWPrice();
                    boolean charge = true;
                    if (origin <= 0 && price <= 0) {
                        origin = book.getBookPrice();
                        price = book.getBookNPrice();
                        charge = false;
                    }
                    if (price > 0) {
                        origin = origin <= price ? origin : price;
                    }
                    if (origin > 0) {
                        int stringId = charge ?
                                R.string.info_book_thousand_word
                                : R.string.info_book_yuan_word;
                        String text = getString(stringId,
                                String.valueOf(origin));
                        oldPriceView.setVisibility(View.VISIBLE);
                        oldPriceView.setText(text);

                        priceView.setVisibility(View.VISIBLE);
                        priceView.setText(R.string.info_book_free_str);
                        priceUnitView.setVisibility(View.GONE);
                        setPaidPriceColor();
                        // The remaining time comes from the record's getRemain(), formatted by
                        // TimeUtil.
                        String timeStr = TimeUtil.formatDurationText(ContextUtil.getContext(), baoYue.getRemain());
                        salesTimeView.setVisibility(View.VISIBLE);
                        int id;
                        if (PRISActivitySetting.isDefaultSkin(context)) {
                            id = R.string.info_new_user_welfare_time_free_black;
                        } else {
                            id = R.string.info_new_user_welfare_time_free;
                        }
                        // When isFromNewWelfare() is true, one of the welfare strings is used (the _black variant
                        // when PRISActivitySetting.h) and rendered as HTML. When it is false, the
                        // plain expiring string is used.
                        if (!baoYue.isFromNewWelfare()) {
                            id = R.string.info_book_expiring_time_free;
                        }
                        if (baoYue.isFromNewWelfare()) {
                            salesTimeView.setText(Html.fromHtml(
                                    getString(id, timeStr)));
                        } else {
                            salesTimeView.setText(
                                    getString(id, timeStr));
                        }
                    } else {
                        oldPriceView.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    /**
     * Hides both BaoYue views unless the book is vip and in a BaoYue package. Relies on
     * currentEntry, which onDocumentFlagSet sets before bindBookDetail runs.
     */
    private void updateBaoYue() {
        if (!book.isVip() || !book.isBookBaoYue()) {
            baoyueLayout.setVisibility(View.GONE);
            baoyueOpenedLayout.setVisibility(View.GONE);
            return;
        }

        BookBaoYue baoYue = ManagerBook.getBaoYue(BookInfoActivity.this,
                PRISService.getInstance().getAccountId(), book.getBookBaoYueId());
        if (baoYue != null) {
            // A record that is not exhausted takes the opened branch. A reduce book keeps its read or
            // shelf button. Other books get a disabled buy button labelled ordered, and the cart
            // button is hidden.
            if (!baoYue.isExhausted()) {
                //已参加
                if (book.hasBookReduce()) {
                    if (book.isSubscribed()) {
                        readButton.setVisibility(View.VISIBLE);
                    } else if (book.isSubscribeable()) {
                        subOrDownloadButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    buyLayout.setVisibility(View.VISIBLE);
                    buyTextView.setText(R.string.baoyue_ordered);
                    buyLayout.setEnabled(false);
                    buyTextView.setEnabled(false);
                    buyCartOperateButton.setVisibility(View.GONE);
                }
                baoyueLayout.setVisibility(View.GONE);
                baoyueOpenedLayout.setVisibility(View.VISIBLE);
                // Days left come from Util.msToDays applied to the record's remaining time.
                baoyueOpenedInfoView.setText(getString(
                        R.string.baoyue_order_deadline, Integer.valueOf(Util.msToDays(baoYue.getRemain()))));
                return;
            }
        }

        //未参加
        if (book.isVip() && (book.getBookVip() == 2 && !book.isPayment() || !PRISService.getInstance().isLoggedIn())
                && !book.hasBookReduce() && PrefConfig.isShowBookPrice()) {
            // Parses as isVip && ((vip 2 && unpaid) || logged out) && no reduce && isShowBookPrice().
            buyLayout.setVisibility(View.VISIBLE);
        }
        // The package entry shows only with a record that is valid and when currentEntry.isLinkDetail()
        // is true.
        if (baoYue != null && baoYue.isValid() && currentEntry.isLinkDetail()) {
            baoyueLayout.setVisibility(View.VISIBLE);
        } else {
            baoyueLayout.setVisibility(View.GONE);
        }
        baoyueOpenedLayout.setVisibility(View.GONE);

    }

    /**
     * Shows a countdown or notice for BaoYue-free books. The remaining time comes from an
     * unexhausted BaoYue-free record first, then from the PrefConfig JSON.
     */
    private void updateBaoYueFree() {
        // A package record with isExhausted() false hides the free info and stops here.
        if (book.isBookBaoYue()) {
            BookBaoYue baoYue = ManagerBook.getBaoYue(BookInfoActivity.this, PRISService.getInstance().getAccountId(), book.getBookBaoYueId());
            if (baoYue != null) {
                //已参与了就不显示了
                if (!baoYue.isExhausted()) {
                    baoyueFreeInfoView.setVisibility(View.GONE);
                    return;
                }
            }
        }

        long left = -1;
        if (book.isBookBaoYueFree()) {
            BookBaoYue baoYue = ManagerBook.getBaoYue(BookInfoActivity.this,
                    PRISService.getInstance().getAccountId(), book.getBookBaoYueFreeId());
            if (baoYue != null) {
                if (!baoYue.isExhausted()) {
                    left = baoYue.getRemain();
                }
            }
        }

        // With no countdown from a record, the deadline is read from the JSON in PrefConfig.getBookInfoChainInfo(),
        // shaped {"countdown":{"countdown_end": ms}}. A countdown_end one hour ahead gives left
        // 3,600,000. Bad JSON leaves left at -1, which hides the view.
        if (left <= 0) {
            String configStr = PrefConfig.getBookInfoChainInfo();
            if (!TextUtils.isEmpty(configStr)) {
                try {
                    JSONObject oj = new JSONObject(configStr);
                    if (oj.has("countdown")) {
                        JSONObject count = oj.optJSONObject("countdown");
                        // optLong gives 0 when countdown_end is missing, which makes left negative
                        // and hides the view.
                        long endAt = count.optLong("countdown_end");
                        left = endAt - System.currentTimeMillis();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // With time left, reduce books keep their read or shelf button. The line shows a notice
        // icon and text for CMRead, PDF, magazine or non-custom live books, and a clock with the
        // formatted remaining time for others. The live test groups as isBookLive() &&
        // !isCustomBookLive().
        if (left > 0) {
            if (book.hasBookReduce()) {
                if (book.isSubscribed()) {
                    readButton.setVisibility(View.VISIBLE);
                } else if (book.isSubscribeable()) {
                    subOrDownloadButton.setVisibility(View.VISIBLE);
                }
            }
            baoyueFreeInfoView.setVisibility(View.VISIBLE);
            if (book.isBookCMRead()) {
                baoyueFreeInfoView.setCompoundDrawablesWithIntrinsicBounds(
                        SkinManager.getInstance(context).getDrawable2(R.drawable.details_ic_exclamation),
                        null, null, null);
                baoyueFreeInfoView.setText(R.string.info_book_baoyue_free_cmcc);
            } else if (book.isBookPdf() || book.isMagazine()
                    || book.isBookLive() && !book.isCustomBookLive()) {
                baoyueFreeInfoView.setCompoundDrawablesWithIntrinsicBounds(
                        SkinManager.getInstance(context).getDrawable2(R.drawable.details_ic_exclamation),
                        null, null, null);
                baoyueFreeInfoView.setText(R.string.info_book_baoyue_free_pdf);
            } else {
                baoyueFreeInfoView.setCompoundDrawablesWithIntrinsicBounds(
                        SkinManager.getInstance(context).getDrawable2(R.drawable.details_ic_clock),
                        null, null, null);
                baoyueFreeInfoView.setText(getString(R.string.info_book_baoyue_free)
                        + TimeUtil.formatDurationText(ContextUtil.getContext(), left));
            }
        } else {
            baoyueFreeInfoView.setVisibility(View.GONE);
        }
    }

    private void updateBookTag(boolean upload) {
        int resId;
        // Local and upload books use mime-based tags offset by Util.dpToPx(this, 6f) down and 10f
        // across. Server books use ResUtil.getBookReadTagIcon(false, isIncomplete()). A resId of 0 or less hides
        // the tag.
        if (book.isLocalBook()) {
            resId = ResUtil.getFormatTagIcon(book.getBookMime());
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bookTagView.getLayoutParams();
            lp.topMargin = Util.dpToPx(this, 6f);
            lp.leftMargin = Util.dpToPx(this, 10f);
        } else if (book.isBookUpload()) {
            resId = ResUtil.getFormatTagIcon(book.getBookSubMime());
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bookTagView.getLayoutParams();
            lp.topMargin = Util.dpToPx(this, 6f);
            lp.leftMargin = Util.dpToPx(this, 10f);
        } else {
            resId = ResUtil.getBookReadTagIcon(false, book.isIncomplete());
        }
        if (resId > 0) {
            bookTagView.setVisibility(View.VISIBLE);
            bookTagView.setImageResource(resId);
        } else {
            bookTagView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the best and latest comments for the book and keeps the request for cancel. A
     * failure shows the page error state, not just a comment error.
     */
    private void loadComments() {
        GetBaseRequest request = new PrisRequestGet<List<UserComment>>()
                .withBookId(book.getId())
                .withConverter(new BaseConverter<ResponseEntity, BaseResult<List<UserComment>>>() {
                    @Override
                    public BaseResult<List<UserComment>> convert(ResponseEntity responseEntity) {
                        return LibraryParser.parseBestAndAllComments(responseEntity.getJsonObject());
                    }
                })
                .execute(new BaseCallBack<BaseResult<List<UserComment>>>() {
                    @Override
                    public void onSuccess(BaseResult<List<UserComment>> result) {
                        List<UserComment> data = result.getData();
                        if (data != null && data.size() > 0) {
                            UserComment first = data.get(0);
                            // A leading type 1 item is a header, not a comment. Its getStatus() == 1
                            // selects the best-comments title, otherwise the latest-comments
                            // title, and it is removed before the list is shown.
                            if (first.getItemType() == 1) {
                                TextView tv = (TextView) findViewById(R.id.tv_comment_title);
                                tv.setText(getString(
                                        first.getStatus() == 1 ? R.string.info_book_comment_best
                                                : R.string.info_book_comment_latest));
                                data.remove(0);
                            }
                            // The more button shows only when result.getNextUrl() is non-empty.
                            moreCommentButton.setVisibility(TextUtils.isEmpty(
                                    result.getNextUrl()) ? View.GONE : View.VISIBLE);
                        } else {
                            moreCommentButton.setVisibility(View.GONE);
                        }
                        // Null data reaches showComments, which returns without touching the list.
                        showComments(data);
                    }

                    @Override
                    public void onError(ResponseError error) {
                        showError();
                    }
                });
        if (getRequests != null) {
            getRequests.add(request);
        }
    }

    private void writeCommentDelete(final UserComment selectItem) {
        // Fetches the comments for selectItem.getReplyUrl() and puts them where selectItem was.
        GetBaseRequest request = new PrisRequestGet<List<UserComment>>()
                .withUrlAlt(selectItem.getReplyUrl())
                .withConverter(new BaseConverter<ResponseEntity, BaseResult<List<UserComment>>>() {
                    @Override
                    public BaseResult<List<UserComment>> convert(ResponseEntity responseEntity) {
                        return LibraryParser.parseCommentsWithNextLink(responseEntity.getJsonObject());
                    }
                })
                .execute(new BaseCallBack<BaseResult<List<UserComment>>>() {
                    @Override
                    public void onSuccess(BaseResult<List<UserComment>> result) {
                        // position is read before the list changes: remove(position) removes
                        // selectItem, and the fetched items go in at that same index.
                        int position = commentAdapter.findPosition(selectItem.getCommentId());
                        List<UserComment> data = result.getData();
                        // Rows already in the adapter under the same parent id are dropped, so
                        // only new rows are inserted.
                        data.removeAll(commentAdapter.getSubItems(selectItem.getReplyText()));
                        for (UserComment item : data) {
                            if (item.getItemType() == 4) {
                                item.setReplyCount(selectItem.getReplyCount());
                                // A type 4 item gets position getPosition() + size - 1; for example, 10
                                // with 5 fetched items gives 14. Every fetched item takes
                                // selectItem's status and parent id.
                                item.setPosition(selectItem.getPosition() + data.size() - 1);
                                item.setCommentId(selectItem.getCommentId());
                            }
                            item.setStatus(selectItem.getStatus());
                            item.setReplyText(selectItem.getReplyText());
                        }
                        commentAdapter.remove(position); // remove selectItem
                        commentAdapter.addData(position, data);
                        commentAdapter.notifyDataChanged();
                    }

                    @Override
                    public void onError(ResponseError error) {
                        ToastUtils.showToast(context, R.string.error_net);
                    }
                });
        if (getRequests != null) {
            getRequests.add(request);
        }
    }

    /**
     * 加载相关书籍。
     */
    private void loadRelatedBook() {
        // Without a related link the content shows now; otherwise it waits for the related
        // document, which onDocumentFlagSet matches through relatedRequestId and which also calls
        // showContent.
        if (book != null) {
            String url = book.getLink_Related();
            if (url == null) {
                showContent();
            } else {
                relatedRequestId = PRISAPI.getInstance().submitCatalogRequest(url);
            }
        }
    }

    /**
     * 加载推荐书籍。
     */
    private void loadRecommend() {
        // Code 1600 asks for the slug list by book id; its id is queued in pendingRequestIds like
        // any other.
        if (book != null) {
            sendRequest(1600, null, null, null);
        }
    }

    /**
     * 加载打赏信息
     */
    private void loadRewards() {
        // Errors are ignored, and showRewards leaves the section unchanged for an empty list.
        GetBaseRequest request = new PrisRequestGet<List<UserReward>>()
                .withFlagZero(book.getId())
                .withConverter(new BaseConverter<ResponseEntity, List<UserReward>>() {
                    @Override
                    public List<UserReward> convert(ResponseEntity responseEntity) {
                        return LibraryParser.parseUserRewards(responseEntity.getJsonObject());
                    }
                })
                .execute(new BaseCallBack<List<UserReward>>() {
                    @Override
                    public void onSuccess(List<UserReward> data) {
                        showRewards(data);
                    }

                    @Override
                    public void onError(ResponseError error) {
                    }
                });
        if (getRequests != null) {
            getRequests.add(request);
        }
    }

    /**
     * Each GET and POST this screen starts is kept here so onDestroy can cancel it.
     */
    private List<GetBaseRequest> getRequests;
    private List<PostBaseRequest> postRequests;

    /**
     * Runs only for non-original books while logged in. optInt yields 0 when cartGoodsTotalNum is
     * absent and a missing JSON body yields null; both hide the badge.
     */
    private void loadCartCount() {
        if (!book.isBookOriginal() && PRISService.getInstance().isLoggedIn()) {
            GetBaseRequest request = new PrisRequestGet<Integer>()
                    .withEmpty().withConverter(new BaseConverter<ResponseEntity, Integer>() {
                        @Override
                        public Integer convert(ResponseEntity responseEntity) {
                            JSONObject data = responseEntity.getJsonObject();
                            return data != null ? Integer.valueOf(data.optInt("cartGoodsTotalNum")) : null;
                        }
                    }).execute(new BaseCallBack<Integer>() {
                        @Override
                        public void onSuccess(Integer result) {
                            if (cartCountView != null) {
                                if (result != null && result > 0) {
                                    cartCountView.setVisibility(View.VISIBLE);
                                    cartCountView.setText(result.toString());
                                } else {
                                    cartCountView.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onError(ResponseError error) {
                        }
                    });
            if (getRequests != null) {
                getRequests.add(request);
            }
        }
    }

    /**
     * Only an unpaid vip 2 book is posted. On success the model is marked in cart and an
     * AddedToCartEvent carries the new total, 0 when null; this screen receives it as well through
     * onEvent.
     */
    private void addToCart() {
        //判断是否已经购买
        if (book.getBookVip() == 2 && !book.isPayment()) {
            PostBaseRequest addToCartRequest = new PrisRequestPost<Integer>()
                    .withJsonArrayItem(book.getId())
                    .withConverter(new BaseConverter<ResponseEntity, Integer>() {
                        @Override
                        public Integer convert(ResponseEntity responseEntity) {
                            JSONObject result = responseEntity.getJsonObject();
                            return result != null ? Integer.valueOf(result.optInt("cartGoodsTotalNum")) : null;
                        }
                    })
                    .execute(new BaseCallBack<Integer>() {
                        @Override
                        public void onSuccess(Integer result) {
                            book.setBookInCart(true);
                            AddedToCartEvent event = new AddedToCartEvent(
                                    result == null ? 0 : result);
                            event.setId(book.getId());
                            EventBus.getDefault().post(event);
                            buyCartOperateButton.setText(R.string.info_buy_cart_added);
                            buyCartOperateButton.setEnabled(false);
                            ToastUtils.showToast(context, R.string.info_buy_cart_add_success);
                        }

                        @Override
                        public void onError(ResponseError error) {
                            // Error code -9000 shows the cart-full message; any other code shows
                            // the generic failure.
                            if (error.code == -9000) {
                                ToastUtils.showToast(context, R.string.info_buy_cart_add_fail_full);
                            } else {
                                ToastUtils.showToast(context, R.string.info_buy_cart_add_fail);
                            }
                        }
                    });
            if (postRequests != null) {
                postRequests.add(addToCartRequest);
            }
        }
    }

    /**
     * Set when the share-read button opened the share menu; it changes share text, links and menu
     * items.
     */
    private boolean shareFreeRead = false;
    /**
     * Set by onShareResult; onResume clears both flags once both are true.
     */
    private boolean shareDone = false;

    /**
     * Maps a message code to one service call and queues the returned id. obj1, obj2 and str mean
     * different things per code. Code 304 uses a String obj2 as a catalog link, else a Subscribe
     * obj1; with both null no call is made and the previous lastRequestId is queued again. An
     * unknown code queues -1.
     */
    private int sendRequest(int msgCode, Object obj1, Object obj2, String str) {
        switch (msgCode) {
            case 12:
                lastRequestId = SocialService.fetchUserInfo(str);
                break;
            case 96:
                lastRequestId = SocialService.fetchBooks((List) obj2);
                break;
            case 99:
                lastRequestId = SocialService.submitBookId(str);
                break;
            case 303:
                lastRequestId = PRISAPI.getInstance().legacyLoadSubscription((Subscribe) obj1, 9);
                break;
            case 304: // 拉取书籍信息
                if (obj2 != null) {
                    lastRequestId = PRISAPI.getInstance().submitCatalogRequest((String) obj2);
                    break;
                }
                if (obj1 != null) {
                    lastRequestId = PRISAPI.getInstance().cacheSubscription((Subscribe) obj1, 9);
                }
                break;
            case 1600: // 推荐列表
                lastRequestId = PRISAPI.getInstance().submitSlugRequest(book.getId());
                break;
            case 1609:
            case 4017: // 请求服务器支付
                lastRequestId = PRISAPI.getInstance().submitPayment((PayBookRequest) obj1, (Subscribe) obj2);
                break;
            case 1610:
                lastRequestId = PRISAPI.getInstance().submitArrayAltRequest((String[]) obj2);
                break;
            case 1615:
                if (obj2 instanceof ATOMEntry) {
                    lastRequestId = PRISAPI.getInstance().loadAtomEntryAlt((ATOMEntry) obj2);
                    break;
                }
                lastRequestId = PRISAPI.getInstance().loadSubscriptionAlt((Subscribe) obj2);
                break;
            case 1616:
                lastRequestId = PRISAPI.getInstance().refreshSubscriptionCache((Subscribe) obj2);
                break;
            case 1618:
                lastRequestId = PRISAPI.getInstance().loadSubscriptionFor(obj1, (Subscribe) obj2);
                break;
            case 1632:
                lastRequestId = PRISAPI.getInstance().loadSubscriptionOnce((Subscribe) obj2);
                break;
            case 1639:
                lastRequestId = PRISAPI.getInstance().loadSubscriptionFallback((Subscribe) obj2);
                break;
            default:
                lastRequestId = -1;
                break;
        }
        pendingRequestIds.add(Integer.valueOf(lastRequestId));
        return lastRequestId;
    }

    /**
     * A non-empty cid posts a reply to that comment; otherwise a score with the text is sent, with
     * the rating rounded up, so 3.2 becomes 4.
     */
    private void sendComment(String cid, String text, float rating) {
        Subscribe book = this.book;
        if (!TextUtils.isEmpty(cid)) {
            lastRequestId = SocialService.createComment(book, text, cid, null);
        } else {
            lastRequestId = SocialService.submitSubscribeScore(book, text, (float) Math.ceil(rating));
        }
        pendingRequestIds.add(Integer.valueOf(lastRequestId));

        PrisStatistic.logEvent(getLogName(), this.book.getTitle(), rating, text);
    }

    /**
     * 显示打赏信息
     */
    private void showRewards(List<UserReward> rewardUserList) {
        // A null or empty list returns without hiding the section. Each avatar opens the fans list
        // for result 130.
        if (rewardUserList == null || rewardUserList.size() == 0) {
            return;
        }

        rewardLayout.setVisibility(View.VISIBLE);
        rewardRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rewardRecycler.setAdapter(new BaseQuickAdapter<UserReward, BaseViewHolder>(
                R.layout.view_user_rewark, rewardUserList) {
            @Override
            protected void convert(BaseViewHolder holder, final UserReward data) {
                ImageView imageView = (ImageView) holder.getView(R.id.iv_cover);
                if (data.isAnonymous()) {
                    ImageUtilNew.loadImage(mContext, imageView,
                            PRISActivitySetting.isDefaultSkin(mContext) ? R.drawable.bg_avatar_nobody_black : R.drawable.bg_avatar_nobody);
                } else {
                    // Before layout, the image measures 0, so Util.dpToPx(mContext, 33f) is used instead.
                    int width = imageView.getWidth() > 0 ? imageView.getWidth() : Util.dpToPx(mContext, 33f);
                    int height = imageView.getHeight() > 0 ? imageView.getHeight() : Util.dpToPx(mContext, 33f);
                    ImageUtilNew.loadImage(mContext, imageView, data.getImageUrl(),
                            width, height);
                }
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RewardFansActivity.start(BookInfoActivity.this, book.getId(), 130);
                        MAStatistic.trackPoint("e1-3", new String[]{book.getId()});
                    }
                });
            }
        });

    }

    /**
     * 显示书评
     */
    private void showComments(List<UserComment> commentList) {
        // A new adapter is built on each call. The write entry hides for an empty list because the
        // empty view carries its own write button.
        if (commentList == null) {
            return;
        }
        commentAdapter = new UserCommentAdapter(book.getId(), commentList);
        updateEmptyComment(commentList);
        // 隐藏加载更多
        if (commentAdapter.countMasterComments() > 0 && commentList.size() == commentAdapter.countMasterComments() + 1 && commentList.get(commentList.size() - 1).getItemType() == 1) {
            // A trailing type 1 row is removed when the list is exactly countMasterComments() + 1 long and ends with
            // that row.
            commentAdapter.remove(commentList.size() - 1);
        }
        writeCommentView.setVisibility(commentList.size() == 0 ? View.GONE : View.VISIBLE);
        commentAdapter.setListeners(commentItemClickListener, commentClickListener, commentLongClickListener);
        commentRecycler.setNestedScrollingEnabled(false);
        commentRecycler.setFocusable(false);
        commentRecycler.setLayoutManager(new LinearLayoutManager(context));
        commentRecycler.setAdapter(commentAdapter);
    }

    /**
     * 书评为空时显示默认输入框。
     */
    private void updateEmptyComment(List<UserComment> userCommentList) {
        // For an empty list, sets the empty view with its write button, resets the title and hides
        // the more button.
        if (userCommentList.size() == 0) {
            View emptyView = View.inflate(context, R.layout.view_book_comment_empty, null);
            emptyView.findViewById(R.id.tv_write_comment_empty).setOnClickListener(this);
            commentAdapter.setEmptyView(emptyView);
            TextView tv = (TextView) findViewById(R.id.tv_comment_title);
            tv.setText(R.string.info_book_comment);
            // 隐藏更多评论按钮
            moreCommentButton.setVisibility(View.GONE);
        }
    }


    /**
     * 显示推荐专题书籍
     */
    private void showSpecial(List<Subscribe> special) {
        // Only the first item is shown. Cover height is (PhoneUtil.getScreenSize(context)[0] - Util.dpToPx(context, 30)) × 207 / 638
        // in integer maths; with 1080 and 90 that gives 321.
        if (special != null && special.size() > 0) {
            specialLayout.setVisibility(View.VISIBLE);
            BookTopicViewItem recommendItem = (BookTopicViewItem) findViewById(R.id.book_topic_view_item);
            MAStatistic.trackTopic(false, special.get(0).getTitle());
            View clickView = recommendItem.findViewById(R.id.click_container);
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag on the click area holds the item, so the listener reads the bound
                    // Subscribe from it. Without a sub-preview link the common list opens; with
                    // one the browser opens.
                    BookTopicViewItem item = (BookTopicViewItem) v.getTag();
                    Subscribe info = item.getSubscribe();
                    MAStatistic.trackTopic(true, info.getTitle());
                    if (book != null) {
                        MAStatistic.trackPoint("e1-11", new String[]{book.getId(), info.getTitle()});
                    }
                    if (TextUtils.isEmpty(info.getLink_SubPreview())) {
                        MallCommonListActivity.startWithHeader(context, info.getTitle(), info.getLink_Alernate(), true);
                    } else {
                        BrowserActivity.startBrowser(context, info.getLink_SubPreview(), 100, 40);
                    }
                }
            });
            clickView.setTag(recommendItem);
            recommendItem.setCoverHeight((PhoneUtil.getScreenSize(context)[0] - Util.dpToPx(context, 30.0F)) * 207 / 638);
            recommendItem.bind(special.get(0), 1, 1);
        } else {
            specialLayout.setVisibility(View.GONE);
        }
    }

    /******************************
     * 分享
     *******************************************************/

    private void onShareResult() {
        // Reports a finished share: statistics use 4 for upload books and 1 otherwise, a feed
        // event follows when the channel has a code, and shareDone lets onResume finish a
        // free-read share.
        if (book != null) {
            SocialService.shareSubscribe(book, null, shareChannel, getStatisticPageName());
            if (book.isBookUpload()) {
                PrisStatistic.logEvent(book.getId(), WeiboAccountColumn.nameForType(shareChannel), 4);
            } else {
                PrisStatistic.logEvent(book.getId(), WeiboAccountColumn.nameForType(shareChannel), 1);
            }
            String feedId = WeiboAccountColumn.codeForType(shareChannel);
            if (!TextUtils.isEmpty(feedId)) {
                MAStatistic.trackPoint("z-23", book.getId(), "s", "1", "1", "", "feedId", "", feedId);
            }
        }
        shareDone = true;
    }

    /**
     * 转发分享。
     */
    private void shareForward(int shareToType) {
        // Launches the forward editor for result 109 with the share text, cover and free-read
        // flag.
        if (book != null) {
            String forward = FwdShareStringUtil.getBookShareText(book, shareToType);
            String coverUrl = book.getSourceCoverImage();
            MAStatistic.trackBookShareTo(WeiboAccountColumn.nameForType(shareToType), book.getTitle());
            MAStatistic.trackShareChannel(WeiboAccountColumn.nameForType(shareToType));
            logShareStat(shareToType);
            PRISForwardActivity.launchShareSourceBookRead(this, 109,
                    forward, coverUrl, shareToType, book, shareFreeRead, getStatisticPageName());
            if (book.isBookUpload()) {
                PrisStatistic.logEvent(book.getId(), WeiboAccountColumn.nameForType(shareToType), 1, 4, getStatisticPageName());
            } else {
                PrisStatistic.logEvent(book.getId(), WeiboAccountColumn.nameForType(shareToType), 1, 1, getStatisticPageName(),
                        book.isBookOriginal() ? 1 : 0);
            }
        }
    }

    /**
     * Logs only when the channel maps to a non-empty code.
     */
    private void logShareStat(int shareChannel) {
        if (book != null) {
            String param = WeiboAccountColumn.codeForType(shareChannel);
            if (!TextUtils.isEmpty(param)) {
                MAStatistic.trackPoint("z-10", new String[]{book.getId(), param});
                MAStatistic.trackPoint("z-23", book.getId(), "s", "1", "0", "", "feedId", "", param);
            }
        }
    }

    /**
     * Maps each menu choice to a channel and a share path. Most WeChat, Yixin and AP paths run
     * shareBook in a worker job, since it loads cover bitmaps, and log statistics straight away
     * without waiting; shareId is filled when the job ends.
     */
    ShareListsMenu.IShareListener shareListener = new ShareListsMenu.IShareListener() {
        @Override
        public void shareToPlatformR() {
        }

        @Override
        public void shareToAccount3() {
            shareForward(3);
        }

        @Override
        public void shareToTencentWeibo() {
            shareForward(2);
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
        public void saveImage() {
            // Channel 8 with share event 2 goes through the QQ branch of shareBook.
            SchedulersUtil.executeWork(new IoworkInterface() {
                @Override
                public void doWork() {
                    shareChannel = 8;
                    shareBook(true, book, 2, 0);
                }
            });
            shareChannel = 8;
            shareBook(true, book, 2, 0);
            if (book.isBookUpload()) {
                PrisStatistic.logEvent(book.getId(),
                        WeiboAccountColumn.nameForType(shareChannel), 1, 4, getStatisticPageName());
            } else {
                PrisStatistic.logEvent(book.getId(),
                        WeiboAccountColumn.nameForType(shareChannel), 1, 1, getStatisticPageName(), book.isBookOriginal() ? 1 : 0);
            }
        }

        @Override
        public void shareToSocialFeed() {
            logShareStat(25);
            SocialShareActivity.startWithSubscribe(context, null, null,
                    book, getStatisticPageName());
        }

        @Override
        public void shareToPrivateMessage() {
            logShareStat(23);
            GuysPickActivity.startForShare(context, null, book, getStatisticPageName());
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

        // Channel 32 with share event 4 uses the AP helper, whose transaction id lands in shareId
        // for apListener.
        @Override
        public void shareToSystem() {
            if (book != null) {
                SchedulersUtil.executeWork(new IoworkInterface() {
                    @Override
                    public void doWork() {
                        shareChannel = 32;
                        shareId = shareBook(false, book, 4, 0);
                    }
                });
                if (book.isBookUpload()) {
                    PrisStatistic.logEvent(book.getId(), WeiboAccountColumn.nameForType(32), 1, 4, getStatisticPageName());
                } else {
                    PrisStatistic.logEvent(book.getId(), WeiboAccountColumn.nameForType(32), 1, 1, getStatisticPageName(),
                            book.isBookOriginal() ? 1 : 0);
                }
            }
        }

        // Channel 15, share event 0; isTimeLine false picks the private title and content texts.
        @Override
        public void shareToWeixinFriend() {
            if (book != null) {
                SchedulersUtil.executeWork(new IoworkInterface() {
                    @Override
                    public void doWork() {
                        shareChannel = 15;
                        shareId = shareBook(false, book, 0, 0);
                    }
                });
                if (book.isBookUpload()) {
                    PrisStatistic.logEvent(book.getId(), WeiboAccountColumn.nameForType(15), 1, 4, getStatisticPageName());
                } else {
                    PrisStatistic.logEvent(book.getId(), WeiboAccountColumn.nameForType(15), 1, 1, getStatisticPageName(),
                            book.isBookOriginal() ? 1 : 0);
                }
            }
        }

        // Channel 16: the same WeChat path with isTimeLine true, so title and content both use the
        // circle text.
        @Override
        public void shareToWeixinTimeline() {
            if (book != null) {
                SchedulersUtil.executeWork(new IoworkInterface() {
                    @Override
                    public void doWork() {
                        shareChannel = 16;
                        shareId = shareBook(true, book, 0, 0);
                    }
                });
                if (book.isBookUpload()) {
                    PrisStatistic.logEvent(book.getId(), WeiboAccountColumn.nameForType(16), 1, 4, getStatisticPageName());
                } else {
                    PrisStatistic.logEvent(book.getId(), WeiboAccountColumn.nameForType(16), 1, 1, getStatisticPageName(),
                            book.isBookOriginal() ? 1 : 0);
                }
            }
        }

        @Override
        public void shareToOtherApps() {//复制链接
            if (book != null) {
                String forward;
                // The copied text is the forward string, a space, then the link. A free-read share
                // uses ProtocolUtil.buildShareUrl(book); a normal share uses buildBookUrl(book).
                if (shareFreeRead) {
                    forward = FwdShareStringUtil.getBookShareText(book, 24) + " "
                            + ProtocolUtil.buildShareUrl(book);
                    String title = context.getString(R.string.str_share_book_free_read_title);
                    ShareMenuUtil.shareText(context, title, forward);
                } else {
                    forward = FwdShareStringUtil.getBookShareText(book, 24) + " "
                            + ProtocolUtil.buildBookUrl(book);
                    String title = context.getString(R.string.article_share_all_title) + book.getTitle();
                    ShareMenuUtil.shareText(context, title, forward);
                }
                if (book != null) {
                    MAStatistic.trackBookShareTo(WeiboAccountColumn.nameForType(24), book.getTitle());
                }
                MAStatistic.trackShareChannel(WeiboAccountColumn.nameForType(24));
                if (book.isBookUpload()) {
                    PrisStatistic.logEvent(book.getId(), WeiboAccountColumn.nameForType(24), 1, 4, getStatisticPageName());
                } else {
                    PrisStatistic.logEvent(book.getId(), WeiboAccountColumn.nameForType(24), 1, 1, getStatisticPageName(),
                            book.isBookOriginal() ? 1 : 0);
                }
            }
        }

        // Channel 27, Yixin with share type 0; the helper gets the description rather than the
        // forward text.
        @Override
        public void shareToYixinFriend() {
            if (book != null) {
                SchedulersUtil.executeWork(new IoworkInterface() {
                    @Override
                    public void doWork() {
                        shareChannel = 27;
                        shareId = shareBook(false, book, 1, 0);
                    }
                });
                if (book.isBookUpload()) {
                    PrisStatistic.logEvent(book.getId(), WeiboAccountColumn.nameForType(27), 1, 4, getStatisticPageName());
                } else {
                    PrisStatistic.logEvent(book.getId(), WeiboAccountColumn.nameForType(27), 1, 1, getStatisticPageName(),
                            book.isBookOriginal() ? 1 : 0);
                }
            }
        }

        // Channel 28, Yixin with isTimeLine true and share type 1.
        @Override
        public void shareToYixinTimeline() {
            if (book != null) {
                SchedulersUtil.executeWork(new IoworkInterface() {
                    @Override
                    public void doWork() {
                        shareChannel = 28;
                        shareId = shareBook(true, book, 1, 1);
                    }
                });
                if (book.isBookUpload()) {
                    PrisStatistic.logEvent(book.getId(), WeiboAccountColumn.nameForType(28), 1, 4, getStatisticPageName());
                } else {
                    PrisStatistic.logEvent(book.getId(), WeiboAccountColumn.nameForType(28), 1, 1, getStatisticPageName(),
                            book.isBookOriginal() ? 1 : 0);
                }
            }

        }

        @Override
        public void sendToEvernote() {
        }

        // Channel 29, Yixin with share type 2.
        @Override
        public void shareToYixinCollection() {
            if (book != null) {
                SchedulersUtil.executeWork(new IoworkInterface() {
                    @Override
                    public void doWork() {
                        shareChannel = 29;
                        shareId = shareBook(false, book, 1, 2);
                    }
                });
                if (book.isBookUpload()) {
                    PrisStatistic.logEvent(book.getId(), WeiboAccountColumn.nameForType(29), 1, 4, getStatisticPageName());
                } else {
                    PrisStatistic.logEvent(book.getId(), WeiboAccountColumn.nameForType(29), 1, 1, getStatisticPageName(),
                            book.isBookOriginal() ? 1 : 0);
                }
            }

        }

        // Channel 14 goes through shareBook with share event 2; the statistic reads shareChannel
        // as it stands when logged.
        @Override
        public void copyLink() {
            SchedulersUtil.executeWork(new IoworkInterface() {
                @Override
                public void doWork() {
                    shareChannel = 14;
                    shareBook(false, book, 2, 0);
                }
            });

            if (book.isBookUpload()) {
                PrisStatistic.logEvent(book.getId(),
                        WeiboAccountColumn.nameForType(shareChannel), 1, 4, getStatisticPageName());
            } else {
                PrisStatistic.logEvent(book.getId(),
                        WeiboAccountColumn.nameForType(shareChannel), 1, 1, getStatisticPageName(), book.isBookOriginal() ? 1 : 0);
            }
        }
    };

    // shareEvent: 0 微信，1 易信，2 QQ，4 AP分享
    private String shareBook(boolean isTimeLine, Subscribe book, int shareEvent, int shareType) {
        if (this.book != null) {
            MAStatistic.trackBookShareTo(WeiboAccountColumn.nameForType(shareChannel), this.book.getTitle());
        }
        MAStatistic.trackShareChannel(WeiboAccountColumn.nameForType(shareChannel));
        logShareStat(shareChannel);

        //处理封面
        Bitmap bitmap = ShareMenuUtil.loadBitmap(context, book.getSourceListCoverImage());
        if (bitmap == null) {
            bitmap = ShareMenuUtil.loadBitmap(context, book.getSourceCoverImage());
        }
        boolean isImage = true;
        if (bitmap == null) {
            isImage = false;
            //默认封面
            bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_share_yuedu)).getBitmap();
        }
        try {
            String description;
            //获取图书的摘要
            if (shareFreeRead && book.hasBookShare()) {
                description = FwdShareStringUtil.getBookShareText(book, shareChannel);
            } else if (book.isBookCMRead()) {
                description = CmccPluginImpl.getInstance(context).filterSummaryInfo((String) null);
            } else {
                description = null;
            }
            if (TextUtils.isEmpty(description)) {
                description = book.getSummary();
            }

            String forward;
            String detail;
            switch (shareEvent) {
                case 0:
                case 2:
                    // Only WeChat (0) and QQ (2) get forward and detail text. A timeline share
                    // uses the same circle text for both.
                    if (isTimeLine) {
                        forward = FwdShareStringUtil.getWholeBookWeixinCircleText(book.getTitle(), shareEvent);
                        detail = FwdShareStringUtil.getWholeBookWeixinCircleText(book.getTitle(), shareEvent);
                        break;
                    }
                    forward = FwdShareStringUtil.getWholeBookWeixinPrivateTitleText(book.getTitle(), shareEvent);
                    detail = FwdShareStringUtil.getWholeBookWeixinPrivateContentText(book.getTitle(), shareEvent);
                    break;
                default:
                    detail = null;
                    forward = null;
                    break;
            }

            switch (shareEvent) {
                case 0:
                    return WXShareUtil.shareSubscribeDefault(PrisAppLike.Instance().getIWXAPI(), book,
                            forward, detail, bitmap, isImage, isTimeLine, shareFreeRead);
                case 1:
                    return YXShareUtil.shareSubscribeDefault(PrisAppLike.Instance().getIYXAPI(), book,
                            description, bitmap, isImage, shareType, shareFreeRead);
                case 2:
                    QQShareUtil.shareSubscribeWithFreeRead(BookInfoActivity.this,
                            book, forward, detail, isTimeLine, shareFreeRead, qqShareListener);
                    return null;
                case 4:
                    return APShareUtil.shareSubscribeFull(PrisAppLike.Instance().getIAPAPI(),
                            book, description, bitmap, isImage, isTimeLine, shareFreeRead);
                default:
                    return null;
            }
        } catch (Exception e) {
            NTLog.logException((Throwable) e);
        }
        return null;
    }

    //设置分享菜单
    private LinkedList<Integer> getShareMenuItems() {
        // Built once and reused. Items 9, 15, 12, 13, 14, 11 and 10 are always present. 5, 8 and
        // 16 are added at build time only for a free-read share or when SocialService.isShareLimited(book) is
        // false.
        if (shareMenuItems == null) {
            shareMenuItems = new LinkedList<Integer>();
            shareMenuItems.add(Integer.valueOf(9));
            shareMenuItems.add(Integer.valueOf(15));
            shareMenuItems.add(Integer.valueOf(12));
            shareMenuItems.add(Integer.valueOf(13));
            shareMenuItems.add(Integer.valueOf(14));
            // Integer equality is by value, so these new Integer objects are still matched by the
            // remove calls below.
            shareMenuItems.add(new Integer(11));
            shareMenuItems.add(new Integer(10));

            if (shareFreeRead || !SocialService.isShareLimited(book)) {
                shareMenuItems.add(Integer.valueOf(5));
                shareMenuItems.add(Integer.valueOf(8));
                shareMenuItems.add(Integer.valueOf(16));
            }
        }

        // 5, 8 and 16 are removed for a normal share of a share-offer book when
        // SocialService.isShareLimited(book) is true.
        if (shareMenuItems != null
                && !shareFreeRead
                && book.hasBookShare()
                && SocialService.isShareLimited(book)) {
            // remove with an Integer argument removes by value, not by index; a value not in the
            // list leaves it unchanged.
            shareMenuItems.remove(Integer.valueOf(5));
            shareMenuItems.remove(Integer.valueOf(8));
            shareMenuItems.remove(Integer.valueOf(16));
        }

        return shareMenuItems;
    }

    /**
     * Source tag from the intent or saved state, written back in onSaveInstanceState.
     */
    private String statisticFrom = null;
    /**
     * Action to replay after the next detail load; -1 for none.
     */
    private int pendingAction = -1;

    private void setPaidPriceColor() {
        int color;
        // The _black colour variants are used when PRISActivitySetting.isDefaultSkin(context) is true. The
        // paid style uses a 12 sp unit and 16 sp price; the normal style uses 12 sp for both.
        if (PRISActivitySetting.isDefaultSkin(context)) {
            color = expandableLayout.getResources().getColor(R.color.color_ed6460_black);
        } else {
            color = expandableLayout.getResources().getColor(R.color.color_ed6460);
        }
        priceUnitView.setTextSize(12.0F);
        priceUnitView.setTextColor(color);
        priceView.setTextSize(16.0F);
        priceView.setTextColor(color);
    }

    /**
     * Grey style used for charged prices, with 12 sp for both price and unit.
     */
    private void setNormalPriceColor() {
        int color;
        if (PRISActivitySetting.isDefaultSkin(context)) {
            color = expandableLayout.getResources().getColor(R.color.color_8a8886_black);
        } else {
            color = expandableLayout.getResources().getColor(R.color.color_8a8886);
        }
        priceUnitView.setTextSize(12.0F);
        priceUnitView.setTextColor(color);
        priceView.setTextSize(12.0F);
        priceView.setTextColor(color);
    }

    /**
     * Shows only ads whose category is "43", matching loadAd.
     */
    PrisAdManager.AdGetListener adGetListener = new PrisAdManager.AdGetListener() {
        @Override
        public void onAdLoaded(AdInfo adInfo, int id) {
            if (adInfo != null && adInfo.getAdItem() != null &&
                    !TextUtils.isEmpty(adInfo.getAdItem().getCategory()) &&
                    adInfo.getAdItem().getCategory().equals(String.valueOf(43))) {
                showAd(adInfo.getAdItem());
            }
        }
    };

    /**
     * The clicked row's tag holds its UserComment; the editor opens as a reply to it.
     */
    View.OnClickListener commentItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (book != null) {
                MAStatistic.trackPoint("e1-8", new String[]{book.getId()});
                MAStatistic.trackPoint("e1-39", new String[]{book.getId()});
            }
            UserComment entityComment = (UserComment) v.getTag();
            writeComment(new AppUserCommentInfo(entityComment));
        }
    };

    /**
     * Expands the replies of the tapped row through writeCommentDelete.
     */
    private final View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserComment item = (UserComment) v.getTag();
            writeCommentDelete(item);
        }
    };
    /**
     * Comment under the latest long press; the copy and delete buttons read it after the popup
     * closes.
     */
    private AppUserCommentInfo selectedComment;

    /**
     * Builds a popup with copy and, for the user's own comments, delete. Returning true consumes
     * the long press so no click follows.
     */
    private final View.OnLongClickListener commentLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final PopupWindow popup = new PopupWindow(BookInfoActivity.this);
            popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            View popupWindowView = LayoutInflater.from(BookInfoActivity.this).inflate(
                    R.layout.layout_popupwindw_comment_select, null);
            popup.setContentView(popupWindowView);
            popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popup.setOutsideTouchable(false);
            popup.setFocusable(true);
            LinearLayout copyButton = (LinearLayout) popupWindowView.findViewById(R.id.ll_operate_copy);
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popup != null) {
                        popup.dismiss();
                    }
                    ClipboardManager clip = (ClipboardManager) context
                            .getSystemService(CLIPBOARD_SERVICE);
                    clip.setText(selectedComment.getComment());
                    MAStatistic.trackPoint("e1-40", new String[0]);
                }
            });

            View divider = popupWindowView.findViewById(R.id.v_divider);
            LinearLayout deleteButton = (LinearLayout) popupWindowView.findViewById(R.id.ll_operate_delete);
            UserComment item = (UserComment) v.getTag();
            selectedComment = new AppUserCommentInfo(item);
            String currentUserId = PRISService.getInstance().getAccountId();
            // Delete shows only when the comment's user id equals the logged-in account id.
            if (selectedComment.getUserId().equals(currentUserId)) {//只能删除自己的
                deleteButton.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popup != null) {
                            popup.dismiss();
                        }
                        // A comment with item type 2 asks for confirmation; others are deleted at
                        // once.
                        if (selectedComment.getItemType() == 2) {
                            CustomAlertDialog.createDialog(BookInfoActivity.this,
                                    -1, R.string.comment_delete_text,
                                    getString(R.string.comment_delete_text),
                                    R.string.comment_delete_delete,
                                    R.string.comment_delete_cancel,
                                    new CustomAlertDialog.DialogListener() {
                                        @Override
                                        public void onResult(int which, int requestCode, boolean isChecked) {
                                            if (which == -1) {
                                                deleteComment();
                                                MAStatistic.trackPoint("e1-41", new String[0]);
                                            }
                                        }
                                    }).show();
                        } else {
                            deleteComment();
                            MAStatistic.trackPoint("e1-41", new String[0]);
                        }
                    }
                });
            } else {
                deleteButton.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            if (selectedComment.getItemType() == 2) {
                // For item type 2, the popup sits half-way across the view, with y = -height +
                // Util.dpToPx(context, 23). A 300 px view with Util.a giving 69 gives -231. item type 3
                // places it further up.
                popup.showAsDropDown(v, v.getWidth() / 2, -v.getHeight() + Util.dpToPx(context, 23.0f));
            } else if (selectedComment.getItemType() == 3) {
                popup.showAsDropDown(v, v.getWidth() / 2, -v.getHeight() - Util.dpToPx(context, 42.5f));
            } else {
                popup.showAsDropDown(v, 0, 0);
            }
            return true;
        }
    };

    private void deleteComment() {
        // The result arrives in socialCallback's onCommentDeleted. A failure toasts through
        // onCommentDeleteFailed.
        int requestId = SocialService.deleteComment(book.getId(), 2, selectedComment.getCommentId());
        pendingRequestIds.add(Integer.valueOf(requestId));
    }

    /**
     * Success counts only when the transaction matches shareId, so responses for other shares are
     * ignored; errors are ignored too.
     */
    WXEntryActivity.OnWXResponseListener wxListener = new WXEntryActivity.OnWXResponseListener() {
        @Override
        public void onSuccess(String transaction) {
            if (shareId != null && shareId.equals(transaction)) {
                onShareResult();
            }
        }

        @Override
        public void onError(String transaction, String params) {
        }
    };

    /**
     * Same transaction matching for AP shares.
     */
    ShareEntryActivity.OnAPResponseListener apListener = new ShareEntryActivity.OnAPResponseListener() {
        @Override
        public void onSuccess(String transaction) {
            if (shareId != null && shareId.equals(transaction)) {
                onShareResult();
            }
        }

        @Override
        public void onError(String transaction, String params) {
        }
    };

    /**
     * Only vip 2 books ask for share data, passing whether the book is paid. The converter returns
     * a BookShare from the "data" object, or null.
     */
    private void loadBookShare() {
        if (book.getBookVip() == 2) {
            GetBaseRequest request = new PrisRequestGet<BookShare>()
                    .withBooleanFlag(book.getId(), book.isPayment())
                    .withConverter(new BaseConverter<ResponseEntity, BookShare>() {
                        @Override
                        public BookShare convert(ResponseEntity responseEntity) {
                            JSONObject response = responseEntity.getJsonObject();
                            if (response != null) {
                                JSONObject data = response.optJSONObject("data");
                                if (data != null) {
                                    return new BookShare(data);
                                }
                            }
                            return null;
                        }
                    })
                    .execute(new ICallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            // The cast selects the typed overload below, so this forwards rather
                            // than calling itself.
                            onSuccess((BookShare) data);
                        }

                        @Override
                        public void onError(Object error) {
                            onError((ResponseError) error);
                        }

                        public void onSuccess(BookShare data) {
                            bookShare = data;
                        }

                        public void onError(ResponseError error) {
                            bookShare = null;
                        }
                    });

            if (getRequests != null) {
                getRequests.add(request);
            }
        }
    }

    /**
     * Same transaction matching for Yixin shares.
     */
    YXEntryActivity.OnYXResponseListener yxListener = new YXEntryActivity.OnYXResponseListener() {
        @Override
        public void onSuccess(String transaction) {
            if (shareId != null && shareId.equals(transaction)) {
                onShareResult();
            }
        }

        @Override
        public void onError(String transaction, String params) {
        }
    };

    /**
     * Results from SocialService; most handlers act only when their id is in pendingRequestIds.
     */
    SocialCallback socialCallback = new SocialCallback() {
        @Override
        public void onUserInfoLoaded(int msgCode, AppUserInfo info) {
            // Each user-info result, pending or not, asks for the BaoYue options of a BaoYue book.
            if (book != null && book.isBookBaoYue()) {
                PRISAPI.getInstance().submitOptionRequest(book.getBookBaoYueId(), false, false, 0);
            }
        }

        @Override
        public void onBookBought(int msgCode, BookBuy info) {
            // When info.isSuccess() is true, an upload book goes straight to the shelf, a subscribed book
            // only has its button marked, and other books run addToShelf. When it is false,
            // info.getResDesc() is shown as a toast.
            if (pendingRequestIds.remove(Integer.valueOf(msgCode)) && info != null) {
                if (info.isSuccess()) {
                    if (book.isBookUpload()) {
                        addShelfBook(book.getId());
                    } else if (book.isSubscribed()) {
                        subOrDownloadButton.setEnabled(false);
                        subOrDownloadButton.setText(R.string.info_in_shelf);
                    } else {
                        addToShelf();
                    }
                } else {
                    ToastUtils.showText(context, info.getResDesc());
                }
            }
        }

        // Restores the buy layout. Merge code 1100 opens dialog 23, whose confirm opens the
        // browser; 1101 opens dialog 22 without a listener; anything else toasts the message.
        @Override
        public void onBookBuyFailed(int msgCode, int mergeCode, String errorMsg) {
            if (pendingRequestIds.remove(Integer.valueOf(msgCode))) {
                buyLayout.setVisibility(View.VISIBLE);
                switch (mergeCode) {
                    case 1100:
                        MainGridUtil.showMainGridDialog(context, 23, dialogListener);
                        break;
                    case 1101:
                        MainGridUtil.showMainGridDialog(context, 22, null);
                        break;
                    default:
                        ToastUtils.showText(context, errorMsg);
                        break;
                }
            }
        }

        @Override
        public void onCommentPosted(int msgCode, AppUserCommentInfo desc,
                      AppPromptInfo info, boolean interactive) {
            // A comment or reply sent from this screen only shows a toast. Comments arriving from
            // elsewhere are inserted only when they belong to this book and desc.getExtra() is empty.
            if (pendingRequestIds.remove(Integer.valueOf(msgCode))) {
                if (info != null) {
                    ToastUtils.showPromptToast(PrisAppLike.getApp(), info);
                } else {
                    MAStatistic.trackCommentSendSuccess();
                    if (interactive) {
                        ToastUtils.showToastWithDuration(context, R.string.article_reply_ok_toast, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.showToastWithDuration(context, R.string.article_comment_ok_toast, Toast.LENGTH_SHORT);
                    }
                }
            } else if (book == null || book.getId() == null
                    || !book.getId().equals(desc.getExtraData()) || !TextUtils.isEmpty(desc.getExtra())) {
                return;
            }

            //更新草稿箱
            PrefConfig.setCommentFailSave(null);
            if (desc != null && commentAdapter != null) {
                UserComment added = new UserComment(desc);
                // A comment with a non-empty parent id getReplyText() gets setItemType(3) and copies getStatus() == 1 from its
                // parent. loadComments uses the same flag to pick the best-comments title.
                if (!TextUtils.isEmpty(added.getReplyText())) {
                    added.setItemType(3);
                    //父评论是精华，子评论也标为精华
                    UserComment parent = commentAdapter.getCommentById(added.getReplyText());
                    if (parent != null && parent.getStatus() == 1) {
                        added.setStatus(1);
                    }
                }
                // position is what findInsertPositionAfter() returns for the parent id. A value above 0 inserts the new
                // item there. When the item just above is type 2, a header with setItemType(5) and the same
                // getStatus() is then inserted at that index, so the header ends up directly above the new
                // item.
                int position = commentAdapter.findInsertPositionAfter(added.getReplyText());
                int count = commentAdapter.countMasterComments();
                if (position > 0) {
                    UserComment preParent = commentAdapter.getItem(position - 1);
                    commentAdapter.addData(position, added);
                    if (preParent.getItemType() == 2) {
                        UserComment header = new UserComment("");
                        header.setStatus(added.getStatus());
                        header.setItemType(5);
                        commentAdapter.addData(position, header);
                    }
                }
                // A first top-level comment goes to the top. With top-level comments present it
                // goes after them: at count when the row at count - 1 is type 1, otherwise after a
                // new UserComment(0L) row. getAccessTimes grows by one in both cases.
                if (position == 0 && added.getItemType() == 2 && count == 0) {
                    commentAdapter.addData(position, added);
                    book.setAccessTimes(book.getAccessTimes() + 1);
                }
                if (position == 0 && added.getItemType() == 2 && count > 0) {
                    if (commentAdapter.getItem(count - 1).getItemType() == 1) {
                        commentAdapter.addData(count, added);
                    } else {
                        commentAdapter.addData(count, new UserComment(0L));
                        commentAdapter.addData(count + 1, added);
                    }
                    book.setAccessTimes(book.getAccessTimes() + 1);
                }
                writeCommentView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onCommentPostFailed(int result, int errCode,
                      String errorMsg, boolean param) {
            if (pendingRequestIds.remove(Integer.valueOf(result))) {
                DialogUtils.showErrorDialogWithMessage(context, errCode, errorMsg);
            }
        }

        // Removes a deleted comment from the list. A reply (type 3) also takes its type 5 header
        // when nothing after it is a reply; a top-level comment takes its sub-items, and the
        // book's access count drops by the rows removed.
        @Override
        public void onCommentDeleted(int result, String commentId) {
            int availableCount = 0;
            pendingRequestIds.remove(Integer.valueOf(result));
            if (commentAdapter != null) {
                UserComment targetItem = commentAdapter.getCommentById(commentId);
                if (targetItem != null) {
                    if (targetItem.getItemType() == 3) {
                        int position = commentAdapter.findPosition(commentId);
                        if (position > 0 && position + 1 < commentAdapter.getItemCount()) {
                            UserComment previous = commentAdapter.getItem(position - 1);
                            UserComment next = commentAdapter.getItem(position + 1);
                            // Header above and no reply below: both go. Removing at position - 1
                            // twice works because the list shifts; with the header at 4 and the
                            // reply at 5, the first call removes the header and the second the
                            // reply, now at 4.
                            if (previous.getItemType() == 5 && next.getItemType() != 3) {
                                commentAdapter.remove(position - 1);
                                commentAdapter.remove(position - 1);
                            } else {
                                commentAdapter.remove(position);
                            }
                        } else if (position + 1 == commentAdapter.getItemCount()) {
                            // When position + 1 equals getItemCount(), only the item above is checked, with
                            // the same header rule.
                            UserComment previous = commentAdapter.getItem(position - 1);
                            commentAdapter.getItem(position + 1);
                            if (previous.getItemType() == 5) {
                                commentAdapter.remove(position - 1);
                                commentAdapter.remove(position - 1);
                            } else {
                                commentAdapter.remove(position);
                            }
                        } else {
                            commentAdapter.remove(position);
                        }
                    } else {
                        int count = 0;
                        // Each sub-item is removed at its current position; one no longer found
                        // gives -1 and is skipped without counting.
                        for (UserComment child : commentAdapter.getSubItems(commentId)) {
                            int pos = commentAdapter.findPosition(child.getCommentId());
                            if (pos != -1) {
                                commentAdapter.remove(pos);
                                count++;
                            }
                        }

                        List<UserComment> data = commentAdapter.getData();
                        // 隐藏加载更多
                        if (commentAdapter.countMasterComments() > 0 && data.size() == commentAdapter.countMasterComments() + 1
                                && data.get(data.size() - 1).getItemType() == 1) {
                            commentAdapter.remove(data.size() - 1);
                        }
                        // Example: an access count of 3 with 1 row removed leaves 2; 0 or less
                        // hides the write entry and stores 0.
                        int left = book.getAccessTimes() - count;
                        if (left <= 0) {
                            writeCommentView.setVisibility(View.GONE);
                        } else {
                            availableCount = left;
                        }
                        book.setAccessTimes(availableCount);
                        updateEmptyComment(data);
                    }
                }
            }
        }

        @Override
        public void onCommentDeleteFailed(int msgCode, int errCode, String errorMsg) {
            if (pendingRequestIds.remove(Integer.valueOf(msgCode))) {
                ToastUtils.showToast(context, R.string.operate_delete_fail);
            }
        }
    };

    /**
     * Results from PRISAPI. onFinished shows content unconditionally; most other handlers check
     * pendingRequestIds first.
     */
    PRISCallback prisCallback = new PRISCallback() {
        @Override
        public void onFinished() {
            showContent();
        }

        // Handles three cases: a single-entry reply to our own request replaces the book and
        // refreshes everything; the related-books reply fills suggestions and, for overdue books,
        // the due-over view; any other single-entry document for the same id rebinds details. A
        // NullPointerException in any case is caught and dropped, so a reply after onDestroy has
        // nulled the book ends quietly.
        @Override
        public void onDocumentFlagSet(int key, PRISDocument document, boolean isFull) {
            try {
                if (pendingRequestIds.remove(Integer.valueOf(key))) {
                    if (document != null && document.entries.size() == 1) {
                        currentEntry = document.entries.getFirst();
                        book = new Subscribe(currentEntry);
                        refreshBookViews();
                        // Runs after refreshBookViews, so bookShare is filled later than the first
                        // binding.
                        loadBookShare();
                        // 显示推荐专题
                        if (book.getSpecialList() != null) {
                            showSpecial(book.getSpecialList());
                        }

                        // Statuses 32 and 16 skip the follow-up requests and the immediate open.
                        short status = book.getBookStatus();
                        if (status != 32 && status != 16) {
                            // A logged-in upload book not deleted asks for its books with code 96.
                            // A logged-in vip 1 book without an unexhausted BaoYue record asks
                            // with code 1610. Non-upload books then honour immediateRead.
                            if (book.isBookUpload()) {
                                if (!book.isBookDeleted() && PRISService.getInstance().isLoggedIn()) {
                                    List<String> bookIds = new LinkedList<>();
                                    bookIds.add(currentEntry.getId());
                                    sendRequest(96, null, bookIds, null);
                                }
                            } else {
                                if (currentEntry.getBookVip() == 1 && PRISService.getInstance().isLoggedIn()) {
                                    BookBaoYue baoYue;
                                    if (currentEntry.hasBookId()) {
                                        baoYue = ManagerBook.getBaoYue(context,
                                                PRISService.getInstance().getAccountId(), currentEntry.getBookIdChecked());
                                    } else {
                                        baoYue = null;
                                    }
                                    if (baoYue == null || baoYue.isExhausted()) {
                                        String[] bookIds = new String[]{currentEntry.getId()};
                                        sendRequest(1610, null, bookIds, null);
                                    }
                                }
                                openImmediately();
                            }
                        }
                    }
                } else if (key == relatedRequestId) {
                    if (document != null && document.entries != null) {
                        showContent();
                        showUserLike(document);
                        relatedRequestId = -1;
                        if (book.isOverDue()) {
                            // The header container is emptied before the due-over view shows.
                            FrameLayout fl = (FrameLayout) findViewById(R.id.base_header_container);
                            fl.removeAllViews();

                            //显示赁期结束推荐
                            List<Subscribe> dataList = new LinkedList<Subscribe>();
                            for (ATOMEntry entry : document.entries) {
                                Subscribe subscribe = new Subscribe(entry);
                                subscribe.getPinyin();
                                dataList.add(subscribe);
                            }

                            dueOverView.setRecommend(dataList);
                            dueOverView.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (document != null && document.entries != null && document.entries.size() == 1) {
                    ATOMEntry entity = document.entries.getFirst();
                    if (book != null && entity != null && book.getId().equals(entity.getId())) {
                        currentEntry = entity;
                        book = new Subscribe(entity);
                        bindBookDetail();
                    }
                }

            } catch (NullPointerException npe) {
            }
        }

        // An error for our own request shows the error state and a dialog for errCode.
        @Override
        public void onTextUnhighlighted(int mergeCode, int errCode,
                      String errorMsg, boolean param) {
            if (pendingRequestIds.remove(Integer.valueOf(mergeCode))) {
                showError();
                DialogUtils.showErrorDialog(context, errCode);
            }
        }

        // Updates the latest chapter date and name from the first catalog entry of our own
        // request.
        @Override
        public void onDocumentReceived(int key, PRISDocument catalog) {
            if (pendingRequestIds.remove(Integer.valueOf(key))) {
                ATOMEntry obj = catalog.entries.getFirst();
                // The latest chapter date and name are written only when obj.isBookNotMode3() is false.
                if (!obj.isBookNotMode3()) {
                    if (obj.getChapterUpdate() != null) {
                        String dateStr = new SimpleDateFormat("MM月dd号").format(obj.getChapterUpdate());
                        setTextOrHide(updateTimeView, dateStr);
                    }
                    if (!TextUtils.isEmpty(obj.getChapterName())) {
                        setTextOrHide(updateChapterView, String.format(
                                getString(R.string.info_latest_chapter), obj.getChapterName()));
                    }
                }
            }
        }

        @Override
        public void onTextRemoved(int msgCode, int errCode, String errorMsg) {
            pendingRequestIds.remove(Integer.valueOf(msgCode));
        }

        // When the loaded package is this book's BaoYue package, the four section updates rerun in
        // the same order as in bindBookDetail.
        @Override
        public void onBaoYueLoaded(int key, PRISBaoYue baoYue, String msg, boolean appended) {
            if (baoYue != null && baoYue.getId() != null
                    && book != null && baoYue.getId().equals(book.getBookBaoYueId())) {
                updateBaoYue();
                updateBaoYueFree();
                updateFreeRead();
                updateShareState();
            }
        }

        @Override
        public void onObjectAdded(int mergeCode, Object obj1) {
            pendingRequestIds.remove(Integer.valueOf(mergeCode));
        }

        // A pending result for an unsubscribed reduce vip 1 book shows the shelf button.
        @Override
        public void onObjectCountFinished(int mergeCode, int errorCode, Object obj1) {
            if (pendingRequestIds.remove(Integer.valueOf(mergeCode)) && book.hasBookReduce()
                    && book.getBookVip() == 1 && !book.isSubscribed()) {
                subOrDownloadButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onObjectFinished(int mergeCode, Object obj2) {
            // The id is removed before the type check, so a reply that is not a PayResult still
            // clears it.
            boolean pending = pendingRequestIds.remove(Integer.valueOf(mergeCode));
            if (obj2 != null && obj2 instanceof PayResult) {
                PayResult payResult = (PayResult) obj2;
                // A result acts only when it is for this book, the payment was started here, and
                // FrameworkActivityManager's top activity is this activity.
                if (book.getId().equals(payResult.getMessage()) && pending
                        && FrameworkActivityManager.getInstance().getTopActivity() == BookInfoActivity.this) {
                    if (book.hasBookReduce()) {
                        ToastUtils.showToast(context,
                                R.string.free_to_receive_success);
                    }

                    // Reduce, share-offer and non-serialised books are marked bought; a serialised
                    // book without those offers keeps its buy state.
                    if (book.hasBookReduce()
                            || book.hasBookShare() || !book.isSerialize()) {
                        markPurchased();
                        updateReadButton();
                    }

                    if (!book.isSubscribed()) {
                        addToShelf();
                    }
                }
            }
        }

        // For this book's PayResult, codes 680 and 681 count as already bought only when the
        // request is ours; the other listed codes toast or show dialog 16 even when it is not.
        // Without a PayResult, our own request shows an error dialog.
        @Override
        public void onObjectCountPaused(int msgCode, int errCode, Object eventData) {
            boolean pending = pendingRequestIds.remove(Integer.valueOf(msgCode));
            if (eventData != null && eventData instanceof PayResult) {
                PayResult payResult = (PayResult) eventData;
                if (book.getId().equals(payResult.getMessage())) {
                    switch (errCode) {
                        case 680:
                        case 681:
                            if (pending) {
                                ToastUtils.showToast(context, R.string.str_error_book_have_buy);
                                markPurchased();
                                updateReadButton();
                                if (!book.isSubscribed()) {
                                    addToShelf();
                                }
                            }
                            break;
                        case 684:
                        case 685:
                        case 691:
                        case 693:
                            ToastUtils.showToast(context, R.string.str_error_book_have_delete);
                            break;
                        case 686:
                            ToastUtils.showToast(context, R.string.str_error_have_exception);
                            break;
                        case 687:
                            MainGridUtil.showMainGridDialog(context, 16, dialogListener);
                            break;
                        case 690:
                            ToastUtils.showToast(context, R.string.str_error_have_exception);
                            break;
                        case 698:
                            ToastUtils.showToast(context, R.string.str_error_book_share_out_of_date);
                            break;
                        case 10002:
                        case 10003:
                            // 购买失败，请检查网络
                            ToastUtils.showToast(context, R.string.book_buy_fail_network_error);
                            break;
                        default:
                            break;
                    }
                }
            } else if (pending) {
                DialogUtils.showErrorDialog(context, errCode);
            }
        }

        @Override
        public void onBroadcastLoaded(int msgCode, BroadcastData broadcastData) {
            if (broadcastData.getEventType() == 22) {
            }
        }
    };

    /**
     * which == -1 is the confirm button. Dialog 11 starts a version check, 16 opens chapter
     * buying, 18 does the same after login with 101, and 23 opens the browser with type 7.
     */
    CustomAlertDialog.DialogListener dialogListener = new CustomAlertDialog.DialogListener() {
        @Override
        public void onResult(int which, int dialogId, boolean isChecked) {
            switch (dialogId) {
                case 11:
                    if (which == -1) {
                        CheckVersionService.start(context, false);
                    }
                    break;
                case 16:
                    if (which == -1) {
                        BuyChapterActivity.start(BookInfoActivity.this, book.getTitle(), book.getId(), "");
                        PrisStatistic.logEvent(4162, book.getId(), null, getStatisticPageName(), 0);
                    }
                    break;
                case 18:
                    if (which == -1) {
                        if (!PRISService.getInstance().isLoggedIn()) {
                            LoginCollectionActivity.startForResult(BookInfoActivity.this, 5, 101);
                            break;
                        }
                        BuyChapterActivity.start(BookInfoActivity.this, book.getTitle(), book.getId(), "");
                    }
                    break;
                case 23:
                    if (which == -1) {
                        BrowserActivity.startByType(context, 7, null);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * For this book, asks again with code 1610.
     */
    BrowserActivity.PaymentListener paymentListener = new BrowserActivity.PaymentListener() {
        @Override
        public void onResult(String bookId, String params) {
            if (book != null && book.getId().equals(bookId)) {
                String[] bookIds = {bookId};
                sendRequest(1610, null, bookIds, null);
            }
        }
    };

    /**
     * True while a shelf add started here awaits its result.
     */
    private boolean shelfAddPending = false;

    /**
     * Shelf reports may list any books, so only this book's id is acted on. Success marks the
     * button even for adds started elsewhere but toasts only for a pending add; failure re-enables
     * the button and toasts only for a pending add.
     */
    AddShelfBookCallBack shelfCallBackListener = new AddShelfBookCallBack() {
        @Override
        public void onShelfAddSuccess(List<String> successList) {
            if (successList == null || successList.isEmpty()) {
                return;
            }
            for (String id : successList) {
                if (book.getId().equals(id)) {
                    dismissLoadingDialog();
                    markInShelf();
                    if (shelfAddPending) {
                        shelfAddPending = false;
                        ToastUtils.showToast(context, R.string.mall_add_ok_book);
                    }
                    NTLog.info("BookInfoActivity", "onShelfAddSuccess update view ");
                    break;
                }
            }
        }

        @Override
        public void onShelfAddFailed(List<String> failList) {
            if (failList == null || failList.isEmpty()) {
                return;
            }
            for (String id : failList) {
                if (book.getId().equals(id)) {
                    if (shelfAddPending) {
                        shelfAddPending = false;
                        dismissLoadingDialog();
                        subOrDownloadButton.setEnabled(true);
                        ToastUtils.showText(context, getString(
                                R.string.my_book_list_item_add_no_net));
                    }
                    NTLog.info("BookInfoActivity", "onShelfAddError");
                    break;
                }
            }
        }
    };

    /**
     * QQ shares return no transaction id, so success calls onShareResult directly.
     */
    private QQShareUtil.QQShareResponseListener qqShareListener =
            new QQShareUtil.QQShareResponseListener() {
                @Override
                public void onSuccess() {
                    onShareResult();
                }

                @Override
                public void onFailure(String responseData) {

                }
            };

    /**
     * Both retry paths show loading and fetch the details again with code 304.
     */
    private LoadingStateContainer.LoadStateListener loadStateListener = new LoadingStateContainer.LoadStateListener() {
        @Override
        public void onRetry() {
            showLoading();
            sendRequest(304, book, null, null);
        }

        @Override
        public void onNoNetworkRetry() {
            showLoading();
            sendRequest(304, book, null, null);
        }
    };
}
