/*
 * Binds each share type index to one list item. The icon and title come from ShareConstant's
 * arrays at that index. The item's root view gets the matching view id and the index as a keyed
 * tag.
 */
package com.netease.library.ui.base.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.pris.base.R;

import java.util.List;

/**
 * 分享列表适配器
 */

public class ShareListAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    private int itemTextColor;

    public ShareListAdapter(List<Integer> recentShares) {
        super(R.layout.article_bar_share_item, recentShares);
    }

    public void setItemTextColor(int color) {
        this.itemTextColor = color;
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        final ImageView icon = (ImageView) helper.getView(R.id.image);
        icon.setImageResource(ShareConstant.iconResIds[item]);
        TextView textView = (TextView) helper.getView(R.id.text);
        textView.setText(ShareConstant.titleResIds[item]);
        // 0 counts as unset, so the layout's text color stays.
        if (itemTextColor != 0) {
            textView.setTextColor(itemTextColor);
        }
        View view = helper.getConvertView();
        // The root view is recycled, so its id and tag are set again on every bind and never keep
        // an earlier item's values.
        view.setId(ShareConstant.viewIds[item]);
        //以条目下标作为tag
        view.setTag(2130706432, item);
    }
}
