/*
 * Footer holder that shows or hides the TextView with id loading; hiding uses GONE, so the text
 * also gives up its space.
 */
package com.netease.bookshelf.ui.recyclerview;

import android.view.View;
import android.widget.TextView;

import com.netease.bookshelf.R;

public class FooterViewHolder extends BaseRecyclerViewFooterHolder {

    public FooterViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void hideLoading() {
        ((TextView) itemView.findViewById(R.id.loading)).setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        ((TextView) itemView.findViewById(R.id.loading)).setVisibility(View.VISIBLE);
    }
}
