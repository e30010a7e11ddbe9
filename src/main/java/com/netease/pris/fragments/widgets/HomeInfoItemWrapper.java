/*
 * Holds an integer data position and exposes it through GridViewItemLinearlayout.DataPosProvider.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.netease.pris.activity.view.GridViewItemLinearlayout;

public class HomeInfoItemWrapper extends RelativeLayout implements GridViewItemLinearlayout.DataPosProvider {
    
    /**
     * 0 until setDataPos is called; it is a plain stored value, separate from the layout itself.
     */
    private int dataPos;
    
    public HomeInfoItemWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public HomeInfoItemWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public HomeInfoItemWrapper(Context context) {
        super(context);
    }
    
    public void setDataPos(int pos) {
        dataPos = pos;
    }
    
    @Override
    public int getDataPos() {
        return dataPos;
    }
    
}
