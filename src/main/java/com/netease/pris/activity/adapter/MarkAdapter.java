package com.netease.pris.activity.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.book.data.BookMark;

/**
 * The bookmarks of a comic: chapter title, page (index + 1) and the time the mark was made.
 */
public class MarkAdapter extends BaseAdapter {

    private final Context context;
    private final BookMark[] marks;

    public MarkAdapter(Context context, BookMark[] marks) {
        this.context = context;
        this.marks = marks;
    }

    public BookMark getBookMark(int position) {
        return marks != null && position >= 0 && position < marks.length ? marks[position] : null;
    }

    @Override
    public int getCount() {
        return marks == null ? 0 : marks.length;
    }

    @Override
    public Object getItem(int position) {
        return getBookMark(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.book_mark_item, parent, false);
        }
        BookMark mark = marks[position];
        ((TextView) v.findViewById(R.id.mark_chapter_title)).setText(mark.title);
        ((TextView) v.findViewById(R.id.mark_percentage)).setText(String.valueOf(mark.index + 1));
        ((TextView) v.findViewById(R.id.mark_date)).setText(
                DateFormat.getDateFormat(context).format(new java.util.Date(mark.time)));
        return v;
    }
}
