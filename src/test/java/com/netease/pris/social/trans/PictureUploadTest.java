package com.netease.pris.social.trans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import host.Screen;
import host.StandIn;
import server.StandInServer;

/** Uploading a picture (type 192, POST /sns/info/upload.atom): the answer's address serves back the bytes sent. */
@RunWith(RobolectricTestRunner.class)
public class PictureUploadTest {
    private StandInServer server;
    private int doneId = -1;
    private String url;
    private final SocialCallback callback = new SocialCallback() {
        @Override
        public void onMessageTextLoaded(int requestIndex, String text) {
            url = text;
            doneId = requestIndex;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        StandIn.pointAppAt(server.url());
        SocialService.getInstance().addCallback(callback);
    }

    @After
    public void tearDown() {
        SocialService.getInstance().removeCallback(callback);
        server.shutdown();
    }

    @Test
    public void uploadedPictureIsServedBackAtTheAnsweredAddress() throws Exception {
        Bitmap picture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        int id = SocialService.uploadPicture(picture);
        assertTrue(Screen.waitFor(() -> doneId == id));
        assertTrue(url, url.startsWith(server.url() + "/upload/"));

        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, sent);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        InputStream in = c.getInputStream();
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            served.write(b);
        }
        in.close();
        assertArrayEquals(sent.toByteArray(), served.toByteArray());
    }
}
