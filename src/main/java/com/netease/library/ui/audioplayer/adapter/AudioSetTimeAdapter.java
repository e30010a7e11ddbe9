/*
 * Lists text choices one per row, colouring a row red when its text equals the
 * audio_player_settime5 string resource and white otherwise.
 */
package com.netease.library.ui.audioplayer.adapter;

import android.widget.TextView;

import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.pris.R;

import java.util.List;

public class AudioSetTimeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public AudioSetTimeAdapter(List<String> data) {
        super(R.layout.view_audio_settime_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView setTimeTitle = helper.getView(R.id.view_audio_settime_title);
        setTimeTitle.setText(item);
        // The match is by text, and the else branch is needed so that a recycled row loses the red
        // colour.
        if (item.equals(mContext.getString(R.string.audio_player_settime5))) {
            setTimeTitle.setTextColor(mContext.getResources().getColor(R.color.color_ed6460));
        }else{
            setTimeTitle.setTextColor(mContext.getResources().getColor(R.color.color_ffffff));
        }
    }
}
