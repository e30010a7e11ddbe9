/*
 * Maps each card style to the layout resource it inflates; getLayoutRes returns that id, which is
 * fixed when each constant is built.
 */
package com.netease.yq.common.adsdk.view.common.cards;

import com.netease.yq.common.adsdk.R;

public enum CardStyle {

    STYLE_01(R.layout.yq_ad_waferfall_avg_card_01),
    STYLE_02(R.layout.yq_ad_waferfall_avg_card_02),
    STYLE_03(R.layout.yq_ad_waferfall_avg_card_03),
    STYLE_04(R.layout.yq_ad_waferfall_avg_card_04), ;


    private final int layoutRes;

    CardStyle(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public int getLayoutRes() {
        return layoutRes;
    }
}
