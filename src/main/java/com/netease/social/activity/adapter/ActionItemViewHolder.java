/*
 * Builds and fills one row of a social activity feed: a target card for an article, a source or a
 * book, an optional update message, a strip of avatar icons for likes and reposts, and up to five
 * comments. getView must run before bindData; it inflates the row once, adds the three target
 * views and an unavailable label stacked in targetContainer, and calls showContentType to show one
 * of them. bindData then hands the target data to the matching sub-holder and fills the icon,
 * comment and update-message sections. Each comment view is tagged with an ActionCommentInfo so
 * the shared click and long-click listeners know which row, comment and target they act on.
 */
package com.netease.social.activity.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.TimeUtil;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.AppUserActionRemarkInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.social.data.ArticleInfo;
import com.netease.pris.social.data.BookInfo;
import com.netease.pris.social.data.SourceInfo;
import com.netease.pris.util.Util;
import com.netease.social.widget.MultiLineEllipsisTextView;
import com.netease.social.widget.RichTextView;

import java.util.Date;

public class ActionItemViewHolder {

	private Activity activity;
	private LayoutInflater inflater;
	// 根view
	private View rootView;
	// 动态关联的作品的的view
	public View targetLayout;
	/**
	 * Holds the article, book and source views plus unavailableText as stacked children;
	 * showContentType makes at most one of them visible.
	 */
	public FrameLayout targetContainer;
	// 转发、赞icon的容器
	public LinearLayout iconList;
	// 评论列表
	public LinearLayout commentList;
    public LinearLayout updateMessageLayout;
    public MultiLineEllipsisTextView updateMessageContent;
    public TextView updateMessageTime;
	
	/**
	 * Five fixed comment slots found in the inflated layout; bindComments fills them in order and
	 * hides the unused ones.
	 */
	public View commentView1;
	public View commentView2;
	public View commentView3;
	public View commentView4;
	public View commentView5;
	
	// 显示评论部分和转发、赞部分分割线
	public View middleDividerLine;
    public View updateDividerLine;
	// 显示更多评论
	public TextView seeMoreComment;
	
	/**
	 * Created in code rather than in the layout, and shown by showContentType only for type codes
	 * other than 0, 1 and 2.
	 */
	public TextView unavailableText;
	
	// 三种类型作品的view controller
	public ActionArticleViewHolder articleHolder;
	public ActionSourceViewHolder sourceHolder;
	public ActionBookViewHolder bookHolder;
	
	private final int layoutId = R.layout.social_action_item;
	// 转发、赞icon最多的数字
	private final int maxIconCount = 7;
	
	// 转发、赞icon容器中显示的转发、赞icon数量
	private int iconCount;
	// 当前的类型
	private int currentType = -1;
	// 转发、赞icon宽度
	private int iconWidth;
	// 转发、赞icon高度
	private int iconHeight;
	// 是否暗化
	public boolean iconDimmed;
	
	/**
	 * Pixel width used by measureTextWidth as the wrap limit and by adjustCommentTime as the space
	 * a comment line may take.
	 */
	private int contentMaxWidth;
	// 评论时间与文字的间距
	private int timeMargin;
	
	/**
	 * When true, bindRemarks picks the black praise and retweet drawables.
	 */
	private boolean nightMode;
	
	// 所在列表的位置
	private int position = -1;
	// 动态列表项的关联数据
	private AppActionInfo actionInfo;
	// 长按操作监听器
	private View.OnLongClickListener itemLongClickListener;
	private View.OnLongClickListener commentLongClickListener;
	// 评论点击事件监听器
	private RichTextView.RichTextClickListener commentNameClickListener;
	private RichTextView.RichTextClickListener commentContentClickListener;
	// 转发、赞icon点击事件监听器
	private View.OnClickListener iconClickListener;
	
	/**
	 * 构造函数
	 * 
	 * @param activity 所处的Activity
	 */
	public ActionItemViewHolder(Activity activity) {
		// All sizes are computed once here from the display width, so a holder is not recomputed
		// if the window width changes later.
		this.activity = activity;
		this.iconWidth = activity.getResources().getDimensionPixelSize(R.dimen.social_image_action_icon_width);
		this.iconHeight = activity.getResources().getDimensionPixelSize(R.dimen.social_image_action_icon_height);
		
		int displayWidth = this.activity.getWindowManager().getDefaultDisplay().getWidth();	
		// Icons that fit between two 14dp margins. For example, a 1080 px wide display at density
		// 3 gives (1080 - 84) / 120 = 8 with a 120 px icon, which the next line caps to 7.
		this.iconCount = (displayWidth - Util.dpToPx(this.activity, 14.0f) * 2) / this.iconWidth;
		this.iconCount = Math.min(maxIconCount, this.iconCount);
		
		inflater = LayoutInflater.from(activity);
		
		articleHolder = new ActionArticleViewHolder(this.activity);
		bookHolder = new ActionBookViewHolder(this.activity);
		sourceHolder = new ActionSourceViewHolder(this.activity);
		
		// Display width minus two 27dp margins and 2 more pixels; at 1080 px and density 3 this is
		// 1080 - 162 - 2 = 916.
		this.contentMaxWidth = displayWidth - 2 * Util.dpToPx(this.activity, 27.0f) - 2;
		this.timeMargin = Util.dpToPx(this.activity, 15.0f);
		
		// The result of isDefaultSkin is stored as nightMode; only the icon drawables in
		// bindRemarks depend on it.
		this.nightMode = PRISActivitySetting.isDefaultSkin(activity);
	}
	
	/**
	 * 设置List项的长按监听器
	 */
	public void setItemLongClickListener(View.OnLongClickListener itemLongClickListener) {
		this.itemLongClickListener = itemLongClickListener;
	}
	
	/**
	 * 设置评论的的长按监听器
	 */
	public void setCommentLongClickListener(View.OnLongClickListener commentLongClickListener) {
		this.commentLongClickListener = commentLongClickListener;
	}
	
	/**
	 * 设置评论里的用户名区域点击监听器
	 */
	public void setCommentNameClickListener(RichTextView.RichTextClickListener commentNameClickListener) {
		this.commentNameClickListener = commentNameClickListener;
	}
	
	/**
	 * 设置评论里的内容区域点击监听器
	 */
	public void setCommentContentClickListener(RichTextView.RichTextClickListener commentContentClickListener) {
		this.commentContentClickListener = commentContentClickListener;
	}
	
	/**
	 * 设置转发、赞icon的点击监听器
	 */
	public void setIconClickListener(View.OnClickListener iconClickListener) {
		this.iconClickListener = iconClickListener;
	}
	
	/**
	 * Stored as actionPosition in every ActionCommentInfo built by bindComment, so it must be set
	 * before bindData for comment listeners to get the current row.
	 */
	public void setPosition(int position) {
		this.position = position;
	}
	
	/**
	 * 生成List项的View
	 * 
	 * @param type 当前item的类型
	 */
	public View getView(int type, ViewGroup viewGroup) {
		// The whole view tree is built only on the first call; later calls reuse it and only
		// switch the visible target type.
		if (rootView == null) {
			
			rootView = inflater.inflate(layoutId, viewGroup, false);
			targetLayout = rootView.findViewById(R.id.action_target_layout);	
			targetContainer = (FrameLayout) rootView.findViewById(R.id.action_target_container);
			
			// 包含不同类型的view并隐藏
			View articleView = articleHolder.inflateView();
			// Start hidden; showContentType chooses which one to show. If the first call passes
			// -1, it matches the initial currentType and returns early, so all three stay
			// invisible.
			articleView.setVisibility(View.INVISIBLE);
			targetContainer.addView(articleView);
			
			View bookView = bookHolder.inflateView();
			bookView.setVisibility(View.INVISIBLE);
			targetContainer.addView(bookView);
			
			View sourceView = sourceHolder.getView();
			sourceView.setVisibility(View.INVISIBLE);
			targetContainer.addView(sourceView);
			
			unavailableText = new TextView(activity);
			unavailableText.setGravity(Gravity.CENTER);
			unavailableText.setText(R.string.action_template_unavaible);
			targetContainer.addView(unavailableText);
			unavailableText.setVisibility(View.GONE);
			
			iconList = (LinearLayout) rootView.findViewById(R.id.action_icon_list);
			
			// 添加转发、赞icon的imageView
			LinearLayout.LayoutParams iconItemLayout = new LinearLayout.LayoutParams(iconWidth, iconHeight);
			// Creates exactly iconCount icon views, all hidden; bindRemarks relies on iconList
			// having at least that many children.
			for (int i = 0; i < iconCount; i++) {
				View icon = createIconView();
				icon.setVisibility(View.GONE);
				iconList.addView(icon, iconItemLayout);
			}
			
			commentList = (LinearLayout) rootView.findViewById(R.id.action_comment_list);
			commentView1 = commentList.findViewById(R.id.comment1);
			commentView2 = commentList.findViewById(R.id.comment2);
			commentView3 = commentList.findViewById(R.id.comment3);
			commentView4 = commentList.findViewById(R.id.comment4);
			commentView5 = commentList.findViewById(R.id.comment5);
			
			middleDividerLine = rootView.findViewById(R.id.divider_line_middle);
			seeMoreComment = (TextView) rootView.findViewById(R.id.see_more_comment);
            updateMessageLayout = (LinearLayout) rootView.findViewById(R.id.update_message_layout);
            updateMessageContent = (MultiLineEllipsisTextView) updateMessageLayout.findViewById(R.id.update_message_content);
            // The update message is cut to two lines.
            updateMessageContent.setMaxLines(2);
            updateMessageTime = (TextView) updateMessageLayout.findViewById(R.id.update_message_time);
            updateDividerLine = rootView.findViewById(R.id.divider_line_update_message);
		}
		
		// Run on every call, not only on first inflation, so a reused row switches to the type it
		// is now given.
		showContentType(type);
		// Lets the adapter get this holder back from a recycled convertView.
		rootView.setTag(this);
		return rootView;
	}
	
	/**
	 * 绑定数据
	 * 
	 * @param position item在list中的位置
	 * @param actionInfo 动态列表项的关联数据
	 * @param seeMoreCommentClickListener 作品区域及查看更多评论的点击监听器
	 */
	public void bindData(int position, AppActionInfo actionInfo, final View.OnClickListener seeMoreCommentClickListener) {
		
		// Does nothing before getView has built the views, or when the action type is not valid;
		// in that case the row keeps the data from its last bind.
		if (actionInfo == null || rootView == null || !actionInfo.isValidType()) {
				return;
		}
		this.actionInfo = actionInfo;

		// The codes 0, 1 and 2 match those in showContentType and bindComment: article, source,
		// book.
		switch (actionInfo.getActionType()) {
			case 0:
				// 绑定文章
				articleHolder.bindArticle(actionInfo.getArticleInfo(), actionInfo);
				break;
			case 1:
				// 绑定期刊
				sourceHolder.bind(actionInfo.getSourceInfo(), actionInfo);
				break;
			case 2:
				// 绑定书籍
				bookHolder.bindBook(actionInfo.getBookInfo(), actionInfo);
				break;
			default:
				break;
		}

		// The divider and the message layout are shown or hidden together, so a row reused from
		// one with a message does not keep it.
		String message = actionInfo.getUpdateMessage();
		if (!TextUtils.isEmpty(message)) {
		    updateDividerLine.setVisibility(View.VISIBLE);
            updateMessageLayout.setVisibility(View.VISIBLE);
		    updateMessageContent.setText(message);
		    updateMessageTime.setText(TimeUtil.formatRelativeDate(activity, new Date(actionInfo.getUpdateTime())));
		} else {
		    updateDividerLine.setVisibility(View.GONE);
            updateMessageLayout.setVisibility(View.GONE);
		}
		
		// The same listener serves the target card and the see-more-comments link; the card is
		// tagged with the AppActionInfo and the link with the next cursor, so the listener can
		// tell them apart by tag type.
		targetLayout.setTag(actionInfo);
		targetLayout.setOnClickListener(seeMoreCommentClickListener);
		targetLayout.setOnLongClickListener(itemLongClickListener);
		
		AppUserActionRemarkInfo[] remarks = actionInfo.getUserActionRemarks();
		// A null array and an empty array are both treated as no remarks.
		boolean hasRemarks = remarks != null && remarks.length > 0;
		if (hasRemarks) {
			iconList.setVisibility(View.VISIBLE);
			bindRemarks(remarks);
		} else {
			iconList.setVisibility(View.GONE);
		}
		
		AppUserCommentInfo[] comments = actionInfo.getCommentList();
		boolean hasComments = comments != null && comments.length > 0;
		if (hasComments) {
			commentList.setVisibility(View.VISIBLE);
			bindComments(comments, position, seeMoreCommentClickListener);
		} else {
			commentList.setVisibility(View.GONE);
		}
		
		// The middle divider separates icons from comments, so it only appears when both sections
		// are shown.
		if (hasRemarks && hasComments) {
			middleDividerLine.setVisibility(View.VISIBLE);
		} else {
			middleDividerLine.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 根据type选择rootView里显示的view
	 * 
	 * @param type item的类型
	 */
	public void showContentType(int type) {
		// 避免重复执行
		if (type == currentType || targetContainer == null) {
			return;
		}
		
		// Only reached when the type changes; a repeated call with the same type keeps the current
		// tag.
		targetContainer.setTag(actionInfo);
		currentType = type;
		switch (type) {
			case 0:
				articleHolder.inflateView().setVisibility(View.VISIBLE);
				bookHolder.inflateView().setVisibility(View.GONE);
				sourceHolder.getView().setVisibility(View.GONE);
				unavailableText.setVisibility(View.GONE);
				break;
			case 2:
				articleHolder.inflateView().setVisibility(View.GONE);
				bookHolder.inflateView().setVisibility(View.VISIBLE);
				sourceHolder.getView().setVisibility(View.GONE);
				unavailableText.setVisibility(View.GONE);
				break;
			case 1:
				articleHolder.inflateView().setVisibility(View.GONE);
				bookHolder.inflateView().setVisibility(View.GONE);
				sourceHolder.getView().setVisibility(View.VISIBLE);
				unavailableText.setVisibility(View.GONE);
				break;
			default:
				// Reset to -1 so a later call with any valid type, or another unknown one, runs
				// again rather than being skipped.
				currentType = -1;
				unavailableText.setVisibility(View.VISIBLE);
				articleHolder.inflateView().setVisibility(View.GONE);
				bookHolder.inflateView().setVisibility(View.GONE);
				sourceHolder.getView().setVisibility(View.GONE);
				break;
		}
	}
	
	/**
	 * 绑定转发、赞列表
	 */
	private void bindRemarks(AppUserActionRemarkInfo[] remarks) {
		if (remarks == null) {
			return;
		}
		
		// Shows at most iconCount remarks. For example, with iconCount 7, ten remarks show the
		// first seven, and three remarks show three icons and leave four invisible.
		int size = remarks.length < iconCount ? remarks.length : iconCount;
		// Every icon slot is visited so slots left over from a longer earlier list are hidden on
		// rebind.
		for (int i = 0; i < iconCount; ++i) {
			View iconView = iconList.getChildAt(i);
			if (i < size) {
				IconImageViewHolder holder = (IconImageViewHolder) iconView.getTag(R.id.tag_icon_view_holder);
				
				AppUserActionRemarkInfo remarkInfo = remarks[i];
				iconView.setVisibility(View.VISIBLE);
				
				int type = remarkInfo.getType();
				// Each icon's dimmed state is refreshed from iconDimmed on every bind.
				holder.checked = iconDimmed;
				// A remark whose type is neither 0 nor 1 still makes its slot visible, but keeps
				// the image, tag and listener from that slot's last bind.
				switch (type) {
					case 0:
						// 赞
						int icon = nightMode ? R.drawable.social_action_icon_praise_black : R.drawable.social_action_icon_praise;
						bindIcon(holder, remarkInfo.getAvatarUrl(), icon);
						iconView.setTag(remarkInfo);
						iconView.setOnClickListener(iconClickListener);
						break;
					case 1:
						// 转发
						icon = nightMode ? R.drawable.social_action_icon_retweet_black : R.drawable.social_action_icon_retweet;
						bindIcon(holder, remarkInfo.getAvatarUrl(), icon);
						iconView.setTag(remarkInfo);
						iconView.setOnClickListener(iconClickListener);
						break;
				}
			} else {
				// INVISIBLE rather than GONE, so the unused slots keep their space in the row.
				iconView.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	/**
	 * 绑定评论列表
	 * 
	 * @param comments 评论列表
	 * @param position item在list中的位置
	 * @param seeMoreCommentClickListener 查看更多评论
	 */
	private void bindComments(AppUserCommentInfo[] comments, int position, final View.OnClickListener seeMoreCommentClickListener) {
		if (comments == null) {
			return;
		}

		// Slot count is the array length capped at five; the last filled slot gets false as
		// showDivider, the ones above it true.
		switch (comments.length) {
		case 1:
			commentView1.setVisibility(View.VISIBLE);
			bindComment(commentView1, comments[0], false, position);
			commentView2.setVisibility(View.GONE);
			commentView3.setVisibility(View.GONE);
			commentView4.setVisibility(View.GONE);
			commentView5.setVisibility(View.GONE);
			seeMoreComment.setVisibility(View.GONE);
			break;
		case 2:
			commentView1.setVisibility(View.VISIBLE);
			bindComment(commentView1, comments[0], true, position);
			commentView2.setVisibility(View.VISIBLE);
			bindComment(commentView2, comments[1], false, position);
			commentView3.setVisibility(View.GONE);
			commentView4.setVisibility(View.GONE);
			commentView5.setVisibility(View.GONE);
			seeMoreComment.setVisibility(View.GONE);
			break;
		case 3:
			commentView1.setVisibility(View.VISIBLE);
			bindComment(commentView1, comments[0], true, position);
			commentView2.setVisibility(View.VISIBLE);
			bindComment(commentView2, comments[1], true, position);
			commentView3.setVisibility(View.VISIBLE);
			bindComment(commentView3, comments[2], false, position);
			commentView4.setVisibility(View.GONE);
			commentView5.setVisibility(View.GONE);
			seeMoreComment.setVisibility(View.GONE);
			break;
		case 4:
			commentView1.setVisibility(View.VISIBLE);
			bindComment(commentView1, comments[0], true, position);
			commentView2.setVisibility(View.VISIBLE);
			bindComment(commentView2, comments[1], true, position);
			commentView3.setVisibility(View.VISIBLE);
			bindComment(commentView3, comments[2], true, position);
			commentView4.setVisibility(View.VISIBLE);
			bindComment(commentView4, comments[3], false, position);
			commentView5.setVisibility(View.GONE);
			seeMoreComment.setVisibility(View.GONE);
			break;
		case 5:
			commentView1.setVisibility(View.VISIBLE);
			bindComment(commentView1, comments[0], true, position);
			commentView2.setVisibility(View.VISIBLE);
			bindComment(commentView2, comments[1], true, position);
			commentView3.setVisibility(View.VISIBLE);
			bindComment(commentView3, comments[2], true, position);
			commentView4.setVisibility(View.VISIBLE);
			bindComment(commentView4, comments[3], true, position);
			commentView5.setVisibility(View.VISIBLE);
			bindComment(commentView5, comments[4], false, position);
			seeMoreComment.setVisibility(View.GONE);
			break;
		// Six or more comments: the first five are shown and the see-more link appears. An empty
		// array would also land here, but bindData only calls this with at least one comment.
		default:
			commentView1.setVisibility(View.VISIBLE);
			bindComment(commentView1, comments[0], true, position);
			commentView2.setVisibility(View.VISIBLE);
			bindComment(commentView2, comments[1], true, position);
			commentView3.setVisibility(View.VISIBLE);
			bindComment(commentView3, comments[2], true, position);
			commentView4.setVisibility(View.VISIBLE);
			bindComment(commentView4, comments[3], true, position);
			commentView5.setVisibility(View.VISIBLE);
			bindComment(commentView5, comments[4], true, position);
			seeMoreComment.setVisibility(View.VISIBLE);
			seeMoreComment.setOnClickListener(seeMoreCommentClickListener);
			// The cursor tag lets the see-more listener load the comments after the five shown.
			seeMoreComment.setTag(actionInfo.getNextCursor());
			break;
		}
	}
	
	/**
	 * 单条评论的绑定数据
	 * 
	 * @param view 包含评论view的父view
	 * @param commentInfo 评论数据
	 * @param showDivider 是否显示底部的分割线
	 * @param position item在list中的位置
	 */
	private void bindComment(View view, AppUserCommentInfo commentInfo, boolean showDivider, int position) {
		
		// A null entry leaves that slot's old text and tag in place, though its visibility has
		// already been set by bindComments.
		if (commentInfo == null) {
			return;
		}

		TextView timeTextView = (TextView) view.findViewById(R.id.comment_time);
		timeTextView.setText(TimeUtil.formatRelativeDate(activity, new Date(commentInfo.getTime())));
		
		RichTextView commentRichTextView = (RichTextView) view.findViewById(R.id.comment_content);
		AppUserCommentInfo oriCommentInfo = commentInfo.getOriCommentInfo();
		// A comment with an original comment is shown as a reply naming both users; otherwise as
		// name plus comment.
		if (oriCommentInfo != null) {
			commentRichTextView.setReplyComment(
					commentInfo.getDisplayName(), 
					commentInfo.getUserId(), 
					commentInfo.getAvatarUrl(), 
					oriCommentInfo.getDisplayName(), 
					oriCommentInfo.getUserId(),
					oriCommentInfo.getAvatarUrl(),
					commentInfo.getComment(), 
					false
			);
		} else {
			commentRichTextView.setNameAndComment(
					commentInfo.getDisplayName(), 
					commentInfo.getUserId(), 
					commentInfo.getAvatarUrl(), 
					commentInfo.getComment()
			);
		}
		// Must run after the text is set, since it measures the content view's current text.
		adjustCommentTime(commentRichTextView, timeTextView);
		
		// A new object per bind, so a listener never sees data from a previous bind of the same
		// view.
		ActionCommentInfo actionCommentInfo = new ActionCommentInfo();
		actionCommentInfo.commentId = commentInfo.getCommentId();
		actionCommentInfo.type = actionInfo.getActionType();
		actionCommentInfo.commentInfo = commentInfo;
		// actionPosition comes from setPosition, while commentPosition is the position argument
		// passed through from bindData.
		actionCommentInfo.actionPosition = this.position;
		actionCommentInfo.commentPosition = position;
		// Articles and sources give getItemId, books give getId; any other type leaves targetId
		// null.
		switch (actionCommentInfo.type) {
			case 0:	
				ArticleInfo articleInfo = actionInfo.getArticleInfo();
				if (articleInfo != null) {
					actionCommentInfo.targetId = articleInfo.getItemId();
				}
				break;
			case 1:
				SourceInfo sourceInfo = actionInfo.getSourceInfo();
				if (sourceInfo != null) {
					actionCommentInfo.targetId = sourceInfo.getItemId();
				}
				break; 
			case 2:
				BookInfo bookInfo = actionInfo.getBookInfo();
				if (bookInfo != null) {
					actionCommentInfo.targetId = bookInfo.getId();
				}
				break;
		}
		
		// The listeners read this tag to find the comment, its target and the row positions.
		commentRichTextView.setTag(actionCommentInfo);

		// Listeners are only set when configured, so a null one never replaces one already on the
		// view.
		if (commentNameClickListener != null) {
			commentRichTextView.setCommentNameClick(commentNameClickListener);
		}
		
		if (commentContentClickListener != null) {
			commentRichTextView.setCommentContentClick(commentContentClickListener);
		}
		
		if (commentLongClickListener != null) {
			commentRichTextView.setOnLongClickListener(commentLongClickListener);
		}
	}
	
	/**
	 * 调整评论的时间位置
	 * 如果评论所占区域右时间摆放位置剩余空间不足以摆放时间，则将时间移到右下方
	 * 
	 * @param contentView 显示评论的view
	 * @param timeView 显示评论时间的view
	 */
	private void adjustCommentTime(TextView contentView, TextView timeView) {
		// Chooses between putting the time on the last line of the comment or on a line below it,
		// by comparing the time's width with the space left on that last line.
		Paint paint = timeView.getPaint();
		String text = timeView.getText().toString();
		
		float timeWidth = paint.measureText(text);
		
		float width = measureTextWidth(contentView);
		// For example, with contentMaxWidth 916, a last line of 700 px and a 45 px margin, 171 px
		// remain; a 120 px time fits and is aligned to the bottom of the comment, but a last line
		// of 800 px leaves 71 px and the time moves below.
		float remainWidth = contentMaxWidth - width - timeMargin;
		
		RelativeLayout.LayoutParams timeLayoutParams = (RelativeLayout.LayoutParams) timeView.getLayoutParams();
		if (remainWidth < timeWidth) {
			// Layout params are reused across binds, so the opposite rule is cleared with 0 before
			// setting the new one; otherwise both rules could stay active.
			timeLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
			timeLayoutParams.addRule(RelativeLayout.BELOW, R.id.comment_content);
		} else {
			timeLayoutParams.addRule(RelativeLayout.BELOW, 0);
			timeLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.comment_content);
		}
		
	}
	
	/**
	 * 测量text最后一行的宽度
	 * 
	 * @param view 显示text的view
	 */
	private float measureTextWidth(TextView view) {
		// Estimates the last line's width by adding character widths and starting a new line
		// whenever the sum would pass contentMaxWidth; it wraps at any character, not at word
		// boundaries. Empty text gives 0.
		Paint paint = view.getPaint();
		String text = view.getText().toString();
		
		float textWidth = 0;
		int length = text.length();
		for (int i = 0; i < length; i++) {
			float width = paint.measureText(String.valueOf(text.charAt(i)));
			// For example, with 40 px characters and a limit of 100: 40, then 80, then 120 is over
			// the limit so the line restarts at 40, which is what three characters return.
			if (textWidth + width > contentMaxWidth) {
				// 超出一行，从新的一行开始计算
				textWidth = width;
			} else {
				textWidth += width;
			}
		}
		return textWidth;
	}
	
	/**
	 * 绑定转发、赞icon到view上
	 * 
	 * @param holder icon的holder
	 * @param url 头像地址
	 * @param iconResId icon资源id
	 */
	private void bindIcon(IconImageViewHolder holder, String url, int iconResId) {
		// Sets the small type badge, then loads the avatar from url with the no-avatar
		// placeholder.
		holder.setIconResource(iconResId);
		holder.setImageWithPlaceholder(url, R.drawable.no_avatar);
	}
	
	/**
	 * 创建icon的view
	 */
	private View createIconView() {
		// The view carries its IconImageViewHolder, which bindRemarks reads back with
		// tag_icon_view_holder.
		IconImageViewHolder holder = new IconImageViewHolder(activity);
		return holder.createView();
	}

	/**
	 * Tag attached to each comment's RichTextView; the comment listeners read it to find the
	 * comment, the target type and id, and the row and comment positions.
	 */
	public class ActionCommentInfo {
		// 作品类型
		public int type;
		// 回复的commentid
		public String commentId;
		// 作品id
		public String targetId;
		// 回复的评论信息
		public AppUserCommentInfo commentInfo;
		// 此条动态列表项位置
		public int actionPosition;
		// 评论位置
		public int commentPosition;
	}
}
