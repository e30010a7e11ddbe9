/*
 * Pauses, resumes or stops a SpeechPlayer in reaction to audio focus changes and to the broadcast
 * sent when audio output becomes noisy, such as headphones being unplugged. start requests
 * music-stream focus and registers the noisy receiver, stop gives both up, and release clears the
 * player before stopping. The pausedByFocus flag links a transient focus loss to the next gain, so
 * only speech paused by a focus change is resumed.
 */
package com.cydanex.commonreader.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class SpeechInterruptManager {
    private Context context;
    private SpeechPlayer player;
    /**
     * Receiver and filter are built once in the constructor and reused across start and stop
     * cycles.
     */
    private NoisyAudioStreamReceiver receiver = null;
    private IntentFilter noisyFilter = null;
    private AudioManager audioManager;

    /**
     * True only between a transient loss that paused playing speech and the next gain or permanent
     * loss.
     */
    private boolean pausedByFocus = false;

    public SpeechInterruptManager(Context context, SpeechPlayer player) {
        this.context = context;
        this.player = player;

        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        receiver = new NoisyAudioStreamReceiver();
        noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    }

    /**
     * The same focusChangeListener instance is passed to abandonAudioFocus in stop, which is what
     * lets that call release this request.
     */
    public void start() {
        audioManager
                .requestAudioFocus(focusChangeListener,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);

        // Any exception from registering is swallowed, so start does not throw from here.
        try{
            context.registerReceiver(receiver, noisyFilter);
        }catch(Exception e){}
    }

    public void stop(){
        audioManager.abandonAudioFocus(focusChangeListener);
        // Unregistering a receiver that is not registered throws IllegalArgumentException;
        // swallowing it lets stop run without a prior start or twice.
        try{
            context.unregisterReceiver(receiver);
        }catch(Exception e){}
    }

    public void release() {
        // Player is cleared first so focus callbacks arriving during or after release return
        // early; stop runs before context is cleared because it unregisters through context.
        player = null;
        stop();
        context = null;
        receiver = null;
        noisyFilter = null;
    }

    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            if (player == null) {
                return;
            }

            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Resumes only speech this manager paused, so a gain never starts speech the
                    // user had stopped.
                    if (pausedByFocus) {
                        pausedByFocus = false;
                        player.resume();
                    }
                    break;

                // A permanent loss stops rather than pauses and clears pausedByFocus, so a
                // later gain does not restart speech.
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (player.isPlaying() || pausedByFocus) {
                        player.stop();
                    }
                    pausedByFocus = false;
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Speech that was not playing is left alone and the flag stays unchanged.
                    if (player.isPlaying()) {
                        player.pause();
                        pausedByFocus = true;
                    }
                    break;
            }
        }
    };

    /**
     * 当播放时输出设备变换事件发生时执行所需事务　ACTION_AUDIO_BECOMING_NOISY
     */
    class NoisyAudioStreamReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 音频输出改变,如:拔出耳机,蓝牙断开
            if (intent.getAction().equals(
                    AudioManager.ACTION_AUDIO_BECOMING_NOISY) && player != null) {
                // Output changes stop speech outright rather than pausing it.
                if (player.isPlaying()) {
                    player.stop();
                }
            }
        }
    }

    interface SpeechPlayer {
        boolean isPlaying();

        void stop();

        void pause();

        void resume();
    }
}
