/*
 * Lists the operations available for one shelf cell in a pop window and carries out the one
 * tapped. setCellTag asks BookOperateManager for the items for that cell, and each row shows the
 * item's title, optional extra text, icon and enabled state. onClick branches on the item type to
 * pin, unpin, delete, rename, open subscription info or open package details, while some types
 * only record statistics. Every handled tap then broadcasts a pin change, informs the optional
 * OnBookOperateListener and dismisses the pop window. The rename dialog is built once, and its
 * confirm callback acts on whichever cell is current when it is confirmed.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.activity.util.ToastUtils;
import com.netease.category.R;
import com.netease.framework.SkinManager;
import com.netease.pris.activity.BaoyuePackageDetailActivity;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.activity.dialog.SubsEditDialog;
import com.netease.pris.activity.view.BookOperatePopWindow;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.book.manager.BookOperateManager;
import com.netease.pris.book.model.BookOperateItem;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.HomeBookCellTag;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.CommonUtil;
import com.netease.service.pris.PRISService;

import java.util.ArrayList;
import java.util.List;

public class BookOperateAdapter extends BaseAdapter implements View.OnClickListener
{
    private Context                      context;
    private LayoutInflater               inflater;
    private BookOperatePopWindow         popWindow;
    private List<BookOperateItem>        operateItems;
    private HomeBookCellTag cellTag;
    /**
     * Created once in the constructor and reused for every cell this adapter is pointed at.
     */
    private SubsEditDialog               editDialog;
    
    public BookOperateAdapter(Context context,BookOperatePopWindow popWindow)
    {
        this.context = context;
        this.popWindow = popWindow;
        this.inflater = LayoutInflater.from(this.context);
        this.editDialog = new SubsEditDialog(this.context, 2131755010);
        this.editDialog.setOnBtnClickListener(new SubsEditDialog.OnBtnClickListener() {

            @Override
            public void onConfirm(String name)
            {
                // A confirm with no current cell does nothing and leaves the dialog open.
                if(cellTag != null)
                {
                    cellTag.renameGroup(name + "");
                    // The new name is persisted for the Book category before the refresh
                    // broadcast, so the redrawn shelf shows it.
                    PRISService.getInstance().saveGroupInfo(DataCategory.Book);

                    ShelfManager.broadcastGroupRefresh();

                    editDialog.dismiss();
                    ToastUtils.showText(context, "编辑成功");
                }
            }
        });
        
    }
    
    /**
     * Rebuilds the item list for the new cell without notifying; the caller must refresh the list.
     * Must be called before a tap, since every branch of onClick reads cellTag.
     */
    public void setCellTag(HomeBookCellTag cellTag)
    {
        this.cellTag = cellTag;
        this.operateItems = BookOperateManager.getInstance().buildOperateItems(this.cellTag);
    }

    @Override
    public int getCount()
    {
        return this.operateItems != null && this.operateItems.size() > 0 ? this.operateItems.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return this.operateItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(2131427647, parent, false);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // The item is kept on the holder so onClick knows which operation the row stands for; bind
        // also gets the row view to set its enabled state.
        holder.item = this.operateItems.get(position);
        holder.bind(this.operateItems.get(position), convertView);
        convertView.setOnClickListener(this);

        return convertView;

    }

    @Override
    public void onClick(View v)
    {
       
        // Rapid repeated taps are ignored so an operation is not run twice.
        if(!CommonUtil.isFastDoubleClick(v))
        {
            Object obj = v.getTag();
            if (obj != null && obj instanceof ViewHolder)
            {
                ViewHolder holder = (ViewHolder) obj;
                
                if(holder.item != null)
                {
                    // Type 1 pins the cell to the top, passing its visibility; the id event is
                    // logged only when the cell has a data object.
                    if(holder.item.getType() == 1)
                    {
                        MAStatistic.trackPinToTop();
                        if(this.cellTag.getGroup() != null)
                        {
                            MAStatistic.logEvent("b1-28", new String[]{this.cellTag.getGroup().getId()});
                        }               
                        ShelfManager.pinToTop(this.cellTag,this.cellTag.isVisible());
                    }else if(holder.item.getType() == 8)
                    {
                        // Type 8 unpins the cell; for a book whose recommend flag is 1 it also
                        // logs b1-47.
                        MAStatistic.trackUnpinFromTop();
                        ShelfManager.unpinFromTop(this.cellTag,this.cellTag.isVisible(),true);
                        
                        if(!this.cellTag.isGroup())
                        {
                            Book book = ((Book)this.cellTag.getGroup());
                            if(book.getIsRecommendBook() == 1)
                            {
                                MAStatistic.logEvent("b1-47", new String[]{this.cellTag.getGroup().getId()});
                            }
                        }
                    }else if(holder.item.getType() == 2)
                    {
                        // Type 2 only records statistics in this adapter.
                        MAStatistic.trackCancelNotify(); 
                        if(this.cellTag.getGroup() != null)
                        {
                            MAStatistic.logEvent("b1-29", new String[]{this.cellTag.getGroup().getId()});                       
                        }
                    }else if(holder.item.getType() == 6)
                    {
                        // Type 6 deletes. For a single book, its recommend state is set to 0
                        // before any confirmation dialog is shown.
                        if(!this.cellTag.isGroup())
                        {
                            ShelfManager.setRecommendState(this.cellTag, 0);
                        }

                        if(this.cellTag.getGroup() != null)
                        {
                            MAStatistic.logEvent("b1-32", new String[]{this.cellTag.getGroup().getId()});
                        }

                        // The ShelfManager dialogs take a list, so the cell is wrapped in a
                        // one-element list, and that size of 1 feeds the delete message.
                        List<HomeBookCellTag> cellTags = new ArrayList<HomeBookCellTag>();
                        cellTags.add(this.cellTag);

                        if(this.cellTag.isGroup())
                        {
                            ShelfManager.confirmDeleteGroup(context, cellTags, this.cellTag.isVisible());
                        }
                        else
                        {
                            Book book = (Book)this.cellTag.getGroup();
                            if(book.getIsRecommendBook() == 1)
                            {
                                MAStatistic.logEvent("b1-48", new String[]{book.getId()});
                            }
                            // A book whose large type is "monthly" gets its own delete message;
                            // others get the generic message formatted with the count.
                            String message = "monthly".equals(book.getBookLargeType()) ?  context.getString(
                                    R.string.shelf_delete_baoyue) : context.getString(
                                            R.string.home_delete_some_books, cellTags.size());
                            
                            ShelfManager.showDeleteGroupDialog(context,message,cellTags, this.cellTag.isVisible());
                        }
                    }else if(holder.item.getType() == 7)
                    {
                        // Type 7 pre-fills the dialog with the current group name; the confirm
                        // callback set up in the constructor does the renaming.
                        MAStatistic.trackRenameGroup();
                        this.editDialog.setCategory(DataCategory.Book);
                        this.editDialog.setInitialName(cellTag.getGroup().getGroup());
                        this.editDialog.show();
                    }else if(holder.item.getType() == 10)
                    {
                        // no action for this item
                    }else if(holder.item.getType() == 5)
                    {
                        // Type 5 only records statistics in this adapter.
                        MAStatistic.trackSubsOrderManage();
                        if(this.cellTag.getGroup() != null)
                        {
                            MAStatistic.logEvent("b1-31", new String[]{this.cellTag.getGroup().getId()});                          
                        }
                        
                    }
                    else if(holder.item.getType() == 3)
                    {
                        MAStatistic.trackSubsManage();
                        if(this.cellTag.getGroup() != null)
                        {
                            MAStatistic.logEvent("b1-30", new String[]{this.cellTag.getGroup().getId()});
                        }
                        // Type 3 expects a Book and opens its subscription info.
                        Book book = (Book)this.cellTag.getGroup();
                        SubsInfoActivity.launch(context, book
                                .getSubscribe());
                    }
                    else if(holder.item.getType() == 4)
                    {
                        MAStatistic.trackBaoyueManage();
                        // Type 4 expects a Book and opens package details by the book's id.
                        Book book = (Book)this.cellTag.getGroup();
                        BaoyuePackageDetailActivity.open(context, book.getId());
                    }
                    
                    // Runs after every item type, including 10, which has no branch action.
                    ShelfManager.broadcastPinChanged();
                    
                    if(this.operateListener != null)
                    {
                        this.operateListener.onOperate(holder.item,this.cellTag);
                    }

                    // The pop window closes last, after the listener has seen the item and cell.
                    if (this.popWindow != null)
                    {
                        this.popWindow.dismiss();
                    }
                }
            }
        
        }
       
        
    }

    
    /**
     * Optional; stays null until setOperateListener is called, and onClick checks for that.
     */
    private BookOperatePopWindow.OnBookOperateListener operateListener ;
    
    public void setOperateListener(BookOperatePopWindow.OnBookOperateListener operateListener)
    {
        this.operateListener = operateListener;
    }
    
    class ViewHolder
    {
        TextView            titleView;
        ImageView           iconView;
        TextView            subtitleView;
        BookOperateItem     item;

        public void bindViews(View v)
        {
            titleView = (TextView) v.findViewById(2131298692);
            iconView = (ImageView) v.findViewById(2131297397);
            subtitleView = (TextView) v.findViewById(2131298737);            
        }

        public void bind(BookOperateItem item,View view)
        {
            if (item != null)
            {
                titleView.setText("" + item.getTitle());
                // A missing extra clears the subtitle so a recycled row does not keep another
                // item's text.
                if(item.getExtra() != null)
                {
                    subtitleView.setText(item.getExtra());
                }
                else
                {
                    subtitleView.setText("");
                }
                Drawable icon = BookOperateManager.getInstance().getIcon(item);
                // A null icon leaves the previous image in place on a recycled row.
                if (icon != null)
                {
                    iconView.setImageDrawable(icon);
                }

                // A disabled row gets no click callbacks and uses the disabled text color; enabled
                // rows use the normal group name color.
                if (item.isEnabled())
                {
                    view.setEnabled(true);
                    titleView.setTextColor(SkinManager.getInstance(context)
                            .getColor(com.netease.pris.R.color.subs_manager_center_group_name_color));
                } else
                {
                    view.setEnabled(false);
                    titleView.setTextColor(SkinManager.getInstance(context)
                            .getColor(com.netease.pris.R.color.shelf_operate_item_disable_color));
                }
            }
        }
    }
}
