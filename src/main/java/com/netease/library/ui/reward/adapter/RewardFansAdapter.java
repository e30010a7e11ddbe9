/*
 * Binds UserReward entries to a ranked list with two row layouts: type 1 rows get a number icon
 * and a tag background, which exist only for positions 1 to 3, and type 2 rows show the rank as
 * text sized by its digit count. convert derives the rank from the row position and picks the
 * per-type decoration through getNumberIcon and getTagBackground. It then fills the avatar, name,
 * title and score that both layouts share. A click on a row opens that user's home page and
 * records a statistic carrying the same rank.
 */
package com.netease.library.ui.reward.adapter;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.library.net.model.UserReward;
import com.netease.library.ui.base.adapter.BaseMultiItemQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.Util;
import com.netease.social.activity.UserHomePageActivity;
import com.netease.util.ImageUtilNew;

import java.util.List;

public class RewardFansAdapter extends BaseMultiItemQuickAdapter<UserReward, BaseViewHolder> {

    /**
     * Set once in the constructor and sent as the first value of every row-click statistic.
     */
    private String statisticTag;

    public RewardFansAdapter(String statisticTag, List<UserReward> data) {
        super(data);
        this.statisticTag = statisticTag;
        // item type 1: top three head item, item type 2: normal item
        addItemType(1, R.layout.view_reward_fans_head_item);
        addItemType(2, R.layout.view_reward_fans_normal_item);
    }

    @Override
    protected void convert(final BaseViewHolder holder, final UserReward item) {
        // p is one more than holder.getLayoutPosition(). The same value picks the drawables, sets the text label
        // and is sent with the click statistic, so all three stay in step.
        final int p = holder.getLayoutPosition() + 1;

        switch (holder.getItemViewType()) {
            case 1:
                // getNumberIcon returns -1 for any p outside 1 to 3, and then iv_number keeps
                // whatever image it already had; the tag background below works the same way.
                int icon = getNumberIcon(p);
                if (icon != -1) {
                    holder.setImageResource(R.id.iv_number, icon);
                }
                int tagBackgrounbd = getTagBackground(p);
                if (tagBackgrounbd != -1) {
                    holder.setImageResource(R.id.iv_tag, tagBackgrounbd);
                }
                // The divider shows only on the third row: p = 3 makes v_line visible, and p = 1
                // or 2 hides it.
                holder.setVisible(R.id.v_line, p == 3);
                break;
            case 2:
                TextView tv_number = (TextView) holder.getView(R.id.tv_number);
                // The label is chosen by digit count: p = 12 shows "12." at
                // reward_fans_3_textsize, p = 250 uses the 99 size and p = 1200 the 999 size.
                // Anything past 9999 shows a single space and leaves the text size unchanged.
                if (p > 9999) {
                    tv_number.setText(" ");
                } else if (p > 999) {
                    tv_number.setText(p + ".");
                    tv_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.reward_fans_999_textsize));
                } else if (p > 99) {
                    tv_number.setText(p + ".");
                    tv_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.reward_fans_99_textsize));
                } else {
                    tv_number.setText(p + ".");
                    tv_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.reward_fans_3_textsize));
                }
                break;
            default:
                break;
        }

        ImageView iv_avatar = (ImageView) holder.getView(R.id.iv_avatar);
        // Before the first layout pass getWidth() and getHeight() return 0, so the load size falls
        // back to 31dp on each side.
        int width = iv_avatar.getWidth() > 0 ? iv_avatar.getWidth() : Util.dpToPx(mContext, 31.0F);
        int height = iv_avatar.getHeight() > 0 ? iv_avatar.getHeight() : Util.dpToPx(mContext, 31.0F);
        ImageUtilNew.loadImage(mContext, iv_avatar, item.getImageUrl(), width, height);

        holder.setText(R.id.tv_nick_name, item.getNickName());
        holder.setText(R.id.tv_fans_title, item.getFansTitle());
        holder.setText(R.id.tv_score, Util.formatCountShort(item.getScoreValue()));

        // The listener is replaced on every bind so that a recycled row captures this item's user
        // id and rank p, not those of the item it showed before.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHomePageActivity.startWithUserId(mContext, String.valueOf(item.getUserId()));
                MAStatistic.trackPoint("e1-32", new String[]{statisticTag, String.valueOf(p)});

            }
        });
    }

    /**
     * Maps a 1-based rank to its number drawable and uses the _black set when isDefaultSkin
     * returns true; -1 means there is no icon.
     */
    private int getNumberIcon(int p) {
        if (PRISActivitySetting.isDefaultSkin(mContext)) {
            switch (p) {
                case 1:
                    return R.drawable.icon_one_black;
                case 2:
                    return R.drawable.icon_two_black;
                case 3:
                    return R.drawable.icon_three_black;
                case 4:
                default:
                    return -1;
            }
        } else {
            switch (p) {
                case 1:
                    return R.drawable.icon_one;
                case 2:
                    return R.drawable.icon_two;
                case 3:
                    return R.drawable.icon_three;
                case 4:
                default:
                    return -1;
            }
        }
    }

    /**
     * Uses the same rank and skin choice as getNumberIcon and returns the gold, silver or copper
     * background for p = 1, 2 or 3, or -1 otherwise.
     */
    private int getTagBackground(int p) {
        if (PRISActivitySetting.isDefaultSkin(mContext)) {
            switch (p) {
                case 1:
                    return R.drawable.bg_gold_black;
                case 2:
                    return R.drawable.bg_silver_black;
                case 3:
                    return R.drawable.bg_copper_black;
                case 4:
                default:
                    return -1;
            }
        } else {
            switch (p) {
                case 1:
                    return R.drawable.bg_gold;
                case 2:
                    return R.drawable.bg_silver;
                case 3:
                    return R.drawable.bg_copper;
                case 4:
                default:
                    return -1;
            }
        }
    }
}
