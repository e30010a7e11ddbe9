package com.netease.mobidroid.websocket;

import android.os.Handler;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * The editor's WebSocket, on OkHttp: connects to the URI with the given headers, reports to the
 * listener and, while open, sends the heartbeat message every heartbeat interval on the handler.
 */
public class WebSocketClient {

    public interface WebSocketListener2 {
        void onConnected();

        void onMessage(String message);

        void onBinaryMessage(byte[] message);

        void onClose(int code, String reason);

        void onError(Exception e);
    }

    public interface HeartbeatProvider {
        long getHeartbeatInterval();

        String getHeartbeatMessage();
    }

    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build();

    private final URI uri;
    private final WebSocketListener2 listener;
    private final Map<String, String> headers;
    private final HeartbeatProvider heartbeat;
    private final Handler handler;
    private volatile WebSocket socket;
    private volatile boolean open;

    public WebSocketClient(URI uri, WebSocketListener2 listener, Map<String, String> headers,
            HeartbeatProvider heartbeat, Handler handler) {
        this.uri = uri;
        this.listener = listener;
        this.headers = headers;
        this.heartbeat = heartbeat;
        this.handler = handler;
    }

    public void connect() {
        Request.Builder request = new Request.Builder().url(uri.toString());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        socket = HTTP.newWebSocket(request.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                open = true;
                listener.onConnected();
                scheduleHeartbeat();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                listener.onMessage(text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                listener.onBinaryMessage(bytes.toByteArray());
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                open = false;
                listener.onClose(code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                open = false;
                listener.onError(t instanceof Exception ? (Exception) t : new Exception(t));
                listener.onClose(1006, String.valueOf(t.getMessage()));
            }
        });
    }

    private void scheduleHeartbeat() {
        if (heartbeat == null || handler == null || heartbeat.getHeartbeatInterval() <= 0) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (open) {
                    send(heartbeat.getHeartbeatMessage());
                    scheduleHeartbeat();
                }
            }
        }, heartbeat.getHeartbeatInterval());
    }

    public boolean isOpen() {
        return open;
    }

    public void send(String message) {
        if (socket != null && message != null) {
            socket.send(message);
        }
    }

    public void close() {
        open = false;
        if (socket != null) {
            socket.close(1000, null);
        }
    }
}
