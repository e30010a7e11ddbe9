// Stand-in for the sign-in SDK's error: a type (IO, runtime, business), a code and a message.
package com.netease.loginapi.expose;

public class URSException extends RuntimeException {

    public static final int IO = 268435456;
    public static final int RUNTIME = 536870912;
    public static final int BISUNESS = 1610612736;

    private final int type;
    private final int code;
    private Object tag;

    public URSException(int type, int code, String message) {
        super(message);
        this.type = type;
        this.code = code;
    }

    public static URSException ofIO(int code, String message) {
        return new URSException(IO, code, message);
    }

    public static URSException ofRuntime(int code, String message) {
        return new URSException(RUNTIME, code, message);
    }

    public static URSException ofBisuness(int code, String message) {
        return new URSException(BISUNESS, code, message);
    }

    public static URSException from(Throwable t) {
        if (t instanceof URSException) {
            return (URSException) t;
        }
        URSException e = new URSException(t instanceof java.io.IOException ? IO : RUNTIME, -1, String.valueOf(t.getMessage()));
        e.initCause(t);
        return e;
    }

    public static void throwError(Throwable t) throws URSException {
        throw from(t);
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public Object getTag() {
        return tag;
    }

    public URSException setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public String toString() {
        return "URSException[" + type + "/" + code + "]" + getMessage();
    }
}
