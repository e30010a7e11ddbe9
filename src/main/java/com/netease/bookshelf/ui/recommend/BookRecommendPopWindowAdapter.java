/*
 * Backs the recommendation grid: keeps its own list of books, binds each book's title, cover and
 * tick icon, and flips a book's selected flag when its cover or icon is tapped. The selection
 * lives on the Book objects, which the popup reads back through getBooks.
 */
package com.netease.bookshelf.ui.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.bookshelf.R;
import com.netease.framework.SkinManager;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.util.ImageUtilNew;

import java.util.ArrayList;

public class BookRecommendPopWindowAdapter extends RecyclerView.Adapter<BookRecommendPopWindowAdapter.ViewHolder> {
    /**
     * setBooks copies into this list, so the caller's list can change without affecting rows, but
     * the Book objects themselves are shared.
     */
    private final ArrayList<Book> books = new ArrayList<>();
    private final Context context;

    public BookRecommendPopWindowAdapter(Context context) {
        this.context = context;
    }

    public void setBooks(ArrayList<Book> Books) {
        books.clear();
        // A null argument makes addAll throw NullPointerException, after the old rows are already
        // cleared.
        books.addAll(Books);
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public ArrayList<Book> getBooks() {
        return books;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bookshelf_module_view_book_shelf_recommend_pop_adapter, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final Book book = books.get(position);
        viewHolder.titleView.setText(book.getTitle());
        // Cover image is loaded from the book's URL into the row's UrlImageView.
        ImageUtilNew.loadImage(context, viewHolder.coverView, book.getCoverUrl());

        if (book.isSelected()) {
            // Icon drawable follows the selected flag and is taken from SkinManager.
            viewHolder.selectedIcon.setImageDrawable(SkinManager.getInstance(context).getDrawable(R.drawable.book_shelf_pop_recomend_selecd));
        } else {
            viewHolder.selectedIcon.setImageDrawable(SkinManager.getInstance(context).getDrawable(R.drawable.book_shelf_pop_recomend_no_selecd));
        }

        viewHolder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cover and icon toggle the same flag; notifyItemChanged rebinds only this row so
                // its icon swaps.
                book.setSelected(!book.isSelected());
                notifyItemChanged(position);
            }
        });

        viewHolder.selectedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                book.setSelected(!book.isSelected());
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return books.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        final UrlImageView coverView;
        final TextView titleView;
        final ImageView selectedIcon;

        public ViewHolder(View view) {
            super(view);
            coverView = (UrlImageView) view.findViewById(R.id.book_shelf_recommend_pop_adapter_iv);
            titleView = (TextView) view.findViewById(R.id.book_shelf_recommend_pop_adapter_tv);
            selectedIcon = (ImageView) view.findViewById(R.id.book_shelf_recommend_pop_adapter_selected);
        }
    }
}
