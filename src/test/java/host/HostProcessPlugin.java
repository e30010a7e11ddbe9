package host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowProcess;

/**
 * Host part (Robolectric): a device gives the app's process a pid above 0; Robolectric's default is 0,
 * and Tinker's ShareTinkerInternals.getProcessName answers "" for pid <= 0, so Tinker thinks it runs
 * outside the main process. Before each Application is built, give the process this JVM's pid
 * (ShadowActivityManager's process list takes the same pid). Registered through
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 * Each test also starts with the device's network as it was: no proxy left by an earlier test's StandIn.
 * A device starts each process with ARouter not yet set up; tests share one JVM, so ARouter's statics are
 * put back to that state, and the new Application's own ARouter.init runs again with it.
 */
public class HostProcessPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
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
