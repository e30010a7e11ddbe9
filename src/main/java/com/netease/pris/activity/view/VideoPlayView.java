/*
 * Surface view that plays one video from a file path or a Uri, through a MediaPlayer it creates
 * and owns. Setting a source, or the surface being created, rebuilds the player in openVideo,
 * which prepares asynchronously, and destroying the surface releases the player. Once the player
 * reports a video size, that size is scaled to the measured view width, and onMeasure then uses
 * the scaled height, so the view's height follows the video. The caller's prepared, completion and
 * error listeners are called from internal wrapper listeners.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class VideoPlayView extends SurfaceView {
	
	private static final String TAG = VideoPlayView.class.getSimpleName();
	private MediaPlayer mediaPlayer;
	private Uri videoUri;
	private String videoPath;
	private AudioManager audioManager;

	private SurfaceHolder surfaceHolder;

	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnErrorListener onErrorListener;

	protected int videoWidth;
	protected int videoHeight;
	protected int surfaceWidth;
	protected int surfaceHeight;
	/**
	 * Applied on every openVideo, and to an existing player at once by setIsLoopPlay; true by
	 * default.
	 */
	protected boolean loopPlay = true;
	/**
	 * Chooses which of videoPath or videoUri openVideo reads; whichever setter was called last
	 * wins.
	 */
	private boolean usingPath = false;

	private Context context;

	protected int viewWidth;
	protected int viewHeight;

	public VideoPlayView(Context context) {
		this(context, null);

	}

	public VideoPlayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public VideoPlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);

	}

	private void initView(Context context) {
		videoWidth = 0;
		videoHeight = 0;
		this.context = context;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		surfaceHolder = getHolder();
		getHolder().addCallback(surfaceCallback);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	/**
	 * Set video path.
	 * 
	 * @param videoPath
	 *            The video path to set.
	 */
	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
		usingPath = true;
		openVideo();
		requestLayout();
		invalidate();
	}

	/**
	 * Set video uri.
	 * 
	 * @param videoUri
	 *            The video uri to set.
	 */
	public void setVideoUri(Uri videoUri) {
		this.videoUri = videoUri;
		usingPath = false;
		openVideo();
		requestLayout();
		invalidate();
	}

	/**
	 * Mute or unmute the music stream.
	 * 
	 * @param isMute
	 *            true to mute.
	 */
	public void setVolumeMute(boolean isMute) {
		try {
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMute);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set loop play state. Default is true.
	 * 
	 * @param loopPlay
	 *            The loopPlay to set.
	 */
	public void setIsLoopPlay(boolean loopPlay) {
		this.loopPlay = loopPlay;
		if (mediaPlayer != null)
			mediaPlayer.setLooping(loopPlay);
	}

	/**
	 * Returns -1 while no player exists, for example before a source is set, after stop, or after
	 * the surface is destroyed.
	 */
	public int getDuration() {
		if (mediaPlayer != null)
			return mediaPlayer.getDuration();
		return -1;
	}

	private void openVideo() {
		// Without a surface nothing is opened yet; surfaceCreated calls openVideo again once the
		// holder exists, so a source set early still plays.
		if (null == surfaceHolder)
			return;

		// Any previous player is reset and released first, so the view holds at most one player.
		releasePlayer();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnErrorListener(errorListener);
			mediaPlayer.setLooping(loopPlay);
			if (usingPath) {
				if (!TextUtils.isEmpty(videoPath)) {
					mediaPlayer.setDataSource(videoPath);
				}
			} else {
				if (videoUri != null) {
					mediaPlayer.setDataSource(context, videoUri);
				}
			}
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			// Preparation finishes in preparedListener, which reads the video size and then
			// notifies the caller.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// On a setup exception the half-built player is dropped, and the caller's error
			// listener receives a null player with MEDIA_ERROR_UNKNOWN.
			releasePlayer();
			if (null != onErrorListener) {
				onErrorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	/**
	 * Unlike releasePlayer, this stops playback before releasing, and it also unmutes the music
	 * stream in case setVolumeMute(true) was used.
	 */
	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		this.setVolumeMute(false);
	}

	/**
	 * Release media player object
	 */
	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Scales the video to the view width while keeping its aspect ratio, then caps the height at
	 * the view height. Example: a 1080x1920 view and a 540x360 video give rate 2, so the size
	 * becomes 1080x720. Afterwards the fields hold the scaled size, not the source size, and
	 * onMeasure picks up the new height after requestLayout.
	 */
	private void updateVideoSize() {
		float rate = (float) viewWidth / (float) videoWidth;
		videoWidth = (int) (videoWidth * rate);
		videoHeight = (int) (rate * videoHeight);
		if (videoHeight > viewHeight) {
			videoHeight = viewHeight;
		}
		getHolder().setFixedSize(videoWidth, videoHeight);
		requestLayout();
	}

	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			surfaceWidth = width;
			surfaceHeight = height;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			surfaceHolder = holder;
			openVideo();
		}

		// The player cannot outlive its surface, so it is released here; a new surface reopens the
		// same source from the start.
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			surfaceHolder = null;
			VideoPlayView.this.setVolumeMute(false);
			releasePlayer();
		}
	};

	MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			if (0 != videoWidth && 0 != videoHeight) {
				updateVideoSize();
			}
			if (null != onPreparedListener) {
				onPreparedListener.onPrepared(mp);
			}
			updateVideoSize();
		}
	};

	MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			updateVideoSize();
		}
	};

	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (null != onCompletionListener) {
				onCompletionListener.onCompletion(mp);
			}
		}
	};

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (null != onErrorListener) {
				onErrorListener.onError(mp, what, extra);
			}
			// Returning false tells MediaPlayer the error was not handled, so MediaPlayer then
			// calls the completion listener.
			return false;
		}
	};

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnCompletionListener(
			MediaPlayer.OnCompletionListener completionListener) {
		this.onCompletionListener = completionListener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
		this.onErrorListener = errorListener;
	}

	/**
	 * Width always follows the parent's spec; height follows the spec until a video size is known,
	 * and after that equals the scaled video height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		int measuredHeight = viewHeight;
		if (videoHeight > 0) {
			measuredHeight = videoHeight;
		}
		setMeasuredDimension(viewWidth, measuredHeight);
	}
	
}
