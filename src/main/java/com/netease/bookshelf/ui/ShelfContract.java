package com.netease.bookshelf.ui;

import com.netease.bookshelf.model.ShelfBannerItem;
import com.netease.bookshelf.ui.recommend.ShelfPopRecommendBook;

import java.util.List;

/**
 * What ShelfPresenter reports to the shelf pages.
 */
public interface ShelfContract {

    interface View {
        //书架数据从服务器取得
        void onNetDataLoaded();

        void onNetDataFailed();

        //书架条目上传完成
        void onShelfDataUpdated();

        void onShelfDataUpdateFailed();

        //本地书架上传完成
        void onShelfDataFetched();

        void onShelfDataFetchFailed();

        void onPopRecommendBookLoaded(ShelfPopRecommendBook book);

        void onPopRecommendBookFailed();

        void onBannersLoaded(List<ShelfBannerItem> banners);

        void onBannersFailed();
    }
}
