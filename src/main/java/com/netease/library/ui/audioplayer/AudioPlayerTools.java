/*
 * Watches the audio player to buy upcoming tracks automatically, record listening time and save
 * reading progress for the book being played. The constructor registers a PRIS callback and an
 * EventBus subscriber, and may request an app key; release undoes all three. When a new track
 * arrives and the source has auto-purchase on, the current track and the one after it are
 * submitted for payment if their pay state is 1, and a matching pay result queues one track for
 * download. Playback callbacks start or stop two timers together: ReadBookTimeTools, which adds
 * listening time to preferences each minute, and a ten-second timer that writes the track's
 * chapter and position into the stored book state of a bookshelf book.
 */
package com.netease.library.ui.audioplayer;

import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.audioplayer.AudioPlayer;
import com.netease.audioplayer.OnPlayerListener;
import com.netease.audioplayer.model.MusicInfoBean;
import com.netease.config.PrefConfig;
import com.netease.library.net.BaseConfig;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.model.AudioSource;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.ui.audioplayer.event.AutoBuyEvent;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.AudioPlayerHelp;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.atom.data.ReadBookDuration;
import com.netease.pris.book.model.BookState;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.database.ManagerBook;
import com.netease.service.book.PayBookRequest;
import com.netease.service.book.PayResult;
import com.netease.service.pris.PRISService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AudioPlayerTools implements OnPlayerListener {
    /**
     * Static and shared by every instance; set outside this class. isAudioPlaying,
     * onMusicInformation and saveBookProgress all read it.
     */
    public static AudioSource currentSource;
    /**
     * Holds only the app-key request the constructor may start; release cancels and clears it.
     */
    private List<GetBaseRequest> pendingRequests = new ArrayList<>();

    /**
     * Id of the latest payment from requestAutoBuy; onObjectStateChanged ignores pay results for
     * any other id.
     */
    private int payRequestId;
    private int downloadRequestId;

    private long position;
    /**
     * Latest playback position from onProgressUpdate. saveBookProgress stores it raw and divided
     * by 1000, so 65432 gives 65432 and 65.
     */
    private int progressMs;
    /**
     * The track whose progress is saved; both onMusicInformation and onMusicChange replace it.
     */
    private MusicInfoBean currentMusic;
    private int playlistSize;
    /**
     * The last playlist entry checkAutoBuyTracks looked at, whether or not it was bought; a
     * matching pay result queues only this track.
     */
    private MusicInfoBean nextMusic;
    /**
     * Set for each new track, so that the next progress save also pushes the chapter and seconds
     * to the bookshelf service. That push clears it, so it runs once per track.
     */
    private boolean needsSync = false;

    /**
     * Of the PRIS callbacks, only state changes that carry a PayResult are acted on.
     */
    PRISCallback prisCallback = new PRISCallback() {
        @Override
        public void onIdLoaded(int requestId) {
        }

        @Override
        public void onCompleted(int requestId) {
        }

        @Override
        public void onObjectStateChanged(int requestId, Object object) {
            if (null != object && object instanceof PayResult) {
                PayResult payResult = (PayResult) object;
                // Acts only if the result's message equals the current playlist id and the request
                // id matches the latest payment, so results of earlier payments are dropped.
                if (AudioPlayer.getPlaylistId().equals(payResult.getMessage()) && requestId == payRequestId) {
                    List<MusicInfoBean> musicInfoBeans = new ArrayList<>();
                    musicInfoBeans.add(nextMusic);
                    queueDownload(AudioPlayer.getPlaylistId(), musicInfoBeans);
                }
            }
        }

        @Override
        public void onObjectCountStarted(int requestId, int count, Object object) {

        }
    };

    /**
     * Undoes the callback and event bus registrations made in the constructor and cancels the
     * app-key request. It stops both timers as a pause does, keeping the position and time so far.
     */
    public void release() {
        readTimeTools.stopTiming();
        stopProgressTimer();
        PRISAPI.getInstance().removeCallback(prisCallback);
        EventBus.getDefault().unregister(this);
        if (pendingRequests != null) {
            for (GetBaseRequest request : pendingRequests) {
                request.cancel();
            }
            pendingRequests.clear();
        }
    }

    /**
     * Every instance registers with both PRISAPI and EventBus (onEvent receives AutoBuyEvent), so
     * each one must later be released.
     */
    public AudioPlayerTools() {
        PRISAPI.getInstance().addCallback(prisCallback);
        EventBus.getDefault().register(this);
        // The key is fetched only while none is stored. The converter writes the response's "key"
        // field into BaseConfig and always returns true, so the callbacks have nothing left to do.
        if (TextUtils.isEmpty(BaseConfig.getAppKey())) {
            GetBaseRequest request = new PrisRequestGet<>()
                    .withAll()
                    .setConverter(new BaseConverter<ResponseEntity, Boolean>() {

                        @Override
                        public Boolean convert(ResponseEntity responseEntity) {
                            JSONObject entity = responseEntity.getJsonData();
                            if (null != entity) {
                                BaseConfig.setAppKey(entity.optString("key"));
                            }
                            return true;
                        }
                    })
                    .execute(new BaseCallBack<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {

                        }

                        @Override
                        public void onError(ResponseError responseError) {

                        }
                    });
            if (null != pendingRequests) {
                pendingRequests.add(request);
            }
        }
        // Created once here so the playback callbacks below can use it with no null check.
        if (readTimeTools == null) {
            readTimeTools = new ReadBookTimeTools();
        }
    }

    @Override
    public void onProgressUpdate(int position) {
        // Only stored here; saveBookProgress reads it on its next run.
        this.progressMs = position;
    }

    /**
     * Runs for each new track. It records the track, runs the auto-buy check, starts both timers
     * and marks the next progress save for a bookshelf sync.
     */
    @Override
    public void onMusicInformation(MusicInfoBean preMusic, long preTime, int prePlaylistPosition) {
        currentMusic = preMusic;
        position = preTime;
        needsSync = true;
        checkAutoBuyTracks();
        readTimeTools.startTiming();
        startProgressTimer();
        if (preMusic != null) {
            String accountId = PRISService.getInstance().getAccountId();
            String localReadingBookId = PrefConfig.getReadAudioBookId(accountId);
            // The stored id is per account. If the new track's article uuid differs from it, the
            // saved total is sent in seconds under the current source's uuid and then zeroed,
            // unless the stored id is "000001"; for example, 125000 ms is sent as 125. The new
            // uuid is stored in every such case.
            if (!localReadingBookId.equals(preMusic.getArticleUuid())) {
                if (!localReadingBookId.equals("000001")) {
                    long readingTimeTotal = ReadBookTimeTools.getSavedReadTime();
                    ReadBookDuration readBookDuration = new ReadBookDuration(currentSource.getSourceUuid(), readingTimeTotal / 1000);
                    PRISAPI.getInstance().submitReadingDuration(readBookDuration);
                    ReadBookTimeTools.resetReadTime();
                }
                PrefConfig.setReadAudioBookId(accountId, preMusic.getArticleUuid());
            }
        }

        // Sent for every new-track call, even when preMusic is null.
        PRISAPI.getInstance().submitLimitRequest(currentSource.getSourceUuid(), 1);
    }

    /**
     * greenrobot EventBus calls onEvent methods by name; each AutoBuyEvent runs the auto-buy check
     * again.
     */
    public void onEvent(AutoBuyEvent autoBuyEvent) {
        checkAutoBuyTracks();
    }

    /**
     * Runs only while auto-purchase is on. It looks at the entry at the player's position and the
     * one after it, and keeps those whose pay state is 1. At position 3 of a 5-entry list it
     * checks entries 3 and 4; at position 4 it checks only entry 4.
     */
    private void checkAutoBuyTracks() {
        if (isAudioPlaying()) {
            List<MusicInfoBean> musicInfoBeans = new ArrayList<>();
            int currentPosition = AudioPlayer.getCurrentPosition();
            playlistSize = AudioPlayer.playlist.size();
            if (currentPosition < playlistSize) {
                nextMusic = AudioPlayer.playlist.get(currentPosition);
                if (isAudioPlaying() && nextMusic.getPayState() == 1) {
                    musicInfoBeans.add(nextMusic);
                }
            }
            if (currentPosition + 1 < playlistSize) {
                nextMusic = AudioPlayer.playlist.get(currentPosition + 1);
                if (isAudioPlaying() && nextMusic.getPayState() == 1) {
                    musicInfoBeans.add(nextMusic);
                }
            }
            requestAutoBuy(musicInfoBeans);
        }
    }

    @Override
    public void onQuitTimeChange(long remainingTime) {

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

    /**
     * Both timers stop, and each stop saves the time and progress since its last tick; resume
     * restarts them. Stop, next, no network, empty URL and need-to-buy do the same.
     */
    @Override
    public void onPlayerPause() {
        readTimeTools.stopTiming();
        stopProgressTimer();
    }

    @Override
    public void onPlayerResume() {
        readTimeTools.startTiming();
        startProgressTimer();
    }

    @Override
    public void onLastItem() {

    }

    @Override
    public void onMiddleItem() {

    }

    @Override
    public void onPlayStop() {
        readTimeTools.stopTiming();
        stopProgressTimer();
    }

    @Override
    public void onPlayNext() {
        readTimeTools.stopTiming();
        stopProgressTimer();
    }

    @Override
    public void onNoNetwork() {
        readTimeTools.stopTiming();
        stopProgressTimer();
    }

    @Override
    public void onUrlEmpty() {
        readTimeTools.stopTiming();
        stopProgressTimer();
    }

    @Override
    public void onBufferingUpdate(int position) {

    }

    /**
     * A progress save that does not depend on the timer.
     */
    @Override
    public void onBufferingComplete(long position) {
        saveBookProgress();
    }

    @Override
    public void onNeedBuy(MusicInfoBean musicInfoBean) {
        readTimeTools.stopTiming();
        stopProgressTimer();
    }

    /**
     * Changes only the track that progress saves use; the timers, the auto-buy check and the sync
     * flag are left alone.
     */
    @Override
    public void onMusicChange(MusicInfoBean musicInfoBean, long l, int i) {
        currentMusic = musicInfoBean;
    }

    @Override
    public void onAskMobileDataPlay() {

    }

    /**
     * An empty list sends nothing. Otherwise the tracks' article uuids go into a pay request built
     * from the playlist id, and each call replaces payRequestId, so only the newest payment can
     * lead to a download.
     */
    private void requestAutoBuy(List<MusicInfoBean> nextMusics) {
        if (nextMusics.size() > 0) {
            String[] tids = new String[nextMusics.size()];
            for (int i = 0; i < nextMusics.size(); i++) {
                tids[i] = nextMusics.get(i).getArticleUuid();
            }
            PayBookRequest request = PayBookRequest.fromIdRemove(AudioPlayer.getPlaylistId());
            request.setIds(tids);
            payRequestId = PRISAPI.getInstance().submitPaymentByKey(request, AudioPlayer.getPlaylistId());
        }
    }

    public void queueDownload(String key, List<MusicInfoBean> nextMusics) {
        downloadRequestId = PRISAPI.getInstance().submitMusicListRequest(key, nextMusics, true);
    }

    /**
     * Checks the source's auto-purchase flag, not the player's state; it is false while no source
     * is set.
     */
    public static boolean isAudioPlaying() {
        return null != currentSource && currentSource.getIsAutoPurchase() == 1;
    }

    // region record read time
    private Timer progressTimer;
    private UpdateBookProgressTime progressTask;
    private ReadBookTimeTools readTimeTools;

    /**
     * Saves at once and then every 10 seconds. A call while a timer is running does nothing, so
     * repeated track or resume callbacks never add a second timer.
     */
    public void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
            progressTask = new UpdateBookProgressTime();
            progressTimer.scheduleAtFixedRate(progressTask, 0L, 10000L);
        }
    }

    /**
     * Saves before cancelling, so progress since the last tick is kept; the save also runs when no
     * timer exists.
     */
    public void stopProgressTimer() {
        saveBookProgress();
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTask.cancel();
            progressTimer = null;
            progressTask = null;
        }
    }

    /**
     * Also runs on the Timer's background thread. It acts only for a bookshelf book while a track
     * is set: it loads or creates the account's BookState and sets the chapter, the current time
     * and the progress. The chapter index is the track's playlist index plus one, so a track
     * missing from the playlist gives 0.
     */
    public void saveBookProgress() {
        if (null != currentSource && ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook(currentSource.getSourceUuid()) && currentMusic != null) {
            String accountId = PRISService.getInstance().getAccountId();
            String bookId = currentSource.getSourceUuid();

            BookState bookState = ManagerBook.getBookState(ContextUtil.getContext(), accountId, bookId);

            boolean needsInsert = false;
            if (bookState == null) {
                bookState = new BookState();
                bookState.readTime = 0;
                needsInsert = true;
            }
            bookState.chapterId = currentMusic.getArticleUuid();
            bookState.readTime = System.currentTimeMillis();
            bookState.readPercentage = progressMs;
            bookState.chapterIndex = AudioPlayer.playlist.indexOf(currentMusic) + 1;
            bookState.readPercent = progressMs / 1000;
            // A new state is inserted; an existing one is saved with the reset flag set to true.
            if (needsInsert) {
                ManagerBook.insertBookState(ContextUtil.getContext(), accountId, bookId, bookState);
            } else {
                ManagerBook.saveBookStateReset(ContextUtil.getContext(), accountId, bookId, bookState, true);
            }
            if (needsSync) {
                needsSync = false;
                ModuleServiceManager.getInstance().getBookShelfService().updateBookProgressById(currentSource.getSourceUuid(), bookState.chapterIndex, bookState.readPercent);
            }
        }
    }

    /**
     * java.util.Timer runs this on its own thread, not on the thread of the player callbacks.
     */
    private class UpdateBookProgressTime extends TimerTask {
        // / 定时存储阅读进度
        @Override
        public void run() {
            saveBookProgress();
        }
    }
    // endregion
}
