/*
 * Callback that StompSocketClient invokes with a MESSAGE frame's destination, ids and body.
 */
package com.netease.wm.websocket.client;

public interface OnMessageListener {

    void onMessage(String destination, String messageId, String pushId, String body);
}
