package com.netease.pris.newbook.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.library.net.BaseConfig;
import com.netease.library.net.service.protocol.JsonService;
import com.netease.pris.activity.view.ReadBookTimeControl;
import com.netease.pris.database.ManagerReadDurationRecord;
import com.netease.pris.newbook.entity.ReadDurationRecord;
import com.netease.service.pris.PRISService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import host.Screen;
import host.StandIn;
import server.StandInServer;

/** Reading time: the reader's timer stores an encrypted record and uploads the stored batch, deleted once accepted. */
@RunWith(RobolectricTestRunner.class)
public class ReadDurationUploadTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        StandIn.pointAppAt(server.url());
        // the key the app keeps from /app/key.json (RequestConfig, AudioPlayerTools); the batch is sealed with it
        BaseConfig.setAppKey(JsonService.getInstance().getService().getAppKey().blockingFirst().getJsonData().optString("key"));
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private static List<ReadDurationRecord> stored() {
        return ManagerReadDurationRecord.Companion.queryReadDurationRecords(RuntimeEnvironment.getApplication(),
                PRISService.getInstance().getAccountId());
    }

    private int uploads() {
        return (int) server.requests().stream().filter(r -> r.startsWith("POST /read/duration.json")).count();
    }

    private static void read(String bookId, long... spans) {
        ReadBookTimeControl timer = new ReadBookTimeControl();
        timer.setSource(bookId, 0);
        for (long span : spans) {
            timer.addDuration(span);
        }
        timer.stopTiming(); // stores the record, then uploads what is stored
    }

    @Test
    public void acceptedBatchIsDeletedRefusedOneKept() {
        read("epub01", 45_000, 90_000); // a span counts at most a minute: 105 s
        assertTrue(Screen.waitFor(() -> uploads() == 1 && stored().isEmpty()));
        assertEquals(105, server.catalogue().readSeconds("epub01"));

        read("nobook", 30_000); // the stand-in refuses a batch naming a book it doesn't have
        assertTrue(Screen.waitFor(() -> uploads() == 2));
        assertEquals(1, stored().size());
        assertEquals(105, server.catalogue().readSeconds("epub01"));
    }
}
