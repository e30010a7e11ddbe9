/*
 * Turns a list of comment actions into rows showing the commenter's avatar, name, badges, comment
 * text, an optional quoted original comment, a praise counter and the book the comment is about.
 * Each row is inflated once, its child views are cached in a ViewHolder stored as the row tag, and
 * bindHolder refills every field on each getView. A hidden template row is filled with the same
 * name, level, VIP and like data and then measured, to decide how wide the name may be so the
 * header fits the screen width. Tapping the praise panel starts an animation and sends the praise
 * request. When the animation ends, the comment is marked praised locally and the list is
 * refreshed, and the praising flag ignores further taps until then.
 */
package com.netease.social.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.activity.util.TimeUtil;
import com.netease.framework.AppConstants;
import com.netease.framework.ShadowImageView;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.social.data.BookInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.PhoneUtil;
import com.netease.social.activity.UserHomePageActivity;
import com.netease.util.ImageUtilNew;

import imageloader.core.loader.LoadCompleteCallback;

import java.util.List;

public class WonderfulCommentAdapter extends BaseAdapter {

    /**
     * True from a praise tap until the animation ends; while it is set, praise taps on every row
     * are ignored.
     */
    private boolean praising;
    /**
     * Loaded on the first praise and reused. Its one listener reads pendingPraiseInfo, so it
     * updates whichever comment was praised last.
     */
    private Animation praiseAnimation;
    private List<AppActionInfo> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Inflated once and never attached to a list; it is used only to measure header widths in
     * computeNameWidth.
     */
    private ViewGroup templateView;
    private ViewHolder templateHolder;
    /**
     * Screen width in pixels plus fixed header dimensions, read once in the constructor and used
     * to budget the name width.
     */
    private int screenWidth;
    private int headPaddingLeft;
    private int iconContainerWidth;
    private int nameLeftMargin;
    private int vipLeftMargin;
    private int levelLeftMargin;
    /**
     * Comment whose praise animation is running; set just before the animation starts and read
     * when it ends.
     */
    private AppUserCommentInfo pendingPraiseInfo;

    public WonderfulCommentAdapter(Context _context) {
        context = _context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must follow the inflater assignment, because the template is inflated with it.
        initTemplate();
        screenWidth = PhoneUtil.getScreenSize(context)[0];
        headPaddingLeft = context.getResources().getDimensionPixelSize(R.dimen.comment_master_list_item_head_container_left_padding);
        iconContainerWidth = context.getResources().getDimensionPixelSize(R.dimen.comment_master_list_item_icon_container_width);
        nameLeftMargin = context.getResources().getDimensionPixelSize(R.dimen.comment_master_list_item_name_container_left_margin);
        vipLeftMargin = context.getResources().getDimensionPixelSize(R.dimen.comment_master_list_item_vip_left_margin);
        levelLeftMargin = context.getResources().getDimensionPixelSize(R.dimen.comment_master_list_item_level_left_margin);
    }

    /**
     * Keeps the caller's list reference; getView reads it directly, so it must be set before the
     * list asks for rows.
     */
    public void setItems(List<AppActionInfo> list) {
        items = list;
    }

    /**
     * Only the views whose size affects the header width are looked up on the template.
     */
    private void initTemplate() {
        templateView = (ViewGroup)inflater.inflate(R.layout.wonderful_comment_list_item, null);
        templateHolder = new ViewHolder();
        templateHolder.vipIcon = (ImageView) templateView.findViewById(R.id.icon_vip_icon);
        templateHolder.nameText = (TextView) templateView.findViewById(R.id.article_comment_name);
        templateHolder.levelText = (TextView) templateView.findViewById(R.id.textView_level);
        templateHolder.praisePanel = templateView.findViewById(R.id.article_comment_praise_panel);
    }

    /**
     * Fills the template with the row's name, level, VIP and like data, measures each part at
     * natural size, and returns WRAP_CONTENT or the pixel width left for the name. Example: screen
     * 1080, fixed parts 40+100+20, level 60, VIP 50 and praise 120 make 390; a name 800 wide gives
     * 1190 > 1080, so the name gets 1080-390 = 690.
     */
    private int computeNameWidth(AppUserCommentInfo commentInfo) {
        // setText
        String name = commentInfo.getDisplayName();

        if (commentInfo.isSelf()) {
            templateHolder.nameText.setText(Html.fromHtml(addWriterSuffix(name)));
        } else {
            templateHolder.nameText.setText(name);
        }

        // Level
        int level = commentInfo.getUserLevel();
        if (level > 0) {
            templateHolder.levelText.setVisibility(View.VISIBLE);
            templateHolder.levelText.setText("LV" + level);
        } else {
            templateHolder.levelText.setVisibility(View.GONE);
        }

        // Vip
        if (commentInfo.isVip()) {
            templateHolder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            templateHolder.vipIcon.setVisibility(View.GONE);
        }
        // The count text must match the real row, because whether it is shown changes the praise
        // panel's measured width.
        TextView praiseCountText = (TextView) templateHolder.praisePanel.findViewById(R.id.article_comment_praise_count_text);
        int likeCount = commentInfo.getLikes();
        if (likeCount > 0) {
            praiseCountText.setText(String.valueOf(likeCount));
            praiseCountText.setVisibility(View.VISIBLE);
        } else {
            praiseCountText.setText("");
            praiseCountText.setVisibility(View.GONE);
        }
        // A spec of 0 is MeasureSpec UNSPECIFIED, so each view reports its natural unconstrained
        // width.
        templateHolder.nameText.measure(0, 0);
        int nameWidth = templateHolder.nameText.getMeasuredWidth();
        int levelWidth = 0;
        // A hidden level or VIP icon adds nothing, and its margin is not counted either.
        if (level > 0) {
            templateHolder.levelText.measure(0, 0);
            levelWidth = templateHolder.levelText.getMeasuredWidth() + levelLeftMargin;
        }
        int vipWidth = 0;
        if (commentInfo.isVip()) {
            templateHolder.vipIcon.measure(0, 0);
            vipWidth = templateHolder.vipIcon.getMeasuredWidth() + vipLeftMargin;
        }
        templateHolder.praisePanel.measure(0, 0);
        int praiseWidth = templateHolder.praisePanel.getMeasuredWidth();
        // shrink the name only when the whole header row would overflow the screen
        int totalWidth = headPaddingLeft + iconContainerWidth + nameLeftMargin
                + nameWidth + levelWidth + vipWidth + praiseWidth;
        if (totalWidth > screenWidth) {
            int newNameWidth = screenWidth - headPaddingLeft - iconContainerWidth
                    - nameLeftMargin - levelWidth - vipWidth - praiseWidth;
            // If the fixed parts alone fill the screen, WRAP_CONTENT is returned instead of a zero
            // or negative width.
            if (newNameWidth <= 0) {
                newNameWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            return newNameWidth;
        }
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // items must be non-null here; getCount only reports rows once setItems has supplied a
        // list.
        return obtainItemView(convertView, items.get(position), position);
    }

    /**
     * A new row is inflated and its children are cached and given a praise listener. A recycled
     * row reuses the ViewHolder from its tag. Both paths end in bindHolder.
     */
    private View obtainItemView(View convertView, final AppActionInfo info, int position) {
        View contentView = null;
        ViewHolder viewHolder = null;
        if (convertView == null) {
            contentView = inflater.inflate(R.layout.wonderful_comment_list_item, null);

            viewHolder = new ViewHolder();
            viewHolder.avatarImage = (ShadowImageView) contentView.findViewById(R.id.article_comment_image);
            viewHolder.vipIcon = (ImageView) contentView.findViewById(R.id.icon_vip_icon);
            viewHolder.nameText = (TextView) contentView.findViewById(R.id.article_comment_name);
            viewHolder.masterIcon = (ImageView) contentView.findViewById(R.id.icon_master);
            viewHolder.levelText = (TextView) contentView.findViewById(R.id.textView_level);
            viewHolder.replyNameText = (TextView) contentView.findViewById(R.id.article_comment_replyname);
            viewHolder.timeText = (TextView) contentView.findViewById(R.id.article_comment_time);
            viewHolder.praisePanel = contentView.findViewById(R.id.article_comment_praise_panel);
            viewHolder.contentText = (TextView) contentView.findViewById(R.id.textView_content);
            viewHolder.origContentText = (TextView) contentView.findViewById(R.id.orig_comment_content);
            viewHolder.origContainer = contentView.findViewById(R.id.orig_comment_container);
            viewHolder.origDeleteStatus = contentView.findViewById(R.id.orig_delete_status);
            viewHolder.coverRegion = contentView.findViewById(R.id.linearLayout_cover_region);
            viewHolder.bookCoverLayout = contentView.findViewById(R.id.relativeLayout_book_cover);
            viewHolder.bookCoverImage = (UrlImageView) contentView.findViewById(R.id.urlImageView_book_cover);
            viewHolder.playIcon = (ImageView) contentView.findViewById(R.id.iv_play);
            viewHolder.bookNameRegion = contentView.findViewById(R.id.linearLayout_book_name_region);
            viewHolder.coverBookName = (TextView) contentView.findViewById(R.id.textView_cover_book_name);
            viewHolder.bookTitleText = (TextView) contentView.findViewById(R.id.textView_subscribe_or_book_title);
            viewHolder.authorAndTypeText = (TextView) contentView.findViewById(R.id.tv_book_author_and_type_desc);
            viewHolder.gapView = contentView.findViewById(R.id.view_gap);
            // The praise listener is attached once per inflated row and finds its data through
            // tags: the panel's tag holds the PraiseViewHolder, and that holder's countText tag
            // holds the AppActionInfo set by bindHolder, so a recycled row praises its current
            // item.
            if (viewHolder.praisePanel != null) {
                PraiseViewHolder praiseHolder = new PraiseViewHolder();
                viewHolder.praisePanel.setTag(praiseHolder);
                praiseHolder.countText = (TextView) viewHolder.praisePanel
                        .findViewById(R.id.article_comment_praise_count_text);
                praiseHolder.praiseImage = (ImageView) viewHolder.praisePanel
                        .findViewById(R.id.article_comment_praise_image);
                viewHolder.praisePanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!praising) {
                            PraiseViewHolder viewHolder = (PraiseViewHolder) view.getTag();
                            AppActionInfo info = (AppActionInfo)viewHolder.countText.getTag();
                            AppUserCommentInfo commentInfo = info.getCommentInfo();
                            // A comment that is already checked is skipped, so each comment can be
                            // praised only once from this list.
                            if (commentInfo != null && !commentInfo.isChecked()) {
                                MAStatistic.trackCommentLikeClick(commentInfo.getCommentId());
                                // Set before the animation starts so quick taps on any row are
                                // ignored until onAnimationEnd clears it.
                                praising = true;
                                Drawable praiseDrawable = SkinManager.getInstance(context)
                                        .getDrawable2(R.drawable.subscription_good_ic_red);
                                viewHolder.praiseImage.setImageDrawable(praiseDrawable);
                                if (praiseAnimation == null) {
                                    praiseAnimation = AnimationUtils.loadAnimation(context,
                                            R.anim.comment_praise_show);
                                    praiseAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // Applies the like count and checked state only after
                                            // the animation, then clears the flag so the next
                                            // praise can start.
                                            markPraised(pendingPraiseInfo);
                                            praising = false;
                                        }
                                    });
                                }
                                // Set on every praise, because the animation listener is created
                                // once and cannot capture the comment itself.
                                pendingPraiseInfo = commentInfo;
                                // A hidden zero count becomes INVISIBLE so it takes layout space
                                // while the icon animates, unlike GONE.
                                if (viewHolder.countText.getVisibility()==View.GONE)
                                    viewHolder.countText.setVisibility(View.INVISIBLE);
                                viewHolder.praiseImage.startAnimation(praiseAnimation);
                                // The request is sent as the animation starts; the local count is
                                // raised when the animation ends and does not wait for this call.
                                SocialService.praiseComment(info.getActionType(),info.getTitle(),commentInfo.getCommentId(), null);
                            }
                        }
                    }
                });
            }
            contentView.setTag(viewHolder);
        } else {
            contentView = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        bindHolder(viewHolder, info, position);
        return contentView;
    }

    /**
     * Returns early on a null holder or info. Otherwise, comment info and book info are treated as
     * non-null, and every view is reset so no state from a recycled row remains.
     */
    private void bindHolder(ViewHolder viewHolder, final AppActionInfo info, int position) {
        if (viewHolder == null || info == null) {
            return;
        }

        final AppUserCommentInfo commentInfo = info.getCommentInfo();
        String name = commentInfo.getDisplayName();
        if (commentInfo.isSelf()) {
            viewHolder.nameText.setText(Html.fromHtml(addWriterSuffix(name)));
        } else {
            viewHolder.nameText.setText(name);
        }
        // computer name container width
        int nameWidth=computeNameWidth(commentInfo);
        // The computed width is written into the name's existing layout params; WRAP_CONTENT lets
        // a short name size itself.
        LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) viewHolder.nameText
                .getLayoutParams();
        nameParams.width = nameWidth;
        //set update medel
        int updateModel = commentInfo.getMasterLevel();
        // Master levels 1 to 10 map to MASTER_LEVEL_ICONS index level-1, e.g. level 3 uses index
        // 2; any other value hides the icon.
        if (updateModel >= 1 && updateModel<=10) {
            viewHolder.masterIcon.setVisibility(View.VISIBLE);
            viewHolder.masterIcon.setImageDrawable(SkinManager.getInstance(context).getDrawable2(AppConstants.MASTER_LEVEL_ICONS[updateModel-1]));
        } else {
            viewHolder.masterIcon.setVisibility(View.GONE);
        }

        // 用户等级
        int userLevel = commentInfo.getUserLevel();
        if (userLevel > 0) {
            viewHolder.levelText.setVisibility(View.VISIBLE);
            viewHolder.levelText.setText("LV" + userLevel);
        } else {
            viewHolder.levelText.setVisibility(View.GONE);
        }

        // content
        String original = null;
        // When the comment replies to another, the quoted block is shown under this comment's own
        // text.
        if (commentInfo.getOriCommentInfo() != null) {
            viewHolder.origContainer.setVisibility(View.VISIBLE);

            original = commentInfo.getComment();
            viewHolder.contentText.setText(original);

            // For a deleted original only the status view is shown; the reply name and quoted text
            // are hidden.
            if (commentInfo.getOriCommentInfo().isDeleted()) {
                //Deleted
                viewHolder.origDeleteStatus.setVisibility(View.VISIBLE);
                viewHolder.replyNameText.setVisibility(View.GONE);
                viewHolder.origContentText.setVisibility(View.GONE);
            } else {
                String originalName = commentInfo.getOriCommentInfo().getDisplayName();
                if (originalName == null)
                    originalName = "";

                String prefix = context.getString(R.string.comment_master_reply);
                // The quoted text is the prefix, the original author's name, a full-width colon,
                // then the original comment.
                String content = prefix + originalName + "："
                        + commentInfo.getOriCommentInfo().getComment();
                viewHolder.origDeleteStatus.setVisibility(View.GONE);

                // Only the name is coloured: the span runs from prefix.length() to
                // prefix.length()+name length, end excluded, e.g. a 2-char prefix and 4-char name
                // colour chars 2 to 5.
                SpannableString spannableString = new SpannableString(prefix + originalName + "：");
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(SkinManager.getInstance(context).getColor(R.color.comment_master_list_item_orig_name_color));
                spannableString.setSpan(foregroundColorSpan, prefix.length(), prefix.length() + originalName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.replyNameText.setText(spannableString);
                viewHolder.replyNameText.setVisibility(View.VISIBLE);

                // Replaced on each bind so the click opens the original author of the comment now
                // in this row.
                viewHolder.replyNameText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MAStatistic.trackCommentUsernameClick(commentInfo.getOriCommentInfo().getUserId());
                        UserHomePageActivity.startWithUserInfo(context, commentInfo.getOriCommentInfo().toUserInfo());
                    }
                });

                viewHolder.origContentText.setVisibility(View.VISIBLE);
                viewHolder.origContentText.setText(content);
            }
        } else {
            viewHolder.origContainer.setVisibility(View.GONE);
            original = commentInfo.getComment();
            viewHolder.contentText.setText(original);
        }

        // The row's info is stored again as the tag that the praise handler reads. The icon is
        // redrawn from the checked state and the count from likes, and a zero count is hidden.
        if (viewHolder.praisePanel != null) {
            PraiseViewHolder praiseHolder = (PraiseViewHolder) viewHolder.praisePanel.getTag();
            praiseHolder.countText.setTag(info);
            int id = commentInfo.isChecked()?R.drawable.subscription_good_ic_red:R.drawable.subscription_good_ic;
            Drawable drawable = SkinManager.getInstance(context).getDrawable2(id);
            praiseHolder.praiseImage.setImageDrawable(drawable);
            praiseHolder.countText.setText(String.valueOf(commentInfo.getLikes()));
            praiseHolder.countText.setVisibility(commentInfo.getLikes()>0?View.VISIBLE:View.GONE);
        }

        // time
        String time = TimeUtil.formatTimestamp(context, commentInfo.getTime());
        viewHolder.timeText.setText(time);

        // image
        String avatarUrl = commentInfo.getAvatarUrl();
        // The filter is cleared and the placeholder set before the avatar loads, so a recycled row
        // never shows the previous user's picture.
        viewHolder.avatarImage.setColorFilter(null);
        viewHolder.avatarImage.setImageResource(R.drawable.no_avatar);
        StringBuilder urlBuffer = new StringBuilder();
        viewHolder.nameText.setTag(urlBuffer);

        if (commentInfo.isVip()) {
            viewHolder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vipIcon.setVisibility(View.GONE);
        }

        ImageUtilNew.loadAvatar(context, viewHolder.avatarImage, avatarUrl);
        // Avatar and name click handlers are recreated on each bind so they capture the current
        // comment.
        viewHolder.avatarImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MAStatistic.trackPoint("d3-3");
                UserHomePageActivity.startWithUserInfo(context, commentInfo.toUserInfo());
            }
        });
        viewHolder.nameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MAStatistic.trackPoint("d3-3");
                UserHomePageActivity.startWithUserInfo(context, commentInfo.toUserInfo());
            }
        });


        // 订阅信息
        viewHolder.coverRegion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MAStatistic.trackPoint("d3-3");
                // Opens the book's info page with a Subscribe converted from the row's BookInfo.
                SubsInfoActivity.launch(context, info.getBookInfo().toSubscribe());
            }
        });

        // Both cover views are forced visible on every bind, since each row carries a book.
        viewHolder.coverRegion.setVisibility(View.VISIBLE);
        viewHolder.bookCoverLayout.setVisibility(View.VISIBLE);

        // 封面
        bindBookCover(viewHolder, info);
        // The second line joins author and category, e.g. "A" and "Novel" give "A/Novel".
        viewHolder.bookTitleText.setText(info.getBookInfo().getTitle());
        viewHolder.authorAndTypeText.setText(joinWithSlash(info.getBookInfo().getAuthor(), info.getBookInfo().getCategory()));

    }

    /**
     * Appends one of two suffix strings, chosen by whether the default skin is active; a null or
     * empty name returns null.
     */
    private String addWriterSuffix(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return PRISActivitySetting.isDefaultSkin(context)?name + context.getString(R.string.writer_self_black):name + context.getString(R.string.writer_self);
    }

    private String joinWithSlash(String author, String type) {
        return author + "/" + type;
    }

    /**
     * The coverBookName tag is set to the current info so async callbacks can tell if the row has
     * been rebound. Local books load their cover from a file path, uploaded books without a cover
     * URL show the title as text, and all others load the cover URL. Null book info leaves the
     * cover views as they were.
     */
    private void bindBookCover(final ViewHolder viewHolder, final AppActionInfo info) {
        viewHolder.coverBookName.setTag(info);
        final BookInfo bookInfo = info.getBookInfo();
        if (bookInfo != null) {
            final Subscribe subscribe = bookInfo.toSubscribe();
            if (subscribe.isLocalBook()) {
                // A local book's cover is loaded as a file URI built from its stored path.
                String path = "file://" + subscribe.getSourceCoverImage();
                if (path != null && path.trim().length() > 0) {
                    // The stale bitmap is cleared before the async load so the recycled row shows
                    // nothing meanwhile.
                    viewHolder.bookCoverImage.setImageBitmap(null);
                    ImageUtilNew.loadBitmap(context, path, new LoadCompleteCallback() {
                                @Override
                                public void onLoadComplete(Object data) {
                                    onBitmapLoaded((Bitmap)data);
                                }

                                public void onBitmapLoaded(Bitmap bitmap) {
                                    // If the row was rebound to another item while loading, the
                                    // tag no longer matches and this result is dropped.
                                    if (viewHolder.coverBookName.getTag() != info) {
                                        return;
                                    }
                                    // A null bitmap falls back to printing the title over the
                                    // empty cover.
                                    if (bitmap != null) {
                                        viewHolder.bookCoverImage.setImageBitmap(bitmap);
                                        viewHolder.bookNameRegion.setVisibility(View.GONE);
                                        viewHolder.coverBookName.setText("");
                                    } else {
                                        viewHolder.bookNameRegion.setVisibility(View.VISIBLE);
                                        viewHolder.coverBookName.setText(bookInfo.getTitle());
                                    }
                                }

                                @Override
                                public void onLoadFailed(Exception e) {
                                    // Same stale-row check as on success, then the title is shown
                                    // in place of the cover.
                                    if (viewHolder.coverBookName.getTag() != info) {
                                        return;
                                    }
                                    viewHolder.bookNameRegion.setVisibility(View.VISIBLE);
                                    viewHolder.coverBookName.setText(bookInfo.getTitle());
                                }
                            });
                } else {
                    viewHolder.bookNameRegion.setVisibility(View.VISIBLE);
                    viewHolder.coverBookName.setText(bookInfo.getTitle());
                }
            } else if (subscribe.isBookUpload()) {
                // An uploaded book without a cover URL shows its title as text in the empty cover.
                if (TextUtils.isEmpty(bookInfo.getCoverUrl())) {
                    viewHolder.bookCoverImage.setImageBitmap(null);
                    viewHolder.bookNameRegion.setVisibility(View.VISIBLE);
                    viewHolder.coverBookName.setText(bookInfo.getTitle());
                } else {
                    viewHolder.bookNameRegion.setVisibility(View.GONE);
                    viewHolder.coverBookName.setText("");
                    viewHolder.bookCoverImage.setImageBitmap(null);
                    viewHolder.bookCoverImage.setImageNeedBackground(true);
                    ImageUtilNew.loadImage(context,viewHolder.bookCoverImage,bookInfo.getCoverUrl());
                }
            } else {
                // Every other book hides the title overlay and loads its cover from the URL, with
                // a background drawn behind the image.
                viewHolder.bookNameRegion.setVisibility(View.GONE);
                viewHolder.coverBookName.setText("");
                viewHolder.bookCoverImage.setImageBitmap(null);
                viewHolder.bookCoverImage.setImageNeedBackground(true);
                ImageUtilNew.loadImage(context,viewHolder.bookCoverImage,bookInfo.getCoverUrl());
            }
            // Audio books get a play icon over the cover; it is hidden otherwise, so recycled rows
            // stay correct.
            if (subscribe.isAudioBook()) {
                viewHolder.playIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.playIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets checked, so the panel turns red and ignores later taps, and adds one like;
     * notifyDataSetChanged then rebinds visible rows. A null comment is ignored.
     */
    private void markPraised(AppUserCommentInfo commentInfo) {
        if(commentInfo!=null) {
            commentInfo.setChecked(true);
            commentInfo.setLikes(commentInfo.getLikes()+1);
            notifyDataSetChanged();
        }
    }

    /**
     * Per-row cache of child views, stored as the row's tag. The template row fills only vipIcon,
     * nameText, levelText and praisePanel.
     */
    class ViewHolder {
        ShadowImageView avatarImage;
        ImageView vipIcon;
        TextView nameText;
        ImageView masterIcon;
        TextView levelText;
        TextView replyNameText;
        TextView timeText;
        View praisePanel;
        TextView contentText;
        TextView origContentText;
        View origContainer;
        View origDeleteStatus;// 失效状态
        View coverRegion;
        View bookCoverLayout;// 封面布局
        UrlImageView bookCoverImage;// 封面图片
        ImageView playIcon;
        View bookNameRegion;// 书籍名布局
        TextView coverBookName;// 显示书籍名
        TextView bookTitleText;// 订阅名
        TextView authorAndTypeText;// 作者名/书籍分类
        View gapView;
    }

    /**
     * Stored as the praise panel's tag; its countText's tag in turn holds the row's current
     * AppActionInfo.
     */
    class PraiseViewHolder {
        TextView countText;
        ImageView praiseImage;
    }
}
