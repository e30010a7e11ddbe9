/*
 * Lays out a strip of liked entries, with each cell sized from the screen width so that three and
 * a half cells fit across. The constructor derives cell width and spacing once. getView picks a
 * book or plain layout per entry, sizes the cell through initViewHolder only when it is inflated,
 * and sets padding by position. bindEntry then fills the tag icon, title and cover image.
 * setEntries stores the list by reference.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.ResUtil;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.ATOMEntry;
import com.netease.util.ImageUtilNew;

import java.util.LinkedList;

public class SubsUserLikeAdapter extends BaseAdapter {

    /**
     * Set by setEntries; while null, the adapter reports no items.
     */
    private LinkedList<ATOMEntry> entries;
    private Context context;
    private LayoutInflater inflater;

    private int itemWidth;
    private int itemSpacing;
    private int itemPadding;

    /**
     * Number of whole cells in the spacing formula; half a cell more is left over on screen.
     */
    private int columns = 3;

    @Override
    public Object getItem(int i) {

        return getEntry(i);
    }

    class ViewHolder {
        RelativeLayout layout;
        UrlImageView icon;
        TextView title;
        ImageView tagIcon;
        boolean isBook;
    }

    public SubsUserLikeAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemPadding = (int) context.getResources().getDimension(
                R.dimen.sub_info_user_like_item_padding);
        int sw = context.getResources().getDisplayMetrics().widthPixels;
        itemWidth = (int) (sw * 0.23f);
        // For example, a 1080-pixel screen gives itemWidth 248 (1080 × 0.23 = 248.4, truncated).
        // With a padding of 20 the spacing is (1080 - 20 - (744 + 124)) / 3 = 64.
        itemSpacing = (sw - itemPadding - (itemWidth * columns + itemWidth / 2)) / columns;
    }

    public void setEntries(LinkedList<ATOMEntry> entries) {
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries != null ? entries.size() : 0;
    }

    public ATOMEntry getEntry(int pos) {
        ATOMEntry entry = null;
        if (entries != null) {
            // Positions past the end are clamped to the last entry; with no list set the result is
            // null.
            if (pos >= entries.size()) {
                pos = entries.size() - 1;
            }
            entry = entries.get(pos);
        }
        return entry;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final ATOMEntry entry = getEntry(position);
        // Only views tagged with a ViewHolder of the same kind of entry are reused.
        if (convertView != null && convertView.getTag() instanceof ViewHolder
                && ((ViewHolder) convertView.getTag()).isBook == entry.isBookLike()) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();

            // The layout is set only when a view is inflated, so a view is reused only for the
            // same kind of entry it was first made for.
            if (entry.isBookLike()) {
                convertView = inflater.inflate(R.layout.ui_subs_info_like_item_book, null);
            } else {
                convertView = inflater.inflate(R.layout.ui_subs_info_like_item, null);
            }

            initViewHolder(viewHolder, convertView,entry.isBookLike());
            viewHolder.isBook = entry.isBookLike();
            convertView.setTag(viewHolder);
        }

        // Each cell gets half the spacing on both sides, so neighbours end up a full spacing
        // apart. The first cell's left edge and the last cell's right edge use itemPadding
        // instead.
        int setPadding1 = itemSpacing / 2;
        int setPadding2 = itemSpacing / 2;
        if (position == 0) {
            setPadding1 = itemPadding;
        }
        if (position == getCount() - 1) {
            setPadding2 = itemPadding;
        }
        convertView.setPadding(setPadding1, itemPadding, setPadding2, itemPadding);

        if (null != entry) {
            bindEntry(viewHolder, entry, position);
        }

        return convertView;
    }

    private void initViewHolder(ViewHolder viewHolder, View convertView,boolean isBook) {
        viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.info_layout);
        viewHolder.icon = (UrlImageView) convertView.findViewById(R.id.info_like_icon);
        viewHolder.title = (TextView) convertView.findViewById(R.id.info_like_title);
        viewHolder.tagIcon = (ImageView) convertView.findViewById(R.id.info_like_tag);

        ViewGroup.LayoutParams frame_params = viewHolder.layout.getLayoutParams();
        frame_params.width = itemWidth;
        if(isBook){
            // Book cells are 1.39 times as tall as they are wide; other entries get square cells.
            frame_params.height = (int)(itemWidth*1.39f);
        }else{
            frame_params.height = itemWidth;
        }
        viewHolder.layout.setLayoutParams(frame_params);

        ViewGroup.LayoutParams text_params = viewHolder.title.getLayoutParams();
        text_params.width = itemWidth;
        viewHolder.title.setLayoutParams(text_params);
    }

    private void bindEntry(ViewHolder viewHolder, ATOMEntry entry, int position) {
        try {
        	if(entry.isBookLike()){
                int iconRes = ResUtil.getBookTagIcon(entry.isBookMode0(), entry.hasBookReduce(), entry.hasBookSales(), entry.hasVBookId(),entry.hasBookShare());
                // ResUtil's -1 means no tag applies; hiding the icon then keeps a recycled view
                // from showing an old tag.
                if(iconRes != -1){
                	viewHolder.tagIcon.setVisibility(View.VISIBLE);
                	viewHolder.tagIcon.setImageDrawable(SkinManager.getInstance(context).getDrawable2(iconRes));
                }else{
                	viewHolder.tagIcon.setVisibility(View.GONE);
                }
        	}else{
        		viewHolder.tagIcon.setVisibility(View.GONE);
        	}
            String title = entry.getTitle();
            // A null title clears the previous text on a recycled view.
            if (viewHolder.title != null) {
                viewHolder.title.setText(title);
            }
            viewHolder.icon.setImageNeedBackground(true);
            ImageUtilNew.loadImage(context, viewHolder.icon, entry.getConverThumbnail());

        } catch (NullPointerException e) {
        	e.printStackTrace();
        } finally {
        }
    }
}
