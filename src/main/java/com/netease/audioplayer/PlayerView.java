/*
 * Implements a compound audio-player control bar that inflates its own layout, wires the play,
 * previous, next, catalog, set-time and seek widgets, and mirrors playback state pushed by
 * PlayerManager through the PlayerListener callbacks. The seek bar works in whole seconds, while
 * the labels and PlayerManager's remaining time use milliseconds, so durationSeconds and
 * durationMs are kept side by side and refreshed together whenever a duration arrives. Callbacks
 * reach the view only between registerListener and unregisterListener. Clicks go to an optional
 * PlayerViewListener or PlayerBtnListener, with direct PlayerManager calls as the fallback for
 * play and navigation.
 */
package com.netease.audioplayer;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import com.netease.audioplayer.c.AudioPlayer;
import com.netease.audioplayer.d.TimeFormatter;
import com.netease.audioplayer.res.R;

public class PlayerView extends LinearLayout implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, PlayerListener {

    private ImageView playButton, preButton, nextButton;
    private SeekBar seekBar;
    private TextView currentTimeView, totalTimeView, setTimeView;
    private ProgressBar progressBar;

    /**
     * Track length in whole seconds, used as the seek bar maximum; for example 215400 ms gives
     * 215.
     */
    int durationSeconds;
    /**
     * The same length in milliseconds, needed to turn seek positions back into time labels and
     * remaining time.
     */
    long durationMs;

    private AudioPlayer player; // 当前播放器

    /**
     * Keeps this view from being added to or removed from PlayerManager twice; onStopTrackingTouch
     * also reads it.
     */
    private boolean listening = false;
    /**
     * When true, finishing a seek also resets PlayerManager's remaining time from the new
     * position.
     */
    private boolean resetTime;
    private Context context;
    private PlayerViewListener viewListener;
    private PlayerBtnListener btnListener;


    public PlayerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_playerview, this);
        this.context = context;
        bindViews();
    }

    /**
     * Unlike the one-argument constructor, this one does not bind the views; onFinishInflate does
     * that for layouts declared in XML.
     */
    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_playerview, this);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Repeated calls add this view to PlayerManager only once.
     */
    public void registerListener() {
        if (!listening) {
            PlayerManager.addListener(PlayerView.this);
            listening = true;
        }
    }

    public void unregisterListener() {
        if (listening) {
            PlayerManager.removeListener(PlayerView.this);
            listening = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Every lookup assumes layout_playerview provides these ids, and both time labels start at the
     * formatted value of zero.
     */
    private void bindViews() {
        playButton = (ImageView) findViewById(R.id.audio_player_play);
        playButton.setOnClickListener(this);

        preButton = (ImageView) findViewById(R.id.audio_player_pre_btn);
        preButton.setOnClickListener(this);
        nextButton = (ImageView) findViewById(R.id.audio_player_next_btn);
        nextButton.setOnClickListener(this);

        seekBar = (SeekBar) findViewById(R.id.audio_player_sb_progress);
        seekBar.setOnSeekBarChangeListener(this);

        currentTimeView = (TextView) findViewById(R.id.audio_player_tv_current_time);
        totalTimeView = (TextView) findViewById(R.id.audio_player_tv_total_time);

        totalTimeView.setText(TimeFormatter.format(0));
        currentTimeView.setText(TimeFormatter.format(0));

        progressBar = (ProgressBar) findViewById(R.id.audio_player_play_progressbar);
        findViewById(R.id.audio_player_catalog).setOnClickListener(this);

        findViewById(R.id.audio_player_settime_layout).setOnClickListener(this);
        setTimeView = (TextView) findViewById(R.id.audio_player_settime);
    }

    @Override
    public void onClick(View v) {
        // For play, previous and next, an external viewListener replaces the built-in behaviour
        // entirely; catalog and set-time have no default and do nothing without btnListener.
        int i = v.getId();
        if (i == R.id.audio_player_play) {
            if (viewListener != null)
                viewListener.onPlayClick();
            else
                onPlayClick();
        } else if (i == R.id.audio_player_pre_btn) {
            if (viewListener != null)
                viewListener.onPreClick();
            else
                playPrevious();
        } else if (i == R.id.audio_player_next_btn) {
            if (viewListener != null)
                viewListener.onNextClick();
            else
                playNext();
        } else if (i == R.id.audio_player_settime_layout) {
            if (btnListener != null)
                btnListener.onSetTimeClick();
        } else if (i == R.id.audio_player_catalog) {
            if (btnListener != null)
                btnListener.onCatalogClick();
        }
    }

    @Override
    public void onPrepared(AudioPlayer player, long duration, int session) {
        // A fresh preparation also clears played and buffered progress and the current-time label,
        // whereas onTrackSet keeps them.
        this.player = player;
        durationSeconds = (int) duration / 1000;
        seekBar.setMax(durationSeconds);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        totalTimeView.setText(TimeFormatter.format((int) duration));
        currentTimeView.setText(TimeFormatter.format(0));
        updatePlayButton();

        durationMs = duration;
    }

    @Override
    public void onTrackSet(AudioPlayer player, long duration, int session) {
        this.player = player;
        durationSeconds = (int) duration / 1000;
        seekBar.setMax(durationSeconds); // 设置进度条对应的歌曲长度, 单位是 seconds
        totalTimeView.setText(TimeFormatter.format((int) duration));
        updatePlayButton();

        durationMs = duration;
    }

    @Override
    public void onResume() {
        updatePlayButton();
    }

    @Override
    public void onPause() {
        updatePlayButton();
    }

    @Override
    public void onBufferProgress(int bufferPercentage) {
        // Maps a buffer percentage onto the seconds scale, so 40 percent of 250 s gives a
        // secondary progress of 100.
        double ratio = 0.01 * bufferPercentage;
        int progress = (int) (ratio * durationSeconds);
        seekBar.setSecondaryProgress(progress);
    }

    @Override
    public void onBuffering() {
        updatePlayButton();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onPositionChanged(long position) {
    }

    @Override
    public void onSeekComplete() {

    }

    @Override
    public void setPlayer(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public void showLastTrack() {
        // Each navigation state swaps the icon to the matching enabled or disabled drawable and
        // sets the enabled flag the same way, so the look and the clickability stay in step.
        nextButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.audio_player_next_disable, null));
        preButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.audio_player_pre, null));

        preButton.setEnabled(true);
        nextButton.setEnabled(false);
    }

    @Override
    public void showFirstTrack() {
        preButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.audio_player_pre_disable, null));
        nextButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.audio_player_next, null));

        preButton.setEnabled(false);
        nextButton.setEnabled(true);
    }

    @Override
    public void disableNavigation() {
        nextButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.audio_player_next_disable, null));
        preButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.audio_player_pre_disable, null));

        preButton.setEnabled(false);
        nextButton.setEnabled(false);
    }

    @Override
    public void enableNavigation() {
        nextButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.audio_player_next, null));
        preButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.audio_player_pre, null));

        preButton.setEnabled(true);
        nextButton.setEnabled(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the label here, converting seconds to milliseconds;
        // updateProgress labels progress that the code sets itself.
        if (fromUser)
            currentTimeView.setText(TimeFormatter.format(progress * 1000));
    }

    @Override
    public void updateProgress(int currentPosition) {
        seekBar.setProgress(currentPosition / 1000);
        currentTimeView.setText(TimeFormatter.format(currentPosition));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // with an external listener, seeking only applies while registered
        if (viewListener != null && !listening) {
            return;
        }

        // Progress is in seconds, and the remaining time below is computed in milliseconds;
        // durationMs 300000 with progress 120 leaves 180000.
        int progress = seekBar.getProgress();
        // The parameter shadows the field, so the callback is compared against this view's own
        // bar.
        if (seekBar == PlayerView.this.seekBar) {
            seekTo(progress);
        }
        if(isResetTime()){
            PlayerManager.setRemainingTime(durationMs - progress * 1000);
        }
        // The listener is told only after the seek and any remaining-time reset have been issued.
        if (viewListener != null)
            viewListener.onSeekFinished();
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDurationLoaded(long duration) {
        // A loaded duration ends the loading state started by showLoading and updates both
        // duration fields.
        progressBar.setVisibility(View.GONE);
        updatePlayButton();
        durationSeconds = (int) duration / 1000;
        seekBar.setMax(durationSeconds); // 设置进度条对应的歌曲长度
        totalTimeView.setText(TimeFormatter.format((int) duration));

        durationMs = duration;
    }

    public void setOnPlayerViewListener(PlayerViewListener viewListener) {
        this.viewListener = viewListener;
    }

    public void setOnPlayerViewBtnListener(PlayerBtnListener btnListener) {
        this.btnListener = btnListener;
    }

    /**
     * Toggles playback through PlayerManager, then redraws the icon from the new state.
     */
    public void onPlayClick() {
        PlayerManager.togglePlay();
        updatePlayButton();
    }

    /**
     * 更新播放图标
     */
    public void updatePlayButton() {
        // Preparing counts as playing, so the pause icon shows while a track loads.
        boolean isPlaying = PlayerManager.isPlaying() || PlayerManager.isPreparing();
        if (isPlaying) {
            playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.audio_player_pasue, null));
        } else {
            playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.audio_player_play, null));
        }
    }

    /**
     * 播放上一首
     */
    public static void playPrevious() {
        // Static, so it acts on the shared PlayerManager without needing a view instance.
        PlayerManager.playPrevious();
    }

    /**
     * 播放下一首
     */
    public static void playNext() {
        PlayerManager.playNext();
    }

    /**
     * seekTo，设置当前时间
     */
    public void seekTo(int currentTime) {
        PlayerManager.seekTo(currentTime); // 跳到这个时间
        // Converts the seconds position to milliseconds through the ratio of the two durations;
        // 100 of 200 s with durationMs 200500 gives 100250.
        int currentPlayTime = (int) (((double) currentTime / durationSeconds) * durationMs);
        currentTimeView.setText(TimeFormatter.format(currentPlayTime));
    }

    public void setTime(int time) {
        // A zero or negative time clears the label instead of showing a formatted value.
        if (time > 0) {
            setTimeView.setText(TimeFormatter.format(time));
        }else{
            setTimeView.setText("");
        }
    }

    public boolean isResetTime() {
        return resetTime;
    }

    public void setResetTime(boolean resetTime) {
        this.resetTime = resetTime;
    }

    public void showProgress(){
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgress(){
        progressBar.setVisibility(GONE);
    }
}
