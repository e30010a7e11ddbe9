/*
 * Shows two UrlImageViews side by side in a band half as tall as the width, with a small gap
 * between them, and turns child clicks into item clicks. The left image keeps its measured width
 * while the right one stretches to the right edge. Clicked views may implement the nested
 * PositionProvider to supply their position; others report 0.
 */
package com.netease.pris.activity.view.styleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pris.R;
import com.netease.pris.activity.view.ItemClickListener2;
import com.netease.pris.activity.view.UrlImageView;

public class SubEalbumFourView extends ViewGroup implements View.OnClickListener  {

        /**
         * 上下文
         */
        private Context viewContext;

        /**
         * 图片间隙
         */
        private int gap;

        /**
         * 左侧图片
         */
        private UrlImageView leftImage;

        /**
         * 右侧图片
         */
        private UrlImageView rightImage;
        private ItemClickListener2 itemClickListener;

        public SubEalbumFourView(Context context) {
                this(context, null, 0);
        }

        public SubEalbumFourView(Context context, AttributeSet attrs) {
                this(context, attrs, 0);
        }

        public SubEalbumFourView(Context context, AttributeSet attrs, int defStyle) {
                super(context, attrs, defStyle);
                viewContext = context;

        }

        @Override
        protected void onFinishInflate() {
                super.onFinishInflate();
                leftImage = (UrlImageView) this.findViewById(R.id.left_image);
                rightImage = (UrlImageView) this.findViewById(R.id.right_image);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                // For width 1080: gap 4, row height 540, and each image measured (int)(540 *
                // 0.9958333) = 537 wide.
                gap = (int)(width*0.0041666f);

                int rightImageHeight = (int)(width*0.5f) ;
                float height1 = rightImageHeight;
                int rightImageWidth = (int)(height1 * 0.9958333f);
                ////左右两张图片
                int wSpec = MeasureSpec.makeMeasureSpec(rightImageWidth, MeasureSpec.EXACTLY);
                int hSpec = MeasureSpec.makeMeasureSpec(rightImageHeight, MeasureSpec.EXACTLY);
                leftImage.measure(wSpec, hSpec);
                rightImage.measure(wSpec, hSpec);

                this.setMeasuredDimension(width,rightImageHeight );
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
                int width = getMeasuredWidth();
                leftImage.layout(0, 0, leftImage.getMeasuredWidth(),  leftImage.getMeasuredHeight());
                // The right image spans 541 to 1080 in that example, 539 pixels, so any rounding
                // leftover goes to it.
                rightImage.layout(leftImage.getMeasuredWidth()+gap, 0, width,  rightImage.getMeasuredHeight());
        }
        /**
         * Only stores the listener; onClick runs for views whose click listener was set to this
         * object elsewhere, since this method registers nothing.
         */
        public void setItemClickListener(ItemClickListener2 listener) {
                this.itemClickListener = listener;
        }
        @Override
        public void onClick(View v) {
                if (this.itemClickListener != null) {
                        int position = 0;
                        // Views that do not implement PositionProvider report position 0.
                        if( v instanceof PositionProvider ) {
                                PositionProvider provider = (PositionProvider)v;
                                position = provider.getPosition();
                        }
                        this.itemClickListener.onItemClick(position, v);
                }
        }

        /**
         * Implemented by clickable children so onClick can read which item they show.
         */
        public interface PositionProvider {

                public int getPosition();
        }
}
