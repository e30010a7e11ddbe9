/*
 * Backs an AdapterView grid of books, showing each book's cover, title, author and an optional tag
 * icon. The adapter keeps the caller's list itself rather than a copy, so outside changes show up
 * on the next redraw. setBooks swaps in a new list and redraws. Rows are reused through a tag
 * holder, and a cover is reloaded only when its URL changed or it has no image.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.activity.util.ResUtil;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Subscribe;
import com.netease.util.ImageUtilNew;

import java.util.List;

public class BooksGridAdapter extends BaseAdapter {

    private static class ViewHolder {
        UrlImageView cover;
        TextView title;
        TextView author;
        ImageView tagIcon;
    }

    /**
     * Shared with the caller, not copied, and may be null, which getCount treats as empty.
     */
    private List<Subscribe> books;
    private Context context;

    public BooksGridAdapter(Context ctx, List<Subscribe> list) {
        context = ctx;
        books = list;
    }

    @Override
    public int getCount() {
        return (books != null) ? books.size() : 0;
    }

    public void setBooks(List<Subscribe> list) {
        books = list;
        notifyDataSetChanged();
    }

    public Subscribe getSubscribe(int position) {
        return books.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getSubscribe(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.books_grid_item, null, false);
            ViewHolder holder = new ViewHolder();
            holder.cover = (UrlImageView) convertView.findViewById(R.id.book_cover);
            holder.title = (TextView) convertView.findViewById(R.id.book_title);
            holder.author = (TextView) convertView.findViewById(R.id.book_author);
            holder.tagIcon = (ImageView) convertView.findViewById(R.id.tag_icon);
            convertView.setTag(holder);
        }
        Subscribe book = getSubscribe(position);
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        UrlImageView cover = viewHolder.cover;
        // Before a new load the cover is cleared to no bitmap, so a reused row does not show the
        // previous book's image.
        if (!cover.isSameUrl(book.getSourceListCoverImage()) || (cover.getDrawable() == null)) {
            cover.resetImage((Bitmap) null, true);
            cover.setImageNeedBackground(true);
            cover.setNeedAlphaAnimation(true);
            ImageUtilNew.loadImage(context, cover, book.getSourceListCoverImage());
        }
        viewHolder.title.setText(book.getTitle());
        viewHolder.author.setText(book.getBookAuthor());

        // The icon is chosen from the book's flags, and a result of -1 hides it.
        int tagResId = ResUtil.getBookTagIcon(book.isIncomplete(), book.hasBookReduce(), book.hasBookSales(), book.isBookFreeRead(), book.hasBookShare());
        if (tagResId != -1) {
            // Both branches set visibility, because a reused row may keep the visibility set for a
            // previous book.
            viewHolder.tagIcon.setVisibility(View.VISIBLE);
            viewHolder.tagIcon.setImageResource(tagResId);
        } else {
            viewHolder.tagIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

}
