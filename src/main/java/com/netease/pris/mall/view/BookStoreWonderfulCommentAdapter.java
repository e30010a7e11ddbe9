/*
 * Shows a list of comment actions in a RecyclerView. Each row holds the commenter's avatar, name,
 * level and VIP marks, the comment text with any quoted comment it replies to, a like button with
 * a count, and the commented book's cover and details. Every row is inflated from one layout into
 * a WonderfulViewHolder. Binding first sets the skin-dependent background and wires the like
 * panel, then bindContent fills the rest and sets click handlers that open user pages or the book
 * page. Like taps share one animation object, one busy flag and one pending comment across the
 * adapter, so only one like animates at a time and the local count rises only when that animation
 * ends.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.activity.util.TimeUtil;
import com.netease.framework.AppConstants;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.social.data.BookInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.social.activity.UserHomePageActivity;
import com.netease.util.ImageUtilNew;

import imageloader.core.loader.LoadCompleteCallback;

import java.util.List;

public class BookStoreWonderfulCommentAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Backing list read by position. It is stored as given, so the owner's changes show once a
     * notify call rebinds rows.
     */
    private List<AppActionInfo> actionInfos;

    /**
     * Loaded on the first like tap and reused for every later one. Its single listener reads
     * pendingInfo, not the comment of the row that started the animation.
     */
    private Animation praiseAnimation;
    /**
     * True from the start of a like animation until it ends. While it is set, like taps in every
     * row are ignored.
     */
    private boolean praiseAnimating;
    /**
     * Comment whose like animation is running. markPraised applies the like to it when the
     * animation ends.
     */
    private AppUserCommentInfo pendingInfo;

    public BookStoreWonderfulCommentAdapter(Context context, List<AppActionInfo> actionInfos) {
        this.context = context;
        this.actionInfos = actionInfos;
    }

    public WonderfulViewHolder createWonderfulViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false, because RecyclerView adds the row view itself.
        View view = inflater.inflate(R.layout.wonderful_comment_list_item, parent, false);
        return new WonderfulViewHolder(view);
    }

    public void bindWonderfulViewHolder(WonderfulViewHolder holder, int position) {
        int resId;
        // The default skin gets the black-named background drawable; any other skin gets the plain
        // one.
        if(PRISActivitySetting.isDefaultSkin(context)){

            resId = R.drawable.wonderful_comment_bg_black;
            holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(resId));
        }else{
            resId = R.drawable.wonderful_comment_bg;
            holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(resId));
        }

        final AppActionInfo actionInfo = this.actionInfos.get(position);
        if (holder.praisePanel != null) {
            // A new PraiseViewHolder is stored as the panel's tag on every bind. bindContent reads
            // it back, so this must run before bindContent.
            final PraiseViewHolder praiseHolder = new PraiseViewHolder();
            holder.praisePanel.setTag(praiseHolder);
            praiseHolder.label = holder.praisePanel.findViewById(R.id.article_comment_praise_count_text);
            praiseHolder.icon = holder.praisePanel.findViewById(R.id.article_comment_praise_image);
            holder.praisePanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while any like animation is running, and for comments that
                    // are missing or already liked.
                    if (!praiseAnimating) {
                        PraiseViewHolder temp = (PraiseViewHolder)v.getTag();
                        AppUserCommentInfo commentInfo = actionInfo.getCommentInfo();
                        if (commentInfo != null  && !commentInfo.isChecked()) {
                            MAStatistic.trackCommentLikeClick(commentInfo.getCommentId());
                            praiseAnimating = true;
                            // The icon switches to the liked drawable at once, before the request
                            // and before the count changes.
                            Drawable good = SkinManager.getInstance(context).getDrawable2(R.drawable.subscription_good_ic_red);
                            temp.icon.setImageDrawable(good);
                            if (praiseAnimation == null) {
                                praiseAnimation = AnimationUtils.loadAnimation(context, R.anim.comment_praise_show);
                                praiseAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    public void onAnimationStart(Animation animation) {
                                    }
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                    public void onAnimationEnd(Animation animation) {
                                        markPraised(pendingInfo);
                                        praiseAnimating = false;
                                    }
                                });
                            }
                            // Must be set before the animation starts, because the shared end
                            // listener applies the like to whatever this field holds at that
                            // moment.
                            pendingInfo = commentInfo;
                            // A hidden count label is made INVISIBLE instead of staying GONE, so
                            // it keeps its layout space while the icon animates.
                            if (temp.label.getVisibility() == View.GONE) {
                                temp.label.setVisibility(View.INVISIBLE);
                            }
                            temp.icon.startAnimation(praiseAnimation);
                            // The like request is sent as the animation starts. The local checked
                            // flag and count change separately, in markPraised, when the animation
                            // ends.
                            SocialService.praiseComment(actionInfo.getActionType(), actionInfo.getTitle(), commentInfo.getCommentId(), null);
                        }
                    }
                }
            });
        }

        this.bindContent(holder, actionInfo, position);
    }

    public int getItemCount() {
        // A null list counts as empty.
        return actionInfos == null ? 0 : actionInfos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWonderfulViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createWonderfulViewHolder.
        bindWonderfulViewHolder((WonderfulViewHolder)holder, position);
    }

    private void bindContent(WonderfulViewHolder holder, final AppActionInfo actionInfo, int position) {
        // Does nothing for a null holder or action. The action's comment info is then read without
        // a check, so every bound action needs one.
        if (holder != null && actionInfo != null) {
            final AppUserCommentInfo commentInfo = actionInfo.getCommentInfo();
            String displayName = commentInfo.getDisplayName();
            // Only the user's own comments with a non-empty name get the writer tag, rendered as
            // HTML. Other comments show the plain name.
            if(commentInfo.isSelf() && !TextUtils.isEmpty(displayName)){
                holder.commentName.setText(Html.fromHtml(appendWriterTag(displayName)));
            }else{
                holder.commentName.setText(displayName);
            }
            //大神等级
            int masterLevel = commentInfo.getMasterLevel();
            // Levels 1 to 10 pick MASTER_LEVEL_ICONS at level minus one; for example, level 3 uses
            // index 2. Any other level hides the icon.
            if (masterLevel >= 1 && masterLevel <= 10) {
                holder.masterIcon.setVisibility(View.VISIBLE);
                holder.masterIcon.setImageDrawable(SkinManager.getInstance(this.context).getDrawable2(AppConstants.MASTER_LEVEL_ICONS[masterLevel - 1]));
            } else {
                holder.masterIcon.setVisibility(View.GONE);
            }
            //用户等级
            int userLevel = commentInfo.getUserLevel();
            if (userLevel > 0) {
                holder.levelText.setVisibility(View.VISIBLE);
                // For example, level 5 shows LV5. Zero or a negative level hides the label.
                holder.levelText.setText("LV" + userLevel);
            } else {
                holder.levelText.setVisibility(View.GONE);
            }
            //用户回复的评论
            holder.contentText.setMinLines(4);
            // The comment text always takes exactly four lines and ends with an ellipsis, so every
            // row has the same text height.
            holder.contentText.setMaxLines(4);
            holder.contentText.setEllipsize(TextUtils.TruncateAt.END);
            // A reply shows the user's own text in contentText and the quoted comment in
            // origContainer. A deleted original shows only the deleted status.
            if (commentInfo.getOriCommentInfo() != null) {
                holder.origContainer.setVisibility(View.VISIBLE);
                //用户本人的评论
                String comment = commentInfo.getComment();
                holder.contentText.setText(comment);
                if (commentInfo.getOriCommentInfo().isDeleted()) {
                    holder.origDeleteStatus.setVisibility(View.VISIBLE);
                    holder.replyName.setVisibility(View.GONE);
                    holder.origContent.setVisibility(View.GONE);
                } else {
                    String oriName = commentInfo.getOriCommentInfo().getDisplayName();
                    oriName = oriName == null ? "" : oriName;
                    // The prefix is the reply string, then the original author's name (empty when
                    // null), then a full-width colon.
                    String replyPrefix = this.context.getString(R.string.comment_master_reply) + oriName + "：";
                    holder.origDeleteStatus.setVisibility(View.GONE);
                    SpannableString spannable = new SpannableString(replyPrefix);
                    ForegroundColorSpan nameSpan = new ForegroundColorSpan(SkinManager.getInstance(this.context).getColor(R.color.comment_master_list_item_orig_name_color));
                    // Colors only the name: the span starts at the reply string's length and runs
                    // for the name's length. For example, a reply string of length 2 and the name
                    // Ann color characters 2 to 5, leaving the colon uncolored.
                    spannable.setSpan(nameSpan, this.context.getString(R.string.comment_master_reply).length(), this.context.getString(R.string.comment_master_reply).length() + oriName.length(), 33);
                    holder.replyName.setText(spannable);
                    holder.replyName.setVisibility(View.VISIBLE);
                    holder.replyName.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            MAStatistic.trackCommentUsernameClick(commentInfo.getOriCommentInfo().getUserId());
                            UserHomePageActivity.startWithUserInfo(BookStoreWonderfulCommentAdapter.this.context, commentInfo.getOriCommentInfo().toUserInfo());
                        }
                    });
                    holder.origContent.setVisibility(View.VISIBLE);

                    // origContent repeats the same prefix as plain text before the original
                    // comment.
                    holder.origContent.setText(replyPrefix + commentInfo.getOriCommentInfo().getComment());
                }
            } else {
                holder.origContainer.setVisibility(View.GONE);
                holder.contentText.setText(commentInfo.getComment());
            }
            //点赞图标
            if (holder.praisePanel != null) {
                // Reads the PraiseViewHolder stored during bindWonderfulViewHolder.
                PraiseViewHolder praiseHolder = (PraiseViewHolder)holder.praisePanel.getTag();
                praiseHolder.label.setTag(actionInfo);
                Drawable praiseDrawable=null;
                int resId = 0;
                if (commentInfo.isChecked()) {
                    resId = R.drawable.subscription_good_ic_red;
                    praiseDrawable = SkinManager.getInstance(this.context).getDrawable2(resId);
                } else {
                    resId = R.drawable.subscription_good_ic;
                    praiseDrawable = SkinManager.getInstance(this.context).getDrawable2(resId);
                }
                praiseHolder.icon.setImageDrawable(praiseDrawable);
                praiseHolder.label.setText(String.valueOf(commentInfo.getLikes()));
                // The count label is hidden when there are no likes. After a tap on an unliked
                // comment, markPraised raises the count by one, so 0 becomes 1 and the label
                // appears.
                praiseHolder.label.setVisibility(commentInfo.getLikes() > 0 ? View.VISIBLE : View.GONE);
            }
            //评论时间
            String timeText = TimeUtil.formatTimestamp(this.context, commentInfo.getTime());
            holder.commentTime.setText(timeText);

            String avatarUrl = commentInfo.getAvatarUrl();
            holder.commentImage.setColorFilter(null);
            // The default avatar is shown and any color filter cleared before the async load, so a
            // reused row does not show the previous user's picture.
            holder.commentImage.setImageResource(R.drawable.no_avatar);
            StringBuilder tagBuilder = new StringBuilder();
            holder.commentName.setTag(tagBuilder);
            if(commentInfo.isVip()){
                holder.vipIcon.setVisibility(View.VISIBLE);
            }else{
                holder.vipIcon.setVisibility(View.GONE);
            }
            ImageUtilNew.loadAvatar(context, holder.commentImage, avatarUrl);

            holder.commentImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MAStatistic.trackPoint("d3-3");
                    UserHomePageActivity.startWithUserInfo(BookStoreWonderfulCommentAdapter.this.context, commentInfo.toUserInfo());
                }
            });
            holder.commentName.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MAStatistic.trackPoint("d3-3");
                    UserHomePageActivity.startWithUserInfo(BookStoreWonderfulCommentAdapter.this.context, commentInfo.toUserInfo());
                }
            });

            // Tapping the book area opens its detail page, using a Subscribe built from the
            // action's book info.
            holder.coverRegion.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MAStatistic.trackPoint("d3-3");
                    SubsInfoActivity.launch(BookStoreWonderfulCommentAdapter.this.context, actionInfo.getBookInfo().toSubscribe());
                }
            });

            int color;
            // The book area's color follows the same default-skin rule as the row background.
            if(PRISActivitySetting.isDefaultSkin(context)){
                color=R.color.color_ffffff_black;
            }else {
                color=R.color.color_f5f5f5;
            }
            holder.coverRegion.setBackgroundColor(this.context.getResources().getColor(color));
            holder.coverRegion.setVisibility(View.VISIBLE);
            holder.bookCoverContainer.setVisibility(View.VISIBLE);
            // loadCover handles the image. The title and the author/category line are set here,
            // and both are empty when there is no book info.
            loadCover(holder, actionInfo);
            if (actionInfo.getBookInfo() != null) {
                holder.bookTitle.setText(actionInfo.getBookInfo().getTitle());
                holder.bookAuthorDesc.setText(this.joinWithSlash(actionInfo.getBookInfo().getAuthor(), actionInfo.getBookInfo().getCategory()));
            } else {
                holder.bookTitle.setText("");
                holder.bookAuthorDesc.setText("");
            }
            holder.gapView.setVisibility(View.GONE);
        }
    }

    private String appendWriterTag(String name) {
        // Returns null for an empty name; bindContent calls this only with a non-empty one. The
        // tag text depends on the skin, and the caller parses the result as HTML.
        if (TextUtils.isEmpty(name)) {
            return null;
        } else {
            String writerTag;
            if(PRISActivitySetting.isDefaultSkin(context)){
                writerTag = this.context.getString(R.string.writer_self_black);
            }else{
                writerTag = this.context.getString(R.string.writer_self);
            }
            return name + writerTag;
        }
    }

    private void loadCover(final WonderfulViewHolder holder, AppActionInfo actionInfo) {
        final BookInfo bookInfo = actionInfo.getBookInfo();
        // The tag records which book this row shows now. Async callbacks compare it by identity
        // and drop results for a book the row no longer shows after reuse.
        holder.coverBookName.setTag(bookInfo);
        if (bookInfo != null) {
            Subscribe subscribe = bookInfo.toSubscribe();
            // Three cover sources: a local file path, an uploaded book's URL (or its title text
            // when it has none), or the book's cover URL for all other books.
            if (subscribe.isLocalBook()) {
                // Local covers are loaded as file URIs built from the source cover path.
                String coverPath = "file://" + subscribe.getSourceCoverImage();
                // Cleared first, so a reused row does not show the previous cover while the bitmap
                // loads.
                holder.bookCover.setImageBitmap(null);
                ImageUtilNew.loadBitmap(context, coverPath, new LoadCompleteCallback() {
                    @Override
                    public void onLoadComplete(Object result) {
                        if (holder.coverBookName.getTag() == bookInfo) {
                            showBitmap((Bitmap) result);
                        }
                    }

                    public void showBitmap(Bitmap bitmap) {
                        // A null bitmap falls back to showing the title text in place of the
                        // image.
                        if (bitmap != null) {
                            holder.bookCover.setImageBitmap(bitmap);
                            holder.bookNameRegion.setVisibility(View.GONE);
                            holder.coverBookName.setText("");
                        } else {
                            holder.bookNameRegion.setVisibility(View.VISIBLE);
                            holder.coverBookName.setText(bookInfo.getTitle());
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e) {
                        // Uses the same identity check as on success, so a failure from an old
                        // binding leaves the current row alone.
                        if (holder.coverBookName.getTag() == bookInfo) {
                            holder.bookNameRegion.setVisibility(View.VISIBLE);
                            holder.coverBookName.setText(bookInfo.getTitle());
                        }
                    }
                });
            } else if (subscribe.isBookUpload()) {
                // An uploaded book with no cover URL shows its title over an empty cover instead
                // of loading an image.
                if (TextUtils.isEmpty(bookInfo.getCoverUrl())) {
                    holder.bookCover.setImageBitmap(null);
                    holder.bookNameRegion.setVisibility(View.VISIBLE);
                    holder.coverBookName.setText(bookInfo.getTitle());
                } else {
                    holder.bookNameRegion.setVisibility(View.GONE);
                    holder.coverBookName.setText("");
                    holder.bookCover.setImageBitmap(null);
                    holder.bookCover.setImageNeedBackground(true);
                    ImageUtilNew.loadImage(this.context, holder.bookCover, bookInfo.getCoverUrl());
                }
            } else {
                holder.bookNameRegion.setVisibility(View.GONE);
                holder.coverBookName.setText("");
                holder.bookCover.setImageBitmap(null);
                holder.bookCover.setImageNeedBackground(true);
                ImageUtilNew.loadImage(this.context, holder.bookCover, bookInfo.getCoverUrl());
            }

            // Audio books show the play icon, whatever their cover source.
            if (subscribe.isAudioBook()) {
                holder.playIcon.setVisibility(View.VISIBLE);
            } else {
                holder.playIcon.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Plain concatenation; for example, author A and category Novel give A/Novel.
     */
    private String joinWithSlash(String first, String second) {
        return first + "/" + second;
    }

    /**
     * Called from the like animation's end listener. It marks the pending comment liked and adds
     * one to its count, so 4 becomes 5. It then rebinds all rows so the icon and count label
     * refresh. A null comment changes nothing.
     */
    private void markPraised(AppUserCommentInfo commentInfo) {
        if (commentInfo != null) {
            commentInfo.setChecked(true);
            commentInfo.setLikes(commentInfo.getLikes() + 1);
            this.notifyDataSetChanged();
        }
    }


}
