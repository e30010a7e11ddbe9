/*
 * Shows SubCenterCategory items as tappable, image-only RecyclerView rows. Each tap passes the
 * row's category to the shared click listener. setCategories does not notify, so the caller must
 * refresh the adapter. Each image's height is set from its measured width after layout, and a
 * skinned loading drawable shows while the image loads.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.fragments.widgets.IMallDiscoverItemClickListener;
import com.netease.util.ImageUtilNew;

import java.util.List;

public class BookStoreRoundedUserHeadAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<SubCenterCategory> categories;
    private IMallDiscoverItemClickListener itemClickListener;

    public BookStoreRoundedUserHeadAdapter(Context context, IMallDiscoverItemClickListener itemClickListener){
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
     * Storing the category and listener in the holder lets onClick report the item bound last,
     * even after the holder has been recycled.
     */
    public void bindCategory(CategoryViewHolder holder, int position){
        SubCenterCategory category = categories.get(position);
        holder.listener = itemClickListener;
        holder.category = category;

        final String coverUrl = category.getCoverUrl();
        final UrlImageView cover = holder.cover;
        // Posted so the measured width is known. The height becomes 0.542 of the width, truncated,
        // so a width of 400 gives 216.
        cover.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = cover.getLayoutParams();
                params.height = (int)(cover.getMeasuredWidth() * 0.542f);
                cover.setLayoutParams(params);
                if(!TextUtils.isEmpty(coverUrl)) {
                    // The placeholder comes from the skin manager and covers the previous image
                    // while the new URL loads. With an empty URL, the old drawable stays.
                    cover.setImageDrawable(SkinManager.getInstance(ContextUtil.getContext()).getDrawable2(R.drawable.loading_book));
                    ImageUtilNew.displayImage(context, cover, coverUrl);
                }
            }
        });
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.bookstore_rounded_user_head_item, parent, false);
        return new CategoryViewHolder(view);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        UrlImageView cover;

        SubCenterCategory category;
        IMallDiscoverItemClickListener listener;


        CategoryViewHolder(View itemView) {
            super(itemView);
            cover = (UrlImageView) itemView.findViewById(R.id.iv_cover);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped while no listener is set.
            if (listener != null) listener.onObjectClicked(category);
        }
    }
}
