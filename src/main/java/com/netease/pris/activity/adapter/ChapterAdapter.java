package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.bookparser.book.model.TocItem;
import com.netease.framework.SkinManager;
import com.netease.pris.R;

import java.util.List;

/**
 * The chapter list of a comic's contents: volume headings and chapters, the current chapter
 * highlighted. Chapters show the lock mark unless the book is free in the monthly package.
 */
public class ChapterAdapter extends BaseAdapter {

    private final Context context;
    private final List<TocItem> items;
    private final String currentId;
    private final boolean baoyueFree;

    public ChapterAdapter(Context context, List<TocItem> items, String currentId, boolean baoyueFree) {
        this.context = context;
        this.items = items;
        this.currentId = currentId;
        this.baoyueFree = baoyueFree;
    }

    public TocItem getTocItem(int position) {
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** The row of the current chapter, 0 when it is not in the list. */
    public int getCurrentPosition() {
        for (int i = 0; items != null && i < items.size(); i++) {
            if (currentId != null && currentId.equals(items.get(i).id)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getTocItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.book_toc_list_item, parent, false);
        }
        TocItem item = items.get(position);
        TextView name = (TextView) v.findViewById(R.id.name);
        name.setText(item.title);
        int color = currentId != null && currentId.equals(item.id)
                ? R.color.book_content_textcolor_select
                : (item.type == 0 ? R.color.book_toc_title_color : R.color.book_toc_toc_list_content);
        name.setTextColor(SkinManager.getInstance(context).getColor(color));
        ImageView vip = (ImageView) v.findViewById(R.id.vip);
        vip.setVisibility(item.type != 0 && !baoyueFree ? View.VISIBLE : View.GONE);
        return v;
    }
}
