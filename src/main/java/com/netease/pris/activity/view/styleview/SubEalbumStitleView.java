/*
 * Sizes a bar holding a title and a subtitle TextView, found by id, from the width alone. It sets
 * its own dimensions, but it neither measures nor places those children.
 */
package com.netease.pris.activity.view.styleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.pris.R;

public class SubEalbumStitleView extends ViewGroup {

    /**
     * 上下文
     */
    private Context viewContext;


    /**
     * 标题
     */
    private TextView titleView;

    /**
     * 副标题
     */
    private TextView subtitleView;

    public SubEalbumStitleView(Context context) {
        this(context, null, 0);
    }

    public SubEalbumStitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubEalbumStitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must resolve to TextView instances, or the casts throw ClassCastException.
        titleView = (TextView) this.findViewById(R.id.sub_album_title);
        subtitleView = (TextView) this.findViewById(R.id.sub_album_subtitle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);

        ////底部栏目标题的占比
        int textItemHeight = (int)(width*0.125f) ;

        // For width 1080: textItemHeight is 135 and the height is (int)(135 * 0.3166666) = 42.
        int subtitleHeight = (int)(textItemHeight*0.3166666f) ;
        this.setMeasuredDimension(width, subtitleHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t,
                            int r, int b) {
    }
}
