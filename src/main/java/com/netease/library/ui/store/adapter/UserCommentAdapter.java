/*
 * Binds a flat list of UserComment rows of five view types to their layouts, where each type-2
 * comment is followed by its own type-3, type-4 and type-5 rows. The lookup and insert helpers all
 * rely on that ordering: they find a comment by id, then walk forward while the following rows are
 * of types 3–5. Status 2 marks where the newer comments begin, and the methods that collect
 * earlier comments stop there. The adapter shares two pieces of state across every row, the
 * mExpandedStates map of expanded text and the mPraising flag.
 */
package com.netease.library.ui.store.adapter;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.activity.util.TimeUtil;
import com.netease.framework.AppConstants;
import com.netease.framework.SkinManager;
import com.netease.library.net.model.UserComment;
import com.netease.library.ui.base.adapter.BaseMultiItemQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.library.ui.store.RadiusBackgroundSpan;
import com.netease.pris.R;
import com.netease.pris.activity.view.ExpandableTextView;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.Util;
import com.netease.social.activity.UserHomePageActivity;
import com.netease.util.ImageUtilNew;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for comment list <br/>
 *
 * Item types:
 * 1. Title
 * 2. Comment
 * 3. Sub comment
 * 4. Show more sub comment
 * 5. Blank area
 */
public class UserCommentAdapter extends BaseMultiItemQuickAdapter<UserComment, BaseViewHolder> {

    // item clicked
    private View.OnClickListener mItemClickListener;
    // show more comment clicked
    private View.OnClickListener mMoreClickListener;

    /**
     * Applied to the whole row of a type-2 item, and to the content view of a type-3 item.
     */
    private View.OnLongClickListener mItemLongClickListener;

    /**
     * Sent with every statistics point and with the praise request, so it has to identify what the
     * comments belong to.
     */
    private final String mSourceId;
    /**
     * One flag for the whole adapter, so while any row's praise animation is running, praise taps
     * on every other row are ignored too.
     */
    private boolean mPraising;
    //保存展开状态的ListView的position
    private final SparseBooleanArray mExpandedStates;



    /**
     * The numbers passed to addItemType are the same item types that convert and the lookup
     * helpers compare against, so changing one means changing all of them.
     */
    public UserCommentAdapter(String sourceId, List<UserComment> list) {
        super(list);
        mSourceId = sourceId;

        addItemType(1, R.layout.view_user_comment_title);
        addItemType(2, R.layout.view_user_comment_item);
        addItemType(3, R.layout.view_user_comment_sub_item);
        addItemType(4, R.layout.view_user_comment_sub_item_more);
        addItemType(5, R.layout.view_user_comment_blank);

        mExpandedStates = new SparseBooleanArray();
    }

    /**
     * Passes null through unchanged and encodes anything else, so user text cannot inject markup
     * into the Html.fromHtml call in convert.
     */
    private static String htmlEncode(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Call this before rows are bound: convert attaches only listeners that are non-null at bind
     * time, so rows bound earlier keep whatever they had.
     */
    public void setListeners(View.OnClickListener itemClick, View.OnClickListener moreClick, View.OnLongClickListener itemLongClick) {
        this.mMoreClickListener = moreClick;
        this.mItemClickListener = itemClick;
        this.mItemLongClickListener = itemLongClick;
    }

    /**
     * Find the specified comment's position
     *
     * @param commentId Comment id
     * @return Target position
     */
    public int findPosition(final String commentId) {
        // An empty id gives -1, the same result as an id that is not in the list.
        if (TextUtils.isEmpty(commentId)) {
            return -1;
        }
        // The probe object holds only the id, so whether it matches depends on how UserComment
        // defines equality; indexOf returns -1 when nothing matches.
        return getData().indexOf(new UserComment(commentId));
    }

    /**
     * Find the first new comment position
     *
     * @return Target position, or 0 if there is no new comment
     */
    public int findLatestStartPosition() {
        // The index counts every row, including titles and sub rows, so the result is a data
        // index.
        int index = 0;
        for (UserComment userComment : getData()) {
            // Only a type-2 comment row whose status is 2 counts; a title row with that status is
            // skipped.
            if (userComment.getItemType() == 2 && userComment.getStatus() == 2) {
                return index;
            }
            index++;
        }
        // Zero is returned when there are no new comments, which is indistinguishable from a match
        // at index 0.
        return 0;
    }

    /**
     * Find the position right after the specified comment(If there are some replys with target, should be after the reply)
     *
     * @param commentId Comment id
     * @return Target position
     */
    public int findInsertPositionAfter(final String commentId) {
        // With no anchor id, new items go where the new comments start.
        if (TextUtils.isEmpty(commentId)) {
            return findLatestStartPosition();
        }
        List<UserComment> userComments = getData();
        // If the id is absent, findPosition gives -1 and the scan starts at index 0.
        int targetPosition = findPosition(commentId) + 1;
        int index = targetPosition;
        // Example: for [title, comment A, reply, reply, more, comment B], anchor A is at 1. The
        // scan starts at 2 and steps over three rows of types 3–4, then stops at B, returning 5.
        for (int i = targetPosition; i < userComments.size(); i++) {
            UserComment userComment = userComments.get(i);
            if (userComment.getItemType() == 3 ||
                    userComment.getItemType() == 4 ||
                    userComment.getItemType() == 5) {
                index++;
            } else {
                break;
            }
        }
        return index;
    }

    /**
     * Get the specified comment
     *
     * @param commentId Comment id
     * @return The target comment if exists, else null
     */
    public UserComment getCommentById(String commentId) {
        // Stays null for an empty id and for an id that is not found.
        UserComment target = null;
        if (!TextUtils.isEmpty(commentId)) {
            List<UserComment> items = getData();
            int position = findPosition(commentId);
            // The range check also covers the -1 returned for a missing id.
            if (position >= 0 && position < items.size()) {
                target = items.get(position);
            }
        }
        return target;
    }

    /**
     * Get specified comment's all sub items
     *
     * @param commentId Comment id
     * @return Target sub items
     */
    public List<UserComment> getSubItems(String commentId) {
        // The list returned starts with the parent comment itself, followed by its reply, more and
        // blank rows. It is empty when the id is empty or unknown.
        List<UserComment> subItems = new ArrayList<>();
        if (!TextUtils.isEmpty(commentId)) {
            List<UserComment> items = getData();
            int parentPosition = findPosition(commentId);
            if (parentPosition < 0) {
                return subItems;
            }
            subItems.add(items.get(parentPosition));
            // Stops at the first row that is not of type 3, 4 or 5, which is the next title or
            // comment.
            for (int i = parentPosition + 1; i < items.size(); i++) {
                UserComment comment = items.get(i);
                if (comment.getItemType() == 3 ||
                        comment.getItemType() == 4 ||
                        comment.getItemType() == 5) {
                    subItems.add(comment);
                } else {
                    break;
                }
            }
        }
        return subItems;
    }

    /**
     * Get master comments
     *
     * @return All master comment, including his replies
     */
    public List<UserComment> getMasterComments() {
        // Copies every row in front of the first status-2 row. After each type-2 comment it also
        // adds a synthetic item whose id is that comment's id with "comment_more" appended, so the
        // result is longer than the prefix it copies.
        List<UserComment> items = getData();
        List<UserComment> masterComments = new ArrayList<>();
        for (UserComment item : items) {
            if (item.getStatus() == 2) {
                //遍历到首次新增评论，退出循环
                break;
            }

            masterComments.add(item);
            if (item.getItemType() == 2) {
                // The synthetic entry goes directly after the parent, ahead of that parent's reply
                // rows.
                masterComments.add(new UserComment(item.getCommentId() + "comment_more"));
            }
        }
        return masterComments;
    }

    /**
     * Get count of master comments
     *
     * @return count
     */
    public int countMasterComments() {
        // Counts rows of every type in front of the first status-2 row. This differs from
        // getMasterComments().size(), which also includes the synthetic rows.
        int count = 0;
        List<UserComment> items = getData();
        for (UserComment item : items) {
            if (item.getStatus() == 2) {
                break;
            }
            count++;
        }
        return count;
    }

    public void insertItem(int position, UserComment comment) {
        // The position is a data index; header views shift adapter positions, so the notification
        // adds getHeaderLayoutCount() to it.
        getData().add(position, comment);
        notifyItemInserted(position + getHeaderLayoutCount());
    }

    public void insertItems(int position, List<UserComment> comments) {
        // Same header offset as insertItem; the range length is the number of comments inserted.
        getData().addAll(position, comments);
        notifyItemRangeInserted(position + getHeaderLayoutCount(), comments.size());
    }

    /**
     * Get specified list item
     *
     * @param position Position
     * @return Target item
     */
    public UserComment getItem(int position) {
        // Returns null rather than throwing when the position is outside the data list.
        UserComment comment = null;
        List<UserComment> items = getData();
        if (position >= 0 && position < items.size()) {
            comment = items.get(position);
        }
        return comment;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, final UserComment comment) {
        //Bind each item type differently
        switch (viewHolder.getViewType()) {
            // Status 1 picks the master-comments heading; any other status picks the
            // latest-comments heading.
            case 1:
                //Title of comment list, the strings is diffrent depending on comment's state
                viewHolder.setText(R.id.tv_title,
                        mContext.getString(comment.getStatus() == 1 ? R.string.info_book_master_comment : R.string.info_book_latest_comment));
                break;
            case 2: {
                //Init avatar
                final ImageView ivAvatar = (ImageView) viewHolder.getView(R.id.iv_avatar);
                //Avatar's on click listener
                ivAvatar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Builds the user to open from the nickname, avatar and id carried by the
                        // comment itself, with 0 as the third profile field.
                        AppUserProfileInfo userProfileInfo = new AppUserProfileInfo(comment.getNickName(), comment.getAvatar(), 0);
                        AppUserInfo userInfo = new AppUserInfo(comment.getUserId(), userProfileInfo);
                        UserHomePageActivity.startWithUserInfo(mContext, userInfo);

                        MAStatistic.trackPoint("e1-9",mSourceId, comment.getUserId());
                    }
                });
                // Before layout the view reports a width and height of 0, so the image is
                // requested at 37dp in each direction.
                ImageUtilNew.loadImage(mContext, ivAvatar, comment.getAvatar(),
                        ivAvatar.getWidth() > 0 ? ivAvatar.getWidth() : Util.dpToPx(mContext, 37),
                        ivAvatar.getHeight() > 0 ? ivAvatar.getHeight() : Util.dpToPx(mContext, 37));

                //Rate stars, if no rating scrore, don't display
                viewHolder.setVisible(R.id.rb_grade, comment.getGrade() > 0);
                // The rating is set even when the bar is hidden, so a recycled row never keeps the
                // previous comment's value.
                viewHolder.setRating(R.id.rb_grade, comment.getGrade());

                String nickName = comment.getDisplayName();
                TextView tvNickName = (TextView) viewHolder.getView(R.id.tv_nick_name);
                if (comment.isSelf()) {
                    // The space separates the name from the tag. Because it is added to nickName
                    // first, the span start of nickName.length() points just past it: for "Ann"
                    // the string becomes "Ann " and the tag spans from 4 to 4 plus the tag length.
                    nickName = nickName + " ";
                    SpannableString spannableString = new SpannableString(nickName + mContext.getString(R.string.author_self_title));
                    int nameBgColor = SkinManager.getInstance(mContext).getColor(R.color.color_ffffff);
                    int nameTextColor = SkinManager.getInstance(mContext).getColor(R.color.color_f69d5a3);
                    int start = nickName.length();
                    int end = mContext.getString(R.string.author_self_title).length() + start;
                    spannableString.setSpan(new RadiusBackgroundSpan(nameTextColor, nameBgColor,
                                    Util.dpToPx(mContext, 2)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(Util.dpToPx(mContext, 12)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvNickName.setText(spannableString);
                } else {
                    tvNickName.setText(nickName);
                }

                // The nickname opens the same profile page and records the same statistics point
                // as the avatar.
                tvNickName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUserProfileInfo userProfileInfo = new AppUserProfileInfo(comment.getNickName(), comment.getAvatar(), 0);
                        AppUserInfo userInfo = new AppUserInfo(comment.getUserId(), userProfileInfo);
                        UserHomePageActivity.startWithUserInfo(mContext, userInfo);

                        MAStatistic.trackPoint("e1-9",mSourceId, comment.getUserId());

                    }
                });
                int masterLevel = comment.getMasterLevel();
                // Only levels 1 to 10 show an icon. The level is shifted down by one to index
                // MASTER_LEVEL_ICONS, so level 1 uses element 0.
                viewHolder.setVisible(R.id.iv_master, masterLevel >= 1 && masterLevel <= 10);
                if (masterLevel >= 1 && masterLevel <= 10) {
                    viewHolder.setImageDrawable(R.id.iv_master, SkinManager.getInstance(mContext).getDrawable2(AppConstants.MASTER_LEVEL_ICONS[masterLevel-1]));
                }

                viewHolder.setVisible(R.id.iv_vip, comment.isSeniorUser());

                //LV 等级标签显示
                viewHolder.setVisible(R.id.tv_level, comment.getUserLevel() > 0);
                // The label text is set even when the level is 0 and the label is hidden.
                viewHolder.setText(R.id.tv_level, "LV." + comment.getUserLevel());


                //Comment's priase panel
                View zanLayout = viewHolder.getView(R.id.article_comment_praise_panel); //赞按钮区域
                zanLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Does nothing if the comment is already praised, or if any row is in the
                        // middle of a praise animation.
                        if (!mPraising && !comment.isPraised()) {
                            mPraising = true;
                            Animation zanAnimation = AnimationUtils.loadAnimation(mContext, R.anim.comment_praise_show);
                            zanAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The model is updated only when the animation ends. Until
                                    // then the views show count+1 and the red icon, set below,
                                    // while comment still holds the old values.
                                    comment.setPraised(true);
                                    comment.setLikes(comment.getLikes() + 1);
                                    mPraising = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                            viewHolder.setImageDrawable(R.id.iv_praise, SkinManager.getInstance(mContext).getDrawable2(R.drawable.subscription_good_ic_red));
                            // The count shown is computed ahead of the model update in
                            // onAnimationEnd: a comment with 4 likes shows 5 at once.
                            viewHolder.setText(R.id.tv_praise_count, String.valueOf(comment.getLikes() + 1));
                            viewHolder.setVisible(R.id.tv_praise_count, true);
                            viewHolder.getView(R.id.iv_praise).startAnimation(zanAnimation);

                            // The request goes out when the animation starts, not after it ends,
                            // and no callback is passed.
                            SocialService.praiseComment(2, mSourceId, comment.getCommentId(), null);
                            MAStatistic.trackPoint("e1-7",mSourceId, comment.getUserId(), comment.getCommentId());
                        }
                    }
                });
                //praise counter
                viewHolder.setVisible(R.id.tv_praise_count, comment.getLikes() > 0);
                // These lines reset the praise count and icon from the model on every bind, which
                // overrides any optimistic values left on a recycled row.
                viewHolder.setText(R.id.tv_praise_count, String.valueOf(comment.getLikes()));
                //praise icon
                viewHolder.setImageDrawable(R.id.iv_praise, SkinManager.getInstance(mContext).getDrawable2(comment.isPraised() ? R.drawable.subscription_good_ic_red : R.drawable.subscription_good_ic));

                //Comment's content
                View v = viewHolder.getView(R.id.article_comment_content);
                //The expanded state is kept per item position
                if(v instanceof ExpandableTextView){
                    ((ExpandableTextView)v).setText(comment.getComment(),mExpandedStates, viewHolder.getItemPosition());
                }
                else{
                    ((TextView)v).setText(comment.getComment());
                }

                // The quoted-text block is shown only when there is selected text. When it is
                // hidden, the text views inside it are left unchanged.
                viewHolder.setVisible(R.id.layout_book_content_selected, !TextUtils.isEmpty(comment.getSelectText()));
                if (!TextUtils.isEmpty(comment.getSelectText())) {
                    //当selectText以comment_book_selected2开头时，就是一个高亮的书评；否则就是一个普通的阅读评论
                    if (comment.getSelectText().startsWith(mContext.getString(R.string.comment_book_selected2))) {
                        // Selected text that starts with the comment_book_selected2 string gets
                        // the extra label shown. The text then has five full-width ideographic
                        // spaces (U+3000) in front of it.
                        viewHolder.setVisible(R.id.tv_book_content_comment, true);
                        //原文从第六位之后开始取值
                        viewHolder.setText(R.id.tv_book_content_selected, "\u3000\u3000\u3000\u3000\u3000" + comment.getSelectText().substring(6));
                    } else {
                        // The label is hidden explicitly for plain selected text so that a
                        // recycled row does not keep it visible.
                        viewHolder.setVisible(R.id.tv_book_content_comment, false);
                        viewHolder.setText(R.id.tv_book_content_selected, comment.getSelectText());
                    }
                }

                //Comment's timestamp
                viewHolder.setText(R.id.tv_time, TimeUtil.formatTimeAgo(mContext, comment.getTime()));

                //Comment's panel onClick listener
                View view = viewHolder.getConvertView();
                // The comment is stored as the view tag so that the one shared listener can tell
                // which comment was tapped.
                view.setTag(comment);
                if (mItemClickListener != null) {
                    view.setOnClickListener(mItemClickListener);
                }

                if (mItemLongClickListener != null) {
                    view.setOnLongClickListener(mItemLongClickListener);
                }
            }
            break;
            // Builds a reply line from a skin-specific format string. When there is a recipient
            // the line is sender, recipient and text; otherwise it is sender and text. The self
            // tag is appended to whichever name applies.
            case 3: {
                String nickName = comment.getNickName();
                String toNickName = comment.getToNickName();

                // Records whether a tag was added to each name, so the spans are only styled where
                // a tag was actually inserted.
                boolean nickNameFlag = false, toNickNameFlag = false;
                if (comment.isSelf()) {
                    nickName = nickName + mContext.getString(R.string.author_self);
                    nickNameFlag = true;
                }

                View v = viewHolder.getView(R.id.sub_item_comment_content);
                //Set sub comment's content
                Spanned commentContent = null;
                if (TextUtils.isEmpty(toNickName)) {
                    int textResId = SkinManager.getInstance(mContext).isDefaultSkin()
                            ? R.string.comment_reply_tonickname
                            : R.string.comment_reply_tonickname_black;
                    commentContent = Html.fromHtml(mContext.getResources().getString(textResId,
                            htmlEncode(nickName), htmlEncode(comment.getComment())));
                } else {
                    // The recipient gets the self tag when the comment is flagged; this is
                    // separate from the isSelf check that tags the sender.
                    if (comment.isFlagged()) {
                        toNickName = toNickName + mContext.getString(R.string.author_self);
                        toNickNameFlag = true;
                    }

                    int textResId = SkinManager.getInstance(mContext).isDefaultSkin()
                            ? R.string.comment_reply_nickname
                            : R.string.comment_reply_nickname_black;
                    commentContent = Html.fromHtml(mContext.getResources().getString(textResId,
                            htmlEncode(nickName), htmlEncode(toNickName), htmlEncode(comment.getComment())));
                }
                // Styling of the tags is done on the decoded text, after the HTML has been parsed,
                // so the offsets below are character positions in that text.
                SpannableString spannableString = new SpannableString(commentContent);
                if (nickNameFlag || toNickNameFlag) {
                    int bgColor = SkinManager.getInstance(mContext).getColor(R.color.color_f5f5f5);
                    int textColor = SkinManager.getInstance(mContext).getColor(R.color.color_f69d5a3);

                    String fromNickName = comment.getNickName();
                    String toNick = comment.getToNickName();
                    int start, end;
                    if (nickNameFlag) {
                        // Uses the raw nickname length, so this offset assumes the rendered line
                        // starts with the sender's name.
                        start = fromNickName.length();
                        end = mContext.getString(R.string.author_self).length() + start;
                        // The background and text colours are passed to RadiusBackgroundSpan in
                        // the opposite order from the type-2 nickname tag.
                        spannableString.setSpan(new RadiusBackgroundSpan(bgColor, textColor,
                                        Util.dpToPx(mContext, 2)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new AbsoluteSizeSpan(Util.dpToPx(mContext, 12)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }

                    if (toNickNameFlag) {
                        // The tag starts right after the first occurrence of the recipient's name
                        // in the rendered text.
                        start = commentContent.toString().indexOf(toNick) + toNick.length();

                        // When both names are the same, the first match is the sender. Searching
                        // again from just past it finds the recipient: for "Bob" replying to
                        // "Bob", the first match ends at 3 and the second match is taken instead.
                        if (fromNickName.equals(toNick)) {
                            start = commentContent.toString().indexOf(toNick, start) + toNick.length();
                        }

                        end = mContext.getString(R.string.author_self).length() + start;
                        spannableString.setSpan(new RadiusBackgroundSpan(bgColor, textColor,
                                        Util.dpToPx(mContext, 2)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new AbsoluteSizeSpan(Util.dpToPx(mContext, 12)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                // The expanded state is looked up by item position in the same map used for type-2
                // rows.
                if(v instanceof ExpandableTextView){
                    ((ExpandableTextView)v).setText(spannableString,mExpandedStates, viewHolder.getItemPosition());
                }
                else{
                    ((TextView)v).setText(spannableString);
                }
                //内容区域的点击事件
                v.setTag(comment);
                // Only the content view is clickable here, not the whole row as with type-2 items.
                if (mItemClickListener != null) {
                    v.setOnClickListener(mItemClickListener);
                }

                if (mItemLongClickListener != null) {
                    v.setOnLongClickListener(mItemLongClickListener);
                }

            }
            break;
            case 4: {
                // The more row stays hidden unless there are replies left to show. It is hidden
                // first on every bind because recycled rows may still have it visible.
                final TextView tvMore = (TextView) viewHolder.getView(R.id.comment_sub_item_more_tv);
                viewHolder.setVisible(R.id.comment_sub_item_more_view, false);
                // The replies not yet shown are the reply count minus getPosition: with 8 replies
                // and a position of 3, the label reads 5.
                int toItem = comment.getReplyCount();
                int fromItem = comment.getPosition();
                int left = toItem - fromItem;
                if (left > 0) {
                    viewHolder.setVisible(R.id.comment_sub_item_more_view, true);
                    tvMore.setText(mContext.getString(R.string.comment_show_reply, left + ""));
                }
                //Click on the text view is handled by the more listener
                tvMore.setTag(comment);
                if (mMoreClickListener != null) {
                    tvMore.setOnClickListener(mMoreClickListener);
                }
            }
            break;
            // Type 5 blank rows, like any other type, need no data bound.
            default:
                break;
        }
    }

}
