/*
 * Lays out an advertisement row inside an album column. A cover image fills the left half, a title
 * fills the right half, and a small logo sits over the top-right corner. The three children are
 * looked up after inflation, sized in onMeasure from the given width alone, and then placed in
 * onLayout using those measured sizes. Clicks are passed to an optional listener along with a
 * position index.
 */
package com.netease.pris.activity.view.styleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.activity.view.ItemClickListener;
import com.netease.pris.activity.view.UrlImageView;

/**
 * 专辑栏目下广告
 */
public class SubEalbumAdView extends ViewGroup implements View.OnClickListener{
    private UrlImageView coverImage;
    private TextView titleView;
    private ImageView iconView;
    private ItemClickListener itemClickListener;
    private Context context;
    /**
     * The cover height as a fraction of the cover width.
     */
    private float coverRatio = 0.764f;

    public SubEalbumAdView(Context context){
        this(context,null,0);
    }

    public SubEalbumAdView(Context context, AttributeSet attributeSet){
        this(context, attributeSet, 0);
    }

    public SubEalbumAdView(Context context, AttributeSet attributeSet, int defStyle){
        super(context, attributeSet, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        // The children must exist in the inflated layout under these ids, because onMeasure and
        // onLayout use them without null checks.
        coverImage = (UrlImageView)findViewById(R.id.discover_activity_hot_item_image);
        titleView = (TextView)findViewById(R.id.discover_activity_hot_item_title);
        iconView = (ImageView)findViewById(R.id.logo);
    }

    int widthSize;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // For a width of 1080 the cover is 540 wide and (int)(540 * 0.764) = 412 tall. The whole
        // row takes that height, and the incoming height spec is ignored.
        int coverWidth = (int)(widthSize * 0.5f);
        int coverHeight = (int)(coverWidth * coverRatio);
        coverImage.measure(MeasureSpec.makeMeasureSpec(coverWidth,MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(coverHeight,MeasureSpec.EXACTLY));
        // The title is given exactly the remaining width and the cover height, so the two columns
        // never overlap.
        titleView.measure(MeasureSpec.makeMeasureSpec(widthSize - coverWidth,MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(coverHeight,MeasureSpec.EXACTLY));

        // This works out to about one twelfth of the width, truncated: 1080 gives 89. The logo may
        // then use up to three times that, 267 pixels, in each direction.
        int iconWidth = (int)(0.1666666f * widthSize / 2.0f);
        iconView.measure(MeasureSpec.makeMeasureSpec(iconWidth * 3,MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(iconWidth * 3, MeasureSpec.AT_MOST));

        setMeasuredDimension(widthSize,coverHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = getMeasuredWidth();
        coverImage.layout(0,0,coverImage.getMeasuredWidth(),coverImage.getMeasuredHeight());
        // The title starts where the cover ends, so the two halves of the row sit side by side.
        titleView.layout(coverImage.getMeasuredWidth(),0,width,titleView.getMeasuredHeight());
        int iconHeight = iconView.getMeasuredHeight();
        int iconWidth = iconView.getMeasuredWidth();
        // The logo is anchored to the top-right corner and drawn over the title's area.
        iconView.layout(width - iconWidth, 0, width, iconHeight);
    }

    public void setItemClickListener(ItemClickListener listener){
        itemClickListener = listener;
    }

    @Override
    public void onClick(View view){
        if(itemClickListener != null){
            int index = 0;
            // Views that report their own position supply the index; every other view reports
            // index 0.
            if (view instanceof SubEalbumFourView.PositionProvider) {
                index = ((SubEalbumFourView.PositionProvider) view).getPosition();
            }
            itemClickListener.onItemClick(index,view);
        }
    }
}
