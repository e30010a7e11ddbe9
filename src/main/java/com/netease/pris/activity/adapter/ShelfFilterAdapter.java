/*
 * Feeds a shelf filter popup list with two row layouts, selectable entries and non-clickable
 * section headers, chosen per position from each HomeBookCellTag's type. getView inflates or
 * recycles a row, keeps its holder as the view tag, binds icon and label, and attaches this
 * adapter as click listener only on selectable rows. onClick reads the holder back from the
 * clicked view, updates selection, logs a statistics event, then broadcasts a shelf code, opens
 * the group dialog or opens a package page, and finally dismisses the popup. The tag list
 * reference is stored as given, so selection flags set here are seen by the caller.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.pris.activity.BaoyuePackageDetailActivity;
import com.netease.pris.activity.view.BookGroupDialog;
import com.netease.pris.activity.view.ShelfFilterPopWindow;
import com.netease.pris.atom.data.Book;
import com.netease.pris.base.R;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.HomeBookCellTag;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.CommonUtil;
import com.netease.pris.util.font.PrisFontManager;
import com.netease.pris.util.font.PrisFonts;

import java.util.List;

public class ShelfFilterAdapter extends BaseAdapter implements View.OnClickListener{
    
    /**
     * Keeps a selectable row's views plus the tag last bound to it, so a click on a recycled row
     * acts on the entry it currently shows.
     */
    class ViewHolder{
        View rootView;
        ImageView iconView;
        TextView nameView;
        HomeBookCellTag tag;
        
        public void initViews(View rootView){
            // The parameter shadows the field, so the field becomes the inner ll_root view;
            // selection state is applied to that view, not the whole row.
            this.rootView = rootView.findViewById(com.netease.category.R.id.ll_root);
            iconView = (ImageView)rootView.findViewById(com.netease.category.R.id.iv_icon);    
            nameView = (TextView)rootView.findViewById(R.id.tv_name);  
        }
        
        public void bindTag(HomeBookCellTag tag){
            // Checked in order, so 256 and 257 win before isGroup; any other tag is treated as a
            // book and its data must be a Book or the cast throws.
            if(tag.getTagType() == 256){
             iconView.setImageDrawable(SkinManager.getInstance(context).getDrawable(com.netease.pris.R.drawable.icon_bookcase_small));
             nameView.setText("书架");
            }else if(tag.getTagType() == 257){
             iconView.setImageDrawable(SkinManager.getInstance(context).getDrawable(com.netease.pris.R.drawable.icon_bookcase_local_book));
             nameView.setText("本地书");
            }else if(tag.isGroup()){
             iconView.setImageDrawable(SkinManager.getInstance(context).getDrawable(com.netease.pris.R.drawable.icon_group_white));
             nameView.setText(""+tag.getData().getGroup());
            }else{
             iconView.setImageDrawable(SkinManager.getInstance(context).getDrawable(com.netease.pris.R.drawable.icon_tirityday));
             Book book = (Book)tag.getData();
             nameView.setText(""+book.getTitle());
            }
            
            // Both branches set the flag because a recycled row may still carry another entry's
            // selected state.
            if(tag.isSelected())
             rootView.setSelected(true);
            else
             rootView.setSelected(false);
        }
    }
    
    class ViewHolderDivide{
        TextView nameView;
        
        public void initViews(View rootView){
            nameView = (TextView)rootView.findViewById(R.id.tv_name);  
        }
        
        public void bindTag(HomeBookCellTag tag){
            // Only 258 and 259 reach this holder; 258 gets the monthly label and everything else
            // the group label.
            if(tag.getTagType() == 258){
                nameView.setText(context.getString(com.netease.category.R.string.shelf_filter_my_baoyue));
            }else{
                nameView.setText(context.getString(com.netease.category.R.string.shelf_filter_my_group));
            }
        }
    }
    
    private Context context;
    LayoutInflater inflater;
    /**
     * May be null, in which case getCount reports no rows.
     */
    private List<HomeBookCellTag> tags;
    private ShelfFilterPopWindow popWindow;    
    /**
     * Optional; when unset, clicking a group entry only logs and dismisses the popup.
     */
    private BookGroupDialog groupDialog;

    public ShelfFilterAdapter(Context context, ShelfFilterPopWindow popWindow, List<HomeBookCellTag> tags){
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.popWindow = popWindow;
        this.tags = tags;
    }
    
    
    public void setGroupDialog(BookGroupDialog groupDialog) {
        this.groupDialog = groupDialog;
    }


    @Override
    public int getViewTypeCount() {
        // Must cover both values getItemViewType returns, so the list recycles each layout only
        // for rows of the same type.
        return 2;
    }
    
    // Tags 258 and 259 are section dividers; all others are selectable items
    @Override
    public int getItemViewType(int position) {
        final HomeBookCellTag tag = tags.get(position);
        if(tag.getTagType() != 258 && tag.getTagType() != 259){
            return 0;
        }else{
            return 1;    
        }
        
    }

    @Override
    public int getCount() {
        if(tags != null && tags.size() > 0)
            return tags.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final int type = getItemViewType(position);
        ViewHolder holder = null;
        ViewHolderDivide holderDivide = null;
        // The list hands back a recycled view of the same view type, so the holder cast in the
        // recycle branch matches the layout.
        if (convertView == null) {
            switch (type) {
                case 0:
                    holder = new ViewHolder();
                    convertView = inflater.inflate(2131427655, parent, false);
                    holder.initViews(convertView);
                    convertView.setTag(holder);
                    break;
                case 1:
                    holderDivide = new ViewHolderDivide();
                    convertView = inflater.inflate(2131427656, parent, false);
                    holderDivide.initViews(convertView);
                    convertView.setTag(holderDivide);

                    break;
            }
        }else {
         // 自定义字体修改
            PrisFonts.applyTypeface(convertView, PrisFontManager.getInstance().getTypeface());
            switch (type) {
                case 0:
                    holder = (ViewHolder)convertView.getTag();
                    break;
                case 1:
                    holderDivide = (ViewHolderDivide)convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case 0:
                // Stored before binding so onClick later reads the entry now shown, not the one
                // this view held before recycling.
                holder.tag = tags.get(position);
                holder.bindTag(tags.get(position));
                convertView.setOnClickListener(this);
                break;
            case 1:
                holderDivide.bindTag(tags.get(position));
                // Header rows get no listener, so taps on them do nothing.
                convertView.setOnClickListener(null);
                break;
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks on the same view are dropped.
        if (CommonUtil.isFastDoubleClick(v)) {
            return;    
        }

        Object obj = v.getTag();
        // Only selectable rows carry a ViewHolder tag; any other view is ignored.
        if(obj == null || !(obj instanceof ViewHolder))
            return;
        
        ViewHolder viewHolder = (ViewHolder)obj;
        if(viewHolder.tag == null )
            return;
   
        // Selection changes before dispatch, and only for the shelf and local-book entries.
        selectTag(viewHolder.tag);
        
        if(viewHolder.tag.getTagType() == 256){
            MAStatistic.onEvent("b1-8", new String[0]);
            ShelfManager.broadcastCode(256);
            
        }else if(viewHolder.tag.getTagType() == 257){
            MAStatistic.onEvent("b1-9", new String[0]);
            MAStatistic.logLocalBookFilterClick();
            ShelfManager.broadcastCode(257);
            
        }else if(viewHolder.tag.isGroup()){
            MAStatistic.onEvent("b1-10", new String[0]);
            MAStatistic.logGroupFilterClick();    
            if (groupDialog != null) {
                groupDialog.setGroupData(viewHolder.tag, BookGroupDialog.Type.Common);
                groupDialog.show();
            }
        }else{
            Book book = (Book)viewHolder.tag.getData();
            // Only books whose large type is "monthly" open a page; other books just close the
            // popup.
            if("monthly".equals(book.getBookLargeType())){
                MAStatistic.logBaoyueFilterClick();               
                BaoyuePackageDetailActivity.open(context, book.getId());
            }
        }
        
        // Runs after every handled click, including group entries when no dialog is set.
        if(popWindow != null)
            popWindow.dismissPopup();
    }
    
    /**
     * For type 256 or 257, marks that tag selected and clears all others by identity; e.g.
     * choosing 257 while 256 is selected leaves only 257 set. Other types change no flags.
     */
    public void selectTag(HomeBookCellTag tag){
        if(tag.getTagType() == 257 || tag.getTagType() == 256){
            tag.setSelected(true);
            for(HomeBookCellTag cellTag:tags){
                if(cellTag != tag)
                    cellTag.setSelected(false);
            }
        }
    }
}
