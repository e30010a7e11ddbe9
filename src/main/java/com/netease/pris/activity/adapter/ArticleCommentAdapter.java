/*
 * Feeds a list view with article comments split into two sections, each preceded by a header row:
 * the first bestCount entries of the comment list form the best section and the rest form the
 * latest section. A list position is mapped to a comment by skipping one header for rows in the
 * best section and two for rows after it; getView then builds either a header row or a comment row
 * through a view holder. Before a comment row is shown, a hidden template row is measured so that
 * a long name is narrowed to fit beside the level, VIP and praise views. Tapping a praise panel
 * starts an animation and calls SocialService.praiseComment; when the animation ends, every
 * comment with that id is marked liked and the list refreshes, and only one praise can run at a
 * time.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.activity.util.TimeUtil;
import com.netease.framework.AppConstants;
import com.netease.framework.ShadowImageView;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.view.ExpandableTextView;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.PhoneUtil;
import com.netease.social.activity.UserHomePageActivity;
import com.netease.util.ImageUtilNew;

import java.util.LinkedList;
import java.util.List;

public class ArticleCommentAdapter extends BaseAdapter {

    /**
     * Stored as the tag of each row's praise panel so the shared click handler can reach the count
     * text and icon; the count text's own tag carries the comment currently bound to that row.
     */
    class PraiseViewHolder {
        TextView countText;
        ImageView praiseIcon;
    }

    /**
     * Views of one comment row, looked up once when the row is inflated and kept as the row's tag;
     * the template holder fills only the VIP, name, level and praise fields.
     */
    class ViewHolder {
        ShadowImageView avatarImage;
        ImageView masterIcon;
        ImageView vipIcon;
        TextView nameText;
        TextView levelText;
        View contentView;
        TextView replyNameText;
        TextView timeText;
        RatingBar ratingBar;
        TextView origContentText;
        View origContainer;
        View origDeleteStatus;
        View highlightsContainer;
        TextView highlightsText;
        View praisePanel;
    }

    /**
     * Tag of header rows; getGroupView checks for this type before reusing a recycled view as a
     * header.
     */
    class GroupViewHolder {
        TextView groupNameText;
        View contentPanel;
    }

    private Context context;
    private LayoutInflater inflater;
    /**
     * Best comments first, then latest comments; the constructor replaces a null list with an
     * empty one.
     */
    private LinkedList<AppUserCommentInfo> comments;

    /**
     * One array shared by all rows and passed with the row position to ExpandableTextView.setText.
     */
    private SparseBooleanArray expandedStates;

    /**
     * Passed to each praise request; the value 2 also turns on the statistics calls in the praise
     * and avatar click handlers.
     */
    private int sourceType = 0;
    private String sourceKey;
    private String sourceExtra;

    private ColorMatrixColorFilter grayFilter;

    private boolean showRating;

    /**
     * Number of leading comments in the best section; the second header sits at position bestCount
     * + 1, and addComment inserts at index bestCount.
     */
    private int bestCount;
    /**
     * Shown in the second header; addComment and removeComment keep it in step, addComments does
     * not.
     */
    private int latestCount;

    private int screenWidth;
    private int headLeftPadding;
    private int iconContainerWidth;
    private int nameLeftMargin;
    private int vipLeftMargin;
    private int levelLeftMargin;

    /**
     * Inflated once with no parent and never added to the list; measureNameWidth fills it with
     * each comment's header data only to measure widths.
     */
    private ViewGroup templateView;

    private ViewHolder templateHolder;

    /**
     * Set when a praise animation starts and cleared when it ends; while set, taps on every row's
     * praise panel are ignored.
     */
    private boolean praiseInProgress;

    /**
     * Read by the shared animation listener when the animation ends, since that listener captures
     * no comment of its own.
     */
    private AppUserCommentInfo pendingPraiseInfo;

    /**
     * Created on the first praise and reused afterwards, with one listener that acts on
     * pendingPraiseInfo.
     */
    private Animation praiseAnimation;

    public ArticleCommentAdapter(Context context, LinkedList<AppUserCommentInfo> comments) {
        this(context, comments, false);
    }

    public ArticleCommentAdapter(Context context, LinkedList<AppUserCommentInfo> comments,
            boolean showRating) {
        this(context, comments, showRating, 0);
    }

    public ArticleCommentAdapter(Context context, LinkedList<AppUserCommentInfo> comments,
            boolean showRating, int bestCount) {
        this.context = context;
        this.showRating = showRating;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.comments = comments;
        if (this.comments == null) {
            this.comments = new LinkedList<AppUserCommentInfo>();
        }

        this.bestCount = bestCount;
        // The latest section holds what follows the best section, e.g. 12 comments with bestCount
        // 3 give 9; if bestCount exceeds the list size the difference is negative and bestCount is
        // used instead.
        this.latestCount = comments == null ? bestCount : comments.size() - bestCount;
        if (this.latestCount < 0) {
            this.latestCount = bestCount;
        }

        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 turns the filter into a grayscale filter.
        cm.setSaturation(0);
        grayFilter = new ColorMatrixColorFilter(cm);

        expandedStates = new SparseBooleanArray();

        // The template has to exist before any row is bound, because bindViewHolder measures
        // through it.
        initTemplateView();

        screenWidth = PhoneUtil.getScreenSize(this.context)[0];
        // Pixel sizes of the fixed parts of the header row, added up in measureNameWidth against
        // the screen width.
        headLeftPadding = this.context.getResources().getDimensionPixelSize(
                R.dimen.ui_comment_list_item_head_container_left_padding);
        iconContainerWidth = this.context.getResources().getDimensionPixelSize(
                R.dimen.ui_comment_list_item_icon_container_width);
        nameLeftMargin = this.context.getResources().getDimensionPixelSize(
                R.dimen.ui_comment_list_item_name_container_left_margin);
        vipLeftMargin = this.context.getResources().getDimensionPixelSize(
                R.dimen.ui_comment_list_item_vip_left_margin);
        levelLeftMargin = this.context.getResources().getDimensionPixelSize(
                R.dimen.ui_comment_list_item_level_left_margin);
    }

    private void initTemplateView() {
        // Only the views whose widths decide the name width are looked up.
        templateView = (ViewGroup) inflater.inflate(R.layout.ui_comment_list_item, null);
        templateHolder = new ViewHolder();
        templateHolder.vipIcon = (ImageView) templateView.findViewById(R.id.icon_vip_icon);
        templateHolder.nameText = (TextView) templateView.findViewById(R.id.article_comment_name);
        templateHolder.levelText = (TextView) templateView.findViewById(R.id.textView_level);
        templateHolder.praisePanel = templateView
                .findViewById(R.id.article_comment_praise_panel);
    }

    /*
     * Measures the header row on a template view and returns the width left for the
     * name when the row would be wider than the screen, otherwise WRAP_CONTENT (-2).
     */
    private int measureNameWidth(AppUserCommentInfo info) {
        int result = -2;

        int nameWidth = 0;
        int levelWidth = 0;
        int vipWidth = 0;
        int praiseWidth = 0;

        String displayName = info.getDisplayName();

        // The template gets the same text and visibilities as the real row, including the self
        // suffix, so the measured widths match what will be shown.
        if (info.isSelf()) {
            templateHolder.nameText.setText(Html.fromHtml(displayName
                    + context.getString(R.string.writer_self)));
        } else {
            templateHolder.nameText.setText(displayName);
        }
        int level = info.getUserLevel();
        if (level > 0) {
            templateHolder.levelText.setVisibility(View.VISIBLE);
            templateHolder.levelText.setText("LV." + level);
        } else {
            templateHolder.levelText.setVisibility(View.GONE);
        }

        if (info.isVip()) {
            templateHolder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            templateHolder.vipIcon.setVisibility(View.GONE);
        }

        // The count is set the same way the real row shows it, so the measured panel width
        // matches.
        TextView countText = (TextView) templateHolder.praisePanel
                .findViewById(R.id.article_comment_praise_count_text);
        int praiseCount = info.getLikes();
        if (praiseCount > 0) {
            countText.setText(String.valueOf(praiseCount));
            countText.setVisibility(View.VISIBLE);
        } else {
            countText.setText("");
            countText.setVisibility(View.GONE);
        }

        // measure(0, 0) passes an UNSPECIFIED spec, so each view reports its natural width without
        // any limit from the screen.
        templateHolder.nameText.measure(0, 0);
        nameWidth = templateHolder.nameText.getMeasuredWidth();

        if (level > 0) {
            templateHolder.levelText.measure(0, 0);
            // A margin is added only when its view is shown; hidden parts contribute 0.
            levelWidth = templateHolder.levelText.getMeasuredWidth() + levelLeftMargin;
        }

        if (info.isVip()) {
            templateHolder.vipIcon.measure(0, 0);
            vipWidth = templateHolder.vipIcon.getMeasuredWidth() + vipLeftMargin;
        }

        templateHolder.praisePanel.measure(0, 0);
        praiseWidth = templateHolder.praisePanel.getMeasuredWidth();

        // E.g. screen 1080 with padding 30, icon 120, margin 20, level 80, VIP 40 and praise 100
        // leaves 690; a 800-pixel name gives 1190, which overflows, so the name is limited to 690.
        int totalWidth = headLeftPadding + iconContainerWidth + nameLeftMargin + nameWidth
                + levelWidth + vipWidth + praiseWidth;
        if (totalWidth > screenWidth) {
            int extra = screenWidth - headLeftPadding - iconContainerWidth - nameLeftMargin
                    - levelWidth - vipWidth - praiseWidth;
            // When the fixed parts alone fill the screen there is no width to give, and the name
            // falls back to WRAP_CONTENT.
            result = extra > 0 ? extra : -2;
        }
        return result;
    }

    public void setSourceInfo(int sourceType, String sourceKey) {
        this.sourceType = sourceType;
        this.sourceKey = sourceKey;
    }

    public void setLatestCount(int latestCount) {
        this.latestCount = latestCount;
        // The header panels are hidden when bestCount is 0 or less, so a refresh would show no new
        // count.
        if (bestCount > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Moves the section boundary used for position mapping without refreshing; the caller has to
     * call notifyDataSetChanged.
     */
    public void setBestCount(int bestCount) {
        this.bestCount = bestCount;
    }

    public int getBestCount() {
        return bestCount;
    }

    /*
     * Extra info sent along with praise requests and used for statistics
     */
    public void setSourceExtra(String extra) {
        this.sourceExtra = extra;
    }

    /**
     * bestCount and latestCount are left as they are.
     */
    public void clearComments() {
        comments.clear();
        notifyDataSetChanged();
    }

    public LinkedList<AppUserCommentInfo> getComments() {
        return comments;
    }

    /**
     * No refresh and no count update; a null list is accepted here, and getCount then returns 2.
     */
    public void setComments(LinkedList<AppUserCommentInfo> comments) {
        this.comments = comments;
    }

    public void addComment(AppUserCommentInfo info) {
        // Index bestCount is the top of the latest section; LinkedList.add throws
        // IndexOutOfBoundsException if bestCount is larger than the list size.
        comments.add(bestCount, info);
        latestCount++;
        notifyDataSetChanged();
    }

    public void addComments(List<AppUserCommentInfo> infos) {
        if (infos == null || infos.size() == 0)
            return;
        // Appends after the last comment; latestCount is not changed.
        comments.addAll(infos);
        notifyDataSetChanged();
    }

    public void removeComment(String commentId) {
        if (commentId == null || comments == null || comments.size() == 0) {
            return;
        }
        LinkedList<AppUserCommentInfo> targets = new LinkedList<AppUserCommentInfo>();
        boolean removed = false;
        // Section membership is judged against the starting bestCount, so decrementing bestCount
        // inside the loop does not move the boundary for later matches; e.g. bestCount 2 and
        // matches at indexes 1 and 4 leave bestCount 1 and latestCount one lower.
        int originalBestCount = bestCount;
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getCommentId().equals(commentId)) {
                targets.add(comments.get(i));
                removed = true;
                if (i < originalBestCount) {
                    bestCount--;
                } else {
                    latestCount--;
                }
            }
        }
        if (removed) {
            // Matches are collected first and removed after the loop, so indexes stay valid while
            // scanning; removeAll drops every element equal to a target.
            comments.removeAll(targets);
            notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        int result = comments != null ? comments.size() : 0;
        // Two extra rows for the two headers, present even with no comments.
        result += 2;
        return result;
    }

    public int getCommentCount() {
        return comments != null ? comments.size() : 0;
    }

    public AppUserCommentInfo getComment(int position) {
        AppUserCommentInfo result = null;
        int type = getItemViewType(position);
        // Header positions return null.
        if (type != TYPE_GROUP) {
            // skip the group headers placed before the best and the latest comments
            int index = (position > bestCount + 1) ? position - 2 : position - 1;
            // E.g. with bestCount 3, positions 1 to 3 give indexes 0 to 2, position 4 is a header,
            // and position 5 gives index 3; an index past the end is clamped to the last comment.
            if (comments != null && comments.size() > 0) {
                index = (index >= comments.size()) ? (comments.size() - 1) : index;
                result = comments.get(index);
            }
        }
        return result;
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public final int TYPE_GROUP = 0;
    public final int TYPE_ITEM = 1;

    @Override
    public int getItemViewType(int position) {
        // With bestCount 0, positions 0 and 1 are both headers.
        return (position == 0 || position == bestCount + 1) ? TYPE_GROUP : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Fetched before the type check; it is null for header rows and only used for comment
        // rows.
        AppUserCommentInfo info = getComment(position);
        if (type == TYPE_GROUP) {
            return getGroupView(convertView, position);
        } else {
            return getCommentView(convertView, info, position);
        }
    }

    private View getGroupView(View convertView, int position) {
        GroupViewHolder gvh = null;
        if (convertView != null && convertView.getTag() instanceof GroupViewHolder) {
            gvh = (GroupViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.article_comment_list_group_view_layout, null);
            gvh = new GroupViewHolder();
            gvh.groupNameText = (TextView) convertView.findViewById(R.id.groupNameTv);
            gvh.contentPanel = convertView.findViewById(R.id.contentPanel);
            convertView.setTag(gvh);
        }
        // Position 0 titles the best section with bestCount; the other header titles the latest
        // section with latestCount.
        if (position == 0) {
            gvh.groupNameText.setText(context.getString(R.string.article_comment_group_best,
                    bestCount));
        } else {
            gvh.groupNameText.setText(context.getString(R.string.article_comment_group_latest,
                    latestCount));
        }
        // With no best section both headers collapse, since each header reads the same bestCount.
        if (bestCount <= 0) {
            gvh.contentPanel.setVisibility(View.GONE);
        } else {
            gvh.contentPanel.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private View getCommentView(View convertView, AppUserCommentInfo info, int position) {
        ViewHolder vh = null;
        // A new row gets its holder and praise click listener once; a recycled row keeps both and
        // is only rebound.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ui_comment_list_item, null);
            vh = new ViewHolder();
            vh.avatarImage = (ShadowImageView) convertView.findViewById(R.id.article_comment_image);
            vh.masterIcon = (ImageView) convertView.findViewById(R.id.icon_master);
            vh.vipIcon = (ImageView) convertView.findViewById(R.id.icon_vip_icon);
            vh.nameText = (TextView) convertView.findViewById(R.id.article_comment_name);
            vh.levelText = (TextView) convertView.findViewById(R.id.textView_level);
            vh.contentView = convertView.findViewById(R.id.article_comment_content);
            vh.replyNameText = (TextView) convertView.findViewById(R.id.article_comment_replyname);
            vh.timeText = (TextView) convertView.findViewById(R.id.article_comment_time);
            vh.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);
            vh.praisePanel = convertView.findViewById(R.id.article_comment_praise_panel);
            vh.origContentText = (TextView) convertView.findViewById(R.id.orig_comment_content);
            vh.origContainer = convertView.findViewById(R.id.orig_comment_container);
            vh.origDeleteStatus = convertView.findViewById(R.id.orig_delete_status);

            vh.highlightsContainer = convertView.findViewById(R.id.highlights_container);
            vh.highlightsText = (TextView) convertView.findViewById(R.id.highlights_content);

            if (vh.praisePanel != null) {
                PraiseViewHolder pvh = new PraiseViewHolder();
                vh.praisePanel.setTag(pvh);
                pvh.countText = (TextView) vh.praisePanel
                        .findViewById(R.id.article_comment_praise_count_text);
                pvh.praiseIcon = (ImageView) vh.praisePanel
                        .findViewById(R.id.article_comment_praise_image);
                vh.praisePanel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!praiseInProgress) {
                            PraiseViewHolder pvh = (PraiseViewHolder) v.getTag();
                            // The comment comes from the tag set in bindViewHolder, so a recycled
                            // row praises the comment it currently shows.
                            AppUserCommentInfo info = (AppUserCommentInfo) pvh.countText.getTag();
                            // Comments already marked liked are ignored.
                            if (info != null && !info.isChecked()) {
                                praiseInProgress = true;

                                // The icon switches to the liked image right away, before the
                                // count changes in markPraised.
                                Drawable drawable = SkinManager.getInstance(context).getDrawable2(
                                        R.drawable.subscription_good_ic_red);
                                pvh.praiseIcon.setImageDrawable(drawable);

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
                                            // The like is applied to the local data only here, and
                                            // the in-progress flag is cleared only by the end of
                                            // the animation.
                                            markPraised(pendingPraiseInfo);
                                            praiseInProgress = false;
                                        }
                                    });
                                }
                                // Set before the animation starts so the listener sees this row's
                                // comment.
                                pendingPraiseInfo = info;
                                if (pvh.countText.getVisibility() == View.GONE) {
                                    // INVISIBLE keeps the count's space in the layout while it
                                    // stays unseen, unlike GONE.
                                    pvh.countText.setVisibility(View.INVISIBLE);
                                }
                                pvh.praiseIcon.startAnimation(praiseAnimation);

                                if (sourceType == 2 && sourceExtra != null) {
                                    MAStatistic.trackTopicDiscussLikeClick();
                                }

                                // The request is sent at tap time, apart from the animation and
                                // the local count update.
                                SocialService.praiseComment(sourceType, sourceKey,
                                        info.getCommentId(), sourceExtra);
                            }
                        }
                    }
                });
            }

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        bindViewHolder(vh, info, position);

        return convertView;
    }

    private void markPraised(AppUserCommentInfo info) {
        if (info == null) {
            return;
        }
        String id = info.getCommentId();
        // Every comment with the id is updated, each getting one more like.
        for (AppUserCommentInfo item : comments) {
            if (item.getCommentId().equals(id)) {
                item.setChecked(true);
                item.setLikes(item.getLikes() + 1);
            }
        }
        notifyDataSetChanged();
    }

    private void bindViewHolder(ViewHolder vh, final AppUserCommentInfo info, int position) {

        // With null info the row keeps whatever it showed before.
        if (vh == null || info == null) {
            return;
        }

        if (showRating && info.getGrade() > 0) {
            vh.ratingBar.setRating(info.getGrade());
            vh.ratingBar.setVisibility(View.VISIBLE);
        } else {
            vh.ratingBar.setVisibility(View.GONE);
        }

        String displayName = info.getDisplayName();
        if (info.isSelf()) {
            vh.nameText.setText(Html.fromHtml(displayName
                    + context.getString(R.string.writer_self)));
        } else {
            vh.nameText.setText(displayName);
        }

        // The width from the template is written into the existing layout params of the name view.
        int nameWidth = measureNameWidth(info);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vh.nameText.getLayoutParams();
        lp.width = nameWidth;

        final int masterLevel = info.getMasterLevel();
        // Levels 1 to 10 pick MASTER_LEVEL_ICONS[masterLevel - 1], e.g. 3 uses index 2; any other
        // level hides the icon.
        if (masterLevel >= 1 && masterLevel <= 10) {
            vh.masterIcon.setVisibility(View.VISIBLE);
            Drawable masterIconDrawable = SkinManager.getInstance(context).getDrawable2(
                    AppConstants.MASTER_LEVEL_ICONS[masterLevel - 1]);
            vh.masterIcon.setImageDrawable(masterIconDrawable);
        } else {
            vh.masterIcon.setVisibility(View.GONE);
        }

        final int level = info.getUserLevel();
        if (level > 0) {
            vh.levelText.setVisibility(View.VISIBLE);
            vh.levelText.setText("LV." + level);
        } else {
            vh.levelText.setVisibility(View.GONE);
        }

        // A reply shows its own text plus the original comment, or a deleted status when the
        // original is deleted.
        if (info.getOriCommentInfo() != null) {
            vh.origContainer.setVisibility(View.VISIBLE);
            String content = info.getComment();
            if (vh.contentView instanceof ExpandableTextView) {
                ((ExpandableTextView) vh.contentView).setText(content, expandedStates, position);
            } else {
                ((TextView) vh.contentView).setText(content);
            }

            if (info.getOriCommentInfo().isDeleted()) {
                vh.origDeleteStatus.setVisibility(View.VISIBLE);
                vh.replyNameText.setVisibility(View.GONE);
                vh.origContentText.setVisibility(View.GONE);
            } else {
                // The same "@name：" text heads the reply name view and the quoted original
                // content.
                String replyName = "@" + info.getOriCommentInfo().getDisplayName() + "：";
                vh.origDeleteStatus.setVisibility(View.GONE);
                vh.replyNameText.setText(replyName);
                vh.replyNameText.setVisibility(View.VISIBLE);
                vh.replyNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserHomePageActivity.startWithUserInfo(context, info.getOriCommentInfo()
                                .toUserInfo());
                    }
                });
                vh.origContentText.setVisibility(View.VISIBLE);
                vh.origContentText.setText(replyName + info.getOriCommentInfo().getComment());
            }

        } else {
            vh.origContainer.setVisibility(View.GONE);
            vh.replyNameText.setVisibility(View.GONE);
            if (position == 0 && info.isTop()) {
                if (vh.contentView instanceof ExpandableTextView) {
                    ((ExpandableTextView) vh.contentView).setText(prefix + info.getComment(),
                            expandedStates, position);
                } else {
                    ((TextView) vh.contentView).setText(prefix + info.getComment());
                }
            } else {
                if (vh.contentView instanceof ExpandableTextView) {
                    ((ExpandableTextView) vh.contentView).setText(info.getComment(), expandedStates,
                            position);
                } else {
                    ((TextView) vh.contentView).setText(info.getComment());
                }
            }
        }

        String selectLabel = info.getSelectLabel();
        if (TextUtils.isEmpty(selectLabel)) {
            vh.highlightsContainer.setVisibility(View.GONE);
        } else {
            vh.highlightsContainer.setVisibility(View.VISIBLE);
            vh.highlightsText.setText(selectLabel);
        }

        // The tag is rebound on every bind so the praise click handler acts on this comment.
        if (vh.praisePanel != null) {
            PraiseViewHolder pvh = (PraiseViewHolder) vh.praisePanel.getTag();
            pvh.countText.setTag(info);
            int iconId = info.isChecked() ? R.drawable.subscription_good_ic_red
                    : R.drawable.subscription_good_ic;
            Drawable drawable = SkinManager.getInstance(context).getDrawable2(iconId);
            pvh.praiseIcon.setImageDrawable(drawable);
            pvh.countText.setText(String.valueOf(info.getLikes()));
            // The count is shown only when there is at least one like.
            pvh.countText.setVisibility(info.getLikes() > 0 ? View.VISIBLE : View.GONE);
        }

        String timeStr = TimeUtil.formatTimestamp(context, info.getTime());
        vh.timeText.setText(timeStr);

        String avatarUrl = info.getAvatarUrl();
        // The filter and default avatar are reset before loading, so a recycled row does not keep
        // the previous user's avatar.
        vh.avatarImage.setColorFilter(null);
        vh.avatarImage.setImageResource(R.drawable.no_avatar);
        StringBuilder sb = new StringBuilder();
        vh.nameText.setTag(sb);

        if (info.isVip()) {
            vh.vipIcon.setVisibility(View.VISIBLE);
        } else {
            vh.vipIcon.setVisibility(View.GONE);
        }

        ImageUtilNew.loadAvatar(context, vh.avatarImage, avatarUrl);
        // Listeners are set again on each bind so they capture the comment now shown.
        vh.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar statistic is sent only for sourceType 2 without an extra, reporting
                // whether the master level is in 1 to 10.
                if (sourceType == 2 && sourceExtra == null) {
                    if (masterLevel >= 1 && masterLevel <= 10) {
                        MAStatistic.trackCommentAvatarClick(true);
                    } else {
                        MAStatistic.trackCommentAvatarClick(false);
                    }
                }
                UserHomePageActivity.startWithUserInfo(context, info.toUserInfo());
            }
        });
        vh.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHomePageActivity.startWithUserInfo(context, info.toUserInfo());
            }
        });
    }

    /**
     * Package-private, empty by default; prepended to the content only in the top-comment branch
     * of bindViewHolder.
     */
    String prefix = "";

}
