/*
 * Backs the book-management list, where each row is either a single book or a group chosen by
 * isShowBadge. Group rows show up to four child covers, and show a selection marker only when
 * ManagerBookManage counts a selected child. Single rows show their own cover and a marker that
 * mirrors isSelected. Each row's ViewHolder is stored as its tag and records the bound model as
 * the last step of bind. onClick reads that model back from the tag and passes it to
 * OnManageAdapterClickListener.
 */
package com.netease.bookshelf.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.utils.TextUtils;
import com.netease.bookshelf.R;
import com.netease.bookshelf.manager.ui.ManagerBookManage;
import com.netease.bookshelf.model.ShelfModel;
import com.netease.bookshelf.ui.view.HomeGroupItem;
import com.netease.bookshelf.util.BookShelfUIUtil;
import com.netease.framework.SkinManager;
import com.netease.pris.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 书籍管理adapter
 */
public class BookManageAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Held by reference from the constructor or setModels; a null list is treated as empty by
     * getCount.
     */
    private List<ShelfModel> models;
    private LayoutInflater inflater;
    private OnManageAdapterClickListener clickListener;
    private Context context;

    public BookManageAdapter(Context context, List<ShelfModel> manageList) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        models = manageList;
    }

    public void setModels(List<ShelfModel> models) {
        this.models = models;
    }

    @Override
    public int getCount() {
        return null == models ? 0 : models.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes a non-null list; the list view only asks for positions below getCount.
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.bookshelf_module_item_list_book_shelf, parent,
                    false);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShelfModel model = models.get(position);
        // The click handler looks up the model through the row's tag at click time, so a recycled
        // row reports the book it now shows.
        convertView.setOnClickListener(this);
        holder.bind(model, position);
        return convertView;
    }

    /**
     * Per-row view cache stored as the row's tag. boundModel is the only link onClick has from a
     * row to its model.
     */
    class ViewHolder {
        TextView authorView;
        TextView progressInfoView;

        TextView titleView;
        TextView selectView;
        View coverLayout;
        View playView;
        ImageView newRemindView;
        HomeGroupItem groupItem;
        RelativeLayout groupOneLayout;
        RelativeLayout groupTwoLayout;
        RelativeLayout groupThreeLayout;
        RelativeLayout groupFourLayout;
        List<RelativeLayout> groupLayouts;
        ImageView groupArrow;
        ImageView tagView;
        RelativeLayout singleLayout;

        ShelfModel boundModel;

        public void bindViews(View convertView) {
            coverLayout = convertView.findViewById(R.id.single_cover_layout);
            titleView = (TextView) convertView.findViewById(R.id.tv_title);
            tagView = (ImageView) convertView.findViewById(R.id.iv_tag);
            playView = convertView.findViewById(R.id.iv_play);
            authorView = (TextView) convertView.findViewById(R.id.author_or_newchapter);
            progressInfoView = (TextView) convertView.findViewById(R.id.tv_progress_info);
            newRemindView = (ImageView) convertView.findViewById(R.id.iv_new_remind);
            selectView = (TextView) convertView.findViewById(R.id.tv_select);
            // This is the visibility at inflation only; bind sets it again for each model.
            selectView.setVisibility(View.VISIBLE);
            groupOneLayout = (RelativeLayout) convertView.findViewById(R.id.layout_group_one);
            groupTwoLayout = (RelativeLayout) convertView.findViewById(R.id.layout_group_two);
            groupThreeLayout = (RelativeLayout) convertView.findViewById(R.id.layout_group_three);
            groupFourLayout = (RelativeLayout) convertView.findViewById(R.id.layout_group_four);
            singleLayout = (RelativeLayout) convertView.findViewById(R.id.linearLayout_single);
            groupItem = (HomeGroupItem) convertView.findViewById(R.id.linearLayout_group);
            groupArrow = (ImageView) convertView.findViewById(R.id.iv_group_arrow);
            // The array order fixes which slot the i-th child fills: index 0 goes to group one and
            // index 3 goes to group four.
            final RelativeLayout[] groupLayoutArray = new RelativeLayout[] { groupOneLayout,
                    groupTwoLayout, groupThreeLayout, groupFourLayout };
            groupLayouts = new ArrayList<RelativeLayout>();
            groupLayouts.addAll(Arrays.asList(groupLayoutArray));
        }

        public void bind(ShelfModel model, int position) {
            // Group rows hide the single cover and the progress line and show the cover grid.
            // Single rows do the reverse and bind their own cover.
            if (model.isShowBadge()) {
                coverLayout.setVisibility(View.GONE);
                progressInfoView.setVisibility(View.GONE);
                singleLayout.setVisibility(View.GONE);
                groupItem.setVisibility(View.VISIBLE);
                tagView.setVisibility(View.INVISIBLE);
                bindGroupCovers(model);
            } else {
                coverLayout.setVisibility(View.VISIBLE);
                playView.setVisibility(View.GONE);
                singleLayout.setVisibility(View.VISIBLE);
                groupItem.setVisibility(View.GONE);
                progressInfoView.setVisibility(View.VISIBLE);
                bindCoverLayout(model);
            }
            titleView.setText(model.getCover());
            titleView.setTag(model);
            authorView.setText(model.getAuthor());
            progressInfoView.setText(model.getAnchor());
            // This runs after both branches, so it decides the play icon for single books too,
            // overriding the GONE set above.
            if (model.isHighlighted()) {
                playView.setVisibility(View.VISIBLE);
            } else {
                playView.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(model.getUpdateTitle())) {
                newRemindView.setVisibility(View.GONE);
            } else {
                newRemindView.setVisibility(View.VISIBLE);
            }
            // A value of -1 means no corner tag; any other value is a drawable resource id. If the
            // lookup throws, the tag view keeps its earlier state, which for a group is the
            // INVISIBLE set above.
            if (model.getPosition() != -1) {
                try {
                    tagView.setImageDrawable(SkinManager.getInstance(context).getDrawable2(
                            model.getPosition()));
                    tagView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            } else {
                tagView.setVisibility(View.GONE);
            }
            if (model.isShowBadge()) {
                // A group shows a selected marker in place of its arrow as soon as at least one
                // child counts as selected. For example, 0 of 5 selected shows the arrow, while 2
                // of 5 shows the marker.
                if (ManagerBookManage.getInstance().getSelectedCount(model.getChildren()) > 0) {
                    selectView.setVisibility(View.VISIBLE);
                    groupArrow.setVisibility(View.GONE);
                    selectView.setSelected(true);
                } else {
                    selectView.setVisibility(View.GONE);
                    groupArrow.setVisibility(View.VISIBLE);
                }
            } else {
                selectView.setVisibility(View.VISIBLE);
                groupArrow.setVisibility(View.GONE);
                if (model.isSelected()) {
                    selectView.setSelected(true);
                } else {
                    selectView.setSelected(false);
                }
            }
            // Set after every view has been updated; onClick reads it.
            boundModel = model;
        }

        public void bindCoverLayout(ShelfModel model) {
            BookShelfUIUtil.bindItemView(singleLayout, model, false, true);
        }

        /**
         * All four slots are hidden first, so a recycled row that held more children keeps no
         * stale covers. With 6 children, slots 0–3 are filled and children 4 and 5 are skipped.
         * With 2 children, slots 0 and 1 show and 2 and 3 stay hidden. A null child list leaves
         * all four hidden.
         */
        public void bindGroupCovers(ShelfModel model) {
            List<ShelfModel> models = model.getChildren();
            for (RelativeLayout layout : groupLayouts) {
                layout.setVisibility(View.GONE);
            }
            if (models != null) {
                for (int i = 0; i < models.size(); i++) {
                    ShelfModel childModel = models.get(i);
                    if (i <= 3) {
                        RelativeLayout layout = groupLayouts.get(i);
                        layout.setVisibility(View.VISIBLE);
                        // Child covers are bound with the third argument true, where single-book
                        // covers pass false.
                        BookShelfUIUtil.bindItemView(layout, childModel, true, true);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A click that CommonUtil.isFastDoubleClick flags as a fast repeat is dropped.
        if (CommonUtil.isFastDoubleClick(v)) {
            return;
        }
        Object tag = v.getTag();
        if (tag != null && tag instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) tag;
            // Clicks are ignored until a listener is set and the row has been bound at least once.
            if (holder.boundModel != null && clickListener != null) {
                clickListener.onManageBookClicked(holder.boundModel);
            }
        }
    }

    public void setClickListener(OnManageAdapterClickListener group) {
        this.clickListener = group;
    }

    /**
     * Receives the model of the tapped row, whether it is a single book or a group.
     */
    public interface OnManageAdapterClickListener {

        void onManageBookClicked(ShelfModel model);
    }
}
