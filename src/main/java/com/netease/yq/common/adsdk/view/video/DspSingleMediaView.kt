/*
 * Plays one video ad in a TextureVideoView inside a FrameLayout, showing a cover image whenever
 * the video is not running and center-cropping the frame with a transform matrix. Player callbacks
 * write the `state` field, which decides whether setVideoPath reloads, resumes or ignores a
 * request and whether resumePlayback acts. When the player starts or resumes, a main-looper
 * handler begins polling every 100 ms. Each poll updates the bottom progress bar and feeds
 * reportProgress, which sends the 25, 50 and 75 percent events to AdInfo once per loaded path. The
 * polling stops on onStop or resetPlayback.
 */
package com.netease.yq.common.adsdk.view.video

import android.content.Context
import android.graphics.Matrix
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import com.netease.yq.common.adsdk.R
import com.netease.yq.common.adsdk.ad.AdInfo
import com.netease.yq.common.adsdk.tools.log.AdLog

import java.lang.ref.WeakReference
import java.util.Arrays

class DspSingleMediaView(context: Context) : FrameLayout(context) {

    var dspVideoCover: ImageView? = null
    var bottomProgress: ProgressBar? = null
    var thirdAdVideoCallback: ThirdAdVideoCallback? = null
    var adInfo: AdInfo? = null
    private var videoView: TextureVideoView? = null
    private var videoPath: String? = null
    /**
     * Holds one of the STATE_* constants from the companion object; the player callbacks and the
     * playback methods are what change it.
     */
    private var state = 0
    /**
     * Read from the parent on the first crop attempt that finds them zero. Once both are nonzero
     * they are kept, so a later parent resize does not change the crop.
     */
    private var parentWidth = 0
    private var parentHeight = 0
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Each flag lets its milestone fire at most once; setVideoPath clears all three before loading
     * a new source.
     */
    private var quartileReported = false
    private var midpointReported = false
    private var thirdQuartileReported = false
    private var progressHandler: ProgressHandler =
        ProgressHandler(this)
    private var needCheckCrop = true

    init {
        initViews()
    }

    /**
     * Holds the view only through a WeakReference, so queued delayed messages do not keep a
     * discarded view reachable.
     */
    private class ProgressHandler(dspMediaView: DspSingleMediaView) :
        Handler(Looper.getMainLooper()) {

        private val dspMediaViewRef: WeakReference<DspSingleMediaView> = WeakReference(dspMediaView)

        /**
         * Message 1 is the polling tick. For example, position 15000 ms of 60000 ms gives
         * 15000*100/60000 = 25. If anything throws before the resend, the loop stops, because no
         * further message is queued.
         */
        override fun handleMessage(msg: Message) {
            val dspMediaView = dspMediaViewRef.get() ?: return

            try {
                if (msg.what == 1) {
                    val duration = dspMediaView.duration
                    dspMediaView.bottomProgress?.progress =
                        if (duration > 0) {
                            dspMediaView.currentPosition * 100 / duration
                        } else {
                            0
                        }
                    // The second argument is the duration in milliseconds, not the elapsed time.
                    dspMediaView.reportProgress(dspMediaView.bottomProgress?.progress ?: 0, duration)
                    sendEmptyMessageDelayed(1, 100)
                }
            } catch (ignored: Exception) {
            }
        }
    }


    private fun initViews() {
        LayoutInflater.from(context)
            .inflate(R.layout.yq_ad_dsp_media_view, this)
        videoView = findViewById(R.id.dsp_video_view)
        dspVideoCover = findViewById(R.id.dsp_video_cover)
        bottomProgress = findViewById(R.id.bottom_progress)

        videoView?.setInitMute(true)
        // Each size change stores the new dimensions and retries the crop, which skips itself
        // until both the video and parent sizes are known.
        videoView?.setOnVideoSizeChangedListener(object : MediaPlayer.OnVideoSizeChangedListener{
            override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {
                videoWidth = width
                videoHeight = height
                applyVideoCrop()
            }
        })

        videoView?.playerStateCallback = (object: TextureVideoView.IPlayerStateCallback {
            override fun onResume() {
                state = STATE_RUNNING
                dspVideoCover?.visibility = View.GONE
                adInfo?.reportVideoStart(playedSeconds)
                // The hasMessages check keeps a second start or resume from launching a second
                // polling loop that would run in parallel.
                if (!progressHandler.hasMessages(1)) {
                    progressHandler.sendEmptyMessage(1)
                }
            }

            override fun onStart() {
                state = STATE_RUNNING
                dspVideoCover?.visibility = View.GONE
                adInfo?.reportVideoStart(playedSeconds)
                if (!progressHandler.hasMessages(1)) {
                    progressHandler.sendEmptyMessage(1)
                }
            }

            override fun onStop() {
                state = STATE_FINISH
                dspVideoCover?.visibility = View.VISIBLE
                if (progressHandler.hasMessages(1)) {
                    progressHandler.removeMessages(1)
                }
            }

            override fun onDestroy() {
                state = STATE_IDLE
            }
        })

        videoView?.onCompletionListener = (object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer) {
                state = STATE_FINISH
                AdLog.debug("DspMediaView", "onComplete state:$state")
                // Reads whole seconds at completion, so a video shorter than one second reports
                // neither end nor complete here.
                if (playedSeconds > 0) {
                    adInfo?.reportVideoEnd(playedSeconds)
                    adInfo?.reportVideoComplete(playedSeconds)
                }
            }
        })

        videoView?.onErrorListener = (object : MediaPlayer.OnErrorListener {
            override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                AdLog.debug("DspMediaView", "onError what:$what extra:$extra")
                state = STATE_ERROR
                dspVideoCover?.visibility = View.VISIBLE
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true
            }
        })
    }

    /**
     * The TextureView stretches frames to its own bounds by default. Scaling only the longer axis
     * restores the aspect ratio and overflows the view equally on both sides.
     */
    fun applyVideoCrop() {
        if (!needCheckCrop) return
        try {
            val parent = parent
            if (parent == null) {
                return
            }
            if (parentWidth == 0 || parentHeight == 0) {
                parentWidth = (parent as ViewGroup).getWidth()
                parentHeight = (parent as ViewGroup).getHeight()
            }
            if (parentWidth == 0 || parentHeight == 0 || videoWidth == 0 || videoHeight == 0) {
                return
            }
            // Center-crop the video inside the parent bounds
            val matrix = Matrix()
            // Compares aspect ratios by cross-multiplying, so no division is needed. For a
            // 1920x1080 video in a 1080x1080 parent, realWidth is 1920, scaleX is about 1.778, and
            // the x shift is (1080-1920)*0.5+0.5 = -419.5, which truncates to -419.
            if (videoWidth * parentHeight > parentWidth * videoHeight) {
                val realWidth = (parentHeight.toFloat() / videoHeight * videoWidth)
                val scaleX = realWidth / parentWidth
                matrix.setScale(scaleX, 1f)
                matrix.postTranslate(((parentWidth - realWidth) * 0.5f + 0.5f).toInt().toFloat(), 0f)
            } else {
                val realHeight = (parentWidth.toFloat() / videoWidth * videoHeight)
                val scaleY = realHeight / parentHeight
                matrix.setScale(1f, scaleY)
                matrix.postTranslate(0f, ((parentHeight - realHeight) * 0.5f + 0.5f).toInt().toFloat())
            }

            val newValues = FloatArray(9)
            matrix.getValues(newValues)
            val currentValues = FloatArray(9)
            val currentMatrix = Matrix()
            videoView?.getTransform(currentMatrix)
            currentMatrix.getValues(currentValues)
            // Applies the matrix only when it differs from the current transform, so repeated size
            // callbacks with the same values do nothing.
            if (!Arrays.equals(newValues, currentValues)) {
                videoView?.setTransform(matrix)
            }
        } catch (e: Exception) {
            AdLog.verbose("checkCrop exception:$e")
        }
    }


    /**
     * Stops playback and marks FINISH, which makes later resumePlayback calls do nothing until
     * setVideoPath loads the source again. It then reports end and complete using the position
     * read after the stop.
     */
    fun pausePlayback() {
        state = STATE_FINISH
        videoView?.stopPlayback()
        AdLog.debug("DspMediaView", "pause pos:$adapterPosition state:$state")
        adInfo?.reportVideoEnd(playedSeconds)
        adInfo?.reportVideoComplete(playedSeconds)
    }

    fun resetPlayback() {
        state = STATE_IDLE
        videoView?.stopPlayback()
        videoView?.reset()
        // Passing null removes every pending message and callback, which ends the polling loop.
        progressHandler.removeCallbacksAndMessages(null)
        AdLog.debug("DspMediaView", "pause pos:$adapterPosition state:$state")
    }

    fun resumePlayback() {
        // Resumes only from RUNNING or PAUSED; idle, finished and errored players need
        // setVideoPath instead.
        if (state != STATE_IDLE && state != STATE_FINISH && state != STATE_ERROR) {
            videoView?.resumePlayback()
        }
        AdLog.verbose("resume pos:$adapterPosition state:$state")
    }

    fun releaseVideo() {
        videoView?.destroy()
    }

    fun isVideoPlaying() = videoView?.isPlaying() ?: false

    fun setVideoPath(path: String, adInfo: AdInfo?) {
        this.adInfo = adInfo
        AdLog.debug("DspMediaView", "setVideoPath pos:$adapterPosition state:$state")
        // With the same path, a running video is left alone and a paused one is resumed. Any other
        // state, or a new path, resets the milestone flags and reloads the source.
        if (videoPath == path) {
            if (state == STATE_RUNNING) {
                AdLog.debug("DspMediaView", "setVideoPath pos:$adapterPosition, same url playing")
                return
            } else if (state == STATE_PAUSED) {
                AdLog.debug("DspMediaView", "setVideoPath pos:$adapterPosition, same url paused")
                resumePlayback()
                return
            }
        }
        quartileReported = false
        midpointReported = false
        thirdQuartileReported = false
        videoView?.setVideoPath(path)
        videoPath = path
    }

    fun setCheckCrop(needCheckCrop: Boolean) {
        this.needCheckCrop = needCheckCrop
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        dspVideoCover?.visibility = View.VISIBLE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // On reattach, resumes only if the player still reports that it is playing.
        if (isVideoPlaying()) {
            resumePlayback()
        }
    }

    private val currentPosition get() = videoView?.getCurrentPosition()?:0

    private val duration get() = videoView?.getDuration()?:0

    /**
     * Always -1; it only appears in log messages.
     */
    private val adapterPosition: Int get() = -1

    /**
     * Truncates to whole seconds, so 2999 ms gives 2.
     */
    private val playedSeconds: Int get() = (videoView?.getCurrentPosition() ?: 0) / 1000


    fun reportQuartileEvent(playDuration: Int) {
        adInfo?.reportVideoQuartile(playDuration)
    }

    fun reportMidpointEvent(playDuration: Int) {
        adInfo?.reportVideoMidpoint(playDuration)
    }

    /**
     * The else-if chain sends at most one milestone per tick. A jump from 0 to 80 percent sends
     * the 25 percent event on this tick, 50 on the next 100 ms tick and 75 on the one after. Both
     * quartile events go through reportVideoQuartile.
     */
    fun reportProgress(progress: Int, playDuration: Int) {
        if (progress >= 25 && !quartileReported) {
            quartileReported = true
            reportQuartileEvent(playDuration)
        } else if (progress >= 50 && !midpointReported) {
            midpointReported = true
            reportMidpointEvent(playDuration)
        } else if (progress >= 75 && !thirdQuartileReported) {
            thirdQuartileReported = true
            reportQuartileEvent(playDuration)
        }
    }

    companion object {
        private const val STATE_IDLE = 0
        private const val STATE_RUNNING = 1
        private const val STATE_PAUSED = 2
        private const val STATE_FINISH = 3
        private const val STATE_ERROR = 4
    }
}
