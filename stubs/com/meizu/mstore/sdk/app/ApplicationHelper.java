// Stand-in for the Meizu app-store SDK's application holder.
package com.meizu.mstore.sdk.app;

import android.app.Application;

public class ApplicationHelper {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
