/*
 * Plays one video through a MediaPlayer onto this TextureView's surface. The constructor builds
 * the player and wires its callbacks, and each time the texture becomes available a new Surface
 * wraps it and is handed to the player. setVideoPath resets the player and prepares it
 * asynchronously. onPrepared then sets the prepared flag, forwards the event to the listener, and
 * starts playback if enableAutoStart was called. Start, stop and resume act only while prepared,
 * swallow player exceptions and report to playerStateCallback; destroy releases the player,
 * surface and texture and then reports onDestroy.
 */
package com.netease.yq.common.adsdk.view.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.MediaPlayer
import android.util.AttributeSet
import android.util.Log
import android.view.Surface
import android.view.TextureView
import com.netease.yq.common.adsdk.tools.log.AdLog

/**
 * The player is created in init, so every setter and playback call below finds a player until
 * destroy nulls it.
 */
class TextureVideoView(context: Context, attrs : AttributeSet?) : TextureView(context,attrs)
{
    /**
     * onStart, onStop and onResume fire only after the matching call ran while prepared. onDestroy
     * fires on every destroy call.
     */
    public interface IPlayerStateCallback
    {
        fun onStart();
        fun onStop();
        fun onResume();
        fun onDestroy();
    }

    companion object
    {
        private const val TAG = "TextureVideoView"
    }

    private var mediaPlayer: MediaPlayer? = null;
    private var onPreparedListener: MediaPlayer.OnPreparedListener? = null;
    public var onCompletionListener: MediaPlayer.OnCompletionListener? = null;
    private var  onInfoListener: MediaPlayer.OnInfoListener? = null
    private var onVideoSizeChangedListener: MediaPlayer.OnVideoSizeChangedListener? = null
    public var onErrorListener: MediaPlayer.OnErrorListener? = null;
    /**
     * True from onPrepared until the next setVideoPath or reset. It gates position, duration,
     * start, stop, resume and isPlaying.
     */
    private var prepared = false;

    /**
     * Nothing clears this once enableAutoStart sets it, so every later source also starts as soon
     * as it is prepared.
     */
    private var autoStart = false;

    /**
     * Kept so destroy can release it, because onSurfaceTextureDestroyed leaves the texture to this
     * class.
     */
    private var surfaceTexture :SurfaceTexture? = null
    private var surface : Surface? =null
    private fun initPlayer() {
        mediaPlayer = MediaPlayer()
        val player = mediaPlayer!!
        player.setAudioStreamType(AudioManager.STREAM_MUSIC)
        player.setScreenOnWhilePlaying(true)
        player.isLooping = false
        // The flag is set before the outer listener runs, so that listener can already call
        // startPlayback successfully.
        player.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer?) {
                prepared = true;
                onPreparedListener?.onPrepared(mp);
                AdLog.debug(TAG, "onPrepared autoStart:" + autoStart);
                if(autoStart == true)
                {
                    startPlayback();
                }
            }
        })
        player.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer?) {
                onCompletionListener?.onCompletion(mp);
            }
        })
        player.setOnBufferingUpdateListener(object : MediaPlayer.OnBufferingUpdateListener {
            override fun onBufferingUpdate(mp: MediaPlayer?, percent: Int) {
            }
        })
        // With no listener, returning true marks the info event as handled.
        player.setOnInfoListener(object : MediaPlayer.OnInfoListener {
            override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                Log.d(TAG,"onInfo what:"+what+" extra:"+extra);
                if(onInfoListener != null)
                {
                    return onInfoListener!!.onInfo(mp, what, extra)
                }
                return true;
            }
        });
        player.setOnVideoSizeChangedListener(object: MediaPlayer.OnVideoSizeChangedListener{
            override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {
                onVideoSizeChangedListener?.onVideoSizeChanged(mp, width, height);
            }
        });
        // With no listener, returning true marks the error as handled, so MediaPlayer does not go
        // on to call the completion listener for it.
        player.setOnErrorListener(object:MediaPlayer.OnErrorListener{
            override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                if(onErrorListener != null)
                {
                    return onErrorListener!!.onError(mp, what, extra);
                }
                return true;
            }
        });

        this.setSurfaceTextureListener(object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
                this@TextureVideoView.surfaceTexture = surfaceTexture;
                mediaPlayer?.apply {
                    // Any Surface from an earlier texture is released before the new one replaces
                    // it, so recreated textures do not pile up Surfaces.
                    surface?.release()
                    surface = Surface(surfaceTexture)
                    this@apply.setSurface(surface)
                }
            }

            override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
                // Passes the view's new width and height, not the video's, to the same listener
                // that receives video size changes.
                onVideoSizeChangedListener?.onVideoSizeChanged(mediaPlayer, width, height);
            }

            override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
                // Returning false keeps the SurfaceTexture alive after the view drops it; destroy
                // releases it later.
                return false;
            }

            override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
            }
        });
    }

    init
    {
        initPlayer();
    }

    /**
     * Returns 0 when not prepared, when the player is null after destroy, or when the player
     * throws.
     */
    fun getCurrentPosition():Int
    {
        var result = 0;
        if(prepared == true)
        {
            try
            {
                if(mediaPlayer != null)
                    result = mediaPlayer!!.currentPosition;
            }
            catch(exception : Exception)
            {

            }
        }
        return result;
    }

    /**
     * Follows the same rules as getCurrentPosition: 0 unless prepared, with a live player that
     * does not throw.
     */
    fun getDuration():Int
    {
        var result = 0;
        if(prepared == true)
        {
            try
            {
                if(mediaPlayer != null)
                    result = mediaPlayer!!.duration;
            }
            catch(exception : Exception)
            {

            }
        }
        return result;
    }

    /**
     * Returns null after destroy.
     */
    public fun getMediaPlayer() : MediaPlayer?
    {
        return mediaPlayer;
    }

    /**
     * Each release sits in its own try, so a throwing player release still lets the surface and
     * texture be released. onDestroy is sent regardless.
     */
    public fun destroy()
    {
        AdLog.debug(TAG, "destroy");
        try
        {
            mediaPlayer?.release();
            mediaPlayer = null;
        }
        catch(exception : Exception)
        {
        }

        try
        {
            surface?.release();
            surface = null;
            surfaceTexture?.release();
            surfaceTexture = null;
        }
        catch(exception : Exception)
        {
        }

        notifyDestroy();
    }

    public fun resumePlayback()
    {
        if(prepared == true)
        {
            try
            {
                mediaPlayer?.start()
            }
            catch(exception : Exception)
            {

            }
            // Sent whenever prepared is true, even if start threw.
            notifyResume();
        }
    }

    /**
     * Sets both channels to 0 or to full volume. It does not check prepared, and it does nothing
     * after destroy.
     */
    public fun setInitMute(mute : Boolean)
    {
        if(mute == true)
        {
            mediaPlayer?.setVolume(0f,0f);
        }
        else
        {
            mediaPlayer?.setVolume(1f,1f);
        }
    }

    public fun setVideoPath(videoPath : String?)
    {
        try
        {
            AdLog.debug(TAG, "setVideoPath prepared:" + prepared+" url:" + videoPath);
            // A prepared player is stopped, and any player reset, before setDataSource takes a new
            // source. Exceptions here are swallowed without notifying any listener.
            if(prepared == true)
            {
                mediaPlayer?.stop();
            }
            mediaPlayer?.reset();
            // Cleared before prepareAsync, so position, duration and playback calls fall back to
            // their defaults until onPrepared fires for the new source.
            prepared = false;

            mediaPlayer?.setDataSource(videoPath)
            // Returns at once; readiness arrives through the onPrepared callback set in
            // initPlayer.
            mediaPlayer?.prepareAsync();
        }
        catch(exception : Exception)
        {

        }
    }

    public fun startPlayback()
    {
        if(prepared == true)
        {
            try
            {
                mediaPlayer?.start()
            }
            catch(exception : Exception)
            {

            }
            // Sent whenever prepared is true, even if start threw.
            notifyStart();
        }
    }

    /**
     * Calls stop and sends onStop only while prepared; otherwise neither happens.
     */
    public fun stopPlayback()
    {
        if(prepared == true)
        {
            try
            {
                mediaPlayer?.stop();
            }
            catch(exception : Exception)
            {

            }

            notifyStop();
        }
    }

    public fun isPrepared() : Boolean
    {
        return prepared;
    }

    public fun isPlaying() : Boolean
    {
        // False while unprepared or after destroy, without touching the player's state.
        return prepared && mediaPlayer?.isPlaying == true
    }

    /** Returns the player to its idle state, so the next setVideoPath loads from the start. */
    public fun reset()
    {
        // Cleared first, so gated calls stop acting even if reset throws.
        prepared = false
        try
        {
            mediaPlayer?.reset()
        }
        catch(exception : Exception)
        {
        }
    }

    /**
     * For the current source this takes effect only if it is called before onPrepared fires.
     */
    public fun enableAutoStart()
    {
        autoStart = true;
    }

    var playerStateCallback:IPlayerStateCallback? = null

    /**
     * Each notify method forwards to playerStateCallback and does nothing when it is null.
     */
    fun notifyDestroy()
    {
        if(playerStateCallback != null)
        {
            playerStateCallback?.onDestroy();
        }
    }

    fun notifyResume()
    {
        if(playerStateCallback != null)
        {
            playerStateCallback?.onResume();
        }
    }

    fun notifyStart()
    {
        if(playerStateCallback != null)
        {
            playerStateCallback?.onStart();
        }
    }

    fun notifyStop()
    {
        if(playerStateCallback != null)
        {
            playerStateCallback?.onStop();
        }
    }

    //设置尺寸改变监听
    public fun setOnVideoSizeChangedListener(listener : MediaPlayer.OnVideoSizeChangedListener){
        // Only one listener is held, and each call replaces it; it receives both video size
        // changes and view size changes.
        this.onVideoSizeChangedListener = listener
    }
}
