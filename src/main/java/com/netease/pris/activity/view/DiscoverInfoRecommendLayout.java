/*
 * Binds one CenterModule into a fixed block: a title, one large first item, seven smaller item
 * slots with dividers, and an optional more header. onFinishInflate collects the slot views and
 * sizes the first item from the screen width. setDatas walks the categories, fills the first slot
 * and then the item slots in order, and hides whatever is left over. It stores each
 * SubCenterCategory as the tag of its view, so onClick and refreshItems can read it back later.
 * onClick sends the more button to DiscoverSelectedInfoActivity and item clicks to the
 * MallDiscoverListener, and records statistics and click tracking for both.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.fragments.widgets.MallDiscoverListener;
import com.netease.pris.activity.DiscoverSelectedInfoActivity;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.statistics.StatisticsHelper;
import com.netease.pris.statistics.ClickTracker;
import com.netease.pris.image.ImageUrlUtils;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.DensityUtils;

import java.util.List;

public class DiscoverInfoRecommendLayout extends LinearLayout implements View.OnClickListener {
    
    private TextView titleView;
    
    private View moreHeader;
    private TextView moreTextView;
    private View moreButton;
    
    private View firstItemView;
    private UrlImageView firstItemImage;
    private TextView firstItemTitle;
    
    private View dividerView;
    
    /**
     * Seven item slots; itemDividers has six entries, and divider k is shown above item slot k +
     * 1.
     */
    private View[] itemViews = new View[7];
    private TextView[] itemTitles = new TextView[7];
    private TextView[] itemSubtitles = new TextView[7];
    private UrlImageView[] itemImages = new UrlImageView[7];
    
    private View[] itemDividers = new View[6];
    
    /**
     * Screen width minus 15dp on each side; it is also the thumbnail width requested for the first
     * item's image.
     */
    private int itemWidth;
    private int imageSize;
    
    /**
     * Without a listener, item clicks are ignored; the more button still works.
     */
    private MallDiscoverListener mallListener;
    /**
     * Set by setDatas and read by onClick for click tracking.
     */
    private CenterModule recommendInfo;

    public DiscoverInfoRecommendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.info_title);
        moreHeader = findViewById(R.id.more_header);
        moreTextView = (TextView) findViewById(R.id.more);
        moreButton = findViewById(R.id.goto_more);
        
        //选中资讯第一个新闻项
        firstItemView = findViewById(R.id.item_first);
        // The first item and every item slot click through to this view; the more button is wired
        // only in setDatas, and only when a more name exists.
        firstItemView.setOnClickListener(this);
        firstItemImage = (UrlImageView) firstItemView.findViewById(R.id.left_image);
        firstItemTitle = (TextView) firstItemView.findViewById(R.id.title);
        
        //虚线
        dividerView = findViewById(R.id.divider);
        
        //选中资讯的单个新闻项
        View itemView = findViewById(R.id.item_1);
        itemView.setOnClickListener(this);
        itemTitles[0] = (TextView) itemView.findViewById(R.id.title);
        itemSubtitles[0] = (TextView) itemView.findViewById(R.id.summary);
        itemImages[0] = (UrlImageView) itemView.findViewById(R.id.left_image);
        itemViews[0] = itemView;
        
        itemView = findViewById(R.id.item_2);
        itemView.setOnClickListener(this);
        itemTitles[1] = (TextView) itemView.findViewById(R.id.title);
        itemSubtitles[1] = (TextView) itemView.findViewById(R.id.summary);
        itemImages[1] = (UrlImageView) itemView.findViewById(R.id.left_image);
        itemViews[1] = itemView;
        
        itemView = findViewById(R.id.item_3);
        itemView.setOnClickListener(this);
        itemTitles[2] = (TextView) itemView.findViewById(R.id.title);
        itemSubtitles[2] = (TextView) itemView.findViewById(R.id.summary);
        itemImages[2] = (UrlImageView) itemView.findViewById(R.id.left_image);
        itemViews[2] = itemView;
        
        itemView = findViewById(R.id.item_4);
        itemView.setOnClickListener(this);
        itemTitles[3] = (TextView) itemView.findViewById(R.id.title);
        itemSubtitles[3] = (TextView) itemView.findViewById(R.id.summary);
        itemImages[3] = (UrlImageView) itemView.findViewById(R.id.left_image);
        itemViews[3] = itemView;
        
        itemView = findViewById(R.id.item_5);
        itemView.setOnClickListener(this);
        itemTitles[4] = (TextView) itemView.findViewById(R.id.title);
        itemSubtitles[4] = (TextView) itemView.findViewById(R.id.summary);
        itemImages[4] = (UrlImageView) itemView.findViewById(R.id.left_image);
        itemViews[4] = itemView;
        
        itemView = findViewById(R.id.item_6);
        itemView.setOnClickListener(this);
        itemTitles[5] = (TextView) itemView.findViewById(R.id.title);
        itemSubtitles[5] = (TextView) itemView.findViewById(R.id.summary);
        itemImages[5] = (UrlImageView) itemView.findViewById(R.id.left_image);
        itemViews[5] = itemView;
        
        itemView = findViewById(R.id.item_7);
        itemView.setOnClickListener(this);
        itemTitles[6] = (TextView) itemView.findViewById(R.id.title);
        itemSubtitles[6] = (TextView) itemView.findViewById(R.id.summary);
        itemImages[6] = (UrlImageView) itemView.findViewById(R.id.left_image);
        itemViews[6] = itemView;
        
        //资讯项之间的分割虚线
        itemDividers[0] = findViewById(R.id.divider_1);
        itemDividers[1] = findViewById(R.id.divider_2);
        itemDividers[2] = findViewById(R.id.divider_3);
        itemDividers[3] = findViewById(R.id.divider_4);
        itemDividers[4] = findViewById(R.id.divider_5);
        itemDividers[5] = findViewById(R.id.divider_6);
        
        int screenWidth = PhoneUtil.getScreenWidth(getContext());
        int hPadding = DensityUtils.dip2px(getContext(), 15.0F);
        itemWidth = screenWidth - hPadding - hPadding;
        // For example, a 1080px screen with 15dp = 45px gives itemWidth 990 and a first-item
        // height of (int)(990 * 0.369) = 365.
        int height = (int)(itemWidth * 0.369f);
        firstItemView.getLayoutParams().height = height;
        // Square size used for item thumbnails in both directions.
        imageSize = getResources().getDimensionPixelSize(R.dimen.mall_discover_selected_item_image_width);
    }

    @Override
    public void onClick(View v) {
        if (v == moreButton) {
            // The tag is the CenterModule that setDatas stored along with the listener.
            CenterModule selectedInfo = (CenterModule) v.getTag();
            if (selectedInfo != null) {
                StatisticsHelper.trackEvent(4167, selectedInfo.getStatCategory(), selectedInfo.getStatAction(), selectedInfo.getStatLabel(), selectedInfo.getName());
                DiscoverSelectedInfoActivity.launch(getContext(), selectedInfo.getName());
                // Position 0 is recorded for the more button; item clicks record index + 1, so
                // they start at 1.
                ClickTracker.trackClick(String.valueOf(recommendInfo.getId()), recommendInfo.getStyle(), 0, recommendInfo.getName());
            }
            
        } else if (v != null && mallListener != null) {
            Object tag = v.getTag();
            // Tags are set only by setDatas, so a click on a slot that was never bound fails this
            // check and does nothing.
            if (tag != null && tag instanceof SubCenterCategory) {
                SubCenterCategory categoryInfo = (SubCenterCategory) tag;
                StatisticsHelper.trackEvent(4167, categoryInfo.getStatCategory(), categoryInfo.getStatAction(), categoryInfo.getStatLabel(), categoryInfo.getName());
                mallListener.onArticleClick(categoryInfo.getArticle());
                
                ClickTracker.trackClick(String.valueOf(recommendInfo.getId()), recommendInfo.getStyle(), categoryInfo.getIndex() + 1, categoryInfo.getTitle());
            }
        }
    }
    
    public void setDatas(CenterModule info) {
        // A null module leaves everything from the previous bind in place.
        if (info == null) {
            return;
        }
        
        recommendInfo = info;
        titleView.setText(info.getName());
        
        List<SubCenterCategory> categoryList = info.getCategories();
        int count = 0;
        if (categoryList != null) {
            int size = categoryList.size();
            // Only the first eight list entries are examined: one for the first slot and seven for
            // the item slots. An entry without an article still uses up one of the eight.
            for (int i = 0; i < size && i < 8; i++) {
                SubCenterCategory categoryInfo = categoryList.get(i);
                if (categoryInfo != null) {
                    // The index is the list position, set even when the entry is then skipped;
                    // click tracking reports it plus one.
                    categoryInfo.setIndex(i);
                    
                    Article article = categoryInfo.getArticle();
                    if (article == null) {
                        // Skipped entries do not advance count, so later articles move up; for
                        // example, entries A, (no article), B put A in the first slot and B in
                        // item slot 0.
                        continue;
                    }
                    
                    // The first-item slot is chosen by how many articles have been shown, not by
                    // list position.
                    if (count == 0) {//第一个新闻项
                        firstItemView.setVisibility(View.VISIBLE);
                        bindTitle(article.getDisplayType(), firstItemTitle, article.getTitle());
                        firstItemView.setTag(categoryInfo);
                        String imagePath = article.getImagePath();
                        if (!TextUtils.isEmpty(imagePath)) {
                            String imageUrl = ImageUrlUtils.buildThumbnailUrl(imagePath, itemWidth, -1);
                            // Reloads only when the URL changed or nothing is shown yet, so
                            // rebinding the same data does not restart the load and fade.
                            if (!firstItemImage.isSameUrl(imageUrl) || firstItemImage.getDrawable() == null) {
                                firstItemImage.resetImage((Bitmap) null, true);
                                firstItemImage.setImageNeedBackground(true);
                                firstItemImage.setNeedAlphaAnimation(true);
                                firstItemImage.setProperty(2, -1, -1, 2, 0);
                                firstItemImage.loadImage(imageUrl, false);
                            }
                        }
                        firstItemView.setTag(categoryInfo);
                    } else {//新闻项
                        // items are filled in order of the articles shown so far
                        int itemIndex = count - 1;
                        int itemType = article.getDisplayType();
                        itemViews[itemIndex].setVisibility(View.VISIBLE);
                        bindTitle(itemType, itemTitles[itemIndex], article.getTitle());
                        // Type 1 shows the editors text without an image. Types 0, 2 and 3 show an
                        // image when a path exists. Any other type leaves the subtitle and image
                        // as a previous bind left them.
                        if (itemType == 1) {
                            String editors = categoryInfo.getEditors();
                            if (!TextUtils.isEmpty(editors)) {
                                itemSubtitles[itemIndex].setText(categoryInfo.getEditors());
                                itemSubtitles[itemIndex].setVisibility(View.VISIBLE);
                            } else {
                                itemSubtitles[itemIndex].setVisibility(View.GONE);
                            }
                            itemImages[itemIndex].setVisibility(View.GONE);
                        } else if (itemType == 0
                                    || itemType == 2
                                    || itemType == 3) {
                            itemSubtitles[itemIndex].setVisibility(View.GONE);
                            String imagePath = article.getImagePath();
                            if (!TextUtils.isEmpty(imagePath)) {
                                itemImages[itemIndex].setVisibility(View.VISIBLE);
                                String imageUrl = ImageUrlUtils.buildThumbnailUrl(imagePath, imageSize, imageSize);
                                if (!itemImages[itemIndex].isSameUrl(imageUrl) || itemImages[itemIndex].getDrawable() == null) {
                                    itemImages[itemIndex].resetImage((Bitmap) null, true);
                                    itemImages[itemIndex].setImageNeedBackground(true);
                                    itemImages[itemIndex].setNeedAlphaAnimation(true);
                                    itemImages[itemIndex].setProperty(2, -1, -1, 2, 0);
                                    itemImages[itemIndex].loadImage(imageUrl, false);
                                }
                            } else {
                                itemImages[itemIndex].setVisibility(View.GONE);
                            }
                        }
                        
                        // The slot's preceding divider appears only from the second item slot on;
                        // slot 0 sits under dividerView instead.
                        if (itemIndex > 0) {
                            itemDividers[itemIndex - 1].setVisibility(View.VISIBLE);
                        }
                        
                        itemViews[itemIndex].setTag(categoryInfo);
                    }
                    
                    count++;
                }
            }
        }
        
        // startIndex ends as the number of item slots used; for example, count 3 fills the first
        // slot plus item slots 0 and 1, so slots 2 to 6 and dividers 1 to 5 are hidden.
        int startIndex = 0;
        if (count == 0) {
            firstItemView.setVisibility(View.GONE);
        } else {
            startIndex = count - 1;
        }
        
        // dividerView separates the first item from the others, so it shows only when at least one
        // item slot is used.
        if (startIndex == 0) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }
        
        for (int i = startIndex; i < 7; i++) {
            itemViews[i].setVisibility(View.GONE);
            if (i > 0) {
                itemDividers[i - 1].setVisibility(View.GONE);
            }
        }
        
        // With no more name, the listener is cleared as well, so the hidden button cannot open the
        // more screen.
        if (TextUtils.isEmpty(info.getMoreName())) {
            moreHeader.setVisibility(View.GONE);
            moreButton.setOnClickListener(null);
        } else {
            moreHeader.setVisibility(View.VISIBLE);
            moreTextView.setText(info.getMoreName());
            moreButton.setTag(info);
            moreButton.setOnClickListener(this);
        }
    }
    
    /**
     * Type 0, or any type other than 1, 2 and 3, gets plain text. Types 1 to 3 get a flag icon
     * drawn over the first of two leading spaces; for example, "Foo" becomes "  Foo" with the icon
     * on index 0 and the second space as a gap.
     */
    private void bindTitle(int itemType, TextView textView, String title) {
        if (itemType == 0) {
            textView.setText(title);
        } else {
            Drawable drawable = null;
            if (itemType == 1) {
                drawable = SkinManager.getInstance(getContext()).getDrawable(R.drawable.ic_app_flag_list);
            } else if (itemType == 2) {
                drawable = SkinManager.getInstance(getContext()).getDrawable(R.drawable.ic_subject_flag_list);
            } else if (itemType == 3) {
                drawable = SkinManager.getInstance(getContext()).getDrawable(R.drawable.ic_video_flag_list);
            }
            
            if (drawable != null) {
                // Gives the drawable its intrinsic size as bounds before it is placed in the span.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                DrawableSpan span = new DrawableSpan(drawable);
                SpannableString text = new SpannableString("  " + title);
                text.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                textView.setText(text);
            } else {
                textView.setText(title);
            }
        }
    }
    
    public void setMallDiscoverListener(MallDiscoverListener listener) {
        mallListener = listener;
    }
    
    /**
     * Rebinds the titles of visible items from their tags, which fetches the flag icons from
     * SkinManager again.
     */
    public void refreshItems() {
        if (firstItemView != null) {
            if (firstItemView.getVisibility() == View.VISIBLE) {
                Object tag = firstItemView.getTag();
                if (tag != null && tag instanceof SubCenterCategory) {
                    SubCenterCategory categoryInfo = (SubCenterCategory) tag;
                    Article article = categoryInfo.getArticle();
                    if (article != null) {
                        bindTitle(article.getDisplayType(), firstItemTitle, article.getTitle());
                    }
                }
            }
            
            // Only visible slots are rebound; visibility and tags come from the last setDatas.
            for (int i = 0; i < 7; ++ i) {
                if (itemViews[i].getVisibility() == View.VISIBLE) {
                    Object tag = itemViews[i].getTag();
                    if (tag != null && tag instanceof SubCenterCategory) {
                        SubCenterCategory categoryInfo = (SubCenterCategory) tag;
                        Article article = categoryInfo.getArticle();
                        if (article != null) {
                            bindTitle(article.getDisplayType(), itemTitles[i], article.getTitle());
                        }
                    }
                }
            }
        }
    }
}
