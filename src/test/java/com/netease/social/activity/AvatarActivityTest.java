package com.netease.social.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ListView;

import com.netease.image.cropimage.NeteaseImageCropActivity;
import com.netease.pris.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import host.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Changing one's avatar: a picture picked from the gallery goes through the crop screen and comes back cropped. */
@RunWith(RobolectricTestRunner.class)
public class AvatarActivityTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void galleryPictureComesBackCroppedToASquare() throws Exception {
        File picture = folder.newFile("picture.png");
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", picture);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AvatarActivity.startForResult(from, true, null, 7);
        AvatarActivity avatar = Robolectric.buildActivity(AvatarActivity.class,
                Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(avatar);

        avatar.findViewById(R.id.change).performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        menu.performItemClick(null, 1, 1); // the gallery
        Intent gallery = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent cropIntent = shadow.getNextStartedActivity();
        NeteaseImageCropActivity crop = Robolectric.buildActivity(NeteaseImageCropActivity.class, cropIntent).setup().get();
        // the save waits for the crop window (set up in the background)
        assertTrue(Screen.waitFor(() -> {
            crop.findViewById(R.id.save).performClick();
            return crop.isFinishing();
        }));
        shadow.receiveResult(cropIntent, Shadows.shadowOf(crop).getResultCode(), Shadows.shadowOf(crop).getResultIntent());

        assertTrue(avatar.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // the crop window: a centred square of 4/5 of the shorter side
        Bitmap cropped = BitmapFactory.decodeFile(shadow.getResultIntent().getStringExtra("data"));
        assertEquals(80, cropped.getWidth());
        assertEquals(80, cropped.getHeight());
    }
}
