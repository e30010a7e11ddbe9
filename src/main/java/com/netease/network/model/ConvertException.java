/*
 * Turns a failure into a code plus data. A ResponseEntity gives its own code and data. An Error
 * gives -2 for OutOfMemoryError, else -1, with its message as data. Another Exception gives 0 and
 * becomes the cause, and any other object, such as a string, gives 0 with that object as data.
 */
package com.netease.network.model;

import com.netease.netparse.entity.ResponseEntity;

/**
 * 服务器返回数据转化失败类
 */
public class ConvertException extends RuntimeException {
    public int code;
    public Object data;
    private Throwable cause;

    private ConvertException(Object error) {
        if (error instanceof ResponseEntity) {
            ResponseEntity resultInfo = (ResponseEntity) error;
            code = resultInfo.getCode();
            data = resultInfo.getData();
        } else if (error instanceof Error) {
            Error throwable = (Error) error;
            cause = throwable;
            code = throwable instanceof OutOfMemoryError ? -2 : -1;
            data = throwable.getMessage();
        } else {
            code = 0;
            if (error instanceof Exception) {
                cause = (Throwable) error;
            } else {
                data = error;
            }
        }
    }

    /**
     * Never returns null: without a cause, this exception itself is returned.
     */
    public Throwable getThrowable() {
        return cause != null ? cause : this;
    }

    public static <T> ConvertException of(T obj) {
        return new ConvertException(obj);
    }
}
