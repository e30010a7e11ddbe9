/*
 * A static facade through which callers control playback held by MusicService. It keeps four
 * pieces of shared state: the current playlist and its id, the registered listeners, and the bound
 * service reference. init must run first, since binding and stopping read the context stored by
 * ContextUtil. After bindService, onServiceConnected stores the service and passes it every
 * listener collected so far. Most control calls return silently while the service is unbound or
 * the playlist is empty. stopPlayer clears the playlist and then unbinds and stops the service,
 * while release stops the service but keeps the playlist.
 */
package com.netease.audioplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.netease.audioplayer.log.NTLog;
import com.netease.audioplayer.model.MusicInfoBean;
import com.netease.audioplayer.util.BaseConfig;
import com.netease.audioplayer.util.ContextUtil;
import com.netease.audioplayer.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐播放器接口类
 */
public class AudioPlayer {

    /**
     * 版本号
     */
    public static String version = "1.0";

    /**
     * 当前的播放列表
     */
    public static List<MusicInfoBean> playlist = new ArrayList<MusicInfoBean>();

    /**
     * 当前的播放列表ID
     */
    private static String playlistId = "00001";

    /**
     * 播放器的监听接口，用以和外部调用者进行通信
     */
    public static List<OnPlayerListener> playerListeners = new ArrayList<OnPlayerListener>();

    /**
     * 音乐播放器的Service服务
     */
    private static MusicService musicService;

    /**
     * 播放器对应的service的Intent
     */
    public static Intent serviceIntent;

    /**
     * 音乐服务打开后的回调监听
     */
    public static OnOpenMusicServiceListener openServiceListener;

    /**
     * 与Service进行通信的连接通道
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            NTLog.warn("AudioPlayer", "onServiceConnected");
            // The binder must be a MusicService.MusicBinder or this cast throws; listeners added
            // before the connection are handed over here, so none are lost.
            musicService = ((MusicService.MusicBinder) service).getService();
            musicService.addAllPlayerListeners(playerListeners);

            if (null != openServiceListener) {
                openServiceListener.onServiceOpened();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            NTLog.warn("AudioPlayer", "onServiceDisconnected");
            // Until the service is bound again, every control method below returns early or
            // reports a default value.
            musicService = null;

            if (null != openServiceListener) {
                openServiceListener.onServiceClosed();
            }
        }
    };

    /**
     * 初始化播放器
     *
     * @param appContext 上下文
     */
    public static void init(Context appContext) {
        // Required before ensureServiceBound or stopMusicService, which both fetch this stored
        // context.
        ContextUtil.setContext(appContext);
    }

    /**
     * 设置Log处理类
     */
    public static void setLogHelper(ILogHelp logHelp) {
        NTLog.setLogHelper(logHelp);
    }

    /**
     * 设置音乐服务打开后的回调监听
     */
    public static void setOpenMusicServiceListener(OnOpenMusicServiceListener listener) {
        openServiceListener = listener;
    }

    /**
     * 设置配置模式
     *
     * @param mode 模式
     */
    public static void setConfigMode(int mode) {
        BaseConfig.setMode(mode);
    }

    /**
     * 设置音乐播放Service的Intent
     */
    public static void setServiceIntent(Intent serviceIntent) {
        AudioPlayer.serviceIntent = serviceIntent;
    }

    /**
     * 获取音乐播放服务{@link MusicService}
     */
    public static MusicService getMusicService() {
        return musicService;
    }

    /**
     * 确保音乐播放服务启动
     */
    public static void ensureServiceBound() {
        // musicService is set only when onServiceConnected arrives asynchronously, so repeated
        // calls made before then each issue another bindService.
        if (musicService == null) {
            bindService(ContextUtil.getContext());
        }
    }

    /**
     * 绑定播放服务{@link MusicService}
     *
     * @param context 上下文
     */
    public static void bindService(Context context) {
        NTLog.warn("AudioPlayer", "connectToMusicService");
        // BIND_AUTO_CREATE creates MusicService if it is not running, and the binding names that
        // class directly.
        context.bindService(new Intent(context, MusicService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 添加播放监听器
     */
    public static void addPlayerListener(OnPlayerListener listener) {
        // Kept in playerListeners so it is handed to a service connected later, and also forwarded
        // now if one is already bound; ArrayList allows the same listener to be added twice.
        playerListeners.add(listener);
        if (null != musicService) {
            musicService.addPlayerListener(listener);
        }
    }

    /**
     * 移除播放监听器
     */
    public static void removePlayerListener(OnPlayerListener listener) {
        // ArrayList.remove drops only the first matching entry, so a listener added twice stays
        // registered once.
        playerListeners.remove(listener);
        if (musicService != null) {
            musicService.removePlayerListener(listener);
        }
    }

    /**
     * 停止播放
     */
    public static void stopPlayer() {
        NTLog.warn("AudioPlayer", "stopPlayer");
        // With an empty playlist this returns before stopping the service, so a bound service
        // keeps running; release stops it regardless.
        if (playlist.size() == 0 || musicService == null) {
            return;
        }
        NTLog.warn("AudioPlayer", "stopPlayer2");
        musicService.stopPlayer();
        // Resets the id to the same default the field starts with.
        playlistId = "00001";
        playlist.clear();
        NTLog.warn("AudioPlayer", "stopPlayer3");
        stopMusicService();
    }

    /**
     * 停止音乐服务{@link MusicService}
     */
    public static void stopMusicService() {
        if (musicService != null) {
            NTLog.warn("AudioPlayer", "stopPlayer unbindService");
            // Unbinding and stopService are both needed, because Android destroys a service that
            // is both started and bound only once it is stopped and no client remains bound.
            ContextUtil.getContext().unbindService(serviceConnection);
            Intent intent = new Intent(ContextUtil.getContext(), MusicService.class);
            NTLog.warn("AudioPlayer", "stopPlayer stopService");
            ContextUtil.getContext().stopService(intent);
            // Cleared by hand because an explicit unbind does not trigger onServiceDisconnected,
            // so onServiceClosed is not called on this path.
            musicService = null;
        }
    }

    /**
     * 设置播放列表（上一次传递的播放列表会被最新传递的播放列表替换）
     *
     * @param playlist 播放列表
     * @return 播放列表是否被成功接收
     */
    public static boolean setPlaylist(List<MusicInfoBean> playlist) {
        // Copies the elements into the existing static list rather than replacing it; a null or
        // empty argument returns false and keeps the old playlist, so setPlaylist(emptyList)
        // changes nothing.
        boolean result = false;
        if (playlist != null && playlist.size() > 0) {
            if (AudioPlayer.playlist != null) {
                AudioPlayer.playlist.clear();
                AudioPlayer.playlist.addAll(playlist);
            }
            result = true;
        }
        return result;
    }

    /**
     * 设置播放列表，备注Id（上一次传递的播放列表会被最新传递的播放列表替换）
     *
     * @param playlist     播放列表
     * @param playlistId   播放列表的Id
     * @return 播放列表是否被成功接收
     */
    public static boolean setPlaylistWithId(List<MusicInfoBean> playlist, String playlistId) {
        boolean result = false;
        if (playlist != null && playlist.size() > 0) {
            // The id is stored as given, null included; setPlaylist then passes the same non-empty
            // check, so the two stay in step.
            AudioPlayer.playlistId = playlistId;
            setPlaylist(playlist);
            result = true;
        }
        return result;
    }

    /**
     * 播放
     */
    public static void play() {
        // Playback is skipped when the playlist is empty, when SystemUtils reports a restriction,
        // or while the service is unbound.
        if (playlist.size() == 0 || SystemUtils.isPlaybackRestricted()
                || musicService == null) {
            return;
        }

        musicService.playPause();
    }

    /**
     * 暂停
     */
    public static void pause() {
        if (playlist.size() == 0 || SystemUtils.isPlaybackRestricted()
                || musicService == null) {
            return;
        }
        musicService.toPrevious();
    }

    /**
     * 播放下一首
     */
    public static void playNext() {
        if (playlist.size() == 0 || SystemUtils.isPlaybackRestricted()
                || musicService == null) {
            return;
        }
        musicService.toNext();
    }

    /**
     * 设置播放模式
     */
    public static void setPlayMode(int playMode) {
        if (playlist.size() == 0 || musicService == null) {
            return;
        }
        musicService.changeProgress(playMode);
    }

    /**
     * 当前是否正在播放
     *
     * @return 当前是否正在播放
     */
    public static boolean isPlaying() {
        // Reports false whenever no service is bound.
        return musicService == null ? false : musicService.isPlaying();
    }

    /**
     * 播放指定位置的歌曲
     *
     * @param position 歌曲的位置
     * @return 是否成功执行播放
     */
    public static boolean playAt(int position) {
        boolean result = false;
        if (playlist.size() == 0 || musicService == null
                || SystemUtils.isPlaybackRestricted()) {
            return result;
        }
        // The position is not range-checked here; with three songs, playAt(5) still returns true
        // once a bound service receives it.
        musicService.playPosition(position);
        result = true;
        return result;
    }

    /**
     * 当前是否存在播放列表
     *
     * @return 当前是否存在播放列表
     */
    public static boolean hasPlaylist() {
        return playlist != null && playlist.size() > 0;
    }

    /**
     * 获取当前播放的播放列表的id
     */
    public static String getPlaylistId() {
        return playlistId;
    }

    public static void setProgress(long millisecond) {
        if (null == musicService) {
            return;
        }
        musicService.setQuitTime(millisecond);
    }

    public static int getCurrentPosition() {
        // -1 means no service is bound, not a song index.
        return musicService == null ? -1 : musicService.getCurrentIndex();
    }

    public static void seekTo(int i) {
        if (null == musicService) {
            return;
        }
        musicService.changeProgress(i);
    }

    public static int getDuration() {
        // -1 means unbound; the cast to int wraps any duration above Integer.MAX_VALUE.
        return musicService == null ? -1 : (int) musicService.getDurationTime();
    }

    public static void stop() {
        if (null == musicService) {
            return;
        }
        musicService.refreshPlayerState();
    }

    public static boolean isPaused() {
        return musicService != null ? musicService.isBuffering() : false;
    }

    public static boolean isShuffle() {
        return musicService != null ? musicService.isResumeAfterLoss() : false;
    }

    public static void setLooping(boolean z) {
        if (null == musicService) {
            return;
        }
        musicService.setResumeAfterLoss(z);
    }

    public static void setNotificationEnabled(boolean z) {
        // Writes a static MusicService flag directly, so this takes effect even before the service
        // is bound.
        MusicService.skipBuyCheck = z;
    }

    /**
     * 停止播放、清空列表并关闭服务(退出登录时)
     */
    public static void stopPlaying() {
        // Same path as stopPlayer, so with an empty playlist the service is left running.
        stopPlayer();
    }

    public static void releaseAll() {
        stopPlayer();
    }

    /**
     * 不再播放时关闭音乐服务,播放列表保留
     */
    public static void release() {
        // Unlike stopPlayer, this keeps playlist and playlistId and runs even when the playlist is
        // empty.
        stopMusicService();
    }

    public static boolean isPreparing() {
        return musicService != null && musicService.isPreparing();
    }

    public static void playOrPause() {
        // Alias that uses the same guards as play.
        play();
    }

    public static void playPrevious() {
        pause();
    }

    public static int getCurrentIndex() {
        return getCurrentPosition();
    }

    /**
     * 0: 非Wi-Fi下直接播放,1: 先询问
     */
    public static void setNoWifiConfirmState(int mode) {
        // Dropped while unbound, and the mode is not stored for a later connection.
        if (null == musicService) {
            return;
        }
        musicService.setAllowNoWifiPlay(mode);
    }

    public static void setNetworkPromptMode(int mode) {
        // Alias with the same unbound behaviour.
        setNoWifiConfirmState(mode);
    }
}
