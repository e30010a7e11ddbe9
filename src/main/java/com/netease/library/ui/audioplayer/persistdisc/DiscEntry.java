/*
 * Keeps one lazily created instance that owns the floating disc overlay and binds it to the
 * current activity. show marks it shown and attaches a DiscViewLayout, which is built from the
 * application context, to the given activity. hide detaches the overlay and clears the static
 * instance, so the next getInstance starts fresh. A cover URL set before the layout exists is
 * stored and applied when the layout is built.
 */
package com.netease.library.ui.audioplayer.persistdisc;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.netease.library.ui.audioplayer.AudioPlayerTools;
import com.netease.audioplayer.AudioPlayer;
import com.netease.pris.communication.util.CommonRouterUtil;
import com.netease.pris.statistic.MAStatistic;

public class DiscEntry {
    private static DiscEntry instance;
    private DiscViewLayout layout;
    private Activity activity;

    private boolean shown;

    private String coverUrl;
    private Object coverSource;

    public static DiscEntry getInstance() {
        if (instance == null) {
            instance = new DiscEntry();
        }
        return instance;
    }

    private DiscEntry() {
    }

    /**
     * coverUrl is stored so that a layout created later in attachLayout can pick it up.
     */
    public void setCover(String url, Object source) {
        coverUrl = url;
        coverSource = source;
        if(layout!=null) {
            layout.setCoverUrl(url);
        }
    }

    public void show(Activity activity, ViewGroup root) {
        shown = true;
        attachLayout(activity, root);
    }

    public void hide() {
        shown = false;
        release();
    }

    public void pause() {
        if (layout != null) {
            layout.startRotation();
        }
    }

    public void resume() {
        if (layout != null) {
            layout.stopRotation();
        }
    }

    /**
     * Only re-reads the day or night background; rotation is left as it is.
     */
    public void resumeIfShown() {
        if (isShown()) {
            if (layout != null) {
                layout.refreshBackground();
            }
        }
    }

    public boolean isShown() {
        return shown;
    }

    private void attachLayout(Activity activity, ViewGroup root) {
        // A repeat call with the same activity does nothing, so repeated show calls do not
        // reattach. A new activity reuses the existing layout and moves it into the new root.
        if (this.activity != activity) {
            this.activity = activity;
            if (layout == null) {
                if(activity!=null) {
                    layout = new DiscViewLayout(activity.getApplicationContext());
                    layout.setOnDiscActionListener(new DiscViewLayout.OnDiscActionListener() {
                        @Override
                        public void onDiscAction(boolean playing) {
                            // The tap opens the audio book for AudioPlayerTools.currentSource only
                            // while an activity is held and the music service exists; the playing
                            // flag is not read.
                            if (DiscEntry.this.activity != null) {
                                if (AudioPlayer.getMusicService() != null) {
                                    MAStatistic.trackPoint("j1-1");
                                    CommonRouterUtil.openAudioBook(AudioPlayerTools.currentSource.getId(), false, 7, false);
                                }
                            }
                        }
                    });
                    if (!TextUtils.isEmpty(coverUrl)) {
                        layout.setCoverUrl(coverUrl);
                    }
                }
            }
            if(layout!=null) {
                layout.show(activity, root);
            }
        }
    }

    private void release() {
        if (layout != null) {
            layout.hide();
            layout = null;
        }
        activity = null;
        coverUrl = null;
        coverSource = null;
        // Clearing the static instance leaves any caller that still holds this object with an
        // entry that has no layout and no activity.
        instance = null;
    }

}
