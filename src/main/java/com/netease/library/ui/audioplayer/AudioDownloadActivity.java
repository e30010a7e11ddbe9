/*
 * Shows an audio source's tracks as download groups of up to pageSize (20) tracks each, in a sheet
 * that slides up over a blurred cover image. Tracks come from the shared AudioPlayerHelp.musicList
 * when it is filled and no transactions are pending; otherwise from a local catalog query, and if
 * that finds nothing, from a network fetch that is stored locally and then queried again once
 * PRISAPI reports completion through the callback. Tapping a group checks the network, then
 * payment (login or purchase screens, whose results return through onActivityResult), then Wi-Fi
 * permission, and finally submits the group's tracks to PRISAPI. The callback is registered in
 * onCreate and removed in onDestroy, and closing returns result 102 whenever the catalog had to be
 * reloaded.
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
import com.netease.audioplayer.model.MusicInfoBean;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.model.AudioSource;
import com.netease.library.net.parser.LibraryParser;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.ui.audioplayer.ManagerCatalog.AddCatalogAsyncTask;
import com.netease.library.ui.audioplayer.ManagerCatalog.QueryCatalogAsyncTask;
import com.netease.library.ui.audioplayer.adapter.AudioDownloadAdapter;
import com.netease.library.ui.audioplayer.model.AudioDownload;
import com.netease.library.ui.base.BaseActivity;
import com.netease.library.util.BlurUtil;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.AudioPlayerHelp;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.PhoneUtil;
import com.netease.service.pris.PRISService;
import com.netease.service.pris.PRISTranscationAudio;
import com.netease.update.Helpers;
import com.netease.util.ImageUtilNew;

import imageloader.core.loader.LoadCompleteCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AudioDownloadActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AudioDownloadAdapter adapter;

    private View layout;
    private ImageView backgroundImage;
    private View backgroundView;

    /**
     * Requests created here are kept so onDestroy can cancel any still in flight.
     */
    private List<GetBaseRequest> requests = new ArrayList<GetBaseRequest>();

    private View emptyView = null;
    private View contentView;
    private View loadingView;

    private AudioSource audioSource;
    private int pageSize = 20;
    private List<AudioDownload> downloads = new ArrayList<AudioDownload>();

    private Context context;
    private View closeButton;

    private int catalogId;
    private int taskId;

    /**
     * Set when the catalog was queried rather than taken from memory; onClick then returns result
     * 102 so the caller knows the shared list changed.
     */
    private boolean needReload = false;
    private CustomAlertDialog wifiDialog;
    /**
     * Static, so once the user accepts mobile-data downloads in the dialog, later instances of
     * this screen skip the prompt for the rest of the process.
     */
    public static boolean wifiDownloadAllowed = false;
    /**
     * The group the user last tapped; login, purchase and Wi-Fi steps run between the tap and
     * startDownload, so the choice is kept here.
     */
    private AudioDownload selectedDownload;

    private PRISCallback callback = new PRISCallback() {
        @Override
        public void onMusicLoaded(int requestId, MusicInfoBean musicInfo) {

            if (adapter != null) {
                // Progress arrives per track, so the group holding the track is found and updated
                // before the whole list is redrawn.
                AudioDownload download = findDownloadByMusic(musicInfo);
                if (download != null) {
                    download.refreshMusic(musicInfo);
                }
                adapter.notifyDataChanged();
            }
        }

        @Override
        public void onTextWithMusic(int requestId, int errorCode, String errorMsg, MusicInfoBean musicInfo) {
            if (adapter != null) {
                adapter.notifyDataChanged();
            }
        }


        @Override
        public void onCompleted(int requestId) {
            // catalogId holds the id returned by submitMusicListRequest in addCatalog, so only
            // completion of this screen's catalog submission triggers the re-query.
            if (catalogId == requestId) {
                QueryCatalogAsyncTask.launch(AudioDownloadActivity.this, audioSource.getId(), new QueryCatalogAsyncTask.OnAsyncQueryResult() {
                    @Override
                    public void onResult(List<MusicInfoBean> result) {
                        // An empty query result keeps the current shared list, but refreshList
                        // still runs so the loading view is replaced.
                        if (result.size() > 0) {
                            AudioPlayerHelp.musicList.clear();
                            AudioPlayerHelp.musicList.addAll(result);
                        }
                        refreshList();
                    }
                });
            }
        }

        @Override
        public void onIdLoaded(int requestId) {
        }


    };


    /**
     * The extra key here must match the one read in onCreate and written in onSaveInstanceState;
     * the no-animation flag pairs with the zero transition in finish.
     */
    public static void startForResult(Activity activity, AudioSource audioSource, int requestCode) {
        Intent intent = new Intent(activity, AudioDownloadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_audiosource", audioSource);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_audio_download);

        // A restored state wins over the intent so the same source survives process recreation.
        if (savedInstanceState != null) {
            audioSource = (AudioSource) savedInstanceState.getSerializable("extra_audiosource");
        } else {
            audioSource = (AudioSource) getIntent().getSerializableExtra("extra_audiosource");
        }

        // Must run after audioSource is read, because the cover URL comes from it.
        loadBackground();

        layout = findViewById(R.id.audio_download_layout);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.base_slide_in_up);
        if (animation != null) {
            layout.setAnimation(animation);
            layout.animate().start();
        }

        closeButton = findViewById(R.id.audio_download_layout_close);
        closeButton.setOnClickListener(this);
        backgroundView = findViewById(R.id.audio_layout_background);
        backgroundView.setOnClickListener(this);
        recyclerView = findViewById(R.id.audio_download_recyclerView);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        contentView = findViewById(R.id.audio_download_layout_content);
        loadingView = findViewById(R.id.audio_download_layout_loading);
        loadCatalog();
        // Registered after the first load starts; removeCallback in onDestroy must balance this,
        // or the shared PRISAPI keeps calling into a destroyed activity.
        PRISAPI.getInstance().addCallback(callback);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not once, so the window flags are reapplied after other screens
        // return.
        setupWindow();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    private void loadCatalog() {

        showLoading();

        // The in-memory list is used only when it is non-empty and PRISTranscationAudio has no
        // pending tasks; otherwise it may be stale and the local catalog is queried.
        if (AudioPlayerHelp.musicList.size() > 0 && PRISTranscationAudio.m_lstPendingTasks.size() == 0) {
            refreshList();
        } else {
            needReload = true;
            QueryCatalogAsyncTask.launch(this, audioSource.getId(), new QueryCatalogAsyncTask.OnAsyncQueryResult() {
                @Override
                public void onResult(List<MusicInfoBean> result) {
                    if (result.size() <= 0) {
                        // Nothing stored locally yet, so the catalog is fetched from the network
                        // and stored before the list can be built.
                        fetchAndAddCatalog();
                    } else {
                        AudioPlayerHelp.musicList.clear();
                        AudioPlayerHelp.musicList.addAll(result);
                        refreshList();
                    }
                }
            });
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("extra_audiosource", audioSource);
    }

    private void loadBackground() {
        backgroundImage = (ImageView) findViewById(R.id.audio_download_layout_background);
        // A blurred default image is shown at once; the cover, if it loads, replaces it later and
        // a failed load keeps the default.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lock_screen_bg_default_desktop);
        bitmap = BlurUtil.scaledBlur(bitmap, 20, 10);
        backgroundImage.setImageBitmap(bitmap);

        if (audioSource != null && !TextUtils.isEmpty(audioSource.getCoverUrl())) {
            String url = audioSource.getCoverUrl();
            if (URLUtil.isNetworkUrl(url) == false) {
                url = "file://" + url;
            }
            ImageUtilNew.loadImage(this, url, new LoadCompleteCallback() {
                @Override
                public void onLoadComplete(Object bitmap) {
                    setBackgroundBitmap((Bitmap) bitmap);
                }

                @Override
                public void onLoadFailed(Exception ex) {

                }
            });
        }

    }

    private void setBackgroundBitmap(Bitmap bitmap) {
        backgroundImage.setImageBitmap(BlurUtil.scaledBlur(bitmap, 20, 10));
    }

    private void setupWindow() {

        Window window = getWindow();
        // API 19 and 20 only offer a translucent status bar; from 21 the bar is drawn by the app
        // and set to transparent instead.
        if (Build.VERSION.SDK_INT >= 19) {

            if (Build.VERSION.SDK_INT < 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                //5.0以上在取消透明模式后要设置这个flag才能正常设置颜色
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }

        View decor = window.getDecorView();
        // Lays content out under the status bar so the blurred background fills the whole screen.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

    }

    @Override
    public void finish() {
        super.finish();
        // Disables the exit animation, matching the start without animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling before clearing stops callbacks from reaching this activity after it is gone.
        if (requests != null) {
            for (GetBaseRequest request : requests) {
                request.cancel();
            }
            requests.clear();
        }
        PRISAPI.getInstance().removeCallback(callback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audio_download_layout_close:
            // Tapping the dimmed background outside the sheet closes it the same way as the close
            // button.
            case R.id.audio_layout_background:
                MAStatistic.trackPoint("j2-29");
                if (needReload) {
                    setResult(102);
                }
                finish();
                break;
        }
    }

    public void showLoading() {
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }


    /**
     * Splits the music list into groups of pageSize items, the last group holding the remainder.
     */
    public boolean buildDownloadItems() {

        // The same list instance is handed to the adapter, so it is cleared and refilled in place
        // rather than replaced.
        downloads.clear();
        int count = AudioPlayerHelp.musicList.size();
        int i = 0;
        try {
            for (i = 0; i < count / pageSize; i++) {
                AudioDownload download = new AudioDownload();
                String downloadId = getString(R.string.audio_download_item, "" + (i * pageSize + 1), "" + (i * pageSize + pageSize));
                download.setDownloadId(downloadId);
                for (int j = 0; j < pageSize; j++) {
                    MusicInfoBean music = AudioPlayerHelp.musicList.get(i * pageSize + j);
                    download.addMusic(music);
                }
                downloads.add(download);
            }

            // Tracks past the last full group, 0 to pageSize − 1 of them.
            int rest = count % pageSize;

            if (rest > 0) {
                AudioDownload download = new AudioDownload();
                String downloadId = getString(R.string.audio_download_item, "" + (i * pageSize + 1), "" + (i * pageSize + rest));
                download.setDownloadId(downloadId);

                for (int j = 0; j < rest; j++) {
                    MusicInfoBean music = AudioPlayerHelp.musicList.get(i * pageSize + j);
                    download.addMusic(music);

                }
                downloads.add(download);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    public void refreshList() {

        if (buildDownloadItems()) {

            // The adapter is created once around downloads; later rebuilds only notify it, since
            // the list object stays the same.
            if (adapter == null) {
                adapter = new AudioDownloadAdapter(downloads);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataChanged();
            }

            // The listener is set again on every refresh; each item view carries its AudioDownload
            // as the view tag.
            adapter.setClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MAStatistic.trackPoint("j2-28");
                    if (!Helpers.isNetworkAvailable(AudioDownloadActivity.this)) {
                        ToastUtils.showToast(AudioDownloadActivity.this, R.string.net_disconnected_retry_later);
                        return;
                    }

                    selectedDownload = (AudioDownload) v.getTag();

                    // A group needs purchase only when the shared source is paid (payType not 0)
                    // and computeCheckState reports 1 for the group.
                    if (AudioPlayerHelp.audioSource != null && AudioPlayerHelp.audioSource.getPayType() != 0 &&
                            selectedDownload.computeCheckState() == 1) {
                        if (!PRISService.getInstance().isLoggedIn()) {
                            // Login returns through request code 102, which reloads the catalog
                            // because ownership may change after login.
                            LoginCollectionActivity.startForResult(AudioDownloadActivity.this, 5, 102);
                        } else if (audioSource.getChargeType() == 2) {
                            AudioBuyActivity.start(AudioDownloadActivity.this, audioSource, 101);
                        } else {
                            AudioBuyChapterActivity.startForDownload(AudioDownloadActivity.this, audioSource, selectedDownload, 101);
                        }
                        return;
                    }

                    checkNetworkAndDownload();
                }
            });

            contentView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);

            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }

        }
    }

    private void checkNetworkAndDownload() {

        // Downloads start directly on Wi-Fi or after the user has already allowed mobile data;
        // otherwise the user is asked first.
        if (PhoneUtil.isWifiConnected(context) || wifiDownloadAllowed) {
            startDownload();
        } else {
            showWifiDialog();
        }
    }

    private void showWifiDialog() {
        // Skips creating a second dialog while one is already showing.
        if (wifiDialog == null || !wifiDialog.isShowing()) {
            wifiDialog = CustomAlertDialog.createDialog(this, -1, R.string.main_shortcut_title, R.string.audio_download_iswifi_text, -1, R.string.audio_download_iswifi_ok,
                    R.string.audio_download_iswifi_cancel, new CustomAlertDialog.DialogListener() {
                        @Override
                        public void onResult(int which, int requestCode, boolean isChecked) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                MAStatistic.trackPoint("j2-31");
                                wifiDownloadAllowed = true;
                                startDownload();
                                // Clearing the reference lets the next request build a fresh
                                // dialog.
                                wifiDialog = null;
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                wifiDialog = null;
                                MAStatistic.trackPoint("j2-30");
                            }

                        }
                    });
            // Touching outside does not dismiss it, so the user must pick one of the two buttons.
            wifiDialog.setCanceledOnTouchOutside(false);
            wifiDialog.show();

        }
    }


    private void startDownload() {
        // Submits the selected group's tracks; the adapter is then notified so item state can
        // reflect the queued download.
        taskId = PRISAPI.getInstance().submitMusicList(selectedDownload.getMusicList());

        if (adapter != null) {
            adapter.notifyDataChanged();
        }
    }

    private void fetchAndAddCatalog() {

        // The source id goes in the request header, and the converter parses the JSON body into
        // tracks tagged with the same id.
        GetBaseRequest request = new PrisRequestGet<List<MusicInfoBean>>().withHeader(audioSource.getId())
                .setConverter(new BaseConverter<ResponseEntity, List<MusicInfoBean>>() {

            @Override
            public List<MusicInfoBean> convert(ResponseEntity responseEntity) {
                JSONObject content = responseEntity.getJsonObject();
                return LibraryParser.parseMusicCatalogs(content, audioSource.getId());
            }

        }).setCallBack(new BaseCallBack<List<MusicInfoBean>>() {
            @Override
            public void onSuccess(List<MusicInfoBean> list) {

                // An empty response, like onError, does nothing further, so the loading view stays
                // shown.
                if (list.size() > 0) {
                    // The first track's song id is used as the catalog name when storing the
                    // fetched list.
                    final String catalogName = list.get(0).getSongId();

                    AddCatalogAsyncTask.launch(AudioDownloadActivity.this, catalogName, list, new AddCatalogAsyncTask.OnPost() {
                        @Override
                        public void onResult(List<MusicInfoBean> result) {
                            addCatalog(catalogName, result);
                        }
                    });
                }

            }

            @Override
            public void onError(ResponseError error) {

            }
        });

        // Only tracked so onDestroy can cancel it.
        if (requests != null) {
            requests.add(request);
        }
    }

    public void addCatalog(String catalogName, List<MusicInfoBean> list) {
        // The returned id is matched in the callback's onCompleted to re-query and show the stored
        // catalog.
        catalogId = PRISAPI.getInstance().submitMusicListRequest(catalogName, list, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Back from login: the shared list is cleared so loadCatalog queries again instead of
            // reusing it.
            case 102:
                AudioPlayerHelp.musicList.clear();
                loadCatalog();
                break;
            // Back from a purchase with RESULT_OK: the catalog is re-read so paid state is current
            // before downloading.
            case 101:
                if (resultCode == RESULT_OK) {
                    QueryCatalogAsyncTask.launch(this, audioSource.getId(), new QueryCatalogAsyncTask.OnAsyncQueryResult() {
                        @Override
                        public void onResult(List<MusicInfoBean> result) {
                            AudioPlayerHelp.musicList.clear();
                            AudioPlayerHelp.musicList.addAll(result);
                            adapter.notifyDataChanged();
                            if (buildDownloadItems()) {
                                // buildDownloadItems creates new group objects, so the selection
                                // is swapped for the matching one in the rebuilt list via indexOf.
                                selectedDownload = downloads.get(downloads.indexOf(selectedDownload));
                                checkNetworkAndDownload();
                            }
                        }
                    });
                }
                break;
        }

        // Checked separately from the request code, so a result of 102 is handled here whichever
        // screen sent it, possibly in addition to the case above.
        switch (resultCode) {
            case 102:
                QueryCatalogAsyncTask.launch(this, audioSource.getId(), new QueryCatalogAsyncTask.OnAsyncQueryResult() {
                    @Override
                    public void onResult(List<MusicInfoBean> result) {
                        AudioPlayerHelp.musicList.clear();
                        AudioPlayerHelp.musicList.addAll(result);
                        adapter.notifyDataChanged();
                        if (buildDownloadItems()) {
                            selectedDownload = downloads.get(downloads.indexOf(selectedDownload));
                            // Repeats the paid check from the item click, without the login step,
                            // and sends the user to the matching purchase screen if still needed.
                            if (AudioPlayerHelp.audioSource != null && AudioPlayerHelp.audioSource.getPayType() != 0 &&
                                    selectedDownload.computeCheckState() == 1) {
                                if (audioSource.getChargeType() == 2) {
                                    AudioBuyActivity.start(AudioDownloadActivity.this, audioSource, 101);
                                } else {
                                    AudioBuyChapterActivity.startForDownload(AudioDownloadActivity.this, audioSource, selectedDownload, 101);
                                }
                                return;
                            }
                            checkNetworkAndDownload();
                        }
                    }
                });
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Linear scan returning the first group containing the track, or null when no group has it.
     */
    public AudioDownload findDownloadByMusic(MusicInfoBean musicInfoBean) {
        for (AudioDownload download : downloads) {
            if (download.containsMusic(musicInfoBean)) {
                return download;
            }
        }
        return null;
    }


}
