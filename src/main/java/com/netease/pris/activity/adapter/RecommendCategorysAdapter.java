/*
 * Splits the visible recommended categories into pages of nine, and each row of this adapter is
 * one page. Each page view receives this adapter, its page index and the checked-id set, then
 * pulls views for single categories through getItemView. The constructor copies only the shown
 * categories but records checked ids from every category passed in. The same set object is handed
 * to every page, and getCheckedIds reads from it. Per-page keys are created on first request and
 * kept for the adapter's lifetime.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.PRISAPI;
import com.netease.pris.R;
import com.netease.pris.activity.view.RecommendItemView;
import com.netease.pris.activity.view.RecommendPageView;
import com.netease.pris.atom.data.RecomCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

//推荐类目的分页adapter 每页展示9个类目
public class RecommendCategorysAdapter extends BaseAdapter {
    //展示的上下文
    private Context context;
    //类目的填充器
    private LayoutInflater inflater;
    //哪些类目是被选中过的 记录下它的id
    private HashSet<String> checkedIds;
    //需要展示的类目
    private List<RecomCategory> categories;

    /**
     * Maps a page index to its key; getPageKey fills it lazily, so a page gets the same key on
     * every later call.
     */
    private HashMap<Integer, Integer> pageKeys = new HashMap<Integer, Integer>();

    /**
     * 是否为图书模式
     */
    private boolean bookMode = false;

    /**
     * 初始化时需要的参数 上下文 类目列表
     *
     * @param context
     * @param categories
     */
    public RecommendCategorysAdapter(Context context, List<RecomCategory> categories, boolean bookMode) {
        super();
        // A separate list, so later changes to the caller's list do not alter the pages.
        this.categories = new ArrayList<RecomCategory>();
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedIds = new HashSet<String>();
        if (null != checkedIds) {
            checkedIds.clear();
        }
        this.categories.clear();
        if (categories != null) {
            for (RecomCategory rc : categories) {
                if (rc.isShow()) {
                    this.categories.add(rc);
                }

                // Checked ids are gathered even for hidden categories, so getCheckedIds still
                // returns them.
                if (rc.isChecked()) {
                    checkedIds.add(rc.getId());
                }
            }
        }

        this.bookMode = bookMode;
    }

    /**
     * 获得被勾选的所有类目id
     *
     * @return
     */
    public List<String> getCheckedIds() {
        // Returns null, not an empty list, when nothing is checked.
        List<String> ret = null;
        if(checkedIds != null && checkedIds.size() != 0) {
            ret = new ArrayList<String>();
            ret.addAll(checkedIds);
        }
        return ret;
    }

    @Override
    public int getCount() {
        // Rounds up to whole pages. For example, 20 categories give 20 / 9 = 2 with remainder 2,
        // so 3 pages; 18 give exactly 2; none give 0.
        int count = categories.size();
        return count % 9 > 0 ? count / 9 + 1 : count / 9;
    }

    @Override
    public Object getItem(int position) {
        // Here position indexes the category list, while getCount counts pages.
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getCategoryCount() {
        return categories.size();
    }

    /**
     * Reuses the given view or inflates one without attaching it, then binds the category at pos.
     * The pos is an index into the whole category list, not a position within a page.
     */
    public View getItemView(int pos, ViewGroup parent, View view,
            int orientation, int page) {
        if (view == null) {
            view = inflater.inflate(R.layout.recommend_item_layout, parent,
                    false);
        }
        bindItemView(view, pos);
        return view;
    }

    private void bindItemView(View view, int pos) {
        final RecommendItemView item = (RecommendItemView) view;
        RecomCategory rc = categories.get(pos);
        item.setRecommendData(rc);
        item.setTitleText(rc.getTitle());
        item.setDataPos(pos);
        item.setIsBook(bookMode);
    }

    @Override
    public View getView(int pos, View previous, ViewGroup parent) {

        View v = previous;
        if (v == null)
            v = inflater.inflate(R.layout.recommend_page_layout, null);
        RecommendPageView page = (RecommendPageView) v;
        page.setAdapter(this);
        page.setDataPos(pos);
        page.setCheckedSet(checkedIds);
        return v;
    }

    /**
     * 每个页面的key要暂时维持一下
     *
     * @param pos
     * @return
     */
    public int getPageKey(int pos) {
        // Only page indexes from 0 to getCount() - 1 are accepted; any other value throws.
        if (pos < 0 || pos >= getCount()) {
            throw new RuntimeException("invalid position");
        }
        int ret = -1;
        Integer rid = pageKeys.get(pos);
        if (null == rid)// 说明此页面更下要创建一个key
        {
            // The first request for a page stores the value of PRISAPI.getServiceStatus() as that
            // page's key.
            int key = PRISAPI.getServiceStatus();
            pageKeys.put(pos, key);
            ret = key;
        } else {
            ret = rid.intValue();
        }
        return ret;
    }
}
