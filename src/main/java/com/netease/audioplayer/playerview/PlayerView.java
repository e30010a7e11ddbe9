/*
 * Compound audio control bar. It inflates its layout, wires buttons and a seek bar in
 * onFinishInflate, and mirrors the static AudioPlayer's state once register() adds it as a player
 * listener. Player callbacks set the duration, progress, buffering mark and the enabled state of
 * previous and next. Clicks and seek-bar drops either call AudioPlayer directly or hand off to an
 * OnPlayerViewListener when one is set. The seek bar works in whole seconds while labels and
 * player durations are in milliseconds, so every duration callback updates durationSeconds and
 * durationMs together.
 */
package com.netease.audioplayer.playerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.netease.audioplayer.AudioPlayer;
import com.netease.audioplayer.OnPlayerListener;
import com.netease.audioplayer.audioplayer.R;
import com.netease.audioplayer.model.MusicInfoBean;
import com.netease.audioplayer.util.FormatHelper;

public class PlayerView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, OnPlayerListener {
    private OnPlayerViewListener playerListener;
    private OnPlayerViewBtnListener btnListener;
    private ProgressBar progressBar;
    private ImageView playButton;
    private ImageView preButton;
    private ImageView nextButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView setTimeView;
    /**
     * Millisecond length of the current track, used to turn seek-bar seconds back into positions
     * and remaining time.
     */
    private long durationMs;
    /**
     * Seek-bar maximum in whole seconds, which stays 0 until a duration callback arrives.
     */
    private int durationSeconds;
    private Context context;
    private boolean registered = false;
    //控制进度条拖动时是否需要重设session时间
    private boolean resetTime;
    private MusicInfoBean musicInfo;

    /**
     * Unlike the two-argument constructor, this one inflates no layout and leaves context unset.
     */
    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Children are attached here but looked up only in onFinishInflate, so the view fields are
        // null until then.
        inflater.inflate(R.layout.layout_playerview, this);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * The registered flag makes register and unregister idempotent, so repeated calls add or
     * remove the listener once. The flag also gates seek-bar drops in onStopTrackingTouch.
     */
    public void register() {
        if (!registered) {
            AudioPlayer.addPlayerListener(this);
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            AudioPlayer.removePlayerListener(this);
            registered = false;
        }
    }

    private void initViews() {

        playButton = findViewById(R.id.audio_player_play);
        playButton.setOnClickListener(this);

        preButton = findViewById(R.id.audio_player_pre_btn);
        preButton.setOnClickListener(this);

        nextButton = findViewById(R.id.audio_player_next_btn);
        nextButton.setOnClickListener(this);

        seekBar = findViewById(R.id.audio_player_sb_progress);
        seekBar.setOnSeekBarChangeListener(this);

        currentTimeView = findViewById(R.id.audio_player_tv_current_time);
        totalTimeView = findViewById(R.id.audio_player_tv_total_time);
        // Both labels show formatted zero until the first track callback.
        totalTimeView.setText(FormatHelper.formatTime(0));
        currentTimeView.setText(FormatHelper.formatTime(0));

        progressBar = findViewById(R.id.audio_player_play_progressbar);


        findViewById(R.id.audio_player_catalog).setOnClickListener(this);

        findViewById(R.id.audio_player_settime_layout).setOnClickListener(this);

        setTimeView = findViewById(R.id.audio_player_settime);


    }

    @Override
    public void onClick(View v) {
        // Play, previous and next go to playerListener when one is set and otherwise drive
        // AudioPlayer directly. Timer and catalog clicks do nothing without btnListener.
        int id = v.getId();
        if (id == R.id.audio_player_play) {
            if (playerListener != null) {
                playerListener.onPlayClick();
            } else {
                togglePlay();
            }
        } else if (id == R.id.audio_player_pre_btn) {
            if (playerListener != null) {
                playerListener.onPreviousClick();
            } else {
                playPrevious();
            }
        } else if (id == R.id.audio_player_next_btn) {
            if (playerListener != null) {
                playerListener.onNextClick();
            } else {
                playNext();
            }
        } else if (id == R.id.audio_player_settime_layout) {
            if (btnListener != null) {
                btnListener.onTimerClick();
            }
        } else if (id == R.id.audio_player_catalog) {
            if (btnListener != null) {
                btnListener.onCatalogClick();
            }
        }
    }

    @Override
    public void onProgressUpdate(int aProgress) {
        // aProgress is in ms while the bar holds seconds, so 61500 ms sets the bar to 61.
        seekBar.setProgress(aProgress / 1000);
        currentTimeView.setText(FormatHelper.formatTime(aProgress));
    }

    @Override
    public void onNoNetwork() {
    }

    @Override
    public void onMusicChange(MusicInfoBean bean, long total, int progress) {
        // Unlike onMusicInformation, this also resets both bar progresses and the current-time label.
        musicInfo = bean;
        // The cast applies before the division and the remainder is dropped, so 185500 ms gives a
        // 185-second maximum.
        durationSeconds = (int) total / 1000;
        seekBar.setMax(durationSeconds);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        totalTimeView.setText(FormatHelper.formatTime((int) total));
        currentTimeView.setText(FormatHelper.formatTime(0));
        refreshPlayIcon();
        durationMs = total;
    }

    @Override
    public void onMusicInformation(MusicInfoBean bean, long total, int progress) {
        musicInfo = bean;
        durationSeconds = (int) total / 1000;
        seekBar.setMax(durationSeconds);
        totalTimeView.setText(FormatHelper.formatTime((int) total));
        refreshPlayIcon();
        durationMs = total;
    }

    @Override
    public void onPlayerResume() {
        refreshPlayIcon();
    }

    @Override
    public void onPlayerPause() {
        refreshPlayIcon();
    }

    @Override
    public void onPlayStop() {

    }

    @Override
    public void onUrlEmpty() {

    }

    @Override
    public void onQuitTimeChange(long progress) {

    }

    /**
     * Only records the bean and changes no view.
     */
    @Override
    public void onNeedBuy(MusicInfoBean bean) {
        musicInfo = bean;
    }

    @Override
    public void onLastItem() {
        // Each of the four position callbacks sets both arrows' drawable and enabled state, so
        // whichever one runs last fully decides them.
        nextButton.setImageDrawable(
                ResourcesCompat.getDrawable(getResources(), R.drawable.audio_player_next_disable, null));
        preButton.setImageDrawable(
                ResourcesCompat.getDrawable(getResources(), R.drawable.audio_player_pre, null));

        preButton.setEnabled(true);
        nextButton.setEnabled(false);
    }

    @Override
    public void onFirstItem() {
        preButton.setImageDrawable(
                ResourcesCompat.getDrawable(getResources(), R.drawable.audio_player_pre_disable, null));
        nextButton.setImageDrawable(
                ResourcesCompat.getDrawable(getResources(), R.drawable.audio_player_next, null));

        preButton.setEnabled(false);
        nextButton.setEnabled(true);
    }

    @Override
    public void onSingleItem() {
        nextButton.setImageDrawable(
                ResourcesCompat.getDrawable(getResources(), R.drawable.audio_player_next_disable, null));
        preButton.setImageDrawable(
                ResourcesCompat.getDrawable(getResources(), R.drawable.audio_player_pre_disable, null));

        preButton.setEnabled(false);
        nextButton.setEnabled(false);
    }

    @Override
    public void onMiddleItem() {
        nextButton.setImageDrawable(
                ResourcesCompat.getDrawable(getResources(), R.drawable.audio_player_next, null));
        preButton.setImageDrawable(
                ResourcesCompat.getDrawable(getResources(), R.drawable.audio_player_pre, null));

        preButton.setEnabled(true);
        nextButton.setEnabled(true);
    }

    @Override
    public void onBufferingUpdate(int pos) {
        // pos is treated as a percentage of the track, so 40 on a 200-second track marks 80
        // seconds as buffered.
        int progress = (int) (0.01 * pos * durationSeconds);
        seekBar.setSecondaryProgress(progress);
    }

    @Override
    public void onAskMobileDataPlay() {

    }

    @Override
    public void onPlayNext() {
        refreshPlayIcon();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the label here; programmatic progress changes are left to
        // onProgressUpdate.
        if (fromUser) {
            currentTimeView.setText(FormatHelper.formatTime(progress * 1000));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // With a view listener set, an unregistered view ignores the drop: no seek and no
        // onSeek.
        if (playerListener != null) {
            if (!registered) {
                return;
            }
        }
        // The bar value is in seconds. It is sought to first and then optionally used to reset the
        // remaining session time.
        int aProgress = seekBar.getProgress();
        if (seekBar == this.seekBar) {
            //跳到进度条指定的时间进行播放
            seekTo(aProgress);
        }
        if (isResetTime()) {
            // Passes the time left after the drop point, so 185500 ms minus 60 s gives 125500 ms.
            AudioPlayer.setProgress(durationMs - aProgress * 1000);
        }
        if (playerListener != null) {
            // onSeek fires only after the seek has already been issued.
            playerListener.onSeek();
        }

    }

    @Override
    public void onBufferingStart() {
        // The spinner stays visible until onBufferingComplete or hideProgress.
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onBufferingComplete(long duration) {
        // Ends the loading state and applies the duration with the same conversion as onMusicChange.
        progressBar.setVisibility(GONE);
        refreshPlayIcon();
        durationSeconds = (int) duration / 1000;
        seekBar.setMax(durationSeconds);
        totalTimeView.setText(FormatHelper.formatTime((int) duration));
        durationMs = duration;
    }

    public void setOnPlayerViewListener(OnPlayerViewListener aCallback) {
        // Setting this listener takes play, previous and next away from the built-in AudioPlayer
        // calls, and makes an unregistered view ignore seek drops.
        playerListener = aCallback;
    }

    public void setOnPlayerViewBtnListener(OnPlayerViewBtnListener aCallback) {
        btnListener = aCallback;
    }

    /**
     * AudioPlayer.play() is called whatever the current state, and the icon is then read back from
     * AudioPlayer rather than assumed.
     */
    public void togglePlay() {
        AudioPlayer.play();
        refreshPlayIcon();
    }

    public void refreshPlayIcon() {

        // The audio_player_pasue drawable shows whenever the player reports playing or paused, and
        // only other states show audio_player_play.
        if (AudioPlayer.isPlaying() || AudioPlayer.isPaused()) {
            playButton
                    .setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.audio_player_pasue, null));
        } else {
            playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.audio_player_play, null));
        }
    }

    /**
     * Static, so these work without a view instance. onClick uses them when no playerListener is
     * set.
     */
    public static void playPrevious() {
        AudioPlayer.playPrevious();
    }

    public static void playNext() {
        AudioPlayer.playNext();
    }

    public void seekTo(int seconds) {
        AudioPlayer.seekTo(seconds);
        // Maps seconds back to milliseconds through the duration ratio, so 60 s of 185 s with
        // durationMs 185500 gives 60162 ms for the label.
        int pos = (int) (1.0 * seconds / durationSeconds * durationMs);
        currentTimeView.setText(FormatHelper.formatTime(pos));


    }

    public void setTime(int aTime) {

        // Zero or negative times clear the label instead of being formatted.
        if (aTime > 0) {
            setTimeView.setText(FormatHelper.formatTime(aTime));
        } else {
            setTimeView.setText("");
        }

    }

    /**
     * Read on each seek-bar drop. When true, the drop also sends the remaining time through
     * AudioPlayer.setProgress.
     */
    public boolean isResetTime() {
        return resetTime;
    }

    public void setResetTime(boolean resetTime) {
        this.resetTime = resetTime;
    }

    /**
     * These show and hide the same spinner that onBufferingStart and onBufferingComplete toggle.
     */
    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }


}
