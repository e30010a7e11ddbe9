/*
 * Drives the full-screen audiobook player. It picks the audio source to show from saved state, the
 * launch intent or the last played source, loads its details and chapter list from the local
 * database and the network, and renders title, cover, pricing and comment count. Playback is
 * handed to the shared AudioPlayer, whose callbacks arrive here through OnPlayerListener.
 * AudioPlayerHelp holds the shared source, the chapter list and a flag telling whether the
 * player's playlist belongs to this source; play, next and previous build a playlist from the
 * chapter list when that flag is false and steer the running playlist otherwise. Purchase,
 * mobile-data confirmation, sleep timer, shelf, comment and new-user reward flows open other
 * screens or dialogs and report back through onActivityResult or EventBus events, and every
 * network request is tracked so onDestroy can cancel it.
 */
package com.netease.library.ui.audioplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.TimeUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.audioplayer.AudioPlayer;
import com.netease.audioplayer.OnOpenMusicServiceListener;
import com.netease.audioplayer.OnPlayerListener;
import com.netease.audioplayer.model.MusicInfoBean;
import com.netease.audioplayer.playerview.OnPlayerViewBtnListener;
import com.netease.audioplayer.playerview.OnPlayerViewListener;
import com.netease.audioplayer.playerview.PlayerView;
import com.netease.audioplayer.util.NetUtil;
import com.netease.config.PrefConfig;
import com.netease.framework.SkinManager;
import com.netease.framework.ui.widget.MyScrollView2;
import com.netease.library.net.BaseConfig;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.model.AudioSource;
import com.netease.library.net.model.NewUserWelfare;
import com.netease.library.net.model.NewUserWelfareReceiveModel;
import com.netease.library.net.parser.LibraryParser;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.net.request.PrisRequestPost;
import com.netease.library.ui.audioplayer.ManagerCatalog.AddAudioSourceAsyncTask;
import com.netease.library.ui.audioplayer.ManagerCatalog.AddCatalogAsyncTask;
import com.netease.library.ui.audioplayer.ManagerCatalog.QueryAudioSourceAsyncTask;
import com.netease.library.ui.audioplayer.ManagerCatalog.QueryCatalogAsyncTask;
import com.netease.library.ui.audioplayer.event.ChangeMusicEvent;
import com.netease.library.ui.audioplayer.event.SetTimeEvent;
import com.netease.library.ui.base.BaseActivity;
import com.netease.library.ui.home.event.AudioPlayerFetchNewUserWelfareEvent;
import com.netease.library.ui.home.event.FetchNewUserWelfareEvent;
import com.netease.library.ui.info.view.DueOverView;
import com.netease.library.ui.screenshot.callback.IDueOverViewOnClick;
import com.netease.library.ui.store.BookCommentActivity;
import com.netease.library.util.BlurUtil;
import com.netease.library.util.SystemUtils;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.base.PostBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.AudioPlayerHelp;
import com.netease.pris.PRISAPI;
import com.netease.pris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.activity.dialog.NewUserWelfareDialog;
import com.netease.pris.activity.view.statusbar.StatusBarUtil;
import com.netease.pris.atom.data.BookShare;
import com.netease.pris.book.model.BookState;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.service.boolShelf.callback.AddShelfBookCallBack;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.database.ManagerReadHistory;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.Util;
import com.netease.service.pris.PRISService;
import com.netease.update.Helpers;
import com.netease.util.ImageUtilNew;
import com.netease.util.SaleTimeCountDown;
import com.netease.wm.util.device.DisplayCutoutUtil;

import de.greenrobot.event.EventBus;

import imageloader.core.loader.LoadCompleteCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The instance is at once the click handler for its own buttons, the player's event listener and
 * the sale countdown's callback, so all three kinds of callbacks land on this one object.
 */
@Route(path = "/app/AudioPlayerActivity")
public class AudioPlayerActivity extends BaseActivity implements View.OnClickListener, OnPlayerListener, SaleTimeCountDown.ICountDownCallBack {
    /**
     * Share data for the current source, held statically. Each fetch resets it to null first and
     * fills it only on success, so readers see null while a request is in flight or after an
     * error.
     */
    public static BookShare bookShare;
    /**
     * Static flag set in onDestroy and cleared in onResume; being static, it reflects whichever
     * instance ran those methods most recently.
     */
    public static boolean isDestroyed = false;
    /**
     * Origin passed in the launch intent; values 1, 2 and 8 let a completed source still render
     * its details instead of the due-over view.
     */
    private int fromType = 0;
    /**
     * Read from the intent only when a book id was passed; while true, onResume runs stopPlayer.
     */
    private boolean playOnStart = false;
    /**
     * Every request started here is added to one of these two lists so onDestroy can cancel it.
     * Both are created in onCreate before any method that enqueues a request.
     */
    private List<GetBaseRequest> getRequests;
    private List<PostBaseRequest> postRequests;
    /**
     * Created in initViews on the UI thread; countdown text updates are posted to it, and
     * stopCountDownTimer clears anything still queued.
     */
    private Handler handler;
    private boolean hasDisplayCutout;
    private View titleView;
    private RelativeLayout mainContainer;
    private TextView bookNameText;
    private DueOverView dueOverView;
    private TextView relateBookText;
    private PlayerView playerView;
    private TextView chapterTitleText;
    private TextView authorText;
    private TextView anchorText;
    private TextView articleCountText;
    private ImageView coverImage;
    private ImageView pageBgImage;
    private String bookId;
    private MyScrollView2 scrollView;
    private TextView descriptionText;
    private TextView addShelfText;
    private TextView downloadText;
    private View commentLayout;
    private ImageView commentIcon;
    private TextView commentCountText;
    private RelativeLayout discountPriceLayout;
    private TextView priceText;
    private TextView discountNewPriceText;
    private TextView discountOldPriceText;
    private TextView discountTimeText;
    private SaleTimeCountDown countDown;
    private MusicInfoBean currentMusic;
    /**
     * Duration and last reported progress of the current track, kept from player callbacks so the
     * end-of-chapter timer can work out the remaining time.
     */
    private long musicDuration;
    private int musicPosition;
    /**
     * Raised when the player reports a track that needs purchase. checkBuyRequired opens a
     * purchase screen only while this is true and the waiting track is still the current one; any
     * purchase result lowers it.
     */
    private boolean buyRequested;
    private MusicInfoBean pendingBuyMusic;
    private boolean isResumed;
    private NewUserWelfareDialog welfareDialog;
    private CustomAlertDialog alertDialog;
    /**
     * Raised by onMiddleItem and lowered by onBufferingComplete. While raised, a seek taken from
     * shelf progress is parked in pendingSeek and pendingSeekPosition and applied once buffering
     * completes.
     */
    private boolean isPreparing;
    private boolean pendingSeek;
    private int pendingSeekPosition;
    /**
     * Set by onPause, and also used as a guard so only one mobile-data dialog is requested at a
     * time; onResume and either dialog button clear it.
     */
    private boolean isPaused = false;
    /**
     * Action to replay after the user allows mobile-data playback: 0 previous, 1 play or resume, 2
     * next. Each player-view button sets it before acting, and 1 is the starting value.
     */
    private int pendingAction = 1;
    /**
     * Buttons for the catalog and sleep timer screens; isFastClick drops rapid repeat taps so a
     * double tap does not open the screen twice.
     */
    OnPlayerViewBtnListener playerViewBtnListener = new OnPlayerViewBtnListener() {
        @Override
        public void onCatalogClick() {
            if (!SystemUtils.isFastClick()) {
                MAStatistic.trackEvent("j2-5", new String[0]);
                AudioCatalogActivity.startForResult(AudioPlayerActivity.this, AudioPlayerHelp.audioSource, 101);
            }
        }

        @Override
        public void onTimerClick() {
            if (!SystemUtils.isFastClick()) {
                MAStatistic.trackEvent("j2-9", new String[0]);
                AudioSetTimeActivity.start(AudioPlayerActivity.this, AudioPlayerHelp.audioSource, 0);
            }
        }
    };
    OnPlayerViewListener playerViewListener = new OnPlayerViewListener() {
        @Override
        public void onPlayClick() {
            // Taps are ignored while the player is still preparing a track. If the running
            // playlist is this source, play and pause are toggled; otherwise playMusic(null)
            // builds the playlist from the chapter list and picks the start chapter.
            if (!AudioPlayer.isPreparing()) {
                pendingAction = 1;
                if (AudioPlayerHelp.isCurrentPlaylist) {
                    AudioPlayer.playOrPause();
                    playerView.refreshPlayIcon();
                    if (AudioPlayerHelp.audioSource != null && currentMusic != null) {
                        MAStatistic.trackEvent("j2-14", new String[]{AudioPlayerHelp.audioSource.getId(), currentMusic.getArticleUuid()});
                    }
                } else {
                    AudioPlayerActivity.this.playMusic((MusicInfoBean) null);
                }
            }
        }

        @Override
        public void onPreviousClick() {
            pendingAction = 0;
            AudioPlayerActivity.this.playPrevious();
            MAStatistic.trackEvent("j2-6", new String[0]);
        }

        @Override
        public void onNextClick() {
            pendingAction = 2;
            AudioPlayerActivity.this.playNext();
            MAStatistic.trackEvent("j2-8", new String[0]);
        }

        @Override
        public void onSeek() {
            MAStatistic.trackEvent("j2-4", new String[0]);
        }
    };
    /**
     * Shelf service callbacks may carry the ids of any books. Each handler walks the list and
     * updates the button only when an id equals the current source's id.
     */
    AddShelfBookCallBack addShelfCallBack = new AddShelfBookCallBack() {
        @Override
        public void onShelfAddSuccess(List<String> bookIds) {
            if (bookIds != null && !bookIds.isEmpty()) {
                // The do-while advances until it meets a matching id; reaching the end of the
                // iterator, or having no current source, returns without touching the UI.
                Iterator<String> iterator = bookIds.iterator();
                String bookId;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    bookId = iterator.next();
                } while (AudioPlayerHelp.audioSource == null || !AudioPlayerHelp.audioSource.getId().equals(bookId));

                AudioPlayerActivity.this.setShelfAddedState();
                ToastUtils.showToast(AudioPlayerActivity.this, R.string.audio_player_addshelfed);
                NTLog.info("AudioPlayerActivity", "onShelfAddSuccess update view ");
            }
        }

        @Override
        public void onShelfAddFailed(List<String> bookIds) {
            if (bookIds != null && !bookIds.isEmpty()) {
                Iterator<String> iterator = bookIds.iterator();
                String bookId;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    bookId = iterator.next();
                } while (AudioPlayerHelp.audioSource == null || !AudioPlayerHelp.audioSource.getId().equals(bookId));

                // A failed add restores the clickable add-to-shelf state.
                AudioPlayerActivity.this.setShelfNotAddedState();
                NTLog.info("AudioPlayerActivity", "onShelfAddError");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_audio_player);

        // Notch detection can throw on some devices; a failure leaves hasDisplayCutout false, so
        // no extra top margin is applied later.
        try {
            this.hasDisplayCutout = DisplayCutoutUtil.hasNotch(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The source is chosen in this order: saved state after recreation, then a book id from
        // the intent, else the source the player was last built from, which may be null. The play
        // and origin extras are read only when an id was passed.
        if (savedInstanceState != null) {
            this.bookId = savedInstanceState.getString("extra_id");
            AudioPlayerHelp.audioSource = (AudioSource)savedInstanceState.getSerializable("extra_audioSource");
        } else {
            Intent intent = this.getIntent();
            this.bookId = intent.getStringExtra("extra_id");
            if (TextUtils.isEmpty(this.bookId)) {
                AudioPlayerHelp.audioSource = AudioPlayerTools.currentSource;
            } else {
                AudioPlayerHelp.audioSource = new AudioSource(this.bookId);
                this.playOnStart = intent.getBooleanExtra("extra_is_play", false);
                this.fromType = intent.getIntExtra("extra_from", 0);
            }
        }

        // These lists must exist before loadData and fetchNewUserWelfare enqueue requests into
        // them.
        this.getRequests = new ArrayList<>();
        this.postRequests = new ArrayList<>();
        // Registration is guarded because EventBus refuses to register the same subscriber twice;
        // the onEvent methods receive timer, chapter change and reward events.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Order matters: views must exist before initPlayerService shows progress on playerView,
        // and loadData needs the source resolved above.
        this.initViews();
        this.initPlayerService();
        this.loadData();
        AudioPlayer.addPlayerListener(this);
        if (AudioPlayerHelp.audioSource != null) {
            PRISAPI.getInstance().submitLimitRequest(AudioPlayerHelp.audioSource.getId(), 1);
        }

        this.fetchNewUserWelfare();
        ModuleServiceManager.getInstance().getBookShelfService().addShelfCallBackListener(this.addShelfCallBack);
        // When the source is already on the shelf, the shelf service is told that the book was
        // opened.
        if (AudioPlayerHelp.audioSource != null && ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook(AudioPlayerHelp.audioSource.getId())) {
            ModuleServiceManager.getInstance().getBookShelfService().openBookItem(AudioPlayerHelp.audioSource.getId());
        }

    }

    /**
     * Re-registers the player view with the player, then stops playback; called from onResume and
     * onPlaySuccess.
     */
    private void stopPlayer() {
        this.playerView.register();
        AudioPlayer.stop();
    }

    private void initViews() {
        this.titleView = this.findViewById(R.id.audio_player_title);
        ImageView imageView = (ImageView)this.findViewById(R.id.audio_player_back);
        imageView.setOnClickListener(this);
        this.mainContainer = (RelativeLayout)this.findViewById(R.id.rl_main_container);
        this.bookNameText = (TextView)this.findViewById(R.id.audio_player_book_name);
        imageView = (ImageView)this.findViewById(R.id.audio_player_more);
        imageView.setOnClickListener(this);
        TextView textView = (TextView)this.findViewById(R.id.audio_player_download);
        textView.setOnClickListener(this);
        this.relateBookText = (TextView)this.findViewById(R.id.audio_player_relate_book);
        this.relateBookText.setOnClickListener(this);
        this.playerView = (PlayerView)this.findViewById(R.id.playerview);
        this.playerView.setOnPlayerViewBtnListener(this.playerViewBtnListener);
        this.playerView.setOnPlayerViewListener(this.playerViewListener);
        this.chapterTitleText = (TextView)this.findViewById(R.id.audio_player_chapter_title);
        this.authorText = (TextView)this.findViewById(R.id.audio_player_author);
        this.anchorText = (TextView)this.findViewById(R.id.audio_player_anchor);
        this.articleCountText = (TextView)this.findViewById(R.id.audio_player_articleCount);
        this.descriptionText = (TextView)this.findViewById(R.id.audio_player_description);
        this.discountPriceLayout = (RelativeLayout)this.findViewById(R.id.audio_player_discount_price_layout);
        this.priceText = (TextView)this.findViewById(R.id.audio_player_price_text);
        this.discountNewPriceText = (TextView)this.findViewById(R.id.audio_player_discount_price_new_price);
        this.discountOldPriceText = (TextView)this.findViewById(R.id.audio_player_discount_price_old_price);
        // setFlags replaces every paint flag with strike-through plus anti-alias, so the
        // old price is drawn crossed out.
        this.discountOldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        this.discountTimeText = (TextView)this.findViewById(R.id.audio_player_discount_price_time);
        this.handler = new Handler();
        this.coverImage = (ImageView)this.findViewById(R.id.audio_player_cover);
        this.pageBgImage = (ImageView)this.findViewById(R.id.audio_player_page_bg);
        this.addShelfText = (TextView)this.findViewById(R.id.audio_player_add_shelf);
        this.downloadText = (TextView)this.findViewById(R.id.audio_player_download);
        this.commentLayout = this.findViewById(R.id.audio_player_comment_layout);
        this.commentIcon = (ImageView)this.findViewById(R.id.audio_player_comment_icon);
        this.commentIcon.setImageDrawable(SkinManager.getInstance(this).getDrawable2(R.drawable.audio_player_comment_normal));
        this.commentCountText = (TextView)this.findViewById(R.id.audio_player_comment_count);
        this.commentCountText.setVisibility(View.GONE);
        this.addShelfText.setOnClickListener(this);
        this.downloadText.setOnClickListener(this);
        this.commentLayout.setOnClickListener(this);
        this.scrollView = (MyScrollView2)this.findViewById(R.id.audio_player_scrollview);
        this.scrollView.setOnScrollListener(new MyScrollView2.OnScrollListener() {
            @Override
            public void onScrolled(int scrollH) {
                MAStatistic.trackEvent("j2-3", new String[0]);
            }
        });
        this.dueOverView = (DueOverView)this.findViewById(R.id.audio_player_dueover_view);
        this.dueOverView.setClickListener(new IDueOverViewOnClick() {
            @Override
            public void onBackClick() {
                AudioPlayerActivity.this.finish();
            }
        });
        // With a notch, content is laid out under the status bar (see setStatusBarTransparent), so
        // the title bar and due-over view get a top margin. The margin is the cutout height, else
        // the status bar height, else 35 dp; a zero-height cutout on an 80 px status bar gives an
        // 80 px margin.
        if (this.hasDisplayCutout) {
            try {
                Rect cutoutRect = DisplayCutoutUtil.getCutoutRect(this);
                int notchHeight = cutoutRect.bottom - cutoutRect.top;
                if (notchHeight == 0) {
                    notchHeight = StatusBarUtil.getStatusBarHeight(this, this.getWindow());
                    if (notchHeight == 0) {
                        notchHeight = Util.dpToPx(ContextUtil.getContext(), 35.0F);
                    }
                }

                RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams)this.titleView.getLayoutParams();
                p1.setMargins(0, notchHeight, 0, 0);
                this.titleView.setLayoutParams(p1);
                FrameLayout.LayoutParams p2 = (FrameLayout.LayoutParams)this.dueOverView.getLayoutParams();
                p2.setMargins(0, notchHeight, 0, 0);
                this.dueOverView.setLayoutParams(p2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Completion is reported asynchronously through addShelfCallBack, which switches the button
     * state.
     */
    private void addToShelf(String bookId) {
        ModuleServiceManager.getInstance().getBookShelfService().addShelfBook(bookId);
    }

    /**
     * Disabling clicks stops the same book from being added twice; the text, a dimmed color and a
     * disabled icon show it is on the shelf.
     */
    private void setShelfAddedState() {
        this.addShelfText.setClickable(false);
        this.addShelfText.setText(this.getString(R.string.audio_player_addshelfed));
        this.addShelfText.setTextColor(this.getResources().getColor(R.color.color_ffffff_60));
        this.addShelfText.setCompoundDrawablesWithIntrinsicBounds(null, SkinManager.getInstance(this).getDrawable2(R.drawable.audio_player_bookshelf_disable), null, null);
    }

    private void setShelfNotAddedState() {
        this.addShelfText.setClickable(true);
        this.addShelfText.setText(this.getString(R.string.audio_player_addshelf));
        this.addShelfText.setTextColor(this.getResources().getColor(R.color.color_ffffff));
        this.addShelfText.setCompoundDrawablesWithIntrinsicBounds(null, SkinManager.getInstance(this).getDrawable2(R.drawable.audio_player_bookshelf), null, null);
    }

    /**
     * The id is saved only when present and the source always, even when null, so onCreate can
     * restore both without rereading the intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!TextUtils.isEmpty(this.bookId)) {
            outState.putString("extra_id", this.bookId);
        }

        outState.putSerializable("extra_audioSource", AudioPlayerHelp.audioSource);
    }

    /**
     * API 19 and 20 use the translucent flag; from 21 the window draws its own bar background,
     * which is made fully transparent. The layout flags then let content extend under the status
     * bar. Because onResume calls this, it is reapplied each time the screen returns.
     */
    private void setStatusBarTransparent() {
        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT < 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }

        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * While the music service is not yet available, a progress indicator stays up until the
     * service reports it has opened; binding is then requested.
     */
    private void initPlayerService() {
        if (AudioPlayer.getMusicService() == null) {
            AudioPlayer.setOpenMusicServiceListener(new OnOpenMusicServiceListener() {
                @Override
                public void onServiceOpened() {
                    AudioPlayerActivity.this.playerView.hideProgress();
                }

                @Override
                public void onServiceClosed() {
                }
            });
            this.playerView.showProgress();
            AudioPlayer.ensureServiceBound();
        }

        // A one-shot allowance: the config flag is consumed by resetting it to false and is passed
        // on to the player as config mode 1.
        if (BaseConfig.isAllowNoWifiPlay()) {
            BaseConfig.setAllowNoWifiPlay(false);
            AudioPlayer.setConfigMode(1);
        }

    }

    /**
     * The source fetch and the catalog load both run asynchronously. musicList is cleared first so
     * chapters of a previously shown source cannot be played for this one.
     */
    private void loadData() {
        this.fetchAudioSource();
        this.updatePlayingState();
        AudioPlayerHelp.musicList.clear();
        this.queryCatalog();
    }

    /**
     * The locally stored catalog is read first and replaces musicList only when non-empty; the
     * network catalog is fetched afterwards in every case, including an empty local result.
     */
    private void queryCatalog() {
        if (AudioPlayerHelp.audioSource != null) {
            QueryCatalogAsyncTask.launch(this, AudioPlayerHelp.audioSource.getId(), new QueryCatalogAsyncTask.OnAsyncQueryResult() {
                @Override
                public void onResult(List<MusicInfoBean> list) {
                    if (list.size() > 0) {
                        AudioPlayerHelp.musicList.clear();
                        AudioPlayerHelp.musicList.addAll(list);
                    }

                    AudioPlayerActivity.this.fetchCatalog();
                }
            });
        }

    }

    /**
     * The flag is true only when the player's playlist id equals this source's id; with a null
     * source it keeps its previous value.
     */
    private void updatePlayingState() {
        if (AudioPlayerHelp.audioSource != null) {
            AudioPlayerHelp.isCurrentPlaylist = AudioPlayerHelp.audioSource.getId().equals(AudioPlayer.getPlaylistId());
        }

    }

    /**
     * Stores the source as the shared current source and renders it; isFromLocal only decides
     * whether the remaining-free-time toast may show.
     */
    private void updateAudioSourceUi(AudioSource audioSource, boolean isFromLocal) {
        AudioPlayerHelp.audioSource = audioSource;
        if (AudioPlayerHelp.audioSource != null) {
            // A completed source shows the due-over view and skips all other rendering, unless the
            // origin is 1, 2 or 8.
            if (AudioPlayerHelp.audioSource.isCompleted() && this.fromType != 8 && this.fromType != 2 && this.fromType != 1) {
                this.dueOverView.setVisibility(View.VISIBLE);
            } else {
                // Share data and read history are refreshed every time a source is rendered.
                this.fetchBookShare();
                if (AudioPlayerHelp.audioSource != null) {
                    ManagerReadHistory.recordReadHistory(AudioPlayerHelp.audioSource.getId(), AudioPlayerHelp.audioSource.getTitle(), AudioPlayerHelp.audioSource.getAnchor(), AudioPlayerHelp.audioSource.getBookType());
                }

                // Null or empty fields become empty strings inside the formatted name, author and
                // anchor labels.
                String bookName = !TextUtils.isEmpty(audioSource.getTitle()) ? audioSource.getTitle() : "";
                String author = !TextUtils.isEmpty(audioSource.getAuthor()) ? audioSource.getAuthor() : "";
                String anchor = !TextUtils.isEmpty(audioSource.getAnchor()) ? audioSource.getAnchor() : "";
                this.bookNameText.setText(bookName);
                this.authorText.setText(this.getString(R.string.audio_player_author, new Object[]{author}));
                this.anchorText.setText(this.getString(R.string.audio_player_anchor, new Object[]{anchor}));
                // Book status 1 chooses the finished-series wording for the chapter count.
                if (AudioPlayerHelp.audioSource.getBookStatus() == 1) {
                    this.articleCountText.setText(this.getString(R.string.audio_player_articlecount_end, new Object[]{"" + audioSource.getArticleCount()}));
                } else {
                    this.articleCountText.setText(this.getString(R.string.audio_player_articlecount, new Object[]{"" + audioSource.getArticleCount()}));
                }

                this.descriptionText.setText(audioSource.getDescription());
                if (TextUtils.isEmpty(AudioPlayerHelp.audioSource.getRelateId())) {
                    this.relateBookText.setVisibility(View.GONE);
                } else {
                    this.relateBookText.setVisibility(View.VISIBLE);
                }

                this.updateCommentCount(audioSource.getCommentCount());
                // Only the added state is applied here; a source not on the shelf keeps whatever
                // state the button already shows.
                if (ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook(AudioPlayerHelp.audioSource.getId())) {
                    this.setShelfAddedState();
                }

                // The cover and the page background come from the same bitmap, the background as a
                // blurred copy; without a cover URL a bundled default image fills both.
                String coverUrl = audioSource.getCover();
                if (!TextUtils.isEmpty(coverUrl)) {
                    // local covers are loaded as file URIs
                    ImageUtilNew.loadImage(this, !URLUtil.isNetworkUrl(coverUrl) ? "file://" + coverUrl : coverUrl, new LoadCompleteCallback() {
                        @Override
                        public void onLoadComplete(Object obj) {
                            this.showCover((Bitmap)obj);
                        }

                        public void showCover(Bitmap resource) {
                            AudioPlayerActivity.this.coverImage.setImageBitmap(resource);
                            AudioPlayerActivity.this.pageBgImage.setImageBitmap(BlurUtil.scaledBlur(resource, 20, 10));
                        }

                        @Override
                        public void onLoadFailed(Exception e) {
                        }
                    });
                } else {
                    Bitmap bgBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lock_screen_bg_default_desktop);
                    this.coverImage.setImageBitmap(bgBitmap);
                    bgBitmap = BlurUtil.scaledBlur(bgBitmap, 20, 10);
                    this.pageBgImage.setImageBitmap(bgBitmap);
                }

                // Pricing runs three separate checks in turn. With a discount, the struck-through
                // old price and the discounted price are shown, whole-book totals for chargeType 2
                // and per-chapter prices otherwise, and the countdown runs to the discount end.
                if (!audioSource.isNoDiscount()) {
                    this.discountPriceLayout.setVisibility(View.VISIBLE);
                    this.discountOldPriceText.setVisibility(View.VISIBLE);
                    if (audioSource.getChargeType() == 2) {
                        this.priceText.setText(this.getString(R.string.audio_player_all_discount_price));
                        this.discountOldPriceText.setText(this.getString(R.string.audio_player_old_price, new Object[]{"" + audioSource.getTotalPrice()}));
                        this.discountNewPriceText.setText(this.getString(R.string.audio_player_old_price, new Object[]{"" + audioSource.getTotalDiscountPrice()}));
                    } else {
                        this.priceText.setText(this.getString(R.string.audio_player_discount_price));
                        this.discountOldPriceText.setText(this.getString(R.string.audio_player_old_price, new Object[]{"" + audioSource.getPrice()}));
                        this.discountNewPriceText.setText(this.getString(R.string.audio_player_old_price, new Object[]{"" + audioSource.getDiscountPrice()}));
                    }

                    if (this.countDown == null) {
                        this.countDown = new SaleTimeCountDown(this, this);
                    }

                    this.countDown.start(audioSource.getDiscountEndTime());
                    this.discountNewPriceText.setTextColor(this.getResources().getColor(R.color.color_ed6460));
                }

                // The limited-free check runs after the discount check, so when both apply, its
                // free label and free end time replace the discount text and countdown.
                // Notifications are enabled only during a free period.
                AudioPlayer.setNotificationEnabled(!audioSource.isNoLimitFree());
                if (!audioSource.isNoLimitFree()) {
                    this.discountPriceLayout.setVisibility(View.VISIBLE);
                    this.discountOldPriceText.setVisibility(View.VISIBLE);
                    if (audioSource.getChargeType() == 2) {
                        this.priceText.setText(this.getString(R.string.audio_player_all_discount_price));
                        // The old price is written only when positive; otherwise the text left by
                        // an earlier render stays.
                        if (audioSource.getTotalPrice() > 0) {
                            this.discountOldPriceText.setText(this.getString(R.string.audio_player_old_price, new Object[]{"" + audioSource.getTotalPrice()}));
                        }
                    } else {
                        this.priceText.setText(this.getString(R.string.audio_player_discount_price));
                        if (audioSource.getPrice() > 0) {
                            this.discountOldPriceText.setText(this.getString(R.string.audio_player_old_price, new Object[]{"" + audioSource.getPrice()}));
                        }
                    }

                    this.discountOldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    this.discountNewPriceText.setText(this.getString(R.string.audio_player_free_text));
                    if (this.countDown == null) {
                        this.countDown = new SaleTimeCountDown(this, this);
                    }

                    this.countDown.start(audioSource.getFreeEndTime());
                    // The remaining free time is toasted only for shelf books and only when the
                    // caller passed isFromLocal as true.
                    if (isFromLocal && ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook(AudioPlayerHelp.audioSource.getId())) {
                        String remainText = TimeUtil.formatDurationText(this, audioSource.getFreeRemainTime());
                        if (!TextUtils.isEmpty(remainText)) {
                            ToastUtils.showText(this, this.getString(R.string.audio_player_discount_remian) + remainText);
                        }
                    }

                    this.discountNewPriceText.setTextColor(this.getResources().getColor(R.color.color_ed6460));
                }

                // With neither a discount nor a free period, the extra price row is hidden and the
                // main price shows the full price, or the free label when the price is 0 or less,
                // in white instead of red.
                if (audioSource.isNoDiscount() && audioSource.isNoLimitFree()) {
                    this.discountPriceLayout.setVisibility(View.GONE);
                    this.discountOldPriceText.setVisibility(View.GONE);
                    if (audioSource.getChargeType() == 2) {
                        this.priceText.setText(this.getString(R.string.audio_player_all_discount_price));
                        if (audioSource.getTotalPrice() > 0) {
                            this.discountNewPriceText.setText(this.getString(R.string.audio_player_old_price, new Object[]{"" + audioSource.getTotalPrice()}));
                        } else {
                            this.discountNewPriceText.setText(this.getString(R.string.audio_player_free_text));
                        }
                    } else {
                        this.priceText.setText(this.getString(R.string.audio_player_discount_price));
                        if (audioSource.getPrice() > 0) {
                            this.discountNewPriceText.setText(this.getString(R.string.audio_player_old_price, new Object[]{"" + audioSource.getPrice()}));
                        } else {
                            this.discountNewPriceText.setText(this.getString(R.string.audio_player_free_text));
                        }
                    }

                    this.discountNewPriceText.setTextColor(this.getResources().getColor(R.color.color_ffffff));
                }
            }

        }
    }

    /**
     * Builds the player's playlist from the chapters, tagged with this source's id, and records
     * the source as current for later launches without an id. Returns false for a null or empty
     * list so callers can show a load error.
     */
    private boolean playCatalog(List<MusicInfoBean> catalogInfos) {
        boolean selected = false;
        if (catalogInfos != null && catalogInfos.size() > 0) {
            selected = true;
            AudioPlayerTools.currentSource = AudioPlayerHelp.audioSource;
            AudioPlayer.setPlaylistWithId(catalogInfos, AudioPlayerTools.currentSource.getId());
        }

        return selected;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.exitAndStop();
    }

    /**
     * The player is released only when it is neither playing nor preparing; otherwise playback
     * continues after the screen closes. A different statistic is tracked for each case.
     */
    private void exitAndStop() {
        if (!AudioPlayer.isPlaying() && !AudioPlayer.isPreparing()) {
            MAStatistic.trackEvent("j2-13", new String[0]);
            AudioPlayer.release();
        } else {
            MAStatistic.trackEvent("j2-1", new String[0]);
        }

        this.finish();
    }

    @Override
    public void onClick(View v) {
        // Shelf, download, comment and related-book actions all act on the shared current source.
        switch(v.getId()) {
            case R.id.audio_player_add_shelf:
                MAStatistic.trackEvent("j2-10", new String[]{AudioPlayerHelp.audioSource.getId()});
                this.addToShelf(AudioPlayerHelp.audioSource.getId());
                break;
            case R.id.audio_player_back:
                this.exitAndStop();
                break;
            case R.id.audio_player_more:
                AudioMoreActivity.start(this, 0);
                MAStatistic.trackEvent("j2-2", new String[0]);
                break;
            case R.id.audio_player_download:
                MAStatistic.trackEvent("j2-11", new String[0]);
                AudioDownloadActivity.startForResult(this, AudioPlayerHelp.audioSource, 101);
                break;
            case R.id.audio_player_comment_layout:
                MAStatistic.trackEvent("j2-12", new String[0]);
                BookCommentActivity.startForResult(this, AudioPlayerHelp.audioSource.getId(), 103);
                break;
            case R.id.audio_player_relate_book:
                if (!TextUtils.isEmpty(AudioPlayerHelp.audioSource.getRelateId())) {
                    MAStatistic.trackEvent("j2-32", new String[]{AudioPlayerHelp.audioSource.getRelateId()});
                    // Relate type 21 is handed to the detail screen as its boolean argument.
                    SubsInfoActivity.launchById(this, AudioPlayerHelp.audioSource.getRelateId(), AudioPlayerHelp.audioSource.getRelateType() == 21);
                }
        }

    }

    /**
     * Cancels every request still tracked so their callbacks do not reach a destroyed screen, then
     * detaches from EventBus, the player and the shelf service. Playback itself is not stopped
     * here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        AudioPlayer.setOpenMusicServiceListener((OnOpenMusicServiceListener)null);
        if (this.getRequests != null) {
            for (GetBaseRequest request : this.getRequests) {
                request.cancel();
            }

            this.getRequests.clear();
        }

        if (this.postRequests != null) {
            for (PostBaseRequest request : this.postRequests) {
                request.cancel();
            }

            this.postRequests.clear();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        this.playerView.unregister();
        AudioPlayer.removePlayerListener(this);
        ModuleServiceManager.getInstance().getBookShelfService().removeShelfCallBackListener(this.addShelfCallBack);
    }

    /**
     * Turns a timer choice into a quit limit for the player. Indices 0 to 3 pass the fixed limits
     * 900000, 1800000, 3600000 and 5400000; 4 passes what is left of the current track and marks
     * the view for reset; 5 passes 0. Any earlier end-of-chapter mark is cleared first.
     */
    public void onEvent(SetTimeEvent event) {
        this.playerView.setResetTime(false);
        timeResetPending = false;
        switch(event.getTimeIndex()) {
            case 0:
                AudioPlayer.setProgress(900000L);
                break;
            case 1:
                AudioPlayer.setProgress(1800000L);
                break;
            case 2:
                AudioPlayer.setProgress(3600000L);
                break;
            case 3:
                AudioPlayer.setProgress(5400000L);
                break;
            case 4:
                // stop when the current chapter ends
                this.playerView.setResetTime(true);
                timeResetPending = true;
                // The remaining time is duration minus last reported position, e.g. 300000 and
                // 120000 give 180000; both come from player callbacks, so the limit is only as
                // fresh as the last progress update.
                AudioPlayer.setProgress(this.musicDuration - this.musicPosition);
                break;
            case 5:
                AudioPlayer.setProgress(0L);
                break;
            default:
        }

    }

    /**
     * Inside the running playlist the chosen track is located and played there; otherwise
     * playMusic rebuilds the playlist from the chapter list and starts that track.
     */
    public void onEvent(ChangeMusicEvent event) {
        if (AudioPlayerHelp.isCurrentPlaylist) {
            AudioPlayer.playAt(AudioPlayer.playlist.indexOf(event.getMusic()));
        } else {
            this.playMusic(event.getMusic());
        }

    }

    @Override
    public void onProgressUpdate(int position) {
        this.musicPosition = position;
    }

    /**
     * The chapter title appears only when the player's playlist is this source; otherwise it is
     * blanked so another book's chapter is not shown here.
     */
    @Override
    public void onMusicInformation(MusicInfoBean music, long duration, int index) {
        if (AudioPlayerHelp.isCurrentPlaylist) {
            this.chapterTitleText.setText(music.getTitle());
        } else {
            this.chapterTitleText.setText("");
        }

        this.currentMusic = music;
        this.musicDuration = duration;
    }

    @Override
    public void onLastItem() {
        this.playerView.hideProgress();
    }

    @Override
    public void onBufferingStart() {
    }

    /**
     * Static, so the end-of-chapter mark outlives this activity being recreated; set only by timer
     * choice 4 and cleared by any other choice or by a stop.
     */
    private static boolean timeResetPending = false;
    @Override
    public void onQuitTimeChange(long timeLimit) {
        this.playerView.setTime((int)timeLimit);
        if (timeLimit > 0L && AudioPlayerHelp.isCurrentPlaylist && timeResetPending) {
            this.playerView.setResetTime(true);
        }

    }

    /**
     * The purchase screen is not opened here directly: the request is stored, and checkBuyRequired
     * opens it now if the screen is resumed or at the next onResume.
     */
    @Override
    public void onNeedBuy(MusicInfoBean purchaseMusic) {
        MAStatistic.trackEvent("j2-7", new String[0]);
        this.playerView.hideProgress();
        this.buyRequested = true;
        this.pendingBuyMusic = purchaseMusic;
        this.checkBuyRequired();
    }

    @Override
    public void onPlayerResume() {
    }

    @Override
    public void onPlayerPause() {
    }

    @Override
    public void onSingleItem() {
    }

    @Override
    public void onPlayNext() {
    }

    @Override
    public void onNoNetwork() {
        ToastUtils.showToast(this, R.string.net_disconnected_retry_later);
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    /**
     * A stop clears the end-of-chapter mark and tells the view to show no timer.
     */
    @Override
    public void onPlayStop() {
        this.playerView.setResetTime(false);
        timeResetPending = false;
        this.playerView.setTime(-1);
    }

    @Override
    public void onMiddleItem() {
        this.isPreparing = true;
    }

    /**
     * A seek parked while the track was preparing is applied here, and only once.
     */
    @Override
    public void onBufferingComplete(long progress) {
        if (this.pendingSeek) {
            AudioPlayer.seekTo(this.pendingSeekPosition);
            this.pendingSeek = false;
        }

        this.isPreparing = false;
        this.playerView.hideProgress();
    }

    @Override
    public void onMusicChange(MusicInfoBean music, long duration, int index) {
        if (AudioPlayerHelp.isCurrentPlaylist) {
            this.chapterTitleText.setText(music.getTitle());
        } else {
            this.chapterTitleText.setText("");
        }

        this.currentMusic = music;
        this.musicDuration = duration;
    }

    /**
     * Goes through showWifiDialogIfNeeded so at most one prompt is requested at a time.
     */
    @Override
    public void onAskMobileDataPlay() {
        this.showWifiDialogIfNeeded();
        this.playerView.hideProgress();
    }

    @Override
    public void onFirstItem() {
    }

    @Override
    public void onUrlEmpty() {
        ToastUtils.showToast(this, R.string.audio_error);
        this.playerView.hideProgress();
    }

    /**
     * Any purchase requested while the screen was in the background is opened here, after the
     * resumed flag is set, because checkBuyRequired only acts on a resumed screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.setStatusBarTransparent();
        this.isPaused = false;
        this.isResumed = true;
        isDestroyed = false;
        this.checkBuyRequired();
        if (this.playOnStart || AudioPlayerHelp.isCurrentPlaylist) {
            this.stopPlayer();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        this.isPaused = true;
        this.isResumed = false;
    }

    /**
     * A new dialog is created only when none is showing. Confirming records the choice with the
     * player and replays pendingAction; declining clears the guard and hides progress. Either
     * button drops the dialog reference.
     */
    private void showWifiPlayDialog() {
        if (this.alertDialog == null || !this.alertDialog.isShowing()) {
            this.alertDialog = CustomAlertDialog.createDialog(this, -1, R.string.main_shortcut_title, R.string.audio_download_iswifi_play_text, -1, R.string.audio_download_iswifi_ok, R.string.audio_download_iswifi_cancel, new CustomAlertDialog.DialogListener() {
                @Override
                public void onResult(int which, int requestCode, boolean isChecked) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        AudioPlayerActivity.this.isPaused = false;
                        AudioPlayer.setNoWifiConfirmState(0);
                        switch(pendingAction) {
                            case 0:
                                AudioPlayerActivity.this.playPrevious();
                                break;
                            case 1:
                                if (AudioPlayerHelp.isCurrentPlaylist) {
                                    // For play, the current track is replayed by its index in
                                    // musicList.
                                    AudioPlayer.playAt(AudioPlayerHelp.musicList.indexOf(currentMusic));
                                    playerView.refreshPlayIcon();
                                } else {
                                    AudioPlayerActivity.this.playMusic((MusicInfoBean)null);
                                }
                                break;
                            case 2:
                                AudioPlayerActivity.this.playNext();
                                break;
                            default:
                        }

                        alertDialog = null;
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        alertDialog = null;
                        isPaused = false;
                        playerView.hideProgress();
                    }

                }
            });
            this.alertDialog.setCanceledOnTouchOutside(false);
            this.alertDialog.show();
        }

    }

    private void showWifiDialogIfNeeded() {
        if (!this.isPaused) {
            this.isPaused = true;
            this.showWifiPlayDialog();
        }

    }

    /**
     * The purchase flow opens only when the screen is resumed, a purchase was requested and the
     * waiting track is still the current track. chargeType 2 opens whole-book purchase, any other
     * type single-chapter purchase, both with request code 100.
     */
    private void checkBuyRequired() {
        if (this.isResumed && this.buyRequested && this.pendingBuyMusic != null && this.pendingBuyMusic.getArticleUuid().equals(this.currentMusic.getArticleUuid())) {
            if (this.playerView != null) {
                this.playerView.hideProgress();
            }

            if (AudioPlayerHelp.audioSource.getChargeType() == 2) {
                AudioBuyActivity.start(this, AudioPlayerHelp.audioSource, 100);
            } else {
                AudioBuyChapterActivity.startForMusic(this, AudioPlayerHelp.audioSource, this.pendingBuyMusic, 100);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 100 purchase, 101 catalog or download, 103 comments, 104 login.
        switch(requestCode) {
            case 100:
                this.buyRequested = false;
                if (resultCode == RESULT_OK) {
                    // After a successful purchase the bought track is played from its index in the
                    // player's playlist.
                    AudioPlayer.playAt(AudioPlayer.playlist.indexOf(this.pendingBuyMusic));
                }
                break;
            case 101:
                // Only result code 102 from the catalog or download screen reloads the catalog.
                if (resultCode == 102) {
                    this.queryCatalog();
                }
                break;
            case 103:
                // Comments may have changed, so the source is reloaded, which refreshes its
                // comment count.
                this.fetchAudioSourceList();
                break;
            case 104:
                if (resultCode == RESULT_OK) {
                    // After a successful login the reward is claimed with type 2.
                    this.fetchWelfareReceive(2, AudioPlayerHelp.audioSource.getId());
                }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Zero shows the plain icon and hides the count. From 1 to 9 a leading space pads the single
     * digit, so 5 shows as " 5"; 10 to 98 print as they are, and 99 or more show "99+".
     */
    public void updateCommentCount(int count) {
        if (count == 0) {
            this.commentIcon.setImageDrawable(SkinManager.getInstance(this).getDrawable2(R.drawable.audio_player_comment_normal));
            if (this.commentCountText.getVisibility() == 0) {
                this.commentCountText.setVisibility(View.GONE);
            }
        } else {
            this.commentIcon.setImageDrawable(SkinManager.getInstance(this).getDrawable2(R.drawable.audio_player_comment_digital));
            if (this.commentCountText.getVisibility() == 8) {
                this.commentCountText.setVisibility(View.VISIBLE);
            }

            if (count < 10) {
                this.commentCountText.setText(" " + count);
            } else if (count < 99) {
                this.commentCountText.setText(String.valueOf(count));
            } else {
                this.commentCountText.setText("99+");
            }
        }

    }

    /**
     * Offline, the source is read from the local database. Does nothing while audioSource is null.
     */
    private void fetchAudioSource() {
        if (AudioPlayerHelp.audioSource == null) {
            return;
        }

        // Online, the network copy is fetched and rendered; the local lookup renders only a
        // non-null result.
        if (NetUtil.isNetworkConnected(this)) {
            this.fetchAudioSourceList();
        } else {
            QueryAudioSourceAsyncTask.launch(this, AudioPlayerHelp.audioSource.getId(), new QueryAudioSourceAsyncTask.OnAsyncQueryResult() {

                @Override
                public void onResult(AudioSource audioSource) {
                    if (audioSource != null) {
                        AudioPlayerActivity.this.updateAudioSourceUi(audioSource, true);
                    }

                }
            });
        }

    }

    /**
     * Requests this source's details by its id. The first result is used only if its id still
     * matches the current source, so a reply for a source that changed in the meantime is dropped.
     * A match is saved locally and rendered, and a shelf book also has its local update time set
     * with -1.
     */
    private void fetchAudioSourceList() {
        PostBaseRequest request = new PrisRequestPost<>().withArrayItem(AudioPlayerHelp.audioSource.getId()).setConverter(new BaseConverter<ResponseEntity, List<AudioSource>>() {
            @Override
            public List<AudioSource> convert(ResponseEntity data) {
                return LibraryParser.parseAudioSources(data.getJsonObject());
            }
        }).enqueue(new BaseCallBack<List<AudioSource>>() {
            @Override
            public void onSuccess(List<AudioSource> audioSources) {
                if (audioSources != null && audioSources.size() > 0 && audioSources.get(0).getId().equals(AudioPlayerHelp.audioSource.getId())) {
                    if (ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook(AudioPlayerHelp.audioSource.getId())) {
                        ModuleServiceManager.getInstance().getBookShelfService().doBookUpdateTimeLocal(AudioPlayerHelp.audioSource.getId(), -1L);
                    }

                    AddAudioSourceAsyncTask.launch(AudioPlayerActivity.this, audioSources.get(0));
                    AudioPlayerActivity.this.updateAudioSourceUi(audioSources.get(0), true);
                }

            }

            @Override
            public void onError(ResponseError error) {
            }
        });
        if (this.postRequests != null) {
            this.postRequests.add(request);
        }

    }

    /**
     * Fetches the chapter list for this source. A non-empty result is stored locally under the
     * song id of its first chapter and, once stored, submitted through saveCatalog; an empty list
     * or an error changes nothing.
     */
    private void fetchCatalog() {
        GetBaseRequest request = new PrisRequestGet<>().withHeader(AudioPlayerHelp.audioSource.getId()).setConverter(new BaseConverter<ResponseEntity, List<MusicInfoBean>>() {
            @Override
            public List<MusicInfoBean> convert(ResponseEntity data) {
                return LibraryParser.parseMusicCatalogs(data.getJsonObject(), AudioPlayerHelp.audioSource.getId());
            }
        }).enqueue(new BaseCallBack<List<MusicInfoBean>>() {
            @Override
            public void onSuccess(List<MusicInfoBean> musicInfoBeans) {
                if (musicInfoBeans.size() > 0) {
                    final String bookId = musicInfoBeans.get(0).getSongId();
                    AddCatalogAsyncTask.launch(AudioPlayerActivity.this, bookId, musicInfoBeans, new AddCatalogAsyncTask.OnPost() {

                        @Override
                        public void onResult(List<MusicInfoBean> musicInfoBeans) {
                            AudioPlayerActivity.this.saveCatalog(bookId, musicInfoBeans);
                        }
                    });
                }

            }

            @Override
            public void onError(ResponseError error) {
            }
        });
        if (this.getRequests != null) {
            this.getRequests.add(request);
        }

    }

    public void saveCatalog(String bookId, List<MusicInfoBean> musicInfoBeans) {
        PRISAPI.getInstance().submitMusicListRequest(bookId, musicInfoBeans, false);
    }

    /**
     * True only for a current source whose pay type is 1.
     */
    public static boolean isSeries() {
        return AudioPlayerHelp.audioSource != null && AudioPlayerHelp.audioSource.getPayType() == 1;
    }

    /**
     * Every finish, including the one reached from the back button, uses the slide-out animation.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, R.anim.activity_close_right_out);
    }

    /**
     * With this source's playlist running, previous pauses and refreshes the icon; otherwise it
     * starts this source the same way as play.
     */
    private void playPrevious() {
        if (AudioPlayerHelp.isCurrentPlaylist) {
            AudioPlayer.pause();
            this.playerView.refreshPlayIcon();
        } else {
            this.playMusic((MusicInfoBean)null);
        }

    }

    /**
     * Next advances the running playlist, or starts this source when the playlist belongs to
     * another one.
     */
    private void playNext() {
        if (AudioPlayerHelp.isCurrentPlaylist) {
            AudioPlayer.playNext();
            this.playerView.refreshPlayIcon();
        } else {
            this.playMusic((MusicInfoBean)null);
        }

    }

    /**
     * A given track plays from its index in musicList. Without one, a book not on the shelf starts
     * at its first chapter and a shelf book resumes from its saved progress. If the playlist
     * cannot be built, a load error is shown.
     */
    private void playMusic(MusicInfoBean musicInfoBean) {
        if (this.playCatalog(AudioPlayerHelp.musicList)) {
            if (musicInfoBean != null) {
                if (AudioPlayerHelp.audioSource != null && musicInfoBean != null) {
                    MAStatistic.trackEvent("j2-14", new String[]{AudioPlayerHelp.audioSource.getId(), musicInfoBean.getArticleUuid()});
                }

                if (AudioPlayer.playAt(AudioPlayerHelp.musicList.indexOf(musicInfoBean))) {
                    this.onPlaySuccess();
                } else {
                    this.showLoadError();
                }
            } else {
                // Tracking the start chapter is wrapped so that a failure there cannot stop
                // playback from starting.
                try {
                    if (AudioPlayerHelp.audioSource != null && AudioPlayer.playlist.size() > 0) {
                        MAStatistic.trackEvent("j2-14", new String[]{AudioPlayerHelp.audioSource.getId(), AudioPlayer.playlist.get(0).getArticleUuid()});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook(AudioPlayerHelp.audioSource.getId())) {
                    this.playFirst();
                } else {
                    this.playFromShelfProgress();
                }
            }
        } else {
            this.showLoadError();
        }

    }

    /**
     * Resumes from the book state saved for this account. Any missing piece, whether no state, no
     * chapter id or a chapter not found in range, falls back to the first chapter.
     */
    public void playFromShelfProgress() {
        BookState bookState = ManagerBook.getBookState(this, PRISService.getInstance().getAccountId(), AudioPlayerHelp.audioSource.getId());
        if (bookState != null) {
            String chapterId = bookState.chapterId;
            float progress = bookState.readPercentage;
            if (!TextUtils.isEmpty(chapterId)) {
                // A probe bean carrying only the chapter id is searched with indexOf, so it is
                // found only if MusicInfoBean equality matches on that id.
                MusicInfoBean musicInfoBean = new MusicInfoBean();
                musicInfoBean.setArticleUuid(chapterId);
                int index = AudioPlayer.playlist.indexOf(musicInfoBean);
                // The index comes from the player's playlist but is bounded by musicList's size;
                // playCatalog builds both from the same list.
                if (index >= 0 && index < AudioPlayerHelp.musicList.size()) {
                    if (AudioPlayer.playAt(index)) {
                        this.onPlaySuccess();
                        if (progress > 0.0F) {
                            this.pendingSeek = true;
                            // The kept position is in ms and seekTo takes seconds, e.g. 12345.7 becomes 12.
                            this.pendingSeekPosition = (int)progress / 1000;
                            // If the track is still preparing, the seek waits for
                            // onBufferingComplete.
                            if (!this.isPreparing && this.pendingSeek) {
                                AudioPlayer.seekTo(this.pendingSeekPosition);
                                this.pendingSeek = false;
                            }
                        }
                    } else {
                        this.showLoadError();
                    }
                } else {
                    this.playFirst();
                }
            } else {
                this.playFirst();
            }
        } else {
            this.playFirst();
        }

    }

    private void playFirst() {
        if (AudioPlayer.playAt(0)) {
            this.onPlaySuccess();
        } else {
            this.showLoadError();
        }

    }

    /**
     * After a successful start, progress shows until buffering ends, the icon is refreshed, and
     * isCurrentPlaylist is recomputed now that the playlist carries this source's id; stopPlayer
     * then runs.
     */
    private void onPlaySuccess() {
        this.playerView.showProgress();
        this.playerView.refreshPlayIcon();
        this.updatePlayingState();
        this.stopPlayer();
    }

    /**
     * Offline shows a retry message; online shows a loading message.
     */
    private void showLoadError() {
        if (!Helpers.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, R.string.net_disconnected_retry_later);
        } else {
            ToastUtils.showText(this, this.getResources().getString(R.string.audio_loading));
        }

    }

    /**
     * The countdown hands over each value as a tens and a units digit, and a zero tens digit is
     * dropped: days 0 and 3, hours 1 and 2, minutes 0 and 5 give the prefix, then 3 days, 12 hours
     * and 5 minutes. The text is built inside the handler so it runs on the UI thread.
     */
    @Override
    public void updateCountDown(final int tensDays, final int unitDays, final int tensHours, final int unitHours, final int tensMinutes, final int unitMinutes) {
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    StringBuffer content = new StringBuffer();
                    content.append(AudioPlayerActivity.this.getString(R.string.audio_player_discount_time));
                    if (tensDays > 0) {
                        content.append(tensDays + "" + unitDays + AudioPlayerActivity.this.getString(R.string.audio_player_discount_time_day));
                    } else {
                        content.append(unitDays + AudioPlayerActivity.this.getString(R.string.audio_player_discount_time_day));
                    }

                    if (tensHours > 0) {
                        content.append(tensHours + "" + unitHours + AudioPlayerActivity.this.getString(R.string.audio_player_discount_time_hour));
                    } else {
                        content.append(unitHours + AudioPlayerActivity.this.getString(R.string.audio_player_discount_time_hour));
                    }

                    if (tensMinutes > 0) {
                        content.append(tensMinutes + "" + unitMinutes + AudioPlayerActivity.this.getString(R.string.audio_player_discount_time_min));
                    } else {
                        content.append(unitMinutes + AudioPlayerActivity.this.getString(R.string.audio_player_discount_time_min));
                    }

                    AudioPlayerActivity.this.discountTimeText.setText(content);
                }
            });
        }

    }

    /**
     * Cancels the sale countdown and drops queued text updates. Called from onStop, after which
     * the countdown starts again only when updateAudioSourceUi runs.
     */
    public void stopCountDownTimer() {
        if (this.countDown != null) {
            this.countDown.cancel();
        }

        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        this.stopCountDownTimer();
    }

    /**
     * Asks for a new-user reward offer for this source and shows the dialog only for a non-null,
     * successful reply; errors are ignored.
     */
    private void fetchNewUserWelfare() {
        if (AudioPlayerHelp.audioSource != null) {
            GetBaseRequest request = new PrisRequestGet<>().withNamedPair("1", AudioPlayerHelp.audioSource.getId()).setConverter(new BaseConverter<ResponseEntity, NewUserWelfare>() {
                @Override
                public NewUserWelfare convert(ResponseEntity data) {
                    JSONObject object = data.getJsonObject();
                    return object != null ? new NewUserWelfare(object) : null;
                }
            }).enqueue(new BaseCallBack<NewUserWelfare>() {
                @Override
                public void onSuccess(NewUserWelfare newUserWelfare) {
                    if (newUserWelfare != null && newUserWelfare.isSuccess()) {
                        AudioPlayerActivity.this.showNewUserWelfare(newUserWelfare);
                    }

                }

                @Override
                public void onError(ResponseError error) {
                }
            });
            if (this.getRequests != null) {
                this.getRequests.add(request);
            }

        }
    }

    /**
     * The dialog is skipped when the activity is finishing. Dismissing without recharging claims
     * the reward: logged-in users claim it at once with type 2, while others go to login with
     * request code 104, and onActivityResult claims it after a successful login.
     */
    private void showNewUserWelfare(NewUserWelfare newUserWelfare) {
        if (newUserWelfare != null && !this.isFinishing()) {
            this.welfareDialog = new NewUserWelfareDialog(this);
            this.welfareDialog.setWelfare(newUserWelfare);
            this.welfareDialog.setOnActionListener(new NewUserWelfareDialog.OnActionListener() {
                @Override
                public void onRechargeClick() {
                }

                @Override
                public void onDismissed(boolean recharge) {
                    AudioPlayerActivity.this.welfareDialog = null;
                    if (!recharge) {
                        if (!PRISService.getInstance().isLoggedIn()) {
                            LoginCollectionActivity.startForResult(AudioPlayerActivity.this, 5, 104);
                        } else {
                            AudioPlayerActivity.this.fetchWelfareReceive(2, AudioPlayerHelp.audioSource.getId());
                        }
                    }

                }
            });
            this.welfareDialog.show(this.mainContainer, this);
        }
    }

    /**
     * Does nothing when logged out. On success the server message is always toasted. Only type 0
     * clears the new-user flag, on success and on error alike; a successful type 0 claim also
     * reloads the source and catalog and posts FetchNewUserWelfareEvent, while type 2 stops after
     * the toast.
     */
    private void fetchWelfareReceive(final int type, final String id) {
        if (PRISService.getInstance().isLoggedIn()) {
            NTLog.debug("AudioPlayerActivity", "doFetchNewUserWelfare : " + id + " : " + PRISService.getInstance().getResolvedAccount() + " type : " + type);
            PostBaseRequest request = new PrisRequestPost<>().withSourceUuids(type, id, (ArrayList)null).setConverter(new BaseConverter<ResponseEntity, NewUserWelfareReceiveModel>() {
                @Override
                public NewUserWelfareReceiveModel convert(ResponseEntity data) {
                    JSONObject object = data.getJsonObject();
                    return object != null ? new NewUserWelfareReceiveModel(object) : null;
                }
            }).enqueue(new BaseCallBack<NewUserWelfareReceiveModel>() {
                @Override
                public void onSuccess(NewUserWelfareReceiveModel model) {
                    NTLog.debug("AudioPlayerActivity", "doFetchNewUserWelfare success : " + id + " : " + PRISService.getInstance().getResolvedAccount() + " type : " + type + " result :" + model.getMsg());
                    ToastUtils.showTextWithGravity(AudioPlayerActivity.this, model.getMsg(), 1, 17);
                    if (2 != type && type == 0) {
                        PrefConfig.setNewUser(false);
                        if (model.isSuccess()) {
                            fetchAudioSourceList();
                            fetchCatalog();
                            EventBus.getDefault().post(new FetchNewUserWelfareEvent(model, type));
                        }
                    }

                }

                @Override
                public void onError(ResponseError error) {
                    ToastUtils.showToastWithGravity(AudioPlayerActivity.this, R.string.welfare_fetch_failed, 1, 17);
                    if (2 != type && type == 0) {
                        PrefConfig.setNewUser(false);
                    }

                }
            });
            if (this.postRequests != null) {
                this.postRequests.add(request);
            }

        }
    }

    /**
     * bookShare is cleared before the request so a share for a previous source is never kept; only
     * a reply holding a data object yields a value.
     */
    private void fetchBookShare() {
        bookShare = null;
        GetBaseRequest request = new PrisRequestGet<>().withBooleanFlag(AudioPlayerHelp.audioSource.getId(), false).setConverter(new BaseConverter<ResponseEntity, BookShare>() {
            @Override
            public BookShare convert(ResponseEntity data) {
                JSONObject object = data.getJsonObject();
                if (object != null) {
                    JSONObject dataObject = object.optJSONObject("data");
                    if (dataObject != null) {
                        return new BookShare(dataObject);
                    }
                }

                return null;
            }
        }).enqueue(new BaseCallBack<BookShare>() {
            @Override
            public void onSuccess(BookShare bookShareModel) {
                bookShare = bookShareModel;
            }

            @Override
            public void onError(ResponseError error) {
                bookShare = null;
            }
        });
        if (this.getRequests != null) {
            this.getRequests.add(request);
        }

    }

    /**
     * A reward claim requested elsewhere through EventBus is sent with type 0 for the current
     * source.
     */
    public void onEvent(AudioPlayerFetchNewUserWelfareEvent event) {
        this.fetchWelfareReceive(0, AudioPlayerHelp.audioSource.getId());
    }
}
