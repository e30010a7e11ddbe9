/*
 * Shows a module's categories as an auto-advancing banner gallery with a dot indicator, and
 * records click and exposure statistics. bindModule stores the module, builds a new
 * DiscoverBannerAdapter, fills it and resets the gallery to the first item. The gallery then calls
 * back onItemSelected and onItemClick. Selection updates selectedPosition and the indicator and
 * may report an exposure, which is gated by the visible flag that startExposure and setPaused set.
 * onFinishInflate must run before bindModule, because it finds the gallery and indicator and
 * registers the listeners.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.ad.document.AdItem;
import com.netease.framework.SkinManager;
import com.netease.framework.ui.view.MyGallery;
import com.netease.framework.ui.widget.AdvDotIndicator;
import com.netease.library.util.ViewUtil;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.mall.view.BookStoreModuleView;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.template.TemplateCenter;
import com.netease.pris.template.TemplateImage;
import com.netease.pris.util.Util;
import com.netease.pris.util.PhoneUtil;
import com.netease.util.ImageUtilNew;

import imageloader.core.transformation.TransformHelper;
import imageloader.core.transformation.TransformationHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoverBannerView extends BookStoreModuleView 
implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
{    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Nothing happens without a listener and an adapter; the adapter exists only after
        // bindModule.
        if (itemClickListener != null && adapter != null) {
            SubCenterCategory category = adapter.getCategory(position);
            // Statistics are sent only for categories backed by an ad item. The listener below is
            // still called for other categories, and it receives null if the position is outside
            // the adapter's list.
            if (category != null && category.getAdItem() != null)
            {
                // Positions 1 and 3 each get an extra point keyed by the ad id, on top of the
                // general click point below.
                if (position == 1)
                {
                    MAStatistic.trackPoint("x-3", category.getAdItem().getId());
                }
                else if (position == 3)
                {
                    MAStatistic.trackPoint("x-5", category.getAdItem().getId());
                }
                
                // The general click point carries the module's category node position, the tapped
                // position, the module id, a constant "1" and the ad id.
                MAStatistic.trackPoint("x-37",
                        String.valueOf(module.getCategoryNode().getPosition()), String.valueOf(position), 
                        String.valueOf(module.getModule()), "1", category.getAdItem().getId());
            }
            itemClickListener.onObjectClicked(category);
        }
    }

    /**
     * Passed to the gallery's setAutoRun in onFinishInflate.
     */
    private static final int autoRunInterval = 5000;
    
    public DiscoverBannerView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        // The adapter's getView reads this field when loading images.
        this.context = context;
    }

    public DiscoverBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DiscoverBannerView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Set by bindModule and read by click and exposure tracking, so both assume bindModule has
     * run.
     */
    private CenterModule module;
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        selectedPosition = gallery.getSelectedItemPosition();
        // reportExposure runs after selectedPosition is updated but before lastSelectedTime is, so
        // the interval it checks is the time since the previous selection.
        reportExposure();
        lastSelectedTime = System.currentTimeMillis();
        indicator.setCurrentItem(selectedPosition);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    
    /**
     * Caches the two child views of a banner item so recycled views skip findViewById.
     */
    private static class ViewHolder {
        public UrlImageView image;
        public TextView tagView;
    }
    
    public class DiscoverBannerAdapter extends BaseAdapter
    {

        /**
         * A private copy of the items: setCategories replaces its contents rather than keeping the
         * caller's list.
         */
        private List<SubCenterCategory> categories = new ArrayList<SubCenterCategory>();
        private int imageWidth;
        
        public DiscoverBannerAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Images are requested at the first value from PhoneUtil.getScreenSize divided by the
            // template image scale, truncated to an int. For example, 1080 with a scale of 1.5
            // gives 720.
            imageWidth = (int) (PhoneUtil.getScreenSize(context)[0] / TemplateCenter.getImageScale());
        }

        public void setCategories(List<SubCenterCategory> categories) {
            // A null list is ignored and the previous items stay shown.
            if (categories != null) {
                this.categories.clear();
                this.categories.addAll(categories);
                notifyDataSetChanged();
            }
        }
        
        @Override
        public int getCount() {
            return categories.size();
        }

        /**
         * Returns null instead of throwing for any position outside the list, including negative
         * ones.
         */
        public SubCenterCategory getCategory(int position) {
            if ((position > -1) && (position < categories.size())) {
                return categories.get(position);
            }
            return null;
        }
        
        @Override
        public Object getItem(int position) {
            return getCategory(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they do not follow an item when setCategories changes the
            // list.
            return position;
        }

        private LayoutInflater inflater;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only new views are inflated and given a holder; recycled views already carry one in
            // their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.discover_fragment_banner_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.image = (UrlImageView) convertView.findViewById(R.id.item_image);
                holder.tagView = (TextView)convertView.findViewById(R.id.tuiguang);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final SubCenterCategory category = getCategory(position);
            if (category != null)
            {
                // The promotion tag shows only for ad-sourced categories whose ad item has a
                // non-empty subtitle. Every other case hides it, which also clears a tag left on a
                // recycled view.
                if (category.isFromAd())
                {
                    AdItem adItem = category.getAdItem();
                    if (adItem == null || TextUtils.isEmpty(adItem.getSubTitle()))
                    {
                        holder.tagView.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.tagView.setText(adItem.getSubTitle());
                        holder.tagView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    holder.tagView.setVisibility(View.GONE);
                }
                
                String imageUrl = TemplateImage.toSizedImagePath(category.getCoverUrl(), imageWidth, -1);
                // The load is skipped when the view already shows this URL and has a drawable, so
                // returning to a recycled item does not fetch it again. An empty drawable forces a
                // reload of the same URL.
                if (!holder.image.isSameUrl(imageUrl) || (holder.image.getDrawable() == null)) {
                    try {
                        Map<TransformHelper.Param, Object> params = new HashMap<TransformHelper.Param, Object>();
                        // The image gets rounded corners through a single transformation, and the
                        // placeholder drawable is mapped through the current skin.
                        params.put(TransformHelper.Param.CornerType, 30);
                        TransformationHolder [] transforms = new TransformationHolder [] {
                                new TransformationHolder(TransformHelper.Func.RoundedCorners, params)
                        };
                        ImageUtilNew.loadImage(context,
                                holder.image,
                                imageUrl,
                                SkinManager.getInstance(context).mapResourceId(R.drawable.loading_banner),
                                transforms);
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
            return convertView;
        }
    }
    
    private AdvDotIndicator indicator;
    /**
     * Does nothing until the indicator has been found in onFinishInflate or bindModule.
     */
    public void updateIndicator(int layoutId, int drawableId) {
		if (indicator!= null){
			indicator.setLayoutAndDrawableId(layoutId,drawableId);
		}
	}
    
    /**
     * Stays zero until the first selection, which keeps reportExposure silent until then.
     */
    private long lastSelectedTime;
    private int selectedPosition = 0;
    
    @Override
    public void reportExposure() {
        try {            
            boolean changed = visible;           
            // An exposure is reported only when three things hold: the banner is marked visible, a
            // selection has happened, and ViewUtil.isIntervalElapsed accepts the time since
            // lastSelectedTime.
            if (changed && (lastSelectedTime > 0) && ViewUtil.isIntervalElapsed(lastSelectedTime)) {
                String event = module.getExposureEventId();
                // Looked up in the module's own list, not the adapter's copy. An index outside it
                // throws and lands in the catch below.
                SubCenterCategory category = module.getCategories().get(selectedPosition);
                // With an empty event id nothing is tracked.
                if (TextUtils.isEmpty(event)) {
                }
                else {                
                    String [] params = module.getExposureEventParams(category);
                    // When there are more than three parameters, the third is replaced with the
                    // selected position.
                    if (params.length > 3) {
                        params[2] = String.valueOf(selectedPosition);
                    }
                    MAStatistic.trackPoint(event, params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private boolean visible;
    private Context context;
    @Override
    public void startExposure(int pos) {
        // ViewUtil decides visibility for the given position; setPaused can overwrite the result
        // later.
        visible = ViewUtil.isViewVisibleEnough(gallery, pos);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // Both views must exist in the inflated layout, because the casts and the calls below
        // assume they do.
        gallery = (MyGallery) findViewById(R.id.gallery);
        indicator = (AdvDotIndicator) findViewById(R.id.headline_indicator);
        gallery.setStatisticTag("Discover_Banner");
        gallery.setAutoRun(autoRunInterval);
        gallery.setOnItemSelectedListener(this);
        gallery.setOnItemClickListener(this);
    }
    
    private MyGallery gallery;
    private DiscoverBannerAdapter adapter;

    /**
     * Pausing clears visible, so no exposure is reported while paused. Resuming sets it again
     * without checking on-screen visibility.
     */
    public void setPaused(boolean pause) {
        if(gallery != null){
            gallery.setStatisticPause(pause);
        }
        visible = !pause;
    }
    
    private int imageHeight = 90;
    @Override
    public void bindModule(final CenterModule module, int scrollPosition) {
    	this.module = module;
        List<SubCenterCategory> categories = module.getCategories();
        adapter = new DiscoverBannerAdapter(getContext());
        // The adapter is attached before it is filled; setCategories then notifies the gallery of
        // the new items.
        gallery.setAdapter(adapter);
        adapter.setCategories(categories);
        gallery.setSelection(0, true);
        indicator = (AdvDotIndicator) findViewById(R.id.headline_indicator);
        updateIndicator(R.layout.head_advertisment_item,
						SkinManager.getInstance(getContext()).mapResourceId(R.drawable.discover_indicator_dots));
        indicator.setTotalItems(categories.size());
        // The dots are hidden only for exactly one category; an empty list still shows the
        // indicator.
        if(categories.size() == 1){
        	indicator.setVisibility(View.GONE);
        }else{
        	indicator.setVisibility(View.VISIBLE);
        }
        imageHeight = Util.dpToPx(getContext(), imageHeight);
        if(adapter!= null){
        	// The total is set again from the adapter, which holds the same count as categories
        	// after setCategories above.
        	indicator.setTotalItems(adapter.getCount());
        }
        // Syncs the dots with the gallery's selection after setSelection(0).
        indicator.setCurrentItem(gallery.getSelectedItemPosition());
    }
}
