/*
 * Binds the bookshelf banner row. The holder finds one ShelfBannerView in its item view. On each
 * bind it resets that view, gives it the banner list and the ad, and then has it work out its own
 * visibility.
 */
package com.netease.bookshelf.ui.adapter.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.ad.document.AdItem;
import com.netease.bookshelf.R;
import com.netease.bookshelf.model.ShelfBannerItem;
import com.netease.bookshelf.ui.shelfbanner.ShelfBannerView;

import java.util.List;

public class ShelfBannerViewHolder extends RecyclerView.ViewHolder {

    private ShelfBannerView bannerView;

    public ShelfBannerViewHolder(View itemView) {
        super(itemView);

        bannerView = itemView.findViewById(R.id.bookshelf_module_layout);
    }

    public void bindBannerData(List<ShelfBannerItem> bannerItems, AdItem bannerAd) {

        // A null or empty banner list skips setBannerData, but the ad and visibility steps still
        // run.
        bannerView.resetMode();
        if (bannerItems != null && bannerItems.size() > 0) {
            bannerView.setBannerData(bannerItems);
        }

        bannerView.setAdData(bannerAd);
        bannerView.updateVisibility();
    }

}
