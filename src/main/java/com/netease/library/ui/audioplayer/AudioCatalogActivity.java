/*
 * Shows the track catalog of one AudioSource in a panel that slides up over a blurred cover image.
 * From it the user can play, buy or download tracks, and the screen reports back to its caller
 * when it closes. The list is copied from the shared AudioPlayerHelp.musicList when that list is
 * filled and no PRISTranscationAudio tasks are pending. Otherwise it comes from a local query, and
 * if that is empty, from a network fetch that is stored through PRISAPI and queried again when the
 * request completes. Row taps go through handleMusicClick, which either starts a login or purchase
 * flow or lets the track be posted as a ChangeMusicEvent. Player, process and PRIS callbacks
 * registered in onCreate and removed in onDestroy keep the rows and the playing marker current.
 */
package com.netease.library.ui.audioplayer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.activity.util.ToastUtils;
import com.netease.audioplayer.AudioPlayer;
import com.netease.audioplayer.OnPlayerListener;
import com.netease.audioplayer.model.MusicInfoBean;
import com.netease.framework.SkinManager;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.model.AudioSource;
import com.netease.library.net.parser.LibraryParser;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.ui.audioplayer.ManagerCatalog.AddCatalogAsyncTask;
import com.netease.library.ui.audioplayer.ManagerCatalog.QueryCatalogAsyncTask;
import com.netease.library.ui.audioplayer.adapter.AudioCatalogAdapter;
import com.netease.library.ui.audioplayer.event.ChangeMusicEvent;
import com.netease.library.ui.base.BaseActivity;
import com.netease.library.ui.base.FrameworkActivityManager;
import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.util.BlurUtil;
import com.netease.library.util.SystemUtils;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.AudioPlayerHelp;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.PhoneUtil;
import com.netease.service.book.PayBookRequest;
import com.netease.service.book.PayResult;
import com.netease.service.pris.PRISService;
import com.netease.service.pris.PRISTranscationAudio;
import com.netease.update.Helpers;
import com.netease.util.ImageUtilNew;

import de.greenrobot.event.EventBus;

import imageloader.core.loader.LoadCompleteCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as its own click listener for the close, background and reverse views, and as a player
 * listener registered in onCreate.
 */
public class AudioCatalogActivity extends BaseActivity implements View.OnClickListener, OnPlayerListener
{

    private Context context;

    /**
     * Finishes an already open catalog through FrameworkActivityManager before starting the new
     * one, so a new launch replaces it instead of stacking on it. The source travels under
     * "extra_audiosource", the key that onCreate and onSaveInstanceState also use.
     */
    public static void startForResult(Activity thiz, AudioSource audioSource, int request) {
        Intent i = new Intent(thiz, AudioCatalogActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("extra_audiosource", audioSource);
        if (FrameworkActivityManager.getInstance().hasActivity(AudioCatalogActivity.class)) {
            FrameworkActivityManager.getInstance().finishActivity(AudioCatalogActivity.class);
        }
        thiz.startActivityForResult(i, request);
    }

    private AudioSource audioSource;

    private View layout;
    private View backgroundView;
    private ImageView backgroundImage;
    private View closeView;
    private ImageView reverseButton;

    private View contentView;
    private View loadingView;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AudioCatalogAdapter adapter;

    /**
     * Network requests started by fetchCatalogFromNetwork; onDestroy cancels each one.
     */
    private List<GetBaseRequest> requests = new ArrayList<>();
    /**
     * Id returned by replaceCatalog, compared in onCompleted; it holds -1 until a replace has been
     * submitted.
     */
    private int replaceRequestId = -1;
    private int addRequestId;
    /**
     * Id of the payment submitted by payForBook; onObjectCountStarted and onObjectStateChanged
     * react only to callbacks carrying this id.
     */
    private int payRequestId;
    private int downloadTaskId;
    private View emptyView = null;
    /**
     * False while the list is in its loaded order; flipped after each reverse and used to choose
     * the reverse button's icon.
     */
    private boolean reversed = false;
    /**
     * Keeps a second mobile-data play prompt from opening while one is pending; either dialog
     * button clears it.
     */
    private boolean playPrompted = false;
    /**
     * Set when the catalog had to be loaded instead of copied, or when a track's text arrives;
     * closing the screen then sets result 102.
     */
    private boolean needsRefresh = false;

    private CustomAlertDialog wifiDialog;
    /**
     * Track being played or bought; clickedMusic below is the download target that startDownload
     * reads.
     */
    private MusicInfoBean currentMusic;
    private MusicInfoBean clickedMusic;

    /**
     * Backing list for the adapter, refilled from AudioPlayerHelp.musicList; reversing it in place
     * reorders the rows.
     */
    public List<MusicInfoBean> musicList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_audio_catalog);

        // Saved state wins over the launch intent, so a recreated activity keeps the source it was
        // showing.
        if (null != savedInstanceState) {
            audioSource = (AudioSource) savedInstanceState.getSerializable("extra_audiosource");
        } else {
            audioSource = (AudioSource) getIntent().getSerializableExtra("extra_audiosource");
        }

        // Needs audioSource, so it runs only after the source has been read.
        loadBackground();

        layout = findViewById(R.id.audio_catalog_layout);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.base_slide_in_up);
        if (null != anim) {
            layout.setAnimation(anim);
            layout.animate().start();
        }

        closeView = findViewById(R.id.audio_catalog_layout_close);
        closeView.setOnClickListener(this);

        backgroundView = findViewById(R.id.audio_layout_background);
        backgroundView.setOnClickListener(this);

        reverseButton = (ImageView) findViewById(R.id.audio_catalog_layout_reverse);
        reverseButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.audio_catalog_recyclerView);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        contentView = findViewById(R.id.audio_catalog_layout_content);
        loadingView = findViewById(R.id.audio_catalog_layout_loading);

        // Runs after every view lookup, because the fast path calls refreshList synchronously, and
        // that touches recyclerView, contentView and loadingView.
        loadCatalog();

        // All three registrations are undone in onDestroy.
        AudioPlayer.addPlayerListener((OnPlayerListener)this);
        PRISAPI.getInstance().addProcessListener(processListener);
        PRISAPI.getInstance().addCallback(prisCallback);
    }

    /**
     * Shows the loading view, then fills musicList from the first of three sources that has data:
     * the shared list, the local query, then the network.
     */
    private void loadCatalog() {
        showLoading();

        // The shared list is reused only when it is non-empty and no transaction tasks are
        // pending; in any other case the catalog is loaded again.
        if (AudioPlayerHelp.musicList.size() > 0 && PRISTranscationAudio.m_lstPendingTasks.size() == 0) {
            musicList.clear();
            musicList.addAll(AudioPlayerHelp.musicList);
            refreshList();
        } else {
            needsRefresh = true;
            // With a null source nothing is queried and the loading view stays shown.
            if (audioSource != null) {
                QueryCatalogAsyncTask.launch(this, audioSource.getId(), new QueryCatalogAsyncTask.OnAsyncQueryResult() {
                    @Override
                    public void onResult(List<MusicInfoBean> musicListInput) {
                        // An empty local result falls through to the network; that path doesn't
                        // call refreshList, and the list appears once onCompleted queries again.
                        if (musicListInput.size() <= 0) {
                            fetchCatalogFromNetwork();
                        } else {
                            // The shared list is written first and musicList is then copied from
                            // it, so both hold the same tracks.
                            AudioPlayerHelp.musicList.clear();
                            AudioPlayerHelp.musicList.addAll(musicListInput);
                            musicList.clear();
                            musicList.addAll(AudioPlayerHelp.musicList);
                            refreshList();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("extra_audiosource", audioSource);
    }

    /**
     * Shows a blurred default image at once and replaces it with the blurred cover once that cover
     * loads; if loading fails, the default stays.
     */
    private void loadBackground() {
        backgroundImage = (ImageView) findViewById(R.id.audio_catalog_layout_background);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lock_screen_bg_default_desktop);
        // Same blur arguments as in applyBlurredBitmap, so the placeholder and the cover are
        // blurred alike.
        Bitmap s = BlurUtil.blur(bitmap, 20, 10);
        backgroundImage.setImageBitmap(s);

        if (audioSource != null && !TextUtils.isEmpty(audioSource.getCoverUrl())) {
            String url = audioSource.getCoverUrl();
            if (!URLUtil.isNetworkUrl(url)) {
                url = "file://" + url;
            }
            ImageUtilNew.loadImage(this, url, new LoadCompleteCallback() {
                @Override
                public void onLoadComplete(Object obj) {
                    applyBlurredBitmap((Bitmap) obj);
                }

                @Override
                public void onLoadFailed(Exception e) {
                }

                private void applyBlurredBitmap(Bitmap bitmap) {
                    Bitmap s = BlurUtil.blur(bitmap, 20, 10);
                    backgroundImage.setImageBitmap(s);
                }
            });
        }
    }

    /**
     * Lets the layout extend under the status bar. Below Lollipop it uses a translucent status
     * bar; from Lollipop on it draws a transparent status bar background itself. Before KitKat
     * only the decor view flags are set.
     */
    private void setupWindow() {
        Window w = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(Color.TRANSPARENT);
            }
        }
        View decorView = w.getDecorView();
        decorView
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onNeedBuy(MusicInfoBean audio) {
        // The catalog closes as soon as the player reports that a track must be bought.
        finish();
    }

    @Override
    public void onBufferingUpdate(int errorClass) {
    }

    @Override
    public void onQuitTimeChange(long currPosition) {
    }

    @Override
    public void onMusicChange(MusicInfoBean music, long currPosition, int succussfullyIndex) {
        // Reacts only while the player is playing this playlist. The list scrolls to the new track
        // only when it lacks focus, so once it holds focus, later changes move the marker without
        // scrolling.
        if (adapter != null && AudioPlayerHelp.isCurrentPlaylist) {
            currentMusic = music;
            adapter.setPlayingBean(currentMusic);
            if (!recyclerView.hasFocus()) {
                recyclerView.requestFocus();
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(adapter.getPosition(currentMusic) ,1);
            }
        }
    }

    @Override
    public void onBufferingComplete(long currPosition) {
    }

    @Override
    public void onMusicInformation(MusicInfoBean music, long currPosition, int succussfullyIndex) {
    }

    @Override
    public void onProgressUpdate(int state) {
    }

    @Override
    public void onNoNetwork() {
    }

    @Override
    public void onPlayerPause() {
    }

    @Override
    public void onPlayerResume() {
    }

    @Override
    public void onPlayStop() {
    }

    @Override
    public void onPlayNext() {
        // Redraws every row so the playing marker follows the next track.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBufferingStart() {
    }

    @Override
    public void onSingleItem() {
    }

    @Override
    public void onFirstItem() {
    }

    @Override
    public void onLastItem() {
    }

    @Override
    public void onMiddleItem() {
    }

    @Override
    public void onAskMobileDataPlay() {
        // The player asks before playing over mobile data; showPlayPrompt keeps this to one
        // pending dialog.
        showPlayPrompt();
    }

    @Override
    public void onUrlEmpty() {
    }

    /**
     * Submits a payment for the current track's article uuid under the source id. The outcome
     * arrives in prisCallback and is matched through payRequestId.
     */
    private void payForBook() {
        if (audioSource != null){
            String[] ids = new String[]{currentMusic.getArticleUuid()};
            PayBookRequest request = PayBookRequest.fromIdRemove(audioSource.getId());
            request.setIds(ids);
            payRequestId = PRISAPI.getInstance().submitPaymentByKey(request, audioSource.getId());
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Drops the exit animation, matching the launch with FLAG_ACTIVITY_NO_ANIMATION.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Window flags are applied again on every resume, not just once in onCreate.
        setupWindow();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels every fetch still in flight, then unregisters the three listeners added in
        // onCreate.
        if (requests != null) {
            for (GetBaseRequest r : requests) {
                r.cancel();
            }
            requests.clear();
        }

        AudioPlayer.removePlayerListener((OnPlayerListener)this);
        PRISAPI.getInstance().removeProcessListener(processListener);
        PRISAPI.getInstance().removeCallback(prisCallback);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.audio_catalog_layout_close:
            case R.id.audio_layout_background:
                // Result 102 goes back only when needsRefresh was set; otherwise the result is
                // left untouched.
                if(needsRefresh) {
                    setResult(102);
                }
                MAStatistic.onEvent("j2-27", new String[0]);
                finish();
                break;
            case R.id.audio_catalog_layout_reverse:
                MAStatistic.onEvent("j2-25", new String[0]);
                // With an empty list only the statistic event is recorded.
                if(musicList.size() == 0){
                    break;
                }
                // The playing track is captured before the reverse and marked again afterwards,
                // then found at its new position for the scroll. For example, with 10 tracks, the
                // one at index 2 moves to index 7 and the list scrolls there.
                currentMusic = adapter.getPlayingBean();
                Collections.reverse(musicList);
                adapter.notifyDataSetChanged();
                adapter.setPlayingBean(currentMusic);
                // Chosen from the state before the flip below: starting from loaded order (false),
                // the order icon is shown.
                if(reversed){
                    reverseButton.setImageDrawable(SkinManager.getInstance(context).getDrawable(R.drawable.audio_catalog_reverse));
                }else{
                    reverseButton.setImageDrawable(SkinManager.getInstance(context).getDrawable(R.drawable.audio_catalog_order));
                }
                if (!recyclerView.hasFocus()) {
                    recyclerView.requestFocus();
                }
                ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getPosition(currentMusic), 1);
                reversed = !reversed;
                break;
        }
    }

    /**
     * Hides the content and the empty view while loading.
     */
    public void showLoading() {
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        if(emptyView!=null){
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the adapter on the first call and only notifies it on later calls, then marks and
     * scrolls to the player's current track and shows the content. Both click listeners are
     * attached again on each call.
     */
    public void refreshList() {
        if (adapter == null) {
            adapter = new AudioCatalogAdapter(musicList);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (AudioPlayerHelp.isCurrentPlaylist) {
            // The player's current index is used as a position in the list; a null item leaves no
            // playing marker.
            currentMusic = adapter.getItem(AudioPlayer.getCurrentIndex());
            if(currentMusic != null){
                adapter.setPlayingBean(currentMusic);
                if (!recyclerView.hasFocus()) {
                    recyclerView.requestFocus();
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(adapter.getPosition(currentMusic), 1);
            }
        }

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Rapid repeated taps are ignored.
                if (SystemUtils.isFastClick()) return;
                MAStatistic.onEvent("j2-26", new String[0]);
                currentMusic = adapter.getItem(position);

                // The tapped track is played only when no login or purchase screen was opened.
                boolean payDialogShown = handleMusicClick(currentMusic);
                if(!payDialogShown){
                    postChangeMusicEvent();
                }
            }
        });

        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MAStatistic.onEvent("j2-26", new String[0]);
                // The download path needs a network; without one only a toast is shown.
                if (!Helpers.isNetworkAvailable(AudioCatalogActivity.this)) {
                    ToastUtils.showToast(AudioCatalogActivity.this, R.string.net_disconnected_retry_later);
                }else{
                    // Each row view carries its track in its tag.
                    clickedMusic = (MusicInfoBean) view.getTag();
                    boolean payDialogShown = handleMusicClick(clickedMusic);
                    if(!payDialogShown){
                        checkNetworkAndDownload();
                    }
                }
            }
        });

        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        if(emptyView!=null){
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when playback must not go ahead: the track is null, or it is paid (pay state 1)
     * while the shared source is null or its free read has expired. A paid track opens login
     * (request 102) when logged out. Otherwise it opens the whole-book purchase for pay type 2,
     * pays directly for a series, or else opens the chapter purchase (request 100). It always
     * overwrites currentMusic, even on the download path.
     */
    boolean handleMusicClick(MusicInfoBean currentMusic) {
        this.currentMusic = currentMusic;
        boolean payDialogShown = true;
        if (currentMusic != null) {
            payDialogShown = false;
            if(((AudioPlayerHelp.audioSource == null || AudioPlayerHelp.audioSource.isFreeReadExpired()) && currentMusic.getPayState() == 1)){
                payDialogShown = true;
                if (!PRISService.getInstance().isLogin()) {
                    LoginCollectionActivity.startForResult(this, 5, 102);
                } else {
                    if (audioSource != null && audioSource.getPayType() == 2) {
                        AudioBuyActivity.start(this, audioSource, 100);
                    } else if (AudioPlayerActivity.isSeries()) {
                        //购买
                        payForBook();
                    } else {
                        AudioBuyChapterActivity.startForMusic(this, audioSource, currentMusic, 100);
                    }
                }
            }
        }
        return payDialogShown;
    }

    private void checkNetworkAndDownload() {
        // Downloads at once on Wi-Fi or after earlier consent stored in
        // AudioDownloadActivity.wifiDownloadAllowed; otherwise it asks first.
        if (PhoneUtil.isWifiConnected(context) || AudioDownloadActivity.wifiDownloadAllowed) {
            startDownload();
        } else {
            showWifiDialog();
        }
    }

    private void showWifiDialog() {
        // No second dialog opens while one is showing.
        if ((wifiDialog == null) || (!wifiDialog.isShowing())) {
            wifiDialog = CustomAlertDialog.createDialog(this, -1, R.string.main_shortcut_title, R.string.audio_download_iswifi_text, -1, R.string.audio_download_iswifi_ok, R.string.audio_download_iswifi_cancel, new CustomAlertDialog.DialogListener() {
                @Override
                public void onResult(int which, int requestCode, boolean isChecked) {
                    // The positive button starts the download and remembers mobile consent; the
                    // negative one only clears the dialog.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        startDownload();
                        // Consent is kept in a static field, so later downloads in this process
                        // skip the dialog.
                        AudioDownloadActivity.wifiDownloadAllowed = true;
                        MAStatistic.onEvent("j2-31", new String[0]);
                        wifiDialog = null;
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        wifiDialog = null;
                        MAStatistic.onEvent("j2-30", new String[0]);
                    }
                }
            });
            // Outside taps don't dismiss the dialog, so it ends only through one of its buttons.
            wifiDialog.setCanceledOnTouchOutside(false);
            wifiDialog.show();
        }
    }

    /**
     * Marks currentMusic as playing in the adapter, then posts it on the default EventBus.
     */
    private void postChangeMusicEvent() {
        adapter.setPlayingBean(currentMusic);
        ChangeMusicEvent event = new ChangeMusicEvent();
        event.setMusic(currentMusic);
        EventBus.getDefault().post(event);
    }

    private void startDownload() {
        // Submits the clicked track for download and redraws its row; later progress arrives
        // through processListener.
        downloadTaskId = PRISAPI.getInstance().submitMusicInfo(clickedMusic);
        adapter.refreshItem(recyclerView ,clickedMusic);
    }

    /**
     * Requests the catalog with the source id as a header and parses the response data into
     * tracks. A non-empty result is stored through AddCatalogAsyncTask and then addCatalog. An
     * error or an empty result leaves the loading view shown.
     */
    private void fetchCatalogFromNetwork(){
        if (audioSource != null){
            GetBaseRequest mGetBaseRequest = new PrisRequestGet<ResponseEntity>().withHeader(audioSource.getId())
                    .setConverter(new BaseConverter<ResponseEntity, List<MusicInfoBean>>() {
                        @Override
                        public List<MusicInfoBean> convert(ResponseEntity responseEntity) {
                            return LibraryParser.parseMusicCatalogs(responseEntity.getData(), AudioCatalogActivity.this.audioSource.getId());
                        }
                    })
                    .execute(new BaseCallBack<List<MusicInfoBean>>() {

                        @Override
                        public void onSuccess(List<MusicInfoBean> parseResult) {
                            if (parseResult.size() > 0) {
                                // The storage key is the first track's song id, not the source id.
                                final String key = parseResult.get(0).getSongId();
                                AddCatalogAsyncTask.launch(AudioCatalogActivity.this, key, parseResult, new AddCatalogAsyncTask.OnPost() {
                                    @Override
                                    public void onResult(List<MusicInfoBean> musicInfoBeObjects) {
                                        addCatalog(key, musicInfoBeObjects);
                                    }

                                });
                            }
                        }

                        @Override
                        public void onError(ResponseError error) {

                        }
                    });
            // Kept so onDestroy can cancel it.
            if (requests != null) {
                requests.add(mGetBaseRequest);
            }
        }
    }

    /**
     * Submits the tracks through PRISAPI with the final flag false; replaceCatalog makes the same
     * call with true.
     */
    public void addCatalog(String bookId, List<MusicInfoBean> objects) {
        addRequestId = PRISAPI.getInstance().submitMusicListRequest(bookId, objects, false);
    }

    public void replaceCatalog(String bookId, List<MusicInfoBean> objects) {
        replaceRequestId = PRISAPI.getInstance().submitMusicListRequest(bookId, objects, true);
    }

    /**
     * Receives PRISAPI results for the requests this screen submits and keeps the rows, the
     * payment flow and the list in step with them.
     */
    private PRISCallback prisCallback = new PRISCallback() {

        @Override
        public void onMusicLoaded(int requestId, MusicInfoBean music) {
            if (adapter != null) {
                if (music != null) {
                    // Loaded tracks are tagged with bitrate 1 before their row is replaced;
                    // onTextWithMusic uses 0 instead. A null track just redraws all rows.
                    music.setBitrate(1);
                    adapter.replaceBean(music);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onIdLoaded(int requestId) {
        }

        @Override
        public void onTextWithMusic(int requestId, int state, String error, MusicInfoBean music) {
            if (adapter != null) {
                // Marks the catalog as changed so that closing returns result 102.
                needsRefresh = true;
                if (music != null) {
                    music.setBitrate(0);
                    adapter.replaceBean(music);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onObjectCountStarted(int requestId, int operation, Object obj) {
            // Only the payment submitted by payForBook counts. Operations 680, 681 and 683 reload
            // the list from the shared list and play the current track; any other operation opens
            // the chapter purchase screen.
            if(payRequestId == requestId){
                switch (operation) {
                    case 680:
                    case 681:
                    case 683:
                        musicList.clear();
                        musicList.addAll(AudioPlayerHelp.musicList);
                        adapter.notifyDataSetChanged();
                        postChangeMusicEvent();
                        break;
                    default:
                        AudioBuyChapterActivity.startForMusic(AudioCatalogActivity.this, audioSource, currentMusic, 100);
                }
            }
        }

        @Override
        public void onObjectStateChanged(int requestId, Object obj) {
            if (obj != null) {
                if (obj instanceof PayResult) {
                    PayResult result = (PayResult) obj;
                    // Acts only on a PayResult whose message equals the source id and whose
                    // request is the pending payment. It adds the book to the shelf if absent,
                    // then replaces just the current track's entry; that request finishes in
                    // onCompleted.
                    if (audioSource != null && audioSource.getId().equals(result.getMessage()) && requestId == payRequestId) {
                        if (!ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook(audioSource.getId())) {
                            ModuleServiceManager.getInstance().getBookShelfService().addShelfBook(audioSource.getId());
                        }
                        List list = new ArrayList<>();
                        list.add(currentMusic);
                        replaceCatalog(audioSource.getId(), list);
                    }
                }
            }
        }

        @Override
        public void onCompleted(int requestId) {
            // Every completed request, whatever its id, triggers a fresh local query. A non-empty
            // result replaces both lists, and refreshList runs in any case, which also hides the
            // loading view.
            if (audioSource != null) {
                QueryCatalogAsyncTask.launch(AudioCatalogActivity.this, audioSource.getId(), new QueryCatalogAsyncTask.OnAsyncQueryResult() {
                    @Override
                    public void onResult(List<MusicInfoBean> musicListInput) {
                        if (musicListInput.size() > 0) {
                            AudioPlayerHelp.musicList.clear();
                            AudioPlayerHelp.musicList.addAll(musicListInput);
                            musicList.clear();
                            musicList.addAll(AudioPlayerHelp.musicList);
                        }
                        refreshList();
                    }
                });
            }

            // Runs synchronously, before the query above returns, so it copies the shared list as
            // it stands and then plays the current track.
            if (replaceRequestId == requestId) {
                musicList.clear();
                musicList.addAll(AudioPlayerHelp.musicList);
                adapter.notifyDataSetChanged();
                postChangeMusicEvent();
            }
        }
    };

    /**
     * Redraws the row of any track that reports progress, such as a download. The refresh is
     * posted to the UI thread because it touches views. It always returns 0.
     */
    ProcessListener processListener = new ProcessListener() {
        @Override
        public int onProcess(int status, final Object obj) {
            if (adapter != null) {
                if (obj != null && obj instanceof MusicInfoBean) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.refreshItem(recyclerView, (MusicInfoBean) obj);
                        }
                    });
                }
            }
            return 0;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 102 with OK reloads the catalog from the network after clearing both lists.
        // Request 100 with OK copies the shared list and plays the track. Request 100 with result
        // 102 queries again and either reopens purchase or plays. Any other result for request 100
        // only redraws.
        switch (requestCode) {
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    showLoading();
                    AudioPlayerHelp.musicList.clear();
                    musicList.clear();
                    fetchCatalogFromNetwork();
                }
                break;
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    musicList.clear();
                    musicList.addAll(AudioPlayerHelp.musicList);
                    adapter.notifyDataSetChanged();
                    postChangeMusicEvent();
                }
                if (resultCode == 102) {
                    if (audioSource != null) {
                        QueryCatalogAsyncTask.launch(this, audioSource.getId(), new QueryCatalogAsyncTask.OnAsyncQueryResult() {
                            @Override
                            public void onResult(List<MusicInfoBean> musicListInput) {
                                AudioPlayerHelp.musicList.clear();
                                AudioPlayerHelp.musicList.addAll(musicListInput);
                                musicList.clear();
                                musicList.addAll(AudioPlayerHelp.musicList);
                                adapter.notifyDataSetChanged();
                                // indexOf matches by equals, so currentMusic becomes the reloaded
                                // instance of the same track.
                                currentMusic = musicList.get(musicList.indexOf(currentMusic));
                                // The track is still paid and the free read has expired, so the
                                // purchase screen opens again instead of playback.
                                if (AudioPlayerHelp.audioSource != null && AudioPlayerHelp.audioSource.isFreeReadExpired() && currentMusic.getPayState() == 1) {
                                    if (audioSource.getPayType() == 2) {
                                        AudioBuyActivity.start(AudioCatalogActivity.this, audioSource, 100);
                                    } else {
                                        AudioBuyChapterActivity.startForMusic(AudioCatalogActivity.this, audioSource, currentMusic, 100);
                                    }
                                } else {
                                    postChangeMusicEvent();
                                }
                            }
                        });
                    }
                    break;
                }
                adapter.notifyDataSetChanged();
                break;
        }
        // The base class receives every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The dialog opens only when no earlier prompt is still waiting for an answer.
     */
    private void showPlayPrompt() {
        if(!playPrompted) {
            playPrompted = true;
            showPlayDialog();
        }
    }

    /**
     * Dialog for playing over mobile data; it is kept so a showing dialog isn't opened twice.
     */
    private CustomAlertDialog playDialog;
    private void showPlayDialog() {
        if ((playDialog == null) || !playDialog.isShowing()) {
            playDialog = CustomAlertDialog.createDialog(AudioCatalogActivity.this, -1, R.string.main_shortcut_title, R.string.audio_download_iswifi_play_text, -1, R.string.audio_download_iswifi_ok, R.string.audio_download_iswifi_cancel, new CustomAlertDialog.DialogListener() {
                @Override
                public void onResult(int which, int requestCode, boolean isChecked) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        playPrompted = false;
                        // On the positive button the player's network prompt mode is set to 0,
                        // then the current track is posted again to play.
                        AudioPlayer.setNetworkPromptMode(0);
                        postChangeMusicEvent();
                        playDialog = null;
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        playDialog = null;
                        playPrompted = false;
                    }
                }
            });
            // Outside taps don't dismiss the dialog, so playPrompted is always cleared through one
            // of its buttons.
            playDialog.setCanceledOnTouchOutside(false);
            playDialog.show();
        }
    }
}
