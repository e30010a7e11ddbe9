package com.netease.wm.websocket.parser;

import android.text.TextUtils;

import com.netease.wm.websocket.protocol.stomp.StompHeader;
import com.netease.wm.websocket.protocol.stomp.StompMessage;

import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and writes text STOMP frames: a command line, key:value header lines, a blank line, then a
 * body ended by NUL.
 */
public class StompParser<T extends StompMessage> implements Parser<T> {
    /**
     * The key stops at the first colon; key and value stop at whitespace, so "push-id:pe:2024:7"
     * yields value "pe:2024:7" and "content-type: text/plain; charset=utf-8" yields "text/plain;".
     */
    private static final Pattern HEADER_PATTERN = Pattern.compile("([^:\\s]+)\\s*:\\s*(\\S+)");

    @Override
    public T parse(String message) {
        return parseMessage(message);
    }

    @Override
    public String serialize(T message) {
        StringBuilder frameData = new StringBuilder();

        // Command
        frameData.append(message.getCommand()).append('\n');

        // Headers
        List<StompHeader> headers = message.getHeaders();
        if (headers != null) {
            for (StompHeader item : headers) {
                frameData.append(item.getKey()).append(':').append(item.getValue()).append('\n');
            }
        }

        // Separator between headers and body
        frameData.append('\n');

        // Body
        String body = message.getBody();
        if (body != null) {
            frameData.append(body);
        }
        // The NUL byte terminates the frame.
        frameData.append("\0");

        return frameData.toString();
    }

    public T parseMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            // Null or empty input gives command UNKNOWN with the input kept as body.
            return (T) new StompMessage.Builder().setCommand("UNKNOWN").setBody(message).build();
        }

        StompMessage.Builder replyBuilder = new StompMessage.Builder();
        Scanner scanner = new Scanner(message);

        // command
        String command = scanner.nextLine();
        replyBuilder.setCommand(command);

        // handleHeaders
        boolean isBody = false;
        String subline;
        String body = null;
        while (scanner.hasNextLine()) {
            subline = scanner.nextLine();

            Matcher matcher = HEADER_PATTERN.matcher(subline);
            // The first line that doesn't match a header, usually the blank separator, switches to
            // body mode. "MESSAGE\ndestination:/a\n\nhi\0" gives one header and body "hi".
            if (isBody == false) {
                if (matcher.find()) {
                    replyBuilder.addHeader(StompHeader.create(matcher.group(1), matcher.group(2)));
                } else {
                    isBody = true;
                }
            } else {
                // body: its lines joined again
                body = (body == null ? "" : body + "\n") + subline.replaceAll("\0", "");
                // The NUL ends the frame; EOLs after it are not part of the body.
                if (subline.indexOf('\0') >= 0) {
                    break;
                }
            }
        }
        replyBuilder.setBody(body);

        return (T) replyBuilder.build();
    }
}
