/*
 * Backs a RecyclerView grid of recommended books for a popup, one cell per Book with a cover, a
 * title and a selected or unselected icon. The adapter keeps its own copy of the list, which
 * setBooks replaces wholesale. Covers come from the image cache when possible and are otherwise
 * loaded asynchronously, with a stale-result check. Taps on a cover or its icon go to one listener
 * with the holder's current position, and the owner decides what a tap does, such as toggling
 * selection and calling setBooks again.
 */
package com.netease.library.ui.bookshelf.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.image.ImageManager;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Book;

import java.util.ArrayList;

public class BookRecommendPopWindowAdapter extends RecyclerView.Adapter<BookRecommendPopWindowAdapter
    .ViewHolder> {
    /**
     * A private copy: later changes to the caller's list do not reach the adapter until setBooks
     * is called. The Book objects themselves are shared, so their selected flags stay in sync.
     */
    private final ArrayList<Book> books = new ArrayList<>();
    private final Context context;
    private  OnItemClickListener itemClickListener;




    public BookRecommendPopWindowAdapter(Context context, ArrayList<Book> books) {
        this.books.addAll(books);
        this.context=context;
    }

    /**
     * Clears and refills the copy, then redraws every cell with notifyDataSetChanged. The same
     * list instance may be passed in again after a selection toggle.
     */
    public void setBooks(ArrayList<Book> books){
        this.books.clear();
        this.books.addAll(books);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }



    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemVIew = inflater.inflate(R.layout.layout_book_recommend_pop_item, parent, false);
        return new ViewHolder(itemVIew);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    /**
     * The selected icon is chosen from Book.isSelected on every bind, so toggling a book only
     * shows once the cell is bound again.
     */
    public void bindItemViewHolder(final ViewHolder holder, int position) {
        Book book = books.get(position);
        holder.title.setText(book.getTitle());
        loadCover(holder,book.getCover());

        if(book.isSelected()){
            holder.selectIcon.setImageDrawable(SkinManager.getInstance(context).getDrawable(R
                    .drawable.book_shelf_pop_recomend_selecd));
        }else{
            holder.selectIcon.setImageDrawable(SkinManager.getInstance(context).getDrawable(R
                    .drawable.book_shelf_pop_recomend_no_selecd));
        }

        // The position is read from the holder at click time, not captured from this bind, so a
        // recycled holder reports the row it currently shows.
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    int index = holder.getLayoutPosition();
                    itemClickListener.onItemClick(holder.itemView,index);
                }
            }
        });
        holder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    int index = holder.getLayoutPosition();
                    itemClickListener.onItemClick(holder.itemView,index);
                }
            }
        });
    }


    private void loadCover(final ViewHolder holder,String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!URLUtil.isNetworkUrl(url)) {
                url = "file://" + url;
            }
            Bitmap bitmap = ImageManager.getInstance().getCachedBitmap(url, 2);
            if (bitmap != null) {
                holder.cover.setImageBitmap(bitmap);
            } else {
                // The load is asynchronous, and by the time it finishes the holder may have been
                // rebound to another book.
                holder.cover.loadImage(url, new ImageManager.IBitmapCbErr() {
                    @Override
                    public void onBitmapLoaded(String s, Bitmap bitmap) {
                        if (bitmap != null && s != null) {
                            // The result is dropped unless its key still equals the view's current
                            // image id, so a late bitmap for an earlier book cannot overwrite a
                            // recycled cell.
                            if (!s.equals(holder.cover.getImageId())) {
                                return;
                            }
                            holder.cover.setImageBitmapAnimated(bitmap, true);
                        }
                    }
                });
            }
        } else {
            // An empty or null url clears the cover, so a reused holder does not keep the previous
            // book's image.
            holder.cover.setImageDrawable(null);
        }

    }


    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }


    /**
     * Looks up the three views once per inflated cell, and sets the cover's loading properties
     * once per holder rather than on every bind.
     */
    public  class  ViewHolder extends RecyclerView.ViewHolder{
        final UrlImageView cover;
        final TextView title;
        final ImageView selectIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            cover = (UrlImageView)itemView.findViewById(R.id.book_cover);
            title = (TextView)itemView.findViewById(R.id.book_title);
            selectIcon=(ImageView)itemView.findViewById(R.id.select_icon);
            cover.setProperty(ImageManager.withFlag100(2, true), -1, -1, 1, 0);
        }

    }


    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener=itemClickListener;
    }


    /**
     * Receives the clicked cell's root view and its layout position; the same call serves both the
     * cover and the select icon.
     */
    public interface   OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
