/*
 * Hosts the article reader screen. Two ArticleContentItem pages take turns: one shows the current
 * article while the other receives the previous or next one, driven by horizontal swipes, drag
 * callbacks from the pages and button calls. Article bodies arrive as ProtocolResponse objects,
 * and loadArticleContent turns them into HTML for the page's web view. A one-step cache in each
 * direction (the spare and pending slots) lets slideToNextArticle and slideToPreviousArticle reuse
 * data instead of fetching it again; article fetches are tagged with a groupId that is cancelled
 * when the cache misses. The same view also runs the comment panel, the settings popup, day and
 * night skins, screen-capture sharing and comment drafts kept in preferences; callers must call
 * setArticle or setArticleList after inflation and releaseResources last.
 */
package com.netease.pris.activity.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.Log.NTLog;
import com.netease.cache.CacheFile;
import com.netease.common.widget.AppPrompts;
import com.netease.activity.util.ToastUtils;
import com.netease.config.PrefConfig;
import com.netease.file.store.FileStore;
import com.netease.image.ImageLoaderManager;
import com.netease.image.ImageUtilities;
import com.netease.pris.ArticleCallbackListener;
import com.netease.pris.ProtocolManager;
import com.netease.pris.activity.ArticleContentActivity;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.PRISActivityWBSetting;
import com.netease.pris.activity.PRISForwardActivity;
import com.netease.pris.activity.TextSize;
import com.netease.pris.activity.adapter.AppCommentAdapter;
import com.netease.pris.activity.adapter.NewsCommentAdapter;
import com.netease.pris.activity.dialog.AlertDialogHelper;
import com.netease.pris.activity.dialog.ChoiceDialogHelper;
import com.netease.pris.activity.view.WebViews.WebViewAdapter;
import com.netease.pris.app.PrisApp;
import com.netease.pris.apshare.ApShareHelper;
import com.netease.pris.apshare.ApShareListener;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.FavoriteState;
import com.netease.pris.atom.ATOMLink;
import com.netease.pris.atom.SubscribeSource;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.NewsComment;
import com.netease.pris.atom.data.NewsCommentPage;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.html.ArticleHtml;
import com.netease.pris.html.HtmlBuilder;
import com.netease.pris.msgcenter.MsgCenter;
import com.netease.pris.msgcenter.MsgCenter.MsgCenterListener;
import com.netease.pris.protocol.ProtocolResponse;
import com.netease.pris.protocol.ProtocolUrls;
import com.netease.pris.qqshare.QQShareHelper;
import com.netease.pris.qqshare.QQShareListener;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.stat.ArticleShareHelper;
import com.netease.pris.stat.StatHelper;
import com.netease.pris.util.BrowserUtil;
import com.netease.pris.util.CacheKeyUtil;
import com.netease.pris.util.DeviceProfile;
import com.netease.pris.util.DeviceUtil;
import com.netease.pris.util.PadUtil;
import com.netease.pris.util.RateUtil;
import com.netease.pris.util.SdkUtil;
import com.netease.pris.util.ShareTitleUtil;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.wxapi.WXShareHelper;
import com.netease.pris.wxapi.WXShareListener;
import com.netease.pris.yxapi.YXEntryActivity;
import com.netease.pris.yxapi.YXShareHelper;
import com.netease.pris.yxapi.YXShareListener;
import com.netease.service.data.DataManager;
import com.netease.social.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class ArticleContentView extends FrameLayout implements DragListener {
    /**
     * Static, so it counts onPageStart calls across every instance in the process; once it reaches
     * MAX_COUNT the one-time prompt in onPageStart may be inflated.
     */
    private static int sessionCount = 0;
    static final Set<Integer> skipCodes = new HashSet<>();
    /**
     * Touch-down coordinates of the current gesture; onInterceptTouchEvent measures the total
     * horizontal and vertical travel from here to decide whether the gesture is a horizontal
     * swipe.
     */
    int downX;
    int downY;
    /**
     * Position of the previous move event, used for per-step direction and slope, so a gesture
     * that bends away from horizontal midway stops counting as a swipe.
     */
    private int lastX;
    private int lastY;
    /**
     * Set by requestNextContent so that further drags past the last loaded article only reset the
     * drag instead of sending another page request.
     */
    boolean nextRequested;
    boolean isPostingComment;
    boolean isFavorited;
    NewsCommentAdapter commentAdapter;
    AppCommentAdapter listAdapter;
    ListView listView;
    View actionPanel;
    private Animation slideOutRightAnim;
    View footerView;
    private View commentBar;
    TextView commentCountView;
    View emptyView;
    private TextView emptyTextView;
    View loadingView;
    View guideView;
    private Animation barShowAnim;
    private Animation barHideAnim;
    private Animation toolShowAnim;
    private Animation toolHideAnim;
    private TextView navTipView;
    private ImageView arrowView;
    View eyeProtectView;
    ActionListener actionListener;
    private long startTime;
    CommentModalView commentModal;
    private TextView commentEntry;
    EditText commentInput;
    Button sendButton;
    private View titleBar;
    private View bottomBar;
    private ImageView backButton;
    View toolBar;
    private View favoriteButton;
    private ImageView toolIcon;
    TextView commentCountText;
    private View noteButton;
    ImageView themeIcon;
    View pageButton;
    ImageView favoriteIcon;
    TextView favoriteCountView;
    private View shareButton;
    private ImageView commentIcon;
    ImageView menuButton;
    /**
     * The two pages that alternate; after each switch one is VISIBLE and the other GONE, and many
     * methods act on whichever is visible, checking primaryItem first.
     */
    ArticleContentItem primaryItem;
    ArticleContentItem secondaryItem;
    Animation slideUpInAnim;
    Animation slideDownOutAnim;
    private Animation slideUpOutAnim;
    private Animation slideDownInAnim;
    private Animation nextInAnim;
    /**
     * Main response for the shown article; loadArticleContent builds HTML from it, and the share,
     * comment and draft helpers read its first entry.
     */
    ProtocolResponse currentData;
    /**
     * Second response for the shown article: updateFavoriteState reads favorite state and comment
     * counts from its first entry once that entry's id matches currentArticle, and the comment
     * panel opens only when it is non-null.
     */
    ProtocolResponse nextData;
    /**
     * Cache slot for the article ahead: slideToPreviousArticle parks the outgoing current
     * responses here, and slideToNextArticle takes them back as current.
     */
    ProtocolResponse spareCurrentData;
    ProtocolResponse spareNextData;
    /**
     * Row count of articleCursor; currentPos runs from 0 to articleCount-1, and standing on
     * articleCount-1 is what makes a forward move request another page.
     */
    int articleCount;
    boolean isNightMode;
    int fontSizeLevel;
    int lastState;
    /**
     * When false, goPreviousArticle and goNextArticle do nothing.
     */
    private boolean isSkip;
    boolean isShareable;
    String sourceLabel;
    String statKey;
    int socialType;
    PopupWindow shareMenu;
    private View shareMenuView;
    TextView fontSizeLevel3Text;
    TextView fontSizeLevel2Text;
    int waitCount;
    Cursor articleCursor;
    /**
     * Cursor row of the shown article; set by setArticleList and stepped by one in switchPageView
     * and moveToNextArticle.
     */
    int currentPos;
    Subscribe subscribe;
    Subscribe subscribeCopy;
    private String channelId;
    /**
     * Url of the next page of articles; when empty, forward moves at the last row send no request
     * (except headline auto-load) and goNextArticle shows the end toast.
     */
    String nextPageUrl;
    String replyToUid;
    String replyToName;
    NewsComment replyComment;
    String shareTitle;
    boolean isReplyMode;
    String viewUrl;
    Article prevArticle;
    Article currentArticle;
    Article nextArticle;
    /**
     * Cache slot for the article behind: slideToNextArticle parks the outgoing current responses
     * here, and slideToPreviousArticle promotes them to current.
     */
    ProtocolResponse pendingPrevData;
    ProtocolResponse pendingNextData;
    ShareDialogHelper shareDialogHelper;
    TextView fontSizeLevel1Text;
    TextView fontSizeLevel0Text;
    private View fontSizeRow;
    CheckBox nightCheck;
    View flowRow;
    private View translateRow;
    boolean isGuideShown;
    private TipDialog tipDialog;
    DropGoldsView dropGoldsView;
    GetGoldView getGoldView;
    AppUserCommentInfo commentInfo;
    View praiseTip;
    private ImageView praiseIcon;
    private TextView praiseText;
    long lastClickTime;
    /**
     * Font-family CSS fragment from getFontFamilyCss, built on the first HTML load and reused
     * afterwards.
     */
    String fontFamilyCss;
    /**
     * Keeps onDragFinished to one tool-bar toggle per drag; cleared on touch down and in
     * onDragReset.
     */
    boolean isTouchHandled;
    View dimView;
    /**
     * True while secondaryItem is the page in front, as set by the switch and move methods.
     */
    boolean isShowingSecond;
    /**
     * Built lazily by getLimitList and kept, so it reflects the article and subscription at the
     * time of the first call.
     */
    LinkedList<Integer> limitList;
    LinkedList<Integer> copyLimitList;
    PopupMenuHelper menuHelper;
    ArticleContentActivity hostActivity = null;
    /**
     * States of swipeDirection; MODE_LEFT means the finger moved toward smaller x, MODE_RIGHT
     * toward larger x.
     */
    private final int MODE_NONE = 0;
    private final int MODE_LEFT = 1;
    private final int MODE_RIGHT = 2;
    /**
     * Largest vertical-to-horizontal slope (0.3) at which a move still counts as horizontal;
     * checked both for the whole gesture and for the latest step.
     */
    private final float SWIPE_RATIO = 0.3F;
    /**
     * Number of onPageStart calls, counted in sessionCount, before the one-time prompt may appear.
     */
    private final int MAX_COUNT = 10;
    boolean isHorizontalSwipe = true;
    private int swipeDirection = 0;
    int praiseCount = 0;
    int favoriteCount = 0;
    /**
     * While true, swipe detection and the go*Article methods do nothing, and onTouchEvent still
     * reports each event as consumed.
     */
    boolean isLocked = false;
    boolean isLoadingComments = false;
    int lastPosition = -1;
    boolean isSimpleShare = false;
    View.OnClickListener clickListener = new ArticleClickListener(this);
    /**
     * 0 while the comment panel shows social comments from requestComments, 1 for news comments
     * from requestNewsComments.
     */
    int commentSource = 0;
    private LinkedList<NewsComment> commentList = new LinkedList<>();
    /**
     * Ids of requests sent by this view, appended at each call; releaseResources clears it.
     */
    LinkedList<Integer> requestIds = new LinkedList<>();
    /**
     * Cleared on every slide between articles and in releaseResources.
     */
    LinkedList<Integer> pendingIds = new LinkedList<>();
    String loadMoreCommentUrl = null;
    String loadMoreUrl = null;
    /**
     * Scroll offset to restore in primaryItem; only values above zero attach pictureListener.
     */
    int articlePosition = -1;
    boolean isPending = false;
    String commentHint = "";
    Boolean isAutoLoad = true;
    int prevRequestId = -1;
    int requestId = -1;
    int nextRequestId = -1;
    /**
     * Tag shared by the current article's network and image requests so they can be cancelled
     * together; refreshGroupId replaces it before each fresh article fetch.
     */
    int groupId = -1;
    private YXShareListener yxListener = new ArticleYXShareListener(this);
    boolean isShareFromWeb = false;
    private WXShareListener wxListener = new ArticleWXShareListener(this);
    private ApShareListener shareListener = new ArticleApShareListener(this);
    private QQShareListener shareCallback = new ArticleQQShareListener(this);
    SocialCallback socialListener = new ArticleSocialCallback(this);
    ArticleCallbackListener subscriptionListener = new ArticleProtocolCallback(this);
    WebView.PictureListener pictureListener = new ArticlePictureListener(this);
    PopupWindow.OnDismissListener dismissListener = new ShareMenuDismissListener(this);
    View.OnClickListener fontClickListener = new ShareMenuClickListener(this);
    AbsListView.OnScrollListener scrollListener = new CommentScrollListener(this);
    ContentClientListener contentListener = new ArticleClientListener(this);
    MsgCenterListener msgListener = new ArticleMsgCenterListener(this);
    MenuActionListener limitListener = new ArticleMenuActionListener(this);
    View.OnCreateContextMenuListener contextMenuListener = new CommentContextMenuListener(this);
    MenuItem.OnMenuItemClickListener menuItemClickListener = new CommentMenuItemClickListener(this);
    Context context;
    /**
     * Twice the platform's scaled touch slop; horizontal travel must exceed it before a move can
     * be taken over as a swipe.
     */
    private float touchSlop;
    /**
     * Screen density from DeviceUtil; loadArticleContent divides pixel sizes by it before handing
     * them to HtmlBuilder.
     */
    private float pixelScale;
    private Animation rotateUpAnim;
    private Animation rotateDownAnim;
    private InputMethodManager inputMethodManager;
    private Animation tipShowAnim;
    Animation tipHideAnim;

    static {
        skipCodes.add(7);
        skipCodes.add(10);
    }

    /**
     * Static forwarder to the private saveBitmap; like the other access$ methods here, it gives
     * other classes that hold this view a way to reach one of its private methods.
     */
    static String access$4500(ArticleContentView view, Bitmap bitmap) {
        return view.saveBitmap(bitmap);
    }

    static void access$4700(ArticleContentView view, Context context, DialogInterface.OnClickListener listener) {
        view.showPicModeDialog(context, listener);
    }

    static void access$4800(ArticleContentView view, WebView webView) {
        view.showTipsPage(webView);
    }

    static void access$4900(ArticleContentView view, ArticleContentItem item) {
        view.updateNavigationHint(item);
    }

    static void access$5000(ArticleContentView view, ArticleContentItem item, ProtocolResponse data,
            Article article) {
        view.loadArticleContent(item, data, article);
    }

    static void access$5100(ArticleContentView view, ATOMEntry entry) {
        view.updateFavoriteCount(entry);
    }

    static void access$5300(ArticleContentView view, NewsCommentPage page, boolean append) {
        view.updateNewsComments(page, append);
    }

    static void access$5400(ArticleContentView view, String path, int type) {
        view.shareArticle(path, type);
    }

    static void access$5500(ArticleContentView view, String text, WebViewAdapter adapter) {
        view.showCopyMenu(text, adapter);
    }

    static void access$5600(ArticleContentView view, String text, WebViewAdapter adapter, int payload) {
        view.copyTextWithPayload(text, adapter, payload);
    }

    static void access$5700(ArticleContentView view, String content, String replyId) {
        view.postComment(content, replyId);
    }

    static void access$5800(ArticleContentView view, List list, boolean append) {
        view.updateComments(list, append);
    }

    /**
     * Forwards requestNewsComments' result: true when news comments are already loaded or a
     * request went out.
     */
    static boolean access$6000(ArticleContentView view, ProtocolResponse data) {
        return view.requestNewsComments(data);
    }

    /**
     * Forwards postNewsComment's result, which is false, after a toast, when the current entry has
     * no comment access href.
     */
    static boolean access$6100(ArticleContentView view, String content, String replyId, NewsComment comment) {
        return view.postNewsComment(content, replyId, comment);
    }

    static boolean access$6200(Subscribe subscribe) {
        return isPaidSubscribe(subscribe);
    }

    static void access$12000(ArticleContentView view, ProtocolResponse data) {
        view.requestComments(data);
    }

    static void access$15300(ArticleContentView view, String text) {
        view.showSharePreview(text);
    }

    static String access$16000(ArticleContentView view, int type) {
        return view.getShareUrl(type);
    }

    static void access$16800(ArticleContentView view, int type) {
        view.showCaptureDialog(type);
    }

    static void access$17100(ArticleContentView view, boolean isFavorite) {
        view.updateThemeIcon(isFavorite);
    }

    public ArticleContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // A move must travel twice the platform threshold sideways before onInterceptTouchEvent
        // can claim it.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2.0F;
        pixelScale = DeviceUtil.getDensity(context);
        rotateUpAnim = (RotateAnimation) AnimationUtils.loadAnimation(this.context, 2130968635);
        rotateDownAnim = (RotateAnimation) AnimationUtils.loadAnimation(this.context, 2130968636);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        tipShowAnim = AnimationUtils.loadAnimation(getContext(), 2130968613);
        tipHideAnim = AnimationUtils.loadAnimation(getContext(), 2130968612);
        // The listeners are attached once here; showPraiseTip and showLikeTip reuse these two
        // animations on every call.
        tipHideAnim.setAnimationListener(new TipHideAnimationListener(this));
        tipShowAnim.setAnimationListener(new TipShowAnimationListener(this));
    }

    public ArticleContentView(Context context) {
        this(context, null);
    }

    public void setActivity(Activity activity) {
        hostActivity = (ArticleContentActivity) activity;
    }

    @Override
    protected void onFinishInflate() {
        // Order matters: bindViews must find the child views before bindListeners attaches to
        // them, and initAnimations also creates the two comment adapters.
        super.onFinishInflate();
        bindViews();
        initAnimations();
        bindListeners();
    }

    private void bindViews() {
        titleBar = findViewById(2131558627);
        bottomBar = findViewById(2131558630);
        navTipView = (TextView) bottomBar.findViewById(2131558632);
        arrowView = (ImageView) bottomBar.findViewById(2131558631);
        backButton = (ImageView) findViewById(2131558628);
        menuButton = (ImageView) findViewById(2131558629);
        toolBar = findViewById(2131558635);
        favoriteButton = toolBar.findViewById(2131558553);
        toolIcon = (ImageView) toolBar.findViewById(2131558554);
        commentCountText = (TextView) toolBar.findViewById(2131558555);
        noteButton = toolBar.findViewById(2131558559);
        themeIcon = (ImageView) toolBar.findViewById(2131558560);
        pageButton = toolBar.findViewById(2131558556);
        // Both buttons start disabled; the send button is enabled when a draft is restored or
        // through setCommentInputEnabled.
        pageButton.setEnabled(false);
        favoriteIcon = (ImageView) toolBar.findViewById(2131558557);
        favoriteCountView = (TextView) toolBar.findViewById(2131558558);
        shareButton = toolBar.findViewById(2131558551);
        commentIcon = (ImageView) toolBar.findViewById(2131558552);
        commentBar = findViewById(2131558605);
        commentCountView = (TextView) commentBar.findViewById(2131558499);
        actionPanel = findViewById(2131558636);
        commentModal = (CommentModalView) findViewById(2131558608);
        listView = (ListView) findViewById(2131558607);
        commentEntry = (TextView) findViewById(2131558973);
        commentInput = (EditText) findViewById(2131558603);
        sendButton = (Button) findViewById(2131558604);
        sendButton.setEnabled(false);
        primaryItem = (ArticleContentItem) findViewById(2131558423);
        secondaryItem = (ArticleContentItem) findViewById(2131558626);
        // Inflated without a parent; the load-more methods add it to listView as a loading row,
        // and the article switch methods remove it.
        footerView = LayoutInflater.from(context).inflate(2130903231, null);
        emptyView = findViewById(2131558609);
        emptyTextView = (TextView) findViewById(2131558611);
        loadingView = findViewById(2131558612);
        // On tablets the tool bar starts GONE, and several methods update hostActivity.optionsMenu
        // instead.
        if (PadUtil.isPad()) {
            toolBar.setVisibility(View.GONE);
        }
    }

    private void initAnimations() {
        listAdapter = new AppCommentAdapter(context, null);
        // Applies only when currentArticle is already set; updateComments sets the article id
        // again on each non-append update.
        if (currentArticle != null) {
            listAdapter.setArticle(0, currentArticle.getId());
        }
        commentAdapter = new NewsCommentAdapter(context, commentList);
        slideUpInAnim = AnimationUtils.loadAnimation(context, 2130968608);
        slideUpInAnim.setAnimationListener(new CommentPanelShowListener(this));
        slideDownOutAnim = AnimationUtils.loadAnimation(context, 2130968609);
        slideDownOutAnim.setAnimationListener(new CommentPanelHideListener(this));
        slideUpOutAnim = AnimationUtils.loadAnimation(context, 2130968633);
        slideDownInAnim = AnimationUtils.loadAnimation(context, 2130968634);
        nextInAnim = AnimationUtils.loadAnimation(context, 2130968585);
        slideOutRightAnim = AnimationUtils.loadAnimation(context, 2130968586);
        nextInAnim.setAnimationListener(new NextInAnimationListener(this));
        slideOutRightAnim.setAnimationListener(new SlideOutAnimationListener(this));
        barShowAnim = AnimationUtils.loadAnimation(context, 2130968643);
        barHideAnim = AnimationUtils.loadAnimation(context, 2130968644);
        toolShowAnim = AnimationUtils.loadAnimation(context, 2130968637);
        toolHideAnim = AnimationUtils.loadAnimation(context, 2130968638);
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        noteButton.setOnClickListener(clickListener);
        pageButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        menuButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        commentEntry.setOnClickListener(clickListener);
        commentModal.setOnClickListener(clickListener);
        commentModal.setSizeChangeListener(new CommentModalSizeListener(this));
        listView.setOnScrollListener(scrollListener);
        listView.setOnCreateContextMenuListener(contextMenuListener);
        listView.setOnItemClickListener(new CommentItemClickListener(this));
        primaryItem.setDragUpListener(this);
        secondaryItem.setDragUpListener(this);
        primaryItem.setClientListener(contentListener);
        secondaryItem.setClientListener(contentListener);
        commentInput.addTextChangedListener(new CommentTextWatcher(this));
        commentInput.setOnFocusChangeListener(new CommentFocusListener(this));
    }

    /**
     * Returns whether the visible page reports an active drag, checking primaryItem first, and
     * false when neither page is visible; while true, onInterceptTouchEvent leaves every event to
     * the page.
     */
    private boolean canScrollCurrentItem() {
        return primaryItem != null && primaryItem.getVisibility() == View.VISIBLE ? primaryItem.isDragging()
                : secondaryItem != null && secondaryItem.getVisibility() == View.VISIBLE
                        ? secondaryItem.isDragging() : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        // Every down event is reported to actionListener before any filtering, even while locked.
        if (actionListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            actionListener.onTouchDown();
        }
        // Swipe detection is skipped while the page is dragging or the view is locked, so the
        // event reaches the children untouched.
        if (!canScrollCurrentItem() && !isLocked) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // A new gesture resets direction, the horizontal flag and isTouchHandled;
                    // returning false lets the down event reach the page, so it can still scroll.
                    lastX = downX = (int) event.getX();
                    lastY = downY = (int) event.getY();
                    swipeDirection = MODE_NONE;
                    isHorizontalSwipe = true;
                    isTouchHandled = false;
                    return result;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_MOVE: {
                    // A visible gold view hides as soon as a move is seen.
                    hideGoldView();
                    // Direction comes from the last step only: a step toward smaller x is
                    // MODE_LEFT, toward larger x MODE_RIGHT, no change MODE_NONE.
                    if (lastX - (int) event.getX() > 0) {
                        swipeDirection = MODE_LEFT;
                    } else if (lastX - (int) event.getX() < 0) {
                        swipeDirection = MODE_RIGHT;
                    } else {
                        swipeDirection = MODE_NONE;
                    }
                    // Slopes are vertical over horizontal travel, for the whole gesture and for
                    // the latest step. Example: down at (100,200), previous at (130,203), now at
                    // (140,205): the whole slope is 5/40 = 0.125 and the step slope is 2/10 = 0.2,
                    // both under 0.3, so the gesture is intercepted if 40 exceeds touchSlop. Zero
                    // horizontal travel gives Infinity or NaN, which never compares below 0.3.
                    float curHorizontal = Math.abs(event.getX() - downX);
                    float curRatio = Math.abs(event.getY() - downY) / curHorizontal;
                    float lastHorizontal = Math.abs(event.getX() - lastX);
                    float lastRatio = Math.abs(event.getY() - lastY) / lastHorizontal;
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    // Once past the slop, a single steep sample clears isHorizontalSwipe for the
                    // rest of the gesture, so a diagonal or vertical scroll is never taken over
                    // later.
                    if (curHorizontal > touchSlop) {
                        if (curRatio < SWIPE_RATIO && lastRatio < SWIPE_RATIO && isHorizontalSwipe) {
                            // Returning true takes over the rest of the gesture; from here
                            // onTouchEvent receives the moves and the release.
                            return true;
                        }
                        isHorizontalSwipe = false;
                    }
                    break;
                }
                default:
                    return result;
            }
            lastX = (int) event.getX();
            lastY = (int) event.getY();
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reports events as consumed whether locked or not; only the unlocked default case, which
        // includes the down event, defers to FrameLayout.
        boolean result = true;
        if (!isLocked) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A left swipe that ends with the panel hidden opens the comment panel, but
                    // only for an unrestricted article whose subscription is normal or absent and
                    // whose second response has arrived; the saved draft is then restored into the
                    // input.
                    if (swipeDirection == MODE_LEFT && actionPanel.getVisibility() != View.VISIBLE) {
                        if (currentArticle != null && !currentArticle.isRestricted()
                                && (subscribe == null || subscribe.getSourceType() == SubscribeSource.Normal)
                                && nextData != null) {
                            actionPanel.setVisibility(View.VISIBLE);
                            actionPanel.startAnimation(slideUpInAnim);
                            restoreDraftComment();
                        }
                    } else if (swipeDirection == MODE_RIGHT) {
                        if (actionPanel.getVisibility() == View.VISIBLE) {
                            hideCommentInput();
                            actionPanel.setVisibility(View.GONE);
                            actionPanel.startAnimation(slideDownOutAnim);
                        } else if (actionListener != null) {
                            actionListener.onSwipeBack(true);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Direction can only be kept, never changed: a reversal sets MODE_NONE, and
                    // MODE_NONE cannot become LEFT or RIGHT again, so a back-and-forth gesture
                    // ends with no action on release.
                    if (lastX - (int) event.getX() > 0) {
                        if (swipeDirection == MODE_LEFT) {
                            swipeDirection = MODE_LEFT;
                        } else {
                            swipeDirection = MODE_NONE;
                        }
                    } else if (lastX - (int) event.getX() < 0) {
                        if (swipeDirection == MODE_RIGHT) {
                            swipeDirection = MODE_RIGHT;
                        } else {
                            swipeDirection = MODE_NONE;
                        }
                    }
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    break;
                default:
                    result = super.onTouchEvent(event);
                    break;
            }
        }
        return result;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public boolean handleBackPressed() {
        // Returns true when the back press was used here: closing the comment panel comes first,
        // then closing the settings popup marked by menuButton's selected state; otherwise false
        // lets the activity handle it.
        boolean isHandled = true;
        if (actionPanel.getVisibility() == View.VISIBLE) {
            commentInput.clearFocus();
            actionPanel.setVisibility(View.GONE);
            actionPanel.startAnimation(slideDownOutAnim);
        } else if (menuButton.isSelected()) {
            if (shareMenu != null) {
                shareMenu.dismiss();
            }
        } else {
            isHandled = false;
        }
        return isHandled;
    }

    /**
     * Runs the page script's image recheck in whichever page is visible, primary first.
     */
    private void recheckWebImages() {
        if (primaryItem != null && primaryItem.getVisibility() == View.VISIBLE) {
            primaryItem.getWebView().loadUrl("javascript:pris.reCheckWebImage()");
        } else if (secondaryItem != null && secondaryItem.getVisibility() == View.VISIBLE) {
            secondaryItem.getWebView().loadUrl("javascript:pris.reCheckWebImage()");
        }
    }

    public void onPageStart() {
        // Start time read by logPageStay to compute how long the article stayed on screen.
        startTime = System.currentTimeMillis();
        sessionCount++;
        // Shows the prompt at most once: from the tenth start on, with network, the file checked
        // by isEasyEyeFileExists present and the package checked by isProtectEyesInstalled
        // missing. Both flags are cleared before the stub is inflated, so it cannot come up again.
        if (sessionCount >= MAX_COUNT && PrefConfig.isFirstShowEasyEyePrompt() && DeviceUtil.isNetworkConnected(context)
                && isEasyEyeFileExists() && !isProtectEyesInstalled()) {
            DataManager.getInstance().setEasyEyeTip(false);
            PrefConfig.setFirstShowEasyEyePrompt(false);
            eyeProtectView = ((ViewStub) findViewById(2131558634)).inflate();
            ((Button) eyeProtectView.findViewById(2131559079)).setOnClickListener(clickListener);
            eyeProtectView.findViewById(2131559078).setOnClickListener(clickListener);
        }
        if (currentArticle == null) {
            return;
        }
    }

    /**
     * True when the file at FileStore's "easyeye" path exists.
     */
    final boolean isEasyEyeFileExists() {
        String easyEyePath = FileStore.getPath("easyeye");
        return new File(easyEyePath).exists();
    }

    private boolean isProtectEyesInstalled() {
        return PrisApp.getInstance().isAppInstalled("com.netease.protecteyes");
    }

    /**
     * Logs how long the current article was on screen, measured from the last onPageStart, so
     * onPageStart must run first; it logs nothing for local subscriptions or when article,
     * response or subscription is missing.
     */
    public void logPageStay() {
        if (currentArticle == null) {
            return;
        }
        if (currentData == null) {
            return;
        }
        if (subscribe == null) {
            return;
        }
        if (subscribe.isLocal()) {
            return;
        }
        // Headline context uses a fixed tab name; otherwise the channel id is preferred over the
        // subscription id.
        String tab = "headline_1";
        if (!subscribe.isFromHeadline() && !currentArticle.isHeadline()) {
            if (subscribe.hasChannel()) {
                tab = subscribe.getChannelId();
            } else {
                tab = subscribe.getId();
            }
        }
        StatHelper.logArticle(4109, tab, currentArticle.getId(), currentArticle.getRecommendId(),
                currentArticle.getRecommendType(), System.currentTimeMillis() - startTime);
    }

    @Override
    public void onDragStateChanged(View target, int area, boolean isPositive) {
        // Drag callbacks come from the two pages, which register this view through
        // setDragUpListener; crossing area 1 flips the arrow, down when the drag turns positive
        // and up when it turns back.
        if (isPositive) {
            if (area == 1) {
                arrowView.startAnimation(rotateDownAnim);
            }
        } else if (area == 1) {
            arrowView.startAnimation(rotateUpAnim);
        }
    }

    @Override
    public void onDragReset(View target) {
        // Re-arms onDragFinished for the next drag.
        isTouchHandled = false;
    }

    @Override
    public void onDragMoved(View target, float x, float y) {}

    @Override
    public void onDragFinished(View target, int area, float x, float y) {
        // A drag that ends in area 0 toggles the bars by its final y: a negative y such as -12
        // shows them with animation, a positive y hides them, and zero does nothing;
        // isTouchHandled limits it to one toggle per drag.
        if (area == 0 && !isTouchHandled) {
            if (y < 0.0F) {
                showBottomPanel(true);
            } else if (y > 0.0F) {
                hideBottomPanel();
            }
            isTouchHandled = true;
        }
    }

    @Override
    public void onDragHideHandle(View target, int area) {
        // Hides the hint bar with an animation only if it is visible, so repeated calls don't
        // restart the animation.
        if (area == 1 && bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.INVISIBLE);
            bottomBar.startAnimation(barHideAnim);
        }
    }

    @Override
    public void onDragShowHandle(View target, int area) {
        // Area 2 hides the bars; any other area shows them and brings back the hint bar.
        if (area == 2) {
            hideBottomPanel();
        } else {
            showBottomPanel(true);
            if (bottomBar.getVisibility() != View.VISIBLE) {
                bottomBar.setVisibility(View.VISIBLE);
                bottomBar.startAnimation(barShowAnim);
            }
        }
    }

    @Override
    public void onItemClicked(View view, int which) {
        // Every navigation click first resets the arrow and hides the hint bar.
        arrowView.startAnimation(rotateUpAnim);
        arrowView.invalidate();
        bottomBar.setVisibility(View.INVISIBLE);
        switch (view.getId()) {
            // The clicked view is the primary page, so the secondary page receives the other
            // article: which 1 steps to the previous article, which 2 to the next.
            case 2131558423:
                secondaryItem.resetWebViewPosition();
                if (which == 1) {
                    switchPageView(false);
                    ArticleShareHelper.logSwipePrevious();
                } else if (which == 2) {
                    moveToNextArticle(false);
                    ArticleShareHelper.logSwipeNext();
                }
                if (currentPos == articleCount - 1 && !TextUtils.isEmpty(nextPageUrl)) {
                    secondaryItem.hideBottomLabel();
                }
                break;
            // Mirror case for the secondary page: the primary page receives the other article.
            case 2131558626:
                primaryItem.resetWebViewPosition();
                if (which == 1) {
                    switchPageView(true);
                    ArticleShareHelper.logSwipePrevious();
                } else if (which == 2) {
                    moveToNextArticle(true);
                    ArticleShareHelper.logSwipeNext();
                }
                if (currentPos == articleCount - 1 && !TextUtils.isEmpty(nextPageUrl)) {
                    primaryItem.hideBottomLabel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Steps back one article, bringing isPrimary's page to the front. At position 0 there is
     * nothing before, so the other page, the one being dragged, is only reset. Otherwise the
     * per-article UI is cleared (favorite flag, counts, both comment adapters, load-more urls,
     * footer), currentPos drops by one, and the outgoing page slides out right while the incoming
     * one animates in.
     */
    public void switchPageView(boolean isPrimary) {
        if (isPrimary) {
            primaryItem.showBottomLabel();
            if (currentPos == 0) {
                secondaryItem.resetDrag();
            } else {
                isFavorited = false;
                pageButton.setEnabled(false);
                favoriteCountView.setVisibility(View.GONE);
                themeIcon.setBackgroundDrawable(context.getResources().getDrawable(2130838370));
                listAdapter.clear();
                commentAdapter.clear();
                loadMoreCommentUrl = null;
                loadMoreUrl = null;
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView);
                }
                // Drops the picture listener that setArticlePostion may have attached to the page
                // leaving the screen.
                WebView oldWebView = secondaryItem.getWebView();
                if (oldWebView != null) {
                    oldWebView.setPictureListener(null);
                }
                isShowingSecond = false;
                currentPos--;
                secondaryItem.startAnimation(slideOutRightAnim);
                primaryItem.startAnimation(slideUpOutAnim);
                primaryItem.setVisibility(View.VISIBLE);
                secondaryItem.setVisibility(View.GONE);
            }
        } else {
            secondaryItem.showBottomLabel();
            if (currentPos == 0) {
                primaryItem.resetDrag();
            } else {
                isFavorited = false;
                pageButton.setEnabled(false);
                favoriteCountView.setVisibility(View.GONE);
                themeIcon.setBackgroundResource(2130838370);
                listAdapter.clear();
                commentAdapter.clear();
                loadMoreCommentUrl = null;
                loadMoreUrl = null;
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView);
                }
                WebView oldWebView = primaryItem.getWebView();
                if (oldWebView != null) {
                    oldWebView.setPictureListener(null);
                }
                isShowingSecond = true;
                currentPos--;
                primaryItem.startAnimation(slideOutRightAnim);
                secondaryItem.startAnimation(slideUpOutAnim);
                primaryItem.setVisibility(View.GONE);
                secondaryItem.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Steps forward one article into isPrimary's page. At the last loaded row it asks for more
     * rows instead: nothing while a request is pending (nextRequested); headline subscriptions
     * with isAutoLoad fetch whether or not there is a url; everything else fetches only when
     * nextPageUrl is non-empty. Example: with 20 rows, currentPos 19 requests a page, while
     * currentPos 5 becomes 6 and the pages swap.
     */
    public void moveToNextArticle(boolean isPrimary) {
        if (isPrimary) {
            if (currentPos == articleCount - 1) {
                if (nextRequested) {
                    secondaryItem.resetDrag();
                } else if (subscribe.isHeadline() && isAutoLoad) {
                    requestNextContent();
                    secondaryItem.resetDrag();
                    secondaryItem.hideBottomPanel();
                } else if (TextUtils.isEmpty(nextPageUrl)) {
                    secondaryItem.resetDrag();
                } else {
                    requestNextContent();
                    secondaryItem.resetDrag();
                    secondaryItem.hideBottomPanel();
                }
            } else {
                // Same per-article reset as in switchPageView, since the incoming article has not
                // yet reported favorites or comments.
                isFavorited = false;
                pageButton.setEnabled(false);
                favoriteCountView.setVisibility(View.GONE);
                themeIcon.setBackgroundDrawable(context.getResources().getDrawable(2130838370));
                listAdapter.clear();
                commentAdapter.clear();
                loadMoreCommentUrl = null;
                loadMoreUrl = null;
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView);
                }
                WebView oldWebView = secondaryItem.getWebView();
                if (oldWebView != null) {
                    oldWebView.setPictureListener(null);
                }
                isShowingSecond = false;
                currentPos++;
                primaryItem.setVisibility(View.VISIBLE);
                primaryItem.startAnimation(nextInAnim);
                secondaryItem.setVisibility(View.GONE);
                secondaryItem.startAnimation(slideDownInAnim);
            }
        } else if (currentPos == articleCount - 1) {
            if (nextRequested) {
                primaryItem.resetDrag();
            } else if (subscribe.isHeadline() && isAutoLoad) {
                requestNextContent();
                primaryItem.resetDrag();
                primaryItem.hideBottomPanel();
            } else if (TextUtils.isEmpty(nextPageUrl)) {
                primaryItem.resetDrag();
            } else {
                requestNextContent();
                primaryItem.resetDrag();
                primaryItem.hideBottomPanel();
            }
        } else {
            isFavorited = false;
            pageButton.setEnabled(false);
            favoriteCountView.setVisibility(View.GONE);
            themeIcon.setBackgroundDrawable(context.getResources().getDrawable(2130838370));
            listAdapter.clear();
            commentAdapter.clear();
            loadMoreCommentUrl = null;
            loadMoreUrl = null;
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }
            WebView oldWebView = primaryItem.getWebView();
            if (oldWebView != null) {
                oldWebView.setPictureListener(null);
            }
            isShowingSecond = true;
            currentPos++;
            secondaryItem.setVisibility(View.VISIBLE);
            secondaryItem.startAnimation(nextInAnim);
            primaryItem.setVisibility(View.GONE);
            primaryItem.startAnimation(slideDownInAnim);
        }
    }

    /**
     * Button-driven back step: works only in skip mode, unlocked and with the comment panel
     * closed; at position 0 it shows a toast, otherwise it steps back into whichever page is
     * hidden.
     */
    public void goPreviousArticle() {
        if (isSkip && !isLocked && actionPanel.getVisibility() != View.VISIBLE) {
            if (currentPos == 0) {
                ToastUtils.showToastWithDuration(context, 2131428546, 0);
            } else if (primaryItem.getVisibility() == View.VISIBLE) {
                secondaryItem.resetWebViewPosition();
                switchPageView(false);
            } else {
                primaryItem.resetWebViewPosition();
                switchPageView(true);
            }
        }
    }

    /**
     * Forward counterpart: the toast appears only at the last row when there is no next-page url;
     * with a url, moveToNextArticle sends the page request instead.
     */
    public void goNextArticle() {
        if (isSkip && !isLocked && actionPanel.getVisibility() != View.VISIBLE) {
            if (currentPos == articleCount - 1 && TextUtils.isEmpty(nextPageUrl)) {
                ToastUtils.showToastWithDuration(context, 2131428543, 0);
            } else if (primaryItem.getVisibility() == View.VISIBLE) {
                secondaryItem.resetWebViewPosition();
                moveToNextArticle(false);
                if (currentPos == articleCount - 1 && !TextUtils.isEmpty(nextPageUrl)) {
                    secondaryItem.hideBottomLabel();
                }
            } else {
                primaryItem.resetWebViewPosition();
                moveToNextArticle(true);
                if (currentPos == articleCount - 1 && !TextUtils.isEmpty(nextPageUrl)) {
                    primaryItem.hideBottomLabel();
                }
            }
        }
    }

    /**
     * Opens the comment panel from the tool bar; if the settings popup is open the click only
     * closes it. Needs the current response's first entry and the second response.
     */
    public void showCommentPanel() {
        if (menuButton.isSelected()) {
            if (shareMenu != null) {
                shareMenu.dismiss();
            }
        } else if (currentData != null && currentData.entries != null && currentData.entries.get(0) != null
                && nextData != null) {
            actionPanel.setVisibility(View.VISIBLE);
            actionPanel.startAnimation(slideUpInAnim);
            // On tablets the first four options-menu items are disabled while the panel is open.
            if (PadUtil.isPad() && hostActivity.optionsMenu != null) {
                for (int i = 0; i <= 3; i++) {
                    hostActivity.optionsMenu.getItem(i).setEnabled(false);
                }
            }
            // draft format: articleUid + "_#&" + reply target + "_#&" + text
            String draft = PrefConfig.getCommentFailSave();
            String uid = getArticleUid();
            if (draft != null && uid != null) {
                // Only a draft saved for this same article id is restored, and a non-empty reply
                // target becomes replyToName. Example: "a1_#&_#&hi" splits into ["a1", "", "hi"],
                // which restores "hi" with no reply target.
                String[] draftArray = draft.split("_#&");
                if (draftArray.length >= 3 && uid.equals(draftArray[0])) {
                    if (!TextUtils.isEmpty(draftArray[1])) {
                        replyToName = draftArray[1];
                    }
                    commentInput.setText(draftArray[2]);
                    sendButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Shows the popup action menu with the limit list from getLimitList; on tablets the menu area
     * grows by the top bar height and is offset by it.
     */
    public void showMoreMenu() {
        if (menuButton.isSelected()) {
            if (shareMenu != null) {
                shareMenu.dismiss();
            }
        } else if (currentData != null && currentData.entries != null && currentData.entries.get(0) != null) {
            menuHelper.setLimitList(getLimitList(), true, true);
            menuHelper.setActionListener(limitListener);
            if (PadUtil.isPad()) {
                menuHelper.show(this, getWidth(), getHeight() + PrefConfig.getTopHeight(false),
                        PrefConfig.getTopHeight(false));
            } else {
                menuHelper.show(this, getWidth(), getHeight(), 0);
            }
        }
    }

    /**
     * The favorite icon's Boolean tag, written by updateFavoriteIcon, holds the current state: a
     * true tag unfavorites, anything else, including no tag yet, favorites. An open settings popup
     * is closed instead.
     */
    public void onFavoriteClick() {
        if (menuButton.isSelected()) {
            if (shareMenu != null) {
                shareMenu.dismiss();
            }
        } else if (favoriteIcon != null && favoriteIcon.getTag() != null && (Boolean) favoriteIcon.getTag()) {
            if (contentListener != null) {
                contentListener.onUnfavorite(currentArticle);
            }
        } else if (contentListener != null) {
            contentListener.onFavorite(currentArticle);
        }
    }

    public void onToolClick() {
        // Exceptions raised while opening or closing the popup are caught and dropped.
        try {
            toggleShareMenu();
        } catch (Exception e) {
        }
    }

    /**
     * menuButton's selected state serves as the popup-open flag and is set here before
     * showShareMenu builds the popup; nothing happens while the comment panel is open.
     */
    public void toggleShareMenu() {
        if (actionPanel.getVisibility() != View.VISIBLE) {
            if (menuButton.isSelected()) {
                if (shareMenu != null) {
                    shareMenu.dismiss();
                }
            } else {
                menuButton.setSelected(true);
                showShareMenu();
            }
        }
    }

    /**
     * Reports a finished share to SocialService and statistics, choosing the web-source stat call
     * when isShareFromWeb is set, then clears that flag so the next share counts normally. Reads
     * subscribeCopy and currentArticle, so both must be set.
     */
    final void onShareFinished() {
        SocialService.shareSubscribe(subscribeCopy, currentArticle, null, socialType, "Article");
        if (isShareFromWeb) {
            StatHelper.logShareWithSource(currentArticle.getId(), statKey, 2, "Article");
        } else {
            StatHelper.logShare(currentArticle.getId(), statKey, 2);
        }
        isShareFromWeb = false;
    }

    @Override
    protected void onAttachedToWindow() {
        // Registers with the protocol, social, message and share-result dispatchers;
        // onDetachedFromWindow removes none of them, and releaseResources does, so it must be
        // called when the screen goes away.
        super.onAttachedToWindow();
        ProtocolManager.getInstance().addListener(subscriptionListener);
        SocialService.getInstance().addCallback(socialListener);
        MsgCenter.getInstance().addListener(msgListener);
        YXEntryActivity.addListener(yxListener);
        WXEntryActivity.addListener(wxListener);
        ShareEntryActivity.addListener(shareListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private boolean isShareable() {
        return isShareable;
    }

    /**
     * Single-article mode without a cursor: there are no neighbours, subscribe keeps its earlier
     * value, and the request is always marked paid, at priority 4 under a fresh group. The guide
     * overlay is inflated at most once, because the preference flag is cleared right after.
     */
    public void setArticle(Article inArticle, boolean isSkipped, boolean isShareable) {
        ProtocolManager.getInstance().addListener(subscriptionListener);
        if (isSkipped && PrefConfig.isFirstGuideRefresh()) {
            guideView = ((ViewStub) findViewById(2131558637)).inflate();
            guideView.setOnTouchListener(new ArticleGuideTouchListener(this));
            guideView.setVisibility(View.VISIBLE);
            PrefConfig.setFirstGuideRefresh(false);
        }
        currentArticle = inArticle;
        isSkip = isSkipped;
        this.isShareable = isShareable;
        menuHelper = new PopupMenuHelper(context);
        // Restricted articles can't be favorited.
        if (currentArticle != null && currentArticle.isRestricted()) {
            favoriteButton.setEnabled(false);
        }
        if (subscribe != null && subscribe.getSourceType() == SubscribeSource.YoudaoNote) {
            noteButton.setEnabled(false);
            shareButton.setEnabled(false);
        }
        refreshGroupId();
        // The id goes into requestIds, and the page shows its loading state until the response
        // arrives.
        requestId = ProtocolManager.getInstance().requestArticle(currentArticle, true, 4, groupId);
        requestIds.add(new Integer(requestId));
        primaryItem.showLoading();
    }

    /**
     * List mode: pos indexes inCursor, url is the next-page url, and curId with scrollY restores
     * the reading position when the row at pos has id curId. The article itself is requested at
     * once; its neighbours are read from the cursor and preloaded 100 ms later only when
     * getNetworkType returns 0.
     */
    public void setArticleList(int pos, Cursor inCursor, Subscribe subscribeObject, String url, String id,
            String staticName, String curId, int scrollY, boolean isSkipped, boolean isShareable) {
        ProtocolManager.getInstance().addListener(subscriptionListener);
        if (isSkipped && PrefConfig.isFirstGuideRefresh()) {
            guideView = ((ViewStub) findViewById(2131558637)).inflate();
            guideView.setOnTouchListener(new ListGuideTouchListener(this));
            guideView.setVisibility(View.VISIBLE);
            PrefConfig.setFirstGuideRefresh(false);
        }
        menuHelper = new PopupMenuHelper(context);
        currentPos = pos;
        articleCursor = inCursor;
        subscribe = subscribeObject;
        subscribeCopy = subscribeObject;
        nextPageUrl = url;
        channelId = id;
        isSkip = isSkipped;
        this.isShareable = isShareable;
        primaryItem.setSkip(isSkipped);
        secondaryItem.setSkip(isSkipped);
        primaryItem.setStaticName(staticName);
        secondaryItem.setStaticName(staticName);
        // With no cursor only the fields above are set and nothing is requested.
        if (articleCursor == null) {
            return;
        }
        articleCount = articleCursor.getCount();
        if (articleCount > 0) {
            articleCursor.moveToPosition(pos);
            currentArticle = new Article(articleCursor);
            // A null subscription stops here, after currentArticle is built but before any request
            // or loading state.
            if (subscribe == null) {
                return;
            }
            // Favorites are disabled for restricted articles and for any non-normal source; the
            // note source type also disables the note and share buttons.
            if ((currentArticle != null && currentArticle.isRestricted())
                    || subscribe.getSourceType() != SubscribeSource.Normal) {
                favoriteButton.setEnabled(false);
            }
            if (subscribe.getSourceType() == SubscribeSource.YoudaoNote) {
                noteButton.setEnabled(false);
                shareButton.setEnabled(false);
            }
            if (currentArticle.getId().equals(curId)) {
                setArticlePostion(scrollY);
            }
            refreshGroupId();
            requestId = ProtocolManager.getInstance().requestArticle(currentArticle, isPaidSubscribe(subscribe), 4,
                    groupId);
            requestIds.add(new Integer(requestId));
            primaryItem.showLoading();
            // moveToNext leaves the cursor at pos+1, and the previous-row read then repositions
            // it, so the cursor ends at pos-1 when such a row exists.
            if (articleCursor.moveToNext()) {
                nextArticle = new Article(articleCursor);
                if (DeviceUtil.getNetworkType(context) == 0) {
                    postDelayed(new PreloadNextRunnable(this), 100L);
                }
            }
            if (currentPos - 1 >= 0) {
                articleCursor.moveToPosition(currentPos - 1);
                prevArticle = new Article(articleCursor);
                if (DeviceUtil.getNetworkType(context) == 0) {
                    postDelayed(new PreloadPrevRunnable(this), 100L);
                }
            }
            // The titles come from the Article objects built above, because the cursor has already
            // moved.
            updateNavigationHint(primaryItem);
        }
    }

    /**
     * Puts data for article into item. The item's tag holds the id of the article whose HTML it
     * already has, which gives three cases: a response whose first entry is another article only
     * clears the share image; a response for the article already in the item just reveals the web
     * view, refreshes picture mode and may request extra data; anything else rebuilds the HTML. A
     * missing article or empty data shows the local tips page instead.
     */
    private void loadArticleContent(ArticleContentItem item, ProtocolResponse data, Article article) {
        String articleId = (String) item.getTag();
        isPending = false;
        if (article == null || data == null || data.entries == null || data.entries.size() == 0) {
            item.clearShareImageUrl();
            showTipsPage(item.getWebView());
            return;
        }
        if (!data.entries.getFirst().getId().equals(article.getId())) {
            item.clearShareImageUrl();
        } else if (article.getId().equals(articleId)) {
            item.shareAd();
            item.showWebView();
            if (currentData != null && currentData.entries != null && currentData.entries.getFirst() != null) {
                if (currentData.entries.size() > 0) {
                    refreshCurrentItem(PRISActivitySetting.isNoPicMode(context),
                            PRISActivitySetting.isSmartPicMode(context));
                    ATOMEntry first = currentData.entries.getFirst();
                    // An EPRISExtra link on the current first entry triggers one extra request,
                    // with the shareable flag passed through.
                    String extraUrl = first.getLinkUrl(ATOMLink.ATOMLinkType.EPRISExtra);
                    if (extraUrl != null) {
                        requestId = ProtocolManager.getInstance().requestArticleExtra(extraUrl, first.getId(),
                                isShareable());
                        requestIds.add(Integer.valueOf(requestId));
                    }
                }
            } else {
                // Without a usable current response the comment counts fall back to a placeholder
                // text.
                commentCountText.setVisibility(View.GONE);
                commentCountView.setText(2131427788);
            }
        } else {
            item.clearAd();
            // The tag is set before the asynchronous load, so a later response for the same id
            // takes the reveal-only path.
            item.setTag(article.getId());
            // When getSdkInt returns 8 the web view is recreated before it is reused.
            if (SdkUtil.getSdkInt() == 8) {
                item.recreateWebView();
            }
            WebView webView = item.getWebView();
            int fontLevel = PRISActivitySetting.getTextSizeLevel(PRISActivitySetting.getTextSize(context));
            DeviceProfile profile = DeviceUtil.getProfile(context);
            boolean isSubscribed = subscribe != null && subscribe.isSubscribed();
            // Picture mode code: 2 for no pictures, 1 for smart, 0 for all; showPicModeDialog uses
            // the same encoding.
            int picMode = PRISActivitySetting.isNoPicMode(context) ? 2
                    : PRISActivitySetting.isSmartPicMode(context) ? 1 : 0;
            boolean isNoPic = PRISActivitySetting.isNoPicMode(context);
            int width = webView.getWidth();
            int height = webView.getHeight();
            // Before the first layout the web view is 0 by 0, so it is measured against this view:
            // width at most getWidth(), height exactly getHeight().
            if (width == 0) {
                if (webView.getMeasuredWidth() == 0) {
                    webView.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
                }
                width = webView.getMeasuredWidth();
            }
            if (height == 0) {
                if (webView.getMeasuredHeight() == 0) {
                    webView.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
                }
                height = webView.getMeasuredHeight();
            }
            if (fontFamilyCss == null) {
                fontFamilyCss = getFontFamilyCss();
            }
            // Sizes reach HtmlBuilder in density-independent units: a 1080 by 1920 pixel view at
            // density 3.0 becomes 360 by 640. The settings font index is translated by
            // mapFontLevel.
            ArticleHtml transObj = HtmlBuilder.build(article.getId(), article.getLink(), channelId, data, 0,
                    (int) (width / pixelScale), (int) (height / pixelScale), isNoPic, mapFontLevel(fontLevel),
                    PRISActivitySetting.isNightMode(context), 0, 1, fontFamilyCss,
                    subscribe != null ? subscribe.getTemplate() : null,
                    isSubscribed, picMode, profile);
            // Image work still pending for the old article is cancelled before the new HTML loads.
            item.cancelImageTasks();
            item.clearShareImageUrl();
            if (transObj != null) {
                // Loading is posted to the view's message queue rather than run inline.
                post(new LoadArticleRunnable(this, transObj, webView, article));
            } else {
                NTLog.debug("ArticleContentView", "article is null");
                showTipsPage(webView);
                webView.requestLayout();
            }
        }
    }

    /**
     * Returns "font_family: " followed by the JSON array text and a comma, or an empty string when
     * HtmlBuilder has no families; the caller caches either result.
     */
    private static String getFontFamilyCss() {
        JSONArray array = HtmlBuilder.getFontFamilies();
        return array != null ? "font_family: " + array.toString() + "," : "";
    }

    /**
     * The secondary page gets the change whenever the primary one isn't visible, even if neither
     * is.
     */
    public void refreshCurrentItem(boolean noPicMode, boolean smartPicMode) {
        if (primaryItem.getVisibility() == View.VISIBLE) {
            primaryItem.changePicMode(noPicMode, smartPicMode);
        } else {
            secondaryItem.changePicMode(noPicMode, smartPicMode);
        }
    }

    /**
     * Applies a new text size without reloading: index 1 produces
     * javascript:pris.updateFontLevel('5') in the visible page.
     */
    public void setTextSize(int index) {
        StringBuilder javascriptBuilder = new StringBuilder();
        javascriptBuilder.append("javascript:pris.updateFontLevel('");
        javascriptBuilder.append(mapFontLevel(index));
        javascriptBuilder.append("')");
        if (primaryItem.getVisibility() == View.VISIBLE) {
            primaryItem.getWebView().loadUrl(javascriptBuilder.toString());
        } else {
            secondaryItem.getWebView().loadUrl(javascriptBuilder.toString());
        }
    }

    /**
     * Maps the settings index to the page's font level in reverse order: 0 gives 6, 1 gives 5, 3
     * gives 2, and 2 or any other value gives 4.
     */
    private int mapFontLevel(int index) {
        int fontSize = 4;
        switch (index) {
            case 0:
                fontSize = 6;
                break;
            case 1:
                fontSize = 5;
                break;
            case 3:
                fontSize = 2;
                break;
            default:
                break;
        }
        return fontSize;
    }

    /**
     * Matches the priority passed for the shown article's requests; the neighbour preloads in the
     * slide methods pass 3.
     */
    public int getPriority() {
        return 4;
    }

    public int getGroupId() {
        return groupId;
    }

    /**
     * Takes a new id from ProtocolManager; requests already sent keep the old one.
     */
    public void refreshGroupId() {
        groupId = ProtocolManager.newGroupId();
    }

    public int getCurPos() {
        return currentPos;
    }

    final void setRead(Article inArticle) {
        DataManager.getInstance().markRead(inArticle, subscribe);
    }

    /**
     * Loads the bundled tips page, night or day version by the current mode, whenever article HTML
     * can't be shown.
     */
    private void showTipsPage(WebView view) {
        if (PRISActivitySetting.isNightMode(context)) {
            view.loadUrl("file:///android_asset/tipshtml/tips_night.html");
        } else {
            view.loadUrl("file:///android_asset/tipshtml/tips.html");
        }
    }

    /**
     * Stores the offset; a picture listener goes onto primaryItem's web view only for positive
     * offsets, and the article switch methods remove it.
     */
    public void setArticlePostion(int position) {
        articlePosition = position;
        WebView webView = primaryItem.getWebView();
        if (articlePosition > 0 && webView != null) {
            webView.setPictureListener(pictureListener);
        }
    }

    public void getBouns() {
        if (primaryItem != null) {
            primaryItem.getBonus();
        }
    }

    public String getLastArticleId() {
        return currentArticle == null ? null : currentArticle.getId();
    }

    /**
     * Scroll offset of the visible page, checking secondary first; -1 when neither is visible.
     */
    public int getArticleOffset() {
        return secondaryItem.getVisibility() == View.VISIBLE ? secondaryItem.getWebView().getScrollY()
                : primaryItem.getVisibility() == View.VISIBLE ? primaryItem.getWebView().getScrollY() : -1;
    }

    public String getNextUrl() {
        return nextPageUrl;
    }

    /**
     * Marks a request as pending, then picks the call: more headlines anchored on currentArticle,
     * requestBookArticles when getType returns 8192, otherwise generic paging with nextPageUrl.
     */
    private void requestNextContent() {
        nextRequested = true;
        if (subscribe.isHeadline()) {
            requestId = ProtocolManager.getInstance().requestMoreHeadlines(currentArticle, false);
            requestIds.add(new Integer(requestId));
        } else if (subscribe.getType() == 8192) {
            requestId = ProtocolManager.getInstance().requestBookArticles(nextPageUrl);
            requestIds.add(new Integer(requestId));
        } else {
            requestId = ProtocolManager.getInstance().requestMoreArticles(nextPageUrl, subscribe);
            requestIds.add(new Integer(requestId));
        }
    }

    public void recheckImages() {
        recheckWebImages();
    }

    /**
     * Picks the hint text by whether a previous article exists, and hands the page each
     * neighbour's title or null; the four branches come down to that.
     */
    private void updateNavigationHint(ArticleContentItem item) {
        if (prevArticle == null) {
            navTipView.setText(2131428549);
        } else {
            navTipView.setText(2131429089);
        }
        if (prevArticle != null && nextArticle != null) {
            item.setTitles(prevArticle.getTitle(), nextArticle.getTitle());
        } else if (prevArticle == null && nextArticle != null) {
            item.setTitles(null, nextArticle.getTitle());
        } else if (prevArticle != null && nextArticle == null) {
            item.setTitles(prevArticle.getTitle(), null);
        } else {
            item.setTitles(null, null);
        }
    }

    /**
     * Chooses one of four drawables from favorite state and night skin.
     */
    private void updateThemeIcon(boolean isFavorite) {
        if (isFavorite) {
            if (PRISActivitySetting.isNightSkin(context)) {
                themeIcon.setImageDrawable(context.getResources().getDrawable(2130838373));
            } else {
                themeIcon.setImageDrawable(context.getResources().getDrawable(2130838372));
            }
        } else if (PRISActivitySetting.isNightSkin(context)) {
            themeIcon.setImageDrawable(context.getResources().getDrawable(2130838371));
        } else {
            themeIcon.setImageDrawable(context.getResources().getDrawable(2130838370));
        }
    }

    /**
     * Sets the icon for favorite state and skin, mirrors it on options-menu item 2 on tablets, and
     * stores the state as the icon's tag, which onFavoriteClick and the skin methods read back.
     */
    final void updateFavoriteIcon(boolean isFavorite) {
        if (isFavorite) {
            if (PRISActivitySetting.isNightSkin(context)) {
                favoriteIcon.setImageDrawable(context.getResources().getDrawable(2130839827));
            } else {
                favoriteIcon.setImageDrawable(context.getResources().getDrawable(2130839826));
            }
            if (PadUtil.isPad() && hostActivity.optionsMenu != null) {
                hostActivity.optionsMenu.getItem(2).setIcon(2130839096);
            }
        } else {
            if (PRISActivitySetting.isNightSkin(context)) {
                favoriteIcon.setImageDrawable(context.getResources().getDrawable(2130839825));
            } else {
                favoriteIcon.setImageDrawable(context.getResources().getDrawable(2130839824));
            }
            if (PadUtil.isPad() && hostActivity.optionsMenu != null) {
                hostActivity.optionsMenu.getItem(2).setIcon(2130839071);
            }
        }
        favoriteIcon.setTag(Boolean.valueOf(isFavorite));
    }

    /**
     * The icon follows the entry's like state, where 1 means on; the count shown is the
     * favoriteCount field, not a value from the entry, and it is hidden at zero.
     */
    private void updateFavoriteCount(ATOMEntry newData) {
        updateFavoriteIcon(newData.getLikeState() == 1);
        if (favoriteCount > 0) {
            favoriteCountView.setText(Utils.formatCount(favoriteCount));
            favoriteCountView.setVisibility(View.VISIBLE);
        } else {
            favoriteCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the tool bar from the second response, but only when its first entry is for the
     * shown article, so a late response for an article already left behind is ignored. Buttons are
     * enabled only when the current response exists and the article is unrestricted with a normal
     * source.
     */
    final void updateFavoriteState() {
        if (nextData != null && nextData.entries != null && nextData.entries.getFirst() != null) {
            if (currentArticle.getId().equals(nextData.entries.getFirst().getId())) {
                ATOMEntry newData = nextData.entries.getFirst();
                if (FavoriteState.EFavorited == newData.getFavoriteState()) {
                    isFavorited = true;
                } else {
                    isFavorited = false;
                }
                updateThemeIcon(isFavorited);
                if (currentData != null && currentData.entries != null && currentData.entries.getFirst() != null) {
                    if (currentArticle != null && currentArticle.isRestricted()
                            || subscribe != null && subscribe.getSourceType() != SubscribeSource.Normal) {
                        favoriteButton.setEnabled(false);
                    } else {
                        favoriteButton.setEnabled(true);
                        if (subscribe != null && subscribe.getSourceType() == SubscribeSource.YoudaoNote) {
                            noteButton.setEnabled(false);
                            shareButton.setEnabled(false);
                        } else {
                            noteButton.setEnabled(true);
                            shareButton.setEnabled(true);
                        }
                        int count;
                        // Without an ECommentNew link the total comment count and its format are
                        // used; with one, the new-comment count and a different format. Example: a
                        // count of 0 hides the tool-bar badge while the panel text still shows 0.
                        if (TextUtils.isEmpty(currentData.entries.getFirst().getLinkUrl(ATOMLink.ATOMLinkType.ECommentNew))) {
                            count = newData.getCommentCount();
                            commentCountView.setText(
                                    String.format(context.getString(2131428683), Integer.valueOf(count)));
                        } else {
                            count = newData.getNewCommentCount();
                            commentCountView.setText(
                                    String.format(context.getString(2131428017), Integer.valueOf(count)));
                        }
                        commentCountText.setText(Utils.formatCount(count));
                        if (count > 0) {
                            commentCountText.setVisibility(View.VISIBLE);
                        } else {
                            commentCountText.setVisibility(View.GONE);
                        }
                    }
                } else {
                    commentCountText.setVisibility(View.GONE);
                    commentCountView.setText(2131427788);
                }
            }
        } else if (currentData == null || currentData.entries == null || currentData.entries.getFirst() == null) {
            // When neither response is usable, the placeholder text is shown.
            commentCountText.setVisibility(View.GONE);
            commentCountView.setText(2131427788);
        }
    }

    final void showRateDialogIfNeeded() {
        // Shows the rate prompt when RateUtil accepts the stored launch count.
        if (RateUtil.shouldRate(PrefConfig.getLaunchCount(), 20, 20)) {
            AppPrompts.showRateDialog(context, 1);
        }
    }

    /**
     * Shows a transparent, undimmed progress dialog, takes a snapshot of the web view's drawing
     * cache and hands bitmap, dialog and share type to CaptureShareThread, which runs off the UI
     * thread.
     */
    private void showShareDialog(WebView view, int type) {
        if (view != null) {
            Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Panel);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            lp.dimAmount = 0.0F;
            dialog.getWindow().setAttributes(lp);
            dialog.setContentView(((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(2130903406, null, false));
            dialog.show();
            // Dropping the old cache first makes getDrawingCache render what is on screen now.
            view.destroyDrawingCache();
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = view.getDrawingCache();
            new CaptureShareThread(this, bitmap, dialog, type).start();
        }
    }

    private String saveBitmap(Bitmap inImage) {
        // Always writes the same capture.jpg under FileStore's root at quality 90, so each capture
        // replaces the previous one.
        return compressBitmap(inImage, FileStore.getRootPath() + "capture.jpg", 90);
    }

    /**
     * Writes in as JPEG to path and returns path, or null when in is null. The bitmap is recycled
     * whether the write succeeds or fails, so callers must not use it afterwards; any exception is
     * rethrown unchecked through sneakyThrow.
     */
    private String compressBitmap(Bitmap in, String path, int quality) {
        try {
            if (in != null) {
                try {
                    FileOutputStream bitmapWriter = new FileOutputStream(new File(path));
                    in.compress(Bitmap.CompressFormat.JPEG, quality, bitmapWriter);
                    bitmapWriter.close();
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (in != null) {
                        in.recycle();
                        System.gc();
                    }
                }
            } else {
                path = null;
            }
            return path;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Opens the forward screen for the current article. When getType returns 8192, image sharing
     * and restriction come from the entry and the article; otherwise any non-normal source counts
     * as restricted, and images are shareable only when getType returns 4096.
     */
    private void shareArticle(String path, int type) {
        if (currentData != null && currentData.entries != null && currentData.entries.getFirst() != null) {
            ATOMEntry first = currentData.entries.getFirst();
            int subscribeType = subscribeCopy.getType();
            String subject = subscribeCopy.useEntryTitle() ? first.getSourceTitle() : subscribeCopy.getTitle();
            boolean isImageShareable;
            boolean isRestricted;
            if (subscribeType == 8192) {
                isImageShareable = first.isImageShareable();
                isRestricted = currentArticle.isRestricted();
            } else {
                isRestricted = subscribeCopy.getSourceType() != null
                        && subscribeCopy.getSourceType() != SubscribeSource.Normal;
                isImageShareable = subscribeType == 4096;
            }
            String title = ShareTitleUtil.build(currentArticle, subscribeCopy, subject);
            String coverUrl = !isRestricted && isImageShareable ? subscribeCopy.getCoverUrl() : null;
            String imgUris = !TextUtils.isEmpty(path) ? "file://" + path : coverUrl;
            String sourceUrl = first.getLinkUrl(ATOMLink.ATOMLinkType.EAlernate);
            if (nextData != null && nextData.entries != null && nextData.entries.getFirst() != null) {
                ATOMEntry nextFirst = nextData.entries.getFirst();
            }
            if (currentArticle != null) {
                // Type 3 with isSimpleShare forwards without an image.
                if (type == 3 && isSimpleShare) {
                    PRISForwardActivity.startForward(context, title, sourceUrl, subscribeCopy, currentArticle,
                            "Article");
                } else {
                    PRISForwardActivity.startForwardWithImage(context, title, sourceUrl, imgUris, type,
                            subscribeCopy, currentArticle, null, "Article");
                }
            }
        } else {
            // With no current response only a toast is shown.
            ToastUtils.showToast(context, 2131428840);
        }
    }

    /**
     * Id of the current response's first entry; comment drafts are saved and matched under this
     * key.
     */
    final String getArticleUid() {
        return currentData != null && currentData.entries != null && currentData.entries.getFirst() != null
                ? currentData.entries.getFirst().getId() : null;
    }

    /**
     * Builds the settings popup afresh on every open, releasing the previous ShareDialogHelper
     * first. It styles the rows for the current night mode, marks the selected font size, sends
     * every row click to fontClickListener, and shows the popup over this whole view with a
     * dimming layer behind it.
     */
    private void showShareMenu() {
        shareMenuView = LayoutInflater.from(context).inflate(2130903071, null);
        fontSizeLevel3Text = (TextView) shareMenuView.findViewById(2131558565);
        fontSizeLevel2Text = (TextView) shareMenuView.findViewById(2131558567);
        fontSizeLevel1Text = (TextView) shareMenuView.findViewById(2131558569);
        fontSizeLevel0Text = (TextView) shareMenuView.findViewById(2131558571);
        fontSizeRow = shareMenuView.findViewById(2131558573);
        nightCheck = (CheckBox) shareMenuView.findViewById(2131558575);
        flowRow = shareMenuView.findViewById(2131558583);
        ((TextView) flowRow.findViewById(2131558585)).setText(AppPrompts.getFlowText(context));
        translateRow = shareMenuView.findViewById(2131558598);
        View imageRow = shareMenuView.findViewById(2131558577);
        CheckBox imageSwitch = (CheckBox) shareMenuView.findViewById(2131558579);
        // When getSdkInt returns more than 16, the two check boxes lose their padding.
        if (SdkUtil.getSdkInt() > 16) {
            nightCheck.setPadding(0, 0, 0, 0);
            imageSwitch.setPadding(0, 0, 0, 0);
        }
        ProgressBar progressView = (ProgressBar) shareMenuView.findViewById(2131558580);
        Button saveFlowButton = (Button) shareMenuView.findViewById(2131558581);
        if (shareDialogHelper != null) {
            shareDialogHelper.release();
            shareDialogHelper = null;
        }
        shareDialogHelper = new ShareDialogHelper(context, imageRow, null, imageSwitch, progressView, saveFlowButton,
                false);
        // The translate row appears only when the current entry has an alternate link; otherwise
        // it is hidden along with one more view.
        if (currentData != null && currentData.entries.size() > 0
                && !TextUtils.isEmpty(currentData.entries.get(0).getLinkUrl(ATOMLink.ATOMLinkType.EAlernate))) {
            translateRow.setVisibility(View.VISIBLE);
        } else {
            shareMenuView.findViewById(2131558589).setVisibility(View.GONE);
            translateRow.setVisibility(View.GONE);
        }
        View fontTextRow = shareMenuView.findViewById(2131558590);
        View nightTextRow = shareMenuView.findViewById(2131558594);
        if (PRISActivitySetting.isNightMode(context)) {
            isNightMode = true;
            nightCheck.setChecked(true);
            fontSizeLevel3Text.setTextColor(getResources().getColorStateList(2131494780));
            fontSizeLevel2Text.setTextColor(getResources().getColorStateList(2131494780));
            fontSizeLevel1Text.setTextColor(getResources().getColorStateList(2131494780));
            fontSizeLevel0Text.setTextColor(getResources().getColorStateList(2131494780));
        } else {
            isNightMode = false;
            nightCheck.setChecked(false);
            fontSizeLevel3Text.setTextColor(getResources().getColorStateList(2131494779));
            fontSizeLevel2Text.setTextColor(getResources().getColorStateList(2131494779));
            fontSizeLevel1Text.setTextColor(getResources().getColorStateList(2131494779));
            fontSizeLevel0Text.setTextColor(getResources().getColorStateList(2131494779));
        }
        TextSize fontSize = PRISActivitySetting.getTextSize(context);
        // fontSizeLevel is refreshed from settings each time the popup opens.
        fontSizeLevel = PRISActivitySetting.getTextSizeLevel(fontSize);
        switch (fontSize) {
            case TEXT_SIZE_LEVEL_3:
                fontSizeLevel3Text.setSelected(true);
                break;
            case TEXT_SIZE_LEVEL_2:
                fontSizeLevel2Text.setSelected(true);
                break;
            case TEXT_SIZE_LEVEL_1:
                fontSizeLevel1Text.setSelected(true);
                break;
            case TEXT_SIZE_LEVEL_0:
                fontSizeLevel0Text.setSelected(true);
                break;
            default:
                break;
        }
        shareMenuView.setOnClickListener(fontClickListener);
        fontSizeLevel3Text.setOnClickListener(fontClickListener);
        fontSizeLevel2Text.setOnClickListener(fontClickListener);
        fontSizeLevel1Text.setOnClickListener(fontClickListener);
        fontSizeLevel0Text.setOnClickListener(fontClickListener);
        fontSizeRow.setOnClickListener(fontClickListener);
        imageRow.setOnClickListener(fontClickListener);
        flowRow.setOnClickListener(fontClickListener);
        translateRow.setOnClickListener(fontClickListener);
        fontTextRow.setOnClickListener(fontClickListener);
        nightTextRow.setOnClickListener(fontClickListener);
        // Tablets lift the popup by the top bar height; both variants size it to this view.
        if (PadUtil.isPad()) {
            shareMenu = new PopupWindow(shareMenuView, getWidth(), getHeight());
            shareMenu.setAnimationStyle(2131623938);
            shareMenu.showAtLocation(this, Gravity.BOTTOM | Gravity.LEFT, 0,
                    PrefConfig.getTopHeight(false));
            shareMenu.setOnDismissListener(dismissListener);
        } else {
            shareMenu = new PopupWindow(shareMenuView, getWidth(), getHeight());
            shareMenu.setAnimationStyle(2131623938);
            shareMenu.showAtLocation(this, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
            shareMenu.setOnDismissListener(dismissListener);
        }
        View rootView = getRootView();
        // The dimming layer, a semi-transparent black, goes on the root FrameLayout when there is
        // one and fades in over 300 ms; otherwise this view's own background is tinted. dimView
        // keeps a reference to the layer.
        if (rootView != null && rootView instanceof FrameLayout) {
            FrameLayout root = (FrameLayout) rootView;
            dimView = new View(context);
            root.addView(dimView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            dimView.setBackgroundColor(0x99000000);
            Animation aa = new AlphaAnimation(0.0F, 1.0F);
            aa.setDuration(300L);
            dimView.startAnimation(aa);
        } else {
            setBackgroundColor(0x99000000);
        }
    }

    private void showSharePreview(String text) {
        // Captures whichever page is visible, primary first, for a preview carrying text.
        if (primaryItem != null && primaryItem.getVisibility() == View.VISIBLE) {
            showShareDialogWithText(primaryItem.getWebView(), text);
        } else if (secondaryItem != null && secondaryItem.getVisibility() == View.VISIBLE) {
            showShareDialogWithText(secondaryItem.getWebView(), text);
        }
    }

    /**
     * Same capture steps as showShareDialog, except that CapturePreviewThread receives text
     * instead of a share type.
     */
    private void showShareDialogWithText(WebView view, String text) {
        if (view != null) {
            Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Panel);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            lp.dimAmount = 0.0F;
            dialog.getWindow().setAttributes(lp);
            dialog.setContentView(2130903406);
            dialog.show();
            view.destroyDrawingCache();
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = view.getDrawingCache();
            new CapturePreviewThread(this, bitmap, dialog, text).start();
        }
    }

    /**
     * Switches both pages to night styling through their page scripts and restyles the tool bar.
     * With skipMenu false it also restyles every element of the settings popup and the title bar,
     * which needs shareMenuView to have been built by showShareMenu.
     */
    final void applyNightSkin(boolean skipMenu) {
        WebView primaryWebView = primaryItem.getWebView();
        WebView secondaryWebView = secondaryItem.getWebView();
        if (primaryWebView != null) {
            primaryWebView.loadUrl("javascript:nightMode()");
        }
        if (secondaryWebView != null) {
            secondaryWebView.loadUrl("javascript:nightMode()");
        }
        toolBar.setBackgroundDrawable(getResources().getDrawable(2130839948));
        toolIcon.setImageDrawable(getResources().getDrawable(2130839925));
        updateThemeIcon(isFavorited);
        commentIcon.setImageDrawable(getResources().getDrawable(2130839878));
        if (!skipMenu) {
            fontSizeLevel3Text.setTextColor(getResources().getColorStateList(2131494780));
            fontSizeLevel3Text.setBackgroundResource(2130840030);
            fontSizeLevel2Text.setTextColor(getResources().getColorStateList(2131494780));
            fontSizeLevel2Text.setBackgroundResource(2130840030);
            fontSizeLevel1Text.setTextColor(getResources().getColorStateList(2131494780));
            fontSizeLevel1Text.setBackgroundResource(2130840030);
            fontSizeLevel0Text.setTextColor(getResources().getColorStateList(2131494780));
            fontSizeLevel0Text.setBackgroundResource(2130840030);
            shareMenuView.findViewById(2131558601).setBackgroundColor(getResources().getColor(2131494717));
            shareMenuView.findViewById(2131558561).setBackgroundColor(getResources().getColor(2131494719));
            shareMenuView.findViewById(2131558572).setBackgroundColor(getResources().getColor(2131494719));
            shareMenuView.findViewById(2131558576).setBackgroundColor(getResources().getColor(2131494719));
            shareMenuView.findViewById(2131558582).setBackgroundColor(getResources().getColor(2131494719));
            shareMenuView.findViewById(2131558589).setBackgroundColor(getResources().getColor(2131494719));
            shareMenuView.findViewById(2131558566).setBackgroundColor(getResources().getColor(2131494727));
            shareMenuView.findViewById(2131558568).setBackgroundColor(getResources().getColor(2131494727));
            shareMenuView.findViewById(2131558570).setBackgroundColor(getResources().getColor(2131494727));
            shareMenuView.findViewById(2131558564).setBackgroundDrawable(getResources().getDrawable(2130840013));
            ((TextView) shareMenuView.findViewById(2131558563)).setTextColor(getResources().getColor(2131494721));
            ((TextView) shareMenuView.findViewById(2131558574)).setTextColor(getResources().getColor(2131494721));
            ((TextView) shareMenuView.findViewById(2131558578)).setTextColor(getResources().getColor(2131494721));
            ((TextView) shareMenuView.findViewById(2131558588)).setTextColor(getResources().getColor(2131494721));
            ((TextView) shareMenuView.findViewById(2131558599)).setTextColor(getResources().getColor(2131494721));
            ((TextView) shareMenuView.findViewById(2131558584)).setTextColor(getResources().getColor(2131494721));
            ((TextView) shareMenuView.findViewById(2131558585)).setTextColor(getResources().getColor(2131494721));
            ((Button) shareMenuView.findViewById(2131558581))
                    .setBackgroundDrawable(getResources().getDrawable(2130837678));
            ((Button) shareMenuView.findViewById(2131558581)).setTextColor(getResources().getColor(2131493080));
            shareMenuView.findViewById(2131558591).setBackgroundResource(2130839316);
            ((TextView) shareMenuView.findViewById(2131558592)).setTextColor(getResources().getColor(2131494721));
            shareMenuView.findViewById(2131558593).setBackgroundColor(getResources().getColor(2131494719));
            shareMenuView.findViewById(2131558595).setBackgroundResource(2130839320);
            ((TextView) shareMenuView.findViewById(2131558596)).setTextColor(getResources().getColor(2131494721));
            shareMenuView.findViewById(2131558597).setBackgroundColor(getResources().getColor(2131494719));
            shareMenuView.findViewById(2131558562).setBackgroundDrawable(getResources().getDrawable(2130837590));
            shareMenuView.findViewById(2131558586).setBackgroundDrawable(getResources().getDrawable(2130837590));
            // Re-applies the favorite icon so it picks up the night drawables, using the state
            // kept in its tag.
            if (favoriteIcon != null && favoriteIcon.getTag() != null) {
                updateFavoriteIcon(((Boolean) favoriteIcon.getTag()).booleanValue());
            }
            titleBar.setBackgroundResource(2131492987);
            backButton.setImageResource(2130838832);
            menuButton.setImageResource(2130838834);
            navTipView.setTextColor(getResources().getColor(2131492991));
            titleBar.findViewById(2131558633).setBackgroundDrawable(getResources().getDrawable(2130837592));
        }
    }

    /**
     * Day counterpart of applyNightSkin, with the same structure and the same need for
     * shareMenuView when skipMenu is false.
     */
    final void applyDaySkin(boolean skipMenu) {
        WebView primaryWebView = primaryItem.getWebView();
        WebView secondaryWebView = secondaryItem.getWebView();
        if (primaryWebView != null) {
            primaryWebView.loadUrl("javascript:nightMode2Normal()");
        }
        if (secondaryWebView != null) {
            secondaryWebView.loadUrl("javascript:nightMode2Normal()");
        }
        toolBar.setBackgroundDrawable(getResources().getDrawable(2130839947));
        toolIcon.setImageDrawable(getResources().getDrawable(2130839924));
        updateThemeIcon(isFavorited);
        commentIcon.setImageDrawable(getResources().getDrawable(2130839877));
        if (!skipMenu) {
            fontSizeLevel3Text.setTextColor(getResources().getColorStateList(2131494779));
            fontSizeLevel3Text.setBackgroundResource(2130840029);
            fontSizeLevel2Text.setTextColor(getResources().getColorStateList(2131494779));
            fontSizeLevel2Text.setBackgroundResource(2130840029);
            fontSizeLevel1Text.setTextColor(getResources().getColorStateList(2131494779));
            fontSizeLevel1Text.setBackgroundResource(2130840029);
            fontSizeLevel0Text.setTextColor(getResources().getColorStateList(2131494779));
            fontSizeLevel0Text.setBackgroundResource(2130840029);
            shareMenuView.findViewById(2131558601).setBackgroundColor(getResources().getColor(2131494716));
            shareMenuView.findViewById(2131558561).setBackgroundColor(getResources().getColor(2131494718));
            shareMenuView.findViewById(2131558572).setBackgroundColor(getResources().getColor(2131494718));
            shareMenuView.findViewById(2131558576).setBackgroundColor(getResources().getColor(2131494718));
            shareMenuView.findViewById(2131558582).setBackgroundColor(getResources().getColor(2131494718));
            shareMenuView.findViewById(2131558589).setBackgroundColor(getResources().getColor(2131494718));
            shareMenuView.findViewById(2131558566).setBackgroundColor(getResources().getColor(2131494726));
            shareMenuView.findViewById(2131558568).setBackgroundColor(getResources().getColor(2131494726));
            shareMenuView.findViewById(2131558570).setBackgroundColor(getResources().getColor(2131494726));
            shareMenuView.findViewById(2131558564).setBackgroundDrawable(getResources().getDrawable(2130840012));
            ((TextView) shareMenuView.findViewById(2131558563)).setTextColor(getResources().getColor(2131494720));
            ((TextView) shareMenuView.findViewById(2131558574)).setTextColor(getResources().getColor(2131494720));
            ((TextView) shareMenuView.findViewById(2131558578)).setTextColor(getResources().getColor(2131494720));
            ((TextView) shareMenuView.findViewById(2131558588)).setTextColor(getResources().getColor(2131494720));
            ((TextView) shareMenuView.findViewById(2131558599)).setTextColor(getResources().getColor(2131494720));
            ((TextView) shareMenuView.findViewById(2131558584)).setTextColor(getResources().getColor(2131494720));
            ((TextView) shareMenuView.findViewById(2131558585)).setTextColor(getResources().getColor(2131494720));
            ((Button) shareMenuView.findViewById(2131558581))
                    .setBackgroundDrawable(getResources().getDrawable(2130837677));
            ((Button) shareMenuView.findViewById(2131558581)).setTextColor(getResources().getColor(2131493079));
            shareMenuView.findViewById(2131558591).setBackgroundResource(2130839315);
            ((TextView) shareMenuView.findViewById(2131558592)).setTextColor(getResources().getColor(2131494720));
            shareMenuView.findViewById(2131558593).setBackgroundColor(getResources().getColor(2131494718));
            shareMenuView.findViewById(2131558595).setBackgroundResource(2130839319);
            ((TextView) shareMenuView.findViewById(2131558596)).setTextColor(getResources().getColor(2131494720));
            shareMenuView.findViewById(2131558597).setBackgroundColor(getResources().getColor(2131494718));
            shareMenuView.findViewById(2131558562).setBackgroundDrawable(getResources().getDrawable(2130837589));
            shareMenuView.findViewById(2131558586).setBackgroundDrawable(getResources().getDrawable(2130837589));
            if (favoriteIcon != null && favoriteIcon.getTag() != null) {
                updateFavoriteIcon(((Boolean) favoriteIcon.getTag()).booleanValue());
            }
            titleBar.setBackgroundResource(2131492986);
            backButton.setImageResource(2130838831);
            menuButton.setImageResource(2130838833);
            navTipView.setTextColor(getResources().getColor(2131492990));
            titleBar.findViewById(2131558633).setBackgroundDrawable(getResources().getDrawable(2130837591));
        }
    }

    /**
     * Restyles only the pages and the tool bar (skipMenu true), so it works before the popup
     * exists; the title bar is left unchanged.
     */
    public void applySkin() {
        if (PRISActivitySetting.isNightSkin(context)) {
            applyNightSkin(true);
        } else {
            applyDaySkin(true);
        }
    }

    /**
     * Plain-text copy of the whole article for sending elsewhere: it takes the HTML between the
     * body tags (case-insensitive, across lines, up to the last closing tag), strips script blocks
     * and image prefixes, and appends a footer with a share link when one can be built.
     * Html.fromHtml then converts it to text; the result is null when there is no content or no
     * body tag.
     */
    final String getShareWholeContent() {
        String result = null;
        if (currentData != null && currentData.entries.size() > 0) {
            ATOMEntry first = currentData.entries.getFirst();
            if (first.getContent() != null) {
                String content = first.getContent();
                Matcher matcher = Pattern.compile("(?is)<body[^>]*>(.*)</body>").matcher(content);
                if (matcher != null && matcher.find()) {
                    String body = matcher.group(1).replaceAll("(?is)<script[^>]*>[^<]*</script>", "")
                            .replaceAll("<img\\s(.*)real-src", "").replaceAll("", "")
                            .replaceAll("", "").replaceAll("", "");
                    String shareId = first.getShareId();
                    String link;
                    // A link needs a share id and an unrestricted article; otherwise the footer
                    // uses the link-free string.
                    if (!TextUtils.isEmpty(shareId) && !currentArticle.isRestricted()) {
                        link = "" + shareId + "/" + currentArticle.getId();
                    } else {
                        link = null;
                    }
                    String footer = (!TextUtils.isEmpty(link) ? context.getString(2131427427, link, link)
                            : context.getString(2131427428))
                            + "" + context.getString(2131427425)
                            + "<a href='http://reader.example/download'>http://reader.example/download</a></p>";
                    result = Html.fromHtml(body + footer).toString();
                }
            }
        }
        return result;
    }

    /**
     * Share text is the built title, followed by a space and the share link when there is one.
     * Example: title "T" with link "s1/42" gives "T s1/42". Restricted articles never get a link;
     * the result is null when nothing was built or there is no current response.
     */
    final String getShareContent() {
        if (currentData != null && currentData.entries != null && currentData.entries.getFirst() != null) {
            ATOMEntry first = currentData.entries.getFirst();
            String subject = subscribeCopy.useEntryTitle() ? first.getSourceTitle() : subscribeCopy.getTitle();
            StringBuilder builder = new StringBuilder();
            builder.append(ShareTitleUtil.build(currentArticle, subscribeCopy, subject));
            String link;
            if (currentArticle.isRestricted()) {
                link = "";
            } else {
                String shareId = first.getShareId();
                if (!TextUtils.isEmpty(shareId)) {
                    link = "" + shareId + "/" + currentArticle.getId();
                } else {
                    link = "";
                }
            }
            if (!TextUtils.isEmpty(link)) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(link);
            }
            if (builder.length() > 0) {
                return builder.toString();
            }
        }
        return null;
    }

    public void openViewUrl() {
        // Opens viewUrl, url-decoded, in the in-app browser; nothing happens when it is empty.
        if (!TextUtils.isEmpty(viewUrl)) {
            BrowserActivity.start(context, 6, Uri.decode(viewUrl));
        }
    }

    final void openOriginalUrl() {
        // Logs and opens the entry's alternate link; a failure to open is printed and otherwise
        // ignored.
        String viewOriginalUrl = getViewOriginalUrl();
        if (!TextUtils.isEmpty(viewOriginalUrl)) {
            StatHelper.logEvent(4115, currentArticle.getId(), viewOriginalUrl);
            try {
                BrowserUtil.openUrl(getContext(), viewOriginalUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Alternate link of the current response's first entry, or null when there is no response or
     * no entry.
     */
    private String getViewOriginalUrl() {
        if (currentData != null) {
            ATOMEntry first;
            if (currentData.entries.size() > 0) {
                first = currentData.entries.getFirst();
            } else {
                first = null;
            }
            if (first != null) {
                return first.getLinkUrl(ATOMLink.ATOMLinkType.EAlernate);
            }
        }
        return null;
    }

    final void shareToYoudaoNote() {
        // Sends the save request only when isBound returns false for the note source type.
        if (!PRISActivityWBSetting.isBound(context, SubscribeSource.YoudaoNote)) {
            requestId = ProtocolManager.getInstance().saveToNote(currentArticle, subscribe.getSourceType());
            requestIds.add(new Integer(requestId));
        }
    }

    /**
     * Sends a subject made from a prefix and the article title, with the plain-text body from
     * getShareWholeContent, through a send intent aimed at one of two package names depending on
     * which is installed.
     */
    final void shareToEvernote() {
        String subject = context.getString(2131427429) + currentArticle.getTitle();
        String shareWholeContent = getShareWholeContent();
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/*");
        if (PrisApp.getInstance().isAppInstalled("com.evernote")) {
            intent.setPackage("com.evernote");
        } else {
            intent.setPackage("com.evernote.world");
        }
        intent.setAction("android.intent.action.SEND_MULTIPLE");
        intent.setAction("com.google.android.gm.action.AUTO_SEND");
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.putExtra("android.intent.extra.TEXT", shareWholeContent);
        context.startActivity(intent);
    }

    /**
     * Starts a social comment request for the first entry only when the list adapter is empty; a
     * missing response or entry shows the error state instead. It sets commentSource to 0 and
     * switches the panel to its loading view.
     */
    private void requestComments(ProtocolResponse data) {
        if (listAdapter.getCommentCount() <= 0) {
            if (data == null) {
                showCommentEmptyView(true);
            } else if (data.entries == null) {
                showCommentEmptyView(true);
            } else {
                ATOMEntry entry = data.entries.get(0);
                if (entry == null) {
                    showCommentEmptyView(true);
                } else {
                    isLoadingComments = true;
                    commentSource = 0;
                    emptyView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    requestId = SocialService.requestComments(0, entry.getId(), 0);
                    requestIds.add(new Integer(requestId));
                }
            }
        }
    }

    /**
     * Null or empty lists are ignored, so the panel keeps what it had. Append adds a page;
     * otherwise the adapter is replaced and tagged again with the current article id. The group id
     * is passed on every non-empty update.
     */
    private void updateComments(List<AppUserCommentInfo> list, boolean append) {
        if (list != null && list.size() != 0) {
            if (append) {
                listAdapter.appendComments(list);
            } else {
                listAdapter.clear();
                listAdapter.setComments(list);
                if (currentArticle != null) {
                    listAdapter.setArticle(0, currentArticle.getId());
                }
            }
            listAdapter.setGroupId(groupId);
        }
    }

    final void showSoftInput() {
        // Forces the keyboard up for the focused comment input.
        commentInput.requestFocus();
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Leaves reply mode, hides the modal overlay, restores the default hint if the input had
     * focus, and hides the keyboard.
     */
    final void hideCommentInput() {
        isReplyMode = false;
        commentModal.setVisibility(View.GONE);
        if (commentInput.isFocused()) {
            commentInput.setHint(commentHint);
            commentInput.clearFocus();
        }
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        }
    }

    private void postComment(String content, String replyId) {
        // Posts through SocialService; replyId, passed through as given, identifies the comment
        // being answered.
        requestId = SocialService.postComment(currentArticle.getId(), 0, content, replyId);
        requestIds.add(new Integer(requestId));
    }

    /**
     * Fetches the next social comment page when a load-more url is known and shows the footer as a
     * loading row; the footer count check keeps it from being added twice.
     */
    final void loadMoreComments() {
        if (!TextUtils.isEmpty(loadMoreCommentUrl)) {
            isLoadingComments = true;
            requestId = SocialService.requestMoreComments(loadMoreCommentUrl);
            requestIds.add(new Integer(requestId));
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }
        }
    }

    /**
     * Returns true when news comments are already loaded or a request was sent, false when the
     * current entry has no ECommentNew link. Relative links get commentBaseUrl in front: "/c/9"
     * becomes commentBaseUrl + "/c/9", while an http or https url is used unchanged.
     */
    private boolean requestNewsComments(ProtocolResponse data) {
        boolean requested;
        if (commentAdapter.getCount() > 0) {
            requested = true;
        } else if (data != null && data.entries != null) {
            ATOMEntry entry = data.entries.get(0);
            if (entry == null) {
                requested = false;
            } else {
                String commentUrl = entry.getLinkUrl(ATOMLink.ATOMLinkType.ECommentNew);
                if (TextUtils.isEmpty(commentUrl)) {
                    requested = false;
                } else {
                    String fullUrl = !URLUtil.isNetworkUrl(commentUrl) ? ProtocolUrls.commentBaseUrl + commentUrl
                            : commentUrl;
                    commentSource = 1;
                    emptyView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    requestId = ProtocolManager.getInstance().requestNewsComments(fullUrl);
                    requestIds.add(new Integer(requestId));
                    requested = true;
                }
            }
        } else {
            requested = false;
        }
        return requested;
    }

    private boolean postNewsComment(String content, String replyId, NewsComment comment) {
        // Needs the current entry's comment access href; without it a toast is shown and false
        // returned.
        boolean posted = true;
        String newsCommentAccessHref = getNewsCommentAccessHref();
        if (TextUtils.isEmpty(newsCommentAccessHref)) {
            ToastUtils.showToast(context, 2131427783);
            posted = false;
        } else {
            requestId = ProtocolManager.getInstance().postNewsComment(newsCommentAccessHref, content, replyId,
                    comment, true);
            requestIds.add(new Integer(requestId));
        }
        return posted;
    }

    private String getNewsCommentAccessHref() {
        String href;
        if (currentData != null && currentData.entries != null) {
            ATOMEntry first = currentData.entries.getFirst();
            href = first == null ? null : first.getCommentAccessHref();
        } else {
            href = null;
        }
        return href;
    }

    /**
     * News-comment counterpart of loadMoreComments, driven by loadMoreUrl.
     */
    final void loadMoreNewsComments() {
        if (!TextUtils.isEmpty(loadMoreUrl)) {
            isLoadingComments = true;
            requestId = ProtocolManager.getInstance().requestMoreNewsComments(loadMoreUrl);
            requestIds.add(new Integer(requestId));
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }
        }
    }

    /**
     * Like updateComments: a null or empty page changes nothing.
     */
    private void updateNewsComments(NewsCommentPage page, boolean append) {
        if (page != null && page.getComments().size() != 0) {
            if (append) {
                commentAdapter.appendPage(page);
            } else {
                commentAdapter.clear();
                commentAdapter.setPage(page);
            }
        }
    }

    public void showCommentEmptyView(boolean isError) {
        // isError picks between two messages; the loading view is hidden either way.
        if (isError) {
            emptyTextView.setText(getResources().getString(2131427780));
        } else {
            emptyTextView.setText(getResources().getString(2131427787));
        }
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Final teardown: unregisters from the dispatchers added in onAttachedToWindow and the set*
     * methods, closes the cursor, releases all six cached responses, and drops context, pages,
     * adapters, listeners and animations. Many fields are null afterwards, so no other method may
     * be called on this view after it.
     */
    public void releaseResources() {
        SocialService.getInstance().removeCallback(socialListener);
        ProtocolManager.getInstance().removeListener(subscriptionListener);
        MsgCenter.getInstance().removeListener(msgListener);
        YXEntryActivity.removeListener(yxListener);
        WXEntryActivity.removeListener(wxListener);
        ShareEntryActivity.removeListener(shareListener);
        if (pendingIds != null) {
            pendingIds.clear();
        }
        if (articleCursor != null) {
            articleCursor.close();
            articleCursor = null;
        }
        if (scrollListener != null) {
            scrollListener = null;
        }
        if (listAdapter != null) {
            listAdapter.clear();
            listAdapter = null;
        }
        if (actionListener != null) {
            actionListener = null;
        }
        socialListener = null;
        if (subscriptionListener != null) {
            subscriptionListener = null;
        }
        if (clickListener != null) {
            clickListener = null;
        }
        if (slideUpInAnim != null) {
            slideUpInAnim.setAnimationListener(null);
            slideUpInAnim.cancel();
            slideUpInAnim = null;
        }
        if (slideDownOutAnim != null) {
            slideDownOutAnim.setAnimationListener(null);
            slideDownOutAnim.cancel();
            slideDownOutAnim = null;
        }
        if (slideUpOutAnim != null) {
            slideUpOutAnim.setAnimationListener(null);
            slideUpOutAnim.cancel();
            slideUpOutAnim = null;
        }
        if (slideDownInAnim != null) {
            slideDownInAnim.setAnimationListener(null);
            slideDownInAnim.cancel();
            slideDownInAnim = null;
        }
        if (nextInAnim != null) {
            nextInAnim.setAnimationListener(null);
            nextInAnim.cancel();
            nextInAnim = null;
        }
        if (slideOutRightAnim != null) {
            slideOutRightAnim.setAnimationListener(null);
            slideOutRightAnim.cancel();
            slideOutRightAnim = null;
        }
        if (commentList != null) {
            commentList.clear();
            commentList = null;
        }
        if (requestIds != null) {
            requestIds.clear();
        }
        if (nextData != null) {
            nextData.release();
            nextData = null;
        }
        if (currentData != null) {
            currentData.release();
            currentData = null;
        }
        if (spareNextData != null) {
            spareNextData.release();
            spareNextData = null;
        }
        if (spareCurrentData != null) {
            spareCurrentData.release();
            spareCurrentData = null;
        }
        if (pendingNextData != null) {
            pendingNextData.release();
            pendingNextData = null;
        }
        if (pendingPrevData != null) {
            pendingPrevData.release();
            pendingPrevData = null;
        }
        if (loadMoreCommentUrl != null) {
            loadMoreCommentUrl = null;
        }
        if (loadMoreUrl != null) {
            loadMoreUrl = null;
        }
        if (pictureListener != null) {
            pictureListener = null;
        }
        if (context != null) {
            context = null;
        }
        context = null;
        if (primaryItem != null) {
            primaryItem = null;
        }
        if (secondaryItem != null) {
            secondaryItem = null;
        }
        if (menuHelper != null) {
            menuHelper.release();
        }
        limitListener = null;
        if (limitList != null) {
            limitList.clear();
        }
        if (copyLimitList != null) {
            copyLimitList.clear();
        }
    }

    /**
     * Rotates the response cache one step back: the current and second responses move to the ahead
     * slots (the old ahead main response is released first), the behind slots become current and
     * are emptied, and the article references shift the same way. isPrimary true fills
     * secondaryItem, false fills primaryItem.
     */
    final void slideToPreviousArticle(boolean isPrimary) {
        ArticleContentItem item;
        if (isPrimary) {
            item = secondaryItem;
        } else {
            item = primaryItem;
        }
        pendingIds.clear();
        if (spareCurrentData != null) {
            spareCurrentData.release();
        }
        spareCurrentData = currentData;
        currentData = pendingPrevData;
        pendingPrevData = null;
        spareNextData = nextData;
        nextData = pendingNextData;
        pendingNextData = null;
        nextArticle = currentArticle;
        currentArticle = prevArticle;
        prevArticle = null;
        // On a cache miss the old group is cancelled in both managers and the article is fetched
        // under a new group at priority 4; on a hit the page is filled straight from memory.
        // Example: stepping from row 6 to row 5 with row 5's responses in the behind slots needs
        // no request.
        if (currentData == null) {
            ProtocolManager.getInstance().cancelGroup(groupId);
            ImageLoaderManager.getInstance().cancelGroup(groupId);
            refreshGroupId();
            requestId = ProtocolManager.getInstance().requestArticle(currentArticle, isPaidSubscribe(subscribe), 4,
                    groupId);
            requestIds.add(new Integer(requestId));
        } else {
            item.bindData(subscribe, currentArticle, currentData, nextData);
            loadArticleContent(item, currentData, currentArticle);
        }
        // Counts an article view on every slide, cached or not.
        logArticleView(currentArticle);
        // The new previous row is read from the cursor and preloaded only when getNetworkType
        // returns 0; the id goes to prevRequestId, not requestIds.
        if (currentPos - 1 >= 0) {
            articleCursor.moveToPosition(currentPos - 1);
            prevArticle = new Article(articleCursor);
            if (DeviceUtil.getNetworkType(context) == 0) {
                prevRequestId = ProtocolManager.getInstance().requestArticle(prevArticle,
                        isPaidSubscribe(subscribe), 3, groupId);
            }
        }
        updateNavigationHint(item);
    }

    /**
     * Paid, vip and headline subscriptions all count as paid; null counts as not.
     */
    private static boolean isPaidSubscribe(Subscribe subscribe) {
        return subscribe != null && (subscribe.isPaid() || subscribe.isVip() || subscribe.isHeadline());
    }

    /**
     * Tab name: empty for search results, a fixed name for headlines, otherwise the subscription
     * id; null when there is no subscription.
     */
    private void logArticleView(Article article) {
        String tab = null;
        if (subscribe != null) {
            tab = subscribe.isSearchResult() ? "" : subscribe.isHeadline() ? "headline_1" : subscribe.getId();
        }
        if (article != null) {
            StatHelper.logArticle(4105, tab, article.getId(), article.getRecommendId(), article.getRecommendType(),
                    0L);
        }
    }

    /**
     * Mirror of slideToPreviousArticle: the current and second responses go to the behind slots
     * (the old behind main response is released first) and the ahead slots become current. The
     * next row is read if currentPos+1 is within articleCount and preloaded under the current
     * group only when getNetworkType returns 0.
     */
    final void slideToNextArticle(boolean isPrimary) {
        ArticleContentItem item;
        if (isPrimary) {
            item = secondaryItem;
        } else {
            item = primaryItem;
        }
        pendingIds.clear();
        if (pendingPrevData != null) {
            pendingPrevData.release();
        }
        pendingPrevData = currentData;
        currentData = spareCurrentData;
        spareCurrentData = null;
        pendingNextData = nextData;
        nextData = spareNextData;
        spareNextData = null;
        prevArticle = currentArticle;
        currentArticle = nextArticle;
        nextArticle = null;
        if (currentData == null) {
            ProtocolManager.getInstance().cancelGroup(groupId);
            ImageLoaderManager.getInstance().cancelGroup(groupId);
            refreshGroupId();
            requestId = ProtocolManager.getInstance().requestArticle(currentArticle, isPaidSubscribe(subscribe), 4,
                    groupId);
            requestIds.add(new Integer(requestId));
        } else {
            item.bindData(subscribe, currentArticle, currentData, nextData);
            loadArticleContent(item, currentData, currentArticle);
        }
        logArticleView(currentArticle);
        if (currentPos + 1 <= articleCount - 1) {
            articleCursor.moveToPosition(currentPos + 1);
            nextArticle = new Article(articleCursor);
            if (DeviceUtil.getNetworkType(context) == 0) {
                nextRequestId = ProtocolManager.getInstance().requestArticle(nextArticle,
                        isPaidSubscribe(subscribe), 3, groupId);
            }
        }
        updateNavigationHint(item);
    }

    /**
     * Shares the current article as a web page through the helper chosen by type (0, 1, 2 and 4
     * are handled; other types return null) and returns the helper's result string. A cached
     * share-image thumbnail is used when available, otherwise a bundled drawable with hasThumb
     * false; the article's share title replaces its title when it has one.
     */
    public String buildShareText(boolean isSupportUrl, String text, int type, int avatarType) {
        Bitmap bitmap = getShareThumb();
        boolean hasThumb = true;
        if (bitmap == null) {
            hasThumb = false;
            bitmap = ((BitmapDrawable) context.getResources().getDrawable(2130838734)).getBitmap();
        }
        try {
            String title = currentArticle.getTitle();
            if (currentArticle.hasShareTitle()) {
                title = currentArticle.getShareTitle();
            }
            switch (type) {
                case 0:
                    return WXShareHelper.shareWebPage(PrisApp.getInstance().getWXApi(), getShareUrl(type), title,
                            text, bitmap, hasThumb, isSupportUrl);
                case 1:
                    return YXShareHelper.shareWebPage(PrisApp.getInstance().getYXApi(), getShareUrl(type), title,
                            text, bitmap, hasThumb, avatarType);
                // Type 2 uses a callback listener and the article's image url instead of the
                // thumbnail, and always returns null.
                case 2:
                    QQShareHelper.shareWebPage((Activity) context, getShareUrl(type), currentArticle.getImageUrl(),
                            title, text, isSupportUrl, shareCallback);
                    return null;
                case 4:
                    return ApShareHelper.shareWebPage(PrisApp.getInstance().getApShareApi(), getShareUrl(type),
                            title, text, bitmap, hasThumb, isSupportUrl);
                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure inside a helper is logged and yields null.
            NTLog.printException(e);
        }
        return null;
    }

    /**
     * Local cache path of the visible page's share image, found through the url's cache key; null
     * when there is no url or the file isn't cached.
     */
    final String getShareImageLocalPath() {
        String url;
        if (primaryItem.getVisibility() == View.VISIBLE) {
            url = primaryItem.getShareImageUrl();
        } else {
            url = secondaryItem.getShareImageUrl();
        }
        if (!TextUtils.isEmpty(url)) {
            CacheFile cacheFile = FileStore.getCacheFile(CacheKeyUtil.toKey(url), false);
            if (cacheFile != null && cacheFile.exists()) {
                return cacheFile.getPath();
            }
        }
        return null;
    }

    /**
     * Same lookup as getShareImageLocalPath, decoded to a bitmap bounded by 128 by 128.
     */
    private Bitmap getShareThumb() {
        String url;
        if (primaryItem.getVisibility() == View.VISIBLE) {
            url = primaryItem.getShareImageUrl();
        } else {
            url = secondaryItem.getShareImageUrl();
        }
        if (!TextUtils.isEmpty(url)) {
            CacheFile cacheFile = FileStore.getCacheFile(CacheKeyUtil.toKey(url), false);
            if (cacheFile != null && cacheFile.exists()) {
                return ImageUtilities.decodeBitmap(cacheFile.getPath(), 128, 128);
            }
        }
        return null;
    }

    /**
     * Share url: shareBaseUrl + shareId + "/" + article id, with a from= query tag for types 0 to
     * 3, when a share id exists and the article is unrestricted; otherwise the entry's alternate
     * link. Example: share id "s1", article "42", type 4 gives shareBaseUrl + "s1/42" with no tag.
     * Null when there is no current response.
     */
    private String getShareUrl(int type) {
        String url = null;
        if (currentData != null && currentData.entries.size() > 0) {
            ATOMEntry first = currentData.entries.getFirst();
            String shareId = first.getShareId();
            if (!TextUtils.isEmpty(shareId) && !currentArticle.isRestricted()) {
                StringBuilder builder = new StringBuilder();
                builder.append(ProtocolUrls.shareBaseUrl);
                builder.append("");
                builder.append(shareId);
                builder.append("/");
                builder.append(currentArticle.getId());
                if (type == 0) {
                    builder.append("?from=weixin");
                } else if (type == 1) {
                    builder.append("?from=yixin");
                } else if (type == 2) {
                    builder.append("?from=qq");
                } else if (type == 3) {
                    builder.append("?from=lofter");
                }
                url = builder.toString();
            } else {
                url = first.getLinkUrl(ATOMLink.ATOMLinkType.EAlernate);
            }
        }
        return url;
    }

    final void showTipDialog() {
        // Created once and reused on later calls.
        if (tipDialog == null) {
            tipDialog = new TipDialog(context, Html.fromHtml(getResources().getString(2131427946)), 2130839999);
        }
        tipDialog.show(this);
    }

    private void showCaptureDialog(int type) {
        // Captures whichever page is visible, primary first; nothing happens when neither is.
        if (primaryItem != null && primaryItem.getVisibility() == View.VISIBLE) {
            showShareDialog(primaryItem.getWebView(), type);
        } else if (secondaryItem != null && secondaryItem.getVisibility() == View.VISIBLE) {
            showShareDialog(secondaryItem.getWebView(), type);
        }
    }

    private void copyTextWithPayload(String text, WebViewAdapter webViewAdapter, int payload) {
        // The selection is copied first; the runnable carrying text and payload is then handed to
        // the adapter through doCopyRunnable.
        CopyTextRunnable task = new CopyTextRunnable(this, text, payload);
        webViewAdapter.doCopySelection();
        webViewAdapter.doCopyRunnable(task);
    }

    /**
     * Inflating the stub creates both gold views at once, and a stub can be inflated only once, so
     * the getters below call this only while their field is still null.
     */
    private void inflateGoldViews() {
        View goldView = ((ViewStub) findViewById(2131558638)).inflate();
        dropGoldsView = (DropGoldsView) goldView.findViewById(2131559133);
        getGoldView = (GetGoldView) goldView.findViewById(2131559134);
        dropGoldsView.setOnAnimationEndListener(new DropGoldsEndListener(this));
    }

    final DropGoldsView getDropGoldsView() {
        if (dropGoldsView == null) {
            inflateGoldViews();
        }
        return dropGoldsView;
    }

    final GetGoldView getGetGoldView() {
        if (getGoldView == null) {
            inflateGoldViews();
        }
        return getGoldView;
    }

    /**
     * Called on each intercepted move, so a visible gold view hides as soon as a swipe starts.
     */
    private void hideGoldView() {
        if (getGoldView != null && getGoldView.getVisibility() != View.GONE) {
            getGoldView.hide();
        }
    }

    /**
     * Values 5 and 8 are added for restricted articles, non-normal sources or a missing
     * subscription; the list is built once and cached.
     */
    final LinkedList<Integer> getLimitList() {
        if (limitList == null) {
            limitList = new LinkedList<>();
            if (currentArticle != null && currentArticle.isRestricted() || subscribe == null
                    || subscribe.getSourceType() != SubscribeSource.Normal) {
                limitList.add(new Integer(5));
                limitList.add(new Integer(8));
            }
        }
        return limitList;
    }

    /**
     * Copy menu list: always 9 and 15, plus 5 and 8 under the same conditions as getLimitList;
     * cached after the first build.
     */
    private LinkedList<Integer> getCopyLimitList() {
        if (copyLimitList == null) {
            copyLimitList = new LinkedList<>();
            copyLimitList.add(new Integer(9));
            copyLimitList.add(new Integer(15));
            if (currentArticle != null && currentArticle.isRestricted() || subscribe == null
                    || subscribe.getSourceType() != SubscribeSource.Normal) {
                copyLimitList.add(new Integer(5));
                copyLimitList.add(new Integer(8));
            }
        }
        return copyLimitList;
    }

    /**
     * The copy menu is offset by the tool bar height.
     */
    private void showCopyMenu(String selectedText, WebViewAdapter webViewAdapter) {
        menuHelper.setCopyLimitList(getCopyLimitList());
        menuHelper.setActionListener(new CopyMenuActionListener(this, selectedText, webViewAdapter));
        menuHelper.show(this, getWidth(), getHeight(), toolBar.getHeight());
    }

    public void showLoginDialog(String hint) {
        showLoginPrompt(hint, false);
    }

    /**
     * validButton selects which of two message strings the login dialog shows; text is handed to
     * the click listener.
     */
    public void showLoginPrompt(String text, boolean validButton) {
        AlertDialogHelper.showAlert(context, -1, 2131428382, validButton ? 2131429427 : 2131429426, 2131429419,
                2131429418, true, new LoginDialogClickListener(this, validButton, text));
    }

    public void notifyCommentChanged() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    public void pauseCurrentItem() {
        if (primaryItem.getVisibility() == View.VISIBLE) {
            primaryItem.shareAd();
        } else if (secondaryItem.getVisibility() == View.VISIBLE) {
            secondaryItem.shareAd();
        }
    }

    /**
     * Built on first use: a centered square sized by a dimension resource, background alpha 153 of
     * 255, hidden, and added as a child of this view.
     */
    private View getPraiseTip() {
        if (praiseTip == null) {
            praiseTip = LayoutInflater.from(context).inflate(2130903395, null);
            Drawable drawable = praiseTip.getBackground();
            if (drawable != null) {
                drawable.setAlpha(153);
            }
            praiseIcon = (ImageView) praiseTip.findViewById(2131559737);
            praiseText = (TextView) praiseTip.findViewById(2131559738);
            int tipSize = getResources().getDimensionPixelSize(2131166733);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(tipSize, tipSize, Gravity.CENTER);
            praiseTip.setVisibility(View.GONE);
            addView(praiseTip, layoutParams);
        }
        return praiseTip;
    }

    /**
     * Shows the tip with a number text; the background alpha is 255 on night skin and 153
     * otherwise, and bringChildToFront keeps it above the pages.
     */
    public void showPraiseTip(String financeNum) {
        if (getPraiseTip() != null) {
            praiseTip.setVisibility(View.VISIBLE);
            praiseTip.startAnimation(tipShowAnim);
            praiseIcon.setImageResource(2130840028);
            praiseText.setText(financeNum);
            Drawable drawable = praiseTip.getBackground();
            if (drawable != null) {
                if (PRISActivitySetting.isNightSkin(context)) {
                    drawable.setAlpha(255);
                } else {
                    drawable.setAlpha(153);
                }
            }
            praiseText.setVisibility(View.VISIBLE);
            bringChildToFront(praiseTip);
        }
    }

    /**
     * Icon-only variant, with a night or day icon and the text hidden.
     */
    public void showLikeTip() {
        if (getPraiseTip() != null) {
            praiseTip.setVisibility(View.VISIBLE);
            praiseTip.startAnimation(tipShowAnim);
            if (PRISActivitySetting.isNightSkin(context)) {
                praiseIcon.setImageResource(2130840027);
                Drawable drawable = praiseTip.getBackground();
                if (drawable != null) {
                    drawable.setAlpha(255);
                }
            } else {
                praiseIcon.setImageResource(2130840026);
                Drawable drawable = praiseTip.getBackground();
                if (drawable != null) {
                    drawable.setAlpha(153);
                }
            }
            praiseText.setVisibility(View.GONE);
            bringChildToFront(praiseTip);
        }
    }

    /**
     * Builds the tip if it doesn't exist yet, then hides it.
     */
    public void hidePraiseTip() {
        if (getPraiseTip() != null) {
            praiseTip.setVisibility(View.GONE);
        }
    }

    /**
     * Saves or clears the comment draft, then always empties the input and leaves reply mode. A
     * disabled input or empty text clears the draft; otherwise the text is stored under the
     * article id. Example: article "a1", reply target "r7", text "hi" gives "a1_#&r7_#&hi"; with
     * no target it gives "a1_#&_#&hi". Without a current response id nothing is saved and any
     * older draft stays.
     */
    final void saveDraftComment() {
        if (!commentInput.isEnabled()) {
            PrefConfig.setCommentFailSave(null);
        } else if (commentInput.getEditableText() != null) {
            String text = commentInput.getEditableText().toString();
            if (!TextUtils.isEmpty(text)) {
                String articleUid = getArticleUid();
                if (articleUid != null) {
                    String draft = articleUid + "_#&_#&" + text;
                    if (replyToName != null) {
                        draft = articleUid + "_#&" + replyToName + "_#&" + text;
                    } else if (replyToUid != null) {
                        draft = articleUid + "_#&" + replyToUid + "_#&" + text;
                    }
                    PrefConfig.setCommentFailSave(draft);
                }
            } else {
                PrefConfig.setCommentFailSave(null);
            }
        }
        replyToName = null;
        replyToUid = null;
        commentInput.setText(null);
        isReplyMode = false;
    }

    /**
     * Resets the send label and hint and enables the input, then restores a draft saved for this
     * article using the same split rule as showCommentPanel; a draft for another article stays in
     * preferences untouched.
     */
    final void restoreDraftComment() {
        sendButton.setText(2131429530);
        commentInput.setHint(commentHint);
        commentInput.setEnabled(true);
        String draft = PrefConfig.getCommentFailSave();
        String uid = getArticleUid();
        if (draft != null && uid != null) {
            String[] draftArray = draft.split("_#&");
            if (draftArray.length >= 3 && uid.equals(draftArray[0])) {
                if (!TextUtils.isEmpty(draftArray[1])) {
                    replyToName = draftArray[1];
                }
                commentInput.setText(draftArray[2]);
                sendButton.setEnabled(true);
            }
        }
    }

    /**
     * The disabled state also switches the send button to a different label.
     */
    final void setCommentInputEnabled(boolean enabled) {
        if (enabled) {
            sendButton.setText(2131429530);
        } else {
            sendButton.setText(2131429533);
        }
        commentInput.setEnabled(enabled);
        sendButton.setEnabled(enabled);
    }

    /**
     * Tool bar and title bar appear together, and only if the tool bar is hidden; animate false
     * shows them without animation.
     */
    final void showBottomPanel(boolean animate) {
        if (toolBar.getVisibility() == View.GONE) {
            toolBar.setVisibility(View.VISIBLE);
            if (animate) {
                toolBar.startAnimation(toolShowAnim);
            }
            titleBar.setVisibility(View.VISIBLE);
            if (animate) {
                titleBar.startAnimation(barShowAnim);
            }
        }
    }

    /**
     * Hides both bars and the hint bar, only if the tool bar is visible.
     */
    private void hideBottomPanel() {
        if (toolBar.getVisibility() == View.VISIBLE) {
            toolBar.setVisibility(View.GONE);
            toolBar.startAnimation(toolHideAnim);
            titleBar.setVisibility(View.GONE);
            titleBar.startAnimation(barHideAnim);
            bottomBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Forwards an action code to the visible page, primary first; nothing happens when neither is
     * visible.
     */
    public void dispatchAction(int action) {
        if (primaryItem.getVisibility() == View.VISIBLE) {
            primaryItem.dispatchAction(action);
        } else if (secondaryItem.getVisibility() == View.VISIBLE) {
            secondaryItem.dispatchAction(action);
        }
    }

    /**
     * Preselects the current picture mode (2, 1 or 0, encoded as in loadArticleContent) in a
     * single-choice dialog before showing it.
     */
    private void showPicModeDialog(Context context, DialogInterface.OnClickListener listener) {
        int mode;
        if (PRISActivitySetting.isNoPicMode(context)) {
            mode = 2;
        } else if (PRISActivitySetting.isSmartPicMode(context)) {
            mode = 1;
        } else {
            mode = 0;
        }
        Dialog dialog = ChoiceDialogHelper.showSingleChoice(context, 2131428765, 2131361837, mode,
                new PicModeClickListener(this, mode, context, listener));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.type = 1002;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so any Throwable is thrown as it is while callers see a
        // RuntimeException return type.
        throw (T) thrown;
    }
}
