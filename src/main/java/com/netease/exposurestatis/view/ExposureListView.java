/*
 * A ListView that passes exposure checks and hides to its currently attached child views that
 * implement Exposuror. It is driven by window visibility and a mute flag, and keeps no exposure
 * state of its own.
 */
package com.netease.exposurestatis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.netease.exposurestatis.ExposureListener;
import com.netease.exposurestatis.Exposuror;
import com.netease.exposurestatis.detector.ExposureDetector;

/**
 * 支持曝光统计的listview
 */
public class ExposureListView extends ListView implements Exposuror {

    /**
     * When true, setExposureVisible turns shows into hides.
     */
    private boolean muted;

    public ExposureListView(Context context) {
        super(context);
    }

    public ExposureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExposureListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        super.setOnScrollListener(l);

    }

    @Override
    public void checkExposure() {
        // getChildCount covers only rows that currently have views, not every adapter item.
        int count = this.getChildCount();
        for(int i=0;i<count;i++){
            View child = this.getChildAt(i);
            if(child instanceof Exposuror){
                ((Exposuror)child).checkExposure();
            }
        }
    }

    @Override
    public void setExposureVisible(boolean exposureVisible) {
        boolean realVisible = exposureVisible && !muted;
        // A show does not mark children visible directly; each child's own checkExposure decides.
        if(realVisible){
            checkExposure();
        }else{
            int count = this.getChildCount();
            for(int i=0;i<count;i++){
                View child = this.getChildAt(i);
                if(child instanceof Exposuror){
                    ((Exposuror)child).setExposureVisible(false);
                }
            }
        }
    }

    public void setExposureListener(ExposureListener listener) {
    }

    public void setExposureDetector(ExposureDetector detector) {
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Visibility 0 means visible, so the window becoming visible rechecks the children and any
        // other value hides them.
        this.setExposureVisible(visibility == 0);
    }

    /**
     * 是否静默曝光事件
     */
    public void setMute(boolean muted){
        this.muted = muted;
        // Muting hides all attached children; unmuting only clears the flag until the next
        // setExposureVisible call.
        if(muted) {
            this.setExposureVisible(false);
        }
    }
    
}
