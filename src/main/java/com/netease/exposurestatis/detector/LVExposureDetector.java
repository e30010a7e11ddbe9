/*
 * Classifies a ListView row as shown enough (status 1), partly visible (0) or fully outside (-1).
 * It does this by comparing the row's top and bottom, divider included, with the list's padded
 * content area.
 */
package com.netease.exposurestatis.detector;

import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

/**
 * 详情见{@link ExposureDetector}
 */
public class LVExposureDetector extends BaseExposureDecetor{

    private int fixedTop = Integer.MIN_VALUE;

    @Override
    public ExposureInfo computeExposure(View v) {
        // Returned as built when v is null or its parent is not a ListView.
        ExposureInfo info = new ExposureInfo(-1,-1);
        if(v!=null){
            ViewParent p = v.getParent();
            if(p instanceof ListView){
                ListView lv = (ListView) p;

                int listTop;
                if(fixedTop != Integer.MIN_VALUE){
                    listTop = fixedTop;
                }else{
                    listTop = lv.getPaddingTop();
                    // Without clip-to-padding, rows draw into the top padding, so the visible area
                    // starts at 0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !lv.getClipToPadding()) {
                        listTop = 0;
                    }
                }
                int listBottom = lv.getHeight() - lv.getPaddingBottom();
                int top = v.getTop();
                // The divider below the row counts as part of the row's height.
                int bottom = top+v.getMeasuredHeight()+lv.getDividerHeight();
                info.setPosition(lv.getPositionForView(v));

                if(this.isOverlapEnough(listTop,listBottom,top,bottom)){
                    info.setStatus(1);
                }else{
                    if(isOutsideRange(listTop,listBottom,top,bottom)){
                        info.setStatus(-1);
                    }else{
                        info.setStatus(0);
                    }
                }
            }
        }

        return info;
    }
}
