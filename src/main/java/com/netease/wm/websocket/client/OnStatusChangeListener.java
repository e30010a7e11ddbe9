/*
 * Lifecycle and STOMP event callbacks; StompSocketClient also reports an ERROR frame through
 * onClosed, with code 9600.
 */
package com.netease.wm.websocket.client;

public interface OnStatusChangeListener {

    void onClosing(int code, String reason);

    void onFailure(Throwable t);

    void onClosed(int code, String reason);

    void onOpen();

    void onConnected();

    void onMessageHandled(String destination);

    void onSubscribed(String destination);

    void onUnsubscribed(String destination);

}
