import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import host.StandIn;
import server.StandInServer;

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
        StandInServer server = new StandInServer();
        server.start();
        StandIn.pointAppAt(server.url());
        // the device's user has allowed the permissions that the app asks for
        android.app.Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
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
        long wait = Long.getLong("wait", 1000);
        run(wait);
        Activity shown = controller.get();
        if (Boolean.getBoolean("consent")) {
            click(shown, "tv_agree");
            run(wait);
        }
        for (int i = Integer.getInteger("follow", 5); i > 0; i--) {
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            name = next.getComponent().getClassName();
            System.out.println("it starts " + name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextType = (Class<? extends Activity>) Class.forName(name);
            shown = Robolectric.buildActivity(nextType, next).setup().get();
            run(wait);
        }
        View root = shown.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // the dialog's window over the screen's, dimmed behind and centred as the window manager lays it
            WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
            if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (attrs.dimAmount * 255), 0, 0, 0));
            }
            View top = dialog.getWindow().getDecorView();
            top.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
            canvas.translate((720 - top.getMeasuredWidth()) / 2f, (1280 - top.getMeasuredHeight()) / 2f);
            top.draw(canvas);
        }
        File png = new File(System.getProperty("png", "target/screen.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("started " + name + ", screen written to " + png.getAbsolutePath());
        for (String request : server.requests()) {
            System.out.println("stand-in: " + request);
        }
        server.shutdown();
    }

    /** Lets the app run for ms: its main looper and its background threads (network) alike. */
    private static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Taps the view with the id name in the dialog on top, or else in the screen. */
    private static void click(Activity shown, String idName) {
        int id = shown.getResources().getIdentifier(idName, "id", shown.getPackageName());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = shown.findViewById(id);
        }
        if (view == null) {
            throw new IllegalStateException("no view " + idName + " to tap");
        }
        view.performClick();
    }
}
