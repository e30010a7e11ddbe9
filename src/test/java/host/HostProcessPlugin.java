package host;

import android.os.Environment;

import com.netease.http.cache.CacheManagerEx;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * Host part (Robolectric): a device gives the app's process a pid above 0; Robolectric's default is 0,
 * and Tinker's ShareTinkerInternals.getProcessName answers "" for pid <= 0, so Tinker thinks it runs
 * outside the main process. Before each Application is built, give the process this JVM's pid
 * (ShadowActivityManager's process list takes the same pid). Registered through
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 * Each test also starts with the device's network as it was: no proxy left by an earlier test's StandIn.
 * A device starts each process with ARouter not yet set up; tests share one JVM, so ARouter's statics are
 * put back to that state, and the new Application's own ARouter.init runs again with it.
 * A device also has its storage mounted, with room free on it (Robolectric's is unmounted and full), where the app
 * keeps its caches and books (CacheManagerEx refuses offline entries, such as a store book's chapters, without it).
 */
public class HostProcessPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(new File(CacheManagerEx.getActiveRoot()).getParent(), 100000, 50000, 50000);
        for (String key : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(key);
        }
        try {
            ClassLoader loader = HostProcessPlugin.class.getClassLoader();
            for (String name : new String[] {"launcher.ARouter", "launcher._ARouter"}) {
                java.lang.reflect.Field hasInit = loader.loadClass("com.alibaba.android.arouter." + name).getDeclaredField("hasInit");
                hasInit.setAccessible(true);
                hasInit.setBoolean(null, false);
            }
            java.lang.reflect.Method clear = loader.loadClass("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
