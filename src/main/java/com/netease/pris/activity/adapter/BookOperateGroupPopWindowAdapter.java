/*
 * Lists move targets for the marked books in a pop window, with an entry whose position is 0
 * meaning the shelf and the other entries being groups. setCellTags supplies the targets and
 * setCellGroups supplies the lists the marked books are taken from, and both must be set before a
 * tap. Tapping the shelf entry takes each marked book that is in a group out to the shelf. Tapping
 * a group removes marked books that sit in other groups from their lists, then merges every
 * collected book into that group with the group's min order and zone type. Both paths broadcast
 * refreshes and a pin change, then dismiss the pop window.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.activity.util.ToastUtils;
import com.netease.category.R;
import com.netease.framework.SkinManager;
import com.netease.pris.activity.view.BookOperateGroupPopWindow;
import com.netease.pris.atom.data.Book;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.HomeBookCellTag;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BookOperateGroupPopWindowAdapter extends BaseAdapter implements View.OnClickListener
{
    private Context            context;
    LayoutInflater             inflater;
    private List<HomeBookCellTag> cellTags;
    /**
     * Each list is walked and edited in place through its iterator, and the remaining tags have
     * their indexes renumbered after a removal.
     */
    private Set<List<HomeBookCellTag>>  cellGroups;
    private BookOperateGroupPopWindow popWindow;
    private OnGroupItemClickListener groupItemListener;
    
    
    public BookOperateGroupPopWindowAdapter(Context context,BookOperateGroupPopWindow popWindow)
    {
        this.context = context;
        this.popWindow = popWindow;
        this.inflater = LayoutInflater.from(this.context);
    }
    
    public void setCellTags(List<HomeBookCellTag> cellTags)
    {
        this.cellTags = cellTags;
    }
    public void setCellGroups(Set<List<HomeBookCellTag>> cellGroups)
    {
        this.cellGroups = cellGroups;
    }

    @Override
    public int getCount()
    {
        return this.cellTags != null && this.cellTags.size() > 0?this.cellTags.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return this.cellTags.get(position);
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
            convertView = this.inflater.inflate(2131427657, parent, false);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Records which target the row shows so onClick can read it back from the row's tag.
        holder.cellTag = this.cellTags.get(position);
        holder.bind(this.cellTags.get(position),position);
        convertView.setOnClickListener(this);
                
        return convertView;
    }

    @Override
    public void onClick(View v)
    {
        // Rapid repeated taps are ignored so books are not moved twice.
        if(!CommonUtil.isFastDoubleClick(v))
        {
            Object obj = v.getTag();
            if (obj != null && obj instanceof ViewHolder)
            {
                ViewHolder holder = (ViewHolder) obj;
                if(holder.cellTag != null)
                {
                    // Position 0 is the shelf entry, which bind titles as move to shelf.
                    if(holder.cellTag.getPosition() == 0)//移动到书架
                    {
                        MAStatistic.trackMoveToShelf();
                        
                        MAStatistic.logEvent("b1-21", new String[0]);
                        
                        for(List<HomeBookCellTag> tags : this.cellGroups)
                        {
                            Iterator<HomeBookCellTag> iterator = tags.iterator();
                            while(iterator.hasNext())
                            {
                                HomeBookCellTag tempTag = iterator.next();
                                // Only tags that are both marked and inside a group are moved;
                                // unmarked or loose tags stay where they are.
                                if(tempTag.isMarked() && tempTag.isInGroup())
                                {
                                    // The zone type is reset to 0 before the parent moves the
                                    // book, and the book refresh is broadcast for each moved tag.
                                    tempTag.setZoneType(0);
                                    tempTag.getParentTag().moveBookToGroup(tempTag.getIndex(),0,-10000);
                                    ShelfManager.broadcastBookRefresh();
                                    // Removing through the iterator lets the loop keep walking the
                                    // same list safely.
                                    iterator.remove();
                                    tempTag.setMarked(false);
                                    // After the removal, tags from the removed index onward shift
                                    // down by one and are renumbered. In a list of four where
                                    // index 1 is removed, the former indexes 2 and 3 get
                                    // setIndex(1) and setIndex(2). This relies on getIndex
                                    // matching the list position.
                                    for(int j = tempTag.getIndex(); j < tags.size(); j++)
                                    {
                                        tags.get(j).setIndex(j);
                                    }
                                }
                                // Sits inside the loop, so a list refresh is broadcast for every
                                // tag visited, moved or not.
                                ShelfManager.broadcastListRefresh();
                            }
                        }
                        
                        
                    }
                    else//添加到分组情况
                    {
                        // Books to add are collected here and merged only after all lists have
                        // been walked.
                        List<HomeBookCellTag> mTemp = new ArrayList<HomeBookCellTag>();
                        for(List<HomeBookCellTag> tt : this.cellGroups)
                        {
                            Iterator<HomeBookCellTag> iterator = tt.iterator();
                            
                            while(iterator.hasNext())
                            {
                                HomeBookCellTag tempTag = iterator.next();
                                
                                // A marked book inside a group other than the target, compared by
                                // gid, is moved by its parent, removed from its list, and the rest
                                // of the list is renumbered.
                                if(tempTag.isMarked() && tempTag.isInGroup() && tempTag.getParentTag().getGroup().getGid() != holder.cellTag.getGroup().getGid()  )
                                {
                                    tempTag.getParentTag().moveBook(tempTag.getIndex(),0);
                                    iterator.remove();
                                    for(int j = tempTag.getIndex(); j < tt.size(); j++)
                                    {
                                        tt.get(j).setIndex(j);
                                    }
                                }
                                
                                // Any marked tag whose parent group differs from the target is
                                // collected, including ones just removed above; tags already in
                                // the target are skipped.
                                if(tempTag.isMarked() && tempTag.getParentTag().getGroup().getGid() != holder.cellTag.getGroup().getGid())
                                {
                                    mTemp.add(tempTag);
                                }
                                
                                    
                            
                            }
                            
                        }
                       
                        // Each collected book takes the target's min order and zone type before
                        // being merged, so it sorts with that group.
                        for(HomeBookCellTag mtt : mTemp)
                        {
                            Book book = (Book)mtt.getGroup();
                            book.setOrder(holder.cellTag.getMinOrder());
                            mtt.setZoneType(holder.cellTag.getZoneType());
                            holder.cellTag.mergeTag(mtt);
                        }
                       
                        ShelfManager.broadcastBookRefresh();
                        ShelfManager.broadcastListRefresh();
                        
                        ToastUtils.showText(context, context.getResources().getString(R.string.add_group_success));
                        
                        // The event carries the target group's gid.
                        MAStatistic.logEvent("b1-22", new String[]{String.valueOf(holder.cellTag.getGroup().getGid())});
                    }
                    
                    // Broadcast for both the shelf path and the group path.
                    ShelfManager.broadcastPinChanged();
                    
                    if(popWindow != null)
                    {
                        popWindow.dismiss();
                    }
                }
            }
        }
        
    }

    class ViewHolder
    {
        HomeBookCellTag            cellTag;
        TextView            titleView;
        ImageView           iconView;

        public void bindViews(View v)
        {
            titleView = (TextView) v.findViewById(2131298660);
            iconView = (ImageView) v.findViewById(2131297397);
        }

        public void bind(HomeBookCellTag cellTag,int posititon)
        {
            // minOrder holds getPosition(); 0 marks the shelf entry.
            int minOrder = cellTag.getPosition();
            // The bookcase icon needs both row 0 and position 0. A position-0 entry in another row
            // gets the group icon but still the move to shelf title.
            if(posititon == 0 && minOrder == 0)
            {
                iconView.setImageDrawable(SkinManager.getInstance(context).getDrawable(
                        com.netease.pris.R.drawable.icon_bookcase));
            }
            else
            {
                iconView.setImageDrawable(SkinManager.getInstance(context).getDrawable(
                        com.netease.pris.R.drawable.subs_group_icon));
            }

            if( minOrder == 0)
            {
                titleView.setText(R.string.move_to_shelf);
            }
            else
            {
                titleView.setText("" + cellTag.getGroup().getGroup());
            }
          
            
        }
    }
    
    /**
     * A no-argument callback that the adapter stores through setGroupItemListener.
     */
    public  interface OnGroupItemClickListener
    {
        void onItemSelected();
    }
    
    public void setGroupItemListener(OnGroupItemClickListener listener)
    {
        this.groupItemListener = listener;
    }
}
