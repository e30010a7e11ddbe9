package com.cydanex.mobidroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The event tracker against MockWebServer as the collector: a session and an event are kept in
 * DADatabase, uploaded together as one batch, and kept when the upload fails.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TrackerUploadTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    @Test
    public void sessionAndEventAreKeptAndUploadedAsOneBatch() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"code\":200}"));
        server.start();
        DAConfig.getInstance().setServerUrl(server.url("/collector").toString().replaceAll("/$", ""));

        final DATracker tracker = DATracker.initWithDefaultClient(RuntimeEnvironment.getApplication(),
                "reader", "1.0", "test");
        final DADatabase db = DADatabase.getInstance(RuntimeEnvironment.getApplication());
        // resuming opens a session, which is stored and uploaded at once; the collector fails
        tracker.onResume();
        RecordedRequest failed = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/collector/statistics/log/app/upload.json", failed.getPath());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !tracker.getSessionHandler().isUploading();
            }
        });
        assertEquals(1, db.getEventCount());

        // the next event is stored and sent together with the kept session, then both are gone
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("book", "b42");
        tracker.trackEvent("e", "buy", 1, 0, 0, properties);
        RecordedRequest batch = server.takeRequest(10, TimeUnit.SECONDS);
        String body = batch.getBody().readUtf8();
        assertTrue(body, body.contains("\"dataType\":\"h\""));
        assertTrue(body, body.contains("\"dataType\":\"s\""));
        assertTrue(body, body.contains("\"buy\""));
        assertTrue(body, body.contains("b42"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return db.getEventCount() == 0;
            }
        });
    }
}
