/*
 * Speaks STOMP over the WebSocket that SocketClient manages. On open it sends CONNECT and starts
 * newline heartbeats. Each text frame is parsed by StompParser and dispatched on its command:
 * MESSAGE frames go to the listener registered for their destination and are then acknowledged,
 * and ERROR frames end the session. Close and failure clear the socket reference, stop heartbeats
 * and notify the status listener. The handshake request carries auth, user-agent, device and build
 * headers, with the device id cached in a field and kept through SPUtil.saveString and
 * SPUtil.getString.
 */
package com.netease.wm.websocket.protocol.stomp;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.wm.websocket.client.OnMessageListener;
import com.netease.wm.websocket.client.SocketClient;
import com.netease.wm.websocket.log.LogUtil;
import com.netease.wm.websocket.parser.Parser;
import com.netease.wm.websocket.parser.StompParser;
import com.netease.wm.websocket.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

public class StompSocketClient extends SocketClient {
    /**
     * Sent as the customVersion handshake header; it is static, so one value holds for all
     * instances.
     */
    public static String clientVersion = "0.4.2";
    protected Context context;
    protected String authToken;
    protected String userAgent;
    protected String deviceId;

    public StompSocketClient(Context context, String url) {
        super(url);
        this.context = context;
    }

    /**
     * An empty id is kept in the field but not saved, so the next getDeviceId falls back to the
     * stored one.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        if (!TextUtils.isEmpty(deviceId)) {
            SPUtil.saveString(context, "key_device_id", deviceId);
        }
    }

    public String getDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        // Reached only when the field is null or empty; whatever SPUtil returns for the key is
        // cached in the field.
        deviceId = SPUtil.getString(context, "key_device_id");
        return deviceId;
    }

    /**
     * onSubscribed fires with the frame's destination header, or "" without one, even when send
     * dropped the frame for lack of a socket.
     */
    public void subscribe(StompMessage message) {
        sendMessage(message);
        notifySubscribe(message);
    }

    public void unsubscribe(StompMessage message) {
        sendMessage(message);
        notifyUnsubscribe(message);
    }

    public void sendMessage(StompMessage message) {
        send(encode(message));
    }

    @Override
    protected void onOpen2(WebSocket webSocket, Response response) {
        // CONNECT is queued before the status listener hears onOpen; onConnected follows only when
        // the server's CONNECTED frame arrives.
        sendConnect();

        if (statusListener != null) {
            statusListener.onOpen();
        }
    }

    @Override
    protected void onTextMessage(WebSocket webSocket, String text) {
        LogUtil.log("onMessage: " + text);
        // StompParser yields command UNKNOWN for empty text, which dispatchFrame ignores.
        dispatchFrame(decode(text));
    }

    @Override
    protected void onBinaryMessage(WebSocket webSocket, ByteString bytes) {
    }

    @Override
    protected void onClosing2(WebSocket webSocket, int code, String reason) {
        if (statusListener != null) {
            statusListener.onClosing(code, reason);
        }
    }

    @Override
    protected void onClosed2(WebSocket webSocket, int code, String reason) {
        // Clearing the field makes the next connect(false) build a new socket, and until then lets
        // isReplaced accept events from any socket.
        this.webSocket = null;

        if (statusListener != null) {
            statusListener.onClosed(code, reason);
        }
        // Shuts down and nulls the executor; sendConnect restarts heartbeats on the next open.
        stopHeartbeat();
    }

    @Override
    protected void onFailure2(WebSocket webSocket, Throwable t, Response response) {
        // A simulated failure drops a socket that may still be open; close it before reconnecting.
        if (this.webSocket != null) {
            this.webSocket.close(1000, "");
        }
        this.webSocket = null;

        if (statusListener != null) {
            statusListener.onFailure(t);
        }
        // Runs before SocketClient reads executor, so the reconnect that follows is immediate
        // rather than delayed 3 s.
        stopHeartbeat();
    }

    @Override
    protected Parser<StompMessage> createParser() {
        return new StompParser<>();
    }

    @Override
    protected void send(String message) {
        super.send(message);
    }

    @Override
    protected void checkUrl() {
        super.checkUrl();
    }

    @Override
    protected OkHttpClient.Builder createClientBuilder() {
        return super.createClientBuilder();
    }

    @Override
    protected Request.Builder createRequestBuilder() {
        // Auth and user-agent headers are added only when set; the device and build headers are
        // always added.
        Request.Builder builder = super.createRequestBuilder();

        if (!TextUtils.isEmpty(authToken)) {
            builder.addHeader("X-Authorization", authToken);
        }
        if (!TextUtils.isEmpty(userAgent)) {
            builder.addHeader("X-User-Agent", userAgent);
        }

        // OkHttp's addHeader throws NullPointerException on a null value, so a device id must have
        // been set or stored before connecting.
        deviceId = getDeviceId();
        builder.addHeader("deviceId", deviceId);
        builder.addHeader("release", Build.VERSION.RELEASE);
        builder.addHeader("model", Build.MODEL);
        builder.addHeader("brand", Build.BRAND);
        builder.addHeader("manufacturer", Build.MANUFACTURER);
        builder.addHeader("customVersion", clientVersion);
        return builder;
    }

    private void dispatchFrame(StompMessage frame) {
        String command = frame.getCommand();
        // The parser always sets a command, either the first line or UNKNOWN, so the switch never
        // sees null.
        switch (command) {
            case "CONNECTED":
                handleConnected(frame);
                break;
            case "MESSAGE":
                handleMessage(frame);
                break;
            case "ERROR":
                // disconnect drops the socket and every message listener before onClosed reports
                // code 9600; because the field is then null, the socket's own close callbacks
                // later pass isReplaced and reach onClosing2 and onClosed2 as well.
                disconnect();
                notifyError(frame, 9600, "");
                break;
            default:
                break;
        }
    }

    private String getDestination(StompMessage stompFrame) {
        return getHeader(stompFrame, "destination");
    }

    private String getHeader(StompMessage stompFrame, String key) {
        // Returns the first header of the key, or "" when there is none.
        if (stompFrame == null || stompFrame.getHeaders() == null) {
            return "";
        }
        for (StompHeader header : stompFrame.getHeaders()) {
            if (header.getKey().equals(key)) {
                return header.getValue();
            }
        }
        return "";
    }

    private void handleConnected(final StompMessage frame) {
        if (statusListener != null) {
            statusListener.onConnected();
        }
    }

    private void handleMessage(StompMessage message) {
        String destination = getDestination(message);
        // Destination is "" when the frame has none, which matches a listener only if one was
        // registered under "".
        OnMessageListener listener = messageListeners != null ? messageListeners.get(destination) : null;
        if (listener != null) {
            String pushId = getPushId(message);
            String messageId = getMessageId(message);
            // Frames without a push-id are not delivered, yet they are still acknowledged and
            // reported as handled below.
            if (!TextUtils.isEmpty(pushId)) {
                listener.onMessage(destination, messageId, pushId, message.getBody());
            }
        }

        acknowledge(message);

        if (statusListener != null) {
            statusListener.onMessageHandled(destination);
        }
    }

    private void notifySubscribe(StompMessage message) {
        String destination = getDestination(message);
        if (statusListener != null) {
            statusListener.onSubscribed(destination);
        }
    }

    private void notifyUnsubscribe(StompMessage message) {
        // an UNSUBSCRIBE frame names its subscription by id, which is the destination it subscribed
        String destination = getHeader(message, "id");
        if (statusListener != null) {
            statusListener.onUnsubscribed(destination);
        }
    }

    /**
     * Ignores the frame; the error reaches the listener as onClosed, not onFailure.
     */
    private void notifyError(StompMessage message, int code, String reason) {
        if (statusListener != null) {
            statusListener.onClosed(code, reason);
        }
    }

    private void acknowledge(StompMessage message) {
        sendMessage(new StompMessage.Builder().setCommand("ACK")
                .addHeaders(filterAckHeaders(message.getHeaders())).build());
    }

    // keeps only the headers the ACK frame carries back
    private List<StompHeader> filterAckHeaders(List<StompHeader> headers) {
        List<StompHeader> ackHeaders = new ArrayList<>();
        // Keeps the original order and any duplicates of destination, message-id and push-id.
        for (StompHeader header : headers) {
            if ("destination".equals(header.getKey())
                    || "message-id".equals(header.getKey())
                    || "push-id".equals(header.getKey())) {
                ackHeaders.add(header);
            }
        }
        return ackHeaders;
    }

    /**
     * The first push-id header wins; null when absent, which handleMessage treats as no delivery.
     */
    private String getPushId(StompMessage message) {
        String result = null;
        for (StompHeader header : message.getHeaders()) {
            if ("push-id".equals(header.getKey())) {
                result = header.getValue();
                break;
            }
        }

        return result;
    }

    /**
     * The first message-id header wins; null when absent, and passed to the listener as is.
     */
    private String getMessageId(StompMessage message) {
        String result = null;
        for (StompHeader header : message.getHeaders()) {
            if ("message-id".equals(header.getKey())) {
                result = header.getValue();
                break;
            }
        }

        return result;
    }

    private void sendConnect() {
        // In STOMP, heart-beat "10000,10000" offers to send every 10000 ms and asks the server to
        // do the same; startHeartbeat supplies the newline frames, the first one 10 s after this.
        sendMessage(new StompMessage.Builder().setCommand("CONNECT")
                .addHeader(StompHeader.create("heart-beat", "10000,10000")).build());
        // start sending heartbeats
        startHeartbeat();
    }

    private StompMessage decode(String text) {
        // The cast is needed because getParser returns the raw Parser type.
        return (StompMessage) getParser().parse(text);
    }

    private String encode(StompMessage message) {
        return getParser().serialize(message);
    }
}
