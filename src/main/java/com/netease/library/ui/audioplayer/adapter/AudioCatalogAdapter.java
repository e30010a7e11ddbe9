/*
 * Binds each track of an audio catalog to a row showing its title, a status icon for the playing
 * track or its pay state, and a download button. The button's look and click handling follow the
 * track's download state. setPlayingBean stores the playing track's position and rebinds every
 * row, and during that rebind convert records the matching item as playingBean. Download views are
 * tagged with the item and with strings built from its uuid. refreshItem uses those tags to redraw
 * one row's download state without a full rebind, and it shares bindDownloadState with convert.
 */
package com.netease.library.ui.audioplayer.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.audioplayer.AudioPlayer;
import com.netease.audioplayer.model.MusicInfoBean;
import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.pris.AudioPlayerHelp;
import com.netease.pris.R;
import com.netease.pris.activity.view.RoundProgressBar;
import com.netease.service.pris.PRISTranscationAudio;

import java.util.List;

public class AudioCatalogAdapter extends BaseQuickAdapter<MusicInfoBean, BaseViewHolder> {
    /**
     * Attached to a row's download layout, whose tag holds that row's MusicInfoBean, only in
     * states where a tap is meant to reach it.
     */
    private View.OnClickListener clickListener;
    /**
     * Index of the playing track in the data list, or -1 for none; it is compared with each item's
     * current index during binding.
     */
    private int playingPosition;
    /**
     * Set only when the playing row binds and never cleared, so after playingPosition becomes -1
     * it keeps the last playing item.
     */
    private MusicInfoBean playingBean;

    public AudioCatalogAdapter(List<MusicInfoBean> data) {
        super(R.layout.view_audio_catalog_item, data);
        playingPosition = -1;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, MusicInfoBean item) {
        // For uuid "a1" the image tag is "a1Image" and the progress tag "a1Progress". refreshItem
        // searches with these same strings, so the two places must change together.
        View downloadLayout = helper.getView(R.id.view_audio_catalog_download);
        downloadLayout.setTag(item);
        ImageView downloadImage = helper.getView(R.id.view_audio_catalog_download_image);
        downloadImage.setTag(item.getArticleUuid() + "Image");
        RoundProgressBar downloadProgressBar = helper.getView(R.id.view_audio_catalog_download_progressbar);
        downloadProgressBar.setTag(item.getArticleUuid() + "Progress");


        TextView catalogTitle = helper.getView(R.id.view_audio_catalog_title);
        catalogTitle.setText(item.getTitle());

        // getPosition uses indexOf, so the match is by equals. With playingPosition 3, only the
        // item at index 3 turns red and gets the animated icon.
        if (playingPosition == getPosition(item)) { // 正在播放，红色，播放动画
            playingBean = item;
            catalogTitle.setTextColor(mContext.getResources().getColor(R.color.color_ed6460));
            AnimationDrawable animationDrawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.audio_play_catalog_item_playing);
            helper.setImageDrawable(R.id.view_audio_catalog_icon, animationDrawable);
            // The animation runs while the player is playing or paused and is stopped in any other
            // player state.
            if (AudioPlayer.isPlaying() || AudioPlayer.isPaused()) {
                animationDrawable.start();
            } else {
                animationDrawable.stop();
            }
        } else {
            // A pay state other than 0, 1 or 2 sets neither icon nor colour, so the recycled row
            // keeps whatever it showed before.
            switch (item.getPayState()) {
                case 0: // free
                    helper.setImageDrawable(R.id.view_audio_catalog_icon, mContext.getResources().getDrawable(R.drawable.audio_player_item_free));
                    catalogTitle.setTextColor(mContext.getResources().getColor(R.color.color_ffffff));
                    break;
                case 1: // 需要购买并且没有购买ico
                    helper.setImageDrawable(R.id.view_audio_catalog_icon, mContext.getResources().getDrawable(R.drawable.audio_player_item_need_buy));
                    catalogTitle.setTextColor(mContext.getResources().getColor(R.color.color_ffffff_40));
                    break;
                case 2: // 可以听的票数ico
                    helper.setImageDrawable(R.id.view_audio_catalog_icon, mContext.getResources().getDrawable(R.drawable.audio_player_item_buy));
                    catalogTitle.setTextColor(mContext.getResources().getColor(R.color.color_ffffff));
                    break;
            }
            //如果是试读 收费变未收费
            if (AudioPlayerHelp.audioSource != null && !AudioPlayerHelp.audioSource.isFreeReadExpired()) {
                // An active trial replaces whichever icon the switch chose, the need-to-buy one
                // included.
                helper.setImageDrawable(R.id.view_audio_catalog_icon, mContext.getResources().getDrawable(R.drawable.audio_player_item_free));
                catalogTitle.setTextColor(mContext.getResources().getColor(R.color.color_ffffff));
            }
        }
        bindDownloadState(item, downloadLayout, downloadImage, downloadProgressBar);
    }

    /**
     * Returns -1 for null or for an item not in the list; when several beans are equal, the first
     * one's index wins.
     */
    public int getPosition(MusicInfoBean musicInfoBean) {
        if (musicInfoBean == null) {
            return -1;
        }
        return getData().indexOf(musicInfoBean);
    }

    public MusicInfoBean getPlayingBean() {
        return playingBean;
    }

    /**
     * Returns null instead of throwing for an empty list or an index outside 0 to size-1.
     */
    public MusicInfoBean getBeanAt(int position) {
        return getData().size() > 0 && position >= 0 && position < getData().size() ? getData().get(position) : null;
    }

    /**
     * Null or an item absent from the data gives -1, so after the rebind no row shows as playing.
     */
    public void setPlayingBean(MusicInfoBean musicInfoBean) {
        playingPosition = getPosition(musicInfoBean);
        notifyDataChanged();
    }

    /**
     * An object equal to an existing element takes that element's slot, keeping its place in the
     * list.
     */
    public void replaceBean(MusicInfoBean musicInfoBean) {
        if (musicInfoBean != null) {
            int index = getData().indexOf(musicInfoBean);
            getData().remove(index);
            getData().add(index, musicInfoBean);
            notifyDataChanged();
        }
    }

    /**
     * Redraws one row's download views in place; when the image or progress view is not found
     * among the RecyclerView's attached views, nothing happens.
     */
    public void refreshItem(RecyclerView recyclerView, MusicInfoBean musicInfoBean) {
        View itemLayout = recyclerView.findViewWithTag(musicInfoBean);
        ImageView downloadImage = recyclerView.findViewWithTag(musicInfoBean.getArticleUuid() + "Image");
        RoundProgressBar downloadProgressBar = recyclerView.findViewWithTag(musicInfoBean.getArticleUuid() + "Progress");
        if (downloadImage != null && downloadProgressBar != null) {
            bindDownloadState(musicInfoBean, itemLayout, downloadImage, downloadProgressBar);
        }
    }

    /**
     * Bitrate acts as the download state: 0 not downloaded, 1 downloaded, 2 downloading. A bean
     * still in the pending queue is set to 2 here, writing into the bean itself.
     */
    private void bindDownloadState(MusicInfoBean bean, View itemLayout, ImageView downloadImage, RoundProgressBar roundProgressBar) {
        // 在下载队列中的标记为下载中
        if (PRISTranscationAudio.m_lstPendingTasks.contains(bean)){
            bean.setBitrate(2);
        }

        switch (bean.getBitrate()) {
            case 0:
                // The icon is enabled when a trial is active or the pay state is 0 or 2, and
                // disabled otherwise. The listener is attached in both branches, so taps on a
                // disabled icon still reach it.
                if ((AudioPlayerHelp.audioSource != null && !AudioPlayerHelp.audioSource.isFreeReadExpired()) ||
                        bean.getPayState() == 0 || bean.getPayState() == 2) {
                    downloadImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio_player_dowload_normal));
                    roundProgressBar.setVisibility(View.GONE);
                } else {
                    downloadImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio_player_download_disable));
                    roundProgressBar.setVisibility(View.GONE);
                }
                if (clickListener != null) {
                    itemLayout.setOnClickListener(clickListener);
                }
                break;
            case 1:
                downloadImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio_player_download_complete));
                roundProgressBar.setVisibility(View.GONE);
                if (clickListener != null) {
                    itemLayout.setOnClickListener(null);
                }

                // 试读失效，显示不可下载
                if (AudioPlayerHelp.audioSource != null && AudioPlayerHelp.audioSource.isFreeReadExpired()&&bean.getPayState()==1) {
                    downloadImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio_player_download_disable));
                    if (clickListener != null) {
                        itemLayout.setOnClickListener(clickListener);
                    }
                }
                break;
            case 2:
                downloadImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio_player_downloading));
                // Progress comes from the bean's flag field.
                roundProgressBar.setProgress(bean.getFlag());
                roundProgressBar.setVisibility(View.VISIBLE);
                if (clickListener != null) {
                    itemLayout.setOnClickListener(null);
                }
                break;
        }

    }
}
