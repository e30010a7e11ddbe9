/*
 * Runs a bound and started playback service that plays a shared playlist through one MediaPlayer
 * and reports every state change to registered OnPlayerListener callbacks. A track starts with
 * playIndex, which resets the player, tells listeners about the new item, checks purchase, source
 * and network conditions and then prepares asynchronously; onPrepared starts playback, the
 * progress ticker, the notification, audio focus and the noisy-audio receiver. Completion, next
 * and previous follow the play mode read from BaseConfig. A Handler drives a one-second progress
 * ticker and a sleep timer that stops playback when it runs out. The preparing, buffering, paused
 * and currentMusicId flags are shared by the callbacks to discard stale or interrupted events.
 */
package com.netease.audioplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.audioplayer.log.NTLog;
import com.netease.audioplayer.model.MusicInfoBean;
import com.netease.audioplayer.receiver.MusicPhoneStateListener;
import com.netease.audioplayer.receiver.NoisyAudioStreamReceiver;
import com.netease.audioplayer.util.BaseConfig;
import com.netease.audioplayer.util.FileUtil;
import com.netease.audioplayer.util.NetUtil;
import com.netease.audioplayer.util.NotificationHelper;
import com.netease.audioplayer.util.SystemUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicService extends Service implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
    /**
     * Static switch read by pauseForPurchase; while true, paid items are prepared without asking
     * listeners to buy.
     */
    public static boolean skipBuyCheck = false;
    /**
     * Every callback loop in this class iterates this list, so an empty list silences all
     * notifications but playback itself still proceeds.
     */
    private List<OnPlayerListener> playerListeners = new ArrayList();

    /**
     * Assigned once at class initialisation, so it refers to whatever list object
     * AudioPlayer.playlist held at that moment; changes made to that same list are seen here.
     */
    public static List<MusicInfoBean> playlist = AudioPlayer.playlist; //background playlist
    private MediaPlayer mediaPlayer;

    private AudioManager audioManager;

    // play mode and whether playing without wifi is allowed
    private int playMode, noWifiPlayMode;
    /**
     * Index into playlist of the item being played; getCurrentIndex resets it to 0 when the list
     * has shrunk below it.
     */
    private int currentIndex;

    // playback state and the sleep timer
    private boolean preparing;
    /**
     * True from notifyBufferingStart until onBufferingComplete, covering both initial preparation
     * and seeks while playing.
     */
    private boolean buffering;
    /**
     * Set by prepareCurrentMusic; a local file skips the network and Wi-Fi checks.
     */
    private boolean localPlay;
    /**
     * Together with remainingQuitTime, describes the sleep timer; playNext refuses to advance once
     * less than one second remains on an active timer.
     */
    private boolean quitTimerActive;
    private long remainingQuitTime;
    private MusicInfoBean currentMusic;
    /**
     * Id of the item whose preparation was started; onPrepared ignores a prepare result whose item
     * no longer matches, and stop blanks it so a late result is dropped.
     */
    private String currentMusicId;

    // system service: noise, phone call and notification
    private IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Created and registered by startPlayback, unregistered and cleared by pause and onDestroy.
     */
    private NoisyAudioStreamReceiver noisyReceiver = null;
    private MusicPhoneStateListener phoneStateListener = new MusicPhoneStateListener();
    private TelephonyManager telephonyManager = null;
    private NotificationManager notificationManager;
    /**
     * Never assigned in this class, so the notification methods take their fallback branch that
     * posts and cancels notification 273 directly.
     */
    private INotificationHelp notificationHelp;

    // process handle
    private Handler handler = new Handler();

    /**
     * Distinguishes a paused player from a reset or never-started one, which playPause uses to
     * choose resume over a fresh playIndex.
     */
    private boolean paused = false;
    /**
     * Duration in milliseconds reported by the prepared player; zero until onPrepared, and
     * preferred over the playlist value by getDurationTime.
     */
    private long currentDuration = 0;
    /**
     * Set when focus loss pauses playback; this class never reads it to resume, it is only exposed
     * through isResumeAfterLoss and setResumeAfterLoss.
     */
    private boolean resumeAfterLoss = false;
    /**
     * Posts the current position once per second to listeners while playing; it keeps rescheduling
     * itself even when nothing is playing or nobody listens, and only stop or onDestroy removes
     * it.
     */
    private Runnable progressRunnable = new Runnable() {
        public void run() {
            if ((MusicService.this.handler == null) || (MusicService.this.playerListeners.size() <= 0)) {
                MusicService.this.handler.postDelayed(this, 1000L);
                return;
            }
            if (MusicService.this.isPlaying()) {
                int progress = MusicService.this.mediaPlayer.getCurrentPosition();
                for (OnPlayerListener listener : MusicService.this.playerListeners) {
                    listener.onProgressUpdate(progress);
                }
            }
            MusicService.this.handler.postDelayed(this, 1000L);
        }
    };

    // counts the sleep timer down once per second and stops playback when it runs out
    private Runnable quitRunnable = new Runnable() {
        public void run() {
            NTLog.warn("MusicService", "mQuitRunnable");
            // setQuitTime adds 1000 before the first run, so with time 5000 the ticks report 5000,
            // 4000, 3000, 2000, 1000 and the sixth tick reaches 0 and stops playback.
            MusicService.this.remainingQuitTime = (MusicService.this.remainingQuitTime - 1000L);
            if (MusicService.this.remainingQuitTime > 0L) {
                for (OnPlayerListener listener : MusicService.this.playerListeners) {
                    listener.onQuitTimeChange(remainingQuitTime);
                }
                MusicService.this.handler.postDelayed(this, 1000L);
            } else {
                NTLog.warn("MusicService", "mQuitRunnable stop");
                // stop is called before cancelQuitTimer, and listeners get onPlayStop only after
                // both, so they see a fully stopped player and a cleared timer.
                MusicService.this.stop();
                MusicService.this.cancelQuitTimer();
                for (OnPlayerListener listener : MusicService.this.playerListeners) {
                    listener.onPlayStop();
                }
            }
        }
    };

    /**
     * Appends without checking for duplicates; a listener added twice receives every callback
     * twice.
     */
    public void addAllPlayerListeners(List<OnPlayerListener> listeners) {
        NTLog.warn("MusicService", "addAllPlayerListener");
        playerListeners.addAll(listeners);
    }

    public void addPlayerListener(OnPlayerListener listener) {
        NTLog.warn("MusicService", "addPlayerListener");
        playerListeners.add(listener);
    }

    /**
     * A listener is looked up by comparing toString values, and the argument object itself is what
     * is passed to remove.
     */
    public void removePlayerListener(OnPlayerListener listener) {
        NTLog.warn("MusicService", "removePlayerListener");
        for (OnPlayerListener inListener : playerListeners) {
            if (inListener.toString().equals(listener.toString())) {
                playerListeners.remove(listener);
                break;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is returned on each bind; every one of them leads back to this same service
        // instance.
        return new MusicBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NTLog.warn("MusicService", "onCreate");
        // Both settings are read from BaseConfig once here; later changes to the play mode are not
        // picked up by this instance, while the no-Wi-Fi setting can be updated through
        // setAllowNoWifiPlay.
        playMode = getPlayMode();
        noWifiPlayMode = readAllowNoWifiPlay();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // On API 26 and later a notification must name an existing channel, so the channel is
        // created before the service is promoted to the foreground with an empty placeholder
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.getInstance(notificationManager).createNotificationChannel();
            startForeground(1, new Notification.Builder(this, NotificationHelper.CHANNEL_ID).build());
        }
        initMediaPlayer();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The call-state listener stays registered for the service's lifetime and is removed in
        // onDestroy with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without an action, or with an action not listed below, are ignored;
        // START_NOT_STICKY means the service is not recreated just to redeliver a null intent.
        if (intent != null && intent.getAction() != null) {
            NTLog.warn("MusicService", "onStartCommand intent.getAction() = " + intent.getAction());
            switch(intent.getAction()) {
                case "action_media_NEXT":
                    playNext();
                    break;
                case "action_media_PREVIOUS":
                    playPrevious();
                    break;
                case "action_media_play_resume":
                    resume();
                    break;
                case "action_media_play_pause":
                    pause();
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    private void initMediaPlayer() {
        NTLog.warn("MusicService", "initMediaPlayer()");
        // Only creates the player once; all callbacks are wired here, so a released and nulled
        // player would need this method again before use.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    NTLog.warn("MusicService", "onCompletion");
                    // Completion events that arrive while a new track is preparing or seeking
                    // belong to the previous source and are dropped.
                    if ((MusicService.this.preparing) || (MusicService.this.buffering)) {
                        return;
                    }
                    if (MusicService.this.isPlaying()) {
                        return;
                    }
                    NTLog.warn("MusicService", "onCompletion currentMode " + MusicService.this.playMode);
                    // Mode 0 restarts the same source without preparing again; 1 wraps around,
                    // e.g. index 4 of 5 goes to (4 + 1) % 5 = 0; 2 picks a random item; 3 advances
                    // until the last item and then stops and removes the notification.
                    switch (MusicService.this.playMode) {
                        case 0:
                            MusicService.this.mediaPlayer.start();
                            break;
                        case 1:
                            if (MusicService.playlist.size() == 0) {
                                return;
                            }
                            MusicService.this.playIndex((MusicService.this.currentIndex + 1) % MusicService.playlist.size());
                            break;
                        case 2:
                            MusicService.this.playIndex(MusicService.this.randomIndex());
                            break;
                        case 3:
                            if(MusicService.this.currentIndex < MusicService.playlist.size()-1) {
                                MusicService.this.playNext();
                            } else {
                                for (OnPlayerListener listener : MusicService.this.playerListeners) {
                                    listener.onPlayStop();
                                }
                                if (MusicService.playlist.size() > 0) {
                                    MusicService.this.cancelNotification(MusicService.playlist.get(MusicService.this.currentIndex));
                                }
                            }
                            break;
                    }
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (MusicService.this.playerListeners.size() <= 0) {
                        return;
                    }
                    for (OnPlayerListener listener : MusicService.this.playerListeners) {
                        listener.onBufferingUpdate(percent);
                    }
                }
            });
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnErrorListener(this);
        }
    }

    public void playIndex(int index) {
        NTLog.warn("MusicService", "play");
        // Index, preparing flag and reset come before the empty-list check, so even with an empty
        // playlist the old source is discarded.
        currentIndex = index;
        preparing = true;
        mediaPlayer.reset();
        if (playlist.size() == 0) {
            return;
        }
        // Listeners learn the new item and its position before preparation starts, so they can
        // update before any network or purchase outcome is known.
        notifyMusicChange();
        notifyNavigationState();
        currentMusic = playlist.get(index);
        NTLog.warn("MusicService", "play mMusicInfoBean.getId() = " + currentMusic.getArticleUuid());
        prepareCurrentMusic();
    }

    private void prepareCurrentMusic() {
        // A paid item stops preparation here and leaves the player reset until listeners act on
        // onNeedBuy.
        if (pauseForPurchase()) {
            NTLog.warn("MusicService", "pauseToBuy()");
            return;
        }
        // A local source is used only when it is non-empty and the file exists; otherwise the
        // backup URL replaces playUrl if present, and if not the existing playUrl is kept.
        if ((TextUtils.isEmpty(currentMusic.getSource())) || (!FileUtil.isFileExists(currentMusic))) {
            NTLog.warn("MusicService", "online file = " + currentMusic.getArticleUuid());
            if (!TextUtils.isEmpty(currentMusic.getBackupUrl()))
            {
                NTLog.warn("MusicService", "online url not null = " + currentMusic.getBackupUrl());
                currentMusic.setPlayUrl(currentMusic.getBackupUrl());
            }
            localPlay = false;
        } else {
            NTLog.warn("MusicService", "local file = " + currentMusic.getArticleUuid());
            currentMusic.setPlayUrl(currentMusic.getSource());
            localPlay = true;
        }
        // An empty play URL, or the placeholder "url" written back on an earlier attempt, counts
        // as having no URL and listeners get onUrlEmpty.
        if ((TextUtils.isEmpty(currentMusic.getPlayUrl())) || (currentMusic.getPlayUrl().equals("url"))) {
            NTLog.warn("MusicService", "online url null");
            currentMusic.setPlayUrl("url");
            for (OnPlayerListener listener : playerListeners) {
                listener.onUrlEmpty();
            }
        } else if ((!localPlay) && (!NetUtil.isNetworkAvailable(this))) {
            for (OnPlayerListener listener : playerListeners) {
                NTLog.warn("MusicService","\u6ca1\u6709\u7f51\u7edc");
                listener.onNoNetwork();
            }
        } else if ((!localPlay) && (!NetUtil.isWifiConnected(this)) && (noWifiPlayMode == 1))
        {
            for (OnPlayerListener listener : playerListeners) {
                NTLog.warn("MusicService", "\u672a\u4e0b\u8f7d\u97f3\u4e50\uff0c\u662f\u5426\u6d41\u91cf\u64ad\u653e");
                listener.onAskMobileDataPlay();
            }
        } else {
            // Only this branch starts preparation; the id recorded here is what onPrepared later
            // compares against to accept the result.
            notifyBufferingStart();
            currentDuration = 0L;
            if (currentMusic != null) {
                currentMusicId = currentMusic.getArticleUuid();
            }
            try {
                NTLog.warn("MusicService", "musicInfoBean.getUrl() = " + currentMusic.getPlayUrl());
                mediaPlayer.setDataSource(currentMusic.getPlayUrl());
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                preparing = false;
                buffering = false;
                for (OnPlayerListener listener : playerListeners) {
                    listener.onPlayStop();
                }
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        NTLog.warn("MusicService", " onPrepared");
        // Drops a prepare result for an item that is no longer current, for example after the user
        // skipped tracks before the previous source finished preparing.
        if ((currentMusic == null) || (currentMusic.getArticleUuid() == null) || (!currentMusic.getArticleUuid().equals(currentMusicId))) {
            return;
        }
        NTLog.warn("MusicService", "onPrepared 01");
        startPlayback();
        NTLog.warn("MusicService", " bufferingComplete");
        // The prepared player's duration replaces the playlist value, and preparing is cleared
        // only after listeners got onBufferingComplete.
        currentDuration = mp.getDuration();
        onBufferingComplete(currentDuration);
        preparing = false;
    }

    /**
     * Shared by onPrepared and resume; besides starting the player it restarts the ticker,
     * refreshes the notification, requests focus and registers the noisy receiver, which pause
     * undoes.
     */
    private void startPlayback() {
        NTLog.warn("MusicService", " start");
        mediaPlayer.start();
        // post rather than postDelayed sends the first progress update immediately; the runnable
        // then reschedules itself every second.
        handler.post(progressRunnable);
        paused = false;
        NTLog.warn("MusicService", "updateNotification");
        if (playlist.size() > 0) {
            updateNotification(playlist.get(getCurrentIndex()));
        }
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (noisyReceiver == null) {
            noisyReceiver = new NoisyAudioStreamReceiver();
            NTLog.warn("MusicService", "mNoisyReceiver");
        }
        NTLog.warn("MusicService", " registerReceiver(mNoisyReceiver, mNoisyFilter)");
        registerReceiver(noisyReceiver, noisyFilter);
    }

    private void notifyBufferingStart() {
        for (OnPlayerListener listener : playerListeners) {
            listener.onBufferingStart();
        }
        buffering = true;
    }

    private void onBufferingComplete(long duration) {
        NTLog.warn("MusicService", " bufferingComplete = " + duration);
        for (OnPlayerListener listener : playerListeners) {
            listener.onBufferingComplete(duration);
        }
        buffering = false;
    }

    /**
     * Three cases: playing pauses, paused resumes, and any other state (stopped, reset or never
     * started) prepares the current index again from scratch.
     */
    public void playPause() {
        NTLog.warn("MusicService", " playPause ");
        if (isPlaying()) {
            pause();
        } else if (isPaused()) {
            resume();
        } else {
            playIndex(getCurrentIndex());
        }
    }

    /**
     * Returns -1 when nothing is playing, otherwise the current index, after removing the
     * notification, giving up audio focus and unregistering the noisy receiver.
     */
    public int pause() {
        NTLog.warn("MusicService", " pause ");
        if (!isPlaying()) {
            return -1;
        }
        mediaPlayer.pause();
        paused = true;
        if (playlist.size() > 0) {
            cancelNotification(playlist.get(getCurrentIndex()));
        }
        audioManager.abandonAudioFocus(this);
        if (noisyReceiver != null) {
            // unregisterReceiver throws when the receiver is not registered; the exception is
            // caught and the field then stays non-null.
            try {
                unregisterReceiver(noisyReceiver);
                noisyReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (playerListeners.size() <= 0) {
            return this.currentIndex;
        }
        for (OnPlayerListener listener : playerListeners) {
            listener.onPlayerPause();
        }
        return this.currentIndex;
    }

    /**
     * Returns -1 when already playing; otherwise it calls start on the player in whatever state it
     * is and returns the current index.
     */
    public int resume() {
        NTLog.warn("MusicService", "resume");
        if (isPlaying()) {
            return -1;
        }
        NTLog.warn("MusicService", "resume start()");
        startPlayback();
        if (playerListeners.size() <= 0) {
            return this.currentIndex;
        }
        for (OnPlayerListener listener : playerListeners) {
            listener.onPlayerResume();
        }
        return this.currentIndex;
    }

    public void toNext() {
        NTLog.warn("MusicService", "toNext() ");
        playNext();
    }

    public void toPrevious() {
        NTLog.warn("MusicService", "playPrevious(); ");
        playPrevious();
    }

    private void playNext() {
        NTLog.warn("MusicService", "playNext() ");
        // Once an active sleep timer has under one second left, advancing is refused so a new
        // track does not start just before the timer stops playback.
        if ((quitTimerActive) && (remainingQuitTime < 1000L)) {
            return;
        }
        for (OnPlayerListener listener : playerListeners) {
            listener.onPlayNext();
        }
        // Mode 0 replays the current item, 1 wraps from the last item to 0, 2 picks at random, and
        // 3 does nothing at the last item.
        switch (this.playMode) {
            case 0:
                playIndex(currentIndex);
                break;
            case 1:
                if (currentIndex + 1 == playlist.size()) {
                    playIndex(0);
                } else {
                    playIndex(currentIndex + 1);
                }
                break;
            case 2:
                playIndex(randomIndex());
                break;
            case 3:
                if(currentIndex + 1 != playlist.size()) {
                    playIndex(currentIndex + 1);
                }
                break;
        }
    }

    private void playPrevious() {
        NTLog.warn("MusicService", "playPrevious()");
        // Mirror of playNext without the timer check and the onPlayNext callback; in mode 1 index
        // 0 wraps to the last item, in mode 3 index 0 stays put.
        switch (this.playMode) {
            case 0:
                playIndex(currentIndex);
                break;
            case 1:
                if (currentIndex - 1 < 0) {
                    playIndex(playlist.size() - 1);
                } else {
                    playIndex(currentIndex - 1);
                }
                break;
            case 2:
                playIndex(randomIndex());
                break;
            case 3:
                if(currentIndex - 1 >= 0) {
                    playIndex(currentIndex - 1);
                }
                break;
        }
    }

    public void playPosition(int postion) {
        NTLog.warn("MusicService", "playPostion(int postion) ");
        // Out-of-range positions, including any position on an empty playlist, are ignored without
        // notifying listeners.
        if ((postion < 0) || (postion >= playlist.size())) {
            return;
        }
        playIndex(postion);
    }

    private int randomIndex() {
        // Math.random lies in [0, 1), so the result is 0 to size - 1; with 5 items and 0.73 it
        // gives 3, and an empty list gives 0.
        return (int)(Math.random() * playlist.size());
    }

    public int getPlayMode() {
        return BaseConfig.getPlayMode();
    }

    /**
     * Persists the choice through BaseConfig and updates the cached copy that prepareCurrentMusic
     * checks.
     */
    public void setAllowNoWifiPlay(int mode) {
        BaseConfig.setAllowNoWifiPlay(mode);
        this.noWifiPlayMode = mode;
    }

    public int readAllowNoWifiPlay() {
        NTLog.warn("MusicService", "isAllowNoWifiPlay()");
        this.noWifiPlayMode = BaseConfig.getAllowNoWifiPlay();
        return this.noWifiPlayMode;
    }

    public boolean isPlaying() {
        return (this.mediaPlayer != null) && (this.mediaPlayer.isPlaying());
    }

    /**
     * paused is only meaningful while a player exists, so a released player is never reported as
     * paused.
     */
    public boolean isPaused() {
        return (this.mediaPlayer != null) && (this.paused);
    }

    public boolean isBuffering() {
        return this.buffering;
    }

    public boolean isPreparing() {
        return this.preparing;
    }

    /**
     * pause handles the notification, focus, receiver and onPlayerPause only if something was
     * playing; the reset and flag clearing below run in every case.
     */
    public void stop() {
        NTLog.warn("MusicService", "stop()");
        pause();
        mediaPlayer.reset();
        paused = false;
        buffering = false;
        preparing = false;
        // Blanking the id makes onPrepared reject any preparation that finishes after the stop.
        currentMusicId = "";
        handler.removeCallbacks(progressRunnable);
    }

    public void stopPlayAndTimer() {
        NTLog.warn("MusicService", "stopPlayAndTimer()");
        stop();
        cancelQuitTimer();
    }

    /**
     * Unlike stop and stopPlayAndTimer, this also tells listeners with onPlayStop.
     */
    public void stopPlayer() {
        NTLog.warn("MusicService", "stopPlayer()");
        stopPlayAndTimer();
        for (OnPlayerListener listener : playerListeners) {
            listener.onPlayStop();
        }
    }

    /**
     * progress is in seconds and seekTo takes milliseconds, so 30 becomes 30000; buffering is
     * signalled only while playing, but onSeekComplete reports completion either way.
     */
    public void changeProgress(int progress) {
        NTLog.warn("MusicService", "changeProgress(int progress)");
        if (mediaPlayer.isPlaying()) {
            notifyBufferingStart();
        }
        mediaPlayer.seekTo(1000 * progress);
    }

    public void onSeekComplete(MediaPlayer mp) {
        NTLog.warn("MusicService", " onSeekComplete");
        onBufferingComplete(getDurationTime());
    }

    /**
     * The playlist is shared with other code and may shrink, so an out-of-range index is corrected
     * before use; the reset persists in the field.
     */
    public int getCurrentIndex() {
        // Resets to 0 when the index is not below the playlist size.
        if (currentIndex >= playlist.size()) {
            currentIndex = 0;
        }
        return currentIndex;
    }

    private void updateNotification(MusicInfoBean bean) {
        if(notificationHelp != null) {
            notificationHelp.updateNotification(bean);
        } else {
            NTLog.warn("MusicService", "updateNotification");
            // The previous notification is cancelled and the service goes to the foreground with a
            // freshly built one under the same id.
            notificationManager.cancel(273);
            startForeground(273, SystemUtils.buildNotification(this, bean));
        }
    }

    private void cancelNotification(MusicInfoBean bean) {
        if(notificationHelp != null) {
            notificationHelp.cancelNotification();
        } else {
            NTLog.warn("MusicService", "cancelNotification");
            // Leaving the foreground with true also removes its notification; the explicit cancel
            // follows on the same id.
            stopForeground(true);
            notificationManager.cancel(273);
        }
    }

    public void setQuitTime(long time) {
        NTLog.warn("MusicService", "setTime");
        cancelQuitTimer();
        if (time > 0L) {
            // One second is added because quitRunnable subtracts before reporting, so the first
            // report equals the requested time; a zero or negative time cancels the timer and
            // reports that value to listeners.
            remainingQuitTime = time + 1000L;
            quitTimerActive = true;
            handler.post(quitRunnable);
        } else {
            remainingQuitTime = 0L;
            for (OnPlayerListener listener : playerListeners) {
                listener.onQuitTimeChange(time);
            }
            quitTimerActive = false;
        }
    }

    private void cancelQuitTimer() {
        quitTimerActive = false;
        handler.removeCallbacks(quitRunnable);
    }

    /**
     * Prefers the duration from the prepared player; otherwise the playlist item's duration, with
     * non-positive values reported as 0 and an empty playlist giving 0.
     */
    public long getDurationTime() {
        NTLog.warn("MusicService", "getDurationTime()");
        long durtion = 0L;
        if (currentDuration > 0L) {
            NTLog.warn("MusicService", "getDurationTime() currentDurtion " + currentDuration);
            return currentDuration;
        }
        if (playlist.size() == 0) {
            return durtion;
        }
        durtion = playlist.get(currentIndex).getDuration();
        if (durtion <= 0L) {
            durtion = 0L;
        } else {
            NTLog.warn("MusicService", "getDurationTime() durtion " + durtion);
        }
        return durtion;
    }

    private boolean pauseForPurchase() {
        NTLog.warn("MusicService", "pauseToBuy() 01");
        if (playlist.size() == 0) {
            return false;
        }
        if (skipBuyCheck) {
            return false;
        }
        NTLog.warn("MusicService", "pauseToBuy() 02");
        MusicInfoBean bean = playlist.get(currentIndex);
        // A paid item is held back only when someone listens; with no listeners it returns false
        // and preparation goes ahead.
        if ((bean.getPayState() == 1) && (playerListeners.size() > 0)) {
            for (OnPlayerListener listener : playerListeners) {
                NTLog.warn("MusicService", "pauseToBuy() 03 = " + bean.getArticleUuid());
                listener.onNeedBuy(bean);
                pause();
            }
            return true;
        }
        return false;
    }

    private void notifyNavigationState() {
        if (playerListeners.size() <= 0) {
            return;
        }
        for (OnPlayerListener listener : playerListeners) {
            // With 3 items, index 0 gives onFirstItem, 1 gives onMiddleItem and 2 gives
            // onLastItem; a single-item list at index 0 gives onSingleItem.
            if (currentIndex == 0) {
                if (playlist.size() == 1) {
                    listener.onSingleItem();
                } else {
                    listener.onFirstItem();
                }
            } else if (currentIndex + 1 == playlist.size()) {
                listener.onLastItem();
            } else {
                listener.onMiddleItem();
            }
        }
    }

    private void notifyMusicChange()
    {
        NTLog.warn("MusicService", "onMusicChange()");
        if (playlist.size() == 0) {
            return;
        }
        MusicInfoBean bean = playlist.get(currentIndex);
        if (playerListeners.size() <= 0) {
            return;
        }
        for (OnPlayerListener listener : playerListeners) {
            // getDurationTime is evaluated per listener and returns currentDuration when it is
            // still set.
            listener.onMusicChange(bean, getDurationTime(), currentIndex);
        }
    }

    /**
     * Lets a newly attached UI ask for the current item and its position without changing
     * playback.
     */
    public void refreshPlayerState() {

        notifyMusicInformation();
        notifyNavigationState();
    }

    private void notifyMusicInformation() {
        NTLog.warn("MusicService", "onMusicInformation");
        if (playlist.size() == 0) {
            return;
        }
        MusicInfoBean bean = playlist.get(currentIndex);
        if (playerListeners.size() <= 0) {
            return;
        }
        for (OnPlayerListener listener : playerListeners) {
            listener.onMusicInformation(bean, getDurationTime(), currentIndex);
        }
    }

    /**
     * Returning true marks the error handled, so MediaPlayer does not go on to call the completion
     * listener and trigger the play-mode advance.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mediaPlayer.reset();
        return true;
    }

    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback on this handler, so both the progress ticker
        // and the sleep timer stop.
        handler.removeCallbacksAndMessages(null);
        audioManager.abandonAudioFocus(this);
        if (noisyReceiver != null) {
            try {
                unregisterReceiver(noisyReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            noisyReceiver = null;
        }
        // After release the player is nulled, so isPlaying and isPaused return false instead of
        // touching a released player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    public void onAudioFocusChange(int focusChange) {
        NTLog.warn("MusicService", "onAudioFocusChange");
        // Only transient and permanent losses are handled; other focus changes, including
        // regaining focus, fall to default and do nothing here.
        switch (focusChange)
        {
            default:
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                if (isPlaying()) {
                    pause();
                    resumeAfterLoss = true;
                }
                break;
        }
    }

    public boolean isResumeAfterLoss() {
        NTLog.warn("MusicService", "mResumeAfterLos = " + resumeAfterLoss);
        return resumeAfterLoss;
    }

    public void setResumeAfterLoss(boolean resumeAfterLoss) {
        NTLog.warn("MusicService", "setResumeAfterLos = " + this.resumeAfterLoss);
        this.resumeAfterLoss = resumeAfterLoss;
    }

    /**
     * Clients that receive this binder call getService to reach this service instance and call its
     * public methods directly.
     */
    public class MusicBinder extends Binder {
        public MusicBinder() {
        }

        public MusicService getService() {
            return MusicService.this;
        }
    }
}
