import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * The host's part of a start: Robolectric builds the Application that the manifest names, starts the
 * launcher (or -Dactivity=class), hands it -Dextra.NAME=text, -DextraInt.NAME=n, -DextraBool.NAME=b,
 * -DextraLong.NAME=n as extras, lets it run -Dwait=ms, and writes its screen to -Dpng=file.
 * Run with: mvn test -Dtest=Launch [-Dactivity=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        Intent intent = new Intent();
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("the manifest names no launcher: give -Dactivity=class");
            }
            name = found.get(0).activityInfo.name;
            intent = main;
        }
        for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
            String key = (String) e.getKey();
            String value = (String) e.getValue();
            if (key.startsWith("extra.")) {
                intent.putExtra(key.substring(6), value);
            } else if (key.startsWith("extraInt.")) {
                intent.putExtra(key.substring(9), Integer.parseInt(value));
            } else if (key.startsWith("extraLong.")) {
                intent.putExtra(key.substring(10), Long.parseLong(value));
            } else if (key.startsWith("extraBool.")) {
                intent.putExtra(key.substring(10), Boolean.parseBoolean(value));
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper(Long.getLong("wait", 1000), java.util.concurrent.TimeUnit.MILLISECONDS);
        Activity shown = controller.get();
        View root = shown.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "target/screen.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("started " + name + ", screen written to " + png.getAbsolutePath());
    }
}
