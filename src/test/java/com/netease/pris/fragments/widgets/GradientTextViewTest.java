package com.netease.pris.fragments.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.netease.pris.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The gradient title takes the skin's colours when the skin is refreshed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GradientTextViewTest {

    @Test
    public void refreshSkinAfterLayoutRepaintsInSkinColours() {
        GradientTextView view = new GradientTextView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.mBeginColorRes, "#FFFF0000")
                        .addAttribute(R.attr.mEndColorRes, "#FFFF0000").build());
        view.setTextSize(40);
        view.setText("WWWW");
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 100);
        assertTrue(redPixels(view) > 0);

        view.refreshSkin();
        // the skin's title colours are greys
        assertEquals(0, redPixels(view));
    }

    private static int redPixels(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int red = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                int pixel = shot.getPixel(x, y);
                if (Color.alpha(pixel) > 0 && Color.red(pixel) > Color.green(pixel) + 50) {
                    red++;
                }
            }
        }
        return red;
    }
}
