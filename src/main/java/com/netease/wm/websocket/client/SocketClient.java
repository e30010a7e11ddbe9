/*
 * Keeps one OkHttp WebSocket at a time and turns its callbacks into protected hooks for
 * subclasses. Events from any socket but the current one are dropped, and each accepted event
 * updates the connected flag before its hook runs. A failure leads to connect(true), either 3 s
 * later on the single-thread executor when one exists or at once otherwise. That executor also
 * runs the periodic newline heartbeat; stopHeartbeat shuts it down and nulls it, and
 * startHeartbeat builds another. Message listeners live in a per-destination map that is built
 * lazily and discarded by disconnect.
 */
package com.netease.wm.websocket.client;

import android.text.TextUtils;

import com.netease.wm.websocket.log.LogUtil;
import com.netease.wm.websocket.parser.Parser;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public abstract class SocketClient {

    /**
     * Created in the constructor and shared by the heartbeat and the delayed reconnect; it is null
     * after stopHeartbeat until startHeartbeat builds a new one.
     */
    protected ScheduledExecutorService executor;
    /**
     * Keyed by destination; null until the first addMessageListener and again after disconnect.
     */
    protected Map<String, OnMessageListener> messageListeners;
    protected OnStatusChangeListener statusListener;
    private Parser parser;
    /**
     * Written on OkHttp's callback threads and read by the delayed reconnect task on the executor
     * thread, hence volatile.
     */
    private volatile boolean connected;
    // websocket
    protected WebSocket webSocket;
    // server url
    protected String url;
    /**
     * One listener instance serves every socket this client creates, so events are told apart only
     * by comparing the socket they carry with the current one; with no current socket, events from
     * any socket are accepted.
     */
    private WebSocketListener webSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // A socket replaced by connect(true) may still report; only the current one counts.
            if (isReplaced(webSocket)) return;
            connected = true;
            LogUtil.log("onOpen: " + response.toString());

            onOpen2(webSocket, response);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if (isReplaced(webSocket)) return;
            connected = true;
            LogUtil.log("onMessage: receive message <== " + text);

            onTextMessage(webSocket, text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            if (isReplaced(webSocket)) return;
            connected = true;
            LogUtil.log("onMessage: " + bytes.toString());

            onBinaryMessage(webSocket, bytes);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            if (isReplaced(webSocket)) return;
            connected = false;
            LogUtil.log("onClosing code: " + code + ", reason: " + reason);

            onClosing2(webSocket, code, reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            if (isReplaced(webSocket)) return;
            connected = false;
            LogUtil.log("onClosed code: " + code + ", reason: " + reason);

            onClosed2(webSocket, code, reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            if (isReplaced(webSocket)) return;
            connected = false;
            LogUtil.log("onFailure t: " + t.getMessage() + ", response: " + (response != null ? response.toString() : ""));

            onFailure2(webSocket, t, response);

            // Read after onFailure2, so a subclass that calls stopHeartbeat there, as
            // StompSocketClient does, leaves this null and the reconnect happens at once.
            ScheduledExecutorService scheduler = executor;
            if (scheduler != null) { // after onFailure reconnect 3s later
                try {
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.log("reconnect 3s later after onFailure");
                        // Checked when the task runs, so if a socket opened during the 3 s wait,
                        // no second connection is made.
                        if (!connected) {
                            reconnect();
                        }
                    }
                }, 3000, TimeUnit.MILLISECONDS);
                } catch (RejectedExecutionException e) {
                    // A shut-down executor that was not yet nulled rejects new tasks, so the
                    // reconnect falls back to running immediately.
                    LogUtil.log("reconnect immediately after onFailure");

                    reconnect();
                }
            } else { // after onFailure reconnect immediately
                LogUtil.log("reconnect immediately after onFailure");

                // Runs on the calling thread, which is OkHttp's callback thread or the caller of
                // simulateFailure.
                reconnect();
            }
        }
    };

    public SocketClient(String url) {
        this.executor = Executors.newSingleThreadScheduledExecutor();
        this.url = url;
    }

    /**
     * Takes effect at the next connect, when createRequestBuilder reads it.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Throws RuntimeException from checkUrl when url is null or empty; with forceReset false and a
     * socket already held, it does nothing, whatever that socket's state.
     */
    public final void connect(boolean forceReset) {
        checkUrl();

        if (forceReset || webSocket == null) {
            LogUtil.log("SocketClient re-build");
            if (webSocket != null) {
                // 1000 is the normal-closure code; once the new socket is assigned, callbacks from
                // this one are dropped by isReplaced.
                webSocket.close(1000, "");
                webSocket = null;
            }
            createWebSocket();
        } else {
            LogUtil.log("SocketClient not build");
        }
    }

    /**
     * With webSocket null afterwards, isReplaced accepts the closing socket's own onClosing and
     * onClosed, so those hooks still run; the heartbeat is not stopped here, and its sends find no
     * socket.
     */
    public void disconnect() {
        if (webSocket != null) {
            webSocket.close(1000, "");
            webSocket = null;
        }
        if (messageListeners != null) {
            messageListeners.clear();
            messageListeners = null;
        }
    }

    public void setStatusChangeListener(OnStatusChangeListener listener) {
        this.statusListener = listener;
    }

    public boolean hasMessageListener(String destination) {
        return destination != null && messageListeners != null ? messageListeners.containsKey(destination) : false;
    }

    /**
     * HashMap put replaces any listener already held for the destination, and a null destination
     * is accepted as a key; the map is created even when a null listener then throws.
     */
    public void addMessageListener(String destination, OnMessageListener listener) {
        if (messageListeners == null) {
            messageListeners = new HashMap<>();
        }
        if (listener != null) {
            messageListeners.put(destination, listener);
        } else {
            throw new RuntimeException("listener can not be added with null");
        }
    }

    public void removeMessageListener(String destination) {
        if (destination != null && messageListeners != null) {
            messageListeners.remove(destination);
        }
    }

    protected abstract Parser createParser();

    /**
     * send message with String
     *
     * @param message
     */
    protected void send(String message) {
        // Without a socket, the message is dropped with no log or error.
        if (webSocket != null) {
            webSocket.send(message);
            LogUtil.log("send message ==> " + message);
        }
    }

    protected OkHttpClient.Builder createClientBuilder() {
        // OkHttp sends a WebSocket ping every 10 s on this client; subclasses extend the builder
        // by overriding.
        return new OkHttpClient.Builder().pingInterval(10, TimeUnit.SECONDS);
    }

    protected Request.Builder createRequestBuilder() {
        return new Request.Builder().url(url);
    }

    /**
     * Built once on first use through the subclass's createParser, then reused.
     */
    protected Parser getParser() {
        if (parser == null) {
            parser = createParser();
        }
        return parser;
    }

    protected void checkUrl() {
        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException("SocketClient url should not be null");
        }
    }

    protected void onOpen2(WebSocket webSocket, Response response) {

    }

    /**
     * receive the content format in TEXT type
     *
     * @param webSocket
     * @param text
     */
    protected void onTextMessage(WebSocket webSocket, String text) {

    }

    /**
     * receive the content format in binary
     *
     * @param webSocket
     * @param bytes
     */
    protected void onBinaryMessage(WebSocket webSocket, ByteString bytes) {

    }

    /**
     * websocket onClosing
     *
     * @param webSocket
     * @param code
     * @param reason
     */
    protected void onClosing2(WebSocket webSocket, int code, String reason) {

    }

    /**
     * websocket onClosed
     *
     * @param webSocket
     * @param code
     * @param reason
     */
    protected void onClosed2(WebSocket webSocket, int code, String reason) {

    }

    /**
     * onFailure called by websocket
     *
     * @param webSocket
     * @param t
     * @param response
     */
    protected void onFailure2(WebSocket webSocket, Throwable t, Response response) {

    }

    private void createWebSocket() {
        LogUtil.log("createWebSocket: " + webSocket);

        OkHttpClient okHttpClient = createClientBuilder().build();
        Request request = createRequestBuilder().build();
        // Returns at once; open, message, close and failure arrive later through webSocketListener
        // on OkHttp's threads.
        webSocket = okHttpClient.newWebSocket(request, webSocketListener);
    }

    /**
     * Feeds the current socket to the listener, so isReplaced lets it through and the full failure
     * path runs, including onFailure2 and a reconnect.
     */
    public void simulateFailure() {
        LogUtil.log("simOnFailure: " + url);
        if (!TextUtils.isEmpty(url) && webSocketListener != null) {
            webSocketListener.onFailure(webSocket, new Throwable("simulate onFailure is called"), null);
        }
    }

    private boolean isReplaced(WebSocket socket) {
        WebSocket current = webSocket;
        return current != null && socket != current;
    }

    private void reconnect() {
        LogUtil.log("reconnect");
        // Skips silently on an empty url rather than letting checkUrl throw.
        if (!TextUtils.isEmpty(url)) {
            connect(true);
        }
    }

    public void startHeartbeat() {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        if (executor != null) {
            // The first newline goes out after 10 s, then one every 10 s; each call adds another
            // periodic task to the same executor.
            executor.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    send("\n");
                }
            }, 10000, 10000, TimeUnit.MILLISECONDS);
        }
    }

    public void stopHeartbeat() {
        if (executor != null) {
            // Under the scheduled executor's default policy, shutdown cancels the periodic
            // heartbeat but still runs an already scheduled delayed reconnect, and later schedule
            // calls are rejected.
            executor.shutdown();
            executor = null;
        }
    }
}
