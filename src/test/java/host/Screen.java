package host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Host part: waits for the app's background work with a bounded loop, and reads what a screen shows. */
public final class Screen {

    private Screen() {
    }

    /** Runs the main looper until done holds, for at most 30 seconds of real time; returns whether it held. */
    public static boolean waitFor(BooleanSupplier done) {
        return waitFor(done, 100);
    }

    /** As waitFor, the looper's clock moving stepMillis a round (0: it stands, so no delayed message falls due). */
    public static boolean waitFor(BooleanSupplier done, long stepMillis) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /** Whether v or a view under it is a shown TextView with this text. */
    public static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
