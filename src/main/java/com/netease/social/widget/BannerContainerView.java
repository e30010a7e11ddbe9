/*
 * Frame layout holding a swipeable Gallery of banner views with a dot indicator, a background
 * image and a user level bar. Callers append pages through addBannerView, which feeds an internal
 * adapter and updates the indicator's total, while item selection moves the indicator's current
 * dot and records a statistic. The level bar shows the level name, description and experience from
 * setUserLevel, and it can be made clickable to open a browser page. The layout is inflated once
 * into this view, and its children are looked up before any setter can be used.
 */
package com.netease.social.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.ShadowImageView;
import com.netease.framework.ui.widget.AdvDotIndicator;
import com.netease.pris.R;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.social.data.AppUserLevelInfo;
import com.netease.pris.statistic.MAStatistic;

import java.util.ArrayList;

public class BannerContainerView extends FrameLayout {
    
    /**
     * Layout inflated into this view; it supplies every child looked up in bindViews.
     */
    private final int layoutId = R.layout.social_banner_container;
    private View rootView;
    private AdvDotIndicator dotIndicator;
    private Gallery bannerGallery;
    private GalleryAdapter galleryAdapter;
    private Context context;
    private int screenWidth;
    private int bannerWidth;
    private ShadowImageView bannerBg;

    private View levelBar;
    private TextView levelText;
    private TextView expText;
    private ImageView levelArrow;

    public BannerContainerView(Context context) {
        super(context);

        this.context = context;
        // The adapter is created before bindViews so the Gallery can be given it straight away.
        createAdapter();

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        bannerWidth = screenWidth;
        inflateLayout();
        bindViews();
        // 5 px of spacing between banner pages.
        bannerGallery.setSpacing(5);
        bannerGallery.setAdapter(galleryAdapter);
        bannerGallery.setOnItemSelectedListener(itemSelectedListener);

        // add dot indicator
        dotIndicator.setLayoutAndDrawableId(R.layout.head_advertisment_item,
                R.drawable.advindicator_dots);
        dotIndicator.setCurrentItem(0);
    }

    private void createAdapter() {
        galleryAdapter = new GalleryAdapter();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // inflateLayout is guarded, so running it again here after the constructor does not
        // inflate the layout twice; the children are looked up again and the adapter is
        // reattached.
        inflateLayout();
        bindViews();
        bannerGallery.setAdapter(galleryAdapter);
    }

    private void inflateLayout() {
        if (rootView == null) {
            // With a non-null root and attach set to true, inflate adds the layout to this view
            // and returns this view, so rootView is this frame.
            rootView = LayoutInflater.from(getContext()).inflate(layoutId, this);
        }
    }

    private void bindViews() {
        bannerBg = (ShadowImageView) findViewById(R.id.banner_bg);
        bannerBg.setNeedShadow(true);
        bannerGallery = (Gallery) findViewById(R.id.banner_container);
        dotIndicator = (AdvDotIndicator) findViewById(R.id.banner_indicator);

        levelBar = rootView.findViewById(R.id.banner_level_bar);
        levelText = (TextView) rootView.findViewById(R.id.lvTxtInfo);
        expText = (TextView) rootView.findViewById(R.id.expTxtInfo);
        levelArrow = (ImageView) rootView.findViewById(R.id.lv_right_indicator);
    }

    /**
     * True makes the level bar open a browser page, record two statistics and show the arrow;
     * false removes the listener and hides the arrow. Call it only after construction, when
     * levelBar exists.
     */
    public void setLvClickEnable(boolean needLevelUp) {
        if (needLevelUp) {
            levelBar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    BrowserActivity.startByType(context, 8, null);
                    MAStatistic.trackPoint("d8-1", new String[0]);
                    MAStatistic.trackPoint("d8-2", new String[0]);
                }
            });
            levelArrow.setVisibility(View.VISIBLE);
        } else {
            levelBar.setOnClickListener(null);
            levelArrow.setVisibility(View.GONE);
        }
    }

    public boolean isFirstItemSelected() {
        // && binds tighter than ?:, so this is true only when the Gallery exists and position 0 is
        // selected.
        return (bannerGallery != null)
                && (bannerGallery.getSelectedItemPosition() == 0) ? true
                : false;
    }

    private final AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                int position, long id) {
            // Keeps the dot indicator in step with the Gallery, reading the selection from the
            // Gallery rather than from the position argument.
            dotIndicator
                    .setCurrentItem(bannerGallery.getSelectedItemPosition());
            MAStatistic.trackPoint("d8-6", new String[0]);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    public void setBannerBackground(int bannerId) {
        bannerBg.setImageResource(bannerId);
    }

    public void setBannerImageBackground(Bitmap bitmap) {
        bannerBg.setImageBitmap(bitmap);
    }

    public void addBannerView(View view) {
        // The total is updated after the add, so the count includes the new page.
        galleryAdapter.addView(view);
        dotIndicator.setTotalItems(galleryAdapter.getCount());
    }

    public void setUserLevel(AppUserLevelInfo userLevelInfo) {
        // Null info is ignored. The level line reads as the name followed by the description in
        // parentheses, and experience is shown as its decimal string.
        if (rootView != null && userLevelInfo != null) {
            AppUserLevelInfo.Common common = userLevelInfo.getCommon();
            levelText.setText(common.getLevelName() + " (" + common.getLevelDesc() + ")");
            expText.setText(common.getExp() + "");
        }
    }

    /**
     * Serves the added views themselves: getView ignores convertView and returns the stored view
     * for each position, and the item id is the position. Positions outside the list throw from
     * ArrayList.get.
     */
    private class GalleryAdapter extends BaseAdapter {

        private ArrayList<View> views = new ArrayList<View>();

        public GalleryAdapter() {
        }

        public void addView(View v) {
            views.add(v);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return views != null ? views.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return views != null ? views.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return views != null ? views.get(position) : null;
        }

    }
}
