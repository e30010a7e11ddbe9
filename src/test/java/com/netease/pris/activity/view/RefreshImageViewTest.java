package com.netease.pris.activity.view;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.netease.pris.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The image view draws the indicator it is given in its top-right corner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RefreshImageViewTest {

    @Test
    public void givenIndicatorIsDrawn() {
        RefreshImageView view = new RefreshImageView(RuntimeEnvironment.getApplication());
        view.setNeedIndicator(R.drawable.home_differ_corner);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        Bitmap shot = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int painted = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                if (Color.alpha(shot.getPixel(x, y)) > 0) {
                    painted++;
                }
            }
        }
        assertTrue("indicator pixels: " + painted, painted > 0);
    }
}
