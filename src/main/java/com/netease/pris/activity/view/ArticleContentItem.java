/*
 * Shows one article in a WebView inside a draggable content layer, with top and bottom panels for
 * pulling to the previous or next article. The touch methods take over a vertical drag only when
 * the page is already at its top or bottom and skip mode is on; on release, finishDrag reports the
 * result to the DragListener. The page calls back through custom "web:" URLs that the
 * WebViewClient catches: share, bonus, image click and related article. The view calls into the
 * page by loading "javascript:pris.*" URLs. Image loading is driven by scroll position:
 * parseImagePositions fills the position lists, and each downward scroll starts load tasks for
 * images in view and cancels loads that have left it.
 */
package com.netease.pris.activity.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.ad.document.AdItem;
import com.netease.framework.ThemeController;
import com.netease.image.ImageLoaderManager;
import com.netease.pris.ArticleCallbackListener;
import com.netease.pris.ProtocolManager;
import com.netease.pris.R;
import com.netease.pris.activity.view.WebViews.WebViewAdapter;
import com.netease.pris.activity.view.WebViews.WebViewFactory;
import com.netease.pris.ads.AdShareHelper;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.helper.ArticleShareHelper;
import com.netease.pris.offline.OfflineListener;
import com.netease.pris.protocol.ProtocolCallback;
import com.netease.pris.protocol.ProtocolMessage;
import com.netease.pris.util.NetworkType;
import com.netease.pris.util.NetworkUtil;
import com.netease.pris.util.ScreenUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.pris.util.UrlUtil;
import com.netease.util.EncodeUtil;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its listeners are registered with ProtocolManager while the view is attached to a window.
 * Detaching removes them and destroys the WebView, so webView is null from then on.
 */
public class ArticleContentItem extends FrameLayout {

    // WebView
    FrameLayout webContainer;
    WebViewAdapter webView;
    // Load Panel
    private View topPanel;
    private View bottomPanel;
    private View bottomPanelView;
    ImageView topImage;
    ImageView bottomImage;
    private TextView topLabel;
    private TextView bottomLabel;

    View contentLayer;
    private ImageView loadingImage;
    private ProgressBar loadProgress;
    RotateAnimation topRotateAnim;
    RotateAnimation bottomRotateAnim;
    /**
     * A pixel size read from a dimension resource. finishDrag compares the absolute drag offset
     * against it to decide whether to finish or cancel the drag.
     */
    final int dragThreshold;
    private Dialog shareDialog;
    private View shareDialogView;

    boolean dragActive;
    /**
     * Signed distance the content layer has been dragged. resetDrag and resetWebViewPosition set
     * it back to 0; finishDrag compares its absolute value with dragThreshold.
     */
    int dragOffset;
    private GestureDetector gestureDetector;
    int downX;
    int downY;
    private int lastY;
    /**
     * Passed unchanged to the DragListener callbacks. Both finishDrag and resetDrag set it back to
     * 0.
     */
    int dragState=0;
    float topRatio=0.45f;
    float bottomRatio=0.55f;
    boolean isScrollRestored = false;
    boolean isLoading = false;
    int selectedImageIndex = -1;
    boolean isMoved;
    DragListener dragListener;
    /**
     * Registered in onAttachedToWindow and removed in onDetachedFromWindow, together with
     * statusListener.
     */
    OfflineListener offlineListener = new ContentOfflineListener(this);
    Context context;
    Subscribe subscribe;
    Article article;
    String pageUrl;
    String staticName;
    boolean scrollPending;

    ArticleClientListener clientListener;
    /**
     * Filled by setRelatedArticles. findRelatedArticle searches it when the page reports a click
     * on a related article.
     */
    List<Article> relatedArticles = new LinkedList<Article>();

    public ArticleContentItem(Context context) {
        this(context, null);
    }

    public ArticleContentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        // The detector's listener receives this view and sees every event that the touch methods
        // pass to it.
        gestureDetector = new GestureDetector(new ContentGestureListener(this));
        // The image task lists and imagePositions are wrapped with Collections.synchronizedList.
        // visibleImagePositions is a plain list that only parseImagePositions and scrollToImage
        // use.
        pendingImageTasks = Collections.synchronizedList(new LinkedList<ImagePrefetchTask>());
        runningImageTasks = Collections.synchronizedList(new LinkedList<ImageLoadTask>());
        imagePositions = Collections.synchronizedList(new LinkedList<ImagePosition>());
        visibleImagePositions = new LinkedList<ImagePosition>();
        // dragThreshold is final, so it has to be set here in the constructor.
        dragThreshold=getResources().getDimensionPixelSize(R.dimen.loading_threshold);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews must run first: initWebSettings uses webView and bottomImage, which initViews
        // creates and looks up.
        initViews();
        initWebSettings();
    }

    private void initViews() {
        topPanel=findViewById(R.id.top_panel);
        bottomPanelView=findViewById(R.id.bottom_panel_layer);
        bottomPanel=findViewById(R.id.bottom_panel);

        topLabel = (TextView) topPanel.findViewById(R.id.drag_label);
        bottomLabel = (TextView) bottomPanelView.findViewById(R.id.drag_label);
        topLabel.setText(getResources().getString(R.string.drag_pre));
        bottomLabel.setText(getResources().getString(R.string.load_more));

        contentLayer = findViewById(R.id.content_layer);
        webContainer = (FrameLayout) findViewById(R.id.web_container);

        // On SDK 14 and above the WebView gets this view's context. Below that it gets the
        // application instance.
        if (WebViewFactory.isSDK14Above()) {
            webView = WebViewFactory.newWebView(context);
        } else {
            webView=WebViewFactory.newWebView(PrisApp.getInstance());
        }

        webView.setFontContext(context);
        webView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        webView.setBackgroundColor(ThemeController.getInstance(context).getColor(
                R.color.article_content_bg));
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webContainer.addView(webView);
        // The custom copy menu is installed only below SDK 16. isWebViewSelecting is also false
        // from SDK 16 on, so text selection does not block drag interception there.
        if (!WebViewFactory.isSDK16Above()) {
        webView.setOnCreateMenuListener(new WebViewAdapter.OnCreateMenuListener() {

            @Override
            public void onCreateMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo, boolean isTextSelected, String selectedText) {
                // Item id 100 is the one the click handler checks before it copies the selection.
                MenuItem copyItem = menu.add(0, 100, 0, R.string.menu_copy);

                copyItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == 100) {
                            webView.doCopySelection();
                            ToastUtils.showText(context, getResources().getString(R.string.copy_to_clipboard));
                        }
                        return true;
                    }
                });
            }
        });
        }

        // Every scroll is forwarded to clientListener as (old y, new y). Only a downward scroll,
        // where y grows, re-checks which images are in view.
        webView.setOnScrollChangedCallback(new WebViewAdapter.ScrollInterface() {
            @Override
            public void onSChanged(int x, int y, int oldx, int oldy) {
                if (clientListener != null) {
                    clientListener.onScroll(oldy, y);
                }
                if (oldy < y) {
                    updateImageVisibility(y);
                }
            }
        });

        loadingImage = (ImageView) findViewById(R.id.loading);
        loadProgress = (ProgressBar) findViewById(R.id.progress);
        topImage = (ImageView) topPanel.findViewById(R.id.arrow_indicator);
        bottomImage = (ImageView) bottomPanelView.findViewById(R.id.arrow_indicator);
    }

    private void initWebSettings() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(webViewClient);
        topRotateAnim= (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.top_rotate);
        bottomRotateAnim= (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.bottom_rotate);
        // The bottom arrow starts its rotate animation as soon as the settings are applied.
        bottomImage.startAnimation(bottomRotateAnim);
        WebViewAdapter.setSoftwareLayer(webView);
    }

    public boolean isWebViewSelecting() {
        return !WebViewFactory.isSDK16Above() && webView != null && webView.isSelecting();
    }

    /**
     * Returning true on a MOVE passes the rest of the gesture to onTouchEvent. Without skip mode,
     * events only feed the detector and the default interception applies, so no drag is ever taken
     * over.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!skipEnabled) {
            gestureDetector.onTouchEvent(ev);
            return super.onInterceptTouchEvent(ev);
        }
        // While text is being selected the WebView keeps every event, so selection drags are not
        // turned into page drags.
        if (isWebViewSelecting()) {
            return false;
        }
        gestureDetector.onTouchEvent(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.downX = (int) ev.getX();
                this.downY = (int) ev.getY();
                lastY = (int) ev.getY();
                isMoved = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener is told about every up or cancel, even when this view never
                // intercepted the gesture.
                if ( dragListener!=null)
                dragListener.onTouchUp(this);
                break;
            case MotionEvent.ACTION_MOVE:
                // While the WebView is hidden (for example during loading), every move is taken
                // over, so the panels can still be dragged.
                if(webView.getVisibility()!=VISIBLE){
                    lastY= (int) ev.getY();
                    return true;
                }
                // at the top of the page, a downward drag is taken over
                if(webContainer.getVisibility()!=VISIBLE||webView.getScrollY()==0){
                    // Example: with scrollY 0 and lastY 300, a move to y 320 gives +20, so the
                    // downward drag is intercepted.
                    if((int) ev.getY()-lastY>0){
                        lastY= (int) ev.getY();
                        return true;
                    }
                }
                // at the bottom of the page, an upward drag is taken over
                if(webContainer.getVisibility()!=VISIBLE||isWebViewAtBottom()){
                    if((int) ev.getY()-lastY<0){
                        lastY= (int) ev.getY();
                        return true;
                    }
                }
                // lastY is updated on every move that is not intercepted, so each check compares
                // only against the previous event.
                lastY= (int) ev.getY();
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!skipEnabled) {
            gestureDetector.onTouchEvent(event);
            return super.onTouchEvent(event);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishDrag();
                break;
            case MotionEvent.ACTION_MOVE:
                lastY= (int) event.getY();
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }


    /**
     * With a threshold of 100, an offset of -150 finishes the drag and an offset of 80 cancels it.
     * On finish the content layer stays where it was dragged and dragOffset keeps its value, so
     * the listener is responsible for moving on. On cancel, resetDrag snaps the layer back.
     */
    public void finishDrag() {
        if (Math.abs(dragOffset) > dragThreshold) {
            if (dragListener != null) {
                dragListener.onDragFinished(this, dragState);
            }
            dragActive = false;
            dragState = 0;
            scrollPending = false;
            return;
        } else {
            if (dragListener!=null) {
                dragListener.onDragCancelled(this, dragState);
            }
        }
        resetDrag();
    }

    /**
     * Shifts the layer so that its top ends at minus its top padding. Example: top 40 and padding
     * 60 give a shift of -100 and a new top of -60.
     */
    public void resetDrag() {
        dragActive=false;
        int padding=contentLayer.getPaddingTop();
        int top=contentLayer.getTop();
        int offset=top+padding;
        contentLayer.offsetTopAndBottom(-offset);
        postInvalidate();

        dragOffset = 0;
        dragState = 0;
        scrollPending = false;
    }

    public boolean isWebViewAtBottom() {
        // Content height in screen pixels, i.e. CSS content height times the zoom scale.
        int wh = (int) (webView.getContentHeight() * webView.getScale());
        int height = webView.getHeight();
        int visibleBottom = webView.getScrollY() + height;
        // True when the content end lies between the visible bottom and one scaled pixel below it,
        // or when the page is shorter than the view and not scrolled. Example: contentHeight 1000
        // at scale 1.5 gives 1500; with height 800 and scrollY 700, visibleBottom is 1500, so this
        // returns true.
        return wh <= visibleBottom + webView.getScale() && wh >= visibleBottom || (webView.getScrollY() == 0 && wh < height);
    }

    /**
     * Unlike resetDrag, the top padding is not added here: the layer's top ends at exactly 0. The
     * loading state is shown afterwards.
     */
    public void resetWebViewPosition() {
        int top=contentLayer.getTop();
        contentLayer.offsetTopAndBottom(-top);
        postInvalidate();

        dragOffset = 0;
        showLoading();
    }

    /**
     * Moves the layer up by the bottom panel's current height, which is 0 if the panel has not
     * been laid out yet.
     */
    public void hideBottomPanel(){
        int height=bottomPanel.getHeight();
        contentLayer.offsetTopAndBottom(-height);
        postInvalidate();
    }

    public WebViewAdapter getWebView() {
        return webView;
    }

    public void setDragUpListener(DragListener listener) {
        this.dragListener = listener;
    }

    public void setStaticName(String staticName) {
        this.staticName = staticName;
    }

    public void showWebView() {
        if (webContainer != null) {
            webContainer.setVisibility(View.VISIBLE);
        }
        if (loadingImage != null) {
            loadingImage.setVisibility(View.GONE);
        }
        if (loadProgress != null) {
            loadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the bonus state, so later status changes for earlier bonus requests no longer hide
     * the progress bar.
     */
    public void showLoading() {
        bonusIds.clear();
        bonusUrl = null;
        webContainer.setVisibility(View.GONE);
        loadingImage.setVisibility(View.VISIBLE);
        loadProgress.setVisibility(View.VISIBLE);
    }

    public void hideLoadProgress() {
        loadProgress.setVisibility(View.GONE);
    }
    public void showLoadProgress() {
        loadProgress.setVisibility(View.VISIBLE);
    }

    /**
     * bottomPanelView and bottomPanel are always switched as a pair: one visible, the other gone.
     */
    public void hideBottomLabel() {
        if(bottomPanelView.getVisibility()!=GONE){
            bottomPanelView.setVisibility(GONE);
            bottomPanel.setVisibility(VISIBLE);
        }
    }
    public void showBottomLabel() {
        if(bottomPanelView.getVisibility()!=VISIBLE){
            bottomPanelView.setVisibility(VISIBLE);
            bottomPanel.setVisibility(GONE);
        }
    }

    /**
     * A null title means there is no neighbour in that direction, so the label says first or last
     * article instead of the drag hint.
     */
    public void setTitles(String preTitle, String nextTitle) {
        if (preTitle == null) {
            topLabel.setText(getResources().getString(R.string.first_article));
        } else {
            topLabel.setText(getResources().getString(R.string.drag_pre));
        }
        if (nextTitle == null) {
            bottomLabel.setText(getResources().getString(R.string.last_article));
        } else {
            bottomLabel.setText(getResources().getString(R.string.load_more));
        }
    }

    /**
     * Off Wi-Fi, pending and running image loads are cancelled and an empty network string is
     * sent. NOPIC takes priority over SMARTPIC; otherwise BIGPIC is sent. Example: smart mode on
     * Wi-Fi calls pris.changePicMode("SMARTPIC","wifi").
     */
    public void changePicMode(boolean isNoPic, boolean isSmartPic) {
        String netMsg="wifi";
        if (NetworkType.EWirelessWIFI != NetworkUtil.getNetworkType(context)) {
            cancelImageTasks();
            netMsg="";
        }
        if (webView != null) {
            String str = "BIGPIC";
            if (isNoPic) {
                str = "NOPIC";
            } else if (isSmartPic){
                str = "SMARTPIC";
            }
            webView.loadUrl("javascript:pris.changePicMode(\""+str+"\",\""+netMsg+"\")");
        }
    }

    private void bindEmpty(){
    }

    /**
     * The stored article is what onPageFinished reports to clientListener. The two callbacks are
     * kept in firstCallback and secondCallback.
     */
    public void bindArticle(Subscribe subscribe,Article article,
            ProtocolCallback dianbo, ProtocolCallback dingyue) {
        this.subscribe=subscribe;
        this.article=article;
        this.firstCallback=dianbo;
        this.secondCallback=dingyue;
        bindEmpty();
    }

    /**
     * Copies the WebView's current text selection through the adapter.
     */
    final void copySelectionA() {
        webView.doCopySelection();
    }
    final void copySelectionB() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        webView.doCopySelection();
        webView.doCopyRunnable(runnable);
    }
    final void copySelectionC() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        webView.doCopySelection();
        webView.doCopyRunnable(runnable);
    }
    final void copySelectionD() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        webView.doCopySelection();
        webView.doCopyRunnable(runnable);
    }

    private void showProtocolToast(String message) {
        // A toast is shown only when extraction with argument 4 returns a non-null message.
        message = ProtocolMessage.extract(message, 4);
        if (message != null) {
            ToastUtils.showText(context, message);
        }
    }

    final void showProtocolMessage(String message) {
        // Same as showProtocolToast, but extracts with argument 2.
        message = ProtocolMessage.extract(message, 2);
        if (message != null) {
            ToastUtils.showText(context, message);
        }
    }
    
    final void copySelectionE() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        webView.doCopySelection();
        webView.doCopyRunnable(runnable);
    }

    /**
     * Cancels image work, then removes the same listener objects onAttachedToWindow added, then
     * destroys the WebView. After this, webView is null, and only methods that check for null can
     * still be called safely.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelImageTasks();
        ProtocolManager.getInstance().removeArticleListener(statusListener);
        ProtocolManager.getInstance().removeOfflineListener(offlineListener);
        if (webViewClient != null) {
            webViewClient = null;
        }
        if (dragListener!=null) {
            dragListener=null;
        }
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        if (clientListener != null) {
            clientListener = null;
        }
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ProtocolManager.getInstance().addArticleListener(statusListener);
        ProtocolManager.getInstance().addOfflineListener(offlineListener);
    }

    public void setClientListener(ArticleClientListener listener) {
        this.clientListener = listener;
    }

    /**
     * Reports the bound article to clientListener each time a page finishes loading.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (clientListener != null) {
                clientListener.onFinished(article);
            }
        }

        // Returning true stops the WebView from navigating to these "web:" URLs. Any other URL
        // falls through to the default handling.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null) {
                if (url.startsWith("web:share://")) {
                    showShareDialog();
                    return true;
                }

                //刷新
                if(url.startsWith("web:refresh")){
                    // The refresh URL is consumed without any navigation or other action.
                    return true;
                }

                if(url.startsWith("web:getbonus")){
                    // Both forms share the "web:getbonus" prefix, so the more specific click form
                    // is checked first. It only stores the URL; any other getbonus URL then
                    // requests the bonus using the stored one.
                    if (url.startsWith("web:getbonusclick:")) {
                        bonusUrl = url;
                    } else {
                        getBonus();
                    }
                    return true;
                }

                //添付図片
                if(url.startsWith("web:image")){
                    String imageUrl=null;
                    // Example: "web:image..a.jpg" yields "a.jpg". A URL no longer than the prefix
                    // yields null, and the click is consumed without being reported.
                    if(url.length()>"web:image..".length()){

                        imageUrl=url.substring("web:image..".length());

                    }
                    if(imageUrl!=null&&imageUrl.length()>0&&clientListener!=null)
                        clientListener.onClickImage(imageUrl);
                    return true;
                }

                //関連記事
                if(url.startsWith("web:relatedarticle:")){
                        // The remainder is URL-encoded JSON. findRelatedArticle decodes it and
                        // matches on its "id"; if nothing matches, a toast is shown.
                        String str=url.substring("web:relatedarticle:".length());
                        final Article relatedArticle=findRelatedArticle(str);
                        if(relatedArticle!=null){
                            if (clientListener != null) {
                                clientListener.onClickRelatedArticle(relatedArticle);
                            }
                        }else{
                            ToastUtils.showText(context, getResources().getString(R.string.cannot_open));
                        }
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

    };

    /**
     * Returns the text after the first "sourceid=" found at or after start; if there is none,
     * indexOf gives -1 and the whole tail from start is returned. Example: with start 18,
     * "web:getbonusclick:abc&sourceid=42" gives "42" and "web:getbonusclick:77" gives "77".
     * Anything after the id is kept, so "sourceid=42&x=1" gives "42&x=1".
     */
    static String extractSourceId(String url, int start) {
        final String sourceIdHead = "sourceid=";
        int pos = url.indexOf(sourceIdHead, start);
        String res = null;
        if (pos < start) {
            res = url.substring(start);
        } else {
            res = url.substring(pos + sourceIdHead.length());
        }
        return res;
    }
    /**
     * Does nothing until a click URL has been stored. Each request's task id is recorded so that
     * statusListener can hide the progress bar when that task reports.
     */
    public void getBonus() {
        if (bonusUrl != null) {
            // The 17-character prefix plus 1 skips the colon that follows it.
            int offset = "web:getbonusclick".length() + 1;
            String sourceId = extractSourceId(bonusUrl, offset);
            if (sourceId != null) {
                showLoadProgress();
                int taskId = ProtocolManager.getInstance().requestBonus(sourceId);
                bonusIds.add(Integer.valueOf(taskId));
            }
        }
    }

    /**
     * Task ids of bonus requests still waiting for a status. showLoading clears it.
     */
    LinkedList<Integer> bonusIds=new LinkedList<Integer>();

    /**
     * Any status for a tracked id, success or not, removes that id and hides the progress bar. Ids
     * this view did not request are ignored.
     */
    ArticleCallbackListener statusListener = new ArticleCallbackListener() {
        @Override
        public void onStatusChanged(int taskId, int status) {
            if (bonusIds != null && bonusIds.contains(Integer.valueOf(taskId))) {
                bonusIds.remove(Integer.valueOf(taskId));
                hideLoadProgress();
            }
        }
    };

    List<ImagePrefetchTask> pendingImageTasks;
    List<ImageLoadTask> runningImageTasks;
    private final String imageTag="img";
    /**
     * Loops over a copy of each list, cancelling with interruption and releasing each task, then
     * clears the shared list.
     */
    public void cancelImageTasks() {
        if (pendingImageTasks != null && pendingImageTasks.size() > 0) {
            List<ImagePrefetchTask> pendingcCopy = new LinkedList<ImagePrefetchTask>(pendingImageTasks);
            for (ImagePrefetchTask task : pendingcCopy) {
                task.cancel(true);
                task.release();
            }
            pendingImageTasks.clear();
        }
        if (runningImageTasks != null && runningImageTasks.size() > 0) {
            List<ImageLoadTask> runningCopy = new LinkedList<ImageLoadTask>(runningImageTasks);
            for (ImageLoadTask task : runningCopy) {
                task.cancel(true);
                task.release();
            }
            runningImageTasks.clear();
        }
    }

    /**
     * Destroys and replaces the WebView, always using the application instance as context, then
     * reapplies its settings, client, scroll callback and, below SDK 16, the copy menu. Image
     * tasks are cancelled first.
     */
    public void recreateWebView() {
        cancelImageTasks();
        webContainer.removeView(webView);
        webView.setVisibility(View.GONE);
        webView.removeAllViews();
        webView.destroy();
        webView = WebViewFactory.newWebView(PrisApp.getInstance());
        
        webView.setFontContext(context);
        webView.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        // This background uses R.color.bg, whereas initViews uses R.color.article_content_bg.
        webView.setBackgroundColor(ThemeController.getInstance(context).getColor(R.color.bg));
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webContainer.addView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(webViewClient);
        webView.setOnScrollChangedCallback(new WebViewAdapter.ScrollInterface() {
            @Override
            public void onSChanged(int x, int y, int oldx, int oldy) {
                if (clientListener != null) {
                    clientListener.onScroll(oldy, y);
                }
                if (oldy < y) {
                    updateImageVisibility(y);
                }
            }
        });
        if (!WebViewFactory.isSDK16Above()) {
            webView.setOnCreateMenuListener(new WebViewAdapter.OnCreateMenuListener() {

                @Override
                public void onCreateMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo,
                        boolean isTextSelected, String selectedText) {
                    MenuItem copyItem = menu.add(0, 100, 0, R.string.menu_copy);

                    copyItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == 100) {
                                webView.doCopySelection();
                                ToastUtils.showText(context, getResources().getString(R.string.copy_to_clipboard));
                            }
                            return true;
                        }
                    });
                }
            });
        }
    }

    /**
     * Turns on the drag takeover in both touch methods; false leaves touch handling to the default
     * behaviour and the gesture detector.
     */
    public void setSkip(boolean skip) {
        this.skipEnabled=skip;
    }

    /**
     * The scroll is posted so it runs after pending layout. The target is limited so the view does
     * not scroll past the content end. Example: content 2000, container 800 and y 1500 leave only
     * 500 below, so it scrolls to 1200. Content shorter than the container scrolls to 0.
     */
    public void postScrollTo(final int x, final int y) {
        if (webView != null) {
            post(new Runnable() {
                @Override
                public void run() {
                  int  wh = (int) (webView.getContentHeight() * webView.getScale());
                  int  bh = webContainer.getMeasuredHeight();
                    if (wh - y < bh) {
                        webView.scrollTo(x,wh-bh>0?wh-bh:0);
                    }else{
                        webView.scrollTo(x,y);
                    }
                }
            });
        }
    }

    /**
     * False by default, so drags are not taken over until setSkip(true) is called.
     */
    boolean skipEnabled;
    /**
     * While set, showAdTitle does nothing and shareAd shares it. clearAd sets it back to null.
     */
    AdItem adItem;
    boolean hasAd;
    /**
     * Images not yet handed to a load task. updateImageVisibility removes them when it starts a
     * load and adds them back when a load is cancelled.
     */
    List<ImagePosition> imagePositions;
    String bonusUrl;
    /**
     * Entries whose id does not start with "img". scrollToImage indexes into this list.
     */
    private List<ImagePosition> visibleImagePositions;
    String shareImageUrl;
    ProtocolCallback firstCallback;
    private ProtocolCallback secondCallback;

    public void showAdTitle(final boolean show) {
        // Nothing is sent while an ad item is present or after the WebView has been destroyed.
        if (adItem != null || webView == null) {
            return;
        }
        post(new Runnable() {

            @Override
            public void run() {
                webView.loadUrl("javascript:pris.showTitle(\"" + (show ? "true" : "false") + "\")");
            }
        });
    }

    private List<Article> getRelatedArticles() {
        return relatedArticles;
    }

    /**
     * The stored list is replaced only when a non-empty list is given; otherwise the previous
     * related articles stay. Each string is encoded, or sent as "" when empty. The page receives
     * four single-quoted arguments, and when there are no related articles the first one is the
     * text "null".
     */
    public void setRelatedArticles(List<ATOMEntry> relatedArticleList, String regsbl, String copyritm, String secretcod) {
        if(relatedArticleList!=null&&relatedArticleList.size()>0){
            relatedArticles.clear();
            for(ATOMEntry mArticle:relatedArticleList){
                relatedArticles.add(new Article(mArticle));
            }
        }
        final String parseregsbl = TextUtils.isEmpty(regsbl) ? "" : EncodeUtil.encode(regsbl);
        final String parsecopyritm = TextUtils.isEmpty(copyritm) ? "" : EncodeUtil.encode(copyritm);
        final String parsesecretcod = TextUtils.isEmpty(secretcod) ? "" : EncodeUtil.encode(secretcod);
          post(new Runnable() {

                @Override
                public void run() {

                    webView.loadUrl("javascript:pris.bindPageEnd('" +
                            getRelatedArticlesJson() + "','" +
                            parseregsbl + "','" +
                            parsecopyritm + "','" +
                            parsesecretcod + "')");
                }
            });
    }

    /**
     * Builds an array of {"id","name"} objects and returns it encoded, or null when there are no
     * related articles. A JSONException leaves that object partly filled, but it is still added.
     */
    private String getRelatedArticlesJson() {
        JSONArray array=null;
        List<Article> mRelatedArticles = getRelatedArticles();
        if(mRelatedArticles!=null&&mRelatedArticles.size()>0){
            array=new JSONArray();
            for(Article mArticle:mRelatedArticles){
                JSONObject mObject=new JSONObject();
                try {
                    mObject.put("id", mArticle.getId());
                    mObject.put("name", mArticle.getName());
                } catch (JSONException e) {
                }
                array.put(mObject);
            }
            return EncodeUtil.encode(array.toString());
        }
        return null;
    }

    /**
     * Example: "%7B%22id%22%3A%2212%22%7D" decodes to {"id":"12"}, which matches the article whose
     * getId() equals "12". Malformed JSON or no match gives null; a missing id becomes "" through
     * optString.
     */
    final Article findRelatedArticle(String relatearticle) {
        relatearticle=URLDecoder.decode(relatearticle);
        try {
            String articleId=new JSONObject(relatearticle).optString("id");
            List<Article> mRelatedArticles = getRelatedArticles();
            if(mRelatedArticles!=null){
            for(Article mArticle:mRelatedArticles){
                if(mArticle.getId().equals(articleId)){
                    return mArticle;
                }
            }
            }
        } catch (JSONException e) {
        }
                return null;
    }

    /**
     * The view and the dialog are built once and reused on every call. The dialog cannot be
     * cancelled with the back key, and the title feature is requested before the first show.
     */
    final void showShareDialog() {
        if (shareDialogView == null) {
            shareDialogView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.common_dialog, null);
        }
        String message = getResources().getString(R.string.share_now);
        if (shareDialog == null) {
            shareDialog = new AlertDialog.Builder(context).setView(shareDialogView).setMessage(message)
                    .setPositiveButton(R.string.transport_run_in_background, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            shareDialog.setCancelable(false);
        }
        shareDialog.show();
    }

    final void dismissShareDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            // Resetting the progress to 0 also hides the bar for the next time the dialog is
            // shown.
            setProgressBar(0);
            shareDialog.dismiss();
        }

    }

    /**
     * A progress of 0 or less makes the bar INVISIBLE, so it keeps its layout space; the value is
     * applied in either case.
     */
    final void setProgressBar(int progress) {
        if (shareDialogView != null) {
            ProgressBar progressBar = (ProgressBar) shareDialogView.findViewById(R.id.loading_progress);
            if (progress > 0) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);

            }
            progressBar.setProgress(progress);
        }
    }

    /**
     * Shares the ad and then its main title; does nothing without an ad item.
     */
    public void shareAd() {
        if (adItem != null) {
            AdShareHelper.shareAd(adItem);
            ArticleShareHelper.shareTitle(adItem.getMainTitle(), false);
        }
    }

    public void clearAd() {
        adItem = null;
    }

    /**
     * Both lists are cleared first, so a missing, empty or malformed "imagePositions" parameter
     * leaves them empty. Each array element carries id, src, ss, ls, p, q and a "pos" array.
     * Example: pos [10,400,300,200] gives left 10, top 400, width 300 and height 200; shorter
     * arrays leave the remaining fields at their defaults.
     */
    public void parseImagePositions(String url) {
        if (imagePositions == null || visibleImagePositions == null) {
            return;
        }
        imagePositions.clear();
        visibleImagePositions.clear();
        Map<?, ?> params = UrlUtil.parseParams(url);
        String imagePositionString = (String) params.get("imagePositions");
        if (TextUtils.isEmpty(imagePositionString)) {
            return;
        }
        JSONArray positionsArray = null;
        try {
            positionsArray = new JSONArray(imagePositionString);
        } catch (JSONException e) {
        }
        if (positionsArray == null) {
            return;
        }
        int len = positionsArray.length();
        if (len <= 0) {
            return;
        }
        for (int i = 0; i < len; i++) {
            JSONObject positionObject = positionsArray.optJSONObject(i);
            ImagePosition iPosition = new ImagePosition(this);
            iPosition.id = positionObject.optString("id");
            iPosition.src = positionObject.optString("src");
            iPosition.ss = positionObject.optInt("ss");
            iPosition.ls = positionObject.optInt("ls");
            iPosition.p = positionObject.optInt("p");
            iPosition.q = positionObject.optInt("q");
            // index records the element's place in the full array, including entries that do not
            // enter visibleImagePositions.
            iPosition.index = i;
            JSONArray positionArray = positionObject.optJSONArray("pos");
            int arraylen = positionArray.length();
            if (arraylen > 0) {
                iPosition.left = positionArray.optInt(0);
            }
            if (arraylen > 1) {
                iPosition.top = positionArray.optInt(1);
            }
            if (arraylen > 2) {
                iPosition.width = positionArray.optInt(2);
            }
            if (arraylen > 3) {
                iPosition.height = positionArray.optInt(3);
            }
            if (!iPosition.id.startsWith(imageTag)) {
                visibleImagePositions.add(iPosition);
            }
            imagePositions.add(iPosition);
        }
    }

    /**
     * Scroll y is in screen pixels; dividing by the scale gives page coordinates, the same units
     * as the stored positions. Example: y 900, height 600 and scale 1.5 give a range of 600 to
     * 1000.
     */
    private void updateImageVisibility(int y) {
        if (webView == null || imagePositions == null || imagePositions.size() <= 0) {
            return;
        }
        int top = (int) (y / webView.getScale());
        int bottom = (int) ((y + webView.getHeight()) / webView.getScale());
        // Iterates a copy of the running tasks. A loader task is cancelled only for images lying
        // wholly above or below the range, and those images return to imagePositions so a later
        // scroll can load them again.
        LinkedList<ImageLoadTask> recycleTaskCopy = new LinkedList<ImageLoadTask>(runningImageTasks);
        Iterator<ImageLoadTask> runningIterator = recycleTaskCopy.iterator();
        // cancel running loads whose images have left the visible range
        while (runningIterator.hasNext()) {
            ImageLoadTask task = runningIterator.next();
            for (Map.Entry<Integer, ImagePosition> entry : task.getImagePositions().entrySet()) {
                Integer webListenerId = entry.getKey();
                ImagePosition iPosition = entry.getValue();
                int iTop = iPosition.top;
                int iBottom = iPosition.top + iPosition.height;
                if ((iTop > bottom || iBottom < top)) {
                    ImageLoaderManager.getInstance().cancelTask(webListenerId.intValue());
                    if (!imagePositions.contains(iPosition)) {
                        imagePositions.add(iPosition);
                    }
                }
            }
        }
        List<ImagePosition> visibleList = new LinkedList<ImagePosition>();
        Iterator<ImagePosition> iterator = imagePositions.iterator();
        while (iterator.hasNext()) {
            ImagePosition position = iterator.next();
            int imagetop = position.top;
            int imagebottm = position.top + position.height;
            // An image counts as visible when its top or bottom edge falls in the range, or when
            // it spans the whole range. Example: with range 600 to 1000, an image at top 950 with
            // height 200 qualifies by its top edge, and one at top 500 with height 700 qualifies
            // by spanning.
            if ((imagetop >= top && imagetop <= bottom) || (imagebottm >= top && imagebottm <= bottom)) {
                visibleList.add(position);
            } else if (imagetop <= top && imagebottm >= bottom) {
                visibleList.add(position);
            }
        }
        if (visibleList.size() > 0) {
            ImageLoadTask task = new ImageLoadTask(this, visibleList);
            runningImageTasks.add(task);
            task.execute(true);
            // Images handed to a task are dropped from imagePositions, so each one is loaded only
            // once. They come back when their load is cancelled or parseImagePositions runs again.
            imagePositions.removeAll(visibleList);
        }
    }

    /**
     * Centres the image in the container. The container's pixel height is divided by the screen
     * density to get page units, and the result is scaled back to pixels. Example: 1600 px at
     * density 2 gives 800; an image at top 1000 with height 200 gives 1000 - 300 = 700, and at
     * scale 1.5 the scroll goes to 1050. A negative target does not scroll at all.
     */
    public void scrollToImage(int imageIndex) {
        if (imageIndex > -1 && imageIndex < visibleImagePositions.size()) {
            int webContentHeight = webContainer.getHeight();
            ImagePosition imagePosition = visibleImagePositions.get(imageIndex);
            int imageHeight = imagePosition.height;
            // centre the image vertically in the container
            int realTop = (int) ((imagePosition.top - (webContentHeight / ScreenUtil.getDensity(context) - imageHeight) / 2.0F)
                    * webView.getScale());
            if (realTop >= 0) {
                webView.scrollTo(0, realTop);
            }
        }
    }

    /**
     * Callers can read this value and then reset it with clearShareImageUrl.
     */
    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public void clearShareImageUrl() {
        shareImageUrl = null;
    }

}
