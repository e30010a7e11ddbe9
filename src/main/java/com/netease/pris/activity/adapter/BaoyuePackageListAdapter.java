/*
 * Shows each category in one BookBaoYueCell per row, passing the category to the cell's setData on
 * every bind.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.fragments.widgets.IMallDiscoverItemClickListener;
import com.netease.pris.mall.view.BookBaoYueCell;

import java.util.LinkedList;
import java.util.List;

public class BaoyuePackageListAdapter extends BaseAdapter {

    private static class ViewHolder {
        BookBaoYueCell cell;
    }

    private Context context;
    private List<SubCenterCategory> categories;

    private IMallDiscoverItemClickListener itemClickListener;

    public BaoyuePackageListAdapter(Context context, List<SubCenterCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    /**
     * The listener is handed to a cell only when its row is inflated, so it must be set before
     * rows are built; later calls do not reach existing cells.
     */
    public void setItemClickListener(IMallDiscoverItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void addCategories(List<SubCenterCategory> list) {
        if (list != null && list.size() != 0) {
            // A non-null list from the constructor is extended in place, so the caller's list
            // grows too.
            if (categories == null) {
                categories = new LinkedList<SubCenterCategory>();
            }
            categories.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // The position is not range-checked here; List.get throws for an index outside the list.
        return categories != null ? categories.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.baoyue_package_item_layout,
                    null);
            vh = new ViewHolder();
            vh.cell = (BookBaoYueCell) convertView.findViewById(R.id.baoyue_cell);
            vh.cell.setItemClickListener(itemClickListener);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder)convertView.getTag();
        }
        SubCenterCategory cat = (SubCenterCategory) getItem(position);
        vh.cell.setData(cat);
        return convertView;
    }
}
