/*
 * Shows an article's images full screen, one per page in a ViewPager, and moves to the
 * neighbouring article of the same subscription when the user swipes or presses a volume key past
 * the first or last image. onCreate reads the subscription, article row and start page from the
 * saved state or the launching intent. A background thread then queues a batch-article request
 * through ArticleManager. The DataListener accepts only callbacks whose task id is in
 * pendingTaskIds, stores the document and posts message 6, and the handler then builds the pager
 * through setupImagesFromArticle and setupPager. Saving, wallpaper and most sharing actions read
 * the file cached for the current page through getLocalImagePath. onDestroy cancels the requests
 * and releases the listener, handler, cursor and share popup.
 */
package com.netease.imageex;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.Log.Log;
import com.netease.activity.util.ToastUtils;
import com.netease.cache.ImageFile;
import com.netease.common.util.AppContextHolder;
import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.framework.BitmapParcelable;
import com.netease.framework.SkinManager;
import com.netease.image.ImageUtilities;
import com.netease.image.ImageManager;
import com.netease.image.video.ImageList;
import com.netease.image.video.LocalImage;
import com.netease.image.video.NTImage;
import com.netease.image.video.RemoteImage;
import com.netease.image.video.UriImageList;
import com.netease.pris.ArticleManager;
import com.netease.pris.DataListener;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.PRISActivityWBSetting;
import com.netease.pris.activity.PRISForwardActivity;
import com.netease.pris.activity.dialog.ListDialogHelper;
import com.netease.pris.activity.view.ShareListsMenu;
import com.netease.pris.apshare.APShareUtil;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.AtomImage;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.ATOMLink;
import com.netease.pris.atom.LoadOptions;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.data.LoadDataManager;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.provider.ProviderConstants;
import com.netease.pris.social.SocialShareHelper;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.DisplayUtils;
import com.netease.pris.util.DisplayUtils2;
import com.netease.pris.util.PreferenceUtils;
import com.netease.pris.util.ShareUtils;
import com.netease.pris.util.Util;
import com.netease.pris.util.UrlUtils;
import com.netease.pris.wxapi.WXShareUtil;
import com.netease.pris.yxapi.YXShareUtil;
import com.netease.service.account.AccountManager;
import com.netease.util.file.FileCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Acts as its own click listener: initViews registers this activity on the zoom, caption, save and
 * more buttons, and onClick dispatches on the view id.
 */
public class ImageViewScanActivity extends FragmentActivity implements View.OnClickListener{
    /**
     * Duration in milliseconds of the fade-in and fade-out animations that initViews builds for
     * the controls.
     */
    public static int animDuration = 200;
    public static int pageDelay = 1000;
    private final String tag = ImageViewScanActivity.class.getSimpleName();
    /**
     * Written by the pager's touch listener when a finger lifts: true when the finger ended to the
     * right of where it started moving, so toward earlier images. onPageScrollStateChanged reads
     * it.
     */
    boolean lastSwipeForward = false;
    /**
     * Filled from DisplayUtils2.supportsMultiPoint in initViews; when true, the zoom buttons are
     * hidden and never get a click listener.
     */
    private boolean supportsMp = true;
    /**
     * Whether captions are wanted. It is read from the "show_text_value" preference, flipped by
     * toggleText and written back when Back is pressed.
     */
    private boolean showText = true;

    /**
     * Set by showNextImage (true) and showPreviousImage (false). When the next article's pager is
     * built, it decides whether paging starts on the first image or the last.
     */
    private boolean forwardNavigation = true;
    /**
     * Cleared by onArticle and onArticleError. While it is true, showNextImage and
     * showPreviousImage return at once.
     */
    private boolean loadingNext = false;
	/**
	 * True from the moment showNextImage queues a load-more request until onLoadMore or
	 * onLoadMoreError answers, so a second request can't be queued on top of the first.
	 */
	private boolean loadingMore = false;	
    /**
     * Id of the most recent request queued by loadArticleTask or the note-saving call; each id is
     * also appended to pendingTaskIds.
     */
    private int pendingTaskId;
    private Context context;
    /**
     * Row of articleCursor that holds the article on screen; showNextImage, showPreviousImage and
     * onArticleResult move it by one.
     */
    private int articleIndex;
    /**
     * loadMoreUrl comes from the "extra_path" extra and is used to request more rows at the end of
     * the cursor; nextPageUrl tracks the feed's next-page link and is what onSaveInstanceState
     * stores.
     */
    private String loadMoreUrl, nextPageUrl;
    /**
     * Latest document accepted by onArticle. Its first entry supplies the images, the channel name
     * for share text and the source for the note-saving task.
     */
    private PRISDocument loadResult;
    /**
     * Rows of the subscription queried by the load thread; it stays null when an Article object
     * came in directly.
     */
    private Cursor articleCursor;
    private Thread loadThread;
    /**
     * Start page for the article being loaded. The load thread or a navigation call writes it, and
     * the handler reads it when message 6 arrives.
     */
    private int initialPosition;
    /**
     * Starts at 256 and is then replaced by the subscription's status; only status 512 allows
     * moving between articles.
     */
    private int entryStatus;
    private Subscribe subsource;

    /**
     * The caption toggle keeps the id of the icon it shows as its view tag; hideTextIcon is
     * displayed while captions are visible and showTextIcon while they are hidden.
     */
    private final int hideTextIcon = R.drawable.image_view_hide_text,
            showTextIcon = R.drawable.image_view_show_text;
    private Animation fadeInAnim = null, fadeOutAnim = null;
    private Animation.AnimationListener animListener = null;
    /**
     * Set while a control fade runs and by onTapFinish. While it is set, toggleText ignores
     * presses.
     */
    private boolean animating = false;
    /**
     * Ids of requests this activity still waits for. Each DataListener callback checks membership
     * first and removes the id once handled, so callbacks for other requests are ignored.
     */
    private LinkedList<Integer> pendingTaskIds;
    /**
     * Read from PRISActivitySetting in onCreate; when true, the volume keys turn pages instead of
     * changing the volume.
     */
    private boolean volumeKeyPaging = false;

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate.
     */
    private final String articleIndexKey = "article_index",
            imagePositionKey = "image_position",
            loadMoreUrlKey = "load_more_url",
            subsourceInfoKey = "subsource_info";
    /**
     * Images of the current article, replaced in setupPager each time a new article is shown; null
     * until the first article arrives.
     */
    private ImageList imageList;
    private PagerAdapter pagerAdapter;
    public ViewPagerFixed viewPager;
    private View controlsView;
    private ProgressBar progressBar;
    private ImageView zoomInButton, zoomOutButton, textToggleButton, saveButton;
    private View textPanel;
    private TextView textView;
    /**
     * Dimming view that showPopupTitle adds to the window's root and that the popup's dismiss
     * listener removes again.
     */
    View overlayView;
    private TextView pageIndicator;
    /**
     * Set from the "extra_is_forlocal" extra; when true, onCreate skips the network load, and
     * forwardImage shares localBitmap instead of a remote image.
     */
    private boolean isForLocal;
    private String localImagePath;
    private Bitmap localBitmap;

    /**
     * Index of the page on screen, set in updatePageIndex and used by the key handlers, sharing,
     * saving and edge detection.
     */
    private int currentPage;
    private ImageView moreButton;
    private Article currentArticle;
    ShareListsMenu sharePopup;
    /**
     * True when the article has more than one image after empty URLs are dropped; setupPager sets
     * it.
     */
    boolean hasMultipleImages = false;
    /**
     * Main-thread handler. Only message 6 has a case here; it builds the pager from loadResult
     * starting at initialPosition. Message 7, posted by onArticleError, matches no case.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Log.i("ImageViewScanActiivity", "msg.what is: " + msg.what);
            switch(msg.what) {
                case 6:
                    if(loadResult != null)
                    {
                        // Under status 512 the pager is built 400 ms later, reading loadResult and
                        // initialPosition when the runnable runs; under any other status it is
                        // built at once.
                        if(entryStatus == 512)
                        {
                            postDelayed(new Runnable() {
                                public void run() {
                                    setupImagesFromArticle(loadResult.entries.getFirst(), initialPosition);
                                }
                            }, 400);
                        }
                        else{
                            setupImagesFromArticle(loadResult.entries.getFirst(), initialPosition);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Holds an id from AccountManager.nextId(). It is passed as the last argument of
     * batchGetArticle, and onDestroy gives it to cancelRequests to drop outstanding article
     * requests.
     */
    public int imageQuality;
    /**
     * A fresh id from AccountManager.nextId() for each article set up; onDestroy cancels the image
     * transaction group with this id.
     */
    public int imageCacheKey;
    /**
     * Receives ArticleManager results. Apart from the progress bar in onArticleError, each
     * callback acts only when its task id is still pending.
     */
    DataListener dataListener = new DataListener() {
        @Override
        public void onLoadMore(int taskId, PRISDocument result, boolean incremental) {
            // A load-more result first goes through onArticleResult, which requeries the cursor
            // and opens the next row. The feed's next-page link is then kept only when it is
            // non-empty and differs from the page just requested; otherwise nextPageUrl stays
            // null. For example, if the result points again at the URL just used, nextPageUrl ends
            // up null.
            if (pendingTaskIds.contains(taskId)) {
                pendingTaskIds.remove(Integer.valueOf(taskId));
                onArticleResult(result);
                String currentNextPage = nextPageUrl;
                nextPageUrl = null;

                loadingMore = false;

                if (result.feedMetadata == null)
                    return;

                String nextPage = result.feedMetadata.getLinkHref(ATOMLink.ATOMLinkType.EPageNext);
                if (TextUtils.isEmpty(nextPage) || nextPage.equals(currentNextPage))
                    return;

                nextPageUrl = nextPage;
            }
        }

        @Override
        public void onArticle(int taskId, PRISDocument result) {
            // For a flow source, or when no subscription is known yet, subscribeInfo is rebuilt
            // from the first entry's source id and title; with no subscription, that object also
            // becomes subsource. The document is then stored and message 6 is posted, so the pager
            // is built from the handler rather than inside this callback.
            if (result == null || result.entries == null)
                return;
            if (pendingTaskIds.contains(taskId)) {
                if ((subsource==null || subsource.isFromFlow()) &&
                        result != null && result.entries != null && result.entries.size() > 0) {
	                ATOMEntry item = result.entries.getFirst();
                    if (item == null)
                        return;
                    if (subsource == null) {
                        subsource = new Subscribe(item.getSourceId(), item.getSourceTitle());
                        subscribeInfo = subsource;
                    } else {
                        subscribeInfo = new Subscribe(item.getSourceId(), item.getSourceTitle());
	                }
                }
                pendingTaskIds.remove(Integer.valueOf(taskId));
                loadResult = result;
                sendMessage(6, false, null);
                loadingNext = false;
            }
        }

        @Override
        public void onLike(int taskId, boolean success) {
            // Shows a toast for a like or unlike request; success and failure use different
            // strings.
            if (pendingTaskIds.contains(taskId)) {
                pendingTaskIds.remove(Integer.valueOf(taskId));
                if (success) {
                    ToastUtils.showToast(ImageViewScanActivity.this, R.string.image_liked);
                } else {
                    ToastUtils.showToast(ImageViewScanActivity.this, R.string.cancel_image_liked);
                }
            }
        }

        @Override
        public void onLoadMoreError(int taskId, int errorCode, String msg, boolean incremental) {
            // Clears loadingMore so that a later swipe past the last article can request more rows
            // again.
            if (pendingTaskIds.contains(taskId)) {
                pendingTaskIds.remove(Integer.valueOf(taskId));
	            loadingMore = false;
                DialogUtils.showErrorDialog(context, errorCode);
            }
        }

        @Override
        public void onArticleError(int taskId, int errorCode, String msg) {
            // The progress bar is hidden for any failed request. The error dialog and message 7
            // follow only when remove reports that the id was pending.
            Log.i("iMAGEVIEWSCANACTIVITY", "Onarticle! errorerrorCode: " + errorCode);
            progressBar.setVisibility(View.GONE);
            if (pendingTaskIds.remove(Integer.valueOf(taskId))) {
                DialogUtils.showErrorDialog(context, errorCode);
                sendMessage(7, false, null);
                loadingNext = false;
            }
        }

    };

    /**
     * Posted by onTapFinish. It is held as a field so that showLongPressDialog can remove it if it
     * hasn't run yet.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    /**
     * Posted by showLongPressDialog; showDialog(1) leads to onCreateDialog with id 1.
     */
    private Runnable showDialogRunnable = new Runnable() {
        @Override
        public void run() {
            showDialog(1);
        }
    };
	
	/**
	 * Subscription passed to the share helpers. It starts equal to subsource and may be replaced
	 * in onArticle by the source named in the returned entry.
	 */
	private Subscribe subscribeInfo;
	
    /**
     * The order matters here. initViews creates the controls that the callbacks touch, and
     * pendingTaskIds exists before the listener is registered so early callbacks can check it. A
     * saved bundle takes priority over the intent. Without a bundle, the intent must carry the
     * "action_ealbum" action, and a missing subscription ends the activity.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setDefaultKeyMode(android.app.Activity.DEFAULT_KEYS_SHORTCUT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.page_view_layout_single_view);
        context = this;
        volumeKeyPaging = PRISActivitySetting.isVolumeKeyPaging(context);
        ((FrameLayout) findViewById(android.R.id.content)).setBackgroundColor(Color.BLACK);
        viewPager = (ViewPagerFixed) findViewById(R.id.pager);
        initViews();
        pendingTaskIds = new LinkedList<Integer>();
        ArticleManager.getInstance().addListener(dataListener);
	    int startPosition = 0;
        entryStatus = 256;
        if (bundle != null) {
            Log.i(tag, "savedInstanceState != null");
            subsource = (Subscribe)bundle.getParcelable(subsourceInfoKey);
            articleIndex = bundle.getInt(articleIndexKey);
            loadMoreUrl = bundle.getString(loadMoreUrlKey);
	        startPosition = bundle.getInt(imagePositionKey);
            currentArticle = (Article) bundle.getParcelable("extra_article");
	        isForLocal = bundle.getBoolean("extra_is_forlocal", false);
	        localImagePath = bundle.getString("extra_loaclimage_path");
	        BitmapParcelable parcelable = bundle.getParcelable("extra_loaclbitmap");
			if (parcelable != null)
				localBitmap = parcelable.getBitmap();
            fromSource = bundle.getString("extra_from");
        } else {
            Intent intent = getIntent();
            fromSource = intent.getStringExtra("extra_from");
            if ("action_ealbum".equals(intent.getAction())) {
                subsource = (Subscribe)intent.getParcelableExtra("subsource_info");
                startPosition = intent.getIntExtra("extra_index", 0);
                articleIndex = intent.getIntExtra("extra_position", 0);
                loadMoreUrl = intent.getStringExtra("extra_path");
	            // The first load-more request and the saved next page both start from the
	            // launching path.
	            nextPageUrl = loadMoreUrl;
				isForLocal = intent.getBooleanExtra("extra_is_forlocal", false);
	            localImagePath = intent.getStringExtra("extra_loaclimage_path");
                currentArticle = (Article) intent.getParcelableExtra("extra_article");
				BitmapParcelable parcelable = intent.getParcelableExtra("extra_loaclbitmap");
				if (parcelable != null)
					localBitmap = parcelable.getBitmap();
            } else {
                Log.i(tag, "action error!");
                finish();
                return;
            }
        }

        if (subsource == null) {
            finish();
            return;
        }

	    // A negative start page is clamped to 0, so page 0 is the first one shown.
	    if (startPosition < 0)
		    startPosition = 0;
	    subscribeInfo = subsource;
        entryStatus = subsource.getEntryStatus_Format();
        imageQuality = AccountManager.nextId();
	    
	    // Copied into a final local because the anonymous Thread below captures it.
	    final int tmpStartPosition = startPosition;	    
	    // Queues request 900 for the article. It uses the Article object when one was passed;
	    // otherwise it queries the subscription's rows off the main thread and reads row
	    // articleIndex when that row exists. The answer arrives through onArticle, which posts
	    // message 6.
	    loadThread = new Thread() {
		    @Override
		    public void run() {
			    if(currentArticle != null) {
				    loadArticleTask(900, currentArticle, null, null);
				    initialPosition = tmpStartPosition;
			    } else {
				    articleCursor = LoadDataManager.queryArticles(AppContextHolder.getContext(), subsource);
				    if (articleCursor != null && articleIndex < articleCursor.getCount() && articleIndex >= 0)
					    loadArticleFromCursor(articleCursor, articleIndex, tmpStartPosition, true);
			    }
		    }
	    };
	    
        // Local images skip the load thread; onLocalLoad runs instead.
        if(isForLocal)
        {
            onLocalLoad();
        }
        else {
            loadThread.start();
        }
        sharePopup = new ShareListsMenu(this);
    }

    private void onLocalLoad()
    {

    }

    private void onStartIndex(int startIndex) {
	}

	/**
	 * The page index comes from the tag that updatePageIndex puts on pageIndicator, or 0 before
	 * any page has been shown. nextPageUrl is saved under the load-more key, so after a restore
	 * loadMoreUrl holds the pending next page. The bitmap is wrapped in BitmapParcelable so it can
	 * go into the bundle.
	 */
	protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("extra_article", currentArticle);
        outState.putInt(articleIndexKey, articleIndex);

        Integer tagPosition = (Integer) pageIndicator.getTag();
        outState.putInt(imagePositionKey, tagPosition != null ? tagPosition : 0);
        outState.putString(loadMoreUrlKey, nextPageUrl);
        outState.putParcelable(subsourceInfoKey, subsource);
	    outState.putBoolean("extra_is_forlocal", isForLocal);
	    outState.putString("extra_loaclimage_path", localImagePath);
	    if (localBitmap != null)
		    outState.putParcelable("extra_loaclbitmap", new BitmapParcelable(localBitmap));
    }

    /**
     * Requeries the cursor so that rows changed while the activity was paused are counted by the
     * paging bounds.
     */
    protected void onResume() {
        super.onResume();
        if (articleCursor != null) {
            articleCursor.requery();
        }
    }

    /**
     * Every route out of the viewer goes through here (swipe down, tap, failed start), so each one
     * plays the zoom_exit animation.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.zoom_exit);
    }

    /**
     * With volume paging on, Volume Up turns back one page, or opens the previous article from
     * page 0; Volume Down turns forward, or opens the next article from the last page. Both return
     * true so the volume doesn't change. For example, with 5 images on page 4, Volume Down calls
     * showNextImage. Back stores the caption and controls visibility in preferences and still
     * falls through to super, which closes the activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            if(volumeKeyPaging) {
                if(currentPage > 0)
                    viewPager.setCurrentItem(currentPage - 1, true);
                else
                    showPreviousImage();
                return true;
            }
        } else if(KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
            if(volumeKeyPaging && imageList != null) {
                if(currentPage < imageList.getCount() - 1)
                    viewPager.setCurrentItem(currentPage + 1, true);
                else
                    showNextImage();
                return true;
            }
        }
        else if (KeyEvent.KEYCODE_BACK == keyCode) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("show_text_value", showText);
            editor.putBoolean("show_controls_value", areControlsShown());
            PreferenceUtils.applyEditor(editor);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Consumes the matching key-up events while volume paging is on, so the system doesn't react
     * to them.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            if(volumeKeyPaging)
                return true;
        } else if(KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
            if(volumeKeyPaging)
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The gesture compares the y of ACTION_UP with the y saved at ACTION_DOWN against 100 dp
     * converted by Util.dpToPx. For example, a press at y 300 and a release at y 700 give a delta
     * of 400 px, and that closes the viewer when it exceeds the converted threshold. The event
     * still reaches the views either way.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        // a downward swipe of more than 100dp closes the viewer
        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
		        touchStartY = event.getY();
		        break;
	        case MotionEvent.ACTION_UP:
		        float delta = event.getY() - touchStartY;
		        if (delta > Util.dpToPx(this, 100.0f)) {
			        finish();
		        }
		        break;
	        default:
		        break;
        }
        return super.dispatchTouchEvent(event);
    }
	
	private float touchStartY;
    
    /**
     * When the index is outside the cursor, currentArticle keeps its old value and that article is
     * requested again. A negative startIndex becomes initialPosition 0; setupPager still jumps to
     * the last image when navigation is backward.
     */
    private void loadArticleFromCursor(Cursor cursor, int index, int startIndex, boolean isFirstload) {
        if (cursor != null && !cursor.isClosed() && index >= 0 && index < cursor.getCount()) {
            currentArticle = readArticle(cursor, index);
        }
        if (currentArticle != null) {
            loadArticleTask(900, currentArticle, null, null);
            if (startIndex >= 0)
                initialPosition = startIndex;
            else
                initialPosition = 0;
        }
    }

    /**
     * Removes every pending message and runnable (control fade-in, popup dismissal, finish,
     * dialog) so none runs after destroy. The null handler also makes onTapFinish and
     * showLongPressDialog return early.
     */
    private void releaseHandler() {
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Drops references held for the viewer's lifetime and releases the loaded document.
     */
    private void releaseResources() {
        if(pagerAdapter != null) {
            pagerAdapter = null;
        }
        if(progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
            progressBar = null;
        }
        if(loadResult != null) {
            loadResult.release();
            loadResult = null;
        }
        if(loadMoreUrl != null) {
            loadMoreUrl = null;
        }
        if(nextPageUrl != null) {
            nextPageUrl = null;
        }
        if(fadeOutAnim != null) {
            fadeOutAnim = null;
        }
        if(fadeInAnim != null) {
            fadeInAnim = null;
        }
        if(loadResult != null) {
            loadResult = null;
        }
    }

    /**
     * The listener is removed from ArticleManager before it is released so that no callback
     * reaches a released listener. Requests queued with imageQuality and image transactions
     * grouped under imageCacheKey are cancelled before the handler and views are let go.
     */
    protected void onDestroy() {
        if(loadThread != null) {
            loadThread.interrupt();
            loadThread = null;
        }
        ArticleManager.getInstance().removeListener(dataListener);
        if (dataListener != null) {
            dataListener.release();
            dataListener = null;
        }
        if(pendingTaskIds != null)
            pendingTaskIds.clear();

        ArticleManager.getInstance().cancelRequests(imageQuality);
        ImageManager.getInstance().getTransactionEngine().cancelGroup(imageCacheKey);
        releaseHandler();
        releaseResources();

        ToastUtils.cancelAll();

        if(articleCursor != null) {
            articleCursor.close();
            articleCursor = null;
        }
        if (sharePopup != null) {
	        sharePopup.release();
			sharePopup = null;
		}
		shareListener = null;
        if(shareIdList != null)
            shareIdList.clear();

        super.onDestroy();
    }

    /**
     * Moves the shared cursor to the row and builds an Article from it. Any exception is printed
     * and null is returned, so callers must check for null.
     */
    private Article readArticle(Cursor cursor, int position) {
        Article tmp = null;
        try{
            cursor.moveToPosition(position);
            tmp = new Article(cursor);
        }catch(Exception e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * Id 1 comes from showDialogRunnable. The list is shown through ListDialogHelper, and only the
     * first item has an action: it sets the cached image as wallpaper.
     */
    protected Dialog onCreateDialog(int id) {
        if(id == 1) {
            ListDialogHelper.show(this, R.string.choose_op, R.array.image_view_operations, new ListDialogHelper.OnItemClickListener() {
                @Override
                public void onItemClick(int which) {
                    if (which == 0) {
                        ImageViewScanActivity.this.setAsWallpaper();
                     }
                }
            });
        }
        return super.onCreateDialog(id);
    }
    
    /**
     * Decodes the current page's cached file. When no bitmap comes back, nothing happens; an
     * IOException from setWallpaper is printed.
     */
    private void setAsWallpaper() {
    	Bitmap bm = BitmapFactory.decodeFile(getLocalImagePath());
    	if(bm != null) {
    		try {
    			setWallpaper(bm);
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    }

    /**
     * Looks up the cache by the hash of the image URL. When that misses and the URL contains
     * "?param", it retries with the hash of the part before it. For example,
     * "img/a.jpg?param=w640" falls back to the hash of "img/a.jpg". Returns null when there is no
     * image list or no cached file.
     */
    private String getLocalImagePath() {
        String imgPath = null;
        if(imageList == null)
            return imgPath;
        String defaultPicUrl = imageList.getImage(currentPage).getUri().toString();
        String downloadHash = UrlUtils.getHash(defaultPicUrl);

        ImageFile imgFile = FileCache.getFile(downloadHash, false);
        if(imgFile == null) {
            int queryPos = defaultPicUrl.indexOf("?param");
            if(queryPos >= 0) {
                downloadHash = UrlUtils.getHash(defaultPicUrl.substring(0, queryPos));
                imgFile = FileCache.findFile(downloadHash);
            }
        }
        if(imgFile != null) {
            imgPath = imgFile.getPath();
        }
        return imgPath;
    }
    
    /**
     * Copies the cached file into the image cache directory under the current millisecond count.
     * The name ends in ".gif" when the URL contains ".gif" and in ".jpg" otherwise, e.g.
     * "<dir>123456.jpg". The toast shows the saved path on success.
     */
    private void saveImage() {
        String currentLocalPath = getLocalImagePath();
        if(currentLocalPath == null) {
            ToastUtils.showToast(this, R.string.no_cached_file);
        } else {
            String picPath = PrisApp.getInstance().getImageCacheDir() + System.currentTimeMillis();
            if(imageList.getImage(currentPage).getUri().toString().contains(".gif"))
                picPath += ".gif";
            else
                picPath += ".jpg";
            if(ImageUtilities.copyFile(new File(picPath), new File(currentLocalPath), context)) {
                ToastUtils.showText(this, getString(R.string.saving_album_head, picPath));
            } else {
                ToastUtils.showToast(this, R.string.saving_file_failed);
            }
        }
    }

    /**
     * Without a cursor, the text is built from currentArticle; with a cursor, from the row at
     * articleIndex. The channel name comes from loadResult's first entry. When neither case
     * applies, an empty string is returned, so callers can call indexOf on the result.
     */
    private String buildShareText() {
    	String shareContent = "";
        if (articleCursor == null && currentArticle != null) {
            String channelName = null;
            if (loadResult != null && loadResult.entries.getFirst() != null)
                channelName = loadResult.entries.getFirst().getSourceTitle();

            shareContent = ShareUtils.buildShareText(currentArticle, subscribeInfo, channelName);
        } else if (articleCursor != null && articleIndex >= 0 && articleIndex < articleCursor.getCount()) {
            Article article = readArticle(articleCursor, articleIndex);
            String channelName = null;
            if (loadResult != null && loadResult.entries.getFirst() != null)
                channelName = loadResult.entries.getFirst().getSourceTitle();

            if (article != null)
                shareContent = ShareUtils.buildShareText(article, subscribeInfo, channelName);

        }
        return shareContent;
    }

    /**
     * Scales the bitmap against the screen's pixel width and height through DisplayUtils.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        return DisplayUtils.scaleBitmap(bitmap, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
    }

    private void forwardImage(int shareImageType) {
		if (isForLocal && localBitmap != null)	{
			String localPathLocal = FileCache.getTempDir() + "cs_currentpage";
			Bitmap imageBmp = scaleBitmap(localBitmap);
			if (imageBmp != null && ImageUtilities.saveBitmap(imageBmp, localPathLocal, Bitmap.CompressFormat.JPEG, this)) {
				PRISForwardActivity.launch(this, ShareUtils.getShareTitle(subscribeInfo),"file://" + localPathLocal, shareImageType, subscribeInfo, fromSource);
			}
			return;
		}
        if (imageList == null) {
            ToastUtils.showToast(this, R.string.share_article_content_failed);
            return;
        }
        NTImage image = imageList.getImage(currentPage);
        if (image == null || !(image instanceof NTImage)) {
            ToastUtils.showToast(this, R.string.share_article_content_failed);
            return;
        }
        if (image instanceof RemoteImage) {
            if (articleCursor != null && articleIndex >= 0 && articleIndex < articleCursor.getCount()) {
	            currentArticle = readArticle(articleCursor, articleIndex);
            }
            String shareImageRemoteUrl = loadResult != null && loadResult.entries != null && loadResult.entries.getFirst() != null ?
                    loadResult.entries.getFirst().getLinkUrl(ATOMLink.ATOMLinkType.EAlernate) : null;
            if (currentArticle == null)
                return;

            PRISForwardActivity.launchWithArticle(currentArticle, this, buildShareText(), ((RemoteImage) image).getRemoteUri().toString(), shareImageRemoteUrl, shareImageType, subscribeInfo, fromSource);
        } else {
            ToastUtils.showToast(this, R.string.share_album_image_now_impossible);
        }
    }

    /**
     * Caption visibility comes from preferences, and the toggle's icon and tag are set to match.
     * The controls start hidden and fade in after 300 ms. Zoom buttons appear only on devices
     * without multi-point support, and both start disabled.
     */
    private void initViews() {
        supportsMp = DisplayUtils2.supportsMultiPoint();
        controlsView = findViewById(R.id.controls);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        zoomOutButton = (ImageView) findViewById(R.id.zoom_out);
        zoomInButton = (ImageView) findViewById(R.id.zoom_in);
        textToggleButton = (ImageView) findViewById(R.id.text_toggle);
        textPanel = findViewById(R.id.album_text_panel);
        textView = (TextView) findViewById(R.id.album_text);
        textView.setMovementMethod(new ScrollingMovementMethod());
        showText = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_text_value", true);
        // toggleText reads this tag to tell which state the captions are in, so the icon and the
        // tag must stay in step.
        textToggleButton.setImageDrawable(SkinManager.getInstance(this).getDrawable(showText ? hideTextIcon : showTextIcon));
        textToggleButton.setTag(showText ? hideTextIcon : showTextIcon);
        pageIndicator = (TextView) findViewById(R.id.page_indicator);

        animListener = new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {
                animating = true;
            }
            public void onAnimationRepeat(Animation a) {
            }
            public void onAnimationEnd(Animation a) {
                animating = false;

            }
        };

        fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnim.setDuration(animDuration);
        fadeOutAnim.setAnimationListener(animListener);
        fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnim.setDuration(animDuration);
        fadeInAnim.setAnimationListener(animListener);


        boolean showMenu = PreferenceManager.getDefaultSharedPreferences(this)
          .getBoolean("show_controls_value", true);
        // The controls are hidden first so the delayed runnable can fade them in. The visibility
        // check keeps it from replaying the fade if they are already visible.
        controlsView.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                if(controlsView.getVisibility() != View.VISIBLE) {
                    controlsView.startAnimation(fadeInAnim);
                    controlsView.setVisibility(View.VISIBLE);
                }
            }
        }, 300);

        Log.i("ImageViewScanAction", "mSupportMp is: " + supportsMp);
        if(supportsMp) {
            zoomInButton.setVisibility(View.GONE);
            zoomOutButton.setVisibility(View.GONE);
        } else {
            zoomInButton.setVisibility(View.VISIBLE);
            zoomOutButton.setVisibility(View.VISIBLE);
            zoomOutButton.setOnClickListener(this);
            zoomInButton.setOnClickListener(this);
        }
        textToggleButton.setOnClickListener(this);
        saveButton = (ImageView) findViewById(R.id.save);
        saveButton.setOnClickListener(this);
	    moreButton = (ImageView) findViewById(R.id.more);
	    moreButton.setOnClickListener(this);
        zoomInButton.setEnabled(false);
        zoomOutButton.setEnabled(false);

        View shadow = findViewById(R.id.album_text_shadow);
        shadow.setBackgroundColor(SkinManager.getInstance(context).getColor(R.color.book_image_shadow_color));
    }

    public boolean areControlsShown() {
        return controlsView.getVisibility() == View.VISIBLE;
    }

   public void onImageChanged() {
   }

    public void onClickZoomIn(View v) {
    }

    public void onClickZoomOut(View v) {
    }

    /**
     * A tag equal to hideTextIcon means captions are currently shown, so this press hides them:
     * the icon switches to showTextIcon and showText becomes false. The next press reverses both.
     */
    public void toggleText() {
        if (animating) return;
        boolean hideText = ((Integer) textToggleButton.getTag()) == hideTextIcon;
        textToggleButton.setImageDrawable(SkinManager.getInstance(this).getDrawable(hideText ? showTextIcon : hideTextIcon));
        textToggleButton.setTag(hideText ? showTextIcon : hideTextIcon);
        showTextPanel(!hideText);
        showText = !hideText;
    }

    /**
     * Shows the caption of the pager's current item and scrolls it back to the top. The panel is
     * made visible even when no image list exists yet. A null description leaves the previous text
     * in place.
     */
    private void showTextPanel(boolean show) {
        if(show) {
            textPanel.setVisibility(View.VISIBLE);
            if(imageList == null)
                return;
        CharSequence description = imageList.getImage(viewPager.getCurrentItem()).getDescription();
        if (description != null) {
            textView.setText(description);
            textView.scrollTo(0, 0);
        }
        }
        else {
            textPanel.setVisibility(View.GONE);
        }
    }

    /**
     * ViewPager clamps an item past either end to the first or last page, so this moves forward or
     * stays put.
     */
    public void onClickImageNext(View v) {
        viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
    }

    public void onClickImagePre(View v) {
        viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
    }

    /**
     * A delayed message is sent 3000 ms later, otherwise at once.
     */
    void sendMessage(int msgId, boolean delay, Object obj) {
        Message msg = Message.obtain();
        msg.what = msgId;
        msg.obj = obj;
        if(delay)
            handler.sendMessageDelayed(msg, 3000);
        else
            handler.sendMessage(msg);
    }

    /**
     * Images with an empty URL are skipped, and the description and thumbnail are added in the
     * same step so the three lists stay aligned by index. A negative start means "unspecified":
     * the first image when moving forward, the last when moving backward. An empty list gives -1,
     * which is clamped to 0. For example, 5 images going backward start at index 4.
     */
    private void setupImagesFromArticle(ATOMEntry article, int startIndex) {
        if (article == null || !article.hasImages())
            return;
        List<Uri> imageUriList = new ArrayList<Uri>();
        List<String> imagePathList = new ArrayList<String>();
        List<Uri> imageSmallUriList = new ArrayList<Uri>();
        AtomImage[] items = article.getImages();
        if(items != null) {
            for (int i = 0; i < items.length; i++) {
                String imageUrl = items[i].getUrl();
                if(!TextUtils.isEmpty(imageUrl)) {
                    imageUriList.add(Uri.parse(imageUrl));
                    imagePathList.add(items[i].getDescription());
                    imageSmallUriList.add(Uri.parse(items[i].getThumbnailUrl()));
                }
            }
            imageCacheKey = AccountManager.nextId();
            if(startIndex < 0) {
                startIndex = forwardNavigation ? 0 : imageUriList.size() - 1;
            }
            startIndex = startIndex < 0 ? 0 : startIndex;

            setupPager(imageUriList, imagePathList, imageSmallUriList, startIndex, true);
            onStartIndex(articleIndex);
        }
    }

    /**
     * Maps a request code to an ArticleManager call and records the returned id so the
     * DataListener accepts its callback. Unknown codes return without recording anything. The load
     * thread calls this with code 900.
     */
    private void loadArticleTask(int msg, Object arg1, String refer, String keyword) {
        switch (msg) {
            case 501:
                pendingTaskId = ArticleManager.getInstance().like((Article) arg1);
                break;
            case 502:
                pendingTaskId = ArticleManager.getInstance().cancelLike((Article) arg1);
                break;
            case 800:
                pendingTaskId = ArticleManager.getInstance().searchArticles(refer, keyword);
                break;
            case 801:
                pendingTaskId = ArticleManager.getInstance().getUrlArticle((String) arg1, refer, keyword);
                break;
            case 900:
                pendingTaskId = ArticleManager.getInstance().batchGetArticle((Article) arg1, 260, imageQuality);
                break;
            case 903:
                pendingTaskId = ArticleManager.getInstance().loadMoreAlbumArticles(refer, (Subscribe)arg1);
	            break;
            default:
                return;
        }
        pendingTaskIds.add(new Integer(pendingTaskId));
    }
	
	/**
	 * Replaces the image list and adapter with ones for the new article. When navigation is
	 * backward, the start index is forced to the last image regardless of the argument. The
	 * progress bar is hidden once the pager is set.
	 */
	private void setupPager(List<Uri> imageUriList, List<String> imgPathList, List<Uri> smallImages, int startIndex, boolean loadImg) {
        if (imageUriList == null || imgPathList == null)
            return;
		if (startIndex < 0)
			startIndex = 0;	
		hasMultipleImages = imageUriList.size() > 1;
		this.imageList = new UriImageList(imageUriList, imgPathList, smallImages, loadImg);
        //attach fragment adapter to pager
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()){
            @Override
            public int getCount() {
                return imageList.getCount();
            }
            @Override
            public Fragment getItem(int position) {
                // FragmentStatePagerAdapter asks for fragments as pages come near; each one gets
                // its image plus long-press and tap hooks into this activity.
                ImageFragment fragment = new ImageFragment();
                fragment.setPosition(position);
                fragment.setImage(imageList.getImage(position));
                fragment.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        showLongPressDialog();
                        return false;
                    }
                });
                fragment.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {

                        onTapFinish();
                    }
                });
                return fragment;
            }
        };

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Updated only while the current page is the first or the last, so a drag that ends at
            // an edge sees state 1 followed by 0.
            private int lastState = 0;
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps currentPage, the caption and the page indicator in step with the page the
                // user lands on.
                updatePageIndex(i);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // only at the first or last image can a swipe move to another article
                if(currentPage == 0 || currentPage == imageList.getCount() - 1) {
                    // state 1 is dragging, 0 is idle: react once a drag at the edge has ended
                    if(state == 0 && lastState == 1) {
                        // swiping back past the first image opens the previous article
                        if(lastSwipeForward && currentPage == 0) {
                            showPreviousImage();
                            // swiping on past the last image opens the next article
                        } else if(!lastSwipeForward && currentPage == imageList.getCount() - 1) {
                            showNextImage();
                        }
                    }
                    lastState = state;
                }
            }
        });

        // downX is captured at the first ACTION_MOVE rather than at ACTION_DOWN, and reset to -1
        // after each lift. For example, downX 100 and upX 300 set lastSwipeForward to true.
        // Returning false lets the pager still handle the touch.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            private float downX = -1;
            public boolean onTouch(View v, MotionEvent event) {
                // remember the swipe direction for onPageScrollStateChanged
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (downX == -1) {
                            downX = event.getX();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        float upX = event.getX();
                        if (downX < upX) {
                            lastSwipeForward = true;
                        } else if (downX > upX) {
                            lastSwipeForward = false;
                        }
                        downX = -1;
                        break;
                }

                return false;
            }
        });
        // Backward navigation lands on the article's last image so that paging back through
        // articles continues from the end.
        if (!forwardNavigation) {
            startIndex = imageList.getCount() - 1;
        }
        viewPager.setCurrentItem(startIndex, true);
        updatePageIndex(startIndex);

        progressBar.setVisibility(View.GONE);
	}
    
    /**
     * Requeries the cursor so that rows added by a load-more request are counted, shows the next
     * row's title, then advances articleIndex and loads that row. For example, with 10 rows and
     * articleIndex 9, a result that brings the count to 20 loads row 10.
     */
    private void onArticleResult(PRISDocument protocolResult) {
        if (protocolResult == null || protocolResult.entries == null) {
            return;
        }
        if(articleCursor != null && !articleCursor.isClosed()) {
            articleCursor.requery();
            moveToArticle(false);
            int newArticleIndex = articleIndex + 1;
            if(newArticleIndex < articleCursor.getCount() && newArticleIndex >= 0) {
                articleIndex = newArticleIndex;
                loadArticleFromCursor(articleCursor, articleIndex, -1, false);
            }
        }
    }

    /**
     * Computes the neighbour's index from articleIndex, so callers must call it before they change
     * articleIndex. It shows the neighbour's title only when that row exists in the cursor.
     */
    private void moveToArticle(boolean backward) {
        int pageIndex = articleIndex;
        if(backward)
            pageIndex--;
        else
            pageIndex++;
        // only e-albums page between articles
        if(entryStatus != 512)
            return;

        if (articleCursor != null) {
            if (pageIndex >= 0 && pageIndex < articleCursor.getCount()) {
                Article article = readArticle(articleCursor, pageIndex);
                if (article != null) {
                    showPopupTitle(backward, viewPager, article.getTitle());
                }
            }
        }
    }

    /**
     * Shows the neighbouring article's title in a full-screen focusable popup, sliding in from the
     * direction of travel. It adds a semi-transparent black overlay to the window's root
     * FrameLayout, and the handler dismisses the popup after 1000 ms. The dismiss listener removes
     * the view currently stored in overlayView.
     */
    private void showPopupTitle(boolean backward, final View anchor, String title)
    {
        LayoutInflater layoutInflater
            = (LayoutInflater) getBaseContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.ealbum_move_dialog, null);
        TextView titleTxt = (TextView)popupView.findViewById(R.id.title);
        titleTxt.setText(title);
        final PopupWindow popupWindow = new PopupWindow(
            popupView,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                View view = anchor.getRootView();
                if (view != null && view instanceof FrameLayout){
                    ((FrameLayout)anchor.getRootView()).removeView(overlayView);
                }

            }
        });
        if(backward)
            popupWindow.setAnimationStyle(R.style.TitlePopupBackAnimation);
        else
            popupWindow.setAnimationStyle(R.style.TitlePopupNextAnimation);
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);

        if(anchor.getRootView() != null)
        {
            FrameLayout container = (FrameLayout)anchor.getRootView();
            // The field is overwritten on each call, so the dismiss listener removes the most
            // recently added overlay.
            overlayView = new View(context);
            container.addView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            overlayView.setBackgroundColor(0x99000000);
            Animation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
            alphaAnim.setDuration(300);
            overlayView.startAnimation(alphaAnim);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
            }
        }, 1000);

    }

    /**
     * Shows the caption panel and toggle only when the page has a description, then writes the
     * indicator as the 1-based page in white over the total in half-transparent white. For
     * example, index 2 of 10 reads "3/10". The index is stored as the indicator's tag for
     * onSaveInstanceState, and an event is tracked for the article.
     */
    public void updatePageIndex(int pageIndex) {
    	onImageChanged();
        if (pagerAdapter == null || imageList == null)
            return;
        NTImage image = imageList.getImage(pageIndex);
        if(image != null && !TextUtils.isEmpty(image.getDescription()))
        {
            textPanel.setVisibility(View.VISIBLE);
            textToggleButton.setVisibility(View.VISIBLE);
            showTextPanel(showText);
        }
        else{
            textToggleButton.setVisibility(View.GONE);
            textPanel.setVisibility(View.GONE);
        }
        currentPage = pageIndex;
        String src = "<font color='#FFFFFF'>" + (pageIndex + 1) + "</font>" +
                "<font color='#80FFFFFF'>/" + pagerAdapter.getCount() + "</font>";
        Spanned spanned = Html.fromHtml(src);
        if (spanned != null) {
            pageIndicator.setText(spanned);
            pageIndicator.setTag(new Integer(pageIndex));
        }

        if (currentArticle != null)
            PrisStatistic.trackEvent(4197, currentArticle.getId(), "Article", pageIndex);
    }

    /**
     * forwardNavigation is set before the guards, so the next article built opens on its last
     * image. moveToArticle runs before articleIndex is decremented because it derives the target
     * row from the old value. Nothing happens without a cursor, or when the target row is out of
     * range.
     */
    public void showPreviousImage() {
		forwardNavigation = false;
		if(loadingNext) {
			return;
		}
        if(entryStatus != 512)
        {
        	ToastUtils.showToast(context, R.string.can_not_read_pre_image);
	        return;
        }
        int nextArticleIndex = articleIndex - 1;
        if (articleCursor != null) {
            if (nextArticleIndex < 0 || nextArticleIndex >= articleCursor.getCount())
                return;
            moveToArticle(true);
            loadArticleFromCursor(articleCursor, nextArticleIndex, -1, false);
            articleIndex--;
        }
    }

    /**
     * Past the last cursor row, a load-more request (code 903) is queued with loadMoreUrl and a
     * centred toast is shown, whose duration is read from a dimension resource. onArticleResult
     * then opens the new row. Without a URL, the user is told that no next image is available.
     */
    public void showNextImage() {
    	forwardNavigation = true;
    	if(loadingNext || loadingMore){
    		return;
    	}

    	if(entryStatus != 512)
        {
	        ToastUtils.showToast(context, R.string.can_not_read_next_image);
        	return;
        }
        int nextArticleIndex = articleIndex + 1;
        if (articleCursor != null) {
            if (nextArticleIndex < 0)
                return;
            // Reaching the end of the cursor returns here; the article index advances later, in
            // onArticleResult.
            if (nextArticleIndex >= articleCursor.getCount()) {
                if (!loadingMore) {
                    if (loadMoreUrl != null) {
                        loadingMore = true;
                        loadArticleTask(903, subsource, loadMoreUrl, null);
                        int duration = getResources().getDimensionPixelSize(R.dimen.image_toast_duration);
                        ToastUtils.showToastAtPosition(context, R.string.refreshing_data_ealbum, duration, Gravity.CENTER, 0, 0);
                    } else {
		                ToastUtils.showToast(context, R.string.can_not_read_next_image);
                    }
                }
                return;
            }
            moveToArticle(false);
            loadArticleFromCursor(articleCursor, nextArticleIndex, -1, false);
            articleIndex++;
        }
    }

    /**
     * Cancels a pending long-press dialog and posts finish, so a tap closes the viewer. Setting
     * animating stops toggleText from running in the meantime.
     */
    public boolean onTapFinish() {
        if (handler == null)
            return false;
        handler.removeCallbacks(showDialogRunnable);
        handler.removeCallbacks(finishRunnable);
        handler.post(finishRunnable);
        animating = true;
        return true;
    }

    /**
     * The opposite of onTapFinish: a long press cancels a pending finish and queues the operations
     * dialog.
     */
    public void showLongPressDialog() {
        if (handler == null)
            return;
        handler.removeCallbacks(finishRunnable);
        handler.removeCallbacks(showDialogRunnable);
        handler.post(showDialogRunnable);
    }

    /**
     * Needs currentArticle, a decodable cached bitmap, a non-empty image URL and a complete cache
     * entry keyed by the hash of the full URL; otherwise it returns without feedback. Targets 0,
     * 1, 2 and 4 go to their share helpers, and any other target does nothing. Exceptions from the
     * helpers are printed.
     */
    private void shareToApp(boolean timeline, int target, int scene) {
        Bitmap bitmap = BitmapFactory.decodeFile(getLocalImagePath());
        String imageUrl = getCurrentImageUrl();
        if (currentArticle == null || bitmap == null || TextUtils.isEmpty(imageUrl))
            return;
        ImageFile imgFile = FileCache.getFile(UrlUtils.getHash(imageUrl), false);
        if (imgFile == null || !imgFile.isComplete())
            return;
        try {
            switch (target) {
                case 0:
                    WXShareUtil.shareImage(PrisApp.getInstance().getWXApi(), currentArticle.getTitle(), imgFile.getPath(), imageUrl, bitmap, timeline);
                    break;
                case 1:
                    YXShareUtil.shareImage(PrisApp.getInstance().getYXApi(), currentArticle.getTitle(), imgFile.getPath(), imageUrl, bitmap, scene);
                    break;
                case 2:
                    SocialShareHelper.shareImage(this, currentArticle.getTitle(), imgFile.getPath(), timeline, subscribeInfo, fromSource);
                    break;
                case 4:
                    APShareUtil.shareImage(PrisApp.getInstance().getAPApi(), currentArticle.getTitle(), imgFile.getPath(), imageUrl, bitmap, timeline);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a send intent aimed at one app package when it is installed, and at a second package
     * name otherwise. A leading "//" is stripped from the share text. When the capture succeeded,
     * the file is attached through FileProvider on Android N and later, or as a plain file URI on
     * older versions, with clip data and a read grant.
     */
    private void shareImage() {
        String title = buildShareText();
        String filePath = captureImageToFile();
        if(title.indexOf("//") == 0)
            title = title.substring(2);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        if(PrisApp.getInstance().isPackageInstalled("com.evernote"))
            shareIntent.setPackage("com.evernote");
        else
            shareIntent.setPackage("com.evernote.world");
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setAction("com.google.android.gm.action.AUTO_SEND");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, title);
        if (filePath != null) {
            Uri mImage_uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, "fileProvider_authorities",new File(filePath)) : Uri.fromFile(new File(filePath));
            shareIntent.putExtra(Intent.EXTRA_STREAM, mImage_uri);
            shareIntent.setClipData(ClipData.newRawUri("", mImage_uri));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra("image", filePath);
        }
        startActivity(shareIntent);
    }

    /**
     * Takes the image URL from a RemoteImage, or from a LocalImage when viewing a local image;
     * other types get a toast. It stops when the binding check returns true. The source passed to
     * the task is built from loadResult's first entry, and the task id is recorded so its callback
     * is accepted.
     */
    private void saveToYoudaoNote() {
        String title = buildShareText();
        if (imageList == null) {
            ToastUtils.showToast(this, R.string.share_article_content_failed);
            return;
        }
        NTImage image = imageList.getImage(currentPage);
        if (image == null || !(image instanceof NTImage)) {
            ToastUtils.showToast(this, R.string.share_article_content_failed);
            return;
        }
        String imageUrl = null;
        if (image instanceof RemoteImage) {
	        imageUrl = ((RemoteImage) image).getRemoteUri().toString();
        } else if (image instanceof LocalImage && isForLocal) {
	        imageUrl =((LocalImage) image).getUri().toString();
		} else {
            ToastUtils.showToast(this, R.string.share_album_image_now_impossible);
            return;
        }

		if (PRISActivityWBSetting.checkBinding(this, LoadOptions.YoudaoNote))
			return;

        if (title.indexOf("//") == 0)
            title = title.substring(2);
        ATOMEntry item = loadResult.entries.getFirst();
        Subscribe subInfo = new Subscribe(item.getSourceId(), item.getSourceTitle());
        if (currentArticle != null) {
            pendingTaskId = ArticleManager.getInstance().saveToYoudaoNote(subscribeInfo, currentArticle, subInfo, imageUrl, fromSource);
            pendingTaskIds.add(new Integer(pendingTaskId));
        }
    }
    
    /**
     * Opens the system chooser with the share text, minus a leading "//", as SMS body, subject and
     * text. The captured JPEG is attached when one could be written.
     */
    private void shareToSystem() {
        final String shareContent = buildShareText();
        final String filePath = captureImageToFile();
        String message;
        if(shareContent.indexOf("//") == 0) {
            message = shareContent.substring(2);
        } else {
            message = shareContent;
        }
        String dialogTitle = getString(R.string.share);
        Intent shareIntent = null;
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra("sms_body", message);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, message);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        if (filePath != null) {
            Uri mImage_uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, "fileProvider_authorities",new File(filePath)) : Uri.fromFile(new File(filePath));
            shareIntent.putExtra(Intent.EXTRA_STREAM, mImage_uri);
            shareIntent.putExtra("image", filePath);
        }
        startActivity(Intent.createChooser(shareIntent, dialogTitle));
    }

    /**
     * Re-encodes the cached image as JPEG into "capture.jpg" in the cache directory, so each call
     * overwrites the previous capture. Returns null when the image isn't cached or the write
     * fails.
     */
    private String captureImageToFile() {
        Bitmap bitmap = BitmapFactory.decodeFile(getLocalImagePath());
        if (bitmap == null)
	        return null;

	    String filePath = FileCache.getCacheDir() + "capture.jpg";
        return ImageUtilities.saveBitmap(bitmap, filePath, Bitmap.CompressFormat.JPEG, this) ? filePath : null;
    }

    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.zoom_out:
                onClickZoomOut(view);
                break;
            case R.id.zoom_in:
                onClickZoomIn(view);
                break;
            case R.id.text_toggle:
                toggleText();
                break;
            case R.id.save:
                saveImage();
                break;
            case R.id.more:
                // The menu's items and listener are refreshed before each show; the popup is
                // positioned with the pager's width and height.
                sharePopup.inflateItems(getShareIds());
                sharePopup.setShareListener(shareListener);
                sharePopup.showAtLocation(viewPager, viewPager.getWidth(), viewPager.getHeight(), 0);
                break;
            default:
                break;
        }
    }
    
    /**
     * Returns the remote URI for a RemoteImage, or the local URI for a LocalImage when viewing a
     * local image; any other case gives null.
     */
    private String getCurrentImageUrl() {
        if (imageList == null)
            return null;
        NTImage image = imageList.getImage(currentPage);
        if (image == null || !(image instanceof NTImage)) {
            return null;
        }
        String imageUrl = null;
        if (image instanceof RemoteImage) {
	        imageUrl = ((RemoteImage) image).getRemoteUri().toString();
        } else if (image instanceof LocalImage && isForLocal) {
	        imageUrl =  ((LocalImage) image).getUri().toString();
		}
        return imageUrl;
    }

	/**
	 * Routes share menu choices. Targets 0, 1, 2 and 4 go through shareToApp, and the numbered
	 * codes go to forwardImage. Tracking calls run after the share call whether or not it shared
	 * anything, and empty handlers do nothing.
	 */
	ShareListsMenu.IShareListener shareListener = new ShareListsMenu.IShareListener() {
        @Override
        public void shareToMail() {

        }

		@Override
		public void sendToYoudaoNote() {
			saveToYoudaoNote();
		}

		@Override
        public void shareToSystem() {
            // This handler goes through shareToApp with target 4; the system chooser is reached
            // through shareToOtherApps instead.
            shareToApp(false, 4, 0);
            if (currentArticle != null)
                PrisStatistic.trackShare(currentArticle.getId(), ProviderConstants.ShareTarget.getKey(32), 1, 2, fromSource);
        }

        @Override
        public void shareToWeixinFriend() {
            shareToApp(false, 0, 0);
            if (currentArticle != null)
                PrisStatistic.trackShare(currentArticle.getId(), ProviderConstants.ShareTarget.getKey(15), 1, 2, fromSource);
        }

        @Override
        public void shareToTencentWeibo() {
            forwardImage(2);
        }

        @Override
        public void shareToSohuWeibo() {
            forwardImage(4);
        }

        @Override
        public void shareToSocialFeed() {

        }

        @Override
        public void shareToAccount1() {
            forwardImage(3);
        }


        @Override
        public void shareToAccount7() {
            forwardImage(5);
        }

        @Override
        public void saveImage() {
            // This menu action calls shareToApp with target 2 and the timeline flag set, not the
            // activity's own saveImage.
            shareToApp(true, 2, 0);
        }

        @Override
        public void shareToAccount3() {
            forwardImage(1);
        }

        @Override
        public void shareToOtherApps() {
            ImageViewScanActivity.this.shareToSystem();
            if (currentArticle != null)
                PrisStatistic.trackShare(currentArticle.getId(), ProviderConstants.ShareTarget.getKey(24), 1, 2, fromSource);
        }

		@Override
		public void shareToPrivateMessage() {
		}

        @Override
        public void shareToSms() {

        }

		@Override
        public void shareToAccount6() {
            forwardImage(7);
        }

        @Override
        public void shareToWeixinTimeline() {
            shareToApp(true, 0, 0);
            if (currentArticle != null)
                PrisStatistic.trackShare(currentArticle.getId(), ProviderConstants.ShareTarget.getKey(16), 1, 2, fromSource);
        }

        @Override
        public void shareToAccount5() {
            forwardImage(6);
        }

        @Override
        public void shareToPlatformR() {

        }


        @Override
        public void shareToYixinFriend() {
            shareToApp(false, 1, 0);
            if (currentArticle != null)
                PrisStatistic.trackShare(currentArticle.getId(), ProviderConstants.ShareTarget.getKey(27), 1, 2, fromSource);
        }

        @Override
        public void shareToYixinTimeline() {
            shareToApp(true, 1, 1);
            if (currentArticle != null)
                PrisStatistic.trackShare(currentArticle.getId(), ProviderConstants.ShareTarget.getKey(28), 1, 2, fromSource);
        }

        @Override
        public void sendToEvernote() {
            shareImage();
        }

        @Override
        public void shareToYixinCollection() {
            shareToApp(true, 1, 2);
            if (currentArticle != null)
                PrisStatistic.trackShare(currentArticle.getId(), ProviderConstants.ShareTarget.getKey(29), 1, 2, fromSource);
        }

        @Override
        public void copyLink() {
            // Uses the same target 2 as the listener's saveImage, but with the timeline flag
            // cleared.
            shareToApp(false, 2, 0);
        }
    };
    
    /**
     * Built lazily by getShareIds and cleared in onDestroy.
     */
    LinkedList<Integer> shareIdList = null;
	private String fromSource;

    /**
     * Builds the share ids 5, 8, 9 and 15 on first use and returns the same list on later calls,
     * so each opening of the popup shows the same entries.
     */
    private LinkedList<Integer> getShareIds() {
        if (shareIdList == null) {
            shareIdList = new LinkedList<>();
            shareIdList.add(5);
            shareIdList.add(8);
            shareIdList.add(9);
            shareIdList.add(15);
        }
        return shareIdList;
    }
}
