/*
 * Backs the shelf filter list with two row layouts: ordinary filter rows that show an icon and a
 * name, and section header rows for items of type 4 or 5, whose text comes from string resources.
 * Rows are recycled per view type, and each row keeps its holder in the view's tag. When an
 * ordinary row is clicked, the adapter reads the holder from the tag to find the bound item and
 * passes that item to the listener registered through setItemClickListener. Header rows get no
 * click handler.
 */
package com.netease.bookshelf.ui.Filter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.bookshelf.R;
import com.netease.pris.util.CommonUtil;
import com.netease.pris.util.font.PrisFontManager;
import com.netease.pris.util.font.PrisFonts;

import java.util.List;

public class ShelfFilterAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    /**
     * This is held by reference, not copied. The pop window clears and refills this same list and
     * then calls notifyDataSetChanged, so the list passed in must stay the live one.
     */
    private List<ShelfFilterItem> items;
    LayoutInflater inflater;

    public ShelfFilterAdapter(Context context, List<ShelfFilterItem> items) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.items = items;
    }

    @Override
    public int getViewTypeCount(){
        // This count must match the values getItemViewType can return (0 and 1), so the list only
        // recycles a convertView into a row of the same type.
        return 2;
    }

    @Override
    public int getItemViewType(int position){
        ShelfFilterItem item = items.get(position);
        // 类型 4、5 为分类标题
        return (item.getType() == 4
                || item.getType() == 5)? 1 : 0;
    }


    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing.
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        ViewHolderDivide dividHolder = null;
        // The view type decides both which layout is inflated and which holder class is read back
        // from the tag. Recycled views only arrive for the same type, so the casts in the else
        // branch line up.
        final int viewType = getItemViewType(position);
        if (convertView == null) {
            switch (viewType){
                case 0:
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.bookshelf_module_item_shelf_filter, viewGroup, false);
                    holder.bindView(convertView);
                    convertView.setTag(holder);
                    break;
                case 1:
                    dividHolder = new ViewHolderDivide();
                    convertView = inflater.inflate(R.layout.bookshelf_module_item_shelf_filter_divide, viewGroup, false);
                    dividHolder.bindView(convertView);
                    convertView.setTag(dividHolder);
                    break;
            }
        }else{
            // A recycled row gets the font manager's current typeface applied again before it is
            // rebound.
            PrisFonts.applyTypeface(convertView, PrisFontManager.getInstance().getTypeface());
            switch (viewType){
                case 0:
                    holder = (ViewHolder) convertView.getTag();
                    break;
                case 1:
                    dividHolder = (ViewHolderDivide)convertView.getTag();
                    break;
            }
        }

        switch (viewType){
            case 0:
                if(holder != null) {
                    holder.item = items.get(position);
                    holder.bindItem(items.get(position));
                }
                if(convertView != null) {
                    // Every ordinary row sends its clicks to this adapter. onClick then finds the
                    // bound item through the holder stored as the tag.
                    convertView.setOnClickListener(this);
                }
                break;
            case 1:
                if(dividHolder != null) {
                    dividHolder.bindItem(items.get(position));
                }
                if(convertView != null) {
                    // Header rows clear any listener left on the view, so tapping them reports
                    // nothing.
                    convertView.setOnClickListener(null);
                }
                break;
            default:
                break;
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Clicks rejected by the fast-double-click check are dropped, so a quick second tap does
        // not deliver the same item twice.
        if(CommonUtil.isFastDoubleClick(v)) {
            return;
        }

        Object object = v.getTag();
        // Only ordinary-row holders carry an item. A header tag, a null item or an unset listener
        // ends the click silently.
        if(object != null && object instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder)object;
            if(holder.item != null && itemClickListener != null) {
                itemClickListener.onItemClick(holder.item);
            }
        }
    }

    class ViewHolder {
        View rootView;
        ImageView iconView;
        TextView nameView;
        ShelfFilterItem item;

        public void bindView(View convertView) {
            rootView = convertView.findViewById(R.id.ll_root);
            iconView = (ImageView)convertView.findViewById(R.id.iv_icon);
            nameView = (TextView)convertView.findViewById(R.id.tv_name);
        }

        public void bindItem(final ShelfFilterItem item) {
            if(item.getIcon() != null) {
                iconView.setImageDrawable(item.getIcon());
            }
            if(!TextUtils.isEmpty(item.getName())) {
                nameView.setText(item.getName());
            }

            this.item = item;
        }
    }

    class ViewHolderDivide {
        TextView nameView;

        public void bindView(View convertView) {
            nameView = (TextView)convertView.findViewById(R.id.tv_name);
        }

        public void bindItem(final ShelfFilterItem item) {
            // Type 4 gets the shelf_filter_my_baoyue string. Every other header type gets
            // shelf_filter_my_group; the pop window only creates type 5 for this.
            if(item.getType() == 4) {
                nameView.setText(context.getString(R.string.shelf_filter_my_baoyue));
            } else {
                nameView.setText(context.getString(R.string.shelf_filter_my_group));
            }
        }
    }

    /**
     * This may be null until setItemClickListener is called, and onClick checks for that before
     * using it.
     */
    private OnShelfFilterItemClickListener itemClickListener;
    public void setItemClickListener(OnShelfFilterItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnShelfFilterItemClickListener {
        void onItemClick(final ShelfFilterItem item);
    }
}
