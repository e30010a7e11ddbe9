/*
 * Lists books for a list view, each row showing a cover loaded from a URL, the title, the summary
 * and an author/category line. The book list is created on the first non-empty addBooks call, so
 * the count stays zero until then. Each row is inflated once, given a view holder whose cover is
 * sized to the default cover size, and rebound on every getView.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.activity.util.ResUtil;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.social.data.BookInfo;
import com.netease.util.ImageUtilNew;

import java.util.Collection;
import java.util.LinkedList;

public class BaoyuePackageBooksAdapter extends BaseAdapter {

    private static class ViewHolder {
        UrlImageView coverImage;
        TextView nameText;
        TextView authorText;
        TextView typeText;
    }

    private Context context;
    private LinkedList<BookInfo> books;

    public BaoyuePackageBooksAdapter(Context context) {
        this.context = context;
    }

    public void addBooks(Collection<BookInfo> infos) {
        // Null or empty input is ignored without a refresh.
        if (infos != null && infos.size() != 0) {
            if (books == null) {
                books = new LinkedList<BookInfo>(infos);
            } else {
                books.addAll(infos);
            }
            notifyDataSetChanged();
        }
    }
    
    public void clearBooks() {
        if (books != null) {
            books.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return books != null ? books.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions are clamped, e.g. -1 gives the first book and 7 with 5 books
        // gives the last; null only when there are no books.
        Object result = null;
        if (books != null) {
            int count = books.size();
            if (count != 0) {
                if (position < 0) {
                    result = books.get(0);
                } else if (position >= count) {
                    result = books.get(count - 1);
                } else {
                    result = books.get(position);
                }
            }
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.baoyue_package_detail_book_list_item_layout, null);
            vh = createViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        BookInfo book = (BookInfo) getItem(position);
        bindBook(vh, book);
        return convertView;
    }

    private ViewHolder createViewHolder(View convertView) {
        ViewHolder vh = new ViewHolder();
        vh.coverImage = (UrlImageView) convertView.findViewById(R.id.BookCover);
        vh.nameText = (TextView) convertView.findViewById(R.id.BookName);
        vh.authorText = (TextView) convertView.findViewById(R.id.Author);
        vh.typeText = (TextView) convertView.findViewById(R.id.Type);
        // The cover size is set only when a row is inflated; recycled rows keep it.
        ViewGroup.LayoutParams lp = vh.coverImage.getLayoutParams();
        int[] defaultCoverSize = ResUtil.getDefaultCoverSize(context);
        lp.width = defaultCoverSize[0];
        lp.height = defaultCoverSize[1];
        vh.coverImage.setLayoutParams(lp);
        return vh;
    }

    private void bindBook(ViewHolder vh, BookInfo book) {

        String authorCategory = book.getAuthor();
        // E.g. author and category give "Author/Category", a null author gives the category alone,
        // and an empty category leaves the author as is, which may be null.
        if (!TextUtils.isEmpty(book.getCategory())) {
            if (authorCategory != null) {
                authorCategory += "/" + book.getCategory();
            } else {
                authorCategory = book.getCategory();
            }
        }

        vh.authorText.setText(authorCategory);
        vh.coverImage.setImageNeedBackground(true);
        ImageUtilNew.loadImage(context, vh.coverImage, book.getCoverUrl());
        vh.typeText.setText(book.getSummary());
        vh.nameText.setText(book.getTitle());
    }

}
