// Stand-in for the GCM client library's receiver: hands the GCM service's registration and message
// broadcasts to the app's GCMBaseIntentService, the one its manifest declares.
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClassName(context, getGCMIntentServiceClassName(context)));
        setResult(Activity.RESULT_OK, null, null);
    }

    protected String getGCMIntentServiceClassName(Context context) {
        try {
            for (ServiceInfo s : context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services) {
                if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(s.name))) {
                    return s.name;
                }
            }
        } catch (Exception e) {
        }
        return context.getPackageName() + ".GCMIntentService";
    }
}
