package com.netease.image.cropimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;

import com.netease.pris.R;
import com.netease.social.activity.AvatarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import host.Screen;

/**
 * Media+util job 3 and social job 5: the own avatar's change → gallery → the crop screen cuts the centred square of 4/5 of the
 * picture's shorter side, saves it to the profile file, and the avatar screen returns that file's path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarCropTest {

    @Test
    public void galleryPictureIsCroppedToItsCentreSquare() throws Exception {
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888); // crop: 80x80 at (60, 10)
        picture.eraseColor(Color.RED);
        new Canvas(picture).drawBitmap(green(80), 60, 10, null);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity avatar = Robolectric.buildActivity(AvatarActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AvatarActivity.class).putExtra("extra_self", true)).setup().get();
        avatar.findViewById(R.id.change).performClick();
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        items.performItemClick(null, 1, 1); // the gallery
        ShadowActivity shadow = shadowOf(avatar);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));

        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        Activity crop = Robolectric.buildActivity(NeteaseImageCropActivity.class, cropIntent).setup().get();
        assertTrue(Screen.waitFor(() -> { // save does nothing until the crop window is placed
            crop.findViewById(R.id.save).performClick();
            return crop.isFinishing();
        }));
        shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadow.getResultIntent().getStringExtra("data"));
        assertEquals(80, saved.getWidth());
        assertEquals(80, saved.getHeight());
        assertTrue(Color.green(saved.getPixel(2, 2)) > 200 && Color.red(saved.getPixel(77, 77)) < 50);
    }

    private static Bitmap green(int size) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GREEN);
        return b;
    }
}
