/*
 * Holds one STOMP frame as a command, an ordered header list and a body, assembled through the
 * nested Builder; build keeps the command set on the builder, while subscribe and unsubscribe put
 * SUBSCRIBE or UNSUBSCRIBE in its place.
 */
package com.netease.wm.websocket.protocol.stomp;

import java.util.ArrayList;
import java.util.List;

public class StompMessage {

    private final String command;
    private final List<StompHeader> headers;
    private final String body;

    private StompMessage(String command, List<StompHeader> headers, String body) {
        this.command = command;
        // Stored as passed, so a frame shares its builder's list, and headers added to that
        // builder later show up in the frame too; null when no header was ever added.
        this.headers = headers;
        this.body = body;
    }

    public String getCommand() {
        return command;
    }

    public List<StompHeader> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "StompMessage{"
                + "mStompCommand='" + command + '\''
                + ", mStompHeaders=" + headers
                + ", mBody='" + body + '\''
                + '}';
    }

    public static class Builder {
        private String command;
        private List<StompHeader> headers;
        private String body;

        public Builder setCommand(String command) {
            this.command = command;
            return this;
        }

        /**
         * Add a single stomp header
         */
        public Builder addHeader(StompHeader stompHeader) {
            if (headers == null) {
                headers = new ArrayList<>();
            }
            headers.add(stompHeader);
            return this;
        }

        public Builder addHeaders(List<StompHeader> stompHeaders) {
            if (headers == null) {
                headers = new ArrayList<>();
            }
            // A null list makes ArrayList.addAll throw NullPointerException, after the empty list
            // has already been created.
            headers.addAll(stompHeaders);
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public StompMessage build() {
            return new StompMessage(command, headers, body);
        }

        public StompMessage subscribe() {
            return new StompMessage("SUBSCRIBE", headers, body);
        }

        public StompMessage unsubscribe() {
            return new StompMessage("UNSUBSCRIBE", headers, body);
        }
    }
}
