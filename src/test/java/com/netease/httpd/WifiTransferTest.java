package com.netease.httpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.netease.bookshelf.manager.data.ShelfManager;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.R;
import com.netease.pris.activity.NewWifiTransferBookActivity;
import com.netease.pris.book.manager.BookUtil;
import com.netease.pris.util.PhoneUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.Screen;

/**
 * Media+util job 16: the Wi-Fi transfer screen starts PrisHTTPD; a book a browser posts to /files lands in the
 * Wi-Fi folder and on the shelf under the key of its file.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiTransferTest {

    @Test
    public void aBookPostedToTheScreensServerLandsOnTheShelf() throws Exception {
        ActivityController<NewWifiTransferBookActivity> screen = openedOnWifi();
        TextView address = screen.get().findViewById(R.id.local_wifi_address);
        String base = address.getText().toString();

        String text = "第一章 启程\n" + System.nanoTime();
        assertEquals(200, post(base + "/files", "夜航.txt", text));
        File landed = new File(CacheManagerEx.getWifiDir() + "夜航.txt");
        assertEquals(text, new String(Files.readAllBytes(landed.toPath()), StandardCharsets.UTF_8));
        String key = BookUtil.buildFileKey(landed.getPath());
        assertTrue(Screen.waitFor(() -> ShelfManager.getInstance().isBookOnShelf(key)));
        screen.pause().stop().destroy();
    }

    @Test
    public void anUploadCutShortIsAnsweredAndLandsNoBook() throws Exception {
        ActivityController<NewWifiTransferBookActivity> screen = openedOnWifi();
        TextView address = screen.get().findViewById(R.id.local_wifi_address);
        String shown = address.getText().toString();

        // the browser sends the start of a book, then its upload stops (the page is closed)
        byte[] part = ("--xYzZY\r\nContent-Disposition: form-data; name=\"file\"; filename=\"半途.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\n第一章 启程\n").getBytes(StandardCharsets.UTF_8);
        try (Socket s = new Socket("127.0.0.1", Integer.parseInt(shown.substring(shown.lastIndexOf(':') + 1)))) {
            s.setSoTimeout(20000);
            OutputStream out = s.getOutputStream();
            out.write(("POST /files HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Type: multipart/form-data; boundary=xYzZY\r\n"
                    + "Content-Length: " + (part.length + 4096) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(part);
            out.flush();
            s.shutdownOutput();
            String status = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
            assertTrue(status, status.startsWith("HTTP/1.1 500"));
        }
        assertFalse(new File(CacheManagerEx.getWifiDir() + "半途.txt").exists());
        screen.pause().stop().destroy();
    }

    /** The transfer screen opened on Wi-Fi, its server answering at the address it shows. */
    private static ActivityController<NewWifiTransferBookActivity> openedOnWifi() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        onWifi(app);
        ActivityController<NewWifiTransferBookActivity> screen =
                Robolectric.buildActivity(NewWifiTransferBookActivity.class).setup();
        TextView address = screen.get().findViewById(R.id.local_wifi_address);
        assertTrue(Screen.waitFor(() -> portIsOpen(address.getText().toString())));
        return screen;
    }

    private static void onWifi(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f; // 127.0.0.1
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        PhoneUtil.refreshNetState(app);
    }

    private static boolean portIsOpen(String shown) {
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", Integer.parseInt(shown.substring(shown.lastIndexOf(':') + 1)))) {
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    private static int post(String url, String fileName, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xYzZY");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--xYzZY\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: text/plain\r\n\r\n" + body + "\r\n--xYzZY--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        return c.getResponseCode();
    }
}
