/*
 * Shows a full-screen popup listing target groups for moving a shelf item, plus an entry that
 * opens a dialog to create a new group. showGroups or showGroupsExcludingCurrent builds the rows
 * with buildItems and gives them and the current model to the adapter. showWithMask then anchors
 * the popup at the bottom of parentView and can place a fading dark mask behind it. Row taps reach
 * the listener through the adapter, and a confirmed name from SubsEditDialog reaches the same
 * listener's onCreateGroup with the current model, so setItemClickListener should be called before
 * the popup is used.
 */
package com.netease.bookshelf.ui.group.operate;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.netease.bookshelf.R;
import com.netease.bookshelf.model.ShelfModel;
import com.netease.framework.SkinManager;
import com.netease.pris.statistic.MAStatistic;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架操作移至分组PopupWindow
 */
public class BookOperateGroupPopWindow extends PopupWindow implements View.OnClickListener {
	private Context context;
	private View contentView;
	/**
	 * Model being moved; null after showGroupsExcludingCurrent. It is passed to the listener for
	 * both row taps and group creation.
	 */
	private ShelfModel currentModel;
	private BookOperateGroupPopWindowAdapter groupAdapter;
	private ListView groupListView;
	private View createGroupView;
	private ViewGroup parentView;
	private ValueAnimator animator = null;
	private ImageView closeButton;
	private WindowManager.LayoutParams windowParams;
	private Window window;
	private BookOperateGroupPopWindowAdapter.OnOperateGroupItemClickListener itemClickListener;
	/**
	 * Created on the first create-group tap and reused after that, together with its confirm
	 * listener.
	 */
	private SubsEditDialog editDialog;

	public BookOperateGroupPopWindow(ViewGroup parentView, Window window) {
		super();
		this.context = parentView.getContext();
		this.window = window;
		windowParams = window.getAttributes();
		this.parentView = parentView;
		// 设置外在宽高
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置背景透明
		setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
		setFocusable(true);
		setOutsideTouchable(false);
		setAnimationStyle(R.style.AnimationPopup);
		contentView = createContentView();
		setContentView(contentView);
		// window_layout is the outer area; a tap on it dismisses the popup, see onClick.
		contentView.findViewById(R.id.window_layout).setOnClickListener(this);
		// The popup asks for the input method and pans instead of resizing when the keyboard
		// opens.
		setInputMethodMode(INPUT_METHOD_NEEDED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		update();
		initViews();
	}

	private void initViews() {
		View headView = contentView.findViewById(R.id.view_head);
		View bottomView = contentView.findViewById(R.id.view_bottom);
		groupListView = (ListView) contentView.findViewById(R.id.subs_group_listv);
		createGroupView = bottomView.findViewById(R.id.ll_create_group);

		groupAdapter = new BookOperateGroupPopWindowAdapter(context, this);
		groupListView.setAdapter(groupAdapter);
		closeButton = (ImageView) headView.findViewById(R.id.iv_close);
		closeButton.setOnClickListener(this);
		createGroupView.setOnClickListener(this);
		// A null listener still makes the content view clickable, so taps inside the panel are
		// consumed and do not fall through to window_layout, which would dismiss.
		contentView.findViewById(R.id.view_content).setOnClickListener(null);
	}

	public void setParentView(ViewGroup parentView) {
		this.parentView = parentView;
	}

	/**
	 * The list and the model must both be non-null, or nothing changes. When the model is fixed,
	 * buildItems puts the type-0 row at the top; otherwise only group rows are listed.
	 */
	public void showGroups(List<ShelfModel> shelfModels, ShelfModel currentModel) {
		if (shelfModels != null && currentModel != null) {
			groupListView.requestLayout();
			this.currentModel = currentModel;
			groupAdapter.setCurrentModel(currentModel);
			groupAdapter.setItems(buildItems(shelfModels, currentModel.isFixed()));
			groupAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Lists groups with no model being moved: currentModel is cleared here and in the adapter, and
	 * the type-0 row is always added first.
	 */
	public void showGroupsExcludingCurrent(List<ShelfModel> shelfModels) {
		if (shelfModels != null) {
			groupAdapter.setCurrentModel(null);
			currentModel = null;
			groupAdapter.setItems(buildItems(shelfModels, true));
			groupAdapter.notifyDataSetChanged();
		}
	}	

	/**
	 * Builds rows in order: an optional type-0 row, then one type-2 row per source model whose
	 * isShowBadge is true, skipping the rest. For 3 models with badges true, false, true and
	 * shouldRemove true, the result holds 3 items: the type-0 row, then the first and third
	 * models. A null list gives an empty result; a null shouldRemove throws on unboxing.
	 */
	public List<OperateGroupItem> buildItems(List<ShelfModel> sourceModels, Boolean shouldRemove) {
		List<OperateGroupItem> items = new ArrayList<OperateGroupItem>();
		if (sourceModels != null) {
			if(shouldRemove) {
				OperateGroupItem item = new OperateGroupItem(0);
				item.setName("\u79fb\u51fa\u5206\u7ec4");
				item.setIcon(SkinManager.getInstance(context).getDrawable2(R.drawable.icon_group_white));
				items.add(item);	
			}
			for (ShelfModel model : sourceModels) {
				if (!model.isShowBadge()) {
					continue;
				}
				OperateGroupItem item = new OperateGroupItem(2);
				item.setName(model.getCover());
				item.setId(model.getId());
				item.setModel(model);
				item.setIcon(SkinManager.getInstance(context).getDrawable2(R.drawable.icon_group_white));
				items.add(item);
			}
		}
		return items;
	}

	protected View createContentView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent; the popup window supplies the container.
		return inflater.inflate(R.layout.bookshelf_module_view_book_group_pop, null);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.window_layout) {
			dismiss();
		} else if (id == R.id.iv_close) {
			MAStatistic.trackPoint("b1-26");
			dismiss();
		} else if (id == R.id.ll_create_group) {
			MAStatistic.trackPoint("b1-23");
			dismiss();
			if(this.editDialog == null) {
				this.editDialog = new SubsEditDialog(context, R.style.Alphadialog);
				editDialog.setOnBtnClickListener(new SubsEditDialog.OnBtnClickListener() {
					
					@Override
					public void onConfirm(String name) {
						if(itemClickListener != null) {
							itemClickListener.onCreateGroup(name, currentModel);
							editDialog.dismiss();
						}
					}
				});
			}
			editDialog.show();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Shows the popup at the bottom center of parentView. With showMask, a full-size view is added
	 * to parentView, filled with 0x99000000 (alpha 0x99 of 0xFF, about 60 percent opaque black)
	 * and faded in over 300 ms. Tapping the mask dismisses, and the dismiss listener removes it
	 * again. Any exception from showing the popup or adding the mask is printed and swallowed.
	 */
	public void showWithMask(final boolean showMask) {
		try {
			// The mask view is made on every call but attached only when showMask is true.
			final View v = new View(context);
			showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (showMask) {
				setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
						parentView.removeView(v);
					}
				});
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				parentView.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				v.setBackgroundColor(0x99000000);
				Animation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setDuration(300);
				v.startAnimation(animation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isClippingEnabled() {
		return super.isClippingEnabled();
	}

	/**
	 * Kept here for the create-group flow and also handed to the adapter for row taps.
	 */
	public void setItemClickListener(BookOperateGroupPopWindowAdapter.OnOperateGroupItemClickListener listener) {
		this.itemClickListener = listener;
		if(groupAdapter != null) {
			groupAdapter.setItemClickListener(listener);
		}
	}	
}
