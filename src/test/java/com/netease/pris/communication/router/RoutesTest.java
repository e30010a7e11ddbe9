package com.netease.pris.communication.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.pris.communication.communication.ModuleServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.Map;

/** The cross-module layer: each service found through ModuleServiceManager, each route of RouterPathConstants reaching its screen. */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {
    /** Routes whose screen class has another name. */
    private static final Map<String, String> RENAMED = Map.of("ReadBookNewActivity", "ReadBookActivity",
            "SettingActivity", "PRISActivitySetting", "PlugDownloadActivity", "PlugDownloadActivity2");

    @Test
    public void servicesAndRoutesReachTheirTargets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();   // the app's process runs: its start has set ARouter up
        ModuleServiceManager services = ModuleServiceManager.getInstance();
        assertEquals("BookShelfServiceImpl", services.getBookShelfService().getClass().getSimpleName());
        assertNotNull(services.getReadBookService());
        assertNotNull(services.getAppService());

        for (Field f : RouterPathConstants.class.getFields()) {
            String path = (String) f.get(null);
            if (path.endsWith("/service")) {
                assertNotNull(path, ARouter.getInstance().build(path).navigation());
                continue;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            String screen = RENAMED.getOrDefault(name, name);
            Object target = ARouter.getInstance().build(path).navigation(app);
            if (screen.endsWith("Fragment")) {
                assertNotNull(path, target);
                assertEquals(path, screen, target.getClass().getSimpleName());
            } else {
                Intent started = Shadows.shadowOf(app).getNextStartedActivity();
                assertNotNull(path, started);
                assertTrue(path + " -> " + started.getComponent(), started.getComponent().getClassName().endsWith("." + screen));
            }
        }
    }
}
