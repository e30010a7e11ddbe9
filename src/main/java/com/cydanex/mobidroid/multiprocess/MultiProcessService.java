/*
 * Receiving end of the cross-process link. It exposes a Messenger whose handler runs on its own
 * HandlerThread, and hands each incoming message to DATracker's session handler after restoring
 * obj from the "msg" Bundle entry. Strings with the "$json$" prefix become JSONObjects again,
 * while other strings and Serializable values are set as obj directly. onDestroy quits the
 * thread's looper.
 */
package com.cydanex.mobidroid.multiprocess;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.cydanex.mobidroid.DATracker;
import com.cydanex.mobidroid.utils.LogUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiProcessService extends Service {

    private volatile ServiceHandler serviceHandler;
    private volatile Looper looper;

    private Messenger messenger;

    private Handler targetHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.logError("abc", "MultiProcessService: onCreate");
        // Incoming messages are decoded on this dedicated thread, not the service's main thread.
        HandlerThread thread = new HandlerThread("ServiceHandler: " + this);
        thread.start();

        looper = thread.getLooper();
        serviceHandler = new ServiceHandler(looper);
        messenger = new Messenger(serviceHandler);

        // The session handler is taken once here, and every later message is sent to it.
        targetHandler = DATracker.getInstance().getSessionHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        looper.quit();
        LogUtil.logError("abc", "MultiProcessService: onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {

        return messenger.getBinder();
    }

    private class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A copy is needed because the Looper recycles msg after handleMessage returns, while
            // targetHandler handles it later.
            Message message = Message.obtain(msg);
            targetHandler.sendMessage(unwrapMessage(message));
        }

        private Message unwrapMessage(Message message) {
            Bundle bundle = message.getData();
            // Without the app's class loader, getSerializable could fail to resolve the app's own
            // classes from a Bundle sent by another process.
            bundle.setClassLoader(getClass().getClassLoader());
            Serializable obj = bundle.getSerializable("msg");
            // An obj that is already set is kept. The Bundle value fills it only when it is empty.
            if (message.obj == null && obj != null) {
                if (obj instanceof String) {
                    restoreObject(message, obj);
                } else {
                    message.obj = obj;
                }
            }
            LogUtil.logError("abc", "Got message from sub process: " + message.what);
            return message;
        }

        private void restoreObject(Message message, Serializable obj) {
            String strMessage = (String)obj;
            if (strMessage.startsWith("$json$")){
                // Example: "$json${\"a\":1}" becomes the text {"a":1}, which is then parsed back
                // into a JSONObject.
                String jsonString = strMessage.replace("$json$", "");
                try {
                    message.obj = new JSONObject(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                message.obj = strMessage;
            }
        }
    }
}
