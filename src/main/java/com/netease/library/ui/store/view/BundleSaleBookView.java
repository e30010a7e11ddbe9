/*
 * Shows one book of a bundle sale as a title, a cover image and a play icon for audio books. The
 * child views are looked up once in onFinishInflate, so setData relies on the view having been
 * inflated from a layout first.
 */
package com.netease.library.ui.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.R;

import com.netease.library.net.model.BundleSaleBook;
import com.netease.util.ImageUtilNew;

public class BundleSaleBookView extends LinearLayout {

    /**
     * 图书标题 *
     */
    TextView titleView;
    /**
     * 语音图标 *
     */
    ImageView playView;
    /**
     * 封面 *
     */
    ImageView coverView;

    public BundleSaleBookView(Context context) {
        super(context);
    }

    public BundleSaleBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BundleSaleBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        playView = (ImageView) findViewById(com.netease.pris.R.id.bundle_sale_iv_play);
        coverView = (ImageView) findViewById(com.netease.pris.R.id.cover);
    }

    /**
     * A null book hides the view with INVISIBLE, which keeps its space in the layout instead of
     * collapsing it.
     */
    public void setData(BundleSaleBook saleBook) {
        if (saleBook != null) {
            titleView.setText(saleBook.title);
            ImageUtilNew.displayImage(this.getContext(), coverView, saleBook.cover);
            // type 21 marks an audio book
            if (saleBook.smallType == 21) {
                playView.setVisibility(View.VISIBLE);
            } else {
                // Hidden with GONE for other types, so a view reused for a different book drops an
                // icon set earlier.
                playView.setVisibility(View.GONE);
            }
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
    }
}
