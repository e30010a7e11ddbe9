package com.netease.yq.common.adsdk.view.video;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.yq.common.adsdk.tools.log.AdLog;

/**
 * Plays one splash video file through NELivePlayer into a render view that it adds to a
 * container. Subclasses supply the render view (a TextureView or a SurfaceView) and hand its
 * surface to the player.
 */
public abstract class VideoPlayer {

    public enum State {
        IDLE, PREPARING, PREPARED, PLAYING, STOPPED, COMPLETED, END
    }

    public interface OnErrorListener {
        boolean onError(VideoPlayer player);
    }

    public interface OnPreparedListener {
        void onPrepared(VideoPlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(VideoPlayer player);
    }

    private static final int TRACK_INTERVAL_MS = 200;

    protected NELivePlayer livePlayer;
    protected View renderView;
    private State state = State.IDLE;
    private boolean autoPlay = true;
    private boolean muted;
    private boolean keepScreenOn;
    private int trackedQuarters = -1;
    private OnErrorListener onErrorListener;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private NELivePlayer.OnInfoListener onInfoListener;
    private NELivePlayer.OnErrorListener onLiveErrorListener;
    private IVideoTracker videoTracker;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable trackTask = new Runnable() {
        @Override
        public void run() {
            trackProgress();
            if (state == State.PLAYING) {
                handler.postDelayed(this, TRACK_INTERVAL_MS);
            }
        }
    };

    /** The view the video is drawn into; it hands its surface to the player once it has one. */
    protected abstract View createRenderView(ViewGroup container);

    /** Gives the player the render view's surface, if it has one yet. */
    protected abstract void bindSurface();

    public void attachView(ViewGroup container, int index) {
        if (renderView == null) {
            renderView = createRenderView(container);
            renderView.setKeepScreenOn(keepScreenOn);
        }
        if (renderView.getParent() instanceof ViewGroup) {
            ((ViewGroup) renderView.getParent()).removeView(renderView);
        }
        container.addView(renderView, index, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void attachTo(ViewGroup container, int index) {
        attachView(container, index);
    }

    /** Opens the file and prepares it; playback starts when prepared if auto play is on. */
    public void play(String path) {
        try {
            if (livePlayer == null) {
                livePlayer = NELivePlayer.create();
                livePlayer.setOnPreparedListener(p -> onPlayerPrepared());
                livePlayer.setOnCompletionListener(p -> onPlayerCompleted());
                livePlayer.setOnErrorListener((p, what, extra) -> onPlayerError(p, what, extra));
                livePlayer.setOnInfoListener((p, what, extra) ->
                        onInfoListener != null && onInfoListener.onInfo(p, what, extra));
            } else {
                livePlayer.reset();
            }
            livePlayer.setShouldAutoplay(false);
            livePlayer.setMute(muted);
            bindSurface();
            livePlayer.setDataSource(path);
            handler.removeCallbacks(trackTask);
            trackedQuarters = -1;
            state = State.PREPARING;
            livePlayer.prepareAsync();
        } catch (Throwable e) {
            AdLog.error("VideoPlayer", "play " + path + ": " + e);
            state = State.IDLE;
            if (onErrorListener != null) {
                onErrorListener.onError(this);
            }
        }
    }

    public void playFile(String path) {
        play(path);
    }

    /** Starts the prepared video. */
    public void start() {
        if (livePlayer == null || (state != State.PREPARED && state != State.STOPPED)) {
            return;
        }
        livePlayer.start();
        state = State.PLAYING;
        if (trackedQuarters < 0) {
            trackedQuarters = 0;
            if (videoTracker != null) {
                videoTracker.onPlayStart();
            }
        }
        handler.removeCallbacks(trackTask);
        handler.postDelayed(trackTask, TRACK_INTERVAL_MS);
    }

    public void play() {
        start();
    }

    /** Makes the render view show the prepared video. */
    public void prepare() {
        if (renderView != null) {
            renderView.setVisibility(View.VISIBLE);
            renderView.requestLayout();
        }
    }

    public void showFrame() {
        prepare();
    }

    public void showSurface() {
        prepare();
    }

    public void stop() {
        handler.removeCallbacks(trackTask);
        if (livePlayer != null && state != State.END) {
            livePlayer.stop();
            state = State.STOPPED;
        }
    }

    public void stopPlayback() {
        stop();
    }

    public void reset() {
        handler.removeCallbacks(trackTask);
        trackedQuarters = -1;
        if (livePlayer != null) {
            livePlayer.reset();
        }
        state = State.IDLE;
    }

    public void release() {
        handler.removeCallbacks(trackTask);
        if (livePlayer != null) {
            livePlayer.release();
            livePlayer = null;
        }
        if (renderView != null && renderView.getParent() instanceof ViewGroup) {
            ((ViewGroup) renderView.getParent()).removeView(renderView);
        }
        state = State.END;
    }

    public State getState() {
        return state;
    }

    public long getDuration() {
        return livePlayer == null ? 0 : livePlayer.getDuration();
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        if (livePlayer != null) {
            livePlayer.setMute(muted);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
        if (renderView != null) {
            renderView.setKeepScreenOn(keepScreenOn);
        }
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnVideoErrorListener(OnErrorListener listener) {
        setOnErrorListener(listener);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnInfoListener(NELivePlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnNativeInfoListener(NELivePlayer.OnInfoListener listener) {
        setOnInfoListener(listener);
    }

    public void setOnLiveErrorListener(NELivePlayer.OnErrorListener listener) {
        onLiveErrorListener = listener;
    }

    public void setOnNativeErrorListener(NELivePlayer.OnErrorListener listener) {
        setOnLiveErrorListener(listener);
    }

    public void setVideoTracker(IVideoTracker tracker) {
        videoTracker = tracker;
    }

    private void onPlayerPrepared() {
        state = State.PREPARED;
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
        if (autoPlay) {
            start();
        }
    }

    private void onPlayerCompleted() {
        handler.removeCallbacks(trackTask);
        state = State.COMPLETED;
        if (videoTracker != null && trackedQuarters < 4) {
            trackedQuarters = 4;
            videoTracker.onPlay4Div4();
        }
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    private boolean onPlayerError(NELivePlayer player, int what, int extra) {
        handler.removeCallbacks(trackTask);
        if (onLiveErrorListener != null) {
            onLiveErrorListener.onError(player, what, extra);
        }
        return onErrorListener != null && onErrorListener.onError(this);
    }

    /** Tells the tracker of each quarter the video has passed since the last look. */
    private void trackProgress() {
        long duration = getDuration();
        if (videoTracker == null || livePlayer == null || duration <= 0) {
            return;
        }
        int quarters = (int) Math.min(4, livePlayer.getCurrentPosition() * 4 / duration);
        while (trackedQuarters < quarters) {
            trackedQuarters++;
            switch (trackedQuarters) {
                case 1:
                    videoTracker.onPlay1Div4();
                    break;
                case 2:
                    videoTracker.onPlay2Div4();
                    break;
                case 3:
                    videoTracker.onPlay3Div4();
                    break;
                default:
                    videoTracker.onPlay4Div4();
                    break;
            }
        }
    }
}
