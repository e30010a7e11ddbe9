/*
 * Runs an optional callback after each measure pass. setTextOnMeasure requests layout only when
 * the callback changes, so a new one runs on the next measure; null removes it.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewEx extends TextView
{
    private MeasureCallback measureCallback;

    public TextViewEx(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Called after super.onMeasure, so this pass's measured size is already set.
        if (measureCallback != null)
            measureCallback.onTextMeasure(this);
    }

    public void setTextOnMeasure(MeasureCallback cb)
    {
        if (measureCallback != cb)
        {
            measureCallback = cb;
            requestLayout();
        }
    }

    public interface MeasureCallback
    {
        void onTextMeasure(TextView textView);
    }
}
