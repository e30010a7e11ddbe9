/*
 * Holds the header fields of one protocol packet; Packet fills it when parsing and writes it when
 * building, in the order sid, cid, serial, result, tag, key, forward, destination.
 */
package com.netease.pris.push.im;

/**
 * protocol frame
 */
public class LinkFrame {

    private LinkFrame() {
    }

    /**
     * create Frame
     * @param sid
     * @param cid
     * @return
     */
    public static LinkFrame create(short sid, short cid, short aSerial) {
        LinkFrame frame = new LinkFrame();
        frame.sid = sid;
        frame.cid = cid;
        frame.serial = aSerial;
        return frame;
    }


    @Override
    public String toString() {
        return "[SID " + sid + " , CID " + cid + " , SER " + serial + " , RES " + result + " , TAG " + tag + " , KEY "
               + key + " , LEN " + length + " , FWD " + forward + " DST " + destination + "]";
    }

    /**
     * Protocol Header
     * length
     * service id
     * command id
     * request Id
     */
    public short  sid;

    public short  cid;

    /**
     * Request serial; Packet.setSerial also patches it into the written bytes at offset 8.
     */
    public short  serial;

    public byte   forward;

    /**
     * A null key is written as an empty string.
     */
    public String key         = null;

    public String destination = null;

    public byte   tag         = 0;

    // 执行结果,协议返回时用
    public short  result      = 200;

    // 包长度
    public int    length      = 0;

}
