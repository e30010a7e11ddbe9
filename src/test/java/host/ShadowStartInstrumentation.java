package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.Instrumentation;

import com.netease.activity.util.ContextUtil;
import com.netease.config.PrefConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;

import server.StandInServer;

/**
 * Host part (Robolectric): the app starts with its test-server setting already on the stand-in's address, as a
 * test device keeps it from an earlier run. Start code that makes a request (AudioPlayerTools' app-key request)
 * loads classes that read the setting once (ProtocolConstant.baseUrl), before StandIn.pointAppAt's own lines.
 * The address is the one this JVM's stand-ins take (StandInServer.nextUrl); StandInRule/StandIn.pointAppAt
 * start the app with the stand-in up and point the rest. Registered in robolectric.properties.
 */
@Implements(Instrumentation.class)
public class ShadowStartInstrumentation extends ShadowInstrumentation {

    @Implementation
    protected void callApplicationOnCreate(Application app) {
        ContextUtil.setContext(app); // PrefConfig's context; the Application's onCreate sets the same first
        PrefConfig.setTestServer(true);
        try {
            PrefConfig.setTestServerUrl(StandInServer.nextUrl());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        reflector(InstrumentationReflector.class, realObject).callApplicationOnCreate(app);
    }

    @ForType(Instrumentation.class)
    interface InstrumentationReflector {
        @Direct
        void callApplicationOnCreate(Application app);
    }
}
