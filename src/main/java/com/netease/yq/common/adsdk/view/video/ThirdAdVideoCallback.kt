/*
 * Callbacks through which a list of third-party ads attaches, detaches, plays and pauses the video
 * in a RecyclerView ViewHolder.
 */
package com.netease.yq.common.adsdk.view.video

import androidx.recyclerview.widget.RecyclerView

/**
 * 用于处理再三方广告场景下视频播放器，如连续滑动时，将正在播放的视频进行释放回调
 */
interface ThirdAdVideoCallback {

    fun onAttach(holder: RecyclerView.ViewHolder)

    fun onDetach(holder: RecyclerView.ViewHolder)

    fun onPlay(holder: RecyclerView.ViewHolder)

    fun onPause(holder: RecyclerView.ViewHolder)

}
