/*
 * Turns a list of SubCenterCategory items into RecyclerView rows, each showing a cover image, a
 * title and a description. Each row sends its category to the shared item click listener when
 * tapped. setCategories only swaps the list reference and does not notify, so the caller must call
 * notifyDataSetChanged afterwards. Each cover's height is fixed only after layout, once its width
 * is known.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.fragments.widgets.IMallDiscoverItemClickListener;
import com.netease.util.ImageUtilNew;

import java.util.List;

public class BookStoreCategoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<SubCenterCategory> categories;
    private IMallDiscoverItemClickListener itemClickListener;

    public BookStoreCategoryAdapter(Context context, IMallDiscoverItemClickListener itemClickListener){
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemClickListener = itemClickListener;
    }

    public void setCategories(List<SubCenterCategory> categories){
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        return (categories == null) ? 0 : categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryViewHolder) holder, position);
    }

    /**
     * Binding writes the category and listener into the holder, so a recycled holder always
     * reports the item it was bound to last. categories must be non-null here, which getItemCount
     * guarantees whenever a position exists.
     */
    public void bindCategory(CategoryViewHolder holder, int position){
        SubCenterCategory category = categories.get(position);
        holder.listener = itemClickListener;
        holder.category = category;

        final String coverUrl = category.getCoverUrl();
        final UrlImageView cover = holder.cover;
        // The resize is posted so it runs after layout, when getMeasuredWidth is no longer zero.
        // The height becomes 0.576 of the width, so a width of 500 gives 288. The image load runs
        // after the resize, and an empty URL skips the load but keeps the resize.
        cover.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = cover.getLayoutParams();
                params.height = (int) (cover.getMeasuredWidth() * 0.576f);
                cover.setLayoutParams(params);
                if(!TextUtils.isEmpty(coverUrl)) {
                    ImageUtilNew.displayImage(context, cover, coverUrl);
                }
            }
        });
        holder.title.setText(category.getTitle());

        // A description made only of digits is treated as a count and formatted into the
        // book-count string, so "12" goes in as the argument. Any other text is shown as it is.
        // The isEmpty test sends an empty description down the plain branch.
        if(!TextUtils.isEmpty(category.getDesc()) && TextUtils.isDigitsOnly(category.getDesc())) {
            holder.desc.setText(context.getResources().getString(R.string.bookstore_user_list_book_count, category.getDesc()));
        }else {
            holder.desc.setText(category.getDesc());
        }
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.bookstore_category_listitem, parent, false);
        return new CategoryViewHolder(view);
    }

    /**
     * Caches the three child views and keeps the bound category and listener for click handling.
     * The whole item view is the click target.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        UrlImageView cover;
        TextView title;
        TextView desc;

        SubCenterCategory category;
        IMallDiscoverItemClickListener listener;

        CategoryViewHolder(View itemView) {
            super(itemView);
            cover = (UrlImageView) itemView.findViewById(R.id.iv_cover);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            desc = (TextView) itemView.findViewById(R.id.tv_desc);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, clicks are ignored.
            if (listener != null) listener.onObjectClicked(category);
        }
    }
}
