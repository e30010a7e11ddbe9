/*
 * Declares the public player API: an abstract per-instance playback contract plus static entry
 * points for SDK set-up and preload URL management. init runs SdkInitializer and then sets a
 * process-wide flag, and both create overloads check that flag, so init must be called before any
 * player can be created. Each successful create call builds a new NELivePlayerImpl. The static
 * preload methods forward to GslbWrapper. The nested raw-data classes and listener interfaces are
 * the types that an instance's setters and callbacks exchange.
 */
package com.netease.neliveplayer.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.netease.neliveplayer.core.NELibLoader;
import com.netease.neliveplayer.NELivePlayerImpl;
import com.netease.neliveplayer.SdkInitializer;
import com.netease.neliveplayer.gslb.GslbWrapper;
import com.netease.neliveplayer.internal.dynamic.DynamicLoadManager;
import com.netease.neliveplayer.proxy.gslb.NEGslbResultListener;
import com.netease.neliveplayer.proxy.gslb.NEGslbServerModel;
import com.netease.neliveplayer.sdk.model.NEAudioPcmConfig;
import com.netease.neliveplayer.sdk.model.NEAudioTrackInfo;
import com.netease.neliveplayer.sdk.model.NEAutoRetryConfig;
import com.netease.neliveplayer.sdk.model.NEDataSourceConfig;
import com.netease.neliveplayer.sdk.model.NEDefinitionData;
import com.netease.neliveplayer.sdk.model.NEDynamicLoadingConfig;
import com.netease.neliveplayer.sdk.model.NEMediaInfo;
import com.netease.neliveplayer.sdk.model.NEMediaRealTimeInfo;
import com.netease.neliveplayer.sdk.model.NESDKConfig;
import com.netease.neliveplayer.sdk.model.NESDKInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NELivePlayer {
    /**
     * Set only after SdkInitializer.init returns, so an exception there leaves it false and create
     * keeps refusing. Nothing in this class clears it, so one successful init covers every later
     * create call.
     */
    public static final AtomicBoolean sInitialized = new AtomicBoolean(false);

    public static void init(Context context, NESDKConfig sdkConfig) {
        SdkInitializer.init(context, sdkConfig);
        sInitialized.set(true);
    }

    /**
     * Throws UnsupportedOperationException if init has not completed. Otherwise it builds a new
     * implementation with the given loader on every call, with no caching, so each call yields a
     * separate player.
     */
    public static NELivePlayer create(NELibLoader libLoader) throws UnsatisfiedLinkError, UnsupportedOperationException {
        if (!sInitialized.get()) {
            throw new UnsupportedOperationException("init must be called before create!");
        }
        return new NELivePlayerImpl(libLoader);
    }

    /**
     * Same init check as the loader overload, but uses the implementation's no-argument
     * constructor.
     */
    public static NELivePlayer create() throws UnsatisfiedLinkError, UnsupportedOperationException {
        if (!sInitialized.get()) {
            throw new UnsupportedOperationException("init must be called before create!");
        }
        return new NELivePlayerImpl();
    }

    /**
     * The parameter is an ArrayList, but GslbWrapper accepts any List, so the list is passed
     * through as is.
     */
    public static void addPreloadUrls(ArrayList<String> urls) {
        GslbWrapper.addPreloadUrls(urls);
    }

    public static void removePreloadUrls(ArrayList<String> urls) {
        GslbWrapper.removePreloadUrls(urls);
    }

    /**
     * Asks the DynamicLoadManager singleton, so the answer is shared by every player in the
     * process.
     */
    public static boolean isDynamicLoadReady() {
        return DynamicLoadManager.getInstance().isLoadReady();
    }

    /**
     * Returns the code map built by GslbWrapper: 1 for running, 2 for completed and 0 for any
     * other state, in the library's iteration order.
     */
    public static Map<String, Integer> queryPreloadUrls() {
        return GslbWrapper.queryPreloadUrls();
    }

    public static void refreshPreloadUrls() {
        GslbWrapper.refreshPreloadUrls();
    }

    public static NESDKInfo getSDKInfo(Context context) {
        return NELivePlayerImpl.getSDKInfo(context);
    }

    public static final int NELP_YUV420 = 1;

    /**
     * A plain holder with public mutable fields and no validation. Nothing here ties data_size to
     * usrData.length, so readers should not assume they match.
     */
    public static class NEAudioRawData {
        public int channels;
        public int sample_rate;
        public byte[] usrData;
        public int data_size;
    }

    /**
     * A plain holder; stride is an int array kept alongside width and height, and nothing here
     * checks its length against format.
     */
    public static class NEVideoRawData {
        public int format;
        public int width;
        public int height;
        public int[] stride;
        public byte[] usrData;
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(NELivePlayer nelivePlayer, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(NELivePlayer nelivePlayer);
    }

    public interface OnPreparedListener {
        void onPrepared(NELivePlayer nelivePlayer);
    }

    public interface OnHttpResponseInfoListener {
        void onHttpResponseInfo(int responseCode, String httpResponseInfo);
    }

    /**
     * Both callbacks live in one interface, so an implementer must handle the parsed definition
     * list and automatic definition switches together.
     */
    public interface OnDefinitionListener {
        void onParseDefinition(List<NEDefinitionData> definitions);

        void onAutoSwitchDefinition(NEDefinitionData.DefinitionType definition);
    }

    public interface OnInfoListener {
        boolean onInfo(NELivePlayer nelivePlayer, int what, int extra);
    }

    public interface OnSubtitleListener {
        void onSubtitle(boolean enable, int index, String text);
    }

    public interface OnDecryptionListener {
        void onDecryption(int index);
    }

    public interface OnDataUploadListener {
        boolean onDataUpload(String type, String uploadUrl);

        boolean onDocumentUpload(String url, Map<String, String> headers, Map<String, String> jsonParas);
    }

    public interface OnCurrentPositionListener {
        void onCurrentPosition(long position);
    }

    public interface OnCurrentRealTimeListener {
        void onCurrentRealTime(long realTime);
    }

    public interface OnCurrentSyncContentListener {
        void onCurrentSyncContent(List<String> contents);
    }

    public interface OnCurrentSyncTimestampListener {
        void onCurrentSyncTimestamp(long timestamp);
    }

    public interface OnErrorListener {
        boolean onError(NELivePlayer nelivePlayer, int what, int extra);
    }

    public interface OnLogListener {
        void onLog(int level, String prefix, String msg);
    }

    public interface OnReleasedListener {
        void onReleased(NELivePlayer nelivePlayer);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(NELivePlayer nelivePlayer);
    }

    public interface OnVideoFrameFilterListener {
        void onVideoFrameFilter(NEVideoRawData rawData);
    }

    public interface OnAudioFrameFilterListener {
        void onAudioFrameFilter(NEAudioRawData rawData);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(NELivePlayer nelivePlayer, int width, int height, int sarNum, int sarDen);
    }

    public interface OnSupportDecodeListener {
        void onSupportDecode(boolean support);
    }

    public interface OnDynamicLoadingListener {
        void onDynamicLoading(NEDynamicLoadingConfig.ArchitectureType type, boolean success);
    }

    public abstract void setDisplay(SurfaceHolder sh);

    public abstract void setSurface(Surface surface);

    public abstract String getVersion();

    public abstract boolean setSyncOpen(boolean open);

    public abstract void syncClockTo(NELivePlayer slave);

    /**
     * Both setDataSource overloads that take a path return a boolean and also declare checked and
     * runtime exceptions, so callers must handle both the return value and a thrown exception.
     */
    public abstract boolean setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    public abstract boolean setDataSource(String path, NEDataSourceConfig nedataSourceConfig) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    public abstract boolean setDataSource(NEMediaDataSource dataSource);

    public abstract void setShouldAutoplay(boolean autoplay);

    public abstract void setHardwareDecoder(boolean isHW);

    public abstract void setMirror(boolean isMirror);

    public abstract void setLoopCount(int loopCount);

    public abstract int getLoopCount();

    /**
     * Deprecated; setLoopCount and getLoopCount are the non-deprecated loop controls declared
     * alongside it.
     */
    @Deprecated
    public abstract void setLooping(int looping);

    @Deprecated
    public abstract boolean isLooping();

    public abstract boolean isPlaying();

    public abstract void setVolume(float mLeftVolume);

    public abstract void setMute(boolean mute);

    public abstract void setBufferStrategy(int type);

    public abstract void setBufferSize(int size);

    public abstract long getPlayableDuration();

    public abstract long getCurrentPosition();

    public abstract long getCurrentRealTime();

    public abstract Bitmap getSnapshot();

    public abstract boolean getSnapshot(Bitmap bitmap);

    public abstract long getDuration();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void setOnPreparedListener(OnPreparedListener listener);

    public abstract void setOnCompletionListener(OnCompletionListener listener);

    public abstract void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    public abstract void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    public abstract void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    public abstract void setOnErrorListener(OnErrorListener listener);

    public abstract void setOnInfoListener(OnInfoListener listener);

    public abstract void setOnReleasedListener(OnReleasedListener listener);

    public abstract int setOnAudioFrameFilterListener(OnAudioFrameFilterListener listener);

    public abstract int setOnAudioFrameFilterListener(NEAudioPcmConfig nePcmConfig, OnAudioFrameFilterListener listener);

    public abstract int setOnVideoFrameFilterListener(int bufferType, OnVideoFrameFilterListener listener);

    /**
     * The interval comes before the listener here, and in the real-time and sync-timestamp setters
     * below. setOnCurrentSyncContentListener takes no interval.
     */
    public abstract void setOnCurrentPositionListener(long interval, OnCurrentPositionListener listener);

    public abstract void setOnCurrentRealTimeListener(long interval, OnCurrentRealTimeListener listener);

    public abstract void setOnCurrentSyncTimestampListener(long interval, OnCurrentSyncTimestampListener listener);

    public abstract void setOnCurrentSyncContentListener(OnCurrentSyncContentListener listener);

    public abstract void setOnSubtitleListener(OnSubtitleListener listener);

    public abstract void setOnHttpResponseInfoListener(OnHttpResponseInfoListener listener);

    public abstract void prepareAsync() throws IllegalStateException;

    public abstract void start() throws IllegalStateException;

    public abstract void pause() throws IllegalStateException;

    public abstract void stop() throws IllegalStateException;

    public abstract void seekTo(long ms) throws IllegalStateException;

    public abstract void reset();

    public abstract String getDataSource();

    public abstract void release();

    public abstract void setSubtitleFile(String path);

    public abstract void setPlaybackTimeout(long time);

    /**
     * 设置播放速度
     */
    public abstract void setPlaybackSpeed(float speed);

    public abstract int setAudioPcmDataConfig(NEAudioPcmConfig nePcmConfig);

    public abstract void setAutoRetryConfig(NEAutoRetryConfig autoRetryConfig);

    public abstract NEMediaInfo getMediaInfo();

    public abstract NEMediaRealTimeInfo getMediaRealTimeInfo();

    public abstract void setAccurateSeek(boolean accurateSeek);

    public abstract void switchContentUrl(String url);

    public abstract void switchContentUrl(String url, NEDataSourceConfig config);

    public abstract NEAudioTrackInfo[] getAudioTracksInfo();

    public abstract int getSelectedAudioTrack();

    public abstract int setSelectedAudioTrack(int index);

    /**
     * Per-instance counterpart of the static preload methods; it takes an NEGslbResultListener
     * rather than the GslbQueryListener used by GslbWrapper.
     */
    public abstract void queryPreloadUrlResult(String originUrl, NEGslbResultListener callback);

    public abstract void switchWithGslbResult(Object param, NEGslbServerModel model);

    public abstract NEGslbServerModel getCurrentServerModel();

    public abstract long getCurrentSyncTimestamp();
}
