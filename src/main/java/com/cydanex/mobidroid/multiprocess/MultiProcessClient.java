/*
 * Client side of a cross-process link. It binds by action to a service in its own package and
 * sends Messages to it through a Messenger. Until the connection is up, wrapped messages are
 * queued. onServiceConnected flushes the queue, while a disconnect drops the Messenger and
 * discards anything still queued. Before sending, each message's obj is moved into a Bundle under
 * "msg", either as a Serializable or as JSON text marked with a "$json$" prefix, because obj
 * cannot carry arbitrary objects across processes.
 */
package com.cydanex.mobidroid.multiprocess;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.cydanex.mobidroid.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MultiProcessClient {

    private Context context;

    private Messenger serviceMessenger;

    private ServiceConnection connection;

    private boolean connected;

    private List<Message> pendingMessages;

    public MultiProcessClient(Context context) {
        this.context = context;
        // initConnection must run first, since bindService passes the connection it creates.
        initConnection();

        bindService();
    }

    private void initConnection() {
        pendingMessages = new ArrayList<>();
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.logError("abc", "onServiceConnected");
                connected = true;
                serviceMessenger = new Messenger(service);

                flushPendingMessages();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.logError("abc", "onServiceDisconnected");
                connected = false;
                serviceMessenger = null;
                // Messages queued but not yet flushed are dropped here.
                pendingMessages = new ArrayList<>();
            }
        };
    }

    private void bindService() {
        LogUtil.logError("abc", "bindService: " );
        LogUtil.logError("abc", "package name: " + context.getPackageName() );

        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("com.netease.mobidroid.multiprocess");
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private void flushPendingMessages() {
        if (pendingMessages.isEmpty()) {
            return;
        }

        for (Message message : pendingMessages) {
            LogUtil.logError("abc", "handleCacheList: ");
            // Queued messages were wrapped when added. Wrapping them again finds obj null, and
            // Message.obtain keeps the copied data Bundle.
            sendMessage(message);
        }
        pendingMessages.clear();
    }

    public void sendMessage(Message message) {
        try {
            if (connected && serviceMessenger != null) {
                LogUtil.logError("abc", "send to main process type: " + message.what);
                serviceMessenger.send(wrapMessage(message));
            } else {
                LogUtil.logError("abc", "add msg");
                pendingMessages.add(wrapMessage(message));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Message wrapMessage(Message message) {
        Message msg = Message.obtain(message);
        // Only the copy's obj is cleared; the caller's message keeps its own.
        msg.obj = null;

        if (message.obj != null) {
            Bundle bundle = new Bundle();
            // JSONObject is not Serializable, so it reaches the next branch. An obj of neither
            // kind leaves an empty Bundle and is lost.
            if (message.obj instanceof Serializable) {
                bundle.putSerializable("msg", (Serializable)message.obj);
            } else if (message.obj instanceof JSONObject) {
                bundle.putSerializable("msg", "$json$" + ((JSONObject)message.obj).toString());
            }
            msg.setData(bundle);
        }
        return msg;
    }
}
