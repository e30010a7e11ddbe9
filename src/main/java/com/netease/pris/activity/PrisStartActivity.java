/*
 * Shows a launch splash screen that may display a cover ad, either an image or GIF or a video,
 * with a seconds countdown before moving on. onCreate registers an ad listener and asks the ad
 * manager for a type-1 ad. A returned item is shown at once; otherwise the listener may supply one
 * later, while a delayed handler message acts as a fallback exit. Showing an ad replaces that
 * fallback with a countdown run by InternalHandler, timed by the ad's show time or the video's
 * duration. goToNextScreen is the common exit: it opens the guide, the main grid or a book, or
 * just finishes, based on launch extras and stored preferences.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.ad.AdInfo;
import com.netease.ad.document.AdItem;
import com.netease.ad.listener.AdPreFetchListener;
import com.netease.config.PrefConfig;
import com.netease.framework.ActivityEx;
import com.netease.image.video.AdVideoManager;
import com.netease.pris.GlobalValueManager;
import com.netease.pris.PRISAPI;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.activity.view.VideoPlayView;
import com.netease.pris.ad.CoverAd;
import com.netease.pris.ad.PrisAdManager;
import com.netease.pris.ad.PrisAdUtil;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.BoundApk;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.communication.openbook.OpenBookTools;
import com.netease.pris.database.ManagerAccount;
import com.netease.pris.fragments.SubActionUtils;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.VersionUtils;
import com.netease.service.pris.PRISService;
import com.netease.util.ImageUtilNew;

import imageloader.core.loader.Gif;
import imageloader.core.loader.LoadCompleteCallback;

import java.util.List;

public class PrisStartActivity extends ActivityEx implements View.OnClickListener {
    private Animation transitionInAnim;

    private Animation transitionOutAnim;

    /**
     * Milliseconds still to count down; each tick of message 2 subtracts 1000. It survives pause,
     * so a resumed countdown continues from where it stopped.
     */
    private long remainingMillis;

    /**
     * Total countdown length: 3000 by default, then replaced by the ad's show time or the video
     * duration.
     */
    private long durationMillis;

    private ImageView mainImage;

    private RelativeLayout startButtonLayout;

    private RelativeLayout videoLayout;

    private ImageView muteButton;

    Handler handler;

    private TextView countDownText;

    private TextView adSubtitleText;

    private View rootFrame;

    private boolean startFromBackground;

    private boolean startBySlide;

    /**
     * Set by a click on the ad; the next onResume, after the user comes back from the ad target,
     * leaves the splash at once.
     */
    private boolean exitRequested = false;

    private VideoPlayView videoView;

    private View mainBg;

    private boolean resumed;

    private boolean paused;

    /**
     * Window animations captured in onResume before any override, so the back key can restore
     * them.
     */
    private int savedWindowAnimations;

    private boolean startWithAnimation;

    /**
     * Whether the video is currently audible; the mute button toggles it when no video is pending.
     */
    private boolean soundOn = false;

    private AnimationDrawable volumeAnimation;

    private CoverAd coverAd;

    /**
     * True while the video ad is not playing, because it was not cached or failed to play; the
     * mute button then starts streaming it instead of toggling sound.
     */
    private boolean videoAdPending = false;

    private AdItem currentAdItem;

    /**
     * True when the prepared video reports a negative duration; the countdown text then stops
     * updating.
     */
    private boolean videoDurationUnknown = false;
    // 添加书籍入口的数据
    private boolean bookShortcutLaunch = false;
    /**
     * Book to open when launched from the add-book entry; read from the intent in onCreate.
     */
    private Subscribe bookShortcutSubscribe;
    private OpenBookTools openBookTools;

    /**
     * Warms the image loader for every prefetched ad by loading its image at the current screen
     * size. The callbacks only log, so nothing is displayed from here.
     */
    AdPreFetchListener  prefetchListener = new AdPreFetchListener() {
        @Override
        public void onAdPrefetch(List<AdInfo> adInfo) {
            if (adInfo != null && !adInfo.isEmpty()){
                for (final AdInfo info : adInfo){
                    if (info != null && info.getAdItem() != null){
                        final String imageUrl = info.getAdItem().getImgURL();
                        // The ".gif" suffix decides between GIF and bitmap loading.
                        if (isGifUrl(imageUrl)){
                            ImageUtilNew.loadGif(ContextUtil.getContext(), imageUrl, screenWidth,
                                    screenHeight, new LoadCompleteCallback() {
                                        @Override
                                        public void onLoadComplete(Object arg) {
                                            onGifLoaded((Gif) arg);
                                        }

                                        public void onGifLoaded(Gif gif) {
                                            NTLog.debug("sAdPreFetchListener", "onLoadComplete gif ! url : " + imageUrl);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e) {
                                            NTLog.debug("sAdPreFetchListener", "onLoadFailed gif ! url : " + imageUrl);
                                        }
                                    });
                        }else{
                            ImageUtilNew.loadBitmap(ContextUtil.getContext(), imageUrl, screenWidth,
                                    screenHeight, new LoadCompleteCallback() {
                                @Override
                                public void onLoadComplete(Object arg) {
                                    onBitmapLoaded((Bitmap)arg);
                                }

                                public void onBitmapLoaded( Bitmap bitmap) {
                                    NTLog.debug("sAdPreFetchListener", "onLoadComplete bitmap ! url : " + imageUrl);
                                }

                                @Override
                                public void onLoadFailed(Exception e) {
                                    NTLog.debug("sAdPreFetchListener", "onLoadComplete bitmap ! url : " + imageUrl);
                                }
                            });
                        }

                    }
                }
            }
        }
    };

    /**
     * Receives ads delivered after onCreate's prefetch, handling only type 1. Category "1" is
     * shown, and a null ad or item ends the splash at once. Any other category is ignored, leaving
     * onCreate's delayed message 3 to end the splash.
     */
    PrisAdManager.AdGetListener adGetListener = new PrisAdManager.AdGetListener() {
        @Override
        public void onAdLoaded(AdInfo ad, int adType) {
            if (adType == 1) {
                if (ad != null && ad.getAdItem() != null) {
                    if(!TextUtils.isEmpty(ad.getAdItem().getCategory())
                            && ad.getAdItem().getCategory().equals(String.valueOf(1))) {
                        showAd(ad.getAdItem());
                    }
                }
                else {
                    goToNextScreen();
                }
            }
        }

    };

    /**
     * One-shot switch shared by all instances: while true, the next launchFromBackground call
     * clears it and starts nothing.
     */
    private static boolean suppressBackgroundStart = false;

    /**
     * Set to true to swallow exactly one following launchFromBackground call.
     */
    public static void setSuppressBackgroundStart(boolean isBookModule) {
        suppressBackgroundStart = isBookModule;
    }

    /**
     * Starts the splash with start_from_background set. That shortens the fallback delay to 200
     * ms, and goToNextScreen then only finishes instead of opening another screen.
     */
    public static void launchFromBackground() {
        if (suppressBackgroundStart) {
            suppressBackgroundStart = false;
            return;
        }
        Context context = ContextUtil.getContext();
        Intent intent = new Intent(ContextUtil.getContext(), PrisStartActivity.class);
        intent.putExtra("start_from_background", true);
        // NEW_TASK is needed because the application context, not an Activity, starts it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startSplash(Context context, boolean fromSlide, boolean needAnim) {
        Intent intent = new Intent(context, PrisStartActivity.class);
        intent.putExtra("start_by_slide", fromSlide);
        intent.putExtra("start_need_animation", needAnim);
        context.startActivity(intent);
    }

    /**
     * The context must be an Activity because of the cast; the result comes back under request
     * code 1001.
     */
    public static void startSplashForResult(Context context, boolean fromSlide, boolean needAnim) {
        Intent intent = new Intent(context, PrisStartActivity.class);
        intent.putExtra("start_by_slide", fromSlide);
        intent.putExtra("start_need_animation", needAnim);
        ((Activity)context).startActivityForResult(intent, 1001);
    }

    /**
     * 从添加书籍入口启动.
     */
    public static void startForBookShortcut(Context context, Subscribe subscribe) {
        // Result comes back under request code 1002. The subscribe must be non-null, since
        // goToNextScreen reads its id and audio flag.
        Intent intent = new Intent(context, PrisStartActivity.class);
        intent.putExtra("for_book_shortcut", true);
        intent.putExtra("book_shortcut_subscribe", subscribe);
        ((Activity)context).startActivityForResult(intent, 1002);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window format, slide-out exit setting and fade transition are all applied before
        // super.onCreate runs.
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setAnimateExit(false);
        this.overridePendingTransition(R.anim.welcome_fade_in_anim, R.anim.welcome_fade_out_anim);
        super.onCreate(savedInstanceState);
        // Fullscreen is set after super.onCreate and before the layout is inflated.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.startFromBackground = getIntent().getBooleanExtra("start_from_background", false);
        this.startBySlide = getIntent().getBooleanExtra("start_by_slide", false);
        this.startWithAnimation = getIntent().getBooleanExtra("start_need_animation", false);
        this.bookShortcutLaunch = getIntent().getBooleanExtra("for_book_shortcut", false);
        this.bookShortcutSubscribe = (Subscribe) getIntent().getParcelableExtra("book_shortcut_subscribe");
        setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
        setContentView(R.layout.screen_start);
        initViews();
        handler = new InternalHandler();
        // Default three-second countdown, used until an ad supplies its own length.
        durationMillis = 3 * 1000;
        remainingMillis = durationMillis;
        String ver = AndroidUtil.getVersionName(this);
        // On a first login where an account already exists, the flag is cleared and the version
        // recorded, so goToNextScreen skips its first-login branch. With no accounts the flag
        // stays set; the new-user flag is cleared either way.
        if (PrefConfig.isFirstLogin()) {
            if (ManagerAccount.getAccountCount() > 0) {
                PrefConfig.setFirstLogin(false);
                PrefConfig.setSoftwareVersion(ver);
            }
            PrefConfig.setNewUser(false);
        }
        loadTransitionAnimations();
        openBookTools = new OpenBookTools(this);
        // The listener is added before prefetching so an ad delivered later is not missed. When
        // prefetch returns an item directly, it is shown and the listener removed, so no second ad
        // replaces it.
        PrisAdManager.addAdGetListener(adGetListener);
        AdItem si = PrisAdManager.prefetchAdItem(1, prefetchListener);
        if (si != null){
            showAd(si);
            PrisAdManager.removeAdGetListener(adGetListener);
        }
        // Fallback exit: message 3 after 200 ms from the background, or 2000 ms otherwise.
        // showAdImage and onPrepared remove it, so it fires only when no ad is displayed in time.
        handler.sendEmptyMessageDelayed(3,
                startFromBackground ? 200 : 2000);
    }

    /**
     * Whole seconds shown by the last tick, reported with a skip click.
     */
    int countdownSeconds;

    /**
     * Kept so onDestroy can recycle the playing GIF.
     */
    private Gif currentGif;

    private int screenWidth;

    private int screenHeight;

    /**
     * Starts with the display size so image loads requested before layout have a target size. The
     * posted runnable then replaces it with the root frame's measured size once laid out.
     */
    private void readScreenSize() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        rootFrame.post(new Runnable() {
            @Override
            public void run() {
                screenWidth = rootFrame.getMeasuredWidth();
                screenHeight = rootFrame.getMeasuredHeight();
            }
        });

    }

    private String statSource;

    /**
     * One click listener serves the image, video, video layout, countdown and mute views.
     * readScreenSize uses rootFrame, so it must come after the lookups.
     */
    private void initViews() {
        rootFrame = findViewById(R.id.flashImageRootFrame);

        mainBg = findViewById(R.id.main_bg);

        videoView = (VideoPlayView) findViewById(R.id.main_video);
        mainImage = (ImageView) findViewById(R.id.main_image);
        startButtonLayout = (RelativeLayout) findViewById(R.id.start_buttom);
        videoLayout = (RelativeLayout) findViewById(R.id.video_rl);
        muteButton = (ImageView) findViewById(R.id.mute_btn);
        countDownText = (TextView) findViewById(R.id.count_down_tv);
        adSubtitleText = (TextView) findViewById(R.id.tv_ad);
        mainImage.setOnClickListener(this);
        videoView.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        countDownText.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        readScreenSize();
    }

    @Override
    protected void onResume() {
        this.paused = false;
        // The current window animations are saved before the optional translate override replaces
        // them.
        if (VersionUtils.getSdkVersion() > 4) {
            savedWindowAnimations = getWindow().getAttributes().windowAnimations;
            if (startWithAnimation) {
                getWindow().setWindowAnimations(R.style.window_anim_translate);
            }
        }
        super.onResume();
        resumed = true;
        // Returning after an ad click leaves immediately rather than resuming the countdown.
        if (exitRequested) {
            goToNextScreen();
        } else if (!handler.hasMessages(2)) {
            handler.sendEmptyMessage(2);
        }
        MAStatistic.trackPoint("z-54");
    }

    @Override
    protected void onPause() {
        // Removes every pending message, including the delayed message 3; onResume re-posts only
        // message 2.
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // Nulling the handler is why the ad and dialog callbacks check it before use.
            handler = null;
        }
        if (openBookTools != null) {
            openBookTools.release();
        }
        openBookTools = null;
        PrisAdManager.removeAdGetListener(adGetListener);
        if (currentGif != null) {
            currentGif.recycle();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK.
        int keyCodeback = 4;
        if (keyCode == keyCodeback) {
            // A slide launch exits with the translate animation; other launches restore the
            // animations saved in onResume.
            if (startBySlide) {
                getWindow().setWindowAnimations(R.style.window_anim_translate);
            } else {
                getWindow().setWindowAnimations(savedWindowAnimations);
            }
            goToNextScreen();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.count_down_tv:
            // Reports the seconds left when skipped, then leaves.
            MAStatistic.trackLauchSkipClick(countdownSeconds, statSource);
            goToNextScreen();
            break;
        case R.id.main_image:
        case R.id.main_video:
        case R.id.video_rl:
            if (currentAdItem != null) {
                MAStatistic
                        .trackPoint("x-13", currentAdItem.getId(), currentAdItem.isWenmanType() ? "0" : "1", getLaunchSource());
                SubActionUtils.openCategory(this, new SubCenterCategory(currentAdItem));
            }
            // Set even without an ad item; the exit happens in the next onResume, not here.
            exitRequested = true;
            break;
        case R.id.mute_btn:
            if (videoAdPending) {
                if (handler != null) {
                    // The countdown pauses while the video start is decided.
                    handler.removeMessages(2);
                }
                // For an enabled video ad, a prompt is shown first, and the countdown resumes when
                // it is dismissed.
                if (coverAd != null && !coverAd.getCover() && coverAd.getEnabled()) {
                    CustomAlertDialog dialog = new CustomAlertDialog(this, -1, R.string.info_ad_video_valid,
                            R.string.bt_ok, -1, null);
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (handler != null) {
                                handler.sendEmptyMessage(2);
                            }
                        }
                    });
                } else {
                    // Otherwise the video streams from its URL with sound on, and it no longer
                    // counts as pending.
                    if (volumeAnimation != null) {
                        volumeAnimation.stop();
                    }
                    muteButton.setBackgroundResource(R.drawable.volume_on);
                    if (coverAd != null) {
                        videoView.setVideoPath(coverAd.getImageUrl());
                    }
                    videoView.setVolumeMute(false);
                    soundOn = true;
                    videoAdPending = false;
                }
            } else {
                // No video pending: the button toggles mute and records the new state in the
                // stats.
                if (volumeAnimation != null) {
                    volumeAnimation.stop();
                }
                if (!soundOn) {
                    MAStatistic.trackMusicClick(true);
                    muteButton.setBackgroundResource(R.drawable.volume_on);
                    videoView.setVolumeMute(false);
                    soundOn = true;
                } else {
                    MAStatistic.trackMusicClick(false);
                    muteButton.setBackgroundResource(R.drawable.volume_off);
                    videoView.setVolumeMute(true);
                    soundOn = false;
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Shared exit for the countdown, skip, back key, fallback message and resume after an ad
     * click. Every path ends in finish.
     */
    private void goToNextScreen() {
        if (videoView != null) {
            videoView.stop();
        }
        // Stores the time the splash was left.
        PrefConfig.setLatestOpenTime(String.valueOf(System.currentTimeMillis()));
        getWindow().setWindowAnimations(R.style.start_window_out);
        String ver = AndroidUtil.getVersionName(PrisAppLike.getApp());
        // A background launch only finishes, revealing what was underneath.
        if (startFromBackground) {
            finish();
        } else {
            // 添加书籍入口启动直接跳转
            if (bookShortcutLaunch) {
                // TODO 是否更新订阅关系
                BookModel.getInstance().reset();
                if (openBookTools != null) {
                    openBookTools.openBook(bookShortcutSubscribe.getId(), bookShortcutSubscribe.isAudioBook(),
                            6);
                }
            } else if (PrefConfig.isFirstLogin()) {
                PRISAPI.getInstance().submitAvailabilityRequest();

                BoundApk boundApk = GlobalValueManager.getInstance().getApk();
                if (boundApk != null && !boundApk.isInstalled()) {
                    final Intent intent = new Intent(this, PRISActivityGuide.class);
                    this.startActivity(intent);
                } else {
                    if (TextUtils.isEmpty(PrefConfig.getGenderSelectResult())) {
                        MainGridActivity.startWithDefaultTab((Context) this);
                    } else {
                        MainGridActivity.start((Context) this);
                    }
                }
                if (boundApk != null && !boundApk.isInstalled()) {
                    PRISAPI.getInstance().submitApkRequest(boundApk);
                    PRISService.getInstance().sendPrisStatic(boundApk);
                }

            } else if (PrefConfig.isNewVersion(ver)) {
                // The version is stored first, so the guide shows once per new version.
                PrefConfig.setSoftwareVersion(ver);

                BoundApk boundApk = GlobalValueManager.getInstance().getApk();
                final Intent intent = new Intent(this, PRISActivityGuide.class);
                this.startActivity(intent);
                PRISAPI.getInstance().submitAvailabilityRequest();
                if (boundApk != null && !boundApk.isInstalled()) {
                    PRISAPI.getInstance().submitApkRequest(boundApk);
                    PRISService.getInstance().sendPrisStatic(boundApk);
                }

            } else {
                // 正常启动
                if (TextUtils.isEmpty(PrefConfig.getGenderSelectResult())) {
                    MainGridActivity.startWithDefaultTab((Context) this);
                } else {
                    MainGridActivity.start((Context) this);
                }
            }
            finish();
        }
    }

    /**
     * transitionInAnim is played by showAdSubtitle when an ad appears.
     */
    private void loadTransitionAnimations() {
        transitionInAnim = AnimationUtils.loadAnimation(this, R.anim.transition_in);
        transitionOutAnim = AnimationUtils.loadAnimation(this, R.anim.transition_out);
    }

    /**
     * Messages 1 and 3 leave the splash; message 2 is a countdown tick that re-posts itself every
     * second until it runs out.
     */
    private class InternalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                goToNextScreen();
                break;

            case 2:
                // The cast applies before the division. With 3000 ms the display reads 3, 2, 1,
                // then 0 leaves, about three seconds after the first tick. With a 4500 ms video it
                // reads 4, 3, 2, 1, then 500 gives 0 and leaves early.
                countdownSeconds = (int) remainingMillis / 1000;
                if (countdownSeconds > 0) {
                    // With an unknown video duration the label keeps its video text, while the
                    // count still runs on the previous remainingMillis.
                    if (countDownText != null && !videoDurationUnknown) {
                        countDownText.setText(String.format(
                                getString(R.string.count_down), countdownSeconds));
                    }
                    handler.sendEmptyMessageDelayed(2, 1000);
                    remainingMillis -= 1000;
                }else{
                    goToNextScreen();
                }
                break;
            case 3:
                goToNextScreen();
                break;
            default:
                break;
            }
        }
    }

    /**
     * The subtitle shows only when non-empty. The skip area, countdown and faded-in background are
     * revealed regardless.
     */
    private void showAdSubtitle(AdItem ad) {
        adSubtitleText.setVisibility(View.VISIBLE);
        if (ad != null && !TextUtils.isEmpty(ad.getSubTitle())) {
            adSubtitleText.setText(ad.getSubTitle());
        } else {
            adSubtitleText.setVisibility(View.GONE);
        }

        startButtonLayout.setVisibility(View.VISIBLE);
        countDownText.setVisibility(View.VISIBLE);
        mainBg.setVisibility(View.VISIBLE);
        mainBg.startAnimation(transitionInAnim);
    }

    /**
     * A null ad or a null cover ad shows nothing, leaving the fallback exit in place. getCover()
     * true means an image ad; otherwise a video.
     */
    private void showAd(final AdItem ad) {
        if (ad != null) {
            currentAdItem = ad;
            coverAd = PrisAdManager.getCoverAd(ad);
            if (coverAd != null) {
                if (coverAd.getCover()) {
                    loadAdImage(ad, mainImage);
                } else {
                    // 判断是否已有视频缓存文件，可直接播放
                    String cachePath = AdVideoManager.getInstance().getLocalPath(coverAd.getImageUrl());
                    // A cached video plays muted, with the animated wave on the mute button; on
                    // mobile data a toast is shown first.
                    if (!TextUtils.isEmpty(cachePath)) {
                        if (PhoneUtil.isMobileConnected(this)) {
                            ToastUtils.showCoverVideoToast(R.drawable.cover_toast_bg, R.string.cover_ad_video_prompt,
                                    Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 140);
                        }
                        mainImage.setVisibility(View.GONE);
                        videoView.setVideoUri(Uri.parse(cachePath));
                        videoView.setVolumeMute(true);
                        muteButton.setBackgroundResource(R.drawable.volume_wave);
                        videoLayout.setVisibility(View.VISIBLE);
                        muteButton.setVisibility(View.VISIBLE);
                        // The cast expects volume_wave to be an animation drawable.
                        volumeAnimation = (AnimationDrawable) muteButton.getBackground();
                        if (volumeAnimation != null) {
                            volumeAnimation.start();
                        }
                    } else {
                        // 只加载广告图
                        videoAdPending = true;
                        muteButton.setBackgroundResource(R.drawable.video_play_btn);
                        loadAdImage(ad, mainImage);
                    }

                    // Set in both video branches, so a video started later by the mute button also
                    // takes over the countdown.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            showAdSubtitle(ad);
                            mainImage.setVisibility(View.GONE);
                            if (handler != null) {
                                handler.removeMessages(3);
                                handler.removeMessages(2);
                                // A negative duration keeps the countdown length unchanged and
                                // shows the video label; otherwise the video length replaces it.
                                videoDurationUnknown = videoView.getDuration() < 0;
                                if (videoView.getDuration() < 0) {
                                    countDownText.setText(R.string.count_down_video);
                                } else {
                                    durationMillis = videoView.getDuration();
                                    remainingMillis = durationMillis;
                                }
                                handler.sendEmptyMessage(2);
                            }
                            mp.start();
                            // Plays once; the countdown, not playback end, decides when to leave.
                            mp.setLooping(false);
                            reportAdShown(ad);
                        }
                    });
                    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // On a playback error the ad falls back to its image and waits as a
                            // pending video.
                            loadAdImage(ad, mainImage);
                            videoAdPending = true;
                            muteButton.setBackgroundResource(R.drawable.video_play_btn);
                            return false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Case-sensitive suffix test; null or empty gives false.
     */
    private static boolean isGifUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.endsWith(".gif");
    }

    /**
     * The countdown restarts only when loading succeeds; a failed load is silent and leaves the
     * earlier schedule running.
     */
    private void loadAdImage(final AdItem ad, final ImageView imageView) {
        String url = ad.getImgURL();

        if (isGifUrl(url)) {
            ImageUtilNew.loadGif(this, url, screenWidth, screenHeight, new LoadCompleteCallback() {
                @Override
                public void onLoadComplete(Object arg) {
                    onGifLoaded((Gif) arg);
                }

                public void onGifLoaded(Gif gif) {
                    imageView.setImageDrawable(gif.getDrawable());
                    gif.start();
                    // Stored so onDestroy can recycle it.
                    currentGif = gif;
                    showAdImage(ad, imageView);
                }

                @Override
                public void onLoadFailed(Exception e) {

                }
            });
        } else {
            ImageUtilNew.loadBitmap(this, url, screenWidth, screenHeight, new LoadCompleteCallback() {
                @Override
                public void onLoadComplete(Object arg) {
                    onBitmapLoaded((Bitmap)arg);
                }

                public void onBitmapLoaded( Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                    showAdImage(ad, imageView);

                }

                @Override
                public void onLoadFailed(Exception e) {

                }
            });
        }
    }

    /**
     * Reports the exposure, reveals the overlays and replaces the fallback exit with a countdown
     * sized by the ad.
     */
    public void showAdImage(AdItem ad, ImageView imageAd) {
        reportAdShown(ad);
        showAdSubtitle(ad);
        imageAd.setVisibility(View.VISIBLE);
        if (handler != null) {
            handler.removeMessages(3);
            handler.removeMessages(2);
            // 使用广告返回时间设置倒数时间
            durationMillis = getShowTimeSeconds(ad) * 1000;
            if (durationMillis < 1000) {
                durationMillis = 1000;
            }
            remainingMillis = durationMillis;
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Truncates a decimal string, so "2.9" gives 2. A null or unparsable value gives 0.
     */
    private int getShowTimeSeconds(AdItem ad) {
        int showTime = 0;
        if (ad != null) {
            String seconds = ad.getShowTime();
            if (seconds != null) {
                try {
                    showTime = (int) Float.parseFloat(seconds);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return showTime;
    }

    /**
     * Tracks x-14 with "0" for Wenman-type ads and "1" otherwise; only the latter also go to the
     * exposure report.
     */
    private void reportAdShown(AdItem ad) {
        if (ad != null) {
            if (ad.isWenmanType()) {
                MAStatistic.trackPoint("x-14", ad.getId(), "0", getLaunchSource());
            } else {
                MAStatistic.trackPoint("x-14", ad.getId(), "1", getLaunchSource());
                PrisAdUtil.reportAdExposure(ad);
            }
        }
    }

    /**
     * Source tag for the stats: "return" for a background launch, else "first".
     */
    private String getLaunchSource(){
        return startFromBackground ? "return" : "first";
    }

    @Override
    public void finish() {
        // Applies the fade transition on every finish, including the exits from goToNextScreen.
        this.overridePendingTransition(R.anim.welcome_fade_in_anim, R.anim.welcome_fade_out_anim);
        super.finish();
    }
}
