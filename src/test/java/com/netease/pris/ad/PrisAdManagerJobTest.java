package com.netease.pris.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.ad.AdInfo;
import com.netease.ad.document.AdItem;

import host.Screen;
import host.StandIn;
import server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The app's ad manager on the stand-in's ad server: the start screen's cover ad, a shelf ad, its shows and clicks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PrisAdManagerJobTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        StandIn.pointAppAt(server.url());
        PrisAdManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void adsOfALocationLoadShowAndCountTheirShowsAndClicks() {
        // the start screen's cover ad (category 1): asked for, then handed to the listeners when loaded
        AdInfo[] cover = new AdInfo[1];
        PrisAdManager.addAdGetListener((ad, category) -> {
            if (category == 1) {
                cover[0] = ad;
            }
        });
        PrisAdManager.prefetchAdItem(1, null);
        assertTrue(server.requests().toString(), Screen.waitFor(() -> cover[0] != null));
        AdItem coverItem = cover[0].getAdItem();
        assertEquals("春日好书五折", coverItem.getSubTitle());
        // of three pictures the third is the cover, the first two its fallbacks
        CoverAd coverAd = PrisAdManager.getCoverAd(coverItem);
        assertFalse(coverAd.getCover());
        assertEquals(server.url() + "/ad/img/ad1-2.png", coverAd.getImageUrl());

        // the shelf's ad (category 33) comes from its controller once the stand-in answered
        assertTrue(Screen.waitFor(() -> {
            PrisAdManager.getAdItemByCategory(33);
            return PrisAdManager.getAdItemByCategory(33) != null;
        }));
        AdItem shelf = PrisAdManager.getAdItemByCategory(33);
        assertEquals("书架推荐：山城夜话", shelf.getMainTitle());

        // shown twice, clicked once: the counter's next round (every five minutes) reports both
        PrisAdManager.recordAdShow(shelf, 33);
        PrisAdManager.recordAdShow(shelf, 33);
        PrisAdManager.recordAdClick(shelf, 33);
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertTrue(Arrays.toString(server.catalogue().adCounts("ad5")) + server.requests(),
                Screen.waitFor(() -> Arrays.equals(new int[] {2, 1}, server.catalogue().adCounts("ad5"))));
    }
}
