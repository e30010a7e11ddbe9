package com.netease.pris.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.netease.common.util.TimeFormatter;
import com.netease.framework.BaseActivity;
import com.netease.framework.ResourceHelper;
import com.netease.pris.R;
import com.netease.pris.activity.view.AnimatedHintView;
import com.netease.pris.activity.view.BookFollowAuthorView;
import com.netease.pris.activity.view.BookImageView;
import com.netease.pris.activity.view.BookPageView;
import com.netease.pris.activity.view.BookTocView;
import com.netease.pris.activity.view.ReadRelativeLayout;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.BookOpenHandler;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.msgcenter.MsgCenter;
import com.netease.pris.offline.OfflineCallback;
import com.netease.pris.stat.EventLogger;
import com.netease.pris.stat.StatHelper;
import com.netease.pris.util.DisplayUtil;
import com.netease.setting.AppSettings;
import java.util.LinkedList;

public class ReadBookActivity extends BaseActivity implements
		View.OnClickListener, BookFollowAuthorView.AuthorFollowListener,
		ReadRelativeLayout.ReadLayoutListener, MsgCenter.MsgCenterListener {

	private Subscribe subscribe;

	private ReadRelativeLayout readLayout;

	private BookPageView mPageView;

	private BookImageView mImageBookView;

	private BookTocView mTocView;

	private View mReadBottom;

	private View mAnchor;

	private View mBottomMenu;

	private View mAudioFooter;

	private View mAdCloseView;

	private View mGuideAnchor;

	private View mBatteryPercent;

	private TextView mBatteryPercentLabel;

	private AlphaAnimation fadeInAnimation;

	private View mAdView;

	private TextView mThemeBlackView;

	private ImageView mBatteryPercentLevel;

	private View mSharePanel;

	private View mReadModePanel;

	private TextView mReadModeText;

	private ImageView mReaderModeButton;

	private SeekBar mBrightness;

	private Button mSetupBt;

	private View mNightContainer;

	private TextView mFontSizeLabel;

	private TextView mFontSizeValue;

	private TextView mProgressLabel;

	private TextView mProgressValue;

	private TextView mPageTurnWay;

	private BroadcastReceiver batteryPercentReceiver;

	private IntentFilter batteryPercentFilter;

	private GridView mCatalog;

	private ReadMenuAdapter mMenuAdapter;

	LinkedList<Integer> history;

	AnimatedHintView hintView;

	private boolean setupPanelShown = false;

	private boolean brightnessAuto = true;

	private int baseHeight = 0;

	private int contentWidth = 0;

	private int[] mIcons = { R.drawable.book_setup_ic_catalog,
			R.drawable.book_setup_ic_setup, R.drawable.book_setup_ic_night,
			R.drawable.book_setup_ic_more };

	private int[] mLabels = {};

	boolean isPendingUpdate = false;

	boolean isPendingRefresh = false;

	private Handler uiHandler = new Handler();

	OfflineCallback offlineCallback = new OfflineCallback() {
		@Override
		public int onEvent(int what, Object data) {
			switch (what) {
			case 2:
				onSubscribeResult(data);
				break;
			case 7:
				onUnsubscribeResult(data);
				break;
			default:
				break;
			}
			return 0;
		}
	};

	class ReadTimer extends CountDownTimer {

		public ReadTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			pauseSpeech();
			resetSleepTimer();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (countdownText != null) {
				countdownText.setText(TimeFormatter.formatTime(millisUntilFinished)
						+ "");
			}
		}

	}

	public static class BookFileOpener implements BookOpenHandler {

		@Override
		public void openBookInViewer(Context context, MimeType bookFileMimeType, MimeType viewerMimeType,
				String title, Intent intent) {
			Subscribe subscribe = intent.getParcelableExtra("extra_subscribe");
			String bookfile = subscribe.getBookPath();
			Intent i = new Intent();
			i.setAction("android.intent.action.VIEW");
			i.setDataAndType(Uri.parse("file://" + bookfile), "text/html");
			context.startActivity(i);
		}

		@Override
		public int canHandle(Context context, MimeType mime, String fileName) {
			return 0;
		}

		@Override
		public int canHandleFallback(Context context, MimeType mime, String fileName) {
			return 0;
		}
	}

	public void showTextbookGuide() {

		// The guide sits above the bottom catalog bar
		int guideCenterX = contentWidth / 4 / 2;
		int guideBottomY = baseHeight - mCatalog.getHeight();

		final Bitmap bmp = BitmapFactory
				.decodeResource(getResources(),
						R.drawable.textbook_guide);

		final RelativeLayout dropper = new RelativeLayout(this);
		dropper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				readLayout.removeView(dropper);
			}
		});
		dropper.setBackgroundColor(
				getResources().getColor(R.color.book_book_mark_guide_background));
		ImageView guide = new ImageView(this);
		guide.setId(1);
		guide.setImageBitmap(bmp);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = guideCenterX;
		params.topMargin = guideBottomY - bmp.getHeight() - DisplayUtil.dipToPx(this, 5.0F);
		dropper.addView(guide, params);

		readLayout.addView(dropper, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	public void checkShowGuide() {
		if (AppSettings.shouldShowTextbookGuide()) {
			AppSettings.setShowTextbookGuide(false);
			waitForLayoutThenShowGuide();
		}
	}

	private void waitForLayoutThenShowGuide() {
		// Show read bars to get height of bottom bar
		setBarsVisible(true);
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPageView.isBookSpeechMode()) {
					if (mAudioFooter.getHeight() > 0) {
						showTextbookGuide();
					} else {
						uiHandler.post(this);
					}
				} else {
					if (mBottomMenu.getHeight() > 0) {
						showTextbookGuide();
					} else {
						uiHandler.post(this);
					}
				}
			}
		});
	}

	public void postShowGuide() {
		if (AppSettings.shouldShowTextbookGuide()) {
			AppSettings.setShowTextbookGuide(false);
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					waitForLayoutThenShowGuide();
				}
			}, 500);
		}
	}

	private void initBatteryReceiver() {
		batteryPercentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int level = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				intent.getIntExtra("status", -1);
				intent.getIntExtra("health", -1);
				if (level >= 0 && scale > 0) {
					float percentage = level * 100 / scale / 100.0f;
					mPageView.setBatteryPercentage(percentage);
				}
			}
		};
		batteryPercentFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getX() >= mPageView.getWidth()) {
			ev.setLocation(mPageView.getWidth() - 1, ev.getY());
		}
		return super.dispatchTouchEvent(ev);
	}


	private void showSetupPanel() {
		setBarsVisibleAnimated(false);
		if (mAnchor.getVisibility() == View.GONE) {
			mAnchor.setVisibility(View.VISIBLE);
			mAnchor.startAnimation(fadeInAnimation);
		}
		if (mAdCloseView.getVisibility() == View.VISIBLE) {
			mAdCloseView.setVisibility(View.GONE);
		}
		setupPanelShown = true;
		mAdView.setVisibility(View.VISIBLE);
		updateThemeSelection(PRISActivitySetting.isNightMode((Context) this));

		resetTabHighlight();
		updateBrightnessStyle();
		mMenuAdapter.notifyDataSetChanged();
	}

	private void initThemeButtons(View v) {
		mFontSizeLabel.setBackgroundDrawable(ResourceHelper.getInstance(this)
				.getDrawable(R.drawable.book_setup_ic_old_bg));

		mFontSizeValue.setBackgroundDrawable(ResourceHelper.getInstance(this)
				.getDrawable(R.drawable.book_setup_ic_fresh_bg));

		mProgressLabel.setBackgroundDrawable(ResourceHelper.getInstance(this)
				.getDrawable(R.drawable.book_setup_ic_eyes_bg));

		mProgressValue.setBackgroundDrawable(ResourceHelper.getInstance(this)
				.getDrawable(R.drawable.book_setup_ic_soft_bg));

		mPageTurnWay.setBackgroundDrawable(ResourceHelper.getInstance(this)
				.getDrawable(R.drawable.book_setup_ic_white_bg));

		mThemeBlackView.setBackgroundDrawable(ResourceHelper.getInstance(this)
				.getDrawable(R.drawable.book_setup_ic_black_bg));

		if (!PRISActivitySetting.isNightMode((Context) this)) {
			switch (ReadSettings.getTheme(this)) {
			case 1:
				mFontSizeValue.setBackgroundDrawable(ResourceHelper.getInstance(this)
						.getDrawable(R.drawable.book_setup_ic_fresh_press));
				break;
			case 2:
				mProgressLabel.setBackgroundDrawable(ResourceHelper.getInstance(this)
						.getDrawable(R.drawable.book_setup_ic_eyes_press));
				break;
			case 3:
				mProgressValue.setBackgroundDrawable(ResourceHelper.getInstance(this)
						.getDrawable(R.drawable.book_setup_ic_soft_press));
				break;
			case 4:
				mPageTurnWay.setBackgroundDrawable(ResourceHelper.getInstance(this)
						.getDrawable(R.drawable.book_setup_ic_white_press));
				break;
			case 5:
				mThemeBlackView.setBackgroundDrawable(ResourceHelper
						.getInstance(this).getDrawable(R.drawable.book_setup_ic_black_press));
				break;
			case 0:
			default:
				mFontSizeLabel.setBackgroundDrawable(ResourceHelper.getInstance(this)
						.getDrawable(R.drawable.book_setup_ic_old_press));
				break;
			}
		}

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				final boolean nightMode = PRISActivitySetting
						.isNightMode((Context) ReadBookActivity.this);
				if (!nightMode) {
					View lastView = null;
					switch (ReadSettings.getTheme(ReadBookActivity.this)) {
					case 0:
					default:
						lastView = mFontSizeLabel;
						break;
					case 1:
						lastView = mFontSizeValue;
						break;
					case 2:
						lastView = mProgressLabel;
						break;
					case 3:
						lastView = mProgressValue;
						break;
					case 4:
						lastView = mPageTurnWay;
						break;
					case 5:
						lastView = mThemeBlackView;
						break;
					}
					if (v == lastView) {
						return;
					}

					int resOld = -1;
					if (lastView == mFontSizeLabel) {
						resOld = R.drawable.book_setup_ic_old_bg;
					} else if (lastView == mFontSizeValue) {
						resOld = R.drawable.book_setup_ic_fresh_bg;
					} else if (lastView == mProgressLabel) {
						resOld = R.drawable.book_setup_ic_eyes_bg;
					} else if (lastView == mProgressValue) {
						resOld = R.drawable.book_setup_ic_soft_bg;
					} else if (lastView == mPageTurnWay) {
						resOld = R.drawable.book_setup_ic_white_bg;
					} else if (lastView == mThemeBlackView) {
						resOld = R.drawable.book_setup_ic_black_bg;
					}
					lastView.setBackgroundDrawable(ResourceHelper.getInstance(
							ReadBookActivity.this).getDrawable(resOld));
				}

				int res = -1;
				if (v == mFontSizeLabel) {
					res = R.drawable.book_setup_ic_old_press;
				} else if (v == mFontSizeValue) {
					res = R.drawable.book_setup_ic_fresh_press;
				} else if (v == mProgressLabel) {
					res = R.drawable.book_setup_ic_eyes_press;
				} else if (v == mProgressValue) {
					res = R.drawable.book_setup_ic_soft_press;
				} else if (v == mPageTurnWay) {
					res = R.drawable.book_setup_ic_white_press;
				} else if (v == mThemeBlackView) {
					res = R.drawable.book_setup_ic_black_press;
				}
				v.setBackgroundDrawable(ResourceHelper.getInstance(
						ReadBookActivity.this).getDrawable(res));

				int index = 0;
				switch (v.getId()) {
				case R.id.fontsize_1:
					index = 0;
					break;
				case R.id.fontsize_2:
					index = 1;
					break;
				case R.id.progress_1:
					index = 2;
					break;
				case R.id.progress_2:
					index = 3;
					break;
				case R.id.layout_2:
					index = 4;
					break;
				case R.id.layout_3:
					index = 5;
					break;
				}

				StatHelper.logEvent("", new String[] {});
				final int index2 = index;
				mPageView.post(new Runnable() {
					@Override
					public void run() {
						mPageView.applyThemeIndex(index2);
						logThemeChange(false, index2);
						ReadSettings.setTheme(ReadBookActivity.this, index2);
						if (nightMode) {
							mIcons[2] = R.drawable.book_setup_ic_night;
							mLabels[2] = 2131558863;
							((BaseAdapter) ((GridView) findViewById(R.id.read_subbar_menu))
									.getAdapter()).notifyDataSetChanged();
							PRISActivitySetting.setNightMode(ReadBookActivity.this,
									false);
							PRISActivitySetting.setNightModeEnabled(ReadBookActivity.this, false);

							updateThemeSelection(false);
							resetTabHighlight();
							updateBrightnessStyle();
						}
					}
				});
			}

		};

		mFontSizeLabel.setOnClickListener(clickListener);
		mFontSizeValue.setOnClickListener(clickListener);
		mProgressLabel.setOnClickListener(clickListener);
		mProgressValue.setOnClickListener(clickListener);
		mPageTurnWay.setOnClickListener(clickListener);
		mThemeBlackView.setOnClickListener(clickListener);
	}

	private void updateThemeSelection(boolean night) {
		mFontSizeLabel.setBackgroundDrawable(ResourceHelper.getInstance(this)
				.getDrawable(R.drawable.book_setup_ic_old_bg));
		mFontSizeValue.setBackgroundDrawable(ResourceHelper.getInstance(this)
				.getDrawable(R.drawable.book_setup_ic_fresh_bg));
		mProgressLabel.setBackgroundDrawable(ResourceHelper.getInstance(this)
				.getDrawable(R.drawable.book_setup_ic_eyes_bg));
		mProgressValue.setBackgroundDrawable(ResourceHelper.getInstance(this)
				.getDrawable(R.drawable.book_setup_ic_soft_bg));
		mPageTurnWay.setBackgroundDrawable(ResourceHelper.getInstance(this)
				.getDrawable(R.drawable.book_setup_ic_white_bg));
		mThemeBlackView.setBackgroundDrawable(ResourceHelper.getInstance(this)
				.getDrawable(R.drawable.book_setup_ic_black_bg));

		if (night) {
			TextView selTextView = null;
			int res = -1;
			switch (ReadSettings.getTheme(this)) {
			case 0:
			default:
				selTextView = (TextView) mNightContainer
						.findViewById(R.id.fontsize_1);
				res = R.drawable.book_setup_ic_old_bg;
				break;
			case 1:
				selTextView = (TextView) mNightContainer
						.findViewById(R.id.fontsize_2);
				res = R.drawable.book_setup_ic_fresh_bg;
				break;
			case 2:
				selTextView = (TextView) mNightContainer
						.findViewById(R.id.progress_1);
				res = R.drawable.book_setup_ic_eyes_bg;
				break;
			case 3:
				selTextView = (TextView) mNightContainer
						.findViewById(R.id.progress_2);
				res = R.drawable.book_setup_ic_soft_bg;
				break;
			case 4:
				selTextView = (TextView) mNightContainer
						.findViewById(R.id.layout_2);
				res = R.drawable.book_setup_ic_white_bg;
				break;
			case 5:
				selTextView = (TextView) mNightContainer
						.findViewById(R.id.layout_3);
				res = R.drawable.book_setup_ic_black_bg;
				break;
			}
			selTextView.setBackgroundDrawable(ResourceHelper
					.getInstance(this).getDrawable(res));

		} else {
			TextView selTextView = null;
			int res = -1;
			switch (ReadSettings.getTheme(this)) {
			case 0:
			default:
				selTextView = (TextView) mNightContainer
						.findViewById(R.id.fontsize_1);
				res = R.drawable.book_setup_ic_old_press;
				break;
			case 1:
				selTextView = (TextView) mNightContainer
						.findViewById(R.id.fontsize_2);
				res = R.drawable.book_setup_ic_fresh_press;
				break;
			case 2:
				selTextView = (TextView) mNightContainer
						.findViewById(R.id.progress_1);
				res = R.drawable.book_setup_ic_eyes_press;
				break;
			case 3:
				selTextView = (TextView) mNightContainer
						.findViewById(R.id.progress_2);
				res = R.drawable.book_setup_ic_soft_press;
				break;
			case 4:
				selTextView = (TextView) mNightContainer
						.findViewById(R.id.layout_2);
				res = R.drawable.book_setup_ic_white_press;
				break;
			case 5:
				selTextView = (TextView) mNightContainer
						.findViewById(R.id.layout_3);
				res = R.drawable.book_setup_ic_black_press;
				break;
			}
			selTextView.setBackgroundDrawable(ResourceHelper
					.getInstance(this).getDrawable(res));
		}
	}

	private void initBrightness() {
		int b = 60;
		int brightness = ReadSettings.getBrightness(this);

		if (brightness == -1) {
			try {
				if (Settings.System.getInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
					b = 60;
				} else {
					// Maps the system brightness (25-255) onto the 0-100 progress scale
					b = Settings.System.getInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS) - 25;
					if (b < 0) {
						b = 0;
					} else {
						b = (int) (b * 100 / 230f);
					}
				}

			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (brightness != -1) {
					b = brightness;
				}

				mBrightness.setProgress(b);
				ReadSettings.setBrightness(this, b);
			}
		}

	}

	private void initBrightnessSeekBar(View v) {
		int brightness = ReadSettings.getBrightness(ReadBookActivity.this);
		mBrightness.setMax(100);
		mBrightness.setProgress(brightness);

		applyBrightness();

		mBrightness
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
						EventLogger.logEvent(4224, subscribe.getId(), subscribe.isBookOriginal() ? "1" : "0");
						int brightness = arg0.getProgress();
						final WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						// Maps the 0-100 progress onto the 25-255 window brightness range
						lp.screenBrightness = (25f + brightness / 100f * 230f) / 255f;
						getWindow().setAttributes(lp);
						ReadSettings.setBrightness(ReadBookActivity.this, brightness);

						StatHelper.logEvent("", new String[] {});
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {

						ReadSettings.setAutoBrightness(ReadBookActivity.this, false);
						brightnessAuto = ReadSettings.isAutoBrightness(ReadBookActivity.this);

						updateBrightnessStyle();
					}

					@Override
					public void onProgressChanged(SeekBar arg0, int arg1,
							boolean arg2) {
						final WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						lp.screenBrightness = (25f + arg1 / 100f * 230f) / 255f;
						getWindow().setAttributes(lp);
						ReadSettings.setBrightness(ReadBookActivity.this, arg1);
					}
				});

		View.OnClickListener navigationOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReadSettings.setAutoBrightness(ReadBookActivity.this, !brightnessAuto);
				brightnessAuto = ReadSettings
						.isAutoBrightness(ReadBookActivity.this);

				Rect bounds = mBrightness.getProgressDrawable().getBounds();

				if (brightnessAuto) {
					mSetupBt.setTextColor(ResourceHelper
							.getInstance(ReadBookActivity.this).getColor(
									R.color.book_sub_menu_txt_select_color));

					mBrightness
							.setProgressDrawable(ResourceHelper.getInstance(
									ReadBookActivity.this).getDrawable(
									R.drawable.book_setting_brightness_seek_bar_disable));
				} else {
					mSetupBt.setTextColor(ResourceHelper
							.getInstance(ReadBookActivity.this).getColor(
									R.color.book_sub_menu_txt_color));

					mBrightness
							.setProgressDrawable(ResourceHelper.getInstance(
									ReadBookActivity.this).getDrawable(
									R.drawable.book_setting_brightness_seek_bar));
				}
				mBrightness.getProgressDrawable().setBounds(bounds);

				applyBrightness();
			}
		};

		mSetupBt.setOnClickListener(navigationOnClickListener);
	}

	private void applyBrightness() {
		brightnessAuto = ReadSettings
				.isAutoBrightness(ReadBookActivity.this);

		if (brightnessAuto) {
			WindowManager.LayoutParams lp = getWindow()
					.getAttributes();
			lp.screenBrightness = -1f;
			getWindow().setAttributes(lp);
		} else {
			int brightness = ReadSettings.getBrightness(ReadBookActivity.this);
			if (brightness == -1) {
				brightness = 60;
			}

			mBrightness.setProgress(brightness);

			WindowManager.LayoutParams lp = getWindow()
					.getAttributes();
			lp.screenBrightness = (25f + brightness / 100f * 230f) / 255f;
			getWindow().setAttributes(lp);
		}

	}
}
