package com.netease.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.netease.audioplayer.model.MusicInfoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * MusicService plays the shared playlist under Robolectric's media player.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private Application app;
    private MusicService service;
    private final List<String> events = new ArrayList<>();

    private MusicInfoBean track(String id, boolean downloaded) throws Exception {
        File file = new File(app.getCacheDir(), id + ".mp3");
        if (downloaded) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{1, 2, 3});
            }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        MusicInfoBean bean = new MusicInfoBean();
        bean.setArticleUuid(id);
        bean.setSource(file.getAbsolutePath());
        return bean;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AudioPlayer.init(app);
        service = Robolectric.setupService(MusicService.class);
        service.addPlayerListener((OnPlayerListener) java.lang.reflect.Proxy.newProxyInstance(
                OnPlayerListener.class.getClassLoader(), new Class[]{OnPlayerListener.class},
                (proxy, method, args) -> {
                    if (method.getName().startsWith("on")) {
                        events.add(method.getName() + (args != null && args.length == 3 ? args[2] : ""));
                    }
                    return null;
                }));
    }

    @After
    public void tearDown() {
        AudioPlayer.playlist.clear();
    }

    @Test
    public void playsLocalFileThenMovesToNextItem() throws Exception {
        AudioPlayer.setPlaylist(Arrays.asList(track("a", true), track("b", true)));

        service.playPosition(0);
        ShadowLooper.idleMainLooper();
        assertTrue(service.isPlaying());
        assertEquals(1000, service.getDurationTime());
        assertTrue(events.contains("onMusicChange0"));
        assertTrue(events.contains("onBufferingComplete"));

        // the first track runs to its end: play mode 3 goes on to the next item
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(1, service.getCurrentIndex());
        assertTrue(events.contains("onMusicChange1"));
        assertTrue(service.isPlaying());

        // after the last item the list stops
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertFalse(service.isPlaying());
        assertTrue(events.contains("onPlayStop"));
    }

    @Test
    public void trackWithoutFileOrUrlReportsEmptyUrl() throws Exception {
        AudioPlayer.setPlaylist(Arrays.asList(track("c", false)));

        service.playPosition(0);
        ShadowLooper.idleMainLooper();
        assertFalse(service.isPlaying());
        assertTrue(events.contains("onUrlEmpty"));
    }
}
