/*
 * Keeps one long-lived push connection alive and turns what arrives on it into listener callbacks.
 * A server address comes from a list fetched over HTTP when the singleton is built, or else from a
 * fixed host list. Connecting is retried, and then a login chain runs in which each reply, matched
 * by serial through pendingRequests, sends the next request: init, auth, device info, then client
 * setting plus a poll. A heartbeat timer calls onTimeUp, and a tick that finds the last ping
 * unanswered calls reconnectAndLogin. The lock monitor and the reconnecting flag let a new
 * reconnect cut short a connect loop that is waiting between attempts.
 */
package com.netease.pris.push.im;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.task.TransactionListener;
import com.netease.pris.heartbeat.HeartbeatService;
import com.netease.pris.msgcenter.MsgManager;
import com.netease.pris.msgcenter.PushMsgParse;
import com.netease.pris.push.PushLog;
import com.netease.pris.push.PushSetting;
import com.netease.pris.push.im.helper.PalTimerManager;
import com.netease.pris.url.UrlManager;
import com.netease.pris.util.Util;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushService implements IHandler {

    /**
     * Built once when the instance is created; parseServerList expects its response to be one JSON
     * line.
     */
    private final String queryServersUrl = UrlManager.getPushHost() + "/pns/service/queryLinkServers?productId=1&count=2";

    private IMSocket socket;

    private HeartBeatTimer heartbeatTimer;

    /**
     * Serials run from 1 to 9999 and then wrap, so each one fits in the short key that
     * pendingRequests and setSerial use.
     */
    private static int sequence = 0;

    /**
     * In seconds. reconnectAndLogin resets it to 120 each time, and timer delays are derived from
     * it as heartbeatInterval * 1000 + 20000 ms.
     */
    private int heartbeatInterval;

    private final String[] pushServerAddresses = UrlManager.getPushClientHosts();

    private final int pushPort = 1495;

    private final int maxConnectTimes = 3;

    private final int connectWaitMillis = 60000;

    private final int defaultHeartbeatInterval = 120;

    private final int maxHeartbeatInterval = 960;

    /**
     * Maps a sent packet's serial to its request code (1010, 1011, ...) so onPacket can tell which
     * request a reply answers; a matched entry is removed.
     */
    private Hashtable<Short, Integer> pendingRequests = new Hashtable<Short, Integer>();

    /**
     * Set when a timer tick sends a ping; resetHeartbeatTimer clears it, so any reply that resets
     * the timer counts as proof the link is alive.
     */
    private boolean heartbeatPending;

    private static PushService instance;

    private TransactionListener listener;

    /**
     * Monitor for the timed waits in reconnectAndLogin and connectSocket; notifyAll on it wakes a
     * connect loop that is sleeping between attempts.
     */
    private Object lock = new Object();

    private boolean reconnecting = false;

    /**
     * Entries are "host#port" strings. While null, getPushAddress falls back to
     * pushServerAddresses.
     */
    private LinkedList<String> pushServerList = null;

    /**
     * True after this side has sent a new interval; the next sid 0x0001 / cid 0x0002 frame then
     * clears it instead of doubling again.
     */
    private boolean intervalUpdated = false;

    /**
     * Set from the first property of a sid 0x0002 / cid 0x0002 frame, where 1 means true; it
     * decides whether polled and pushed messages are acknowledged.
     */
    private boolean needAck = false;

    private PushService() {

        // Runs a blocking HTTP request, so the first getInstance call can wait up to the 30 s
        // connect and 30 s read timeouts.
        if (!fetchServerList()) {
            pushServerList = null;
        }

        socket = new IMSocket();
        socket.setHandler(this);
    }

    public static synchronized PushService getInstance() {

        if (instance == null) {
            instance = new PushService();
        }
        return instance;
    }

    public void setListener(TransactionListener listener) {

        this.listener = listener;
    }

    /**
     * A fetched entry is used only if splitting it on "#" gives exactly two parts; an entry that
     * fails this check is still removed by poll.
     */
    private String getPushAddress() {

        String address = null;

        if (pushServerList != null) {
            if (pushServerList.isEmpty()) {
                // A failed refetch leaves the list empty, because parseServerList only replaces
                // the list on success, and the code then falls through to the fixed hosts.
                fetchServerList();
            }

            if (!pushServerList.isEmpty()) {
                address = pushServerList.poll();
                PushLog.info("PushService", "mPushServer = " + address);

                if (address != null && address.length() > 0) {
                    String[] addrAndPort = address.split("#");
                    if (addrAndPort != null && addrAndPort.length == 2) {
                        return address;
                    }
                }
            }
        }

        // Picks a fixed host from the clock, e.g. with 3 hosts and a time ending in ...1001 ms,
        // 1001 % 3 = 2 chooses the third host.
        int index = (int) (System.currentTimeMillis() % pushServerAddresses.length);
        address = pushServerAddresses[index] + "#" + pushPort;
        PushLog.info("PushService", "getPushAddress = " + address);

        return address;
    }

    /**
     * Needs both account name and account id. onTimeUp also calls reconnectAndLogin from the
     * timer, outside this method's lock.
     */
    public synchronized void start() {

        String currentUsername = PushSetting.getAccountName();
        String currentUid = PushSetting.getAccountId();
        if (currentUsername == null || currentUid == null) {
            return;
        }
        PushLog.debug("PushService", "start-- currentUsername = " + currentUsername);
        reconnectAndLogin();
    }

    private void reconnectAndLogin() {

        // Resetting to 120 restarts the interval doubling in handlePacket from the bottom.
        heartbeatInterval = defaultHeartbeatInterval;

        PushLog.error("PushService", "doReconnectAndLogin");
        // Setting the flag and notifying together make any connectSocket loop in another thread
        // stop at its next check, instead of dialing on for the old session.
        reconnecting = true;
        synchronized (lock) {
            lock.notifyAll();
        }
        cancelHeartbeatTimer();
        // Sends a close packet on the old connection. The 500 ms wait below, which another
        // notifyAll can cut short, leaves time before the socket is closed.
        sendQuery();

        synchronized (lock) {
            try {
                lock.wait(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        closeSocket();
        connectSocket();
        // The login chain starts even if every connect attempt failed; the heartbeat timer started
        // next then leads to a later reconnect.
        sendLogin();
        resetHeartbeatTimer();
    }

    public void stop() {

        cancelHeartbeatTimer();
        sendQuery();
        closeSocket();
    }

    private void closeSocket() {

        if (socket != null) {
            socket.close();
        }
    }

    /**
     * Makes up to 3 attempts with linear back-off: 60 s after the first failure, 120 s after the
     * second and 180 s after the third, before the loop gives up. The port part must parse as an
     * int.
     */
    private void connectSocket() {

        reconnecting = false;
        int connectTimes = 0;
        while (!reconnecting && connectTimes < maxConnectTimes) {
            String addrPort = getPushAddress();
            String[] addrAndPort = addrPort.split("#");
            boolean connected = socket.connect(addrAndPort[0], Integer.valueOf(addrAndPort[1]).intValue());
            if (connected) {
                break;
            }
            connectTimes++;
            synchronized (lock) {
                try {
                    PushLog.error("PushService", "wait connect socket");
                    lock.wait(connectWaitMillis * connectTimes);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        PushLog.error("PushService", "mConnectTimes = " + connectTimes);
    }

    private void sendLogin() {

        // The default account logs in as device id plus client type, not as the account name.
        String username = PushSetting.getAccountName();
        if (PushSetting.isDefaultAccount()) {
            username = PushSetting.getDeviceId() + PushSetting.getClientType();
        }
        Packet packet = PushProtocol.getInstance().buildInitPacket(username);
        sendPacket(packet, 1010);
    }

    private void sendAuth() {

        String uid = PushSetting.getAccountId();
        String clientType = PushSetting.getClientType();
        boolean isDefault = PushSetting.isDefaultAccount();
        Packet authPacket = PushProtocol.getInstance().buildAuthPacket(uid, clientType, isDefault);
        sendPacket(authPacket, 1011);
    }

    private void sendDeviceInfo() {

        String platform = PushSetting.getDeviceType();
        String osVersion = PushSetting.getOsVersion();
        String deviceId = PushSetting.getDeviceId();
        String appVersion = PushSetting.getAppVersion();
        String manufacturer = PushSetting.getDeviceModel();
        String clientType = PushSetting.getClientType();
        String deviceToken = (String) PushSetting.getEncryptedDeviceId();
        boolean isDefault = PushSetting.isDefaultAccount();
        int capibility = PushSetting.getAccountType();
        Packet packet = PushProtocol.getInstance().buildLoginPacket(platform, osVersion, deviceId, appVersion,
                manufacturer, clientType, deviceToken, isDefault, capibility);
        sendPacket(packet, 1012);
    }

    /**
     * Builds a close packet. No case in onPacket handles code 1040, so its reply only removes the
     * pending entry.
     */
    private void sendQuery() {

        Packet packet = PushProtocol.getInstance().buildClosePacket();
        sendPacket(packet, 1040);
    }

    private void setHeartbeatInterval(int interval) {

        // Marks the change so that the next heartbeat reply does not double the interval again
        // straight away.
        intervalUpdated = true;
        PushLog.error("PushService", "do setInterval, heartbeatInterval=" + interval);
        Packet packet = PushProtocol.getInstance().buildIntPacket(interval);
        sendPacket(packet, 1020);
    }

    private void sendHeartbeat() {

        Packet packet = PushProtocol.getInstance().buildPingPacket();
        sendPacket(packet, 1030);
    }

    public void sendPolling(long lastId) {

        PushLog.error("PushService", "doSendPolling, lastMsgId=" + lastId);
        Packet packet = PushProtocol.getInstance().buildLongPacket(lastId);
        sendPacket(packet, 1050);
    }

    private void pollLastMessage() {

        if (PushSetting.isPushEnabled()) {
            // Sends -1 when no id is stored or the stored id is not a number.
            long lastMsgId = -1;
            String latestMsgId = MsgManager.getLastMsgId(ContextUtil.getContext());
            if (!Util.isNullOrEmpty(latestMsgId)) {
                try {
                    lastMsgId = Long.parseLong(latestMsgId);
                } catch (Exception e) {
                }
            }
            sendPolling(lastMsgId);
        }
    }

    public void sendClientSetting(String key, String value) {

        PushLog.error("PushService", "doSendClientSetting, value=" + value);
        Packet packet = PushProtocol.getInstance().buildJsonPacket(key, value);
        sendPacket(packet, 1060);
    }

    public void sendAck(boolean read, List<String> ids) {

        Packet packet = PushProtocol.getInstance().buildIdListPacket(read, ids);
        sendPacket(packet, 1070);
    }

    /**
     * Handles the reply to a poll (code 1050). Properties are read from last to first, and each
     * one's field 3 goes to the listener with code 2. The ids, collected in that same order, are
     * acked unread when needAck is set. A bad encoding skips one item, while an EOF from
     * readPropertyList drops the whole batch and its ack.
     */
    private void handlePollResponse(Packet packet) {

        try {
            List<Property> properties = packet.readPropertyList();
            int size = properties.size();
            if (size > 0) {
                List<String> ids = new ArrayList<String>();
                for (int i = size - 1; i >= 0; i--) {
                    Property property = properties.get(i);
                    try {
                        String data = property.getString(3);
                        PushMsgParse parse = PushMsgParse.parse(data);
                        ids.add(parse.msgId);
                        notifyListener(0, 2, data);
                    } catch (UnsupportedEncodingException e) {

                        e.printStackTrace();
                    }
                }
                if (needAck) {
                    sendAck(false, ids);
                }
                // a full batch may mean more messages are waiting on the server
                if (size >= 15) {
                    notifyListener(0, 0, "{\"action\": \"getPrisMessages\"}");
                }
            }
        } catch (EOFException e) {

            e.printStackTrace();
        }
    }

    /**
     * The serial is registered before sending so that a quick reply can always be matched in
     * onPacket.
     */
    private void sendPacket(Packet packet, int resultCode) {

        PushLog.error("PushService", "doSendPacket, type=" + resultCode);
        short serial = (short) nextSequence();
        pendingRequests.put(serial, resultCode);
        packet.setSerial(serial);
        socket.sendPacket(packet);
    }

    private synchronized int nextSequence() {

        // After 9999 it resets to 0 and returns 1, so 0 is never handed out.
        if (sequence >= 9999) {
            sequence = 0;
        }
        return ++sequence;
    }

    /**
     * Replaces any scheduled timer with one due after interval * 1000 + 20000 ms, e.g. 120 s gives
     * 140000 ms. If no timer manager exists, no timer runs.
     */
    private void resetHeartbeatTimer() {

        PalTimerManager manager = PalTimerManager.getInstance();
        if (null != heartbeatTimer) {
            if (manager != null) {
                manager.removeCallback(heartbeatTimer);
            }
            heartbeatTimer = null;
        }
        if (null != manager) {
            heartbeatTimer = new HeartBeatTimer();
            manager.scheduleCallback(heartbeatTimer, (heartbeatInterval * 1000) + 20000);
            heartbeatPending = false;
        }
    }

    /**
     * Returns true only for a push that was parsed; every other frame also goes on to the serial
     * lookup in onPacket.
     */
    private boolean handlePacket(Packet packet) {

        boolean handled = false;
        LinkFrame frame = packet.getFrame();
        if (frame.sid == 0x0001) {
            switch (frame.cid) {
                case 0x0002:
                    resetHeartbeatTimer();
                    // Doubling alternates with a skip: 120 becomes 240 (request sent), the next
                    // reply clears the flag, then 480, then 960, after which 960 is not below the
                    // cap and doubling stops.
                    if (!intervalUpdated && heartbeatInterval < maxHeartbeatInterval) {
                        heartbeatInterval *= 2;
                        setHeartbeatInterval(heartbeatInterval);
                    } else {
                        intervalUpdated = false;
                    }
                    break;
                case 0x0003:
                    resetHeartbeatTimer();
                    try {
                        // The server's value replaces the local interval; on EOF the old value is
                        // kept.
                        heartbeatInterval = PushProtocol.getInstance().parseLinkHeartBeatInterval(packet);
                    }
                    catch (EOFException e) {
                        PushLog.info("Interval EOF", e.getMessage());
                    }
                    break;
            }
        } else if (frame.sid == 0x0002) {
            switch (frame.cid) {
                case 0x0002:
                    try {
                        Property property = packet.readProperty();
                        if (property != null) {
                            needAck = (property.getInt(1) == 1);
                            PushLog.info("PushService", "need send ack:" + needAck);
                        }
                    } catch (EOFException e) {
                        PushLog.info("Interval EOF", e.getMessage());
                    }
                    break;
            }
        } else if (frame.sid == 0x000C && frame.cid == 0x0002) {
            // A wrapped frame is only handled as a push when its inner frame is sid 0x0064 / cid
            // 0x0001.
            Packet p = PushProtocol.getInstance().unwrapPacket(packet);
            if (p != null) {
                LinkFrame innerFrame = p.getFrame();
                if (innerFrame != null && innerFrame.sid == 0x0064 && innerFrame.cid == 0x0001) {

                    resetHeartbeatTimer();
                    try {
                        String data = PushProtocol.getInstance().parseGenPush(p);
                        if (null != data) {
                            dispatchPush(data);
                            if (needAck) {
                                PushMsgParse parse = PushMsgParse.parse(data);
                                List<String> ids = new ArrayList<String>();
                                ids.add(parse.msgId);
                                // A push is acked as read with its single id, unlike polled
                                // messages, which are acked with read set to false.
                                sendAck(true, ids);
                            }
                            handled = true;
                        }
                    } catch (Exception e) {

                        PushLog.debug("Parse Push", e.toString());
                    }
                }
            }
        }
        return handled;
    }

    private void dispatchPush(String data) {

        notifyListener(0, 3, data);
        PushLog.error("PushService", data);
    }

    private void cancelHeartbeatTimer() {

        PalTimerManager manager = PalTimerManager.getInstance();
        if (null != heartbeatTimer) {
            if (manager != null) {
                manager.removeCallback(heartbeatTimer);
            }
            heartbeatTimer = null;
        }
    }

    /**
     * Needs two ticks to detect a dead link. At 120 s, the first tick at 140 s sends a ping, and
     * if nothing resets the timer, the tick at 280 s reconnects.
     */
    private void onTimeUp() {

        PushLog.error("PushService", "---timeUp---");

        // no reply since the last heartbeat: reconnect
        if (heartbeatPending) {
            PushLog.debug("PushService", "time up");
            reconnectAndLogin();
        } else {
            sendHeartbeat();
            heartbeatPending = true;
        }
    }

    @Override
    public void onError(int type, Object data) {

        // Only logs. A network error does not reconnect here; recovery comes from the heartbeat
        // timeout.
        switch (type) {
            case -3:
            case -2:
            case -1:
                PushLog.error("PushService", "net error");
                break;
        }
    }

    @Override
    public void onPacket(int serial, Object data) {

        if (null == data || !(data instanceof Packet)) {
            return;
        }
        if (handlePacket((Packet) data)) {
            return;
        }
        // The int serial is cast to short to match the map's key type.
        if (pendingRequests.containsKey((short) serial)) {
            switch (pendingRequests.remove((short) serial)) {
                case 1010:
                    sendAuth();
                    break;
                case 1011:
                    sendDeviceInfo();
                    break;
                // Last step of the login chain: send the subscribed types as the "feature"
                // setting, then poll for messages missed while offline.
                case 1012:
                    sendClientSetting("feature", PushSetting.getSubscribeTypes());
                    pollLastMessage();
                    break;

                case 1050:
                    handlePollResponse((Packet) data);
                    break;
            }
        }
    }

    /**
     * Type is always 0 and the third argument is always 0. Codes used are 0 for a request to fetch
     * more messages, 2 for each polled message and 3 for a live push.
     */
    private void notifyListener(int type, int code, Object response) {

        if (listener != null) {
            listener.onTransactionSuccess(type, code, 0, response);
        }
    }

    /**
     * Timer callback. It runs onTimeUp and returns interval * 1000 + 20000, reading the field at
     * tick time, so a changed interval shows up on the following ticks.
     */
    class HeartBeatTimer implements HeartbeatService.Callback {

        @Override
        public long onHeartbeatTick() {

            PushService.this.onTimeUp();
            return heartbeatInterval * 1000 + 20000;
        }
    }

    /**
     * A GET with 30 s connect and read timeouts that reads only the first line of the body. Any
     * non-200 status or exception gives false.
     */
    private boolean fetchServerList() {

        URL url;
        try {
            url = new URL(queryServersUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
        HttpURLConnection connect = null;
        try {
            connect = (HttpURLConnection) url.openConnection();
            connect.setUseCaches(false);
            connect.setRequestMethod("GET");
            connect.setConnectTimeout(30000);
            connect.setReadTimeout(30000);
            int responseCode = connect.getResponseCode();
            if (responseCode == 200) {
                InputStreamReader in = new InputStreamReader(connect.getInputStream());
                BufferedReader buffer = new BufferedReader(in);
                String resContent = buffer.readLine();
                in.close();
                buffer.close();
                return parseServerList(resContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connect != null) {
                connect.disconnect();
            }
        }

        return false;
    }

    /**
     * Replaces pushServerList only when resCode is 200 and "url" is a non-empty array. Any other
     * case, including a JSON parse error, returns false and leaves the current list as it was.
     */
    private boolean parseServerList(String res) {

        if (res == null) {
            return false;
        }

        PushLog.info("PushService", "res = " + res);
        try {
            JSONObject obj = new JSONObject(res);

            int resCode = obj.optInt("resCode");
            if (resCode == 200) {
                JSONArray array = obj.optJSONArray("url");
                if (array == null || array.length() == 0) {
                    return false;
                }

                pushServerList = new LinkedList<String>();
                for (int i = 0; i < array.length(); i++) {
                    pushServerList.add(array.getString(i));
                }
                return true;
            }
        } catch (Exception e) {

        }

        return false;
    }
}
