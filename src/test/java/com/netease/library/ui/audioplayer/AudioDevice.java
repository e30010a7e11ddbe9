package com.netease.library.ui.audioplayer;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.audioplayer.MusicService;
import com.netease.library.net.BaseConfig;
import com.netease.library.net.service.protocol.JsonService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import server.StandInServer;

/** A device that plays the stand-in's audiobook (audio01): what Robolectric doesn't give by itself. */
public final class AudioDevice {
    private AudioDevice() {
    }

    public static void prepare(StandInServer server) {
        Application app = RuntimeEnvironment.getApplication();
        // the key the app keeps from /app/key.json (AudioPlayerTools); the track addresses are sealed with it
        BaseConfig.setAppKey(JsonService.getInstance().getService().getAppKey().blockingFirst().getJsonData().optString("key"));
        // on Wi-Fi (on mobile data the player asks first)
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Robolectric binds no service by itself: the player's bind gets the real MusicService
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                Robolectric.setupService(MusicService.class).onBind(null));
        // the stand-in's two tracks (catalogue: 2 s and 3 s) as the media player reads them
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/audio/audio01-1.wav"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/audio/audio01-2.wav"), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }
}
