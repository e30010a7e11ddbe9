/*
 * Shows or hides the empty-search image and title together, then asks for a new layout.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pris.R;

public class SearchEmptyTipListHeader extends LinearLayout {
    
    /**
     * Created without a looper, so it posts to the thread that constructed the view.
     */
    private Handler handler  = new Handler();

    public SearchEmptyTipListHeader(Context context) {
        super(context);
    }

    public SearchEmptyTipListHeader(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchEmptyTipListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ImageView emptyImage;
    private TextView emptyTitle;
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setContentVisibility uses these views directly, so it assumes inflation has finished.
        emptyImage = (ImageView) findViewById(R.id.search_empty_image);
        emptyTitle = (TextView) findViewById(R.id.search_empty_title);
        
    }

    public void setContentVisibility(int visibility) {
        emptyImage.setVisibility(visibility);
        emptyTitle.setVisibility(visibility);
        // Posting defers the layout request to a later message, so it runs after the current pass
        // rather than during it.
        handler.post(new Runnable() {
            
            @Override
            public void run() {
                requestLayout();
            }
        });
        
    }    
}
