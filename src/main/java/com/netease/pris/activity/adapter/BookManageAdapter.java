/*
 * Shows shelf cells in a management list, either as a group card with up to four child covers or
 * as a single book with title, subtitle and reading progress, and lets a tap toggle a book's
 * selection. getView inflates a row once, stores a ViewHolder as the row tag, records the bound
 * cell in the holder and registers the adapter itself as the click listener. onClick reads the
 * holder back from the tapped row's tag. A group tap opens the injected BookGroupDialog in manager
 * mode. A book tap flips the marked flag on the cell's first child, broadcasts through
 * ShelfManager and calls notifyDataSetChanged, so bindCell redraws the selection indicator from
 * getMarkedCount.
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

import com.netease.category.R;
import com.netease.pris.activity.view.BookGroupDialog;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.Group;
import com.netease.pris.book.model.BookState;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.HomeBookCellTag;
import com.netease.pris.fragments.widgets.HomeGroupItem;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.task.MainGridUtil;
import com.netease.pris.util.font.PrisFontManager;
import com.netease.pris.util.font.PrisFonts;
import com.netease.service.pris.PRISService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class BookManageAdapter extends BaseAdapter implements View.OnClickListener
{
    private Context               context;
    private LayoutInflater        inflater;
    /**
     * Held by reference from the caller; while null, getCount reports zero rows.
     */
    private Vector<HomeBookCellTag>  cellTags;
    /**
     * Optional; while it is null, tapping a group cell does nothing.
     */
    private BookGroupDialog    groupDialog;

    /**
     * The inflater comes from the given context, and the vector is kept as is, so the caller's
     * later edits show up after the next notifyDataSetChanged.
     */
    public BookManageAdapter(Context context, Vector<HomeBookCellTag> cellTags)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.cellTags = cellTags;
    }

    public void setGroupDialog(BookGroupDialog groupDialog)
    {
        this.groupDialog = groupDialog;
    }
    
    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw
     * with the new cells.
     */
    public void setCellTags(Vector<HomeBookCellTag> cellTags)
    {
        this.cellTags = cellTags;
    }

    @Override
    public int getCount()
    {
        return this.cellTags == null ? 0 : this.cellTags.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.cellTags.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so ids carry no meaning for this list.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A new row inflates its layout and looks up its child views once; recycled rows reuse the
        // holder kept in their tag.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(2131427648,
                    parent, false);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        }
        else
        {
            // Only recycled rows get the current typeface reapplied from PrisFontManager here.
            PrisFonts.applyTypeface(convertView, PrisFontManager.getInstance().getTypeface());
            holder = (ViewHolder) convertView.getTag();
        }

        // All rows share this adapter as listener; onClick tells rows apart by the ViewHolder in
        // the view's tag, not by position.
        convertView.setOnClickListener(this);

        // The holder's cellTag is replaced before binding, so a recycled row's click acts on the
        // cell it now shows rather than the one it was created for.
        holder.bindTag(holder.cellTag = this.cellTags.get(position));
        return convertView;
    }

    @Override
    public void onClick(View v)
    {
        Object obj = v.getTag();
        if (obj != null && obj instanceof ViewHolder)
        {
            ViewHolder holder = (ViewHolder) obj;

            int id = v.getId();

            HomeBookCellTag cellTag = holder.cellTag;
            if (cellTag != null)
            {
                // Group cells are not toggled here; the dialog receives the whole cell in Manager
                // mode.
                if (cellTag.isGroup())
                {
                    if (this.groupDialog != null)
                    {
                        this.groupDialog.setGroupData(cellTag, BookGroupDialog.Type.Manager);
                        this.groupDialog.show();
                    }
                }
                else
                {
                    // A non-group cell keeps its selection on its first child tag; with no
                    // children nothing is toggled, broadcast or redrawn.
                    List<HomeBookCellTag> children = cellTag.getChildren();
                    HomeBookCellTag bookTag = null;
                    if (children.size() > 0)
                        bookTag = children.get(0);

                    if (bookTag != null)
                    {
                        // Toggles the flag; the select statistic is recorded only when marking,
                        // not when unmarking.
                        if (bookTag.isMarked())
                            bookTag.setMarked(false);
                        else
                        {
                            MAStatistic.trackManageSelectBook();
                            bookTag.setMarked(true);
                        }

                        // Event b1-20 is logged with the data object's id and "0" on both select
                        // and deselect, but only when that child has a data object.
                        if (null != bookTag.getGroup())
                        {
                            MAStatistic.logEvent("b1-20", new String[]{bookTag.getGroup().getId(), "0"});
                        }   
                        
                        // Other shelf listeners are notified before this list redraws itself.
                        ShelfManager.broadcastCode(56);

                        // Rebinding every visible row makes bindCell pick up the new marked count
                        // and switch the selection indicator.
                        this.notifyDataSetChanged();
                    }

                }
            }
        }
    }

    /**
     * Caches one row's child views and the cell it currently shows; as an inner class it reads
     * context from the adapter.
     */
    class ViewHolder
    {
        HomeBookCellTag  cellTag;
        TextView   titleView;
        TextView   subtitleView;
        TextView   progressView;
        ImageView  updateBadge;
        TextView   selectView;
        ImageView  tagIcon;                  //标签图标
        View       playView;
        RelativeLayout firstLayout;
        RelativeLayout secondLayout;
        RelativeLayout thirdLayout;
        RelativeLayout fourthLayout;
        RelativeLayout  contentLayout;    //书籍的公共布局
        HomeGroupItem   groupItem;        //书籍分组的布局
        ImageView  selectIcon;                  //未选中的图标（仅仅在分组情况下）
        
        /**
         * Holds the four cover slots in a fixed order; bindGroupBooks fills them by child index 0
         * to 3.
         */
        List<RelativeLayout> coverLayouts;
       
        public void bindViews(View v)
        {
            this.titleView = (TextView) v.findViewById(R.id.tv_title);
            this.tagIcon = (ImageView)v.findViewById(R.id.iv_tag);
            this.playView = v.findViewById(R.id.iv_play);
            this.subtitleView = (TextView) v.findViewById(2131296498);
            this.progressView = (TextView) v.findViewById(2131298698);
            this.updateBadge = (ImageView) v.findViewById(2131297406);
            this.selectView = (TextView) v.findViewById(R.id.tv_select);
            // Made visible once here; bindCell decides per cell whether it stays visible.
            this.selectView.setVisibility(View.VISIBLE);
            this.firstLayout = (RelativeLayout) v.findViewById(2131297466);
            this.secondLayout = (RelativeLayout) v.findViewById(2131297468);
            this.thirdLayout = (RelativeLayout) v.findViewById(2131297467);
            this.fourthLayout = (RelativeLayout) v.findViewById(2131297465);
            this.contentLayout = (RelativeLayout) v.findViewById(2131297539);
            this.groupItem = (HomeGroupItem)v.findViewById(2131297514);
            this.selectIcon = (ImageView)v.findViewById(2131297398);

            // The array order decides slot assignment: child 0 goes to firstLayout, child 1 to
            // secondLayout, child 2 to thirdLayout and child 3 to fourthLayout.
            RelativeLayout []layouts = {firstLayout, secondLayout, thirdLayout, fourthLayout};
            this.coverLayouts = new ArrayList<RelativeLayout>();            
            this.coverLayouts.addAll(Arrays.asList(layouts));
        }

        public void bindTag(HomeBookCellTag cellTag)
        {
            // A null cell binds nothing, so a recycled row keeps whatever it showed before.
            if (cellTag != null)
            {
                bindCell(cellTag);
            }
        }

        //绑定书籍的标签图标信息
        public void bindTagIcons(HomeBookCellTag cellTag)
        {
            // Expects the cell's data object to be a Book; only bindBook calls this.
            Book book = (Book)cellTag.getGroup();
            MainGridUtil.setBookTag(book, tagIcon);
            // For a book whose recommend flag is 1, setRecommendTag runs on the same icon after
            // setBookTag.
            if(book.getIsRecommendBook() == 1)
                MainGridUtil.setRecommendTag(book, tagIcon);
            MainGridUtil.bindBookCover(contentLayout, book, false, false, true);
        }


        //绑定分组中书籍的封面
        public void bindGroupBooks(HomeBookCellTag cellTag)
        {
            List<HomeBookCellTag> children = cellTag.getChildren();
            //因为是reset 所以所有的封面都preset到不可见状态
            for(RelativeLayout layout :coverLayouts)
            {
                layout.setVisibility(View.GONE);
            }

            if(children !=null)
            {
                for(int i = 0; i <children.size(); i++)
                {
                    Book book = (Book)(children.get(i).getGroup());
                    // Only the first four children get a cover. For six children, indices 0 to 3
                    // fill the slots and 4 and 5 are skipped. For two children, the third and
                    // fourth slots stay GONE.
                    if(i <= 3)
                    {
                        View layout = coverLayouts.get(i);
                        layout.setVisibility(View.VISIBLE);
                        MainGridUtil.bindBookCover(layout, book, false, true, true);
                    }
                    
                }
            }
        }

        /**
         * Fills the content for the cell's kind first, then sets the selection indicator from the
         * marked count.
         */
        private void bindCell(HomeBookCellTag cellTag)
        {
            if (cellTag.isGroup())
                this.bindGroup(cellTag);

            else
                this.bindBook(cellTag);

            int count = cellTag.getMarkedCount();
            if(cellTag.isGroup())
            {
                // A group with any marked child, for example two, shows selectView in its selected
                // state and hides selectIcon. With none marked, selectView is hidden and
                // selectIcon is shown instead.
                if (count > 0)
                {
                    this.selectView.setVisibility(View.VISIBLE);
                    this.selectIcon.setVisibility(View.GONE);                    
                    this.selectView.setSelected(true);
                } else
                {
                    this.selectView.setVisibility(View.GONE);
                    this.selectIcon.setVisibility(View.VISIBLE);  
                }

            }
           else
            {
               // A book row always shows selectView, and its selected state follows the count: 1
               // selects it, 0 clears it.
               this.selectView.setVisibility(View.VISIBLE);
               this.selectIcon.setVisibility(View.GONE);
                if (count > 0)
                {
                    this.selectView.setSelected(true);
                } else
                {
                    this.selectView.setSelected(false);
                }
            }
           
        }
        
        
        public void bindGroup(HomeBookCellTag cellTag){
            // A group swaps the single-book content layout for the group item, and hides the
            // progress and update badge.
            this.contentLayout.setVisibility(View.GONE);
            this.groupItem.setVisibility(View.VISIBLE);
                        
            this.progressView.setVisibility(View.GONE);
            this.updateBadge.setVisibility(View.GONE);
            
            //不显示标签图标
            this.tagIcon.setVisibility(View.INVISIBLE);
            
            Group group = (Group)cellTag.getGroup();

            this.titleView.setText(group.getGroup());
            // The subtitle uses the group's own child count, which can exceed the four covers
            // drawn below.
            this.subtitleView.setText("共" + group.getChildCount() + "本");

            //设置group中封面
            bindGroupBooks(cellTag);
        }
        
        /**
         * Branches on getBookSmallType for the values -1, 0, 21, 1 and 2. Any other type leaves
         * the title, subtitle and progress texts as they were and only binds the tag icons and
         * cover.
         */
        public void bindBook(HomeBookCellTag cellTag)
        {    
            // The play icon is hidden first, and only type 21 turns it back on.
            this.playView.setVisibility(View.GONE);
            this.contentLayout.setVisibility(View.VISIBLE);
            this.groupItem.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            Book book = (Book)cellTag.getGroup();
            // Type -1 has no update badge and an empty subtitle, and shows percentage progress
            // through bindProgress.
            if (book.getBookSmallType() == -1)
            {
                updateBadge.setVisibility(View.GONE);
                titleView.setText("" + book.getTitle());
                subtitleView.setText("");
                bindProgress(book);
                
            } else if(book.getBookSmallType() == 0)
            {
                playView.setVisibility(View.GONE);
                titleView.setText("" + book.getTitle());
                // The badge shows only when the server update time is later than the local one and
                // the update count is positive.
                if ((book.getUpdateTime() > book.getLocalUpdateTime())
                        && (book.getmUpdateCount() > 0))
                {
                    updateBadge.setVisibility(View.VISIBLE);
                } else
                {
                    updateBadge.setVisibility(View.GONE);
                }

                // Starts from the book's stored read count; a saved reading state can replace it
                // below.
                int mReadCount = book.getmReadCount();

                BookState state = ManagerBook.getBookState(context,
                        PRISService.getInstance().getAccount(), book.getId());

                if (state != null)
                {
                    // A saved chapterIndex above 0 becomes chapterIndex + 1. For example, index 4
                    // gives 5 read, and with 12 in total that leaves 7 unread. An index of 0 keeps
                    // the book's own count.
                    if (state.chapterIndex > 0)
                    {
                        mReadCount = state.chapterIndex + 1;
                    }
                }

                int noReadCount = book.getmTotalCount() - mReadCount;
                // Negative results are clamped, so a book with 10 chapters and 12 read shows 0
                // unread.
                noReadCount = noReadCount > 0 ? noReadCount : 0;

                // With nothing read, only the unread count is formatted; otherwise both counts
                // are.
                if (mReadCount == 0)
                {
                    progressView.setText(
                            context.getString(
                            R.string.book_has_not_read_count, noReadCount));
                } else
                {
                    progressView.setText(context.getString(
                            R.string.book_has_read_and_not_count, mReadCount,
                            noReadCount));
                }

                // When integrity is 3 the subtitle shows the latest update title, or empty if it
                // is null; otherwise it shows the author.
                if (book.getIntegrity() == 3)
                {
                    subtitleView.setText(book.getmUpdateTitle() != null ? book
                            .getmUpdateTitle() : "");
                } else
                {
                    subtitleView.setText("" + book.getBookAuthor());
                }
            } else if(book.getBookSmallType() == 21){
                playView.setVisibility(View.VISIBLE);
                titleView.setText(""+book.getTitle());
                if ((book.getUpdateTime() > book.getLocalUpdateTime())
                        && (book.getmUpdateCount() > 0))
                {
                    updateBadge.setVisibility(View.VISIBLE);
                    
                } else
                {
                    updateBadge.setVisibility(View.GONE);
                }
                int  mReadCount = 0;
                BookState state = ManagerBook.getBookState(context,
                        PRISService.getInstance().getAccount(), book.getId());
                
                if(state != null){
                    // Unlike type 0, chapterIndex is used directly, without + 1 and without
                    // falling back to the book's read count; with no saved state the count is 0.
                    mReadCount = state.chapterIndex;
                }
                if (mReadCount == 0)
                    progressView.setText(context.getString(
                            R.string.book_has_not_read_count_audio));
                else
                    progressView.setText(context.getString(
                            R.string.book_has_read_count_audio,mReadCount));
                
                if(book.getIntegrity() == 3)
                {
                    subtitleView.setText(book.getmUpdateTitle() != null ? book.getmUpdateTitle() : "" );
                }
                else
                {
                    // This type shows the anchor instead of the author.
                    subtitleView.setText("" + book.getBookAnchor());
                } 
                
            }
            else if (book.getBookSmallType() == 1)
            {
                // Type 1 shows the author as subtitle and percentage progress.
                updateBadge.setVisibility(View.GONE);
                titleView.setText(book.getTitle());
                subtitleView.setText("" + book.getBookAuthor());
                bindProgress(book);
            }
            else if (book.getBookSmallType() == 2)
            {
                // Type 2 clears the subtitle and shows percentage progress.
                updateBadge.setVisibility(View.GONE);
                subtitleView.setText("");
                titleView.setText(book.getTitle());
                bindProgress(book);
            }    
            // Runs for every book type, and sets the tag icon and the cover inside contentLayout.
            bindTagIcons(cellTag);
        }

        /**
         * Prefers the saved readPercent when it is above zero and otherwise uses the book's total
         * percent. The value is a fraction scaled to a one-decimal percentage, so 0.256 becomes
         * "25.6%".
         */
        public void bindProgress(Book book)
        {
            float process = 0;
            BookState state = ManagerBook.getBookState(context, PRISService.getInstance().getAccount(), book.getId());
            if (state != null && state.readPercent > 0.0f)
                process = state.readPercent;
            else
                process = (float) book.getTotalPercent();

            String format = "%.1f%%";
            String percent = String.format(format, process * 100);

            // The formatted text is built first but used only when progress is positive; type 21
            // picks the audio wording.
            String processString = context.getString(book.getBookSmallType() == 21? 
                    R.string.shelf_book_item_read_process_audio : R.string.shelf_book_item_read_process, percent);

            // Zero or negative progress shows the not-read text instead of "0.0%".
            if (process <= 0)
            {
                progressView
                        .setText(context.getString(book.getBookSmallType() == 21?
                                R.string.book_has_not_read_audio : R.string.book_has_not_read));
            } else
            {
                progressView.setText(processString);
            }
        }
    }
}
