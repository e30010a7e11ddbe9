/*
 * Binds the rows of the move-to-group popup and turns a row tap into a listener call followed by
 * closing the popup. The popup supplies rows through setItems and the moving model through
 * setCurrentModel. getView reuses row views through a ViewHolder kept in each view's tag, and
 * onClick reads that same holder back to find the tapped item.
 */
package com.netease.bookshelf.ui.group.operate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.bookshelf.R;
import com.netease.bookshelf.model.ShelfModel;
import com.netease.framework.SkinManager;
import com.netease.pris.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架操作移至分组列表适配器
 */
public class BookOperateGroupPopWindowAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * The adapter's own list; setItems copies entries into it, so later changes to the caller's
	 * list do not show here.
	 */
	private List<OperateGroupItem> items = new ArrayList<OperateGroupItem>();
	private Context context;
	private BookOperateGroupPopWindow popWindow;
	private OnOperateGroupItemClickListener itemClickListener;
	LayoutInflater l_inflater;
	private ShelfModel currentModel;

	public BookOperateGroupPopWindowAdapter(Context context, BookOperateGroupPopWindow popWindow) {
		super();
		this.context = context;
		this.popWindow = popWindow;
		l_inflater = LayoutInflater.from(this.context);
	}

	/**
	 * A null argument keeps the old rows. Callers still need notifyDataSetChanged to redraw.
	 */
	public void setItems(List<OperateGroupItem> items) {
		if (items != null) {
			this.items.clear();
			this.items.addAll(items);
		}
	}

	@Override
	public int getCount() {
		if (items != null && items.size() > 0) {
			return items.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// A recycled view already carries its holder in its tag, so inflation and findViewById run
		// only for new rows.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = l_inflater.inflate(R.layout.bookshelf_module_item_sub_group_name, parent, false);
			mHolder.bindViews(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.item = items.get(position);
		mHolder.bindItem(items.get(position), position);
		// The adapter is the click listener for every row; the holder in the tag tells onClick
		// which item was tapped.
		convertView.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps on the same view are dropped, so the listener is not called twice.
		if (CommonUtil.isFastDoubleClick(v)) {
			return;
		}
		Object obj = v.getTag();
		if (obj != null && obj instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) obj;
			if (holder.item != null) {
				if(itemClickListener != null) {
					// currentModel is null when the popup was filled by
					// showGroupsExcludingCurrent.
					itemClickListener.onItemClick(holder.item, currentModel);
				}
				// The popup closes after the listener returns, whether or not a listener is set.
				if (popWindow != null) {
					popWindow.dismiss();
				}
			}
		}
	}

	class ViewHolder {
		TextView nameView;
		ImageView iconView;
		OperateGroupItem item;

		public void bindViews(View convertView) {
			nameView = (TextView) convertView.findViewById(R.id.tv_group_name);
			iconView = (ImageView) convertView.findViewById(R.id.iv_group);
		}

		public void bindItem(OperateGroupItem item, int position) {
			// Only a type-0 item at position 0 gets the bookcase icon and the move_to_shelf text
			// in place of its own name. Every other row shows the group icon and the item's name.
			// Icons stored on items are not used here.
			if(position == 0 && item.getType() == 0) {
				iconView.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.icon_bookcase));
				nameView.setText(R.string.move_to_shelf);
			} else {
				iconView.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.subs_group_icon));
				nameView.setText(item.getName());
			}
			this.item = item;
		}
	}
	
	public interface OnOperateGroupItemClickListener {
		public void onItemClick(OperateGroupItem mItem, ShelfModel currentModel);
		public void onCreateGroup(String account, ShelfModel currentModel);
	}

	public void setItemClickListener(OnOperateGroupItemClickListener itemClickListener) 
	{
		this.itemClickListener = itemClickListener;
	}
	
	public void setCurrentModel(ShelfModel mModel) {
		this.currentModel = mModel;
	}
	
}
