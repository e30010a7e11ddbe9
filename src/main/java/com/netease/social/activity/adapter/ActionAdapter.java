/*
 * Base list adapter that holds one AppUserActionInfo and edits its action list in place. It can
 * append pages, replace an action by id, prepend comments, and delete comments or remarks,
 * dropping an action once it has neither left. Each of these methods calls notifyDataSetChanged
 * after a change so the list redraws. Subclasses supply the remaining BaseAdapter methods, and the
 * protected bindItemView builds a row: it reuses or creates an ActionItemViewHolder, pushes in the
 * stored listeners and flag, and binds a click handler that opens the subscription page. The list
 * methods read userActionInfo without a null check, so setUserActionInfo must run first.
 */
package com.netease.social.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.R;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.AppUserActionInfo;
import com.netease.pris.social.data.AppUserActionRemarkInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.font.PrisFontManager;
import com.netease.pris.util.font.PrisFonts;
import com.netease.social.widget.RichTextView;

import java.util.List;

/**
 * 用户动态适配器基类
 */
public abstract class ActionAdapter extends BaseAdapter {

	protected Context context;
	protected AppUserActionInfo userActionInfo;
	/**
	 * Set by a row's click handler to the action that was tapped; getSelectedAction reads it and
	 * clearSelectedAction resets it to null.
	 */
	protected AppActionInfo selectedAction;
	/**
	 * Compared with 2 on each row click; only that value fires the extra tracking point.
	 */
	protected int sourceType;
	protected boolean statisticEnabled;

	/**
	 * Copied into each row's checked and dimmed flags on every bind; false unless changed.
	 */
	protected boolean useBackground = false;
	/**
	 * The listener names do not map one-to-one in bindItemView. richTextLongClickListener becomes
	 * the holder's item long click, itemLongClickListener the comment long click,
	 * itemClickListener the icon click, and the two rich text click listeners the comment name and
	 * comment content clicks.
	 */
	protected RichTextView.RichTextClickListener richTextClickListener;
	protected RichTextView.RichTextClickListener richTextAltClickListener;
	protected View.OnClickListener itemClickListener;
	protected View.OnLongClickListener itemLongClickListener;
	protected View.OnLongClickListener richTextLongClickListener;

	public ActionAdapter(Context context, int sourceType) {
		this.context = context;
		this.sourceType = sourceType;
	}

	/**
	 * Replaces the whole data set; later add and remove calls work on this object's action list.
	 */
	public void setUserActionInfo(AppUserActionInfo userActionInfo) {
		this.userActionInfo = userActionInfo;
		notifyDataSetChanged();
	}

	/**
	 * Appends a page of actions. When the current list is null, the passed list is handed to
	 * setActionList instead of being added to an existing list.
	 */
	public void addActions(List<AppActionInfo> actions) {
		List<AppActionInfo> usActions = userActionInfo.getActionList();
		if (usActions == null) {
			userActionInfo.setActionList(actions);
		}
		else {
			usActions.addAll(actions);
		}
		notifyDataSetChanged();
	}

	public AppActionInfo getSelectedAction() {
		return selectedAction;
	}

	public void clearSelectedAction() {
		selectedAction = null;
	}

	/**
	 * Replaces the first action whose id equals the given one and refreshes. It does nothing when
	 * the id is null, the list is null or empty, or no id matches.
	 */
	public void updateAction(AppActionInfo actionInfo) {
		if (actionInfo == null || actionInfo.getActionId() == null) {
			return;
		}
		List<AppActionInfo> actions = userActionInfo.getActionList();
		if (actions == null || actions.size() <= 0) {
			return;
		}
		int size = actions.size();
		String actionId = actionInfo.getActionId();
		for (int i = 0; i < size; i++) {
			if (actions.get(i).getActionId().equals(actionId)) {
				actions.set(i, actionInfo);
				notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * Prepends the comment so it shows first. Arrays cannot grow, so a new array one slot longer
	 * is built: existing [a, b] plus c becomes [c, a, b]. A null comment, a null list or an
	 * out-of-range position is ignored.
	 */
	public void addComment(int groupPos, AppUserCommentInfo comment) {
		List<AppActionInfo> userActions = userActionInfo.getActionList();
		if (null == comment || null == userActions || groupPos < 0 || groupPos >= userActions.size()) {
			return;
		}
		AppActionInfo ai = userActions.get(groupPos);
		if (null == ai) {
			return;
		}
		AppUserCommentInfo[] comments = ai.getCommentList();
		AppUserCommentInfo[] newComments;
		if (null == comments) {
			newComments = new AppUserCommentInfo[1];
		}
		else {
			newComments = new AppUserCommentInfo[comments.length + 1];
		}
		newComments[0] = comment;
		if (null != comments) {
			System.arraycopy(comments, 0, newComments, 1, comments.length);
		}
		ai.setCommentList(newComments);
		notifyDataSetChanged();
	}

	/**
	 * Removes and returns the first action whose title equals id, ignoring case; returns null when
	 * none matches. The match uses getTitle, not getActionId.
	 */
	public AppActionInfo removeActionById(String id) {
		AppActionInfo action = null;
		List<AppActionInfo> actions = userActionInfo.getActionList();
		for (int i = 0; i < actions.size(); i++) {
			action = actions.get(i);
			if (null != action && action.getTitle().equalsIgnoreCase(id)) {
				actions.remove(i);
				notifyDataSetChanged();
				return action;
			}
		}
		return null;
	}

	/**
	 * Only the first action with the given type and a title equal to actionId is searched. Whether
	 * or not the comment is found there, the scan ends by return or break, so later actions with
	 * the same key are never examined.
	 */
	public AppActionInfo removeComment(String actionId, int actionType, String commentId) {
		AppActionInfo action = null;
		List<AppActionInfo> actions = userActionInfo.getActionList();
		for (AppActionInfo ai : actions) {
			if (actionType != ai.getActionType()) {
				continue;
			}
			if (!actionId.equals(ai.getTitle())) {
				continue;
			}
			AppUserCommentInfo[] comments = ai.getCommentList();
			if (null == comments || comments.length <= 0) {
				break;
			}
			// Copies the entries before i, then the entries after i shifted left by one. For
			// example, with length 4 and i 1, it copies index 0, then copies 2 entries from index
			// 2 into index 1. The second copy is skipped when i is the last index.
			int commment_length = comments.length;
			for (int i = 0; i < commment_length; i++) {
				if (commentId.equals(comments[i].getActionId())) {
					AppUserCommentInfo[] newComments = new AppUserCommentInfo[commment_length - 1];
					System.arraycopy(comments, 0, newComments, 0, i);
					if (i != commment_length - 1) {
						System.arraycopy(comments, i + 1, newComments, i, commment_length - 1 - i);
					}
					ai.setCommentList(newComments);
					action = ai;
					// An action left with no comments and no remarks is removed from the list, and
					// the method then returns null. A null result therefore means either nothing
					// matched or the whole action was dropped.
					if (!hasCommentsOrRemarks(ai)) {
						removeActionInfo(ai);
						action = null;
					}
					notifyDataSetChanged();
					return action;
				}
			}
			break;
		}
		return action;
	}

	/**
	 * Uses the same single-action search as removeComment. The remark removed is the first one
	 * whose secret type and content both match, followed by the same array rebuild and
	 * empty-action removal.
	 */
	public AppActionInfo removeRemark(String actionId, int actionType, String content, int secretType) {
		AppActionInfo action = null;
		List<AppActionInfo> actions = userActionInfo.getActionList();
		for (AppActionInfo ai : actions) {
			if (actionType != ai.getActionType()) {
				continue;
			}
			if (!actionId.equals(ai.getTitle())) {
				continue;
			}
			AppUserActionRemarkInfo[] remarks = ai.getUserActionRemarks();
			if (null == remarks || remarks.length <= 0) {
				break;
			}
			int remark_length = remarks.length;
			for (int i = 0; i < remark_length; i++) {
				if (remarks[i].getSecretType() == secretType && remarks[i].getContent().equals(content)) {
					AppUserActionRemarkInfo[] newRemarks = new AppUserActionRemarkInfo[remark_length - 1];
					System.arraycopy(remarks, 0, newRemarks, 0, i);
					if (i != remark_length - 1) {
						System.arraycopy(remarks, i + 1, newRemarks, i, remark_length - 1 - i);
					}
					ai.setUserActionRemarks(newRemarks);
					action = ai;
					if (!hasCommentsOrRemarks(ai)) {
						removeActionInfo(ai);
						action = null;
					}
					notifyDataSetChanged();
					return action;
				}
			}
			break;
		}
		return action;
	}

	/**
	 * True when the action has at least one comment or one remark; null arrays count as empty, and
	 * a null action gives false.
	 */
	private boolean hasCommentsOrRemarks(AppActionInfo ai) {
		boolean ret = false;
		if (null != ai) {
			AppUserCommentInfo[] comments = ai.getCommentList();
			AppUserActionRemarkInfo[] remarks = ai.getUserActionRemarks();
			ret = (null != comments && comments.length > 0) || (null != remarks && remarks.length > 0);
		}
		return ret;
	}

	/**
	 * List.remove(Object) drops the first element equal to aai, which is the action the caller has
	 * just matched.
	 */
	private void removeActionInfo(AppActionInfo aai) {
		List<AppActionInfo> actions = userActionInfo.getActionList();
		actions.remove(aai);
	}

	public void setRichTextClickListener(RichTextView.RichTextClickListener listener) {
		richTextClickListener = listener;
	}

	public void setRichTextAltClickListener(RichTextView.RichTextClickListener listener) {
		richTextAltClickListener = listener;
	}

	public void setItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}

	public void setItemLongClickListener(View.OnLongClickListener listener) {
		itemLongClickListener = listener;
	}

	public void setRichTextLongClickListener(View.OnLongClickListener listener) {
		richTextLongClickListener = listener;
	}

	/**
	 * Builds or recycles the row for the action at groupPosition. A convertView is reused only
	 * when its tag is an ActionItemViewHolder; otherwise a new holder inflates a fresh view.
	 * context is cast to Activity, so the adapter must be built with an Activity.
	 */
	protected View bindItemView(int groupPosition, int viewType, View convertView, ViewGroup parent) {
		final AppActionInfo actionInfo = userActionInfo.getActionList().get(groupPosition);
		ActionItemViewHolder holder = null;
		if (null == convertView) {
			holder = new ActionItemViewHolder((Activity) context);
			convertView = holder.getView(actionInfo.getActionType(), parent);
		}
		else {
			// Only recycled views get the manager's current typeface re-applied here; freshly
			// inflated views skip this step.
			PrisFonts.applyTypeface(convertView, PrisFontManager.getInstance().getTypeface());
			Object tag = convertView.getTag();
			if (tag instanceof ActionItemViewHolder) {
				holder = (ActionItemViewHolder) tag;
				holder.showContentType(actionInfo.getActionType());
			}
			else {
				holder = new ActionItemViewHolder((Activity) context);
				convertView = holder.getView(actionInfo.getActionType(), parent);
			}
		}
		
		// These flags are set on every bind, for new and recycled rows alike, so a reused row
		// never keeps a value from an earlier adapter state.
		holder.articleHolder.checked = useBackground;
		holder.bookHolder.checked = useBackground;
		holder.sourceHolder.dimmed = useBackground;
		holder.iconDimmed = useBackground;

		// Each listener is set only when non-null; a null field leaves whatever the holder already
		// had.
		if (richTextLongClickListener != null) {
			holder.setItemLongClickListener(richTextLongClickListener);
		}
		if (itemClickListener != null) {
			holder.setIconClickListener(itemClickListener);
		}
		if (richTextClickListener != null) {
			holder.setCommentNameClickListener(richTextClickListener);
		}
		if (richTextAltClickListener != null) {
			holder.setCommentContentClickListener(richTextAltClickListener);
		}
		if (itemLongClickListener != null) {
			holder.setCommentLongClickListener(itemLongClickListener);
		}
		// The holder receives viewType as its position, not groupPosition.
		holder.setPosition(viewType);
		// The handler captures this bind's actionInfo, so a click acts on the action the row
		// showed when it was bound.
		holder.bindData(groupPosition, actionInfo, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedAction = actionInfo;
				if (sourceType == 2) {
					// 动态
					MAStatistic.trackPoint("d8-9", new String[] { "dynamic" });
				}
				// Only action types 1 and 2 navigate: type 1 opens the source's subscription and
				// type 2 the book's. Any other type only updates selectedAction and the tracking
				// point.
				switch (actionInfo.getActionType()) {
				case 1:
					Subscribe sub = actionInfo.getSourceInfo().toSubscribe();
					// The see-more-comment button opens via launchWithOptions. Any other click opens via launch
					// and records statistics only when statisticEnabled is set, which defaults to
					// false.
					if (v.getId() == R.id.see_more_comment) {
						SubsInfoActivity.launchWithOptions(context, sub, false, true, true);
					}
					else {
						SubsInfoActivity.launch(context, sub);
						if (statisticEnabled) {
							PrisStatistic.record(4129, sub.getId(), 0);
							MAStatistic.trackSelfCicleItemClick();
						}
					}
					break;
				case 2:
					sub = actionInfo.getBookInfo().toSubscribe();
					if (v.getId() == R.id.see_more_comment) {
						SubsInfoActivity.launchWithOptions(context, sub, false, true, true);
					}
					else {
						SubsInfoActivity.launch(context, sub);
						if (statisticEnabled) {
							PrisStatistic.record(4129, sub.getId(), 1);
							MAStatistic.trackSelfCicleItemClick();
						}
					}
					break;
				}
			}
		});
		return convertView;
	}

	/**
	 * Row ids are plain positions, so an id belongs to a different action after any insert or
	 * removal above it.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
}
