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
 */
public class HostProcessPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        for (String key : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(key);
        }
    }
}
