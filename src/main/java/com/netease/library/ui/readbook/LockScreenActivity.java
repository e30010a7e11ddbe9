/*
 * Shows a full-screen lock-screen player over the keyguard for the book being listened to, with a
 * clock, book and chapter names, a cover, play/previous/next buttons and a music-volume bar.
 * Control flows out through EventBus: creation posts a LockScreenPlayEvent of type 0, and each
 * button posts one of its own type. Coming in, LockScreenDataEvent fills the book views, and
 * LockScreenFinishEvent either closes the screen or resets the play icon. A background TimeThread
 * and the main-thread mainHandler share the clock work, one ticking and the other drawing.
 * onDestroy stops both of them and also releases the volume receiver and the bus registration.
 */
package com.netease.library.ui.readbook;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.netease.Log.NTLog;
import com.netease.activity.util.TimeUtil;
import com.netease.library.ui.base.Listener.NoDoubleClickListener;
import com.netease.library.ui.readbook.Event.LockScreenDataEvent;
import com.netease.library.ui.readbook.Event.LockScreenFinishEvent;
import com.netease.library.ui.readbook.Event.LockScreenPlayEvent;
import com.netease.library.ui.readbook.view.FlickerTextView;
import com.netease.library.ui.readbook.view.UnderView;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.Util;
import com.netease.util.ImageUtilNew;

import de.greenrobot.event.EventBus;

import imageloader.core.loader.LoadCompleteCallback;

public class LockScreenActivity extends Activity {

    /**
     * Message codes understood by mainHandler: the clock tick that TimeThread sends every second,
     * and a request to finish the activity.
     */
    private final static int MES_UPDATETIEM = 1;
    private final static int MES_FINISH = 1000;
    private TextView timeView;
    private TextView dateView;
    private TextView bookNameView;
    private TextView chapterNameView;
    private UrlImageView coverImage;
    private ImageView playButton;
    private MyVolumeReceiver volumeReceiver;
    private String bookId;
    private AudioManager audioManager;
    private SeekBar volumeSeekBar;
    private FlickerTextView shimmerText;
    private View soundView;
    private View moveView;
    private TimeThread timeThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MAStatistic.updateUserForActivity(this);
        initViews();
        // Posted after initViews, which registers this activity on the bus and creates the views
        // that the onEvent handlers write to.
        sendInitialPlayEvent();
    }

    /**
     * 发送初始播放事件
     */
    private void sendInitialPlayEvent() {
        LockScreenPlayEvent lockScreenPlayEvent = new LockScreenPlayEvent();
        lockScreenPlayEvent.setType(0);
        EventBus.getDefault().post(lockScreenPlayEvent);
    }

    /**
     * Shared by the previous, play and next buttons. The view id picks both the statistics point,
     * tagged with the current bookId, and the event type: 3 for previous, 1 for play/pause and 4
     * for next.
     */
    private NoDoubleClickListener buttonClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            LockScreenPlayEvent lockScreenPlayEvent = new LockScreenPlayEvent();
            switch (v.getId()) {
                case R.id.lock_screen_move_view_pre:
                    MAStatistic.trackPoint("f3-18", new String[] {
                        bookId
                    });
                    lockScreenPlayEvent.setType(3);
                    break;
                case R.id.lock_screen_move_view_play:
                    MAStatistic.trackPoint("f3-19", new String[] {
                        bookId
                    });
                    lockScreenPlayEvent.setType(1);
                    break;
                case R.id.lock_screen_move_view_next:
                    MAStatistic.trackPoint("f3-17", new String[] {
                        bookId
                    });
                    lockScreenPlayEvent.setType(4);
                    break;
            }
            EventBus.getDefault().post(lockScreenPlayEvent);
        }
    };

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
        unregisterReceiver(volumeReceiver);
        // Interrupting wakes TimeThread from its sleep so its loop breaks. Ticks it has already
        // queued are then dropped from the handler, so none reach the views after destruction.
        timeThread.interrupt();
        mainHandler.removeMessages(MES_UPDATETIEM);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Left empty so the back key cannot dismiss the lock screen; it closes only through the
     * finish() calls in this class.
     */
    @Override
    public void onBackPressed() {
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        applyFullScreenFlags();
    }

    /**
     * On API 19 and 20 the status bar is made translucent. From API 21 that flag is swapped for
     * drawing the bar background with a transparent color, so content shows through on both. The
     * layout then runs under hidden navigation and status bars, and sticky immersive mode lets a
     * swipe reveal them only briefly.
     */
    private void applyFullScreenFlags() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private void initViews() {
        // These flags let the window appear over the keyguard and dismiss a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        applyFullScreenFlags();
        setContentView(R.layout.activity_lock_screen);
        // 注册监听声音调节的广播
        volumeReceiver = new MyVolumeReceiver();
        // Keeps the volume bar in step with volume changes made elsewhere, such as with the
        // hardware keys; a failed registration is only logged.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        try {
            registerReceiver(volumeReceiver, intentFilter);
        } catch (Exception e) {
            NTLog.logException(e);
        }
        // 注册事件总线监听
        if (!EventBus.getDefault().isRegistered(this)) {
            // Guarded because EventBus throws when the same subscriber is registered twice.
            EventBus.getDefault().register(this);
        }

        View viewLayout = findViewById(R.id.activity_base_framelayout);
        moveView = findViewById(R.id.lock_screen_move_view);
        UnderView underView = (UnderView) findViewById(R.id.lock_screen_under_view);
        // UnderView receives the movable panel and mainHandler, the handler whose MES_FINISH case
        // finishes this activity.
        underView.setMoveView(moveView);
        underView.setMainHandler(mainHandler);

        timeView = (TextView) findViewById(R.id.lock_screen_move_view_time);
        // Started before dateView is looked up. That is fine because the first tick is queued on
        // the main thread and can only run after onCreate returns, by which time both clock views
        // are set.
        timeThread = new TimeThread();
        timeThread.start();

        dateView = (TextView) findViewById(R.id.lock_screen_move_view_date);

        bookNameView = (TextView) findViewById(R.id.lock_screen_move_view_book_name);

        chapterNameView = (TextView) findViewById(R.id.lock_screen_move_view_chapter_name);

        coverImage = (UrlImageView) findViewById(R.id.lock_screen_move_view_image);
        coverImage.setNeedShadow(false);
        coverImage.setImageNeedBackground(true);

        playButton = (ImageView) findViewById(R.id.lock_screen_move_view_play);
        playButton.setOnClickListener(buttonClickListener);
        ImageView preButton = (ImageView) findViewById(R.id.lock_screen_move_view_pre);
        preButton.setOnClickListener(buttonClickListener);
        ImageView nextButton = (ImageView) findViewById(R.id.lock_screen_move_view_next);
        nextButton.setOnClickListener(buttonClickListener);

        // 后台任务----------获得桌面墙纸
        AddBackgroundTask backgroundTask = new AddBackgroundTask();
        // Run on the thread pool so that reading the wallpaper stays off the UI thread; the result
        // lands on moveView in onPostExecute.
        backgroundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        soundView = findViewById(R.id.lock_screen_move_sound);
        volumeSeekBar = (SeekBar) findViewById(R.id.lock_screen_move_view_sound);
        // The bar's range and start position mirror STREAM_MUSIC, so each progress value is a
        // volume step; for example, a max of 15 gives positions 0 to 15.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flag 0 changes the volume without showing the system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                // 音量未生效时再次设置，并显示系统音量界面
                if (Build.VERSION.SDK_INT >= 18
                        && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < progress) {
                    // Example: dragging to 12 while the stream stays at 10 retries the set with
                    // FLAG_SHOW_UI, so the system panel appears.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI);
                }

                // Snaps the bar back to the volume actually applied, so it never shows a level the
                // stream did not take.
                volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        });

        shimmerText = (FlickerTextView) findViewById(R.id.lock_screen_move_view_shimmer_tv);

        // 封面宽高比
        final double RATIO = 0.7615671641791044;
        // Run after the first layout pass, because the window positions and heights of soundView
        // and shimmerText are only known then.
        viewLayout.post(new Runnable() {

            @Override
            public void run() {
                int screenW = AndroidUtil.getScreenWidth(LockScreenActivity.this);

                int[] loc = new int[2];
                soundView.getLocationInWindow(loc);
                int soundTop = loc[1];

                int[] loc2 = new int[2];
                shimmerText.getLocationInWindow(loc2);
                int shimmerTop = loc2[1];

                // Vertical room for the cover: the gap between the bottom of the volume row and
                // the top of the shimmer text.
                int availableH = shimmerTop - soundTop - soundView.getHeight();

                int marginBottom = 0;
                int marginTop = 0;

                // 空间足够时封面高度固定为268dp，底部留白15dp，其余作为上边距
                if (availableH > Util.dpToPx(LockScreenActivity.this, 268.0f)
                                + Util.dpToPx(LockScreenActivity.this, 15.0f)) {
                    // Worked example at 3 px per dp: 268 dp is 804 px and 15 dp is 45 px. With
                    // availableH at 1000 (more than 849), the bottom margin is 45 and the top
                    // margin is 1000 - 804 - 45 = 151. At 849 or less, both margins stay 0 and the
                    // cover takes all of availableH.
                    marginBottom = Util.dpToPx(LockScreenActivity.this, 15.0f);
                    int remainder = availableH
                            - Util.dpToPx(LockScreenActivity.this, 268.0f)
                            - marginBottom;
                    marginTop = remainder;
                }

                int coverH = availableH - marginTop - marginBottom;
                int coverW = (int) (RATIO * coverH);
                // Continuing the example, coverH of 804 gives coverW = (int)(0.7616 * 804) = 612.
                // On a 1080 px wide screen, each side margin is (1080 - 612) / 2 = 234, which
                // centres the cover.
                int margin = (screenW - coverW) / 2;

                RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(coverW,
                        coverH);
                // The ABOVE and BELOW rules pin the cover into the gap measured above, so its
                // margins count from the edges of that gap.
                coverParams.addRule(RelativeLayout.ABOVE, R.id.lock_screen_move_view_shimmer_tv);
                coverParams.addRule(RelativeLayout.BELOW, R.id.lock_screen_move_sound);
                coverParams.setMargins(margin, marginTop, margin, marginBottom);
                coverImage.setLayoutParams(coverParams);
            }
        });
    }

    private class AddBackgroundTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            setWallpaperBackground(bitmap);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return loadWallpaperBitmap(params);
        }

        /**
         * Returns null when the wallpaper cannot be read. That includes a drawable that is not a
         * BitmapDrawable, where the cast throws ClassCastException, and running out of memory
         * while loading.
         */
        protected Bitmap loadWallpaperBitmap(Void... params) {
            Bitmap bitmap = null;
            try {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(LockScreenActivity.this);
                Drawable wallpaperDrawable = wallpaperManager.getDrawable();
                bitmap = ((BitmapDrawable) wallpaperDrawable).getBitmap();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void setWallpaperBackground(Bitmap bitmap) {
            // A null result leaves moveView's background from the layout unchanged.
            if (bitmap != null && moveView != null) {
                moveView.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        }
    }

    /**
     * Type 1 closes the lock screen, while type 2 only switches the button back to the play icon;
     * any other type is ignored.
     */
    public void onEvent(LockScreenFinishEvent lockScreenFinishEvent) {
        if (lockScreenFinishEvent.getType() == 1) {
            finish();
        } else if (lockScreenFinishEvent.getType() == 2) {
            updatePlayButton(false);
        }
    }

    public void onEvent(LockScreenDataEvent lockScreenDataEvent) {
        // 绑定的书籍
        bookId = lockScreenDataEvent.getBookId();
        // 获取封面
        String imageUrl = lockScreenDataEvent.getCoverUrl();
        // 书籍名称
        String bookName = lockScreenDataEvent.getBookName();
        // 章节名称
        String chapterName = lockScreenDataEvent.getChapterName();
        // The bookId stored above tags the statistics points of later button taps.
        bookNameView.setText(bookName);
        chapterNameView.setText(chapterName);
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageUtilNew.loadImage(this, URLUtil.isNetworkUrl(imageUrl) ? imageUrl : ("file://" + imageUrl),
                    new LoadCompleteCallback() {

                        @Override
                        public void onLoadFailed(Exception e) {
                        }

                        @Override
                        public void onLoadComplete(Object bm) {
                            setCoverBitmap((Bitmap) bm);
                        }

                        public void setCoverBitmap(Bitmap bitmap) {
                            coverImage.setImageBitmap(bitmap);
                        }
                    });
        } else {
            // With no cover URL, a bundled default picture is shown instead.
            coverImage.setImageDrawable(getResources().getDrawable(R.drawable.lock_screen_bg_default_desktop));
        }
        // 更新播放按钮
        updatePlayButton(lockScreenDataEvent.isPlaying());
    }

    /**
     * The icon shows the action a tap will take: pause while playing, play otherwise.
     */
    private void updatePlayButton(boolean isPlaying) {
        if (isPlaying) {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.lock_screen_icon_pause));
        } else {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.lock_screen_icon_play));
        }
    }

    /**
     * Ticks the clock once per second by queuing MES_UPDATETIEM for the main thread, since views
     * may only be touched there. An interrupt, sent by onDestroy, ends the loop; any other
     * exception is printed and the loop goes on.
     */
    private class TimeThread extends Thread {
        @Override
        public void run() {
            do {
                try {
                    Message msg = new Message();
                    msg.what = MES_UPDATETIEM;
                    mainHandler.sendMessage(msg);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (true);
        }
    }

    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity, the
     * main thread, and handleMessage runs there.
     */
    private final Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MES_UPDATETIEM:
                    long sysTime = System.currentTimeMillis();
                    // hh is the 12-hour hour, so 14:05 shows as 02:05. The date line is month and
                    // day with the weekday name appended.
                    timeView.setText(DateFormat.format("hh:mm", sysTime));
                    dateView.setText(DateFormat.format("MM月dd日", sysTime)
                            + TimeUtil.getWeekdayName());
                    break;
                case MES_FINISH:
                    finish();
                    break;
            }
        }
    };

    /**
     * Registered in initViews and unregistered in onDestroy. On each volume broadcast it moves the
     * bar to the current music volume, and a changed position makes the bar's listener write that
     * same value back to the stream.
     */
    private class MyVolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // 如果音量发生变化则更改seekbar的位置
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                volumeSeekBar.setProgress(streamVolume);
            }
        }
    }

}
