package imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.netease.imageloader.ImageLoader;

import imageloader.core.loader.LoadCompleteCallback;
import imageloader.core.loader.LoadListener;
import imageloader.core.transformation.TransformHelper;
import imageloader.core.util.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The image loader as the app calls it: ImageLoader.get(context).load(...).target(callback).request().
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    private Application app;
    private MockWebServer server;

    /** Records what the loader hands back. */
    private static class Result implements LoadCompleteCallback<Object> {
        Object loaded;
        Exception failed;

        @Override
        public void onLoadComplete(Object result) {
            loaded = result;
        }

        @Override
        public void onLoadFailed(Exception e) {
            failed = e;
        }

        boolean done() {
            return loaded != null || failed != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        Glide.tearDown();
        Environment.appContext = null;
    }

    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void await(Result result) throws InterruptedException {
        for (int i = 0; i < 500 && !result.done(); i++) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(10);
        }
        ShadowLooper.shadowMainLooper().idle();
        assertTrue("no result from the loader", result.done());
    }

    @Test
    public void loadsFileAndCropsCircle() throws Exception {
        File file = new File(app.getCacheDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(Color.RED));
        }
        Result result = new Result();
        ImageLoader.get(app).load("file://" + file.getAbsolutePath())
                .transform(TransformHelper.Func.CropCircle).target(result).request();
        await(result);

        assertNull(result.failed);
        Bitmap bitmap = (Bitmap) result.loaded;
        assertEquals(40, bitmap.getWidth());
        assertEquals(Color.RED, bitmap.getPixel(20, 20));
        // outside the circle the crop leaves the corners transparent
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
    }

    @Test
    public void downloadsWithProgressAndRoundsCorners() throws Exception {
        byte[] body = png(Color.BLUE);
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        final long[] progress = new long[2];
        Result result = new Result();
        Map<TransformHelper.Param, Object> params = new HashMap<>();
        params.put(TransformHelper.Param.Radius, 10);
        params.put(TransformHelper.Param.Margin, 0);
        ImageLoader.get(app).load(server.url("/cover.png").toString())
                .transform(TransformHelper.Func.RoundedCorners, params)
                .listener((bytesRead, contentLength, done) -> {
                    progress[0] = bytesRead;
                    progress[1] = contentLength;
                })
                .target(result).request();
        await(result);

        assertNull(result.failed);
        Bitmap bitmap = (Bitmap) result.loaded;
        assertEquals(Color.BLUE, bitmap.getPixel(20, 20));
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertEquals(Color.BLUE, bitmap.getPixel(20, 0));
        assertEquals(body.length, progress[0]);
        assertEquals(body.length, progress[1]);
        assertEquals("/cover.png", server.takeRequest().getPath());
    }

    @Test
    public void roundsOnlyTheGivenCornersWithoutMargin() throws Exception {
        File file = new File(app.getCacheDir(), "green.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(Color.GREEN));
        }
        Map<TransformHelper.Param, Object> params = new HashMap<>();
        params.put(TransformHelper.Param.Radius, 10);
        params.put(TransformHelper.Param.CornerType, RoundedCornersTransformation.CornerType.TOP.ordinal());
        Result result = new Result();
        ImageLoader.get(app).load("file://" + file.getAbsolutePath())
                .transform(TransformHelper.Func.RoundedCorners, params).target(result).request();
        await(result);

        assertNull(result.failed);
        Bitmap bitmap = (Bitmap) result.loaded;
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        // the bottom corners are not rounded
        assertEquals(Color.GREEN, bitmap.getPixel(0, 39));
    }

    @Test
    public void reportsFailedDownloadToListenerAndCallback() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        final Exception[] listenerFailure = new Exception[1];
        Result result = new Result();
        ImageLoader.get(app).load(server.url("/missing.png").toString())
                .listener(new LoadListener<Bitmap>() {
                    @Override
                    public void progress(long bytesRead, long contentLength, boolean done) {
                    }

                    @Override
                    public void onLoadComplete(Bitmap bitmap) {
                    }

                    @Override
                    public void onLoadFailed(Exception e) {
                        listenerFailure[0] = e;
                    }
                })
                .target(result).request();
        await(result);

        assertNull(result.loaded);
        assertNotNull(result.failed);
        assertNotNull(listenerFailure[0]);
    }
}
