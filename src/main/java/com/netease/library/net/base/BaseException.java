/*
 * Runtime exception that carries an integer error code; getMessage reports text from a fixed code
 * table first and the constructor message second.
 */
package com.netease.library.net.base;

import android.text.TextUtils;

public class BaseException extends RuntimeException {

    private final int errorCode;
    private String message;

    public BaseException(int code) {
        this.errorCode = code;
    }

    public BaseException(int code, String message) {
        this.errorCode = code;
        this.message = message;
    }

    public BaseException(Throwable e) {
        super(e);
        // A wrapped Throwable always gets code 99999, which the table does not map, so getMessage
        // returns the message field, which is null here.
        this.errorCode = 99999;
    }

    @Override
    public String getMessage() {
        String msg = messageForCode(this.errorCode);

        // Mapped codes win: BaseException(1000, "x") reports the table text, not "x". Unmapped
        // codes fall back to the stored message, which may be null.
        if (TextUtils.isEmpty(msg))
            msg = message;

        return msg;
    }

    private String messageForCode(int code) {
        String msg;
        switch (code) {
            case 1000:
                msg = "网络出错";
                break;
            case 2000:
                msg = "服务出错";
                break;
            case -7001:
                msg = "已经签到过";
                break;
            default:
                msg = "";
                break;
        }

        return msg;
    }

}
