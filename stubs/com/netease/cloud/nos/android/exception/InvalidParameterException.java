// Stand-in for the NOS upload SDK: thrown when an upload is started without its file, bucket, key or token.
package com.netease.cloud.nos.android.exception;

public class InvalidParameterException extends Exception {
    public InvalidParameterException(String message) {
        super(message);
    }
}
