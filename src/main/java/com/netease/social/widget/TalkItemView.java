/*
 * A chat row view for a private-message conversation. The constructor inflates the row layout and
 * precomputes the pixel widths available to message content on each side. bindMessage then picks
 * the side panel from isDisplayable(), re-points the content view fields into that panel, decides
 * whether to show the timestamp, and calls setContent. setContent fills in the text, the
 * send-status prompt and at most one of the news, subscription or book panels. The content view
 * fields and currentMessage are rewritten on every bind, so bindMessage must run before any
 * content setter and before onClick or getPrivateMessageInfo can read a message.
 */
package com.netease.social.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.ResUtil;
import com.netease.activity.util.TimeUtil;
import com.netease.framework.ShadowImageView;
import com.netease.framework.SkinManager;
import com.netease.framework.task.TransactionEngine;
import com.netease.pris.R;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.social.data.ArticleInfo;
import com.netease.pris.social.data.BookInfo;
import com.netease.pris.social.data.PrivateMessageInfo;
import com.netease.pris.social.data.SourceInfo;
import com.netease.pris.util.DimensUtils;
import com.netease.pris.util.Util;
import com.netease.service.pris.PRISService;
import com.netease.social.activity.UserHomePageActivity;
import com.netease.social.utils.Utils;
import com.netease.util.ImageUtilNew;

import java.util.Date;

public class TalkItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Opens links itself on a tap instead of relying on the default span click handling, and
     * routes by URL scheme.
     */
    class MyLinkMovementMethod extends LinkMovementMethod {

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            // Only the finger-up action is examined here; down and move events fall through to the
            // superclass.
            if (action == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts the touch point from view coordinates to layout coordinates: padding is
                // removed and scroll is added, so the point matches the text layout even when the
                // TextView is scrolled.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                // Maps the point to a character offset: first the line under y, then the character
                // nearest x on that line.
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-length range at the offset returns every URLSpan covering that character;
                // only the first one is used.
                URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

                if (link.length != 0) {
                    String url = link[0].getURL();
                    // These are plain substring tests tried in this order, so the first match
                    // wins. A URL matching none of them is still consumed below without any
                    // action.
                    if (url.contains("https") | url.contains("http")) {
                        // Web links open in the app's own BrowserActivity with the fixed arguments
                        // 0 and 40.
                        BrowserActivity.startBrowser(context, url, 0, 40);
                    } else if (url.contains("tel")) {
                        // startActivity can throw when no app handles the intent; the exception is
                        // only logged so the tap does not crash the list.
                        try {
                            Intent in = new Intent();
                            in.setAction(Intent.ACTION_DIAL);
                            in.setData(Uri.parse(url));
                            context.startActivity(in);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (url.contains("mailto")) {
                        // Email links use ACTION_SENDTO with the mailto URI as data, so the
                        // chooser offers only apps that handle that scheme.
                        try {
                            Intent in = new Intent(Intent.ACTION_SENDTO);
                            in.setData(Uri.parse(url));
                            context.startActivity(in);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Returning true consumes the tap whenever a span was hit, so the superclass
                    // does not handle the same link again.
                    return true;
                }
            }

            return super.onTouchEvent(widget, buffer, event);
        }

    }

    /**
     * Context passed to the constructor; used for resources, system services and starting
     * activities.
     */
    private Context context;

    private StringBuilder builder = new StringBuilder();

    private StringBuilder urlBuilder = new StringBuilder();

    /**
     * Message from the most recent bindMessage call; null until the first bind.
     */
    PrivateMessageInfo currentMessage;

    TextView timeText;

    private int transactionId = TransactionEngine.nextId();

    RelativeLayout friendLayout;

    View friendIconView;
    RelativeLayout meLayout;
    ImageView friendHeadIcon;
    ImageView friendVipIcon;

    ImageView currentHeadIcon;
    ImageView currentVipIcon;

    LinearLayout promptLayout;
    ImageView warnIcon;
    ProgressBar sendingProgress;

    TextView talkContentText;

    LinearLayout newsLayout;
    LinearLayout newsContentLayout;
    ShadowImageView newsIcon;
    TextView newsTitleText;

    TextView newsFromText;

    RelativeLayout bookLayout;
    ShadowImageView bookCover;
    ImageView bookTagIcon;
    LinearLayout bookUploadNameRegion;
    /**
     * Shows the uploaded book's title on the cover area, limited to two lines by findContentViews.
     */
    MultiLineEllipsisTextView bookUploadNameText;
    TextView bookNameText;
    TextView bookAuthorText;
    TextView bookTypeText;
    TextView bookSizeAndDownloadText;
    TextView bookShareNameText;
    TextView bookCommentCountText;
    RatingBar bookRatingBar;

    RelativeLayout subscribeLayout;
    ShadowImageView subscribeIcon;
    TextView subscribeTitleText;
    TextView subscribeLookCountText;
    RatingBar subscribeRatingBar;

    /**
     * One instance is created per row and reused for the content text on every bind.
     */
    MyLinkMovementMethod linkMovementMethod;

    int iconWidth;
    int iconHeight;

    int retweetNewsIconWidth;
    int retweetNewsIconHeight;

    int retweetSubscribeIconWidth;
    int retweetSubscribeIconHeight;

    int retweetBookIconWidth;
    int retweetBookIconHeight;

    /**
     * Maximum content widths in pixels for the friend side and the "me" side; computed once in
     * initViews and used only by adjustNewsContentWidth.
     */
    int friendContentWidth;
    int meContentWidth;

    public TalkItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Runs once from the constructor. It reads dimension resources, computes the side widths,
     * inflates the row and caches the views that sit outside the two side panels.
     */
    private void initViews() {
        iconWidth = context.getResources().getDimensionPixelSize(
                R.dimen.social_talk_item_icon_width);
        iconHeight = context.getResources().getDimensionPixelSize(
                R.dimen.social_talk_item_icon_height);

        retweetNewsIconWidth = context.getResources().getDimensionPixelSize(
                R.dimen.social_talk_item_dialog_retweet_news_icon_width);
        retweetNewsIconHeight = context.getResources().getDimensionPixelSize(
                R.dimen.social_talk_item_dialog_retweet_news_icon_height);

        retweetBookIconWidth = context.getResources().getDimensionPixelSize(
                R.dimen.social_talk_item_dialog_retweet_book_icon_width);
        retweetBookIconHeight = context.getResources().getDimensionPixelSize(
                R.dimen.social_talk_item_dialog_retweet_book_icon_height);

        retweetSubscribeIconWidth = context.getResources().getDimensionPixelSize(
                R.dimen.social_talk_item_dialog_retweet_subscribe_icon_width);
        retweetSubscribeIconHeight = context.getResources().getDimensionPixelSize(
                R.dimen.social_talk_item_dialog_retweet_subscribe_icon_height);

        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // Screen width minus the friend-side paddings and twice the retweet region padding (once
        // for each edge). For example, a 720 px screen with paddings of 20, 20, 16 and 16 and a
        // region padding of 8 gives 720-72-16 = 632 px.
        friendContentWidth = display.getWidth()
                - context.getResources().getDimensionPixelSize(
                        R.dimen.social_talk_item_content_friend_left_padding)
                - context.getResources().getDimensionPixelSize(
                        R.dimen.social_talk_item_content_friend_right_padding)
                - context.getResources().getDimensionPixelSize(
                        R.dimen.social_talk_item_dialog_freind_left_padding)
                - context.getResources().getDimensionPixelSize(
                        R.dimen.social_talk_item_dialog_friend_right_padding)
                - context.getResources().getDimensionPixelSize(
                        R.dimen.social_talk_item_dialog_retweet_region_padding) * 2;

        // Only the decoded width of the fail icon is needed here; it is subtracted below because
        // the prompt area sits beside the "me" bubble and uses that horizontal space.
        BitmapFactory.Options options = DimensUtils.getImageOptions(context,
                R.drawable.message_dialogue_icon_fail);

        meContentWidth = display.getWidth()
                - context.getResources().getDimensionPixelSize(
                        R.dimen.social_talk_item_content_me_left_padding)
                - context.getResources().getDimensionPixelSize(
                        R.dimen.social_talk_item_content_me_right_padding)
                - options.outWidth
                - context.getResources().getDimensionPixelSize(
                        R.dimen.social_talk_item_dialog_warn_right_margin)
                - context.getResources().getDimensionPixelSize(
                        R.dimen.social_talk_item_dialog_me_left_padding)
                - context.getResources().getDimensionPixelSize(
                        R.dimen.social_talk_item_dialog_me_right_padding)
                - context.getResources().getDimensionPixelSize(
                        R.dimen.social_talk_item_dialog_retweet_region_padding) * 2;

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the root's XML layout params are not applied; explicit
        // FILL_PARENT params are supplied when it is added below.
        View rootView = layoutInflater.inflate(R.layout.social_talk_item, null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        addView(rootView, layoutParams);

        timeText = (TextView) rootView.findViewById(R.id.textView_time);

        friendLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_friend);
        friendIconView = rootView.findViewById(R.id.imageView_friend_icon);

        meLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_me);
        friendHeadIcon = (ImageView) rootView.findViewById(R.id.imageView_friend_head_icon);

        // The friend avatar is the only view registered with this click listener, so onClick only
        // ever sees that id.
        friendHeadIcon.setOnClickListener(this);

        friendVipIcon = (ImageView) rootView.findViewById(R.id.imageVIew_friend_vip_user);

        promptLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_prompt);
        warnIcon = (ImageView) rootView.findViewById(R.id.imageView_warn);
        sendingProgress = (ProgressBar) rootView.findViewById(R.id.progressBar_sending);

        linkMovementMethod = new MyLinkMovementMethod();
    }

    /**
     * Binds one row. preMessageInfo is the message shown above it and may be null for the first
     * row; position is not read.
     */
    public void bindMessage(PrivateMessageInfo messageInfo, PrivateMessageInfo preMessageInfo,
            int position) {
        currentMessage = messageInfo;

        // When isDisplayable() is true the "me" panel is shown, otherwise the friend panel. The
        // content fields are then looked up inside the visible panel, because both panels use the
        // same view ids.
        if (currentMessage.isDisplayable()) {
            friendLayout.setVisibility(View.GONE);
            friendIconView.setVisibility(View.GONE);
            meLayout.setVisibility(View.VISIBLE);

            findContentViews(meLayout);
        } else {
            friendLayout.setVisibility(View.VISIBLE);
            friendIconView.setVisibility(View.VISIBLE);
            meLayout.setVisibility(View.GONE);

            // currentHeadIcon and currentVipIcon are assigned only on this branch and read only
            // when isDisplayable() is false, so they always refer to the friend views when they
            // are used.
            currentHeadIcon = friendHeadIcon;
            currentVipIcon = friendVipIcon;
            findContentViews(friendLayout);
        }
        // 设置显示时间
        if (preMessageInfo == null) {
            timeText.setVisibility(View.VISIBLE);
        } else {
            // Times are epoch milliseconds (setContent builds a Date from them). The separator is
            // shown only when the gap exceeds 180000 ms, that is three minutes. Example: 10:00:00
            // followed by 10:02:30 is 150000 ms, so the time is hidden; 10:03:01 shows it. A later
            // message with an earlier time gives a negative gap and is hidden.
            long timeInterval = messageInfo.getTime() - preMessageInfo.getTime();
            if (timeInterval > 3 * 60 * 1000) {
                timeText.setVisibility(View.VISIBLE);
            } else {
                timeText.setVisibility(View.GONE);
            }
        }
        if (!currentMessage.isDisplayable()) {
            if (currentMessage.isSpecialUser()) {
                currentVipIcon.setVisibility(View.VISIBLE);
            } else {
                currentVipIcon.setVisibility(View.GONE);
            }
        }
        // 设置内容
        setContent(currentMessage);
    }

    /**
     * Re-points every content field into the given panel. Afterwards, views in the other panel are
     * no longer reachable through these fields.
     */
    private void findContentViews(RelativeLayout layout) {
        talkContentText = (TextView) layout.findViewById(R.id.textView_talk_content);

        newsLayout = (LinearLayout) layout.findViewById(R.id.relativeLayout_news);

        newsContentLayout = (LinearLayout) layout.findViewById(R.id.linearLayout_news_content);
        newsIcon = (ShadowImageView) layout.findViewById(R.id.imageView_news_icon);
        newsTitleText = (TextView) layout.findViewById(R.id.textView_news_title);
        newsFromText = (TextView) layout.findViewById(R.id.textView_news_from);

        bookLayout = (RelativeLayout) layout.findViewById(R.id.relativeLayout_book);

        bookUploadNameRegion = (LinearLayout) layout
                .findViewById(R.id.linearLayout_upload_name_region);
        bookCover = (ShadowImageView) layout.findViewById(R.id.imageView_book_cover);
        bookUploadNameText = (MultiLineEllipsisTextView) layout
                .findViewById(R.id.multiLineEllipsisTextView_upload_book_name);
        bookUploadNameText.setMaxLines(2);

        bookTagIcon = (ImageView) layout.findViewById(R.id.book_item_tag);
        bookNameText = (TextView) layout.findViewById(R.id.textView_book_name);
        bookAuthorText = (TextView) layout.findViewById(R.id.textView_book_author);
        bookSizeAndDownloadText = (TextView) layout
                .findViewById(R.id.textView_upload_book_size_and_download_count);
        bookShareNameText = (TextView) layout.findViewById(R.id.textView_upload_book_share_name);
        bookTypeText = (TextView) layout.findViewById(R.id.textView_book_type);
        bookCommentCountText = (TextView) layout.findViewById(R.id.textView_book_comment_count);
        bookRatingBar = (RatingBar) layout.findViewById(R.id.ratingBar_book);

        subscribeLayout = (RelativeLayout) layout.findViewById(R.id.relativeLayout_subscribe);
        subscribeIcon = (ShadowImageView) layout.findViewById(R.id.imageView_subscribe_icon);
        subscribeTitleText = (TextView) layout.findViewById(R.id.textView_subscribe_title);
        subscribeLookCountText = (TextView) layout
                .findViewById(R.id.textView_subscribe_look_count_and_update);
        subscribeRatingBar = (RatingBar) layout.findViewById(R.id.ratingBar_subscribe);
    }

    /**
     * Order matters here: the avatar placeholder, status and type panel are each reset on every
     * call. Without these resets, a recycled row would show leftovers from the message it
     * displayed before.
     */
    private void setContent(PrivateMessageInfo messageInfo) {
        if (!currentMessage.isDisplayable()) {
            String url = messageInfo.getAvatarUrl();
            // The placeholder is set before the asynchronous load so the row never shows a
            // previous message's avatar while loading; a null or blank URL leaves the placeholder
            // in place.
            currentHeadIcon.setImageResource(R.drawable.no_avatar);
            builder.delete(0, builder.length());
            if (url != null && url.trim().length() > 0) {
                ImageUtilNew.loadAvatar(getContext(), currentHeadIcon, url);
            }

        }

        if (timeText.getVisibility() == View.VISIBLE) {
            timeText.setText(TimeUtil.formatRelativeDate(
                    context, new Date(messageInfo.getTime())));
        }

        talkContentText.setText(messageInfo.getContent());
        talkContentText.setMovementMethod(linkMovementMethod);

        // The send-status prompt is only managed on the "me" side. INVISIBLE rather than GONE
        // keeps the prompt's space reserved, so bubble width does not change between states.
        if (messageInfo.isDisplayable()) {
            if (messageInfo.isPending()) {
                promptLayout.setVisibility(View.VISIBLE);
                warnIcon.setVisibility(View.GONE);
                sendingProgress.setVisibility(View.VISIBLE);
            } else if (messageInfo.isSynced()) {
                promptLayout.setVisibility(View.VISIBLE);
                warnIcon.setVisibility(View.VISIBLE);
                sendingProgress.setVisibility(View.GONE);
            } else {
                promptLayout.setVisibility(View.INVISIBLE);
            }
        }

        // Type 0 shows the news panel, 1 the subscription panel and 2 the book panel; any other
        // value hides all three and leaves only the text.
        switch (messageInfo.getMessageType()) {
            case 0:
                newsLayout.setVisibility(View.VISIBLE);
                bookLayout.setVisibility(View.GONE);
                subscribeLayout.setVisibility(View.GONE);
                setNewsContent(messageInfo);
                break;
            case 1:
                newsLayout.setVisibility(View.GONE);
                bookLayout.setVisibility(View.GONE);
                subscribeLayout.setVisibility(View.VISIBLE);
                setSubscribeContent(messageInfo);
                break;
            case 2:
                newsLayout.setVisibility(View.GONE);
                bookLayout.setVisibility(View.VISIBLE);
                subscribeLayout.setVisibility(View.GONE);
                setBookContent(messageInfo);
                break;
            default:
                newsLayout.setVisibility(View.GONE);
                bookLayout.setVisibility(View.GONE);
                subscribeLayout.setVisibility(View.GONE);
                setNormalContent(messageInfo);
                break;
        }
    }

    /**
     * Assumes getArticle() is non-null for type-0 messages. loadNewsIcon must run before the width
     * adjustment, which reads the icon's visibility.
     */
    private void setNewsContent(PrivateMessageInfo messageInfo) {
        ArticleInfo article = messageInfo.getArticle();

        loadNewsIcon(article);

        newsTitleText.setText(article.getTitle());
        newsFromText.setText(article.getSource());

        adjustNewsContentWidth();
    }

    /**
     * Caps the news text column at the side's content width, minus the icon width and its margin
     * when the icon is visible. Example: meContentWidth 600 with a 100 px icon and 10 px margin
     * gives a cap of 490. Content measuring 520 is fixed at 490, while content measuring 300 gets
     * MATCH_PARENT.
     */
    private void adjustNewsContentWidth() {
        int w = 0;
        if (currentMessage.isDisplayable()) {
            w = meContentWidth;
        } else {
            w = friendContentWidth;
        }
        if (newsIcon.getVisibility() == View.VISIBLE) {
            w = w
                    - context.getResources().getDimensionPixelSize(
                            R.dimen.social_talk_item_dialog_retweet_news_title_right_margin)
                    - context.getResources().getDimensionPixelSize(
                            R.dimen.social_talk_item_dialog_retweet_news_icon_width);
        }
        // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the content's natural,
        // unconstrained width.
        newsContentLayout.measure(0, 0);

        if (newsContentLayout.getMeasuredWidth() > w) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) newsContentLayout
                    .getLayoutParams();
            // The params object is changed in place without calling setLayoutParams, so the new
            // width takes effect at the next layout pass.
            lp.width = w;
        } else {
            newsContentLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Uploaded books show size and download count plus an optional sharer line; other books show
     * author and category instead. The comment count and rating are set for both.
     */
    private void setBookContent(PrivateMessageInfo messageInfo) {
        BookInfo book = messageInfo.getBook();

        bindBookViews(book);

        bookNameText.setText(book.getTitle());
        if (book.isUpload()) {
            bookAuthorText.setVisibility(View.GONE);
            bookTypeText.setVisibility(View.GONE);
            bookSizeAndDownloadText.setVisibility(View.VISIBLE);
            // Joins the formatted file size and the localized download-count string with a slash.
            bookSizeAndDownloadText.setText(Util.formatFileSize(book.getSize()) + "/"
                    + context.getString(R.string.book_download_counts, book.getDownloadTimes()));
            // The sharer line is hidden for public or deleted books. Otherwise it shows the "my
            // share" text when the resolved account equals the sharer id, and the other-share text
            // with the sharer's name when it does not.
            if (book.isPublic() || book.isDeleted()) {
                bookShareNameText.setVisibility(View.GONE);
            } else {
                bookShareNameText.setVisibility(View.VISIBLE);
                if (PRISService.getInstance().getResolvedAccount().equals(book.getSharerUserId())) {
                    bookShareNameText.setText(R.string.book_my_share);
                } else {
                    bookShareNameText.setText(context.getString(R.string.book_other_share,
                            book.getSharer()));
                }
            }
        } else {
            bookAuthorText.setVisibility(View.VISIBLE);
            bookTypeText.setVisibility(View.VISIBLE);
            bookSizeAndDownloadText.setVisibility(View.GONE);
            bookShareNameText.setVisibility(View.GONE);

            bookAuthorText.setText(book.getAuthor());
            bookTypeText.setText(book.getCategory());
        }
        bookCommentCountText.setText(Utils.formatCount(book.getAccessTimes()));
        bookRatingBar.setRating(book.getGrade());
    }

    private void setSubscribeContent(PrivateMessageInfo messageInfo) {
        SourceInfo source = messageInfo.getSource();

        bindSubscribeIcon(source);

        subscribeTitleText.setText(source.getTitle());
        subscribeLookCountText.setText(formatSubscribeInfo(source.toSubscribe()));
        subscribeRatingBar.setRating(source.getGrade());
    }

    private void setNormalContent(PrivateMessageInfo messageInfo) {
    }

    /**
     * Builds the subscription subtitle. Times at or below zero are shown as 0, and the update
     * frequency is appended after a slash only when it is non-null. For example, 25 times with
     * frequency F gives the count string followed by "/F"; with a null frequency only the count
     * string is returned.
     */
    private String formatSubscribeInfo(Subscribe subscribe) {
        int totalSubscribe;
        String subscribeInfo;

        totalSubscribe = subscribe.getSubscribe_Times();
        if (totalSubscribe <= 0) {
            totalSubscribe = 0;
        }

        subscribeInfo = subscribe.getSubscribe_UpdateFrequency();

        return context.getString(R.string.info_comment_times, totalSubscribe)
                + (subscribeInfo == null ? "" : "/" + subscribeInfo);
    }

    @Override
    public void onClick(View v) {
        // Only the friend avatar has this listener, and it opens the user home page built from the
        // bound message.
        switch (v.getId()) {
            case R.id.imageView_friend_head_icon:
                UserHomePageActivity.startWithUserInfo(context, currentMessage.toAppUserInfo());
                break;
        }
    }

    /**
     * Clears the old bitmap first so a recycled row does not show a stale cover. A null or blank
     * cover URL hides the icon entirely, which also widens the text cap in adjustNewsContentWidth.
     */
    private void loadNewsIcon(ArticleInfo currentArticle) {
        this.urlBuilder.delete(0, this.urlBuilder.length());
        this.newsIcon.setImageBitmap(null);
        String url = currentArticle.getCoverImage();

        if (url == null || url.trim().length() == 0) {
            newsIcon.setVisibility(View.GONE);
        } else {
            newsIcon.setVisibility(View.VISIBLE);
            ImageUtilNew.loadImage(getContext(), newsIcon, url);
        }
    }

    private void bindBookViews(BookInfo bookData) {
        String url = bookData.getCoverUrl();

        // A skinned empty-shelf drawable is the placeholder, replaced only if a non-blank cover
        // URL is loaded.
        this.bookCover.setImageDrawable(SkinManager.getInstance(context).getDrawable2(
                R.drawable.bookshelf_layer_null));
        this.urlBuilder.delete(0, this.urlBuilder.length());
        if (url != null && url.trim().length() > 0) {
            ImageUtilNew.loadImage(getContext(), this.bookCover, url);
        }

        // A result of -1 means no tag applies, and the tag view is hidden.
        int tagIcon = ResUtil.getBookTagIcon(false, bookData.isReduce(), bookData.isSales(),
                false, bookData.isShare());
        if (tagIcon != -1) {
            this.bookTagIcon.setVisibility(View.VISIBLE);
            this.bookTagIcon.setImageResource(tagIcon);
        } else {
            this.bookTagIcon.setVisibility(View.GONE);
        }

        // When the book uses the default picture, its title is drawn over the cover region;
        // otherwise the text is cleared so a recycled row does not keep an old title.
        if (bookData.isDefaultPic()) {
            this.bookUploadNameRegion.setVisibility(View.VISIBLE);
            this.bookUploadNameText.setText(bookData.getTitle());
        } else {
            this.bookUploadNameRegion.setVisibility(View.GONE);
            this.bookUploadNameText.setText("");
        }
    }

    private void bindSubscribeIcon(SourceInfo sourceInfo) {
        String url = sourceInfo.getCover();

        // The no-picture icon stays if the cover URL is null or blank; otherwise it shows until
        // the asynchronous load replaces it.
        this.subscribeIcon.setImageResource(R.drawable.source_icon_nopic);

        this.urlBuilder.delete(0, this.urlBuilder.length());
        if (url != null && url.trim().length() > 0) {
            ImageUtilNew.loadImage(getContext(), this.subscribeIcon, url);
        }
    }

    /**
     * Returns the message from the last bindMessage call, or null if the row has never been bound.
     */
    public PrivateMessageInfo getPrivateMessageInfo(){
       return currentMessage; 
    }
}
