package host;

import android.os.Environment;

import com.netease.http.cache.CacheManagerEx;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** Host part: what a device has and Robolectric's lacks: its storage mounted, with room free on it. */
public final class Device {

    private Device() {
    }

    public static void storageMountedAndFree() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(new File(CacheManagerEx.getActiveRoot()).getParent(), 100000, 50000, 50000);
    }
}
