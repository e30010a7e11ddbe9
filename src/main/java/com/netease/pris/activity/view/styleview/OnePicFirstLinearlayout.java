/*
 * Measures and places the leading picture block of a row: a frame as wide as the view and half as
 * tall, with a text block over its lower part. onMeasure also writes the static imageHeight and
 * totalHeight, which OnePicChildLinearlayout and OnePicParentLinearlayout read as their heights.
 * Those values therefore follow whichever instance measured last and stay 0 until one has.
 * onLayout reuses imageWidth, textWidth and width saved during onMeasure.
 */
package com.netease.pris.activity.view.styleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.netease.pris.activity.view.ItemClickListener2;

public class OnePicFirstLinearlayout extends LinearLayout implements View.OnClickListener {
    private int rowCount = 2;
    private int itemGap = 10;
    private int childWidth;
    private int childHeight;
    private float aspectRatio = 1;

    private int bottomPadding = 10;

    private ItemClickListener2 itemClickListener;
    private int position;

    private FrameLayout frameView;
    private LinearLayout textLayout;

    private int imageWidth;

    public static int imageHeight;

    public static int totalHeight;

    private int textWidth;
    private int width;

    public OnePicFirstLinearlayout(Context context) {
        this(context, null);
    }

    public OnePicFirstLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are taken by index, so the layout must hold a FrameLayout first and a
        // LinearLayout second, or the casts throw.
        frameView = (FrameLayout) this.getChildAt(0);
        textLayout = (LinearLayout) this.getChildAt(1);
    }

    public void setItemClickListener(ItemClickListener2 listener) {
        this.itemClickListener = listener;
        setOnClickListener(this);
    }

    public int getChildWidth() {
        return this.childWidth;
    }

    public int getChildHeight() {
        return this.childHeight;
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         width = MeasureSpec.getSize(widthMeasureSpec);

        // Worked for width 1080: imageWidth 538, imageHeight 540, gap 3, totalHeight 543.
        imageWidth = (int)(width*0.4984375f);

        //1:2的比例，图片一半的屏幕宽
        imageHeight =(int)(width*0.5f) ;

        int gap = (int)(width*0.003125f);

        //frame绘制
        int widthMeasureSpecTemp = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightMeasureSpecTemp = MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY);
        frameView.measure(widthMeasureSpecTemp,heightMeasureSpecTemp);

        // The view is gap pixels taller than the frame, leaving an empty strip below it.
        totalHeight =imageHeight+gap;

        int textLayoutHeight = (int)(imageHeight*0.125f);

        // textWidth for imageWidth 538 is 504, so the text spec width is 1080 - 2 * (538 - 504) =
        // 1012, with height at most 67 * 2 = 134.
        textWidth = (int)(imageWidth*0.937304f);
        //textLayout绘制
        widthMeasureSpecTemp =MeasureSpec.makeMeasureSpec(width- 2*(imageWidth-textWidth), MeasureSpec.EXACTLY);
        heightMeasureSpecTemp = MeasureSpec.makeMeasureSpec(textLayoutHeight*2, MeasureSpec.AT_MOST);
        textLayout.measure(widthMeasureSpecTemp,heightMeasureSpecTemp);

        this.setMeasuredDimension(width,totalHeight );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //先布局图片
        int height = frameView.getMeasuredHeight();
        int width = frameView.getMeasuredWidth();
        frameView.layout(0, 0, width, height);

        int textLayoutHeight = textLayout.getMeasuredHeight();

        // Offsets scale with imageWidth, not the full width: for 538 the left is 33 and the top is
        // (int)(465 * 0.97) = 451.
        int textLayoutLeft = (int)(this.imageWidth * 0.0626959f);

        //计算文字布局显示的高度
        int textLayoutTop = (int)((this.imageWidth*0.8652037f));

        // The right edge is width minus (imageWidth - textWidth), so 1080 - 34 = 1046 in the
        // example; the bottom is the top plus the measured text height.
        this.textLayout.layout(textLayoutLeft,(int)(textLayoutTop*0.97), this.width-(imageWidth-textWidth), (int)(textLayoutTop*0.97)+textLayoutHeight);
    }
    public void setposition(int position) {
        this.position = position;
    }

    public int getposition() {
        return this.position;
    }

    @Override
    public void onClick(View v) {
        // With no listener clicks are ignored; otherwise the stored position, 0 by default, is
        // reported with the clicked view.
        if (this.itemClickListener != null) {
            int position = this.getposition();
            this.itemClickListener.onItemClick(position, v);
        }
    }
}
