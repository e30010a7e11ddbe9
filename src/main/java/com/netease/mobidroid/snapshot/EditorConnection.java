/*
 * Wraps a websocket client to the visual editor and turns its events into calls on a
 * ConnectionCallback. Incoming text frames are parsed as JSON and routed by their "type" field:
 * "version" and "version_change" payloads go to their own callbacks, and "CLOSE" or "TOKEN_EXIST"
 * signal that the editor has closed. The heartbeat interval and message come from the same
 * callback. The constructor connects right away. send and close log any exception instead of
 * throwing it.
 */
package com.netease.mobidroid.snapshot;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.netease.mobidroid.log.ByteArrayFormatter;
import com.netease.mobidroid.log.DebugLog;
import com.netease.mobidroid.websocket.WebSocketClient;

import java.io.IOException;
import java.net.URI;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class EditorConnection {
    private static final String  TAG                   = "DA.EditorConnection";
    private final WebSocketClient socket;
    private final ConnectionCallback callback;
    /**
     * Bridges client events to the callback; every path reads this.callback, so the callback has
     * to be assigned before the client is built.
     */
    WebSocketClient.WebSocketListener2 socketListener = new WebSocketClient.WebSocketListener2() {
        @Override
        public void onConnected() {
            DebugLog.debug(EditorConnection.TAG, "Connected!");
            EditorConnection.this.callback.onOpen();
        }

        @Override
        public void onMessage(String message) {
            DebugLog.info(EditorConnection.TAG, "Received message from editor:\n" + message);

            try {
                // A missing "type" makes getString throw, so the frame is only logged below and no
                // callback fires; optString returns an empty string rather than throwing when
                // "message" is absent.
                JSONObject bindings = new JSONObject(message);
                String type = bindings.getString("type");
                String content = bindings.optString("message");
                DebugLog.error("abc", "message: " + message);
                DebugLog.error("abc", "type: " + type);
                DebugLog.error("abc", "msg: " + content);
                // Both types are compared case-insensitively, and either one ends in
                // onEditorClose; any other type except the two version types is ignored.
                if (!type.equalsIgnoreCase("CLOSE") && !type.equalsIgnoreCase("TOKEN_EXIST")) {
                    if ("version".equalsIgnoreCase(type)) {
                        // getJSONObject throws if "payload" is missing or is not an object, and
                        // the catch below then drops the frame.
                        JSONObject payload = bindings.getJSONObject("payload");
                        EditorConnection.this.callback.onVersion(payload);
                    }else if ("version_change".equalsIgnoreCase(type)) {
                        JSONObject payload = bindings.getJSONObject("payload");
                        EditorConnection.this.callback.onVersionChange(payload);
                    }
                } else {
                    EditorConnection.this.callback.onEditorClose();
                }
            }catch (Exception e){
                DebugLog.error(EditorConnection.TAG,"Exception message:" + e);
            }
        }

        @Override
        public void onBinaryMessage(byte[] message) {
            DebugLog.debug(EditorConnection.TAG, String.format("Got binary message! %s", ByteArrayFormatter.format(message)));
        }

        @Override
        public void onClose(int code, String reason) {
            DebugLog.debug(EditorConnection.TAG, String.format("Disconnected! Code: %d Reason: %s", new Object[]{Integer.valueOf(code), reason}));
            // onDisconnected always runs before onClosed(code), so the callback sees the
            // disconnect before it decides whether to retry.
            EditorConnection.this.callback.onDisconnected();
            EditorConnection.this.callback.onClosed(code);
        }

        @Override
        public void onError(Exception e) {
            if(e != null && e.getMessage() != null) {
                DebugLog.error(EditorConnection.TAG, "Websocket Error: " + e.getMessage());
            } else {
                DebugLog.error(EditorConnection.TAG, "Unknown websocket error occurred");
            }

        }
    };

    /**
     * Hands both heartbeat values through to the callback rather than storing them here.
     */
    WebSocketClient.HeartbeatProvider dataProvider = new WebSocketClient.HeartbeatProvider() {
        @Override
        public long getHeartbeatInterval() {
            return EditorConnection.this.callback.getHeartbeatInterval();
        }

        @Override
        public String getHeartbeatMessage() {
            return EditorConnection.this.callback.getHeartbeatMessage();
        }
    };

    public EditorConnection(URI url, ConnectionCallback callback, Handler eventBindingsHandler) throws EditorConnection.ConnectionException {
        // This must come first, because the listener and heartbeat provider given to the client
        // dereference callback.
        this.callback = callback;
        this.socket = new WebSocketClient(url, this.socketListener, null, this.dataProvider, eventBindingsHandler);
        // The connection is started inside the constructor, so callbacks can arrive on the
        // supplied handler as soon as the object exists.
        this.socket.connect();
    }

    public boolean isConnected() {
        return this.socket.isOpen();
    }

    public void send(String message) {
        // Any failure, such as sending on a closed socket, is logged and the message is dropped;
        // callers get no signal.
        try {
            this.socket.send(message);
        } catch (Exception e) {
            DebugLog.error(TAG,"sendMessage;error",e);
        }
    }

    public void close() {
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (Exception e) {
                DebugLog.error(TAG,"close;error",e);
            }
        }
    }

    public interface ConnectionCallback {
        void onDisconnected();
        void onClosed(int code);
        void onVersion(JSONObject message);
        void onEditorClose();
        void onVersionChange(JSONObject message);
        void onOpen();
        long getHeartbeatInterval();
        String getHeartbeatMessage();
    }

    /**
     * Keeps only the cause's message, not the cause itself, and a null cause throws
     * NullPointerException. As a non-static inner class it needs an enclosing EditorConnection
     * instance.
     */
    public class ConnectionException extends IOException {
        private static final long serialVersionUID = -1884953175346045636L;

        public ConnectionException(Throwable cause) {
            super(cause.getMessage());
        }
    }
}
