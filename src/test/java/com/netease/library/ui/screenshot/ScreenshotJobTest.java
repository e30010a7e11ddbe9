package com.netease.library.ui.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.util.Util;

import host.StandInRule;
import server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The screenshot share screen saves the reader's screenshot with a footer holding the book's QR code under it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void screenshotIsSavedWithTheQrFooter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File shot = new File(app.getCacheDir(), "shot.png");
        ImageIO.write(new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB), "png", shot);

        Intent intent = new Intent(app, ScreenshotActivity.class).putExtra(ScreenshotActivity.Companion.getPathKey(), shot.getPath());
        Robolectric.buildActivity(ScreenshotActivity.class, intent).setup();

        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shot.getPath(), size);
        assertEquals(200, size.outWidth);
        assertEquals(300 + Util.dpToPx(app, 90f), size.outHeight);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void footerTakesTheNightThemeColour() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PRISActivitySetting.setNightMode(app, true);
        File shot = new File(app.getCacheDir(), "shot.png");
        ImageIO.write(new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB), "png", shot);

        Intent intent = new Intent(app, ScreenshotActivity.class).putExtra(ScreenshotActivity.Companion.getPathKey(), shot.getPath());
        Robolectric.buildActivity(ScreenshotActivity.class, intent).setup();

        BufferedImage saved = ImageIO.read(shot);
        int rgb = saved.getRGB(5, saved.getHeight() - 3) & 0xffffff;
        // the night colour is #1C1C1C; the first page colour is #F7F3E8
        assertTrue(Integer.toHexString(rgb), (rgb >> 16) < 0x40);
    }
}
