/*
 * Converts between raw text frames and message objects of type T.
 */
package com.netease.wm.websocket.parser;

public interface Parser<T> {

    T parse(String message);

    String serialize(T message);
}
