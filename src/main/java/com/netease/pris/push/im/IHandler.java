package com.netease.pris.push.im;

public interface IHandler {
    /**
     * onPacketRev
     * @param serial
     * @param packet
     */
    void onPacket(int serial, Object packet);
    /**
     * onError
     * @param type
     */
    void onError(int type, Object extra);

}
