/*
 * Shows the children of one shelf group in a dialog list, titled with the group's cover text. A
 * caller passes a group ShelfModel and a Type to showGroup, which refills a reused list and hands
 * the list and the type to a BookGroupDialogAdapter. refreshGroup repeats that with the type kept
 * from the last call, and it closes the dialog once the group is null or has no children. Progress
 * and state updates go to the row views now on screen. Skin, font and click-listener calls are
 * forwarded to the views and the adapter built in the constructor.
 */
package com.netease.bookshelf.ui.group;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.ContextUtil;
import com.netease.bookshelf.R;
import com.netease.bookshelf.model.ShelfModel;
import com.netease.bookshelf.ui.adapter.BookGroupDialogAdapter;
import com.netease.bookshelf.ui.adapter.OnShelfAdapterClickListener;
import com.netease.framework.SkinManager;
import com.netease.pris.activity.view.statusbar.StatusBarUtil;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.font.PrisFontManager;
import com.netease.pris.util.font.PrisFonts;

import java.util.ArrayList;
import java.util.List;

/**
 * 书单文件夹
 */
public class BookGroupDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private List<ShelfModel> groupModels;
	private BookGroupDialogAdapter adapter;
	private ListView groupListView;
	private TextView titleView;
	private View topCloseView;
	private View bottomCloseView;
	private RelativeLayout groupLayout;
	public static String NORMAL_FLAG = "0";
	public static String ACTIVE_FLAG = "1";
	/**
	 * Type from the last showGroup call, reused by refreshGroup; null until showGroup has run with
	 * a non-null model.
	 */
	private Type currentType;
	private ImageView cancelIconView;
	/**
	 * Stored and returned as given; nothing in this class reads it.
	 */
	private String groupKey;
	/**
	 * Last non-null model passed to showGroup, returned by getCurrentModel.
	 */
	private ShelfModel currentModel;

	public BookGroupDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// Views and the adapter exist from construction on, so the public methods can use them
		// before the dialog is shown.
		initViews();
	}

	public enum Type {
		/**
		 * 管理
		 */
		Manager,
		/**
		 * 普通
		 */
		Common
	}

	private void initViews() {
		setContentView(R.layout.bookshelf_module_book_view_book_group);
		cancelIconView = (ImageView) findViewById(R.id.iv_cancle);
		topCloseView = findViewById(R.id.top_close);
		bottomCloseView = findViewById(R.id.bottom_close);
		titleView = (TextView) findViewById(R.id.tv_group_title);
		groupLayout = (RelativeLayout) findViewById(R.id.book_group_layout);
		topCloseView.setOnClickListener(this);
		bottomCloseView.setOnClickListener(this);
		// The adapter receives the outer group layout as well as the context.
		adapter = new BookGroupDialogAdapter(context, groupLayout);
		groupListView = (ListView) findViewById(R.id.book_group_listv);
		groupListView.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		// Applies the light status bar to this dialog's own window each time it starts, before the
		// base onStart runs.
		StatusBarUtil.setLightStatusBar(getContext(), getWindow(), true);
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both close areas share one path: record the click, then dismiss.
		if (id == R.id.top_close || id == R.id.bottom_close) {
			MAStatistic.trackCloseGroupListClick();
			dismiss();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * A null model is ignored and the previous rows stay. Otherwise the list is cleared and
	 * refilled with the model's children, so repeated calls never stack rows; for a group with 3
	 * children, the adapter then holds exactly those 3.
	 */
	public void showGroup(ShelfModel mModel, final Type type) {
		if(mModel != null) {
			if (groupModels == null) {
				groupModels = new ArrayList<ShelfModel>();
			} else {
				groupModels.clear();
			}
			// Saved before the adapter update so that refreshGroup can call again with the same
			// type.
			currentType = type;
			if (mModel != null) {
				currentModel = mModel;
				groupModels.addAll(mModel.getChildren());
				titleView.setText(mModel.getCover());
			}
			if (adapter != null) {
				adapter.setShelfModels(groupModels);
				adapter.setDialogType(type);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * A group that is gone (null) or has no children left closes the dialog; for example, after
	 * its last child is moved out, showGroup fills 0 rows and the size check dismisses.
	 */
	public void refreshGroup(ShelfModel mModel) {
		if (mModel == null) {
			this.dismiss();
		} else {
			this.showGroup(mModel, currentType);
			// groupModels exists here because showGroup has just run with a non-null model.
			if(groupModels.size()==0) {
				this.dismiss();
			}
		}
	}

	/**
	 * ListView children are only the rows currently laid out, so off-screen rows are not touched;
	 * they show the change when the adapter binds them again. The adapter decides for each view
	 * whether it matches modelId.
	 */
	public void applyChildSize(String modelId, int sizeType) {
		if (groupListView != null) {
			for (int i = 0; i < groupListView.getChildCount(); i++) {
				View view = groupListView.getChildAt(i);
				adapter.updateProgress(view, modelId, sizeType);
			}
		}
	}
	
	/**
	 * Same pass over the visible rows as applyChildSize, letting the adapter hide progress on the
	 * row for itemId or handle its removal.
	 */
	public void applyChildState(String itemId, boolean isRemove) {
		if (groupListView != null) {
			for (int i = 0; i < groupListView.getChildCount(); i++) {
				View view = groupListView.getChildAt(i);
				adapter.hideProgress(view, itemId, isRemove);
			}
		}
	}	

	/**
	 * Posted to the list's queue so the selection is applied after pending layout, for example
	 * right after showGroup has changed the data.
	 */
	public void scrollToPosition(final int position) {
		if(groupListView != null) {
			groupListView.post(new Runnable() {

				@Override
				public void run() {
					groupListView.setSelection(position);
				}

			});
		}
	}

	public void applySkin() {
		if (groupLayout != null) {
			// Colors and drawables come from SkinManager through the context from ContextUtil, not
			// the dialog's own context.
			Context context = ContextUtil.getContext();
			groupLayout.setBackgroundColor(SkinManager.getInstance(context)
					.getColor(R.color.color_ffffff));
			groupListView.setBackgroundColor(SkinManager.getInstance(context)
					.getColor(R.color.color_ffffff));
			topCloseView.setBackgroundDrawable(SkinManager.getInstance(context)
					.getDrawable2(R.drawable.top_after_group_mask));
			titleView.setTextColor(SkinManager.getInstance(context).getColor(
					R.color.subs_group_title_color));
			bottomCloseView.setBackgroundDrawable(SkinManager.getInstance(
					context)
					.getDrawable2(R.drawable.bottom_after_group_mask));
			cancelIconView.setImageDrawable(SkinManager.getInstance(context)
					.getDrawable2(R.drawable.icon_exit));
		}
	}

	public ShelfModel getCurrentModel() {
		return currentModel;
	}

	/**
	 * Rebinds rows from the adapter's current data without reloading the group's children.
	 */
	public void refreshList() {
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	public void setItemClickListener(OnShelfAdapterClickListener clzListener) {
		if(adapter != null) {
			adapter.setClickListener(clzListener);
		}
	}

	public void applyFont() {
		if(groupLayout != null) {
			// Applies the current PrisFontManager typeface across the dialog layout through
			// PrisFonts.
			PrisFonts.applyTypeface(groupLayout, PrisFontManager.getInstance().getTypeface());
		}
		
	}

	public String getGroupKey() {
		return groupKey;
	}

	public void setGroupKey(String groupKey) {
		this.groupKey = groupKey;
	}
}
