/*
 * Shows an audiobook player over the lock screen, drawn full screen over a blurred copy of the
 * wallpaper. In onCreate it registers a volume broadcast receiver, an EventBus subscription and an
 * AudioPlayer listener, then posts an initial LockScreenPlayEvent. The player listener keeps the
 * title, cover, progress bar, buffering bar and previous/next/play icons in step with playback.
 * Button taps call AudioPlayer and also post LockScreenPlayEvents for other subscribers. The
 * screen closes when a LockScreenFinishEvent of type 1 arrives or mainHandler gets message 1000,
 * and onDestroy releases everything onCreate registered.
 */
package com.netease.library.ui.readbook;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.audioplayer.AudioPlayer;
import com.netease.audioplayer.OnPlayerListener;
import com.netease.audioplayer.model.MusicInfoBean;
import com.netease.library.net.model.AudioSource;
import com.netease.library.ui.audioplayer.AudioPlayerTools;
import com.netease.library.ui.base.Listener.NoDoubleClickListener;
import com.netease.library.ui.readbook.Event.LockScreenFinishEvent;
import com.netease.library.ui.readbook.Event.LockScreenPlayEvent;
import com.netease.library.ui.readbook.view.FlickerTextView;
import com.netease.library.ui.readbook.view.UnderView;
import com.netease.library.util.BlurUtil;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.Util;
import com.netease.util.ImageUtilNew;

import de.greenrobot.event.EventBus;

import imageloader.core.loader.LoadCompleteCallback;

public class AudioLockScreenActivity extends Activity {

    private View moveView;
    private View soundView;
    private SeekBar volumeSeekBar;
    private SeekBar progressSeekBar;
    private TextView bookNameView;
    private TextView chapterNameView;
    private TextView playedTimeView;
    private TextView durationView;
    private UrlImageView coverImageView;
    private ImageView playButton;
    private ImageView previousButton;
    private ImageView nextButton;
    private FlickerTextView shimmerTextView;

    /**
     * Created and registered in initViews and unregistered in onDestroy, so the two must stay
     * paired.
     */
    private MyVolumeReceiver volumeReceiver;
    /**
     * Track length in milliseconds, set by onMusicChange and onBufferingComplete; the progress bar
     * works in whole seconds of this value.
     */
    private long durationMs;
    private AudioManager audioManager;
    /**
     * True while the user drags the progress bar, so onProgressUpdate does not move the thumb out
     * from under the finger.
     */
    private boolean seeking = false;
    /**
     * Holds the article uuid of the track last shown by updateTrackInfo.
     */
    private String currentSongUrl;
    private ServiceConnection serviceConnection;

    private class MyVolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps the volume bar in step with the music stream when the volume changes outside
            // this screen.
            if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
                int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                volumeSeekBar.setProgress(streamVolume);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MAStatistic.updateUserForActivity(this);
        initViews();
        postInitialPlayEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MAStatistic.noOp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MAStatistic.uploadStatis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in initViews and bindPlayer; the EventBus check lets this
        // run even if registration never happened.
        unregisterReceiver(volumeReceiver);
        AudioPlayer.removePlayerListener(playerListener);
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are applied again on every focus change so the bars stay hidden after
        // the window regains focus.
        applyImmersiveMode();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void applyImmersiveMode() {
        Window window = getWindow();
        // On KitKat the status bar is only made translucent; from Lollipop on the window draws the
        // bar background itself and makes it fully transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }

        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    private void initViews() {
        // These flags let the activity appear over the keyguard and dismiss a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        applyImmersiveMode();

        setContentView(R.layout.activity_audio_lock_screen);
        volumeReceiver = new MyVolumeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeReceiver, intentFilter);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        View rootView = findViewById(R.id.activity_base_framelayout);
        moveView = findViewById(R.id.lock_screen_move_view);
        UnderView underView = findViewById(R.id.lock_screen_under_view);
        underView.setMoveView(moveView);
        // The under view gets mainHandler, and a message with what 1000 sent to that handler
        // finishes the activity.
        underView.setMainHandler(mainHandler);
        bookNameView = findViewById(R.id.lock_screen_move_view_book_name);
        chapterNameView = findViewById(R.id.lock_screen_move_view_chapter_name);
        playedTimeView = findViewById(R.id.tv_lock_screen_time_played);
        durationView = findViewById(R.id.tv_lock_screen_audio_duration);
        coverImageView = findViewById(R.id.lock_screen_move_view_image);
        coverImageView.setNeedShadow(false);
        coverImageView.setImageNeedBackground(true);

        playButton = findViewById(R.id.lock_screen_move_view_play);
        playButton.setOnClickListener(clickListener);
        previousButton = findViewById(R.id.lock_screen_move_view_pre);
        previousButton.setOnClickListener(clickListener);
        nextButton = findViewById(R.id.lock_screen_move_view_next);
        nextButton.setOnClickListener(clickListener);

        // The wallpaper is blurred on the thread pool so the blur does not block the UI thread;
        // the result becomes the move view background in onPostExecute.
        AddBackgroundTask task = new AddBackgroundTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        soundView = findViewById(R.id.lock_screen_move_sound);
        volumeSeekBar = findViewById(R.id.lock_screen_move_view_sound);
        progressSeekBar = findViewById(R.id.lock_screen_played_progress);
        // The bar range equals the stream's volume steps, so one bar unit is one system volume
        // step.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The volume is set silently first. On API 18 and later, if the stream ends up
                // below the requested level, the call is repeated with the system volume UI shown.
                // The bar is then reset to the level actually reached.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                if (Build.VERSION.SDK_INT >= 18) {
                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < progress) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI);
                    }
                }
                volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        shimmerTextView = findViewById(R.id.lock_screen_move_view_shimmer_tv);
        // Fit the cover between the volume bar and the hint text at a 5:7 aspect ratio, centered horizontally.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                int screenWidth = AndroidUtil.getScreenWidth(AudioLockScreenActivity.this);
                int[] loc = new int[2];
                soundView.getLocationInWindow(loc);
                int[] loc2 = new int[2];
                shimmerTextView.getLocationInWindow(loc2);
                // Space between the bottom of the volume view and the top of the hint text, in
                // pixels.
                int availableHeight = loc2[1] - loc[1] - soundView.getHeight();
                int padding = 0;
                int margin = 0;
                // Example at density 2, where 268dp is 536px and 15dp is 30px: with 700px
                // available, padding is 30 and margin is 700-536-30=134, leaving 536px of height.
                // If 566px or less is available, both stay 0 and the cover takes the full height.
                if (availableHeight > Util.dpToPx(AudioLockScreenActivity.this, 268.0f) + Util.dpToPx(AudioLockScreenActivity.this, 15.0f)) {
                    padding = Util.dpToPx(AudioLockScreenActivity.this, 15.0f);
                    margin = availableHeight - Util.dpToPx(AudioLockScreenActivity.this, 268.0f) - padding;
                }
                availableHeight = availableHeight - margin - padding;
                double ratio = 5.0 / 7;
                // With 536px of height the width is (int)(5/7*536)=382; on a 1080px wide screen
                // bottomMargin is (1080-382)/2=349, and it is used as both the left and the right
                // margin.
                int width = (int) (ratio * availableHeight);
                int bottomMargin = (screenWidth - width) / 2;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, availableHeight);
                params.addRule(RelativeLayout.ABOVE, R.id.lock_screen_move_view_shimmer_tv);
                params.addRule(RelativeLayout.BELOW, R.id.lock_screen_move_sound);
                params.setMargins(bottomMargin, margin, bottomMargin, padding);
                coverImageView.setLayoutParams(params);
            }
        });

        bindPlayer();
    }

    private void bindPlayer() {
        // The listener is added before stop() so this screen receives the callbacks that playback
        // changes trigger.
        AudioPlayer.addPlayerListener(playerListener);
        AudioPlayer.stop();
    }

    NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            LockScreenPlayEvent event = new LockScreenPlayEvent();
            // Each handled button posts a LockScreenPlayEvent whose type names the control: 4 for
            // next, 3 for previous, 1 for play. Any other id posts the event without setting a
            // type.
            switch (v.getId()) {
                case R.id.lock_screen_move_view_next:
                    event.setType(4);
                    AudioPlayer.playNext();
                    break;
                case R.id.lock_screen_move_view_pre:
                    event.setType(3);
                    AudioPlayer.pause();
                    break;
                case R.id.lock_screen_move_view_play:
                    // While the player is paused, the tap returns here and no event is posted.
                    if (AudioPlayer.isPaused()) {
                        return;
                    }
                    event.setType(1);
                    AudioPlayer.play();
                    // The icon is set from the player state right after play() instead of waiting
                    // for a listener callback.
                    updatePlayButton(AudioPlayer.isPlaying());
                    break;
                default:
                    break;
            }
            EventBus.getDefault().post(event);
        }
    };

    private void postInitialPlayEvent() {
        LockScreenPlayEvent event = new LockScreenPlayEvent();
        // Type 0 marks the event sent once when the screen opens, before any button is pressed.
        event.setType(0);
        EventBus.getDefault().post(event);
    }

    /**
     * Called by EventBus; type 1 closes the screen, as AudioLockScreenReceiver requests on unlock,
     * and type 2 only switches the icon to play.
     */
    public void onEvent(LockScreenFinishEvent event) {
        if (event.getType() == 1) {
            finish();
        }else if(event.getType() == 2){
            updatePlayButton(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed so the lock screen cannot be left with the back key.
        return;
    }

    private void updateTrackInfo(MusicInfoBean audio) {
        // Nothing is updated when the playlist is empty or no AudioSource is current, so the views
        // keep the previous track's contents.
        if (AudioPlayer.playlist == null || AudioPlayer.playlist.size() <= 0) {
            return;
        }
        AudioSource source = AudioPlayerTools.currentSource;
        if (source == null) {
            return;
        }
        currentSongUrl = audio.getArticleUuid();
        String coverPath = source.getCover();
        String bookName = source.getTitle();
        String chapterName = audio.getTitle();
        // The duration is asked from the music service only when no callback has supplied one yet.
        if (durationMs == 0) {
            durationMs = AudioPlayer.getMusicService().getDurationTime();
        }
        String timeFormat = "mm:ss";
        String timeLimit = DateFormat.format(timeFormat, durationMs).toString();
        bookNameView.setText(bookName);
        chapterNameView.setText(chapterName);
        durationView.setText(timeLimit);
        playedTimeView.setText("00:00");
        // The bar counts whole seconds, so a 300000 ms track gives a maximum of 300.
        progressSeekBar.setMax((int) durationMs / 1000);
        progressSeekBar.setProgress(0);
        progressSeekBar.setSecondaryProgress(0);
        // The checks run in order, so a one-item playlist at position 0 first gets the first-item
        // icons and then onSingleItem disables both buttons.
        if (AudioPlayer.getCurrentPosition() == 0) {
            playerListener.onFirstItem();
        }
        if (AudioPlayer.playlist != null && AudioPlayer.playlist.size() == 1) {
            playerListener.onSingleItem();
        }
        if (AudioPlayer.playlist != null && AudioPlayer.playlist.size() > 1
                && AudioPlayer.getCurrentPosition() == AudioPlayer.playlist.size() - 1) {
            playerListener.onLastItem();
        }
        // A new listener replaces the old one on every track change. Only user drags rewrite the
        // time label; for example, progress 65 shows 01:05.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                CharSequence time = DateFormat.format("mm:ss", progress * 1000);
                playedTimeView.setText(time);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                if (durationMs > 0) {
                    int seek = seekBar.getProgress();
                    // On release the selected second is passed to AudioPlayer.setPlayMode, but
                    // only once a positive duration is known.
                    AudioPlayer.setPlayMode(seek);
                }
            }
        });
        if (!TextUtils.isEmpty(coverPath)) {
            ImageUtilNew.loadImage(this, (URLUtil.isNetworkUrl(coverPath)) ? coverPath : "file://" + coverPath, new LoadCompleteCallback() {
                @Override
                public void onLoadComplete(Object object) {
                    Bitmap bitmap = (Bitmap) object;
                    showCover(bitmap);
                }

                @Override
                public void onLoadFailed(Exception e) {
                }

                public void showCover(Bitmap bitmap) {
                    coverImageView.setImageBitmap(bitmap);
                }
            });
        } else {
            coverImageView.setImageDrawable(getResources().getDrawable(R.drawable.lock_screen_bg_default_desktop));
        }
        updatePlayButton(AudioPlayer.isPlaying());
    }

    private void updatePlayButton(boolean isPlay) {
        // Guards against calls made before initViews has found the button.
        if (playButton == null) {
            return;
        }
        if (isPlay) {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.lock_screen_icon_pause));
        } else {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.lock_screen_icon_play));
        }
    }

    private OnPlayerListener playerListener = new OnPlayerListener() {
        @Override
        public void onProgressUpdate(int current) {
            // current is in milliseconds: 65000 moves the bar to 65 and shows 01:05.
            if (playedTimeView == null || progressSeekBar == null)
                return;
            // When playback is not running, progress is only reset if the position is 0 or less;
            // otherwise the last values stay on screen.
            if (!AudioPlayer.isPlaying()) {
                if (current <= 0) {
                    progressSeekBar.setProgress(0);
                    playedTimeView.setText("00:00");
                }
                return;
            }
            // Skipped while the user drags so the thumb is not pulled back to the playing
            // position.
            if (seeking) {
                return;
            }
            progressSeekBar.setProgress(current / 1000);
            CharSequence time = DateFormat.format("mm:ss", current);
            playedTimeView.setText(time);
        }

        @Override
        public void onMusicChange(MusicInfoBean audio, long duration, int currentPosition) {
            // durationMs is stored before updateTrackInfo so that method uses this duration
            // instead of asking the service.
            durationMs = duration;
            updateTrackInfo(audio);
        }


        @Override
        public void onNeedBuy(MusicInfoBean audio) {
            updatePlayButton(false);
        }

        @Override
        public void onPlayerPause() {
            updatePlayButton(false);
        }

        @Override
        public void onPlayerResume() {
            updatePlayButton(true);
        }

        @Override
        public void onUrlEmpty() {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.lock_screen_icon_play));
        }

        @Override
        public void onPlayStop() {
            updatePlayButton(false);
        }

        @Override
        public void onPlayNext() {
            onPlayerPause();
        }

        @Override
        public void onNoNetwork() {
            onPlayerPause();
        }

        @Override
        public void onAskMobileDataPlay() {
            onPlayerPause();
        }

        @Override
        public void onBufferingComplete(long duration) {
            if (AudioPlayer.isPlaying()) {
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.lock_screen_icon_pause));
            }
            // A zero or negative duration leaves the old value and bar range in place.
            if (duration > 0) {
                durationMs = duration;
                progressSeekBar.setMax((int) durationMs / 1000);
            }
        }

        @Override
        public void onQuitTimeChange(long pos) {

        }

        // These four callbacks set the previous/next icons for the track's place in the playlist;
        // updateTrackInfo also calls the first, last and single variants directly.
        @Override
        public void onLastItem() {
            nextButton.setImageDrawable(getResources().getDrawable(R.drawable.audio_player_next_disable));
            previousButton.setImageDrawable(getResources().getDrawable(R.drawable.audio_player_pre));
        }

        @Override
        public void onFirstItem() {
            nextButton.setImageDrawable(getResources().getDrawable(R.drawable.audio_player_next));
            previousButton.setImageDrawable(getResources().getDrawable(R.drawable.audio_player_pre_disable));
        }

        @Override
        public void onSingleItem() {
            nextButton.setImageDrawable(getResources().getDrawable(R.drawable.audio_player_next_disable));
            previousButton.setImageDrawable(getResources().getDrawable(R.drawable.audio_player_pre_disable));
        }

        @Override
        public void onMiddleItem() {
            nextButton.setImageDrawable(getResources().getDrawable(R.drawable.audio_player_next));
            previousButton.setImageDrawable(getResources().getDrawable(R.drawable.audio_player_pre));
        }

        @Override
        public void onBufferingUpdate(int percent) {
            if (progressSeekBar != null) {
                // Buffered percent becomes seconds on the same scale as progress: 40 percent of a
                // 300000 ms track is 120000 ms, so the secondary progress is 120.
                double temp = percent * 0.01;
                int buffer = (int) (temp * durationMs);
                progressSeekBar.setSecondaryProgress(buffer / 1000);
            }
        }

        @Override
        public void onBufferingStart() {
        }

        @Override
        public void onMusicInformation(MusicInfoBean audio, long duration, int currentPosition) {
            onMusicChange(audio, duration, currentPosition);
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler mainHandler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1000 is the only one handled; it closes the screen.
                case 1000:
                    finish();
                    break;
                default:
            }
        }
    };

    @SuppressLint("StaticFieldLeak")
    private class AddBackgroundTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            return blurWallpaper(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            setBackground(result);
        }

        /**
         * Exceptions, including a wallpaper that is not a BitmapDrawable, and out-of-memory errors
         * are caught and turned into a null result.
         */
        protected Bitmap blurWallpaper(Void... params) {
            try {
                Drawable drawable = WallpaperManager.getInstance(AudioLockScreenActivity.this).getDrawable();
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                return BlurUtil.scaledBlur(bitmap, 20, 10);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
            return null;
        }

        protected void setBackground(Bitmap bitmap) {
            // A null result leaves the move view background unchanged.
            if (bitmap != null && moveView != null) {
                moveView.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        }
    }
}
