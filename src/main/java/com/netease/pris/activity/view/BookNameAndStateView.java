/*
 * Draws a book's name and state text straight onto the canvas in one of two layouts. measureWidth
 * chooses the layout as a side effect. A name that fits goes on one line with the state just below
 * it. A longer name is wrapped into at most two lines, and the state is drawn at the bottom.
 * onDraw relies on that choice and on the font metrics captured in setTypeface.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.netease.framework.SkinManager;
import com.netease.pris.base.R;

/**
 *
 * 书的名称和状态的View的显示
 *
 * 如下： 名称 名称 状态
 *
 * 如下： 名称名称名称名称名称名称 状态
 *
 */
public class BookNameAndStateView extends View
{

    // 贴在书上的名称
    String name;

    // 贴在书上的状态
    String state;

    // 名称的颜色
    int nameColor;

    // 状态的颜色
    int stateColor;

    float gap;

    String firstLine ;

    String secondLine ;

    String thirdLine ;

    boolean multiline ;

    Typeface typeface;

    Paint.FontMetrics titleMetrics;

    Paint.FontMetrics stateMetrics;

    Paint titlePaint ;

    Paint statePaint ;

    public BookNameAndStateView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        titlePaint = new Paint();
        statePaint = new Paint();
    }

    @Override
    public void onDraw(Canvas canvas)
    {

        super.onDraw(canvas);
        if (firstLine != null)
        {
            // The baseline sits at minus the metric top, so the tallest glyph touches the view's
            // top edge.
            canvas.drawText(firstLine, 0, -titleMetrics.top, titlePaint);
        }

        if (multiline)
        {
            if (secondLine != null)
            {
                canvas.drawText(secondLine, 0, -titleMetrics.top + titleMetrics.bottom - titleMetrics.top, titlePaint);
            }
            if (thirdLine != null)
            {
                // A baseline at the view height minus the descent bottom aligns the state text
                // with the view's bottom edge.
                float top = getHeight() - stateMetrics.bottom;
                canvas.drawText(thirdLine, 0, top, statePaint);
            }
        }
        else
        {
            if (secondLine != null)
            {
                // The state text goes below one title line plus gap, offset by the state font's
                // top so its glyphs start right under the name.
                float baseline = titleMetrics.bottom - titleMetrics.top + gap - stateMetrics.top;
                canvas.drawText(secondLine, 0, baseline, statePaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthSize = measureWidth(widthMeasureSpec);
        int heightSize = measureHeight(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    private int measureWidth(int measureSpec)
    {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int textWidth = (int) titlePaint.measureText(name);
        switch (specMode)
        {
            case MeasureSpec.AT_MOST:
            {
                // AT_MOST shrinks the view to the name width when the name fits. A 300 px name
                // with a 200 px limit gives 200, which then triggers wrapping.
                result = Math.min(textWidth, specSize);
                break;
            }
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            default:
            {
                // Any other mode, that is UNSPECIFIED, yields zero width.
                result = 0;
                break;
            }
        }

        if (textWidth > result)
        {
            multiline = true;
            wrapText(result);
            thirdLine = state;
        }
        else
        {
            multiline = false;
            firstLine = name;
            secondLine = state;
        }
        return result;
    }

    private int measureHeight(int measureSpec)
    {
        Paint.FontMetrics fontMetrics = titlePaint.getFontMetrics();
        float titleLineHeight = fontMetrics.bottom - fontMetrics.top;
        fontMetrics = statePaint.getFontMetrics();
        float stateLineHeight = fontMetrics.bottom - fontMetrics.top;
        // Height always reserves two title lines, one state line and the gap, whichever layout is
        // chosen, so single-line names leave space below.
        return (int) (titleLineHeight * 2 + stateLineHeight + gap);
    }

    private void wrapText(int width){

        float[] chars = new float[name.length()];
        titlePaint.getTextWidths(name, chars);

        // Splits greedily by character width: the first character that would push a line past
        // width starts the next line. With width 100 and 30 px characters, an eight-character name
        // gives lines of three and three characters, and the last two are not drawn.
        int start = 0;
        int end = -1;
        float totalWidth = 0;
        for(int i = 0; i < chars.length ; i++){
            if(totalWidth + chars[i] > width){
                end = i;
                firstLine = name.substring(start, end);
                break;
            }else{
                totalWidth += chars[i];
            }
        }

        if(end != -1){
            start = end;
            end = -1;
            totalWidth = 0;
            for(int i = start; i < chars.length ; i++){
                if(totalWidth + chars[i] > width){
                    end = i;
                    secondLine = name.substring(start, end);
                    break;
                }else{
                    totalWidth += chars[i];
                }
            }
            // If nothing overflows on the second pass, the rest of the name fits and becomes the
            // second line.
            if(end == -1){
                secondLine = name.substring(start);
            }
        }
        else
        {
            firstLine = name;
        }
    }

    public Typeface getTypeface()
    {
        return typeface;
    }

    public void setTypeface(Typeface typeface)
    {
        // Only a changed typeface refreshes the metrics and requests layout, since line heights
        // feed both measure and draw.
        if (this.typeface != typeface)
        {
            this.typeface = typeface;

            titlePaint.setTypeface(this.typeface);
            statePaint.setTypeface(this.typeface);

            titleMetrics = titlePaint.getFontMetrics();
            stateMetrics = statePaint.getFontMetrics();

            requestLayout();
            invalidate();
        }
    }

    public void applySkinColors(){
    	// Colours come from the current skin; call this again after a skin change to repaint.
    	nameColor = SkinManager.getInstance(getContext()).getColor(R.color.home_list_book_item_cell_name_word_color);
    	stateColor = SkinManager.getInstance(getContext()).getColor(R.color.home_list_book_item_cell_status_word_color);
    	titlePaint.setColor(nameColor);
    	statePaint.setColor(stateColor);
    	invalidate();
    }

}
