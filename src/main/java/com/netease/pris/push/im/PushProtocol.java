/*
 * Builds the request packets the client sends and reads results out of replies, through one shared
 * instance. Each builder goes through buildPacket or LinkFrame.create, which stamps the shared
 * serial from getSerial into a fresh frame and writes the header; the builder then appends a body
 * for its sid and cid pair. The parse methods check the reply's result with checkResult, which
 * records a non-200 code in lastErrorCode, and then read the body from where header parsing left
 * the stream.
 */
package com.netease.pris.push.im;

import com.netease.pris.push.PushLog;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushProtocol {
    private PushProtocol() {
    }


    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized PushProtocol getInstance() {
        if (instance == null) {
            instance = new PushProtocol();
        }
        return instance;
    }

    /**
     * buildInitPkt
     * @return
     */
    public Packet buildInitPacket(String token) {
        Packet packet = buildPacket((short) 1, (short) 1);
        packet.writeString(token);
        // A fixed byte string sent after the token, with a 2-byte length prefix like every
        // writeBytes call.
        packet.writeBytes("83c9b08dcd4f0821f0b1e38c4b5d95e762eb2ff8b98d7ffd68d0e337a2343988194da3313178b7fb261a2a66d5ea2f226868fbdf62a29d6f61bd9f1f3d77257af03b4c92ca0ca47a3b2503d37b146e9f8099bb6d14131b2da1ed9fa57974ac282050349138da5fc51beacfc8b891eb1d14fd3384c492427b250ef910f443ec2d"
                .getBytes());
        return packet;
    }

    /**
     * buildIntPacket
     * @param value
     * @return
     */
    public Packet buildIntPacket(int value) {
        Packet packet = buildPacket((short) 1, (short) 3);
        packet.writeInt(value);
        return packet;
    }

    /**
    * parseLinkHeartBeatInterval return interval in second
    * @return int interval
    */
    public int parseLinkHeartBeatInterval(Packet packet) throws EOFException {
        int interval = -1;
        // The interval int follows the header; a result other than 200, or a null packet, yields
        // -1.
        if (checkResult(packet) == 200) {
            interval = packet.readInt();
        } else {
            PushLog.errorDefaultTag("[parseLinkHeartBeatInterval] PacketRev error!");
            interval = -1;
        }
        return interval;
    }

    /**
     * buildLongPacket
     * @param value
     * @return
     */
    public Packet buildLongPacket(long value) {
        Packet packet = buildPacket((short) 100, (short) 6);
        packet.writeLong(value);
        return packet;
    }

    /**
     * buildJsonPacket
     * @param action
     * @param data
     */
    public Packet buildJsonPacket(String action, String data) {
        Packet packet = buildPacket((short) 100, (short) 9);
        JSONObject result = new JSONObject();
        try {
            // The body is a one-member JSON object, so action "a" with data "b" is sent as the
            // string {"a":"b"}.
            result.put(action, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        packet.writeString(result.toString());
        return packet;
    }

    /**
     * buildIdListPacket
     * @param app
     * @param idList
     */
    public Packet buildIdListPacket(boolean app, List<String> idList) {
        Packet packet = buildPacket((short) 100, (short) 11);
        if (app) {
            // A short 1 when app is true and 2 otherwise, followed by an int count and one long
            // per id.
            packet.writeShort((short) 1);
        } else {
            packet.writeShort((short) 2);
        }
        packet.writeInt(idList.size());
        for (String id : idList) {
            // Each id must be decimal text, otherwise Long.parseLong throws NumberFormatException
            // and the build stops.
            packet.writeLong(Long.parseLong(id));
        }
        return packet;
    }

    /**
     * buildPingPacket
     * @return
     */
    public Packet buildPingPacket() {
        return buildPacket((short) 1, (short) 4);
    }

    /**
     * buildAuthPkt
     * @param passMd5
     * @param token
     * @param enableRole
     * @return
     */
    public Packet buildAuthPacket(String passMd5, String token, boolean enableRole) {
        // A null passMd5 returns null instead of a packet, so callers must check before sending.
        if (passMd5 == null) {
            PushLog.errorDefaultTag("[getAuthVerifyPass] String::aPassMD5 should not be null!");
            return null;
        }
        LinkFrame frame = LinkFrame.create((short) 2, (short) 1, getSerial());
        frame.key = token;
        if (enableRole) {
            // With the default user, token "t1" becomes key "t1#anonymous"; the key is in the
            // header, so this packet has no body.
            frame.key = token + "#" + defaultUser;
        }
        Packet packet = Packet.create();
        packet.writeFrame(frame);
        return packet;
    }

    /**
     * buildLoginPkt
     */
    public Packet buildLoginPacket(String mobile, String zid, String mid, String authToken, String clientVer,
                                   String appId, String time, boolean enableRole, int provider) {
        Packet packet = buildPacket((short) 2, (short) 2);
        Property property = new Property();
        // Keys 1 to 9 and 11 are sent; ints become decimal strings through putInt, and null
        // strings become empty values.
        property.putInt(1, 1);
        property.putString(2, mobile);
        property.putString(3, zid);
        property.putString(4, mid);
        property.putInt(5, 1010);
        property.putString(6, authToken);
        property.putString(7, clientVer);
        property.putString(8, enableRole ? appId + "#" + defaultUser : appId);
        property.putString(9, time);
        property.putInt(11, provider);
        packet.writeProperty(property);
        return packet;
    }

    /**
     * buildClosePacket
     * @return
     */
    public Packet buildClosePacket() {
        // IMSocket.sendPacket does not report a failure when sending this sid 2, cid 3 frame.
        return this.buildPacket((short) 2, (short) 3);
    }

    /**
     * buildPacket
     * @param sid
     * @param cid
     * @return
     */
    private Packet buildPacket(short sid, short cid) {
        LinkFrame frame = LinkFrame.create(sid, cid, getSerial());
        Packet packet = Packet.create();
        packet.writeFrame(frame);
        return packet;
    }

    /**
     * getSeq, thread safe
     * @return
     */
    public synchronized short getSerial() {
        return serial;
    }

    /**
     * checkResult
     * @param response
     * @return
     */
    private int checkResult(Packet response) {
        int code = -1;
        if (response == null) {
            lastErrorCode = -1;
        } else {
            // A code other than 200 is returned as it is and kept in lastErrorCode; 200 leaves
            // lastErrorCode unchanged.
            code = response.getFrame().result;
            if (response.getFrame().result == 200) {
                code = 200;
            } else {
                lastErrorCode = response.getFrame().result;
            }
        }
        return code;
    }

    /**
     * unwrapPacket
     * @param packet
     * @return
     */
    public Packet unwrapPacket(Packet packet) {
        BufferStream stream = packet.getStream();
        try {
            // A string and an int come before an embedded packet and are skipped; the rest of the
            // stream is parsed as a packet of its own.
            stream.readString();
            stream.readInt();
            // readBytesAt copies without moving the read position, so the outer stream stays just
            // past the int.
            return Packet.fromBytes(stream.readBytesAt(stream.getReadPos(),
                                                       stream.getLength() - stream.getReadPos()));
        } catch (EOFException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A stream too short for the skipped fields gives null.
        return null;
    }

    /**
     * parseGenPush
     * @param response
     * @return
     * @throws EOFException
     * @throws UnsupportedEncodingException
     */
    public String parseGenPush(Packet response) throws EOFException, UnsupportedEncodingException {
        String value = null;
        if (checkResult(response) == 200) {
            // The pushed text uses a 4-byte length prefix, unlike the strings in the header.
            value = response.readIntString();
        } else {
            PushLog.errorDefaultTag("[parseGenPush] Packet::rev error!");
            value = null;
        }
        return value;
    }

    /**
     * Public and mutable; the auth and login builders append it after '#' when enableRole is set.
     */
    static public String defaultUser  = "anonymous";

    private static PushProtocol instance  = null;

    // packet serial
    private static short        serial    = 0;

    /** error code */
    private int                 lastErrorCode = -1;
}
