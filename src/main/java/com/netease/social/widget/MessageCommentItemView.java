/*
 * Renders one comment row in a list of comment messages and reports taps on its regions. The
 * constructor looks up the child views once, and bind fills them for the comment and row index it
 * is given. The texts, avatar and original-comment rating are read from the comment's user info
 * through null-tolerant helpers. A per-type switch sets the source icon and label. onClick then
 * passes the stored comment and position to a listener, with a small area code.
 */
package com.netease.social.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.activity.util.TimeUtil;
import com.netease.framework.ShadowImageView;
import com.netease.framework.SkinManager;
import com.netease.framework.task.TransactionEngine;
import com.netease.pris.R;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.AppMyComment;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.social.data.ArticleInfo;
import com.netease.pris.social.data.BookInfo;
import com.netease.pris.social.data.SourceInfo;
import com.netease.pris.social.data.ZhuantiInfo;
import com.netease.util.ImageUtilNew;
import com.netease.util.NumberUtils;

/**
 * Holder for a single row view. It is built once per inflated row and re-bound with bind, so every
 * view state that bind can change must be set again on each call.
 */
public class MessageCommentItemView implements View.OnClickListener {
    private View itemView;
    private Context context;
    private int engineId = TransactionEngine.nextId();

    private View dividerLine;
    private ShadowImageView avatarImage;
    private ImageView vipIcon;
    private TextView nameText;
    private TextView praiseCountText;
    private TextView contentText;
    private TextView timeText;
    private RatingBar ratingBar;
    private TextView origContentText;
    private View dashLine;
    private ImageView fromIcon;
    private TextView fromText;

    /**
     * Made visible only when the original comment is marked deleted; it then replaces the original
     * text and the rating bar.
     */
    private View origDeleteStatus;

    /**
     * Set by bind and read by onClick, so a click always reports the comment and position from the
     * most recent bind.
     */
    AppMyComment comment;
    private StringBuilder textBuilder = new StringBuilder();
    private OnClickAreaListener clickAreaListener;

    int position;


    /**
     * The area codes are 0 for the avatar container or the name, 1 for the comment header
     * container and 2 for the comment body container.
     */
    public interface OnClickAreaListener {
        public void onClickArea(int area, AppMyComment comment, int position);
    }

    /**
     * All view lookups and click registrations happen here once, so reusing the holder for another
     * item needs only bind.
     */
    public MessageCommentItemView(View itemView) {
        this.itemView = itemView;
        this.context = itemView.getContext();
        initViews();
    }

    /**
     * The icon, header, name and comment containers get this object as their click listener. A
     * missing id in the layout makes findViewById return null, and the setOnClickListener call
     * then fails.
     */
    private void initViews() {
        View itemView = this.itemView;
        itemView.findViewById(R.id.icon_container).setOnClickListener(this);
        avatarImage = (ShadowImageView) itemView.findViewById(R.id.article_comment_image);
        vipIcon = (ImageView) itemView.findViewById(R.id.icon_vip_icon);
        itemView.findViewById(R.id.comment_head_container).setOnClickListener(this);
        nameText = (TextView) itemView.findViewById(R.id.article_comment_name);
        nameText.setOnClickListener(this);
        praiseCountText = (TextView) itemView.findViewById(R.id.article_comment_praise_count_text);
        contentText = (TextView) itemView.findViewById(R.id.article_comment_content);
        timeText = (TextView) itemView.findViewById(R.id.article_comment_time);
        itemView.findViewById(R.id.comment_container).setOnClickListener(this);
        ratingBar = (RatingBar) itemView.findViewById(R.id.ratingbar);
        origContentText = (TextView) itemView.findViewById(R.id.orig_comment_content);
        dashLine = itemView.findViewById(R.id.view_dashLine);
        fromIcon = (ImageView) itemView.findViewById(R.id.imageView_from_icon);
        fromText = (TextView) itemView.findViewById(R.id.textView_from);
        origDeleteStatus = itemView.findViewById(R.id.orig_delete_status);
        dividerLine = itemView.findViewById(R.id.line);
    }

    /**
     * Fills every view from the comment. showDivider controls the bottom line, so a caller can
     * hide it, for example on the last row.
     */
    public void bind(AppMyComment comment, boolean showDivider, int position) {
        this.comment = comment;
        this.position = position;

        String avatarUrl = getAvatarUrl();
        // The placeholder is set before any load, so a reused row never keeps the previous item's
        // avatar while loading or when the URL is empty.
        avatarImage.setImageResource(R.drawable.no_avatar);
        textBuilder.delete(0, textBuilder.length());


        // Null, empty and whitespace-only URLs skip the load and leave the placeholder.
        if (avatarUrl != null && avatarUrl.trim().length() > 0) {
            ImageUtilNew.loadAvatar(context, avatarImage, avatarUrl);
        }
        if(this.comment.getCommentInfo() != null && this.comment.getCommentInfo().isVip()){
            vipIcon.setVisibility(View.VISIBLE);
        }else{
            vipIcon.setVisibility(View.GONE);
        }

        dividerLine.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        // The divider colour is taken from SkinManager on each bind, so rows bound after a skin
        // change pick up the new colour.
        dividerLine.setBackgroundColor(SkinManager.getInstance(context).getColor(R.color.article_comment_group_item_divider_line_color));
        nameText.setText(getNickname());
        // The view held in praiseCountText shows the relative time of the comment. With no user
        // info, getTimestamp supplies the current time.
        praiseCountText.setText(TimeUtil.formatTimeAgo(context, getTimestamp()));
        // For a praised comment, the content text is shown in the view held by timeText and
        // contentText is hidden. Otherwise the roles are swapped, and both visibilities are set
        // each time so reused rows stay consistent.
        if(this.comment.getCommentInfo() != null && this.comment.getCommentInfo().isPraised()){
            contentText.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(getContentText());
        }else{
            contentText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);
            contentText.setText(getContentText());
        }
        origContentText.setText(getOriginalLabel());

        // The action info is used without a null check, so every bound comment must carry one.
        AppActionInfo actionInfo = comment.getActionInfo();
        int actionType = actionInfo.getActionType();

        // Must run before the switch: it resets the rating bar to visible or hides it for a
        // deleted original, and the cases below may then hide it again.
        boolean hideRating = updateOriginalDeleted(comment);
        // Type 0 never shows a rating. Types 1, 2 and 4 show the original rating unless the
        // original was deleted or the rating is zero.
        switch (actionType) {
            case 0:
                ratingBar.setVisibility(View.GONE);
                fromIcon.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.message_comment_icon_text));
                fromText.setText(context.getString(R.string.my_comment_original_text) + ": " + getArticleTitle(actionInfo));
                break;
            case 1:
                if (!hideRating) {
                    float rating = getOriginalRating();
                    // A zero grade, which is also what getOriginalRating returns without an
                    // original comment, hides the bar instead of showing empty stars.
                    if (NumberUtils.isZero(rating)) {
                        ratingBar.setVisibility(View.GONE);
                    } else {
                        ratingBar.setVisibility(View.VISIBLE);
                        ratingBar.setRating(rating);
                    }
                }
                fromIcon.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.message_comment_icon_rss));
                fromText.setText(context.getString(R.string.my_comment_subscribe) + ": " + getSourceName(actionInfo));
                break;
            case 2:
                if (!hideRating) {
                    float rating = getOriginalRating();
                    if (NumberUtils.isZero(rating)) {
                        ratingBar.setVisibility(View.GONE);
                    } else {
                        ratingBar.setVisibility(View.VISIBLE);
                        ratingBar.setRating(rating);
                    }
                }
                fromIcon.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.message_comment_icon_book));
                fromText.setText(context.getString(R.string.my_comment_book) + ": " + getBookTitle(actionInfo));
                break;
            case 4:
                if (!hideRating) {
                    float rating = getOriginalRating();
                    if (NumberUtils.isZero(rating)) {
                        ratingBar.setVisibility(View.GONE);
                    } else {
                        ratingBar.setVisibility(View.VISIBLE);
                        ratingBar.setRating(rating);
                    }
                }
                fromIcon.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.message_comment_icon_special));
                fromText.setText(context.getString(R.string.my_comment_topic) + ": " + getTopicTitle(actionInfo));
                break;
            // Any other type, including 3, leaves the rating bar as updateOriginalDeleted set it
            // and does not touch fromIcon or fromText.
            default:
                break;
        }
    }

    // Shows or hides the deleted state of the original comment; returns true when it was deleted.
    private boolean updateOriginalDeleted(AppMyComment comment) {
        // Stays false unless the comment has user info with an original comment flagged deleted.
        boolean hideRating = false;
        AppUserCommentInfo commentInfo = comment.getCommentInfo();
        if (commentInfo != null) {
            AppUserCommentInfo oriCommentInfo = commentInfo.getOriCommentInfo();
            if (oriCommentInfo != null) {
                boolean deleted = oriCommentInfo.isDeleted();
                // Early return keeps the rating bar and original text hidden. The fall-through
                // below would make them visible again.
                if (deleted) {
                    hideRating = true;
                    origDeleteStatus.setVisibility(View.VISIBLE);
                    ratingBar.setVisibility(View.GONE);
                    origContentText.setVisibility(View.GONE);
                    return hideRating;
                }
            }
        }
        // Default state when there is no user info, no original comment, or it is not deleted.
        origDeleteStatus.setVisibility(View.GONE);
        ratingBar.setVisibility(View.VISIBLE);
        origContentText.setVisibility(View.VISIBLE);
        return hideRating;
    }

    /**
     * Returns null when there is no user info; bind treats that like an empty URL.
     */
    private String getAvatarUrl() {
        AppUserCommentInfo commentInfo = comment.getCommentInfo();
        if (commentInfo != null) {
            return commentInfo.getAvatar();
        }
        return null;
    }

    /**
     * Falls back to an empty string when there is no user info, and trims surrounding whitespace
     * otherwise.
     */
    private String getNickname() {
        String nickname = "";
        AppUserCommentInfo commentInfo = comment.getCommentInfo();
        if (commentInfo != null) {
            nickname = commentInfo.getDisplayName();
        }
        return nickname.trim();
    }

    /**
     * Uses the current time as the fallback, so a comment without user info appears as just
     * posted.
     */
    private long getTimestamp() {
        long timestamp = System.currentTimeMillis();
        AppUserCommentInfo commentInfo = comment.getCommentInfo();
        if (commentInfo != null) {
            timestamp = commentInfo.getTime();
        }
        return timestamp;
    }

    /**
     * Null user info and null comment text both become an empty string, so the text view never
     * receives null.
     */
    private String getContentText() {
        String contentText = null;
        AppUserCommentInfo commentInfo = comment.getCommentInfo();
        if (commentInfo != null) {
            contentText = commentInfo.getComment();
        }
        if (contentText == null) {
            contentText = "";
        }
        return contentText.trim();
    }

    /**
     * Builds the original label from the my_comment_ori prefix. For example, original text "  nice
     * " gives prefix + ": nice". A deleted original gives prefix + ":" + the already-deleted
     * string, with no space. Every other case gives the prefix followed by ":" alone.
     */
    private String getOriginalLabel() {
        String ret = null;
        AppUserCommentInfo commentInfo = comment.getCommentInfo();
        if (commentInfo != null) {
            AppUserCommentInfo oriCommentInfo = commentInfo.getOriCommentInfo();
            if (oriCommentInfo != null) {
                boolean deleted = oriCommentInfo.isDeleted();
                if (deleted) {
                    ret = context.getString(R.string.my_comment_ori) + ":" + context.getString(R.string.my_comment_already_deleted);
                } else {
                    String oriContent = oriCommentInfo.getComment();
                    if (oriContent != null) {
                        ret = context.getString(R.string.my_comment_ori) + ": " + oriContent.trim();
                    } else {
                        ret = context.getString(R.string.my_comment_ori) + ":";
                    }
                }
            } else {
                ret = context.getString(R.string.my_comment_ori) + ":";
            }
        } else {
            ret = context.getString(R.string.my_comment_ori) + ":";
        }
        return ret;
    }

    /**
     * Reads the grade of the original comment, defaulting to 0 when user info or the original is
     * absent.
     */
    private float getOriginalRating() {
        float rating = 0;
        AppUserCommentInfo commentInfo = comment.getCommentInfo();
        if (commentInfo != null) {
            AppUserCommentInfo oriCommentInfo = commentInfo.getOriCommentInfo();
            if (oriCommentInfo != null) {
                rating = oriCommentInfo.getGrade();
            }
        }
        return rating;
    }

    /**
     * This and the three helpers below follow one pattern. A missing info object or a null title
     * yields "", and a present title is trimmed.
     */
    private String getArticleTitle(AppActionInfo actionInfo) {
        ArticleInfo info = actionInfo.getArticleInfo();
        String ret = "";
        if (info != null) {
            ret = info.getTitle();
            if (ret == null) {
                ret = "";
            }
        }
        return ret.trim();
    }

    private String getSourceName(AppActionInfo actionInfo) {
        SourceInfo info = actionInfo.getSourceInfo();
        String ret = "";
        if (info != null) {
            ret = info.getTitle();
            if (ret == null) {
                ret = "";
            }
        }
        return ret.trim();
    }

    private String getBookTitle(AppActionInfo actionInfo) {
        BookInfo info = actionInfo.getBookInfo();
        String ret = "";
        if (info != null) {
            ret = info.getTitle();
            if (ret == null) {
                ret = "";
            }
        }
        return ret.trim();
    }

    private String getTopicTitle(AppActionInfo actionInfo) {
        ZhuantiInfo info = actionInfo.getZhuantiInfo();
        String ret = "";
        if (info != null) {
            ret = info.getTitle();
            if (ret == null) {
                ret = "";
            }
        }
        return ret.trim();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Without a registered listener, clicks are ignored.
        int id = v.getId();
        switch (id) {
            case R.id.icon_container:
            case R.id.article_comment_name:
                if (clickAreaListener != null) {
                    clickAreaListener.onClickArea(0, comment, position);
                }
                break;
            case R.id.comment_head_container:
                if (clickAreaListener != null) {
                    clickAreaListener.onClickArea(1, comment, position);
                }
                break;
            case R.id.comment_container:
                if (clickAreaListener != null) {
                    clickAreaListener.onClickArea(2, comment, position);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the row view passed to the constructor, for callers that need to attach it to a
     * list.
     */
    public View getItemView() {
        return itemView;
    }

    /**
     * Replaces any previous listener. Passing null stops click reporting, because onClick checks
     * for null before each call.
     */
    public void setOnClickAreaListener(OnClickAreaListener clickAreaListener) {
        this.clickAreaListener = clickAreaListener;
    }
}
