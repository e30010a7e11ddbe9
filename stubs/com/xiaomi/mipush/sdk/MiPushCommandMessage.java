// Stand-in for the MiPush SDK's command result: the answer to register, alias, account and topic calls.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

    private final String command;
    private final ArrayList<String> arguments;
    private final long resultCode;
    private final String reason;

    MiPushCommandMessage(String command, List<String> arguments, long resultCode, String reason) {
        this.command = command;
        this.arguments = new ArrayList<>(arguments);
        this.resultCode = resultCode;
        this.reason = reason;
    }

    /** the command */
    public String a() {
        return command;
    }

    /** its arguments */
    public List<String> b() {
        return arguments;
    }

    /** 0 for success */
    public long c() {
        return resultCode;
    }

    /** why it failed */
    public String d() {
        return reason;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", arguments=" + arguments + ", resultCode="
                + resultCode + ", reason=" + reason + "}";
    }
}
