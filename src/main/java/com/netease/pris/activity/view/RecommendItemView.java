/*
 * Selectable recommendation tile: a click toggles a check mark drawn over the children and reports
 * the new state, with position and category, to an ICheckedChange listener. Styled attributes
 * supply its colors, and setIsBook switches between a colored title card, whose fill is picked
 * from cardColors by position, and an icon tile that loads the category cover. Set the data and
 * position before calling setIsBook, since it uses both.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.atom.data.RecomCategory;
import com.netease.util.ImageUtilNew;

public class RecommendItemView extends RelativeLayout implements View.OnClickListener {
    private Context context;

    private RecomCategory recomCategory;

    private int dataPos;

    private UrlImageView iconView;

    private TextView titleView;

    private Drawable checkDrawable = null;

    private int borderColor = 0;

    private int borderWidth = 0;

    private int fillColor = 0;

    private int secondaryColor = 0;

    private int selectedColor = 0;

    private boolean isBook = false;

    private int titleBottomMargin;

    private boolean isChecked;

    private Paint borderPaint;

    private Paint fillPaint;

    private Rect borderRect;

    private Rect checkRect;

    /**
     * Thirteen packed ARGB color ints; a tile takes index dataPos % 13, so position 15 gets index
     * 2, and dataPos must not be negative.
     */
    private static int[] cardColors = { -810984, -3518910, -10706368, -13585481, -1605097,
            -6716465, -895400, -11158412, -46275, -1534138, -2921532, -5780683, -961191 };

    private ICheckedChange checkChangeListener;

    public RecommendItemView(Context context) {
        super(context);

        init(context);
    }

    public RecommendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by position, not by name: 0 border color, 1 border width, 2
        // secondary, 3 fill, 4 selected; reordering the styleable changes which value each field
        // receives.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecommendItem, 0, 0);
        borderColor = a.getColor(0, 0);
        borderWidth = a.getDimensionPixelSize(1, 0);
        fillColor = a.getColor(3, 0);
        secondaryColor = a.getColor(2, 0);
        selectedColor = a.getColor(4, 0);
        a.recycle();

        init(context);
    }

    /**
     * Runs after the attributes are read so the paints pick up those colors; with the one-argument
     * constructor they stay 0.
     */
    private void init(Context context) {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        this.context = context;
        this.checkDrawable = this.context.getResources().getDrawable(R.drawable.icon_select);

        borderPaint.setStrokeWidth(borderWidth);
        borderRect = new Rect();
        borderRect.setEmpty();
        checkRect = new Rect();
        checkRect.setEmpty();

        // This skips onDraw only; dispatchDraw still runs, and that is where this view paints.
        setWillNotDraw(true);
        titleBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.recommend_title_bottom_margin);
    }

    public void setRecommendData(RecomCategory recomCategory) {
        this.recomCategory = recomCategory;
    }

    public void setDataPos(int pos) {
        this.dataPos = pos;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, iconView has no image until it is bound again.
        if (null != iconView) {
            iconView.clearColorFilter();
            iconView.setImageDrawable(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();

        // The rectangles are filled on the first measure that gives a non-zero size and then kept,
        // so later size changes do not move them.
        if (borderRect.isEmpty()) {
            borderRect.left = 0;
            borderRect.top = 0;
            borderRect.right = width;
            borderRect.bottom = getMeasuredHeight();
        }
        if (checkRect.isEmpty()) {
            int cw = checkDrawable.getIntrinsicWidth();
            int ch = checkDrawable.getIntrinsicHeight();

            // Check icon centred at five sixths of the width, its top one tenth of the width down:
            // width 120 and a 24 px icon give left 88, top 12.
            checkRect.left = width * 5 / 6 - cw / 2;
            checkRect.right = checkRect.left + cw;
            checkRect.top = width * 1 / 10;
            checkRect.bottom = checkRect.top + ch;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The fill is drawn before the children so the title shows on top; the check is drawn
        // after them.
        if (isBook) {
            // Draw Title Background
            canvas.drawRect(borderRect, fillPaint);
        }

        super.dispatchDraw(canvas);

        // Draw Checked
        if (isChecked) {
            checkDrawable.setBounds(checkRect);
            checkDrawable.draw(canvas);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children must exist in the inflated layout; setIsBook, getImage and setTitleText
        // use them without checks.
        iconView = (UrlImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);

        this.setOnClickListener(this);

    }

    /**
     * Shows the placeholder at once, then asks the loader for the cover with the same placeholder.
     */
    public void getImage() {

        iconView.setImageResource(R.drawable.source_icon_nopic);

        ImageUtilNew.loadImage(context, iconView, recomCategory.getCover(),
                R.drawable.source_icon_nopic);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * Sets the state without notifying the listener, and redraws only when the view has a parent.
     */
    public void setCheckItem(boolean checked) {
        this.isChecked = checked;
        refreshBorder();
        refreshCheck();

        if (null != getParent()) {
            invalidate();
        }
    }

    /**
     * Reports the current isChecked with the position and data, then redraws.
     */
    public void notifyCheckChanged() {
        if (null != checkChangeListener) {
            checkChangeListener.onCheckChanged(dataPos, recomCategory, isChecked);
        }

        refreshCheck();
        invalidate();
    }

    public void setIsBook(boolean isBook) {
        this.isBook = isBook;

        // Rules are only added to the existing params here; none are removed.
        LayoutParams lp = (LayoutParams) titleView.getLayoutParams();

        if (this.isBook) {
            iconView.setVisibility(View.GONE);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Book tiles hide the icon and centre the title on a card filled with the color for
            // dataPos.
            fillPaint.setColor(cardColors[dataPos % cardColors.length]);
        } else {
            iconView.setVisibility(View.VISIBLE);
            // Icon tiles pin the title to the bottom with titleBottomMargin and start loading the
            // cover.
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.bottomMargin = titleBottomMargin;
            getImage();
        }

        titleView.setLayoutParams(lp);
    }

    private void refreshBorder() {

    }

    private void refreshCheck() {
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        // Only clicks on the tile itself toggle; the new state goes to the listener.
        if (v == this) {
            isChecked = !isChecked;
            refreshBorder();
            notifyCheckChanged();
        }
    }

    /**
     * Requires setRecommendData to have been called.
     */
    public String getRecomId() {
        return recomCategory.getId();
    }

    public interface ICheckedChange {
        public void onCheckChanged(int pos, RecomCategory data, boolean isChecked);
    }

    public void setOnCheckChangeListener(ICheckedChange checkListener) {
        checkChangeListener = checkListener;
    }
}
