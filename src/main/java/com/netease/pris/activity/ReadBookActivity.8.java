package com.netease.pris.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.netease.Log.AppLog;
import com.netease.common.util.ImageHelper;
import com.netease.common.util.MemoryHelper;
import com.netease.common.util.TimeFormatter;
import com.netease.config.ReadSettings;
import com.netease.framework.BaseActivity;
import com.netease.pris.PrisCenter;
import com.netease.pris.activity.view.BookFollowAuthorView;
import com.netease.pris.activity.view.BookImageView;
import com.netease.pris.activity.view.BookPageView;
import com.netease.pris.activity.view.BookTocView;
import com.netease.pris.activity.view.ListenController;
import com.netease.pris.activity.view.PageViewMonitor;
import com.netease.pris.activity.view.ReadNoteHelper;
import com.netease.pris.activity.view.ReadRelativeLayout;
import com.netease.pris.activity.view.ReaderMenuHelper;
import com.netease.pris.activity.view.ReaderPanelHelper;
import com.netease.pris.activity.view.ReaderTipHelper;
import com.netease.pris.app.PrisApp;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.atom.data.ReadBookDuration;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookProgress;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.database.BookDatabase;
import com.netease.pris.msgcenter.MsgCenter;
import com.netease.pris.offline.OfflineCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.stat.EventLogger;
import com.netease.pris.stat.StatHelper;
import com.netease.pris.util.DeviceUtils;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.yxapi.YXEntryActivity;
import com.netease.service.account.AccountManager;
import java.util.LinkedList;

import pl.droidsonroids.gif.GifImageView;

public class ReadBookActivity extends BaseActivity implements View.OnClickListener,
        BookFollowAuthorView.FollowListener, ReadRelativeLayout.LayoutListener, MsgCenter.MessageListener {
    ReaderPanelHelper panelHelper;
    private Subscribe subscribe;
    private MimeType mimeType;
    private MimeType subMimeType;
    private String extType;
    private BookPageView bookPageView;
    private BookImageView bookImageView;
    private BookTocView bookTocView;
    private View titleBar;
    private View topPanel;
    private View popupPanel;
    private View bottomMenu;
    private View speechMenu;
    private View progressLayout;
    private View noticeLayout;
    private TextView noticeText;
    private ImageView noticeIcon;
    private TranslateAnimation topInAnimation;
    private TranslateAnimation topOutAnimation;
    private TranslateAnimation panelInAnimation;
    private TranslateAnimation panelOutAnimation;
    private AlphaAnimation fadeOutAnimation;
    private TranslateAnimation bottomInAnimation;
    private TranslateAnimation bottomOutAnimation;
    private View maskView;
    private View guideView;
    private GifImageView gifView;
    private Button actionButton;
    private SeekBar progressSeekBar;
    private TextView completeBookTip;
    private BroadcastReceiver receiver;
    private IntentFilter receiverFilter;
    private MenuListAdapter menuAdapter;
    private View decorView;
    ReaderTipHelper tipHelper;
    private AudioManager audioManager;
    private ComponentName mediaButtonReceiver;
    private long resumeTime;
    private long readDuration;
    ReaderMenuHelper menuHelper;
    PageViewMonitor pageMonitor;
    LinkedList<Integer> historyList;
    ListenController listenController;
    ReadNoteHelper noteHelper;
    private boolean popupShown = false;
    private boolean isLoading = false;
    private boolean canCancelLoading = false;
    private int contentBaseHeight = 0;
    private int contentHeight = 0;
    public int navigationBarHeight = 0;
    private boolean volumeKeyTurnPage = false;
    boolean initialized = false;
    boolean keepScreenOn = false;
    private boolean stopSpeechOnPause = false;
    WXEntryActivity.ShareCallback wxShareListener = new WXEntryActivity.ShareCallback() {
        @Override
        public void onShareSuccess(String s) {
            if (ReadBookActivity.this.pendingShareId != null && s != null && ReadBookActivity.this.pendingShareId.equals(s)) {
                ReadBookActivity.this.onShareSucceeded();
            }
        }

        @Override
        public void onShareFail(String s, String s1) {}
    };
    ShareEntryActivity.ShareCallback apShareListener = new ShareEntryActivity.ShareCallback() {
        @Override
        public void onShareSuccess(String s) {
            if (ReadBookActivity.this.pendingShareId != null && s != null && ReadBookActivity.this.pendingShareId.equals(s)) {
                ReadBookActivity.this.onShareSucceeded();
            }
        }

        @Override
        public void onShareFail(String s, String s1) {}
    };
    YXEntryActivity.ShareCallback yxShareListener = new YXEntryActivity.ShareCallback() {
        @Override
        public void onShareSuccess(String s) {
            if (ReadBookActivity.this.pendingShareId != null && s != null && ReadBookActivity.this.pendingShareId.equals(s)) {
                ReadBookActivity.this.onShareSucceeded();
            }
        }

        @Override
        public void onShareFail(String s, String s1) {}
    };
    private Handler handler = new Handler();
    boolean needReload = false;
    OfflineCallback offlineListener = new OfflineCallback() {
        @Override
        public int onEvent(int i1, Object o1) {
            switch (i1) {
                case 2:
                    ReadBookActivity.this.onOfflineProgress(o1);
                    break;
                case 7:
                    ReadBookActivity.this.onOfflineFinished(o1);
                    break;
                default:
                    break;
            }
            return 0;
        }
    };
    // Clears FLAG_KEEP_SCREEN_ON (0x80)
    Runnable clearKeepScreenOnRunnable = new Runnable() {
        @Override
        public void run() {
            WindowManager.LayoutParams attributes = ReadBookActivity.this.getWindow().getAttributes();
            attributes.flags &= ~0x80;
            ReadBookActivity.this.getWindow().setAttributes(attributes);
            ReadBookActivity.this.keepScreenOn = false;
        }
    };

    class SleepTimer extends CountDownTimer {
        public SleepTimer(long l1, long l2) {
            super(l1, l2);
        }

        @Override
        public void onFinish() {
            ReadBookActivity.this.cancelSleepTimer();
            ReadBookActivity.this.onSleepTimeUp();
        }

        @Override
        public void onTick(long l1) {
            if (ReadBookActivity.this.countdownText != null) {
                ReadBookActivity.this.countdownText.setText("" + TimeFormatter.formatCountdown(l1));
            }
        }
    }

    private void hidePopupPanel() {
        if (popupPanel.getVisibility() == 0) {
            popupPanel.setVisibility(8);
            menuAdapter.notifyDataSetChanged();
            popupShown = false;
        }
        menuAdapter.notifyDataSetChanged();
        refreshMenuState();
    }

    public void setBookmarkIcon(boolean z) {
        ImageView view = (ImageView) findViewById(2131231034);
        if (z) {
            if (view.getVisibility() == 0) {
                view.setVisibility(8);
                ((ImageView) findViewById(2131231035)).setVisibility(0);
            }
        } else if (view.getVisibility() != 0) {
            view.setVisibility(0);
            ((ImageView) findViewById(2131231035)).setVisibility(8);
        }
    }

    public boolean isMenuShowing() {
        return speechMenu.getVisibility() == 0 || bottomMenu.getVisibility() == 0 || popupPanel.getVisibility() == 0;
    }

    public void showMenuImmediately(boolean z) {
        if (z) {
            updateAccessTimes(subscribe.getAccessTimes());
            if (subscribe.isBookPerfect() && PrisApp.getInstance().showCompleteTip && !PrisCenter.getInstance().isTipClosed()) {
                completeBookTip.setVisibility(0);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topPanel.getLayoutParams();
                layoutParams.topMargin = getResources().getDimensionPixelSize(2131100154);
                topPanel.setLayoutParams(layoutParams);
            } else {
                completeBookTip.setVisibility(8);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topPanel.getLayoutParams();
                layoutParams.topMargin = getResources().getDimensionPixelSize(2131100153);
                topPanel.setLayoutParams(layoutParams);
            }
            updateMenuItems();
            updateSystemUi(true);
            hidePopupPanel();
            setFullScreen(false);
            titleBar.setVisibility(0);
            topPanel.setVisibility(0);
            updateSpeechButtons(bookPageView.isSpeaking());
            setBookmarkIcon(bookPageView.isBookmarked());
            bookPageView.hidePopups();
        } else {
            setFullScreen(true);
            titleBar.setVisibility(8);
            topPanel.setVisibility(8);
            popupPanel.setVisibility(8);
            if (bookPageView.isSpeaking()) {
                hideSpeechMenu();
            } else {
                bottomMenu.setVisibility(8);
            }
            popupShown = false;
            updateSystemUi(false);
        }
        refreshMenuState();
    }

    public void showMenuAnimated(boolean z) {
        if (z) {
            updateSystemUi(true);
            updateAccessTimes(subscribe.getAccessTimes());
            if (subscribe.isBookPerfect() && PrisApp.getInstance().showCompleteTip && !PrisCenter.getInstance().isTipClosed()) {
                completeBookTip.setVisibility(0);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topPanel.getLayoutParams();
                layoutParams.topMargin = getResources().getDimensionPixelSize(2131100154);
                topPanel.setLayoutParams(layoutParams);
            } else {
                completeBookTip.setVisibility(8);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topPanel.getLayoutParams();
                layoutParams.topMargin = getResources().getDimensionPixelSize(2131100153);
                topPanel.setLayoutParams(layoutParams);
            }
            hidePopupPanel();
            setFullScreen(false);
            if (titleBar.getVisibility() == 8) {
                titleBar.setVisibility(0);
                titleBar.startAnimation(topInAnimation);
            }
            if (topPanel.getVisibility() == 8) {
                topPanel.setVisibility(0);
                topPanel.startAnimation(panelInAnimation);
            }
            if (bookPageView.isSpeaking()) {
                if (speechMenu.getVisibility() == 8) {
                    speechMenu.setVisibility(0);
                    speechMenu.startAnimation(bottomInAnimation);
                }
            } else if (bottomMenu.getVisibility() == 8) {
                bottomMenu.setVisibility(0);
                bottomMenu.startAnimation(bottomInAnimation);
            }
            setBookmarkIcon(bookPageView.isBookmarked());
            bookPageView.hidePopups();
        } else {
            topOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    ReadBookActivity.this.setFullScreen(true);
                    ReadBookActivity.this.updateSystemUi(false);
                }
            });
            updateMenuItems();
            if (titleBar.getVisibility() == 0) {
                titleBar.setVisibility(8);
                titleBar.startAnimation(topOutAnimation);
            }
            if (topPanel.getVisibility() == 0) {
                topPanel.setVisibility(8);
                topPanel.startAnimation(panelOutAnimation);
            }
            if (popupPanel.getVisibility() == 0) {
                popupPanel.setVisibility(8);
                popupPanel.startAnimation(fadeOutAnimation);
            }
            if (bookPageView.isSpeaking()) {
                if (speechMenu.getVisibility() == 0) {
                    hideSpeechMenu();
                    speechMenu.startAnimation(bottomOutAnimation);
                }
            } else if (bottomMenu.getVisibility() == 0) {
                bottomMenu.setVisibility(8);
                bottomMenu.startAnimation(bottomOutAnimation);
            }
            popupShown = false;
        }
        refreshMenuState();
    }

    private void hideMenuAndShowToc() {
        topOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                ReadBookActivity.this.setFullScreen(true);
                ReadBookActivity.this.updateSystemUi(false);
                ReadBookActivity.this.prepareToc();
                ReadBookActivity.this.bookTocView.setCurrentChapterId(ReadBookActivity.this.bookPageView.getCurrentTocChapterId());
                ReadBookActivity.this.bookTocView.refresh();
                ReadBookActivity.this.bookTocView.scrollToCurrent();
                ReadBookActivity.this.openToc();
            }
        });
        titleBar.setVisibility(8);
        titleBar.startAnimation(topOutAnimation);
        topPanel.setVisibility(8);
        topPanel.startAnimation(panelOutAnimation);
        if (bookPageView.isSpeaking()) {
            hideSpeechMenu();
            speechMenu.startAnimation(bottomOutAnimation);
        } else {
            bottomMenu.setVisibility(8);
            bottomMenu.startAnimation(bottomOutAnimation);
        }
        popupShown = false;
        refreshMenuState();
    }

    public void toggleMenu() {
        if (popupShown) {
            popupPanel.setVisibility(8);
            popupPanel.startAnimation(fadeOutAnimation);
            popupShown = false;
            setFullScreen(true);
            updateSystemUi(false);
        } else {
            if (!bookPageView.isSpeaking()) {
                if (bottomMenu.getVisibility() == 0) {
                    topOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ReadBookActivity.this.setFullScreen(true);
                            ReadBookActivity.this.updateSystemUi(false);
                        }
                    });
                    titleBar.setVisibility(8);
                    titleBar.startAnimation(topOutAnimation);
                    topPanel.setVisibility(8);
                    topPanel.startAnimation(panelOutAnimation);
                    bottomMenu.setVisibility(8);
                    bottomMenu.startAnimation(bottomOutAnimation);
                    popupShown = false;
                } else {
                    updateAccessTimes(subscribe.getAccessTimes());
                    if (subscribe.isBookPerfect() && PrisApp.getInstance().showCompleteTip && !PrisCenter.getInstance().isTipClosed()) {
                        completeBookTip.setVisibility(0);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topPanel.getLayoutParams();
                        layoutParams.topMargin = getResources().getDimensionPixelSize(2131100154);
                        topPanel.setLayoutParams(layoutParams);
                    } else {
                        completeBookTip.setVisibility(8);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topPanel.getLayoutParams();
                        layoutParams.topMargin = getResources().getDimensionPixelSize(2131100153);
                        topPanel.setLayoutParams(layoutParams);
                    }
                    updateMenuItems();
                    setFullScreen(false);
                    updateSystemUi(true);
                    hidePopupPanel();
                    updateSpeechButtons(bookPageView.isSpeaking());
                    titleBar.setVisibility(0);
                    titleBar.startAnimation(topInAnimation);
                    topPanel.setVisibility(0);
                    topPanel.startAnimation(panelInAnimation);
                    bottomMenu.setVisibility(0);
                    bottomMenu.startAnimation(bottomInAnimation);
                    setBookmarkIcon(bookPageView.isBookmarked());
                    bookPageView.hidePopups();
                }
            } else if (speechMenu.getVisibility() == 0) {
                topOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ReadBookActivity.this.setFullScreen(true);
                        ReadBookActivity.this.updateSystemUi(false);
                    }
                });
                titleBar.setVisibility(8);
                titleBar.startAnimation(topOutAnimation);
                topPanel.setVisibility(8);
                topPanel.startAnimation(panelOutAnimation);
                hideSpeechMenu();
                speechMenu.startAnimation(bottomOutAnimation);
                popupShown = false;
            } else {
                updateAccessTimes(subscribe.getAccessTimes());
                if (subscribe.isBookPerfect() && PrisApp.getInstance().showCompleteTip && !PrisCenter.getInstance().isTipClosed()) {
                    completeBookTip.setVisibility(0);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topPanel.getLayoutParams();
                    layoutParams.topMargin = getResources().getDimensionPixelSize(2131100154);
                    topPanel.setLayoutParams(layoutParams);
                } else {
                    completeBookTip.setVisibility(8);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topPanel.getLayoutParams();
                    layoutParams.topMargin = getResources().getDimensionPixelSize(2131100153);
                    topPanel.setLayoutParams(layoutParams);
                }
                updateMenuItems();
                setFullScreen(false);
                updateSystemUi(true);
                hidePopupPanel();
                updateSpeechButtons(bookPageView.isSpeaking());
                titleBar.setVisibility(0);
                titleBar.startAnimation(topInAnimation);
                topPanel.setVisibility(0);
                topPanel.startAnimation(panelInAnimation);
                speechMenu.setVisibility(0);
                speechMenu.startAnimation(bottomInAnimation);
                setBookmarkIcon(bookPageView.isBookmarked());
                bookPageView.hidePopups();
            }
            refreshMenuState();
        }
    }

    // 2048 is FLAG_FORCE_NOT_FULLSCREEN, 1024 is FLAG_FULLSCREEN
    private void setFullScreen(boolean z) {
        if (DeviceUtils.isCustomRom()) {
            if (z) {
                getWindow().clearFlags(2048);
            } else {
                getWindow().addFlags(2048);
            }
        } else if (z) {
            getWindow().addFlags(1024);
            getWindow().clearFlags(2048);
        } else {
            getWindow().addFlags(2048);
            if (Build.VERSION.SDK_INT >= 19) {
                getWindow().clearFlags(1024);
            }
        }
    }

    public void updateSystemUi(boolean z) {
        if (DeviceUtils.isCustomRom()) {
            try {
                if (Build.VERSION.INCREMENTAL.equals("")) {
                    decorView.setSystemUiVisibility(770);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else if (!z) {
            if (Build.VERSION.SDK_INT >= 19) {
                decorView.setSystemUiVisibility(5894);
            } else if (Build.VERSION.SDK_INT >= 14) {
                decorView.setSystemUiVisibility(1);
            }
        } else if (Build.VERSION.SDK_INT >= 19) {
            decorView.setSystemUiVisibility(1792);
            adjustNavigationBar();
        } else if (Build.VERSION.SDK_INT >= 14) {
            decorView.setSystemUiVisibility(256);
        }
    }

    public void gotoChapter(String s, int i1, boolean z) {
        bookPageView.gotoChapter(s, i1, false);
    }

    public void gotoPosition(String s, int i1, int i2, int i3, boolean z, boolean z1) {
        if (z) {
            bookPageView.gotoPosition(s, i1, i2, i3, true, false);
        } else {
            bookPageView.gotoPosition(s, i1, i2, i3, false, false);
        }
    }

    public void restoreReadingPosition() {
        bookPageView.restorePosition(BookSession.getInstance().getCurrentPosition());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.debug("ReadBookActivity", "onNewIntent");
        if (isMenuShowing()) {
            showMenuAnimated(false);
        }
        String stringExtra = intent.getStringExtra("type");
        setIntent(intent);
        if (stringExtra == null && bookPageView.isReady()) {
            Subscribe parcelableExtra = (Subscribe) intent.getParcelableExtra("extra_subscribe");
            MimeType parcelableExtra1 = (MimeType) intent.getParcelableExtra("mimetype");
            MimeType parcelableExtra2 = (MimeType) intent.getParcelableExtra("submimetype");
            String stringExtra1 = intent.getStringExtra("exttype");
            if (parcelableExtra != null && parcelableExtra1 != null && stringExtra1 != null) {
                AccountManager.getInstance().saveSubscribe(subscribe);
                subscribe = parcelableExtra;
                mimeType = parcelableExtra1;
                subMimeType = parcelableExtra2;
                extType = stringExtra1;
                BookSession.init(subscribe);
                BookSession.getInstance().setMimeType(mimeType);
                BookSession.getInstance().setSubMimeType(subMimeType);
                BookSession.getInstance().setExtType(extType);
                bookPageView.setSubscribe(subscribe);
                bookPageView.reload();
            }
        }
    }

    // Height of the navigation bar, falling back to 48dp
    private int computeNavigationBarHeight() {
        int i1 = (int) Math.ceil(48.0F * getResources().getDisplayMetrics().density);
        contentHeight = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).getHeight();
        return contentBaseHeight != 0 && contentHeight >= contentBaseHeight ? contentHeight - contentBaseHeight : i1;
    }

    @Override
    public void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
        navigationBarHeight = computeNavigationBarHeight();
        if (z) {
            if (bookPageView.isSpeaking()) {
                if (speechMenu.getVisibility() == 0) {
                    updateSystemUi(true);
                } else {
                    updateSystemUi(false);
                }
            } else if (bottomMenu.getVisibility() == 0) {
                updateSystemUi(true);
            } else {
                updateSystemUi(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.debug("ReadBookActivity", "onResume");
        if (subscribe != null && BookSession.getInstance().getBookKey() != null) {
            if (pageMonitor == null && !AccountManager.getInstance().isPageMonitorDisabled()) {
                pageMonitor = new PageViewMonitor(bookPageView);
                pageMonitor.start();
            } else if (pageMonitor != null) {
                pageMonitor.start();
            }
            registerReceiver(receiver, receiverFilter);
            if (bookPageView != null) {
                bookPageView.setPause(false);
                bookPageView.resume();
            }
            if (bookPageView == null || !bookPageView.isSpeaking()) {
                resumeTime = System.currentTimeMillis();
            }
            updateReadingState(false);
        }
    }

    @Override
    public void onPause() {
        AppLog.debug("ReadBookActivity", "onPause");
        if (subscribe != null && BookSession.getInstance().getBookKey() != null) {
            if (pageMonitor != null) {
                pageMonitor.stop();
            }
            if (bookPageView != null) {
                bookPageView.setPause(true);
                bookPageView.saveProgress();
                if (stopSpeechOnPause) {
                    bookPageView.stopSpeaking();
                }
                bookPageView.pause();
            }
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e1) {
                AppLog.error("ReadBookActivity", e1.getMessage());
            }
            AccountManager.getInstance().saveSubscribe(subscribe);
            MemoryHelper.trim();
            if (bookPageView == null || !bookPageView.isSpeaking() || stopSpeechOnPause) {
                readDuration += System.currentTimeMillis() - resumeTime;
            }
            super.onPause();
        } else {
            super.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug("ReadBookActivity", "onDestroy");
        releaseResources();
        if (a.a.a.c_2.a().b(this)) {
            a.a.a.c_2.a().c(this);
        }
        if (audioManager != null && mediaButtonReceiver != null) {
            try {
                audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (tipHelper != null) {
            tipHelper.release();
            tipHelper = null;
        }
        if (menuHelper != null) {
            menuHelper.release();
            menuHelper = null;
        }
        if (pageMonitor != null) {
            pageMonitor.release();
            pageMonitor = null;
        }
        if (listenController != null) {
            listenController.release();
        }
        if (gifView != null) {
            ImageHelper.recycle(gifView);
        }
        MsgCenter.getInstance().removeListener(this);
        SocialService.getInstance().removeCallback(socialListener);
        PrisCenter.getInstance().removeListener(prisCallback);
        SocialService.getInstance().removeProcessListener(offlineListener);
        WXEntryActivity.removeShareCallback(wxShareListener);
        YXEntryActivity.removeShareCallback(yxShareListener);
        ShareEntryActivity.removeShareCallback(apShareListener);
        if (subscribe != null && BookSession.getInstance().getBookKey() != null) {
            BookProgress progress = BookDatabase.queryProgress(this, AccountManager.getInstance().getUserId(), subscribe.getId());
            if (progress != null) {
                StatHelper.logEvent(4137, subscribe.getId(), (int) (progress.percent * 100.0F));
            }
            StatHelper.logEvent(4110, subscribe.getId(), "BookBody", subscribe.isLocalBook() ? 1 : 0, subscribe.isBookOriginal() ? 1 : 0,
                    readDuration);
            EventLogger.logReadDuration("", BookSession.getInstance().getBookKey(), bookPageView.getCurrentTocChapterId(),
                    String.valueOf(readDuration));
            if (!subscribe.isLocalBook() && !AccountManager.isGuest()) {
                ReadBookDuration duration = new ReadBookDuration(subscribe.getId(), readDuration / 1000L);
                PrisCenter.getInstance().uploadReadDuration(duration);
            }
            PrisCenter.getInstance().syncReadState(subscribe.getId(), ReadSettings.getSyncType());
            try {
                bookPageView.release();
                if (bookImageView != null) {
                    bookImageView.release();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            System.gc();
        }
    }

    @Override
    public boolean onKeyDown(int i1, KeyEvent event) {
        boolean z = true;
        if (i1 == 82) {
            toggleMenu();
            refreshMenuState();
        } else {
            if (i1 == 4) {
                if (bookTocView.getVisibility() == 0) {
                    bookTocView.close(true);
                    return z;
                }
                if (bookImageView.getVisibility() == 0) {
                    bookImageView.close();
                    return z;
                }
                if (bookPageView.hidePopups()) {
                    return z;
                }
                if (popupPanel.getVisibility() == 0) {
                    popupPanel.setVisibility(8);
                    popupPanel.startAnimation(fadeOutAnimation);
                    popupShown = false;
                    return z;
                }
                if (guideView.getVisibility() == 0) {
                    hideGuideView();
                    return z;
                }
                if (isLoading) {
                    if (canCancelLoading) {
                        cancelLoading();
                    }
                    return z;
                }
                refreshMenuState();
                finishReading(false);
            } else if (i1 == 24) {
                if (volumeKeyTurnPage && !bookPageView.isSpeaking()) {
                    if (isMenuShowing()) {
                        toggleMenu();
                    }
                    bookPageView.pageUp();
                    return z;
                }
            } else if (i1 == 25 && volumeKeyTurnPage && !bookPageView.isSpeaking()) {
                if (isMenuShowing()) {
                    toggleMenu();
                }
                bookPageView.pageDown();
                return z;
            }
            z = super.onKeyDown(i1, event);
        }
        return z;
    }

    @Override
    public boolean onKeyUp(int i1, KeyEvent event) {
        return (i1 == 24 ? !volumeKeyTurnPage : i1 == 25 ? !volumeKeyTurnPage : i1 != 4) ? super.onKeyUp(i1, event) : true;
    }
}
