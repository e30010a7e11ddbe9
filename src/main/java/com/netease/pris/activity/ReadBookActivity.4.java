package com.netease.pris.activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.netease.ad.document.AdItem;
import com.netease.cache.CacheFile;
import com.netease.common.util.TimeFormatter;
import com.netease.config.AppConfig;
import com.netease.framework.BaseActivity;
import com.netease.image.ImageLoader;
import com.netease.library.ui.readbook.adapter.SpeakerAdapter;
import com.netease.library.ui.readbook.view.SlideSelectView;
import com.netease.pris.NoteShareManager;
import com.netease.pris.R;
import com.netease.pris.activity.view.BookFollowAuthorView;
import com.netease.pris.activity.view.BookMenuView;
import com.netease.pris.activity.view.BookPageView;
import com.netease.pris.activity.view.NeteaseRadioButton;
import com.netease.pris.activity.view.NeteaseRadioGroup;
import com.netease.pris.activity.view.ReadRelativeLayout;
import com.netease.pris.ad.AdManager;
import com.netease.pris.ad.AdReporter;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.BookReaderLauncher;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.fragments.SubCenterNavigator;
import com.netease.pris.image.ImageUrlUtil;
import com.netease.pris.msgcenter.MsgCenter;
import com.netease.pris.stat.StatHelper;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ReadBookActivity extends BaseActivity
        implements View.OnClickListener, BookFollowAuthorView.AuthorFollowListener,
        ReadRelativeLayout.ReadLayoutListener, MsgCenter.MsgCenterListener {

    private BookPageView pageView;

    String bookFilePath;
    private Subscribe subscribe;

    private MimeType mimeType;
    private MimeType subMimeType;


    private View topBar;
    private View audioFooter;

    private View bookmarkMenu;
    private View bookmarkMenuClose;
    private View bookmarkMenuPanel;
    private View bookmarkMenuIcon;
    private TextView bookmarkMenuTitle;
    private TextView bookmarkMenuHint;
    private Button bookmarkMenuButton;

    private View bookmarkMenuContainer;

    private TextView brightnessText;
    private ImageView brightnessIcon;
    private TextView brightnessLabel2;

    private ImageView backgroundImage;
    private GifImageView coverGif;

    private View freeReadView;
    private View bottomMenu;
    ImageView bookmarkCoverIcon;

    private View menuBottomDivider;

    private boolean bookmarkMenuAnimating = false;
    private boolean coverAnimating = false;
    private boolean coverShown = false;

    private AlphaAnimation bookmarkFadeInAnim;
    private AlphaAnimation bookmarkFadeOutAnim;
    
    private TranslateAnimation bookmarkSlideInAnim;
    private TranslateAnimation bookmarkSlideOutAnim;

    private TranslateAnimation bookmarkHideAnim;
    private TranslateAnimation bookmarkShowAnim;
    private TranslateAnimation coverShowAnim;
    private TranslateAnimation coverHideAnim;
    
    private AdItem adItem;
    private String[] coverUrls;
    private Bitmap coverBitmap;
    private CacheFile backgroundFile;
    private String bigCoverPath;
    private String authorText;

    private View slideSelectContainer;
    private View countdownContainer;
    private TextView countdownLabel;
    private TextView countdownValue;
    private TextView countdownText;

    private View selectContainer;
    private RecyclerView chapterList;
    private TextView selectLabel;
    private TextView selectValue;

    private SpeakerAdapter recyclerAdapter;

    private SlideSelectView slideSelect;

    private View radioContainer;
    private NeteaseRadioGroup radioGroup;
    private NeteaseRadioButton radioButton1;
    private NeteaseRadioButton radioButton2;
    private NeteaseRadioButton radioButton3;
    private NeteaseRadioButton radioButton4;

    private View coverLayout;
    private View coverCloseArea;

    boolean keepScreenOn = false;

    private List<String> chapterTitles;
    private int currentSpeechIndex = -1;

    private boolean exitingBook = false;

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            coverCloseArea.setOnClickListener(null);
            hideCoverWithAnimation();
        }
    };

    private Handler uiHandler = new Handler();
    BookMenuView.RemoveListener coverTapListener = new BookMenuView.RemoveListener() {

        @Override
        public void onRemove(View v) {
            hideTranslationMenu();
        }
    };

    Rect clipRect = null;

    int clipOffset = 0;

    // Updates the countdown label every tick and stops speech when time runs out
    class SpeechCountDownTimer extends CountDownTimer {
        public SpeechCountDownTimer(long millisInFuture, long countDownInterval) {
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
                countdownText.setText("" + TimeFormatter.formatTime(millisUntilFinished));
            }
        }
    }

    public static class BookFileOpener implements BookReaderLauncher {

        @Override
        public void openBook(Context context, MimeType mimeType, MimeType subMimeType,
                String filePath, Intent intent) {
            Subscribe subscribe = intent.getParcelableExtra("extra_subscribe");
            String path = subscribe.getBookPath();
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_VIEW);
            shareIntent.setDataAndType(Uri.parse("file://" + path), "text/html");
            context.startActivity(shareIntent);
        }

        @Override
        public int getOpenState(Context context, MimeType mimeType,
                String mime) {
            return 0;
        }

        @Override
        public int getPrepareState(Context context, MimeType mimeType,
                String mime) {
            return 0;
        }

    }

    private void initBookmarkMenu() {
        bookmarkMenu = findViewById(R.id.bookmark_menu_container);
        bookmarkMenuClose = bookmarkMenu.findViewById(R.id.bookmark_menu_close);
        bookmarkMenuPanel = bookmarkMenu.findViewById(R.id.bookmark_menu_panel);

        bookmarkMenuIcon = (ImageView)bookmarkMenu.findViewById(R.id.bookmark_menu_icon);
        bookmarkMenuTitle = (TextView)bookmarkMenu.findViewById(R.id.bookmark_menu_title);
        bookmarkMenuHint = (TextView)bookmarkMenu.findViewById(R.id.bookmark_menu_hint);
        bookmarkMenuButton = (Button)bookmarkMenu.findViewById(R.id.bookmark_menu_button);
        if (AppConfig.isPhoneBound()) {
            bookmarkMenuHint.setText(R.string.bindphone_toast2);
            bookmarkMenuButton.setText(R.string.bindphone_btn_txt2);
        }
        else {
            bookmarkMenuHint.setText(R.string.bindphone_toast3);
            bookmarkMenuButton.setText(R.string.bindphone_btn_txt3);
        }
        bookmarkMenuClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideBookmarkMenu();
            }

        });
        bookmarkMenuPanel.setOnClickListener(null);
        bookmarkMenuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentSpeechIndex == -1) {
                    currentSpeechIndex = NoteShareManager.getInstance().getCurrentIndex();
                }
                hideBookmarkMenu();
                pageView.startBuy(bookmarkSelected);
            }

        });

    }

    private boolean bookmarkSelected;

    private void hideBookmarkMenu() {
        if (bookmarkMenuAnimating) {
            bookmarkMenu.setVisibility(View.GONE);
        } else {
            bookmarkMenuClose.startAnimation(bookmarkFadeOutAnim);
            bookmarkMenuPanel.startAnimation(bookmarkSlideOutAnim);
            bookmarkFadeOutAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    bookmarkMenuAnimating = true;

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bookmarkMenuAnimating = false;
                    ReadBookActivity.this.bookmarkMenu.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    private void loadBookCover() {
        adItem = AdManager.getAdItem(subscribe, 40);
        if (adItem != null) {
            coverUrls = adItem.getAllImageUrl();

            bigCoverPath = ImageUrlUtil.buildUrl(coverUrls[0],
                    getResources().getDimensionPixelSize(R.dimen.reading_ad_width),
                    getResources().getDimensionPixelSize(R.dimen.reading_ad_height));

            authorText = ImageUrlUtil.buildUrl(coverUrls[1],
                    getResources().getDimensionPixelSize(R.dimen.reading_ad_bottom_width),
                    getResources().getDimensionPixelSize(R.dimen.reading_ad_bottom_height));

            new CoverImageLoadTask().execute(new String[0]);
        }
    }

    private void initCoverViews() {
        coverLayout = findViewById(R.id.cover_layout);
        coverCloseArea = findViewById(R.id.cover_close_area);

        backgroundImage = (ImageView)coverLayout.findViewById(R.id.cover_background);
        coverGif = (GifImageView)coverLayout.findViewById(R.id.cover_gif);

        coverCloseArea.setOnClickListener(closeClickListener);
        backgroundImage.setOnClickListener(null);
        coverGif.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adItem != null) {
                    StatHelper.trackAd(adItem.getMainTitle(),true);
                    if (subscribe != null) {
                        StatHelper.trackEvent("", new String[] {});
                    }
                    SubCenterNavigator.open(ReadBookActivity.this, new SubCenterCategory(adItem));
                    stopSpeech();
                    resetSleepTimer();
                }
            }

        });

        if (!ImageLoader.isLoaded(authorText)) {
            ImageLoader.getInstance().load(authorText, -1, -1, 2, 0, null);
        }
        if (!ImageLoader.isLoaded(bigCoverPath)) {
            ImageLoader.getInstance().load(bigCoverPath, -1, -1, 2, 0, null);
        }
    }

    public boolean isAnimating() {
        return coverAnimating;
    }

    public void hideCoverWithAnimation() {
        coverShown = false;
        coverGif.startAnimation(coverHideAnim);
        coverHideAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                coverGif.setVisibility(View.GONE);
                coverCloseArea.setOnClickListener(null);
                hideBookmarkPanel();
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }

        });
    }

    public void hideBookmarkPanel() {
        backgroundImage.startAnimation(bookmarkHideAnim);
        bookmarkHideAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                pageView.setDrawBookMark(true);
                coverLayout.setVisibility(View.GONE);
                coverAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });
    }

    public void showBookmarkPanel() {

        if (adItem == null) {
            loadBookCover();
            return;
        }

        if (coverBitmap == null || backgroundFile == null) {
            new CoverImageLoadTask().execute(new String[0]);
            return;
        }

        coverAnimating = true;
        if (coverLayout.getVisibility() == View.GONE) {
            coverLayout.setVisibility(View.VISIBLE);
        }
        if (coverGif.getVisibility() == View.VISIBLE) {
            coverGif.setVisibility(View.GONE);
        }
        if (backgroundImage.getVisibility() == View.GONE) {
            backgroundImage.setVisibility(View.VISIBLE);
        }

        backgroundImage.startAnimation(bookmarkShowAnim);
        bookmarkShowAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                pageView.setDrawBookMark(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showCoverPanel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    public void showCoverPanel() {
        StatHelper.trackAd(adItem.getMainTitle(), false);
        AdReporter.reportShow(adItem);
        if (adItem != null) {
            StatHelper.trackEvent("", new String[] {});
        }
        if (coverLayout.getVisibility() == View.GONE) {
            coverLayout.setVisibility(View.VISIBLE);
        }
        if (backgroundImage.getVisibility() == View.VISIBLE) {
            backgroundImage.setVisibility(View.GONE);
        }
        if (coverGif.getVisibility() == View.GONE) {
            coverGif.setVisibility(View.VISIBLE);
        }
        coverGif.startAnimation(coverShowAnim);
        coverShowAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                coverCloseArea.setOnClickListener(closeClickListener);
                coverShown = true;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationStart(Animation arg0) {

            }

        });
    }

    public void showCoverThenAutoHide() {
        if (adItem == null) {
            pageView.setDrawBookMark(true);
            loadBookCover();
            return;
        }

        if (coverBitmap == null || backgroundFile == null) {
            pageView.setDrawBookMark(true);
            new CoverImageLoadTask().execute(new String[0]);
            return;
        }
        StatHelper.trackAd(adItem.getMainTitle(), false);
        AdReporter.reportShow(adItem);
        StatHelper.trackEvent("", new String[] {});

        coverAnimating = true;
        if (coverLayout.getVisibility() == View.GONE) {
            coverLayout.setVisibility(View.VISIBLE);
        }
        if (backgroundImage.getVisibility() == View.VISIBLE) {
            backgroundImage.setVisibility(View.GONE);
        }
        if (coverGif.getVisibility() == View.GONE) {
            coverGif.setVisibility(View.VISIBLE);
        }
        coverCloseArea.setOnClickListener(null);
        if (uiHandler != null) {
            uiHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (pageView.canTurnPage()) {
                        hideCoverWithAnimation();
                    } else {
                        hideCoverPanel();
                    }
                }
            }, 800L);
        }
    }

    public void hideCoverPanel() {
        coverGif.startAnimation(coverHideAnim);
        coverHideAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                coverLayout.setVisibility(View.GONE);
                coverAnimating = false;
                ReadBookActivity.this.pageView.setDrawBookMark(true);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }

        });
    }

    public void showCoverThenHideDelayed() {
        if (adItem == null) {
            pageView.setDrawBookMark(true);
            loadBookCover();
            return;
        }

        if (coverBitmap == null || backgroundFile == null) {
            pageView.setDrawBookMark(true);
            new CoverImageLoadTask().execute(new String[0]);
            return;
        }
        StatHelper.trackAd(adItem.getMainTitle(), false);
        AdReporter.reportShow(adItem);
        StatHelper.trackEvent("", new String[] {});
        coverAnimating = true;
        if (coverLayout.getVisibility() == View.GONE) {
            coverLayout.setVisibility(View.VISIBLE);
        }
        if (backgroundImage.getVisibility() == View.VISIBLE) {
            backgroundImage.setVisibility(View.GONE);
        }
        if (coverGif.getVisibility() == View.GONE) {
            coverGif.setVisibility(View.VISIBLE);
        }
        coverGif.startAnimation(coverShowAnim);

        coverShowAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        hideCoverWithAnimation();
                    }
                }, 800L);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }

        });
    }

    public void showCoverThenFinish() {
        if (backgroundFile == null){
            exitingBook = true;
            finish();
        }
        StatHelper.trackAd(adItem.getMainTitle(), false);
        AdReporter.reportShow(adItem);
        StatHelper.trackEvent("", new String[] {});

        coverAnimating = true;
        if (coverLayout.getVisibility() == View.GONE) {
            coverLayout.setVisibility(View.VISIBLE);
        }
        if (backgroundImage.getVisibility() == View.VISIBLE) {
            backgroundImage.setVisibility(View.GONE);
        }
        if (coverGif.getVisibility() == View.GONE) {
            coverGif.setVisibility(View.VISIBLE);
        }
        coverGif.startAnimation(coverShowAnim);

        coverShowAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        coverAnimating = false;
                        exitingBook = true;
                        finish();
                    }
                }, 800L);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
                if(isAnyPanelVisible()) {
                    toggleMenuPanels();
                }
            }

        });
    }

    public boolean showCoverIfReady() {
        boolean ret = false;
        if (adItem == null) {
            loadBookCover();
        } else if (coverBitmap != null && backgroundFile != null) {
            if (coverLayout.getVisibility() == View.GONE) {
                coverLayout.setVisibility(View.VISIBLE);
            }
            if (backgroundImage.getVisibility() == View.VISIBLE) {
                backgroundImage.setVisibility(View.GONE);
            }
            if (coverGif.getVisibility() == View.GONE) {
                coverGif.setVisibility(View.VISIBLE);
            }
            ret = true;
        } else {
            new CoverImageLoadTask().execute(new String[0]);
        }
        return ret;
    }

    public void hideCoverViews() {
        coverLayout.setVisibility(View.GONE);
        coverGif.setVisibility(View.GONE);
    }

    public void setCoverAlpha(float alpha){
        coverGif.setAlpha((int)(255.0F*alpha));
    }

    public void showCoverWithAutoHide() {
        StatHelper.trackAd(adItem.getMainTitle(), false);
        AdReporter.reportShow(adItem);
        if (subscribe != null) {
            StatHelper.trackEvent("", new String[] {});
        }
        coverAnimating = true;
        if (coverLayout.getVisibility() == View.GONE) {
            coverLayout.setVisibility(View.VISIBLE);
        }
        if (backgroundImage.getVisibility() == View.VISIBLE) {
            backgroundImage.setVisibility(View.GONE);
        }
        if (coverGif.getVisibility() == View.GONE) {
            coverGif.setVisibility(View.VISIBLE);
        }
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                hideCoverWithAnimation();
            }
        }, 800L);

    }

    public void showBookmarkMenu(boolean thumbUp) {
        bookmarkSelected = thumbUp;
        bookmarkMenu.setVisibility(View.VISIBLE);
        bookmarkMenuClose.startAnimation(bookmarkFadeInAnim);
        bookmarkMenuPanel.startAnimation(bookmarkSlideInAnim);
    }

    private void initSlideViews() {
        slideSelectContainer = findViewById(R.id.slide_select_container);
        freeReadView = findViewById(R.id.countdown_container);

        slideSelect = (SlideSelectView)slideSelectContainer.findViewById(R.id.slide_select);

        String[] stringS = {"", "", "", "", ""};
        slideSelect.setString(stringS);
        slideSelect.setOnSelectListener(slideSelectListener);


        countdownContainer = slideSelectContainer.findViewById(R.id.countdown_container);
        countdownLabel = (TextView)slideSelectContainer.findViewById(R.id.countdown_label);
        countdownValue = (TextView)slideSelectContainer.findViewById(R.id.countdown_value);

        int selected = ReadSettings.getSleepTimerIndex(this);


        // update the slidview
        slideSelect.setCurrentPosition(selected);


        selectContainer = slideSelectContainer.findViewById(R.id.select_container);
        selectValue = (TextView)selectContainer.findViewById(R.id.select_value);
        countdownText = (TextView)selectContainer.findViewById(R.id.countdown_text);
        selectLabel = (TextView)selectContainer.findViewById(R.id.select_label);
        selectLabel.setOnClickListener(this);
        countdownText.setOnClickListener(this);
        selectValue.setOnClickListener(this);


        radioContainer = slideSelectContainer.findViewById(R.id.radio_layout);
        radioContainer.setOnClickListener(this);

        radioGroup = (NeteaseRadioGroup)radioContainer.findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(timerRadioListener);
        radioGroup.clearFocus();

        radioButton1 = (NeteaseRadioButton) radioContainer.findViewById(R.id.radio1);
        radioButton2 = (NeteaseRadioButton) radioContainer.findViewById(R.id.radio2);
        radioButton3 = (NeteaseRadioButton) radioContainer.findViewById(R.id.radio3);
        radioButton4 = (NeteaseRadioButton) radioContainer.findViewById(R.id.radio4);

        
        chapterList = (RecyclerView) radioContainer.findViewById(R.id.chapter_list);

    }

    private void initSpeakerList(){

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        chapterList.setLayoutManager(linearLayoutManager);

        chapterTitles = pageView.getSpeechSpeakers();

        String selected = ReadSettings.getSpeechSpeaker(this);
        int position = findChapterIndex(selected);
        recyclerAdapter = new SpeakerAdapter(this,chapterTitles, position);
        recyclerAdapter.setOnItemSelectedListener(tocItemListener);
        chapterList.setAdapter(recyclerAdapter);
        chapterList.scrollToPosition(position);

    }

}
