/*
 * Shows one article from a list as HTML in a web view, with a comment list beside it, and serves
 * as one page of a gallery host that drives it through handleEvent and answers its questions
 * through queryExtra. resetState clears the page, registers the task observer, takes a fresh
 * preference id and asks TaskManager to load the entry. requestAction and sendUpRequest record
 * every returned request id in requestIds, and the observer, listener and callback objects are
 * each built with this view. loadWebContent wraps the article HTML with an image-refresh script, a
 * viewport tag and a window.pris settings object before loading it. Sharing runs in two steps:
 * prepareShareContent builds the text and collects bound account ids, then sendShareContent takes
 * one account per call. onDetachedFromWindow releases the documents and sets most references to
 * null.
 */
package com.netease.pris.activity.view;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.image.ImageCache;
import com.netease.logging.AppLog;
import com.netease.pris.AccountObserver;
import com.netease.pris.R;
import com.netease.pris.TaskManager;
import com.netease.pris.activity.ArticleGalleryActivity;
import com.netease.pris.activity.PRISActivityForward;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.RatingPrompt;
import com.netease.pris.activity.adapter.CommentListAdapter;
import com.netease.pris.activity.view.WebViews.WebViewAdapter;
import com.netease.pris.activity.view.WebViews.WebViewFactory;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.ArticleType;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.ImageInfo;
import com.netease.pris.atom.ATOMLink;
import com.netease.pris.atom.VoteType;
import com.netease.pris.database.ArticleReadDatabase;
import com.netease.pris.database.MblogDatabase;
import com.netease.pris.prefs.AppPrefs;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.provider.ShareAccountContract;
import com.netease.pris.util.AppInfo;
import com.netease.pris.util.DeviceUtils;
import com.netease.pris.util.RateConditions;
import com.netease.pris.util.SdkInfo;
import com.netease.activity.util.ToastUtils;
import com.netease.social.core.ApiRequest;
import com.netease.social.core.AppSettings;
import com.netease.social.share.callback.DownloadCallback;
import com.netease.social.share.netease.NeteaseWeiboSharer;
import com.netease.social.share.type1.AccountType1Sharer;
import com.netease.social.share.type2.AccountType2Sharer;
import com.netease.social.share.type3.AccountType3Sharer;
import com.netease.social.share.type4.AccountType4Sharer;
import com.netease.social.share.type6.AccountType6Sharer;
import com.netease.social.share.type7.AccountType7Sharer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrisArticleView extends FrameLayout implements ContentView,
        ContentHost {
    public static final int LOAD_REPLACE = 0x00;
    public static final int LOAD_APPEND = 0x01;

    public static final int SCROLL_TOP = 0;
    public static final int SCROLL_BOTTOM = 1;

    public static final int REFRESH_NONE = 0;
    public static final int REFRESH_FULL = 1;

    private static final String TAG = "PrisArticleView";

    /**
     * List the shown article belongs to; currentIndex picks the entry that starring, unstarring
     * and markRead act on.
     */
    private PRISDocument articleList;

    /**
     * Message codes posted to handler: sendShareContent sends TYPE_SECOND when no account ids are
     * left. The literal 1 passed to sendUiMessage elsewhere equals TYPE_FIRST, and both codes are
     * removed from the handler on detach.
     */
    private static final int TYPE_FIRST = 1;
    private static final int TYPE_SECOND = 2;

    /**
     * Upper bound on the length of the share text built in prepareShareContent.
     */
    private static final int MAX_TITLE_LENGTH = 119;

    /**
     * Created in findViews through WebViewFactory rather than inflated, and set to null on detach,
     * which is why several methods check it first.
     */
    WebViewAdapter webView;

    /**
     * refreshImg sets the image source at once if the element exists; otherwise it stores the
     * source in imgMap so that refreshAllImg can apply it after the element has been parsed. This
     * keeps an image that arrives before its tag is in the document.
     */
    private static final String IMG_REFRESH_SCRIPT = "<script type=\"text/javascript\">"
            + "var imgMap = {};"
            + "function refreshImg(id, imageSrc) {"
            + "var img = document.getElementById(id);"
            + "if (null != img) { img.src = imageSrc; }"
            + "else { imgMap[id] = imageSrc; }" + "}"
            + "function refreshAllImg() { for (var id in imgMap) {"
            + "var img = document.getElementById(id);"
            + "if (null != img) { img.src = imgMap[id]; }" + "}}</script>";

    /**
     * Fixes the scale at 1 and turns off user zoom. loadWebContent also loads this tag alone as a
     * blank placeholder when it is called without reload.
     */
    private static final String VIEWPORT_META = "<meta name=\"viewport\" content=\"initial-scale=1.0,user-scalable=no,target-densityDpi=device-dpi,width=device-width\" />";

    /**
     * Matches "<html" in any letter case, followed by whitespace or ">". loadWebContent keeps any
     * text before the match, such as "<!DOCTYPE html>", ahead of the injected scripts.
     */
    private static Pattern HTML_PATTERN = Pattern.compile("<(?i)html(\\s|>)");

    private WebSettings webSettings;

    private RelativeLayout webContainer;

    LinearLayout loadingBar;

    ImageView starMark;

    View footView;

    private LinearLayout footProgressLayout;

    private ProgressBar footProgress;

    private TextView headerText;

    private TextView footText;

    ListView commentList;

    PRISDocument articleContent;

    PRISDocument replyList;

    ATOMEntry entry;

    int pageIndex;

    /**
     * Folder flags; isShareFromMblog tests bit 0x400 here as well as in the entry's own flags.
     */
    private int flags;

    ArticleType sourceType;
    int unusedCount;

    String pageUrl;
    String titleText;
    String webUrl;

    /**
     * fontLevel and maxLength are reported to the host through queryExtra and are put back to 0
     * and 120 by resetState.
     */
    int fontLevel = 0;
    int maxLength = 120;

    /**
     * resultCode holds the id of the most recent request; lastResult keeps only the id of the
     * article load so that updateCacheStatus can change its priority later.
     */
    int resultCode = 0;

    private int lastResult = 0;

    /**
     * Counts full page loads in loadWebContent; resetState sets it back to 0 when it blanks the
     * page.
     */
    int loadCount = 0;

    boolean isFavorited = false;
    /**
     * Controls whether resetState and loadComments show loadingBar.
     */
    boolean showLoadingFlag = true;
    boolean isCommentPending = false;
    /**
     * Makes markRead run at most once between resets, the first time this view becomes the
     * selected one.
     */
    boolean hasMarkedRead = false;

    /**
     * 0 after the article container is shown, 1 after the comment list is shown (see handleEvent);
     * it is reported as ACTION_COMMENT_STATE and ACTION_VIEW_MODE.
     */
    int viewMode = 0;
    int currentTab = 1;

    /**
     * URL for the next page of comments, used by sendPendingComment with action 804 and cleared
     * when comments are reloaded.
     */
    String pendingCommentUrl_ = null;

    private static final String IMAGE_MODE_NORMAL = "NORMAL";

    private static final String IMAGE_MODE_NONE = "NO_IMAGE";

    private static final String NIGHT_MODE_NAME = "NIGHT";

    /**
     * Computed once at class load; element 0 goes into the script's width field and element 1 into
     * its height field.
     */
    private static final int[] SCREEN_SIZE = DeviceUtils.getScreenSize(PrisApp.getInstance()
            .getApplicationContext());

    /**
     * Format template with three placeholders, filled by loadWebContent: %d for the mapped font
     * level, %s for the image mode name and %s for the night mode name. The other fields are fixed
     * at class load. Example: font index 2, images on, night off gives fontLevel : 4 , mode :
     * "NORMAL" and nightMode : "".
     */
    private static final String PRIS_SCRIPT = "<script type=\"text/javascript\">"
            + "window.pris = {" + "device:\"" + "android"
            + "\", version:\""
            + AppInfo.getVersionName(PrisApp.getInstance().getApplicationContext())
            + "\", sdk_version: \"" + SdkInfo.getSdkVersion()
            + "\", lang : \""
            + DeviceUtils.getLanguage(PrisApp.getInstance().getApplicationContext())
            + "\", protocol: \"" + "1.0.1" + "\", width: \""
            + SCREEN_SIZE[0] + "\", height: \"" + SCREEN_SIZE[1]
            + "\", fontLevel : %d , mode : \"%s\", density : \""
            + DeviceUtils.getDensity(PrisApp.getInstance().getApplicationContext())
            + "\", nightMode : \""
            + "%s\"}; " + "</script>";

    /**
     * A view whose currentViewNumber equals selectedIndex is the selected one. This decides the
     * load priority in requestAction (4 or 3) and whether onViewNumberChanged renders the full
     * page.
     */
    int selectedIndex = 0;
    int currentViewNumber = 0;
    /**
     * When false, onViewNumberChanged calls loadWebContent itself each time the view number
     * changes.
     */
    boolean loadImmediately = true;
    /**
     * Stays -1 until loadPreferenceId runs. It groups task and image requests so they can be
     * cancelled or reprioritised together; releaseResources and updateCacheStatus act only when it
     * is above 0.
     */
    private int preferenceId = -1;

    private ImageCallback listener = null;

    ApiRequest currentRequest = null;

    /**
     * Cleared when an article load starts; isContentHidden needs it set.
     */
    boolean isLoaded = false;

    /**
     * Each of these listener, observer and handler objects is constructed with this view.
     */
    WebViewClient webViewClient = new ArticleWebViewClient(this);

    DialogInterface.OnClickListener dialogListener = new CommentDialogListener(this);

    private AdapterView.OnItemLongClickListener longClickListener = new CommentLongClickListener(this);

    AbsListView.OnScrollListener scrollListener = new CommentScrollListener(this);

    private View.OnClickListener clickListener = new CommentItemClickListener(this);

    AccountObserver dataObserver = new ArticleTaskObserver(this);

    /**
     * Account type read from column 4 of the account row in sendShareContent; it chooses which
     * sharer receives the text.
     */
    private int cursorType = -1;

    DownloadCallback downloadCallback = new ShareResultCallback(this);

    Handler handler = new ShareHandler(this);

    /**
     * Row ids of bound accounts, filled by prepareShareContent and taken from the end, one per
     * call, by sendShareContent while holding this list's lock.
     */
    private ArrayList idList = new ArrayList();

    /**
     * shareText, shareTitle, shareAlternateUrl and shareCommentTitle are filled by
     * prepareShareContent and read later by sendShareContent.
     */
    private String shareText = null;

    private String shareTitle = null;

    private String shareAlternateUrl = null;

    private String shareCommentTitle = null;

    /**
     * When not empty, sendShareContent appends it to shareText after one space.
     */
    String extraText = null;

    /**
     * Id of the share-link request issued by prepareShareContent.
     */
    int requestId = -1;

    Context context;

    int currentIndex;

    CommentListAdapter adapter;

    /**
     * Backing list handed to the adapter when initAdapter creates it.
     */
    private LinkedList<ATOMEntry> adapterData;

    /**
     * Ids of requests issued through requestAction and sendUpRequest; resetState clears it.
     */
    LinkedList requestIds;

    /**
     * Neither constructor builds child views; that happens in onFinishInflate. This constructor
     * sets currentIndex to 0 explicitly, while the other one leaves the field at its default of 0.
     */
    public PrisArticleView(Context context) {
        super(context);
        this.context = context;
        viewMode = 0;
        currentIndex = 0;
        adapter = null;
        adapterData = new LinkedList<ATOMEntry>();
        requestIds = new LinkedList();
    }

    public PrisArticleView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        viewMode = 0;

        adapter = null;
        adapterData = new LinkedList<ATOMEntry>();
        requestIds = new LinkedList();
    }

    /**
     * Takes the entry at currentIndex from articleList and issues action 502, which requestAction
     * routes to TaskManager.removeFavorite.
     */
    private void deleteCurrent() {
        if (articleList != null && articleList.entries != null) {
            ATOMEntry item = (ATOMEntry) articleList.entries.get(currentIndex);
            if (item != null) {
                requestAction(502,
                        item,
                        null,
                        null);
            }
        }
    }

    /**
     * Sets the read flag on the entry at currentIndex and stores it in ArticleReadDatabase under
     * the current account. An entry that is already read is skipped, so the database is not
     * written again.
     */
    final void markRead() {
        if (articleList != null && articleList.entries != null) {
            ATOMEntry item = (ATOMEntry) articleList.entries
                    .get(currentIndex);
            if (item != null && !item.isRead()) {
                item.setRead(true);
                ArticleReadDatabase.markRead(context, AppSettings.getInstance().getAccount(),
                        item.getId());
            }
        }
    }

    /**
     * Forwards the article. The title comes from the same rule as getShareTitle. An image URL is
     * sent only when the entry has images and no-image mode is off. The comment URLs come from the
     * first reply entry, and relative paths get a fixed base prefix. Everything is handed to
     * startCommentForward with a fixed source label.
     */
    private void shareArticle() {
        if (articleContent == null || articleContent.entries == null) return;
        ATOMEntry firstItem = (ATOMEntry) articleContent.entries.getFirst();
        if (firstItem == null) return;

        String title = isShareFromMblog() ? 
                context.getString(R.string.share_mblog_from) + entry.getSourceTitle() : firstItem.getTitle();

        String imgUrl = null;
        if (firstItem.hasImages() && !PRISActivitySetting.isNoImageMode(context)) {
            ImageInfo[] imgs = firstItem.getImages();
            if (imgs != null && imgs.length > 0) {
                imgUrl = imgs[0].getUrl();
            }
        }

        String contentUrl = firstItem.getId();
        String alternateUrl = firstItem.getLinkUrl(ATOMLink.ATOMLinkType.EAlernate);
        String commentUrl = null;
        String commentShareUrl = null;
        if (replyList != null && replyList.entries != null) {
            ATOMEntry item = (ATOMEntry) replyList.entries
                    .getFirst();
            if (item != null) {
                commentUrl = item.getCommentPostUrl();
                // A path that URLUtil.isNetworkUrl does not accept as http or https gets the base
                // prefix.
                if (!URLUtil.isNetworkUrl(commentUrl)) {
                    commentUrl = "http://reader.example" + commentUrl;
                }
                commentShareUrl = item
                        .getCommentShareUrl();
                if (!URLUtil.isNetworkUrl(commentShareUrl)) {
                    commentShareUrl = "http://reader.example" + commentShareUrl;
                }
            }
        }
        PRISActivityForward.startCommentForward(context, title, contentUrl,
                commentUrl, commentShareUrl, alternateUrl, imgUrl, "正文Menu", sourceType);
    }

    /**
     * True when bit 0x400 is set in either the folder flags or the entry's own flags; entry must
     * be non-null.
     */
    private boolean isShareFromMblog() {
        return (flags & 0x400) != 0
                || (entry.getFlags() & 0x400) != 0;
    }

    /**
     * Joins the title and the alternate link with one space. Example: title "Foo" with link "L"
     * gives "Foo L"; link only gives "L"; if both are empty it returns null, never an empty
     * string.
     */
    private String buildShareText() {
        if (articleContent == null || articleContent.entries == null) return null;
        ATOMEntry firstItem = (ATOMEntry) articleContent.entries.getFirst();
        if (firstItem == null) return null;

        StringBuilder builder = new StringBuilder();

        String shareText = isShareFromMblog() ?
                context.getString(R.string.share_mblog_from) + entry.getSourceTitle() : firstItem.getTitle();
        if (!TextUtils.isEmpty(shareText)) {
            builder.append(shareText);
        }

        String originUrl = firstItem.getLinkUrl(ATOMLink.ATOMLinkType.EAlernate);
        if (!TextUtils.isEmpty(originUrl)) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(originUrl);
        }

        if (builder.length() > 0) {
            return builder.toString();
        } else {
            return null;
        }
    }

    /**
     * Opens the system chooser only when buildShareText produced some text.
     */
    private void shareText() {
        String shareText = buildShareText();
        if (shareText != null) {
            startShareIntent(context, shareText);
        }
    }

    /**
     * Returns a localized prefix followed by the entry's source title when isShareFromMblog holds;
     * otherwise the first content entry's title.
     */
    private String getShareTitle() {
        if (articleContent == null || articleContent.entries == null) return null;
        ATOMEntry firstItem = (ATOMEntry) articleContent.entries.getFirst();
        if (firstItem == null) return null;

        String shareText = isShareFromMblog() ?
                context.getString(R.string.share_mblog_from) + entry.getSourceTitle() : firstItem.getTitle();
        return shareText;
    }

    private String getAlternateLink() {
        if (articleContent == null || articleContent.entries == null) return null;
        ATOMEntry firstItem = (ATOMEntry) articleContent.entries.getFirst();
        if (firstItem == null) return null;
        return firstItem.getLinkUrl(ATOMLink.ATOMLinkType.EAlernate);
    }

    /**
     * Returns the first content entry's id, not its title; prepareShareContent uses it to request
     * a share link by id.
     */
    private String getFirstTitle() {
        if (articleContent == null || articleContent.entries == null) return null;
        ATOMEntry firstItem = (ATOMEntry) articleContent.entries.getFirst();
        if (firstItem == null) return null;
        return firstItem.getId();
    }

    /**
     * Routes an action code to a TaskManager call. Each handled case stores the returned request
     * id in resultCode, and that id is then added to requestIds; an unknown code returns before
     * anything is recorded. For 801, data is the comment post URL.
     */
    final void requestAction(int param, Object data, String param2,
            String param3) {
        switch (param) {
            case 501:
                resultCode = TaskManager.getInstance().addFavorite((ATOMEntry) data);
                break;
            case 502:
                resultCode = TaskManager.getInstance().removeFavorite((ATOMEntry) data);
                break;
            case 800:
                resultCode = TaskManager.getInstance().requestComments(param2, param3);
                break;
            case 801:
                resultCode = TaskManager.getInstance().postComment((String) data,
                        param2, param3);
                break;
            case 802:
                resultCode = TaskManager.getInstance().requestCommentAction(param2, param3);
                break;
            case 804:
                resultCode = TaskManager.getInstance().requestMoreComments(param2, param3);
                break;
            case 900:
                isLoaded = false;
                ATOMEntry item = (ATOMEntry) data;
                // Example: currentViewNumber 2 and selectedIndex 2 load with mode 4; any other
                // view number gives mode 3, which matches the priorities used by
                // updateCacheStatus.
                int mode = currentViewNumber == selectedIndex ? 4 : 3;
                resultCode = TaskManager.getInstance().loadArticle(item, mode, getPreferenceId());
                lastResult = resultCode;
                currentRequest = null;
                break;
            case 902:
                resultCode = TaskManager.getInstance().requestArticleAction(param2, param3);
                break;
            default:
                return;
        }
        requestIds.add(new Integer(resultCode));
    }

    /**
     * Sends plain text through ACTION_SEND wrapped in a chooser titled with the subs_item_share
     * string. It is static, so it needs only a Context.
     */
    public static void startShareIntent(Context context, String shareText) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String subject = context.getString(R.string.subs_item_share);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);

        context.startActivity(Intent.createChooser(intent, subject));
    }

    /**
     * Appends entries or replaces the adapter's items, depending on append, and passes the current
     * preference id to the adapter each time. A null list or a list without entries changes
     * nothing.
     */
    private void refreshAdapter(PRISDocument list, boolean append) {
        if ((list == null) || (list.entries == null)) {
            return;
        }

        if (append) {
            adapter.appendItems(list.entries);
        } else {
            adapter.clear();
            adapter.setItems((List) list.entries);
        }

        adapter.setPreferenceId(preferenceId);
    }

    /**
     * In both branches articleContent is switched to the new document first, and the old one is
     * released only if it is a different object. Without reload, only the viewport placeholder is
     * loaded, so the data is kept but not rendered. With reload, the page is built as follows: any
     * text before the html tag, then the scripts, then the rest of the content.
     */
    private void loadWebContent(PRISDocument article, boolean reload, boolean isNight) {
        if (article == null || article.entries == null
                || article.entries.size() == 0) {
            return;
        }
        if (reload == false) {
            // The old reference is kept until after the swap; releasing it when it is the same
            // object would free the document that was just assigned.
            PRISDocument temp = articleContent;
            articleContent = article;
            if (temp != null && temp != articleContent)
                temp.release();
            webView.loadDataWithBaseURL(null, VIEWPORT_META, "text/html",
                    "UTF-8", null);
            return;
        }
        PRISDocument temp = articleContent;
        articleContent = article;
        if (temp != null && temp != articleContent)
            temp.release();
        // Only the first entry's content is rendered.
        String content = ((ATOMEntry) article.entries.get(0)).getContent();

        StringBuilder sb = new StringBuilder();
        final Matcher m = HTML_PATTERN.matcher(content);
        if (m.find()) {
            sb.append(content.substring(0, m.start()));

            content = content.substring(m.start());
        }

        sb.append(IMG_REFRESH_SCRIPT).append(VIEWPORT_META);

        // Turns the stored font setting into an index, which mapFontLevel then converts for the
        // page script.
        final int level = PRISActivitySetting.toFontLevelIndex(PRISActivitySetting
                .getFontSizeSetting(context));

        sb.append(String.format(
                PRIS_SCRIPT,
                Integer.valueOf(mapFontLevel(level)),
                PRISActivitySetting.isNoImageMode(context) ? IMAGE_MODE_NONE
                        : IMAGE_MODE_NORMAL,
                PRISActivitySetting.isNightMode(context) ? NIGHT_MODE_NAME : ""));

        sb.append(content);
        // Scrolls to the top before loading, so a new article does not open at the previous scroll
        // offset.
        webView.scrollTo(0, 0);
        // With the asset base URL, relative references in the article resolve against the app's
        // bundled assets.
        webView.loadDataWithBaseURL("file:///android_asset/", sb.toString(),
                "text/html", "UTF-8", null);
        webView.requestLayout();
        loadCount++;
    }

    /**加载评论
     * 
     * @param result
     */
    private void loadComments(PRISDocument result) {
        // Reads the comment link from the first entry, adds the base prefix to a relative path,
        // optionally shows the loading bar, marks a comment request as pending and issues action
        // 800 with the URL and the entry id. If there is no comment link, nothing happens.
        if (result == null || result.entries == null) {
            return;
        }
        ATOMEntry item = (ATOMEntry) result.entries.get(0);
        if (item == null) {
            return;
        }
        String url = item.getLinkUrl(ATOMLink.ATOMLinkType.EComment);
        if (url != null) {
            if (!URLUtil.isNetworkUrl(url)) {
                url = "http://reader.example" + url;
            }
            if (showLoadingFlag) {
                loadingBar.setVisibility(View.VISIBLE);
            }
            isCommentPending = true;
            requestAction(800,
                    null, url, item.getId());
        }
    }

    /**
     * Hiding sets only the layout to GONE. The progress bar keeps its own state and is made
     * visible again the next time the footer is shown.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            footProgressLayout.setVisibility(View.VISIBLE);
            footProgress.setVisibility(View.VISIBLE);
            footText.setText(R.string.article_downloading);
        } else {
            footProgressLayout.setVisibility(View.GONE);
        }
    }

    /**通知pris层字体被改变
     * 
     * @param level
     */
    private void updateFontLevel(int level) {
        // Runs pris.updateFontLevel inside the loaded page through a javascript: URL, passing the
        // mapped level as a quoted string, so the page changes without a reload.
        int mappedLevel = mapFontLevel(level);
        webView.loadUrl("javascript:pris.updateFontLevel('" + mappedLevel + "')");
    }

    /**提交评论
     * 
     * @param content
     * @return
     */
    private boolean sendComment(String content) {
        // Needs a first reply entry that has a post URL; an empty post URL shows a toast. It
        // issues action 801 with the post URL, the entry id and the text. A true result means the
        // request was issued, not that the comment was posted.
        if (replyList == null) {
            return false;
        }
        if (replyList.entries == null) {
            return false;
        }
        ATOMEntry item = (ATOMEntry) replyList.entries.getFirst();
        if (item == null) {
            return false;
        }
        if (TextUtils.isEmpty(item.getCommentPostUrl())) {
            ToastUtils.showToast(context, R.string.comment_invalid_toast);
            return false;
        }
        requestAction(801,
                item.getCommentPostUrl(), item.getId(), content);
        return true;
    }

    /**生成分享文本，读取已绑定账号并请求分享链接
     * 
     * @param text
     */
    private void prepareShareContent(String text) {
        // Builds shareText from text followed by the formatted title, keeping the total within
        // MAX_TITLE_LENGTH. Example: a 40-character formatted title and 100 characters of text
        // give 79 characters of text plus the title, 119 in all; a formatted title of 119
        // characters or more is cut to 119 and used alone. text must be non-null.
        shareTitle = getShareTitle();
        shareAlternateUrl = getAlternateLink();
        shareCommentTitle = getFirstTitle();

        String text1 = context.getString(R.string.web_format_text,
                shareTitle == null ? "" : shareTitle);
        int length = text1.length() > MAX_TITLE_LENGTH ? MAX_TITLE_LENGTH
                : text1.length();
        String str2 = text1.substring(0, length);

        if (length < MAX_TITLE_LENGTH) {
            shareText = text.substring(
                    0,
                    text.length() > MAX_TITLE_LENGTH - length ? MAX_TITLE_LENGTH
                            - length : text.length());
            shareText += str2;
        } else {
            shareText = str2;
        }
        // Gathers every bound account id. With no accounts it returns before any share link is
        // requested; the finally block still closes the cursor.
        Cursor cursor = MblogDatabase.queryAccounts(context);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                idList.clear();
                do {
                    idList.add(Long.valueOf(cursor.getLong(0)));
                } while (cursor.moveToNext());
            } else {
                return;
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        
        // Normal articles request a share link by entry id; other types need an alternate URL, and
        // without one message 1 is posted instead.
        if (sourceType == ArticleType.Normal) {
            requestId = TaskManager.getInstance().requestShareLinkById(shareCommentTitle);
        } else {
            if (TextUtils.isEmpty(shareAlternateUrl)) {
                sendUiMessage(1);
            } else {
                requestId = TaskManager.getInstance().requestShareLinkByUrl(shareAlternateUrl);
            }
        }
    }

    /**
     * The next four methods each cancel the web view's pending callback; all of them except
     * stopWebView then install a new callback bound to this view.
     */
    final void stopWebView() {
        webView.cancelCallback();
    }

    final void pauseWebView() {
        PauseWebCallback callback = new PauseWebCallback(this);
        webView.cancelCallback();
        webView.setCallback(callback);
    }

    final void refreshWebView() {
        RefreshWebCallback callback = new RefreshWebCallback(this);
        webView.cancelCallback();
        webView.setCallback(callback);
    }

    final void clearWebHistory() {
        ClearHistoryCallback callback = new ClearHistoryCallback(this);
        webView.cancelCallback();
        webView.setCallback(callback);
    }

    /**向UI发送不同类型的信息
     * 
     * @param type
     */
    final void sendUiMessage(int type) {
        // Checks handler for null because onDetachedFromWindow clears it.
        if (handler != null) {
            handler.sendEmptyMessage(type);
        }
    }

    // Maps the font setting index to the level understood by the page script.
    private int mapFontLevel(int level) {
        // Index 0 gives 6, 1 gives 5 and 3 gives 2; 2 and any other index give 4.
        int mapped = 4;
        switch (level) {
            case 0:
                mapped = 6;
                break;
            case 1:
                mapped = 5;
                break;
            case 3:
                mapped = 2;
                break;
            default:
                break;
        }
        return mapped;
    }

    /**
     * JavaScript must be on for the injected pris and image scripts to run. Both callbacks are
     * registered here, before any content is loaded.
     */
    private void initWebView() {
        if (webView == null) return;
        webSettings = webView.getSettings();
        webView.setWebViewClient(webViewClient);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setCallback(new ArticleWebCallback(this));
        webView.setCallback(new ArticleWebEventCallback(this));
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginsEnabled(true);
    }

    /**
     * The web view is built in code and inserted at index 0 of its container, so it is drawn
     * beneath that container's other children. The footer and the non-selectable header are added
     * here, before initAdapter sets the adapter.
     */
    private void findViews() {
        starMark = (ImageView) findViewById(R.id.ui_article_mark_star);
        webContainer = (RelativeLayout) findViewById(R.id.article_relativ_webview1);
        webView = WebViewFactory.create(getContext());
        webView.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        webView.setBackgroundResource(R.color.background_default);
        webContainer.addView(webView, 0);

        loadingBar = (LinearLayout) findViewById(R.id.original_loadingbar);
        commentList = (ListView) findViewById(R.id.ui_article_commnet_list);

        footView = LayoutInflater.from(context).inflate(
                R.layout.foot_loading, null);
        commentList.addFooterView(footView);
        footProgressLayout = (LinearLayout) footView
                .findViewById(R.id.foot_linear_progress);
        footProgress = (ProgressBar) footView.findViewById(R.id.foot_progress);
        footText = (TextView) footView.findViewById(R.id.foot_text);

        commentList.setDivider(null);
        commentList.setDividerHeight(0);
        View headerView = LayoutInflater.from(context).inflate(
                R.layout.ui_article_comment_list_header, null);
        headerText = (TextView) headerView.findViewById(R.id.header);
        commentList.addHeaderView(headerView, null, false);
    }

    /**
     * Creates the adapter only once, so a later call reuses it and its items and only re-binds it
     * to the list.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new CommentListAdapter(context);
            adapter.setItems(adapterData);
            adapter.setOnItemClickListener(clickListener);
        }
        if (commentList != null) {
            commentList.setAdapter(adapter);
        }
    }

    private void bindListeners() {
        if(commentList != null) {
            commentList.setOnScrollListener(scrollListener);
            commentList.setOnItemLongClickListener(longClickListener);
        }
    }

    /**
     * Requests the next page of comments with action 804 and shows the footer with its progress
     * indicator while the request runs.
     */
    final void sendPendingComment() {
        if (pendingCommentUrl_ != null && articleContent != null
                && articleContent.entries.get(0) != null) {
            isCommentPending = true;
            requestAction(804,
                    null, pendingCommentUrl_,
                    ((ATOMEntry) articleContent.entries.get(0)).getId());
            commentList.addFooterView(footView);
            setLoadingVisible(true);
        }
    }

    final void showCommentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(R.array.article_comment_dialog_items, dialogListener);
        builder.create().show();
    }

    /**
     * Shows the rating prompt only when RateConditions accepts the usage record with both
     * thresholds set to 20.
     */
    final void showRateTip() {
        if (RateConditions.isSatisfied(AppPrefs.getUsageRecord(), 20, 20)) {
            RatingPrompt.show(context, 1);
        }
    }

    /**
     * True when isLoaded is set and the loading bar is absent or not visible; the host receives it
     * as ACTION_CAN_SELECT.
     */
    private boolean isContentHidden() {
        return (loadingBar == null || loadingBar.getVisibility() != View.VISIBLE)
                && isLoaded;
    }

    private boolean canGoBackWeb() {
        return webView != null && webView.hasBackHistory();
    }

    /**
     * Unlike the other first-entry getters, this one checks the entry count before calling
     * getFirst.
     */
    private String getAlternateUrl() {
        if (articleContent != null) {
            ATOMEntry atomItem = null;
            if (articleContent.entries.size() > 0) {
                atomItem = (ATOMEntry) articleContent.entries.getFirst();
            }
            if (atomItem != null) {
                return atomItem.getLinkUrl(ATOMLink.ATOMLinkType.EAlernate);
            }
        }
        return null;
    }

    /**打开原文页面
     * 
     */
    private void openAlternateUrl() {
        // An exception from parsing or from starting the activity, such as when no app handles the
        // URL, is printed and not rethrown.
        String url = getAlternateUrl();
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void reloadWeb() {
        webView.reloadPage();
    }

    /**
     * Returns the vote URL of the first reply entry, which the heart action uses.
     */
    private String getCommentUrl() {
        if (replyList != null && replyList.entries != null) {
            ATOMEntry atomItem = (ATOMEntry) replyList.entries.getFirst();
            if (atomItem != null) {
                return atomItem.getVoteUrl();
            }
        }
        return null;
    }

    /**投票
     * 
     */
    private void sendUpRequest() {
        // Calls TaskManager.vote directly instead of going through requestAction, so it adds the
        // id to requestIds itself.
        String value = getCommentUrl();
        if (!TextUtils.isEmpty(value) && articleContent != null) {
            ATOMEntry atom = (ATOMEntry) articleContent.entries.getFirst();
            resultCode = TaskManager.getInstance().vote(value,
                    atom.getId(), "", VoteType.EUp);
            requestIds.add(new Integer(resultCode));
        }
    }

    /**
     * Issues action 501 for the entry at currentIndex; requestAction routes it to addFavorite.
     */
    private void requestSave() {
        if (articleList != null && articleList.entries != null) {
            ATOMEntry item = (ATOMEntry) articleList.entries
                    .get(currentIndex);
            if (item != null) {
                requestAction(501,
                        item,
                        null,
                        null);
            }
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public Object queryExtra(int viewNumber, int action, Object data) {
        if (action == ArticleGalleryActivity.ACTION_QUERY_STARRED) {
            return Boolean.valueOf(isFavorited);
        } else if (action == ArticleGalleryActivity.ACTION_FONT_STATE) {
            return Integer.valueOf(fontLevel);
        } else if (action == ArticleGalleryActivity.ACTION_COMMENT_STATE) {
            return Integer.valueOf(viewMode);
        } else if(action == ArticleGalleryActivity.ACTION_ORIGINAL) {
            return getAlternateUrl();
        } else if(action == ArticleGalleryActivity.ACTION_HEART) {
            return getCommentUrl();
        } else if(action == ArticleGalleryActivity.ACTION_SHARE) {
            return buildShareText();
        } else if(action == ArticleGalleryActivity.ACTION_CAN_GO_BACK) {
            return Boolean.valueOf(canGoBackWeb());
        } else if(action == ArticleGalleryActivity.ACTION_CAN_SELECT) {
            return Boolean.valueOf(isContentHidden());
        } else if(action == ArticleGalleryActivity.ACTION_MAX_LENGTH) {
            return Integer.valueOf(maxLength);
        } else if(action == ArticleGalleryActivity.ACTION_SELECTED_TEXT) {
            return getShareTitle();
        }
        return null;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    @Override
    public void setViewNumbers(int current, int selected) {
        currentViewNumber = current;
        selectedIndex = selected;
    }

    @Override
    public void onPageSelected(int page, boolean isNew) {}

    @Override
    public void setListener(ImageCallback l) {
        listener = l;
    }

    public void setSourceType(ArticleType type) {
        sourceType = type;
    }

    public void setEntry(ATOMEntry atomItem) {
        entry = atomItem;
    }

    public void setArticleList(PRISDocument protocolResult) {
        articleList = protocolResult;
    }

    public void setLoadImmediately(boolean load) {
        loadImmediately = load;
    }

    @Override
    public boolean handleUrl(String url) {
        return false;
    }

    public PRISDocument getArticleList() {
        return articleList;
    }

    public void setPageIndex(int index) {
        pageIndex = index;
    }

    public void setCallback(ImageCallback callback) {
        listener = callback;
    }

    @Override
    public boolean handleEvent(int viewNumber, int action, Object data) {
        if (action == ArticleGalleryActivity.ACTION_STAR) {
            requestSave();
        } else if (action == ArticleGalleryActivity.ACTION_UNSTAR) {
            deleteCurrent();
        } else if (action == ArticleGalleryActivity.ACTION_HEART) {
            sendUpRequest();
        } else if (action == ArticleGalleryActivity.ACTION_FORWARD) {
            shareArticle();
        } else if (action == ArticleGalleryActivity.ACTION_SHARE) {
            shareText();
        } else if (action == ArticleGalleryActivity.ACTION_SEND_COMMENT) {
            sendComment((String) data);
        } else if (action == ArticleGalleryActivity.ACTION_FONT_LEVEL) {
            updateFontLevel(((Integer) data).intValue());
        } else if (action == ArticleGalleryActivity.ACTION_SHOW_ARTICLE) {
            webContainer.setVisibility(((Integer) data).intValue());
            if (((Integer) data).intValue() == View.VISIBLE) {
                viewMode = 0;
            }
        } else if (action == ArticleGalleryActivity.ACTION_SHOW_COMMENTS) {
            commentList.setVisibility(((Integer) data).intValue());
            if (((Integer) data).intValue() == View.VISIBLE) {
                viewMode = 1;
            }
        } else if (action == ArticleGalleryActivity.ACTION_RELOAD_COMMENTS) {
            currentTab = 1;
            pendingCommentUrl_ = null;
            if (adapter != null) {
                adapter.clear();
            }
            loadComments(articleContent);
            headerText.setText(entry.getTitle());
        } else if (action == ArticleGalleryActivity.ACTION_RESET) {
            TaskManager.getInstance().cancelRequests(getPreferenceId());
            ImageCache.getInstance().cancel(getPreferenceId());
        } else if (action == ArticleGalleryActivity.ACTION_ORIGINAL) {
            openAlternateUrl();
        } else if (action == ArticleGalleryActivity.ACTION_RELOAD_WEB) {
            reloadWeb();
        } else if (action == ArticleGalleryActivity.ACTION_PREPARE_SHARE) {
            prepareShareContent((String) data);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean handleLink(String url) {
        return false;
    }

    /**
     * resetState calls this after releaseResources, so earlier requests are cancelled under the
     * old id before new ones use the new id.
     */
    public void loadPreferenceId() {
        preferenceId = TaskManager.newPreferenceId();
    }

    public void setFlags(int folderFlags) {
        flags = folderFlags;
    }

    /**
     * Forwards to the listener only when viewNumber is this view's current number; events for any
     * other number are dropped.
     */
    public void dispatchEvent(int viewNumber, int action, Object data) {
        if (listener != null) {
            if (currentViewNumber == viewNumber) {
                listener.onEvent(viewNumber, action, data);
            }
        }
    }

    public void setPageUrl(String url) {
        pageUrl = url;
    }

    public int getPreferenceId() {
        return preferenceId;
    }

    public void setPreferenceId(int id) {
        preferenceId = id;
    }

    public void setTitleText(String text) {
        titleText = text;
    }

    /**
     * The above-zero check skips the initial -1, when no requests have been tagged yet.
     */
    public void releaseResources() {
        if (getPreferenceId() > 0) {
            TaskManager.getInstance().cancelRequests(getPreferenceId());
            ImageCache.getInstance().cancel(getPreferenceId());
        }
    }

    @Override
    public void onViewNumberChanged(int viewNumber) {
        if (currentViewNumber != viewNumber) {
            currentViewNumber = viewNumber;
            if (currentViewNumber == selectedIndex) {
                if (isFavorited) {
                    dispatchEvent(selectedIndex,
                            ArticleGalleryActivity.ACTION_STAR, Boolean.valueOf(true));
                } else {
                    dispatchEvent(selectedIndex,
                            ArticleGalleryActivity.ACTION_UNSTAR,
                            Boolean.valueOf(false));
                }
                dispatchEvent(selectedIndex,
                        ArticleGalleryActivity.ACTION_FONT_STATE,
                        Integer.valueOf(fontLevel));
                dispatchEvent(selectedIndex,
                        ArticleGalleryActivity.ACTION_VIEW_MODE,
                        Integer.valueOf(viewMode));
                if (articleContent != null && !hasMarkedRead) {
                    hasMarkedRead = true;
                    markRead();
                }
            }
            if (!loadImmediately) {
                loadWebContent(articleContent,
                        currentViewNumber == selectedIndex ? true : false,
                        false);
            }
            if (webView != null) {
                // Logs the title and the content height at error level; entry must be non-null
                // here.
                AppLog.e(TAG, "onCurrentViewNumberChange:"
                        + entry.getTitle()
                        + " Height:"
                        + webView.getContentHeight());
                webView.invalidate();
            }
        }
    }

    public void setWebUrl(String url) {
        webUrl = url;
    }

    protected void onHidden() {
    }

    // Shares the prepared text to the next bound account in the list.
    protected void sendShareContent() {
        // Each call handles one account: it takes the last id from idList, reads that account's
        // row, and hands the text to the sharer for the type in column 4, with column 2 as the
        // first argument and downloadCallback as the last. An empty list posts TYPE_SECOND, and a
        // missing row posts message 1.
        synchronized (idList) {
            if (idList.size() <= 0) {
                sendUiMessage(TYPE_SECOND);
                return;
            }
            long rowId = ((Long) idList.remove(idList.size() - 1)).longValue();
            Uri cursorUri = ContentUris.withAppendedId(
                    ShareAccountContract.CONTENT_URI, rowId);
            Cursor cursor = context.getContentResolver().query(cursorUri,
                    MblogDatabase.PROJECTION, null, null, null);
            try {

                if (cursor != null && cursor.moveToFirst()) {
                    cursorType = cursor.getInt(4);
                } else {
                    sendUiMessage(1);
                    return;
                }
                String mediaUrl = cursor.getString(2);
                // Example: shareText "Hello" and extraText "more" give "Hello more".
                String textContent = !TextUtils.isEmpty(extraText) ? shareText
                        + " " + extraText : shareText;
                if (cursorType == 5) {
                    String title;
                    if (TextUtils.isEmpty(shareTitle)) {
                        title = context
                                .getString(R.string.netease_weibo_recommend_default_text);
                    } else {
                        title = shareTitle;
                    }
                    if (title.length() > 30) {
                        title.substring(0, 30);
                    }
                    String shareUrl = shareAlternateUrl;
                    NeteaseWeiboSharer.getInstance().share(mediaUrl, textContent, null, downloadCallback);
                } else if (cursorType == 1) {
                    AccountType1Sharer.getInstance().share(mediaUrl, textContent, null, null, null, null,
                            downloadCallback);
                } else if (cursorType == 3) {
                    AccountType3Sharer.getInstance().share(mediaUrl, textContent, null, null, null,
                            downloadCallback);
                } else if (cursorType == 4) {
                    AccountType4Sharer.getInstance().share(mediaUrl, textContent, null,
                            downloadCallback);
                } else if (cursorType == 2) {
                    AccountType2Sharer.getInstance().share(mediaUrl, textContent, null, null, null,
                            downloadCallback);
                } else if (cursorType == 6) {
                    AccountType6Sharer.getInstance().share(mediaUrl, textContent, null,
                            downloadCallback);
                } else if (cursorType == 7) {
                    AccountType7Sharer
                            .getInstance()
                            .share(mediaUrl, textContent, null, null, null, null,
                                    null, null, null, null, downloadCallback);
                }
            } finally {
                if (cursor != null) cursor.close();
            }
            
        }
    }

    @Override
    public void resetState(int state) {
        viewMode = 0;
        isFavorited = false;
        fontLevel = 0;
        maxLength = 120;
        articleContent = null;
        replyList = null;

        starMark.setVisibility(View.GONE);
        webContainer.setVisibility(View.VISIBLE);
        commentList.setVisibility(View.GONE);
        requestIds.clear();
        hasMarkedRead = false;
        TaskManager.getInstance().addObserver(dataObserver);
        if (showLoadingFlag) {
            loadingBar.setVisibility(VISIBLE);
        }
        if (webView != null) {
            
            webView.clearHistory();
            webView.stopLoading();
            webView.loadUrl("about:blank");
            loadCount = 0;
        }
        releaseResources();
        loadPreferenceId();
        if (entry != null) {
            requestAction(900,
                    entry, null, null);
        } else {
            AppLog.e(TAG, "loadData: Entry empty");
        }
    }

    @Override
    public void onPageHidden(int page) {}

    @Override
    public void updateCacheStatus(int mode) {
        if (selectedIndex == mode) {
            TaskManager.getInstance().setPriority(lastResult, 4);
            if (getPreferenceId() > 0) {
                ImageCache.getInstance().setPriority(getPreferenceId(), 4);
            }
        } else {
            TaskManager.getInstance()
                    .setPriority(lastResult, 3);
            if (getPreferenceId() > 0) {
                ImageCache.getInstance().setPriority(getPreferenceId(), 2);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        TaskManager.getInstance().addObserver(dataObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        TaskManager.getInstance().removeObserver(dataObserver);
        if (dataObserver != null) dataObserver = null;
        if (footProgress != null) footProgress.setVisibility(View.GONE);
        if (footProgressLayout != null) footProgressLayout.setVisibility(View.GONE);
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (adapter != null) {
            if (adapter instanceof CommentListAdapter) adapter.clear();
            adapter = null;
        }
        if (adapterData != null) {
            adapterData.clear();
            adapterData = null;
        }
        if (requestIds != null) {
            requestIds.clear();
        }
        
        if (replyList != null) {
            replyList.release();
            replyList = null;
        }
        if (articleContent != null) {
            articleContent.release();
            articleContent = null;
        }
        if (commentList != null) {
            commentList = null;
        }
        if (articleList != null) {
            articleList = null;
        }
        if (entry != null) {
            entry = null;
        }
        if (pendingCommentUrl_ != null) {
            pendingCommentUrl_ = null;
        }
        if (webViewClient != null) {
            webViewClient = null;
        }
        if (idList != null) {
            idList.clear();
            idList = null;
        }
        if (handler != null) {
            handler.removeMessages(TYPE_FIRST);
            handler.removeMessages(TYPE_SECOND);
            handler = null;
        }
        if (context != null) {
            context = null;
        }
        webSettings = null;
        webContainer = null;
        starMark = null;
        loadingBar = null;
        footView = null;
        footProgressLayout = null;
        footProgress = null;
        footText = null;
        
        pageUrl = null;
        webUrl = null;
        context = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
        initWebView();
        initAdapter();
        bindListeners();
    }
    
}
