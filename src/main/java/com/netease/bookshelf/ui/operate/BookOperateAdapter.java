/*
 * Feeds the rows of the book operation menu. For a given shelf item it fetches the BookOperateItem
 * list from ManagerBookOperate and renders each entry as an icon and a name, greyed out and
 * disabled when the item is not enabled. The owning BookOperatePopWindow supplies the model, the
 * listener and the parent view. A tap on a row is passed to OnBookOperateListener with the item,
 * the shelf model and parentView, and then the popup closes.
 */
package com.netease.bookshelf.ui.operate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.bookshelf.R;
import com.netease.bookshelf.manager.data.ShelfManager;
import com.netease.bookshelf.manager.ui.ManagerBookOperate;
import com.netease.bookshelf.model.BookOperateItem;
import com.netease.bookshelf.model.ShelfModel;
import com.netease.framework.SkinManager;
import com.netease.pris.util.CommonUtil;

import java.util.List;

/**
 * 书籍操作菜单的adapter
 *
 */
public class BookOperateAdapter extends BaseAdapter implements View.OnClickListener {
	
	private LayoutInflater inflater;
	private Context context;

	private ShelfModel shelfModel;
	private List<BookOperateItem> operateItems;

	private OnBookOperateListener operateListener;
	private BookOperatePopWindow popWindow;
	protected ViewGroup parentView;
	
	public BookOperateAdapter(Context context, ViewGroup parentView, BookOperatePopWindow window) {
		this.context = context;
		this.popWindow = window;
		this.parentView = parentView;
		inflater = LayoutInflater.from(this.context);
	}
	
	/**
	 * A null shelf is ignored, so the previous model and list stay in place. Otherwise the model
	 * is resolved through ShelfManager.findItem, and the operation list is built from that result.
	 */
	public void setShelfModel(ShelfModel shelf) {
		if (shelf != null) {
			this.shelfModel = shelf;
			operateItems = ManagerBookOperate.getInstance().getOperateItems(ShelfManager.getInstance().findItem(this.shelfModel));
		}
	}

	@Override
	public int getCount() {
		// Returns 0 until a list has been loaded.
		return operateItems != null && operateItems.size() > 0 ? operateItems.size() : 0;
	}

	public void setParentView(ViewGroup parentView) {
		this.parentView = parentView;
	}

	@Override
	public Object getItem(int position) {
		return operateItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are recycled through the ViewHolder kept in each view's tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.bookshelf_module_item_book_operate_name, parent, false);
			viewHolder.bindViews(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Storing the item on the holder lets onClick find the tapped operation from the view's
		// tag alone.
		viewHolder.item = operateItems.get(position);
		viewHolder.bind(operateItems.get(position), convertView);
		convertView.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (CommonUtil.isFastDoubleClick(v)) {
			return;
		}
		Object objTag = v.getTag();
		// Only row views carry a ViewHolder tag. Without a shelf model nothing is dispatched and
		// the popup stays open.
		if (objTag != null && objTag instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) objTag;
			if (shelfModel != null) {
				if (operateListener != null) {
					operateListener.onOperate(holder.item, shelfModel, parentView);
				}
 				// Closes the menu after the listener has run.
 				if (popWindow != null) {
					popWindow.dismiss();
				}
			}
		}
	}
	
	class ViewHolder {

		BookOperateItem item;

		TextView summaryText;
		
		TextView nameText;
		
		ImageView groupIcon;

		public void bindViews(View view) {
            nameText = (TextView) view.findViewById(R.id.tv_operate_name);
            groupIcon = (ImageView) view.findViewById(R.id.iv_group);
            summaryText = (TextView) view.findViewById(R.id.tv_summary);
		}

		public void bind(BookOperateItem item, View view) {
			groupIcon.setImageDrawable(item.getIcon());
			nameText.setText(item.getName());
			// A disabled view does not deliver click events, so disabled operations never reach
			// onClick.
			if (item.isEnabled()) {
			    view.setEnabled(true);
				nameText.setTextColor(SkinManager.getInstance(context)
						.getColor(R.color.subs_manager_center_group_name_color));
			} else {
			    view.setEnabled(false);
				nameText.setTextColor(SkinManager.getInstance(context)
						.getColor(R.color.shelf_operate_item_disable_color));
			}
		}
	}

	public void setOperateListener(OnBookOperateListener list) {
		this.operateListener = list;
	}
}
