// Stand-in for the live player SDK's native player: plays through android.media.MediaPlayer;
// what the platform player has no counterpart for (frame and PCM filters, subtitles, sync
// clocks, definitions) is accepted and has no effect.
package com.netease.neliveplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.netease.neliveplayer.core.NELibLoader;
import com.netease.neliveplayer.gslb.GslbWrapper;
import com.netease.neliveplayer.internal.gslb.GslbQueryListener;
import com.netease.neliveplayer.internal.gslb.GslbQueryResult;
import com.netease.neliveplayer.proxy.gslb.NEGslbResultListener;
import com.netease.neliveplayer.proxy.gslb.NEGslbServerModel;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.NEMediaDataSource;
import com.netease.neliveplayer.sdk.model.NEAudioPcmConfig;
import com.netease.neliveplayer.sdk.model.NEAudioTrackInfo;
import com.netease.neliveplayer.sdk.model.NEAutoRetryConfig;
import com.netease.neliveplayer.sdk.model.NEDataSourceConfig;
import com.netease.neliveplayer.sdk.model.NEMediaInfo;
import com.netease.neliveplayer.sdk.model.NEMediaRealTimeInfo;
import com.netease.neliveplayer.sdk.model.NESDKInfo;

import java.io.IOException;

public class NELivePlayerImpl extends NELivePlayer {
    private final MediaPlayer player = new MediaPlayer();
    private String dataSource;
    private boolean autoplay = true;
    private int loopCount = 1;
    private float volume = 1f;
    private NEGslbServerModel serverModel;

    public NELivePlayerImpl() {
    }

    public NELivePlayerImpl(NELibLoader libLoader) {
    }

    public static NESDKInfo getSDKInfo(Context context) {
        return new NESDKInfo();
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        player.setDisplay(sh);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public String getVersion() {
        return "mediaplayer";
    }

    @Override
    public boolean setSyncOpen(boolean open) {
        return false;
    }

    @Override
    public void syncClockTo(NELivePlayer slave) {
    }

    @Override
    public boolean setDataSource(String path) throws IOException {
        player.setDataSource(path);
        dataSource = path;
        return true;
    }

    @Override
    public boolean setDataSource(String path, NEDataSourceConfig config) throws IOException {
        return setDataSource(path);
    }

    @Override
    public boolean setDataSource(final NEMediaDataSource source) {
        player.setDataSource(new MediaDataSource() {
            @Override
            public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
                return source.readAt(position, buffer, offset, size);
            }

            @Override
            public long getSize() throws IOException {
                return source.getSize();
            }

            @Override
            public void close() throws IOException {
                source.close();
            }
        });
        return true;
    }

    @Override
    public void setShouldAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    @Override
    public void setHardwareDecoder(boolean isHW) {
    }

    @Override
    public void setMirror(boolean isMirror) {
    }

    @Override
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
        player.setLooping(loopCount < 0);
    }

    @Override
    public int getLoopCount() {
        return loopCount;
    }

    @Override
    public void setLooping(int looping) {
        setLoopCount(looping != 0 ? -1 : 1);
    }

    @Override
    public boolean isLooping() {
        return player.isLooping();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
        player.setVolume(volume, volume);
    }

    @Override
    public void setMute(boolean mute) {
        player.setVolume(mute ? 0f : volume, mute ? 0f : volume);
    }

    @Override
    public void setBufferStrategy(int type) {
    }

    @Override
    public void setBufferSize(int size) {
    }

    @Override
    public long getPlayableDuration() {
        return player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getCurrentRealTime() {
        return System.currentTimeMillis();
    }

    @Override
    public Bitmap getSnapshot() {
        return null;
    }

    @Override
    public boolean getSnapshot(Bitmap bitmap) {
        return false;
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(NELivePlayerImpl.this);
                if (autoplay) {
                    mp.start();
                }
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(NELivePlayerImpl.this);
            }
        });
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(NELivePlayerImpl.this, percent);
            }
        });
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener == null ? null : new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                listener.onSeekComplete(NELivePlayerImpl.this);
            }
        });
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(listener == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                listener.onVideoSizeChanged(NELivePlayerImpl.this, width, height, 1, 1);
            }
        });
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(NELivePlayerImpl.this, what, extra);
            }
        });
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        player.setOnInfoListener(listener == null ? null : new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener.onInfo(NELivePlayerImpl.this, what, extra);
            }
        });
    }

    private OnReleasedListener releasedListener;

    @Override
    public void setOnReleasedListener(OnReleasedListener listener) {
        releasedListener = listener;
    }

    @Override
    public int setOnAudioFrameFilterListener(OnAudioFrameFilterListener listener) {
        return -1;
    }

    @Override
    public int setOnAudioFrameFilterListener(NEAudioPcmConfig nePcmConfig, OnAudioFrameFilterListener listener) {
        return -1;
    }

    @Override
    public int setOnVideoFrameFilterListener(int bufferType, OnVideoFrameFilterListener listener) {
        return -1;
    }

    @Override
    public void setOnCurrentPositionListener(long interval, OnCurrentPositionListener listener) {
    }

    @Override
    public void setOnCurrentRealTimeListener(long interval, OnCurrentRealTimeListener listener) {
    }

    @Override
    public void setOnCurrentSyncTimestampListener(long interval, OnCurrentSyncTimestampListener listener) {
    }

    @Override
    public void setOnCurrentSyncContentListener(OnCurrentSyncContentListener listener) {
    }

    @Override
    public void setOnSubtitleListener(OnSubtitleListener listener) {
    }

    @Override
    public void setOnHttpResponseInfoListener(OnHttpResponseInfoListener listener) {
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void seekTo(long ms) {
        player.seekTo((int) ms);
    }

    @Override
    public void reset() {
        player.reset();
        dataSource = null;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void release() {
        player.release();
        if (releasedListener != null) {
            releasedListener.onReleased(this);
        }
    }

    @Override
    public void setSubtitleFile(String path) {
    }

    @Override
    public void setPlaybackTimeout(long time) {
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }

    @Override
    public int setAudioPcmDataConfig(NEAudioPcmConfig nePcmConfig) {
        return -1;
    }

    @Override
    public void setAutoRetryConfig(NEAutoRetryConfig autoRetryConfig) {
    }

    @Override
    public NEMediaInfo getMediaInfo() {
        return new NEMediaInfo();
    }

    @Override
    public NEMediaRealTimeInfo getMediaRealTimeInfo() {
        return new NEMediaRealTimeInfo();
    }

    @Override
    public void setAccurateSeek(boolean accurateSeek) {
    }

    @Override
    public void switchContentUrl(String url) {
        try {
            player.reset();
            setDataSource(url);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void switchContentUrl(String url, NEDataSourceConfig config) {
        switchContentUrl(url);
    }

    @Override
    public NEAudioTrackInfo[] getAudioTracksInfo() {
        return new NEAudioTrackInfo[0];
    }

    @Override
    public int getSelectedAudioTrack() {
        return 0;
    }

    @Override
    public int setSelectedAudioTrack(int index) {
        return -1;
    }

    @Override
    public void queryPreloadUrlResult(String originUrl, final NEGslbResultListener callback) {
        GslbWrapper.queryPreloadUrlResult(originUrl, new GslbQueryListener() {
            @Override
            public void onResult(GslbQueryResult result) {
                callback.onResult(result.urlConfig.serverModels);
            }
        });
    }

    @Override
    public void switchWithGslbResult(Object param, NEGslbServerModel model) {
        serverModel = model;
        switchContentUrl(model.url);
    }

    @Override
    public NEGslbServerModel getCurrentServerModel() {
        return serverModel;
    }

    @Override
    public long getCurrentSyncTimestamp() {
        return 0;
    }
}
