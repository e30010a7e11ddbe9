/*
 * A video view that plays muted and can size itself to a fixed width-to-height ratio. Mute is
 * switched on when the surface is created or changed and when the player is prepared. It is
 * switched off when the surface is destroyed or an error occurs. Playback starts as soon as the
 * player is prepared, with looping taken from loopPlay2.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import com.netease.pris.R;
import com.netease.util.NumberUtils;

public class AdVideoView extends VideoPlayView implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {
	private String videoUrl;

	private Context context;

	// 视频宽高比，-1表示不设置
	private float aspectRatio = -1;

	private boolean loopPlay2 = true;

	public AdVideoView(Context context) {
		this(context, null);
	}

	public AdVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (null != attrs) {
			TypedArray typed = context.obtainStyledAttributes(attrs,
					R.styleable.SubscribeStyle, 0, 0);
			// The ratio is read from the SubscribeStyle attributes and stays -1, meaning no ratio,
			// when the attribute is absent.
			aspectRatio = typed.getFloat(7, -1);
			typed.recycle();
		}
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		setOnCompletionListener(this);
		setOnErrorListener(this);
		setOnPreparedListener(this);
		SurfaceHolder holder = getHolder();
		if (null != holder)
			holder.addCallback(this);
	}

	public void setWhRate(float rate) {
		aspectRatio = rate;
		requestLayout();
	}

	@Override
	public void setIsLoopPlay(boolean loopPlay) {
		this.loopPlay2 = loopPlay;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
		setVideoUri(Uri.parse(videoUrl));
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// On completion, playback is stopped only if the view is no longer visible.
		if (getVisibility() != View.VISIBLE) {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		setVolumeMute(false);
		return false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		setVolumeMute(true);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		setVolumeMute(true);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		setVolumeMute(false);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		setVolumeMute(true);
		mp.start();
		mp.setLooping(loopPlay2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// After the superclass has measured, a set ratio and a positive videoHeight replace the
		// height with viewWidth / aspectRatio. For example, a width of 720 with a ratio of 1.6
		// gives a height of 450.
		if (!NumberUtils.isEqual(aspectRatio, -1.0)
				&& NumberUtils.isPositive(videoHeight)) {
			setMeasuredDimension(viewWidth, (int) (viewWidth / aspectRatio));
		}
	}
}
