// Stand-in for the OPPO push SDK's message service: hands the messages it is started with to
// processMessage.
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("oppo_message")) {
            AppMessage message = new AppMessage();
            message.setContent(intent.getStringExtra("oppo_message"));
            processMessage(getApplicationContext(), message);
        }
        return START_NOT_STICKY;
    }

    public void processMessage(Context context, AppMessage message) {
    }

    public void processMessage(Context context, SptDataMessage message) {
    }

    public void processMessage(Context context, CommandMessage command) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
