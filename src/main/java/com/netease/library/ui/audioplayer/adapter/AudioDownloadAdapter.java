/*
 * Shows a list of AudioDownload entries, titled with their download id, with an icon and progress
 * bar chosen from the status the entry computes. Each row's download layout carries its
 * AudioDownload as its tag. Once a listener is set, every row also carries the shared click
 * listener, so the listener can find the entry from the clicked view.
 */
package com.netease.library.ui.audioplayer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.library.ui.audioplayer.model.AudioDownload;
import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.pris.R;

import java.util.List;

public class AudioDownloadAdapter extends BaseQuickAdapter<AudioDownload, BaseViewHolder> {
    private View.OnClickListener clickListener;

    public AudioDownloadAdapter(List<AudioDownload> data) {
        super(R.layout.view_audio_download_item, data);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, AudioDownload item) {
        View downloadLayout = helper.getView(R.id.view_audio_download_download_layout);
        downloadLayout.setTag(item);
        // Unlike the catalog adapter, the listener is attached in every state, including complete
        // and in progress.
        if (clickListener != null) {
            downloadLayout.setOnClickListener(clickListener);
        }

        TextView downloadTitle = helper.getView(R.id.view_audio_download_title);
        downloadTitle.setText(item.getDownloadId());

        ImageView downloadImage = helper.getView(R.id.view_audio_download_download_image);
        ProgressBar downloadProgressBar = helper.getView(R.id.view_audio_download_download_progressbar);
        bindDownloadState(item, downloadImage, downloadProgressBar);
    }

    /**
     * Status 0 gives the normal download icon, 1 the complete icon, and 2 the downloading icon
     * with a visible bar. Only the bar's visibility changes, never its progress value, and any
     * other status leaves the recycled row's icon and bar as they were.
     */
    private void bindDownloadState(AudioDownload download, ImageView downloadImage, ProgressBar downloadProgressBar) {
        switch (download.computeStatus()) {
            case 0:
                downloadImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio_player_dowload_normal));
                downloadProgressBar.setVisibility(View.GONE);
                break;
            case 1:
                downloadImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio_player_download_complete));
                downloadProgressBar.setVisibility(View.GONE);
                break;
            case 2:
                downloadImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio_player_downloading));
                downloadProgressBar.setVisibility(View.VISIBLE);
                break;
        }
    }
}
