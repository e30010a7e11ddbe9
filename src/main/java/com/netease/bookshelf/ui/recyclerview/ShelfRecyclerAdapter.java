/*
 * Drives the bookshelf list or grid: an optional banner row at position 0, one row per ShelfModel,
 * then the footer row from FooterRecyclerViewAdapter. setBanners decides from the banner list and
 * an ad item whether the banner row exists. That showHeader flag shifts every position-to-item
 * mapping by one in getItemViewType, binding and click handling. listMode, set at construction,
 * chooses list or grid row holders and the casts used to update them. Clicks become ShelfModel
 * objects passed, with the parent view group, to the registered OnShelfAdapterClickListener.
 */
package com.netease.bookshelf.ui.recyclerview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.ad.document.AdItem;
import com.netease.ad.document.AdItemEx;
import com.netease.bookshelf.R;
import com.netease.bookshelf.model.ShelfBannerItem;
import com.netease.bookshelf.model.ShelfModel;
import com.netease.bookshelf.ui.adapter.OnShelfAdapterClickListener;
import com.netease.bookshelf.ui.adapter.viewholder.ShelfBannerViewHolder;
import com.netease.bookshelf.ui.adapter.viewholder.ShelfGridModeViewHolder;
import com.netease.bookshelf.ui.adapter.viewholder.ShelfListModeViewHolder;
import com.netease.config.PrefConfig;
import com.netease.pris.ad.PrisAdManager;

import java.util.List;

public class ShelfRecyclerAdapter extends FooterRecyclerViewAdapter<ShelfModel> implements OnItemClickListener {

    /**
     * Both nonzero so they never collide with the footer's type 0.
     */
    private static final int TYPE_HEADER_BANNER = 1;
    private static final int TYPE_USUAL = 2;

    private OnShelfAdapterClickListener clickListener;
    private List<ShelfBannerItem> banners;
    private AdItem ad;
    /**
     * Set only in the constructor; chooses the row layout and holder class, and which holder cast
     * the update methods accept.
     */
    private boolean listMode;
    /**
     * Handed to the click listener with each click; createItemViewHolder uses its own parent
     * parameter instead.
     */
    private ViewGroup parent;
    //是否显示轮播
    private boolean showHeader;

    //书架轮播的数据
    public void setBanners(List<ShelfBannerItem> banners) {
        // Recomputes the flag on every call without notifying, so rows change only on the next
        // refresh.
        showHeader = false;
        this.banners = banners;
        if (this.banners != null && this.banners.size() > 0) {
            showHeader = true;
        }
        ad = PrisAdManager.getAdItemByCategory(33);
        // A non-empty stored chain-info string is parsed into an AdItemEx, which replaces the
        // manager's ad when there is none or when it reports isAboveAd.
        String homeBookChainInfo = PrefConfig.getHomeBookChainInfo();
        if (!TextUtils.isEmpty(homeBookChainInfo)) {
            AdItemEx temp = new AdItemEx(homeBookChainInfo);
            if (ad == null || temp.isAboveAd()) {
                ad = temp;
            }

        }
        // An ad alone turns the banner row on, even with no banners.
        if(ad != null){
            showHeader = true;
        }
    }

    //是否显示轮播
    public boolean hasHeader() {
        return showHeader;
    }

    public ShelfRecyclerAdapter(Context context, List<ShelfModel> models, boolean listMode, ViewGroup parent) {
        super(context, models);
        this.listMode = listMode;
        this.parent = parent;
        setLoading(false);
    }

    /**
     * Data rows counted by this method: e.g. 10 items with a banner give 11, and the base class
     * adds the footer for 12 rows.
     */
    @Override
    protected int getDataItemCount() {
        //是否有轮播，有的话 + 1
        return showHeader ? items.size() + 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With a banner and 3 items, position 0 is the banner, 1 to 3 are books and 4 is the
        // footer; without one, 0 to 2 are books and 3 is the footer.
        if (items != null && items.size() > 0) {
            if (showHeader) {
                if (position == 0) {
                    return TYPE_HEADER_BANNER;
                } else if (position > 0 && position <= items.size()) {
                    return TYPE_USUAL;
                }
            } else {
                if (position >= 0 && position < items.size()) {
                    return TYPE_USUAL;
                }
            }
        }
        return ITEM_TYPE_FOOTER;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_HEADER_BANNER:
                View headerBannerView = inflater.inflate(R.layout.bookshelf_module_home_book_top_banner_layout, parent, false);
                viewHolder = new ShelfBannerViewHolder(headerBannerView);
                break;
            case TYPE_USUAL:
                // Row holders get this adapter as their OnItemClickListener, so taps come back to
                // onItemClick and onItemLongClick.
                if (listMode) {
                    View listModeView = inflater.inflate(R.layout.bookshelf_module_item_list_book_shelf, parent, false);
                    viewHolder = new ShelfListModeViewHolder(this, listModeView);
                } else {
                    View viewGridModeView = inflater.inflate(R.layout.bookshelf_module_item_grid_book_shelf, parent, false);
                    viewHolder = new ShelfGridModeViewHolder(this, viewGridModeView);
                }
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int type, int position) {
        switch (type) {
            case TYPE_HEADER_BANNER:
                ShelfBannerViewHolder viewHolder = (ShelfBannerViewHolder) holder;
                viewHolder.bindBannerData(banners, ad);
                break;
            case TYPE_USUAL:
                // The banner takes position 0, so position 1 binds items[0].
                if (showHeader) {
                    if (listMode) {
                        ((ShelfListModeViewHolder) holder).bindModel(items.get(position - 1));
                    } else {
                        ((ShelfGridModeViewHolder) holder).bindModel(items.get(position - 1));
                    }
                } else {
                    if (listMode) {
                        ((ShelfListModeViewHolder) holder).bindModel(items.get(position));
                    } else {
                        ((ShelfGridModeViewHolder) holder).bindModel(items.get(position));
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected BaseRecyclerViewFooterHolder createFooterViewHolder() {
        // Inflated without a parent, so the root's layout_ attributes are dropped and RecyclerView
        // supplies default layout params.
        View footerView = View.inflate(context, R.layout.bookshelf_module_view_loading_footer_layout, null);
        return new FooterViewHolder(footerView);
    }

    /**
     * Updates an already-shown row view: the holder is read from the view's tag, and progress is
     * shown only if its model id equals bookId, so a recycled view now showing another book is
     * left untouched. A null view, a missing tag or a holder of the other mode does nothing.
     */
    public void updateItemProgress(View view, String bookId, int downloadTaskProgress) {
        if (listMode) {
            if (view != null && view.getTag() != null && view.getTag() instanceof ShelfListModeViewHolder) {
                ShelfListModeViewHolder listModeViewHolder = (ShelfListModeViewHolder) view.getTag();
                ShelfModel shelfModel = listModeViewHolder.getModel();
                if (shelfModel != null && TextUtils.equals(shelfModel.getId(), bookId)) {
                    listModeViewHolder.showDownloadProgress(downloadTaskProgress);
                }
            }
        } else {
            if (view != null && view.getTag() != null && view.getTag() instanceof ShelfGridModeViewHolder) {
                ShelfGridModeViewHolder gridModeViewHolder = (ShelfGridModeViewHolder) view.getTag();
                ShelfModel shelfModel = gridModeViewHolder.getModel();
                if (shelfModel != null && TextUtils.equals(shelfModel.getId(), bookId)) {
                    gridModeViewHolder.showDownloadProgress(downloadTaskProgress);
                }
            }
        }
    }

    /**
     * Same tag lookup and id check as updateItemProgress, passing selected to hideDownloadProgress
     * on the matching holder.
     */
    public void updateItemSelected(View view, String bookId, boolean selected) {
        if (listMode) {
            if (view != null && view.getTag() != null && view.getTag() instanceof ShelfListModeViewHolder) {
                ShelfListModeViewHolder listModeViewHolder = (ShelfListModeViewHolder) view.getTag();
                ShelfModel shelfModel = listModeViewHolder.getModel();
                if (shelfModel != null && TextUtils.equals(shelfModel.getId(), bookId)) {
                    listModeViewHolder.hideDownloadProgress(selected);
                }
            }
        } else {
            if (view != null && view.getTag() != null && view.getTag() instanceof ShelfGridModeViewHolder) {
                ShelfGridModeViewHolder gridModeViewHolder = (ShelfGridModeViewHolder) view.getTag();
                ShelfModel shelfModel = gridModeViewHolder.getModel();
                if (shelfModel != null && TextUtils.equals(shelfModel.getId(), bookId)) {
                    gridModeViewHolder.hideDownloadProgress(selected);
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Position counts the banner row; with a banner it is shifted down by one, so the banner
        // (0 becomes -1) and the footer (past the last item) are ignored.
        if (position >= 0) {
            if (showHeader) {
                position -= 1;
            }
            if (position >= 0 && position < items.size()) {
                ShelfModel shelfModel = items.get(position);
                if (clickListener != null) {
                    // A tap on the continue-play speech icon goes to onItemReadClick; any other
                    // view goes to onItemClick.
                    if (view.getId() == R.id.iv_book_speech_continue_play) {
                        clickListener.onItemReadClick(shelfModel, parent);
                    } else {
                        clickListener.onItemClick(shelfModel, parent);
                    }
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // Maps the position to an item with the same one-row banner shift as onItemClick.
        ShelfModel shelfModel = showHeader ? items.get(position - 1) : items.get(position);
        if (clickListener != null) {
            clickListener.onItemLongClick(shelfModel, parent);
        }
        // Always reports the long press as handled, even with no listener set.
        return true;
    }

    /**
     * With no listener set, clicks reach the adapter but are not passed on.
     */
    public void setOnShelfAdapterClickListener(OnShelfAdapterClickListener listener) {
        this.clickListener = listener;
    }
}
